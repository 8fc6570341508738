/*
 * Builds the REST view of one operation phase from its child elements in the REST HTTP namespace.
 * Body, status, header, queryParam and urlParam children go into typed fields, and every part is
 * also kept, in document order, in allRestParts. Problems are reported through the WSDLReader and
 * parsing continues instead of throwing. Once all children are read, checkPartMapping checks the
 * parts as a whole, and checkPhase later lets each part check itself. A body or query parameter
 * with an empty part name stands for the entire message and must then be the only part.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xml.DOM;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class RESTPhase extends PhaseExtension {
  private RESTBodyPart restBody;
  private RESTStatusPart restStatus;
  /**
   * The header, query and URL parameter lists stay null until the first such child is seen, so
   * their getters return null for a phase without those children.
   */
  private List restHeaders;
  private List restQueryParams;
  private List restUrlParams;
  private List allRestParts;
  /**
   * The body or query parameter part whose part name is empty; when several qualify, the last one
   * read is kept.
   */
  private RESTPart entireMessage;

  protected RESTPhase(WSDLReader reader, RESTOperation op, Element elm) {
    super(reader, op, elm);
    allRestParts = new ArrayList();

    // Children outside this namespace, and children with any other local name, are skipped without
    // an error.
    for (Element child = DOM.getFirstChildElement(elm, "http://www.raldevik.com/ns/wsdl/http");
        child != null;
        child = DOM.getNextElement(child, "http://www.raldevik.com/ns/wsdl/http")) {

      if (child.getLocalName().equals("body")) {
        // A second body is reported as a duplicate using the earlier part's label, then replaces
        // it in restBody while both stay in allRestParts.
        if (restBody != null) {
          reader.reportErrorWithID(ErrorList.ERROR, child, null, "duplicate-parts",
              new Object[] {restBody.getName()});
        }

        restBody = new RESTBodyPart(reader, this, child);
        allRestParts.add(restBody);
        if (restBody.getPartName().equals(""))
          setEntireMessage(restBody, reader, child);

      } else if (child.getLocalName().equals("header")) {
        if (restHeaders == null) {
          restHeaders = new ArrayList();
        }
        RESTHeaderPart header = new RESTHeaderPart(reader, this, child);
        restHeaders.add(header);
        allRestParts.add(header);

      } else if (child.getLocalName().equals("queryParam")) {
        if (restQueryParams == null) {
          restQueryParams = new ArrayList();
        }
        RESTQueryParameterPart qp = new RESTQueryParameterPart(reader, this, child);
        restQueryParams.add(qp);
        allRestParts.add(qp);
        if (qp.getPartName().equals(""))
          setEntireMessage(qp, reader, child);

      } else if (child.getLocalName().equals("status")) {
        if (restStatus != null) {
          reader.reportErrorWithID(ErrorList.ERROR, child, null, "duplicate-parts",
              new Object[] {restStatus.getName()});
        }

        restStatus = new RESTStatusPart(reader, this, child);
        allRestParts.add(restStatus);

      } else if (child.getLocalName().equals("urlParam")) {
        if (restUrlParams == null) {
          restUrlParams = new ArrayList();
        }
        RESTUrlParamPart rup = new RESTUrlParamPart(reader, this, child);
        restUrlParams.add(rup);
        allRestParts.add(rup);
      }

    }

    // Runs only after the loop, because both of its checks need the complete part list.
    checkPartMapping(reader, elm);
  }

  private void setEntireMessage(RESTPart part, WSDLReader reader, Element child) {
    // Reports both labels when a second part claims the whole message; the newer part is kept.
    if (this.entireMessage != null)
      reader.reportErrorWithID(ErrorList.ERROR, child, null, "duplicate-entire-message",
          new Object[] {entireMessage.getName(), part.getName()});
    this.entireMessage = part;
  }

  private void checkPartMapping(WSDLReader reader, Element elm) {
    // Example: a body with an empty part name plus one header gives a list size of 2, so this
    // error is reported on the phase element.
    if (entireMessage != null && allRestParts.size() > 1)
      reader.reportErrorWithID(ErrorList.ERROR, elm, null, "entire-message-and-others",
          new Object[] {entireMessage.getName()});

    Map partMapping = new HashMap();
    for (Iterator iter = allRestParts.iterator(); iter.hasNext();) {
      RESTPart part = (RESTPart) iter.next();
      String partName = part.getPartName();
      // Empty names are skipped because they mean the entire message, which is checked above. Each
      // non-empty name may map to one part only, so two query parameters that both name part id
      // give duplicate-part-mapping with the earlier and later labels.
      if (!partName.equals("")) {
        RESTPart old = (RESTPart) partMapping.put(partName, part);
        if (old != null)
          reader.reportErrorWithID(ErrorList.ERROR, elm, null, "duplicate-part-mapping",
              new Object[] {partName, old.getName(), part.getName()});
      }
    }
  }

  /**
   * Builds the phase from an existing Phase through the superclass only; no part fields are
   * filled, so every getter here returns null.
   */
  protected RESTPhase(RESTOperation op, Phase p) {
    super(op, p);
  }

  public RESTBinding getRESTBinding() {
    return getRESTOperation().getRESTBinding();
  }

  public RESTOperation getRESTOperation() {
    // Casts the owning operation extension held by the superclass.
    return (RESTOperation) owningOpExt;
  }

  public RESTBodyPart getRestBody() {
    return restBody;
  }

  public RESTStatusPart getRestStatus() {
    return restStatus;
  }

  public List getRestQueryParams() {
    return restQueryParams;
  }

  public List getRestUrlParams() {
    return restUrlParams;
  }

  public List getRestHeaders() {
    return restHeaders;
  }

  public List getAllRestParts() {
    return allRestParts;
  }

  public RESTPart getEntireMessage() {
    return entireMessage;
  }

  public void checkPhase(WSDLReader reader) {
    // Delegates to each part in document order, after the phase-level checks already made during
    // construction.
    for (Iterator iter = allRestParts.iterator(); iter.hasNext();) {
      RESTPart part = (RESTPart) iter.next();
      part.checkPart(reader);
    }
  }
}
