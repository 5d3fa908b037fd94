/*
 * Stand-in for the YouTube player library's view (not served by the registry). A video player
 * is not rebuilt here: the view shows which video it has loaded and a full-screen button that
 * grows the view to the whole screen and back and tells the full-screen listeners.
 */
package com.pierfrancescosoffritti.youtubeplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {
    private final TextView screen;
    private final Button fullScreenButton;
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private boolean fullScreen;
    private int normalHeight;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreenButton = new Button(context);
        fullScreenButton.setText("Full screen");
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreen) exitFullScreen(); else enterFullScreen();
            }
        });
        addView(fullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void initialize(final AbstractYouTubeListener listener, boolean handleNetworkEvents) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }

    public void loadVideo(String videoId, float startSeconds) {
        screen.setText("Video " + videoId);
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        fullScreenListeners.add(listener);
    }

    public void enterFullScreen() {
        if (fullScreen) return;
        fullScreen = true;
        ViewGroup.LayoutParams params = getLayoutParams();
        normalHeight = params.height;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        fullScreenButton.setText("Exit full screen");
        for (YouTubePlayerFullScreenListener l : fullScreenListeners) l.onYouTubePlayerEnterFullScreen();
    }

    public void exitFullScreen() {
        if (!fullScreen) return;
        fullScreen = false;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = normalHeight;
        setLayoutParams(params);
        fullScreenButton.setText("Full screen");
        for (YouTubePlayerFullScreenListener l : fullScreenListeners) l.onYouTubePlayerExitFullScreen();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void release() {
        fullScreenListeners.clear();
        screen.setText("");
    }
}
