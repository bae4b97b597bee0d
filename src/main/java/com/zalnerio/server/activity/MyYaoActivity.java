/*
 * Shows the first level of a three-screen invitation list. onCreate reads the stored phone from
 * the "Login" preferences, and soldMoney posts it as "account" to Constant.THREEYAO. On a "200"
 * reply, the first inner list of the reply's data fills the ListView. Tapping a row passes that
 * row's string as the "iid" extra to MyYaoTwoActivity, which in turn opens MyYaoThreeActivity.
 */
package com.zalnerio.server.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnerio.server.R;
import com.zalnerio.server.adapters.MyYaoAdapter;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.MyYao;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 文件描述：我的邀请
 */
public class MyYaoActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    String mPhone;
    String token;
    MyYaoAdapter myYaoAdapter;
    ListView lstMyYao;
    /**
     * Set only by a "200" reply and it is the same list the adapter shows, so a row index from
     * onItemClick indexes it directly.
     */
    private List<String> strings;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yao);
        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");
        lstMyYao = (ListView) findViewById(R.id.lstMyYao);

        // The request is asynchronous, so the list has no rows until a "200" reply arrives; no row
        // can be clicked before strings is set.
        soldMoney();
        lstMyYao.setOnItemClickListener(this);

    }

    public void soldMoney() {
        OkHttpUtils
                .post()
                .url(Constant.THREEYAO)
                .addParams("account", mPhone)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag", "用户端我的邀请" + response);
                        MyYao myYao = new Gson().fromJson(response, MyYao.class);
                        String code = myYao.getCode();
                        if (code.equals("200")) {
                            // getData() is a list of lists and only element 0 is shown, e.g. data
                            // [["a","b"],["c"]] gives the rows a and b.
                            strings = myYao.getData().get(0);
                            myYaoAdapter = new MyYaoAdapter(strings, MyYaoActivity.this);
                            lstMyYao.setAdapter(myYaoAdapter);
                        }

                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, MyYaoTwoActivity.class);
        String s = strings.get(i);
        intent.putExtra("iid", s);
        startActivity(intent);
    }
}
