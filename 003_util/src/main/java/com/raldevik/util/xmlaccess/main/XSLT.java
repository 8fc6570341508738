/*
 * Command-line tool that applies an XSLT stylesheet to an XML file and writes the result to a file
 * or to standard output. Arguments are read in three stages: leading name=value pairs become
 * stylesheet parameters, then -xml, -indent and -incremental flags, then the input file, the
 * stylesheet file and an optional output file. Both files are parsed with the same parser options,
 * and parameters whose value starts with $ are evaluated as XPath against the input document. With
 * -xml, the output is parsed again to report whether it is well-formed.
 */
package com.raldevik.util.xmlaccess.main;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.NamespaceResolver;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.XSLTTransformer;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class XSLT {

    private XSLT() { }

    public static void main(String[] args) {
        ParserFeatures opts = new ParserFeatures();
        boolean outputXML = false;
        boolean indent = false;
        List arguments = new ArrayList();
        Map xsltParams = new HashMap();
        Map xpathParams = new HashMap();
        boolean parmParsingDone = false;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Parameter parsing ends at the first argument without an '=' after its first
            // character. That argument and every later one are kept as positional, even if they
            // contain '='. For example, title=Hi n=$count(//item) -indent in.xml t.xsl gives a
            // string parameter title, an XPath parameter n and the flag -indent.
            if (!parmParsingDone) {
                int eq = arg.indexOf('=');
                if (eq > 0) {
                    String name = arg.substring(0,eq);
                    String sval = arg.substring(eq+1);
                    // The $ prefix is stripped, and the expression text is kept for evaluation
                    // once the input document exists.
                    if (sval.startsWith("$")) {
                        xpathParams.put(name, sval.substring(1));
                    }
                    else {
                        // Other values become string parameters keyed by a QName with no
                        // namespace.
                        XPathObject val = XPathObjectFactory.create(sval);
                        xsltParams.put(new QName(null,name), val);
                    }
                    continue;
                }
                else {
                    parmParsingDone = true;
                }
            }
            arguments.add(arg);
        }

        while (arguments.size() > 0) {
            String arg = (String)arguments.get(0);
            // Any unrecognized argument starting with '-' ends the program through usage, which
            // exits with status 1.
            if (arg.charAt(0) == '-') {
                if ("-xml".equals(arg)) {
                    outputXML = true;
                    arguments.remove(0);
                }
                else if ("-indent".equals(arg)) {
                    indent = true;
                    arguments.remove(0);
                }
                else if ("-incremental".equals(arg)) {
                    opts.setIncrementalDOM(true);
                    arguments.remove(0);
                }
                else
                    usage();
            }
            else
                break;
        }
        // usage exits, so the code below always has two or three arguments.
        if (arguments.size() < 2 || arguments.size() > 3)
            usage();

        try {
            String input = (String)arguments.get(0);
            String sheet = (String)arguments.get(1);
            String output = arguments.size() > 2 ? (String)arguments.get(2) : null;

            FileInputStream fis = new FileInputStream(input);
            DocumentInstance indoc;
            try {
                indoc = DocumentInstanceFactory.create(
                    fis, null, false, opts
                );
            }
            finally {
                fis.close();
            }

            fis = new FileInputStream(sheet);
            DocumentInstance tdoc;
            try {
                tdoc = DocumentInstanceFactory.create(
                    fis, null, false, opts
                );
            }
            finally {
                fis.close();
            }

            // Initialize namespaces
            NamespaceResolver xpathns = XMLUtils.getDefinedNamespaces(
                    indoc.getDOM().getDocumentElement());

            // Generate XPath variables from given expressions
            Iterator xpents = xpathParams.entrySet().iterator();
            // Each $ expression is compiled with the namespaces found from the input's document
            // element and evaluated against the input document. Its result is added to the
            // parameters after the plain ones.
            while (xpents.hasNext()) {
                Map.Entry entry = (Map.Entry)xpents.next();
                XPathExpression xexpr = XPathExpressionFactory.create(
                    (String)entry.getValue(), xpathns);
                xsltParams.put(
                    new QName(null,(String)entry.getKey()),
                    indoc.evaluate(xexpr)
                );
            }

            XSLTTransformer tform = XSLTFactory.newTransformer(tdoc.getDOM());
            if (indent) {
                tform.setOutputProperty("indent", "yes");
            }

            // The whole result is built in memory as bytes before any output is opened.
            byte[] result = indoc.transformToBytes(tform,indoc.getDOM(),xsltParams);
            // Without an output file the result goes to standard output, and a newline is appended
            // either way.
            OutputStream fos = output != null ? new FileOutputStream(output) : System.out;
            fos.write(result);
            fos.write('\n');
            fos.close();

            // The result bytes are parsed again only to check well-formedness. A failure is
            // reported on standard error but does not stop the program.
            if (outputXML) {
                try {
                    DocumentInstanceFactory.create(result, null, false, opts);
                }
                catch (Exception ex) {
                    System.err.println("ERROR: output is not well-formed");
                    System.err.println(ex.toString());
                }
            }
        }
        catch (Exception ex) {
            System.err.println(ex.toString());
        }
    }

    /**
     * Prints the argument summary and exits with status 1, so it never returns to its caller.
     */
    private static void usage() {
        System.err.println("Usage: XSLT [name=value...] [-xml] [-indent] input-file xslt-file [output-file]");
        System.exit(1);
    }
}
