package com.game.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Avatars kept in memory by URL, the least recently used dropped past 100. */
public class GameImageBitmapCache {

	private static final GameImageBitmapCache INSTANCE = new GameImageBitmapCache();
	/**
	 * LruCache counts entries here, since sizeOf is not overridden. One cache is shared by all
	 * loaders, and putting a URL again replaces its bitmap.
	 */
	private final LruCache<String, Bitmap> mBitmaps = new LruCache<String, Bitmap>(100);

	public static GameImageBitmapCache getInstance() {
		return INSTANCE;
	}

	public Bitmap getBitmap(String url) {
		return mBitmaps.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		mBitmaps.put(url, bitmap);
	}
}
