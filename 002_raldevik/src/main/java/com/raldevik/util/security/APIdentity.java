package com.raldevik.util.security;

/**
 * An AP-specific identity with some fields and methods
 * specific to APSM. Not to be used for SPI implementations
 * since not all fields or semantics will be supportable in general.
 * Use com.raldevik.util.security.BasicIdentity instead
 * to get a more standard & secure SPI
 * @see com.raldevik.util.security.BasicIdentity
 */
public interface APIdentity extends BasicIdentity {
    /**
     * If identity represents an unauthenticated identity i.e. 
     * identity for an anonymous user.
     * @return true if is anonymous
     */
    public boolean isAnonymous();

    
    /**
     * Determines if identity is authorized for a given
     * capability.
     * 
     * @param capability a capabilities (command message) 
     *     identifying an action.
     * @return true if subject authorized for capability 
     */
    public boolean hasCapability(String capability);
    
    
    /**
     * Whether the subject can see compartment, which may be null 
     * meaning unrestricted compartments, or may be empty for representing
     * compartmentless objects.
     * 
     * @param compartment the compartment to check
     * @return true if subject can see this compartment
     */
    public boolean canSeeCompartment(String compartment);
}
