// Stand-in for the tracking SDK: its log, and geofence answers (logged, as no geofence is used).
package com.baidu.trace;

import android.util.Log;

public class d {
    public static void a(String message) {
        Log.d("LBSTrace", message);
    }

    public static void a(int requestId, String response) {
        Log.d("LBSTrace", "geofence " + requestId + ": " + response);
    }
}
