package com.telterio.ccd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The main page's grid (MainTitleHelper watches its first row to fade the title).
 */
public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
