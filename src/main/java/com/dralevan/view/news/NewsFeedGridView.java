/*
 * Shows a swipe-to-refresh list of news items. Once setInfo has supplied a position,
 * onActivityCreated either renders the NewsObject cached in App.mStorage or starts a
 * NewsDownloader. setupView, an interface override, stores each non-null NewsObject in that shared
 * cache. It builds the adapter on the first non-empty data and swaps new data into the existing
 * adapter after that. onRefresh serves the pull gesture, and RefreshNews lets another caller start
 * the same download with an extra listener attached; mPos and fragmentTitle survive recreation
 * through saved state.
 */
package com.dralevan.view.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.Adapter.news.NewsFeedAdapter;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.AsyncTask.NewsDownloader;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.NewsObject;
import com.dralevan.vo.ThemeObject;

public class NewsFeedGridView extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DownloaderListener, UpdateCallback {
    private final String TAG = this.getClass().getSimpleName();
    private SwipeRefreshLayout mAbPullToRefreshView;
    private RecyclerView mRecyclerView;
    private NewsFeedAdapter mAdapter;
    private View mView;
    private LabelObject APPLabel;
    private ThemeObject APPTheme;
    /**
     * -1 means setInfo has not been called; every load path is gated on mPos != -1.
     */
    private int mPos = -1;
    private NewsDownloader mNewsDownloader;
    private String apiUrl;
    private String appId;
    private TextView textFail;
    private String fragmentTitle;
    /**
     * Opened in onCreate; supplies the language and the stored screen size passed to the
     * downloader and adapter.
     */
    private SharedPreferences sharedPrefs;


    public void setInfo(int position, String fragmentTitle) {
        mPos = position;
        this.fragmentTitle = fragmentTitle;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getActivity() != null) {
                APPTheme = App.APPTHEME;
                APPLabel = App.APPLabel;
                apiUrl = App.APPAPIURL;
                appId = App.APPAPPID;

                if (savedInstanceState != null) {
                    Util.Log(TAG, "onActivityCreated______STATE RECOVER");
                    // Keys match onSaveInstanceState, so a recreated fragment passes the mPos gate
                    // without setInfo.
                    mPos = savedInstanceState.getInt("mPos");
                    fragmentTitle = savedInstanceState.getString("fragmentTitle");
                }
                // All five values must be present; if any is missing nothing loads and both the
                // list and the message stay hidden.
                if (mPos != -1 && APPTheme != null && APPLabel != null && apiUrl != null && appId != null) {
                    Util.Log(TAG, "onActivityCreated______STATE NEW CREATE");
                    mAbPullToRefreshView.setColorSchemeColors(APPTheme.getColor("Header"));
                    // The cache is static and shared, so a recreated fragment shows the last news
                    // without a network call; a download starts here only on the first load.
                    if (App.mStorage.NewsObject == null) {
                        onRefresh();
                    } else {
                        setupView(App.mStorage.NewsObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        sharedPrefs = getActivity().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mView = inflater.inflate(R.layout.m_general_recycle_layout_refresh_with_text, null);
        mAbPullToRefreshView = (SwipeRefreshLayout) mView.findViewById(R.id.mPullRefreshView);
        mAbPullToRefreshView.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.newsRecycleView);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        textFail = (TextView) mView.findViewById(R.id.textView1);
        // The list and the message both start hidden, and setupView decides which one to show.
        textFail.setVisibility(View.GONE);

        mRecyclerView.setVisibility(View.GONE);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the spinner and cancels an unfinished download, letting cancel(true) interrupt it.
        if (mNewsDownloader != null) {
            mAbPullToRefreshView.setRefreshing(false);
            mNewsDownloader.cancel(true);
            mNewsDownloader = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRefresh() {
        // When offline, the spinner is stopped at once because no download will run.
        if (Util.isNetAvailable(getActivity())) {
            if (mPos != -1 && APPTheme != null && APPLabel != null && apiUrl != null && appId != null) {
                // The image height is 45% of the stored screen height; with the defaults 1280x720
                // that gives (int)(1280 * .45) = 576 and a width of 720. This call passes the
                // refresh view.
                mNewsDownloader = new NewsDownloader(getActivity(), this, mAbPullToRefreshView, apiUrl, appId, APPTheme, APPLabel, fragmentTitle, Util.checkLanguage(sharedPrefs), (int) (sharedPrefs.getInt("screenHeight", 1280) * .45), sharedPrefs.getInt("screenWidth", 720), Util.getAndroidID(getActivity()), this, null);
                mNewsDownloader.execute();
            }
        } else {
            mAbPullToRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void RefreshNews(DownloaderListener mDownloaderListener) {
        if (Util.isNetAvailable(getActivity())) {
            if (mPos != -1 && APPTheme != null && APPLabel != null && apiUrl != null && appId != null) {
                // Same request as onRefresh, but with no refresh view and the caller's listener
                // forwarded; when offline it does nothing at all.
                mNewsDownloader = new NewsDownloader(getActivity(), this, null, apiUrl, appId, APPTheme, APPLabel, fragmentTitle, Util.checkLanguage(sharedPrefs), (int) (sharedPrefs.getInt("screenHeight", 1280) * .45), sharedPrefs.getInt("screenWidth", 720), Util.getAndroidID(getActivity()), this, mDownloaderListener);
                mNewsDownloader.execute();
            }
        }
    }

    @Override
    public void setupView(Object result) {
        NewsObject mNewsObject = (NewsObject) result;
        // A null result is ignored, so the current list or message stays on screen.
        if (mNewsObject != null) {
            App.mStorage.NewsObject = mNewsObject;
            // No adapter yet means this is the first render with data; after that, data is swapped
            // in.
            if (mRecyclerView.getAdapter() == null) {
                Util.Log("getNews", "OK");
                // Empty news shows the preparing message and sets no adapter, so a later non-empty
                // result comes through this branch again.
                if (mNewsObject.getlength() == 0) {
                    textFail.setText("Preparing Content... \n資料內容準備中...");
                    textFail.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    if (getActivity() != null) {
                        // The host activity must implement ChangeFragmentCallBack, or this cast
                        // throws.
                        ChangeFragmentCallBack activity = (ChangeFragmentCallBack) getActivity();
                        mAdapter = new NewsFeedAdapter(getActivity(), activity, this, apiUrl, appId, mNewsObject, APPTheme, APPLabel, fragmentTitle, Util.checkLanguage(sharedPrefs), (int) (sharedPrefs.getInt("screenHeight", 1280) * .45), sharedPrefs.getInt("screenWidth", 720));
                    }
                    textFail.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRecyclerView.setAdapter(mAdapter);
                }
            } else {
                textFail.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                // Replaces the adapter's data in place, and notifyDataSetChanged redraws every
                // row.
                mAdapter.setNewsObject(mNewsObject);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the two values that onActivityCreated restores to pass the load gate again.
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", mPos);
        outState.putString("fragmentTitle", fragmentTitle);
    }
}
