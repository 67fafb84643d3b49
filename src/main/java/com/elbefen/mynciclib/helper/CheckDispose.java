/*
 * Checks whether an active network is connected, and whether a service with a given class name
 * appears in the system's running-service list.
 */
package com.elbefen.mynciclib.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络与后台服务的检查
 */
public class CheckDispose {

	public static boolean checkNetUsable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network counts as unusable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 名为serviceClassName的服务是否在运行
	 */
	public static boolean serverIsWorked(Context context, String serviceClassName) {
		return !getServerPackageName(context, serviceClassName).isEmpty();
	}

	/**
	 * 运行着该服务的应用包名,没有则返回""
	 */
	public static String getServerPackageName(Context context, String serviceClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// Matches the full class name exactly and returns the package of the first match.
			if (info.service.getClassName().equals(serviceClassName)) {
				return info.service.getPackageName();
			}
		}
		return "";
	}
}
