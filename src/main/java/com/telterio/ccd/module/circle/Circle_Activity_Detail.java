/*
 * Shows one post and its comments, taking the post either as a JSON string in the launching
 * intent's extras or by fetching it by id on a worker thread. Once the post is known, init_header
 * builds the list header and a CircleDetailAdapter. The bottom bar opens a reply dialog, and
 * ReplyRunnable posts the reply off the UI thread. Worker threads report back through handler
 * message codes, with shared state in the fields. Leaving broadcasts the current post JSON and its
 * list position, and onDestroy broadcasts a change notice if a reply succeeded.
 */
package com.telterio.ccd.module.circle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Base;
import com.telterio.ccd.activity.Activity_Login;
import com.telterio.ccd.helper.AppHelper;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.CCDProgressDialog;
import com.elbefen.mynciclib.helper.BitmapDispose;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.ImageLoader;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;

import org.json.JSONArray;
import org.json.JSONObject;

/** 校园圈详情页面 */
public class Circle_Activity_Detail extends Activity_Base {
	/**
	 * Distinct codes dispatched by the switch in handler; their values only need to differ from
	 * each other.
	 */
	public final int UPLOAD_UPDATE_COMMENT = 4;
	public final int UPLOAD_ADD_LOCAL_COMMENT = 41;
	public final int UPLOAD_INIT_HEADER = 54;
	public final int UPLOAD_DISMISS_DIALOG = 545;
	public final int UPLOAD_SHOW_TOAST = 162;
	/**
	 * The post being shown, written by the fetch thread and read on the UI thread; onCreate clears
	 * it so a failed parse leaves it null and selects the fetch-by-id path.
	 */
	public static JSONObject dataJSON = null;
	private Context context = null;
	/**
	 * Stays -1 when the post was fetched by id; it is sent back unchanged in back().
	 */
	int position = -1;
	/**
	 * Read only when no usable data extra was given.
	 */
	String tid = "";
	/**
	 * Reset in onCreate and set by a successful reply; onDestroy broadcasts a change only when it
	 * is true.
	 */
	public static boolean refreshList = false;
	ListView listView;
	CircleDetailAdapter adapter;
	CircleHeaderView circleHeaderView;
	SwipeRefreshLayout refreshView;
	// 点赞动画
	Animation praiseAnimation;
	CCDProgressDialog loadingDialog = null;
	/**
	 * Set by a worker thread just before it sends UPLOAD_SHOW_TOAST, then read on the UI thread.
	 */
	String toastStr = "";
	/**
	 * When false, the list is scrolled to row 1 so the header starts out of view.
	 */
	boolean showheader = true;
	boolean canclick = true;
	/**
	 * Poster's logo, taken from the disk cache or downloaded in init_header.
	 */
	Bitmap shareBitmap = null;

	/**
	 * getViewId must run before init, because init configures refreshView and addListener uses the
	 * bar views.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.circle_activity_detail);
		context = Circle_Activity_Detail.this;
		refreshList = false;
		try {
			dataJSON = null;
			// If the extra is not a parsable JSON string, the constructor throws and the catch
			// switches to loading by tid.
			dataJSON = new JSONObject(getIntent().getExtras().getString("data"));
			position = getIntent().getExtras().getInt("position");
		} catch (Exception e) {
			dataJSON = null;
			tid = getIntent().getExtras().getString("tid");
			position = -1;
		}
		try {
			// Bundle.getBoolean returns false for an absent key, so the true default here applies
			// only when reading the extras throws.
			canclick = getIntent().getExtras().getBoolean("canclick");
		} catch (Exception e) {
			canclick = true;
		}
		try {
			showheader = getIntent().getExtras().getBoolean("showheader");
		} catch (Exception e) {
			showheader = true;
		}
		getViewId();
		init();
		addListener();
	}

	@SuppressLint("ResourceAsColor")
	public void init() {
		setTitleText("\u5e16\u5b50\u8be6\u60c5");
		praiseAnimation = AnimationUtils.loadAnimation(context, R.anim.blowup);
		refreshView.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light,
				android.R.color.holo_green_light, android.R.color.holo_orange_light);
		refreshView.setProgressBackgroundColor(R.color.swipe_background_color);
		refreshView.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));
		// Posting through the handler defers header building until after onCreate has finished.
		if (dataJSON != null)
			handler.sendEmptyMessage(UPLOAD_INIT_HEADER);
		else if (tid != null && tid.length() > 0) {
			loadingDialog = new CCDProgressDialog(context);
			loadingDialog.setProgressText("\u6570\u636e\u52a0\u8f7d\u4e2d,\u8bf7\u7a0d\u5019...");
			// Closes the screen if the dialog goes away before a post was loaded.
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (dataJSON == null)
						finish();
				}
			});
			loadingDialog.show();
			getCircleData();
		} else
			finish();
	}

	private void addListener() {
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// 发表评论
		circle_comment_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A true result drops a tap that comes too soon after the previous one.
				if (AppHelper.clickInterval(600))
					return;
				// Users who are not logged in are sent to the login screen instead of the dialog.
				if (ApplicationApp.userId.isEmpty()) {
					Intent loginIntent = new Intent(context, Activity_Login.class);
					startActivity(loginIntent);
				} else {
					try {
						// Empty comment ids make this a reply to the post itself, addressed to its
						// author.
						comment(dataJSON.optString("stuName"), "", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	private void getViewId() {
		listView = (ListView) findViewById(R.id.listView);
		refreshView = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		circle_comment_ll = (LinearLayout) findViewById(R.id.circle_comment_ll);
		circle_comment_iv = (ImageView) findViewById(R.id.circle_comment_iv);
		circle_comment_tv = (TextView) findViewById(R.id.circle_comment_tv);
	}

	// 初始化header
	public void init_header() {
		// Does nothing until dataJSON is set, by the intent or by getCircleData.
		if (dataJSON != null) {
			if (dataJSON.optString("stuLogo").length() > 0) {
				// The cache file name is the MD5 of the full image URL plus "1", under
				// savePath/img/imgcache. On a miss, the image is loaded asynchronously and kept
				// only if loading succeeds.
				shareBitmap = BitmapDispose.getBitmapfrom_Path(ApplicationApp.savePath + "/img/imgcache/"
						+ DataDispose.getStringMD5(ApplicationApp.imgIpAdd + dataJSON.optString("stuLogo")) + "1");
				if (shareBitmap == null) {
					ImageLoader.loadImage(ApplicationApp.imgIpAdd + dataJSON.optString("stuLogo"),
							ApplicationApp.savePath, new ImageLoader.ImageCallBack() {
								@Override
								public void imageLoaded(boolean loadSuccess, String imageUrl, Bitmap bitmap) {
									if (loadSuccess)
										shareBitmap = bitmap;
								}
							});
				}
			}
			// Reply taps on individual comments come back through this callback into comment()
			// with that comment's ids.
			adapter = new CircleDetailAdapter(context, refreshView, listView,
					new LoadMoreCommentDataTask.CirCleCommentOperInterface() {
				@Override
				public void commentOper(String rateename, String commentId, String commentStuId) {
					comment(rateename, commentId, commentStuId);
				}
			});
			circleHeaderView = new CircleHeaderView(context, listView, dataJSON, canclick);
			listView.setAdapter(adapter);
			if (!showheader)
				listView.setSelection(1);
		}
	}

	// 获取校园圈主题
	public void getCircleData() {
		// Network work runs off the UI thread, and results return only through handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetDataLayer.http_getCircleMessage(tid);
					JSONObject orderjo = new JSONObject(result);
					if (CheckData.checkData(context, orderjo) == 0) {
						JSONArray dataArray = new JSONArray(orderjo.optString("data"));
						if (dataArray.length() > 0) {
							dataJSON = dataArray.getJSONObject(0);
							// INIT_HEADER is queued before DISMISS, so by the time the dialog's
							// dismiss listener runs, dataJSON is non-null and the screen stays
							// open; the return skips finish().
							handler.sendEmptyMessage(UPLOAD_INIT_HEADER);
							handler.sendEmptyMessage(UPLOAD_DISMISS_DIALOG);
							return;
						} else {
							// A result with no records shows a toast, then falls through to
							// dismiss and finish.
							toastStr = "\u8be5\u4e3b\u9898\u5df2\u5220\u9664!";
							handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on every failure path: a check failure, an empty result or an exception.
				handler.sendEmptyMessage(UPLOAD_DISMISS_DIALOG);
				finish();
			}
		}).start();
	}

	// 评论方法
	public void comment(String rateename, final String commentId, final String commentStuId) {
		// The dialog is dismissed for any button, and only the confirm button goes on to send.
		final BaseDialog inputDialog = new BaseDialog(context, "input",
				ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
					@Override
					public void OnClick(Dialog dialog, View v, String inputStr) {
						dialog.dismiss();
						if (v.getId() == R.id.dialogsure) {
							// Input that is empty or only whitespace is rejected without a
							// request.
							if (inputStr.trim().length() == 0) {
								Toast.makeText(context, "\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9!", Toast.LENGTH_SHORT).show();
								return;
							}
							try {
								loadingDialog = new CCDProgressDialog(context);
								loadingDialog.show();
								// optInt yields 0 if the post JSON has no sid.
								new Thread(new ReplyRunnable(dataJSON.optInt("sid"), inputStr, commentId, commentStuId))
										.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		inputDialog.dialogtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		inputDialog.setEditTextHint("\u5bf9" + rateename + "\u8bf4:");
		inputDialog.intput_et.setMaxHeight(DataDispose.dip2px(context, 200));
		// Caps the reply at 256 characters.
		inputDialog.intput_et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(256) });
		inputDialog.setTitleText("\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9");
		inputDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the hardware back key through back() so the list screen still gets the broadcast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 返回
	public void back() {
		try {
			// The action is the package name plus ".reset_circledata". It carries the possibly
			// updated post JSON and its original list position.
			Intent intent = new Intent(getPackageName() + ".reset_circledata");
			Bundle b = new Bundle();
			b.putString("data", dataJSON.toString());
			b.putInt("position", position);
			intent.putExtras(b);
			context.sendBroadcast(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Only fires after at least one successful reply on this screen.
		if (refreshList) {
			// 发广播
			IntentDispose.sendBroadcast(context, context.getPackageName() + ".circlechange");
		}
		super.onDestroy();
	}

	/** 线程回复 */
	class ReplyRunnable implements Runnable {
		String commentId = "";
		String commentStuId = "";
		// 回复帖子的id
		int tid = -1;
		// 回复的内容
		String content = "";

		public ReplyRunnable(int tid, String content, String commentId, String commentStuId) {
			this.tid = tid;
			this.commentId = commentId;
			this.commentStuId = commentStuId;
			this.content = content;
		}

		@Override
		public void run() {
			try {
				// For a reply to the post, commentId and commentStuId are empty strings.
				String result = NetDataLayer.http_saveCircleComment("" + tid, ApplicationApp.userId, content, commentId,
						commentStuId);
				JSONObject jo = new JSONObject(result);
				if (CheckData.checkData(context, jo) == 0) {
					// Set before the update message is posted, so onDestroy will broadcast a
					// change.
					refreshList = true;
					handler.sendEmptyMessage(UPLOAD_UPDATE_COMMENT);
				} else {
					toastStr = "\u64cd\u4f5c\u5931\u8d25,\u8bf7\u91cd\u8bd5!";
					handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(UPLOAD_DISMISS_DIALOG);
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread,
	 * where views can be touched.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reloads the comments so the new reply appears; it is skipped if the header was never
			// built.
			case UPLOAD_UPDATE_COMMENT:
				if (adapter != null) {
					adapter.reload();
				}
				break;
			case UPLOAD_INIT_HEADER:
				init_header();
				break;
			// Expects a Bundle string "data" holding one comment's JSON, which is appended to the
			// list without a reload.
			case UPLOAD_ADD_LOCAL_COMMENT:
				try {
					JSONObject jo = new JSONObject(msg.getData().getString("data"));
					adapter.lmCommentTask.addOneComment(jo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Setting the field to null makes a second dismiss message do nothing.
			case UPLOAD_DISMISS_DIALOG:
				try {
					if (loadingDialog != null)
						loadingDialog.dismiss();
					loadingDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
					loadingDialog = null;
				}
				break;
			case UPLOAD_SHOW_TOAST:
				Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Bottom reply bar views, assigned in getViewId.
	 */
	ImageView circle_comment_iv;
	LinearLayout circle_comment_ll;
	public TextView circle_comment_tv;
}
