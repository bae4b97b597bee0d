/*
 * Runs a self-rescheduling check on a Handler from creation until isCheck turns false or the
 * service is destroyed. Each tick restarts TraceUpService when it is missing from the
 * running-service list, and the static isRunning flag mirrors whether this service exists.
 */
package com.zalnerio.server.maps.yinyan;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zalnerio.server.services.TraceUpService;

import java.util.List;

/**
 * 守护服务：isCheck 为 true 时每隔5秒检查轨迹上传服务，没有运行就重新开启
 */
public class MonitorService extends Service {

    /**
     * Public static flags shared with other code; clearing isCheck stops the service at its next
     * tick, within about five seconds.
     */
    public static boolean isCheck = false;
    public static boolean isRunning = false;

    private static final int CHECK_INTERVAL = 5 * 1000;
    private Handler mHandler = new Handler();

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isCheck) {
                stopSelf();
                return;
            }
            if (!isServiceWork(MonitorService.this, TraceUpService.class.getName())) {
                startService(new Intent(MonitorService.this, TraceUpService.class));
            }
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // The first check runs as soon as the looper is free, instead of waiting one interval.
        mHandler.post(checkRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the loop from running after destruction.
        mHandler.removeCallbacks(checkRunnable);
        isRunning = false;
    }

    /**
     * 判断服务是否在运行
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 services returned are scanned, and a match compares full class names.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
        for (int i = 0; i < myList.size(); i++) {
            if (myList.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
