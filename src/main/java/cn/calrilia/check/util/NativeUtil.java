/*
 * Declares entry points implemented in the native library "baseclass". The static block loads that
 * library when the class is first initialized, so the first use of the class fails if the library
 * cannot be loaded.
 */
package cn.calrilia.check.util;

public class NativeUtil {
	static {
		System.loadLibrary("baseclass");
	}
	
	public static native int init(int width, int height);
	public static native void unInit();
	public static native String getPsw();
	public static native String getAddressPhotoUrl();
	public static native String getUrl(int lib_type);
	public static native int getVerfiyCode(int result, String detail);
	/**
	 * 人脸跟踪
	 */
	public static native int[] track(byte[] imgdata);
	/**
	 * 图像质量检测
	 */
	public static native int qualityCheck(byte[] img, int width, int height,
			int stride, int method, double threshold);
	
	public static native int enCodeHideInfo(
			String content, byte[] data, int width, int height, String filename);
}
