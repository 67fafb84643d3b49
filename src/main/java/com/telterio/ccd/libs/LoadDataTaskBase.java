/*
 * Drives a paged ListView: pull-to-refresh and reload() fetch page 1, and scrolling near the
 * bottom fetches the next page. Each load runs getNetData on a new background thread inside a
 * LoadDataRunnable, which posts the result to the handler. The handler runs on the main thread,
 * fills the Adapter_LoadMore and moves loadpage forward through loadFinish or loadOver. loadpage
 * and isLoading are the shared state, and setAdapter must be called before any load completes
 * because the handler writes into adapter.
 */
package com.telterio.ccd.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.lib.DLog;

import org.json.JSONArray;

public abstract class LoadDataTaskBase implements AbsListView.OnScrollListener {

    protected Context context;

    protected SwipeRefreshLayout mSwipeRefresh;

    private ListView listView;

    private int forLoadCount = 10;//距离底部几个item时开始load

    /**
     * Next page to request; 1 restarts from the top, and -1 means the last page has arrived, which
     * stops onScroll from loading.
     */
    public int loadpage = 1;

    public final int pageSize = 20;

    /**
     * Set before each startLoad and cleared by loadFinish or loadOver, so onScroll starts no new
     * load while one is pending; refresh and reload stop the old runnable instead of waiting for
     * it.
     */
    private boolean isLoading = false;

    public Adapter_LoadMore adapter = null;

    View emptyview;
    public  View footer;

    /**
     * Only the most recently started runnable is kept, so stopLoad can flag just that one.
     */
    LoadDataRunnable loadRunnable = null;

    public final int UPLOAD_NOTIDATACHANGE = 0x01;//无数据返回
    public final int UPLOAD_SHOW_TOAST = 0x02;//显示提示
    public final int UPLOAD_LOAD_FAIL = 0x03;//刷新数据出错
    public final int UPLOAD_LOAD_SUCCESS = 0x04;//加载更多完成
    public final int UPLOAD_RELOAD = 0x05;//刷新数据完成

    /**
     * Written on the worker thread just before UPLOAD_SHOW_TOAST is sent, and read when the
     * handler shows the toast.
     */
    private String toastStr = "";

    JSONArray loadArray;
    boolean isNeedLogin = false;//是否需要已经登录
    /**
     * mSwipeRefresh is optional: without it the list loads and pages the same, with no spinner.
     */
    public LoadDataTaskBase(Context contxt,SwipeRefreshLayout mSwipeRefresh_t,
                            ListView listView_t,View emptyview_t,
                            boolean isNeedLogin_t) {
        context = contxt;
        mSwipeRefresh = mSwipeRefresh_t;
        listView = listView_t;
        emptyview = emptyview_t;
        isNeedLogin = isNeedLogin_t;
		// Inflated once with no parent and reused; it is added after the second page succeeds and
		// removed on reload or loadOver.
		footer = LayoutInflater.from(context).inflate(R.layout.loading_more, null);

        if(mSwipeRefresh!=null){
            mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_red_light, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light);
            mSwipeRefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_background_color);
            mSwipeRefresh.setProgressViewOffset(false, 0,  DataDispose.dip2px(context,24));
            // The spinner shows from construction until the first load finishes, though no load is
            // started here.
            mSwipeRefresh.setRefreshing(true);
        }
        addListener();
    }

    public void addListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                itemClick(position);
            }
        });

        // This object is the scroll listener, so onScroll both gates pull-to-refresh and triggers
        // paging.
        listView.setOnScrollListener(this);

        if(mSwipeRefresh!=null){
            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(ApplicationApp.userId.isEmpty()&&isNeedLogin){//如果没登陆 并且要求登陆
                        mSwipeRefresh.setRefreshing(false);
                        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                    }else{
                        if(loadpage==0){//加载不合法状态下只结束刷新
                            loadFinish(false);

                        }else{
                            //停止加载
                            stopLoad();
                            // The old runnable is only flagged, so its late result is dropped
                            // while page 1 is fetched again on a new thread.
                            loadpage = 1;
                            //刷新
                            isLoading = true;
                            startLoad(loadpage);

                        }
                    }
                }
            });
        }
    }

    //获取数据
    public abstract JSONArray getNetData(int page, int pageSize);
    //点击响应事件
    public abstract void itemClick(int position);

    /**
     * Must run before any load result arrives, since the handler passes every page to adapter.
     */
    public void setAdapter(Adapter_LoadMore adapter_t){
        adapter = adapter_t;
        listView.setAdapter(adapter);
    }
    public void setForLoadCount(int count) {
        forLoadCount = count;
    }

    /**
     * 刷新列表
     */
    public void reload() {
        try {
            if (ApplicationApp.userId.isEmpty()&&isNeedLogin) {
                DataDispose.showToast(context,
                        "请先登录！");
            } else {
                if(mSwipeRefresh!=null){
                    mSwipeRefresh.setRefreshing(true);
                }
                stopLoad();
                loadpage = 1;
                isLoading = true;
                startLoad(loadpage);
                // The footer belongs only after page 2, so a reload takes it off until paging
                // passes page 2 again.
                if(footer!=null&&listView.getFooterViewsCount()>0){
                    listView.removeFooterView(footer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *
     * @param isSuccess 请求是否成功
     * 加载数据完毕，
     */
    public void loadFinish(boolean isSuccess){
        // Trace: reload sets loadpage to 1; a full first page makes it 2 with no footer; a full
        // second page adds the footer here and makes it 3. A failure leaves loadpage unchanged, so
        // the next scroll retries the same page.
        if(isSuccess){//如果成功进入下一页加载
            if(loadpage == 2){
                listView.addFooterView(footer);
            }
            loadpage++;
        }
        isLoading = false;
        if(mSwipeRefresh!=null){
            mSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * 全部列表加载完毕
     */
    public void loadOver(){
        try {
            if(loadpage >1){
                listView.removeFooterView(footer);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 blocks loading from onScroll until reload or refresh sets loadpage back to 1.
        loadpage = -1;
        isLoading = false;
        if(mSwipeRefresh!=null){
            mSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        //只有列表在顶部时才允许下拉刷新
        if(mSwipeRefresh!=null && listView!=null && listView.getChildCount()>0)
        {
            // check if the first item of the list is visible
            boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
            // check if the top of the first item is visible
            boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
            // enabling or disabling the refresh layout
            boolean enable = firstItemVisible && topOfFirstItemVisible;
            // Refresh is enabled only when row 0 is shown with its top flush at the list top; an
            // empty list keeps it enabled through the else branch.
            mSwipeRefresh.setEnabled(enable);
        }
        else if(mSwipeRefresh!=null)
        {
            mSwipeRefresh.setEnabled(true);
        }

        if(isLoading){
            return;
        }

        /*
         *     滚动监听 加载更多：
         *     底部剩余的item少于forLoadCount个时加载下一页
         */
        if (!isLoading&&(totalItemCount - visibleItemCount - firstVisibleItem)<forLoadCount&&loadpage!=-1) {
            isLoading = true;
            startLoad(loadpage);
        }
    }

    /**
     * Each call starts a new thread, which nothing joins.
     */
    protected void startLoad(int page){
        //执行加载
        loadRunnable = new LoadDataRunnable(page);
        new Thread(loadRunnable).start();
    }
    /**
     * Only sets the flag; getNetData still runs to the end, and just its success message is
     * skipped, while a failure still reaches the handler.
     */
    protected void stopLoad(){
        if(loadRunnable!=null){
            loadRunnable.stopLoad();
        }
    }
    public class LoadDataRunnable implements Runnable{
        /**
         * Holds the page requested at start, independent of the outer loadpage that the handler
         * changes later.
         */
        private int loadpage = 0;
        private volatile boolean stopLoad =false;

        LoadDataRunnable(int page){
            loadpage = page;
        }
        public void stopLoad() {
            stopLoad = true;
        }
        @Override
        public void run() {
            try {
                // Each load's page travels in its own message; the main thread puts it in
                // loadArray, so a stopped older load cannot overwrite a newer one's page.
                JSONArray array = getNetData(loadpage,pageSize);
                // A null result becomes an empty page, which the handler treats as the last page
                // because 0 is below pageSize.
                if(array ==null){
                    array = new JSONArray();
                }
                if (!stopLoad) {
                    if (loadpage == 1) {
                        handler.obtainMessage(UPLOAD_RELOAD, array).sendToTarget();
                    } else {
                        handler.obtainMessage(UPLOAD_LOAD_SUCCESS, array).sendToTarget();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Only a failed first page shows a toast; every failure then ends the load through
                // UPLOAD_LOAD_FAIL without advancing the page.
                if(loadpage==1){//第一页数据获取失败
                    toastStr = "更新数据失败，请检查网络配置！";
                    DLog.e("LoadActorsMoreDataTask", toastStr);
                    handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                }

                handler.sendEmptyMessage(UPLOAD_LOAD_FAIL);
            }

        }
    }
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_RELOAD: {
                    loadArray = (JSONArray) msg.obj;
                    if(emptyview!=null){
                        if(loadArray.length() == 0){
                            emptyview.setVisibility(View.VISIBLE);
                        }else{
                            emptyview.setVisibility(View.GONE);
                        }
                    }
                    loadFinish(true);//下拉刷新，并加载数据成功不用把状态改为刷新中
                    adapter.setListData(loadArray);
                    // A short first page means no more pages: for example, 7 items (below 20) move
                    // loadpage from the 2 set by loadFinish to -1, so no footer is ever added.
                    if(loadArray.length() < pageSize){
                        loadpage = -1;
                    }
                    break;
                }
                case UPLOAD_SHOW_TOAST: {
                    Toast.makeText(context, toastStr,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case UPLOAD_LOAD_FAIL: {
                    loadFinish(false);
                    break;
                }
                case UPLOAD_LOAD_SUCCESS: {
                    loadArray = (JSONArray) msg.obj;
                    adapter.addListData(loadArray);
                    // Example: a page of 12 items (below 20) ends paging through loadOver, which
                    // removes the footer, while a full page of 20 moves on to the next page.
                    if(loadArray.length() < pageSize){
                        loadOver();
                    }else{
                        loadFinish(true);
                    }

                    break;
                }
            }
        }
    };
}
