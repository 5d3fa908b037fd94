package com.dralevan;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.SettingPageView;
import com.zenbetix.como.library.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends PetAppBase {

    private View openSettings() {
        startMain();
        openNav("Settings");
        return page(SettingPageView.class).getView();
    }

    @Test
    public void switchLanguageAndVersion() {
        View settings = openSettings();
        assertEquals("v1.0", ((TextView) settings.findViewById(R.id.version_code)).getText().toString());
        assertNotNull(text(settings, "Notifications"));

        Switch notifications = (Switch) settings.findViewById(R.id.switch1);
        assertTrue(notifications.isChecked());
        click(notifications);
        assertFalse(prefs().getBoolean("notification", true));
        push("New reply");
        assertEquals(0, shadowOf((NotificationManager) context().getSystemService(NotificationManager.class)).size());

        click(text(settings, "中文"));
        assertEquals("zh", prefs().getString("language", null));
        assertTrue(main.isFinishing());
        Intent restart = nextStarted(main);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        assertEquals("快樂爪寵物服務", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertNotNull(text(main.getWindow().getDecorView(), "聯絡客服"));
    }

    @Test
    public void oneButtonPerLanguage() throws IOException {
        edit(data, "config/com.zenbetix.petservice.mobileapp.v1.json", "\"en\": \"English\",\n      \"zh\": \"中文\"", "\"en\": \"English\"");
        View settings = openSettings();
        assertNotNull(text(settings, "English"));
        assertNull(text(settings, "中文"));
    }
}
