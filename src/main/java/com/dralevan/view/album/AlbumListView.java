/*
 * Lists albums in a pull-to-refresh RecyclerView, showing a text view instead when there is
 * nothing to list. Album data comes either from the copy cached in App.mStorage.AlbumObject or
 * from an AlbumDownloader task, which reports back through the DownloaderListener method
 * setupView. setupView caches the result and creates the AlbumListAdapter the first time, then
 * only swaps its data on later results. Loading happens only when a position was given through
 * setInfo or restored from saved state, and onDestroy cancels the download and the adapter's
 * tasks.
 */
package com.dralevan.view.album;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.Adapter.album.AlbumListAdapter;
import com.dralevan.AsyncTask.Downloader;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.vo.AlbumGridObject;
import com.dralevan.vo.AlbumItemObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.ThemeObject;

public class AlbumListView extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DownloaderListener{

    private String TAG = getClass().getSimpleName();

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mAbPullToRefreshView;
    private AlbumListAdapter mAlbumListAdapter;
    private Downloader.AlbumDownloader mAlbumDownloader;

    private SharedPreferences sharedPrefs;

    private ThemeObject APPTheme;
    private LabelObject APPLabel;
    private String name;
    private String apiUrl;
    private String appId;
    /**
     * -1 means no position; onActivityCreated loads nothing while the value stays -1.
     */
    private int mPos = -1;

    AlbumItemObject[] AlbumItem;

    AlbumItemObject[] AlbumItemObjectList;

    private TextView textView1;
    private ListView gv = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout manager is set here, before any adapter, because onCreateView only locates
        // the view.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        if (savedInstanceState != null)
            mPos = savedInstanceState.getInt("mPos");

        // Replaces whatever setInfo stored in these four fields with the App globals.
        APPTheme = App.APPTHEME;
        APPLabel = App.APPLabel;
        apiUrl = App.APPAPIURL;
        appId = App.APPAPPID;

        if (mPos != -1) {
            mAbPullToRefreshView.setColorSchemeColors(APPTheme.getColor("Header"));
            // A cached album list is used without touching the network. The download runs only
            // when the cache is empty, and without a connection a dialog is shown instead.
            if(App.mStorage.AlbumObject != null){
                setupView(App.mStorage.AlbumObject);
            }else{
                if (Util.isNetAvailable(getActivity())) {
                    mAlbumDownloader = new Downloader.AlbumDownloader(mAbPullToRefreshView, apiUrl, appId,
                            Util.getAndroidID(getActivity()), this);
                    mAlbumDownloader.execute();
                } else {
                    Util.noInternetDialog(getActivity());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read in onCreate, before onActivityCreated, so they are ready when
        // setupView builds the adapter with the language check.
        sharedPrefs = getActivity().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.m_general_recycle_layout_refresh_with_text, container, false);
        mAbPullToRefreshView = (SwipeRefreshLayout) rootView.findViewById(R.id.mPullRefreshView);
        mAbPullToRefreshView.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.newsRecycleView);
        textView1 = (TextView) rootView.findViewById(R.id.textView1);
        // Both the list and the empty text start hidden; setupView reveals one of them.
        textView1.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the spinner and asks the running download to cancel when the fragment is
        // destroyed.
        if (mAlbumDownloader != null) {
            mAbPullToRefreshView.setRefreshing(false);
            mAlbumDownloader.cancel(true);
            mAlbumDownloader = null;
        }

        // The adapter is also told to stop its own async work.
        if(mAlbumListAdapter != null)
            mAlbumListAdapter.stopAsyncTask();
    }

    @Override
    public void onRefresh() {
        // A manual refresh always downloads, bypassing the cache; when offline it only stops the
        // spinner.
        if (Util.isNetAvailable(getActivity())) {
            mAlbumDownloader = new Downloader.AlbumDownloader(mAbPullToRefreshView, apiUrl, appId,
                    Util.getAndroidID(getActivity()), this);
            mAlbumDownloader.execute();
        } else {
            mAbPullToRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", mPos);
    }

    /**
     * Stores values for later use; the pos given here is what lets onActivityCreated load
     * anything.
     */
    public void setInfo(int pos, ThemeObject _theme, LabelObject _label, String _apiUrl, String _appId, String _name) {
        mPos = pos;
        APPTheme = _theme;
        APPLabel = _label;
        apiUrl = _apiUrl;
        appId = _appId;
        name = _name;
    }

    @Override
    public void setupView(Object result) {
        // The cast comes before the null check, which works because null casts to null. Any
        // non-null result must be an AlbumGridObject, or a ClassCastException is thrown.
        AlbumGridObject albumGridObject = (AlbumGridObject)result;

        if(result != null){
            Util.Log("result", "NOT null");
            // A non-null result replaces the shared cache even when it is empty, so a later
            // creation reuses it without downloading.
            App.mStorage.AlbumObject = albumGridObject;
            if(albumGridObject.size() != 0){
                Util.Log("result", "not zero");
                textView1.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                // After the first result the same adapter is reused and refreshed. The first
                // result creates the adapter, with the language taken from
                // Util.checkLanguage(sharedPrefs).
                if (mAlbumListAdapter != null) {
                    Util.Log("result", "mAlbumListAdapter not null");
                    mAlbumListAdapter.setAlbumGridObject(albumGridObject);
                    mAlbumListAdapter.notifyDataSetChanged();
                } else {
                    Util.Log("result", "mAlbumListAdapter null");
                    mAlbumListAdapter = new AlbumListAdapter(getActivity(), this , apiUrl, appId, albumGridObject, APPTheme, APPLabel, Util.checkLanguage(sharedPrefs));
                    mRecyclerView.setAdapter(mAlbumListAdapter);

                }

            }else{
                // An empty list shows the text view in place of the list, the same as a null
                // result.
                textView1.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }else{
            Util.Log("result", "null");
            textView1.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }
}
