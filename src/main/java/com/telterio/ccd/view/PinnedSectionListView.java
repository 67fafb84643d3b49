/*
 * Keeps a copy of the current section's header row drawn over the top of a ListView while it
 * scrolls. Each constructor installs an internal scroll listener whose onScroll calls
 * updatePinned, which finds the nearest header at or above the first visible row, builds and
 * measures a detached header view from the adapter when the section changes, and works out how far
 * the next header pushes it up. dispatchDraw then paints that view after the rows. The fields
 * pinnedView, pinnedPosition and pinnedOffset carry this state from the scroll callback to
 * drawing.
 */
package com.telterio.ccd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header row of the section at the top in view while the list
 * scrolls. The adapter tells which view types are section headers.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Only an adapter implementing this can pin anything; with any other adapter isPinned is false
     * for every row and no header is drawn.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    /**
     * Zero or negative: how many pixels above the top padding the pinned copy is drawn while the
     * next header pushes it.
     */
    private int pinnedOffset = 0;
    private OnScrollListener delegateScrollListener;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null)
                delegateScrollListener.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null)
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            updatePinned(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        // super is called so the internal listener is the one installed; the overridden setter
        // would only store it as the delegate.
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        delegateScrollListener = l;
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        return adapter instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0 || visibleItemCount == 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        int section = -1;
        // Walks back from the first visible row, clamped to the last row, to the nearest header:
        // with headers at 0 and 5 and row 7 first, section is 5.
        for (int i = Math.min(firstVisibleItem, adapter.getCount() - 1); i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        // The section's own header still fully in view at the top needs no pinned copy.
        View first = getChildAt(0);
        if (section < 0 || (section == firstVisibleItem && first != null && first.getTop() >= getPaddingTop())) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        // Rebuilt only on a section change; getView gets no convert view, and the copy is measured
        // at the list's inner width with free height.
        if (section != pinnedPosition || pinnedView == null) {
            View view = adapter.getView(section, null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = section;
        }
        // The next section's header pushes the pinned one up.
        pinnedOffset = 0;
        int pinnedHeight = pinnedView.getMeasuredHeight();
        for (int i = 1; i < visibleItemCount; i++) {
            int pos = firstVisibleItem + i;
            if (pos < adapter.getCount() && isPinned(adapter, pos)) {
                View next = getChildAt(i);
                // With the pinned copy 40 px tall, no top padding and the next header's top at 25,
                // the offset is -15; only the first header after the top row is checked.
                if (next != null && next.getTop() < pinnedHeight + getPaddingTop()) {
                    pinnedOffset = next.getTop() - pinnedHeight - getPaddingTop();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getMeasuredHeight());
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
