/*
 * Holds the four strings set in the constructor and returns them through getters: a WSDL URL, a
 * namespace, a relative URL and a friendly name.
 */
package com.raldevik.util.soa.utils;

/**
 * Is an information class holding all the necessary data to identify and call a service fully.
 */
public class ServiceEndpointInformation {
        /**
         * These fields have package access and are not final, so other classes in this package can
         * change them after construction.
         */
        String m_wsdlURL;
        String m_namespace;
        String m_relativeURL;
        String m_friendlyName;

        /**
         * Stores each argument as given, with no null or format checks.
         */
        public ServiceEndpointInformation(String wsdlURL, String namespace, String relativeURL, String friendlyName)
        {
            m_wsdlURL = wsdlURL;
            m_namespace = namespace;
            m_relativeURL = relativeURL;
            m_friendlyName = friendlyName;
        }

        public String getWsdlURL() {
            return m_wsdlURL;
        }

        public String getNamespace() {
            return m_namespace;
        }

        public String getRelativeURL() {
            return m_relativeURL;
        }

        public String getFriendlyName() {
            return m_friendlyName;
        }
}
