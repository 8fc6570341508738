package com.raldevik.util.timestamp;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 *    <code>XMLDateTimeFormat</code> is a concrete class for formatting
 *    and parsing dates according to the XML date time specification.
 *    This specification uses the follow format:
 *    <code>yyyy-MM-dd'T'HH:mm:ss.SSS</code>. For example, 
 *    <code>2001-07-04T12:08:56.235</code> is the date format for
 *    July 4, 2001 after 12 noon. The date components are separated
 *    by character <code>'-'</code>. The letter <code>'T'</code> is
 *    used to separate the date from the time and is constant.
 *    The dot character <code>'.'</code> separates the seconds from
 *    the milliseconds. On output the offset of the time zone is
 *    appended.
 *    <br>
 *    On input the time and the milliseconds may be omitted, and the
 *    date may be followed by a time zone, which is stored in the
 *    returned <code>ScheduleDate</code>.
 *
 */

public class XMLDateTimeFormat extends SimpleDateFormat
    {

    //
    // Date/time formats; the first one is used on output,
    // the one used on input depends on the components found.
    private static final String[] XML_DATETIME_FMTS =
        {
        "yyyy-MM-dd'T'HH:mm:ss.SSS",   // All components.
        "yy-M-d'T'HH:mm:ss",           // No MSec's
        "yy-M-d",                      // Date only
        "yy-M-d'T'HH:mm:ss.SSS"        // All input components.
        };


    //
    // Indices for the list above.
    private final static int OUT_FORMAT = 0;    // Format index for output.
    /**
     * The full input pattern with milliseconds.
     */
    private final static int ALL_BUT_TIMEZONE = 3;
    private final static int ALL_BUT_MSEC = 1;
    /**
     * The input patterns use yy, M and d, so "01-7-4" and "2001-07-04" are both accepted.
     * SimpleDateFormat reads a year that is not two digits literally.
     */
    private final static int DATE_ONLY = 2;

    //
    // States for parsing
    //
    private static final int IN_DATE = 0;
    /**
     * The state values only need to be distinct. This one lasts for the 'T' character alone.
     */
    private static final int IN_BETWEEN_DATE_TIME = 4;
    private static final int IN_TIME = 1;
    private static final int IN_TIME_MSEC = 2;
    private static final int IN_TIME_ZONE = 3;


    //
    // Members
    private ParsePosition mPP = new ParsePosition(0);


    /**
     * Constructs a <code>XMLDateTimeFormat</code>. The class only
     * performs date formating, no support for other Locales is
     * provided currently.
     *
     * @see java.text.SimpleDateFormat
     */

    public XMLDateTimeFormat() {
        super();
        // parse() replaces the pattern with an input pattern, so format() reapplies this one on
        // every call.
        applyPattern(XML_DATETIME_FMTS[OUT_FORMAT]);
    }

    /**
     * Format the date to the default format. This default format
     * is the ISO equivalent format for XML.
     *
     * @see #parse
     */
    public String simpleFormat(Date date) {
        StringBuffer appendHere = new StringBuffer();
        // The appended offset comes from this formatter's own time zone, not from the date.
        return new String(format(date, appendHere));
    }

    /**
     * Format the date to the default format. This default format
     * is the ISO equivalent format for XML.
     *
     * @see #parse
     */
    public String simpleFormat(ScheduleDate schedDate) {
        StringBuffer appendHere = new StringBuffer();
        return new String(format(schedDate, appendHere));
    }

    /**
     * Format the date to the default format. The specific time zone
     * will be used for output.
     *
     * @see #parse
     */

    public StringBuffer format(ScheduleDate schedDate, StringBuffer appendHere) {
        // The formatter's zone is swapped for the date's zone for this call only. The digits and
        // the offset then both show local time in that zone.
        TimeZone tmp = getTimeZone();
        setTimeZone(schedDate.getTimeZone());
        StringBuffer result = format((Date)schedDate, appendHere);
        //
        // Restore time zone for next invocation
        setTimeZone(tmp);
        return result;
    }

    /**
     * Formats an Date into a date/time string.
     * @param date a Date to be formatted into a date/time string.
     * @param appendHere the StringBuffer to append to.
     * @return the string buffer passed in
     */

    public StringBuffer format(Date date, StringBuffer appendHere) {
        // This is reapplied because an earlier parse may have left a shorter input pattern active.
        applyPattern(XML_DATETIME_FMTS[OUT_FORMAT]);
        // The helper calls the three-argument format, so this override is not re-entered.
        StringBuffer result = XMLDateTimeHelper.format(this, date, appendHere);

        TimeZone tz = getTimeZone();
        if(tz != null)
            emitTimeZone(date, tz, result);

        return result;
    }

    private void emitTimeZone(Date date, TimeZone tz, StringBuffer result) {
        Calendar cal = Calendar.getInstance(tz);
        cal.setTime(date);
        // The offset includes daylight saving at that instant. -7h prints as "-07:00" and +5h30m
        // as "+05:30".
        int offsMills = cal.get(Calendar.ZONE_OFFSET)
        + cal.get(Calendar.DST_OFFSET);

        if(offsMills < 0) {
            result.append('-');
            offsMills = -offsMills;
        }
        else
            result.append('+');

        // Hours

        int hours = offsMills / (60 * 60 * 1000);
        // The minutes are what remains after whole hours. Seconds in an offset are dropped.
        int mins = (offsMills - hours * 1000 * 60 * 60) / (60 * 1000);


        if(hours < 10)
            result.append('0');
        result.append(hours);
        result.append(':');
        if(mins < 10)
            result.append('0');
        result.append(mins);
    }

    /**
     * Parse a date in the default format (yyyy-MM-dd'T'HH:mm:ss.SSS).
     *
     * @see #simpleFormat
     */
    public Date parse(String dtSpec) {
        // This resets the shared mPP, so parses on one instance must not overlap. It returns null
        // on failure instead of throwing.
        mPP.setIndex(0);
        return this.parse(dtSpec, mPP);
    }

    /**
     * Parse a date in the default format (yyyy-MM-dd'T'HH:mm:ss.SSS).
     *
     * @see #simpleFormat
     */
    public ScheduleDate parse(String dtSpec, ScheduleDate sd) {
        // This resets the same shared mPP as parse(String).
        mPP.setIndex(0);
        return parse(dtSpec, mPP, sd);
    }

    /**
     * Parse a date/time string and update a time stamp with the
     * components time and and time zone.
     *
     * @param text The date/time string to be parsed.
     * @param pos  The parsing position, on return it holds the parsing
     *		   error index, if a parsing error has occurred.
     * @param sd   Time stamp in which to record the time and time zone.
     * @return The parsed time stamp, or <code>null</code> on failure.
     */

    public ScheduleDate parse(String text, ParsePosition pos, ScheduleDate sd) {

        // The cast holds because parse(String, ParsePosition) returns only a ScheduleDate or null.
        // sd is changed only on success.
        ScheduleDate parsed = (ScheduleDate)parse(text, pos);
        if(parsed != null) {
            sd.setTime(parsed.getTime());
            sd.setTimeZone(parsed.getTimeZone());
        }

        return parsed;
    }

    /**
     * Parse a date/time string including an optional time zone.
     *
     * @param  text   The date/time string to be parsed.
     * @param  pos    The parsing position, on return it holds the parsing
     *	       error index, if a parsing error has occurred.
     * @return The parsed time stamp, or <code>null</code> on failure.
     */

    public Date parse(String text, ParsePosition pos) {
        // Whitespace and the time zone text are left out of this buffer.
        StringBuffer parseMe = new StringBuffer(text.length() + 3);
        StringBuffer tzStr = null;
        boolean tzStrIsOffset = false;
        //
        // Default to no time or milliseconds.

        int patternToUse = DATE_ONLY;

        // Moves go IN_DATE, then 'T' to IN_BETWEEN_DATE_TIME, then IN_TIME, then '.' to
        // IN_TIME_MSEC. '+', '-', 'Z' or a letter after the time moves to IN_TIME_ZONE.
        int state = IN_DATE;

        //
        // Only the first three millisecond digits are kept
        //

        int mSecNDigits = 0;

        StringCharacterIterator iter =
            new StringCharacterIterator(text);

        //
        // Iterate through all characters, drop the whitespace and
        // strip off the time zone (if present) to handle it
        // independently of the date and time.
        //
        for(char c = iter.first();
            c != iter.DONE;
            c = iter.next()) {

            // Check which pattern to use for parsing,
            // the state indicates where in the date, time or date&tiime
            // zone are we.
            //
            if(Character.isWhitespace(c))
                continue;

            // The first non-whitespace character after 'T' starts the time.
            if(state == IN_BETWEEN_DATE_TIME)
                state = IN_TIME;

            switch(c) {
            case '+':
            case '-':
            // Within the date these characters pass through unchanged, so the '-' in "2001-07-04"
            // stays date text.
            case 'Z':
                //
                // All time zone indicators terminate the entry.
                // If it happens to be an invalid control character,
                // the parsing will throw an exception. A date that has its day (two '-' past a
                // year's sign) ends here too, as in "2009-02-13Z".
                if((state == IN_TIME_MSEC) || (state == IN_TIME)
                    || ((state == IN_DATE) && (parseMe.lastIndexOf("-") > parseMe.indexOf("-", 1)))) {
                    // The pattern depends on whether milliseconds were seen. "12:08:56+01:00" uses
                    // ALL_BUT_MSEC, and "12:08:56.235Z" uses the full pattern.
                    patternToUse = (state == IN_TIME ? ALL_BUT_MSEC : state == IN_DATE ? DATE_ONLY : ALL_BUT_TIMEZONE);
                    state = IN_TIME_ZONE;

                    if(c == 'Z') {
                        // 'Z' stands for UTC and becomes the zone ID "GMT". The letter itself is
                        // not stored.
                        tzStr = new StringBuffer("GMT");
                        continue;
                    }
                }
                break;
            case 'T':
                if(state == IN_DATE) {
                    // 'T' is a letter. Holding the in-between state for it keeps the letter check
                    // below from starting a time zone at 'T'.
                    state = IN_BETWEEN_DATE_TIME;
                    patternToUse = ALL_BUT_MSEC;
                }
                break;
            case '.':
                if(state == IN_TIME) {
                    // From here on, digits after the third are dropped, so ".2357" parses as 235
                    // ms.
                    state = IN_TIME_MSEC;
                    patternToUse = ALL_BUT_TIMEZONE;
                }
                break;
            default:
                break;

            }

            //
            // Ignore millisecond digits beyond the third

            if((state == IN_TIME_MSEC) && Character.isDigit(c) &&
                (++mSecNDigits >= 4))
                continue;

            //
            // A letter after the time starts a named time zone
            //
            if(((state == IN_TIME) || (state == IN_TIME_MSEC)) && Character.isLetter(c)) {
                // A named zone such as "EST" ends the time.
                patternToUse = (state == IN_TIME ? ALL_BUT_MSEC : ALL_BUT_TIMEZONE);
                state = IN_TIME_ZONE;
            }

            //
            // Append characters of the time zone string until the
            // date/time string has been exhausted; this portion
            // will be set as the time zone.
            //
            if(state == IN_TIME_ZONE) {
                if(tzStr == null)
                    tzStr = new StringBuffer(8);
                // A numeric offset gets a "GMT" prefix, and ':' is added after the hours if
                // missing. "+0530" becomes "GMT+05:30".
                if((tzStr.length() == 0) &&
                    ((c == '+') || (c == '-'))) {
                    tzStrIsOffset = true;
                    tzStr.append("GMT");
                }
                else if(tzStrIsOffset &&
                    (tzStr.length() == 6) && (c != ':'))
                    tzStr.append(':');

                tzStr.append(c);
            }
            else
                parseMe.append(c);
        }

        //
        // A fraction of one or two digits is a decimal fraction of the second: ".5" is 500 ms.
        //
        while((patternToUse == ALL_BUT_TIMEZONE) && (mSecNDigits > 0) && (mSecNDigits++ < 3))
            parseMe.append('0');

        //
        // Make sure to isolate the correct pattern for parsing.
        //

        applyPattern(XML_DATETIME_FMTS[patternToUse]);
        // This stays null when no zone was given. The parser then keeps its current zone, and
        // ScheduleDate records the default zone.
        TimeZone timezone = null;
        TimeZone oldzone = null;

        //
        // Override the time zone for the parser, only when
        // a time zone was actually attached.
        //
        if((tzStr != null) || (state == IN_TIME_ZONE)) {
            //
            // Resolve predominant but nonstandard abbreviations
            // to the standard offsets.
            //
            if((tzStr != null) && tzStr.toString().equalsIgnoreCase("PDT")) {
                // Only "PDT" is rewritten, in any case. Other names TimeZone.getTimeZone does not
                // know make the parse fail.
                tzStr.delete(0, tzStr.length());
                tzStr.append("GMT-07:00");
            }

            //
            // To a default time zone when no time zone present
            timezone = ((tzStr == null)
            ? TimeZone.getDefault()
            : TimeZone.getTimeZone(new String(tzStr)));
            // The zone is set so the hour digits are read in the given zone. The old zone is
            // restored after parsing.
            oldzone = getTimeZone();
            setTimeZone(timezone);
        }

        //
        // Perform the actual parsing
        //
        Date parseRes = super.parse(new String(parseMe), pos);

        // Undo the time zone setting.
        if(oldzone != null)
            setTimeZone(oldzone);

        // An unknown zone name resolves to GMT; treat it as unparsable.
        if((tzStr != null) && !tzStrIsOffset && !"GMT".equals(tzStr.toString())
            && "GMT".equals(timezone.getID()))
            timezone = null;

        //
        // Reinterpret the parsing results. When there was a time zone
        // component found that is not parsable, do not return success.
        // Parsing position has thus to be moved to the end of the
        // parsed text.
        // If no time zone information present, the default time zone will
        // be used as an approximation.
        //

        if((parseRes != null) && (state == IN_TIME_ZONE) && (timezone == null)) {
            pos.setIndex(parseMe.length());
            parseRes = null;
        }

        //
        // Return the parsed time together with its time zone.
        //

        return (parseRes == null ? null : new ScheduleDate(parseRes, timezone));
    }
    };
