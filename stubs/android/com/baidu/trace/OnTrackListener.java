// Stand-in for the tracking SDK: gets track answers (the distance) on the main thread.
package com.baidu.trace;

import java.util.Map;

public abstract class OnTrackListener {
    public abstract void onRequestFailedCallback(String message);

    public void onQueryHistoryTrackCallback(String message) {
    }

    public void onQueryDistanceCallback(String message) {
    }

    public Map<String, String> onTrackAttrCallback() {
        return null;
    }
}
