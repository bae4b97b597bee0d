/*
 * Handles login for the server app. On creation it starts the voice synthesis service and wires
 * every clickable view to one shared listener. On the login button it checks the phone and
 * password, hashes them into a token and posts all three to the login endpoint. A "200" reply
 * stores the phone, hashed password and token under the "Login" preferences, which IncomeActivity
 * reads, and then opens the main screen. Codes 201 to 205 show a toast or a PopInfo dialog on
 * reMain. Results returned from other screens fill the two input fields back in.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.services.VoiceSynthesisService;
import com.zalnerio.server.utils.MD5Utils;
import com.zalnerio.server.utils.PopInfo;
import com.zalnerio.server.utils.RegExp;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 登陆Activity
 */
public class LoginActivity extends BaseActivity {
    private TextView mForgetPass, mReGin;
    private RelativeLayout mReturnActivity;
    private Button mBTLogin;
    private EditText mPutPass, mPutPhone;
    private String mPhone, mPassword;
    private String mToken;
    PopInfo popInfo;
    RelativeLayout reMain;
    ImageView animation_ivLogin;
    private SharedPreferences sp;
    /**
     * Names the preferences file that holds only the isFirst flag. Login data goes to the separate
     * "Login" file.
     */
    private static final String FILENAME = "activity_login";
    private boolean isFirst = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sp = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // isFirst is written as false on every creation and committed synchronously before the UI
        // is built.
        Editor edit = sp.edit();
        edit.putBoolean("isFirst", false);
        edit.commit();
        // 启动语音服务
        Intent intent = new Intent(this, VoiceSynthesisService.class);
        // The service is started each time this screen is created. startService on a service that
        // is already running does not create a second instance.
        startService(intent);
        initUI();
    }

    /**
     * 初始化UI，
     */
    private void initUI() {
        mForgetPass = (TextView) findViewById(R.id.mForgetPass);
        mReGin = (TextView) findViewById(R.id.mReGin);
        mBTLogin = (Button) findViewById(R.id.mBTLogin);
        mPutPass = (EditText) findViewById(R.id.mPutPass);
        mPutPhone = (EditText) findViewById(R.id.mPutPhone);
        mReturnActivity = (RelativeLayout) findViewById(R.id.mReturnActivity);
        // 获取主界面的主布局，美注册成功后，登陆失败，弹出密码输入错误的时候吧对话框附在本界面的主布局上，
        reMain = (RelativeLayout) findViewById(R.id.reMain);
        // 设置点击监听
        mForgetPass.setOnClickListener(onShowClick);
        mReGin.setOnClickListener(onShowClick);
        mBTLogin.setOnClickListener(onShowClick);
        mPutPass.setOnClickListener(onShowClick);
        mPutPhone.setOnClickListener(onShowClick);
        mReturnActivity.setOnClickListener(onShowClick);
        // 动画效果，
        animation_ivLogin = (ImageView) findViewById(R.id.animation_ivLogin);
    }

    /**
     * One listener handles the views set in initUI and also the teOk button of each PopInfo, which
     * is given this listener. Clicks on the two input fields match no case and do nothing.
     */
    private View.OnClickListener onShowClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mReturnActivity:// 结束LoginActivity
                    finish();
                    break;
                case R.id.mBTLogin:// 登陆方法开启动画
                    refreshUi(true, animation_ivLogin);
                    btnLogin();
                    break;
                case R.id.mReGin:// 跳转到注册界面
                    jumpActivity(ReGinsterActivity.class);
                    break;
                case R.id.mForgetPass:// 跳转到找回密码界面；
                    // Request code 102 pairs with result code 202 in onActivityResult, which
                    // refills the fields from the recovery screen.
                    startActivityForResult(new Intent(LoginActivity.this, ForgetPassActivity.class), 102);
                    break;
                case R.id.teOk:// 关闭提示信息的对话框
                    // Closes the dialog most recently assigned to popInfo.
                    popInfo.dismiss();
                    break;
            }
        }
    };

    /**
     * 登陆方法，
     */
    public void btnLogin() {
        mPhone = mPutPhone.getText().toString().trim();// 获取用户输入的手机号，
        mPassword = mPutPass.getText().toString().trim();// 获取用户输入的密码
        // The phone is checked only for being empty, not for its length or digits.
        if (TextUtils.isEmpty(mPhone) || mPhone == null) {
            mPutPhone.setError("请输入11位正确的手机号!");
            refreshUi(false, animation_ivLogin);
            return;
        }
        // The password must be non-empty and pass RegExp.checkPassword before any request is made.
        // Otherwise the else branch marks the field with an error and stops the animation.
        if (mPassword != null && !TextUtils.isEmpty(mPassword)
                && RegExp.checkPassword(mPassword)) {
            // 把密码进行md5加密，
            final String jMPassword = MD5Utils.MD532(mPassword);
            // 生成token， MD5(前缀 + 手机号 + 中缀 + 加密后的密码 + 后缀)
            mToken = MD5Utils.MD532("SALT_PREFIX" + mPhone + "SALT_MIDDLE" + jMPassword + "SALT_SUFFIX");
            OkHttpUtils.post()
                    .addParams("token", mToken)
                    .addParams("phone", mPhone)
                    .addParams("password", jMPassword)
                    .url(Constant.LOGIN)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A connection failure also wipes both fields, so the user has to type
                            // them again.
                            refreshUi(false, animation_ivLogin);
                            showToast("连接不上服务器!");
                            mPutPhone.getText().clear();// 清空手机号
                            mPutPass.getText().clear();// 清空密码
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (response != null) {// 根据code判断操作结果；
                                RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                                // Each known code below stops the login animation before it
                                // reports the result.
                                String code = regiYZMCG.getCode();
                                if (code.equals("200")) {// 登陆成功
                                    refreshUi(false, animation_ivLogin);
                                    showToast("登陆成功!");
                                    Log.e("Tag", "==登陆==" + response);
                                    // 保存一个手机号和密码。在第一次登陆之后，赋值给登陆界面，注意更新登陆界面的密码和电话号！
                                    SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
                                    Editor editor = sp.edit();
                                    editor.putString("mPhone", mPhone);
                                    editor.putString("mPassword", jMPassword);// 只保存加密后的密码
                                    editor.putString("token", mToken);
                                    editor.commit();// 提交
                                    jumpActivity(MainActivity.class);
                                } else if (code.equals("201")) {// 非法请求！
                                    refreshUi(false, animation_ivLogin);
                                    showToast("非法请求!");
                                } else if (code.equals("202")) {
                                    refreshUi(false, animation_ivLogin);
                                    // PopInfo receives reMain as the view to attach to, along with
                                    // onShowClick, so its OK button reaches the teOk case.
                                    popInfo = new PopInfo(LoginActivity.this, reMain,
                                            "账号不存在!", onShowClick);
                                } else if (code.equals("203")) {
                                    refreshUi(false, animation_ivLogin);
                                    popInfo = new PopInfo(LoginActivity.this, reMain,
                                            "密码错误!", onShowClick);
                                } else if (code.equals("204")) {
                                    refreshUi(false, animation_ivLogin);
                                    popInfo = new PopInfo(LoginActivity.this, reMain,
                                            "正在审核中!", onShowClick);
                                } else if (code.equals("205")) {
                                    refreshUi(false, animation_ivLogin);
                                    popInfo = new PopInfo(LoginActivity.this, reMain,
                                            "未通过审核!", onShowClick);
                                }
                            }
                        }
                    });
        } else {
            mPutPass.setError("请输入正确的6-18位正确的密码!");
            refreshUi(false, animation_ivLogin);
            return;
        }
    }

    /**
     * 回调函数，进行赋值，
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Three pairs are handled: 101/201 carries a bundle named regiBundle, 102/202 one
            // named retrBundle, and 103/203 plain extras named mPhone and mPassword. Those keys
            // must match what the other screens put in their result intents. Any other pair, or a
            // null intent, leaves the fields unchanged.
            if (requestCode == 101 && resultCode == 201) {
                Bundle regiBundle = data.getBundleExtra("regiBundle");
                String phone1 = regiBundle.getString("phone");
                String password1 = regiBundle.getString("password");
                mPutPhone.setText(phone1);
                mPutPass.setText(password1);
            } else if (requestCode == 102 && resultCode == 202) {
                Bundle retrBundle = data.getBundleExtra("retrBundle");
                String phone2 = retrBundle.getString("phone");
                String password2 = retrBundle.getString("password");
                mPutPhone.setText(phone2);
                mPutPass.setText(password2);
            } else if (requestCode == 103 && resultCode == 203) {
                // trim is called directly on the extras, so both must be present in a 103/203
                // result.
                String phone2 = data.getStringExtra("mPhone").trim();
                String password2 = data.getStringExtra("mPassword").trim();
                mPutPhone.setText(phone2);
                mPutPass.setText(password2);
            }
        }
    }
}
