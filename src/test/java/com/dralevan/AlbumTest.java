package com.dralevan;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.album.AlbumGridView;
import com.dralevan.view.album.ImagePagerActivity;
import com.zenbetix.como.library.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlbumTest extends PetShellBase {

    @Test
    public void albumListLeadsToThePhotoGridAndTheFullSizePager() {
        MainActivity main = main();
        RecyclerView albums = listIn(open(main, "Gallery").getView(), 2);
        assertEquals("Grooming day|(2)|Our shop|(1)|", texts(albums));
        row(albums, 0).findViewById(R.id.LinearLayout).performClick();
        waitFor("the photo grid", () -> top(main) instanceof AlbumGridView);
        AlbumGridView grid = (AlbumGridView) top(main);
        assertEquals("Grooming day", title(grid.getView()));
        RecyclerView photos = listIn(grid.getView(), 2);
        row(photos, 1).findViewById(R.id.image).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ImagePagerActivity full = Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get();
        idle(300);
        ViewPager pager = full.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Grooming day", title(full));
    }

    @Test
    public void withoutNetworkTheListSaysSo() {
        MainActivity main = main();
        offline();
        RecyclerView albums = open(main, "Gallery").getView().findViewById(R.id.newsRecycleView);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No Network|Please check your internet connection.|"));
        assertNull(albums.getAdapter());
    }
}
