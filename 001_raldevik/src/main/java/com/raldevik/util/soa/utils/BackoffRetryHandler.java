/*
 * Decides whether a failed proxy call should be retried and, when it should, first sleeps with
 * exponential backoff. The delay doubles from initialSleep with each failure and is capped at
 * maxSleep. The constructors only fill in defaults and validate them, and retry is the single
 * decision point. It returns true only after a completed sleep.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.Assert;
import com.raldevik.util.soa.SvcLgrs;

import java.util.logging.Level;

public class BackoffRetryHandler implements RetryHandler {
    /**
     * The defaults give a 1000 ms first delay that doubles up to 64000 ms.
     */
    private static final int DEFAULT_TRIES = 7;
    private static final long DEFAULT_SLEEP = 1000;
    private static final long DEFAULT_MAX_MULTIPLE = 64;

    private int maxTries;
    private long initialSleep;
    private long maxSleep;
    public BackoffRetryHandler() {
        this(DEFAULT_TRIES, DEFAULT_SLEEP, DEFAULT_SLEEP * DEFAULT_MAX_MULTIPLE);
    }
    public BackoffRetryHandler(int maxRetries) {
        this(maxRetries, DEFAULT_SLEEP, DEFAULT_SLEEP * DEFAULT_MAX_MULTIPLE);
    }
    public BackoffRetryHandler(int maxRetries, long initialSleep) {
        this(maxRetries, initialSleep, initialSleep * DEFAULT_MAX_MULTIPLE);
    }
    /**
     * maxRetries is not range-checked; zero or a negative value means retries without limit.
     */
    public BackoffRetryHandler(int maxRetries, long initialSleep, long maxSleep) {
        if (initialSleep <= 0) {
            throw new IllegalArgumentException("initialSleep > 0");
        }
        if (maxSleep <= 0) {
            throw new IllegalArgumentException("maxSleep > 0");
        }
        maxTries = maxRetries;
        this.initialSleep = initialSleep;
        this.maxSleep = maxSleep;
    }
    /* (non-Javadoc)
     * @see com.raldevik.util.soa.utils.RetryHandler#retry(Proxy, Exception, int)
     */
    public boolean retry(Proxy proxy, Exception ex, int failureCount) {
        boolean result = false;
        // With the default 7 tries, failure counts 1 to 6 are retried and a count of 7 stops.
        if (maxTries <= 0 || failureCount < maxTries) {
            if (SvcLgrs.msg_retries.isLoggable(Level.FINE)) {
                SvcLgrs.msg_retries.fine("Retrying message on proxy " + logProxyInfo(proxy) + " times : " + failureCount + "/" + maxTries);
            }
            long sleepDuration;
            // Counts of 64 and above would shift past the 63 usable bits of a long, so the cap is
            // used directly.
            if (failureCount > DEFAULT_MAX_MULTIPLE - 1) {
                sleepDuration = maxSleep;
            }
            else {
                // Compares the multiplier with maxSleep/initialSleep before multiplying, so the
                // product cannot overflow. With the defaults, count 3 gives 1000*4 = 4000, count 7
                // has multiplier 64 (not above 64) and gives 64000, and count 8 has 128 > 64 and
                // gives 64000.
                sleepDuration = (1L << (failureCount - 1)) > maxSleep / initialSleep
                        ? maxSleep : initialSleep * (1L << (failureCount - 1));
                if (sleepDuration > maxSleep) {
                    sleepDuration = maxSleep;
                }
            }
            Assert.check(sleepDuration>0 && (sleepDuration <= maxSleep),
                         "illegal sleep duration "+sleepDuration);
            try {
                if (SvcLgrs.msg_retries.isLoggable(Level.FINEST)) {
                    SvcLgrs.msg_retries.finest("Sleeping " + sleepDuration + " before retrying message on proxy " + logProxyInfo(proxy));
                }
                Thread.sleep(sleepDuration);
                result = true;
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag and leaves result false, so an interrupted wait ends
                // the retries.
                Thread.currentThread().interrupt();
            }
        }
        if (SvcLgrs.msg_retries.isLoggable(Level.FINEST)) {
            SvcLgrs.msg_retries.finest("BackoffRetryHandler returning " + result + " on proxy " + logProxyInfo(proxy));
        }
        return result;
    }

    private String logProxyInfo(Proxy p) {
        if (p != null) {
            return p.toString();
        }
        else {
            return "UNKNOWN";
        }
    }
}
