package com.raldevik.util.text;

import java.util.ListResourceBundle;

/** A message bundle for TextManagerTest: the parent of the chain. */
public class TestParentErrors extends ListResourceBundle
{
  protected Object[][] getContents()
  {
    return new Object[][] { { "shared", "parent {0}" }, { "parent-only", "from parent" } };
  }
}
