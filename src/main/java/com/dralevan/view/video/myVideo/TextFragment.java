/*
 * Shows a piece of text in a padded, scrollable view built in code; newInstance stores the text in
 * the arguments, and onCreateView reads it back when the view is made.
 */
package com.dralevan.view.video.myVideo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbetix.como.library.App;

/**
 * The description page of a course video: its text, scrollable.
 */
public class TextFragment extends Fragment {

    /**
     * The fragment should be made here, since onCreateView reads its text from the arguments this
     * method sets.
     */
    public static TextFragment newInstance(String text, String title) {
        TextFragment fragment = new TextFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        TextView text = new TextView(getActivity());
        // 16 dp in pixels: at density 2 the padding is 32 px on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(getArguments().getString("text"));
        // Without a content font the platform's default typeface stays.
        if (App.ContentFont != null) {
            text.setTypeface(App.ContentFont);
        }
        scroll.addView(text);
        return scroll;
    }
}
