/*
 * Registers each listed CRL location with CRLCache, unless checking is turned off or the list is
 * null.
 */
package com.raldevik.util;

import com.raldevik.util.net.ssl.CRLCache;
import com.raldevik.util.net.ssl.CRLException;

import java.util.Iterator;
import java.util.List;

public final class KeystoresConfigurationUtils
{
    private static boolean _apDoNotTranslate;

    private KeystoresConfigurationUtils()
    {
    }

    public static void validateCRLs(boolean skipCrlChecking, List crlLocations)
        throws CRLException
    {
        // CRLs
        if ( !skipCrlChecking
            && crlLocations != null )
        {
            // Entries must be Strings or the cast throws; entries that are blank after trimming
            // are skipped, and the first CRLException from addCRL ends the loop, leaving later
            // locations unprocessed.
            for ( Iterator it = crlLocations.iterator(); it.hasNext(); )
            {
                String location = (String) it.next();

                // sanity check
                location = location.trim();
                if ( "".equals(location) )
                    continue;

                CRLCache.addCRL(location);
            }
        }
    }
}
