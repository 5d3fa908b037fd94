/*
 * Keeps the Firebase Cloud Messaging token in the app's private SharedPreferences and registers it
 * with the app's API server. When Firebase refreshes the token, onTokenRefresh stores it under
 * registration_id and calls sendRegistrationToServer, which MyFirebaseMessagingService.onNewToken
 * also calls. That method builds a regFCM request URL on a new background thread, fetches the JSON
 * reply through JsonReader, and records the outcome as a boolean under FM_register. Both helpers
 * write to the preferences file named by the R.string.KEY resource.
 */
package com.dralevan.utility.firebase;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.zenbetix.como.library.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;

import org.json.JSONObject;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private final String TAG = "MyFirebaseIIDService";
    private final String FRIENDLY_ENGAGE_TOPIC = "friendly_engage";

    /**
     * Records the registration outcome under FM_register: true only for a status of "1", false for
     * any other status or for an exception.
     */
    private static void saveStatusToPrefs(Application application, Boolean status) {
        SharedPreferences preferences = application.getSharedPreferences(application.getString(R.string.KEY), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FM_register", status);
        editor.apply(); // This line is IMPORTANT !!!
    }

    /**
     * Package-private so MyFirebaseMessagingService.onNewToken can reuse it; each call overwrites
     * the previously stored registration_id.
     */
    static void saveTokenToPrefs(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.KEY), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registration_id", token);
        editor.apply(); // This line is IMPORTANT !!!
    }

    /**
     * The token is saved before the network registration starts, so the local copy is updated even
     * when the server call later fails.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Util.Log(TAG, "FCM Token: " + refreshedToken);
        saveTokenToPrefs(this, refreshedToken);

        // Register the new token with the app server.
        sendRegistrationToServer(getApplication(), refreshedToken);
    }

    /**
     * Sends the FCM token to the app server and records whether the registration succeeded.
     *
     * @param token The new token.
     */
    public static void sendRegistrationToServer(final Application application, final String token) {
        // The request runs on its own thread because Android forbids network access on the main
        // thread; the method returns at once and the result shows up only in FM_register.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    SharedPreferences pref = application.getSharedPreferences(application.getString(R.string.KEY), Context.MODE_PRIVATE);
                    String base;
                    // Falls back to Util.DefaultAPI when no apiUrlInUse override has been stored;
                    // otherwise the stored base URL is used as is.
                    if (pref.getString("apiUrlInUse", null) == null) {
                        base = Util.DefaultAPI;
                    } else {
                        base = pref.getString("apiUrlInUse", null);
                    }

                    // Each placeholder is replaced by plain text substitution, e.g. an app id of
                    // 42 turns appId=:app_id into appId=42.
                    String url = base + "?action=regFCM&appId=:app_id&uuid=:device_uuid&token=:device_token";

                    url = url.replace(":app_id", Util.getRealAppID(application));
                    // ANDROID_ID is what the server receives as the device uuid.
                    String android_id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);

                    url = url.replace(":device_uuid", android_id);
                    url = url.replace(":device_token", token);
                    Util.Log("regFireBaseServer", url);
                    JSONObject cmd = JsonReader.main(url);
                    // A reply with no status field, or a null one, leaves FM_register unchanged.
                    if (!cmd.isNull("status")) {
                        if (cmd.getString("status").equals("1")) {
                            Util.Log("sendRegistrationToServer", "done");
                            saveStatusToPrefs(application, true);
                        } else {
                            Util.Log("sendRegistrationToServer", "Fail");
                            saveStatusToPrefs(application, false);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in the request, such as a network or JSON parse error, is
                    // logged and recorded as a failed registration.
                    Log.e("e", ex.getMessage());
                    saveStatusToPrefs(application, false);
                }
            }
        });

        thread.start();
    }
}
