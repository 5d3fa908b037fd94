/*
 * Parses the "data" member of a JSON object into a list of album items with picture, thumbnail and
 * source strings, and lets each item pass between Android components as a Parcelable. Items are
 * stored in the private AlbumItem list. getlength and the position-based getters all read from
 * that list, not from the inherited ArrayList contents.
 */
package com.dralevan.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumItemObject extends ArrayList<AlbumItemObject.album> {

    /**
     * Holds every parsed item in array order; the constructor is its only writer.
     */
    private final ArrayList<AlbumItemObject.album> AlbumItem = new ArrayList<album>();
    
    public AlbumItemObject(JSONObject object) throws JSONException
    {
        // The value of "data" is read as text and reparsed, so a missing key, or text that is not
        // a JSON array, makes the constructor throw JSONException.
        String temp = object.getString("data");
        JSONArray tempArray = new JSONArray(temp);
        for(int i = 0 ;i < tempArray.length();i++)
        {
            album templist = new album();
            JSONObject json = tempArray.getJSONObject(i);
            if(!json.isNull("picture"))
                templist.setpicture(json.getString("picture"));

            if(!json.isNull("thumbnail"))
                templist.setthumbnail(json.getString("thumbnail"));
            
            if(!json.isNull("source"))
                templist.setsource(json.getString("source"));
            
            AlbumItem.add(templist);
        }
    }
    
    public static class album implements Parcelable
    {
        String picture;
        String thumbnail;
        String source;
        
        public album()
        {
            
        }
        
        /**
         * Reads the three strings in the same order that writeToParcel writes them; changing one
         * order without the other would swap fields between items.
         */
        protected album(final Parcel in) {
            this.picture = in.readString();
            this.thumbnail = in.readString();
            this.source = in.readString();
        }
        
        /**
         * Android uses this creator to rebuild album instances, and arrays of them, when
         * unparceling.
         */
        public static final Parcelable.Creator<album> CREATOR = new Parcelable.Creator<album>() {
            @Override
            public album createFromParcel(final Parcel in) {
                return new album(in);
            }

            @Override
            public album[] newArray(final int size) {
                return new album[size];
            }
        };
        
        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }
        
        public String getpicture()
        {
            return picture;
        }
        
        public String getsource()
        {
            return source;
        }
        
        public String getthumbnail()
        {
            return thumbnail;
        }
        
        public void setpicture(String picture)
        {
            this.picture = picture;
        }
        
        public void setsource(String source)
        {
            this.source = source;
        }
        
        public void setthumbnail(String thumbnail)
        {
            this.thumbnail = thumbnail;
        }
        
        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(this.picture);
            dest.writeString(this.thumbnail);
            dest.writeString(this.source);
        }
    }
    
    public int getlength()
    {
        return AlbumItem.size();
    }
    
    /**
     * position must lie in 0 to getlength() - 1, otherwise ArrayList.get throws
     * IndexOutOfBoundsException; the same holds for getthumbnail and getsource.
     */
    public String getpicture(int position)
    {
        return AlbumItem.get(position).getpicture();
    }
    
    public String getthumbnail(int position)
    {
        return AlbumItem.get(position).getthumbnail();
    }
    
    public String getsource(int position)
    {
        return AlbumItem.get(position).getsource();
    }
    
}
