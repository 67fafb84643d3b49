/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout): a small
 * pull-to-refresh layout around one content view. Pulling down while the content is at its top
 * moves the content down (half the finger's distance, at most 2.5 header heights) and reveals a
 * text header; releasing past the header height starts a refresh, which finishRefresh ends.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private final TextHeader header;
    private final int headerHeight;
    private final int maxDragHeight;
    private final int touchSlop;
    private View content;
    /**
     * Only onRefresh, onHeaderMoving and onHeaderFinish reach this listener in the stub; the real
     * layout also reports state changes and footer events.
     */
    private OnMultiPurposeListener listener;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private int offset;
    private float downY;
    private boolean dragging;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        maxDragHeight = headerHeight * 5 / 2;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextHeader(context);
        addView(header, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                content = getChildAt(i);
                break;
            }
        }
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    /**
     * The stub always reports a successful finish and ignores the call unless a refresh is
     * running.
     */
    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish);
            if (listener != null) {
                listener.onHeaderFinish(header, true);
            }
            settle(0);
        }
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        if (content != null) {
            // The content is always forced to the layout's full size; the real layout measures it
            // according to its layout params.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        header.layout(0, offset - headerHeight, r - l, offset);
        if (content != null) {
            content.layout(0, offset, r - l, offset + (b - t));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            boolean atTop = content == null || !content.canScrollVertically(-1);
            if (enableRefresh && atTop && state != RefreshState.Refreshing && ev.getY() - downY > touchSlop) {
                dragging = true;
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return onInterceptTouchEvent(ev);
                }
                int moved = Math.max(0, Math.min(maxDragHeight, (int) ((ev.getY() - downY) / 2)));
                setState(moved >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                moveTo(moved, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh) {
                        setState(RefreshState.Refreshing);
                        settle(headerHeight);
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else {
                        settle(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveTo(int newOffset, boolean isDragging) {
        offset = newOffset;
        requestLayout();
        if (listener != null) {
            listener.onHeaderMoving(header, isDragging, offset / (float) headerHeight, offset, headerHeight, maxDragHeight);
        }
    }

    private void settle(final int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue(), false);
                if (offset == 0 && target == 0 && state != RefreshState.Refreshing) {
                    setState(RefreshState.None);
                }
            }
        });
        animator.start();
    }

    private void setState(RefreshState newState) {
        state = newState;
        header.show(newState);
    }

    /**
     * The stub's header is fixed to this text view; the real layout lets you swap it through
     * setRefreshHeader.
     */
    private static class TextHeader extends TextView implements RefreshHeader {
        TextHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(Color.DKGRAY);
            show(RefreshState.None);
        }

        void show(RefreshState state) {
            switch (state) {
                case ReleaseToRefresh:
                    setText("释放立即刷新");
                    break;
                case Refreshing:
                    setText("正在刷新...");
                    break;
                case RefreshFinish:
                    setText("刷新完成");
                    break;
                default:
                    setText("下拉可以刷新");
            }
        }

        @Override
        public View getView() {
            return this;
        }
    }
}
