/*
 * Holds one process-wide Volley request queue and image loader in static fields. init must run
 * before either getter, because each getter throws IllegalStateException while its field is still
 * null. Calling init again replaces both objects.
 */
package cn.calrilia.check.http;

import android.content.Context;

import cn.calrilia.check.util.LruImageCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class MyVolley {
	
	private static RequestQueue mRequestQueue;

	private static ImageLoader mImageLoader;

	private MyVolley(){

	}


	public static void init(Context context){
		mRequestQueue = Volley.newRequestQueue(context);
		
		// The image loader is built on the same queue, so image fetches and ordinary requests
		// share one queue and use an in-memory LRU cache.
		mImageLoader = new ImageLoader(mRequestQueue, new LruImageCache());
	}
	
	
	public static RequestQueue getRequestQueue(){
		if (mRequestQueue != null){
			return mRequestQueue;
		} else{
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}


	public static ImageLoader getImageLoader(){
		if (mImageLoader != null){
			return mImageLoader;
		} else{
			throw new IllegalStateException("ImageLoader not initialized");
		}
	}
}
