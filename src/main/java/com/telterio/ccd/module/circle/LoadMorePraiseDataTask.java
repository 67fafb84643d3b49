/*
 * Pages a topic's praise list into a ListView. Scrolling near the bottom, or a swipe-refresh,
 * starts a background thread that fetches one page as JSON. The thread hands the parsed rows to a
 * main-thread Handler, which appends them to listData, or replaces it, and refreshes the adapter.
 * loadpage, isLoading and toastStr are shared between the loader threads and the handler, and
 * addListener must be called after construction before scrolling or refreshing load anything.
 * disposeView builds each row for the adapter, and the delete icon on the user's own row opens a
 * confirmation dialog.
 */
package com.telterio.ccd.module.circle;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.CheckData;
import com.elbefen.mynciclib.helper.ImageLoader;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.elbefen.mynciclib.lib.DLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnScrollListener so the ListView itself reports when the user nears the bottom of the
 * loaded rows.
 */
public class LoadMorePraiseDataTask implements AbsListView.OnScrollListener {
    protected Context context;

    public interface CirClePraiseOperInterface{
        public void deleteItem();
        public void operSuccess();
    }
    private ListView listView;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Message codes posted by the loader threads to handler, which switches on them on the main
     * thread.
     */
    public final int UPLOAD_NOTIDATACHANGE = 1;
    public final int UPLOAD_SHOW_TOAST = 2;
    public final int UPLOAD_LOAD_FAIL = 3;
    public final int UPLOAD_LOAD_SUCCESS = 4;
    public final int UPLOAD_RELOAD = 5;
    public CircleDetailAdapter adapter = null;
    LoadPraiseRunnalbe loadRunnable = null;
    /**
     * Number of unseen rows below the visible window under which onScroll starts the next page.
     */
    private long forLoadCount = 10;
    /**
     * Next page to fetch, starting at 1; it becomes -1 once a page comes back empty, which stops
     * both onScroll and startLoad.
     */
    private long loadpage = 1;
    /**
     * Set before a load begins and cleared by loadFinish; onScroll checks it so loads never
     * overlap.
     */
    private boolean isLoading = false;
    /**
     * Written by a loader thread just before it sends UPLOAD_SHOW_TOAST, and read by the handler
     * when it shows the toast.
     */
    private String toastStr = "";
    String tid = "";
    public List<JSONObject> listData;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so this object
     * must be created on the main thread for the UI calls below to run there.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SHOW_TOAST:
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case UPLOAD_LOAD_SUCCESS:
                    // The message carries the page it loaded (arg1), the next page or -1 (arg2) and
                    // that load's own rows (obj); a page that a reload replaced no longer matches
                    // loadpage and is dropped.
                    if (msg.arg1 != loadpage) break;
                    loadFinish(true);
                    // Advances paging, for example page 2 with ten rows sets loadpage to 3, while
                    // an empty page sets -1.
                    loadpage = msg.arg2;
                    // Success appends the fetched page, while reload replaces the whole list.
                    listData.addAll((List<JSONObject>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                // Failure does no page check and leaves loadpage unchanged, so the next scroll
                // retries the same page.
                case UPLOAD_LOAD_FAIL:
                    loadFinish(false);
                    break;
                case UPLOAD_RELOAD:
                    // Same staleness check as for success; reload messages always carry page 1 in
                    // arg1.
                    if (msg.arg1 != loadpage) break;
                    loadFinish(true);
                    loadpage = msg.arg2;
                    listData.clear();
                    listData.addAll((List<JSONObject>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    private JSONObject dataJSON=null;

    /**
     * listData starts empty, and no listener is attached until addListener is called.
     */
    public LoadMorePraiseDataTask(final Context contxt, final SwipeRefreshLayout mSwipeRefresh, ListView listView, String tid, CircleDetailAdapter adapter) {
        this.context = contxt;
        this.mSwipeRefresh=mSwipeRefresh;
        this.listView = listView;
        this.tid=tid;
        this.listData=new ArrayList<JSONObject>();
        this.adapter = adapter;
    }

    public void addListener(){
        //----添加list下拉的时加载更多数据监听
        listView.setOnScrollListener(this);
        //----添加SwipeRefreshLayout下拉刷新监听：下拉刷新重新加载第一页
        if (mSwipeRefresh != null) {
            mSwipeRefresh
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                        @Override
                        public void onRefresh() {
                            reload();

                        }
                    });
        }
    }

    /**
     * Inserts at the head without touching paging state, so the new praise shows as the first row.
     */
    public void addOnePraise(JSONObject data){
            listData.add(0,data);
            adapter.notifyDataSetChanged();
    }

    /**
     * Restarts from page 1; setting isLoading first keeps onScroll from starting another page
     * while the first one is loading.
     */
    public void reload() {
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(true);
        }
        // Must run before startLoad replaces loadRunnable, otherwise the old runnable can no
        // longer be reached to mark it stopped.
        stopLoad();
        // Reset before startLoad because startLoad refuses to run while loadpage is -1, so
        // refreshing still works after the list has been exhausted.
        loadpage = 1;
        isLoading = true;
        startLoad(loadpage);
        getMainData();
    }

    /**
     * Called by the handler on success, reload and failure; it clears the loading guard and the
     * refresh spinner.
     */
    public void loadFinish(boolean isSuccess) {
        isLoading = false;
        {
            if (mSwipeRefresh != null) {
                mSwipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Each load captures its own page number. stopLoad only marks this instance, so a superseded
     * request returns quietly instead of posting its page.
     */
    public class LoadPraiseRunnalbe implements Runnable {
        private long runnableloadpage = 1;
        private boolean stopLoad = false;

        /**
         * The page is captured at construction, so later changes to the shared loadpage do not
         * change what this thread fetches.
         */
        LoadPraiseRunnalbe(long loadpage) {
            this.runnableloadpage = loadpage;
        }

        public void stopLoad() {
            stopLoad = true;
        }

        @Override
        public void run() {
            try {
                //加载网络数据
                String result= CircleNetDataLayer.topicAgreeList(tid,runnableloadpage+"");
                JSONObject jo=new JSONObject(result);
                // A checkData result of 0 counts as success; any other result, or any exception,
                // falls through to the failure path below.
                if (CheckData.checkData(context, jo) == 0) {
                    // The stop flag is checked only after the network call, so a cancelled request
                    // still finishes its fetch but posts nothing.
                    if(stopLoad){//已经取消刷新数据
                        return;
                    }
                    // This load's own rows go to the handler in the message; an empty page ends
                    // paging with -1.
                    List<JSONObject> loadList = new ArrayList<JSONObject>();
                    JSONArray data = jo.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) loadList.add(data.getJSONObject(i));
                    // Page 1 goes out as UPLOAD_RELOAD, which replaces the list, and later pages
                    // as UPLOAD_LOAD_SUCCESS, which appends; for example page 3 with ten rows
                    // sends arg1 3 and arg2 4.
                    handler.obtainMessage(runnableloadpage == 1 ? UPLOAD_RELOAD : UPLOAD_LOAD_SUCCESS, (int) runnableloadpage,
                            loadList.size() == 0 ? -1 : (int) runnableloadpage + 1, loadList).sendToTarget();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reads the shared loadpage, not runnableloadpage, so the toast appears only while the
            // list is still at page 1.
            if (loadpage == 1) {
                toastStr ="更新数据失败，请检查网络配置！";
                DLog.e("LoadActorsMoreDataTask", toastStr);
                handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
            }
            // Sent after every failure so that isLoading clears and the spinner stops.
            handler.sendEmptyMessage(UPLOAD_LOAD_FAIL);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (isLoading) {
            return;// 如果上一次还没加载完，那么直接返回
        }

        // Rows left below the window are totalItemCount minus visibleItemCount minus
        // firstVisibleItem; for example 30 total, 8 visible and first 15 leaves 7, which is under
        // 10, so a load starts.
        if (!isLoading
                && forLoadCount > totalItemCount - visibleItemCount
                - firstVisibleItem && loadpage != -1) {
            // 不是正在加载 并且点到了最后 并且加载到了这个一定的值 数据没全部加载完成的情况
            // 执行下面的加载
            isLoading = true;
            startLoad(loadpage);
        }
    }

    /**
     * Each call starts a new thread and replaces loadRunnable, so stopLoad reaches only the most
     * recent one. The guard tests the field loadpage, not the parameter.
     */
    protected void startLoad(long loadPage) {
        try {
            if (tid!=null&&tid.length() > 0 && loadpage!= -1) {
                loadRunnable = new LoadPraiseRunnalbe(loadPage);
                new Thread(loadRunnable).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopLoad() {
        if (loadRunnable != null) {
            loadRunnable.stopLoad();
        }
    }

    /**
     * Holds a row's subviews in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {//listview模式
        LinearLayout praise_ll;
        ImageView userface;
        TextView user_name;
        ImageView delete_img;
    }

    /**
     * Maps adapter position pos to listData index pos - 1; an index equal to listData.size()
     * returns the row without binding any data.
     */
    public View disposeView(int pos, View convertView, ViewGroup parent) {
        int position=pos-1;
        try {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.circle_detail_item_praise, null);
                viewHolder.praise_ll = (LinearLayout) convertView.findViewById(R.id.praise_ll);
                viewHolder.userface = (ImageView) convertView.findViewById(R.id.userface);
                viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.delete_img = (ImageView) convertView.findViewById(R.id.delete_img);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if(position==listData.size()){
                return convertView;
            }

            String userUrl = listData.get(position).optString("avatar", "");
            // Resets the image to the default avatar before the asynchronous load, so a recycled
            // row does not keep showing the previous user's face.
            viewHolder.userface.setImageResource(R.mipmap.default_avatar);
            if (userUrl.length() > 0) {
                userUrl = userUrl.replace("\\", "/");
                ImageLoader.setRoundImageView(userUrl, viewHolder.userface,ApplicationApp.savePath);
            }
            // The delete icon is shown only on rows whose user_id matches the logged-in user.
            if (listData.get(position).optString("user_id","").equals(ApplicationApp.userId)){
                viewHolder.delete_img.setVisibility(View.VISIBLE);
            }else {
                viewHolder.delete_img.setVisibility(View.GONE);
            }
            viewHolder.user_name.setText(listData.get(position).optString("nickname","") );
            viewHolder.user_name.setTextColor(context.getResources().getColor(R.color.app_text_color));
            viewHolder.delete_img.setOnClickListener(litemClick);
            // The row index is stored in the tag so the one shared listener can tell which row was
            // tapped.
            viewHolder.delete_img.setTag(Integer.valueOf(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * The click handler reads the row index from the tag and checks ownership again against
     * listData at click time.
     */
    private View.OnClickListener litemClick =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos =(Integer) v.getTag();

                    if (listData.get(pos).optString("user_id","").equals(ApplicationApp.userId)){
                        deletePraise();
                    }
                }
            };

    /**
     * Fetches topic data for page 1 on a background thread; the result only goes through checkData
     * and is not stored.
     */
    public void getMainData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    //加载网络数据
                    String result= CircleNetDataLayer.topicList(tid,"","",1);
                    JSONObject orderjo=new JSONObject(result);
                    if(CheckData.checkData(context,orderjo)==0){
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



    /**
     * Only the dialogsure button goes on to reload; any other button just dismisses the dialog.
     */
    private void deletePraise() {
        BaseDialog baseDialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
            @Override
            public void OnClick(Dialog dialog, View view, String editTextStr) {
                dialog.dismiss();
                switch (view.getId()) {
                    case R.id.dialogsure:
                        reload();
                        break;
                }
            }
        });
        baseDialog.setButtonText("确定", "取消");
        baseDialog.setContentText("确定要删除吗?");
        baseDialog.show();
    }
}
