/*
 * Shows the balance from the server and lets the user go on to withdrawal only on Wednesdays.
 * onCreate reads phone and password from the "Login" preferences, passes them wrapped in fixed
 * strings to MD5Utils.MD532 to form token, and sends message 0 to handler. handleMessage posts
 * phone and token to Constant.SIJIYUE and, on code "200", keeps the balance string in
 * mCurrentMoneyData and shows it. The withdraw button stores that balance as the float "intMoney"
 * in the same preferences, then starts BalanceMoneyActivity.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.CurrentMoney;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.utils.MD5Utils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

public class BalanceActivity extends BaseActivity {

    private TextView mCurrentMoney;
    private String mPhone;
    private String mPassword;
    private String token;
    /**
     * Null until a "200" reply arrives; the withdraw click returns early while it is null.
     */
    private String mCurrentMoneyData;
    private SharedPreferences sp;
    TextView teTiXian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        mCurrentMoney = (TextView) findViewById(R.id.currentMoney);
        // teTiXian is declared as a TextView; the Button cast works because Button extends
        // TextView.
        teTiXian = (Button) findViewById(R.id.teTiXian);

        sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        mPassword = sp.getString("mPassword", "");
        // the login keeps the password's md5
        token = MD5Utils.MD532("SALT_PREFIX" + mPhone + "SALT_MIDDLE" + mPassword + "SALT_SUFFIX");
        // The handler is created with the activity on the main thread, so the request starts when
        // the main looper processes this message after onCreate.
        handler.sendEmptyMessage(0);
        teTiXian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                Date date = new Date(time);
                // full weekday name, compared against the Chinese name below
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.CHINA);
                String format = sdf.format(date);
                Log.e("info", "onCreate: " + format);
                if (format.equals("星期三")) {
                    // Until the balance request has answered there is no balance to withdraw from.
                    if (mCurrentMoneyData == null) {
                        return;
                    }
                    // parseFloat expects a numeric string, so "12.50" becomes 12.5f; any other
                    // text throws NumberFormatException.
                    float doubleMoney = Float.parseFloat(mCurrentMoneyData);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putFloat("intMoney", doubleMoney);
                    // commit() writes synchronously, so the value is stored before the next
                    // activity starts.
                    edit.commit();
                    startActivity(new Intent(BalanceActivity.this, BalanceMoneyActivity.class));
                } else {
                    Toast.makeText(BalanceActivity.this, "只有周三才能够提现哟！！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message starts a new request, whatever its what value.
            super.handleMessage(msg);
            OkHttpUtils.post()
                    .addParams("phone", mPhone)
                    .addParams("token", token)
                    .url(Constant.SIJIYUE)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showToast("连接不上服务器!");

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Code "201" shows an illegal-request toast; other codes change
                            // nothing.
                            if (response != null) {
                                CurrentMoney currentMoney = new Gson().fromJson(response, CurrentMoney.class);
                                String code = currentMoney.getCode();
                                if (code.equals("200")) {
                                    mCurrentMoneyData = currentMoney.getData();
                                    mCurrentMoney.setText(mCurrentMoneyData);

                                } else if (code.equals("201")) {
                                    showToast("非法请求!");
                                }
                            }
                        }
                    });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending message 0 so that no request starts after destroy; a request already
        // sent is not cancelled.
        handler.removeMessages(0);
    }
}
