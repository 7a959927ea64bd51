// Stand-in for the install4j runtime (not served): reads the update descriptor at the given URL
// (file: or http:), an XML file of <entry newVersion="..." fileName="..."/> elements.
package com.install4j.api.update;

import com.install4j.api.context.UserCanceledException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the descriptor's entry elements into an UpdateDescriptor; it ignores the display mode,
 * which install4j uses for its GUI dialogs.
 */
public class UpdateChecker {

    public static UpdateDescriptor getUpdateDescriptor(String url, ApplicationDisplayMode mode) throws IOException, UserCanceledException {
        if (url == null) {
            throw new IOException("No update URL");
        }
        try (InputStream in = new URL(url).openStream()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("entry");
            UpdateDescriptorEntry[] entries = new UpdateDescriptorEntry[nodes.getLength()];
            for (int i = 0; i < entries.length; i++) {
                Element e = (Element) nodes.item(i);
                entries[i] = new UpdateDescriptorEntry(e.getAttribute("newVersion"), e.getAttribute("fileName"));
            }
            return new UpdateDescriptor(entries);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad update descriptor " + url, e);
        }
    }
}
