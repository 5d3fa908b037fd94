package com.dralevan.utility;

import com.dralevan.vo.AlbumGridObject;
import com.dralevan.vo.AlbumItemObject;
import com.dralevan.vo.MyCourseObject;
import com.dralevan.vo.NewsObject;
import com.dralevan.vo.ProductObject;
import com.dralevan.vo.VideoObject;

import java.util.ArrayList;
import java.util.HashMap;

public class Storage {
	public NewsObject NewsObject;
	public HashMap VideoObjectHashMap = new HashMap();
	public ArrayList<MyCourseObject> MyCourseObjectList;
	public ProductObject ProductObject;
	public VideoObject VideoObject;
	public AlbumGridObject AlbumObject;
	public HashMap AlbumObjectList = new HashMap();
	// video objects are keyed by their tag, album items by the given key
	public void addVideoObject(VideoObject videoObject) {
		// A second object with the same tag replaces the first.
		VideoObjectHashMap.put(videoObject.getTag(), videoObject);
	}
	public void addAlbumObjectList(String key, AlbumItemObject albumItemObject) {
		AlbumObjectList.put(key, albumItemObject);
	}
	public VideoObject getVideoObject(String key){
		if (VideoObjectHashMap == null)
			return null;
		return (VideoObject)VideoObjectHashMap.get(key);
	}
	public AlbumItemObject getAlbumObject(String key){
		// Returns null both for an unknown key and after clear.
		if (AlbumObjectList != null && AlbumObjectList.containsKey(key))
			return (AlbumItemObject)AlbumObjectList.get(key);
		else
			return null;
	}
	/**
	 * The maps are emptied, not set to null, so the add methods still work after this.
	 */
	public void clear(){
		NewsObject = null;
		VideoObjectHashMap = new HashMap();
		MyCourseObjectList = null;
		ProductObject = null;
		VideoObject = null;
		AlbumObject = null;
		AlbumObjectList = new HashMap();
	}
}
