/*
 * Hands out three shared loggers from APLogManager, all created together the first time any getter
 * is called.
 */
package com.raldevik.util;

import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Logger;

public final class GlobalLoggers {
    private static Object _lock = new Object();
    public final static String LOGGER1_NAME = "com.raldevik.logger1";
    public final static String LOGGER2_NAME = "com.raldevik.logger2";
    public final static String LOGGER3_NAME = "com.raldevik.logger3";

    private static Logger logger1;
    private static Logger logger2;
    private static Logger logger3;

    private GlobalLoggers() {
    }

    public final static Logger getLogger1() {
        makeLoggers();
        return logger1;
    }
    public final static Logger getLogger2() {
        makeLoggers();
        return logger2;
    }
    public final static Logger getLogger3() {
        makeLoggers();
        return logger3;
    }

    /**
     * Holding _lock makes the null check and the three assignments one step, so concurrent first
     * callers create the loggers only once; since all three are set together, testing logger1
     * stands for all of them.
     */
    private static void makeLoggers() {
        synchronized (_lock) {
            if ( logger1 == null ) {
                logger1 = APLogManager.getLogger(LOGGER1_NAME);
                logger2 = APLogManager.getLogger(LOGGER2_NAME);
                logger3 = APLogManager.getLogger(LOGGER3_NAME);
            }
        }
    }

}
