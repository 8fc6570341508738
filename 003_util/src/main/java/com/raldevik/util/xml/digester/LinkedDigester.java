package com.raldevik.util.xml.digester;

import com.raldevik.util.xmlaccess.utils.ErrorList;

/**
 * a digester implementation that uses the rules of another
 * RuleKeeper directly.
 * 
 */

public class LinkedDigester
    extends DigesterBase
{
    private ErrorList errors;


    public LinkedDigester(RuleKeeper base) 
    {
        errors = ErrorList.create();
        // base is shared, not copied, so rules added through this digester also change base.
        this.rules = base;
    }
}
