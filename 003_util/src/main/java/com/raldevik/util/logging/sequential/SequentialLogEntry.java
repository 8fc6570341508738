package com.raldevik.util.logging.sequential;

import com.raldevik.util.logging.LogEntry;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.logging.LogTableReader;

import java.io.IOException;
import java.util.Map;

/**
 * A log entry from a sequential log bundle.
 */
public class SequentialLogEntry implements LogEntry
{
   /**
    * The content array and property map are kept and returned as passed, so changes made by
    * callers show through.
    */
   private byte[] m_bytes;
   private Map m_props;
   private SequentialEntryId m_id;
   private int m_type;

   /**
    * Create a new log entry.
    * @param type The entry type
    * @param time The ms from the epoch of the log entry's creation
    * @param seq Which log entry was it in a ms increment
    * @param file File number within the bundle
    * @param seek Seek position of the entry
    * @param content Raw content of the entry
    * @param properties Fields and values of the entry
    */
   protected SequentialLogEntry(int type, long time, int seq, long file, long seek,
                   byte [] content, Map properties)
   {
      // Entries whose ids have equal time and seq compare as equal even if file or seek differ.
      m_id = new SequentialEntryId( time, seq, file, seek );
      m_type = type;
      m_bytes = content;
      m_props = properties;
   }

   /**
    * This gets the raw content of this entry.
    */
   public byte [] getData()
    throws IOException
   {
    return m_bytes;
   }

   /**
    * Fetch the entire map of fields and values for this entry.
    */
   public Map getProperties()
   {
      return m_props;
   }

   /**
    * Get the value of a single property, or null if there are no properties.
    */
   public String getProperty(String propName)
   {
      // A non-String property value throws ClassCastException.
      if(m_props!=null)
         return (String)m_props.get(propName);
      else
         return null;
   }

   /** Internal or framework use so that impl of id must be known. */
   protected SequentialEntryId getSeqId(){
    // Returns the concrete id type so callers need no cast.
    return m_id;
   }

   /**
    * Get the opaque LogEntryId referenced by this log entry.  This may be
    * used independent of the LogEntry itself for reference back to a log
    * entry.
    */
   public LogEntryId getId()
   {
    return m_id;
   }

   /**
    * Get the log entry time of this entry, taken from its id.
    */
   public long getLogTime()
   {
    return m_id.getLogTime();
   }

   /**
    * Get the LogTableReader that logged this entry. Not implemented for sequential files.
    */
   public LogTableReader getParent()
   {
      // Always throws; callers must not rely on a parent for sequential entries.
      throw new IllegalStateException( "getParent not implemented for sequential logs" );
   }

   /**
    * Get the type of this log entry.
    */
   public int getType()
   {
    return m_type;
   }

} // class SequentialLogEntry
