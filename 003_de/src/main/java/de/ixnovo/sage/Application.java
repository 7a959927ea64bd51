/*
 * Connects a request/response message protocol to the fixed-asset table anlagestamm, in a database
 * reached through an AbstractSql class that is loaded by reflection. execute reads a MsgPrefix3
 * header from the request buffer and dispatches on its transaction state to one of four handlers.
 * It then writes the header, with return code and message text, followed by any response body.
 * Each handler parses its request and calls init with the configuration carried in the request
 * key. It then requires a non-empty client field and branches on the operation code. Handlers
 * report through the shared returnCode and messageText fields, which execute resets on every call.
 */
package de.ixnovo.sage;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaCountData;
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

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Interface für den Zugriff auf Sage.
 */
public class Application extends AbstractApplication {

    /**
     * Snapshot of the configuration that built the current sql connector; init compares the
     * incoming configuration against it to decide whether to reconnect.
     */
    private B2DataItem configParams = null;
    private String messageText;
    private int returnCode;
    private AbstractSql sql;
    /**
     * Static, so shared by all instances; it is handed to checkDBVersionOnce together with the
     * database name.
     */
    private static List<String> isChecked = new ArrayList<>();

    // Feldname des Mandanten im Dialog-Tableau
    private static final String MANDANT = XML.getValueFromDocument("sage", "Dialog", "//feld[dbfieldname='mandant']", "./@name");

    /**
     * Rebuilds the connector only when none exists or the configuration content changed. The
     * content is trimmed, decompressed and loaded as properties text. dbName and dbClass are
     * required, while dbSchema may stay null.
     */
    private void init(B2DataElementStringItem configParams) throws Exception {

        // DB-Connector initialisieren
        if (sql == null || !configParams.isContentEqual(this.configParams)) {

            Properties properties = new Properties();
            properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));
            String dbName = properties.getProperty("dbName", null);
            String dbClass = properties.getProperty("dbClass", null);
            String dbSchema = properties.getProperty("dbSchema", null);
            // Thrown as a plain Exception, so execute reports it with return code 66.
            if (dbName == null || dbClass == null) {
                throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
            }

            // dbClass is a simple class name resolved in package de.ixnovo.halloServer. The class
            // needs a static getInstance(String, String, String, String) returning an AbstractSql,
            // which is called with name, schema, user and password.
            try {
                String user = properties.getProperty("user", null);
                String password = null;
                // The password is read only when a non-empty user is given and is stored
                // AES-encrypted. Without a user, both user and password are passed as null or
                // empty.
                if (user != null && !user.isEmpty()) {
                    password = properties.getProperty("password", null);
                    if (password != null)
                        password = B2Utils.decryptAES(password);
                }

                // Klasse laden
                Class<?> cl = Class.forName("de.ixnovo.halloServer." + dbClass);
                // getInstance allgemein
                Method m = cl.getMethod("getInstance", String.class, String.class, String.class, String.class);
                // getInstance mit SCHEMA
                sql = (AbstractSql) m.invoke(null, dbName, dbSchema, user, password);
            } catch (ClassNotFoundException cnfe) {
                throw new RuntimeException("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnfe);
            } catch (InvocationTargetException ite) {
                // hier sind weitere Infos hinterlegt
                StringBuffer message = new StringBuffer();
                message.append("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.");
                // Walks to the innermost cause, stopping if a cause refers to itself, so the
                // message carries the root failure's text rather than the reflection wrapper's.
                Throwable t = ite.getTargetException();
                if (t != null) {
                    while (t.getCause() != null && t != t.getCause()) {
                        t = t.getCause();
                    }
                    message.append(" \n").append(t.getMessage());
                    throw new RuntimeException(message.toString(), t);
                }
                throw new RuntimeException(message.toString(), ite);
            } catch (Exception e) {
                // Also covers a missing getInstance method, access errors and a result that is not
                // an AbstractSql.
                throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(), e);
            }

            // Runs before the configuration is remembered. If it throws, configParams keeps its
            // old value, so the next call with this configuration builds the connector again.
            checkDBVersionOnce(isChecked, sql, dbName, "/db/sage");

            // Stores a clone rather than the request's own item, which belongs to the parsed
            // request.
            this.configParams = (B2DataItem) configParams.clone();
        }
    }

    /**
     * Clearing sql after shutdown makes the next init create a new connector.
     */
    @Override
    public void destroy() {
        if (sql != null) {
            sql.shutdown();
            sql = null;
        }
    }

    static public boolean canDialogVerbinden() {
        return true;
    }

    static public boolean canFileImport() {
        return true;
    }

    static public boolean canAnlagenAbgleich() {
        return true;
    }

    /**
     * Returns an empty text for any field map.
     */
    static public String getAbgangText(Map<String,AnlTabField> mFields) {
        return "";
    }

    /**
     * Synchronized because returnCode, messageText, sql and configParams are instance state shared
     * by every call.
     */
    @Override
    public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {

        MsgPrefix3 messagePrefix = new MsgPrefix3();
        messagePrefix.liesDich(request);
        String tranZustand = messagePrefix.tranZustand.toString().trim();
        String opCode = messagePrefix.opeCode.toString().trim();
        returnCode = 0;
        messageText = "";
        B2DataItem messageResponse = null;

        try {
            // An unknown transaction state gives return code 99 and no response body.
            if (tranZustand.equals("ANLQRY")) {
                messageResponse = anlqry(request, opCode);
            } else if (tranZustand.equals("ANLGET")) {
                messageResponse = anlget(request, opCode);
            } else if (tranZustand.equals("ANLPUT")) {
                messageResponse = anlput(request, opCode);
            } else if (tranZustand.equals("ANLIMP")) {
                messageResponse = anlimp(request, opCode);
            } else {
                returnCode = 99;
                messageText = "Funktion nicht implementiert: " + tranZustand;
            }
        } catch (Throwable t) {
            // Every failure, including runtime errors from init, ends here with code 66. The text
            // shown is the message of the Throwable returned by B2Protocol.error.
            returnCode = 66;
            B2Protocol.getInstance().severe("Fehler in Sage-Schnittstelle");
            Throwable t1 = B2Protocol.getInstance().error(t);
            messageText = t1.getMessage();
        }

        // The header is always written, even after an error. The body follows only when a handler
        // returned one.
        messagePrefix.versionNumber.setContent("");
        messagePrefix.returnCode.setContent("" + returnCode);
        messagePrefix.fehlermeldung.fromExternalString(messageText);
        messagePrefix.schreibDich(response);

        if (messageResponse != null) {
            messageResponse.schreibDich(response);
        }
    }

    /*
     * Anlagenverzeichnis dialogisch erfassen
     */
    private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception {

        // Request layout comes from the sage/Dialog definition, and its search key carries both
        // the client and the configuration.
        B3MessageQryRequest req = XML.createQryReq("sage", "Dialog", null);
        B3MessageQryResponse resp = null;

        req.liesDich(b);
        init(((DtaReqContainer) req.sKey).configParams);

        // Ness. Parameter zusammenstellen
        B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName(MANDANT);
        if (mandant == null || mandant.isContentEmpty()) {
            throw new Exception("Mandant im Dialog-Tableau erforderlich.");
        }
        // Begins with a space so appended conditions join the fixed SQL text. Every key field with
        // a database column is appended as an equality condition.
        StringBuffer whereKlausel = new StringBuffer();
        whereKlausel.append(" ");
        // Constraints
        for (B2DataItem item : req.sKey.getFields()) {
            if (((B2DataElementItem)item).getDbFieldName() != null) {
                AbstractSql.appendToWhere(whereKlausel, (B2DataElementItem)item, "=");
            }
        }

        // Paged listing: the request token becomes a primary key whose client is overwritten from
        // the request, and only rows with a higher anlagenummer are read.
        if (opCode.equals("IQRY")) {
            resp = XML.createQryResp("sage", "Dialog");

            // token != pKey
            B3DataGroupItem token = XML.createPKeyFromToken("sage", "Dialog", req.token.toString());
            token.getItemByFieldName(MANDANT).copyFrom(mandant);

            ResultSet rs = sql.executeQuery(
                    "select " +
                            resp.getZeile(0).getSelectString() +
                            " from anlagestamm where mandant=? and anlagenummer>? " + whereKlausel +
                            " order by anlagenummer", new Object[]{token});
            try {
                int count = 0;
                // The count is checked before rs.next, so no row past the page size is consumed.
                // With 20 response rows and 35 matches, the page holds 20, and the token from row
                // 20 starts the next page.
                while (count < resp.zeile.length && rs.next()) {
                    resp.getZeile(count++).setContent(rs);
                }

                // Token setzen
                if (count > 0)
                    resp.token.setContent(XML.createToken("sage", "Dialog", resp.getZeile(count - 1)));

                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
        } else if (opCode.equals("ICNT")) {
            // Count response holding one row whose count field takes count(*) under the same
            // client and key conditions.
            resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            // Inhalt holen
            ResultSet rs = sql.executeQuery(
                    "select count(*) from anlagestamm where mandant=? " + whereKlausel, new Object[]{mandant});
            try {
                if (rs.next()) {
                    resp.count.setContent(1);
                    ((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
                }
            } finally {
                sql.close(rs);
            }
        } else {
            // resp is still null here, so execute writes only the header.
            returnCode = 98;
            messageText = "Funktion nicht implementiert: " + opCode;
        }

        return resp;
    }

    /*
     * Einen Anlagegegenstand dialogisch erfassen
     */
    private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {

        B3MessageGetRequest req = XML.createGetReq("sage", "Dialog", null);
        B3MessageGetResponse resp = null;

        req.liesDich(b);
        init(((DtaReqContainer) req.pKey).configParams);

        B2DataElementItem mandant = (B2DataElementItem) req.pKey.getItemByFieldName(MANDANT);
        if (mandant == null || mandant.isContentEmpty()) {
            throw new Exception("Mandant im Dialog-Tableau erforderlich.");
        }

        // Single-record lookup by the full primary key.
        if (opCode.equals("IANZ")) {

            resp = XML.createGetResp("sage", "Dialog");

            // Ergebniscontainer
            ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + " from anlagestamm where " + req.pKey.getWhereString(), new Object[]{req.pKey});
            try {
                if (rs.next()) {
                    resp.setContent(rs);
                } else {
                    // With no row, the second rs.next is also false, so code 1 stands.
                    returnCode = 1;
                    messageText = "Anlagegut nicht vorhanden.";
                }
                // A second row means the key is not unique. Code 99 replaces success, though the
                // first row is already copied into the response.
                if (rs.next()) {
                    // Zugriff muss eindeutig sein
                    returnCode = 99;
                    messageText = "Zugriff 'anlagestamm' nicht eindeutig.";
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

        B3MessagePutRequest req = XML.createPutReq("sage", "Dialog", null);
        B3MessagePutResponse resp = XML.createPutResp("sage", "Dialog");

        req.liesDich(b);
        // Configuration is taken from the first key row; only row 0 of key and data is used.
        init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);

        if (opCode.equals("IWRT")) {

            B2DataElementItem mandant = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(MANDANT);
            if (mandant == null || mandant.isContentEmpty()) {
                throw new Exception("Mandant im Dialog-Tableau erforderlich.");
            }

            // Data-Objekte via ATF-Map verknüpfen
            Map<String,AnlTabField> mAtf = CtrlAnl.createAtfList("sage", "Dialog", true, false, true, true, null);
            XML.mapAnlDta2Atf(req.getPKeyZeile(0), mAtf);
            XML.mapAnlDta2Atf(req.getDataZeile(0), mAtf);
            XML.mapAtf2AnlDta(mAtf, resp.data);

            // Immer neu anlegen
            try { sql.executeUpdate("insert into anlagestamm " + resp.data.getInsertString(), new Object[] {resp.data}); }
            catch (SQLException e) {
                // Duplicate keys get a readable message. Other errors keep only the text after the
                // last ']': for "[x]msg" that is "msg", and with no ']' the index is -1+1=0, so
                // the whole message is kept.
                if (sql.isDuplicateKey(e)) {
                    throw new Exception("Anlagegut ist bereits vorhanden.");
                } else {
                    throw new Exception(e.getMessage().substring(e.getMessage().lastIndexOf("]")+1));
                }
            }

            // returnCode stays 0 on success.
            messageText = "Anlagengut angelegt";
        } else {
            returnCode = 98;
            messageText = "Funktion nicht implementiert: " + opCode;
        }

        return resp;
    }

    private B2DataItem anlimp(B2ByteBuffer b, String opCode) throws Exception {

        // Request and response use the fixed asset templates from MessageFactory instead of the
        // Dialog definition, so resp is never null and is returned even for unknown codes.
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlResp);

        req.liesDich(b);
        init(((DtaReqContainer) req.getPKeyZeile(0)).configParams);

        if (opCode.equals("ADEL")) {

            B2DataElementItem mandant = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(MANDANT);
            if (mandant == null || mandant.isContentEmpty()) {
                throw new Exception("Mandant im Dialog-Tableau erforderlich.");
            }
            // Deletes every asset row of the client; the untrimmed client text is bound, while the
            // confirmation message shows it trimmed.
            sql.executeUpdate("delete from anlagestamm where mandant=?", new Object[]{mandant.toString()});

            messageText = "Daten des Sage-Mandanten " + mandant.toString().trim() + " gelöscht.";
        } else {
            returnCode = 98;
            messageText = "Funktion nicht implementiert: " + opCode;
        }

        return resp;
    }

}
