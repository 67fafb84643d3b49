/*
 * Shows a single text field that fills the screen, with a "提交" action in the title area.
 * Submitting trims the text and sends it on a worker thread. The outcome is posted back to
 * handler, which clears the in-flight flag and then either closes the screen or asks the user to
 * retry.
 */
package com.telterio.ccd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.elbefen.mynciclib.helper.DataDispose;

import org.json.JSONObject;

/**
 * 意见反馈: the user's text goes to the back end through http_advice.
 */
public class Activity_Advice extends Activity_Base {

    private final int HANDLER_SUCCESS = 1;
    private final int HANDLER_FAIL = 2;

    EditText adviceEt;
    boolean isSending = false;

    /**
     * The handler is created on the main thread as a field, so its messages run there and may
     * touch views and finish the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared on both outcomes, so a failed send can be retried.
            isSending = false;
            switch (msg.what) {
                case HANDLER_SUCCESS:
                    showToast("感谢您的反馈！");
                    // Only a successful send closes the screen. On failure, the typed text stays
                    // for another try.
                    finish();
                    break;
                case HANDLER_FAIL:
                    showToast("提交失败，请重试！");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("意见反馈");
        setRightViewText("提交", 0, 0);

        adviceEt = new EditText(base_context);
        adviceEt.setGravity(Gravity.TOP);
        adviceEt.setHint("请输入您的意见或建议");
        adviceEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = DataDispose.dip2px(base_context, 12);
        adviceEt.setPadding(pad, pad, pad, pad);
        setContentView(adviceEt);

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAdvice();
            }
        });
    }

    public void sendAdvice() {
        final String content = adviceEt.getText().toString().trim();
        // Input that is only whitespace trims to empty and is rejected before any request.
        if (content.isEmpty()) {
            showToast("请输入反馈内容");
            return;
        }
        // Taps are ignored while a request is in flight, so repeated taps send one copy. The flag
        // is set and cleared only on the main thread.
        if (isSending) return;
        isSending = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_advice(content);
                    JSONObject jo = new JSONObject(result);
                    // A checkData result of 0 is the only success path. Any other code, bad JSON
                    // or a network exception ends in HANDLER_FAIL below.
                    if (CheckData.checkData(base_context, jo) == 0) {
                        handler.sendEmptyMessage(HANDLER_SUCCESS);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(HANDLER_FAIL);
            }
        }).start();
    }
}
