/*
 * Checks the Gallery page: its album list, the photo grid that an album opens, the full-size pager
 * that a photo opens, and the message shown when there is no network.
 */
package com.dralevan;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dralevan.view.album.AlbumGridView;
import com.dralevan.view.album.ImagePagerActivity;
import com.zenbetix.como.library.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AlbumTest extends PetShellBase {

    @Test
    public void albumListLeadsToThePhotoGridAndTheFullSizePager() {
        RecyclerView albums = listIn(open(main(), "Gallery").getView(), 2);
        // Each album is listed with its photo count: the first has two photos, the second one.
        assertEquals("Grooming day|(2)|Our shop|(1)|", texts(albums));
        row(albums, 0).findViewById(R.id.LinearLayout).performClick();
        waitFor("the photo grid", () -> top(main) instanceof AlbumGridView);
        AlbumGridView grid = (AlbumGridView) top(main);
        assertEquals("Grooming day", title(grid.getView()));
        RecyclerView photos = listIn(grid.getView(), 2);
        // Tapping the second photo opens the pager on item 1 of the album's 2 photos, under the
        // album's title.
        row(photos, 1).findViewById(R.id.image).performClick();
        ImagePagerActivity full = next(main, ImagePagerActivity.class);
        ViewPager pager = full.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Grooming day", title(full));
    }

    @Test
    public void withoutNetworkTheListSaysSo() {
        main();
        // The main screen starts before going offline, so only opening the Gallery meets the lack
        // of network; the page shows the network dialog and leaves the list without an adapter.
        offline();
        RecyclerView albums = open(main, "Gallery").getView().findViewById(R.id.newsRecycleView);
        assertTrue(dialogTexts().contains("No Network|Please check your internet connection.|"));
        assertNull(albums.getAdapter());
    }
}
