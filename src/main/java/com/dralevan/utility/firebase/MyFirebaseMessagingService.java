/*
 * Receives Firebase Cloud Messaging pushes and turns messages that carry a notification payload
 * into system notifications that reopen FirstSplashActivity. onMessageReceived first sends a local
 * broadcast whose action is TAG, "MyFMService", the same string as
 * NotificationReceiver.INTENT_FILTER. It then checks the notification preference before calling
 * sendNotification. The static pendingNotificationsCount serves as notification ID, PendingIntent
 * request code and displayed number, and removeBadge resets it together with
 * NotificationReceiver.count. New tokens are handed to MyFirebaseInstanceIdService for storage and
 * server registration.
 */
package com.dralevan.utility.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.zenbetix.como.library.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dralevan.FirstStage.FirstSplashActivity;
import com.dralevan.utility.Util;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFMService";
    /**
     * Shared by every call in the process and reset only by removeBadge; after three
     * notifications, IDs 0, 1 and 2 are in use and the next one gets 3. As a plain static field,
     * it starts again at 0 when the process restarts.
     */
    public static int pendingNotificationsCount = 0;

    /**
     * Subscribes this device to the topic named id plus ".admin", so messages sent to that topic
     * are delivered here too.
     */
    public static void addDemoAppId(String id) {
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + id + ".admin");
    }

    /**
     * Removes every notification this app has posted, but leaves both counters unchanged.
     */
    public static void cancelAllNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * From Lollipop on, small icons are drawn as a white silhouette, so the transparent-background
     * icon is used there and the regular launcher icon on older versions.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_transparent : R.mipmap.icon;
    }

    /**
     * Clears the launcher badge and zeroes both counters, so the next notification ID is 0 again
     * and the next receiver badge is 1.
     */
    public static void removeBadge(Context context) {
        ShortcutBadger.removeCount(context);
        pendingNotificationsCount = 0;
        NotificationReceiver.count = 0;
    }

    /**
     * Posts one notification built from the message's title and body, using the current
     * pendingNotificationsCount as its ID, request code and number.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, FirstSplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, so each notification gets its own
        // (its ID as the request code). Tapping the notification reopens FirstSplashActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, pendingNotificationsCount, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // TYPE_RINGTONE selects the device's default ringtone rather than the default notification
        // sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(getNotificationIcon());

        // The large icon is set only on Lollipop and later, where the small icon is the
        // transparent variant; the bitmap is decoded again for every notification.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.icon));
        }

        // Only called for a message that carries a notification payload; getNotification()
        // returns null for data-only messages.
        notificationBuilder.setWhen(System.currentTimeMillis())
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setTicker(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setNumber(pendingNotificationsCount);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an ID that is still on screen replaces that notification instead of adding
        // another.
        notificationManager.notify(pendingNotificationsCount /* ID of notification */,
                notificationBuilder.build());
        // Incremented only after notify, so the first notification uses ID, request code and
        // number 0.
        pendingNotificationsCount++;
    }

    /** Firebase hands a renewed token here; it is saved and registered as MyFirebaseInstanceIdService does. */
    @Override
    public void onNewToken(String token) {
        Util.Log(TAG, "FCM Token: " + token);
        MyFirebaseInstanceIdService.saveTokenToPrefs(this, token);
        MyFirebaseInstanceIdService.sendRegistrationToServer(getApplication(), token);
    }

    /**
     * Runs for each incoming message; the local broadcast goes out whatever the preference says,
     * so in-app listeners also learn of data-only messages and of messages whose notification is
     * suppressed.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Util.Log(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Util.Log(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Util.Log(TAG, "FCM Data Message: " + remoteMessage.getData());

        SharedPreferences prefs = getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);
        Intent intent = new Intent(TAG);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Notifications are on by default when the preference was never set. A data-only message
        // shows none.
        if (prefs.getBoolean("notification", true) && remoteMessage.getNotification() != null) {
            Util.Log("notification_on", "true");
            sendNotification(remoteMessage);
        } else Util.Log("notification_off", "true");
    }
}
