/*
 * Shows the driver's rebate for today. On creation it reads the phone and token that the login
 * screen saved under the "Login" preferences. When a token is present it posts the phone with type
 * 2 to the rebate endpoint; otherwise it calls jumpActivity for the login screen. The reply is
 * parsed with Gson, and only the first entry's fxfl value is written into teFen.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.UserToday;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 我的收益
 */
public class IncomeActivity extends BaseActivity {
    TextView teFen;
    private String mPhone;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        teFen = (TextView) findViewById(R.id.teFen);
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");
        // Only the presence of a token is checked here. The request itself sends the phone and
        // never the token.
        if (!TextUtils.isEmpty(token)) {
            getDistriBution();//司机端今日返利数据查询接口
        } else {
            jumpActivity(LoginActivity.class);
        }
    }

    //司机端今日返利数据查询接口
    public void getDistriBution() {
        OkHttpUtils
                .post()
                .addParams("type", "2")
                .addParams("phone", mPhone)
                .url(Constant.USERRETURN)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed connection only shows the toast, and teFen keeps its current
                        // text.
                        showToast("连接不上服务器!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag", "司机端今日返利数据" + response);
                        // A code other than "200" leaves teFen as it was.
                        UserToday userToday = new Gson().fromJson(response, UserToday.class);
                        // The list is empty on a day with no rebate; the screen then keeps 0.00.
                        if (userToday.getCode().equals("200") && !userToday.getData().isEmpty()) {
                            // Only the first entry is read, and any later entries in the list are
                            // ignored.
                            String fxfl = userToday.getData().get(0).getFxfl();
                            teFen.setText(fxfl);
                        }
                    }
                });
    }

}
