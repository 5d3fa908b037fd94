package com.dralevan.view.video;

import android.app.Activity;
import android.view.View;

/**
 * Switches an Activity into immersive full screen and hides the given views for as long as it
 * lasts.
 */
public class FullScreenManager {

    private final Activity mContext;
    private final View[] views;

    public FullScreenManager(Activity context, View... views) {
        mContext = context;
        this.views = views;
    }

    /**
     * Make the Activity fullscreen
     *
     * @param decorView the root layout of the activity
     */
    private void hideSystemUI(View decorView) {

        // Sticky immersive lets swiped-in bars hide again by themselves; the LAYOUT_ flags lay
        // content out as if the bars were absent, so it does not jump when they appear.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Show status bar and navigation bar (when available)
     *
     * @param decorView the root layout of the activity
     */
    private void showSystemUI(View decorView) {
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }


    /**
     * Expand the Youtube player to the whole screen
     */
    public void enterFullScreen() {
        hideSystemUI(mContext.getWindow().getDecorView());
        for (View view : views) {
            view.setVisibility(View.GONE);
            view.invalidate();
        }
    }

    /**
     * Collapse the player and restore the layout of the Activity
     */
    public void exitFullScreen() {
        showSystemUI(mContext.getWindow().getDecorView());
        for (View view : views) {
            // Exit sets every view to VISIBLE, whatever its visibility was before entering.
            view.setVisibility(View.VISIBLE);
            view.invalidate();
        }
    }

}
