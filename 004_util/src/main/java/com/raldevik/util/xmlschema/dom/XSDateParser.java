package com.raldevik.util.xmlschema.dom;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Parses a W3C XML Schema date/time string
 * (dateTime, time, date, gYearMonth, gYear, gMonthDay, gDay and gMonth).
 * <p>This class is intended for internal use only and provided as a convenience for
 * some applications.
 */
public class XSDateParser {

    // Instance Variables

    /**
     * Holds the date to be parsed
     */
    private String _dateStr = null;

    /**
     * Holds the final Calendar value after parsing
     */
    private Calendar _cal = Calendar.getInstance();


    /**
     * Default constructor
     *
     * @param dateStr String containing literal data to be parsed
     */
    public XSDateParser(String dateStr) {
        // Parsing happens in the constructor, so a non-numeric field throws NumberFormatException
        // from here.
        _dateStr = dateStr;

        // After clear(), any field missing from the string takes Calendar's cleared default
        // instead of the current time. For example, "2004" gives 1 January 2004 at 00:00.
        _cal.clear();

        parse();
    }   // end constructor

    /**
     * This method allows the caller to retrieve the results of the parsing
     */
    public Date getDate() {
        return _cal.getTime();
    }   // end getter

    /**
     * This method does the actual parsing work
     */
    public void parse() {
        // find overall date
        int dateTimeSep = getDateTimeSepIndex();

        // figure out
        String dateOnlyStr = null;
        String timeOnlyStr = null;

        // For "2004-05-06T10:20:30" the separator is at 10, which splits the string into
        // "2004-05-06" and "10:20:30".
        if (dateTimeSep == 0)      // time only
        {
            dateOnlyStr = null;
            timeOnlyStr = _dateStr;
        } else if (dateTimeSep == -1)  // date only
        {
            dateOnlyStr = _dateStr;
            timeOnlyStr = null;
        } else                  // we have both!
        {
            dateOnlyStr = _dateStr.substring(0, dateTimeSep);
            timeOnlyStr = _dateStr.substring(dateTimeSep + 1);
        }

        // the tough one: what to do with timezones??????????
        //  1)  we'll simply treat the timezone offset as... the desired offset!
        if (timeOnlyStr != null)     // time only
        {
            // The zone is stripped first so parseTime sees only hour, minute and second digits.
            // Only the time part is searched, so date dashes are never taken as an offset.
            timeOnlyStr = this.extractTimeZone(timeOnlyStr);
        }
        if ((dateOnlyStr != null) && (timeOnlyStr == null))     // date only
        {
            // a date-only value may end in "Z" or a "+hh:mm"/"-hh:mm" offset
            int tzStart = dateOnlyStr.endsWith("Z") ? dateOnlyStr.length() - 1 : dateOnlyStr.indexOf(':') - 3;
            if (tzStart > 0) {
                this.extractTimeZone(dateOnlyStr.substring(tzStart));
                dateOnlyStr = dateOnlyStr.substring(0, tzStart);
            }
        }

        // now parse the ones we found.. :)
        if (dateOnlyStr != null) {
            parseDate(dateOnlyStr);
        }
        if (timeOnlyStr != null) {
            parseTime(timeOnlyStr);
        }
    }   // end parse()

    /**
     * This method answers the separator index that is used to separate
     * the date and time component of the content string.
     * @return zero if only time, -1 if only date, else the index of the
     *         separator character
     */
    protected int getDateTimeSepIndex() {
        // 'T' is tried before a space. With neither present, a colon ahead of any '-' or '+'
        // decides between time only (0) and date only (-1).
        int dateTimeSep = _dateStr.indexOf('T');

        // a space is accepted as separator as well
        if (dateTimeSep < 0) {
            dateTimeSep = _dateStr.indexOf(' ');
        }

        if (dateTimeSep < 0)      // no separator between date and time...
        {
            // guess we're a date or a time then. How to tell?? If we
            //  have a colon ahead of any '-' or '+', then we're a time.
            int colon = _dateStr.indexOf(':');
            if ((colon >= 0) && (_dateStr.lastIndexOf('-', colon) < 0)
                    && (_dateStr.lastIndexOf('+', colon) < 0)) {
                return 0;
            }
            return -1;
        }

        return dateTimeSep;
    }   // end getDateTimeSepIndex()

    /**
     * This method parses the date (gYear, gYearMonth, etc.) part of the
     * content and applies it to the calendar
     *
     * @param date date part of the DateTime
     */
    protected void parseDate(String date) {
        // Truncated forms lose one leading dash so the year comes out empty. For example,
        // "--05-06" becomes "-05-06" (month 5, day 6), and "---06" becomes "--06" (day 6).
        String day = null;
        String month = null;
        String year = null;

        // left truncated "--" forms (gMonthDay, gDay, gMonth)
        if (date.startsWith("--"))     // truncated form
        {
            // keep a single leading "-" so the year part comes out empty
            date = date.substring(1);
        }

        // split into its components
        int dash1 = date.indexOf('-');
        if (dash1 < 0)      // date is just year
        {
            year = date;
        } else {
            year = date.substring(0, dash1);
            int dash2 = date.indexOf('-', dash1 + 1);
            if (dash2 < 0) {
                month = date.substring(dash1 + 1);
            } else {
                month = date.substring(dash1 + 1, dash2);
                day = date.substring(dash2 + 1);
            }
        }
        // set 'em on the clock.... :)
        if ((year != null) && !(year.length() <= 0)) {
            _cal.set(_cal.YEAR, Integer.parseInt(year));
        }
        if ((month != null) && !(month.length() <= 0)) {
            // Calendar months are zero-based, so "05" sets MONTH to 4.
            _cal.set(_cal.MONTH, (Integer.parseInt(month) - 1));
        }
        if ((day != null) && !(day.length() <= 0)) {
            _cal.set(_cal.DATE, (Integer.parseInt(day)));
        }

    }   // end parseDate()

    /**
     * This method extracts the time components out of the fragment and
     * applies it to the calendar
     */
    protected void parseTime(String time) {
        String hour = null;
        String mins = null;
        String secs = null;
        String ms = null;

        // split into its components
        int colon1 = time.indexOf(':');
        if (colon1 < 0)      // time is just hour
        {
            hour = time;
        } else {
            hour = time.substring(0, colon1);
            int colon2 = time.indexOf(':', colon1 + 1);
            if (colon2 < 0)   // time is HH:MM
            {
                mins = time.substring(colon1 + 1);
            } else {
                mins = time.substring(colon1 + 1, colon2);
                int dotIndex = time.indexOf('.', colon2 + 1);
                if (dotIndex < 0) {
                    // Without a fraction, the seconds must be at least two characters long.
                    // Exactly the two characters after the second colon are read, and anything
                    // after them is ignored.
                    secs = time.substring(colon2 + 1, colon2 + 3);
                } else {
                    secs = time.substring(colon2 + 1, dotIndex);
                    ms = (time.substring(dotIndex + 1) + "000").substring(0, 3);
                }
            }
        }
        // set 'em on the clock.... :)
        if (hour != null) {
            _cal.set(_cal.HOUR_OF_DAY, Integer.parseInt(hour));
        }
        if (mins != null) {
            _cal.set(_cal.MINUTE, Integer.parseInt(mins));
        }
        if (secs != null) {
            _cal.set(_cal.SECOND, Integer.parseInt(secs));
        }
        if (ms != null) {
            _cal.set(_cal.MILLISECOND, Integer.parseInt(ms));
        }

    }   // end parseTime()

    /**
     * This method extracts the timezone component of the time part of
     * the string
     *
     * @param time time part of the content
     */
    protected String extractTimeZone(String time) {
        // first, we need to locate the start of the time zone, if there is one.
        // try to capture the time zone information here.
        int tzIndex = time.indexOf('Z');
        // The zone markers are searched in order: 'Z', then '+', then '-'.
        if (tzIndex < 0) {
            tzIndex = time.indexOf('+');
        }

        if (tzIndex < 0) {
            tzIndex = time.indexOf('-');
        }

        if (tzIndex < 0) {
            return time;
        }

        // remove tz stuff from time
        String timePart = time.substring(0, tzIndex);
        String tzPart = time.substring(tzIndex);

        if (tzPart.charAt(0) == 'Z') {
            _cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        } else {
            if (tzPart.indexOf(':') < 0) {
                // An hour-only offset is widened, so "+05" becomes "GMT+05:00". "Z" maps to GMT.
                tzPart += ":00";
            }
            _cal.setTimeZone(TimeZone.getTimeZone("GMT" + tzPart));
        }

        // return non-TZ time
        return timePart;
    }   // end extractTimeZone()

}          // END class XSDateParser
