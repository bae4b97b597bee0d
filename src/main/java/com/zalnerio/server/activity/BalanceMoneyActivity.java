/*
 * Lets the user choose a withdrawal channel and ask the server to pay out a typed cash amount. The
 * two channel rows set type and swap the check icons. The cash button validates the text as a
 * whole number of at least 100, then btnCashDrawal compares it with the balance saved in the
 * "Login" preferences and posts amount, phone and token. The server's code string picks a toast,
 * and code 200 opens a full-screen popup that closes from its own button.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BalanceMoneyActivity extends BaseActivity implements View.OnClickListener{

    private EditText mCashDrawalamount;
    private ImageView mBtnCashDrawalToAlipay;
    private ImageView mBtnCashDrawalToWeixin;
    private String mMoney;
    private int type=1;//type=1 支付宝提现; type=2 微信提现
    PopupWindows_tixian popupWindows_tixian;
    /**
     * Balance handed in by the starting intent; it keeps 0.0f unless the intent's action is
     * exactly "intMoney".
     */
    private float intMoney;
    LinearLayout liWeiXin,liZhiFuBao;
    TextView teCash;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_cash_withdrawal);

        mCashDrawalamount = (EditText) findViewById(R.id.cashDrawalamount);
        teCash= (TextView) findViewById(R.id.teCash);
        liWeiXin= (LinearLayout) findViewById(R.id.liWeiXin);
        liZhiFuBao= (LinearLayout) findViewById(R.id.liZhiFuBao);
        mBtnCashDrawalToAlipay = (ImageView) findViewById(R.id.btnCashDrawalToAlipay);
        mBtnCashDrawalToWeixin = (ImageView) findViewById(R.id.btnCashDrawalToWeixin);

        teCash.setOnClickListener(this);
        liWeiXin.setOnClickListener(this);
        liZhiFuBao.setOnClickListener(this);

        Intent intent = getIntent();
        String action = intent.getAction();

        // The action string doubles as a tag, so the float extra is read only when the action
        // equals "intMoney".
        if (action != null && !(TextUtils.isEmpty(action))) {
            if (action.equals("intMoney")) {
                intMoney = intent.getFloatExtra("intMoney", 0.0f);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Picking a row marks it with gou and the other with heigou, so only one channel ever
        // shows as chosen.
        switch (id) {
            case R.id.liWeiXin:
                type = 2;
                mBtnCashDrawalToAlipay.setImageResource(R.mipmap.heigou);
                mBtnCashDrawalToWeixin.setImageResource(R.mipmap.gou);
                break;
            case R.id.liZhiFuBao:
                type = 1;
                mBtnCashDrawalToAlipay.setImageResource(R.mipmap.gou);
                mBtnCashDrawalToWeixin.setImageResource(R.mipmap.heigou);
                break;
            case R.id.teCash:
                // Trimmed first, so input made only of spaces counts as empty.
                mMoney = mCashDrawalamount.getText().toString().trim();
                if (mMoney.isEmpty()){
                    showToast("提现金额不能为空");
                }else if (Integer.parseInt(mMoney)<100){
                    showToast("提现金额不能低于100");
                }
                else {
                    btnCashDrawal(view);
                }
                break;
        }
    }


    /**
     * Second check and the request itself: the amount must be above 0 and no more than the stored
     * balance before anything is posted.
     */
    public void btnCashDrawal(final View view) {

        SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String mPhone = sp.getString("mPhone", "");
        String token = sp.getString("token", "");
        // This local balance comes from the preferences, default 0.0f, and hides the field of the
        // same name; with nothing saved, every amount fails the check below.
        float intMoney = sp.getFloat("intMoney", 0.0f);


        mMoney = mCashDrawalamount.getText().toString().trim();
        float moneyInt = Float.parseFloat(mMoney);

        // Example: with a saved balance of 250.5, an amount of 200 is posted and 300 gives the
        // insufficient-balance toast.
        if (mMoney != null && !(TextUtils.isEmpty(mMoney)) && moneyInt <= intMoney && moneyInt > 0 ){

            OkHttpUtils.post()
                    .addParams("balance", mMoney)
                    .addParams("phone", mPhone)
                    .addParams("token", token)
                    .url(Constant.SIJITIXIAN1)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showToast("连接不上服务器!");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("ebtnCashDrawal", "response==" + response);

                            // The code is compared as trimmed text; 201, 202, 203 and 205 each get
                            // their own message, and anything else falls back to a failure toast.
                            if (response != null) {
                                RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                                String code = regiYZMCG.getCode().toString().trim();
                                if (code.equals("200")) {

                                    // The popup shows itself inside its constructor; keeping the
                                    // reference lets its button dismiss it later.
                                    popupWindows_tixian = new PopupWindows_tixian(BalanceMoneyActivity.this, view);

                                } else if (code.equals("201")) {

                                    showToast("非法操作!");
                                } else if (code.equals("202")) {
                                    showToast("提现失败!");
                                } else if (code.equals("203")) {
                                    showToast("未绑定账号!");
                                } else if (code.equals("205")){
                                    showToast("已提交申请，请不要重复提交!");
                                }else {
                                    showToast("提现失败!");
                                }
                            }
                        }
                    });
        } else {
                showToast("现金余额不足!");
            }
        }

    /**
     * Full-screen notice shown after an accepted request, anchored to the view that was clicked.
     */
    public class PopupWindows_tixian extends PopupWindow {
        View view;
        public PopupWindows_tixian(Context mContext, View parent) {

            view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.popwin_tixian, null);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            // Shown at the bottom of the parent's window; with MATCH_PARENT width and height it
            // covers the whole screen.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();
            TextView te_ok_konw = (TextView) view.findViewById(R.id.te_ok_konw);
            te_ok_konw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the outer field, which is set once the constructor returns,
                    // well before the user can tap.
                    popupWindows_tixian.dismiss();
                }
            });
        }
    }

}
