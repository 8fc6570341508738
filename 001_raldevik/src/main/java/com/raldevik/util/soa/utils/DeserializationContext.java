package com.raldevik.util.soa.utils;

import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Context of single DataClass deserialization in single thread. We need to
 * pass few parameters and references down the recursive chain of deserialize
 * methods.
 *
 * @exclude
 */
public class DeserializationContext
  extends PropertyDataHolder.Owner
{

  /** 
   * Flag indicating whether deserialization should be strict. 
   * In non-strict mode, missing elements in input document 
   * shall be ignored.
   */
  public static final int DESER_STRICT = 1;

  /**
   * Bit set of DESER_* flags. Only DESER_STRICT is defined here.
   */
  private int m_flags;
  private Document document;

  public DeserializationContext()
  {
    // No document yet. One is created on first use by getDocument or copyElement.
    super();
  }

  public DeserializationContext(Document doc)
  {
    this.document = doc;
  }

  /**
   * Ensures that this context owns given element, i.e. it will copy element
   * and its subtree to document of this context.
   */
  public Element copyElement(Element elm)
  {
    // The subtree is imported into this context's document, which is created first if missing.
    return (Element) XMLUtils.importNode(elm, this.ensureDocument());
  }

  private Document ensureDocument()
  {
    if(this.document == null)
    {
      // Created lazily so that a context seeded with a source document reuses that document.
      this.document =
      DocumentInstanceFactory.newDocument(ParserFeatures.AP_INCREMENTAL);
    }

    return this.document;
  }

  public int getFlags()
  {
    return m_flags;
  }

  public int setFlags(int value)
  {
    // The previous flags are returned so a caller can restore them afterwards.
    int oldValue = m_flags;
    m_flags = value;
    return oldValue;
  }

  public void addFlag(int flag)
  {
    // OR adds the flag and leaves all other flags set.
    m_flags |= flag;
  }


  public Document /* DOM */ getDocument ()
  {
    return ensureDocument();
  }
}
