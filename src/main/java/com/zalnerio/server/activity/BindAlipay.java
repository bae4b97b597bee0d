/*
 * Collects an Alipay account and posts it with the saved phone and token to bind it on the server.
 * On code 200 it returns result 304 carrying isBindZhiFuBao true and the account, the pair
 * BindAcountActivity waits for under request 301, then finishes. Other codes show a toast and keep
 * the screen open, and empty input puts an error on the field. onCreate also pushes the activity
 * onto BaseActivityForClose.activityStack.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.base.BaseActivityForClose;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

//绑定支付宝
public class BindAlipay extends BaseActivity{

    private EditText mPutZhiFubao;
    private String mPhone;
    private String token;
    private Button mLijiBind;
    /**
     * Kept as a field so the response callback can send the same trimmed account back to the
     * caller.
     */
    private String mGetZhiFuBao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);

        mPutZhiFubao = (EditText) findViewById(R.id.putZhiFubao);

        SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");

        mLijiBind = (Button) findViewById(R.id.lijiBind);
        // Puts this screen on the shared activity stack kept by BaseActivityForClose.
        BaseActivityForClose.activityStack.push(this);
    }

    //立即绑定，上传数据
    public void lijiBindZhiFuBao(View view) {
        // Trimmed, so spaces alone count as empty and go to the field error instead of a request.
        mGetZhiFuBao = mPutZhiFubao.getText().toString().trim();
        if (!TextUtils.isEmpty(mGetZhiFuBao)) {

            OkHttpUtils.post()
                    .addParams("phone", mPhone)
                    .addParams("token", token)
                    .addParams("playzfb", mGetZhiFuBao)
                    .url(Constant.ZHIFUBAOBANGDING)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(BindAlipay.this, "连接不上服务器!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (response != null) {
                        RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                        String code = regiYZMCG.getCode().toString().trim();
                        if (code.equals("200")) {
                            Toast.makeText(BindAlipay.this, "绑定成功!", Toast.LENGTH_SHORT).show();

                            // The intent only carries the result extras back to the caller.
                            Intent intent = new Intent(BindAlipay.this, BindAcountActivity.class);
                            intent.putExtra("isBindZhiFuBao", true);
                            intent.putExtra("playzfb", mGetZhiFuBao);

                            // 304 is the result code BindAcountActivity checks together with
                            // request 301; finishing right after delivers it.
                            setResult(304, intent);//返回码是304，用来监听返回的数据

                            finish();

                        } else if (code.equals("201")) {
                            Toast.makeText(BindAlipay.this, "非法请求!", Toast.LENGTH_SHORT).show();
                        } else if (code.equals("202")) {
                            Toast.makeText(BindAlipay.this, "此账号已经被绑定!", Toast.LENGTH_SHORT).show();
                        } else if (code.equals("203")) {
                            Toast.makeText(BindAlipay.this, "非法请求!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BindAlipay.this, "数据为空!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            mPutZhiFubao.setError("支付宝账户不能为空!");
        }
    }
}
