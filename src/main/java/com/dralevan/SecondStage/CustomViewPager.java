/*
 * ViewPager that, after setDisableScroll(true), watches drags that start near a screen edge. It
 * reports a drag past the first or last page to an OnSwipeOutListener. Screen width comes from the
 * shared preference screenWidth, falling back to 720. Handled events are still passed to ViewPager
 * afterwards, so paging itself goes on. With the flag false it behaves as a plain ViewPager.
 */
package com.dralevan.SecondStage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;

public class CustomViewPager extends ViewPager {
    boolean disable = false;
    OnSwipeOutListener mListener;
    /**
     * Drag start x recorded on ACTION_DOWN, or -1 when the touch began in the middle band and is
     * ignored.
     */
    float mStartDragX;
    String layout;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onSwipeOutAtStart() {
        if (this.mListener != null)
            this.mListener.onSwipeOutAtStart();
    }

    private void onSwipeOutAtEnd() {
        if (this.mListener != null)
            this.mListener.onSwipeOutAtEnd();
    }

    public interface OnSwipeOutListener {
        public void onSwipeOutAtStart();

        public void onSwipeOutAtEnd();
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        SharedPreferences sharedPrefs = getContext().getSharedPreferences(getContext().getString(R.string.KEY), Context.MODE_PRIVATE);
        if (disable) {
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Util.Log("onInterceptTouchEvent", "ACTION_DOWN");
                    // only drags starting near the left or right edge are tracked
                    if (x < sharedPrefs.getInt("screenWidth", 720) * 0.3 || x > sharedPrefs.getInt("screenWidth", 720) * 0.7) {
                        // With the 720 fallback the tracked bands are x below 216 and x above 504;
                        // a down at x = 400 stores -1 instead.
                        mStartDragX = x;
                    } else {
                        mStartDragX = -1;
                    }
                    Util.Log("mStartDragX", mStartDragX + "");
                    break;
                case MotionEvent.ACTION_MOVE:
                    // An untracked drag returns false here, so this move skips ViewPager's own
                    // intercept logic.
                    if (mStartDragX == -1) return false;
                    // This is checked on every move event, so a long outward drag can call the
                    // listener several times. Moving right on page 0 counts as a swipe out at the
                    // start; moving left on the last page counts as a swipe out at the end.
                    if (mStartDragX < x && getCurrentItem() == 0) {
                        onSwipeOutAtStart();
                    } else if (mStartDragX > x && getCurrentItem() == getAdapter().getCount() - 1) {
                        onSwipeOutAtEnd();
                    }
                    break;
            }
            return super.onInterceptTouchEvent(event);
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    public void setDisableScroll(boolean disable) {
        this.disable = disable;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

}
