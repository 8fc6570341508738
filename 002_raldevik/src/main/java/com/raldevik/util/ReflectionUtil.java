package com.raldevik.util;

import com.raldevik.util.text.TextManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A static class containing methods to assist in property access via reflection.
 *
 * Reflection constructs (methods, fields) are cached for performance in instances of {@link Map}.<br>
 * The key is the class of the object, the value is a map keyed by the property name.<br>
 * The methods and fields are looked up based on the Java Bean properties pattern.<br>
 * For example, if you have a class Llama with the methods getColor and setColor, they would be indexed as follows:
 * <ul>
 *   <li>getterClassMap.put(Llama.class, Map{'color' : $getter-method-getColor$}</li>
 *   <li>setterClassMap.put(Llama.class, Map{'color' : $setter-method-setColor$}</li>
 * </ul>
 * Lookups that find nothing are cached as null entries.
 */
public final class ReflectionUtil {
  private static Map getterClassMap = new HashMap();
  private static Map setterClassMap = new HashMap();
  private static Map fieldClassMap = new HashMap();

  // Several immutable constants.
  public static final Byte BYTE_ZERO = new Byte((byte)0);
  public static final Byte BYTE_ONE = new Byte((byte)1);
  public static final Short SHORT_ZERO = new Short((short)0);
  public static final Short SHORT_ONE = new Short((short)1);
  public static final Integer INTEGER_ZERO = new Integer(0);
  public static final Integer INTEGER_ONE = new Integer(1);
  public static final Long LONG_ZERO = new Long(0L);
  public static final Long LONG_ONE = new Long(1L);
  public static final Float FLOAT_ZERO = new Float(0.0f);
  public static final Float FLOAT_ONE = new Float(1.0f);
  public static final Double DOUBLE_ZERO = new Double(0.0);
  public static final Double DOUBLE_ONE = new Double(1.0);

  private static TextManager errors = Package.errors;

  /**
   * Not instantiable; every member is static.
   */
  private ReflectionUtil() {
  }

  /**
   * Abbreviate the name of a class.
   * For example: com.raldevik.util.ReflectionUtil gets lopped to ReflectionUtil.
   * Handles inner classes as well.
   *
   * @param cls The class whose name is wanted.
   * @return Unqualified name of the class.
   */
  public static String getUnqualifiedName(Class cls) {
    // "com.x.Outer$Inner" becomes "Outer$Inner" once the package is cut, then "Inner" once the
    // inner separator is cut. An anonymous class "com.x.Outer$1" gives "1".
    String clsName = cls.getName();
    int lastDotIndex = clsName.lastIndexOf('.');
    if (lastDotIndex > -1) {
      clsName = clsName.substring(lastDotIndex + 1);
    }
    // Class name for .NET inner classes is signified by a '+' symbol, not '$'.
    char innerSeparator = ObjectUtil.isDotNet() ? '+' : '$';
    int lastSepIndex = clsName.lastIndexOf(innerSeparator);
    if (lastSepIndex > -1) {
      clsName = clsName.substring(lastSepIndex + 1);
    }

    return clsName;
  }
  
  /**
   * Evaluates a Java Bean style property path expression.
   *
   * @param obj Object to evaluate expression on.
   * @param path Property path to evaluate.
   * @return Result of evaluation, or the object itself if the path is null.
   * @throws IllegalArgumentException if can't evaluate path.
   */
  public static Object get(Object obj, String path) throws IllegalArgumentException {
    // A null object at any depth ends here, because each step recurses with the value of the
    // previous segment. "a.b" on an object whose a is null fails with 'Cant-evaluate'.
    if (obj == null) {
      throw new IllegalArgumentException(errors.getText("Cant-evaluate", new Object[] {path}));
    }
    if (path == null) {
      return obj;
    }

    // Need to split out periods (separations between fields).
    int nextDotIndex = path.indexOf(".");
    if (nextDotIndex == -1) {
      // Reached end of recursion, query the current object/property for the specified expression.
      return getProperty(obj, path);
    }
    else {
      String propName = path.substring(0, nextDotIndex);
      String subPath = path.substring(nextDotIndex + 1);
      return get(getProperty(obj, propName), subPath);
    }
  }

  /**
   * Get the type corresponding to the current property path.
   *
   * @param obj Object whose graph is to be traversed.
   * @param path Path down object graph to property.
   * @return Type of object pointed to by property.
   * @throws IllegalArgumentException If no such property path was found.
   */
  public static Class getReadPropertyType(Object obj, String path) {
    // Null arguments are reported as NullPointerException, which isValidReadProperty does not
    // catch.
    if (path == null) {
      throw new NullPointerException(errors.getText("No-path-specified", new Object[] {obj}));
    }
    if (obj == null) {
      throw new NullPointerException(errors.getText("No-object-specified", new Object[] {path}));
    }

    int lastDotIndex = path.lastIndexOf(".");
    if (lastDotIndex == -1) {
      // Need to find the type of this object.
      Class cls = obj.getClass();

      if (path.equals("this")) {
        return cls;
      }

      Method getter = getGetterMethod(cls, path);
      if (getter != null) {
        return getter.getReturnType();
      }

      Field field = getField(cls, path);
      if (field != null) {
        // Cannot get an interface as the type of a property as it exists.
        if (field.getDeclaringClass().isInterface()) {
          throw new IllegalArgumentException(errors.getText("Field-is-defined", new Object[] {field.getName(), field.getDeclaringClass().getName()}));
        }

        return field.getType();
      }

      // Must be a property- a field with specific getters/setters.
      if (ReflectionPropertyUtil.hasProperty(cls, path)) {
        return ReflectionPropertyUtil.getPropertyType(cls, path);
      }

      // Last try: maps, collections and arrays.
      if (obj instanceof Map || obj instanceof Collection || obj instanceof Object[]) {
        Object propVal = getProperty(obj, path);
        if (propVal != null) {
          return propVal.getClass();
        }
      }

      throw new IllegalArgumentException(errors.getText("No-getter-method", new Object[] {obj.getClass().getName(), path}));
    }
    else {
      // Need to descend down heirarchy.
      String objPath = path.substring(0, lastDotIndex);
      String propName = path.substring(lastDotIndex + 1);

      // The prefix is evaluated on the live object with get, which invokes its getters. The last
      // segment is then typed against the runtime class of the result, not a declared type.
      return getReadPropertyType(get(obj, objPath), propName);
    }
  }

  public static Class getPossibleReadPropertyType(Class objClass, String path) {
    int dotIndex = path.indexOf(".");
    if (dotIndex == -1) {
      // Need to find the type of this object.
      if (path.equals("this")) {
        return objClass;
      }

      Method getter = getGetterMethod(objClass, path);
      if (getter != null) {
        return getter.getReturnType();
      }

      Field field = getField(objClass, path);
      if (field != null) {
        // Cannot get an interface as the type of a property as it exists.
        if (field.getDeclaringClass().isInterface()) {
          throw new IllegalArgumentException(errors.getText("Field-is-defined", new Object[] {field.getName(), field.getDeclaringClass().getName()}));
        }

        return field.getType();
      }

      // Must be a property- a field with specific getters/setters.
      if (ReflectionPropertyUtil.hasProperty(objClass, path)) {
        return ReflectionPropertyUtil.getPropertyType(objClass, path);
      }

      // Last try: maps, collections and arrays.
      if (Map.class.isAssignableFrom(objClass) || Collection.class.isAssignableFrom(objClass)) {
        // Without an instance, the element type of a Map or Collection is unknown, so Object is
        // returned. Arrays report their declared component type.
        return Object.class;
      }
      else if (Object[].class.isAssignableFrom(objClass)) {
        return objClass.getComponentType();
      }

      // Returns null where getReadPropertyType would throw. Interface fields still throw.
      return null;
    }
    else {
      // Need to descend down heirarchy.
      String propName = path.substring(0, dotIndex);
      String nextPath = path.substring(dotIndex + 1);

      // Resolves one segment at a time from declared types, splitting at the first dot. A null at
      // any step makes the whole result null.
      Class propType = getPossibleReadPropertyType(objClass, propName);
      if (propType != null) {
        return getPossibleReadPropertyType(propType, nextPath);
      }

      return null;
    }
  }

  /**
   * Convenience method to test if a particular property path is valid on the specified object.
   *
   * @param obj Object to inspect.
   * @param path Property path.
   * @return True If the property can be read.
   */
  public static boolean isValidReadProperty(Object obj, String path) {
    try {
      // Only IllegalArgumentException, including NumberFormatException from an oversized index,
      // means false. NullPointerException for null arguments and failures raised by getters
      // invoked along the path still propagate.
      getReadPropertyType(obj, path);
      return true;
    }
    catch (IllegalArgumentException ex) {
      // Can't find type for the property on that path.
    }
    return false;
  }

  /**
   * Get the type that can be written to the current property path.
   *
   * @param obj Object whose graph is to be traversed.
   * @param path Path down object graph to property.
   * @return Type of object pointed to by property.
   * @throws IllegalArgumentException If no such property path was found.
   */
  public static Class getWritePropertyType(Object obj, String path) {
    if (path == null) {
      throw new NullPointerException(errors.getText("No-path-specified2", new Object[] {obj}));
    }
    if (obj == null) {
      throw new NullPointerException(errors.getText("No-object-specified2", new Object[] {path}));
    }

    int lastDotIndex = path.lastIndexOf(".");
    if (lastDotIndex == -1) {
      // Need to find the type of this object.
      Class cls = obj.getClass();

      // Unlike the read side, a "this" segment is not recognised here.
      Method setter = getSetterMethod(cls, path);
      if (setter != null) {
        return setter.getParameterTypes()[0];
      }

      Field field = getField(cls, path);
      if (field != null) {
        // Cannot get an interface as the type of a property as it exists.
        Class clsFieldIn = field.getDeclaringClass();
        if (clsFieldIn.isInterface()) {
          throw new IllegalArgumentException(errors.getText("Field-is-defined", new Object[] {field.getName(), field.getDeclaringClass().getName()}));
        }

        return field.getType();
      }

      // Must be a property- a field with specific getters/setters.
      if (ReflectionPropertyUtil.hasProperty(cls, path)) {
        return ReflectionPropertyUtil.getPropertyType(cls, path);
      }

      if (obj instanceof Map || obj instanceof Collection) {
        Object propVal = getProperty(obj, path);
        if (propVal != null) {
          return propVal.getClass();
        }

        // No current value to inspect. Assume Object.
        return Object.class;
      }
      else if (obj instanceof Object[]) {
        // The component type is reported whatever the index, even one past the end of the array.
        return obj.getClass().getComponentType();
      }

      throw new IllegalArgumentException(errors.getText("No-setter-method", new Object[] {obj.getClass().getName(), path}));
    }
    else {
      // Need to descend down heirarchy.
      String objPath = path.substring(0, lastDotIndex);
      String propName = path.substring(lastDotIndex + 1);

      return getWritePropertyType(get(obj, objPath), propName);
    }
  }

  /**
   * Get the type that can be written to the current property path, based on classes only.
   *
   * @param objClass Class of the base object whose graph is to be traversed.
   * @param path Path down object graph to property.
   * @return Type of object pointed to by property, or NULL if no such property path was found.
   */
  public static Class getPossibleWritePropertyType(Class objClass, String path) {
    int lastDotIndex = path.lastIndexOf(".");
    if (lastDotIndex == -1) {
      // Need to find the type of this object.
      Method setter = getSetterMethod(objClass, path);
      if (setter != null) {
        return setter.getParameterTypes()[0];
      }

      Field field = getField(objClass, path);
      if (field != null) {
        // Cannot get an interface as the type of a property as it exists.
        Class clsFieldIn = field.getDeclaringClass();
        if (clsFieldIn.isInterface()) {
          throw new IllegalArgumentException(errors.getText("Field-is-defined", new Object[] {field.getName(), field.getDeclaringClass().getName()}));
        }

        return field.getType();
      }

      // Must be a property- a field with specific getters/setters.
      if (ReflectionPropertyUtil.hasProperty(objClass, path)) {
        return ReflectionPropertyUtil.getPropertyType(objClass, path);
      }

      if (Map.class.isAssignableFrom(objClass) || Collection.class.isAssignableFrom(objClass)) {
        return Object.class;
      }
      else if (Object[].class.isAssignableFrom(objClass)) {
        return objClass.getComponentType();
      }

      return null;
    }
    else {
      // Need to descend down heirarchy.
      String objPath = path.substring(0, lastDotIndex);
      String propName = path.substring(lastDotIndex + 1);

      // The prefix only needs to be read, so it uses the read lookup. Only the last segment uses
      // the write lookup.
      Class propType = getPossibleReadPropertyType(objClass, objPath);
      if (propType != null) {
        return getPossibleWritePropertyType(propType, propName);
      }
      
      return null;
    }
  }

  /**
   * Convenience method to test if a particular property path can be written on the specified object.
   *
   * @param obj The object to inspect.
   * @param path Path down object graph to property.
   * @return True If the property can be written.
   */
  public static boolean isValidWriteProperty(Object obj, String path) {
    try {
      getWritePropertyType(obj, path);
      return true;
    }
    catch (IllegalArgumentException ex) {
      // Can't find type for the property on that path.
    }
    return false;
  }

  /**
   * Evaluates a Java Bean style property path expression to change the value of a property.
   *
   * @param obj Object to evaluate expression on.
   * @param path Property path to evaluate.
   * @param value New value to push into the property.
   * @throws IllegalArgumentException If can't evaluate path.
   * @see #matchToType
   */
  public static void set(Object obj, String path, Object value) throws IllegalArgumentException {
    if (obj == null) {
      throw new IllegalArgumentException(errors.getText("Cant-evaluate", new Object[] {path}));
    }

    // path must not be null, or lastIndexOf throws NullPointerException. Splitting at the last dot
    // means only the final segment is written: set(o, "a.b.c", v) sets c on get(o, "a.b").
    int lastDotIndex = path.lastIndexOf(".");
    if (lastDotIndex == -1) {
      // Reached end of recursion, need to change the current object's property to this new value.
      setProperty(obj, path, value);
    }
    else {
      String getPathName = path.substring(0, lastDotIndex);
      String setPropName = path.substring(lastDotIndex + 1);

      Object objToSet = get(obj, getPathName);
      // A null prefix value cannot take a property, so it is reported as 'Cant-set' for the full
      // path.
      if (objToSet == null) {
        throw new IllegalArgumentException(errors.getText("Cant-set", new Object[] {path, getPathName}));
      }

      setProperty(objToSet, setPropName, value);
    }
  }

  /**
   * Get a property value of an object.
   * Looks for a getter method, then a public field, then a platform property,
   * then a map key, and finally a numeric index into a collection or array.
   *
   * @param obj Object to inspect.
   * @param propName Property name.
   * @return Value of the property.
   * @throws IllegalArgumentException If can't find a property by that name.
   */
  public static Object getProperty(Object obj, String propName) throws IllegalArgumentException {
    if (obj == null) {
      throw new NullPointerException(errors.getText("Object-is-null"));
    }
    if (propName == null) {
      throw new NullPointerException(errors.getText("Property-name-is-null"));
    }
    else if (propName.length() == 0) {
      throw new IllegalArgumentException(errors.getText("Property-name-is-empty"));
    }
    else if (propName.equals("this")) {
      return obj;
    }

    // Look for a getter method first.
    Method getMethod = getGetterMethod(obj.getClass(), propName);
    if (getMethod != null) {
      return invokeMethod(getMethod, obj, new Object[0]);
    }

    // Look for a field next.
    Field field = getField(obj.getClass(), propName);
    if (field != null) {
      // Cannot get an interface as the type of a property as it exists.
      if (field.getDeclaringClass().isInterface()) {
        throw new IllegalArgumentException(errors.getText("Field-is-defined", new Object[] {field.getName(), field.getDeclaringClass().getName()}));
      }

      return invokeFieldGet(field, obj);
    }

    // Must be a property- a field with specific getters/setters.
    if (ReflectionPropertyUtil.hasProperty(obj.getClass(), propName)) {
      return ReflectionPropertyUtil.getPropertyValue(obj.getClass(), propName, obj);
    }

    // Could be Map query.
    if (obj instanceof Map) {
      // A missing key returns null instead of throwing, so a Map never reaches the
      // 'No-getter-method2' error. The segment is passed through StringUtil.urlDecode before
      // lookup, after callers have already split the path on raw dots.
      return ((Map)obj).get(StringUtil.urlDecode(propName));
    }
    // Could be index in a list or array.
    else if ((obj instanceof Collection || obj instanceof Object[]) && isNumeric(propName)) {
      int index = Integer.parseInt(propName.trim());

      if (obj instanceof List) {
        List list = (List)obj;
        // An index at or past the end falls through to the 'No-getter-method2' error instead of
        // returning null.
        if (list.size() > index) {
          return list.get(index);
        }
      }
      else if (obj instanceof Object[]) {
        Object [] array = (Object[])obj;
        if (array.length > index) {
          return array[index];
        }
      }
      else {
        // Other collections are indexed in iteration order and are copied into an array on each
        // call.
        Object [] array = ((Collection)obj).toArray();
        if (array.length > index) {
          return array[index];
        }
      }
    }

    // Couldn't find such a property.
    throw new IllegalArgumentException(errors.getText("No-getter-method2", new Object[] {obj.getClass().getName(), propName}));
  }
  
  /**
   * Set a property value of an object.
   * First look for a setter and use it if available.
   * Otherwise look for a publicly accessible field.
   *
   * @param obj Object to set property on.
   * @param propName Property to set.
   * @param value Property value to update with if property found.
   * @throws IllegalArgumentException If cannot find a property by that name, or there's problems setting the value on the object.
   * @see #matchToType
   */
  private static void setProperty(Object obj, String propName, Object value) throws IllegalArgumentException {

    if (obj == null) {
      throw new NullPointerException(errors.getText("Object-is-null"));
    }
    if (propName == null) {
      throw new NullPointerException(errors.getText("Property-name-is-null"));
    }
    else if (propName.length() == 0) {
      throw new IllegalArgumentException(errors.getText("Property-name-is-empty"));
    }

    // Look for a setter method first.
    Method setMethod = getSetterMethod(obj.getClass(), propName);
    if (setMethod != null) {
      try {
        Object valueToSet = matchToType(setMethod.getParameterTypes()[0], value);
        invokeMethod(setMethod, obj, new Object[] { valueToSet });
        return;
      }
      catch (IllegalArgumentException ex) {
        // The message gets the property name in front so the caller can tell which segment failed
        // to convert. The new exception carries no cause.
        throw new IllegalArgumentException("Property '" + propName + "': " + ex.getMessage());
      }
    }

    // Look for a field next.
    Field field = getField(obj.getClass(), propName);
    if (field != null) {
      try {
        Object valueToSet = matchToType(field.getType(), value);
        invokeFieldSet(field, obj, valueToSet);
        return;
      }
      catch (IllegalArgumentException ex) {
        throw new IllegalArgumentException("Property '" + propName + "': " + ex.getMessage());
      }
    }

    // Must be a property- a field with specific getters/setters.
    if (ReflectionPropertyUtil.hasProperty(obj.getClass(), propName)) {
      try {
        Class type = ReflectionPropertyUtil.getPropertyType(obj.getClass(), propName);
        Object valueToSet = matchToType(type, value);
        ReflectionPropertyUtil.setPropertyValue(obj.getClass(), propName, obj, valueToSet);
        return;
      }
      catch (IllegalArgumentException ex) {
        throw new IllegalArgumentException("Property '" + propName + "': " + ex.getMessage());
      }
    }

    // Could be modifying a Map.
    if (obj instanceof Map) {
      ((Map)obj).put(propName, value);
      return;
    }
    else if ((obj instanceof Collection || obj instanceof Object[]) && isNumeric(propName)) {
      int index = Integer.parseInt(propName.trim());

      if (obj instanceof List) {
        List list = (List)obj;
        if (list.size() > index) {
          list.set(index, value);
        }
        // Only append something as the next entry!
        else if (list.size() == index) {
          list.add(value);
        }
        return;
      }

      if (obj instanceof Object[]) {
        Object [] array = (Object[])obj;
        // The value is converted to the array's component type first. The array store itself
        // throws ArrayIndexOutOfBoundsException for an index at or past the length; arrays never
        // grow.
        Object valueToSet = matchToType(array.getClass().getComponentType(), value);
        array[index] = valueToSet;
        return;
      }

      if (obj instanceof Collection) {
        Collection collection = (Collection)obj;
        // Collections without positions accept an add only when the index equals the current size.
        // Any other index is ignored.
        if (collection.size() == index) {
          collection.add(value);
        }
        // Cannot update anyting but the next element.
        return;
      }
    }

    // Couldn't find such a property.  
    throw new IllegalArgumentException(errors.getText("No-setter-method2", new Object[] {obj.getClass().getName(), propName}));
  }
  
  /**
   * Invoke a Java method and reference the return value.
   *
   * @param method Method obtained via reflection.
   * @param obj Object on which method will be invoked.
   * @param arguments Arguments to the method.
   * @return Return value of the method.
   */
  private static Object invokeMethod(Method method, Object obj, Object[] arguments) {
    if (obj == null) {
      throw new NullPointerException(errors.getText("Object-is-null"));
    }
    if (method == null) {
      throw new NullPointerException(errors.getText("Method-is-null"));
    }
    if (arguments == null) {
      arguments = new Object[0];
    }

    try {
      return method.invoke(obj, arguments);
    }
    catch (Exception ex) {
      handleException("Error accessing method: " + method.getName(), ex);
    }

    // handleException always throws so control will never hit here.
    return null;
  }

  /**
   * Get some value from a field.
   *
   * @param field Field obtained via reflection.
   * @param obj Object to read the field from.
   * @return Value obtained.
   */
  private static Object invokeFieldGet(Field field, Object obj) {
    if (obj == null) {
      throw new NullPointerException(errors.getText("Object-is-null"));
    }
    if (field == null) {
      throw new NullPointerException(errors.getText("Field-is-null"));
    }

    try {
      return field.get(obj);
    }
    catch (Exception ex) {
      handleException("Error accessing field: " + field.getName(), ex);
    }

    // handleException always throws so control will never hit here.
    return null;
  }

  /**
   * Set a field value.
   *
   * @param field Field obtained via reflection.
   * @param obj Object to set the field on.
   * @param value Value to set.
   */
  private static void invokeFieldSet(Field field, Object obj, Object value) {
    if (obj == null) {
      throw new NullPointerException(errors.getText("Object-is-null"));
    }
    if (field == null) {
      throw new NullPointerException(errors.getText("Field-is-null"));
    }

    try {
      field.set(obj, value);
    }
    catch (Exception ex) {
      handleException("Error modifying field: " + field.getName(), ex);
    }
  }

  // Note all uses of handleException *ALWAYS* throw!
  private static void handleException(String msg, Exception ex) {
    // Unwrap invocation target exceptions so the real cause is reported.
    if (ex instanceof InvocationTargetException) {
      InvocationTargetException itex = (InvocationTargetException)ex;
      if (itex.getTargetException() != null) {
        throw new RuntimeExceptionWithCause(msg, itex.getTargetException());
      }
    }

    throw new RuntimeExceptionWithCause(msg, ex);
  }

  /**
   * Get the getter method for a particular property from a class.
   *
   * @param cls Class to get getter method from.
   * @param propName Property name.
   * @return The getter method, otherwise null.
   */
  private static Method getGetterMethod(Class cls, String propName) {
    // Lookup and store happen under one lock, so two threads never search the same class and name
    // at once. Nothing in this class removes entries, so every class seen stays in the map.
    synchronized (getterClassMap) {
      Map getterMap = (Map)getterClassMap.get(cls);
      if (getterMap == null) {
        getterMap = new HashMap();
        getterClassMap.put(cls, getterMap);
      }

      Method getter = (Method)getterMap.get(propName);
      // Null entries in the map record lookups that found nothing.
      if (getter == null && !getterMap.containsKey(propName)) {
        getter = findGetterMethod(cls, propName);
        getterMap.put(propName, getter);
      }

      return getter;
    }
  }

  /**
   * Get the setter method for a particular property from a class.
   *
   * @param cls Class to get setter method from.
   * @param propName Property name.
   * @return The setter method, otherwise null.
   */
  private static Method getSetterMethod(Class cls, String propName) {
    synchronized (setterClassMap) {
      Map setterMap = (Map)setterClassMap.get(cls);
      if (setterMap == null) {
        setterMap = new HashMap();
        setterClassMap.put(cls, setterMap);
      }

      Method setter = (Method)setterMap.get(propName);
      if (setter == null && !setterMap.containsKey(propName)) {
        setter = findSetterMethod(cls, propName);
        setterMap.put(propName, setter);
      }

      return setter;
    }
  }

  /**
   * Get the field for a particular property from a class.
   *
   * @param cls Class to get field from.
   * @param propName Field name.
   * @return The field, or null if the field is not there.
   */
  private static Field getField(Class cls, String propName) {
    synchronized (fieldClassMap) {
      Map fieldMap = (Map)fieldClassMap.get(cls);
      if (fieldMap == null) {
        fieldMap = new HashMap();
        fieldClassMap.put(cls, fieldMap);
      }

      Field field = (Field)fieldMap.get(propName);
      if (field == null && !fieldMap.containsKey(propName)) {
        field = findField(cls, propName);
        fieldMap.put(propName, field);
      }

      return field;
    }
  }

  /**
   * Capitalise the first character of the property name.
   *
   * @param propName Name of the property.
   * @return Name of the property with its first character upper-cased.
   */
  private static String getProperCasePropertyName(String propName) {
    // Requires a non-empty name: "color" gives "Color", and an empty name is rejected with
    // IllegalArgumentException. Empty paths, or paths ending in a dot, reach here from the type
    // lookups.
    if (propName.length() == 0) {
      throw new IllegalArgumentException(errors.getText("Property-name-is-empty"));
    }
    return Character.toUpperCase(propName.charAt(0)) + propName.substring(1);
  }

  /**
   * Get a getter method from an object for a particular property.
   *
   * @param cls Class of object to find method on.
   * @param propName Name of the property on which to look for method, will be converted to proper case.
   * @return Method if found, or null.
   */
  private static Method findGetterMethod(Class cls, String propName) throws IllegalArgumentException {
    String properCaseName = getProperCasePropertyName(propName);

    // First, try a getter.
    String getFormName = "get" + properCaseName;
    try {
      // Tries getX, then isX, then the bare name, each with no parameters, and the first found
      // wins. A class with both getActive and isActive resolves "active" to getActive.
      return PlatformObjectUtil.getMethodExact(cls, getFormName, new Class[]{});
    }
    catch (NoSuchMethodException ex) {
      // Otherwise, try an is, whatever the return type.
      try {
        return PlatformObjectUtil.getMethodExact(cls, "is" + getProperCasePropertyName(propName), new Class[]{});
      }
      catch (NoSuchMethodException ex1) {
        // Otherwise, just try the thing plain (simple property).
        try {
          return PlatformObjectUtil.getMethodExact(cls, propName, new Class[]{});
        }
        catch (NoSuchMethodException ex2) {
          return null;
        }
      }
    }
  }

  /**
   * Get a setter method from an object for a particular property.
   *
   * @param cls Class of object to find setter method on.
   * @param propName Name of the property on which to look for method, will be converted to proper case.
   * @return Method if found, or null.
   */
  private static Method findSetterMethod(Class cls, String propName) {
    String properCaseName = getProperCasePropertyName(propName);

    // First, try a getter.
    Method getter = getGetterMethod(cls, propName);
    // When a getter exists, the setter must take exactly the getter's return type. A setX
    // overloaded only on another type is not found, and the public-method scan below is skipped,
    // so the property is treated as read-only.
    if (getter != null) {
      // Try a setter, taking the type of the getter method...
      Class propType = getter.getReturnType();

      String setFormName = "set" + properCaseName;
      try {
        return PlatformObjectUtil.getMethodExact(cls, setFormName, new Class[]{propType});
      }
      catch (NoSuchMethodException ex) {
        // Otherwise, just try the thing plain (simple property).
        try {
          return PlatformObjectUtil.getMethodExact(cls, propName, new Class[]{propType});
        }
        catch (NoSuchMethodException ex2) {
          // Could just not have a setter for this property, i.e. we have a read-only property.
          return null;
        }
      }
    }

    // Otherwise, try to find a setter method ourselves....
    String setFormName = "set" + properCaseName;
    // Only reached when there is no getter. getMethods returns public methods, including inherited
    // ones, in no guaranteed order. If several one-argument methods are named setX or the bare
    // name, which one wins is not fixed.
    Method [] methods = cls.getMethods();
    for (int i = 0; i < methods.length; i++) {
      // Has to take some parameter, i.e. use that method as the setter...
      if (methods[i].getParameterTypes().length == 1 &&
          (methods[i].getName().equals(setFormName) || methods[i].getName().equals(propName))) {
        return methods[i];
      }
    }

    return null;
  }

  /**
   * Get a public field from an object for a particular property.
   *
   * @param cls Class of object to find field on.
   * @param propName Name of the property on which to look for field.
   * @return Field if found, or null.
   */
  private static Field findField(Class cls, String propName) {
    try {
      // Class.getField finds only public fields, including those inherited from superclasses and
      // superinterfaces. Inherited interface constants are why callers reject fields declared on
      // an interface.
      return cls.getField(propName);
    }
    catch (NoSuchFieldException ex) {
      return null;
    }
  }

  /**
   * Determines if the specified string, once trimmed, is non-empty and consists of only digits.
   *
   * @param value String value to evaluate.
   * @return True If the string is numeric, otherwise false.
   */
  private static boolean isNumeric(String value) {
    if (value == null) {
      return false;
    }
    // " 42 " counts as numeric; "" and "-1" do not.
    value = value.trim();
    if (value.length() == 0) {
      return false;
    }
    else {
      for (int i = 0; i < value.length(); i++) {
        if (!Character.isDigit(value.charAt(i))) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Given a value of an arbitrary type, attempt to convert it to the specified type.
   *
   * @param propertyType Type to match the value to.
   * @param value Value to return in the specified type.
   * @return Value of the same type as propertyType.
   * @throws IllegalArgumentException If there is no way of converting it.
   */
  public static Object matchToType(Class propertyType, Object value) throws IllegalArgumentException {
    // If the expected type was a primitive and the given value is null, don't throw an exception as we do in set...
    // Simply return value of the correct type with no 'value' (zero).
    if (value == null) {
      // A reference type can hold null as is; only primitives need a substitute value.
      if (!propertyType.isPrimitive()) {
        return null;
      }
      // A primitive receives its zero, or false for boolean, so setting null on an int property
      // stores 0.
      if (propertyType == byte.class) {
        // Map over to value version.
        return PlatformObjectUtil.box(BYTE_ZERO.byteValue());
      }
      else if (propertyType == short.class) {
        return PlatformObjectUtil.box(SHORT_ZERO.shortValue());
      }
      else if (propertyType == int.class) {
        return PlatformObjectUtil.box(INTEGER_ZERO.intValue());
      }
      else if (propertyType == long.class) {
        return PlatformObjectUtil.box(LONG_ZERO.longValue());
      }
      else if (propertyType == float.class) {
        return PlatformObjectUtil.box(FLOAT_ZERO.floatValue());
      }
      else if (propertyType == double.class) {
        return PlatformObjectUtil.box(DOUBLE_ZERO.doubleValue());
      }
      else if (propertyType == boolean.class) {
        return PlatformObjectUtil.box(Boolean.FALSE.booleanValue());
      }
      else if (propertyType == char.class) {
        return new Character((char)0);
      }
    }

    Class valueType = value.getClass();

    // If the expected type is assignable from the given type, then the value already matches that type.
    if (propertyType.isAssignableFrom(valueType)) {
      return value;
    }

    // We have certain conversions to perform based on the value supplied....
    if (propertyType == String.class) {
      // Any non-null value is accepted here through toString, so this branch never fails.
      return value.toString();
    }
    else if (propertyType.isArray()) {
      if (valueType.isArray()) {
        // Elements are converted one by one to the target component type, so String[] {"1", "2"}
        // matched to int[] gives {1, 2}. Array.set unwraps each boxed element into a primitive
        // array. A failing element aborts the whole conversion with its own coercion error.
        int length = Array.getLength(value);

        Object matchedArray = Array.newInstance(propertyType.getComponentType(), length);

        for (int i = 0; i < length; i++) {
          Array.set(matchedArray, i, matchToType(propertyType.getComponentType(), Array.get(value, i)));
        }

        return matchedArray;
      }

      throw failedToCoerce(propertyType, valueType);
    }
    else if (propertyType == Byte.class || propertyType == byte.class) {
      // Coercions to Byte.
      Byte returnValue = null;
      if (value instanceof String) {
        // Surrounding blanks are ignored and blank text means zero: " 12 " gives 12 and "   "
        // gives 0. Every numeric branch below follows the same rule.
        String strValue = ((String)value).trim();
        if (strValue.length() == 0) {
          returnValue = BYTE_ZERO;
        }
        else {
          try {
            // Parsing text is range-checked, unlike the Number branch. "128" throws
            // NumberFormatException and is reported as a coercion failure.
            returnValue = new Byte(strValue);
          }
          catch (NumberFormatException ex) {
            throw failedToCoerce(propertyType, valueType);
          }
        }
      }
      else if (value instanceof Byte) {
        returnValue = (Byte)value;
      }
      else if (value instanceof Number) {
        // byteValue narrows without a range check: 300 becomes 44 and 3.9 becomes 3.
        returnValue = new Byte(((Number)value).byteValue());
      }
      else if (value instanceof Boolean) {
        Boolean boolValue = (Boolean)value;
        returnValue = boolValue.booleanValue() ? BYTE_ONE : BYTE_ZERO;
      }
      else {
        throw failedToCoerce(propertyType, valueType);
      }

      // Ensure we box to primitive.
      if (propertyType == byte.class) {
        return PlatformObjectUtil.box(returnValue.byteValue());
      }
      else {
        return returnValue;
      }
    }
    else if (propertyType == Integer.class || propertyType == int.class) {
      // Coercions to Integer.
      Integer returnValue = null;
      if (value instanceof String) {
        String strValue = ((String)value).trim();
        if (strValue.length() == 0) {
          returnValue = INTEGER_ZERO;
        }
        else {
          try {
            returnValue = new Integer(strValue);
          }
          catch (NumberFormatException ex) {
            throw failedToCoerce(propertyType, valueType);
          }
        }
      }
      else if (value instanceof Integer) {
        returnValue = (Integer)value;
      }
      else if (value instanceof Number) {
        // intValue truncates toward zero and wraps longs that are out of range: 3.9 becomes 3 and
        // -3.9 becomes -3.
        returnValue = new Integer(((Number)value).intValue());
      }
      else if (value instanceof Boolean) {
        Boolean boolValue = (Boolean)value;
        returnValue = boolValue.booleanValue() ? INTEGER_ONE : INTEGER_ZERO;
      }
      else {
        throw failedToCoerce(propertyType, valueType);
      }

      // Ensure we box to primitive.
      if (propertyType == int.class) {
        return PlatformObjectUtil.box(returnValue.intValue());
      }
      else {
        return returnValue;
      }
    }
    else if (propertyType == Short.class || propertyType == short.class) {
      // Coercions to Short.
      Short returnValue = null;
      if (value instanceof String) {
        String strValue = ((String)value).trim();
        if (strValue.length() == 0) {
          returnValue = SHORT_ZERO;
        }
        else {
          try {
            returnValue = new Short(strValue);
          }
          catch (NumberFormatException ex) {
            throw failedToCoerce(propertyType, valueType);
          }
        }
      }
      else if (value instanceof Short) {
        returnValue = (Short)value;
      }
      else if (value instanceof Number) {
        returnValue = new Short(((Number)value).shortValue());
      }
      else if (value instanceof Boolean) {
        Boolean boolValue = (Boolean)value;
        returnValue = boolValue.booleanValue() ? SHORT_ONE : SHORT_ZERO;
      }
      else {
        throw failedToCoerce(propertyType, valueType);
      }

      // Ensure we box to primitive.
      if (propertyType == short.class) {
        return PlatformObjectUtil.box(returnValue.shortValue());
      }
      else {
        return returnValue;
      }
    }
    else if (propertyType == Long.class || propertyType == long.class) {
      // Coercions to Long.
      Long returnValue = null;
      if (value instanceof String) {
        String strValue = ((String)value).trim();
        if (strValue.length() == 0) {
          returnValue = LONG_ZERO;
        }
        else {
          try {
            returnValue = new Long(strValue);
          }
          catch (NumberFormatException ex) {
            throw failedToCoerce(propertyType, valueType);
          }
        }
      }
      else if (value instanceof Long) {
        returnValue = (Long)value;
      }
      else if (value instanceof Number) {
        returnValue = new Long(((Number)value).longValue());
      }
      else if (value instanceof Boolean) {
        Boolean boolValue = (Boolean)value;
        returnValue = boolValue.booleanValue() ? LONG_ONE : LONG_ZERO;
      }
      else if (value instanceof Date) {
        // A Date becomes its milliseconds since the epoch, as returned by getTime. Only the long
        // branch accepts a Date.
        returnValue = new Long(((Date)value).getTime());
      }
      else {
        throw failedToCoerce(propertyType, valueType);
      }

      // Ensure we box to primitive.
      if (propertyType == long.class) {
        return PlatformObjectUtil.box(returnValue.longValue());
      }
      else {
        return returnValue;
      }
    }
    else if (propertyType == Double.class || propertyType == double.class) {
      // Coercions to Double.
      Double returnValue = null;
      if (value instanceof String) {
        String strValue = ((String)value).trim();
        if (strValue.length() == 0) {
          returnValue = DOUBLE_ZERO;
        }
        else {
          try {
            returnValue = new Double(strValue);
          }
          catch (NumberFormatException ex) {
            throw failedToCoerce(propertyType, valueType);
          }
        }
      }
      else if (value instanceof Double) {
        returnValue = (Double)value;
      }
      else if (value instanceof Number) {
        returnValue = new Double(((Number)value).doubleValue());
      }
      else if (value instanceof Boolean) {
        Boolean boolValue = (Boolean)value;
        returnValue = boolValue.booleanValue() ? DOUBLE_ONE : DOUBLE_ZERO;
      }
      else {
        throw failedToCoerce(propertyType, valueType);
      }

      // Ensure we box to primitive.
      if (propertyType == double.class) {
        return PlatformObjectUtil.box(returnValue.doubleValue());
      }
      else {
        return returnValue;
      }
    }
    else if (propertyType == Float.class || propertyType == float.class) {
      // Coercions to Float.
      Float returnValue = null;
      if (value instanceof String) {
        String strValue = ((String)value).trim();
        if (strValue.length() == 0) {
          returnValue = FLOAT_ZERO;
        }
        else {
          try {
            returnValue = new Float(strValue);
          }
          catch (NumberFormatException ex) {
            throw failedToCoerce(propertyType, valueType);
          }
        }
      }
      else if (value instanceof Float) {
        returnValue = (Float)value;
      }
      else if (value instanceof Number) {
        returnValue = new Float(((Number)value).floatValue());
      }
      else if (value instanceof Boolean) {
        Boolean boolValue = (Boolean)value;
        returnValue = boolValue.booleanValue() ? FLOAT_ONE : FLOAT_ZERO;
      }
      else {
        throw failedToCoerce(propertyType, valueType);
      }

      // Ensure we box to primitive.
      if (propertyType == float.class) {
        return PlatformObjectUtil.box(returnValue.floatValue());
      }
      else {
        return returnValue;
      }
    }

    else if (propertyType == Boolean.class || propertyType == boolean.class) {
      // Coercions to Boolean.
      Boolean returnValue = null;
      if (value instanceof String) {
        String strValue = ((String)value).trim();
        // "0" and "1" are checked before the integer parse, and blank text counts as false.
        if (strValue.length() == 0 || "0".equals(strValue)) {
          returnValue = Boolean.FALSE;
        }
        else if ("1".equals(strValue)) {
          returnValue = Boolean.TRUE;
        }
        else {
          try {
            // If the value can be parsed to an integer (at all), then whether the boolean is true
            // depends on whether the integer is zero or not.
            int v = Integer.parseInt(strValue);
            if (v == 0) {
              returnValue = Boolean.FALSE;
            }
            else {
              returnValue = Boolean.TRUE;
            }
          }
          catch (NumberFormatException e) {
            // Not a number, parse it as a boolean word.
            returnValue = new Boolean(strValue);
          }
        }
      }
      else if (value instanceof Boolean) {
        returnValue = (Boolean)value;
      }
      else if (value instanceof Number) {
        Number numberValue = (Number)value;
        // Uses intValue, so the number is truncated first. 0.5 gives false, and 4294967296L has an
        // intValue of 0 and also gives false.
        returnValue = (numberValue.intValue() == 0 ? Boolean.FALSE : Boolean.TRUE);
      }
      else {
        throw failedToCoerce(propertyType, valueType);
      }

      // Ensure we box to primitive.
      if (propertyType == boolean.class) {
        return PlatformObjectUtil.box(returnValue.booleanValue());
      }
      else {
        return returnValue;
      }
    }
    else {
      // If the proposed types are not coercible in any form, throw exception.
      throw failedToCoerce(propertyType, valueType);
    }
  }


  /**
   * This method throws rather than returns. The IllegalArgumentException return type only lets
   * callers write "throw failedToCoerce(...)", so the compiler treats each such branch as ending
   * there.
   */
  private static IllegalArgumentException failedToCoerce(Class propertyType, Class valueType) {
    throw new IllegalArgumentException(errors.getText("Cannot-coerce-value", new Object[] { valueType.getName(), propertyType.getName() }));
  }
}
