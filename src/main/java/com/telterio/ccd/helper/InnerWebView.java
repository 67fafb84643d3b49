/*
 * Configures a given WebView for an activity. The constructor enables JavaScript and DOM storage
 * and installs a WebViewClient whose page-start and page-finish callbacks show and hide a single,
 * lazily created CCDProgressDialog. Because the dialog hangs on the view's client, it appears
 * however a page load starts, not only through this class's loadUrl and loadDataWithBaseURL.
 */
package com.telterio.ccd.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telterio.ccd.view.CCDProgressDialog;

/**
 * Sets up a screen's WebView: JavaScript and DOM storage on, links open inside the view, and a
 * loading dialog while a page loads.
 */
public class InnerWebView {
    Activity activity;
    WebView webview;
    CCDProgressDialog loadingDialog;

    public InnerWebView(Activity activity, WebView webview) {
        this.activity = activity;
        this.webview = webview;
        init();
    }

    private void init() {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoading();
            }
        });
    }

    private void showLoading() {
        try {
            // Nothing is shown once the activity is finishing, because a dialog window needs a
            // live activity. Any other failure is caught so page loading carries on.
            if (activity.isFinishing()) return;
            // The dialog is created once and reused. Redirects that fire onPageStarted several
            // times reuse the same dialog, and the isShowing check stops a second show.
            if (loadingDialog == null) {
                loadingDialog = new CCDProgressDialog(activity);
                loadingDialog.setCancelable(true);
            }
            if (!loadingDialog.isShowing()) loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoading() {
        try {
            // The null and isShowing checks cover a page that finishes with no dialog ever
            // created, for example when the activity was already finishing.
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadUrl(String url) {
        webview.loadUrl(url);
    }

    /**
     * 本地（离线）加载 html
     */
    public void loadDataWithBaseURL(String baseUrl, String webCode) {
        // baseUrl serves as the origin for relative links and scripts inside webCode. The history
        // URL is null.
        webview.loadDataWithBaseURL(baseUrl, webCode, "text/html", "UTF-8", null);
    }
}
