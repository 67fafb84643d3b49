/*
 * Stand-in for MarqueeView (com.marquee.dingrui.marqueeviewlib.MarqueeView): a one-line
 * TextView that keeps scrolling its text sideways (TextView's own marquee) until stopRoll().
 */
package com.marquee.dingrui.marqueeviewlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeView extends TextView {

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    public void stopRoll() {
        setSelected(false);
    }
}
