/*
 * Evaluates fixed XPath queries against SAML 2.0 metadata and protocol XML read from a stream.
 * Each ExpressionType constant pairs an expression with the result type XPath must produce: node
 * sets for descriptors and certificates, strings for issuers, entity IDs and endpoint locations.
 * getXPathValueFromStream parses with a namespace-aware builder, then getXPathValue evaluates the
 * constant using the fixed prefix map below. Certificate node sets become lists of their text, and
 * every other result is returned as XPath produced it.
 */
package com.elverel.utils.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XPathUtils
{
    private static final Logger LOGGER = LoggerFactory.getLogger(XPathUtils.class);

    /**
     * Every prefix used in an ExpressionType must have an entry here; the namespace context
     * resolves prefixes only through this map and yields null for any other prefix.
     */
    private static final Map<String, String> PREFIX_TO_NAMESPACE_MAPPER = new HashMap<String, String>()
    {
        {
            put("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            put("ds", "http://www.w3.org/2000/09/xmldsig#");
            put("saml2p", "urn:oasis:names:tc:SAML:2.0:protocol");
            put("saml2", "urn:oasis:names:tc:SAML:2.0:assertion");
        }
    };
    /**
     * Appended after an endpoint element to select the Location attribute of those elements whose
     * Binding contains the HTTP-POST binding URN. With a STRING result, XPath 1.0 returns the
     * first match's value, or an empty string when nothing matches.
     */
    private static final String POST_BINDING_SERVICE_LOCATION = "[(contains(@Binding,\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\"))]/@Location";


    public static enum ExpressionType
    {
        /**
         * Returned as the raw NodeList through the default branch of getXPathValue, so callers
         * must ask for a NodeList.
         */
        IDP_DESCRIPTOR_NODES("//md:EntityDescriptor/md:IDPSSODescriptor", XPathConstants.NODESET)
        ,
        /**
         * A KeyDescriptor matches when it has no attributes at all or its use attribute contains
         * "signing". A descriptor without attributes is therefore returned by both certificate
         * queries.
         */
        IDP_SIGNING_CERTIFICATE("//md:EntityDescriptor/md:IDPSSODescriptor"
                                     + "/md:KeyDescriptor"
                                        + "[not(@*)"
                                        + " or "
                                        + "(contains(@use, \"signing\"))"
                                        + "]"
                                 + "/ds:KeyInfo"
                                 + "/ds:X509Data"
                                 + "/ds:X509Certificate"
        , XPathConstants.NODESET),
        IDP_ENCRYPTION_CERTIFICATE("//md:EntityDescriptor/md:IDPSSODescriptor"
                                        + "/md:KeyDescriptor"
                                            + "[not(@*)"
                                            + " or "
                                            + "(contains(@use, \"encryption\"))"
                                            + "]"
                                 + "/ds:KeyInfo"
                                 + "/ds:X509Data"
                                 + "/ds:X509Certificate"
        , XPathConstants.NODESET),
        /**
         * text() under a STRING result yields the first text node of the first matching Issuer, or
         * an empty string if none exists.
         */
        AUTHN_RESPONSE_ISSUER("//saml2p:Response"
                                          + "/saml2:Issuer"
                                          + "/text()", XPathConstants.STRING),
        LOGOUT_RESPONSE_ISSUER("//saml2p:LogoutResponse"
                                          + "/saml2:Issuer"
                                          + "/text()", XPathConstants.STRING),
        LOGOUT_REQUEST_ISSUER("//saml2p:LogoutRequest"
                                          + "/saml2:Issuer"
                                          + "/text()", XPathConstants.STRING),
        ENTITY_ID("//md:EntityDescriptor" + "/@entityID", XPathConstants.STRING),
        SP_ACS_URL("//md:EntityDescriptor"
                                    + "/md:SPSSODescriptor"
                                    + "/md:AssertionConsumerService"
                                    + POST_BINDING_SERVICE_LOCATION
                , XPathConstants.STRING),
        IDP_SSO_ENDPOINT("//md:EntityDescriptor"
                                      + "/md:IDPSSODescriptor"
                                      + "/md:SingleSignOnService"
                                      + POST_BINDING_SERVICE_LOCATION
                , XPathConstants.STRING),
        SP_SLO_ENDPOINT("//md:EntityDescriptor"
                                      + "/md:SPSSODescriptor"
                                      + "/md:SingleLogoutService"
                                      + POST_BINDING_SERVICE_LOCATION
                , XPathConstants.STRING),
        IDP_SLO_ENDPOINT("//md:EntityDescriptor"
                                      + "/md:IDPSSODescriptor"
                                      + "/md:SingleLogoutService"
                                      + POST_BINDING_SERVICE_LOCATION
                , XPathConstants.STRING);

        private String m_expressionType;
        private QName  m_returnType;


        /**
         * m_expressionType holds the XPath text itself, and m_returnType holds the XPathConstants
         * type passed to evaluate.
         */
        private ExpressionType
            (
                final String expr,
                final QName returnType
            )
        {
            m_expressionType = expr;
            m_returnType = returnType;
        }
        /**
         * getXPathValue passes toString() as the expression, so changing this output changes what
         * gets evaluated.
         */
        @Override
        public String toString()
        {
            return m_expressionType;
        }

        private QName getReturnType()
        {
            return m_returnType;
        }

    }

    /**
     * clazz only fixes T; nothing converts the result. Callers must ask for List for the
     * certificate constants, NodeList for IDP_DESCRIPTOR_NODES and String for the rest, or the
     * unchecked cast fails at the caller. Parse, factory and XPath errors are all logged and
     * rethrown as RuntimeException.
     */
    public static <T> T getXPathValueFromStream(final InputStream stream, final ExpressionType expression, final Class<T> clazz)
    {
        try
        {
            // The expressions use namespace prefixes, so parsing has to be namespace aware
            DocumentBuilder builder = SafeDocumentBuilderFactory.newNamespaceAwareDocumentBuilder();
            Document doc = builder.parse(stream);
            return getXPathValue(expression, doc, clazz);

        }
        catch (Exception e)
        {
            LOGGER.error("Failed to evaluate XPATH in the provided input", e);
            throw new RuntimeException("Error while trying to XPath value from input", e);
        }
    }

    private static <T> T getXPathValue(final ExpressionType expression, final Object context, final Class<T> clazz) throws XPathExpressionException
    {
        // Evaluate the XPath query with the SAML namespace prefixes
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext()
        {
            @Override
            public String getNamespaceURI(final String prefix)
            {
                return PREFIX_TO_NAMESPACE_MAPPER.get(prefix);
            }
            @Override
            public String getPrefix(final String namespaceURI)
            {
                // Only the prefix-to-URI direction is implemented; the reverse lookups return
                // null.
                return null;
            }
            @Override
            public Iterator<String> getPrefixes(final String namespaceURI)
            {
                return null;
            }
        });
        // The result's runtime type follows the return QName: a NodeList for NODESET and a String
        // for STRING.
        Object queryResult = xpath.evaluate(expression.toString(), context, expression.getReturnType());

        switch(expression)
        {

            // Certificate queries are converted from NodeList to List<String>, one entry per
            // matched certificate element.
            case IDP_SIGNING_CERTIFICATE:
            case IDP_ENCRYPTION_CERTIFICATE:
                return (T) extractTextFromListOfNodes((NodeList) queryResult);
            default:
                return (T) queryResult;
        }
    }

    private static List<String> extractTextFromListOfNodes(final NodeList listOfNodes)
    {
        // An empty NodeList yields an empty list; each entry is the node's full text content, in
        // node-list order.
        List<String> contents = new ArrayList<>(listOfNodes.getLength());
        for (int i=0; i<listOfNodes.getLength(); i++)
        {
            contents.add(listOfNodes.item(i).getTextContent());
        }
        return contents;
    }
}
