package com.raldevik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Used to expand the contents of one zip file into another.
 */
public class WarExpander
{
    private static boolean _apDoNotTranslate = false;
    /**
     * Copies the jar entries of the input zip file into the already set up output zip,
     * skipping those whose simple name is in the exclude list.  If includedZipLocation
     * is given, the input zip file itself is also added under that location.
     */

    public static void expandZip(ZipOutputStream outWar, File zipFile,
        String includedZipLocation, String excludeList)
        throws FileNotFoundException, IOException
    {
        FileInputStream inStrm = new FileInputStream( zipFile );
        ZipInputStream zipIn = new ZipInputStream(inStrm);
        try
        {
            ZipEntry ze = null;
            while( null != (ze = zipIn.getNextEntry()) )
            {
                String zipEntryName = ze.getName();
                File jarFile = new File( zipEntryName );
                String simpleName = jarFile.getName();
                // copy only jar entries whose whole name is not in the exclude list
                if( zipEntryName.indexOf(".jar") > 0 && !Arrays.asList(excludeList.split("[,;\\s]+")).contains(simpleName) )
                {
                    try {
                        // A ZipException here, such as a name already in outWar, skips this entry.
                        // getNextEntry then moves past its unread data.
                        outWar.putNextEntry(new ZipEntry(zipEntryName));
                    } catch (ZipException Ex) {
                        // skip entries that cannot be added, e.g. duplicates
                        continue;
                    }
                    // The current output entry is left open, and the next putNextEntry closes
                    // it.
                    streamCopy(zipIn, outWar);
                }
            }
        }
        finally
        {
            // Closing the ZipInputStream also closes inStrm.
            zipIn.close();
        }

        if (null != includedZipLocation)
        {
            // The location is prefixed directly to the file name, so it needs its own trailing
            // '/'. A ZipException here is not caught and reaches the caller.
            String plugInName = includedZipLocation + zipFile.getName();
            outWar.putNextEntry( new ZipEntry( plugInName ));
            InputStream zipIS = new FileInputStream(zipFile);
            try
            {
                streamCopy(zipIS, outWar);
            }
            finally
            {
                zipIS.close();
            }
        }
    }
    /**
     * Streams on copy from one stream to another.  Neither stream is closed;
     * the caller is expected to close them.
     * @param in the inputstream to read from.
     * @param out the outputstream to write to.
     * @return the total number of bytes written.
     * @throws IOException any type of I/O Exception.
     */
    private static long streamCopy(InputStream in, OutputStream out) throws IOException {
        int byteCnt = 0;
        long totalByteCnt = 0;
        // The total is a long so large copies do not overflow an int. The loop ends only on -1,
        // not on a zero-byte read.
        byte[] buff = new byte[1024];
        while ((byteCnt = in.read(buff, 0, 1024) ) != -1) {
            out.write(buff, 0, byteCnt);
            totalByteCnt += byteCnt;
        }
        return (totalByteCnt);
    }

}
