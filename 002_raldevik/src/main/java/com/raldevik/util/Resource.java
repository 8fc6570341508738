package com.raldevik.util;

import com.raldevik.util.text.TextManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Resource holds the data to specify the name of a resource and it's
 * assembly class.  The resource name should be a fully qualifed path without
 * a leading "/", meaning it is assumed to be relative to the jar or folder
 * of the assembly class.
 */
public class Resource
{
	private String m_resourceName;
	private Class m_assemblyClass;
	
	/**
	 * Description of the error messages, fetched with TextManager.
	 */
	private static TextManager errors = Package.errors;

	
	/**
	 * Constructor for Resource.
	 * <p>
	 * @param name null name not allowed.
	 * @param assemblyClass null assemblyClass not allowed.
	 * <p>
	 * @throws IllegalArgumentException if name or assemblyClass is null.
	 */
	public Resource(String name, Class assemblyClass)
	{
		// Both checks run before any field is set, so an instance never holds a null name or
		// class; the getters rely on this.
		if(name == null)
			throw new IllegalArgumentException(errors.getText("Illegal-null-name"));
		if(assemblyClass == null)
			throw new IllegalArgumentException(errors.getText("Illegal-null-assemblyClass"));

		m_resourceName = name;
		m_assemblyClass = assemblyClass;
	}
	
	
	/**
	 * Gets the name of the resource.
	 * @return the name of the resource, a non-null String.
	 */
	public String getResourceName()
	{
		return m_resourceName;
	}
	
	
	/**
	 * Gets a string representation of the Resource.
	 * @return the name of the resource.
	 */
	public String toString()
	{
		return m_resourceName;
	}

	
	/**
	 * Gets the assembly class.
	 * Use this with the resource name to locate this resource for
	 * reading or locating the Resource as a URL.
	 * @return the assembly Class, a non-null Class.
	 */
	public Class getAssemblyClass()
	{
		return m_assemblyClass;
	}
	
	
	/**
	 * Gets the URL of the resource.
	 * @return the URL of the resource.
	 */
	public ResourceURL getResource()
	{
		// Null when the resource is not found or when the assembly class has no class loader, as
		// for classes from the bootstrap loader.
		return Resources.getResource(m_resourceName, m_assemblyClass);
	}
	
	
	/**
	 * Gets an InputStream for reading the resource.
	 * @return the InputStream.
	 */
	public InputStream getResourceAsStream()
	{
		// Null when the assembly class has no class loader.
		return Resources.getResourceAsStream(m_resourceName, m_assemblyClass);
	}
	
	
	/**
	 * Gets the list of all resources of this name visible to the class loader
	 * of the assembly class.
	 * @return a list of ResourceURLs for this resource name, empty if none are found,
	 *  null if the assembly class has no class loader.
	 * @see Resources#getResources
	 */
	public List getResources() throws IOException
	{
		// Each call builds a new list.
		return Resources.getResources(m_resourceName, m_assemblyClass);
	}
	

}
