package com.raldevik.util.commandline;

/**
 * <p>
 * Any action that the user enters at the command line.
 * Implementations should be stateless beans.
 * </p>
 * <p>
 * Commands should not include handling of input parameters.  Instead, 
 * parsing is handled externally.
 * </p>
 * 
 * @see CommandSelector
 * @see CommandBase
 */
public interface Command {
	/**
	 * Returns the name of this command.
	 * Must be unique among the commands given to the CommandSelector.
	 * To allow for easy matching, name should consist only of lower-case letters.
	 */
	String getName();
	/**
	 * Returns a something shorter than the name of the command.  
	 * shortName is compared to command entered by user.
	 */
	String getShortName();

	/**
	 * Set the value for this command
	 * @param value 
	 */
	public void setValue(String value);

	/**
	 * Return the description for this command.  
	 * The help command uses the description in help output
	 */
	String getDescription();

	/**
	 * Return true if this command is to be returned as part of a help request
	 */
	boolean isPublic();
	
	/**
	 * Execute the command. 
	 * @return true if there are no errors happened 
	 */
	public boolean execute();
}
