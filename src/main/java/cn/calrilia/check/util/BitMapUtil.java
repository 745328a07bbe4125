package cn.calrilia.check.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks bitmaps so that their JPEG fits a size limit.
 */
public class BitMapUtil {

	private static final int QUALITY = 80;

	/**
	 * Scales the bitmap down, keeping its aspect, until its JPEG at quality 80 is at most maxKb
	 * kilobytes. A bitmap already within the limit is returned as it is.
	 */
	public static Bitmap getCompressBitmap(Bitmap bitmap, int maxKb) {
		int maxBytes = maxKb * 1024;
		int size = getJpegSize(bitmap);
		while (size > maxBytes && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
			double scale = Math.min(0.9, Math.sqrt((double) maxBytes / size));
			int w = Math.max(1, (int) (bitmap.getWidth() * scale));
			int h = Math.max(1, (int) (bitmap.getHeight() * scale));
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			size = getJpegSize(bitmap);
		}
		MyLog.d("compressed bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " jpeg=" + size);
		return bitmap;
	}

	private static int getJpegSize(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, baos);
		return baos.size();
	}
}
