package com.raldevik.util.xmlschema;

/**
 * A common base class for both simple and complex types.
 * 
 * @see XSSchema
 * @see XSComplexType
 * @see XSSimpleType
 */

public interface XSType extends XSAnnotated, XSNamedObject
{
  /**
   * @return the type from which this type is immediately derived
   * Can be null. For a derivationMethod of ORIGINAL, this is always null.
   * Built-in base types will eventually terminate in the xsanyType,
   * never in a null type.
   * 
   * @see #getDerivationMethod
   */
  XSType getBaseType();
  
  /**
   * @return how this type is derived from its super type. This is one
   * of these values:
   * <UL>
   * <LI>ORIGINAL:<BR>This type is not derived from a target-namespace
   *             type but from itself.</LI>
   * <LI>RESTRICTION:<BR>This type is a <B>restriction</B> of a type internal
   *             or external to this namespace.</LI>
   * <LI>EXTENSION:<BR>This type is an <B>extension</B> of a type internal
   *             or external to this namespace.</LI>
   * </UL>
   * 
   * @see #getBaseType
   */
  String getDerivationMethod();
}
