/*
 * Renders a list of class records held in a JSONArray. Each row gets a picture plus a name line
 * and a detail line. setListData replaces the array and clearListData installs an empty one, and
 * both notify the list so it redraws. getView recycles rows through a ViewHolder kept in the view
 * tag, then disposeData fills the row from the record at the same position.
 */
package com.telterio.ccd.module.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.Glide.GlideUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for a JSONArray (that may be null) of class records: each row shows the class picture,
 * its name, type, price and training days.
 */
public class Adapter_HomeList extends BaseAdapter {

    private Context context;

    private JSONArray listData;

    public void clearListData(){

        listData = new JSONArray();
        notifyDataSetChanged();
    }

    /**
     * 设置数据（刷新时，清空原数据）
     */
    public void setListData(JSONArray data) {
        listData = data;
        notifyDataSetChanged();
    }

    public JSONArray getListData() {
        return listData;
    }


    public Adapter_HomeList(Context context, JSONArray listData_t) {

        this.context = context;
        listData = listData_t;

    }

    @Override
    public int getCount() {

        // A null array, from the constructor or setListData(null), counts as zero rows.
        if (listData != null)
            return listData.length();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the record. Callers that need the data read getListData
        // instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        try {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_home_list, null);
                viewHolder = new ViewHolder(view);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Exceptions while filling a row are only logged, and the possibly half-filled view is
            // still returned.
            disposeData(viewHolder, position, view, parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * 为行填充班型数据
     */
    private View disposeData(ViewHolder viewHolder, int position, View view, ViewGroup parent) {
        JSONObject dataJO = listData.optJSONObject(position);
        viewHolder.item_tv1.setText(dataJO.optString("className"));
        // For example, classTypeName "C1", price "3000" and trainDays "30" give "C1  ￥3000  约30天".
        // Missing keys become empty strings.
        viewHolder.item_tv2.setText(dataJO.optString("classTypeName") + "  ￥" + dataJO.optString("price") + "  约" + dataJO.optString("trainDays") + "天");
        // The placeholder is set before any load so that a recycled row does not show the previous
        // class's picture.
        viewHolder.item_img.setImageResource(R.mipmap.logo_ccd_gray_circle);
        if (!dataJO.optString("picture").isEmpty()) {
            GlideUtil.loadRoundCornerImg(context, ApplicationApp.imgIpAdd + "/" + dataJO.optString("picture"), viewHolder.item_img, R.mipmap.logo_ccd_gray_circle);
        }
        return view;
    }


    static class ViewHolder {
        @BindView(R.id.item_img)
        ImageView item_img;
        @BindView(R.id.item_tv1)
        TextView item_tv1;
        @BindView(R.id.item_tv2)
        TextView item_tv2;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
