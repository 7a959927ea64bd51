/*
 * Connects the asset dialog to a SOAP web service. Each of the five entry points (anlqry, anlget,
 * anlput, anlbox, anldlg) checks an operation code, creates a generated service port and points it
 * at an endpoint through initProvider. It then moves data between the B3 message groups and the
 * generated objects. The reflective helpers copyPojoToGrp and copyGrpToPojo do that transfer: they
 * map each internal field name to a web service name, find the JAXB-annotated field of that name,
 * and call its getter or setter. Connection settings come from the compressed property text read
 * in the constructor, which must therefore run before any call. The combo filters and the coupling
 * field name are static, so a later instance overwrites them for all instances.
 */
package de.ixnovo.info;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.data.DtaComboBox;
import de.ixnovo.Kai.shared.exception.AnlbuException;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.info.web.Anlage.Anlage;
import de.ixnovo.info.web.Anlage.AnlageFields;
import de.ixnovo.info.web.Anlage.AnlageFilter;
import de.ixnovo.info.web.Anlage.AnlageList;
import de.ixnovo.info.web.Anlage.AnlagePort;
import de.ixnovo.info.web.Anlage.AnlageService;
import de.ixnovo.info.web.Anlage.Anlagenart;
import de.ixnovo.info.web.AnlageCreate.AfAMethode;
import de.ixnovo.info.web.AnlageCreate.AnlageCreate;
import de.ixnovo.info.web.AnlageCreate.AnlageCreatePort;
import de.ixnovo.info.web.AnlageCreate.AnlageCreateService;
import de.ixnovo.info.web.Anlagenbuchungsgruppe.Anlagenbuchungsgruppe;
import de.ixnovo.info.web.Anlagenbuchungsgruppe.AnlagenbuchungsgruppeList;
import de.ixnovo.info.web.Anlagenbuchungsgruppe.AnlagenbuchungsgruppePort;
import de.ixnovo.info.web.Anlagenbuchungsgruppe.AnlagenbuchungsgruppeService;
import de.ixnovo.info.web.Anlagenklasse.Anlagenklasse;
import de.ixnovo.info.web.Anlagenklasse.AnlagenklasseFields;
import de.ixnovo.info.web.Anlagenklasse.AnlagenklasseFilter;
import de.ixnovo.info.web.Anlagenklasse.AnlagenklasseList;
import de.ixnovo.info.web.Anlagenklasse.AnlagenklassePort;
import de.ixnovo.info.web.Anlagenklasse.AnlagenklasseService;
import de.ixnovo.info.web.Anlagensachgruppe.Anlagensachgruppe;
import de.ixnovo.info.web.Anlagensachgruppe.AnlagensachgruppeFields;
import de.ixnovo.info.web.Anlagensachgruppe.AnlagensachgruppeFilter;
import de.ixnovo.info.web.Anlagensachgruppe.AnlagensachgruppeList;
import de.ixnovo.info.web.Anlagensachgruppe.AnlagensachgruppePort;
import de.ixnovo.info.web.Anlagensachgruppe.AnlagensachgruppeService;
import de.ixnovo.info.web.Anlagenstandort.Anlagenstandort;
import de.ixnovo.info.web.Anlagenstandort.AnlagenstandortList;
import de.ixnovo.info.web.Anlagenstandort.AnlagenstandortPort;
import de.ixnovo.info.web.Anlagenstandort.AnlagenstandortService;
import de.ixnovo.info.web.Anlagenstatistik.Anlagenstatistik;
import de.ixnovo.info.web.Anlagenstatistik.AnlagenstatistikPort;
import de.ixnovo.info.web.Anlagenstatistik.AnlagenstatistikService;
import de.ixnovo.info.web.Bewirtschaftungsstelle.Bewirtschaftungsstelle;
import de.ixnovo.info.web.Bewirtschaftungsstelle.BewirtschaftungsstelleList;
import de.ixnovo.info.web.Bewirtschaftungsstelle.BewirtschaftungsstellePort;
import de.ixnovo.info.web.Bewirtschaftungsstelle.BewirtschaftungsstelleService;
import de.ixnovo.info.web.Investition.Investition;
import de.ixnovo.info.web.Investition.InvestitionFields;
import de.ixnovo.info.web.Investition.InvestitionFilter;
import de.ixnovo.info.web.Investition.InvestitionList;
import de.ixnovo.info.web.Investition.InvestitionPort;
import de.ixnovo.info.web.Investition.InvestitionService;
import de.ixnovo.info.web.Kostenstelle.Kostenstelle;
import de.ixnovo.info.web.Kostenstelle.KostenstelleList;
import de.ixnovo.info.web.Kostenstelle.KostenstellePort;
import de.ixnovo.info.web.Kostenstelle.KostenstelleService;
import de.ixnovo.info.web.Kostentraeger.Kostentraeger;
import de.ixnovo.info.web.Kostentraeger.KostentraegerList;
import de.ixnovo.info.web.Kostentraeger.KostentraegerPort;
import de.ixnovo.info.web.Kostentraeger.KostentraegerService;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Holder;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Each port call rebuilds its service and port from scratch; no port or connection is cached
 * between calls, only the configuration fields below.
 */
public class InfomaWeb implements InfomaApplication {
	/**
	 * Anlagennummernkreis Start
	 */
	private B2DataElementStringItem anlNumKreisStart = new B2DataElementStringItem(20);
	/**
	 * Anlagennummernkreis Ende
	 */
	private B2DataElementStringItem anlNumKreisEnde = new B2DataElementStringItem(20);
	
	/**
	 * Anschlussnummer für Anlagennummern erzeugen
	 */
	private boolean generateAssetKey = false;
	
	/**
	 * Connection settings filled once by the constructor and read by initProvider; wsHost, wsPath
	 * and wsMandant are never null after a successful construction.
	 */
	private String wsUsername;
	private String wsPassword;
	private String wsScheme;
	private String wsHost;
	/**
	 * Defaults to 443 when the scheme is https (case-insensitive) and to 80 otherwise, unless a
	 * "port" property is given.
	 */
	private int    wsPort;
	private String wsPath;
	private String wsMandant;
	
	/**
	 * Static, so it is shared by all instances and set by whichever constructor ran last; anlqry
	 * passes it to XML.addToQryResp for IQRY queries.
	 */
	private static String dialogKoppelFieldName = null;
	
	/**
	 * Mapping-Tabelle Feldname => Webservice-Feldname
	 */
	private static Map<String,String> fn2wsMappingDialog = XML.getFN2WSMapping("info", "Dialog");
	/**
	 * Loaded once at class initialisation; the Dialog table serves the asset query, read and
	 * create paths, the Statistik table serves only anldlg.
	 */
	private static Map<String,String> fn2wsMappingStatistik = XML.getFN2WSMapping("info", "Statistik");

	/**
	 * Mapping-Tabelle AfA-Methode (Anzeigetext => Webservice)
	 */
	private static Map<String,AfAMethode> afaMethodeMapping = new LinkedHashMap<>();
	static {
		// LinkedHashMap insertion order is kept, so the AFAM combo lists these eight display texts
		// in exactly this order; copyGrpToPojo looks the trimmed display text up here to get the
		// enum.
		afaMethodeMapping.put("Linear", AfAMethode.STRAIGHT_LINE);
		afaMethodeMapping.put("Degressiv 1", AfAMethode.DECLINING_BALANCE_1);
		afaMethodeMapping.put("Degressiv 2", AfAMethode.DECLINING_BALANCE_2);
		afaMethodeMapping.put("Degr1/Linear", AfAMethode.DB_1_SL);
		afaMethodeMapping.put("Degr2/Linear", AfAMethode.DB_2_SL);
		afaMethodeMapping.put("Tabelle", AfAMethode.USER_DEFINED);
		afaMethodeMapping.put("Manuell", AfAMethode.MANUAL);
		afaMethodeMapping.put("Linear/RBW", AfAMethode.LINEAR_RBW);
	}
	
	/**
	 * Anlagenklassen
	 */
	private static String anklFilter = null;

	/**
	 * Anlagensachgruppen
	 */
	private static String ansaFilter = null;
	
	/**
	 * Builds the configuration from a compressed Properties text; any missing host, path or
	 * mandant, a non-numeric port or a failing decompression or decryption makes construction
	 * throw.
	 */
	protected InfomaWeb(B2DataElementStringItem configParams) throws Exception {
		// Clears any JVM-wide default authenticator left from before; initProvider installs a new
		// one on every port setup.
		Authenticator.setDefault(null);

		Properties properties = new Properties();
		// The stored content is trimmed and decompressed before parsing, so configParams must hold
		// compressed text, not plain key=value lines.
		properties.load(new StringReader(B2Utils.decompress(configParams.getContent().trim())));

		// Konfiguration mit "user" und verschlüsseltem "password"
		String user = properties.getProperty("user", null);
		// The encrypted "password" entry is decrypted only when a non-empty "user" exists;
		// otherwise password stays null.
		String password = null;
		if (user != null && !user.isEmpty()) {
			password = properties.getProperty("password", null);
			if (password != null)
				password = B2Utils.decryptAES(password);
		}

		// The plain "benutzer" and "passwort" entries win over "user" and the decrypted
		// "password"; if neither is set, the credentials stay null and the authenticator sends an
		// empty name and password.
		wsUsername = properties.getProperty("benutzer", user);
		wsPassword = properties.getProperty("passwort", password);
		wsScheme = properties.getProperty("schema", "https");
		wsHost = properties.getProperty("host", null);
		// Integer.valueOf throws NumberFormatException for a non-numeric port, which aborts
		// construction.
		wsPort = Integer.valueOf(properties.getProperty("port", wsScheme.equalsIgnoreCase("https") ? "443" : "80"));
		wsPath = properties.getProperty("pfad", null);
		wsMandant = properties.getProperty("mandant", null);

		// These three parts make up the endpoint path in initProvider, so construction fails early
		// rather than at the first call.
		if (wsHost == null || wsPath == null || wsMandant == null)
			throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");

		// Only the exact text "true" in any case turns this on; every other value, including "yes"
		// or "1", leaves it false.
		generateAssetKey = properties.getProperty("generateAssetKey", "false").equalsIgnoreCase("true");
		// The range is stored only when both ends are configured; with one or none, both items
		// stay empty and the LAST lookup in anlget reads without a number filter.
		if (properties.getProperty("anlNumKreisStart") != null && properties.getProperty("anlNumKreisEnde") != null) {
			anlNumKreisStart.fromExternalString(properties.getProperty("anlNumKreisStart", "0"));
			anlNumKreisEnde.fromExternalString(properties.getProperty("anlNumKreisEnde", "2147483647"));
		}

		// Koppelnummer für Dialog
		dialogKoppelFieldName = properties.getProperty("dialogKoppelnummerFeld",
				XML.getValueFromDocument("info", "Dialog", "//feld[@isKoppelNummer='X']", "./@name"));


		// Anzeigen der Verbindungsparameter
		B2Protocol.getInstance().info("Verbindungsparameter: ");
		// The password is deliberately not among the logged values; only URL parts, user name and
		// mandant are written.
		B2Protocol.getInstance().info("\t" + wsScheme + "://" + wsHost + ":" + wsPort + "/" + wsPath);
		B2Protocol.getInstance().info("\tUsername: " + wsUsername);
		B2Protocol.getInstance().info("\tMandant: " + wsMandant);

		// Null when absent; a null value means no class or group restriction in anlqry and the
		// ANKL and ANSA combos.
		anklFilter = properties.getProperty("Anlagenklassen");
		ansaFilter = properties.getProperty("Anlagensachgruppen");
	}

	/**
	 * Handles paged asset searches: builds filters from the non-empty key fields, reads one page
	 * and fills one response row per returned asset.
	 */
	@Override
	public B2DataItem anlqry(B3MessageQryRequest qryRequest, B3MessageQryResponse qryResponse, String operationCode) throws Exception {
		// Only IQRY and EQRY are supported; every other code fails with error code 98, the same
		// code used for unsupported operations throughout this class.
		if (!operationCode.equals("IQRY") && !operationCode.equals("EQRY"))
			throw new AnlbuException("Funktion nicht implementiert: " + operationCode, 98);

		if (operationCode.equals("IQRY")) {
			// Verknüpfungsfeld anhängen
			XML.addToQryResp(qryResponse, "info", "Dialog", dialogKoppelFieldName);
		}

		// Weblink Anlage
		AnlageService service   = new AnlageService();
		AnlagePort port = service.getAnlagePort();
		initProvider((BindingProvider)port, "/Page/Anlage");

		List<AnlageFilter> filter = new ArrayList<>();
		B2DataItem item;
		// Only element items whose internal name has a web service mapping become filters; group
		// items and unmapped names are skipped.
		for (B2DataItem b2DataItem : qryRequest.sKey.getFields()) {
			item = b2DataItem;
			if (item instanceof B2DataElementItem) {
				String wsName = fn2wsMappingDialog.get(item.getFieldName());
				if (wsName != null) {
					// Boolean items always produce a filter, even when empty, because empty is
					// read as FALSE; all other empty items are skipped or replaced by the
					// configured defaults below.
					if (!item.isContentEmpty() || item instanceof B2DataElementBooleanItem) {
						AnlageFilter af = new AnlageFilter();
						af.setField(AnlageFields.fromValue(wsName));
						if (item instanceof B2DataElementBooleanItem)
							af.setCriteria(item.isContentEmpty() ? "FALSE" : "TRUE");
						else
							af.setCriteria(((B2DataElementItem)item).toExternalString());
						// Non-empty values are passed verbatim as criteria, so range or wildcard
						// syntax typed by the user reaches the service unchanged.
						filter.add(af);
					} else if (wsName.equalsIgnoreCase("Anlagenklassencode")) {
						if (anklFilter != null) {
							AnlageFilter af = new AnlageFilter();
							af.setField(AnlageFields.fromValue(wsName));
							af.setCriteria(anklFilter);
							filter.add(af);
						}
					} else if (wsName.equalsIgnoreCase("Anlagensachgruppencode")) {
						if (ansaFilter != null) {
							AnlageFilter af = new AnlageFilter();
							af.setField(AnlageFields.fromValue(wsName));
							af.setCriteria(ansaFilter);
							filter.add(af);
						}
					}
				}
			}
		}

		// A blank token means the first page; otherwise the token from the previous response is
		// handed back to readMultiple to continue from there.
		String token = qryRequest.token.getContent().trim();
		if (token.isEmpty())
			token = null;
		// The page size is the number of rows the response can hold, so the loop below fills at
		// most that many rows.
		AnlageList anlageList = port.readMultiple(filter, token, qryResponse.zeile.length);
		List<Anlage> anlagen = anlageList.getAnlage();
		B3DataGroupItem grp;
		int count = 0;
		for (Anlage anlage : anlagen) {
			grp = qryResponse.getZeile(count++);
			copyPojoToGrp(anlage, grp, fn2wsMappingDialog);
			// After the loop the token holds the key of the last asset on this page, for the
			// client to send with the next request.
			qryResponse.token.setContent(anlage.getKey());
		}
		// A count of 0 with an unchanged token is how an empty result reaches the caller.
		qryResponse.count.setContent(count);

		return qryResponse;
	}

	/**
	 * Reads a single asset (IANZ) or, with asset key generation on, the highest asset number in
	 * the configured range (LAST); the passed-in getResponse is replaced in both branches.
	 */
	@Override
	public B2DataItem anlget(B3MessageGetRequest getRequest, B3MessageGetResponse getResponse, String operationCode) throws Exception {
		if (operationCode.equals("IANZ")) {
			// The response structure comes from the Dialog XML definition, not from the caller, so
			// its fields match fn2wsMappingDialog.
			getResponse = XML.createGetResp("info", "Dialog");
			
			// Weblink Anlage
			AnlageService anlageService = new AnlageService();
			AnlagePort anlagePort = anlageService.getAnlagePort();
			initProvider((BindingProvider)anlagePort, "/Page/Anlage");

			// The asset number is taken from field A0020 of the primary key; without that element
			// the read cannot be addressed.
			B2DataItem item = getRequest.pKey.getItemByFieldName("A0020");
			if (!(item instanceof B2DataElementItem))
				throw new AnlbuException("Feld [Fixed Asset].[No_] in XML-Struktur nicht vorhanden.", 98);

			// Anlage auslesen
			Anlage anlage = null;
			// A failed read is logged only at log level 150 or higher and then passed on to the
			// caller; only a missing record is reported as "Anlagegut nicht vorhanden" with code 1.
			try {
				// The number is sent trimmed, so padding of the fixed-length item does not reach
				// the service.
				anlage = anlagePort.read(((B2DataElementItem)item).toExternalString().trim());
			} catch (Exception e) {
				if (B2Protocol.getLogLevel() >= 150)
					B2Protocol.getInstance().error(e);
				throw e;
			}

			// A null result from the port counts as a missing asset.
			if (anlage != null) {
				copyPojoToGrp(anlage, getResponse.data, fn2wsMappingDialog);
			} else
				throw new AnlbuException("Anlagegut nicht vorhanden", 1);

		} else if (operationCode.equals("LAST") && this.generateAssetKey) {
			getResponse = MessageFactory.newGetResp(MessageFactory.getAnlResp);
			
			// Weblink Anlage
			AnlageService anlageService = new AnlageService();
			AnlagePort anlagePort = anlageService.getAnlagePort();
			initProvider((BindingProvider)anlagePort, "/Page/Anlage");

			// Einschränkung auf den Anlagennummernkreis
			List<AnlageFilter> filter = new ArrayList<>();
			if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty()) {
				AnlageFilter af = new AnlageFilter();
				af.setField(AnlageFields.ANLAGENNR);
				// The criteria are joined with "..", so a range of 1000 and 1999 gives the filter
				// "1000..1999".
				af.setCriteria(anlNumKreisStart.toExternalString().trim() + ".." + anlNumKreisEnde.toExternalString().trim());
				filter.add(af);
			}
			
			// alle Sätze lesen, der letzte liefert die letzte Anlagennummer
			String token = null;
			// Passes page size 0 and no token, so the whole filtered set is requested in one call.
			AnlageList anlageList = anlagePort.readMultiple(filter, token, 0);
			List<Anlage> anlagen = anlageList.getAnlage();
			// With no asset in range, the response leaves out lastAnlID entirely, and the caller
			// has to handle its absence.
			if (!anlagen.isEmpty()) {
				// Anlagennummer des Objekts anpassen
				B2DataElementItem fano = (B2DataElementItem)getRequest.pKey.getItemByFieldName("A0020");
				// Writes the number back into the request's primary key item, so the caller's
				// request object is changed as a side effect.
				fano.fromExternalString(anlagen.get(anlagen.size() - 1).getAnlagennr());
				// lastAnlID vorbereiten
				B2DataElementStringItem lastAnlID = new B2DataElementStringItem(fano.extLen());
				lastAnlID.fromExternalString(fano.toExternalString());
				getResponse.data.registerItem("lastAnlID", lastAnlID);
			}
		} else
			throw new AnlbuException("Funktion nicht implementiert: " + operationCode, 98);

		return getResponse;
	}

	/**
	 * Creates an asset on IWRT and returns the service's version of it; IDEL returns the response
	 * untouched, and any other code is rejected.
	 */
	@Override
	public B2DataItem anlput(B3MessagePutRequest putRequest, B3MessagePutResponse putResponse, String operationCode) throws Exception {
		if (operationCode.equals("IWRT")) {

			// Weblink AnlageCreate
			AnlageCreateService anlageCreateService = new AnlageCreateService();
			AnlageCreatePort anlageCreatePort = anlageCreateService.getAnlageCreatePort();
			initProvider((BindingProvider)anlageCreatePort, "/Page/AnlageCreate");
			AnlageCreate anlageCreate = new AnlageCreate();
			// Data row first, then primary key row: if both map to the same web service field, the
			// key value set second wins.
			copyGrpToPojo(putRequest.getDataZeile(0), anlageCreate, fn2wsMappingDialog);
			copyGrpToPojo(putRequest.getPKeyZeile(0), anlageCreate, fn2wsMappingDialog);
			Holder<AnlageCreate> anlageCreateHolder = new Holder<>(anlageCreate);
			// The Holder carries the object in and out, so after create its value holds what the
			// service sent back, such as generated fields.
			anlageCreatePort.create(anlageCreateHolder);
			// The response is filled from the returned object, not from the request, so values set
			// by the service show up in the dialog.
			copyPojoToGrp(anlageCreateHolder.value, putResponse.data, fn2wsMappingDialog);
		} else if (operationCode.equals("IDEL")) {
			// nothing to do here
		} else
			throw new AnlbuException("Funktion nicht implementiert: " + operationCode, 98);

		return putResponse;
	}
	
	/**
	 * Fills combo box lists: each code reads one page from its own service and writes code and
	 * description into DtaComboBox rows, while AFAM lists the local AfA table.
	 */
	@Override
	public B2DataItem anlbox(B3MessageQryRequest boxRequest, B3MessageQryResponse boxResponse, String operationCode) throws Exception {
		if (operationCode.equals("BWST")) {
			BewirtschaftungsstelleService service = new BewirtschaftungsstelleService();
			BewirtschaftungsstellePort port = service.getBewirtschaftungsstellePort();
			initProvider((BindingProvider)port, "/Page/Bewirtschaftungsstelle");

			// Same paging as anlqry: a blank token starts at the beginning, otherwise the last key
			// of the previous page is passed on.
			String token = boxRequest.token.getContent().trim();
			if (token.isEmpty())
				token = null;
			BewirtschaftungsstelleList list = port.readMultiple(null, token, boxResponse.zeile.length);
			List<Bewirtschaftungsstelle> items = list.getBewirtschaftungsstelle();
			int count = 0;
			DtaComboBox db;
			for (Bewirtschaftungsstelle item : items) {
				db = (DtaComboBox) boxResponse.getZeile(count++);
				db.pKey.iD.setContent(item.getCode());
				db.data.bez.setContent(item.getBeschreibung());
				boxResponse.token.setContent(item.getKey());
				// Stops once every row is used, so a service returning more than requested cannot
				// overflow the response rows.
				if (count == boxResponse.zeile.length)
					break;
			}
			boxResponse.count.setContent(count);
		
		} else if (operationCode.equals("ANKL")) {
			AnlagenklasseService service = new AnlagenklasseService();
			AnlagenklassePort port = service.getAnlagenklassePort();
			initProvider((BindingProvider)port, "/Page/Anlagenklasse");

			String token = boxRequest.token.getContent().trim();
			if (token.isEmpty())
				token = null;
			// A null filter list asks for all entries; only the configured Anlagenklassen value
			// narrows the list, on the CODE field.
			List<AnlagenklasseFilter> filterList = null;
			if (anklFilter != null) {
				filterList = new ArrayList<>();
				AnlagenklasseFilter filter = new AnlagenklasseFilter();
				filter.setField(AnlagenklasseFields.CODE);
				filter.setCriteria(anklFilter);
				filterList.add(filter);
			}
			AnlagenklasseList list = port.readMultiple(filterList, token, boxResponse.zeile.length);
			List<Anlagenklasse> items = list.getAnlagenklasse();
			int count = 0;
			DtaComboBox db;
			for (Anlagenklasse item : items) {
				db = (DtaComboBox) boxResponse.getZeile(count++);
				db.pKey.iD.setContent(item.getCode());
				db.data.bez.setContent(item.getName());
				boxResponse.token.setContent(item.getKey());
				if (count == boxResponse.zeile.length)
					break;
			}
			boxResponse.count.setContent(count);
		
		} else if (operationCode.equals("ANSA")) {
			AnlagensachgruppeService service = new AnlagensachgruppeService();
			AnlagensachgruppePort port = service.getAnlagensachgruppePort();
			initProvider((BindingProvider)port, "/Page/Anlagensachgruppe");

			String token = boxRequest.token.getContent().trim();
			if (token.isEmpty())
				token = null;
			// Like ANKL, but restricted by the configured Anlagensachgruppen value.
			List<AnlagensachgruppeFilter> filterList = null;
			if (ansaFilter != null) {
				filterList = new ArrayList<>();
				AnlagensachgruppeFilter filter = new AnlagensachgruppeFilter();
				filter.setField(AnlagensachgruppeFields.CODE);
				filter.setCriteria(ansaFilter);
				filterList.add(filter);
			}
			AnlagensachgruppeList list = port.readMultiple(filterList, token, boxResponse.zeile.length);
			List<Anlagensachgruppe> items = list.getAnlagensachgruppe();
			int count = 0;
			DtaComboBox db;
			for (Anlagensachgruppe item : items) {
				db = (DtaComboBox) boxResponse.getZeile(count++);
				db.pKey.iD.setContent(item.getCode());
				db.data.bez.setContent(item.getName());
				boxResponse.token.setContent(item.getKey());
				if (count == boxResponse.zeile.length)
					break;
			}
			boxResponse.count.setContent(count);
		
		} else if (operationCode.equals("ANBG")) {
			AnlagenbuchungsgruppeService service = new AnlagenbuchungsgruppeService();
			AnlagenbuchungsgruppePort port = service.getAnlagenbuchungsgruppePort();
			initProvider((BindingProvider)port, "/Page/Anlagenbuchungsgruppe");

			String token = boxRequest.token.getContent().trim();
			if (token.isEmpty())
				token = null;
			AnlagenbuchungsgruppeList list = port.readMultiple(null, token, boxResponse.zeile.length);
			List<Anlagenbuchungsgruppe> items = list.getAnlagenbuchungsgruppe();
			int count = 0;
			DtaComboBox db;
			for (Anlagenbuchungsgruppe item : items) {
				db = (DtaComboBox) boxResponse.getZeile(count++);
				db.pKey.iD.setContent(item.getCode());
				db.data.bez.setContent(item.getBeschreibung());
				boxResponse.token.setContent(item.getKey());
				if (count == boxResponse.zeile.length)
					break;
			}
			boxResponse.count.setContent(count);
		
		} else if (operationCode.equals("INVE")) {
			InvestitionService service = new InvestitionService();
			InvestitionPort port = service.getInvestitionPort();
			initProvider((BindingProvider)port, "/Page/Investition");

			// Always restricted to entries whose Investitionsart matches "Investition"; this
			// filter is fixed, not configurable.
			List<InvestitionFilter> filter = new ArrayList<>();
			InvestitionFilter investFilterElement = new InvestitionFilter();
			investFilterElement.setField(InvestitionFields.INVESTITIONSART);
			investFilterElement.setCriteria("Investition");
			filter.add(investFilterElement);

			String token = boxRequest.token.getContent().trim();
			if (token.isEmpty())
				token = null;
			InvestitionList list = port.readMultiple(filter, token, boxResponse.zeile.length);
			List<Investition> items = list.getInvestition();
			int count = 0;
			DtaComboBox db;
			for (Investition item : items) {
				db = (DtaComboBox) boxResponse.getZeile(count++);
				// Investments are keyed by getNr rather than getCode, unlike the other combo
				// sources.
				db.pKey.iD.setContent(item.getNr());
				db.data.bez.setContent(item.getName());
				boxResponse.token.setContent(item.getKey());
				if (count == boxResponse.zeile.length)
					break;
			}
			boxResponse.count.setContent(count);
		
		} else if (operationCode.equals("ANST")) {
			AnlagenstandortService service = new AnlagenstandortService();
			AnlagenstandortPort port = service.getAnlagenstandortPort();
			initProvider((BindingProvider)port, "/Page/Anlagenstandort");

			String token = boxRequest.token.getContent().trim();
			if (token.isEmpty())
				token = null;
			AnlagenstandortList list = port.readMultiple(null, token, boxResponse.zeile.length);
			List<Anlagenstandort> items = list.getAnlagenstandort();
			int count = 0;
			DtaComboBox db;
			for (Anlagenstandort item : items) {
				db = (DtaComboBox) boxResponse.getZeile(count++);
				db.pKey.iD.setContent(item.getCode());
				db.data.bez.setContent(item.getName());
				boxResponse.token.setContent(item.getKey());
				if (count == boxResponse.zeile.length)
					break;
			}
			boxResponse.count.setContent(count);
		
		} else if (operationCode.equals("KOST")) {
			KostenstelleService service = new KostenstelleService();
			KostenstellePort port = service.getKostenstellePort();
			initProvider((BindingProvider)port, "/Page/Kostenstelle");

			String token = boxRequest.token.getContent().trim();
			if (token.isEmpty())
				token = null;
			KostenstelleList list = port.readMultiple(null, token, boxResponse.zeile.length);
			List<Kostenstelle> items = list.getKostenstelle();
			int count = 0;
			DtaComboBox db;
			for (Kostenstelle item : items) {
				db = (DtaComboBox) boxResponse.getZeile(count++);
				db.pKey.iD.setContent(item.getCode());
				db.data.bez.setContent(item.getName());
				boxResponse.token.setContent(item.getKey());
				if (count == boxResponse.zeile.length)
					break;
			}
			boxResponse.count.setContent(count);
		
		} else if (operationCode.equals("KOTR")) {
			KostentraegerService service = new KostentraegerService();
			KostentraegerPort port = service.getKostentraegerPort();
			initProvider((BindingProvider)port, "/Page/Kostentraeger");

			String token = boxRequest.token.getContent().trim();
			if (token.isEmpty())
				token = null;
			KostentraegerList list = port.readMultiple(null, token, boxResponse.zeile.length);
			List<Kostentraeger> items = list.getKostentraeger();
			int count = 0;
			DtaComboBox db;
			for (Kostentraeger item : items) {
				db = (DtaComboBox) boxResponse.getZeile(count++);
				db.pKey.iD.setContent(item.getCode());
				db.data.bez.setContent(item.getName());
				boxResponse.token.setContent(item.getKey());
				if (count == boxResponse.zeile.length)
					break;
			}
			boxResponse.count.setContent(count);
		
		} else if (operationCode.equals("AFAM")) {
			
			// Served locally without a service call and without paging; the token is left as it
			// was.
			int count = 0;
			DtaComboBox db;
			for (String m : afaMethodeMapping.keySet()) {
				db = (DtaComboBox) boxResponse.getZeile(count++);
				// The display text is both ID and label, and copyGrpToPojo later turns that same
				// text back into an AfAMethode.
				db.pKey.iD.setContent(m);
				db.data.bez.setContent(m);
			}
			boxResponse.count.setContent(count);
		
		} else
			throw new AnlbuException("Funktion nicht implementiert: " + operationCode, 98);

		return boxResponse;
	}
	
	
	
	/**
	 * Handles the statistics dialog (STAT): builds a Statistik response with its XML name and
	 * caption, then fills it from the statistics record of the asset in A0020.
	 */
	@Override
	public B2DataItem anldlg(B3MessagePutRequest dlgRequest, B3MessageGetResponse dlgResponse, String operationCode) throws Exception {
		if (operationCode.equals("STAT")) {
			dlgResponse = XML.createGetResp("info", "Statistik");
			// The length 9 matches the nine characters of "statistik", so the value fits exactly.
			B2DataElementStringItem xmlFileName = new B2DataElementStringItem(9);
			xmlFileName.setContent("statistik");
			dlgResponse.data.registerItem("xmlFileName", xmlFileName);
			// The caption joins the text form of the A0020 item; its string item is sized to the
			// caption's length so no text is cut off.
			String captionText = "Anlagenstatistik " + dlgRequest.getPKeyZeile(0).getItemByFieldName("A0020");
			B2DataElementStringItem caption = new B2DataElementStringItem(captionText.length());
			caption.setContent(captionText);
			dlgResponse.data.registerItem("caption", caption);

			// Weblink Anlagenstatistik
			AnlagenstatistikService anlagenstatistikService = new AnlagenstatistikService();
			AnlagenstatistikPort anlagenstatistikPort = anlagenstatistikService.getAnlagenstatistikPort();
			initProvider((BindingProvider)anlagenstatistikPort, "/Page/Anlagenstatistik");

			// Checked after the caption is built; a missing A0020 element leaves the caption using
			// the null value and then fails here with code 98.
			B2DataItem item = dlgRequest.getPKeyZeile(0).getItemByFieldName("A0020");
			if (!(item instanceof B2DataElementItem))
				throw new AnlbuException("Feld [Fixed Asset].[No_] in XML-Struktur nicht vorhanden.", 98);

			// Statistik auslesen
			Anlagenstatistik anlagenstatistik = anlagenstatistikPort.read(((B2DataElementItem)item).toExternalString().trim());
			// A null statistics record is reported with code 1, the same code anlget uses for a
			// missing asset.
			if (anlagenstatistik != null) {
				copyPojoToGrp(anlagenstatistik, dlgResponse.data, fn2wsMappingStatistik);
			} else
				throw new AnlbuException("Keine Statistik zu Anlagegut vorhanden.", 1);
		} else
			throw new AnlbuException("Funktion nicht implementiert: " + operationCode, 98);

		return dlgResponse;
	}
	
	/**
	 * Shortcut that uses the configured scheme and port; every port in this class is set up
	 * through it.
	 */
	private void initProvider(BindingProvider provider, String wsService) throws URISyntaxException {
		initProvider(provider, wsScheme, wsPort, wsService);
	}
	
	private void initProvider(BindingProvider provider, String wsScheme, int wsPort, String wsService) throws URISyntaxException {
		// The path is a plain concatenation, so with path "/ws/", mandant "M1" and service
		// "/Page/Anlage" the result is "/ws/M1/Page/Anlage"; path and mandant must supply their
		// own separators, and a path not starting with "/" makes the URI constructor throw
		// URISyntaxException.
		URI endPoint = new URI(wsScheme, null, wsHost, wsPort, wsPath + wsMandant + wsService, null, null);
		provider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endPoint.toString()); 
		
		// Authenticator.setDefault is global for the whole JVM, so each call replaces any
		// authenticator installed elsewhere, and the last configured credentials apply to all HTTP
		// authentication.
		Authenticator.setDefault (new Authenticator() {
		    @Override public PasswordAuthentication getPasswordAuthentication() {
				B2Protocol.getInstance().info("PasswordAuthentication:");
				B2Protocol.getInstance().info("  Type    : " + getRequestorType());
				B2Protocol.getInstance().info("  Scheme  : " + getRequestingScheme());
				B2Protocol.getInstance().info("  Prompt  : " + getRequestingPrompt());
				B2Protocol.getInstance().info("  Url     : " + getRequestingURL());
				B2Protocol.getInstance().info("  Username: " + wsUsername);
		        // Null credentials are sent as an empty name and empty password instead of
		        // failing.
		        return new PasswordAuthentication (
		        		wsUsername != null ? wsUsername : "",
		        		wsPassword != null ? wsPassword.toCharArray() : new char[0]);
		    }
		});
	}

	private String getFieldNameByAnnotation(Class<?> annotatedClass, String wsFieldName) {
		for (Field field : annotatedClass.getDeclaredFields()) {
			XmlElement xmlElement = field.getAnnotation(XmlElement.class);
			if (xmlElement != null && xmlElement.name().equals(wsFieldName))
				return field.getName();
		}
		
		return null;
	}

	/**
	 * Copies values from a generated object into the group's element items whose names start with
	 * "A", finding each value through mapping, annotation and getter; any failure for one field is
	 * logged and that field is skipped.
	 */
	private void copyPojoToGrp(Object pojo, B3DataGroupItem grp, Map<String,String> mapping) {
		B2Protocol.getInstance().info("==============================================================");
		B2Protocol.getInstance().info("MAPPING POJO => B3DataGroupItem");
		B2Protocol.getInstance().info("==============================================================");
		
		// Collects the public getters and is-methods once by name; overloads with the same name
		// keep only the last one seen, which is why duplicates are logged.
		Map<String,Method> methodList = new HashMap<String, Method>();
		for (Method m : pojo.getClass().getMethods()) {
			if (m.getName().startsWith("get") || m.getName().startsWith("is"))
				if (methodList.put(m.getName(), m) != null)
					B2Protocol.getInstance().info("Klasse " + pojo.getClass().getName() + ": Methode " + m.getName() + " doppelt definiert.");
		}

		for (B2DataItem item : grp.getFields()) {
			if (item instanceof B2DataElementItem && item.getFieldName().startsWith("A")) {
				try {
					String ws = mapping.get(item.getFieldName());
					if (ws != null) {
						String fieldName = getFieldNameByAnnotation(pojo.getClass(), ws);
						if (fieldName != null) {
							// Getter lookup tries, in order, get and is with the capitalised Java
							// field name, then get and is with the web service name as written;
							// for field "anlagennr" the first candidate is "getAnlagennr".
							String methodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
							Method m = methodList.get(methodName);
							if (m == null) {
								methodName = "is" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
								m = methodList.get(methodName);
							}
							if (m == null) {
								methodName = "get" + ws;
								m = methodList.get(methodName);
							}
							
							if (m == null) {
								methodName = "is" + ws;
								m = methodList.get(methodName);
							}
							
							if (m != null) {
								Object result = m.invoke(pojo);
								// A null result or an unlisted type leaves the item unchanged, but
								// the field is still logged with its old value.
								if (result instanceof String) {
									((B2DataElementItem)item).fromExternalString((String)result);
								} else if (result instanceof XMLGregorianCalendar) {
									if (item instanceof B2DataElementDateItem) {
										XMLGregorianCalendar cal = (XMLGregorianCalendar)result;
										// Years of 1000 or less are treated as empty and leave the
										// item unchanged; otherwise month and day are zero-padded,
										// so month 4 becomes "04" in an eight-digit yyyyMMdd
										// string.
										if (cal.getYear() > 1000) {
											DecimalFormat df = new DecimalFormat("00");
											String date = "" + cal.getYear() + df.format(cal.getMonth()) + df.format(cal.getDay());
											((B2DataElementDateItem)item).fromInternalString(date);
										}
									} else
										throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
								} else if (result instanceof BigDecimal) {
									if (item instanceof B2DataElementDecimalItem)
										((B2DataElementDecimalItem)item).setContent((BigDecimal)result);
									else
										throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
								} else if (result instanceof Anlagenart) {
									// Both Anlagenart enums are stored by ordinal, so the item
									// holds the enum's position; copyGrpToPojo turns that position
									// back with values().
									if (item instanceof B2DataElementIntegerItem)
										((B2DataElementIntegerItem)item).setContent(((Anlagenart)result).ordinal());
									else
										throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
								} else if (result instanceof de.ixnovo.info.web.AnlageCreate.Anlagenart) {
									if (item instanceof B2DataElementIntegerItem)
										((B2DataElementIntegerItem)item).setContent(((de.ixnovo.info.web.AnlageCreate.Anlagenart)result).ordinal());
									else
										throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
								} else if (result instanceof Boolean) {
									// An integer target gets 1 for true and 0 for false, the same
									// values copyGrpToPojo reads back, where only 1 counts as
									// true.
									if (item instanceof B2DataElementIntegerItem)
										((B2DataElementIntegerItem)item).setContent(((Boolean)result) ? 1 : 0);
									else if (item instanceof B2DataElementBooleanItem)
										((B2DataElementBooleanItem)item).setContent((Boolean)result);
									else
										throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
								}
								
								B2Protocol.getInstance().info("Field: " + item.getFieldName() + "/" + ws + " = " + ((B2DataElementItem)item).toExternalString());
							} else
								throw new IllegalArgumentException("Methode " + methodName + " nicht vorhanden.");
						} else
							throw new IllegalArgumentException("Feld " + ws + " nicht vorhanden.");
					} else
						throw new IllegalArgumentException("Kein Mapping vorhanden.");
				} catch (Exception e) {
					// Errors are only logged at info level, so a failed mapping leaves the field
					// with its previous content and the copy continues with the next field.
					B2Protocol.getInstance().info("Field: " + item.getFieldName() + " => " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Reverse of copyPojoToGrp: converts each mapped "A" item into the type of the matching
	 * one-argument setter and calls it; per-field failures are logged and that field is left
	 * unset.
	 */
	private void copyGrpToPojo(B3DataGroupItem grp, Object pojo, Map<String,String> mapping) {
		B2Protocol.getInstance().info("==============================================================");
		B2Protocol.getInstance().info("MAPPING B3DataGroupItem => POJO");
		B2Protocol.getInstance().info("==============================================================");
		
		// Only setters are collected; as in copyPojoToGrp, one name keeps a single method, and
		// duplicates are logged.
		Map<String,Method> methodList = new HashMap<String, Method>();
		for (Method m : pojo.getClass().getMethods()) {
			if (m.getName().startsWith("set"))
				if (methodList.put(m.getName(), m) != null)
					B2Protocol.getInstance().info("Klasse " + pojo.getClass().getName() + ": Methode " + m.getName() + " doppelt definiert.");
		}

		for (B2DataItem item : grp.getFields()) {
			if (item instanceof B2DataElementItem && item.getFieldName().startsWith("A")) {
				try {
					String ws = mapping.get(item.getFieldName());
					if (ws != null) {
						String fieldName = getFieldNameByAnnotation(pojo.getClass(), ws);
						if (fieldName != null) {
							B2Protocol.getInstance().info("Field: " + item.getFieldName() + "/" + ws + " = " + ((B2DataElementItem)item).toExternalString());
							// Setter lookup tries set plus the capitalised Java field name, then
							// set plus the web service name as written.
							String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
							Method m = methodList.get(methodName);
							if (m == null) {
								methodName = "set" + ws;
								m = methodList.get(methodName);
							}
							
							if (m != null) {
								Class<?>[] parameterTypes = m.getParameterTypes();
								Object param = null;
								if (parameterTypes.length == 1) {
									// Strings are sent trimmed, so fixed-length padding never
									// reaches the service.
									if (parameterTypes[0] == String.class)
										param = ((B2DataElementItem)item).toExternalString().trim();
									else if (parameterTypes[0] == XMLGregorianCalendar.class) {
										if (item instanceof B2DataElementDateItem) {
											// An empty date gives a null parameter, so the setter
											// is still called and clears the value; a filled date
											// is read as yyyyMMdd from its internal string.
											if (!item.isContentEmpty()) {
												String d = ((B2DataElementItem)item).toInternalString();
												int year = Integer.valueOf(d.substring(0, 4));
												int month = Integer.valueOf(d.substring(4, 6));
												int day = Integer.valueOf(d.substring(6, 8));
												// The time zone is left undefined, so only year,
												// month and day are sent.
												XMLGregorianCalendar cal = DatatypeFactory.newInstance().newXMLGregorianCalendarDate(year, month, day, DatatypeConstants.FIELD_UNDEFINED);
												param = cal;
											}
										} else
											throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
									} else if (parameterTypes[0] == BigDecimal.class) {
										if (item instanceof B2DataElementDecimalItem)
											param = ((B2DataElementDecimalItem)item).getContent();
										else
											throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
									} else if (parameterTypes[0] == Integer.class) {
										// Integer setters are filled from decimal items only;
										// intValue drops any fractional part, so 12.7 becomes 12.
										if (item instanceof B2DataElementDecimalItem)
											param = ((B2DataElementDecimalItem)item).getContent().intValue();
										else
											throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
									} else if (parameterTypes[0] == Anlagenart.class) {
										// The integer content is used as an index into values(); a
										// number outside the enum's range throws, and like any
										// other error here it is logged and the field is skipped.
										if (item instanceof B2DataElementIntegerItem)
											param = Anlagenart.values()[((B2DataElementIntegerItem)item).getContent()];  
										else
											throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
									} else if (parameterTypes[0] == de.ixnovo.info.web.AnlageCreate.Anlagenart.class) {
										if (item instanceof B2DataElementIntegerItem)
											param = de.ixnovo.info.web.AnlageCreate.Anlagenart.values()[((B2DataElementIntegerItem)item).getContent()];  
										else
											throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
									} else if (parameterTypes[0] == Boolean.class) {
										// For integer items only the value 1 counts as true; 0, 2
										// or any other number gives false.
										if (item instanceof B2DataElementIntegerItem)
											param = ((B2DataElementIntegerItem)item).getContent() == 1;
										else if (item instanceof B2DataElementBooleanItem)
											param = ((B2DataElementBooleanItem)item).getContent();
										else
											throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
									} else if (parameterTypes[0] == AfAMethode.class) {
										if (item instanceof B2DataElementStringItem) {
											// leerer Inhalt ergibt null als Parameter
											if (!item.isContentEmpty()) {
												// The lookup needs the exact display text from
												// afaMethodeMapping; an unknown text fails that
												// field with "Ungültige AfA-Methode".
												param = afaMethodeMapping.get(item.toString().trim());
												if (param == null)
													throw new Exception("Ungültige AfA-Methode: " + item.toString().trim());
											}
										} else
											throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
									} else
										throw new IllegalArgumentException("Ungültiger Parametertyp für Methode " + m.getName() + " (" + parameterTypes[0].getSimpleName() + ")");
								} else {
									// Setters with zero or several parameters are rejected, since
									// only a single converted value is passed.
									throw new IllegalArgumentException("Falsche Parameteranzahl für Methode " + m.getName() + " (" + parameterTypes.length + " Parameter)");
								}
								
								// Reached only after param was set, or deliberately left null for
								// an empty date or AfA method, which then clears that property.
								m.invoke(pojo, param);
							} else
								throw new IllegalArgumentException("Methode " + methodName + " nicht vorhanden.");
						} else
							throw new IllegalArgumentException("Feld " + ws + " nicht vorhanden.");
					} else
						throw new IllegalArgumentException("Kein Mapping vorhanden.");
				} catch (Exception e) {
					// Conversion errors, including enum index errors and unknown AfA texts, never
					// reach the caller; a create then goes ahead without that property.
					B2Protocol.getInstance().info("Field: " + item.getFieldName() + " => " + e.getMessage());
				}
			}
		}
	}
}
