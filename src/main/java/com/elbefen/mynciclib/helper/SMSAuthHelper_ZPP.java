/*
 * Uses the same time window as SMSAuthHelper and the same stored send time: within
 * authTimeInterval of the last recorded send, auth shows a SlideVerificationDialog for
 * projectType, otherwise it calls back true at once. Callers are expected to send the SMS inside
 * the callback and then call sendSuccess to record the time.
 */
package com.elbefen.mynciclib.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbefen.mynciclib.base.slideverfication.SlideVerificationDialog;

/**
 * 短信登录集成，限制获取验证码的间隔，间隔时间设定为5分钟<br>
 * 通常在点击发送验证码之前，调用auth方法，并传入成功回调接口，在返回中正式发送验证码<br>
 * 发送成功之后调用sendSuccess方法，记录验证码发送时间。
 */
public class SMSAuthHelper_ZPP {
	 
	private final String PreferencesName="smsauth";//xml文件名字
	private final String saveDataName="sendTime";//存储文件
	/**
	 * 两次短信之间的间隔，单位/毫秒。5分钟
	 */
	private int authTimeInterval=1000*60*5;
	/**
	 * 上一次短信发送的时间
	 */
	long sendTime=0;
	Context context;
	AuthSMSInterface authSMSInterface;
	public interface AuthSMSInterface
	{
		//@param isSuccess  是否成功
		void authResult(boolean isSuccess);
	}
	/**
	 * 构造方法
	 * @param context
	 * @param authSMSInterface 
	 * 
	 */
	public SMSAuthHelper_ZPP(Context context,AuthSMSInterface authSMSInterface)
	{
		this.context=context;
		this.authSMSInterface=authSMSInterface;
	}
	/**
	 * 
	 * @param intervalTime 设置间隔时间
	 */
	public void setIntervalTime(int intervalTime)
	{
		this.authTimeInterval=intervalTime;
	}
	String projectType="";
	/**
	 * @param projectType  
	 * 获取验证码时调用该接口，进入验证
	 */
	public void auth(String projectType)
	{
		this.projectType=projectType;
		initData();
	}
	
	/**
	 * 距上次发送短信未超过间隔时间时弹出行为验证，否则直接回调成功
	 */
	private void initData()
	{
		SharedPreferences sPrefs = context.getSharedPreferences(PreferencesName, 0);
		sendTime=sPrefs.getLong(saveDataName,0);
		// Math.abs makes a stored time in the future also count as recent when within the
		// interval. With 5 minutes, a send 4 minutes ago shows the slide check.
		if(Math.abs(System.currentTimeMillis()-sendTime)<authTimeInterval)
		{
			//行为验证!!
			slideVerificationDialog = new SlideVerificationDialog(context,projectType,new SlideVerificationDialog.SlideVerificationInterface() {
				
				@Override
				public void verificationResult(boolean isSuccess, int falseNums) {
					// The failure count is ignored, and a failed check produces no callback at
					// all, so callers wait rather than get false.
					if(isSuccess)
					{
						if(authSMSInterface!=null)
						authSMSInterface.authResult(true);
					}
				}
			});
			slideVerificationDialog.show();
			
		}else{
			if(authSMSInterface!=null)
			{
				authSMSInterface.authResult(true);
			}
		}
	}
	/**
	 * 行为验证!!
	 */
	SlideVerificationDialog slideVerificationDialog;
	
	/**
	 * 短信发送成功
	 */
	public void sendSuccess()
	{
		SharedPreferences sPrefs= context.getSharedPreferences(PreferencesName, 0);
		SharedPreferences.Editor editor = sPrefs.edit();
		// commit stores the time synchronously, so the next auth sees it.
		editor.putLong(saveDataName,System.currentTimeMillis());
		editor.commit();
	}
}
