/*
 * Lists orders that the server returns for status "3" and opens OrderDetailsActivity when a row is
 * tapped. onViewCreated reads the phone and token from the "Login" preferences and sets up the
 * SpringView and the list. If both values are present, it starts a Handler loop that fetches every
 * 3000 ms. onStart restarts the loop and onStop and onDestroy remove message 0. A pull-down also
 * calls getData. The rows of the latest successful reply are kept in the data field as well as
 * being copied into the adapter's list.
 */
package com.zalnerio.server.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.activity.OrderDetailsActivity;
import com.zalnerio.server.adapters.WholeOrderAdapter;
import com.zalnerio.server.base.BaseFragment;
import com.zalnerio.server.entitys.WholeOrderEntity;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class Ordering extends BaseFragment implements AdapterView.OnItemClickListener{
    private ListView mListViewing;
    private WholeOrderAdapter orderingAdapter;
    /**
     * Backing list for orderingAdapter. It is assigned once and refilled in place so the adapter
     * always holds the same object.
     */
    private List<WholeOrderEntity.DataBean> orderingList;
    /**
     * The rows from the last reply whose code was "200". It is written only inside onResponse and
     * may be null when that reply had no data.
     */
    private  List<WholeOrderEntity.DataBean> data;
    private SpringView springView;

    private String mPhone;
    private String token;
    /**
     * The last parsed reply, or null after unparsable JSON. A row tap sends it to the details
     * screen.
     */
    private WholeOrderEntity wholeOrderEntity;

    TextView teNoOders;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ordering, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing values read as "", which keeps the polling below from starting.
        SharedPreferences sp = getActivity().getSharedPreferences("Login", Activity.MODE_PRIVATE);

        mPhone = sp.getString("mPhone", "");
        token= sp.getString("token", "");

        springView = (SpringView) view.findViewById(R.id.springview);
        teNoOders = (TextView) view.findViewById(R.id.teNoOrder);
        mListViewing = ((ListView)view.findViewById(R.id.listViewing));
        mListViewing.setOnItemClickListener(this);
        // Both calls configure springView, so it must be looked up before them.
        initSpringview();
        initData();
        orderingList = new ArrayList<>();
        orderingAdapter = new WholeOrderAdapter(getActivity(), orderingList);
        mListViewing.setAdapter(orderingAdapter);
        if (!token.isEmpty()&& !mPhone.isEmpty()){
            handlerOrdering.sendEmptyMessage(0);
        }
    }

    /**
     * Pull-down triggers the same request as the poll. onLoadmore is empty.
     */
    private void initData() {
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadmore() {

            }
        });

    }
    private void initSpringview() {
        springView.setHeader(new DefaultHeader(getActivity()));
        springView.setGive(SpringView.Give.BOTH);
        springView.setType(SpringView.Type.FOLLOW);
    }
    /**
     * Posts phone, token and status "3". The status value is the only difference from the other
     * tabs' requests. Overlapping polls and pull-downs are not ordered, so the last reply to
     * arrive wins.
     */
    private void getData() {
        OkHttpUtils.post()
                .url(Constant.ORDERWHOLEREQUESTPATH)
                .addParams("phone", mPhone)
                .addParams("token", token)
                .addParams("status", "3")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request keeps the current rows and visibility. It only shows a
                        // toast and closes the header.
                        showToast("连接不上服务器!");
                        springView.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        springView.onFinishFreshAndLoad();
                        // Logs the raw reply before the null check below.
                        Log.e("--------", response);
                        if (response != null) {
                            try {
                                wholeOrderEntity = new Gson().fromJson(response, WholeOrderEntity.class);
                            } catch (JsonSyntaxException e) {
                                wholeOrderEntity = null;
                            }
                            // Leading or trailing spaces in the code are ignored before it is
                            // compared with "200". A reply that is not JSON, or has no code or
                            // data, shows no orders.
                            if (wholeOrderEntity != null && wholeOrderEntity.getCode() != null
                                    && wholeOrderEntity.getCode().trim().equals("200")) {
                                data = wholeOrderEntity.getData();
                                // With no rows, the SpringView is hidden and teNoOders is shown.
                                // orderingList keeps its earlier rows.
                                if (data != null && data.size()>0){
                                    springView.setVisibility(View.VISIBLE);
                                    teNoOders.setVisibility(View.GONE);
                                    // Clear then addAll makes the list equal the reply. For
                                    // example, 4 old rows and 1 new row leave 1.
                                    orderingList.clear();
                                    orderingList.addAll(data);
                                    orderingAdapter.notifyDataSetChanged();
                                }else {
                                    springView.setVisibility(View.GONE);
                                    teNoOders.setVisibility(View.VISIBLE);
                                }

                            }else {
                                springView.setVisibility(View.GONE);
                                teNoOders.setVisibility(View.VISIBLE);
                            }

                        }else {
                            springView.setVisibility(View.GONE);
                            teNoOders.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Each message 0 fetches once and reposts message 0 with a 3000 ms delay. The loop continues
     * until onStop or onDestroy removes it.
     */
    private Handler handlerOrdering = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getData();
            handlerOrdering.sendEmptyMessageDelayed(0,3000);
        }
    };
    /**
     * The Intent is built with the Application as its Context. It carries the row index and the
     * last reply in a Bundle under "bundle", with the action "Ordering".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity().getApplication(), OrderDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);
        bundle.putSerializable("wholeOrderEntity", wholeOrderEntity);
        intent.putExtra("bundle", bundle);
        intent.setAction("Ordering");
        startActivity(intent);

    }
    @Override
    public void onStart() {
        super.onStart();
        if (!token.isEmpty()&& !mPhone.isEmpty()){
            handlerOrdering.sendEmptyMessage(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Breaks the loop while the fragment is stopped. A request already sent still calls back.
        handlerOrdering.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handlerOrdering.removeMessages(0);
    }
}
