/*
 * Lets the user file a complaint with text, phone, email and a picture, and posts it as a
 * multipart request. Tapping the image opens the gallery with request code 106. onActivityResult
 * turns the returned Uri into a path and passes it to getImg, which scales the picture, writes it
 * as a PNG under /sdcard/ssimg/ and stores that path and its name in fields. btnShenshuTiJiao
 * reads those fields, so a picture is sent only if it was picked and written before submitting;
 * otherwise the path from SaveImg.getImg is uploaded. Only a "200" reply closes the screen.
 */
package com.zalnerio.server.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.utils.GetLastZF;
import com.zalnerio.server.utils.GetPhotoImgPath;
import com.zalnerio.server.utils.ImgDealUtils;
import com.zalnerio.server.utils.SaveImg;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

import okhttp3.Call;

/**
 * 申诉中心
 */
public class SpeakCenterActivity extends BaseActivity {
    private EditText mPutShenShuInformation;//申诉内容
    private EditText mPutShenshuPhone;//联系电话
    private EditText mPutShenshuEmail;//联系邮箱
    private ImageView mPutShenShuImg;//申诉图片
    private String fileName;
    private String mContent;
    private String mGetShenShuPhone;
    private String mGetShenShuEmail;
    /**
     * Path of the PNG written by getImg. It stays null until a pick succeeds and is reset to null
     * when writing fails. btnShenshuTiJiao checks it to choose which picture to send.
     */
    private String mFileNamePath;
    private File mFile;
    /**
     * File name sent with the picked picture. It is set together with mFileNamePath in getImg and
     * is read only when that path is non-null.
     */
    private String mComplaintImgName;
    private static int output_X = 76;
    private static int output_Y = 56;
    private Bitmap mComplaintImg;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_center);
        mPutShenShuInformation = (EditText) findViewById(R.id.putShenShuInformation);
        mPutShenshuPhone = (EditText) findViewById(R.id.putShenshuPhone);
        mPutShenshuEmail = (EditText) findViewById(R.id.putShenshuEmail);
        mPutShenShuImg = (ImageView) findViewById(R.id.putShenShuImg);

        //从相册选择图片
        mPutShenShuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // 106 must match the case in onActivityResult that loads the chosen picture.
                startActivityForResult(intent, 106);
            }
        });

    }

    /**
     * 提交申诉
     *
     * @param view
     */
    public void btnShenshuTiJiao(View view) {
        String filePath = mFileNamePath;
        // No picture was saved, so the path comes from SaveImg.getImg and its name is computed
        // here.
        if (filePath == null) {
            filePath = SaveImg.getImg(this);
            fileName = GetLastZF.getLatZF(filePath, "/");
        } else {
            fileName = mComplaintImgName;
        }

        File file = new File(filePath);
        mContent = mPutShenShuInformation.getText().toString().trim();

        mGetShenShuPhone = mPutShenshuPhone.getText().toString().trim();
        mGetShenShuEmail = mPutShenshuEmail.getText().toString().trim();

        // Only the content is required; phone and email are sent even when empty. With empty
        // content no request is made and a toast is shown.
        if (mContent != null && !TextUtils.isEmpty(mContent)) {
            OkHttpUtils.post()
                    .addParams("content", mContent)
                    .addFile("pic", fileName, file)
                    .addParams("phone", mGetShenShuPhone)
                    .addParams("email", mGetShenShuEmail)
                    .url(Constant.SHENSHUZHONGXIN)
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
                                String code = regiYZMCG.getCode();
                                // Codes 201, 203 and 204 each show a toast and keep the screen
                                // open for another try. Any other code shows nothing.
                                if (code.equals("200")) {
                                    showToast("反馈成功!");
                                    finish();
                                } else if (code.equals("201")) {
                                    showToast("反馈失败!");
                                } else if (code.equals("203")) {
                                    showToast("图片上传失败!");
                                } else if (code.equals("204")) {
                                    showToast("非法请求!");
                                }
                            }
                        }
                    });
        } else {
            showToast("输入内容不能为空!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode is switched on and resultCode is not read, so a cancelled gallery pick
        // also lands in case 106 and is filtered by the null checks on data and its Uri.
        switch (requestCode) {
            case 0:
                showToast("取消");
                break;
            case 106:
                if (data != null && !TextUtils.isEmpty(data.toString().trim())) {
                    Uri uri = data.getData();
                    if (uri != null && !TextUtils.isEmpty(uri.toString().trim())) {
                        // Resolving the path needs both the Intent and this activity. The tap
                        // target then shows the scaled bitmap, or null when getImg fails.
                        String Selpath_Complaint = GetPhotoImgPath.getPath(data, this, this);
                        Bitmap ComplaintBitm = getImg(Selpath_Complaint);
                        mPutShenShuImg.setImageBitmap(ComplaintBitm);
                    } else {
                        Log.e("", "无图片路径!");
                    }

                } else {
                    Log.e("cropRawPhoto", "没有选取图片!");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取图片
     *
     * @param mSelectPath
     */
    private Bitmap getImg(String mSelectPath) {
        Log.e("mSelectPath", "mSelectPath=" + mSelectPath);
        // Passes 800 and 480 to ImgDealUtils.reSizeBitmap; a null result skips the write below.
        mComplaintImg = ImgDealUtils.reSizeBitmap(mSelectPath, 800, 480);
        mFile = new File("/sdcard/ssimg/");

        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        // The file is named by the current time in milliseconds, so each pick writes a new file
        // instead of replacing the last one.
        mFileNamePath = "/sdcard/ssimg/" + System.currentTimeMillis() + ".png";
        mComplaintImgName = GetLastZF.getLatZF(mFileNamePath, "/");
        // try-with-resources closes the stream on every path. The file is opened, and so created,
        // even when the bitmap is null.
        try (FileOutputStream fos = new FileOutputStream(mFileNamePath)) {
            if (mComplaintImg != null) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                mComplaintImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
                return mComplaintImg;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null is returned when the bitmap could not be produced or the file could not be written.
        // The path is dropped, so that the submit sends the default picture, and onActivityResult
        // sets a null image.
        mFileNamePath = null;
        return null;
    }
}
