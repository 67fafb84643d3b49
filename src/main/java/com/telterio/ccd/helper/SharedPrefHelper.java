/*
 * Wraps one named SharedPreferences file opened in MODE_PRIVATE. Getters return the stored value
 * or the given default; each put opens its own editor and calls commit(), which writes
 * synchronously and blocks the calling thread until the disk write ends.
 */
package com.telterio.ccd.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("WorldReadableFiles")
public class SharedPrefHelper {
	Context context = null;
	public SharedPreferences preferences;

	public SharedPrefHelper(Context context, String sharename) {
		this.context = context;
		preferences = context.getSharedPreferences(sharename,
				Context.MODE_PRIVATE);
	}

	// 读sharedPreferences
	public String getString(String dataName, String defvalue) {
		return preferences.getString(dataName, defvalue);
	}
	public int getInt(String dataName, int defvalue) {
		return preferences.getInt(dataName, defvalue);
	}
	public boolean getBoolean(String dataName, boolean defvalue) {
		return preferences.getBoolean(dataName, defvalue);
	}
	public long getLong(String dataName, long defvalue) {
		return preferences.getLong(dataName, defvalue);
	}
	public float getFloat(String dataName, float defvalue) {
		return preferences.getFloat(dataName, defvalue);
	}

	/**
	 * Several puts in a row each commit separately, so batch writes through preferences.edit()
	 * directly when many values change together.
	 */
	public void putString(String dataName, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(dataName, value);
		editor.commit();
	}

	public void putInt(String dataName, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(dataName, value);
		editor.commit();
	}

	public void putBoolean(String dataName, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(dataName, value);
		editor.commit();
	}

	public void putFloat(String dataName, float value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(dataName, value);
		editor.commit();
	}
	public void putLong(String dataName, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(dataName, value);
		editor.commit();
	}

}
