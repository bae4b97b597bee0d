/*
 * Shows one nearby order picked in NearOrdersActivity and lets the user accept it. getIntentInfo
 * unpacks the "bundle" extra, takes the order at the given position from the whole serialized
 * PushOrdersEntity, fills the text views and keeps the order id. Tapping the income view calls
 * agreeOrders. It posts the stored phone, token and that id to Constant.ORDERECIVEREQUESTPATH and
 * acts on the reply's code: "200" opens MainActivity and closes this screen, and some other codes
 * show a toast.
 */
package com.zalnerio.server.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.PushOrdersEntity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class NearOrderDetailActivity extends BaseActivity {

    TextView mOrderNum;
    TextView mStartDetails;
    TextView mEndDetails;
    TextView mTimeDetails;
    TextView mIncomeDetails;
    TextView mStateDetails;
    TextView teRoute;
    private String mPhoneMap;
    private String tokenMap;
    /**
     * Order id taken from the selected entry. It is set in getIntentInfo before the click listener
     * exists, so agreeOrders always has it to send.
     */
    private String ddNumbers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_order_details);

        mOrderNum = (TextView) findViewById(R.id.orderNum);
        mStartDetails = (TextView) findViewById(R.id.startDetails);
        mEndDetails = (TextView) findViewById(R.id.endDetails);
        mTimeDetails = (TextView) findViewById(R.id.timeDetails);
        mIncomeDetails = (TextView) findViewById(R.id.incomeDetails);
        mStateDetails = (TextView) findViewById(R.id.stateDetails);
        teRoute = (TextView) findViewById(R.id.teRoute);
        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
        mPhoneMap = sp.getString("mPhone", "");
        tokenMap = sp.getString("token", "");
        getIntentInfo();
    }

    private void getIntentInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            intent.getAction().trim();
            // NearOrdersActivity packs "position" and "wholeOrderEntity" into this bundle and sets
            // the action "wholeOrder".
            Bundle bundle = intent.getBundleExtra("bundle");
            int position = bundle.getInt("position");
            PushOrdersEntity pushOrdersEntity =   (PushOrdersEntity) bundle.getSerializable("wholeOrderEntity");
            List<PushOrdersEntity.DataBean> data = pushOrdersEntity.getData();
            // The position is the ListView row tapped in NearOrdersActivity. It indexes this same
            // data list because that screen shows exactly the reply's data, e.g. row 2 is
            // getData().get(2).
            PushOrdersEntity.DataBean dataBean = data.get(position);
            String gotime = dataBean.getGotime().toString().trim();//时间
            String adress = dataBean.getAddresses().toString().trim();//起点
            String down = dataBean.getDown().toString().trim();//终点
            ddNumbers = dataBean.getId().toString();//订单id
            mOrderNum.setText(dataBean.getNmber().toString());
            mStartDetails.setText(adress);
            mEndDetails.setText(down);
            // Route type and state are fixed labels, not read from the order.
            teRoute.setText("普通线路");
            mStateDetails.setText("已下单");
            mTimeDetails.setText(gotime);//下单时间：
            // The income view doubles as the accept button.
            mIncomeDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    agreeOrders();
                }
            });
        }
    }










    public void agreeOrders() {

        OkHttpUtils
                .post()
                .addParams("phone", mPhoneMap)
                .addParams("token", tokenMap)
                .addParams("id", ddNumbers)
                .url(Constant.ORDERECIVEREQUESTPATH)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接不上服务器!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                            // The code is trimmed before comparison, so a reply code such as "
                            // 200" still counts as success.
                            String code = regiYZMCG.getCode().trim();
                            if (code.equals("200")) {//成功
                                // On success the app returns to MainActivity, and finish() takes
                                // this detail screen off the back stack, so Back does not reopen
                                // an accepted order.
                                Intent inten = new Intent(NearOrderDetailActivity.this, MainActivity.class);
                                startActivity(inten);
                                finish();

                            } else if (code.equals("201")) {
                            } else if (code.equals("202")) {
                            } else if (code.equals("203")) {//接单失败
                                showToast("接单失败!");
                            } else if (code.equals("222"))
                                Toast.makeText(NearOrderDetailActivity.this, "附近司机已接单!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
