/*
 * Holds a message history as a list of talk entries, one per element of a JSON array, kept in
 * array order. For each recognized key, the constructor copies the string value only when the key
 * is present and not JSON null, so absent fields stay null. ImgSrc64 is cut down to a single
 * comma-separated token before it is stored. talk is an inner, non-static class, so each talk
 * refers to its enclosing list, and serializing a talk also serializes that list.
 */
package com.dralevan.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object is itself the list, so callers iterate it or call get(i) directly.
 */
public class HistoryItemObject extends ArrayList<HistoryItemObject.talk> implements
Serializable {

	public HistoryItemObject() {
		super();
	}


	/**
	 * A non-object array element makes getJSONObject throw JSONException, so no list is returned
	 * at all.
	 */
	public HistoryItemObject(JSONArray array)
			throws JSONException {

		super();
		int length = array.length();

		for (int i = 0; i < length; i++) {

			JSONObject json = array.getJSONObject(i);

			talk t = new talk();

			// getString also turns non-string values such as numbers into their text, so a numeric
			// MsgType is stored as a string.
			if (!json.isNull("MsgContent"))
				t.setMsgContent(json.getString("MsgContent"));

			if (!json.isNull("MsgType"))
				t.setMsgType(json.getString("MsgType"));

			if (!json.isNull("ImgSrc"))
				t.setImgSrc(json.getString("ImgSrc"));

			// Keeps the second comma-separated token: "head,body,tail" gives "body". A value with
			// one token, such as a bare encoded image or ",body", is kept as that token.
			if (!json.isNull("ImgSrc64")) {

				String base64 = json.getString("ImgSrc64");
				// The tokenizer skips empty tokens: "a,,b" stores "b". An empty string has no
				// tokens, so first falls back to base64 and the empty string is stored.
				StringTokenizer tok = new StringTokenizer(base64, ",");
				String first = tok.hasMoreTokens() ? tok.nextToken() : base64;
				t.setImgSrc64(tok.hasMoreTokens() ? tok.nextToken() : first);
			}

			if (!json.isNull("ImgSrc64enc"))
				t.setImgSrc64enc(json.getString("ImgSrc64enc"));

			if (!json.isNull("CreateDateTime"))
				t.setCreateDateTime(json.getString("CreateDateTime"));

			if (!json.isNull("Username"))
				t.setUsername(json.getString("Username"));

			if (!json.isNull("UserTel"))
				t.setUserTel(json.getString("UserTel"));

			if (!json.isNull("OrderNumber"))
				t.setOrderNumber(json.getString("OrderNumber"));

			if (!json.isNull("OrderAmount"))
				t.setOrderAmount(json.getString("OrderAmount"));

			// Keys in this group use a second naming style; one element may fill fields from
			// either group or from both.
			if (!json.isNull("messageId")) {
				t.setMessageId(json.getString("messageId"));
			}
			if (!json.isNull("loginId")) {
				t.setLoginId(json.getString("loginId"));
			}
			if (!json.isNull("videoId")) {
				t.setVideoId(json.getString("videoId"));
			}
			if (!json.isNull("messageType")) {
				t.setMessageType(json.getString("messageType"));
			}
			if (!json.isNull("message")) {
				t.setMessage(json.getString("message"));
			}
			if (!json.isNull("fileUrl")) {
				t.setFileUrl(json.getString("fileUrl"));
			}
			if (!json.isNull("timestamp")) {
				t.setTimestamp(json.getString("timestamp"));
			}
			this.add(t);

		}

	}

	public class talk implements Serializable { 

		private String msgContent;
		private String msgType;
		private String imgSrc;
		private String imgSrc64;
		private String imgSrc64enc;
		private String createDateTime;
		private String username;
		private String userTel;
		private String orderNumber;
		private String orderAmount;

		private String messageId;
		private String loginId;
		private String videoId;
		private String messageType;
		private String message;
		private String fileUrl;
		private String timestamp;
		
		public String getCreateDateTime() {
			return createDateTime;
		}

		public String getFileUrl() {
			return fileUrl;
		}

		public String getImgSrc() {
			return imgSrc;
		}


		public String getMessage() {
			return message;
		}

		public String getMessageType() {
			return messageType;
		}

		public String getMsgContent() {
			return msgContent;
		}

		public String getMsgType() {
			return msgType;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getVideoId() {
			return videoId;
		}

		public void setCreateDateTime(String createDateTime) {
			this.createDateTime = createDateTime;
		}

		public void setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
		}

		public void setImgSrc(String imgSrc) {
			this.imgSrc = imgSrc;
		}

		public void setImgSrc64(String imgSrc64) {
			this.imgSrc64 = imgSrc64;
		}

		public void setImgSrc64enc(String imgSrc64enc) {
			this.imgSrc64enc = imgSrc64enc;
		}

		

		public void setLoginId(String loginId) {
			this.loginId = loginId;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setMessageId(String messageId) {
			this.messageId = messageId;
		}

		public void setMessageType(String messageType) {
			this.messageType = messageType;
		}

		public void setMsgContent(String msgContent) {
			this.msgContent = msgContent;
		}

		public void setMsgType(String msgType) {
			this.msgType = msgType;
		}

		public void setOrderAmount(String orderAmount) {
			this.orderAmount = orderAmount;
		}

		public void setOrderNumber(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public void setUserTel(String userTel) {
			this.userTel = userTel;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setVideoId(String videoId) {
			this.videoId = videoId;
		}
	}

}
