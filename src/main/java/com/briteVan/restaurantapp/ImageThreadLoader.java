package com.briteVan.restaurantapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads remote images on worker threads and keeps each decoded bitmap by its URL. Every instance
 * has its own cache.
 */
public class ImageThreadLoader {

	public interface ImageLoadedListener {
		/**
		 * Called on the main thread; imageBitmap is null when the fetch or the decoding failed.
		 */
		public void imageLoaded(Bitmap imageBitmap);
	}

	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the bitmap already cached for this URL. Otherwise it returns null and fetches the
	 * image, then hands it to the listener.
	 */
	public Bitmap loadImage(final String url, final ImageLoadedListener listener) throws MalformedURLException {
		final URL imageUrl = new URL(url);
		synchronized (cache) {
			if (cache.containsKey(url)) {
				return cache.get(url);
			}
		}
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream is = imageUrl.openStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					synchronized (cache) {
						cache.put(url, bitmap);
					}
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					public void run() {
						listener.imageLoaded(loaded);
					}
				});
			}
		}).start();
		return null;
	}
}
