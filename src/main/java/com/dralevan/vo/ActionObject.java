/*
 * Turns a JSON object whose values are themselves objects into a map from each top-level key to an
 * action that holds optional type, view and value strings. The constructor does all the parsing
 * once. Callers then read fields by key through gettype, getvalue and getview, which return an
 * empty string when the key is absent.
 */
package com.dralevan.vo;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionObject extends HashMap<String, ActionObject.action> {
	
    /**
     * Holds one entry's three string fields; any field that is missing or JSON null in the source
     * stays null.
     */
    class action implements Serializable
    {
           String type;
           String view;
           String value;
           
           public String gettype()
           {
               return type;
           }
           
           public String getvalue()
           {
               return value;
           }
           
           public String getview()
           {
               return view;
           }

           public void settype(String type)
           {
               this.type = type;
           }
           
           public void setvalue(String value)
           {
               this.value = value;
           }
            
           public void setview(String path)
           {
               this.view = path;
           }
           
       }
   /**
    * Number of top-level keys in the source JSON, fixed at construction and used as the loop
    * bound.
    */
   private int length=0;
   
   public ActionObject(JSONObject json) throws JSONException
   {
       length = json.length();
       for(int i = 0 ; i < getlength(); i++)
       {
           // Keys are taken by position from names(); with zero keys the loop never runs, so
           // names() is not consulted. Each value must itself be a JSON object, or getJSONObject
           // throws JSONException.
           String tag = (String) json.names().get(i);
           JSONObject object = json.getJSONObject(tag);
           action tempaction = new action();
           
           if(!object.isNull("type"))
               tempaction.settype(object.getString("type"));
           
           if(!object.isNull("view"))
               tempaction.setview(object.getString("view"));
           
           if(!object.isNull("value"))
               tempaction.setvalue(object.getString("value"));
           
            put(tag, tempaction);
           
       }   
   }
   
   /**
    * For an absent key, get returns null, the call then throws NullPointerException, and the catch
    * leaves the default "". For a present key whose type was never set, the result is null, not
    * "". getvalue and getview follow the same rule.
    */
   public String gettype(String key)
   {
       String returnvalue = "";
       try{   returnvalue =  get(key).gettype();}
       catch (NullPointerException e){}
       return  returnvalue;
   }
   
   public String getvalue(String key)
   {
       String returnvalue ="";
       try{   returnvalue = get(key).getvalue(); }
       catch (NullPointerException e){}
       return returnvalue;   
   }
   
   public String getview(String key)
   {
       String returnvalue ="";
       try{   returnvalue =  get(key).getview(); }
       catch (NullPointerException e){}
       return returnvalue;
   }
   
   
   
    private int getlength()
    {
        return length == 0? 0 : length;
    }
	
}
