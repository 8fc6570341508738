/*
 * Builds a text dump of each live thread's stack by calling Thread.getAllStackTraces reflectively,
 * and returns null if that method is missing or the call fails. Each thread's toString appears on
 * its own line, followed by its frames indented five spaces.
 */
package com.raldevik.util.tracelogging.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public final class ThreadUtil
{
	private static boolean _apDoNotTranslate;

	public static void main (String [] argv) throws Throwable
	{
		String s = getThreadDump();
		System.out.println("dump = " + s);
	}

	private ThreadUtil()
	{
	}

	public final static String getThreadDump()
	{
		String threads = "";
		Class c = Thread.class;
		Method getAllStackT = null;
		Map traces = null;
		try
		{
			// On a runtime without this method, the lookup fails and the dump is null, not an
			// exception.
			getAllStackT =
				c.getMethod("getAllStackTraces", 
					null);
		}
		catch (NoSuchMethodException e2)
		{
			getAllStackT = null;
			return null;
		}

		try
		{
			// The method is static, so the invoke target is null.
			traces = 
				(Map) getAllStackT.invoke(
					null, null);
		}
		catch (IllegalAccessException iae)
		{
			return null;
		}
		catch (InvocationTargetException ite)
		{
			return null;
		}
		Iterator itr = traces.keySet().iterator();
		while (itr.hasNext())
		{
			Thread t = (Thread) itr.next();
			// A thread with two frames adds "\n", its header, "\n", and two indented frame lines.
			threads += "\n" + t.toString() + "\n";
			StackTraceElement [] ste =
				(StackTraceElement [])traces.get(t);
			for (int i = 0; i < ste.length; i++)
			{
				StackTraceElement elem = ste[i];
				threads += "     " + elem.toString() + "\n";
			}
		}
		return threads;
	}
}
