/*
 * Shows one news item as a picture with title, body, time and an optional "more" button that opens
 * newsButtonUrl in InsideWebView. setInfo fills the news fields before display, or
 * onActivityCreated restores them from the saved Bundle. The texts and button are filled right
 * away, and the picture loads afterwards, with a loading drawable shown while it loads or if it
 * fails. Either picture callback hides the title and shows the body and time, so the texts appear
 * whether or not the picture loads.
 */
package com.dralevan.view.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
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
import com.dralevan.vo.NewsObject;
import com.squareup.picasso.Callback;

import info.hoang8f.widget.FButton;

public class ReformabitNewsFeedItemView extends ToolbarFragment {
	private final String TAG = "NewsFeedItemView";
	
	private ImageView img1;
	private TextView text;
	private TextView bodytext;
	private TextView timetext;

	private FButton Button1;
	private View v;
	private View bs;

	private String newsFullPicture;
	private String newsMessage;
	private String newsName;
	private String newsButtonUrl;
	private String newsCreatedTime;
	private String newsLink;
	
	private SharedPreferences sharedPrefs;

	/**
	 * Builds ACTION_SEND text from the message, cut to its first 40 characters when it has 40 or
	 * more, followed by "...", the app name between << and >>, and newsLink after three line
	 * breaks when set; newsMessage must be non-null.
	 */
	private void sharefunction() {
		String shareString = (newsMessage.length() >= 40) ?
						(newsLink != null) ? newsMessage.substring(0,40) + "...\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>\n\n\n" + newsLink : newsMessage.substring(0,40) + "...\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>" :
						(newsLink != null) ? newsMessage + "...\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>\n\n\n" + newsLink : newsMessage + "...\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>";

		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);
		share_intent.putExtra(Intent.EXTRA_TEXT, shareString);
		share_intent.setType("text/plain");
		this.getActivity().startActivity(share_intent);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The keys match those written in onSaveInstanceState; a missing mPos key gives 0.
		if (savedInstanceState != null) {
			Util.Log(TAG, "Recreate");
			mPos = savedInstanceState.getInt("mPos");
			fragmentTitle = savedInstanceState.getString("fragmentTitle");
			newsFullPicture = savedInstanceState.getString("newsFullPicture");
			newsMessage = savedInstanceState.getString("newsMessage");
			newsName = savedInstanceState.getString("newsName");
			newsButtonUrl = savedInstanceState.getString("newsButtonUrl");
			newsCreatedTime = savedInstanceState.getString("newsCreatedTime");
			newsLink = savedInstanceState.getString("newsLink");
		}
		else {
			Util.Log(TAG, "NEW");
		}

		// v is already inflated, since onCreateView runs before onActivityCreated.
		this.setFragmentToolbar(v, App.APPTHEME, this.fragmentTitle);

		text.setTypeface(App.ContentFont);
		text.setText(newsName);
		bodytext.setTypeface(App.ContentFont);
		bodytext.setText(newsMessage);
		timetext.setTypeface(App.ContentFont);
		// The three line breaks leave blank space under the time text.
		timetext.setText(newsCreatedTime + "\n\n\n");
		// Without a button URL the button and its shadow keep the INVISIBLE state set in
		// onCreateView.
		if (newsButtonUrl != null) {
			bs.setBackgroundColor(App.APPTHEME.getColor("Location_Bg"));
			Button1.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@news_btn_more"));
			Button1.setTextColor(App.APPTHEME.getColor("Button_Pri_Font"));
			Button1.setButtonColor(App.APPTHEME.getColor("Button_Pri"));
			Button1.setShadowColor(App.APPTHEME.getColor("Button_Sdw"));
			Button1.setShadowEnabled(true);
			Button1.setShadowHeight(4);
			Button1.setCornerRadius(12);
			Button1.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View _v) {
					// A detached fragment gives null here, which the check skips; an activity not
					// implementing ChangeFragmentCallBack makes the cast throw.
					ChangeFragmentCallBack changeFragmentCallBack = (ChangeFragmentCallBack)getActivity();
					if (changeFragmentCallBack != null) changeFragmentCallBack.changeFragment(true, InsideWebView.newInstance(newsButtonUrl, App.APPTHEME.getColor("Header_Font"), App.APPTHEME.getColor("Header")), 0);
				}
			});
			Button1.setVisibility(View.VISIBLE);
			bs.setVisibility(View.VISIBLE);
		}
		// The same loading drawable serves as placeholder and error image, so a failed load keeps
		// showing it.
		App.picasso.load(newsFullPicture).error(R.drawable.loading).placeholder(R.drawable.loading).into(img1, new Callback() {
			@Override
			public void onSuccess() {
				text.setVisibility(View.GONE);
				bodytext.setVisibility(View.VISIBLE);
				timetext.setVisibility(View.VISIBLE);
			}
			@Override
			public void onError() {
				text.setVisibility(View.GONE);
				bodytext.setVisibility(View.VISIBLE);
				timetext.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		v = inflater.inflate(R.layout.reformabit_news_feed_item, container, false);
		v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
		img1 = (ImageView) v.findViewById(R.id.feedImage);
		
		text =(TextView) v.findViewById(R.id.TitleText);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setVisibility(View.GONE);
		bodytext =(TextView) v.findViewById(R.id.BodyText);
		bodytext.setMovementMethod(LinkMovementMethod.getInstance());
		bodytext.setVisibility(View.GONE);
		timetext =(TextView) v.findViewById(R.id.TimeText);
		timetext.setVisibility(View.GONE);
		bs = v.findViewById(R.id.buttonShadow);
		Button1 = (FButton) v.findViewById(R.id.moreButton);
		// INVISIBLE rather than GONE keeps the button's space reserved, so showing it later does
		// not shift the layout.
		Button1.setVisibility(View.INVISIBLE);
		bs.setVisibility(View.INVISIBLE);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Writes every field that onActivityCreated reads back, under the same keys.
		savedInstanceState.putInt("mPos", mPos);
		savedInstanceState.putString("fragmentTitle", fragmentTitle);
		savedInstanceState.putString("newsFullPicture", newsFullPicture);
		savedInstanceState.putString("newsMessage", newsMessage);
		savedInstanceState.putString("newsName", newsName);
		savedInstanceState.putString("newsButtonUrl", newsButtonUrl);
		savedInstanceState.putString("newsCreatedTime", newsCreatedTime);
		savedInstanceState.putString("newsLink", newsLink);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Only copies the values; they reach the views in onActivityCreated, so a later call does not
	 * update a view already shown.
	 */
	public void setInfo(NewsObject.news newsItem) {
		newsFullPicture = newsItem.getfull_picture();
		newsMessage = newsItem.getmessage();
		newsName = newsItem.getname();
		newsButtonUrl = newsItem.getbutton_url();
		newsCreatedTime = newsItem.getcreated_time();
		newsLink = newsItem.getlink();
	}

	@Override
	public void setPosition(int pos) {
		mPos = pos;
	}
}
