/*
 * Command-line check that parses one XML file with parser options taken from the arguments,
 * echoing each argument and how it was recognized. Flags set validation, incremental DOM building,
 * or a schema location for a namespace or for no namespace. Any other argument is taken as the
 * file name, so the last such argument wins. The parsed document is discarded, and a parse failure
 * is printed rather than thrown.
 */
package com.raldevik.util.xmlaccess.main;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.ParserFeatures;

import java.io.FileInputStream;

public final class Parse {

    private Parse() {}

    private static TextManager errors = Package.errors;

    public static void main(String args[]) throws Exception {
        String fileName = null;
        ParserFeatures opts = new ParserFeatures();
        for (int i = 0; i < args.length; i++) {
            System.out.println("*** "+i+" : "+args[i]);
            if (args[i].equals("-validate")) {
                opts.setValidatingParser(true);
                System.out.println("***  validate");
            } else
            if (args[i].equals("-incremental")) {
                opts.setIncrementalDOM(true);
                System.out.println("***  incremental");
            } else
            if (args[i].equals("-associateNS")) {
                // -associateNS needs two following values, the namespace and the schema location.
                // If fewer remain, an IllegalArgumentException is thrown.
                if (i + 2 >= args.length) {
                    throw new IllegalArgumentException(errors.getText("Parse-Illegal-Exception"));
                }
                opts.addSchemaDefinition(
                    args[i+1],   // namespace
                    args[i+2]    // schemaLocation
                );
                // Skips the two consumed values so the loop does not read them as a file name.
                i += 2;
                System.out.println("***  associateNS");
            } else
            if (args[i].equals("-associateNoNS")) {
                if (i + 1 >= args.length) {
                    throw new IllegalArgumentException(errors.getText("Parse-Illegal-Exception"));
                }
                opts.addSchemaDefinition(
                    null,        // namespace
                    args[i+1]    // schemaLocation
                );
                // Skips the consumed schema location.
                i++;
                System.out.println("***  associateNoNS");
            } else {
               fileName = args[i];
               System.out.println("***  file");
            }
        }

        // Thrown when no plain argument was given, including when args is empty.
        if (fileName == null) {
            throw new IllegalArgumentException(errors.getText("Parse-Illegal-Exception"));
        }

        System.out.println("***  fileName - " + fileName);

        // The stream is opened before the try, so a missing file ends main with its exception
        // rather than a printed message.
        FileInputStream fis = new FileInputStream(fileName);

        // The returned document is not kept, since only whether parsing succeeds matters. The
        // stream is closed in finally either way.
        try {
            DocumentInstanceFactory.create(
                fis,
                null,
                false,
                opts
            );
        }
        catch (Exception e) {
            System.out.println(e.toString());
        }
        finally {
            fis.close();
        }
    }
}
