/*
 * Edits the user's bank card binding: holder name, card number and bank address. onCreate loads
 * phone and token from the "Login" preferences, then getIsBinData fetches the saved binding and
 * fills the three fields unless bank_account is "0". The button reads the trimmed fields into
 * mName, mNumber and mAdress, canCahnge checks them, and changeYin posts them.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.BindStatus;
import com.zalnerio.server.entitys.PingJia;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BindKaActivity extends BaseActivity implements View.OnClickListener{
    EditText edPutName, edPutKa, edPutAderss;
    Button btnBindYin;
    /**
     * Filled from the inputs on each button press, just before validation reads them.
     */
    String mNumber;
    String mName;
    String mAdress;

    private String mPhone;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_ka);
        SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");
        edPutName= (EditText) findViewById(R.id.edPutName);
        edPutKa= (EditText) findViewById(R.id.edPutNummber);
        edPutAderss= (EditText) findViewById(R.id.edPutAdress);
        btnBindYin= (Button) findViewById(R.id.btnBindYin);
        btnBindYin.setOnClickListener(this);

        // Prefill runs once per creation; edits typed before the reply comes back are overwritten
        // if a card is found.
        getIsBinData();//获取服务器上的绑定信息
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.btnBindYin:
                mName=edPutName.getText().toString().trim();
                mNumber=edPutKa.getText().toString().trim();
                mAdress=edPutAderss.getText().toString().trim();
                // Nothing is sent unless every check passes.
                if (canCahnge()) {
                    changeYin();
                }
                break;
        }
    }
// 起验证的作用
    private boolean canCahnge() {
        // Checks run in a fixed order and only the first failing one shows a toast, so an empty
        // name hides any card number problem.
        if (TextUtils.isEmpty(mName)) {
            showToast("请输入姓名");
        } else if (TextUtils.isEmpty(mNumber)) {
           showToast("请输入银行卡号");
        } else if (!(mNumber.length()>=16&&mNumber.length()<=20)){
            showToast("请输入正确的银行卡号");
        } else if (TextUtils.isEmpty(mAdress)) {
            showToast("请输入开户行地址");
        } else {
            // The only path that returns true, reached after all four checks pass.
            return true;
        }
        return false;
    }

//上传数据

    private void changeYin() {
        // Posts the trimmed fields. Code 200 closes the screen, and any other code shows failure
        // and keeps the input, as does a network error.
        OkHttpUtils.post()
                .url(Constant.BINDYINHANGKA)
                .addParams("phone",mPhone)
                .addParams("token",token)
                .addParams("xingming",mName)
                .addParams("bank_account",mNumber)
                .addParams("kaihuhang",mAdress)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接不上服务器!");
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag", "修改银行卡结果" + response);
                        PingJia regiYZMCGPD = new Gson().fromJson(response, PingJia.class);
                        // Plain string comparison of the returned code; only "200" counts as
                        // success.
                        if (regiYZMCGPD.getCode().equals("200")) {
                            showToast("修改成功");
                            finish();
                        } else {

                            showToast("修改失败");
                        }
                    }
                });
    }

    /**
     * Uses the same endpoint and parameters as the account screen, reading the bank fields of the
     * reply.
     */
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
                Log.e("tag","获取绑定状态"+response);
                BindStatus   bindStatus = new Gson().fromJson(response, BindStatus.class);
                // Non-200 replies leave the fields empty for fresh input.
                if(bindStatus.getCode().equals("200")){
                    BindStatus.DataBean data = bindStatus.getData();
                   String   bank_account = data.getBank_account();
                    String kaihuhang = data.getKaihuhang();
                    String xingming = data.getXingming();
                    // "0" marks no saved card; any other value fills the name, number and address
                    // fields with the stored values.
                    if(!bank_account.equals("0")){
                        edPutName.setText(xingming);
                        edPutKa.setText(bank_account);
                        edPutAderss.setText(kaihuhang);
                    }

                }


            }
        });
    }
}
