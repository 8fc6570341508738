package com.raldevik.util.xml.digester;

/**
 * Our implementated of interface Digester.  
 *
 * This can be used by itself or be subclassed for added functionality.
 */
public class StandardDigester
    extends DigesterBase
{


    public StandardDigester()
    {
        super();
    }


    /**
     * create an digester given a some initial rules.
     */
    public StandardDigester(RuleKeeper initialRules)
    {
        super();
        // Rules are copied into this digester's own RuleSet; later additions here leave
        // initialRules' maps unchanged.
        addRules(initialRules);
    }


}
