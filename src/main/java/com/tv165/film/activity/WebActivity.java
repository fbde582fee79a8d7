/*
 * Shows a web page under a title bar. The title comes from the "webTitle" extra and the address
 * from the "webUrl" extra. initView sets up the WebView before initData loads the address, so the
 * settings apply from the first load. The return icon closes the screen.
 */
package com.tv165.film.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tv165.film.BaseActivity;
import com.tv165.film.R;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mWebReturn;
    private TextView mWebTitle;
    private WebView mWebWebView;

    private String webTitle;
    private String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        setSystemBarColor();

        initView();

        initData();
    }

    private void initView() {
        mWebReturn = findViewById(R.id.web_return);
        mWebReturn.setOnClickListener(this);
        mWebTitle = findViewById(R.id.web_title);
        mWebWebView = findViewById(R.id.web_webView);

        //设置WebView属性，能够执行Javascript脚本
        mWebWebView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode fits the page width to the screen.
        mWebWebView.getSettings().setUseWideViewPort(true);
        //缩放至屏幕大小
        mWebWebView.getSettings().setLoadWithOverviewMode(true);
        //支持缩放功能
        mWebWebView.getSettings().setSupportZoom(true);
        //设置支持缩放功能
        mWebWebView.getSettings().setBuiltInZoomControls(true);
        mWebWebView.getSettings().setUseWideViewPort(true);
        //不使用缓存
        mWebWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置是否可以使用 localStorage
        mWebWebView.getSettings().setDomStorageEnabled(true);

        // The WebView draws through a hardware layer.
        mWebWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Text is decoded as UTF-8 when a page does not declare its own encoding.
        mWebWebView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    private void initData(){
        webTitle=getIntent().getStringExtra("webTitle");
        webUrl=getIntent().getStringExtra("webUrl");
        // A missing or empty title keeps the layout's text, and a missing or empty address loads
        // nothing.
        if (webTitle!=null&&!webTitle.isEmpty()){
            mWebTitle.setText(webTitle);
        }
        if (webUrl!=null&&!webUrl.isEmpty()){
            mWebWebView.loadUrl(webUrl);

        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The return icon is the only view that registers this listener.
            case R.id.web_return:
                this.finish();
                break;
        }
    }
}
