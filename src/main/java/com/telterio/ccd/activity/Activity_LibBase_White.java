/*
 * Abstract base activity that wraps every subclass screen in a shared white title bar and routes
 * the subclass's content into a container below that bar. onCreate sets the base layout, binds the
 * title-bar views with ButterKnife, tints the system bars white, records base_context and installs
 * a default back action that finishes the activity. Subclasses must call super.onCreate before
 * their own setContentView, because the overridden setContentView inflates with base_context and
 * appends into mainlayout, and both are null until onCreate has run. The remaining helpers let a
 * subclass set the title, replace the back action, and fill and show the two right-hand slots.
 */
package com.telterio.ccd.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telterio.ccd.R;
import com.telterio.ccd.libs.AppObserverInterface;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.lib.SystemBarTintManager;

public abstract class Activity_LibBase_White extends Activity implements AppObserverInterface {

    @BindView(R.id.left_img)
    ImageView leftImg;
    @BindView(R.id.left_text)
    TextView leftText;
    @BindView(R.id.leftView)
    public RelativeLayout leftView;
    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.rightView1_text)
    TextView rightView1Text;
    @BindView(R.id.rightView1)
    LinearLayout rightView1;
    @BindView(R.id.rightView_text)
    TextView rightViewText;
    @BindView(R.id.rightView)
    public LinearLayout rightView;
    @BindView(R.id.app_title_main)
    RelativeLayout appTitleMain;
    @BindView(R.id.mainlayout)
    LinearLayout mainlayout;
    @BindView(R.id.base_title_bottom_line)
    View baseTitleBottomLine;
    View addView;

    public Context base_context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set through super so that Activity's own setContentView runs; calling the
        // override here would try to append into mainlayout before binding, while it is still
        // null.
        super.setContentView(R.layout.activity_libbase_white);//base布局
        ButterKnife.bind(this);
        SystemBarTintManager.setSystemTitleColorResource(this, R.color.white,true);//标题栏和状态栏的颜色
        // Kept as the inflation context for setContentView(int), which is why that override only
        // works after onCreate.
        base_context=this;
        init();
    }

    private void init() {
        // Default back behaviour just closes the screen; setBackListener replaces this listener
        // rather than adding to it.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setBackListener(final View.OnClickListener listener) {
        // Also forces the back area visible, so a screen that hid it gets it back when a custom
        // listener is set.
        this.leftView.setVisibility(View.VISIBLE);
        this.leftView.setOnClickListener(listener);
    }

    public void setBackImage(int resId) {
        this.leftView.setBackgroundResource(resId);
    }

    public void setTitleBold() {
        this.titleText.getPaint().setFakeBoldText(true);
    }

    @Override
    public void setContentView(int layoutid) {
        // Inflating with a null parent drops the layout_ attributes of the XML root, which is why
        // explicit MATCH_PARENT params are applied below.
        View child = LayoutInflater.from(base_context).inflate(layoutid, null);
        addView = child;
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView.setLayoutParams(ll);
        // Each call appends another child, so calling setContentView twice stacks both layouts
        // inside mainlayout instead of replacing the first.
        mainlayout.addView(child);
    }
    @Override
    public void setContentView(View view) {
        addView = view;
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView.setLayoutParams(ll);
        mainlayout.addView(view);
    }
    /**
     * 设置主界面右边的图标，宽高单位为dp
     */
    public void setRightViewIcon(int src, int width, int height) {
        // The icon is the background of the text view, so the view's size sets the icon's size; a
        // single space is passed as text so that only the image shows, and the delegate makes the
        // slot visible.
        rightViewText.setBackgroundResource(src);
        setRightViewText(" ", width, height);
    }

    /**
     * 设置主界面右边的第二个图标，宽高单位为dp
     */
    public void setRightView1Icon(int src, int width, int height) {
        rightView1Text.setBackgroundResource(src);
        setRightView1Text(" ", width, height);
    }

    public void setRightViewText(String text, int width, int height) {
        // A size of zero or less on either side leaves the view's current layout size untouched;
        // both values are in dp and converted to pixels by DataDispose.dip2px.
        if (width > 0 && height > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightViewText.getLayoutParams();
            lp.width = DataDispose.dip2px(this, width);
            lp.height = DataDispose.dip2px(this, height);
            rightViewText.setLayoutParams(lp);
        }
        rightViewText.setText(text);
        // Showing the outer slot here means that any of the right-side setters (icon, text or
        // both) reveals it.
        rightView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置主界面右边的图标+文字
     */
    public void setRightViewIconText(int src, String text, int width, int height) {
        rightViewText.setBackgroundResource(src);
        setRightViewText(text, width, height);
    }

    /**
     * 设置主界面右边的第二个图标+文字
     */
    public void setRightView1IconText(int src, String text, int width, int height) {
        rightView1Text.setBackgroundResource(src);
        setRightView1Text(text, width, height);
    }

    public void setRightView1Text(String text, int width, int height) {
        // As in setRightViewText, sizes are applied only when both are positive.
        if (width > 0 && height > 0) {
            // Generic ViewGroup params are used here, so unlike setRightViewText no cast to
            // LinearLayout params is needed.
            ViewGroup.LayoutParams lp = rightView1Text.getLayoutParams();
            lp.width = DataDispose.dip2px(this, width);
            lp.height = DataDispose.dip2px(this, height);
            rightView1Text.setLayoutParams(lp);
        }
        rightView1Text.setText(text);
        rightView1.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String str) {
        titleText.setText(str);
        // Also makes the title visible, so setting text is enough to reveal a hidden title.
        titleText.setVisibility(View.VISIBLE);
    }

    public void showToast(String str) {
        Toast.makeText(Activity_LibBase_White.this, str, Toast.LENGTH_SHORT).show();
    }
}
