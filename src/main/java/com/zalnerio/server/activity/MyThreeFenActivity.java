/*
 * Fetches a list of strings for the stored phone number from MYTHREE and shows them in a ListView
 * through MyTwoAdapter. onCreate reads the phone from the "Login" preferences before calling
 * getThree. Errors are only logged.
 */
package com.zalnerio.server.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ListView;

import com.zalnerio.server.R;
import com.zalnerio.server.adapters.MyTwoAdapter;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.MyTwoEntity;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class MyThreeFenActivity extends BaseActivity {

    MyTwoAdapter myTwoAdapter;
    List<String> data;
    ListView lstMyThree;
    private String mPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_three);
        lstMyThree = (ListView) findViewById(R.id.lstMyThree);
        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        getThree();
    }

    public void getThree() {

        // Only the phone number and type "2" are sent; no token goes with this request.
        OkHttpUtils.post().url(Constant.MYTHREE).addParams("phone", mPhone).addParams("type", "2").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("tag", " 我的三级数据获取失败的原因 " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("tag", " 我的三级数据获取 " + response);

                MyTwoEntity myTwoEntity = new Gson().fromJson(response, MyTwoEntity.class);
                // Any code other than "200" leaves the list without an adapter, so nothing is
                // shown.
                if (myTwoEntity.getCode().equals("200")) {
                    data = myTwoEntity.getData();
                    myTwoAdapter = new MyTwoAdapter(data, MyThreeFenActivity.this);
                    lstMyThree.setAdapter(myTwoAdapter);
                }


            }
        });

    }
}
