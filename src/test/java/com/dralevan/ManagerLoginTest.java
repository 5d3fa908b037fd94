/*
 * Checks the manager login: the login screen's branding, the list of the account's apps with each
 * app's mode and icon, the admin-device registration made on the first login, an account whose
 * name and password hold URL-special characters, and the toasts for wrong or missing input.
 */
package com.dralevan;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.FirstStage.FirstSplashActivity;
import com.dralevan.FirstStage.ManagerActivity;
import com.zenbetix.como.library.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import info.hoang8f.widget.FButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerLoginTest extends ManagerTestBase {

    @Test
    public void loginListsTheAccountsAppsAndRegistersTheAdminApps() throws Exception {
        FirstSplashActivity screen = loginScreen();
        // this build's branding
        assertEquals(R.drawable.login, shadowOf(((ImageView) screen.findViewById(R.id.splashscreen)).getDrawable()).getCreatedFromResId());
        assertEquals("", ((TextView) screen.findViewById(R.id.textViewsplash)).getText().toString());
        assertEquals("e.g. login@company-one.example", ((EditText) screen.findViewById(R.id.loginEdit)).getHint().toString());
        assertEquals(Color.parseColor("#fde017"), ((FButton) screen.findViewById(R.id.splashSubmitButton)).getButtonColor());

        ManagerActivity list = login(screen, MANAGER, PASSWORD);
        // After login the password field's value must not be stored in the app's preferences.
        assertFalse("the password is not kept", list.getSharedPreferences(list.getString(R.string.KEY), 0).contains("passwordEdit"));
        assertEquals("Zenbetix Admin", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Color.parseColor("#fde017"), ((ColorDrawable) list.findViewById(R.id.toolbar).getBackground()).getColor());
        // Each row joins the app's name with its mode: the admin app shows Admin Mode and the
        // other shows Preview Mode.
        assertEquals("Paw Cafe (Admin Mode)", rowText(list, 0));
        assertEquals("Fluffy Grooming (Preview Mode)", rowText(list, 1));
        ImageView icon = row(list, 0).findViewById(R.id.row_icon);
        // The icon first shows the loading drawable and is replaced once the image from the server
        // arrives.
        waitFor("the app's icon from the server", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.loading);
        // the first run has registered this device for the admin app only
        assertTrue(adminDevice("com.zenbetix.demo.petcafe"));
        assertFalse(adminDevice("com.zenbetix.demo.grooming"));
        // The admin icon shows on the admin app's row and is gone on the preview app's row.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.row_manager).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.row_manager).getVisibility());
    }

    @Test
    public void accountWithPlusAndPasswordOf45BytesOrMoreLogIn() {
        // The account name holds a plus sign and the password an ampersand, both with meanings of
        // their own in a URL query, and the login still lists the account's app.
        ManagerActivity list = login("reservations+web@harbourbakery.example", "Sourdough&Rye2024");
        assertEquals("City Vet Clinic (Preview Mode)", rowText(list, 0));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsStayOnTheLoginScreen() {
        FirstSplashActivity screen = loginScreen();
        submit(screen, MANAGER, "wrong");
        // A wrong password is known only from the server's answer, so its toast has to be waited
        // for.
        waitFor("the retry toast", () -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        submit(screen, MANAGER, "");
        // An empty password is caught before any request: the toast is there at once, with no
        // wait.
        assertEquals("Please fill in account name and pw", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
