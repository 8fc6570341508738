package com.raldevik.util.xml.digester;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.utils.ErrorList;

import org.w3c.dom.Node;

/**
 * creates an instance of a DigesterConfigurable given the name
 * of its class.  
 * 
 */
public class ByNameObjectFactory
    implements ObjectFactory
{
    /**
     * create a factory that will create instances of the class
     * named by 'name'.
     * @param name the name of the class to instantiate
     */
    public ByNameObjectFactory(String name)
    {
        this.name = name;
    }

    /**
     * create an instance of a DigesterConfigurable object by simply
     * calling the default constructor (which must be defined) 
     * and then calling the configure() method.
     * @param dig the Digester that is requesting this factory create an instance
     * @param node the node the digester is currently configuring.
     * @return an object created from the factory
     * @see DigesterConfigurable
     */
    public Object newInstance(Digester dig, Node node)
    {
        DigesterConfigurable d = null;
        try
        {
            // Returns null after a fatal error when the class cannot be loaded or built;
            // configure() runs only on an instance that was created.
            d = (DigesterConfigurable)instantiate(dig,node);
            if (d != null)
            {
                d.configure(dig, node);
            }
        }
        catch (ClassCastException e)
        {
        	// This also catches a ClassCastException thrown from inside configure(), which is then
        	// reported as a wrong type too.
        	wrongTypeError(dig,node,"DigestConfigurable");
        }
        return d;
    }

	/**
	 * instantiate the class.
	 * By default this just calls Class.newInstance() but can be
	 * overridden to provide alternative means for instantiating.
	 * @param dig the calling Digester.  this can be used to
	 *   report errors if an Exception was thrown and to also
	 *   create an object if an Exception is thrown 
	 * @param node the calling node
	 * @return the instantiated object
	 */
	protected Object instantiate(Digester dig, Node node)
	{
		try
		{
			// klass is set only once loading succeeds, so getClassName() gives "(null class)" if
			// this fails.
			klass = Class.forName(name);
			// Needs an accessible no-argument constructor; an exception thrown by that constructor
			// is not caught here.
			return klass.newInstance();
		}
		catch (ClassNotFoundException e)
		{
			// The class name is not known yet, so only the exception message is passed.
			dig.reportError(ErrorList.FATAL, node, e, 
							errors.getText("ByName-dig-reportError",
										   new Object[] { BEGIN_ERR }),
							new Object[] { e.getMessage() }
		   );
		}
		catch (IllegalAccessException e)
		{
			dig.reportError(ErrorList.FATAL, node, e,
							errors.getText("ByName-dig-reportError2",
										   new Object[] { BEGIN_ERR }),
							new Object[] { getClassName(), e.getMessage()});
		}
		catch (InstantiationException e)
		{
			dig.reportError(ErrorList.FATAL, node, e,
							errors.getText("ByName-dig-reportError3",
										   new Object[] { BEGIN_ERR }),
							new Object[] { getClassName(), e.getMessage() }
						);
		}
		return null;
	}

	/**
	 * report that the instantiated class doesn't match the expected
	 * type. 
	 */
	protected void wrongTypeError(Digester dig, Node node, String type)
	{
		dig.reportError(ErrorList.FATAL, node, null,
						errors.getText("ByName-dig-reportError4"),
						new Object[] { getClassName(), type }
					);
	}

	/**
	 * return a descriptive name for the class being instantiate
	 * @return the name of the class being instantiated, if know.
	 */
	protected String getClassName()
	{
		StringBuffer name = new StringBuffer();
		if (klass == null)
		{
			return "(null class)";
		}
		else
		{
			name.append(klass.getName());
			return name.toString();
		}
	}

	private String      name;
	private Class       klass;

	/**
	 * Kept in pattern form: '' becomes one quote and {0} takes the first reportError parameter
	 * when the message is formatted.
	 */
	private static String BEGIN_ERR
		= "Couldn''t instantiate class ''{0}'': ";

	private static TextManager errors = Package.errors;
}
