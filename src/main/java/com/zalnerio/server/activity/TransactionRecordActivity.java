/*
 * Shows transaction records for the account id passed in the Intent. onCreate reads the saved
 * login values from the "Login" preferences, takes the id from the "ids" extra and starts one POST
 * to Constant.TRANSLATIONRECORD. When the reply arrives, its JSON is parsed into
 * UserTranslatinRecord and its data list goes to a new UserRecordAdapter on the ListView. A
 * network error or an unparseable reply only shows a toast.
 */
package com.zalnerio.server.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ListView;

import com.zalnerio.server.R;
import com.zalnerio.server.adapters.UserRecordAdapter;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.UserTranslatinRecord;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 交易记录
 */
public class TransactionRecordActivity extends BaseActivity {
    ListView mUserJiaoListView;
    String mPhone;
    String token;

    UserRecordAdapter mUserRecoderAdapter;
    String ids;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_record);
        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
        // Both values fall back to an empty string when nothing has been saved under "Login".
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");
        mUserJiaoListView = (ListView) findViewById(R.id.mUserJiao);
        // ids is sent as "aid", so the caller must put it in the Intent; it is null otherwise.
        ids = getIntent().getStringExtra("ids");
        // The call is asynchronous, so the list stays empty until onResponse sets an adapter.
        getTranlationRecod();
    }

    /**
     * 获取司机交易记录（tid 2 为司机，aid 为用户id）
     */
    public void getTranlationRecod() {
        OkHttpUtils.post()
                .addParams("tid", "2")
                .addParams("aid", ids)
                .url(Constant.TRANSLATIONRECORD)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any adapter that is already set stays in place.
                        showToast("连接不上服务器");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // A new adapter is created on every response. If getData() returns null,
                        // the list shows no rows, because UserRecordAdapter counts a null list as
                        // 0.
                        // An empty body or a page that is not JSON is no record list.
                        UserTranslatinRecord userTranslatinRecord = null;
                        try {
                            userTranslatinRecord = new Gson().fromJson(response, UserTranslatinRecord.class);
                        } catch (JsonSyntaxException e) {
                            Log.e("tag", "司机交易记录" + response);
                        }
                        // A parse failure and a null result both show the same toast as a network
                        // error, and the previous adapter stays in place.
                        if (userTranslatinRecord == null) {
                            showToast("连接不上服务器");
                            return;
                        }
                        List<UserTranslatinRecord.DataBean> data = userTranslatinRecord.getData();
                        mUserRecoderAdapter = new UserRecordAdapter(data, TransactionRecordActivity.this);
                        mUserJiaoListView.setAdapter(mUserRecoderAdapter);//司机交易记录
                        Log.e("tag", "司机交易记录" + response);
                    }
                });
    }
}
