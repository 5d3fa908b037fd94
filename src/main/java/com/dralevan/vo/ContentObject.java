/*
 * Parses a JSON object whose top-level values describe screens, keyed by a name the getters call
 * botname, into a map of content records. For each entry the constructor reads headerImage and
 * reparses the itemList text as an array, then scans that array in several passes. Items with
 * iconImage become contact rows, and items with name become location rows and staff members.
 * uploadReceiptText is kept, and category and playlist members fill the product and playlist maps.
 * The getters then look up an entry by botname and read one field, with index i selecting a row in
 * the location or contact lists.
 */
package com.dralevan.vo;

import com.dralevan.utility.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentObject extends HashMap<String,ContentObject.content>{
    
    /**
     * A product's name and id; both stay null unless the source element had both keys.
     */
    public class categoryobj implements Serializable
    {
        String productname;
        String productid;
        
        public String getproductid()
        {
            return productid;
        }
        
        public String getproductname()
        {
            return productname;
        }
        
        public void setproductid(String productid)
        {
            this.productid = productid;
        }
        
        public void setproductname(String productname)
        {
            this.productname = productname;
        }
        
    }
    
    /**
     * A staff member built from an itemList element that has a name key.
     */
    public class staff implements Serializable
    {
        String name;
        String image;
        String title;
        String detail;
        
        public String getDetail()
        {
            return detail;
        }
        
        public String getImage()
        {
            return image;
        }

        public String getName()
        {
            return name;
        }
        
        public String getTitle()
        {
            return title;
        }
        
        public void setDetail(String detail)
        {
            this.detail = detail;
        }
        
        public void setImage(String image)
        {
            this.image = image;
        }
        
        public void setName(String name)
        {
            this.name = name;
        }
        
        public void setTitle(String title)
        {
            this.title = title;
        }
        
    }
    
    /**
     * Everything parsed for one top-level entry. Location and Contactus rows are string maps keyed
     * by the outer class's key constants. Product maps a category group name to its product list,
     * and Playlist maps a category id to a playlist id.
     */
    public class content implements Serializable
    {
        String headerImage;
        
        public Map<String, String> Playlist = new HashMap<String, String>();
        public Map<String, ArrayList<categoryobj>> Product = new HashMap<String, ArrayList<categoryobj>>();
        final ArrayList<Map<String,String>> Location = new ArrayList<Map<String,String>>();
        final ArrayList<Map<String,String>> Contactus = new ArrayList<Map<String,String>>();
        ArrayList<staff> staffList = new ArrayList<staff>();
        String uploadReceiptText;
        
        public void addContactus(HashMap<String,String> item)
        {
            Contactus.add(item);
        }
        
        public void addLocation(HashMap<String,String> address)
        {
            Location.add(address);
        }
        
        /**
         * Replaces the whole map rather than merging, so only the last playlist seen in an entry's
         * itemList survives.
         */
        public void addPlaylist(Map<String,String> playlist)
        {
            this.Playlist = playlist;
        }
        
        /**
         * A second list under the same group name overwrites the first.
         */
        public void addProduct(String name,ArrayList<categoryobj> productlist)
        {
            Product.put(name, productlist);
        }
        
        public void addStaffList(staff item)
        {
            staffList.add(item);
        }
        
        /**
         * Returns the field itself as a raw ArrayList, so rows added later through addContactus
         * are visible to the caller.
         */
        public ArrayList getContactus()
        {
            return Contactus;
        }
        
        /**
         * pos selects the row and item the key. A key absent from that row yields null, and a pos
         * outside the list throws IndexOutOfBoundsException.
         */
        public String getContactusItem(int pos, String item)
        {
            return Contactus.get(pos).get(item);
        }
        
        public ArrayList getLocation()
        {
            return Location;
        }
        
        public String getLocationItem(int pos , String item)
        {
            return Location.get(pos).get(item);
        }
        
        public Map<String, String> getPlaylist()
        {
            return Playlist;
        }
        
        public ArrayList<categoryobj> getProduct(String lang)
        {
            return Product.get(lang);
        }
        
        public ArrayList<staff> getStaffList()
        {
            return staffList;
        }
        
        public String getheaderImage()
        {
            return headerImage;
        }
        
        public String getuploadReceiptText()
        {
            return uploadReceiptText;
        }
        
        public void setheaderImage(String path)
        {
            this.headerImage = path;
        }
        
        public void setuploadReceiptText(String text)
        {
            this.uploadReceiptText = text;
        }
        
    }
    
    /**
     * Static key names for location rows; they are both the JSON keys read from itemList elements
     * and the keys of the stored row maps.
     */
    public static String addressname = "name";
    public static String address1 = "address1";
    public static String address2 = "address2";
    public static String phoneNumber = "phoneNumber";
    public static String officeHour = "officeHour";
    public static String map0 = "map0";
    public static String map1 = "map1";
    
    /**
     * JSON key names read from each entry and its itemList elements; action, iconImage and
     * textLabel also serve as keys of the stored contact rows.
     */
    public String headerImage = "headerImage";
    public String itemList = "itemList";
    public String iconImage = "iconImage";
    public String textLabel = "textLabel";
    public String action = "action";
    public String map = "map";
    public String uploadReceiptText = "uploadReceiptText";
    public String category = "category";
    public String playlist = "playlist";
    
    /**
     * productname and playlistId reuse the keys "name" and "id" inside category and playlist
     * arrays.
     */
    public String productname = "name";
    public String productid = "id";
    
    public String playlistId = "id";
    public String playlistCategoryId = "categoryId";
    
    /**
     * Top-level key count, recorded before parsing and used as the entry loop bound.
     */
    private int length=0;
    
    public ContentObject(JSONObject json) throws JSONException
    {
        
        length = json.length();
        
        for(int i = 0 ; i < getlength(); i++)
        {
            // Keys are taken by position from names(); each value must be a JSON object, or
            // getJSONObject throws.
            String tag = (String) json.names().get(i);
            JSONObject object = json.getJSONObject(tag);
            content tempcontent = new content();
            
            if(!object.isNull(headerImage))
                tempcontent.setheaderImage(object.getString(headerImage));
             // Only entries with an itemList reach the put at the end of this block, so an entry
             // carrying only headerImage is not stored.
             if(!object.isNull(itemList))
            {
               String templist = object.getString(itemList);
               // itemList is read as text and reparsed, so a value that is not a JSON array makes
               // the constructor throw JSONException.
               JSONArray templistArray = new JSONArray(templist);
               // The passes below each rescan the same array independently, so one element can
               // feed several lists when it carries keys for more than one kind.
               int tempArrayLength = templistArray.length();
               
               //<ACTION>
               
               for(int j = 0 ; j < tempArrayLength ; j++)
               {
                   JSONObject temp = templistArray.getJSONObject(j);
                   if(!temp.isNull(iconImage))
                   {
                       // Contact row: iconImage is always present, while textLabel and action are
                       // added only when set, so their getters can return null.
                       HashMap<String,String> tempchild = new HashMap<String,String>();
                       tempchild.put(iconImage,templistArray.getJSONObject(j).getString(iconImage));
                       
                       if(!temp.isNull(textLabel))
                           tempchild.put(textLabel, templistArray.getJSONObject(j).getString(textLabel));
                       
                       if(!temp.isNull(action))
                           tempchild.put(action, templistArray.getJSONObject(j).getString(action));
                       
                       tempcontent.addContactus(tempchild);
                   }
               }
               
               //<ADDRESS>
               
               for(int j = 0 ;j < tempArrayLength;j++)
               {
                   JSONObject temp = templistArray.getJSONObject(j);
                   // The addressname key is "name", the same key the staff pass tests, so one
                   // element with a name becomes both a location row and a staff member.
                   if(!temp.isNull(ContentObject.addressname))
                   {
                       HashMap<String,String> tempchild = new HashMap<String,String>();
                        tempchild.put(ContentObject.addressname,templistArray.getJSONObject(j).getString(ContentObject.addressname));
                        if(!temp.isNull(ContentObject.address1))
                            tempchild.put(ContentObject.address1, templistArray.getJSONObject(j).getString(ContentObject.address1));
                        
                        if(!temp.isNull(ContentObject.address2))
                            tempchild.put(ContentObject.address2, templistArray.getJSONObject(j).getString(ContentObject.address2));
                        
                        if(!temp.isNull(ContentObject.phoneNumber))
                            tempchild.put(ContentObject.phoneNumber, templistArray.getJSONObject(j).getString(ContentObject.phoneNumber));
                        
                        if(!temp.isNull(ContentObject.officeHour))
                            tempchild.put(ContentObject.officeHour, templistArray.getJSONObject(j).getString(ContentObject.officeHour));
                        
                        // map must be a JSON array with at least two elements. A non-array value
                        // throws ClassCastException, and a shorter one makes getString throw
                        // JSONException. Element 0 is stored as map0 and element 1 as map1, which
                        // getmapx and getmapy read back.
                        if(!temp.isNull(map)){
                            JSONArray mapinfo = (JSONArray)temp.get(map);
                            tempchild.put(map0, mapinfo.getString(0));
                            tempchild.put(map1, mapinfo.getString(1));
                        }
                        Util.Log("location added","true");
                        tempcontent.addLocation(tempchild);
                   }
               }
               
               //<UPLOADRECEIPT>
               
               for(int j = 0 ;j < tempArrayLength;j++)
               {
                   JSONObject temp = templistArray.getJSONObject(j);
                   // Each match overwrites the previous text, so with elements carrying "A" then
                   // "B" the entry keeps "B".
                   if(!temp.isNull(uploadReceiptText))
                   {
                       tempcontent.setuploadReceiptText(templistArray.getJSONObject(j).getString(uploadReceiptText));
                   }
               }
               
               //<STAFF>
               
               for(int j =0 ; j < tempArrayLength;j++)
               {
            	   JSONObject temp = templistArray.getJSONObject(j);
            	   
            	   // A staff member needs only name; title, image and detail stay null when
            	   // absent.
            	   if(!temp.isNull("name"))
            	   {
            		   ContentObject.staff tempstaff = new staff();
            		   tempstaff.setName(templistArray.getJSONObject(j).getString("name"));
            		   
            		   if(!temp.isNull("title"))
            			   tempstaff.setTitle(templistArray.getJSONObject(j).getString("title"));
            		   
            		   if(!temp.isNull("image"))
            			   tempstaff.setImage(templistArray.getJSONObject(j).getString("image"));
            		   
            		   if(!temp.isNull("detail"))
            			   tempstaff.setDetail(templistArray.getJSONObject(j).getString("detail"));
            		   
            		   tempcontent.addStaffList(tempstaff);
            	   }
               }
               
               //<PRODUCT>
               
                for(int j = 0 ; j < tempArrayLength; j++)
                {
                    JSONObject temp = templistArray.getJSONObject(j);
                    
                    // category is an object mapping group names to arrays of products; each group
                    // becomes one list stored under its name.
                    if(!temp.isNull(category))
                    {
                        JSONObject product;
                        product = temp.getJSONObject(category);
                        for(int k =0;k < product.length();k++)
                        {
                            String tagname = (String)product.names().get(k);
                            ArrayList<categoryobj> tempobj = new ArrayList<categoryobj>();
                            
                            JSONArray productarray = product.getJSONArray(tagname);
                            for(int l = 0; l < productarray.length(); l++)
                            {
                                JSONObject productobject = productarray.getJSONObject(l);
                                ContentObject.categoryobj temptempobj = new ContentObject.categoryobj();
                                
                                // The element is added even when name or id is missing, leaving an
                                // empty record, so list indices match the source array.
                                if(!productobject.isNull(productname) && !productobject.isNull(productid))
                                {
                                    temptempobj.setproductname(productobject.getString(productname));
                                    temptempobj.setproductid(productobject.getString(productid));
                                }
                                tempobj.add(temptempobj);
                            }
                            tempcontent.addProduct(tagname, tempobj);
                        }
                    }
                    
                    //<PLAYLIST>
                    
                    if(!temp.isNull(playlist))
                    {
                        Util.Log("reading playlist","reading");
                        // playlist must be an array of objects, otherwise getJSONArray or
                        // getJSONObject throws JSONException.
                        JSONArray categorytemp = temp.getJSONArray(playlist);
                        Map<String,String> tempplaylist = new HashMap<String, String>();
                        Util.Log("categorytemp.length()",""+categorytemp.length());
                        for(int k = 0; k < categorytemp.length();k++)
                        {
                            JSONObject object1 = categorytemp.getJSONObject(k);
                            // Rows lacking id or categoryId are skipped. A repeated categoryId
                            // keeps the later id: {categoryId:"a",id:"1"} followed by
                            // {categoryId:"a",id:"2"} leaves a mapped to 2.
                            if(!object1.isNull(playlistId) && !object1.isNull(playlistCategoryId))
                            {
                                Util.Log(playlistId,object1.getString(playlistCategoryId)+' '+object1.getString(playlistId));
                                tempplaylist.put(object1.getString(playlistCategoryId), object1.getString(playlistId));
                            }
                        }
                            tempcontent.addPlaylist(tempplaylist);
                    }
                }
                put(tag,tempcontent);
           
            }
        }
            
    }
    
    /**
     * These botname getters call get directly, so an unknown botname yields null and the chained
     * call throws NullPointerException.
     */
    private String geticonImage(String botname, int i)
    {
        return get(botname).getContactusItem(i, iconImage);
    }
    
    private int getlength()
    {
        return length == 0? 0 : length;
    }
    
    /**
     * Reads only the product group stored under the literal name "lang"; returns null when no such
     * group was parsed.
     */
    public ArrayList getProductList(String botname )
    {
        return get(botname).getProduct("lang");
    }
            
    public String getaction(String botname,int pos )
    {
        return get(botname).getContactusItem(pos, action);
    }
    
    public String getaddress1(String botname, int i)
    {
        return get(botname).getLocationItem(i, address1);
    }
    
    public String getaddress2(String botname,int i)
    {
        return get(botname).getLocationItem(i, address2);
    }
    
    /**
     * Row count for the location getters; valid i runs from 0 to this value minus 1.
     */
    public int getaddresslength(String botname)
    {
        return get(botname).getLocation().size();
    }
    
    public String getaddressname(String botname, int i)
    {
        return get(botname).getLocationItem(i, addressname);
    }
    
    public content getcontent(String botname)
    {
        return get(botname);
    }
    
    public String getheaderImage(String botname)
    {
        return get(botname).getheaderImage();
    }
    
    /**
     * String.replace removes every ".png" occurrence, turning "home.png" into "home".
     */
    public String geticonImageUri(String botname,int i )
    {
        return geticonImage(botname,i).replace(".png","");
    }
    
    public String getmapx(String botname,int i)
    {
        return get(botname).getLocationItem(i, map0);
    }
    
    public String getmapy(String botname,int i)
    {
        return get(botname).getLocationItem(i, map1);
    }
    
    public String getofficeHour(String botname, int i)
    {
        return get(botname).getLocationItem(i, officeHour);
    }
    
    public String getphoneNumber(String botname, int i)
    {
        return get(botname).getLocationItem(i, phoneNumber);
    }
    
    /**
     * Returns null for a contact row that had no textLabel.
     */
    public String gettextLabel(String botname,int pos)
    {
        return get(botname).getContactusItem(pos, textLabel);
    }
    
    public String getuploadReceipt(String botname)
    {
        return get(botname).getuploadReceiptText();
    }
}
