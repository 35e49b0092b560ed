package com.quabevik.app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Util
{
	/**
	 * Base of Google's web APIs, from the system property maps.api.url, so a run can point it at
	 * a server of its own.
	 */
	public static String getMapsApiUrl()
	{
		return System.getProperty("maps.api.url", "https://maps.googleapis.com/maps/api/");
	}

	/**
	 * Drops the punctuation at both ends of a word: "bar!" and "(bar)" give "bar", "don't" stays.
	 */
	public static String trimPunctuation(String word)
	{
		int start = 0;
		int end = word.length();
		while (start < end && isPunctuation(word.charAt(start)))
			start++;
		while (end > start && isPunctuation(word.charAt(end - 1)))
			end--;
		return word.substring(start, end);
	}

	private static boolean isPunctuation(char c)
	{
		return !Character.isLetterOrDigit(c) && !Character.isWhitespace(c);
	}

	/**
	 * Animates the view open from no height to the given height in pixels, and starts it.
	 *
	 * @return the started animation
	 */
	public static Animation expand(final View view, final int height)
	{
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation animation = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (height * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};
		// About one millisecond a pixel, as a quick open.
		animation.setDuration(Math.max(height, 1));
		view.startAnimation(animation);
		return animation;
	}
}
