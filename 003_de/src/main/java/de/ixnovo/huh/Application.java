/*
 * Serves a message interface over the table inventar. It works by reading a MsgPrefix3 prefix from
 * the request buffer and dispatching on the transaction state (ANLQRY, ANLGET, ANLPUT, ANLIMP) to
 * a handler. Each handler reads the request body and calls init with the config parameters carried
 * in its key row, which opens or reuses the database connection. It then requires non-empty
 * MANDANT and GEMEINDE fields and runs SQL for its op code. Handlers return a response item and
 * may set returnCode and messageText, which execute writes into the prefix before appending the
 * response. Because these fields and the connection are per-instance state, execute is
 * synchronized.
 */
package de.ixnovo.huh;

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
 * Implementierung der Schnittstelle zur H+H-Software.
 */
public class Application extends AbstractApplication
{
   /**
    * Per-request message text. It is reset in execute, may be overwritten by a handler, and is
    * written to the prefix field fehlermeldung.
    */
   private String messageText;
   /**
    * Per-request result code. It is 0 for OK, 1 when anlget finds no row, 66 for any thrown error,
    * 98 for an unknown op code, and 99 for an unknown transaction state or an ambiguous key.
    */
   private int returnCode;
   /**
    * Connection object created reflectively in init and released in destroy; null means init must
    * build it.
    */
   private AbstractSql sql;
   /**
    * Copy of the config item that produced the current connection; init compares it to decide on
    * reuse.
    */
   private B2DataItem configParams = null;
   /**
    * Static list shared by every instance of this class and handed to checkDBVersionOnce.
    */
   private static List<String> isChecked = new ArrayList<String>();
   
   /**
    * Field name taken once, at class load, from the huh/Dialog XML definition: the name attribute
    * of the feld whose dbfieldname is mandant. The handlers use it to look up the item in request
    * keys.
    */
   private static final String MANDANT = XML.getValueFromDocument("huh", "Dialog", "//feld[dbfieldname='mandant']", "./@name");
   /**
    * Same lookup for the feld whose dbfieldname is gemeinde.
    */
   private static final String GEMEINDE = XML.getValueFromDocument("huh", "Dialog", "//feld[dbfieldname='gemeinde']", "./@name");

   /**
    * Initialisiert die Datenbankverbindung, falls noch keine besteht oder sich die Konfiguration geändert hat.
    */
   @SuppressWarnings("rawtypes")
   private void init(B2DataElementStringItem configParams) throws Exception
   {
      // Reuse the connection when one exists and the config content equals the last one used; on
      // the first call sql is null, so setup always runs.
      if( sql != null && configParams.isContentEqual(this.configParams) )
         return;      

      Properties properties = new Properties();
      // The config text is trimmed, decompressed by B2Utils and parsed as properties lines.
      properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));
      String dbName = properties.getProperty("dbName", null);
      String dbClass = properties.getProperty("dbClass", null);
      String dbSchema = properties.getProperty("dbSchema", null);
      // dbName and dbClass are required; dbSchema may be null and is passed on as is.
      if( dbName == null || dbClass == null )
         throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
      try
      {
         String user = properties.getProperty("user", null);
         String password = null;
         // The password is only read and AES-decrypted when a non-empty user is given; otherwise
         // password stays null.
         if( user != null && !user.isEmpty() )
         {
            password = properties.getProperty("password", null);
            if( password != null )
               password = B2Utils.decryptAES(password);
         }

         // dbClass is a simple class name resolved inside package de.ixnovo.halloServer; that
         // class needs a static getInstance(String, String, String, String) whose result is an
         // AbstractSql.
         Class cl = Class.forName("de.ixnovo.halloServer." + dbClass);
         Method m = cl.getMethod("getInstance", String.class, String.class, String.class, String.class);
         // The target is null because getInstance is static.
         sql = (AbstractSql) m.invoke(null, dbName, dbSchema, user, password);
      } catch( ClassNotFoundException cnfe )
      {
         throw new RuntimeException("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnfe);
      } catch( InvocationTargetException ite )
      {
         // InvocationTargetException wraps an exception thrown inside getInstance; the message is
         // extended with the innermost cause's text.
         StringBuffer message = new StringBuffer();
         message.append("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.");
         Throwable t = ite.getTargetException();
         if( t != null )
         {
            // Walks to the root cause; the identity check stops on a throwable that names itself
            // as its cause.
            while( t.getCause() != null && t != t.getCause() )
               t = t.getCause();
            message.append(" \n").append(t.getMessage());
            throw new RuntimeException(message.toString(), t);
         } else
         {
            throw new RuntimeException(message.toString(), ite);
         }
      } catch( Exception e )
      {
         // Catches other setup failures, such as a missing getInstance method, a failing
         // decryption or a result that is not an AbstractSql.
         throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(), e);
      }
      // The version check runs only after a new connection has been made, with "/db/huh" as its
      // path argument.
      checkDBVersionOnce(isChecked, sql, dbName, "/db/huh");
      // The clone is stored last, so any failure above leaves the old config in place and the next
      // call retries the setup.
      this.configParams = (B2DataItem) configParams.clone();
   }

   @Override
   public void destroy()
   {
      // Nulling sql after shutdown makes a later init build a fresh connection.
      if( sql != null )
      {
         sql.shutdown();
         sql = null;
      }
   }

   /**
    * Processes one request. The prefix is always written to the response, and a body is appended
    * only when a handler returned one. For example, an unknown transaction state yields only a
    * prefix with code 99.
    */
   @Override
   public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response)
   {
      MsgPrefix3 messagePrefix = new MsgPrefix3();
      messagePrefix.liesDich(request);
      // The transaction state selects the handler; the op code selects the operation inside it.
      String tranZustand = messagePrefix.tranZustand.toString().trim();
      String opCode = messagePrefix.opeCode.toString().trim();

      // erzeuge Erfolgsmeldung
      returnCode = 0; // OK
      // Reset on every call because the fields outlive a request.
      messageText = ""; // keine Meldung bei OK

      // Ergebnis-Container
      B2DataItem messageResponse = null;

      try
      {
         // Transaktion ausführen
         if( tranZustand.equals("ANLQRY") )
            messageResponse = anlqry(request, opCode);
         else if( tranZustand.equals("ANLGET") )
            messageResponse = anlget(request, opCode);
         else if( tranZustand.equals("ANLPUT") )
            messageResponse = anlput(request, opCode);
         else if( tranZustand.equals("ANLIMP") )
            messageResponse = anlimp(request, opCode);
         else
         {
            // messageResponse stays null here, so only the prefix is written.
            returnCode = 99; // Fehler
            messageText = "Funktion nicht implementiert: " + tranZustand;
         }
      } catch( Throwable t )
      {
         // Any throwable from a handler ends here before messageResponse is assigned, so the
         // response holds only the prefix, carrying the message of the throwable returned by
         // B2Protocol.error.
         returnCode = 66; // Fehler
         B2Protocol.getInstance().severe("Fehler in H+H-Schnittstelle");
         Throwable t1 = B2Protocol.getInstance().error(t);
         messageText = t1.getMessage();
      }

      // Prefix-Zeile erzeugen
      messagePrefix.versionNumber.setContent("");
      // The code is written as its decimal string.
      messagePrefix.returnCode.setContent("" + returnCode); //neuen RC setzen
      messagePrefix.fehlermeldung.fromExternalString(messageText); //neue Nachricht setzen
      messagePrefix.schreibDich(response);
      // die anl-daten
      if( messageResponse != null )
         messageResponse.schreibDich(response);
   }

   /**
    * Query-Message
    */
   private B2DataItem anlqry(B2ByteBuffer buffer, String opCode) throws Exception
   {
      // The request layout comes from the huh/Dialog XML definition; init needs the search key's
      // config, so it follows reading the buffer.
      B3MessageQryRequest req = XML.createQryReq("huh", "Dialog", null);
      B3MessageQryResponse resp = null;
      req.liesDich(buffer);
      init( ((DtaReqContainer) req.sKey).configParams);
      B2DataElementItem mandant = (B2DataElementItem) req.sKey.getItemByFieldName(MANDANT);
      if( mandant == null || mandant.isContentEmpty() )
         throw new Exception("Mandant im Dialog-Tableau erforderlich.");
      B2DataElementItem gemeinde = (B2DataElementItem) req.sKey.getItemByFieldName(GEMEINDE);
      if( gemeinde == null || gemeinde.isContentEmpty() )
         throw new Exception("Gemeinde im Dialog-Tableau erforderlich.");

      // WHERE-Klausel aufbauen
      StringBuffer whereKlausel = new StringBuffer();
      // The leading space keeps the appended conditions apart from the fixed SQL text they are
      // concatenated onto.
      whereKlausel.append(" ");
      // Every search-key field with a database column name adds an equality condition.
      for( B2DataItem item : req.sKey.getFields() )
      {
         if( ((B2DataElementItem) item).getDbFieldName() != null )
            AbstractSql.appendToWhere(whereKlausel, (B2DataElementItem) item, "=");
      }
      if( opCode.equals("IQRY") )
      {
         resp = XML.createQryResp("huh", "Dialog");
         // Paging: the token from the previous page becomes a key group, and its mandant and
         // gemeinde are overwritten with the validated request values. The group is the bind
         // source for the three placeholders.
         B3DataGroupItem token = XML.createPKeyFromToken("huh", "Dialog", req.token.toString());
         token.getItemByFieldName(MANDANT).copyFrom(mandant);
         token.getItemByFieldName(GEMEINDE).copyFrom(gemeinde);
         ResultSet rs = sql.executeQuery("select " + resp.getZeile(0).getSelectString() + " from inventar where mandant=? and gemeinde=? and inventarnummer>? " + whereKlausel + " order by inventarnummer", new Object[] { token });
         try
         {
            int count = 0;
            // Stops at the response's row capacity or at the end of results. For example, with 20
            // rows of capacity and 35 matches, 20 rows are filled and the token is built from row
            // 20. The next call then continues after that inventarnummer.
            while( count < resp.zeile.length && rs.next() )
               resp.getZeile(count++).setContent(rs);
            // token-Zeile füllen
            if( count > 0 )
               resp.token.setContent(XML.createToken("huh", "Dialog", resp.getZeile(count - 1)));
            // With zero rows the token is left unset and the count is 0.
            resp.count.setContent(count);
         } finally
         {
            sql.close(rs);
         }
      } else if( opCode.equals("ICNT") )
      {
         // Count response: count 1 means one row, and that row carries the total.
         resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
         ResultSet rs = sql.executeQuery("select count(*) from inventar where mandant=? and gemeinde=?" + whereKlausel, new Object[] { mandant, gemeinde });
         try
         {
            if( rs.next() )
            {
               resp.count.setContent(1);
               ((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
            }
         } finally
         {
            sql.close(rs);
         }
      } else
      {
         // resp stays null, so execute sends only the prefix.
         returnCode = 98; // Fehler
         messageText = "Funktion nicht implementiert: " + opCode;
      }
      return resp;
   }

   /**
    * Anforderungs-Message
    */
   private B2DataItem anlget(B2ByteBuffer buffer, String opCode) throws Exception
   {
      B3MessageGetRequest req = XML.createGetReq("huh", "Dialog", null);
      B3MessageGetResponse resp = null;
      req.liesDich(buffer);
      init( ((DtaReqContainer) req.pKey).configParams);
      B2DataElementItem mandant = (B2DataElementItem) req.pKey.getItemByFieldName(MANDANT);
      if (mandant == null || mandant.isContentEmpty())
         throw new Exception("Mandant im Dialog-Tableau erforderlich.");
      B2DataElementItem gemeinde = (B2DataElementItem) req.pKey.getItemByFieldName(GEMEINDE);
      if( gemeinde == null || gemeinde.isContentEmpty() )
         throw new Exception("Gemeinde im Dialog-Tableau erforderlich.");

      if( opCode.equals("IANZ") )
      {
         resp = XML.createGetResp("huh", "Dialog");
         // The WHERE text and its bind values both come from the primary key group.
         ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + " from inventar where " + req.pKey.getWhereString(), new Object[] { req.pKey });
         try
         {
            if( rs.next() )
               resp.setContent(rs);
            else
            {
               // resp is still returned and written, without row content.
               returnCode = 1;
               messageText = "Anlagegut nicht vorhanden.";
            }
            // A second row means the key is not unique; this overrides any earlier code with 99
            // even though the first row was already copied.
            if( rs.next() )
            {
               returnCode = 99;
               messageText = "Zugriff 'inventar' nicht eindeutig.";
            }
         } finally
         {
            sql.close(rs);
         }   
      } else
      {
         returnCode = 98; // Fehler
         messageText = "Funktion nicht implementiert: " + opCode;
      }
      return resp;
   }

   /**
    * Schreib-Message: legt ein Anlagegut an.
    */
   private B2DataItem anlput(B2ByteBuffer buffer, String opCode) throws Exception
   {
      B3MessagePutRequest req = XML.createPutReq("huh", "Dialog", null);
      B3MessagePutResponse resp = XML.createPutResp("huh", "Dialog");
      req.liesDich(buffer);
      // Config and key values come only from the first key row.
      init( ((DtaReqContainer) req.getPKeyZeile(0)).configParams);
      if( opCode.equals("IWRT") )
      {
         B2DataElementItem mandant = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(MANDANT);
         if (mandant == null || mandant.isContentEmpty())
            throw new Exception("Mandant im Dialog-Tableau erforderlich.");
         B2DataElementItem gemeinde = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(GEMEINDE);
         if( gemeinde == null || gemeinde.isContentEmpty() )
            throw new Exception("Gemeinde im Dialog-Tableau erforderlich.");
         
         // alles OK. Jetzt können wir die Felder vereinen.
         Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList("huh", "Dialog", true, false, true, true, null);
         XML.mapAnlDta2Atf(req.getPKeyZeile(0), mAtf);
         XML.mapAnlDta2Atf(req.getDataZeile(0), mAtf);
         // schreibe die Werte in die Response
         XML.mapAtf2AnlDta(mAtf, resp.data);

         try
         {
            // SQLException from the insert is turned into a plain message below.
            sql.executeUpdate("insert into inventar "+resp.data.getInsertString(), new Object[] { resp.data });
         } catch( SQLException e )
         {
            // Duplikat-Key: Vernünftigere Meldung
            if( sql.isDuplicateKey(e) )
               throw new Exception("Anlagegut ist bereits vorhanden.");
            else
               // Fehler-Meldung mit Klammern abgekürzt
               throw new Exception(e.getMessage().substring(e.getMessage().lastIndexOf("]") + 1));
         }

         // The success message is sent with returnCode still 0.
         messageText = "Anlagengut angelegt";
      } else
      {
         returnCode = 98; // Fehler
         messageText = "Funktion nicht implementiert: " + opCode;
      }
      return resp;
   }

   /**
    * Löschen aller Daten eines H+H-Mandanten
    */
   private B2DataItem anlimp(B2ByteBuffer buffer, String opCode) throws Exception
   {
      // Unlike the other handlers, the layouts come from MessageFactory, not the XML definition.
      B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlReq);
      B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlResp);
      req.liesDich(buffer);
      init( ((DtaReqContainer) req.getPKeyZeile(0)).configParams);
      if( opCode.equals("ADEL") )
      {
         B2DataElementItem mandant = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(MANDANT);
         if( mandant == null || mandant.isContentEmpty() )
            throw new Exception("Mandant im Dialog-Tableau erforderlich.");
         B2DataElementItem gemeinde = (B2DataElementItem) req.getPKeyZeile(0).getItemByFieldName(GEMEINDE);
         if( gemeinde == null || gemeinde.isContentEmpty() )
            throw new Exception("Gemeinde im Dialog-Tableau erforderlich.");
         // Deletes every inventar row of the given mandant and gemeinde, binding the untrimmed
         // string forms; the message below shows the trimmed mandant.
         sql.executeUpdate("delete from inventar where mandant=? and gemeinde=?", new Object[] { mandant.toString(), gemeinde.toString() });
         messageText = "Daten des H+H-Mandanten " + mandant.toString().trim() + " gelöscht.";
      } else
      {
         returnCode = 98; // Fehler
         messageText = "Funktion nicht implementiert: " + opCode;
      }
      return resp;
   }

   /**
    * Unterstützt die Schnittstelle das Verbinden im Dialog?
    */
   public static boolean canDialogVerbinden()
   {
      // Fixed answer, independent of any configuration.
      return true;
   }

   /**
    * Unterstützt die Schnittstelle den Import aus Textdateien?
    */
   public static boolean canFileImport()
   {
      return true;
   }

   /**
    * Unterstützt die Schnittstelle den Import von Werten für den Anlagenabgleich?
    */
   public static boolean canAnlagenAbgleich()
   {
      return true;
   }

   /**
    * Liefert die Abgangsmerkmale.
    */
   public static String getAbgangText(Map<String, AnlTabField> mFields)
   {
      // Returns an empty string whatever mFields holds.
      return "";
   }
}
