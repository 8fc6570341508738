package com.raldevik.util.logging.sequential;

import com.raldevik.util.StackTrace;
import com.raldevik.util.logging.LogEntryId;

/**
 * This class implements the LogEntryId interface to provide an id for
 * sequential log entry objects.
 */
public class SequentialEntryId implements LogEntryId
{
  /**
   * Used by both toString and parseId; changing it makes previously written ids unreadable.
   */
  public static final String SEP = "_";
  private long m_logTime;
  private int m_logTimeSeq;
  private long m_fileNumber;
  private long m_seekPos;

  /**
   * Construct an id using the time that the log entry was logged as the
   * primary key for the log entry. To have a unique time, there is an
   * additional integer which serially numbers the log time within the same
   * millisecond
   * @param time The number used to order all entries in the bundle.
   * @param seq For entries which have the same logtime, the seq
   *            tells us their ordering for the bundle.
   * @param file The file number within the bundle to read this entry
   * @param seek The seek position of the beginning of this entry row.
   */
  public SequentialEntryId(long time, int seq, long file, long seek)
  {
    m_logTime = time;
    m_logTimeSeq = seq;
    m_fileNumber = file;
    m_seekPos = seek;
  }

  public long getFileNumber()
  {
    return m_fileNumber;
  }

  public long getSeekPos()
  {
    return m_seekPos;
  }

  public long getLogTime(){
     return m_logTime;
  }

  public int getTimeSeq(){
    return m_logTimeSeq;
  }

  /**
   * Returns the per-millisecond sequence; compareTo reads this from the other id.
   */
  public long getSerialNumber() {
    return m_logTimeSeq;
  }

  /**
   * Two ids are equal when they have the same log time and sequence number.
   */
  public boolean equals( Object obj )
  {
    // Equality ignores file number and seek position, so it agrees with compareTo and hashCode.
    if( !( obj instanceof SequentialEntryId ) ) return false;
    return compareTo( obj ) == 0;
  }

  public int hashCode()
  {
    // The sum is truncated to int; ids whose time and seq shift in opposite directions collide,
    // which hashing allows.
    return (int) (m_logTime + m_logTimeSeq);
  }

  public int compareTo (Object o)
  {
    // A non-LogEntryId argument throws ClassCastException; equals checks the type before calling
    // this.
    LogEntryId other = (LogEntryId)o;
    long cmp;
    // Orders by log time first, then by sequence; only the sign of the result matters.
    if( (cmp = m_logTime - other.getLogTime()) != 0)
    {
        return cmp > 0 ? 1 : -1;
    }
    else
    {
        return m_logTimeSeq - (int) other.getSerialNumber();
    }
  }

  /**
   * Parse ids previously written by toString.
   * @param firstSepIndex index of the first separator in the id.
   */
  public static LogEntryId parseId( String id, int firstSepIndex ){
    // Format is logTime_logTimeSeq_fileNumber_seekPos.
    // First two fields are used to record the time of the log entry
    // The second two fields are used to record the file number and
    // file offset where the actual bytes of the sequentially allocated
    // entry resides.

    int index1 = firstSepIndex;
    // For example, 5000_3_2_512 gives time 5000, seq 3, file 2, seek 512. Extra separators make
    // the seek parse fail.
    try{
      long time = Long.parseLong( id.substring( 0,   index1 ) );
      int index2 = getNextSep( id, index1+1 );
      int seq = Integer.parseInt( id.substring( index1+1, index2 ) );
      index1 = getNextSep( id, index2+1 );
      long file = Long.parseLong( id.substring( index2+1, index1 ) );
      long seek = Long.parseLong( id.substring( index1+1 ) );

      return new SequentialEntryId( time, seq, file, seek );
    }
    catch( Exception ex ){
      // Every failure, including IllegalArgumentException from getNextSep, is reported as
      // IllegalStateException.
      throw new IllegalStateException(
        "Illegal string representation of a SequentialLogEntryId " + id );
    }
  }

  /**
   * Parse a log entry String representation back into an entry id.
   */
  public static LogEntryId parseId( String id ){
    try{
      return parseId( id, getNextSep( id, 0 ) );
    }
    catch( Exception ex ){
      throw new IllegalStateException(
        "Illegal string representation of a SequentialLogEntryId " + id );
    }
  }

  private static int getNextSep( String s, int from ){
    // A separator at the very end, as in "5000_", is rejected because no field follows it.
    if( from >= s.length() ) badEntryId( s );
    int rval;
    if( (rval = s.indexOf( SEP, from )) == -1 ) badEntryId( s );
    return rval;
  }

  private static void badEntryId( String id ){
    throw new IllegalArgumentException(
      "Bad format for SequentialEntryId " + id );
  }


  /**
   * A null id fails instanceof, so getClass then throws NullPointerException.
   */
  public static SequentialEntryId check( LogEntryId entryId )
  {
    if( entryId instanceof SequentialEntryId ) return (SequentialEntryId)entryId;
    throw new IllegalArgumentException(
      "Wrong type of entryId passed to SequentialLogBundle method. Expected SequentialEntryId, got " +
      entryId.getClass().getName() + '\n' + StackTrace.getStackTrace() );
  }

  /**
   * Format the id for human reading.
   */
  public String toString()
  {
     // Must stay in the format that parseId reads.
     return m_logTime + SEP +
            m_logTimeSeq + SEP +
            m_fileNumber + SEP +
            m_seekPos;
  }

}
