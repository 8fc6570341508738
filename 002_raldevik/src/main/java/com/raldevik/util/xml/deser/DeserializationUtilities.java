package com.raldevik.util.xml.deser;

import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DeserializationUtilities
{
  private static final String CLASS_LOCAL = DeserializationUtilities.class.getName();
  private static final Logger logger = APLogManager.getLogger(CLASS_LOCAL);
  
  private DeserializationUtilities()
  {

  }

  /**
   * Tests to see if the passed in <var>seen</var> element matches the rest of the parameters.  When
   * a mismatch is found an exception is thrown if appropriate
   * @param seen element to test
   * @param expectedURI may be null
   * @param expectedLocalName
   * @param throwIfNot        when true an appropriate exception will be thrown when a mismatch is found
   * @return true if the <var>seen</var> matches the <var>expectedLocalName</var>
   * @throws DeserializationException
   */
  public static boolean isExpected(Element seen,
                                   /*@Nullable*/String expectedURI,
                                   /*@NotNull*/String expectedLocalName, boolean throwIfNot) throws DeserializationException
  {
    // A missing element yields false, or an exception when throwIfNot is set.
    if (seen == null)
    {
      if (!throwIfNot)
        return false;

      String errMsg = "No such element found :: " + new QName(expectedURI, expectedLocalName).toString();
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, errMsg);
      throw new DeserializationException(errMsg);
    }

    String actualNs = seen.getNamespaceURI();

    boolean ok;

    // With no expected namespace, the element must have none either. It is matched by node name,
    // since getLocalName is null for DOM Level 1 nodes.
    if (expectedURI == null)
    {
        if(actualNs != null)
            return false;

        ok = expectedLocalName.equals(seen.getNodeName());
    }
        else
        {
            // A namespace mismatch returns false even when throwIfNot is true; only a local-name
            // mismatch throws.
            if (!expectedURI.equals(actualNs))
                return false;

            ok = expectedLocalName.equals(seen.getLocalName());
        }

        if (!ok && throwIfNot)
    {
      QName elmName = createQName(seen);
      String errMsg = "Illegal Element :: " + elmName;
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, errMsg);
      throw new DeserializationException(errMsg);
    }
    return (ok);
  }

  public static QName createQName(Node node)
  {
    String uri = node.getNamespaceURI();
    // Same naming rule as isExpected: node name without a namespace, local name with one.
    String local = (uri == null)? node.getNodeName() : node.getLocalName();
    return new QName(uri, local);
  }

  public static class QName
  {
    String uri;
    String local;
    public QName(String uri, String local)
    {
      this.uri = uri;
      this.local = local;
    }

    public String toString()
    {
        // A null uri prints literally, e.g. QName(null, "a") gives "null:a".
        return uri + ":" + local;
    }

  }

}
