package com.raldevik.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This is the main class that defines a directed graph (digraph).  'Directed
 * Graph' object provides the basic operations on a graph like adding, removing
 * a node, checking an edge exists or not, connecting two nodes, and 
 * traversing the graph.
 * 
 * This class allows us to build a set of nodes.  This class is good for 
 * structures where the edges establish a partial ordering.  The order is
 * fully or partially established by the directed edges in the graph.
 * <br> If a loop occurs in a Directed Graph then it is not allowed to
 * use this kind of graph for purposes like getting the Topological Ordering.
 * But this class has other operations like adding, removing a node and getting
 * paths along a graph which are outside the scope of this operations.
 */

public class DirectedGraph {    
    private static final String CLASS_NAME = "com.raldevik.util.DirectedGraph";
    // ? The nodeCount variable could be removed, as nodes.size() is available.
    HashMap keyNodeTable = new HashMap();
    /**
     * Kept equal to nodes.size() by addNode, removeNode and clear; the ordering loops and
     * TotalOrder's arrays index by it.
     */
    int nodeCount = 0;
    /**
     * Nodes in insertion order; every traversal and getValueList start from them in this order.
     */
    ArrayList nodes = new ArrayList();

    public class DynamicGraphException extends Exception {
    }
    
    /**
     * Thrown when creating a node that has same key as another node.  Keys
     * must be unique within any DirectedGraph.  This exception returns the 
     * Key, Existing value and duplicate value.
     */
    public class DuplicateKeyException extends DynamicGraphException {
        Object key;
        Object existingValue;
        Object duplicateValue;

        DuplicateKeyException(Object key, Object value, Object dupValue) {
            this.key = key;
            existingValue = value;
            duplicateValue = dupValue;
        }

        public Object getKey() {
            return key;
        }

        public Object getExistingValue() {
            return existingValue;
        }

        public Object getDuplicateValue() {
            return duplicateValue;
        }
    }

    /**
     * Thrown when a key does not name a node of the graph.
     */
    public class UnknownKeyException extends DynamicGraphException {
        Object key;

        UnknownKeyException(Object key) {
            this.key = key;
        }

        public Object getKey() {
            return key;
        }
    }

    /**
     * Thrown when a depth first search of the graph detects a loop.
     * This is thrown by getTotalOrder(), getReverseTopologicalOrder() methods.
     */
    public class LoopException extends DynamicGraphException {
        /**
         * Filled while depthFirst unwinds: each frame adds its node until a node already listed
         * comes back, which closes the cycle and stops adding. For A->B->C->A started at A the
         * keys come out A, C, B; for X->A->B->A they are A, B and X is left out.
         */
        ArrayList loop = new ArrayList();
        boolean add = true;

        LoopException(Node node) {
            loop.add(node);
        }

        void addNode(Node node) {
            if (add) {
                if (loop.contains(node)) {
                    add = false;
                } else {
                    loop.add(node);
                }
            }
        }

        /**
         * Get a List of the keys of the nodes in the loop
         */
        public List getLoopKeys() {
            ArrayList rval = new ArrayList();

            for (int i = 0; i < loop.size(); i++) {
                rval.add(((Node) loop.get(i)).getKey());
            }
            return rval;
        }

        /**
         * Get a List of the value of the nodes in the loop
         */
        public List getLoopValues() {
            ArrayList rval = new ArrayList();

            for (int i = 0; i < loop.size(); i++) {
                rval.add(((Node) loop.get(i)).getValue());
            }
            return rval;
        }
    }

    /** 
     * Thrown when a depth first search reveals that two nodes are not ordered.
     * This may suggest incorrect directed edges or multiple root nodes.
     * This is thrown by getTotalOrder() method.
     */
    public class PartialOrderException extends DynamicGraphException {

        /**
         * The two nodes given the same position; node1 held it first.
         */
        Node node1;
        Node node2;

        PartialOrderException nextSibling;
        PartialOrderException firstSibling;
        PartialOrderException lastSibling;

        PartialOrderException(PartialOrderException p, Node node1, Node node2) {
            // Each new conflict points at the one recorded before it, so getNext walks from the
            // latest conflict back to the first.
            nextSibling = p;
            if (p != null) {
                lastSibling = p.lastSibling;
            }
            this.node1 = node1;
            this.node2 = node2;
        }

        void add(PartialOrderException p) {
            if (lastSibling != null) {
                lastSibling.nextSibling = p;
            }
            lastSibling = p.lastSibling;
        }

        /**
         * Returns the next exception in the chain, or null. 
         */
        public PartialOrderException getNext() {
            return nextSibling;
        }

        /**
         * If we wan't to get the key in error for further use then use this. 
         */
        public Object getFirstKey() {
            return node1.getKey();
        }

        /**
         * If we wan't to get the key in error for further use then use this. 
         */
        public Object getSecondKey() {
            return node2.getKey();
        }

        /**
         * If we wan't to get the Value in Error for further use then use this. 
         */
        public Object getFirstValue() {
            return node1.getValue();
        }

        /**
         * If we wan't to get the Value in Error for further use then use this.  
         */
        public Object getSecondValue() {
            return node2.getValue();
        }
    };

    /**
     * A null key or value is an IllegalArgumentException; a duplicate key throws
     * DuplicateKeyException and leaves the graph unchanged.
     */
    public synchronized void addNode(Object key, Object value)
        throws DuplicateKeyException {

        if (key == null || value == null) {
            String msg = "Illegal call to " + CLASS_NAME + ".addNode.";
            if (key == null) {
                msg += " The key parameter is null.";
            }
            if (value == null) {
                msg += " The value parameter is null.";
            }
            throw new IllegalArgumentException(msg);
        }

        Node existing = (Node) keyNodeTable.get(key);

        if (existing != null) {
            throw new DuplicateKeyException(key, existing.getValue(), value);
        }
        Node node = new Node(key, value);

        keyNodeTable.put(key, node);
        nodeCount++;
        nodes.add(node);
    }

    /**
     * An absent key throws UnknownKeyException rather than returning null.
     */
    public synchronized Object getNodeValue(Object key) 
        throws UnknownKeyException {

        if (key == null) {
            String msg = "Illegal call to " + CLASS_NAME + ".getNodeValue.";
            if (key == null) {
                msg += " The key parameter is null.";
            }
            throw new IllegalArgumentException(msg);
        }

        Node existing = (Node) keyNodeTable.get(key);

        if (existing == null) {
            throw new UnknownKeyException(key);
        }
        return existing.getValue();
    }

    public synchronized Object removeNode(Object key)
        throws UnknownKeyException {

        if (key == null) {
            String msg = "Illegal call to " + CLASS_NAME + ".removeNode.";
            if (key == null) {
                msg += " The key parameter is null.";
            }
            throw new IllegalArgumentException(msg);
        }

        Node existing = (Node) keyNodeTable.get(key);

        if (existing == null) {
            throw new UnknownKeyException(key);
        }
        keyNodeTable.remove(key);
        nodeCount--;
        nodes.remove(existing);

        // When a node is removed, it's object reference have to removed from
        // other objects in the children lists.
        Node n;
        // The removed node is already out of nodes; each remaining node drops its edges to it, and
        // maybeRemoveChild also takes that node out of the removed node's parent list.
        for (int i = 0, size = nodes.size(); i < size; i++) {
            n = (Node) nodes.get(i);
            while (n.hasChild(existing)) {
                n.maybeRemoveChild(existing);
            }
        }
        while (!existing.children.isEmpty()) {
            existing.maybeRemoveChild((Node) existing.children.getFirst());
        }
        return existing.getValue();
    }

    public synchronized void clear() {
        // Fresh collections rather than clearing, so a key set returned earlier by getKeySet keeps
        // showing the old keys.
        keyNodeTable = new HashMap();
        nodeCount = 0;
        nodes = new ArrayList();
    }

    /**
     * Query to check whether the caller has a node by the given key.
     */
    public synchronized boolean hasNode(Object key) {
        // Null keys are never stored, so a null key gives false.
        return keyNodeTable.containsKey(key);
    }

    /**
     * Adds a directed link from the parent node to the child node determined by the given keys. 
     * The visualized view of link should be from parent to child.
     * @param parentKey
     * @param childKey
     * @throws UnknownKeyException
     */
    public synchronized void addEdge(Object parentKey, Object childKey)
        throws UnknownKeyException {

        if (parentKey == null || childKey == null) {
            String msg = "Illegal call to " + CLASS_NAME + ".addEdge.";
            if (parentKey == null) {
                msg += " The parentKey parameter is null.";
            }
            if (childKey == null) {
                msg += " The childKey parameter is null.";
            }
            throw new IllegalArgumentException(msg);
        }

        Node parent = (Node) keyNodeTable.get(parentKey);
        Node child = (Node) keyNodeTable.get(childKey);

        if (parent == null) {
            throw new UnknownKeyException(parentKey);
        }
        if (child == null) {
            throw new UnknownKeyException(childKey);
        }
        // No check for an existing edge or a self-edge: adding the same edge twice records it
        // twice, and a self-edge makes the ordering methods throw LoopException.
        parent.addChild(child);
    }

    /**
     * Check if a direct link exists between the provided keys. 
     */
    public synchronized boolean hasEdge(Object parentKey, Object childKey) {
        // Unknown keys give false here, whereas containsChild throws.
        Node parent = (Node) keyNodeTable.get(parentKey);
        Node child = (Node) keyNodeTable.get(childKey);

        if (parent == null || child == null) {
            return false;
        }
        return parent.hasChild(child);
    }

    /**
     * Not synchronized. The iterator runs over the node's live child list, so changing the graph
     * while iterating may make it throw ConcurrentModificationException; remove is unsupported.
     */
    public Iterator getChildren(Object key) 
        throws UnknownKeyException {

        Node node = (Node) keyNodeTable.get(key);

        if (node == null) {
            throw new UnknownKeyException(key);
        }
        return node.childrenValueIterator();
    }

    /**
     * Query to check the direct link whether there is a child of first node is matching with the given key.
     */
    public boolean containsChild(Object parentKey, Object childKey) 
        throws UnknownKeyException {

        Node parent = (Node) keyNodeTable.get(parentKey);

        if (parent == null) {
            throw new UnknownKeyException(parentKey);
        }

        Node child = (Node) keyNodeTable.get(childKey);

        if (child == null) {
            throw new UnknownKeyException(childKey);
        }
        return parent.hasChild(child);
    }

    public Iterator getParents(Object key) 
        throws UnknownKeyException {

        Node node = (Node) keyNodeTable.get(key);

        if (node == null) {
            throw new UnknownKeyException(key);
        }
        return node.parentValueIterator();
    }

    public Iterator getChildrenKeys(Object key) 
        throws UnknownKeyException {

        Node node = (Node) keyNodeTable.get(key);

        if (node == null) {
            throw new UnknownKeyException(key);
        }
        return node.childrenKeyIterator();
    }

    public Iterator getParentsKeys(Object key) 
        throws UnknownKeyException {

        Node node = (Node) keyNodeTable.get(key);

        if (node == null) {
            throw new UnknownKeyException(key);
        }
        return node.parentKeyIterator();
    }

    /**
     * Returns an iterator over the keys of all nodes.
     */
    public Iterator getAllNodes() {
        return new NodeKeyIterator(nodes.iterator());
    }

    /**
     * The result will contain only the keys of the nodes of the graph.
     */
    public Set getKeySet() {
        // A live view backed by the key table, not a copy.
        return keyNodeTable.keySet();
    }

    /**
     * The result will contain only the values of the nodes of the graph.
     */
    public List getValueList() {
        // Values in insertion order.
        ArrayList rval = new ArrayList(nodeCount);

        for (int i = 0; i < nodeCount; i++) {
            Node n = (Node) nodes.get(i);

            rval.add(n.getValue());
        }
        return rval;
    }

    /**
     * If the graph Direction and ordering satisfying a total order then it 
     * will allows to use this method. Otherwise it will raise an 
     * exception.
     */
    public synchronized List getTotalOrder()
        throws LoopException, PartialOrderException {
        
        // Clears visited flags and positions left by any earlier traversal; without it every node
        // would be skipped and the result would hold only nulls.
        resetNodes();
        TotalOrder order = new TotalOrder();
        // Each node starts a traversal in insertion order; nodes already reached are skipped, so
        // no node gets a position twice.
        for (int i = 0; i < nodeCount; i++) {
            Node n = (Node) nodes.get(i);
            try {
                n.depthFirst(order);
            } catch (LoopException le) {
                throw le;
            } catch (PartialOrderException pe) {
                throw pe;
            } catch (DynamicGraphException de) {
                // We won't get here.  This exception can't be thrown by
                // TotalOrder operation.
                throw new IllegalStateException("Unexpected exception " + de);
            }
        }
        // Throws the latest PartialOrderException if two nodes shared a position; otherwise a
        // fixed-size list indexed by position.
        return order.getOrderValues();
    }

    /**
     * Get an ordering of the nodes where each node comes after its parents.
     */
    public synchronized List getTopologicalOrder()
        throws LoopException {

        // Reversing the post-order puts every parent before its children: for A->B the impl yields
        // B, A and this returns A, B.
        ArrayList values = getReverseTopologicalOrderImpl();
        int num = values.size();
        ArrayList rval = new ArrayList(num);

        for (int i = num - 1; i >= 0; i--) {
            rval.add(((Node) values.get(i)).getValue());
        }
        return rval;
    }

    /**
     * Just like getTopologicalOrder, except keys are returned in the list
     * rather than values.
     */
    public synchronized List getTopologicalOrderKeys()
        throws LoopException {

        ArrayList values = getReverseTopologicalOrderImpl();
        int num = values.size();
		ArrayList rval = new ArrayList(num);

        for (int i = num - 1; i >= 0; i--) {
            rval.add(((Node) values.get(i)).getKey());
        }
        return rval;
    }

    public synchronized List getReverseTopologicalOrder()
        throws LoopException {

        // A fresh list each call, turned from nodes into values in place. This local hides the
        // field.
        ArrayList nodes = getReverseTopologicalOrderImpl();
        int num = nodes.size();

        for (int i = 0; i < num; i++) {
            nodes.set(i, ((Node) nodes.get(i)).getValue());
        }
        return nodes;
   }

	private ArrayList getReverseTopologicalOrderImpl()
		 throws LoopException {

        // Needed for the same reason as in getTotalOrder.
        resetNodes();
        PartialOrder order = new PartialOrder();
  
        for (int i = 0; i < nodeCount; i++) {
            Node n = (Node) nodes.get(i);
            try {
                n.depthFirst(order);
            } catch (LoopException e) {
                throw e;
            } catch (DynamicGraphException d) {
                // The PartialOrder operation can't create exceptions.
                throw new RuntimeException(d.toString());
            }
        }
        // Post-order: each node comes after all of its descendants.
        return order.getValues();
     }

    private void resetNodes() {
        Node node;
        for (int i = 0; i < nodeCount; i++) {
            node = (Node) nodes.get(i);
            node.reset();
        }
    }

    /**
     * Query for connectedness between two nodes.
     */
    public synchronized boolean isReachable(String startingNodeKey, String tofindKey)
        throws UnknownKeyException, LoopException {

        Node startingNode = (Node) keyNodeTable.get(startingNodeKey);

        if (startingNode == null) {
            throw new UnknownKeyException(startingNodeKey);
        }
        Node child = (Node) keyNodeTable.get(tofindKey);

        if (child == null) {
            throw new UnknownKeyException(tofindKey);
        }
        
        resetNodes();
        ReachableTest test = new ReachableTest(child);
        try {
            // Stops as soon as the target is met, since beforeVisitChildren then returns false.
            startingNode.depthFirst(test);
        } catch (LoopException l) {
            throw l;
        } catch (DynamicGraphException d) {
            // The ReachableTest operation can't create exceptions.
            throw new IllegalStateException("Unexpected exception " + d);
        }
        return test.wasFound();
    }
    
    // Nested classes
    class NodeKeyIterator implements Iterator {
        Iterator list;

        NodeKeyIterator(Iterator nodeList) {
            list = nodeList;
        }

        public boolean hasNext() {
            return list.hasNext();
        }

        public Object next() {
            return ((Node) list.next()).getKey();
        }

        public void remove() {
            throw new UnsupportedOperationException("remove");
        }
    }

    class NodeValueIterator implements  Iterator{

        Iterator list;

        NodeValueIterator(Iterator nodeList) {
            list = nodeList;
        }

        public boolean hasNext() {
            return list.hasNext();
        }

        public Object next() {
            return ((Node) list.next()).getValue();
        }

        public void remove() {
            throw new UnsupportedOperationException("remove");
        }
    }

    /**
     * order is -1 until the node finishes; a visited node with a negative order is still on the
     * current traversal path.
     */
    class Node {
        Object key;
        Object value;
        LinkedList children = new LinkedList();
        LinkedList m_parents = new LinkedList();
        boolean visited;
        int order;

        Node(Object key, Object value) {
            this.key = key;
            this.value = value;
            reset();
        }

        Object getKey() {
            return key;
        }

        Object getValue() {
            return value;
        }

        Iterator childrenKeyIterator() {
            return new NodeKeyIterator(children.iterator());
        }

        Iterator childrenValueIterator() {
            return new NodeValueIterator(children.iterator());
        }

        Iterator parentKeyIterator() {
            return new NodeKeyIterator(m_parents.iterator());
        }

        Iterator parentValueIterator() {
            return new NodeValueIterator(m_parents.iterator());
        }

        void reset() {
            visited = false;
            order = -1;
        }

        /**
         * Keeps the parent and child lists mirrored; maybeRemoveChild undoes both sides.
         */
        void addChild(Node child) {
            children.add(child);
            child.addParent(this);
        }

        private void addParent(Node parent) {
            m_parents.add(parent);
        }

        boolean hasChild(Node child) {
            return children.contains(child);
        }

        boolean hasParent(Node parent) {
            return m_parents.contains(parent);
        }

        /**
         * Removes one occurrence from each side; a node that is not a child leaves both lists
         * unchanged.
         */
        void maybeRemoveChild(Node child) {
            children.remove(child);
            child.removeParent(this);
        }

        private void removeParent(Node parent) {
            m_parents.remove(parent);
        }

        /**
         * This will traverse a Graph in depth first order from the current node
         * performing operation.
         * @return boolean indicating whether the traversal should continue.
         */
        boolean depthFirst(NodeOperation op) throws DynamicGraphException {
            
            if (!visited) {
                visited = true;
                
                // A false from either hook aborts the whole traversal, passing up through every
                // frame.
                if (!op.beforeVisitChildren(this)) { // return false
                    return false;
                }
                
                if (children.size() > 0) {
                    try {
                        for (int i = 0; i < children.size(); i++) {
                            Node child = (Node) children.get(i);
                            
                            if (!child.depthFirst(op)) {
                                return false;
                            }
                        }
                    } catch (LoopException l) {
                        // Each frame on the way out adds its node, so the exception ends up
                        // listing the cycle.
                        l.addNode(this);
                        throw l;
                    }
                }
                
                if (!op.afterVisitChildren(this)) { // return false
                    return false;
                }
                
                // Marks the node finished: TotalOrder has already stored a position of 0 or more,
                // and PartialOrder gets 1 here.
                if (op.detectLoops() && order < 0) {
                    order = 1;
                }
            } else if (op.detectLoops() && order < 0) {
                throw new LoopException(this);
            }

            return true;
        }
    }

    /**
     * Hooks run before and after a node's children; returning false from either stops the
     * traversal. detectLoops turns on throwing LoopException when a cycle is met.
     */
    interface NodeOperation {
        public boolean beforeVisitChildren(Node node)
            throws DynamicGraphException;

        public boolean afterVisitChildren(Node node)
            throws DynamicGraphException;

        public boolean detectLoops();
    }

    /**
     * Collects each node after its children, giving reverse topological order.
     */
    class PartialOrder implements NodeOperation {

        private ArrayList m_values = new ArrayList();

        public boolean beforeVisitChildren(Node node)
            throws DynamicGraphException {

            return true;
        }

        public boolean afterVisitChildren(Node node)
            throws DynamicGraphException {

            m_values.add(node);
            return true;
        }

        public boolean detectLoops() {
            return true;
        }

        public ArrayList getValues() {
            return m_values;
        }
    }

    /**
     * Gives each node the position just before its lowest-positioned child; the order is total
     * only if no two nodes claim the same position.
     */
    class TotalOrder implements NodeOperation {
        Node[] m_orderedNodes;
        Object[] m_orderedValues;
        PartialOrderException m_partialException;

        /**
         * Sized from nodeCount when created; positions index these arrays directly.
         */
        TotalOrder() {
            m_orderedNodes = new Node[nodeCount];
            m_orderedValues = new Object[nodeCount];
        }

        public boolean detectLoops() {
            return true;
        }

        public boolean beforeVisitChildren(Node node) {
            return true;
        }

        public boolean afterVisitChildren(Node node)
            throws DynamicGraphException {

            int order;
            
            // Leaves take the last position. Example with nodeCount 3 and A->B->C: C gets 2, B 1,
            // A 0. A second leaf would also get 2 and be recorded as a conflict.
            if (node.children.size() == 0) {
                order = nodeCount - 1;
            } else {
                // All children are finished before this runs, so each child order is already set.
                int min = -1;
                for (int i = 0; i < node.children.size(); i++) {
                    Node child = (Node) node.children.get(i);
                    if (min < 0 || child.order < min) {
                        min = child.order;
                    }
                }
                order = min - 1;
            }
            
            node.order = order;

            if (m_orderedNodes[order] != null) {
                // Multiple nodes have the same position in the order, so
                // the order is only partial.
                m_partialException = new PartialOrderException(
                    m_partialException, m_orderedNodes[order], node);
            } else {
                m_orderedNodes[order] = node;
                m_orderedValues[order] = node.value;
            }

            return true;
        }

				        
        /**
		 * Returns the nodes in total order.
		 * @return List of Nodes in the totalOrder List.
	    */
        public List getOrderNodes()
            throws PartialOrderException {

            if (m_partialException != null) {
                throw m_partialException;
            }
            return Arrays.asList(m_orderedNodes);
        }

        /** 
		 * Returns the node values in total order.
		 * @return List of values for Nodes in the totalOrder List.
	     */
        public List getOrderValues()
            throws PartialOrderException {

            if (m_partialException != null) {
                throw m_partialException;
            }
            return Arrays.asList(m_orderedValues);
        }
    }

    class ReachableTest implements NodeOperation {

        private Node m_tofind;
        private boolean m_found;

        ReachableTest(Node tofind) {
            m_tofind = tofind;
        }

        public boolean beforeVisitChildren(Node node)
            throws DynamicGraphException {

            // Returning false halts the search, so no further nodes are visited.
            if (node == m_tofind) {
                m_found = true;
                return false;
            }
            return true;
        }

        public boolean afterVisitChildren(Node node)
            throws DynamicGraphException {

            return true;
        }

        public boolean detectLoops() {
            return false;
        }

        /**
		  * Returns true if the node to find was reached during the traversal.
		  */
        public boolean wasFound() {
            return m_found;
        }
    };

}
