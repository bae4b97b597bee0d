/*
 * Loads the logged-in user's profile from the server, shows it, lets the user change nickname,
 * age, sex and portrait, and posts the changes back. onCreate reads phone, token and password from
 * the "Login" preferences, then initScan fills the fields and passes the photo URL to the Handler.
 * The Handler loads the photo with Glide and writes the view's drawing cache to a file under
 * /sdcard/myImage. A new portrait comes from btnPortrat's menu, then the camera or gallery intent,
 * then onActivityResult and getImg, which sets mPhoto, mFileNamePath and mPhotoName that btnSave
 * later uploads. The static sex field is shared by the fetched profile, the sex popup and the
 * upload.
 */
package com.zalnerio.server.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalnerio.server.R;
import com.zalnerio.server.base.CheckPermissionsActivity;
import com.zalnerio.server.entitys.PersonInfoEntity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.fragments.PersonFragment;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.otherviews.SelectPicPopupWindow;
import com.zalnerio.server.otherviews.WheelView;
import com.zalnerio.server.utils.CircleImageView;
import com.zalnerio.server.utils.GetLastZF;
import com.zalnerio.server.utils.GetPhotoImgPath;
import com.zalnerio.server.utils.ImgDealUtils;
import com.zalnerio.server.utils.MD5Utils;
import com.zalnerio.server.utils.RegExp;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyInfoActivity extends CheckPermissionsActivity {

    /**
     * Profile bean from the last response whose code was "200".
     */
    private PersonInfoEntity.DataBean data;
    private String photoPath;
    private CircleImageView headImage;
    PopupWindows_man popupWindows_nummber;
    TextView teSex;
    /**
     * Static, so the value is computed once per process; the camera request and its result in
     * onActivityResult rebuild the same path from it, and every capture reuses that file name.
     */
    private static String IMAGE_FILE_NAME = System.currentTimeMillis() + ".jpg";
    /**
     * 0 shows as "女" and 1 as "男" (see initScan and the popup's OK button); being static, the
     * value carries over to later instances of this activity.
     */
    private static int sex = 0;
    /* 请求识别码 */
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_RESULT_REQUEST = 0xa2;

    SelectPicPopupWindow menuWindow;

    private EditText mGetNickName, mGetAge;
    private Bitmap mPhoto;
    File tempFile;
    LinearLayout mChooseSex;
    /**
     * The Handler resets this to the .jpg name and getImg to the .png name; btnSave uploads
     * whichever file it names at that moment.
     */
    String mFileNamePath = "/sdcard/myImage/myPortrait.jpg";
    /**
     * mPhotoName is the upload file name, taken from mFileNamePath by GetLastZF with "/" as
     * separator.
     */
    private String mPhone, token, mPassword, mPhotoName;

    File mFile;
    WheelView peopleWheel;
    List<String> listNumber;

    /**
     * Created while the activity is constructed, so it runs handleMessage on that thread's looper;
     * initScan posts the photo URL here instead of touching the view itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A missing or empty URL falls through to the placeholder branch.
            String czlphotoPath = msg.getData().getString("photoPath");
            if (!TextUtils.isEmpty(czlphotoPath)) {
                Glide.with(MyInfoActivity.this).load(czlphotoPath).centerCrop()
                        .crossFade().into(headImage);

                // Captures whatever headImage currently draws as a bitmap, so it can be saved as
                // the local portrait file.
                headImage.setDrawingCacheEnabled(true);
                Bitmap myBitmap = headImage.getDrawingCache();
                // The folder is created on demand; mkdirs' result is not checked, so a failure
                // shows up as the FileNotFoundException below.
                mFile = new File("/sdcard/myImage/");
                // 如果指定文件夹创建不成功，此处返回false
                if (!mFile.exists()) {
                    mFile.mkdirs();
                }
                // The downloaded portrait becomes the file btnSave would send, but btnSave still
                // refuses to upload until getImg has set mPhoto.
                mFileNamePath = "/sdcard/myImage/myPortrait.jpg";
                mPhotoName = GetLastZF.getLatZF(mFileNamePath, "/");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(mFileNamePath);
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // 关闭流
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Turning the cache off lets the next enable build a fresh bitmap instead of
                // reusing this one.
                headImage.setDrawingCacheEnabled(false);
            } else {
                headImage.setImageResource(R.mipmap.waiting_head);
                headImage.setFocusable(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        // Missing keys become "", so the requests below still go out, just with empty values.
        SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
        mPhone = sp.getString("mPhone", "");
        token = sp.getString("token", "");
        mPassword = sp.getString("mPassword", "");

        mChooseSex = (LinearLayout) findViewById(R.id.mChooseSex);
        teSex = (TextView) findViewById(R.id.teSex);
        mGetNickName = (EditText) findViewById(R.id.getName);
        mGetAge = (EditText) findViewById(R.id.getAge);

        headImage = (CircleImageView) findViewById(R.id.portrat);
        mChooseSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap builds a new popup that shows itself in its constructor; the field
                // keeps it so the popup's OK and cancel buttons can dismiss it.
                popupWindows_nummber = new PopupWindows_man(MyInfoActivity.this, view);
            }
        });
        initScan();
    }

    /***
     * 获取用户信息
     */
    public void initScan() {
        OkHttpUtils.post().addParams("phone", mPhone).addParams("token", token)
                .url(Constant.GETPERSONINFOPATH).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("连接不上服务器!");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("tag", "response=" + response);
                if (response != null) {
                    PersonInfoEntity personInfoEntity =
                            new Gson().fromJson(response, PersonInfoEntity.class);
                    // Only code "200" updates the screen; any other code, or a body Gson maps to
                    // null, leaves the fields as they are.
                    if (personInfoEntity != null && personInfoEntity.getCode().trim().equals("200")) {
                        data = personInfoEntity.getData();
                        String nickName, sexmyinf, agemyinf;
                        // The URL goes through the Handler, so loading it and writing the local
                        // file happen in handleMessage.
                        photoPath = data.getPhoto().toString().trim();
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("photoPath", photoPath);
                        message.setData(bundle);
                        handler.sendMessage(message);

                        nickName = data.getUsername().toString().trim();
                        sexmyinf = data.getSex().toString().trim();
                        agemyinf = data.getAge().toString().trim();
                        if (!TextUtils.isEmpty(nickName)) {
                            mGetNickName.setText(nickName);
                        } else {
                            mGetNickName.setText("");
                        }
                        if (!TextUtils.isEmpty(sexmyinf)) {
                            // For example "1" gives sex 1 and shows "男"; any number other than 0
                            // or 1 is stored and later sent, but leaves the label unchanged.
                            sex = Integer.valueOf(sexmyinf);
                            switch (sex) {
                                case 0:
                                    teSex.setText("女");
                                    break;
                                case 1:
                                    teSex.setText("男");
                                    break;
                            }
                        }
                        if (!TextUtils.isEmpty(agemyinf)) {
                            mGetAge.setText(agemyinf);
                        } else {
                            // An empty age is shown as "0".
                            mGetAge.setText("0");
                        }
                    }
                }
            }
        });
    }

    /**
     * 绑定手机号
     */
    public void btnBinPhone(View view) {
        startActivity(new Intent(MyInfoActivity.this, ChangePhone.class));
    }

    /**
     * 保存
     */
    public void btnSave(View view) {
        // the login keeps the password's md5
        String token = MD5Utils.MD532("SALT_PREFIX" + mPhone + "SALT_MIDDLE" + mPassword + "SALT_SUFFIX");
        // The token sent by this method is the local one hashed above from phone and password, not
        // the token field read from the preferences.
        final String nickname = mGetNickName.getText().toString().trim();
        final String age = mGetAge.getText().toString().trim();
        // The path is the .jpg file after a profile load, or the .png file after getImg.
        File photoFile = new File(mFileNamePath);
        Log.e("tag", "图片上传:" + photoFile);

        // The checks run in the order portrait, nickname, age, and only the first one that fails
        // is reported; mPhoto is only set by getImg, so a portrait must be picked in this session
        // before saving.
        if (mPhoto != null) {
            if (!TextUtils.isEmpty(nickname)) {
                if (RegExp.checkAge(age)) {
                    // Sex is sent as its digit, for example "" + 1 gives "1", and the portrait
                    // goes as a multipart file named mPhotoName.
                    OkHttpUtils.post().addParams("token", token).addParams("phone", mPhone).
                            addParams("username", nickname).addParams("age", age).addParams("sex", "" + sex).
                            addFile("photo", mPhotoName, photoFile).url(Constant.XIUGAIZILIAO).build().
                            execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    showToast("连接不上服务器!");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // Code "200" means success and "202" shows a failure toast;
                                    // any other code gives no feedback.
                                    RegiYZMCG regiYZMCG = new Gson().fromJson(response, RegiYZMCG.class);
                                    String code = regiYZMCG.getCode().trim();
                                    if (code.equals("200")) {
                                        showToast("修改成功!");
                                        // Hands the portrait path and nickname back with result
                                        // code 0xcf before the activity finishes.
                                        Intent intent = new Intent(MyInfoActivity.this, PersonFragment.class);
                                        intent.putExtra("mFileNamePath", mFileNamePath);
                                        intent.putExtra("nickname", nickname);
                                        setResult(0xcf, intent);
                                        finish();

                                        // The saved file is decoded into headImage after finish()
                                        // has already been called.
                                        Bitmap bitmap = BitmapFactory.decodeFile(mFileNamePath);
                                        headImage.setImageBitmap(bitmap);
                                    } else if (code.equals("202")) {
                                        showToast("修改失败!");
                                    }
                                }
                            });
                } else {
                    mGetAge.setError("请填写正确的年龄!");
                }
            } else {
                mGetNickName.setError("昵称不能为空!");
            }
        } else {
            showToast("头像为空,请选择头像!");
        }


    }

    /**************男，女弹出窗***************/
    public class PopupWindows_man extends PopupWindow {
        String nummbrtMan;
        View view;

        PopupWindows_man(Context mContext, View parent) {

            view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.peoplenumndialog_layout, null);

            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // The popup is shown before the wheel is filled; the content view is already set, so
            // the lookups and listeners below still apply to the visible view.
            showAtLocation(parent, Gravity.CENTER, 0, 0);
            update();
            // Index 0 is "男" and index 1 is "女", in the reverse order of the numeric sex codes.
            listNumber = new ArrayList<>();
            listNumber.add(0, "男");
            listNumber.add(1, "女");

            peopleWheel = (WheelView) view.findViewById(R.id.peopleWheel);
            TextView teok = (TextView) view.findViewById(R.id.te_ok);
            TextView tecancel = (TextView) view.findViewById(R.id.te_cancel);
            peopleWheel.setOffset(0);
            peopleWheel.setSeletion(1);
            peopleWheel.setItems(listNumber);
            peopleWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    // nummbrtMan only changes when the wheel reports a selection, so it stays null
                    // until then.
                    nummbrtMan = item;
                    Log.e("tag", "性别选择" + selectedIndex + "···" + item);
                }
            });


            teok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK maps "男" to 1 and any other item to 0; for example, choosing "女" gives
                    // sex 0.
                    teSex.setText(nummbrtMan);
                    if (nummbrtMan.equals("男")) {
                        sex = 1;
                    } else {
                        sex = 0;
                    }
                    // The outer field holds this popup by the time a button can be clicked,
                    // because the click listener assigns it as soon as the constructor returns.
                    popupWindows_nummber.dismiss();
                }
            });
            tecancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindows_nummber.dismiss();
                }
            });

        }
    }

    @Override
    public void requestPermissionResult(boolean allowPermission) {
        if (allowPermission) {
            showToast("权限申请成功");
        } else {
            showToast("请前往设置中心打开相机，相册权限");
        }
    }


    /***
     * 头像
     *
     */

    public void btnPortrat(View view) {
        //实例化SelectPicPopupWindow
        menuWindow = new SelectPicPopupWindow(MyInfoActivity.this, itemsOnClick);
        //显示窗口
        menuWindow.showAtLocation((View) MyInfoActivity.this.findViewById(R.id.myInformation),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }


    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                // 拍照
                case R.id.buttonCamera:
                    requestPermission();
                    choseHeadImageFromCameraCapture();
                    break;
                // 本地相册
                case R.id.buttonLocal:
                    requestPermission();
                    choseHeadImageFromGallery();
                    break;
                default:
                    break;
            }


        }
    };

    /**
     * CAMERA is the only permission this array requests.
     */
    protected String[] needContactsPermissions = new String[]{
            Manifest.permission.CAMERA};

    /**
     * Both paths return, so callers go on to start the intent whatever mayRequestPermission
     * returns.
     */
    private void requestPermission() {
        if (!mayRequestPermission(needContactsPermissions)) {
            return;
        }
    }


    /**
     * The result comes back to onActivityResult under CODE_GALLERY_REQUEST.
     */
    private void choseHeadImageFromGallery() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        // 设置文件类型
        intentFromGallery.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    /**
     * 相机获取
     */
    private void choseHeadImageFromCameraCapture() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With an SD card the photo is written to IMAGE_FILE_NAME in external storage, the same
        // file onActivityResult reads; without one, no output location is passed.
        if (hasSdcard()) {
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
        }
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }


    /**
     * The switch uses RESULT_CANCELED when the user cancelled and the request code otherwise; for
     * example, a finished capture switches on 0xa1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 取消时不处理所选图片
        switch (resultCode == RESULT_CANCELED ? resultCode : requestCode) {
            // Reached only when the request code itself is -1, because results that were not
            // cancelled switch on the request code.
            case -1:
                Log.e("TAG", "ActivityResult resultCode error");
                break;
            case RESULT_CANCELED:
                Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
                break;
            //本地相册
            case CODE_GALLERY_REQUEST:
                // The gallery result is turned into a file path by GetPhotoImgPath before it is
                // resized; an empty path is ignored.
                if (intent != null && !TextUtils.isEmpty(intent.toString().trim())) {
                    Uri uri = intent.getData();
                    if (uri != null && !TextUtils.isEmpty(uri.toString().trim())) {
                        String Selpath = GetPhotoImgPath.getPath(intent, this, this);
                        if (!TextUtils.isEmpty(Selpath)) {
                            getImg(Selpath);
                        }
                    }
                }
                break;
            case CODE_CAMERA_REQUEST:
                // Reads back the capture file from the same fixed name that
                // choseHeadImageFromCameraCapture passed to the camera.
                if (hasSdcard()) {
                    tempFile = new File(Environment
                            .getExternalStorageDirectory(), IMAGE_FILE_NAME);
                    if (tempFile != null) {
                        String cameraPath = tempFile.getAbsolutePath().trim();

                        if (!TextUtils.isEmpty(cameraPath) && null != cameraPath) {
                            getImg(cameraPath);
                        }
                    }
                } else {
                    Toast.makeText(getApplication(), "没有SDCard!", Toast.LENGTH_LONG)
                            .show();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Resizes the image to the 800 by 480 bounds, saves it to the .png path, shows it and returns
     * it. It returns null for an empty path or a failed resize; a write error also clears mPhoto,
     * so btnSave then refuses to upload.
     */
    private Bitmap getImg(String mSelectPath) {
        if (mSelectPath != null && !TextUtils.isEmpty(mSelectPath)) {
            Log.e("mSelectPath", "mSelectPath=" + mSelectPath);

            mPhoto = ImgDealUtils.reSizeBitmap(mSelectPath, 800.0F, 480.0F);
            ByteArrayOutputStream baos22 = new ByteArrayOutputStream();
            if (mPhoto != null) {
                mPhoto.compress(Bitmap.CompressFormat.JPEG, 100,
                        baos22);

                mFile = new File("/sdcard/myImage/");
                // 如果指定文件夹创建不成功，此处返回false
                if (!mFile.exists()) {
                    mFile.mkdirs();
                }
                // The name ends in .png, but the data written below is JPEG.
                mFileNamePath = "/sdcard/myImage/myPortrait.png";
                mPhotoName = GetLastZF.getLatZF(mFileNamePath, "/");

                // try-with-resources closes the stream on every path, including the early return.
                try (FileOutputStream fos = new FileOutputStream(mFileNamePath)) {
                    if (mPhoto != null) {
                        mPhoto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        headImage.setImageBitmap(mPhoto);
                        return mPhoto;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // 头像未能保存，不能上传
                    mPhoto = null;
                }
            }
        }
        return null;
    }

}
