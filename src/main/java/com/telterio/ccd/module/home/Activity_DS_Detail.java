/*
 * Builds a driving school's detail screen as a ListView whose content is a DS_DetailHeadView
 * header. onCreate builds the views and calls getImgData. getImgData fetches the banner pictures
 * on a worker thread for the school in HomeFragment.currentDS_JO, stores them in imgList and posts
 * HANDLER_SET_BANNER. The handler then fills and starts the header on the main thread. onPause and
 * onDestroy pass on to the header.
 */
package com.telterio.ccd.module.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telterio.ccd.activity.Activity_Base;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 驾校详情: the current school's header (DS_DetailHeadView) with its banner pictures (getDSAdviseList,
 * the items view.BannerHelper shows).
 * Extra "sid" is the school's record id.
 */
public class Activity_DS_Detail extends Activity_Base {

    private final int HANDLER_SET_BANNER = 1;

    String sid = "";
    DS_DetailHeadView headView;
    ListView listView;
    ArrayList<JSONObject> imgList;

    /**
     * The Handler belongs to the main thread's looper because the activity creates it there, so
     * the header is only touched on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_SET_BANNER) {
                headView.setData(imgList);
                headView.start();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // With no extras, getExtras() returns null and the exception is caught, leaving sid as
            // "".
            sid = getIntent().getExtras().getString("sid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The title shows the school's name when one is chosen, otherwise a fixed fallback text.
        setTitleText(HomeFragment.currentDS_JO != null ? HomeFragment.currentDS_JO.optString("dsName") : "驾校详情");

        listView = new ListView(base_context);
        headView = new DS_DetailHeadView(base_context);
        listView.addHeaderView(headView.getView());
        // The empty adapter gives the ListView something to attach, so the header view is laid out
        // with no rows below it.
        listView.setAdapter(new ArrayAdapter<String>(base_context, android.R.layout.simple_list_item_1));
        setContentView(listView);

        getImgData();
    }

    /**
     * 驾校图片
     */
    public void getImgData() {
        // Without a chosen school there is no relateId to ask for, so the banner is never filled.
        if (HomeFragment.currentDS_JO == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_getDSAdviseList(HomeFragment.currentDS_JO.optString("relateId"));
                    JSONObject jo = new JSONObject(result);
                    // Only a zero result from CheckData.checkData leads to the list being read.
                    if (CheckData.checkData(base_context, jo) == 0) {
                        JSONArray data = jo.optJSONArray("list");
                        ArrayList<JSONObject> list = new ArrayList<>();
                        // If the response has no "list" array, data is null and length() throws.
                        // The catch drops the whole update.
                        for (int i = 0; i < data.length(); i++) {
                            list.add(data.optJSONObject(i));
                        }
                        // imgList is assigned before the message is sent, so the handler reads the
                        // complete new list.
                        imgList = list;
                        handler.sendEmptyMessage(HANDLER_SET_BANNER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        headView.pause();
    }

    @Override
    protected void onDestroy() {
        // The header is released before the activity's own teardown.
        headView.onDestroy();
        super.onDestroy();
    }
}
