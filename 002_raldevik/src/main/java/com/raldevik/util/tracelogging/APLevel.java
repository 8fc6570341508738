/*
 * Maps level names to java.util.logging levels and lists the nine standard levels, both in
 * declaration order and sorted by severity. The name arrays and the sorted array are built on
 * first call and cached in static fields, so later calls return the same arrays.
 */
package com.raldevik.util.tracelogging;

import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;

/**
 * Level helpers: maps "STARTUP" to INFO and lists the standard levels.
 */
public final class APLevel extends java.util.logging.Level
{

  private APLevel (String name, int value)
    {
      super (name, value);
    }

  /** Map "STARTUP" to "INFO", otherwise parse as a standard level */
  public static Level parse (String name) throws IllegalArgumentException
    {
      // "STARTUP" must match exactly, case included; any other name goes to Level.parse, which
      // throws IllegalArgumentException for unknown names.
      if ("STARTUP".equals (name))
	return INFO;
      return Level.parse (name);
    }

  /** The standard levels */
  private static final Level [] s_levels = new Level []
    {
	Level.ALL,
	Level.CONFIG,
	Level.FINE,
	Level.FINER,
	Level.FINEST,
	Level.INFO,
	Level.OFF,
	Level.SEVERE,
	Level.WARNING,
      };

  
  
  
  private static String[] s_levelNames = null;

  /** Get the names of the standard levels */
  public static final String[] getLevelNames()
  {
    if (s_levelNames == null)
      {
	s_levelNames = new String [s_levels.length];
	for (int i=0; i<s_levelNames.length; i++)
	  s_levelNames [i] = s_levels [i].getName();
      }
    return s_levelNames;
  }

  private static Level[] orderedLevels = null;



  public static final Level[] getOrderedLevels()
  {
    if (orderedLevels == null)
      {
	orderedLevels = new Level[s_levels.length];
	for (int i=0; i<orderedLevels.length; i++)
	  orderedLevels[i] = s_levels[i];
	Arrays.sort(orderedLevels, new LevelComparator());
      }
    return orderedLevels;
  }


  private static String[] orderedlevelNames;

  public static final String[] getOrderedlevelNames()
  {
    if (orderedlevelNames == null)
      {
	orderedlevelNames = new String [s_levels.length];
	// Calling getOrderedLevels() in the loop test makes sure orderedLevels is filled before its
	// entries are read below.
	for (int i=0; i<getOrderedLevels().length; i++)
	  orderedlevelNames[i] = orderedLevels[i].getName();
      }
    return orderedlevelNames;
  }




  private static class LevelComparator implements Comparator
  {
    public int compare (Object o1, Object o2)
      {
	Level l1 = (Level)o1;
	Level l2 = (Level)o2;

	// ALL is put first explicitly because its value is Integer.MIN_VALUE, and subtracting another
	// value from it would overflow; the rest sort ascending, giving ALL, FINEST, FINER, FINE,
	// CONFIG, INFO, WARNING, SEVERE, OFF.
	if (Level.ALL.equals(l1))
	  {
	    if (Level.ALL.equals(l2))
	      return 0;
	    else
	      return -1;
	  }
	else if (Level.ALL.equals(l2))
	  {
	    if (Level.ALL.equals(l1))
	      return 0;
	    else
	      return 1;
	  }
	return l1.intValue() - l2.intValue();
      }
}





}
// End of Class
