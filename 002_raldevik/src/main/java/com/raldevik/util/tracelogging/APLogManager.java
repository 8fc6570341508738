package com.raldevik.util.tracelogging;

import com.raldevik.util.ResourceURL;
import com.raldevik.util.Resources;
import com.raldevik.util.StackTrace;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.impl.DefaultLoggerProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * An Abstract base class for default implementations of logger
 * behavior, including dynamic dispatch to the provider.
 */

public abstract class APLogManager
{
  
   /** Resource for Bundled providers */
   public static final String PROVIDER_RESOURCE = "com/raldevik/util/tracelogging/LoggingProvider.xml";
    
   private static boolean _apCanUseJavaLogger;
    
   private static TextManager errors = com.raldevik.util.tracelogging.Package.errors;
   
   /**
    * Only one provider is set at a time. Later setProvider calls are ignored until clear() runs.
    */
   protected static APLoggerProvider m_manager;
   
   /** Disallow instantiation */
   protected APLogManager()
   { super(); }
   
   /**
    * Get a new Logger given a SubSystem designation.  Used to
    * create and expose specific loggers for subsystems.
    */
   public static synchronized Logger getLogger(String subSystem)
   {
      return getLoggerProvider().findCreateLogger(subSystem);
   }
   
   /**
    * Get the single instance that is the APLoggerProvider, loading
    * the bundled providers on first use.
    */
   public static synchronized APLoggerProvider getLoggerProvider()
   {
      if (m_manager == null)
      {
	  //Each bundled provider class registers itself
	  InputStream in = null;
	  try
	  {
		     // Each resource names a class in its first line. That class's public static
		     // no-argument register() is invoked and may call setProvider. This is reentrant on
		     // the same class lock, and the first registration wins.
		     List prov = Resources.getResources(PROVIDER_RESOURCE, APLogManager.class);
		     if  (prov != null)
		     {
			 Iterator iter = prov.iterator();
			 while (iter.hasNext())
			 {
			     ResourceURL url = (ResourceURL)iter.next();
			     if(in != null)
				 try {
				     in.close();
				 }catch(Exception e){}
			     in = url.openStream();
			     
			     BufferedReader rdr = new BufferedReader(new InputStreamReader(in));
			     
			     // An empty resource makes readLine() return null, so trim() throws. Any failure
			     // ends the loop and skips the remaining resources.
			     String clsName = rdr.readLine();
			     clsName = clsName.trim();
			     
			     Class cls = Class.forName(clsName);
			     Class[] param = new Class[0];
			     Method meth = cls.getMethod("register", param);
			     meth.invoke(null);
			 }
		     }
	  }
	  catch(Throwable t)
	  {
	      // Failures go to standard output because no logger exists yet.
	      System.out.println("Error getting logging provider " + t + "\n" + StackTrace.getStackTrace(t));
	      Throwable t1 = t.getCause();
	      if(t1 != null)
		  System.out.println("Root cause : " + t1 + "\n" + StackTrace.getStackTrace(t1));
	  }
	  finally
	  {
	      if(in != null)
		  try {
		      in.close();
		  }catch(Exception e){}
	  }

	  //Even if we didn't find a provider, we will default
	  //to the default provider
	  if (m_manager == null)
	  {
	      // The default provider is used when nothing registered or registration failed.
	      m_manager = DefaultLoggerProvider.getInstance();
	  }    
      }
      return m_manager;
   }
    
    /**
     *  Sets the provider for log access.  If a provider is already
     *  set, the request is logged and ignored.
     *  @param provider Custom Provider
     */
    public static synchronized void setProvider(APLoggerProvider provider)
    {
      // Already set: report and keep the existing provider
      if (m_manager!=null && provider!=null)
      {
        String msg;
        // A fixed message is used when the message group is unavailable.
        if (errors==null)
          msg="The APLogManager has already been set to "+m_manager.getClass().getName();
        else
          msg=errors.getText("APLogManager-already-set",
                             new Object[] {m_manager.getClass().getName()});
        if (m_manager.getRootLogger()!=null)
        {
          m_manager.getRootLogger().info(msg);
          m_manager.getRootLogger().info(StackTrace.getStackTrace());
        }
        return;
      }
      // Null also gets here and clears the provider, as clear() does.
      m_manager = provider;
    }

   public static synchronized void clear()
   {
      m_manager = null;
   }
    
   public static void useDefault()
   {
      // This is ignored while another provider is set. See forceJavaLoggers().
      setProvider(com.raldevik.util.tracelogging.impl.DefaultLoggerProvider.getInstance());
   }
    
    
   public static synchronized void forceJavaLoggers() {
	   // clear() must run first, or useDefault() would be ignored because a provider is already
	   // set.
	   clear();
	   useDefault();
   }

}
// End of Class
