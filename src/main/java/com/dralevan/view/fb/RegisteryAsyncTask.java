/*
 * Registers the signed-in Facebook user with the member API and records the outcome as a login
 * flag in the app's private SharedPreferences. onPreExecute shows a non-cancelable progress
 * dialog. doInBackground posts the user id, token and a JSON of name and email through a
 * synchronous HTTP client, then writes the member id, status and flag from the reply.
 * onPostExecute closes the progress dialog and reads the flag back: if the flag is set it shows a
 * success dialog whose button restarts the activity, otherwise it restarts the activity at once.
 * pDialog and sharedPrefs are set in the earlier steps, so onPostExecute depends on that order.
 */
package com.dralevan.view.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.R;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.dralevan.utility.Util;
import com.dralevan.view.fb.dialog.ReformabitCustomSimpleDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisteryAsyncTask extends AsyncTask {

    private String TAG = this.getClass().getSimpleName();

    SweetAlertDialog pDialog;
    /**
     * Returned from doInBackground. It starts true and is set false only on a JSON error or an
     * interruption, so a network failure or a reply with no status still returns true.
     */
    private boolean status;

    /**
     * Assigned in doInBackground and read again in onPostExecute.
     */
    private SharedPreferences sharedPrefs;

    /**
     * Used from the worker thread for preferences, toasts and the app restart, and on the UI
     * thread for dialogs and recreating itself.
     */
    Activity activity;

    public RegisteryAsyncTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        status = true;
        sharedPrefs = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);

        Thread t = new Thread() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                String theUserId = accessToken.getUserId();
                String theToken = accessToken.getToken();
                // If either the id or the token is null, nothing is sent and status stays true, so
                // onPostExecute decides from whatever flag is already stored.
                if (theUserId != null && theToken != null) {
                    Util.Log("getUserId", "" + theUserId);
                    Util.Log("getToken", "" + theToken);

                    Profile profile = Profile.getCurrentProfile();
                    if (profile != null) {
                        // JSON keys are case-sensitive, so the Facebook name goes under Name and a
                        // stored member name, if any, under name. Stored entries that read as
                        // empty are left out.
                        JSONObject memberInfo = new JSONObject();
                        try {
                            memberInfo.put("Name", profile.getName());


                            if (!sharedPrefs.getString("reformabit_member_Name", "").equals("")) {
                                memberInfo.put("name", sharedPrefs.getString("reformabit_member_Name", ""));
                            }
                            if (!sharedPrefs.getString("reformabit_member_Email", "").equals("")) {
                                memberInfo.put("email", sharedPrefs.getString("reformabit_member_Email", ""));
                            }


                            RequestParams params = new RequestParams();

                            // The member JSON is sent as a single string parameter next to the
                            // login fields.
                            params.put("appId", Util.getRealAppID(activity));
                            params.put("loginType", "FB");
                            params.put("loginId", theUserId);
                            params.put("accessToken", theToken);
                            params.put("memberInfo", memberInfo.toString());

                            // The action goes in the query string, and the parameters above go in
                            // the POST body.
                            String memberProfile = Util.ReformabitAPI + "?action=registerMember";
                            Util.Log(TAG + "registerMember_url", memberProfile);

                            // The synchronous client blocks until its handler has run, so every
                            // preference write below is finished before doInBackground returns.
                            SyncHttpClient client = new SyncHttpClient();
                            client.post(memberProfile, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // callbacks of the synchronous client run on this worker thread
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A failure only shows this toast; the stored login
                                            // flag and member status keep their previous values.
                                            Toast.makeText(activity, "Please check your network.[member01]", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    try {

                                        // The body is decoded with the platform default charset.
                                        String memberProfileStr = new String(responseBody);
                                        Util.Log("memberProfile", memberProfileStr);
                                        JSONObject memberProfile = new JSONObject(memberProfileStr);

                                        // A reply without a status field leaves the preferences
                                        // unchanged.
                                        if (!memberProfile.isNull("status")) {
                                            Util.Log("!memberProfile.isNull(status)", "true");
                                            if (memberProfile.getBoolean("status")) {
                                                Util.Log("Login Status", "true");

                                                SharedPreferences.Editor spe = sharedPrefs.edit();
                                                if (!memberProfile.isNull("member")) {
                                                    Util.Log("Login Status", "GOT member");
                                                    JSONObject member = memberProfile.getJSONObject("member");
                                                    // The id and the status are stored as strings, and
                                                    // each is committed on its own.
                                                    if (!member.isNull("id")) {
                                                        Util.Log("Login Status", "GOT ID");
                                                        Util.Log("member_id", member.getString("id"));
                                                        SharedPreferences.Editor sp = sharedPrefs.edit();
                                                        sp.putString("reformabit_member_id", member.getString("id"));
                                                        sp.commit();
                                                    }
                                                    if (!member.isNull("status")) {
                                                        Util.Log("Login member_status", "GOT status");
                                                        Util.Log("member_status", member.getString("status"));
                                                        SharedPreferences.Editor sp = sharedPrefs.edit();
                                                        sp.putString("reformabit_member_status", member.getString("status"));
                                                        sp.commit();
                                                        // Only member status A sets the login flag; any
                                                        // other value clears it. The editor is reused after
                                                        // its first commit, and the second commit writes the
                                                        // flag.
                                                        if (member.getString("status").equals("A")) {

                                                            sp.putBoolean("reformabit_fb_plus_Member_login", true);
                                                            sp.commit();
                                                        } else {

                                                            sp.putBoolean("reformabit_fb_plus_Member_login", false);
                                                            sp.commit();
                                                        }
                                                    }
                                                } else {

                                                    // A true status with no member object clears the
                                                    // flag.
                                                    spe.putBoolean("reformabit_fb_plus_Member_login", false);
                                                    spe.commit();

                                                }

                                            } else {
                                                // A false status clears the flag and then restarts
                                                // the app. makeRestartActivityTask launches the
                                                // package's launch activity as a new task, and
                                                // System.exit ends this process, so onPostExecute
                                                // never runs on this path.
                                                Util.Log("ERROR", "true");
                                                SharedPreferences.Editor spfb = sharedPrefs.edit();
                                                spfb.putBoolean("reformabit_fb_plus_Member_login", false);
                                                spfb.commit();

                                                Util.Log("Login Error. Restart App", "true");
                                                Intent mStartActivity = Intent.makeRestartActivityTask(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent());
                                                activity.startActivity(mStartActivity);
                                                System.exit(0);
                                            }
                                        } else {
                                            Util.Log("!memberProfile.isNull(status)", "false");
                                        }
                                    } catch (JSONException e) {
                                        // A reply that is not valid JSON, or that lacks the
                                        // expected types, clears the flag and makes doInBackground
                                        // return false.
                                        e.printStackTrace();
                                        SharedPreferences.Editor sp = sharedPrefs.edit();
                                        sp.putBoolean("reformabit_fb_plus_Member_login", false);
                                        sp.commit();
                                        status = false;
                                    }
                                    Util.Log("getMemberProfile end", "getMemberProfile end");
                                }
                            });

                        } catch (JSONException e) {
                            // The same handling as a bad reply: the flag is cleared and status
                            // becomes false.
                            e.printStackTrace();
                            SharedPreferences.Editor sp = sharedPrefs.edit();
                            sp.putBoolean("reformabit_fb_plus_Member_login", false);
                            sp.commit();
                            status = false;
                        }
                    }
                }
            }
        };
        // run() is called directly, so the body executes on this worker thread. join on a thread
        // that was never started returns at once, so the request is complete before status is
        // returned.
        t.run();
        try {
            t.join();
        } catch (InterruptedException e) {
            // If interrupted, status becomes false; onPostExecute still decides by the stored
            // flag.
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // pDialog was shown in onPreExecute, and cancelling it first removes the progress dialog
        // before any result dialog or restart.
        pDialog.cancel();

        if (o != null) {
            // The outcome comes from the stored flag, not the returned status. After a network
            // failure the else branch runs unless the flag was already set.
            if (sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false)) {
                final ReformabitCustomSimpleDialog dialog = new ReformabitCustomSimpleDialog(activity, android.R.style.Theme_Black);
                dialog.setCancelable(false);
                dialog.setCustomTitle("注冊成功!");
                dialog.setCustomPositiveButton("繼續");
                dialog.setCustomPositiveButtonClick((new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing the activity and starting the intent that launched it
                        // recreates the current screen.
                        Intent intent = activity.getIntent();
                        activity.finish();
                        activity.startActivity(intent);

                    }

                }));
                dialog.show();
            } else {
                // Without a successful login, the activity is recreated at once with no message.
                Intent intent = activity.getIntent();
                activity.finish();
                activity.startActivity(intent);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is created on the UI thread before doInBackground runs, so it already exists
        // when onPostExecute cancels it.
        pDialog = (new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE))

                .setTitleText("Loading");
        // The bar color changes only when the app id equals that one package name; other apps keep
        // the dialog's default color.
        if(Util.getRealAppID(activity).equals("com.zenbetix.sports.reformabit")){
            pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(activity, R.color.text_reformabit));
        }
        pDialog.show();
        // After this, back presses do not close the dialog; only onPostExecute's cancel removes
        // it.
        pDialog.setCancelable(false);

    }
}
