/*
 * Parses a YouTube playlist-style response into a list of video entries, one for each element of
 * "items", reading each item's snippet for the video id, title, standard thumbnail URL and
 * description. Index-based accessors read one field from the entry at that position. getvideoUri
 * builds a watch link by appending the video id to the stored prefix.
 */
package com.dralevan.vo;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoObject extends ArrayList<VideoObject.video>{
	private String youtube = "https://www.youtube.com/watch?v=";
	private int length = 0;
	
	private String tag = "DEFAULT";
	
	/**
	 * A non-static inner class, so each entry keeps a reference to its enclosing VideoObject, and
	 * serializing an entry also serializes that list.
	 */
	public class video implements Serializable{

		/**
		 * Returns the same value as getvideoId.
		 */
		public String getVideo() {
			return videoId;
		}

		String title,videoId,description,url;

		public String getdescription() {
			return description;
		}

		public String gettitle() {
			return title;
		}

		public String geturl() {
			return url;
		}

		public String getvideoId() {
			return videoId;
		}


		public void setdescription(String description) {
			this.description = description;
		}

		public void settitle(String title) {
			this.title = title;
		}

		public void seturl(String url) {
			this.url = url;
		}

		public void setvideoId(String videoId) {
			this.videoId = videoId;
		}


	}
	
	public video getVideo(int i) {
		return this.get(i);
	}
	
	public String getdescription(int i) {
		return  this.get(i).getdescription();
	}

	public int getlength() {
		return length;
	}

	public String gettitle(int i) {
		return this.get(i).gettitle();
	}

	public String geturl(int i) {
		return this.get(i).geturl();
	}

	public String getvideoId(int i) {
		return this.get(i).getvideoId();
	}
	
	/**
	 * If the entry has no videoId, string concatenation appends "null" to the prefix.
	 */
	public Uri getvideoUri(int i) {
		return Uri.parse(youtube + this.get(i).getvideoId());
	}

	public VideoObject(JSONObject object) throws JSONException {

		// A missing "items" key, or an item without "snippet", throws JSONException and aborts the
		// constructor. Each nested value is taken with getString and parsed again, so it may
		// arrive as an object or as JSON text.
		JSONArray array = new JSONArray(object.getString("items"));
		length  = array.length();

		for(int i=0 ; i<getlength() ; i++){

			video data = new video();

			JSONObject jsonObject = new JSONObject(array.getJSONObject(i).getString("snippet"));

			if(!jsonObject.isNull("resourceId")){
				JSONObject jsonObjectResource = new JSONObject(jsonObject.getString("resourceId"));

				if(!jsonObjectResource.isNull("videoId"))
					data.setvideoId(jsonObjectResource.getString("videoId"));
			}

			if(!jsonObject.isNull("title")){
				data.settitle(jsonObject.getString("title"));
			}

			// Only the "standard" thumbnail size is read; when it is absent, url stays null.
			if(!jsonObject.isNull("thumbnails")){
				JSONObject jsonObjectThumbnails = new JSONObject(jsonObject.getString("thumbnails"));

				if(!jsonObjectThumbnails.isNull("standard")){
					JSONObject jsonObjectStandard = new JSONObject(jsonObjectThumbnails.getString("standard"));

					if(!jsonObjectStandard.isNull("url"))
						data.seturl(jsonObjectStandard.getString("url"));
				}
			}

			if(!jsonObject.isNull("description"))
				data.setdescription(jsonObject.getString("description"));			
			 
			add(data);
		}

	}
	public String getTag() {
		return tag;
	}
	
	public void setTag(String data) {
		this.tag = data;
	}
	

}
