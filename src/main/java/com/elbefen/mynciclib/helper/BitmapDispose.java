/*
 * Static bitmap helpers: decode local files at a reduced size, turn photos upright from EXIF, crop
 * to a circle, scale, convert drawables and save as JPEG. The file decoders catch OutOfMemoryError
 * and return null, and getBitmapWithWidth_qdd builds on getBitmapWithWidth.
 */
package com.elbefen.mynciclib.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理:按宽度解码、圆形、缩放、保存
 */
public class BitmapDispose {

	/**
	 * 解码本地图片,宽度超过width时按2的倍数缩小;失败返回null
	 */
	public static Bitmap getBitmapWithWidth(String path, int width) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size without allocating pixels; an unreadable
			// file leaves outWidth at or below 0.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth <= 0) {
				return null;
			}
			int sample = 1;
			// Doubles the sample while halving once more still leaves at least width; e.g.
			// outWidth 4000 and width 1000 give 2, then 4, and stop before 8 (500 < 1000),
			// decoding about 1000 wide.
			while (opts.outWidth / (sample * 2) >= width) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 同getBitmapWithWidth,并按照片的EXIF方向转正
	 */
	public static Bitmap getBitmapWithWidth_qdd(String path, int width) {
		Bitmap bitmap = getBitmapWithWidth(path, width);
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			// Only the three rotation values change degree; any other value, or an exception,
			// keeps 0 and returns the decoded bitmap as it is.
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (o == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		// Rotating by 90 or 270 swaps width and height in the new bitmap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * 取中间的正方形,裁成圆形
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first so SRC_IN then keeps the photo's pixels only where the circle
		// is opaque.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square crop; e.g. a 300x200 bitmap gives size 200, left 50 and top 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	public static Bitmap getBitmapfrom_File(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		return getBitmapfrom_Path(file.getPath());
	}

	public static Bitmap getBitmapfrom_Path(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getBitmap_from_Resouce(int resId, Context context) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A bitmap of its own: callers recycle it while the view still draws the drawable's.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		}
		// Drawables without an intrinsic size report -1, so each side is kept at least 1 pixel.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 以JPEG保存,目录不存在时创建
	 */
	public static boolean saveBitmap_JPEG(String path, Bitmap bitmap, int quality) {
		try {
			File file = new File(path);
			// Parent directories are created first so a new path can be written; quality is the
			// JPEG quality passed to compress, 0 to 100.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The factors apply to width and height; e.g. 0.5 and 0.5 turn 400x300 into 200x150.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
		Matrix m = new Matrix();
		m.postScale(scaleX, scaleY);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}
}
