// A stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves;
// written from the app's calls (LocationObtain): the settings of a LocationClient.
package com.baidu.location;

/**
 * Only openGps, isNeedAddress, isNeedLocationPoiList, locationNotify and timeOut change what
 * LocationClient does. The others concern the SDK's own service, crash reports, describe text,
 * simulated GPS and coordinate systems; they are accepted and have no effect (coordinates stay
 * as the platform gives them).
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    boolean isNeedAddress;
    boolean isNeedPoiList;
    boolean locationNotify;
    int timeOut;

    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Keeps reporting each new fix until stop(); otherwise only the first is reported. */
    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedPoiList) {
        this.isNeedPoiList = isNeedPoiList;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }

    public void setCoorType(String coorType) {
    }

    /** Milliseconds to wait for a fix before the listener gets the diagnostic message. */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
