/*
 * Migrates stored search criteria by reading every row of suchkriterien and converting its two
 * compressed columns, freeitemswerte and bewegungenwerte, from XML into JSON text. For each
 * column, execute decompresses the value, hands XML that names the SuchKriteriumFreifeld class to
 * convertXStreamToJackson, and compresses the result again. convertXStreamToJackson first parses
 * the XML and escapes leaf values through escapeTexts and escapeJson, then turns the
 * pretty-printed XML into JSON by plain text replacement. Both columns are then written back to
 * the same row in one update.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.halloServer.AbstractSql;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.Set;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class ConvertSuchkriterien {

    /**
     * Each column is converted on its own, so a failure in one column sets only that column to
     * null and the row is still updated; only a failing query or update stops the loop.
     */
    public static void execute(AbstractSql sql) throws Exception {
        try {
            ResultSet rs = sql.executeQuery("select id, freeitemswerte, bewegungenwerte from suchkriterien", null);

            try {
                while (rs.next()) {
                    Long id = rs.getLong(1);
                    String fw = rs.getString(2);
                    String bw = rs.getString(3);

                    try {
                        // Null or blank values skip conversion and are written back unchanged.
                        if (fw != null && !fw.isBlank()) {
                            fw = B2Utils.decompress(fw);
                            // Text that does not mention the SuchKriteriumFreifeld class is not
                            // converted, and the column is cleared to null instead.
                            if (fw.contains("SuchKriteriumFreifeld")) {
                                fw = convertXStreamToJackson(fw);
                                fw = B2Utils.compress(fw);
                            } else
                                fw = null;
                        }
                    } catch (Exception e) {
                        // Any error while decompressing, parsing or compressing clears this column
                        // rather than aborting the whole migration.
                        fw = null;
                    }

                    try {
                        if (bw != null && !bw.isBlank()) {
                            bw = B2Utils.decompress(bw);
                            if (bw.contains("SuchKriteriumFreifeld")) {
                                bw = convertXStreamToJackson(bw);
                                bw = B2Utils.compress(bw);
                            } else
                                bw = null;
                        }
                    } catch (Exception e) {
                        bw = null;
                    }

                    // Runs once per row, even when both columns were left untouched.
                    sql.executeUpdate("update suchkriterien set freeitemswerte=?, bewegungenwerte=? where id=?", new Object[]{fw, bw, id});
                }

            } finally {
                sql.close(rs);
            }

        } catch (Exception e) {
            // Errors from the query or the update are logged and passed on to the caller.
            B2Protocol.getInstance().error(e);
            throw e;
        }
    }

    /**
     * Only leaf elements with these names become quoted JSON strings; index is left out because it
     * is written unquoted as a number.
     */
    private static final Set<String> STRING_FIELDS = Set.of("rubrik", "key", "caption", "op1", "op2", "v1", "v2", "cv1", "cv2");

    /**
     * Walks the tree depth first and escapes text only in leaf elements whose names are listed, so
     * the quotes added later around those values enclose valid JSON string content.
     */
    private static void escapeTexts(Element element) {
        if (element.getChildren().isEmpty()) {
            if (STRING_FIELDS.contains(element.getName()))
                element.setText(escapeJson(element.getText()));
        } else {
            for (Element child : element.getChildren())
                escapeTexts(child);
        }
    }

    private static String escapeJson(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c == '\n')
                sb.append("\\n");
            else if (c == '\r')
                sb.append("\\r");
            else if (c == '\t')
                sb.append("\\t");
            else if (c < 0x20)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Tag replacement only works on the exact layout written by the outputter, so the format
     * settings and the order of the replacements below both matter.
     */
    private static String convertXStreamToJackson(String xml) throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        Document doc = builder.build(new StringReader(xml));
        escapeTexts(doc.getRootElement());

        // Pretty format puts each element on its own line, PRESERVE keeps leaf text exactly as
        // escaped, and dropping the declaration stops an XML header from being left in the JSON.
        // Expanding empty elements writes an empty v1 as an open and a close tag, so it still
        // becomes "v1" : "".
        XMLOutputter xmlOutput = new XMLOutputter(Format.getPrettyFormat()
                .setEncoding(StandardCharsets.UTF_8.name())
                .setTextMode(Format.TextMode.PRESERVE)
                .setOmitDeclaration(true)
                .setExpandEmptyElements(true));

        xml = xmlOutput.outputString(doc);

        // A plain list tag maps to a JSON array, while the list tag with a reference attribute is
        // handled further down.
        xml = xml.replaceAll("<list>", "[");
        xml = xml.replaceAll("</list>", "]");
        xml = xml.replaceAll("<de\\.ixnovo\\.Kai\\.pojo\\.SuchKriteriumFreifeld-array>", "[");
        xml = xml.replaceAll("</de\\.ixnovo\\.Kai\\.pojo\\.SuchKriteriumFreifeld-array>", "]");
        xml = xml.replaceAll("<de\\.ixnovo\\.Kai\\.pojo\\.SuchKriteriumFreifeld>", "{");
        // Every closing tag appends a comma, and the trailing commas are removed at the end.
        xml = xml.replaceAll("</de\\.ixnovo\\.Kai\\.pojo\\.SuchKriteriumFreifeld>", "},");
        // index gets no quotes, so its text goes into the JSON as a number.
        xml = xml.replaceAll("<index>", "\"index\" : ");
        xml = xml.replaceAll("</index>", ",");
        xml = xml.replaceAll("<rubrik>", "\"rubrik\" : \"");
        xml = xml.replaceAll("</rubrik>", "\",");
        xml = xml.replaceAll("<key>", "\"key\" : \"");
        xml = xml.replaceAll("</key>", "\",");
        xml = xml.replaceAll("<caption>", "\"caption\" : \"");
        xml = xml.replaceAll("</caption>", "\",");
        xml = xml.replaceAll("<op1>", "\"op1\" : \"");
        xml = xml.replaceAll("</op1>", "\",");
        xml = xml.replaceAll("<op2>", "\"op2\" : \"");
        xml = xml.replaceAll("</op2>", "\",");
        xml = xml.replaceAll("<v1>", "\"v1\" : \"");
        xml = xml.replaceAll("</v1>", "\",");
        xml = xml.replaceAll("<v2>", "\"v2\" : \"");
        xml = xml.replaceAll("</v2>", "\",");
        xml = xml.replaceAll("<cv1>", "\"cv1\" : \"");
        xml = xml.replaceAll("</cv1>", "\",");
        xml = xml.replaceAll("<cv2>", "\"cv2\" : \"");
        xml = xml.replaceAll("</cv2>", "\",");
        // An unmodifiable list is written with a wrapper element whose inner c element holds the
        // entries. The wrapper and the reference list's opening tag are removed, c opens the
        // array, and the expanded closing list tag from above closes it.
        xml = xml.replaceAll("<java\\.util\\.Collections_-UnmodifiableRandomAccessList resolves-to=\"java.util.Collections\\$UnmodifiableList\">", "");
        xml = xml.replaceAll("<c class=\"list\">", "[");
        xml = xml.replaceAll("<list reference=\"../c\">", "");
        xml = xml.replaceAll("</c>", "");
        xml = xml.replaceAll("</java\\.util\\.Collections_-UnmodifiableRandomAccessList>", "");
        // Drops the comma and any whitespace in front of a closing bracket or brace; for example
        // "key" : "a", followed by a newline and } becomes "key" : "a"}.
        xml = xml.replaceAll(",\\s*?\\]", "]");
        xml = xml.replaceAll(",\\s*?\\}", "}");
        // Restores the characters the outputter escaped as entities. &amp; is handled last, so a
        // literal &lt; in a value, written as &amp;lt;, ends up as &lt; and not as <.
        xml = xml.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");

        return xml;
    }
}
