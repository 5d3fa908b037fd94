package com.dralevan;

import android.content.Intent;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.dralevan.FirstStage.FirstSplashActivity;
import com.zenbetix.como.library.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LauncherTest extends AppTestBase {

    @Test
    public void launcherShowsSplashAndLoadsConfig() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(FirstSplashActivity.class.getName(), launch.getComponent().getClassName());

        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class, launch).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.splashscreen)).getDrawable());
        waitFor("the config fetched and cached", () -> new File(splash.getFilesDir(), "APPCONFIGTXT").exists());
    }
}
