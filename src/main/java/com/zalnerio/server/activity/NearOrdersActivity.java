/*
 * Lists orders near a given position and opens the detail screen for the tapped one. onCreate
 * reads the stored phone and token and the "lat"/"log" extras, then getOrdrs posts them to
 * Constant.NEARORDERS. The reply is kept whole in pushOrdersEntity, and its data rows are copied
 * into the adapter's list. A tap passes the row index together with the whole entity to
 * NearOrderDetailActivity, which picks the order by that index.
 */
package com.zalnerio.server.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalnerio.server.R;
import com.zalnerio.server.adapters.PassengerInformationAdapter;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.PushOrdersEntity;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 文件描述：附近订单
 */
public class NearOrdersActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    LinearLayout mOrderParent;
    private ListView mMapPassengerInfoListView;
    String mPhone;
    String token;

    PassengerInformationAdapter passengerInfoAdapter;
    private List<PushOrdersEntity.DataBean> pushOrdersEntityDataBeanList;
    private int mPosition;
    double mLatitude;
    double mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_order);
        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");

        Intent intent = getIntent();
        // Missing extras default to 0, which is then sent as "0.0". The longitude arrives under
        // "log" but is posted as "lng".
        mLatitude = intent.getDoubleExtra("lat", 0);
        mLongitude = intent.getDoubleExtra("log", 0);
        mOrderParent = (LinearLayout) findViewById(R.id.mOrderParent);
        mMapPassengerInfoListView = (ListView) findViewById(R.id.mapPassengerInformation);
        pushOrdersEntityDataBeanList = new ArrayList<>();
        getOrdrs();
        mMapPassengerInfoListView.setOnItemClickListener(this);

    }

    /**
     * Holds the whole parsed reply. It is null until getOrdrs gets an answer, and no rows exist to
     * tap before then, so onItemClick always has it.
     */
    PushOrdersEntity pushOrdersEntity;
    String id;
    String account;


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        mPosition = i;
        Intent intent = new Intent(this, NearOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", mPosition);
        // The entire reply, not just the tapped row, goes into the bundle; putSerializable
        // requires PushOrdersEntity to be Serializable.
        bundle.putSerializable("wholeOrderEntity", pushOrdersEntity);
        intent.putExtra("bundle", bundle);
        // NearOrderDetailActivity reads the intent action, so it has to be non-null.
        intent.setAction("wholeOrder");
        startActivity(intent);
    }


    private void getOrdrs() {
        // Sends phone, token and both coordinates as form fields. The doubles become text by
        // concatenation, e.g. 31.2 gives "31.2".
        OkHttpUtils
                .post()
                .url(Constant.NEARORDERS)
                .addParams("phone", mPhone)
                .addParams("token", token)
                .addParams("lat", mLatitude + "")
                .addParams("lng", mLongitude + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接不上服务器");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag", "获取附近的订单" + response);
                        pushOrdersEntity = new Gson().fromJson(response, PushOrdersEntity.class);
                        List<PushOrdersEntity.DataBean> data = pushOrdersEntity.getData();
                        // addAll appends to the list created in onCreate, so the rows match this
                        // reply's data only because getOrdrs runs once. A reply without data
                        // shows no rows.
                        if (data != null) pushOrdersEntityDataBeanList.addAll(data);
                        // A new adapter is built on each reply over the accumulated list.
                        // notifyDataSetChanged right after setAdapter only refreshes the same
                        // rows.
                        passengerInfoAdapter = new PassengerInformationAdapter(pushOrdersEntityDataBeanList, NearOrdersActivity.this);
                        mMapPassengerInfoListView.setAdapter(passengerInfoAdapter);
                        passengerInfoAdapter.notifyDataSetChanged();


                    }
                });

    }


}
