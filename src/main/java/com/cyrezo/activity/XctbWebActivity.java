/*
 * Shows one notification's detail page. init turns on JavaScript, allows mixed content on API 21
 * and above, loads the url extra and attaches a client that cancels any page with a certificate
 * error.
 */
package com.cyrezo.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.ty.BaseActivity;

public class XctbWebActivity extends BaseActivity {

    WebView xctbWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xctbweb);
        xctbWebview = (WebView)findViewById(R.id.xctb_webview);
        init();
    }

    public void init(){

        setHeaderleftTurnBack("返回");
        setHeaderTitle("消息详情");

        xctbWebview.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an HTTPS page load some HTTP sub-resources; this setting
            // exists only from API 21.
            xctbWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        Intent intent = getIntent();
        // The url comes from the launching intent and is loaded as given.
        String url = intent.getStringExtra("url");
        xctbWebview.loadUrl(url);
        xctbWebview.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时不加载页面
            }
        });

    }
}
