package com.dralevan;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dralevan.utility.firebase.MyFirebaseInstanceIdService;
import com.dralevan.utility.firebase.NotificationReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends PetShellBase {

    @Test
    public void messageNotifiesWhenSwitchOnAndAlwaysBroadcasts() {
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("MyFMService"));
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

        push("New reply");
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Happy Paws", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New reply", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        prefs().edit().putBoolean("notification", false).commit();
        push("Second reply");
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(2, broadcasts[0]);
    }

    @Test
    public void receiverSetsTheBadgeWhileTheSwitchIsOn() {
        // the launcher's part: it takes badge counts
        ComponentName launcher = new ComponentName("launcher.example", "launcher.example.Badges");
        shadowOf(context().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(context().getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        new NotificationReceiver().onReceive(context(), gcm);
        new NotificationReceiver().onReceive(context(), gcm);
        assertEquals(2, badge());
        prefs().edit().putBoolean("notification", false).commit();
        new NotificationReceiver().onReceive(context(), gcm);
        assertEquals(2, NotificationReceiver.count);
    }

    private static int badge() {
        List<Intent> sent = shadowOf((Application) context()).getBroadcastIntents();
        Intent last = null;
        for (Intent i : sent) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) last = i;
        }
        return last.getIntExtra("badge_count", -1);
    }

    @Test
    public void tokenRefreshSendsRegFcm() {
        // the Google service's part: the token it gave this device (the sender is the app's gcm_defaultSenderId)
        context().getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|100000000001|*",
                "{\"token\":\"fcm-token-1\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();

        Robolectric.setupService(MyFirebaseInstanceIdService.class).onTokenRefresh();
        waitFor("the registration", () -> prefs().contains("FM_register"));
        assertTrue(prefs().getBoolean("FM_register", false));
        assertEquals("fcm-token-1", prefs().getString("registration_id", null));

        server.stop();
        prefs().edit().remove("FM_register").commit();
        Robolectric.setupService(MyFirebaseInstanceIdService.class).onTokenRefresh();
        waitFor("the failed registration", () -> prefs().contains("FM_register"));
        assertFalse(prefs().getBoolean("FM_register", true));
    }
}
