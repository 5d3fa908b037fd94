/*
 * Holds theme settings as name-to-string pairs from a flat JSON object and answers lookups,
 * returning a fixed default when a name is missing. It is built either from JSON or from a Parcel
 * written by writeToParcel, which stores the key count and then the serialized map, in that order.
 */
package com.dralevan.vo;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetix.como.library.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeObject implements Parcelable {
	
	private int length = 0;
	/**
	 * Keys whose JSON value is null are never stored, so lookups for them fall back to the
	 * getters' defaults.
	 */
	private final HashMap<String, String> Theme;
	
	protected ThemeObject(Parcel in) {
        length = in.readInt();
        Theme = (HashMap<String, String>)in.readSerializable();
    }

    public static final Creator<ThemeObject> CREATOR = new Creator<ThemeObject>() {
        @Override
        public ThemeObject createFromParcel(Parcel in) {
            return new ThemeObject(in);
        }

        @Override
        public ThemeObject[] newArray(int size) {
            return new ThemeObject[size];
        }
    };
    
	public ThemeObject(JSONObject jsonObject) throws JSONException {
		length = jsonObject.length();
		Theme = new HashMap<String, String>();

		// names() is indexed in step with length(); with an empty object the loop never runs.
		for(int i = 0 ; i < getlength() ; i++){
			String attr = (String) jsonObject.names().get(i);
			if(!jsonObject.isNull(attr))
				Theme.put(attr,jsonObject.getString(attr));			
		}
	}

	private int getlength() {
		return length;
	}

	@Override
    public int describeContents() {
        return 0;
    }
	
    /**
     * A missing name returns gray. A present value that Color.parseColor cannot read throws
     * IllegalArgumentException.
     */
    public int getColor(String name){
		return Theme.get(name) == null?
				Color.GRAY : Color.parseColor(Theme.get(name)) ;
	}

	/**
	 * A missing name gives the font name "Raleway"; getStringColor below likewise falls back to
	 * the hex string "#000000".
	 */
	public String getFont(String name){
		return Theme.get(name) == null?
				"Raleway" : Theme.get(name) ;
	}

	public String getStringColor(String name){
		return Theme.get(name) == null?
				"#000000" : Theme.get(name) ;
	}


	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(length);
        dest.writeSerializable(Theme);
    }

}
