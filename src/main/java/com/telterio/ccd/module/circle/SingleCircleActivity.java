/*
 * Shows one user's topic posts in a pull-to-refresh list that loads more pages as the user
 * scrolls. onCreate builds the views, registers the observer and broadcast receiver, and starts a
 * background fetch. GetDataRunnalbe calls CircleNetDataLayer.topicList for one page, stores the
 * returned array in tempcircledata and posts message codes to handler. On the main thread, handler
 * merges that array into listData and either rebinds or refreshes the CircleAdapter. curDataPos
 * tracks paging and decides whether scrolling may fetch more; broadcasts for edited or deleted
 * posts replace or remove entries by id, and a logout notice closes the screen.
 */
package com.telterio.ccd.module.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.libs.AppObserverInterface;
import com.telterio.ccd.libs.AppObserverManager;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.DLog;
import com.elbefen.mynciclib.lib.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleCircleActivity extends Activity implements AppObserverInterface {
    /**
     * Request code that onActivityResult checks before adding a returned post to the top of the
     * list.
     */
    public final int SEND_CONTENT = 12;
    /**
     * The UPLOAD_* values are message codes for handler; a fetch posts FIRST_PAGE or NEXT_PAGE
     * followed by REFRESH_OVER, or NET_ERROR followed by REFRESH_OVER.
     */
    public final int UPLOAD_FIRST_PAGE = 0x01;
    public final int UPLOAD_NEXT_PAGE = 0x02;
    public final int UPLOAD_DATA3 = 0x03;
    public final int UPLOAD_DATA4 = 0X04;
    public final int UPLOAD_NET_ERROR = 0x05;
    public final int UPLOAD_REMOVEFOOTER = 0X06;
    public final int UPLOAD_REFRESH_OVER = 0X07;
    public final int UPLOAD_LOAD_CACHE_DATA = 0x09;
    public final int UPLOAD_NOTIFI_CHANGE = 0x0a;
    public View leftView;
    public LinearLayout rightView;
    public LinearLayout rightView1;
    public TextView rightView_text;
    public TextView rightView1_text;
    public TextView title_text;
    public LinearLayout mainlayout;
    public RelativeLayout app_title_main;
    public View addView;
    public Context base_context;
    public View base_title_bottom_line;
    /**
     * listData is the list every CircleAdapter here is built over, so changes to it appear after
     * notifyDataSetChanged; cachelist is copied into it by UPLOAD_LOAD_CACHE_DATA and then
     * emptied.
     */
    List<JSONObject> listData = new ArrayList<JSONObject>();
    List<JSONObject> cachelist = new ArrayList<JSONObject>();
    /**
     * Holds the current fetch thread; getCircleData starts a new one only when this is null or
     * finished, so a request made while a fetch runs is dropped.
     */
    Thread getThread = null;
    ListView circlelistview;
    private Context context = null;
    String tid = "";
    /**
     * Written by the fetch thread just before it posts a message, and read by handler when that
     * message is handled.
     */
    JSONArray tempcircledata;
    CircleAdapter adapter;
    /**
     * Page size: a next page with fewer entries than this is treated as the last one.
     */
    int percount = 20;
    private SwipeRefreshLayout mSwipeRefresh;
    ImageView empty_img;
    BaseDialog ti_dalog;
    private int curDataPos = 0; // 当前已加载的页数 (pages loaded; 0 before the first, -1 after the last)
    private MyReceiver receiver;
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPLOAD_FIRST_PAGE:
                    try {
                        // Clearing first makes a first-page load rebuild the list from scratch
                        // rather than append to it.
                        listData.clear();
                        // Locally stored failed posts are read only when a user id is set; each
                        // row's content column is parsed as JSON and tagged with failtype "1".
                        if (ApplicationApp.userId.length() > 0) {
                            try {
                                String sql = "select * from circlefail where user="
                                        + ApplicationApp.userId
                                        + " and type='quan_topic_post'";
                                Cursor c = ApplicationApp.sqlHelp.querySQL(sql);
                                // With no matching rows moveToFirst is false and the cursor is
                                // just closed.
                                if (c.moveToFirst()) {
                                    do {
                                        // 根据游标移动
                                        JSONObject jo = new JSONObject(c.getString(c
                                                .getColumnIndex("content")));
                                        jo.put("failtype", "1");
                                        listData.add(jo);
                                    } while (c.moveToNext()); // 游标下移
                                }
                                c.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The server's first page follows the failed posts read above, and the
                        // adapter created in setAdapter is bound to this list.
                        for (int i = 0; i < tempcircledata.length(); i++) {
                            listData.add(tempcircledata.getJSONObject(i));
                        }
                        // One page is now loaded, which lets scrolling fetch more; the next
                        // request asks for page 2.
                        curDataPos = 1;
                        setAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_NEXT_PAGE:

                    try {
                        // Example: a page of 20 entries moves curDataPos from 1 to 2, while a page
                        // of 7 sets it to -1, which stops scroll loading until a refresh.
                        if (tempcircledata.length() < percount) {
                            curDataPos = -1;
                        } else {
                            curDataPos++;
                        }
                    } catch (Exception e) {
                    }

                    try {
                        // The next page is appended to listData, the list the adapter was built
                        // with, so notifyDataSetChanged shows it.
                        for (int i = 0; i < tempcircledata.length(); i++) {
                            listData.add(tempcircledata.getJSONObject(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // adapter is null until setAdapter has run once, so it is checked before use.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listData.size() == 0) {
                        // The empty image shows only when the list has no items.
                        empty_img.setVisibility(View.VISIBLE);
                    } else {
                        empty_img.setVisibility(View.GONE);
                    }
                    break;
                case UPLOAD_DATA3:
                    break;
                case UPLOAD_DATA4:
                    break;
                case UPLOAD_NET_ERROR:
                    Toast.makeText(context, "网络连接异常!", Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_REMOVEFOOTER:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case UPLOAD_REFRESH_OVER:
                    // Ends the spinner started in onCreate or by a pull, then decides on the empty
                    // image from the final list size.
                    mSwipeRefresh.setRefreshing(false);
                    if (listData.size() == 0) {
                        empty_img.setVisibility(View.VISIBLE);
                    } else {
                        empty_img.setVisibility(View.GONE);
                    }
                    break;
                case UPLOAD_LOAD_CACHE_DATA:
                    try {
                        // Replaces the shown list with the cached entries and builds a fresh
                        // adapter over it.
                        listData.clear();
                        listData.addAll(cachelist);
                        cachelist.clear();
                        setAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_NOTIFI_CHANGE:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window and status bar settings are applied before super.onCreate and before the layout
        // is set.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        SystemBarTintManager.setSystemTitleColor(SingleCircleActivity.this, Color.parseColor("#ffffff"), true);
        super.onCreate(savedInstanceState);// 调用父类方法
        // Registers for login and logout callbacks; onDestroy unregisters.
        AppObserverManager.register(this);

        setContentView(R.layout.activity_circle_someone);
        context = this;

        // Order matters: initTitle reads tid before getCircleData uses it, and getviewId must find
        // the list and refresh views before init and addListener use them.
        initTitle();
        getviewId();// 获取所有控件
        init();// 初始化
        addListener();// 初始化所有点击事件
        getCircleData(true);

        // The spinner stays on until handler gets UPLOAD_REFRESH_OVER.
        mSwipeRefresh.setRefreshing(true);
    }

    public void initTitle() {
        leftView = findViewById(R.id.leftView);
        title_text = (TextView) findViewById(R.id.title_text);
        base_title_bottom_line = findViewById(R.id.base_title_bottom_line);
        // Each later setOnClickListener on leftView replaces this listener; all of them call
        // finish.
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightView = (LinearLayout) findViewById(R.id.rightView);
        rightView1 = (LinearLayout) findViewById(R.id.rightView1);
        rightView_text = (TextView) findViewById(R.id.rightView_text);
        rightView1_text = (TextView) findViewById(R.id.rightView1_text);

        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title_text.setText("个人动态");
        // The launching intent must carry extras with a "tid" string; it selects whose posts
        // topicList returns.
        tid = getIntent().getExtras().getString("tid");

    }

    @SuppressLint("ResourceAsColor")
    public void addListener() {
        leftView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to 0 also blocks scroll loading until the new first page arrives and
                // sets it to 1.
                curDataPos = 0;
                getCircleData(true);
            }
        });
        circlelistview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetches the next page once scrolling stops within about ten rows of the end
                // while paging is active; e.g. with 30 items, last visible position 21 gives 31 >
                // 30 and loads, while 19 gives 29 and does not.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() + 10 > listData.size())
                        && (curDataPos != 0) && (curDataPos != -1)) {
                    getCircleData(false);

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Listens for package-prefixed edit and delete broadcasts; the receiver is unregistered in
        // onDestroy.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".reset_circledata");
        filter.addAction(getPackageName() + ".delete_circledata");
        registerReceiver(receiver, filter);

    }

    @SuppressLint("ResourceAsColor")
    private void getviewId() {
        circlelistview = (ListView) findViewById(R.id.circlelistview);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.circlelist_swiperefresh);
        mSwipeRefresh.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        mSwipeRefresh.setProgressBackgroundColor(R.color.swipe_background_color);

        empty_img = (ImageView) findViewById(R.id.empty_img);
        // The right title button is not used on this screen.
        findViewById(R.id.rightView).setVisibility(View.GONE);
    }

    private void init() {

        curDataPos = 0;
        // Places the refresh spinner 24dp below the top of the layout.
        mSwipeRefresh.setProgressViewOffset(false, 0,
                DataDispose.dip2px(context, 24));
        mSwipeRefresh.setRefreshing(true);
    }


    /**
     * isclean true requests page 1 and replaces the list; false requests page curDataPos + 1 and
     * appends it.
     */
    public void getCircleData(boolean isclean) {
        if (getThread == null || !getThread.isAlive()) {
            getThread = new Thread(new GetDataRunnalbe(isclean));
            getThread.start();
        }
    }

    /**
     * A new adapter is created on each call, so it is used for full reloads while handler only
     * notifies for appends.
     */
    public void setAdapter() {
        adapter = new CircleAdapter(context, listData, circlelistview, false);
        circlelistview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (listData.size() == 0) {
            empty_img.setVisibility(View.VISIBLE);
        } else {
            empty_img.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result carries no content, so it returns before reading extras.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // The returned JSON post is inserted at index 0 so it appears at the top; if adapter has
        // not been created yet, the exception is caught and printed.
        if (requestCode == SEND_CONTENT) {
            try {
                JSONObject senddata = new JSONObject(data.getExtras().getString(
                        "content"));// 获取Intent返回的数据

                listData.add(0, senddata);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        DLog.e("tag", "requestCode=" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {

        // Both unregister calls share one try, so an exception from either is printed and
        // super.onDestroy still runs.
        try {
            AppObserverManager.unregister(this);
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public class GetDataRunnalbe implements Runnable {
        boolean isclean = false;

        public GetDataRunnalbe(boolean isclean) {
            this.isclean = isclean;
        }

        @Override
        public void run() {
            try {
                // The page number is 1 for a refresh, otherwise one past the pages loaded; e.g.
                // with curDataPos 2 it asks for page 3.
                JSONObject jo = new JSONObject(CircleNetDataLayer.topicList(tid, "", "", isclean ? 1 : curDataPos + 1));
                // Only a 0 result from CheckData counts as success; anything else, or any
                // exception, falls through to the error messages.
                if (CheckData.checkData(context, jo) == 0) {
                    tempcircledata = jo.optJSONArray("data");
                    // Both messages join the same queue in order, so the list is updated before
                    // the spinner stops and the empty image is set.
                    handler.sendEmptyMessage(isclean ? UPLOAD_FIRST_PAGE : UPLOAD_NEXT_PAGE);
                    handler.sendEmptyMessage(UPLOAD_REFRESH_OVER);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(UPLOAD_NET_ERROR);
            // UPLOAD_REFRESH_OVER is posted after UPLOAD_NET_ERROR, so the spinner stops and the
            // empty image is updated after the network toast is queued.
            handler.sendEmptyMessage(UPLOAD_REFRESH_OVER);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; returning false leaves the event unconsumed. Other keys,
        // such as volume, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            try {
                // Finds the post with the same "id" and replaces it in place, keeping its
                // position; only the first match is replaced, and if none match the list is
                // unchanged.
                if (intent.getAction().equals(
                        getPackageName() + ".reset_circledata")) {// 修改动态信息
                    try {
                        JSONObject jo = new JSONObject(intent.getExtras().getString("data"));
                        for (int i = 0; i < listData.size(); i++) {
                            if (jo.getString("id").equals(
                                    listData.get(i).getString("id"))) {
                                listData.remove(i);
                                listData.add(i, jo);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (intent.getAction().equals(
                        getPackageName() + ".delete_circledata")) {
                    // Removes the first post whose "id" matches the broadcast data; the outer try
                    // catches a malformed payload.
                    JSONObject jo = new JSONObject(intent.getExtras()
                            .getString("data"));
                    for (int i = 0; i < listData.size(); i++) {
                        if (jo.getString("id").equals(
                                listData.get(i).getString("id"))) {
                            listData.remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserLogout(String show) {
        finish();
    }

    @Override
    public void onUserLogin() {

    }

    /**
     * Message code handled by basehandler, whose case takes no action.
     */
    public final int UPDATA_ORDER_TIP = 0x17;

    private String orderid = "";

    /**
     * Handles only UPDATA_ORDER_TIP, and that case does nothing; every message is then passed to
     * the default Handler handling.
     */
    Handler basehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_ORDER_TIP:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
