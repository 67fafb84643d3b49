/*
 * Keeps decoded bitmaps by path in a SmartMemoryCache; null bitmaps are not stored, and a miss
 * returns null.
 */
package com.elbefen.mynciclib.helper;

import android.graphics.Bitmap;

import com.elbefen.mynciclib.lib.SmartMemoryCache;

/**
 * 按路径缓存解码后的预览图片
 */
public class BitmapCache {
	private final SmartMemoryCache cache = new SmartMemoryCache();

	public Bitmap getBitmap(String path) {
		return cache.get(path);
	}

	public void putBitmap(String path, Bitmap bitmap) {
		if (bitmap != null) {
			cache.put(path, bitmap);
		}
	}
}
