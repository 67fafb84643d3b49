// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.constant.RefreshState): the states of the header.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None(false),
    PullDownToRefresh(true),
    ReleaseToRefresh(true),
    Refreshing(true),
    RefreshFinish(true);

    /** True while the header is (partly) open. */
    public final boolean isOpening;

    RefreshState(boolean isOpening) {
        this.isOpening = isOpening;
    }
}
