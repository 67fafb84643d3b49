/*
 * Feeds a ListView with the comments of one circle post plus one footer row, and hands comment
 * rows and data loading to a LoadMoreCommentDataTask built in the constructor. The task owns the
 * comment list, and this adapter only reads its size to set the row count, the footer position and
 * the footer height. The footer is one inflated view returned on every request; it shows an
 * empty-state image when there are no comments, and otherwise it is sized to fill the screen
 * height the comments leave.
 */
package com.telterio.ccd.module.circle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telterio.ccd.R;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.ScreenUtils;

public class CircleDetailAdapter extends BaseAdapter {
    private final int UPLOAD_DATA1 = 1;
    private Context context;

    RelativeLayout bottom_main_rl;
    View empty_ll;
    ImageView empty_img;
    int showViewHeight = 0;
    LoadMoreCommentDataTask lmCommentTask;// 上拉加载更多

    View bottomView;
    int dp50 = 0;
    int halfScreenWidth = 0;
    int thirdScreenWidth = 0;

    /**
     * Circle_Activity_Detail.dataJSON must already hold the post, because its "sid" and "user_id"
     * set up the task. Any exception is only logged, and one thrown before the task is created
     * leaves it null.
     */
    public CircleDetailAdapter(Context con, SwipeRefreshLayout refreshView, ListView plistview,
                               LoadMoreCommentDataTask.CirCleCommentOperInterface operComment) {
        context = con;
        try {
            dp50 = DataDispose.dip2px(context, 50);
            // Height available to the list is the screen height minus the status bar minus 100dp;
            // the footer is sized from it.
            showViewHeight = ScreenUtils.getScreenHeight(context)
                    - ScreenUtils.getStatusHeight(context)
                    - DataDispose.dip2px(context, 100);
            halfScreenWidth = ScreenUtils.getScreenWidth(context) / 2;
            thirdScreenWidth = ScreenUtils.getScreenWidth(context) / 3;

            bottomView = LayoutInflater.from(context).inflate(R.layout.circle_detail_item_bottom, null);
            bottom_main_rl = (RelativeLayout) bottomView.findViewById(R.id.bottom_main_rl);
            empty_ll = bottomView.findViewById(R.id.empty_ll);
            empty_img = (ImageView) bottomView.findViewById(R.id.empty_img);

            lmCommentTask = new LoadMoreCommentDataTask(context, refreshView, plistview,
                    Circle_Activity_Detail.dataJSON.optString("sid", ""),
                    Circle_Activity_Detail.dataJSON.optString("user_id"), this, operComment);
            lmCommentTask.addListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        try {
            // One row per comment plus the footer, so an empty list still shows one row; the catch
            // gives the same single row when the task is missing.
            if (lmCommentTask.listData.size() == 0)
                return 1;
            else
                return lmCommentTask.listData.size() + 1;
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void reload() {
        lmCommentTask.reload();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits right after the last comment and gets type 0, while comment rows get
        // type 1, so the ListView only passes recycled comment views to comment rows.
        if (position == lmCommentTask.listData.size())
            return 0;
        else
            return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // The footer ignores convertView and always returns the same bottomView after resizing
            // it.
            if (position == lmCommentTask.listData.size()) {
                disposeBottomView();
                return bottomView;
            } else {
                return lmCommentTask.disposeView(position, convertView, parent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return convertView;
        }
    }

    public void disposeBottomView() {
        ViewGroup.LayoutParams lp = bottom_main_rl.getLayoutParams();
        if (lmCommentTask.listData.size() == 0) {
            lp.height = showViewHeight;
            empty_ll.setVisibility(View.VISIBLE);
            empty_img.setImageResource(R.drawable.empty_comment);
        } else {
            empty_ll.setVisibility(View.GONE);
            // Each comment counts as 75.5dp, cut to whole dp before conversion. For example, 3
            // comments take 226dp, so with showViewHeight at 1500px and 2x density the footer gets
            // 1500 - 452 = 1048px.
            int leftHeight = showViewHeight - DataDispose.dip2px(context, (int) (75.5 * lmCommentTask.listData.size()));
            // The floor of 120 is in raw pixels, not dp, so even a long comment list keeps a
            // footer at least 120px tall.
            if (leftHeight < 120)
                lp.height = 120;
            else
                lp.height = leftHeight;
        }
        bottom_main_rl.setLayoutParams(lp);
    }

    /**
     * Uses the looper of the thread that builds the adapter; an UPLOAD_DATA1 message makes the
     * ListView redraw from the current comment count.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_DATA1:// 刷新列表
                    notifyDataSetChanged();
                    break;
            }
        }
    };
}
