/*
 * Controls when an SMS code may be requested. auth reads the last send time from the "smsauth"
 * preferences, and if it falls within authTimeInterval of now, it shows an image captcha from
 * YZCode. Four typed characters that match the captcha, ignoring case, make it report success.
 * Outside that window it reports success at once. sendSuccess must be called after each SMS goes
 * out to store the time the next auth compares against. The type given to auth comes back
 * unchanged in the callback.
 */
package com.elbefen.mynciclib.helper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbefen.mynciclib.R;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;

public class SMSAuthHelper {
	/**
	 * 专用于短信验证的验证码输入，使用5分钟间隔。
	 */
	 
	public static final int SMSAUTH_BLUE = 10;
	/**
	 * dialogColor picks the layout and button colours; initData also handles 30, 40 and 50.
	 */
	public static final int SMSAUTH_SBLUE = 20;
	/**
	 * Same file and key as SMSAuthHelper_ZPP, so the two helpers share one stored send time.
	 */
	private final String PreferencesName="smsauth";//xml文件名字
	private final String saveDataName="sendTime";//存储文件
	/**
	 * 两次短信之间的间隔，单位/毫秒。5分钟
	 */
	private int authTimeInterval=1000*60*5;
	/**
	 * Dialog样式参数
	 */
	int dialogStyle=0;
	/**
	 * 弹窗颜色主题
	 */
	int dialogColor=SMSAUTH_BLUE;
	/**
	 * dialog对象
	 */
	public BaseDialog smsdialog;
	/**
	 * 上一次短信发送的时间
	 */
	long sendTime=0;
	/**
	 * 验证码字符串
	 */
	String yzCodeStr="";
	/**
	 * 弹出验证框时输入框
	 */
	EditText smsauth_et;
	/**
	 * 传递进来的type值
	 */
	int type=0;
	Context context;
	YZCode yzCode;
	AuthSMSInterface authSMSInterface;
	/**
	 * Shown code only ever passes true: a wrong code shows a toast, and cancelling closes the
	 * dialog with no callback.
	 */
	public interface AuthSMSInterface
	{
		//@type 调用auth时传入的type值
		void authResult(int type,boolean isSuccess);
	}
	/**
	 * 构造方法
	 * @param context
	 * @param dialogStyle 
	 * 
	 */
	public SMSAuthHelper(Context context,int dialogStyle,AuthSMSInterface authSMSInterface)
	{
		this.context=context;
		this.dialogStyle=dialogStyle;
		this.authSMSInterface=authSMSInterface;
	}
	/**
	 * @param type
	 * 使用默认蓝色主题进行短信验证
	 */
	public void auth(int type)
	{
		this.type=type;
		initData();
	}
	/**
	 * 
	 * @param intervalTime 设置间隔时间
	 */
	public void setIntervalTime(int intervalTime)
	{
		this.authTimeInterval=intervalTime;
	}
	/**
	 * @param type  
	 * @param dialogColor
	 * 通过该方法进行短信验证
	 */
	public void auth(int type,int dialogColor)
	{
		this.type=type;
		this.dialogColor=dialogColor;
		initData();
	}
	/**
	 * 距上次发送短信未超过间隔时间时弹出图形验证码，否则直接回调成功
	 */
	private void initData()
	{
		// One YZCode is kept for the helper's lifetime and reused on later auth calls.
		if(yzCode==null)
		yzCode= new YZCode();
		SharedPreferences sPrefs = context.getSharedPreferences(PreferencesName, 0);
		sendTime=sPrefs.getLong(saveDataName,0);
		// Example with the default 300000 ms: a send 2 minutes ago gives 120000, so the captcha is
		// shown, and 6 minutes ago gives 360000, so it passes. With no stored time, 0, the
		// difference is the whole epoch time and it passes.
		if(Math.abs(System.currentTimeMillis()-sendTime)<authTimeInterval)
		{
			LayoutInflater infl = LayoutInflater.from(context);
			View view;
			if(dialogColor==SMSAUTH_BLUE)
			{
				view = infl.inflate(R.layout.view_smsauth, null);
			}
			else if(dialogColor==SMSAUTH_SBLUE)
			{
				view = infl.inflate(R.layout.view_smsauth_sblue, null);
			}
			else
			{
				// Any colour value other than the two named ones uses the blue layout.
				view = infl.inflate(R.layout.view_smsauth, null);
			}
			smsauth_et=(EditText) view.findViewById(R.id.smsauth_et);
			final ImageView smsauth_img=(ImageView) view.findViewById(R.id.smsauth_img);
			smsauth_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					smsauth_img.setImageBitmap(yzCode.createBitmap());
					// The code is read right after each new bitmap so yzCodeStr always matches the
					// picture, and earlier input is cleared.
					yzCodeStr=yzCode.getCode();
					smsauth_et.setText("");
					
				}
			});
			smsauth_img.setImageBitmap(yzCode.createBitmap());
			yzCodeStr=yzCode.getCode();
			smsdialog=new BaseDialog(context, "self_define",dialogStyle, new BaseDialogListener() {
				
				@Override
				public void OnClick(Dialog dialog, View v, String text) {
					dialog.dismiss();
				}
			});
			smsdialog.setSelfDefineView(view);
			smsdialog.setButtonText("","取消");
			if(dialogColor==SMSAUTH_BLUE)
			{
				smsdialog.dialogcancel.setTextColor(Color.parseColor("#5fc1ff"));
			}
			else if(dialogColor==SMSAUTH_SBLUE)
			{
				smsdialog.dialogcancel.setTextColor(Color.parseColor("#097cd9"));
			}
			else if(dialogColor==30)
			{
				smsdialog.dialogsure.setTextColor(Color.parseColor("#22ac38"));
				((TextView) view.findViewById(R.id.title_tv)).setTextColor(Color.parseColor("#22ac38"));
			}
			else if(dialogColor==40)
			{
				smsdialog.dialogsure.setTextColor(Color.parseColor("#1C5FAC"));
				((TextView) view.findViewById(R.id.title_tv)).setTextColor(Color.parseColor("#1C5FAC"));
			}
			else if(dialogColor==50)
			{
				smsdialog.dialogsure.setTextColor(Color.parseColor("#4E5887"));
				((TextView) view.findViewById(R.id.title_tv)).setTextColor(Color.parseColor("#4E5887"));
			}
			smsdialog.dialogtitle.setVisibility(View.GONE);
			smsdialog.show();
			// The keyboard opens 100 ms later through the handler, after show has been called.
			handler.sendEmptyMessageDelayed(HANDLER_OPEN_KEYBOARD, 100);
			smsauth_et.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					try {
						String str=smsauth_et.getText().toString();
						// The check runs only at exactly 4 characters, so a longer entry never
						// matches.
						if(str.length()==4)
						{
							// Compared in lower case, so a code "aB3k" matches the input "AB3K".
							if(yzCodeStr.toLowerCase().equals(str.toLowerCase()))
							{
								if(authSMSInterface!=null)
								{
									authSMSInterface.authResult(type,true);
								}
								if(smsdialog!=null)
								smsdialog.dismiss();
							}
							else
							{
								Toast.makeText(context, "验证失败,请重试!", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		else
			if(authSMSInterface!=null)
			{
				authSMSInterface.authResult(type,true);
			}
		
	}
	
	/**
	 * 短信发送成功
	 */
	public void sendSuccess()
	{
		SharedPreferences sPrefs= context.getSharedPreferences(PreferencesName, 0);
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putLong(saveDataName,System.currentTimeMillis());
		// commit writes synchronously, so an auth called right after sees the new time.
		editor.commit();
	}
	private final int HANDLER_OPEN_KEYBOARD=1;
	/**
	 * A Handler built with no Looper argument uses the constructing thread's Looper, so the helper
	 * must be created on a thread that has one, such as the main thread.
	 */
	Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			if(msg.what==HANDLER_OPEN_KEYBOARD)
			{
				KeyBoardOper.showKeyBoard(context,smsauth_et);
			}
		}
	};
}
