/*
 * Checks the fixed build strings RaldeVikBuild reports, and that getVersionFromBuildString returns
 * the part of the short build string before its first slash.
 */
package com.raldevik.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RaldeVikBuildTest
{
  @Test
  public void buildStringsAndVersion()
  {
    assertEquals("Release 12.1.0.6.0_Mainline: build 27820 of btm-12 (12.1.0.6.0_Mainline/177395) on 2014-03-24",
                 RaldeVikBuild.getFullBuildString());
    assertEquals("12.1.0.6.0_Mainline/btm-12/27820", RaldeVikBuild.getBuildString());
    assertEquals("12.1.0.6.0_Mainline", RaldeVikBuild.getVersionFromBuildString(RaldeVikBuild.getBuildString()));
  }
}
