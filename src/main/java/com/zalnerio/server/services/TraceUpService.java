/*
 * Starts trace upload for as long as the service lives. onCreate takes the application object and
 * runs aboutYing, which builds the static trace listeners once and starts the trace. Once per
 * process it also launches the monitor service and registers a broadcast receiver, then sets the
 * client's intervals and protocol. Entity callbacks forward their texts to the application's
 * handler as messages with what 0, and onDestroy releases the client. RefreshThread can repeat the
 * whole setup every gatherInterval seconds while isTraceStarted is false.
 */
package com.zalnerio.server.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.TraceLocation;
import com.zalnerio.server.maps.yinyan.DateUtils;
import com.zalnerio.server.maps.yinyan.MonitorService;
import com.zalnerio.server.maps.yinyan.TrackReceiver;
import com.zalnerio.server.otherviews.banner.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传轨迹位置
 */

public class TraceUpService extends Service {

    /**
     * Static, so shared with every instance in the process; initListener fills these only while
     * they are null.
     */
    protected static OnStartTraceListener startTraceListener = null;
    protected static OnStopTraceListener stopTraceListener = null;
    private static OnEntityListener entityListener = null;
    /**
     * Guards the wake-lock and receiver setup in init so it runs once per process.
     */
    private static boolean isRegister = false;
    protected static PowerManager pm = null;
    public static PowerManager.WakeLock wakeLock = null;

    boolean isTraceStarted = false;

    private MyApplication trackApp = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before aboutYing, which uses the client; startTrace assigns the same
        // application object again.
        trackApp = (MyApplication) getApplicationContext();
        aboutYing();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the trace client started in startTrace.
        trackApp.getClient().onDestroy();
    }


    /**
     * The order matters: the listeners are built before init starts the trace with them and
     * registers the receiver, and that before the client intervals and protocol are set.
     */
    public void aboutYing() {
        initListener();
        init();
        setInterval();
        setRequestType();
    }

    protected RefreshThread refreshThread = null;
    private int packInterval = 15;
    private int gatherInterval = 5;
    private Intent serviceIntent = null;
    private TrackReceiver trackReceiver = new TrackReceiver();


    /**
     * gatherInterval 5 and packInterval 15 go to the client; gatherInterval also sets the
     * RefreshThread pause, 5 × 1000 = 5000 ms.
     */
    private void setInterval() {

        trackApp.getClient().setInterval(gatherInterval, packInterval);

    }

    protected void setRequestType() {
        int type = 0;

        trackApp.getClient().setProtocolType(type);

    }

    /**
     * The Toast requires a thread with a looper, which is why RefreshThread prepares one. The
     * block below runs only while isRegister is false: it creates the partial wake lock and
     * registers trackReceiver on the application context for screen on/off and GPS status
     * broadcasts.
     */
    public void init() {

        Toast.makeText(this, "正在开启轨迹服务，请稍候", Toast.LENGTH_SHORT).show();

        startTrace();

        if (!isRegister) {
            if (pm == null) {
                pm = (PowerManager) trackApp
                        .getSystemService(Context.POWER_SERVICE);
            }
            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "track upload");
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction("com.baidu.trace.action.GPS_STATUS");

            trackApp.registerReceiver(trackReceiver, filter);
            isRegister = true;
        }

    }

    /**
     * Each listener is created only when null, so later aboutYing calls reuse the instances built
     * first.
     */
    private void initListener() {
        if (startTraceListener == null) {
            initOnStartTraceListener();
        }
        if (stopTraceListener == null) {
            initOnStopTraceListener();
        }

        if (entityListener == null) {
            initOnEntityListener();
        }

    }

    private void initOnStartTraceListener() {
        // 实例化开启轨迹服务回调接口
        startTraceListener = new OnStartTraceListener() {
            // 开启轨迹服务回调接口（arg0 : 消息编码，arg1 : 消息内容）
            @Override
            public void onTraceCallback(int arg0, String arg1) {
            }

            // 轨迹服务推送接口（用于接收服务端推送消息，arg0 : 消息类型，arg1 : 消息内容）
            @Override
            public void onTracePushCallback(byte arg0, String arg1) {
                try {
                    // Only push types 0x03 and 0x04 are parsed; other types are ignored, and JSON
                    // errors are swallowed.
                    if (0x03 == arg0 || 0x04 == arg0) {
                        JSONObject dataJson = new JSONObject(arg1);
                        if (dataJson != null) {
                            dataJson.getString("monitored_person");
                            if (dataJson.getInt("action") == 1) {

                            }
                            DateUtils.getDate(dataJson.getInt("time"));
                            dataJson.getLong("fence_id");
                        }
                    }
                } catch (JSONException e) {
                }
            }
        };
    }

    // 初始化停止轨迹服务监听器
    private void initOnStopTraceListener() {
        // 实例化停止轨迹服务回调接口
        stopTraceListener = new OnStopTraceListener() {
            // 轨迹服务停止成功
            @Override
            public void onStopTraceSuccess() {
                // Success stops the refresh loop and releases the client; failure stops only the
                // loop.
                startRefreshThread(false);
                trackApp.getClient().onDestroy();
            }

            // 轨迹服务停止失败（arg0 : 错误编码，arg1 : 消息内容）
            @Override
            public void onStopTraceFailed(int arg0, String arg1) {
                startRefreshThread(false);
            }
        };
    }

    /**
     * With true, creates the thread if needed and starts it unless it is alive. With false, clears
     * refresh so the loop ends after its current sleep, then drops the reference so a new Thread
     * is built next time, since a Thread can start only once.
     */
    protected void startRefreshThread(boolean isStart) {
        if (null == refreshThread) {
            refreshThread = new RefreshThread();
        }
        refreshThread.refresh = isStart;
        if (isStart) {
            if (!refreshThread.isAlive()) {
                refreshThread.start();
            }
        } else {
            refreshThread = null;
        }
    }


    private void initOnEntityListener() {
        entityListener = new OnEntityListener() {

            // 请求失败回调接口
            @Override
            public void onRequestFailedCallback(String arg0) {
                // Failures and add results reach the application handler as messages with what 0
                // carrying the text; a parse failure below takes the same path.
                trackApp.getmHandler()
                        .obtainMessage(0, "entity请求失败回调接口消息 : " + arg0)
                        .sendToTarget();
            }

            // 添加entity回调接口
            @Override
            public void onAddEntityCallback(String arg0) {
                trackApp.getmHandler()
                        .obtainMessage(0, "添加entity回调接口消息 : " + arg0)
                        .sendToTarget();
            }

            // 查询entity列表回调接口
            @Override
            public void onQueryEntityListCallback(String message) {
                // 创建一个空的位置信息对象
                TraceLocation entityLocation = new TraceLocation();
                try {
                    JSONObject dataJson = new JSONObject(message);
                    if (dataJson.has("status")
                            && dataJson.getInt("status") == 0) {
                        // Needs status 0 and a non-empty list; from the first entity's
                        // realtime_point.location, element 0 becomes longitude and element 1
                        // latitude.
                        if (dataJson.has("size")
                                && dataJson.getInt("size") > 0) {
                            JSONArray entityArray = dataJson
                                    .getJSONArray("entities");
                            JSONObject entityJson = entityArray
                                    .getJSONObject(0);
                            JSONObject locJson = entityJson
                                    .getJSONObject("realtime_point");
                            JSONArray location = locJson.getJSONArray("location");
                            entityLocation.setLongitude(location.getDouble(0));
                            entityLocation.setLatitude(location.getDouble(1));
                        }
                    }
                } catch (JSONException e) {
                    trackApp.getmHandler().obtainMessage(0, "解析entityList回调消息失败")
                            .sendToTarget();
                }
            }

            @Override
            public void onReceiveLocation(TraceLocation location) {

            }
        };
    }

    // 开启轨迹服务
    private void startTrace() {
        // startTrace sets trackApp itself, so it does not depend on the assignment in onCreate.
        trackApp = (MyApplication) getApplicationContext();
        // 开启轨迹服务
        trackApp.getClient()
                .startTrace(trackApp.getTrace(), startTraceListener);

        // 开启服务
        if (!MonitorService.isRunning) {
            // Flags are set before the start, so a later startTrace from either service in the
            // process skips launching MonitorService again.
            MonitorService.isCheck = true;
            MonitorService.isRunning = true;
            startMonitorService();
        }
    }


    public void startMonitorService() {
        serviceIntent = new Intent(trackApp, MonitorService.class);
        trackApp.startService(serviceIntent);
    }


    protected class RefreshThread extends Thread {
        protected boolean refresh = true;

        @Override
        public void run() {
            // Prepares a looper for the Toast shown by init. While refresh holds, it reruns
            // aboutYing every gatherInterval seconds whenever isTraceStarted is false.
            Looper.prepare();
            while (refresh) {
                if (!isTraceStarted) {
                    aboutYing();
                }

                try {
                    Thread.sleep(gatherInterval * 1000);
                } catch (InterruptedException e) {
                    System.out.println("线程休眠失败");
                }
            }
            Looper.loop();
        }
    }
}
