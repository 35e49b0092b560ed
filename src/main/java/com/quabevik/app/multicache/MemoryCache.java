package com.quabevik.app.multicache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps in memory, least recently used first out, within an eighth of the heap.
 */
class MemoryCache
{
	private final LruCache<String, Bitmap> cache;

	MemoryCache()
	{
		cache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE))
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				return Math.max(bitmap.getByteCount(), 1);
			}
		};
	}

	void put(String key, Bitmap bitmap)
	{
		cache.put(key, bitmap);
	}

	Bitmap get(String key)
	{
		return cache.get(key);
	}

	boolean containsKey(String key)
	{
		return cache.get(key) != null;
	}
}
