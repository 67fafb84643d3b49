package com.telterio.ccd.module.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.telterio.ccd.R;

import org.json.JSONArray;

/**
 * Adapter for a JSONArray that may be null. Rows are inflated from item_home_list but not yet
 * filled with any data.
 */
public class Adapter_HomeList extends BaseAdapter {

    private Context context;

    private JSONArray listData;

    public void clearListData(){

        // An empty array is used instead of null, so getCount returns 0 without a null check.
        listData = new JSONArray();
        notifyDataSetChanged();
    }

    /**
     * 设置数据（刷新时，清空原数据）
     */
    public void setListData(JSONArray data) {
        // Replaces the data without copying it, so later changes to data show up after the next
        // notify.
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

        if (listData != null)
            return listData.length();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the JSON item, so callers must index listData themselves.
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

            disposeData(viewHolder, position, view, parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Currently leaves the row unchanged.
     */
    private View disposeData(ViewHolder viewHolder, int position, View view, ViewGroup parent) {
        return view;
    }


    static class ViewHolder {

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
