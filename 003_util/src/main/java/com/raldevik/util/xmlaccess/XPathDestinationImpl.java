package com.raldevik.util.xmlaccess;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.xpdc.Step;
import com.raldevik.util.xmlaccess.xpdc.XPDParser;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class XPathDestinationImpl
    implements XPathDestination
{
    private static final String CLASS_NAME =
        "com.raldevik.util.xmlaccess.XPathDestinationImpl";

    private NamespaceResolver resolver;

    private static TextManager errors = Package.errors;

    private String expr;
    private int mode;
    private QName document;
    private ArrayList steps;

    XPathDestinationImpl( String expression, NamespaceResolver res )
        throws TransformerException
    {
        this(expression,res,XPathDestinationFactory.MODE_APPEND);
    }

    XPathDestinationImpl( String expression,
                          NamespaceResolver res,
                          int mode )
        throws TransformerException
    {
        // Parsing comes before any field is set, so a parse failure throws from the constructor.
        XPDParser parser =
            new XPDParser( expression, res );

        parser.parse();

        this.expr = expression;
        this.resolver = res;
        this.document = parser.getDocument();
        // The first step names the document element; the rest name child elements in order.
        this.steps = parser.getSteps();
        this.mode = mode;
    }

    public String toString()
    {

        return expr;
    }

    public int getMode() {

        return mode;
    }

    public QName getDocument()
    {
        return document;
    }

    public boolean hasDocument() {
        return document != null;
    }

    public boolean hasChildSteps() {
        return steps.size() > 0;
    }

    public XPathDestination getDestinationImplementation()
    {

        return this;
    }

    /**
     * Examines a document map and ensures that the destination
     * exists as specified by the destination XPath.  Subtrees are
     * created as long as every element is named as the subelement
     * (at the correct occurrence position) of its parent.  Otherwise,
     * an error is thrown.
     * <p/>
     * If the document or the root of the destination does not exist, it is
     * created.  However, if the existing root element does not match the
     * first step of the destination, a transformer exception is thrown.
     *
     * @param map the map of documents to be used for evaluation.
     * @return the element addressed by the destination.
     * @throws javax.xml.transform.TransformerException if the destination has
     *         no document, or does not match the specified document.
     */
    Element evaluate( DocumentMap map )
        throws TransformerException
    {
        // Without a document axis there is no key to look up in the map.
        if(document == null) {
            throw new TransformerException(
                errors.getText("eval-missing-doc-axis-1",new Object[] {expr}));
        }

        DocumentInstance doc = map.get(document);

        // A missing document is created empty and registered under the destination's name, so
        // later lookups find it.
        if(doc == null) {
            doc = DocumentInstanceFactory.create(
                DocumentInstanceFactory.newDocument(), false);
            map.add(document, doc);
        }

        // The document is invalidated in the map before the tree is changed below.
        map.invalidate(document);

        Element e = evaluate( doc );
        return e;

    } // evaluate


    Element evaluate( DocumentInstance docInst )
        throws TransformerException
    {

        docInst.invalidate();

        int pos = 0;
        // At least one step is required; the first is matched or created as the document element.
        Step step = (Step) steps.get( pos++ );
        Document doc = docInst.getDOM();
        Element e = getOrCreateDocElement( doc, step );

        while ( pos < steps.size() ) {
            int count = 0;
            step = (Step) steps.get( pos++ );
            Node n = e.getFirstChild();

            // Find the child named as the step at the step's position
            while ( n != null ) {

                if ( DOM.isNodeNamed( n, step.getNamespace(), step.getName() ) )
                {

                    count++;

                    // Positions count from 1 and only same-named children are counted: position 2
                    // stops at the second match.
                    if (count >= step.getPosition() ) break;

                }

                n = n.getNextSibling();
            }

            // With no match at the position, enough new elements are appended to reach it.
            // Example: position 3 with one existing match appends two, and the last becomes e.
            if ( n == null ) {
                // count < occurrence At this point we may construct a new
                // element

                Element newEl = null;

                for (; count < step.getPosition(); count++) {
                    newEl = createElement(doc, e, step);
                }

                // Reached only when the step position is zero or less, since otherwise the loop
                // runs at least once.
                if (newEl == null) throw new IllegalStateException(
                    errors.getText("XPath-Illegal-Exception"));

                e = newEl;

            }
            else {

                // We found an element, check it's a tree node

                if (n.getNodeType() != Node.ELEMENT_NODE) {
                    throw new TransformerException(errors.getText(
                        "eval-wrong-node-type-3",
                        new Object[] {
                            getStepSpec(step),
                            getNodeName(n),
                            expr
                        }
                    ));
                }
                else {
                    e = (Element) n;
                }

            }

        } // while ( pos < steps.size() ) ...

        return e;
    } // evaluate(DocumentInstance)


    private Element getOrCreateDocElement( Document doc, Step step )
                throws TransformerException {

          Element e = doc.getDocumentElement();

          // An empty document gets its root from the first step; a namespace declaration is added
          // only when a namespace is set.
          if (e == null) {

              e=DOM.createElement(doc,step.getNamespace(),
                  step.getPrefix(),step.getName());
              if(step.getNamespace()!=null)
                  DOM.addNamespaceAttr(e,step.getPrefix(),
                                        step.getNamespace());

              doc.appendChild(e);

          }
          else if(!DOM.isNodeNamed(e,step.getNamespace(),step.getName())) {
              throw new TransformerException(errors.getText(
                  "eval-doc-element-mismatch-3",
                  new Object[] {
                       getNodeName(e),
                       getStepSpec(step),
                       expr
                  }
              ));
          }

          return e;
        }

    private Element createElement(Document doc, Element parent, Step step)
    {
        Element newEl = DOM.createElement(doc,
                                          step.getNamespace(),
                                          step.getPrefix(),
                                          step.getName());

        DOM.addNamespaceAttr(newEl,step.getPrefix(),
                             step.getNamespace());
        parent.appendChild(newEl);

        return newEl;
    }

    /**
     * Message form is "{uri}local" when namespaced, otherwise the plain node name.
     */
    private String getNodeName(Node n) {

        String ns = n.getNamespaceURI();

        if (ns == null)
            return n.getNodeName();

        return "{" + ns + "}" + n.getLocalName();

    }

    /**
     * Message form such as "p:item[2]"; the prefix is omitted when null.
     */
    private String getStepSpec(Step step) {

        StringBuffer name = new StringBuffer();

        if (step.getPrefix() != null)
            name.append(step.getPrefix()).append(":");

        name.append(step.getName());

        name.append("[").append(String.valueOf(
            step.getPosition())).append("]");

        return name.toString();

    }

}  // XPathDestinationImpl
