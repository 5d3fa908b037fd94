package com.dralevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dralevan.SecondStage.MainActivity;
import com.dralevan.utility.Util;
import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SampleAppStartTest extends AppTestBase {

    @Test
    public void startReachesMainActivityWithTheSampleConfigPages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(com.dralevan.FirstStage.FirstSplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        waitFor("MainActivity started", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        JSONObject config = new JSONObject(new String(Files.readAllBytes(
                new File(data, "config/" + Util.getRealAppID(main) + ".json").toPath()), "UTF-8"));
        int pages = config.getJSONObject("draleVanConfig").getJSONArray("navigationList").length();
        assertEquals(pages, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(server.base(), App.APPAPIURL);
    }
}
