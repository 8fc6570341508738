package com.raldevik.util.xml;

import com.raldevik.util.xmlaccess.intrinsics.DateTime;

public class SchemaTypes
{
    private static boolean _apDoNotTranslate;
    
    private SchemaTypes()
    {
        //Not instantiable (static utility class)
    }
    
    /**
     * Convert a Java long or SQL BigInt into an XML Schema ISO DateTime string.
     * @param time is a count of milliseconds since 1 Jan 1970 UTC.
     */
    public static String getDateTime(long time)
    {
        // Milliseconds since the epoch are passed unchanged to DateTime, which produces the
        // string.
        return DateTime.getDateTime(time);
    }   
}
