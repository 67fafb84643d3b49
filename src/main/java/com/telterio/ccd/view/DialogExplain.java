/*
 * One-button message dialog. The constructor sets the layout, finds the views, attaches the button
 * listener and shows the initial text. Pressing the button calls the caller's
 * ExplainInterface.click and then dismisses the dialog. Public setters change the title, message,
 * button label and text size.
 */
package com.telterio.ccd.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telterio.ccd.R;

public class DialogExplain extends Dialog {
    public TextView explain_text, title;
    private Button btn_sure;
    Activity activity;

    /**
     * The callback is read only when the button is pressed, and a null callback makes that press
     * throw before dismiss.
     */
    public DialogExplain(Activity context, ExplainInterface explainInterface) {
        super(context, R.style.Translucent_NoTitle_Explain);
        activity = context;
        this.explainInterface = explainInterface;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.dialog_explain);
        getViewId();
        addListener();
        init();
    }

    /**
     * Field initialisers run before the constructor body, so init always shows "" here. Later text
     * must go through setContentText.
     */
    public String explain = "";

    private void init() {
        explain_text.setText(explain);
    }

    private void addListener() {
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dialog is dismissed.
                explainInterface.click();
                DialogExplain.this.dismiss();
            }
        });
    }

    private void getViewId() {
        explain_text = (TextView) findViewById(R.id.explain_text);
        title = (TextView) findViewById(R.id.title);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        // MATCH_PARENT on both axes, so the window fills the screen.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setContentText(String content) {
        explain_text.setText(content);
    }

    public void setButtonText(String content) {
        btn_sure.setText(content);
    }

    /**
     * The int is passed to setTextSize(float), which reads it as scaled pixels.
     */
    public void setContentTextSize(int size) {
        explain_text.setTextSize(size);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setTitleText(String content) {
        title.setText(content);
    }

    /**
     * GONE also frees the title's space in the layout.
     */
    public void setNoTitle() {
        title.setVisibility(View.GONE);
    }

    public interface ExplainInterface {
        void click();
    }

    ExplainInterface explainInterface;
}
