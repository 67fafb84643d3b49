/*
 * Each public method covers one permission group. If any permission in it is missing, it asks for
 * the whole group under that group's request code. The answer arrives later in the activity's
 * onRequestPermissionsResult, where the code tells the groups apart.
 */
package com.elbefen.mynciclib.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限:已授予返回true,否则发起申请(结果在onRequestPermissionsResult中按请求码处理)并返回false
 */
public class AndroidPermission {
	public static final int REQUEST_CAMERA = 20;
	public static final int REQUEST_EXTERNAL_STORAGE = 50;
	public static final int REQUEST_LOCATION = 60;
	public static final int REQUEST_READ_PHONE_STATE = 130;

	public static boolean getExternalStrongePermissions(Activity activity) {
		return check(activity, REQUEST_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	public static boolean getReadPhoneStatePermissions(Activity activity) {
		return check(activity, REQUEST_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
	}

	public static boolean getCameraPermissions(Activity activity) {
		return check(activity, REQUEST_CAMERA, Manifest.permission.CAMERA);
	}

	public static boolean getLocationPermissions(Activity activity) {
		return check(activity, REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static boolean check(Activity activity, int requestCode, String... permissions) {
		// Stops at the first missing permission; an empty list returns true without asking.
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
				// Requests every permission of the group, including any already granted.
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
				return false;
			}
		}
		return true;
	}
}
