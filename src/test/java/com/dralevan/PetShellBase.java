package com.dralevan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevan.FirstStage.FirstSplashActivity;
import com.dralevan.SecondStage.CustomViewPager;
import com.dralevan.SecondStage.MainActivity;
import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the pet-service app from the launcher and reaches its screens the way a user does. */
abstract class PetShellBase extends AppTestBase {
    static final String CONFIG = "config/com.zenbetix.petservice.mobileapp.v1.json";

    /** The app keeps downloaded pages in process-wide statics; each test starts a fresh process. */
    @Before
    public void freshProcess() {
        App.mStorage = null;
        App.mTalkHistory = null;
        App.mTalkHistoryAdapter = null;
        App.talkDialogFragment = null;
    }

    static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    /** The device loses its network. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    static FirstSplashActivity splash() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(FirstSplashActivity.class, launch).setup().get();
    }

    /** The next app screen started (system screens such as the permission request are passed over). */
    static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(), () -> {
            while ((next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() == null) ;
            return next[0] != null;
        });
        return next[0];
    }

    /** Launcher -> splash -> config -> MainActivity. */
    static MainActivity main() {
        Intent next = started(splash());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle(300);
        return main;
    }

    static void idle(long millis) {
        long until = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() > until);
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
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        if (h == null) fail("row " + i + " not shown");
        return h.itemView;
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

    /** Replaces text in a sample data file (the server reads it on every request). */
    void edit(String file, String from, String to) throws IOException {
        File f = new File(data, file);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        if (!text.contains(from)) throw new IllegalArgumentException(from + " not in " + file);
        Files.write(f.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }
}
