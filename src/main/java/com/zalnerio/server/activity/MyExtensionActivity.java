/*
 * Shows an image whose address comes from the server and shares a web page to WeChat Moments
 * through the UMeng share SDK. On start it reads the saved phone from the "Login" preferences and
 * sends two independent GET requests with it. One returns the page's link, title, description and
 * logo, which become the UMWeb shared later. The other returns the address of the image that Glide
 * loads into code_iv. The share button does nothing until the page data has arrived and web is
 * set, and the logo thumbnail is attached to web whenever its download finishes.
 */
package com.zalnerio.server.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.CodeEntity;
import com.zalnerio.server.entitys.ShareEntity;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MyExtensionActivity extends BaseActivity implements View.OnClickListener {

    private TextView share_tv;
    private ImageView code_iv;
    private ShareEntity shareEntity;
    /**
     * Null until the reply in getData is parsed; onClick checks it before sharing.
     */
    private UMWeb web;
    private String mPhone;
    private Bitmap barcodeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_extension);
        initView();
        initData();
        addEvent();
    }

    private void addEvent() {
        share_tv.setOnClickListener(this);
    }

    private void initData() {
        // An empty phone is used if none was saved, and both requests are still sent with it.
        mPhone = getSharedPreferences("Login", MODE_PRIVATE).getString("mPhone", "");
        getData();
        getCode();
    }

    private void getCode() {
        OkHttpUtils.get()
                .url(Constant.CODE)
                .addParams("phone", mPhone)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("Tag11", "==onResponse==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("Tag11", "==onResponse==" + response);
                        if (!TextUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            CodeEntity codeEntity = gson.fromJson(response, CodeEntity.class);
                            // On code 200 the msg field carries the image address rather than a
                            // text message, and Glide loads it straight into code_iv; any other
                            // reply leaves the view as laid out.
                            if ("200".equals(codeEntity.getCode())) {
                                // A reply can arrive after the user has left, so no image load is
                                // started once the activity is finishing.
                                if (!isFinishing()) {
                                    Glide.with(MyExtensionActivity.this).load(codeEntity.getMsg()).into(code_iv);
                                }
                            }
                        }
                    }
                });
    }

    private void getData() {
        OkHttpUtils.get()
                .url(Constant.SHARE)
                .addParams("phone", mPhone)
                .build().execute(new StringCallback() {
            // A failed request leaves web null, so tapping share has no effect.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("Tag", "==onResponse==" + response);

                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    shareEntity = gson.fromJson(response, ShareEntity.class);
                    // Unlike getCode, any non-empty reply is read as share data, and its url,
                    // title and describe fields become the shared page.
                    String h5Url = shareEntity.getData().getUrl();
                    web = new UMWeb(h5Url);
                    web.setTitle(shareEntity.getData().getTitle());
                    web.setDescription(shareEntity.getData().getDescribe());
                    // As in getCode, no load is started once the activity is finishing.
                    if (!isFinishing()) {
                        Glide.with(MyExtensionActivity.this).load(shareEntity.getData().getLogourl())
                                .asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                final UMImage image = new UMImage(MyExtensionActivity.this, resource);
                                web.setThumb(image);
                            }
                        });
                    }
                }
            }
        });
    }

    private void initView() {
        share_tv = (TextView) findViewById(R.id.share_tv);
        code_iv = (ImageView) findViewById(R.id.code_iv);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles barcodeImage only when one is held and still usable, so a bitmap is never
        // recycled twice.
        if (barcodeImage != null && !barcodeImage.isRecycled()) {
            barcodeImage.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_tv:
                if (web != null) {
                    new ShareAction(this)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(web)
                            .setCallback(listner).share();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Share callbacks only log the start, success, failure and cancel events; nothing in the
     * activity changes for any outcome.
     */
    UMShareListener listner = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.e("onStart", "onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("onResult", "onResult");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("分享失败了", "分享失败了");

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.e("分享取消了", "分享取消了");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the UMeng SDK, which needs it to finish share flows that return
        // through another app's activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }
}
