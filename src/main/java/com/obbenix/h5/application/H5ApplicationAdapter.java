/*
 * Holds the home page URL and a name-keyed registry of custom bridge objects that the app supplies
 * through its adapter.
 */
package com.obbenix.h5.application;

import com.obbenix.h5.x5.webview.AbsCusBridge;

import java.util.HashMap;
import java.util.Map;

public class H5ApplicationAdapter {

    private String homePageUrl;

    private Map<String, AbsCusBridge> jsObj = new HashMap<>();

    public H5ApplicationAdapter(String homePageUrl) {
        this.homePageUrl = homePageUrl;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    /**
     * A repeated name replaces the earlier bridge; the live map, not a copy, is what getCusBridge
     * returns.
     */
    public void cusJsBridge(String bridgeName, AbsCusBridge bridgeObj) {
        jsObj.put(bridgeName, bridgeObj);
    }

    public Map<String, AbsCusBridge> getCusBridge() {
        return jsObj;
    }

}
