// Stand-in for the tracking SDK's client: gathers and uploads GPS points, queries distance and position, via c.a to server.url.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.trace.c.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

// While started it gathers the GPS position every gather interval and uploads the gathered points
// every pack interval. All requests go through c.a to the trace routes of server.url.
public class LBSTraceClient {
    // Request ids start at 1: an answer with id 0 is a failed request.
    private static final AtomicInteger requestIds = new AtomicInteger(1);

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Gathered points, each "[loc_time_seconds,lat,lng]".
    private final List<String> points = new ArrayList<>();
    private Trace trace;
    private boolean started;
    private int gatherInterval = 5;
    private int packInterval = 30;

    private final Runnable gather = new Runnable() {
        @Override
        public void run() {
            // The last known GPS fix is read instead of asking for a new one, so the same fix can
            // be stored again with a newer time. Nothing here turns GPS on, so points only arrive
            // while something else keeps GPS updating.
            Location l = null;
            try {
                l = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                d.a("no location permission");
            }
            if (l != null) {
                points.add("[" + System.currentTimeMillis() / 1000 + "," + l.getLatitude() + ","
                        + l.getLongitude() + "]");
            }
            handler.postDelayed(this, gatherInterval * 1000L);
        }
    };

    private final Runnable pack = new Runnable() {
        @Override
        public void run() {
            if (!points.isEmpty()) {
                String json = "[" + TextUtils.join(",", points) + "]";
                points.clear();
                a.a(context, base() + "/trace/addpoints", "POST", requestIds.getAndIncrement(),
                        "service_id=" + trace.serviceId + "&entity_name=" + encode(trace.entityName)
                                + "&points=" + encode(json), (OnEntityListener) null);
            }
            handler.postDelayed(this, packInterval * 1000L);
        }
    };

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    // Seconds; applied at once when the trace is already started.
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
        if (started) {
            handler.removeCallbacks(gather);
            handler.removeCallbacks(pack);
            schedule();
        }
    }

    private void schedule() {
        handler.postDelayed(gather, gatherInterval * 1000L);
        handler.postDelayed(pack, packInterval * 1000L);
    }

    // 0: http, otherwise https.
    public void setProtocolType(int type) {
        a.c = type == 0 ? a.a : a.b;
    }

    public void startTrace(Trace trace, final OnStartTraceListener listener) {
        this.trace = trace;
        if (!started) {
            started = true;
            schedule();
        }
        if (listener != null) {
            // Success is reported without any check, where Baidu's client reports a failed start
            // with a nonzero code.
            handler.post(() -> listener.onTraceCallback(0, "开启轨迹服务成功"));
        }
    }

    public void onDestroy() {
        started = false;
        handler.removeCallbacks(gather);
        handler.removeCallbacks(pack);
    }

    // Answers onQueryDistanceCallback with {"status":0,"distance":metres,...}.
    public void queryDistance(long serviceId, String entityName, int isProcessed, String processOption,
                              String supplementMode, int startTime, int endTime, OnTrackListener listener) {
        int requestId = requestIds.getAndIncrement();
        e.waitFor(requestId, listener);
        a.a(context, base() + "/trace/distance", "GET", requestId,
                "service_id=" + serviceId + "&entity_name=" + encode(entityName)
                        + "&is_processed=" + isProcessed + "&process_option=" + encode(processOption)
                        + "&supplement_mode=" + encode(supplementMode)
                        + "&start_time=" + startTime + "&end_time=" + endTime, listener);
    }

    // The started trace's entity; answers onQueryEntityListCallback with the entity list.
    public void queryRealtimeLoc(long serviceId, OnEntityListener listener) {
        a.a(context, base() + "/trace/entitylist", "GET", requestIds.getAndIncrement(),
                "service_id=" + serviceId + "&entity_names=" + encode(trace.entityName), listener);
    }

    private static String base() {
        return System.getProperty("server.url", "http://127.0.0.1:8080");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
