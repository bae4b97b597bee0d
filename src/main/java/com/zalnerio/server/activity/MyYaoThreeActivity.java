/*
 * Shows the third level of the invitation list. onCreate takes the "iid" extra that
 * MyYaoTwoActivity sets from the tapped row's invitation code. soldMoney posts it to
 * Constant.TWOFEN, the same endpoint the second level uses. The MyYaoTwo rows of a "200" reply go
 * to MyYaoTwoAdapter; unlike the second level, a row tap here starts no further screen.
 */
package com.zalnerio.server.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnerio.server.R;
import com.zalnerio.server.adapters.MyYaoTwoAdapter;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.MyYaoTwo;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class MyYaoThreeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    String mPhone;
    String token;
    MyYaoTwoAdapter myYaoAdapter;
    ListView lstMyYao;
    String iid;
    List<MyYaoTwo.DataBean> data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yao_three);
        // getStringExtra gives null when the extra is absent; the value is sent unchanged as the
        // "iid" form field.
        iid = getIntent().getStringExtra("iid");
        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");
        lstMyYao = (ListView) findViewById(R.id.lstMyYao);

        soldMoney();
        lstMyYao.setOnItemClickListener(this);

    }

    public void soldMoney() {
        OkHttpUtils
                .post()
                .url(Constant.TWOFEN)
                .addParams("iid", iid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag", "用户端我的邀请二级" + response);
                        MyYaoTwo myYaoTwo = new Gson().fromJson(response, MyYaoTwo.class);
                        String code = myYaoTwo.getCode();
                        // The rows live only in this local list and in the adapter built from it.
                        List<MyYaoTwo.DataBean> data = myYaoTwo.getData();
                        // Any code other than "200" leaves the ListView without an adapter, so
                        // nothing is shown.
                        if (code.equals("200")) {
                            myYaoAdapter = new MyYaoTwoAdapter(data, MyYaoThreeActivity.this);
                            lstMyYao.setAdapter(myYaoAdapter);
                        }

                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
