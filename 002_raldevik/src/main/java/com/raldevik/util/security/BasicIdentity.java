package com.raldevik.util.security;

/**
 * A "best practice" subset of the Java standard identity 
 * ({@link java.security.Principal}) with APIs & semantics 
 * which can be provided by any primitive Java standard
 * identity implementation. 
 * <p>
 * This interface is to be used by extension developers
 * needing to interact with an APIdentity object, secured
 * extension developers should always use this is interface
 * if possible rather than {@link com.raldevik.util.security.APIdentity}, 
 * the product specific identity interface.
 * 
 * @see java.security.Principal
 * @see com.raldevik.util.security.APIdentity
 */
public interface BasicIdentity

{
  /**
   * Returns the name used by this principal within the context of 
   * its realm.
   * 
   * @return the name used by this principal within its realm.
   */
  public String getName();
  
  
  /**
   * Returns the realm this principal is in (where the
   * server is defined).
   * Typically the realm identified by the currently configured
   * realm mapper of the component instantiating the identity.
   * 
   * @return the realm that this principal lives in or was authenticated by
   */
  public String getRealm();
  
  
  /**
   * Returns a preferred locale in which server messages 
   * destined for this subject should be given in, like error and
   * action log messages, SNMP traps, ...
   * @return returns a String in the same form as legal values 
   * <code>java.util.Locale.forLanguageTag(String)</code>,
   * corresponding to the local which subject would prefer to receive
   * system messages in if messages originate from a 
   * subject situation or event.
   */
  public String getLocalePreference();
  
  
  /**
   * Two identities are the same if the name and realm 
   * fields are the same on both construct.
   * 
   * @return true if both objects name and realm are the same
   */
  public boolean equals(Object o);
  
  /**
   * Nicer name for this principal.
   * @return a nicer name if we're an anon/guest/tool identity.
   */
  public String getFriendlyName();
  
  /**
   * Returns a string representation of the recommended persistent 
   * identity store string representation of this identity. It 
   * is subinterface dependent what this format is, and may,
   * as is the case for APIdentity, attempt keeping focus on 
   * reading the identity rather than on construction of the string itself.
   * In all cases the intention is that a subinterface specific SecuritySore
   * or IdentityProvider would be able to construct the identity from the string
   * generated.
   * <p>
   * In the APIdentity case this string represents a Map and can be examined
   * using the com.raldevik.util.Convert.stringToMap APIs.
   *
   * @return a string capturing the 'persistent interesting state' of this 
   * identity and possibly its actual state implementation.
   */
  public abstract String toString();
  
  /**
   * used by the hashtables in the principals table
   */
  public int hashCode();
}
