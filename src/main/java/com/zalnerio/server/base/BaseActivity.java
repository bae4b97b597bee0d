/*
 * Gives every subclass a receiver that finishes the activity when the exit broadcast arrives, plus
 * toast, navigation and spinner helpers. The receiver is registered in onCreate and unregistered
 * in onDestroy, so a subclass that overrides either must call super or the pairing breaks.
 */
package com.zalnerio.server.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Activity基类：提示、跳转、加载动画，收到退出广播时关闭自己
 */
public class BaseActivity extends AppCompatActivity {
    /** 设置界面退出登录时发送的广播 */
    public static final String ACTION_EXIT_APP = "exit_app";

    /**
     * Held in a field so the same instance registered in onCreate can be unregistered later.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION_EXIT_APP);
        // Android 13 起动态注册须声明是否导出，这里只收本应用发的广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on super.onCreate having run.
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    /**
     * 弹出提示
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转界面
     */
    public void jumpActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 加载动画：show为true时显示并旋转，false时停止并隐藏
     */
    public void refreshUi(boolean show, ImageView iv) {
        if (show) {
            iv.setVisibility(View.VISIBLE);
            // The pivot at half width and half height spins the image about its own centre; one
            // turn takes 1000 ms and repeats forever, and the linear interpolator keeps the speed
            // even across the seam between turns.
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            iv.startAnimation(rotate);
        } else {
            iv.clearAnimation();
            iv.setVisibility(View.GONE);
        }
    }
}
