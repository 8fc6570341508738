package com.raldevik.util.soa.utils;

import com.raldevik.util.xml.QName;

import java.util.Date;

/**
 * Describes one property: its XML tag, data type, Java type, index and a packed int of flag bits.
 */
public class SOAPropertyDescriptor
{
	// Bitwise flag constants for internal use

	// Property is optional
	public static final int IS_OPTIONAL = 1;

	// Object is an array of objects
	public static final int IS_ARRAY  = 1 << 2;

	// Appears as an attribute if used to write XML (i.e., not <element>)
	public static final int IS_ATTRIBUTE = 1 << 3;

	// Primitive value's corresponding boxed object is used, otherwise raw data type is reported
	public static final int IS_BOXED = 1 << 4;

	// Each object of this type is a global element in the XMLSchema
	public static final int IS_GLOBAL_ELM = 1 << 5;

	// Indicates if this field should be converted to or from a cdata element
	public static final int IS_CDATA = 1 << 6;

	// Indicates if this field holds encrypted data
	public static final int IS_ENCRYPTED = 1 << 7;

	// Value is represented by an object rather than a raw data type
	public static final int IS_OBJECT_VALUED = 1 << 8;

	// Is a generated surrogate primary key.
	public static final int IS_PK = 1 << 9;

	// don't serialize the SDI internal fields
	public static final int DO_IGNORE_INTERNAL_SDI_FIELDS = 1 << 10;

	public static final int DO_IGNORE_ALL_SDI_FIELDS = 1 << 11;

	// Indicates if object is the main node element
	public static final int IS_HEAD_ELEMENT = 1 << 12;

	// Indicates if this property should be skipped when being written to an XML serialization
	public static final int SKIP_FOR_XML = 1 << 13;

	 // Indicates if this is a versioned property and its deserialized type is represented directly.
	public static final int IS_DESERIALIZED_AS_TYPE = 1 << 14;

	// mask and shift info for Lifecycle values.
	public static final int LIFECYCLE_PHASE_MASK = 0x3;
	/**
	 * The phase uses bits 16-17, clear of the single-bit flags (bits 0 and 2-14) and of the entity
	 * bits from 20 up.
	 */
	public static final int LIFECYCLE_PHASE_SHIFT = 16;

    // values of the LIFECYCLE_PHASE_MASK that indicate the lifecycle
	// phase of the SOAPropertyDescriptor.
	public static final int NORMAL = 0;
	/**
	 * Every phase value must fit in LIFECYCLE_PHASE_MASK (two bits).
	 */
	public static final int DEPRECATED = 1;
	public static final int DELETED = 2;
	public static final int EXPUNGED = 3;

	// "WSDL with keys" bitmask for defining Entity ID, Ref, etc
	public static final int IS_ENTITY_ID = 1 << 20;
	public static final int IS_ENTITY_REF = 1 << 21;
	public static final int IS_TARGET_NS = 1 << 22;

	public static final int REQUIRES_XSI_TYPE = 1 << 23;

	// Data types. This is a logical set but not complete, far from it
	public static final int BYTE_TYPE     =  1;
	public static final int SHORT_TYPE    =  2;
	public static final int INT_TYPE      =  3;
	public static final int LONG_TYPE     =  4;
	public static final int FLOAT_TYPE    =  5;
	public static final int DOUBLE_TYPE   =  6;
	public static final int BOOLEAN_TYPE  =  7;
	public static final int STRING_TYPE   =  8;
	public static final int ENUM_TYPE     =  9;
	public static final int QNAME_TYPE    = 10;
	public static final int DATE_TYPE     = 11;
	public static final int COMPLEX_TYPE  = 20;
	public static final int VERSIONING_ELEMENT_TYPE = 21;
	public static final int ELEMENT_TYPE = 22;

	// Member variables related to an individual property
	private QName m_tagName;
	private String m_propertyName;
    private int m_dataType;
    private Class m_javaType;

	// index of this property
	private int m_propertyIndex;

	// corresponding java method names.
	private final String m_javaName;

	// All the other flags pulled into a single variable
	private int    m_flags;

	// target namespace of this schema element. can be null
	private final String m_namespace;

	// Sets the flags field for this object
	public SOAPropertyDescriptor(QName tagName, String propertyName, Class  javaType, int dataType,
									int propertyIndex, int flags, String javaName, String namespace)
	{
		m_tagName      = tagName;
        m_propertyName = propertyName;
		m_dataType     = dataType;
        m_javaType     = javaType;
		m_flags        = flags;
		m_propertyIndex = propertyIndex;
		m_javaName      = javaName;
		m_namespace      = namespace;
		// This reads both m_dataType and m_flags, so it must run after both are assigned.
		setDerivedFlags();

        // Simple data types map to a fixed Java type
        switch(dataType) {
           case BYTE_TYPE:
              m_javaType = Byte.class; break;
          case SHORT_TYPE:
              m_javaType = Short.class; break;
          case INT_TYPE:
              m_javaType = Integer.class; break;
          case LONG_TYPE:
              m_javaType = Long.class; break;
          case FLOAT_TYPE:
              m_javaType = Float.class; break;
          case DOUBLE_TYPE:
              m_javaType = Double.class; break;
          case BOOLEAN_TYPE:
              m_javaType = Boolean.class; break;
          case STRING_TYPE:
              m_javaType = String.class; break;
          case QNAME_TYPE:
              m_javaType = QName.class; break;
          case DATE_TYPE:
              m_javaType = Date.class; break;
           default: break;
        }
	}

	// Constructor for intermediate complex type
	public SOAPropertyDescriptor(QName tagName, String propertyName, Class javaType,
								 int propertyIndex, int flags, String javaName, String namespace)
	{
		// COMPLEX_TYPE is above STRING_TYPE, so these descriptors are always object-valued and
		// keep the given javaType.
		this(tagName, propertyName, javaType, COMPLEX_TYPE, propertyIndex, flags, javaName, namespace);
	}


	private void setDerivedFlags()
	{
		// Make sure these are consitent all the time
		if ((m_dataType >= STRING_TYPE) || isArray() || isBoxed()) {
			// IS_OBJECT_VALUED is only ever added here, never cleared.
			m_flags |= IS_OBJECT_VALUED;
		}
	}


	/** Methods for read-only access to object norms **/

	public QName getTagName() {
		return m_tagName;
	}

	public String getJavaName() {
		return m_javaName;
	}

	public String getPropertyName() {
		return m_propertyName;
	}

	public int getDataType() {
		return m_dataType;
	}

    public Class getJavaType() {
        return m_javaType;
    }

	public boolean isOptional() {
		return (m_flags & IS_OPTIONAL) != 0;
	}
	public boolean isAttr(){
		return (m_flags & IS_ATTRIBUTE) != 0;
	}

	public boolean isBoxed() {
		return (m_flags & IS_BOXED) != 0;
	}

	public boolean isArray() {
	   return (m_flags & IS_ARRAY) != 0;
	}

    /**
     * @return Whether or not this type is represented by the raw datatype (for performace/space
	 * reasons) or a "boxed" polymorphic object
     */
	public boolean isObjectValued() {
		return (m_flags & IS_OBJECT_VALUED) != 0;
	}

    public boolean isGlobalElement() {
     return (m_flags & IS_GLOBAL_ELM) != 0;
    }

	public boolean isHeadElement() {
		return (m_flags & IS_HEAD_ELEMENT) != 0;
	}

	public boolean isCDATA() {
		return (m_flags & IS_CDATA) != 0;
	}

	public boolean isEncrypted() {
		return (m_flags & IS_ENCRYPTED) != 0;
	}

    public boolean isGeneratedPK() {
        return (m_flags & IS_PK) != 0;
    }

    public boolean shouldSkipInternalSDIField()
    {
		return (m_flags & DO_IGNORE_INTERNAL_SDI_FIELDS) != 0;
    }

	// this is for versioning elements
	public boolean isDeserializedAsType()
	{
		return (m_flags & IS_DESERIALIZED_AS_TYPE) != 0;
	}


	// Whether all SDI fields should be skipped
    public boolean shouldSkipAllSDIField()
    {
		return (m_flags & DO_IGNORE_ALL_SDI_FIELDS) != 0;
    }

	public boolean shouldSkipForXML()
	{
		return (m_flags & SKIP_FOR_XML) != 0;
	}

	// Return true if this property requires the xsi:type attribute when referenced.
	public boolean requiresXsiType()
	{
		return (m_flags & REQUIRES_XSI_TYPE) != 0;
	}

	public int getPropertyIndex() {
		return m_propertyIndex;
	}

	// namespace can be null
	public String getNamespace()  {
		return m_namespace;
	}

	// get lifecycle value. phase is used to indicate lifecycle
	// status of the SOAPropertyDscriptor, so it can be deprecated
	// or removed from the system.
    public int getLifecyclePhase() {
         return decodeLifecyclePhase(m_flags);
	}
    // This function transforms a Lifecycle value to the
	// bit field in m_flags, to combine them together.
	public static int encodeLifecyclePhase(int phase) {
	   	// Bits above the two-bit mask are dropped. Example: DELETED (2) becomes 2 << 16 = 0x20000,
	   	// and a phase of 5 encodes as 1.
	   	return ((phase & LIFECYCLE_PHASE_MASK)  << LIFECYCLE_PHASE_SHIFT);
	}
    // This function transforms a portion of m_flags bit into
	// the Lifecycle value.
    public static int decodeLifecyclePhase(int flags) {
        // Inverse of encodeLifecyclePhase; other flag bits are ignored.
        return (flags >> LIFECYCLE_PHASE_SHIFT) & LIFECYCLE_PHASE_MASK;
	}

	public boolean isEntityID() {
	    return (m_flags & IS_ENTITY_ID) != 0;
	}
	public boolean isEntityRef() {
	    return (m_flags & IS_ENTITY_REF) != 0;
	}
	public boolean isTargetNamespace() {
	    return (m_flags & IS_TARGET_NS) != 0;
	}

}
