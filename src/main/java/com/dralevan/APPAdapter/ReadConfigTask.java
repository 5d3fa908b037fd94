/*
 * Runs the app's start-up sequence off the UI thread: for one application ID it first restores a
 * Facebook session and member profile into shared preferences, then fetches the app configuration
 * from appAPI and decides what the splash screen does next. onPreExecute shows a loading
 * indicator, doInBackground fills appStatus, configJson, localVersion and readConfig, and
 * onPostExecute reads those fields on the UI thread to show a status dialog, recreate the activity
 * or start MainActivity. A config returned by the API is saved to the private file APPCONFIGTXT,
 * and a response without one falls back to that saved copy. The static admin mode must be set
 * through setAdminMode after construction, since the constructor resets it, and before the task
 * executes.
 */
package com.dralevan.APPAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.zenbetix.como.library.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralevan.FirstStage.ChangeImageCallBack;
import com.dralevan.SecondStage.MainActivity;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.utility.loading.LoadingDot;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance runs once per execute. It also serves as the ChangeImageCallBack handed to the
 * splash owner when the config asks for a promotional splash, so the owner can resume the launch
 * later through changeImageCallBackBack.
 */
public class ReadConfigTask extends AsyncTask<Void, Void, Boolean> implements ChangeImageCallBack {

    /**
     * Values for the static adminMode. ADMIN_MODE alone adds "&mode=admin" to the config request,
     * and the value is also passed to ReadConfigJSON and to MainActivity as the "adminMode" extra.
     */
    public final static int ADMIN_MODE = 0;
    public final static int DEMO_MODE = 1;
    private final String appAPI;
    private final String appId;
    private final Activity activity;
    private final ChangeImageCallBack mChangeImageCallBack;
    private final SharedPreferences sharedPrefs;
    /**
     * Static, so it is shared by every instance and readable from the static newMainActivity. The
     * constructor resets it to DEMO_MODE, so setAdminMode only takes effect when called after
     * construction.
     */
    private static int adminMode = DEMO_MODE;
    private JSONObject obj;
    /**
     * Filled by doInBackground from the getAppConfig response and read by onPostExecute, which
     * AsyncTask runs after doInBackground returns. appStatus may also be set locally: to "S" when
     * the network drops between the two checks, and to "001" just before the offline dialog is
     * shown.
     */
    private String appStatus,
            localVersion,
            configJson,
            configFileMD5;
    /**
     * Set only in the "P"/"A" branch of doInBackground; changeImageCallBackBack and the
     * non-promote "A" path pass it on to newMainActivity.
     */
    private ReadConfigJSON readConfig;
    /**
     * Created and shown in onPreExecute. onPostExecute cancels it on each of its outcomes except
     * the promotional-splash path, where changeImageCallBackBack cancels it instead.
     */
    private LoadingDot loader;

    /**
     * Hold the status dialog that Util.Dialog builds from appStatus. It is made non-cancelable, so
     * Back and outside taps do not dismiss it.
     */
    private AlertDialog.Builder builder;
    private AlertDialog alert;
    private String apiurlLong;
    private final FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Opens the shared preferences named by the KEY string resource, the same file the Facebook
     * branch of doInBackground writes to. changeImageCallBack may be null, in which case a
     * promotional splash is skipped and MainActivity starts directly.
     */
    public ReadConfigTask(Activity activity, String appAPI, String appId, ChangeImageCallBack changeImageCallBack)
    {
        this.activity = activity;
        this.appAPI = appAPI;
        mChangeImageCallBack = changeImageCallBack;
        readConfig = null;
        sharedPrefs = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);
        this.appId = appId;
        adminMode = DEMO_MODE;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);

    }

    /**
     * Rebuilds the config last saved by ReadOnlineAppConfig. The file holds the single-line output
     * of JSONObject.toString, so appending lines without their breaks gives back the same text. If
     * the file was never written, openFileInput throws FileNotFoundException, an IOException, and
     * the caller fails the task.
     */
    public static JSONObject ReadLocalAppConfig(Context context) throws IOException, JSONException {
        String fileName = "APPCONFIGTXT";
        StringBuffer datax = new StringBuffer("");
        FileInputStream fIn = context.openFileInput(fileName);
        InputStreamReader isr = new InputStreamReader(fIn);
        BufferedReader buffreader = new BufferedReader(isr);
        String readString = buffreader.readLine();
        while (readString != null) {
            datax.append(readString);
            readString = buffreader.readLine();
        }
        isr.close();
        return new JSONObject(datax.toString());
    }

    /**
     * Parses configback before opening the file, so text that is not valid JSON throws without
     * overwriting the previously saved copy. The stored text is the re-serialized object in the
     * platform default charset, and MODE_PRIVATE replaces the whole file.
     */
    private static JSONObject ReadOnlineAppConfig(Context context, String configback) throws IOException, JSONException {

        JSONObject configjson = new JSONObject(configback);
        FileOutputStream fOut = context.openFileOutput("APPCONFIGTXT", Context.MODE_PRIVATE);
        fOut.write(configjson.toString().getBytes());
        fOut.close();
        return configjson;
    }

    /**
     * Starts MainActivity with the static adminMode as the "adminMode" extra, then finishes the
     * calling activity on each branch of the app-ID switch, so Back from MainActivity does not
     * return to the splash.
     */
    private static void newMainActivity(Activity activity , ReadConfigJSON rconfig)
    {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("adminMode", adminMode);
        activity.startActivity(intent);
        switch (Util.getRealAppID(activity)) {
            case "com.zenbetix.demo.appbuilder":
            case "com.zenbetix.appbuilder.manager":
            case "com.appone.mobilebuilder.manager":
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
    }

    /**
     * The body is empty, so calling this on the task has no effect; the task only plays the
     * receiving side through changeImageCallBackBack.
     */
    @Override
    public void changeImageCallBack(ChangeImageCallBack changeImageCallBack , String splash) {
        //nothing
    }
    /**
     * Resume point after a promotional splash, doing what the non-promote "A" path of
     * onPostExecute does directly. The owner gets this task in that "A" branch, so by then the
     * loader exists and readConfig has been built.
     */
    @Override
    public void changeImageCallBackBack() {
// stop lodding running in splash page
        if (loader != null && loader.isShowing()) {
            loader.cancel();
        }
        newMainActivity(activity,readConfig);
    }

    /**
     * Returns true when a usable status was obtained: a response carrying Status and ConfigFileMD5
     * whose config, for "P" or "A", was read and stored, or a network drop between the two
     * availability checks, reported as "S". It returns false when cancelled, offline at the start,
     * when the Facebook profile request fails, on any request or parse error, or when
     * ReadConfigJSON.RecreateFlag is set for app IDs outside the three listed.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isSuccess = false;
        if (!isCancelled())
        {
            if (Util.isNetAvailable(activity))
            {

                // Only the single listed app ID restores a Facebook session and member profile
                // before the config request; all other IDs go straight to it.
                switch (Util.getRealAppID(activity)) {
                    case "com.zenbetix.sports.reformabit":

                            // The 100 ms pause sits between SDK initialization and reading the
                            // current token and profile. An interrupt during it restores the
                            // thread's interrupt flag and fails the task, so onPostExecute shows
                            // the offline dialog or schedules a retry.
                            FacebookSdk.sdkInitialize(activity);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                                return false;
                            }

                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
                            // Opens the same preferences file as the sharedPrefs field.
                            SharedPreferences sprefs = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);

                            // A missing token records "FB_NoToken" in the else branch; an expired
                            // token writes nothing and leaves the stored login keys as they were.
                            if (accessToken != null) {

                                if (!accessToken.isExpired()) {

                                    Util.Log("accessToken", accessToken.getUserId());

                                    // Without a cached Profile the member lookup is skipped and
                                    // only "FB_NoProfile" is recorded.
                                    if (Profile.getCurrentProfile() == null) {
                                        SharedPreferences.Editor editor = sprefs.edit();
                                        editor.putString("FB_Login", "FB_NoProfile");
                                        editor.commit();
                                        Util.Log("FB_Login", "FB_NoProfile");

                                    } else {
                                        String id = Profile.getCurrentProfile().getId();

                                        SharedPreferences.Editor editor = sprefs.edit();
                                        if (id != null) {
                                            editor.putString("FB_Login", "FB_HaveProfile");
                                        }
                                        editor.commit();
                                        Util.Log("FB_Login", "FB_HaveProfile");


                                        String userId = accessToken.getUserId();
                                        String token = accessToken.getToken();

                                        // Both user ID and token are needed to build the
                                        // member-profile request; without them the keys written so
                                        // far stay as they are.
                                        if (userId != null && token != null) {
                                            Util.Log("getUserId", "" + userId);

                                            // Placeholders are appended and then replaced; for
                                            // example user ID 123 and token abc give
                                            // "...&loginType=FB&loginId=123&accessToken=abc" after
                                            // the app ID.
                                            String getMemberProfileURL = Util.ReformabitAPI
                                                    + "?action=getMemberProfile"
                                                    + "&appId=";
                                            getMemberProfileURL += ":app_id"
                                                    + "&loginType=" + ":loginType"
                                                    + "&loginId=" + ":loginId"
                                                    + "&accessToken=" + ":accessToken";
                                            getMemberProfileURL = getMemberProfileURL.replace(":app_id", Util.getRealAppID(activity));
                                            getMemberProfileURL = getMemberProfileURL.replace(":loginType", "FB");
                                            getMemberProfileURL = getMemberProfileURL.replace(":loginId", userId);
                                            getMemberProfileURL = getMemberProfileURL.replace(":accessToken", token);
                                            // Each occurrence of the token is replaced by *** in
                                            // the logged copy only; the request uses the full URL.
                                            Util.Log("url", getMemberProfileURL.replace(token, "***"));
                                            try {
                                                JSONObject memberProfile = JsonReader.main(getMemberProfileURL);
                                                // A response without status is only logged, and the
                                                // config request still runs.
                                                if (!memberProfile.isNull("status")) {
                                                    Util.Log("!memberProfile.isNull(status)", "true");
                                                    if (memberProfile.getBoolean("status")) {
                                                        Util.Log("status", "true");
                                                        // A missing newMember marks an existing member: the
                                                        // login flag becomes true, then id, status and each
                                                        // present info field go to their own preference
                                                        // keys, each committed as it is written.
                                                        if (memberProfile.isNull("newMember")) {
                                                            Util.Log("NOT NEW MEMBER", "true");
                                                            SharedPreferences.Editor editor2 = sprefs.edit();
                                                            editor2.putBoolean("reformabit_fb_plus_Member_login", true);
                                                            editor2.commit();
                                                            if (!memberProfile.isNull("member")) {
                                                                Util.Log("Login Status", "GOT member");
                                                                JSONObject member = memberProfile.getJSONObject("member");
                                                                if (!member.isNull("id")) {
                                                                    Util.Log("Login Status", "GOT ID");
                                                                    Util.Log("member_id", member.getString("id"));
                                                                    editor2 = sprefs.edit();
                                                                    editor2.putString("reformabit_member_id", member.getString("id"));
                                                                    editor2.commit();
                                                                }
                                                                // info is read only when the member has a status. A
                                                                // field missing from info is skipped rather than
                                                                // cleared, so its key keeps the value from an
                                                                // earlier login.
                                                                if (!member.isNull("status")) {
                                                                    editor2.putString("reformabit_member_status", member.getString("status"));
                                                                    editor2.commit();

                                                                    editor2.putBoolean("reformabit_fb_plus_Member_login", true);
                                                                    editor2.commit();
                                                                    if (!member.isNull("info")) {
                                                                        JSONObject info = member.getJSONObject("info");
                                                                        if (!info.isNull("name")) {
                                                                            Util.Log("name", info.getString("name"));
                                                                            SharedPreferences.Editor editor3 = sprefs.edit();
                                                                            editor3.putString("reformabit_member_Name", info.getString("name"));
                                                                            editor3.commit();
                                                                        }
                                                                        if (!info.isNull("email")) {
                                                                            Util.Log("email", info.getString("email"));
                                                                            SharedPreferences.Editor editor3 = sprefs.edit();
                                                                            editor3.putString("reformabit_member_Email", info.getString("email"));
                                                                            editor3.commit();
                                                                        }
                                                                        if (!info.isNull("gender")) {
                                                                            Util.Log("gender", info.getString("gender"));
                                                                            SharedPreferences.Editor editor3 = sprefs.edit();
                                                                            editor3.putString("reformabit_member_Gender", info.getString("gender"));
                                                                            editor3.commit();
                                                                        }

                                                                        if (!info.isNull("height")) {
                                                                            Util.Log("height", info.getString("height"));
                                                                            SharedPreferences.Editor editor3 = sprefs.edit();
                                                                            editor3.putString("reformabit_member_Height", info.getString("height"));
                                                                            editor3.commit();
                                                                        }
                                                                        if (!info.isNull("weight")) {
                                                                            Util.Log("weight", info.getString("weight"));
                                                                            SharedPreferences.Editor editor3 = sprefs.edit();
                                                                            editor3.putString("reformabit_member_Weight", info.getString("weight"));
                                                                            editor3.commit();
                                                                        }
                                                                        if (!info.isNull("birthday_year")) {
                                                                            Util.Log("birthday", info.getString("birthday_year"));
                                                                            SharedPreferences.Editor editor3 = sprefs.edit();
                                                                            editor3.putString("reformabit_member_birth_year", info.getString("birthday_year"));
                                                                            editor3.commit();
                                                                        }
                                                                        if (!info.isNull("birthday_month")) {
                                                                            Util.Log("birthday", info.getString("birthday_month"));
                                                                            SharedPreferences.Editor editor3 = sprefs.edit();
                                                                            editor3.putString("reformabit_member_birth_month", info.getString("birthday_month"));
                                                                            editor3.commit();
                                                                        }
                                                                        if (!info.isNull("birthday_day")) {
                                                                            Util.Log("birthday", info.getString("birthday_day"));
                                                                            SharedPreferences.Editor editor3 = sprefs.edit();
                                                                            editor3.putString("reformabit_member_birth_day", info.getString("birthday_day"));
                                                                            editor3.commit();
                                                                        }

                                                                    }

                                                                }
                                                            }

                                                        } else {
                                                            // With newMember present, the login flag is cleared
                                                            // only when it is true; a false newMember leaves the
                                                            // flag as it was.
                                                            Util.Log("is NEW MEMBER", "true");
                                                            if (memberProfile.getBoolean("newMember")) {
                                                                SharedPreferences.Editor editor2 = sprefs.edit();
                                                                editor2.putBoolean("reformabit_fb_plus_Member_login", false);
                                                                editor2.commit();
                                                            }
                                                        }
                                                    } else {
                                                        // A false status clears the member flag and records
                                                        // "FB_NoProfile", but the task goes on to the config
                                                        // request.
                                                        Util.Log("ERROR", "true");
                                                        SharedPreferences.Editor editor2 = sprefs.edit();
                                                        editor2.putBoolean("reformabit_fb_plus_Member_login", false);
                                                        editor2.putString("FB_Login", "FB_NoProfile");
                                                        editor2.commit();
                                                    }
                                                } else {
                                                    Util.Log("!memberProfile.isNull(status)", "false");
                                                }
                                            } catch (IOException | JSONException e) {
                                                // A failed profile request clears both keys and
                                                // fails the whole task, so no config is fetched in
                                                // this run and onPostExecute retries after 4 seconds
                                                // if the network is up.
                                                e.printStackTrace();
                                                SharedPreferences.Editor editor2 = sprefs.edit();
                                                editor2.putBoolean("reformabit_fb_plus_Member_login", false);
                                                editor2.putString("FB_Login", "FB_NoProfile");
                                                editor2.commit();
                                                return false;
                                            }
                                            Util.Log("getMemberProfile end", "getMemberProfile end");
                                        }
                                    }
                                }

                            } else {
                                SharedPreferences.Editor editor = sprefs.edit();
                                editor.putString("FB_Login", "FB_NoToken");
                                editor.commit();
                                Util.Log("FB_Login", "FB_NoToken");
                            }
                        break;
                    default:
                        break;
                }


                // The three listed app IDs always request version 0 whatever was saved; others
                // send the version stored after the last successful config read, defaulting to
                // "0".
                switch (Util.getRealAppID(activity)) {
                    case "com.zenbetix.demo.appbuilder":
                    case "com.zenbetix.appbuilder.manager":
                    case "com.appone.mobilebuilder.manager":
                        localVersion = "0";
                        break;
                    default:
                        localVersion = sharedPrefs.getString("version", "0");
                        break;
                }

                // Example: appId 42 and version 7 give appAPI +
                // "?action=getAppConfig&appId=42&version=7", with "&mode=admin" added when
                // adminMode is ADMIN_MODE at this point.
                apiurlLong = appAPI + "?action=getAppConfig&appId=:app_id&version=:version";
                apiurlLong = apiurlLong.replace(":app_id", appId).replace(":version", localVersion);
                if (adminMode == ADMIN_MODE)
                    apiurlLong += "&mode=admin";
                Util.Log("getAppConfig", apiurlLong);
// Get Config json from API
                if (!Util.isNetAvailable(activity)) {
                    Util.Log("suspend", "suspend");
                    appStatus = "S";
                    isSuccess = true;
                } else {
                    try {
                        // A null reader result fails the task like an exception. Each field is
                        // copied only when present and non-null, so a missing Version keeps the
                        // version just sent, and a missing Json leaves configJson null, which
                        // later selects the saved local config.
                        obj = JsonReader.main(apiurlLong);

                        if (obj == null) {
                            return false;
                        }
                        if (!obj.isNull("Version")) {
                            localVersion = obj.getString("Version");
                        }
                        if (!obj.isNull("Json")) {
                            configJson = obj.getString("Json");
                        }

                        if (!obj.isNull("ConfigFileMD5")) {
                            configFileMD5 = obj.getString("ConfigFileMD5");
                        }

                        if (!obj.isNull("Status")) {
                            appStatus = obj.getString("Status");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                    // Status and ConfigFileMD5 must both be present or the task fails; Version and
                    // Json are optional.
                    if (appStatus == null || configFileMD5 == null)
                        return false;
                    isSuccess = true;
                    // Only "P" and "A" read a config and save the version. Any other status
                    // succeeds without touching the stored config or version, and onPostExecute
                    // chooses what to show.
                    switch (appStatus) {
                        case "P":
                        case "A":
                            // A response without Json falls back to the copy saved by an earlier
                            // online read; if that file does not exist the task fails.
                            if (configJson == null) {
                                // Read config form local storage
                                Util.Log("FirstSplashActivity: ", "Read Local");
                                try {
                                    //Read Local
                                    readConfig = new ReadConfigJSON(ReadLocalAppConfig(activity), activity,adminMode);
// Get Config And Create Java Object
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                    // Before failing, the error goes to Firebase Analytics as a
                                    // select_content event with Action "Exception", the exception
                                    // message as Content, and Status false.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Action", "Exception");
                                    bundle.putString("Content", e.getMessage());
                                    bundle.putBoolean("Status", false);
                                    mFirebaseAnalytics.logEvent("select_content", bundle);
                                    return false;
                                }

                            } else {
                                Util.Log("FirstSplashActivity: ", "Read Online");
                                try {
                                    //Read Online
                                    readConfig = new ReadConfigJSON(ReadOnlineAppConfig(activity, configJson), activity,adminMode);

                                    // RecreateFlag is static state on ReadConfigJSON, checked
                                    // right after the new config is built and already written to
                                    // the file. When it is set, app IDs outside the three listed
                                    // fail the task before the version is saved, so onPostExecute
                                    // recreates the activity after 4 seconds when online.
                                    if(ReadConfigJSON.RecreateFlag)
                                    switch (activity.getString(R.string.APPID))
                                    {
                                        case "com.zenbetix.demo.appbuilder":
                                        case "com.zenbetix.appbuilder.manager":
                                        case "com.appone.mobilebuilder.manager":
                                            break;
                                        default:
                                            Util.Log("API Changed!","Go back to FirstSplashActivity");
                                            isSuccess = false ;
                                            return isSuccess ;
                                    }
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                    // Same analytics event as the local-read failure above.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Action", "Exception");
                                    bundle.putString("Content", e.getMessage());
                                    bundle.putBoolean("Status", false);
                                    mFirebaseAnalytics.logEvent("select_content", bundle);
                                    return false;
                                }
                            }
                            // The version is saved only once its config is read and stored, so
                            // a failed run asks for the full config again.
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putString("version", localVersion);
                            editor.commit();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Util.Log("no network", "no network");
            }
        } else {
            Util.Log("cancelled", "cancelled");
        }
        return isSuccess;
    }
    /**
     * Runs on the UI thread with doInBackground's result. On success it rechecks the network
     * first, so an offline device gets the "001" dialog whatever status the server sent; on
     * failure it shows that dialog when offline and otherwise recreates the activity after a delay
     * to run the start-up again.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (!isCancelled())
        {
            if (success && appStatus != null) { // if Success get API Result
                if (!Util.isNetAvailable(activity)) {
                    if (loader != null && loader.isShowing()) {
                        loader.cancel();
                    }
                    appStatus = "001";
                    builder = Util.Dialog(activity, appStatus);
                    alert = builder.create();
                    alert.setCancelable(false);
                    alert.show();
                } else {
                    // "P", "S" and "MD5_ERR" end at a non-cancelable dialog. "MD5_ERR" is never
                    // assigned in this class, so it can only come from the server's Status field.
                    switch (appStatus) {
                        case "P":
                        case "S":
                        case "MD5_ERR":
                            if (loader != null && loader.isShowing()) {
                                loader.cancel();
                            }
                            builder = Util.Dialog(activity, appStatus);
                            alert = builder.create();
                            alert.setCancelable(false);
                            alert.show();
                            break;
                        case "A":
                            // readConfig is always set when the status is "A", since the "A"
                            // branch in doInBackground either builds it or returns false. When
                            // promote is set and the splash owner gave a callback, the loader stays
                            // up and the owner later calls changeImageCallBackBack to continue.
                            if(readConfig.promote && mChangeImageCallBack != null) {
                                Util.Log("change splash screen", "in");
                                mChangeImageCallBack.changeImageCallBack(this, readConfig.splash);
                            }
                            else {
                                if (loader != null && loader.isShowing()) {
                                    loader.cancel();
                                }
                                newMainActivity(activity,readConfig);
                            }
                            break;
                        // Any other server status recreates the activity at once, with no dialog
                        // and without a config having been read or a version saved.
                        default:
                            if (loader != null && loader.isShowing()) {
                                loader.cancel();
                            }
                            Util.Log("recreate", "recreate");
                            activity.recreate();
                            break;
                    }
                }

            } else if (!success) {

                if (loader != null && loader.isShowing()) {
                    loader.cancel();
                }
                if (!Util.isNetAvailable(activity)) {
                    appStatus = "001";
                    builder = Util.Dialog(activity, appStatus);
                    alert = builder.create();
                    alert.setCancelable(false);
                    alert.show();
                } else {
// Get API  Error Or Not And Retry
                    Util.Log("APP_Reload", "APP_Reload");
                    // new Handler() binds to the UI thread's Looper here, so after 4 * 1000 ms the
                    // recreate and the toast run on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.recreate();
                            Toast.makeText(activity, "Application Restart", Toast.LENGTH_SHORT).show();
                        }
                    }, 4 * 1000);
                }
            }
        } else {
            // When cancelled, nothing is shown and only the loader is dismissed.
            if (loader != null && loader.isShowing()) {
                loader.cancel();
            }
        }
    }
    /**
     * Creates the loader on the UI thread before doInBackground starts; it is shown only if the
     * task was not cancelled before execution began.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loader = new LoadingDot(activity, "splash", null);


        if (!isCancelled()) {
            loader.show();
        }
    }

    /**
     * Writes the static field, so it affects every instance and the next MainActivity launch. Call
     * it after the constructor, which resets the mode to DEMO_MODE, and before execute, since
     * doInBackground reads it while building the request URL.
     */
    public void setAdminMode(int mode)
    {
       ReadConfigTask.adminMode = mode;
    }

}
