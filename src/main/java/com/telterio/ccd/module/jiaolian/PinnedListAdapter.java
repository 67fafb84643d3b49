/*
 * Feeds a pinned-section list of contacts in which header rows carry a pinyin initial and person
 * rows carry a name, level, avatar and phone number. Each element's ishead flag drives everything:
 * it picks the view type, which type is pinned, which layout is inflated and which holder fields
 * are filled. The section indexer maps a letter to the first header row whose text starts with
 * that letter. The call icon on each person row opens a confirmation dialog that can pass the
 * number to the phone's dialer.
 */
package com.telterio.ccd.module.jiaolian;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.Glide.GlideUtil;
import com.telterio.ccd.view.CustomRoundAngleImageView;
import com.telterio.ccd.view.PinnedSectionListView;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;

import java.util.ArrayList;

public class PinnedListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * The caller's list reference is stored as is; setListData swaps it and redraws, and every
	 * lookup below reads it by position.
	 */
	private ArrayList<JiaoLianContent> listData = null;
	private Context context;
	public SectionIndexer sectionIndexer;

	public PinnedListAdapter(Context context, ArrayList<JiaoLianContent> tlistData) {
		this.context = context;
		listData = tlistData;
		sectionIndexer = new SectionIndexer() {
			@Override
			public int getSectionForPosition(int position) {
				return 0;
			}

			@Override
			public Object[] getSections() {
				return null;
			}

			@Override
			public int getPositionForSection(int section) {
				// Scans rows in order and returns the first header whose upper-cased first letter
				// equals the section code, so section 'B' (66) matches a header whose text starts
				// with "b" or "B"; returns -1 when no header matches.
				JiaoLianContent mContent = null;
				for (int i = 0; i < PinnedListAdapter.this.getCount(); i++) {
					mContent = listData.get(i);
					String initial = mContent.pyhead.substring(0, 1);
					char firstChar = initial.toUpperCase().charAt(0);
					if (firstChar == section && listData.get(i).ishead) {
						return i;
					}
				}
				return -1;
			}
		};
	}

	public ArrayList<JiaoLianContent> getListData() {
		return listData;
	}

	public void setListData(ArrayList<JiaoLianContent> listdata) {
		listData = listdata;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list throws here and is reported as zero rows.
		try {
			return this.listData.size();
		} catch (Exception e) {
			return 0;
		}

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		boolean ishead;
		// Header rows are type 1 and person rows type 0; a failed lookup falls back to type 0.
		try {
			ishead = listData.get(position).ishead;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		if (ishead == true) {
			return 1;
		} else {
			return 0;
		}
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
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows (type 1) stay pinned to the top while scrolling.
		return viewType == 1;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		try {
			ViewHolder viewHolder;
			// Because getItemViewType separates the two kinds, ListView recycles a view only into
			// a row of the same kind, so the holder in the tag matches the inflated layout.
			if (listData.get(pos).ishead) {
				if (view == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(context).inflate(
							R.layout.item_pinned_city_list_head, null);
					viewHolder.head_tv = (TextView) view.findViewById(R.id.head_tv);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) view.getTag();
				}
				viewHolder.head_tv.setText(listData.get(pos).pyhead);

			} else {
				if (view == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(context).inflate(
							R.layout.item_pinned_city_list, null);
					viewHolder.line = view.findViewById(R.id.line);
					viewHolder.user_img = (CustomRoundAngleImageView) view.findViewById(R.id.user_img);
					viewHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
					viewHolder.phone_tv = (TextView) view.findViewById(R.id.phone_tv);
					viewHolder.call_img = (ImageView) view.findViewById(R.id.call_img);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) view.getTag();
				}
				viewHolder.name_tv.setText(listData.get(pos).name);
				viewHolder.phone_tv.setText(listData.get(pos).level+"职业资格");
				// The avatar URL is the image host, then "/", then the row's imgurl.
				GlideUtil.loadRoundImg(context,ApplicationApp.imgIpAdd+"/"+listData.get(pos).imgurl,viewHolder.user_img,R.mipmap.default_avatar);
				// A new listener is set on every bind, so a recycled row dials the number at its
				// current position, not the one it was first built for.
				viewHolder.call_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseDialog mBaseDialog = new BaseDialog(context, "base",
								ApplicationApp.DIALOG_STYLE,
								new BaseDialogListener() {

									@Override
									public void OnClick(Dialog dialog, View view,
														String editTextStr) {

										dialog.dismiss();

										// Only the dialogcancel button starts the dialer with the
										// row's number; dialogok just closes the dialog.
										switch (view.getId()) {
											case R.id.dialogcancel:
												Intent intentCall = new Intent(
														Intent.ACTION_DIAL,
														Uri.parse("tel:"
																+ listData.get(pos).phone));

												// NEW_TASK lets the dialer start even when context
												// is not an Activity.
												intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(intentCall);
												break;
											case R.id.dialogok:
												break;
										}

									}
								});
						mBaseDialog.setContentText(listData.get(pos).phone);
						mBaseDialog.setTitleText("是否拨打电话");
						mBaseDialog.dialogtitle
								.setTextColor(context
										.getResources().getColor(
												R.color.app_color));
						mBaseDialog.setButtonText("取消", "呼叫");
						mBaseDialog.show();
					}
				});
				// Hides the divider on the first person under a header, so no line sits directly
				// below a header.
				if (listData.get(pos-1).ishead){
					viewHolder.line.setVisibility(View.GONE);
				}else{
					viewHolder.line.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// Any failed lookup ends the bind early and returns the view as it stands.
			e.printStackTrace();
			return view;
		}

		return view;
	}


	class ViewHolder {
		TextView name_tv,phone_tv,head_tv;
		CustomRoundAngleImageView user_img;
		ImageView call_img;
		View line;
	}
}
