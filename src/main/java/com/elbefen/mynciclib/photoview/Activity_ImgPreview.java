/*
 * Full-screen pager that shows a list of image URLs, loading each page's bitmap into a PhotoView
 * with Volley. startPreview is the entry point: it packs the start position and a JSON array
 * string into the Intent, and it also fills static fields that the activity reads later. Init
 * parses the array, builds SamplePagerAdapter and keeps the "n/total" title in step with swipes.
 * Long-pressing a photo asks for confirmation and saves the shown drawable as a JPEG under
 * save_path.
 */
package com.elbefen.mynciclib.photoview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.elbefen.mynciclib.R;
import com.elbefen.mynciclib.helper.BitmapDispose;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.elbefen.mynciclib.lib.SystemBarTintManager;

import org.json.JSONArray;
import org.json.JSONException;

public class Activity_ImgPreview extends Activity{
	/**
	 * Static, so it holds the value from the most recent startPreview call and is shared by all
	 * instances.
	 */
	private static int drawableId; 
	private View leftView, rightView;
	String imgurl = "";
	private Context context = null;
	private JSONArray imgurlArray = null;
	private ViewPager mViewPager;
	RequestQueue mQueue;

	/**
	 * imgurl must be a JSON array string; for example, ["u1","u2"] with position 1 starts on u2.
	 */
	public static void startPreview(Activity context, int position,String imgurl,int appDrawableId) {
		Intent intent = new Intent(context, Activity_ImgPreview.class);
		intent.putExtra("position", position);
		intent.putExtra("imgurl", imgurl);
		ImageDialogShow.createFileDir(context);
		// Saved files therefore land at createFileDir(...) + "/Img/<millis>.jpg".
		save_path=ImageDialogShow.createFileDir(context)+"/Img/";
		drawableId = appDrawableId;
		String appName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getApplication().getPackageName(), 0);
			appName  = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
			// Set only when the package lookup succeeds; otherwise titletextStr keeps its previous
			// value.
			titletextStr = appName + "图片分享";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		context.startActivity(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ss_activity_imgpreview);
		SystemBarTintManager.setSystemTitleColor(this,Color.parseColor("#000000"), false);
		Init();
	}

	private TextView title_tv;// 标题栏中间标题
	
	public void Init() {
		leftView = findViewById(R.id.leftView);
		rightView = findViewById(R.id.rightView);
		title_tv = (TextView) findViewById(R.id.title_tv);
		
		context = this;

		// Each activity instance creates its own Volley queue, and every page request is added to
		// it.
		mQueue = Volley.newRequestQueue(context);

		mViewPager = (HackyViewPager) findViewById(R.id.previewviewpager);
		// A missing extra, or a string that is not a JSON array, lands in the catch and closes the
		// activity at once.
		try {
			imgurlArray = new JSONArray(getIntent().getExtras().getString(
					"imgurl"));
		} catch (Exception e) {
			Toast.makeText(context, "未获取到图片", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		try {
			// getInt returns 0 for an absent key; the catch covers a null extras Bundle.
			position = getIntent().getExtras().getInt("position");
		} catch (Exception e) {
			position = 0;
		}
		adapter=new SamplePagerAdapter(imgurlArray);
		mViewPager.setAdapter(adapter);
		try {
			// The title is 1-based: position 2 in a 5-element array shows "3/5".
			title_tv.setText((position + 1) + "/" + imgurlArray.length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				try {
					imgurl = imgurlArray.getString(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				title_tv.setText((position + 1) + "/" + imgurlArray.length());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		rightView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// share_bitmap is reset to null on each click, before any response can fill
					// it.
					share_bitmap = null;
					ImageRequest imageRequest = new ImageRequest(imgurlArray.getString(position),
							new Response.Listener<Bitmap>() {

								@Override
								public void onResponse(Bitmap response) {
									try {
										share_bitmap = response;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
					});
				
					String path_string = imgurlArray.getString(mViewPager.getCurrentItem());
				
				} 
				catch (Exception e) {
					e.printStackTrace();
					Log.e("Text", "抛出了异常：" + e.getMessage());
					Log.e("Text", "图片ID：" + drawableId);
				}
			}
		});

		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Called after the adapter and listener are in place, so a nonzero start fires
		// onPageSelected and sets imgurl; a start at 0 leaves imgurl empty.
		mViewPager.setCurrentItem(position);
	}

	int position=0;
	SamplePagerAdapter adapter =null;
	/**
	 * The page key is the inflated view itself, so isViewFromObject compares identity and
	 * destroyItem removes that view; setPrimaryItem records the current page for the save dialog.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private JSONArray imgurlArray = null;
		public SamplePagerAdapter(JSONArray imgurlArray) {
			this.imgurlArray = imgurlArray;
		}
		private View mCurrentView;
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mCurrentView = (View) object;
		}
		public View getPrimaryItem() {
			return mCurrentView;
		}
		@Override
		public int getCount() {
			// A null array gives zero pages instead of throwing.
			if (imgurlArray == null) {
				return 0;
			}
			return imgurlArray.length();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.viewpager_item, null);
			final PhotoView photoView = (PhotoView) view
					.findViewById(R.id.iv_photo);
			// In Volley's ImageRequest, maxWidth and maxHeight of 0 mean no scaling; RGB_565 uses
			// 2 bytes per pixel instead of 4.
			try {
				ImageRequest imageRequest = new ImageRequest(imgurlArray.getString(position),
						new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap response) {
								try {
									photoView.setImageBitmap(response);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								try {
									// A failed request and an unreadable array entry both show the
									// loading drawable.
									photoView.setImageResource(R.drawable.loading);
								} catch (Exception em) {
									em.printStackTrace();
								}
							}
						});
				mQueue.add(imageRequest);
			} catch (Exception e) {
				photoView.setImageResource(R.drawable.loading);
			}
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					BaseDialog dialog =new BaseDialog(context, "base", 1, new BaseDialogListener() {
						@Override
						public void OnClick(Dialog dialog, View view,
								String editTextStr) {
							// The dialog is cancelled for any button; the image is saved only for
							// dialogsure.
							dialog.cancel();
							if(view.getId()==R.id.dialogsure){
								try {
									// Reads the primary item, not this page's photoView, so the
									// saved image is the page currently shown.
									PhotoView photoView=(PhotoView)adapter.getPrimaryItem().findViewById(R.id.iv_photo);
									
									Bitmap savebit=BitmapDispose.drawableToBitmap(photoView.getDrawable());
									if(savebit!=null){
										String save=save_path+System.currentTimeMillis()+".jpg";
										// JPEG quality is 90.
										BitmapDispose.saveBitmap_JPEG(save,savebit,90);
										Toast.makeText(context, "图片已保存至"+save, Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(context, "图片获取失败!", Toast.LENGTH_SHORT).show();
									}
									savebit.recycle();
								} catch (Exception e) {
									Toast.makeText(context, "图片获取失败!", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
							
						}
					});
					dialog.setTitleText("提示");
					dialog.setContentText("确定要保存图片吗？");
					dialog.setButtonText("确定", "取消");
					dialog.show();
					return false;
				}
			});
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	/**
	 * Filled only by startPreview; when it is empty the save path is just "<millis>.jpg".
	 */
	static String save_path="";
	private void showtoast(String m) {
		Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
	}
	BaseDialog dialog;
	static String sharetext = "查看图片";
	static String titletextStr = "";
	Bitmap share_bitmap = null;
}
