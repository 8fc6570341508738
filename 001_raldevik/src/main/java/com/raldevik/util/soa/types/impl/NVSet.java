/*
 * NVSet adds a name/value constructor and a text form to NVSet_Base; its map constructor ignores
 * the map.
 */
package com.raldevik.util.soa.types.impl;

import com.raldevik.util.soa.utils.Utilities;

import java.util.Map;

public class NVSet extends NVSet_Base {

    // Constructor.
    public NVSet(Map valuesMap) {
    }

    // Constructor.
    public NVSet() {
        this(Utilities.emptyMap());
    }

   // Constructor
    public NVSet(String name, String value) {
       setName(name);
       setValue(value);
       
    }

     public String toString() {
       // For example, new NVSet("a", "b") prints as a=b, and a null part prints as null.
       return getName() + "=" + getValue() ;
       
    }
}
