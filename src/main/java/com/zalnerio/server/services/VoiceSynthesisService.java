/*
 * Speaks fixed prompts with the platform TextToSpeech engine; the service is started with an int
 * "type" extra. A prompt that arrives before the engine is ready waits in mWaitText and is spoken
 * from onInit; if initialization fails, nothing is spoken. Only type 3 has a prompt, so other
 * types or a null intent just start the engine.
 */
package com.zalnerio.server.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;

import java.util.Locale;

/**
 * 语音播报服务：按 "type" 播报提示语，没有 type 时只初始化语音引擎
 */
public class VoiceSynthesisService extends Service implements TextToSpeech.OnInitListener {

    private TextToSpeech mTts;
    private boolean isInit = false;
    //引擎初始化完成前等待播报的文字
    private String mWaitText;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTts = new TextToSpeech(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = intent == null ? 0 : intent.getIntExtra("type", 0);
        String text = getVoiceText(type);
        if (text != null) {
            if (isInit) {
                speak(text);
            } else {
                // Only the latest pending prompt is kept; a second one before init replaces the
                // first.
                mWaitText = text;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 提示语
     */
    private String getVoiceText(int type) {
        switch (type) {
            case 3://新订单
                return "您有新的订单，请及时处理";
            default:
                return null;
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            mTts.setLanguage(Locale.CHINA);
            isInit = true;
            if (mWaitText != null) {
                speak(mWaitText);
                mWaitText = null;
            }
        }
    }

    private void speak(String text) {
        // QUEUE_FLUSH cuts off any prompt still playing, so a new order interrupts the previous
        // announcement.
        mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTts.stop();
        mTts.shutdown();
    }
}
