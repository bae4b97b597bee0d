package com.zalnerio.server.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.adapters.PassengerInformationAdapter;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.PushOrdersEntity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.entitys.Sounds;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.maps.NavQian;
import com.zalnerio.server.services.QueryDistanceService;
import com.zalnerio.server.utils.CircleImageView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 推送专线线上订单展示
 */
public class PushOrders extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private ListView mMapPassengerInfoListView;
    PassengerInformationAdapter passengerInfoAdapter;
    private List<PushOrdersEntity.DataBean> pushOrdersEntityDataBeanList;
    private PushOrdersEntity pushOrdersEntity2;
    LinearLayout mOrderParent;
    PopupWindows_info popWindowInfo;
    PopupWindows_next popupWindows_next;
    String mPhone;
    String token;
    String account;
    private int mPosition;
    private AlertDialog dialogPu0;
    private AlertDialog dialogPu1;
    private AlertDialog dialogwl;
    String ids;
    private int length;
    TextView teNext;
    TextView teOver;
    int CurPosition;
    PushOrdersEntity pushOrdersEntityAda;
    private boolean isDingDanJXCH;
    double mLatitude;
    double mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_orders);
        // The phone number and token come from the "Login" preferences. Missing keys become empty
        // strings and are still sent with the refuse request.
        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");
        mOrderParent = (LinearLayout) findViewById(R.id.mOrderParent);
        mMapPassengerInfoListView = (ListView) findViewById(R.id.mapPassengerInformation);
        pushOrdersEntityDataBeanList = new ArrayList<>();
        getData();
        mMapPassengerInfoListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Status "3" opens the info popup and "6" opens the next popup. A null status also opens
        // the info popup. Any other status opens nothing and leaves mPosition unchanged.
        String statu = pushOrdersEntityDataBeanList.get(position).getStatus();
        ids = pushOrdersEntityDataBeanList.get(position).getId().toString().trim();
        CurPosition = position;

        if (statu != null) {
            if (statu.equals("3")) {
                // mPosition records the tapped row so the popup buttons in itemOnclick act on the
                // same order.
                mPosition = position;
                popWindowInfo = new PopupWindows_info(this, mOrderParent,
                        itemOnclick, position);
            } else if (statu.equals("6")) {
                mPosition = position;
                popupWindows_next = new PopupWindows_next(this, mOrderParent,
                        itemOnclick, position);
            }
        } else {
            mPosition = position;
            popWindowInfo = new PopupWindows_info(this, mOrderParent,
                    itemOnclick, position);
        }
    }

    /**
     * This always returns null. The loaded orders live in pushOrdersEntityDataBeanList.
     */
    public List<PushOrdersEntity.DataBean> getData() {
        Intent intent = getIntent();
        // The coordinates default to 0.0 when the extras are absent.
        mLatitude = intent.getDoubleExtra("mLatitude", 0.00);
        mLongitude = intent.getDoubleExtra("mLongitude", 0.00);
        isDingDanJXCH = intent.getBooleanExtra("isDingDanJX", false);
        pushOrdersEntity2 = (PushOrdersEntity) intent.getSerializableExtra("pushOrdersEntity");

        // The list and adapter are set up only when the entity extra exists and its string form is
        // not blank. Otherwise the list stays empty.
        if (pushOrdersEntity2 != null && !TextUtils.isEmpty(pushOrdersEntity2.toString().trim())) {
            List<PushOrdersEntity.DataBean> data = pushOrdersEntity2.getData();
            // ids starts as the first pushed order's id; onItemClick sets it to the tapped row's.
            // An empty data list makes get(0) throw IndexOutOfBoundsException.
            ids = data.get(mPosition).getId().toString().trim();
            pushOrdersEntityDataBeanList.addAll(data);
            // length counts orders the driver has not refused yet. Only a "200" refusal reply
            // lowers it, and reaching 0 closes the screen.
            length = pushOrdersEntityDataBeanList.size();
            passengerInfoAdapter = new PassengerInformationAdapter(pushOrdersEntityDataBeanList, this);
            mMapPassengerInfoListView.setAdapter(passengerInfoAdapter);
            passengerInfoAdapter.notifyDataSetChanged();
        }
        return null;
    }

    /**
     * 接乘客
     */
    private void initJieChengke(final int i) {
        pushOrdersEntityAda = new PushOrdersEntity();
        pushOrdersEntityAda.setData(pushOrdersEntityDataBeanList);
        Intent intent = new Intent(this, NavQian.class);
        // Coordinates go as trimmed strings. The whole list is rewrapped in a new entity and sent
        // with the index i, so NavQian can pick this order out of all of them.
        intent.putExtra("adalatitude", pushOrdersEntityDataBeanList.get(i).getLatitude().toString().trim());
        intent.putExtra("adalongitude", pushOrdersEntityDataBeanList.get(i).getLongitude().toString().trim());
        intent.putExtra("adalatitudel", pushOrdersEntityDataBeanList.get(i).getLatitudel().toString().trim());
        intent.putExtra("adalongitudel", pushOrdersEntityDataBeanList.get(i).getLongitudel().toString().trim());
        intent.putExtra("pushOrdersEntity", pushOrdersEntityAda);
        intent.putExtra("isDingDanJXCH", isDingDanJXCH);
        intent.putExtra("position", i);
        // NavQian tells this launch apart by the "PassAdapter" action and the "pushOrdersEntity"
        // and "position" extras.
        intent.setAction("PassAdapter");
        startActivity(intent);
    }

    /**
     * 拒绝
     */
    private void initRefuse() {
        // Refusals never remove entries from pushOrdersEntityDataBeanList, so this check only
        // stops the dialog when no orders were pushed at all. Refusal progress is tracked in
        // length.
        if (pushOrdersEntityDataBeanList.size() > 0) {
            //设置自定的对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final View view1 = LayoutInflater.from(this).inflate(R.layout.jujuedialog_layout, null);
            builder.setView(view1);

            TextView cacel = (TextView) view1.findViewById(R.id.btnCacelP0);
            cacel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPu0.dismiss();
                }
            });

            TextView btnOk = (TextView) view1.findViewById(R.id.btnOKP0);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    OkHttpUtils
                            .post()
                            .addParams("id", ids)
                            .addParams("phone", mPhone)
                            .addParams("token", token)
                            .url(Constant.ORDERFUSEREQUESTPATH)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id1) {
                                    //设置自定的对话框
                                    AlertDialog.Builder builder =
                                            new AlertDialog.Builder(PushOrders.this);
                                    View view1 = LayoutInflater
                                            .from(PushOrders.this)
                                            .inflate(R.layout.wangluodialog_layout, null);
                                    builder.setView(view1);
                                    TextView btnOk = (TextView) view1.findViewById(R.id.btnOKfwq);
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogwl.dismiss();
                                        }
                                    });

                                    // A failed refuse request opens a separate network dialog held
                                    // in dialogwl. Its only button closes it, and touches outside
                                    // are ignored.
                                    dialogwl = builder.create();
                                    dialogwl.setCanceledOnTouchOutside(false);//屏幕外点击无效
                                    dialogwl.show();
                                    WindowManager m =
                                            getWindowManager();
                                    Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
                                    WindowManager.LayoutParams p = dialogwl.getWindow().getAttributes();  //获取对话框当前的参数值
                                    p.height = (int) (d.getHeight() * 0.215);   //高度设置为屏幕的0.215
                                    p.width = (int) (d.getWidth() * 0.75);    //宽度设置为屏幕的0.75
                                    dialogwl.getWindow().setBackgroundDrawableResource(R.drawable.shapedingdan);
                                    dialogwl.getWindow().setAttributes(p);     //设置生效
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    if (response != null) {
                                        Gson gson = new Gson();
                                        RegiYZMCG regiYZMCG = gson.fromJson(response, RegiYZMCG.class);

                                        // Surrounding spaces are trimmed from the code before it
                                        // is compared.
                                        String code = regiYZMCG.getCode().trim();
                                        if (code.equals("200")) {
                                            // For example, with 3 orders, three successful
                                            // refusals take length from 3 to 2 to 1 to 0, and the
                                            // third one finishes the activity. Code "203" and any
                                            // other code leave length unchanged.
                                            length--;
                                            showToast("拒绝成功!");
                                            if (length == 0) {
                                                showToast("您已经拒绝全部订单!");
                                                finish();
                                            }
                                        } else if (code.equals("203")) {
                                            showToast("拒绝失败,请重新尝试！");
                                        }
                                    }
                                }
                            });
                    // The dialog is dismissed right after the request is queued, before any reply
                    // arrives. Any toast or network dialog shows up afterwards on its own.
                    dialogPu0.dismiss();
                }
            });

            dialogPu0 = builder.create();
            dialogPu0.setCanceledOnTouchOutside(true);//屏幕外点击可关闭
            dialogPu0.show();
            WindowManager m =
                    this.getWindowManager();
            Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialogPu0.getWindow().getAttributes();  //获取对话框当前的参数值
            // For example, on a 1920×1080 screen the height is (int)(1920 × 0.215) = 412 and the
            // width is (int)(1080 × 0.75) = 810.
            p.height = (int) (d.getHeight() * 0.215);   //高度设置为屏幕的0.215
            p.width = (int) (d.getWidth() * 0.75);    //宽度设置为屏幕的0.75
            dialogPu0.getWindow().setBackgroundDrawableResource(R.drawable.shapedingdan);
            dialogPu0.getWindow().setAttributes(p);     //设置生效
        }
    }

    /**
     * 拨打电话
     */
    private void initDialPhone(final int diaPhoposition) {
        // The loop acts only on the matching index, so a position outside the list shows neither a
        // dialog nor a toast.
        for (int i = 0; i < pushOrdersEntityDataBeanList.size(); i++) {
            if (diaPhoposition == i) {
                account = pushOrdersEntityDataBeanList.get(i).getAccount().toString().trim();
                if (!TextUtils.isEmpty(account)) {
                    //设置自定的对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    View view1 = LayoutInflater.from(this).inflate(R.layout.dialdialog_layout, null);
                    builder.setView(view1);

                    TextView cacel = (TextView) view1.findViewById(R.id.btnCacelP1);
                    cacel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogPu1.dismiss();
                        }
                    });

                    TextView btnOk = (TextView) view1.findViewById(R.id.btnOKP1);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =
                                    new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + account));
                            // ACTION_DIAL only opens the dialer, so it needs no permission.
                            try {
                                startActivity(intent);    //拨号界面
                            } catch (Exception e) {
                                showToast("权限被拒绝!");
                            }
                            dialogPu1.dismiss();
                        }
                    });

                    dialogPu1 = builder.create();
                    dialogPu1.setCanceledOnTouchOutside(true);//屏幕外点击可关闭
                    dialogPu1.show();
                    WindowManager m =
                            this.getWindowManager();
                    Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
                    WindowManager.LayoutParams p = dialogPu1.getWindow().getAttributes();  //获取对话框当前的参数值
                    p.height = (int) (d.getHeight() * 0.215);   //高度设置为屏幕的0.215
                    p.width = (int) (d.getWidth() * 0.75);    //宽度设置为屏幕的0.75
                    dialogPu1.getWindow().setBackgroundDrawableResource(R.drawable.shapedingdan);
                    dialogPu1.getWindow().setAttributes(p);     //设置生效
                } else showToast("没电话号码!");
            }
        }
    }

    //实现类，响应按钮点击事件
    private View.OnClickListener itemOnclick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                //接乘客
                case R.id.mJieChengKe:
                    initJieChengke(mPosition);
                    break;
                //拒绝订单
                case R.id.mapRefuse:
                    popWindowInfo.dismiss();
                    initRefuse();
                    break;
                //拨打电话
                case R.id.mapPhone:
                    initDialPhone(mPosition);
                    break;
                case R.id.teOver:
                    // The service is started with ids from a background thread. getSound then runs
                    // on the click thread, and navigation waits for the sound reply.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent1 = new Intent(PushOrders.this, QueryDistanceService.class);
                            intent1.putExtra("ids", ids);
                            startService(intent1);
                        }
                    }).start();
                    getSound();
                    break;
                case R.id.teNext:
                    Intent intent1 = new Intent(PushOrders.this, QueryDistanceService.class);
                    intent1.putExtra("ids", ids);
                    // Unlike teOver, this path opens NavQian at once without the sound request.
                    // The extra "biao" is set only here.
                    Intent intent3 = new Intent(PushOrders.this, NavQian.class);
                    intent3.putExtra("pushOrdersEntity2", pushOrdersEntity2);
                    Log.e("tag", "传输导航页面的数据" + pushOrdersEntity2);
                    intent3.putExtra("CurPosition", CurPosition);
                    intent3.putExtra("isDingDanJXCH", isDingDanJXCH);
                    // The "btnRouteSchedul" action, together with the "pushOrdersEntity2" and
                    // "CurPosition" extras, separates these launches from the "PassAdapter" launch
                    // in initJieChengke.
                    intent3.setAction("btnRouteSchedul");
                    intent3.putExtra("biao", "hjc");
                    startActivity(intent3);
                    popupWindows_next.dismiss();
                    finish();
                    break;
            }
        }
    };

    //PopupWindow 弹窗乘客信息
    public class PopupWindows_info extends PopupWindow {
        View view;

        @SuppressWarnings("deprecation")
        PopupWindows_info(Context mContext, View parent, View.OnClickListener itemOnclick, int i) {
            view = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwin_info, null);
            // A non-null background drawable together with setOutsideTouchable(true) lets a touch
            // outside the popup dismiss it.
            setWidth(LinearLayout.LayoutParams.FILL_PARENT);
            setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setBackgroundDrawable(new BitmapDrawable());
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            //刷新状态
            update();
            CircleImageView mapPortrait = (CircleImageView) view.findViewById(R.id.mapPortrait);
            TextView mJieChengKe = (TextView) view.findViewById(R.id.mJieChengKe);
            TextView mapRefuse = (TextView) view.findViewById(R.id.mapRefuse);
            TextView mapPhone = (TextView) view.findViewById(R.id.mapPhone);
            TextView mapEnd = (TextView) view.findViewById(R.id.mapEnd);
            TextView mapStart = (TextView) view.findViewById(R.id.mapStart);
            TextView mapNummberPeople = (TextView) view.findViewById(R.id.mapPeopleNum);
            TextView mapStartTime = (TextView) view.findViewById(R.id.mapStartTime);
            teOver = (TextView) view.findViewById(R.id.teOver);
            // The list was filled from pushOrdersEntity2.getData() in the same order, so index i
            // points to the same order in both.
            PushOrdersEntity.DataBean dataBean = pushOrdersEntity2.getData().get(i);
            mapEnd.setText(dataBean.getDown().toString().trim());
            mapStart.setText(dataBean.getAddresses().toString().trim());
            mapStartTime.setText(dataBean.getGotime().toString().trim());
            mapPhone.setText(dataBean.getAccount().toString());
            mapNummberPeople.setText(dataBean.getNumpeo().toString().trim());
            // Three seconds after the popup shows, teOver is set enabled. handlerTouch only ever
            // enables it.
            handlerTouch.sendEmptyMessageDelayed(0, 3000);
            teOver.setOnClickListener(itemOnclick);
            mapPhone.setOnClickListener(itemOnclick);
            mapRefuse.setOnClickListener(itemOnclick);
            mJieChengKe.setOnClickListener(itemOnclick);
            mapPhone.setOnClickListener(itemOnclick);
        }
    }

    //PopupWindow 弹窗乘客信息
    public class PopupWindows_next extends PopupWindow {
        View view;

        @SuppressWarnings("deprecation")
        PopupWindows_next(Context mContext, View parent, View.OnClickListener itemOnclick, int i) {
            view = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwin_next, null);
            setWidth(LinearLayout.LayoutParams.FILL_PARENT);
            setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setBackgroundDrawable(new BitmapDrawable());
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            //刷新状态
            update();
            CircleImageView mapPortrait = (CircleImageView) view.findViewById(R.id.mapPortrait);
            TextView mapPhone = (TextView) view.findViewById(R.id.mapPhone);
            TextView mapEnd = (TextView) view.findViewById(R.id.mapEnd);
            TextView mapStart = (TextView) view.findViewById(R.id.mapStart);
            TextView mapNummberPeople = (TextView) view.findViewById(R.id.mapPeopleNum);
            TextView mapStartTime = (TextView) view.findViewById(R.id.mapStartTime);
            teNext = (TextView) view.findViewById(R.id.teNext);
            // The same index rule as the info popup applies: i is a row of the list, read here
            // from pushOrdersEntity2.
            PushOrdersEntity.DataBean dataBean = pushOrdersEntity2.getData().get(i);
            mapEnd.setText(dataBean.getDown().toString().trim());
            mapStart.setText(dataBean.getAddresses().toString().trim());
            mapStartTime.setText(dataBean.getGotime().toString().trim());
            mapPhone.setText(dataBean.getAccount().toString());
            mapNummberPeople.setText(dataBean.getNumpeo().toString().trim());
            teNext.setOnClickListener(itemOnclick);
            mapPhone.setOnClickListener(itemOnclick);
        }
    }

    Handler handlerTouch = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // teOver refers to the view from the most recently built info popup.
            teOver.setEnabled(true);
        }
    };

    /**
     * 行程止获取语音文件
     */
    public void getSound() {
        Log.e("tag", "获取语音文件  " + ids);
        OkHttpUtils
                .post()
                .addParams("id", ids)
                .url(Constant.SOUNDSPLAY)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接不上服务器!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //解析语音文件
                        Gson gson = new Gson();
                        Sounds sounds = gson.fromJson(response, Sounds.class);
                        String code = sounds.getCode();
                        // Only code "200" moves on to NavQian and closes this screen. "201" only
                        // shows a toast, and other codes leave the popup open.
                        if (code.equals("200")) {
                            Log.e("tag", " 上车打印" + response);
                            // 跳转到行程页面
                            Intent intent3 = new Intent(PushOrders.this, NavQian.class);
                            intent3.putExtra("pushOrdersEntity2", pushOrdersEntity2);
                            Log.e("tag", "传输导航页面的数据" + pushOrdersEntity2);
                            intent3.putExtra("CurPosition", CurPosition);
                            intent3.putExtra("isDingDanJXCH", isDingDanJXCH);
                            intent3.setAction("btnRouteSchedul");
                            startActivity(intent3);
                            finish();
                        } else if (code.equals("201")) {
                            showToast("请求");
                        }
                    }
                });
    }
}
