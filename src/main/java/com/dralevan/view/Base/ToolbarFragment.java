/*
 * Styles a shared toolbar layout for fragments, setting its title, theme colours, a back icon and
 * an optional talk action. Subclasses call setFragmentToolbar (with a ThemeObject) or
 * setFragmentToolbarWeb (with raw colours and a typeface) once their root view exists, because
 * both look up R.id.toolbar inside that view. setTalkMenu then inflates a menu onto the same
 * toolbar. fragmentTitle and mPos are plain fields that callers set before the fragment runs.
 */
package com.dralevan.view.Base;

import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.SecondStage.MainActivity;
import com.dralevan.utility.Util;
import com.dralevan.vo.ThemeObject;

public class ToolbarFragment extends BaseFragment{

    /**
     * Title supplied through setFragmentTitle; subclasses pass it to setFragmentToolbar and save
     * it with their instance state.
     */
    protected String fragmentTitle;
    /**
     * -1 means no position has been assigned yet.
     */
    protected int mPos = -1;

    public void setFragmentTitle(String title){
        fragmentTitle = title;
    }

    protected void setFragmentToolbar(View rootView, ThemeObject theme, String title){
        Toolbar toolbar = ((Toolbar) rootView.findViewById(R.id.toolbar));
        TextView titleText = (TextView)toolbar.findViewById(R.id.toolbar_title);
        titleText.setTextColor(theme.getColor("Header_Font"));
        titleText.setTypeface(App.ContentFont);
        // A null title is shown as a single space, so the title view still gets text.
        if(title == null){
            titleText.setText(" ");
        }else{
            titleText.setText(title);
        }
        toolbar.setBackgroundColor(theme.getColor("Header"));
        // The back icon depends on the app ID that Util reports: one specific ID gets stat_back
        // and every other ID falls to the default left icon, both scaled by 0.6 on each axis.
        switch (Util.getRealAppID(getActivity())){
            case "com.zenbetix.sports.reformabit":
                toolbar.setNavigationIcon(Util.resizeImage(getResources(),R.drawable.stat_back,0.6f,0.6f));
                break;
            default:
                toolbar.setNavigationIcon(Util.resizeImage(getResources(),R.drawable.left,0.6f,0.6f));
        }
        // Tapping the navigation icon runs the activity's back handling, so the toolbar arrow acts
        // like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Same toolbar setup as setFragmentToolbar, but the colours and typeface are passed in
     * directly and the title is always blank.
     */
    protected void setFragmentToolbarWeb(View rootView, int headerFontColor, Typeface fontType, int headerColor){
        Toolbar toolbar = ((Toolbar) rootView.findViewById(R.id.toolbar));
        TextView titleText = (TextView)toolbar.findViewById(R.id.toolbar_title);
        titleText.setTextColor(headerFontColor);
        titleText.setTypeface(fontType);
        titleText.setText(" ");
        toolbar.setBackgroundColor(headerColor);
        switch (Util.getRealAppID(getActivity())){
            case "com.zenbetix.sports.reformabit":
                toolbar.setNavigationIcon(Util.resizeImage(getResources(),R.drawable.stat_back,0.6f,0.6f));
                break;
            default:
                toolbar.setNavigationIcon(Util.resizeImage(getResources(),R.drawable.left,0.6f,0.6f));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    public void setPosition(int pos) {
        mPos = pos;
    }

    /**
     * The host activity must be a MainActivity, or the cast throws ClassCastException. The talk
     * item is shown only when that activity holds a talk icon bitmap, and only then is a click
     * listener attached that opens the talk dialog; otherwise the item is hidden.
     */
    public void setTalkMenu(View rootView,final MainActivity mainActivity){
        Toolbar toolbar = ((Toolbar) rootView.findViewById(R.id.toolbar));
        toolbar.inflateMenu(R.menu.main_single_icon);
        if(((MainActivity) getActivity()).talkIconBitmap != null){
            toolbar.getMenu().findItem(R.id.talk).setVisible(true);
            toolbar.getMenu().findItem(R.id.talk).setIcon(Util.resizeImage(getResources(),((MainActivity) getActivity()).talkIconBitmap, 1.8f, 1.8f));
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId() == R.id.talk){
                        mainActivity.TalkDialog();
                    }
                    // Returns true for every item, so all menu clicks count as handled.
                    return true;
                }
            });
        }else{
            toolbar.getMenu().findItem(R.id.talk).setVisible(false);
        }
    }
}
