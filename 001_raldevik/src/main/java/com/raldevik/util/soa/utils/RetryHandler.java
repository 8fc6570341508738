package com.raldevik.util.soa.utils;

/** Service method retry policy. */
public interface RetryHandler {

    /**
     * Returns true if the specified service method should be retried.
     */
    public boolean retry(Proxy proxy, Exception e, int retryCount);

}
