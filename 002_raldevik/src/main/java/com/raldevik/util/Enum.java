package com.raldevik.util;

import com.raldevik.util.text.TextManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for an enumeration. An enumeration is basically just a kind of
 * constant. All enumerations have the following properties:<ul>
 * <li>A name; the name for the enumeration constant.
 * <li>A value; the value of the enumeration constant.
 * </ul>
 * Two enumerations of the same class are equal only if their values are
 * equal. In particular, two enumerations of the same class with the same values,
 * but different names, are equal.<p>
 * <p>
 * There can be at most one enumeration constant for any given name and at
 * most one for any given value within a given enumeration class; defining a
 * duplicate throws a RuntimeException. Enumeration constants of different
 * classes are distinct, even if they share a name or value.<p>
 * <p>
 * Classes derived from Enum should define each enumeration constant as a
 * public static final instance of that class. By convention, enumeration
 * constants use all upper case letters.<p>
 * <pre>
 * public class Color extends Enum {
 *    public static final Color RED = new Color("RED", 0);
 *    public static final Color GREEN = new Color("GREEN", 1);
 *    public static final Color BLUE = new Color("BLUE", 2);
 *
 *    private Color(String name, int value) {
 *       super(name, value);
 *    }
 * }
 * </pre>
 * <p>
 * Constants can be looked up by name or by value through the static get
 * methods.<p>
 */
public class Enum {

    /**
     * Map for holding instances, with the value as the key. This allows a
     * get method to find a specific instance. Each enumeration class has its
     * own map of instances. The maps are lazily instantiated when enumeration
     * constants are defined in that class.
     */
    private static Map _enumMapsByValue = new HashMap();

    /**
     * Map for holding instances, with the name as the key. This allows a
     * get method to find a specific instance. Each enumeration class has its
     * own map of instances. The maps are lazily instantiated when enumeration
     * constants are defined in that class.
     */
    private static Map _enumMapsByName = new HashMap();

    /**
     * The name of this constant.
     */
    private String _name = null;

    /**
     * The value of this constant. Two constants of the same class with the
     * same value are equal.
     */
    private int _value = 0;

    /**
     * Resource bundle from which error messages are retrieved.
     */
    private static TextManager errors = Package.errors;

    /**
     * Constructor used by derived classes to create an instance. The
     * instance is registered by name and by value for its class.
     *
     * @param name      the name for this instance
     * @param value     the value for this instance
     */
    protected Enum(String name, int value) {
        // Both fields must be set before registering, because the registration uses getName and
        // getValue as map keys, and the duplicate error message prints this constant through
        // toString.
        _name = name;
        _value = value;

        // Register this constant in the per-class lookup maps.
        addEnumByName();
        // Names are registered before values. A constant with a new name but a duplicate value is
        // therefore removed from the name map again when the value check throws.
        addEnumByValue();
    }

    /**
     * Add this instance to the map for holding instances by name.
     *
     * @exception RuntimeException is thrown if there is a duplicate enumeration
     *                             identifier in the class with the same
     *                             string name.
     */
    private void addEnumByName() {
        // The outer map is shared by every enumeration class. Locking it keeps two classes that
        // initialize at the same time from both creating a per-class map for the same class.
        synchronized (_enumMapsByName) {
            // Keyed by the runtime class, so a subclass of an enumeration class gets its own maps,
            // separate from its parent's.
            Map enumMapByName = (Map)_enumMapsByName.get(getClass());
            if (enumMapByName == null) {
                enumMapByName = new HashMap();
                _enumMapsByName.put(getClass(), enumMapByName);
            }
            // The duplicate is detected before put, so the earlier constant under this name stays
            // registered.
            if (enumMapByName.containsKey(getName())) {
                throw new RuntimeException(errors.getText("Duplicate-enum", new Object[] { this }));
            }
            enumMapByName.put(getName(), this);
        }
    }

    /**
     * Add this instance to the map for holding instances by value.
     *
     * @exception RuntimeException is thrown if there is a duplicate enumeration
     *                             value in the class with the same integer
     *                             value.
     */
    private void addEnumByValue() {
        synchronized (_enumMapsByValue) {
            Map enumMapByValue = (Map)_enumMapsByValue.get(getClass());
            if (enumMapByValue == null) {
                enumMapByValue = new HashMap();
                _enumMapsByValue.put(getClass(), enumMapByValue);
            }
            // The value is boxed as an Integer key, the same way get(Class, int) boxes it for
            // lookup.
            if (enumMapByValue.containsKey(new Integer(getValue()))) {
                synchronized (_enumMapsByName) {
                    ((Map)_enumMapsByName.get(getClass())).remove(getName());
                }
                throw new RuntimeException(errors.getText("Duplicate-enum2", new Object[] { this }));
            }
            enumMapByValue.put(new Integer(getValue()), this);
        }
    }

    /**
     * Get the name of this constant.
     */
    public String getName() {
        return _name;
    }

    /**
     * Get the value of this constant.
     */
    public int getValue() {
        return _value;
    }

    /**
     * @see java.lang.Object#equals
     */
    public boolean equals(Object obj) {
        // Exact class comparison, not instanceof: a constant of a subclass never equals a
        // parent-class constant with the same value. The name plays no part.
        if (obj != null && getClass().equals(obj.getClass())) {
            int objValue = ((Enum)obj).getValue();
            return _value == objValue;
        } else {
            return false;
        }
    }

    /**
     * @see java.lang.Object#hashCode
     */
    public int hashCode() {
        // Matches equals, since equal constants share a value. Constants of different classes with
        // the same value get the same hash but stay unequal.
        return _value;
    }

    /**
     * @see java.lang.Object#toString
     */
    public String toString() {
        String clsName = getClass().getName();
        // For example, constant RED with value 0 of class a.Color prints as a.Color[RED,0].
        return clsName + "[" + getName() + "," + getValue() + "]";
    }

    /**
     * Get an enumeration constant for a specific class, given the name
     * for the constant. If there is no constant with the given name, for
     * the given class, then null is returned.
     * @param enumClass the class of the enumeration to return
     * @param name      the name of enumation constant to return
     * @return          the constant object for the given enumeration class
     *                  and name.
     */
    public static Enum get(Class enumClass, String name) {
        // enumClass must be the exact runtime class of the constants; a superclass finds nothing.
        // Before the class's static initializers have run, no map exists yet and null is returned.
        Map enumMapByName = (Map)_enumMapsByName.get(enumClass);
        if (enumMapByName != null) {
            return (Enum)enumMapByName.get(name);
        } else {
            return null;
        }
    }

    /**
     * Get an enumeration constant for a specific class, given the value
     * for the constant. If there is no constant with the given value, for
     * the given class, then null is returned.
     * @param enumClass the class of the enumeration to return
     * @param value     the value used to look up the enumation constant
     * @return          the constant object for the given enumeration class
     *                  and value.
     */
    public static Enum get(Class enumClass, int value) {
        // The same exact-class rule and null result as the lookup by name.
        Map enumMapByValue = (Map)_enumMapsByValue.get(enumClass);
        if (enumMapByValue != null) {
            return (Enum)enumMapByValue.get(new Integer(value));
        } else {
            return null;
        }
    }

}
