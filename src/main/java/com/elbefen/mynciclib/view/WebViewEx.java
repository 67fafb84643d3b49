/*
 * A WebView subclass that adds nothing to the platform class and keeps only the code and
 * layout-inflation constructors.
 */
package com.elbefen.mynciclib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 页面中使用的WebView
 */
public class WebViewEx extends WebView {

	public WebViewEx(Context context) {
		super(context);
	}

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
