/*
 * Posts one chat text message to the app's addChat endpoint and shows a loading overlay while it
 * runs, but only when the network is available. All the work starts in the constructor. It builds
 * the form fields and fires an asynchronous POST. On success it calls the ClearRefreshCallBack so
 * the owner can reset its input and reload history, and on failure it shows a localized toast.
 * With no connection the constructor returns without sending anything or calling back.
 */
package com.dralevan.view.talk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dralevan.utility.Util;
import com.dralevan.utility.loading.LoadingDot;

import org.apache.http.Header;

class SubmitCheckInternetAsyncTask {
    LoadingDot loader;
    private String emoji;
    private Activity activity;
    private SharedPreferences sharedPrefs;
    private boolean status;
    private ClearRefreshCallBack mClearRefreshCallBack;
    /**
     * Index into App.APPNAVIGATION, used to look up the NavigationName field.
     */
    private int mPos;
    private String mdialogUseURL;

    public SubmitCheckInternetAsyncTask(Activity activity, ClearRefreshCallBack callBack, SharedPreferences sharedPrefs, String emoji, int mPos, String mdialogUseURL) {
        this.mClearRefreshCallBack = callBack;
        this.sharedPrefs = sharedPrefs;
        this.emoji = emoji;
        this.mPos = mPos;
        this.mdialogUseURL = mdialogUseURL;

        // When offline no request is made and the callback never fires, so the caller's typed text
        // stays in place.
        if (Util.isNetAvailable(activity)) {
            RequestParams params = new RequestParams();
            params.put("OrderCurrency", "HKD");
            params.put("NavigationName", App.APPNAVIGATION.getname(mPos));
            params.put("MessageEditText", emoji);
            params.put("uuid", Util.getAndroidID(activity));

            // AppPath is sent only for a non-null URL; null leaves the field out entirely.
            if (mdialogUseURL != null) {
                params.put("AppPath", mdialogUseURL);
            }

            // The :app_id placeholder is swapped for App.APPAPPID, so the final URL is APPAPIURL
            // followed by "?action=addChat&appId=" and that id.
            String url = (App.APPAPIURL + "?action=addChat&appId=:app_id").replace(":app_id", App.APPAPPID);

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {

                    // The loader is created here, so onSuccess and onFailure depend on onStart
                    // having run first for this request.
                    loader = new LoadingDot(activity, "talkdialog", App.APPTHEME);
                    if (!loader.isShowing()) {
                        loader.show();
                    }

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (loader.isShowing()) {
                        loader.cancel();
                    }
                    // Hands control back to the owner; TalkView clears its text field and reloads
                    // the history list.
                    mClearRefreshCallBack.ClearCallBack();
                    status = true;

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (loader.isShowing()) {
                        loader.cancel();
                    }
                    Toast.makeText(activity, App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@cs_toast_fail"), Toast.LENGTH_LONG).show();

                }

                // Retries get no extra handling, and the loader stays up until success or failure.
                @Override
                public void onRetry(int retryNo) {
                }

            });
        }

    }

}
