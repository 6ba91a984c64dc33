/*
 * Loads images by URL on a three-thread pool through one process-wide LRU cache and hands each
 * result back on the main thread. A load checks the cache first, then downloads and decodes. Only
 * successful decodes are cached, and every load posts exactly one callback, which gets null on any
 * failure.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import cn.welravia.lib.bitmapcache.CacheableBitmapDrawable;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The memory cache shared by the networked image views: loads a URL off the main thread and answers
 * on the main thread with the cached drawable, or null when the address can't be loaded.
 */
class ImageCache {
	interface Callback {
		void onLoaded(CacheableBitmapDrawable drawable);
	}

	/**
	 * The budget is an eighth of the heap in bytes, e.g. 32 MB of a 256 MB heap. LruCache
	 * synchronizes get and put, so the pool threads can share it.
	 */
	private static final LruCache<String, CacheableBitmapDrawable> CACHE = new LruCache<String, CacheableBitmapDrawable>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, CacheableBitmapDrawable value) {
			// Counted in bytes to match the budget, e.g. 600 by 900 pixels at 4 bytes each counts
			// 2,160,000.
			return value.getBitmap().getByteCount();
		}
	};
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	static void load(final Resources res, final String url, final Callback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				CacheableBitmapDrawable drawable = CACHE.get(url);
				if (drawable == null) {
					try (InputStream in = new URL(url).openStream()) {
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						// A failed decode is not cached, so a later load of the same URL goes to
						// the network again.
						if (bitmap != null) {
							drawable = new CacheableBitmapDrawable(res, bitmap);
							CACHE.put(url, drawable);
						}
					} catch (Exception e) {
						drawable = null;
					}
				}
				// Copied into a final local because drawable is reassigned above and the posted
				// Runnable can only capture effectively final values.
				final CacheableBitmapDrawable result = drawable;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoaded(result);
					}
				});
			}
		});
	}
}
