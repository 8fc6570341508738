package com.raldevik.util.tracelogging;

import java.util.Enumeration;
import java.util.logging.Logger;

/** 
*  Interface which defines necessary methods for a custom
*  provider.
*/
public interface APLoggerProvider 
{
   

   
  /** 
   * Find or create a logger for a named subsystem.
   * @param name name for the Logger
   */
   public Logger findCreateLogger (String name);
    
  /** 
   * Stops use of the default logger.
   */
   public void noDefaultLogger();
    
  /** 
   * Reopens the default logger.  See commentary of noDefaultLogger
   */
   public void useDefaultLogger();
  
  /** 
   * @return an Enumeration allowing read only access to the Loggers in the provider
   */
   public Enumeration getLoggerNames();

  /** 
   * @return the Root jdkLogger
   */
   public Logger getRootLogger(); 

   /** Returns the named logger */
   public Logger getLogger(String name);

}
// End of Provider
