/*
 * Robolectric tests of the Reformabit member flow: syncing the member profile into shared
 * preferences at start, choosing the menu shown before or after login, registering, logging out
 * and editing account data. Each test logs in with facebookLogin, or doesn't, then starts
 * MainActivity with startApp. It drives views by resource id and checks preferences, toasts,
 * dialogs, menu names and the backend record read back through memberInfo or api. openRegister and
 * openAccount wait until their form fields exist before returning, so fill and the account test
 * can look those fields up at once.
 */
package com.dralevan;

import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.fb.dialog.ReformabitCustomDialog;
import com.dralevan.view.fb.dialog.ReformabitCustomSimpleDialog;
import com.facebook.AccessToken;
import com.zenbetix.como.library.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 17-19: member sync at start, register, logout, my info and account. */
public class ReformabitMemberTest extends ReformabitBase {

    @Test
    public void startSyncsTheMemberAndShowsTheAfterLoginMenu() {
        // The id M1001 and weight 55 checked below are not passed here, so they must come from the
        // backend profile for MEMBER, synced into preferences during start.
        facebookLogin(MEMBER, "Amy Chan");
        MainActivity main = startApp();
        assertEquals("M1001", prefs().getString("reformabit_member_id", null));
        assertEquals("Amy Chan", prefs().getString("reformabit_member_Name", null));
        assertEquals("55", prefs().getString("reformabit_member_Weight", null));
        // Eleven entries after login against nine before it: About us, My info, Health
        // questionnaire and Log out appear only here, and Register and Log in appear only in the
        // next test.
        assertEquals(Arrays.asList("Reformabit", "News", "Our tutors", "About us", "Videos", "My info", "My courses",
                "Courses", "Health questionnaire", "Log out", "Settings"), menu(main));
    }

    @Test
    public void withoutATokenTheBeforeLoginMenuShows() {
        assertEquals(Arrays.asList("Reformabit", "News", "Our tutors", "Videos", "My courses", "Courses", "Register",
                "Log in", "Settings"), menu(startApp()));
        // Without a Facebook token the app still writes a marker, FB_NoToken under FB_Login,
        // instead of leaving the key absent.
        assertEquals("FB_NoToken", prefs().getString("FB_Login", null));
    }

    @Test
    public void theNinthEntryOfTheMenuShowsBeforeLogin() throws Exception {
        // Removing index 2 moves every later entry up by one place, so this checks that the
        // before-login menu still includes an entry at that position.
        editJson(new File(data, "config/com.zenbetix.sports.reformabit.json"), config ->
                config.getJSONObject("draleVanConfig").getJSONArray("navigationList").remove(2)); // "About us": "Register" becomes the ninth
        assertTrue(menu(startApp()).contains("Register"));
    }

    @Test
    public void newMemberRegistersAndTheAppRestartsLoggedIn() throws Exception {
        facebookLogin("2000002", "Ben Lee");
        MainActivity main = openRegister();
        fill(main, "ben@example.com", "180", "75");
        // A valid form opens the terms dialog; its box must be ticked before the positive button
        // starts registration.
        Dialog terms = dialog();
        ((CheckBox) terms.findViewById(R.id.dialog_check_box)).setChecked(true);
        terms.findViewById(R.id.positiveButton).performClick();
        // Right after the click the current dialog is the loading one, and a second click must not
        // replace it, so the same instance must still be current.
        Dialog loading = dialog();
        terms.findViewById(R.id.positiveButton).performClick(); // again, before the registration is done
        assertSame(loading, dialog());
        // Registration is finished only once the welcome dialog, a ReformabitCustomSimpleDialog,
        // is current; the backend record is read after that.
        waitFor("the welcome", () -> dialog() instanceof ReformabitCustomSimpleDialog);

        // The name comes from the Facebook login and the email from the form, both stored under
        // the Facebook id 2000002.
        JSONObject info = memberInfo("2000002");
        assertEquals("Ben Lee", info.getString("name"));
        assertEquals("ben@example.com", info.getString("email"));
        // Confirming the welcome starts a new MainActivity; next returns it, and it must carry the
        // after-login menu.
        tap(dialog().findViewById(R.id.positiveButton));
        assertTrue(menu(next(main, MainActivity.class)).contains("My info"));
    }

    @Test
    public void registerRefusesAnIncompleteForm() throws Exception {
        facebookLogin("2000002", "Ben Lee");
        MainActivity main = openRegister();
        // An empty weight is refused before the email is checked; a mail without @ is refused
        // next, and neither case may open the terms dialog.
        fill(main, "ben@example.com", "180", "");
        assertEquals("Please fill all fields", toast());
        fill(main, "ben.example.com", "180", "75");
        assertEquals("Please fill in a valid email address", toast());
        assertFalse(dialog() instanceof ReformabitCustomDialog);

        fill(main, "ben@example.com", "180", "75");
        // Confirming the terms without the box ticked must not register: after pass(2) the backend
        // still reports 2000002 as a new member.
        tap(dialog().findViewById(R.id.positiveButton)); // terms not ticked
        pass(2);
        assertTrue(api("action=getMemberProfile&appId=com.zenbetix.sports.reformabit&loginType=FB&loginId=2000002"
                + "&accessToken=t").getBoolean("newMember"));
    }

    @Test
    public void logoutClearsTheMemberAndShowsTheBeforeLoginMenu() {
        facebookLogin(MEMBER, "Amy Chan");
        MainActivity main = startApp();
        // Log out returns to a screen with the Facebook button; tapping it and confirming the
        // alert ends the Facebook session, and a new MainActivity starts.
        openMenu(main, "Log out");
        waitFor("the Facebook button", () -> current(main).findViewById(R.id.login_button).isShown());
        tap(current(main).findViewById(R.id.login_button));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MainActivity again = next(main, MainActivity.class);
        // getBoolean defaults to true here, so the assertion passes only if the login flag was
        // written as false, not merely removed.
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(prefs().getBoolean("reformabit_fb_plus_Member_login", true));
        assertNull(prefs().getString("reformabit_member_Name", null));
        assertNull(prefs().getString("reformabit_member_Weight", null));
        assertTrue(menu(again).contains("Log in"));
    }

    @Test
    public void accountEditIsSavedAndReadBack() throws Exception {
        facebookLogin(MEMBER, "Amy Chan");
        MainActivity main = startApp();
        // Removing the gender checks that a member with none stored can still save; the gender
        // sent must be the one the form shows, female.
        prefs().edit().remove("reformabit_member_Gender").commit(); // a member who gave none
        openAccount(main);
        EditText name = main.findViewById(R.id.user_name_edit), weight = main.findViewById(R.id.user_weight_edit);
        assertEquals("55", weight.getText().toString());
        // An empty name is refused with a toast, and the later save must then succeed with the
        // same form.
        name.setText("");
        save(main);
        assertEquals("Please fill in all fields", toast());
        name.setText("Amy Chan");
        weight.setText("54");
        save(main);
        waitFor("saved", () -> toast().equals("Info saved"));
        assertEquals("54", memberInfo(MEMBER).getString("weight"));
        assertEquals("female", memberInfo(MEMBER).getString("gender")); // as the screen shows

        // With every preference cleared, the weight 54 can only come back from the backend, so
        // this checks the round trip rather than a local copy.
        prefs().edit().clear().commit(); // a new install: only the Facebook login is left
        assertEquals("54", ((TextView) openAccount(startApp()).findViewById(R.id.user_weight_edit)).getText().toString());
    }

    /**
     * Waits for the email field because fill looks it up and casts it without a null check.
     */
    private MainActivity openRegister() {
        MainActivity main = startApp();
        openMenu(main, "Register");
        waitFor("the register form", () -> main.findViewById(R.id.user_email_edit) != null);
        return main;
    }

    /**
     * Sets all three fields, then taps register, and checks nothing itself; callers read the toast
     * or dialog that follows.
     */
    private static void fill(MainActivity main, String email, String height, String weight) {
        ((EditText) main.findViewById(R.id.user_email_edit)).setText(email);
        ((EditText) main.findViewById(R.id.user_height_edit)).setText(height);
        ((EditText) main.findViewById(R.id.user_weight_edit)).setText(weight);
        tap(main.findViewById(R.id.registerButton));
    }

    /**
     * Checks the My info header shows the synced name and id before opening the account form; it
     * returns the activity it was given, so calls can be chained as in the last line of the
     * account test.
     */
    private static MainActivity openAccount(MainActivity main) {
        openMenu(main, "My info");
        waitFor("my info", () -> main.findViewById(R.id.profile_id) != null);
        assertEquals("Amy Chan", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("M1001", ((TextView) main.findViewById(R.id.profile_id)).getText().toString());
        tap(main.findViewById(R.id.account_data));
        waitFor("the account form", () -> main.findViewById(R.id.user_weight_edit) != null);
        return main;
    }

    /**
     * Triggers the toolbar item R.id.talk on the current page, which on the account form saves;
     * idle then lets the result run before the caller checks toasts.
     */
    private static void save(MainActivity main) {
        ((Toolbar) page(main).getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.talk, 0);
        idle();
    }
}
