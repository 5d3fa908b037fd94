/*
 * Shows one news item as a picture with its message text below, plus a share menu and an optional
 * "more" button. The item arrives through setInfo before display, or from the saved bundle after a
 * restore. onCreateView finds the views and hides the text and button, then onActivityCreated
 * reads the theme and labels from App statics, fills the text, styles the button when the item has
 * a button URL, and loads the picture with Picasso. The text becomes visible only when that load
 * succeeds and stays hidden when it fails.
 */
package com.dralevan.view.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.view.web.InsideWebView;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.NewsObject;
import com.dralevan.vo.ThemeObject;
import com.squareup.picasso.Callback;

import info.hoang8f.widget.FButton;

public class NewsFeedItemView extends ToolbarFragment {

    /**
     * Log tag naming this class.
     */
    private final String TAG = "NewsFeedItemView";

    private View bs;
	private View v;
    private TextView text;
    /**
     * Target of the Picasso load, showing the loading drawable as both placeholder and error
     * image.
     */
    private ImageView img1;

    private SharedPreferences sharedPrefs;
    private String appId;
    private String apiUrl;

    private ThemeObject mThemeObject;
    private LabelObject mLabelObject;
    private ChangeFragmentCallBack mChangeFragmentCallBack;

    private FButton Button1;

    private NewsObject.news mNews;

    /** Setup Fragment Menu */
    private void setFragmentMenu(final View v, final String title){
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_single_icon);
        toolbar.getMenu().findItem(R.id.talk).setIcon(Util.resizeImage(getActivity().getResources(), R.drawable.share, 0.6f, 0.6f));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.talk) {
                    sharefunction();
                }
                return true;
            }

        });
    }

    /**
     * Builds a plain-text summary of the item and offers it through ACTION_SEND to any app that
     * accepts it.
     */
    private void sharefunction() {
        String mg;
        String title;

        // Messages of 40 or more characters are cut to their first 40. A 55-character message
        // keeps characters 0 to 39, then gets "..." and the app name in << >>; a shorter one is kept
        // whole, with no "...". The link follows
        // after three line breaks when present.
        if (mNews.getmessage().length() >= 40) {
            title = mNews.getmessage().substring(0, 40) + "...\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>";
        } else {
            title = mNews.getmessage() + "\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>";
        }

        if(mNews.getlink() != null){
            mg = title + "\n\n\n" + mNews.getlink();
        }else{
            mg = title;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, mg);
        intent.setType("text/plain");
        getActivity().startActivity(intent);
    }

    /**
     * Runs after onCreateView, so all the views used here are already bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a restore, setInfo is not called again, so the item is read back from the bundle.
        if (savedInstanceState != null) {
            mPos = savedInstanceState.getInt("mPos");
            fragmentTitle = savedInstanceState.getString("fragmentTitle");
            mNews = (NewsObject.news) savedInstanceState.getSerializable("mNews");
        }

        appId = App.APPAPPID;
        apiUrl = App.APPAPIURL;
        mThemeObject = App.APPTHEME;
        mLabelObject = App.APPLabel;

        setFragmentToolbar(v,mThemeObject , fragmentTitle);

        setFragmentMenu(v, fragmentTitle);

        text.setTypeface(App.ContentFont);
        text.setTextColor(mThemeObject.getColor("Font_main"));
        // Three trailing line breaks leave blank space under the message.
        text.setText(mNews.getmessage()+"\n\n\n");

        // With no button URL, the button and its shadow keep the INVISIBLE state set in
        // onCreateView.
        if(mNews.getbutton_url() != null){
            bs.setBackgroundColor(mThemeObject.getColor("Location_Bg"));
            Button1.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@news_btn_more"));
            Button1.setTextColor(mThemeObject.getColor("Button_Pri_Font"));
            Button1.setButtonColor(mThemeObject.getColor("Button_Pri"));
            Button1.setShadowColor(mThemeObject.getColor("Button_Sdw"));
            Button1.setShadowEnabled(true);
            Button1.setShadowHeight(4);
            Button1.setCornerRadius(12);

            Button1.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The activity is cast again on each click, replacing the callback given to
                    // setInfo; the web view opens only when that result is non-null.
                    mChangeFragmentCallBack = (ChangeFragmentCallBack) getActivity();
                    if (mChangeFragmentCallBack != null) {
                        InsideWebView fg = InsideWebView.newInstance(mNews.getbutton_url(),mThemeObject.getColor("Header_Font"),  mThemeObject.getColor("Header"));
                        mChangeFragmentCallBack.changeFragment(true, fg, 0);
                    }
                }
            });
            Button1.setVisibility(View.VISIBLE);
            bs.setVisibility(View.VISIBLE);
        }

        // Visibility of the text follows the load result, so a failed picture hides the message as
        // well.
        App.picasso.load(mNews.getfull_picture()).error(R.drawable.loading).placeholder(R.drawable.loading).into(img1, new Callback() {
            @Override
            public void onSuccess() {
                text.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                text.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences later read by Util.checkLanguage to choose the button label's language.
        sharedPrefs = getActivity().getSharedPreferences(
                getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    /**
     * Inflates the layout and hides the text and button until onActivityCreated has content for
     * them.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        v = inflater.inflate(R.layout.news_feed_item, container, false);
        v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        img1 = (ImageView) v.findViewById(R.id.feedImage);

        text = (TextView) v.findViewById(R.id.TitleText);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setVisibility(View.GONE);//hide until content done load
        bs = v.findViewById(R.id.buttonShadow);
        Button1 = (FButton) v.findViewById(R.id.moreButton);
        // INVISIBLE rather than GONE, so the button keeps its layout space while empty.
        Button1.setVisibility(View.INVISIBLE);
        bs.setVisibility(View.INVISIBLE);

		return v;
	}

    /**
     * Saves what onActivityCreated needs to rebuild the screen after a restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("mPos", mPos);
        savedInstanceState.putString("fragmentTitle", fragmentTitle);
        savedInstanceState.putSerializable("mNews", mNews);
    }

    @Override
    public void setPosition(int position) {
        this.mPos = position;
    }

    /**
     * Must run before the fragment is shown; onActivityCreated and sharefunction use mNews without
     * a null check.
     */
    public void setInfo(NewsObject.news newsObject, ChangeFragmentCallBack changeFragmentCallBack){
        this.mNews = newsObject;
        this.mChangeFragmentCallBack = changeFragmentCallBack;
    }
}
