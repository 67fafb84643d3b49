/*
 * Builds a four-row grid of key TextViews in code, each tagged with the string it sends; a click
 * passes a non-empty tag to the listener set by setOnNumKeyListener. The empty key in the bottom
 * row is kept as extraKey, and setExtraKey changes its tag and label, so it sends nothing while
 * blank.
 */
package com.telterio.ccd.view.keynumber;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The number pad drawn at the bottom of the sign-in and account screens: 1-9, an extra key
 * ("X" for ID-card input, blank otherwise), 0 and delete. CustomKeyboard_Num drives it.
 */
public class MyKeyboardView_Num extends LinearLayout {

    public static final String KEY_DELETE = "del";

    interface OnNumKeyListener {
        void onKey(String key);
    }

    private OnNumKeyListener listener;
    private TextView extraKey;

    public MyKeyboardView_Num(Context context) {
        this(context, null);
    }

    public MyKeyboardView_Num(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#d2d5db"));
        // The empty string marks the one slot that becomes extraKey; setExtraKey needs this slot
        // to exist.
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", KEY_DELETE}};
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (String key : row) {
                TextView tv = makeKey(context, key);
                if (key.isEmpty()) extraKey = tv;
                // Width 0 with weight 1 splits each row into three equal keys; these params
                // replace the ones set in makeKey.
                line.addView(tv, new LayoutParams(0, dp(48), 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int dp(int v) {
        // E.g. 48 dp at density 2.0: 96 + 0.5 rounds down to 96 px.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView makeKey(Context context, final String key) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tv.setBackgroundColor(Color.WHITE);
        tv.setText(KEY_DELETE.equals(key) ? "删除" : key);
        tv.setTag(key);
        LayoutParams lp = new LayoutParams(0, dp(48), 1);
        tv.setLayoutParams(lp);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read at click time, so a later setExtraKey takes effect without new
                // listeners.
                String k = (String) v.getTag();
                if (listener != null && !k.isEmpty()) listener.onKey(k);
            }
        });
        return tv;
    }

    void setOnNumKeyListener(OnNumKeyListener listener) {
        this.listener = listener;
    }

    /** 身份证号输入时显示 X 键 */
    void setExtraKey(String key) {
        extraKey.setTag(key);
        extraKey.setText(key);
    }
}
