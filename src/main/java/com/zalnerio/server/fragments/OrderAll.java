/*
 * Lists orders that the server returns for status "5" and opens OrderDetailsActivity when a row is
 * tapped. onViewCreated reads the phone and token stored in the "Login" preferences and builds the
 * list. If both values are non-empty, it starts a Handler loop that calls getData every 3000 ms.
 * onStart restarts that loop, and onStop and onDestroy remove it. A pull-down on the SpringView
 * calls getData directly. Each reply is parsed into wholeOrderEntity and copied into the adapter's
 * list, or teNoOrder is shown instead.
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

public class OrderAll extends BaseFragment implements AdapterView.OnItemClickListener{
    private ListView mListView;
    /**
     * Backing list for wholeOrderAdapter. It is created once and refilled in place, so the adapter
     * keeps seeing the same object.
     */
    private List<WholeOrderEntity.DataBean> wholeOrderDataList;
    private WholeOrderAdapter wholeOrderAdapter;
    /**
     * The last parsed reply. It is overwritten on every response and set to null when the JSON
     * does not parse. onItemClick hands it to the details screen.
     */
    private WholeOrderEntity wholeOrderEntity;

    private SpringView springView;

    private String mPhone;
    private String token;

    TextView teNoOrder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_all, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing key reads as an empty string, which keeps the polling below from starting.
        SharedPreferences sp = getActivity().getSharedPreferences("Login", Activity.MODE_PRIVATE);

        mPhone = sp.getString("mPhone", "");
        token= sp.getString("token", "");

        springView = (SpringView) view.findViewById(R.id.springview);
        teNoOrder = (TextView) view.findViewById(R.id.teNoOrder);
        mListView = ((ListView)view.findViewById(R.id.listView));
        // Both calls configure springView, so it must be looked up before them.
        initSpringview();
        initData();
        mListView.setOnItemClickListener(this);
        wholeOrderDataList = new ArrayList<>();
        wholeOrderAdapter = new WholeOrderAdapter(getActivity(), wholeOrderDataList);
        mListView.setAdapter(wholeOrderAdapter);
        if (!token.isEmpty()&& !mPhone.isEmpty()){
            handlerOrder.sendEmptyMessage(0);
        }
    }

    /**
     * Only pull-down refresh is wired up. onLoadmore is empty, so no request is made for it.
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

    /**
     * Sends the tapped row index and the last parsed reply in a Bundle under "bundle". Each of the
     * three order tabs sets its own action, and this one uses "wholeOrder".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);
        bundle.putSerializable("wholeOrderEntity", wholeOrderEntity);
        intent.putExtra("bundle", bundle);
        intent.setAction("wholeOrder");
        startActivity(intent);
    }

    /**
     * Only a header is attached, and no footer is supplied.
     */
    private void initSpringview() {
        springView.setHeader(new DefaultHeader(getActivity()));
        springView.setGive(SpringView.Give.BOTH);
        springView.setType(SpringView.Type.FOLLOW);
    }

    /**
     * Posts phone, token and status "5" as form parameters. The status value is the only field
     * that differs from the requests in the other two tabs. A poll and a pull-down can overlap,
     * and whichever reply arrives last decides what is shown.
     */
    private void getData() {
        OkHttpUtils.post()
                .url(Constant.ORDERWHOLEREQUESTPATH)
                .addParams("phone", mPhone)
                .addParams("token", token)
                .addParams("status", "5")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request leaves the current rows and visibility unchanged. It
                        // only shows a toast and closes the refresh header.
                        showToast("连接不上服务器!");
                        springView.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag", "司机端全部订单" + response);
                        // The header is closed before parsing, so it retracts whatever the reply
                        // holds.
                        springView.onFinishFreshAndLoad();
                            if (response != null) {
                                try {
                                    wholeOrderEntity = new Gson().fromJson(response, WholeOrderEntity.class);
                                } catch (JsonSyntaxException e) {
                                    wholeOrderEntity = null;
                                }
                                // Leading or trailing spaces in the code are ignored, so " 200"
                                // also counts as success. A reply that is not JSON, or has no code
                                // or data, shows no orders.
                                if (wholeOrderEntity != null && wholeOrderEntity.getCode() != null
                                        && wholeOrderEntity.getCode().trim().equals("200")) {
                                    List<WholeOrderEntity.DataBean> data = wholeOrderEntity.getData();
                                    // An empty or missing list hides the SpringView and shows
                                    // teNoOrder. The old rows stay in wholeOrderDataList and are
                                    // not cleared.
                                    if (data != null && data.size()>0){
                                        teNoOrder.setVisibility(View.GONE);
                                        springView.setVisibility(View.VISIBLE);
                                        // clear then addAll replaces all rows. For example, 3 rows
                                        // on screen and a reply of 2 leave exactly 2.
                                        wholeOrderDataList.clear();
                                        wholeOrderDataList.addAll(data);
                                        wholeOrderAdapter.notifyDataSetChanged();
                                    }else {
                                        teNoOrder.setVisibility(View.VISIBLE);
                                        springView.setVisibility(View.GONE);
                                    }
                                }else {
                                    teNoOrder.setVisibility(View.VISIBLE);
                                    springView.setVisibility(View.GONE);
                                }

                            }else {
                                teNoOrder.setVisibility(View.VISIBLE);
                                springView.setVisibility(View.GONE);
                            }

                    }
                });
    }

    /**
     * Bound to the looper of the thread that creates the fragment. Each message 0 fetches once and
     * then queues the next message 0 after 3000 ms, so the loop runs until message 0 is removed.
     */
    private Handler handlerOrder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getData();
            handlerOrder.sendEmptyMessageDelayed(0,3000);
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // Starts polling again each time the fragment is started after onStop, only with a stored
        // phone and token, as in onViewCreated.
        if (!token.isEmpty()&& !mPhone.isEmpty()){
            handlerOrder.sendEmptyMessage(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing message 0 breaks the chain while the fragment is stopped. A request already
        // sent still calls back.
        handlerOrder.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending message and callback on this Handler, not only message 0.
        handlerOrder.removeCallbacksAndMessages(null);
    }
}
