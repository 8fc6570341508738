/*
 * Checks a file-system persistence store end to end. A store is built on a temporary folder's URI,
 * and it creates a folder path, then writes a file through its content stream. The file is read
 * back, listed as the folder's only child and then deleted, and the real disk is checked after
 * each step.
 */
package com.raldevik.util.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistenceStoreTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void createWriteReadListDelete() throws Exception
  {
    File root = tmp.getRoot();
    PersistenceStore store = PersistenceStoreFactory.createPersistenceStore(root.toURI());
    ((PersistenceStoreProvider) store).init();

    PersistenceObject folder = store.locate(store.createPath("/a/b"));
    folder.createFolders();
    assertEquals(PersistenceObjectType.FOLDER, folder.getType());
    PersistenceObject file = store.locate(store.createPath("/a/b/c.txt"));
    file.createObject();
    OutputStream out = file.getContent().getOutputStream();
    out.write("hello".getBytes("UTF-8"));
    out.close();
    // The store path "/a/b/c.txt" must map to a real file of the same relative name under the root
    // folder.
    assertTrue(new File(root, "a/b/c.txt").isFile());

    InputStream in = store.locate(store.createPath("/a/b/c.txt")).getContent().getInputStream();
    ByteArrayOutputStream read = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != -1; ) read.write(c);
    in.close();
    assertEquals("hello", read.toString("UTF-8"));

    PersistenceObject[] children = folder.getChildren();
    assertEquals(1, children.length);
    // The listed child carries the same id as the object made directly, and that id prints as the
    // store path from the root, not as a disk path.
    assertEquals(file.getId(), children[0].getId());
    assertEquals("/a/b/c.txt", children[0].getId().toString());

    file.delete();
    assertFalse(file.exists());
    assertFalse(new File(root, "a/b/c.txt").exists());
  }
}
