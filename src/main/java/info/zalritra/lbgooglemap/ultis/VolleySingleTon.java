/*
 * Lazily builds one shared Volley request queue on the application context, plus an ImageLoader
 * backed by an in-memory LRU bitmap cache. getInstance constructs it on the first call and returns
 * the same instance on later calls.
 */
package info.zalritra.lbgooglemap.ultis;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleTon {
	private static VolleySingleTon instance = null;
	private RequestQueue mRequestQueue;
	private ImageLoader imageLoader;

	public VolleySingleTon() {		
		// Requires MyApplication.getAppContext() to be ready before the first getInstance call.
		mRequestQueue = Volley.newRequestQueue(MyApplication.getAppContext());

		imageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			// The limit is maxMemory / 1024 / 8 kilobytes. For example, a 256 MB heap gives 32768,
			// and sizeOf counts each bitmap in kilobytes.
			private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Counts in kilobytes to match the cache limit: a 100 x 100 ARGB_8888 bitmap
					// is 40000 bytes, or 39 KB.
					return bitmap.getByteCount() / 1024;
				}
			};

			@Override
			public Bitmap getBitmap(String url) {
				// Returns null when the key is absent or was evicted, which makes ImageLoader
				// fetch the image over the network.
				return cache.get(url);
			}
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}

		});
	}

	public static VolleySingleTon getInstance() {
		if (instance == null)
			instance = new VolleySingleTon();
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;		
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
