// Stand-in for the tracking SDK: hands a track answer to the listener waiting for its request id, on the main thread.
package com.baidu.trace;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// A failure comes with request id 0, so it goes to the oldest waiting listener.
public class e {
    private static final Map<Integer, OnTrackListener> waiting = new LinkedHashMap<>();

    static synchronized void waitFor(int requestId, OnTrackListener listener) {
        waiting.put(requestId, listener);
    }

    private static synchronized OnTrackListener take(int requestId) {
        if (requestId != 0) return waiting.remove(requestId);
        Iterator<OnTrackListener> it = waiting.values().iterator();
        if (!it.hasNext()) return null;
        OnTrackListener oldest = it.next();
        it.remove();
        return oldest;
    }

    public static void a(final int requestId, final String response) {
        final OnTrackListener listener = take(requestId);
        if (listener == null) {
            d.a("track " + requestId + ": " + response);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requestId == 0) {
                listener.onRequestFailedCallback(response);
            } else {
                listener.onQueryDistanceCallback(response);
            }
        });
    }
}
