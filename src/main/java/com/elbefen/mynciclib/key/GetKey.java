/*
 * Loads the native library myncicps when the class initialises; its three String methods are
 * implemented natively.
 */
package com.elbefen.mynciclib.key;

public class GetKey {
	// 调用JNI
	static {
		System.loadLibrary("myncicps");
	}

	public static native String getdatakey();

	public static native String getdatakeyiv();
	
	public static native String getdbkey(String keyname,String iv);
}
