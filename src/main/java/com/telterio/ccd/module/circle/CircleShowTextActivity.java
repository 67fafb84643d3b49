/*
 * Shows the text passed in the "content" extra full screen in a scrollable TextView. It closes on
 * a tap outside the text, a short tap on it, or the back key. The touch listener records where and
 * when a touch began and compares this on release, returning false so the TextView still scrolls.
 */
package com.telterio.ccd.module.circle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterio.ccd.R;
import com.elbefen.mynciclib.lib.SystemBarTintManager;

public class CircleShowTextActivity extends Activity {

    RelativeLayout textlayout;
    /**
     * Y of the last ACTION_DOWN on the text, compared on release.
     */
    float pointy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        SystemBarTintManager.setSystemTitleColor(this, Color.parseColor("#ffffff"), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_showtext);
        context = CircleShowTextActivity.this;
        // getExtras() must not be null, so the activity has to be launched with extras.
        content = this.getIntent().getExtras().getString("content");
        text = (TextView) this.findViewById(R.id.content_text);
        textlayout = (RelativeLayout) this.findViewById(R.id.textlayout);
        // ScrollingMovementMethod lets long text scroll inside the TextView itself.
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
        text.setText(content);
        textlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchtime = System.currentTimeMillis();
                        pointx = motionEvent.getX();
                        pointy = motionEvent.getY();
                        break;
                    // Release or cancel both check for a tap: e.g. 80 ms and a 3 px shift close
                    // the page, while 150 ms or a 6 px drag are left as a scroll.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // a short tap without movement closes the page
                        if (System.currentTimeMillis() - touchtime < 100 && Math.abs(pointx - motionEvent.getX()) < 5 && Math.abs(pointy - motionEvent.getY()) < 5) {
                            finish();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the TextView, so scrolling keeps working.
                return false;
            }
        });
    }

    Context context = null;

    TextView text = null;

    String content = "";
    private float pointx;
    /**
     * Time in milliseconds of the last ACTION_DOWN on the text.
     */
    private long touchtime = 0;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page; every key returns false, and super.onKeyDown is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

}
