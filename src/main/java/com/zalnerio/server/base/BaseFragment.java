/*
 * Mirrors the activity helpers for fragments, using the host activity as context, and adds a way
 * to start the speech service with a type.
 */
package com.zalnerio.server.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.zalnerio.server.services.VoiceSynthesisService;

/**
 * Fragment基类：提示、跳转、语音播报
 */
public class BaseFragment extends Fragment {

    /**
     * 弹出提示
     */
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转界面
     */
    public void jumpActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * 播放语音，type为语音类型，交给语音合成服务播报
     */
    public void playVoce(int type, Context context) {
        // The type is sent as the int extra "type"; if the service is already running, each call
        // delivers a new intent to it.
        Intent intent = new Intent(context, VoiceSynthesisService.class);
        intent.putExtra("type", type);
        context.startService(intent);
    }
}
