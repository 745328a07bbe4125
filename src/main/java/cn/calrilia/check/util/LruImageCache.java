/*
 * Bitmap memory cache for Volley's ImageLoader, keyed by request URL, evicting the least recently
 * used bitmaps once their byte total passes the limit.
 */
package cn.calrilia.check.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley's in-memory image cache, holding bitmaps up to an eighth of the heap.
 */
public class LruImageCache implements ImageCache {

	private LruCache<String, Bitmap> cache;

	public LruImageCache() {
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counted in bytes to match the byte limit; e.g. a 100x100 ARGB_8888 bitmap counts
				// 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
