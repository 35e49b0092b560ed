package com.quabevik.app.time;

import java.util.Calendar;

/**
 * Minutes counted from midnight. Times parsed from strings before 05:00 are pushed past 1440, so a
 * late-night closing sorts after the evening.
 */
public class Time
{
	private static final String TAG = "My_Time";
	
	private static final String START_OF_DAY = "00:00";
	private static final String END_OF_DAY = "23:59";
	
	public static final Time OPEN = new Time(START_OF_DAY);
	public static final Time CLOSE = new Time(END_OF_DAY);
	public static final Time THREE_PM = new Time("15:00");
	public static final Time SIX_PM = new Time("18:00");
	/**
	 * Parses to 99*60+99 = 6039; formatting checks identity, so only this instance prints
	 * "Unknown".
	 */
	public static final Time UNKNOWN = new Time("99:99");
	
	private int time;
	
	/**
	 * Constructs a time based off a 24 hr String time, such as "23:45". Times from 00:00 to 04:59
	 * are counted as belonging to the previous day (past 24:00).
	 * @param timeString
	 */
	public Time(String timeString)
	{
		if (timeString.length() > 5)
			timeString = timeString.substring(0, 5);
		
		// Midnight counts as the end of the day
		if (timeString.equals(START_OF_DAY))
			time = 1440;
		else
		{
			int hours, mins;
			hours = 10 * (timeString.charAt(0) - '0') + (timeString.charAt(1) - '0');
			mins = 10 * (timeString.charAt(3) - '0') + (timeString.charAt(4) - '0');
			
			// Example: "01:30" gives hours 1+24 = 25, so 1530 minutes.
			if(timeString.charAt(0) == '0' && timeString.charAt(1) <= '4')
				hours += 24;
			
			time = 60 * hours + mins;		
		}
			
	}

	/**
	 * Constructs a time from specified hours and minutes, with the hour in 24 hr time
	 * @param hour
	 * @param minute
	 */
	public Time(int hour, int minute)
	{
		// No after-midnight shift here or in Time(int): 1:30 gives 90, not 1530.
		this(60 * hour + minute);
	}
	
	/**
	 * Constructs a time from the current time.
	 */
	public Time()
	{
		Calendar cal = Calendar.getInstance();
		time = cal.get(Calendar.MINUTE) + 60 * cal.get(Calendar.HOUR_OF_DAY);	
		// Shifted like a parsed time, so 00:00 to 04:59 count past 24:00.
		if (time < 300)
			time += 1440;
	}
	
	/**
	 * 
	 * @param minuteOfDay minutes since midnight (24 hr time)
	 */
	public Time(int minuteOfDay)
	{
		time = minuteOfDay;
	}
	
	/**
	 * Get a String form of this time, in 12 hr format, like "2:23PM", "12:30AM", etc.
	 * @return
	 */
	public String get12HrTimeString()
	{
		if (this == UNKNOWN)
			return "Unknown";
		
		String s;
		int minutesPastMidnight = time;
		
		// If the time is over 24 hr format, mod it down to 24 hr format, so that it can be appended with PM
		minutesPastMidnight = minutesPastMidnight % 1440;
		// Example: 1530 becomes 90, so hour 1, min 30, printed "1:30AM"; 1440 prints "12:00AM".
		int hour = minutesPastMidnight / 60;
		int min = minutesPastMidnight % 60;
		
		s = min + ((hour / 12 == 0) ? ("AM") : ("PM"));
		if (min < 10)
			s = "0" + s;
		
		hour %= 12;
		if (hour == 0)
			hour = 12;
		
		s = "" + hour + ":" + s;
		
		return s;
	}
	
	public boolean isLaterThan(Time other)
	{
		return (time > other.time);
	}
	
	public boolean isEarlierThan(Time other)
	{
		return (time < other.time);
	}
		
	/**
	 * Converts a 24 hour-formatted time String into a 12 hr format String
	 * 
	 * @param twentyFour the string to convert
	 * @return the converted String
	 */
	public static String twentyFourToTwelveHourTime(String twentyFour)
	{
		// Expects "HHMM" without a colon, e.g. "1545" gives "3:45PM".
		int hours = 10 * (twentyFour.charAt(0) - '0') + (twentyFour.charAt(1) - '0');
		int mins = 10 * (twentyFour.charAt(2) - '0') + (twentyFour.charAt(3) - '0');
		String am_pm = "AM";
		
		if (hours / 12 > 0) am_pm = "PM";
		
		hours %= 12;
		if (hours == 0)
			hours = 12;
		
		return "" + hours + ":" + mins / 10 % 10 + mins % 10 + am_pm;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so collections still compare Times by
	 * identity.
	 */
	public boolean equals(Time other)
	{
		return time == other.time;
	}
	
	public int asInt()
	{
		return time;
	}
}
