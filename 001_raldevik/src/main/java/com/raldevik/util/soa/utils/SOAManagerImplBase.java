package com.raldevik.util.soa.utils;

import com.raldevik.util.xml.QName;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class which must be extended by all generated SOA Managers.
 */
public abstract class SOAManagerImplBase {

    /** Map of TypeName to Element for global elements in this WSDL. */
    private Map globalElements;

    /** Map of fault class name to name of global element. */
    private Map faultElements;
    
    /** Deserializer which contains all registered imported WSDLs. */
    private StandardDeserializer deserializer;

    /** Map of schema type qname to interface class. */
    private Map schemaTypesMap;

    /** Constructor for use when there are no additional managers to add. */
    protected SOAManagerImplBase(boolean inImport) {
        this(null, inImport);
    }

    /**
     * Call addSelf() on each of the managers passed in by the managersToAdd
     * param.
     */
    protected SOAManagerImplBase(Class[] managersToAdd, boolean inImport) {
        // For an import nothing is built, and getDeserializer() returns null.
        if (!inImport) {
            Map importedManagers = new HashMap();
            // This runs inside the base constructor, so subclass fields are not yet set.
            // getTargetNamespace() and the other abstract getters must not rely on them.
            addImportedManagers(importedManagers,
                    getTargetNamespace());
            for (int i = 0; managersToAdd != null &&
                    i < managersToAdd.length; i++) {
                Class clazz = managersToAdd[i];
                try {
                    // addSelf must be a public static (String, Map) method. Any failure, including
                    // one thrown inside addSelf, becomes an IllegalArgumentException without the
                    // cause.
                    Method addSelf =
                        clazz.getMethod("addSelf", new Class[] {
                            String.class, Map.class });
                    addSelf.invoke(null, new Object[] {
                        getTargetNamespace(), importedManagers });
                } catch (Exception ex) {
                    throw new IllegalArgumentException(
                        "Invalid SOAManagerImpl class " + clazz);
                }
            }
    
            // This manager's entries go in first and imported ones after, so an imported entry
            // with the same key overwrites. Conflicts between imports depend on HashMap iteration
            // order, which is unspecified.
            globalElements = new HashMap();
            addGlobalElements(getGlobalElements());
            faultElements = new HashMap();
            Map faultOwners = new HashMap();
            // faultOwners records which manager declared each fault class. The last declaration of
            // a class wins.
            addFaultClasses(this, faultOwners, getFaultClasses());
            schemaTypesMap = new HashMap();
            addSchemaMappings(getSchemaMappings());
            for (Iterator iter = importedManagers.values().iterator();
                    iter.hasNext();) {
                SOAManagerImplBase mgr = (SOAManagerImplBase) iter.next();
                addGlobalElements(mgr.getGlobalElements());
                addFaultClasses(mgr, faultOwners, mgr.getFaultClasses());
                addSchemaMappings(mgr.getSchemaMappings());
            }
            // Parents are linked only after every manager's elements are collected, so a parent
            // may come from any import. An unknown parent name sets a null parent.
            for (Iterator i = globalElements.values().iterator();
                    i.hasNext();) {
                GlobalElement g = (GlobalElement)i.next();
                QName parentName = g.getParentName();
                if (parentName != null) {
                    g.setParent((GlobalElement)globalElements.get(
                            parentName));
                }
            }
            // The deserializer must exist before registerDefaultTypes(), which registers into it.
            deserializer = new StandardDeserializer(globalElements,
                faultElements, faultOwners, schemaTypesMap);
            registerDefaultTypes(getDefaultTypes());
            for (Iterator iter = importedManagers.values().iterator();
                    iter.hasNext();) {
                SOAManagerImplBase mgr = (SOAManagerImplBase) iter.next();
                registerDefaultTypes(mgr.getDefaultTypes());
            }
        }
    }

    public Deserializer getDeserializer() {
        return deserializer;
    }

    /** Register the default mapping classes for this SOA Manager. */
    private void registerDefaultTypes(MappingDef[] defaults) {
        // The abstract getters must return empty arrays, never null. A null array fails here, as
        // it does in the other add methods.
        for (int i=0; i<defaults.length; i++) {
            MappingDef mapping = defaults[i];
            deserializer.registerClass(mapping.getIntfc(),
                mapping.getClassName(), mapping.getIntfc());
        }
    }

    /** Add all of the global elements from one SOAManagerImpl. */
    private void addGlobalElements(GlobalElementDef[] elements) {
        for (int i = 0; i < elements.length; i++) {
            GlobalElement elm = new GlobalElement(elements[i].getElmName(),
                    elements[i].getParentName(), elements[i].getElmIntfc());
            globalElements.put(elements[i].getElmName(), elm);
        }
    }

    /** Add all of the fault classes from one SOAManagerImpl. */
    private void addFaultClasses(SOAManagerImplBase mgr, Map faultOwners,
        FaultClassDef[] faultClasses) {
        for (int i = 0; i < faultClasses.length; i++) {
            String faultClassName = faultClasses[i].getFaultClassName();
            faultElements.put(faultClassName, faultClasses[i].getElmName());
            faultOwners.put(faultClassName, mgr);
        }
    }

    /** Add all of the schema type mappings. */
    private void addSchemaMappings(SchemaTypeMapDef[] maps) {
        for (int i=0; i<maps.length; i++) {
            schemaTypesMap.put(maps[i].getSchemaType(),
                    maps[i].getInterfaceType());
        }
    }
    
    /** Target namespace for this WSDL. */
    public abstract String getTargetNamespace();

    /** List of global elements for this WSDL. */
    protected abstract GlobalElementDef[] getGlobalElements();

    /** List of default type mappings for this WSDL. */
    protected abstract MappingDef[] getDefaultTypes();

    /** List of fault class mappings for this WSDL. */
    protected abstract FaultClassDef[] getFaultClasses();

    /** List of schema type mappings for this WSDL. */
    protected abstract SchemaTypeMapDef[] getSchemaMappings();


    /** Process imports for this SOA Manager. */
    protected abstract void addImportedManagers(Map importedManagers,
            String targetNS);
    
    /**
     * Records a global element: its name, its parent element name and its
     * interface class.
     */
    public static class GlobalElementDef
    {
        private final QName elmName;
        private final QName parentName;
        private final Class elmIntfc;

        /** Standard constructor. */
        public GlobalElementDef(QName elmName, QName parentName, Class elmIntfc)
        {
            this.elmName = elmName;
            this.parentName = parentName;
            this.elmIntfc = elmIntfc;
        }

         /** Returns the element name. */
         public QName getElmName() {
             return elmName;
         }

         /** Returns the parents element name. */
         public QName getParentName() {
             return parentName;
         }

         /** Returns the interface class for the element. */
         public Class getElmIntfc() {
             return elmIntfc;
         }
    }

    /** Records the mapping of an interface class to instance class name. */
    public static class MappingDef
    {
        private final Class intfc;
        private final String className;

        /** Standard constructor. */
        public MappingDef(Class intfc, String className)
        {
            this.intfc = intfc;
            this.className = className;
        }

        /** Returns the interface class. */
        public Class getIntfc() {
            return intfc;
        }

        /** Returns the corresponding instance class name. */
        public String getClassName() {
            return className;
        }
    }

    /** Records a fault class mapping. */
    public static class FaultClassDef
    {
        private final QName elmName;
        private final String faultClassName;

        public FaultClassDef(QName elmName, String faultClassName) {
            this.elmName = elmName;
            this.faultClassName = faultClassName;
        }

        /** Returns the name of the fault element. */
        public QName getElmName() {
            return elmName;
        }

        /** Returns the class used to represent the fault. */
        public String getFaultClassName() {
            return faultClassName;
        }
    }

    /** Records schema type mapping. */
    public static class SchemaTypeMapDef
    {
        private final QName schemaType;
        private final Class interfaceType;

        public SchemaTypeMapDef(QName schemaType, Class interfaceType) {
            this.schemaType = schemaType;
            this.interfaceType = interfaceType;
        }

        /** Returns the QName of the schema type. */
        public QName getSchemaType() {
            return schemaType;
        }

        /** Returns the java interface used to represent the schema type. */
        public Class getInterfaceType() {
            return interfaceType;
        }
    }
}
