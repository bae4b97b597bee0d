/*
 * Shows the app's version and an about text fetched from the server. onCreate reads the stored
 * login values and shows the version name prefixed with V. getAboutUs then requests
 * Constant.ABOUTSTRING and, on code "200", places the first data entry's driver_about in te_about.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.AboutUsEntity;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.utils.upapp.UpdateApp;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class AboutUsActivity extends BaseActivity {
    String mPhone;
    String token;
    private TextView mCuurentVerson;

    TextView te_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);


        mCuurentVerson = (TextView) findViewById(R.id.cuurentVerson);
        te_about = (TextView) findViewById(R.id.te_about);
        SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Both default to "" when nothing is stored in the "Login" preferences.
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");

        String verName = UpdateApp.getVersionName(this);
        Log.e("6666666", verName);
        // A version name of 1.2.0 shows as V1.2.0.
        mCuurentVerson.setText("V" + verName+"");

        getAboutUs();


    }

    public void getAboutUs() {


        OkHttpUtils.get().
                url(Constant.ABOUTSTRING)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only a toast appears, and te_about keeps its layout text.
                        showToast("网络链接失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag", "获取到的" + response);

                        AboutUsEntity aboutUsEntity = new Gson().fromJson(response, AboutUsEntity.class);
                        // The code is compared as a string, and any other value leaves te_about
                        // unchanged; data.get(0) needs at least one entry, since an empty list
                        // throws IndexOutOfBoundsException.
                        if(aboutUsEntity.getCode().equals("200")) {
                            List<AboutUsEntity.DataBean> data = aboutUsEntity.getData();
                           String driver_about = data.get(0).getDriver_about();
                            te_about.setText(driver_about);

                        }
                    }
                });

    }

}
