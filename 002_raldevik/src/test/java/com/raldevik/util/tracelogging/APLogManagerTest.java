/*
 * Tests APLogManager and APLevel. After clear, loggers come from the default provider, which is in
 * place again after setProvider(null) and useDefault. APLevel maps the name STARTUP to Level.INFO,
 * lists nine level names by rising severity, and refuses names in the wrong case.
 */
package com.raldevik.util.tracelogging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.raldevik.util.tracelogging.impl.DefaultLoggerProvider;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.junit.Test;

public class APLogManagerTest
{
  @Test
  public void loggersComeFromTheDefaultProviderWhichStaysUntilCleared()
  {
    // clear runs first so a provider left by another test cannot decide which logger comes back.
    APLogManager.clear();
    Logger logger = APLogManager.getLogger("com.raldevik.test");
    // The default provider hands back the JDK's own logger for the same name.
    assertSame(Logger.getLogger("com.raldevik.test"), logger);
    assertSame(DefaultLoggerProvider.getInstance(), APLogManager.getLoggerProvider());
    APLogManager.setProvider(null);
    APLogManager.useDefault();
    assertSame(DefaultLoggerProvider.getInstance(), APLogManager.getLoggerProvider());
  }

  @Test
  public void levelsParseStartupAndSortBySeverity()
  {
    assertSame(Level.INFO, APLevel.parse("STARTUP"));
    assertSame(Level.FINE, APLevel.parse("FINE"));
    assertArrayEquals(new String[] { "ALL", "FINEST", "FINER", "FINE", "CONFIG", "INFO", "WARNING", "SEVERE", "OFF" },
        APLevel.getOrderedlevelNames());
    assertEquals(9, APLevel.getLevelNames().length);
  }

  @Test(expected = IllegalArgumentException.class)
  public void unknownLevelIsRefused()
  {
    // Names are matched case by case, so lower-case startup is refused.
    APLevel.parse("startup");
  }
}
