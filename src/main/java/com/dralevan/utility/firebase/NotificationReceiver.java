/*
 * Broadcast receiver that, while the notification preference is on (true by default), logs any
 * "data" bundle, re-broadcasts a local "MyFMService" intent and raises the launcher badge by one.
 * Its static count is shared with MyFirebaseMessagingService.removeBadge, which resets it to 0.
 */
package com.dralevan.utility.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "NotificationReceiver";
    public static final String INTENT_FILTER = "MyFMService";
    /**
     * Running badge total kept only in memory: after three receipts the badge shows 3, and it
     * starts from 0 again after removeBadge or a process restart.
     */
    public static int count = 0;
    private boolean isRegistered = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Util.Log(TAG, "receiving");
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.KEY), Context.MODE_PRIVATE);
        if (prefs.getBoolean("notification", true)) {
            Util.Log("notification_on", "true");
            Bundle bundle = intent.getBundleExtra("data");

            if (bundle != null) {
                Log.d(INTENT_FILTER, bundle.toString());
            }
            Intent in = new Intent(INTENT_FILTER);
            LocalBroadcastManager.getInstance(context).sendBroadcast(in);
            // Update the launcher badge with the number of received notifications.
            count += 1;
            // The old badge is cleared first, then set to the new total.
            ShortcutBadger.removeCount(context);
            ShortcutBadger.applyCount(context, count);
        } else Util.Log("notification_off", "true");
    }
}
