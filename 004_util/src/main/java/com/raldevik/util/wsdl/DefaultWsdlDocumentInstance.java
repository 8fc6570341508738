/*
 * Wraps one DocumentInstance, which serves as both the document instance and its containing
 * document.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xmlaccess.DocumentInstance;

public class DefaultWsdlDocumentInstance implements IWsdlDocumentInstance
{
  private DocumentInstance m_docInst;

  DefaultWsdlDocumentInstance(DocumentInstance doc)
  {
    m_docInst = doc;
  }

  public DocumentInstance getDocumentInstance()
  {
    return m_docInst;
  }

  /**
   * Returns the same object as getDocumentInstance.
   */
  public DocumentInstance getContainingDocument()
  {
    return m_docInst;
  }

}
