/*
 * Downloads and decodes an image on one of three pool threads, keeps the bitmap under its URL for
 * later calls, scales it to the Imager's size, and sets it on the Imager's view through the main
 * looper.
 */
package com.jaldevex.youxiangw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread, keeps them by URL, and sets them on their views on the main
 * thread. A null or unreachable URL leaves the view as it was.
 */
public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();
	/**
	 * Synchronized because the pool threads read and write it concurrently.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static ImageLoader getInstance() {
		return instance;
	}

	public void DisplayImage(final Imager imager) {
		if (imager.url == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = cache.get(imager.url);
				if (bitmap == null) {
					try {
						byte[] data = Util.download(imager.url);
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					} catch (Exception e) {
						// A download or decode failure leaves the view untouched and caches
						// nothing, so the next call for that URL tries again.
						return;
					}
					if (bitmap == null) {
						return;
					}
					cache.put(imager.url, bitmap);
				}
				// Scaling runs here, off the main thread, and the cached bitmap stays unscaled.
				final Bitmap shown = imager.scale(bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						imager.imageView.setImageBitmap(shown);
					}
				});
			}
		});
	}

	/** An image to show: its URL, its view, and the height and width to show it at (0: as loaded, or to scale). */
	public static class Imager {
		final String url;
		final ImageView imageView;
		final int height;
		final int width;

		public Imager(String url, ImageView imageView) {
			this(url, imageView, 0, 0);
		}

		public Imager(String url, ImageView imageView, int height, int width) {
			this.url = url;
			this.imageView = imageView;
			this.height = height;
			this.width = width;
		}

		Bitmap scale(Bitmap bitmap) {
			// A height of 0 or less shows the bitmap as loaded, whatever width says.
			if (height <= 0) {
				return bitmap;
			}
			// With only a height given, the width keeps the aspect ratio: a 200x100 bitmap at
			// height 50 gets width 200*50/100 = 100, and a 1x1000 bitmap at height 10 would get 0,
			// which is raised to 1.
			int w = width > 0 ? width : Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
			return Bitmap.createScaledBitmap(bitmap, w, height, true);
		}
	}
}
