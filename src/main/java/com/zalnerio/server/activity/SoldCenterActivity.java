/*
 * Shows three distribution figures for the logged-in account, with links to the invite,
 * second-level and extension screens. onCreate reads the phone and token from the "Login"
 * preferences. With a token it posts the phone to the distribution endpoint; otherwise it opens
 * LoginActivity. On code "200", the one, two and three values fill the three text views.
 */
package com.zalnerio.server.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.ThreeFen;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class SoldCenterActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout liMyTwo,liMyThree;
     TextView teFenOne, teFenTwo, teFenThree;
    private String token;
    private String mPhone;
    LinearLayout liMyYao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income1);
        liMyTwo = findViewById(R.id.liMyTwo);
        liMyThree = findViewById(R.id.liMyThree);
        teFenTwo = findViewById(R.id.teFenTwo);
        teFenThree = findViewById(R.id.teFenThree);
        teFenOne = findViewById(R.id.teFenOne);
        liMyYao = findViewById(R.id.liMyYao);

        SharedPreferences sp = getSharedPreferences("Login",MODE_PRIVATE);
        // Both values default to empty strings, so a device with no stored login takes the login
        // branch below.
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");

        liMyYao.setOnClickListener(this);
        liMyTwo.setOnClickListener(this);
        liMyThree.setOnClickListener(this);

        // The token is only tested for presence. The request sends the phone as 'account', not the
        // token.
        if (!TextUtils.isEmpty(token)){
            soldMoney();
        }else{
            // This screen is not finished and stays beneath the login screen with its figures
            // unset.
            jumpActivity(LoginActivity.class);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.liMyYao:
                jumpActivity(MyYaoActivity.class);
                break;
            case R.id.liMyTwo:
                jumpActivity(MyTwoFenActivity.class);
                break;
            case R.id.liMyThree:
                // The third row opens MyExtensionActivity.
                jumpActivity(MyExtensionActivity.class);
                break;
        }
    }

    public void soldMoney(){
        OkHttpUtils.post()
                .url(Constant.THREEFENXIAO)
                .addParams("account",mPhone)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接不上服务器!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag","用户端三级分销数据"+response);
                        ThreeFen threeFen = new Gson().fromJson(response,ThreeFen.class);
                        // The returned strings are shown as they are. Any other code leaves the
                        // three views unchanged.
                        if (threeFen.getCode().equals("200")){
                            ThreeFen.DataBean data = threeFen.getData();
                            String one = data.getOne();
                            String two = data.getTwo();
                            String three = data.getThree();
                            teFenOne.setText(one);
                            teFenTwo.setText(two);
                            teFenThree.setText(three);
                        }
                    }
                });

    }
}
