/*
 * Static wrapper around android.util.Log that drops every message while isdebug is false; set()
 * stores the switch and the default tag used by the one-argument methods.
 */
package com.elbefen.mynciclib.lib;

import android.util.Log;

public class DLog {
	public static boolean isdebug = true;
	/**
	 * Stays empty until set() is called, so the one-argument methods log under an empty tag.
	 */
	public static String tag = "";
	public static void set(String projectName, boolean debug) {
		isdebug = debug;
		tag = projectName;
	}
	public static void v(String content) {
		if (isdebug) {
			Log.v(tag, content);
		}
	}

	public static void i(String content) {
		if (isdebug) {
			Log.i(tag, content);
		}
	}

	public static void d(String content) {
		if (isdebug) {
			Log.d(tag, content);
		}
	}

	public static void w(String content) {
		if (isdebug) {
			Log.w(tag, content);
		}
	}

	public static void e(String content) {
		if (isdebug) {
			Log.e(tag, content);
		}
	}

	/**
	 * The two-argument overloads use the tag parameter, which shadows the static field; isdebug
	 * still gates them.
	 */
	public static void v(String tag, String content) {
		if (isdebug) {
			Log.v(tag, content);
		}
	}

	public static void i(String tag, String content) {
		if (isdebug) {
			Log.i(tag, content);
		}
	}

	public static void d(String tag, String content) {
		if (isdebug) {
			Log.d(tag, content);
		}
	}

	public static void w(String tag, String content) {
		if (isdebug) {
			Log.w(tag, content);
		}
	}

	public static void e(String tag, String content) {
		if (isdebug) {
			Log.e(tag, content);
		}
	}
}
