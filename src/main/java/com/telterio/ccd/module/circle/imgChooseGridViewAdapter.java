/*
 * Adapts a list of ImgFileContent entries to a grid of image tiles. Entries of type "data" show a
 * picture loaded from their path, and entries of type "addimg" show a fixed add icon. Loaded
 * bitmaps are kept in a SmartMemoryCache keyed by path, so rebinding a tile reuses them until
 * clearBitmap empties the cache. The adapter changes the same list object it was given: a tap on a
 * tile's delete icon removes that entry, puts the add tile back when needed, refreshes the grid
 * and sets the grid's height from the new item count.
 */
package com.telterio.ccd.module.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telterio.ccd.R;
import com.elbefen.mynciclib.helper.BitmapDispose;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.lib.SmartMemoryCache;

import java.io.File;
import java.util.List;

class imgChooseGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<ImgFileContent> listData = null;
	private GridView gridView=null;
	public imgChooseGridViewAdapter(Context context,
			List<ImgFileContent> listData,GridView gridView) {
		super();
		this.context = context;
		this.listData = listData;
		this.gridView=gridView;
		this.memoryCache=new SmartMemoryCache();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.circle_imgchoose_item, null);
				viewHolder.img=(ImageView)convertView.findViewById(R.id.img);
				viewHolder.delete_img=(ImageView)convertView.findViewById(R.id.delete_img);
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Views are recycled, so the position is tagged again on each bind; the shared
			// delete_img listener reads it back to know which entry to remove.
			viewHolder.delete_img.setTag(Integer.valueOf(position));
			viewHolder.delete_img.setOnClickListener(delete_img);
			
			// Entries of any other type get no binding, and any exception is only printed, so the
			// recycled view keeps its old content.
			if(listData.get(position).getType().equals("data")){
				disposeData(viewHolder,position,convertView,parent);
			}else if(listData.get(position).getType().equals("addimg")){
				return	disposeAddImg(viewHolder,position,convertView,parent);
			}
		}catch(Exception e){
			e.printStackTrace();
		}


		return convertView;
	}
	private View disposeData(ViewHolder viewHolder,int position,View convertView,ViewGroup parent){
		viewHolder.delete_img.setVisibility(View.VISIBLE);
		viewHolder.img.setTag(Integer.valueOf(position));

		// A cache miss loads the file with 300 as the width argument and stores the result; a
		// failure inside the try stores nothing and leaves the tile's previous image.
		if(memoryCache.get(listData.get(position).getPath())==null){
			File imgfile=new File(listData.get(position).getPath());
			if(imgfile!=null){
				try{
					Bitmap bitmap=BitmapDispose.getBitmapWithWidth(listData.get(position).getPath(), 300);
					viewHolder.img.setImageBitmap(bitmap);
					memoryCache.put(listData.get(position).getPath(), bitmap);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{
			viewHolder.img.setImageBitmap(memoryCache.get(listData.get(position).getPath()));
		}
		return convertView;
	}
	/**
	 * Holds bitmaps keyed by file path; it is filled by disposeData and emptied by clearBitmap.
	 */
	public SmartMemoryCache memoryCache;

	public void clearBitmap(){
		memoryCache.clear();
	}
	private View disposeAddImg(ViewHolder viewHolder,int position,View convertView,ViewGroup parent){
		viewHolder.delete_img.setVisibility(View.GONE);
		viewHolder.img.setImageResource(R.drawable.addimg);
		return convertView;
	}
	
	/**
	 * Stored as the row view's tag so a recycled view skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView img;
		ImageView delete_img;
	}
	private View.OnClickListener delete_img=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			try{
				// The tag is unboxed to int, so the remove below is List.remove(int) by index, not
				// remove(Object).
				int position=(Integer)v.getTag();
				// a full grid holds no "add" tile; bring it back before removing an image
				if(listData.size()==9){
					// For example, with nine data entries the add tile is appended (ten items),
					// one image is removed, and nine remain with the add tile last.
					if(listData.get(listData.size()-1).getType().equals("data")){
						listData.add(new ImgFileContent("addimg",-1,""));
					}
				}

				listData.remove(position);
				notifyDataSetChanged();
				// resize the grid to the number of rows it now needs
				LinearLayout.LayoutParams layoutparams=(LinearLayout.LayoutParams)gridView.getLayoutParams();
				// Heights step by 77dp: one to four items give 97dp, five to eight give 174dp, and
				// nine or more give 251dp.
				if(listData.size()<5){
					layoutparams.height=DataDispose.dip2px(context, 97);
				}else if(listData.size()<9){
					layoutparams.height=DataDispose.dip2px(context, 174);
				}else if(listData.size()>=9){
					layoutparams.height=DataDispose.dip2px(context, 251);
				}
				gridView.setLayoutParams(layoutparams);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
}
