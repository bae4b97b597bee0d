/*
 * Shows whether an Alipay and a WeChat account are bound and opens the matching bind screen.
 * onCreate reads phone and token from the "Login" preferences, then getIsBinData posts them and
 * sets two flags and two labels from playzfb and playwx, where "0" means unbound. Tapping a row
 * starts BindAlipay with request code 301 or BindWeixin with 302, bound or not. onActivityResult
 * accepts only result 304 or 305 for those requests and refreshes the flag and label from the
 * returned boolean extra.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.GetBindAccountData;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

//绑定帐户的页面
public class BindAcountActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Clickable rows that open the bind screens.
     */
    private LinearLayout mBindAlipay, mBindWeixin;

    /**
     * Status labels, set to bound or unbound text by the server response and by returned results.
     */
    private TextView mIsBindZhiFuBao, mIsBindWeixin;

    /**
     * Both flags start false and change only after the server reply or a returned bind result.
     */
    private boolean isBindZhiFuBao = false;
    private boolean isBindWeixin = false;
    private String mPhone;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
         mPhone= sp.getString("mPhone", "");
         token = sp.getString("token", "");

        mIsBindZhiFuBao = (TextView) findViewById(R.id.isBindZhiFuBao);
        mIsBindWeixin = (TextView) findViewById(R.id.isBindWeixin);
        mBindAlipay = (LinearLayout) findViewById(R.id.bindAlipay);
        mBindWeixin = (LinearLayout) findViewById(R.id.bindWeixin);

        mBindAlipay.setOnClickListener(this);
        mBindWeixin.setOnClickListener(this);

        // Runs after the views are found, since the callback writes straight into the labels.
        getIsBinData();//获取服务器上的绑定信息

    }


    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            case R.id.bindAlipay:

                // Both branches start the same screen; when already bound, the label is first set
                // again to the bound text and colour.
                if(!isBindZhiFuBao){
                    startActivityForResult(new Intent(BindAcountActivity.this, BindAlipay.class), 301);//请求码是301，用来监听返回的数据
                }
                if(isBindZhiFuBao){
                    mIsBindZhiFuBao.setText("已绑定");
                    mIsBindZhiFuBao.setTextColor(getResources().getColor(R.color.loginBtn));
                    //如果已经绑定了，这里应该要直接跳到修改绑定的地方，然后绑定
                    startActivityForResult(new Intent(BindAcountActivity.this, BindAlipay.class), 301);//请求码是301，用来监听返回的数据
                }

                break;

            case R.id.bindWeixin:

                if(!isBindWeixin){
                    startActivityForResult(new Intent(BindAcountActivity.this, BindWeixin.class), 302);//请求码是302，用来监听返回的数据
                }
                if(isBindWeixin){
                    mIsBindWeixin.setText("已绑定");
                    mIsBindWeixin.setTextColor(getResources().getColor(R.color.loginBtn));
                    //如果已经绑定了，这里应该要直接跳到修改绑定的地方，然后绑定
                    startActivityForResult(new Intent(BindAcountActivity.this, BindWeixin.class), 302);//请求码是302，用来监听返回的数据
                }

                break;
        }

    }

    private void getIsBinData() {
        OkHttpUtils.post()
                .addParams("phone", mPhone)
                .addParams("token", token)
                .url(Constant.BINDACCOUNTGETDATAREQUESTCODE)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("连接不上服务器!");
            }

            @Override
            public void onResponse(String response, int id) {

                if (response!=null) {
                    GetBindAccountData getBindAccountData = new Gson().fromJson(response, GetBindAccountData.class);
                    // Codes 201 and 202 give a toast, and any other non-200 code leaves the labels
                    // as they were.
                    String code = getBindAccountData.getCode().trim();
                    if (code.equals("200")) {
                        GetBindAccountData.DataBean data = getBindAccountData.getData();
                        if (data instanceof GetBindAccountData.DataBean) {

                            String playwx = data.getPlaywx().toString().trim();
                            String playzfb = data.getPlayzfb().toString().trim();

                            // Any value other than "0" counts as bound: a non-empty account string
                            // marks Alipay bound, while "0" resets it to unbound.
                            if (playzfb != null && !playzfb.equals("0")) {
                                isBindZhiFuBao = true;
                                mIsBindZhiFuBao.setText("已绑定");
                                mIsBindZhiFuBao.setTextColor(getResources().getColor(R.color.loginBtn));
                            }else if(playzfb.equals("0")){
                                isBindZhiFuBao = false;
                                mIsBindZhiFuBao.setText("未绑定");
                            }

                            // Same rule for WeChat, kept separate so each channel can be bound on
                            // its own.
                            if (playwx != null && !playwx.equals("0")) {
                                isBindWeixin = true;
                                mIsBindWeixin.setText("已绑定");
                                mIsBindWeixin.setTextColor(getResources().getColor(R.color.loginBtn));

                            }else if(playwx.equals("0")){
                                isBindWeixin = false;
                                mIsBindWeixin.setText("未绑定");
                            }

                        } else if (data instanceof List) {
                            isBindZhiFuBao = false;
                            isBindWeixin = false;
                        }

                        Log.e("200", "返回成功!"+data);
                    } else if (code.equals("201")) {
                        showToast("非法请求!");
                    } else if (code.equals("202")) {
                        showToast("非法请求!");
                    }
                }else {
                    showToast("数据为空!");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both codes must match; a screen closed with back returns no 304 or 305, so nothing
        // changes.
        if (requestCode == 301 && resultCode == 304) {
            isBindZhiFuBao = data.getBooleanExtra("isBindZhiFuBao", false);
            data.getStringExtra("playzfb");
            if (isBindZhiFuBao) {
                mIsBindZhiFuBao.setText("已绑定");
                mIsBindZhiFuBao.setTextColor(getResources().getColor(R.color.loginBtn));
            }else if(!isBindZhiFuBao){
                mIsBindZhiFuBao.setText("未绑定");
            }
        }else if(requestCode == 302 && resultCode == 305){
            // The default false means a result without the extra shows the account as unbound.
            isBindWeixin = data.getBooleanExtra("isBindWeixin", false);
            if (isBindWeixin) {
                mIsBindWeixin.setTextColor(getResources().getColor(R.color.loginBtn));
                mIsBindWeixin.setText("已绑定");
            }else if(!isBindWeixin){
                mIsBindWeixin.setText("未绑定");
            }
        }

        // Passed on to the base class after local handling, whatever the codes were.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
