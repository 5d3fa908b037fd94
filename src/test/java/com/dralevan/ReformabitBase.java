/*
 * Shared fixture for the app's Robolectric tests. Each test starts as a fresh process: the
 * library's static App caches are cleared and the Facebook SDK's token and profile are reset. It
 * then launches from the launcher intent through FirstSplashActivity into MainActivity. The
 * helpers act on the screens as a user would: drawer entries read and tapped by their visible
 * names, visible text found anywhere in a view tree, taps passed up to the nearest clickable view,
 * and the main looper run between steps. A Facebook login is reproduced by setting the SDK's
 * current objects, and the backend is queried over HTTP at the server's base URL.
 */
package com.dralevan;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralevan.FirstStage.FirstSplashActivity;
import com.dralevan.SecondStage.MainActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Reformabit app: start from the launcher, Facebook's part played by the SDK's own token and profile. */
public abstract class ReformabitBase extends AppTestBase {
    /**
     * The login id the tests use for a member account; memberInfo's callers and the course tests
     * build queries from it.
     */
    protected static final String MEMBER = "1000001";
    protected Context app;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        // Static App fields outlive a test within the same JVM, so they are nulled here to start
        // each test as a new process would.
        App.mStorage = null;
        App.mReformabitTalkHistoryAdapter = null;
        // The application id has to be set before sdkInitialize; it comes from the same string
        // resource the app ships.
        FacebookSdk.setApplicationId(app.getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(app);
        // Clearing both makes every test start logged out until facebookLogin sets them.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** What a Facebook login leaves behind: the SDK's current token and profile. */
    protected static void facebookLogin(String userId, String name) {
        // The token expires one hour after now, so it stays valid for the whole test. Its token
        // string is "token-" plus the id, the same form memberInfo sends as accessToken.
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null));
        // The name needs a space: the first word becomes the first name and the second the last
        // name, else index 1 throws. For "A B C" the first name is "A", the last is "B", and the
        // full name keeps all three.
        Profile.setCurrentProfile(new Profile(userId, name.split(" ")[0], null, name.split(" ")[1], name, null));
    }

    protected SharedPreferences prefs() {
        // Private preferences whose file name is the KEY string resource.
        return app.getSharedPreferences(app.getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    protected MainActivity startApp() {
        // The package's launch intent, so the splash screen gets the same action and category a
        // home-screen tap gives it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the splash screen through create, start and resume; next() then waits for
        // the MainActivity it starts.
        return next(Robolectric.buildActivity(FirstSplashActivity.class, launch).setup().get(), MainActivity.class);
    }

    /** The activity that {@code from} starts next, created as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // Each check removes one started intent from the queue, so the lambda stores it in the
        // array to keep the intent that ended the wait; intents without a component are skipped.
        waitFor(type.getSimpleName() + " started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].getComponent() != null); // the system's own screens (permissions) left aside
        // A start of some other activity class fails here rather than being built.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The new activity is built with the started intent, so its extras reach it, then goes
        // through a full create-start-resume cycle.
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** The drawer's entries, in order. */
    protected static List<String> menu(MainActivity main) {
        // Null entries mark items that are not Nameable or have no name. They are removed only
        // here, while openMenu keeps them so that indexes match adapter positions.
        List<String> names = entries(main);
        names.removeIf(Objects::isNull);
        return names;
    }

    /** Taps a drawer entry, as the user does. */
    protected static void openMenu(MainActivity main, String name) {
        // entries keeps the nulls, so the index equals the adapter position. For "X" at position 5
        // after two unnamed items, indexOf gives 5, not 3.
        int i = entries(main).indexOf(name);
        if (i < 0) fail("no menu entry " + name + " in " + menu(main));
        RecyclerView list = drawer(main);
        // Scrolling and idling first lets the RecyclerView lay out the row;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.scrollToPosition(i);
        idle();
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        // The idle after the click lets the page change it posts run before the caller looks.
        idle();
    }

    private static List<String> entries(MainActivity main) {
        FastAdapter<?> items = (FastAdapter<?>) drawer(main).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getItemCount(); i++) {
            Object item = items.getItem(i);
            // getName() returns a holder whose getText needs a context to resolve string
            // resources.
            names.add(item instanceof Nameable && ((Nameable) item).getName() != null
                    ? ((Nameable) item).getName().getText(main) : null);
        }
        return names;
    }

    private static RecyclerView drawer(MainActivity main) {
        return main.findViewById(R.id.material_drawer_recycler_view);
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Lets time go by on the device, as a user takes it. */
    protected static void pass(int seconds) {
        // Moves the main looper's clock forward, running each delayed task that falls due within
        // that span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    protected static void waitText(View root, String text) {
        waitFor("'" + text + "' shown", () -> find(root, text) != null);
    }

    /** The pager page the main screen shows. */
    protected static View current(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        // For a fragment pager adapter, instantiateItem returns the fragment already added at that
        // position, so its view is the page on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** The page opened over the main screen. */
    protected static Fragment page(MainActivity main) {
        // Null when the container holds no fragment, which the instanceof checks in tests then
        // fail on.
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static String webPage(View page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    protected static String toast() {
        // String.valueOf turns "no toast yet" into the string "null" instead of null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The first shown view under root whose text is {@code text}. */
    protected static TextView text(View root, String text) {
        TextView found = find(root, text);
        if (found == null) fail("no text '" + text + "' shown");
        return found;
    }

    protected static TextView find(View root, String text) {
        // Depth-first in child order: the first match wins, and any subtree under a view not
        // VISIBLE is skipped entirely.
        if (root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the whole text by characters, so a partial match does not count.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the view, or its nearest clickable parent. */
    protected static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        // The loop above has no stop at the root, so some ancestor must be clickable for the climb
        // to end on a View.
        v.performClick();
        idle();
    }

    protected static Dialog dialog() {
        // Null when no dialog has been created during the test.
        return ShadowDialog.getLatestDialog();
    }

    protected static View root(Activity a) {
        // The decor view roots the whole window, so searches from it cover everything the activity
        // shows.
        return a.getWindow().getDecorView();
    }

    /** Asks the stand-in backend directly, as another device would. */
    protected JSONObject api(String query) throws Exception {
        // A plain GET with the query passed unchanged, so callers must URL-encode values
        // themselves. The body is read as UTF-8 and must be a JSON object, or JSONException is
        // thrown.
        try (java.io.InputStream in = new java.net.URL(server.base() + "?" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    protected JSONObject memberInfo(String loginId) throws Exception {
        // Sends the same "token-" accessToken that facebookLogin puts in the SDK token; a reply
        // without member.info throws JSONException.
        return api("action=getMemberProfile&appId=com.zenbetix.sports.reformabit&loginType=FB&loginId=" + loginId
                + "&accessToken=token-" + loginId).getJSONObject("member").getJSONObject("info");
    }
}
