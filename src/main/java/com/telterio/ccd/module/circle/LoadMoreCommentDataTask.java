/*
 * Pages the comments of one circle post (tid) into listData, which the shared adapter displays,
 * and builds and handles each comment row. Scrolling near the end or a swipe refresh starts a
 * LoadCommentRunnalbe on a new thread. That thread posts its rows back through handler, so
 * loadpage, isLoading and listData are updated on the handler's thread. Call addListener after
 * construction so scrolls and refreshes start loads. Tapping a row's icon either confirms deleting
 * one's own comment and then reloads from page 1, or passes another user's comment to operComment.
 */
package com.telterio.ccd.module.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.method.LinkMovementMethod;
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
import com.telterio.ccd.activity.Activity_Login;
import com.telterio.ccd.helper.AppHelper;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.CCDProgressDialog;
import com.elbefen.mynciclib.helper.ImageLoader;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadMoreCommentDataTask implements AbsListView.OnScrollListener {

    protected Context context;
    /**
     * Supplied by the caller; every change to listData here is followed by notifyDataSetChanged on
     * it.
     */
    CircleDetailAdapter adapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private ListView listView;

    /**
     * Message codes understood by handler; worker threads send these instead of touching views or
     * listData directly.
     */
    public final int UPLOAD_NOTIDATACHANGE = 1, UPLOAD_SHOW_TOAST = 2, UPLOAD_LOAD_FAIL = 3,
            UPLOAD_LOAD_SUCCESS = 4, UPLOAD_RELOAD = 5,
             UPLOAD_DATA1 = 12, UPLOAD_DELETE_REPLY = 7,
            UPLOAD_DIALOG_DISMISS = 18, UPLOAD_LOAD_FINISH = 19;

    CirCleCommentOperInterface operComment;
    /**
     * Rows in display order; disposeView reads them by adapter position, page loads append or
     * replace them, and addOneComment prepends.
     */
    public List<JSONObject> listData;
    final String[] speakItems = {"复制", "取消"};
    final String[] replymItems = {
            "复制",
            "删除",
            "取消"



    };
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the object must be built on the UI thread for these cases to update views safely.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_NOTIDATACHANGE:

                    break;

                // Sent by the delete thread after its request ends, whether it succeeded, failed
                // or threw, so the progress dialog never stays up.
                case UPLOAD_DIALOG_DISMISS:
                    try {
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Removes the row at the "position" bundle value; an exception from remove or
                // notify is caught and the list is left as it was.
                case UPLOAD_DELETE_REPLY:
                    int position = 0;
                    try {
                        position = msg.getData().getInt("position");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        listData.remove(position);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }

                    break;

                case UPLOAD_DATA1:
                    adapter.notifyDataSetChanged();
                    break;

                // toastStr is written by the worker thread just before it sends this message and
                // read here when the message runs.
                case UPLOAD_SHOW_TOAST:
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_RELOAD:
                    reload();
                    break;

                // The message carries the page it loaded (arg1), the next page or -1 (arg2) and
                // that load's own rows (obj); a page that a reload replaced no longer matches
                // loadpage and is dropped. loadFinish runs first so isLoading is cleared even if
                // merging the page throws.
                case UPLOAD_LOAD_SUCCESS:
                    if (msg.arg1 != loadpage) break;
                    loadFinish(true);
                    loadpage = msg.arg2;
                    listData.addAll((List<JSONObject>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;

                // loadpage is left unchanged, so the next qualifying scroll requests the same page
                // again.
                case UPLOAD_LOAD_FAIL:
                    loadFinish(false);
                    break;
                // A page-1 result replaces the whole list. For example, a reload while on page 3
                // sets loadpage to 1. The result arrives with arg1 = 1 and matches, so the list is
                // cleared, its records are added, and loadpage becomes 2, or -1 if page 1 was
                // empty.
                case UPLOAD_LOAD_FINISH:
                    if (msg.arg1 != loadpage) break;
                    loadFinish(true);
                    loadpage = msg.arg2;
                    listData.clear();
                    listData.addAll((List<JSONObject>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The most recently started load; stopLoad flags only this one, so an older runnable that was
     * already replaced is not stopped.
     */
    LoadCommentRunnalbe loadRunnable = null;

    /**
     * forLoadCount is how close to the end (in rows) scrolling must get before the next page
     * loads. loadpage is the next page to request, or -1 once a fetch returned no records, which
     * blocks further scroll loads.
     */
    private int forLoadCount = 10, loadpage = 1;
    /**
     * Set before each startLoad and cleared by loadFinish; while true, onScroll starts nothing, so
     * at most one scroll-driven load runs at a time.
     */
    private boolean isLoading = false;
    private String toastStr = "";

    private String authId;
    String tid = "";

    /**
     * Starts with an empty listData and starts no load; loading begins with the first onScroll or
     * reload after addListener.
     */
    public LoadMoreCommentDataTask(Context contxt,
                                   SwipeRefreshLayout mSwipeRefresh, ListView tlistView, String tid, String authId, CircleDetailAdapter adapter, CirCleCommentOperInterface operComment) {
        context = contxt;
        this.mSwipeRefresh = mSwipeRefresh;
        listView = tlistView;
        this.tid = tid;
        this.authId = authId;
        listData = new ArrayList<JSONObject>();
        this.adapter = adapter;
        this.operComment = operComment;

    }

    /**
     * With an empty list, onScroll's test 10 > 0 - 0 - 0 passes, so the first scroll callback
     * loads page 1.
     */
    public void addListener() {
        listView.setOnScrollListener(this);
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reload();
                }
            });
        }
    }

    public void addOneComment(JSONObject data) {
        listData.add(0, data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Flags the running load to stop, resets to page 1 and marks loading before starting, so
     * onScroll cannot start a second load meanwhile. The refresh spinner is shown until loadFinish
     * clears it.
     */
    public void reload() {
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(true);
        }
        stopLoad();
        loadpage = 1;
        isLoading = true;
        startLoad(loadpage);
    }

    /**
     * Called only from handler messages, for both success and failure; the spinner is hidden
     * either way.
     */
    public void loadFinish(boolean isSuccess) {
        isLoading = false;
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Fetches one page of 10 comments. On success it posts UPLOAD_LOAD_FINISH for page 1 and
     * UPLOAD_LOAD_SUCCESS for later pages; on an error or a rejected response it posts
     * UPLOAD_LOAD_FAIL.
     */
    public class LoadCommentRunnalbe implements Runnable {
        private int runnableloadpage = 1;
        private boolean stopLoad = false;

        LoadCommentRunnalbe(int loadpage) {
            runnableloadpage = loadpage;
        }

        ;

        /**
         * Only sets a flag that run checks after the response arrives; a stopped run returns
         * without posting any message.
         */
        public void stopLoad() {
            stopLoad = true;

        }

        public void run() {
            try {

                String result = NetDataLayer.http_getPageCircleComment(tid, runnableloadpage, 10, "");
                JSONObject jo = new JSONObject(result);
                if (CheckData.checkData(context, jo) == 0) {
                    // Checked only after the network call returns, so a stopped runnable still
                    // makes its request but leaves listData untouched.
                    if (stopLoad)
                        return;
                    JSONArray circleData;
                    // This load's own rows and next page, handed to the handler in the message;
                    // loadpage and listData change only on the main thread.
                    List<JSONObject> loadList = new ArrayList<JSONObject>();
                    int nextpage;
                    // If "page" is absent, optJSONObject returns null and the call on it throws;
                    // the catch below turns that into the failure path.
                    circleData = jo.optJSONObject("page").optJSONArray("records");
                    // An empty page ends paging: nextpage -1 makes onScroll and startLoad stop
                    // requesting. For page 1, the list is cleared to empty.
                    if (circleData == null || circleData.length() == 0) {
                        nextpage = -1;
                    } else {
                        nextpage = runnableloadpage + 1;
                        if (circleData.length() > 0) {
                            for (int i = 0; i < circleData.length(); i++) {
                                loadList.add(circleData.getJSONObject(i));
                            }
                        }
                    }
                    if (runnableloadpage == 1) {
                        handler.obtainMessage(UPLOAD_LOAD_FINISH, runnableloadpage, nextpage, loadList).sendToTarget();
                    } else {
                        handler.obtainMessage(UPLOAD_LOAD_SUCCESS, runnableloadpage, nextpage, loadList).sendToTarget();
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after an exception or when CheckData returns nonzero. The toast is shown
            // only if the shared loadpage is -1 at that moment, and the failure message is sent in
            // every case.
            if (loadpage == -1) {
                toastStr = "更新数据失败，请检查网络配置！";
                handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
            }
            handler.sendEmptyMessage(UPLOAD_LOAD_FAIL);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Example: with 25 rows, 8 visible and the first visible at 10, 25 - 8 - 10 = 7 is below 10,
     * so page loadpage loads. With the first visible row at 5, the result is 12 and nothing loads.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (isLoading) {
            return;
        }
        // Load the next page once fewer than forLoadCount items remain below the visible area
        if (!isLoading && forLoadCount > totalItemCount - visibleItemCount - firstVisibleItem && loadpage != -1) {
            isLoading = true;
            startLoad(loadpage);
        }

    }

    /**
     * Starts nothing when tid is empty or loadpage is -1. The -1 check reads the field, while the
     * request uses the loadPage argument.
     */
    protected void startLoad(int loadPage) {
        try {
            if (tid != null && tid.length() > 0 && loadpage != -1) {
                loadRunnable = new LoadCommentRunnalbe(loadPage);
                new Thread(loadRunnable).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call before any load has started, since loadRunnable is then null.
     */
    protected void stopLoad() {

        if (loadRunnable != null) {
            loadRunnable.stopLoad();
        }

    }

    /**
     * Stored on each inflated row with setTag so recycled rows skip findViewById.
     */
    class ViewHolder {
        LinearLayout alllayout;
        ImageView userface;
        TextView user_name, timetv;
        TextView reply_content;
        ImageView delete_img, reply_img;

    }

    /**
     * Inflates a comment row or reuses convertView and fills it from listData.get(position). Click
     * listeners are set again on every bind, so a recycled row acts on its current position. Any
     * exception is caught, and the row is returned as far as it was filled.
     */
    public View disposeView(final int position, View convertView,
                            ViewGroup parent) {
        ViewHolder viewHolder = null;
        try {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.circle_detail_item_comment, null);
                viewHolder.alllayout = (LinearLayout) convertView.findViewById(R.id.alllayout);
                viewHolder.userface = (ImageView) convertView.findViewById(R.id.userface);
                viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.timetv = (TextView) convertView.findViewById(R.id.timetv);
                viewHolder.delete_img = (ImageView) convertView.findViewById(R.id.delete_img);
                viewHolder.reply_img = (ImageView) convertView.findViewById(R.id.reply_img);
                viewHolder.reply_content = (TextView) convertView.findViewById(R.id.reply_content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            viewHolder.user_name.setText(listData.get(position).optString("stuName", ""));
            viewHolder.user_name.setTextColor(context.getResources().getColor(R.color.app_text_color));
            viewHolder.timetv.setText(listData.get(position).optString("sendtime", ""));
            viewHolder.reply_content.setText(listData.get(position).optString("content", ""));
            // The delete icon shows only for the signed-in user's own comments and the reply icon
            // only for others'. Both icons call clickReply, which decides what to do from stuId.
            if (listData.get(position).optString("stuId", "").equals(ApplicationApp.userId)) {
                viewHolder.delete_img.setVisibility(View.VISIBLE);
                viewHolder.reply_img.setVisibility(View.GONE);
            } else {
                viewHolder.delete_img.setVisibility(View.GONE);
                viewHolder.reply_img.setVisibility(View.VISIBLE);
            }
            // Resets to the default avatar first, so a recycled row does not keep the previous
            // user's image. A logo that is empty or the text "null" keeps the default.
            viewHolder.userface.setImageResource(R.mipmap.default_avatar);
            if (listData.get(position).optString("stuLogo", "").equals("null") || listData.get(position).optString("stuLogo", "").isEmpty()) {/////没有图片
            } else {
                // Backslashes in the stored path become forward slashes before it is prefixed with
                // ApplicationApp.imgIpAdd.
                String tempstr = ApplicationApp.imgIpAdd + listData.get(position).optString("stuLogo", "").replace("\\", "/");
                ImageLoader.setRoundImageView(tempstr, viewHolder.userface, ApplicationApp.savePath);
            }
            viewHolder.reply_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Returns early when AppHelper.clickInterval(600) is true. A user with an
                        // empty userId is sent to the login screen instead of going on to
                        // clickReply.
                        if (AppHelper.clickInterval(600))
                            return;
                        if (ApplicationApp.userId.isEmpty()) {

                            Intent loginIntent = new Intent(context, Activity_Login.class);
                            context.startActivity(loginIntent);

                            return;
                        }
                        clickReply(listData.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            viewHolder.delete_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (AppHelper.clickInterval(600))
                            return;
                        if (ApplicationApp.userId.isEmpty()) {

                            Intent loginIntent = new Intent(context, Activity_Login.class);
                            context.startActivity(loginIntent);

                            return;
                        }
                        clickReply(listData.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Lets links inside the comment text receive taps.
            viewHolder.reply_content.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Own comments (stuId equals the signed-in userId) open a delete confirmation, and other
     * comments go to operComment. If a required key is missing, getString throws, the exception is
     * caught and nothing happens.
     */
    public void clickReply(final JSONObject content) {
        try {

            if (content.getString("stuId").equals(ApplicationApp.userId)) {///是自己的评论
                BaseDialog basedialog = new BaseDialog(context, "base",ApplicationApp.DIALOG_STYLE,
                        new BaseDialogListener() {
                            @Override
                            public void OnClick(Dialog dialog, View view, String string) {
                                dialog.dismiss();
                                int viewId=view.getId();
                                // Any other dialog button only dismisses. On confirm, a progress
                                // dialog shows while a thread deletes the comment by its sid.
                                // Success reloads the whole list from page 1 rather than removing
                                // the row locally.
                                if(viewId==R.id.dialogsure) {
                                    progressDialog = new CCDProgressDialog(context);
                                    progressDialog.show();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String result = NetDataLayer.http_delCircleComment(content.optString("sid"));
                                                JSONObject jo = new JSONObject(result);
                                                if (CheckData.checkData(context, jo) == 0) {
                                                    handler.sendEmptyMessage(UPLOAD_RELOAD);
                                                } else {
                                                    toastStr = "操作失败，请重试！";
                                                    handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                                        }
                                    }).start();
                                }

                            }
                        });

                basedialog.setTitleText("提示");
                basedialog.setContentText("确定要删除评论吗?");
                basedialog.show();
            } else {

                operComment.commentOper(content.getString("stuName"), content.getString("sid"), content.getString("stuId"));

            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created anew for each confirmed delete, and dismissed by the UPLOAD_DIALOG_DISMISS message.
     */
    CCDProgressDialog progressDialog;
    /**
     * Receives the commenter's name, the comment's sid and the commenter's stuId when another
     * user's comment is tapped.
     */
    public  interface CirCleCommentOperInterface {
        public void commentOper(String stuName,String commendId,String stuId);
    }
}
