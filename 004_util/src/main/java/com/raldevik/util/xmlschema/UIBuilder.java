/*
 * Turns an XML Schema and an optional settings document into UI artifacts: a default instance
 * document, JavaScript that builds browser-side meta-node and value-node trees, validation
 * results, and documents whose ui:metaValue attributes are filled from application objects.
 * Callers load inputs with setSchema, setSource and setStyleSheet, then call a generator. The
 * schema, source DOM, js buffer, errorBuffer and root-element fields are shared state that each
 * entry point rewrites. Three parallel recursive walks descend from complex type to model group to
 * element declaration, and treat group type 1 as a choice. The class also serves schema imports
 * from the classpath and supplies functions to where-clause expressions.
 */
package com.raldevik.util.xmlschema;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.ReflectionUtil;
import com.raldevik.util.ResourceURL;
import com.raldevik.util.Resources;
import com.raldevik.util.StringUtil;
import com.raldevik.util.TypedList;
import com.raldevik.util.UUID;
import com.raldevik.util.expression.CallBack;
import com.raldevik.util.expression.ExEval;
import com.raldevik.util.expression.ExNoValue;
import com.raldevik.util.expression.ExSyntax;
import com.raldevik.util.expression.Expression;
import com.raldevik.util.expression.OperandToken;
import com.raldevik.util.security.EncryptionEngine;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.DocumentPrettyPrinter;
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
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A User Interface Builder for XML Schema Instances.
 *
 */
public class UIBuilder implements CallBack, XSUriFinder
{
    /**
     * Receives warnings for schema constructs the walks do not handle and for occurrence counts
     * outside minOccurs or maxOccurs; none of these conditions stops processing.
     */
    private static Logger lgr = APLogManager.getLogger("com.raldevik.util.UIBuilder");

    /**
     * Separates alternative clauses inside one metaValue string. String.split treats it as a
     * regular expression, but it holds no metacharacters, so it splits on the literal text. Normal
     * evaluation uses the first clause whose root the callback can resolve.
     */
    public static final String METAVALUE_SEPARATOR = ",!!,";
    /**
     * When everything after a clause's first top-level dot equals this marker, the clause still
     * counts as matched for root resolution but adds no objects to the result.
     */
    public static final String METAVALUE_IGNORE = "$SKIP";

    public static final String POLICY_NAMESPACE = "http://namespace.raldevik.com/policy";
    /**
     * Namespace of the annotation attributes read by getAPAttribute and of the metaValue,
     * encrypted and error markers written into documents. discardUIAttributes strips the first two
     * before schema validation.
     */
    public static final String UIB_NAMESPACE = "http://www.raldevik.com/uiBuilder";
    public static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    /**
     * Namespace of the annotations read by getSOAAttribute. This class only consults its
     * "encrypted" attribute, during both document generation and meta-node generation.
     */
    public static final String SOA_NAMESPACE = "http://namespace.raldevik.com/soa";
    public static final String HTML_NAMESPACE = "http://www.w3.org/1999/xhtml";
    /**
     * Root element name used when generateDocument is given null; deduceRootType replaces it with
     * the actual source root's name.
     */
    public static final String ROOT_ELEMENT_NAME = "Settings";
    /**
     * Type name assumed for the root when the source root carries no xsi:type, and the default
     * type for generateDocument.
     */
    public static final String ROOT_ELEMENT_TYPE_NAME = "SettingsType";
    /**
     * Annotation name checked by escapeElements. The value-emission path checks the same literal
     * "escape" to reverse the escaping when text is shown.
     */
    public static final String UI_ATTR_ESCAPE = "escape";
    /**
     * Together with AWPX_DEMO_TEST_NS, marks complex types named UnknownDataType as placeholders.
     * These become hidden meta nodes and are skipped when elements are generated from objects.
     */
    public static final String UNKNOWN_DATATYPE_NS = "http://schemas.raldevik.com/compatibility";
    public static final String AWPX_DEMO_TEST_NS = "http://my.settings.namespace.com";
    /**
     * getInputStream serves URIs with this prefix from the classpath. loadSchema also uses it as
     * the base URI, so relative imports resolve to prefixed URIs that come back to this class.
     */
    public static final String RESOURCE_PREFIX = "http://schemas.raldevik.com/";

    /**
     * Resolver for every URI outside RESOURCE_PREFIX, both for direct calls and from
     * BuilderResource.
     */
    private static XSUriFinder defaultFinder = XSSchemaFactory.getDefaultUriFinder();
    private static TextManager errors = Package.errors;

    /**
     * Loaded schema. setSchema clears it before loading, so after a failed or empty load it stays
     * null and generateDocument, evaluateMetaValues and escapeSourceDocument decline to run.
     */
    private XSSchema xss;
    /**
     * srcDI is the settings document that the generators read and that metaValue evaluation edits
     * in place; generateDUIJavaScript creates one from the schema when it is null. Only
     * processSourceWithXSLT reads styleSheetDI.
     */
    private DocumentInstance srcDI, styleSheetDI;
    /**
     * Compiled from styleSheetDI. It is null when no stylesheet is set or compilation failed, and
     * processSourceWithXSLT reports that as its own error.
     */
    private XSLTTransformer xsltTransformer;
    private String defaultNamespace;
    /**
     * Parallel lists: the prefix at index i of namespacePrefixes is declared for the URI at index
     * i here. Both stay null until the first prefixed addNamespace call, and expressComplexElement
     * declares every pair on a newly created root.
     */
    private ArrayList namespaces;
    private ArrayList namespacePrefixes;

    private Document htmlDocument;
    /**
     * Output buffer for all JavaScript emitters. generateDUIJavaScript and generateXMLJavaScript
     * each start a new buffer and return it, so later calls do not append to a buffer already
     * returned.
     */
    private StringBuffer js;
    /**
     * Stems for generated JavaScript variable names: the node at depth n is held in stem plus n,
     * for example mn0 for the root meta node and vn1 for a child value node.
     */
    private String metaNodePrefix, valueNodePrefix;
    /**
     * controllerHash maps a dotted path from makeFullName to the default text written for a simple
     * element during generateDocument. Conditional visibility of elements generated later is
     * decided by looking up their controller path here.
     */
    private Map controllerHash, checkboxHash;
    /**
     * When true, every annotation lookup returns null, so labels, visibility, defaults and
     * metaValue attributes fall back to what the schema alone implies.
     */
    private boolean m_ignoreAnnotations = false;
    /**
     * Root element built by generateDocument. makeFullName stops climbing at it, and
     * makePrefixForNamespace declares new prefixes on it so they are in scope for the whole
     * document.
     */
    private Element m_rootElement;
    /**
     * The root name, namespace, prefix and type name come from generateDocument's arguments or,
     * through deduceRootType, from the source document's root. They feed root creation and the
     * emitted JavaScript.
     */
    private String m_rootElementName = ROOT_ELEMENT_NAME;
    private String m_rootElementTypeName;
    private String m_rootElementNamespace = POLICY_NAMESPACE;
    private String m_rootElementNamespacePrefix = "app";
    /**
     * Target namespace of the loaded schema. Elements in it always get
     * m_settingsDocumentNamespacePrefix, and emitted meta nodes mark it with the string TNS
     * instead of the URI.
     */
    private String m_settingsDocumentNamespace = null;
    private String m_settingsDocumentNamespacePrefix = "sd";
    /**
     * Trimmed text of the stylesheet, source and schema. validate reparses m_sourceString and
     * validates it against m_schemaString, and the XML editor script receives m_sourceString
     * verbatim.
     */
    private String m_styleSheetString;
    private String m_sourceString;
    private String m_schemaString;
    /**
     * Holds either parse and validation errors from validate or metaValue errors from
     * evaluateMetaValues, one message per line. validate's result is whether it is empty, and the
     * JavaScript generators show its contents.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    /**
     * Lets validate skip reparsing; every setSchema and setSource overload clears it.
     */
    private boolean isValidationCurrent = false;
    /**
     * Supplies root objects, property values, property classes and instrument lists for metaValue
     * paths; generateDUIJavaScript and evaluateMetaValues set it.
     */
    private MetaValueCallback mvCallback;
    /**
     * The object a where clause is currently evaluated against. varValue reads variable values as
     * its properties, so it must be set before each evaluate call.
     */
    private Object rootWhereObject;
    private String rootWhereClause;
    /**
     * True only inside validateMetaValues. Paths then resolve classes instead of objects, every
     * clause is checked, and the document is left unchanged.
     */
    private boolean doValidationOnly = false;
    /**
     * Adds schema documentation, help or label text, restriction facets and condition notes as XML
     * comments in generated documents.
     */
    private boolean emitDocumentationComments = false;
    /**
     * When true, conditional elements whose controller value does not match are still generated.
     */
    private boolean emitConditionalElements = false;
    /**
     * Localizes annotation text: each annotation value is tried as a key, and the raw value is
     * used when no entry exists.
     */
    private TextManager tm;
    /**
     * Extra character allowed at the start and inside property names and identifiers in metaValue
     * paths and where clauses; copied from the callback when one is supplied.
     */
    private char specialIdCharacter = 0;
    /**
     * Counter behind generated prefixes: the first namespace without a binding gets ns1, the next
     * ns2, and so on for the life of the instance.
     */
    private int pfxNumber = 0;
    /**
     * Element whose metaValue is being resolved; the xpath() expression function evaluates paths
     * beginning with ".." relative to it.
     */
    private Element currentMetaValueRoot;

    /* Predefined property names used to sort the entries in a list.
     * The most common is "id", but "name", "friendlyName" and "operationName" are widely used.
     */
    private static final String[] sortByProperties =
      new String[] { "operationName", "friendlyName", "name", "id" };

    private static final boolean ENCRYPTION_DEBUG = false;

    private static final String CONDITIONAL_ELEMENT_COMMENT =
        "This element is conditional should only be included if the value of the condition {0} evaluates to true.";
    private static final String CONDITIONAL_PFX = "conditional:";

    /**
     * Returns a prefix for tns as seen from referringElement, or from the root when
     * referringElement is null. If none is bound, it declares the next nsN prefix on the root
     * element. Declaring on the root puts the prefix in scope for every element generated below,
     * so later lookups from any descendant find it and the counter does not advance again for that
     * namespace.
     */
    public String makePrefixForNamespace(String tns, Element referringElement) {
        if (referringElement==null) referringElement = m_rootElement;
        String pfx = getPrefixForNamespace(tns,referringElement);
        if (pfx==null) {
            pfxNumber++;
            pfx = "ns"+pfxNumber;
            DOM.addNamespaceAttr(m_rootElement, pfx, tns);
        }
        return pfx;
    }
    
    public String getPrefixForNamespace(String tns, Element referringElement) {
        // The target namespace is answered with its fixed prefix without looking at declarations,
        // so a prefix is returned even where it is not yet declared.
        if (tns.equals(this.m_settingsDocumentNamespace)) {
            return this.m_settingsDocumentNamespacePrefix;
        }

        // Scans the mappings in scope at referringElement and returns the first prefix whose URI
        // matches. When two prefixes map to the same URI, which one is returned depends on the
        // resolver's iteration order.
        NamespaceResolver nsr = XMLUtils.getNamespacesForElement (referringElement);
        Iterator it = nsr.getMappings();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String prefix = (String) entry.getKey();
            String namespace = (String) entry.getValue();
            if (namespace.equals(tns)) return prefix;
        }
        // Null means no prefix is bound in scope; makePrefixForNamespace and the object generators
        // declare one in that case.
        return null;
    }

    // XSUriFinder methods
    /**
     * Implements XSUriFinder method.
     */
    @Override
    public InputStream getInputStream(String uri) throws IOException
    {
        // URIs outside RESOURCE_PREFIX go unchanged to the default finder.
        if (!uri.startsWith(RESOURCE_PREFIX)) {
            return defaultFinder.getInputStream(uri);
        }
        InputStream is = null;
        // After the prefix is removed, every leading "../" is stripped. A relative import that
        // climbs above the base, such as the prefix followed by "../a/b.xsd", becomes "a/b.xsd"; a
        // "../" later in the name stays in place.
        String resourceName = uri.substring(RESOURCE_PREFIX.length());
        // Fix the problem with ../ in the name of the resource. 
        while (resourceName.startsWith("../")) {
            resourceName = resourceName.substring(3);
        }
        // The remaining path is looked up under a fixed package directory, with this class used
        // for classpath access.
        String actualResourceName = "com/raldevik/" + resourceName;
        // Only the first matching resource is opened; further copies on the classpath are ignored.
        List enm = Resources.getResources (actualResourceName, getClass());
        if ((enm != null) && (enm.size() > 0)) {
            ResourceURL resourceURL = (ResourceURL) enm.get(0);
            if (resourceURL != null) {
                is = resourceURL.openStream();
            }
        }
        // A resource that cannot be found or opened is reported as an IOException carrying the
        // requested URI.
        if (is==null) throw new IOException (errors.getText("UIBuilder-IOException", new Object[] {uri}));
        return is;
    }

    /**
     * Implements XSUriFinder method.
     */
    public XSUriResource getResource(String uri) throws IOException
    {
        // Prefixed URIs get a BuilderResource that opens nothing until its getInputStream is
        // called, which routes back to getInputStream here.
        if (!uri.startsWith(RESOURCE_PREFIX)) {
            return defaultFinder.getResource(uri);
        }
        return new BuilderResource (uri);
    }
    
    /**
     * Replaces any chain built by setTextManagerChainFromImportedSchemas; getLocalizedAPAttribute
     * and the translated values use this manager.
     */
    public void setTextManager (TextManager _tm) {
        this.tm = _tm;
    }

    public TextManager getTextManager () {
        return this.tm;
    }

    /**
     * Creates a list of TextManagers, one for schema imported by the main schema.
     *
     * If 2 xsds refer to the same namespace, there should only be one TextManager.
     *
     * To deal with cycles in the import chain, once a TextManager is creating for
     * a schema namespace, reused that text manager. Just as java packages don't
     * include all elements (classes) that are imported, text managers don't include
     * the text from the imported schemas.
     *
     * @throws UIBuilderException
     */
    public void setTextManagerChainFromImportedSchemas() throws UIBuilderException {
        // Requires a schema loaded through setSchema, because the target namespace comes from
        // loadSchema; without one the method throws before touching tm.
        String sdns = getSettingsDocumentNamespace();
        if (sdns == null) {
            String msg = Package.errors.getText("uib.setschema.nonamespace");
            throw new UIBuilderException(msg);            
        }
        // The target namespace's bundle has no parent and becomes the last fallback at the bottom
        // of the chain.
        TextManager baseTm =
            TextManager.getTextManager(createBase(sdns), "Text", null, null);

        // Shared across the whole recursion, so each imported namespace gets at most one manager,
        // which also ends import cycles.
        HashMap keys = new HashMap();
        this.tm =
            createTextManagerChainFromImportedSchemas(getXSSchema(), keys, baseTm);
    }

    /**
     * Implements depth-first algorithm.
     * @param xss the schema instance to get imported schemas
     * @param keys collects schema namespaces that have had a text manager assigned
     * @param parentTm the parent text manager in the chain (deeper in the chain)
     * @return the nearest text manager. If depth-first don't find 1, the parent
     * is returned.
     */
    private TextManager createTextManagerChainFromImportedSchemas
    (XSSchema xss, HashMap keys, TextManager parentTm) {
        // Walks imports depth first. Each unseen namespace gets a manager whose parent is the
        // current chain head. It becomes the new head only if a bundle was found; its own imports
        // are then walked, and the resulting head carries on to the next sibling. Example: the
        // main schema imports A, which has text and imports C, which has text, and then B, which
        // has none. The head moves base, A, C, and B adds no link, so lookups search C, then A,
        // then base.
        Set namespaces = xss.getImportedSchemaNamespaces();
        Iterator iterNamespaces = namespaces.iterator();
        while (iterNamespaces.hasNext()) {
            String tns = (String)iterNamespaces.next();
            Object ns = xss.getImportedSchema(tns);
            // Checked before put, so only the first schema met for a namespace has its imports
            // walked.
            if (keys.containsKey(tns)) {
                continue;
            }
            keys.put(tns, ns);
            TextManager tm = TextManager.getTextManager (createBase(tns),
                                                         "Text",
                                                         parentTm,
                                                         null);
            // A null bundle means no text exists for that base name, and the manager is left out
            // of the chain.
            if (tm.getBundle() != null) {
                parentTm = tm;
            }
            // Wraps the imported schema's native object so its own imports can be listed.
            XSSchema xss1 = xss.createFromNative(ns);
            parentTm = createTextManagerChainFromImportedSchemas(xss1, keys, parentTm);
        }
        return parentTm;
    }

    /**
     * @param namespace
     * @return a string suitable for creating resource bundles.
     */
    private String createBase(String namespace) {
        // Turns a namespace into a bundle base name: the schema prefix, the same string as
        // RESOURCE_PREFIX, becomes "schemas." and every "/" becomes ".". Example: the prefix
        // followed by "app/v2" gives "schemas.app.v2". A namespace without the prefix only has its
        // slashes replaced.
        String base = namespace;
        String prefix = "http://schemas.raldevik.com/";
        if (namespace.startsWith(prefix)) {
            base = "schemas." + namespace.substring(prefix.length());
        }
        base = base.replace("/", ".");
        return base;
    }

    public String getSettingsDocumentNamespace() {
        return m_settingsDocumentNamespace;
    }

    public XSSchema getXSSchema () { return this.xss; }

    public void setSpecialIdCharacter(char _value) { specialIdCharacter = _value; }
    public char getSpecialIdCharacter() { return specialIdCharacter; }

    public void setEmitDocumentationComments (boolean _emitDocumentationComments) {
        emitDocumentationComments = _emitDocumentationComments;
    }

    public void setEmitConditionalElements(boolean emitConditionalElements) {
        this.emitConditionalElements = emitConditionalElements;
    }

    /**
     * This instance is passed as the URI finder with RESOURCE_PREFIX as the base, so relative
     * imports come back to getInputStream for classpath loading. The target namespace recorded
     * here drives prefixes and type lookups in every later step.
     */
    private XSSchema loadSchema(InputSource is) throws IOException {
        String baseUri = RESOURCE_PREFIX;
        xss = XSSchemaFactory.load(is, baseUri, this);
        m_settingsDocumentNamespace = xss.getTargetNamespace(); 
        m_settingsDocumentNamespacePrefix = "sd"; // TODO: Handle this more generally from passed in string
        return xss;
    }
    
    /**
     * Allows the caller to set the schema instance as a string.
     */
    public void setSchema(String schemaString) throws UIBuilderException
    {
        // Clears the cached validation and the previous schema first, so after any failure xss is
        // null. Null or whitespace-only text leaves no schema and no schema text. Otherwise the
        // trimmed text is kept for validate, and an IOException from loading is wrapped together
        // with the schema text.
        isValidationCurrent = false;
        xss = null;
        m_schemaString = schemaString;
        if (m_schemaString != null) {
            m_schemaString = m_schemaString.trim();
            if (m_schemaString.length()>0) {
                StringReader sr = new StringReader(m_schemaString);
                InputSource is = new InputSource(sr);
                try {
                    xss = loadSchema(is);
                } catch (IOException ex) {
                    String msg = Package.errors.getText("uib.setschema.ioex",
                                                        new Object [] {ex.getLocalizedMessage(), m_schemaString});
                    throw new UIBuilderException(msg, ex);
                }
            } else {
                m_schemaString = null;
            }
        }
    }
    
    /**
     * Allows the caller to set the schema instance as a Java File Object.
     */
    public void setSchema(File schemaFile) throws UIBuilderException, FileNotFoundException
    {
        // A null file clears the schema. Otherwise the file is opened twice: once to parse the
        // schema and once to copy its text into m_schemaString for validate. A missing file raises
        // FileNotFoundException directly when the first reader is created; read and parse failures
        // are wrapped with the file path.
        isValidationCurrent = false;
        xss = null;
        m_schemaString = null;
        if (schemaFile != null) {
            InputSource is = new InputSource (new FileReader(schemaFile));
            try {
                xss = loadSchema(is);
            } catch (IOException ex) {
                String msg = Package.errors.getText("uib.loadschemafile.ioex",
                                                    new Object [] {schemaFile.getAbsolutePath(),
                                                                   ex.getLocalizedMessage()});
                throw new UIBuilderException(msg, ex);
            } finally {
                // The parse reader is closed whether or not loading succeeded.
                closeQuietly(is.getCharacterStream());
            }
            FileReader rdr = null;
            try {
                rdr = new FileReader(schemaFile);
                StringBuffer sb = new StringBuffer();
                // Reads the file in 2048-character blocks until read returns -1, so files of any
                // length are copied whole.
                final int BUF_LEN=2048;
                char []charBuf=new char[BUF_LEN];
                int len;
                while((len=rdr.read(charBuf,0,BUF_LEN))!=-1) {
                    sb.append(charBuf,0,len);
                }
                m_schemaString = sb.toString();
            } catch (IOException ex) {
                String msg = Package.errors.getText("uib.setschemafile.ioex",
                                                    new Object [] {schemaFile.getAbsolutePath(),
                                                                   ex.getLocalizedMessage()});
                throw new UIBuilderException(msg, ex);
            } finally {
                closeQuietly(rdr);
            }
        }
    }
    
    /**
     * Allows the caller to set the source document as a string.
     */
    public void setSource(String srcString) throws UIBuilderException
    {
        // Clears the cached validation and the previous source first. Null or whitespace-only text
        // leaves no source. Otherwise the trimmed text is parsed into srcDI; IO and SAX failures
        // are wrapped, and the SAX message also carries the source text.
        isValidationCurrent = false;
        srcDI = null;
        m_sourceString = srcString;
        if (m_sourceString != null) {
            m_sourceString = m_sourceString.trim();
            if (m_sourceString.length()>0) {
                try {
                    srcDI = DocumentInstanceFactory.create(m_sourceString, false);
                } catch (IOException ex) {
                    String msg = Package.errors.getText("uib.setsrc.ioex",
                                                        new Object [] {ex.getLocalizedMessage()});
                    throw new UIBuilderException(msg, ex);
                } catch (SAXException ex) {
                    String msg = Package.errors.getText("uib.setsrc.saxex",
                                                        new Object [] {ex.getLocalizedMessage(), m_sourceString});
                    throw new UIBuilderException(msg, ex);
                }
            } else {
                m_sourceString = null;
            }
        }
    }

	public DocumentInstance getSource() {
		return (this.srcDI);
	}
    
    /**
     * Allows the caller to set the source document as a Java File Object.
     */
    public void setSource(File sourceFile) throws UIBuilderException, FileNotFoundException
    {
        // Reads the whole file and hands the text to setSource(String), so trimming, empty input
        // and parse errors behave as for a string. Read failures are wrapped with the file path.
        isValidationCurrent = false;
        m_sourceString = null;
        if (sourceFile != null) {
            InputSource is = new InputSource (new FileReader(sourceFile));
            StringBuffer sb = new StringBuffer();
            FileReader rdr = null;
            try {
                rdr = new FileReader(sourceFile);
                final int BUF_LEN=2048;
                char []charBuf=new char[BUF_LEN];
                int len;
                while((len=rdr.read(charBuf,0,BUF_LEN))!=-1) {
                    sb.append(charBuf,0,len);
                }
            } catch (IOException ex) {
                String msg = Package.errors.getText("uib.setsrcfile.ioex",
                                                    new Object [] {sourceFile.getAbsolutePath(),
                                                                   ex.getLocalizedMessage()});
                throw new UIBuilderException(msg, ex);
            } finally {
                closeQuietly(is.getCharacterStream());
                closeQuietly(rdr);
            }
            setSource (sb.toString());
        }
    }
    
    /**
     * Allows the caller to set the source document as a DocumentInstance object.
     */
    public void setSource (DocumentInstance _srcDI) {
        // Keeps the given instance and serializes it into m_sourceString, so validate and the XML
        // editor script see the same content as the DOM.
        isValidationCurrent = false;
        srcDI = _srcDI;
        m_sourceString = new DocumentPrettyPrinter(srcDI.getDOM()).toString();
    }
        
    /**
     * Allows the caller to set the style sheet used for generating the safe text for the source document.
     */
    public void setStyleSheet(String srcString) throws UIBuilderException
    {
        // Clears the old stylesheet state first. Non-empty text is parsed and then compiled; each
        // stage has its own error key and includes the stylesheet text. The transformer is set to
        // indent, write UTF-8 and omit the XML declaration.
        styleSheetDI = null;
        xsltTransformer = null;
        m_styleSheetString = srcString;
        if (m_styleSheetString != null) {
            m_styleSheetString = m_styleSheetString.trim();
            if (m_styleSheetString.length()>0) {
                try {
                    styleSheetDI = DocumentInstanceFactory.create (m_styleSheetString, false);
                } catch (IOException ex) {
                    String msg = Package.errors.getText("uib.setss.ioex",
                                                        new Object [] {ex.getLocalizedMessage(), m_styleSheetString});
                    throw new UIBuilderException(msg, ex);
                } catch (SAXException ex) {
                    String msg = Package.errors.getText("uib.setss.saxex",
                                                        new Object [] {ex.getLocalizedMessage(), m_styleSheetString});
                    throw new UIBuilderException(msg, ex);
                }
                try {
                    xsltTransformer = XSLTFactory.newTransformer (styleSheetDI.getDOM());
                } catch (javax.xml.transform.TransformerException ex) {
                    String msg = Package.errors.getText("uib.setss.xfrmex",
                                                        new Object [] {ex.getLocalizedMessage(), m_styleSheetString});
                    throw new UIBuilderException(msg, ex);
                }
                xsltTransformer.setOutputProperty("indent", "on");
                xsltTransformer.setOutputProperty("encoding", "utf-8");
                xsltTransformer.setOutputProperty("omit-xml-declaration", "yes");
            } else {
                m_styleSheetString = null;
            }
        }
    }

	public DocumentInstance getStyleSheet() {
		return (this.styleSheetDI);
	}
    
    /**
     * Allows the caller to set the style sheet used for generating the safe text for the source document
     * using a Java File Object.
     */
    public void setStyleSheet(File styleSheetFile) throws java.io.FileNotFoundException, java.io.IOException, UIBuilderException
    {
        // Reads the file fully and delegates to setStyleSheet(String). Unlike the other file
        // setters, read failures escape as IOException instead of being wrapped.
        m_styleSheetString = null;
        if (styleSheetFile != null) {
            InputSource is = new InputSource (new FileReader(styleSheetFile));
            FileReader rdr = null;
            StringBuffer sb = new StringBuffer();
            try {
                rdr = new FileReader(styleSheetFile);
                final int BUF_LEN=2048;
                char []charBuf=new char[BUF_LEN];
                int len;
                while((len=rdr.read(charBuf,0,BUF_LEN))!=-1) {
                    sb.append(charBuf,0,len);
                }
            } finally {
                closeQuietly(is.getCharacterStream());
                closeQuietly(rdr);
            }
            setStyleSheet (sb.toString());
        }
    }

    /**
     * Close failures are ignored because the content has already been read or the failure already
     * reported.
     */
    private static void closeQuietly(Reader r) {
        if (r != null) {
            try {
                r.close();
            } catch (IOException ex) {
                // nothing more to do
            }
        }
    }

    /**
     * Allows the caller to set the style sheet using a DocumentInstance object.
     */
    public void setStyleSheet(DocumentInstance _styleSheetDI)
    {
        // A compilation failure is logged and leaves xsltTransformer null instead of throwing, so
        // it appears later as the no-transformer error in processSourceWithXSLT.
        styleSheetDI = _styleSheetDI;
        m_styleSheetString = new DocumentPrettyPrinter(styleSheetDI.getDOM()).toString();
        xsltTransformer = null;
        try {
            xsltTransformer = XSLTFactory.newTransformer (styleSheetDI.getDOM());
            xsltTransformer.setOutputProperty("indent", "on");
            xsltTransformer.setOutputProperty("encoding", "utf-8");
            xsltTransformer.setOutputProperty("omit-xml-declaration", "yes");
        } catch (TransformerException ex) {
            xsltTransformer = null;
            lgr.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }
        
    /**
     * Adds a namespace URI to the list of namespaces that will be used to fully qualify XML elements.
     * @param prefix The name of the prefix to be used for the namespace.
     * A value of null indicates that this is the default namespace.
     * @param namespace The namespace URI.
     */
    public void addNamespace(String prefix, String namespace)
    {
        // A null prefix records the default namespace outside the lists. Prefixed pairs are
        // appended in call order without a duplicate check, and expressComplexElement declares
        // them on the root in that order.
        if (prefix == null) {
            defaultNamespace = namespace;
        } else {
            if (namespaces == null) {
                namespaces = new ArrayList();
                namespacePrefixes = new ArrayList();
            }
            namespacePrefixes.add(prefix);
            namespaces.add(namespace);
        }
    }

	public boolean getIgnoreAnnotations() {
		return (this.m_ignoreAnnotations);
	}

	public void setIgnoreAnnotations(boolean _value) {
		this.m_ignoreAnnotations = _value;
	}
        
    /**
     * Gets the name of the XML element being processed.
     * The default is ROOT_ELEMENT_NAME but can be any XML element name.
     */
    public String getRootElementName()
    {
        return (m_rootElementName);
    }
        
    /**
     * Sets the name of the XML element being processed.
     * The default is ROOT_ELEMENT_NAME but can be any XML element name.
     */
    public void setRootElementName(String value)
    {
        // generateDocument and deduceRootType both overwrite this field, so a value set here lasts
        // only until one of them runs.
        m_rootElementName = value;
    }

    /**
     * Follows the base-type chain until it reaches a type in the XML Schema namespace and returns
     * that type's local name. Example: a type restricting another user type that restricts xs:int
     * yields "int". If the chain ends without reaching that namespace, the local name of the last
     * type visited is returned.
     */
    private String getBuiltinTypeName(XSType theType)
    {
        QName qnType = null; 
        XSType baseType = theType;
        while(true) {
            if (baseType == null) break;
            qnType = baseType.getName();
            String ns = qnType.getNamespace();
            if (ns!=null && ns.equals("http://www.w3.org/2001/XMLSchema")) {
                break;
            }
            baseType = baseType.getBaseType();
        }
        String baseTypeName = qnType.getLocalname();
        return baseTypeName;
    }

    /**
     * Builds a display label: the first character is upper-cased, and a space goes before each
     * upper-case letter that follows a non-upper-case one. Example: "maxRetryCount" gives "Max
     * Retry Count", and "useHTTPProxy" gives "Use HTTPProxy" because capitals inside a run get no
     * spaces. The string must be non-empty, since the first character is read unconditionally.
     */
    private String makeLabel(String s)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(Character.toUpperCase(s.charAt(0)));
        boolean prevCharWasLowerCase = false;
        for (int i=1,n=s.length();i<n;++i) {
            char c = s.charAt(i);
            if (Character.isUpperCase(c)) {
                if (prevCharWasLowerCase) {
                    sb.append(' ');
                }
                prevCharWasLowerCase = false;
            } else {
                prevCharWasLowerCase = true;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Builds the dotted path used as a controllerHash key: the root contributes
     * m_rootElementTypeName and every element below it adds its local name. Example: root type
     * SettingsType with child Server and grandchild Mode gives "SettingsType.Server.Mode".
     * Non-element nodes add nothing, so a null node gives an empty path.
     */
    private void makeFullName(StringBuffer sb, Node e)
    {
        if (e instanceof Element) {
            if (e == m_rootElement) {
                sb.append(m_rootElementTypeName);
            } else {
                Node parent = e.getParentNode();
                makeFullName(sb, parent);
                if (sb.length() > 0) {
                    sb.append('.');
                }
                sb.append(e.getLocalName());
            }
        }
    }

    /**
     * Collects only the declarations on the source root element and returns null when there is no
     * source. The xpath() expression function resolves prefixes with it.
     */
    public NamespaceResolver getNamespaceResolver(){
	    NamespaceResolver nsr = null;
	    if (srcDI != null) {
		    Element rootSourceElement = srcDI.getDOM().getDocumentElement();
		    nsr = XMLUtils.getNamespacesForElement (rootSourceElement);
	    }
	    return nsr;
    }

    /**
     * Derives the root type from the source document. As a side effect it records the root's local
     * name, namespace and prefix, with an empty prefix for an unprefixed root. With an xsi:type of
     * the form p:T, p must be declared by an xmlns:p attribute on the root element itself and T
     * must exist under that namespace. Without xsi:type, SettingsType in the target namespace is
     * required. Each failure throws with its own message, and both srcDI and xss must be set.
     */
    private XSComplexType deduceRootType() throws UIBuilderException{

        XSComplexType rootType = null;
        Element rootSourceElement = srcDI.getDOM().getDocumentElement();
        String xsiTypeValue = null;
        String xsiTypeNamespace = null;
        m_rootElementName = rootSourceElement.getLocalName();
        m_rootElementNamespace = rootSourceElement.getNamespaceURI();
        m_rootElementNamespacePrefix = rootSourceElement.getPrefix();
        if (m_rootElementNamespacePrefix == null) {
            m_rootElementNamespacePrefix = "";
        }
        String rootNamespace = m_settingsDocumentNamespace;
        // The lookup is by namespace, so the attribute counts under whatever prefix is bound to
        // the XML Schema instance namespace.
        Attr a = rootSourceElement.getAttributeNodeNS(XSI_NAMESPACE, "type");
        if (a != null) {
            xsiTypeValue = a.getValue();
            int index = xsiTypeValue.indexOf(":");
            // An index above zero requires a non-empty prefix, so values such as "T" or ":T" end
            // in the no-prefix error.
            if (index > 0) {
                String prefix = xsiTypeValue.substring(0, index);
                m_rootElementTypeName = xsiTypeValue.substring(index+1);

                String lookForAttr = "xmlns:"+prefix;
                // DOM getAttribute returns an empty string for an absent attribute, so this length
                // test is what detects an undeclared prefix. Declarations on other elements are
                // not consulted.
                String ns = rootSourceElement.getAttribute(lookForAttr);
                if (ns!=null && ns.length() > 0) {
                    rootNamespace = ns;

                    /* try to resolve the settings document as defined in the xml */
                    QName qn = new QName(rootNamespace, m_rootElementTypeName);
                    rootType = xss.getDeepComplexType (qn);
                    if (rootType == null){
                        String msg = Package.errors.getText("uib.deduce.typemissing",
                            new Object [] {m_rootElementTypeName, rootNamespace, xsiTypeValue});
                        throw new UIBuilderException(msg);                    
                    }
                } else {
                    String msg = Package.errors.getText("uib.deduce.nonsdef",
                                                        new Object [] {prefix, xsiTypeValue});
                    throw new UIBuilderException(msg);
                }
            } else {
                String msg = Package.errors.getText("uib.deduce.noprefix",
                                                    new Object [] {xsiTypeValue});
                throw new UIBuilderException(msg);
            }
        }
        else{
            /* no xsi:type on the root element, look for the default type */
            m_rootElementTypeName = ROOT_ELEMENT_TYPE_NAME;
            QName qn = new QName(rootNamespace, m_rootElementTypeName);
            rootType = xss.getDeepComplexType (qn);
            if (rootType == null) {
                String msg = Package.errors.getText("uib.deduce.typemissing1",
                                                    new Object [] {m_rootElementTypeName, rootNamespace});
                throw new UIBuilderException(msg);
            }
        }
        return rootType;
    }

    /**
     * This method generates an XML document based on the current schema.
     */
    public DocumentInstance generateDocument(String _rootElementName, String _rootElementNamespace, String _rootElementTypeName) throws UIBuilderException
    {
        // Requires a loaded schema. Each null argument resets its root setting to the constant
        // default rather than keeping an earlier value. The root type is looked up in the target
        // namespace. controllerHash is reset so that conditional visibility depends only on
        // defaults written into this document.
        if (xss == null) {
            String msg = Package.errors.getText("uib.gendoc.noschema");
            throw new UIBuilderException(msg);
        }
        if (_rootElementName != null) m_rootElementName = _rootElementName; else m_rootElementName = ROOT_ELEMENT_NAME;
        if (_rootElementNamespace != null) m_rootElementNamespace = _rootElementNamespace; else m_rootElementNamespace = POLICY_NAMESPACE;
        if (_rootElementTypeName != null) m_rootElementTypeName = _rootElementTypeName; else m_rootElementTypeName = ROOT_ELEMENT_TYPE_NAME;
        // All four namespace pairs must be registered before expressComplexElement runs, because
        // it copies the registered list onto the root when the root is created.
        addNamespace (m_rootElementNamespacePrefix, m_rootElementNamespace);
        addNamespace (m_settingsDocumentNamespacePrefix, m_settingsDocumentNamespace);
        addNamespace ("ui", UIB_NAMESPACE);
        addNamespace ("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        QName qn = new QName(m_settingsDocumentNamespace, m_rootElementTypeName);
        XSComplexType rootType = xss.getComplexType (qn);
        if (rootType == null) {
            String msg = Package.errors.getText("uib.gendoc.typemissing",
                                                new Object [] {m_rootElementTypeName, m_settingsDocumentNamespace});
            throw new UIBuilderException(msg);
        }
        Document doc = DocumentInstanceFactory.newDocument();
        DocumentInstance di = DocumentInstanceFactory.create (doc, false);
        controllerHash = new HashMap();
        // The root is expressed with no element declaration and no metaValue; passing the Document
        // selects the root-creating branch.
        expressComplexElement (m_rootElementName, null, rootType, doc, null, false);
        return di;
    }

    /**
     * Creates the element for a complex type and fills it from the type's particle. Given a
     * Document, it builds the root with every registered namespace, xsi:type, a generated-by
     * comment and optional schema documentation. Given an Element, it adds an optional comment and
     * a child element carrying any default metaValue. In namespace-only mode no element is created
     * and null is passed down, so descendants resolve prefixes against m_rootElement and only
     * namespace declarations result.
     */
    private void expressComplexElement
    (String elementName, XSElementDeclaration elemDecl, XSComplexType complexType, Node node, String metaValue, boolean emitNamespaceDefsOnly)
    {
        Element elm = null;

        if (node instanceof Document) {
            Document doc = (Document)node;
        
            elm = DOM.createElementWithNamespaceDecl (doc, m_rootElementNamespace, m_rootElementNamespacePrefix, elementName);
            m_rootElement=elm;
            if (namespaces != null) {
                for (int i=0,n=namespaces.size();i<n;++i) {
                    String pfx = (String)namespacePrefixes.get(i);
                    String ns = (String)namespaces.get(i);
                    DOM.addNamespaceAttr (elm, pfx, ns);
                }
            }
            // The type is always written with the target-namespace prefix, which is how
            // deduceRootType finds the root type again.
            elm.setAttributeNS(XSI_NAMESPACE, "xsi:type", m_settingsDocumentNamespacePrefix+":"+m_rootElementTypeName);
            doc.appendChild (elm);
            // Appended before any children, so the generated-by comment leads the document
            // content.
            elm.appendChild (doc.createComment (Package.errors.getText("uib.comment.generatedMessage")));

            if (emitDocumentationComments) {
                String documentation = complexType.getSchema().getDocumentation();
                if (!StringUtil.isEmpty(documentation)) {
                    Node commentNode = doc.createComment(documentation);
                    elm.appendChild(commentNode);
                }
            }
        } else if (node instanceof Element) {
            QName qn = elemDecl.getName();
            String ns;
            String pfx;
            // Picks the namespace and prefix. No namespace gives an unqualified element, the
            // target namespace gets its fixed prefix, and any other namespace gets a prefix found
            // or declared on the root. A declaration without a name falls back to the literal
            // placeholders below.
            if (qn != null) {
                String qns = qn.getNamespace();
                if (qns==null) {
                    ns = null;
                    pfx = null;
                } else if (qns.equals(m_settingsDocumentNamespace)) {
                    ns = m_settingsDocumentNamespace;
                    pfx = m_settingsDocumentNamespacePrefix;
                } else {
                    ns = qn.getNamespace();
                    pfx = makePrefixForNamespace(ns, (Element)node);
                }
            } else {
                ns = "NONAME";
                pfx = "NOPFX";
            }
            if (!emitNamespaceDefsOnly) {
                // The comment is appended to the parent before the child is created, so the
                // documentation precedes the element it describes.
                expressCommentNode (node, elemDecl, null, false, null);
                elm = DOM.createChildElement ((Element)node, ns, pfx, elementName);
                // The defaultMetaValue annotation is copied onto the element as ui:metaValue for
                // evaluateMetaValues to resolve later. A DOMException here is printed and
                // generation continues.
                if (metaValue != null) {
                    try {
                        elm.setAttributeNS (UIB_NAMESPACE, "ui:metaValue", metaValue);
                    } catch (org.w3c.dom.DOMException ex) {
                        ex.printStackTrace();   // TODO - Hook up to log
                    }
                }
            }
        }

        // Only group particles produce content; any other particle leaves the element empty apart
        // from a log entry.
        XSParticle particle = complexType.getParticle();
        if (particle instanceof XSGroup) {
            expressGroup ((XSGroup)particle, elm, emitNamespaceDefsOnly);
        } else if (particle instanceof XSElementDeclaration) {
            lgr.severe("Element Particle Not Implemented");
        } else if (particle instanceof XSWildcard) {
            lgr.severe("Wildcard Particle Not Implemented");
        } else if (particle != null) {
            lgr.severe("Unknown Particle");
        } else {
            lgr.finer("NULL Particle");
        }
    }
        

    /**
     * Looks up the annotation value as a key in tm and falls back to the raw value when the key is
     * missing, so an annotation may hold either a key or literal text. Returns null when the
     * annotation is absent or annotations are ignored.
     */
    private String getLocalizedAPAttribute(XSAnnotated particle, String name) {
        String key = getAPAttribute(particle, name);
        String localized = key;
        if (key != null && tm != null) {
            try {
                localized = tm.getString(key);
            } catch (MissingResourceException ex) {
                ; // text not found, continue
            }
        }
        return localized;        
    }

    /**
     * Same lookup, with defaultValue used only when the annotation is absent; a present annotation
     * is never replaced by the default.
     */
    private String getLocalizedAPAttribute(XSAnnotated particle, String name, String defaultValue) {
        String s = getLocalizedAPAttribute(particle, name);
        if (s == null) {
            s = defaultValue;
        }
        return s;
    }
    
    /**
     * Reads an attribute in the ui namespace from the component's non-schema attributes; for
     * example, a ui label attribute on an element declaration yields its text. Returns null when
     * annotations are ignored or the component has none.
     */
    private String getAPAttribute(XSAnnotated particle, String name)
    {
        /* use of access policy attributes may be suppressed */
        if (!m_ignoreAnnotations) {
            Map m = particle.getUnhandledAttributes();
            if (m != null) {
                QName qname = new QName(UIB_NAMESPACE, name);
                return (String)m.get(qname);
            }
        }
        return null;
    }
    
    private String getAPAttribute(XSAnnotated particle, String name, String defaultValue)
    {
        String s = getAPAttribute(particle, name);
        if (s==null) s = defaultValue;
        return s;
    }
        

    /**
     * Same as getAPAttribute, but for the SOA namespace.
     */
    private String getSOAAttribute(XSAnnotated particle, String name)
    {
        /* use of platform annotations may be suppressed */
        if (!m_ignoreAnnotations) {
            Map m = particle.getUnhandledAttributes();
            if (m != null) {
                QName qname = new QName(SOA_NAMESPACE, name);
                return (String)m.get(qname);
            }
        }
        return null;
    }
    
    private String getSOAAttribute(XSAnnotated particle, String name, String defaultValue)
    {
        String s = getSOAAttribute(particle, name);
        if (s==null) s = defaultValue;
        return s;
    }
        
    /**
     * An explicit defaultValue annotation wins. Otherwise a placeholder is chosen from the
     * built-in base type name, so the generated document holds a lexically valid value. Strings
     * and unknown types get an empty value, numeric types "0" or "0.0", booleans "false", and
     * duration and calendar types fixed values. The annotation value "auto:uuid" yields a fresh
     * UUID for string types only; for other types the literal text stays.
     */
    private String getEffectiveDefaultValue(XSElementDeclaration elemDecl, String baseTypeName)
    {
        String dv = getAPAttribute (elemDecl, "defaultValue");
        if (dv==null) {
            if (baseTypeName.equals("string")) {
                dv = "";
            } else if (baseTypeName.equals("decimal")) {
                dv = "0.0";  // ISSUE - What should this value really be?
            } else if (baseTypeName.equals("float") || baseTypeName.equals("double")) {
                dv = "0.0";  // ISSUE - What should this value really be?
            } else if (baseTypeName.equals("int") || baseTypeName.equals("integer") || baseTypeName.equals("long") ||
                       baseTypeName.equals("short") || baseTypeName.equals("byte") || baseTypeName.equals("nonPositiveInteger") ||
                       baseTypeName.equals("nonNegativeInteger") || baseTypeName.equals("unsignedLong") || baseTypeName.equals("unsignedInt") ||
                       baseTypeName.equals("unsignedShort") || baseTypeName.equals("unsignedByte")) {
                dv = "0";  // ISSUE -  What should this value really be?
            } else if (baseTypeName.equals("positiveInteger")) {
                // Positive and negative integer types exclude zero, so they get 1 and -1 instead
                // of the "0" given to the other integer types.
                dv = "1";
            } else if (baseTypeName.equals("negativeInteger")) {
                dv = "-1";
            } else if (baseTypeName.equals("boolean")) {
                dv = "false";
            } else if (baseTypeName.equals("duration")) {
                dv = "PT1H";
            } else if (baseTypeName.equals("dateTime")) {
                dv = "1776-07-04T12:00:00Z";
            } else if (baseTypeName.equals("time")) {
                dv = "12:00:00Z";
            } else if (baseTypeName.equals("date")) {
                dv = "1776-07-04";
            } else if (baseTypeName.equals("gYearMonth")) {
                dv = "1776-07";
            } else if (baseTypeName.equals("gYear")) {
                dv = "1776";
            } else if (baseTypeName.equals("gMonthDay")) {
                dv = "--07-04";
            } else if (baseTypeName.equals("gDay")) {
                dv = "---04";
            } else if (baseTypeName.equals("gMonth")) {
                dv = "--07";
            } else {
                dv = "";  // ISSUE - What should this value really be?
            }
        } else if (dv.equals("auto:uuid")) {
            if (baseTypeName.equals("string")) {
                dv = (new UUID()).toString();
            }
        }
        return dv;
    }
        
    /**
     * Maps a built-in type name to localized display text. decimal shares the float text, and
     * unknown names are passed as a parameter to the unknown-type message.
     */
    private String getDatatypeName(XSElementDeclaration elemDecl, String baseTypeName)
    {
        String name = null;
            if (baseTypeName.equals("string")) {
                name = errors.getText("uib.datatype.string");
            } else if (baseTypeName.equals("decimal")) {
                name = errors.getText("uib.datatype.float");
            } else if (baseTypeName.equals("float") || baseTypeName.equals("double")) {
                name = errors.getText("uib.datatype.float");
            } else if (baseTypeName.equals("int") || baseTypeName.equals("integer")) {
                name = errors.getText("uib.datatype.int");
            } else if (baseTypeName.equals("long")) {
                name = errors.getText("uib.datatype.long");
            } else if (baseTypeName.equals("short")) {
                name = errors.getText("uib.datatype.short");
            } else if (baseTypeName.equals("byte")) {
                name = errors.getText("uib.datatype.byte");
            } else if (baseTypeName.equals("nonPositiveInteger")) {
                name = errors.getText("uib.datatype.nonpos");
            } else if (baseTypeName.equals("nonNegativeInteger")) {
                name = errors.getText("uib.datatype.nonneg");
            } else if (baseTypeName.equals("unsignedLong")) {
                name = errors.getText("uib.datatype.ulong");
            } else if (baseTypeName.equals("unsignedInt")) {
                name = errors.getText("uib.datatype.uint");
            } else if (baseTypeName.equals("unsignedShort")) {
                name = errors.getText("uib.datatype.ushort");
            } else if (baseTypeName.equals("unsignedByte")) {
                name = errors.getText("uib.datatype.ubyte");
            } else if (baseTypeName.equals("positiveInteger")) {
                name = errors.getText("uib.datatype.posint");
            } else if (baseTypeName.equals("negativeInteger")) {
                name = errors.getText("uib.datatype.negint");
            } else if (baseTypeName.equals("boolean")) {
                name = errors.getText("uib.datatype.bool");
            } else if (baseTypeName.equals("duration")) {
                name = errors.getText("uib.datatype.duration");
            } else if (baseTypeName.equals("dateTime")) {
                name = errors.getText("uib.datatype.dateTime");
            } else if (baseTypeName.equals("time")) {
                name = errors.getText("uib.datatype.time");
            } else if (baseTypeName.equals("date")) {
                name = errors.getText("uib.datatype.date");
            } else if (baseTypeName.equals("gYearMonth")) {
                name = errors.getText("uib.datatype.gYearMonth");
            } else if (baseTypeName.equals("gYear")) {
                name = errors.getText("uib.datatype.gYear");
            } else if (baseTypeName.equals("gMonthDay")) {
                name = errors.getText("uib.datatype.gMonthDay");
            } else if (baseTypeName.equals("gDay")) {
                name = errors.getText("uib.datatype.gDay");
            } else if (baseTypeName.equals("gMonth")) {
                name = errors.getText("uib.datatype.gMonth");
            } else if (baseTypeName.equals("NCName")) {
                name = errors.getText("uib.datatype.NCName");
            } else {
                name = errors.getText("uib.datatype.unknown", baseTypeName);
            }
        return name;
    }
        
    /**
     * Expresses one element declaration; a reference uses the referenced declaration's name and
     * type. Visibility "conditional:controller:value" compares value with the controller's
     * recorded default. On a mismatch the element is dropped only in normal generation with
     * emitConditionalElements off, and only when it is optional or inside a choice group. An
     * unknown controller, or fewer than three tokens, keeps the element. Complex types recurse;
     * simple types get a default value, record it as a controller and become a text element.
     */
    private void expressElement(XSElementDeclaration elemDecl, Element node, boolean emitNamespaceDefsOnly, boolean inChoiceGroup)
    {
        XSType typeDef;
        QName qn;

        if (elemDecl.isReference()) {
            typeDef = elemDecl.getReferenceElementType();
            qn = elemDecl.getReferenceName();
        } else {
            typeDef = elemDecl.getElementType();
            qn = elemDecl.getName();
        }
        if (qn == null) {
            lgr.severe("Element has no name");
            return;
        }
        if (lgr.isLoggable(Level.FINER))
            lgr.finer ("Element Declaration qn="+qn.toString());
        String elementName = qn.getLocalname();
        boolean isHidden = false;
        // The empty default means visibility is never null here. "hidden" only changes the
        // comment, not whether the element is written.
        String visibility = getAPAttribute(elemDecl, "visibility", "");
        if (visibility!=null && visibility.startsWith("conditional:")) {
            // Splitting on ":" means a value containing a colon is cut at that colon, and tokens
            // past the third are ignored. Example: "conditional:SettingsType.Mode:advanced" gives
            // controller "SettingsType.Mode" and value "advanced".
            StringTokenizer st = new StringTokenizer(visibility, ":");
            if (st.countTokens() >= 3) {
                String prefix = st.nextToken();
                String ctrl = st.nextToken();
                String value = st.nextToken();
                // Only simple elements reached earlier in the walk are recorded, so a controller
                // that comes later in schema order is not yet known here and the element is kept.
                String s = (String)controllerHash.get(ctrl);
                if (s!=null && value!=null) {
                    if (s.equals(value)) {
                        ;   // Include element
                    } else if (!emitNamespaceDefsOnly && !emitConditionalElements) {
                        int minOccurs = elemDecl.getMinOccurs();
                        if (minOccurs==0) {
                            return; // Not included optional element
                        }
                        if (inChoiceGroup) {
                            // It is allowed to omit elements in choice groups
                            return;
                        }
                    }
                }
            }
        } else if (visibility!=null && visibility.equals("hidden")) {
            isHidden = true;            
        }

        String metaValue = getAPAttribute(elemDecl, "defaultMetaValue");
        
        if (typeDef instanceof XSComplexType) {
            expressComplexElement (elementName, elemDecl, (XSComplexType)typeDef, node, metaValue, emitNamespaceDefsOnly);
        } else if (typeDef instanceof XSSimpleType) {
            if (lgr.isLoggable(Level.FINE))
                lgr.fine ("Simple Element Declaration type="+typeDef.toString());
            String baseTypeName = getBuiltinTypeName(typeDef);
            String dv = getEffectiveDefaultValue(elemDecl, baseTypeName);
            StringBuffer fn = new StringBuffer();
            makeFullName (fn, node);
            fn.append("."+elementName);
            // Recorded before the namespace-only check, so defaults inside suppressed subtrees can
            // still act as controllers. With a null parent, as happens inside namespace-only
            // subtrees, the key is just "." plus the name.
            controllerHash.put (fn.toString(), dv);
            
            QName qnt = elemDecl.getName();
            String ns;
            String pfx;
            // Same prefix rules as for complex elements: unqualified, the fixed target prefix, or
            // a prefix found or declared on the root.
            if (qn != null) {
                String qns = qnt.getNamespace();
                if (qns==null) {
                    ns = null;
                    pfx = null;
                } else if (qns.equals(m_settingsDocumentNamespace)) {
                    ns = m_settingsDocumentNamespace;
                    pfx = m_settingsDocumentNamespacePrefix;
                } else {
                    ns = qn.getNamespace();
                    pfx = makePrefixForNamespace(ns, node);
                }
            } else {
                ns = "NONAME";
                pfx = "NOPFX";
            }
            if (!emitNamespaceDefsOnly) {
                boolean isEncrypted = false;
                // When the SOA encrypted annotation is "true", a non-empty default goes through
                // EncryptionEngine.encrypt and the element is marked ui:encrypted="true".
                // encryptElements leaves that marking alone. An empty default stays empty.
                String eValue = getSOAAttribute (elemDecl, "encrypted", "false");
                if (eValue.equals("true")) {
                    if (dv.length() > 0) {
                        dv = EncryptionEngine.encrypt(dv);
                    }
                    isEncrypted = true;
                }
                // Called before the text element is created, so the comment precedes it; the
                // hidden flag and visibility shape its text.
                expressCommentNode (node, elemDecl, (XSSimpleType) typeDef, isHidden, visibility);
                Element e = DOM.createChildTextElement (node, ns, pfx, elementName, dv);
                if (metaValue != null) {
                    try {
                        e.setAttributeNS (UIB_NAMESPACE, "ui:metaValue", metaValue);
                    } catch (org.w3c.dom.DOMException ex) {
                        ex.printStackTrace();   // TODO - Hook up to log
                    }
                }
                if (isEncrypted) {
                    try {
                        e.setAttributeNS (UIB_NAMESPACE, "ui:encrypted", "true");
                    } catch (org.w3c.dom.DOMException ex) {
                        ex.printStackTrace();   // TODO - Hook up to log
                    }
                }
            }
        } else if (typeDef instanceof XSAnyType) {
            lgr.fine("XSAnyType not implemented");
        
        } else if (typeDef == null) {
            lgr.severe("NULL Type Definition");
        } else {
            lgr.severe("Unknown Type Definition");
        }
    }
        
    /**
     * Adds an explanatory XML comment to the parent, only when emitDocumentationComments is set. A
     * visible element gets its help text, or its label when there is no help. Restricted simple
     * types then get a heading and one tab-indented "value - label" line per facet, and
     * conditional elements a note with the condition text after "conditional:". Hidden elements
     * get only the hidden-element message. Empty text adds nothing.
     */
    private void expressCommentNode
    (Node parent, XSElementDeclaration elemDecl, XSSimpleType typeDef, boolean isHidden, String visibility) 
    {
        if (!emitDocumentationComments) {
            return;
        }

        String commentText = null;

        if (!isHidden) {
            commentText = getLocalizedAPAttribute (elemDecl, "help");
            if (commentText == null) {
                commentText = getLocalizedAPAttribute (elemDecl, "label");
            }
            if (typeDef != null) {
                XSSimpleTypeContent content = typeDef.getContent();
                if (content instanceof XSSimpleTypeContentRestriction) {
                    // A blank line separates the help text from the facet list only when there was
                    // help text.
                    if (!StringUtil.isEmpty(commentText)) {
                        commentText = commentText + "\n";
                    }
                    commentText = commentText + "\n"+
                        errors.getText("uib.comment.restrictedElement")+"\n\n";
                    XSSimpleTypeContentRestriction restriction = (XSSimpleTypeContentRestriction) content;
                    Collection facets = restriction.getFacets(true);
                    Iterator iter = facets.iterator();
                    while (iter.hasNext()) {
                        XSFacet facet = (XSFacet)iter.next();
                        String value = facet.getValue();
                        // Facets without a label annotation show the localized unspecified text.
                        String desc = getLocalizedAPAttribute(facet,
                                                              "label",
                                                              errors.getText("uib.comment.unspecified"));
                        commentText = commentText + "\t" + value + " - " + desc + "\n";
                    }
                } else {
                    // Ignore documentation in other facets, annotations.
                }
            }
        
            if (visibility!=null && visibility.startsWith("conditional:")) {
                String prefix = "conditional:";
                // Everything after the prefix, controller and value together, is shown as the
                // condition.
                String cond = visibility.substring(prefix.length());
                String conditionalComment = errors.getText("uib.comment.conditionalElement", new Object[] {cond});
                if (!StringUtil.isEmpty(commentText)) {
                    commentText = commentText + "\n"; // Double carriage return, after description in previous msg
                }
                commentText = commentText + "\n" + conditionalComment + "\n";
            }
        } else {
            commentText = errors.getText("uib.comment.hiddenElement");
        }

        if (!StringUtil.isEmpty(commentText)) {            
            // Insert the comment node.
            Document doc = parent.getOwnerDocument();
            Node commentNode = doc.createComment(commentText);
            parent.appendChild(commentNode);
        }
    }
            
    private int groupnum=0;
    /**
     * metaValue clauses starting with MAGICSTRING are rewritten by inserting "targetService."
     * right after it before parsing. For example, "Endpoint.service.name" becomes
     * "Endpoint.service.targetService.name", and adjustedColumn maps error positions back to the
     * text as written.
     */
    private static final String MAGICSTRING = "Endpoint.service.";
    private static final String MAGICSTRINGREPL = 
        MAGICSTRING+"targetService.";

    /**
     * Expresses every item of a model group of type 0, 1 or 2; other types produce nothing. Type 1
     * is a choice, but all of its items are still expressed, and only expressElement's conditional
     * visibility can leave some out. Repeatable items are expressed defaultItems times. A count of
     * 0 becomes one namespace-only pass, so prefixes used below still get declared.
     */
    private void expressGroup(XSGroup modelGroup, Element node, boolean emitNamespaceDefsOnly)
    {
        groupnum++;
        switch (modelGroup.getGroupType()) {
            case 0 :
            case 1 :
            case 2 : {
                Collection items = modelGroup.getItems();
                Iterator iter = items.iterator();
                boolean exitAfter = false;
                // Group type 1 is a choice group
                boolean inChoiceGroup = modelGroup.getGroupType()==1;
                while (iter.hasNext()) {
                    XSParticle childParticle = (XSParticle)iter.next();
                    // When ObjectUtil.isDotNet() is true, abstract declarations are skipped. A
                    // declaration that belongs to a substitution group ends the group once it has
                    // been expressed, so only one such member appears.
                    if (ObjectUtil.isDotNet()) {
                        if (childParticle instanceof XSElementDeclaration) {
                            XSElementDeclaration elemDecl = (XSElementDeclaration)childParticle;
                            if (elemDecl.isAbstract()) continue;
                            if (elemDecl.getSubstitutionGroup() != null) {
                                // Only a single element is allowed
                                exitAfter = true;
                            }
                        }
                    } else {
                        if (childParticle instanceof XSElementDeclaration) {
                            XSElementDeclaration elemDecl = (XSElementDeclaration)childParticle;
                            // Otherwise abstract declarations are also skipped, and an element
                            // whose complex type is abstract is replaced by a member of its
                            // substitution group.
                            if (elemDecl.isAbstract()) continue;
                            XSType typeDef;
                            QName qn;

                            if (elemDecl.isReference()) {
                                typeDef = elemDecl.getReferenceElementType();
                                qn = elemDecl.getReferenceName();
                            } else {
                                typeDef = elemDecl.getElementType();
                                qn = elemDecl.getName();
                            }
                            if (typeDef instanceof XSComplexType) {
                                XSComplexType complexType = (XSComplexType) typeDef;
                                if (complexType.isAbstract()) {
                                    // Substitute the alphabetically first element of the substitution group
                                    XSSchema xs = complexType.getSchema();
                                    XSElementDeclaration candidate = null;
                                    String candidateName = null;
                                    Collection cc = xs.getElementDeclarations();
                                    Iterator it = cc.iterator();
                                    // Scans every element declaration in the type's schema for
                                    // those whose substitution group names this element and keeps
                                    // the smallest local name. The strict comparison keeps the
                                    // earlier one on ties. Example: members Tcp and Http give
                                    // Http.
                                    while(it.hasNext()) {
                                        XSElementDeclaration ed = (XSElementDeclaration)it.next();
                                        QName sg = ed.getSubstitutionGroup();
                                        if (sg != null && qn.equals(sg)) {
                                            String testName = ed.getName().getLocalname();
                                            if (candidateName == null) {
                                                candidate = ed;
                                                candidateName = testName;
                                            } else if (testName.compareTo(candidateName) < 0) {
                                                candidate = ed;
                                                candidateName = testName;
                                            }
                                        }
                                    }
                                    if (candidate != null) {
                                        childParticle = candidate;
                                        if (ObjectUtil.isDotNet()) {
                                            exitAfter = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    getAPAttribute(childParticle, "defaultMetaValue");
                    int maxOccurs = childParticle.getMaxOccurs();
                    int numItems = 1;
                    // maxOccurs above 1, or negative for unbounded, marks a repeatable item. Its
                    // count comes from the defaultItems annotation, which defaults to 1;
                    // non-numeric text also gives 1. Example: defaultItems="3" writes three
                    // copies.
                    if (maxOccurs>1 || maxOccurs<0) {
                        // Could allow a MetaValue to determine how many items we need. We ignore it for now.
                        final String itemsString = getAPAttribute(childParticle, "defaultItems", "1");
                        if (itemsString != null) {
                            try {
                                numItems = Integer.parseInt(itemsString);
                            }
                            catch (NumberFormatException ex) {
                                // Not a valid integer; use 1
                            }
                        }
                    }
                    boolean effEmitNamespaceDefsOnly = emitNamespaceDefsOnly;
                    // A count of 0, or an enclosing namespace-only pass, becomes a single
                    // namespace-only pass for this item.
                    if (numItems==0 || effEmitNamespaceDefsOnly) {
                        // In order to properly express any namespace prefixes defined within children,
                        // we must express an element if there are any children, but not unconditionally,
                        // For example, if there are elements underneath that we do not want emitted
                        // because they are controlled by something else.
                        effEmitNamespaceDefsOnly = true;
                        numItems = 1;
                    }
                    for (int i=0;i<numItems;++i) {
                        if (childParticle instanceof XSGroup) {
                            expressGroup ((XSGroup)childParticle, node, effEmitNamespaceDefsOnly);
                        } else if (childParticle instanceof XSElementDeclaration) {

                            expressElement ((XSElementDeclaration)childParticle, node, effEmitNamespaceDefsOnly, inChoiceGroup);
                        } else if (childParticle instanceof XSWildcard) {
                            lgr.finer("Wildcard Particle");
                        } else if (childParticle != null) {
                            lgr.severe("!!!!! Particle Unknown"+childParticle.toString());
                        } else {
                            lgr.fine("No Particle");
                        }
                    }
                    // Set only by the substitution-group rules above; it stops the remaining items
                    // of this group.
                    if (exitAfter) {
                        break;
                    }
                }
                break;
            }
                        
            default :
                break;
        }
    }

    /**
     * Removes ui:metaValue and ui:encrypted from every descendant element of theNode, depth first;
     * theNode's own attributes are left as they are.
     */
    public void discardUIAttributes(Node theNode) throws DOMException
    {
        if (theNode.hasChildNodes()) {
            Node n = theNode.getFirstChild();
            while (n != null) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element)n;
                    e.removeAttributeNS(UIB_NAMESPACE, "metaValue");
                    e.removeAttributeNS(UIB_NAMESPACE, "encrypted");
                    discardUIAttributes(n);
                }
                n = n.getNextSibling();
            }
        }
    }

    /**
     * The result is cached until a setter clears isValidationCurrent. The source text is first
     * parsed to collect well-formedness errors in errorBuffer. Only if a schema is loaded and no
     * errors were found is the text stripped of UI attributes, re-serialized and parsed again with
     * schema validation, whose errors replace the buffer. Returns true when errorBuffer is empty.
     * Without source text nothing is parsed, and the result reflects errorBuffer as it stands.
     */
    public boolean validate() throws UIBuilderException {
        if (!isValidationCurrent) {
            ParserFeatures features = null;

            if (m_sourceString != null) {
                DocumentInstance di = null;
                features = new ParserFeatures();
                errorBuffer.setLength(0);
                features.setParseErrors (errorBuffer);
                StringReader rdr = new StringReader (m_sourceString);
                InputSource is = new InputSource (rdr);
                try {
                    di = DocumentInstanceFactory.create (is, null, false, features);
                } catch (IOException ex) {
                    String msg = Package.errors.getText("uib.valsrc.ioex",
                                                        new Object [] {ex.getLocalizedMessage()});
                    throw new UIBuilderException(msg, ex);
                } catch (SAXException ex) {
                    String msg = Package.errors.getText("uib.valsrc.saxex",
                                                        new Object [] {ex.getLocalizedMessage(), m_sourceString});
                    throw new UIBuilderException(msg, ex);
                }

                // The UIB extensions aren't defined in the schema, so these must be removed.
                if (m_schemaString != null && di != null && errorBuffer.length() == 0) {
                    try {
                        // Stripping works on the freshly parsed copy, so srcDI keeps its UI
                        // attributes.
                        discardUIAttributes(di.getDOM().getDocumentElement());
                    } catch (DOMException ex) {
                        String msg = Package.errors.getText("uib.valsrc.domex",
                                                            new Object [] {ex.getLocalizedMessage()});
                        throw new UIBuilderException(msg, ex);
                    }
                    String editedSrc = new DocumentPrettyPrinter(di.getDOM()).toString();
                    features = new ParserFeatures();
                    errorBuffer.setLength(0);
                    features.setValidatingParser (true);
                    features.setSchemaBody (m_schemaString);
                    features.setParseErrors (errorBuffer);
                    StringReader rdr1 = new StringReader (editedSrc);
                    InputSource is1 = new InputSource (rdr1);
                    try {
                        di = DocumentInstanceFactory.create (is1, null, false, features);
                    } catch (IOException ex) {
                        String msg = Package.errors.getText("uib.valsrc.ioex",
                                                            new Object [] {ex.getLocalizedMessage()});
                        throw new UIBuilderException(msg, ex);
                    } catch (SAXException ex) {
                        String msg = Package.errors.getText("uib.valsrcsch.saxex",
                                                            new Object [] {ex.getLocalizedMessage(), m_sourceString});
                        throw new UIBuilderException(msg, ex);
                    }
                }
            }
            // Set after failures too, so repeated calls return the same answer without reparsing.
            isValidationCurrent = true;
        }
        
        if (errorBuffer.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Emits a duiGenerate(targetElementId,isReadOnly) function that builds the meta tree mn0 from
     * the schema, then the value tree vn0 from the source, and renders both into the target
     * element. Without a source, a default document is generated from the schema and kept as
     * srcDI. Without a schema, the function only calls duiWarning with genFailedNoSchema written
     * as a bare JavaScript identifier, so the page script must define that name.
     */
    public StringBuffer generateDUIJavaScript
    (String _rootElementName, String _rootElementNamespace, String _rootElementTypeName, MetaValueCallback mvc)
        throws UIBuilderException
    {
        mvCallback = mvc;
        if (mvCallback != null) {
            // The callback's special identifier character also applies to metaEnumeration paths
            // evaluated while enumerations are emitted.
            setSpecialIdCharacter(mvCallback.getSpecialIdCharacter());
        }
        
        js = new StringBuffer();
        js.append("// "+Package.errors.getText("uib.comment.generatedMessage")+"\n");
        js.append("function duiGenerate(targetElementId,isReadOnly)\n");
        js.append("{\n");

        if (xss != null) {
            if (srcDI == null) {
                srcDI = generateDocument (_rootElementName, _rootElementNamespace, _rootElementTypeName);    
            }
            Element rootSourceElement = srcDI.getDOM().getDocumentElement();

            // Must run before any meta nodes are written, because it sets the root name, prefix
            // and type name used in the emitted calls; these override the values generateDocument
            // used.
            XSComplexType rootType = deduceRootType();
            metaNodePrefix = "mn";
            valueNodePrefix = "vn";
            int level=0;
            String mn = metaNodePrefix+Integer.toString(level);
            String vn = valueNodePrefix+Integer.toString(level);
        
            js.append(" var targetElement = document.getElementById(targetElementId);\n");
            js.append('\n');

            js.append(" // The Meta Node Map\n");
            js.append(" "+mn+" = duiCreateRootMetaNode(\""+m_rootElementTypeName
                      +"\",\""+m_settingsDocumentNamespace+"\");\n");

            // Include the top level documentation, if there is any.
            String doc = xss.getDocumentation();
            // The schema's top-level documentation is whitespace-normalized and attached to the
            // root meta node; text that normalizes to nothing is skipped.
            if (doc != null) {
                doc = normalizeText(doc);
                if (doc.length()>0) {
                    js.append(" "+mn+".setDocumentation(");
                    emitQuotedText(doc,doc);
                    js.append(");\n");
                }
            }

            //display errors
            if (errorBuffer.length()>0) {
                // Errors already in errorBuffer, from validate or evaluateMetaValues, are passed
                // to the page; one of those must run first for errors to appear.
                String errs = normalizeText(errorBuffer.toString());
                js.append(" "+mn+".setErrors(");
                emitQuotedText(errs,errs);
                js.append(");\n");
            }
        
            js.append('\n');
            generateJavaScriptForComplexElement(m_rootElementName, level, rootType);
            js.append('\n');

            js.append(" // The Values Document\n");
            js.append(" "+vn+" = duiCreateRootValueNode(\""+m_rootElementName
                      +"\",\""+m_rootElementNamespacePrefix+"\");\n");

            // Copies the source root's attributes, including namespace declarations, onto vn0 so
            // the browser-side document keeps them.
            generateAttributes(0,vn,rootSourceElement);
        
            js.append('\n');
            // The value walk starts at the root's first child element and consumes its siblings in
            // schema order.
            generateJavaScriptForComplexElementValues(m_rootElementName, level, false, rootType, rootSourceElement, DOM.getFirstChildElement(rootSourceElement));
            js.append('\n');

            js.append(" "+mn+".expressAsHTML("+vn+",targetElement,isReadOnly);\n");
        } else {
            String warn = "genFailedNoSchema";
            js.append(" duiWarning(targetElementId,"+warn+");\n");
        }
        
        js.append("}\n");
            
        return js;
    }

    /**
     * A null type emits nothing, and among particle kinds only groups emit meta nodes.
     */
    private void generateJavaScriptForComplexElement(String prefix, int level, XSComplexType complexType)
    {
        if (complexType!=null) {
            XSParticle particle = complexType.getParticle();
        
            if (particle instanceof XSGroup) {
                generateJavaScriptForGroup(prefix, level, (XSGroup)particle);
            } else if (particle instanceof XSElementDeclaration) {
                lgr.severe("Element Particle Not Implemented");
            } else if (particle instanceof XSWildcard) {
                lgr.severe("Wildcard Particle Not Implemented");
            } else if (particle != null) {
                lgr.severe("Unknown Particle");
            } else {
                lgr.finer("NULL Particle");
            }
        }
    }
        
    /**
     * A choice group (type 1) adds a level: mn{level+1} = mn{level}.addChoiceMetaNode() is
     * written, and the choice's items then attach to it. Example at level 0: "mn1 =
     * mn0.addChoiceMetaNode();" is followed by item nodes held in mn2. Types 0 and 2 attach items
     * at the current level, and other types emit nothing.
     */
    private void generateJavaScriptForGroup(String prefix, int level, XSGroup modelGroup)
    {
        String mn1;
        String mn2;

        switch (modelGroup.getGroupType()) {
            case 0 :
                break;
            case 1 : // choice group
                mn1 = metaNodePrefix+Integer.toString(level);
                mn2 = metaNodePrefix+Integer.toString(level+1);
                for (int l=0;l<=level;++l) js.append(' ');
                js.append (mn2);
                js.append (" = ");
                js.append (mn1);
                js.append (".addChoiceMetaNode();\n");

                level++;
                break;
            case 2 :
                break;
            default :
                return;
        }
                
        Collection items = modelGroup.getItems();
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            XSParticle childParticle = (XSParticle)iter.next();
            if (childParticle instanceof XSGroup) {
                generateJavaScriptForGroup(prefix,level,(XSGroup)childParticle);
            } else if (childParticle instanceof XSElementDeclaration) {
                generateJavaScriptForElement(prefix,level,(XSElementDeclaration)childParticle);
            } else if (childParticle instanceof XSWildcard) {
                lgr.finer("Wildcard Particle");
            } else if (childParticle != null) {
                lgr.severe("!!!!! Particle Unknown"+childParticle.toString());
            } else {
                lgr.fine("No Particle");
            }
        }
    }
        
    /**
     * Emits one addComplexMetaNode or addSimpleMetaNode call that assigns mn{level+1} from
     * mn{level}, then annotation-driven setter calls on it. Siblings reuse the same variable, so
     * every setter for one element must be written before the next sibling's assignment. Nested
     * elements use mn{level+2}. References use the referenced declaration's name and type.
     */
    private void generateJavaScriptForElement(String prefix, int level, XSElementDeclaration elemDecl)
    {
        XSType typeDef;
        QName qn;
        
        if (elemDecl.isReference()) {
            typeDef = elemDecl.getReferenceElementType();
            qn = elemDecl.getReferenceName();
        } else {
            typeDef = elemDecl.getElementType();
            qn = elemDecl.getName();
        }
        if (qn == null) {
            lgr.severe("Element has no name");
            return;
        }
        lgr.finer ("Element Declaration qn="+qn.toString());
        String elementName = qn.getLocalname();

        StringBuffer indent = new StringBuffer();
        for (int l=0;l<=level;++l) indent.append(' ');

        int maxOccurs = elemDecl.getMaxOccurs();
        boolean isArray=false;
        // maxOccurs above 1, or negative for unbounded, makes the meta node an array.
        if (maxOccurs>1 || maxOccurs<0) {
            isArray = true;
        }
        
        String visibility = getAPAttribute(elemDecl, "visibility");
        // An explicit label, localized when possible, wins; otherwise the element name becomes a
        // label, for example "retryCount" becomes "Retry Count".
        String label = getLocalizedAPAttribute (elemDecl, "label");
        if (label == null) {
            label = makeLabel(elementName);
        }
        // Elements without a visibility annotation are editable.
        if (visibility == null) visibility="editable";
        String mn1 = metaNodePrefix+Integer.toString(level);
        String mn2 = metaNodePrefix+Integer.toString(level+1);

        String controllerName = null;
        String controllerValue = null;
        
        // "conditional:controller:value" is reduced to the word conditional, and the controller
        // and value are written later through setController. With fewer than three tokens the raw
        // annotation is passed on.
        if (visibility!=null && visibility.startsWith("conditional:")) {
            StringTokenizer st = new StringTokenizer(visibility, ":");
            if (st.countTokens() >= 3) {
                String prefix2 = st.nextToken();
                controllerName = st.nextToken();
                controllerValue = st.nextToken();
                visibility ="conditional";
            }
        }

        if (typeDef instanceof XSComplexType) {
            String help = getLocalizedAPAttribute (elemDecl, "help");
            // The namespace argument is written as JavaScript: null for unqualified elements, the
            // string TNS for the target namespace, a quoted URI otherwise, and a bare NONAME when
            // the declaration has no name.
            String ns;
            QName qnt = elemDecl.getName();
            if (qnt != null) {
                String qns = qnt.getNamespace();
                if (qns==null) {
                    ns = "null";
                } else if (qns.equals(m_settingsDocumentNamespace)) {
                    ns = "\"TNS\"";
                } else {
                    ns = "\""+qn.getNamespace()+"\"";
                }
            } else {
                ns = "NONAME";
            }
            /* Hide the unknown data type placeholders */
            XSComplexType complexType = (XSComplexType)typeDef;
            // Placeholder types named UnknownDataType in the two placeholder namespaces are forced
            // to hidden.
            QName qct = complexType.getName();
            if (qct != null) {
                String clocalName = qct.getLocalname();
                if (clocalName != null && clocalName.equals("UnknownDataType")) {
                    String cns = qct.getNamespace();
                    if (cns != null && (cns.equals(UNKNOWN_DATATYPE_NS) || cns.equals(AWPX_DEMO_TEST_NS))) {
                        visibility = "hidden";                        
                    }
                }
            }
            String defaultMetaValue = getAPAttribute(elemDecl, "defaultMetaValue");

            // Call shape: addComplexMetaNode(name, namespace, isArray, label, help or null,
            // visibility); label and help pass through appendEscapedText.
            js.append (indent);
            js.append (mn2);
            js.append (" = ");
            js.append (mn1);
            js.append (".addComplexMetaNode(");
            js.append ('"');
            js.append (elementName);
            js.append ('"');
            js.append (',');
            js.append (ns);
            js.append (',');
            js.append (isArray?"true":"false");
            js.append (',');
            js.append ('"');
            appendEscapedText (label);
            js.append ('"');
            js.append (',');
            if (help == null) {
                js.append ("null");
            } else {
                js.append ('"');
                appendEscapedText (help);
                js.append ('"');
            }
            js.append (',');
            js.append ('"');
            js.append (visibility);
            js.append ('"');
            js.append (");\n");

            if (defaultMetaValue != null) {
                js.append (indent);
                js.append (mn2);
                js.append (".setDefaultMetaValue(");
                js.append ('"');
                js.append (defaultMetaValue);
                js.append ('"');
                js.append (");\n");
            }
            
            // minOccurs is written only when it differs from 1.
            int minOccurs = elemDecl.getMinOccurs();
            if (minOccurs != 1) {
                js.append (indent);
                js.append (mn2);
                js.append (".setMinOccurs(");
                js.append (minOccurs);
                js.append (");\n");
            }
            
            // Boolean options are written only when the annotation is exactly "true", and layout
            // only when it is "flow"; any other value leaves the client default.
            String transparent = getAPAttribute(elemDecl, "transparent", "false");
            if (transparent.equals("true")) {
                js.append (indent);
                js.append (mn2);
                js.append (".setTransparent(");
                js.append ("true");
                js.append (");\n");
            }
            
            String order = getAPAttribute (elemDecl, "order");
            if (order != null) {
                js.append (indent);
                js.append (mn2);
                js.append (".setOrder(");
                js.append ('"');
                js.append (order);
                js.append ('"');
                js.append (");\n");
            }

            String isShiftedRight = getAPAttribute(elemDecl, "isShiftedRight", "false");
            if (isShiftedRight.equals("true")) {
                js.append (indent);
                js.append (mn2);
                js.append (".setShiftedRight(");
                js.append ("true");
                js.append (");\n");
            }

            String layoutType = getAPAttribute(elemDecl, "layout", "none");
            if (layoutType.equals("flow")) {
                js.append (indent);
                js.append (mn2);
                js.append (".setLayout(");
                js.append ('"');
                js.append ("flow");
                js.append ('"');
                js.append (");\n");
            }

            // Each row field option is written only when its annotation is non-empty.
            String rowDeleteabilityField = getAPAttribute(elemDecl, "rowDeleteabilityField", "");
            if (rowDeleteabilityField.length()>0) {
                js.append (indent);
                js.append (mn2);
                js.append (".setRowDeleteabilityField(\"");
                js.append (rowDeleteabilityField);
                js.append ("\");\n");
            }

            String rowEditabilityField = getAPAttribute(elemDecl, "rowEditabilityField", "");
            if (rowEditabilityField.length()>0) {
                js.append (indent);
                js.append (mn2);
                js.append (".setRowEditabilityField(\"");
                js.append (rowEditabilityField);
                js.append ("\");\n");
            }

            String rowVisibilityField = getAPAttribute(elemDecl, "rowVisibilityField", "");
            if (rowVisibilityField.length()>0) {
                js.append (indent);
                js.append (mn2);
                js.append (".setRowVisibilityField(\"");
                js.append (rowVisibilityField);
                js.append ("\");\n");
            }

            // Arrays start with defaultItems rows, or 1 when unannotated, but with 0 whenever a
            // defaultMetaValue exists. For example, defaultItems="2" without a metaValue gives
            // makeArray(2). An add-row label, when present, is passed as a second argument.
            if (isArray) {
                String defaultItems = getAPAttribute(elemDecl, "defaultItems", "1");
                if (defaultMetaValue != null) defaultItems = "0";
                js.append (indent);
                js.append (mn2);
                js.append (".makeArray(");
                js.append (defaultItems);
                String addRowLabel = getLocalizedAPAttribute(elemDecl, "addRowLabel");
                if (addRowLabel != null) {
                    js.append (',');
                    js.append ('"');
                    js.append (addRowLabel);
                    js.append ('"');
                }
                js.append (");\n");

                // Only an explicit "false" disables reordering.
                String allowReorder = getAPAttribute(elemDecl, "allowReorder", "true");
                if (allowReorder.equals("false")) {
                    js.append (indent);
                    js.append (mn2);
                    js.append (".allowReorder(");
                    js.append ("false");
                    js.append (");\n");
                }
            }

            if (controllerName!=null && controllerValue!=null) {
                js.append (indent);
                js.append (mn2);
                js.append (".setController(");
                js.append ('"');
                js.append (controllerName);
                js.append ('"');
                js.append (',');
                js.append ('"');
                js.append (controllerValue);
                js.append ('"');
                js.append (");\n");
            }
            
            prefix = prefix+"."+elementName;
            // Nested elements are emitted one level deeper, so they attach to the mn{level+1} node
            // created above.
            generateJavaScriptForComplexElement(prefix, level+1, (XSComplexType)typeDef);            
        } else if (typeDef instanceof XSSimpleType) {
            XSSimpleType simpleType = (XSSimpleType) typeDef;
            XSSimpleTypeContent content = simpleType.getContent();
            // The editor's default is computed exactly as for generated documents, from the
            // built-in base type.
            String baseTypeName = getBuiltinTypeName(typeDef);
            String defaultValue = getEffectiveDefaultValue(elemDecl, baseTypeName);
            String help = getLocalizedAPAttribute(elemDecl, "help");
            String ns;
            QName qnt = elemDecl.getName();
            if (qnt != null) {
                String qns = qnt.getNamespace();
                if (qns==null) {
                    ns = "null";
                } else if (qns.equals(m_settingsDocumentNamespace)) {
                    ns = "\"TNS\"";
                } else {
                    ns = "\""+qn.getNamespace()+"\"";
                }
            } else {
                ns = "NONAME";
            }
            String eValue = getSOAAttribute(elemDecl, "encrypted");
            boolean requiresEncryption = false;
            // Encrypted elements carry an encrypted default, as generated documents do, and are
            // flagged with setEncrypted below.
            if (eValue!=null && eValue.equals("true")) {
                requiresEncryption = true;
                if (defaultValue!=null && defaultValue.length()>0) {
                    defaultValue = EncryptionEngine.encrypt(defaultValue);
                }
            }
            
            // Call shape: addSimpleMetaNode(name, namespace, base type, isArray, label, help or
            // null, visibility, default).
            js.append (indent);
            js.append (mn2);
            js.append (" = ");
            js.append (mn1);
            js.append (".addSimpleMetaNode(");
            js.append ('"');
            js.append (elementName);
            js.append ('"');
            js.append (',');
            js.append (ns);
            js.append (',');
            js.append ('"');
            js.append (baseTypeName);
            js.append ('"');
            js.append (',');
            js.append (isArray?"true":"false");
            js.append (',');
            js.append ('"');
            appendEscapedText (label);
            js.append ('"');
            js.append (',');
            if (help == null) {
                js.append ("null");
            } else {
                js.append ('"');
                appendEscapedText (help);
                js.append ('"');
            }
            js.append (',');
            js.append ('"');
            js.append (visibility);
            js.append ('"');
            js.append (',');
            js.append ('"');
            appendEscapedText (defaultValue);
            js.append ('"');
            js.append (");\n");
            
            String prefixText = getLocalizedAPAttribute (elemDecl, "prefix");
            String suffixText = getLocalizedAPAttribute (elemDecl, "suffix");
            // A suffix without a leading space gets one, so "ms" becomes " ms"; a missing side is
            // written as JavaScript null.
            if (prefixText!=null || suffixText!=null) {
                js.append (indent);
                js.append (mn2);
                js.append (".setPrefixSuffix(");
                js.append (prefixText==null?"null":"\""+prefixText+"\"");
                js.append (',');
                if (suffixText!=null && !suffixText.startsWith(" ")) {
                    suffixText = " "+suffixText;
                }
                js.append (suffixText==null?"null":"\""+suffixText+"\"");
                js.append (");\n");
            }
            
            String defaultMetaValue = getAPAttribute(elemDecl, "defaultMetaValue");
            if (defaultMetaValue != null) {
                js.append (indent);
                js.append (mn2);
                js.append (".setDefaultMetaValue(");
                js.append ('"');
                js.append (defaultMetaValue);
                js.append ('"');
                js.append (");\n");
            }
            
            String order = getAPAttribute(elemDecl, "order");
            if (order != null) {
                js.append (indent);
                js.append (mn2);
                js.append (".setOrder(");
                js.append ('"');
                js.append (order);
                js.append ('"');
                js.append (");\n");
            }
            
            if (requiresEncryption) {
                js.append (indent);
                js.append (mn2);
                js.append (".setEncrypted(true);\n");
            }
            
            int minOccurs = elemDecl.getMinOccurs();
            if (minOccurs != 1) {
                js.append (indent);
                js.append (mn2);
                js.append (".setMinOccurs(");
                js.append (minOccurs);
                js.append (");\n");
            }
            
            if (controllerName!=null && controllerValue!=null) {
                js.append (indent);
                js.append (mn2);
                js.append (".setController(");
                js.append ('"');
                js.append (controllerName);
                js.append ('"');
                js.append (',');
                js.append ('"');
                js.append (controllerValue);
                js.append ('"');
                js.append (");\n");
            }
            
            // Multi-line editing applies only to string types with a numeric rows annotation.
            // Columns default to 40 and wordwrap to "true", which is written as given. Non-numeric
            // rows or columns skip the call without a message.
            if (baseTypeName.equals("string")) {
                String rowString = getAPAttribute(elemDecl, "rows");
                if (rowString != null) {
                    try {
                        Integer rows = Integer.valueOf(rowString);
                        String colString = getAPAttribute(elemDecl, "columns", "40");
                        Integer cols = Integer.valueOf(colString);
                        String wordwrap = getAPAttribute(elemDecl, "wordwrap", "true");
                        js.append (indent);
                        js.append (mn2);
                        js.append (".setMultiLine(");
                        js.append (rows.toString());
                        js.append (',');
                        js.append (cols.toString());
                        js.append (',');
                        js.append (wordwrap);
                        js.append (");\n");
                    } catch (NumberFormatException ex) {
                        ; // A warning might be nice
                    }
                }
            }

            // A non-numeric field width is ignored.
            String fwString = getAPAttribute(elemDecl, "fieldWidth");
            if (fwString != null) {
                try {
                    Integer fw = Integer.valueOf(fwString);
                    js.append (indent);
                    js.append (mn2);
                    js.append (".setFieldWidth(");
                    js.append (fw.toString());
                    js.append (");\n");
                } catch (NumberFormatException ex) {
                    ; // A warning might be nice
                }
            }

            // Same array rules as for complex elements, without the reordering option.
            if (isArray) {
                String defaultItems = getAPAttribute(elemDecl, "defaultItems", "1");
                if (defaultMetaValue != null) defaultItems = "0";
                js.append (indent);
                js.append (mn2);
                js.append (".makeArray(");
                js.append (defaultItems);
                String addRowLabel = getLocalizedAPAttribute(elemDecl, "addRowLabel");
                if (addRowLabel != null) {
                    js.append (',');
                    js.append ('"');
                    js.append (addRowLabel);
                    js.append ('"');
                }
                js.append (");\n");
            }
            
            String isEachItemBinary = getAPAttribute(elemDecl, "isEachItemBinary", "false");
                if(isEachItemBinary.equals("true")){
                js.append (indent);
                js.append (mn2);
                js.append (".setEachItemBinary(");
                js.append ("true");
                js.append (");\n");
            }
           
            String isMandatory = getAPAttribute(elemDecl, "isMandatory", "false");
            if(isMandatory.equals("true")){
                js.append (indent);
                js.append (mn2);
                js.append (".setMandatory(");
                js.append ("true");
                js.append (");\n");                
            }

            String isUnique = getAPAttribute(elemDecl, "isUnique", "false");
            if(isUnique.equals("true")){
                js.append (indent);
                js.append (mn2);
                js.append (".setUnique(");
                js.append ("true");
                js.append (");\n");                
            }

                String cellEditabilityField = getAPAttribute(elemDecl, "cellEditabilityField", "");
            if(cellEditabilityField.length()>0){
                js.append (indent);
                js.append (mn2);
                js.append (".setCellEditabilityField(\"");
                js.append (cellEditabilityField);
                js.append ("\");\n");
            }
                 
            String isPassword = getAPAttribute(elemDecl, "isPassword", "false");
            if(isPassword.equals("true")){
                js.append (indent);
                js.append (mn2);
                js.append (".setPassword(");
                js.append ("true");
                js.append (");\n");                
            }
            
            String isRadio = getAPAttribute(elemDecl, "isRadio", "false");
            if(isRadio.equals("true")){
                js.append (indent);
                js.append (mn2);
                js.append (".setRadio(");
                js.append ("true");
                js.append (");\n");                
            }
            
            // A registered Enumerator for the type's name takes precedence over facets and
            // metaEnumeration. Its values are sorted in natural string order and labelled with
            // makeLabel. For example, "tcp" and "Udp" come out as "Udp" then "tcp", labelled "Udp"
            // and "Tcp".
            Enumerator en = getEnumerator (typeDef.getName());
            if (en != null) {
                List strings = new ArrayList (en.getStringValues());
                Collections.sort (strings);
                for (Iterator iter = strings.iterator(); iter.hasNext();) {
                    String value = (String) iter.next();
                    addEnumeratedValue (indent, mn2, value, null);
                }
            } else if (!(content instanceof XSSimpleTypeContentRestriction) &&
                       !(content instanceof XSSimpleTypeContentUnion)) {
                // Collect enumerated values from the meta enumeration, if any
                if (mvCallback != null) {
                    // Types that are neither restrictions nor unions take enumerated values from
                    // the metaEnumeration annotation, and only when a callback is set. If
                    // rendering returns an error, nothing is emitted for the annotation.
                    String metaValue = getAPAttribute(elemDecl, "metaEnumeration");
                    if (metaValue != null) {
                        ArrayList currentObjects = new ArrayList();
                        String error = renderResultingObjects (metaValue, currentObjects);
                        if (error==null) {
                            int numResults = currentObjects.size();
                            for (int i=0;i<numResults;++i) {
                                Object obj = currentObjects.get(i);
                                String fvalue = null;
                                String flabel = null;
                                // Scalars serve as both value and label, and a
                                // MetaEnumerationObject supplies its own pair. Any other object is
                                // reported as non-scalar in errorBuffer.
                                if (obj instanceof String ||
                                    obj instanceof Number ||
                                    obj instanceof Boolean) {
                                    fvalue = obj.toString();
                                    flabel = fvalue;
                                } else if (obj instanceof MetaEnumerationObject) {
                                    MetaEnumerationObject meo = (MetaEnumerationObject)obj;
                                    fvalue = meo.value;
                                    flabel = meo.label;
                                }
                                if (flabel!=null && fvalue!=null) {
                                    js.append (indent);
                                    js.append (mn2);
                                    js.append (".addEnumeratedValue(");
                                    js.append ('"');
                                    js.append (fvalue);
                                    js.append ('"');
                                    js.append (',');
                                    js.append ('"');
                                    js.append (flabel);
                                    js.append ('"');
                                    js.append (");\n");
                                } else {
                                    String anError =
                                        errors.getText("uib.metaValue.nonscalar",
                                                       new Object [] {metaValue, ReflectionUtil.getUnqualifiedName(obj.getClass())});
                                    addError(anError);
                                }
                            }
                        }
                    }
                }
            } else {
                Collection stypes = null;

                // A union contributes the facets of each member type, and a restriction
                // contributes its own. Only members whose content is a restriction are examined.
                if (content instanceof XSSimpleTypeContentUnion) {
                    XSSimpleTypeContentUnion union = (XSSimpleTypeContentUnion)content;
                    stypes = union.getMemberTypes();
                } else {
                    stypes = new ArrayList();
                    stypes.add (simpleType);
                }
                for (Iterator stIter = stypes.iterator();stIter.hasNext();) {
                    Object obj = stIter.next();
                    if (obj instanceof XSSimpleType) {
                        XSSimpleType simpleType1 = (XSSimpleType) obj;
                        XSSimpleTypeContent content1 = simpleType1.getContent();
                        if (content1 instanceof XSSimpleTypeContentRestriction) {
                            XSSimpleTypeContentRestriction restriction = (XSSimpleTypeContentRestriction) content1;
                            Collection facets = restriction.getFacets(true);
                            Iterator iter = facets.iterator();
                            while (iter.hasNext()) {
                                XSFacet facet = (XSFacet)iter.next();
                                String fname = facet.getName();
                                String fvalue = facet.getValue();

                                // Enumerations become choices with their localized labels, and
                                // bound and length facets are written as raw JavaScript arguments.
                                // whiteSpace, totalDigits and fractionDigits are ignored, and
                                // patterns become a quoted regular expression.
                                if (fname.equals("enumeration")) {
                                    String flabel = getLocalizedAPAttribute(facet, "label");
                                    addEnumeratedValue (indent, mn2, fvalue, flabel);
                                } else if (fname.equals("minInclusive")) {
                                    js.append (indent);
                                    js.append (mn2);
                                    js.append (".setMinInclusive(");
                                    js.append (fvalue);
                                    js.append (");\n");
                                } else if (fname.equals("maxInclusive")) {
                                    js.append (indent);
                                    js.append (mn2);
                                    js.append (".setMaxInclusive(");
                                    js.append (fvalue);
                                    js.append (");\n");
                                } else if (fname.equals("minExclusive")) {
                                    js.append (indent);
                                    js.append (mn2);
                                    js.append (".setMinExclusive(");
                                    js.append (fvalue);
                                    js.append (");\n");
                                } else if (fname.equals("maxExclusive")) {
                                    js.append (indent);
                                    js.append (mn2);
                                    js.append (".setMaxExclusive(");
                                    js.append (fvalue);
                                    js.append (");\n");
                                } else if (fname.equals("minLength")) {
                                    js.append (indent);
                                    js.append (mn2);
                                    js.append (".setMinLength(");
                                    js.append (fvalue);
                                    js.append (");\n");
                                } else if (fname.equals("maxLength")) {
                                    js.append (indent);
                                    js.append (mn2);
                                    js.append (".setMaxLength(");
                                    js.append (fvalue);
                                    js.append (");\n");
                                } else if (fname.equals("length")) {
                                    js.append (indent);
                                    js.append (mn2);
                                    js.append (".setExactLength(");
                                    js.append (fvalue);
                                    js.append (");\n");
                                } else if (fname.equals("whiteSpace")) {
                                } else if (fname.equals("totalDigits")) {
                                    // ISSUE - Is this relevant?
                                } else if (fname.equals("fractionDigits")) {
                                    // ISSUE - Is this relevant?
                                } else if (fname.equals("pattern")) {
                                    js.append (indent);
                                    js.append (mn2);
                                    js.append (".setRegularExpression(");
                                    js.append ('"');
                                    // Only backslashes and double quotes are escaped, so the
                                    // browser reads the original pattern back; for example \d+ is
                                    // written as "\\d+" in the script.
                                    for (int i=0,n=fvalue.length();i<n;++i) {
                                        char c = fvalue.charAt(i);
                                        if (c == '\\') {
                                            js.append('\\');
                                            js.append('\\');
                                        }  else if (c == '"') {
                                            js.append('\\');
                                            js.append('"');
                                        } else {
                                            js.append(c);
                                        }
                                    }
                                    js.append('"');
                                    js.append(");\n");
                                }
                            }
                        }
                    }
                }
            }
        } else if (typeDef instanceof XSAnyType) {
            lgr.fine("XSAnyType not implemented");
        
        } else if (typeDef == null) {
            lgr.severe("NULL Type Definition");
        } else {
            lgr.severe("Unknown Type Definition");
        }
    }

    /**
     * A missing label is made with makeLabel, except that an empty value keeps an empty label
     * because makeLabel needs at least one character. Value and label are written between quotes
     * as given.
     */
    private void addEnumeratedValue
    (StringBuffer indent, String mn2, String fvalue, String flabel) {
        if (flabel == null) flabel = fvalue.length() > 0 ? makeLabel(fvalue) : fvalue;
        js.append (indent);
        js.append (mn2);
        js.append (".addEnumeratedValue(");
        js.append ('"');
        js.append (fvalue);
        js.append ('"');
        js.append (',');
        js.append ('"');
        js.append (flabel);
        js.append ('"');
        js.append (");\n");
    }
        
    /**
     * Returns its nextChildElement argument, not the position reached inside; callers in this
     * class ignore the result.
     */
    private Element generateJavaScriptForComplexElementValues(String prefix, int level, boolean isOptional, XSComplexType complexType, Element parentElement, Element nextChildElement)
    {
        if (complexType!=null) {
            XSParticle particle = complexType.getParticle();
        
            if (particle instanceof XSGroup) {
                generateJavaScriptForGroupValues(prefix, level, isOptional, (XSGroup) particle, parentElement, nextChildElement);
            } else if (particle instanceof XSElementDeclaration) {
                lgr.severe("Element Particle Not Implemented");
            } else if (particle instanceof XSWildcard) {
                lgr.severe("Wildcard Particle Not Implemented");            
            } else if (particle != null) {
                lgr.severe("Unknown Particle");
            } else {
                lgr.finer("NULL Particle");
            }
        }
        return nextChildElement;
    }
        
    /**
     * Passes the cursor nextChildElement through the items in schema order. Each element
     * declaration consumes its run of matching siblings and returns the new cursor. Inside a
     * choice group isOptional becomes true and stays true for everything below. Every alternative
     * of a choice is tried in turn, and only the one present in the document consumes elements.
     */
    private Element generateJavaScriptForGroupValues(String prefix, int level, boolean isOptional, XSGroup modelGroup, Element parentElement, Element nextChildElement)
    {
        switch (modelGroup.getGroupType()) {
            case 0 :
                break;
            case 1 :
                break;
            case 2 :
                break;
            default :
                return nextChildElement;
        }
                
        Collection items = modelGroup.getItems();
        Iterator iter = items.iterator();
        // Everything inside a choice group is optional
        isOptional = (modelGroup.getGroupType()==1) || isOptional;
        while (iter.hasNext()) {
            XSParticle childParticle = (XSParticle)iter.next();
            if (childParticle instanceof XSGroup) {
                nextChildElement = generateJavaScriptForGroupValues (prefix, level, isOptional, (XSGroup) childParticle, parentElement, nextChildElement);
            } else if (childParticle instanceof XSElementDeclaration) {
                nextChildElement = generateJavaScriptForElementValues (prefix, level, isOptional, (XSElementDeclaration) childParticle, parentElement, nextChildElement);
            } else if (childParticle instanceof XSWildcard) {
                lgr.finer("Wildcard Particle");
            } else if (childParticle != null) {
                lgr.severe("!!!!! Particle Unknown"+childParticle.toString());
            } else {
                lgr.fine("No Particle");
            }
        }
        return nextChildElement;
    }
        
    /**
     * Consumes the longest run of consecutive siblings with this element's namespace and local
     * name and returns the first sibling that does not match. Each occurrence emits one value node
     * on vn{level+1}, created from vn{level}. Arrays get addArrayStart first, even when no
     * occurrence follows, so empty arrays are still represented.
     */
    private Element generateJavaScriptForElementValues(String prefix, int level, boolean isOptional, XSElementDeclaration elemDecl, Element parentElement, Element nextChildElement)
    {
        XSType typeDef;
        QName qn;
        
        if (elemDecl.isReference()) {
            typeDef = elemDecl.getReferenceElementType();
            qn = elemDecl.getReferenceName();
        } else {
            typeDef = elemDecl.getElementType();
            qn = elemDecl.getName();
        }
        if (qn == null) {
            lgr.severe("Element has no name");
            return nextChildElement;
        }
        lgr.finer ("Element Declaration qn="+qn.toString());
        String elementName = qn.getLocalname();
        String qns = qn.getNamespace();
        int minOccurs = elemDecl.getMinOccurs();
        int maxOccurs = elemDecl.getMaxOccurs();
        int found = 0;
        boolean isArray=false;
        if (maxOccurs>1 || maxOccurs<0) {
            isArray = true;
        }

        String vn1 = valueNodePrefix+Integer.toString(level);
        String vn2 = valueNodePrefix+Integer.toString(level+1);

        // ISSUE - Check visibility to see if it is in the element list
        
        if (typeDef instanceof XSComplexType) {

            prefix = prefix+"."+elementName;
            
            if (isArray) {
                for (int l=0;l<=level;++l) js.append(' ');
                js.append (vn2);
                js.append (" = ");
                js.append (vn1);
                js.append (".addArrayStart(");
                js.append ('"');
                js.append (elementName);
                js.append ('"');
                js.append (");\n");
            }

            // Aliases are not considered here, unlike in testForMatch during metaValue evaluation.
            while (nextChildElement!=null && DOM.isNodeEqual(nextChildElement, qns, elementName)) {
                ++found;
                for (int l=0;l<=level;++l) js.append(' ');
                js.append (vn2);
                js.append (" = ");
                js.append (vn1);
                js.append (".addComplexValueNode(");
                js.append ('"');
                js.append (elementName);
                js.append ('"');
                js.append (");\n");

                // Generate the meta value
                Attr a = nextChildElement.getAttributeNodeNS(UIB_NAMESPACE, "metaValue");
                // A stored metaValue is passed to the page as an attribute, under whatever prefix
                // the ui namespace has at this element.
                if (a != null) {
                    for (int l=0;l<=level;++l) js.append(' ');
                    String uipfx = getPrefixForNamespace (UIB_NAMESPACE,nextChildElement);
                    js.append (vn2);
                    js.append (".addAttribute(");
                    js.append ('"');
                    js.append (uipfx);
                    js.append ('"');
                    js.append (',');
                    js.append ("\"metaValue\"");
                    js.append (',');
                    js.append ('"');
                    appendEscapedText (a.getValue());
                    js.append ('"');
                    js.append (");\n");
                }

                // Children of this occurrence are walked one level deeper, starting at its first
                // child element.
                generateJavaScriptForComplexElementValues (prefix, level+1, isOptional, (XSComplexType) typeDef, nextChildElement, DOM.getFirstChildElement(nextChildElement));
                nextChildElement = DOM.getNextElement(nextChildElement);
            }
        } else if (typeDef instanceof XSSimpleType) {
            if (isArray) {
                for (int l=0;l<=level;++l) js.append(' ');
                js.append (vn2);
                js.append (" = ");
                js.append (vn1);
                js.append (".addArrayStart(");
                js.append ('"');
                js.append (elementName);
                js.append ('"');
                js.append (");\n");
            }

            while (nextChildElement!=null && DOM.isNodeEqual(nextChildElement, qns, elementName)) {
                ++found;
                // Text is trimmed, and an element without text gives an empty value.
                String value = DOM.getTrimmedText(nextChildElement);
                if (value == null) value = "";
                Attr eAttr = nextChildElement.getAttributeNodeNS(UIB_NAMESPACE, "encrypted");
                String eValue = null;
                if (eAttr != null) eValue = eAttr.getValue();

                // Unescape the value if the element is marked as escaped.
                String escapeAttr = getAPAttribute(elemDecl, "escape");
                // With the escape annotation set to "true", four entity references are reversed,
                // with "&amp;" handled after "&lt;" and "&gt;", so exactly one level is undone.
                // For example, "&amp;lt;" becomes "&lt;", and "a &lt;b&gt;" becomes "a <b>".
                if ((escapeAttr != null && escapeAttr.equals("true")) && (value.length() > 0)) {
                    value = StringUtil.replaceString(value, "&lt;","<");
                    value = StringUtil.replaceString(value, "&gt;",">");
                    value = StringUtil.replaceString(value, "&amp;","&");
                    value = StringUtil.replaceString(value, "&quot;","\"");
                }

                String translated = null;
                String isColumnTranslatable = getAPAttribute(elemDecl, "isColumnTranslatable", "");
                // A translation is looked up only when the annotation is "true" and a text manager
                // exists, using the value itself as the key. A found translation switches the call
                // to addSimpleTranslatedValueNode(name, translated, raw value).
                if (isColumnTranslatable.length()>0 && isColumnTranslatable.equals("true") && tm != null) {
                    translated = tm.getStringOrNull(value);
                }
                for (int l=0;l<=level;++l) js.append(' ');
                js.append (vn2);
                js.append (" = ");
                js.append (vn1);
                if (translated!=null) {
                    js.append (".addSimpleTranslatedValueNode(");
                } else {
                    js.append (".addSimpleValueNode(");
                }
                js.append ('"');
                js.append (elementName);
                js.append ('"');
                js.append (',');
                if (translated!=null) {
                    emitQuotedText (translated, translated);
                    js.append (",");
                }
                emitQuotedText (value, value);
                js.append (");\n");

                // Generate the meta value
                Attr a = nextChildElement.getAttributeNodeNS(UIB_NAMESPACE, "metaValue");
                if (a != null) {
                    for (int l=0;l<=level;++l) js.append(' ');
                    String uipfx = getPrefixForNamespace (UIB_NAMESPACE,nextChildElement);
                    js.append (vn2);
                    js.append (".addAttribute(");
                    js.append ('"');
                    js.append (uipfx);
                    js.append ('"');
                    js.append (',');
                    js.append ("\"metaValue\"");
                    js.append (',');
                    js.append ('"');
                    appendEscapedText (a.getValue());
                    js.append ('"');
                    js.append (");\n");
                }

                // The ui:encrypted flag is passed along so the page keeps the element's encryption
                // state.
                if (eValue != null) {
                    for (int l=0;l<=level;++l) js.append(' ');
                    String uipfx = getPrefixForNamespace (UIB_NAMESPACE,nextChildElement);
                    js.append (vn2);
                    js.append (".addAttribute(");
                    js.append ('"');
                    js.append (uipfx);
                    js.append ('"');
                    js.append (',');
                    js.append ("\"encrypted\"");
                    js.append (',');
                    js.append ('"');
                    appendEscapedText (eValue);
                    js.append ('"');
                    js.append (");\n");
                }

                nextChildElement = DOM.getNextElement(nextChildElement);
            }           
        } else if (typeDef instanceof XSAnyType) {
            lgr.fine("XSAnyType not implemented");
        
        } else if (typeDef == null) {
            lgr.severe("NULL Type Definition");
        } else {
            lgr.severe("Unknown Type Definition");
        }

        // Too few occurrences are logged, unless the element is optional through a choice and none
        // were found; a partial count inside a choice is still logged. Example: with minOccurs 2
        // inside a choice, none found stays quiet and one found is logged.
        if (found<minOccurs && (!isOptional || found != 0)) {
            lgr.severe("Found "+found+" occurrences of element '"+elementName+"' but minOccurs="+minOccurs);
        }
        // A negative maxOccurs means unbounded, so no upper check is made.
        if (maxOccurs>=0 && found>maxOccurs) {
            lgr.severe("Found "+found+" occurrences of element '"+elementName+"' but maxOccurs="+maxOccurs);
        }
        
        return nextChildElement;
    }

    /**
     * Emits a duiGenerateXML(targetElementId) function. Read-only mode replays the whole source
     * DOM as nodes under vn0 and renders them. Edit mode passes the source text verbatim to
     * duiCreateXMLEditor, after any parse errors. Without a source, the function only calls
     * duiWarning with a bare identifier that the page must define.
     */
    public StringBuffer generateXMLJavaScript(boolean isReadOnly)  throws DOMException
    {
        js = new StringBuffer();
        js.append("// "+Package.errors.getText("uib.comment.generatedMessage")+"\n");
        js.append("function duiGenerateXML(targetElementId)\n");
        js.append("{\n");

        // ISSUE - Handle schema validation

        if (srcDI!=null) {
            js.append (" var targetElement = document.getElementById(targetElementId);\n");
            js.append ('\n');
            valueNodePrefix = "vn";
            int level = 0;
            String vn = valueNodePrefix+Integer.toString(level);
            if (isReadOnly) {
                Document docElement = srcDI.getDOM();
                js.append (' ');
                js.append (vn);
                js.append (" = duiCreateDocumentElement();\n");
                // Starts at level 1 so top-level nodes attach to vn0. The document's own children
                // are walked, so comments outside the root element are kept.
                ++level;
                Node n = docElement.getFirstChild();
                while (n != null) {
                    generateJavaScriptForXMLViewer(level, n);
                    n = n.getNextSibling();
                }
                js.append (" \n");
                js.append (" "+vn+".expressAsHTML(targetElement);\n");
            } else {
                if (errorBuffer.length()>0) {
                    String errs = normalizeText(errorBuffer.toString());
                    js.append (" duiSetXMLParsingErrors(");
                    emitQuotedText(errs,errs);
                    js.append(");\n");
                }
                js.append (" duiCreateXMLEditor(targetElement,");
                emitQuotedText(m_sourceString, m_sourceString);
                js.append (");\n");
            }
        } else if (isReadOnly) {
            String warn = "genNoDocToDisplay";
            js.append (" duiWarning(targetElementId,"+warn+");\n");
        } else {
            String warn = "genNoDocToEdit";
            js.append (" duiWarning(targetElementId,"+warn+");\n");
        }
        
        js.append("}\n");
            
        return js;
    }

    /**
     * Writes each attribute of n as addNamespace or addAttribute on the variable vname. Examples:
     * xmlns:sd="u" gives addNamespace("sd","u"), xmlns="u" gives addNamespace(null,"u"),
     * xsi:type="sd:T" gives addAttribute("xsi","type","sd:T"), and id="7" gives
     * addAttribute(null,"id","7").
     */
    private void generateAttributes (int level, String vname, Node n)
    {
        if (n.hasAttributes()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i=0;i<attrs.getLength();++i) {
                Node attr = attrs.item(i);
                String name = attr.getLocalName();
                String pfx = attr.getPrefix();
                String value = attr.getNodeValue();
                String ns = attr.getNamespaceURI();
                String fullname = attr.getNodeName();
                // An attribute with a namespace but no prefix in its name gets the prefix bound to
                // that namespace in scope, except for the default namespace declaration itself.
                if (ns!=null && pfx==null && fullname.indexOf(':')<0 && !fullname.equals("xmlns")) {
                    pfx = getPrefixForNamespace (ns, (Element)n);
                }
                for (int l=0;l<=level;++l) js.append(' ');
                js.append (vname);
                if (pfx==null) {
                    if (name.equals("xmlns")) {
                        js.append (".addNamespace(null,");
                        js.append ("\"");
                        appendEscapedText (value);
                        js.append ("\"");
                    } else {
                        js.append (".addAttribute(");
                        js.append ("null");
                        js.append (',');
                        js.append ("\"");
                        appendEscapedText (name);
                        js.append ("\"");
                        js.append (',');
                        js.append ("\"");
                        appendEscapedText (value);
                        js.append ("\"");
                    }
                } else {
                    if (pfx.equals("xmlns")) {
                        js.append (".addNamespace(");
                        js.append ("\"");
                        appendEscapedText (name);
                        js.append ("\"");
                        js.append (',');
                        js.append ("\"");
                        appendEscapedText (value);
                        js.append ("\"");
                    } else {
                        js.append (".addAttribute(");
                        js.append ("\"");
                        appendEscapedText (pfx);
                        js.append ("\"");
                        js.append (',');
                        js.append ("\"");
                        appendEscapedText (name);
                        js.append ("\"");
                        js.append (',');
                        js.append ("\"");
                        appendEscapedText (value);
                        js.append ("\"");
                    }
                }
                js.append (");\n");
            }
        }
    }

    private void appendEscapedText (String s) {
        if (s == null) {
            js.append (s);
            return;
        }
        for (int i=0,len=s.length();i<len;++i) {
            char ch = s.charAt(i);
            switch (ch) {
                case '\\' :
                    js.append("\\\\");
                    break;
                case '"' :
                    js.append("\\\"");
                    break;
                case '\'' :
                    js.append("\\'");
                    break;
                case '\n' :
                    js.append("\\n");
                    break;
                case '\r' :
                    js.append("\\r");
                    break;
                case '\t' :
                    js.append("\\t");
                    break;
                default :
                    if (ch < 0x20 || ch == '<' || ch == '>' || ch == '&' || ch == 0x2028 || ch == 0x2029) {
                        js.append(String.format("\\u%04x", Integer.valueOf(ch)));
                    } else {
                        js.append(ch);
                    }
                    break;
            }
        }
    }

    /**
     * Drops leading whitespace and collapses each inner whitespace run into one newline if it
     * contained a newline, otherwise into one space. Trailing whitespace disappears because a
     * separator is written only before a following character. Example: "  a \n\t b  " becomes
     * "a\nb".
     */
    private String normalizeText (String s) {
        StringBuffer sb = new StringBuffer();
        int i=0, n=s.length();
        for (;i<n;++i) {
            char ch = s.charAt(i);
            if (!Character.isWhitespace(ch)) break;
        }
        boolean sawSpace = false;
        boolean sawNL = false;
        for (;i<n;++i) {
            char ch = s.charAt(i);
            if (Character.isWhitespace(ch)) {
                if (ch == '\n') {
                    sawNL = true;
                } else {
                    sawSpace = true;
                }
            } else {
                if (sawNL) {
                    sb.append ('\n');
                } else if (sawSpace) {
                    sb.append (' ');
                }
                sb.append (ch);
                sawSpace=false;
                sawNL=false;
            }
        }
        return sb.toString();
    }

    /**
     * Writes trimmedText as a quoted JavaScript string, escaping backslashes, quotes, newlines and
     * tabs and dropping carriage returns. One space is added at the start or end when originalText
     * began or ended with whitespace, so trimmed text keeps a hint of its spacing. For example,
     * original " hi\n" with trimmed "hi" gives " hi ". The end check needs at least two
     * characters.
     */
    private void emitQuotedText (String originalText, String trimmedText) {
        js.append('"');
        if (originalText.length()>0) {
            if (Character.isWhitespace(originalText.charAt(0))) {
                js.append(' ');
            }
            for (int i=0,len=trimmedText.length();i<len;++i) {
                char ch = trimmedText.charAt(i);
                switch (ch) {
                    case '\\' :
                        js.append("\\\\");
                        break;
                    case '"' :
                        js.append("\\\"");
                        break;
                    case '\n' :
                        js.append("\\n");
                        break;
                    case '\r' :
                        break;
                    case '\t' :
                        js.append("\\t");
                        break;
                    default :
                        js.append(ch);
                        break;
                }
            }
            if (originalText.length() > 1 &&
                Character.isWhitespace(originalText.charAt(originalText.length()-1))) {
                js.append(' ');
            }
        }
        js.append('"');
    }
    
    /**
     * An element node becomes vn{level} = vn{level-1}.addElement(prefix or null, name), followed
     * by its attributes and children one level deeper. Text, comment and CDATA nodes are attached
     * to the parent variable vn{level-1}, and whitespace-only ones are skipped. Any other node
     * type writes a line of "TYPE=" followed by its numeric code.
     */
    private void generateJavaScriptForXMLViewer (int level, Node n)
    {
        short nodeType = n.getNodeType();
        String vn1 = valueNodePrefix+Integer.toString(level-1);
        String vn2 = valueNodePrefix+Integer.toString(level);
        
        if (nodeType==Node.ELEMENT_NODE) {
            String name = n.getLocalName();
            String pfx = n.getPrefix();
            for (int l=0;l<=level;++l) js.append(' ');
            js.append (vn2);
            js.append (" = ");
            js.append (vn1);
            js.append (".addElement(");
            if (pfx==null) {
                js.append ("null");
            } else {
                js.append ('"');
                js.append (pfx);
                js.append ('"');
            }
            js.append (',');
            js.append ('"');
            js.append (name);
            js.append ('"');
            js.append (");\n");
            generateAttributes(level+1,vn2,n);
            Node nn = n.getFirstChild();
            while (nn != null) {
                generateJavaScriptForXMLViewer(level+1, nn);
                nn = nn.getNextSibling();
            }
        } else if (nodeType==Node.TEXT_NODE) {
            String originalText = ((CharacterData)n).getData();
            if (originalText!=null) {
                String trimmedText = originalText.trim();
                if (trimmedText.length()>0) {
                    for (int l=0;l<=level;++l) js.append(' ');
                    js.append (vn1);
                    js.append (".addText(");
                    emitQuotedText (originalText, trimmedText);
                    js.append (");\n");
                }
            }
        } else if (nodeType==Node.COMMENT_NODE) {
            String originalText = ((Comment)n).getData();
            if (originalText != null) {
                String trimmedText = originalText.trim();
                if (trimmedText.length()>0) {
                    for (int l=0;l<=level;++l) js.append(' ');
                    js.append (vn1);
                    js.append (".addComment(");
                    emitQuotedText (originalText, trimmedText);
                    js.append (");\n");
                }
            }
        } else if (nodeType==Node.CDATA_SECTION_NODE) {
            String originalText = ((CharacterData)n).getData();
            if (originalText != null) {
                String trimmedText = originalText.trim();
                if (trimmedText.length()>0) {
                    for (int l=0;l<=level;++l) js.append(' ');
                    js.append (vn1);
                    js.append (".addCDATASection(");
                    emitQuotedText (originalText, trimmedText);
                    js.append (");\n");
                }
            }
        } else {
            js.append ("TYPE="+nodeType+"\n");
        }
    }

    /**
     * Visits the descendants of theNode depth first. Each element flagged ui:encrypted="false" has
     * its trimmed text encrypted and replaced and its flag set to "true", so a second pass leaves
     * it alone. Unflagged elements are never touched. hasChanged is passed through the recursion
     * and returned.
     */
    private boolean encryptElements(Node theNode, boolean hasChanged) {
        if (theNode.hasChildNodes()) {
            Node n = theNode.getFirstChild();
            while (n != null) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element)n;
                    Attr a = e.getAttributeNodeNS(UIB_NAMESPACE, "encrypted");
                    if (a != null && a.getValue().equals("false")) {                              
                        String clearTextValue = DOM.getTrimmedText(e);
                        String encryptedValue = EncryptionEngine.encrypt(clearTextValue);
                        DOM.setText(e,encryptedValue);
                        a.setValue("true");
                        hasChanged = true;
                    }
                    hasChanged = encryptElements(n, hasChanged);
                }
                n = n.getNextSibling();   
            }
        }
        return hasChanged;
    }
    
    /**
     * Encrypts the source document anywhere the encrypted flag is false.
     * @return A String containing the encrypted document, or null if no encryption was done.
     */
    public String encryptSourceDocument() {
        // Changes srcDI in place. m_sourceString is refreshed and returned only when something was
        // encrypted; null means there is no source or nothing was flagged for encryption.
        String newSourceString = null;
        if (srcDI != null) {
            boolean hasChanged = encryptElements(srcDI.getDOM().getDocumentElement(), false);
            if (hasChanged) {
                m_sourceString = new DocumentPrettyPrinter(srcDI.getDOM()).toString();
                newSourceString = m_sourceString;                               
            }
        }
        return newSourceString;
    }
    
  /**
   * Needs both a source and a schema, otherwise returns null. Text of elements whose declaration
   * carries the escape annotation set to "true" is escaped in srcDI. A root type that cannot be
   * deduced ends the attempt with null. Returns the refreshed source text when anything changed,
   * else null.
   */
  public String escapeSourceDocument() {
        String newSourceString = null;
        if ((srcDI != null) && (xss != null)) {
            boolean hasChanged = false;

        try {
            XSComplexType rootType = deduceRootType();
            hasChanged = escapeElements(rootType, srcDI.getDOM().getDocumentElement(), hasChanged);
        } catch (UIBuilderException e) {
        // allow traversal to terminate, unexpected  schema or settings document
        return null;
        }

            if (hasChanged) {
                m_sourceString = new DocumentPrettyPrinter(srcDI.getDOM()).toString();
                newSourceString = m_sourceString;                               
            }
        }       
        return newSourceString;
    }
    
  /**
   * Visits every descendant element, but matches only declarations listed directly in the root
   * type's group, by namespace and local name; a nested element sharing such a name matches that
   * declaration.
   */
  private boolean escapeElements(XSComplexType rootType, Node theNode, boolean hasChanged) {
        if (theNode.hasChildNodes()) {
            Node n = theNode.getFirstChild();
            while (n != null) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element)n;

                    XSElementDeclaration elmDecl = findElementDeclarationInSettingsType(rootType, e);
                    if (elmDecl != null) {                      
                        String escapeAttr = getAPAttribute(elmDecl, UI_ATTR_ESCAPE);
                            if (escapeAttr != null && escapeAttr.equals("true")) {
                                String value = DOM.getTrimmedText(e);
                                value = StringUtil.xmlEscape(value, 34);         
                                DOM.setText(e,value);
                                hasChanged = true;
                            }
                        }

                    hasChanged = escapeElements(rootType, n, hasChanged);
                }
                n = n.getNextSibling();   
            }
        }
        return hasChanged;
    }
  
  /**
   * Expects the root type's particle to be a group whose items are all element declarations.
   * Returns the first one with the element's namespace and local name, or null.
   */
  private XSElementDeclaration findElementDeclarationInSettingsType(XSComplexType rootType, Element e) {

          QName qName;
          Collection items = ((XSGroup)rootType.getParticle()).getItems();
          Iterator iterator = items.iterator();

             while (iterator.hasNext()) {
                 XSElementDeclaration xsElementDeclaration = (XSElementDeclaration)iterator.next();
                 qName = xsElementDeclaration.getName();
                 if (qName.getNamespace().equals(e.getNamespaceURI())) {
                     if (qName.getLocalname().equals(e.getLocalName())) {
                         return (xsElementDeclaration);
                     }
                 }
             }        
       return (null);
   }  

    /**
     * Searches depth first and stops at the first descendant element carrying ui:metaValue; the
     * starting node itself is not checked.
     */
    public boolean containsMetaValues (Node theNode) {
        if (theNode.hasChildNodes()) {
            Node n = theNode.getFirstChild();
            while (n != null) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element)n;
                    Attr a = e.getAttributeNodeNS (UIB_NAMESPACE, "metaValue");
                    if (a != null) {
                        return true;
                    }
                    if (containsMetaValues(n)) {
                        return true;
                    }
                }
                n = n.getNextSibling();   
            }
        }
        return false;
    }

    /**
     * Returns false when there is no source document.
     */
    public boolean containsMetaValues () {
        boolean result = false;
        if (srcDI != null) {
            result = containsMetaValues (srcDI.getDOM().getDocumentElement());
        }
        return result;        
    }

    /**
     * Runs the evaluation in validation mode; the finally block restores normal mode even when
     * evaluation throws.
     */
    public StringBuffer validateMetaValues (MetaValueCallback mvc) throws UIBuilderException {
        // Validation leaves the source and the mode as they were.
        doValidationOnly = true;
        try {
            return evaluateMetaValues(mvc);
        } finally {
            doValidationOnly = false;
        }
    }

    /**
     * Starts a fresh errorBuffer, so earlier validation errors are dropped. Requires a schema and
     * a source, with separate messages in validation mode. It deduces the root type and walks the
     * source in schema order, resolving every ui:metaValue. Returns the errors, one per line; an
     * empty buffer means every metaValue resolved. In normal mode srcDI is changed in place.
     */
    public StringBuffer evaluateMetaValues (MetaValueCallback mvc) throws UIBuilderException {
        errorBuffer = new StringBuffer(1000);
        mvCallback = mvc;
        if (mvCallback != null) {
            setSpecialIdCharacter(mvCallback.getSpecialIdCharacter());
        }
        
        if (xss == null) {
            String msg;
            if (doValidationOnly) {
                msg = Package.errors.getText("uib.valmeta.noschema");
            } else {
                msg = Package.errors.getText("uib.evalmeta.noschema");
            }
            throw new UIBuilderException(msg);
        }

        if (srcDI == null) {
            String msg;
            if (doValidationOnly) {
                msg = Package.errors.getText("uib.valmeta.nodoc");
            } else {
                msg = Package.errors.getText("uib.evalmeta.nodoc");
            }
            throw new UIBuilderException(msg);
        }
        
        Element rootSourceElement = srcDI.getDOM().getDocumentElement();
        XSComplexType rootType = deduceRootType();
        evaluateMetaValuesForComplexElementValues(rootType, rootSourceElement, DOM.getFirstChildElement(rootSourceElement));
        
        return errorBuffer;
    }

    /**
     * Same descent as the value walk, but returns the cursor after the group so the caller can
     * continue with the next sibling.
     */
    private Element evaluateMetaValuesForComplexElementValues
    (XSComplexType complexType, Element parentElement, Element nextChildElement)
    {
        XSParticle particle = complexType.getParticle();
        
        if (particle instanceof XSGroup) {
            nextChildElement = evaluateMetaValuesForGroupValues ((XSGroup)particle, parentElement, nextChildElement);
        } else if (particle instanceof XSElementDeclaration) {
            lgr.severe("Element Particle Not Implemented");
        } else if (particle instanceof XSWildcard) {
            lgr.severe("Wildcard Particle Not Implemented");            
        } else if (particle != null) {
            lgr.severe("Unknown Particle");
        } else {
            lgr.finer("NULL Particle");
        }
        return nextChildElement;
    }
        
    /**
     * Passes the cursor through the group's items. In a choice group it stops after the first item
     * that moved the cursor, found by comparing with the position at group entry. For example,
     * with alternatives A and B and a B element present, A consumes nothing and B ends the loop. A
     * choice where nothing matched is only logged.
     */
    private Element evaluateMetaValuesForGroupValues(XSGroup modelGroup, Element parentElement, Element nextChildElement)
    {
        int groupType = modelGroup.getGroupType();
        switch (groupType) {
            case 0 :
            case 1 :
            case 2 :
                break;
            default :
                return nextChildElement;
        }
                
        Collection items = modelGroup.getItems();
        Iterator iter = items.iterator();
        Element previousNextChildElement = nextChildElement;
        boolean choiceFound = false;
        while (iter.hasNext()) {
            XSParticle childParticle = (XSParticle)iter.next();
            if (childParticle instanceof XSGroup) {
                nextChildElement = evaluateMetaValuesForGroupValues ((XSGroup) childParticle, parentElement, nextChildElement);
            } else if (childParticle instanceof XSElementDeclaration) {
                nextChildElement = evaluateMetaValuesForElementValues ((XSElementDeclaration) childParticle, parentElement, nextChildElement, groupType);
            } else if (childParticle instanceof XSWildcard) {
                lgr.finer("Wildcard Particle");
            } else if (childParticle != null) {
                lgr.severe("!!!!! Particle Unknown"+childParticle.toString());
            } else {
                lgr.fine("No Particle");
            }
            
            // In a choice group (type 1), stop at the first child that matched.
            if (groupType==1) {
                if (nextChildElement != previousNextChildElement) {
                    choiceFound=true;
                    break;
                }
            }
        }

        if (groupType==1) {
            if (!choiceFound) {
                lgr.fine ("No item was found to match in a choice group");
            }
        }
        return nextChildElement;
    }

    /**
     * Appends msg and makes sure the buffer ends with a newline, keeping messages one per line.
     */
    private void addError(String msg) {
        errorBuffer.append(msg);                
        if (errorBuffer.length() > 0 &&
            errorBuffer.charAt(errorBuffer.length()-1) != '\n') {
            errorBuffer.append('\n');
        }
    }
    
    /**
     * Consumes consecutive siblings that match the element's name or one of its aliases and
     * returns the first one that does not. A complex occurrence with a metaValue is replaced
     * wholesale, and one without is searched for nested metaValues. Simple occurrences are always
     * passed to processElement, which ignores those without a metaValue.
     */
    private Element evaluateMetaValuesForElementValues(XSElementDeclaration elemDecl, Element parentElement, Element nextChildElement, int groupType)
    {
        XSType typeDef;
        QName qn;
        
        if (elemDecl.isReference()) {
            typeDef = elemDecl.getReferenceElementType();
            qn = elemDecl.getReferenceName();
        } else {
            typeDef = elemDecl.getElementType();
            qn = elemDecl.getName();
        }
        if (qn == null) {
            lgr.severe("Element has no name");
            return nextChildElement;
        }
        if (lgr.isLoggable(Level.FINER))
            lgr.finer ("Element Declaration qn="+qn.toString());
        String qns = qn.getNamespace();
        String elementName = qn.getLocalname();            
        int minOccurs = elemDecl.getMinOccurs();
        int maxOccurs = elemDecl.getMaxOccurs();
        int found = 0;
        boolean isArray=false;
        if (maxOccurs>1 || maxOccurs<0) {
            isArray = true;
        }
        
        String[] aliasList = prepAliasList(elemDecl);

        if (typeDef instanceof XSComplexType) {
            while (testForMatch(nextChildElement, qns, elementName, aliasList)) {
                ++found;
                Attr a = nextChildElement.getAttributeNodeNS(UIB_NAMESPACE, "metaValue");
                // The next sibling is fetched before processing because processElement may insert
                // clones and remove the current element, and a removed node no longer has
                // siblings.
                Element newNextChildElement = DOM.getNextElement(nextChildElement);
                if (a != null) {
                    processElement (nextChildElement, elemDecl, (XSComplexType)typeDef, isArray);
                } else {
                    evaluateMetaValuesForComplexElementValues ((XSComplexType) typeDef,
                                                               nextChildElement,
                                                               DOM.getFirstChildElement(nextChildElement));
                }
                nextChildElement = newNextChildElement;
            }
        } else if (typeDef instanceof XSSimpleType) {
            while (testForMatch(nextChildElement, qns, elementName, aliasList)) {
                ++found;
                Element newNextChildElement = DOM.getNextElement(nextChildElement);
                processElement (nextChildElement, elemDecl, null, isArray);
                nextChildElement = newNextChildElement;
            }
        } else if (typeDef instanceof XSAnyType) {
            lgr.fine("XSAnyType not implemented");
        
        } else if (typeDef == null) {
            lgr.severe("NULL Type Definition");
        } else {
            lgr.severe("Unknown Type Definition");
        }

        // Only direct children of a choice group are exempt when absent, since no optional flag is
        // inherited here.
        if (found<minOccurs && (groupType!=1 || found != 0)) {
            lgr.severe("Found "+found+" occurrences of element '"+elementName+"' but minOccurs="+minOccurs);
        }
        if (maxOccurs>=0 && found>maxOccurs) {
            lgr.severe("Found "+found+" occurrences of element '"+elementName+"' but maxOccurs="+maxOccurs);
        }
        
        return nextChildElement;
    }

    /**
     * Splits the aliases annotation on commas without trimming, so "a, b" yields " b", which
     * matches no element name. Returns null when there is no annotation.
     */
    private String[] prepAliasList (XSElementDeclaration elemDecl) {
        String[] aliasList = null;
        String aliases = getAPAttribute(elemDecl, "aliases");
        if (aliases != null) {
            aliasList = aliases.split(",");
        }
        return aliasList;
    }
    
    /**
     * Returns false for a null element. Otherwise it tries the element's own name first, then each
     * alias in the same namespace.
     */
    private boolean testForMatch (Element nextChildElement, String qns, String elementName, String[] aliasList) {
        boolean matched = false;
        if (nextChildElement != null) {
            if (DOM.isNodeEqual(nextChildElement, qns, elementName)) {
                matched = true;
            } else if (aliasList != null) {
                int n = aliasList.length;
                for (int i=0;i<n;++i) {
                    if (DOM.isNodeEqual(nextChildElement, qns, aliasList[i])) {
                        matched = true;
                        break;
                    }
                }
            }
        }
        return matched;
    }
    
    // CallBack interface Methods
    public OperandToken varValue(OperandToken t) throws ExEval, ExSyntax {
        // Resolves a where-clause variable as a property of rootWhereObject through the callback,
        // and turns the callback's IllegalArgumentException into ExEval naming the class and
        // property. The value is wrapped as a token by Java type: strings, booleans, Integer and
        // Long sharing one kind, other numbers as doubles, and anything else as an object. A null
        // property gives a null token.
        String propertyName = t.getAsString();
        Object value = null;
        try {
            value = mvCallback.getObjectProperty(rootWhereObject, propertyName);
        } catch (IllegalArgumentException ex) {
            String msg = errors.getText("uib.metaValue.wheregetpropfailed",
                                        new Object[] {ReflectionUtil.getUnqualifiedName (rootWhereObject.getClass()),
                                                      propertyName});
            throw new ExEval (msg);
        }
        if (value != null) {
            OperandToken token = null;
            if (value instanceof String) {
                token = new OperandToken (t.getColumn(), 1, (String)value);
            } else if (value instanceof Boolean) {
                token = new OperandToken (t.getColumn(), 7, ((Boolean)value).booleanValue());
            } else if (value instanceof Integer) {
                token = new OperandToken (t.getColumn(), 9, ((Integer)value).intValue());
            } else if (value instanceof Long) {
                token = new OperandToken (t.getColumn(), 9, ((Long)value).longValue());
            } else if (value instanceof Number) {
                token = new OperandToken (t.getColumn(), 2, ((Number)value).doubleValue());
            } else {
                token = new OperandToken (t.getColumn(), 8, (Object)value);
            }
            return token;
        }
        return null;
    }

    public OperandToken funcValue(OperandToken t, ArrayList args) throws ExEval, ExSyntax {
        // The function name is the token text without its last character. listContains(list, item)
        // is true when item equals one comma-separated entry, ignoring case but not spaces:
        // listContains("a,B,c","b") is true, while "a, b" with "b" is false. xpath(path) returns
        // the trimmed text of the first matched element in the source, or an empty string when
        // nothing matches; paths beginning with ".." are evaluated relative to
        // currentMetaValueRoot. Any other name yields a token carrying the name.
        String name = t.getAsString();
        name = name.substring(0, name.length()-1);
        if (name.equals("listContains")){
            boolean result = false;
            // Any argument count other than two gives false.
            if (args.size() == 2) {
                OperandToken a1 = (OperandToken)args.get(0);
                OperandToken a2 = (OperandToken)args.get(1);
                String s1 = a1.getAsString();
                String s2 = a2.getAsString();
                if ((s1 != null) && (s2 != null)) {
                    s1 = s1.toLowerCase();
                    s2 = s2.toLowerCase();
                    StringTokenizer st = new StringTokenizer(s1, ",");
                    while (st.hasMoreTokens()) {
                        String item = st.nextToken();
                        if (s2.equals(item)) {
                            result = true;
                            break;
                        }
                    }                    
                }
            }
            return new OperandToken (t.getColumn(), 7, result);

        } else if (name.equals("xpath")){
        	String result="";
        	
            // Any argument count other than one gives an empty string.
            if (args.size() == 1) {
                OperandToken a1 = (OperandToken)args.get(0);
                String xpathString = a1.getAsString();
                NamespaceResolver settingsDocumentNamespaceResolver = getNamespaceResolver();
                try {
            		XPathExpression xpe = XPathExpressionFactory.create(xpathString,settingsDocumentNamespaceResolver);
					XPathObject xpo = null;
					if (xpathString != null && xpathString.startsWith("..")) {
						xpo = srcDI.evaluate(xpe, currentMetaValueRoot);
					} else {
						xpo = srcDI.evaluate(xpe);
					}
					NodeIterator ni = xpo.asNodeSet();
					Element e = (Element)ni.nextNode();
					if (e != null) {
					    result = DOM.getTrimmedText(e);
					}
				} catch (TransformerException ex) {
                    String msg = errors.getText("uib.metaValue.xpath",
							new Object[] { xpathString,
									ex.getLocalizedMessage()});
                    throw new ExEval(msg);
				}            	
            }

            return new OperandToken (t.getColumn(), 1, result);
        }
        return new OperandToken (t.getColumn(), 5, name);
    }

    /**
     * Every identifier is accepted here, so an unknown property only surfaces when varValue is
     * called during evaluation.
     */
    public boolean varExists(String propertyName) throws ExEval, ExSyntax {
        // Return true to allow the expression processor to handle variables
        return true;
    }

    /**
     * Only listContains and xpath are recognised as functions.
     */
    public boolean funcExists(String name) throws ExEval, ExSyntax {
        if (name.equals("listContains")) {
            return true;
        } else if (name.equals("xpath")) {
            return true;
        } else {
            return false;
        }
    }
    // End CallBack interface methods

    private Integer adjustedColumn(boolean adjustmentMade, int column) {
        // Maps a 0-based column in a rewritten clause to a 1-based column in the original.
        // MAGICSTRING has 17 characters and its replacement 31, so columns from 17 on move back by
        // 14. Example: column 31, the first character after the insertion, becomes 17 and is
        // reported as 18. Without a rewrite, 1 is simply added.
        if (adjustmentMade) {
            int l1 = MAGICSTRING.length();
            int l2 = MAGICSTRINGREPL.length();
            if (column >= l1) {
                int delta = l2 - l1;
                column -= delta;
            }
        }
        return (new Integer(column+1));
    }
    /**
     * Parse state for one clause: the original and rewritten text, the column where the property
     * path begins, the rewritten length, the rewrite and skip flags, the root name, and the
     * resolved root object, or root class in validation mode.
     */
    private class MetaValueInfo {
        String originalMetaValue;
        String metaValue;
        int column;
        int len;
        boolean adjustmentMade;
        boolean skip;
        String rootName;
        Object rootObject;
    }

    /**
     * Evaluates a metaValue into objects appended to resultObjects and returns an error message or
     * null. Each clause is a root name followed by dotted property steps, each optionally filtered
     * by a bracketed where expression. For example, "Config.servers[W].name" takes the servers of
     * root Config, keeps those for which W is true, and returns each one's name. Normally the
     * first clause with a resolvable root is used; in validation mode every clause is checked
     * against classes.
     */
    private String renderResultingObjects (String allMetaValueClauses, ArrayList resultObjects) {
        String error = null;
        ArrayList metaValueInfo = new ArrayList();
        ArrayList unmatchedMetaValueInfo = new ArrayList();
        String[] metaValueStrings = allMetaValueClauses.split(METAVALUE_SEPARATOR);
        for (int i=0;i<metaValueStrings.length;++i) {
            String metaValue = metaValueStrings[i];
            MetaValueInfo mvi = new MetaValueInfo();
            mvi.adjustmentMade = false;
            mvi.originalMetaValue = metaValue;
            if (metaValue.startsWith(MAGICSTRING)) {
                metaValue = MAGICSTRINGREPL+metaValue.substring(MAGICSTRING.length());
                mvi.adjustmentMade = true;
            }
            mvi.metaValue = metaValue;
            mvi.len = metaValue.length();

            int nextDotIndex = -1;
            boolean inBracketClause = false;
            // Finds the first dot outside brackets. Brackets are not nested, so the first closing
            // bracket ends one. Example: "Root[a.b].x" gives root name "Root[a.b]" and path "x".
            for (int j = 0; j<mvi.len; ++j) {
                char c = metaValue.charAt(j);
                if (inBracketClause) {
                    if (c == ']') {
                        inBracketClause = false;
                    }
                } else if (c == '[') {
                    inBracketClause = true;
                } else if (c == '.') {
                    nextDotIndex = j;
                    break;
                }
            }
            String remainder = null;
            // The path starts after the dot. Without a dot the column equals the length, so no
            // steps run and the root object itself is the result.
            if (nextDotIndex>=0) {
                mvi.rootName = metaValue.substring(0, nextDotIndex);
                mvi.column = nextDotIndex + 1;
                remainder = metaValue.substring (nextDotIndex + 1);
            } else {
                mvi.rootName = metaValue;
                mvi.column = metaValue.length();
            }
            if (remainder != null && remainder.equals(METAVALUE_IGNORE)) {
                mvi.skip = true;
            }
            // An $INSTRUMENTS remainder hands the whole evaluation to the callback's
            // getInstruments and returns at once, ignoring later clauses. For the one root name
            // tested here, the keyword, the character after it and the final character are removed
            // and the rest is passed; for example "$INSTRUMENTS(abc)" gives "abc". For any other
            // root name, the root name itself is passed.
            if (remainder != null && remainder.startsWith("$INSTRUMENTS")) {
                if (mvi.rootName.equals("Sphere")) {
                    remainder = remainder.substring("$INSTRUMENTS".length()+1,
                                                    remainder.length()-1);
                    error = mvCallback.getInstruments (remainder, resultObjects);
                } else {
                    error = mvCallback.getInstruments (mvi.rootName, resultObjects);
                }
                return error;
            }
            // Validation mode keeps every clause and resolves its root class, collecting one
            // message per unknown root instead of stopping.
            if (doValidationOnly) {
                metaValueInfo.add (mvi);
                mvi.rootObject = mvCallback.getRootClass(mvi.rootName);
                if (mvi.rootObject == null) {
                    String msg = errors.getText("uib.metaValue.badrootclause",
                                                new Object[]{mvi.rootName,
                                                             mvi.originalMetaValue});
                    if (error == null) {
                        error = msg;
                    } else {
                        error = error + "\n" + msg;
                    }
                }
                continue;
            }
            // Normal mode stops at the first clause whose root object is non-null; clauses before
            // it are remembered as unmatched.
            mvi.rootObject = mvCallback.getRootObject(mvi.rootName);
            if (mvi.rootObject != null) {
                metaValueInfo.add(mvi);
                break;
            }
            unmatchedMetaValueInfo.add(mvi);
        }
        // When no clause matched, a single clause gets an error naming its root, and several
        // clauses get one error quoting the whole metaValue.
        if (error == null && !doValidationOnly) {
            if (metaValueInfo.size() != 1) {
                if (unmatchedMetaValueInfo.size() == 1) {
                    MetaValueInfo mvi = (MetaValueInfo)unmatchedMetaValueInfo.get(0);
                    error =
                            errors.getText("uib.metaValue.badroot",
                                           new Object[]{mvi.rootName, mvi.originalMetaValue});
                } else {
                    error = errors.getText("uib.metaValue.nomatch", new Object[] { allMetaValueClauses } );
                }
            }
        }
        
        // Evaluates the matched clause, or every clause in validation mode, stopping at the first
        // error.
        for (int m=0;error==null && m<metaValueInfo.size();++m) {
            MetaValueInfo mvi = (MetaValueInfo)metaValueInfo.get(m);
            if (mvi.skip) continue;
            
            String originalMetaValue = mvi.originalMetaValue;
            boolean adjustmentMade = mvi.adjustmentMade;
            String metaValue = mvi.metaValue;
            int column = mvi.column;
            int len = mvi.len;
        
            ArrayList currentObjects = new ArrayList();
            // A collection root is expanded so each of its elements starts the path on its own.
            if (mvi.rootObject instanceof Collection) {
                currentObjects.addAll ((Collection)mvi.rootObject);
            } else {
                currentObjects.add (mvi.rootObject);
            }
                
            // Each pass reads one step: a property name that starts with a letter or the special
            // identifier character and continues with identifier characters. It ends at a dot, at
            // an opening bracket that starts a where clause, or at the end of the text.
            while (column < len && error == null) {
                int propertyNameStart = -1;
                int propertyNameEnd = -1;
                int whereClauseStart = -1;
                int whereClauseEnd = -1;
                // Find property name
                if (column < len) {
                    char c = metaValue.charAt(column);
                    if (Character.isLetter(c) || c == specialIdCharacter) {
                        propertyNameStart = column;
                        ++column;
                    } else {
                        StringBuffer t = new StringBuffer();
                        t.append(c);
                        error = errors.getText("uib.metaValue.badpropstart",
                                               new Object[]{t.toString(),
                                                            adjustedColumn(adjustmentMade, column),
                                                            originalMetaValue});
                    }
                }
                if (propertyNameStart >= 0) {
                    propertyNameEnd = propertyNameStart;
                    while (column < len) {
                        char c = metaValue.charAt(column);
                        if (Character.isJavaIdentifierPart(c) || c == specialIdCharacter) {
                            propertyNameEnd = column;
                            ++column;
                        } else if (c == '.') {
                            // The separator is consumed here, so the next pass starts at the next
                            // property name.
                            propertyNameEnd = column - 1;
                            ++column;
                            break;
                        } else if (c == '[') {
                            propertyNameEnd = column - 1;
                            ++column;
                            whereClauseStart = column;
                            break;
                        } else {
                            propertyNameEnd = -1;
                            StringBuffer t = new StringBuffer();
                            t.append(c);
                            error = errors.getText("uib.metaValue.badprop",
                                                   new Object[]{t.toString(),
                                                                adjustedColumn(adjustmentMade, column),
                                                                originalMetaValue});
                            break;
                        }
                    }
                }
                if (propertyNameEnd >= 0) {
                    // Found property name, now look for where clause
                    String propertyName = metaValue.substring(propertyNameStart, propertyNameEnd + 1);
                    String whereClause = null;
                    if (whereClauseStart >= 0) {
                        if (column < len) {
                            String ws = metaValue.substring(column);
                            try {
                                Expression expr = new Expression (ws, (CallBack)null);
                                expr.setSpecialIdCharacter(specialIdCharacter);
                                // The expression parser measures the clause up to the closing
                                // bracket. Example: in "items[x].name" the clause starts at column
                                // 6. A length of 1 ends it at column 6 and moves the column past
                                // "x]" to the dot at 8, and the dot moves it to 9, the start of
                                // "name".
                                int wlen = expr.determineExpressionLength(']');
                                if (wlen >= 0) {
                                    whereClauseEnd = whereClauseStart + wlen - 1;
                                    column += wlen + 1;
                                    if (column < len) {
                                        char c = metaValue.charAt(column);
                                        if (c == '.') {
                                            ++column;
                                        } else {
                                            error =
                                                    errors.getText("uib.metaValue.badwhere1",
                                                                   new Object[]{adjustedColumn(adjustmentMade, whereClauseStart),
                                                                                originalMetaValue});
                                        }
                                    }
                                }
                            } catch (ExSyntax ex) {
                                error =
                                        errors.getText("uib.metaValue.wheresyntax",
                                                       new Object[]{ws, ex.getLocalizedMessage()});
                            }
                        }
                        if (error == null) {
                            // A negative length, or text that ends right after the bracket, leaves
                            // no end, which is reported as an unterminated where clause.
                            if (whereClauseEnd < 0) {
                                error =
                                        errors.getText("uib.metaValue.badwhere",
                                                       new Object[]{adjustedColumn(adjustmentMade, whereClauseStart),
                                                                    originalMetaValue});
                            } else {
                                whereClause = metaValue.substring(whereClauseStart, whereClauseEnd + 1);
                            }
                        }
                    }
                    if (error == null) {
                        ArrayList newObjects = new ArrayList();
                        for (int i = 0, n=currentObjects.size();i<n;++i) {
                            Object obj = currentObjects.get(i);
                            Object newObject = null;
                            try {
                                // In validation mode classes stand in for objects. The property's
                                // class is looked up, a missing one is an error, and a TypedList
                                // class becomes null so later steps on it are skipped. Any
                                // exception from the callback is reported with the clause, the
                                // property and the message.
                                if (doValidationOnly) {
                                    if (obj != null) {
                                        newObject = mvCallback.getPropertyClass((Class)obj, propertyName);
                                        if (newObject == null) {
                                            error =
                                            errors.getText("uib.metaValue.getpropfailed",
                                                           new Object[] { originalMetaValue, propertyName, "(none)" });
                                        } else if (TypedList.class.isAssignableFrom((Class)newObject)) {
                                            newObject = null;
                                        }                                        
                                    }
                                } else {
                                    newObject = mvCallback.getObjectProperty(obj, propertyName);
                                }
                            } catch (Exception ex) {
                                error =
                                errors.getText("uib.metaValue.getpropfailed",
                                               new Object[] { originalMetaValue, propertyName, ex.getMessage() });
                            }
                            if (error == null) {
                                // Collections with more than one item are flattened in sorted
                                // order. The sort property is the first entry of sortByProperties
                                // for which the first item returns a String. Later items are
                                // inserted before the first key they do not exceed, and items
                                // without a String key get a trailing placeholder key. Example:
                                // keys "b", "a", "b2" give a, b, b2. If the first item has no
                                // String key, the original order is kept.
                                if (newObject instanceof Collection) {
                                    Collection c = (Collection) newObject;
                                    if (c.size() > 1) {
                                        // Sort the items by the first of sortByProperties that the first item has
                                        Iterator iter = c.iterator();
                                        ArrayList sortKeys = null;
                                        int sortBy = -1;
                                        while (iter.hasNext()) {
                                            Object anObject = iter.next();
                                            if (sortBy == -1) {
                                                for (int j=0,jj=sortByProperties.length;j<jj;++j) {
                                                    Object propValue = null;
                                                    try {
                                                        propValue = mvCallback.getObjectProperty(anObject, sortByProperties[j]);
                                                    } catch (IllegalArgumentException ex) {
                                                        // Value not present, nothing to do here, move along
                                                    }
                                                    if (propValue instanceof String) {
                                                        sortKeys = new ArrayList();
                                                        sortKeys.add(propValue);
                                                        newObjects.add(anObject);
                                                        sortBy = j;
                                                        break;
                                                    }
                                                }
                                                if (sortKeys == null) {
                                                    sortBy=-2;
                                                    newObjects.add(anObject);
                                                }
                                            } else if (sortBy == -2) {
                                                newObjects.add(anObject);
                                            } else {
                                                Object propObjValue = null;
                                                try {
                                                    propObjValue = mvCallback.getObjectProperty(anObject, sortByProperties[sortBy]);
                                                } catch (IllegalArgumentException ex) {
                                                    // Value not present, nothing to do here, move along
                                                }
                                                if (propObjValue instanceof String) {
                                                    String propValue = (String)propObjValue;
                                                    boolean wasInserted=false;
                                                    for (int j=0,jj=sortKeys.size();j<jj;++j) {
                                                        String key = (String)sortKeys.get(j);
                                                        if (propValue.compareTo(key) <= 0) {
                                                            sortKeys.add(j, propValue);
                                                            newObjects.add(j, anObject);
                                                            wasInserted=true;
                                                            break;
                                                        }
                                                    }
                                                    if (!wasInserted) {
                                                        sortKeys.add(propValue);
                                                        newObjects.add(anObject);
                                                    }
                                                } else {
                                                    sortKeys.add("zzzzzz");
                                                    newObjects.add(anObject);
                                                }
                                            }
                                        }
                                    } else {
                                        // Empty and one-item collections are added as they are.
                                        newObjects.addAll((Collection) newObject);
                                    }
                                } else {
                                    // Non-collection values, null included, are added as single
                                    // results.
                                    newObjects.add(newObject);
                                }
                            }
                        }
                        if (error == null) {
                            // The where clause is compiled once with this instance as the
                            // callback, then evaluated for each candidate with rootWhereObject set
                            // to that candidate. Candidates whose result is not true are removed.
                            // Validation mode skips filtering.
                            if (whereClause != null && !doValidationOnly) {
                                Expression expr = new Expression (whereClause, this);
                                expr.setSpecialIdCharacter(specialIdCharacter);
                                this.rootWhereClause=whereClause;
                                try {
                                    expr.compile();
                                } catch (ExEval ex) {
                                    error =
                                            errors.getText("uib.metaValue.whereeval",
                                                           new Object[]{whereClause, ex.getLocalizedMessage()});
                                } catch (ExSyntax ex) {
                                    error =
                                            errors.getText("uib.metaValue.wheresyntax",
                                                           new Object[]{whereClause, ex.getLocalizedMessage()});
                                }
                                if (error == null) {
                                    for (Iterator it = newObjects.iterator(); it.hasNext();) {
                                        Object obj = it.next();
                                        OperandToken result = null;
                                        this.rootWhereObject = obj;
                                        try {
                                            result = expr.evaluate();
                                        } catch (ExEval ex) {
                                            error =
                                                    errors.getText("uib.metaValue.whereeval",
                                                                   new Object[]{whereClause, ex.getLocalizedMessage()});
                                        } catch (ExNoValue ex) {
                                            error =
                                                    errors.getText("uib.metaValue.wherenovalue",
                                                                   new Object[]{whereClause, ex.getLocalizedMessage()});
                                        } catch (ExSyntax ex) {
                                            error =
                                                    errors.getText("uib.metaValue.wheresyntax",
                                                                   new Object[]{whereClause, ex.getLocalizedMessage()});
                                        }
                                        if (error!=null) break;
                                        if (!result.getAsBoolean()) {
                                            it.remove();
                                        }
                                    }
                                }
                            }
                            // The filtered set becomes the input of the next step.
                            currentObjects = newObjects;
                        }
                    }
                }
            }
            resultObjects.addAll(currentObjects);
        }
        return error;
    }

    /**
     * Strings, numbers and booleans render as text. So does any object whose class has a public
     * no-argument isPredefined method returning a primitive boolean; only the method's existence
     * and return type are checked, not its result.
     */
    private boolean isRenderableAsString (Object obj) {
        if (obj instanceof String ||
            obj instanceof Number ||
            obj instanceof Boolean) {
            return true;
        }
        // Reflect to see if it is a predefined type
        Method m = null;
        Class[] parameterTypes = new Class[0];
        try {
            m = obj.getClass().getMethod ("isPredefined", parameterTypes);
        } catch (NoSuchMethodException ex) {
        }
        if (m != null) {
            if (m.getReturnType() == Boolean.TYPE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves one element's ui:metaValue. A simple array becomes one shallow clone per result
     * holding its text, and the original is removed, so zero results leave no element. A single
     * simple element needs exactly one non-null renderable result, though zero results remove an
     * optional element. Complex elements are rebuilt from the result objects through the schema.
     * Any error is added to errorBuffer and, outside validation mode, replaces the element's
     * content with a ui error element.
     */
    private void processElement (Element e, XSElementDeclaration elemDecl, XSComplexType complexType, boolean isArray) {
        Attr a = e.getAttributeNodeNS (UIB_NAMESPACE, "metaValue");
        if (a != null) {
            String metaValue = a.getValue();
            String value = "";
            
            String error = null;
            
            // The metaValue attribute's prefix is reused for error elements, so they share its
            // namespace binding.
            String prefix = a.getPrefix();

            // Remove the meta value attribute from the target document, unless only validating
            if (!doValidationOnly) {
                // Removed before any cloning, so clones never carry the attribute; validation mode
                // keeps it.
                e.removeAttributeNode (a);
            }

            // Set before rendering so that xpath() paths starting with ".." resolve against this
            // element.
            currentMetaValueRoot = e;
            
            ArrayList currentObjects = new ArrayList();
            
            error = renderResultingObjects (metaValue, currentObjects);
            if (error==null && !doValidationOnly) {
                int numResults = currentObjects.size();
                Element parent = (Element)e.getParentNode();
                if (complexType == null) {
                    boolean recoverableError = false;
                    if (isArray) {
                        for (int i=0;i<numResults;++i) {
                            Object obj = currentObjects.get(i);
                            // cloneNode(false) copies the element and its attributes without
                            // children. Each clone is inserted before the original, so results
                            // keep their order.
                            Element newElement = (Element)e.cloneNode(false);
                            parent.insertBefore (newElement, e);
                            if (isRenderableAsString (obj)) {
                                DOM.setText (newElement, obj.toString());
                            } else {
                                String anError =
                                    errors.getText("uib.metaValue.nonscalar",
                                                   new Object [] {metaValue, ReflectionUtil.getUnqualifiedName(obj.getClass())});
                                addError (anError);
                                DOM.createChildTextElement (newElement,
                                                            UIB_NAMESPACE, prefix, "error", anError);
                            }
                        }
                        parent.removeChild (e);
                    } else {
                        if (numResults == 0) {
                            int minOccurs = elemDecl.getMinOccurs();
                            if (minOccurs==0) {
                        // OK to remove element
                                parent.removeChild (e);
                            } else {
                                // ISSUE - Come up with a different error
                                error =
                                        errors.getText("uib.metaValue.noobjects",
                                                       new Object [] {metaValue});
                                recoverableError = true;
                            }
                        } else if (numResults == 1) {
                            Object obj = currentObjects.get(0);
                            if (obj == null) {
                                error =
                                        errors.getText("uib.metaValue.nullresult",
                                                       new Object [] {metaValue});
                            } else {
                                if (isRenderableAsString (obj)) {
                                    DOM.setText (e, obj.toString());
                                } else {
                                    error =
                                            errors.getText("uib.metaValue.nonscalar",
                                                   new Object [] {metaValue, ReflectionUtil.getUnqualifiedName(obj.getClass())});
                        }
                            }
                        } else {
                            error =
                                    errors.getText("uib.metaValue.toomany",
                                                   new Object [] {metaValue, new Integer(numResults)});
                        }
                    }
                    // Only a missing required single value is recoverable. A non-empty
                    // defaultOnMetaValueError annotation then becomes the text and clears the
                    // error.
                    if (error!=null && recoverableError) {
                        String errorValue = getAPAttribute(elemDecl, "defaultOnMetaValueError");
                        if (errorValue != null && errorValue.length() > 0) {
                            error = null;
                            DOM.setText (e, errorValue);
                        }
                    }
                } else {
                    // Delete any existing children of this Element
                    while (e.hasChildNodes()) {
                        e.removeChild (e.getFirstChild());
                    }
                    if (isArray) {
                        int i = 0;
                        for (;i<numResults;++i) {
                            Object obj = currentObjects.get(i);
                            Element newElement = (Element)e.cloneNode(false);
                            parent.insertBefore (newElement, e);
                            // On a reflection failure the partly built clone is removed and the
                            // loop stops; the original stays to hold the error element.
                            try {
                                generateChildrenFromObjects (null, null, complexType, newElement, obj);
                            } catch (ReflectionFailure ex) {
                                error =
                                errors.getText("uib.metaValue.getpropfailed",
                                               new Object[] { metaValue, ex.propertyName, ex.getMessage() });
                                parent.removeChild(newElement);
                                break;
                            }
                        }
                        if (error==null) {
                            parent.removeChild (e);
                        }
                    } else {
                        if (numResults == 0) {
                            int minOccurs = elemDecl.getMinOccurs();
                            if (minOccurs==0) {
                        // OK to remove element
                                parent.removeChild (e);
                            } else {
                                error =
                                        errors.getText("uib.metaValue.noobjects",
                                                       new Object [] {metaValue});
                            }
                        } else if (numResults == 1) {
                            Object obj = currentObjects.get(0);
                            if (obj == null) {
                                error =
                                        errors.getText("uib.metaValue.nullresult",
                                                       new Object [] {metaValue});
                            } else {
                                try {
                                    generateChildrenFromObjects (null, null, complexType, e, obj);
                                } catch (ReflectionFailure ex) {
                                    error =
                                    errors.getText("uib.metaValue.getpropfailed",
                                                   new Object[] { metaValue, ex.propertyName, ex.getMessage() });
                                }
                            }
                        } else {
                            error =
                                    errors.getText("uib.metaValue.toomany",
                                                   new Object [] {metaValue, new Integer(numResults)});
                        }
                    }
                }
            }
            // In validation mode the error is only recorded, and the element is left untouched.
            if (error!=null) {
                addError (error);
                if (!doValidationOnly) {
                    // Delete any existing children of this Element
                    while (e.hasChildNodes()) {
                        e.removeChild (e.getFirstChild());
                    }
                    DOM.createChildTextElement (e, UIB_NAMESPACE, prefix, "error", error);
                }
            }
        }        
    }
    
    /**
     * With an element name, a child element is first created under e, using whatever prefix is in
     * scope, and filled instead of e; with a null name, e itself is filled. The type's group
     * decides which children are generated from obj.
     */
    private void generateChildrenFromObjects(String elementName, String ns, XSComplexType complexType, Element e, Object obj)
        throws ReflectionFailure {

        if (elementName != null) {
            String prefix = getPrefixForNamespace (ns, e);
            e = DOM.createChildElement (e, ns, prefix, elementName);
        }
        XSParticle particle = complexType.getParticle();

        if (particle instanceof XSGroup) {
            generateGroupFromObjects ((XSGroup) particle, e, obj);
        } else if (particle instanceof XSElementDeclaration) {
            lgr.severe("Element Particle Not Implemented");
        } else if (particle instanceof XSWildcard) {
            lgr.severe("Wildcard Particle Not Implemented");            
        } else if (particle != null) {
            lgr.severe("Unknown Particle");
        } else {
            lgr.finer("NULL Particle");
        }
    }

    /**
     * Every item is generated, including all alternatives of a choice group, each drawing on the
     * same obj.
     */
    private void generateGroupFromObjects(XSGroup modelGroup, Element node, Object obj)
        throws ReflectionFailure {

        switch (modelGroup.getGroupType()) {
            case 0 :
            case 1 :
            case 2 :
                break;
            default :
                return;
        }
                
        Collection items = modelGroup.getItems();
        Iterator iter = items.iterator();

        while (iter.hasNext()) {
            XSParticle childParticle = (XSParticle)iter.next();
            if (childParticle instanceof XSGroup) {
                generateGroupFromObjects((XSGroup) childParticle, node, obj);
            } else if (childParticle instanceof XSElementDeclaration) {
                generateElementFromObjects ((XSElementDeclaration) childParticle, node, obj);
            } else if (childParticle instanceof XSWildcard) {
                lgr.finer("Wildcard Particle");
            } else if (childParticle != null) {
                lgr.severe("!!!!! Particle Unknown"+childParticle.toString());
            } else {
                lgr.fine("No Particle");
            }
         }
    }

    /**
     * Carries the object, property and element involved in a failed property lookup; getMessage
     * appends them to the base message.
     */
    class ReflectionFailure extends Exception {
        public Object obj;
        public String propertyName;
        public String elementName;
        
        public ReflectionFailure () { super(); }
        public ReflectionFailure (String message) { super (message); }
        @Override
        public String getMessage () {
            return super.getMessage()+", obj="+obj+", propertyName="+propertyName+", elementName="+elementName;
        }
    }
    
    /**
     * Generates the elements for one declaration from a property of obj. The property is named by
     * the propertyName annotation, or else by the element's local name. Named UnknownDataType
     * placeholder types are skipped. An anonymous complex type whose element name contains
     * "Version" past its first character gets a wrapper element filled from obj itself; for
     * example "ServerVersion" qualifies but "Version" does not.
     */
    private void generateElementFromObjects (XSElementDeclaration elemDecl, Element node, Object obj)
        throws ReflectionFailure {

        String elementName = null;
        XSType typeDef;
        QName qn;
        
        if (elemDecl.isReference()) {
            typeDef = elemDecl.getReferenceElementType();
            qn = elemDecl.getReferenceName();
        } else {
            typeDef = elemDecl.getElementType();
            qn = elemDecl.getName();
        }
        if (typeDef instanceof XSComplexType) {
            XSComplexType complexType = (XSComplexType)typeDef;
            QName qct = complexType.getName();
            if (qct != null) {
                String clocalName = qct.getLocalname();
                if (clocalName != null && clocalName.equals("UnknownDataType")) {
                    String cns = qct.getNamespace();
                    if (cns != null && (cns.equals(UNKNOWN_DATATYPE_NS) || cns.equals(AWPX_DEMO_TEST_NS))) {
                        return; // Don't emit these
                    }
                }
            } else {
                QName qnElement = elemDecl.getName();
                String elocalName = qnElement.getLocalname();
                if (elocalName != null && elocalName.indexOf("Version")>0) {
                    String ens = qnElement.getNamespace();
                    generateChildrenFromObjects (elocalName, ens, complexType, node, obj);
                    return;
                }
            }
        }

        Object propValue = null;
        boolean isInvisibleVersioningType = false;
        
        if (qn == null) {
            lgr.severe("Element has no name");
            return;
        }
        if (lgr.isLoggable(Level.FINER)) {
            lgr.finer ("Element Declaration qn="+qn.toString());
        }
        elementName = qn.getLocalname();
        String ns = qn.getNamespace();
        String propertyName = getAPAttribute(elemDecl, "propertyName", elementName);

        try {
            propValue = mvCallback.getObjectProperty(obj, propertyName);
        } catch (IllegalArgumentException ex) {
            // Are we dealing with a version upgrade?
            if (typeDef instanceof XSComplexType) {
                // A missing property on a complex element is accepted when its name is "Version"
                // appended to the unqualified name of obj's class or any superclass; for a class
                // Server that is "ServerVersion". A wrapper element is then filled from obj
                // itself.
                for (Class c=obj.getClass();c!=null;c=c.getSuperclass()) {
                    String fqName = c.getName();
                    String uqName = fqName;
                    int lastDotIndex = fqName.lastIndexOf(".");
                    if (lastDotIndex >= 0) {
                        uqName = fqName.substring(lastDotIndex+1);
                    }
                    String magicVersionName = uqName + "Version";
                    if (propertyName.equals(magicVersionName)) {
                        isInvisibleVersioningType = true;
                        break;
                    }
                }
            }

            if (!isInvisibleVersioningType) {
                // Otherwise ignoreMismatch="true" skips the element silently, and any other value
                // raises ReflectionFailure, which processElement reports.
                String ignoreMismatch = getAPAttribute(elemDecl, "ignoreMismatch");
                if (ignoreMismatch!=null && ignoreMismatch.equals("true")) {
                    return;
                }
                ReflectionFailure rf = new ReflectionFailure (ex.getMessage());
                rf.obj=obj;
                rf.propertyName=propertyName;
                rf.elementName=elementName;
                throw rf;
            }
        }
        if (typeDef instanceof XSComplexType) {
            if (propValue != null) {
                // A TypedList produces one child element per item, and any other value produces
                // one child. A null property produces nothing except the versioning wrapper.
                if (propValue instanceof TypedList) {
                    TypedList tl = (TypedList)propValue;
                    for (int i=0,n=tl.size();i<n;++i) {
                        propValue = tl.get(i);
                        generateChildrenFromObjects (elementName, ns, (XSComplexType)typeDef, node, propValue);
                    }
                } else {
                    generateChildrenFromObjects (elementName, ns, (XSComplexType)typeDef, node, propValue);
                }
            } else if (isInvisibleVersioningType) {
                String prefix = getPrefixForNamespace (ns, node);
                // When no prefix is in scope, a NamespaceGenerator primed with node's declarations
                // supplies one, which is then declared on node.
                if (prefix==null) {
                    NamespaceGenerator nsg = new NamespaceGenerator ();
                    nsg.addNamespaceDefinitions(node);
                    prefix = nsg.getPrefix(ns);
                    DOM.addNamespaceAttr(node, prefix, ns);
                }
                Element vChild = DOM.createChildElement (node, ns, prefix, propertyName);
                this.generateChildrenFromObjects(null, null, (XSComplexType)typeDef, vChild, obj);
            }
        } else if (typeDef instanceof XSSimpleType) {
            if (propValue!=null) {
                String prefix = getPrefixForNamespace (ns, node);
                if (prefix==null) {
                    NamespaceGenerator nsg = new NamespaceGenerator ();
                    nsg.addNamespaceDefinitions(node);
                    prefix = nsg.getPrefix(ns);
                    DOM.addNamespaceAttr(node, prefix, ns);
                }
                QName typeName = typeDef.getName();
                // List items and plain values are written with toString; a QName value for an
                // xs:QName-typed element is written through createChildQNameElement.
                if (propValue instanceof TypedList) {
                    TypedList tl = (TypedList)propValue;
                    for (int i=0,n=tl.size();i<n;++i) {
                        propValue = tl.get(i);
                        String value = propValue.toString();
                        DOM.createChildTextElement (node, ns, prefix, elementName, value);
                    }
                } else if (typeName!=null &&
                           "http://www.w3.org/2001/XMLSchema".equals(typeName.getNamespace()) &&
                           "QName".equals(typeName.getLocalname()) &&
                           propValue instanceof QName) {
                    DOM.createChildQNameElement (node, ns, prefix, elementName, (QName)propValue);
                } else {
                    String value = propValue.toString();
                    DOM.createChildTextElement (node, ns, prefix, elementName, value);
                }
            }
        } else if (typeDef instanceof XSAnyType) {
            lgr.fine("XSAnyType not implemented");
        
        } else if (typeDef == null) {
            lgr.severe("NULL Type Definition");
        } else {
            lgr.severe("Unknown Type Definition");
        }
    }

    /**
     * Performs an XSL Transformation on the current XML Document
     * @return a String containing the result of the transformation.
     */
    public String processSourceWithXSLT() throws UIBuilderException
    {
        // Needs a source, a stylesheet and a compiled transformer, reports each missing one
        // separately, and returns the transformed text.
        if (srcDI == null) {
            String msg = Package.errors.getText("uib.xslt.nosrc");
            throw new UIBuilderException(msg);
        }
        if (styleSheetDI == null) {
            String msg = Package.errors.getText("uib.xslt.noss");
            throw new UIBuilderException(msg);
        }
        if (xsltTransformer == null) {
            String msg = Package.errors.getText("uib.xslt.noxfrm");
            throw new UIBuilderException(msg);
        }
        String outputString = null;
        try {
            outputString = srcDI.transformToString (xsltTransformer);
        } catch (javax.xml.transform.TransformerException ex) {
            String msg = Package.errors.getText("uib.xslt.xfrmx", new Object [] {ex.getMessage()});
            throw new UIBuilderException (msg, ex);
        }           
        return outputString;
    }

	/**
	 * Returns an empty Properties object when no schema is loaded.
	 */
	public Properties getAppInfoAsProperties() {
		Properties p = null;
		if (xss != null) {
			p = xss.getAppInfoAsProperties();
		} else {
			p = new Properties();
		}
		return (p);
	}
	
    /**
     * Deferred resource for a URI under RESOURCE_PREFIX; nothing is opened until getInputStream is
     * called.
     */
    private class BuilderResource implements XSUriResource 
    {

        String m_uri;

        BuilderResource (String uri) {
            m_uri = uri;
        }

        @Override
		public String getEncoding() throws IOException
        {
            // Reports no encoding.
            return null;
        }

        @Override
		public String getFinalURI()
        {
            return m_uri;
        }

        @Override
		public InputStream getInputStream() throws IOException
        {
            // A URI outside the prefix is resolved by the default finder, and m_uri takes its
            // final URI, so getFinalURI reflects that URI only after opening. Prefixed URIs go
            // back to the outer getInputStream.
            if (!m_uri.startsWith(RESOURCE_PREFIX)) {
                XSUriResource realResource = defaultFinder.getResource(m_uri);
                m_uri = realResource.getFinalURI();
                return (realResource.getInputStream());
            } else {
                return UIBuilder.this.getInputStream (m_uri);
            }
        }
        
    }

	/**
	 * Supplies the allowed string values for a named simple type, and takes precedence over the
	 * type's facets when enumerated values are emitted.
	 */
	public static interface Enumerator {
		public Set getStringValues();
	}

	/**
	 * Registers into a static map shared by every instance; a second registration for the same
	 * type replaces the first. Access is synchronized on the map.
	 */
	public static void addEnumerator (QName type, Enumerator en) {
		synchronized (enumerators) {
			enumerators.put (type, en);
		}
	}

	/**
	 * Keyed by type QName, and read under the same lock by getEnumerator.
	 */
	private static Map enumerators = new HashMap();
	
	/**
	 * Returns null when nothing is registered for the type.
	 */
	private static Enumerator getEnumerator (QName type) {
		Enumerator enumerator;
		synchronized (enumerators) {
			enumerator = (Enumerator) enumerators.get (type);
		}
		return (enumerator);
	}
    
}
