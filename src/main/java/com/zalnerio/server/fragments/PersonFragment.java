/*
 * Builds a profile screen with an avatar and nickname, an auto-playing advert banner, a pop-up
 * system message and a menu of rows that open other screens or a customer-service popup. When its
 * view is created it reads the phone and token from the "Login" preferences, then asks the server
 * for the system message, the service phone number and the banner images, and for the profile only
 * when a token is present. The banner data goes into three parallel arrays, and then a static
 * AsyncTask turns them into the pager's list. The avatar path reaches the screen through a Handler
 * message. onResume rereads the credentials, fetches the profile again and resumes the banner,
 * which onPause stops.
 */
package com.zalnerio.server.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalnerio.server.R;
import com.zalnerio.server.activity.BalanceActivity;
import com.zalnerio.server.activity.BindKaActivity;
import com.zalnerio.server.activity.KehuPopupWindow;
import com.zalnerio.server.activity.LoginActivity;
import com.zalnerio.server.activity.MyExtensionActivity;
import com.zalnerio.server.activity.MyInfoActivity;
import com.zalnerio.server.activity.SettingActivity;
import com.zalnerio.server.activity.SpeakCenterActivity;
import com.zalnerio.server.activity.TransactionRecordActivity;
import com.zalnerio.server.base.BaseFragment;
import com.zalnerio.server.entitys.DialPhoneEntity;
import com.zalnerio.server.entitys.IndexShowImgEntity1;
import com.zalnerio.server.entitys.MyMsgQREntity;
import com.zalnerio.server.entitys.PersonInfoEntity;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.otherviews.banner.AdvertisementActivity;
import com.zalnerio.server.otherviews.banner.AutoPlayInfo;
import com.zalnerio.server.otherviews.banner.AutoPlayingViewPager;
import com.zalnerio.server.utils.CircleImageView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PersonFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Built in initSysMsg0 and kept as a field so the OK button's listener can dismiss it.
     */
    private AlertDialog dialogPerMsg;
    TextView mNickName;
    /**
     * Text view inside the message dialog, bound each time the dialog is built.
     */
    TextView msgContentView;


    //==========picture

    private List<AutoPlayInfo> mAutoPlayInfoList;
    /**
     * Pages are supplied in MyAsyncTask.onPostExecute; before that the pager has no content.
     */
    AutoPlayingViewPager mAutoPlayingViewPager;
    /**
     * Parallel arrays filled together in getIndexShowImg, all with one length; index i of each
     * describes the same banner page.
     */
    private String[] imageUrl;
    private String[] imageTitle;
    private String[] links;

    /**
     * Opens AdvertisementActivity with the tapped page's link under the "linkPath" extra; attached
     * to the pager in MyAsyncTask.onPostExecute.
     */
    private AutoPlayingViewPager.OnPageItemClickListener onPageItemClickListener = new AutoPlayingViewPager.OnPageItemClickListener() {
        @Override
        public void onPageItemClick(int position, String adLink) {
            Intent intent = new Intent(getActivity().getApplication(), AdvertisementActivity.class);
            intent.putExtra("linkPath", adLink);
            startActivity(intent);
        }
    };

    TableRow tabSetting;
    TableRow tabCenterTell;
    private TableRow btExtension;
    TableRow tabKeFu;
    TableRow tabIncome;
    TableRow tabBlance;
    TableRow tabBindAcount;
    TableRow tabChangeInfo;
    /**
     * Profile id set by initScan; while it is null or empty, tapping the message row takes the
     * login path.
     */
    String ids;

    RelativeLayout re_message;

    CircleImageView mBtnHead;
    /**
     * The "Login" preferences: they supply mPhone and token and also store the service number
     * under "kefuNumber".
     */
    private SharedPreferences sp;
    private String mPhone;
    /**
     * An empty token counts as logged out in jumpWho and in the profile request checks.
     */
    private String token;
    private PersonInfoEntity.DataBean data;
    private String photoPath;
    /**
     * Created anew on each tap of the service row; itemsOnClick dismisses it.
     */
    KehuPopupWindow menuWindowPerKefu;
    ArrayList<String> indexImgPathLists;

    /**
     * Service phone number, set by getDiaPhone and read back from "kefuNumber" on each tap of the
     * service row.
     */
    private String callPhoneCur;
    /**
     * Raw data list from the system message response, kept in a field so the dialog's OK button
     * can read it later.
     */
    private List dataPerMsg0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_person,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        indexImgPathLists = new ArrayList<>();// 索引

        mAutoPlayingViewPager = (AutoPlayingViewPager) view.findViewById(R.id.auto_play_viewpager);

        tabSetting = (TableRow) view.findViewById(R.id.tabSetting);
        tabCenterTell = (TableRow) view.findViewById(R.id.tabCenterTell);
        tabKeFu = (TableRow) view.findViewById(R.id.tabKeFu);
        tabIncome = (TableRow) view.findViewById(R.id.tabIncome);
        tabBlance = (TableRow) view.findViewById(R.id.tabBlance);
        btExtension = (TableRow) view.findViewById(R.id.tabEwm);
        tabBindAcount = (TableRow) view.findViewById(R.id.tabBindAcount);
        tabChangeInfo = (TableRow) view.findViewById(R.id.tabChangeInfo);
        re_message = (RelativeLayout) view.findViewById(R.id.re_message);

        // Every menu row shares this fragment as listener, and onClick tells them apart by view
        // id.
        re_message.setOnClickListener(this);
        tabSetting.setOnClickListener(this);
        tabCenterTell.setOnClickListener(this);
        tabKeFu.setOnClickListener(this);
        tabIncome.setOnClickListener(this);
        tabBlance.setOnClickListener(this);
        tabBindAcount.setOnClickListener(this);
        tabChangeInfo.setOnClickListener(this);
        btExtension.setOnClickListener(this);


        // Must run before the requests below, because they send mPhone and token and getDiaPhone's
        // callback writes to sp.
        sp = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token","");

        mNickName = (TextView) view.findViewById(R.id.nickName);
        mBtnHead = (CircleImageView) view.findViewById(R.id.btnHead);

        // The requests run concurrently, so their responses can arrive in any order; initSysMsg0
        // is sent even when phone and token are empty.
        initSysMsg0();
        getDiaPhone();
        // 已登录时请求司机资料
        if (token != null && token.length() != 0) {
            // The profile is fetched only when a token is stored.
            initScan();
        }

        getIndexShowImg();

    }

    /**
     * Posts com=2 and, on code "200", copies each entry into the three arrays, prefixing each
     * picture path with BASEPATH2, so a pic of "/a.jpg" becomes BASEPATH2 + "/a.jpg". Errors and
     * other codes leave the banner empty.
     */
    private void getIndexShowImg() {
        OkHttpUtils.post().url(Constant.BASEPATH2 + "/index.php?s=/App/App/ad")
                .addParams("com", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IndexShowImgEntity1 indexShowImgEntity = new Gson().fromJson(response, IndexShowImgEntity1.class);
                        if (indexShowImgEntity != null && indexShowImgEntity.getCode().equals("200")) {
                            Log.e("tag", "获取成功!" + response);
                            List<IndexShowImgEntity1.DataBean> data = indexShowImgEntity.getData();

                            // Fresh arrays replace any earlier ones, so a repeated response does
                            // not add pages on top of old ones.
                            imageUrl = new String[data.size()];
                            imageTitle = new String[data.size()];
                            links = new String[data.size()];

                            for (int i = 0; i < data.size(); i++) {
                                IndexShowImgEntity1.DataBean dataBean = data.get(i);
                                imageUrl[i] = Constant.BASEPATH2 + dataBean.getPic();
                                links[i] = dataBean.getUrl();
                                imageTitle[i] = dataBean.getText();
                                Log.e("tag", "添加数组" + imageUrl[i]);
                            }
                            // The task holds the fragment only weakly, so a queued or running task
                            // does not keep a closed screen in memory.
                            MyAsyncTask myAsyncTask = new MyAsyncTask(PersonFragment.this);
                            myAsyncTask.execute();
                        }
                    }
                });
    }

    /**
     * Static so the static task can call it; it builds one AutoPlayInfo per index of imageUrl and
     * relies on links and imageTitle having the same length, which getIndexShowImg ensures.
     */
    private static List<AutoPlayInfo> changeAutoPlayInfoList(PersonFragment personFragment) {
        List<AutoPlayInfo> autoPlayInfoList = new ArrayList<>();
        for (int i = 0; i < personFragment.imageUrl.length; i++) {
            AutoPlayInfo autoPlayInfo = new AutoPlayInfo();
            autoPlayInfo.setImageUrl(personFragment.imageUrl[i]);
            autoPlayInfo.setAdLinks(personFragment.links[i]);
            autoPlayInfo.setTitle(personFragment.imageTitle[i]);
            autoPlayInfoList.add(autoPlayInfo);
        }
        return autoPlayInfoList;
    }
    /*****************************************图片展示***********************************************************************/

    /*****************************************联系客服***********************************************************************/

    private void getDiaPhone() {

        // Only the first entry's call value is used; it is trimmed, kept in callPhoneCur and saved
        // under "kefuNumber" so a later tap can read it. When the value is null or the list is
        // empty, any earlier saved number stays.
        OkHttpUtils.post().url(Constant.DIAPHONEREQUESTPATH)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("连接不上服务器!");
            }

            @Override
            public void onResponse(String response, int id) {

                if (response != null) {

                    DialPhoneEntity dialPhoneEntity = new Gson().fromJson(response, DialPhoneEntity.class);
                    // trim() lets a code such as " 200 " still count as success.
                    if (dialPhoneEntity != null && dialPhoneEntity.getCode().trim().equals("200")) {
                        List<DialPhoneEntity.DataBean> data = dialPhoneEntity.getData();
                        if (data.size() > 0) {
                            DialPhoneEntity.DataBean dataBean = data.get(0);
                            if (dataBean != null) {
                                Object call = dataBean.getCall();
                                if (call != null) {
                                    callPhoneCur = call.toString().trim();
                                    // commit() writes synchronously before returning.
                                    sp.edit().putString("kefuNumber", callPhoneCur).commit();
                                }
                            }

                        }
                    }
                }
            }
        });
    }
    /*****************************************联系客服***********************************************************************/

    /*****************************************系统信息***********************************************************************/
    private void initSysMsg0() {
        // Posts phone and token; on code "200" with a data list it shows a dialog holding the
        // first item's content. The dialog closes on the OK button or on a touch outside it.
        OkHttpUtils.post().addParams("phone", mPhone)
                .addParams("token", token)
                .url(Constant.PERSONMSGDRIVERREQUESTPATH)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接不上服务器!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            MyMsgQREntity myMsgQREntity = new Gson().fromJson(response, MyMsgQREntity.class);
                            if (myMsgQREntity != null && myMsgQREntity.getCode().trim().equals("200")) {
                                dataPerMsg0 = myMsgQREntity.getData();
                                // The instanceof test is also false for null, so no dialog appears
                                // when the response has no data, nor once the fragment has left its
                                // activity.
                                if (dataPerMsg0 instanceof List && isAdded()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.personmsgdialog_layout, null);
                                    builder.setView(view1);
                                    msgContentView = (TextView) view1.findViewById(R.id.msgContentView);
                                    // With an empty list the dialog still appears, showing
                                    // whatever text the layout gives msgContentView.
                                    if (dataPerMsg0.size() > 0) {
                                        MyMsgQREntity.DataBean dataBean = (MyMsgQREntity.DataBean) dataPerMsg0.get(0);
                                        String msgContent = dataBean.getContent().toString().trim();
                                        msgContentView.setText(msgContent);
                                    }
                                    TextView btnOk = (TextView) view1.findViewById(R.id.btnOKPerMsg);
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The button dismisses only when the list has an
                                            // entry, so an empty-list dialog is closed by touching
                                            // outside it.
                                            if (dataPerMsg0.size() > 0) {
                                                MyMsgQREntity.DataBean dataBean = (MyMsgQREntity.DataBean) dataPerMsg0.get(0);
                                                dataBean.getId().toString().trim();
                                                String msgContent = dataBean.getContent().toString().trim();
                                                msgContentView.setText(msgContent);
                                                dialogPerMsg.dismiss();
                                            }
                                        }
                                    });
                                    dialogPerMsg = builder.create();
                                    dialogPerMsg.setCanceledOnTouchOutside(true);
                                    dialogPerMsg.show();

                                    WindowManager m = getActivity().getWindowManager();
                                    Display d = m.getDefaultDisplay();
                                    WindowManager.LayoutParams p = dialogPerMsg.getWindow().getAttributes();
                                    // Size comes from the display: on a 1080x1920 screen, 1920 *
                                    // 0.215 = 412.8 truncates to a height of 412 and 1080 * 0.75
                                    // gives a width of 810.
                                    p.height = (int) (d.getHeight() * 0.215);
                                    p.width = (int) (d.getWidth() * 0.75);
                                    dialogPerMsg.getWindow().setBackgroundDrawableResource(R.drawable.shapeindexexit);
                                    dialogPerMsg.getWindow().setAttributes(p);

                                }
                            }
                        }
                    }
                });

    }
    /*****************************************系统信息***********************************************************************/

    /**
     * 司机资料信息
     */
    public void initScan() {
        // Posts phone and token; on code "200" it stores the profile id and photo path, sends the
        // path to the handler and shows the trimmed username, or "昵称" when that is empty.
        OkHttpUtils.post().addParams("phone", mPhone)
                .addParams("token",token)
                .url(Constant.GETPERSONINFOPATH)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接不上服务器!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag", "司机端个人资料" + response);
                        if (response != null) {
                            PersonInfoEntity personInfoEntity = new Gson().fromJson(response, PersonInfoEntity.class);
                            if (personInfoEntity != null && personInfoEntity.getCode().trim().equals("200")) {
                                data = personInfoEntity.getData();
                                ids = data.getId().toString().trim();
                                photoPath = data.getPhoto().toString().trim();
                                // The path travels in a Message bundle so the avatar is loaded in
                                // handleMessage on the handler's thread.
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("photoPath", photoPath);
                                message.setData(bundle);
                                handler.sendMessage(message);

                                String nickName = data.getUsername().toString().trim();
                                if (!nickName.equals("")) {
                                    mNickName.setText(nickName);
                                } else {
                                    mNickName.setText("昵称");
                                }

                            }
                        }
                    }
                });

    }

    /**
     * Created with the looper of the thread that builds the fragment. It loads the avatar
     * centre-cropped with a cross-fade, and an empty path shows the waiting_head placeholder
     * instead.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // No avatar is loaded once the fragment has left its activity.
            if (!isAdded()) {
                return;
            }
            String czlphotoPath = msg.getData().getString("photoPath");
            if (!TextUtils.isEmpty(czlphotoPath)) {
                Glide.with(getActivity()).load(czlphotoPath).centerCrop()
                        .crossFade().into(mBtnHead);
            } else {
                mBtnHead.setImageResource(R.mipmap.waiting_head);
                mBtnHead.setFocusable(true);
            }
        }
    };

    /**
     * With an empty token this opens the login screen whatever class is passed, so
     * jumpWho(BalanceActivity.class) with token "" opens LoginActivity. token is only refreshed in
     * onViewCreated and onResume.
     */
    public void jumpWho(Class<?> ac) {
        if (token.isEmpty()) {
            jumpActivity(LoginActivity.class);
        } else {
            jumpActivity(ac);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_message:
                // A missing id sends the user to login; otherwise the transaction list opens with
                // the id as the "ids" extra.
                if (ids == null || ids.equals("")) {

                    jumpWho(LoginActivity.class);
                } else {
                    Intent intent = new Intent(getActivity(), TransactionRecordActivity.class);
                    intent.putExtra("ids", ids);
                    startActivity(intent);
                }
                break;
            case R.id.tabChangeInfo:
                jumpWho(MyInfoActivity.class);
                break;

            case R.id.tabBindAcount:
                jumpWho(BindKaActivity.class);

                break;
            case R.id.tabBlance:
                jumpWho(BalanceActivity.class);
                break;
            // The extension and income rows both open MyExtensionActivity.
            case R.id.tabEwm:
            case R.id.tabIncome:
                jumpWho(MyExtensionActivity.class);
                break;
            case R.id.tabKeFu:
                // Reads the saved number rather than the field, so a number stored in an earlier
                // session is used even before this session's getDiaPhone response arrives.
                callPhoneCur = sp.getString("kefuNumber", "");
                // 实例化KehuPopupWindow
                menuWindowPerKefu = new KehuPopupWindow(getActivity(), itemsOnClick, callPhoneCur);
                // 显示窗口
                menuWindowPerKefu.showAtLocation((View) getActivity().findViewById(R.id.personZong), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                // The popup is anchored to the personZong view in the activity, at the bottom
                // centre.
                break;
            case R.id.tabCenterTell:

                jumpWho(SpeakCenterActivity.class);
                break;
            case R.id.tabSetting:
                jumpWho(SettingActivity.class);
                break;

        }
    }

    /**
     * Does nothing when no number is known. The dialer opens with the number filled in, which needs
     * no permission. A failing startActivity, such as when no dialer is present, shows a toast.
     */
    private void dialPhone() {
        // Builds a "tel:" URI from the stored number, so "4001234567" becomes tel:4001234567.
        if (!TextUtils.isEmpty(callPhoneCur)) {

            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callPhoneCur));
            try {
                getActivity().startActivity(intent);
            } catch (Exception e) {
                showToast("权限被拒绝!");
            }
        }
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The popup closes on any item tap, and only the btnKefu item goes on to dial.
            menuWindowPerKefu.dismiss();
            switch (v.getId()) {
                case R.id.btnKefu:
                    dialPhone();
                    break;
                default:
                    break;
            }
        }
    };

    // 异步类专门处理图片加载
    static class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        // 内部存储弱引用 == 使用完毕后回收
        private final WeakReference<PersonFragment> personFragmentWeakReference;

        // 资源的初始化
        MyAsyncTask(PersonFragment personFragment) {
            // Only a weak reference is kept, so the fragment can be collected while the task is
            // pending.
            personFragmentWeakReference = new WeakReference<>(personFragment);
        }

        // 执行的任务
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; it stops early when the fragment has been collected or is
            // being removed, and otherwise builds the page list from the arrays.
            PersonFragment personFragment = personFragmentWeakReference.get();

            if (personFragment == null || personFragment.isRemoving()) {
                return null;
            }
            personFragment.mAutoPlayInfoList = changeAutoPlayInfoList(personFragment);
            return null;
        }

        // 执行完毕后回调
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.e("tag", "开始执行");
            // Runs on the main thread, where the pager may be touched.
            PersonFragment personFragment = personFragmentWeakReference.get();

            // The pager's pages load through Glide, which refuses an activity that is gone.
            if (personFragment == null || personFragment.isRemoving() || !personFragment.isAdded()) {
                return;
            }
            // initialize builds the pages from the list; the click listener is then attached and
            // autoplay starts.
            personFragment.mAutoPlayingViewPager.initialize(personFragment.mAutoPlayInfoList)
                    .build();
            personFragment.mAutoPlayingViewPager.setOnPageItemClickListener(personFragment.onPageItemClickListener);
            personFragment.mAutoPlayingViewPager.startPlaying();
        }
    }

    @Override
    public void onResume() {  // 恢复轮播
        // The list is null until the banner task has run, so autoplay resumes only when pages
        // exist.
        if (mAutoPlayInfoList != null && !mAutoPlayInfoList.isEmpty()) {
            mAutoPlayingViewPager.startPlaying();
        }
        super.onResume();
        // 每次返回时重新读取登录信息并请求司机资料
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");
        if (token != null && token.length() != 0) {
            initScan();
        }
    }

    @Override
    public void onPause() {
        // Autoplay stops while the fragment is paused and starts again in onResume.
        if (mAutoPlayInfoList != null && !mAutoPlayInfoList.isEmpty()) {
            mAutoPlayingViewPager.stopPlaying();
        }
        super.onPause();
    }
}
