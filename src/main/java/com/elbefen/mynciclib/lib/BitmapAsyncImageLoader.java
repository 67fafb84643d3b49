/*
 * Loads bitmaps into ImageViews through two cache levels: an optional SmartMemoryCache keyed by
 * URL, then a file under sdsavePath/img/imgcache named from the URL's getStringMD5 value. Only
 * when that file is missing does loadBitmap download the image. Downloads run on a new thread and
 * come back through a Handler to a BitmapImageCallback, which in the built-in callbacks stores the
 * bitmap in the memory cache and sets it on the view. Existing cache files are decoded on the
 * calling thread by loadLocalImage, which deletes files that fail to decode so that the next
 * request downloads again.
 */
package com.elbefen.mynciclib.lib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.elbefen.mynciclib.helper.BitmapDispose;
import com.elbefen.mynciclib.helper.DataDispose;

import java.io.File;

/**
 * 功能：本地异步图片缓存类
 */
public class  BitmapAsyncImageLoader {

	/**
	 * Receives the downloaded bitmap, or null on failure, together with the URL and the tag that
	 * were passed to loadBitmap.
	 */
	public interface BitmapImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl, String TAG);
	}

	public interface BitmapImageProgressCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl, String TAG);

		void imageLength(int length);

		void imageProgress(int progress);
	}

	/**
	 * 
	 * @param imageUrl
	 *            需要下载的图片url
	 * @param savePath
	 *            图片缓存路径,返回图片通过imageCallback中的imageBitmap获得
	 */
	public static Bitmap loadBitmap(final String imageUrl,
			final String savePath,
			final BitmapImageCallback imageCallback, final String TAG) {
		// 加载图片的匿名内部类，加载完调用handler发消息
		final Handler handler = new Handler() {
			// The enclosing Handler is built without a Looper argument, so it binds to the calling
			// thread's Looper; loadBitmap must be called from a thread that has one, such as the
			// UI thread, and the callback then runs on that thread.
			@Override
			public void handleMessage(Message message) {
				Bitmap imageBitmap = null;
				try {
					// message.obj is either the bitmap or null, and casting null cannot fail, so a
					// failed download reaches the callback as a null bitmap.
					imageBitmap = (Bitmap) message.obj;
				} catch (Exception e) {
				}
				if (imageCallback != null) {
					imageCallback.imageLoaded(imageBitmap, imageUrl, TAG);
				}
			}
		};
		 // The worker makes one download attempt and, if that yields null, one more attempt after
		 // 3000 ms; any exception or OutOfMemoryError leaves localBitmap null.
		 Thread localThread = new Thread() {
			public void run() {
				Bitmap localBitmap = null;
				try {
					localBitmap = DataDispose.loadImageFromUrl(imageUrl, savePath);
					if (localBitmap == null) {
						Thread.sleep(3000);
						localBitmap = DataDispose.loadImageFromUrl(imageUrl,
								savePath);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				} catch (OutOfMemoryError err) {
					err.printStackTrace();
				}
				// Without a callback no message is posted, but the download still runs.
				if (imageCallback != null) {
					Message message = handler.obtainMessage(0, localBitmap);
					handler.sendMessage(message);
				}

			}
		};
		localThread.start();
		// Always returns null; the bitmap is delivered only through imageCallback.
		return null;
	}

	/**
	 * 
	 * @param imgurl
	 *            图片url
	 * @param image
	 *            界面上的imageview
	 * @param sdsavePath
	 *            sd卡保存路径
	 * @param memoryCache
	 *            内存缓存
	 */
	public static void setImageView(final String imgurl, final ImageView image,
			final String sdsavePath, final SmartMemoryCache memoryCache) {

		try {
			// Lookup order is memory cache, then cache file, then download.
			if (memoryCache != null && memoryCache.get(imgurl) != null) {
				image.setImageBitmap(memoryCache.get(imgurl));
			} else {
				// Example: sdsavePath "/sdcard/app" gives "/sdcard/app/img/imgcache/" +
				// getStringMD5(imgurl) + "1".
				String savePath = sdsavePath + "/img/imgcache/"
						+ DataDispose.getStringMD5(imgurl) + "1";
				final File imageFile = new File(savePath);
				if (!imageFile.exists()) {
					loadBitmap(imgurl, savePath,
							new BitmapImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageBitmap,
										String imageUrl, String TAG) {
									if (imageBitmap != null
											&& memoryCache != null) {
										// Stored under imageUrl, the same key that is checked on
										// entry, so the next call for this URL is served from
										// memory.
										memoryCache.put(imageUrl, imageBitmap);
									}
									if (image != null && imageBitmap != null) {
										try {
											image.setImageBitmap(imageBitmap);
										} catch (Exception e) {

										}
									}

								}
							}, "tag");
				} else {
					// 读取SD卡图片
					loadLocalImage(imgurl, imageFile, image, memoryCache);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same lookup as the four-argument overload, but a downloaded bitmap goes only to the
	 * caller's imageCallback with the given tag. That callback must set the view and fill
	 * memoryCache itself; only the file-cache branch sets image directly.
	 */
	public static void setImageView(final String imgurl, final ImageView image,
			final String sdsavePath, final SmartMemoryCache memoryCache,
			final String tag, final BitmapImageCallback imageCallback) {
		try {
			if (memoryCache != null && memoryCache.get(imgurl) != null) {
				image.setImageBitmap(memoryCache.get(imgurl));
			} else {
				String savePath = sdsavePath + "/img/imgcache/"
						+ DataDispose.getStringMD5(imgurl) + "1";
				final File imageFile = new File(savePath);
				if (!imageFile.exists()) {
					loadBitmap(imgurl, savePath, imageCallback, tag);
				} else {
					// 读取SD卡图片
					loadLocalImage(imgurl, imageFile, image, memoryCache);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setHashImageView1(final String imgurl,
			final ImageView image, final String sdsavePath, final String hash,
			final SmartMemoryCache memoryCache) {

		try {
			if (memoryCache != null && memoryCache.get(imgurl) != null) {
				image.setImageBitmap(memoryCache.get(imgurl));
			} else {
				// The hash follows the URL digest, so the same URL with a different hash uses a
				// separate cache file and is downloaded again. The memory cache is still keyed by
				// imgurl alone, so a cached entry is used whatever the hash.
				String savePath = sdsavePath + "/img/imgcache/"
						+ DataDispose.getStringMD5(imgurl) + hash + "1";
				final File imageFile = new File(savePath);
				if (!imageFile.exists()) {
					loadBitmap(imgurl, savePath,
							new BitmapImageCallback() {

								public void imageLoaded(final Bitmap imageBitmap,
										String imageUrl, String TAG) {
									if (imageBitmap != null
											&& memoryCache != null) {
										memoryCache.put(imageUrl, imageBitmap);
									}
									if (image == null || imageBitmap == null) {
										return;
									}
									try {
										image.setImageBitmap(imageBitmap);
									} catch (Exception e) {

									}
								}
							}, "tag");
				} else {
					// 读取SD卡图片
					loadLocalImage(imgurl, imageFile, image, memoryCache);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes on the caller's thread. A null decode deletes the file so that the next lookup
	 * downloads it again; an OutOfMemoryError is swallowed and leaves the view unchanged.
	 */
	public static void loadLocalImage(final String imgurl,
			final File imageFile, final ImageView image,
			final SmartMemoryCache memoryCache) {
		try {
			Bitmap bitmap = BitmapDispose.getBitmapfrom_File(imageFile);
			if (bitmap == null) {
				imageFile.delete();
			} else {
				image.setImageBitmap(bitmap);
				if (memoryCache != null) {
					memoryCache.put(imgurl, bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError err) {

		}
	}
}
