/*
 * Base ListView adapter that keeps its rows in one JSONArray. setListData replaces the array,
 * clearListData empties it and addListData extends it, and each of these redraws the list.
 * Subclasses build the row views in getViewData.
 */
package com.telterio.ccd.libs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;

public abstract class Adapter_LoadMore extends BaseAdapter {
    /**
     * setListData stores the caller's array itself, not a copy, so later addListData calls append
     * into that same array.
     */
    public JSONArray listData = null;
    private Context context;

    public Adapter_LoadMore(Context context) {
        this.context=context;
        listData = new JSONArray();
    }

    public void clearListData(){
        listData = new JSONArray();
        notifyDataSetChanged();
    }

    public void setListData(JSONArray listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    public void addListData(JSONArray datas) {
        if(datas!=null){
            for(int i=0;i<datas.length();i++){
                listData.put(datas.optJSONObject(i));
            }
        }
        notifyDataSetChanged();
    }

    public JSONArray getListData() {
        return listData;
    }

    @Override
    public int getCount() {
        // A null listData passed to setListData counts as zero rows.
        if(listData!=null){
            return listData.length();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data has to be read from listData, which is
        // public.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            return getViewData(position,convertView,parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public abstract View getViewData(int position, View convertView, ViewGroup parent) ;

}
