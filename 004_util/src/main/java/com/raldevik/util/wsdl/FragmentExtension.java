package com.raldevik.util.wsdl;

/**
 * The name and fingerprint of an apWsdlExt:fragment element.
 */
public class FragmentExtension {
    private final String m_name;
    private final String m_fingerprint;

    public FragmentExtension(String name, String fingerprint) {
        m_name = name;
        m_fingerprint = fingerprint;
    }

    public String getName() {
        return m_name;
    }
}
