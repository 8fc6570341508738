package com.raldevik.util.msglog;

//------------------------------------------------------------------------------
/**
 * Constants for getting message log config items.
 */
public final class LogPolicyConstants {

    public final static String PROPDEF_CONFIG_PREFIX
        = "com.raldevik.msglog.PropertyDef";

    private LogPolicyConstants() {
    }
}
