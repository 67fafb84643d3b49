// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener): header moves, refresh start and end.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnMultiPurposeListener {
    void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);

    void onRefresh(RefreshLayout refreshLayout);

    void onHeaderFinish(RefreshHeader header, boolean success);
}
