/*
 * Exports the navi field description for Export through ReorgAnlBuXML.main and parses the written
 * file with JDOM, expecting the feld elements named A0001 and A0002 followed by A0010 upward in
 * steps of ten.
 */
package de.ixnovo.Kai.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReorgAnlBuXMLTest {

    @TempDir
    Path dir;

    @Test
    void renumbersTheFieldsInStepsOfTenAndKeepsA0001AndA0002() throws Exception {
        Path out = dir.resolve("navi-export.xml");
        ReorgAnlBuXML.main(new String[]{"navi", "Export", out.toString()});

        Document doc = new SAXBuilder().build(out.toFile());
        List<String> names = doc.getRootElement().getChildren("feld").stream().map(e -> e.getAttributeValue("name")).toList();
        assertEquals(List.of("A0001", "A0002", "A0010", "A0020", "A0030", "A0040", "A0050"), names);
        // Index 2 is the first renumbered field, A0010, and must still point at Anlage.Nr.
        Element nr = doc.getRootElement().getChildren("feld").get(2);
        assertEquals("Anlage.Nr", nr.getChildText("dbfieldname"));
        assertEquals("20240101", doc.getRootElement().getAttributeValue("version"));
    }
}
