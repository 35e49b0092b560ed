/*
 * Emoji strings from code points above 0xFFFF, so each spans two chars.
 */
package com.quabevik.app.util;

public class Emoji 
{
	public static final String POO = String.valueOf(Character.toChars(0x1F4A9));
	public static final String CRY = String.valueOf(Character.toChars(0x1F622));
}
