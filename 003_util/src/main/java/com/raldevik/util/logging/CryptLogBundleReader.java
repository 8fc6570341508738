/*
 * Decorates a LogBundleReader so that each non-null entry it returns is wrapped in a
 * CryptLogEntry, which decrypts the entry's data. Ids, times, counts, the session, open and close
 * pass straight to the wrapped reader. The constructor validates the crypto parameters and loads
 * keys from the configured key store. It also registers a CryptDriver with both EncryptionEngine
 * and the key loader; CryptLogBundle reuses that driver for writing.
 */
package com.raldevik.util.logging;

import com.raldevik.util.logging.crypto.CryptParams;
import com.raldevik.util.security.EncryptionEngine;
import com.raldevik.util.security.keystore.KeyHolder;
import com.raldevik.util.security.keystore.KeyLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CryptLogBundleReader implements LogBundleReader {

    protected final LogBundleReader reader;
    protected final CryptParams params;
    /**
     * Registered with EncryptionEngine in the constructor; CryptLogBundle uses it to encrypt new
     * records.
     */
    protected final CryptDriver cryptDriver;

	protected CryptLogBundleReader(LogBundleReader reader, CryptParams cparams)
	{
		// Each required input is checked up front, so a missing reader, params, key store
		// location, password or type fails with NullPointerException before any key store is
		// opened.
		if (null == reader)
		{
			throw new NullPointerException("Log Bundle Reader is null ");
		}
		if (null == cparams)
		{
			throw new NullPointerException("Crypto Params used for decryption of encrypted logs null ");
		}
		if (cparams.getKeyStoreLocation() == null)
		{
			throw new NullPointerException("Crypto Params :: Symmetric Key Store Location used for decryption of encrypted logs null ");
		}
		if (cparams.getPassword() == null)
		{
			throw new NullPointerException("Crypto Params :: Symmetric Key Store Password used for decryption of encrypted logs null ");
		}
		if (cparams.getType() == null)
		{
			throw new NullPointerException("Crypto Params :: Symmetric Key Store Type used for decryption of encrypted logs null ");
		}
		
		this.reader = reader;
		this.params = cparams;
		
		String location = this.params.getKeyStoreLocation();
		String password = this.params.getPassword();

		// The configured password may itself be encrypted; getDecryptedString produces the plain
		// form before the key store is opened.
		KeyLoader kl = KeyLoader.getKeyLoader(this.params.getType().getKeyStoreTypeId(), location,
				CryptLogBundleReader.getDecryptedString(password));
		this.cryptDriver = new CryptDriver();

		// Register driver with EncryptionEngine
		EncryptionEngine.registerEncryptionDriver(this.cryptDriver);
		kl.registerDriver(this.cryptDriver, KeyHolder.algorithmToString((byte) 1));
		// Called last, after the driver is registered with the key loader, so the constructor
		// returns only once waitForKeys returns.
		kl.waitForKeys();
		
	}

    /**
     * Null comes back as null. A string that EncryptionEngine reports as encrypted is decrypted,
     * and any other string is returned unchanged, so both plain and encrypted passwords work.
     */
    public static String getDecryptedString(String cipher)
    {
    	if (cipher == null)
    	{
    	    return cipher;
    	}
    	EncryptionEngine.EncryptionInfo info = EncryptionEngine.getEncryptionInfo(cipher);
		return info.isEncrypted ? EncryptionEngine.decrypt(cipher) : cipher;
    }

    public void open() throws IOException {
        this.reader.open();
    }

    public String getLogName() {
        return this.reader.getLogName();
    }

    public LogEntry getLogEntry(LogEntryId id) {
    	LogEntry logEntry = this.reader.getLogEntry(id);
    	// A null from the wrapped reader is passed back as null, since CryptLogEntry rejects null.
    	return (logEntry == null) ? logEntry : new CryptLogEntry(logEntry);
    }

    public LogEntry getLogEntry(String id) {
    	LogEntry logEntry = this.reader.getLogEntry(id);
        return (logEntry == null) ? logEntry : new CryptLogEntry(logEntry);
    }

    public LogEntry getLogEntryNear(long time) {
    	LogEntry logEntryNear = this.reader.getLogEntryNear(time);
        return (logEntryNear == null) ?  logEntryNear : new CryptLogEntry(logEntryNear);
    }

    public LogEntryId createId(String id) throws IllegalArgumentException {
        // Ids and times come straight from the wrapped reader; only entry data goes through
        // decryption.
        return this.reader.createId(id);
    }

    public long getOldestEntryTime() {
        return this.reader.getOldestEntryTime();
    }

    public LogEntry getOldestEntry(int[] types) {
        LogEntry oldestEntry = this.reader.getOldestEntry(types);
        return (oldestEntry == null) ? oldestEntry : new CryptLogEntry(oldestEntry);
    }

    public long getNewestEntryTime() {
        return this.reader.getNewestEntryTime();
    }

    public LogEntry getNewestEntry(int[] types) {
        LogEntry newestEntry = this.reader.getNewestEntry(types);
        return (newestEntry == null) ? newestEntry : new CryptLogEntry(newestEntry);
    }

    public List getFollowingEntries(LogEntry start, int maxToGet, int[] types) {
    	// A null list is returned as null. Otherwise a new list is built with the same order and
    	// size, null elements stay null, and each other entry is decrypted now, so decryption
    	// failures surface here as RuntimeException.
    	List entries = this.reader.getFollowingEntries(start, maxToGet, types);
        if (entries == null)
        {
            return entries;
        }

        List centries = new ArrayList();
        for (int i = 0; i < entries.size(); i++)
        {
        	LogEntry entry = (LogEntry) entries.get(i);
            centries.add(entry == null ? entry : new CryptLogEntry(entry));
        }
        return centries;
    }

    public List getPrecedingEntries(LogEntry start, int maxToGet, int[] types) {
        // Wraps the entries the same way as getFollowingEntries.
        List entries = this.reader.getPrecedingEntries(start, maxToGet, types);
        if (entries == null)
        {
            return entries;
        }

        List centries = new ArrayList();
        for (int i = 0; i < entries.size(); i++)
        {
        	LogEntry entry = (LogEntry) entries.get(i);
        	centries.add(entry == null ? entry : new CryptLogEntry(entry));
        }
        return centries;
    }

    public LogBundleReaderSession getSession() {
        return this.reader.getSession();
    }

    public void close() {
        this.reader.close();
    }

    public int getEntryCount() {
        return this.reader.getEntryCount();
    }
}
