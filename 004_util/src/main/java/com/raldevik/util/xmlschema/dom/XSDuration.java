package com.raldevik.util.xmlschema.dom;

import java.util.Calendar;
import java.util.Date;

/**
 * This class represents the <b>W3C XSD</b> "duration" data type. It is
 * represented herein as an offset from a baseline date. The offset
 * values are extracted from the string components that comprise the
 * data type. The baseline date must be supplied via the <code>apply</code>
 * method. The later date of this instance is determined as an offset
 * from the relative baseline date.
 * <p>Note the data type notation imposes a single sign for all fields of the
 * <code>XSDuration</code>. The application of
 * the <code>XSDuration</code> commences as if the offsets are non-negative.
 * Then this state is reversed if the "negative" property is true.
 */
public class XSDuration {

    // Instance Variables

    /**
     * Offsets from the baseline date to derive the date represented
     * by this instance
     */
    private int _yearOffset = 0;
    /**
     * Offsets are meant to be non-negative; the sign is kept separately in _negative and applies
     * to every field.
     */
    private int _monthOffset = 0;
    private int _dayOffset = 0;
    private int _hourOffset = 0;
    private int _minOffset = 0;
    private int _secsOffset = 0;
    private int _msecOffset = 0;

    /**
     * Determines if this instance represents a "duration" in the "past" (negative)
     * or "future" from a given baseline date.
     */
    private boolean _negative = false;


    /**
     * Returns the year offset as per the W3C XSD DataType "duration".
     */
    public int getYearOffset() {
        return _yearOffset;
    }   // end getYearOffset()

    /**
     * Returns the month offset as per the W3C XSD DataType "duration".
     */
    public int getMonthOffset() {
        return _monthOffset;
    }   // end getMonthOffset()

    /**
     * Returns the day offset as per the W3C XSD DataType "duration".
     */
    public int getDayOffset() {
        return _dayOffset;
    }   // end getDayOffset()

    /**
     * Returns the hour offset as per the W3C XSD DataType "duration".
     */
    public int getHourOffset() {
        return _hourOffset;
    }   // end getHourOffset()

    /**
     * Returns the minute offset as per the W3C XSD DataType "duration".
     */
    public int getMinuteOffset() {
        return _minOffset;
    }   // end getMinuteOffset()

    /**
     * Returns the second offset as per the W3C XSD DataType "duration".
     */
    public int getSecondOffset() {
        return _secsOffset;
    }   // end getSecondOffset()

    /**
     * Returns the millisecond offset as per the W3C XSD DataType "duration".
     */
    public int getMillisecondOffset() {
        return _msecOffset;
    }   // end getMillisecondOffset()

    /**
     * Returns the "negative" property of this instance as per the
     * W3C XSD DataType "duration".
     */
    public boolean isNegative() {
        return _negative;
    }

    /**
     * Sets the year offset as per the W3C XSD DataType "duration".
     */
    public void setYearOffset(int value) {
        _yearOffset = value;
    }   // end setYearOffset()

    /**
     * Sets the month offset as per the W3C XSD DataType "duration".
     */
    public void setMonthOffset(int value) {
        _monthOffset = value;
    }   // end setMonthOffset()

    /**
     * Sets the day offset as per the W3C XSD DataType "duration".
     */
    public void setDayOffset(int value) {
        _dayOffset = value;
    }   // end setDayOffset()

    /**
     * Sets the hour offset as per the W3C XSD DataType "duration".
     */
    public void setHourOffset(int value) {
        _hourOffset = value;
    }   // end setHourOffset()

    /**
     * Sets the minute offset as per the W3C XSD DataType "duration".
     */
    public void setMinuteOffset(int value) {
        _minOffset = value;
    }   // end setMinuteOffset()

    /**
     * Sets the second offset as per the W3C XSD DataType "duration".
     */
    public void setSecondOffset(int value) {
        _secsOffset = value;
    }   // end setSecondOffset()

    /**
     * Sets the millisecond offset as per the W3C XSD DataType "duration".
     */
    public void setMillisecondOffset(int value) {
        _msecOffset = value;
    }   // end setMillisecondOffset()

    /**
     * Sets the "negative" property as per the W3C XSD DataType "duration".
     */
    public void setNegative(boolean value) {
        _negative = value;
    }   // end setNegative()


    public Date apply(Date baseline) {

        // The current time is replaced by the baseline right away. The calendar uses the default
        // time zone, so day and month additions follow that zone's rules.
        Calendar c = Calendar.getInstance();    // current date...

        c.setTime(baseline);

        // Fields are added from largest to smallest, and only offsets above zero are applied.
        // Calendar.add clamps the day, so 31 January plus P1M lands on the last day of February.
        if (_yearOffset > 0) {
            c.add(Calendar.YEAR, isNegative() ? -_yearOffset : _yearOffset);
        }
        if (_monthOffset > 0) {
            c.add(Calendar.MONTH, isNegative() ? -_monthOffset : _monthOffset);
        }
        if (_dayOffset > 0) {
            c.add(Calendar.DATE, isNegative() ? -_dayOffset : _dayOffset);
        }
        if (_hourOffset > 0) {
            c.add(Calendar.HOUR, isNegative() ? -_hourOffset : _hourOffset);
        }
        if (_minOffset > 0) {
            c.add(Calendar.MINUTE, isNegative() ? -_minOffset : _minOffset);
        }
        if (_secsOffset > 0) {
            c.add(Calendar.SECOND, isNegative() ? -_secsOffset : _secsOffset);
        }
        if (_msecOffset > 0) {
            c.add(Calendar.MILLISECOND, isNegative() ? -_msecOffset : _msecOffset);
        }

        return c.getTime();
    }


    /**
     * The sign is ignored here, so a negative duration with all offsets zero still counts as empty
     * and prints "-PT0S".
     */
    public boolean isEmpty() {
        return ((_yearOffset == 0)
                && (_monthOffset == 0)
                && (_dayOffset == 0)
                && (_hourOffset == 0)
                && (_minOffset == 0)
                && (_secsOffset == 0)
                && (_msecOffset == 0));
    }

    /**
     * For example, 1 year, 2 days, 3 hours and 4 seconds prints "P1Y2DT3H4S". Zero fields are left
     * out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        if (this.isNegative()) {
            sb.append('-');
        }
        sb.append('P');

        if (isEmpty()) {
            sb.append("T0S");
            return sb.toString();
        }

        if (_yearOffset > 0) {
            sb.append(_yearOffset).append('Y');
        }
        if (_monthOffset > 0) {
            sb.append(_monthOffset).append('M');
        }
        if (_dayOffset > 0) {
            sb.append(_dayOffset).append('D');
        }

        // 'T' is written once, before the first non-zero time field. A duration with only date
        // fields has no 'T'.
        boolean timeSeparatorSet = false;
        if (_hourOffset > 0) {
            if (!timeSeparatorSet) {
                sb.append('T');
                timeSeparatorSet = true;
            }
            sb.append(_hourOffset).append('H');
        }
        if (_minOffset > 0) {
            if (!timeSeparatorSet) {
                sb.append('T');
                timeSeparatorSet = true;
            }
            sb.append(_minOffset).append('M');
        }
        if (_secsOffset > 0 || _msecOffset > 0) {
            if (!timeSeparatorSet) {
                sb.append('T');
                timeSeparatorSet = true;
            }
            sb.append(_secsOffset);
            // Milliseconds are written as a three-digit fraction of the second count.
            if (_msecOffset > 0) {
                sb.append('.').append(String.format("%03d", _msecOffset));
            }
            sb.append('S');
        }

        return sb.toString();
    }

}          // END class XSDuration
