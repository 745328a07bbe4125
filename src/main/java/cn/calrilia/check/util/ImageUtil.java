package cn.calrilia.check.util;

/**
 * Colour conversion of camera frames.
 */
public class ImageUtil {

	/**
	 * Converts an NV21 frame (width*height luma bytes, then interleaved V and U at half
	 * resolution) into rgb: width*height*3 bytes, R, G, B per pixel, row by row.
	 */
	public static void decodeYUV420SP(byte[] rgb, byte[] nv21, int width, int height) {
		int frameSize = width * height;
		for (int j = 0, yp = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = (0xff & nv21[yp]) - 16;
				if (y < 0)
					y = 0;
				if ((i & 1) == 0) {
					v = (0xff & nv21[uvp++]) - 128;
					u = (0xff & nv21[uvp++]) - 128;
				}
				int y1192 = 1192 * y;
				int r = clamp(y1192 + 1634 * v);
				int g = clamp(y1192 - 833 * v - 400 * u);
				int b = clamp(y1192 + 2066 * u);
				rgb[yp * 3] = (byte) (r >> 10);
				rgb[yp * 3 + 1] = (byte) (g >> 10);
				rgb[yp * 3 + 2] = (byte) (b >> 10);
			}
		}
	}

	private static int clamp(int value) {
		if (value < 0)
			return 0;
		if (value > 262143)
			return 262143;
		return value;
	}
}
