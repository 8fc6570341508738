package com.raldevik.util.security;

import java.util.List;

/**
 * This is an interface that clients of the IdentityCollection must implement.
 *
 */
public interface IIdentityCollection {

	/**
	 * This is the id by which arbitrary context code can look for the CLAIMED Identities collection.
	 */
	public static final String CLAIMED_IDENTITIES_COLLECTION_CTX_SLOT_ID = "Claimed Identity Collection";

	/**
	 * returns a list of identities in the collection.
	 *
	 * @return a list of identities
	 */
	public List getIdentities();

	/**
	 * Adds an identity to the collection.
	 *
	 * @param identity the identity to add to the collection
	 */
	public void addIdentity(Object identity);

	/**
	 * This method should return true if there is at least one authenticated identity in the list.
	 *
	 * @return true if there is at least one authenticated identity in the list, otherwise false.
	 */
	public boolean hasAuthenticatedIdentity();

}
