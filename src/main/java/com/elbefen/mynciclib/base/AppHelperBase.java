/*
 * Shows a short toast through the given activity, and does nothing when the activity is null or
 * already finishing.
 */
package com.elbefen.mynciclib.base;

import android.app.Activity;
import android.widget.Toast;

/**
 * 页面常用的提示
 */
public class AppHelperBase {

	public static void showToast(Activity activity, String msg) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
