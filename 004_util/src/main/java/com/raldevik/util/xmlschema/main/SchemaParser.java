/*
 * Command-line driver that loads each XML Schema named on the command line through XSSchemaFactory
 * and prints the result. main creates one SchemaParser per name and calls parse, then dump. dump
 * reads the name and schema fields that parse sets, so it must follow a parse that returned
 * normally.
 */
package com.raldevik.util.xmlschema.main;

import com.raldevik.util.xmlschema.XSSchema;
import com.raldevik.util.xmlschema.XSSchemaFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * <b>Schema Parser Test<br></b>
 *
 * SchemaParser provides a simple test program for the
 * XML Schema parser.
 */
public class SchemaParser
{
    private XSSchema schema;    // The parsed schema
    private String name;        // The schema name

    public static void main(String[] args)
            throws Exception
    {
        if (args.length <= 0)
        {
            System.out.println("Usage: SchemaParser [-u url] schema1 [ schemma2...]");
            return;
        }

        boolean url = false;

        int start = 0;

        // Only the first argument is checked for "-url"; when present it marks every later name as
        // a URL and the loop starts at index 1.
        if (args[0].equals("-url"))
        {
            url = true;
            start = 1;
        }

        for (int i = start; i < args.length; i++)
        {
            // A fresh instance per name keeps one schema's fields from leaking into the next.
            SchemaParser sp = new SchemaParser();

            String name = args[i];
            sp.parse(name, url);
            sp.dump(System.out);
            System.out.println();
        }
    }

    public void parse(String name, boolean isUrl)
            throws IOException
    {
        this.name = name;

        URL url;

        if (isUrl)
        {
            url = new URL(name);
        }
        else
        {
            // Plain names are file paths, converted to file URLs so both cases share the
            // stream-opening code below.
            url = new File(name).toURL();
        }

        InputStream stream = url.openStream();
        InputSource source = new InputSource(stream);

        // The finally block closes the stream whether or not loading throws.
        try
        {
            schema = XSSchemaFactory.load(source, url.toString());
        }
        finally
        {
            stream.close();
        }
    }

    public void dump(PrintStream out)
    {
        out.println(name + ":");
        out.println(schema.toString());
        out.println();
    }
}
