package com.raldevik.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Low-level singleton class that is used for actual UUID
 * construction.
 */
final class UUIDGenerator
{
    /*
    ///////////////////////////////////////////////////////////////////////
    // Singleton
    ///////////////////////////////////////////////////////////////////////
     */

    private final static UUIDGenerator sSingleton = new UUIDGenerator();

    /*
    ///////////////////////////////////////////////////////////////////////
    // State
    ///////////////////////////////////////////////////////////////////////
     */

    /**
     * Random number generator that this generator uses.
     */
    private Random mRnd = null;

    /**
     * We will use lazy initialization for dummy address
     * (to minimize possibility of blocking); and having
     * real "lazy init" means it needs not be volatile.
     */
    private final Object mDummyAddressLock = new Object();

    /**
     * Built once under mDummyAddressLock. Every later call returns this same array.
     */
    private byte[] mDummyAddress = null;

    /**
     * Timestamp generator to use for time-based UUIDs.
     */
    private final Object mTimerLock = new Object();

    private UUIDTimer mTimer = null;

    /*
    ///////////////////////////////////////////////////////////////////////
    // Life-cycle
    ///////////////////////////////////////////////////////////////////////
     */

    /* Private constructor; all access through getInstance(), and
     * hence singleton
     */
    private UUIDGenerator() { }

    /**
     * Accessor for getting the singleton instance
     */
    public static UUIDGenerator getInstance()
    {
	return sSingleton;
    }

    /*
    ///////////////////////////////////////////////////////////////////////
    // Public API
    ///////////////////////////////////////////////////////////////////////
     */
    
    /**
     * Method to use for accessing dummy address used in constructing
     * time-based UUIDs when a real hardware address is not available.
     * Method is thread-safe,
     */
    public byte[] getDummyAddress()
    {
	/* Since time-based "dummy" addresses rely on random number
	 * generators, we could choose either synchronize all generation,
	 * or just this part. Let's synchronize on just the shortest
	 * possible part; it *should* matter as the other calculation
	 * is pretty quick.
	 */
	synchronized (mDummyAddressLock) {
	    if (mDummyAddress == null) {
		// The random bytes come from the current generator. A later setRandomNumberGenerator does
		// not change an address already built.
		Random rnd = getRandomNumberGenerator();
		mDummyAddress = new byte[6];
		rnd.nextBytes(mDummyAddress);

		// Set the broadcast bit to indicate it's not real
		mDummyAddress[0] |= 0x01;
	    }
	}

	return mDummyAddress;
    }

    /**
     * Method used to get the random number generator used for
     * generating random components; it is created lazily on
     * first use.
     */
    public synchronized Random getRandomNumberGenerator()
    {
	if (mRnd == null) {
	    // Build a seed from the time, this object, the current
	    // thread and (if available) the local IP address
	    byte[] seed = new byte[8];
	    // Only the low 16 bits of the time are kept before being spread over seed[0..3].
	    long now = System.currentTimeMillis() & 0xFFFF;
	    int us = this.hashCode() + Thread.currentThread().hashCode();

	    try {
		// The first four address bytes fill seed[4..7]. If the lookup fails, those bytes stay 0
		// before the XOR below.
		byte[] ip = InetAddress.getLocalHost().getAddress();
		seed[4] = ip[0];
		seed[5] = ip[1];
		seed[6] = ip[2];
		seed[7] = ip[3];
	    } catch (UnknownHostException e) {
		// Don't care if it fails
	    }

            seed[0] = (byte)(now >>> 24);
            seed[1] = (byte)((now >>> 16) & 0xF);
	    seed[2] = (byte)((now >>> 8) & 0xF);
	    seed[3] = (byte)(now & 0xF);

            seed[4] ^= (byte)(us >>> 24);
            seed[5] ^= (byte)((us >>> 16) & 0xF);
            seed[6] ^= (byte)((us >>> 8) & 0xF);
            seed[7] ^= (byte)(us & 0xF);

            // SecureRandom.setSeed adds to the generator's own seeding rather than replacing it.
            SecureRandom newRand = new SecureRandom();
	    newRand.setSeed(seed);
            mRnd = newRand;
	}

	return mRnd;
    }

    /**
     * Method for configuring random number generator to use for
     * generating time-based UUIDs.
     */
    public synchronized void setRandomNumberGenerator(Random r)
    {
	// The timer is created only once, with whatever generator is current at that moment. Setting a
	// generator after that does not reach it.
	mRnd = r;
    }

    /*
    ///////////////////////////////////////////////////////////////////////
    // UUID construction
    ///////////////////////////////////////////////////////////////////////
     */

    /**
     * Method that produces a full time-based UUID. Note that caller
     * must still explicitly ensure it sets version number etc after
     * this call returns
     *  @param uuidContents Byte array that contains the UUID, except for
     *   timestamp and node information; will be modified by this call
     *   to contain the specific UUID bytes
     */
    public void generateTimeBasedUUID(byte[] uuidContents)
    {
    	generateTimeBasedUUID(uuidContents, getDummyAddress());
    }
    
    /**
     * Method that produces a full time-based UUID, given an IEEE address.
     * Note that caller
     * must still explicitly ensure it sets version number etc after
     * this call returns
     *  @param uuidContents Byte array that contains the UUID, except for
     *   timestamp and node information; will be modified by this call
     *   to contain the specific UUID bytes
     *  @param addr IEEE address to use
     */
    public void generateTimeBasedUUID(byte[] uuidContents, byte[] addr)
    {
	/* First, insert node information from the given address
	 */
	for (int i = 0; i < 6; ++i) {
	    // uuidContents needs at least 16 bytes and addr at least 6. Bytes 10-15 hold the node.
	    uuidContents[10+i] = addr[i];
	}

	/* Second: get the current timestamp, write other bytes (which
	 * implicitly also generates timer state as well as clock id)
	 *   Synchronize around timestamp access so that only one
	 *   thread uses the timer at a time
	 */
	synchronized (mTimerLock) {
	    // Created inside the lock, so only one timer is ever built and every timestamp comes from
	    // it.
	    if (mTimer == null) {
		mTimer = new UUIDTimer(getRandomNumberGenerator());
	    }
	    mTimer.getTimestamp(uuidContents);
	}
    }
}
