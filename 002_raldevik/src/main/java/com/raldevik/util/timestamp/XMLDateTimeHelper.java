package com.raldevik.util.timestamp;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;

/**
 *  This is a helper class to <code>XMLDateTimeFormat</code>
 *  that formats a date with a field position.
 *
 */

public class XMLDateTimeHelper {

    private static boolean _apDoNotTranslate;

    private XMLDateTimeHelper() {
    }

    /**
     * This calls the three-argument SimpleDateFormat.format, so XMLDateTimeFormat.format(Date,
     * StringBuffer) is not re-entered. It appends to sbuf and returns that same buffer.
     */
    static StringBuffer format(XMLDateTimeFormat df, Date date, StringBuffer sbuf) {
        FieldPosition fp = new FieldPosition(Calendar.HOUR_OF_DAY);


        StringBuffer result = df.format(date, sbuf, fp);
        return result;
    }
}
