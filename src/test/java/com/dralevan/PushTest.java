/*
 * Exercises the push path from outside the app. Firebase messages and token renewals go into
 * MyFirebaseMessagingService, and GCM receive intents go into NotificationReceiver. The results
 * are read back from Robolectric's shadow NotificationManager, the application's broadcast log,
 * shared preferences and the test server. The "notification" preference works as an on/off switch:
 * several tests turn it off partway through, so each checks behaviour both before and after that
 * commit.
 */
package com.dralevan;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dralevan.FirstStage.FirstSplashActivity;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;
import com.dralevan.utility.firebase.NotificationReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * context(), prefs(), push, waitFor and server are used unqualified and not imported, so they come
 * from PetShellBase.
 */
public class PushTest extends PetShellBase {

    @Test
    public void messageNotifiesWhenSwitchOnAndAlwaysBroadcasts() {
        // A one-element array because the anonymous receiver may only capture effectively final
        // locals; it counts every local "MyFMService" broadcast.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("MyFMService"));
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

        push("New reply");
        // get(0) needs at least one posted notification; its title and text are read from the
        // notification's extras bundle.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Happy Paws", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New reply", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // commit() writes synchronously, unlike apply(), so the very next push already sees the
        // switch off.
        prefs().edit().putBoolean("notification", false).commit();
        push("Second reply");
        // Still one notification after two pushes, yet two broadcasts: turning the switch off
        // suppresses only the notification, never the local broadcast.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(2, broadcasts[0]);
    }

    @Test
    public void eachNotificationOpensTheAppAndADataMessageShowsNone() throws Exception {
        // A data-only message with just a "talk" key goes in first; since exactly two
        // notifications are counted below, it must post none.
        Bundle data = new Bundle();
        data.putString("talk", "1");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        push("New reply");
        push("Second reply");
        List<Notification> shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            // Firing the PendingIntent records an activity start on the application shadow.
            // getNextStartedActivity removes it from the queue, so each pass checks only the start
            // caused by that notification.
            n.contentIntent.send();
            assertEquals(FirstSplashActivity.class.getName(), shadowOf((Application) context()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void receiverSetsTheBadgeWhileTheSwitchIsOn() {
        // the launcher's part: it takes badge counts
        ComponentName launcher = new ComponentName("launcher.example", "launcher.example.Badges");
        // Registers a receiver with the badge action in the shadow package manager, so a query for
        // receivers of that action finds one.
        shadowOf(context().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(context().getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        new NotificationReceiver().onReceive(context(), gcm);
        new NotificationReceiver().onReceive(context(), gcm);
        // Two receive intents give badge 2, read from the last badge broadcast.
        assertEquals(2, badge());
        prefs().edit().putBoolean("notification", false).commit();
        new NotificationReceiver().onReceive(context(), gcm);
        // A third intent after the switch goes off leaves the static count at 2, so the count only
        // grows while the switch is on.
        assertEquals(2, NotificationReceiver.count);
    }

    private static int badge() {
        // Keeps the last broadcast with the badge action, so the most recent count wins. With no
        // such broadcast, last stays null and getIntExtra throws; -1 comes back only if the extra
        // is absent.
        List<Intent> sent = shadowOf((Application) context()).getBroadcastIntents();
        Intent last = null;
        for (Intent i : sent) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) last = i;
        }
        return last.getIntExtra("badge_count", -1);
    }

    @Test
    public void renewedTokenSendsRegFcm() {
        newToken("fcm-token-2");
        // The test waits until the FM_register key exists before reading it; afterwards the new
        // token must be saved locally and on the server for that app id and device-1.
        waitFor("the registration", () -> prefs().contains("FM_register"));
        assertTrue(prefs().getBoolean("FM_register", false));
        assertEquals("fcm-token-2", prefs().getString("registration_id", null));
        assertEquals("fcm-token-2", server.fcmToken("com.zenbetix.petservice.mobileapp.v1", "device-1"));

        // With the server stopped and the flag removed, the next renewal has to write FM_register
        // again, now as false. That is why the wait keys on contains rather than on the value.
        server.stop();
        prefs().edit().remove("FM_register").commit();
        newToken("fcm-token-3");
        waitFor("the failed registration", () -> prefs().contains("FM_register"));
        assertFalse(prefs().getBoolean("FM_register", true));
    }

    /** Firebase renews the token: its NEW_TOKEN intent, handled by the messaging service. */
    private static void newToken(String token) {
        // setupService creates and starts a new service instance on every call, so two renewals
        // share nothing but preferences and the server.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }
}
