package com.raldevik.util;

import java.util.StringTokenizer;

/**
 * Provides version information about the currently running edition of
 * RaldeVik software.
 */
public final class RaldeVikBuild {
  /**
   * CULTURE and SEP are neither private nor final, so a change from within this package alters
   * every later getAssemblyPartialStrongName result.
   */
  static String CULTURE         = "Culture=neutral";
  static String SEP             = ", ";

  public static final String BUILD_RELEASE   = "12.1.0.6.0_Mainline";
  public static final String BUILD_NUMBER    = "27820";
  public static final String BUILD_DATE      = "2014-03-24";
  public static final String BUILD_BRANCH    = "btm-12";
  public static final String BUILD_LABEL     = "12.1.0.6.0_Mainline";
  public static final String BUILD_CHANGELIST ="177395";
  public static final String BUILD_MAJOR_ID  = "64000";
  public static final String BUILD_MINOR_ID  = "64000";
  public static final String BUILD_TIME      = "02:00:12 Pacific Daylight Time";
  public static final String BUILD_HOST      = "buildhost.example";
  public static final String BUILD_USER      = "builder";
  public static final String DOC_VERSION     = "main";
  public static final String ASSEMBLY_PUBLIC_KEY_TOKEN = "d8685c0afbb35893";
  private static final String COPYRIGHT_LINE = "Copyright (c) RaldeVik Inc. 2001-2007. All rights reserved.";

  public static final int GOBLIN_MAJOR_VERSION = 11;
  public static final int GOBLIN_MINOR_VERSION = 0;
  public static final int GOBLIN_EM_VERSION    = 1;
  public static final int FORD_MAJOR_VERSION   = 11;
  public static final int FORD_MINOR_VERSION   = 1;
  public static final int AUDI_MAJOR_VERSION   = 12;
  public static final int AUDI_MINOR_VERSION   = 1;
  public static final int AUDI_EM_VERSION      = 1;
  public static final int SAAB_MAJOR_VERSION   = 12;
  public static final int SAAB_MINOR_VERSION   = 1;
  public static final int SAAB_EM_VERSION      = 2;
  public static final int TESLA_MAJOR_VERSION  = 12;
  public static final int TESLA_MINOR_VERSION  = 1;
  public static final int TESLA_EM_VERSION     = 3;

  public static final int OPAL_EM_VERSION      = 5;


  // the lowest versions which the current EM build will accept
  public static final int MINIMUM_ACCEPTED_MAJOR_VERSION = AUDI_MAJOR_VERSION;
  /**
   * Together with the line above, the minimum accepted version is AUDI's 12.1 with EM version 1.
   */
  public static final int MINIMUM_ACCEPTED_MINOR_VERSION = AUDI_MINOR_VERSION;
  public static final int MINIMUM_ACCEPTED_EM_VERSION    = AUDI_EM_VERSION;

  private RaldeVikBuild() {
  }

  /**
   * Prints getFullBuildString, which joins release, build number, branch, label/changelist and
   * date.
   */
  public static void main(String[] args) {
    System.out.println(getFullBuildString());
  }

  /**
   * Returns the full <code>String</code> identifying the current
   * build of RaldeVik software.
   */
  public static String getFullBuildString() {
    return
      "Release " + BUILD_RELEASE + ": " +
      "build " + BUILD_NUMBER + " of " + BUILD_BRANCH + " " +
      "(" + BUILD_LABEL + "/" + BUILD_CHANGELIST + ") on " + BUILD_DATE;
  }

  /**
   * Returns a <code>String</code> identifying the label,
   * branch and build number of the current build of RaldeVik software.
   */
  public static String getBuildString() {
    // Gives "12.1.0.6.0_Mainline/btm-12/27820". getVersionFromBuildString takes the part before
    // the first '/', which is the label.
    return
      BUILD_LABEL + "/" +
      BUILD_BRANCH + "/" +
      BUILD_NUMBER;
  }

  /**
   * Returns a "version" string from the given buildString, which is the
   * part before the first '/'.
   * @param buildStr the build string
   * @return String the version
   */
  public static String getVersionFromBuildString(String buildStr) {
    // Empty or all-'/' input has no token, so nextToken throws NoSuchElementException.
    StringTokenizer st = new StringTokenizer(buildStr, "/");
    return st.nextToken();
  }

  /**
   * Returns a "version" for an EM assembly. The assembly version is:
   * major: BUILD_MAJOR_ID, i.e. 64000
   * minor: BUILD_MINOR_ID, i.e. 64000
   * build: BUILD_NUMBER, i.e. 27820
   * revision: BUILD_CHANGELIST mod 64000
   * @return String the assembly version
   */
  public static String getAssemblyVersion() {
    // The revision is kept below 64000 by the modulus. Here 177395 % 64000 = 49395, so the result
    // is "64000.64000.27820.49395".
    return
      BUILD_MAJOR_ID + "." +
      BUILD_MINOR_ID + "." +
      BUILD_NUMBER + "." +
      ( Integer.parseInt( BUILD_CHANGELIST ) % 64000 );
  }

  /**
   * Return the assembly partial strong name without the name
   * identifier.
   */
  public static String getAssemblyPartialStrongName() {
    // The result has the form "Version=64000.64000.27820.49395, Culture=neutral, PublicKeyToken="
    // followed by the token, with no name part.
    return
      "Version=" +
      getAssemblyVersion() +
      SEP + CULTURE +
      SEP + "PublicKeyToken=" + ASSEMBLY_PUBLIC_KEY_TOKEN;
  }

  public static String getCopyrightLine() {
    return COPYRIGHT_LINE;
  }

  /**
   * Get the major EM version number. This will return something
   * like 12 for 12.1.0.6
   * @return int the Major version
   */
  public static int getMajorReleaseNumber() {
    // Places 1 to 4 of "12.1.0.6.0_Mainline" give 12, 1, 0 and 6.
    return getDigitFromReleaseNumber(1);
  }

  /**
   * Get the minor EM version number. This will return something
   * like 1 for 12.1.0.6
   * @return int the Minor version
   */
  public static int getMinorReleaseNumber() {
    return getDigitFromReleaseNumber(2);
  }

  /**
   * Get the major patch number. This will return something
   * like 0 for 12.1.0.6
   * @return int the Major Patch version
   */
  public static int getMajorPatchNumber() {
    return getDigitFromReleaseNumber(3);
  }

  /**
   * Get the minor patch number. This will return something
   * like 6 for 12.1.0.6
   * @return int the Minor Patch version
   */
  public static int getMinorPatchNumber() {
    return getDigitFromReleaseNumber(4);
  }

  /**
   * Get a particular digit from the release number via a place
   * indicator. A place of 1 will indicate the first number in the sequence.
   *
   * i.e. for 12.1.0.6, place 1 equals 12, place 2 equals 1, 
   * place 3 equals 0, and place 4 equals 6
   * @param place int
   * @return the digit at the specified place
   */
  public static int getDigitFromReleaseNumber(int place) {
    // Place 5 here is "0_Mainline", which still fails parseInt because only a '-' suffix is cut.
    // Place 6 and beyond throws NoSuchElementException.
    return getDigitFromString(place, BUILD_RELEASE);
  }


  /**
   * Get a particular digit from the release number via a place
   * indicator. A place of 1 will indicate the first number in the sequence.
   *
   * i.e. for 12.1.0.6, place 1 equals 12, place 2 equals 1, 
   * place 3 equals 0, and place 4 equals 6
   * @param place int The place to fetch
   * @param releaseNumber String The string to fetch from
   * @return int the digit at the specified place
   */
  public static int getDigitFromString(int place, String releaseNumber) {
    // get the number we actually want
    StringTokenizer st = new StringTokenizer(releaseNumber, ".");
    // When place is 0 or negative the loop never runs, the token stays empty, and parseInt throws
    // NumberFormatException.
    String strToken = "";
    for (int i = 0; i<place; i++) {
      strToken = st.nextToken();
    }

    // if we have something like 6-dev then we want just 6
    int endIndex = strToken.indexOf('-');
    // Everything from the first '-' is dropped, so "6-dev" gives 6. Other suffixes reach parseInt
    // unchanged.
    if (endIndex != -1) {
      strToken = strToken.substring(0, endIndex);
    }

    return Integer.parseInt(strToken);
  }
}
