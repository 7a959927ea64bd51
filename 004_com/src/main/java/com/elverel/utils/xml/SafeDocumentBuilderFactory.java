/*
 * Builds DOM parsers with secure processing on, DOCTYPE declarations refused, and external
 * entities, XInclude and entity expansion off. The two public builders differ only in namespace
 * awareness.
 */
package com.elverel.utils.xml;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Document builders that read no DTDs and resolve no external entities.
 */
public final class SafeDocumentBuilderFactory
{
    private SafeDocumentBuilderFactory()
    {
    }

    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
    {
        return newFactory(false).newDocumentBuilder();
    }

    public static DocumentBuilder newNamespaceAwareDocumentBuilder() throws ParserConfigurationException
    {
        return newFactory(true).newDocumentBuilder();
    }

    private static DocumentBuilderFactory newFactory(boolean namespaceAware) throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        // setFeature throws ParserConfigurationException when the JAXP implementation lacks a
        // feature, so a builder is never returned half-configured.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // With this feature set, any document that has a DOCTYPE fails to parse, which also stops
        // DTD-based entity definitions.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        return factory;
    }
}
