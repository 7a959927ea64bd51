/*
 * Serves asset-ledger requests that arrive in a byte buffer. execute reads a message prefix and
 * dispatches on its transaction state to one handler per request kind. It then writes the prefix
 * back with a return code and message, followed by any response item. Each handler parses its
 * request and calls init with the configuration carried in the request's key item; init builds the
 * database handle and rebuilds it only when that configuration changes. The handler then runs SQL
 * through the handle for searches, counts, reads, inserts, deletes, imports and combo-box lists.
 * Static members supply field names read from the dialog resource, generated asset numbers,
 * capability flags and CSV export lines built from a field map.
 */
package de.ixnovo.dav2;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaComboBox;
import de.ixnovo.Kai.data.DtaComboBoxSKey;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Instance state is the database handle, the number-range bounds, the cached configuration and the
 * coupling field name, all set by init. The static fields are shared by every instance.
 */
public class Application extends AbstractApplication
{
  /**
   * Text sent back in the prefix's error message field; handlers also set it on success, for
   * example after an insert or delete.
   */
  private String messageText;
  /**
   * 0 on success. Handlers set 1 when a record is not found, 98 for an unknown op code and 99 for
   * an ambiguous read; execute sets 99 for an unknown transaction state and 66 for anything
   * thrown.
   */
  private int    returnCode;
  /**
   * Built by init through reflection and released by destroy; null before the first request and
   * after destroy, which makes init build it again.
   */
  private AbstractSql sql;
  /**
   * Lower bound of the configured number range, compared as a string with InventarNr values; empty
   * when no range is configured.
   */
  private B2DataElementKeyItem anlNumKreisStart = new B2DataElementKeyItem(15, 'X', ' ', 1, false);
  /**
   * Upper bound of the range: the LAST query includes it, but anlput rejects any number that
   * compares equal to it or above it.
   */
  private B2DataElementKeyItem anlNumKreisEnde  = new B2DataElementKeyItem(15, 'X', ' ', 1, false);
  /**
   * Copy of the configuration item that init last applied completely, compared with each incoming
   * one to detect a change.
   */
  private B2DataItem configParams = null;
  /**
   * Seed for createNewAnlNum: wall-clock time in tenths of a second, so numbers made after a
   * restart start above those issued before, as long as fewer than ten were issued per tenth of a
   * second since the earlier start. The counter is shared by all instances and is incremented
   * under the class lock.
   */
  private static long baseAnlNr = System.currentTimeMillis()/100;
  /**
   * Shared by all instances and handed to checkDBVersionOnce each time a configuration is loaded.
   */
  private static List<String> isChecked = new ArrayList<>();
  /**
   * Each of these constants is the name attribute of the dialog field whose dbfieldname, or marker
   * attribute, matches the XPath. They are read once from the dav2 Dialog resource when the class
   * loads, and handlers use them to find fields by name.
   */
  private static final String BERATERNR = XML.getValueFromDocument("dav2", "Dialog", "//feld[dbfieldname='InventarStamm.Bnr']"           , "./@name");
  private static final String MANDNR    = XML.getValueFromDocument("dav2", "Dialog", "//feld[dbfieldname='InventarStamm.Mnr']"           , "./@name");
  private static final String BEREICHSID= XML.getValueFromDocument("dav2", "Dialog", "//feld[dbfieldname='InventarStamm.BereichsId']"     , "./@name");
  private static final String INVENTARNR= XML.getValueFromDocument("dav2", "Dialog", "//feld[dbfieldname='InventarStamm.InventarNr']"     , "./@name");
  private static final String ISVIRTUAL = XML.getValueFromDocument("dav2", "Dialog", "//feld[@isVirtualMarker='X']"                       , "./@name");
  private static final String HERART    = XML.getValueFromDocument("dav2", "Dialog", "//feld[dbfieldname='InventarStamm.HerArt']"        , "./@name");
  private static final String USTOBJEKT = XML.getValueFromDocument("dav2", "Dialog", "//feld[dbfieldname='InventarStamm.UstObjekt']"      , "./@name");
  private static final String BW_ENDE   = XML.getValueFromDocument("dav2", "Dialog", "//feld[dbfieldname='Inventarentwicklung.BW_Ende']"  , "./@name");

  /**
   * Name of the field that holds the coupling number in put requests. init sets it from the
   * dialogKoppelnummerFeld property or, when that property is absent, from the field marked
   * isKoppelNummer in the dialog resource.
   */
  private String dialogKoppelFieldName = null;

  /**
   * Connects to the database described by a compressed properties text. The work is skipped when a
   * handle exists and the configuration equals the cached one, so requests with an unchanged
   * configuration reuse the connection. dbName and dbClass are required. user, an encrypted
   * password, dbSchema, the two range bounds and the coupling field name are optional.
   */
  private void init(B2DataElementStringItem configParams) throws Exception
  {
    if (sql==null || !configParams.isContentEqual(this.configParams))
    {
      Properties properties = new Properties();
      // The content is trimmed, decompressed and parsed as Java properties text.
      properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));

      String dbName = properties.getProperty("dbName", null);
      String dbClass = properties.getProperty("dbClass", null);
      String dbSchema = properties.getProperty("dbSchema", null);

      if (dbName==null || dbClass==null)
        throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");

      try
      {
        String user = properties.getProperty("user",null);
        // The password is read and decrypted only when a non-empty user is given; otherwise null
        // goes to getInstance for both.
        String password = null;
        if (user!=null && !user.isEmpty())
        {
          password = properties.getProperty("password",null);
          if (password!=null)
            password = B2Utils.decryptAES(password);
        }

        // dbClass names a class in de.ixnovo.halloServer. It must offer a static
        // getInstance(String,String,String,String) that returns an AbstractSql.
        Class<?> cl = Class.forName("de.ixnovo.halloServer." + dbClass);
        Method m = cl.getMethod("getInstance", new Class<?>[]{String.class,String.class,String.class,String.class});
        // getInstance is static, so invoke is called with a null target; the result is cast to
        // AbstractSql.
        sql = (AbstractSql)m.invoke(null, new Object[]{dbName,dbSchema,user,password} );
      }
      catch (ClassNotFoundException cnfe)
      {
        throw new RuntimeException("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnfe);
      }
      catch (InvocationTargetException ite)
      {
        StringBuffer message = new StringBuffer();
        message.append("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.");
        // Walks the cause chain until getCause is null or returns the same throwable, so the
        // deepest error's message is appended and that error becomes the cause.
        Throwable t = ite.getTargetException();
        if (t!=null)
        {
          while (t.getCause()!=null && t!= t.getCause())
            t = t.getCause();
          message.append(" \n").append(t.getMessage());
          throw new RuntimeException(message.toString(), t);
        }
        throw new RuntimeException(message.toString(), ite);
      }
      catch (Exception e)
      {
        // Any other failure inside the block, such as a missing getInstance method or a failed
        // decryption, is wrapped together with its toString.
        throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(), e);
      }

      // Runs only after a handle exists, because the check is given that handle.
      checkDBVersionOnce(isChecked, sql, dbName, "/db/dav2");

      // The number range is taken only when both bounds are set. Otherwise both items are cleared,
      // and callers test for empty bounds to decide between range numbering and
      // createNewAnlNum.
      if (properties.getProperty("anlNumKreisStart")!=null && properties.getProperty("anlNumKreisEnde")!=null)
      {
        // The defaults here are never used, since both keys were just tested to be present.
        anlNumKreisStart.fromExternalString(properties.getProperty("anlNumKreisStart","0"));
        anlNumKreisEnde.fromExternalString(properties.getProperty("anlNumKreisEnde", "2147483647"));
      }
      else
      {
        anlNumKreisStart.fromExternalString("");
        anlNumKreisEnde.fromExternalString("");
      }

      dialogKoppelFieldName = properties.getProperty("dialogKoppelnummerFeld", XML.getValueFromDocument("dav2", "Dialog", "//feld[@isKoppelNummer='X']", "./@name"));

      // Cached last. If any step above throws, the stored configuration still differs from the
      // incoming one, and the next request runs init again.
      this.configParams = (B2DataItem)configParams.clone();
    }
  }

  /**
   * Shuts the handle down and clears it; a later request then makes init build a new one.
   */
  @Override
  public void destroy()
  {
    if (sql!=null)
    {
      sql.shutdown();
      sql = null;
    }
  }

  /**
   * The prefix is written in every case, even when a handler throws. The response item follows it
   * only when a handler returned one.
   */
  @Override
  public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response)
  {
    MsgPrefix3 messagePrefix = new MsgPrefix3();
    messagePrefix.liesDich(request);
    String tranZustand = messagePrefix.tranZustand.toString().trim();
    String opCode = messagePrefix.opeCode.toString().trim();
    // returnCode and messageText are instance fields reset per request. The handlers set them as a
    // side channel, so execute is synchronized and one instance runs one request at a time.
    returnCode = 0;
    messageText = "";
    B2DataItem messageResponse = null;

    try
    {
      if (tranZustand.equals("ANLQRY"))
        messageResponse = anlqry(request, opCode);
      else if (tranZustand.equals("ANLGET"))
        messageResponse = anlget(request, opCode);
      else if (tranZustand.equals("ANLPUT"))
        messageResponse = anlput(request, opCode);
      else if (tranZustand.equals("ANLIMP"))
        messageResponse = anlimp(request, opCode);
      else if (tranZustand.equals("ANLBOX"))
        messageResponse = anlbox(request, opCode);
      else if (tranZustand.equals("ANLDLG"))
        messageResponse = anldlg(request, opCode);
      else
      {
        returnCode = 99;
        messageText = "Funktion nicht implementiert: " + tranZustand;
      }
    }
    catch (Throwable t)
    {
      returnCode = 66;
      B2Protocol.protocol(0, "Fehler in DateV-Schnittstelle");
      B2Protocol.protocol(0, t.getMessage());
      messageText = t.getMessage();
      B2Protocol.getInstance().error(t);
    }

    // The version number is cleared before the prefix is written back.
    messagePrefix.versionNumber.setContent("");
    messagePrefix.returnCode.setContent("" + returnCode);
    messagePrefix.fehlermeldung.fromExternalString(messageText);
    messagePrefix.schreibDich(response);

    if (messageResponse!=null)
      messageResponse.schreibDich(response);
  }

  /**
   * Handles searches. IQRY returns one page of asset records after the position held in the token,
   * and ICNT counts the matching records. Both require the berater, mandant and bereich fields in
   * the search key. Other op codes set return code 98 and return null.
   */
  private B2DataItem anlqry(B2ByteBuffer buffer, String opCode) throws Exception
  {
    B3MessageQryRequest req = XML.createQryReq("dav2", "Dialog", null);
    B3MessageQryResponse resp = null;
    req.liesDich(buffer);

    init(((DtaReqContainer)req.sKey).configParams);

    B2DataElementItem beraterNr = (B2DataElementItem)req.sKey.getItemByFieldName(BERATERNR);
    if (beraterNr==null || beraterNr.isContentEmpty())
      throw new Exception("Datev-Berater-Nr. im Dialog-Tableau erforderlich.");
    B2DataElementItem mandNr    = (B2DataElementItem)req.sKey.getItemByFieldName(MANDNR);
    if (mandNr==null || mandNr.isContentEmpty())
      throw new Exception("Datev-Mandant-Nr. im Dialog-Tableau erforderlich.");
    B2DataElementItem bereich   = (B2DataElementItem)req.sKey.getItemByFieldName(BEREICHSID);
    if (bereich==null || bereich.isContentEmpty())
      throw new Exception("Datev-Bereich-Nr. im Dialog-Tableau erforderlich.");

    // Every search-key field that has a database column is passed to appendToWhere with '='. The
    // result is appended after the fixed conditions of both queries, and the search-mode condition
    // is appended after it.
    StringBuffer whereKlausel = new StringBuffer();
    whereKlausel.append(" ");
    for (B2DataItem item : req.sKey.getFields())
    {
      if (((B2DataElementItem)item).getDbFieldName()!=null)
        AbstractSql.appendToWhere(whereKlausel, (B2DataElementItem)item, "=");
    }
    // Suchmodus: NVA = nur vorlaeufige, KVA = keine vorlaeufigen Anlagen
    B2DataElementItem suchModus = (B2DataElementItem)req.sKey.getItemByFieldName("A9999");
    if (suchModus!=null)
    {
      if (suchModus.toString().trim().equals("NVA"))
        whereKlausel.append(" and isVirtual=1");
      else if (suchModus.toString().trim().equals("KVA"))
        whereKlausel.append(" and isVirtual<>1");
    }

    if (opCode.equals("IQRY"))
    {
      resp = XML.createQryResp("dav2", "Dialog");
      XML.addToQryResp(resp, "dav2", "Dialog", dialogKoppelFieldName);
      // The query binds this token group for its parameters. Its key fields are overwritten with
      // the request's values, so only its InventarNr comes from the previous page, and rows are
      // read in InventarNr order after it.
      B3DataGroupItem token = XML.createPKeyFromToken("dav2", "Dialog", req.token.toString());
      token.getItemByFieldName(BERATERNR).copyFrom(beraterNr);
      token.getItemByFieldName(MANDNR).copyFrom(mandNr);
      token.getItemByFieldName(BEREICHSID).copyFrom(bereich);
      ResultSet rs = sql.executeQuery("select " + resp.getZeile(0).getSelectString() +
          " from InventarStamm where Bnr=? and Mnr=? and BereichsId=? and InventarNr>? "+whereKlausel+" order by InventarNr",
          new Object[]{ token });
      try
      {
        int count = 0;
        // Fills no more rows than the response holds. For example, with 20 row slots and 50
        // matches, rows 0 to 19 are filled and the token is made from row 19, so the next IQRY
        // continues after that InventarNr. With no match, count is 0 and the token is left as it
        // was.
        while (count<resp.zeile.length && rs.next())
          resp.getZeile(count++).setContent(rs);
        if (count >0)
          resp.token.setContent(XML.createToken("dav2", "Dialog", resp.getZeile(count-1)));
        resp.count.setContent(count);
      }
      finally
      {
        sql.close(rs);
      }
    }
    else if (opCode.equals("ICNT"))
    {
      // The count response carries a single row. Its count field is set to 1 only when the query
      // returned a row, and that row holds the number.
      resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
      ResultSet rs = sql.executeQuery("select count(*) from InventarStamm where Bnr=? and Mnr=? and BereichsId=? "
          + whereKlausel, new Object[]{beraterNr, mandNr, bereich});
      try
      {
        if (rs.next())
        {
          resp.count.setContent(1);
          ((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
        }
      }
      finally
      {
        sql.close(rs);
      }
    }
    else
    {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }

    return resp;
  }

  /**
   * Reads a single asset. IANZ loads the master record left-joined with its development record.
   * LAST reports the highest InventarNr for the berater, mandant and bereich, limited to the
   * number range when one is configured. Other op codes set return code 98.
   */
  private B2DataItem anlget(B2ByteBuffer buffer, String opCode) throws Exception
  {
    B3MessageGetRequest req = XML.createGetReq("dav2", "Dialog", null);
    B3MessageGetResponse resp = null;
    req.liesDich(buffer);

    init(((DtaReqContainer)req.pKey).configParams);

    B2DataElementItem beraterNr = (B2DataElementItem)req.pKey.getItemByFieldName(BERATERNR);
    if (beraterNr==null || beraterNr.isContentEmpty())
      throw new Exception("Datev-Berater-Nr. im Dialog-Tableau erforderlich.");
    B2DataElementItem mandNr    = (B2DataElementItem)req.pKey.getItemByFieldName(MANDNR);
    if (mandNr==null || mandNr.isContentEmpty())
      throw new Exception("Datev-Mandant-Nr. im Dialog-Tableau erforderlich.");
    B2DataElementItem bereich   = (B2DataElementItem)req.pKey.getItemByFieldName(BEREICHSID);
    if (bereich==null || bereich.isContentEmpty())
      throw new Exception("Datev-Bereich-Nr. im Dialog-Tableau erforderlich.");

    if (opCode.equals("IANZ"))
    {
      resp = XML.createGetResp("dav2", "Dialog");

      ResultSet rs = sql.executeQuery("select " + resp.getSelectString() +
          "from InventarStamm " +
          "left join Inventarentwicklung on " +
          "InventarStamm.Mnr=Inventarentwicklung.Mnr and " +
          "InventarStamm.Bnr=Inventarentwicklung.Bnr and " +
          "InventarStamm.BereichsId=Inventarentwicklung.BereichsId and " +
          "InventarStamm.InventarNr=Inventarentwicklung.InventarNr " +
          "where " + req.pKey.getWhereString(), new Object[]{req.pKey});
      try
      {
        // No row gives return code 1. A second row overrides this with 99, because the key must
        // match exactly one record; the first row stays in the response in that case.
        if (rs.next())
        {
          resp.setContent(rs);
        }
        else
        {
          returnCode = 1;
          messageText = "Anlagegut nicht vorhanden." ;
        }
        if (rs.next())
        {
          returnCode = 99;
          messageText = "Zugriff 'Anlagenbuch' nicht eindeutig." ;
        }
      }
      finally
      {
        sql.close(rs);
      }
    }
    else if (opCode.equals("LAST"))
    {
      resp = MessageFactory.newGetResp(MessageFactory.getAnlResp);
      B2DataElementItem inventarNr = (B2DataElementItem)req.pKey.getItemByFieldName(INVENTARNR);

      ResultSet rs;
      // Both bounds must be set to restrict the maximum to the range; otherwise the maximum is
      // taken over all numbers of the area.
      if (anlNumKreisStart.isContentEmpty()==false && anlNumKreisEnde.isContentEmpty()==false)
      {
        rs = sql.executeQuery("select max(InventarNr) from InventarStamm where " +
            "Bnr=? and Mnr=? and BereichsId=? and InventarNr>=? and InventarNr<=?", new Object[]{
            beraterNr.toString(), mandNr.toString(), bereich.toString(),
            anlNumKreisStart.toString(), anlNumKreisEnde.toString()
        });
      }
      else
      {
        rs = sql.executeQuery("select max(InventarNr) from InventarStamm where " +
            "Bnr=? and Mnr=? and BereichsId=?", new Object[]{
            beraterNr.toString(), mandNr.toString(), bereich.toString()
        });
      }
      try
      {
        if (rs.next())
        {
          // max yields one row holding null when nothing matches, so no lastAnlID is registered in
          // that case.
          Object o = rs.getObject(1);
          if (o!=null)
          {
            // The value is put into the InventarNr item, then copied into a string item of the
            // same external length, which is registered as lastAnlID.
            inventarNr.fromExternalString(o.toString());
            B2DataElementStringItem lastAnlID = new B2DataElementStringItem(inventarNr.extLen());
            lastAnlID.fromExternalString(inventarNr.toExternalString());
            resp.data.registerItem("lastAnlID", lastAnlID);
          }
        }
      }
      finally
      {
        sql.close(rs);
      }

    }
    else
    {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }

    return resp;
  }

  /**
   * IWRT inserts a new asset record flagged virtual, and IDEL deletes a virtual one. The response
   * is created before the op code is checked, so it is returned even for an unknown code, which
   * also sets 98.
   */
  private B2DataItem anlput(B2ByteBuffer buffer, String opCode) throws Exception
  {
    B3MessagePutRequest req = XML.createPutReq("dav2", "Dialog", null);
    B3MessagePutResponse resp = XML.createPutResp("dav2", "Dialog");
    req.liesDich(buffer);

    init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);

    if (opCode.equals("IWRT"))
    {
      B2DataElementItem beraterNr = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(BERATERNR);
      if (beraterNr==null || beraterNr.isContentEmpty())
        throw new Exception("Datev-Berater-Nr. im Dialog-Tableau erforderlich.");
      B2DataElementItem mandNr    = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(MANDNR);
      if (mandNr==null || mandNr.isContentEmpty())
        throw new Exception("Datev-Mandant-Nr. im Dialog-Tableau erforderlich.");
      B2DataElementItem bereich   = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(BEREICHSID);
      if (bereich==null || bereich.isContentEmpty())
        throw new Exception("Datev-Bereich-Nr. im Dialog-Tableau erforderlich.");

      B2DataElementKeyItem inventarNr = (B2DataElementKeyItem)req.getPKeyZeile(0).getItemByFieldName(INVENTARNR);
      // With a range, an empty InventarNr gets the next number after the highest one in the range,
      // and a given number must lie in the range and be unused. Without a range, an empty number
      // is taken from createNewAnlNum.
      if (anlNumKreisStart.isContentEmpty()==false && anlNumKreisEnde.isContentEmpty()==false)
      {
        if (inventarNr.isContentEmpty())
        {
          String lastID = null;
          ResultSet rs = sql.executeQuery("select max(InventarNr) from InventarStamm where " +
              "Bnr=? and Mnr=? and BereichsId=? and InventarNr>=? and InventarNr<=?", new Object[]{
              beraterNr.toString(), mandNr.toString(), bereich.toString(),
              anlNumKreisStart.toString(), anlNumKreisEnde.toString()
          });
          try
          {
            if (rs.next())
            {
              lastID = rs.getString(1);
            }
          }
          finally
          {
            sql.close(rs);
          }
          // Worked example with range 1000 to 1999: a stored maximum of 1041 is at or above the
          // start and goes through incNumericSuffix; no stored number yields 1000. A result that
          // compares at or above 1999 is rejected, so the end bound itself is never issued.
          if (lastID!=null && lastID.compareTo(anlNumKreisStart.toString())>=0)
            lastID = Methods.incNumericSuffix(lastID);
          else
            lastID = anlNumKreisStart.toString();
          if (lastID.compareTo(anlNumKreisEnde.toString())>=0)
            throw new Exception("Keine Nummern im Nummernkreis " + anlNumKreisStart + "-" + anlNumKreisEnde + " frei.");
          inventarNr.fromExternalString(lastID);
        }
        else
        {
          // Both comparisons are on the string forms: the start is inclusive and the end
          // exclusive.
          if (inventarNr.toString().compareTo(anlNumKreisStart.toString())<0 || inventarNr.toString().compareTo(anlNumKreisEnde.toString())>=0)
            throw new Exception("InventarNr muss im Nummernkreis " + anlNumKreisStart + "-" + anlNumKreisEnde + " liegen.");
          ResultSet rs = sql.executeQuery("select count(*) from InventarStamm where " +
              "Bnr=? and Mnr=? and BereichsId=? and InventarNr=?", new Object[]{
              beraterNr.toString(), mandNr.toString(), bereich.toString(),
              inventarNr.toString()
          });
          try
          {
            // A non-zero count means the number is already taken, and the request fails with that
            // number in the message.
            if (rs.next()==true && rs.getInt(1)!=0)
            {
              throw new Exception("Anlagegut " + inventarNr.toString().trim() + " existiert bereits.");
            }
          }
          finally
          {
            sql.close(rs);
          }
        }
      }
      else
      {
        if (inventarNr.isContentEmpty())
          inventarNr.fromExternalString(createNewAnlNum());
      }

      // Every record inserted here is flagged virtual, which is the flag IDEL checks before
      // deleting.
      B2DataElementBooleanItem virtualItem = (B2DataElementBooleanItem)req.getDataZeile(0).getItemByFieldName(ISVIRTUAL);
      virtualItem.setTrue();
      // Only when neither bound is set, an empty coupling field is filled with berater, mandant,
      // bereich and InventarNr joined without separators.
      if (anlNumKreisStart.isContentEmpty() && anlNumKreisEnde.isContentEmpty())
      {
        B2DataElementItem koppelNr = (B2DataElementItem)req.getDataZeile(0).getItemByFieldName(dialogKoppelFieldName);
        if (koppelNr.isContentEmpty())
          koppelNr.fromExternalString(beraterNr.toString() + mandNr.toString() + bereich.toString() + inventarNr.toString());
      }

      // BW_ENDE names a column of the development table, so it is removed from the response data
      // before that data builds the InventarStamm insert.
      resp.data.deRegister(BW_ENDE);

      // Request key and data rows are mapped into one field map and back into the response data.
      // The response data then supplies the columns and values of the insert.
      Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList("dav2", "Dialog", true, false, true, true, null);
      XML.mapAnlDta2Atf(req.getPKeyZeile(0), mAtf);
      XML.mapAnlDta2Atf(req.getDataZeile(0), mAtf);
      XML.mapAtf2AnlDta(mAtf, resp.data);

      try
      {
        sql.executeUpdate("insert into InventarStamm " + resp.data.getInsertString(),
            new Object[]{resp.data});
      }
      catch (SQLException e)
      {
        // A duplicate key gets its own message. Other database errors keep only the text after the
        // last ']', or the whole message when it has none.
        if (sql.isDuplicateKey(e))
          throw new Exception("Anlagegut ist bereits vorhanden.");
        else
          throw new Exception(e.getMessage().substring(e.getMessage().lastIndexOf("]") + 1));
      }

      messageText = "Anlagengut angelegt";
    }
    else if (opCode.equals("IDEL"))
    {
      // A record whose virtual flag is false is refused before any delete runs.
      B2DataElementBooleanItem virtualItem = (B2DataElementBooleanItem)req.getDataZeile(0).getItemByFieldName(ISVIRTUAL);
      if (virtualItem.isFalse())
        throw new Exception("Anlagegut ist nicht virtuell.");

      try
      {
        // The where clause and its parameters come from the request's primary-key row.
        sql.executeUpdate("delete from InventarStamm where " + req.getPKeyZeile(0).getWhereString(),
            new Object[]{req.getPKeyZeile(0)});
      }
      catch (SQLException e)
      {
        throw new Exception(e.getMessage().substring(e.getMessage().lastIndexOf("]") + 1));
      }

      messageText = "Virtuelles Anlagengut gel\u00f6scht";
    }
    else
    {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }

    return resp;
  }


  /**
   * Bulk operations for imports. IMP inserts one row into a named table, DEL removes one berater's
   * and mandant's rows from a named table, and ADEL removes that pair's rows from each table
   * listed below.
   */
  private B2DataItem anlimp(B2ByteBuffer buffer, String opCode) throws Exception
  {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlResp);
    req.liesDich(buffer);

    init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);

    if (opCode.equals("IMP"))
    {
      B2DataElementItem tableName = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName("TABLENAME");
      String table = tableIdentifier(tableName);
      B3DataGroupItem tableData = (B3DataGroupItem)req.getPKeyZeile(0).getItemByFieldName("TABLEDATA");
      // Each field's own name is set as its column name, so the names in TABLEDATA must match the
      // target table's columns.
      for (B2DataItem item : tableData.getFields())
      {
        ((B2DataElementItem)item).setDbFieldName(item.getFieldName());
      }
      sql.executeUpdate("insert into " + table + " " + tableData.getInsertString(), new Object[]{tableData});
    }
    else if (opCode.equals("DEL"))
    {
      B2DataElementItem tableName = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName("TABLENAME");
      B2DataElementItem beraterNr = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName("Bnr");
      B2DataElementItem mandNr = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName("Mnr");
      String table = tableIdentifier(tableName);
      try
      {
        // A failure here is written to the protocol and not rethrown, so DEL still returns return
        // code 0.
        sql.executeUpdate("delete from " + table + " where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      }
      catch (SQLException e)
      {
        B2Protocol.protocol(0, e.toString());
      }
    }
    else if (opCode.equals("ADEL"))
    {
      // Unlike DEL, the key fields are looked up by the dialog field names. A failing delete
      // throws, and the tables after it in the list are not touched.
      B2DataElementItem beraterNr = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(BERATERNR);
      B2DataElementItem mandNr    = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(MANDNR);
      sql.executeUpdate("delete from AhkAbzInv where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from AhkAbzugsart where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Ansparruecklagen where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Bereichsuebersicht where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Buchungssatzprotokoll where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Buchungsstapelliste where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from DebitorenKreditorenstammdaten where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Foerderungsart where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from FoerdInv where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from InventarBewegung where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Inventarentwicklung where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from InventarStamm where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Investitionsabzugsbetrag where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Kontennachweis where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Kontobuchungen where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Mandantendaten where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Mvz where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from Sachkontenstamm where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from UstBerichtigung where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from UstSollIst where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});
      sql.executeUpdate("delete from UstStamm where Bnr=? and Mnr=?", new Object[]{beraterNr.toString(), mandNr.toString()});

      messageText = "Daten des Datev-Mandanten " + mandNr.toString().trim() + " (Berater " + beraterNr.toString().trim() + ") gel\u00f6scht.";
    }
    else
    {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }

    return resp;
  }

  /**
   * Accepts a trimmed name that starts with a letter or underscore and continues with letters,
   * digits or underscores. For example, InventarStamm passes and "Inventar Stamm" fails. This
   * matters because the name goes into the SQL text directly instead of being bound as a
   * parameter.
   */
  private static String tableIdentifier(B2DataElementItem item) throws Exception
  {
    String name = item.toString().trim();
    if (!name.matches("[\\p{L}_][\\p{L}\\p{N}_]*"))
      throw new Exception("Tabellenname ung\u00fcltig: " + name);
    return name;
  }

  /**
   * SUCH returns the two search modes, NVA and KVA, that anlqry understands. No table is read, but
   * init still runs on the sent configuration.
   */
  private B2DataItem anlbox(B2ByteBuffer buffer, String opCode) throws Exception
  {
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);
    req.liesDich(buffer);
    init(((DtaComboBoxSKey)req.sKey).configParams);

    if (opCode.equals("SUCH"))
    {
      int count = 0;
      DtaComboBox db = new DtaComboBox();
      db.pKey.iD.setContent("NVA");
      db.data.bez.setContent("nur vorl\u00e4ufige Anlagen");
      resp.getZeile(count).copyFrom(db);
      count++;
      db = new DtaComboBox();
      db.pKey.iD.setContent("KVA");
      db.data.bez.setContent("keine vorl\u00e4ufigen Anlagen");
      resp.getZeile(count).copyFrom(db);
      count++;
      resp.count.setContent(count);
    }
    else
    {
      returnCode = 98;
      messageText = "Funktion nicht implementiert: " + opCode;
    }

    return resp;
  }

  /**
   * Applies the configuration, then sends the request's data row back as a get response; the op
   * code is not examined.
   */
  private B2DataItem anldlg(B2ByteBuffer buffer, String opCode) throws Exception
  {
    B3MessagePutRequest req = XML.createPutReq("dav2", "Dialog", null);
    B3MessageGetResponse resp = XML.createGetResp("dav2", "Dialog");
    req.liesDich(buffer);
    init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);

    resp.data.copyFrom(req.getDataZeile(0));

    return resp;
  }

  /**
   * Capability flags for callers: creating and linking from the dialog are supported, and direct
   * transfer is not.
   */
  public static boolean canDialogNeuanlage()
  {
    return true;
  }

  public static boolean canDialogVerbinden()
  {
    return true;
  }

  public static boolean canDirektUeberleitung()
  {
    return false;
  }

  /**
   * Synchronized, so concurrent callers get distinct numbers.
   */
  public static synchronized String createNewAnlNum()
  {
    // Post-increment: with a seed of N the first call returns N as a string and the next returns
    // N+1.
    return baseAnlNr++ +"";
  }

  /**
   * Builds the CSV header from the dbfieldname of every key or data field in the dav2 Export
   * resource, each followed by ';'. It then adds three fixed column names for the items that
   * getExportString appends to each extra line.
   */
  public static String getExportHeaderString()
  {
    StringBuffer sb = new StringBuffer();
    try
    {
      XPathExpression<Element> xpath = XPathFactory.instance().compile("//feld[@isPKey='X'] | //feld[@isData='X']", Filters.element());
      List<Element> resultList = xpath.evaluate(XML.getAnlTabDocument("dav2","Export"));
      for (Iterator<Element> iter = resultList.iterator(); iter.hasNext(); )
      {
        Element element = iter.next();
        String dbFieldName = element.getChildText("dbfieldname");
        if (dbFieldName!=null)
          sb.append(dbFieldName).append(";");
      }
      sb.append("sp_zuart;sp_urzu;sp_restwert");
    }
    catch (Exception e)
    {
      // XPath and resource errors are rethrown unchecked.
      throw new RuntimeException(e);
    }
    return sb.toString();
  }

  /**
   * Returns one CSV line for the asset, followed by one extra line for each filled group among the
   * ten A1i00 groups. A new number is drawn from createNewAnlNum on every call, even when the
   * record already has a number.
   */
  public static String[] getExportString(int lineNr, Map<String, AnlTabField> mFields, String exportKoppelFieldName)
  {
    List<String> zeilen = new ArrayList<String>();

    String newAnlNum = createNewAnlNum();

    AnlTabField nummerField = mFields.get(INVENTARNR);
    // An empty InventarNr takes the new number. Otherwise the coupling value becomes berater,
    // mandant, bereich and the existing number joined, the same form anlput builds for an empty
    // coupling field.
    if (nummerField.isEmpty())
    {
      nummerField.setStringValue(newAnlNum);
    }
    else
    {
      AnlTabField beraterNrField = mFields.get(BERATERNR);
      AnlTabField mandantNrField = mFields.get(MANDNR);
      AnlTabField bereichField     = mFields.get(BEREICHSID);
      newAnlNum = beraterNrField.getDataItem().toString() + mandantNrField.getDataItem().toString() + bereichField.getDataItem().toString() + nummerField.getDataItem().toString();
    }
    // When a coupling field name is given, that field must exist in the map; it receives the value
    // built above.
    if (exportKoppelFieldName!=null)
      mFields.get(exportKoppelFieldName).setStringValue(newAnlNum);

    B3DataGroupItem grp = new B3DataGroupItem();
    XML.registerItemsFromResource("dav2", "Export", grp, true, false, true);
    XML.mapAtf2AnlDta(mFields, grp);
    // A0001 and A0002 are left out of every exported line.
    grp.deRegister("A0001");
    grp.deRegister("A0002");

    // For i from 0 to 9 the field names are A1i00, A1i10 and A1i20; for example, i=3 gives A1300,
    // A1310 and A1320. A group is skipped when any of the three is missing or the first is empty.
    for (int i=0; i<10; i++)
    {
      AnlTabField zuart   = mFields.get("A1" + i + "00");
      AnlTabField urzu    = mFields.get("A1" + i + "10");
      AnlTabField restwert= mFields.get("A1" + i + "20");
      if (zuart==null || urzu==null || restwert==null)
        continue;
      if (zuart.isEmpty())
        continue;
      // These values are written into grp itself, so the main line carries HERART and a USTOBJEKT
      // of 1 as soon as any group is present. The clone then switches USTOBJEKT to 2 and gets the
      // group's three items appended.
      B2DataElementItem herkunftArt = (B2DataElementItem)grp.getItemByFieldName(HERART);
      if (herkunftArt==null)
        throw new RuntimeException("Feld 'Herkunftart' nicht vorhanden.");
      herkunftArt.fromExternalString(newAnlNum);
      B2DataElementItem vermoegensArt = (B2DataElementItem)grp.getItemByFieldName(USTOBJEKT);
      if (vermoegensArt==null)
        throw new RuntimeException("Feld 'Verm\u00f6gensart' nicht vorhanden.");
      vermoegensArt.fromExternalString("1");
      B3DataGroupItem spgrp = (B3DataGroupItem) grp.clone();
      vermoegensArt = (B2DataElementItem)spgrp.getItemByFieldName(USTOBJEKT);
      if (vermoegensArt==null)
        throw new RuntimeException("Feld 'Verm\u00f6gensart' nicht vorhanden.");
      vermoegensArt.fromExternalString("2");
      spgrp.registerItem(zuart.getDataItem());
      spgrp.registerItem(urzu.getDataItem());
      spgrp.registerItem(restwert.getDataItem());
      StringBuffer sb = new StringBuffer();
      Methods.getItemAsCSVString(sb, spgrp, ';', '"', false);
      zeilen.add(sb.toString());
    }

    StringBuffer sb = new StringBuffer();
    Methods.getItemAsCSVString(sb, grp, ';', '"', false);
    // The main line is built after the loop, so it reflects the fields the loop set, and it is
    // placed at index 0 ahead of the group lines.
    zeilen.add(0,sb.toString());

    return zeilen.toArray(new String[]{});
  }

  /**
   * Further capability flags: number ranges, import, export of new entries and asset matching are
   * reported as supported.
   */
  public static boolean supportsNummernKreis()
  {
    return true;
  }

  public static boolean canGDPdUImport()
  {
    return true;
  }

  public static boolean canExportNeuerfassungen()
  {
    return true;
  }

  public static boolean canAnlagenAbgleich()
  {
    return true;
  }

  /**
   * Returns an empty text whatever the fields hold.
   */
  public static String getAbgangText(Map<String, AnlTabField> mFields)
  {
    return "";
  }

}
