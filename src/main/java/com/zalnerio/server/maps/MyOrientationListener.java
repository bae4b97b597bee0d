/*
 * Registers itself for the orientation sensor between start and stop and forwards the first value
 * of each reading to one callback. start looks up the sensor manager and the sensor each time it
 * runs, and stop unregisters this listener from the manager.
 */
package com.zalnerio.server.maps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听，把手机朝向（0~360度）回调给地图页
 */
public class MyOrientationListener implements SensorEventListener {

    private Context context;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private OnOrientationListener mOnOrientationListener;

    public MyOrientationListener(Context context) {
        this.context = context;
    }

    //开启监听
    public void start() {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            //获得方向传感器
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        // Registration only happens when both the manager and the sensor exist; on a device
        // without the sensor no readings ever arrive.
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    //停止监听
    public void stop() {
        // Calling stop before start does nothing, since the manager is still null.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            //values[0] 为方位角
            float x = event.values[0];
            // Readings that come in before a callback is set are dropped.
            if (mOnOrientationListener != null) {
                mOnOrientationListener.onOrientationChanged(x);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setOnOrientationListener(OnOrientationListener mOnOrientationListener) {
        this.mOnOrientationListener = mOnOrientationListener;
    }

    //方向改变的回调接口
    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
