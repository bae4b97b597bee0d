/*
 * Shows the logged-in user's messages in a list and lets the user clear them all after confirming
 * in a popup. The phone and token saved under the "Login" preferences are sent with both server
 * calls. One call fetches messages and appends them to listData, which mMsgAdapter displays. The
 * other asks the server to delete them and empties listData only when the server answers with code
 * 200. Both replies arrive later through OkHttpUtils callbacks, so the list and adapter they touch
 * are state shared with onCreate, which sets them up.
 */
package com.zalnerio.server.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.adapters.MsgAdapter;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.MyMsgQREntity;
import com.zalnerio.server.entitys.RegiYZMCG2;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MessageCenter extends BaseActivity implements View.OnClickListener {
    LinearLayout liMessages;
    private TextView mBtnClearMsg;//清除消息按钮
    private ListView mMsgListView;
    private MsgAdapter mMsgAdapter;
    private List<MyMsgQREntity.DataBean> listData;
    /**
     * Holds the open confirmation popup so that its own button listeners can dismiss it; it is
     * assigned after the popup's constructor returns, which is before either button can be tapped.
     */
    PopupWindows_clear popupWindowsClear;
    private String mMyMsgPhone;
    private String mMyMsgToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // Missing keys fall back to an empty string, so both requests are still sent, with an
        // empty phone and token.
        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
        mMyMsgPhone = sp.getString("mPhone", "");
        mMyMsgToken = sp.getString("token", "");
        getAllView();//获取控件
        // This only starts the request; its reply is handled later in a callback that uses
        // listData and mMsgAdapter, which are created on the next lines.
        initMsgCheck();///查询消息列表
        listData = new ArrayList<MyMsgQREntity.DataBean>();
        //适配器
        mMsgAdapter = new MsgAdapter(listData, MessageCenter.this);
        mMsgListView.setAdapter(mMsgAdapter);
    }

    /**
     * 查询消息列表
     */
    private void initMsgCheck() {
        OkHttpUtils
                .post()
                .addParams("phone", mMyMsgPhone)
                .addParams("token", mMyMsgToken)
                .url(Constant.MYMSGINFOHAVEDRIVERREQUESTPATH)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError", "onError=" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            List<MyMsgQREntity.DataBean> dataMsgInfo = new ArrayList<MyMsgQREntity.DataBean>();
                            MyMsgQREntity myMsgQREntity = new Gson().fromJson(response, MyMsgQREntity.class);
                            // Only code "200" can change the list; "201" is logged as an illegal
                            // request, and any other code is ignored.
                            String codeSysMsg = myMsgQREntity.getCode().toString().trim();
                            if (codeSysMsg.equals("200")) {//正确
                                Object rawData = myMsgQREntity.getData();
                                // A String in data means the server had no messages, so nothing is
                                // shown; any other value is treated as the message list.
                                if (rawData instanceof String) {
                                    //不做处理
                                    Log.e("shuju", "空数据2");
                                } else {
                                    dataMsgInfo = (List<MyMsgQREntity.DataBean>) rawData;
                                    // New messages are appended to what is already shown rather
                                    // than replacing it, and an empty list leaves the adapter
                                    // untouched.
                                    if (dataMsgInfo.size() > 0) {
                                        listData.addAll(dataMsgInfo);
                                        mMsgAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (codeSysMsg.equals("201")) {
                                //非法请求！
                                Log.e("shuju", "非法请求");
                            }
                        }
                    }
                });
    }

    //初始化控件
    private void getAllView() {
        liMessages = (LinearLayout) findViewById(R.id.liMessages);
        //清空消息按钮
        mBtnClearMsg = (TextView) findViewById(R.id.btnClearMsg);
        mMsgListView = (ListView) findViewById(R.id.msgListView);
        //监听
        mBtnClearMsg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClearMsg://清空消息
                // Constructing the popup also shows it; nothing is sent to the server until its
                // confirm button is tapped.
                popupWindowsClear = new PopupWindows_clear(MessageCenter.this, v);
                break;
            default:
                break;
        }
    }

    private void initBtnClearMsg() {
        OkHttpUtils
                .post()
                .addParams("phone", mMyMsgPhone)
                .addParams("token", mMyMsgToken)
                .url(Constant.MYMSGCLEARDRIVERREQUESTPATH)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接不上服务器!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            RegiYZMCG2 regiYZMCG2 = new Gson().fromJson(response, RegiYZMCG2.class);
                            String code = regiYZMCG2.getCode().trim();
                            // The local list is emptied only after the server confirms the delete
                            // with 200. On "203" the server failed to clear and a toast says so,
                            // but the list stays as it was. A network error shows a toast and
                            // likewise leaves the list alone.
                            if (code.equals("200")) {
                                listData.clear();
                                mMsgAdapter.notifyDataSetChanged();
                            } else if (code.equals("201")) {
                                Log.e("shuju", "非法请求！");
                            } else if (code.equals("203")) {
                                showToast("消息清除失败!");
                            }
                        }
                    }
                });
    }

    /**
     * Full-screen confirmation popup that shows itself as soon as it is constructed and then wires
     * up its confirm and cancel buttons.
     */
    public class PopupWindows_clear extends PopupWindow {

        View view;

        public PopupWindows_clear(Context mContext, View parent) {

            view = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.popwin_clear, null);

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            // Being focusable lets the back key dismiss the popup.
            this.setFocusable(true);
            this.setOutsideTouchable(true);

            this.setContentView(view);
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
            this.update();


            //确认按钮
            TextView teOkClear = (TextView) view
                    .findViewById(R.id.teOkClear);
            //取消按钮
            TextView teCancel = (TextView) view
                    .findViewById(R.id.teCalcel);

            //确认清空
            teOkClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //请求服务器
                    initBtnClearMsg();
                    // The popup closes right away without waiting for the server's answer; the
                    // list changes later, in the callback inside initBtnClearMsg.
                    popupWindowsClear.dismiss();
                }
            });
            //取消清空
            teCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowsClear.dismiss();
                }
            });
        }
    }
}
