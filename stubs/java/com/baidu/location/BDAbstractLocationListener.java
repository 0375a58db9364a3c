// A stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves;
// written from the app's calls (LocationObtain): the listener LocationClient reports to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);

    /** Never called by this stand-in; kept because the app overrides it. */
    public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
    }

    /** Called when no fix arrives within the option's time-out, or location access is refused. */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
