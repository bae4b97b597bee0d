/*
 * Lists orders that the server returns for status "4" and opens OrderDetailsActivity when a row is
 * tapped. It reads the phone and token from the "Login" preferences. If both are set, a Handler
 * calls getData every 3000 ms from onViewCreated and again from onStart, until onStop or onDestroy
 * removes message 0. onResume and a pull-down on the SpringView each fetch once more, whether or
 * not the credentials are set. Every reply replaces wholeOrderEntity and, when it holds rows, the
 * adapter's list.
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

public class Ordered extends BaseFragment implements AdapterView.OnItemClickListener{

    private ListView mListViewed;

    private SpringView springView;

    private String mPhone;
    private String token;
    private WholeOrderAdapter orderedAdapter;
    /**
     * Backing list handed to orderedAdapter. It is created once and refilled in place, never
     * reassigned.
     */
    private List<WholeOrderEntity.DataBean> orderedList;
    /**
     * The last parsed reply, set to null when the JSON does not parse. onItemClick passes it on
     * with the row position.
     */
    private WholeOrderEntity wholeOrderEntity;

    TextView teNoOrders;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ordered, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Empty defaults leave the polling off until both values have been stored.
        SharedPreferences sp = getActivity().getSharedPreferences("Login", Activity.MODE_PRIVATE);

        mPhone = sp.getString("mPhone", "");
        token= sp.getString("token", "");

        springView = (SpringView) view.findViewById(R.id.springview);
        teNoOrders = (TextView) view.findViewById(R.id.teNoOrder);
        mListViewed = ((ListView)view.findViewById(R.id.listViewed));
        // The click listener is set before the adapter exists. It only fires on a tap, which needs
        // rows.
        mListViewed.setOnItemClickListener(this);
        initSpringview();
        initData();
        orderedList = new ArrayList<>();
        // The adapter gets the Application as its Context, unlike the other two tabs, which pass
        // the Activity.
        orderedAdapter = new WholeOrderAdapter(getActivity().getApplication(),orderedList);
        mListViewed.setAdapter(orderedAdapter);
        if (!token.isEmpty()&& !mPhone.isEmpty()){
            handlerOrdered.sendEmptyMessage(0);
        }
    }

    /**
     * Pull-down runs the same request as the poll. Load-more is left empty.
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
     * Same request as the other tabs, with status "4". The reply is handled the same way: a code
     * of "200" with at least one row fills the list, and anything else shows teNoOrders.
     */
    private void getData() {
        OkHttpUtils.post()
                .url(Constant.ORDERWHOLEREQUESTPATH)
                .addParams("phone", mPhone)
                .addParams("token", token)
                .addParams("status", "4")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the header is closed and a toast appears. The rows on screen
                        // are kept.
                        springView.onFinishFreshAndLoad();
                        showToast("连接不上服务器!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag", "已完成订单" + response);
                        // Closing the header first means it retracts even when parsing fails.
                        springView.onFinishFreshAndLoad();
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
                                    && wholeOrderEntity.getCode().toString().trim().equals("200")) {
                                List<WholeOrderEntity.DataBean> data = wholeOrderEntity.getData();
                                // With no rows, the SpringView is hidden and the empty label is
                                // shown. orderedList keeps its previous contents.
                                if (data != null && data.size() > 0) {
                                    springView.setVisibility(View.VISIBLE);
                                    teNoOrders.setVisibility(View.GONE);
                                    // Clearing before addAll makes the list match the reply
                                    // exactly. For example, 5 old rows and 3 new rows leave 3.
                                    orderedList.clear();
                                    orderedList.addAll(data);
                                    orderedAdapter.notifyDataSetChanged();
                                } else {
                                    springView.setVisibility(View.GONE);
                                    teNoOrders.setVisibility(View.VISIBLE);
                                }
                            }else {
                                springView.setVisibility(View.GONE);
                                teNoOrders.setVisibility(View.VISIBLE);
                            }

                        }else {
                            springView.setVisibility(View.GONE);
                            teNoOrders.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
    /**
     * Each message 0 runs getData and queues another message 0 after 3000 ms, forming a loop that
     * only ends when message 0 is removed.
     */
    private Handler handlerOrdered = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getData();
            handlerOrdered.sendEmptyMessageDelayed(0,3000);
        }
    };
    /**
     * Puts the row index and the last reply into a Bundle under "bundle", with the action
     * "Ordered".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);
        bundle.putSerializable("wholeOrderEntity", wholeOrderEntity);
        intent.putExtra("bundle", bundle);
        intent.setAction("Ordered");
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!token.isEmpty()&& !mPhone.isEmpty()){
            handlerOrdered.sendEmptyMessage(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the loop while the fragment is stopped. A reply already in flight still updates
        // the views.
        handlerOrdered.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only message 0 is removed here, which is the only message the loop posts.
        handlerOrdered.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches once each time the fragment resumes, apart from the polling and even when the
        // credentials are empty.
        getData();
    }
}
