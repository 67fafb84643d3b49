package com.telterio.ccd.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The letter index beside the coach list; works as SideBar.
 */
public class XueYuanSideBar extends SideBar {

    public XueYuanSideBar(Context context) {
        super(context);
    }

    public XueYuanSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XueYuanSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
