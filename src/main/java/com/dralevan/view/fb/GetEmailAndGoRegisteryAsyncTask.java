/*
 * Runs after a Facebook login. On a background thread it asks the Graph API for id, name and email
 * and records whether a profile is available. For one matching application id it then calls the
 * server's getMemberProfile action and stores the member data in the same private preferences the
 * login fragment reads. The Boolean result is false when offline, when the app id does not match,
 * or on a JSON or I/O error. onPreExecute shows a progress dialog that onPostExecute cancels;
 * onPostExecute then reads the member-login flag written in the background and either opens a
 * Register fragment through the host activity's ChangeFragmentCallBack or restarts the activity.
 */
package com.dralevan.view.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.vo.ThemeObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEmailAndGoRegisteryAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The constructor casts the given activity, so an activity that does not implement
     * ChangeFragmentCallBack fails with ClassCastException at construction.
     */
    private final ChangeFragmentCallBack mChangeFragmentCallBack;
    Activity activity;
    SweetAlertDialog pDialog;
    AccessToken accessToken;
    /**
     * Value returned by doInBackground; it is set true at the start and cleared by each failure
     * path.
     */
    private boolean status;
    /**
     * Filled from the Graph response and read in the new-member branch; it stays null when the
     * response lacks the field.
     */
    String email;
    String name;
    private ThemeObject apptheme;

    public GetEmailAndGoRegisteryAsyncTask(Activity activity, AccessToken accessToken, ThemeObject apptheme) {
        this.activity = activity;
        this.accessToken = accessToken;

        mChangeFragmentCallBack = (ChangeFragmentCallBack) activity;

        this.apptheme = apptheme;

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starting at true means the run counts as successful unless a later step sets it false.
        status = true;

        // Checked again because the network may have dropped since the caller's own check; offline
        // returns false, and onPostExecute then only closes the dialog.
        if (Util.isNetAvailable(activity)) {
            // Request id, name and email from the Graph API
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {

                            // A null object means the Graph request returned no JSON; the state
                            // becomes "FB_NoProfile" and status stays true.
                            if (object != null) {

                                SharedPreferences.Editor editor = activity.getSharedPreferences(
                                        activity.getString(R.string.KEY), Context.MODE_PRIVATE).edit();
                                try {
                                    // The cached SDK profile can be null even when the Graph call
                                    // returned data; in that case "FB_Login" keeps its earlier
                                    // value.
                                    Profile profile = Profile.getCurrentProfile();
                                    if (profile != null) {
                                        Util.Log("Profile_id", profile.getId());
                                        SharedPreferences sharedPrefs = activity.getSharedPreferences(
                                                activity.getString(R.string.KEY), Context.MODE_PRIVATE);

                                        SharedPreferences.Editor editor2 = sharedPrefs.edit();
                                        editor2.putString("FB_Login", "FB_HaveProfile");
                                        editor2.commit();

                                    }

                                    // isNull is true both for a missing key and for JSON null, so
                                    // each getString below runs only on a present value.
                                    if (!object.isNull("id")) {
                                        Util.Log("GraphAPI Id", object.getString("id"));
                                    }

                                    if (!object.isNull("email")) {
                                        email = object.getString("email");

                                        if (email != null) {
                                            Util.Log("FB_EMAIL", email);
                                        }
                                    }
                                    if (!object.isNull("name")) {
                                        name = object.getString("name");


                                        if (name != null) {
                                            Util.Log("FB_NAME", name);
                                        }

                                    }

                                } catch (JSONException e) {
                                    // A parse failure marks the task failed but does not stop it;
                                    // the server lookup below still runs.
                                    e.printStackTrace();
                                    status = false;
                                }
                            } else {
                                SharedPreferences.Editor editor = activity.getSharedPreferences(
                                        activity.getString(R.string.KEY), Context.MODE_PRIVATE).edit();
                                editor.putString("FB_Login", "FB_NoProfile");
                                editor.commit();

                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Only these three fields are requested; email is absent from the response when the
            // user has not granted that permission.
            parameters.putString("fields", "id,name,email");
            request.setParameters(parameters);
            // executeAndWait blocks this background thread until the request finishes, before the
            // code below runs.
            request.executeAndWait();


            // Only one application id gets the member lookup; for any other id the task returns
            // false, and onPostExecute does nothing beyond closing the dialog.
            switch (Util.getRealAppID(activity)) {
                case "com.zenbetix.sports.reformabit":
                    FacebookSdk.sdkInitialize(activity);
                    try {
                        // An interrupt here, as from cancel(true) in the fragment's onDestroy,
                        // marks the task failed and restores the thread's interrupt flag;
                        // execution still continues below.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        status = false;

                        Thread.currentThread().interrupt();
                    }

                    // Reads the token after SDK initialization rather than using the token passed
                    // to the constructor.
                    AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                    SharedPreferences MyPrefs = activity.getSharedPreferences(
                            activity.getString(R.string.KEY), Context.MODE_PRIVATE);

                    // No token stores "FB_NoToken", and an expired token writes nothing and skips
                    // the lookup. A valid token with no cached profile stores "FB_NoProfile". Only
                    // a valid token with a profile reaches the server.
                    if (currentAccessToken == null) {

                        SharedPreferences.Editor editor2 = MyPrefs.edit();
                        editor2.putString("FB_Login", "FB_NoToken");
                        editor2.commit();

                    } else {

                        if (!currentAccessToken.isExpired()) {
                            Util.Log("accessToken", currentAccessToken.getUserId());
                            Profile profile = Profile.getCurrentProfile();

                            if (profile == null) {
                                SharedPreferences.Editor editor2 = MyPrefs.edit();
                                editor2.putString("FB_Login", "FB_NoProfile");
                                editor2.commit();

                            } else {
                                MyPrefs.edit().putString("FB_Login", "FB_HaveProfile").commit();
                                Util.Log("FB_Login", "FB_HaveProfile");

                                String FB_id = currentAccessToken.getUserId();
                                String FB_accessToken = currentAccessToken.getToken();

                                // Both the user id and the token string are needed in the URL; if
                                // either is null the lookup is skipped.
                                if (FB_id != null && FB_accessToken != null) {
                                    Util.Log("getUserId", FB_id + "");


                                    String url = Util.ReformabitAPI;
                                    // Each placeholder is swapped by replace. For example, app id
                                    // x and user id 42 give
                                    // "...?action=getMemberProfile&appId=x&loginType=FB&loginId=42&accessToken="
                                    // followed by the token string as it is.
                                    url = url + "?action=getMemberProfile&appId=:app_id" + "&loginType=:loginType" + "&loginId=:loginId" + "&accessToken=:accessToken";
                                    url = url.replace(":app_id", Util.getRealAppID(activity)).
                                            replace(":loginType", "FB").
                                            replace(":loginId", FB_id).
                                            replace(":accessToken", FB_accessToken);
                                    SharedPreferences.Editor editor = MyPrefs.edit();
                                    // The logged copy has the token replaced with asterisks, so
                                    // the log does not carry it.
                                    Util.Log("url", url.replace(FB_accessToken, "***"));
                                    try {
                                        // JsonReader.main fetches and parses the URL. Its
                                        // IOException, and any JSONException including those from
                                        // the getters below, land in the catches that clear the
                                        // member-login flag.
                                        JSONObject memberProfile = JsonReader.main(url);


                                        // Server outcomes: no "status" key only logs and leaves
                                        // the flag and result unchanged; status false clears the
                                        // flag; status true without "newMember" means an existing
                                        // member; "newMember" true clears the flag and saves the
                                        // Graph email and name; "newMember" false writes nothing.
                                        if (!memberProfile.isNull("status")) {
                                            Util.Log("!memberProfile.isNull(status)", "true");
                                            // This local shadows the status field, so the server's
                                            // value never changes the task's result.
                                            boolean status = memberProfile.getBoolean("status");

                                            if (status) {
                                                Util.Log("status", "true");
                                                if (memberProfile.isNull("newMember")) {
                                                    Util.Log("NOT NEW MEMBER", "true");


                                                    // is not new  member , get member info
                                                    if (!memberProfile.isNull("member")) {
                                                        Util.Log("Login Status", "GOT member");
                                                        JSONObject member = memberProfile.getJSONObject("member");

                                                        if (!member.isNull("id")) {
                                                            Util.Log("Login Status", "GOT ID");
                                                            Util.Log("member_id", member.getString("id"));
                                                            // The member id is stored under its own key; the
                                                            // tracker's logout cleanup does not remove this key.
                                                            editor.putString("reformabit_member_id", member.getString("id"));
                                                            editor.commit();

                                                        }
                                                        // The member-login flag becomes true only when the
                                                        // member object carries a status. For example,
                                                        // {"id":"7"} alone stores the id but leaves the flag
                                                        // as it was, and onPostExecute then opens
                                                        // registration if that flag was false.
                                                        if (!member.isNull("status")) {
                                                            editor.putString("reformabit_member_status", member.getString("status"));
                                                            editor.commit();

                                                            editor.putBoolean("reformabit_fb_plus_Member_login", true);
                                                            editor.commit();

                                                            // Each info field is stored separately as a string;
                                                            // getString turns a number such as height 170 into
                                                            // "170", and a missing field leaves any older stored
                                                            // value in place.
                                                            if (!member.isNull("info")) {
                                                                JSONObject info = member.getJSONObject("info");

                                                                if (!info.isNull("name")) {
                                                                    Util.Log("name", info.getString("name"));
                                                                    SharedPreferences.Editor editor3 = MyPrefs.edit();
                                                                    editor3.putString("reformabit_member_Name", info.getString("name"));
                                                                    editor3.commit();
                                                                }
                                                                if (!info.isNull("email")) {
                                                                    Util.Log("email", info.getString("email"));
                                                                    SharedPreferences.Editor editor3 = MyPrefs.edit();
                                                                    editor3.putString("reformabit_member_Email", info.getString("email"));
                                                                    editor3.commit();
                                                                }
                                                                if (!info.isNull("gender")) {
                                                                    Util.Log("gender", info.getString("gender"));

                                                                    SharedPreferences.Editor editor3 = MyPrefs.edit();
                                                                    editor3.putString("reformabit_member_Gender", info.getString("gender"));
                                                                    editor3.commit();
                                                                }
                                                                if (!info.isNull("height")) {
                                                                    Util.Log("height", info.getString("height"));

                                                                    SharedPreferences.Editor editor3 = MyPrefs.edit();
                                                                    editor3.putString("reformabit_member_Height", info.getString("height"));
                                                                    editor3.commit();
                                                                }
                                                                if (!info.isNull("weight")) {
                                                                    Util.Log("weight", info.getString("weight"));
                                                                    SharedPreferences.Editor editor3 = MyPrefs.edit();
                                                                    editor3.putString("reformabit_member_Weight", info.getString("weight"));
                                                                    editor3.commit();
                                                                }
                                                                if (!info.isNull("birthday_year")) {
                                                                    Util.Log("birthday", info.getString("birthday_year"));
                                                                    SharedPreferences.Editor editor3 = MyPrefs.edit();
                                                                    editor3.putString("reformabit_member_birth_year", info.getString("birthday_year"));
                                                                    editor3.commit();
                                                                }
                                                                if (!info.isNull("birthday_month")) {
                                                                    Util.Log("birthday", info.getString("birthday_month"));
                                                                    SharedPreferences.Editor editor3 = MyPrefs.edit();
                                                                    editor3.putString("reformabit_member_birth_month", info.getString("birthday_month"));
                                                                    editor3.commit();
                                                                }
                                                                if (!info.isNull("birthday_day")) {
                                                                    Util.Log("birthday", info.getString("birthday_day"));
                                                                    SharedPreferences.Editor editor3 = MyPrefs.edit();
                                                                    editor3.putString("reformabit_member_birth_day", info.getString("birthday_day"));
                                                                    editor3.commit();
                                                                }
                                                            }

                                                        }


                                                    }


                                                } else {

                                                    Util.Log("is NEW MEMBER", "true");
                                                    // A "newMember" value of true takes this branch;
                                                    // false writes nothing.
                                                    if (memberProfile.getBoolean("newMember")) {
                                                        SharedPreferences.Editor editor2 = MyPrefs.edit();
                                                        editor2.putBoolean("reformabit_fb_plus_Member_login", false);
                                                        editor2.commit();

                                                        // Reopens the same preferences file, so the edits
                                                        // below go to the same place as before.
                                                        MyPrefs = activity.getSharedPreferences(
                                                                activity.getString(R.string.KEY), Context.MODE_PRIVATE);


                                                        // The Graph email and name from the first request,
                                                        // null when the response lacked them, are stored for
                                                        // the registration screen to use.
                                                        if (email != null) {
                                                            SharedPreferences.Editor editor3 = MyPrefs.edit();
                                                            editor3.putString("reformabit_member_Email", email);
                                                            editor3.commit();

                                                        }
                                                        if (name != null) {
                                                            SharedPreferences.Editor editor3 = MyPrefs.edit();
                                                            editor3.putString("reformabit_member_Name", name);
                                                            editor3.commit();

                                                        }
                                                    }

                                                }

                                            } else {
                                                Util.Log("ERROR", "true");
                                                SharedPreferences.Editor editor2 = MyPrefs.edit();
                                                editor2.putBoolean("reformabit_fb_plus_Member_login", false);
                                                editor2.commit();
                                            }

                                        } else {
                                            Util.Log("!memberProfile.isNull(status)", "false");
                                        }


                                    } catch (IOException e) {
                                        // A network or parse failure clears the member-login flag
                                        // and fails the task; entries already committed before the
                                        // failure stay stored.
                                        e.printStackTrace();
                                        SharedPreferences.Editor editor2 = MyPrefs.edit();
                                        editor2.putBoolean("reformabit_fb_plus_Member_login", false);
                                        editor2.commit();
                                        status = false;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        SharedPreferences.Editor editor2 = MyPrefs.edit();
                                        editor2.putBoolean("reformabit_fb_plus_Member_login", false);
                                        editor2.commit();
                                        status = false;
                                    }
                                    Util.Log("getMemberProfile end", "getMemberProfile end");

                                }
                            }

                        }

                    }

                    break;
                default:
                    // Any other app id skips the server lookup and fails the task.
                    status = false;
            }
        } else {
            status = false;
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The dialog is cancelled first, whatever the result.
        pDialog.cancel();


        if (result != null) {
            if (result) {
                // Not logged in as a member yet: open registration; otherwise restart the activity
                SharedPreferences sharedPref = activity.getSharedPreferences(
                        activity.getString(R.string.KEY), Context.MODE_PRIVATE);


                // Being offline at this point means neither registration nor restart happens.
                if (Util.isNetAvailable(activity)) {
                    {
                        boolean memberLoginStatus = sharedPref.getBoolean("reformabit_fb_plus_Member_login", false);
                        // A false flag, which is also the default when it was never written, opens
                        // registration. A true flag means the server returned a known member with
                        // a status, so the activity is relaunched with its own intent.
                        if (!memberLoginStatus) {
                            Register mRegisteFragment = new Register();
                            mRegisteFragment.setInfo(apptheme);
                            mRegisteFragment.setFragmentTitle("_注冊新用戶");

                            // The callback is the activity cast in the constructor, so this is
                            // null only when the activity given was null.
                            if (mChangeFragmentCallBack != null) {
                                mChangeFragmentCallBack.changeFragment(true, mRegisteFragment, 0);

                            }

                        } else {


                            Intent intent = activity.getIntent();
                            activity.finish();
                            activity.startActivity(intent);

                        }
                    }

                }


            }
        }


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //Create a new progress dialog instance and show it

        pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("Loading");
        // Only the matching app id gets a custom progress bar colour; any other id keeps the
        // dialog's default.
        switch (Util.getRealAppID(activity)) {
            case "com.zenbetix.sports.reformabit":
                pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(activity, R.color.text_reformabit));
                break;
        }
        pDialog.show();
        // Not cancelable, so the user cannot close it; the cancel call in onPostExecute is what
        // removes it.
        pDialog.setCancelable(false);


    }


}
