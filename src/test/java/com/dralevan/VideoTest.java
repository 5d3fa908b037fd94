/*
 * Tests the Videos entry. The list, found by listIn with 2, shows two titles from videos.json;
 * tapping the second opens VideoItemView with that title and a YouTube player view. The player's
 * button toggles full screen: landscape with the action bar hidden, then portrait with it shown. A
 * second test renames the standard thumbnail key to high and expects the same two titles.
 */
package com.dralevan;

import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.dralevan.view.video.VideoItemView;
import com.zenbetix.como.library.R;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VideoTest extends PetShellBase {

    @Test
    public void videoListOpensThePlayerWhichGoesFullScreenAndBack() {
        RecyclerView videos = listIn(open(main(), "Videos").getView(), 2);
        assertEquals("Brushing basics|Nail trimming|", texts(videos));
        row(videos, 1).performClick();
        VideoItemView player = next(main, VideoItemView.class);
        assertEquals("Nail trimming", title(player));
        assertTrue(texts(player.findViewById(R.id.youtube_player_view)).startsWith("Video pEt0Tips002|"));
        Button fullScreen = null;
        // Keeps the last Button in the player view; with none, fullScreen stays null and the click
        // fails with a NullPointerException.
        for (View v : views(player.findViewById(R.id.youtube_player_view))) if (v instanceof Button) fullScreen = (Button) v;
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertFalse(player.getSupportActionBar().isShowing());
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertTrue(player.getSupportActionBar().isShowing());
    }

    @Test
    public void videosWithoutAStandardThumbnailAreListed() throws IOException {
        edit("videos.json", "\"standard\"", "\"high\"");
        assertEquals("Brushing basics|Nail trimming|", texts(listIn(open(main(), "Videos").getView(), 2)));
    }
}
