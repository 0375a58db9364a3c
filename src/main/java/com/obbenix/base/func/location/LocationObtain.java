/*
 * Gets one device location through the Baidu location SDK and hands the result to a
 * caller-supplied callback as a map. When system location is switched off, startEx opens the
 * location settings screen and onActivityResult resumes once location is on; otherwise doLocation
 * starts a client right away. MyLocationListener receives either a location or a diagnostic,
 * passes a map to the same callback, and for locations caches latitude, longitude and the first
 * POI name under "latitude", "longitude" and "start", the keys MapObtain reads to fill in route
 * start points.
 */
package com.obbenix.base.func.location;

import android.content.Intent;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.google.gson.Gson;
import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.cache.ACache;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationObtain implements IActivityHook {
    /**
     * Created eagerly and shared, so activity, callback and isLoading belong to whichever caller
     * started last.
     */
    private static LocationObtain ourInstance = new LocationObtain();

    public static LocationObtain getInstance() {
        return ourInstance;
    }

    /**
     * Set only when a client is actually started and cleared after a location arrives, so a
     * startEx call made during that window is silently dropped.
     */
    private boolean isLoading = false;
    private BaseActivity activity;
    private JFunction callback;
    ACache aCache;

    private LocationObtain() {

    }

    /**
     * Registers this object as a hook on the activity before starting, so onActivityResult can see
     * the RC_GPS result from the settings screen.
     */
    public void start(BaseActivity activity, JFunction callback) {
        activity.addHook(this);
        startEx("gcj02", activity, callback);
    }

    private String coorType = "";

    public void startEx(String coorType, BaseActivity activity, JFunction callback) {
        if (isLoading)
            return;
        this.activity = activity;
        this.callback = callback;
        aCache = ACache.get(this.activity);

        // With location off, no client is started and isLoading stays false; the flow continues
        // only through onActivityResult.
        if (!isLocationEnabled()) {
            // 去手动打开GPS
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Kept so onActivityResult can pass the same value to doLocation after the user
            // returns from settings.
            this.coorType = coorType;
            activity.startActivityForResult(intent, RC_GPS);

        } else {
            isLoading = true;
            doLocation(coorType);
        }
    }

    /**
     * Builds a new LocationClient on every call, asks for address, description and POI data, and
     * starts it; the result comes back asynchronously on myListener.
     */
    private void doLocation(String coorType) {
        // 声明LocationClient类
        locationClient = new LocationClient(activity);
        // 注册监听函数
        if (myListener == null) {
            // One listener instance is reused across requests and registered on each new client.
            myListener = new MyLocationListener();
        }
        locationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setLocationNotify(true);// 可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        // 坐标类型固定为百度经纬度，不使用传入的coorType
        option.setCoorType("bd09ll");
        // Timeout is given to the SDK in milliseconds, here 7 seconds.
        option.setTimeOut(7000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private class MyLocationListener extends BDAbstractLocationListener {

        /**
         * 定位请求回调函数
         *
         * @param location 定位结果
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Location results use the keys time through poi_list plus isOk, unlike the diagnostic
            // map below, so a callback can tell the two apart by key.
            Map<String, Object> m = new ArrayMap<>();
            String time = location.getTime();// 获取定位的时间
            String province = location.getProvince();// 获取省份
            String city = location.getCity();// 获取城市
            String district = location.getDistrict();// 获取区县
            String street = location.getStreet();// 获取街道信息
            String streetNumber = location.getStreetNumber();// 获取门牌号
            double latitude = location.getLatitude();// 获取纬度
            double longitude = location.getLongitude();// 获取经度
            int locType = location.getLocType();//获取定位类型
            List<Poi> poiList = location.getPoiList();
            List<String> poiNames = new ArrayList<>();
            StringBuilder resultPoi = new StringBuilder();
            // Builds a readable POI dump for the log while collecting just the names for the
            // callback and cache.
            for (Poi poi : poiList) {
                resultPoi.append("name")
                        .append(poi.getName())
                        .append("      id:")
                        .append(poi.getId())
                        .append("      rank:")
                        .append(poi.getRank())
                        .append("\n");
                poiNames.add(poi.getName());
            }
            m.put("time", time);
            m.put("province", province);
            m.put("city", city);
            m.put("district", district);
            m.put("street", street);
            m.put("street_number", streetNumber);
            m.put("latitude", latitude);
            m.put("longitude", longitude);
            m.put("loc_type", locType);
            m.put("poi_list", poiNames);
            // True only when the SDK filled in a province; for example a fix with coordinates but
            // no resolved address gives isOk false.
            m.put("isOk", province != null);
            if (callback != null)
                callback.apply(m);
            // Coordinates are stored as strings, so 39.9 becomes "39.9", for MapObtain to splice
            // into route URLs.
            aCache.put("latitude", "" + latitude);
            aCache.put("longitude", "" + longitude);
            // With no POIs, any earlier "start" value is left in the cache.
            if (!poiNames.isEmpty())
                aCache.put("start", poiNames.get(0));
            String json = new Gson().toJson(m);
            String result = "\n" +
                    time + "\n" +
                    locType + "\n" +
                    province + "\n" +
                    city + "\n" +
                    district + "\n" +
                    street + "\n" +
                    streetNumber + "\n" +
                    latitude + "\n" +
                    longitude + "\n" +
                    resultPoi + "\n" +
                    json;
            Log.i("xxx", result);
            // Stopping after the first result makes each request one-shot; clearing isLoading
            // afterwards lets the next startEx proceed.
            if (locationClient != null)
                locationClient.stop();
            isLoading = false;
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            super.onConnectHotSpotMessage(s, i);
            Log.i("xxx", "\n" + s + "\n" + i);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            String msg = "";
            // Each recognised pair of locType and diagnosticType selects a fixed message; any
            // other pair leaves msg empty.
            if (locType == 161 && diagnosticType == 1) {
                msg = "网络定位成功，打开GPS会更好";
            } else if (locType == 161 && diagnosticType == 2) {
                msg = "网络定位成功,打开wifi会更好";
            } else if (locType == 67 && diagnosticType == 3) {
                msg = "离线定位失败，请检查网络（wifi/电量）";
            } else if (locType == 62 && diagnosticType == 4) {
                msg = "定位失败，因为您没有开启任何定位权限";
            } else if (locType == 62 && diagnosticType == 5) {
                msg = "定位失败,因为您没有开启定位功能，请打开定位功能并重试";
            } else if (locType == 62 && diagnosticType == 6) {
                msg = "定位失败,您可以插入sim电话卡，或者打开wifi并重试";
            } else if (locType == 62 && diagnosticType == 7) {
                msg = "定位失败，因为您开启了飞行模式，请关掉飞行模式并重试";
            } else if (locType == 161 && diagnosticType == 8) {
                msg = "定位失败，因为定位服务不能计算出您的位置";
            } else if (locType == 62 && diagnosticType == 9) {
                msg = "定位失败，我们不能获得任何定位信息";
            }
            // Sent to the same callback as location results, with keys chinese, loc_type,
            // diagnostic_type and diagnostic_message; isLoading is not changed here.
            Map<String, Object> m = new ArrayMap<>();
            m.put("chinese", msg);
            m.put("loc_type", locType);
            m.put("diagnostic_type", diagnosticType);
            m.put("diagnostic_message", diagnosticMessage);
            String json = new Gson().toJson(m);
            if (callback != null)
                callback.apply(m);
            String result = "\n" + locType + "\n" + diagnosticType + "\n" + diagnosticMessage + "\n" + json;
            Log.i("xxx", result);
        }
    }

    private LocationClient mLocationClient = null;
    private MyLocationListener myListener;
    private LocationClient locationClient;
    /**
     * Request code matched in onActivityResult to recognise the return from the location settings
     * screen.
     */
    private final int RC_GPS = 1002;

    /**
     * Reads the system LOCATION_MODE setting; a missing setting counts as disabled, which sends
     * startEx to the settings screen.
     */
    private boolean isLocationEnabled() {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings request is handled, and the location is requested only if the user
        // actually turned location on; otherwise nothing further happens.
        if (requestCode == RC_GPS)
            if (isLocationEnabled()) {
                doLocation(coorType);
            }
    }
}
