/*
 * Expands a URL pattern into every URL it describes, where [low-high] stands for each number in
 * the range, zero-padded to the width of low, and {a,b,...} for each listed item. parseFragments
 * splits the pattern into fragments, each holding the literal text before one expansion, plus a
 * final fragment for the trailing text; generateUrls then recurses over them to build every
 * combination, with the leftmost expansion varying slowest.
 */
package com.raldevik.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class URLGlobbingParser
{  

  private URLGlobbingParser()
  {
    super();
  }
  
  public static List glob(String source)
  {
    ArrayList generatedUrls = new ArrayList();
    List globFragments = parseFragments(source);
    generateUrls("", globFragments, generatedUrls);
    return generatedUrls;
  }
  
  private static void generateUrls(String leadingText, List globFragments,
                                   ArrayList generatedUrls)
  {
    // With no fragments left, the text built so far is one complete URL.
    if (globFragments.isEmpty())
    {
      generatedUrls.add(leadingText);
    }
    else
    {
      GlobFragment gf = (GlobFragment) globFragments.get(0);
      // The sublist is a view of the same list, shared by all branches and only read.
      List tailGlobFragments =
        globFragments.subList(1, globFragments.size());
      leadingText += gf.leadingText;
      
      if (gf.subList != null)
      {
        for (int i=0; i < gf.subList.length; i++)
        {
          generateUrls(leadingText + gf.subList[i], tailGlobFragments,
                       generatedUrls);
        }
      }
      else if (gf.isRange)
      {
        for (int i=gf.lowRange; i <= gf.highRange; i++)
        {
          String s = Integer.toString(i);
          while (s.length() < gf.minimumWidth)
          {
            s = "0" + s;
          }
          generateUrls(leadingText + s, tailGlobFragments, generatedUrls);
        }
      }
      else
      {
        // The trailing-text fragment has neither a list nor a range and just contributes its text.
        generateUrls(leadingText, tailGlobFragments, generatedUrls);
      }
    }
  }
  
  private static List parseFragments(String source)
  {
    ArrayList globFragments = new ArrayList();
    int startOffset = 0;
    // Brackets must hold at least one character, so "[]" or "{}" stay literal text; bracket pairs
    // cannot nest.
    Pattern pattern = Pattern.compile("(\\[[^\\]]+\\])|(\\{[^\\}]+\\})");
    Matcher matcher = pattern.matcher(source);
    while (matcher.find())
    {
      GlobFragment gf = new GlobFragment();
      gf.leadingText = source.substring(startOffset, matcher.start());

      // Drops the closing bracket here and the opening one below, leaving e.g. "1-3" from "[1-3]".
      String esc = source.substring(matcher.start(), matcher.end()-1);
      char first = esc.charAt(0);
      esc = esc.substring(1);
      
      switch (first)
      {
        case '[':
          String[] range = esc.split("-");
          if (range.length != 2)
          {
            throw new IllegalArgumentException(
              "URL globbing number range must have form [00-99]");
          }
          gf.isRange = true;
          gf.lowRange = Integer.parseInt(range[0]);
          gf.highRange = Integer.parseInt(range[1]);
          if (gf.highRange <= gf.lowRange)
          {
            throw new IllegalArgumentException(
              "URL globbing number range must have form [00-99] with limit " +
              "greater than starting value.");
          }
          // Example: [001-3] gives low 1, high 3 and width 3, producing 001, 002, 003; [3-3] or
          // [5-2] is rejected above.
          gf.minimumWidth = range[0].length();
          break;
        case '{':
          gf.subList = esc.split(",");
          // A single item such as {a} is rejected.
          if (gf.subList.length < 2)
          {
            throw new IllegalArgumentException(
              "URL globbing list must have two or more items and have form " +
              "{a,b,c,...} ");
          }
          break;
        default:
          // The pattern only matches text opening with [ or {, so other first characters do not
          // occur.
          throw new IllegalStateException();
      }
      globFragments.add(gf);
      startOffset = matcher.end();
    }
    GlobFragment gf = new GlobFragment();
    gf.leadingText = source.substring(startOffset);
    globFragments.add(gf);
    return globFragments;
  }
  
  public static class GlobFragment
  {
    public String   leadingText;
    public boolean  isRange;
    public int      lowRange;
    public int      highRange;
    public int      minimumWidth;
    public String[] subList;
  }
  
  public static void main(String[] args)
  {
    testCase("http://alpha.beta.com");
    testCase("http://{site,host}.host.com");
    testCase("http://host[1-3].com");
    // Yields six URLs: site.host1 through site.host3, then host.host1 through host.host3.
    testCase("http://{site,host}.host[1-3].com");
    testCase("http://host[001-3]");
    testCase("http://{a,b}{a,b}{a,b}.com");
  }
  
  public static void testCase(String s)
  {
    System.out.println("TEST CASE: " + s);
    List urls = glob(s);
    for (int i = 0; i < urls.size(); i++)
    {
      System.out.print(i + 1);
      System.out.println(".\t" + (String) urls.get(i));
    }
  }

}
