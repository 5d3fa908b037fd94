/*
 * Lists the member's purchase orders in a vertical RecyclerView under a toolbar. onActivityCreated
 * restores the saved position and title, copies the API settings and theme from App, and starts a
 * MyMemberOrderDownloader for the current Facebook user. setupView takes a MyOrderObject and
 * either binds it through MyMemberOrderListViewAdapter or shows the centre text when it is empty.
 * onDestroy cancels a download still held.
 */
package com.dralevan.view.myInfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.facebook.AccessToken;
import com.dralevan.AsyncTask.Downloader;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.MyOrderObject;
import com.dralevan.vo.ThemeObject;

import java.util.ArrayList;

public class MyMemberOrderListView extends ToolbarFragment implements
		DownloaderListener {
	private View rootView;
	private int mPos;
	private String APPAPPID;
	private String APPAPIURL;
	private LabelObject APPLabel;
	private ThemeObject APPTHEME;
	private RecyclerView mRecyclerView;
	/**
	 * Held so onDestroy can cancel it; null before onActivityCreated and after onDestroy.
	 */
	private Downloader.MyMemberOrderDownloader mMyMemberOrderDownloader;

	private TextView center_text;
	private ArrayList<ContentObject.staff> staffList;

	@Override
	public void setupView(Object obj) {

		// The argument must be a MyOrderObject; anything else throws ClassCastException here.
		MyOrderObject mMyOrderObject = ((MyOrderObject) obj);

		// Size 0 hides the list and shows center_text; any other size shows the list with a new
		// adapter, created again each time setupView runs.
		if (mMyOrderObject.size() != 0) {
			mRecyclerView.setVisibility(View.VISIBLE);
			MyMemberOrderListViewAdapter mMyMemberOrderListViewAdapter = new MyMemberOrderListViewAdapter(
					mMyOrderObject, APPTHEME, getActivity());
			mRecyclerView.setAdapter(mMyMemberOrderListViewAdapter);
		} else {
			center_text.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Nothing is set up or downloaded while the fragment has no activity.
		if (getActivity() != null) {

			// If app state was destroyed before, restore the last state
			if (savedInstanceState != null) {
				mPos = savedInstanceState.getInt("mPos");

				// Get stored title
				fragmentTitle = savedInstanceState.getString("fragmentTitle");

			}
			// Copied from the App globals each time the activity is created; APPTHEME must be set
			// before setupView, which hands it to the adapter.
			APPAPIURL = App.APPAPIURL;
			APPAPPID = App.APPAPPID;
			APPLabel = App.APPLabel;
			APPTHEME = App.APPTHEME;


			// Toolbar
			setFragmentToolbar(rootView, APPTHEME, fragmentTitle);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(
					getActivity());
			// The layout manager has to be in place before setupView attaches an adapter, or
			// RecyclerView lays out nothing.
			mRecyclerView.setLayoutManager(mLayoutManager);

			// Without a current access token the login id stays empty, as in MyMemberOrderView.
			// This fragment is passed as the download listener.
			String loginId = "";
			if (AccessToken.getCurrentAccessToken() != null) {
				loginId = AccessToken.getCurrentAccessToken().getUserId();
			}
			mMyMemberOrderDownloader = new Downloader.MyMemberOrderDownloader(getActivity(), this, loginId);
			mMyMemberOrderDownloader.execute();


		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.reformabit_product_grid_list_with_titlebar, container,
				false);

		mRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.recycler_view);
		center_text = (TextView) rootView.findViewById(R.id.center_text);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMyMemberOrderDownloader != null) {
			// cancel(true) asks for the running task to be interrupted; clearing the field keeps a
			// later call from touching it again.
			mMyMemberOrderDownloader.cancel(true);
			mMyMemberOrderDownloader = null;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Keys match those read back in onActivityCreated.
		outState.putString("fragmentTitle", fragmentTitle);
		outState.putInt("mPos", mPos);

		super.onSaveInstanceState(outState);

	}

}
