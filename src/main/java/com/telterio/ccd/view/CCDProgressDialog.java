/*
 * Full-screen translucent loading dialog with a text line and a spinning image. The constructor
 * sets the content view, then init finds the text view, stretches the window and applies a default
 * background. Each show starts the spin animation again, and dismiss cancels it.
 */
package com.telterio.ccd.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterio.ccd.R;

public class CCDProgressDialog extends Dialog {
    public Context context;
    public TextView progress_text;

    /**
     * On KITKAT and later the status bar is made translucent. setContentView must come before
     * init, because init looks up views in that layout.
     */
    public CCDProgressDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.progress_dialog);
        init();
    }

    private void init() {
        progress_text = (TextView) findViewById(R.id.progress_text);
        // The window covers the whole screen.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Default: a semi-transparent colour with no margins.
        setLayoutBackgorund("#77FFFFFF", 0, 0, 0, 0);
    }

    /**
     * The cast requires dialog_base_layout's parent to be a LinearLayout. Margins are in pixels,
     * and Color.parseColor throws IllegalArgumentException on an unrecognised colour string.
     */
    public void setLayoutBackgorund(String color, int l, int t, int r, int b) {
        View dialog_base_layout = findViewById(R.id.dialog_base_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog_base_layout.getLayoutParams();
        params.setMargins(l, t, r, b);
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        dialog_base_layout.setLayoutParams(params);
        dialog_base_layout.setBackgroundColor(Color.parseColor(color));
    }

    public void setProgressText(String content) {
        progress_text.setText(content);
    }

    /**
     * Kept so dismiss can cancel it; null until the first show.
     */
    Animation animation;

    @Override
    public void show() {
        super.show();
        // The image is looked up after super.show. The animation is reloaded on every show, and
        // the linear interpolator keeps the spin at a constant speed.
        ImageView img = (ImageView) this.findViewById(R.id.run_progress_img);
        animation = AnimationUtils.loadAnimation(context, R.anim.img_animation); // 加载动画
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        img.startAnimation(animation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        try {
            // The null check covers dismiss being called before any show.
            if (animation != null)
                animation.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
