/*
 * Wraps a LogEntry and decrypts its data once, in the constructor, keeping the plain bytes for
 * getData. Properties, id, time, parent and type come unchanged from the wrapped entry.
 */
package com.raldevik.util.logging;

import com.raldevik.util.security.EncryptionEngine;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CryptLogEntry implements LogEntry 
{

    private static Logger logger = APLogManager.getLogger(CryptLogEntry.class.getName());
    private LogEntry entry;
    private byte[] data;
    
    public CryptLogEntry(LogEntry entry ) {
        if (null == entry)
        {
            throw new NullPointerException(" Log Entry passed into CryptLogEntry is null ");
        }
        // An IOException from reading or decrypting is rethrown as RuntimeException, so code that
        // constructs this entry sees an unchecked failure.
        try{
        	this.entry = entry;
        	byte[] data = this.entry.getData();
        	// At FINE level only, the raw bytes are turned into a String with the platform default
        	// charset, just to log whether they are encrypted and which key name they carry.
        	if (logger.isLoggable(Level.FINE))
        	{
        		String text = new String(data);
        		EncryptionEngine.EncryptionInfo info = EncryptionEngine.getEncryptionInfo(text);
        		logger.log(Level.FINE, "The data read is encrypted :: " + info.isEncrypted);
        		logger.log(Level.FINE, "The key used was named :: " + info.keyname);
        	}
        	this.data = EncryptionEngine.decrypt(data);
        }
        catch(IOException e){
            throw new RuntimeException("Error in constructing the CryptLogEntry " + e.getLocalizedMessage(), e);
        }
    }
    
    public byte[] getData() throws IOException {
        // Returns the same decrypted array on every call.
        return this.data;
    }

    public Map getProperties() {
        return this.entry.getProperties();
    }

    public String getProperty(String propName) {
        return this.entry.getProperty(propName);
    }

    public LogEntryId getId() {
        return this.entry.getId();
    }

    public long getLogTime() {
        return this.entry.getLogTime();
    }

    public LogTableReader getParent() {
        return this.entry.getParent();
    }

    public int getType() {
        return this.entry.getType();
    }

}
