package com.raldevik.util.wsdl;

import com.raldevik.util.StringUtil;

/**
 * An WSDL Extension representing an address for RaldeVik Message format (<apxml:Address>).
 */
public class XMLAddress extends AddressExtension implements PortExtension {
    protected XMLAddress() {
    }


    /**
     * This is the message key used when more than one XML address is found.
     */
    protected String getMultipleAddressError() {
        return "multiple-xmladdr";
    }

    /**
     * just insures nothing besides an XMLBinding calls us
     * @param ext the extension being checked
     */
    protected void checkExtension(BindingExtension ext) {
          // Any binding extension other than XMLBinding is rejected with an IllegalStateException.
          if (!(ext instanceof XMLBinding))
            throw new IllegalStateException("A XMLAddress can only be used with XMLBinding.");
    }

    /**
     * Get the namespace of this extension
     *
     * @return the namespace
     */
    public String getNS() {
        // The namespace comes from the owning binding, so m_extension must already be set.
        return m_extension.getBindingNS();
    }

    public String generateExtensionElements(PortExtensionInfoProvider info)
            throws ClassCastException {

        // info must be a URLProvider, otherwise a ClassCastException is thrown. The URL is
        // XML-escaped before being inserted into the attribute value.
        URLProvider urlProvider = (URLProvider)info;
        return "<apxml:address xmlns:apxml=\"" + getNS() +
                                           "\" location=\"" + escapeAttr(urlProvider.getURL()) + "\"/>";
    }

    private static String escapeAttr(String s) {
        return s == null ? null : StringUtil.xmlEscape(s, '"');
    }

    public String generateRuntimeIdentification(PortExtensionInfoProvider info)
            throws ClassCastException {

        URLProvider urlProvider = (URLProvider)info;
        return urlProvider.getURL();
    }
}
