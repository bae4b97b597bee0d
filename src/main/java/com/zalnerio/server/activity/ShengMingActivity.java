/*
 * Shows the legal notice text. onCreate starts a GET request to the notice endpoint, and on code
 * "200" the driver_agreement field of the first data item is placed in teMain. A network failure
 * shows a toast and leaves the text view as the layout set it.
 */
package com.zalnerio.server.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.ShengMingEntity;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ShengMingActivity extends BaseActivity {
    TextView teMain;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheng_ming);
        teMain = findViewById(R.id.teMain);
        // The request starts on every creation of the screen, so the text is fetched again each
        // time it opens.
        getShengMing();
    }

    private void getShengMing() {
        OkHttpUtils.get()
                .url(Constant.SHEMHMING)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("网络连接失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag","法律声明获取"+response);
                        ShengMingEntity shengMingEntity = new Gson().fromJson(response,ShengMingEntity.class);
                        // Only the first data element's agreement text is used. Any code other
                        // than "200" leaves the view unchanged.
                        if (shengMingEntity.getCode().equals("200")){
                            String driver_agreement = shengMingEntity.getData().get(0).getDriver_agreement();
                            teMain.setText(driver_agreement);
                        }
                    }
                });
    }
}
