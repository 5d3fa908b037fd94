/*
 * Full-screen, frameless dialog fragment that inflates an image dialog layout and closes itself on
 * an upward fling. It implements GestureDetector's listener callbacks, but only onFling acts: a
 * move over 150 pixels upward, faster than 100 pixels per second, dismisses it, while the other
 * directions fall through. show adds the fragment with its own transaction and logs a failed
 * commit instead of throwing. onDestroy registers the fragment with the app's leak watcher and
 * releases the photo attacher if one exists.
 */
package com.dralevan.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageFragment extends DialogFragment implements GestureDetector.OnGestureListener {
    private String image;
    private static final String DEBUG_TAG = "Gestures";
    /**
     * Minimum travel, in pixels, between the fling's start and end points.
     */
    private static final int SWIPE_MIN_DISTANCE = 150;
    /**
     * Minimum fling speed, in pixels per second, on the axis being tested.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    private PhotoViewAttacher mAttacher;
    private GestureDetectorCompat mDetector;

    // Direction from the first point to the second: 1 up, 2 left, 3 down, 4 right, 0 otherwise.
    private int getSlope(float x1, float y1, float x2, float y2) {

        // y1 - y2 is used because screen y grows downward, so upward motion gives a positive
        // angle. Example: (0,100) to (0,0) gives atan2(100, 0) = 90 degrees, which returns 1.
        Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));

        if (angle > 45 && angle <= 135) return 1;

        if ((angle >= 135 && angle < 180) || (angle < -135 && angle > -180)) return 2;

        if (angle < -45 && angle >= -135) return 3;

        if (angle > -45 && angle <= 45) return 4;

        // Reached only for exactly -45, 180 or -180 degrees (or NaN), because the range bounds
        // above leave those values uncovered. Exactly 135 matches the first test and returns 1.
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content is added to the window, so it precedes the
        // inflate below.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        // Clearing these flags lets the dialog window take focus and interact with the soft
        // keyboard.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        View v = inflater.inflate(R.layout.imagedialog, container);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getRefWatcher(getActivity()).watch(this);
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Horizontal swipes are recognised but trigger no action.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Swipe to left.

        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

            // Swipe to right.

        }

        // Example: start y=600, end y=400 gives a 200 px rise. With a y-velocity of -900
        // (magnitude 900), the dialog dismisses and the event is consumed.
        if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            // Swipe to top.
            this.dismiss();
            return true;

        } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            // Swipe to bottom.

        }

        // Every other fling is left unconsumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }

}
