package cn.calrilia.check.util;

/**
 * Decodes the Base64 text that android.util.Base64.DEFAULT writes; line breaks are skipped.
 */
public class Base64 {

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
