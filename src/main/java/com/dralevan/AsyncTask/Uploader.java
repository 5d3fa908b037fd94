/*
 * Uploads the signed-in member's edited profile to the server in the background and reports the
 * outcome to an UploaderListener. MyAccountInfoUploader packs the edited fields into a JSON
 * object. It posts that object with the app ID and the current Facebook login ID and token, and
 * turns the server's reply into a Boolean. A modal progress dialog is shown in onPreExecute and
 * cancelled in onPostExecute, which passes the result to the listener only when it is not null.
 * The result field is shared between doInBackground and the HTTP handler callbacks, which run on
 * the same worker thread because the client is synchronous.
 */
package com.dralevan.AsyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.R;
import com.facebook.AccessToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.dralevan.utility.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only groups upload tasks; its nested task is static and needs no Uploader instance.
 */
public class Uploader {

    // My Account Info
    public static class MyAccountInfoUploader extends AsyncTask {


        // For parent
        UploaderListener listener;
        /**
         * Used for the app ID, the UI-thread toast and the progress dialog's context.
         */
        Activity activity;
        int navPos;
        /**
         * Created in onPreExecute and cancelled in onPostExecute; AsyncTask runs these in that
         * order around doInBackground.
         */
        SweetAlertDialog pDialog;
        /**
         * Three states: true means saved, false means the server refused, and null means nothing
         * usable came back, so the listener is skipped.
         */
        Boolean result;


        // Customized
        private final String user_name_edit;
        private final String user_gender_edit;
        private final int m_user_birth_year;
        private final int m_user_birth_month;
        private final int m_user_birth_day;
        private final String user_height_edit;
        private final String user_weight_edit;
        private String user_email_edit;

        /**
         * Stores the edited values as given; none is checked here, and the birth date travels as
         * three separate integers.
         */
        public MyAccountInfoUploader(Activity activity, UploaderListener listener,
                                     String user_name_edit, String user_gender_edit, int m_user_birth_year,
                                     int m_user_birth_month, int m_user_birth_day, String user_height_edit, String user_weight_edit
                                     , String user_email_edit) {
            this.activity = activity;
            this.listener = listener;
            this.user_name_edit = user_name_edit;
            this.user_gender_edit = user_gender_edit;
            this.m_user_birth_year = m_user_birth_year;
            this.m_user_birth_month = m_user_birth_month;
            this.m_user_birth_day = m_user_birth_day;
            this.user_height_edit = user_height_edit;
            this.user_weight_edit = user_weight_edit;
            this.user_email_edit = user_email_edit;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Starts as true, so a reply that parses but has no "status" key still counts as
            // success.
            result = true;

            JSONObject jsonObjectSend = new JSONObject();
            try {
                jsonObjectSend.put("name", user_name_edit);
                jsonObjectSend.put("gender", user_gender_edit);
                jsonObjectSend.put("birthday_year", m_user_birth_year);
                jsonObjectSend.put("birthday_month", m_user_birth_month);
                jsonObjectSend.put("birthday_day", m_user_birth_day);
                jsonObjectSend.put("height", user_height_edit);
                jsonObjectSend.put("weight", user_weight_edit);
                jsonObjectSend.put("email", user_email_edit);
                // Without a current Facebook token, no request is sent and result becomes null, so
                // the listener is never called.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    RequestParams params2 = new RequestParams();
                    params2.put("appId", Util.getRealAppID(activity));
                    params2.put("loginType", "FB");
                    params2.put("loginId", accessToken.getUserId());
                    params2.put("accessToken", accessToken.getToken());
                    params2.put("memberInfo", jsonObjectSend.toString());

                    // Builds the API base URL followed by "?action=updateMemberProfile"; the
                    // profile itself goes in the POST body as the memberInfo parameter.
                    String registerMember_url = Util.ReformabitAPI + "?" + "action=" + "updateMemberProfile";
                    Util.Log("updateMemberProfileregisterMember_url", registerMember_url);
                    // SyncHttpClient blocks this worker thread and runs the handler before post
                    // returns, so the result written inside the handler is the one returned below.
                    new SyncHttpClient().post(registerMember_url, params2, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String s = new String(responseBody);
                                Util.Log("memberProfile", s);
                                JSONObject memberProfile = new JSONObject(s);

                                // If "status" is present, result copies its boolean. If it is
                                // absent, the true set at the start stays.
                                if (!memberProfile.isNull("status")) {
                                    Util.Log("!memberProfile.isNull(status)", "true");
                                    if (memberProfile.getBoolean("status")) {
                                        result = true;
                                    } else {
                                        result = false;
                                    }

                                } else {
                                    Util.Log("!memberProfile.isNull(status)", "false");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An unparsable reply is treated like a network failure: null, so
                                // the listener is not called.
                                result = null;
                            }
                            Util.Log("getMemberProfile end", "getMemberProfile end");

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // The synchronous client calls back on the worker thread, so the toast goes to the UI thread
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(
                                            activity,
                                            "Please check your network.[member01]",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            // On failure the user sees only the toast; null keeps onPostExecute
                            // from reporting to the listener.
                            result = null;
                        }
                    });
                } else {
                    result = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }

            // The Boolean (or null) becomes the argument that AsyncTask passes to onPostExecute on
            // the UI thread.
            return result;
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);

            // Cancelled before the null check, so the dialog closes on every outcome.
            pDialog.cancel();

            // Null covers a missing token, a JSON error and a network failure; the listener hears
            // only true or false.
            if (s != null) {
                listener.uploadFeedback((Boolean) s);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("Loading");

            // Only one specific app ID gets a custom bar colour; other apps keep the default.
            if (Util.getRealAppID(activity).equals("com.zenbetix.sports.reformabit")) {
                pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(activity, R.color.text_reformabit));
            }

            pDialog.show();
            // Being non-cancelable keeps the dialog up until onPostExecute cancels it.
            pDialog.setCancelable(false);

        }
    }

}
