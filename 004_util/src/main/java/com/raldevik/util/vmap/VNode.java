package com.raldevik.util.vmap;

import com.raldevik.util.StringUtil;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xmlaccess.NamespaceMap;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class represents the node in a "virtual map tree". The tree
 * nodes represent the XML elements in an XML object, enabling UI controls
 * to display them accordingly.
 */
public class VNode {

  // Instance Data
  /** The owner of this element (parent node). */
  private VNode parent;
  /** The next virtual node beside this node. */
  private VNode nextSibling;
  /** The previous virtual node beside this node. */
  private VNode prevSibling;
  /** The first child of this virtual node. */
  private VNode firstChild;
  /** The last child of this virtual node. */
  private VNode lastChild;

  /** The name of this virtual node (the name of the XML Element). */
  private String name;
  /** The value stored in this virtual node. */
  private String value;
  /** The prefix attributed to this virtual element. */
  private String prefix;
  /** The data type of the array elements held by this virtual node. */
  private String arrayDataType;
  /** The prefix of the array data type of this virtual node. */
  private String arrayTypePrefix;
  
  /** The default indent. */
  public static final String INDENT = "  ";
  
  /** The attributes of this element. */
  private ArrayList attributes;

  /** The color code applied to this element to represent its children. */
  private int colorCode;
  /** The indentation level used together with the color code. */
  private int colorCodeIndent;
  /** A boolean to indicate whether this virtual node is an RPC wrapper. */
  private boolean bRpcWrapper;
  /** A list of namespaces associated with this virtual node. */
  private NSPair nsFirst;
  /** The number of generated namespace prefixes. */
  private int generatedNamespaces;

  /** Reference to a node of a DOM tree. */
  private Node node; 
  
  /** The id referenced by the <code>href</code> attribute of this node. */
  private String idValue; 
  /** The element referenced by the <code>href</code> attribute of this node,
   * if it could be resolved in the owner document. */
  private Node hrefElement;

    /** name of the SOAP encoding style attribute */
    public static final String SOAP_ENCODING_STYLE_ATTR  = "encodingStyle" ;

    /** soap Envelope element */
    public static final String SOAP_ENVELOPE_ELEMENT = "Envelope";
    
    /** soap Body element */
    public static final String SOAP_BODY_ELEMENT = "Body";

    /** name of href attribute */
    public static final String HREF_ATTR_NAME = "href";

     /** name of id attribute */
    public static final String ID_ATTR_NAME = "id" ;

    /** Namespace for vn prefix */
    public static final String VNODENS = "http://namespace.raldevik.com/vnode";
    
    /**
     * Only stored here. cloneNode does not copy it.
     */
    private Object typeDef;
    private String typeDefName;

    /** If this element should ignore its namespace */
    public boolean ignoreNamespace;
    
    /** The position of this element in a list of child elements. */
    public int byPosition; 
    
    /**
     * Copied by cloneNode but never serialised.
     */
    private String complexTypeName;
    
    /**
     * Read from vn:vNodeLimitExceeded by buildFromXML and written back by populateDocument.
     */
    public boolean vNodeLimitExceeded;
    
    public Object getTypeDef() {
        return typeDef;
    }
    
    public void setTypeDef(Object value) {
        this.typeDef = value;
    }

    public boolean isRpcWrapper() {
      return bRpcWrapper;
    }
    
    public void setRpcWrapper(boolean value) {
        this.bRpcWrapper = value;
    }

    public String getTypeDefName() {
        return typeDefName;
    }
    
    public void setTypeDefName(String value) {
        this.typeDefName = value;
    }

    /**
     * #getName
     * @return      String containing the name of the VNode
     */
    public String getName( ) {
        return name;
    }

    /**
     * #setName
     * @param       _value : the name of this element
     */
    public void setName(String _value) {
        name = _value;
    }

    /**
     * #getPrefix
     * @return      String containing the prefix of the VNode
     */
    public String getPrefix( ) {
        return prefix;
    }

    /**
     * #setPrefix
     * @param       _value : the prefix of this element
     */
    public void setPrefix(String _value) {
        prefix = _value;
    }

    /**
     * #getValue
     * @return      String stored in the value member
     */
    public String getValue( ) {
        return value;
    }

    /**
     * #setValue
     * @param       _value : the value
     */
    public void setValue(String _value) {
        value = _value;
    }

    public String getArrayDataType() {
        return arrayDataType;
    }
       
    public void setArrayDataType(String value) {
        this.arrayDataType = value;
    }

   
  /* ************************************************************************* */

  /**
   * #getFirstChild
   * @return      Reference to first child element
   */
  public VNode getFirstChild( ) {
    return firstChild;
  }

  /**
   * #getNextSibling
   * @return      Reference to next virtual node beside this element
   */
  public VNode getNextSibling( ) {
    return nextSibling;
  }

  /**
   * #getParent
   * @return      Reference to this element's parent
   */
  public VNode getParent( ) {
    return parent;
  }

  /**
   * #getPrevSibling
   * @return      Reference to previous virtual node beside this element
   */
  public VNode getPrevSibling(  ) {
    return prevSibling;
  }

  /**
   * #getAttributes
   * @return      The attributes associated with this element
   */
  public List getAttributes(  ) {
    return attributes;
  }

     /*
     * #getFirstNSPair
     * @return      the first NSPair of this node's namespace list
     */
   
    public NSPair getFirstNSPair(  ) {
        return nsFirst;
    }

    /**
     * #getColorCode
     * @return      int containing color code for virtual node
     */
    public int getColorCode(  ) {
      return colorCode;
    }

    /**
     * #getColorCodeIndent
     * @return      int of indentation
     */
    public int getColorCodeIndent(  ) {
      return colorCodeIndent;
    }
    
    /**
     * #setColorCode
     * @param       colorCode : color code 
     */
    protected void setColorCode(int colorCode) {
       this.colorCode = colorCode;
    }
        
    /**
     * #setColorCodeIndent
     * @param       colorCodeIndent : color code indentation
     */
    protected void setColorCodeIndent(int colorCodeIndent) {
       this.colorCodeIndent = colorCodeIndent;
    }

   public String getComplexTypeName() {
        return this.complexTypeName;
   }

   public void setComplexTypeName(String complexTypeName) {
        this.complexTypeName = complexTypeName;
   }
    
     /**
     * get the arrayTypePrefix of a node
     */
    
    public String getArrayTypePrefix() {
        return arrayTypePrefix;
    }

   /**
     * set the arrayTypePrefix of a node
     */
    
    public void setArrayTypePrefix(String arrayTypePrefix) {
        this.arrayTypePrefix = arrayTypePrefix;
    }

 

  /**
   * #removeChild
   * @param       _child : Virtual Node to be removed from list
   */
  public void removeChild(VNode _child) {
    // _child must be a child of this node. Its neighbours are relinked around it, and the first
    // and last pointers are moved when it sits at either end.
    if(firstChild == _child) {
      if(lastChild == _child) {
        firstChild = null;
        lastChild = null;
      }
      else {
        firstChild = _child.nextSibling;
        firstChild.prevSibling = null;
      }
    }
    else {
      if(lastChild == _child) {
        lastChild = _child.prevSibling;
        lastChild.nextSibling = null;
      }
      else {
        _child.prevSibling.nextSibling = _child.nextSibling;
        _child.nextSibling.prevSibling = _child.prevSibling;
      }
    }
    // Clearing the links lets the node be added again. addChild's parent check then sees it as
    // free.
    _child.parent     = null;
    _child.nextSibling = null;
    _child.prevSibling = null;
  }

  /**
   * #addChild
   * @param       _child : Virtual Node to added
   */
  public void addChild(VNode _child) {
    // Detaching first keeps a node from sitting in two sibling lists at once.
    if(_child.parent != null)_child.parent.removeChild(_child);
    if(firstChild == null) {
      firstChild = _child;
      lastChild  = _child;
      _child.prevSibling = null;
      _child.nextSibling = null;
    }
    else {
      _child.prevSibling = lastChild;
      _child.nextSibling = null;
      lastChild.nextSibling = _child;
      lastChild = _child;
    }
    _child.parent = this;
  }

  /**
   * #addNewChild
   * @param       _child : Virtual Node to  new child added
   */
  public void addNewChild(VNode _child) {

    // Unlike addChild, this does not detach the child. The caller must pass a node that has no
    // parent.
    if(getFirstChild() == null) {
      firstChild = _child;
      lastChild  = _child;
      _child.prevSibling = null;
      _child.nextSibling = null;
    }
    else {
      _child.prevSibling = lastChild;
      _child.nextSibling = null;
      lastChild.nextSibling = _child;
      lastChild = _child;
    }
    _child.parent = this;
  }

  /**
   * #getXPath
   * @param       prefix
   * @return      String of xPath
   */
  public String getXPath(String prefix) {
        ArrayList  nodes = new ArrayList();

        for(VNode v = this; v != null; v = v.parent) {
            nodes.add(0, v);
        }

        StringBuffer absPath = new StringBuffer();
        if(prefix != null) {
            absPath.append(prefix);
        }

        int n = nodes.size();
        for(int i = 0; i < n; i++) {
            VNode v = (VNode) nodes.get(i);
            absPath.append("/");
            // Any child of an array node becomes a bare "^*" step, whatever its name. This test
            // comes first, so it overrides the Envelope, ignoreNamespace and positional rules
            // below.
            if(v.parent != null && v.parent.getArrayDataType() != null) {
                absPath.append("^*");
                continue;
            }
                // Envelope and Body keep their qualified names.
            if( ("Envelope".equalsIgnoreCase(v.name) || "Body".equalsIgnoreCase(v.name))) {
                if(v.prefix != null)absPath.append(v.prefix + ":");
                absPath.append(v.name);
            } else {
                if (v.ignoreNamespace) {
                    absPath.append("*[local-name(.)='");
                    absPath.append(v.name);
                    absPath.append("']");
                } else {
                    // A positive byPosition wins over the element name. Zero or below means the
                    // element is not positional.
                    if (v.byPosition > 0) {
                        absPath.append("^*[");
                        absPath.append(Integer.toString(v.byPosition));
                        absPath.append("]");
                    } else {
                        // The root and the direct children of Body are matched by local name only,
                        // with no "^" marker.
                        if ((v.parent == null) || ("Body".equalsIgnoreCase(v.parent.name))) {
                            absPath.append("*[local-name(.)='");
                            absPath.append(v.name);
                            absPath.append("']");
                        } else {
                        absPath.append("^");
                            if(v.prefix != null)absPath.append(v.prefix + ":");
                        absPath.append(v.name);
                    }
                }
            }
        }
        }

      return absPath.toString();
  }

  /**
   * #getXPath
   * param       prefix
   * return      String of xPath
   */
  public String getXPathIgnoringNamespaces(String prefix) {
        ArrayList  nodes = new ArrayList();

        for(VNode v = this; v != null; v = v.parent) {
            nodes.add(0, v);
        }

        StringBuffer absPath = new StringBuffer();
        if(prefix != null)absPath.append(prefix);

        int n = nodes.size();
        for(int i = 0; i < n; i++) {
            VNode v = (VNode) nodes.get(i);
            absPath.append("/");
            if(v.parent != null && v.parent.getArrayDataType() != null) {
                absPath.append("^*");
                continue;
            }
                // Envelope and Body keep their qualified names.
            if( ("Envelope".equalsIgnoreCase(v.name) || "Body".equalsIgnoreCase(v.name))) {
                if(v.prefix != null)absPath.append(v.prefix + ":");
                absPath.append(v.name);
            } else {
                if ((v.parent != null) && !("Body".equalsIgnoreCase(v.parent.name))) {
                    absPath.append("^");
                } 
                absPath.append("*[local-name(.)='");
                absPath.append(v.name);
                absPath.append("']");
            }
        }

      return absPath.toString();
  }
  /**
   * #getUiPathWithoutEnvelopeAndOp
   * @return      String of name/path > without the Envelope/Body and operation
   */
  public String getUiPathWithoutEnvelopeAndOp() {
        ArrayList  nodes = new ArrayList();

        for(VNode v = this; v != null; v = v.getParent()) {
            nodes.add(0, v);
        }

        StringBuffer absPath  = new StringBuffer();
        // The list always holds at least this node, so get(0) exists.
        VNode v1 = (VNode) nodes.get(0);
        absPath.append(v1.getName());

        boolean empty = false;

        int n = nodes.size();
        for(int i = 1; i < n; i++) {
            // This check runs before node 2 is appended. If the path so far is exactly
            // "Envelope.Body" (case-sensitive), it is cleared and node 2, the operation, is left
            // out. Example: Envelope/Body/op/param gives "param", and the op node itself gives "".
            if(i == 2 && absPath.toString().equals("Envelope.Body")){
                absPath.delete(0,absPath.length());
                empty = true;
            }else{
                v1 = (VNode) nodes.get(i);
                // After the clear, the flag suppresses the leading dot, so the result starts with
                // the first name below the operation.
                if(!empty)absPath.append('.');
                absPath.append(v1.getName());
                empty = false;
            }
        }

        return absPath.toString();
  }

  /**
   * #getUiPath
   * @return      String of name/path
   */
  public String getUiPath() {
        ArrayList  nodes = new ArrayList();

        for(VNode v = this; v != null; v = v.getParent()) {
            nodes.add(0, v);
        }

        StringBuffer absPath  = new StringBuffer();

        VNode v1 = (VNode) nodes.get(0);

        absPath.append(v1.getName());

        int n = nodes.size();
        for(int i = 1; i < n; i++) {
            v1 = (VNode) nodes.get(i);
            absPath.append("." + v1.getName());
        }

        return absPath.toString();
  }

  /**
   * #getBodyPath
   * @return      String of name/path
   */
  public String getBodyPath() {
        ArrayList  nodes = new ArrayList();

        for(VNode v = this; v != null; v = v.getParent()) {
            nodes.add(0, v);
        }

        StringBuffer absPath  = new StringBuffer();

        // The root is left out. Example: Envelope/Body/op gives "Body.op", and the root alone
        // gives "".
        if(nodes.size()>1)
        {
        VNode v1 = (VNode) nodes.get(1);

        absPath.append(v1.getName());

        int n = nodes.size();
        for(int i = 2; i < n; i++) {
            v1 = (VNode) nodes.get(i);
            absPath.append("." + v1.getName());
        }
        }

        return absPath.toString();
  }

  /**
   * #getChildByName
   * @param      elementName: Name of the element
   * @return     Child element with the provided name
   */
  public VNode getChildByName(String elementName) {
        VNode v = firstChild;
        while(v != null) {
            // elementName must not be null. Returns the first child in sibling order with that
            // name, or null.
            if(elementName.equals(v.getName()))break;
            v = v.nextSibling;
        }
        return v;
  }

  /**
   * #addAttribute
   * @param       attr: Virtual Attribute to be added
   */
  public void addAttribute(VAttr attr) {
        if(attributes == null) {
            attributes = new ArrayList();
        }
        attributes.add(attr);
  }

  /**
   * #dump
   * @param       indent: indentation level
   */
  private void dump(String indent) {
    lgr.info(indent + (prefix != null ? prefix + ":" : "") + name + (value == null ? "" : "='" + value + "'"));
    // Builds a full XPath for every node it dumps.
    lgr.info(indent+INDENT+"XPath="+getXPath(""));
    if(typeDefName != null) {
        lgr.info(indent+INDENT+"typeDefName="+typeDefName);
    }
    if(arrayDataType != null) {
        lgr.info(indent+INDENT+"arrayDataType="+arrayDataType);
    }

    NSPair nsPair = nsFirst;
    while(nsPair != null) {
        lgr.info(indent+INDENT+"xmlns="+nsPair.prefix+":"+nsPair.namespace);
        nsPair = nsPair.next;
    }

    if(attributes != null) {
        int n = attributes.size();
        for(int i = 0; i < n; i++) {
            VAttr va = (VAttr) attributes.get(i);
            lgr.info(indent + INDENT + "@" + va.getName() + "='" + va.getValue() + "'");
        }
    }

    VNode v = firstChild;
    while(v != null) {
      v.dump(indent + INDENT);
      v = v.nextSibling;
    }
  }

  /**
   * #dump
   */
  public void dump() {
    dump("");
  }

  /**
   * #reset
   */
  public void reset() {
    // Only children and attributes are cleared. Name, value and namespaces stay, and the old
    // children are detached from this node.
    for(VNode v = firstChild; v != null; v = v.nextSibling) {
      v.parent = null;
    }
    firstChild = null;
    lastChild  = null;
    attributes = null;
  }

    /**
     * #addNamespace
     * @param       _prefix
     * @param       _namespace
     */
    public void addNamespace(String _prefix, String _namespace) {
        // A null namespace is ignored, and a null prefix stands for the default namespace. Pairs
        // are appended in order with no duplicate check, and lookups return the first match.
        if(_namespace == null) {
            return;
        }
        NSPair nsPair = new NSPair();
        nsPair.prefix    = _prefix;
        nsPair.namespace = _namespace;
        if(nsFirst == null) {
            nsFirst = nsPair;
        }
        else {
            NSPair nsLast = nsFirst;
            while(nsLast.next != null)nsLast = nsLast.next;
            nsLast.next = nsPair;
        }
    }

    /**
     * #getPrefixByNamespace
     * @param       ns
     * @return      String of the prefix
     */
    public String getPrefixByNamespace(String ns) {
        NSPair nsPair = nsFirst;
        while(nsPair != null) {
            // namespace is never null here, because addNamespace drops null. A null ns matches
            // nothing. This node is searched before its ancestors, so the nearest declaration
            // wins.
            if(nsPair.namespace.equals(ns))return nsPair.prefix;
            nsPair = nsPair.next;
        }
        if(parent != null)return parent.getPrefixByNamespace(ns);
        return null;
    }

    /**
     * #getNamespaceByPrefix
     * @param       prefix
     * @return      String of the namespace
     */
    public String getNamespaceByPrefix(String prefix) {
        NSPair nsPair = nsFirst;
        while(nsPair != null) {
            // A null prefix matches only a default-namespace pair.
            if(nsPair.prefix == null) {           
                if(prefix == null) {
                    return nsPair.namespace;
                }
            }else if(nsPair.prefix.equals(prefix)) {
                return nsPair.namespace;
            }
            nsPair = nsPair.next;
        }
        if(parent != null) {
            return parent.getNamespaceByPrefix(prefix);
        }
        return null;
    }

    /**
     * #getNumNamespaces()
     * @return  number of namespaces in this vnode
     */
    public int getNumNamespaces() {
        
        int numNamespaces = 0;
        NSPair ns = nsFirst;
        while(ns != null){
            numNamespaces++;
            ns = ns.next;
        }
        return numNamespaces;
    }
    
    /**
     * #addNamespace
     * @param       _namespace
     * @return      String containing the generated prefix
     */
    public String addNamespace(String _namespace) {
        if(_namespace == null) {
            return null;
        }
        String newPrefix;
        // The counter belongs to this node, so successive calls give "ns1", then "ns2". Other
        // nodes keep their own counters.
        generatedNamespaces++;
        newPrefix = "ns" + Integer.toString(generatedNamespaces);

        addNamespace(newPrefix, _namespace);
        return newPrefix;
    }

    /** 
     *  #class NSPair - This class contains the namespace and prefix pairs
     *      that must be added for a node
     */
    public class NSPair {
        /** The next namespace in the list of namespaces. */
        NSPair next;
        /** The prefix associated with this namespace. */
        String prefix;
        /** The namespace associated with this prefix. */
        String namespace;

        public NSPair getNext() {
            return next;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getNamespace() {
            return namespace;
        }

    }

  /**
   * #populateDocument
   * @param       doc : Virtual Document to be populated
   * @param       parentNode : Parent element to be populated
   */
  public void populateDocument(Document doc, Node parentNode) {
    Element e;

    // A node with neither prefix nor name is skipped together with its whole subtree.
    if (prefix == null) {
      if (name == null) {
        lgr.fine("POPULATE NAME='" + name + "'");
        return;
      }
      e = doc.createElementNS(null, name);
    } else {
      // The namespace is resolved through ancestors, so a prefix declared higher up still gets its
      // URI.
      String ns = getNamespaceByPrefix(prefix);
      e = doc.createElementNS(ns, prefix + ":" + name);
    }

    NSPair nsPair = nsFirst;
    boolean vnNSfound = false;

    while(nsPair != null) {

      // Only the root declares vn. If the root already lists a vn pair, no second xmlns:vn is
      // added.
      if ((parent == null) && ("vn".equals(nsPair.prefix))) {
        vnNSfound = true;
      }
        DOM.addNamespaceAttr(e, nsPair.prefix, nsPair.namespace);
        nsPair = nsPair.next;
    }
    if ((parent == null) && (vnNSfound == false)) {
      e.setAttribute("xmlns:vn", VNODENS);
    }

    // add the vn attributes at the vnode namespace

    if (typeDefName != null ) {
      e.setAttributeNS(VNODENS, "vn:typeDefName",typeDefName );
    }

    if (arrayDataType != null ) {
      e.setAttributeNS(VNODENS, "vn:arrayDataType",arrayDataType );
    }

    if (ignoreNamespace) {
      e.setAttributeNS(VNODENS, "vn:ignoreNamespace","true");
    }

    if (byPosition > 0) {
      e.setAttributeNS(VNODENS,"vn:positional", Integer.toString(byPosition));
    }

    if (vNodeLimitExceeded) {
      e.setAttributeNS(VNODENS,"vn:vNodeLimitExceeded","true");
    }
     // emit the remaining attributes

    if(attributes != null) {
      int n = attributes.size();
      for(int i = 0; i < n; i++) {
        VAttr attr = (VAttr) attributes.get(i);
        String aPrf = attr.getPrefix();
        String effAttrName;
        if (aPrf != null)  {
          effAttrName = aPrf + ":" + attr.getName() ;
        }else
        {
          effAttrName = attr.getName() ;
        }
        e.setAttribute(effAttrName,  attr.getValue());
      }
    }

    // The element is appended before its children are built into it, and children follow sibling
    // order. A leaf writes its value as text, as emitXML does.
    parentNode.appendChild(e);
    if(firstChild == null && getValue() != null) {
      e.appendChild(doc.createTextNode(getValue()));
    }
    if(firstChild != null) {
      VNode child  = firstChild;
      while(child != null) {
        child.populateDocument(doc, e);
        child = child.nextSibling;
      }
    }
  }

  /**
   * #emitXML
   * @param indent: indentation level
   * @param sb: Buffer containing XML
   */
  public void emitXML(String indent, StringBuffer sb) {
     String effName ;
     if (prefix == null ){
        effName = name ;
     }
     else {
        effName = prefix + ":" + name ;
     }
    sb.append(indent + "<" + effName);

    NSPair nsPair = nsFirst;
    while(nsPair != null) {

        if (nsPair.prefix == null){
          sb.append(" xmlns=\"" + nsPair.namespace + "\"");
        }
        else {
          sb.append(" xmlns:" +nsPair.prefix +"=\"" +nsPair.namespace + "\"");
        }
        nsPair = nsPair.next;
    }

     // emit the vn attributes
    if (typeDefName != null) {
      // These are written without a prefix or namespace, unlike populateDocument. The
      // ignoreNamespace, positional and limit flags are not written here.
      sb.append(" " +"typeDefName=\"" +typeDefName + "\"");
    }
    if (arrayDataType != null)
     {
      sb.append(" " +"arrayDataType=\"" +arrayDataType + "\"");
     }

    // emit the remaining attributes
    if(attributes != null) {
      int n = attributes.size();

      for(int i = 0; i < n; i++) {
        VAttr attr = (VAttr) attributes.get(i);
        String aPrf = attr.getPrefix();
        String effAttrName;
        if (aPrf != null)  {
          effAttrName = aPrf + ":" + attr.getName() ;
        }else
        {
          effAttrName = attr.getName() ;
        }

          sb.append(" " + effAttrName + "=\"" +  escapeXml(attr.getValue()) + "\"");
        }
    }

    // Only leaves write a value. A null value gives a self-closing tag, and an element with
    // children never writes its own value.
    if(firstChild == null) {
      String val = getValue();
      if (val == null){
         sb.append("/>\n");
      }
      else{
        sb.append(">" + escapeXml(getValue()) + "</" + effName + ">\n");
      }
    }
    else {
      sb.append(">\n");
      VNode child  = firstChild;
      while(child != null) {
        child.emitXML(indent + INDENT, sb);
        child = child.nextSibling;
      }
      sb.append(indent + "</" + effName + ">\n");
    }
  }

  /**
   * Replaces the XML special characters in the given text with entity references.
   */
  private static String escapeXml(String s) {
    return s == null ? null : StringUtil.xmlEscape(s, '"');
  }

  /**
   * #buildFromXML - Builds this node and its subtree from the given element,
   *     taking over its name, namespaces, attributes and text
   * @param       newParent : VNode parent 
   * @param       node : Document Element
   */
  public void buildFromXML(VNode newParent, Element node)
  {
    name   = node.getLocalName();
    prefix = node.getPrefix();

    // Add each of the namespace attributes to the appropriate namespaces.
    NamedNodeMap nnm = node.getAttributes();
    if (nnm != null) {
      int n = nnm.getLength();

      for(int i = 0; i < n; i++) {
        Node atrnode = nnm.item(i);
        String atrNS = atrnode.getNamespaceURI();
    	  String attrName = atrnode.getNodeName();
    	  String attrLocalName;
        String attrPrefix;
    	  int index = attrName.indexOf(':');
    	  // The name is split only for namespaced attributes. An unqualified name that contains
    	  // ':' is kept whole.
    	  if ((atrNS != null) && (index > 0)) {
    	    attrLocalName = attrName.substring(index+1);
    	    attrPrefix = attrName.substring(0,index);
    	  } else {
    	    attrLocalName = attrName;
          attrPrefix = null;
	      }
        // Attributes in the vnode namespace become node properties and are not kept as attributes.
        // xmlns:vn itself lies in the xmlns namespace, so it reaches buildNamespaces instead.
        if((atrNS != null) && atrNS.equals(VNODENS)) {
            buildAttributes(attrLocalName,atrnode);
        } else if(attrName.startsWith("xmlns")) { // namespace declarations
            buildNamespaces(attrName,atrnode);
        } else {
            createAttribute(attrLocalName,attrPrefix,atrnode);
        }
      }
    }

    // add this node onto the parent's child list if a parent is provided
    if (newParent != null) {
        // The node is linked to its parent before its children are built, so siblings end up in
        // document order.
        newParent.addChild(this);
    }
    Node n = node.getFirstChild() ;

    while (n != null) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        VNode v = new VNode();
        v.buildFromXML(this,(Element)n);

      }
      else if (n.getNodeType() == Node.TEXT_NODE) {
        // The value comes from the element, not from the text node n. Several text children
        // therefore set the same value again.
        String text = DOM.getTrimmedText(node);
        if(text != null && text.length() != 0) {
          setValue(text);
        }
      }
      n = n.getNextSibling() ;
    }
  }

  /**
   * #createAttribute
   * @param      attrLocalName
   * @param      prefix
   * @param      atrnode
   */
  protected void createAttribute( String attrLocalName , String prefix , Node atrnode){
    
    if(attributes == null) {
      attributes = new ArrayList();
    }

    VAttr va = constructNewAttr();
    va.vnode = this;
    va.setName(attrLocalName);
    va.setPrefix(prefix);
    va.setValue(atrnode.getNodeValue());
    
    attributes.add(va);
  }
 
  /**
   * #buildNamespaces
   * @param      attrName
   * @param      atrnode
   */  
  protected void buildNamespaces(String attrName, Node atrnode){
    String uri = null;
    String prefix = null;
    // Names that start with "xmlns" but are neither "xmlns" nor "xmlns:..." match no branch and
    // are dropped.
    if(attrName.equals("xmlns")) {
        uri = atrnode.getNodeValue();
        if(uri != null)addNamespace(null, uri);
    }
    else if(attrName.startsWith("xmlns:")) {
        uri = atrnode.getNodeValue();
        // Strips the six characters of "xmlns:", so "xmlns:soap" gives prefix "soap".
        prefix = attrName.substring(6);
        if(uri != null && prefix != null)addNamespace(prefix, uri);
    }
        
  }

  /**
   * #buildAttributes
   * @param      attrLocalName 
   * @param      atrnode
   */
  protected void buildAttributes(String attrLocalName, Node atrnode){
    if (attrLocalName.equals("typeDefName")) {
      setTypeDefName(atrnode.getNodeValue());
    } else if (attrLocalName.equals("arrayDataType")) {
      setArrayDataType(atrnode.getNodeValue());
    } else if (attrLocalName.equals("ignoreNamespace")) {
      // Only "true" sets the flag, and nothing here ever clears it.
      if ("true".equals(atrnode.getNodeValue())) {
        ignoreNamespace = true;
      }
    } else if (attrLocalName.equals("positional")) {
      String p = atrnode.getNodeValue();
      if (p != null && p.length() > 0) {
        try {
          // A non-numeric value leaves byPosition as it was, which is 0 for a new node.
          byPosition = Integer.parseInt(p);
        } catch (NumberFormatException ex) {
          // Don't set it...
        }
      }
    } else if (attrLocalName.equals("vNodeLimitExceeded")) {
      if ("true".equals(atrnode.getNodeValue())) {
        vNodeLimitExceeded = true;
      }
    }
  }
    
  /**
   * #buildMap - Builds a map of the document using the node references provided.
   * @param       _parent : parent VNode
   * @param       _node : node of the document whose child is to be added
   */
  public void buildMap(VNode _parent, Node _node) {
    node   = _node;
    Node effNode = node;
    name   = node.getLocalName();
    prefix = node.getPrefix();
    
    // Get the href and resolve if possible.
    if(node instanceof Element) {
        Element e = (Element) node;

           // DOM getAttribute returns "" when the attribute is absent, so an empty href counts as
           // no href.
           String hrefAttrValue = e.getAttribute(HREF_ATTR_NAME);
           if(!hrefAttrValue.equals("")){
             // Drops the first character, which turns the "#id1" form into "id1". getElementById
             // only finds elements whose id attribute the DOM knows to be of type ID. When nothing
             // is found, idValue is cleared and the node's own content is used.
             idValue = hrefAttrValue.substring(1);
             hrefElement = node.getOwnerDocument().getElementById(idValue);
             if(hrefElement == null){
               idValue = null;
             }else{
                // From here on, attributes and children come from the referenced element, while
                // name and prefix stay those of the referencing node.
                effNode = hrefElement;
             }
           }
    }
    
    if (effNode.hasAttributes()) {
        NamedNodeMap nnm = effNode.getAttributes();
        if (nnm != null) {
          // The list is replaced only when attributes exist. Otherwise any earlier list stays in
          // place; for a new node that is null.
          if( nnm.getLength() > 0 )attributes = new ArrayList();
          int n = nnm.getLength();
          for(int i = 0; i < n; i++) {
            Node atrnode = nnm.item(i);
            String atrNS = atrnode.getNamespaceURI();
            String attrName = atrnode.getNodeName();
            int index = attrName.indexOf(':');
            String attrLocalName;
            String attrPrefix;
            if (( atrNS != null ) && ( index > 0 )) {
              attrLocalName = attrName.substring(index+1);
              attrPrefix = attrName.substring(0,index);
            } else {
              attrLocalName = attrName;
              attrPrefix = null;
            }
            if (atrNS != null) {
              // SOAP-encoding attributes are never kept as VAttrs. Only arrayType is read.
              // Example: "xsd:int[5]" becomes "int", and "ns:Foo[2][3]" becomes "Foo[2]", since
              // only the last bracket is cut.
              if (atrNS.equals("http://schemas.xmlsoap.org/soap/encoding/")) {
                if (atrnode.getLocalName().equals("arrayType")) {
                  String type = atrnode.getNodeValue();
                  int indexToColon = type.indexOf(':');
                  if (indexToColon >= 0){
                    type = type.substring(indexToColon+1);
                  }
                  int indexToBracket = type.lastIndexOf('[');
                  if (indexToBracket >= 0){
                    type = type.substring(0,indexToBracket);
                  }
                  setArrayDataType(type);
                  lgr.finer("ArrayType="+type);
                }
                continue;
              }
              // Schema and schema-instance attributes such as xsi:type are dropped.
              if( atrNS.equals("http://www.w3.org/2001/XMLSchema") || atrNS.equals("http://www.w3.org/2001/XMLSchema-instance"))continue;
            }
            VAttr va = constructNewAttr();
            va.vnode = this;

            // An attribute named exactly "id" is dropped. The VAttr built above is then simply
            // discarded.
            if(!attrName.equals("id")){
                va.setName(attrLocalName);
                va.setPrefix(attrPrefix);
                va.setValue(atrnode.getNodeValue());
                // Namespace declarations go to the NSPair list rather than to the attributes.
                if(attrName.startsWith("xmlns")){
                  buildNamespaces(attrName,atrnode);
                }else{
                  attributes.add(va);
                }
            }
          }
        }
    }// if hasAttributes

    // add this node onto the parent's child list if a parent is provided
    if (_parent != null) {
        _parent.addChild(this);
    }


    Node n = effNode.getFirstChild();
    while (n != null) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
         if( n instanceof Element ){
           Element e = (Element)n;

           // Elements carrying an id are reached through some href instead. Skipping them here
           // keeps them from showing up twice.
           String idAttrValue = e.getAttribute("id");
           // An element with an id is an href target, so just skip it.
           if(idAttrValue.equals("")){
              VNode v = constructNewNode();
              v.buildMap(this, e);
           }
         }else{ // Just in case...
           VNode v = constructNewNode();
           v.buildMap(this,n);
         }

      }
      else if (n.getNodeType() == Node.TEXT_NODE) {
        // The text is read from effNode rather than from n. Null or empty text leaves the value
        // unchanged.
        String text = DOM.getTrimmedText(effNode);
        if(text != null && text.length() != 0) {
          setValue(text);
        }
      }
      n = n.getNextSibling();
    }
  }

  /**
   * #constructNewNode
   *
   */
  protected VNode constructNewNode(){
    return new VNode();
  }

  /**
   * #constructNewAttr
   *
   */
  protected VAttr constructNewAttr(){
    return new VAttr();
  }
   
    /**
     * #getNamespaceMap
     * @return      nsm: namespace map
     */
    public NamespaceMap getNamespaceMap() {
        NamespaceMap nsm;
        // Works down from the root, so ancestors' pairs are added before this node's.
        if(parent == null) {
            nsm = new NamespaceMap();
        }
        else {
            nsm = parent.getNamespaceMap();
        }
        NSPair pair = nsFirst;
        while(pair != null) {
            nsm.add(pair.prefix, pair.namespace);
            pair = pair.next;
        }
        return nsm;
    }

    /**
     * apply ColorCode code to tree
     *
     */
    public void applyColorCodeToTree() {

        int currentColor = 1;
        // Single-child chains are skipped, and colouring starts at the first level that has
        // siblings. Returns null when the chain ends in a leaf.
        VNode node = firstChildToColorCode();
        while(node != null){
            if(node.firstChild != null) {
                node.colorCode = currentColor;
                node.colorCodeIndent = 0;
                node.applyColorCodeToChildren(currentColor,1);
                // Only siblings that have children alternate between 1 and 2. Example: A
                // (children), B (leaf), C (children) gives A=1, B=0, C=2.
                if(currentColor == 1) currentColor = 2;
                else currentColor = 1;
            }
            else {
                node.colorCode = 0;  // no color for a node without children
            }

            node = node.nextSibling;
        }

    }

    /**
     * apply ColorCode code to children
     *
     */
    protected void applyColorCodeToChildren(int _currentColor, int _indent) {
        VNode node = firstChild;
        while(node != null){
            // Indent is the depth below the coloured top node: 1 for its children, 2 for
            // grandchildren. The whole subtree shares the top node's colour.
            node.colorCodeIndent = _indent;
            if(node.firstChild != null) {
                node.colorCode = _currentColor;
                node.applyColorCodeToChildren(_currentColor, _indent+1);
            }else{
                node.colorCode = 0; // no color for a node without children
            }
            node = node.nextSibling;
        }
    }

    /**
     * first Child to Color Code
     *
     */
    protected VNode firstChildToColorCode() {
        VNode node = firstChild;

        while(node != null) {
            // Descends while the node is an only child.
            if(node.nextSibling != null)break;
            node = node.firstChild;
        }

        return node;
    }
   
   
    /**
     * #cloneNode - clones node
     *
     */
    protected VNode cloneNode() {
        // Shallow copy. Children, nextSibling, the namespace list and the DOM node are shared with
        // the source. parent and prevSibling are not set. ignoreNamespace, byPosition, typeDef and
        // vNodeLimitExceeded are not copied.
        VNode newNode = constructNewNode();
        newNode.setArrayDataType(getArrayDataType());
        newNode.setArrayTypePrefix(getArrayTypePrefix());
        newNode.setRpcWrapper(bRpcWrapper);
        newNode.setColorCode(getColorCode());
        newNode.setColorCodeIndent(getColorCodeIndent());
        newNode.firstChild = getFirstChild();
        newNode.generatedNamespaces = generatedNamespaces;
        newNode.hrefElement = hrefElement;
        newNode.idValue = idValue;
        newNode.lastChild = lastChild;
        newNode.setName(getName());
        newNode.nextSibling = nextSibling;
        newNode.node = node;
        newNode.nsFirst = getFirstNSPair();
        newNode.setValue(getValue());
        newNode.setPrefix(getPrefix());
        newNode.setTypeDefName(getTypeDefName());
        newNode.setComplexTypeName(getComplexTypeName());
        
        // Always a fresh list, even when the source had none. Each VAttr is cloned, so the
        // attributes are not shared.
        newNode.attributes = new ArrayList();
        if ((getAttributes() != null)) {
            for (int Attr = 0; Attr < getAttributes().size(); Attr++) {
                VAttr oldAttr = (VAttr)getAttributes().get(Attr);
                newNode.getAttributes().add(oldAttr.clone());
            }
        }
        return newNode;
    }
   
  private static Logger lgr = APLogManager.getLogger("com.raldevik.util.vmap.VNode");
}
