/*
 * Sets the status bar colour on Android 5.0 and later, and on 6.0 and later switches status bar
 * icons dark or light; older versions are left unchanged.
 */
package com.elbefen.mynciclib.lib;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 状态栏颜色;darkText为true时状态栏文字用深色(浅色背景时)
 */
public class SystemBarTintManager {

	public static void setSystemTitleColor(Activity activity, int color, boolean darkText) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		// setStatusBarColor takes effect only when the window draws system bar backgrounds and the
		// status bar is not translucent.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			// Reads the current flags so only the light-status-bar bit changes.
			int flags = decor.getSystemUiVisibility();
			if (darkText) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(flags);
		}
	}

	public static void setSystemTitleColorResource(Activity activity, int colorRes, boolean darkText) {
		setSystemTitleColor(activity, activity.getResources().getColor(colorRes), darkText);
	}
}
