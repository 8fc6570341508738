package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSAnnotated;
import com.raldevik.util.xmlschema.XSSchema;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.exolab.castor.xml.schema.Annotated;
import org.exolab.castor.xml.schema.Annotation;
import org.exolab.castor.xml.schema.Documentation;
import org.exolab.castor.xml.schema.Form;

/**
 * Base for wrappers around a Castor Annotated node; it keeps the owning schema wrapper used for
 * name and type resolution.
 */
public abstract class XSAnnotatedImpl extends XSObjectImpl implements XSAnnotated
{
     // Fields
     private XSSchemaImpl _schema = null;
     private Annotated _annotated = null;

     /**
      * Constructor
      *
      * @param annotated A Castor Annotated object
      */
     protected XSAnnotatedImpl(XSSchemaImpl schema, Annotated annotated)
     {
         _schema = schema;
         _annotated = annotated;
         // A wrapper with no Castor node is rejected here, so getAnnotated never returns null; the
         // schema argument is not checked.
         if (_annotated == null)
          throw new NullPointerException();
     }

     protected XSSchemaImpl getSchemaImpl()
     {
         return _schema;
     }

     /**
      * Returns the parent schema
      *
      * @return The parent schema
      */
     public XSSchema getSchema()
     {
         return (XSSchema) getSchemaImpl();
     }

     // Concrete methods

     /**
      * This method is for subclasses wanting to have access to the Castor Annotated object
      *
      * @return Castor Annotated object
      */
     protected Annotated getAnnotated()
     {
         return (Annotated) _annotated;
     }

     public String getId()
     {
      // Default for components that carry no id; subclasses that have one override this.
      return null;
     }

     /**
      * Determines which of the element/attribute forms are in effect for this element/attribute
      *
      * @param componentForm Element/Attribute form setting
      * @param schemaForm    The element/attribute form attribute in parent schema
      *
      * @return Form enumeration object
      */
     protected Form activeForm(Form componentForm, Form schemaForm) 
     {
         // Precedence follows XML Schema: the component's own form, then the schema's formDefault,
         // and Unqualified when neither is set.
         if (componentForm != null) {
             return componentForm;
         } else if (schemaForm != null) {
             return schemaForm;
         } else {
             return Form.Unqualified;
         }
     }

     /**
      * Builds a fresh map on every call, keyed by namespace plus local name; no unhandled
      * attributes gives an empty map.
      */
     public Map getUnhandledAttributes()
     {
       XSUnhandledAttributes unhandled = XSUnhandledAttributes.find(_annotated);
       Map result = new HashMap();
       for (int i = 0; i < unhandled.getSize(); ++i) {
         QName qname = new QName(unhandled.getNamespace(i),
                                 unhandled.getName(i));
         result.put(qname, unhandled.getValue(i));
       }
       return result;
     }
     
     public String getNamespace(String prefix) {
       XSUnhandledAttributes unhandled = XSUnhandledAttributes.find(_annotated);
       // Resolves the prefix against the namespace scope that Castor recorded with the unhandled
       // attributes.
       return unhandled.getNamespaces().getNamespaceURI(prefix);
     }

     /**
      * Joins all documentation texts of all annotations with no separator, skipping null contents.
      * Returns an empty string when there are none.
      */
     public String getDocumentation()
     {
         StringBuffer buffer = new StringBuffer();
         Enumeration annotations = _annotated.getAnnotations();
         while(annotations.hasMoreElements()) {
             Annotation ann = (Annotation) annotations.nextElement();
             Enumeration docs = ann.getDocumentation();
             while (docs.hasMoreElements()) {
                 String content = ((Documentation)docs.nextElement()).getContent();
                 if (content != null) buffer.append(content);
             }
         }
         return buffer.toString();
     }
} // XSAnnotatedImpl
