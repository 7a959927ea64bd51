/*
 * Reads compressed connection settings, opens a database access object through reflection, and
 * answers query, get, export, dropdown and statistics requests about fixed assets. SQL is written
 * with square-bracket names. getTN and getFN add the configured prefix and suffix and apply the
 * renames for version 22 and later. For most statements, convertSqlStatement then swaps the
 * brackets for the configured quote characters. The constructor creates the shared sql object and
 * destroy releases it, so every request method must run between the two. The configured version
 * string decides which columns and filters each statement uses.
 */
package de.ixnovo.info;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaComboBox;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.shared.exception.AnlbuException;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class InfomaSql implements InfomaApplication {

  /**
   * Database access object built by the constructor; it stays null when dbName or dbClass is
   * missing, and destroy sets it back to null.
   */
  private AbstractSql sql;
  /**
   * Placed inside the brackets before the table name, so prefix "X$" turns "Fixed Asset" into
   * "[X$Fixed Asset]"; tableSuffix is appended at the other end in the same way.
   */
  private String tablePrefix;
  private String tableSuffix;
  /**
   * Switches on double-quote default quoting, the non-empty-number filter in anlqry, a separate
   * statement shape in IANZ and several column renames.
   */
  private boolean isNavision;
  /**
   * When true, every export goes to one fixed file that is opened for appending; when false, each
   * export gets a new timestamped file.
   */
  private boolean append;
  private String exportFileName;
  /**
   * Lower and upper bound for the LAST lookup; the range is used only when both this and
   * anlNumKreisEnde have content.
   */
  private B2DataElementStringItem anlNumKreisStart = new B2DataElementStringItem(20);
  private B2DataElementStringItem anlNumKreisEnde = new B2DataElementStringItem(20);
  private String version;
  /**
   * Book code that IANZ writes into its SQL text as a literal; it defaults to "STANDARD".
   */
  private String depBookCode;
  /**
   * Replacement for '[' in convertSqlStatement; if this or sqlEndQuotes is null, brackets stay in
   * the SQL.
   */
  private String sqlStartQuotes;
  private String sqlEndQuotes;
  /**
   * Static, so all instances share it, and each constructor call overwrites the value left by the
   * previous one.
   */
  private static String dialogKoppelFieldName = null;
  private static String exportKoppelFieldName = null;

  /**
   * configParams holds the compressed properties text, which is trimmed, decompressed and parsed
   * before any setting is read.
   */
  protected InfomaSql(B2DataElementStringItem configParams) throws Exception {
    // Konfigruationsparameter aufbereiten
    Properties properties = new Properties();
    properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));
    String dbName = properties.getProperty("dbName", null);
    String dbClass = properties.getProperty("dbClass", null);
    String dbSchema = properties.getProperty("dbSchema", null);

    // The connection is opened only when both keys are present; the remaining settings are read
    // either way.
    if (dbName != null && dbClass != null)
    {
      // SQL starten
      try {
    	  // Passwort finden, falls vorhanden
    	  String user = properties.getProperty("user", null);
    	  String password = null;
    	  // Passwort nur lesen, wenn ein User nicht-leer ausgefuellt ist
    	  if ( user != null && !user.isEmpty() ) {
    		  // The stored password is AES-encrypted and is decrypted here, so getInstance
    		  // receives plain text, or null when no user is set.
    		  password = properties.getProperty("password", null);
    		  if ( password != null ) {
    			  password = B2Utils.decryptAES(password);
    		  }
    	  }
        // dbClass is a simple class name in the de.ixnovo.halloServer package, and that class
        // must offer a static getInstance(String, String, String, String).
        Class<?> cl = Class.forName("de.ixnovo.halloServer."+dbClass);
        // getInstance must be static, because it is invoked with a null target below.
        Method m = cl.getMethod("getInstance", new Class[] {String.class, String.class, String.class, String.class});
        sql = (AbstractSql) m.invoke(null, new Object[] {dbName, dbSchema, user, password});
      }
      catch (ClassNotFoundException cnfe) {
        throw new RuntimeException("Datenbank-Klasse "+dbClass+" nicht gefunden.", cnfe);
      }
      catch (InvocationTargetException ite) {
        // Reflection wraps any exception thrown by getInstance, so the message is built from the
        // innermost cause instead of the wrapper.
        StringBuffer message = new StringBuffer();
        message.append("Datenbank-Klasse "+dbClass+" kann nicht geladen werden.");

        Throwable t = ite.getTargetException();
        if (t!=null)
        {
          // The self-reference check stops the walk at a throwable that names itself as its cause.
          while (t.getCause()!=null && t!=t.getCause()) {
            t = t.getCause();
          }
          message.append(" \n").append(t.getMessage());

          throw new RuntimeException(message.toString(), t);
        }
        else
          throw new RuntimeException(message.toString(), ite);
      }
      catch (Exception e) {
        // Catches any other failure in the block, such as a missing getInstance method, a result
        // that is not an AbstractSql, or a decryption error.
        throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n"+e.toString(), e);
      }
    }
    tablePrefix = properties.getProperty("tablePrefix", "");
    tableSuffix = properties.getProperty("tableSuffix", "");
    // isNavision accepts "TRUE" in any case, while append needs exactly lowercase "true"; for
    // example, "TRUE" switches on isNavision but not append.
    isNavision = properties.getProperty("isNavision", "false").equalsIgnoreCase("true");
    append = properties.getProperty("append", "false").equals("true");
    exportFileName = properties.getProperty("exportFileName", "kai-infoma");
    // The version is compared segment by segment as numbers (Application.compareVersion), so a
    // version such as 18.10 ranks above 18.9.
    version = properties.getProperty("version", "10.1.0.0");
    // Trimmed so that stray spaces in the configuration do not end up inside the SQL literal.
    depBookCode = properties.getProperty("afa-buch", "STANDARD").trim();
  
    // Unless configured, dbClass "MySql" defaults to backticks and every other class defaults to
    // null.
    sqlStartQuotes = properties.getProperty("sqlStartQuotes", "MySql".equals(dbClass)?"`":null);
    sqlEndQuotes = properties.getProperty("sqlEndQuotes", "MySql".equals(dbClass)?"`":null);
    // Double quotes are filled in only when neither quote setting exists; if only one is set,
    // convertSqlStatement leaves the brackets untouched.
    if ( isNavision && sqlStartQuotes == null && sqlEndQuotes == null ) {
      sqlStartQuotes = "\"";
      sqlEndQuotes = "\"";
    }
  
    // Both keys must be present; otherwise the items stay empty and LAST searches the whole table.
    if (properties.getProperty("anlNumKreisStart")!=null && properties.getProperty("anlNumKreisEnde")!=null)
    {
      anlNumKreisStart.fromExternalString(properties.getProperty("anlNumKreisStart", "0"));
      anlNumKreisEnde.fromExternalString(properties.getProperty("anlNumKreisEnde", Integer.valueOf(Integer.MAX_VALUE).toString()));
    }
  
    // A configured field name wins; otherwise the name comes from the feld element marked
    // isKoppelNummer='X' in the info Dialog definition, and for the export field from the Export
    // definition.
    dialogKoppelFieldName = properties.getProperty("dialogKoppelnummerFeld", XML.getValueFromDocument("info", "Dialog",
        "//feld[@isKoppelNummer='X']", "./@name"));
    exportKoppelFieldName = properties.getProperty("exportKoppelnummerFeld", XML.getValueFromDocument("info", "Export",
        "//feld[@isKoppelNummer='X']", "./@name"));
  }

  @Override
  public void destroy()
  {
    // The null check makes a second call do nothing; after destroy, no request method can reach
    // the database.
    if (sql!=null)
    {
      sql.shutdown();
      sql = null;
    }
  }

  /**
   * Maps plain table names to their names from version 22 on; getTN applies it before the prefix
   * and suffix are added.
   */
  private static Map<String, String> info22Tables = new TreeMap<String, String>();
  /**
   * Keys are the full "[table].[field]" spelling, so a lookup only hits when getFN receives
   * exactly this form, before any prefix or suffix.
   */
  private static Map<String, String> info22Fields = new TreeMap<String, String>();
  static {
	  // Neue Tabellennamen
	  info22Tables.put("Auftragsverantwortlicher", "IAX Auftragsverantwortlicher");
	  info22Tables.put("Bewirtschaftungsstelle", "IAX Bewirtschaftungsstelle");
	  info22Tables.put("Investitionen", "IAX Investitionen");
	  // Neue Feldnamen
	  info22Fields.put("[FA Depreciation Book].[KR-Anlagenbuchungsgruppe]", "[FA Depreciation Book].[IAX KR-Anlagenbuchungsgruppe]");
	  info22Fields.put("[FA Depreciation Book].[Verzinsung Ja_Nein]", "[FA Depreciation Book].[IAX Verzinsung Ja_Nein]");
	  info22Fields.put("[FA Depreciation Book].[Eigenkapitalzinssatz]", "[FA Depreciation Book].[IAX Eigenkapitalzinssatz]");
	  info22Fields.put("[FA Depreciation Book].[Restwertbildung Methode]", "[FA Depreciation Book].[IAX Restwertbildung Methode]");
	  info22Fields.put("[FA Depreciation Book].[Startdatum Verzinsung]", "[FA Depreciation Book].[IAX Startdatum Verzinsung]");
	  info22Fields.put("[Fixed Asset].[Mehrfachanlage]", "[Fixed Asset].[IAX Mehrfachanlage]");
	  info22Fields.put("[Fixed Asset].[Anlagencode1]", "[Fixed Asset].[IAX Anlagencode1]");
	  info22Fields.put("[Fixed Asset].[Anlagencode2]", "[Fixed Asset].[IAX Anlagencode2]");
	  info22Fields.put("[Fixed Asset].[Anlagencode3]", "[Fixed Asset].[IAX Anlagencode3]");
	  info22Fields.put("[Fixed Asset].[Anlagencode4]", "[Fixed Asset].[IAX Anlagencode4]");
	  info22Fields.put("[Fixed Asset].[Anlagebeschreibung1]", "[Fixed Asset].[IAX Anlagebeschreibung1]");
	  info22Fields.put("[Fixed Asset].[Anlagebeschreibung2]", "[Fixed Asset].[IAX Anlagebeschreibung2]");
	  info22Fields.put("[Fixed Asset].[Anlagebeschreibung3]", "[Fixed Asset].[IAX Anlagebeschreibung3]");
	  info22Fields.put("[Fixed Asset].[Anlagebeschreibung4]", "[Fixed Asset].[IAX Anlagebeschreibung4]");
	  info22Fields.put("[Fixed Asset].[Gemeindenr_]", "[Fixed Asset].[IAX Gemeindenr_]");
	  info22Fields.put("[Fixed Asset].[GWG]", "[Fixed Asset].[IAX GWG]");
	  info22Fields.put("[FA Depreciation Book].[AfA-Startmethode]", "[FA Depreciation Book].[IAX AfA-Startmethode]");
	  info22Fields.put("[Fixed Asset].[Investitionsnr_]", "[Fixed Asset].[IAX Investitionsnr_]");
	  info22Fields.put("[Fixed Asset].[Berecht_-code_Bew_-stelle]", "[Fixed Asset].[IAX Berecht_-code_Bew_-stelle]");
	  info22Fields.put("[FA Depreciation Book].[Keine Abschreibung]", "[FA Depreciation Book].[IAX Keine Abschreibung]");
  }

  private String getTN(String tn) {
	  if (Application.compareVersion(version, "22.0.0.0") >= 0) {
		  tn = info22Tables.getOrDefault(tn, tn);
	  }
	  return "[" + tablePrefix + tn + tableSuffix + "]";
  }

  /**
   * Expects "[table].[field]" with exactly one dot. For example, "[Fixed Asset].[GWG]" at version
   * 22 becomes "[X$Fixed Asset].[IAX GWG]". The table part only gains prefix and suffix, not an
   * info22Tables rename, and text after a second dot is dropped.
   */
  private String getFN(String fn) {
	  if (Application.compareVersion(version, "22.0.0.0") >= 0) {
		  fn = info22Fields.getOrDefault(fn, fn);
	  }
	  String[] s = fn.split("\\.", -1);
	  return "[" + tablePrefix + s[0].substring(1, s[0].length() - 1) + tableSuffix + "]."
			  + s[1];
  }

  @Override
  public B2DataItem anlqry(B3MessageQryRequest req, B3MessageQryResponse resp, String opCode) throws Exception
  {
    // IQRY

    if (!opCode.equals("IQRY")) throw new AnlbuException("Funktion nicht implementiert: "+opCode, 98);

    // The result columns come from the info Dialog definition plus the coupling field.
    XML.addToQryResp(resp, "info", "Dialog", dialogKoppelFieldName);

    // names sqlifizieren
    for (String fieldName: req.sKey.fieldNames())
    {
      // Database names in the search key and in response row 0 are rewritten in place, so the
      // where clause and select list carry prefixed names.
      B2DataElementItem item = (B2DataElementItem) req.sKey.getItemByFieldName(fieldName);
      if (item.getDbFieldName()!=null) item.setDbFieldName(getFN(item.getDbFieldName()));
    }
    for (String fieldName: resp.getZeile(0).fieldNames())
    {
      B2DataElementItem item = (B2DataElementItem) resp.getZeile(0).getItemByFieldName(fieldName);
      if (item.getDbFieldName()!=null) item.setDbFieldName(getFN(item.getDbFieldName()));
    }

    // where-Klausel aufbauen
    StringBuffer whereKlausel = new StringBuffer();
    // The leading space keeps the appended conditions apart from the "?" placeholder in the
    // statement below.
    whereKlausel.append(" ");
    for (B2DataItem item: req.sKey.getFields())
    {
      if (((B2DataElementItem)item).getDbFieldName()!=null)
      {
        AbstractSql.appendToWhere(whereKlausel, (B2DataElementItem)item, "=", "and", false, -1, true, isNavision, "");
      }
    }

    String tn = getTN("Fixed Asset");
    // When the search key produced no condition, isNavision installations also skip assets with an
    // empty number.
    if (isNavision && whereKlausel.toString().trim().length()==0) whereKlausel.append(" and ").append(tn).append(".[No_]<>''");

    // select
    String sqlStatement = "select "+resp.getSelectString()+" from "+tn+" where "+tn
        +".[No_]>? "+whereKlausel+" order by "+tn+".[No_]";
    // Keyset paging: the token holds the last number of the previous page, and "No_ > token ...
    // order by No_" returns the next ones. An empty token starts at the beginning.
    ResultSet rs = sql.executeQuery(convertSqlStatement(sqlStatement), new Object[] {req.token.toString().trim()});

    try
    {
      int count = 0;
      // Reading stops at the response's row capacity even if more rows exist; the next call
      // continues from the new token.
      while (count<resp.zeile.length && rs.next())
        resp.getZeile(count++).setContent(rs);

      // The token is rebuilt from the last row returned; with zero rows it keeps its old value and
      // count is 0.
      if (count>0) resp.token.setContent(XML.createToken("info", "Dialog", resp.getZeile(count-1)));
      resp.count.setContent(count);
    } finally {
      sql.close(rs);
    }

    return resp;
  }

  @Override
  public B2DataItem anlget(B3MessageGetRequest req, B3MessageGetResponse resp, String opCode) throws Exception
  {
    ResultSet rs;

    if (opCode.equals("LAST"))
    {
      // LAST discards the passed response and returns a fresh one. fano is the request's own A0020
      // item, reused to hold the found number.
      resp = MessageFactory.newGetResp(MessageFactory.getAnlResp);

      String fixedAsset = getTN("Fixed Asset");

      B2DataElementItem fano = (B2DataElementItem) req.pKey.getItemByFieldName("A0020");

      // select
      String sqlStatement;
      // With both range bounds set, the maximum is taken only between them, compared as the
      // database compares these values; otherwise it is taken over the whole table.
      if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty())
        sqlStatement =  "select max("+fixedAsset+".[No_]) from "+fixedAsset+" where "+fixedAsset+".[No_] >=? and "+fixedAsset+".[No_] <=?";
      else
        sqlStatement =  "select max("+fixedAsset+".[No_]) from "+fixedAsset;

      if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty())
        rs = sql.executeQuery(convertSqlStatement(sqlStatement),
            new Object[] {anlNumKreisStart.toString(), anlNumKreisEnde.toString()} );
      else
        rs = sql.executeQuery(convertSqlStatement(sqlStatement), null);

      try {
        if (rs.next())
        {
          Object o = rs.getObject(1);
          // An empty table or range gives a null maximum, and then no lastAnlID item is
          // registered.
          if (o!=null)
          {
            fano.fromExternalString(o.toString());

            // zugehoeriger Datenblock
            B2DataElementStringItem lastAnlID = new B2DataElementStringItem(fano.extLen());
            // The copy gets fano's external length, so the number is not cut off when it is
            // copied.
            lastAnlID.fromExternalString(fano.toExternalString());
            resp.data.registerItem("lastAnlID", lastAnlID);
          }
        }
      } finally {
        sql.close(rs);
      }
    }
    else if (opCode.equals("IANZ"))
    {
      // IANZ builds the response from the info Dialog definition and renames its database fields
      // before any field is removed.
      resp = XML.createGetResp("info", "Dialog");

      String fixedAsset = getTN("Fixed Asset");
      String depBook = getTN("FA Depreciation Book");
      String ledgerEntry = getTN("FA Ledger Entry");

      for (String fieldName: resp.data.fieldNames())
      {
        B2DataElementItem item = (B2DataElementItem) resp.data.getItemByFieldName(fieldName);
        if ( item.getDbFieldName()!=null ) item.setDbFieldName(getFN(item.getDbFieldName()));
      }

      // Felder ausblenden, falls info-Version < 9.1
      if (Application.compareVersion(version, "9.1.0.0")<0)
        resp.data.deRegister("A0440");

      // Felder ausblenden, falls info-Version < 10.1
      if (Application.compareVersion(version, "10.1.0.0")<0) {
        resp.data.deRegister("A0450");
        resp.data.deRegister("A0460");
        resp.data.deRegister("A0470");
      }

      // A0480 ausblenden, falls info-Version < 11.1, sonst A0470
      if (Application.compareVersion(version, "11.1.0.0")<0) {
        resp.data.deRegister("A0480");
      } else {
        resp.data.deRegister("A0470");
      }

      // Felder ausblenden, falls info-Variante ist Navision
      if (isNavision) {
        resp.data.deRegister("A0490");
        resp.data.deRegister("A0500");
      }

      // select
      String sqlStatement;
      if (isNavision) {
        // Only exactly 10.1 takes this branch. Here the book-code test sits in the WHERE clause,
        // so an asset is returned only when a matching depreciation-book row exists.
        if (Application.compareVersion(version, "10.1.0.0")==0)
        {
          // Felder bei Version 10.1 ausblenden, ohne Ledger Entries
          resp.data.deRegister("A0290");
          resp.data.deRegister("A0340");
          resp.data.deRegister("A0310");
          resp.data.deRegister("A0320");
          resp.data.deRegister("A0330");
          sqlStatement = "select "+resp.data.getSelectString()+" from "
              + fixedAsset+" left join "+depBook+" on "+fixedAsset+".[No_] = "+depBook+".[FA No_] where "+fixedAsset+".[No_]=? and "+fixedAsset+".[No_]<>'' "
              + " and "+depBook+".[Depreciation Book Code] = '"+depBookCode+"'";
        }
        else
        {
          // The ledger-entry book code is also tested in WHERE, so an asset without matching
          // ledger entries returns no row and causes "Anlagegut nicht vorhanden".
          sqlStatement = "select "+resp.data.getSelectString()+" from "
              + fixedAsset+" left join "+depBook+" on "+fixedAsset+".[No_] = "+depBook+".[FA No_] left join "+ledgerEntry+" on "+fixedAsset+".[No_] = "+ledgerEntry+".[FA No_] where "+fixedAsset+".[No_]=? and "+depBook+".[Depreciation Book Code] = '"+depBookCode+"' and "+ledgerEntry+".[Depreciation Book Code] = '"+depBookCode+"' order by [Entry No_]";
        }
      }
      else
      {
        // The book codes sit in the join conditions, so the asset row comes back with nulls when
        // no book or ledger rows match.
        sqlStatement =  "select "+resp.data.getSelectString()+" from "
            +fixedAsset+" left join "+depBook+" on "+fixedAsset+".[No_] = "+depBook+".[FA No_] "
            +"and "+depBook+".[Depreciation Book Code] = '"+depBookCode+"' left join "
            +ledgerEntry+" on "+fixedAsset+".[No_] = "+ledgerEntry+".[FA No_]  "
            +"and "+ledgerEntry+".[Depreciation Book Code] = '"+depBookCode+"' where "+fixedAsset
            +".[No_]=? order by [Entry No_]";
      }

      // info Navision spezielle Namen
      if (isNavision)
      {
        // Text replacements on the finished statement; they match only names still written in
        // these exact brackets after getFN.
        sqlStatement = sqlStatement.replace("[Main Asset_Component]", "[Main Asset/Component]");
        sqlStatement = sqlStatement.replace("[Verzinsung Ja_Nein]", "[Verzinsung Ja/Nein]");
        if (Application.compareVersion(version, "11.1.0.0") >= 0) {
          sqlStatement = sqlStatement.replace("[Berecht_-code_Bew_-stelle]", "[Berechtigungscode/Bewirtschaftungsstelle]");
        }
      }

      // The whole primary-key item is passed as the single parameter. If ledger rows multiply the
      // result, only the first row, by Entry No_, is read.
      rs = sql.executeQuery(convertSqlStatement(sqlStatement), new Object[] {req.pKey});
      try {
        // A missing asset ends the request with error code 1 before any content is copied.
        if (!rs.next())
          throw new AnlbuException("Anlagegut nicht vorhanden", 1);

        resp.data.setContent(rs);
        Application.clearDate1753(resp.data);
      } finally {
        sql.close(rs);
      }
    }
    else
      throw new AnlbuException("Funktion nicht implementiert: "+opCode, 98);

    return resp;
  }

  @Override
  public B2DataItem anlput(B3MessagePutRequest req, B3MessagePutResponse resp, String opCode) throws Exception
  {
    String[] lines;
    PrintStream out;

    if (opCode.equals("IWRT"))
    {
      // The field list comes from the info Dialog definition; the request's key row 0 is mapped
      // into it first, then data row 0.
      Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList("info", "Dialog", true, false, true, true, null);

      XML.mapAnlDta2Atf(req.getPKeyZeile(0), mAtf);
      XML.mapAnlDta2Atf(req.getDataZeile(0), mAtf);

      lines = Application.getExportString(0, mAtf, exportKoppelFieldName);
      // An empty export is an error (99), so no empty file is created.
      if (lines.length>0)
      {
        String fileName = exportFileName;
        // Without append, the name becomes exportFileName + "-" + the time formatted as
        // yyyy-MM-dd-HH-mm-ss-SSS + ".txt". With append, the same ".txt" file is reused. Relative
        // names resolve against the working directory.
        if (!append)
          fileName += "-"+new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(Calendar.getInstance().getTime());
        fileName += ".txt";
        // The append flag given to FileOutputStream matches the naming choice above; the second
        // argument switches on autoflush.
        out = new PrintStream(new FileOutputStream(fileName, append), true);
        try {
          for (int i=0; i<lines.length; i++) out.println(lines[i]);
        } finally {
          out.close();
        }
      }
      else
        throw new AnlbuException("Keine Daten zur Neuanlage vorhanden.", 99);

      // Copies the field list, which now holds the exported values, back into the response data.
      XML.mapAtf2AnlDta(mAtf, resp.data);
    }
    else if (!opCode.equals("IDEL"))
      throw new AnlbuException("Funktion nicht implementiert: "+opCode, 98);


    return resp;
  }

  @Override
  public B2DataItem anlbox(B3MessageQryRequest req, B3MessageQryResponse resp, String opCode) throws Exception
  {
    ResultSet rs;
    int count;
    DtaComboBox db;

    // Every branch pages the same way: codes greater than the token, in code order, up to the
    // response's row capacity. The token is set from each row read, so after the loop it holds the
    // last code. With no rows, the token stays as it was.
    if (opCode.equals("ANKL"))
    {
      count = 0;
      rs = sql.executeQuery(convertSqlStatement("select Code, Name from "+getTN("FA Class")+" where Code>? order by Code"),
          new Object[] {req.token.toString().trim()});
      try {
        while (count<resp.zeile.length && rs.next())
        {
          db = (DtaComboBox)resp.getZeile(count);
          db.pKey.iD.setContent(rs.getString(1));
          db.data.bez.setContent(rs.getString(2));
          resp.token.setContent(db.pKey.iD.getContent());
          count++;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    }
    else if (opCode.equals("ANSA"))
    {
      count = 0;
      rs = sql.executeQuery(convertSqlStatement("select Code, Name from "+getTN("FA Subclass")+" where Code>? order by Code"),
          new Object[] {req.token.toString().trim()});
      try {
        while (count<resp.zeile.length && rs.next())
        {
          db = (DtaComboBox)resp.getZeile(count);
          db.pKey.iD.setContent(rs.getString(1));
          db.data.bez.setContent(rs.getString(2));
          resp.token.setContent(db.pKey.iD.getContent());
          count++;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    }
    else if (opCode.equals("ANBG"))
    {
      count = 0;
      // The column name changes from version 22 on and then needs brackets because it contains a
      // space.
      String fnBeschreibung = (Application.compareVersion(version, "22.0.0.0") < 0) ? "Beschreibung" : "[IAX Beschreibung]"; 
      rs = sql.executeQuery(convertSqlStatement("select Code, " + fnBeschreibung + " from "+getTN("FA Posting Group")+" where Code>? order by Code"),
          new Object[] {req.token.toString().trim()});
      try {
        while (count<resp.zeile.length && rs.next())
        {
          db = (DtaComboBox)resp.getZeile(count);
          db.pKey.iD.setContent(rs.getString(1));
          db.data.bez.setContent(rs.getString(2));
          resp.token.setContent(db.pKey.iD.getContent());
          count++;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    }
    else if (opCode.equals("ANST"))
    {
      count = 0;
      rs = sql.executeQuery(convertSqlStatement("select Code, Name from "+getTN("FA Location")+" where Code>? order by Code"),
          new Object[] {req.token.toString().trim()});
      try {
        while (count<resp.zeile.length && rs.next())
        {
          db = (DtaComboBox)resp.getZeile(count);
          db.pKey.iD.setContent(rs.getString(1));
          db.data.bez.setContent(rs.getString(2));
          resp.token.setContent(db.pKey.iD.getContent());
          count++;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    }
    else if (opCode.equals("KOST"))
    {
      count = 0;
      // Example: versions 10.1 up to 14.x filter on Inactive, while 9.1 or 15.1 filter on Blocked.
      // KOST reads global dimension 1 and KOTR reads dimension 2. These statements skip
      // convertSqlStatement, so getTN's brackets reach the database as written, next to
      // double-quoted columns.
      if (Application.compareVersion(version, "10.1.0.0")>=0 && Application.compareVersion(version, "15.1.0.0")<0) {
    	  // Versionen 10.1 bis unter 15.1 filtern nach Inactive statt Blocked
    	  rs = sql.executeQuery("select Code, Name from "+getTN("Dimension Value")+" where Code>? and \"Global Dimension No_\"=1 and \"Inactive\"=0 order by Code",
    			  new Object[] {req.token.toString().trim()});
      } else {
    	  rs = sql.executeQuery("select Code, Name from "+getTN("Dimension Value")+" where Code>? and \"Global Dimension No_\"=1 and \"Blocked\"=0 order by Code",
    			  new Object[] {req.token.toString().trim()});
      }
      try {
        while (count<resp.zeile.length && rs.next())
        {
          db = (DtaComboBox)resp.getZeile(count);
          db.pKey.iD.setContent(rs.getString(1));
          db.data.bez.setContent(rs.getString(2));
          resp.token.setContent(db.pKey.iD.getContent());
          count++;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    }
    else if (opCode.equals("KOTR"))
    {
      count = 0;
      if (Application.compareVersion(version, "10.1.0.0")>=0 && Application.compareVersion(version, "15.1.0.0")<0) {
    	  // Versionen 10.1 bis unter 15.1 filtern nach Inactive statt Blocked
    	  rs = sql.executeQuery("select Code, Name from "+getTN("Dimension Value")+" where Code>? and \"Global Dimension No_\"=2 and \"Inactive\"=0 order by Code",
    			  new Object[] {req.token.toString().trim()});
      } else {
    	  rs = sql.executeQuery("select Code, Name from "+getTN("Dimension Value")+" where Code>? and \"Global Dimension No_\"=2 and \"Blocked\"=0 order by Code",
    			  new Object[] {req.token.toString().trim()});
      }
      try {
        while (count<resp.zeile.length && rs.next())
        {
          db = (DtaComboBox)resp.getZeile(count);
          db.pKey.iD.setContent(rs.getString(1));
          db.data.bez.setContent(rs.getString(2));
          resp.token.setContent(db.pKey.iD.getContent());
          count++;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    }
    else if (opCode.equals("MITA"))
    {
      count = 0;
      // MITA and INVE page on Nr_ instead of Code. From version 22 on, getTN maps their tables to
      // the IAX names.
      rs = sql.executeQuery(convertSqlStatement("select Nr_, Name from "+getTN("Auftragsverantwortlicher")+" where Nr_>? order by Nr_"),
          new Object[] {req.token.toString().trim()});
      try {
        while (count<resp.zeile.length && rs.next())
        {
          db = (DtaComboBox)resp.getZeile(count);
          db.pKey.iD.setContent(rs.getString(1));
          db.data.bez.setContent(rs.getString(2));
          resp.token.setContent(db.pKey.iD.getContent());
          count++;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    }
    else if (opCode.equals("BWST"))
    {
      count = 0;
      rs = sql.executeQuery(convertSqlStatement("select Code, Beschreibung from "+getTN("Bewirtschaftungsstelle")+" where Code>? order by Code"),
          new Object[] {req.token.toString().trim()});
      try {
        while (count<resp.zeile.length && rs.next())
        {
          db = (DtaComboBox)resp.getZeile(count);
          db.pKey.iD.setContent(rs.getString(1));
          db.data.bez.setContent(rs.getString(2));
          resp.token.setContent(db.pKey.iD.getContent());
          count++;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    }
    else if (opCode.equals("INVE"))
    {
      count = 0;
      rs = sql.executeQuery(convertSqlStatement("select Nr_, Name from "+getTN("Investitionen")+" where Nr_>? order by Nr_"),
          new Object[] {req.token.toString().trim()});
      try {
        while (count<resp.zeile.length && rs.next())
        {
          db = (DtaComboBox)resp.getZeile(count);
          db.pKey.iD.setContent(rs.getString(1));
          db.data.bez.setContent(rs.getString(2));
          resp.token.setContent(db.pKey.iD.getContent());
          count++;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    }
    else
      throw new AnlbuException("Funktion nicht implementiert: "+opCode, 98);

    return resp;
  }

  /**
   * Appends optional filters to a SUM over one table and writes the total into target. The
   * depBookCode parameter hides the field of the same name. Example: faPostingType {10, 11} adds '
   * and ( "FA Posting Type"=10 or "FA Posting Type"=11)'.
   */
  private void getSum(B2DataItem target, String faNo, String tableName, String sumField, B2DataElementItem depBookCode, Integer faPostingCategory, String booleanFieldName, int[] faPostingType)
  throws Exception
  {
    StringBuffer sb = new StringBuffer();
    if (depBookCode!=null)
      sb.append(" and \"Depreciation Book Code\"=?");
    if (faPostingCategory!=null)
      sb.append(" and \"FA Posting Category\"=").append(faPostingCategory);
    if (booleanFieldName!=null)
      sb.append(" and \""+booleanFieldName+"\"=1");
    if (faPostingType!=null)
    {
      sb.append(" and (");
      for (int i=0; i<faPostingType.length; i++)
      {
        sb.append(" \"FA Posting Type\"=").append(faPostingType[i]);
        if (i<faPostingType.length-1) sb.append(" or");
      }
      sb.append(")");
    }

    // Buchcode als Parameter, da er aus der Anfrage stammt
    Object[] params = depBookCode!=null ? new Object[] {faNo, depBookCode.toString()} : new Object[] {faNo};
    // Runs without convertSqlStatement, so the table name keeps getTN's brackets and the columns
    // keep double quotes.
    ResultSet rsLedgerEntry = sql.executeQuery(
        "select sum("+sumField+") from "+getTN(tableName)+" where \"FA No_\"=? "+sb.toString(),
        params);
    try {
      if (rsLedgerEntry.next())
      {
        BigDecimal result = rsLedgerEntry.getBigDecimal(1);
        if (target instanceof B2DataElementDecimalItem)
        {
          // SUM over no rows gives null, and then target keeps its previous content.
          if (result!=null)
            ((B2DataElementDecimalItem)target).setContent(result);
        }
        else if (target instanceof B2DataElementIntegerItem)
        {
          // intValue drops any fraction, so a Quantity sum of 2.5 is stored as 2.
          if (result!=null)
            ((B2DataElementIntegerItem)target).setContent(result.intValue());
        }
        else
          throw new Exception("INFOMA: Falscher Ergebnistyp für getSum(): "+target.getClass().getSimpleName());
      }
    }
    finally
    {
      if (rsLedgerEntry!=null) sql.close(rsLedgerEntry);
    }
  }

  /**
   * Only STAT does anything. Any other opCode returns the passed response unchanged, without the
   * error the other methods raise.
   */
  @Override
  public B2DataItem anldlg(B3MessagePutRequest req, B3MessageGetResponse resp, String opCode) throws Exception
  {
    if (opCode.equals("STAT"))
    {
      // The book code comes from the request's data row 0, item A0160, and is required.
      B2DataElementItem depBookCode = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName("A0160");
      if (depBookCode==null || depBookCode.isContentEmpty())
        throw new AnlbuException("Kein Anlagen-Buch angegeben", 1);

      resp = XML.createGetResp("info", "statistik");
      // The select list comes from the statistik definition and is read from the depreciation-book
      // row of this asset and book.
      String sqlStatement = "select "+resp.data.getSelectString()+" from "+getTN("FA Depreciation Book")+" where \"FA No_\"=? and \"Depreciation Book Code\"=?";

	  // info Navision spezielle Namen
	if (isNavision)
	{
	  // This pattern has no regex special characters, so replaceAll works here as a plain replace.
	  sqlStatement = sqlStatement.replaceAll("\"G_L Acquisition Date\"", "\"G/L Acquisition Date\"");
	}

      ResultSet rsDepBook = sql.executeQuery(sqlStatement,
          new Object[] {req.getPKeyZeile(0).getItemByFieldName("A0020"), depBookCode});
      try {
        // Length 9 fits "statistik" exactly, and the caption item below is sized to its own text.
        B2DataElementStringItem xmlFileName = new B2DataElementStringItem(9);
        xmlFileName.setContent("statistik");
        resp.data.registerItem("xmlFileName", xmlFileName);
        String captionText = "Anlagenstatistik "+req.getPKeyZeile(0).getItemByFieldName("A0020");
        B2DataElementStringItem caption = new B2DataElementStringItem(captionText.length());
        caption.setContent(captionText);
        resp.data.registerItem("caption", caption);

        // The two items above are already registered when a missing book row raises error code 1.
        if (!rsDepBook.next())
          throw new AnlbuException("Anlage nicht vorhanden", 1);

        resp.data.setContent(rsDepBook);
        String faNo = req.getPKeyZeile(0).getItemByFieldName("A0020").toString(); 

        // Each call overwrites one response field with a ledger sum for this asset and book,
        // limited to category 0 and the posting-type codes given. A sum that is null leaves the
        // value read from the book row in place.
        getSum(resp.data.getItemByFieldName("A0040"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {0});
        getSum(resp.data.getItemByFieldName("A0060"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {1});
        getSum(resp.data.getItemByFieldName("A0080"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {2});
        getSum(resp.data.getItemByFieldName("A0100"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {3});
        getSum(resp.data.getItemByFieldName("A0120"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {4});
        // A0140 and A0180 filter by a boolean column instead of category and type. A0220 sums the
        // maintenance ledger, A0280 adds types 10 and 11, and A0330 sums Quantity.
        getSum(resp.data.getItemByFieldName("A0140"), faNo, "FA Ledger Entry", "Amount", depBookCode, null, "Part of Book Value", null);
        getSum(resp.data.getItemByFieldName("A0160"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {7});
        getSum(resp.data.getItemByFieldName("A0180"), faNo, "FA Ledger Entry", "Amount", depBookCode, null, "Part of Depreciable Basis", null);
        getSum(resp.data.getItemByFieldName("A0200"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {5});
        getSum(resp.data.getItemByFieldName("A0220"), faNo, "Maintenance Ledger Entry", "Amount", depBookCode, null, null, null);
        getSum(resp.data.getItemByFieldName("A0240"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {10});
        getSum(resp.data.getItemByFieldName("A0260"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {11});
        getSum(resp.data.getItemByFieldName("A0280"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {10, 11});
        getSum(resp.data.getItemByFieldName("A0300"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {12});
        getSum(resp.data.getItemByFieldName("A0330"), faNo, "FA Ledger Entry", "Quantity", depBookCode, null, null, null);
        getSum(resp.data.getItemByFieldName("A0390"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {6});
        getSum(resp.data.getItemByFieldName("A0400"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {8});
        getSum(resp.data.getItemByFieldName("A0410"), faNo, "FA Ledger Entry", "Amount", depBookCode, 0, null, new int[] {9});

        Application.clearDate1753(resp.data);
      } finally {
        if (rsDepBook!=null) sql.close(rsDepBook);
      }
    }

    return resp;
  }

  /**
   * Ersetzt die eckigen Klammern im SQL durch die konfigurierten
   * Quote-Zeichen, um Kompatibilität mit anderen Datenbanken herzustellen.
   */
  private String convertSqlStatement(String sqlStatement) {
    // Both quotes must be set. Example with backticks: "[X$Fixed Asset].[No_]" becomes "`X$Fixed
    // Asset`.`No_`". Each bracket is replaced, including any inside literal values.
    if ( sqlStartQuotes != null && sqlEndQuotes != null ) {
      // replaceAll reads '$' and '\' in a replacement string as special characters, so configured
      // quotes containing them do not come through literally.
      sqlStatement = sqlStatement.replaceAll("\\[", sqlStartQuotes);
      sqlStatement = sqlStatement.replaceAll("\\]", sqlEndQuotes);
    }
    return sqlStatement;
  }
}
