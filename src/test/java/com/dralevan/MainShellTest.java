/*
 * Checks the main screen built from the app's config: the drawer's entries, the page each one
 * opens and its title, the exit dialog on back, the tab layout with its More list, and the empty
 * page shown for a view the app does not have.
 */
package com.dralevan;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dralevan.SecondStage.DrawerFragment;
import com.dralevan.view.ContactUsListView;
import com.dralevan.view.SettingPageView;
import com.dralevan.view.album.AlbumListView;
import com.dralevan.view.location.LocationListView;
import com.dralevan.view.news.NewsFeedGridView;
import com.dralevan.view.product.ProductTabView;
import com.dralevan.view.talk.TalkView;
import com.dralevan.view.video.VideoGridView;
import com.dralevan.view.web.WebviewView;
import com.zenbetix.como.library.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainShellTest extends PetShellBase {
    /**
     * NAMES and PAGES are parallel: drawer entry i opens a page of class PAGES[i].
     */
    static final String[] NAMES = {"News", "Shop", "Gallery", "Videos", "Talk to us", "Contact us", "Locations", "About us", "Settings"};
    static final Class<?>[] PAGES = {NewsFeedGridView.class, ProductTabView.class, AlbumListView.class, VideoGridView.class,
            TalkView.class, ContactUsListView.class, LocationListView.class, WebviewView.class, SettingPageView.class};

    @Test
    public void drawerListsTheConfigEntriesOpensEachPageAndBackAsksBeforeExit() {
        main();
        assertEquals("Happy Paws Pet Service", title(main));
        assertTrue("talk icon", ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.talk).isVisible());
        RecyclerView drawer = main.findViewById(R.id.material_drawer_recycler_view);
        // Rows 0 and 1 are the section header with the app's name and a divider, so entry i sits
        // at row i + 2.
        assertEquals("section header, divider, 9 entries", 11, drawer.getAdapter().getItemCount());
        assertEquals("Happy Paws Pet Service", ((TextView) row(drawer, 0).findViewById(R.id.material_drawer_name)).getText().toString());
        // drawerNames starts with the header's name, so that part is cut off before comparing;
        // each name is followed by a bar.
        assertEquals(String.join("|", NAMES) + "|", drawerNames(main).substring("Happy Paws Pet Service|".length()));
        for (int i = NAMES.length - 1; i >= 0; i--) {
            assertNotNull(((ImageView) row(drawer, i + 2).findViewById(R.id.material_drawer_icon)).getDrawable());
            assertEquals(PAGES[i], open(main, NAMES[i]).getClass());
            // The first page, News, is titled with the app's name, and every other page with its
            // entry's name.
            assertEquals(i == 0 ? "Happy Paws Pet Service" : NAMES[i], title(main));
        }
        // Back asks first: Cancel keeps the activity running, and a second back followed by
        // Confirm finishes it.
        main.onBackPressed();
        assertTrue(dialogTexts().contains("Exit Happy Paws Pet Service?"));
        latestDialog().findViewById(R.id.cancel_button).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        latestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(shadows = {AndroidTabHost.class, AndroidTabSpec.class})
    public void layoutOneShowsFourTabsAndMore() throws Exception {
        // Layout 1 puts the first four entries in tabs and the rest behind a fifth tab, More.
        edit(CONFIG, "\"appLayout\": \"0\"", "\"appLayout\": \"1\"");
        main();
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        assertEquals("News|Shop|Gallery|Videos|More|", texts(tabs));
        ImageView icon = tabs.getChildAt(0).findViewById(R.id.icon);
        assertEquals(32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth()); // the config's 32 px icon, tinted
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            idle(100);
            assertEquals(PAGES[i], page(main).getClass());
            assertEquals(i == 0 ? "Happy Paws Pet Service" : NAMES[i], title(main));
        }
        tabs.getChildAt(4).performClick();
        idle(100);
        assertEquals("More", title(main));
        DrawerFragment more = (DrawerFragment) page(main);
        RecyclerView list = more.getView().findViewById(R.id.material_drawer_recycler_view);
        // Nine entries less the four tabs leaves five in the More list, so row 4 is Settings, the
        // last entry.
        assertEquals(5, list.getAdapter().getItemCount());
        row(list, 4).performClick();
        idle(300);
        // A page picked from More goes into the bottom container, and back returns to the More
        // list's title.
        assertEquals(SettingPageView.class, main.getFragmentManager().findFragmentById(R.id.bottom_fragment_container).getClass());
        assertEquals("Settings", title(main));
        main.onBackPressed();
        idle(100);
        assertEquals("More", title(main));
    }

    @Test
    @Config(shadows = {AndroidTabHost.class, AndroidTabSpec.class})
    public void anEntryWithAViewThisAppLacksShowsAnEmptyPage() throws Exception {
        // Naming a view the app does not know makes the Videos entry open a bare Fragment; the
        // test then checks the same through the tab layout.
        edit(CONFIG, "\"view\": \"videoView\"", "\"view\": \"staffListView\"");
        assertEquals(Fragment.class, open(main(), "Videos").getClass());
        edit(CONFIG, "\"appLayout\": \"0\"", "\"appLayout\": \"1\"");
        edit(CONFIG, "\"Version\": \"3\"", "\"Version\": \"4\"");
        main();
        click(((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(3));
        assertEquals(Fragment.class, page(main).getClass());
    }
}
