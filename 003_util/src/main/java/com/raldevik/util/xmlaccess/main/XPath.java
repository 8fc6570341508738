/*
 * Command-line tool that evaluates one XPath expression against an XML file and prints the result.
 * Leading -incremental and -Dname=value options are read first. The remaining two or three
 * arguments are the expression, the input file and an optional file of namespace prefixes. The
 * input is parsed, the expression is compiled with the namespace map and evaluated at the
 * document's DOM with the -D values as variables, and the result is printed according to its type
 * code. Any exception after the argument check is printed to standard error.
 */
package com.raldevik.util.xmlaccess.main;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.Namespace;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.IdentityTransformer;
import com.raldevik.util.xmlaccess.NamespaceMap;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public final class XPath {

    private XPath() { }

    private static TextManager errors
    = Package.errors;

    public static void main(String[] args) {
        ParserFeatures opts = new ParserFeatures();
        // A mutable copy is needed because options are consumed by removing them from the front.
        List arguments = new ArrayList(Arrays.asList(args));
        Map globals = new HashMap();

        String arg0;
        // Options are recognized only before the first other argument, and the loop stops at the
        // first argument that matches neither form.
        while (arguments.size() > 0) {
            arg0 = (String)arguments.get(0);
            if (arg0.equals("-incremental")) {
                // Replaces the whole options object with a shared preset rather than setting a
                // flag on the new one.
                opts = ParserFeatures.AP_INCREMENTAL;
                arguments.remove(0);
            }
            else if (arg0.startsWith("-D")) {
                // Splits at the first '=', so -Dx=a=b gives name x and value a=b, and -Dx with no
                // '=' gives an empty value.
                int n = arg0.indexOf('=');
                String name, value;
                if (n < 0) {
                    name = arg0.substring(2);
                    value = "";
                }
                else {
                    name = arg0.substring(2,n);
                    value = arg0.substring(n+1);
                }
                DocumentInstanceFactory.addXPathVar(globals,name,value);
                arguments.remove(0);
            }
            else
                break;
        }
        // After the options, exactly two or three arguments must remain, otherwise usage is
        // printed and main returns.
        if (arguments.size() < 2 || arguments.size() > 3) {
            System.err.println("Usage: XPath [-Dname=value]* xpath-expression input-file [namespace-file]");
            return;
        }

        try {
            String expr = (String)arguments.get(0);
            String input = (String)arguments.get(1);
            String namesFile = arguments.size() > 2 ? (String)arguments.get(2) : null;

            FileInputStream fis = new FileInputStream(input);
            DocumentInstance indoc;
            // The stream is closed as soon as parsing ends, whether or not it succeeds.
            try {
                indoc = DocumentInstanceFactory.create(
                    fis, null, false, opts
                );
            }
            finally {
                fis.close();
            }

            // Initialize namespaces
            NamespaceMap map = new Namespace();
            // Each line is expected as prefix:uri, split at the first colon, so ns:urn:a:b maps
            // prefix ns to urn:a:b. A line with no colon, such as an empty line, makes substring
            // fail and is reported with the file name and the line.
            if (namesFile != null) {
                BufferedReader nis = new BufferedReader(new InputStreamReader(new FileInputStream(namesFile)));
                try {
                while (true) {
                    String line = nis.readLine();
                    if (line == null) break;
                    try {
                        int n = line.indexOf(':');
                        map.add(line.substring(0,n), line.substring(n+1));
                    }
                    catch (Exception ex) {
                        throw new Exception(errors.getText("XPath-Exception", new Object[]{
                            namesFile, line}));
                    }
                }
                }
                finally {
                    nis.close();
                }
            }

            XPathExpression xex = XPathExpressionFactory.create(expr,map);

            Map params;
            // Without -D options, the variables a = 1.0 and b = 2.0 are supplied so expressions
            // such as $a + $b still evaluate. When any -D is given, these defaults are absent.
            if (globals.size() > 0) {
                params = globals;
            }
            else {
                params = new HashMap();
                params.put(new QName(null, "a", "a"), XPathObjectFactory.create(1.0d));
                params.put(new QName(null, "b", "b"), XPathObjectFactory.create(2.0d));
            }
            // Evaluate XPath
            XPathObject xo;
            // The document's DOM is used as the context node.
            xo = indoc.evaluate(xex, indoc.getDOM(), params, map);

            // Type codes 1 to 3 print as type name and string, 10 as serialized nodes, and 11 as
            // one line per sequence item. Any other code prints nothing.
            switch (xo.getTypeCode()) {
                case 1:
                case 2:
                case 3:
                    System.out.println(xo.getTypeName() + ":" + xo.asString());
                    break;
                case 10:
                    IdentityTransformer id = XSLTFactory.newIdentityTransformer();
                    System.out.println("<node-set>");
                    // Each node is serialized separately through the identity transformer, written
                    // as raw bytes and followed by a separator line. The loop ends when nextNode
                    // returns null.
                    NodeIterator niter = xo.asNodeSet();
                    while (true) {
                        Node next = niter.nextNode();
                        if (next == null)
                            break;

                        byte[] result = id.transformToBytes(next);
                        System.out.write(result);
                        System.out.println("\n---------------------------");
                    }
                    System.out.println("</node-set>");
                    break;

                case 11:
                    System.out.println("<sequence>");
                    Iterator iter = xo.asSequence().iterator();
                    while (iter.hasNext()) {
                        // Each item prints through its own toString.
                        System.out.println(iter.next());
                    }
                    System.out.println("</sequence>");
                    break;
            }
        }
        catch (Exception ex) {
            // Errors are reported rather than rethrown, so main still returns normally.
            System.err.println(ex.toString());
        }
    }
}
