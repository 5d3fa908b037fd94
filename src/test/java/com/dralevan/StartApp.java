/*
 * Launches the app as the launcher would: it resolves the launch intent, builds that activity,
 * waits for it to start the next activity and builds that one too. It then opens any drawer and
 * draws the window's decor view into an ARGB bitmap, saved as a PNG. If no next activity starts,
 * the first screen is drawn instead. Native graphics mode makes the drawing produce real pixels.
 */
package com.dralevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stand-in backend, then the app from the manifest's launcher
 * activity through the splash and the config to the screen that follows, written as a PNG to
 * target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start, resume and visible, so the window is laid out and has a size
        // to draw.
        Activity screen = Robolectric.buildActivity(classOf(launch), launch).setup().get();
        // The one-element array and the final splash copy let the lambda store and read values,
        // since lambdas capture only effectively final locals and screen is reassigned.
        Intent[] next = new Intent[1];
        final Activity splash = screen;
        try {
            // getNextStartedActivity consumes the intent, so it is kept from the first call that
            // returns non-null.
            waitFor("the screen after the splash", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            screen = (Activity) Robolectric.buildActivity(classOf(next[0]), next[0]).setup().get();
            // waitFor serves only as a timed wait here: its condition turns true 3000 ms after
            // this point, giving the new screen's delayed work time to run.
            long until = System.currentTimeMillis() + 3000;
            waitFor("the screen to settle", () -> System.currentTimeMillis() > until);
        } catch (AssertionError notStarted) {
            // an app whose launcher screen asks for a login stays on it
        }
        View root = screen.getWindow().getDecorView();
        DrawerLayout drawer = findDrawer(root);
        if (drawer != null) {
            // the menu of a drawer layout is shown open
            drawer.openDrawer(GravityCompat.START, false);
            long until = System.currentTimeMillis() + 500;
            waitFor("the drawer to open", () -> System.currentTimeMillis() > until);
        }
        // createBitmap throws on a zero width or height, so this relies on the layout done by
        // setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + screen.getClass().getName() + " drawn to " + png.getAbsolutePath());
    }

    /**
     * Depth-first search in child order; returns the first DrawerLayout found, or null if there is
     * none.
     */
    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) return (DrawerLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
