package com.raldevik.util.xmlaccess;

import com.raldevik.util.text.TextManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A class instance encapsulates a set of features that can be checked in for
 * parsing.  There is no method of this class that will take an InputStream or XML
 * document as a parameter argument, so this class supports parsing behavior but
 * has no methods that actually cause parsing to take place.
 * <p/>
 * A few static instances of ParserFeatures are provided for common settings:
 * <p/>
 * <table>
 * <tr><td><code>AP_COMPLETE</code></td>
 * <td>Parse the entire document with
 * the RaldeVik parser.</td></tr>
 * <p/>
 * <tr><td><code>AP_INCREMENTAL</code></td>
 * <td>Parse the document incrementally using the
 * RaldeVik parser.</td></tr>
 * <p/>
 * <tr><td><code>FAST_XERCES</code></td>
 * <td>Form a Xerces DOM document without
 * DOM error-checking.</td></tr>
 * <p/>
 * <tr><td><code>CONFORMING</code></td>
 * <td>Parse an entire document with the
 * Xerces parser, producing a document
 * that fully obeys the standards from
 * Xerces and the DOM standard.</td></tr>
 * </table>
 * <p/>
 * The default setting is <code>AP_COMPLETE</code>.
 * <p/>
 * Add-on features (validation, whitespace handling, schema definitions and
 * others) can also be indicated with this class.
 */
public class ParserFeatures {

  private static TextManager errors = Package.errors;

  /**
   * Bit set of the flags below. Each setter changes only its own bit, so flags combine freely.
   */
  private int m_mask;

  // Internal bitmask values
  private static final int AP_PARSER = 0x0001;
  private static final int INCREMENTAL = 0x0002;
  private static final int IGNORE_WHITESPACE = 0x0004;
  public static final int VALIDATING = 0x0008;
  /**
   * Stored inverted so that a zero mask leaves DOM error checking on.
   */
  public static final int NO_DOM_ERROR_CHECKING = 0x0010; // allow turning off DOM error checking

  /**
   * Creates default ParserFeatures
   */
  public ParserFeatures() {
    // An empty mask means not the RaldeVik parser, a complete parse, whitespace kept, no
    // validation and DOM error checking on.
    this(0); // no features set
  } // ParserFeatures

  /**
   * Private, so a preset mask can only come from the shared constants declared below.
   */
  private ParserFeatures(int newMask) {
    m_mask = newMask;
  } // ParserFeatures

  public void setRaldeVikParser(boolean useAPParser) {
    if (useAPParser) {
      m_mask |= AP_PARSER;
    }
    else {
      m_mask &= ~ AP_PARSER;
    }

  }  // setRaldeVikParser

  /**
   * Query which parser will be used for parsing (if this object is used for parsing).
   */
  public boolean isRaldeVikParser() {
    return (m_mask & AP_PARSER) != 0;
  } // isRaldeVikParser

  public void setValidatingParser(boolean useValidatingParser) {
    if (useValidatingParser) {
      m_mask |= VALIDATING;
    }
    else {
      m_mask &= ~VALIDATING;
    }
  } // setValidatingParser

  public boolean isIgnoreWhitespace() {
    return (m_mask & IGNORE_WHITESPACE) != 0;
  }

  public void setIgnoreWhitespace(boolean ignoreWhitespace) {
    if (ignoreWhitespace) {
      m_mask |= IGNORE_WHITESPACE;
    }
    else {
      m_mask &= ~IGNORE_WHITESPACE;
    }
  }

  /**
   * Query whether a validating parser is requested
   */
  public boolean isValidatingParser() {
    return (m_mask & VALIDATING) != 0;
  }

  public void setIncrementalDOM(boolean incrementalDOM) {
    if (incrementalDOM) {
      m_mask |= INCREMENTAL;
    }
    else {
      m_mask &= ~INCREMENTAL;
    }
  }

  public boolean getIncrementalDOM() {
    return (m_mask & INCREMENTAL) != 0;
  }
  
  /** Allow one to turn on/off DOM error checking; default is on */
  public void setDOMErrorChecking(boolean errorCheck) {
  	// Inverted logic: true clears the NO_DOM_ERROR_CHECKING bit and false sets it.
  	if (errorCheck) 
  		m_mask &= ~NO_DOM_ERROR_CHECKING;
  	else
  		m_mask |= NO_DOM_ERROR_CHECKING;
  }
  
  public boolean getDOMErrorChecking() {
  	// True while the bit is clear, so a new instance reports checking on.
  	return (m_mask & NO_DOM_ERROR_CHECKING) == 0;
  }

// *************************************************************************
//
// AP-specific features.
//
// *************************************************************************

  /**
   * Creates an incremental DOM parser.
   */
  public static final ParserFeatures AP_INCREMENTAL
    = new ParserFeatures(AP_PARSER | INCREMENTAL);

  /**
   * Creates a complete, conformant RaldeVik DOM parser.
   */
  public static final ParserFeatures AP_COMPLETE
    = new ParserFeatures(AP_PARSER);

  /**
   * Created a complete, ignore whitespace RaldeVik Parser
   */
  public static final ParserFeatures AP_IGNORE_WS =
      new ParserFeatures(AP_PARSER | IGNORE_WHITESPACE) ;

  public static final ParserFeatures AP_IGNORE_WS_INCREMENTAL =
      new ParserFeatures(AP_PARSER | INCREMENTAL | IGNORE_WHITESPACE) ;

  /**
   * Creates a complete Xerces DOM parser without DOM error-checking -- non-conformant
   * (should only be used for parsing documents guaranteed to be valid)
   */
  public static final ParserFeatures FAST_XERCES
    = new ParserFeatures(NO_DOM_ERROR_CHECKING);

  /**
   * Creates a complete, conformant, Xerces parser.
   */
  public static final ParserFeatures CONFORMING
      = new ParserFeatures(0);

  /**
   * The default set of parser features - currently AP_COMPLETE.
   */
  public static final ParserFeatures DEFAULT
    = AP_COMPLETE;

  /**
   * Null until the first addSchemaDefinition call; the getter handles that case.
   */
  private Map schemaDefs;
  private String schemaString;
  private StringBuffer parseErrors;

  public void addSchemaDefinition(String namespace, String schemaLocation) {
    if (schemaDefs == null) schemaDefs = new HashMap();
    // A null namespace is stored under the empty-string key, and a repeated namespace replaces the
    // earlier location.
    schemaDefs.put(namespace == null ? "" : namespace, schemaLocation);
  }

  /**
   * Always returns a fresh map, empty when nothing was added, so changes by the caller do not
   * reach these features.
   */
  public Map getSchemaDefinitions() {
    if (schemaDefs == null)
      return new HashMap();
    else
      return new HashMap(schemaDefs);
  }

  public void setSchemaBody(String _schemaString) {
    schemaString = _schemaString;
  }
  
  public String getSchemaBody() {
    return schemaString;
  }
  
  /**
   * The buffer is kept by reference, not copied.
   */
  public void setParseErrors(StringBuffer _parseErrors) {
    parseErrors = _parseErrors;
  }
  
  public StringBuffer getParseErrors() {
    return parseErrors;
  }

  public void checkFeatures() {
    // The RaldeVik parser combined with validation is the only combination rejected here.
    if ((m_mask & AP_PARSER) != 0) {
      if ((m_mask & VALIDATING) != 0) {
          throw new IllegalArgumentException(errors.getText("ParserFeatures-Illegal-Exception"));
      }
    }
  }
} // class ParserFeatures
