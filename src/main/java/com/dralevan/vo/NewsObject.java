/*
 * Turns a JSON array of posts into a list of news items and then loads the device's coupon
 * statuses from a remote API. The list itself holds the news items and is filled in input order.
 * The parsing constructor then starts a worker thread that builds a getMyCoupon request URL, reads
 * the JSON reply, and stores a status for each post id in a CouponObject. It joins that thread
 * before returning, so the calling thread blocks until the request completes or fails. Request and
 * JSON errors are printed and swallowed, which leaves the coupon data empty or partly filled.
 */
package com.dralevan.vo;

import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsObject extends ArrayList<NewsObject.news>{
    /**
     * Set from the input array length in the parsing constructor and never updated afterwards, so
     * later add or remove calls make it differ from size().
     */
    private int length = 0;
    /**
     * An inner (non-static) class, so each news instance carries a reference to the NewsObject
     * that created it.
     */
    public class news implements Serializable{
        String id;
        public String getid() {
            return id;
        }
        public void setid(String s) {
            id = s;
        }

        String message;
        public String getmessage() {
            return message;
        }
        public void setmessage(String s) {
            message = s;
        }

        String name;
        public String getname() {
            return name;
        }
        public void setname(String s) {
            name = s;
        }

        String full_picture;
        public String getfull_picture() {
            return full_picture;
        }
        public void setfull_picture(String s) {
            full_picture = s;
        }


        String link;
        public String getlink() {
            return link;
        }
        public void setlink(String s) {
            link = s;
        }

        String created_time;
        public String getcreated_time() {
            return created_time;
        }
        public void setcreated_time(String s) {
            created_time = s;
        }

        String coupon_issued;
        String coupon_remaining;
        String coupon_expiry_date;
        String coupon_is_expired;
        String video_url;
        String button_url;
        public String getbutton_url() {
            return button_url;
        }
        public void setbutton_url(String url) {
            button_url = url;
        }

        public String getvideo_url() {
            return video_url;
        }
        public void setvideo_url(String url) {
            video_url = url;
        }
        public String getcoupon_issued() {
            return coupon_issued;
        }
        public void setcoupon_issued(String s) {
            coupon_issued = s;
        }

        public String getcoupon_remaining() {
            return coupon_remaining;
        }
        public void setcoupon_remaining(String s) {
            coupon_remaining = s;
        }

        /**
         * Derives the used count from the two stored strings; issued "10" and remaining "3" give
         * "7". Integer.parseInt throws NumberFormatException when either value is null or not an
         * integer.
         */
        public String getcoupon_used() {
            int i = Integer.parseInt(getcoupon_issued());
            int j = Integer.parseInt(getcoupon_remaining());
            return String.valueOf(i-j);
        }
        public String getcoupon_expiry_date() {
            return coupon_expiry_date;
        }
        public void setcoupon_expiry_date(String s) {
            coupon_expiry_date = s;
        }

        public String getcoupon_is_expired() {
            return coupon_is_expired;
        }
        public void setcoupon_is_expired(String s) {
            coupon_is_expired = s;
        }
    }

    /**
     * Null after the no-argument constructor, and created only by the parsing constructor.
     */
    private CouponObject Coupon;
    public int getlength() {
        return length;
    }
    public news getNews(int index){
        return get(index);
    }
    /**
     * Leaves length at 0 and Coupon null, so getCoupon returns null and setCouponStatus fails on
     * objects built this way.
     */
    public NewsObject(){}
    public NewsObject(final JSONArray result, final String appId, final String ApiUrl, final String androidID) throws InterruptedException, JSONException {
        JSONObject json;
        length = result.length();
        for(int i = 0; i < getlength(); i++) {
            json = result.getJSONObject(i);
            news n = new news();
            // Every other field is read only when "id" is present, so an entry without an id is
            // still added but with all fields null.
            if (!json.isNull("id")) {
                n.setid(json.getString("id"));
                if (!json.isNull("message")) {
                    n.setmessage(json.getString("message"));
                }
                if (!json.isNull("name")) {
                    n.setname(json.getString("name"));
                }
                if (!json.isNull("full_picture")) {
                    n.setfull_picture(json.getString("full_picture"));
                }
                if (!json.isNull("link")) {
                    n.setlink(json.getString("link"));
                }
                if (!json.isNull("created_time")) {
                    n.setcreated_time(json.getString("created_time"));
                }
                if (!json.isNull("coupon_issued")) {
                    n.setcoupon_issued(json.getString("coupon_issued"));
                }
                if (!json.isNull("coupon_remaining")) {
                    n.setcoupon_remaining(json.getString("coupon_remaining"));
                }
                if (!json.isNull("coupon_expiry_date")) {
                    n.setcoupon_expiry_date(json.getString("coupon_expiry_date"));
                }
                if (!json.isNull("coupon_is_expired")) {
                    n.setcoupon_is_expired(json.getString("coupon_is_expired"));
                }
                if (!json.isNull("video_url")) {
                    n.setvideo_url(json.getString("video_url"));
                }
                if (!json.isNull("button_url")) {
                    n.setbutton_url(json.getString("button_url"));
                }
            }
            // Added for every array element, so the list size matches length right after parsing.
            this.add(n);
        }
        // Created before the worker thread starts because the thread writes into it.
        Coupon = new CouponObject();
        //Get My Coupon
        Thread getMyCoupon = new Thread(new Runnable() {
            @Override
            public void run() {
                // Fills the :app_id and :device_uuid placeholders of the query string with appId
                // and androidID, then appends the result to ApiUrl.
                String domyCoupon = ApiUrl + ("?action=getMyCoupon&appId=:app_id&uuid=:device_uuid").replace(":app_id", appId).replace(":device_uuid", androidID);
                Util.Log("getMyCoupon", domyCoupon);
                JSONObject result = null;
                try {
                    result = JsonReader.main(domyCoupon);
                    // A null reply, or one without coupon_count or coupon_list, leaves Coupon
                    // empty.
                    if(result!=null){
                        if(!result.isNull("coupon_count")) {
                            try {
                                int couponCount = result.getInt("coupon_count");
                                if(!result.isNull("coupon_list")){
                                    JSONObject json;
                                    JSONArray jsonArr = result.getJSONArray("coupon_list");
                                    if(couponCount>0) {
                                        // Bounded by coupon_count rather than the array length; if
                                        // the count exceeds the array length, getJSONObject throws
                                        // and the inner catch keeps the entries stored so far.
                                        for (int i = 0; i < couponCount; i++) {
                                            json = jsonArr.getJSONObject(i);
                                            // A coupon with no post_id or no status is stored
                                            // under "0" or with status "0".
                                            String post_id = "0";
                                            String status = "0";
                                            if (!json.isNull("post_id")) {
                                                post_id = json.getString("post_id");
                                            }
                                            if (!json.isNull("status")) {
                                                status = json.getString("status");
                                            }
                                            Util.Log("post_id+status", post_id + " " + status);
                                            Coupon.put(post_id,status);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed coupon entry ends the loop here, and the constructor
                                // still returns normally.
                                e.printStackTrace();

                            }
                        }
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();

                }
            }
        });
        getMyCoupon.start();
        // Waits for the worker so that Coupon is complete when the constructor returns; the
        // constructor is declared to throw InterruptedException because of this wait.
        getMyCoupon.join();
    }


    public CouponObject getCoupon(){return Coupon;}
    /**
     * Requires an object built by the parsing constructor, since Coupon is null otherwise.
     */
    public void setCouponStatus(String post_id, String status){
        Coupon.put(post_id, status);
    }
}
