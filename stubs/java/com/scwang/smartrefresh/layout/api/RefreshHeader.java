// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.api.RefreshHeader): the header shown above the content.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}
