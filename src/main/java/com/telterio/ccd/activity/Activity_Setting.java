/*
 * Settings screen that clears cached files, opens the about, feedback and agreement pages, checks
 * for updates, binds a WeChat account and logs the user out. Clicks arrive in onClick, which
 * starts activities, shows confirmation dialogs or posts a code to the main-thread handler. Worker
 * threads and Volley callbacks report back only through handler messages, passing data in shared
 * fields such as toastStr, responseURL, openid, unionid and responseJSONObject. WeChat binding
 * runs in a fixed order: login_wexinLogin sends the auth request, MyReceiver stores the returned
 * url, return_wxLogin makes two chained requests, then bindWeChat sends the result to the server.
 */
package com.telterio.ccd.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.AppHelper;
import com.telterio.ccd.helper.AppNotification;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.helper.HttpUpdateManager_CCD;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.libs.AppObserverManager;
import com.telterio.ccd.view.CCDProgressDialog;
import com.telterio.share.ElbefenShareSDK;
import com.elbefen.mynciclib.helper.DataCleanManager;
import com.elbefen.mynciclib.helper.FileDispose;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.helper.UpdateInterface;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.elbefen.mynciclib.lib.DLog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class Activity_Setting extends Activity_Base implements View.OnClickListener{
	/**
	 * Shows the size of the img cache directory, computed in init, and is set to "0MB" after a
	 * clean finishes.
	 */
	TextView clear_data_size;
	/**
	 * Created in init; return_wxLogin uses it for both of its chained WeChat requests.
	 */
	RequestQueue mQueue;
	private MyReceiver receiver;
	/**
	 * Message codes for the handler below; handleMessage switches on them, so every value must
	 * stay distinct.
	 */
	private final int UPLOAD_TOAST_SUCCESS = 101;
	private final int UPLOAD_TOAST_FAIL = 102;
	private final int UPLOAD_TOAST_UPDATE = 103;
	private final int UPLOAD_CLEAR_SUCCESS = 11;
	private final int UPLOAD_DIALOG_DISMISS = 12;
	private final int HANDLER_SHOW_TOAST = 13;
	private final int HANDLER_WX_LOGIN = 501;
	private final int HANDLER_WX_RETURN = 500;
	private final int HANDLER_FORCE_UPDATE = 1;
	/**
	 * Shared by the clean, WeChat token and bind steps; each step replaces it, and
	 * UPLOAD_DIALOG_DISMISS closes whichever one is current.
	 */
	private CCDProgressDialog loadingDialog;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before init, because init needs it for the Volley queue and for the package-name
		// prefix of the broadcast actions.
		context = this;
		setContentView(R.layout.activity_setting);

		title_text.setText("设置");
		init();
		addListener();
	}
	public void init()
	{
		clear_data_size = (TextView)this.findViewById(R.id.clear_data_size);
		mQueue = Volley.newRequestQueue(context);

		// Both actions are prefixed with the package name, but onReceive acts only on the
		// ".wxlogin" one.
		receiver = new MyReceiver();  
		IntentFilter filter = new IntentFilter(); 
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		filter.addAction(context.getPackageName()+".MY_RECEIVER");  
		filter.addAction(context.getPackageName()+".wxlogin");  
		// Only the app's own broadcasts (the WeChat answer) may reach it.
		AppHelper.registerOwnReceiver(this, receiver, filter);
		// Only the img directory is measured, although clearAppData empties four directories.
		File deleteImg = new File(ApplicationApp.savePath+"/img/");
		// If measuring fails, the label keeps its layout text.
		try {
			clear_data_size.setText(DataCleanManager.getCacheSize(deleteImg));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty userId means nobody is logged in, so the logout row is hidden.
		if(ApplicationApp.userId.isEmpty())
		{
			findViewById(R.id.logout_ll).setVisibility(View.GONE);
		}
	}
	private void addListener()
	{
		findViewById(R.id.setting_clean_cache).setOnClickListener(this);
		findViewById(R.id.setting_advice).setOnClickListener(this);
		findViewById(R.id.setting_agreement).setOnClickListener(this);
		findViewById(R.id.setting_aboutus).setOnClickListener(this);
		findViewById(R.id.setting_update).setOnClickListener(this);
		findViewById(R.id.setting_wechat).setOnClickListener(this);
		findViewById(R.id.setting_loginout).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Clicks are dropped whenever AppHelper.clickIntervalDaYu(300) returns false.
		if(!AppHelper.clickIntervalDaYu(300))return;
		switch (v.getId()) {
		case R.id.setting_aboutus:
			//关于我们
			Intent aboutintent = new Intent(context,Activity_AboutUs.class);
			startActivity(aboutintent);
			break;
		case R.id.setting_advice:
			//意见反馈
			if(ApplicationApp.userId.isEmpty())
			{
				Intent loginIntent = new Intent(context, Activity_Login.class);
				startActivity(loginIntent);
				showToast("请先登录");
			}else {
				Intent intent = new Intent(context, Activity_Advice.class);
				startActivity(intent);
			}
			break;
		case R.id.setting_agreement:
			//协议
			Bundle bund = new Bundle();
			bund.putString("title", "车车灯用户隐私协议");
			// The page address is the ApplicationApp.ipAdd base plus a fixed path; Activity_Web
			// reads the "title" and "url" extras.
			bund.putString("url", ApplicationApp.ipAdd+"/front/userAgreement");
			IntentDispose.startActivity(context, Activity_Web.class,bund);

			break;
		case R.id.setting_clean_cache:
			//清除缓存
			//清除程序缓存文件
			BaseDialog clearDialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE,new BaseDialogListener() {
				@Override
				public void OnClick(Dialog dialog, View view, String editTextStr) {
					dialog.dismiss();
					switch (view.getId()) {
					case R.id.dialogcancel:
						ApplicationApp.appnotification.nm.cancel(AppNotification.msgID);
						// A throwaway WebView is created here on the main thread, as WebView
						// requires, to clear the shared WebView cache and history.
						WebView webView = new WebView(context);
						webView.clearCache(true);
						webView.clearHistory();
						loadingDialog = new CCDProgressDialog(context);
						loadingDialog.setProgressText("正在清理中...请稍后...");
						loadingDialog.show();

						// File deletion runs on a worker thread; when it finishes,
						// UPLOAD_CLEAR_SUCCESS closes the progress dialog and resets the size
						// label on the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									//清除app文件
									clearAppData();
									//清除webview缓存
									DataCleanManager.cleanApplicationData(context, ApplicationApp.savePath+"/img/");
									handler.sendEmptyMessageDelayed(UPLOAD_CLEAR_SUCCESS, 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						break;
					default:
						break;
					}
				}
			});
			clearDialog.setContentText("确定要清理缓存吗?");
			clearDialog.setButtonText("取消", "确定");
			clearDialog.setTitleText("提示");
			clearDialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
			clearDialog.show();
			break;
		case R.id.setting_loginout:
			// Only the dialogcancel button logs out: stored user info is cleared, observers are
			// notified, MiPush is paused, Login opens and this screen finishes.
			BaseDialog logoutdialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE,new BaseDialogListener() {
				@Override
				public void OnClick(Dialog dialog, View view, String editTextStr) {
					dialog.dismiss();
					switch (view.getId()) {
					case R.id.dialogcancel:

						//退出登录
						DataDisposeLayer.updataInf(false, "", null);

						AppObserverManager.notifyUserLogout(context,"退出登录成功");

						MiPushClient.pausePush(ApplicationApp.context, null);
						IntentDispose.startActivity(context, Activity_Login.class);
						finish();
						break;
					default:
						break;
					}
				}
			});
			logoutdialog.setContentText("确定要退出登录吗?");
			logoutdialog.setTitleText("提示");
			logoutdialog.setButtonText("取消", "确定");
			logoutdialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
			logoutdialog.show();
			break;
		case R.id.setting_update:
			// Goes through the handler so the update logic in HANDLER_FORCE_UPDATE is the only
			// path.
			handler.sendEmptyMessage(HANDLER_FORCE_UPDATE);
			break;
		case R.id.setting_wechat:
			login_wexinLogin();
			break;
		default:
			break;
		}
	}
	/**
	 * Each of the four directories under savePath is deleted if present and then recreated empty
	 * with mkdirs, so later writes still find it. Afterwards the in-memory cache is cleared. Here
	 * it runs on a worker thread.
	 */
	public static void clearAppData()
	{
		//清除程序缓存文件
		File deleteImg = new File(ApplicationApp.savePath+"/img/");
		if(deleteImg.exists()){
			FileDispose.deleteFile(deleteImg);
		}
		deleteImg.mkdirs();

		File deleteVoice = new File(ApplicationApp.savePath+"/voice/");
		if(deleteVoice.exists()){
			FileDispose.deleteFile(deleteVoice);
		}
		deleteVoice.mkdirs();

		File deleteFiles = new File(ApplicationApp.savePath+"/files/");
		if(deleteFiles.exists()){
			FileDispose.deleteFile(deleteFiles);
		}
		deleteFiles.mkdirs();


		File deletePubappse = new File(ApplicationApp.savePath+"/deletePubappse/");
		if(deletePubappse.exists()){
			FileDispose.deleteFile(deletePubappse);
		}
		deletePubappse.mkdirs();
		ApplicationApp.memoryCache.clear();
	}
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread. That lets worker threads and callbacks safely trigger toasts, dialogs and
	 * view updates.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_CLEAR_SUCCESS:
				if(loadingDialog != null)loadingDialog.dismiss();
				Toast.makeText(context, "清理完成", Toast.LENGTH_SHORT).show();
				clear_data_size.setText("0MB");
				break;
			case UPLOAD_TOAST_SUCCESS:
				Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_TOAST_FAIL:
				Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_DIALOG_DISMISS:
				try {
					if(loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;	
			case HANDLER_WX_LOGIN:
				bindWeChat();
				break;
			case HANDLER_WX_RETURN:
				return_wxLogin();
				break;
			case UPLOAD_TOAST_UPDATE:
				Toast.makeText(context, "当前版本已是最新", Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_SHOW_TOAST:
				// toastStr is read when the message is handled, so senders set it before posting.
				AppHelper.showToast(context, toastStr);
				break;
			// There are three cases. With no manager, a new one is created. If the previous
			// manager has isNewVersion false, nothing happens while its prompt or download dialog
			// is showing; otherwise a fresh manager replaces it. If isNewVersion is true, only the
			// toast is shown.
			case HANDLER_FORCE_UPDATE:
				try {
					if(update==null)
					{
						update = new 
								HttpUpdateManager_CCD(Activity_Setting.this,
										false,
										ApplicationApp.DIALOG_STYLE,
										15,
										true,
										new UpdateInterface() {
									@Override
									public void getUpdateContent(String data) {
										try {
											JSONObject updataCon = new JSONObject(data);
											JSONObject versionJSON = null;
											try{
												versionJSON = updataCon.optJSONObject("version");
											}catch(Exception e){
											}
											if(versionJSON==null){
												handler.sendEmptyMessage(UPLOAD_TOAST_UPDATE);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}else if(!update.isNewVersion){
						// Returning here keeps a visible update prompt or download from being
						// replaced by a new manager.
						if(update.dialog!=null&&update.dialog.isShowing())return;
						if(update.downloadDialog!=null&&update.downloadDialog.isShowing())return;
						update = new 
								HttpUpdateManager_CCD(Activity_Setting.this,
										false,
										ApplicationApp.DIALOG_STYLE,
										15,
										true,
										new UpdateInterface() {
									@Override
									public void getUpdateContent(String data) {
										try {
											JSONObject updataCon = new JSONObject(data);
											JSONObject versionJSON = null;
											try{
												versionJSON = updataCon.optJSONObject("version");
											}catch(Exception e){
											}
											if(versionJSON==null){
												handler.sendEmptyMessage(UPLOAD_TOAST_UPDATE);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}else if(update.isNewVersion)
					{
						handler.sendEmptyMessage(UPLOAD_TOAST_UPDATE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	/**
	 * Holds the WeChat userinfo reply; bindWeChat reads "headimgurl" and "sex" from it.
	 */
	private JSONObject responseJSONObject = null;
	/**
	 * Requires responseURL to be set by MyReceiver. The first request fetches JSON with openid,
	 * unionid and access_token. The second calls the userinfo endpoint with that token and openid,
	 * stores the reply and posts HANDLER_WX_LOGIN. Either request's error shows a toast and posts
	 * a dismiss.
	 */
	public void return_wxLogin()
	{
		try {
			loadingDialog = new CCDProgressDialog(context);
			loadingDialog.setProgressText("加载中,请稍后...");
			loadingDialog.setCancelable(true);
			loadingDialog.show();
			Response.Listener<String> reListener = new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response) {
					// the token response carries the access token, so its body is not logged
					DLog.e("TAG", "onResponse received");
					try {
						JSONObject jo = new JSONObject(response);
						// optString yields "" for missing keys, but the getString calls below
						// throw when access_token or openid is absent, which ends the chain in the
						// catch.
						openid = jo.optString("openid");
						unionid = jo.optString("unionid");
						String detailurl = "https://api.weixin.qq.com/sns/userinfo?access_token="+jo.getString("access_token")
								+"&openid="+jo.getString("openid");
						Response.Listener<JSONObject> deListener = new Response.Listener<JSONObject>()
						{
							@Override
							public void onResponse(JSONObject response) {
								DLog.e("TAG", "onResponse="+response);
								responseJSONObject = response;
								handler.sendEmptyMessage(HANDLER_WX_LOGIN);
							}
						};
						Response.ErrorListener deerrListener = new Response.ErrorListener()
						{
							@Override
							public void onErrorResponse(VolleyError error) {
								DLog.e("TAG", error.getMessage());
								Toast.makeText(Activity_Setting.this.context, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
							}
						};
						// The body is decoded explicitly as UTF-8 and also kept in WXJO; any
						// decoding or JSON failure becomes a ParseError delivered to
						// deerrListener.
						JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(detailurl,null,deListener,deerrListener){
							@Override
							protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {  
								try {  
									WXJO = new JSONObject(new String(  
											response.data, "UTF-8"));  
									return Response.success(WXJO,  
											HttpHeaderParser.parseCacheHeaders(response));  
								} catch (UnsupportedEncodingException e) {  
									return Response.error(new ParseError(e));  
								} catch (Exception je) {  
									return Response.error(new ParseError(je));  
								}  
							}  
						};
						mQueue.add(jsonObjectRequest);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			Response.ErrorListener errListener = new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error) {
					DLog.e("TAG", error.getMessage());
					Toast.makeText(Activity_Setting.this.context, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
				}
			};

			@SuppressWarnings("deprecation")
			StringRequest stringRequest = new StringRequest(responseURL,reListener,errListener);
			mQueue.add(stringRequest);
			handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
		} catch (Exception e) {
			// Any failure while building or queuing the request is reported through toastStr and
			// HANDLER_SHOW_TOAST.
			toastStr = "绑定失败，请重试！";
			handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
			e.printStackTrace();
		}
	}
	JSONObject WXJO = new JSONObject();
	/**
	 * Sends a SendAuth request with the userinfo scope only when the WeChat client is installed.
	 * No result comes back here; the flow resumes when MyReceiver gets the ".wxlogin" broadcast.
	 */
	public void login_wexinLogin()
	{
		try {
			if(ElbefenShareSDK.wxapi.isWXAppInstalled())
			{
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				ElbefenShareSDK.wxapi.sendReq(req);
			}else {
				Toast.makeText(Activity_Setting.this.context, "微信客户端未安装，请确认!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the server bind call on a worker thread using openid, unionid and fields of
	 * responseJSONObject, which deListener must have set first. The server's "message" is then
	 * shown as a toast.
	 */
	public void bindWeChat() {
		try {
			loadingDialog = new CCDProgressDialog(context);
			loadingDialog.setProgressText("正在加载，请稍候...");
			loadingDialog.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = NetDataLayer.http_bind_WeChat(openid,unionid,responseJSONObject.optString("headimgurl"),responseJSONObject.optString("sex"));
						JSONObject jsonObject = new JSONObject(result);
						if(CheckData.checkData(context, jsonObject) == 0)
						{
							toastStr = jsonObject.optString("message");
							handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
						}else {
							toastStr = jsonObject.optString("message");
							handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
						}
						handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent after both success and exception; on success a dismiss is posted twice,
					// which is harmless because the handler checks isShowing.
					handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
				}
			}).start();


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	String toastStr = "";
	/**
	 * Acts only on the ".wxlogin" action whose "action" extra equals "wxlogin". It stores the
	 * "url" extra in responseURL and posts HANDLER_WX_RETURN. Missing extras throw and are caught.
	 */
	private class MyReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {
			try {
				// Connectivity changes are received but ignored.
				if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){

				}else if (intent.getAction().equals(context.getPackageName()+".wxlogin")) {
					if(intent.getExtras().getString("action").equals("wxlogin"))
					{
						responseURL = intent.getExtras().getString("url");
						DLog.e("tag", "responseURL="+responseURL);
						handler.sendEmptyMessage(HANDLER_WX_RETURN);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  
	}  
	/**
	 * Written by MyReceiver and read by return_wxLogin as the token request address.
	 */
	private String responseURL = "";
	String openid = "";
	String unionid = "";
	String headimgurl = "";
	String sex = "";
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(receiver);
			if(update!=null){
				update.stopDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	/**
	 * Kept across clicks so a repeated update click can check isNewVersion and the manager's open
	 * dialogs.
	 */
	HttpUpdateManager_CCD update = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("tag", "Activity_Main onActivityResult");
		// Only request code 10086 is forwarded, and only when an update manager exists.
		if(requestCode==10086&&update!=null)
			update.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
