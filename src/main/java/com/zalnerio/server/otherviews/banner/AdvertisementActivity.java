/*
 * Shows the ad link passed in the "linkPath" extra inside a WebView; without that extra the page
 * stays empty.
 */
package com.zalnerio.server.otherviews.banner;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;

/**
 * 广告详情：用WebView打开轮播图的广告链接（Intent参数"linkPath"）
 */
public class AdvertisementActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_advertisement);
        mWebView = (WebView) findViewById(R.id.wvAdvertisement);
        // 在本界面内打开链接，不跳到浏览器
        mWebView.setWebViewClient(new WebViewClient());
        String linkPath = getIntent().getStringExtra("linkPath");
        if (linkPath != null) {
            // The string is loaded exactly as given; no check or scheme completion happens here.
            mWebView.loadUrl(linkPath);
        }
    }
}
