/*
 * Shows a web page built from intent extras and lets the user share the app, call the selected
 * school, and enroll and pay through the WeChat SDK. onCreate loads the page, registers the WeChat
 * API and starts a background fetch of car types and coaches, which fills fields that baoMing
 * later reads. baoMing checks login and profile, then on a worker thread finds the matching car
 * type, posts an enrollment request, decrypts the returned pay parameters and passes control to
 * the main-thread Handler, which sends the pay request. The result comes back as a broadcast that
 * MyReceiver matches against the static payId.
 */
package com.telterio.ccd.module.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_LibBase_White;
import com.telterio.ccd.activity.Activity_Login;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.helper.AppHelper;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.DESOperator;
import com.telterio.ccd.helper.InnerWebView;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.module.self.Activity_UserDetailInf;
import com.telterio.ccd.view.CCDProgressDialog;
import com.telterio.ccd.wxapi.WXPayEntryActivity;
import com.telterio.ccd.wxapi.WXUtil;
import com.telterio.share.ALLKEY;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_BaoMing extends Activity_LibBase_White {

	public Context context;
	WebView webview;
	LinearLayout callLl,baomingLl;
	InnerWebView innerWebView;
	CCDProgressDialog loadingDialog;

	public IWXAPI wxapi;
	/**
	 * Values of message.what that the handler switches on; worker threads post them because
	 * dialogs, toasts and the pay request must run on the main thread.
	 */
	public final int HANDER_CHOOSE_DSTYPE=1,HANDER_SHOW_TOAST=2,HANDER_DIALOG_SHOW=3,HANDER_DIALOG_DISMISS=4,HANDLER_WXPAY=5;
	/**
	 * url is the base URL and webCode the HTML passed to loadDataWithBaseURL; jsonData supplies
	 * the classTypeName and sid used for enrollment.
	 */
	String url="",webCode="";
	JSONObject jsonData=null;
	String toastStr="";
	MyReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_baoming);
		context=this;
		webview=(WebView)this.findViewById(R.id.webview);
		callLl=(LinearLayout)this.findViewById(R.id.call_ll);
		baomingLl=(LinearLayout)this.findViewById(R.id.baoming_ll);

		innerWebView=new InnerWebView(this, webview);

		// Missing extras throw here and are only printed, so url and webCode stay empty and
		// jsonData stays null.
		try{
			setTitleText(this.getIntent().getExtras().getString("title"));
			url=this.getIntent().getExtras().getString("url");
			webCode=this.getIntent().getExtras().getString("webCode");
			jsonData=new JSONObject(this.getIntent().getExtras().getString("data"));
		}catch(Exception e){
			e.printStackTrace();
		}

		// The API object is created and registered with the app id before any sendReq in the pay
		// step.
		if(wxapi==null){
			wxapi = WXAPIFactory.createWXAPI(this, ALLKEY.WX_APP_ID,false);
			wxapi.registerApp(ALLKEY.WX_APP_ID);
		}
		innerWebView.loadDataWithBaseURL(url,webCode);
		setRightViewIcon(R.mipmap.share_ccd, 15, 15);

		addListener();

		// Activity_Main.ipAddress is sent with the enrollment request, so it is fetched here when
		// still empty.
		if(Activity_Main.ipAddress==null||Activity_Main.ipAddress.isEmpty()){
			Activity_Main.getIpAddress();
		}

		// Prefetches carTypeList so baoMing can skip that request; the coach query reads
		// HomeFragment.currentDS_JO.
		getTypeList();
	}

	@Override
	public void onUserLogin() {
	}

	@Override
	public void onUserLogout(String showStr) {
	}

	/**
	 * Static so the receiver can compare a broadcast's payid with the prepayid of the last pay
	 * request; empty until one is sent.
	 */
	public static String payId="";
	public void addListener(){
		receiver=new MyReceiver();
		IntentFilter filter=new IntentFilter();
		// The action name is the one MyReceiver checks; the receiver stays registered until
		// onDestroy.
		filter.addAction(this.getPackageName()+".wxpay");
		this.registerReceiver(receiver, filter);

		rightView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ApplicationApp.shareSDK.setShareContent("给您分享「车车灯」智能化驾校平台手机APP", "全新大数据支撑、网络化共享、智能化驾校平台", "给您分享「车车灯」智能化驾校平台手机APP\"", ApplicationApp.downApkUrl, ApplicationApp.ipAdd+"/logo.png", null, R.mipmap.ic_launcher);
				ApplicationApp.shareSDK.adddialog_share1(context, 5,"分享APP给好友");
			}
		});

		leftView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					// The back arrow walks the page's history first and only closes the activity
					// when there is none or when the check throws.
					if(webview.canGoBack()){
						webview.goBack();
					}else{
						finish();
					}
				}catch(Exception e){
					e.printStackTrace();
					finish();
				}
			}
		});

		callLl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The call button needs a selected school, since the dialog text and the number
				// come from HomeFragment.currentDS_JO.
				if(HomeFragment.currentDS_JO==null){
					Toast.makeText(context, "请先选择驾校", Toast.LENGTH_SHORT).show();
					return;
				}
				BaseDialog dialog=new BaseDialog(context,"base",ApplicationApp.DIALOG_STYLE,new BaseDialogListener() {
					@Override
					public void OnClick(Dialog dialog, View view, String editTextStr) {
						dialog.dismiss();
						// Only the view with id dialogcancel opens the dialer with the school's
						// phone number, and any other tap just closes the dialog. ACTION_DIAL
						// shows the number without placing the call.
						if(view.getId()==R.id.dialogcancel){
							Intent intentCall = new Intent();  
							intentCall.setAction("android.intent.action.DIAL");  
							Uri data = Uri.parse("tel:"+HomeFragment.currentDS_JO.optString("phone"));  
							intentCall.setData(data);  
							intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							context.startActivity(intentCall);
						}
					}
				});
				dialog.setContentText(HomeFragment.currentDS_JO.optString("phone"));
				dialog.setTitleText("是否拨打咨询电话");
				dialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
				dialog.setButtonText("取消", "呼叫");
				dialog.show();
			}
		});
		
		baomingLl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(AppHelper.clickIntervalDaYu(500)){
					baoMing();
				}
			}
		});
	}

	JSONArray carTypeList=null;
	JSONArray jiaoLianArray=null;
	/**
	 * Runs both requests on a new thread and writes carTypeList and jiaoLianArray. jiaoLianArray
	 * is set only when CheckData returns 0, and any failure leaves the fields as they were.
	 */
	public void getTypeList(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String str=NetDataLayer.http_getAllCarType();
					JSONObject dataJO=new JSONObject(str);
					carTypeList=dataJO.getJSONArray("carTypeList");
					
					str=NetDataLayer.http_getPageCoachInfo(HomeFragment.currentDS_JO.optInt("relateId"), 1, 1, "");
					dataJO=new JSONObject(str);
					if(CheckData.checkData(context, dataJO)==0){
						jiaoLianArray=dataJO.optJSONObject("page").optJSONArray("records");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}

	
	public void baoMing(){
		// A user who is not logged in is sent to the login screen. The profile screen opens only
		// when both id_card and nickName are empty, so one filled field is enough to continue.
		if(ApplicationApp.userId.isEmpty()){
			IntentDispose.startActivity(context, Activity_Login.class);
			return;
		}
		
		if(ApplicationApp.id_card.isEmpty()&&ApplicationApp.nickName.isEmpty()){
			IntentDispose.startActivity(context, Activity_UserDetailInf.class);
			Toast.makeText(context, "请先完善名称及身份证号", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The loading dialog is shown through the handler, and each path of the worker ends with a
		// dismiss message.
		handler.sendEmptyMessage(HANDER_DIALOG_SHOW);
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					if(carTypeList==null){
						String str=NetDataLayer.http_getAllCarType();
						JSONObject dataJO=new JSONObject(str);
						carTypeList=dataJO.getJSONArray("carTypeList");
					}

					JSONObject typeJSON=null;
					// There is no break, so the last entry whose typeName equals the class's
					// classTypeName wins. If none match, typeJSON stays null, the call below
					// throws, and control reaches the dismiss at the end.
					for(int i=0;i<carTypeList.length();i++){
						if(carTypeList.optJSONObject(i).optString("typeName").equals(jsonData.optString("classTypeName"))){
							typeJSON=carTypeList.optJSONObject(i);
						}
					}

					// Sends the school's relateId, the user id, the matched type's sid, the class
					// sid and the IP address; the other arguments are fixed literals.
					String s=NetDataLayer.http_addStudentEnroll(HomeFragment.currentDS_JO.optString("relateId"), ApplicationApp.userId,"1",typeJSON.optString("sid"),"0",jsonData.optString("sid"),"0","0","0","",Activity_Main.ipAddress);
					JSONObject dataJO=new JSONObject(s);
					if(CheckData.checkData(context, dataJO)==0){
						// wxPayParams arrives DES-encrypted; the decrypted text is parsed into
						// weixinJSON, which the HANDLER_WXPAY case reads.
						String wxStr=dataJO.optString("wxPayParams");
						DESOperator des=new DESOperator();
						weixinJSON=new JSONObject(des.decrypt(wxStr));
					
						// Both messages go to the same main-thread queue, so the pay request is
						// sent before the dialog is dismissed.
						handler.sendEmptyMessage(HANDLER_WXPAY);
						handler.sendEmptyMessage(HANDER_DIALOG_DISMISS);
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				handler.sendEmptyMessage(HANDER_DIALOG_DISMISS);
			}
		}).start();
	}
	
	JSONObject weixinJSON=null;
	
	/**
	 * Built with the looper of the thread that creates the activity, the main thread, so
	 * handleMessage runs on the UI thread for messages posted from worker threads.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message message) {
			Toast toast;
			switch(message.what){
			case HANDER_CHOOSE_DSTYPE:
					try{
						toast = Toast.makeText(context, toastStr, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}catch(Exception e){
						e.printStackTrace();
					}
				break;
			case HANDER_SHOW_TOAST:
				Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
				break;
			case HANDER_DIALOG_SHOW:
				try{
					loadingDialog=new CCDProgressDialog(context);
					loadingDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case HANDER_DIALOG_DISMISS:
				try{
					if(loadingDialog!=null&&loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case HANDLER_WXPAY:
				try{
					// The prepayid is stored in payId and in WXPayEntryActivity.payid before the
					// request is sent, so the returned broadcast can be matched to this payment.
					payId=weixinJSON.getString("prepayid");
					WXPayEntryActivity.payid=weixinJSON.getString("prepayid");
					PayReq req=WXUtil.genPayReq(weixinJSON);
					wxapi.sendReq(req);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Tears down the WebView and unregisters the receiver from addListener before the base
		// class finishes destruction.
		webview.destroy();
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Closes any loading dialog still showing when the activity leaves the screen.
		handler.sendEmptyMessage(HANDER_DIALOG_DISMISS);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the back arrow, the back key finishes at once without walking web history. Every
		// key returns false, and none reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return false;
	}

	/**
	 * 接收微信支付结果广播
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(context.getPackageName()+".wxpay")) {
				try {
					// A broadcast is ignored when its payid differs from payId or payId is empty.
					// A payresult of 0 reports success and saves the school's dsName as
					// schooleName in memory and in sp, -2 shows a toast asking the user to wait,
					// and any other value shows nothing.
					if(!intent.getExtras().getString("payid").equals(payId)||payId.length()<=0){
					}else{
					if(intent.getExtras().getString("payresult").equals("0")){
						Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
						ApplicationApp.schooleName=HomeFragment.currentDS_JO.optString("dsName","");
						ApplicationApp.sp.putString("schooleName", ApplicationApp.schooleName);
					}else if(intent.getExtras().getString("payresult").equals("-2")){
						Toast.makeText(context, "系统原因还在等待支付结果确认,请稍候", Toast.LENGTH_LONG).show();
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
