// A stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves;
// written from the app's calls (LocationObtain): one fix with its address, filled by LocationClient.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {

    String time;
    String province;
    String city;
    String district;
    String street;
    String streetNumber;
    double latitude;
    double longitude;
    int locType;
    List<Poi> poiList = new ArrayList<>();

    public String getTime() {
        return time;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
