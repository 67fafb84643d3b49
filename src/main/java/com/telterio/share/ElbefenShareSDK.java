/*
 * Builds share menus that send one stored piece of content (title, body, link, image URL, bitmap
 * or drawable id) to a WeChat chat or Moments, QQ, Weibo, SMS, a QR code dialog or the clipboard.
 * Callers first store content with setShareContent and then open one of the four adddialog
 * methods. Each menu lays out a grid from two parallel lists of labels and icons. On a tap it
 * dispatches by the tapped label to wechatShare, QQshare, weiboShare or sendSMS, and these read
 * the stored fields at tap time. The WeChat and QQ handles are static, so the first instance
 * creates them and every later instance reuses them, while one further method hands payment data
 * to ZhiFuBao.
 */
package com.telterio.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telterio.ccd.R;
import com.telterio.share.weiboapi.WeiBoShare;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogChooseListener;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.elbefen.zhifu.zhifubao.ZhiFuBao;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Instances hold mutable share state that every share method reads, so setShareContent should run
 * before a menu is shown, and a later call changes what an already open menu sends.
 */
public class ElbefenShareSDK {

	/**
	 * Shared by all instances and created only while still null, so the context of the first
	 * instance is the one handed to Tencent.createInstance.
	 */
	public static Tencent mTencent = null;
	/**
	 * Replaced by a new WeiBoShare on every weiboShare call.
	 */
	public WeiBoShare weiboShare = null;
	/**
	 * Static like mTencent: created and registered once, then reused by isWXAppInstalled and
	 * sendReq in every instance.
	 */
	public static IWXAPI wxapi;

	private Context context_share = null;
	/**
	 * Drawable id decoded when no bitmap is set; it is the image fallback for the menus and the
	 * unscaled thumbnail fallback in wechatShare.
	 */
	private int imgResourceId;
	private String title;
	/**
	 * Used in place of title only for Moments shares, that is when wechatShare gets a flag other
	 * than 0 and title is non-empty.
	 */
	private String pengyouquanTitle;
	private String content;
	private String url;
	/**
	 * Sent only to QQ, under the imageUrl key, and only when non-empty.
	 */
	private String imgurl;
	/**
	 * Optional image; if it is null when a menu item is tapped, it is decoded from imgResourceId
	 * and kept for later taps.
	 */
	private Bitmap bitmap;

	public ElbefenShareSDK(Context context) {
		context_share = context;

		// 微信分享开始
		if (wxapi == null) {
			// createWXAPI and registerApp run together under the null check, so the handle is
			// registered in the same step that creates it and never again.
			wxapi = WXAPIFactory.createWXAPI(context, ALLKEY.WX_APP_ID, false);
			wxapi.registerApp(ALLKEY.WX_APP_ID);
		}
		// 微信分享结束

		if (mTencent == null) {
			mTencent = Tencent.createInstance(ALLKEY.QQ_APPID, context);
		}

	}

	// 设置分享的资源
	public void setShareContent(String _title, String _content, String _pengyouquanTitle,
			String _url, String _imgurl,Bitmap res, int _imgResourceId) {

		// 需要分享的新闻
		this.title = _title;
		this.content = _content;
		this.pengyouquanTitle = _pengyouquanTitle;
		this.url = _url;
		this.imgurl = _imgurl;
		this.imgResourceId = _imgResourceId;
		// Every field is overwritten as given, nulls included; a null res makes the next menu tap
		// decode _imgResourceId into this field.
		this.bitmap = res;

	}

	// 显示分享窗体（所有分享平台）
	BaseDialog sharedialog;

	public void adddialog_share(final Context context, int style,
			String share_title) {

		// 分享窗体格子
		final ArrayList<String> list_item_type = new ArrayList<String>();
		// Labels and icon ids are parallel lists: index i of one must match index i of the other,
		// because the grid and the tap handler share the single index itemid.
		final ArrayList<Integer> list_item_value = new ArrayList<Integer>();

		list_item_type.add("微信");
		list_item_type.add("朋友圈");
		list_item_type.add("QQ");
		list_item_type.add("微博");
		list_item_type.add("短信");

		list_item_value.add(R.drawable.share_weixin_no_press);
		list_item_value.add(R.drawable.share_pengyouquan_no_press);
		list_item_value.add(R.drawable.share_qq_no_press);
		list_item_value.add(R.drawable.share_weibo_no_press);
		list_item_value.add(R.drawable.share_msg_no_press);

		// The QR cell is added only when url is non-null with length above zero, so the grid has
		// five cells without a link and six with one.
		if (url != null && url.length() > 0) {
			list_item_type.add("二维码");
			list_item_value.add(R.drawable.share_qr_no_press);
		}

		// The dialog is stored in the sharedialog field, which all four menu methods share. Both
		// listeners close the menu through that field and not through their dialog argument, so
		// opening another menu replaces the one they close.
		sharedialog = new BaseDialog(context, "choice_menut",
				style, new BaseDialogListener() {

					@Override
					public void OnClick(Dialog dialog, View next_view,
							String editTextStr) {
						// The button handler only closes the menu; any exception from finish is
						// printed and swallowed.
						try {
							sharedialog.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		sharedialog.setTitleText(share_title);
		// The itemid passed back to OnItemClick indexes list_item_type, which is why the lists are
		// captured as final locals.
		sharedialog.setgridviewadapter(list_item_type, list_item_value,
				R.layout.share_dialog_item, R.id.share_item_img,
				R.id.share_item_text, new BaseDialogChooseListener() {

					@Override
					public void OnItemClick(Dialog dialog, View view,
							int itemid) {

						try {

							// Decoding here means weiboShare, which uses bitmap directly, gets an
							// image, and it makes wechatShare take its scaled-thumbnail path; the
							// result stays in the field.
							if (bitmap == null) {
								bitmap = BitmapFactory.decodeResource(
										context.getResources(),
										imgResourceId);
							}

							// Dispatch compares the tapped label text, so each literal here must
							// exactly match a string added to list_item_type above; this menu uses
							// 微博 where the other menus use 新浪微博.
							if (list_item_type.get(itemid).equals("微信")) {

								if (wxapi.isWXAppInstalled()) {
									// Flag 0 makes wechatShare target a chat; the 朋友圈 branch
									// passes 1 for Moments.
									wechatShare(0, context);
								} else {
									Toast.makeText(
											context,
											"请检查您的手机是否安装了微信！或者升级微信版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("朋友圈")) {
								if (wxapi.isWXAppInstalled()) {
									wechatShare(1, context);
								} else {
									Toast.makeText(
											context,
											"请检查您的手机是否安装了微信！或者升级微信版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("QQ")) {
								// QQ presence is checked by package name through DataDispose, not
								// through mTencent.
								if (DataDispose.isApplicationInstalled(context,
										"com.tencent.mobileqq")) {
									try {
										QQshare(context);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(context,
											"请检查您的手机是否安装了QQ！或者升级QQ版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("短信")) {

								// The body is wrapped as 【title:content:url】; string concatenation
								// writes a null field as the text null.
								sendSMS("【" + title + ":" + content + ":" + url
										+ "】", context);
								
							} else if (list_item_type.get(itemid).equals("二维码")) {

								Bitmap qrcode = null;

								BaseDialog qRCodeDialog = new BaseDialog(
										context, "self_define",
										100,
										null);

								// The cast needs the menu to have been opened from an Activity;
								// any other context throws here, and the outer catch only prints
								// it.
								View qRCodeView = ((Activity) context)
										.getLayoutInflater().inflate(
												R.layout.share_showqrcode,
												null);
								ImageView qrImg = (ImageView) qRCodeView
										.findViewById(R.id.qrimg);
								TextView textTv = (TextView) qRCodeView
										.findViewById(R.id.txt_hint);

								textTv.setText(share_title);

								// 设置二维码
								qrcode = QRCode.AndroidQREncode(url);

								qrImg.setImageBitmap(qrcode);

								qRCodeDialog.setSelfDefineView(qRCodeView);
								// Hides the QR dialog's own title, since txt_hint already shows
								// share_title.
								qRCodeDialog.dialogtitle.setVisibility(View.GONE);
								qRCodeDialog.setCancelable(true);
								qRCodeDialog.setCanceledOnTouchOutside(true);
								qRCodeDialog.show();

							} else if (list_item_type.get(itemid).equals("微博")) {

								weiboShare(context);

							}
						} catch (Exception e) {
							// Any failure in a share path is printed and swallowed, so the user
							// sees nothing beyond the toasts the paths show themselves.
							e.printStackTrace();
						}

						// Runs after every tap, including after a failed share or a not-installed
						// toast.
						sharedialog.finish();
					}
				});
		sharedialog.setCancelable(true);
		sharedialog.setCanceledOnTouchOutside(true);
		sharedialog.setButtonText("", "取消");
		sharedialog.getWindow().setDimAmount(0); // 设置昏暗度, 为0则完全透明
		sharedialog.show();

	}

	// 显示分享窗体（带复制链接、关闭页面）
	public void adddialog_share_copy(final Context context, int style,
			String share_title, final String url,String UserStatus) {

		// 分享窗体格子
		final ArrayList<String> list_item_type = new ArrayList<String>();
		// This variant takes its own url, which the copy item uses; the share targets still read
		// the url field set by setShareContent. UserStatus must be non-null, since equals is
		// called on it.
		final ArrayList<Integer> list_item_value = new ArrayList<Integer>();

		list_item_type.add("微信");
		list_item_type.add("朋友圈");
		list_item_type.add("QQ");
		list_item_type.add("新浪微博");
		
		// The follow and report cells appear only for the status other, giving eight cells instead
		// of six. The icon adds below repeat the same conditions in the same order so both lists
		// stay aligned.
		if(UserStatus.equals("other")){
			list_item_type.add("关注");
		}
		
		list_item_type.add("复制链接");
		
		if(UserStatus.equals("other")){
			list_item_type.add("举报");
		}
		
		list_item_type.add("关闭页面");

		list_item_value.add(R.drawable.share_weixin_no_press);
		list_item_value.add(R.drawable.share_pengyouquan_no_press);
		list_item_value.add(R.drawable.share_qq_no_press);
		list_item_value.add(R.drawable.share_weibo_no_press);
		
		if(UserStatus.equals("other")){
			list_item_value.add(R.drawable.share_attention);
		}
		
		list_item_value.add(R.drawable.share_copy);
		
		if(UserStatus.equals("other")){
			list_item_value.add(R.drawable.share_report);
		}
		
		list_item_value.add(R.drawable.share_close);

		sharedialog = new BaseDialog(context, "choice_menut",
				style, new BaseDialogListener() {

					@Override
					public void OnClick(Dialog dialog, View next_view,
							String editTextStr) {
						try {
							sharedialog.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// This variant shows no title bar and uses the four-column item layout.
		sharedialog.setNoTitle();
		sharedialog.setgridviewadapter(list_item_type, list_item_value,
				R.layout.share_dialog_item_four, R.id.share_item_img,
				R.id.share_item_text, new BaseDialogChooseListener() {

					@Override
					public void OnItemClick(Dialog dialog, View view,
							int itemid) {

						try {

							if (bitmap == null) {
								bitmap = BitmapFactory.decodeResource(
										context.getResources(),
										imgResourceId);
							}

							if (list_item_type.get(itemid).equals("微信")) {
								if (wxapi.isWXAppInstalled()) {
									wechatShare(0, context);
								} else {
									Toast.makeText(
											context,
											"请检查您的手机是否安装了微信！或者升级微信版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("朋友圈")) {
								if (wxapi.isWXAppInstalled()) {
									wechatShare(1, context);
								} else {
									Toast.makeText(
											context,
											"请检查您的手机是否安装了微信！或者升级微信版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("QQ")) {
								if (DataDispose.isApplicationInstalled(context,
										"com.tencent.mobileqq")) {
									try {
										QQshare(context);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(context,
											"请检查您的手机是否安装了QQ！或者升级QQ版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("新浪微博")) {
								weiboShare(context);
							} else if(list_item_type.get(itemid).equals("复制链接")){
								ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
								// 点击事件中把数据放在剪贴板
								Toast.makeText(context, "链接已复制到剪贴板", Toast.LENGTH_SHORT).show();
								// The text is taken from the url parameter, not from the field.
								cm.setText(url);
							} else if (list_item_type.get(itemid).equals("关闭页面")) {
								// Closes the hosting Activity, not only the menu; a non-Activity
								// context fails the cast, and the catch below only prints it.
								Activity activity = (Activity) context;
								activity.finish();
							} else if (list_item_type.get(itemid).equals("关注")) {
							} else if (list_item_type.get(itemid).equals("举报")) {
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						sharedialog.finish();
					}
				});
		sharedialog.setCancelable(true);
		sharedialog.setCanceledOnTouchOutside(true);
		sharedialog.setButtonText("", "取消");
		sharedialog.getWindow().setDimAmount(0); // 设置昏暗度, 为0则完全透明
		sharedialog.show();

	}

	/**
	 * Same flow as adddialog_share, limited to the four app targets with the four-column layout
	 * and the 新浪微博 label for Weibo; it has no SMS or QR cell.
	 */
	public void adddialog_share1_NoSMS(final Context context, int style,
			String share_title) {

		// 分享窗体格子
		final ArrayList<String> list_item_type = new ArrayList<String>();
		final ArrayList<Integer> list_item_value = new ArrayList<Integer>();

		list_item_type.add("微信");
		list_item_type.add("朋友圈");
		list_item_type.add("QQ");
		list_item_type.add("新浪微博");

		list_item_value.add(R.drawable.share_weixin_no_press);
		list_item_value.add(R.drawable.share_pengyouquan_no_press);
		list_item_value.add(R.drawable.share_qq_no_press);
		list_item_value.add(R.drawable.share_weibo_no_press);

		sharedialog = new BaseDialog(context, "choice_menut",
				style, new BaseDialogListener() {

					@Override
					public void OnClick(Dialog dialog, View next_view,
							String editTextStr) {
						try {
							sharedialog.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		sharedialog.setTitleText(share_title);
		sharedialog.setgridviewadapter(list_item_type, list_item_value,
				R.layout.share_dialog_item_four, R.id.share_item_img,
				R.id.share_item_text, new BaseDialogChooseListener() {

					@Override
					public void OnItemClick(Dialog dialog, View view,
							int itemid) {

						try {

							if (bitmap == null) {
								bitmap = BitmapFactory.decodeResource(
										context.getResources(),
										imgResourceId);
							}

							if (list_item_type.get(itemid).equals("微信")) {
								if (wxapi.isWXAppInstalled()) {
									wechatShare(0, context);
								} else {
									Toast.makeText(
											context,
											"请检查您的手机是否安装了微信！或者升级微信版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("朋友圈")) {
								if (wxapi.isWXAppInstalled()) {
									wechatShare(1, context);
								} else {
									Toast.makeText(
											context,
											"请检查您的手机是否安装了微信！或者升级微信版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("QQ")) {
								if (DataDispose.isApplicationInstalled(context,
										"com.tencent.mobileqq")) {
									try {
										QQshare(context);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(context,
											"请检查您的手机是否安装了QQ！或者升级QQ版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("新浪微博")) {

								weiboShare(context);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						sharedialog.finish();
					}
				});
		sharedialog.setCancelable(true);
		sharedialog.setCanceledOnTouchOutside(true);
		sharedialog.setButtonText("", "取消");
		sharedialog.getWindow().setDimAmount(0); // 设置昏暗度, 为0则完全透明
		sharedialog.show();

	}

	// 显示分享窗体（微信、朋友圈、QQ、短信、二维码）
	public void adddialog_share1(final Context context, int style,
			String share_title) {

		// 分享窗体格子
		final ArrayList<String> list_item_type = new ArrayList<String>();
		// Same flow as adddialog_share without the Weibo cell: four fixed cells, plus the QR cell
		// when url is non-empty.
		final ArrayList<Integer> list_item_value = new ArrayList<Integer>();

		list_item_type.add("微信");
		list_item_type.add("朋友圈");
		list_item_type.add("QQ");
		list_item_type.add("短信");

		list_item_value.add(R.drawable.share_weixin_no_press);
		list_item_value.add(R.drawable.share_pengyouquan_no_press);
		list_item_value.add(R.drawable.share_qq_no_press);
		list_item_value.add(R.drawable.share_msg_no_press);

		if (url != null && url.length() > 0) {
			list_item_type.add("二维码");
			list_item_value.add(R.drawable.share_qr_no_press);
		}

		sharedialog = new BaseDialog(context, "choice_menut",
				style, new BaseDialogListener() {

					@Override
					public void OnClick(Dialog dialog, View next_view,
							String editTextStr) {
						try {
							sharedialog.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		sharedialog.setTitleText(share_title);
		sharedialog.setgridviewadapter(list_item_type, list_item_value,
				R.layout.share_dialog_item, R.id.share_item_img,
				R.id.share_item_text, new BaseDialogChooseListener() {

					@Override
					public void OnItemClick(Dialog dialog, View view,
							int itemid) {

						try {

							if (bitmap == null) {
								bitmap = BitmapFactory.decodeResource(
										context.getResources(),
										imgResourceId);
							}

							if (list_item_type.get(itemid).equals("微信")) {
								if (wxapi.isWXAppInstalled()) {
									wechatShare(0, context);
								} else {
									Toast.makeText(
											context,
											"请检查您的手机是否安装了微信！或者升级微信版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("朋友圈")) {
								if (wxapi.isWXAppInstalled()) {
									wechatShare(1, context);
								} else {
									Toast.makeText(
											context,
											"请检查您的手机是否安装了微信！或者升级微信版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("QQ")) {
								if (DataDispose.isApplicationInstalled(context,
										"com.tencent.mobileqq")) {
									try {
										QQshare(context);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(context,
											"请检查您的手机是否安装了QQ！或者升级QQ版本！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (list_item_type.get(itemid).equals("短信")) {

								sendSMS("【" + title + ":" + content + ":" + url
										+ "】", context);

							} else if (list_item_type.get(itemid).equals("二维码")) {

								Bitmap qrcode = null;

								BaseDialog qRCodeDialog = new BaseDialog(
										context, "self_define",
										100,
										null);

								View qRCodeView = ((Activity) context)
										.getLayoutInflater().inflate(
												R.layout.share_showqrcode,
												null);
								ImageView qrImg = (ImageView) qRCodeView
										.findViewById(R.id.qrimg);
								TextView textTv = (TextView) qRCodeView
										.findViewById(R.id.txt_hint);

								textTv.setText(share_title);

								// 设置二维码
								qrcode = QRCode.AndroidQREncode(url);

								qrImg.setImageBitmap(qrcode);

								qRCodeDialog.setSelfDefineView(qRCodeView);
								qRCodeDialog.dialogtitle.setVisibility(View.GONE);
								qRCodeDialog.setCancelable(true);
								qRCodeDialog.setCanceledOnTouchOutside(true);
								qRCodeDialog.show();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						sharedialog.finish();
					}
				});
		sharedialog.setCancelable(true);
		sharedialog.setCanceledOnTouchOutside(true);
		sharedialog.setButtonText("", "取消");
		sharedialog.getWindow().setDimAmount(0); // 设置昏暗度, 为0则完全透明
		sharedialog.show();

	}

	// 支付宝支付，无需另一端签名（回调广播：boardcastStr）
	public void zhifubao_pay_nosign(Activity act, String boardcastStr, String data) {

		// 支付包支付开始
		ZhiFuBao zfb = new ZhiFuBao(act, "", boardcastStr);
		// data is passed unchanged to the no-sign payment call of a ZhiFuBao bound to act and
		// boardcastStr; nothing is returned here.
		zfb.zhifubaopayNoSign(data);
		// 支付宝支付结束

	}

	/**
	 * Puts into a Bundle only the non-empty values among title, url, content and imgurl, then
	 * posts shareToQQ to the main thread through ThreadManager's handler. ctx must be an Activity
	 * for the cast inside run.
	 */
	public void QQshare(final Context ctx) {
		// qq分享开始
		final Bundle params = new Bundle();

		if (title != null && title.length() > 0) {
			params.putString("title", title);
		}
		if (url != null && url.length() > 0) {
			// 这条分享消息被好友点击后的跳转URL
			params.putString("targetUrl", url);
		}
		if (content != null && content.length() > 0) {
			params.putString("summary", content);
		}
		if (imgurl != null && imgurl.length() > 0) {
			params.putString("imageUrl", imgurl);
			Log.e("tag", "QQshare imgurl=" + imgurl);
		}
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				// With no Tencent instance the share is skipped without any toast.
				if (mTencent != null) {
					mTencent.shareToQQ((Activity) ctx, params,
							new IUiListener() {
								// Each callback shows a toast on ctx and logs under the tag 分享状态;
								// onError also logs the code, detail and message.
								@Override
								public void onCancel() {
									Log.d("分享状态", "onCancel");
									Toast.makeText(ctx, "分享取消",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete(Object response) {
									Toast.makeText(ctx, "分享成功",
											Toast.LENGTH_SHORT).show();
									Log.d("分享状态", "onComplete");
								}

								@Override
								public void onError(UiError e) {
									Toast.makeText(ctx, "分享出错",
											Toast.LENGTH_SHORT).show();
									Log.d("分享状态", "onError=" + e.errorCode + "  "
											+ e.errorDetail + "  "
											+ e.errorMessage);
								}
							});
				}
			}
		});
	}

	public void weiboShare(Context context) {
		try {

			// A fresh WeiBoShare is built from the Activity on each call, and the cast fails for
			// any other context; the catch only prints it.
			weiboShare = new WeiBoShare((Activity) context);

			if (weiboShare.canSendMulMessage()) {

				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

				TextObject textObject = new TextObject();
				// The text is title, 。, content, then the link after 链接：, with any null field
				// written as null.
				textObject.text = title + "。" + content + "  链接：" + url;

				ImageObject imageObject = new ImageObject();
				// The menus fill bitmap before calling this; a direct call sends whatever bitmap
				// setShareContent stored.
				imageObject.setImageObject(bitmap);

				weiboMessage.textObject = textObject;
				weiboMessage.imageObject = imageObject;

				weiboShare.sendMessage(weiboMessage);

			} else {

				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				TextObject textObject = new TextObject();
				textObject.text = title + "。" + content + "  链接：" + url;

				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(bitmap);

				weiboMessage.textObject = textObject;
				weiboMessage.imageObject = imageObject;

				weiboShare.sendMessage(weiboMessage);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Shares a web page link to url. Flag 0 targets a chat and any other value targets Moments;
	 * the same flag also chooses the title.
	 */
	public void wechatShare(int flag, Context context) {
		try {
			// wechat
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);

			// A null or empty title replaces both titles with a fixed notice; otherwise flag 1
			// picks pengyouquanTitle and any other flag picks title.
			if (title == null || title.length() == 0) {
				msg.title = "没有获取到标题！";
			} else {
				if (flag == 1) {
					msg.title = pengyouquanTitle;
				} else {
					msg.title = title;
				}
			}
			// Descriptions shorter than ten characters are replaced: content of length 9 gets the
			// 请点击查看详细！ text, while length 10 is kept.
			if (content == null || content.length() < 10) {
				msg.description = "请点击查看详细！";
			} else {
				msg.description = content;
			}

			Bitmap thumb;
			
			try {
				if(bitmap != null){
					// A set bitmap is scaled to 120 by 120 for the thumbnail; the resource
					// fallback is passed at its decoded size.
					msg.setThumbImage(zoomImage(bitmap, 120, 120));
				}else{
					thumb = BitmapFactory.decodeResource(
							context.getResources(),
							imgResourceId);
					msg.setThumbImage(thumb);
				}
			} catch (Exception e) {
				// If scaling or setting the thumbnail throws, the drawable resource is decoded and
				// used instead.
				thumb = BitmapFactory.decodeResource(
						context.getResources(),
						imgResourceId);
				msg.setThumbImage(thumb);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();

			// The millisecond timestamp serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;

			// A false return only triggers a toast; the request is not retried.
			boolean isReq = wxapi.sendReq(req);
			if (isReq == false) {
				Toast.makeText(context, "调用微信分享失败！",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any other exception while building or sending is reported with one generic toast.
			Toast.makeText(context, "未知错误，请检查您的手机是否安装了微信！或者升级微信版本！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 对图片进行缩放处理
	 * 
	 * @param bgimage
	 *            原始图片
	 * @param newWidth
	 *            要缩放成的宽度
	 * @param newHeight
	 *            要缩放成的高度
	 * @return 缩放后的图片
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		// Each axis is scaled on its own, so the aspect ratio is not kept: a 480×240 image gives
		// factors 0.25 and 0.5 and comes out 120×120.
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// The target sizes are narrowed to float before dividing; createBitmap below takes the
		// whole source region with filtering on, so nothing is cropped.
		float scaleHeight = ((float) newHeight) / height;
		// 设置缩放比例
		matrix.postScale(scaleWidth, scaleHeight);
		// 建立新的位图
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		// 设置缩放后的图片
		return bitmap;
	}

	public void sendSMS(String smsBody, Context context) {

		Uri smsToUri = Uri.parse("smsto:");
		// ACTION_SENDTO with an smsto: URI and no recipient opens a composer, and the sms_body
		// extra prefills the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		// With no app to handle the intent, startActivity throws, and the menu callers catch and
		// print it.
		context.startActivity(intent);

	}
	
	
}
