/*
 * Fetches a list of strings for the stored phone number from MYTWO, shows them through
 * MyTwoAdapter, and opens MyYaoThreeActivity for the tapped entry. onCreate reads the phone and
 * token from the "Login" preferences, sets the click listener and starts the request. Network and
 * parse results only ever replace the adapter; errors are logged.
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
import com.zalnerio.server.adapters.MyTwoAdapter;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.MyTwoEntity;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class MyTwoFenActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    MyTwoAdapter myTwoAdapter;
    List<String> data;
    ListView listTwo;
    private String mPhone,token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_two);

        listTwo = (ListView) findViewById(R.id.listTwo);
        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");

        // The listener can be set before any data exists, because the list has no rows to tap
        // until a response sets the adapter.
        listTwo.setOnItemClickListener(this);
        getMytwo();
    }

    /**
     * Only the phone number and type "2" are posted; the token read in onCreate is not sent.
     */
    private void getMytwo() {
        //二级
        OkHttpUtils.post().addParams("phone", mPhone).addParams("type", "2").url(Constant.MYTWO).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("tag", "我的二级失败的原因" + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("tag", "我的二级数据" + response);
                MyTwoEntity myTwoEntity = new Gson().fromJson(response, MyTwoEntity.class);
                // Only code "200" fills data and sets the adapter; any other code leaves the list
                // empty.
                if (myTwoEntity.getCode().equals("200")) {
                    data = myTwoEntity.getData();

                    myTwoAdapter = new MyTwoAdapter(data, MyTwoFenActivity.this);
                    listTwo.setAdapter(myTwoAdapter);
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(MyTwoFenActivity.this, MyYaoThreeActivity.class);
        // The row position indexes the same list the adapter was built from, and that string is
        // passed to MyYaoThreeActivity as "iid".
        String item = data.get(position);
        intent.putExtra("iid", item);

        startActivity(intent);
    }
}
