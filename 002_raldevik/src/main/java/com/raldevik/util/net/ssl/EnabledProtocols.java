package com.raldevik.util.net.ssl;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that encapsulates the logic of determining the protocols enabled based
 * on the combination of secure channels chosen
 *
 **/

public final class EnabledProtocols {

    /**
     * List of {@link String} objects representing the protocols enabled
    */
    private List protocols = new ArrayList();

    /** Translate flag */
    private static boolean _apDoNotTranslate;

    /**
     * Constructor that determines the protocols that are enabled.
     *
     * @param isSslv3 Is set to true if SSLv3 is one of the secure channels to be enabled
     * @param isSslv2 Is set to true if SSLv2 is one of the secure channels to be enabled
     * @param isTlsv1 Is set to true if TLS is one of the secure channels to be enabled
     * @see com.raldevik.util.net.ssl.SecureProtocol
     */
    public EnabledProtocols(final boolean isSslv3,
                             final boolean isSslv2,
                             final boolean isTlsv1) {

        if (JsseUtils.isIbmJsse(JsseUtils.JSSE_PROVIDERS)) {

            if (isTlsv1) {
                protocols.add(SecureProtocol.TLS.getProtocolIdentifier());
                protocols.add(SecureProtocol.TLSv1.getProtocolIdentifier());
            }
            if (isSslv3) {
                protocols.add(SecureProtocol.SSL.getProtocolIdentifier());
                protocols.add(SecureProtocol.SSLv3.getProtocolIdentifier());
            }
            if (isSslv3 && isTlsv1) {
                protocols.add(SecureProtocol.SSL_TLS.getProtocolIdentifier());
            }
        }
         else if (JsseUtils.isSunJsse(JsseUtils.JSSE_PROVIDERS)) {

            if (isTlsv1) {
                protocols.add(SecureProtocol.TLSv1.getProtocolIdentifier());
                protocols.add(SecureProtocol.SSLv2Hello.getProtocolIdentifier());
            }
            if (isSslv3) {
                protocols.add(SecureProtocol.SSLv3.getProtocolIdentifier());
                protocols.add(SecureProtocol.SSLv2Hello.getProtocolIdentifier());
            }
        }
        else if (JsseUtils.isOtherJsse(JsseUtils.JSSE_PROVIDERS)) {

            if (isTlsv1) {
                protocols.add(SecureProtocol.TLSv1.getProtocolIdentifier());
                protocols.add(SecureProtocol.TLS.getProtocolIdentifier());
                protocols.add(SecureProtocol.SSLv2Hello.getProtocolIdentifier());
            }
            if (isSslv3) {
                protocols.add(SecureProtocol.SSLv3.getProtocolIdentifier());
                protocols.add(SecureProtocol.SSL.getProtocolIdentifier());
                protocols.add(SecureProtocol.SSLv2Hello.getProtocolIdentifier());
            }
            if (isSslv2) {
                protocols.add(SecureProtocol.SSLv2.getProtocolIdentifier());
            }
            if (isSslv3 && isTlsv1) {
                protocols.add(SecureProtocol.SSL_TLS.getProtocolIdentifier());
            }
        }
    }
    /**
     * @return the String array of protocol identifiers enabled for the secure
     *         transport
     */
    public String[] getProtocols() {
        return (String[]) protocols.toArray(new String[protocols.size()]);
    }
}
