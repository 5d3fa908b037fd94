/*
 * Turns a JSON configuration object into typed configuration parts and carries them between
 * Android components as a Parcelable. The constructor first compares the "apiUrl" value with the
 * "apiUrlInUse" entry in SharedPreferences, and sets the static RecreateFlag when they differ. It
 * then reads scalar settings from "draleVanConfig" with defaults and runs the read helpers in a
 * fixed order, clearing DataComplete when a part is null. The order matters: readLanguage needs
 * defaultLang already set, and readNavigationList uses the Action built by readAction. Getters and
 * setters expose the parts, and News and Album are filled only through setters or a Parcel.
 */
package com.dralevan.APPAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.vo.ActionObject;
import com.dralevan.vo.AlbumGridObject;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.IconObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.LanguageObject;
import com.dralevan.vo.NavigationObject;
import com.dralevan.vo.NewsObject;
import com.dralevan.vo.ThemeObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadConfigJSON implements Parcelable {
	private String appId;
	private String appName;
	private String apiUrl;
	private String appLayout;
	private String defaultLang;
	/**
	 * splash has no getter and Navigation is public as well as reachable through getNavigation, so
	 * callers may read or replace both directly.
	 */
	public String splash;
	public NavigationObject Navigation;
	private ActionObject Action;
	private IconObject Icon;
	private ContentObject Content;
	private LanguageObject Language;
	private LabelObject Label;
	private AlbumGridObject Album;
	private NewsObject News;
	private ThemeObject Theme;
	private String AppLang;

	/**
	 * Defaults to false, and the constructor also sets false explicitly when the "promote" key is
	 * missing or null.
	 */
	public boolean promote = false;
	/**
	 * Stays 0 when the constructor receives -1 because the assignment is skipped; for example, new
	 * ReadConfigJSON(obj, activity, -1).getadminMode() returns 0.
	 */
	private int adminMode;

	/**
	 * Static and package-visible, so it reflects the most recent construction whose JSON had a
	 * non-null "apiUrl". A construction without that key leaves the earlier value untouched.
	 */
	static boolean RecreateFlag;
	/**
	 * Set true at the start of the constructor and false when any parsed part is null; it is
	 * carried through the Parcel as one byte.
	 */
	public boolean DataComplete;

	public String getapiUrl() {
		return this.apiUrl;
	}

	public String getappName() {
		return this.appName;
	}

	public String getappId() {
		return this.appId;
	}

	public String getappLayout() {
		return this.appLayout;
	}

	public int getadminMode() {
		return this.adminMode;
	}

	/**
	 * Needs an Activity for SharedPreferences and string resources. It throws JSONException when
	 * "draleVanConfig", "draleVanStyle" or a required child key is missing, so no object is
	 * produced.
	 */
	public ReadConfigJSON(JSONObject mainObject, Activity mActivity,
			int adminMode) throws JSONException {
		if (adminMode != -1) {
			this.adminMode = adminMode;
		}
		this.DataComplete = true;
		SharedPreferences mSharedPreferences = mActivity.getSharedPreferences(
				mActivity.getString(R.string.KEY), Context.MODE_PRIVATE);
		// isNull is true both for an absent key and for a JSON null, so either case skips the API
		// URL check entirely.
		if (!mainObject.isNull("apiUrl")) { // check if APIURL exists
			RecreateFlag = false;
			// The cast throws ClassCastException if the value is not a JSON string, for example a
			// number.
			this.apiUrl = (String) mainObject.get("apiUrl");
			Util.Log("apiUrl", this.apiUrl);
			String apiUrlTemp = mSharedPreferences.getString("apiUrlInUse",
					null);
			Util.Log("apiUrlTemp", apiUrlTemp);

			// On first run the stored value is null, so equals returns false and RecreateFlag
			// becomes true. With stored "a" and new "a", the flag stays false.
			if (!this.apiUrl.equals(apiUrlTemp)) {
				RecreateFlag = true;
			}

			// commit writes synchronously, so the stored URL is in place before the rest of the
			// parsing continues.
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("apiUrlInUse", this.apiUrl);
			editor.commit();
			Util.Log("checkAPIURL", "end");
		}
		JSONObject mDraleVanConfigObject = mainObject
				.getJSONObject("draleVanConfig");
		// When the config has no appId, the APPID string resource is used instead.
		if (!mDraleVanConfigObject.isNull("appId")) {
			this.appId = (String) mDraleVanConfigObject.get("appId");
		} else {	// AppID not exist
			this.appId = mActivity.getString(R.string.APPID);
		}

		if (!mDraleVanConfigObject.isNull("appName")) {
			this.appName = (String) mDraleVanConfigObject.get("appName");
		}
		if (!mDraleVanConfigObject.isNull("splash")) {
			this.splash = (String) mDraleVanConfigObject.get("splash");
		}
		if (!mDraleVanConfigObject.isNull("promote")) {
			// The cast requires a JSON boolean; a string such as "true" would throw
			// ClassCastException.
			this.promote = (Boolean) mDraleVanConfigObject.get("promote");
		} else {
			this.promote = false;
		}
		if (!mDraleVanConfigObject.isNull("appLayout")) {
			this.appLayout = (String) mDraleVanConfigObject.get("appLayout");
		} else {
			// The default layout is the string "0", matching the string type read from the JSON
			// value.
			this.appLayout = "0";
		}
		if (!mDraleVanConfigObject.isNull("defaultLang")) {
			this.defaultLang = (String) mDraleVanConfigObject.get("defaultLang");
		} else {
			this.defaultLang = null;
		}

		// Runs after defaultLang is assigned above, because readLanguage may copy defaultLang into
		// AppLang and store it.
		readLanguage(mDraleVanConfigObject, mSharedPreferences);
		if (this.Language == null) {
			this.DataComplete = false;
		}
		readAction(mDraleVanConfigObject);
		if (this.Action == null) {
			this.DataComplete = false;
		}
		readContent(mDraleVanConfigObject);
		if (this.Content == null) {
			this.DataComplete = false;
		}
		// Must follow readAction, because the navigation list is built with the ActionObject
		// returned by getAction.
		readNavigationList(mDraleVanConfigObject);
		if (this.Navigation == null) {
			this.DataComplete = false;
		}
		readIcon(mDraleVanConfigObject);
		if (this.Icon == null) {
			this.DataComplete = false;
		}
		readLabel(mDraleVanConfigObject, mActivity);
		if (this.Label == null) {
			this.DataComplete = false;
		}

		// Style data lives in a separate top-level "draleVanStyle" object beside "draleVanConfig".
		JSONObject mDraleVanStyleObject = mainObject
				.getJSONObject("draleVanStyle");
		readTheme(mDraleVanStyleObject);
		if (this.Theme == null) {
			this.DataComplete = false;
		}
		Util.Log("ReadConfigJSON", "finish");
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them. Moving or adding a field on one
	 * side without the other shifts every later read.
	 */
	protected ReadConfigJSON(Parcel in) {
		appId = in.readString();
		appName = in.readString();
		apiUrl = in.readString();
		appLayout = in.readString();
		defaultLang =in.readString();
		Navigation = in.readParcelable(NavigationObject.class.getClassLoader());
		Action = (ActionObject) in.readSerializable();
		Icon = (IconObject) in.readSerializable();
		Content = (ContentObject) in.readSerializable();
		// The list-backed parts are created empty and then filled by readList, which uses the
		// element class loader so the items can be rebuilt.
		Language = new LanguageObject();
		in.readList(Language, LanguageObject.language.class.getClassLoader());
		Label = in.readParcelable(LabelObject.class.getClassLoader());
		News = new NewsObject();
		in.readList(News, NewsObject.news.class.getClassLoader());
		Album = new AlbumGridObject();
		in.readList(Album, AlbumGridObject.album.class.getClassLoader());
		Theme = in.readParcelable(ThemeObject.class.getClassLoader());
		AppLang = in.readString();
		adminMode = in.readInt();
		DataComplete = in.readByte() != 0;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
		dest.writeString(appName);
		dest.writeString(apiUrl);
		dest.writeString(appLayout);
		dest.writeString(defaultLang);
		dest.writeParcelable(Navigation, flags);
		dest.writeSerializable(Action);
		dest.writeSerializable(Icon);
		dest.writeSerializable(Content);
		dest.writeList(Language);
		dest.writeParcelable(Label, flags);
		dest.writeList(News);
		dest.writeList(Album);
		dest.writeParcelable(Theme, flags);
		dest.writeString(AppLang);
		dest.writeInt(adminMode);
		// The boolean is stored as one byte, 1 for true and 0 for false, and any nonzero byte
		// reads back as true.
		dest.writeByte((byte) (DataComplete ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Used by the Android framework to rebuild instances from a Parcel and to create typed arrays
	 * of them.
	 */
	public static final Creator<ReadConfigJSON> CREATOR = new Creator<ReadConfigJSON>() {
		@Override
		public ReadConfigJSON createFromParcel(Parcel in) {
			return new ReadConfigJSON(in);
		}

		@Override
		public ReadConfigJSON[] newArray(int size) {
			return new ReadConfigJSON[size];
		}
	};

	/**
	 * Reads the action information from the config file.
	 * 
	 * @throws JSONException
	 */
	private void readAction(JSONObject mDraleVanConfigObject)
			throws JSONException {
		// getJSONObject throws JSONException when "action" is missing or is not an object, which
		// aborts the constructor.
		JSONObject mActionObject = mDraleVanConfigObject
				.getJSONObject("action");
		this.Action = new ActionObject(mActionObject);
		Util.Log("read Action", "end");
	}

	/**
	 * Reads the content information from the config file.
	 * 
	 * @throws JSONException
	 */
	private void readContent(JSONObject mDraleVanConfigObject)
			throws JSONException {
		JSONObject mContentObject = mDraleVanConfigObject
				.getJSONObject("content");
		this.Content = new ContentObject(mContentObject);
		Util.Log("read Content", "end");
	}

	/**
	 * Reads the Icon information from the config file.
	 * 
	 * @throws JSONException
	 */
	private void readIcon(JSONObject mDraleVanConfigObject)
			throws JSONException {
		JSONObject mIconObject = mDraleVanConfigObject.getJSONObject("icon");
		this.Icon = new IconObject(mIconObject);
		Util.Log("read Icon", "end");
	}

	/**
	 * Reads the Label information from the config file.
	 * 
	 * @throws JSONException
	 */
	private void readLabel(JSONObject mDraleVanConfigObject, Activity mActivity)
			throws JSONException {
		JSONObject mLabelObject = mDraleVanConfigObject
				.getJSONObject("label");
		this.Label = new LabelObject(mLabelObject, mActivity);
		Util.Log("read Label", "end");
	}

	/**
	 * Reads the Language information from the config file with defaultLang
	 *
	 * @throws JSONException
	 */
	private void readLanguage(JSONObject mDraleVanConfigObject,
			SharedPreferences mSharedPreferences) throws JSONException {
		JSONObject mLanguageObject = mDraleVanConfigObject
				.getJSONObject("language");
		this.Language = new LanguageObject(mLanguageObject);
		// "first" marks a run in which the language is chosen from the config. Any other stored
		// value, including the default "none", takes the else branch.
		String lang_default = mSharedPreferences.getString("language","none");
		if(lang_default.equals("first")){
			if(this.defaultLang != null){
				this.AppLang = this.defaultLang;
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("language", this.AppLang);
				editor.commit();
			}else{
				// With no configured default, the language at index 0 of the parsed list is used.
				this.AppLang = this.Language.getlanguageType(0);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("language", this.AppLang);
				editor.commit();
			}
		}else{
			// If the current language is not among those in the config, the code falls back to
			// defaultLang and stores it, so the next read finds the new value.
			this.AppLang = Util.checkLanguage(mSharedPreferences); // check current language
			if(!this.Language.containsLang(this.AppLang)){
				this.AppLang = this.defaultLang; //App Default Lang
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("language", this.AppLang);
				editor.commit();
			}
		}

		Util.Log("read language", "end");
	}

	/**
	 * Reads the NavigationList information from the config file.
	 * 
	 * @throws JSONException
	 */
	private void readNavigationList(JSONObject mDraleVanConfigObject)
			throws JSONException {
		// The cast throws ClassCastException if "navigationList" is not a JSON array, and get
		// throws JSONException if the key is missing.
		JSONArray mNavigationListObject = (JSONArray) mDraleVanConfigObject
				.get("navigationList");
		this.Navigation = new NavigationObject(mNavigationListObject,
				getAction());
		Util.Log("read NavigationList", "end");
	}

	/**
	 * Reads the Theme information from the config file.
	 * 
	 * @throws JSONException
	 */
	private void readTheme(JSONObject mDraleVanStyleObject)
			throws JSONException {
		// The theme is built from the whole "draleVanStyle" object, not from a child key.
		this.Theme = new ThemeObject(mDraleVanStyleObject);
		Util.Log("read Theme", "end");
	}

	public ActionObject getAction() {
		return this.Action;
	}

	public ContentObject getContent() {
		return this.Content;
	}

	public IconObject getIcon() {
		return this.Icon;
	}

	public LabelObject getLabel() {
		return this.Label;
	}

	public NewsObject getNews() {
		return this.News;
	}

	public AlbumGridObject getAlbum() {
		return this.Album;
	}

	public ThemeObject getTheme() {
		return this.Theme;
	}

	public LanguageObject getLanguage() {
		return this.Language;
	}

	public NavigationObject getNavigation() {
		return this.Navigation;
	}

	/**
	 * Sets the Action, icons, content etc. attributes
	 */
	public void setAction(ActionObject action) {
		Action = action;
	}

	public void setContent(ContentObject content) {
		Content = content;
	}

	public void setIcon(IconObject icon) {
		Icon = icon;
	}

	public void setLabel(LabelObject label) {
		Label = label;
	}

	public void setNews(NewsObject news) {
		News = news;
	}

	public void setAlbum(AlbumGridObject album) {
		Album = album;
	}

	public void setTheme(ThemeObject theme) {
		Theme = theme;
	}

	public void setLanguage(LanguageObject language) {
		Language = language;
	}
}
