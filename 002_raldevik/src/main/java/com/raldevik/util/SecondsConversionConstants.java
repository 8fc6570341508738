package com.raldevik.util;

/**
 * This interface is used to name some simple constants relative to
 * second->xxx conversions.
 */
public interface SecondsConversionConstants
{
	/**
	 * Values are in seconds, unlike the _MS constants, which are in milliseconds.
	 */
	public static final long MINUTE = 60;
	public static final long HOUR = 60*MINUTE;
	public static final long DAY = 24*HOUR;
	/**
	 * A fixed 30-day month; YEAR is likewise a fixed 365 days, with no leap years.
	 */
	public static final long MONTH =30*DAY;
	public static final long YEAR = 365*DAY;
	public static final long SECOND_MS = 1000;
	public static final long MINUTE_MS = MINUTE * 1000;

}
