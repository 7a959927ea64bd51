/*
 * Re-encodes the stored license so that its gueltigBis expiry values hold epoch milliseconds
 * instead of formatted timestamps. It reads the first btfsystem row, Base64-decodes and decrypts
 * it, and parses the text as XML. It rewrites every gueltigBis element whose text fits the
 * timestamp pattern, then fills each gueltigBis with a reference attribute from the element its
 * XPath points to. Finally it serialises, encrypts and Base64-encodes the document and stores it
 * again. Steps run in that order because the reference pass copies text that the first pass has
 * already converted.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Base64;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.halloServer.AbstractSql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Konvertiert die Lizenz
 * <ul>
 * <li>"\\d{4,9}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}.\\d{1,3}\\s.{1,3}"<br />
 * =&gt; "yyyy-MM-dd HH:mm:ss.SSS z" (
 * "y" = yyyyyyyyy, "[[yyyyyyyyy][yyyy]]-MM-dd HH:mm:ss.[[SSS][SS][S]] z"
 * )<br />
 * =&gt; millis (since epoch)
 * </li>
 * </ul>
 */
public class ConvertLizenz2 {

    /**
     * String.matches needs the whole text to fit: a year of 4 to 9 digits, date, time, 1 to 3
     * fraction digits and a zone token of 1 to 3 characters after whitespace; the unescaped dot
     * before the fraction accepts any single character there.
     */
    private static String gueltigBisPattern = "\\d{4,9}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}.\\d{1,3}\\s.{1,3}";

    /**
     * The optional sections let one formatter accept both year widths and every fraction width the
     * regex allows; the z zone name is what lets Instant.from resolve an absolute instant.
     */
    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("[[yyyyyyyyy][yyyy]]-MM-dd HH:mm:ss.[[SSS][SS][S]] z");

    public static void execute(final AbstractSql sql) throws Exception {
        try {
            String lic = null;

            // Only the first row's lizenz is decrypted; if there is no row or the value is null,
            // lic stays null and nothing is parsed or written.
            final ResultSet rs = sql.executeQuery("select lizenz from btfsystem", null);
            try {
                if (rs.next()) {
                    final String enclic = rs.getString(1);
                    if (enclic != null) {
                        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        final byte[] b = B2Base64.base64ToByteArray(enclic);
                        B2Utils.decryptStream(new ByteArrayInputStream(b), bos);
                        // Surrounding whitespace is trimmed from the decrypted text before it is
                        // parsed as XML.
                        lic = bos.toString(StandardCharsets.UTF_8.name()).trim();
                    }
                }
            } finally {
                sql.close(rs);
            }

            if (lic != null) {
                final SAXBuilder builder = new SAXBuilder();
                // keine externen Entities / DTDs laden
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // External entities and DTD loading are switched off above, so the license is
                // parsed only from this string.
                final Document doc = builder.build(new StringReader(lic));
                XPathExpression<Element> xpath = XPathFactory.instance().compile("//gueltigBis", Filters.element());
                List<Element> elementList = xpath.evaluate(doc);
                for (Element elGueltigBis : elementList) {
                    String t = elGueltigBis.getText();
                    if (t.matches(gueltigBisPattern)) {
                        // Because matches() has already required the whole text to fit, replaceAll
                        // swaps out the entire text, so the element ends up holding only the
                        // millisecond digits.
                        t = t.replaceAll(gueltigBisPattern, "" + Instant.from(formatter.parse(t)).toEpochMilli());
                    }
                    // setText replaces the element's whole content with this text, even when the
                    // text did not match and is unchanged.
                    elGueltigBis.setText(t);
                }
                xpath = XPathFactory.instance().compile("//gueltigBis[@reference]", Filters.element());
                elementList = xpath.evaluate(doc);
                for (Element elGueltigBis : elementList) {
                    XPathExpression<Element> xpath2 = XPathFactory.instance().compile(elGueltigBis.getAttributeValue("reference"), Filters.element());
                    // The reference value is compiled as an XPath and evaluated with the
                    // referencing element as context, so relative paths start from it.
                    List<Element> elementList2 = xpath2.evaluate(elGueltigBis);
                    for (Element elGueltigBis2 : elementList2) {
                        String t = elGueltigBis2.getText();
                        // A target that is itself a gueltigBis was already converted in the first
                        // pass, so it no longer matches and its millisecond text is copied
                        // unchanged.
                        if (t.matches(gueltigBisPattern)) {
                            t = t.replaceAll(gueltigBisPattern, "" + Instant.from(formatter.parse(t)).toEpochMilli());
                        }
                        // bei reference wird das ursprüngliche Element gesetzt, daher "@reference" entfernen und den Text zuweisen
                        elGueltigBis.removeAttribute("reference");
                        // With several targets, each one overwrites the text and the last wins;
                        // with no target, the reference attribute stays and the text from the
                        // first pass is kept.
                        elGueltigBis.setText(t);
                    }
                }
                // Pretty-printed UTF-8 output with no XML declaration, and empty elements written
                // as open and close tag pairs.
                String lic2 = new XMLOutputter(Format.getPrettyFormat().setEncoding(StandardCharsets.UTF_8.name()).setOmitDeclaration(true).setExpandEmptyElements(true)).outputString(doc);

                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                B2Utils.cryptStream(new ByteArrayInputStream(lic2.getBytes(StandardCharsets.UTF_8)), bos);
                // The update has no where clause, so every btfsystem row gets the license that was
                // read from the first row.
                sql.executeUpdate("update btfsystem set lizenz=?", new Object[]{B2Base64.byteArrayToBase64(bos.toByteArray())});
            }

        } catch (SQLException | ParseException e) {
            // Only SQLException and ParseException are logged here before they are rethrown; a
            // java.time DateTimeParseException from the formatter is a different type and reaches
            // the caller without this log entry.
            B2Protocol.getInstance().error(e);
            throw e;
        }
    }
}
