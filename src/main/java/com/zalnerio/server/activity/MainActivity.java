/*
 * Hosts three tabs (map, orders and personal centre) in one container. setTabSelection resets each
 * tab's icon and label colour and hides any fragment already created. It then adds the chosen
 * fragment the first time and only shows it after that. On creation the screen also asks for the
 * permissions in needContactsPermissions through the base class and posts the installed version
 * name to the update-check endpoint. When the server's version number is higher, a sized dialog
 * offers the update: accepting passes the apk address to Updater, and declining finishes this
 * activity.
 */
package com.zalnerio.server.activity;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.CheckPermissionsActivity;
import com.zalnerio.server.entitys.UpdateVersonEntity;
import com.zalnerio.server.fragments.MapFragment;
import com.zalnerio.server.fragments.MyOrderFragment;
import com.zalnerio.server.fragments.PersonFragment;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.upapk.Updater;
import com.zalnerio.server.upapk.UpdaterConfig;
import com.zalnerio.server.utils.upapp.UpdateApp;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 主页，主界面Activity
 */
public class MainActivity extends CheckPermissionsActivity implements OnClickListener {
    // 地图界面、个人中心
    private LinearLayout mMapLinearLayout, mMyorderLinearLayout,
            mPersonLinearLayout;
    private ImageView mMap, mMyorder, mPersonImg;
    private TextView mMapFont, mMyOderFont, mPersonFont;
    private FragmentManager mFragmentManager;// 碎片管理
    private MapFragment mMapFragmnt;// 地图碎片
    private PersonFragment mPersonFragment;// 个人中心碎片
    private MyOrderFragment mMyOrderFragment;// 我的订单碎片
    String mPhone, token;
    /**
     * Phone state, location, storage and camera permissions are requested together at start-up,
     * but the denial toast mentions only location.
     */
    protected String[] needContactsPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fetched before initViews and setTabSelection, because the first tab switch builds a
        // fragment transaction from it.
        mFragmentManager = getSupportFragmentManager();
        // 将控件初始化
        initViews();
        // 界面显示地图界面！
        setTabSelection(0);
        //请求权限
        requestPermission();
        initVersonUpdatetaxi();
    }

    /**
     * Sends the installed version name as version_id with a fixed app_id of "5". A network error
     * falls into the empty onError, so no prompt appears.
     */
    private void initVersonUpdatetaxi() {
        final String versionName = UpdateApp.getVersionName(MainActivity.this);
        OkHttpUtils.post()
                .addParams("version_id", versionName)
                .addParams("app_id", "5")
                .url(Constant.APPUPDATECHECKPATH)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body does nothing, and codes 402, 403 and 400 are only logged.
                        // Any other code matches no branch.
                        if (!TextUtils.isEmpty(response)) {
                            UpdateVersonEntity updateVersonEntity = new Gson().fromJson(response, UpdateVersonEntity.class);
                            String code = updateVersonEntity.getCode().trim();
                            if (code.equals("200")) {//数据请求成功
                                Log.e("tagup", "版本信息获取成功" + response);
                                List<UpdateVersonEntity.DataBean> dataup = updateVersonEntity.getData();
                                // Only the first entry is used, and an empty list means no prompt.
                                if (dataup.size() > 0) {
                                    String Upgrade_point = dataup.get(0).getUpgrade_point().trim();
                                    dataup.get(0).getIs_upload();
                                    final String apk_url = dataup.get(0).getApk_url().trim();
                                    String version_id = dataup.get(0).getVersion_id();
                                    // Both strings must parse as a double, such as "1.2". For
                                    // example, installed "1.2" against server "1.3" gives 1.2 <
                                    // 1.3 and shows the dialog, while equal values show nothing.
                                    double v = Double.parseDouble(versionName);
                                    double version_id1 = Double.parseDouble(version_id);
                                    if (v < version_id1) {
                                        Log.e("提醒", "有版本更新，下载!");
                                        //提醒是否有版本更新，提醒是否下载！
                                        AlertDialog.Builder builderup = new AlertDialog.Builder(MainActivity.this);
                                        View viewup = LayoutInflater.from(MainActivity.this).inflate(R.layout.appupdatemsgdialog_layout, null);
                                        builderup.setView(viewup);
                                        TextView caceup = (TextView) viewup.findViewById(R.id.btnCancelup);
                                        caceup.setOnClickListener(new OnClickListener() {
                                            public void onClick(View view) {
                                                // Declining dismisses the dialog and then finishes
                                                // this activity.
                                                dialogPerMsgup.dismiss();
                                                finish();
                                            }
                                        });
                                        msgContentViewup = (TextView) viewup.findViewById(R.id.msgContentViewup);
                                        msgContentViewup.setText(Upgrade_point);
                                        TextView btnOkup = (TextView) viewup.findViewById(R.id.btnOKPerMsgup);
                                        btnOkup.setOnClickListener(new OnClickListener() {
                                            public void onClick(View view) {
                                                // The download starts before the dialog is
                                                // dismissed, using the apk_url captured from the
                                                // reply.
                                                download(apk_url);
                                                dialogPerMsgup.dismiss();
                                            }
                                        });
                                        dialogPerMsgup = builderup.create();
                                        // Touching outside also closes the dialog, which neither
                                        // downloads nor finishes the activity.
                                        dialogPerMsgup.setCanceledOnTouchOutside(true);
                                        dialogPerMsgup.show();
                                        // The window size is applied after show(). For example, on
                                        // a 1080x1920 screen the dialog becomes 1920*0.215 = 412
                                        // px high and 1080*0.75 = 810 px wide, because the int
                                        // casts drop the fractions.
                                        Display d = MainActivity.this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
                                        WindowManager.LayoutParams p = dialogPerMsgup.getWindow().getAttributes(); // 获取对话框当前的参数值
                                        //设置
                                        p.height = (int) (d.getHeight() * 0.215); // 高度设置为屏幕的0.215
                                        p.width = (int) (d.getWidth() * 0.75); // 宽度设置为屏幕的0.75
                                        //设置背景
                                        dialogPerMsgup.getWindow().setBackgroundDrawableResource(R.drawable.shapeindexexit);
                                        dialogPerMsgup.getWindow().setAttributes(p); // 设置生效

                                    }
                                }

                            } else if (code.equals("402")) {//app_id不存在
                                Log.e("tag", "app_id不存在");
                            } else if (code.equals("403")) {//没有该权限
                                Log.e("tag", "没有该权限");
                            } else if (code.equals("400")) {//版本信息获取失败
                                Log.e("tag", "版本信息获取失败");
                            }

                        }
                    }
                });
    }


    /**
     * Kept as fields so the anonymous button listeners can reach the dialog. Each new prompt
     * overwrites them.
     */
    private AlertDialog dialogPerMsgup;
    private TextView msgContentViewup;

    /**
     * Builds an Updater download request titled with the app name, with media scanning enabled for
     * the file, and starts it with logging turned on.
     */
    public void download(String url) {
        String appName = getResources().getString(R.string.app_name);
        UpdaterConfig config = new UpdaterConfig.Builder (this)
                .setTitle(appName)
                .setDescription(getString(R.string.system_download_description))
                .setFileUrl(url)
                .setCanMediaScanner(true)
                .build();
        Updater.get().showLog(true).download(config);
    }

    /*获取权限*/
    private void requestPermission() {
        // Nothing else happens here in either case. The toast about the user's choice is shown in
        // requestPermissionResult.
        if (!mayRequestPermission(needContactsPermissions)) {
            return;
        }

    }

    @Override
    public void requestPermissionResult(boolean allowPermission) {
        if (allowPermission) {
            showToast("权限申请成功");
        } else {
            showToast("请前往设置中心允许定位权限");
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab's LinearLayout id maps to an index for setTabSelection. These three layouts are
        // the only views this method registers itself on.
        switch (view.getId()) {
            case R.id.map:// 地图
                setTabSelection(0);
                break;
            case R.id.myOder:// 我的订单
                setTabSelection(1);
                break;
            case R.id.person:// 个人中心
                setTabSelection(2);
                break;
        }
    }

    /**
     * 将控件初始化
     */
    private void initViews() {
        // linear
        mMapLinearLayout = (LinearLayout) findViewById(R.id.map);
        mMyorderLinearLayout = (LinearLayout) findViewById(R.id.myOder);
        mPersonLinearLayout = (LinearLayout) findViewById(R.id.person);
        // 点击监听
        mMapLinearLayout.setOnClickListener(this);
        mMyorderLinearLayout.setOnClickListener(this);
        mPersonLinearLayout.setOnClickListener(this);
        // 图片初始化
        mMap = (ImageView) findViewById(R.id.mapImg);
        mMyorder = (ImageView) findViewById(R.id.myorderImg);
        mPersonImg = (ImageView) findViewById(R.id.personImg);
        // font
        mMapFont = (TextView) findViewById(R.id.map_font);
        mMyOderFont = (TextView) findViewById(R.id.myOder_font);
        mPersonFont = (TextView) findViewById(R.id.person_font);
    }

    /**
     * 切换页面方法
     */
    private void setTabSelection(int index) {

        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();

        // 开启一个Fragment事务
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment,以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // Index 0 is the map, 1 is the orders, and any other value is the personal centre. For
        // example, onClick passes 2 for the person tab.
        switch (index) {
            case 0:// 地图界面刷新
                mMap.setImageResource(R.mipmap.ditu);
                mMapFont.setTextColor(Color.rgb(251, 72, 24));
                // Each fragment is created once and then kept. Later selections only show it
                // again, so it is not rebuilt when tabs switch.
                if (mMapFragmnt == null) {
                    mMapFragmnt = new MapFragment();
                    transaction.add(R.id.main_framlayout, mMapFragmnt);
                } else {
                    // 如果MapFragment不为空，则直接将它显示出来
                    transaction.show(mMapFragmnt);
                }
                break;
            case 1:// 刷新我的订单界面
                mMyorder.setImageResource(R.mipmap.dingdan);
                mMyOderFont.setTextColor(Color.rgb(251, 72, 24));
                if (mMyOrderFragment == null) {
                    mMyOrderFragment = new MyOrderFragment();
                    transaction.add(R.id.main_framlayout, mMyOrderFragment);
                } else {
                    // 如果MyOrderFragment不为空，则直接将它显示出来
                    transaction.show(mMyOrderFragment);
                }
                break;
            default:// 刷新我个人中心界面
                mPersonImg.setImageResource(R.mipmap.wode);
                mPersonFont.setTextColor(Color.rgb(251, 72, 24));
                if (mPersonFragment == null) {
                    mPersonFragment = new PersonFragment();
                    transaction.add(R.id.main_framlayout, mPersonFragment);
                } else {
                    transaction.show(mPersonFragment);
                }
                break;
        }
        // Hiding, adding and showing all take effect together on commit, so only the chosen
        // fragment is left visible after each switch.
        transaction.commit();

    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     */
    private void hideFragments(FragmentTransaction transaction) {
        // The null checks skip tabs that were never opened, because only fragments that were added
        // can be hidden.
        if (mMapFragmnt != null) {
            transaction.hide(mMapFragmnt);
        }
        if (mMyOrderFragment != null) {
            transaction.hide(mMyOrderFragment);
        }
        if (mPersonFragment != null) {
            transaction.hide(mPersonFragment);
        }
    }

    /**
     * 颜色选中清楚方法
     */
    private void clearSelection() {
        // Resets all three tabs to their default icons and grey (166,166,166) labels, before
        // setTabSelection colours the chosen one with (251,72,24).
        mMap.setImageResource(R.mipmap.map);
        mMyorder.setImageResource(R.mipmap.order);
        mPersonImg.setImageResource(R.mipmap.my_icon);
        mMapFont.setTextColor(Color.argb(255, 166, 166, 166));
        mMyOderFont.setTextColor(Color.argb(255, 166, 166, 166));
        mPersonFont.setTextColor(Color.argb(255, 166, 166, 166));
    }


}
