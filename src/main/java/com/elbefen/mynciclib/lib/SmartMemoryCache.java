/*
 * Wraps an LruCache whose size is counted in bitmap bytes; e.g. a 256 MB heap limit gives a 32 MB
 * budget.
 */
package com.elbefen.mynciclib.lib;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存,按字节数计,上限为可用内存的1/8,超出时淘汰最久未用的
 */
public class SmartMemoryCache {
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		// LruCache rejects null keys and values, so such calls are ignored.
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public void clear() {
		cache.evictAll();
	}
}
