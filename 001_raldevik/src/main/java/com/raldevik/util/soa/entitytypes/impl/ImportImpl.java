package com.raldevik.util.soa.entitytypes.impl;

import com.raldevik.util.soa.entitytypes.Import;

import java.util.Map;

/**
 * Implementation delegate for Import.
 *
 * You should write/extend this class to implement the functionality
 * for this persistent class.
 */
public class ImportImpl extends ImportImpl_Base implements Import {

    /**
     * Creates a new ImportImpl instance.
     */
    public ImportImpl(Map valuesMap) {
        // Both constructors only delegate to ImportImpl_Base; this class adds no behaviour of its
        // own.
        super(valuesMap);
    }
    public ImportImpl(){
        super();
    }
}
