/*
 * Moves the account to a new mobile number in two steps. getNewYZM sends the stored phone, the
 * token and the new number to request a verification code, keeps the code the server returns in
 * mYZM, and starts a countdown on the request button. QRModify then requires two things before
 * posting the change: the number field must still match the number the code was requested for, and
 * the typed code must match mYZM. On success the saved phone and token are rewritten in the Login
 * preferences and the login screen is opened.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.ModifyEntity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.utils.CountDownTimerUtils;
import com.zalnerio.server.utils.MD5Utils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 修改手机号码
 */
public class ChangePhone extends BaseActivity {
    /**
     * These login values are loaded once by getShare in onCreate; later changes to the preferences
     * are not seen until the activity is recreated.
     */
    private String mPhone;
    private String mPassword;
    /**
     * Set on every getNewYZM tap before validation, so it holds the last number entered even when
     * that number was rejected; QRModify compares the field against it.
     */
    private String mGetNewPhone1;
    private EditText mPutNewPhone;
    private EditText mPutChangeYZM;
    private Button mQRModify;
    private TextView mGetNewYZM;
    /**
     * Verification code as returned by the server. It stays null until a request returns string
     * data, and while it is null QRModify rejects any code.
     */
    private String mYZM;
    private String mYanzhengma;
    private String mPhone2;
    private String token;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        getShare();
        mPutNewPhone = (EditText) findViewById(R.id.putNewPhone);
        mPutChangeYZM = (EditText) findViewById(R.id.putChangeYZM);
        mQRModify = (Button) findViewById(R.id.QRModify);
        mGetNewYZM = (TextView) findViewById(R.id.getNewYZM);


    }

    public void getNewYZM(View view) {
        mGetNewPhone1 = mPutNewPhone.getText().toString().trim();
        Log.e("getYanzhengma", "===" + mGetNewPhone1);
        // Only the length is checked here: any 11 characters pass, digits or not.
        if (TextUtils.isEmpty(mGetNewPhone1) || mGetNewPhone1.length() != 11) {
            if (TextUtils.isEmpty(mGetNewPhone1) || mGetNewPhone1 == null) {
                mPutNewPhone.setError("手机号不能为空!");
            } else if (mGetNewPhone1.length() != 11) {
                mPutNewPhone.setError("请输入正确的手机号码!");
            }
        } else {
            OkHttpUtils.post().url(Constant.CHANGEPHONEYZM)
                    .addParams("token", token)
                    .addParams("phone", mPhone)
                    .addParams("newphone", mGetNewPhone1)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("Tag", "===onError===" + e);
                            Toast.makeText(ChangePhone.this, "连接不上服务器!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("Tag", "===onResponse===" + response + "===" + id);
                            if (response != null) {
                                // The data arrives as an untyped Object. A string is treated as
                                // the issued code, and a list means the request failed and only
                                // the code field matters; any other shape produces no message.
                                RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                                Object data = regiYZMCG.getData();
                                if (data instanceof String) {
                                    String code = regiYZMCG.getCode().toString().trim();
                                    mYZM = regiYZMCG.getData().toString().trim();
                                    // The countdown starts whenever string data arrives, before
                                    // the code is checked; only the success toast depends on code
                                    // 200.
                                    new CountDownTimerUtils(mGetNewYZM, 60000, 1000).start();
                                    if (code.equals("200")) {
                                        Toast.makeText(ChangePhone.this, "恭喜您获取验证码成功!", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (data instanceof List) {
                                    String code = regiYZMCG.getCode().toString().trim();
                                    if (code.equals("201")) {
                                        Toast.makeText(ChangePhone.this, "获取失败!", Toast.LENGTH_SHORT).show();
                                    } else if (code.equals("202")) {
                                        Toast.makeText(ChangePhone.this, "非法请求!", Toast.LENGTH_SHORT).show();
                                    } else if (code.equals("204")) {
                                        // Code 204 is shown as a field error on the number rather
                                        // than as a toast.
                                        mPutNewPhone.setError("号码已存在!");
                                    }
                                }
                            }
                        }
                    });

        }

    }

    public void QRModify(View view) {
        mYanzhengma = mPutChangeYZM.getText().toString().trim();
        mPhone2 = mGetNewPhone1;
        String curPhone = mPutNewPhone.getText().toString().trim();
        Log.e("getYanzhengma", "===" + mPhone2 + "===" + mYZM + "===" + mYanzhengma);
        // Example: a code requested for number A, with the field then edited to B, fails here
        // because curPhone (B) no longer equals mPhone2 (A). TextUtils.isEmpty also returns true
        // for null, which covers the case where no code was ever requested.
        if (TextUtils.isEmpty(mPhone2) || mPhone2 == null || !curPhone.equals(mPhone2)) {
            mPutNewPhone.setError("请输入11位正确的手机号!");
        } else if (mYZM == null || !mYZM.equals(mYanzhengma) || mYanzhengma == null || TextUtils.isEmpty(mYanzhengma)) {
            // Reached when no code was received, the codes differ or the field is empty; mYZM is
            // tested first, so equals never runs on null.
            mPutChangeYZM.setError("验证码不正确!");
        } else {
            // The new number sent is taken from the field, which the first check has already made
            // equal to mPhone2.
            OkHttpUtils.post().addParams("phone", mPhone)
                    .addParams("token", token)
                    .addParams("newphone", curPhone)
                    .addParams("yzm", mYanzhengma)
                    .url(Constant.QRMODIFY)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("Tag", "==onError==" + e);
                            Toast.makeText(ChangePhone.this, "连接不上服务器!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (response != null) {
                                Log.e("Tag2", "==onResponse==" + response + "===" + id);
                                RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                                regiYZMCG.getData();
                                String code = regiYZMCG.getCode().toString().trim();
                                if (code.equals("200")) {
                                    Log.e("200", "成功!");
                                    Toast.makeText(ChangePhone.this, "恭喜您，修改成功!", Toast.LENGTH_SHORT).show();
                                    SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
                                    sp.getString("mPhone", "");
                                    // The token is rebuilt from the new number and the stored
                                    // password value, using the same wrapping strings as
                                    // ChangePasswordActivity, so only the phone part of the token
                                    // changes.
                                    String password2 = sp.getString("mPassword", "");
                                    // the login keeps the password's md5
                                    String token2 = MD5Utils.MD532("SALT_PREFIX" + mGetNewPhone1 + "SALT_MIDDLE" + password2 + "SALT_SUFFIX");
                                    new ModifyEntity(mPhone2, password2, token2);
                                    // commit writes the new phone and token synchronously, before
                                    // the login screen is started on the next lines.
                                    sp.edit().putString("mPhone", mPhone2).putString("token", token2).commit();
                                    Intent intent = new Intent(ChangePhone.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (code.equals("201")) {
                                    showToast("非法请求!");
                                } else if (code.equals("202")) {
                                    showToast("修改失败!");
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Reads the three login values with empty-string defaults; it is called once from onCreate,
     * before the views are bound.
     */
    public void getShare() {
        SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        mPassword = sp.getString("mPassword", "");
        token = sp.getString("token", "");

    }
}
