/*
 * Turns XML child elements into property values of a DataClass by walking a property-descriptor
 * array in order against a ChildIterator positioned on the parent's children. deserializeElement
 * checks the document root's name, creates the instance and calls deserialize with flag 1 set.
 * deserialize delegates to the object's own deserializeContents, then rejects leftover children
 * when that flag is set, and then completes both the object and the iterator. The static
 * deserializeContents matches each descriptor to the current child (or to a parent attribute) and
 * consumes what it accepts, so descriptor order must follow child order. IOException and
 * SAXException are rethrown as DeserializationException.
 */
package com.raldevik.util.soa.utils;

import org.apache.xml.utils.PrefixResolver;
import com.raldevik.util.TypedList;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class DeserializationUtilities
{
  static final String LOGGER_NAME = "com.raldevik.util.soa.utils.Utilities";
  private static Logger logger = APLogManager.getLogger(LOGGER_NAME);
  private static TextManager errors = Package.errors;

  private DeserializationUtilities()
  {}

  /**
   * Runs the contents step, then the optional leftover check, then deserializationComplete and
   * children.complete in that order; if the check throws, neither completion call runs.
   */
  public static void deserialize(DataClass object, 
                                 Deserializer deser, 
                                 ChildIterator children, 
                                 Map valuesMap, 
                                 DeserializationContext dctx)
    throws DeserializationException
  {
    // Callees never receive a null map; deserializeElement relies on this by passing null.
    if (valuesMap == null)
      valuesMap = Utilities.emptyMap();

    object.deserializeContents(deser, children, valuesMap, dctx);

    try
    {
      QName leftOver;
      // Flag 1: reject child elements left over after deserialization
      if ((dctx.getFlags() & 1) != 0 
          && (leftOver = children.getChild()) != null)
      {
        String message = 
            errors.getText("unexpected-child-element", 
                           new Object[] 
                           { XMLUtils.printableElmName(children.getParent()), 
                             XMLUtils.printableElmName(leftOver) });
        throw new DeserializationException(message);
      }

      object.deserializationComplete();
      children.complete();
    }
    catch (IOException ex)
    {
      throw new DeserializationException(ex.getMessage(), ex);
    }
    catch (SAXException ex)
    {
      throw new DeserializationException(ex.getMessage(), ex);
    }
  }

  /**
   * Fills object's properties from descs in array order. Each descriptor consumes the current
   * child, reads a parent attribute, or is skipped when its child is absent and optional; a
   * missing required child ends in prematureEnd. After the loop, a trailing child named
   * versionNs:versionName, if present, is stored as the versioning element. A null creator falls
   * back to Utilities.listCreator.
   */
  public static void deserializeContents(DataClass object, 
                                         Deserializer deser, 
                                         ChildIterator children, 
                                         Map valuesMap, 
                                         DeserializationContext dctx, 
                                         SOAPropertyDescriptor[] descs, 
                                         String versionNs, 
                                         String versionName, 
                                         ListCreator creator, 
                                         Class clazz)
    throws DeserializationException
  {
    try
    {
      if (creator == null)
        creator = Utilities.listCreator;

      QName parent = children.getParent();

      // One holder serves every setSOAProperty call and every enum or string conversion below.
      PropertyDataHolder holder = dctx.getDataHolder();

      for (int descNum = 0; descNum < descs.length; ++descNum)
      {
        SOAPropertyDescriptor desc = descs[descNum];

        int phase = desc.getLifecyclePhase();
        // Phases 2 and up drop incoming values: matching children are still consumed but never
        // stored. Phase 3 and up also reports each matched child through expungedPropertySet.
        boolean isDeleted = phase >= 2;
        boolean isExpunged = phase >= 3;

        // A skipped descriptor still consumes one matching child when it has a tag name, so the
        // next descriptor is not offered that child; with no tag name nothing is consumed.
        if (desc.shouldSkipForXML())
        {
          QName tagName = desc.getTagName();
          if (tagName != null)
          {
            QName skippedName = children.getChild();
            if (skippedName != null && 
                deser.isExpected(children, skippedName, 
                                 tagName.getNamespace(), tagName.getLocalname(), 
                                 false))
              children.consume();
          }

          continue;
        }

        int propertyIndex = desc.getPropertyIndex();
        int type = desc.getDataType();

        QName childName;
        // Type 21 opens a nested scope: the current child must be the versionNs:versionName
        // element, otherwise the whole descriptor loop stops. That element's children become the
        // iterator for all later descriptors and for the final version check. Only the local
        // variable is reassigned, so the caller still holds the outer iterator.
        if (type == 21)
        {
          // These skips move the iterator past those fields before the wrapper name is compared.
          if (desc.shouldSkipAllSDIField())
            children.skipPersistenceFields();
          else if (desc.shouldSkipInternalSDIField())
            children.skipSDIFields();

          if (!deser
                .isExpected(children, children.getChild(), versionNs, 
                            versionName, false))
            break;

          // createChild runs while the wrapper is still the current child; consume then advances
          // the outer iterator past it.
          ChildIterator grandchildren = children.createChild();
          children.consume();
          children = grandchildren;
          continue;
        }

        QName tagName = desc.getTagName();
        String localName = tagName == null ? null : tagName.getLocalname();
        String ns = tagName == null ? null : tagName.getNamespace();
        boolean isOptional = desc.isOptional();
        boolean isEnum = false;

        switch (type)
        {
        case 21:
          continue; // handled above

        // Type 20 holds nested DataClass values. For head elements the member class comes from
        // isExpectedGlobal on each child, not from the descriptor.
        case 20:
        {
          Class javaType = desc.getJavaType();

          boolean isHeadElement = desc.isHeadElement();

          if (desc.isArray())
          {
            TypedList list = null;

            if (!isDeleted)
            {
              list = 
                  (TypedList)object.getSOAProperty(propertyIndex, clazz, holder, 
                                                   false);

              // An existing empty list is reused, and a null or non-empty one is replaced, so
              // members are never appended to earlier contents. For example, a property already
              // holding 3 members gets a new list that holds only this message's members.
              if (list == null || list.size() != 0)
                list = creator.createList(object, desc.getJavaType());
            }

            // Collects consecutive matching children. The first child that does not match ends the
            // array and is left for the next descriptor.
            while ((childName = children.getChild()) != null)
            {
              if (!isHeadElement)
              {
                if (!deser
                       .isExpected(children, childName, ns, localName, false))
                  break;
              }
              else if ((javaType = 
                       deser.isExpectedGlobal(children, childName, ns, 
                                              localName, false)) == null)
                break;

              if (isExpunged)
                Utilities.expungedPropertySet(desc
                                                .getPropertyName(), object
                                                                      .getSchemaType());

              if (isDeleted)
              {
                children.consume();
                continue;
              }

              // javaType may be the class that isExpectedGlobal returned above. Each member gets
              // its own child iterator before the outer one is consumed.
              DataClass listMember = (DataClass)deser.newInstance(javaType, valuesMap);

              listMember
                .deserializeChild(deser, children.createChild(), valuesMap, 
                                  dctx);
              list.add(listMember);
              children.consume();
            }

            if (!isDeleted)
              object.setSOAProperty(propertyIndex, clazz, holder, list, false);
          }
          else
          {
            // prematureEnd always throws, so a required child that is missing never reaches the
            // matching below.
            if ((childName = children.getChild()) == null)
            {
              if (isOptional)
                continue;

              prematureEnd(object.getSchemaType(), localName);
            }

            // Required properties pass throwEx as true. When the check yields null or false, the
            // descriptor is skipped and the child stays unconsumed for the next descriptor.
            if (isHeadElement)
            {
              // This must be an element that was substituted.
              // Find the class

              if ((javaType = 
                   deser.isExpectedGlobal(children, childName, ns, localName, 
                                          !isOptional)) == null)
                continue;
            }
            else if (!deser
                        .isExpected(children, childName, ns, localName, 
                                    !isOptional))
              continue;

            DataClass fieldVal;

            // The descriptor's Java type is not used on this path; attemptDataClassDeserialization
            // receives only the child iterator, the deserializer, the values map and the context.
            if (desc.requiresXsiType())
            {
              fieldVal = 
                  Utilities
                .attemptDataClassDeserialization(children.createChild(), deser, 
                                                 valuesMap, dctx);
            }
            else
            {
              fieldVal = (DataClass)deser.newInstance(javaType, valuesMap);
              fieldVal
                .deserializeChild(deser, children.createChild(), valuesMap, 
                                  dctx);
            }

            object.setSOAProperty(propertyIndex, clazz, holder, fieldVal, false);
            children.consume();
          }
        }
          break;

        // Type 9 follows the scalar path but converts text through setEnumFromString; types 1 to
        // 8, 10 and 11 use children.getData.
        case 9:
          isEnum = true;
          //intentional fall through
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 10:
        case 11:

          if (desc.isArray())
          {
            TypedList list = null;

            // Unlike the type 20 branch, this always creates a fresh list and ignores the
            // property's current value.
            if (!isDeleted)
              list = creator.createList(object, desc.getJavaType());

            // The loop condition matches the current child directly, so the first non-matching
            // child, or the end of the children, stops collection.
            while (deser
                       .isExpected(children, childName = children.getChild(), 
                                   ns, localName, false))
            {
              if (isExpunged)
                Utilities.expungedPropertySet(desc
                                                .getPropertyName(), object
                                                                      .getSchemaType());

              if (isDeleted)
              {
                children.consume();
                continue;
              }

              Object member;

              if (isEnum)
              {
                String value = children.getText();
                member = 
                    holder.setEnumFromString(propertyIndex, clazz, object, 
                                             value);
              }
              else
              {
                member = children.getData(desc, holder);
              }

              list.add(member);
              children.consume();
            }

            if (!isDeleted)
              object.setSOAProperty(propertyIndex, clazz, holder, list, false);
          }
          else
          {
            Object fieldValue;
            // Attribute values come from the parent element and consume no child. A missing
            // attribute leaves the property unset even when the property is not optional.
            if (desc.isAttr())
            {
              String value = children.getParentAttrValue(ns, localName);

              if (value == null)
              {
                continue;
              }
              if (isEnum)
              {
                fieldValue = 
                    holder.setEnumFromString(propertyIndex, clazz, object, 
                                             value);
              }
              else
              {
                // The holder gets a PrefixResolver so that prefixed values can be mapped to
                // namespace URIs.
                PrefixResolver resolver = children.getQNameResolver(true);
                fieldValue =
                   holder.setFromStringRepresentation(desc, value, resolver);
              }

              childName = parent;
            }
            else
            {

              // isGeneratedPK descriptors skip SDI fields both before and after their own element,
              // so those fields neither block the match nor reach the next descriptor.
              boolean skipInternalSDI = desc.isGeneratedPK();
              if (skipInternalSDI)
              {
                children.skipSDIFields();
              }

              if ((childName = children.getChild()) == null)
              {
                if (isOptional)
                  continue;

                prematureEnd(object.getSchemaType(), localName);
              }

              if (!deser
                     .isExpected(children, childName, ns, localName, 
                                 !isOptional))
                continue;

              if (isEnum)
              {
                fieldValue = 
                    holder.setEnumFromString(propertyIndex, clazz, object, 
                                             children.getText());
              }
              else
              {
                fieldValue = children.getData(desc, holder);
              }

              children.consume();

              if (skipInternalSDI)
                children.skipSDIFields();
            }

            object.setSOAProperty(propertyIndex, clazz, holder, fieldValue, 
                                  false);
          }
          break;

        // Type 22 keeps children as DOM Elements built with dctx's document. A null tag name lets
        // any child match.
        case 22:

          if (desc.isArray())
          {
            TypedList list = null;

            if (!isDeleted)
              list = creator.createList(null, Element.class);

            while ((childName = children.getChild()) != null)
            {
              // With no tag name every remaining child matches, so an array here takes all
              // children up to the end.
              if (tagName != null)
              {
                if (!deser
                       .isExpected(children, childName, ns, localName, false))
                  break;
              }

              if (isExpunged)
                Utilities.expungedPropertySet(desc
                                                .getPropertyName(), object
                                                                      .getSchemaType());

              if (isDeleted)
              {
                children.consume();
                continue;
              }

              list.add(children.getElement(dctx.getDocument()));
              children.consume();
            }

            // When the property is deserialized as a type, each element is tried as a DataClass;
            // one failure discards them all and the raw element list is stored instead. For
            // example, with three elements where the second yields null, all three are stored as
            // Elements.
            if (!isDeleted && !desc.isDeserializedAsType())
              object.setSOAProperty(propertyIndex, clazz, holder, list, false);
            else if (!isDeleted)
            {
              TypedList dcArray = new TypedList(DataClass.class);
              for (int i = 0; i < list.size(); ++i)
              {
                Element element = (Element)list.get(i);

                DataClass dc = 
                  Utilities
                    .attemptDataClassDeserialization(ChildIterator
                                                       .createChildIterator(element), 
                                                     deser, valuesMap, dctx);

                if (dc == null)
                {
                  dcArray = null;
                  break;
                }

                dcArray.add(dc);
              }

              if (dcArray != null)
                object.setSOAPropertyAsDataClass(propertyIndex, clazz, holder, 
                                                 dcArray, false);
              else
                object.setSOAProperty(propertyIndex, clazz, holder, list, false);
            }
          }
          else
          {
            if ((childName = children.getChild()) == null)
            {
              if (isOptional)
                continue;

              prematureEnd(object.getSchemaType(), localName);
            }

            if (tagName != null)
            {
              if (!deser
                     .isExpected(children, childName, ns, localName, 
                                 !isOptional))
                continue;
            }

            if (!desc.isDeserializedAsType())
              object.setSOAProperty(propertyIndex, clazz, holder, 
                                    children.getElement(dctx.getDocument()), 
                                    false);
            else
            {
              // A null result falls back to storing the element itself, so the property is set
              // either way.
              DataClass dc = 
                Utilities
                  .attemptDataClassDeserialization(children.createChild(), deser, 
                                                   valuesMap, dctx);

              if (dc != null)
                object.setSOAPropertyAsDataClass(propertyIndex, clazz, holder, 
                                                 dc, false);
              else
                object.setSOAProperty(propertyIndex, clazz, holder, 
                                      children.getElement(dctx.getDocument()), 
                                      false);
            }
            // Both storage paths read the current child, so the consume call comes after either
            // one.
            children.consume();
          }

          break;
        }
      }

      // This check uses whichever iterator is current, which is the nested one if a type 21
      // descriptor opened it.
      QName childName = children.getChild();

      if (deser
            .isExpected(children, childName, versionNs, versionName, false))
      {
        object.setVersioningElement(clazz, children.getElement(dctx.getDocument()));
        children.consume();
      }
    }
    catch (IOException ex)
    {
      throw new DeserializationException(ex.getMessage(), ex);
    }
    catch (SAXException ex)
    {
      throw new DeserializationException(ex.getMessage(), ex);
    }
  }

  /**
   * Logs at INFO and then always throws, so callers can treat it as never returning.
   */
  public static void prematureEnd(QName schemaType, String name)
    throws DeserializationException
  {
    String message = 
      errors.getText("Unexpected-end-of-message", new Object[] 
                     { schemaType, name });
    Utilities.logMessage(Level.INFO, message);
    throw new DeserializationException(message);
  }

  /**
   * The root must match expectedNS:expectedName; a mismatch raises DeserializationException, while
   * a null doc raises IllegalStateException instead.
   */
  public static DataClass deserializeElement(Class expected, 
                                             String expectedNS, 
                                             String expectedName, 
                                             Deserializer deser, 
                                             DocumentInstance doc)
  {
    if (doc == null)

      throw new IllegalStateException(errors.getText("deser-global-nodoc", 
                                                     null));

    Element top = doc.getDOM().getDocumentElement();


    if (!DOM.isNodeNamed(top, expectedNS, expectedName))
    {
      String msg = 
        errors.getText("deser-unknown-element", new Object[] 
                       { XMLUtils.printableElmName(top), 
                         XMLUtils.printableElmName(expectedNS, expectedName) });
      throw new DeserializationException(msg);
    }

    // This top-level instance is created without a values map.
    DataClass rval = (DataClass)deser.newInstance(expected);

    DeserializationContext dCtx = 
      new DeserializationContext(top.getOwnerDocument());
    // This top-level call is made strict about unread root children; the null values map passed
    // next is replaced inside deserialize.
    dCtx.addFlag(1);
    deserialize(rval, deser, ChildIterator.createChildIterator(top), null, dCtx);
    return rval;
  }
}
