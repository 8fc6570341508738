package com.raldevik.util;

import com.raldevik.util.text.TextManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Helper methods for locating and manipulating resources.
 * A resource is located through the class loader of an assembly class.
 */
public class Resources
{
	/**
	 * Marker field; not referenced in code.
	 */
	private static boolean _apDoNotTranslate;

	/**
	 * Description of the error messages, fetched with TextManager.
	 */
	private static TextManager errors = Package.errors;

	/**
	 * Prevent instantiation since this class provides only static utilities.
	 */
	private Resources()
	{
	}

	/**
	 * Locates a resource by name for the assembly class.
	 * <p>
	 * This returns a URL of the resource within the assembly class.  If you expect to have multiple
	 * resources of this name, you should use getResources().
	 * <p>
	 * @param name the resource name (without a leading "/")
	 * @param cls not null
	 * <p>
	 * @return the resource URL, null if not found or if cls has no class loader
	 *
	 * @throws IllegalArgumentException when cls is null
	 *
	 * @see java.lang.ClassLoader#getResource
	 */
	public static ResourceURL getResource(String name, Class cls)
	{
		if(cls == null)
		{
			throw new IllegalArgumentException(errors.getText("Class-is-null"));
		}
		ClassLoader loader = cls.getClassLoader();
		// Classes from the bootstrap loader have no class loader, so null is returned instead of
		// searching.
		if(loader == null)
		{
			return null;
		}
		// The name is passed unchanged; ClassLoader names are absolute and take no leading "/".
		URL url = loader.getResource(name);
		return url == null ? null : new ResourceURL(url);
	}
	
	
 	/**
	 * Locates all resources of the given name visible to the class loader
	 * of the assembly class.
	 * @param name the resource name (without a leading "/")
	 * @param cls not null
	 * @return a list of ResourceURLs of the resource, empty if none are found,
	 *  null if cls has no class loader
	 * @throws IllegalArgumentException when cls is null
	 * @see java.lang.ClassLoader#getResources
	 */
	public static List getResources(String name, Class cls) throws IOException
	{
		if(cls == null)
		{
			throw new IllegalArgumentException(errors.getText("Class-is-null"));
		}

		ClassLoader loader = cls.getClassLoader();
		if(loader == null)
		{
			return null;
		}

		// Entries come in the class loader's search order.
		Enumeration resources = loader.getResources(name);
		ArrayList retval = new ArrayList();
		while(resources.hasMoreElements())
		{
			URL url = (URL) resources.nextElement();
			// A null URL still takes a slot, so the list size equals the number of enumerated
			// elements.
			retval.add(url == null ? null : new ResourceURL(url));
		}
		return retval;
	}

	/**
	 * Locates a resource by name for the assembly class.
	 *
	 * @param name the resource name (without a leading "/")
	 * @param cls not null
	 *
	 * @return an InputStream for reading the resource, null if cls has no class loader
	 *
	 * @throws IllegalArgumentException when cls is null
	 *
	 * @see java.lang.ClassLoader#getResourceAsStream
	 */
	public static InputStream getResourceAsStream(String name, Class cls)
	{
		if(cls == null)
		{
			throw new IllegalArgumentException(errors.getText("Class-is-null"));
		}
		ClassLoader loader = cls.getClassLoader();
		if(loader == null)
		{
			return null;
		}
		return FullyBufferedInputStream.bufferStream(loader.getResourceAsStream(name));
	}

	/**
	 * Locates a resource by name through the system class loader.
	 * The class is only checked for null.
	 *
	 * @param name the resource name (without a leading "/")
	 * @param cls not null
	 *
	 * @return an InputStream for reading the resource
	 *
	 * @throws IllegalArgumentException when cls is null
	 *
	 * @see java.lang.ClassLoader#getSystemResourceAsStream
	 */
	public static InputStream getSystemResourceAsStream(String name, Class cls)
	{
		if(cls == null)
		{
			throw new IllegalArgumentException(errors.getText("Class-is-null"));
		}
		// The lookup uses the system class loader whatever class is passed.
		return ClassLoader.getSystemResourceAsStream(name);
	}


	/**
	 * Locates a resource (containing a template for example) by name in the
	 * classpath and return it as a string.
	 *   This is a convenience method that opens an InputStream and loads the input
	 * stream into an String - useful for reading templates or other scripts from 
     * jar files. A leading xml declaration, such as <?xml version=
     * "1.0" encoding="UTF-8"?> is removed, so the entire file is not returned.
	 * <p>
	 * @param String templName: the name of the resourced strings file.
	 * @param Class  cl: the Class from which the loading will occur.
	 * <p>
	 * @return String - the content of the template or null if none found.
	 * @throws IOException if reading the resource fails
	 * @see getResourceAsStream
	 */
	public static String getResourceAsString(String templName, Class cl)
		throws RuntimeException, IOException
	{
		InputStream is = getResourceAsStream(templName, cl);
		// Null also when the assembly class has no class loader.
		if(is == null)
		{
			return null;
		}
		try
		{
			StringBuffer strBuf = new StringBuffer();
			// No charset is given, so the bytes are decoded with the platform default encoding.
			InputStreamReader rdr = new InputStreamReader(is);
			int len;
			final int BUF_LEN = 2048;
			char [] charBuf = new char[BUF_LEN];
			while((len = rdr.read(charBuf, 0, BUF_LEN)) != -1)
			{
				strBuf.append(charBuf, 0, len);
			}
			String templateStr = strBuf.toString();
			// The test trims but the cut does not, so whitespace before the declaration is removed
			// with it, while the text after "?>" keeps its leading line break. Example: "<?xml
			// version=\"1.0\"?>\n<a/>" becomes "\n<a/>".
			if(templateStr.trim().startsWith("<?xml"))
			{
				int p = templateStr.indexOf("?>");
				templateStr = templateStr.substring(p+2);
			}
			return templateStr;
		}
		finally
		{
			// Closed on a normal return and on a read failure alike.
			is.close();
		}
	}

	/**
	 * Locates a service of the specified resource name for the assembly class.
	 * This will add a services prefix to the resource name and search the 
	 * classpath to locate it.  This is specific based on the META-INF
	 * service contract to provide alternate implementations for "interfaces".
	 * See the j2se docs for more details.
	 * <p>
	 * @param String name, when not null, is the services interface targeted.
	 * @param Class cls, when not null, is the ClassLoader used.
	 * <p>
	 * @return an InputStream for reading the resource.
	 * <p>
	 * @throws IllegalArgumentException when cls is null
	 * @see java.lang.ClassLoader#getResourceAsStream
	 */
	public static InputStream getServicesResourceAsStream(String name, Class cls)
	{
		// The same lookup as getResourceAsStream, with the services prefix added.
		return getResourceAsStream(addServicesDir(name), cls);
	}
	
	
	/**
	 * Just pre-pends the service directory to the name.
	 * <p>
	 * @param String name.
	 * <p>
	 * @return name with "META-INF/services/" pre-pended.
	 *
	 */
	static String addServicesDir(String name)
	{
		// name is not checked; a null name gives "META-INF/services/null" through string
		// concatenation.
		return "META-INF/services/" + name;
	}
	
	/**
	 * Locates a resource by name for the assembly class.
	 * <p>
	 * This returns a URL of the resource within the assembly class.  If you expect to have multiple
	 * resources of this name, you should use getResources().
	 * <p>
	 * @param name the resource name (which does NOT need to start with "/")
	 * @param cls not null
	 * <p>
	 * @see getResource
	 */
	public static ResourceURL getServicesResource(String name, Class cls)
	{
		return getResource(addServicesDir(name), cls);
	}

	/**
	 * Locates all resources by name for the assembly class.
	 * <p>
	 * This returns a URL of the resources within the assembly class.
	 * <p>
	 * @param name the resource name (which does NOT need to start with "/")
	 * @param cls not null
	 * <p>
	 * @see getResources
	 */
	public static List getServicesResources(String name, Class cls) throws IOException
	{
		return getResources(addServicesDir(name), cls);
	}

	/**
	 * Locates a services resource by name through the system class loader.
	 * The class is only checked for null.
	 *
	 * @param name the resource name (which does NOT need to start with "/")
	 * @param cls not null
	 *
	 * @return an InputStream for reading the resource
	 *
	 * @throws IllegalArgumentException when cls is null
	 *
	 * @see java.lang.ClassLoader#getSystemResourceAsStream
	 */
	public static InputStream getServicesSystemResourceAsStream(String name, Class cls)
	{
		// Uses the system class loader; cls is only checked for null.
		return getSystemResourceAsStream(addServicesDir(name), cls);
	}
}
