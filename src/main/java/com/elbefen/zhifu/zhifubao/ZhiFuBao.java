/*
 * Runs an Alipay payment on a background thread and reports the outcome on the thread that created
 * this object, through a Handler. zhifubaopayNoSign passes a ready-built order string to
 * PayTask.payV2 and posts the result map as an SDK_PAY_FLAG message. The handler wraps that map in
 * PayResult and shows a dialog whose text depends on whether the status is "9000". An
 * SDK_SUCCESS_SKIP_FLAG message instead dismisses the progress dialog, shows a toast and sends a
 * broadcast with the action given to the constructor.
 */
package com.elbefen.zhifu.zhifubao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.telterio.ccd.view.DialogExplain;
import com.elbefen.mynciclib.lib.BaseDialog;

import java.util.Map;

public class ZhiFuBao {

	/**
	 * The handler routes on these message codes, so they must stay distinct.
	 */
	private static final int SDK_PAY_FLAG = 31;

	private static final int SDK_SUCCESS_SKIP_FLAG = 33;

	/**
	 * Used as the action of the success broadcast.
	 */
	String boardcastStr;

	BaseDialog progressDialog;

	Activity activity;

	/**
	 * Copied into the success broadcast's extras.
	 */
	public String payid = "";

	public ZhiFuBao(Activity activity, String payid,String boardcastStr) {
		this.activity = activity;
		this.payid = payid;
		this.boardcastStr = boardcastStr;
	}
	/**
	 * 支付宝不用签名
	 * 
	 * @category 支付宝不用签名
	 * 
	 */
	public void zhifubaopayNoSign(final String payInfo) {
		// payV2 blocks until the user finishes paying, so it runs on its own thread; exceptions
		// are only printed, and the caller gets no signal.
		try {
			// 支付线程
			Runnable payRunnable_nosigin = new Runnable() {

				@Override
				public void run() {
					try {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(activity);
						// 调用支付接口，获取支付结果
						Map<String, String> result = alipay.payV2(payInfo,
								true);

						// The result goes through the handler because dialogs and toasts must be
						// shown from the thread that owns the UI.
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			Thread payThread = new Thread(payRunnable_nosigin);
			payThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a one-button dialog with info as its text; the button's callback takes no action of
	 * its own.
	 */
	private static void showDialog(Activity context, String info) {
		DialogExplain explain = new DialogExplain(context,
				new DialogExplain.ExplainInterface() {

					@Override
					public void click() {

					}
				});
		explain.setButtonText("确定");
		explain.setContentText(info);
		explain.show();
	}

	/**
	 * 不用签名 Handler
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				try {
					PayResult payResult = new PayResult(
							(Map<String, String>) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// "9000" is Alipay's success status; the memo is appended in both cases, and a
					// bad message object is caught and reported with a toast.
					if (TextUtils.equals(resultStatus, "9000")) {
						showDialog(activity, "充值成功！" + payResult.getMemo());
					} else {
						showDialog(activity, "充值失败: " + payResult.getMemo());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "调用支付宝失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			case SDK_SUCCESS_SKIP_FLAG:// 支付成功
				progressDialog.dismiss();
				Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();

				// The broadcast carries payresult "0" and the payment id as string extras.
				Intent intent = new Intent(boardcastStr);
				Bundle bd = new Bundle();
				bd.putString("payresult", "0");
				bd.putString("payid", payid);
				intent.putExtras(bd);
				activity.sendBroadcast(intent);

				break;
			default:
				break;
			}
		};
	};

}
