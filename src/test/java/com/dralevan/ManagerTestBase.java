/*
 * Drives the manager app from its launcher entry. The login screen is filled in and submitted,
 * each started activity is brought up by next, and rows, dialogs and the server's admin-device
 * state are read back for the tests' checks.
 */
package com.dralevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevan.FirstStage.FirstSplashActivity;
import com.dralevan.FirstStage.ManagerActivity;
import com.dralevan.utility.json.JsonReader;
import com.zenbetix.como.library.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The manager app from the launcher: its login screen, the list of the manager's apps, the server's admin devices. */
public abstract class ManagerTestBase extends AppTestBase {
    /**
     * The account the tests log in with unless they name another.
     */
    static final String MANAGER = "manager@company-one.example", PASSWORD = "demo1234";

    protected FirstSplashActivity loginScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent must resolve to the login screen, so each test starts where a user
        // would.
        assertEquals(FirstSplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(FirstSplashActivity.class, launch).setup().get();
    }

    /** Types the account and taps Login (the button takes taps a second after the clock starts). */
    protected static void submit(FirstSplashActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.loginEdit)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordEdit)).setText(password);
        // Two seconds of looper time get past the one-second delay before the button accepts taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.splashSubmitButton).performClick();
    }

    protected ManagerActivity login(String email, String password) {
        return login(loginScreen(), email, password);
    }

    protected static ManagerActivity login(FirstSplashActivity screen, String email, String password) {
        submit(screen, email, password);
        ManagerActivity list = (ManagerActivity) next(screen);
        RecyclerView rows = list.findViewById(R.id.list_view);
        // Waits until each item of the adapter has a laid-out row, so row(list, i) finds every
        // app.
        waitFor("the manager's apps", () -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getItemCount());
        return list;
    }

    /** Starts, as Android would, the activity that the given one started last. */
    protected static Activity next(Activity from) {
        // A one-element array lets the lambda hand the intent out.
        Intent[] next = new Intent[1];
        waitFor("the next screen after " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            // Beyond setup, visible() makes the activity's window visible, so its views are laid
            // out and can be clicked.
            return Robolectric.buildActivity(type, next[0]).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static View row(ManagerActivity list, int i) {
        // getChildAt counts laid-out children, so i is a row on screen, not an adapter position.
        return ((RecyclerView) list.findViewById(R.id.list_view)).getChildAt(i);
    }

    protected static String rowText(ManagerActivity list, int i) {
        View row = row(list, i);
        // The title and mode are joined by a space: a name followed by " (Admin Mode)", for
        // example.
        return ((TextView) row.findViewById(R.id.row_title)).getText() + " " + ((TextView) row.findViewById(R.id.row_mode)).getText();
    }

    /** The newest SweetAlert dialog, once one with the given title shows. */
    protected static SweetAlertDialog sweetAlert(String title) {
        // The title is matched as well as the type, since an earlier SweetAlert may still be the
        // latest dialog.
        waitFor("the dialog '" + title + "'", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && title.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Whether the server has this device as an admin device of the app. */
    protected boolean adminDevice(String appId) throws Exception {
        // device-1 is the ANDROID_ID that AppTestBase sets, which the app sends as its uuid; the
        // server answers with a JSON status.
        return JsonReader.main(server.base() + "?action=getAdminDevice&appid=" + appId + "&uuid=device-1").getBoolean("status");
    }
}
