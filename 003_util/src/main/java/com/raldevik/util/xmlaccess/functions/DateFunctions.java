/*
 * Registers XPath extension functions that pull one field, such as century, year, month, day,
 * hour, minutes, seconds or day of week, out of a dateTime string through the DateTime helpers,
 * plus one that returns the current time in milliseconds. The field functions convert their single
 * argument to a string, and BaseDateFunction.execute turns any exception thrown while computing
 * the field into NaN, so bad input yields NaN rather than an error. loadFunctions installs them
 * once under a synchronized flag check.
 */
package com.raldevik.util.xmlaccess.functions;

import com.raldevik.util.xmlaccess.intrinsics.DateTime;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.FunctionDescriptor;
import com.raldevik.util.xmlaccess.intrinsics.FunctionExecutor;
import com.raldevik.util.xmlaccess.intrinsics.FunctionManager;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;

import java.text.ParseException;

public final class DateFunctions {

  /**
   * Set only after all nine functions are installed, inside the synchronized loadFunctions, so a
   * second call is a no-op.
   */
  private static boolean functionsLoaded = false;

  private DateFunctions() {
    // no instances
  }

  public synchronized static void loadFunctions() {
    if (!functionsLoaded) {
      install(new GetCentury());
      install(new GetYear());
      install(new GetMonth());
      install(new GetDay());
      install(new GetHour());
      install(new GetMinutes());
      install(new GetSeconds());
      install(new GetDayOfWeek());
      install(new CurrentTimeInMs());
      functionsLoaded = true;
    }
  }

  private static void install(BaseDateFunction func) {
    // Each function object serves as both its own executor and descriptor.
    FunctionManager.installFunction(func, func);
  }

  static class GetCentury extends BaseDateFunction implements FunctionExecutor, FunctionDescriptor {
    GetCentury() {
      // Registered names are used exactly as written, so callers must write get-Century and
      // get-Year with the capital letter, unlike the other names here.
      super("get-Century", "Get century from dateTime");
    }
    public XPathObject exec(XPathObject[] args) throws ParseException {
      // Any argument type is accepted and converted to its string form; parsing happens inside
      // DateTime.getCentury, whose ParseException becomes NaN in execute.
      String arg = args[0].asString();
      return XPathObjectFactory.create(DateTime.getCentury(arg));
    }
  }
  
  static class GetYear extends BaseDateFunction implements FunctionExecutor, FunctionDescriptor {
    GetYear() {
      super("get-Year", "Get year from dateTime");
    }
    public XPathObject exec(XPathObject[] args) throws ParseException {
      String arg = args[0].asString();
      return XPathObjectFactory.create(DateTime.getYear(arg));
    }
  }

  static class GetMonth extends BaseDateFunction implements FunctionExecutor, FunctionDescriptor {
    GetMonth() {
      super("get-month", "Get month from dateTime");
    }
    public XPathObject exec(XPathObject[] args) throws ParseException {
      String arg = args[0].asString();
      return XPathObjectFactory.create(DateTime.getMonth(arg));
    }
  }

  static class GetDay extends BaseDateFunction implements FunctionExecutor, FunctionDescriptor {
    GetDay() {
      super("get-day", "Get day from dateTime");
    }
    public XPathObject exec(XPathObject[] args) throws ParseException {
      String arg = args[0].asString();
      return XPathObjectFactory.create(DateTime.getDay(arg));
    }
  }

  static class GetHour extends BaseDateFunction implements FunctionExecutor, FunctionDescriptor {
    GetHour() {
      super("get-hour", "Get hour from dateTime");
    }
    public XPathObject exec(XPathObject[] args) throws ParseException {
      String arg = args[0].asString();
      return XPathObjectFactory.create(DateTime.getHour(arg));
      }
  }

  static class GetMinutes extends BaseDateFunction implements FunctionExecutor, FunctionDescriptor {
    GetMinutes() {
      super("get-minutes", "Get minutes from dateTime");
    }
    public XPathObject exec(XPathObject[] args) throws ParseException {
      String arg = args[0].asString();
      return XPathObjectFactory.create(DateTime.getMinutes(arg));
      }
  }

  static class GetSeconds extends BaseDateFunction implements FunctionExecutor, FunctionDescriptor {
    GetSeconds() {
      super("get-seconds", "Get seconds from dateTime");
    }
    public XPathObject exec(XPathObject[] args) throws ParseException {
      String arg = args[0].asString();
      return XPathObjectFactory.create(DateTime.getSeconds(arg));
    }
  }

  static class GetDayOfWeek extends BaseDateFunction implements FunctionExecutor, FunctionDescriptor {
    GetDayOfWeek() {
      super("get-day-of-week", "Get the day of the week from dateTime");
    }
    /**
     * The day-of-week numbering is whatever DateTime.getDayOfWeek returns.
     */
    public XPathObject exec(XPathObject[] args) throws ParseException {
      String arg = args[0].asString();
      return XPathObjectFactory.create(DateTime.getDayOfWeek(arg));
      }
  }

  static class CurrentTimeInMs extends BaseDateFunction implements FunctionExecutor, FunctionDescriptor {
    CurrentTimeInMs() {
      super("current-time-in-ms", "milliseconds since January 1, 1970 UTC");
    }
    /**
     * Overrides the base to take no arguments; exec ignores args.
     */
    public int getMinArgs() {
      return 0;
    }
    public int getMaxArgs() {
      return 0;
    }
    public XPathObject exec(XPathObject[] args) throws ParseException {
      // Reads the system clock on every call, so two evaluations in one expression can differ.
      return XPathObjectFactory.create(System.currentTimeMillis());
    }
  }


  static abstract class BaseDateFunction implements FunctionExecutor, FunctionDescriptor {
    private String m_name;
    private String m_description;
    BaseDateFunction(String name, String description) {
      m_name = name;
      m_description = description;
    }
    public String getName() {
      return m_name;
    }
    public String getDescription() {
      return m_description;
    }
    public int getMinArgs() {
      return 1;
    }
    public int getMaxArgs() {
      return 1;
    }
    /**
     * The context node is not used as a default, so the dateTime argument has to be passed
     * explicitly.
     */
    public boolean currentNodeIsDefaultArg() {
      return false;
    }
    public int getReturnType() {
      // Shared by all nine functions; none overrides it.
      return 2;
    }
    public String getURI() {
      return "http://namespace.raldevik.com/amf";
    }
    /**
     * Catches Exception, not only ParseException, so a runtime error thrown by exec or the
     * DateTime helpers also ends in the NaN result instead of propagating.
     */
    public XPathObject execute(XPathObject[] args, DocumentFinder docFinder) {
      try {
        return exec(args);
      }
      catch(Exception e) {
        // unparsable input yields NaN
      }
      return XPathObjectFactory.create(Double.NaN);
    }

    /**
     * Subclasses implement only this; execute wraps it with the NaN fallback.
     */
    public abstract XPathObject exec(XPathObject[] args) throws ParseException;
  }

}
