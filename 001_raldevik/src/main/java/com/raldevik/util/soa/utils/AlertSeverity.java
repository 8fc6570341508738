package com.raldevik.util.soa.utils;

import com.raldevik.util.text.TextManager;

import java.util.logging.Level;

/**
 * AlertSeverity encapsulates the severity of an error or informational message.
 */
public class AlertSeverity 
{

	private static TextManager m_errors = Package.errors; 
	
    private final String name;
    private final int value;

    /**
     * FAILURE and SUCCESS sit above every logging Level (SEVERE is 1000), so they sort above
     * SEVERE by value.
     */
    public static final AlertSeverity FAILURE = new AlertSeverity( "FAILURE", 10000 );  
    public static final AlertSeverity SUCCESS = new AlertSeverity( "SUCCESS", 11000 );
	/**
	 * Names and values come from the Level: SEVERE 1000, WARNING 900, INFO 800, CONFIG 700.
	 */
	public static final AlertSeverity SEVERE =  new AlertSeverity( Level.SEVERE );
	public static final AlertSeverity WARNING = new AlertSeverity( Level.WARNING );
	public static final AlertSeverity INFO =    new AlertSeverity( Level.INFO );
	public static final AlertSeverity CONFIG =  new AlertSeverity( Level.CONFIG );
	    
    protected AlertSeverity( String _name, int _value ) 
    {
        name = _name;
        value = _value;
    }
    
    protected AlertSeverity( Level level )
    { 
		this( level.getName(), level.intValue() );
    }

	/**
	 * This always returns a new instance, never one of the constants, so convert(Level.SEVERE) ==
	 * SEVERE is false. Compare getValue() instead. A null level throws NullPointerException.
	 */
	public static synchronized AlertSeverity convert( Level level )
				throws IllegalArgumentException
    { 
		return new AlertSeverity( level );
    }


    /**
     * Returns the AlertSeverity with the given name
     * (String comparison is CASE-INSENSITIVE).
     *
     * @param	sevName	A severity name
     * @return	An AlertSeverity
     * @throws	IllegalArgumentException if the name matches no severity
     */
    public static AlertSeverity fromString( String sevName ) 
    {
		// A null sevName throws NullPointerException. The test order does not matter because the
		// names are distinct.
		if( sevName.equalsIgnoreCase( "severe" ) ) { return SEVERE; }
		if( sevName.equalsIgnoreCase( "warning" ) ) { return WARNING; }
		if( sevName.equalsIgnoreCase( "info" ) ) { return INFO; }
		if( sevName.equalsIgnoreCase( "config" ) ) { return CONFIG; }
		
		if( sevName.equalsIgnoreCase( "success" ) ) { return SUCCESS; }
		if( sevName.equalsIgnoreCase( "failure" ) ) { return FAILURE; }

		throw new IllegalArgumentException( "Unknown severity name." );
	}
    
	/**
     * An alert severities name labels it within the class AlertSeverity.
     *
     * CAUTION ---------------------------------------------------------------------
     *   The name should <code>not</code> be used to decide which alert severity it is.
     *   This is what public static fields are for (equality sign with ==).
     *
     *   The name is useful to display the name of the severity.
     * ------------------------------------------------------------------------------
     * @return the label of the severity
     */
    public String getName() { return name; }

	/**
	 * The value of an alert severity. These values (integers) have a natural
	 * order, so the int value can be used for sorting severity.
	 * @return	the int value of the severity
	 */    
    public int getValue() { return value; }
    
	/**
	 * Return the name of the severity as localized text.
	 */
	public String getLocalizedName()
	{
	    // The severity name itself is the key for the text lookup.
	    return m_errors.getText( getName() );
	}
	
    /**
		 * Description of this AlertSeverity.
		 * Identical to the getName method.
     * @return the name of the {@link AlertSeverity}
     */
    public String toString() { return name; }
	
}
