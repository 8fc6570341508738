package com.raldevik.util.tracelogging.impl;

import com.raldevik.util.tracelogging.APLoggerProvider;

import java.util.Enumeration;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class DefaultLoggerProvider implements APLoggerProvider
{
	private static boolean _apCanUseJavaLogger;
	
	private DefaultLoggerProvider()
	{
		// Detaches "com.raldevik" from parent handlers so its records don't also reach the root
		// handlers. This runs once, because only getInstance constructs.
		Logger apLogger = Logger.getLogger("com.raldevik");
		apLogger.setUseParentHandlers(false);
	}
	
	public Logger findCreateLogger(String name)
	{
		return Logger.getLogger(name);
	}

    /***
     *
     * @return Enumeration< String >
     */
    public Enumeration getLoggerNames()
	{
		return LogManager.getLogManager().getLoggerNames();
	}

    /***
     *
     * @param name String
     * @return Logger
     */
    public Logger getLogger(String name)
	{
		// Unlike findCreateLogger, this creates nothing; an unregistered name gives null.
		return LogManager.getLogManager().getLogger(name);
	}
    
	private static DefaultLoggerProvider m_singleton; 

	public static synchronized DefaultLoggerProvider getInstance()
	{
		if (m_singleton == null)
		{
			m_singleton = new DefaultLoggerProvider();
		}
		return m_singleton;
	}
	
	public void noDefaultLogger()
	{
	}
	
	public void useDefaultLogger()
	{
	}
	
	public Logger getRootLogger()
	{
		// The empty name is the root logger.
		return Logger.getLogger("");
	}
	
	
	
}
