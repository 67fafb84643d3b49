/*
 * Shows one user's circle posts in a paged list with pull-to-refresh, and updates rows when other
 * screens broadcast praise and reply changes. getCircleData starts a background GetDataRunnalbe
 * for a page. The runnable reports back only through handler messages, so every list, footer and
 * empty-view change runs on the main thread. curDataPos holds the next page to request and is
 * shared by the scroll listener, the handler and getCircleData; a value of -1 stops paging.
 * onCreate must run getviewId, init and addListener in that order before the first fetch.
 */
package com.telterio.ccd.module.circle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Base;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.libs.AppObserverInterface;
import com.telterio.ccd.libs.AppObserverManager;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.lib.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SomeOneCircleActivity extends Activity_Base implements AppObserverInterface {
    ListView circlelistview;
    private SwipeRefreshLayout mSwipeRefresh;
    public CircleAdapter adapter;
    /**
     * Message codes for handler; the fetch thread sends these instead of touching views, because
     * views may only be changed on the main thread.
     */
    public final int UPLOAD_ADD_LOAD_DATA = 1;
    public final int UPLOAD_NET_ERROR = 5;
    public final int UPLOAD_REMOVEFOOTER = 6;
    public final int UPLOAD_REFRESH_OVER = 7;
    public final int UPLOAD_DELETE_PRAISE = 8;
    public final int UPLOAD_NOTIFI_CHANGE = 10;
    View footView;
    View empty_view;
    /**
     * The running page fetch, checked with isAlive so that only one fetch runs at a time.
     */
    Thread getThread = null;
    private MyReceiver receiver;
    private Context context = null;
    /**
     * Next page to request, starting at 1 and reset to 1 by a refresh; -1 means no more pages,
     * which stops scroll loading and lets the footer be removed.
     */
    private int curDataPos = 1;
    /**
     * Id of the user whose circle is shown, read from the launching Intent in init.
     */
    String uid = "";

    /**
     * Built on the main thread while the activity is constructed, so messages posted from the
     * fetch thread are handled on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_ADD_LOAD_DATA:
                    try {
                        // The message carries its page (arg1) and that fetch's own rows (obj); a
                        // page that a refresh has replaced no longer matches curDataPos and is
                        // dropped.
                        if (msg.arg1 != curDataPos) break;
                        List<JSONObject> loadCacheList = (List<JSONObject>) msg.obj;
                        // The footer is attached only when a first-page result arrives and no
                        // footer is present, for example after a refresh removed it; later pages
                        // keep the same footer.
                        if (curDataPos == 1 && circlelistview.getFooterViewsCount() == 0) {
                            circlelistview.addFooterView(footView);//有数据的时候，再加上
                            adapter.notifyDataSetChanged();
                        }
                        adapter.addListData(loadCacheList);
                        //判断是否还有数量 (an empty page ends paging with -1)
                        curDataPos = loadCacheList.size() == 0 ? -1 : curDataPos + 1;
                        // The empty view follows the adapter's total row count, not the size of
                        // the last page.
                        if (adapter.getListData().size() == 0) {
                            empty_view.setVisibility(View.VISIBLE);
                        } else {
                            empty_view.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_NOTIFI_CHANGE:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case UPLOAD_NET_ERROR:
                    Toast.makeText(context, "网络连接异常!", Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_REMOVEFOOTER:
                    try {
                        // The footer is removed only once paging has ended; a failed removal is
                        // ignored.
                        if (curDataPos == -1) {
                            circlelistview.removeFooterView(footView);
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case UPLOAD_REFRESH_OVER:
                    // Stops the pull-to-refresh spinner; the fetch sends this after both success
                    // and failure.
                    mSwipeRefresh.setRefreshing(false);
                    break;
                // Expects a Bundle with the row position and a JSON string whose tid and id name
                // the topic and the praise entry to drop; unreadable input ends the case with no
                // change.
                case UPLOAD_DELETE_PRAISE:
                    JSONObject delete_jo;
                    int pposition;
                    int ptid;
                    int ppid;
                    try {
                        pposition = msg.getData().getInt("position");
                        delete_jo = new JSONObject(msg.getData().getString("data"));
                        ptid = delete_jo.getInt("tid");
                        ppid = delete_jo.getInt("id");
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    try {
                        // The row's dz object is keyed by praise id as a string, and each entry
                        // holds its own tid. If that entry's tid differs from ptid, the first row
                        // with the same tid supplies dz instead. A missing entry throws, and the
                        // message is dropped.
                        JSONObject praisedz = adapter.getListData().get(pposition).getJSONObject("dz");
                        //判断是否匹配
                        if (ptid != praisedz.getJSONObject("" + ppid).getInt("tid")) {
                            //查找list中相同tid的item
                            for (int k = 0; k < adapter.getListData().size(); k++) {
                                if (ptid == adapter.getListData().get(k).getInt("tid")) {
                                    pposition = k;
                                    praisedz = adapter.getListData().get(k).getJSONObject("dz");
                                    break;
                                }
                            }
                        }
                        // A dz with one entry or none is replaced by an empty string at the given
                        // position. Otherwise only the praise id's entry is blanked, so a dz
                        // holding ids 7 and 9 with ppid 7 ends with 7 mapped to an empty string
                        // and 9 unchanged.
                        if (praisedz.length() <= 1) {
                            adapter.getListData().get(pposition).put("dz", "");
                        } else {
                            praisedz.put("" + ppid, "");
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // Any lookup failure returns at once, which also skips
                        // super.handleMessage.
                        return;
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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 默认着色状态栏
        SystemBarTintManager.setSystemTitleColor(this, Color.parseColor("#ffffff"), true);
        super.onCreate(savedInstanceState);
        AppObserverManager.register(this);
        setContentView(R.layout.activity_circle_someone);
        // The layout's own title bar and its line serve SingleCircleActivity; here the
        // Activity_Base bar above them is the one shown.
        ((ViewGroup) addView).getChildAt(0).setVisibility(View.GONE);
        ((ViewGroup) addView).getChildAt(1).setVisibility(View.GONE);
        context = this;
        // Order matters: init reads views found by getviewId and sets uid, which addListener
        // compares, and getCircleData(1) needs the adapter and footer made in init.
        getviewId();
        init();
        addListener();
        getCircleData(1);//第一次获取数据
    }

    @SuppressLint("ResourceAsColor")
    public void addListener() {
        // The reply-centre button appears only when the shown uid is the signed-in user's;
        // rightView comes from Activity_Base.
        if (uid.equals(ApplicationApp.userId)) {
            setRightViewText("回复中心", 60, 40);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentDispose.startActivity(context, CircleMsgActivity.class);
                }
            });
        }
        /**list重新加载*/
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from page 1 and clears the list first.
                getCircleData(1);
            }
        });
        circlelistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more when scrolling stops within ten rows of the end. With 20 rows loaded,
                // a last visible position of 11 gives 21 > 20 and requests curDataPos, while 10
                // gives 20 and does nothing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() + 10 > adapter.getListData().size() && curDataPos != -1) {
                    getCircleData(curDataPos);//手动加载，只获取当前加载成功的页面
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void getviewId() {
        circlelistview = (ListView) findViewById(R.id.circlelistview);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.circlelist_swiperefresh);
        empty_view = findViewById(R.id.empty_view);
        mSwipeRefresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        mSwipeRefresh.setProgressBackgroundColor(R.color.swipe_background_color);
    }

    /**
     * 初始化广播、底部加载视图和adapter
     */
    private void init() {

        // The launching Intent must carry extras holding uid and nickname; without extras,
        // getExtras returns null and this line throws.
        uid = getIntent().getExtras().getString("uid");

        title_text.setText(getIntent().getExtras().getString("nickname"));
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // Actions are prefixed with the package name, and MyReceiver compares against the same
        // prefixed strings.
        filter.addAction(context.getPackageName() + ".circlechange");
        filter.addAction(context.getPackageName() + ".change_praisedata");
        filter.addAction(context.getPackageName() + ".change_deletepraisedata");
        filter.addAction(context.getPackageName() + ".change_replydata");
        filter.addAction(context.getPackageName() + ".change_deletereplydata");

        this.registerReceiver(receiver, filter);
        // The footer is inflated here but attached only by the handler when the first page
        // arrives.
        footView = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
        mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));
        // The adapter starts with an empty list; later pages are appended to it and refreshes
        // clear it.
        adapter = new CircleAdapter(context, new ArrayList<JSONObject>(), circlelistview, false);
        circlelistview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies each array element into a list. A null array gives an empty list. An element that is
     * not an object ends the copy and returns the rows taken so far, for example 1 row when the
     * second of three fails.
     */
    public List<JSONObject> parseJSONToList(JSONArray circledata) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (circledata == null) {
            return list;
        }
        try {
            if (circledata.length() > 0) {
                for (int i = 0; i < circledata.length(); i++) {
                    list.add(circledata.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void getCircleData(int page) {
        // Page 1 is a reset: the page counter, footer and rows are cleared before fetching, so the
        // new first page replaces the old data.
        if (page == 1) {
            curDataPos = 1;
            if (circlelistview.getFooterViewsCount() > 0) {
                circlelistview.removeFooterView(footView);
            }
            adapter.getListData().clear();
            adapter.notifyDataSetChanged();
        }
        // Page 1 always starts a fetch. For a later page, if a fetch thread is still running, no
        // new one starts and this request is dropped; a finished thread is replaced.
        if (page == 1 || getThread == null || !getThread.isAlive()) {
            getThread = new Thread(new GetDataRunnalbe(page));
            getThread.start();
        }
    }

    public void setAdapter() {
        // Builds a new adapter around the current row list, reattaches it, then matches the empty
        // view to the row count.
        adapter = new CircleAdapter(context, adapter.getListData(), circlelistview, false);
        circlelistview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (adapter.getListData().size() == 0) {
            empty_view.setVisibility(View.VISIBLE);
        } else {
            empty_view.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches one page of the uid's topics off the main thread and reports only through handler
     * messages.
     */
    public class GetDataRunnalbe implements Runnable {
        int page = 1;

        public GetDataRunnalbe(int page) {
            this.page = page;
        }

        public void run() {
            try {
                // Blocking network call, so it must stay off the main thread.
                String result = CircleNetDataLayer.topicList("", uid, "", page);
                // Sent as soon as the call returns, so the spinner stops whether or not the result
                // parses.
                handler.sendEmptyMessage(UPLOAD_REFRESH_OVER);
                JSONObject orderjo = new JSONObject(result);
                int code = CheckData.checkData(context, orderjo);
                // A code of 0 from CheckData.checkData is the success path. It returns early and
                // leaves getThread pointing at the finished thread, which isAlive then treats as
                // free.
                if (code == 0) {
                    List<JSONObject> loadCacheList = parseJSONToList(orderjo.optJSONArray("data"));
                    handler.obtainMessage(UPLOAD_ADD_LOAD_DATA, page, 0, loadCacheList).sendToTarget();
                    handler.sendEmptyMessage(UPLOAD_REMOVEFOOTER);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any other code, or an exception, ends here with the error toast and a second spinner
            // stop, and getThread is cleared.
            handler.sendEmptyMessage(UPLOAD_NET_ERROR);
            handler.sendEmptyMessage(UPLOAD_REFRESH_OVER);
            getThread = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws, so the failure is caught and
            // destruction continues.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onUserLogout(String show) {
        finish();
    }

    @Override
    public void onUserLogin() {

    }

    /**
     * Patches loaded rows in place when other screens broadcast changes, or reloads everything on
     * circlechange.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tid = "", dataStr = "";
            if (intent.getAction().equals(getPackageName() + ".circlechange")) {
                getCircleData(1);
            } else if (intent.getAction().equals(getPackageName() + ".change_praisedata")) {
                try {
                    dataStr = intent.getExtras().getString("data");
                    tid = intent.getExtras().getString("tid");
                    for (int i = 0; i < adapter.listData.size(); i++) {
                        // Rows match when their id equals the tid extra by Object.equals, so only
                        // an id stored as the same string matches. Every matching row is updated
                        // and redrawn. A row without an id throws and stops the loop.
                        if (adapter.listData.get(i).get("id").equals(tid)) {
                            // The praise field is replaced whole with the broadcast's data string,
                            // and a deleted praise does the same.
                            adapter.listData.get(i).put("praise", dataStr);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals(getPackageName() + ".change_deletepraisedata")) {
                try {
                    dataStr = intent.getExtras().getString("data");
                    tid = intent.getExtras().getString("tid");
                    for (int i = 0; i < adapter.listData.size(); i++) {
                        if (adapter.listData.get(i).get("id").equals(tid)) {
                            adapter.listData.get(i).put("praise", dataStr);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(getPackageName() + ".change_replydata")) {
                try {
                    dataStr = intent.getExtras().getString("data");
                    tid = intent.getExtras().getString("tid");
                    for (int i = 0; i < adapter.listData.size(); i++) {
                        if (adapter.listData.get(i).get("id").equals(tid)) {
                            // Replies replace the comments field whole, both when added and when
                            // deleted.
                            adapter.listData.get(i).put("comments", dataStr);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(getPackageName() + ".change_deletereplydata")) {
                try {
                    dataStr = intent.getExtras().getString("data");
                    tid = intent.getExtras().getString("tid");
                    for (int i = 0; i < adapter.listData.size(); i++) {
                        if (adapter.listData.get(i).get("id").equals(tid)) {
                            adapter.listData.get(i).put("comments", dataStr);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
