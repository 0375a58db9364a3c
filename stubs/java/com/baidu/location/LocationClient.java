// A stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves;
// written from the app's calls (LocationObtain): a fix from android.location.LocationManager and
// its address from android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * start() reports the newest last-known location of the enabled providers (GPS only with
 * openGps) or else asks them for updates; all listener calls come on the main thread. A fix from
 * GPS has loc type 61, from another provider 161. Without a fix within the time-out the listener
 * gets diagnostic (62, 9), without location permission (62, 4), each followed by a location of
 * loc type 62 with no address; updates go on until stop().
 */
public class LocationClient {

    private static final int TYPE_GPS = 61;
    private static final int TYPE_NETWORK = 161;
    private static final int TYPE_FAILED = 62;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final LocationListener updates = this::report;
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        List<String> providers = new ArrayList<>();
        if (option.openGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            providers.add(LocationManager.GPS_PROVIDER);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            providers.add(LocationManager.NETWORK_PROVIDER);
        try {
            Location last = null;
            for (String provider : providers) {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime()))
                    last = known;
            }
            if (last != null) {
                Location fix = last;
                handler.post(() -> report(fix));
                if (!option.locationNotify)
                    return;
            }
            for (String provider : providers)
                locationManager.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
        } catch (SecurityException e) {
            handler.post(() -> diagnose(4, "no location permission"));
            return;
        }
        if (option.timeOut > 0)
            handler.postDelayed(() -> diagnose(9, "no location within " + option.timeOut + " ms"),
                    option.timeOut);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(updates);
    }

    private void diagnose(int diagnosticType, String message) {
        BDLocation failed = new BDLocation();
        failed.locType = TYPE_FAILED;
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocDiagnosticMessage(TYPE_FAILED, diagnosticType, message);
            listener.onReceiveLocation(failed);
        }
    }

    private void report(Location fix) {
        if (!option.locationNotify)
            stop();
        else
            handler.removeCallbacksAndMessages(null);
        BDLocation location = new BDLocation();
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(fix.getTime()));
        // Latitude and longitude stay as the platform gives them, whereas the Baidu SDK returns
        // them converted to the coordinate system chosen with setCoorType.
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), option.isNeedPoiList ? 10 : 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.province = address.getAdminArea();
                    location.city = address.getLocality();
                    location.district = address.getSubLocality();
                    location.street = address.getThoroughfare();
                    location.streetNumber = address.getSubThoroughfare();
                    for (int i = 0; option.isNeedPoiList && i < addresses.size(); i++) {
                        String name = addresses.get(i).getFeatureName();
                        if (name != null)
                            location.poiList.add(new Poi(String.valueOf(i), name, i));
                    }
                }
            } catch (IOException e) {
                // No address: the fix is reported without one.
            }
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners))
            listener.onReceiveLocation(location);
    }
}
