/*
 * Loads one video source's list from the app API and tags the parsed VideoObject with its source
 * id. The receiving listener can then match each result to the id it came from. The spinner is
 * shown while the request runs, and failures are dropped silently.
 */
package com.dralevan.AsyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.view.video.grouped.GroupVideoGridView;
import com.dralevan.vo.VideoObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupVideoDownloader extends AsyncTask
{
	DownloaderListener listener;
	SwipeRefreshLayout mAbPullToRefreshView;
	VideoObject VideoTemp;
	private String videoId;
	private final String apiUrl;
	private final String appId;
	Activity activity;

	/**
	 * The listener argument is a GroupVideoGridView stored as a DownloaderListener, so that view
	 * type must implement the interface.
	 */
	public GroupVideoDownloader(Activity activity, String navName, String videoId, SwipeRefreshLayout refreshLayout, String apiUrl, String appId, GroupVideoGridView listener){
		this.activity = activity;
		this.videoId = videoId;
		this.mAbPullToRefreshView = refreshLayout;
		this.apiUrl = apiUrl;
		this.appId = appId;
		this.listener = listener;
	}
	@Override
	protected Object doInBackground(Object[] params)
	{
		JSONObject json=null;
		String url = (apiUrl+"?action=getVideoList&appId=:app_id&sourceType=:sourceType&sourceId=:sourceid").replace(":app_id",appId).replace(":sourceType","youtube").replace(":sourceid",videoId);
		Util.Log("url", url);
		try{
			json = JsonReader.main(url);
			VideoTemp = new VideoObject(json);
			// Tagging happens only after a successful parse. Failures return null before reaching
			// this line.
			VideoTemp.setTag(videoId);
		}catch (IOException e){
			e.printStackTrace();
			return null;
		}catch (JSONException e){
			e.printStackTrace();
			return null;
		}

		Util.Log("readVideo end","readVideo end");
		return VideoTemp;
	}

	@Override
	protected void onPostExecute(Object video)
	{
		super.onPostExecute(video);
		if(mAbPullToRefreshView.isRefreshing()){
			mAbPullToRefreshView.setRefreshing(false);
		}
		// A null result is dropped, so this task's listener is called only with a parsed, tagged
		// object.
		if(video!=null){
			listener.setupView(video);
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mAbPullToRefreshView.setRefreshing(true);
	}
}
