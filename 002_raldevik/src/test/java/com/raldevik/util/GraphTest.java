/*
 * Covers two graph utilities. GraphValidation walks the objects reachable from a root and counts
 * instances of a class that are missing from an identity map of allowed objects. DirectedGraph
 * keeps keyed nodes joined by edges, and returns the node values in topological order or throws
 * LoopException naming the keys of a cycle.
 */
package com.raldevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;

import org.junit.Test;

public class GraphTest
{
  static class Leaf
  {
  }

  /**
   * Holds one Leaf in a field and another inside a List, so validation has to look into collection
   * elements as well as fields.
   */
  static class Holder
  {
    Leaf listed = new Leaf();
    List more = new ArrayList(Arrays.asList(new Object[] { "x", new Leaf() }));
  }

  @Test
  public void validationFindsUnlistedInstance()
  {
    Holder root = new Holder();
    IdentityHashMap valid = new IdentityHashMap();
    // The map is keyed by identity, so only this exact Leaf counts as allowed, not any equal one.
    valid.put(root.listed, root.listed);
    GraphValidation gv = new GraphValidation();
    // Only the Leaf in the list is unlisted, so one bad object is counted and its class name is
    // recorded.
    assertEquals(1, gv.validate(root, Leaf.class, valid));
    assertTrue(gv.getBadObjects().contains(Leaf.class.getName()));

    valid.put(root.more.get(1), root.more.get(1));
    GraphValidation again = new GraphValidation();
    assertEquals(0, again.validate(root, Leaf.class, valid));
    // When nothing bad is found, getBadObjects returns null rather than an empty collection.
    assertNull(again.getBadObjects());
  }

  @Test
  public void topologicalOrderAndLoop() throws Exception
  {
    DirectedGraph g = new DirectedGraph();
    g.addNode("c", "C");
    g.addNode("a", "A");
    g.addNode("b", "B");
    g.addEdge("a", "b");
    g.addEdge("b", "c");
    // The nodes were added as c, a, b, so the order must come from the edges a to b to c, not from
    // insertion.
    List order = g.getTopologicalOrder();
    assertTrue(order.indexOf("A") < order.indexOf("B"));
    assertTrue(order.indexOf("B") < order.indexOf("C"));

    g.addEdge("c", "a");
    try {
      g.getTopologicalOrder();
      fail();
    } catch (DirectedGraph.LoopException e) {
      // Adding c to a closes a three-node cycle, and the exception carries all three keys.
      assertEquals(3, e.getLoopKeys().size());
    }
  }

  @Test
  public void removedNodeLeavesNoEdges() throws Exception
  {
    DirectedGraph g = new DirectedGraph();
    g.addNode("a", "A");
    g.addNode("b", "B");
    g.addNode("c", "C");
    g.addEdge("a", "b");
    // The edge from a to b is added twice.
    g.addEdge("a", "b");
    g.addEdge("b", "c");
    // After b is removed, c has no parent left and B is gone from the order.
    g.removeNode("b");
    assertFalse(g.getParentsKeys("c").hasNext());
    assertFalse(g.getTopologicalOrder().contains("B"));
  }
}
