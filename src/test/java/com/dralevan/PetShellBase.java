package com.dralevan;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dralevan.FirstStage.FirstSplashActivity;
import com.dralevan.SecondStage.CustomViewPager;
import com.dralevan.SecondStage.MainActivity;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;
import com.dralevan.utility.firebase.NotificationReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the pet-service app from the launcher and reaches its screens the way a user does. */
public abstract class PetShellBase extends AppTestBase {
    static final String CONFIG = "config/com.zenbetix.petservice.mobileapp.v1.json";
    protected MainActivity main;

    /** The app keeps downloaded pages, its talk state and push counts in process-wide statics; each test starts a fresh process. */
    @Before
    public void freshProcess() {
        App.mStorage = null;
        App.mTalkHistory = null;
        App.mTalkHistoryAdapter = null;
        App.talkDialogFragment = null;
        MyFirebaseMessagingService.pendingNotificationsCount = 0;
        NotificationReceiver.count = 0;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences(context().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    /** Replaces text in a sample data file (the server reads it on every request). */
    void edit(String file, String from, String to) throws IOException {
        File f = new File(data, file);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        if (!text.contains(from)) throw new IllegalArgumentException(from + " not in " + file);
        Files.write(f.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** The device loses its network. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    static FirstSplashActivity splash() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(FirstSplashActivity.class, launch).setup().get();
    }

    /** The activity started last from this one, once there is one (the permission request, a system screen, is passed over). */
    static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(), () -> {
            while ((next[0] = shadowOf(from).getNextStartedActivity()) != null
                    && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction())) ;
            return next[0] != null;
        });
        return next[0];
    }

    /** Starts, as Android does, the screen of this type that the given one started, and lets it settle. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle(300);
        return next;
    }

    /** Launcher -> splash -> config -> MainActivity. */
    MainActivity main() {
        return main = next(splash(), MainActivity.class);
    }

    /** Runs the main looper's due work, then lets the time pass while background work goes on. */
    static void idle(long millis) {
        long until = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() >= until);
    }

    /** A user's tap; taps come at least a second apart, as OnSingleClickListener wants. */
    static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(v + " takes no tap", v.performClick());
        idle(0);
    }

    static String title(Activity a) {
        return title(a.getWindow().getDecorView());
    }

    static String title(View root) {
        return ((TextView) root.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The page the main pager shows. */
    static Fragment page(MainActivity main) {
        CustomViewPager pager = main.findViewById(R.id.pager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** The fragment opened on top of the pages (details, web pages). */
    static Fragment top(Activity a) {
        a.getFragmentManager().executePendingTransactions();
        return a.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the drawer entry with that name. */
    static Fragment open(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.material_drawer_recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView text = row.findViewById(R.id.material_drawer_name);
            if (text != null && name.contentEquals(text.getText())) {
                row.performClick();
                idle(300);
                return page(main);
            }
        }
        throw new AssertionError("no drawer entry " + name);
    }

    /** The names in the left drawer, each followed by '|'. */
    static String drawerNames(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.material_drawer_recycler_view);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = row(list, i).findViewById(R.id.material_drawer_name);
            if (text != null) sb.append(text.getText()).append('|');
        }
        return sb.toString();
    }

    /** Row i of a list, scrolled into view. */
    static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        waitFor("row " + i + " shown", () -> {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            return (h[0] = list.findViewHolderForAdapterPosition(i)) != null;
        });
        return h[0].itemView;
    }

    /** Taps the row (of a RecyclerView or ListView) that shows this text. */
    static void tapRow(View root, String text) {
        View row = text(root, text);
        assertNotNull("no row shows " + text, row);
        while (!(row.getParent() instanceof RecyclerView || row.getParent() instanceof ListView)) row = (View) row.getParent();
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        } else {
            row.performClick();
        }
        idle(0);
    }

    static RecyclerView listIn(View root, int count) {
        RecyclerView[] found = new RecyclerView[1];
        waitFor(count + " rows", () -> {
            for (View v : views(root))
                if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null
                        && ((RecyclerView) v).getAdapter().getItemCount() == count) {
                    found[0] = (RecyclerView) v;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (View v : views(root)) if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        return sb.toString();
    }

    /** The first TextView under root whose text is this. */
    static TextView text(View root, String text) {
        for (View v : views(root)) if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        return null;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the dialog shown last. */
    static String dialogTexts() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    /** A push message as Firebase delivers it to the app's messaging service. */
    static void push(String body) {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Happy Paws");
        message.putString("gcm.n.body", body);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        idle(0);
    }

    /** The device has an app that handles this intent. */
    static void deviceCanOpen(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "app.example";
        app.activityInfo.name = "app.example.Main";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Android's own TabHost runs: Robolectric's stand-in keeps the tab views out of the TabWidget. */
    @Implements(TabHost.class)
    public static class AndroidTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }
}
