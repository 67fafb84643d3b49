/*
 * Gives a random identifier kept in the app's private preferences, and a text of manufacturer,
 * model and Android release.
 */
package com.elbefen.mynciclib.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * 设备标识与设备信息
 */
public class DeviceInf {

	/**
	 * 本应用在此设备上的标识,首次生成后保存,之后不变
	 */
	public static String loadDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("deviceinf", 0);
		String id = sp.getString("deviceid", "");
		if (id.isEmpty()) {
			// A random UUID without dashes is 32 hex characters; commit writes it at once so later
			// calls read the same value.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("deviceid", id).commit();
		}
		return id;
	}

	/**
	 * 厂商、型号与系统版本
	 */
	public static String getDeviceInf(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
