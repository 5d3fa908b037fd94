/*
 * Maps coupon numbers to status strings. getstatus returns the NULL_KEY text "null" instead of
 * Java null when the map is empty or the number is absent.
 */
package com.dralevan.vo;

import com.dralevan.utility.Util;

import java.util.HashMap;

public class CouponObject extends HashMap<String,String>{
    
    public static final String NULL_KEY = "null";
    
    public CouponObject(){}
    
    /**
     * Copies every entry of oldMap into the new map.
     */
    public CouponObject(HashMap<String,String> oldMap){
        putAll(oldMap);
    }
    
    public String getstatus(String couponno){
        String status = NULL_KEY;
        if(this != null && !this.isEmpty()){
            if(containsKey(couponno)){
                Util.Log("Coupon getstatus","contain key: "+couponno);
                status = get(couponno);
            }else{
                Util.Log("Coupon getstatus","contain key: FALSE");
            }
        }else{
            Util.Log("Coupon getstatus","NULL");
        }
        return status;
    }
}
