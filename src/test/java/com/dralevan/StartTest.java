/*
 * Tests what happens at start: the first run, the config cache keyed on its Version, a failed new
 * config, the status dialogs and the offline case. Each test edits the served config with
 * edit(CONFIG, old, new), starts splash() or main(), and checks the next started activity,
 * preferences, the cached APPCONFIGTXT file or the AlertDialog shown. dialogAfter clears the
 * shadow's record of dialogs, then waits for a new one to be showing.
 */
package com.dralevan;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dralevan.FirstStage.FirstSplashActivity;
import com.dralevan.SecondStage.MainActivity;
import com.zenbetix.como.library.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends PetShellBase {

    @Test
    public void firstRunReportsInstallCachesConfigAndOpensMainAfterPromoteSplash() {
        FirstSplashActivity splash = splash();
        ImageView view = splash.findViewById(R.id.splashscreen);
        Drawable own = view.getDrawable();
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        // A changed drawable means the config's splash image replaced the one from the layout
        // before MainActivity opened.
        assertNotSame("promote shows the config's splash first", own, view.getDrawable());
        assertTrue(prefs().getBoolean("androidInstall", false));
        // The first run records the install and the config version 3, and writes the config to
        // APPCONFIGTXT in the files directory.
        assertEquals("3", prefs().getString("version", null));
        assertTrue(new File(splash.getFilesDir(), "APPCONFIGTXT").exists());
    }

    @Test
    public void aRunWithoutJsonUsesTheCachedConfigUntilTheVersionChanges() throws Exception {
        main();
        // A changed text under the same Version is not picked up: the drawer still says News.
        // After Version goes to 4, the edited config loads and shows Headlines.
        edit(CONFIG, "\"@nav_news\": \"News\"", "\"@nav_news\": \"Headlines\"");
        assertTrue("same version: no Json, the cached config", drawerNames(main()).contains("News|"));
        edit(CONFIG, "\"Version\": \"3\"", "\"Version\": \"4\"");
        assertTrue("new version: the new config", drawerNames(main()).contains("Headlines|"));
    }

    @Test
    public void aNewVersionWhoseConfigFailsIsAskedForInFullAgain() throws Exception {
        main();
        edit(CONFIG, "\"Version\": \"3\"", "\"Version\": \"4\"");
        // Renaming action breaks the version 4 config; the app restarts with a toast and keeps
        // version 3 in preferences, so once the key is restored main() must load version 4 again.
        edit(CONFIG, "\"action\": {", "\"actions\": {");
        splash();
        waitFor("the restart after the failed config", () -> "Application Restart".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the version of the config in use", "3", prefs().getString("version", null));
        edit(CONFIG, "\"actions\": {", "\"action\": {");
        main();
    }

    @Test
    public void eachStatusShowsItsDialogAndNoMainScreen() throws Exception {
        // status holds the value now in the config, so each edit replaces the previous one: A to
        // P, P to S, S to MD5_ERR, each with its own title and no next activity.
        String status = "A";
        for (String[] s : new String[][]{{"P", "Testing in progress"}, {"S", "Service suspended"}, {"MD5_ERR", "Error Message"}}) {
            edit(CONFIG, "\"Status\": \"" + status + "\"", "\"Status\": \"" + (status = s[0]) + "\"");
            FirstSplashActivity splash = splash();
            AlertDialog dialog = dialogAfter(splash);
            assertEquals(s[1], shadowOf(dialog).getTitle().toString());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
        // Offline, the dialog shows the network message with code 001, and its positive button
        // finishes the splash.
        offline();
        FirstSplashActivity splash = splash();
        AlertDialog dialog = dialogAfter(splash);
        assertEquals("Please check your network connection.(Code :001)", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue("Exit leaves the app", splash.isFinishing());
    }

    /**
     * The record of dialogs is reset first so an older dialog cannot satisfy the wait.
     */
    static AlertDialog dialogAfter(FirstSplashActivity splash) {
        ShadowAlertDialog.reset();
        waitFor("a status dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
