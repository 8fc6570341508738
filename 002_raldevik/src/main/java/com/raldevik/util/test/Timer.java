/*
 * Records wall-clock checkpoints in three parallel lists and prints the interval that ends at each
 * one. The constructor stores a baseline entry with null name and count, so index 0 is the start.
 * showTimes prints each later checkpoint's name with the milliseconds since the previous
 * checkpoint. When a count was given, the interval is divided by it: checkpoints at 1000 and 1600
 * with count 3 print 200.
 */
package com.raldevik.util.test;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Timer {

    /**
     * The three lists always grow together, so index i in each describes the same checkpoint.
     */
    private List times = new ArrayList();
    private List names = new ArrayList();
    private List counts = new ArrayList();

    public Timer() {
        times.add(new Long(System.currentTimeMillis()));
        names.add(null);
        counts.add(null);
    }

    public void addTime(String name) {
        addTime(name, 0);
    }

    public void addTime(String name, int count) {
        times.add(new Long(System.currentTimeMillis()));
        names.add(name);
        // A zero count is stored as null, so showTimes prints the raw interval and never divides
        // by zero.
        counts.add(count == 0 ? null : new Integer(count));
    }

    public void showTimes() {
        showTimes(System.out);
    }

    public void showTimes(PrintStream strm) {

        long start;
        long stop;
        long elapsed;
        Integer count;

        for (int i = 1; i < times.size(); i++) {
            start = ((Long)times.get(i - 1)).longValue();
            stop  = ((Long)times.get(i)).longValue();
            count = (Integer)counts.get(i);
            if (count != null) {
                elapsed = (stop - start) / count.intValue();
            } else {
                elapsed = stop - start;
            }
            strm.println(names.get(i) + " : " + elapsed);
        }
    }
}
