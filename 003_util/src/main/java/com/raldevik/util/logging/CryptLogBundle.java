/*
 * Writable form of CryptLogBundleReader. log() encrypts each record's data with the inherited
 * CryptDriver before handing it to the wrapped bundle, and reads decrypt through the inherited
 * methods. Sync, rotate, delete, cleanup, repair and limit calls pass unchanged to the wrapped
 * bundle.
 */
package com.raldevik.util.logging;

import com.raldevik.util.logging.crypto.CryptParams;
import com.raldevik.util.security.EncryptionEngine;

import java.io.IOException;
import java.util.Map;

final class CryptLogBundle extends CryptLogBundleReader implements LogBundle 
{
    private final LogBundle bundle;
    
    protected CryptLogBundle(LogBundle bundle, CryptParams params)
    {
    	super(bundle, params);
        this.bundle = bundle;
    }

    public LogEntryId log(int recordType, byte[] data, Map properties) throws IOException
    {
        // Only the data is encrypted; the record type and properties are passed on as given.
        return this.bundle.log(recordType, EncryptionEngine.encrypt(data, this.cryptDriver), properties);
    }

    public boolean sync()
    {
        return this.bundle.sync();
    }

    public void rotate() throws IOException
    {
        this.bundle.rotate();
    }
    
    public void deleteAll()
    {
        this.bundle.deleteAll();
    }

    public void removeObsolete()
    {
        this.bundle.removeObsolete();
    }
    
    public String repairFiles()
    {
    	return this.bundle.repairFiles();
    }

    public void setLimits(LoggingLimits limits, int numtables)
    {
       this.bundle.setLimits(limits, numtables);
    }
    
}
