/*
 * Provides the shared screen frame for activities: a title bar with back, title and two right-hand
 * slots, plus a search bar that slides in and out. onCreate installs the frame through
 * super.setContentView and looks up its views, and the overridden setContentView then inflates a
 * subclass layout into mainlayout. Subclasses must call super.onCreate before setContentView,
 * because base_context and mainlayout are set there. They must also implement searchCancel, which
 * runs when the search bar is closed.
 */
package com.telterio.ccd.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telterio.ccd.R;
import com.telterio.ccd.helper.AppHelper;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.helper.KeyBoardOper;

/**
 * 基础界面框架
 */
public abstract class Activity_LibBase extends Activity {

    /**
     * This activity, set in onCreate; used for inflating subclass layouts and loading the search
     * animations.
     */
    public Context base_context;

    public RelativeLayout app_title_main;
    public LinearLayout mainlayout;
    public View addView;
    public TextView left_text;
    public View leftView, base_title_bottom_line;
    public TextView title_text, rightView1_text, rightView_text;
    public LinearLayout rightView, rightView1;
    public ImageView title_img, left_img;

    public EditText search_view_edit;
    public ImageView search_view_del, search_view_btn, search_view_scan;
    public RelativeLayout search_view;
    public TextView search_view_cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After the platform onCreate, the frame layout is set through super.setContentView so it
        // skips this class's override, which would need mainlayout before it has been found.
        super.onCreate(savedInstanceState);

        //设置内容
        super.setContentView(R.layout.activity_libbase);

        base_context = this;

        //寻找控件Id
        findViewID();
    }

    /**
     * 寻找控件ID
     */
    private void findViewID() {
        search_view = (RelativeLayout) findViewById(R.id.search_view);
        search_view_edit = (EditText) findViewById(R.id.search_view_edit);
        search_view_btn = (ImageView) findViewById(R.id.search_view_btn);
        search_view_cancel = (TextView) findViewById(R.id.search_view_cancel);
        search_view_del = (ImageView) findViewById(R.id.search_view_del);
        search_view_scan = (ImageView) findViewById(R.id.search_view_scan);
        mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
        app_title_main = (RelativeLayout) findViewById(R.id.app_title_main);
        leftView = findViewById(R.id.leftView);
        left_img = (ImageView) findViewById(R.id.left_img);
        left_text = (TextView) findViewById(R.id.left_text);
        title_text = (TextView) findViewById(R.id.title_text);
        title_img = (ImageView) findViewById(R.id.title_img);
        base_title_bottom_line = findViewById(R.id.base_title_bottom_line);
        rightView = (LinearLayout) findViewById(R.id.rightView);
        rightView1 = (LinearLayout) findViewById(R.id.rightView1);
        rightView_text = (TextView) findViewById(R.id.rightView_text);
        rightView1_text = (TextView) findViewById(R.id.rightView1_text);

        // Back finishes the screen by default; setBackListener replaces this listener.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        search_view_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The show animation runs only when AppHelper.clickIntervalDaYu(500) returns true;
                // the search button is swapped for the cancel text and the keyboard is raised on
                // the search field.
                if (AppHelper.clickIntervalDaYu(500)) {
                    Animation animation = AnimationUtils.loadAnimation(base_context, R.anim.searchshow_anim);
                    search_view.startAnimation(animation);
                    search_view.setVisibility(View.VISIBLE);
                    search_view_btn.setVisibility(View.GONE);
                    search_view_cancel.setVisibility(View.VISIBLE);
                    KeyBoardOper.editTextShowKeyBoard(search_view_edit);
                }
            }
        });

        search_view_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.clickIntervalDaYu(500)) {
                    Animation animationHide = AnimationUtils.loadAnimation(base_context, R.anim.searchhidden_anim);
                    search_view.startAnimation(animationHide);
                    search_view.setVisibility(View.GONE);
                    search_view_btn.setVisibility(View.VISIBLE);
                    search_view_cancel.setVisibility(View.GONE);
                    // The field is cleared only when it has text, so its text listeners see a
                    // change only when there was something to remove; searchCancel runs last,
                    // after the keyboard is hidden.
                    if (!search_view_edit.getText().toString().isEmpty()) {
                        search_view_edit.setText("");
                    }
                    KeyBoardOper.hideKeyBoard(base_context, search_view_btn);
                    //返回时点击
                    searchCancel();
                }
            }
        });

        search_view_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_view_edit.setText("");
            }
        });

        search_view_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 扫一扫
                Bundle b = new Bundle();
                b.putBoolean("isQrCode", false);
                // Opens Activity_Scan for a result under SCAN_CODE with isQrCode set to
                // false; the reply arrives in this activity's onActivityResult.
                IntentDispose.startActivityForResult(Activity_LibBase.this, Activity_Scan.class, Activity_Scan.SCAN_CODE, b);
            }
        });
    }

    /**
     * 设置返回监听
     */
    public void setBackListener(View.OnClickListener onClickListener) {
        // Makes the back view visible and replaces the default finish action with the given
        // listener.
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(onClickListener);
    }

    /**
     * 设置标题栏返回图片
     */
    public void setBackImage(int image) {
        leftView.setBackgroundResource(image);
    }

    /**
     * 设置标题栏加粗
     */
    public void setTitleBold() {
        title_text.getPaint().setFakeBoldText(true);
    }

    /**
     * 设置内容
     */
    @Override
    public void setContentView(int layoutid) {
        // 加载布局
        View view = LayoutInflater.from(base_context).inflate(layoutid, null);
        // Inflated without a parent, so the layout root's own size params are not applied and
        // MATCH_PARENT in both directions is set instead. Each call adds another child to
        // mainlayout rather than replacing one, and addView keeps the last one added.
        addView = view;
        // 设置LinearLayout的layout_params
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView.setLayoutParams(ll);
        mainlayout.addView(view);
    }

    @Override
    public void setContentView(View view) {
        // Same as the layout-id version but for a ready view, whose existing params are replaced
        // with MATCH_PARENT.
        addView = view;
        // 创建一个LinearLayout.LayoutParams
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView.setLayoutParams(ll);
        mainlayout.addView(view);
    }

    /**
     * Uses the text view's background as the icon with a single-space label, then reuses
     * setRightViewText for sizing and showing the slot.
     */
    public void setRightViewIcon(int resId, int iconWidth, int iconHeight) {
        rightView_text.setBackgroundResource(resId);
        setRightViewText(" ", iconWidth, iconHeight);
    }

    public void setRightView1Icon(int resId, int iconWidth, int iconHeight) {
        rightView1_text.setBackgroundResource(resId);
        setRightView1Text(" ", iconWidth, iconHeight);
    }

    /**
     * Width and height are in dp and are applied only when both are above 0; otherwise the current
     * size is kept, and the slot is made visible in either case.
     */
    public void setRightViewText(String rightText, int width, int height) {

        //设置格式
        if (width > 0 && height > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightView_text.getLayoutParams();
            layoutParams.width = DataDispose.dip2px(Activity_LibBase.this, width);
            layoutParams.height = DataDispose.dip2px(Activity_LibBase.this, height);
            rightView_text.setLayoutParams(layoutParams);
        }
        rightView_text.setText(rightText);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setRightViewIconText(int resId, String rightText, int width, int height) {
        rightView_text.setBackgroundResource(resId);
        setRightViewText(rightText, width, height);

    }

    public void setRightView1IconText(int resId, String rightText, int width, int height) {
        rightView1_text.setBackgroundResource(resId);
        setRightView1Text(rightText, width, height);
    }

    public void setRightView1Text(String rightText, int width, int height) {
        // Unlike setRightViewText, this resizes whenever neither value is zero.
        if (width != 0 && height != 0) {
            //设置格式
            ViewGroup.LayoutParams layoutParams = rightView1_text.getLayoutParams();
            layoutParams.width = DataDispose.dip2px(Activity_LibBase.this, width);
            layoutParams.height = DataDispose.dip2px(Activity_LibBase.this, height);
            rightView1_text.setLayoutParams(layoutParams);
        }

        rightView1_text.setText(rightText);
        rightView1.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题
     */
    public void setTitleText(String title) {
        title_text.setText(title);
        title_text.setVisibility(View.VISIBLE);
    }

    /**
     * 设置Title图片
     */
    public void setTitleImage(int resId, int imageWidth, int imageHeight) {
        title_img.setVisibility(View.VISIBLE);
        title_img.setImageResource(resId);
        // The size is always applied, with dp converted through DataDispose.dip2px; there is no
        // zero check, so passing 0 gives a zero-size image.
        ViewGroup.LayoutParams layoutParams = title_img.getLayoutParams();
        layoutParams.width = DataDispose.dip2px(Activity_LibBase.this, imageWidth);
        layoutParams.height = DataDispose.dip2px(Activity_LibBase.this, imageHeight);
        title_img.setLayoutParams(layoutParams);
    }

    /**
     * Bitmap variant of setTitleImage, shown and sized the same way.
     */
    public void setTitleImage(Bitmap bitmap, int imageWidth, int imageHeight) {
        title_img.setVisibility(View.VISIBLE);
        title_img.setImageBitmap(bitmap);
        ViewGroup.LayoutParams layoutParams = title_img.getLayoutParams();
        layoutParams.width = DataDispose.dip2px(Activity_LibBase.this, imageWidth);
        layoutParams.height = DataDispose.dip2px(Activity_LibBase.this, imageHeight);
        title_img.setLayoutParams(layoutParams);
    }

    /**
     * 显示Toast
     */
    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 取消搜索时操作
     */
    public abstract void searchCancel();

}
