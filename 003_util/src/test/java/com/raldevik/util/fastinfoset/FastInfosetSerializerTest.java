package com.raldevik.util.fastinfoset;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class FastInfosetSerializerTest
{
  private static byte[] serialize(String xml) throws Exception
  {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    FastInfosetSerializer fi = new FastInfosetSerializer(out);
    fi.put(dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
    fi.close();
    return out.toByteArray();
  }

  private static byte[] bytes(int... values)
  {
    byte[] b = new byte[values.length];
    for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
    return b;
  }

  @Test
  public void repeatedElementNameIsIndexed() throws Exception
  {
    assertArrayEquals(bytes(0xE0, 0x00, 0x00, 0x01, 0x00, // identification, version, no optional parts
                            0x3C, 0x00, 'a',               // element, no attributes, literal name "a"
                            0x3C, 0x00, 'b',               // literal name "b"
                            0xF0,                          // end of b
                            0x01,                          // second b: element name index 2
                            0xFF,                          // end of b, end of a
                            0xF0),                         // end of document
                      serialize("<a><b/><b/></a>"));
  }

  @Test
  public void repeatedAttributeNameAndValueAreIndexed() throws Exception
  {
    assertArrayEquals(bytes(0xE0, 0x00, 0x00, 0x01, 0x00,
                            0x7C, 0x00, 'a',               // element with attributes, literal name "a"
                            0x78, 0x00, 'x',               // attribute, literal name "x"
                            0x40, '1',                     // literal UTF-8 value "1", added to the table
                            0xF0,                          // end of attributes
                            0x7C, 0x00, 'b',
                            0x00,                          // attribute name index 1
                            0x80,                          // attribute value index 1
                            0xFF,                          // end of attributes, end of b
                            0xFF),                         // end of a, end of document
                      serialize("<a x=\"1\"><b x=\"1\"/></a>"));
  }
}
