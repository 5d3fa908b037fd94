/*
 * Stand-in for the YouTube player library (not served by the registry): told when the player
 * view enters or leaves full screen.
 */
package com.pierfrancescosoffritti.youtubeplayer;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
