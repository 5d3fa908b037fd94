/*
 * Serializable holder for one purchased course and its video groups, filled by callers through
 * setters. Each MyCourseVideoGroup keeps parallel lists, so index i across them describes one
 * video. No list is created here, so the matching set method must run before any add or indexed
 * get on that list, or a NullPointerException follows.
 */
package com.dralevan.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class MyCourseObject implements Serializable {

	private String serviceName;
	private String serviceId; 
	private String purchaseDate;
	private boolean isCompleted;
	/**
	 * The setter keeps the caller's list object, so later addMyCourseVideoGroup calls are also
	 * visible through that caller's reference.
	 */
	private ArrayList<MyCourseVideoGroup> myCourseVideoGroupList;

	public void addMyCourseVideoGroup(MyCourseVideoGroup x) {
		myCourseVideoGroupList.add(x);
	}

	public boolean getIsCompleted() {
		return isCompleted;
	}

	public ArrayList<MyCourseVideoGroup> getMyCourseVideoGroupList() {
		return myCourseVideoGroupList;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setIsCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}

	public void setMyCourseVideoGroupList(ArrayList<MyCourseVideoGroup> myCourseVideoGroupList) {
		this.myCourseVideoGroupList = myCourseVideoGroupList;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Static nested class, so serializing a group does not pull in a course object.
	 */
	public static class MyCourseVideoGroup  implements Serializable {

		private String videoGroupId;
		private String videoGroupName; 
		private ArrayList<String> videoDescription;
		private ArrayList<String> videoThumbnails;
		private ArrayList<String> videoTitle;
		private ArrayList<String> videoIdList;
		private ArrayList<String> expiryDateList;

		public void addExpiryDate(String x) {
			expiryDateList.add(x);
		}

		/**
		 * Appends to videoIdList; the value is read back through getVideoId.
		 */
		public void addPurchaseDate(String x) {
			videoIdList.add(x);
		}

		public void addVideoDescription(String x) {
			videoDescription.add(x);
		}

		public void addVideoThumbnails(String x) {
			videoThumbnails.add(x);
		}

		public void addVideoTitle(String x) {
			videoTitle.add(x);
		}
		
		public String getExpiryDate(int x) {
			return expiryDateList.get(x);
		}

		/**
		 * Reports a length only when the id and expiry lists are the same size. For example, 3 ids
		 * and 2 expiry dates give 0, so a loop bounded by it reads nothing; the other lists are
		 * not checked.
		 */
		public int getLength() {
			if (videoIdList.size() == expiryDateList.size())
				return videoIdList.size();
			else
				return 0;
		}

		public String getVideoDescription(int x) {
			return videoDescription.get(x);
		}

		public String getVideoGroupName() {
			return videoGroupName;
		}

		public String getVideoId(int x) {
			return videoIdList.get(x);
		}

		

		public String getVideoThumbnails(int x) {
			return videoThumbnails.get(x);
		}

		public String getVideoTitle(int x) {
			return videoTitle.get(x);
		}
		
		/**
		 * These setters keep the given list objects, so the caller and the group share them.
		 */
		public void setExpiryDateList(ArrayList<String> pExpiryDateList) {
			expiryDateList = pExpiryDateList;
		}

		public void setVideoDescriptionList(ArrayList<String> videoDescriptionList) {
			videoDescription = videoDescriptionList;
		}

		public void setVideoGroupId(String videoGroupId) {
			this.videoGroupId = videoGroupId;
		}

		public void setVideoGroupName(String videoGroupName) {
			this.videoGroupName = videoGroupName;
		}

		public void setVideoIdList(ArrayList<String> videoIdList) {
			this.videoIdList = videoIdList;
		}

		public void setVideoThumbnails(ArrayList<String> thumbnailsList) {
			videoThumbnails = thumbnailsList;
		}

		public void setVideoTitleList(ArrayList<String> videoTitleList) {
			videoTitle = videoTitleList;
		}

	}
}
