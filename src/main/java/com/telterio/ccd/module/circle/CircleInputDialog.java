/*
 * A bottom input dialog for replies, keyed by tid, that keeps an unsent draft per tid in
 * CircleFragment.replyInputData. The constructor restores the draft, onStop saves it, and a click
 * on send passes the text to the listener and then clears it. A layout listener measures how far
 * the soft keyboard shrinks the layout and stores that height in the static inputHeight and in
 * shared settings. show forces the keyboard open, while touching the layout hides it and closes
 * the dialog.
 */
package com.telterio.ccd.module.circle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.elbefen.mynciclib.lib.BaseDialogListener;

import org.json.JSONException;

/**
 * 输入框自定义
 */
public class CircleInputDialog extends Dialog implements View.OnClickListener {
    Context context;
    /** 按钮监听 */
    BaseDialogListener cdListener;
    /** 输入框 */
    public EditText input_et;
    /**
     * Draft key; tid + "" makes it the string key in replyInputData, so -1 is used as a key like
     * any other.
     */
    public long tid = -1;
    /** 发送按钮 */
    public Button msg_send;
    public RelativeLayout input_mainlayout;
    private Dialog dialog;
    /**
     * Keyboard height in pixels, 0 until first measured. It is static, so later dialogs see the
     * last measurement.
     */
    public static int inputHeight = 0;
    int viewHeight = 0;

    public CircleInputDialog(final Context context, final long tid,
                             BaseDialogListener cdListener) {
        super(context, R.style.alert_circledialog);
        setContentView(R.layout.circleinput_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.cdListener = cdListener;
        this.tid = tid;
        dialog = this;
        findViewId();
        addListener();
        try {
            // A tid without a saved draft makes getString throw, which leaves the field empty.
            input_et.setText(CircleFragment.replyInputData.getString(tid+""));
        } catch (Exception e) {
            input_et.setText("");
        }
    }

    private void findViewId() {
        // The keyboard must shrink the layout for the height measurement below to work.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); //输入法弹出时调整窗口大小
        input_mainlayout = (RelativeLayout) findViewById(R.id.input_mainlayout);
        input_et = (EditText) findViewById(R.id.input_et);
        msg_send = (Button) findViewById(R.id.msg_send);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addListener() {
        msg_send.setOnClickListener(this);

        /*点击其他区域隐藏软键盘*/
        input_mainlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) input_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(input_et.getApplicationWindowToken(), 0);
                }
                onStop();
                return false;
            }
        });
        if (viewHeight == 0) {
            input_mainlayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The first layout pass records the full height; a later,
                                    // smaller height means the keyboard took space. For example,
                                    // 1800 then 1100 stores 700. The listener is removed after the
                                    // first positive difference, so the height is measured once
                                    // per dialog.
                                    if (viewHeight == 0) {
                                        viewHeight = input_mainlayout.getHeight();
                                    } else {
                                        if ((viewHeight - input_mainlayout
                                                .getHeight()) > 0) {
                                            inputHeight = viewHeight
                                                    - input_mainlayout.getHeight();
                                            input_mainlayout
                                                    .getViewTreeObserver()
                                                    .removeGlobalOnLayoutListener(this);
                                            if (inputHeight > 0) {
                                                ApplicationApp.sp.putInt(
                                                        "softinputheight",
                                                        inputHeight);
                                            }
                                        }

                                    }
                                }
                            });
        }
    }

    /**
     * 设置输入框提示
     *
     * @param hinttext 提示内容
     */
    public void setEditTextHint(String hinttext) {
        input_et.setHint(hinttext);
    }

    /**
     * 设置内容
     *
     * @param content 内容
     */
    public void setEditText(String content) {
        input_et.setText(content);
    }

    /**
     * 显示
     */
    @Override
    public void show() {
        //自动弹出键盘
        input_et.setFocusable(true);
        input_et.setFocusableInTouchMode(true);
        input_et.requestFocus();
        // Focus comes first so that showSoftInput has a focused field to open the keyboard for;
        // both forced calls run before super.show.
        InputMethodManager imm = (InputMethodManager) input_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input_et, InputMethodManager.SHOW_FORCED);
        //自动弹出键盘
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        super.show();
    }

    @Override
    public void onStop() {
        try {
            // Saves the current text as the draft for tid before closing.
            CircleFragment.replyInputData.put(tid+"", input_et.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dismiss();

    }

    /**
     * 监听
     */
    @Override
    public void onClick(View v) {
        // The listener gets the text before it is cleared below; this handler is registered only
        // on msg_send.
        if (cdListener != null) {
            cdListener.OnClick(dialog, v, input_et.getText().toString());
        }
        //收起软键盘
        InputMethodManager m = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(input_et.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        try {
            // Clearing both the field and the stored draft keeps a sent reply from being restored
            // next time.
            input_et.setText("");
            CircleFragment.replyInputData.put(tid+"", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

}
