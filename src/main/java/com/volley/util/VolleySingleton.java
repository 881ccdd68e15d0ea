/*
 * getInstance builds one RequestQueue and an ImageLoader on it, on its first call only, and every
 * caller shares them for the process's life; synchronized stops two first callers from building
 * two.
 */
package com.volley.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The process's one request queue, and an image loader on it with an in-memory bitmap cache.
 */
public class VolleySingleton {

	/**
	 * Start.device sets this back to null by reflection so each test begins with a new queue and
	 * cache.
	 */
	private static VolleySingleton instance = null;
	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;

	private VolleySingleton(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			// LruCache's default sizeOf counts each entry as 1, so this holds the 20 most recently
			// used bitmaps whatever their byte size.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleySingleton getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, so an Activity passed here is not held for the
			// process's life; later callers' contexts are ignored.
			instance = new VolleySingleton(context.getApplicationContext());
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
