package com.raldevik.util.xml.digester;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * the interface for classes that "digest" XML documents
 * 
 * @see  StandardDigester
 */
public interface Digester
    extends RuleKeeper
{

    /**
     * turn an XML node into some kind of Object
     *
     * This is the main function of a Digester.  It uses its configuration
     * information (set through the RuleKeeper interface) to decide
     * how an XML element should be transformed into a Java object.
     *
     */
    public Object digest(Node node);


    /**
     * digest all children elements of some parent element.
     * This is a convenience function to surrogate for the following
     * code: <code>
     * LinkedList list = new LinkedList();
     * <br>   for (Node child = getFirstChildElement(node);  child != null;
     * <br>   &nbsp;&nbsp;&nbsp;            child=getNextElement(child)) {
     * <br>   &nbsp;&nbsp;if ( (tmp=digest(child)) != null)
     * <br>   &nbsp;&nbsp;&nbsp;&nbsp;          list.add(tmp);
     * <br>   }
     * </code>
     * @param node  the parent node
     * @param ns    the namespace of the children elements.  If null, 
     *                 any namespace will be searched for.
     * @return the digestion results (as <code>Object</code>s) in a 
     *              <code>List</code>
     * @see #digest
     */
    public List digestChildrenOf(Node node, String ns);


    /**
     * return the values of a required attribute, issuing an error
     * message if it is not there.
     * @param el    the element holding the attribute
     * @param ns    the namespace of the attribute. If null, 
     *                 no namespace will be searched for.
     * @param name  the attribute name
     * @param desc  a descriptive name of the attribute; used in any
     *                 error message.
     * @return the attribute value or null if the attribute value
     *                 could not be retrieved
     */
    public String getRequiredAttr(Element el, String ns,
                                  String name, String desc);

    
    /**
     * return the integer value of a required attribute, issuing an error
     * message if it is not there.
     * @param el    the element holding the attribute
     * @param ns    the namespace of the attribute. If null, 
     *                 no namespace will be searched for.
     * @param name  the attribute name
     * @param desc  a descriptive name of the attribute; used in any
     *                 error message.
     * @return the attribute value or null if the attribute value
     *                 could not be retrieved
     */
    public Integer getRequiredIntegerAttr(Element el, String ns, 
                                          String name, String desc);


    /**
     * return the child of parent with the given namespace and name. A null parent gives null
     * silently; if no such child exists, reportMissingChild() is called and null returned.
     */
    public Node getRequiredChild(Node parent, String ns, 
                                 String name, String desc);


    /**
     * return true only if elm is non-null and named ns/name; otherwise report a missing or
     * unexpected child and return false. parent is used only for the missing-child report.
     */
    public boolean checkRequiredChildElement(Node parent, Element elm,
                                             String ns, 
                                             String name,
                                             String desc);


    /**
     * return true if node is non-null and its name equals name, comparing the local name when node
     * has a namespace URI and the node name otherwise. Errors are reported at parent, which must
     * not be null.
     */
    public boolean isRequiredNode(Node parent, Node node, 
                                  String name, String desc);

	/**
	 * like the four-argument form, but namespace and name are matched together.
	 */
	public boolean isRequiredNode(Node parent, Node node, 
								  String ns, String name, 
								  String desc);


    /**
     * return false if node is null or outside namespace ns; otherwise report node as an invalid
     * child and return true.
     */
    public boolean isTrailingGarbage(Node parent, Node node, String ns,
									 String desc);


    /**
     * return the node's text trimmed of whitespace; null, with an error, when it is missing or all
     * whitespace. A null node gives null without an error.
     */
    public String getRequiredText(Node node, String desc);


    /**
     * return the node's text trimmed of whitespace, reporting nothing. Whitespace-only text gives
     * an empty string, not null.
     */
    public String getText(Node node);


    /**
     * return TRUE or FALSE for the text "true" or "false" in any case, e.g. " True " gives TRUE.
     * Other text is reported and gives null.
     */
    public Boolean getRequiredTextAsBoolean(Node node, String desc);


    /**
     * check whether a given string is a valid NCName according to
     * the XML standard
     * @param value   the string to test
     * @param desc    a human-friendly description of the string.
     * @param node    the node containing the attribute in question.
     * @return true if the string if formatted according the specified
     *            standard.
     */
    public boolean checkNCName(String value, Node node, String desc);
    
    
    /**
     * parse an attribute value into a boolean value (either "true" or 
     * "false" (case-insensitive)).
     * @param node    the element in question; this used to tag any
     *                 errors
     * @param ns      the namespace of the attribute.
     * @param name    the name of the attribute
     * @param required  if false, return null (without raising an error)
     *                     if the attribute doesn't exist
     * @return the boolean value represented; return null if not a
     *             valid boolean.
     */
    public Boolean getBooleanAttr(Element node, String ns,
								  String name, boolean required);

    /**
     * parse an attribute value into a integer value.
     * @param node    the element in question; this used to tag any
     *                   errors
     * @param ns      the namespace of the attribute.
     * @param name    the name of the attribute
     * @param desc    a human readable name for the attribute used for error
     *                   reporting.
     * @param required  if false, return null (without raising an error)
     *                     if the attribute doesn't exist
     * @return the integer value represented; return null if not a
     *             valid integer 
     */
    public Integer getIntegerAttr(Element node, String ns, String name,
								  String desc, boolean required);

    /**
     * parse the text of an element into an integer value.  The text
     * is trimmed of whitespace on both ends before converting.
     * @param node    the element in question; this used to tag any
     *                   errors
     * @param name    a description of the element used in error messages
     * @param required  if false, return null (without raising an error)
     *                     if the text doesn't exist
     * @return the integer value represented; return null if not a
     *             valid integer 
     */
    public Integer getIntegerText(Element node, String name,
								  boolean required);

    /**
     * report an error with the current configuration.
     * Error messages are saved in an ErrorList that can (and probably 
     * should) be retrieved after digesting and reported to the user.
     *
     * @param severity   how bad is the error.
     * @param atNode     the XML node currently being processed.
     * @param cause      an error that might be the cause of this report; 
     *                      this may be null.
     * @param msg        the message to save
     * @param params     any additional parameters needed for the message.
     *                      This may be null.
     * @see ErrorList
     */
    public void reportError(ErrorList.Severity severity, 
							Node atNode, Throwable cause,
							String msg, Object[] params);


    /**
     * report an error with the current configuration.
     * Error messages are saved in an ErrorList that can (and probably 
     * should) be retrieved after digesting and reported to the user.
     *
     * @param severity   how bad is the error.
     * @param atNode    the XML node currently being processed.
     * @param cause     an error that might be the cause of this report; 
     *                      this may be null.
     * @param txt       a text manager that contains the error string
     * @param msgID     the Message ID used to look up the error string in txt
     * @param params    any additional parameters needed for the message.
     *                      This may be null.
     * @see   TextManager
     */
    public void reportError(ErrorList.Severity severity, 
							Node atNode, Throwable cause,
							TextManager txt, String msgID,          
							Object[] params);


    /**
     * return a generic error message regarding a duplicate child 
     * element.
     * @param node  the child node that is a duplicate.
     */
    public void reportDuplicateChild(Node node);


    /**
     * return a generic error message regarding an invalid child 
     * element.
     * @param node  the child node that is invalid.
     */
    public void reportInvalidChild(Node node);


    /**
     * report that parent lacks the required child element; desc and name both appear in the
     * message.
     */
    public void reportMissingChild(Node parent, String name, String desc);


    /**
     * report that node is not the expected child; node must have a parent, whose name goes in the
     * message.
     */
    public void reportUnexpectedChild(Node node, 
									  String expected, String desc);

    /**
     * copy a set of error list items into this Digester's error
     * list.
     * @param errs  the list to copy.
     */
    public void reportErrors(ErrorList errs);


    /**
     * return the current list of error messages.
     */
    public ErrorList getErrorList();

    /**
     * return true if there are errors to report.
     */
    public boolean hasErrors();

    /**
     * return true if there are any warnings to report.
     */
    public boolean hasWarnings();

}
