/*
 * Drives UIBuilder with a schema whose element declarations carry ui: hints and a soa:encrypted
 * flag. The builder keeps state: setSchema comes first, then a source is either generated or set,
 * and validate, validateMetaValues and evaluateMetaValues work on the current source. The first
 * test checks that a generated document holds the hinted defaults, keeps the secret encrypted,
 * fills in a duration, passes validation and keeps the ui:label annotation. The second checks
 * validation of a good and a bad source, then meta values resolved through a MetaValueCallback.
 */
package com.raldevik.util.xmlschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.util.security.EncryptionEngine;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import java.util.ArrayList;
import org.junit.Test;
import org.w3c.dom.Element;

/** A settings document and its UI hints, generated from a schema. */
public class UIBuilderTest
{
  /**
   * Only host, port and secret have ui:defaultValue hints, and only secret is flagged
   * soa:encrypted. wait has a duration type and no hint.
   */
  static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:set' xmlns:s='urn:set'"
      + " xmlns:ui='http://www.raldevik.com/uiBuilder' xmlns:soa='http://namespace.raldevik.com/soa' elementFormDefault='qualified'>"
      + "<xs:complexType name='SettingsType'><xs:sequence>"
      + "<xs:element name='host' type='xs:string' ui:label='Host name' ui:defaultValue='localhost'/>"
      + "<xs:element name='port' type='xs:int' ui:defaultValue='8080'/>"
      + "<xs:element name='secret' type='xs:string' soa:encrypted='true' ui:defaultValue='pw'/>"
      + "<xs:element name='wait' type='xs:duration'/>"
      + "</xs:sequence></xs:complexType><xs:element name='Settings' type='s:SettingsType'/></xs:schema>";

  @Test
  public void theSettingsDocumentHoldsTheDefaultsOfTheHints() throws Exception
  {
    UIBuilder builder = new UIBuilder();
    builder.setSchema(XSD);
    // The root is named by local name and namespace. The third argument is null.
    DocumentInstance generated = builder.generateDocument("Settings", "urn:set", null);
    Element settings = generated.getDOM().getDocumentElement();
    assertEquals("localhost", DOM.getText(DOM.getChild(settings, "urn:set", "host")));
    assertEquals("8080", DOM.getText(DOM.getChild(settings, "urn:set", "port")));
    Element secret = (Element) DOM.getChild(settings, "urn:set", "secret");
    // The generated secret element carries encrypted="true" in UIBuilder's namespace, not in the
    // soa namespace used in the schema.
    assertEquals("true", secret.getAttributeNS(UIBuilder.UIB_NAMESPACE, "encrypted"));
    // The element text is the encrypted form of the default. Decrypting it gives back "pw".
    assertEquals("pw", EncryptionEngine.decrypt(DOM.getText(secret)));
    // The generated document, a duration default among its values, passes the builder's own validation.
    assertEquals("PT1H", DOM.getText(DOM.getChild(settings, "urn:set", "wait")));
    builder.setSource(generated);
    assertTrue(builder.validate());

    // The particle of SettingsType is a group, and its first item is the host declaration.
    XSElementDeclaration host = (XSElementDeclaration) ((XSGroup) builder.getXSSchema()
        .getComplexType(new QName("urn:set", "SettingsType")).getParticle()).getItems().iterator().next();
    // ui:label is not a schema attribute, so it is kept among the unhandled attributes under its
    // namespace-qualified name.
    assertEquals("Host name", host.getUnhandledAttributes().get(new QName(UIBuilder.UIB_NAMESPACE, "label")));
    assertEquals(UIBuilder.UIB_NAMESPACE, host.getNamespace("ui"));
  }

  @Test
  public void validationReportsABadValue() throws Exception
  {
    UIBuilder builder = new UIBuilder();
    builder.setSchema(XSD);
    // Every value fits its type, port being the int 1 and wait the duration PT1M, so validation
    // passes.
    builder.setSource("<s:Settings xmlns:s='urn:set'><s:host>h</s:host><s:port>1</s:port><s:secret>x</s:secret><s:wait>PT1M</s:wait></s:Settings>");
    assertTrue(builder.validate());
    builder.setSource("<s:Settings xmlns:s='urn:set'><s:host>h</s:host><s:port>many</s:port><s:secret>x</s:secret><s:wait>PT1M</s:wait></s:Settings>");
    try
    {
      builder.validate();
      fail("bad value accepted");
    }
    catch (UIBuilderException e)
    {
      // The cause's message quotes the rejected value, 'many', which is not a valid xs:int for
      // port.
      assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("'many'"));
    }

    // Validating the meta values leaves them in the source, and a later evaluation fills them in.
    MetaValueCallback config = new MetaValueCallback()
    {
      // Only the root name "cfg" resolves, to "root". Any property then maps to "db." plus its
      // name, so cfg.host evaluates to "db.host".
      public Object getRootObject(String name) { return "cfg".equals(name) ? "root" : null; }
      public Object getObjectProperty(Object instance, String propName) { return "db." + propName; }
      public Class getRootClass(String name) { return "cfg".equals(name) ? String.class : null; }
      public Class getPropertyClass(Class objClass, String propName) { return String.class; }
      public char getSpecialIdCharacter() { return '_'; }
      public String getInstruments(String classname, ArrayList elements) { return null; }
    };
    builder.setSource("<s:Settings xmlns:s='urn:set' xmlns:ui='" + UIBuilder.UIB_NAMESPACE + "'><s:host ui:metaValue='cfg.host'>h</s:host>"
        + "<s:port>1</s:port><s:secret>x</s:secret><s:wait>PT1M</s:wait></s:Settings>");
    // An empty string means no problems were reported. The assertion after this checks that the
    // meta value is still present in the source.
    assertEquals("", builder.validateMetaValues(config).toString());
    assertTrue(builder.containsMetaValues());
    assertEquals("", builder.evaluateMetaValues(config).toString());
    // Evaluation replaces host's text "h" with "db.host", the value the callback returns for
    // cfg.host.
    assertEquals("db.host", DOM.getText(DOM.getChild(builder.getSource().getDOM().getDocumentElement(), "urn:set", "host")));
  }
}
