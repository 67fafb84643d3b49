/*
 * Shows a titled web page like Activity_Web but on the white base screen: the "title" and "url"
 * extras drive the title and the InnerWebView load. The back key steps back through WebView
 * history before finishing.
 */
package com.telterio.ccd.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.telterio.ccd.R;
import com.telterio.ccd.helper.InnerWebView;

public class Activity_Web_White extends Activity_LibBase_White
{

	WebView webview;
	String url = "";
	public Context context;

	InnerWebView innerWebView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_web);
		context = this;
		webview = (WebView) findViewById(R.id.webview);
		innerWebView = new InnerWebView(this,webview);
		// Missing extras are caught, leaving url as "" for the load below.
		try {
			setTitleText(getIntent().getExtras().getString("title"));
			url = getIntent().getExtras().getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		innerWebView.loadUrl(url);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Activity_Web_White.this.finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		webview.destroy();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only when history was consumed; otherwise the screen finishes and the key
		// is reported as not handled.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			try {
				if(webview.canGoBack())
				{
					webview.goBack();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
		return false;
	}

	/**
	 * Login and logout notifications from the base class are accepted and ignored here.
	 */
	@Override
	public void onUserLogout(String showStr)
	{
	}

	@Override
	public void onUserLogin() {

	}
}
