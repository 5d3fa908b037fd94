package com.dralevan;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevan.FirstStage.FirstSplashActivity;
import com.dralevan.SecondStage.MainActivity;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;
import com.dralevan.utility.firebase.NotificationReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pet-service app from its launcher to MainActivity, and a user's taps on its views. */
public abstract class PetAppBase extends AppTestBase {
    protected MainActivity main;

    /** The app keeps its talk state in statics; a new process starts without it. */
    @Before
    public void freshProcess() {
        App.mTalkHistory = null;
        App.mTalkHistoryAdapter = null;
        App.talkDialogFragment = null;
        MyFirebaseMessagingService.pendingNotificationsCount = 0;
        NotificationReceiver.count = 0;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Replaces text in a file of the test's data copy (call from editData). */
    protected static void edit(File dataDir, String file, String from, String to) throws IOException {
        File f = new File(dataDir, file);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        if (!text.contains(from)) throw new IllegalStateException(from + " not in " + file);
        Files.write(f.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    protected MainActivity startMain() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        waitFor("MainActivity started", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idle();
        return main;
    }

    /** A user's tap; taps come at least a second apart, as OnSingleClickListener wants. */
    protected static void click(View v) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertTrue(v + " takes no tap", v.performClick());
        idle();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The live page (or other fragment) of this type. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The row at a position, scrolled into view as a user would. */
    protected static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row (of a RecyclerView or ListView) that shows this text. */
    protected static void tapRow(View root, String text) {
        TextView label = text(root, text);
        assertNotNull("no row shows " + text, label);
        View row = label;
        while (!(row.getParent() instanceof RecyclerView || row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        } else {
            row.performClick();
        }
        idle();
    }

    /** Opens a page from the left drawer, scrolled to its entry, as a user taps it. */
    protected void openNav(String label) {
        RecyclerView drawer = (RecyclerView) main.findViewById(context().getResources().getIdentifier("material_drawer_recycler_view", "id", context().getPackageName()));
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            if (text(rowAt(drawer, i), label) != null) {
                tapRow(drawer, label);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /** The first TextView under root whose text is this. */
    protected static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences(context().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    /** A push message as Firebase delivers it to the app's messaging service. */
    protected static void push(String body) {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Happy Paws");
        message.putString("gcm.n.body", body);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        idle();
    }

    /** The device has an app that handles this intent. */
    protected static void deviceCanOpen(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "app.example";
        app.activityInfo.name = "app.example.Main";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
