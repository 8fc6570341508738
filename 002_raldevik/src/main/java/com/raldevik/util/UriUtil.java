package com.raldevik.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * <p>Utility class for canonicalizing Files into file: URIs.
 */

public final class UriUtil
{

    private UriUtil() {
    }

    /**
     * Canonicalize a File object and turns it into a URI. The net effect is that
     * a java.io.File separator character is turned into a forward slash (/),
     * and absolute paths are preceded with file://.
     * The File is not required to exist in the filesystem for it to be
     * translated into a URI of this form, it stays the file://absolute/path format.
     * @param file represents a possible a file or directory
     * @return String URI
     */
    public static String fileToUri(File file)
    {
        // Compliance checking is off, so the result is the plain slash-converted path.
        return buildUri (file, false);
    }

    /**
     * Canonicalize a File object and turns it into a URI after it has been canonicalized
     * with java.io.File.getCanonicalPath().
     * @param file  represents a possible a file or directory
     * @return String URI
     * @throws IOException failed to canonicalize
     */
    public static String fileToCanonicalUri(File file) throws IOException
    {
        // This resolves "." and ".." and consults the filesystem, which is where the IOException
        // comes from.
        String canonicalPath = file.getCanonicalPath();
        return buildUri (new File(canonicalPath), false);
    }

    /**
     * Takes a path that may possibly be a file or a directory and returns it in the
     * canonicalized URI format.  This method does not canonicalize the path itself, only
     * the contents (e.g. the path is not tested for existence).
     * @param path absolute path
     * @return String URI
     */
    public static String pathToUri(String path)
    {
        // A relative path stays relative and gets no file: prefix.
        return buildUri (new File(path), false);
    }

    /**
     * Canonicalizes a path that could be a file or a directory and returns it in the
     * canonicalized URI format.  The path is canonicalized (it must exist in the filesystem
     * in order to canonicalized).  The canonicalization process is a java.io.File
     * feature that:
     * <U><LI>Converts slashes to system dependent separator characters</LI>
     *    <LI>Resolves .. and . indirections</LI>
     *    <LI>Converts drive letters to uppercase on Win32 platforms</LI></U>
     * @param path Absolute path
     * @return String URI
     * @throws IOException failed to canonicalize
     */
    public static String pathToCanonicalUri(String path) throws IOException
    {
        return fileToCanonicalUri(new File(path));
    }

    /**
     * Canonicalize the file path for URI.
     * @param file The File object to canonicalize
     * @return The canonicalize path URI
     */

    private static String canonicalizeFilePath(File file)
    {
        // Only separators are changed and no percent-escaping happens here, so spaces and other
        // characters the URI grammar rejects pass through unchanged.
        String path;

        path = file.getPath();                 // Retrieve the file's pathname

        if(File.separatorChar != '/')  // Replace backslashes with slashes
        {
            path = path.replace(File.separatorChar, '/');
            // Convert drive letters to lowercase
            if((path.indexOf(':') == 1))
            {
                // Only the drive letter in position 0 is lowered: "C:/Dir" becomes "c:/Dir".
                String driveSpec = path.substring(0, 1).toLowerCase();
                path = driveSpec + path.substring(1, path.length());
            }
        }

        if(file.isAbsolute())  // If file is absolute, prepend file:
        {
            if(path.startsWith("/"))
                path = "file://" + path;
            else
                path = "file:///" + path;
        }

        // isDirectory consults the filesystem, so a path that does not exist gets no trailing
        // slash.
        if(file.isDirectory()) // If directory, append slash
        {
            if(!path.endsWith("/"))
                path = path + "/";
        }

        return path;
    }

    /**
     * <p>Build a proper URI that meets URI grammatical specifications.
     * @param file The File object to build a URI for.
     * @param checkCompliance If an actual check of URI compliance
     * should be done, escaping the path if it fails.
     * @return The URI
     */
    private static String buildUri (File file, boolean checkCompliance)
    {
        String path = canonicalizeFilePath(file);

        if (! checkCompliance)
            return path;

        try
        {
            // The parse only validates. The parsed URI is discarded, and the unescaped string is
            // returned whenever it parses.
            new URI(path);
            // OK
        }
        catch(URISyntaxException e)
        {
            // Each name segment is percent-encoded and the result goes through
            // canonicalizeFilePath again, so it gets the same file: prefix and slash handling as
            // the unencoded form.
            path = encodePath(file) + (file.isDirectory() ? "/" : "");
            path = canonicalizeFilePath(new File(path));
        }
        return path;
    }

    /**
     * URL-encodes each name of the file's path, keeping the root as it is.
     * @param file File to encode path for.
     * @return The converted name
     */
    private static String encodePath(File file)
    {
        // The recursion climbs to the root, whose parent is null. The root stays unencoded and
        // loses its trailing separator so the '/' joined below is not doubled: "C:\" becomes "C:"
        // and "/" becomes "". For a relative file, the topmost name is treated as the root and is
        // left unencoded.
        File parent = file.getParentFile();
        if (parent == null)
        {
            String val = file.toString();
            if (val.endsWith(File.separator))
                return val.substring(0, val.length() - 1);
            else
                return val;
        }
        else
        {
            return encodePath(parent) + '/' + StringUtil.urlEncode(file.getName());
        }
    }

    /**
     * This method takes a base URI and adds a relative path to it.
     * @param base base URI
     * @param path relative path
     * @return URI with relative path appended
     */
    public static URI appendRelativePath(URI base, String path)
    {
        URI rval;
        if (path.startsWith("/"))
            path = path.substring(1);
        if (!path.endsWith("/"))
            path += "/";

        // version that throws exception with
        // invalid URI pathnames.
        rval = base.resolve(path);
        return rval;
    }

    /**
     * This method takes a base URI and adds a relative path to it.
     * @param base base URI
     * @param path relative path
     * @return URI with relative path appended
     */
    public static String addRelativePath(URI base, String path)
    {
        return appendRelativePath(base,path).toString();
    }

    /**
     * This method takes a base URI and adds a relative path to it.
     * @param base base URI
     * @param path relative path
     * @return URI with relative path appended
     */
    public static URI appendPathToDir(URI base, String path)
    {
        URI rval;
        if (path.startsWith("/"))
            path = path.substring(1);

        String basePath = base.getPath();
        if (basePath != null && ! base.getPath().endsWith("/"))
        {
            // base must end with "/" in order for the final segment
            // to be treated as a directory.
            try
            {
                base = new URI(base.toString()+"/");
            }
            catch(URISyntaxException ue)
            {
                // If the slashed base will not parse, the path is made absolute, so it resolves
                // from the authority root instead.
                path = "/" + path;
            }
        }

        // version that throws exception with
        // invalid URI pathnames.
        rval = base.resolve(path);

        return rval;
    }

    /**
     * This method takes a base URI and adds a relative path to it.
     * @param base base URI
     * @param path relative path
     * @return URI with relative path appended
     */
    public static String addPathToDir(URI base, String path)
    {
        return appendPathToDir(base, path).toString();
    }


    /**
     * <p>Given a positional URI string that is possibly invalid or is a File URI that is not
     * conforming to the file URI grammar this will  build the URI that handles these
     * non-conforming cases.  This should be used only for cases where URI are
     * treated positionally and not to be used for discrete matching or comparison.
     *
     * <ol>
     * <li>If this is a file URI without a host, the canonical file for its path is built.</li>
     * <li>A URI is created for that file, escaping illegal characters if needed.</li>
     * <li>If the path cannot be canonicalized, the string passed in is used.</li>
     * </ol>
     *
     * @param uriString the URI string to build a URI for
     * @return The built URI
     * @throws URISyntaxException URI grammar violation
     */
    public static URI buildUri (String uriString) throws URISyntaxException
    {
        // Strings without a file: prefix go straight to the URI constructor and may throw.
        if  (uriString.startsWith("file:"))
        {
            try
            {
                String fileName = uriString.substring("file:".length());
                // 1) check for odd-ball ? E.g. file://c:/dir1/dir2
                // Actually this would be file:///c:/dir1/dir2 but
                // this saves it from being caught
                if (fileName.startsWith("///"))
                {
                    // "///c:/dir" becomes "/c:/dir". The empty host is dropped and one leading
                    // slash is kept.
                    fileName = fileName.substring(2);
                }

                // 2) check for usage of "/C:/dir1" if on Win32
                if ( (fileName.length() > 3) && (fileName.charAt(0) == '/') && (File.separatorChar == '\\') &&
                     (Character.isLetter(fileName.charAt(1))))
                {
                    // On a '\\' separator system, "/C:/dir" loses its slash so File reads "C:/dir"
                    // as a drive path. The length test guarantees that characters 1 and 2 exist.
                    if (fileName.charAt(2) == ':')
                        fileName = fileName.substring(1);
                }

                // 3)  if the filename is not file://somehost/dir1/file.ext, build the URI
                if (! (fileName.startsWith("//")))
                {
                    // Only host-less file URIs are rebuilt, while "//host/..." passes through
                    // unchanged. If canonicalizing throws, the original string is used. Compliance
                    // checking is on here, so illegal characters get encoded.
                    File file = new File(fileName);
                    uriString = buildUri(file.getCanonicalFile(), true);
                }
            }
            catch(IOException io)
            {
                // nothing
            }
        }
        return new URI(uriString);
    }

    /**
     * This method takes a base URL and replaces the context path part with a new path.
     * If the URL cannot be parsed as a URI, the path is replaced by string search.
     * @param baseURL base URL
     * @param path new context path of the URL
     * @return URL with updated context path
     */
    public static String replacePath(String baseURL, String path)
    {
        String newPath;
        try     // trying to create new URL using absolute path
        {
            URI base = new URI(baseURL);
            URI newURI = new URI(base.getScheme(), base.getAuthority(), path, null, null);
            newPath = newURI.toString();
        }
        catch ( URISyntaxException e )     // using slow method from now...
        {
            if (!path.startsWith("/"))
                path = "/" + path;

            int index = baseURL.indexOf("//");  // skip the protocol
            index = index == -1 ? 0 : index + 2;
            index = baseURL.indexOf("/", index);
            if (index == -1)
            {
                newPath = baseURL + path;
            }
            else
            {
                newPath = baseURL.substring(0, index) + path;
            }
        }
        return newPath;
    }

    /**
     * This method takes a base URI and returns the host portion of the URI.
     * @param uri base URI
     * @return host portion of URI
     */
    public static String getHostPortion(URI uri)
    {
        String rval;

        if (uri.getAuthority() != null)
        {
            rval = uri.getScheme() + "://" +
                uri.getAuthority() + "/";
        }
        else
        {
            rval = uri.toString();
        }

        return rval;
    }


    /**
     * This method takes a base URL and returns the host portion of the URI.
     * If the URL cannot be parsed as a URI, the host portion is found by string search.
     * @param url base URL
     * @return host portion of URL
     */
    public static String getHostPortion(String url)
    {
        String hostPart;
        try       // creating URI for the url
        {
            URI base = new URI(url);
            hostPart = getHostPortion(base);
        }
        catch (URISyntaxException e)    // invalid URI - using slow method
        {
            // The '/' after the host is kept, to match the URI branch. With no '/', the whole url
            // is returned.
            int index = url.indexOf("//");  // skip the protocol
            index = index == -1 ? 0 : index + 2;
            index = url.indexOf("/", index);
            if (index == -1)
                hostPart = url;
            else
                hostPart = url.substring(0, index + 1);
        }
        return hostPart;
    }

    /**
     *  Extracts the path component plus the query part, if any.  When the
     *  goal is to find the path minus the query, you should call the
     *  getPath(String) method.  This method will return all of the elements
     *  after the host/protocol/port portion.  Examples:
     *  <ol>
     *  <li><b>Path only</b>
     *  <UL><CODE>http://host:port/path/path -> /path/path</CODE><BR>
     *  <CODE>https://host:port/ -> /</CODE><BR>
     *  <CODE>smtp://host:port -> <EMPTY STRING></CODE>
     *  </UL></li>
     *  <li><b>Path followed by a query</b>
     *  <UL><CODE>http://host:port/path/?query -> /path/?query</CODE><BR>
     *  <CODE>https://host:port/?query=value -> /?query=value</CODE></UL>
     *
     *  <li><b>Just a query</b>
     *  <UL><CODE>http://host:port/?query=value -> /?query=value</CODE><BR>
     *  <CODE>https://host:port/?query -> /?query</CODE></UL></li>
     *  </ol>
     *
     *  Solution notes:  The result starts at the first "/" found at least three
     *                   characters after the first ":".  If there is no ":", null
     *                   is returned; if no such "/" is found, the result is the empty string.
     *
     *  @param urlString String to carve.
     *  @return Path and parameters component.
     */
    public static String getPathAndQuery(String urlString)
    {
        // Quick way out
        if (urlString == null)
            return null;

        // Find the "/" that follows the scheme and "//"
        int colonIdx = urlString.indexOf(':');
        if (colonIdx < 0)
            return null;

        int pathStart = urlString.indexOf('/', colonIdx+3);
        if (pathStart < 0)
            return "";

        return urlString.substring(pathStart);
    }

    /**
     *  Extracts out the path portion of the URI.  This should always begin
     *  with a "/" unless it is the root path which will be just "/".  Special
     *  query characters are removed.  For example:
     *  <UL>
     *  <PRE>
     *  /path/?args --> /path/
     *  /default --> /default
     *  /path/file.html --> /path/file.html
     *  .../servlet?arg=value --> .../servlet
     *  </PRE>
     *  </UL>
     *
     *  @param URLPath path
     *  @return Path
     */
    public static String getPath(String URLPath)
    {
        // Quick way out
        if (URLPath == null)
            return null;

        // Need to determine index of query start, if applicable
        // and cut at that point.  If there is no query, use the end
        // of string.
        int queryStart = URLPath.indexOf('?');
        // Without a '?', a '#' fragment stays in the result.
        queryStart = (queryStart == -1) ? URLPath.length() : queryStart;
        return URLPath.substring(0,queryStart);
    }

    /**
     *  Extracts the scheme/protocol, hostname, and port portion of the URI only.  That
     *  is, everything before the path and query, without trailing slashes.  It is not very
     *  intelligent and if the url is incorrectly constructed, you will most likely
     *  receive odd results.
     *
     *  @param url URI
     *  @return Scheme, host, port portion.
     */
    public static String getProtocolHostPort(String url)
    {
        if (url == null)
            return null;

        String uriPathOnly = UriUtil.getPathAndQuery(url);
        // A null result means there is no ':', so the input is returned whole.
        if (uriPathOnly == null)
            return url;
        else if (uriPathOnly.trim().equals("/") || uriPathOnly.trim().equals(""))
            return UriUtil.trimTrailingSlashes(url);

        // Find index of path and carve string to that index only.
        return UriUtil.trimTrailingSlashes(url.substring(0, url.length() - uriPathOnly.length()));
    }

    /**
     * This method takes a path and returns the last segment of the path. If
     * there are trailing slashes, they will be ignored.
     * @param url URL to extract the last path segment of.
     * @return Last segment of the URL path
     */
    public static String getLastPathSegment(String url)
    {
        // "url" may likely include a query
        // So strip that off
        String path = UriUtil.getPath(StringUtil.trim(url));
        if (path == null)
            return null;

        url = UriUtil.trimTrailingSlashes(path);
        // With no '/', lastIndexOf gives -1 and the whole string is returned. "/a/b/" gives "b".
        int segStart = url.lastIndexOf('/')+1;
        return url.substring(segStart);
    }

    /**
     * This method will trim the URL and remove any trailing '/' characters from the end of
     * the URL (this should not include the host).
     * @param url URL to trim
     * @return URL without trailing slashes
     */
    public static String trimTrailingSlashes(String url)
    {
        url = StringUtil.trim(url);
        if (url == null)
            return url;

        while ( (url.length() > 0) && (url.lastIndexOf('/') == (url.length()-1)) )
        {
            url = url.substring(0,url.length()-1);
        }
        return url;
    }

    /**
     * Combines base path and a relative path.  Ensures only one extra path (/)
     * separator is used.  Also, no query or fragment information should be included.
     * eg. combinePaths ("/path/", "/relativePath1") --> "/path/relativePath1",
     *     combinePaths ("/path", "relativePath") --> "/path/relativePath"
     *
     * @param basePath base path
     * @param relPart relative path
     * @return Combined path
     */
    public static String combinePaths(String basePath, String relPart)
    {
        // Handle null relative path
        if (relPart == null)
            return basePath;

        // Only one slash on each side is checked: "/p//" with "/x" gives "/p//x".
        boolean trailingSlash = basePath.endsWith("/");
        boolean leadingSlash = relPart.startsWith("/");

        // If they are the same, we'll just remove the doubled up slash.
        if (trailingSlash &&
            leadingSlash)
        {
            // Capacity is one less because one of the two slashes is dropped.
            StringBuffer combined = new StringBuffer(basePath.length()+relPart.length()-1);
            combined.append(basePath);
            combined.deleteCharAt(basePath.length()-1);
            combined.append(relPart);
            return combined.toString();
        }

        // If both do not have slashes, need to add a slash between them.
        if (!trailingSlash &&
            !leadingSlash)
        {
            StringBuffer combined = new StringBuffer(basePath.length()+relPart.length()+1);
            combined.append(basePath);
            combined.append('/');
            combined.append(relPart);
            return combined.toString();
        }

        // should be 1 of each, so simply append them
        return (basePath+relPart);
    }

    /**
     * Given a host name, return the "short" host name.  That is, return the
     * first of the dotted names.  If host name is an IP address, cannot
     * do anything, so return the original host name.
     * @param hostName Supplied host name to chop up.
     * @return Short form of host name
     */
    public static String getShortHostName(String hostName)
    {
        String shortHostName = hostName;

        // Host name might be an IP address.  If so, just return it.
        if (!UriCanonicalizer.isHostIpPattern(hostName))
        {
            // If no dots found, keep the whole host name
            int firstdot = hostName.indexOf('.');
            if (firstdot != -1)
            {
                shortHostName = hostName.substring(0,firstdot);
            }
        }

        return shortHostName;
    }

    /**
     * Synthesized a friendly, unique name only.  An given a URI:
     * <PRE>
     *   http://www.dot.gov/foo
     *   http://www.dot.gov:8080/test
     *   https://localhost:8500/
     * </PRE>
     * this should return
     * <PRE>
     *   www:80
     *   www:8080
     *   localhost:8500
     * </PRE>
     *  The "port" portion does not have to be an entry within a service
     *  description or wsdl document and should only be used for utility
     *  purposes  (such as naming a container unfriendly name).
    *   @param baseAddr URI portion to build a name for.
     *  @return a "short" name to use
     */
    public static String getContainerFriendlyName(URI baseAddr)
    {
        String shortHostName = getShortHostName(baseAddr.getHost());
        int port = baseAddr.getPort();
        // A missing port becomes 443 only for https. Every other scheme gets 80.
        if (port == -1)
            port = ("https".equals(baseAddr.getScheme())) ? 443 : 80;

        return shortHostName + ":" + port;
    }
}
