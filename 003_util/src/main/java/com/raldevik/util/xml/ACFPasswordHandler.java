package com.raldevik.util.xml;

import com.raldevik.util.ConfigException;
import com.raldevik.util.security.Encryptor;
import com.raldevik.util.security.InvalidEncryptionException;
import com.raldevik.util.text.TextManager;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A simple class to handle the reading/writing of
 * ACF password and encrypted password values.
 * encrypted passwords must be handled specially; if a password tag is found
 * that is not also associated w/ an encrypted password tag, and an
 * <code>Encryptor</code> was provided, then and an <code>ENC_PWD_TAG</code>
 * will be added and the password regarded as ready to be encrypted.
 * <p>
 * If an Encryptor was provided to the constructor and the current config holds
 * "stale encrypted password" text (for example, if the encryption key being used has changed),
 * a {@link ConfigException ConfigException} will be thrown.
 */
public class ACFPasswordHandler {
    /** The default plaintext password element name. */
    public static final String PWD_TAG      = "password";
    
    /** The default encrypted password element name. */
    public static final String ENC_PWD_TAG  = "encryptedPassword";
    /** The default plaintext password attribute name. */
    public static final String PWD_ATTR     = "password";
    /** The default encrypted password attribute name. */
    public static final String ENC_PWD_ATTR = "encryptedPassword";
    
    /** The plaintext password element name. */
    private String passwordTag      = PWD_TAG;
    /** The encrypted password element name. */
    private String encPasswordTag   = ENC_PWD_TAG;
    /** The plaintext password attribute name. */
    private String passwordAttr     = PWD_ATTR;
    /** The encrypted password attribute name. */
    private String encPasswordAttr  = ENC_PWD_ATTR;

    /** The raw, plaintext password. */
    private String p = null;
    
    /** The much more secure, encrypted password. */
    private String x = null;
    
    /** True if we found the password data as attributes, false if not. */
    private boolean usingAttrs      = false;
    
    /** True if we found the password data as child elems, false if not. */
    private boolean usingChildElems = false;
    
    /** The raw, plaintext password node. */
    private Node pNode              = null;
    
    /** The encrypted password node. */
    private Node xNode              = null;
    
    /** The parent element. */
    private Element elem            = null;
    
    /** The current encryptor. */
    private Encryptor enc           = null;
    
    /** The messages for this class. */
    private static TextManager errors = Package.errors;

    /** 
     * Constructor with default element names.
     *
     * @param e the element to work with.  This element is assumed to have a
     * password or encrypted password in it somewhere.
     *
     * @param thisenc The Encryptor we are working with. May be <code>null</code>.
     *
     * @throws ConfigException if there was a problem with the current encrypted
     * password.
     */
    public ACFPasswordHandler(Element e, Encryptor thisenc) throws ConfigException {
        // Null names keep the defaults. Elements are then looked up as password and
        // encryptedPassword, and attributes under the same two names.
        this(e, thisenc, null, null, null, null);
    }

    /**
     * Constructor w/ default element names and no Encryptor.
     *
     * @param e Element to work w/.  This element is assumed to have a
     * password or encrypted password in it somewhere.
     */
    public ACFPasswordHandler(Element e) {
        // With no Encryptor the element is only read. The encrypted password is never looked up or
        // decrypted, so getEncryptedPassword returns null and the DOM is left unchanged.
        this(e, null);
    }

    /**
     * Constructor.
     *
     * @param e Element to work w/.  This element is assumed to have
     * password or encrypted password in it somewhere. 
     *
     * @param thisEnc The Encryptor we are working w/.  May be
     * <code>null</code>. 
     *
     * @param passwordTag plaintext password element name. May be
     * <code>null</code>. 
     *
     * @param encPasswordTag encrypted password element name. May
     * be <code>null</code>.
     *
     * @param passwordAttr plaintext password attribute name. May be
     * <code>null</code>. 
     *
     * @param encPasswordAttr encrypted password attribute name. May
     * be <code>null</code>.
     *
     * @throw com.raldevik.util.ConfigException if a problem arises from
     * reusing the encryptor w/ a new key.
     */
    public ACFPasswordHandler(Element e, Encryptor thisEnc, String passwordTag,
                                     String encPasswordTag, String passwordAttr, 
                                     String encPasswordAttr) {
        // set the names, keep defaults if the ones passed in are null
        if (passwordTag != null) this.passwordTag = passwordTag;
        if (encPasswordTag != null) this.encPasswordTag = encPasswordTag;
        if (passwordAttr != null) this.passwordAttr = passwordAttr;
        if (encPasswordAttr != null) this.encPasswordAttr = encPasswordAttr;

        p = null;
        x = null;
        usingAttrs = false;
        usingChildElems = false;
        pNode = null;
        xNode = null;

        // we need to store the encryptor, too
        this.enc = thisEnc;

        // store the  elem, we'll work w/ it locally for now
        this.elem = e;
        
        // is password covered in enc attrs on this node?
        usingAttrs = tryAttrs();

        // search it as child elements if needed.
        if (!usingAttrs) {
            // Attributes take precedence. If either password attribute is present, even with an
            // empty value, child elements are never examined.
            usingChildElems = tryChildElems();
        }

        // if w/ encryptor and have password data, muck
        if (enc != null && (usingAttrs || usingChildElems)) {
            try {
                // Conversion runs before any DOM change. If decryption fails, for example after
                // the key changed, the ConfigException is thrown while the element is still
                // untouched.
                cvtPwds();
                // only muck w/ it if a plaintext password node was found.
                if (pNode != null) {
                    if (usingAttrs) {
                        muckWithAttrs();
                    } else {
                        muckWithChildElems();
                    }
                }
            }
            catch (InvalidEncryptionException ieex) {
                // pass along the error message done up nicely w/ a new text
                throw new ConfigException(errors.getText("ACFPassword-Config-Exception", 
                                                         new Object[] {ieex.getLocalizedMessage()}),
                                          ieex,
                                          elem);
            }
        }
        
        // unload stuff, so GC can do our garbage collecting
pNode = null;        
// Only p and x outlive the constructor, so no later call can touch the element again.
xNode = null;
elem  = null;
enc   = null;
    }

    
    /**
     * Finds the passwords in attrs if any.
     *
     * @return <code>true</code> if either a p or an x attrs were found, <code>false</code>
     * if neither were.
     */
    private boolean tryAttrs() {
        // look for the password(s) as attributes on the elem
        // password
        Attr pAttr = elem.getAttributeNode(passwordAttr);
        // An attribute present with an empty value still counts as found, because pNode is set
        // even when p ends up null.
        pNode = pAttr; // we'll need to remove/update this one w/ the encrypted password, if any
        if (pNode != null) {
            p =  nullIfEmpty(pAttr.getValue());
        }

        // encpassword
        if (enc != null) { // look, only if need to
            Attr xAttr = elem.getAttributeNode(encPasswordAttr);
            xNode = xAttr;
            if (xNode != null) {
                x = nullIfEmpty(xAttr.getValue());
            }
        }
        // if we found one or the other, we'll count it as good and walk away w/ it.
        return pNode != null || xNode != null;
    }

    /**
     * Find passwords in child elements if any.
     *
     * @return <code>true</code> if any password elements were found,
     * <code>false</code> if none were found.
     */
    private boolean tryChildElems() {
        // look for them as <password> and <encryptedpassword> child elements
        // password
        Element pElem = DOM.getChildElement(elem, "http://namespace.raldevik.com/amf", passwordTag);
        // Child lookup is bound to the amf namespace, so an unqualified password child is not
        // found. The text is trimmed. An element with no children, or with any non-text child such
        // as a comment, yields null.
        pNode = pElem;
        if (pNode != null) {
            p = nullIfEmpty(DOM.getTrimmedText(pElem));
        }
        // encpassword
        if (enc != null) { // look, only if ya need to
            Element xElem = DOM.getChildElement(elem, "http://namespace.raldevik.com/amf", encPasswordTag);
            xNode = xElem;
            if (xNode != null) {
                x = nullIfEmpty(DOM.getTrimmedText(xElem));
            }
        }
        // either or both could have been returned, but we'll call it good now
        return pNode != null || xNode != null;
    }
    
    /**
     * Return <code>null</code> for empty strings.
     *
     * @param s Any string.
     *
     * @return <code>null</code> for a <code>null</code> or empty String.
     */
    private static String nullIfEmpty(String s) {
        // A null argument also yields null, since "".equals(null) is false.
        return ("".equals(s) ? null : s);
    }

    private void cvtPwds() throws InvalidEncryptionException {
        // Plaintext wins. When both values are present, the stored encrypted value is discarded
        // and replaced by a fresh encryption of p, so stale ciphertext next to a plaintext never
        // raises an error. Decryption is tried only when p is null.
        if (p != null) {
            // if there's a plaintext, encrypt it and store it as x
            x = enc.encrypt(p);
        } else if (x != null) {
            // there's an x but no p, so we have to decrypt and store it as p
            p = enc.decryptToString(x);
        }
    }

    /**
     * Muck with attributes for passwords, accounting for possible
     * <code>null</code> encrypted value as well as a normal encrypted value.
     * This assumes that if <code>p</code> or <code>x</code> are present, the
     * attrs are stil in place and have a <code>null</code> value.
     */
    private void muckWithAttrs() {
        // remove pAttr
        elem.removeAttribute(passwordAttr);
        // update (create) xAttr
        if (x != null) {
            // When there is nothing to encrypt, the plaintext attribute is still removed but no
            // encrypted attribute is added.
            elem.setAttribute(encPasswordAttr, x);
        }
    }

    private void muckWithChildElems() {
        // An existing encrypted element is reused. The plaintext element is dropped and all
        // children of the encrypted element are replaced by a single text node holding x.
        // Whitespace text around the removed element stays.
        if (xNode != null) {
            // remove pNode
            elem.removeChild(pNode); // and heck the whitespace, it's probably not important.
            DOM.setText(elem.getOwnerDocument(), (Element)xNode, x);
        } else {
            // create xNode first
            Element newXnode = 
                DOM.createElement(elem.getOwnerDocument(), 
                                            "http://namespace.raldevik.com/amf",
                                            "ap",
                                            encPasswordTag);

            // if we have a value for it, text it
            if (x != null) {
                // Without x the new element stays empty. Replacing rather than appending keeps the
                // encrypted element at the plaintext element's position among its siblings.
                CharacterData newTnode =  elem.getOwnerDocument().createTextNode(x);
                newXnode.appendChild(newTnode);
            }
            // then replace the pnode
            elem.replaceChild(newXnode, pNode);
        }
    }

    /**
     * Get the current password, no matter if it's from a <code>p</code> or
     * an <code>x</code> value.
     *
     * @return the plaintext password, or <code>null</code>
     */
    public String getPassword() {
        // Null when no password data was found, or when the plaintext was empty and no encrypted
        // value existed.
        return p;
    }
    
    /**
     * Returns the encrypted password.
     *
     * @return encrypted password
     */
    public String getEncryptedPassword() {
        // Always null without an Encryptor. With one, this is a fresh encryption whenever a
        // non-empty plaintext was found.
        return x;
    }
}
