/*
 * Shows the rows of a JSONArray in the platform's two-line list row, reading each line's text by
 * key from the row's JSON object. The array is read live, so callers append to it and then call
 * notifyDataSetChanged.
 */
package com.telterio.ccd.amlocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of a place search: the place's name ("showtext") over its detail ("detail"). Other lists of
 * JSON rows give the keys of their two lines.
 */
public class SearchLocListViewAdapter extends BaseAdapter {
    private Context context;
    private JSONArray listData;
    private String textKey, detailKey;

    public SearchLocListViewAdapter(Context context, JSONArray listData) {
        // The place-search defaults are "showtext" for the first line and "detail" for the second.
        this(context, listData, "showtext", "detail");
    }

    public SearchLocListViewAdapter(Context context, JSONArray listData, String textKey, String detailKey) {
        this.context = context;
        this.listData = listData;
        this.textKey = textKey;
        this.detailKey = detailKey;
    }

    @Override
    public int getCount() {
        // A null array shows an empty list.
        return listData == null ? 0 : listData.length();
    }

    @Override
    public Object getItem(int position) {
        return listData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Reuses a recycled row when one is given. Inflating with attachToRoot set to false
            // leaves adding the row to its parent to the list view.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // A missing key reads as "" through optString, so that line stays blank.
        JSONObject jo = listData.optJSONObject(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(jo.optString(textKey));
        ((TextView) view.findViewById(android.R.id.text2)).setText(jo.optString(detailKey));
        return view;
    }
}
