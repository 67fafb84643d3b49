// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener): an OnMultiPurposeListener that does nothing.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SimpleMultiPurposeListener implements OnMultiPurposeListener {
    @Override
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
    }

    @Override
    public void onHeaderFinish(RefreshHeader header, boolean success) {
    }
}
