package com.raldevik.util.wsdl;

import com.raldevik.util.security.EncryptionEngine;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import org.w3c.dom.Element;

/** Provides a customization to the WSDL file.  Specifically
    it stores information on where to hook into the target web services*/
public class APTargetWSDL
{
    /** Namespace of the extensions */
    public static final String NS = "urn:com.raldevik.wsdl";

    /** Local name of the TargetWSDL element */
    public static final String TARGET_WSDL_TAG   = "targetWSDL";
    /**
     * These local names are matched in the NS namespace and must appear in this order under
     * targetWSDL.
     */
    public static final String URL_TAG           = "URL";
    public static final String AGENT_ID_TAG      = "agentID";
    public static final String UWS_ID_TAG        = "uwsID"; //uws conversation key
    public static final String UWS_LOCALNAME_TAG = "uwsLocalname"; //uws procedure name

    /** Location of web service interface */
    String m_url;
    /** Agent name */
    String m_agentId;
    /** UWS WSDL name/uws conversation key */
    String m_uwsId;
    /** UWS procedure name */
    String m_uwsLocalname;

    /**
       Constructor for a TargetWSDL.
       @param url Location of web service interface
       @param agentId Agent name
       @param uwsId UWS WSDL name/uws conversation key
       @param uwsLocalname UWS procedure name
       */
    private APTargetWSDL(String url, String agentId, String uwsId, String uwsLocalname)
    {
        m_url     = url;
        m_agentId = agentId;
        m_uwsId   = uwsId;
        m_uwsLocalname = uwsLocalname;
    }

    /**
     * Reads a targetWSDL element whose first four child elements must be URL, agentID, uwsID and
     * uwsLocalname, in that order. The first one that is missing or misnamed is reported once, and
     * the method returns null. Children after uwsLocalname are not checked.
     */
    static APTargetWSDL configure(WSDLReader reader, Element elm)
    {
        if (!DOM.isNodeNamed(elm, NS, TARGET_WSDL_TAG)) 
        {
            reader.reportErrorWithID(ErrorList.ERROR, elm,
                                     null, "unexpected-element",
                                     new Object[] { elm.getLocalName(), TARGET_WSDL_TAG});
            return null;
        }
        
        // Passing null as the previous element starts the scan at the first child element.
        Element e = getNextElement(reader, elm, null, URL_TAG);
        if (e == null) return null;
        
        Element agent = getNextElement(reader, elm, e, AGENT_ID_TAG);
        if (agent == null) return null;
        
        Element uws = getNextElement(reader, elm, agent, UWS_ID_TAG);
        if (uws == null) return null;
        
        Element localname = getNextElement(reader, elm, uws, UWS_LOCALNAME_TAG);
        if (localname == null) return null;

        // The URL text is stored encrypted, so only the URL is decrypted. The other three values
        // are taken as plain text.
        return new APTargetWSDL(EncryptionEngine.decrypt(DOM.getText(e)), DOM.getText(agent), 
                                DOM.getText(uws), DOM.getText(localname));
    }

    /**
     * Returns the element that follows lastElm, or the first child of parentElm when lastElm is
     * null, but only if it carries the expected name. On a mismatch or a missing element it
     * reports an error and returns null.
     */
    private static Element getNextElement(WSDLReader reader, Element parentElm, Element lastElm, 
                                          String elmName)
    {
        Element retElm;
        if (lastElm == null) 
        {
            retElm = DOM.getFirstChildElement(parentElm);
        }
        else 
        {
            retElm = DOM.getNextElement(lastElm);
        }
        
        if (retElm == null) 
        {
            reader.reportErrorWithID(ErrorList.ERROR, parentElm,
                                     null, "expected-element-missing",
                                     new Object[] { elmName, TARGET_WSDL_TAG});
            return null;
        }
        
        if (!DOM.isNodeNamed(retElm, NS, elmName)) 
        {
            reader.reportErrorWithID(ErrorList.ERROR, retElm,
                                     null, "unexpected-element",
                                     new Object[] { retElm.getLocalName(), elmName});
            return null;
        }
        
        return retElm;
    }

    /**
       Returns the URL of the web services interface.  Does not reflect any URL replacements
       required by an endpoint mapping. 
       @return the url string 
       */
    public String getURL() { return m_url; }
    /**
       Returns the AgentID attribute as found in the targetWSDL tag
       @return the AgentID attribute as a string 
       */
    public String getAgentId() { return m_agentId; }
    /**
       Returns the UWS conversation id attribute as found in the targetWSDL tag
       @return the UWS conversation id attribute as a string 
       */
    public String getUwsId() { return m_uwsId; }
    /**
       Returns the UWS Localname attribute as found in the targetWSDL tag
       @return the UWS localname attribute as a string 
       */
    public String getUwsLocalname() { return m_uwsLocalname; }
}
