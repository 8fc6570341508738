package com.raldevik.util.timestamp;

import java.util.Date;
import java.util.TimeZone;

/**
 *  A date that also carries the time zone used when it is
 *  printed out.
 */

public class ScheduleDate extends Date {


    private static XMLDateTimeFormat sFormatter = new XMLDateTimeFormat();
    private TimeZone mTimeZone = null;

    public ScheduleDate() {
        // The time is the epoch and the zone is left null. toString() fills in the default zone
        // later.
        super(0L);
    }

    /**
     * date must not be null. A null tz becomes the default zone.
     */
    public ScheduleDate(Date date, TimeZone tz) {

        setTime(date.getTime());
        mTimeZone = tz == null ? TimeZone.getDefault() : tz;
    }

    /**
     * Constructs a <code>ScheduleDate</code> object using a number
     * (long) representing the number of milliseconds since
     * January 1 1970. Since this value is assumed to be in GMT,
     * for display the time zone may optionally be provided.
     * If none is given the default time zone is used.
     *
     * @param  mSecGMT   Time in milliseconds GMT.
     * @param  tz        Time zone used for display; when
     *			<code>null</code> default is used.
     */

    public ScheduleDate(long mSecGMT, TimeZone tz) {
        setTime(mSecGMT);
        mTimeZone = tz == null ? TimeZone.getDefault() : tz;
    }

    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(TimeZone tz) {
        mTimeZone = tz;
    }

    /**
     * Compute the time zone offset.
     */

    public int getTimeZoneOffset(Date forDate) {
        if(mTimeZone == null)
            return 0;
        // A null zone gives 0. Daylight time adds exactly one hour, so a raw offset of -8h becomes
        // -7h.
        int offset = mTimeZone.getRawOffset();
        if(mTimeZone.inDaylightTime(forDate))
            offset += (1 * 60 * 60 * 1000);

        return offset;
    }

    /**
     * Time printed out as yyyy-MM-dd'T'HH:mm:ss.SSS followed by the
     * offset of the time zone.
     */

    public String toString() {
        //	
        // If this object was formed without a time zone,
        // use the default one.
        // 

        if(mTimeZone == null)
            mTimeZone = TimeZone.getDefault();

        // toString() keeps the default zone set above on this object. Because this is a
        // ScheduleDate, the ScheduleDate overload is chosen, so output uses this object's zone.
        // The formatter is one static instance shared by all objects.
        return sFormatter.simpleFormat(this);
    }

}
