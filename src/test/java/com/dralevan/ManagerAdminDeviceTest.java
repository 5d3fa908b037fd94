/*
 * Checks the toolbar dialog that switches this device on or off as an admin device of each admin
 * app. The server's record, the row's admin icon and the dialog's On/Off label follow each switch,
 * a later login keeps the server's state, and an app the server refuses keeps its state and asks
 * for a retry.
 */
package com.dralevan;

import android.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevan.FirstStage.ManagerActivity;
import com.zenbetix.como.library.R;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ManagerAdminDeviceTest extends ManagerTestBase {

    /** The studio account also administers an app that the server does not know. */
    @Override
    protected void editData(File dataDir) throws IOException {
        addClosedShop(dataDir, 1);
    }

    /**
     * Appends an admin-mode entry for an app the server does not know to the apps of the account
     * at that index in managers.json.
     */
    private static void addClosedShop(File dataDir, int account) throws IOException {
        editJson(new File(dataDir, "managers.json"), managers -> managers.getJSONArray("accounts").getJSONObject(account)
                .getJSONArray("apps").put(new JSONObject().put("appId", "com.zenbetix.demo.closed").put("appName", "Closed Shop")
                        .put("iconPath", "{base}/img/appicon.png").put("mode", "admin")));
    }

    /** Taps the toolbar's icon and returns the dialog's list of admin apps. */
    private static ListView openAdminDialog(ManagerActivity list) {
        list.findViewById(R.id.talk).performClick();
        // A one-element array lets the lambda hand the found dialog out.
        DialogFragment[] dialog = new DialogFragment[1];
        waitFor("the admin dialog", () -> (dialog[0] = (DialogFragment) list.getFragmentManager().findFragmentByTag("dialog")) != null
                && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing());
        assertEquals("Use this device to receive Customer Kuma message from below App.",
                ((TextView) dialog[0].getDialog().findViewById(R.id.menuTitle)).getText().toString());
        return dialog[0].getDialog().findViewById(R.id.menuListView);
    }

    private static String adminRow(ListView apps, int i) {
        // Builds the row through the adapter, so the result does not depend on which rows are laid
        // out.
        return ((TextView) apps.getAdapter().getView(i, null, apps).findViewById(R.id.menu_text)).getText().toString();
    }

    /** Opens the dialog and taps the app's row, which shows the given state. */
    private static void tap(ManagerActivity list, int i, String shown) {
        ListView apps = openAdminDialog(list);
        assertEquals(shown, adminRow(apps, i));
        // The item's position and id are both i.
        apps.performItemClick(apps.getChildAt(i), i, i);
    }

    private static int adminIcon(ManagerActivity list, int row) {
        // The row_manager icon shows whether this device is registered as that app's admin device.
        return row(list, row).findViewById(R.id.row_manager).getVisibility();
    }

    @Test
    public void toolbarDialogSwitchesThisDeviceOffAndOn() throws Exception {
        ManagerActivity list = login(MANAGER, PASSWORD);
        // The first login has registered the device for the first app, so its label reads On and a
        // tap turns it off.
        tap(list, 0, "Paw Cafe (On)");
        sweetAlert("Admin mode is OFF");
        assertFalse(adminDevice("com.zenbetix.demo.petcafe"));
        assertEquals(View.GONE, adminIcon(list, 0));

        // a later login reads the state from the server and registers nothing
        list = login(MANAGER, PASSWORD);
        assertEquals(View.GONE, adminIcon(list, 0));
        tap(list, 0, "Paw Cafe (Off)");
        sweetAlert("Admin mode is ON");
        assertTrue(adminDevice("com.zenbetix.demo.petcafe"));
        assertEquals(View.VISIBLE, adminIcon(list, 0));
    }

    @Test
    public void aLaterLoginKeepsOffAnAppTurnedOffBesideOneThatTheServerRefused() throws Exception {
        // The unknown app is added to the first account as well, in the data the running server
        // uses, so the first login meets a refusal for it next to the app it registers.
        addClosedShop(data, 0);
        ManagerActivity list = login(MANAGER, PASSWORD);
        assertFalse(adminDevice("com.zenbetix.demo.closed"));
        tap(list, 0, "Paw Cafe (On)");
        sweetAlert("Admin mode is OFF");

        // the refusal was an answer: this login registers nothing again
        list = login(MANAGER, PASSWORD);
        assertFalse(adminDevice("com.zenbetix.demo.petcafe"));
        assertEquals(View.GONE, adminIcon(list, 0));
        assertEquals("Paw Cafe (Off)", adminRow(openAdminDialog(list), 0));
    }

    @Test
    public void refusedSwitchAsksToRetryAndKeepsTheState() throws Exception {
        ManagerActivity list = login("studio@company-two.example", "studio5678");
        // The unknown app is row 2 in the list, but the dialog lists admin apps only, so it is
        // item 1 there, after the other admin app at row 0.
        assertEquals("Closed Shop (Admin Mode)", rowText(list, 2));
        assertEquals(View.VISIBLE, adminIcon(list, 0));
        assertEquals(View.GONE, adminIcon(list, 2));
        tap(list, 1, "Closed Shop (Off)");
        sweetAlert("Please Retry");
        // After the refusal the server still has no record, the icon stays hidden and the label
        // stays Off.
        assertFalse(adminDevice("com.zenbetix.demo.closed"));
        assertEquals(View.GONE, adminIcon(list, 2));
        assertEquals("Closed Shop (Off)", adminRow(openAdminDialog(list), 1));
    }
}
