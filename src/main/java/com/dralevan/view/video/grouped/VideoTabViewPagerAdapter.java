/*
 * Supplies one GroupVideoGridView per product of a content group in a fixed language, and each
 * tab's title is that product's name. The page count and titles are read from the shared
 * ContentObject on every call. Because the base class is FragmentStatePagerAdapter, pages can be
 * destroyed and later rebuilt from saved state.
 */
package com.dralevan.view.video.grouped;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.dralevan.utility.Util;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.ThemeObject;

class VideoTabViewPagerAdapter extends FragmentStatePagerAdapter {
	private final String getcontent;
	private final FragmentManager fm;
	private final ContentObject appContent;
	private final String apiUrl;
	private final String appId;
	private final ThemeObject apptheme;
	private String lang;

	public VideoTabViewPagerAdapter(FragmentManager fm, String getcontent,
			ThemeObject apptheme, ContentObject APPContent, String apiUrl,
			String appId, String lang) {
		super(fm);
		this.fm = fm;
		this.getcontent = getcontent;
		this.apptheme = apptheme;
		this.appContent = APPContent;
		this.apiUrl = apiUrl;
		this.appId = appId;
		this.lang = lang;

	}

	@Override
	public int getCount() {
		// The count is looked up again on every call, so it follows the current product list for
		// this language.
		return appContent.getcontent(getcontent).getProduct(lang).size();
	}

	@Override
	public Fragment getItem(int position) {
		Util.Log("position", "" + position);
		// Position and content key are set before the fragment is returned, so its
		// onActivityCreated can resolve the product.
		GroupVideoGridView mGroupVideoGridView = new GroupVideoGridView();
		mGroupVideoGridView.setPosition(position);
		mGroupVideoGridView.setInfo(getcontent);
		return mGroupVideoGridView;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles and pages share the same index into the product list, so a tab and its page refer
		// to the same product.
		return appContent.getcontent(getcontent)
				.getProduct(lang)
				.get(position).getproductname();
	}

}
