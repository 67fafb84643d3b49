/*
 * Bubble popup with a praise button and a comment button, shown to the left of the view that
 * opened it and centred on it vertically. Each click is passed to the OnItemOnClickListener with
 * the ActionItem at index 0 for praise or 1 for comment, plus the opening view. Callers must add
 * at least two actions and set a listener before show, because the clicks index mActionItems
 * directly. Praise plays a grow animation and dismisses when it ends; comment dismisses at once.
 */
package com.telterio.ccd.module.circle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telterio.ccd.R;

import java.util.ArrayList;

/**
 * 气泡提示窗
 */
public class TitlePopup extends PopupWindow {
    private static final String TAG = TitlePopup.class.getSimpleName();
    protected final int LIST_PADDING = 10;

    private Context mContext;

    /**
     * 打开Popup的View所占的区域
     */
    private Rect mRect = new Rect();

    /**
     * 打开Popup的View的左上角坐标值
     */
    private final int[] mLocation = new int[2];

    /**
     * 动作监听鉴听器
     */
    private OnItemOnClickListener mItemOnClickListener;

    /**
     * 动作的列表
     */
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

    private View praise;
    private View comment;
    private TextView circle_order_tv;
    /**
     * The view given to the last show call, handed back to the listener on each click.
     */
    private View originalview;

    /**
     * Grow animation for the praise icon, loaded once in the constructor and reused for every
     * click.
     */
    Animation mBigAnimation = null;

    public TitlePopup(Context context, int width, int height) {
        // 设置布局的参数
        this.mContext = context;
        // Focusable and outside-touchable; with the empty BitmapDrawable background set below, a
        // tap outside the window or the back key dismisses it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        // 设置弹出窗体的背景
        setBackgroundDrawable(new BitmapDrawable());

        // 设置布局的View
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup, null);
        this.setContentView(view);
        // The view is not yet measured here, so the logged height and width are 0.
        Log.i(TAG, " -> " + view.getHeight() + "    " + view.getWidth());

        praise = view.findViewById(R.id.popu_praise);
        comment = view.findViewById(R.id.popu_comment);
        praise_tv = (TextView) view.findViewById(R.id.praise_tv);
        reply_tv = (TextView) view.findViewById(R.id.reply_tv);
        praise_img = (ImageView) view.findViewById(R.id.praise_img);
        praise.setOnClickListener(onclick);
        comment.setOnClickListener(onclick);

        mBigAnimation = AnimationUtils.loadAnimation(context, R.anim.blowup);
        // Overrides the resource's duration, so the popup stays up for 750 ms after a praise click
        // before the end callback dismisses it.
        mBigAnimation.setDuration(750);
    }

    public TitlePopup(Context context) {
        // Sizes the window to its content.
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView praise_tv;
    private ImageView praise_img;

    private TextView reply_tv;

    View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.popu_praise:
                    // The listener can be set after startAnimation because the animation only
                    // begins on the next draw. The item callback below runs at once, while the
                    // popup waits for the animation end to close.
                    praise_img.startAnimation(mBigAnimation);
                    mBigAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            dismiss();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mItemOnClickListener.onItemClick(mActionItems.get(0), 0, originalview);
                    break;
                case R.id.popu_comment:
                    mItemOnClickListener.onItemClick(mActionItems.get(1), 1, originalview);
                    dismiss();
                    break;
            }
        }

    };

    /**
     * 设置置灰色
     */
    public void setViewEnable(boolean isenable) {
        // Enabled gives white labels and clickable buttons; disabled greys both labels to #999999
        // and blocks both buttons.
        if (isenable) {
            reply_tv.setTextColor(Color.parseColor("#ffffff"));
            praise_tv.setTextColor(Color.parseColor("#ffffff"));
        } else {
            reply_tv.setTextColor(Color.parseColor("#999999"));
            praise_tv.setTextColor(Color.parseColor("#999999"));
        }
        praise.setEnabled(isenable);
        comment.setEnabled(isenable);
    }

    /**
     * 显示弹出列表界面
     */
    public void show(View c) {
        this.originalview = c;
        // mLocation is reused on each call and receives the anchor's screen coordinates. x is the
        // anchor's left edge minus the popup width minus 10, and y centres the popup on the
        // anchor. An anchor at (500, 300) and 40 high, with a popup 200 wide and 60 high, gives x
        // = 290 and y = 300 - (60 - 40) / 2 = 290.
        c.getLocationOnScreen(mLocation);

        // mRect records the anchor's screen bounds; the placement below reads mLocation directly.
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + c.getWidth(),
                mLocation[1] + c.getHeight());

        // 显示在View的左侧，垂直居中
        showAtLocation(c, Gravity.NO_GRAVITY, mLocation[0] - getWidth() - 10, mLocation[1] - (getHeight() - c.getHeight()) / 2);
    }

    /**
     * 增加一个普通的动作条目
     */
    public void addAction(ActionItem action) {
        // Null actions are ignored, so indexes 0 and 1 refer only to real items.
        if (action != null) {
            mActionItems.add(action);
        }
    }

    /**
     * 清除所有Action条目
     */
    public void cleanAction() {
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
        }
    }

    /**
     * 设置点赞文字
     */
    public void setPraiseText(String title) {
        praise_tv.setText(title);
    }

    /**
     * 根据位置得到条目
     */
    public ActionItem getAction(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= mActionItems.size()) {
            return null;
        }
        return mActionItems.get(position);
    }

    /**
     * 设置监听事件
     */
    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    /**
     * 动作监听器接口
     */
    public interface OnItemOnClickListener {
        public void onItemClick(ActionItem item, int position, View originalview);
    }
}
