package com.raldevik.util.wsdl;

import com.raldevik.util.xmlaccess.DocumentInstance;

/**
 * This interface is used to store mappings between WSDL structures and their underlying DocumentInstance
 * objects.
 */

public interface IWsdlDocumentInstance {
  /**
   * Get the document instance object associated with this object.
   */
  public DocumentInstance getDocumentInstance();
  /**
   * Get the document instance object associated with the "parent" of this object.
   */
  public DocumentInstance getContainingDocument();
}
