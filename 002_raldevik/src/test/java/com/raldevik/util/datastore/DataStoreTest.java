/*
 * Checks that DataTypes maps registered type names and ids in both directions, and that
 * PropertiesWithinUrl cuts a {key=value;...} block off the end of a URL.
 */
package com.raldevik.util.datastore;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataStoreTest
{
  @Test
  public void dataTypeIdsAndNamesBothWays()
  {
    DataTypes.forceInit();
    DataTypes.addTestTypes(new String[] { "test.type.one", "test.type.two" });
    Integer id = DataTypes.getTypeIdByName("test.type.two");
    // Test types receive consecutive ids in the order they are given.
    assertEquals(DataTypes.getTypeIdByName("test.type.one").intValue() + 1, id.intValue());
    assertEquals("test.type.two", DataTypes.getTypeNameById(id));
  }

  @Test
  public void propertiesAreCutFromTheUrl()
  {
    // Only the first = splits a pair, so b is x=y; c has no = and is dropped, which leaves 2
    // properties.
    PropertiesWithinUrl p = new PropertiesWithinUrl("http://h/p{a=1;b=x=y;c}");
    assertEquals("http://h/p", p.getUrl());
    assertEquals("1", p.get("a"));
    assertEquals("x=y", p.get("b"));
    assertEquals(2, p.size());
  }
}
