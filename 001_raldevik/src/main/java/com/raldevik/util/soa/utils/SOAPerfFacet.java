package com.raldevik.util.soa.utils;

import com.raldevik.util.FacetProvider;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

/**
* This class gets performance information for a Java process. It
* provides information on the CPU/memory utilization of the process as a whole, and
* isn't backend-specific. This class uses the com.sun.management extension to get
* process level CPU information.
*/

public class SOAPerfFacet implements FacetProvider {

    private static boolean _apDoNotTranslate;

    /**
     * Resets the wall-clock baseline, so the first getFacetValues call measures elapsed time from
     * when the names were fetched.
     */
    public List getFacetNames() {
        // initialize with current time
        oldElapsedTime = System.currentTimeMillis();
        try {
            oldCpuTime = ((OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean())
                .getProcessCpuTime() / 10000;
        } catch (Throwable e) {
            // The JVM may not provide the extension; getFacetValues then reports "unknown"
        }

        List facetNames = new ArrayList();
        facetNames.add("perf.PercentCpuSince");
        facetNames.add("perf.TotalCpu");
        facetNames.add("perf.Memory.Free");
        facetNames.add("perf.Memory.Max");
        facetNames.add("perf.Memory.Total");
        return facetNames;
    }

    /**
     * Previous sample's CPU time (in 10-microsecond units) and wall-clock time (ms). Each
     * getFacetValues call reports the change since the last call and then moves these forward.
     */
    private long oldCpuTime=0;
    private long oldElapsedTime=0;

    public List getFacetValues() {
        List facetValues = new ArrayList();
        Runtime rt = Runtime.getRuntime();

        try {
            OperatingSystemMXBean mxbean =
                (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
            int numProcessors = mxbean.getAvailableProcessors();
            // CPU time is in nanoseconds; convert to units of 10 microseconds so
            // that dividing by elapsed msec below yields a percentage
            long currentCpuTime = mxbean.getProcessCpuTime() / 10000;
            // oldCpuTime is the baseline taken in getFacetNames or by the previous call, so this
            // delta is the CPU time used since then.
            long elapsedCpu = currentCpuTime - oldCpuTime;
            oldCpuTime = currentCpuTime;

            // normalize for number of processors. CPU time is the
            // total time from all processors (e.g. if using 2 processors
            // each at 100% utilization, it would show 200%).
            elapsedCpu = elapsedCpu / numProcessors;

            // compute how much wallclock time has elapsed
            long curTime = System.currentTimeMillis();
            long currentElapsedTime = curTime - oldElapsedTime;
            oldElapsedTime = curTime;

            // cpu used is the percent used during the elapsed period.
            long percentUsed = 0;
            // Two calls in the same millisecond give zero elapsed time; report 0 rather than
            // divide by zero.
            if (currentElapsedTime > 0) {
                percentUsed = elapsedCpu / currentElapsedTime;
            }

            // Values must be added in the same order as the names in getFacetNames.
            facetValues.add(Long.toString(percentUsed));

            // convert to milliseconds
            facetValues.add(Long.toString(currentCpuTime / 100));

            facetValues.add(Long.toString(rt.freeMemory()));
            facetValues.add(Long.toString(rt.maxMemory()));
            facetValues.add(Long.toString(rt.totalMemory()));

        } catch (Throwable e) {
            // The JVM may not provide the above extension
            facetValues.clear();
            // Keep five entries so the list still lines up with the five facet names.
            facetValues.add("unknown");
            facetValues.add("unknown");
            facetValues.add("unknown");
            facetValues.add("unknown");
            facetValues.add("unknown");
        }
        return facetValues;
    }
}
