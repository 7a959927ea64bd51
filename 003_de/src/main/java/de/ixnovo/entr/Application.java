/*
 * Answers binary request messages about fixed assets from a SQL database. execute reads a message
 * prefix and dispatches on its transaction state to a query, fetch, insert or combo-box handler.
 * It then writes the prefix back with a return code and message, followed by the handler's
 * response item. Each handler first reads its request and calls init with the configuration
 * carried in that request. init opens the SQL connection on first use or when the configuration
 * changes, and reads the insert options into instance and static fields. An insert goes either
 * into an input table or into a CSV file, and static helpers build CSV lines from the export
 * layout and hand out numbers from one shared counter.
 */
package de.ixnovo.entr;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaComboBox;
import de.ixnovo.Kai.data.DtaComboBoxSKey;
import de.ixnovo.Kai.data.DtaReqContainer;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.halloServer.messages.MsgPrefix3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;

/**
 * Anbindung der ENTIRE-Anlagenbuchhaltung: Abfrage, Anzeige, Neuanlage
 * und Auswahllisten.
 */
public class Application extends AbstractApplication {

    /**
     * Set by the handlers and by the error path in execute, reset to empty at the start of each
     * execute call, and written into the error message field of the response prefix.
     */
    private String messageText; // Meldung
    /**
     * Zero means success. The code sets 1 when a fetched record is missing, 66 on any exception,
     * 98 for an unknown operation code, and 99 for an unknown transaction state or an empty CSV
     * export; anlbox queries only while it is still zero.
     */
    private int returnCode; // Return-Code
    /**
     * Created by init through reflection and replaced when the configuration changes; destroy
     * shuts it down and sets it back to null, so the next init reconnects.
     */
    private AbstractSql sql; // Verbindung zur SQL-Datenbank
    /**
     * Clone of the configuration item used for the last successful setup; init compares each
     * incoming item with it to decide whether to reconnect.
     */
    private B2DataItem configParams = null; // kopierte Konfiguration
    /**
     * Either the configured text unchanged when it is blank or the schema name plus a dot, so it
     * can be put straight in front of table names; schema ABC turns VW_ANLAGEN into
     * ABC.VW_ANLAGEN.
     */
    private String schema = null; // Datenbank-Schema mit . am Ende

    //
    // Parameter für die Neuanlage
    //-------------------------------------------------------------------------
    private boolean append; // Parameter "append" für die Neuanlage
    /**
     * Base name of the CSV file; without append a timestamp suffix is added, and .csv always
     * follows.
     */
    private String exportFileName; // Exportdateiname für die Neuanlage
    /**
     * Set by init to true when the neuanlage property equals db ignoring case, which includes the
     * case where the property is absent; any other value selects the CSV export.
     */
    private boolean useDB4Insert = true; // INSERT in die DB statt nach CSV
    /**
     * Defaults to #KAI in init. A value starting with # is copied unchanged into an empty asset
     * number, any other non-empty value gets a counter value appended, and an empty value leaves
     * the number empty.
     */
    private String keyPrefix = null;

    /**
     * Shared by all instances and changed only in createNewAnlNum; seeded with the class-loading
     * time in units of 100 milliseconds, so 123456789 ms gives the start value 1234567.
     */
    private static long baseAnlNr = System.currentTimeMillis() / 100;

    // Für die Anzeige des Kopplungskennzeichens im Dialog-Tableau.
    private static String dialogKoppelnummerFieldName = null;//BTF-Feldname

    // Für die Eintragung des Kopplungskennzeichens
    private static String exportKoppelnummerFieldName = null;//BTF-Feldname


    /**
     * Export-layout field names looked up once at class loading by their database column names;
     * getExportString skips its step for a name that is null.
     */
    private static String key1FieldName = XML.getValueFromDocument("entr", "Export", "//feld[dbfieldname='EII_KEY1']", "./@name");

    private static String normal_plananlageFieldName = XML.getValueFromDocument("entr", "Export", "//feld[dbfieldname='NORMAL_PLANANLAGE']", "./@name");

    /**
     * Read from the Dialog layout, not the Export layout; getAbgangText uses this field as the
     * withdrawal marker.
     */
    private static String abgangFieldName = XML.getValueFromDocument("entr", "Dialog", "//feld[dbfieldname='EII_CHAR03']", "./@name");


    //
    // Konstanten für Feldnamen
    //-------------------------------------------------------------------------
    private static String MANDANT = "A0030"; // Mandant
    /**
     * Field names used to find items in request keys, search keys and tokens.
     */
    private static String BUCHUNGSKREIS = "A0040"; // Buchungskreis
    private static String NORMAL_PLANANLAGE = "A0050"; // Normal- oder Planeingabe
    private static String ANLAGENNUMMER = "A0060"; // Anlagennummer
    private static String ANLAGENUNTERNUMMER = "A0070"; // Anlagenunternummer
    /**
     * EII_CHAR00 and EII_CHAR01 hold the same names as MANDANT and BUCHUNGSKREIS, so anlput reads
     * the same key fields as the other handlers under other constant names.
     */
    private static String EII_KEY1 = "A0003"; // Suchbegriff
    private static String EII_CHAR00 = "A0030"; // KAI-Mandant
    private static String EII_CHAR01 = "A0040"; // KAI-Buchungskreis
    private static String EII_CHAR02 = "A0060"; // Anlagennummer
    private static String EII_CHAR03 = "A0070"; // Unternummer


    /**
     * Lesen Konfiguration und Datenbank-Verbindung öffnen.
     *
     * @param configParams Konfiguration
     */
    private void init(B2DataElementStringItem configParams) {
        //
        // Haben wir noch keine Datenbank oder eine geänderte Konfiguration?
        // ... dann erzeugen wir jetzt erst einmal eine.
        if (sql == null || !configParams.isContentEqual(this.configParams)) {
            // Reached only when no connection exists or the incoming configuration differs from
            // the stored clone; otherwise the connection and every option field keep their current
            // values.
            try {
                //
                // Konfiguration lesen
                Properties properties = new Properties();
                // The configuration content is trimmed, decompressed by B2Utils and then parsed as
                // Java properties text.
                properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));
                // dbName and dbClass are required; dbSchema may be absent, in which case null is
                // passed on to getInstance.
                String dbName = properties.getProperty("dbName", null);
                String dbClass = properties.getProperty("dbClass", null);
                String dbSchema = properties.getProperty("dbSchema", null);
                //
                // Konfiguration prüfen
                //
                if (dbName == null || dbClass == null) {
                    // The outer catch below wraps this exception in a RuntimeException.
                    throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
                }
                //
                // Datenbank erstellen und öffnen
                //
                try {
                    // A password is read and decrypted only when a non-empty user is configured;
                    // otherwise the password stays null when it reaches getInstance.
                    String user = properties.getProperty("user", null);
                    String password = null;
                    if (user != null && !user.isEmpty()) {
                        password = properties.getProperty("password", null);
                        if (password != null) {
                            password = B2Utils.decryptAES(password);
                        }
                    }
                    // dbClass is a simple class name resolved inside the halloServer package. That
                    // class must offer a public static getInstance(String, String, String, String)
                    // returning an AbstractSql, which is invoked here with a null target.
                    Class<?> cl = Class.forName("de.ixnovo.halloServer." + dbClass);
                    Method m = cl.getMethod("getInstance", String.class, String.class, String.class, String.class);
                    sql = (AbstractSql) m.invoke(null, dbName, dbSchema, user, password);
                } catch (ClassNotFoundException cnfe) {
                    // Each failure to create the connection is turned into a RuntimeException with
                    // a readable text, which the outer catch wraps once more.
                    throw new RuntimeException("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnfe);
                } catch (InvocationTargetException ite) {
                    StringBuffer message = new StringBuffer();
                    message.append("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.");
                    // Walks to the innermost cause so that the message shows the root error; the
                    // self-reference check stops at a cause that points to itself.
                    Throwable t = ite.getTargetException();
                    if (t != null) {
                        while (t.getCause() != null && t != t.getCause()) {
                            t = t.getCause();
                        }
                        message.append(" \n").append(t.getMessage());
                        throw new RuntimeException(message.toString(), t);
                    } else {
                        throw new RuntimeException(message.toString(), ite);
                    }
                } catch (Exception e) {
                    // Any other failure, for example a missing getInstance method or a failed cast
                    // to AbstractSql, ends up here.
                    throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(), e);
                }
                //
                //
                // Parameter für die Neuanlage herausziehen
                //------------------------------------------------------------------
                append = properties.getProperty("append", "false").equals("true");
                // Insert options are read only after the connection was created, and defaults
                // apply to absent properties; append, read just above, is true only for the exact
                // lower-case text true.
                exportFileName = properties.getProperty("exportFileName", "kai-entire");
                useDB4Insert = properties.getProperty("neuanlage", "db").equalsIgnoreCase("db");
                keyPrefix = properties.getProperty("keyPrefix", "#KAI");
                // The coupling-number field names are static, so a reconnect in any instance
                // changes them for all instances. Without a property, the layout field marked
                // isKoppelNummer='X' is looked up again on each reconnect.
                dialogKoppelnummerFieldName = properties.getProperty("dialogKoppelnummerFeld",
                        XML.getValueFromDocument("entr", "Dialog", "//feld[@isKoppelNummer='X']", "./@name"));
                exportKoppelnummerFieldName = properties.getProperty("exportKoppelnummerFeld",
                        XML.getValueFromDocument("entr", "Export", "//feld[@isKoppelNummer='X']", "./@name"));
                //
                // ENTIRE-Datenbank-Schema
                //
                schema = properties.getProperty("schema", "");
                // A blank schema stays as it is, so table names are used without a prefix.
                if (schema.trim().length() > 0) {
                    schema += '.';
                }
                //
                // Parameter für spätere Aufrufe kopieren.
                //
                this.configParams = (B2DataItem) configParams.clone();
            } catch (InvocationTargetException ite) {
                // Every failure, including the RuntimeExceptions thrown above, is wrapped once
                // more. The clone is stored only at the end of the try, so a failed call leaves
                // the stored configuration unchanged and the next call tries again.
                throw new RuntimeException(ite.getTargetException());
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
    }


    /**
     * Releases the connection; because sql becomes null, init opens a new one on the next request.
     */
    @Override
    public void destroy() {
        if (sql != null) {
            sql.shutdown();
            sql = null;
        }
    }

    /**
     * Ausführen
     *
     * @param request  Vom Client gesendete Anfrage. Es wird immer vorausgesetzt,
     *                 dass diese Anfrage mit einem B3-Transaction-MessagePrefix beginnt.
     *                 Dieses Prefix wird ausgelesen und anhand dessen bestimmt wie weiter
     *                 verfahren wird.
     * @param response Antwort, die an den Client gesendet werden soll. Es wird ein
     *                 B3-Transaction-MessagePrefix auf diese Antwort geschrieben. Danach
     *                 kann eine Antwort (von einer der anl..()-Operationen) folgen.
     */
    @Override
    public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {
        //
        // Request lesen.
        // Es wird davon ausgegangen, dass ein Standard-MessagePrefix in
        // dieser Anwendung verwendet wird.
        //
        MsgPrefix3 messagePrefix = new MsgPrefix3();
        // The chosen handler then reads its own message from the same buffer after this prefix.
        messagePrefix.liesDich(request);
        // tranZustand selects the handler and opCode selects the operation inside it; both are
        // trimmed before the string comparisons.
        String tranZustand = messagePrefix.tranZustand.toString().trim();
        String opCode = messagePrefix.opeCode.toString().trim();
        //
        // Transaktionen ausführen, ggf. neu verbinden
        //
        returnCode = 0;
        // execute is synchronized, so calls on one instance do not interleave on these status
        // fields or on the connection.
        messageText = "";
        //
        // Antworttelegramm der Operation; wird nach dem messagePrefix geschrieben.
        B2DataItem messageResponse = null;
        // Handlers report business errors in two ways: they set returnCode and messageText and
        // return normally, or they throw. A thrown error ends as code 66 with no response body,
        // because messageResponse then stays null.
        try {
            if (tranZustand.equals("ANLQRY")) {
                messageResponse = anlqry(request, opCode);
            } else if (tranZustand.equals("ANLGET")) {
                messageResponse = anlget(request, opCode);
            } else if (tranZustand.equals("ANLPUT")) {
                messageResponse = anlput(request, opCode);
            } else if (tranZustand.equals("ANLBOX")) {
                messageResponse = anlbox(request, opCode);
            } else {
                // An unknown transaction state gives code 99 and nothing after the prefix.
                returnCode = 99;
                messageText = "Funktion nicht implementiert: " + tranZustand;
            }
        } catch (Throwable t) {
            // The message of the unwrapped throwable becomes the client message; a null message is
            // sent as the text NullPointerException, whatever the actual exception type.
            t = B2Utils.getCause(t);

            returnCode = 66;
            B2Protocol.getInstance().severe("Fehler in ENTR-Schnittstelle");
            B2Protocol.getInstance().severe(t.getMessage());
            messageText = t.getMessage() == null ? "NullPointerException" : t.getMessage();
            B2Protocol.getInstance().error(t);
        }
        //
        // Antwort
        //
        messagePrefix.versionNumber.setContent("");
        // The prefix object read from the request is reused for the answer, so the transaction
        // state and operation code go back as received, with the version cleared and the status
        // fields filled in.
        messagePrefix.returnCode.setContent("" + returnCode);
        messagePrefix.fehlermeldung.fromExternalString(messageText);
        messagePrefix.schreibDich(response);
        // This is null after an exception, for an unknown transaction state, and when anlget
        // rejects its operation code; the other handlers return their response object even for an
        // unsupported code.
        if (messageResponse != null) {
            messageResponse.schreibDich(response);
        }
    }

    /**
     * Query-Operation für Anlagendaten
     */
    @SuppressWarnings("unchecked")
    private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception {
        // Request and response shapes come from the Dialog layout; the search key of the request
        // carries the configuration that is passed to init.
        B3MessageQryRequest req = XML.createQryReq("entr", "Dialog", null);
        B3MessageQryResponse resp = XML.createQryResp("entr", "Dialog");
        //
        // Request lesen, Verbindung öffnen bzw. prüfen und anwenden
        //
        req.liesDich(b);
        init(((DtaReqContainer) req.sKey).configParams);
        // IQRY is the only supported operation; it pages through VW_ANLAGEN starting after the
        // position held in the request token.
        if (opCode.equals("IQRY")) {
            //
            // Dialogtableau
            //----------------------------------------------------------------
            B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName(MANDANT);
            if (mandant == null || mandant.isContentEmpty()) {
                throw new Exception("ENTIRE-Mandant im Dialog-Tableau erforderlich.");
            }
            B2DataElementItem buchungskreis = (B2DataElementItem) req.sKey.getItemByFieldName(BUCHUNGSKREIS);
            if (buchungskreis == null || buchungskreis.isContentEmpty()) {
                throw new Exception("ENTIRE-Buchungskreis im Dialog-Tableau erforderlich.");
            }
            B2DataElementItem normal_plananlage = (B2DataElementItem) req.sKey.getItemByFieldName(NORMAL_PLANANLAGE);
            if (normal_plananlage == null || normal_plananlage.isContentEmpty()) {
                throw new Exception("ENTIRE-Feld NORMAL_PLANANLAGE muss im Dialog-Tableau gefüllt werden.");
            }
            // This static name is set by init and must not be null, because it is added to the
            // response as an extra result column.
            if (dialogKoppelnummerFieldName == null) {
                throw new Exception("Keine Dialog-Koppelnummer definiert.");
            }
            //
            // Wir fügen die Koppelnummer zum Ergebnis hinzu.
            //
            XML.addToQryResp(resp, "entr", "Dialog", dialogKoppelnummerFieldName);
            //
            // Wir bauen auf die WHERE-Klausel jedes Dialog-Tableau-Feld
            // als AND-Bedingung.
            //
            StringBuffer whereKlausel = new StringBuffer();
            whereKlausel.append(" ");
            // Every remaining search-key field that has a database name is passed to
            // AbstractSql.appendToWhere with the = operator. Its text is placed after the fixed
            // conditions, and the buffer starts with a space so that it joins the SQL text.
            for (B2DataItem item : req.sKey.getFields()) {
                String dbFieldName = ((B2DataElementItem) item).getDbFieldName();
                //
                // Felder ohne DB-Namen und die festen Schlüsselfelder überspringen
                if (dbFieldName == null) {
                    continue;
                }
                if (dbFieldName.equals(MANDANT)) {
                    continue;
                }
                if (dbFieldName.equals(BUCHUNGSKREIS)) {
                    continue;
                }
                if (dbFieldName.equals(NORMAL_PLANANLAGE)) {
                    continue;
                }
                AbstractSql.appendToWhere(whereKlausel, (B2DataElementItem) item, "=");
            }
            //
            // Verarbeitung der Suchklausel.
            // Das Token liefert die Startposition; Mandant, Buchungskreis und
            // Normal_Plananlage werden aus dem Dialog-Tableau übernommen.
            //
            B3DataGroupItem token = XML.createPKeyFromToken("entr", "Dialog", req.token.toString());
            // The token is turned into a primary key for the start position. Its first three
            // fields are overwritten from the search key, so each page stays within the client,
            // area and flag of the current request.
            token.getItemByFieldName(MANDANT).copyFrom(mandant);
            token.getItemByFieldName(BUCHUNGSKREIS).copyFrom(buchungskreis);
            token.getItemByFieldName(NORMAL_PLANANLAGE).copyFrom(normal_plananlage);
            //
            // Felder: Das ist einfach, wir holen alle Dialog-Felder.
            //
            ResultSet rs = sql.executeQuery(
                    "select " + resp.getSelectString() + " from " + schema + "VW_ANLAGEN " +
                            "where MANDANT=? and BUCHUNGSKREIS=? and NORMAL_PLANANLAGE=? and " +
                            "(ANLAGENNUMMER>? or (ANLAGENNUMMER=? and ANLAGENUNTERNUMMER>?)) " + whereKlausel +
                            " order by ANLAGENNUMMER, ANLAGENUNTERNUMMER",
                    new Object[]{
                            token.getItemByFieldName(MANDANT).toString().trim(),
                            token.getItemByFieldName(BUCHUNGSKREIS).toString().trim(),
                            token.getItemByFieldName(NORMAL_PLANANLAGE).toString().trim(),
                            token.getItemByFieldName(ANLAGENNUMMER),
                            token.getItemByFieldName(ANLAGENNUMMER).toString().trim(),
                            token.getItemByFieldName(ANLAGENUNTERNUMMER).toString().trim()
                    });
            // Only rows after the token position, in asset number then sub-number order, are
            // returned: for a token at 100/2, rows 100/3 and 101/1 qualify but 100/2 does not. The
            // loop reads at most as many rows as the response has slots.
            try {
                int count = 0;
                while (count < resp.zeile.length && rs.next()) {
                    resp.getZeile(count++).setContent(rs);
                }
                // The token of the last row read lets the next call continue after it; with no
                // rows the token stays as the response created it and count is 0.
                if (count > 0) {
                    resp.token.setContent(XML.createToken("entr", "Dialog", resp.getZeile(count - 1)));
                }
                resp.count.setContent(count);
            } finally {
                // Closed through the connection wrapper, even when filling a row throws.
                sql.close(rs);
            }
        } else {
            returnCode = 98;
            messageText = "Funktion nicht implementiert: " + opCode;
        }
        return resp;
    }

    /**
     * Ermitteln der Anlagendaten für Anzeige und Koppelung.
     */
    @SuppressWarnings("unchecked")
    private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
        // resp stays null unless the operation code is IANZ, so any other code returns null to
        // execute.
        B3MessageGetRequest req = XML.createGetReq("entr", "Dialog", null);
        B3MessageGetResponse resp = null;
        //
        // Request lesen, Verbindung öffnen bzw. prüfen und anwenden
        //
        req.liesDich(b);
        //
        // Verbindung öffnen bzw. prüfen
        //
        init(((DtaReqContainer) req.pKey).configParams);
        // The three key fields are checked before the operation code, so a missing field throws
        // even for an unsupported code.
        B2DataElementItem mandant = (B2DataElementItem) req.pKey.getItemByFieldName(MANDANT);
        if (mandant == null || mandant.isContentEmpty()) {
            throw new Exception("ENTIRE-Mandant im Dialog-Tableau erforderlich.");
        }
        B2DataElementItem buchungskreis = (B2DataElementItem) req.pKey.getItemByFieldName(BUCHUNGSKREIS);
        if (buchungskreis == null || buchungskreis.isContentEmpty()) {
            throw new Exception("ENTIRE-Buchungskreis im Dialog-Tableau erforderlich.");
        }
        B2DataElementItem normal_plananlage = (B2DataElementItem) req.pKey.getItemByFieldName(NORMAL_PLANANLAGE);
        if (normal_plananlage == null || normal_plananlage.isContentEmpty()) {
            throw new Exception("ENTIRE-Feld NORMAL_PLANANLAGE muss im Dialog-Tableau gefüllt werden.");
        }
        //
        // Anfrage durchführen
        //
        if (opCode.equals("IANZ")) {
            //
            // Dialogtableau
            //
            B2DataElementItem anlagennummer = (B2DataElementItem) req.pKey.getItemByFieldName(ANLAGENNUMMER);
            if (anlagennummer == null || anlagennummer.isContentEmpty()) {
                throw new Exception("ENTIRE-Anlagennummer erforderlich.");
            }
            // Unlike the asset number, the sub-number may be empty: an empty or blank sub-number
            // is bound as a single space.
            B2DataElementItem anlagenunternummer = (B2DataElementItem) req.pKey.getItemByFieldName(ANLAGENUNTERNUMMER);
            if (anlagenunternummer == null) {
                throw new Exception("ENTIRE-Feld Anlagenunternummer erforderlich.");
            }
            //
            // Datenkette
            //
            resp = XML.createGetResp("entr", "Dialog");
            // The WHERE text comes from getWhereString of the request. The five parameters are
            // bound positionally in the order client, area, flag, number, sub-number, so that text
            // has to use the same order.
            ResultSet rs = sql.executeQuery(
                    "select " + resp.getSelectString() + " from " + schema + "VW_ANLAGEN " +
                            "where " + req.getWhereString(),
                    new Object[]{
                            mandant.toString().trim(),
                            buchungskreis.toString().trim(),
                            normal_plananlage.toString().trim(),
                            anlagennummer.toString().trim(),
                            anlagenunternummer.toString().trim().length() == 0 ? " " : anlagenunternummer.toString().trim()
                    });
            try {
                // Only the first matching row is used; when there is no row, the call returns code
                // 1 together with the still empty data part.
                if (rs.next()) {
                    resp.data.setContent(rs);
                } else {
                    returnCode = 1;
                    messageText = "Anlagegut nicht vorhanden";
                }
            } finally {
                sql.close(rs);
            }
        } else {
            returnCode = 98;
            messageText = "Funktion nicht implementiert: " + opCode;
        }
        return resp;
    }

    private B2DataItem anlput(B2ByteBuffer b, String opCode) throws Exception {
        // Uses the Export layout; only the first key row and the first data row of the request are
        // processed.
        B3MessagePutRequest req = XML.createPutReq("entr", "Export", null);
        B3MessagePutResponse resp = XML.createPutResp("entr", "Export");
        //
        // Request lesen, Verbindung öffnen bzw. prüfen und anwenden
        //
        req.liesDich(b);
        //
        // Verbindung öffnen bzw. prüfen
        //
        init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);
        //
        // Anfrage bearbeiten
        //
        if (opCode.equals("IWRT")) {
            //
            // Erzeugen
            //----------------------------------------------------------------
            B2DataElementItem mandant = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(EII_CHAR00);
            // Client and accounting area are read from the key row under EII_CHAR00 and EII_CHAR01
            // and must not be empty.
            if (mandant == null || mandant.isContentEmpty()) {
                throw new Exception("ENTIRE-Mandant im Dialog-Tableau erforderlich.");
            }
            B2DataElementItem buchungskreis = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(EII_CHAR01);
            if (buchungskreis == null || buchungskreis.isContentEmpty()) {
                throw new Exception("ENTIRE-Buchungskreis im Dialog-Tableau erforderlich.");
            }
            B2DataElementItem normal_plananlage = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(NORMAL_PLANANLAGE);
            // The flag field only has to exist, because its content is replaced with 3 right
            // below.
            if (normal_plananlage == null) {
                throw new Exception("ENTIRE-Feld NORMAL_PLANANLAGE nicht vorhanden.");
            }
            // Eine Neuanlage wird immer mit NORMAL_PLANANLAGE "3" gemacht.
            normal_plananlage.fromExternalString("3");
            B2DataElementItem anlagennummer = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(EII_CHAR03);
            if (anlagennummer == null) {
                throw new Exception("ENTIRE-Feld ANLAGENNUMMER nicht vorhanden.");
            }
            //
            // Suchbegriff setzen, falls er leer ist.
            //
            B2DataElementItem key1 = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(EII_KEY1);
            // An empty search term gets KAIWLK plus a new counter value, for example
            // KAIWLK1234567, which uses up one number from the shared counter.
            if (key1.isContentEmpty()) {
                key1.fromExternalString("KAIWLK" + createNewAnlNum());
            }
            //
            // Automatische Zuordnung der Anlagennummer, falls sie leer ist.
            //
            B2DataElementItem anlNum = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(EII_CHAR02);
            // An empty asset number is filled from keyPrefix. With the default #KAI it becomes
            // exactly #KAI, a prefix X gives X plus a new counter value, and an empty prefix
            // leaves it empty; a non-empty number from the client is kept.
            if (anlNum.isContentEmpty()) {
                if (keyPrefix.startsWith("#")) {
                    anlNum.fromExternalString(keyPrefix);
                } else if (keyPrefix.length() > 0) {
                    anlNum.fromExternalString(keyPrefix + createNewAnlNum());
                }
            }
            //
            // Das Koppelnummernfeld darf nicht vorbelegt sein.
            //
            B2DataElementItem koppelNr = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(exportKoppelnummerFieldName);
            // The coupling field, named by the static exportKoppelnummerFieldName, must arrive
            // empty and is then filled with another counter value. One database insert can
            // therefore draw up to three numbers.
            if (!koppelNr.isContentEmpty()) {
                throw new Exception("Das Koppelnummernfeld " + exportKoppelnummerFieldName + " darf nicht gefüllt werden.");
            }
            //
            // Wir tragen die KAI-Koppelnummer ins Datenfeld ein.
            //
            koppelNr.fromExternalString(createNewAnlNum());
            //
            // übernehmen die Daten ins Exportarray
            //
            Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList("entr", "Export", true, false, true, true, null);
            // createAtfList builds the field map from the Export layout; key-row fields are copied
            // into it before the data-row fields, and the map is then copied into the response
            // data.
            XML.mapAnlDta2Atf(req.getPKeyZeile(0), mAtf); //Einige Felder vom PKey nach Export übernehmen
            XML.mapAnlDta2Atf(req.getDataZeile(0), mAtf); //Alle Felder aus dem Datensatz für den Export verwenden

            //
            // Felder in die Antwort kopieren
            //
            XML.mapAtf2AnlDta(mAtf, resp.data);
            //
            // Jetzt entscheiden wir wohin geschrieben wird:
            // DB oder CSV.
            //
            if (useDB4Insert) {
                //
                // Export-Daten in die Tabelle EBS_INPUT
                //------------------------------------------------------------------
                B3DataGroupItem grp = new B3DataGroupItem();//Eine Gruppe für EBS_INPUT
                // Only element fields whose database name starts with EII_ go into the insert
                // group. Date fields are switched to the dd.MM.yyyy format and fields to trimmed
                // strings, then each is registered under its database name.
                for (B2DataItem item : resp.data.getFields()) {
                    if (item instanceof B2DataElementItem) {
                        B2DataElementItem field = (B2DataElementItem) item;
                        if (field.getDbFieldName() != null && field.getDbFieldName().startsWith("EII_")) {
                            if (field instanceof B2DataElementDateItem) {
                                ((B2DataElementDateItem) field).setDBExternalFormat("dd.MM.yyyy");
                            }
                            if (field instanceof B2DataElementItem) {
                                field.setDBTrimStrings(true);
                            }
                            grp.registerItem(field, false, field.getDbFieldName());
                        }
                    }
                }
                // Inserts one row into EBS_INPUT, using the insert string of the group and the
                // group itself as the only parameter object.
                sql.executeUpdate("insert into " + schema + "EBS_INPUT " + grp.getInsertString(), new Object[]{grp});
            } else {
                //
                // Export-Daten als CSV-Datei
                //------------------------------------------------------------------
                String[] lines = getExportString(0, mAtf, null);
                if (lines.length > 0) {
                    String fileName = exportFileName;
                    // Without append, each insert writes its own file whose name ends in a
                    // -yyyy-MM-dd-HH-mm-ss-SSS suffix plus .csv; with append, all inserts go to
                    // the base name plus .csv.
                    if (!append) {
                        fileName = fileName + "-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(Calendar.getInstance().getTime());
                    }
                    fileName = fileName + ".csv";
                    //
                    // Neue Datei: Kopf erzeugen
                    String headerString = null;
                    // The header is written only when the file does not exist yet, so an appended
                    // file gets it once, at the top.
                    if (!new File(fileName).exists()) {
                        headerString = Application.getExportHeaderString();
                    }
                    //
                    // Schreiben der Zeile!
                    PrintStream out = new PrintStream(new FileOutputStream(fileName, append), true);
                    // The stream opens in append mode when append is set and flushes on each
                    // println; the finally closes it even when writing fails.
                    try {
                        if (headerString != null) {
                            out.println(headerString);
                        }
                        for (int i = 0; i < lines.length; i++) {
                            out.println(lines[i]);
                        }
                    } finally {
                        out.close();
                    }
                } else {
                    //
                    // Keine Daten, nichts gemacht.
                    //
                    returnCode = 99;
                    messageText = "Keine Daten zur Neuanlage vorhanden.";
                }
            }
            // Set after either branch, so it replaces any message set earlier in this call.
            messageText = "Anlagengut angelegt";
        } else {
            returnCode = 98;
            messageText = "Funktion nicht implementiert: " + opCode;
        }
        return resp;
    }

    private B2DataItem anlbox(B2ByteBuffer b, String opCode) throws Exception {
        // Request and response shapes come from the combo-box definitions in MessageFactory rather
        // than from the XML layouts; the search key carries the configuration.
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);
        //
        // Request lesen, Verbindung öffnen bzw. prüfen und anwenden
        //
        req.liesDich(b);
        //
        // Verbindung öffnen bzw. prüfen
        //
        init(((DtaComboBoxSKey) req.sKey).configParams);
        //
        // Anfrage durchführen
        //
        String mandant = req.sKey.getItemByFieldName("P1").toString();
        // Parameters P1 and P2 must not be blank; the exception surfaces through execute as code
        // 66.
        if (mandant == null || mandant.trim().length() == 0) {
            throw new RuntimeException("Zweiter Parameter \"Mandant\" erforderlich.");
        }
        String buchungskreis = req.sKey.getItemByFieldName("P2").toString();
        if (buchungskreis == null || buchungskreis.trim().length() == 0) {
            throw new RuntimeException("Dritter Parameter \"Buchungskreis\" erforderlich.");
        }
        String token = req.token.toString().trim();
        // An empty token is replaced by a single space, so the first page starts with the keys
        // that sort after a space.
        if (token.length() == 0) {
            token = " ";
        }
        //
        // Wir unterscheiden nach Opcode.
        //
        String feld1Name = null;
        String feld2Name = null;
        String tabellenName = null;
        // Each supported operation code selects a view, its key column and its label column. These
        // names are concatenated into the SQL text, while client, area and token are bound as
        // parameters.
        if (opCode.equals("ANKL")) {
            feld1Name = "ANLAGENKLASSE";
            feld2Name = "BEZEICHNUNG";
            tabellenName = "VW_ANLAGENKLASSE";
        } else if (opCode.equals("AUFT")) {
            feld1Name = "AUFTRAG";
            feld2Name = "NAME";
            tabellenName = "VW_AUFTRAG";
        } else if (opCode.equals("PROJ")) {
            feld1Name = "PROJEKT";
            feld2Name = "NAME";
            tabellenName = "VW_PROJEKT";
        } else if (opCode.equals("KOST")) {
            feld1Name = "KOSTENSTELLE";
            feld2Name = "NAME";
            tabellenName = "VW_KOSTENSTELLE";
        } else if (opCode.equals("KOTR")) {
            feld1Name = "KOSTENTRAEGER";
            feld2Name = "NAME";
            tabellenName = "VW_KOSTENTRAEGER";
        } else if (opCode.equals("KART")) {
            feld1Name = "KOSTENART";
            feld2Name = "NAME";
            tabellenName = "VW_KOSTENART";
        } else if (opCode.equals("DEB")) {
            feld1Name = "KONTONUMMER";
            feld2Name = "NAME_1";
            tabellenName = "VW_DEBITOR";
        } else if (opCode.equals("KRED")) {
            feld1Name = "KONTONUMMER";
            feld2Name = "NAME_1";
            tabellenName = "VW_KREDITOR";
        } else if (opCode.equals("KONT")) {
            feld1Name = "KONTONUMMER";
            feld2Name = "KONTOBEZEICHNUNG";
            tabellenName = "VW_KONTO";
        } else {
            // An unknown code sets 98, which skips the query below, and the empty response is
            // returned.
            returnCode = 98;
            messageText = "Funktion nicht implementiert: " + opCode;
        }
        //
        // Wir fragen die ausgewählten Felder ab
        //
        if (returnCode == 0) {
            int count = 0;
            ResultSet rs = sql.executeQuery(
                    "select " + feld1Name + ", " + feld2Name + " " +
                            "from " + schema + tabellenName + " " +
                            "where MANDANT=? and BUCHUNGSKREIS=? and " + feld1Name + ">? " +
                            "order by " + feld1Name,
                    new Object[]{
                            mandant.trim(),
                            buchungskreis.trim(),
                            token
                    });
            try {
                // Fills up to the slot count of the response with key and label. The token is
                // updated after each row and ends as the key of the last row, for example 4711, so
                // the next request gets keys after 4711; with no rows it stays as created.
                while (count < resp.zeile.length && rs.next()) {
                    DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                    db.pKey.iD.setContent(rs.getString(1));
                    db.data.bez.setContent(rs.getString(2));
                    resp.token.setContent(db.pKey.iD.getContent());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
        }
        return resp;
    }

    /**
     * Diese Methode liefert true zurück, wenn das Satzschema im Dialogtableau
     * eine Neuanlage unterstützt.
     *
     * @return nur true
     */
    public static boolean canDialogNeuanlage() {
        return true;
    }

    /**
     * Diese Methode liefert true zurück, wenn das Satzschema im Dialogtableau
     * eine Verbindung zu Export-Daten unterstützt.
     *
     * @return nur true
     */
    public static boolean canDialogVerbinden() {
        return true;
    }

    /**
     * Diese Methode liefert true zurück, wenn das Satzschema im Dialogtableau
     * eine Neuanlage unterstützt und dazu Daten aus dem Export-Tableau verwendet.
     *
     * @return nur true.
     */
    public static boolean doesNeuanlageWithExportTableau() {
        return true;
    }

    /**
     * Liefert eine neue, fortlaufende Anlagennummer zur Neuanlage.
     *
     * @return neue Anlagennummer
     */
    public static synchronized String createNewAnlNum() {
        // Synchronized on the class, so callers in any instance each get a distinct value; it
        // returns the counter before the increment, so 1234567 is returned and 1234568 is left for
        // the next call.
        return "" + baseAnlNr++;
    }

    /**
     * Liefert eine Kopfzeile, die in eine CSV-Datei geschrieben wird.
     *
     * @return die Feldnamen des Export-Layouts, jeweils mit ; abgeschlossen.
     */
    public static String getExportHeaderString() {
        // Uses the same layout registration arguments as getExportString and removes the same two
        // fields, A0001 and A0002, so the header and the data lines are built from the same
        // element fields.
        B3DataGroupItem grp = new B3DataGroupItem();
        XML.registerItemsFromResource("entr", "Export", grp, true, false, true);
        grp.deRegister("A0001");
        grp.deRegister("A0002");
        //
        // Daraus bauen wir eine CSV-Zeile.
        //
        StringBuffer sb = new StringBuffer();
        // Each element field adds its name followed by a semicolon, so fields A and B give A;B;
        // with a trailing semicolon.
        for (B2DataItem item : grp.getFields()) {
            if (item instanceof B2DataElementItem) {
                sb.append(((B2DataElementItem) item).getFieldName()).append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Liefert eine CSV-Zeile: die Daten aus den mFields.
     * Diese Collection wird anhand des Export-Layouts komplettiert.
     *
     * @param lineNr              wird nicht verwendet
     * @param mFields             Mapping FeldnameZUFeld
     * @param exportKoppelFieldName zu setzendes Koppel-Feld
     * @return Zeile
     */
    @SuppressWarnings("unchecked")
    public static String[] getExportString(int lineNr, Map<String, AnlTabField> mFields, String exportKoppelFieldName) {
        // Wir setzen im Export das Feld NORMAL_PLANANLAGE auf "3".
        //
        if (Application.normal_plananlageFieldName != null) {
            // When the layout has a flag field, mFields must contain it, because the entry is used
            // without a null check; its value is set to 3.
            AnlTabField atf = mFields.get(Application.normal_plananlageFieldName);
            atf.setStringValue("3");
        }
        //
        // Wir holen eine neue Nummer.
        //
        String anlNum = Application.createNewAnlNum();
        //
        // Wir setzen die neue Koppelnummer.
        //
        if (exportKoppelFieldName != null) {
            // Each call draws exactly one counter value. It is used for the coupling field when a
            // name is passed, and for the search term when that is empty, for example
            // KAIWLK1234567.
            AnlTabField atf = mFields.get(exportKoppelFieldName);
            atf.setStringValue(anlNum);
        }
        //
        // Wir setzen den Suchbegriff, wenn er nicht gesetzt ist.
        //
        if (Application.key1FieldName != null) {
            AnlTabField atf = mFields.get(Application.key1FieldName);
            if (atf.isEmpty()) {
                atf.setStringValue("KAIWLK" + anlNum);
            }
        }
        //
        // Wir erzeugen ein B3DataGroupItem für alle Daten, die wir ausgeben.
        //
        B3DataGroupItem grp = new B3DataGroupItem();
        // The group is built fresh from the Export layout and then filled from the map; A0001 and
        // A0002 are removed only after filling, so they never appear in the line.
        XML.registerItemsFromResource("entr", "Export", grp, true, false, true);
        //
        // Wir schreiben die Daten aus den Feldern in die Gruppe.
        //
        XML.mapAtf2AnlDta(mFields, grp);
        grp.deRegister("A0001");
        grp.deRegister("A0002");
        //
        // Daraus bauen wir eine CSV-Zeile.
        // String-Felder werden in Anführungszeichen gesetzt, leere Felder
        // bleiben leer.
        //
        StringBuffer sb = new StringBuffer();
        // Non-empty string fields are quoted and other non-empty values are written plainly, both
        // trimmed, while empty fields leave an empty slot. A string A, an empty field and a field
        // whose text is 5 therefore give "A";;5;.
        for (B2DataItem item : grp.getFields()) {
            if (item instanceof B2DataElementItem) {
                String value = item.toString().trim();
                if (value.length() > 0) {
                    if (item instanceof B2DataElementStringItem) {
                        sb.append("\"").append(((B2DataElementItem) item).toExternalString().trim()).append("\"");
                    } else {
                        sb.append(((B2DataElementItem) item).toExternalString().trim());
                    }
                }
                sb.append(";");
            }
        }
        // Returns an array with exactly one line, which anlput writes after the optional header.
        return new String[]{sb.toString()};
    }

    /**
     * Liefert für abgegangene Anlagegüter einen Ausdruck, der diesen Umstand erklärt.
     *
     * @param mFields Map mit den Feldern der Anlage.
     * @return "abgegangen" für abgegangene Anlagegüter, ansonsten "".
     */
    static public String getAbgangText(Map<String, AnlTabField> mFields) {
        // The field name was read once at class loading; any non-blank value counts as a withdrawn
        // asset, while a missing field or a blank value gives the empty string.
        AnlTabField atf = mFields.get(Application.abgangFieldName);
        if (atf != null) {
            if (atf.getStringValue().trim().length() > 0) return "abgegangen";
            else return "";
        } else {
            return "";
        }
    }

}
