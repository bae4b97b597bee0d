// Stand-in for the tracking SDK: hands an entity answer to its listener on the main thread.
package com.baidu.trace;

import android.os.Handler;
import android.os.Looper;

// Request id 0 means the request failed; with no listener (uploads) the answer is only logged.
public class q {
    public static void a(final int requestId, final String response, final OnEntityListener listener) {
        if (listener == null) {
            d.a("entity " + requestId + ": " + response);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requestId == 0) {
                listener.onRequestFailedCallback(response);
            } else {
                listener.onQueryEntityListCallback(response);
            }
        });
    }
}
