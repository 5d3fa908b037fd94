/*
 * Shows the products of one navigation entry as swipeable tabs, one tab per product, and each page
 * is a ProductListView. mPos picks the entry; it comes from setPosition or from saved state. The
 * entry's content key and the language read from shared preferences together select the product
 * list. That list's size gives the tab count and its product names give the tab titles. The views
 * and preferences are set up in onCreate and onCreateView, and onActivityCreated then attaches the
 * adapter that reads them.
 */
package com.dralevan.view.product;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;

public class ProductTabView extends BaseFragment {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private String Tag = "ProductTabView";
	private int mPos = -1;
	private String content;
	private SharedPreferences sharedPrefs;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// -1 means setPosition was never called, so the saved value is used only then and never
		// overrides a position set before display.
		if (savedInstanceState != null && mPos == -1)
			mPos = savedInstanceState.getInt("mPos");

		content = App.APPNAVIGATION.getcontent(mPos);

		// Keeps one page on each side of the current page alive.
		viewPager.setOffscreenPageLimit(1);
		// The child fragment manager makes the page fragments belong to this fragment.
		ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);

		tabLayout.setTabTextColors(Color.GRAY,App.APPTHEME.getColor("Header"));
		tabLayout.setSelectedTabIndicatorColor(App.APPTHEME.getColor("Header"));
		// Scroll the tabs when there are more than four categories, otherwise fill the width
		if(adapter.getCount()>4)
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		else
		{
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		}

		// Passing true makes the tabs rebuild whenever the adapter reports a data change.
		tabLayout.setupWithViewPager(viewPager, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		Util.Log(Tag, "onCreateView");

		View v = inflater.inflate(R.layout.tab_top, null);

		viewPager = (ViewPager) v.findViewById(R.id.viewpager);
		tabLayout = (TabLayout) v.findViewById(R.id.sliding_tabs);

		return v;
	}

	/**
	 * getCount returns 0 when the content, the entry or the language's product list is missing,
	 * which leaves no tabs and no pages.
	 */
	class ViewPagerAdapter extends FragmentStatePagerAdapter {

		private final FragmentManager fm;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public int getCount() {
			if (App.APPContent != null)
				if (App.APPContent.getcontent(content) != null)
					if (App.APPContent.getcontent(content).getProduct(Util.checkLanguage(sharedPrefs)) != null) {
						return App.APPContent.getcontent(content).getProduct(Util.checkLanguage(sharedPrefs)).size();
					}

			return 0;
		}

		@Override
		public Fragment getItem(int position) {

			// Every page gets the same title and content key and differs only by its position in
			// the product list.
			ProductListView f = new ProductListView();
			f.setPosition(position);
			f.setFragmentTitle(App.APPNAVIGATION.getname(mPos));
			f.setContent(content);

			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return App.APPContent.getcontent(content).getProduct(Util.checkLanguage(sharedPrefs)).get(position).getproductname();

		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onActivityCreated so a recreated fragment shows the same entry.
		savedInstanceState.putInt("mPos", mPos);
	}

	public void setPosition(int mPos) {
		this.mPos = mPos;
	}
}
