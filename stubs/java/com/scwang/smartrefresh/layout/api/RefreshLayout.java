// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.api.RefreshLayout): a pull-to-refresh layout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public interface RefreshLayout {
    RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    /** Ends a refresh: the header closes. */
    RefreshLayout finishRefresh();

    RefreshState getState();
}
