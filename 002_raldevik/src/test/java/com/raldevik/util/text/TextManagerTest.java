/*
 * Tests text lookup through a chain of bundles. For a shared key the child's text wins, and a key
 * only the parent has falls back to it. A key no bundle has is returned itself, formatted by
 * getFormatted, unless getTextStrict is used, which throws. TextCreator lays out name and value
 * lines, indenting nested ones by four spaces.
 */
package com.raldevik.util.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.MissingResourceException;

import org.junit.Test;

public class TextManagerTest
{
  @Test
  public void lookupThroughParentChainAndKeyFallback()
  {
    TextManager parent = TextManager.getTextManager("com.raldevik.util.text", "TestParentErrors", null, TextManagerTest.class);
    TextManager child = TextManager.getTextManager("com.raldevik.util.text", "TestChildErrors", parent, TextManagerTest.class);
    assertEquals("child 1", child.getText("shared", "1"));
    assertEquals("from parent", child.getText("parent-only"));
    // With no arguments the key comes back untouched, braces and all.
    assertEquals("no bundle has {0}", child.getText("no bundle has {0}"));
    // getFormatted fills {0} even in a key used as its own text.
    assertEquals("no bundle has x", child.getFormatted("no bundle has {0}", "x"));
    try {
      child.getTextStrict("missing");
      fail();
    } catch (MissingResourceException expected) {
    }
  }

  @Test
  public void textCreatorIndentsNestedValues()
  {
    TextCreator tc = new TextCreator();
    tc.addValue("name", "top");
    tc.indent();
    tc.addValue("count", 3);
    tc.outdent();
    tc.addValue("flag", true);
    String text = tc.toString();
    // The pattern allows any separator and trailing spaces but fixes the four-space indent on the
    // count line only.
    assertTrue(text, text.matches("(?s)name\\W+top\\s*\n    count\\W+3\\s*\nflag\\W+true\\s*"));
  }
}
