package com.raldevik.util.xmlschema.dom;

import com.raldevik.util.text.TextManager;

import java.math.BigDecimal;

/**
 * Parses a W3C <b>duration</b> DataType into its
 * component parts, making them available via <code>getDuration()</code>.
 */
public class XSDurationParser {


    // Instance Variables
    /**
     * Holds the duration string to be parsed
     */
    private String _durationStr = null;

    /**
     * Holds the parsed duration
     */
    private XSDuration _duration = new XSDuration();

    /**
     * internal text container for error messages
     */
    private static TextManager errors = Package.errors;

    // parser constants

    private static final int STATE_YEAR = 0;
    /**
     * States only move forward, and each designator is accepted only up to its own state. So
     * fields must come in Y, M, D, T, H, M, S order, each at most once.
     */
    private static final int STATE_MONTH = 1;
    private static final int STATE_DAY = 2;
    private static final int STATE_TIME = 3;
    private static final int STATE_HOUR = 4;
    private static final int STATE_MINUTE = 5;
    private static final int STATE_SECOND = 6;
    private static final int STATE_DONE = 7;

    /**
     * Default constructor
     *
     * @param durationStr String containing literal data to be parsed.
     */
    public XSDurationParser(String durationStr) {
        // Parsing happens in the constructor, so malformed input throws from here.
        _durationStr = durationStr;

        parse();
    }   // end constructor

    /**
     * This method allows the caller to retrieve the results of the parsing. The implementation
     * manages its internal state as a result of <code>parse()</code>.
     */
    public XSDuration getDuration() {
        return _duration;
    }   // end getter

    /**
     * This method does the actual parsing work.
     *
     * @throws NumberFormatException if a field value is not a number
     * @throws IllegalArgumentException if the duration is malformed
     */
    public void parse() {
        int idx = 0;

        // An empty string, or a lone sign, fails here with StringIndexOutOfBoundsException rather
        // than IllegalArgumentException.
        if (_durationStr.charAt(idx) == '-') {
            _duration.setNegative(true);
            idx++;
        } else if (_durationStr.charAt(idx) == '+') {
            idx++;
        }

        if (_durationStr.charAt(idx) != 'P') {
            throw new IllegalArgumentException(errors.getText("XSDuration-Illegal-Exception",
                                                              new Object[]{ _durationStr }));
        }
        idx++;

        int state = STATE_YEAR;
        // Each pass reads the run of digits and dots that ends at the next designator character.
        // The loop stops when no further non-digit character remains.
        int endNumberRange = findEndNumberRange(idx);
        while (endNumberRange >= 0) {
            String value = _durationStr.substring(idx, endNumberRange);
            char c = _durationStr.charAt(endNumberRange);

            switch (c) {
                case 'Y':
                    if (state <= STATE_YEAR) {
                        // An empty number, as in "PY", makes Integer.parseInt throw
                        // NumberFormatException.
                        _duration.setYearOffset(Integer.parseInt(value));
                        state = STATE_MONTH;
                    } else {
                        fieldError("Year");
                    }
                    break;
                case 'M':
                    // 'M' means months before the 'T' and minutes after it. For example, "P1M" is
                    // one month and "PT1M" is one minute.
                    if (state <= STATE_MONTH) {
                        _duration.setMonthOffset(Integer.parseInt(value));
                        state = STATE_DAY;
                    } else if ((state > STATE_TIME) && (state <= STATE_MINUTE)) {
                        _duration.setMinuteOffset(Integer.parseInt(value));
                        state = STATE_SECOND;
                    } else if (state <= STATE_TIME) {    // state == STATE_DAY or STATE_TIME
                        fieldError("Month");
                    } else { // state > STATE_MINUTE
                        fieldError("Minute");
                    }
                    break;
                case 'D':
                    if (state <= STATE_DAY) {
                        _duration.setDayOffset(Integer.parseInt(value));
                        state = STATE_TIME;
                    } else {
                        fieldError("Day");
                    }
                    break;
                // 'T' carries no number of its own. "P" and "PT" alone are accepted and give an
                // empty duration.
                case 'T':
                    if (state <= STATE_TIME) {
                        state = STATE_HOUR;
                    } else {
                        fieldError("Time");
                    }
                    break;
                case 'H':
                    // Hours are accepted only after 'T', because only 'T' moves the state
                    // past STATE_TIME.
                    if ((state > STATE_TIME) && (state <= STATE_HOUR)) {
                        _duration.setHourOffset(Integer.parseInt(value));
                        state = STATE_MINUTE;
                    } else {
                        fieldError("Hour");
                    }
                    break;
                case 'S':
                    if ((state > STATE_TIME) && (state <= STATE_SECOND)) {
                        // parse seconds
                        int dotIndex = value.indexOf('.');
                        if (dotIndex < 0) {
                            _duration.setSecondOffset(Integer.parseInt(value));
                        } else {
                            _duration.setSecondOffset(Integer.parseInt(value.substring(0, dotIndex)));
                            String msString = value.substring(dotIndex + 1);
                            _duration.setMillisecondOffset(new BigDecimal("0." + msString).movePointRight(3).intValue());
                        }
                        // After seconds, every further designator fails, because no case accepts
                        // STATE_DONE.
                        state = STATE_DONE;
                    } else {
                        fieldError("Second");
                    }
                    break;
                default:
                    throw new IllegalArgumentException(errors.getText("XSDuration-Illegal-Exception2",
                                                                      new Object[]{ new String(new char[]{ c }),
                                                                                        _durationStr }));
            }

            // we made it this far, reset SCAN pointer for next pattern
            idx = endNumberRange + 1;
            endNumberRange = findEndNumberRange(idx);
        }

        if (idx < _durationStr.length()) {
            throw new IllegalArgumentException(errors.getText("XSDuration-Illegal-Exception",
                                                              new Object[]{ _durationStr }));
        }
    }   // end parse()

    /**
     * This method throws the "non-seq/valid" exceptions for the data type.
     */
    protected void fieldError(String field) {
        throw new IllegalArgumentException(errors.getText("XSDuration-Illegal-Exception3",
                                                          new Object[]{ field, _durationStr }));
    }   // end fieldError()

    /**
     * This method finds the end of each "range" as noted by a pattern like: 9999Y where 'Y'
     * can be (YEAR)'Y', (MONTH)'M', (DAY)'D', (HOUR)'H', or (MINUTE) 'M' or (SECOND) 'S.' The
     * 'T' is a go between for time.
     */
    protected int findEndNumberRange(int index) {
        // look for non-digit occurrence
        int max = _durationStr.length();
        // Dots count as part of a number, so a dot in any field other than seconds reaches
        // Integer.parseInt and throws NumberFormatException.
        while (index < max) {
            char c = _durationStr.charAt(index);
            if ((Character.isDigit(c)) || (c == '.')) {
                index++;
                continue;
            }

            // we found it.. or at least the upper end of this group
            return index;
        }

        return -1;
    }   // end findEndNumberRange()

}          // END class XSDurationParser
