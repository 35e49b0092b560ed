/*
 * Stores bitmaps as PNG entries in a DiskLruCache under the app cache folder, with each key
 * holding one file. Every method is synchronized on the instance, so a read never overlaps a
 * write. If the cache cannot be opened, cache stays null: writes do nothing, reads return null and
 * lookups return false.
 */
package com.quabevik.app.multicache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps as PNG files in a DiskLruCache in the app's cache folder. Keys must already suit
 * DiskLruCache (see MultiCache.getCorrectedKey).
 */
class DiskCache
{
	private static final String TAG = "My_DiskCache";
	/**
	 * 10 MiB; past this DiskLruCache evicts the least recently used entries.
	 */
	private static final long MAX_SIZE = 10 * 1024 * 1024;
	private DiskLruCache cache;

	DiskCache(Context context)
	{
		try
		{
			// App version 1 and one value per entry, which is why index 0 is the only stream used
			// below.
			cache = DiskLruCache.open(new File(context.getCacheDir(), "venue_photos"), 1, 1, MAX_SIZE);
		}
		catch (IOException e)
		{
			// Without a disk cache the memory cache still works.
			Log.w(TAG, "No disk cache: " + e);
		}
	}

	synchronized void addBitmapToCache(String key, Bitmap bitmap)
	{
		if (cache == null)
			return;
		try
		{
			DiskLruCache.Editor editor = cache.edit(key);
			// edit returns null while another edit of the same key is still open, so that write is
			// skipped.
			if (editor == null)
				return;
			OutputStream out = editor.newOutputStream(0);
			// PNG ignores the quality of 100 and is lossless; a false result means nothing usable
			// was written.
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Committing only a full write keeps a broken file from becoming readable; abort drops
			// it.
			if (written)
				editor.commit();
			else
				editor.abort();
		}
		catch (IOException e)
		{
			Log.w(TAG, "Could not cache " + key + ": " + e);
		}
	}

	synchronized Bitmap getBitmapFromDiskCache(String key)
	{
		if (cache == null)
			return null;
		try
		{
			DiskLruCache.Snapshot snapshot = cache.get(key);
			if (snapshot == null)
				return null;
			InputStream in = snapshot.getInputStream(0);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// The snapshot is closed only after decoding, since the bitmap is read from its
			// stream.
			snapshot.close();
			return bitmap;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	synchronized boolean containsKey(String key)
	{
		if (cache == null)
			return false;
		try
		{
			// Presence is tested by opening a snapshot and closing it at once, without decoding.
			DiskLruCache.Snapshot snapshot = cache.get(key);
			if (snapshot == null)
				return false;
			snapshot.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
