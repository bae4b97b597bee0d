/*
 * Lets a logged-in user submit a WeChat account name to the server for binding. Each tap of the
 * bind button reads the phone and token saved under the Login preferences and posts them with the
 * trimmed input. On a success code the activity finishes with result code 305 and the extra
 * isBindWeixin set to true, so the caller can update its display.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 绑定微信
 */

public class BindWeixin extends BaseActivity {

    private EditText mPutWeixin;
    private String mGetWeixin;
    private String mPhone;
    private String token;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_weixin);
        mPutWeixin = (EditText)findViewById(R.id.putWeixin);
    }

    /**
     * Click handler wired from the layout, so it is public and takes a View. The stored values
     * default to empty strings, so a missing login still sends the request, with an empty phone
     * and token.
     */
    public void lijiBindWeixin(View view){
        mGetWeixin = mPutWeixin.getText().toString().trim();
        SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");
        if(mGetWeixin == null || TextUtils.isEmpty(mGetWeixin)){
            mPutWeixin.setError("微信账户不能为空!");
        }else{
            OkHttpUtils.post()
                    .addParams("phone",mPhone)
                    .addParams("token",token)
                    .addParams("playwx",mGetWeixin)
                    .url(Constant.WEIXINBANGDING)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                   showToast("连接不上服务器!");
                }

                @Override
                public void onResponse(String response, int id) {
                    // Only codes 200 and 202 produce feedback; any other code, or a null body,
                    // leaves the screen unchanged and shows no message.
                    if(response != null){
                        Log.e("BindWeixin","==BindWeixin="+response);
                        RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                        String code =regiYZMCG.getCode().toString().trim();
                        if(code.equals("200")){
                            Toast.makeText(BindWeixin.this, "绑定成功!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(BindWeixin.this,BindAcountActivity.class);
                            intent.putExtra("isBindWeixin",true);
                            // The intent's target class is never started; the intent only carries
                            // the extra back through setResult to the activity that launched this
                            // one for a result.
                            setResult(305,intent);
                            finish();
                        }else if(code.equals("202")){
                            Toast.makeText(BindWeixin.this, "此账号已经被绑定!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
