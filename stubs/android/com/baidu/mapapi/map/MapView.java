// Stand-in for the map renderer's view: a plain background holding the map state (BaiduMap).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEDEAE2);
    }

    public BaiduMap getMap() {
        return map;
    }

    // No zoom controls are drawn.
    public void showZoomControls(boolean show) {
    }

    // Nothing is rendered, so there is nothing to resume, pause or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
