package com.briteVan.restaurantapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.net.MalformedURLException;

/**
 * Puts remote images into list rows through an ImageThreadLoader. Rows are recycled, so a late
 * image is shown only if its view still waits for the same URL.
 */
public class ImageLoader {
	private ImageThreadLoader imageThreadLoader = new ImageThreadLoader();

	/**
	 * The adapters pass a null activity; it is not needed.
	 */
	public ImageLoader(Activity activity) {
	}

	public void DisplayImage(final String url, Activity activity, final ImageView imageView) {
		imageView.setTag(url);
		Bitmap cachedImage = null;
		try {
			cachedImage = imageThreadLoader.loadImage(url, new ImageThreadLoader.ImageLoadedListener() {
				public void imageLoaded(Bitmap imageBitmap) {
					if (url.equals(imageView.getTag())) {
						imageView.setImageBitmap(imageBitmap);
					}
				}
			});
		} catch (MalformedURLException e) {
			Log.e("ImageLoader", "Bad remote image URL: " + url, e);
		}
		imageView.setImageBitmap(cachedImage);
	}
}
