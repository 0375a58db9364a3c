/*
 * Declares one callback taking a JSON object; implementations may throw JSONException.
 */
package com.obbenix.h5.x5.webview;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJavaScriptCall {

    void onJsCall(JSONObject jsData) throws JSONException;

}
