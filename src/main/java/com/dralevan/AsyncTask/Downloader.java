/*
 * Groups three background loaders. Each one fetches JSON from the app API on a worker thread and
 * hands a parsed value object to a DownloaderListener on the UI thread. The video and album tasks
 * build a query URL from the base API url and the app id. They turn on the swipe-refresh spinner
 * in onPreExecute and turn it off in onPostExecute, then pass the result to the listener, which is
 * null after any read or parse failure. The member order task instead shows a progress dialog,
 * queries a fixed endpoint with the user's access token, and calls the listener only when it built
 * an order list.
 */
package com.dralevan.AsyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.vo.AlbumGridObject;
import com.dralevan.vo.MyOrderObject;
import com.dralevan.vo.NewsObject;
import com.dralevan.vo.VideoObject;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloader
{
	NewsObject mNewsObject;

	/**
	 * Loads the video list for one source id of the app. The task is a raw AsyncTask:
	 * doInBackground never reads its params, and the result travels as a plain Object.
	 */
	public static class VideoDownloader extends AsyncTask
	{
		/**
		 * Set only after a successful parse, and it is what doInBackground returns on success.
		 */
		VideoObject VideoTemp;
		private String actionjsonurl_temp;
		private final String apiUrl;
		private final String appId;
		Activity activity;
		DownloaderListener listener;
		SwipeRefreshLayout mAbPullToRefreshView;
		int navPos;

		public VideoDownloader(Activity activity, int navPos, SwipeRefreshLayout refreshLayout, String actionjsonurl_temp, String apiUrl, String appId,DownloaderListener listener)
		{
			this.activity = activity;
			this.navPos = navPos;
			this.actionjsonurl_temp = actionjsonurl_temp;
			this.apiUrl = apiUrl;
			this.appId = appId;
			this.listener = listener;
			this.mAbPullToRefreshView = refreshLayout;
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			JSONObject json = null;
			Util.Log("actionjsonurl_temp", actionjsonurl_temp);
			// Placeholders are filled by String.replace, so values go in as-is with no URL
			// encoding. With appId "a1" and source "s9" the query becomes
			// ?action=getVideoList&appId=a1&sourceType=youtube&sourceId=s9.
			String url = (apiUrl+"?action=getVideoList&appId=:app_id&sourceType=:sourceType&sourceId=:sourceid").replace(":app_id",appId).replace(":sourceType","youtube").replace(":sourceid",actionjsonurl_temp);
			Util.Log("url",url);
			try
			{
				json = JsonReader.main(url);
				VideoTemp = new VideoObject(json);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// Both kinds of failure return null. onPostExecute forwards that null to the
				// listener unchanged, so listeners of this task must accept null.
				return null;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}

			Util.Log("readVideo end", "readVideo end");
			return VideoTemp;
		}

		@Override
		protected void onPostExecute(Object video)
		{
			super.onPostExecute(video);
			// The spinner is turned off before the listener runs, on success and on failure alike.
			mAbPullToRefreshView.setRefreshing(false);
			listener.setupView(video);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so a null refresh layout throws here
			// before any network call is made.
			mAbPullToRefreshView.setRefreshing(true);
		}

	}

	/**
	 * Loads the album list for the app. It sends only the app id and parses just the "data" member
	 * of the response into an array.
	 */
	public static class AlbumDownloader extends AsyncTask
	{
		DownloaderListener listener;
		SwipeRefreshLayout mAbPullToRefreshView;
		String apiUrl;
		String appId;
		String androidId;
		AlbumGridObject mAlbumGridObject;

		public AlbumDownloader(SwipeRefreshLayout mAbPullToRefreshView, String apiUrl, String appId, String androidId, DownloaderListener listener)
		{
			this.listener = listener;
			this.mAbPullToRefreshView = mAbPullToRefreshView;
			this.apiUrl = apiUrl;
			this.appId = appId;
			this.androidId = androidId;

		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			JSONObject json=null;
			String url = (apiUrl+"?action=getAlbumList&appId=:app_id").replace(":app_id",appId);
			try
			{
				json = JsonReader.main(url);
				// The "data" value is read as a string and parsed again, so an array or an array
				// encoded inside a string both work. A missing "data" key throws a JSONException
				// and ends in null.
				JSONArray dataarray = new JSONArray(json.getString("data"));
				mAlbumGridObject = new AlbumGridObject(dataarray);
			}
			catch (IOException e)
			{
				// Clearing the field on failure makes the single return below yield null, and the
				// listener receives that null.
				mAlbumGridObject = null;
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				mAlbumGridObject = null;
				e.printStackTrace();
			}
			Util.Log("readalbum", "end");
			return mAlbumGridObject;
		}

		@Override
		protected void onPostExecute(Object dataObj)
		{
			super.onPostExecute(dataObj);
			mAbPullToRefreshView.setRefreshing(false);
			listener.setupView(dataObj);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mAbPullToRefreshView.setRefreshing(true);
		}
	}

    /**
     * Loads the signed-in member's purchased orders. The task is typed, so its result reaches
     * onPostExecute as a MyOrderObject.
     */
    public static class MyMemberOrderDownloader extends AsyncTask<Void,Void,MyOrderObject>{
        private final String userAccessToken;
        private final Activity activity;
        private MyOrderObject mMyCourseObject;
        private SweetAlertDialog pDialog;
        private DownloaderListener listener;

        public MyMemberOrderDownloader(Activity activity, DownloaderListener listener, String userAccessToken){
            this.activity = activity;
            this.listener = listener;
            this.userAccessToken = userAccessToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(activity,SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("Loading");
            if (Util.getRealAppID(activity).equals("com.zenbetix.sports.reformabit")){
                pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(activity,R.color.text_reformabit));
            }
            pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(activity,R.color.text_reformabit));
            pDialog.show();
            // The dialog is made non-cancelable after it is shown, so it stays up until
            // onPostExecute cancels it.
            pDialog.setCancelable(false);
        }

        @Override
        protected MyOrderObject doInBackground(Void... params) {
            // The request runs on a second thread, and this worker thread waits for it with join.
            // Join makes that thread's write to mMyCourseObject visible to the return below.
            Thread t = new Thread() {
                public void run() {
                    JSONObject json = null;
                    // The app id here is a fixed literal, not taken from the caller, and the token
                    // is appended unencoded as loginId.
                    String url = Util.ReformabitAPI + "?action=getMemberOrderProducts&appId=com.zenbetix.sports.reformabit&loginType=FB&loginId="+userAccessToken;
                    Util.Log("url", url);
                    try {
                        json = JsonReader.main(url);
                        // A missing or null status, or a status of false, yields null. Only a
                        // status of true leads to parsing, and an empty data array then gives an
                        // empty MyOrderObject rather than null.
                        if(!json.isNull("status")){
                            boolean status = json.getBoolean("status");
                            if(status){
                                String dataString = json.getString("data");
                                JSONArray mCourseArray = new JSONArray(dataString);
                                int len = mCourseArray.length();

                                mMyCourseObject = new MyOrderObject();
                                for(int i=0;i<len;i++){
                                    MyOrderObject.MyOrder mOrderCourse = new MyOrderObject.MyOrder();
                                    JSONObject mObject = mCourseArray.getJSONObject(i);
                                    // Each order field is copied only when it is present and
                                    // non-null, so an absent key leaves its setter uncalled.
                                    if(!mObject.isNull("orderId")){
                                        mOrderCourse.setOrderId(mObject.getString("orderId"));
                                    }
                                    if(!mObject.isNull("createdDate")){
                                        mOrderCourse.setCreatedDate(mObject.getString("createdDate"));
                                    }
                                    if(!mObject.isNull("orderProductId")){
                                        mOrderCourse.setOrderProductId(mObject.getString("orderProductId"));
                                    }
                                    if(!mObject.isNull("productName")){
                                        mOrderCourse.setProductName(mObject.getString("productName"));
                                    }
                                    if(!mObject.isNull("productImage")){
                                        mOrderCourse.setProductImage(mObject.getString("productImage"));
                                    }
                                    if(!mObject.isNull("serviceQuantity")){
                                        mOrderCourse.setServiceQuantity(mObject.getString("serviceQuantity"));
                                    }
                                    if(!mObject.isNull("usedQuantity")){
                                        mOrderCourse.setUsedQuantity(mObject.getString("usedQuantity"));
                                    }
                                    if(!mObject.isNull("expiryDate")){
                                        mOrderCourse.setExpiryDate(mObject.getString("expiryDate"));
                                    }
                                    if(!mObject.isNull("productDesc")){
                                        mOrderCourse.setProductDesc(mObject.getString("productDesc"));
                                    }
                                    mMyCourseObject.add(mOrderCourse);
                                }
                            }else{
                                mMyCourseObject = null;
                            }
                        }else{
                            mMyCourseObject = null;
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        mMyCourseObject = null;
                    }
                    Util.Log("readVideo end","readVideo end");
                }
            };
            t.start();
            try{
                // If this worker is interrupted while waiting, the task returns null even though
                // the inner thread may still finish.
                t.join();
            }catch(InterruptedException e){
                e.printStackTrace();
                return null;
            }
            return mMyCourseObject;
        }

        @Override
        protected void onPostExecute(MyOrderObject dataObj) {
            super.onPostExecute(dataObj);
            pDialog.cancel();
            // On null, from any failure, the dialog still closes but the listener is skipped, so
            // listeners of this task never receive null.
            if(dataObj!=null){
                listener.setupView(dataObj);
            }
        }
    }

}
