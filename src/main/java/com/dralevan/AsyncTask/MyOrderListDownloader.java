/*
 * Fetches the courses a logged-in member has bought, each with its video groups, and turns the
 * nested JSON into a list of MyCourseObject on a worker thread. Nested loops walk the course,
 * group and video levels, copying each field only when it is present. Video ids are decrypted with
 * a key built from the access token. Any network or parse error at any depth discards everything
 * collected so far and yields null. In that case onPostExecute only stops the spinner.
 */
package com.dralevan.AsyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.vo.MyCourseObject;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result is a raw ArrayList whose elements are MyCourseObject instances.
 */
public class MyOrderListDownloader extends AsyncTask<Void, Void,ArrayList>{
    private final String userAccessToken;
    private DownloaderListener listener;
    private final SwipeRefreshLayout mAbPullToRefreshView;
    private final Activity activity;
    private ArrayList courseVideoArrayList;

    public MyOrderListDownloader(Activity activity, DownloaderListener listener,  SwipeRefreshLayout mAbPullToRefreshView, String userAccessToken){
        this.activity = activity;
        this.listener = listener;
        this.mAbPullToRefreshView = mAbPullToRefreshView;
        this.userAccessToken = userAccessToken;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {

        // A fresh list is made on each run. With an empty data array the listener receives this
        // empty list rather than null.
        courseVideoArrayList = new ArrayList();
        JSONObject json = null;
        String url = Util.ReformabitAPI + "?action=getVideoListByLoginId&appId=com.zenbetix.sports.reformabit&loginType=FB&loginId="+userAccessToken;
        Util.Log("url", url);
        try {
            json = JsonReader.main(url);
            // Parsing the string form of "data" accepts either an array or an array held in a
            // string. A missing key throws and ends in null.
            String dataString = json.getString("data");
            JSONArray mCourseArray = new JSONArray(dataString);
            int len = mCourseArray.length();
            for (int i = 0; i < len; i++) {
                MyCourseObject mMyCourseObject = new MyCourseObject();
                JSONObject mCourseObject = mCourseArray.getJSONObject(i);
                if(!mCourseObject.isNull("serviceId")){
                    mMyCourseObject.setServiceId(mCourseObject.getString("serviceId"));
                }
                if(!mCourseObject.isNull("serviceName")){
                    mMyCourseObject.setServiceName(mCourseObject.getString("serviceName"));
                }
                if(!mCourseObject.isNull("purchaseDate")){
                    mMyCourseObject.setPurchaseDate(mCourseObject.getString("purchaseDate"));
                }
                if(!mCourseObject.isNull("isCompleted")){
                    mMyCourseObject.setIsCompleted(mCourseObject.getBoolean("isCompleted"));
                }
                if(!mCourseObject.isNull("videoGroupList")){
                    JSONArray mCoureVideoArray = mCourseObject.getJSONArray("videoGroupList");
                    int videoGroupSize = mCoureVideoArray.length();
                    // The group list is pre-sized to the JSON count. It then gets one group per
                    // JSON entry, even when an entry carries none of the known fields.
                    mMyCourseObject.setMyCourseVideoGroupList(new ArrayList<MyCourseObject.MyCourseVideoGroup>(videoGroupSize));
                    for(int j=0;j<videoGroupSize;j++){
                        JSONObject myCourseVideoGroupObject = mCoureVideoArray.getJSONObject(j);

                        MyCourseObject.MyCourseVideoGroup mMyCourseVideoGroup = new MyCourseObject.MyCourseVideoGroup();
                        if(!myCourseVideoGroupObject.isNull("videoGroupId")){
                            mMyCourseVideoGroup.setVideoGroupId(myCourseVideoGroupObject.getString("videoGroupId"));
                        }
                        if(!myCourseVideoGroupObject.isNull("videoGroupName")){
                            mMyCourseVideoGroup.setVideoGroupName(myCourseVideoGroupObject.getString("videoGroupName"));
                        }
                        if(!myCourseVideoGroupObject.isNull("videoList")){
                            JSONArray videoIdListArray = myCourseVideoGroupObject.getJSONArray("videoList");
                            int videoSize = videoIdListArray.length();
                            // These five lists only use the video count as their starting
                            // capacity. Each list grows only for videos that carry its field, so
                            // the lists line up by index only when every video has all five
                            // fields. For example, with two videos where the second lacks
                            // videoTitle, the id list gets two entries and the title list one.
                            mMyCourseVideoGroup.setVideoIdList(new ArrayList<String>(videoSize));
                            mMyCourseVideoGroup.setVideoTitleList(new ArrayList<String>(videoSize));
                            mMyCourseVideoGroup.setVideoDescriptionList(new ArrayList<String>(videoSize));
                            mMyCourseVideoGroup.setVideoThumbnails(new ArrayList<String>(videoSize));
                            mMyCourseVideoGroup.setExpiryDateList(new ArrayList<String>(videoSize));
                            for(int k=0;k<videoSize;k++){
                                JSONObject videoIdObject = videoIdListArray.getJSONObject(k);
                                if(!videoIdObject.isNull("videoId")){
                                    // A null token skips only the id; the title, description,
                                    // thumbnail and expiry lists still fill for that video.
                                    if(userAccessToken!=null){
                                        Util.Log("encrypted", videoIdObject.getString("videoId"));
                                        // video ids arrive encrypted with the login type and id as key
                                        mMyCourseVideoGroup.addPurchaseDate(Util.decrypt(videoIdObject.getString("videoId"),"FB"+userAccessToken));
                                    }
                                }if(!videoIdObject.isNull("videoTitle")){
                                    mMyCourseVideoGroup.addVideoTitle(videoIdObject.getString("videoTitle"));
                                }if(!videoIdObject.isNull("videoDescription")){
                                    mMyCourseVideoGroup.addVideoDescription(videoIdObject.getString("videoDescription"));
                                }if(!videoIdObject.isNull("videoThumbnails")){
                                    mMyCourseVideoGroup.addVideoThumbnails(videoIdObject.getString("videoThumbnails"));
                                }if(!videoIdObject.isNull("expiryDate")){
                                    mMyCourseVideoGroup.addExpiryDate(videoIdObject.getString("expiryDate"));
                                }
                            }
                        }
                        mMyCourseObject.addMyCourseVideoGroup(mMyCourseVideoGroup);
                    }
                }
                courseVideoArrayList.add(mMyCourseObject);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A failure inside one course drops every course already parsed, not just that one.
            courseVideoArrayList = null;
        }
        Util.Log("readVideo end", "readVideo end");
        return courseVideoArrayList;
    }

    @Override
    protected void onPostExecute(ArrayList arrayList) {
        super.onPostExecute(arrayList);
        // The spinner is turned off only if it is still on.
        if(mAbPullToRefreshView.isRefreshing()){
            mAbPullToRefreshView.setRefreshing(false);
        }
        // The listener is called only with a list, which may be empty. A null result just stops
        // the spinner.
        if(arrayList!=null){
            listener.setupView(arrayList);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The layout is final and used here without a null check, so callers must supply one.
        mAbPullToRefreshView.setRefreshing(true);
    }
}
