/*
 * Loads pages of ten messages for the current user on worker threads and appends them on the main
 * thread to a JSON array that the list adapter reads directly. Loading starts in onCreate and
 * resumes whenever the last row scrolls into view. An in-flight flag and the page count from the
 * last reply guard each load. Tapping a row sends a read request in the background and opens the
 * message content in Activity_LocalCodeWeb.
 */
package com.telterio.ccd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.amlocation.SearchLocListViewAdapter;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.elbefen.mynciclib.helper.IntentDispose;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息: the user's messages, newest first, a page more each time the list is scrolled to its
 * end. Opening one marks it read on the back end and refreshes the unread count.
 */
public class Activity_Msg extends Activity_Base {

    private final int HANDLER_LOAD_SUCCESS = 1;
    private final int HANDLER_LOAD_FAIL = 2;

    ListView listView;
    /**
     * The adapter holds this same array object, so appending here and calling notifyDataSetChanged
     * is enough to show new rows.
     */
    JSONArray listData = new JSONArray();
    SearchLocListViewAdapter adapter;
    /** 下一页、总页数（滑到底部时加载下一页） */
    final int PAGE_SIZE = 10;
    /**
     * page is the next page to request and pages is the total from the last reply. Both start at
     * 1, so the first request passes the guard.
     */
    int page = 1, pages = 1;
    boolean isLoading = false;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared on either outcome, so the next scroll to the end can load again,
            // including a retry of a failed page.
            isLoading = false;
            switch (msg.what) {
                case HANDLER_LOAD_SUCCESS:
                    JSONArray records = (JSONArray) msg.obj;
                    for (int i = 0; i < records.length(); i++) listData.put(records.optJSONObject(i));
                    adapter.notifyDataSetChanged();
                    break;
                case HANDLER_LOAD_FAIL:
                    showToast("数据加载失败");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我的消息");
        listView = new ListView(base_context);
        // Each row shows the message's "title" above its "pubtime".
        adapter = new SearchLocListViewAdapter(base_context, listData, "title", "pubtime");
        listView.setAdapter(adapter);
        setContentView(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position matches the listData index because the adapter shows listData
                // in order.
                JSONObject jo = listData.optJSONObject(position);
                readMessage(jo.optString("sid"));
                Bundle b = new Bundle();
                b.putString("title", jo.optString("title"));
                // The server address is passed as url, alongside the message content as webCode.
                b.putString("url", ApplicationApp.ipAdd);
                b.putString("webCode", jo.optString("content"));
                IntentDispose.startActivity(base_context, Activity_LocalCodeWeb.class, b);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The condition is true when the last row is visible; for example, first 5 plus 5
                // visible is at least 10 total. It fires on many scroll events, and the guard in
                // getMessage drops the repeats. totalItemCount > 0 skips the empty list, which the
                // call in onCreate already covers.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) getMessage();
            }
        });
        getMessage();
    }

    public void getMessage() {
        // Example: with pages = 3, page becomes 4 once the third page loads, and further calls
        // return at once. With no user, nothing loads.
        if (ApplicationApp.userId.isEmpty() || isLoading || page > pages) return;
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // status -1: read and unread alike (the back end: 0 unread, 1 read, other all)
                    String result = NetDataLayer.http_getPageMessage(ApplicationApp.userId, -1, page, PAGE_SIZE, "");
                    JSONObject jo = new JSONObject(result);
                    if (CheckData.checkData(base_context, jo) == 0) {
                        // page and pages are updated on the worker thread before the records are
                        // posted. page advances only on success, so a failed page is requested
                        // again.
                        pages = jo.optJSONObject("page").optInt("pages");
                        page++;
                        handler.obtainMessage(HANDLER_LOAD_SUCCESS, jo.optJSONObject("page").optJSONArray("records")).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Bad JSON, a non-zero checkData result and a network error all land here.
                handler.sendEmptyMessage(HANDLER_LOAD_FAIL);
            }
        }).start();
    }

    public void readMessage(final String infoId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_readMessage(ApplicationApp.userId, infoId);
                    if (CheckData.checkData(base_context, new JSONObject(result)) == 0) {
                        // The unread count is refreshed only after the back end accepts the read.
                        // Failures are only logged.
                        Activity_Main.getMessageCount(ApplicationApp.context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
