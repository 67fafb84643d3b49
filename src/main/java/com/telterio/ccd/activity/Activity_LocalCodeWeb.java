/*
 * Shows an HTML string passed in through the intent extras inside a WebView, loading it through
 * InnerWebView with the passed url as base, under a title taken from the same extras. Both the
 * title bar's back area and the hardware back key first step back through the WebView's history
 * and only close the screen when there is no earlier page. The WebView is destroyed before the
 * activity itself is torn down.
 */
package com.telterio.ccd.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.telterio.ccd.R;
import com.telterio.ccd.helper.InnerWebView;

public class Activity_LocalCodeWeb extends Activity_Base {
    InnerWebView innerWebView;
    WebView webview;
    public Context context;
    /**
     * Empty defaults remain if reading the extras throws before they are assigned, so the page
     * load below still receives two strings in that case.
     */
    String webCode="",url="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_web);//base布局
        context = this;
        webview=(WebView)findViewById(R.id.webview);
        innerWebView=new InnerWebView(this,webview);
        // If getExtras() returns null, the first line throws and the catch skips all three reads;
        // the title stays unset and url and webCode keep their defaults.
        try {
            setTitleText(getIntent().getExtras().getString("title"));
            url = this.getIntent().getExtras().getString("url");
            webCode = this.getIntent().getExtras().getString("webCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when reading the extras failed, loading with whatever values url and webCode
        // hold at this point.
        innerWebView.loadDataWithBaseURL(url, webCode);//本地（离线）加载
        // Replaces the title bar's back action so that it walks the WebView history before
        // closing.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (webview.canGoBack()) {
                        webview.goBack();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the WebView is released while the activity is still
        // alive.
        webview.destroy();
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (webview.canGoBack()) {//canGoBack ()方法，判断是否可以后退。
                    // goBack()方法表示返回WebView的上一页面。
                    webview.goBack();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Back with no page history closes the screen.
            finish();
        }
        // Other keys return false without calling super, so this method does not handle them.
        return false;
    }

}
