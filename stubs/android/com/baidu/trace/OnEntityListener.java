// Stand-in for the tracking SDK: gets entity answers (the entity list) on the main thread.
package com.baidu.trace;

public abstract class OnEntityListener {
    public abstract void onRequestFailedCallback(String message);

    public void onAddEntityCallback(String message) {
    }

    public void onQueryEntityListCallback(String message) {
    }

    public void onReceiveLocation(TraceLocation location) {
    }
}
