/*
 * Hosts a tab strip over a ViewPager, with one page per product of a content group in the language
 * stored in shared preferences. onCreate loads those preferences and onCreateView finds the pager
 * and tab views. onActivityCreated then builds the pager adapter from the App-wide theme, content,
 * API URL and app id. The content key comes from setInfo or, after recreation, from the saved
 * bundle. More than five products make the tabs scrollable; otherwise they fill the width.
 */
package com.dralevan.view.video.grouped;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.ThemeObject;

public class VideoTabView extends BaseFragment {


	private VideoTabViewPagerAdapter adapter;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private String TAG = getClass().getSimpleName();
	private SharedPreferences sharedPrefs;
	private int mPos = -1;
	private String getcontent;
	private ThemeObject apptheme;
	private ContentObject APPContent;
	private String apiUrl;
	private String appId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Util.Log(TAG, "onActivityCreated");

		// After recreation setInfo is not called again, so the content key must come back from the
		// bundle before the adapter is built.
		if (savedInstanceState != null) {
			mPos = savedInstanceState.getInt("mPos");
			getcontent = savedInstanceState.getString("getcontent");
		}
		apptheme = App.APPTHEME;
		APPContent = App.APPContent;
		apiUrl = App.APPAPIURL;
		appId = App.APPAPPID;

		try {
			// The child fragment manager is used because each page is a fragment nested inside
			// this one.
			adapter = new VideoTabViewPagerAdapter(getChildFragmentManager(),
					getcontent, apptheme, APPContent, apiUrl, appId,
					Util.checkLanguage(sharedPrefs));
			Util.Log(TAG, "new ViewPagerAdapter");
			viewPager.setAdapter(adapter);
			// Unselected tabs are gray and the selected tab takes the theme's header color.
			tabLayout.setTabTextColors(Color.GRAY,
					apptheme.getColor("Header"));
			tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color
					.text_reformabit));
			// For example, six products give scrollable tabs, while five give fixed tabs that
			// share the width equally.
			if (APPContent.getcontent(getcontent)
					.getProduct(Util.checkLanguage(sharedPrefs)).size() > 5) {
				tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
			} else {
				tabLayout.setTabMode(TabLayout.MODE_FIXED);
				tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			}
			// Tab titles come from the adapter's getPageTitle, and the tabs are rebuilt if the
			// adapter's data changes.
			tabLayout.setupWithViewPager(viewPager, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are loaded in onCreate so they are ready when onActivityCreated reads the
		// language.
		sharedPrefs = getActivity().getSharedPreferences(
				getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.tab_top, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mPos", mPos);
		outState.putString("getcontent", getcontent);
	}

	public void setInfo(String content) {
		getcontent = content;
	}

	public void setPosition(int position) {
		this.mPos = position;
	}
}
