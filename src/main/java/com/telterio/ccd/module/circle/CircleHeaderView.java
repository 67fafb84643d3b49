/*
 * Builds the header row of a circle post's detail list from one post JSON object and attaches it
 * to the given ListView. The constructor sizes image cells from the screen width and then runs
 * initListHeader. That method picks a one-picture or grid layout, fills in avatar, name, text and
 * time, loads pictures through disposeEXT and loadCircleImage, and offers deletion when the post
 * belongs to the current user. Deletion runs the network call on a worker thread and reports back
 * through handler, which broadcasts the removal and finishes the hosting activity. Tapping a
 * picture opens a preview of all pictures, and tapping the text opens it full screen.
 */
package com.telterio.ccd.module.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.AppHelper;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.elbefen.mynciclib.filechoose.ImgPreview;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.ImageLoader;
import com.elbefen.mynciclib.helper.ScreenUtils;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleHeaderView {

	/**
	 * Message codes the delete thread posts to handler; handleMessage switches on these two
	 * values.
	 */
	public final int UPLOAD_DELETE_SUCCESS = 163; // 圈子数据删除成功

	public final int UPLOAD_DELETE_FAIL = 164; // 圈子数据删除失败
	
	/**
	 * Used for inflating, starting activities and broadcasting; handler casts it to Activity after
	 * a successful delete, so it must be one wherever deletion can happen.
	 */
	Context context = null;
	
	/****view****/
	ListView listView = null;
	
	View headerView = null;
	
	/****数据****/
	JSONObject dataJSON = null;
	
	/**
	 * Side length of one grid cell: a third of the screen width left after 32 dp of margins. For
	 * example, if dip2px gives 96 on a 1080-pixel screen, the cell is (1080 - 96) / 3 = 328
	 * pixels.
	 */
	int imgViewWidth = 0;
	
	int screenWidth = 0;
	
	/****view对象****/
	
	//功能显示
	TextView timetv,delete_tv;
	
	LinearLayout mainlayout,alllayout,extlayout;
	
	LinearLayout imglayout1,imglayout2,imglayout3;
	//用户名
	TextView user_name;
	//回复内容
	TextView user_speak;
	//用户头像
	ImageView userface_iv;
	
	/**
	 * Picture slots in grid order, three per row; slot i gets i as its tag, which the preview uses
	 * as its start position. In the single-picture layout only slot 0 is bound and the rest stay
	 * null.
	 */
	ImageView img[] = new ImageView[9];
	// 加载数据
	BaseDialog loadingDialog = null;
	
	JSONObject product = null;
	
	/**
	 * 加载头部
	 * @param context 上下文
	 * @param listView 列表对象
	 * @param dataJSON 数据
	 */
	public CircleHeaderView(Context context,ListView listView,JSONObject dataJSON,boolean canclick){
		this.context = context;
		this.listView = listView;
		this.dataJSON = dataJSON;
		this.canclick = canclick;
		screenWidth = ScreenUtils.getScreenWidth(context);
		imgViewWidth = (ScreenUtils.getScreenWidth(context)-DataDispose.dip2px(context, 32))/3;
		// Must run last, since initListHeader reads context, dataJSON and imgViewWidth, which are
		// set above.
		initListHeader();
	}
	
	/**
	 * Field initializers run before the constructor body, so the value assigned in the constructor
	 * is not reset to false even though this line comes later in the source.
	 */
	boolean canclick = false;
	/**
	 * 初始化头部列表
	 */
	public void initListHeader(){
		// More than one picture selects the grid layout and binds slots 1 to 8. A missing
		// pictureList makes length() throw; the catch swallows it and the single-picture layout is
		// used below.
		try {
			JSONArray imgArray = dataJSON.optJSONArray("pictureList") ;
			if(imgArray.length() > 1){
				headerView = LayoutInflater.from(context).inflate(R.layout.circle_detail_header1, null);

				imglayout1 = (LinearLayout) headerView.findViewById(R.id.imglayout1);
				imglayout2 = (LinearLayout) headerView.findViewById(R.id.imglayout2);
				imglayout3 = (LinearLayout) headerView.findViewById(R.id.imglayout3);
				
				img[1] = (ImageView) headerView.findViewById(R.id.img2);
				img[2] = (ImageView) headerView.findViewById(R.id.img3);
				img[3] = (ImageView) headerView.findViewById(R.id.img4);
				img[4] = (ImageView) headerView.findViewById(R.id.img5);
				img[5] = (ImageView) headerView.findViewById(R.id.img6);
				img[6] = (ImageView) headerView.findViewById(R.id.img7);
				img[7] = (ImageView) headerView.findViewById(R.id.img8);
				img[8] = (ImageView) headerView.findViewById(R.id.img9);
			}
		} catch (Exception e) {
			
		}
		// Reached with headerView still null for zero or one picture, or when the lookup above
		// failed.
		if(headerView == null){
			headerView = LayoutInflater.from(context).inflate(R.layout.circle_detail_header0, null);
		}
		alllayout = (LinearLayout) headerView.findViewById(R.id.alllayout);
		userface_iv = (ImageView) headerView.findViewById(R.id.userface);
		mainlayout = (LinearLayout) headerView.findViewById(R.id.mainlayout);
		
		user_name = (TextView) headerView.findViewById(R.id.user_name);
		user_speak = (TextView) headerView.findViewById(R.id.user_speak);
		timetv = (TextView) headerView.findViewById(R.id.timetv);
		delete_tv = (TextView) headerView.findViewById(R.id.delete_tv);
		
		extlayout = (LinearLayout) headerView.findViewById(R.id.extlayout);
		
		img[0] = (ImageView) headerView.findViewById(R.id.img1);
		
		// Each slot's tag records its index for netimgClickListener; null slots are skipped.
		for (int i = 0; i < img.length; i++) {
			if(img[i] != null){
				img[i].setTag(i);
			}
		}
		String faceUrl = ApplicationApp.imgIpAdd+dataJSON.optString("stuLogo", "");
		if(faceUrl == null || faceUrl.length() == 0){
			userface_iv.setImageResource(R.mipmap.default_avatar);
		}else{
			String imgUrl = faceUrl.replace("\\", "/");
			ImageLoader.setRoundImageView(imgUrl, userface_iv, ApplicationApp.savePath, ApplicationApp.memoryCache);
		}
		user_name.setText(dataJSON.optString("stuName", ""));
		// Opened from the feed (canclick), the author's avatar leads to his own posts.
		if (canclick) {
			userface_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SomeOneCircleActivity.class);
					intent.putExtra("uid", dataJSON.optString("stuId"));
					intent.putExtra("nickname", dataJSON.optString("stuName"));
					context.startActivity(intent);
				}
			});
		}
		// speakClickListener is set by a field initializer, so it is already non-null when the
		// constructor calls this method.
		user_speak.setOnClickListener(speakClickListener);
		String txtcontent = dataJSON.optString("content", "");
		if(txtcontent == null || txtcontent.length() == 0){
			user_speak.setVisibility(View.GONE);
		}else{
			user_speak.setVisibility(View.VISIBLE);
			// The result is used as the start of an 11-character number, with -1 meaning none.
			// With numberPos 4 and 20 characters of content, 4 + 11 = 15 fits, so characters 4 to
			// 14 become a clickable span. A match that would run past the end falls back to plain
			// text.
			int numberPos = AppHelper.isMobileNumber(txtcontent);
			if(numberPos == -1){
				user_speak.setText(txtcontent);
			}else{
				if(numberPos + 11 <= txtcontent.length()){
					SpannableString spanT = new SpannableString(txtcontent);
					ClickableSpan clickOne = new TelephoneTextViewClickableSpan(context,txtcontent.substring(numberPos, numberPos + 11));
					spanT.setSpan(clickOne, numberPos, numberPos+11,Spanned.SPAN_COMPOSING);
					user_speak.setText(spanT);
				}else{
					user_speak.setText(txtcontent);
				}
			}
		}
		timetv.setText(dataJSON.optString("pubtime"));
		user_name.setTextColor(context.getResources().getColor(R.color.app_color));
		// getJSONArray throws when pictureList is missing or not an array, and the picture area is
		// then hidden instead.
		try {
			disposeEXT(dataJSON.getJSONArray("pictureList"));
		} catch (Exception e) {
			extlayout.setVisibility(View.GONE);
		}
		listView.addHeaderView(headerView);
		delete_tv.setVisibility(View.GONE);
		// The delete button shows only when the post's stuId equals the logged-in user's id;
		// otherwise it stays hidden from the line above.
		if(ApplicationApp.userId.equals(dataJSON.optString("stuId"))){
			delete_tv.setVisibility(View.VISIBLE);
			delete_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					try {
						// Confirmation dialog. Its listener dismisses it first, and only the sure
						// button starts the delete.
						final BaseDialog askDialog = new BaseDialog(context,"base",ApplicationApp.DIALOG_STYLE,new BaseDialogListener() {
							
							@Override
							public void OnClick(Dialog dialog, View v, String editTextStr) {
								dialog.dismiss();
								if(v.getId() == R.id.dialogsure){
									//确认删除
									loadingDialog = new BaseDialog(context,"progress", ApplicationApp.DIALOG_STYLE, null);
									loadingDialog.setProgressText("正在删除中,请稍候...");
									loadingDialog.show();
									// The network call runs off the main thread; its outcome
									// returns through handler, so the dialogs and the activity are
									// touched only on the handler's thread.
									Thread deleteThread = new Thread(new Runnable() {
										
										@Override
										public void run() {
											String result;
											try {
												result = NetDataLayer.http_delCircleMessage(dataJSON.optString("sid"));
												JSONObject resJSON = new JSONObject(result);
												// Only a checkData result of 0 counts as success,
												// and it also flags Circle_Activity_Detail to
												// refresh its list. Any other result or an exception
												// falls through to the failure message.
												if(CheckData.checkData(context,resJSON) == 0){
													Circle_Activity_Detail.refreshList = true;
													handler.sendEmptyMessage(UPLOAD_DELETE_SUCCESS);
													return;
												}
											} catch (Exception e) {
													
													e.printStackTrace();
											}
											handler.sendEmptyMessage(UPLOAD_DELETE_FAIL);
										}
									});
									deleteThread.start();
							
								}else{
									switch(v.getId()){
									case R.id.dialogcannel:
										break;
									}
								}
							}
						});
						// Tapping the dialog's own view outside its buttons closes it without
						// deleting.
						askDialog.mDialogView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								askDialog.dismiss();
							}
						});
						askDialog.setButtonText("确定", "关闭");
						askDialog.setTitleText("提示");
						askDialog.showTitleLine(true);
						try {
							askDialog.setContentText("确定要删除吗？");
						} catch (Exception e) {
							
						}
						askDialog.show();
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	/**
	 * 发送删除的广播
	 * @param data 数据
	 */
	public void sendDeleteCircleBoardCast(JSONObject data){
		try {
			// The action is the package name plus ".delete_circledata", so receivers must register
			// that exact string. The post travels as a JSON string, with position fixed at 0.
			Intent intent = new Intent(context.getPackageName() + ".delete_circledata");
			Bundle bundle = new Bundle();
			bundle.putString("data", data.toString());
			bundle.putInt("position", 0);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置图片布局
	 * @param img 图片对象
	 */
	private void set4WidthLayourParams(ImageView img){
		if(img != null){
			// Forces a square cell imgViewWidth on each side; the view must already have layout
			// params from inflation.
			ViewGroup.LayoutParams lp = img.getLayoutParams();
			lp.height = imgViewWidth;
			lp.width = imgViewWidth;
			img.setLayoutParams(lp);
		}
	}
	
	/**
	 * 加载图片
	 * @param httpUrl 图片地址
	 * @param img 图片对象
	 * @param size 大小
	 */
	private void loadCircleImage(String httpUrl,ImageView img,int size){

		// The grey background shows until the loader fills the slot, and clearing the bitmap first
		// keeps an earlier picture from showing meanwhile.
		img.setOnClickListener(netimgClickListener);
		img.setBackgroundColor(Color.parseColor("#dfdfdf"));
		img.setImageBitmap(null);
		ImageLoader.setImageView(httpUrl, img, ApplicationApp.savePath, ApplicationApp.memoryCache);
	}

	/**
	 * 初始化拓展区域
	 * @param imgArray 图片数据
	 */
	private void disposeEXT(JSONArray imgArray){
		try {
			int imgsize = imgArray.length();
			// Zero pictures hides the area. One picture uses slot 0 at one and a half cells, e.g.
			// 328 * 3 / 2 = 492 pixels.
			if(imgsize == 0){
				extlayout.setVisibility(View.GONE);
				return;
			}else if(imgsize == 1){
				//只有一张图片时显示
				JSONObject imgdata = imgArray.getJSONObject(0);
				{
					extlayout.setVisibility(View.VISIBLE);
					//图片地址
					String imgurl =  ApplicationApp.imgIpAdd + "/" + imgdata.optString("path");
					loadCircleImage(imgurl,img[0],256);
					ViewGroup.LayoutParams lp = img[0].getLayoutParams();
					lp.height = imgViewWidth * 3/2;
					lp.width = imgViewWidth * 3/2;
					img[0].setLayoutParams(lp);
				}
			}else{
				extlayout.setVisibility(View.VISIBLE);	
				// Slots the layout lacks are skipped; each existing slot is sized, loaded and
				// wired to the preview.
				for (int i = 0; i < imgsize; i++) {
					if(null==img[i]){
						continue;
					}
					JSONObject jo = imgArray.getJSONObject(i);
					set4WidthLayourParams(img[i]);
					extlayout.setVisibility(View.VISIBLE);
					//图片地址
					String imgurl =  ApplicationApp.imgIpAdd + "/" + jo.optString("path");
					loadCircleImage(imgurl,img[i],256);
					
					// After slot i is filled, the rest of its row is blanked, and a later picture
					// overwrites the blank. With four pictures, i = 3 blanks slots 4 and 5, so the
					// second row shows one picture and two empty cells.
					if(i == 1 || i == 4 || i == 7){
						img[i+1].setBackgroundColor(Color.parseColor("#00000000"));
						img[i+1].setImageBitmap(null);
						img[i+1].setOnClickListener(null);
					}else if(i == 3 || i == 6){
						img[i+1].setBackgroundColor(Color.parseColor("#00000000"));
						img[i+1].setImageBitmap(null);
						img[i+1].setOnClickListener(null);
						img[i+2].setBackgroundColor(Color.parseColor("#00000000"));
						img[i+2].setImageBitmap(null);
						img[i+2].setOnClickListener(null);
					}
				}
				// Rows are shown by count: 2 to 3 pictures use the first row, 4 to 6 the first two
				// rows, and 7 or more all three.
				if(imgsize >= 2 && imgsize <= 3){
					imglayout1.setVisibility(View.VISIBLE);
					imglayout2.setVisibility(View.GONE);
					imglayout3.setVisibility(View.GONE);
				}else if(imgsize <= 6){
					imglayout1.setVisibility(View.VISIBLE);
					imglayout2.setVisibility(View.VISIBLE);
					imglayout3.setVisibility(View.GONE);
				}else{
					imglayout1.setVisibility(View.VISIBLE);
					imglayout2.setVisibility(View.VISIBLE);
					imglayout3.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 圈子数据上传消息处理
	 */
	public Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case UPLOAD_DELETE_SUCCESS:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Order: dismiss the progress dialog, broadcast the removed post, then close the
				// hosting activity; the cast fails if context is not an Activity.
				sendDeleteCircleBoardCast(dataJSON);
				Activity activity=(Activity)context;
				activity.finish();
				break;
			case UPLOAD_DELETE_FAIL:
				try {
					// On failure the screen stays open and only the progress dialog is hidden, so
					// the user can try again.
					Toast.makeText(context,"删除失败,请重试!",Toast.LENGTH_SHORT).show();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};
	
	public View.OnClickListener netimgClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View view) {
			try {
				// Rebuilds the full URL of every picture the same way disposeEXT does, then opens
				// the preview at the tapped slot's tag. A view without an Integer tag ends in the
				// catch.
				JSONArray imgArray = dataJSON.getJSONArray("pictureList");
				JSONArray data = new JSONArray();
				for (int i = 0; i < imgArray.length(); i++) {
					data.put(ApplicationApp.imgIpAdd + "/" + imgArray.getJSONObject(i).getString("path"));
				}
				Intent intent = new Intent();
				intent.setClass(context, ImgPreview.class);
				intent.putExtra("pos", ((Integer)view.getTag()).intValue());
				ArrayList<String> imgPath = new ArrayList<String>();
				for (int i = 0; i < data.length(); i++) {
					
					imgPath.add(data.getString(i));
				}
				intent.putExtra("imgPath",imgPath);
				intent.putExtra("savePath", ApplicationApp.savePath);
				intent.putExtra("dialogStyle", ApplicationApp.DIALOG_STYLE);
				context.startActivity(intent);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	};
	
	private View.OnClickListener speakClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			try {
				// Opens the post text in its own screen; a post without content throws, and
				// nothing opens.
				String content = dataJSON.getString("content");
				Intent intent = new Intent();
				intent.setClass(context, CircleShowTextActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("content", content);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
