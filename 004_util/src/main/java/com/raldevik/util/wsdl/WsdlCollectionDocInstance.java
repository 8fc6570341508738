package com.raldevik.util.wsdl;

import com.raldevik.util.wsdlutils.WSDLCollectionHelper;
import com.raldevik.util.xmlaccess.DocumentInstance;

/**
 * A class used for passing WSDL documents. This is a wrapper
 * around a documentInstance which contains all the refereneces to
 * the wsdl files in that collection.
 *
 */
public class WsdlCollectionDocInstance implements IWsdlDocumentInstance {
    private IWsdlDocumentInstance m_collection;

    WsdlCollectionDocInstance(IWsdlDocumentInstance collection) {
        m_collection = collection;
    }

    /**
     * Returns the base document held inside the collection, while getContainingDocument returns
     * the collection document itself.
     */
    public DocumentInstance getDocumentInstance() {
        return WSDLCollectionHelper.getBaseDocumentInstance(m_collection.getDocumentInstance());
    }

    public DocumentInstance getContainingDocument() {
        return m_collection.getDocumentInstance();
    }
}
