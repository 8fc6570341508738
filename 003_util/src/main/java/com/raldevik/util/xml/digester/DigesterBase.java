package com.raldevik.util.xml.digester;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xmlaccess.utils.ErrorList;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * the base implementation of a Digester class.
 * 
 */
public abstract class DigesterBase
    implements Digester, RuleKeeper
{


    /**
     * create and empty digester
     */
    protected DigesterBase()
    {
        // Each digester starts with its own ErrorList and RuleSet; nothing is shared with other
        // digesters.
        errors = ErrorList.create();
        this.rules = new RuleSet();
    }
    

    /**
     * create an empty digester with an existing RuleSet 
     * @param rules   the rules to use.
     */
    protected DigesterBase(RuleSet rules)
    {
        errors = ErrorList.create();
        this.rules = rules;
    }


    /**
     * create an empty digester with an existing ErrorList 
     * @param errors   an ErrorList to use as the digester's base 
     *                    ErrorList.
     */
    protected DigesterBase(ErrorList errors)
    {
        // The given list is used directly, so errors reported here also show up in the caller's
        // list.
        this.errors = errors;
        this.rules = new RuleSet();
    }

    /*****
     *
     * Methods dealing with configuring the digestion process
     *
     *****/

    public String popNamespaceURI()
    {
        return rules.popNamespaceURI();
    }

    public void pushNamespaceURI(String uri)
    {
        rules.pushNamespaceURI(uri);
    }

    public String topNamespaceURI()
    {
        return rules.topNamespaceURI();
    }

    public void addRule(String parent, String tag, String className)
    {
        rules.addRule(parent, tag, className);
    }

    public void addRule(String parent, String tag, ObjectFactory factory)
    {
        rules.addRule(parent, tag, factory);
    }

    public void addRule(String parentURI, String parent, 
                        String tagURI, String tag, ObjectFactory factory)
    {
        rules.addRule(parentURI, parent, tagURI, tag, factory);
    }

    public void addRules(RuleKeeper set)
    {
        rules.addRules(set);
    }

    public Map getTagMap()
    {
        return rules.getTagMap();
    }

    public Map getParentMap()
    {
        return rules.getParentMap();
    }
    
    public Tag findTag(String uri, String name)
    {
        return rules.findTag(uri,name);
    }


    /****
     *
     * The main digestion method.
     * 
     ****/

    public Object digest(Node node)
    {
        if (node == null) return null;

        // Needed to choose among rules for the same tag that differ only by parent element.
        Node parentNode = node.getParentNode();

        String uri = node.getNamespaceURI();
        String name = null;

        // Without a namespace the full node name is the key; with one, only the local name is
        // joined to the URI, so <x:item xmlns:x="urn:a"> is looked up as {urn:a}item whatever the
        // prefix.
        if (uri == null) {
            name = node.getNodeName();
        }
        else {
            name = node.getLocalName();
        }

        // found separates an unknown tag from a known tag used under the wrong parent.
        boolean found = false;
        Tag t = findTag(uri, name);
        // Rules for one tag form a chain through getNext(), newest first; the first whose parent
        // is null, a '#' wildcard or names this node's parent wins.
        while (t != null) {
            found = true;
            Tag p = t.getParent();
            if (p == null || p.getName().startsWith("#") ||
                DOM.isNodeNamed(parentNode, p.getUri(), p.getName()))
            {
                break;
            }
            t = t.getNext();
        }
        if (t == null) {
            if (found) {
                // The namespace clause is left out when uri is null, so {1} never shows an empty
                // value. For the root element the parent is the document, named "#document".
                reportError(ErrorList.ERROR,
                            node, null,
                            "Configuration error: element ''{0}''" +
                            ((uri == null) ? "" 
                                           : " (namespace was ''{1}'')") +
                            " is not allowed as a child of " +
                            "''{2}''",
                            new Object[] { name, uri, parentNode.getNodeName() });
            } else {
                reportError(ErrorList.ERROR,
                            node, null, 
                            errorMsgs.getText("Digester-report-Error") +
                            ((uri == null) ? "" 
                                           : " (namespace was ''{1}'')"),
                            new Object[] { name, uri });
            }
            // No object is produced; the caller gets null and the error list holds the reason.
            return null;
        }

        // The factory may itself return null after reporting its own error.
        return t.getFactory().newInstance(this, node);
    }

    public List digestChildrenOf(Node node, String ns)
    {
        LinkedList list = new LinkedList();
        Object      o;
        // Only element children are visited; with ns null any namespace is accepted.
        for(Node child = DOM.getFirstChildElement(node,ns); 
                 child != null; 
                 child = DOM.getNextElement(child,ns))
        {
            // Children that fail to digest are left out, so the list may be shorter than the child
            // count, and it is empty, never null, when there are none.
            if ( (o = digest(child)) != null)
            {
                list.add(o);
            }
        }
        return list;
    }
    

    /*****
     *
     * issuing error messages
     *
     ****/

    /**
     * return the list of error messages.
     */
    public ErrorList getErrorList()
    {
        return errors;
    }

    /**
     * return true if the digester encountered any errors reported via
     * an ErrorLogger.
     */
    public boolean hasErrors()
    {
        return errors.hasErrors();
    }
    
    /**
     * return true if the digester encountered any warnings reported via
     * an ErrorLogger.
     */
    public boolean hasWarnings()
    {
        return errors.hasWarnings();
    }


    /**
     * clear the digester's internal ErrorList of any errors.
     */
    public void clearErrors()
    {
        errors.clearErrors();
    }


    /**
     * call the parent ErrorList's reportError().  The errors are
     * saved in a list that can later be retreive when digestion completes.
     */
    public void reportError(ErrorList.Severity sev, Node atNode, Throwable cause, 
                            String msg, Object[] params)
    {
        errors.reportError(sev, atNode, cause, msg, params);
    }


    /**
     * return the string value of a required attribute.  If the attribute
     * exists, its value is returned; if it does not exist, an error 
     * is reported and null is returned.
     * @param el    the element holding the attribute
     * @param ns    the namespace of the attribute. If null, 
     *                 no namespace will be searched for.
     * @param name  the attribute name
     * @param desc  a descriptive name of the attribute; used in any
     *                 error message.
     * @return the attribute value or null if the attribute value
     *                 could not be retrieved
     */
    public String getRequiredAttr(Element el, 
                                  String ns, String name, String desc)
    {
        // A null element yields null without any error report.
        if (el == null) return null;
        String val = DOM.getAttr(el, ns, name);
        if (val == null) {
            reportError(ErrorList.ERROR, el, null, 
                        errorMsgs.getText("Digester-report-Error2"),
                        new Object[] { el.getNodeName(), desc, name }
                        );
        }
        return val;
    }


    /**
     * return the integer value of a required attribute. If the attribute
     * exists, the integer value represented is returned; if it does not exist 
     * or is not a valid integer string, an error is reported
     * and null is returned.
     * @param el    the element holding the attribute
     * @param ns    the namespace of the attribute. If null, 
     *                 no namespace will be searched for.
     * @param name  the attribute name
     * @param desc  a descriptive name of the attribute; used in any
     *                 error message.
     * @return the attribute value or null if a valid integer value
     *                 could not be retrieved
     */
    public Integer getRequiredIntegerAttr(Element el, String ns, 
                                          String name, String desc)
    {
        String value = getRequiredAttr(el, ns, name, desc);
        if (value != null) {
            try {
                // The value is not trimmed: " 5" fails, as do "5.0" and "3000000000", which is
                // beyond the int range.
                return new Integer(value);
            } catch (Exception e) {
                // Any parse failure is reported with the raw value; el is known to be non-null
                // here.
                reportError(ErrorList.ERROR, el, e,
                            errorMsgs.getText("Digester-report-Error3"),
                            new Object[] { el.getNodeName(), desc, 
                                           name, value }
                            );
            }
        }
        
        return null;
    }


    /**
     * report an error if a given child does not exist. If the child
     * exists, it is returned; otherwise a reportMissingChild() and null
     * returned
     * 
     * @param parent the parent of the child to get
     * @param name   the name of the child
     * @param desc   the human readable name of the child
     */
    public Node getRequiredChild(Node parent, String ns, String name, String desc)
    {
        // A null parent gives null without a report.
        if (parent == null) return null;
        Node n = DOM.getChild(parent,ns,name);
        if (n == null) {
            reportMissingChild(parent, name, desc);
            return null;
        }
        return n;
    }


    /**
     * return true if the current child is an element matching the 
     * given name and is not null.  This is useful for checking that a 
     * required child element is present.  If the child is not present
     * or doesn't match the name, then an error is reported through
     * reportMissingChild() or reportUnexpectedChild() and false returned.
     *
     * @param parent the parent node whose child this.child is supposed to be.
     * @param elm    the current child 
     * @param ns     the the expected name space of the child node 
     *                       If null, any name will be accepted
     * @param name   the name an acceptable child must have
     * @param desc   a descriptive name of the child, used in error messages.
     * @return true if the node is valid; false if not.
     */
    public boolean checkRequiredChildElement(Node parent, Element elm, 
                                             String ns, String name, 
                                             String desc)
    {
        // Only the missing case reports at parent; a misnamed child is reported at itself.
        if (elm == null) {
            reportMissingChild(parent,name,desc);
        }
        else if (DOM.isNodeNamed(elm,ns,name)) {
            return true; 
        }
        else {
            reportUnexpectedChild(elm, name, desc);
        }
        return false;
    }


    /**
     * check whether a given string is a valid NCName according to
     * the XML standard
     * @param value   the string to test
     * @param desc    a human-friendly description of the string.
     * @param node    the node containing the attribute in question.
     * @return true if the string if formatted according the specified
     *            standard.
     */
    public boolean checkNCName(String value, Node node, String desc)
    {
        // Null and empty values get their own message before the NCName check.
        if (value == null || value.equals("")) {
            reportError(ErrorList.ERROR, node, null, 
                        "No value was given for the {0}.", 
                        new Object[] { desc });
            return false;
        }
        if (! XMLUtils.isNCName(value)) {
            reportError(ErrorList.ERROR, node, null,
                        errorMsgs.getText("Digester-report-Error4"),
                        new Object[] { value, desc });
            return false;
        }
        return true;
    }


    /**
     * parse an attribute value into a boolean value (either "true" or 
     * "false" (case-insensitive)).
     * @param node    the element in question; this used to tag any
     *                 errors
     * @param ns      the namespace of the attribute.
     * @param name    the name of the attribute
     * @param required  if true, an error is reported if the attribute
     *                     doesn't exist
     * @return the boolean value represented; return null if not a
     *             valid boolean.
     */
    public Boolean getBooleanAttr(Element node, String ns,
                                  String name, boolean required)
    {
        String  s;

        // When required, a missing attribute is already reported by getRequiredAttr(), with
        // "boolean" as its description.
        if (required) {
            s = getRequiredAttr(node, ns, name, "boolean");
        }
        else {
            s = DOM.getAttr(node,ns,name);
        }
        // A missing attribute gives null; in the optional case nothing is reported.
        if (s == null) return null;

        // Only "true" and "false" in any case are accepted, e.g. "TRUE"; "yes" or "1" are reported
        // and give null.
        if (s.compareToIgnoreCase("true") == 0) {
            return Boolean.TRUE;
        }
        else if (s.compareToIgnoreCase("false") == 0) {
            return Boolean.FALSE;
        }
        else {
            reportError(ErrorList.ERROR, node, null, 
                        errorMsgs.getText("Digester-report-Error5"),
                        new Object[] { name, s });
        }
        
        return null;
    }


    /**
     * parse an integer string value found in an attribute
     * @param node    the element in question; this used to tag any
     *                 errors
     * @param ns      the namespace of the given attribute.
     * @param name    the name of the attribute
     * @param desc    a human readable name for the attribute used for error
     *                   reporting.
     * @param required  if false, return null without an error if the
     *                     attribute doesn't exist
     * @return the integer value represented; return null if not a
     *             valid integer 
     */
    public Integer getIntegerAttr(Element node, String ns, String name,
                                  String desc, boolean required)
    {
        String  s;

        if (required) {
            s = getRequiredAttr(node, ns, name, desc);
        }
        else {
            s = DOM.getAttr(node,ns,name);
        }
        if (s == null) return null;

        try {
            // No trimming is done, so " 7" and "7 " are rejected while "-7" parses.
            Integer rval =  new Integer(s);
            return rval;
        } catch (NumberFormatException ne) {
            reportError(ErrorList.ERROR, node, null,
                        errorMsgs.getText("Digester-report-Error6"),
                        new Object[] { name, s });
        }

        return null;
    }


    public Integer getIntegerText(Element node, String name,
                                  boolean required)
    {
        String  s;

        if (required) {
            s = getRequiredText(node, name);
        }
        else {
            // Whitespace-only text is not treated as missing here; after trimming it is "" and is
            // reported as not an integer.
            s = DOM.getText(node);
        }
        if (s == null) return null;

        // Trimmed, unlike the attribute forms, so " 42 " parses as 42.
        s = s.trim();

        try {
            Integer rval =  new Integer(s);
            return rval;
        } catch (NumberFormatException ne) {
            reportError(ErrorList.ERROR, node, null,
                        errorMsgs.getText("Digester-report-Error7"),
                        new Object[] { node.getNodeName(), s });
        }

        return null;
    }

    /**
     * extract the trimmed text value of a node.  
     * This calls DOM.getText() but then trims the result.
     * @param node   the node from which to pull the text
     * @param desc   a human-friendly description of the text node
     *                   (used for error reporting)
     * @return the trimmed string value; null if the text value is
     *                    null or is all white-space.
     */
    public String getRequiredText(Node node, String desc)
    {
        if (node == null) return null;
        String text = DOM.getText(node);
        if (text != null) text = text.trim();
        // Whitespace-only text counts as missing, e.g. "  " gives null and an error.
        if (text == null || text.equals("")) {
            text = null;
            reportError(ErrorList.ERROR, node, null, 
                        errorMsgs.getText("Digester-report-Error8"),
                        new Object[] { desc, node.getNodeName() });
        }
        return text;
    }


    /**
     * extract the trimmed text value of a node.  
     * This calls DOM.getText() but then trims the result.
     * @param node   the node from which to pull the text
     * @return the trimmed string value; null if the text value is
     *                    null.
     */
    public String getText(Node node)
    {
        if (node == null) return null;
        String text = DOM.getText(node);
        // Unlike getRequiredText(), all-whitespace text returns "" here and is not reported.
        if (text != null) text = text.trim();
        return text;
    }

    
    /**
     * retrieve the string value of an element node, trim its
     * whitespace, and convert it to a boolean.
     * @param node    the node from which to extract the string value
     * @param desc    a human friendly description of the node and its 
     *                   purpose for use in error messages
     * @return the boolean represented by the element's text or null
     *            if not valid.
     */
    public Boolean getRequiredTextAsBoolean(Node node, String desc)
    {
        Boolean result = null;
        // Missing or blank text is already reported there, so only a wrong word is reported below.
        String  s = getRequiredText(node, desc);
        
        if (s != null) {
            if (s.compareToIgnoreCase("true") == 0) {
                result = Boolean.TRUE;
            }
            else if (s.compareToIgnoreCase("false") == 0) {
                result = Boolean.FALSE;
            }
            else {
                reportError(ErrorList.ERROR, node, null, 
                            errorMsgs.getText("Digester-report-Error9"),
                            new Object[] { desc, node.getNodeName(), s });
            }
        }

        return result;
    }


    /**
     * return true if the child node is not null and matches the 
     * given name.  This is useful for checking that a required child 
     * element is present.  If the child is not present or has a
     * different name, then an error is reported.
     * @param parent the parent node whose child this.child is supposed to be.
     * @param node   the current child
     * @param name   the name an acceptable child must have (if it is namespaced
     *                  then it must be specified in full).
     * @param desc   a descriptive name of the child, used in error messages.
     * @return true if the node is valid; false if not.
     */
    public boolean isRequiredNode(Node parent, Node node, 
                                  String name, String desc)
    {
        // parent must be non-null: it is dereferenced for the message, and both errors are
        // reported at parent.
        if (node == null) {
            reportError(ErrorList.ERROR, parent, null, 
                        "Required {0} element is missing as a child of {1}",
                        new Object[] { desc, parent.getNodeName() });
            return false;
        }
        // For a node with a namespace URI only the local name is compared, so x:item matches name
        // "item" but not "x:item".
        if (! name.equals( ((node.getNamespaceURI() == null) 
                                ? node.getNodeName() 
                                : node.getLocalName()) ) ) 
        {
            reportError(ErrorList.ERROR, parent, null,
                        errorMsgs.getText("Digester-report-Error10"),
                        new Object[] { desc, name, 
                                       parent.getNodeName(), node.getNodeName() });
            return false;
        }

        return true;
    }

	/**
	 * return true if the child node is not null and matches the 
	 * named parameters.  This is useful for checking that a required
	 * child element is present.  If the child is either missing or has
	 * a different name, an error is reported through the ErrorList
	 * held by this Digester and false is returned.
	 * @param parent  the parent node whose child this.child is supposed 
	 *                   to be.
	 * @param node    the current child 
	 * @param ns      the the expected name space of the child node 
	 *                     If null, any name will be accepted
	 * @param name    the name an acceptable child must have
	 * @param desc    a descriptive name of the child, to be used in
	 *                   error messages
	 * @return true if the node was valid
	 */
	public boolean isRequiredNode(Node parent, Node node, 
								  String ns, String name, 
								  String desc)
	{
		// Same contract as the other isRequiredNode(), but the namespace is checked as well.
		if (node == null) {
			reportError(ErrorList.ERROR, parent, null,
						"Required {0} element is missing as a child of {1}",
						new Object[] { desc, parent.getNodeName() });
			return false;
		}
		if (! DOM.isNodeNamed(node,ns,name)) {
			// The quoted braces print as literal braces, so ns "urn:a" and name "item" show as
			// {urn:a}item.
			reportError(ErrorList.ERROR, parent, null,
						"Required {0} element '{'{1}'}'{2} as a child of {3} but got element {4}",
						new Object[] 
						{ desc, ns, name, 
						  parent.getNodeName(), node.getNodeName() }
						);
			return false;
		}
		
		return true;
	}

    /**
     * report an error if there is a meaningful current child.
     * The current child is examined to see if it is in a specified
     * namespace.
     * @param parent  the parent of the current child 
     * @param node    the current child to examine
     * @param ns      the namespace the current child must be in.  None required
     *                   if null.
     * @param desc    a human-friendly description of the current child for use
     *                   in error messages.
     * @return false if there is no meaningful current child.
     */
    public boolean isTrailingGarbage(Node parent, Node node, 
                                     String ns, String desc)
    {
        // A node in another namespace is not garbage and is left for the caller; with ns null any
        // remaining node is reported.
        if (node == null || (ns != null && !ns.equals(node.getNamespaceURI()))) {
            return false;
        }

        reportInvalidChild(node);
        return true;
    }


    /**
     * The message text is looked up by msgID in txtMgr rather than given directly.
     */
    public void reportError(ErrorList.Severity sev, Node atNode,
                            Throwable cause, TextManager txtMgr, 
                            String msgID, Object[] params)
    {
        errors.reportError(sev, atNode, cause, txtMgr, msgID, params);
    }
    
   
    /**
     * report that a child element is a repeat.
     */
    public void reportDuplicateChild(Node node)
    {
        // node must have a parent; its name goes in the message.
        Node parent = node.getParentNode();
        reportError(ErrorList.ERROR, node, null, 
                    errorMsgs.getText("Digester-report-Error11"),
                    new Object[] { node.getNodeName(),parent.getNodeName() });
    }

    public void reportInvalidChild(Node node)
    {
        Node parent = node.getParentNode();
        reportError(ErrorList.ERROR, node, null, 
                    errorMsgs.getText("Digester-report-Error12"),
                    new Object[] { node.getNodeName(),parent.getNodeName() });
    }

    public void reportMissingChild(Node parent, String name, String desc)
    {
        // Reported at parent, since the child does not exist.
        reportError(ErrorList.ERROR, parent, null,
                "Element {0} is missing the required {1} child element {2}.",
                new Object[] { parent.getNodeName(), desc, name });
    }

    public void reportUnexpectedChild(Node node, String name, String desc)
    {
        // The parent is read from node, so node must be attached to a tree.
        Node parent = node.getParentNode();
        reportError(ErrorList.ERROR, node, null, 
                errorMsgs.getText("Digester-report-Error13"),
				new Object[] { node.getNodeName(),parent.getNodeName(),
							   desc, name });
    }

    public void reportErrors(ErrorList errs)
    {
        errors.reportErrors(errs);
    }


    protected void clearRules()
    {
        rules = null;
    }

    /*****
     *
     *  members
     *
     *****/

    protected ErrorList errors;
    /**
     * Either a RuleSet owned by this digester or another RuleKeeper shared with its creator, as in
     * LinkedDigester.
     */
    protected RuleKeeper rules;  

    private static TextManager errorMsgs = Package.errors;

}
