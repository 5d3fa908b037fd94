/*
 * Stand-in for the YouTube player library (not served by the registry): the player's listener,
 * told when the player is ready to load a video.
 */
package com.pierfrancescosoffritti.youtubeplayer;

public abstract class AbstractYouTubeListener {
    public void onReady() {
    }
}
