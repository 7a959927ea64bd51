/*
 * Serves dialog-server requests for asset data by turning binary request messages into SOAP
 * web-service calls and writing the results back as binary responses. execute reads a message
 * prefix and dispatches on its transaction state to one of five handlers, then writes the prefix
 * with the return code and message, followed by any response group. Each handler decodes its
 * request, calls init (which re-parses the compressed configuration only when it changed), opens a
 * session with login and closes it with logout in a finally block. Field values move between
 * dialog groups and service POJOs through reflection in copyGrp2Pojo and copyPojo2Grp, steered by
 * each item's database field name as a dotted path and by a parallel "used fields" object whose
 * setters receive "Y". Parsed configuration and the per-request return code and message live in
 * instance fields, which is why execute is synchronized.
 */
package de.ixnovo.dia3;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.data.DtaComboBox;
import de.ixnovo.Kai.data.DtaComboBoxSKey;
import de.ixnovo.Kai.data.DtaReqContainer;
import de.ixnovo.Kai.shared.exception.AnlbuException;
import de.ixnovo.dia3.web.AssetService.ArrayOfAsset;
import de.ixnovo.dia3.web.AssetService.ArrayOfAssetCCe;
import de.ixnovo.dia3.web.AssetService.ArrayOfMessage;
import de.ixnovo.dia3.web.AssetService.ArrayOfMovement;
import de.ixnovo.dia3.web.AssetService.Asset;
import de.ixnovo.dia3.web.AssetService.AssetCCe;
import de.ixnovo.dia3.web.AssetService.AssetService;
import de.ixnovo.dia3.web.AssetService.AssetServiceSoap;
import de.ixnovo.dia3.web.AssetService.AssetUsedFields;
import de.ixnovo.dia3.web.AssetService.Movement;
import de.ixnovo.dia3.web.AssetService.SearchParameters;
import de.ixnovo.dia3.web.CostCenterService.ArrayOfCostCenter;
import de.ixnovo.dia3.web.CostCenterService.CostCenter;
import de.ixnovo.dia3.web.CostCenterService.CostCenterService;
import de.ixnovo.dia3.web.CostCenterService.CostCenterServiceSoap;
import de.ixnovo.dia3.web.CostCenterService.CostCenterUsedFields;
import de.ixnovo.dia3.web.SessionService.Session;
import de.ixnovo.dia3.web.SessionService.SessionService;
import de.ixnovo.dia3.web.SessionService.SessionServiceSoap;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.halloServer.messages.MsgPrefix3;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.WebServiceException;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * AnlBu Schnittstelle (Dialog-Server)
 */
public class Application extends AbstractApplication {

	/**
	 * Reset to an empty string at the start of every execute call, then set by a handler or an
	 * exception branch, and finally written into the prefix's error text.
	 */
	private String messageText;
	/**
	 * Zero means success. Handlers and exception branches store other values, and execute writes
	 * the value as a decimal string into the response prefix.
	 */
	private int returnCode;
	
	/**
	 * Clone of the last configuration item that parsed without error, or null before the first
	 * successful parse. init compares the incoming item against it, so parsing runs only when the
	 * configuration content changes.
	 */
	private B2DataItem configParams = null;
    /**
     * Connection settings filled by init. initProvider builds each endpoint from the scheme, host,
     * port and path, and login sends the username and password and parses the mandant as the
     * Integer company.
     */
    private String wsUsername;
    private String wsPassword;
    private String wsScheme;
    private String wsHost;
    private int wsPort;
    private String wsPath;
    private String wsMandant;

    /**
     * Service suffixes that initProvider appends to wsPath, one per SOAP port.
     */
    private static final String WS1LOGIN = "/WS1Login/SessionService.asmx";
    private static final String WS6ASSET = "/WS6Asset/AssetService.asmx";
    private static final String WS7CCE   = "/WS7CCe/CostCenterService.asmx";
    /**
     * -1 means no configured page limit. init maps both a blank value and 0 to -1.
     */
    private int maxLines;
    /**
     * Filter lists from the configuration. A single entry becomes a server-side search criterion
     * in anlqry, while two or more entries are applied to each fetched asset.
     */
    private List<Integer> assetGroupList;
    private List<String> assetAccountList;
    /**
     * A one-character key into rechtskreisMapping. init keeps only the first character and rejects
     * any key that the map does not contain.
     */
    private String rechtskreis;

	/**
	 * Konfiguration der Schnittstelle
	 * @param configParams
	 */
	private void init(B2DataElementStringItem configParams) {
		// When neither condition holds, every configuration field keeps the values from the
		// previous parse, and the request runs without re-reading the properties.
		if(
				// noch nicht geparst?
				this.configParams == null 
					|| 
				// konnte anhand des binären Vergleichs einen veränderten Parameterteil erkennen?
				!configParams.isContentEqual(this.configParams)
		) {
			try {
				Properties properties = new Properties();
				// The item's content is trimmed, decompressed by B2Utils and then read as Java
				// properties text.
				properties.load(new StringReader(
						B2Utils.decompress(
										configParams
										.getContent().trim()))
										);
				
				// "password" is read and AES-decrypted only when "user" is non-empty. The keys
				// "benutzer" and "passwort" take precedence and fall back to those values; a
				// "passwort" value is used as given, without decryption.
				String user = properties.getProperty("user", null);
				String password = null;
				
				// User ok und Passwort vorhanden?
				if(user != null && !user.isEmpty()) {
					password = properties.getProperty("password", null);
					if(password != null) {
						password = B2Utils.decryptAES(password);
					}
				}
				
				wsUsername = properties.getProperty("benutzer", user);
				wsPassword = properties.getProperty("passwort", password);
				wsScheme = properties.getProperty("schema", "https");
				wsHost = properties.getProperty("host", null);
				// The default port depends on the scheme, compared case-insensitively: 443 for
				// https and 80 otherwise. For example, schema=http with no port key gives 80. A
				// non-numeric port throws NumberFormatException, which is wrapped further down.
				wsPort = Integer.valueOf(properties.getProperty("port", (wsScheme.equalsIgnoreCase("https") ? "443" : "80")));
				wsPath = properties.getProperty("pfad", null);
				wsMandant = properties.getProperty("mandant", null);
				// Host, path and mandant have no defaults; the endpoint and the login both need
				// them.
				if(wsHost == null || wsPath == null || wsMandant == null)
					throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
				
				assetGroupList = new ArrayList<>();
				// Splits on a semicolon, a comma or any single whitespace character. The -1 limit
				// keeps empty tokens, and the emptiness check drops them. Example: "10; 20,30"
				// splits into "10", "", "20", "30" and yields [10, 20, 30]. A token that is not an
				// integer throws.
				for(String s: Arrays.asList(properties.getProperty("Anlagengruppen", "").split(";|,|\\s", -1))){
					if(!s.trim().isEmpty())
						assetGroupList.add(Integer.valueOf(s.trim()));
				}
				
				assetAccountList = new ArrayList<>();
				// Uses the same splitting as the groups, but accounts stay strings because anlqry
				// matches them as prefixes.
				for(String s: Arrays.asList(properties.getProperty("Anlagenkonten", "").split(";|,|\\s", -1))){
					if(!s.trim().isEmpty())
						assetAccountList.add(s.trim());
				}
				
				// A blank value and 0 both become -1. For example, "0" gives -1 and "500" gives
				// 500.
				String ml = properties.getProperty("maxLines", "-1");
				if(ml.trim().isEmpty()) ml = "-1";
				maxLines = Integer.valueOf(ml);
				if(maxLines == 0) maxLines = -1;
				
				// Only the first character counts, so "Steuer" becomes "S". An empty value stays
				// empty and fails the map check below.
				rechtskreis = properties.getProperty("rechtskreis", "S");
				if(rechtskreis.length() > 1) {
					rechtskreis = rechtskreis.substring(0, 1);
				}
				if(!rechtskreisMapping.containsKey(rechtskreis))
					throw new RuntimeException("Parameter Rechtskreis ungültig. "
							+ "Gültige Werte sind S, I, K oder H.");

				// The clone is stored only after every step succeeded. A configuration that failed
				// is therefore parsed again on the next request instead of being treated as
				// current.
				this.configParams = (B2DataItem) configParams.clone();
			} catch (InvocationTargetException ite) {
				// A reflective failure is unwrapped to its target exception. Everything else is
				// wrapped in a RuntimeException, and execute's Throwable branch later reports its
				// innermost cause.
				throw new RuntimeException(ite.getTargetException());
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
		}
	}
	
	/**
	 * Static capability flags, each of which returns true.
	 */
	public static boolean canDirektUeberleitung() { return true; };
	public static boolean canDialogNeuanlage() { return true; }
	public static boolean canDialogVerbinden() { return true; }
	
	/**
	 * Holds no resources between requests, because every handler opens and closes its own session.
	 */
	public void destroy() { }

	// Cache von Methodennamen => Methodenreferenzen 
	private static final Map<Class<?>, Map<String, Method>> methodCache = new HashMap<>();

	/**
	 * Synchronized because returnCode, messageText and the parsed configuration are instance
	 * fields that every request reads and writes.
	 */
	public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {

		MsgPrefix3 messagePrefix = new MsgPrefix3();
		messagePrefix.liesDich(request);
		// The transaction state selects the handler, and the trimmed op code is passed to that
		// handler to select the sub-operation.
		String tranZustand = messagePrefix.tranZustand.toString().trim();
		String opCode = messagePrefix.opeCode.toString().trim();

		// setze Gut-Code
		returnCode = 0;
		// Reset here so that a message from an earlier request never reaches this response.
		messageText = "";
		
		// Stays null when the state is unknown or a handler threw; in that case only the prefix is
		// written.
		B2DataItem messageResponse = null;
		
		try {
			// bearbeite die Nachricht
			if(tranZustand.equals("ANLQRY")) {
				messageResponse = anlqry(request, opCode);
			} else if(tranZustand.equals("ANLGET")) {
				messageResponse = anlget(request, opCode);
			} else if(tranZustand.equals("ANLPUT")) {
				messageResponse = anlput(request, opCode);
			} else if(tranZustand.equals("ANLBOX")) {
				messageResponse = anlbox(request, opCode);
			} else if(tranZustand.equals("ANLDLG")) {
				messageResponse = anldlg(request, opCode);
			} else {
				// An unknown transaction state gets 99 and this message, with no response body.
				returnCode = 99;
				messageText = "Funktion nicht implementiert: " + tranZustand;
			}
		} catch (AnlbuException ie) {
			// AnlbuException carries its own code; for example, anlbox throws one with 98.
			returnCode = ie.getReturnCode();
			messageText = ie.getMessage();
		} catch (WebServiceException wse) {
			 // Web-service failures are logged and mapped to 77, with the exception's own message.
			 B2Protocol.getInstance().error(wse);
			 returnCode = 77;
			 messageText = wse.getMessage();
		} catch (Throwable e) {
			Throwable t = e;
			// Walks the cause chain to the innermost exception, and the self-reference check ends
			// the loop on a self-caused exception. Example: a NumberFormatException from init
			// wrapped twice in RuntimeException is reported with the NumberFormatException's text.
			while(t.getCause() != null && t != t.getCause()) {
				t = t.getCause();
			}
			
			// Setze Rückgabecode auf einen von <code>0</code> abweichenden Wert. Schreibe eine protokollarische Meldung
			returnCode = 66;
			B2Protocol.getInstance().severe("Fehler in der Diamant/3-Schnittstelle.");
			B2Protocol.getInstance().severe(t.getMessage());
			messageText = t.getMessage();
			B2Protocol.getInstance().error(t);
		}
		
		// schreibe die Antwort zurück
		messagePrefix.versionNumber.setContent("");
		// The prefix is always written, even after an error. The response group follows only when
		// a handler returned one, so a handler that set a non-zero code may still send its partly
		// filled response.
		messagePrefix.returnCode.setContent(returnCode + "");
		messagePrefix.fehlermeldung.fromExternalString(messageText);
		messagePrefix.schreibDich(response);
		if(messageResponse != null)
			messageResponse.schreibDich(response);
		
	}

	/**
	 * Handles a list query. Only IQRY is supported: it pages through assets by key, filters them,
	 * and fills the response rows until they are full or the service returns no more data.
	 */
	private B2DataItem anlqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = XML.createQryReq("dia3", "Dialog", null);
		B3MessageQryResponse resp = null;

		req.liesDich(b);
		// init must run before the group and account lists and maxLines are used below.
		init(((DtaReqContainer)req.sKey).configParams);

		// Anlagenliste
		if(opCode.equals("IQRY")) {
			// Liste der Anlagegüter ermitteln
			
			resp = XML.createQryResp("dia3", "Dialog");
			// The request token holds the last key of the previous page. Copying it into the
			// response lets the loop continue after that key.
			resp.token.copyFrom(req.token);
			
			// A0010 supplies the key search criterion, which is reapplied on every page.
			B2DataItem assetKey = req.sKey.getItemByFieldName("A0010");

			// Anlagen mit Volllabgängen werden nur akzeptiert, wenn der entsprechende Wert gesetzt ist
			B2DataItem mitVollabgaengenItem = req.sKey.getItemByFieldName("A0095");
			// True only when A0095 is a boolean item whose value is true. A missing field or any
			// other type excludes assets that have full disposals.
			boolean mitVollabgaengen = mitVollabgaengenItem instanceof B2DataElementBooleanItem &&
					((B2DataElementBooleanItem)mitVollabgaengenItem).isTrue();
			
		    Asset search = new Asset();
		    AssetUsedFields usedSearchFields = new AssetUsedFields();
		    // Copies the request's search fields into the search POJO. Only non-empty values are
		    // flagged as search criteria.
		    copyGrp2Pojo(req.sKey, search, usedSearchFields);
		    // A single configured group or account is sent to the service as a criterion, unless
		    // the request already supplied one.
		    if(assetGroupList.size() == 1 && usedSearchFields.getAssetGroup() == null) {
		    		usedSearchFields.setAssetGroup("Y");
		    		search.setAssetGroup(assetGroupList.get(0));
		    }
		    if(assetAccountList.size() == 1 && usedSearchFields.getAssetAccount() == null) {
		    		usedSearchFields.setAssetAccount("Y");
		    		search.setAssetAccount(assetAccountList.get(0));
		    }
		    
		    // Welche Felder werden aus der Antwort benötigt?
		    AssetUsedFields usedQueryFields = new AssetUsedFields();
		    // With a null POJO, copyGrp2Pojo sets no values and only flags every mapped field of
		    // the row template. This tells the service which columns to return.
		    copyGrp2Pojo(resp.getZeile(0), null, usedQueryFields);

		    // bei mehreren Anlagengruppen bzw. -konten werden diese zum Filtern benötigt
		    if(assetGroupList.size() > 1) usedQueryFields.setAssetGroup("Y");
		    if(assetAccountList.size() > 1) usedQueryFields.setAssetAccount("Y");
		    
			// Anlagen mit Vollabgaengen?			
		    if(!mitVollabgaengen) usedQueryFields.setFinishedFrom("Y");

		    // Suchparameter für den Webservice
		    SearchParameters searchParameters = new SearchParameters();
		    searchParameters.setSearchFields(usedSearchFields);
		    searchParameters.setSorting("key");
		    // The page size is the number of response rows, unless maxLines is set and a group or
		    // account list has two or more entries. Example: with 20 rows, maxLines 500 and two
		    // groups, 500 are requested so that the filtered results can still fill 20 rows. With
		    // maxLines -1, 20 are requested.
		    searchParameters.setMaxLines(maxLines == -1 ? resp.zeile.length :
		    		(assetGroupList.size() <= 1 && assetAccountList.size() <= 1) ?
		    				resp.zeile.length : maxLines);
		    B2Protocol.getInstance().info("assetGroupList = " + assetGroupList);
		    B2Protocol.getInstance().info("assetAccountList = " + assetAccountList);
		    B2Protocol.getInstance().info("searchParameter.maxLines = " + searchParameters.getMaxLines());
		    B2Protocol.getInstance().info("searchParameter.assetGroup = " + search.getAssetGroup());
		    B2Protocol.getInstance().info("searchParameter.assetAccount = " + search.getAssetAccount());

		    // The current calendar year is the cutoff: an asset with a disposal date in this year
		    // or earlier counts as disposed.
		    int year = LocalDate.now().getYear();

		    SessionServiceSoap sessionService = getSessionService();
		    // The session is opened before the loop. The finally block logs out even when an error
		    // message causes an early return.
		    String sessionKey = login(sessionService);
		    try {
		    		// Each pass fetches the next page after the last seen key, and the loop ends
		    		// when the rows are full or a page comes back empty.
		    		while(resp.count.getContent() < resp.zeile.length) {
				    	if(!resp.token.isContentEmpty()) {
				    		// The right-trimmed token is the exclusive lower bound for the next
				    		// page's keys.
				    		searchParameters.setKeyGreaterThan(Methods.trimRight(resp.token.getContent()));
				    	}
				    	
				    	if(!assetKey.isContentEmpty()) {
				    		search.setKey(assetKey.toString().trim());
				    	}
				    	
				    	// rufe den Webservice auf
					    Holder<ArrayOfMessage> messages = new Holder<>();
					    Holder<ArrayOfAsset> loadTabResult = new Holder<>();
					    getAssetService().loadTab(sessionKey,
					    		search, 
					    		0, 
					    		usedQueryFields, 
					    		searchParameters, loadTabResult, messages);
					    
					    // Fehler?
					    String msg = getAssetServiceError(messages);
					    // A service error sets 99 and returns the rows filled so far, and logout
					    // still runs.
					    if(msg != null) {
					    		returnCode = 99;
					    		messageText = msg;
					    		return resp;
					    }

					    // Leer?
					    if(loadTabResult.value.getAsset().isEmpty()) break;
			    		
				    	// Einträge durchlaufen
					    int count = resp.count.getContent(); 
					    // Every fetched asset advances the token, including skipped ones, so the
					    // next page starts after the last fetched key rather than the last key
					    // shown. Checks, in order: skip an asset disposed up to the current year;
					    // keep an asset whose account starts with any configured account, so "07"
					    // keeps "0710"; keep an asset whose group exactly matches a configured
					    // group. An asset with a null account or group passes that check.
					    for(Asset asset: loadTabResult.value.getAsset()) {
					    		// merke den letzten Key
					    		resp.token.setContent(asset.getKey());
					    		
					    		// hat das Anlagegut Vollabgänge?
					    		if(!mitVollabgaengen && asset.getFinishedFrom() != null && asset.getFinishedFrom().getYear() <= year)
					    			continue;
					    		// ist das Anlagegut in einem der gefilterten Anlagenkonten?
					    		if(!assetAccountList.isEmpty() && 
					    				asset.getAssetAccount() != null && 
					    				assetAccountList.stream().noneMatch(s -> asset.getAssetAccount().startsWith(s)))
					    			continue;
					    		// ist das Anlagegut in einer der gefilterten Anlagengruppen?
					    		if(!assetGroupList.isEmpty() &&
					    				asset.getAssetGroup() != null &&
					    				!assetGroupList.contains(asset.getAssetGroup()))
					    			continue;
					    		
					    		// Antworteintrag füllen
					    		B3DataGroupItem grp = resp.getZeile(count++);
					    		// Only the columns flagged in usedQueryFields are written. Every
					    		// other A-field of the row is cleared.
					    		copyPojo2Grp(asset, usedQueryFields, grp);
					    		
					    		// Antwort voll?
					    		if(count == resp.zeile.length) break;
					    }
					    // The count is stored after each page so that the while condition sees the
					    // progress. For example, if 12 of 20 rows pass, the next pass continues
					    // filling from row 12.
					    resp.count.setContent(count);
				    }
		    	} finally {
		    		logout(sessionService, sessionKey);
		    	}

		} else {
			// An unsupported op code gets 98. resp stays null, so only the prefix is sent.
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}
		
		return resp;
	}

	/**
	 * Handles IANZ by loading one asset by its exact key and copying the requested fields into the
	 * response data group.
	 */
	private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = XML.createGetReq("dia3", "Dialog", null);
		B3MessageGetResponse resp = null;

		req.liesDich(b);
		init(((DtaReqContainer)req.pKey).configParams);

		if(opCode.equals("IANZ")) {
			// Daten eines Anlagegutes ermitteln

			resp = XML.createGetResp("dia3", "Dialog");

			B2DataItem assetKey = req.pKey.getItemByFieldName("A0010");

			SessionServiceSoap sessionService = getSessionService();
			String sessionKey = login(sessionService);
			try {
					// Welche Felder werden aus der Antwort benötigt?
					AssetUsedFields usedFields = new AssetUsedFields();
					// Flags every mapped field of the response group, so the service returns
					// exactly those columns.
					copyGrp2Pojo(resp.data, null, usedFields);
	
				    Holder<ArrayOfMessage> messages = new Holder<>();
				    Asset search = new Asset();
				    // The key is the only search criterion, so at most the matching asset comes
				    // back.
				    search.setKey(assetKey.toString().trim());

				    AssetUsedFields usedSearchFields = new AssetUsedFields();
				    usedSearchFields.setKey("Y");
				    
				    SearchParameters searchParameters = new SearchParameters();
				    searchParameters.setSearchFields(usedSearchFields);
	
				    Holder<ArrayOfAsset> loadTabResult = new Holder<>();
				    getAssetService().loadTab(sessionKey,
				    		search, 
				    		0, 
				    		usedFields, 
				    		searchParameters, loadTabResult, messages);
				    // Fehler?
				    String msg = getAssetServiceError(messages);
				    
					// Antwort einsetzen - gibt es Daten?
				    if(loadTabResult.value.getAsset().isEmpty()) {
				    	// No data gives 1. The service's error text is used when present,
				    	// otherwise a default message; when data is present, a service message is
				    	// not reported.
				    	returnCode = 1;
				    	messageText = msg == null ? "Anlagegut nicht vorhanden." : msg;
				    } else {
				    	// Only the first returned asset is used.
				    	Asset asset = loadTabResult.value.getAsset().get(0);
						// nur die Werte mit dem relevanten Rechtskreis übernehmen
			    		asset.getDeprTypeTab().getAssetDeprType().removeIf(dt -> !dt.getKeyDeprType().equals(rechtskreis));
				    	// Depreciation-type rows for other rechtskreis keys were removed just
				    	// before this copy. List indexes in field paths therefore count only the
				    	// rows for the configured key.
				    	copyPojo2Grp(asset, usedFields, resp.data);
				    }
			} finally {
				logout(sessionService, sessionKey);

			}
			
		} else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}

		return resp;
	}

	/**
	 * Handles IWRT: builds a new asset from the request, optionally attaches an access movement,
	 * saves it, and reads it back into the response.
	 */
	private B2DataItem anlput(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = XML.createPutReq("dia3", "Dialog", null);
		B3MessagePutResponse resp = null;

		req.liesDich(b);
		// The configuration comes from the first primary-key row.
		init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);
		
		if(opCode.equals("IWRT")) {
			// Anlage eines Anlagegutes

			resp = XML.createPutResp("dia3", "Dialog");
			SessionServiceSoap sessionService = getSessionService();
			String sessionKey = login(sessionService);

			try {
			    Asset asset = new Asset();
			    AssetUsedFields usedFields = new AssetUsedFields();
	
			    // The data row is copied first and the key row second. A key field that shares a
			    // path with a data field therefore overwrites it.
			    copyGrp2Pojo(req.getDataZeile(0), asset, usedFields);
			    // PKey setzen
			    copyGrp2Pojo(req.getPKeyZeile(0), asset, usedFields);
	
			    // Falls keine Kostenstellen übergeben wurden, CCE Liste löschen
			    if(usedFields.getCostCenterTab() == null) {
			    		// Without any flagged cost-center field, the cost-center list is set to
			    		// null, so no empty list is sent.
			    		asset.setCostCenterTab(null);
			    }
				
			    Holder<Boolean> saveResult = new Holder<>();
			    Holder<String> assetKey = new Holder<>();
			    Holder<ArrayOfMessage> messages = new Holder<>();
	
			    // Zugangsbewegung nur ohne Löschvormerkung
			    if(usedFields.getDeleteRegistered() == null && !asset.isDeleteRegistered()) {
			    		// Ablegen einer Zugangsbewegung
			    		ArrayOfMovement aom = new ArrayOfMovement(); 
			    		// A movement is built only when the request did not map the deletion field
			    		// and the asset is not marked for deletion. isOldAssetEntry chooses the
			    		// movement type, and the movement copies the group and the transaction
			    		// date.
			    		asset.setStoredMovementTab(aom);
			    		usedFields.setStoredMovementTab("Y");
			    		Movement mov = new Movement();
			    		aom.getMovement().add(mov);
			    		if(asset.isOldAssetEntry()) {
			    			mov.setMovementType("AZ");
			    		} else {
			    			mov.setMovementType("NZ");
			    		}
			    		mov.setInputNewAssetGroup(asset.getAssetGroup());
			    		mov.setTransactionDate(asset.getFaTransactionDate());
			    		// A flagged quantity is moved to the movement and then cleared on the
			    		// asset, together with its flag, so the quantity is sent only once.
			    		if(usedFields.getQuantity() != null) {
			    			mov.setQuantity(asset.getQuantity());
			    			asset.setQuantity(null);
			    			usedFields.setQuantity(null);
			    		}
			    }
			    
				AssetServiceSoap assetService = getAssetService();
			    // save fills the success flag, the new asset key and the service messages through
			    // the holders.
			    assetService.save(sessionKey, asset, 0, usedFields, saveResult, assetKey, messages);
			    
			    // Fehler?
			    String msg = getAssetServiceError(messages);
			    
			    // Alles gut?
			    if(Boolean.TRUE.equals(saveResult.value)) {
			    		// nachlesen
			    		Holder<Asset> loadResult = new Holder<>();
			    	    // The saved asset is read back by the returned key. Passing null used
			    	    // fields to copyPojo2Grp writes every mapped field of the response.
			    	    assetService.load(sessionKey, assetKey.value, 0, null, loadResult, messages);

					    // Fehler?
					    msg = getAssetServiceError(messages);
	
					    // Alles gut?
					    if(loadResult.value != null) {
					    	// Antwort einsetzen - gibt es Daten?
					    	copyPojo2Grp(loadResult.value, null, resp.data);
					    } else {
					    	// A reload that returns no asset gets 99 with the service message.
					    	B2Protocol.getInstance().severe(msg);
					    	returnCode = 99;
					    	messageText = msg;
					    }
			    } else {
			    	// A failed save gets 99 with the service message.
			    	B2Protocol.getInstance().severe(msg);
			    	returnCode = 99;
					    	messageText = msg;
			    }
			} finally {
				logout(sessionService, sessionKey);
			}
		} else {
			// An unsupported op code gets 98, and only the prefix is returned.
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}

		return resp;
	}

	/**
	 * Handles STAT: it reads a put-style request but answers with a get response for the
	 * statistics view, filled with the asset's depreciation data and a caption.
	 */
	private B2DataItem anldlg(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = XML.createPutReq("dia3", "Dialog", null);
		B3MessageGetResponse resp = null;

		req.liesDich(b);
		init(((DtaReqContainer)req.getPKeyZeile(0)).configParams);
		
		if(opCode.equals("STAT")) {
			// Anlage Statistik ermitteln

			resp = XML.createGetResp("dia3", "Statistik");

			// XML Datei setzen
			B2DataElementStringItem xmlFileName = new B2DataElementStringItem(9);
			// The item's length of 9 matches the 9 characters of "statistik" exactly.
			xmlFileName.setContent("statistik");
			resp.data.registerItem("xmlFileName", xmlFileName);

			// Welches Anlagegut wollen wir sehen?
			B2DataItem assetKey = req.getPKeyZeile(0).getItemByFieldName("A0010");

			SessionServiceSoap sessionService = getSessionService();
			String sessionKey = login(sessionService);
			try {
					// Welche Felder werden aus der Antwort benötigt?
					AssetUsedFields usedFields = new AssetUsedFields();
					// A fixed set of columns is requested instead of one derived from the response
					// group.
					usedFields.setKey("Y");
					usedFields.setAcquisitionDate("Y");
					usedFields.setDeprTypeTab("Y");
					usedFields.setDeprValuesTab("Y");
					usedFields.setToPeriod("Y");
					usedFields.setFromPeriod("Y");
					usedFields.setCostCenterTab("Y");
					
				    Holder<ArrayOfMessage> messages = new Holder<>();
				    Holder<Asset> loadResult = new Holder<>();
				    getAssetService().load(sessionKey,
				    		assetKey.toString().trim(),
				    		0, 
				    		usedFields, 
				    		loadResult, messages);
	
				    // Fehler?
				    String msg = getAssetServiceError(messages);
				    
					// Antwort einsetzen - gibt es Daten?
				    if(loadResult.value == null) {
				    	// No asset gives 1 with the service message, which may be null.
				    	returnCode = 1;
				    	messageText = msg;
				    } else {
						// nur die Werte mit dem relevanten Rechtskreis übernehmen
				    		loadResult.value.getDeprTypeTab().getAssetDeprType().removeIf(dt -> !rechtskreis.equals(dt.getKeyDeprType()));
				    	
				    	// The depreciation types were filtered just above with the comparison
				    	// reversed, so a null type key is dropped instead of failing.
				    	copyPojo2Grp(loadResult.value, usedFields, resp.data);
					    StringBuilder captionText = new StringBuilder();
					    // Builds text such as "Wirtschaftsgut 4711 - AfA-Werte Steuerrecht <from>
					    // bis <to>", using the request key, the mapped name for rechtskreis and
					    // the asset's periods.
					    captionText.append("Wirtschaftsgut ").
					    		append(req.getPKeyZeile(0).getItemByFieldName("A0010").toString().trim()).
					    		append(" - AfA-Werte ");
					    captionText.append(rechtskreisMapping.get(rechtskreis)).
					    		append(" ").
					    		append(loadResult.value.getFromPeriod()).
					    		append(" bis ").
					    		append(loadResult.value.getToPeriod());
					    // The item is sized to the caption's exact length, so the text is not cut.
					    B2DataElementStringItem caption = new B2DataElementStringItem(captionText.length());
					    caption.setContent(captionText.toString());
					    resp.data.registerItem("caption", caption);
				    }
			} finally {
				logout(sessionService, sessionKey);
			}
		} else {
			returnCode = 98;
			messageText = "Funktion nicht implementiert: " + opCode;
		}

		return resp;
	}

	/**
	 * Fills combo-box rows for three op codes: cost centers paged from the service, the
	 * rechtskreis list, and the status list. A session is opened for every op code, including the
	 * static lists.
	 */
	private B2DataItem anlbox(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlComboReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlComboResp);
		
		req.liesDich(b);
		
		// The combo request carries its configuration in the search key.
		init(((DtaComboBoxSKey)req.sKey).configParams);

		SessionServiceSoap sessionService = getSessionService();
		String sessionKey = login(sessionService);
		try {
			if(opCode.equals("KOST")) {
				
				CostCenter search = new CostCenter();
				de.ixnovo.dia3.web.CostCenterService.SearchParameters searchParameters = new de.ixnovo.dia3.web.CostCenterService.SearchParameters();
			    if(!req.token.isContentEmpty()) {
			    		// The trimmed request token is the exclusive lower bound for cost-center
			    		// keys, which allows paging across calls.
			    		searchParameters.setKeyGreaterThan(req.token.getContent().trim());
			    }
			    // The service returns at most 1000 entries per call, and the loop also stops when
			    // the rows are full.
			    searchParameters.setMaxLines(1000);
			    
			    CostCenterUsedFields usedQueryFields = new CostCenterUsedFields();
			    usedQueryFields.setKey("Y");
			    usedQueryFields.setDesignation("Y");		
			
		        Holder<de.ixnovo.dia3.web.CostCenterService.ArrayOfMessage> messages = new Holder<>();
		        Holder<ArrayOfCostCenter> loadTabResult = new Holder<>();
	
		        getCostCenterService().loadTab(sessionKey, search, 0, usedQueryFields, searchParameters, loadTabResult, messages);
		        
		        // Fehler?
		        String msg = getCostCenterServiceError(messages);
		        // A service error gets 99 and an empty response, and the finally block still logs
		        // out.
		        if(msg != null) {
		        		returnCode = 99;
		        		messageText = msg;
		        		return resp;
		        }
		        
		        // Antwort einsetzen?
		        int count = 0;
		        // The token follows each written key, so the next request continues after the last
		        // entry shown.
		        for(CostCenter costCenter: loadTabResult.value.getCostCenter()) {
		        		DtaComboBox db = (DtaComboBox)resp.getZeile(count++);
		        		db.pKey.iD.setContent(costCenter.getKey());
		        		db.data.bez.setContent(costCenter.getDesignation());
		        		resp.token.setContent(costCenter.getKey());
		        		
				        // Antwort voll?
		    	        if(count == resp.zeile.length) break;
		        }
			    resp.count.setContent(count);
	
			} else if(opCode.equals("REKR")) {
				// Rechtskreise auffüllen
				int count = 0;
				// Writes all four entries of rechtskreisMapping in insertion order, without token
				// paging.
				for(Map.Entry<String, String> entry: rechtskreisMapping.entrySet()) {
					DtaComboBox db = (DtaComboBox)resp.getZeile(count++);
					db.pKey.iD.setContent(entry.getKey());
					db.data.bez.setContent(entry.getValue());
				}
			    resp.count.setContent(count);
			} else if(opCode.equals("STAT")) {
				// Anlagen Status auffüllen
				int count = 0;
				// Writes all five status entries in insertion order.
				for(Map.Entry<String, String> entry: statusMapping.entrySet()) {
					DtaComboBox db = (DtaComboBox)resp.getZeile(count++);
					db.pKey.iD.setContent(entry.getKey());
					db.data.bez.setContent(entry.getValue());
				}
			    resp.count.setContent(count);
			} else {
				// The exception still passes through the finally block, and execute turns it into
				// return code 98 with this text.
				throw new AnlbuException("Funktion nicht implementiert: " + opCode, 98);
			}
		} finally {
			logout(sessionService, sessionKey);
		}

		return resp;
	}

	/**
	 * Points the given port at an endpoint URI built from the scheme, host, port, and wsPath
	 * followed by the service suffix, and installs credentials for HTTP authentication.
	 */
	private void initProvider(BindingProvider provider, String wsService) throws URISyntaxException {
		// Endpoint bestimmen
		URI endPoint = new URI(wsScheme, null, wsHost, wsPort, wsPath + wsService, null, null);
        provider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endPoint.toString());
        B2Protocol.getInstance().info("Init Provider: " + endPoint.toString());

        // Credentials setzen
		Authenticator.setDefault (new Authenticator() {
		    public PasswordAuthentication getPasswordAuthentication() {
	            B2Protocol.getInstance().warning("PasswordAuthentication:");
	            B2Protocol.getInstance().warning("  Type    : " + this.getRequestorType());
	            B2Protocol.getInstance().warning("  Scheme  : " + this.getRequestingScheme());
	            B2Protocol.getInstance().warning("  Prompt  : " + this.getRequestingPrompt());
	            B2Protocol.getInstance().warning("  Url     : " + this.getRequestingURL());
	            B2Protocol.getInstance().warning("  Username: " + wsUsername);
		        return new PasswordAuthentication(wsUsername != null ? wsUsername : "", wsPassword != null ? wsPassword.toCharArray() : new char[0]);
		    }
		});
}

	/**
	 * Each call creates a fresh service and port and configures its endpoint.
	 */
	private SessionServiceSoap getSessionService() throws URISyntaxException {
        SessionService sessionService = new SessionService();
        SessionServiceSoap sessionServiceSoap = sessionService.getSessionServiceSoap();
        initProvider((BindingProvider) sessionServiceSoap, WS1LOGIN);
        return sessionServiceSoap;
	}

	/**
	 * Like getSessionService, but for the asset port; handlers call it again for each request they
	 * make.
	 */
	private AssetServiceSoap getAssetService() throws URISyntaxException {
        AssetService assetService = new AssetService();
        AssetServiceSoap assetServiceSoap = assetService.getAssetServiceSoap();
        initProvider((BindingProvider) assetServiceSoap, WS6ASSET);
        return assetServiceSoap;
	}

	/**
	 * Like the other factories, but for the cost-center port that anlbox uses.
	 */
	private CostCenterServiceSoap getCostCenterService() throws URISyntaxException {
        CostCenterService costCenterService = new CostCenterService();
        CostCenterServiceSoap costCenterServiceSoap = costCenterService.getCostCenterServiceSoap();
        initProvider((BindingProvider) costCenterServiceSoap, WS7CCE);
        return costCenterServiceSoap;
	}

	/**
	 * Tries the service's integrated login first when the service allows only that kind: it loads
	 * the session, sets the company to the mandant and saves the session. If that fails or is not
	 * allowed, it saves a new session with the username and password. Returns the session key, or
	 * null when that save reports false.
	 */
	private String login(SessionServiceSoap sessionServiceSoap) throws Exception {
		Holder<de.ixnovo.dia3.web.SessionService.ArrayOfMessage> messages = new Holder<>();
		try {
			// versuche es mit einem Windows Login
			if(sessionServiceSoap.allowOnlyWindowsUserLogin()) {
				Holder<String> sessionKey = new Holder<>();
				Holder<Boolean> tryWindowsLoginResult = new Holder<>();
				sessionServiceSoap.tryWindowsLogin(null, null, "", null, tryWindowsLoginResult, sessionKey, messages);
				if(tryWindowsLoginResult.value) {
					Holder<Session> loadResult = new Holder<>();
					sessionServiceSoap.load(sessionKey.value, 0, null, loadResult, messages);
					Session session = loadResult.value;
					session.setCompany(Integer.valueOf(wsMandant));
					Holder<Boolean> saveResult = new Holder<>();
					sessionServiceSoap.save(session, 0, null, null, saveResult, sessionKey, messages);
					if(saveResult.value) {
						return sessionKey.value;
					}
				}
			}
	
			// Anmelden mit User/Password
			Holder<Boolean> saveResult = new Holder<>();
			Holder<String> sessionKey = new Holder<>();
			Session session = new Session();
			session.setUser(wsUsername);
			session.setPassword(wsPassword);
			session.setCompany(Integer.valueOf(wsMandant));
			sessionServiceSoap.save(session, 0, null, null, saveResult, sessionKey, messages);
			if(!saveResult.value) return null;
			return sessionKey.value;
		} finally {
			// Runs after either path. Any error message throws, which replaces the normal return
			// value.
			String msg = getSessionServiceError(messages);
			if(msg != null) throw new Exception(msg);
		}

	}

	/**
	 * Deletes the session by key, and neither the result nor the messages are examined.
	 */
	private void logout(SessionServiceSoap sessionServiceSoap, String sessionKey) throws Exception {
		Holder<Boolean> deleteResult = new Holder<>();
		Holder<de.ixnovo.dia3.web.SessionService.ArrayOfMessage> messages = new Holder<>();
		sessionServiceSoap.delete(sessionKey, deleteResult, messages);
	}
	
	/**
	 * Extrahiert eine Fehlermeldung
	 * @param messages
	 * @return<code>null</code> Keine Fehlermeldung vorhanden
	 */
	private String getSessionServiceError(Holder<de.ixnovo.dia3.web.SessionService.ArrayOfMessage> messages) {
		// Only messages with isError explicitly true count here. Their texts are joined by
		// newlines and the final newline is removed, so "a" and "b" give "a\nb".
		if(messages.value != null) {
		    StringBuilder sb = new StringBuilder();
		    messages.value.getMessage().iterator().forEachRemaining(m -> {
		    	if(m != null) {
			    	if(m.isIsError() != null && m.isIsError()) {
			        		if(m.getText() != null) {
			        			sb.append(m.getText()).append("\n");
			        		}
			    	}
		    	}
		    });
		    if(sb.length() > 0) return sb.substring(0, sb.length()-1);
		}
	
	    // keine Fehlermeldung vorhanden
	    return null;
	}

	/**
	 * Extrahiert eine Fehlermeldung
	 * @param messages
	 * @return<code>null</code> Keine Fehlermeldung vorhanden
	 */
	private String getAssetServiceError(Holder<de.ixnovo.dia3.web.AssetService.ArrayOfMessage> messages) {
		// Unlike the session variant, a message whose isError is null also counts as an error.
		if(messages.value != null) {
		    StringBuilder sb = new StringBuilder();
		    messages.value.getMessage().iterator().forEachRemaining(m -> {
		    	if(m != null) {
			    	if(m.isIsError() == null || m.isIsError()) {
			        		if(m.getText() != null) {
			        			sb.append(m.getText()).append("\n");
			        		}
			    	}
		    	}
		    });
		    if(sb.length() > 0) return sb.substring(0, sb.length()-1);
		}
	
	    // keine Fehlermeldung vorhanden
	    return null;
	}

	/**
	 * Extrahiert eine Fehlermeldung
	 * @param messages
	 * @return<code>null</code> Keine Fehlermeldung vorhanden
	 */
	private String getCostCenterServiceError(Holder<de.ixnovo.dia3.web.CostCenterService.ArrayOfMessage> messages) {
		// Uses the same rule as the asset variant: a null or true isError counts.
		if(messages.value != null) {
		    StringBuilder sb = new StringBuilder();
		    messages.value.getMessage().iterator().forEachRemaining(m -> {
		    	if(m != null) {
			    	if(m.isIsError() == null || m.isIsError()) {
			        		if(m.getText() != null) {
			        			sb.append(m.getText()).append("\n");
			        		}
			    	}
		    	}
		    });
		    if(sb.length() > 0) return sb.substring(0, sb.length()-1);
		}
	
	    // keine Fehlermeldung vorhanden
	    return null;
	}

	/**
	 * Erzeuge eine Liste aller set- und get-Methoden des POJO
	 * @param pojo ein beliebiges POJO
	 * @return ein Map von Methodennamen -> Methodenreferenzen
	 */
    private Map<String, Method> getMethodList(Object pojo) {
    		// A null POJO maps to Void.class, which has no bean accessors. Lookups then return
    		// null, and the copy methods treat the path as unreadable.
    		Class<?> clazz = pojo == null ? Void.class : pojo.getClass(); 

    		// Finde den Eintrag im MethodCache
    		Map<String, Method> result = methodCache.get(clazz);
    		
    		// nicht gefunden?
    		if(result == null) {
				// Fülle die Liste aller set- und get-Methoden
				result = new HashMap<String, Method>();
				// Public methods, including inherited ones, are keyed by name only. When overloads
				// share a name, the later one replaces the earlier one and the clash is logged.
				for (Method m : clazz.getMethods()) {
					if (m.getName().startsWith("set") ||
						m.getName().startsWith("get") ||
						m.getName().startsWith("is")
					) {
						if (result.put(m.getName(), m) != null) {
							B2Protocol.getInstance().severe("Klasse " + clazz.getName() + ": Methode " + m.getName() + " nicht eindeutig.");
						}
					}
				}
    		}
		
		return result;
	}

    /**
     * Matches a word, optionally followed by "(digits)", with the digits captured as "param". On
     * "a.b(2).c", find yields "a", "b(2)" and "c", plus empty matches at the dots, which the
     * callers skip.
     */
    private static Pattern pattern = Pattern.compile("\\w*(\\((?<param>\\d+)\\))?");

	/**
	 * Kopiere das aktuelle Recordset der Dialogdaten in ein POJO
	 * @param grp
	 * @param pojo
	 * @param usedPojoFields ein POJO, welches befüllt wird. Felder, die nicht in der Datengruppe vorkommen, bleiben <code>null</code>.
	 */
	private void copyGrp2Pojo(B3DataGroupItem grp, Object pojo, Object usedPojoFields) {
		// Only element items whose field name starts with "A" are mapped. Each item's database
		// field name is the dotted path into the POJO.
		for(B2DataItem field: grp.getFields()) {
			if(!(field instanceof B2DataElementItem)) continue;
			if(!field.getFieldName().startsWith("A")) continue;
			
			B2DataElementItem item = (B2DataElementItem) field;

			try {
				Object value = null;
				String usFieldName = null;
				String wsFieldName = item.getDbFieldName();
				
				// exisitiert tatsächlich ein zu befüllendes Feld?
				Class<?> arrayType = null;
				if(wsFieldName != null) {
					// starte im POJO
					value = pojo;

					// zerlege den Webservice Feldnamen in Einzelnamen, wie .dot.net oder (alt)list(1234).(subel)name
					Matcher matcher = Application.pattern.matcher(wsFieldName);
					while(matcher.find()) {
						wsFieldName = matcher.group().trim();
						if(wsFieldName.isEmpty()) continue;
						wsFieldName = B2Convert.capitalize(wsFieldName);
						// The first path segment names the flag setter on the used-fields object;
						// in "deprTypeTab.x", that is "DeprTypeTab".
						if(usFieldName == null) usFieldName = wsFieldName;

						// handelt es sich um ein Listenelement?
						if(matcher.group("param") != null) {
							// existiert ein Element mit dem Namen?
							if(value instanceof List<?>) {
								@SuppressWarnings("unchecked")
								List<Object> list = (List<Object>)value;
								
								// The param is 1-based, so "(2)" gives index 1.
								int idx = Integer.valueOf(matcher.group("param")) - 1;
								if(idx < 0 || idx >= list.size()) {
									// When the index is out of range and the list is empty with no
									// known array type, the path is abandoned. Otherwise a new
									// element is created and the list is padded with nulls: for a
									// list of size 1 and index 2, two nulls are added and the new
									// element goes into slot 2, so slot 1 stays null.
									if(arrayType == null && list.isEmpty()) {
										value = null;
										break;
									}
									
									Object newElement = createListElementInstance(arrayType, list.isEmpty() ? null : list.get(0)); 
									if(newElement == null) {
										value = null;
										break;
									}
									while(list.size() < idx + 1) list.add(null);
									list.set(idx, newElement);
								}
								// Removes the "(n)" part and calls the "get" method for the rest
								// with the index on the current list. A segment that is only "(n)"
								// calls the list's own get(int).
								wsFieldName = wsFieldName.substring(0, wsFieldName.indexOf("("));
								Method m = getMethodList(value).get("get" + wsFieldName);
								if (m != null) {
									value = m.invoke(value, idx);
								} else value = null;
							} else {
								value = null;
							}
						} else {
							// ist dies der letzte Eintrag für den Wert?
							if(matcher.hitEnd()) {
								// hitEnd is true once the final segment is matched, so only that
								// segment uses a setter; the earlier segments use getters.
								Method m = getMethodList(value).get("set" + wsFieldName);
								if (m != null) {
									// yes, set the value
									value = setPojoValue(item, value, m);
									
									// nur gesetzte (nicht initiale) Werte mit einem Flag versehen
									if(!isEmpty(value)) {
										Method mp = getMethodList(usedPojoFields).get("set" + usFieldName);
										mp.invoke(usedPojoFields, "Y");
									}
								}
							} else {
								Method m = getMethodList(value).get("get" + wsFieldName);
								if(m == null) {
									m = getMethodList(value).get("is" + wsFieldName);
								}
								if (m != null) {
									Object newValue = m.invoke(value);
									// When the getter returns null and its type is an ArrayOf
									// class, a new instance is created through the no-arg
									// constructor, stored through the setter, and the walk
									// continues into it. The type is remembered for creating list
									// elements later.
									if(newValue == null && (m.getReturnType().getSimpleName().startsWith("ArrayOf"))) {
										arrayType = m.getReturnType();
										Method setM = getMethodList(value).get("set" + wsFieldName);
										// Java evaluates the arguments left to right, so the old
										// value is the receiver before value is reassigned to the
										// new instance.
										setM.invoke(value, value = m.getReturnType().getDeclaredConstructor().newInstance());
									} else {
										value = newValue;
									}
								} else {
									value = null;
								}
							}
						}
					}
				}
				// With a null POJO, no value is set, and the first segment of every mapped path is
				// flagged regardless of content.
				if(pojo == null && usFieldName != null) {
					Method mp = getMethodList(usedPojoFields).get("set" + usFieldName);
					mp.invoke(usedPojoFields, "Y");
				}
			} catch (Exception e) {
				 // A failure on one field is logged and the loop continues. For example, a missing
				 // flag setter loses only that field.
				 B2Protocol.getInstance().error(e);
				 B2Protocol.getInstance().severe("Field: " + field.getFieldName() + " => " + e.getMessage());
			}
		}
	}

	/**
	 * Erzeuge ein neues Objekt für eine Liste.
	 * Ohne vorhandenes Listenelement wird der Objekttyp nur für bekannte Listentypen bestimmt.
	 * @param clazz die Klasse ArrayOf...
	 * @param listElement ein Element vom Typ des Listenelements oder <code>null</code>, falls die Liste leer ist
	 * @return ein neues POJO für die Liste oder <code>null</code>
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	private Object createListElementInstance(Class<?> clazz, Object listElement)
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, SecurityException {
		// The class of an existing element is preferred. With an empty list, only ArrayOfAssetCCe
		// has a known element type.
		if(listElement != null) {
			return listElement.getClass().getDeclaredConstructor().newInstance();
		}
		if(clazz == ArrayOfAssetCCe.class) {
			return new AssetCCe();
		}
		return null;
	}

	/**
	 * Kopiere die Daten des POJO in das Zielrecordset der Dialogdaten
	 * @param pojo
	 * @param usedPojoFields das POJO mit den zu berücksichtigenden Feldwerten. Wenn <code>null</code>, werden alle Werte verarbeitet.
	 * @param grp
	 */
	private void copyPojo2Grp(Object pojo, Object usedPojoFields, B3DataGroupItem grp) {
		// Walks each path with getters only and stops when a value becomes null. A field is
		// written when usedPojoFields is null, or when its value is non-null and its first
		// segment's flag getter returns "Y"; every other field is cleared to an empty string.
		for(B2DataItem field: grp.getFields()) {
			if(!(field instanceof B2DataElementItem)) continue;
			if(!field.getFieldName().startsWith("A")) continue;
			
			B2DataElementItem item = (B2DataElementItem) field;

			try {
				Object value = null;
				String usFieldName = null;
				
				// exisitiert ein zu setzendes Feld in der Antwort?
				String wsFieldName = item.getDbFieldName();
				if(wsFieldName != null) {
					// starte im POJO
					value = pojo;

					// zerlege den Webservice Feldnamen in Einzelnamen, wie .dot.net oder (alt)list(1234).(subel)name
					Matcher matcher = Application.pattern.matcher(wsFieldName);
					while(value != null && matcher.find()) {
						wsFieldName = matcher.group().trim();
						if(wsFieldName.isEmpty()) continue;
						wsFieldName = B2Convert.capitalize(wsFieldName);
						if(usFieldName == null) usFieldName = wsFieldName;

						// handelt es sich um ein Listenelement?
						if(matcher.group("param") != null) {
							// existiert ein Element mit dem Namen?
							if(value instanceof List<?>) {
								List<?> list = (List<?>)value;
								
								int idx = Integer.valueOf(matcher.group("param")) - 1;
								// Out-of-range indexes yield null, and this reading side never
								// creates list elements.
								if(idx < 0 || idx >= list.size()) {
									value = null;
									break;
								}
								wsFieldName = wsFieldName.substring(0, wsFieldName.indexOf("("));
								Method m = getMethodList(value).get("get" + wsFieldName);
								if (m != null) {
									value = m.invoke(value, idx);
								} else {
									value = null;
								}
							} else {
								value = null;
							}
						} else {
							// Wert über den Getter ermitteln
							Method m = getMethodList(value).get("get" + wsFieldName);
							if(m == null) {
								m = getMethodList(value).get("is" + wsFieldName);
							}
							if (m != null) {
								value = m.invoke(value);
							} else {
								value = null;
							}
						}
					}
				}
				
				// Flag überprüfen
				boolean isSet = usedPojoFields == null ||
						(value != null 
								&& 
							usFieldName != null
								&&
							"Y".equals(getMethodList(usedPojoFields).get("get" + usFieldName).invoke(usedPojoFields))
						);
				 
				// Wenn Flag gesetzt oder kein Flagobjekt vorhanden, Daten setzen sonst zurücksetzen
				if(!isSet) item.fromExternalString("");
				else setGrpValue(value, item);
			} catch (Exception e) {
				// Exceptions from the path walk or the flag lookup are logged at warning level,
				// and the next field is processed.
				B2Protocol.getInstance().error(e);
				B2Protocol.getInstance().warning("Field: " + item.getFieldName() + " => " + e.getMessage());
			}
		}
	}
	
	/**
	 * Null, a blank string, a zero decimal or integer, and false count as empty, so
	 * BigDecimal("0.00") is empty. Calendars never count as empty, and any other type is logged
	 * and counts as non-empty.
	 */
	private boolean isEmpty(Object value) {
		if(value != null) {
			if(value instanceof String) {
				return ((String)value).trim().isEmpty();
			} else if(value instanceof BigDecimal) {
				return ((BigDecimal)value).signum() == 0;
			} else if(value instanceof Integer) {
				return (Integer)value == 0;
			} else if(value instanceof XMLGregorianCalendar) {
				return false;
			} else if(value instanceof Boolean) {
				return !(Boolean)value;
			}
			B2Protocol.getInstance().severe("isEmpty => " + value.getClass().getSimpleName() + "?");
			return false;
		}
		return true;
	}

	/**
	 * Setze den Inhalt des Dialogfeldes in das POJO mit der entsprechenden Methode.
	 * Es werden die Feldtypen nur in den verträglichen Formen akzeptiert.
	 * @param item
	 * @param pojo
	 * @param m
	 * @return der eingesetzte Wert
	 * @throws DatatypeConfigurationException 
	 * @throws InvocationTargetException 
	 * @throws IllegalArgumentException 
	 * @throws IllegalAccessException 
	 */
	private Object setPojoValue(B2DataElementItem item, Object pojo, Method m) throws DatatypeConfigurationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Object result = null;

		// Only setters with exactly one parameter are accepted.
		Class<?>[] parameterTypes = m.getParameterTypes();
		if(parameterTypes.length != 1) throw new IllegalArgumentException("Falsche Parameteranzahl für Methode " + m.getName() + " (" + parameterTypes.length + " Parameter)");
		
		if(parameterTypes[0] == String.class) {
			// An empty item passes null, which clears the POJO field.
			if(!item.isContentEmpty()) {
				result = item.toExternalString().trim();
			}
		} else if(parameterTypes[0] == XMLGregorianCalendar.class) {
			if(!(item instanceof B2DataElementDateItem)) 
				throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" +
						item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
			if(!item.isContentEmpty()) {
				// The first four characters are read as the year, the next two as the month and
				// the next two as the day. Time fields are zero, and Integer.MIN_VALUE leaves the
				// timezone undefined.
				String d = item.toInternalString();
				int year = Integer.valueOf(d.substring(0, 4));
				int month = Integer.valueOf(d.substring(4, 6));
				int day = Integer.valueOf(d.substring(6, 8));
				XMLGregorianCalendar cal =DatatypeFactory.newInstance().newXMLGregorianCalendar(
						year, month, day, 0, 0, 0, 0, Integer.MIN_VALUE);
				result = cal;
			}
		} else if(parameterTypes[0] == BigDecimal.class) {
			if(!(item instanceof B2DataElementDecimalItem)) 
				throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" +
						item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
			// A zero decimal passes null instead of zero.
			if(!((B2DataElementDecimalItem)item).isContentZero()) {
				result = ((B2DataElementDecimalItem)item).getContent();
			}
		} else if(parameterTypes[0] == Integer.class) {
			if(item instanceof B2DataElementIntegerItem) {
				if(!((B2DataElementIntegerItem)item).isContentZero()) {
					result = ((B2DataElementIntegerItem)item).getContent();
				}
			} else if(item instanceof B2DataElementKeyItem) {
				if(!item.isContentEmpty()) {
					// A key item is trimmed and parsed as an integer, and a non-numeric key throws
					// NumberFormatException.
					result = Integer.valueOf(item.toString().trim());
				}
			} else 
				throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" +
						item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
		} else if(parameterTypes[0] == Boolean.class) {
			// An integer item maps 1 to true and any other value to false. There is no emptiness
			// check, so a Boolean setter always receives a value.
			if(item instanceof B2DataElementIntegerItem)
				result = ((B2DataElementIntegerItem)item).getContent() == 1 ? true : false;
			else if(item instanceof B2DataElementBooleanItem)
				result = ((B2DataElementBooleanItem)item).getContent();
			else
				throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" +
						item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
		} else {
			throw new IllegalArgumentException("Ungültiger Parametertyp für Methode " + m.getName() + " (" + parameterTypes[0].getSimpleName() + ")");
		}
		// The setter is called even with null, and the returned value lets copyGrp2Pojo decide
		// whether to set the flag.
		m.invoke(pojo, result);
		return result;
	}

	/**
	 * Setze den Inhalt des POJO in das Dialogfeld mit der entsprechenden Methode.
	 * Es werden nur verträgliche Feldwerte ausgewertet.
	 * @param value
	 * @param item
	 */
	private void setGrpValue(Object value, B2DataElementItem item) {
		// Dispatches on the value's runtime type. Null and unlisted types leave the item
		// unchanged, and conversion errors are logged only at info level.
		try {
			if(value instanceof String) {
				item.fromExternalString((String)value);
			} else if(value instanceof XMLGregorianCalendar) {
				if(!(item instanceof B2DataElementDateItem)) 
					throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" +
							value.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
				XMLGregorianCalendar cal = (XMLGregorianCalendar)value;
				// Years of 1000 or less are not written. Otherwise the month and day are
				// zero-padded to two digits, so month 3 becomes "03".
				if(cal.getYear() > 1000) {
					DecimalFormat df = new DecimalFormat("00");
					String date = cal.getYear() + df.format(cal.getMonth()) + df.format(cal.getDay());
					((B2DataElementDateItem)item).fromInternalString(date);
				}
			} else if(value instanceof BigDecimal) {
				if(!(item instanceof B2DataElementDecimalItem)) 
					throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" +
							value.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
				((B2DataElementDecimalItem)item).setContent((BigDecimal)value);
			} else if(value instanceof Integer) {
				// An Integer reaches key, integer or decimal items through its string form.
				if(item instanceof B2DataElementKeyItem) {
					((B2DataElementKeyItem)item).fromExternalString(value.toString());
				} else if(item instanceof B2DataElementIntegerItem) {
					((B2DataElementIntegerItem)item).fromExternalString(value.toString());
				} else if(item instanceof B2DataElementDecimalItem) {
					((B2DataElementDecimalItem)item).fromExternalString(value.toString());
				} else 
					throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" +
							value.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
			} else if(value instanceof Boolean) {
				// A boolean is written to an integer item as 1 or 0.
				if(item instanceof B2DataElementIntegerItem)
					((B2DataElementIntegerItem)item).setContent((Boolean)value ? 1 : 0);
				else if(item instanceof B2DataElementBooleanItem)
					((B2DataElementBooleanItem)item).setContent((Boolean)value);
				else
					throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" +
							value.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
			}
		} catch (Exception e) {
			 B2Protocol.getInstance().info("Field: " + item.getFieldName() + " => " + e.getMessage());
		}
	}

	/**
	 * LinkedHashMap keeps the order S, I, K, H for the REKR combo. init checks its keys, and
	 * anldlg uses its names in captions.
	 */
	private static Map<String, String> rechtskreisMapping = new LinkedHashMap<>();
	static {
		rechtskreisMapping.put("S", "Steuerrecht");
		rechtskreisMapping.put("I", "IFRS");
		rechtskreisMapping.put("K", "Kalkulation");
		rechtskreisMapping.put("H", "Handelsrecht");
	}

	/**
	 * Status codes and names for the STAT combo, listed in insertion order.
	 */
	private static Map<String, String> statusMapping;
	static {
		statusMapping = new LinkedHashMap<>();
		statusMapping.put("AK", "Aktiv");
		statusMapping.put("BA", "Im Bau befindlich");
		statusMapping.put("LS", "Leasing");
		statusMapping.put("SP", "Sonderposten");
		statusMapping.put("PW", "Planwirtschaftsgut");
	}

}
