package com.raldevik.util.soa.utils;

/**
 * Defines the flags that are recognized by Property Registry SOA.
 */
public final class SOAUserFlags
{
    private SOAUserFlags()
    {
    }

    public static final String MANAGEMENT_STRING="management";
    public static final int MANAGEMENT_BIT=0x1;


    // Add the integer value for whatever internal user flags you need
    // to test for in the SOAPropertyDescriptor.
    public static int getBitValue(String curFlag)
    {
        if(curFlag == null) {
            return 0;
        // Add the test for each user flag you need here.
        } else if(curFlag.equals(MANAGEMENT_STRING)) {
            return MANAGEMENT_BIT;
        } else {
            return 0;
        }
        
    }
}
