/*
 * File helpers for copying, recursive deletion, and UTF-8 text reading and writing; failures are
 * caught and reported through return values instead of being thrown.
 */
package com.elbefen.mynciclib.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制、删除与文本读写
 */
public class FileDispose {

	/**
	 * 复制文件,成功返回0,失败返回-1;rewrite为false且目标已存在时不复制并返回-1
	 */
	public static int copyFile(File from, File to, boolean rewrite) {
		if (!from.exists() || !from.isFile() || !from.canRead()) {
			return -1;
		}
		if (to.exists()) {
			if (!rewrite) {
				return -1;
			}
			// With rewrite true, the old target is deleted before copying.
			to.delete();
		}
		if (to.getParentFile() != null) {
			// Creates missing parent directories so the copy can land in a new folder.
			to.getParentFile().mkdirs();
		}
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 删除文件,目录则连同其下内容一起删除
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first, since a directory can be deleted only once it is empty.
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * 读取文本文件,不存在或失败返回""
	 */
	public static String readSDFileToString(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			// The buffer is sized from the file length, and the loop repeats because read may
			// return fewer bytes than asked.
			byte[] data = new byte[(int) file.length()];
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			in.close();
			// Only the bytes actually read are decoded.
			return new String(data, 0, off, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean writeStringToSDFile(String path, String content) {
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// Overwrites any existing file.
			OutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
