/*
 * Parses a JSON array of album descriptions into a list of album records, one per array element
 * and in the same order. Each record holds id, picture, thumbnail, count, name and type as
 * strings. getlength reports the size of the array given to the constructor.
 */
package com.dralevan.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumGridObject extends ArrayList<AlbumGridObject.album> {
    /**
     * Set only by the JSON constructor; objects made with the empty constructor report 0 from
     * getlength even if albums are added later.
     */
    private int length = 0;
    
    public AlbumGridObject()
    {
        
    }
    
    public AlbumGridObject(JSONArray array) throws JSONException
    {
        length = array.length();
        for(int i = 0 ;i < getlength();i++)
        {
            // Throws JSONException if element i is not a JSON object.
            JSONObject object = array.getJSONObject(i);
            album tempalbum = new album();
            // The other fields are read only when id is present. An element without id still adds
            // an album with every field null, so list position i always matches array index i.
            if(!object.isNull("id"))
            {
                tempalbum.setid(object.getString("id"));
                
                if(!object.isNull("picture"))
                    tempalbum.setpicture(object.getString("picture"));
                
                if(!object.isNull("thumbnail"))
                    tempalbum.setthumbnail(object.getString("thumbnail"));
                
                if(!object.isNull("count"))
                    tempalbum.setcount(object.getString("count"));
                
                if(!object.isNull("name"))
                    tempalbum.setname(object.getString("name"));
                
                if(!object.isNull("type"))
                    tempalbum.settype(object.getString("type"));
            }
            add(tempalbum);
        }
        
    }
    
    public int getlength()
    {
        return length;
    }
    
    /**
     * This is a non-static inner class, so each album needs an enclosing AlbumGridObject instance
     * to be created.
     */
    public class album
    {
        String id;
        String picture;
        String thumbnail;
        String count;
        String name;
        String type;
        
        public String getcount()
        {
            return count;
        }
        
        public String getid()
        {
            return id;
        }
        
        public String getname()
        {
            return name;
        }
        
        public String getpicture()
        {
            return picture;
        }
        
        public String getthumbnail()
        {
            return thumbnail;
        }
        
        public String gettype()
        {
            return type;
        }
        
        public void setcount(String count)
        {
            this.count = count;
        }
        
        public void setid(String id)
        {
            this.id = id;
        }
        
        public void setname(String name)
        {
            this.name = name;
        }
        
        public void setpicture(String picture)
        {
            this.picture = picture;
        }
        
        public void setthumbnail(String thumbnail)
        {
            this.thumbnail = thumbnail;
        }
        
        public void settype(String type)
        {
            this.type = type;
        }
        
    }
}
