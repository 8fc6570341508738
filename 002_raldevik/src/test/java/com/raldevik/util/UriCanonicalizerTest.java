/*
 * Checks UriCanonicalizer, which lower-cases the scheme, fills in the default port and maps each
 * host to one canonical name. It also checks UriBuilder, which percent-encodes only the characters
 * java.net.URI would reject.
 */
package com.raldevik.util;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import org.junit.Test;

public class UriCanonicalizerTest
{
  @Test
  public void schemeLowerCasedPortFilledHostMapped() throws Exception
  {
    assertEquals("http://127.0.0.1:80/a/b?WSDL",
                 UriCanonicalizer.canonicalize("HTTP://localhost/a/b?WSDL", true, true, false, true));
    // https gets its default port 443.
    assertEquals("https://127.0.0.1:443/x",
                 UriCanonicalizer.canonicalize("HTTPS://127.0.0.1/x", true, false, false, true));
    // The one-argument form maps the host through hostToFQN and lower-cases the query.
    assertEquals("http://" + UriCanonicalizer.hostToFQN("localhost") + ":80/a?wsdl",
                 UriCanonicalizer.canonicalize("http://localhost/a?WSDL"));
    // One host, one canonical name, whatever the order of the lookups.
    assertEquals(UriCanonicalizer.hostToFQN("localhost"), UriCanonicalizer.hostToFQN("127.0.0.1"));
    // Because both names map to the same canonical host, the two URLs canonicalize to the same
    // string.
    assertEquals(UriCanonicalizer.canonicalize("http://localhost/a"), UriCanonicalizer.canonicalize("http://127.0.0.1/a"));
  }

  @Test
  public void builderEncodesOnlyWhatUriRejects() throws Exception
  {
    // Spaces, ü and the brackets are encoded; %41 is kept as a valid escape, while the % in front
    // of zz becomes %25.
    assertEquals("http://us%20er@host:80/a%20b/%C3%BC%5B1%5D?x=1&y=%41%25zz#fr%20ag",
                 UriBuilder.encodeURI("http://us er@host:80/a b/\u00fc[1]?x=1&y=%41%zz#fr ag").toString());
    // Escapes already present in a URL are kept as they are, not encoded a second time.
    assertEquals("http://host:80/a%20b?x=%41#f%20g",
                 UriBuilder.newURI(new URL("http://host:80/a%20b?x=%41#f%20g")).toString());
  }
}
