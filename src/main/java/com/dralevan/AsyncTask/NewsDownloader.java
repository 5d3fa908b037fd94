/*
 * Loads the app's full news feed into a NewsObject on a worker thread. It then hands the result,
 * or null on failure, to a main listener and then to an optional second listener. The
 * swipe-refresh layout is optional here: both lifecycle hooks check it for null before touching
 * the spinner.
 */
package com.dralevan.AsyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.view.news.UpdateCallback;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.NewsObject;
import com.dralevan.vo.ThemeObject;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDownloader extends AsyncTask {
    private final int height, width;
    private final ThemeObject appTheme;

    private final String lang;
    private NewsObject mNewsObject;
    String apiUrl, appId;
    DownloaderListener listener;
    SwipeRefreshLayout mAbPullToRefreshView;
    private UpdateCallback mUpdateCallback;
    String androidId;
    private DownloaderListener mCuoponDownloaderListener;
    private final String fragmentTitle;
    private Activity activity;
    private final LabelObject APPLabel;
    private ChangeFragmentCallBack mChangeFragmentCallBack;

    public NewsDownloader(Activity activity, UpdateCallback mUpdateCallback, SwipeRefreshLayout refreshLayout, String apiUrl, String appId, ThemeObject appTheme, LabelObject APPLabel, String fragmentTitle, String lang, int height, int width, String androidId, DownloaderListener listener, DownloaderListener mCuoponDownloaderListener) {
        this.activity = activity;
        this.mUpdateCallback = mUpdateCallback;
        this.appTheme = appTheme;
        this.APPLabel = APPLabel;
        this.fragmentTitle = fragmentTitle;
        this.lang = lang;
        this.height = height;
        this.width = width;
        this.listener = listener;
        this.mAbPullToRefreshView = refreshLayout;
        this.apiUrl = apiUrl;
        this.appId = appId;
        this.androidId = androidId;
        this.mCuoponDownloaderListener = mCuoponDownloaderListener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        JSONObject json = null;
        try {
            // fullList=true is always sent. With appId "a1" the query is
            // ?action=getNewsFeed&appId=a1&fullList=true.
            String url = (apiUrl + "?action=getNewsFeed&appId=:app_id&fullList=true").replace(":app_id", appId);
            Util.Log("readNews", url);
            json = JsonReader.main(url);
            JSONArray dataarray = new JSONArray(json.getString("data"));
            // Besides the feed items, NewsObject is given the app id, the API url and the device
            // id.
            mNewsObject = new NewsObject(dataarray, appId, apiUrl, androidId);
        } catch (IOException | InterruptedException | JSONException e) {
            e.printStackTrace();
            // Interruption is handled the same way as network and parse failures: each one leaves
            // the result null.
            mNewsObject = null;
        }
        Util.Log("readNews: ", "end");
        return mNewsObject;
    }

    @Override
    protected void onPostExecute(Object news) {
        super.onPostExecute(news);
        if (mAbPullToRefreshView != null) {
            if (mAbPullToRefreshView.isRefreshing()) {
                mAbPullToRefreshView.setRefreshing(false);
            }
        }
        // The main listener is called even with null, so it must handle failure. The second
        // listener, when set, receives the same object right after it.
        listener.setupView(news);
        if (mCuoponDownloaderListener != null) {
            mCuoponDownloaderListener.setupView(news);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A null layout just means no spinner, so this task can run without a pull-to-refresh
        // view.
        if (mAbPullToRefreshView != null) {
            mAbPullToRefreshView.setRefreshing(true);
        }
    }
}
