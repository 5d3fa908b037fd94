/*
 * Checks opening an app from the manager's list. A tapped row goes through that app's splash to
 * its main screen, with the admin mode passed in the intent; an admin token is saved for the admin
 * app and left empty for a preview; exiting returns to the list, and an app in testing stops at
 * its splash.
 */
package com.dralevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.dralevan.FirstStage.ManagerActivity;
import com.dralevan.FirstStage.SecondSplashActivity;
import com.dralevan.SecondStage.MainActivity;
import com.zenbetix.como.library.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerPreviewTest extends ManagerTestBase {

    /** Paw Cafe's config promotes a splash image. */
    @Override
    protected void editData(File dataDir) throws IOException {
        editJson(new File(dataDir, "config/com.zenbetix.demo.petcafe.json"),
                config -> config.getJSONObject("draleVanConfig").put("promote", true));
    }

    /**
     * Kept so a test can check, after the app closes, that the list under it is still running.
     */
    private ManagerActivity list;

    /** Logs in, taps the list's row and follows the app's splash to the app's main screen, in that admin mode. */
    private MainActivity preview(int row, String name, int adminMode) {
        list = login(MANAGER, PASSWORD);
        row(list, row).performClick();
        Activity splash = next(list);
        assertTrue(splash instanceof SecondSplashActivity);
        MainActivity main = (MainActivity) next(splash);
        // The splash finishes once it has started the main screen.
        assertTrue(splash.isFinishing());
        assertEquals(name, title(main));
        // adminMode is 0 for the admin row and 1 for a preview row; -1 would mean the intent
        // carries none.
        assertEquals(adminMode, main.getIntent().getIntExtra("adminMode", -1));
        return main;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void previewRowOpensTheAppAndBackReturnsToTheList() {
        MainActivity main = preview(1, "Fluffy Grooming", 1);
        // A preview stores an empty admin_token rather than none, since the null default would
        // show a missing key.
        assertEquals("", prefs().getString("admin_token", null));

        main.onBackPressed();
        // Confirming the exit finishes the app's screen but not the list under it.
        sweetAlert("Exit Fluffy Grooming?").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(main.isFinishing());
        assertFalse(list.isFinishing());
    }

    @Test
    public void adminRowWithPromotedSplashOpensTheAppInAdminMode() {
        preview(0, "Paw Cafe", 0);
        assertFalse(prefs().getString("admin_token", "").isEmpty());
    }

    @Test
    public void appInTestingShowsTheTestingDialogAndExitReturnsToTheList() {
        list = login("studio@company-two.example", "studio5678");
        assertEquals("City Vet Clinic (Preview Mode)", rowText(list, 1));
        row(list, 1).performClick();
        Activity splash = next(list);
        // The splash asks about testing in a platform AlertDialog rather than a SweetAlert one,
        // and its negative button closes the splash without starting the main screen.
        waitFor("the testing dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Testing in progress".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("Exit to close the splash", splash::isFinishing);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(list.isFinishing());
    }

    private static android.content.SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        // The same preferences file the app reads, named by the KEY string.
        return c.getSharedPreferences(c.getString(R.string.KEY), Context.MODE_PRIVATE);
    }
}
