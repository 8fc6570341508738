package com.raldevik.util.logging;

/**
* Logging Limits allow the caller to define how much logging information
* is retained before being discarded from the system.  Logging Limits are
* specified in terms of  kilobytes or entries and hours or milliseconds.
* <P>
* Log staging collects logging information cached in memory and stores it
* in files.  Once a log staging file has exceeded any of the logging limits,
* it is sealed and no more information is written to it.  The log staging
* file is then closed and begins the normal rotation process.
* <P>
* The logging limits are specified per individual log staging file and are not
* global across all log staging files.
* <P>
* If one of the log limits is zero (0) it means don't truncate based on that parameter.
* <P>
*/
public class LoggingLimits {

    /**
     * Declared long so that hours * MILLI_PER_HOUR is computed in long arithmetic. For example,
     * 1000 hours gives 3,600,000,000 ms, which would overflow an int.
     */
    private static final long MILLI_PER_HOUR = 60 * 60 * 1000;
    private int kilobytes;
    private int entries;
    private long milliseconds;

    /**
     * Zero in any field means that field never triggers sealing the file.
     */
    public static final int NO_LIMIT = 0;


    /**
    *
    * Constructor creates LoggingLimits object with entries, kilobytes and hours.
    * @param entries
    * Number of entries to retain per file
    * @param killobytes
    * Number of kilobytes to retain per file
    * @param hours
    * Number of hours to retain per file
    */
    public LoggingLimits(int entries, int killobytes, int hours){
        // Whole hours only; the extra milliseconds default to 0.
        this(entries, killobytes, hours, 0);
    }

    /**
    * Constructor creates LoggingLimits object with entries, kilobytes, hours and milliseconds.
    * @param entries
    * Number of entries to retain per file
    * @param kilobytes
    * Number of kilobytes to retain per file
    * @param hours
    * Number of hours to retain per file
    * @param milli
    * Additional milliseconds to retain per file
    */
    public LoggingLimits(int entries, int kilobytes, int hours, int milli){
        // Entries and kilobytes are stored as given; no range check is made.
        this.entries = entries;
        this.kilobytes = kilobytes;
        if((hours == 0) && (milli == 0)){
            milliseconds = 0;
        } else {
            // Equals hours * 3,600,000 + milli. For example, 2 hours and 500 ms give 7,200,500 ms,
            // and 0 and 0 give 0, meaning no time limit.
            milliseconds = ((hours == 0) ? 0 : (hours)) * MILLI_PER_HOUR +
                                                    ((milli == 0) ? 0 : (milli));
        }
    }

    /**
    * Get the number of entries that will be retained in file before the next file in the
    * rotation sequence is used to store log entries.
    */
    public int getEntries(){
        return entries;
    }

    /**
    * Get the number of kilobytes that will be retained in file before the next file in the
    * rotation sequence is used to store log entries.
    */
    public int getKilobytes(){
        return kilobytes;
    }


    /**
    * Get the number of milliseconds that will be retained in file before the next file in the
    * rotation sequence is used to store log entries.
    */
    public long getMilliseconds(){
        return milliseconds;
    }

    /**
    * Get the maximum number of hours that will be retained in file before the next file in the
    * rotation sequence is used to store log entries.
    */
    public int getHours(){
        // Truncates toward zero: 7,200,500 ms reports 2 hours, and 1,800,000 ms reports 0.
        return (int) (milliseconds / MILLI_PER_HOUR);
    }

}
