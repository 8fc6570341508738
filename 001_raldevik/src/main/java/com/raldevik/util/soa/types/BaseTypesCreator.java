package com.raldevik.util.soa.types;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.InstanceCreator;

import java.util.Map;

/**
 * Static factory for the data classes of this package. Every method passes an interface Class
 * object to the supplied InstanceCreator, so that creator chooses the concrete implementation and
 * any default field values. Each type has two overloads: one for an empty instance and one that
 * forwards a values map.
 */
public final class BaseTypesCreator {   
    /**
     * Private so the class cannot be instantiated; all access goes through the static methods.
     */
    private BaseTypesCreator() {}
    
    
    /**
     * Creates new instance of IBooleanType.
     * 
     * @param    creator                the InstanceCreator
     * 
     * @return   the newly created IBooleanType  
     * 
     * @throws   DeserializationException
     */
    public static IBooleanType newBooleanType(InstanceCreator creator)
            throws DeserializationException
    {
        // The cast relies on the creator returning an object that implements the requested
        // interface. If it does not, a ClassCastException escapes instead of a
        // DeserializationException. A null creator fails with a NullPointerException before
        // anything is created.
        return (IBooleanType)creator.newInstance(IBooleanType.class);
    }
    
    /**
     * Creates new instance of IBooleanType.
     * 
     * @param    creator                the InstanceCreator
     * @param    valuesMap              the values map
     * 
     * @return   the newly created IBooleanType  
     * 
     * @throws   DeserializationException
     */
    public static IBooleanType newBooleanType(InstanceCreator creator, Map valuesMap)
            throws DeserializationException
    {
        // The map is handed on as given, with no copy, null check or key validation in this
        // method. How its entries fill the new object, and what happens on missing or extra keys,
        // is left to the creator.
        return (IBooleanType)creator.newInstance(IBooleanType.class, valuesMap);
    }
    
    /**
     * Creates new instance of IEmpty.
     * 
     * @param    creator                the InstanceCreator
     * 
     * @return   the newly created IEmpty  
     * 
     * @throws   DeserializationException
     */
    public static IEmpty newEmpty(InstanceCreator creator)
            throws DeserializationException
    {
        return (IEmpty)creator.newInstance(IEmpty.class);
    }
    
    /**
     * Creates new instance of IEmpty.
     * 
     * @param    creator                the InstanceCreator
     * @param    valuesMap              the values map
     * 
     * @return   the newly created IEmpty  
     * 
     * @throws   DeserializationException
     */
    public static IEmpty newEmpty(InstanceCreator creator, Map valuesMap)
            throws DeserializationException
    {
        // IEmpty declares no properties of its own, so the map has no fields of its own to fill.
        // It is still forwarded so that every type offers the same pair of overloads.
        return (IEmpty)creator.newInstance(IEmpty.class, valuesMap);
    }
    
    /**
     * Creates new instance of ILongType.
     * 
     * @param    creator                the InstanceCreator
     * 
     * @return   the newly created ILongType  
     * 
     * @throws   DeserializationException
     */
    public static ILongType newLongType(InstanceCreator creator)
            throws DeserializationException
    {
        return (ILongType)creator.newInstance(ILongType.class);
    }
    
    /**
     * Creates new instance of ILongType.
     * 
     * @param    creator                the InstanceCreator
     * @param    valuesMap              the values map
     * 
     * @return   the newly created ILongType  
     * 
     * @throws   DeserializationException
     */
    public static ILongType newLongType(InstanceCreator creator, Map valuesMap)
            throws DeserializationException
    {
        return (ILongType)creator.newInstance(ILongType.class, valuesMap);
    }
    
    /**
     * Creates new instance of INVSet.
     * 
     * @param    creator                the InstanceCreator
     * 
     * @return   the newly created INVSet  
     * 
     * @throws   DeserializationException
     */
    public static INVSet newNVSet(InstanceCreator creator)
            throws DeserializationException
    {
        return (INVSet)creator.newInstance(INVSet.class);
    }
    
    /**
     * Creates new instance of INVSet.
     * 
     * @param    creator                the InstanceCreator
     * @param    valuesMap              the values map
     * 
     * @return   the newly created INVSet  
     * 
     * @throws   DeserializationException
     */
    public static INVSet newNVSet(InstanceCreator creator, Map valuesMap)
            throws DeserializationException
    {
        return (INVSet)creator.newInstance(INVSet.class, valuesMap);
    }
    
    /**
     * Creates new instance of IResourceStatus.
     * 
     * @param    creator                the InstanceCreator
     * 
     * @return   the newly created IResourceStatus  
     * 
     * @throws   DeserializationException
     */
    public static IResourceStatus newResourceStatus(InstanceCreator creator)
            throws DeserializationException
    {
        // Asking for the interface class rather than an implementation keeps callers independent
        // of the concrete type. Every method in this class follows the same pattern.
        return (IResourceStatus)creator.newInstance(IResourceStatus.class);
    }
    
    /**
     * Creates new instance of IResourceStatus.
     * 
     * @param    creator                the InstanceCreator
     * @param    valuesMap              the values map
     * 
     * @return   the newly created IResourceStatus  
     * 
     * @throws   DeserializationException
     */
    public static IResourceStatus newResourceStatus(InstanceCreator creator, Map valuesMap)
            throws DeserializationException
    {
        // The status property of the result takes an EnumResourceStatus. That value comes from
        // EnumResourceStatus.getInstance, not from this factory.
        return (IResourceStatus)creator.newInstance(IResourceStatus.class, valuesMap);
    }
    
    /**
     * Creates new instance of IServiceCallRecord.
     * 
     * @param    creator                the InstanceCreator
     * 
     * @return   the newly created IServiceCallRecord  
     * 
     * @throws   DeserializationException
     */
    public static IServiceCallRecord newServiceCallRecord(InstanceCreator creator)
            throws DeserializationException
    {
        return (IServiceCallRecord)creator.newInstance(IServiceCallRecord.class);
    }
    
    /**
     * Creates new instance of IServiceCallRecord.
     * 
     * @param    creator                the InstanceCreator
     * @param    valuesMap              the values map
     * 
     * @return   the newly created IServiceCallRecord  
     * 
     * @throws   DeserializationException
     */
    public static IServiceCallRecord newServiceCallRecord(InstanceCreator creator, Map valuesMap)
            throws DeserializationException
    {
        return (IServiceCallRecord)creator.newInstance(IServiceCallRecord.class, valuesMap);
    }
    
    /**
     * Creates new instance of IServiceStatus.
     * 
     * @param    creator                the InstanceCreator
     * 
     * @return   the newly created IServiceStatus  
     * 
     * @throws   DeserializationException
     */
    public static IServiceStatus newServiceStatus(InstanceCreator creator)
            throws DeserializationException
    {
        return (IServiceStatus)creator.newInstance(IServiceStatus.class);
    }
    
    /**
     * Creates new instance of IServiceStatus.
     * 
     * @param    creator                the InstanceCreator
     * @param    valuesMap              the values map
     * 
     * @return   the newly created IServiceStatus  
     * 
     * @throws   DeserializationException
     */
    public static IServiceStatus newServiceStatus(InstanceCreator creator, Map valuesMap)
            throws DeserializationException
    {
        // The status property here takes an EnumServiceStatus, and the resources property takes a
        // TypedList. Neither is created by this factory.
        return (IServiceStatus)creator.newInstance(IServiceStatus.class, valuesMap);
    }
    
    /**
     * Creates new instance of IStringType.
     * 
     * @param    creator                the InstanceCreator
     * 
     * @return   the newly created IStringType  
     * 
     * @throws   DeserializationException
     */
    public static IStringType newStringType(InstanceCreator creator)
            throws DeserializationException
    {
        return (IStringType)creator.newInstance(IStringType.class);
    }
    
    /**
     * Creates new instance of IStringType.
     * 
     * @param    creator                the InstanceCreator
     * @param    valuesMap              the values map
     * 
     * @return   the newly created IStringType  
     * 
     * @throws   DeserializationException
     */
    public static IStringType newStringType(InstanceCreator creator, Map valuesMap)
            throws DeserializationException
    {
        return (IStringType)creator.newInstance(IStringType.class, valuesMap);
    }
    
    /**
     * Creates new instance of IStringTypeList.
     * 
     * @param    creator                the InstanceCreator
     * 
     * @return   the newly created IStringTypeList  
     * 
     * @throws   DeserializationException
     */
    public static IStringTypeList newStringTypeList(InstanceCreator creator)
            throws DeserializationException
    {
        // Only the list wrapper is created here, not the elements of its TypedList.
        return (IStringTypeList)creator.newInstance(IStringTypeList.class);
    }
    
    /**
     * Creates new instance of IStringTypeList.
     * 
     * @param    creator                the InstanceCreator
     * @param    valuesMap              the values map
     * 
     * @return   the newly created IStringTypeList  
     * 
     * @throws   DeserializationException
     */
    public static IStringTypeList newStringTypeList(InstanceCreator creator, Map valuesMap)
            throws DeserializationException
    {
        return (IStringTypeList)creator.newInstance(IStringTypeList.class, valuesMap);
    }
    
}
