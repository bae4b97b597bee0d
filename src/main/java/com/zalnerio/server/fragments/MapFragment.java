/*
 * Shows the driver's position on a Baidu map, reports it to the server, and polls for new orders
 * while the driver is on duty. onViewCreated reads the login phone and token, starts the
 * orientation sensor and a LocationClient set to fix every 2000 ms, and asks the server for the
 * on/off duty state in carStat. Each fix stores the coordinates, posts them through sendDriver and
 * sends message 200 to handlerGetOrder, which calls getOrderInfo only while isDingDanJX is false
 * and carStat is "1". An order result sets isDingDanJX to close that gate and shows either the
 * grab panel, with a 30 s timeout in handlerTimeStart, or a link to PushOrders. refuseOrder,
 * refuseOrderss, agreeOrders and onResume clear the flag again so polling can resume.
 */
package com.zalnerio.server.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zalnerio.server.R;
import com.zalnerio.server.activity.LoginActivity;
import com.zalnerio.server.activity.NearOrdersActivity;
import com.zalnerio.server.activity.PushOrders;
import com.zalnerio.server.base.BaseFragment;
import com.zalnerio.server.entitys.CarStatusEntity;
import com.zalnerio.server.entitys.PerSonInfo;
import com.zalnerio.server.entitys.PushOrdersEntity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.maps.MyOrientationListener;
import com.zalnerio.server.maps.NavQian;
import com.zalnerio.server.services.QueryDistanceService;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 地图界面
 */

public class MapFragment extends BaseFragment implements View.OnClickListener {
    //地图相关
    private BaiduMap mBaiduMap;
    /**
     * Started in onViewCreated and initLocation, started again by onStart if onStop stopped it,
     * and stopped only in onStop.
     */
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    /**
     * Both coordinates stay 0.0 until the first fix reaches MyLocationListener. They are what
     * sendDriver, getOrderInfo and every PushOrders or NearOrdersActivity intent send.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Cleared after the first fix so only that fix moves the camera; later fixes update just the
     * location layer.
     */
    private boolean isFirstIn = true;
    private MapView mMapView;
    /**
     * Set from the sensor as 360 minus the whole degrees, e.g. x = 90.7 gives 90 and then 270.
     * sendDriver sends it as "direction".
     */
    int mXDirection;
    MyOrientationListener myOrientationListener;
    /**
     * Both are read from the "Login" preferences. An empty phone means no login: then the duty
     * toggle opens LoginActivity and the state query is never sent.
     */
    private String mPhoneMap;
    private String tokenMap;
    /**
     * Stays null until a state query returns code 200, then holds the server's status. "1" means
     * on duty and is the only value that lets handlerGetOrder poll.
     */
    String carStat;
    //抢单区域
    LinearLayout liQiangOrder;
    ImageView imaCancel;
    TextView mQiangDan;
    TextView mStartPlace, mEndPlace;
    TextView mOrderChi;
    ImageView imDingWei;
    TextView teNearOrder,stateCar,teHavingOrders;
    /**
     * Holds the trimmed ids of every item in the last route 1 or 4 result. Index 0 is the order
     * whose addresses the panel shows, and cancel, grab and the timeout all act on it.
     */
    private ArrayList<String> idjjs = new ArrayList<>();
    private PushOrdersEntity pushOrdersEntity;//推送订单数据解析model
    /**
     * Replaced by each getOrderInfo response. Only index 0 feeds the panel, the route and status
     * checks and the service's order id.
     */
    private List<PushOrdersEntity.DataBean> datajj = new ArrayList<>();
    private String routes;
    /**
     * Also gates polling: true while an order is shown or open, and every path that gives the
     * order up sets it back to false.
     */
    private boolean isDingDanJX = false;//订单进行状态标识
    //订单被抢提示框
    private AlertDialog dialogSJYJD;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflating because the layout holds a MapView, and the Baidu map SDK must be
        // initialized before a MapView is created.
        SDKInitializer.initialize(getActivity().getApplication());
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        liQiangOrder = (LinearLayout) view.findViewById(R.id.liQiangDan);
        teHavingOrders= (TextView) view.findViewById(R.id.teHavingOrder);
        imaCancel = (ImageView) view.findViewById(R.id.imaCancel);
        mQiangDan = (TextView) view.findViewById(R.id.mQiangDan);
        mStartPlace = (TextView) view.findViewById(R.id.teStartPlace);
        mEndPlace = (TextView) view.findViewById(R.id.teEndPlace);
        mOrderChi = (TextView) view.findViewById(R.id.mOrderChi);
        imDingWei = (ImageView) view.findViewById(R.id.imDingWei);
        teNearOrder = (TextView) view.findViewById(R.id.teNearOrder);
        stateCar = (TextView) view.findViewById(R.id.stateCar);
        // Same preference file and keys that login fills. Missing keys give empty strings, and the
        // emptiness checks below rely on that.
        SharedPreferences sp = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        mPhoneMap = sp.getString("mPhone", "");
        tokenMap = sp.getString("token", "");
        myOrientationListener = new MyOrientationListener(getActivity().getApplication());
        // The callback only stores the heading. The next location fix sends it through sendDriver.
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                int dt = (int) x;
                mXDirection = 360 - dt;
            }
        });
        //创建地图
        mMapView = (MapView) view.findViewById(R.id.id_bmapView);
        // Zoom buttons are hidden; zoom is fixed at 18 below and the map is moved only by the
        // location code.
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        //设置百度地图类型
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        //定位初始化
        mLocationClient = new LocationClient(getActivity().getApplication());
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);
        //定位参数设置
        LocationClientOption option = new LocationClientOption();
        //设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //返回的定位结果是百度经纬度
        option.setCoorType("bd09ll");
        // Address lookup and GPS are both on for the high accuracy mode. The 2000 ms scan span
        // sets the pace of sendDriver calls and poll messages.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        //每2000ms发起一次定位请求
        option.setScanSpan(2000);
        mLocationClient.setLocOption(option);
        //开启定位
        mLocationClient.start();
        //设置地图的缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);//0~22
        // Zoom 18 on a scale the SDK bounds at 0 to 22 gives a street-level view.
        mBaiduMap.setMapStatus(msu);
        // At this point no fix has arrived, so the camera moves to the stored 0.0 coordinates. The
        // first real fix re-centres it through isFirstIn.
        initLocation();
        imDingWei.setOnClickListener(this);
        teNearOrder.setOnClickListener(this);
        // The state query needs a phone; without one carStat stays null, so polling never starts
        // and the toggle does nothing until login.
        if (!TextUtils.isEmpty(mPhoneMap)) {
            stateCar();
        }
        stateCar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Three controls share this listener and are told apart by view id.
        switch (v.getId() ){
            case R.id.stateCar://司机点击出车，收车！
                if (!TextUtils.isEmpty(mPhoneMap)) {
                    // A null carStat, before the state query has answered, matches neither branch,
                    // so the tap is ignored. Any status other than "1" or "0" is ignored too.
                    if (carStat !=null && carStat.equals("1")) {//1表示已出车
                        sendCar("0");//0表示收车
                    } else if(carStat !=null &&carStat.equals("0")){
                        sendCar("1");
                    }
                }else {
                    // Not logged in: finishing the host activity after opening login leaves login
                    // as the only screen.
                    jumpActivity(LoginActivity.class);
                    getActivity().finish();
                }
                break;
            case R.id.imDingWei://定位
                initLocation();
                break;
            case R.id.teNearOrder://附近订单
                // Null or "0" shows the "not on duty" toast. Any other status opens the list when
                // a token exists, and does nothing without one.
                if (carStat != null && !carStat.equals("0")) {
                    // Only restarts the client and re-centres the camera. The extras below carry
                    // the last stored fix, not a new one.
                    initLocation();
                    //跳转到附近订单界面
                    Intent inten2 = new Intent(getActivity(), NearOrdersActivity.class);
                    inten2.putExtra("log", mLongitude);
                    inten2.putExtra("lat", mLatitude);
                    if (!TextUtils.isEmpty(tokenMap)) {
                        startActivity(inten2);
                    }
                }else {
                    Toast.makeText(getActivity(),"您还未出车",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Called once per location fix, so while the client runs it posts about every 2 s. Coordinates
     * and heading are sent as decimal strings, and failures are dropped without retry.
     */
    public void sendDriver() {
        OkHttpUtils.post()
                .addParams("phone", mPhoneMap)
                .addParams("dlat", "" + mLatitude)
                .addParams("dlng", "" + mLongitude)
                .addParams("direction", mXDirection + "")
                .url(Constant.SENDDRIVER)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag",mLatitude+"@"+ mLongitude+"方向" +mXDirection + "实时经纬度发送" + response);
                    }
                });
    }
    /**收车，开车网络接口*/
    private void sendCar(final String statecar) {
        // After any answer the state query runs again, so the label and carStat follow the
        // server's stored state rather than the value asked for. Toasts appear only for codes 200
        // and 201.
        OkHttpUtils.post()
                .addParams("phone",mPhoneMap)
                .addParams("type",statecar)//收车0 / 出车1
                .url(Constant.CLOSECAR)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("tagc","收出车结果失败"+e);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        stateCar();
                        // The state query sent just before is asynchronous; it answers later with
                        // its own response.
                        PerSonInfo perSonInfo = new Gson().fromJson(response, PerSonInfo.class);
                        String code = perSonInfo.getCode();
                        if (code.equals("200")) {
                            if(statecar.equals("0")){
                                showToast("收车成功");
                            }else if(statecar.equals("1")){
                                showToast("出车成功");
                            }
                        }else if (code.equals("201")){
                           showToast("请求失败");
                        }
                    }
                });
    }
    /**状态查询*/
    private void stateCar() {
        // On code 200 this sets carStat and the button label; any other code or a failure leaves
        // both unchanged. Status "1" shows the go-off-duty text, and any other value shows the
        // go-on-duty text.
        OkHttpUtils.post()
                .addParams("phone",mPhoneMap)
                .url(Constant.STATEQUERY)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("tagc","出车状态获取失败"+e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        CarStatusEntity carStatus = new Gson().fromJson(response, CarStatusEntity.class);
                        String code=carStatus.getCode();
                        if(code.equals("200")){
                            CarStatusEntity.DataBean data = carStatus.getData();
                           carStat = data.getStatus();
                            if (carStat.equals("1")){
                                stateCar.setText("收车");
                            }else {
                                stateCar.setText("出车");
                            }
                           }
                    }
                });
    }

    /**
     * 实现定位的监听的功能
     */
    public void initLocation() {
        // start is called even when the client already runs. The camera animates to the stored
        // fix, which is 0.0, 0.0 until a fix has arrived.
        mLocationClient.start();
        LatLng latLng = new LatLng(mLatitude, mLongitude);
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.animateMapStatus(msu);
    }

    //百度地图的定位监听
    class MyLocationListener implements BDLocationListener {
        /**
         * Runs on each fix the client delivers. It updates the map layer and coordinates, reports
         * them, then asks handlerGetOrder to poll, and the handler decides whether polling is
         * allowed.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //构造定位数据
            MyLocationData data = new MyLocationData.Builder().accuracy(0)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            //设置定位数据
            mBaiduMap.setMyLocationData(data);
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            //司机端定位接口
            sendDriver();
            Log.e("tag","司机经纬度打印"+mLatitude+"分割"+mLongitude+"token"+tokenMap);
            //订单接口网络请求
            handlerGetOrder.sendEmptyMessage(200);
            //第一次定位，定位到当前位置
            if (isFirstIn) {
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(msu);
                isFirstIn = false;
            }
        }
    }

    /**
     * Sends the stored fix with phone and token. The response code picks the branch, and codes not
     * listed are ignored. Only code 200 closes the polling gate and clears queued polls; the other
     * codes only change views or show a toast.
     */
    public void getOrderInfo() {
        OkHttpUtils.post().addParams("lat", mLatitude + "")
                .addParams("lng", mLongitude + "")//当前经纬度
                .addParams("phone", mPhoneMap)
                .addParams("token", tokenMap)//凭证，登录成功之后得到
                .url(Constant.ORDERREQUEST)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接不上服务器!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Log.e("tag", "地图界面数据获取" + response + "结束");
                            pushOrdersEntity = new Gson().fromJson(response, PushOrdersEntity.class);
                            datajj = pushOrdersEntity.getData();
                            String code = pushOrdersEntity.getCode().trim();
                            // Trimmed before parsing so a code with surrounding spaces, e.g. " 200
                            // ", still matches.
                            int codes = Integer.parseInt(code);
                            switch (codes) {
                                case 200://推送获取成功
                                    //当用户获取到订单的时候，进行网络访问的时候不再获取数据，直到用户抢单，或者拒绝接单之后，再去获取
                                    handlerGetOrder.removeCallbacksAndMessages(null);
                                    isDingDanJX = true;
                                    // The route type comes from the first order only; 1 and 4 show
                                    // the grab panel with a timeout, and 2 only shows a link.
                                    routes = datajj.get(0).getRoutes().toString().trim();
                                    int rid = Integer.parseInt(routes);
                                    switch (rid) {//订单路线类型
                                        case 1:
                                            // This is a 30 s decision window. If the driver
                                            // neither accepts nor cancels, handlerTimeStart hides
                                            // the panel, refuses the order shown and polls again.
                                            // A timeout still pending from an earlier order is
                                            // cleared first.
                                            handlerTimeStart.removeCallbacksAndMessages(null);
                                            handlerTimeStart.sendEmptyMessageDelayed(0,30000);//30s
                                            routeOneOrder();
                                            break;
                                        case 2:
                                            // Route 2 has no timeout and no grab panel. The link
                                            // opens PushOrders with the whole parsed entity and
                                            // action "dingdanxianlu2", and hides itself on tap.
                                            teHavingOrders.setVisibility(View.VISIBLE);
                                            teHavingOrders.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent inten = new Intent(getContext(), PushOrders.class);
                                                    inten.putExtra("mLatitude", mLatitude);
                                                    inten.putExtra("mLongitude", mLongitude);
                                                    inten.putExtra("isDingDanJX", isDingDanJX);
                                                    inten.putExtra("pushOrdersEntity", pushOrdersEntity);
                                                    inten.setAction("dingdanxianlu2");
                                                    isDingDanJX = true;
                                                    teHavingOrders.setVisibility(View.GONE);
                                                    startActivity(inten);
                                                }
                                            });
                                            // Set before any tap, so polling stays closed while
                                            // the link is offered, until onResume or a refusal
                                            // reopens it.
                                            isDingDanJX = true;
                                            break;
                                        // Route 4 uses the same 30 s timeout as route 1, and its
                                        // panel behaves the same way.
                                        case 4:
                                            handlerTimeStart.removeCallbacksAndMessages(null);
                                            handlerTimeStart.sendEmptyMessageDelayed(0,30000);//30s
                                            routeFourOrder();
                                            break;
                                    }
                                    break;
                                case 203:
                                    // Code 203 only reveals the nearby-orders link.
                                    teNearOrder.setVisibility(View.VISIBLE);
                                    break;
                                // Code 205 does not touch the gate, so later fixes keep polling
                                // and set these listeners again from each fresh response.
                                case 205://尚有未完成的订单
                                    if(datajj.size()>0){
                                        String routeszz = datajj.get(0).getRoutes().toString().trim();
                                      if(routeszz.equals("2")) {
                                          teHavingOrders.setVisibility(View.VISIBLE);
                                          teHavingOrders.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  Intent inten12 = new Intent(getContext(), PushOrders.class);
                                                  inten12.putExtra("mLatitude", mLatitude);
                                                  inten12.putExtra("mLongitude", mLongitude);
                                                  inten12.putExtra("isDingDanJX", isDingDanJX);
                                                  inten12.putExtra("pushOrdersEntity", pushOrdersEntity);
                                                  inten12.setAction("dingdanxianlu2");
                                                  isDingDanJX = true;
                                                  teHavingOrders.setVisibility(View.GONE);
                                                  startActivity(inten12);
                                              }
                                          });
                                      }else if(routeszz.equals("1")){
                                          //得到当前订单状态，如果为6则进入导航界面，否则进入订单界面
                                          String status = datajj.get(0).getStatus().toString().trim();
                                          teHavingOrders.setVisibility(View.VISIBLE);
                                          teNearOrder.setVisibility(View.GONE);
                                          if(status.equals("6")){
                                              //跳转到导航界面，并开启距离查询服务
                                              teHavingOrders.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View view) {
                                                      //判断服务是否开启
                                                      boolean serviceWork = isServiceWork(getActivity(), QueryDistanceService.class.getName());
                                                      Intent intent3 = new Intent(getActivity(), NavQian.class);
                                                      intent3.putExtra("pushOrdersEntity2", pushOrdersEntity);
                                                      intent3.putExtra("isDingDanJXCH", isDingDanJX);
                                                      intent3.setAction("btnRouteSchedul");//跳转到导航界面
                                                      intent3.putExtra("biao", "hjc");
                                                      if (serviceWork) {
                                                          startActivity(intent3);
                                                          handlerGetOrder.removeCallbacksAndMessages(null);
                                                      } else {
                                                          String orderId = datajj.get(0).getId().toString().trim();
                                                          Intent inten3 = new Intent(getActivity(), QueryDistanceService.class);
                                                          inten3.putExtra("ids", orderId);
                                                          getActivity().startService(inten3);
                                                          startActivity(intent3);
                                                          // Queued poll messages are cleared, but the gate is
                                                          // not closed. Later fixes still queue polls, and
                                                          // those run whenever handlerGetOrder's check allows.
                                                          handlerGetOrder.removeCallbacksAndMessages(null);
                                                      }
                                                  }
                                              });
                                          }else {
                                              teHavingOrders.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View view) {
                                                      Intent inten11 = new Intent(getContext(), PushOrders.class);
                                                      inten11.putExtra("mLatitude", mLatitude);
                                                      inten11.putExtra("mLongitude", mLongitude);
                                                      inten11.putExtra("isDingDanJX", isDingDanJX);
                                                      inten11.putExtra("pushOrdersEntity", pushOrdersEntity);
                                                      inten11.setAction("dingdanxianlu1");
                                                      isDingDanJX = true;
                                                      teHavingOrders.setVisibility(View.GONE);
                                                      startActivity(inten11);
                                                  }
                                              });
                                          }

                                      }
                                    }

                                    break;
                                case 206://坐标错误
                                    // Both 206 and 404 reveal the nearby-orders link as well as
                                    // showing their message.
                                    teNearOrder.setVisibility(View.VISIBLE);
                                    showToast("坐标错误!");
                                    break;
                                case 208://车辆封停状态
                                    showToast("车辆封停状态，无法接单!");
                                    break;
                                case 209://等待认证
                                    showToast("等待认证!");
                                    break;
                                case 404://请求失败
                                    showToast("请求失败!");
                                    teNearOrder.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                });
    }
    /**
     * Asks the ActivityManager for at most 40 running services and matches each one's class name
     * exactly against serviceName. A service beyond those 40 entries is reported as not running.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        // An empty list returns false at once, before the loop.
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }
    /**
     * Runs both location-driven and delayed poll messages. handleMessage reads neither the message
     * code nor any bundle, so each message only triggers a gate check.
     */
    private Handler handlerGetOrder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDingDanJX && carStat != null && carStat.equals("1")) {//已出车且无进行中订单时才去获取订单信息
                getOrderInfo();
            }
        }
    };
    /**
     * Refuses the order shown, the first collected id: the timeout path. Codes 200 to 203 all
     * reset the flag and poll again after 2 s, and any other code leaves polling stopped.
     */
    public void refuseOrderss() {
        // With no collected id no request is sent and this method schedules no poll. The timeout
        // handler still polls directly right after.
        if (idjjs != null && idjjs.size() != 0) {
            String idjjcur6 = idjjs.get(0);
            // Posts to a different refusal endpoint than refuseOrder, with the same phone, token
            // and id.
            OkHttpUtils.post().addParams("phone", mPhoneMap)
                    .addParams("token", tokenMap)
                    .addParams("id", idjjcur6)
                    .url(Constant.ORDERFUSEREQUESTPATHSS)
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
                                String code = regiYZMCG.getCode().trim();
                                if (code.equals("200")) {
                                    isDingDanJX = false;
                                    handlerGetOrder.sendEmptyMessageDelayed(200, 2000);
                                } else if (code.equals("201")) {
                                    isDingDanJX = false;
                                    handlerGetOrder.sendEmptyMessageDelayed(200, 2000);
                                } else if (code.equals("202")) {
                                    isDingDanJX = false;
                                    handlerGetOrder.sendEmptyMessageDelayed(200, 2000);
                                } else if (code.equals("203")) {
                                    isDingDanJX = false;
                                    handlerGetOrder.sendEmptyMessageDelayed(200, 2000);
                                }
                            }
                        }
                    });
        }
    }
    /**
     * This handler only handles the timeout armed for route 1 and route 4 orders. Cancel, grab,
     * onStop and onDestroy remove it, so no automatic refusal fires after the driver's choice or
     * while the fragment is stopped.
     */
    Handler handlerTimeStart = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Timeout path: hide the panel and reopen the gate before refusing, then poll at once.
            // getOrderInfo is called directly, so handlerGetOrder's carStat check is skipped here.
            // A successful refusal then queues one more poll 2 s later.
            liQiangOrder.setVisibility(View.GONE);
            teHavingOrders.setVisibility(View.GONE);
            isDingDanJX = false;
            refuseOrderss();
            getOrderInfo();//重新获取订单
        }
    };
    /**
     * Fills the grab panel from the first order, collects every id into idjjs and binds cancel and
     * grab to idjjs[0]. For example, ids "a" and "b" give idjjs ["a", "b"], and both buttons act
     * on "a".
     */
    public void routeFourOrder() {
        liQiangOrder.setVisibility(View.VISIBLE);
        teHavingOrders.setVisibility(View.GONE);
        teNearOrder.setVisibility(View.GONE);
        // playVoce comes from BaseFragment.
        playVoce(3, getActivity());

        mStartPlace.setText(datajj.get(0).getAddresses().toString().trim());
        mEndPlace.setText(datajj.get(0).getDown().toString().trim());
        if (datajj.size() > 0) {
            // Cleared first so ids from an earlier order never come before the new ones.
            idjjs.clear();
            for (int i = 0; i < datajj.size(); i++) {
                String idjj = datajj.get(i).getId().toString().trim();
                idjjs.add(idjj);
            }
        }
        imaCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liQiangOrder.setVisibility(View.GONE);
                teHavingOrders.setVisibility(View.GONE);
                isDingDanJX = false;
                // Cancel, like the timeout path, refuses the first id in idjjs: the order shown.
                refuseOrder(idjjs.get(0));
            }
        });
        mQiangDan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liQiangOrder.setVisibility(View.GONE);
                teHavingOrders.setVisibility(View.GONE);
                // Grab leaves the gate closed; agreeOrders reopens it except on success.
                agreeOrders(idjjs.get(0));
            }
        });
        // Closes the gate again, even though getOrderInfo has already done so, so fixes that
        // arrive while the panel is up cannot fetch another order.
        isDingDanJX = true;
    }
    /**
     * Same body as routeFourOrder: fill the panel, collect ids, bind cancel and grab to idjjs[0],
     * close the gate.
     */
    public void routeOneOrder() {
        liQiangOrder.setVisibility(View.VISIBLE);
        teHavingOrders.setVisibility(View.GONE);
        teNearOrder.setVisibility(View.GONE);
        playVoce(3, getActivity());

        mStartPlace.setText(datajj.get(0).getAddresses().toString().trim());
        mEndPlace.setText(datajj.get(0).getDown().toString().trim());
        if (datajj.size() > 0) {
            idjjs.clear();
            for (int i = 0; i < datajj.size(); i++) {
                String idjj = datajj.get(i).getId().toString().trim();
                idjjs.add(idjj);
            }
        }
        imaCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liQiangOrder.setVisibility(View.GONE);
                teHavingOrders.setVisibility(View.GONE);
                // Cancel clears the gate before the request, so a fix arriving during the refusal
                // may already poll.
                isDingDanJX = false;
                refuseOrder(idjjs.get(0));
            }
        });
        mQiangDan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liQiangOrder.setVisibility(View.GONE);
                teHavingOrders.setVisibility(View.GONE);
                agreeOrders(idjjs.get(0));
            }
        });
        isDingDanJX = true;
    }
    /**
     * Refuses a chosen order and clears its pending timeout. Codes 200 to 203 resume polling after
     * 2 s, and any other code leaves the flag as the cancel button set it.
     */
    public void refuseOrder(String id6) {
        // Removing the timeout first keeps it from also refusing the same order through
        // refuseOrderss.
        handlerTimeStart.removeCallbacksAndMessages(null);
        OkHttpUtils.post().addParams("phone", mPhoneMap)
                .addParams("token", tokenMap)
                .addParams("id", id6)
                .url(Constant.ORDERFUSEREQUESTPATH)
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
                            String code = regiYZMCG.getCode().trim();
                            // Codes 200 to 203 all have the same effect here; the delay of 2 s
                            // gives the server time before the next poll.
                            if (code.equals("200")) {
                                isDingDanJX = false;
                                handlerGetOrder.sendEmptyMessageDelayed(200, 2000);
                            } else if (code.equals("201")) {
                                isDingDanJX = false;
                                handlerGetOrder.sendEmptyMessageDelayed(200, 2000);
                            } else if (code.equals("202")) {
                                isDingDanJX = false;
                                handlerGetOrder.sendEmptyMessageDelayed(200, 2000);
                            } else if (code.equals("203")) {
                                isDingDanJX = false;
                                handlerGetOrder.sendEmptyMessageDelayed(200, 2000);
                            }
                        }
                    }
                });
    }

    /**
     * Grabs an order and clears its pending timeout. On 200 it opens PushOrders, and on 201 to 203
     * it resumes polling immediately. On 222 it shows the order-taken dialog.
     */
    public void agreeOrders(String id6) {
        // The timeout is cleared before sending, so a slow grab request cannot be followed by an
        // automatic refusal.
        handlerTimeStart.removeCallbacksAndMessages(null);
        OkHttpUtils.post().addParams("phone", mPhoneMap)
                .addParams("token", tokenMap)
                .addParams("id", id6)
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
                            String code = regiYZMCG.getCode().trim();
                            if (code.equals("200")) {
                                // Writes false to "finish" in the "palced" preferences, and commit
                                // writes it before returning. onResume reads this flag and hides
                                // the unfinished-order link only when it is true.
                                getActivity().getSharedPreferences("palced", Context.MODE_PRIVATE).edit()
                                        .putBoolean("finish", false)
                                        .commit();
                                Intent inten = new Intent(getContext(), PushOrders.class);
                                inten.putExtra("mLatitude", mLatitude);
                                inten.putExtra("mLongitude", mLongitude);
                                inten.putExtra("isDingDanJX", isDingDanJX);
                                inten.putExtra("pushOrdersEntity", pushOrdersEntity);
                                inten.setAction("dingdanxianlu1");
                                // The gate stays closed while PushOrders is open, and onResume
                                // opens it again when the map shows once more.
                                isDingDanJX = true;
                                startActivity(inten);

                            } else if (code.equals("201")) {
                                // 201 to 203 send an immediate poll message, which still runs only
                                // if carStat is "1".
                                isDingDanJX = false;
                                handlerGetOrder.sendEmptyMessage(200);

                            } else if (code.equals("202")) {
                                isDingDanJX = false;
                                handlerGetOrder.sendEmptyMessage(200);

                            } else if (code.equals("203")) {
                                Log.e("code","接单失败!");

                                isDingDanJX = false;
                                handlerGetOrder.sendEmptyMessage(200);

                            }else if (code.equals("222")) {
                                // Code 222 shows a toast and a dialog that can be closed only with
                                // its button.
                                Toast.makeText(getActivity(), "来得太慢，订单没了，请加快手速!", Toast.LENGTH_SHORT).show();
                                AlertDialog.Builder builderbeijie = new AlertDialog.Builder(getActivity());
                                View viewbeijie = LayoutInflater.from(getActivity()).inflate(R.layout.dingdanbeijiedialog_layout, null);
                                builderbeijie.setView(viewbeijie);
                                TextView btnOkbeijie = (TextView) viewbeijie.findViewById(R.id.btnOKSJYJD);
                                btnOkbeijie.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // OK queues a poll 2 s later and closes the dialog. The
                                        // poll queued at 10 s below stays pending as well.
                                        isDingDanJX = false;
                                        handlerGetOrder.sendEmptyMessageDelayed(200, 2000);
                                        dialogSJYJD.dismiss();
                                    }
                                });
                                dialogSJYJD = builderbeijie.create();
                                dialogSJYJD.setCanceledOnTouchOutside(false);
                                dialogSJYJD.show();
                                WindowManager mSJYJD = getActivity().getWindowManager();
                                Display dSJYJD = mSJYJD.getDefaultDisplay();
                                // Sized after show, from the display: on a 1080 x 1920 screen the
                                // window is 810 wide and 441 high, from 1920 × 0.23 = 441.6 cut
                                // down to a whole number.
                                final WindowManager.LayoutParams pSJYJD = dialogSJYJD.getWindow().getAttributes();
                                pSJYJD.height = (int) (dSJYJD.getHeight() * 0.23);
                                pSJYJD.width = (int) (dSJYJD.getWidth() * 0.75);
                                dialogSJYJD.getWindow().setBackgroundDrawableResource(R.drawable.shapedingdan);
                                dialogSJYJD.getWindow().setAttributes(pSJYJD);
                                // The gate reopens at once, so fixes can also poll while the
                                // dialog is up, besides the poll queued for 10 s later.
                                isDingDanJX = false;
                                handlerGetOrder.sendEmptyMessageDelayed(200, 10000);
                            }
                        }
                    }
                });
    }

    /**
     * Turns the location layer, location client and orientation sensor back on. The client check
     * matters after onStop, which stops the client.
     */
    @Override
    public void onStart() {
        super.onStart();
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        //开启方向传感器
        myOrientationListener.start();
    }

    /**
     * Every resume reopens the gate and queues a poll for 2 s later. This covers return from
     * PushOrders or NavQian, which leave the gate closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        isDingDanJX = false;
        Message message = new Message();
        message.what = 200;
        // The bundle with the coordinates is attached, but handleMessage never reads it;
        // getOrderInfo uses the fields.
        Bundle bundle = new Bundle();
        bundle.putDouble("mLatitude", mLatitude);
        bundle.putDouble("mLongitude", mLongitude);
        message.setData(bundle);
        // Only a true "finish" hides the link. agreeOrders writes false on a grab, and that value
        // leaves the link as it was.
        boolean orderFinished = getActivity().getSharedPreferences("palced", Context.MODE_PRIVATE).getBoolean("finish", false);
        if(orderFinished){
            teHavingOrders.setVisibility(View.GONE);
        }
        handlerGetOrder.sendMessageDelayed(message, 2000);

    }


    @Override
    public void onPause() {
        // Forwards the pause to the MapView, as onResume and onDestroy forward theirs.
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The timeout is cancelled and the fixes stop here; onStart starts the client again. Poll
        // messages stay queued and still run while stopped if the gate allows.
        handlerTimeStart.removeCallbacksAndMessages(null);
        mLocationClient.stop();
    }

    /**
     * Stops the orientation sensor when the view goes; onStart starts it again if the view is
     * rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //停止方向传感器
        myOrientationListener.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the map, then drops any queued poll or timeout so neither handler runs after
        // destruction.
        mMapView.onDestroy();
        handlerGetOrder.removeCallbacksAndMessages(null);
        handlerTimeStart.removeCallbacksAndMessages(null);
    }

}
