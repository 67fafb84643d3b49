/*
 * Drives the main screen's title bar from the pull-to-refresh header. setView stores the views,
 * sizes the status-bar spacer and registers a listener. The listener turns header drag offsets
 * into calls to setTitleTransparent and tracks drag start in touchPos and refresh state in
 * isOnRefresh. setTitleTransparent fades the title background and icon alphas by distance pulled.
 * Its cancel path instead posts HANDLER_CANCEL_REFRESH, and the handler sets everything fully
 * transparent or fully opaque depending on whether the refresh layout is opening. setView must be
 * called before any other method, because they all use the stored views.
 */
package com.telterio.ccd.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telterio.ccd.view.GridViewWithHeaderAndFooter;
import com.elbefen.mynciclib.helper.ScreenUtils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

public class MainTitleHelper {
    Activity activity;

    /**
     * Message ids for the handler below: HANDLER_HIDE resets touchPos and takes the cancel path,
     * and HANDLER_CANCEL_REFRESH applies the open or closed look.
     */
    public final int HANDLER_HIDE = 1;
    public final int HANDLER_CANCEL_REFRESH = 32;
    ImageView leftViewImg, appMainTitleImg, message, msgUnreadImg;
    LinearLayout mainTitleLl, appMainTitleLl;
    GridViewWithHeaderAndFooter mainGridview;
    RefreshLayout mainSwiperefresh;


    public MainTitleHelper(Activity activity) {
        this.activity = activity;
    }

    public void setView(GridViewWithHeaderAndFooter mainGridview, RefreshLayout mainSwiperefresh, LinearLayout mainTitleLl, ImageView leftViewImg, ImageView appMainTitleImg, ImageView message, ImageView msgUnreadImg, LinearLayout appMainTitleLl) {
        this.mainGridview = mainGridview;
        this.mainSwiperefresh = mainSwiperefresh;
        this.mainTitleLl = mainTitleLl;
        this.leftViewImg = leftViewImg;
        this.appMainTitleImg = appMainTitleImg;
        this.message = message;
        this.msgUnreadImg = msgUnreadImg;
        this.appMainTitleLl = appMainTitleLl;

        // Called before the listener is attached, so the spacer has its height before the first
        // header move.
        initStateHeight();

        mainSwiperefresh.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // While the finger is down, the first nonzero offset is stored as touchPos, and
                // later offsets are measured from it. For example, touchPos 40 and offset 140 give
                // setTitleTransparent(false, 100).
                if (isDragging) {
                    // offset当前header高度
                    if (offset == 0) {
                        setTitleTransparent(true,0);
                        return;
                    }

                    if (touchPos == 0) {
                        touchPos = offset;
                    } else {
                        if(offset-touchPos>0){
                            // A pull of 210 or more, or any pull during a refresh, passes the full
                            // title height, which gives alpha 0 in setTitleTransparent.
                            if((offset-touchPos)>=210){
                                setTitleTransparent(false,appMainTitleLl.getHeight());
                            }else{
                                if(isOnRefresh){
                                    setTitleTransparent(false,appMainTitleLl.getHeight());
                                }else{
                                    setTitleTransparent(false,offset-touchPos);
                                }
                            }
                        }
                    }

                } else {
                    // On release, a header short of its full height goes to the cancel path,
                    // otherwise to the fully faded state. touchPos is then cleared so the next
                    // drag starts over.
                    if (offset < headerHeight) {
                        setTitleTransparent(true,0);
                    } else {
                        setTitleTransparent(false,appMainTitleLl.getHeight());
                    }
                    touchPos = 0;
                }
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Set here and cleared in onHeaderFinish; it holds the title fully faded for drags
                // made while a refresh is running.
                isOnRefresh = true;
                setTitleTransparent(true,0);
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {
                isOnRefresh = false;
                super.onHeaderFinish(header, success);
            }
        });
    }

    /**
     * From API 19 the status bar is made translucent and mainTitleLl becomes a spacer exactly as
     * tall as the status bar, so the title sits below it. On older versions the spacer is hidden.
     */
    private void initStateHeight() {
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtils.getStatusHeight(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            mainTitleLl.setLayoutParams(layoutParams);
        } else {
            mainTitleLl.setVisibility(View.GONE);
        }
    }

    int touchPos = 0;
    boolean isOnRefresh = false;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case HANDLER_HIDE:
                        touchPos = 0;
                        setTitleTransparent(true,0);
                        break;
                    case HANDLER_CANCEL_REFRESH:
                        // isOpening is read when the message runs, not when it was posted.
                        if (mainSwiperefresh.getState().isOpening) {
                            leftViewImg.getBackground().setAlpha(0);
                            appMainTitleImg.getBackground().setAlpha(0);
                            message.getBackground().setAlpha(0);
                            msgUnreadImg.getBackground().setAlpha(0);
                            appMainTitleLl.setBackgroundColor(Color.parseColor("#00000000"));
                        } else {
                            leftViewImg.getBackground().setAlpha(255);
                            appMainTitleImg.getBackground().setAlpha(255);
                            message.getBackground().setAlpha(255);
                            msgUnreadImg.getBackground().setAlpha(255);
                            appMainTitleLl.setBackgroundColor(Color.parseColor("#22ac38"));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns at once when the pull is larger than the title height.
     */
    public void setTitleTransparent(boolean isCancel, int scrollheight) {
        int height = appMainTitleLl.getHeight();
        if (height < Math.abs(scrollheight))
            return;
        if (isCancel) {
            // Queued with zero delay rather than run directly, so the refresh state is checked
            // after the current listener callback returns.
            handler.sendEmptyMessageDelayed(HANDLER_CANCEL_REFRESH,0);
        } else {
            String color;
            // alpha falls from 150 to 0 as scrollheight goes from 0 to the title height. With
            // height 300, per is 2, and scrollheight 150 gives alpha 150 - 75 = 75.
            float per = height / 150f;
            int alpha = (int) (150 - (float) scrollheight / per);
            // Only a negative scrollheight makes alpha exceed 150; the opaque colour is used then.
            if (alpha > 150) {
                appMainTitleLl.setBackgroundColor(Color.parseColor("#22ac38"));
            } else {
                // Two hex digits are prepended as the ARGB alpha byte. For example, alpha 75 gives
                // 75/16 = 4 and 75%16 = 11, so "4b" and the colour "#4b22ac38".
                color = "#" + formattingH(alpha / 16) + formattingH(alpha % 16) + "22ac38";
                appMainTitleLl.setBackgroundColor(Color.parseColor(color));
            }
            // At zero pull the icons are fully opaque even though the background alpha is 150;
            // otherwise they share the background's 0 to 150 alpha.
            if (scrollheight == 0) {
                leftViewImg.getBackground().setAlpha(255);
                appMainTitleImg.getBackground().setAlpha(255);
                message.getBackground().setAlpha(255);
                msgUnreadImg.getBackground().setAlpha(255);
            } else {
                leftViewImg.getBackground().setAlpha(alpha);
                appMainTitleImg.getBackground().setAlpha(alpha);
                message.getBackground().setAlpha(alpha);
                msgUnreadImg.getBackground().setAlpha(alpha);
            }
        }
    }

    /**
     * Forces the fully opaque title look, whatever the current pull.
     */
    public void setShowColor() {
        appMainTitleLl.setBackgroundColor(Color.parseColor("#22ac38"));
        leftViewImg.getBackground().setAlpha(255);
        appMainTitleImg.getBackground().setAlpha(255);
        message.getBackground().setAlpha(255);
        msgUnreadImg.getBackground().setAlpha(255);
        // Refresh stays enabled only when the grid is at its first item with its top edge at zero.
        // An empty grid has no child (getChildAt(0) is null) and counts as at its top.
        boolean onTop = mainGridview.getFirstVisiblePosition() == 0;

        View firstView = mainGridview.getChildAt(0);
        boolean isStartScrolling = firstView == null || firstView.getTop() == 0;
        mainSwiperefresh.setEnableRefresh(onTop && isStartScrolling);
    }

    /**
     * Turns 0 to 15 into one lowercase hex digit. Values of 16 or more come back as their decimal
     * text, so only 0 to 15 make valid colour digits; alpha/16 stays within 0 to 9 for alpha up to
     * 150.
     */
    public String formattingH(int digit) {
        String rtn;
        rtn = String.valueOf(digit);
        switch (digit) {
            case 10:
                rtn = "a";
                break;
            case 11:
                rtn = "b";
                break;
            case 12:
                rtn = "c";
                break;
            case 13:
                rtn = "d";
                break;
            case 14:
                rtn = "e";
                break;
            case 15:
                rtn = "f";
                break;
        }
        return rtn;
    }
}
