/*
 * Starts activities, optionally with a Bundle of extras or for a result, and sends broadcasts that
 * carry only an action.
 */
package com.elbefen.mynciclib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 打开页面与发送广播
 */
public class IntentDispose {

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Starting an activity from a context that is not an Activity needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		startActivityForResult(activity, cls, requestCode, null);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The result comes back to the activity's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	public static void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}
}
