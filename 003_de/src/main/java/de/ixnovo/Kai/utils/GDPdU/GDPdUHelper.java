/*
 * Turns a GDPdU table description, read through TableDescriptor, into three things: a "tableau"
 * XML document of field definitions, a script of CREATE TABLE statements, and data items that hold
 * one CSV record's values for insertion. createKaiTableau decides each column's type, length and
 * scale. createSqlStatement reads those decisions back out of the tableau, so the two must agree
 * on element names and type labels. createDataItem makes the same type choices for the item
 * objects that createDataGroup clones and fills for each record. importData loads the single
 * Mandant record first, then replaces each other table's rows for its BeraterNr and MandNr with
 * the rows from that table's CSV file.
 */
package de.ixnovo.Kai.utils.GDPdU;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Translator.CSVReader;
import de.ixnovo.halloServer.AbstractSql;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;

public class GDPdUHelper {

    /**
     * Formats running field numbers as a fixed-width name: 10 becomes "A0010" and 250 becomes
     * "A0250"; numbers above 9999 get more digits rather than being cut.
     */
    private static DecimalFormat fieldNameFormatter = new DecimalFormat("'A'0000");

    /**
     * Strips whitespace, dots, hyphens, percent signs and slashes, so "AfA-Betrag 1.Jahr" becomes
     * "AfABetrag1Jahr"; other characters such as parentheses or underscores stay. Tableau column
     * names and data item field names both pass through here, so they match.
     */
    private static String normalizeFieldName(String fieldName){
        return fieldName.replaceAll("[\\s\\.\\-\\%/]", "");
    }

    /**
     * Builds one "feld" element for each VariablePrimaryKey and then each VariableColumn of a
     * descriptor's VariableLength element, in that order. Fields are numbered 10, 20, 30 across
     * all descriptors passed, so a second table continues where the first stopped. Each field has
     * a description, a dbfieldname made of the table prefix plus the normalized name, and a
     * definition whose datatyp is Zahlen, Datum or Text. An unknown type or date format throws a
     * RuntimeException, which aborts the whole document.
     */
    public static Document createKaiTableau(TableDescriptor ... tdarr){
        Document result = new Document(new Element("tableau"));
        Element tableauRootElement = result.getRootElement();
        tableauRootElement.setAttribute("applid", "?");
        tableauRootElement.setAttribute("mode",   "?");
        tableauRootElement.setAttribute("version", "?");
        int fieldNr = 0;
        for (TableDescriptor td : tdarr) {
            for (String childName : new String[]{"VariablePrimaryKey", "VariableColumn"}) {
                // JDOM's getChild returns null when VariableLength is absent, so such a descriptor
                // element stops here with a NullPointerException.
                List<Element> variableList = td.getElement().getChild("VariableLength").getChildren(childName);
                for (Element variable : variableList) {
                    fieldNr += 10;
                    Element atfRootElement = new Element("feld");
                    atfRootElement.setAttribute("name", fieldNameFormatter.format(fieldNr));
                    atfRootElement.setAttribute("isData", "X");
                    addChild(atfRootElement, "bezeichnung", variable.getChildText("Description"));
                    addChild(atfRootElement, "modus", "C");
                    addChild(atfRootElement, "dbfieldname", td.getTablePrefix() + normalizeFieldName(variable.getChildText("Name")));
                    Element atfDefinitionElement = addChild(atfRootElement, "definition", null);
                    addChild(atfDefinitionElement, "kategorie", "Manuell");
                    Element dataTypeElement = variable.getChild("Numeric");
                    if (dataTypeElement != null) {
                        addChild(atfDefinitionElement, "datatyp", "Zahlen");
                        // ImpliedAccuracy takes precedence; Accuracy is used only when it is
                        // missing.
                        Element impliedAccuracyElement = dataTypeElement.getChild("ImpliedAccuracy");
                        if (impliedAccuracyElement == null) {
                            impliedAccuracyElement = dataTypeElement.getChild("Accuracy");
                        }
                        // Without either element the number is treated as whole: len 14, scale 0.
                        if (impliedAccuracyElement == null) {
                            addChild(atfDefinitionElement, "len", "14");
                            addChild(atfDefinitionElement, "scale", "0");
                        } else {
                            addChild(atfDefinitionElement, "withthousandseparator", "X");
                            // Total digits are held at 14. An accuracy of 2 yields len 12 and
                            // scale 2, which createSqlStatement turns into decimal(12,2). Accuracy
                            // text that is not an integer throws NumberFormatException.
                            int scale = Integer.valueOf(impliedAccuracyElement.getText());
                            int len = 14 - scale;
                            addChild(atfDefinitionElement, "len", "" + len);
                            addChild(atfDefinitionElement, "scale", "" + scale);
                        }
                    } else {
                        dataTypeElement = variable.getChild("Date");
                        if (dataTypeElement != null) {
                            addChild(atfDefinitionElement, "datatyp", "Datum");
                            String dateFormat = null;
                            Element dateFormatElement = dataTypeElement.getChild("Format");
                            if (dateFormatElement != null) {
                                // Only the DD.MM.YYYY format or a missing Format element is
                                // accepted. Any other format leaves dateFormat null and raises the
                                // exception below.
                                if (dateFormatElement.getText().equals("DD.MM.YYYY")) {
                                    dateFormat = "31.12.2004";
                                }
                            } else {
                                dateFormat = "31.12.2004";
                            }
                            if (dateFormat == null) {
                                throw new RuntimeException("Unbekanntes oder fehlendes Datums-Format in " + variable.getChildText("Name"));
                            }
                            addChild(atfDefinitionElement, "dateformat", dateFormat);
                        } else {
                            dataTypeElement = variable.getChild("AlphaNumeric");
                            if (dataTypeElement == null) {
                                throw new RuntimeException("Unbekannter Datentyp in " + variable.getChildText("Name"));
                            } else {
                                addChild(atfDefinitionElement, "datatyp", "Text");
                                // MaxLength is read from the variable itself, not from the
                                // AlphaNumeric element. It is trimmed and capped at 255, so 300
                                // becomes "255"; a missing MaxLength also gives 255.
                                Element maxLengthElement = variable.getChild("MaxLength");
                                String maxLength = null;
                                if (maxLengthElement != null) {
                                    maxLength = maxLengthElement.getText().trim();
                                    if (Integer.valueOf(maxLength) > 255) {
                                        maxLength = "255";
                                    }
                                } else {
                                    maxLength = "255";
                                }
                                addChild(atfDefinitionElement, "len", maxLength);
                            }
                        }
                    }
                    tableauRootElement.addContent(atfRootElement);
                }
            }
        }
        return result;
    }

    /**
     * Creates a child with the given text and appends it to root. It returns the child so callers
     * can nest further elements under it, as they do for "definition".
     */
    private static Element addChild(Element root, String name, String content){
        Element e = new Element(name);
        e.addContent(content);
        root.addContent(e);
        return e;
    }

    private static final String[] sqlDialects = {
      "ORACLE",
      "MSSQL",
      "DEFAULT"
    };

    /**
     * importData looks up the Mandant descriptor and the BeraterNr and MandNr items by these fixed
     * names.
     */
    private static final String MANDANT_URL = "MdtStamm.csv";
    private static final String BERATERNR = "BeraterNr";
    private static final String MANDNR = "MandNr";
    /**
     * createDataItem turns a field with this name, compared ignoring case, into a key item instead
     * of a plain string item.
     */
    private static final String INVENTARNR = "InventarNr";

    /**
     * Writes an update script in which each statement line starts with "0:" and is followed by a
     * blank line. The script first creates btfsystem, then has one CREATE TABLE per descriptor
     * except the one keyed NO_MANDANT_URL, then the version insert, and last a line of the form
     * "<version>:SETVERSION=<version>". The version is the current date as an eight-digit yyyyMMdd
     * number. Table order follows the factory's URL key order. The stream is closed in finally
     * even if building a statement throws.
     */
    public static void createKaiSql(TableDescriptorFactory tdf, String targetFileName) throws FileNotFoundException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String version = sdf.format(new Date());
        PrintStream ps = new PrintStream(targetFileName);
        ps.println("0:CREATE TABLE btfsystem (dbversion int)");
        ps.println();
        try {
            for (String url : tdf.getTableUrlList()) {
                if (!"NO_MANDANT_URL".equals(url)) {
                    TableDescriptor td = tdf.getTableDescriptor(url);
                    StringBuffer sb = new StringBuffer();
                    sb
                            .append("0:").append(createSqlStatement(td));
                    ps.println(sb);
                    ps.println();
                }
            }
            ps.println("0:INSERT INTO btfsystem (dbversion) VALUES(" + version + ")");
            ps.println(version + ":SETVERSION=" + version);
        }finally {
            ps.close();
        }
    }

    /**
     * Builds one CREATE TABLE statement by generating the tableau for this single descriptor and
     * mapping each field's definition: Zahlen to decimal(len,scale), Datum to char(8) and Text to
     * varchar(len). The table name is the URL up to its first dot, so "MdtStamm.csv" gives
     * "MdtStamm". Every tableau element appends ", " before the closing clause.
     */
    private static String createSqlStatement(TableDescriptor td) {
        StringBuffer sb = new StringBuffer();
        String tableName = td.getUrl();
        int idx = tableName.indexOf('.');
        if (idx != -1) {
            tableName = tableName.substring(0, idx);
        }
        sb.append("CREATE TABLE ").append(tableName).append(" (");
        Document tableauDocument = createKaiTableau(td);
        List<Element> atfElementList = tableauDocument.getRootElement().getChildren();
        for (Element atfElement : atfElementList) {
            Element dbFieldNameElement = atfElement.getChild("dbfieldname");
            if (dbFieldNameElement != null){
                // The tableau qualifies column names with the table prefix; CREATE TABLE needs the
                // plain column name.
                String dbFieldName = dbFieldNameElement.getText().substring(String.valueOf(td.getTablePrefix()).length());
                sb.append(dbFieldName).append(" ");
                Element definitionElement = atfElement.getChild("definition");
                String datatyp = definitionElement.getChildText("datatyp");
                if (datatyp.equals("Zahlen")) {
                    sb.append("decimal(").append(definitionElement.getChildText("len")).append(",").append(definitionElement.getChildText("scale")).append(")");
                } else if (datatyp.equals("Datum")) {
                    sb.append("char(8)");
                } else if (datatyp.equals("Text")) {
                    sb.append("varchar(").append(definitionElement.getChildText("len")).append(")");
                } else {
                    throw new RuntimeException("Unbekannter Datentyp in " + dbFieldNameElement.getText() + ": " + datatyp);
                }
            }
            sb.append(", ");
        }
        sb.append("BUSINESS KEY(???))");
        return sb.toString();
    }

    /**
     * Makes the item object for one VariablePrimaryKey or VariableColumn element, using the same
     * type rules as createKaiTableau. Numeric without accuracy gives an integer item, and with
     * accuracy a decimal item of len 14 minus scale. Date gives a date item, and AlphaNumeric
     * gives a string item capped at 255. Field name and DB field name are both the normalized
     * Name, with no table prefix. Every branch either assigns an item or throws, so a returned
     * result is never null.
     */
    public static B2DataElementItem createDataItem(Element element){
        B2DataElementItem result = null;
        Element dataTypeElement = element.getChild("Numeric");
        if (dataTypeElement != null) {
            Element impliedAccuracyElement = dataTypeElement.getChild("ImpliedAccuracy");
            if (impliedAccuracyElement == null) {
                impliedAccuracyElement = dataTypeElement.getChild("Accuracy");
            }
            if (impliedAccuracyElement == null) {
                result = new B2DataElementIntegerItem(14, 1, false, false);
            } else {
                int scale = Integer.valueOf(impliedAccuracyElement.getText());
                int len = 14 - scale;
                result = new B2DataElementDecimalItem(len, scale, 1);
            }
        } else {
            dataTypeElement = element.getChild("Date");
            if (dataTypeElement != null) {
                int dateFormat = -1;
                Element dateFormatElement = dataTypeElement.getChild("Format");
                if (dateFormatElement == null || dateFormatElement.getText().equals("DD.MM.YYYY")) {
                    dateFormat = 4;
                }
                if (dateFormat == -1) {
                    throw new RuntimeException("Unbekanntes oder fehlendes Datums-Format in " + element.getChildText("Name"));
                }
                result = new B2DataElementDateItem(4);
            } else {
                dataTypeElement = element.getChild("AlphaNumeric");
                if (dataTypeElement == null) {
                    throw new RuntimeException("Unbekannter Datentyp in " + element.getChildText("Name"));
                }
                Element maxLengthElement = element.getChild("MaxLength");
                int maxLength;
                if (maxLengthElement != null) {
                    // The MaxLength text is parsed as it stands, with no trim.
                    maxLength = Integer.valueOf(maxLengthElement.getText());
                    if (maxLength > 255) {
                        maxLength = 255;
                    }
                } else {
                    maxLength = 255;
                }
                String name = element.getChildText("Name");
                // An InventarNr field becomes a key item and has DB string trimming switched off,
                // for this item only.
                if (INVENTARNR.equalsIgnoreCase(name)){
                    result = new B2DataElementKeyItem(maxLength, 'X', ' ', 1, false);
                    result.setDBTrimStrings(false);
                }else{
                    result = new B2DataElementStringItem(maxLength);
                }
            }
        }
        if (result != null){
            result.setFieldName(normalizeFieldName(element.getChildText("Name")));
            result.setDbFieldName(result.getFieldName());
        }
        return result;
    }

    /**
     * Joins only the String values, each followed by ";", in the map's iteration order; all other
     * values, nulls included, are skipped. A map without strings gives an empty string.
     * createDataGroup appends the result to its ImportException message.
     */
    public static String getRecordAsString(Map record){
        StringBuffer recordAsString = new StringBuffer();
        for (Object value: record.values()) {
            if (value instanceof String){
                recordAsString.append(value).append(";");
            }
        }
        return recordAsString.toString();
    }

    /**
     * Fills a new group with one cloned item for each descriptor field whose record value is
     * non-null. Fields missing from the record are left out of the group rather than registered
     * empty. Cloning keeps the descriptor's template items unchanged from one record to the next.
     * Any RuntimeException while setting a value is logged together with the dumped record and
     * rethrown as ImportException naming the field.
     */
    public static B3DataGroupItem createDataGroup(TableDescriptor td, Map record) throws JDOMException, ImportException {
        B3DataGroupItem result = new B3DataGroupItem();
        for (String fieldName : td.getFieldNames()) {
            Object o = record.get(fieldName);
            if (o != null) {
                String value = o.toString();
                B2DataElementItem item = td.getDataItem(fieldName).clone();
                try {
                    // Only non-empty values take the numeric path; an empty string for a numeric
                    // item goes to fromExternalString below.
                    if (item instanceof B2DataElementNumericItem && value.length() > 0) {
                        // With a comma decimal symbol, dots are thousands separators: "1.234,56"
                        // becomes "1234,56" and then "1234.56".
                        if (td.getDecimalSymbol().equals(",")) {
                            value = value.replaceAll("\\.", "").replaceAll(",", ".");
                        }
                        // Apostrophe separators are dropped too, so "1'234.50" becomes "1234.50".
                        // A value that ends up empty, such as a lone "'", is stored as 0.
                        value = value.replaceAll("'", "").trim();
                        if (value.length() == 0) {
                            value = "0";
                        }
                        BigDecimal bd;
                        try {
                            bd = new BigDecimal(value.replaceAll("'", "").trim());
                        } catch (NumberFormatException nfe) {
                            // The parse failure is logged here and again by the outer handler,
                            // which wraps it into ImportException.
                            B2Protocol.getInstance().error(nfe);
                            throw nfe;
                        }
                        // Integer items take intValue, which drops any fraction: "12.9" is stored
                        // as 12. Every other numeric item is cast to the decimal item type.
                        if (item instanceof B2DataElementIntegerItem) {
                            ((B2DataElementIntegerItem) item).setContent(bd.intValue());
                        } else {
                            ((B2DataElementDecimalItem) item).setContent(bd);
                        }
                    } else if (item instanceof B2DataElementDateItem) {
                        // Date and non-numeric items parse the raw text through their own
                        // external-string conversion.
                        item.fromExternalString(value);
                    } else {
                        item.fromExternalString(value);
                    }
                }catch(RuntimeException e){
                    // The logged value is the text after any numeric clean-up, so the protocol
                    // shows exactly what failed to convert.
                    B2Protocol.protocol(0, "GDPdUHelper.createDataGroup: (" + item.getClass().getSimpleName() + ") " + item.getDbFieldName() + " = " + value);
                    B2Protocol.getInstance().error(e);
                    B2Utils.dumpMap("GDPdUHelper.createDataGroup", record);
                    throw new ImportException(fieldName, e.getMessage() + ": " + getRecordAsString(record));
                }
                result.registerItem(fieldName, item);
            }
        }
        return result;
    }

    /**
     * Accepts only letters, digits and underscores, Unicode letters included; a null or empty name
     * throws. importData concatenates table names into SQL text, so it checks them here first.
     */
    private static void checkSqlName(String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Leerer Tabellen- oder Feldname.");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                throw new IllegalArgumentException("Ungültiger Tabellen- oder Feldname: " + name);
            }
        }
    }

    /**
     * Checks the table name and each item's DB field name, skipping fields that have no item or no
     * DB field name.
     */
    private static void checkSqlNames(TableDescriptor td) {
        checkSqlName(td.getName());
        for (String fieldName : td.getFieldNames()) {
            B2DataElementItem item = td.getDataItem(fieldName);
            if (item != null && item.getDbFieldName() != null) {
                checkSqlName(item.getDbFieldName());
            }
        }
    }

    /**
     * The Mandant table must be imported first, because its BeraterNr and MandNr items key the
     * delete and every insert that follow. The Mandant CSV must hold exactly one record, otherwise
     * an exception is thrown. For each other table, the existing rows for that BeraterNr and
     * MandNr are deleted, and a failure there is only logged. The rows of the table's CSV file are
     * then inserted one by one. Any insert failure is logged with the table name and aborts the
     * import.
     */
    public static void importData(TableDescriptorFactory tdf, AbstractSql sql) throws Exception {
        B3DataGroupItem mandant = null;
        TableDescriptor tdMandant = tdf.getTableDescriptor(MANDANT_URL);
        checkSqlNames(tdMandant);
        CSVReader csvReader = new CSVReader();
        // If the file cannot be opened, mandant stays null and the check below throws.
        if (csvReader.open(null, tdf.getDataDir() + "/" + tdMandant.getUrl(), tdMandant.getFieldNames().toArray(new String[0]))) {
            try {
                if (csvReader.getRecordCount() == 0){
                    throw new Exception("Kein Mandant in " + MANDANT_URL + " gefunden.");
                }else if (csvReader.getRecordCount() > 1){
                    throw new Exception("Mehr als ein Mandant in " + MANDANT_URL + " gefunden.");
                }
                mandant = createDataGroup(tdMandant, (Map) csvReader.getNextRecord());
                try{
                    sql.executeUpdate("insert into " + tdMandant.getName() + mandant.getInsertString(), new Object[]{mandant});
                }catch (SQLException e){
                    // A duplicate key lets the same Mandant record be imported again without
                    // failing; any other SQL error is rethrown.
                    if (!sql.isDuplicateKey(e)){
                        throw e;
                    }
                }
            } finally {
                csvReader.close();
            }
        }
        if (mandant == null){
            throw new Exception("Keine Mandanten-Daten gefunden.");
        }
        for (String url : tdf.getTableUrlList()) {
            TableDescriptor td = tdf.getTableDescriptor(url);
            if (!td.getUrl().equals(MANDANT_URL)) {
                checkSqlNames(td);
                // delete all existing data
                try {
                    sql.executeUpdate("delete from " + td.getName() + " where " + BERATERNR + "=? and " + MANDNR + "=?", new Object[]{mandant.getItemByFieldName(BERATERNR), mandant.getItemByFieldName(MANDNR)});
                } catch (Exception e) {
                    B2Protocol.protocol(0, e.toString());
                }
                // import records from csv
                String csvFileName = tdf.getDataDir() + "/" + td.getUrl();
                if (new File(csvFileName).exists()) {
                    // The same reader is reopened for each file, and the finally block closes it
                    // before the next table.
                    if (csvReader.open(null, csvFileName, td.getFieldNames().toArray(new String[0]))) {
                        try {
                            for (Map record = (Map) csvReader.getNextRecord(); record != null; record = (Map) csvReader.getNextRecord()) {
                                B3DataGroupItem grp = GDPdUHelper.createDataGroup(td, record);
                                // Every imported row gets the Mandant's BeraterNr and MandNr
                                // items, the same values the delete above used.
                                grp.registerItem(mandant.getItemByFieldName(BERATERNR));
                                grp.registerItem(mandant.getItemByFieldName(MANDNR));
                                try {
                                    sql.executeUpdate("insert into " + td.getName() + grp.getInsertString(), new Object[]{grp});
                                } catch (Exception e) {
                                    B2Protocol.protocol(0, td.getName() + ": " + e.toString());
                                    throw e;
                                }
                            }
                        } finally {
                            csvReader.close();
                        }
                    }
                }else{
                    // A table without a CSV file is not an error, and its old rows have still been
                    // deleted above.
                    B2Protocol.protocol(0, "Keine Daten für " + td.getUrl() + " vorhanden.");
                }
            }
        }
    }

}
