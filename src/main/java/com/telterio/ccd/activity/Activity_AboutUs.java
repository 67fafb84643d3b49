/*
 * Builds the About screen entirely in code: a vertical column, centred horizontally, showing the
 * launcher icon, the app name and the installed version name.
 */
package com.telterio.ccd.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterio.ccd.R;
import com.elbefen.mynciclib.helper.DataDispose;

/**
 * 关于我们: the app's icon, name and version.
 */
public class Activity_AboutUs extends Activity_Base {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("关于我们");

        LinearLayout main = new LinearLayout(base_context);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 48dp top padding is converted to pixels for the screen density and pushes the column
        // down from the top.
        main.setPadding(0, DataDispose.dip2px(base_context, 48), 0, 0);

        ImageView logo = new ImageView(base_context);
        logo.setImageResource(R.mipmap.ic_launcher);
        // The icon is a 72dp square, converted once and used for both width and height.
        int size = DataDispose.dip2px(base_context, 72);
        main.addView(logo, new LinearLayout.LayoutParams(size, size));

        TextView nameTv = new TextView(base_context);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nameTv.setText(getString(R.string.app_name));
        main.addView(nameTv);

        TextView versionTv = new TextView(base_context);
        versionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        String version = "";
        try {
            // Reads this package's versionName from the package manager. On any failure, version
            // stays "" and the line shows only "版本 ".
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionTv.setText("版本 " + version);
        main.addView(versionTv);

        setContentView(main);
    }
}
