/*
 * Builds data objects and typed SOAP fault exceptions from XML by mapping interface types to
 * constructors of implementing classes. The instance deserialize method defers to the static one.
 * That method checks xsi:nil, may swap the requested interface for the one an xsi:type maps to,
 * creates the object through getConstructor, and then hands this deserializer back to the object's
 * own deserialize. A mutable copy shares the parent's maps by reference. Its registerClass calls
 * go into a private override map, which getConstructor consults before the inherited map.
 * ClassWithName entries can hold just a class name and resolve the constructor on first use.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StringUtil;
import com.raldevik.util.soap.SOAPFaultGrok;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;

public class StandardDeserializer implements Deserializer {
    public static final String SOA_PREFIX = "soa";
    public static final String SOA = "http://namespace.raldevik.com/soa";

    private Map constructorMap;                         // Which constructor for a given interface class?
    private static TextManager errors = Package.errors;

    /**
     * Created only on a mutable instance by its first registerClass call. A non-mutable instance
     * therefore always has this null, so a copy made from it inherits no overrides.
     */
    private Map overrideConstructorMap;                         // Which constructor for a given interface class?
    private Map globalElements;                         // What local types can we get from a QName? (if any)
    private Map faultConstructors;                      // What constructor for a given fault Element?
    private Map faultElements;                          // What faultConstructors key is paired with a given fault class?
    private Map schemaTypeMap;                          // What interface class is paired with a given type QName?

    /**
     * Set only by the copy constructor. An instance with this set is rejected as a parent.
     */
    private boolean isMutable;                          // Can't mutate inherited constructorMap!

    /**
     * Shares the parent's maps rather than copying them, so registrations made earlier on the
     * parent stay visible. Class registrations on this copy go to overrideConstructorMap and leave
     * the parent's constructorMap untouched.
     */
    public StandardDeserializer(StandardDeserializer parent) {
        if (parent.isMutable) throw new IllegalArgumentException(errors.getText("Parent-deserializer-is-mutable"));

        constructorMap = parent.constructorMap;
        globalElements = parent.globalElements;
        faultConstructors = parent.faultConstructors;
        faultElements = parent.faultElements;
        schemaTypeMap = parent.schemaTypeMap;
        isMutable = true;
    }

    /**
     * faultElements maps a fault class name to its element key. The loop inverts it into
     * faultConstructors, keyed by element, with entries resolved lazily by name. The class of each
     * name's faultOwners value is passed as the related class used for loading. Every name in
     * faultElements needs a faultOwners entry, or related.getClass() throws NullPointerException.
     * constructorMap starts empty and is filled by registerClass.
     */
    public StandardDeserializer(Map globalElements, Map faultElements, Map faultOwners, Map schemaTypeMap) {
        constructorMap = new HashMap();
        this.globalElements = globalElements;
        this.faultElements = faultElements;
        this.faultConstructors = new HashMap();
        this.schemaTypeMap = schemaTypeMap;

        for (Iterator elmEntries = faultElements.entrySet().iterator(); elmEntries.hasNext(); ) {
            Map.Entry entry = (Map.Entry)elmEntries.next();
            String classname = (String)entry.getKey();
            Object related = faultOwners.get(classname);
            ClassWithName cwn = new ClassWithName(classname, related.getClass(), true);
            faultConstructors.put(entry.getValue(), cwn);
        }
    }

    public static DataClass deserialize(Deserializer deser, ChildIterator data,
                                        Class iface, Map valuesMap, boolean nullOK)
                throws DeserializationException
    {
        String tmp = data.getParentAttrValue("http://www.w3.org/2001/XMLSchema-instance", "nil");
        // Only the exact string "true" counts as nil. Any other value, such as "1", falls through
        // to normal construction.
        if ("true".equals(tmp)) {
            if (!nullOK) throw new DeserializationException(errors.getText("A-null-response"));
            return null;
        }

        // If there's an xsi:type, get its interface type. Make sure it's assignable to the
        // given interface. If so, construct an object using the xsi:type's proper constructor.
        tmp = data.getParentAttrValue("http://www.w3.org/2001/XMLSchema-instance", "type");
        // An empty xsi:type is treated the same as a missing one.
        if (tmp != null && !tmp.equals("")) {
            try {
                QName type = new QName(tmp, data.getQNameResolver(true));
                Class explicit = deser.getInterfaceForSchemaType(type);
                // A type QName absent from schemaTypeMap leaves iface as passed. For example, with
                // iface Animal and an xsi:type mapped to Dog, which implements Animal, a Dog is
                // built. If the type maps to an unrelated class, the method throws instead.
                if (explicit != null) {
                    if (!iface.isAssignableFrom(explicit)) {
                        throw new DeserializationException(
                            errors.getText("is-not-compatible", new Object[] {
                                explicit.getName(), type, iface.getName()}));
                    }
                    iface = explicit;   // Replace the interface type
                }
            } catch (QName.UnknownNamespaceException ex) {
                throw new DeserializationException(ex.getMessage());
            }
        }

        // The cast requires the registered class to implement DataClass. The new object then fills
        // itself from data, and can call back into deser for nested values.
        DataClass result = (DataClass)deser.newInstance(iface, valuesMap);
        result.deserialize(deser, data, valuesMap);
        return result;
    }

    /**
     * Registering by class resolves its public (Map) constructor immediately through
     * ClassWithName, so a class without one fails here with IllegalArgumentException. The returned
     * name is the previous entry in the same map only. On a mutable copy, that means its
     * overrides, not the inherited entry.
     */
    public String registerClass(Class interfaceType, Class classType) {
        Map theConstructorMap;
        if (isMutable) {
            if (overrideConstructorMap == null) {
                overrideConstructorMap = new HashMap();
            }
            theConstructorMap = overrideConstructorMap;
        } else {
            theConstructorMap = constructorMap;
        }

        if (!interfaceType.isAssignableFrom(classType)) {
            throw new IllegalArgumentException(errors.getText("does-not-implement",
                new Object[] { classType, interfaceType }));
        }

        ClassWithName cwn = new ClassWithName(classType, false);
        ClassWithName oldcwn = (ClassWithName)theConstructorMap.put(interfaceType, cwn);
        return (oldcwn == null) ? null : oldcwn.getName();
    }

    /**
     * Neither checks assignability nor loads the class. Loading happens through
     * ObjectUtil.getClass with relatedClass on the first getConstructor call, so a bad name
     * surfaces then as a DeserializationException.
     */
    public String registerClass(Class interfaceType, String classname, Class relatedClass) {
        Map theConstructorMap;
        if (isMutable) {
            if (overrideConstructorMap == null) {
                overrideConstructorMap = new HashMap();
            }
            theConstructorMap = overrideConstructorMap;
        } else {
            theConstructorMap = constructorMap;
        }

        ClassWithName cwn = new ClassWithName(classname, relatedClass, false);
        ClassWithName oldcwn = (ClassWithName)theConstructorMap.put(interfaceType, cwn);
        return (oldcwn == null) ? null : oldcwn.getName();
    }

    /**
     * Replaces any earlier constructor for the same element. getDetailedException uses this map
     * when the fault detail has no xsi:type.
     */
    public void registerFaultConstructor(QName faultElem, Class faultCon) {
        ClassWithName cwn = new ClassWithName(faultCon, true);
        faultConstructors.put(faultElem, cwn);
    }

    public boolean isExpected(ChildIterator iter, QName seen, String expectedURI,
                              String expectedLocalName, boolean throwIfNot)
                throws DeserializationException
    {
        // A missing element returns false when throwIfNot is unset. Otherwise the message is
        // logged at INFO before the exception is thrown.
        if (seen == null) {
            if (!throwIfNot) return false;
            String errMsg = errors.getText("No-element-is-present",
                new Object[] { new QName(expectedURI, expectedLocalName) });
            Utilities.logMessage(Level.INFO, errMsg);
            throw new DeserializationException(errMsg);
        }

        boolean ok;
        String actualNs = seen.getNamespace();
        // A null expected URI matches only an element with no namespace. A non-null URI must equal
        // the element's namespace exactly before the local names are compared.
        if (expectedURI == null) {
            if (actualNs != null) ok = false;
            else ok = expectedLocalName.equals(seen.getLocalname());
        } else {
            if (!expectedURI.equals(actualNs)) ok = false;
            else ok = expectedLocalName.equals(seen.getLocalname());
        }
        if (!ok && throwIfNot) {
            String errMsg = errors.getText("element-isnt-legal", new Object[] { seen });
            Utilities.logMessage(Level.INFO, errMsg);
            throw new DeserializationException(errMsg);
        }
        return ok;
    }

    public boolean isExpected(ChildIterator iter, QName seen, QName expected, boolean throwIfNot)
                throws DeserializationException
    {
        return isExpected(iter, seen, expected.getNamespace(), expected.getLocalname(), throwIfNot);
    }

    /**
     * Succeeds only if seen is registered in globalElements. It must either carry the expected
     * name exactly or be able to substitute for it. On success, the method returns that global
     * element's interface class. On failure, it returns null or throws, depending on throwIfNot.
     */
    public Class isExpectedGlobal(ChildIterator iter, QName seen, String expectedURI,
                              String expectedLocalName, boolean throwIfNot)
                throws DeserializationException
    {
        if (seen == null) {
            if (!throwIfNot) return null;
            String errMsg = errors.getText("No-element-is-present",
                new Object[] { new QName(expectedURI, expectedLocalName) });
            Utilities.logMessage(Level.INFO, errMsg);
            throw new DeserializationException(errMsg);
        }

        boolean ok;
        Class intfc = null;
        GlobalElement global = (GlobalElement)globalElements.get(seen);
        if (seen.getNamespace().equals(expectedURI) && seen.getLocalname().equals(expectedLocalName)) {
            ok = (global != null);
        } else {
            ok = (global != null) && global.canSubstituteFor(new QName(expectedURI, expectedLocalName));
        }

        if (ok) intfc = global.getInterface();
        else if (throwIfNot) {
            String errMsg = errors.getText("element-isnt-legal", new Object[] { seen });
            Utilities.logMessage(Level.INFO, errMsg);
            throw new DeserializationException(errMsg);
        }
        return intfc;
    }

    public Class isExpectedGlobal(ChildIterator iter, QName seen, QName expected, boolean throwIfNot)
                throws DeserializationException
    {
        return isExpectedGlobal(iter, seen, expected.getNamespace(), expected.getLocalname(),
                                throwIfNot);
    }

    /**
     * Goes through getConstructor, so it throws TypeUnknownToDeserializer for an unregistered
     * interface and triggers lazy resolution of a name-only entry.
     */
    public Class getClass(Class interfaceType) throws DeserializationException {
        return getConstructor(interfaceType).getDeclaringClass();
    }

    public Object newInstance(Class interfaceType) throws DeserializationException {
        return Utilities.newInstance(getConstructor(interfaceType));
    }

    public Object newInstance(Class interfaceType, Map valuesMap)
                throws DeserializationException
    {
        return Utilities.newInstance(getConstructor(interfaceType), valuesMap);
    }

    /**
     * There are four outcomes. With no detail or no child element, the result is a plain
     * SOAPFaultException. If no fault class can be found, it is UnknownSOAPFaultException. If the
     * class is found but construction or deserialization fails, it is InvalidSOAPFaultException.
     * Otherwise the fault class is instantiated with grok and then filled from the first detail
     * child.
     */
    public SOAPFaultException getDetailedException(SOAPFaultGrok grok, Map valuesMap) {
        final Element detail = grok.getDetail();

        Element topChild;
        if (detail != null && (topChild = DOM.getFirstChildElement(detail)) != null) {
            ClassWithName cwn = null;
            try {
                String explicitType = topChild.getAttributeNS(
                                            "http://www.w3.org/2001/XMLSchema-instance", "type");
                // Without xsi:type, the lookup uses the child's element QName in
                // faultConstructors. With xsi:type, it goes through schemaTypeMap, and the
                // (SOAPFaultGrok) constructor is resolved right away.
                if (StringUtil.isEmpty(explicitType)) {
                    cwn = (ClassWithName)faultConstructors.get(Utilities.createQName(topChild));
                } else {
                    // The prefix in the xsi:type value is resolved against the namespace
                    // declarations in scope at topChild.
                    QName type = new QName(explicitType, topChild);
                    Class faultClass = getInterfaceForSchemaType(type);
                    cwn = new ClassWithName(faultClass, true);
                }
            }
            catch (Exception ex) {
                // Any failure above leaves cwn null, including an unknown prefix, an unmapped type
                // (null class) or a missing constructor. That case is reported as an unknown fault
                // below.
                ;   // Ignore, we'll deal elsewhere
            }

            if (cwn == null) {
                UnknownSOAPFaultException sfx = new UnknownSOAPFaultException(grok);
                // The generic fault built from the detail, when one can be made, supplies the
                // remote stack trace, call stack and severity. Otherwise checkForRemoteStackTrace
                // inspects the exception directly.
                SOAPFaultException urFault = SOAPFaultException.createFault(this,
                                                            sfx.getFaultdetail());
                if (urFault != null) {
                    sfx.setRemoteStackTrace(urFault.getRemoteStackTrace());
                    sfx.setServiceCallStack(urFault.getServiceCallStack());
                    sfx.setSeverity(urFault.getSeverity());
                } else {
                    Utilities.checkForRemoteStackTrace(sfx);
                }
                return sfx;
            } else {
                try {
                    SOAPFaultException exc = (SOAPFaultException)cwn.getConstructor().
                                                            newInstance(new Object[] {grok});
                    ((DataClass)exc).deserialize(this, topChild, valuesMap);
                    return exc;
                } catch (Exception ex) {
                    // Same recovery as the unknown case, except that severity is not copied.
                    InvalidSOAPFaultException sfx = new InvalidSOAPFaultException(grok);
                    SOAPFaultException urFault = SOAPFaultException.createFault(this,
                                                                sfx.getFaultdetail());
                    if (urFault != null) {
                        sfx.setRemoteStackTrace(urFault.getRemoteStackTrace());
                        sfx.setServiceCallStack(urFault.getServiceCallStack());
                    } else {
                        Utilities.checkForRemoteStackTrace(sfx);
                    }
                    return sfx;
                }
            }
        }

        return new SOAPFaultException(grok);
    }

    public Class getInterfaceForSchemaType(QName schemaType) {
        return (Class)schemaTypeMap.get(schemaType);
    }

    /**
     * Deserialize the XML data into an instance of <code>iface</code>. If an xsi:type is
     * present and maps to a known interface, that interface is used instead; it must be
     * assignable to <code>iface</code>.
     *
     * @return the populated instance, or null if the data is xsi:nil and <code>nullOK</code>
     *         is set
     *
     * @exception DeserializationException if the data is xsi:nil and <code>nullOK</code> isn't
     *            set, or if the xsi:type isn't compatible with <code>iface</code>
     */
    public DataClass deserialize(ChildIterator data, Class iface, Map valuesMap, boolean nullOK)
                throws DeserializationException
    {
        return deserialize(this, data, iface, valuesMap, nullOK);
    }

    /**
     * @see #deserialize(ChildIterator, Class, Map, boolean)
     */
    public DataClass deserialize(Element data, Class iface, Map valuesMap, boolean nullOK)
                throws DeserializationException
    {
        return deserialize(ChildIterator.createChildIterator(data), iface, valuesMap, nullOK);
    }

    /**
     * Overrides win over inherited registrations. For an unknown interface, the method throws the
     * unchecked TypeUnknownToDeserializer. A name-only entry may still fail at resolution with
     * DeserializationException.
     */
    private Constructor getConstructor(Class interfaceType) {
        ClassWithName cwn = null;
        if (overrideConstructorMap != null) {
            cwn = (ClassWithName)overrideConstructorMap.get(interfaceType);
        }
        if (cwn == null) {
            cwn = (ClassWithName)constructorMap.get(interfaceType);
        }
        if (cwn == null) {
            throw new TypeUnknownToDeserializer(errors.getText("is-an-unknown-interface",
                    new Object[]{ interfaceType }));
        }
        return cwn.getConstructor();
    }

    /**
     * The new copy shares this instance's maps. Calling this on an already mutable instance throws
     * IllegalArgumentException from the copy constructor.
     */
    public Deserializer getMutableDeserializer() {
        return new MutableDeserializer(this);
    }

    static class MutableDeserializer extends StandardDeserializer {
        MutableDeserializer(StandardDeserializer parent) {
            super(parent);
        }
    }

    /**
     * Pairs a class name with its constructor. isFault selects the required signature:
     * (SOAPFaultGrok) for faults, (Map) for data classes. The name-only constructor defers loading
     * until getConstructor or getClassType is called. The other two have the constructor ready at
     * once.
     */
    static class ClassWithName {
        private String name;
        private Constructor cstrctr;
        private boolean isFault;
        private Class related;

        public ClassWithName(String className, Class related, boolean isFault) {
            name = className;
            this.isFault = isFault;
            this.related = related;
        }

        /**
         * Resolves eagerly. Any failure, such as a missing constructor, is rethrown as
         * IllegalArgumentException with the same message.
         */
        public ClassWithName(Class classType, boolean isFault) throws DeserializationException {
            name = classType.getName();
            this.isFault = isFault;
            try {
                resolve(classType);
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }
        }

        public ClassWithName(Constructor constructor, boolean isFault) {
            cstrctr = constructor;
            this.isFault = isFault;
            name = cstrctr.getDeclaringClass().getName();
        }

        /**
         * Does nothing once the constructor is set. A class that cannot be loaded becomes a
         * DeserializationException.
         */
        private void resolve() throws DeserializationException {
            try {
                if (cstrctr == null) {
                    Class classType = ObjectUtil.getClass(name, related);
                    resolve(classType);
                }
            }
            catch (ClassNotFoundException ex) {
                throw new DeserializationException(ex.getMessage());
            }
        }

        /**
         * Class.getConstructor finds public constructors only, so the required constructor must be
         * public.
         */
        private void resolve(Class classType) throws DeserializationException {
            if (isFault) {
                try {
                    cstrctr = classType.getConstructor(new Class[] { SOAPFaultGrok.class });
                } catch (NoSuchMethodException ex) {
                    throw new DeserializationException(errors.getText("doesnt-have-a-constructor",
                                new Object[]{ name }));
                }
            } else {
                try {
                    cstrctr = classType.getConstructor(new Class[] { Map.class });
                } catch (NoSuchMethodException ex) {
                    throw new DeserializationException(errors.getText("doesnt-have-a-constructor2",
                                new Object[]{ name }));
                }
            }
        }

        /**
         * Reports the constructor's declaring class, resolving it first if needed.
         */
        public Class getClassType() throws DeserializationException {
            if (cstrctr == null) resolve();
            return cstrctr.getDeclaringClass();
        }

        public Constructor getConstructor() throws DeserializationException {
            if (cstrctr == null) resolve();
            return cstrctr;
        }

        public String getName() {
            return name;
        }
    }
}
