package com.dralevan;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.dralevan.utility.Util;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend on this machine with a fresh copy of stubs/data for each test, and
 * points the app's API bases at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected StandInServer server;
    protected File data;

    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder("data");
        Path from = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        editData(data);
        // each test is a new process: on a device FirebaseInitProvider sets Firebase up as the process
        // starts; Robolectric runs no provider and keeps Firebase's statics from the last test
        for (FirebaseApp app : FirebaseApp.getApps(RuntimeEnvironment.getApplication())) app.delete();
        Field store = FirebaseInstanceId.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // the device's id, which the app sends as its uuid
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = StandInServer.start(0, data);
        Util.DefaultAPI = server.base();
        Util.ReformabitAPI = server.base();
        Util.OrderDetailsPage = server.orderDetailsPage();
    }

    /** A test changes its copy of the sample data here, before the server reads it. */
    protected void editData(File dataDir) throws IOException {
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Runs the main looper, and lets background work go on, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }

    interface JsonEdit {
        void edit(JSONObject json) throws JSONException;
    }

    /** Changes a JSON file of the sample data. */
    protected static void editJson(File f, JsonEdit edit) throws IOException {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            edit.edit(json);
            Files.write(f.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
