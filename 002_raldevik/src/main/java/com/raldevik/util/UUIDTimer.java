package com.raldevik.util;

import java.util.Random;

/**
 * Timestamp and clock sequence of time-based UUIDs. Callers synchronize around it.
 */
final class UUIDTimer
{
    /**
     * 100-nanosecond intervals between 1582-10-15 and 1970-01-01.
     */
    private final static long kClockOffset = 0x01B21DD213814000L;

    private final int mClockSequence;

    private long mLastTimestamp = 0L;

    UUIDTimer(Random rnd)
    {
        mClockSequence = rnd.nextInt(0x10000);
    }

    /**
     * Writes a timestamp later than every earlier one into bytes 0-7 and the
     * clock sequence into bytes 8-9.
     */
    void getTimestamp(byte[] uuidData)
    {
        long time = System.currentTimeMillis() * 10000L + kClockOffset;
        if (time <= mLastTimestamp) {
            time = mLastTimestamp + 1;
        }
        mLastTimestamp = time;

        int timeLow = (int) time;
        uuidData[0] = (byte) (timeLow >>> 24);
        uuidData[1] = (byte) (timeLow >>> 16);
        uuidData[2] = (byte) (timeLow >>> 8);
        uuidData[3] = (byte) timeLow;
        int timeHi = (int) (time >>> 32);
        uuidData[4] = (byte) (timeHi >>> 8);
        uuidData[5] = (byte) timeHi;
        uuidData[6] = (byte) (timeHi >>> 24);
        uuidData[7] = (byte) (timeHi >>> 16);
        uuidData[8] = (byte) (mClockSequence >>> 8);
        uuidData[9] = (byte) mClockSequence;
    }
}
