/*
 * Shows a scrollable list of videos that a background VideoDownloader fills and a pull-to-refresh
 * gesture can reload. onCreateView builds the list and refresh views, and onActivityCreated then
 * picks the data source. After a restore it reuses the list cached in App.mStorage; otherwise it
 * starts a download when the network is available. The downloader reports back through setupView,
 * which caches the result app-wide and either feeds the existing adapter or creates one. The
 * navigation position, JSON URL and title survive recreation through the saved instance state.
 */
package com.dralevan.view.video;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.Adapter.video.VideoListAdapter;
import com.dralevan.AsyncTask.Downloader;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.vo.ThemeObject;
import com.dralevan.vo.VideoObject;

public class VideoGridView extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DownloaderListener {
    private VideoListAdapter mVideoListAdapter;
    private VideoObject mVideoObject;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mAbPullToRefreshView;
    private View mView;
    private String TAG = this.getClass().getSimpleName();

    private ThemeObject APPTHEME;

    private String actionjsonurl_temp;
    private Downloader.VideoDownloader mVideoDownloader;
    /**
     * Stays -1 until setPosition is called, and is passed to every downloader unchanged.
     */
    private int navPos = -1;
    private String fragmentTitle;
    private String apiUrl;
    private String appId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These reads replace what setInfo stored for the API URL, app id and theme, so only the
        // JSON URL and title from setInfo reach the loads.
        apiUrl = App.APPAPIURL;
        appId = App.APPAPPID;
        APPTHEME = App.APPTHEME;
        if (savedInstanceState != null) {
            navPos = savedInstanceState.getInt("navPos");
            actionjsonurl_temp = savedInstanceState.getString("actionjsonurl_temp");
            fragmentTitle = savedInstanceState.getString("fragmentTitle");


            // mAbPullToRefreshView is already set here because onCreateView runs before
            // onActivityCreated.
            mAbPullToRefreshView.setColorSchemeColors(APPTHEME.getColor("Header"));
            // reuse the cached video list if one was already loaded
            if (App.mStorage.VideoObject != null) {
                setupView(App.mStorage.VideoObject);
            } else {
                if (Util.isNetAvailable(getActivity())) {
                    mVideoDownloader = new Downloader.VideoDownloader(this.getActivity(), navPos, this.mAbPullToRefreshView, this.actionjsonurl_temp, apiUrl, appId, this);
                    mVideoDownloader.execute();
                } else {
                    Util.noInternetDialog(this.getActivity());
                }
            }
        } else {
            // A fresh start never consults the App.mStorage cache, so the list always comes from a
            // download; without network only a dialog is shown and the list stays empty.
            if (Util.isNetAvailable(this.getActivity())) {
                mAbPullToRefreshView.setColorSchemeColors(APPTHEME.getColor("Header"));
                mVideoDownloader = new Downloader.VideoDownloader(this.getActivity(), navPos, this.mAbPullToRefreshView, this.actionjsonurl_temp, apiUrl, appId, this);
                mVideoDownloader.execute();
            } else {
                Util.noInternetDialog(this.getActivity());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.m_general_recycle_with_refresh_view, container, false);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAbPullToRefreshView = (SwipeRefreshLayout) mView.findViewById(R.id.mPullRefreshView);
        mAbPullToRefreshView.setOnRefreshListener(this);
        return mView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with true lets the running task be interrupted, and the spinner is reset so
        // it does not stay on.
        if (mVideoDownloader != null) {
            mAbPullToRefreshView.setRefreshing(false);
            mVideoDownloader.cancel(true);
            mVideoDownloader = null;
        }
    }

    @Override
    public void onRefresh() {
        if (Util.isNetAvailable(getActivity())) {
            mVideoDownloader = new Downloader.VideoDownloader(this.getActivity(), navPos, this.mAbPullToRefreshView, this.actionjsonurl_temp, apiUrl, appId, this);
            mVideoDownloader.execute();
        } else {
            // Without network there is nothing to reload, so the spinner the gesture started is
            // turned off at once.
            mAbPullToRefreshView.setRefreshing(false);
        }


    }

    /*
     * Saves whenever the app "stops".
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("navPos", navPos);
        savedInstanceState.putString("actionjsonurl_temp", actionjsonurl_temp);
        savedInstanceState.putString("fragmentTitle", fragmentTitle);

    }

    /**
     * Only the JSON URL and title set here are also kept in onSaveInstanceState; the other three
     * values are overwritten from App in onActivityCreated.
     */
    public void setInfo(String actionjsonurl_temp, ThemeObject APPTHEME, String fragmentTitle, String apiUrl, String appId) {
        this.actionjsonurl_temp = actionjsonurl_temp;
        this.APPTHEME = APPTHEME;
        this.fragmentTitle = fragmentTitle;
        this.apiUrl = apiUrl;
        this.appId = appId;
    }

    public void setPosition(int pos) {
        this.navPos = pos;
    }


    @Override
    public void setupView(Object result) {
        mVideoObject = (VideoObject) result;
        // A null result leaves both the list and the cache as they were.
        if (mVideoObject != null) {
            // Caching app-wide lets a later restore show this list without downloading again.
            App.mStorage.VideoObject = mVideoObject;
            // On a refresh the adapter already exists, so it only gets the new data and is told
            // that every row changed.
            if (mVideoListAdapter != null) {
                mVideoListAdapter.setVideoObject(mVideoObject);
                mVideoListAdapter.notifyDataSetChanged();
            } else {

                // Any error while building the adapter is printed and swallowed, which leaves the
                // list without an adapter.
                try {
                    mVideoListAdapter = new VideoListAdapter(getActivity(), mVideoObject, APPTHEME, this.getClass().getSimpleName(), APPTHEME);
                    mRecyclerView.setAdapter(mVideoListAdapter);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
