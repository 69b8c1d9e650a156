// Stand-in for the H5+ runtime's bridge back to the page: each callback is logged under the tag "JSUtil".
package io.dcloud.common.util;

import android.util.Log;

import io.dcloud.common.DHInterface.IWebview;

public class JSUtil {
    public static final int OK = 1;

    /** message: a String, JSONObject or JSONArray */
    public static void execCallback(IWebview webview, String callbackId, Object message, int status, boolean keepCallback) {
        // Only logs; the runtime instead runs the callback in the page.
        Log.i("JSUtil", "callback " + callbackId + " status=" + status + " keep=" + keepCallback + " " + message);
    }
}
