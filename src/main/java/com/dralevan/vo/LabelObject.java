/*
 * Builds a two-level lookup of label strings from a nested JSON object: an outer key leads to an
 * inner map from inner key to string. The outer map is sent through a parcel as a Serializable
 * HashMap, together with the original count of outer keys.
 */
package com.dralevan.vo;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelObject implements Parcelable {

	private HashMap<String, HashMap> Label;
	/**
	 * Counts every outer key in the source, including the ones skipped for being empty, so it can
	 * be larger than Label.size(); for {"a":{},"b":{"x":"y"}} it is 2 while Label holds only "b".
	 */
	private final int length;

	/**
	 * Reads length and then the map, the same order writeToParcel uses.
	 */
	protected LabelObject(Parcel in) {
		length = in.readInt();

		Label = (HashMap<String, HashMap>) in.readSerializable();
	}

	public LabelObject(JSONObject obj, Activity activity)
			throws JSONException {

		length = obj.length();
		Label = new HashMap<String, HashMap>();

		for (int i = 0; i < this.getlength(); i++) {
			String key1 = (String) obj.names().get(i);
			JSONObject obj2 = obj.getJSONObject(key1);
			int length2 = obj2.length();
			if (length2 != 0) {
				HashMap<String, String> hashMap = new HashMap<String, String>(); 
				 
				for (int j = 0; j < length2; j++) {
					String key2 = (String) obj2.names().get(j);
					// Inner keys with JSON null values are left out, so getLabel returns null for
					// them.
					if (!obj2.isNull(key2))
						hashMap.put(key2, obj2.getString(key2));
				}
				Label.put(key1, hashMap);
			}
		}
	}

	public int getlength() {
		return length;
	}

	/**
	 * Returns null when key2 is absent; throws NullPointerException when key1 is absent or its
	 * inner object was empty.
	 */
	public String getLabel(String key1, String key2) {
		return (String) Label.get(key1).get(key2);
	}
	


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
	  dest.writeInt(length);
	  dest.writeSerializable(Label);
	}

	
	public static final Parcelable.Creator<LabelObject> CREATOR = new Parcelable.Creator<LabelObject>() {
        public LabelObject createFromParcel(Parcel in) {
            return new LabelObject(in);
        }

        public LabelObject[] newArray(int size) {
            return new LabelObject[size];
        }
    };
}
