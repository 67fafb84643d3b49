/*
 * Measures a file tree in bytes and formats the total. It also clears the app's caches, WebView
 * data and any extra paths through FileDispose.deleteFile.
 */
package com.elbefen.mynciclib.helper;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小的统计与清理
 */
public class DataCleanManager {

	/**
	 * 目录(或文件)的总大小,如"0B"、"12.5KB"、"3.2MB"
	 */
	public static String getCacheSize(File file) {
		return formatSize(getFolderSize(file));
	}

	/**
	 * 清除应用的内部缓存、WebView数据与外部缓存,以及传入的目录
	 */
	public static void cleanApplicationData(Context context, String... filepaths) {
		FileDispose.deleteFile(context.getCacheDir());
		// deleteFile returns at once on null, so a missing external cache directory is skipped.
		FileDispose.deleteFile(context.getExternalCacheDir());
		// The WebView folder sits beside the files directory, in the app's data directory.
		FileDispose.deleteFile(new File(context.getFilesDir().getParent(), "app_webview"));
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		if (filepaths != null) {
			for (String path : filepaths) {
				FileDispose.deleteFile(new File(path));
			}
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// listFiles returns null for a plain file, so its length is the size; directories add up
		// their children recursively.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	private static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// e.g. 1536 bytes give "1.5KB", while 1023 bytes give "1023B".
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / 1024.0 / 1024.0);
		}
		return String.format(Locale.US, "%.1fGB", size / 1024.0 / 1024.0 / 1024.0);
	}
}
