// Stand-in for the BPM server's plugin SDK: XML helpers over dom4j.
package com.inubit.ibis.utils;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;

public final class XmlUtil {

    private XmlUtil() {
    }

    /**
     * @return the parsed XML file, or null when it is missing or no well-formed XML
     */
    public static Document getDocument(String fileName) {
        File file = new File(fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new SAXReader().read(file);
        } catch (DocumentException e) {
            return null;
        }
    }

    /**
     * Indented UTF-8 output; suppressDeclaration leaves out the XML declaration.
     */
    public static OutputFormat createPrettyPrintFormatUTF8(boolean suppressDeclaration) {
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        format.setSuppressDeclaration(suppressDeclaration);
        return format;
    }
}
