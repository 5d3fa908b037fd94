/*
 * Fetches the chat history for one device and nav name from the app API, then publishes it as
 * App.mTalkHistory. onPreExecute shows a progress dialog that the user can't dismiss.
 * doInBackground builds the getChat URL, reads the JSON and wraps its "data" array in a
 * HistoryItemObject. onPostExecute closes the dialog and, on success, passes the result to the
 * listener or asks App.mTalkHistoryAdapter to refresh once for each callback. A failed request
 * gives null and leaves the previous history as it was.
 */
package com.dralevan.SecondStage;

import android.app.Activity;
import android.os.AsyncTask;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.App;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.view.video.myVideo.RefreshCallBack;
import com.dralevan.vo.HistoryItemObject;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkHistoryAsyncTask extends AsyncTask<Void, Void, HistoryItemObject> {

    private final Activity activity;
    /**
     * These fill the uuid and nav query parameters.
     */
    private final String uuid, name_temp;
    private SweetAlertDialog pDialog;
    private HistoryItemObject HistoryObject;
    private DownloaderListener listener;
    private RefreshCallBack mRefreshCallBack;
    private RefreshCallBack mDialogRefreshCallBack;

    /**
     * With this constructor only listener.setupView runs after a load, because both refresh
     * callbacks stay null.
     */
    public TalkHistoryAsyncTask(Activity activity,  DownloaderListener listener, String uuid, String name_temp) {
        this.activity = activity;
        this.listener = listener;
        this.uuid = uuid;
        this.name_temp = name_temp;

    }

    /**
     * With this constructor there is no listener. Each callback that is not null causes its own
     * adapter refresh, so passing both refreshes twice.
     */
    public TalkHistoryAsyncTask(Activity activity, String uuid, String name_temp, RefreshCallBack mRefreshCallBack, RefreshCallBack mDialogRefreshCallBack) {
        this.activity = activity;
        this.uuid = uuid;
        this.name_temp = name_temp;
        this.mRefreshCallBack = mRefreshCallBack;
        this.mDialogRefreshCallBack = mDialogRefreshCallBack;
    }

    @Override
    protected HistoryItemObject doInBackground(Void... voids) {

        String url;
        try {
            // The uuid and the nav name go URL-encoded. For example, a nav name "Talk & chat" goes
            // as "Talk+%26+chat".
            url = App.APPAPIURL + "?action=getChat&appId=:app_id&uuid=:device_uuid&nav=:nav_name";
            // The uuid and nav name are URL-encoded, but the app id is inserted as it is.
            url = url.replace(":device_uuid", URLEncoder.encode(uuid, "UTF-8"))
                    .replace(":nav_name", URLEncoder.encode(name_temp, "UTF-8"))
                    .replace(":app_id",App.APPAPPID);
            Util.Log("history_link",url);

          JSONObject result = JsonReader.main(url);

            // The response must have a "data" array. If the key is missing, JSONException is
            // thrown, caught below, and the task returns null.
            JSONArray mJsonArray = (JSONArray) result.get("data");

            HistoryObject = new HistoryItemObject(mJsonArray);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            HistoryObject = null;
        }
        return HistoryObject;
    }

    @Override
    protected void onPostExecute(HistoryItemObject mTalkHistory) {
        super.onPostExecute(mTalkHistory);
        if (pDialog.isShowing())
            pDialog.cancel();

        // A null result means the fetch failed, so App.mTalkHistory and the views are left
        // unchanged.
        if(mTalkHistory!=null) {
            App.mTalkHistory = mTalkHistory;
            if(listener!=null) {
                listener.setupView(mTalkHistory);
            }
            if (mRefreshCallBack != null) {
                 if(App.mTalkHistoryAdapter!=null) {
                     App.mTalkHistoryAdapter.refresh(mRefreshCallBack);
                 }
            }
            if (mDialogRefreshCallBack != null) {
                if(App.mTalkHistoryAdapter!=null) {
                    App.mTalkHistoryAdapter.refresh(mDialogRefreshCallBack);
                }
            }
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //Start Progress Dialog (Message)
        try {
               pDialog = new SweetAlertDialog(activity,SweetAlertDialog.PROGRESS_TYPE);
               pDialog.setTitleText("Loading");
               pDialog.show();
               // Turning off cancel keeps the user from dismissing the dialog while the request
               // runs. onPostExecute closes it.
               pDialog.setCancelable(false);
           }
           catch(Exception e) {}
    }

}//End Class
