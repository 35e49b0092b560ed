/*
 * Rounds to the nearest multiple; halves go up: round(15, 10) gives 20.
 */
package com.quabevik.app.util;

public class MyMath 
{
	public static int round(int toRound, int orderOfMagnitude)
	{
		return 	(toRound % orderOfMagnitude < orderOfMagnitude / 2) ?
				toRound - toRound % orderOfMagnitude :
				orderOfMagnitude - toRound % orderOfMagnitude + toRound;
	}
}
