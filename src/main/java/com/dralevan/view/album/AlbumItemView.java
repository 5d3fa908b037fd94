/*
 * Inflates the album pager layout and writes pager-related values into the saved-state bundle. The
 * position and lock entries are written only when pager is set, and the lock flag only when pager
 * is a HackyViewPager.
 */
package com.dralevan.view.album;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.como.library.R;
import com.dralevan.view.Base.BaseFragment;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AlbumItemView extends BaseFragment{

    String[] getpicture;
    private final static String ISLOCKED_ARG = "isLocked";

    PhotoViewAttacher mAttacher;
    private ViewPager pager;
    private int mPos = -1;
    private final String[] IMAGE_URLS = null;
    public final int INDEX = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.album_pager, container, false);
        return rootView;
    }

    /**
     * True only for a non-null HackyViewPager; the instanceof test by itself already excludes
     * null.
     */
    private boolean isViewPagerActive() {
        return (pager != null && pager instanceof HackyViewPager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null) {
            outState.putInt("mPos", pager.getCurrentItem());
        }
        outState.putStringArray("getpicture", IMAGE_URLS);
        if (isViewPagerActive()) {
            // The lock flag is stored under ISLOCKED_ARG so it can be read back under the same
            // key.
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) pager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }
}
