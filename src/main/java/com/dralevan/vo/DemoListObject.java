/*
 * Turns a JSON response into a list of demo entries, plus a separate list of admin entries that
 * can cross an Android process boundary as a Parcelable. The constructor reads the "data" field as
 * a JSON array string and builds one demo per element. Each element whose mode is "admin" also
 * gets an admin entry, whose status comes from a request made through isAdminDevice while the
 * constructor runs. The indexed getters read either DemoList or AdminList, and index i means a
 * different entry in each list. writeToParcel and the private Parcel constructor must keep the
 * same field order.
 */
package com.dralevan.vo;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoListObject implements Parcelable {
	private final String apiUrl;
	/**
	 * Set once to the size of the data array; after JSON construction it equals DemoList's size,
	 * and the loop below uses it as its bound.
	 */
	private int length = 0;
	private ArrayList<demo> DemoList;
	private ArrayList<admin> AdminList;
	/**
	 * Used only to read the device id during JSON construction; it is not written to the parcel,
	 * so an unparcelled object holds null here.
	 */
	private Activity activity;
	/**
	 * Stays null when the response has no "token" key or its value is JSON null.
	 */
	public String token;
	
	/**
	 * Reads in exactly the order writeToParcel writes (apiUrl, length, token, demos, admins), so a
	 * change to one side must be mirrored on the other.
	 */
	private DemoListObject(Parcel in) {
		apiUrl = in.readString();
		length = in.readInt();
		token = in.readString();
		DemoList = in.createTypedArrayList(demo.CREATOR);
		AdminList = in.createTypedArrayList(admin.CREATOR);
	}

	public DemoListObject(JSONObject obj, String apiUrl, Activity activity)
			throws IOException, JSONException {
		this.activity = activity;
		this.apiUrl = apiUrl;
		// data
		String data = obj.getString("data");
		JSONArray array = new JSONArray(data);
		length = array.length();
		DemoList = new ArrayList<demo>();
		AdminList = new ArrayList<admin>();
		if (!obj.isNull("token")) {
			token = obj.getString("token");
		}

		// For three elements where only the second has mode "admin", DemoList ends with three
		// entries and AdminList with one, stored at admin index 0 rather than 1.
		for (int i = 0; i < getlength(); i++) {
			demo f = new demo();
			JSONObject obj2 = array.getJSONObject(i);

			if (!obj2.isNull("appId")) {
				f.setappId(obj2.getString("appId"));
			}
			if (!obj2.isNull("appName")) {
				f.setappName(obj2.getString("appName"));
			}
			if (!obj2.isNull("iconPath")) {
				f.seticonPath(obj2.getString("iconPath"));
			}
			if (!obj2.isNull("splashPath")) {
				f.setsplashPath(obj2.getString("splashPath"));
			}
			if (!obj2.isNull("mode")) {
				String mode = obj2.getString("mode");
				f.setmode(mode);

				// The match is case-sensitive, so "Admin" produces no admin entry; appId and
				// appName are copied from f, so they must be set above before this point.
				if (mode.equals("admin")) {
					admin a = new admin();
					a.setappId(f.getappId());
					a.setappName(f.getappName());
					// One request per admin entry happens inside the constructor, and any
					// IOException or JSONException from it aborts construction.
					a.setStatus(isAdminDevice(a.getappId()));
					AdminList.add(a);
				}

			}
			DemoList.add(f);
		}
	}

	public static class demo implements Parcelable {
		String appId;
		String appName;
		String iconPath;
		String splashPath;
		String mode;
		String demoappId;

		demo(Parcel in) {
			appId = in.readString();
			appName = in.readString();
			iconPath = in.readString();
			splashPath = in.readString();
			mode = in.readString();
			demoappId = in.readString();
		}

		public demo() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(appId);
			dest.writeString(appName);
			dest.writeString(iconPath);
			dest.writeString(splashPath);
			dest.writeString(mode);
			dest.writeString(demoappId);
		}

		public static final Creator<demo> CREATOR = new Creator<demo>() {
			@Override
			public demo createFromParcel(Parcel in) {
				return new demo(in);
			}

			@Override
			public demo[] newArray(int size) {
				return new demo[size];
			}
		};

		public String getappId() {
			return this.appId;
		}

		public String getappName() {
			return this.appName;
		}

		public String geticonPath() {
			return this.iconPath;
		}

		public String getsplashPath() {
			return this.splashPath;
		}

		public String getmode() {
			return this.mode;
		}

		public String getdemoappId() {
			return this.demoappId;
		}

		public void setappId(String appId) {
			this.appId = appId;
		}

		public void setappName(String appName) {
			this.appName = appName;
		}

		public void seticonPath(String iconPath) {
			this.iconPath = iconPath;
		}

		public void setsplashPath(String splashPath) {
			this.splashPath = splashPath;
		}

		public void setmode(String mode) {
			this.mode = mode;
		}

	}

	/**
	 * status is a boxed Boolean; writeValue and readValue carry it through the parcel, including
	 * null.
	 */
	static class admin implements Parcelable {
		Boolean status;
		String appId;
		String appName;

		admin(Parcel in) {
			appId = in.readString();
			appName = in.readString();
			status = (Boolean) in.readValue(Boolean.class.getClassLoader());
		}

		public admin() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(appId);
			dest.writeString(appName);
			dest.writeValue(status);
		}

		public static final Creator<admin> CREATOR = new Creator<admin>() {
			@Override
			public admin createFromParcel(Parcel in) {
				return new admin(in);
			}

			@Override
			public admin[] newArray(int size) {
				return new admin[size];
			}
		};

		public Boolean getStatus() {
			return this.status;
		}

		/**
		 * Returns Object, which is why getAdminName casts the result to String.
		 */
		public Object getName() {
			return this.appName;
		}

		public String getappId() {
			return this.appId;
		}

		/**
		 * Returns appId, the same value as getappId.
		 */
		public String getdemoappId() {
			return this.appId;
		}

		public void setStatus(Boolean status) {
			this.status = status;
		}

		public void setappId(String appId) {
			this.appId = appId;
		}

		public void setappName(String appName) {
			this.appName = appName;
		}
	}

	public ArrayList<admin> getAdminList() {
		return AdminList;
	}

	public int getAdminListLength() {
		return AdminList.size();
	}

	private ArrayList<demo> getDemoList() {
		return DemoList;
	}

	/**
	 * The device id placeholder is replaced first, then the app id. The result is true only when
	 * the response has a non-null "status" that reads as true; a missing, null or false status
	 * gives false.
	 */
	private Boolean isAdminDevice(String appID) throws IOException,
			JSONException {
		String url = apiUrl + "?action=getAdminDevice&appid=:app_id&uuid=:device_uuid";

		url = url.replace(":device_uuid", Util.getAndroidID(activity));
		url = url.replace(":app_id", appID);

		Util.Log("getAdminDevice", url);

		JSONObject obj = JsonReader.main(url);

		if (!obj.isNull("status")) {
			if (obj.getBoolean("status")) {
				Util.Log("getAdminDevice", "true" + appID);
				return true;
			}
		}
		return false;
	}
	public demo getdemo(int i) {
		return this.getDemoList().get(i);
	}

	public String getAdminListappId(int i) {
		return AdminList.get(i).getdemoappId();
	}

	/**
	 * Linear search by appId, in which the first match wins; when no admin entry matches, the
	 * result is false.
	 */
	public boolean getAdminStatus(String appID) {
		boolean status = false;
		for (int i = 0; i < AdminList.size(); i++) {
			if (appID.equals(AdminList.get(i).getappId())) {
				status = AdminList.get(i).getStatus();
				break;
			}
		}
		return status;
	}

	public String getappId(int i) {
		return DemoList.get(i).getappId();
	}

	public String getappName(int i) {
		return DemoList.get(i).getappName();
	}

	public CharSequence getadminappId(int i) {
		return AdminList.get(i).getappId();
	}

	public String getdemoappId(int i) {
		return DemoList.get(i).getdemoappId();
	}

	public String geticonPath(int i) {
		return DemoList.get(i).geticonPath();
	}

	/**
	 * Indexes AdminList, not DemoList; the unboxing relies on status having been set by the
	 * constructor or by the parcel.
	 */
	public boolean getAdminStatus(int i) {
		return AdminList.get(i).getStatus();
	}

	public String getAdminName(int i) {
		return (String) AdminList.get(i).getName();
	}

	public int getlength() {
		return length;
	}

	public String getsplashPath(int i) {
		return DemoList.get(i).getsplashPath();
	}

	/**
	 * Changes the stored admin in place; set(i, a) puts back the same object.
	 */
	public void setAdminStatus(int i, boolean status) {
		admin a = AdminList.get(i);
		a.setStatus(status);
		AdminList.set(i, a);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Field order here defines the parcel layout that the private constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(apiUrl);
		dest.writeInt(length);
		dest.writeString(token);
		dest.writeTypedList(DemoList);
		dest.writeTypedList(AdminList);
	}
	
	public static final Parcelable.Creator<DemoListObject> CREATOR = new Creator<DemoListObject>() {

		@Override
		public DemoListObject createFromParcel(Parcel source) {
			return new DemoListObject(source);
		}

		@Override
		public DemoListObject[] newArray(int size) {
			return new DemoListObject[size];
		}
	};
	
}
