/*
 * Shows the video list for one product of a content group as a vertical RecyclerView with
 * pull-to-refresh. The pager adapter calls setInfo and setPosition before the fragment is
 * attached, and both values are kept across recreation through the saved bundle. onActivityCreated
 * maps the product at that position, in the stored language, to a playlist video id. It then
 * either reuses a VideoObject cached in App.mStorage or calls onRefresh to start a
 * GroupVideoDownloader. setupView caches each result and either creates the adapter or refreshes
 * it. onCreateView must have run first, because onActivityCreated uses the refresh view it finds.
 */
package com.dralevan.view.video.grouped;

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

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.Adapter.video.VideoListAdapter;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.AsyncTask.GroupVideoDownloader;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.ThemeObject;
import com.dralevan.vo.VideoObject;

public class GroupVideoGridView extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, DownloaderListener {
	private View mView;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mAbPullToRefreshView;
	private VideoObject mVideoObejct;
	private GroupVideoDownloader mGroupVideoDownloader;
	private VideoListAdapter mVideoListAdapter;
	private String TAG = getClass().getSimpleName();
	/**
	 * -1 means no product index has been set, and setupView will not create an adapter while it
	 * stays -1.
	 */
	private int position = -1;
	/**
	 * videoIDID is the playlist video id followed by the product id; for example, video "abc" and
	 * product "12" give "abc12". It is passed to the downloader together with the plain video id.
	 */
	private String getcontent,videoId,videoIDID;
	private ThemeObject apptheme;
	private ContentObject appContent;
	private String apiUrl;
	private String appId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Util.Log(TAG, "onActivityCreated");
		try {
			// A fragment the pager rebuilds from saved state never gets its setters called again,
			// so position and content key come back from the bundle.
			if (savedInstanceState != null) {
				position = savedInstanceState.getInt("position");
				getcontent = savedInstanceState.getString("getcontent");
			}
			apptheme = App.APPTHEME;
			appContent = App.APPContent;
			apiUrl = App.APPAPIURL;
			appId = App.APPAPPID;
			SharedPreferences sharedPrefs = getActivity()
					.getSharedPreferences(getActivity().getString(R.string.KEY),
							Context.MODE_PRIVATE);
			// Any failure here (unknown content, position out of range) is caught below, and no
			// playlist entry returns; both leave the page empty with no download.
			String id = appContent
					.getcontent(getcontent)
					.getProduct(
							Util.checkLanguage(sharedPrefs)).get(position)
					.getproductid();
			videoId = appContent.getcontent(getcontent).getPlaylist().get(id);
			// With no playlist entry for this product, the method returns before theming the
			// refresh view or loading anything, so the page stays empty.
			if (videoId == null) return;
			videoIDID= videoId+id;
			mAbPullToRefreshView.setColorSchemeColors(apptheme.getColor("Header"));
			// A cached VideoObject is used without any network call, and only a cache miss
			// triggers a download.
			if (App.mStorage.getVideoObject(videoId) != null) {
				setupView(App.mStorage.getVideoObject(videoId));
			} else {
				onRefresh();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.m_general_recycle_with_refresh_view,
				container, false);
		mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
		mRecyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(),
				R.color.white));
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mAbPullToRefreshView = (SwipeRefreshLayout) mView
				.findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnRefreshListener(this);
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mView != null) {
			mView = null;
		}
		// Cancels the download started by onRefresh, if any, and drops the reference.
		if (mGroupVideoDownloader != null) {
			mGroupVideoDownloader.cancel(true);
			mGroupVideoDownloader = null;
		}
	}

	@Override
	public void onRefresh() {
		// When offline, no download starts and the refresh spinner is stopped straight away.
		if(Util.isNetAvailable(getActivity())) {
			// Each refresh builds a new downloader, which replaces the reference kept for
			// onDestroy. This fragment is passed as its listener.
			mGroupVideoDownloader = new GroupVideoDownloader(getActivity(),
					videoIDID, videoId, mAbPullToRefreshView, apiUrl, appId,
					this);
			mGroupVideoDownloader.execute();
		}else{
			mAbPullToRefreshView.setRefreshing(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
		outState.putString("getcontent", getcontent);
	}

	public void setInfo(String content) {
		getcontent = content;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void setupView(Object o) {
		// The cast comes before the null check; a null result passes the cast and is then ignored.
		mVideoObejct = (VideoObject) o;
		if (o != null) {
			App.mStorage.addVideoObject(mVideoObejct);
			// Once an adapter is attached, only its data is swapped, which keeps the list's views;
			// a new adapter is built only when a valid position is set.
			if (mRecyclerView.getAdapter() != null) {
				mVideoListAdapter.setVideoObject(mVideoObejct);
				mVideoListAdapter.notifyDataSetChanged();
			} else if (position != -1) {
				mVideoListAdapter = new VideoListAdapter(getActivity(),
						mVideoObejct,apptheme,getClass().getSimpleName(),apptheme);
				mRecyclerView.setAdapter(mVideoListAdapter);
				Util.Log(TAG, "mRecyclerView.setAdapter(mVideoListAdapter);");
			}
		}
	}
}
