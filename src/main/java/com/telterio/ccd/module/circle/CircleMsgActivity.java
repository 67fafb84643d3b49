/*
 * Shows the user's circle notifications as a paged list that loads more rows while scrolling and
 * starts over on pull-to-refresh. getCircleMsgData starts at most one GetDataRunnalbe thread. That
 * thread posts topicNewsList with unReadMsgCount as the page size and the current page, then hands
 * the parsed rows to the main thread through loadDataList and handler. On the main thread they are
 * appended to listData, the same list the adapter draws. The field page drives paging: -1 before
 * loading starts, 0 after a short page ends it, otherwise the next page number to ask for.
 */
package com.telterio.ccd.module.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Base;
import com.telterio.ccd.helper.AppHelper;
import com.telterio.ccd.helper.CheckData;
import com.elbefen.mynciclib.helper.DataDispose;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleMsgActivity extends Activity_Base {

    /**
     * Message codes sent from the fetch thread to handler: append the loaded rows, show a network
     * error toast, and stop the refresh spinner.
     */
    public final int UPLOAD_LOAD_SUCCESS = 0x001, UPLOAD_LOAD_ERROR = 0x005, UPLOAD_REFRESH_FINISH = 0x007;
    /**
     * Rows shown in the list, shared by reference with the adapter; every clear and addAll on it
     * runs on the main thread.
     */
    List<JSONObject> listData = new ArrayList<JSONObject>();
    /**
     * Last page parsed by the fetch thread, replaced by a new list each time and read by handler
     * on UPLOAD_LOAD_SUCCESS.
     */
    List<JSONObject> loadDataList = new ArrayList<>();
    ListView circlelistview;
    private SwipeRefreshLayout mSwipeRefresh;
    Thread getThread = null;
    private Context context = null;
    CircleMsgAdapter adapter;
    View load_more_footer;
    /**
     * Read from the launch intent; while paging it doubles as the limit sent to topicNewsList, and
     * loadMoreInit sets it to 20.
     */
    private int unReadMsgCount = 0;
    private int page = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_msg);
        context = CircleMsgActivity.this;
        // Order matters: getviewId finds the views that init and addListener use, and init creates
        // the adapter that the refresh and click listeners call.
        getviewId();
        init();
        addListener();
    }


    @SuppressLint("ResourceAsColor")
    public void addListener() {

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleMsgActivity.this.finish();
            }
        });

        rightView.setVisibility(View.GONE);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh starts again at page 1 with an empty list, keeping the current
                // unReadMsgCount as the page size.
                page = 1;
                listData.clear();
                adapter.notifyDataSetChanged();
                getCircleMsgData();
            }
        });
        // Starts a fetch for the current page; when init left page at -1 (unread messages waiting
        // behind the footer), the thread loads nothing and only stops the spinner.
        getCircleMsgData();
        mSwipeRefresh.setRefreshing(true);

        // 信息详情
        circlelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Returns without opening anything when AppHelper.clickInterval(500) returns
                    // true.
                    if (AppHelper.clickInterval(500)) {
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setClass(context, Circle_Activity_Detail.class);
                    Bundle b = new Bundle();
                    // The detail screen receives the row's topic_id as "tid"; a missing topic_id
                    // throws JSONException, caught below, so nothing opens.
                    b.putString("tid", listData.get(position).getString("topic_id"));
                    b.putBoolean("showheader", true);
                    intent.putExtras(b);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @SuppressLint("ResourceAsColor")
    private void getviewId() {
        circlelistview = (ListView) findViewById(R.id.circlelistview);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.circlelist_swiperefresh);

        mSwipeRefresh.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        mSwipeRefresh.setProgressBackgroundColor(R.color.swipe_background_color);

    }

    private void init() {
        setTitleText(ApplicationApp.nickName);
        rightView.setVisibility(View.GONE);

        // Inflated without a parent; it is attached only as a list footer when there are unread
        // messages.
        load_more_footer = LayoutInflater.from(this).inflate(
                R.layout.load_more_footer, null);
        mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));
        adapter = new CircleMsgAdapter(context, listData);
        circlelistview.setAdapter(adapter);

        try {
            // getExtras() is null when the intent has no extras, and the resulting exception falls
            // back to 0.
            unReadMsgCount = this.getIntent().getExtras().getInt("unReadMsgCount");
        } catch (Exception e) {
            unReadMsgCount = 0;
            e.printStackTrace();
        }
        // With unread messages the list waits behind the load-more footer, and tapping the footer
        // removes it and starts paging; otherwise paging starts at once.
        if (unReadMsgCount > 0) {
            circlelistview.addFooterView(load_more_footer);
            adapter.notifyDataSetChanged();
            load_more_footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    circlelistview.removeFooterView(load_more_footer);
                    adapter.notifyDataSetChanged();
                    loadMoreInit();
                }
            });
        } else {
            loadMoreInit();
        }

    }

    /**
     * Starts paging from page 1 with a page size of 20, clears the list, fetches, and installs the
     * scroll listener that asks for later pages.
     */
    public void loadMoreInit() {
        page = 1;
        unReadMsgCount = 20;
        listData.clear();
        adapter.notifyDataSetChanged();
        getCircleMsgData();
        mSwipeRefresh.setRefreshing(true);
        circlelistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Fetches when scrolling stops near the end while paging is active; e.g. 40
                    // rows loaded and last visible position 25 give 25 + 20 = 45 > 40, so page 3
                    // is requested, while at page 0 nothing is asked.
                    if (view.getLastVisiblePosition() + 20 > listData.size() && page != 0 && page != -1) {
                        getCircleMsgData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        try {
            // Removes the footer in case it is still attached, which is the case when paging
            // starts without a tap on it.
            circlelistview.removeFooterView(load_more_footer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread with the activity, so its messages run there; this is where
     * listData and the views change.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case UPLOAD_LOAD_SUCCESS:
                    // Appends rather than replaces; a refresh or loadMoreInit clears listData
                    // first.
                    listData.addAll(loadDataList);
                    adapter.notifyDataSetChanged();
                    break;
                case UPLOAD_LOAD_ERROR:
                    Toast.makeText(context, "网络连接异常!", Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_REFRESH_FINISH:
                    mSwipeRefresh.setRefreshing(false);
                    break;

            }
            super.handleMessage(msg);
        }

    };

    public void getCircleMsgData() {
        // Only one fetch thread runs at a time; a call while one is alive is dropped, not queued.
        if (getThread == null || !getThread.isAlive()) {
            getThread = new Thread(new GetDataRunnalbe());
            getThread.start();
        }
    }

    public class GetDataRunnalbe implements Runnable {

        @Override
        public void run() {
            try {
                // page below 1: paging not started (-1) or ended (0).
                if (page > 0) {
                    JSONObject jo = new JSONObject(CircleNetDataLayer.topicNewsList(unReadMsgCount, page));
                    // Accepts the response only when CheckData.checkData returns 0 and it holds a
                    // "data" array; otherwise the throw sends UPLOAD_LOAD_ERROR through the catch.
                    JSONArray data = CheckData.checkData(context, jo) == 0 ? jo.optJSONArray("data") : null;
                    if (data == null) throw new Exception("topicNewsList failed: " + jo);
                    List<JSONObject> list = new ArrayList<JSONObject>();
                    for (int i = 0; i < data.length(); i++) list.add(data.getJSONObject(i));
                    // A page shorter than the limit is the last: with limit 20, a full page of 20
                    // rows moves page from 2 to 3, while 7 rows set it to 0 and stop further
                    // fetches.
                    page = list.size() < unReadMsgCount ? 0 : page + 1;
                    // loadDataList is set before the message is sent, so handler appends this
                    // page.
                    loadDataList = list;
                    handler.sendEmptyMessage(UPLOAD_LOAD_SUCCESS);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(UPLOAD_LOAD_ERROR);
            }
            // Sent on every path (success, error or a skipped fetch), so the refresh spinner
            // always stops.
            handler.sendEmptyMessage(UPLOAD_REFRESH_FINISH);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; other keys, such as volume, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
