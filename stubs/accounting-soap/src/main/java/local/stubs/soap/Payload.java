// Stand-in helper (not part of the project): DOM helpers shared by the SOAP stand-ins of this folder.
package local.stubs.soap;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Payload {

    private Payload() {
    }

    static Element read(Source source) {
        try {
            DOMResult result = new DOMResult();
            TransformerFactory.newInstance().newTransformer().transform(source, result);
            Node n = result.getNode();
            return n instanceof Document ? ((Document) n).getDocumentElement() : (Element) n.getFirstChild();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Document newDocument() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                list.add((Element) n);
        return list;
    }

    /** The first child of that local name, its case aside (the services differ in the case of their parameters). */
    static Element child(Element e, String localName) {
        for (Element c : children(e))
            if (localName.equalsIgnoreCase(c.getLocalName()))
                return c;
        return null;
    }

    static String text(Element e, String localName) {
        Element c = child(e, localName);
        return c == null || isNil(c) ? null : c.getTextContent();
    }

    static boolean isNil(Element e) {
        return "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
    }

    static Element add(Element parent, String localName, String text) {
        Element e = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), localName);
        if (text != null)
            e.setTextContent(text);
        parent.appendChild(e);
        return e;
    }

    static String toString(Node n) {
        try {
            StringWriter w = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new javax.xml.transform.dom.DOMSource(n), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
