/*
 * Resets a forgotten password using a verification code sent to the account's phone. getYanzhengma
 * requests the code for the typed number and keeps it in mYZM. The reset button runs canFind,
 * which checks the number, the code, the password format and the repeat; only when all pass does
 * btnFindPassword post the MD5 of the new password along with the code. On success the activity
 * finishes with result 202 and a bundle holding the phone and the typed password, while the back
 * area simply finishes.
 */
package com.zalnerio.server.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.utils.CountDownTimerUtils;
import com.zalnerio.server.utils.MD5Utils;
import com.zalnerio.server.utils.RegExp;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 找回密码
 */
public class ForgetPassActivity extends BaseActivity {
    private RelativeLayout mReturnActivity;
    private EditText mPutPhone;
    private EditText mPutYanzhengma;
    private EditText mPutPassword;
    private EditText mPutPassAgin;
    /**
     * Number the last code request was made for; it is set on every tap of the request button,
     * even when the number is then rejected.
     */
    private String mPhone;
    /**
     * Number read by canFind; btnFindPassword sends this one, after canFind has made sure it
     * equals mPhone.
     */
    private String mPhone2;
    private String mPassword;
    private LinearLayout mBtnRegister;
    private TextView mGetYanzhengma;
    private List<String> mYZMS;
    /**
     * Verification code returned by the server; it is null until a request returns string data.
     */
    private String mYZM;
    private String mYanzhengma;
    Button btFindPass;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fogetpass);
        mPutPhone = (EditText) findViewById(R.id.putPhone);
        mPutYanzhengma = (EditText) findViewById(R.id.putYanzhengma);
        mGetYanzhengma = (TextView) findViewById(R.id.getYanzhengma);
        mPutPassword = (EditText) findViewById(R.id.putPassword);
        btFindPass = (Button) findViewById(R.id.btFindPass);
        mPutPassAgin = (EditText) findViewById(R.id.mPutPassAgin);
        mReturnActivity = (RelativeLayout) findViewById(R.id.mReturnActivity);

        mReturnActivity.setOnClickListener(onShowClick);
        btFindPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canFind also stores the phone, code and password values that btnFindPassword
                // reads, so it must run first.
                if (canFind()) {
                    btnFindPassword();
                }
            }
        });

    }

    //点击事件
    private View.OnClickListener onShowClick = new View.OnClickListener() {


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //返回到登录界面
                case R.id.mReturnActivity:
                    finish();
                    break;
            }
        }
    };


    public void getYanzhengma(View view) {
        mPhone = mPutPhone.getText().toString().trim();
        // Only the length is checked: any 11 characters pass, digits or not.
        if (TextUtils.isEmpty(mPhone) || mPhone.length() != 11) {
            if (TextUtils.isEmpty(mPhone) || mPhone == null) {
                mPutPhone.setError("手机号不能为空!");
            } else if (mPhone.length() != 11) {
                mPutPhone.setError("请输入正确的手机号码!");
            }
        } else {
            // Only the phone is sent with this request, with no token.
            OkHttpUtils.post().url(Constant.RETRPASSWORDYZM)
                    .addParams("phone", mPhone)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("Tag", "===onError===" + e);
                            showToast("连接不上服务器!");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("Tag", "===onResponse===" + response);
                            if (response != null) {
                                RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                                // A string is taken as the issued code and starts the countdown
                                // whatever the code value is. A list carries just an error code:
                                // 201 for a failed send and 202 for an unknown number, going by
                                // the messages shown.
                                Object data = regiYZMCG.getData();
                                if (data instanceof String) {
                                    String code = regiYZMCG.getCode().toString().trim();
                                    mYZM = data.toString().trim();
                                    new CountDownTimerUtils(mGetYanzhengma, 60000, 1000).start();
                                    if (code.equals("200")) {
                                        showToast("恭喜您获取验证码成功!");
                                    }
                                } else if (data instanceof List) {
                                    String code = regiYZMCG.getCode().toString().trim();
                                    if (code.equals("201")) {
                                        showToast("获取验证码失败!");
                                    } else if (code.equals("202")) {
                                        showToast("手机号不存在!");
                                    }
                                }
                            }
                        }
                    });

        }
    }


    /**
     * Checks run in order and stop at the first failure, which gets the field error; true is
     * returned only when every check passes and the repeat equals the password. Example: a code
     * requested for A, with the field now holding B, fails the first check. If no code was ever
     * requested, mPhone is null and equals returns false, so it fails there too.
     */
    public boolean canFind() {
        mYanzhengma = mPutYanzhengma.getText().toString().trim();
        mPhone2 = mPutPhone.getText().toString().trim();
        mPassword = mPutPassword.getText().toString().trim();
        String mPassAg = mPutPassAgin.getText().toString().trim();
        if ((!mPhone2.equals(mPhone)) || (TextUtils.isEmpty(mPhone2)) || (mPhone2 == null)) {
            mPutPhone.setError("请输入11位正确的手机号!");
        } else if ((mYZM == null) || (!mYZM.equals(mYanzhengma)) || (mYanzhengma == null) || (TextUtils.isEmpty(mYanzhengma))) {
            // Reached when no code was received, the codes differ or the field is empty; mYZM is
            // tested first, so equals never runs on null.
            mPutYanzhengma.setError("验证码不正确!");
        } else if ((mPassword == null) || (TextUtils.isEmpty(mPassword)) || (!RegExp.checkPassword(mPassword))) {
            mPutPassword.setError("请输入6-18位字符或数字密码!");
        } else if ((mPassAg.equals(mPassword))) {
            // Reached only after the password has passed checkPassword; the repeat field is only
            // compared for equality and is never run through RegExp itself.
            return true;
        } else {
            mPutPassAgin.setError("密码不一致，请重新输入");
        }
        return false;

    }

    /**
     * Must follow a successful canFind, which set mPhone2, mPassword and mYanzhengma.
     */
    public void btnFindPassword() {
        //加密密码
        String jMPassword = MD5Utils.MD532(mPassword);
        OkHttpUtils.post().addParams("phone", mPhone2)
                .addParams("password", jMPassword)
                .addParams("yzm", mYanzhengma)
                .url(Constant.RETRPASSWORD)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接不上服务器!");
                        // On a failed connection the phone, code and password fields are cleared,
                        // but the repeat field keeps its text. mYZM and mPhone are also kept, so
                        // retyping the same number and code passes canFind again.
                        mPutPhone.getText().clear();
                        mPutYanzhengma.getText().clear();
                        mPutPassword.getText().clear();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("Tag", "==onResponse==" + response);
                        RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                        // The code is compared without trimming, and only 200 and 201 give
                        // feedback.
                        String code = regiYZMCG.getCode();
                        if (code.equals("200")) {
                            showToast("恭喜您，修改成功!");
                            Intent intent = new Intent(ForgetPassActivity.this, LoginActivity.class);
                            Bundle bundle = new Bundle();
                            // The bundle carries the password as typed, not the MD5 form sent to
                            // the server, under the extra retrBundle.
                            bundle.putString("phone", mPhone2);
                            bundle.putString("password", mPassword);
                            intent.putExtra("retrBundle", bundle);
                            setResult(202, intent);
                            finish();
                        } else if (code.equals("201")) {
                            showToast("修改失败!");
                        }
                    }
                });
    }

}
