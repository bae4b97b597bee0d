/*
 * Changes the account password after checking three inputs: the old password, the new password and
 * the new password repeated. The handler reads the stored phone and token and validates the fields
 * in order, so only the first failing field gets an error. It then posts MD5 forms of the old and
 * repeated passwords. On success it recomputes the login token from the phone and the new hash,
 * broadcasts a ModifyEntity over EventBus, and opens the login screen while finishing itself.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.ModifyEntity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.utils.MD5Utils;
import com.zalnerio.server.utils.RegExp;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {
    private EditText mPutJiuMiMa;
    private EditText mPutXinMiMa;
    private EditText mPutChongFuXinMiMa;
    private String mPhone;
    String mPassword;
    private String mGetJiuMiMa;
    private String mGetXinMiMa;
    private String mGetChongXinMiMa;
    private String token;
    String mGetJiaMiJiuMiMa;
    String mGetJiaMiChongXinMiMa;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        mPutJiuMiMa = (EditText) findViewById(R.id.putJiuMiMa);
        mPutXinMiMa = (EditText) findViewById(R.id.putXinMiMa);
        mPutChongFuXinMiMa = (EditText) findViewById(R.id.putChongFuXinMiMa);
    }

    /**
     * Preferences are re-read on every tap, so a phone or token updated elsewhere is picked up
     * without restarting this screen.
     */
    public void btnQueRenXiuGai(View view) {
        //获取手机号  密码
        SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        mPassword = sp.getString("mPassword", "");
        token = sp.getString("token", "");
        //获取输入内容
        mGetJiuMiMa = mPutJiuMiMa.getText().toString().trim();
        mGetXinMiMa = mPutXinMiMa.getText().toString().trim();
        mGetChongXinMiMa = mPutChongFuXinMiMa.getText().toString().trim();
        //加密旧密码和输入的重复密码
        mGetJiaMiJiuMiMa = MD5Utils.MD532(mGetJiuMiMa);
        // Both hashes are computed before validation, even for input that is then rejected. Only
        // the repeated field's hash is sent as the new password, which works because the third
        // check requires it to equal the new password.
        mGetJiaMiChongXinMiMa = MD5Utils.MD532(mGetChongXinMiMa);


        //判断用户输入信息并请求返回信息
        if (mGetJiuMiMa == null || TextUtils.isEmpty(mGetJiuMiMa) || !RegExp.checkPassword(mGetJiuMiMa)) {
            mPutJiuMiMa.setError("请输入正确的原始密码!");
        } else if (mGetXinMiMa == null || TextUtils.isEmpty(mGetXinMiMa) || !RegExp.checkPassword(mGetXinMiMa)) {
            mPutXinMiMa.setError("请输入正确的新密码!");
        } else if (mGetChongXinMiMa == null || TextUtils.isEmpty(mGetChongXinMiMa) || !RegExp.checkPassword(mGetChongXinMiMa) || !mGetXinMiMa.equals(mGetChongXinMiMa)) {
            // The equality test runs last, so a mismatch is reported on the repeat field only
            // after both new entries have passed checkPassword.
            mPutChongFuXinMiMa.setError("请输入正确的重复密码!");
        } else {

            OkHttpUtils.post()
                    .addParams("phone", mPhone)
                    .addParams("token", token)
                    .addParams("password", mGetJiaMiJiuMiMa)
                    .addParams("newpassword", mGetJiaMiChongXinMiMa)
                    .url(Constant.XIUGAIMIMA)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    showToast("连接不上服务器!");
                }

                @Override
                public void onResponse(String response, int id) {
                    if (response != null) {
                        RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                        String code = regiYZMCG.getCode().toString().trim();
                        if (code.equals("200")) {
                            showToast("修改成功!");
                            // The new token is the MD5 of the phone and the MD5 of the new
                            // password wrapped in fixed strings. The ModifyEntity carries the
                            // unhashed new password alongside that token.
                            String jMPassword = MD5Utils.MD532(mGetChongXinMiMa);
                            String token =  MD5Utils.MD532("SALT_PREFIX"+mPhone+"SALT_MIDDLE"+jMPassword+"SALT_SUFFIX");
                            ModifyEntity modifyEntity = new ModifyEntity(mPhone,mGetChongXinMiMa,token);
                            // Delivered to whatever EventBus subscribers are registered for
                            // ModifyEntity at this moment; nothing is written to preferences here.
                            EventBus.getDefault().post(modifyEntity);
                            Intent intent =new Intent(ChangePasswordActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (code.equals("201")) {
                            // Codes 201 and 203 both show the illegal-request message; any code
                            // outside 200 to 204 is ignored without a message.
                            showToast("非法请求!");
                        } else if (code.equals("202")) {
                            showToast("原密码错误!");
                        } else if (code.equals("203")) {
                            showToast("非法请求!");
                        } else if (code.equals("204")) {
                            showToast("密码修改失败!");
                        }
                    }
                }
            });
        }
    }
}
