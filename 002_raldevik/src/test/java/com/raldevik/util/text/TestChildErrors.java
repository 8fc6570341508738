package com.raldevik.util.text;

import java.util.ListResourceBundle;

/** A message bundle for TextManagerTest: the child of the chain. */
public class TestChildErrors extends ListResourceBundle
{
  protected Object[][] getContents()
  {
    return new Object[][] { { "shared", "child {0}" } };
  }
}
