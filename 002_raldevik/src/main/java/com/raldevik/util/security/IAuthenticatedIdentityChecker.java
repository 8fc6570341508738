package com.raldevik.util.security;

/**
 * Interface used to check if a particular Identity object in the IdentityCollection is an authenticated identity object.
 */
public interface IAuthenticatedIdentityChecker {

	/**
	 * This is a callback method that the IdentityCollection will call to determine if a particular Identity is
	 * authenticated or not.
	 * 
	 * @param identity
	 *           the identity to check
	 * @return true or false if the passed identity is an authenticated or not
	 */
	public boolean hasAuthenticatedIdentity(Object identity);

}
