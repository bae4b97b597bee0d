/*
 * Shows one order's pickup, drop-off and passenger and centres the map on a start point. onCreate
 * initialises the map SDK, inflates the layout and finds the views before initData reads the
 * Intent, and the remaining lifecycle methods pass each event on to the MapView.
 */
package com.zalnerio.server.maps;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.PushOrdersEntity;

/**
 * 导航界面：显示所选订单的起点、终点和乘客，地图以起点为中心
 */
public class NavQian extends BaseActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView teNavStart;      //起点
    private TextView teNavEnd;        //终点
    private TextView teNavPassenger;  //乘客

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //布局里有地图，先初始化地图SDK
        SDKInitializer.initialize(getApplication());
        setContentView(R.layout.activity_nav_qian);
        teNavStart = (TextView) findViewById(R.id.teNavStart);
        teNavEnd = (TextView) findViewById(R.id.teNavEnd);
        teNavPassenger = (TextView) findViewById(R.id.teNavPassenger);
        mMapView = (MapView) findViewById(R.id.navMapView);
        mBaiduMap = mMapView.getMap();
        initData();
    }

    /**
     * 取出所选订单并显示
     */
    private void initData() {
        Intent intent = getIntent();
        PushOrdersEntity.DataBean dataBean;
        String latitude;
        String longitude;
        // The Intent action picks the source: "PassAdapter" sends the list as pushOrdersEntity,
        // with the index in position and the coordinates as separate string extras; any other
        // action sends it as pushOrdersEntity2, with the index in CurPosition, and takes the
        // coordinates from the entry itself.
        if ("PassAdapter".equals(intent.getAction())) {
            //接乘客：PushOrders 传来全部订单、所选位置和起点坐标
            PushOrdersEntity entity = (PushOrdersEntity) intent.getSerializableExtra("pushOrdersEntity");
            // A missing index defaults to 0, so the first entry is shown; the index must lie
            // inside the list.
            dataBean = entity.getData().get(intent.getIntExtra("position", 0));
            latitude = intent.getStringExtra("adalatitude");
            longitude = intent.getStringExtra("adalongitude");
        } else {
            //btnRouteSchedul：地图页或 PushOrders 传来的订单，CurPosition 为所选位置（地图页不传，取第一个）
            PushOrdersEntity entity = (PushOrdersEntity) intent.getSerializableExtra("pushOrdersEntity2");
            dataBean = entity.getData().get(intent.getIntExtra("CurPosition", 0));
            latitude = dataBean.getLatitude().toString().trim();
            longitude = dataBean.getLongitude().toString().trim();
        }
        teNavStart.setText(dataBean.getAddresses().toString().trim());
        teNavEnd.setText(dataBean.getDown().toString().trim());
        teNavPassenger.setText(dataBean.getAccount().toString().trim());
        //地图以起点为中心
        LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed after the base class has unregistered its exit receiver.
        super.onDestroy();
        mMapView.onDestroy();
    }
}
