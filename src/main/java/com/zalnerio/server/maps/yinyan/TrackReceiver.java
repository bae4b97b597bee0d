/*
 * Keeps trace uploading and distance querying alive while the screen is off. On screen-off it
 * acquires the static wake locks of TraceUpService and QueryDistanceService, and on screen-on it
 * releases them; a GPS status broadcast is only logged.
 */
package com.zalnerio.server.maps.yinyan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.zalnerio.server.services.QueryDistanceService;
import com.zalnerio.server.services.TraceUpService;

/**
 * 屏幕亮灭与GPS状态广播：灭屏时持有唤醒锁保证轨迹继续上传，亮屏时释放
 */
public class TrackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            //灭屏，持有唤醒锁
            acquire(TraceUpService.wakeLock);
            acquire(QueryDistanceService.wakeLock);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            //亮屏，释放唤醒锁
            release(TraceUpService.wakeLock);
            release(QueryDistanceService.wakeLock);
        } else if ("com.baidu.trace.action.GPS_STATUS".equals(action)) {
            Log.e("tag", "GPS状态" + intent.getExtras());
        }
    }

    /**
     * Acquires only a lock that exists and is not held yet, so repeated screen-off broadcasts add
     * no extra acquires.
     */
    private void acquire(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void release(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
