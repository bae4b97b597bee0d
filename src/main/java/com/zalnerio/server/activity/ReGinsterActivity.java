/*
 * First sign-up step: it collects a phone number, an SMS code and a password, checks them, and
 * passes the phone number and an MD5 hash of the password to ReginNameActivity. Taps on the code
 * button, the agreement row, the notice link and the next button all arrive in onClick.
 * getYanzhengma posts the phone number to the code endpoint and stores the code returned in the
 * response in mYZM. btnRegistering later compares the typed code with that stored value, so a code
 * must be requested before the next step can pass. Re posts the phone and the hashed password to
 * the register endpoint and returns the phone and the typed password to the caller.
 */
package com.zalnerio.server.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class ReGinsterActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPutPhone;
    private EditText mPutYanzhengma;
    private TextView mGetYanzhengma;
    private EditText mPutPassword;
    private EditText mYao;
    Button mNext;
    private String mPhone;
    private EditText mPutPassAgin;
    private String mYanzhengma;
    private TextView mShengMingg;
    RelativeLayout reAgrenn;
    ImageView imAgreen;
    /**
     * Agreement checkbox state. It starts unchecked, the reAgrenn row toggles it, and the next
     * button requires it.
     */
    boolean isAgreen = false;
    private String mPassword;
    private String jMPassword;
    /**
     * Code taken from the last request response whose data was a string. It stays null until then,
     * so btnRegistering's comparison fails for any typed code before a request.
     */
    private String mYZM;
    private String mPhone2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reginster);
        mShengMingg = (TextView) findViewById(R.id.teShengMing);
        mPutPhone = (EditText) findViewById(R.id.putPhone);
        mPutYanzhengma = (EditText) findViewById(R.id.putYanzhengma);
        mGetYanzhengma = (TextView) findViewById(R.id.getYanzhengma);
        mPutPassword = (EditText) findViewById(R.id.putPassword);
        mPutPassAgin = (EditText) findViewById(R.id.mPutPassAgin);
        mNext = (Button) findViewById(R.id.mNext);
        reAgrenn = (RelativeLayout) findViewById(R.id.reAgrenn);
        imAgreen = (ImageView) findViewById(R.id.imAgreen);
        // All four views share this activity as their listener, and onClick dispatches on the view
        // id.
        mGetYanzhengma.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mShengMingg.setOnClickListener(this);
        reAgrenn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getYanzhengma:
                getYanzhengma();
                break ;
            //是否同意协议
            case R.id.reAgrenn:
                // The icon and the flag are flipped together so the image always matches isAgreen.
                if(isAgreen){
                    imAgreen.setImageResource(R.mipmap.weidianji);
                    isAgreen = false;
                }else{
                    imAgreen.setImageResource(R.mipmap.dianji);
                    isAgreen = true;
                }
                break;
            case R.id.teShengMing:
                jumpActivity(ShengMingActivity.class);
                break;
            case R.id.mNext:
                // Without agreement no field is validated; only the toast is shown.
                if(isAgreen) {
                    btnRegistering();
                }else {
                    showToast("同意法律声明与隐私政策才能注册");
                }
                break;
        }
    }

    public void getYanzhengma() {
        mPhone = mPutPhone.getText().toString().trim();
        mPassword = mPutPassword.getText().toString().trim();
        // Only length is tested, not digits. For example, '1380013800' (10 characters) skips the
        // request and reaches the length error below.
        if (!TextUtils.isEmpty(mPhone) && mPhone.length() == 11) {
            //请求验证
            OkHttpUtils.post()
                    .url(Constant.REGIYZM)
                    .addParams("phone", mPhone)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showToast("连接不上服务器!");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if(response != null) {
                                // The JSON type of data picks the branch. String data is stored as
                                // the code before the result code is checked, and only "200"
                                // starts the countdown and shows the success toast.
                                RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                                Object data = regiYZMCG.getData();
                                if (data instanceof String) {
                                    mYZM = data.toString().trim();
                                    if (regiYZMCG.getCode().equals("200")) {
                                        // The code button is passed with 60000 ms total and 1000
                                        // ms steps, which is 60 one-second ticks.
                                        CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(mGetYanzhengma, 60000, 1000);
                                        countDownTimerUtils.start();
                                        showToast("恭喜您获取验证码成功!");
                                    }
                                } else if (data instanceof List) {
                                    // List data carries the error codes. 201 means a bad number,
                                    // 202 means sending failed, and 203 means the account exists;
                                    // any other code shows nothing.
                                    String code = regiYZMCG.getCode();
                                    if (code.equals("201")) {
                                        showToast("请输入11位电话号码!");
                                    } else if (code.equals("202")) {
                                        showToast("发送失败!");
                                    } else if (code.equals("203")) {
                                        showToast("账号已存在，请登陆!");
                                        // An existing account closes this screen instead of
                                        // letting sign-up continue.
                                        finish();
                                    }
                                }
                            }
                        }
                    });
        } else if (!TextUtils.isEmpty(mPhone) && mPhone != null) {
            if (mPhone.length() != 11) {
                mPutPhone.setError("请输入正确的手机号码!");
            }
        } else {
            mPutPhone.setError("手机号不能为空!");
        }
    }

    public void btnRegistering() {
        mYanzhengma = mPutYanzhengma.getText().toString().trim();
        mPhone2 = mPutPhone.getText().toString().trim();
        mPassword = mPutPassword.getText().toString().trim();
        // The hash is computed before any validation. Only the hash, not the typed text, goes to
        // the next screen.
        jMPassword = MD5Utils.MD532(mPassword);
        Log.e("tag", "==="+mPhone2+"==="+mYZM+"==="+mYanzhengma);

        /**
         * 先判断电话是否为空，再判断验证码是否为空、是否与发来的一致，最后判断密码格式
         */
        if(TextUtils.isEmpty(mPhone2) || mPhone2 == null ) {
            mPutPhone.setError("请输入11位正确的手机号!");
        }else if(!TextUtils.isEmpty(mYanzhengma) && mYanzhengma.equals(mYZM)) {
            if(mPassword == null || TextUtils.isEmpty(mPassword)) {
                mPutPassword.setError("请输入6-18位字符或数字密码!");
            }else if(!RegExp.checkPassword(mPassword)){
                mPutPassword.setError("请输入6-18位字符或数字密码!");
            }else{
                // The extras 'phone' and 'mPass' are the keys ReginNameActivity reads in its
                // onCreate.
                Intent intent = new Intent(ReGinsterActivity.this,ReginNameActivity.class);
                intent.putExtra("phone",mPhone2);
                intent.putExtra("mPass",jMPassword);
                startActivity(intent);
            }
        }else{
            mPutYanzhengma.setError("请输入验证码!");
        }
        Log.e("chenggongmei", "" + mPhone);
    }

    /**
     * Uses mPhone2 and jMPassword, which only btnRegistering sets, so it depends on that method
     * having run first. On code "200" with string data, it returns the phone and the typed
     * password in bundle 'regiBundle' with result code 201, then finishes.
     */
    public void Re() {
        OkHttpUtils.post()
                .addParams("phone", mPhone2)
                .addParams("password", jMPassword)
                .url(Constant.REGISTER)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ReGinsterActivity.this, "连接不上服务器!", Toast.LENGTH_SHORT).show();
                        // On a network failure the phone and password fields are emptied, and the
                        // user must type them again.
                        mPutPhone.getText().clear();
                        mPutPassword.getText().clear();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                            Object data = regiYZMCG.getData();
                            if (data instanceof String) {
                                if (regiYZMCG.getCode().trim().equals("200")) {
                                    Toast.makeText(ReGinsterActivity.this, "恭喜您，注册成功!", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(ReGinsterActivity.this, LoginActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", mPhone2);
                                    bundle.putString("password", mPassword);
                                    intent.putExtra("regiBundle", bundle);
                                    setResult(201, intent);
                                    finish();
                                }
                            } else if (data instanceof List) {
                                // A list response with code 201 shows a failure toast. Any other
                                // code gives no feedback.
                                if (regiYZMCG.getCode().trim().equals("201")) {
                                    Toast.makeText(ReGinsterActivity.this, "注册失败!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Opens ReginPhotoActivity directly, with no extras attached.
     */
    public void btnAdd(View view) {
        jumpActivity(ReginPhotoActivity.class);
    }

}
