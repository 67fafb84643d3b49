/*
 * Configures a WebView for pages that call into the app. The constructor enables JavaScript and
 * DOM storage, keeps navigation inside the view, and registers a CCDObject under the script name
 * "CCD". A page's call to startPay goes through CCDObject, which posts it to the activity's UI
 * thread and then calls the JSInterface given here.
 */
package com.telterio.ccd.helper;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView set up for the study pages, which call back into the app through the "CCD" object:
 * CCD.startPay(cardId) asks to pay for a study stage.
 */
public class InnerWebViewEx_IncludeCCD {
    Activity activity;
    WebView webview;
    JSInterface jsInterface;

    public interface JSInterface {
        void startPay(String cardId);
    }

    public InnerWebViewEx_IncludeCCD(Activity activity, WebView webview, JSInterface jsInterface) {
        this.activity = activity;
        this.webview = webview;
        this.jsInterface = jsInterface;
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading keeps followed links inside this view.
                view.loadUrl(url);
                return true;
            }
        });
        // Only methods marked @JavascriptInterface are reachable from page scripts, so startPay is
        // the one entry point pages get.
        webview.addJavascriptInterface(new CCDObject(), "CCD");
    }

    /** 页面调用的对象（页面线程上运行，转到主线程） */
    class CCDObject {
        @JavascriptInterface
        public void startPay(final String cardId) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // cardId is passed on unchanged from the page's argument.
                    jsInterface.startPay(cardId);
                }
            });
        }
    }

    public void loadUrl(String url) {
        webview.loadUrl(url);
    }
}
