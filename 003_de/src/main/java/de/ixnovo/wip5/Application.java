/*
 * Serves fixed-asset requests read from a binary message buffer. execute reads a message prefix
 * and dispatches on its transaction state to one of four handlers: a paged asset query, a single
 * asset read, an asset creation, or a cost-centre combo-box lookup. It then writes the prefix back
 * with a return code and message text, followed by the response body if there is one. Each handler
 * reads its request first, then calls init with the configuration carried inside it; init lazily
 * builds the SQL connection and the settings that all handlers share through instance fields.
 * Static helpers hand out increasing numbers from a time-seeded counter and build CSV header and
 * data lines from the export field layout.
 */
package de.ixnovo.wip5;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.Const;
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
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public class Application extends AbstractApplication {
	
	/**
	 * Result text and code of the current call. execute resets both to empty and 0, handlers
	 * overwrite them, and execute copies them into the response prefix. Keeping them as fields
	 * relies on execute being synchronized.
	 */
	private String messageText;
	private int returnCode;

	/**
	 * Connection created by init through reflection. It is null before the first request and again
	 * after destroy, which makes the next init rebuild it.
	 */
	private AbstractSql sql;
	/**
	 * Copy of the configuration item that built sql. init compares the incoming item against it to
	 * skip reconfiguration when nothing changed.
	 */
	private B2DataItem configParams = null;
	/**
	 * Table prefix for reads, either empty or ending in a dot; for example, the property
	 * schema=ABC gives "ABC.".
	 */
	private String schema = null;
	/**
	 * Prefix for the insert table; it falls back to schema when the property inputSchema is blank.
	 */
	private String inputSchema = null;
	/**
	 * When true, CSV export goes to one fixed file opened in append mode; otherwise each creation
	 * writes its own time-stamped file.
	 */
	private boolean append;
	private String exportFileName;
	/**
	 * True unless the property neuanlage holds something other than db (compared
	 * case-insensitively); when false, creation writes CSV instead of inserting into the database.
	 */
	private boolean useDB4Insert = true;
	/**
	 * Source for an empty asset number on creation. A value starting with # is copied as is; any
	 * other non-empty value gets a fresh number appended.
	 */
	private String keyPrefix = null;
	/**
	 * Seed for createNewAnlNum, the current time in tenths of a second; for example, a start at
	 * 1,700,000,000,000 ms makes 17,000,000,000 the first number handed out.
	 */
	private static long baseAnlNr = (System.currentTimeMillis() / 100L);
	/**
	 * Names of the link-number fields in the dialog and export layouts. init sets them from the
	 * properties or from the layout field marked isKoppelNummer. They are static, so the last init
	 * applies to every instance.
	 */
	private static String dialogKoppelnummerFieldName = null;	
	private static String exportKoppelnummerFieldName = null;
	/**
	 * Export field bound to column EII_KEY1, looked up once when the class loads; getExportString
	 * fills it when empty.
	 */
	private static String key1FieldName = XML.getValueFromDocument("wip5", "Export", "//feld[dbfieldname='EII_KEY1']", "./@name");;
	/**
	 * Dialog field bound to column EII_CHAR03; getAbgangText reads it.
	 */
	private static String abgangFieldName = XML.getValueFromDocument("wip5", "Dialog", "//feld[dbfieldname='EII_CHAR03']", "./@name");;
	
	// Feldnamen im Dialog-Tableau
	private static String KONZERN = "A0009";
	private static String MANDANT = "A0010";
	private static String WERK = "A0020";
	private static String ANLAGENNUMMER = "A0030";
	private static String ANLAGENPOSITION = "A0040";
	
	// Feldnamen im Export-Tableau
	private static String EII_KEY1 = "A0003";
	private static String EII_CHAR00 = "A0010";
	private static String EII_CHAR01 = "A0020";
	/**
	 * anlput reads EII_CHAR03 as the required asset-number key and fills EII_CHAR02 with a
	 * generated number when empty.
	 */
	private static String EII_CHAR02 = "A0030";
	private static String EII_CHAR03 = "A0040";
	private static String EII_CHAR58 = "A0375";
	
	/**
	 * Builds the connection and settings from a compressed properties text carried in each
	 * request. It returns at once when a connection exists and the item equals the one last used,
	 * so only changed parameters cause a reconnect. Any failure, including a missing dbName or
	 * dbClass, surfaces as a RuntimeException, which execute turns into return code 66.
	 */
	private void init(B2DataElementStringItem configParams_) {
		
		if(sql!=null && configParams_.isContentEqual(configParams)) return;
		
		try {
			Properties properties = new Properties();
			// The content is trimmed, decompressed with B2Utils and parsed as java.util.Properties
			// text.
			properties.load(new StringReader(B2Utils.decompress(configParams_.getContent().trim())));
			
			String dbName = properties.getProperty("dbName",null);
			String dbClass = properties.getProperty("dbClass",null);
			String dbSchema = properties.getProperty("dbSchema",null);
			
			if(dbName==null || dbClass==null) throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
			
			try {
				String user = properties.getProperty("user",null);
				String password = null;
				// A password is read only when a non-empty user is given, and is then passed
				// through B2Utils.decryptAES.
				if(user!=null && !user.isEmpty()) {
					password = properties.getProperty("password",null);
					if(password!=null) password = B2Utils.decryptAES(password);
				}
				
				// dbClass names a class in package de.ixnovo.halloServer, so dbClass=X loads
				// de.ixnovo.halloServer.X. Its getInstance(name, schema, user, password) must be
				// static, since it is invoked without a target object.
				Class<?> cl = Class.forName("de.ixnovo.halloServer."+dbClass);
				Method m = cl.getMethod("getInstance", String.class, String.class, String.class, String.class);
				sql = (AbstractSql)m.invoke(null, dbName, dbSchema, user, password);
	        } catch (ClassNotFoundException cnfe) {
	        	throw new RuntimeException("Datenbank-Klasse "+dbClass+" nicht gefunden.",cnfe);
	        } catch (InvocationTargetException ite) {
	        	StringBuffer message = new StringBuffer();
	        	message.append("Datenbank-Klasse "+dbClass+" kann nicht geladen werden.");
	        	Throwable t = ite.getTargetException();
	        	if(t!=null) {
	        		// Walks to the deepest cause, stopping at a cause that refers to itself, so
	        		// the message shows the root error raised inside getInstance.
	        		while(t.getCause() != null && t != t.getCause())
	        			t = t.getCause();
		            message.append(" \n").append(t.getMessage());
		            throw new RuntimeException(message.toString(),t);
	        	}
	        	throw new RuntimeException(message.toString(),ite);
	        } catch(Exception e) {
	        	throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n"+e.toString(),e);
	        }
			
			// These settings are read only after the connection was created; defaults apply for
			// missing keys.
			append = properties.getProperty("append","false").equals("true");
			exportFileName = properties.getProperty("exportFileName","kai-wilkenp5");
			useDB4Insert = properties.getProperty("neuanlage","db").equalsIgnoreCase("db");
			keyPrefix = properties.getProperty("keyPrefix","#KAI");
			
			// The property overrides the layout field marked isKoppelNummer='X'. Both sources may
			// leave the name null, which anlqry rejects.
			dialogKoppelnummerFieldName = properties.getProperty("dialogKoppelnummerFeld",XML.getValueFromDocument("wip5", "Dialog", "//feld[@isKoppelNummer='X']", "./@name"));
			exportKoppelnummerFieldName = properties.getProperty("exportKoppelnummerFeld",XML.getValueFromDocument("wip5", "Export", "//feld[@isKoppelNummer='X']", "./@name"));
			
			schema = properties.getProperty("schema","");
			if(schema.trim().length()>0) schema+=".";
			
			inputSchema = properties.getProperty("inputSchema","");
			if(inputSchema.trim().length()>0) inputSchema+=".";
			else inputSchema = schema;
			
			// Stored only after every step above succeeded.
			configParams = (B2DataItem)configParams_.clone();
		} catch(InvocationTargetException ite) {
			throw new RuntimeException(ite.getTargetException());
		} catch(Throwable t) {
			throw new RuntimeException(t);
		}
	}
	
	@Override
	public void destroy() {
		if(sql!=null) {
			sql.shutdown();
			sql = null;
		}		
	}
	
	@Override
	public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {
		// Nachrichten-Prefix lesen
		MsgPrefix3 mpre = new MsgPrefix3();
		mpre.liesDich(request);

		// Zustandsdaten lesen
		String tranZustand = mpre.tranZustand.toString().trim();
		String opCode = mpre.opeCode.toString().trim();

		// Reset on each call because handlers assign these only on some paths.
		returnCode = 0;
		messageText = "";
		B2DataItem messageResponse = null;
		try {
			// Dispatcher
			if (tranZustand.equals("ANLQRY")) {
				// Daten lesen
				messageResponse = anlqry(request, opCode);
			} else if (tranZustand.equals("ANLGET")) {
				// Daten lesen
				messageResponse = anlget(request, opCode);
			} else if (tranZustand.equals("ANLPUT")) {
				// Daten anlegen
				messageResponse = anlput(request, opCode);
			} else if (tranZustand.equals("ANLBOX")) {
				// Combobox-daten
				messageResponse = anlbox(request, opCode);
			} else {
				returnCode = 99;
				messageText = "Funktion nicht implementiert: " + tranZustand;
			}
		} catch (Throwable t) {
			// Validation exceptions from the handlers end here as well. messageResponse is
			// assigned only when a handler returns, so after a throw only the prefix is written.
			returnCode = 66;
			B2Protocol.protocol(0, "Fehler in ENTR-Schnittstelle");
			B2Protocol.protocol(0, t.getMessage());
			messageText = t.getMessage();
			B2Protocol.getInstance().error(t);
		}
		mpre.versionNumber.setContent("");
		mpre.returnCode.setContent(""+returnCode);
		mpre.fehlermeldung.fromExternalString(messageText);
		// Message zurück schreiben
		mpre.schreibDich(response);
		if(messageResponse!=null) messageResponse.schreibDich(response);
	}
	
	/**
	 * Pages through asset master rows for one KONZERN, MANDANT and WERK, starting after the
	 * position in the request token and ordered by asset number, then position. Only op code IQRY
	 * is handled; others get code 98 and a response with no rows filled.
	 */
	private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception {
		//
		// ermittelt die Anlagegüter ab dem Token seitenweise
		//
		
		B3MessageQryRequest req = XML.createQryReq("wip5","Dialog",null);
		B3MessageQryResponse resp = XML.createQryResp("wip5","Dialog");
		
		// Message übernehmen
		req.liesDich(b);
		
		// Must follow liesDich, since the configuration travels inside the search key.
		init(((DtaReqContainer)req.sKey).configParams);
		
		// Suche nach opCode aufteilen
		if(opCode.equals("IQRY")) {
			B2DataElementItem konzern, mandant, werk;
			
			konzern = (B2DataElementItem)req.sKey.getItemByFieldName(KONZERN);
			if(konzern==null || konzern.isContentEmpty()) throw new Exception("WILKEN P/5-Konzern im Dialog-Tableau erforderlich.");
			mandant = (B2DataElementItem)req.sKey.getItemByFieldName(MANDANT);
			if(mandant==null || mandant.isContentEmpty()) throw new Exception("WILKEN P/5-Mandant im Dialog-Tableau erforderlich.");
			werk = (B2DataElementItem)req.sKey.getItemByFieldName(WERK);
			if(werk==null || werk.isContentEmpty()) throw new Exception("WILKEN P/5-Werk im Dialog-Tableau erforderlich.");
						
			if(dialogKoppelnummerFieldName==null) throw new Exception("Keine Dialog-Koppelnummer definiert.");
			
			// Adds the link-number field to the response columns so each row carries it.
			XML.addToQryResp(resp,"wip5","Dialog",dialogKoppelnummerFieldName);
			
			// Every other search-key field with a database column is passed to
			// AbstractSql.appendToWhere with =. KONZERN, MANDANT and WERK are skipped because the
			// fixed conditions already bind them.
			StringBuffer whereKlausel = new StringBuffer();
			whereKlausel.append(" ");
			for(B2DataItem item : req.sKey.getFields()){
				String dbFieldName=((B2DataElementItem)item).getDbFieldName(); 
				if(dbFieldName==null) continue;
				if(dbFieldName.equals("KONZERN")) continue;
				if(dbFieldName.equals("MANDANT")) continue;
				if(dbFieldName.equals("WERK")) continue;
				AbstractSql.appendToWhere(whereKlausel, (B2DataElementItem) item, "=");
			}
			// The token holds the last asset number and position of the previous page. The three
			// key values are overwritten from the request so the page stays within the requested
			// key.
			B3DataGroupItem token = XML.createPKeyFromToken("wip5","Dialog",req.token.toString());
			token.getItemByFieldName(KONZERN).copyFrom(konzern);
			token.getItemByFieldName(MANDANT).copyFrom(mandant);
			token.getItemByFieldName(WERK).copyFrom(werk);
			
			// Keyset paging: only rows strictly after the token's (number, position) pair are
			// returned. For example, token 100/2 yields 100/3 and 101/0, but not 100/2 again.
			ResultSet rs = sql.executeQuery(
				"select "+resp.getSelectString()+" from "+schema+"VWAB_ANLAGENSTAMM where KONZERN=? and MANDANT_LANG=? and WERK_LANG=? and (ANLAGENNUMMER>? or (ANLAGENNUMMER=? and ANLAGENPOSITION>?)) " + 
				whereKlausel+
				" order by ANLAGENNUMMER, ANLAGENPOSITION",
				new Object[]{
					token.getItemByFieldName(KONZERN),
					token.getItemByFieldName(MANDANT),
					token.getItemByFieldName(WERK),
					token.getItemByFieldName(ANLAGENNUMMER),
					token.getItemByFieldName(ANLAGENNUMMER),
					token.getItemByFieldName(ANLAGENPOSITION)
					}
			);
			try {
				int count=0;
				while(count<resp.zeile.length && rs.next()) resp.getZeile(count++).setContent(rs);
				// The next token is built from the last filled row, so the following call
				// continues after it; with no rows the token is left unset.
				if(count>0) resp.token.setContent(XML.createToken("wip5","Dialog", resp.getZeile(count-1)));
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		} else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		
		return resp;
	}
	
	/**
	 * Reads one asset row by KONZERN, MANDANT, WERK, number and position. The three key fields are
	 * checked before the op code, so missing keys fail even for an unknown op code.
	 */
	private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
		// 
		// liest ein einzelnes Anlagegut
		//

		B3MessageGetRequest req = XML.createGetReq("wip5","Dialog",null);
		B3MessageGetResponse resp = null;
		
		// Message übernehmen
		req.liesDich(b);
		
		init(((DtaReqContainer)req.pKey).configParams);

		// Suche nach opCode aufteilen
		B2DataElementItem konzern, mandant, werk, anlagennummer, anlagenposition;

		konzern = (B2DataElementItem)req.pKey.getItemByFieldName(KONZERN);
		if(konzern==null || konzern.isContentEmpty()) throw new Exception("WILKEN P/5-Konzern im Dialog-Tableau erforderlich.");
		mandant = (B2DataElementItem)req.pKey.getItemByFieldName(MANDANT);
		if(mandant==null || mandant.isContentEmpty()) throw new Exception("WILKEN P/5-Mandant im Dialog-Tableau erforderlich.");
		werk = (B2DataElementItem)req.pKey.getItemByFieldName(WERK);
		if(werk==null || werk.isContentEmpty()) throw new Exception("WILKEN P/5-Werk im Dialog-Tableau erforderlich.");

		if(opCode.equals("IANZ")) {
			anlagennummer = (B2DataElementItem) req.pKey.getItemByFieldName(ANLAGENNUMMER);
			if(anlagennummer==null || anlagennummer.isContentEmpty()) throw new Exception("WILKEN P/5-Anlagennummer erforderlich.");
			anlagenposition = (B2DataElementItem) req.pKey.getItemByFieldName(ANLAGENPOSITION);
			// The position field must exist but, unlike the number, may be empty.
			if(anlagenposition==null) throw new Exception("WILKEN P/5-Feld Anlagenposition erforderlich.");
			
			resp = XML.createGetResp("wip5","Dialog");
			ResultSet rs = sql.executeQuery(
				"select "+resp.getSelectString()+" from "+schema+"VWAB_ANLAGENSTAMM where KONZERN=? and MANDANT_LANG=? and WERK_LANG=? and ANLAGENNUMMER=? and ANLAGENPOSITION=?",
				new Object[]{
					konzern, 
					mandant,
					werk,
					anlagennummer, 
					anlagenposition
				}
			);
			try {
				// No match gives code 1, and a response body without data is still written.
				if(!rs.next()) {
					returnCode = 1;
					messageText = "Anlagegut nicht vorhanden";
					return resp;
				}
				resp.data.setContent(rs);
			} finally {
				sql.close(rs);
			}
			return resp;
		} else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
			return resp;
		}
	}
	
	/**
	 * Handles op code IWRT, creating an asset from the first key and data row of an export-layout
	 * put request. It fills in generated values, then either inserts into G4AW_EBSINPUT or writes
	 * CSV lines.
	 */
	private B2DataItem anlput(B2ByteBuffer b, String opCode) throws Exception {
		//
		// Legt Anlagengut an.
		//
		
		B3MessagePutRequest req;
		B3MessagePutResponse resp;
		
		// Message liefern
		req = XML.createPutReq("wip5", "Export", null);
		resp = XML.createPutResp("wip5", "Export");
		
		// Message übernehmen
		req.liesDich(b);
		
		init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);

		// Suche nach opCode aufteilen
		if (opCode.equals("IWRT")) {
			B2DataElementItem mandant, werk, anlagennummer;

			mandant = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(EII_CHAR00);
			if(mandant==null || mandant.isContentEmpty()) throw new Exception("WILKEN P/5-Mandant im Dialog-Tableau erforderlich.");
			werk = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(EII_CHAR01);
			if(werk==null || werk.isContentEmpty()) throw new Exception("WILKEN P/5-Werk im Dialog-Tableau erforderlich.");
			anlagennummer = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(EII_CHAR03);
			if(anlagennummer==null) throw new Exception("WILKEN P/5-Feld ANLAGENNUMMER nicht vorhanden.");
			
			// An empty key is filled with KAIWLK plus a fresh number, e.g. KAIWLK17000000005.
			B2DataElementItem key1 = (B2DataElementItem)req.getDataZeile(0).getItemByFieldName(EII_KEY1);
			if(key1.isContentEmpty()) key1.fromExternalString("KAIWLK"+createNewAnlNum());
			
			B2DataElementItem zeitstempel = (B2DataElementItem)req.getDataZeile(0).getItemByFieldName(EII_CHAR58);
			// An empty time stamp gets the current time in Const.SDF_ddMMyyHHmm format.
			if(zeitstempel.isContentEmpty()) zeitstempel.fromExternalString(Const.SDF_ddMMyyHHmm.format(new Date())); 
		    							
			B2DataElementItem anlNum = (B2DataElementItem)req.getPKeyZeile(0).getItemByFieldName(EII_CHAR02);
			// The default prefix #KAI is stored as is; prefix ABC gives ABC followed by a new
			// number; an empty prefix leaves the field empty.
			if(anlNum.isContentEmpty()) {
				if(keyPrefix.startsWith("#")) {
					anlNum.fromExternalString(keyPrefix);
				} else if(keyPrefix.length()>0) {
					anlNum.fromExternalString(keyPrefix+createNewAnlNum()); 
				}				
			}
			
			// neue Koppelnummer anfordern
			B2DataElementItem koppelNr = (B2DataElementItem) req.getDataZeile(0).getItemByFieldName(exportKoppelnummerFieldName);
			if(koppelNr==null) {
				throw new Exception("Das Koppelnummernfeld "+exportKoppelnummerFieldName+" ist ungültig.");
			}
			// The link number must arrive empty; a new one is drawn here on every creation.
			if(!koppelNr.isContentEmpty()) {
				throw new Exception("Das Koppelnummernfeld "+exportKoppelnummerFieldName+" darf nicht gefüllt werden.");
			}
			koppelNr.fromExternalString(createNewAnlNum());			
			
			// Keys und Daten in die Feldliste übernehmen
			Map<String,AnlTabField> mAtf = CtrlAnl.createAtfList("wip5", "Export", true, false, true, true, null);
			XML.mapAnlDta2Atf(req.getPKeyZeile(0), mAtf);
			XML.mapAnlDta2Atf(req.getDataZeile(0), mAtf);
			XML.mapAtf2AnlDta(mAtf, resp.data);
			
			if(useDB4Insert) {
				B3DataGroupItem grp = new B3DataGroupItem();
				// Only element fields bound to columns starting with EII_ go into the insert;
				// dates are formatted as dd.MM.yyyy and strings trimmed for the database.
				for(B2DataItem field : resp.data.getFields()) {
					if(field instanceof B2DataElementItem) {
						if( ((B2DataElementItem)field).getDbFieldName()!=null && ((B2DataElementItem)field).getDbFieldName().startsWith("EII_")) {
							if(field instanceof B2DataElementDateItem)  ((B2DataElementDateItem)field).setDBExternalFormat("dd.MM.yyyy");
							if(field instanceof B2DataElementItem) ((B2DataElementItem)field).setDBTrimStrings(true);
							grp.registerItem((B2DataElementItem)field,false,((B2DataElementItem)field).getDbFieldName());
						}
					}
				}
				// The column list comes from grp, and the whole group is bound as the single
				// parameter.
				sql.executeUpdate("insert into "+inputSchema+"G4AW_EBSINPUT "+grp.getInsertString(),
					new Object[]{grp}
				);
			} else {
				// Datensätze erzeugen
				String[] lines = getExportString(0, mAtf, null);
				
				if(lines.length>0) {
					String fileName = exportFileName;
					
					// Without append, each call writes a new file named
					// exportFileName-yyyy-MM-dd-HH-mm-ss-SSS.csv; with append, all calls share
					// exportFileName.csv.
					if(!append) {
						fileName+="-"+new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(Calendar.getInstance().getTime());
					}
					
					fileName+=".csv";
					String headerString = null;		
					// A relative name resolves against the working directory. The header is
					// written only for a new file, so an appended file keeps a single header line.
					if(!new File(fileName).exists()) headerString = getExportHeaderString();
					
					// Datensätze ausgeben
					PrintStream out = new PrintStream(new FileOutputStream(fileName,append),true);
					try {
						if(headerString!=null) out.println(headerString);
						for(int i=0;i<lines.length;i++) {
							out.println(lines[i]);
						}
					} finally {
						out.close();
					}
				} else {
					returnCode = 99;
					messageText="Keine Daten zur Neuanlage vorhanden.";
				}
			}
			messageText = "Anlagengut angelegt";
		} else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		return resp;
	}
	
	/**
	 * Fills a combo-box page of id and description pairs after the token, keyed by P1, P2 and P3.
	 * Only op code KOST is handled, reading KOSTENSTELLE and BEZEICHNUNG from VWBM_KOSTENSTELLE.
	 */
	private B2DataItem anlbox(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);
		
		// Message übernehmen
		req.liesDich(b);
		
		init(((DtaComboBoxSKey)req.sKey).configParams);
				
		B2DataElementItem p1, p2, p3;
		
		p1 = (B2DataElementItem)req.sKey.getItemByFieldName("P1");
		if(p1==null || p1.isContentEmpty()) throw new RuntimeException("Zweiter Parameter \"Konzern\" erforderlich.");
		p2 = (B2DataElementItem)req.sKey.getItemByFieldName("P2");
		if(p2==null || p2.isContentEmpty()) throw new RuntimeException("Dritter Parameter \"Mandant\" erforderlich.");
		p3 = (B2DataElementItem)req.sKey.getItemByFieldName("P3");
		if(p3==null || p3.isContentEmpty()) throw new RuntimeException("Vierter Parameter \"Werk\" erforderlich.");

		String token = req.token.toString().trim();
		// An empty token becomes a single blank, so the > condition still gets a non-empty bound
		// value.
		if(token.length()==0) token = " ";
					
		String feld1Name = null;
		String feld2Name = null;
		String tabellenName = null;
		
		if(opCode.equals("KOST")) {
			feld1Name = "KOSTENSTELLE";
			feld2Name = "BEZEICHNUNG";
			tabellenName = "VWBM_KOSTENSTELLE";
		} else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		
		// The query runs only when the op code selected a table. Table and column names are fixed
		// strings; only the key values and the token are bound.
		if(returnCode==0) {
			int count=0;
			ResultSet rs = sql.executeQuery(
				"select " + feld1Name + ", " + feld2Name + " from " + schema + tabellenName + " where KONZERN=? and MANDANT_LANG=? and WERK_LANG=? and " + feld1Name + ">? order by " + feld1Name,
				new Object[] {
					p1,
					p2,
					p3,
					token
				}
			);
			try {
				while(count<resp.zeile.length && rs.next()) {
					DtaComboBox db = (DtaComboBox) resp.getZeile(count);
					db.pKey.iD.setContent(rs.getString(1));
					db.data.bez.setContent(rs.getString(2));
					// Updated on every row, so after the loop the token holds the last id written,
					// which is where the next page starts.
					resp.token.setContent(db.pKey.iD.getContent());
					++count;
				}
				
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		}
		
		return resp;
	}

	/**
	 * Returns true unconditionally, as do the next two flags.
	 */
	public static boolean canDialogNeuanlage() {
		return true;
	}
	
	public static boolean canDialogVerbinden() {
		return true;
	}
	
	public static boolean doesNeuanlageWithExportTableau() {
		return true;
	}

	/**
	 * Returns the counter value, then increments it. Static synchronized locks the class, so
	 * concurrent callers on different instances still get distinct numbers.
	 */
	public static synchronized String createNewAnlNum() {
		return ""+(baseAnlNr++);
	}
	
	/**
	 * Builds the header line from the names of all export-layout element fields except A0001 and
	 * A0002, each followed by a semicolon, in the same order getExportString uses.
	 */
	public static String getExportHeaderString() {
		B3DataGroupItem grp = new B3DataGroupItem();
		XML.registerItemsFromResource("wip5", "Export", grp, true, false, true);
		grp.deRegister("A0001");
		grp.deRegister("A0002");
		
		StringBuffer sb = new StringBuffer();
		for(B2DataItem item : grp.getFields()) {
			if(item instanceof B2DataElementItem) {
				sb.append(((B2DataElementItem)item).getFieldName()).append(";");
			}
		}
	
		return sb.toString();
	}
	
	/**
	 * Builds a single CSV line from the field map. A fresh number is drawn on every call; it fills
	 * the link field when a name is passed, and fills the key field, when empty, as KAIWP5 plus
	 * the number.
	 */
	public static String[] getExportString(int lineNr, Map<String,AnlTabField> mFields, String exportKoppelFieldName) {
		String anlNum = createNewAnlNum();
		
		// Koppelnummer
		if(exportKoppelFieldName!=null) {
			AnlTabField atf = mFields.get(exportKoppelFieldName);
			atf.setStringValue(anlNum);
		}
		
		// Eindeutiger Key
		if(key1FieldName!=null) {
			AnlTabField atf = mFields.get(key1FieldName);
			if(atf.isEmpty()) atf.setStringValue("KAIWP5"+anlNum);
		}
		
		B3DataGroupItem grp = new B3DataGroupItem();
		XML.registerItemsFromResource("wip5", "Export", grp, true, false, true);
		XML.mapAtf2AnlDta(mFields, grp);
		grp.deRegister("A0001");
		grp.deRegister("A0002");
		
		StringBuffer sb = new StringBuffer();
		for(B2DataItem item : grp.getFields()) {
			if(item instanceof B2DataElementItem) {
				// A blank value leaves an empty column. String fields are wrapped in double quotes
				// and other fields written bare, so ABC, 12 and a blank give "ABC";12;;.
				String value = item.toString().trim();
				if(value.length()>0) {
					if(item instanceof B2DataElementStringItem) sb.append("\"").append(((B2DataElementItem)item).toExternalString().trim()).append("\"");
					else sb.append(((B2DataElementItem)item).toExternalString().trim());
				}
				sb.append(";");
			}
		}
		
		return new String[]{sb.toString()};
	}
	
	/**
	 * Returns abgegangen when the field bound to EII_CHAR03 has a non-blank value, otherwise an
	 * empty string; a field missing from the map counts as blank.
	 */
	public static String getAbgangText(Map<String,AnlTabField> mFields) {
		AnlTabField atf = mFields.get(abgangFieldName);
		if(atf!=null&&atf.getStringValue().trim().length()>0) {
			return "abgegangen";
		}
		return "";
	}
	
}
