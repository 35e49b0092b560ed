/*
 * Central place for the key strings read from the venues, deals and moods nodes, plus two static
 * helpers. getDayString maps a java.util.Calendar day-of-week constant onto one of the seven day
 * keys found under DAYS. breakIntoWordsAndRemovePunctuation splits free text into lower-case words
 * and hands each to Util.trimPunctuation. Every member is static, and the class keeps no mutable
 * state.
 */
package com.quabevik.app.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DB
{
	private static final String TAG = "My_DB";

	/***
	 * This class will store all of the keys for node tags for the deals database.
	 * 
	 * It is good to have all in one location in a single class, since they are accessed in
	 * multiple places throughout the rest of the code. Also, having this gives a single place
	 * to easily change key names, since they are accessed in multiple places.
	 * 
	 */
	
	/****************************
	 * Directories
	 ****************************/
	
	public static final String VENUES_DIR = "venuesV3";
	public static final String DEALS_DIR  = "dealsV3";
	public static final String MOODS_DIR  = "moodsV3";

	public static final String AREA       = "area";
	
	/***
	 * Mood tags
	 */
	
	public static final String MOODS_NAME   = "name";
	public static final String MOOD_VENUES  = "venues";
	
	
	/***
	 * Venue tags
	 */
	
	public static final String VENUE_NAME  = "name";
	public static final String ADDRESS           = "address";
	public static final String DESCRIPTION       = "description";
	public static final String ICON              = "icon";
	public static final String POSITION          = "position";
	public static final String PLACE_ID          = "placeID";
	public static final String IMAGE             = "image";
	
	/***
	 * Venue area tags
	 */
	
	
	public static final String AREA_KEY         = "key";
	public static final String AREA_CITY        = "city";
	/**
	 * Holds the same text as VENUE_NAME and MOODS_NAME, and AREA_VENUES equals MOOD_VENUES, so a
	 * key alone doesn't reveal which node kind it was meant for.
	 */
	public static final String AREA_NAME        = "name";
	public static final String AREA_VENUES      = "venues";

	
	/***
	 * Position tags
	 */
	
	public static final String LAT        = "lat";
	public static final String LNG        = "lng";
	
	/***
	 * Stripe payment tags
	 */
	
	public static final String STRIPE_ID           = "stripeID";
	
	/***
	 * Deal tags
	 */
	
	public static final String VENUE                 = "venue";
	public static final String TYPE                  = "type";
	public static final String BEER                  = "Beer";	
	public static final String WINE                  = "Wine";
	public static final String LIQUOR                = "Liquor";
	public static final String PRICE                 = "price";
	public static final String SPONSOR_TIER          = "sponsorTier";
	
	/***
	 * Deal Times tags
	 */
	public static final String DAYS                = "days";
	public static final String MON                 = "monday";
	public static final String TUES                = "tuesday";
	public static final String WEDS                = "wednesday";
	public static final String THURS               = "thursday";
	public static final String FRI                 = "friday";
	public static final String SAT                 = "saturday";
	public static final String SUN                 = "sunday";
	
	
	public static final String START_TIME          = "startTime";
	public static final String END_TIME            = "endTime";
	public static final String ALL_DAY             = "allDay";
	/**
	 * Same text Time.OPEN and Time.CLOSE are built from; note that the Time(String) constructor
	 * reads "00:00" as minute 1440, the end of the day, not minute 0.
	 */
	public static final String FROM_OPEN           = "00:00";
	public static final String TO_CLOSE            = "23:59";
	public static final String DEAL_DESCRIPTION    = "text";
	
	/**
	 * Calendar's constants cover SUNDAY through SATURDAY; any other int is reported through
	 * Log.wtf and yields "???" instead of throwing, so the caller gets a key that matches none of
	 * the seven day keys.
	 */
	public static String getDayString(int day)
	{
		String result;
		
		switch(day)
		{
			case Calendar.SUNDAY:
				result = SUN;
				break;
			case Calendar.MONDAY:
				result = MON;
				break;
			case Calendar.TUESDAY:
				result = TUES;
				break;
			case Calendar.WEDNESDAY:
				result = WEDS;
				break;
			case Calendar.THURSDAY:
				result = THURS;
				break;
			case Calendar.FRIDAY:
				result = FRI;
				break;
			case Calendar.SATURDAY:
				result = SAT;
				break;
				
			default:
				Log.wtf(TAG, "Trying to get a day of " + day);
				result = "???";
		}
		
		return result;
	}
	
	/**
	 * Lower-cases each char and splits on whitespace, '/', '-', '\' and '+'. A word is emitted
	 * only when the accumulator is non-empty, so runs of separators give no empty entries and
	 * empty input gives an empty list. Example: "Happy-Hour / Beer" yields happy, hour and beer,
	 * each passed through Util.trimPunctuation before being added.
	 */
	public static List<String> breakIntoWordsAndRemovePunctuation(String multipleWords)
	{
		List<String> result = new ArrayList<String>();
		StringBuilder accumulator = new StringBuilder();
		char c;
		
		for (int i = 0; i < multipleWords.length(); i++)
		{
			c = Character.toLowerCase(multipleWords.charAt(i));
			if (Character.isWhitespace(c) || c == '/' || c == '-' ||  c == '\\' || c == '+')
			{
				if (accumulator.length() > 0)
				{
					result.add(Util.trimPunctuation(accumulator.toString()));
					accumulator.setLength(0);
				}
			}
			else 
			{				
				accumulator.append(c);
			}
		}
		
		// Add the last word
		if (accumulator.length() > 0)
			result.add(Util.trimPunctuation(accumulator.toString()));		
		
		
		return result;
	}
}
