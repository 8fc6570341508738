package com.raldevik.util.logging.crypto.configuration;

import com.raldevik.util.logging.crypto.CryptParams;
import com.raldevik.util.logging.crypto.SymmetricKeyStoreType;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.deser.DeserializationException;
import com.raldevik.util.xml.deser.DeserializationUtilities;

import org.w3c.dom.Element;

/**
 * Parses the symmetric key store configuration:
 * <symmetricKeyStore 
 *      location=""     // required
 *      type="apks"     // required
 *      password="xxxx" // required
 * />
 */
public class SymmetricKeystoreParser {
	
	
	/**************************** PUBLIC ******************************/
	/**
	 * Builds the crypt parameters from the symmetricKeyStore element.
	 */
	public CryptParams configure(final Element symKeyStoreConfig) 
	                                            throws DeserializationException {
		CryptParams cryptParams;
		// Rejects a null element before it reaches DeserializationUtilities.
		if (null == symKeyStoreConfig) {
			throw new NullPointerException(
				"The symmetric key store config element is null " +
				      SymmetricKeystoreConstants.symmetricKeyStoreTag);
		}
		// Checks the element's name and namespace before any attribute is read.
		DeserializationUtilities.isExpected(symKeyStoreConfig,
			"http://namespace.raldevik.com/amf",
			SymmetricKeystoreConstants.symmetricKeyStoreTag, true);
		cryptParams = new CryptParams();
		// All three attributes are mandatory. The first missing one aborts with
		// DeserializationException, so a partly filled CryptParams is never returned.
		cryptParams.setKeyStoreLocation(
			stringValue(SymmetricKeystoreConstants.locationAttribute,
				symKeyStoreConfig, true));
		cryptParams.setPassword(
			stringValue(SymmetricKeystoreConstants.passwordAttribute,
				symKeyStoreConfig, true));
		// A type other than apks or jceks fails with IllegalArgumentException from getInstance,
		// not DeserializationException.
		cryptParams.setType(
			SymmetricKeyStoreType.getInstance(
				stringValue(
					SymmetricKeystoreConstants.keyStoreTypeAttribute,
					symKeyStoreConfig, true)
			)
		);
		return cryptParams;
	}
	
	/**************************** STATIC ******************************/
	/**
	 * Get the attribute with the specified name from the specified parent el
	 * Throw an exception if the element is mandatory.
	 */
	public static String stringValue(final String attribute, 
			final Element element, final boolean mandatory) {
		// Returns null only for an absent optional attribute. DeserializationException is thrown
		// without a throws clause, so it must be unchecked.
		String value;
		value = DOM.getAttr(element, null, attribute);
		if (value == null) {
			if (mandatory) {
				throw new DeserializationException(
						"Mandatory attribute missing :: " + attribute);
			}
			return null;
		}
		return value;
	}


}
