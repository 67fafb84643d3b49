/*
 * Shows a list of image paths as zoomable full-screen pages in a ViewPager, and in select mode
 * lets the user check images up to a limit and return them. onCreate reads paths and options from
 * the intent extras, or, when asked, all images found by a MediaStore query. Each page takes its
 * bitmap from the static BitmapCache. On a miss it starts a LoadPicAsyncTask, or decodes on the UI
 * thread while a task is already running. The page listener, the select box listener, the send
 * button and the handler all share nowpage and select_path. Back returns the selection with result
 * code 11 and send uses code 2; in watch mode a tap closes the screen and a long press offers to
 * save the image.
 */
package com.elbefen.mynciclib.filechoose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbefen.mynciclib.R;
import com.elbefen.mynciclib.helper.BitmapCache;
import com.elbefen.mynciclib.helper.BitmapDispose;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogChooseListener;
import com.elbefen.mynciclib.photoview.HackyViewPager;
import com.elbefen.mynciclib.photoview.PhotoView;
import com.elbefen.mynciclib.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class LibPreviewImageActivity extends Activity {
	BaseDialog chooseDialog;
	BaseDialog dialog;
	private JSONArray imgurlArray;
	RelativeLayout mainlayout;
	ImageView[] pointimg;
	LinearLayout pointlayout;
	private ViewPager mViewPager;
	private TextView preview_top_number_text;
	/**
	 * Index of the page on screen, written by onPageSelected; the select box listener, send button
	 * and handler use it to find the current path.
	 */
	private int nowpage = 0;
	private Button preview_top_send_btn;
	private LinearLayout preview_back_btn;
	private CheckBox preview_select_cbox,preview_original_cbox;
	private RelativeLayout preview_bottom_relout,preview_top_relout;
	private LinearLayout preview_original_linout,preview_select_linout;
	/**
	 * Maximum number of images that may be selected, read from the "optional" extra; also the
	 * denominator in the send button label.
	 */
	private int optional=1;
	private Context context=null;
	
	private ArrayList<String> imgpathArray=null;//图片资源
	private ArrayList<String> select_path=null;//选中源
	
	private int isfrinend=0;//是否是朋友
	SamplePagerAdapter adapter=null;//获取到适配器
	/**
	 * False from the moment a LoadPicAsyncTask is constructed until its onPostExecute runs;
	 * instantiateItem reads it to choose between background loading and a synchronous decode.
	 */
	private boolean isdownfinis=true;//完成下载
	private boolean ischooseall=false;//读本地所有图片
	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 * 结束前触发垃圾回收
	 */
	@Override
	public void finish() {
		System.gc();
		super.finish();
	}

	private LoadPicAsyncTask mTask;
	int pos=0;//要展示浏览的图片下标
	boolean iswatching=false;//是否是浏览
	final String[] praisemItems = { "保存", "取消" };
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e("", "点击了图片关闭！！！！！！！！！！！！");
			LibPreviewImageActivity.this.finish();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_preview);
		mViewPager = (HackyViewPager) findViewById(R.id.preview_hackyviewpager);
		preview_top_number_text=(TextView) findViewById(R.id.preview_top_textview);
		preview_top_send_btn=(Button) findViewById(R.id.preview_but_send);
		preview_back_btn=(LinearLayout) findViewById(R.id.preview_but_back);
		preview_select_cbox=(CheckBox) findViewById(R.id.preview_checkBox_select);
		preview_original_cbox=(CheckBox) findViewById(R.id.preview_checkBox_soriginalimage);
		preview_original_linout=(LinearLayout) findViewById(R.id.preview_checkbox_box);
		preview_select_linout=(LinearLayout) findViewById(R.id.preview_checkbox_box2);
		preview_bottom_relout=(RelativeLayout) findViewById(R.id.relativeLayout2);
		preview_top_relout=(RelativeLayout) findViewById(R.id.relativeLayout1);
		// Each extra is read in its own try because getExtras() is null when the intent has no
		// extras; a failed read leaves the field's default, so pos stays 0.
		try {
			pos=this.getIntent().getExtras().getInt("pos");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			iswatching=this.getIntent().getExtras().getBoolean("iswatching");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			imgpathArray=this.getIntent().getExtras().getStringArrayList("path");
		} catch (Exception e) {
		}
		if(iswatching){//只是浏览的
			preview_top_relout.setVisibility(View.GONE);
		}
		else{//有选择的
			try {
				// Bundle.getInt gives 0 for an absent key, so this catch only runs when there are
				// no extras at all, and the activity then closes before the adapter is set.
				isfrinend=this.getIntent().getExtras().getInt("isfriend");
				optional=this.getIntent().getExtras().getInt("optional");
			} catch (Exception e) {
				Toast.makeText(context, "未获取到图片", Toast.LENGTH_SHORT).show();
				this.finish();
				return;
			}
			try {
				// In choose-all mode the list from the "path" extra is replaced by every image the
				// MediaStore query returns.
				ischooseall=this.getIntent().getExtras().getBoolean("ischooseall");
				if(ischooseall)
				{
					imgpathArray=listAlldir();//获取本地所有的图片资源
				}
			} catch (Exception e) {
				ischooseall=false;
			}
			try {
				select_path=this.getIntent().getExtras().getStringArrayList("path_select");
			} catch (Exception e) {
				Toast.makeText(context, "未获取到图片", Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
		// An absent path list or a failed media query leaves an empty list, so the pager has no
		// pages.
		if(imgpathArray==null)imgpathArray=new ArrayList<String>();
		// The counter is 1-based: with five images it starts as "1/5".
		if(imgpathArray.size()>0)preview_top_number_text.setText(1+"/"+imgpathArray.size());
		adapter=new SamplePagerAdapter(imgpathArray);
		mViewPager.setAdapter(adapter);
		addListener();
		// This runs after addListener, so when pos is not 0 the page change listener fires and
		// updates nowpage, the counter and the box for that page.
		mViewPager.setCurrentItem(pos);
		if(iswatching){
			preview_top_send_btn.setVisibility(View.GONE);
			preview_bottom_relout.setVisibility(View.GONE);
		}
		else{
			// The original-image option row is visible only when the "isfriend" extra is 0.
			if(isfrinend==0)preview_original_linout.setVisibility(View.VISIBLE);
			else preview_original_linout.setVisibility(View.GONE);
			// The select box starts checked only when every listed image, at least one, is already
			// selected.
			if(imgpathArray.size()>0&&imgpathArray.size()==select_path.size())preview_select_cbox.setChecked(true);
			// The label shows the selected count over the limit, for example 3 selected with
			// optional 9 gives "确定(3/9)".
			if(select_path.size()>0)preview_top_send_btn.setText("确定("+select_path.size()+"/"+optional+")");
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 * 按系统返回键触发
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hands the current selection to the caller with code 11 instead of the default back
		// handling; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				Intent data=new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("path", select_path);//all select path
				data.putExtras(bundle);
				this.setResult(11, data);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Attaches the back button, page change, send button and select box listeners; all of them
	 * work on nowpage and select_path.
	 */
	public void addListener(){
		preview_back_btn.setOnClickListener(new View.OnClickListener() {//按返回键关闭
			@Override
			public void onClick(View arg0) {
				try {
					Intent data=new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("path", select_path);
					data.putExtras(bundle);
					LibPreviewImageActivity.this.setResult(11, data);
					LibPreviewImageActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            	
            }

            // Setting the box here also fires the box listener with the new nowpage, but that only
            // adds a path already present or removes one already absent, so the selection itself
            // is unchanged.
            public void onPageSelected(int position) {
            	try {
					String savepath=imgpathArray.get(position);//获得图片存储路径
			    	nowpage=position;//记录当前页码
			    	if(imgpathArray.size()>0){
			    		preview_top_number_text.setText(position+1+"/"+imgpathArray.size());
				    	Boolean selected = false;
				    	for (int j = 0; j < select_path.size(); j++) {
				    		if (select_path.get(j).equals(savepath)) selected = true;
				    	}
				    	preview_select_cbox.setChecked(selected);
            	    }
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
        });
		
		
		
		
		preview_top_send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					Intent data=new Intent();
					Bundle bundle = new Bundle();//保存所有已经选择的路径
					// With nothing selected, confirming sends the image on the current page as the
					// only choice.
					if(select_path.size()==0)select_path.add(imgpathArray.get(nowpage).toString());
					bundle.putStringArrayList("path", select_path);
					data.putExtras(bundle);
					LibPreviewImageActivity.this.setResult(2, data);
					LibPreviewImageActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		preview_select_cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking adds the current path once, if the limit allows; unchecking removes it.
				// For example, with optional 1 and one path chosen, checking another page shows
				// the toast and posts message 1. The handler then unchecks the box because that
				// path is not in select_path, and this listener runs again with isChecked false.
				String savepath=imgpathArray.get(nowpage);//获得图片存储路径
				if (isChecked) {//如果没有在select_path中就添加
					Boolean notSelected = true;
					for (int j = 0; j < select_path.size(); j++) {
						if (select_path.get(j).equals(savepath)) notSelected = false;
					}
					if (notSelected) {
						if (select_path.size() < optional) {//小于限制可以选择
							select_path.add(imgpathArray.get(nowpage));
						} else {
							Toast.makeText(LibPreviewImageActivity.this, "最多只可以选择"+optional+"张图片！", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(UPLOAD_DATA1);
						}
					}
				} else {//取消选中移除
					for (int i = 0; i < select_path.size(); i++) {
						if (select_path.get(i).equals(savepath)) {
							select_path.remove(i);
						}
					}
				}
				//设置top显示
				preview_top_send_btn.setText("确定("+select_path.size()+"/"+optional+")");
				// At zero selections the plain label replaces the count label set just above.
				if(select_path.size()<1)preview_top_send_btn.setText("确定");
			}
		});
	}
	


	

	public final int UPLOAD_DATA1 = 1;
	public final int UPLOAD_DATA2 = 2;
	/**
	 * Message 1 sets the select box to whether the current page's image is selected. It is used by
	 * the limit rollback, where that unchecks the box, and after listing all images.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_DATA1:
				try {
					preview_select_cbox.setChecked(select_path.contains(imgpathArray.get(nowpage)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	
	/**
	 * Queries the external images content URI for the file path column, newest ID first, and
	 * returns absolute paths; on any exception it returns null, which onCreate turns into an empty
	 * list. The ACTION_PICK intent is only used to obtain that URI.
	 */
	public  ArrayList<String> listAlldir() {
		ArrayList<String> list=new ArrayList<String>();
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			Uri mImageUri = intent.getData();

			String[] proj = { MediaStore.Images.Media.DATA };

			// 查询本地所有图片，按ID倒序
			Cursor cursor = getContentResolver().query(mImageUri, proj, null, null,
					MediaStore.Images.Media._ID + " DESC");
			// The projection has a single column, so index 0 is the DATA path.
			while (cursor.moveToNext()) {
				// 获取图片路径
				String path = cursor.getString(0);
				list.add(new File(path).getAbsolutePath());
			}
			cursor.close();
			// The box is set 10 ms later, after the pager has been set up in onCreate, so it keeps
			// the current page's image selected if the passed selection holds it.
			handler.sendEmptyMessageDelayed(UPLOAD_DATA1, 10);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	

	
	/**
	 * Static, so decoded bitmaps keyed by path are shared across instances of this activity and
	 * outlive each one.
	 */
	public static BitmapCache bc = new BitmapCache();//获取获得缓存图片
	
	
	

/**
 * Builds one page per path on demand; since the page object is the inflated view itself,
 * destroyItem just removes it from the container.
 */
class SamplePagerAdapter extends PagerAdapter {
	
		private ArrayList<String> pathArray=null;
		public SamplePagerAdapter(ArrayList<String> imgpathArray){
			pathArray=imgpathArray;
		} 
	
        @Override
        public int getCount() {
        	if(pathArray==null)return 0;
        	return pathArray.size();
        }
        @Override
        public void notifyDataSetChanged() {
        	super.notifyDataSetChanged();
        }
 
        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            
        	 // Now just add PhotoView to ViewPager and return it
        	View view = LayoutInflater.from(context).inflate(R.layout.preview_item, null);
        	final PhotoView photoView = ((PhotoView) view.findViewById(R.id.iv_photo));
        	String savepath=pathArray.get(position);
        	
    		try {
				// A cached bitmap is shown at once; on a miss the placeholder is shown until
				// decoding finishes.
				if(bc.getBitmap(savepath)!=null){
					photoView.setImageBitmap(bc.getBitmap(savepath));
				}
				else {
					photoView.setImageResource(R.drawable.photo_imgbg);
					// Only one background task runs at a time. While it runs, other pages, such as
					// the neighbours the pager prepares, are decoded at width 1024 on the UI
					// thread and cached. Each task gets its own new cached thread pool.
					if(isdownfinis){
						mTask=new LoadPicAsyncTask(savepath,photoView);
						mTask.executeOnExecutor(Executors.newCachedThreadPool(),new String[]{});
					}
					else {
						Bitmap bitmap=BitmapDispose.getBitmapWithWidth(savepath, 1024);
						bc.putBitmap(savepath, bitmap);
						photoView.setImageBitmap(bc.getBitmap(savepath));
					}
				}
				// Tap to close and long press to save are attached only in watch mode.
				if(iswatching){
					photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
						@Override
						public void onViewTap(View arg0, float arg1, float arg2) {
							LibPreviewImageActivity.this.finish();
						}
					});
					
					photoView.setOnLongClickListener(new View.OnLongClickListener() {
						final String[] mItems2 = { "保存到本地", "取消" };
						@Override
						public boolean onLongClick(View v) {
							BaseDialog choosedialog = new BaseDialog(context, "list_choose", 100,null);
							choosedialog.setCancelable(true);
							choosedialog.setCanceledOnTouchOutside(true);
							choosedialog.setTitleLeft();
							choosedialog.setTitleText("操作信息");
							choosedialog.setChooseItem(mItems2, 16, new BaseDialogChooseListener() {
								@SuppressLint("SimpleDateFormat")
								@Override
								public void OnItemClick(Dialog dialog, View view, int itemid) {
									dialog.dismiss();
									if (itemid == 0) {//保存到本地
										try{
											String savePath=Environment.getExternalStorageDirectory().getPath();
											if(savePath==null||savePath.length()==0){
												Toast.makeText(context, "请插入存储卡!", Toast.LENGTH_SHORT).show();
												return;
											}
											// The file is named after the current time in
											// milliseconds and placed in SampleAppDownLoad under
											// the external storage root.
											savePath=savePath+"/SampleAppDownLoad/"+System.currentTimeMillis()+".jpg";
											
											// Saves the bitmap the view currently displays, not
											// the file at the page's path.
											Bitmap savebit=BitmapDispose.drawableToBitmap(photoView.getDrawable());
											if(savebit!=null){
												BitmapDispose.saveBitmap_JPEG(savePath,savebit, 90);//保存图片
												Toast.makeText(context, "图片已保存至:根目录SampleAppDownLoad文件夹", Toast.LENGTH_LONG).show();
												// Asks the media scanner to index the new file so
												// other apps can list it.
												MediaScannerConnection.scanFile(LibPreviewImageActivity.this, new String[] { savePath }, null, null);
											}
											else {
												Toast.makeText(context, "图片获取失败!", Toast.LENGTH_SHORT).show();
											}
											
								        } catch (Exception e) {
								        	e.printStackTrace();
								        }
									}
									else if (itemid == 1) {
										Log.e("","定位到消息");
									}
								}
							});
							choosedialog.show();
							// Returning false leaves the long click unconsumed.
							return false;
						}
					});
				}
				
			} catch (Exception e) {
				// Any failure while setting up the page falls back to the placeholder image.
				photoView.setImageResource(R.drawable.photo_imgbg);
			}
        	container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }
        
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    
	
	
	
	//线程加载图片
	public class LoadPicAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		PhotoView photoView;
		String pathuri="";
		/**
		 * The flag is cleared here on the UI thread, so instantiateItem sees it as false before
		 * the task starts.
		 */
		public LoadPicAsyncTask(String uri,PhotoView photoView) {
			pathuri=uri;
			this.photoView=photoView;
			isdownfinis=false;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap=null;
			try {
				
				// Decodes at a width limit of 1024, the same limit used by the synchronous path in
				// instantiateItem.
				bitmap=BitmapDispose.getBitmapWithWidth(pathuri, 1024);
				Log.e("tag","bitmap.getByteCount()="+bitmap.getByteCount());
				bc.putBitmap(pathuri, bitmap);//保存缓存图片
				if(bitmap==null){
					Log.e("tag","xxxxxxxxxxxxx");
				}
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			try {
				// The image is read back from the cache by path instead of using result, so what
				// the view shows is whatever the cache holds for that path.
				if(bc.getBitmap(pathuri)!=null){
					photoView.setImageBitmap(bc.getBitmap(pathuri));
				}
				else {
					Log.e("tag","bc.getBitmap(pathuri)");
				}
			} catch (Exception e) {
			}
			// Cleared whether or not a bitmap was produced, so the next cache miss starts a new
			// task.
			isdownfinis=true;
		}
	}
	
}
