package com.quabevik.app.time;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeFrame implements Comparable<TimeFrame>
{
	private static final String TAG = "My_TimeFrame";
	
	public static final TimeFrame ALL_DAY = new TimeFrame(Time.OPEN, Time.CLOSE);
	public static final TimeFrame UNKNOWN = new TimeFrame(Time.UNKNOWN, Time.UNKNOWN);
	
	private Time fromTime;
	private Time toTime;
	
	public TimeFrame(Time fromTime, Time toTime)
	{
		this.fromTime = fromTime;
		this.toTime = toTime;	
	}

	/**
	 * Builds a TimeFrame from the Google Places JSON timeFrame format.
	 * 
	 * @param googleTimeFrame
	 */
	public static TimeFrame buildTimeFrameFromGooglePlaces(JSONObject googleTimeFrame)
	{
		Time open, close;	
		
		try
		{
			// Google gives "HHMM"; the colon is inserted so Time can parse it, e.g. "0130" becomes
			// "01:30", 1530 minutes.
			String openTime = googleTimeFrame.getJSONObject("open").getString("time");
			openTime = openTime.substring(0,2) + ":" + openTime.substring(2);
			open = new Time(openTime);			
		}
		catch (JSONException e)
		{
			// A missing open entry only marks this side unknown; the close side is still parsed.
			open = Time.UNKNOWN;
		}
		
		try
		{
			String closeTime = googleTimeFrame.getJSONObject("close").getString("time");
			closeTime = closeTime.substring(0,2) + ":" + closeTime.substring(2);
			close = new Time(closeTime);			
		}
		catch (JSONException e)
		{
			close = Time.UNKNOWN;
		}
	
		return new TimeFrame(open, close);
	}
	
	public boolean isAllDay()
	{
		return fromTime.equals(Time.OPEN) && toTime.equals(Time.CLOSE);
	}
	
	/**
	 * Returns whether or not the specified Time is within this TimeFrame
	 * @param time
	 * @return
	 */
	public boolean isWithin(Time time)
	{
		// Inclusive at both ends.
		return (fromTime.isEarlierThan(time) || fromTime.equals(time)) &&
				(toTime.isLaterThan(time) || toTime.equals(time));
	}
	
	/**
	 * 
	 * @return a String describing this TimeFrame, with text like "All Day", "3:15PM - 1:00AM", or "Hours unknown".
	 */
	public String getTimeFrameString()
	{
		// Only when both sides are the UNKNOWN instance; a single unknown side prints as
		// "Unknown".
		return isAllDay() ? "All Day" : 
			(fromTime == Time.UNKNOWN && toTime == Time.UNKNOWN) ? "Hours unknown" :
			(fromTime.get12HrTimeString() + " - " + toTime.get12HrTimeString());
	}
	
	/**
	 * 
	 * @return for a timeframe like 1pm to 2am, this would return 1pm
	 */
	public Time getFromTime()
	{
		return fromTime;
	}
	
	/**
	 * 
	 * @return for a timeframe like 1pm to 2am, this would return 2am (or 26:00, really)
	 */
	public Time getToTime()
	{
		return toTime;
	}
	
	
	/**
	 * Checks whether this TimeFrame ends at an equivalent time or earlier than the
	 * specified TimeFrame.
	 * 
	 * @return true if the endtime of this frame is equal or before the endtime of the other frame.
	 */
	public boolean endsEarlierOrSameAs(TimeFrame other)
	{
		return this.isAllDay() 
				|| this.toTime.isEarlierThan(other.toTime) 
				|| this.toTime.equals(other.toTime);
	}
	
	
	/**
	 * Checks whether or not this TimeFrame ends at an equivalent time or later than the
	 * specified TimeFrame. When both end at the same time, the one starting later counts as later.
	 * 
	 * @param other
	 * @return true if the end time of this frame is equal or later than the end time of the other frame.
	 */
	public boolean endsLaterOrSameAs(TimeFrame other)
	{
		// Identical frames return false: equal ends fall through to a strict start comparison.
		return other.isAllDay() ? true
			       : this.toTime.equals(other.toTime) ? this.fromTime.isLaterThan(other.fromTime) 
			       : this.toTime.isLaterThan(other.toTime); 
	}
	
	@Override
	public boolean equals(Object other)
	{
		return (other instanceof TimeFrame) ?
			(this.fromTime.equals(((TimeFrame)other).fromTime) &&
			 this.toTime.equals((((TimeFrame) other).toTime)) ) : false;
	}
	
	@Override
	public int compareTo(TimeFrame other)
	{
		// Left at -1 when this frame is all day and the ends differ, so all-day frames sort first.
		int result = -1;
		
		// Tie breakers are decided by comparing start times
		if (toTime.equals(other.toTime))
			result = this.fromTime.isEarlierThan(other.fromTime) ? (-1) :
					(this.fromTime.isLaterThan(other.fromTime) ? (1) : (0));
		
		// All Day always wins
		else if (!this.isAllDay())
		{
			if (other.isAllDay())
				result = 1;
			// Otherwise decide based on earlier end time winning (makes sense)
			else
				result = this.toTime.isEarlierThan(other.toTime) ? (-1) :
						(this.toTime.isLaterThan(other.toTime) ? (1) : 
							(Log.wtf(TAG, "Logic error within comparing. This line should never be reached.") == 0 ? 0 : 0));
		}
		
		return result;
	}
}
