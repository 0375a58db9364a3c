/*
 * Tests the location page call under Robolectric, with Geocoder replaced by GeoShadow, which
 * reports itself present and returns one fixed address. setUp builds the main activity and Page,
 * grants both location permissions, seeds that address, and enables the GPS provider with a known
 * last location. Each test sets the secure location mode before calling, since the call's path
 * depends on it. The tests cover a normal answer, a timeout and retry, location switched off, and
 * a map route built from the cached start.
 */
package com.obbenix.base.func.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.obbenix.Page;
import com.obbenix.ywt.activity.CusMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.GeoShadow.class)
public class LocationTest {
    /**
     * Installed in place of Geocoder by the class-level Config, so address lookup needs no
     * network.
     */
    @Implements(Geocoder.class)
    public static class GeoShadow {
        /**
         * Static so setUp can choose the result; the same list is returned for any lat, lon and
         * max.
         */
        static List<Address> addresses;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return addresses;
        }
    }

    private Activity activity;
    private Page page;
    private LocationManager lm;
    private Location fix;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CusMainActivity.class).setup().get();
        page = new Page(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("浙江省");
        a.setLocality("杭州市");
        a.setSubLocality("西湖区");
        a.setThoroughfare("文三路");
        a.setSubThoroughfare("90号");
        a.setFeatureName("东部软件园");
        GeoShadow.addresses = Collections.singletonList(a);
        lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.28);
        fix.setLongitude(120.13);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Writes the secure location mode setting; each test sets it before calling location.
     */
    private void locationMode(int mode) {
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    private void assertLocated(String cb) throws Exception {
        JSONObject m = page.answerJson(cb);
        assertTrue(m.getBoolean("isOk"));
        assertEquals("浙江省", m.getString("province"));
        assertEquals("杭州市", m.getString("city"));
        assertEquals("西湖区", m.getString("district"));
        assertEquals("文三路", m.getString("street"));
        assertEquals("90号", m.getString("street_number"));
        // Coordinates must come back unchanged within 1e-9.
        assertEquals(30.28, m.getDouble("latitude"), 1e-9);
        assertEquals(120.13, m.getDouble("longitude"), 1e-9);
        // The address feature name is answered as the first POI entry.
        assertEquals("东部软件园", m.getJSONArray("poi_list").getString(0));
    }

    @Test
    public void locationAnswersPageAndCachesStart() throws Exception {
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        page.call("location", "{}", "loc");
        assertLocated("loc");
        com.obbenix.base.common.cache.ACache cache = com.obbenix.base.common.cache.ACache.get(activity);
        // A successful lookup also caches the feature name as start and the coordinates as
        // strings.
        assertEquals("东部软件园", cache.getAsString("start"));
        assertEquals("30.28", cache.getAsString("latitude"));
        assertEquals("120.13", cache.getAsString("longitude"));
    }

    @Test
    public void timeOutAnswersDiagnosticThenNextCallLocates() throws Exception {
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // No last known location, so the call has nothing to answer until its timeout.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        page.call("location", "{}", "t");
        // Advancing the main looper 7 seconds lets the pending timeout run, which answers a
        // diagnostic object with the asserted type codes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        JSONObject diagnostic = page.answerJson("t");
        assertEquals(62, diagnostic.getInt("loc_type"));
        assertEquals(9, diagnostic.getInt("diagnostic_type"));
        // With the location restored, a fresh call after the timeout locates normally.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        page.call("location", "{}", "again");
        assertLocated("again");
    }

    @Test
    public void locationOffOpensSettingsThenLocates() throws Exception {
        // With location off, the call opens the location source settings instead of answering.
        locationMode(Settings.Secure.LOCATION_MODE_OFF);
        page.call("location", "{}", "off");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is evaluated in the page while the settings screen is open.
        assertNull(page.shadow.getLastEvaluatedJavascript());
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Returning from settings, even with RESULT_CANCELED, retries the lookup. The mode was
        // switched on just before, so the original off callback now gets a location.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertLocated("off");
    }

    @Test
    public void goMapOpensGaodeRouteFromCacheOrToasts() throws Exception {
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        page.call("location", "{}", "loc");
        // This earlier call fills the cache that goMap reads its start from.
        assertLocated("loc");
        String dest = "{\"type\":\"gaode\",\"endName\":\"西湖\",\"endLatitude\":\"30.25\",\"endLongitude\":\"120.15\"}";
        page.call("goMap", dest, "map");
        // Without the map app installed, nothing starts and a not-installed toast is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("高德地图未安装", ShadowToast.getTextOfLatestToast());
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Once the package is installed, a VIEW intent targeted at it is started.
        shadowOf(activity.getPackageManager()).installPackage(gaode);
        page.call("goMap", dest, "map");
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("com.autonavi.minimap", route.getPackage());
        // Start name and coordinates come from the cache filled by the location call; destination
        // name and coordinates come from the goMap JSON.
        assertEquals("amapuri://route/plan?sname=东部软件园&slat=30.28&slon=120.13&dlat=30.25&dlon=120.15&dname=西湖&dev=0&t=0",
                route.getDataString());
    }
}
