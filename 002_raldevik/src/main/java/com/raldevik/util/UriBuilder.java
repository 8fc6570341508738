/*
 * Holds a URI as separate editable parts and rebuilds a java.net.URI from them on demand. A raw
 * string goes through encodeURI, which splits it on ':', '#', '@' and '/', passes the user-info,
 * path-with-query and fragment pieces through StringUtil.urlEncodeExcludedAndHigh, and reparses
 * the reassembled text. setUri then copies that URI's components into the fields. getUri, and
 * through it hashCode, equals and toString, builds a new URI from the current fields on each call,
 * so setter changes show up at once and an invalid combination surfaces only when one of those
 * methods is called.
 */
package com.raldevik.util;

import com.raldevik.util.text.TextManager;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * This class is a worksaver when dealling with URIs.
 */
public class UriBuilder {

    private String originalString = null;
    private URI originalURI = null;
    private String scheme = null;
    private String userName = null;
    private String password = null;
    private String host = null;
    private int port = -1;
    private String path = null;
    private String query = null;
    private String fragment = null;

    private static boolean _apDoNotTranslate;
    private static TextManager errors = Package.errors;

    public UriBuilder() {
    }

    public UriBuilder(String uriStr) throws URISyntaxException {
        originalString = uriStr;
        setUri (encodeURI(uriStr));
    }

    public UriBuilder(URI uri) {
        originalURI = uri;
        setUri(uri);
    }

    public UriBuilder(String scheme, String host) {
        this(scheme, host, -1, "/");
    }

    public UriBuilder(String scheme, String host, int port) {
        this(scheme, host, port, "/");
    }

    /**
     * Only these four parts are set, so user name, password, query and fragment stay null until
     * their setters are called.
     */
    public UriBuilder(String scheme, String host, int port, String path) {
        setScheme(scheme);
        setHost(host);
        setPort(port);
        setPath(path);
    }

    /**
     * userInfo is always null here, so the user name and password held by the builder do not
     * appear in the result. The multi-argument URI constructor quotes illegal characters in each
     * part and throws URISyntaxException for invalid combinations, such as a scheme with a
     * relative path. The query field is passed without the "?" that getQuery adds.
     */
    public URI getUri() throws URISyntaxException {
        String userInfo = null;
        return new URI(scheme, userInfo, host, port, path, query, fragment);
    }

    /**
     * URI's getters return decoded components, so the fields hold unescaped text that getUri
     * quotes again. A URI with no port gives -1, and an opaque URI gives a null host and path.
     */
    private void setUri(URI uri) {
        this.setScheme(uri.getScheme());
        this.setUserInfo(uri.getUserInfo());
        this.setHost(uri.getHost());
        this.setPort(uri.getPort());
        this.setPath(uri.getPath());
        this.setQuery(uri.getQuery());
        this.setFragment(uri.getFragment());
    }

    /**
     * Splits at the first ':'. For example, "bob:pw" gives user "bob" and password "pw". "bob"
     * gives password null, ":pw" gives user null, and "bob:" gives an empty password.
     */
    private void setUserInfo(String userInfo) {
        String u = null;
        String p = null;
        if (userInfo != null) {
            int len = userInfo.length();
            int idx = userInfo.indexOf(':');
            if (idx == -1) {
                idx = len;
            }
            if (idx > 0) {
                u = userInfo.substring(0, idx);
            }
            if (idx < len) {
                p = userInfo.substring(idx + 1);
            }
        }
        this.setUserName(u);
        this.setPassword(p);
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Adds a leading "?" only when the query is non-empty, so this value differs from what
     * setQuery stored.
     */
    public String getQuery() {
        return (query != null && query.length() > 0) ? "?" + query : query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getFragment() {
        return fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    /**
     * Rebuilds the URI on every call, so the hash follows the current fields. A URISyntaxException
     * is rethrown unchecked.
     */
    public int hashCode() {
        int hc = 0;
        try {
            hc = getUri().hashCode();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        return hc;
    }

    /**
     * A builder argument is first turned into its URI. Any other object is compared directly with
     * this builder's URI, so a builder equals a java.net.URI with the same value.
     */
    public boolean equals(Object obj) {
        boolean eq = false;
        try {
            if (obj instanceof UriBuilder) {
                obj = ((UriBuilder)obj).getUri();
            }
            eq = getUri().equals(obj);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        return eq;
    }

    public String toString() {
        String s = null;
        try {
            s = getUri().toString();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        return s;
    }

    /**
     * This attempts to figure out which part of the incoming URI
     * string is allowed to be untranslated and which part isn't.
     * It takes advantage of the fact that URI's allows characters
     * and sequences in places we don't really intend.
     */
    public static URI encodeURI(String uriStr) throws URISyntaxException {

        if (uriStr == null)
        {
            throw new URISyntaxException("(null)", errors.getText(
                            "Null-URI-String"));
        }
        String sch = null;
        String frg = null;

        // The scheme is everything before the first ':' that precedes the fragment, and the fragment is
        // everything after the last '#'. Without such a ':', colonIdx is -1 and spc starts at index 0.
        int colonIdx = uriStr.indexOf(':');
        int hashIdx = uriStr.lastIndexOf('#');
        if (hashIdx >= 0 && colonIdx > hashIdx)
        {
            colonIdx = -1;
        }
        if (colonIdx >= 0)
        {
            sch = uriStr.substring(0, colonIdx);
        }
        if (hashIdx >= 0)
        {
            frg = uriStr.substring(hashIdx+1);
        }
        else
        {
            hashIdx = uriStr.length();
        }
        String spc = uriStr.substring(colonIdx+1, hashIdx);

        int atIndex = spc.indexOf('@');
        int authStart = spc.startsWith("//") ? 2 : 0;
        int authEnd = spc.indexOf('/', authStart);
        int qIdx = spc.indexOf('?', authStart);
        if (qIdx >= 0 && (authEnd < 0 || qIdx < authEnd))
        {
            authEnd = qIdx;
        }
        if (authEnd >= 0 && atIndex > authEnd)
        {
            atIndex = -1;
        }
        String userinfo = null;
        String hostport = null;
        String needEncodePart = null;

        int slashIndex = -1;
        if (atIndex >= 0)
        {
            userinfo = spc.substring(0, atIndex);
            slashIndex = spc.indexOf('/', atIndex);
        }
        else if (spc.startsWith("//"))
        {
            slashIndex = spc.indexOf('/', 2);
        }
        else
        {
            slashIndex = spc.indexOf('/');
        }
        // hostport is appended as-is, without encoding. needEncodePart is the path plus any query,
        // starting at the slash.
        if (slashIndex >= 0)
        {
            hostport = spc.substring(atIndex+1, slashIndex);
            needEncodePart = spc.substring(slashIndex);
        }
        else
        {
            hostport = spc.substring(atIndex+1);
        }
        String encUserInfo = StringUtil.urlEncodeExcludedAndHigh(userinfo);
        String encNeedEncodePart = StringUtil.urlEncodeExcludedAndHigh(needEncodePart);
        String encfrg = StringUtil.urlEncodeExcludedAndHigh(frg);
        
        StringBuilder sb = new StringBuilder();
        if (sch != null)
        {
            sb.append(sch + ":");
        }
        if (encUserInfo != null)
        {
            sb.append(encUserInfo + "@");
        }
        if (hostport != null)
        {
            sb.append(hostport);
        }
        if (encNeedEncodePart != null)
        {
            sb.append(encNeedEncodePart);
        }
        if (encfrg != null)
        {
            sb.append("#" + encfrg);
        }
        String u = sb.toString();
        URI uri = new URI(u);
        // Do not attempt to parse the authority of an opaque URI;
        // server authority parsing is only applied to hierarchical ones.
        if (uri.isOpaque()) {
            return uri;
        }
        else {
            // parseServerAuthority throws URISyntaxException when the authority cannot be read as
            // user info, host and port.
            return uri.parseServerAuthority();
        }
    }

    /**
     * This method is like the URL.toURI() method.
     */
    public static URI newURI(java.net.URL url) throws URISyntaxException {
        // Illegal characters are quoted, and escapes already in the URL are kept.
        return encodeURI(url.toString());
    }

    /**
     * Return the name of the current host.
     */
    public static String getLocalHostName() throws UnknownHostException {
        // getLocalHost throws UnknownHostException when the local host name cannot be resolved to
        // an address.
        return java.net.InetAddress.getLocalHost().getHostName();
    }

}
