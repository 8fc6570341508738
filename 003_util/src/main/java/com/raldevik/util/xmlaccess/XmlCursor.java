/*
 * Wraps an XmlCursorProvider event source and tracks where each event sits in the tree. Every
 * start-document or start-element event raises depth by one and every end event lowers it, so the
 * document is at depth 1 and its root element at depth 2. For each depth the cursor keeps a
 * running count of nodes started there and the namespace prefixes declared there, which
 * getAllNamespaces merges from the top down. Node data getters delegate to the provider for the
 * current event. makeDom drains events into a DOM Document and can return early at a named
 * element; prime skips ahead to the first start element.
 */
package com.raldevik.util.xmlaccess;

import com.raldevik.util.StringUtil;
import com.raldevik.util.xmlaccess.intrinsics.XmlCursorProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlCursor implements XmlCursorProvider {
	/**
	 * These values match what getNextEvent produces: 0 before any event, 1 after start-document,
	 * and 2 once the root element has started.
	 */
	public static final int DEPTH_INITIAL  = 0;
        public static final int DEPTH_DOCUMENT = DEPTH_INITIAL + 1;
        public static final int DEPTH_DOCMENT_ELEMENT = DEPTH_DOCUMENT + 1;
  
	private XmlCursorProvider provider;
        private int depth;   
	/**
	 * serial[d] counts how many nodes have started at depth d so far; it is not reset when the
	 * cursor leaves that depth, so later siblings get higher numbers.
	 */
	private int[] serial; 
        /**
         * prefixDefs[d] maps a prefix to a namespace URI for declarations on the node open at
         * depth d, with the default namespace under a null key; it is resized together with
         * serial.
         */
        private Map[] prefixDefs;
        private boolean primed = false;
  
        public XmlCursor (XmlCursorProvider provider) {
	    this.provider = provider;
	    this.depth = DEPTH_INITIAL;
	    this.serial = new int[32];
            this.prefixDefs = new Map[32];
        }

        /**
         * Consumes events up to and including the first start element, so afterwards the getters
         * describe the root and depth is normally 2; repeat calls do nothing.
         */
        public void prime () throws IOException, SAXException {
  	   if (!primed) {
             for (int event; (event = getNextEvent()) != XmlCursorProvider.XML_START_ELEMENT;); 
             primed = true;
           }
        }
     
	public int getDepth() { return depth; }
	public int getSerial() { return serial[depth]; }
	public int getSerial(int depth) { return serial[depth]; }
        /**
         * Later depths are copied over earlier ones, so a prefix redeclared deeper wins: xmlns:p=a
         * at depth 2 and xmlns:p=b at depth 3 give p to b for toDepth 3, and p to a for toDepth 2.
         */
        public Map getAllNamespaces (int toDepth) {
           Map all = new HashMap();
           for (int i = 0; i <= toDepth; ++i)
               if (prefixDefs[i] != null)
                  all.putAll(prefixDefs[i]);
           return all;
        }
  
	/**
	 * Depth changes only after the provider has advanced, so inside incrementDepth the attribute
	 * getters already report the new element; other event types leave depth unchanged.
	 */
	public int getNextEvent() throws IOException, SAXException {
          int event = provider.getNextEvent();
          switch (event) { 
        	 case XML_START_DOCUMENT:
                 case XML_START_ELEMENT:
                   incrementDepth();
                   break;
        	 case XML_END_ELEMENT:
                 case XML_END_DOCUMENT:
                   decrementDepth();
                   break;
	 }
	 return event;
       } 

        public String getName() { return provider.getName(); }
        public String getLocalName() { return provider.getLocalName(); }
        public String getNamespaceUri() { return provider.getNamespaceUri(); }
        public Object getValue() { return provider.getValue(); }
        public int    getNodeType() { return provider.getNodeType(); }
        public String getAttr (String ns, String local)
              { return provider.getAttr(ns, local); }
        public Attributes getAllAttrs () { return provider.getAllAttrs(); }
        public String getNamespace (String prefix)
              { return provider.getNamespace(prefix); }
        public void close() { provider.close(); }

        /**
         * The closing node's declarations are cleared before the cursor leaves its depth, so a
         * later sibling at that depth inherits none of them; the map object is kept for reuse.
         */
        private void decrementDepth() {
	    if (prefixDefs[depth] != null) 
		prefixDefs[depth].clear();
	    --depth;
        }

	private void incrementDepth() {
	    ++depth;
            expandSerial(depth);
	    // For <a><b/><c/></a>: start-document sets serial[1]=1, a sets serial[2]=1, and b sets
	    // serial[3]=1; b's end returns the cursor to depth 2, and c then makes serial[3]=2.
	    ++serial[depth]; 

            // record the namespace declarations made at this depth
            Attributes attrs = getAllAttrs();
            // Start-document events may report no attributes; a null list is treated as empty.
            int numAttrs = attrs == null ? 0 : attrs.getLength();
            if (numAttrs > 0) {
                if (prefixDefs[depth] == null) prefixDefs[depth] = new HashMap();
                Map defs = prefixDefs[depth];
                for (int i = 0; i < numAttrs; ++i) 
                   if ("http://www.w3.org/2000/xmlns/".equals(attrs.getURI(i))) {
                      String prefix = attrs.getLocalName(i);
                      if ("xmlns".equals(prefix)) prefix = null;
                      defs.put(prefix, attrs.getValue(i));
                   }
            }
	}

	private void expandSerial (int depth) {
            // Growth doubles the requested depth: reaching depth 32 with the initial 32-slot
            // arrays gives 64 slots. prefixDefs is resized to the same length so both arrays can
            // be indexed by any depth.
            if (serial.length <= depth) {
               int[] newSerial = new int[depth*2];
               System.arraycopy(serial, 0, newSerial, 0, serial.length);
               serial = newSerial;

               Map[] newPrefixDefs = new Map[serial.length];
               System.arraycopy(prefixDefs, 0, newPrefixDefs, 0, prefixDefs.length);
               prefixDefs = newPrefixDefs;
            }
	}

        public Document makeDom () throws IOException, SAXException {
		return makeDom (ParserFeatures.DEFAULT);
        }
  
        public Document makeDom (ParserFeatures features) 
                throws IOException, SAXException {
		return makeDom (features, null, null);
        }
  
	/**
	 * With stopAtName null, reads until XML_END_DOCUMENT and returns the full document. The events
	 * must begin with start-document; an element, text or end event that comes earlier raises
	 * SAXException.
	 */
	public Document makeDom(ParserFeatures features, 
				String stopAtNS, String stopAtName)
                throws IOException, SAXException {
                Document doc = null;
                Node cur = null;
                Node stopAt = null;
  
                for (int event; (event = getNextEvent()) != XmlCursorProvider.XML_END_DOCUMENT;)
                    switch (event) {
                        case XML_START_DOCUMENT:
                           // cur is the node that new children are appended to; it starts at the
                           // document itself.
                           cur = doc = DocumentInstanceFactory.newDocument(features);
                           break;
  
                        case XML_START_ELEMENT:
                           if (doc == null)
                               throw new SAXException("Start element " + getName() + 
                                          " seen before Start document event.");
  
                           // getName is passed as the qualified name, so a prefixed element keeps
                           // its prefix in the DOM.
                           Element elm = doc.createElementNS(getNamespaceUri(), getName());
                           cur.appendChild(elm);
                           cur = elm;
                           Attributes attrs = getAllAttrs();
                           for (int i = 0; attrs != null && i < attrs.getLength(); ++i) {
                                String uri = attrs.getURI(i);
                                // An empty attribute URI means no namespace, so the attribute is
                                // set by local name; any other URI is set with its qualified name,
                                // which keeps xmlns declarations as namespace attributes.
                                if ("".equals(uri)) 
                                    uri = null;
  
                                if (uri == null)
                                   elm.setAttribute
                                         (attrs.getLocalName(i), attrs.getValue(i));
                                else                                        
                                   elm.setAttributeNS(uri, attrs.getQName(i), attrs.getValue(i));
                          }
                          // Records the element whose local name equals stopAtName and whose
                          // namespace matches stopAtNS; if several elements match, the last one
                          // started replaces earlier ones.
                          if (stopAtName != null && stopAtName.equals(elm.getLocalName())
                                                 && StringUtil.compareStrings
					               (elm.getNamespaceURI(), stopAtNS))
                              stopAt = cur;
                          break;
  
                       case XML_CHARACTERS:
                          if (doc == null) 
                               throw new SAXException("Text " + getValue() +
                                             " seen before Start document event.");
  
                          // getValue is converted with toString, so the provider has to supply a
                          // non-null value for character events.
                          cur.appendChild(doc.createTextNode(getValue().toString()));
                          break;
 
                       case XML_END_ELEMENT:
                          if (cur == null) 
                              throw new SAXException("End element " + getName() + 
                                    " seen before Start document/element event.");
                          
                          // Moving to the parent closes the current element; a null parent means
                          // there were more end events than starts.
                          cur = cur.getParentNode();
                          if (cur == null) 
                              throw new SAXException("Unbalanced end element " + getName() + 
                                    " seen before Start document/element event.");
                          // When an end event moves cur back up to the recorded stop element, the
                          // document built so far is returned and no further events are read.
                          if (cur == stopAt)
                              return doc;
                   }
  
                   // end document
                   return doc;
	}
}
