/*
 * Keeps a running minimum and maximum over the longs passed to add, using two flags to tell
 * "nothing seen yet" apart from a real value. When tracking is on, it also stores each added
 * value, and getValuesList hands out a copy of that list.
 */
package com.raldevik.util.msglog;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------
/**
 * Calculate min & max for a set of longs. Optionally keep values.
 */
public class MinMax {

    public void clear() {
        mMin = -1;
        mMax = -1;
        mMinInitialized = false;
        mMaxInitialized = false;
        if (mValues != null) {
            mValues.clear();
        }
    }

    public void setTrackValues(boolean newState) {
        mTrackValues = newState;
    }

    public void add(long newValue) {
        // The first value sets both bounds, so add(5) then add(3) gives min 3 and max 5.
        if (!mMinInitialized || newValue < mMin) {
            mMin = newValue;
            mMinInitialized = true;
        }
        if (!mMaxInitialized || newValue > mMax) {
            mMax = newValue;
            mMaxInitialized = true;
        }
        if (mTrackValues) {
           if (mValues == null) {
               mValues = new ArrayList();
           }
           mValues.add(new Long(newValue));
        }
        if (mMin > mMax) {
            throw new RuntimeException("min must not be greater than max");
        }
    }

    /**
     * Before any add this returns -1 after clear, but 0 on a new object, since the fields start at
     * their defaults.
     */
    public long getMin() {
        return mMin;
    }

    public long getMax() {
        return mMax;
    }

    public List getValuesList() {
        // Tracking must be on at the time of the call, and values added while it was off are
        // absent from the list.
        if (!mTrackValues) {
            throw new IllegalStateException(
                "asked for values list with track values off");
        }
        if (mValues == null) {
            return new ArrayList();
        }
        return new ArrayList(mValues);
    }


    private boolean mTrackValues;

    private List mValues;
    private long mMin;
    private long mMax;
    private boolean mMinInitialized;
    private boolean mMaxInitialized;

}
