package com.raldevik.util.vmap;

/* Represents an attribute on an element */
public class VAttr implements Cloneable {

    /* The name of the attribute */
    private String name;

    /* The attribute's value */
    private String value;

    /* The prefix of the attribute if any */
    private String prefix;

    /* The attribute's type - may be an XML Schema type,
       a native java type or another appropriate object */
    private Object typeDef;

    /* The type name associated with this attribute */
    private String typeDefName;

    /* The VAttr's corresponding VNode object */
    VNode vnode;

    /** Get the name of the attribute  */
    public String getName() {
        // The clone copies name, value, prefix, typeDef and typeDefName but not vnode, so a cloned
        // attribute starts with no VNode.
        return name;
    }

    /** Set the name of the attribute */
    public void setName(String _value) {
        this.name = _value;
    }

    /** Get the attribute's value */
    public String getValue()
    {
        return value;
    }

    /** Set the attribute's value
     *
     *  @param _value the attribute's value
     */
    public void setValue(String _value) {
        this.value = _value;
    }

    /** Get the prefix of this attribute */
    public String getPrefix() {
        return prefix;
    }

    /** Set the prefix of this attribute */
    public void setPrefix(String _value) {
        this.prefix = _value;
    }

    /** Get the type of this attribute
     *  Type may be a String, XSType or another appropriate object */
    public Object getTypeDef()
    {
        return typeDef;
    }

    /* Set the type - may be an XML Schema type,
     *  a native java type or another appropriate object */
    public void setTypeDef(Object typeDef)
    {
        this.typeDef = typeDef;
    }

    /**
     *  Return the type name associated with this attribute
     *
     * @return String
     */
    public String getTypeDefName()
    {
        return this.typeDefName;
    }

    /**
     * Set the type name associated with this attribute
     *
     * @param typeDefName String
     */
    public void setTypeDefName (String typeDefName)
    {
        this.typeDefName = typeDefName;
    }


    /* Clone this object
     * @return the clone of this object */
    public Object clone()
    {
        // typeDef is shared by reference, not copied, so the clone and the original point at the
        // same type object.
        VAttr newAttr = new VAttr();

        if (this.name != null)
            newAttr.setName(this.name);

        if (this.getValue() != null)
            newAttr.setValue(this.value);

        if (this.getPrefix() != null)
            newAttr.setPrefix(this.prefix);

        if (this.getTypeDef() != null)
            newAttr.setTypeDef(this.typeDef);

        if (this.getTypeDefName() != null)
            newAttr.setTypeDefName(this.typeDefName);

        return newAttr;
    }

}
