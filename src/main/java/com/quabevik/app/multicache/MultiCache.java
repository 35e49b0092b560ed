package com.quabevik.app.multicache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Two-level cache: memory first, then disk. Every key passes through getCorrectedKey, so callers
 * use their own keys and the isThumbnail flag picks the stored variant.
 */
public class MultiCache
{
	// Singleton
	private static MultiCache instance = null;
	
	// Logging
	private static final String TAG = "My_MultiCache";
	
	// Cache
	private MemoryCache memoryCache;
	private DiskCache diskCache;
	
	// Key prefixes for thumbnail and full sized versions of an image
	private static final String THUMBNAIL = "tn_";  
	private static final String FULL_SIZE = "fs_";
	
	private static final int MAX_KEY_LENGTH = 64;
	
	/***
	 * Gets the singleton instance. Must be initialized with a Context at first.
	 * 
	 * @param context used to initialize (if needed)
	 * @return the singleton instance of the cache
	 */
	public static MultiCache getInstance(Context context)
	{
		// Only the first call's Context is used; later calls return the existing instance and
		// ignore their argument.
		if (instance == null)
			instance = new MultiCache(context);
		return instance;
	}
	
	/***
	 * Initializes a MultiCache object
	 * @param context used to set up the disk cache
	 */
	private MultiCache(Context context)
	{	
		// Set up memory cache
		memoryCache = new MemoryCache();
		
		// Set up disk cache
		diskCache = new DiskCache(context);
	}
	
	/**
	 * Stores a bitmap in this cache
	 * 
	 * @param key The key to get the image
	 * @param bitmap the image
	 * @param isThumbnail whether or not to look up the thumbnail or full sized version
	 */
	public void putBitmap(String key, Bitmap bitmap, boolean isThumbnail)
	{	
		key = getCorrectedKey(key, isThumbnail);
		memoryCache.put(key, bitmap);
		diskCache.addBitmapToCache(key, bitmap);
	}
	
	/***
	 * Access an image from the cache
	 * 
	 * @param key the key of the image
	 * @param isThumbnail whether or not to look up the thumbnail or full sized version
	 * @return the bitmap of the image, or null if not in the cache
	 */
	public Bitmap getBitmap(String key, boolean isThumbnail)
	{
		key = getCorrectedKey(key, isThumbnail);
		
		Bitmap result;
		// A disk hit is returned but is not copied into the memory cache.
		if ((result = memoryCache.get(key)) == null)
			result = diskCache.getBitmapFromDiskCache(key);
		return result;
	}

	/**
	 * Determines whether the cache contains an image with the specified key.
	 * 
	 * @param key the key to look up
	 * @param isThumbnail whether or not to see if the cache just has the thumbnail-sized image, or the full..
	 * @return true if the cache contains the key, false otherwise.
	 */
	public boolean containsKey(String key, boolean isThumbnail)
	{
		// Only this method accepts a null key; putBitmap and getBitmap hand the key straight to
		// getCorrectedKey, which calls key.length().
		if (key != null)
			key = getCorrectedKey(key, isThumbnail);
		else
			return false;
		
		return (memoryCache.containsKey(key) || diskCache.containsKey(key));
	}
	
	/***
	 * Use this method to get the key for accessing images from the cache, because this cache requires keys that
	 * have all lower case letters and only letters, numbers, and underscores (due to the use on Android's 
	 * DiskLruChache).
	 * 
	 * Upper case letters become lower case ("A" becomes "a"), and any other invalid character is mapped
	 * onto a lower case letter.
	 * 
	 * @param key the original key
	 * @param isThumbnail whether or not to look up the thumbnail or full sized version
	 * @return the corrected key, which will be appropriate for this cache
	 */
	private String getCorrectedKey(String key, boolean isThumbnail)
	{		
		StringBuilder _key = new StringBuilder();
		
		if (isThumbnail)
			_key.append(THUMBNAIL);
		else
			_key.append(FULL_SIZE);
		
		// Every character of the key is taken until the result, prefix included, reaches 64
		// characters.
		for (int i = 0; i < key.length() && _key.length() < MAX_KEY_LENGTH; i++)
		{
			if (isValidChar(key.charAt(i)))
				_key.append(key.charAt(i));
			else
				_key.append(getCorrectedChar(key.charAt(i)));
		}

		return _key.toString();
	}
	
	
	/**
	 * Tells whether this is an approved character by the DiskLruCache.
	 * @param c
	 * @return true iff it is approved
	 */
	private boolean isValidChar(char c)
	{
		return (c <= 'z' && c >= 'a') ||
			   (c <= '9' && c >= '0') ||
			   (c == '_');
	}
	
	/**
	 * Converts all characters to valid ones by the DiskLruCache specifications
	 * @param c wrong character
	 * @return a correct character (converts upper to lower case)
	 */
	private char getCorrectedChar(char c)
	{
		// The mapping is many-to-one: a space (32 % 26 = 6) becomes 'g', the same as a literal
		// 'g', so such keys can share an entry.
		if (Character.isUpperCase(c))
			return Character.toLowerCase(c);
		else
			return (char)((c % 26) + 'a');
	}
}
