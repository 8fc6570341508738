/*
 * Builds a WSDL port type from its DOM element. The constructor reads each direct child that is a
 * WSDL operation into an Operation. It groups operations by base name so that same-named ones are
 * marked as overloads and checked against each other. Operations and their elements go into two
 * parallel lists. resolve later walks both lists in step to report operations whose base, input
 * and output names all repeat, then drops the element list. A second constructor makes an error
 * placeholder for a name that could not be found.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PortType extends QNamedWSDLElement
{
  //============================================================================================
  // PortType implementation
  //============================================================================================
  //----------------------------------------------------------------------------------
	PortType(WSDLReader rdr, Element pt)
	{
		super(rdr, pt);
		rdr.registerResolvableElement(this, pt);

		// Group the operations by base name; operations sharing a name are
		// marked as overloads and checked against each other.
		TreeMap opNames = new TreeMap();
		// Only direct children are scanned. Text and comment nodes have a null namespace, so the
		// null test skips them before getLocalName is reached.
		for (Node child = pt.getFirstChild(); child != null; child = child.getNextSibling())
		{
			String uri = child.getNamespaceURI();
			if ((uri != null) && uri.equals("http://schemas.xmlsoap.org/wsdl/") &&
			    (child.getLocalName().equals("operation")))
			{
				Operation op = new Operation(rdr, this, (Element) child);

				LinkedList others = (LinkedList) opNames.get(op.getBaseName());
				if (others != null)
				{
					// A group's first operation is not marked until a second one with the same
					// base name arrives. Example with three "get" operations: the second marks the
					// first and itself, and the third marks only itself, because the earlier two
					// are already marked.
					if (others.size() == 1)
					{
						Operation other = (Operation) others.getFirst();
						other.setOverload();
					}
					op.setOverload();
					// Each new operation is checked against every earlier one with its base name,
					// so n same-named operations lead to n(n-1)/2 checks.
					for (Iterator i = others.iterator(); i.hasNext();)
					{
						Operation other = (Operation) i.next();
						op.checkOverload(rdr, child, other);
					} // for
					others.add(op);
				}
				else
				{
					LinkedList l = new LinkedList();
					l.add(op);
					opNames.put(op.getBaseName(), l);
				}
				// Both lists are appended together so that index i of each refers to the same
				// operation; resolve depends on this pairing.
				operations.add(op);
				opElms.add(child);
			} // if
		} // for
	} // end PortType()
	//----------------------------------------------------------------------------------
	public void resolve(WSDLReader rdr, Element pt)
	{
		// opElms is set to null at the end of resolve, so any later call returns at once.
		if (opElms == null)
			return;

		Set opnames = new HashSet();
	  Iterator iter = operations.iterator();
		Iterator elmIter = opElms.iterator();
		while (iter.hasNext())
		{
			Operation op = (Operation) iter.next();
			Element child = (Element) elmIter.next();
			String inputName = op.getInputName();
			if (inputName == null)
				inputName = "";
			String outputName = op.getOutputName();
			if (outputName == null)
				outputName = "";
			// A null input or output name counts as empty, so a missing name and an empty one give
			// the same key. Example: base "get", no input name, output "r" gives "get(,r)".
			String qname = op.getBaseName() + "(" + inputName + "," + outputName + ")";
			// add returns false for a key already seen, so the second and each later occurrence is
			// reported against its own element.
			if (!opnames.add(qname))
			{
				rdr.reportErrorWithID(ErrorList.ERROR, child, null,
				                      "operation-name-duplicate",
				                      new Object[] {op.getBaseName(), inputName,
				                                    outputName});
			}
		}

		opElms = null;
	} // end resolve()
	//----------------------------------------------------------------------------------
	                     // internal support when an element is not found
  PortType(QName nameRef)
  {
    super(nameRef);
	  // The placeholder holds no operations and answers true from hasErrors.
	  inError = true;
  }
	//----------------------------------------------------------------------------------
  public boolean hasErrors()
  {
		return inError;    
  }
	//----------------------------------------------------------------------------------
  public Collection getOperations() { return operations; }
	//----------------------------------------------------------------------------------
	                        // Data
	private List operations = new ArrayList();
	/**
	 * Holds the elements that parallel operations; it is released after resolve.
	 */
	private List opElms = new ArrayList();
	private boolean inError = false;
}
