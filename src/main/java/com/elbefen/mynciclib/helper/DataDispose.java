/*
 * Static data helpers: gzip to UTF-8 text, MD5 hex digests, image download to a file, dp to
 * pixels, package lookup, toasts, and relative or parsed times. loadImageFromUrl saves to disk
 * before decoding through BitmapDispose, which lets ImgPreview treat an existing file as a
 * finished download.
 */
package com.elbefen.mynciclib.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * 常用数据处理:解压、MD5、下载图片、尺寸换算、时间显示
 */
public class DataDispose {

	/**
	 * 把gzip压缩的数据解压为UTF-8字符串,失败返回null
	 */
	public static String decompressionGZIPToString(byte[] data) {
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 字符串的MD5,32位小写十六进制
	 */
	public static String getStringMD5(String str) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				// Masking with 0xff avoids negative bytes and %02x keeps leading zeros, so each of
				// the 16 digest bytes becomes exactly two characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 下载图片保存到savePath,再从文件解码;失败返回null并删除残缺文件
	 */
	public static Bitmap loadImageFromUrl(String url, String savePath) {
		File file = new File(savePath);
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any answer other than 200 returns before the file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			// The file is decoded only after the whole body is written, and an undecodable file is
			// removed so it does not look like a finished download.
			Bitmap bitmap = BitmapDispose.getBitmapfrom_File(file);
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; e.g. density 2.75 and 10dp give 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static boolean isApplicationInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 相对时间:刚刚、x分钟前、x小时前、x天前,一个月以上显示日期
	 */
	public static String getIntervalTime(long time) {
		long diff = System.currentTimeMillis() - time;
		// A time in the future gives a negative diff and so shows "刚刚"; the divisions round down,
		// e.g. 90 minutes show 1小时前.
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		} else if (diff < 30 * 24 * 60 * 60 * 1000L) {
			return diff / (24 * 60 * 60 * 1000L) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"转为毫秒,格式不对返回0
	 */
	public static long StringTimeY_M_D_H_M_S_ToLong(String time) {
		try {
			// Parsed in the device's default time zone; any failure, including null input, returns
			// 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
