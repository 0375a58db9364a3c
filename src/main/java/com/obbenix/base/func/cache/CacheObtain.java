/*
 * Saves a route's end point into the app's ACache. put reads endName, endLatitude and endLongitude
 * from a JSON object and stores them under the keys end, endLatitude and endLongitude. The
 * singleton keeps the latest activity, callback and cache.
 */
package com.obbenix.base.func.cache;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.cache.ACache;
import com.obbenix.base.pub.JFunction;

import org.json.JSONObject;

/***
 * 缓存存取数据
 *
 *
 */
public class CacheObtain {

    private static CacheObtain instance = new CacheObtain();
    private BaseActivity activity;
    private JFunction callback;
    private ACache aCache;

    private CacheObtain() {
    }

    public static CacheObtain getInstance(){
        return instance;
    }

    /***
     * 存取数据,路线数据等
     * @param data
     * @param activity
     * @param callback
     */
    public void put(Object data, BaseActivity activity, JFunction callback){
        this.activity = activity;
        this.callback = callback;
        aCache = ACache.get(activity);
        // data must be an org.json JSONObject, or the cast throws ClassCastException. optString
        // turns a missing key into an empty string, so absent values are still saved.
        JSONObject jsobj = (JSONObject) data;
        String endPoint = jsobj.optString("endName");
        String endLatitude = jsobj.optString("endLatitude");
        String endLongitude = jsobj.optString("endLongitude");

        aCache.put("endLatitude",endLatitude);
        aCache.put("endLongitude",endLongitude);
        aCache.put("end",endPoint);

    }


}
