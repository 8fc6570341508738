/*
 * Declares one callback that returns a property map for a given LogTable.
 */
package com.raldevik.util.logging;

import java.util.Map;

public interface FilePropertyPolicy {
   Map getProperties(LogTable table);
}
