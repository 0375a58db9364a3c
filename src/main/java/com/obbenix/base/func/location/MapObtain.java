/*
 * Opens turn-by-turn routing in an installed Gaode or Tencent map app. go reads the map type and
 * destination from a JSONObject and dispatches to the matching opener, which takes the start name
 * and coordinates from the cache entries "start", "latitude" and "longitude" written by
 * LocationObtain, builds the app's URI scheme and launches it. When the app is not installed a
 * toast is shown instead.
 */
package com.obbenix.base.func.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.cache.ACache;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;

import org.json.JSONObject;

public class MapObtain implements IActivityHook {
    private static MapObtain ourInstance = new MapObtain();

    public static MapObtain getInstance() {
        return ourInstance;
    }

    private JFunction callback;
    private BaseActivity activity;
    private ACache aCache;
    private static final String GAODE_PKG = "com.autonavi.minimap";
    private static final String TENGXUN_PKG = "com.tencent.map";

    private MapObtain() {
    }

    /**
     * data must be a JSONObject, otherwise the cast throws; optString yields an empty string for
     * missing keys.
     */
    public void go(Object data, BaseActivity activity, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        JSONObject o = (JSONObject) data;
        String type = o.optString("type");
        String endName = o.optString("endName");
        String endLatitude = o.optString("endLatitude");
        String endLongitude = o.optString("endLongitude");
        // Any type other than "gaode" or "tengxun", including an empty one, does nothing.
        switch (type) {
            case "gaode":
                openGaode(endName, endLatitude, endLongitude);
                break;
            case "tengxun":
                openTengxun(endName, endLatitude, endLongitude);
                break;
        }
    }


    /**
     * Start values come from the cache, so routes start at the last location LocationObtain
     * stored.
     */
    public void openGaode(String endName, String endLatitude, String endLongitude) {
        if (checkMapAppsIsExist(activity, GAODE_PKG)) {
            aCache = ACache.get(activity);
            String start=aCache.getAsString("start");
            String startLatitude=aCache.getAsString("latitude");
            String startLongitude=aCache.getAsString("longitude");
            // Values are concatenated into the query without encoding; dev=0 and t=0 are fixed
            // parameters of the Gaode route request.
            String url = "amapuri://route/plan?sname=" + start + "&slat=" + startLatitude + "&slon=" + startLongitude + "&dlat="+endLatitude+"&dlon=" + endLongitude + "&dname="+endName+"&dev=0&t=0";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(GAODE_PKG);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "高德地图未安装", Toast.LENGTH_SHORT).show();
        }
    }

    public void openTengxun(String endName, String endLatitude, String endLongitude) {
        if (checkMapAppsIsExist(activity, TENGXUN_PKG)) {
            aCache = ACache.get(activity);
            String start=aCache.getAsString("start");
            String startLatitude=aCache.getAsString("latitude");
            String startLongitude=aCache.getAsString("longitude");
            // Clears cached destination keys before launching; this code only removes them and
            // never writes them.
            aCache.remove("end");
            aCache.remove("endLatitude");
            aCache.remove("endLongitude");
            // Tencent takes coordinates as "lat,lon" pairs in fromcoord and tocoord.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?type=drive"
                    +"&from="+start+"&fromcoord="+startLatitude+","+startLongitude
                    +"&to="+endName+"&tocoord="+endLatitude+","+endLongitude
                    +"&referer=YOUR_TENCENT_MAP_KEY"));
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "腾讯地图未安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查地图应用是否安装
     */
    public boolean checkMapAppsIsExist(Context context, String packagename) {
        // getPackageInfo throws when the package is not installed, which is caught and treated as
        // absent.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Kept empty to satisfy IActivityHook; the map apps are launched with startActivity, so no
     * result comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
