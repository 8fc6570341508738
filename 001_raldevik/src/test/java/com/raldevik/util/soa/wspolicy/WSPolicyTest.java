/*
 * Builds a WS-Policy expression with an ExactlyOne holding two alternatives, each with one raw DOM
 * assertion element, and attaches a metadata extension. The expression is written to a DOM as
 * Policy in the 2004/09 policy namespace, read back with the same deserializer, and its name,
 * namespace, alternatives, assertions and metadata are compared with what was set.
 */
package com.raldevik.util.soa.wspolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.soa.wspolicy.extensions.IMetaData;
import com.raldevik.util.soa.wspolicy.extensions.WSPolicyExtensionsCreator;
import com.raldevik.util.soa.wspolicy.manager.SOAManager;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A WS-Policy expression with alternatives and metadata, serialised and read back. */
public class WSPolicyTest
{
  @Test
  public void aPolicyWithAlternativesAndMetadataRoundTrips() throws Exception
  {
    // The policy manager is given the extensions manager class, and the metadata set below comes
    // from those extensions.
    Deserializer deser = new SOAManager(new Class[] { com.raldevik.util.soa.wspolicy.extensions.manager.SOAManager.class })
        .getDeserializer();
    IWSPolicyExpression policy = WSPolicyCreator.newWSPolicyExpression(deser);
    policy.setName("p1");
    policy.setTargetNamespace("urn:policies");
    IWSPExactlyOne exactlyOne = WSPolicyCreator.newWSPExactlyOne(deser);
    TypedList alternatives = new TypedList(IWSPolicyAlternative.class);
    for (String assertion : new String[] { "<a:secure xmlns:a='urn:a'/>", "<a:plain xmlns:a='urn:a'/>" })
    {
      IWSPolicyAlternative alternative = WSPolicyCreator.newWSPolicyAlternative(deser);
      TypedList assertions = new TypedList(Element.class);
      // Assertions are kept as plain DOM Elements, parsed from each snippet and stored in a
      // TypedList of Element.
      assertions.add(DocumentInstanceFactory.create(assertion, false).getDOM().getDocumentElement());
      alternative.setAssertions(assertions);
      alternatives.add(alternative);
    }
    exactlyOne.setAll(alternatives);
    policy.setExactlyOne(exactlyOne);
    IMetaData meta = WSPolicyExtensionsCreator.newMetaData(deser);
    meta.setMetadataDocument(DocumentInstanceFactory.create("<m:info xmlns:m='urn:m'>v1</m:info>", false).getDOM().getDocumentElement());
    policy.setMetaData(meta);

    Document doc = DocumentInstanceFactory.newDocument();
    Utilities.serialize(policy, doc, new NamespaceGenerator(), "http://schemas.xmlsoap.org/ws/2004/09/policy", "Policy");
    IWSPolicyExpression back = WSPolicyCreator.newWSPolicyExpression(deser);
    back.deserialize(deser, doc.getDocumentElement(), null);

    assertEquals("p1", back.getName());
    assertEquals("urn:policies", back.getTargetNamespace());
    TypedList readAlternatives = back.getExactlyOne().getAll();
    assertEquals(2, readAlternatives.size());
    // The second alternative must still hold the "plain" assertion, so both the order of the
    // alternatives and their elements survive.
    Element plain = (Element) ((IWSPolicyAlternative) readAlternatives.get(1)).getAssertions().get(0);
    assertEquals("plain", plain.getLocalName());
    // The metadata element is compared by its text content, "v1".
    assertEquals("v1", back.getMetaData().getMetadataDocument().getTextContent());
    assertSame(IWSPolicyExpression.class, deser.getInterfaceForSchemaType(IWSPolicyExpression.s_schemaType));
  }
}
