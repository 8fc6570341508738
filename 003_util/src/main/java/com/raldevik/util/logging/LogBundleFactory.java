/*
 * Static factory methods that build standard log bundles and readers, open them before returning
 * them and optionally wrap them in a Crypt decorator for encrypted data. Entry id strings are
 * parsed by checking for an underscore. The sequential bundle is created directly and, unlike the
 * others, is not opened here.
 */
package com.raldevik.util.logging;

import com.raldevik.util.logging.crypto.CryptParams;
import com.raldevik.util.logging.sequential.SequentialEntryId;
import com.raldevik.util.logging.sequential.SequentialLogBundleImpl;

import java.io.IOException;
import java.util.Map;

/**
 * Creates implementations of the
 * standard log bundle reader and logger.
 *
 */

public final class LogBundleFactory
{
	/**
	 * Private so the class cannot be instantiated; only its static methods are used.
	 */
	private LogBundleFactory() {}

    public static LogBundle create(String name, String baseLocation, String relativeLocation,
		LoggingLimits limits, int numTables, long maxSyncDelay, Map fixedProperties)
		throws IOException
    {
		return _create(name, baseLocation, relativeLocation, limits, numTables,
			maxSyncDelay, fixedProperties);
	}

	private static LogBundle _create(String name, String baseLocation, String relativeLocation,
		LoggingLimits limits, int numTables, long maxSyncDelay, Map fixedProperties)
		throws IOException
	{
		LogBundle bundle = new StandardLogBundle(name, baseLocation,
			relativeLocation, limits, numTables, maxSyncDelay, fixedProperties);
		// Callers always receive a bundle that is already open, so an IOException from opening
		// comes out of create.
		bundle.open();
		return bundle;
	}

	/**
	 * Same as create() method above, except that it performs encryption of data contents.
	 */

	public static LogBundle create(String name, String baseLocation, String relativeLocation,
		LoggingLimits limits, int numTables, long maxSyncDelay, Map fixedProperties,
		CryptParams params)
		throws IOException
	{
		LogBundle delegate = _create(name, baseLocation, relativeLocation, limits,
			numTables, maxSyncDelay, fixedProperties);
		// The delegate is created and opened before it is wrapped, so the wrapper never sees an
		// unopened bundle.
		return new CryptLogBundle(delegate, params);
	}

    public static LogBundle create(String name, String baseLocation, String relativeLocation,
		LoggingLimits limits, int numTables, long maxSyncDelay, Map fixedProperties,
		boolean waitForReader)
		throws IOException
    {
		return _create(name, baseLocation, relativeLocation, limits, numTables,
			maxSyncDelay, fixedProperties, waitForReader);
	}

	private static LogBundle _create(String name, String baseLocation, String relativeLocation,
		LoggingLimits limits, int numTables, long maxSyncDelay, Map fixedProperties,
		boolean waitForReader)
		throws IOException
	{
		StandardLogBundle bundle = new StandardLogBundle(name, baseLocation,
			relativeLocation, limits, numTables, maxSyncDelay, fixedProperties);
		// Set before open so the setting applies when the bundle opens.
		bundle.waitForReader(waitForReader);
		bundle.open();
		return bundle;
	}

    public static LogBundleReader createReader(String name, String baseLocation, String relativeLocation)
    	throws IOException
    {
		return _createReader(name, baseLocation, relativeLocation);
	}

	private static LogBundleReader _createReader(String name, String baseLocation, String relativeLocation)
		throws IOException
	{
		StandardLogBundleReader bundleReader = new StandardLogBundleReader(name, baseLocation,
			relativeLocation);
		bundleReader.open();
		return bundleReader;
	}

	public static LogBundleReader createReader(String name, String baseLocation, String relativeLocation,
		CryptParams params)
		throws IOException
	{
		LogBundleReader delegate = _createReader(name, baseLocation, relativeLocation);
		// The reader is opened by _createReader before it is wrapped.
		return new CryptLogBundleReader(delegate, params);
	}

	/**
	 * Parses a string and transforms it into a LogEntryId.
	 */

	public static LogEntryId logEntryIdFromString(String id)
	{
		// The first underscore selects the format: "abc" has none and becomes a
		// StandardLogEntryId, while "abc_12" gives index 3, which is passed on to
		// SequentialEntryId.parseId.
		int seqIdSepIndex = id.indexOf("_");
		if(seqIdSepIndex == -1){
		    return new StandardLogEntryId(id);
		} else {
		    return SequentialEntryId.parseId(id, seqIdSepIndex);
		}
	}

	public static SequentialLogBundle createSequential(String name, String base, String relative, LoggingLimits limits,
		int numTables, SequentialLogBundleOwner svc) throws IOException
	{
	    // Returned without calling open, unlike the other factory methods.
	    return new SequentialLogBundleImpl(name, base, relative, limits, numTables, svc);
	}
}
