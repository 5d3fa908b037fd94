/*
 * Tests the settings page: the version label, the notifications switch and the language buttons,
 * one for each entry of the config's language map. Turning the switch off stores false under
 * notification and suppresses the notification for a push. Picking Chinese stores zh, finishes
 * MainActivity, and the next instance shows translated texts.
 */
package com.dralevan;

import android.app.NotificationManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.SettingPageView;
import com.zenbetix.como.library.R;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends PetShellBase {

    @Test
    public void switchLanguageAndVersion() {
        View settings = ((SettingPageView) open(main(), "Settings")).getView();
        assertEquals("v1.0", ((TextView) settings.findViewById(R.id.version_code)).getText().toString());
        assertNotNull(text(settings, "Notifications"));

        Switch notifications = (Switch) settings.findViewById(R.id.switch1);
        assertTrue(notifications.isChecked());
        click(notifications);
        // The default true means this passes only if the switch wrote false explicitly.
        assertFalse(prefs().getBoolean("notification", true));
        push("New reply");
        // A push after the switch is off must post no notification at all.
        assertEquals(0, shadowOf((NotificationManager) context().getSystemService(NotificationManager.class)).size());

        click(text(settings, "中文"));
        assertEquals("zh", prefs().getString("language", null));
        // The language change finishes the activity; main is reassigned to the next MainActivity
        // so the later checks read the restarted screen.
        assertTrue(main.isFinishing());
        main = next(main, MainActivity.class);
        assertEquals("快樂爪寵物服務", title(main));
        assertNotNull(text(main.getWindow().getDecorView(), "聯絡客服"));
    }

    @Test
    public void oneButtonPerLanguage() throws IOException {
        // Deleting the zh pair from the config leaves English as the only button.
        edit(CONFIG, "\"en\": \"English\",\n      \"zh\": \"中文\"", "\"en\": \"English\"");
        View settings = ((SettingPageView) open(main(), "Settings")).getView();
        assertNotNull(text(settings, "English"));
        assertNull(text(settings, "中文"));
    }
}
