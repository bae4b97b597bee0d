/*
 * Creates one LBSTraceClient and a main-thread Handler when the process starts, and exposes them
 * with the fixed service id. getTrace builds a new Trace on each call, named after the phone
 * number stored under "mPhone" in the "Login" preferences, so it follows whoever logged in last.
 */
package com.zalnerio.server.otherviews.banner;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;

/**
 * 应用入口：提供轨迹服务的客户端、服务id、当前司机的轨迹，以及显示提示的主线程Handler
 */
public class MyApplication extends Application {
    /** 轨迹服务id */
    private static final long SERVICE_ID = 100001;
    /** 轨迹服务类型 */
    private static final int TRACE_TYPE = 0;

    private LBSTraceClient client;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        client = new LBSTraceClient(this);
        // 收到的消息内容以Toast显示
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    Toast.makeText(MyApplication.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public LBSTraceClient getClient() {
        return client;
    }

    public long getServiceId() {
        return SERVICE_ID;
    }

    /**
     * 当前登录司机的轨迹，entity名为登录时保存的手机号
     */
    public Trace getTrace() {
        String entityName = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("mPhone", "");
        return new Trace(this, SERVICE_ID, entityName, TRACE_TYPE);
    }

    public Handler getmHandler() {
        return mHandler;
    }
}
