/*
 * Shows the second level of the invitation list. onCreate takes the "iid" extra that MyYaoActivity
 * sets from the tapped row's string, and soldMoney posts it to Constant.TWOFEN. The rows of a
 * "200" reply fill the ListView through MyYaoTwoAdapter and are also kept in the data field. A tap
 * on row i therefore sends that row's invitation code as "iid" to MyYaoThreeActivity.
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
import com.zalnerio.server.adapters.MyYaoTwoAdapter;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.MyYaoTwo;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class MyYaoTwoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    String mPhone;
    String token;
    MyYaoTwoAdapter myYaoAdapter;
    ListView lstMyYao;
    String iid;
    /**
     * Assigned from every parsed reply, even one whose code is not "200". Rows exist to tap only
     * after a "200" reply, so onItemClick reads the same list the adapter shows.
     */
    private List<MyYaoTwo.DataBean> data;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yao_two);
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
                            data = myYaoTwo.getData();
                        if (code.equals("200")) {
                            myYaoAdapter = new MyYaoTwoAdapter(data, MyYaoTwoActivity.this);
                            lstMyYao.setAdapter(myYaoAdapter);
                        }

                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, MyYaoThreeActivity.class);
        // The invitation code, not a row id, becomes the next level's "iid", which
        // MyYaoThreeActivity posts to the same endpoint.
        String iid = data.get(i).getInvitation_code();
        intent.putExtra("iid", iid);
        startActivity(intent);
    }
}
