package com.raldevik.util;

/**
 * Interface that specific protocol canonicalization classes must implement.
 */

public interface ProtocolCanonicalizer {

  /**
   * Canonicalizes the UriBuilder for the protocol and request.
   */

	UriBuilder canonicalize(UriBuilder result, boolean absolute, boolean shouldNormalize,
			boolean doExtensionElision, boolean doPaddingRemoval, boolean leaveRFuncsCase);
}
