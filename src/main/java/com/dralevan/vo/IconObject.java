/*
 * Maps each top-level key of a JSON object to an icon that holds that key's imageType, encodeType
 * and image strings. The key-based getters call get, so a key that was never put gives a
 * NullPointerException instead of null.
 */
package com.dralevan.vo;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IconObject extends HashMap<String, IconObject.icon> {
	/**
	 * Captured once from the source object; later put or remove calls do not update it.
	 */
	private int length = 0;

	public IconObject(JSONObject o) throws JSONException {

		length = o.length();

		for (int i = 0; i < this.getlength(); i++) {
			// The loop does not run for an empty object, so names(), which returns null for an
			// empty object, is never called in that case.
			String key = (String) o.names().get(i);

			icon f = new icon();

			// A value that is not a JSON object makes getJSONObject throw JSONException, which
			// ends construction.
			JSONObject obj = o.getJSONObject(key);

			if (!obj.isNull("imageType")) {
				f.setimageType(obj.getString("imageType"));
			}

			if (!obj.isNull("encodeType")) {
				f.setencodeType(obj.getString("encodeType"));
			}

			if (!obj.isNull("image")) {
				f.setimage(obj.getString("image"));
			}

			this.put(key, f);

		}
	}

	class icon implements Serializable {
		String image;
		String imageType;
		String encodeType;

		public String getencodeType() {
			return encodeType;
		}

		public String getimage() {
			return image;
		}

		public String getimageType() {
			return imageType;
		}

		public void setencodeType(String encodeType) {
			this.encodeType = encodeType;
		}

		public void setimage(String image) {
			this.image = image;
		}

		public void setimageType(String imageType) {
			this.imageType = imageType;
		}
	}

	// -----------Value Methods

	private int getlength() {
		return length;
	}

	public String getencodeType(String key) {
		return this.get(key).getencodeType();
	}

	public String getimage(String key) {
		return this.get(key).getimage();
	}

	public String getimageType(String key) {
		return this.get(key).getimageType();
	}

}
