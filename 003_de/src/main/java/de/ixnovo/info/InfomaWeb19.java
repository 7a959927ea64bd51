/*
 * Connects this program's asset dialogs to an asset-accounting backend reached over JAX-WS SOAP
 * ports, one port per backend page. The constructor reads the connection settings, filters, the
 * scrapping switch and the number range from a compressed properties string. The entry points
 * handle search (anlqry), single read and last-number lookup (anlget), create and scrap (anlput),
 * combo-box lookups (anlbox) and the statistics view (anldlg). Each call builds a fresh service
 * port and points it at its page through initProvider before calling it. Message groups and the
 * generated beans are converted by reflection in copyPojoToGrp and copyGrpToPojo, guided by the
 * XML-to-service field-name maps.
 */
package de.ixnovo.info;

import de.ixnovo.Basics.B2Convert;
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
import de.ixnovo.Kai.Const;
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
import de.ixnovo.info.web19.Anlage.Anlage;
import de.ixnovo.info.web19.Anlage.AnlageFields;
import de.ixnovo.info.web19.Anlage.AnlageFilter;
import de.ixnovo.info.web19.Anlage.AnlageList;
import de.ixnovo.info.web19.Anlage.AnlagePort;
import de.ixnovo.info.web19.Anlage.AnlageService;
import de.ixnovo.info.web19.Anlage.Anlagenart;
import de.ixnovo.info.web19.AnlageCreate.AfAMethode;
import de.ixnovo.info.web19.AnlageCreate.AnlageCreate;
import de.ixnovo.info.web19.AnlageCreate.AnlageCreatePort;
import de.ixnovo.info.web19.AnlageCreate.AnlageCreateService;
import de.ixnovo.info.web19.AnlageVerschrottung.AnlageVerschrottung;
import de.ixnovo.info.web19.AnlageVerschrottung.AnlageVerschrottungPort;
import de.ixnovo.info.web19.AnlageVerschrottung.AnlageVerschrottungService;
import de.ixnovo.info.web19.AnlageVerschrottung.Verschrottungsart;
import de.ixnovo.info.web19.Anlagenbuchungsgruppe.Anlagenbuchungsgruppe;
import de.ixnovo.info.web19.Anlagenbuchungsgruppe.AnlagenbuchungsgruppeList;
import de.ixnovo.info.web19.Anlagenbuchungsgruppe.AnlagenbuchungsgruppePort;
import de.ixnovo.info.web19.Anlagenbuchungsgruppe.AnlagenbuchungsgruppeService;
import de.ixnovo.info.web19.Anlagenklasse.Anlagenklasse;
import de.ixnovo.info.web19.Anlagenklasse.AnlagenklasseFields;
import de.ixnovo.info.web19.Anlagenklasse.AnlagenklasseFilter;
import de.ixnovo.info.web19.Anlagenklasse.AnlagenklasseList;
import de.ixnovo.info.web19.Anlagenklasse.AnlagenklassePort;
import de.ixnovo.info.web19.Anlagenklasse.AnlagenklasseService;
import de.ixnovo.info.web19.Anlagensachgruppe.Anlagensachgruppe;
import de.ixnovo.info.web19.Anlagensachgruppe.AnlagensachgruppeFields;
import de.ixnovo.info.web19.Anlagensachgruppe.AnlagensachgruppeFilter;
import de.ixnovo.info.web19.Anlagensachgruppe.AnlagensachgruppeList;
import de.ixnovo.info.web19.Anlagensachgruppe.AnlagensachgruppePort;
import de.ixnovo.info.web19.Anlagensachgruppe.AnlagensachgruppeService;
import de.ixnovo.info.web19.Anlagenstandort.Anlagenstandort;
import de.ixnovo.info.web19.Anlagenstandort.AnlagenstandortList;
import de.ixnovo.info.web19.Anlagenstandort.AnlagenstandortPort;
import de.ixnovo.info.web19.Anlagenstandort.AnlagenstandortService;
import de.ixnovo.info.web19.Anlagenstatistik.Anlagenstatistik;
import de.ixnovo.info.web19.Anlagenstatistik.AnlagenstatistikPort;
import de.ixnovo.info.web19.Anlagenstatistik.AnlagenstatistikService;
import de.ixnovo.info.web19.Bewirtschaftungsstelle.Bewirtschaftungsstelle;
import de.ixnovo.info.web19.Bewirtschaftungsstelle.BewirtschaftungsstelleList;
import de.ixnovo.info.web19.Bewirtschaftungsstelle.BewirtschaftungsstellePort;
import de.ixnovo.info.web19.Bewirtschaftungsstelle.BewirtschaftungsstelleService;
import de.ixnovo.info.web19.Investition.Investition;
import de.ixnovo.info.web19.Investition.InvestitionFields;
import de.ixnovo.info.web19.Investition.InvestitionFilter;
import de.ixnovo.info.web19.Investition.InvestitionList;
import de.ixnovo.info.web19.Investition.InvestitionPort;
import de.ixnovo.info.web19.Investition.InvestitionService;
import de.ixnovo.info.web19.Kostenstelle.Kostenstelle;
import de.ixnovo.info.web19.Kostenstelle.KostenstelleList;
import de.ixnovo.info.web19.Kostenstelle.KostenstellePort;
import de.ixnovo.info.web19.Kostenstelle.KostenstelleService;
import de.ixnovo.info.web19.Kostentraeger.Kostentraeger;
import de.ixnovo.info.web19.Kostentraeger.KostentraegerList;
import de.ixnovo.info.web19.Kostentraeger.KostentraegerPort;
import de.ixnovo.info.web19.Kostentraeger.KostentraegerService;
import de.ixnovo.info.web19.OPSachposten.OPSachposten;
import de.ixnovo.info.web19.OPSachposten.OPSachpostenList;
import de.ixnovo.info.web19.OPSachposten.OPSachpostenPort;
import de.ixnovo.info.web19.OPSachposten.OPSachpostenService;
import de.ixnovo.info.web19.Sachkontenuebersicht.Sachkontenuebersicht;
import de.ixnovo.info.web19.Sachkontenuebersicht.SachkontenuebersichtList;
import de.ixnovo.info.web19.Sachkontenuebersicht.SachkontenuebersichtPort;
import de.ixnovo.info.web19.Sachkontenuebersicht.SachkontenuebersichtService;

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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The constructor is protected, so instances come from this package or from subclasses. Several
 * settings are static, so every instance shares the values set by the instance constructed last.
 */
public class InfomaWeb19
    implements InfomaApplication {

    /**
     * Anfang des Anlagennummernkreises.
     */
    private B2DataElementStringItem anlNumKreisStart = new B2DataElementStringItem(20);
    /**
     * Ende des Anlagennummernkreises.
     */
    private B2DataElementStringItem anlNumKreisEnde = new B2DataElementStringItem(20);
    
    /**
     * Verschrottung anstatt Löschen
     */
    private boolean verschrottung;

    /**
     * The flag whether to generate an own asset id.
     */
    private boolean generateAssetKey = false;

    /**
     * Username
     */
    private String wsUsername;

    /**
     * Password
     */
    private String wsPassword;

    /**
     * Scheme (http, https)
     */
    private String wsScheme;

    /**
     * Host
     */
    private String wsHost;

    /**
     * Port
     */
    private int wsPort;

    /**
     * Root path
     */
    private String wsPath;

    /**
     * Mandant
     */
    private String wsMandant;

    /**
     * Name des Dialog-Koppelfeldes
     */
    private static String dialogKoppelFieldName = null;

    /**
     * Mapping von Feldname in der XML zu Feldname des Web Service (Dialog)
     */
    private static Map<String,String> fn2wsMappingDialog = XML.getFN2WSMapping("info", "Dialog");

    /**
     * Mapping von Feldname in der XML zu Feldname des Web Service (Statistik)
     */
    private static Map<String,String> fn2wsMappingStatistik = XML.getFN2WSMapping("info", "Statistik");

    /**
     * Maps each display text of a depreciation method to its service enum. The map keeps insertion
     * order, which is the order the AFAM box lists the entries in. copyGrpToPojo uses it to turn
     * user text back into the enum.
     */
    private static Map<String,AfAMethode> afaMethodeMapping = new LinkedHashMap<>();

    /**
     * Filter criterion for asset-class codes, read from the property "Anlagenklassen". It is null
     * when the property is missing, and then no class filter is sent.
     */
    private static String anklFilter = null;

    /**
     * Filter criterion for asset subject-group codes, read from the property "Anlagensachgruppen".
     * It is null when the property is missing.
     */
    private static String ansaFilter = null;

    /**
     * cEnv holds the compressed connection properties. Missing host, pfad or mandant aborts
     * construction with an exception, and so does a port value that is not an integer.
     */
    protected InfomaWeb19(B2DataElementStringItem cEnv)
        throws Exception {
        // Clears any JVM-wide default Authenticator before the settings are read. Each later
        // initProvider call installs a new one.
        Authenticator.setDefault(null);
        
        Properties props = new Properties();
        // The content is trimmed before B2Utils.decompress, and the result is then parsed in
        // java.util.Properties format.
        props.load(new StringReader(B2Utils.decompress(cEnv.getContent().trim())));
        String user = props.getProperty("user", null);
        String pwd = null;
        // The password is looked up and passed through B2Utils.decryptAES only when a non-empty
        // "user" is given. Otherwise pwd stays null.
        if (user != null && !user.isEmpty()) {
            pwd = props.getProperty("password", null);
            if (pwd != null) {
                pwd = B2Utils.decryptAES(pwd);
            }
        }
        // "benutzer" and "passwort" take precedence; "user" and the decrypted "password" serve
        // only as their defaults.
        wsUsername = props.getProperty("benutzer", user);
        wsPassword = props.getProperty("passwort", pwd);
        wsScheme = props.getProperty("schema", "https");
        wsHost = props.getProperty("host", null);
        // Without a "port" property, the port follows the scheme, compared case-insensitively: 443
        // for https and 80 for anything else. So schema "HTTP" yields 80, and a missing schema
        // means https and 443.
        wsPort = Integer.valueOf(props.getProperty("port", wsScheme.equalsIgnoreCase("https")? "443" : "80"));
        wsPath = props.getProperty("pfad", null);
        wsMandant = props.getProperty("mandant", null);
        
        // These three values make up the endpoint URI in initProvider. The check stops
        // construction before any port can be built with them missing.
        if (wsHost == null || wsPath == null || wsMandant == null) {
            throw new Exception("Verbindungskonfiguration zur Anlagenbuchhaltung fehlerhaft.");
        }
        
        // Only the text "true", in any case, enables the flag. Any other value, or none, leaves it
        // false. The verschrottung flag below follows the same rule.
        generateAssetKey = props.getProperty("generateAssetKey", "false").equalsIgnoreCase("true");
        
        verschrottung = props.getProperty("verschrottung", "false").equalsIgnoreCase("true");
        
        // The range is set only when both bounds are given. With only one bound present, both
        // items stay empty and anlget LAST searches without a range filter.
        if (props.getProperty("anlNumKreisStart")!=null && props.getProperty("anlNumKreisEnde")!=null) {
            anlNumKreisStart.fromExternalString(props.getProperty("anlNumKreisStart", "0"));
            anlNumKreisEnde.fromExternalString(props.getProperty("anlNumKreisEnde", "2147483647"));
        }

        // Das ist das Feld, das als Koppelnummer verwendet werden soll.
        // Wenn nicht hinterlegt, wird es aus der XML-Datei ermittelt (isKoppelNummer = 'X' ==> name = FieldName).
        dialogKoppelFieldName = props.getProperty("dialogKoppelnummerFeld",
            XML.getValueFromDocument("info", "Dialog", "//feld[@isKoppelNummer='X']", "./@name"));

        // Logs the endpoint root and the user name. The password is not logged.
        B2Protocol.getInstance().info("Verbindungsparameter: ");
        B2Protocol.getInstance().info("\t"+wsScheme+"://"+wsHost+":"+wsPort+"/"+wsPath);
        B2Protocol.getInstance().info("\tUsername: "+wsUsername);
        B2Protocol.getInstance().info("\tMandant: "+wsMandant);

        // Stored in static fields, so they affect every instance's anlqry and anlbox calls.
        anklFilter = props.getProperty("Anlagenklassen");
        ansaFilter = props.getProperty("Anlagensachgruppen");
    }

    static {
        // Eight entries. The keys are the texts shown in the AFAM box and must match the user's
        // choice exactly after trimming.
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
     * Query
     *
     * IQRY - Anzeige der Anlagensuchergebnisse
     * EQRY - Anzeige der Anlagensuchergebnisse
     *
     * @param req
     * @param resp
     * @param opCode
     * @return
     */
    @Override
    public B2DataItem anlqry(B3MessageQryRequest req,
        B3MessageQryResponse resp,
        String opCode)
        throws Exception {

        // Any other opCode is rejected with code 98 before a port is created.
        if (!opCode.equals("IQRY") &&
            !opCode.equals("EQRY")) {
            throw new AnlbuException("Funktion nicht implementiert: " + opCode, 98);
        }

        // For IQRY the query response is first set up from the "Dialog" definition with the
        // coupling field before rows are filled. EQRY skips this step.
        if(opCode.equals("IQRY")){
            XML.addToQryResp(resp, "info", "Dialog", dialogKoppelFieldName);
        }
        
        // A new service and port are created on each call. initProvider must run before the first
        // port method, because it sets the endpoint address and the credentials.
        AnlageService service = new AnlageService();
        AnlagePort port = service.getAnlagePort();
        // Das Credentials-Provider muss erst noch gesetzt werden.
        initProvider((BindingProvider)port,"/Page/Anlage");
        
        // Builds one criterion for each search-key element that has a mapping. Elements without a
        // mapping and non-element items are skipped.
        List<AnlageFilter> filter = new ArrayList<>();
        for (B2DataItem item : req.sKey.getFields()) {
            if (item instanceof B2DataElementItem) {
                String wsName = fn2wsMappingDialog.get(item.getFieldName());
                if (wsName != null) {
                    // An empty non-boolean field adds no criterion of its own. For the class and
                    // subject-group code fields, the configured anklFilter or ansaFilter is used
                    // instead when it is set, so the user's search always stays inside the
                    // configured codes.
                    if (item.isContentEmpty() && !(item instanceof B2DataElementBooleanItem)) {
                    	if(wsName.equalsIgnoreCase("Anlagenklassencode")) {
                    		if(anklFilter!=null) {
                                AnlageFilter af = new AnlageFilter();
                                af.setField(AnlageFields.fromValue(wsName));
                                af.setCriteria(anklFilter);
                                filter.add(af);
                    		}
                    		continue;
                    	}
                    	if(wsName.equalsIgnoreCase("Anlagensachgruppencode")) {
                    		if(ansaFilter!=null) {
                                AnlageFilter af = new AnlageFilter();
                                af.setField(AnlageFields.fromValue(wsName));
                                af.setCriteria(ansaFilter);
                                filter.add(af);
                    		}
                    		continue;
                    	}
                    	continue;
                    }

                    AnlageFilter af = new AnlageFilter();
                    af.setField(AnlageFields.fromValue(wsName));
                    // A boolean field always adds a criterion. Empty content sends "FALSE" and any
                    // content sends "TRUE", so an unchecked box searches for false rather than
                    // ignoring the field.
                    if (item instanceof B2DataElementBooleanItem) {
                        af.setCriteria(item.isContentEmpty() ? "FALSE" : "TRUE");
                    } else {
                        af.setCriteria(((B2DataElementItem)item).toExternalString());
                    }
                    filter.add(af);
                }
            }
        }
        
        // An empty paging token is sent as null, so the read starts from the beginning. A
        // non-empty token continues after the record it names.
        String token = req.token.getContent().trim();
        if (token.isEmpty()) {
            token = null;
        }
        // The page size is the number of rows the response can hold. This loop has no break of its
        // own, so it relies on the service returning no more rows than that.
        AnlageList anlageList = port.readMultiple(filter, token, resp.zeile.length);
        
        List<Anlage> anlagen = anlageList.getAnlage();
        int count = 0;
        for (Anlage anlage : anlagen) {
            B3DataGroupItem grp = resp.getZeile(count++);
            copyPojoToGrp(anlage, grp, fn2wsMappingDialog);
            // The token is overwritten for each row, so it ends as the key of the last row on this
            // page, and the client sends it back to fetch the next page.
            resp.token.setContent(anlage.getKey());
        }
        // Zero when nothing matched.
        resp.count.setContent(count);
        
        return resp;
    }

    /**
     * Get
     * 
     * IANZ - Hole aktuelle Anlage
     * LAST - Festlegung der letzten Anlagennummer
     *
     * @param req
     * @param resp
     * @param opCode
     * @return
     */
    @Override
    public B2DataItem anlget(B3MessageGetRequest req,
        B3MessageGetResponse resp,
        String opCode)
        throws Exception {

        // IANZ discards the passed response and builds a new one from the "Dialog" definition, so
        // its data group has the fields that copyPojoToGrp fills.
        if (opCode.equals("IANZ")) {
            // Ueber den groesseren Headeranteil der Response erfolgt die
            // Definition der Felder.
            resp = XML.createGetResp("info", "Dialog");

            AnlageService service = new AnlageService();
            AnlagePort port = service.getAnlagePort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Anlage");

            // The asset number is read from the request's primary-key item A0020. If that item is
            // missing or not an element, the call fails with code 98.
            B2DataItem item = req.pKey.getItemByFieldName("A0020");
            if (!(item instanceof B2DataElementItem)) {
                throw new AnlbuException("Feld [Fixed Asset].[No_] in XML-Struktur nicht vorhanden.", 98);
            }
            Anlage anlage = null;
            // Read errors are only logged at log level 150 or higher and then passed on to the
            // caller; only a missing asset is reported with code 1.
            try {
                anlage = port.read(((B2DataElementItem)item).toExternalString().trim());
            }
            catch (Exception ex) {
                if  (B2Protocol.getLogLevel() >= 150) {
                    B2Protocol.getInstance().error(ex);
                }
                throw ex;
            }
            if (anlage == null) {
                throw new AnlbuException("Anlagegut nicht vorhanden", 1);
            }

            copyPojoToGrp(anlage, resp.data, fn2wsMappingDialog);
        }
        else {
            // LAST is only served when generateAssetKey is enabled. Otherwise it fails like an
            // unknown opCode, with code 98.
            if (!opCode.equals("LAST") || !generateAssetKey) {
                throw new AnlbuException("Funktion nicht implementiert: " + opCode, 98);
            }

            // Hole die letzte Anlagennummer (ggf. innerhalb des Nummernkreises)
            // und lege sie in der Response ab.

            resp = MessageFactory.newGetResp(MessageFactory.getAnlResp);

            AnlageService service = new AnlageService();
            AnlagePort port = service.getAnlagePort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Anlage");

            List<AnlageFilter> filter = new ArrayList<>();

            // The range is sent as start and end joined by "..", trimmed. For example, bounds
            // "1000" and "1999" give the criterion "1000..1999".
            if (!anlNumKreisStart.isContentEmpty() && !anlNumKreisEnde.isContentEmpty()) {
                AnlageFilter af = new AnlageFilter();
                af.setField(AnlageFields.ANLAGENNR);
                af.setCriteria(anlNumKreisStart.toExternalString().trim() + ".." + anlNumKreisEnde.toExternalString().trim());
                filter.add(af);
            }

            String token = null;
            // The paging token is null and the size argument is 0. The last element of the
            // returned list is taken as the last asset number.
            AnlageList anlageList = port.readMultiple(filter, token, 0);

            List<Anlage> anlagen = anlageList.getAnlage();
            // With an empty result no "lastAnlID" item is registered, so the caller gets a
            // response without that item.
            if (!anlagen.isEmpty()) {
                // The number is first written into the request's own A0020 item. This changes the
                // request and formats the value to that item's external form.
                B2DataElementItem fano = (B2DataElementItem)req.pKey.getItemByFieldName("A0020");
                fano.fromExternalString(anlagen.get(anlagen.size()-1).getAnlagennr());
                // The copy gets the external length of the A0020 item, so it holds the formatted
                // number at its full width.
                B2DataElementStringItem lastAnlID = new B2DataElementStringItem(fano.extLen());
                lastAnlID.fromExternalString(fano.toExternalString());
                resp.data.registerItem("lastAnlID", lastAnlID);
            }
        }
        return resp;
    }

    /**
     * PUT
     *
     * IWRT - Anlage in ERP anlegen
     * IDEL - Loeschen Anlage in ERP
     * 
     * @param req
     * @param resp
     * @param opCode
     * @return
     */
    @Override
    public B2DataItem anlput(B3MessagePutRequest req,
        B3MessagePutResponse resp,
        String opCode)
        throws Exception {
        
        // IWRT creates an asset through the AnlageCreate page. IDEL acts only when verschrottung
        // is enabled. Any other opCode fails with code 98.
        if (opCode.equals("IWRT")) {
            AnlageCreateService service = new AnlageCreateService();
            AnlageCreatePort port = service.getAnlageCreatePort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/AnlageCreate");

            AnlageCreate anlageCreate = new AnlageCreate();

            // The data row is copied first and the key row second, so a field mapped in both ends
            // up with the key row's value.
            copyGrpToPojo(req.getDataZeile(0), anlageCreate, fn2wsMappingDialog);
            copyGrpToPojo(req.getPKeyZeile(0), anlageCreate, fn2wsMappingDialog);

            // The create call updates the bean in the holder, and the updated value is what is
            // copied back into the response.
            Holder<AnlageCreate> anlageCreateHolder = new Holder<>(anlageCreate);
            port.create(anlageCreateHolder);

            // The response data group receives the values the service returned, such as numbers or
            // fields it assigned.
            copyPojoToGrp(anlageCreateHolder.value, resp.data, fn2wsMappingDialog);
        }
        else if (opCode.equals("IDEL")) {
        	
        	// Only with verschrottung enabled does IDEL reach the backend. It then reads the asset
        	// and posts a scrapping entry instead of deleting the record.
        	if(verschrottung){
                B2DataItem anlNr 			= req.getPKeyZeile(0).getItemByFieldName("A0020");
                // The disposal date is taken from the data-row item named by
                // dialogKoppelFieldName, so that field must carry the date in TT.MM.JJJJ form.
                B2DataItem abgangsDatum 	= req.getDataZeile(0).getItemByFieldName(dialogKoppelFieldName);
                
                AnlageService service = new AnlageService();
                AnlagePort port = service.getAnlagePort();
                initProvider((BindingProvider)port, "/Page/Anlage");
                // A missing asset is reported the same way as in IANZ (code 1).
                Anlage anlage = port.read(anlNr.toString().trim());
                if (anlage == null) {
                    throw new AnlbuException("Anlagegut nicht vorhanden", 1);
                }
                
                // An asset already marked as sold or scrapped is left untouched and the call
                // returns without an error.
                if(!(anlage.isVerkauft() || anlage.isVerschrottet())) {
                	GregorianCalendar d;
                	if(abgangsDatum==null || abgangsDatum.isContentEmpty()) {
                		// nimm das heutige Datum
                		d = new GregorianCalendar();
                	} else {
                		// TT.MM.JJJJ
                		String dd = ((B2DataElementItem)abgangsDatum).toInternalString().trim();
                		// Only a 10-character internal string is accepted. Anything else,
                		// including a date without leading zeros, fails with code 99.
                		if(dd.length()!=10) {
                			throw new AnlbuException("Abgangsdatum ung\u00fcltig: " + abgangsDatum.toString(), 99);
                		}
                		// Fixed positions: characters 0-1 are the day, 3-4 the month and 6-9 the
                		// year. Non-digits there cause a NumberFormatException from
                		// Integer.valueOf.
                		int day = Integer.valueOf(dd.substring(0, 2));
                		int month = Integer.valueOf(dd.substring(3, 5));
                		int year = Integer.valueOf(dd.substring(6, 10));
                		// GregorianCalendar counts months from 0, so month text "03" becomes 2
                		// here and is turned back into 3 by the +1 when the XML date is built.
                		d = new GregorianCalendar(year, month-1, day); 
                	}
                	
                	AnlageVerschrottungService schrottService = new AnlageVerschrottungService();
                	AnlageVerschrottungPort schrottPort = schrottService.getAnlageVerschrottungPort();
                	initProvider((BindingProvider)schrottPort, "/Page/AnlageVerschrottung");
                	AnlageVerschrottung anlageVerschrottung = new AnlageVerschrottung();
                	anlageVerschrottung.setAnlagennr(anlage.getAnlagennr());
                	anlageVerschrottung.setAfABuchcode(anlage.getAfABuchcode());
                	anlageVerschrottung.setGemeindenr(anlage.getGemeindenr());
                	// The date has no time zone (FIELD_UNDEFINED), so only year, month and day are
                	// sent. The same date is used for both the posting date and the asset date.
                	anlageVerschrottung.setBuchungsdatum(DatatypeFactory.newInstance().newXMLGregorianCalendarDate(
                			d.get(Calendar.YEAR), 
                			d.get(Calendar.MONTH)+1, 
                			d.get(Calendar.DAY_OF_MONTH), 
                			DatatypeConstants.FIELD_UNDEFINED));
                	anlageVerschrottung.setAnlagedatum(DatatypeFactory.newInstance().newXMLGregorianCalendarDate(
                			d.get(Calendar.YEAR), 
                			d.get(Calendar.MONTH)+1, 
                			d.get(Calendar.DAY_OF_MONTH), 
                			DatatypeConstants.FIELD_UNDEFINED));
                	anlageVerschrottung.setVerschrottungsart(Verschrottungsart.VERSCHROTTUNG);
                	
                	Holder<AnlageVerschrottung> anlageVerschrottungHolder = new Holder<>(anlageVerschrottung);
                	schrottPort.create(anlageVerschrottungHolder);
                	
                }
        		
        	}
        	
        }
        else {
            throw new AnlbuException("Funktion nicht implementiert: " + opCode, 98);
        }
        return resp;
    }

    /**
     * DialogBOX Service.
     * 
     * BWST - Auswahlbox Bewirtschaftungsstelle
     * ANKL - Anlagenklasse
     * ANSA - Anlagensachgruppe
     * ANBG - Anlagenbuchungsgruppe
     * INVE - Investition
     * ANST - Anlagenstandort
     * KOST - Kostenstelle
     * KOTR - Kostentraeger
     * SACH - Sachkonto
     * OP   - Sachposten
     * AFAM - AfA-Methode
     * 
     * @param req
     * @param resp
     * @param opCode
     * @return
     * @throws Exception
     */
    @Override
    public B2DataItem anlbox(B3MessageQryRequest req,
        B3MessageQryResponse resp,
        String opCode)
        throws Exception {
    	
        // Each box opCode follows the same pattern: create a port, call initProvider, read one
        // page from the token, fill id and description per row, store the last key as the next
        // token, and return. OP and AFAM fall through to the common return at the end.
        if (opCode.equals("BWST")) {
            BewirtschaftungsstelleService service = new BewirtschaftungsstelleService();
            BewirtschaftungsstellePort port = service.getBewirtschaftungsstellePort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Bewirtschaftungsstelle");

            // An empty token means the first page. A non-empty token continues after the key
            // returned by the previous page.
            String token = req.token.getContent().trim();
            if (token.isEmpty()) {
                token = null;
            }
            // Seitenweises Lesen ueber den Token, begrenzt auf die Zeilenanzahl der Response.
            BewirtschaftungsstelleList list = port.readMultiple(null, token, resp.zeile.length);

            List<Bewirtschaftungsstelle> items = list.getBewirtschaftungsstelle();
            int count = 0;
            for (Bewirtschaftungsstelle item : items) {
                // The box response rows are expected to be DtaComboBox groups. Each row gets the
                // entry's code as id and its description as text.
                DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                db.pKey.iD.setContent(item.getCode());
                db.data.bez.setContent(item.getBeschreibung());
                resp.token.setContent(item.getKey());
                // The break stops at the response capacity, even if the service returned more
                // entries.
                if (count == resp.zeile.length) {
                    break;
                }
            }
            resp.count.setContent(count);
            
            return resp;
        }
        // Unlike BWST, the class box applies anklFilter as a code criterion when it is set, so it
        // offers the same codes that anlqry restricts to.
        if (opCode.equals("ANKL")) {
            AnlagenklasseService service = new AnlagenklasseService();
            AnlagenklassePort port = service.getAnlagenklassePort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Anlagenklasse");

            String token = req.token.getContent().trim();
            if (token.isEmpty()) {
                token = null;
            }
            // A null filter list reads without any criteria.
            List<AnlagenklasseFilter> filterList = null;
            if (anklFilter != null) {
                filterList = new ArrayList<>();
                AnlagenklasseFilter filter = new AnlagenklasseFilter();
                filter.setField(AnlagenklasseFields.CODE);
                filter.setCriteria(anklFilter);
                filterList.add(filter);
            }
            // Seitenweises Lesen ueber den Token, begrenzt auf die Zeilenanzahl der Response.
            AnlagenklasseList list = port.readMultiple(filterList, token, resp.zeile.length);

            List<Anlagenklasse> items = list.getAnlagenklasse();
            int count = 0;
            for (Anlagenklasse item : items) {
                DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                db.pKey.iD.setContent(item.getCode());
                db.data.bez.setContent(item.getName());
                resp.token.setContent(item.getKey());
                if (count == resp.zeile.length) {
                    break;
                }
            }
            resp.count.setContent(count);
            
            return resp;
        }
        if (opCode.equals("ANSA")) {
            AnlagensachgruppeService service = new AnlagensachgruppeService();
            AnlagensachgruppePort port = service.getAnlagensachgruppePort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Anlagensachgruppe");

            String token = req.token.getContent().trim();
            if (token.isEmpty()) {
                token = null;
            }
            List<AnlagensachgruppeFilter> filterList = null;
            if (ansaFilter != null) {
                filterList = new ArrayList<>();
                AnlagensachgruppeFilter filter = new AnlagensachgruppeFilter();
                filter.setField(AnlagensachgruppeFields.CODE);
                filter.setCriteria(ansaFilter);
                filterList.add(filter);
            }
            // Seitenweises Lesen ueber den Token, begrenzt auf die Zeilenanzahl der Response.
            AnlagensachgruppeList list = port.readMultiple(filterList, token, resp.zeile.length);

            List<Anlagensachgruppe> items = list.getAnlagensachgruppe();
            int count = 0;
            for (Anlagensachgruppe item : items) {
                DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                db.pKey.iD.setContent(item.getCode());
                db.data.bez.setContent(item.getName());
                resp.token.setContent(item.getKey());
                if (count == resp.zeile.length) {
                    break;
                }
            }
            resp.count.setContent(count);
            
            return resp;
        }
        if (opCode.equals("ANBG")) {
            AnlagenbuchungsgruppeService service = new AnlagenbuchungsgruppeService();
            AnlagenbuchungsgruppePort port = service.getAnlagenbuchungsgruppePort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Anlagenbuchungsgruppe");

            String token = req.token.getContent().trim();
            if (token.isEmpty()) {
                token = null;
            }
            // Seitenweises Lesen ueber den Token, begrenzt auf die Zeilenanzahl der Response.
            AnlagenbuchungsgruppeList list = port.readMultiple(null, token, resp.zeile.length);

            List<Anlagenbuchungsgruppe> items = list.getAnlagenbuchungsgruppe();
            int count = 0;
            for (Anlagenbuchungsgruppe item : items) {
                DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                db.pKey.iD.setContent(item.getCode());
                db.data.bez.setContent(item.getBeschreibung());
                resp.token.setContent(item.getKey());
                if (count == resp.zeile.length) {
                    break;
                }
            }
            resp.count.setContent(count);
            
            return resp;
        }
        if (opCode.equals("INVE")) {
            InvestitionService service = new InvestitionService();
            InvestitionPort port = service.getInvestitionPort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Investition");

            // Investments are always restricted to the type "Investition"; the box has no
            // unfiltered mode.
            List<InvestitionFilter> investFilter = new ArrayList<>();
            InvestitionFilter investFilterElement = new InvestitionFilter();
            investFilterElement.setField(InvestitionFields.INVESTITIONSART);
            investFilterElement.setCriteria("Investition");
            investFilter.add(investFilterElement);
            
            String token = req.token.getContent().trim();
            if (token.isEmpty()) {
                token = null;
            }
            // Seitenweises Lesen ueber den Token, begrenzt auf die Zeilenanzahl der Response.
            InvestitionList list = port.readMultiple(investFilter, token, resp.zeile.length);

            List<Investition> items = list.getInvestition();
            int count = 0;
            for (Investition item : items) {
                DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                db.pKey.iD.setContent(item.getNr());
                db.data.bez.setContent(item.getName());
                resp.token.setContent(item.getKey());
                if (count == resp.zeile.length) {
                    break;
                }
            }
            resp.count.setContent(count);
            
            return resp;
        }
        if (opCode.equals("ANST")) {
            AnlagenstandortService service = new AnlagenstandortService();
            AnlagenstandortPort port = service.getAnlagenstandortPort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Anlagenstandort");

            String token = req.token.getContent().trim();
            if (token.isEmpty()) {
                token = null;
            }
            // Seitenweises Lesen ueber den Token, begrenzt auf die Zeilenanzahl der Response.
            AnlagenstandortList list = port.readMultiple(null, token, resp.zeile.length);

            List<Anlagenstandort> items = list.getAnlagenstandort();
            int count = 0;
            for (Anlagenstandort item : items) {
                DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                db.pKey.iD.setContent(item.getCode());
                db.data.bez.setContent(item.getName());
                resp.token.setContent(item.getKey());
                if (count == resp.zeile.length) {
                    break;
                }
            }
            resp.count.setContent(count);
            
            return resp;
        }
        if (opCode.equals("KOST")) {
            KostenstelleService service = new KostenstelleService();
            KostenstellePort port = service.getKostenstellePort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Kostenstelle");

            String token = req.token.getContent().trim();
            if (token.isEmpty()) {
                token = null;
            }
            // Seitenweises Lesen ueber den Token, begrenzt auf die Zeilenanzahl der Response.
            KostenstelleList list = port.readMultiple(null, token, resp.zeile.length);

            List<Kostenstelle> items = list.getKostenstelle();
            int count = 0;
            for (Kostenstelle item : items) {
                DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                db.pKey.iD.setContent(item.getCode());
                db.data.bez.setContent(item.getName());
                resp.token.setContent(item.getKey());
                if (count == resp.zeile.length) {
                    break;
                }
            }
            resp.count.setContent(count);
            
            return resp;
        }
        if (opCode.equals("KOTR")) {
            KostentraegerService service = new KostentraegerService();
            KostentraegerPort port = service.getKostentraegerPort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Kostentraeger");

            String token = req.token.getContent().trim();
            if (token.isEmpty()) {
                token = null;
            }
            // Seitenweises Lesen ueber den Token, begrenzt auf die Zeilenanzahl der Response.
            KostentraegerList list = port.readMultiple(null, token, resp.zeile.length);

            List<Kostentraeger> items = list.getKostentraeger();
            int count = 0;
            for (Kostentraeger item : items) {
                DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                db.pKey.iD.setContent(item.getCode());
                db.data.bez.setContent(item.getName());
                resp.token.setContent(item.getKey());
                if (count == resp.zeile.length) {
                    break;
                }
            }
            resp.count.setContent(count);
            
            return resp;
        }
        if (opCode.equals("SACH")) {
            SachkontenuebersichtService service = new SachkontenuebersichtService();
            SachkontenuebersichtPort port = service.getSachkontenuebersichtPort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Sachkontenuebersicht");

            String token = req.token.getContent().trim();
            if (token.isEmpty()) {
                token = null;
            }
            // Seitenweises Lesen ueber den Token, begrenzt auf die Zeilenanzahl der Response.
            SachkontenuebersichtList list = port.readMultiple(null, token, resp.zeile.length);

            List<Sachkontenuebersicht> items = list.getSachkontenuebersicht();
            int count = 0;
            for (Sachkontenuebersicht item : items) {
                DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                db.pKey.iD.setContent(item.getNo());
                db.data.bez.setContent(item.getName());
                resp.token.setContent(item.getKey());
                if (count == resp.zeile.length) {
                    break;
                }
            }
            resp.count.setContent(count);
            
            return resp;
        }
        // OP lists open ledger entries for the account given in search-key item P1. A missing item
        // raises a RuntimeException rather than an AnlbuException.
        if (opCode.equals("OP")) {
            B2DataItem sachkonto = req.sKey.getItemByFieldName("P1");
            if (sachkonto == null) {
                throw new RuntimeException("OP: Parameter \"Sachkonto\" erforderlich.");
            }
            // With an empty account no service is called and count is not set, so the response
            // goes back with whatever count it already had.
            if (!sachkonto.isContentEmpty()) {
                OPSachpostenService service = new OPSachpostenService();
                OPSachpostenPort port = service.getOPSachpostenPort();
                // Das Credentials-Provider muss erst noch gesetzt werden.
                initProvider((BindingProvider)port,"/Page/OPSachposten");
    
                String token = req.token.getContent().trim();
                if (token.isEmpty()) {
                    token = null;
                }
                // count is declared outside the try block, so after a read error the response
                // still reports the rows written before the failure.
                int count = 0;
                try {
                    OPSachpostenList list = port.readMultiple(sachkonto.toString().trim(), null, token, resp.zeile.length);
        
                    List<OPSachposten> items = list.getOPSachposten();
                    for (OPSachposten item : items) {
                        DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                        db.pKey.iD.setContent(item.getBelegnr());
                        // The text is the remaining amount formatted with Const.DF_BETRAG and
                        // passed through B2Convert.fillLeft to 14 characters, followed by a space
                        // and the description, so the amounts line up in the box.
                        db.data.bez.setContent(B2Convert.fillLeft(Const.DF_BETRAG.format(item.getRemainingAmount()),14) + " " + item.getBeschreibung());
                        resp.token.setContent(item.getKey());
                        if (count == resp.zeile.length) {
                            break;
                        }
                    }
                }
                catch (Exception ex) {
                    // Fehler beim Lesen (z.B. Sachkonto nicht vorhanden) werden ignoriert.
                }
                resp.count.setContent(count);
            }
        }
        else if (opCode.equals("AFAM")) {
            // AFAM needs no backend call. It lists the eight keys of afaMethodeMapping in
            // insertion order, with the display text as both id and description, so the chosen id
            // maps straight back in copyGrpToPojo.
            int count = 0;
            for (String m : afaMethodeMapping.keySet()) {
                DtaComboBox db = (DtaComboBox) resp.getZeile(count++);
                db.pKey.iD.setContent(m);
                db.data.bez.setContent(m);
            }
            resp.count.setContent(count);
        }
        else {
            throw new AnlbuException("Funktion nicht implementiert: " + opCode, 98);
        }

        return resp;
    }

    /**
     * Dialog Service.
     * 
     * STAT - Statistik
     * 
     * @param req
     * @param resp
     * @param opCode
     * @return
     * @throws Exception
     */
    @Override
    public B2DataItem anldlg(B3MessagePutRequest req,
        B3MessageGetResponse resp,
        String opCode)
        throws Exception {
        // STAT is the only dialog opCode. Its response is built from the "Statistik" definition
        // and filled through fn2wsMappingStatistik instead of the dialog map.
        if (opCode.equals("STAT")) {
            resp = XML.createGetResp("info", "Statistik");
            
            // B2DataItems hinzufuegen XML
            B2DataElementStringItem i;
            
            // The length 9 matches the nine characters of "statistik", so the value fits the item
            // exactly.
            i = new B2DataElementStringItem(9);
            i.setContent("statistik");
            resp.data.registerItem("xmlFileName", i);
           
            // The caption uses the string form of the A0020 item, and the item is sized to the
            // caption's length so no text is cut.
            String captionText = "Anlagenstatistik " + req.getPKeyZeile(0).getItemByFieldName("A0020");
            i = new B2DataElementStringItem(captionText.length());
            i.setContent(captionText);
            resp.data.registerItem("caption", i);
           
            // Daten einlesen
            AnlagenstatistikService service = new AnlagenstatistikService();
            AnlagenstatistikPort port = service.getAnlagenstatistikPort();
            // Das Credentials-Provider muss erst noch gesetzt werden.
            initProvider((BindingProvider)port,"/Page/Anlagenstatistik");
    
            B2DataItem item = req.getPKeyZeile(0).getItemByFieldName("A0020");
            if (!(item instanceof B2DataElementItem)) {
                throw new AnlbuException("Feld [Fixed Asset].[No_] in XML-Struktur nicht vorhanden.", 98);
            }
            // A null result fails with code 1, the same code used for a missing asset in anlget.
            Anlagenstatistik anlagenstatistik = port.read(((B2DataElementItem)item).toExternalString().trim());
            if (anlagenstatistik != null) {
                copyPojoToGrp(anlagenstatistik, resp.data, fn2wsMappingStatistik);
            } else {
                throw new AnlbuException("Keine Statistik zu Anlagegut vorhanden.", 1);
            }        	
        } else {
            throw new AnlbuException("Funktion nicht implementiert: " + opCode, 98);
        }
    	
        return resp;
    }

    /**
     * Initialisiert das Credential-Provider. Der Pfad muss in Abhaengigkeit der angefragten Ressource gesetzt
     * werden.
     *
     * @param provider Binding Provider.
     * @param wsService der Service WS.
     */
    private void initProvider(BindingProvider provider,
        String wsService)
        throws URISyntaxException {
        // Uses the scheme and port from the configuration; the overload below also accepts them as
        // parameters.
        initProvider(provider, wsScheme, wsPort, wsService);
    }

    private void initProvider(BindingProvider provider,
        String wsScheme,
        int wsPort,
        String wsService)
        throws URISyntaxException {
        // The path is wsPath, wsMandant and the page path joined without a separator. For example,
        // pfad "/ws/", mandant "M1" and "/Page/Anlage" give the path "/ws/M1/Page/Anlage", so any
        // slashes must be in the configured values. The multi-argument URI constructor quotes
        // characters that are not legal in a path.
        URI endPoint = new URI(wsScheme, null, wsHost, wsPort, wsPath+wsMandant+wsService, null, null);
        provider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endPoint.toString());
        
        // Authenticator.setDefault is JVM-wide, so each call replaces the default for all HTTP
        // connections in the process with one that answers with this instance's user and password.
        Authenticator.setDefault(new Authenticator() {
                @Override
                public PasswordAuthentication getPasswordAuthentication() {
                    B2Protocol.getInstance().info("PasswordAuthentication:");
                    B2Protocol.getInstance().info("  Type    : "+getRequestorType());
                    B2Protocol.getInstance().info("  Scheme  : "+getRequestingScheme());
                    B2Protocol.getInstance().info("  Prompt  : "+getRequestingPrompt());
                    B2Protocol.getInstance().info("  Url     : "+getRequestingURL());
                    B2Protocol.getInstance().info("  Username: "+wsUsername);
                    // A null user is sent as an empty name and a null password as an empty char
                    // array, so the callback never fails on missing credentials.
                    return new PasswordAuthentication(
                        wsUsername != null ? wsUsername : "",
                        wsPassword != null ? wsPassword.toCharArray() : new char[0]);
                }
        });
    }

    /**
     * Returns the field name for a xml object field for a given annotated field.
     *
     * @param annotatedClass
     * @param wsFieldName
     * @return
     */
    private String getFieldNameByAnnotation(Class<?> annotatedClass, String wsFieldName) {
        // Only fields declared in the class itself are searched, not inherited ones. The first
        // field whose @XmlElement name equals wsFieldName wins, and null means no such field.
        for (Field field : annotatedClass.getDeclaredFields()) {
            XmlElement xmlElement = field.getAnnotation(XmlElement.class);
            if (xmlElement != null && xmlElement.name().equals(wsFieldName)) {
                return field.getName();
            }
        }
        return null;
    }

    /**
     * Aufloesung des JavaBeans und Auslesen der Eigenschaften. Damit werden Request und Response initialisiert.
     *
     * @param pojo Bean
     * @param grp Item
     */
    private void copyPojoToGrp(Object pojo,
        B3DataGroupItem grp,
        Map<String,String> mapping) {

        B2Protocol.getInstance().info("==============================================================");
        B2Protocol.getInstance().info("MAPPING POJO => B3DataGroupItem");
        B2Protocol.getInstance().info("==============================================================");

        // getMethods returns public methods, including inherited ones such as getClass. Methods
        // with the same name collapse to one map entry, and the duplicate is logged.
        Map<String, Method> methodList = new HashMap<>();
        for (Method m : pojo.getClass().getMethods()) {
            if (m.getName().startsWith("get") || m.getName().startsWith("is")) {
                if (methodList.put(m.getName(), m) != null) {
                    B2Protocol.getInstance().info("Klasse " + pojo.getClass().getName() + ": Methode " + m.getName() + " doppelt definiert.");
                }
            }
        }

        // Struktur wird uebergeben.
        for (B2DataItem item : grp.getFields()) {
            // Only element items whose field name starts with "A" are copied. Other items in the
            // group keep their content.
            if (item instanceof B2DataElementItem && item.getFieldName().startsWith("A")) {
                try {
                    String ws = mapping.get(item.getFieldName());
                    if (ws != null) {
                        // The service field name is first resolved to the Java field name through
                        // its @XmlElement annotation. Without a match, the item is skipped with a
                        // logged message.
                        String fieldName = getFieldNameByAnnotation(pojo.getClass(), ws);
                        if (fieldName != null) {
                            // Die interne Map enthaelt alle Methoden des Bean. Im naechsten Schritt werden die Namen
                            // zusammengesetzt und ueber diese aufgesammelt.
                            String methodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                            // Getter lookup order: "get" plus the capitalized Java field name,
                            // then "is" plus it, then "get" and "is" plus the raw service name.
                            // For a Java field "anlagennr" the first try is "getAnlagennr".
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
                                // Die Instanz wird geholt.
                                Object result = m.invoke(pojo);
                                // Unterscheidung der unterstuetzten Typen.
                                if (result instanceof String) {
                                    ((B2DataElementItem) item).fromExternalString((String) result);
                                }
                                else if (result instanceof XMLGregorianCalendar) {
                                    if (item instanceof B2DataElementDateItem) {
                                        XMLGregorianCalendar cal = (XMLGregorianCalendar) result;
                                        // Years of 1000 or less leave the date item unchanged, so
                                        // such placeholder dates do not reach the dialog as real
                                        // dates.
                                        if (cal.getYear() > 1000) {
                                            DecimalFormat df = new DecimalFormat("00");
                                            // Builds the internal yyyyMMdd form. DecimalFormat
                                            // "00" pads to two digits, so month 3 and day 7 become
                                            // "03" and "07" after the four-digit year.
                                            String date = cal.getYear() + df.format(cal.getMonth()) + df.format(cal.getDay());
                                            ((B2DataElementDateItem) item).fromInternalString(date);
                                        }
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
                                    }
                                }
                                else if (result instanceof BigDecimal) {
                                    if (item instanceof B2DataElementDecimalItem) {
                                        ((B2DataElementDecimalItem) item).setContent((BigDecimal) result);
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
                                    }
                                }
                                else if (result instanceof Anlagenart) {
                                    // The enum's ordinal is stored, so the integer depends on the
                                    // constant order of the generated enum. The first constant is
                                    // 0.
                                    if (item instanceof B2DataElementIntegerItem) {
                                        ((B2DataElementIntegerItem) item).setContent(((Anlagenart) result).ordinal());
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
                                    }
                                }
                                else if (result instanceof de.ixnovo.info.web19.AnlageCreate.Anlagenart) {
                                    if (item instanceof B2DataElementIntegerItem) {
                                        ((B2DataElementIntegerItem) item).setContent(((de.ixnovo.info.web19.AnlageCreate.Anlagenart) result).ordinal());
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
                                    }
                                }
                                else if (result instanceof Boolean) {
                                    // A Boolean fills an integer item as 1 or 0, or a boolean item
                                    // directly. A null result, or a type not listed here, leaves
                                    // the item unchanged but is still logged below.
                                    if (item instanceof B2DataElementIntegerItem) {
                                        ((B2DataElementIntegerItem) item).setContent((Boolean) result ? 1 : 0);
                                    }
                                    else if (item instanceof B2DataElementBooleanItem) {
                                        ((B2DataElementBooleanItem) item).setContent((Boolean) result);
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
                                    }
                                }
                                // Logs the item's external value, which shows the old content when
                                // nothing was assigned.
                                B2Protocol.getInstance().info("Field: " + item.getFieldName() + "/" + ws + " = " + ((B2DataElementItem) item).toExternalString());
                            }
                            else {
                                throw new IllegalArgumentException("Methode " + methodName + " nicht vorhanden.");
                            }
                        }
                        else {
                            throw new IllegalArgumentException("Feld " + ws + " nicht vorhanden.");
                        }
                    }
                    else {
                        throw new IllegalArgumentException("Kein Mapping vorhanden.");
                    }
                }
                catch (Exception e) {
                    // Every problem with one field, including reflection and conversion errors, is
                    // logged and skipped, so the remaining fields are still copied.
                    B2Protocol.getInstance().info("Field: " + item.getFieldName() + " => " + e.getMessage());
                }
            }
        }
    }

    /**
     * Auslesen der B3DataGroupItem-Struktur und Mapping der Eigenschaften in den JavaBean.
     *
     * @param grp B3 Item.
     * @param pojo JavaBean
     */
    private void copyGrpToPojo(B3DataGroupItem grp,
        Object pojo,
        Map<String,String> mapping) {

        B2Protocol.getInstance().info("==============================================================");
        B2Protocol.getInstance().info("MAPPING B3DataGroupItem => POJO");
        B2Protocol.getInstance().info("==============================================================");
        // Collects public methods starting with "set". Same-named setters collapse to one map
        // entry, and the duplicate is logged.
        Map<String, Method> methodList = new HashMap<>();
        for (Method m : pojo.getClass().getMethods()) {
            if (m.getName().startsWith("set")) {
                if (methodList.put(m.getName(), m) != null) {
                    B2Protocol.getInstance().info("Klasse " + pojo.getClass().getName() + ": Methode " + m.getName() + " doppelt definiert.");
                }
            }
        }

        for (B2DataItem item : grp.getFields()) {
            // Same selection as copyPojoToGrp: only element items whose field name starts with
            // "A".
            if (item instanceof B2DataElementItem && item.getFieldName().startsWith("A")) {
                try {
                    String ws = mapping.get(item.getFieldName());
                    if (ws != null) {
                        /**
                         * Das ws-Feld wird anhand der Annotation gesucht. Die Ermittlung der Methode erfolgt zunaechst
                         * mit dem ermittelten Feldnamen und danach ueber das Ausgangsfeld. Wenn dies auch nicht zur
                         * Findung der Methode gefuehrt werden konnte, erfolgt eine Fehlermeldung.
                         */
                        String fieldName = getFieldNameByAnnotation(pojo.getClass(), ws);
                        if (fieldName != null) {
                            B2Protocol.getInstance().info("Field: " + item.getFieldName() + "/" + ws + " = " + ((B2DataElementItem) item).toExternalString());
                            // Setter lookup order: "set" plus the capitalized Java field name,
                            // then "set" plus the raw service name. If neither exists, the item is
                            // logged and skipped.
                            String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                            Method m = methodList.get(methodName);
                            if (m == null) {
                                methodName = "set" + ws;
                                m = methodList.get(methodName);
                            }
                            if (m != null) {
                                // Parameter den Typen zuordnen
                                Object param = null;
                                Class<?>[] parameterTypes = m.getParameterTypes();
                                // Only single-argument setters are accepted. The parameter's
                                // declared type chooses the conversion below.
                                if (parameterTypes.length != 1) {
                                    throw new IllegalArgumentException("Falsche Parameteranzahl f\u00fcr Methode " + m.getName() + " (" + parameterTypes.length + " Parameter)");
                                }
                                // Strings are sent in external form with surrounding spaces
                                // trimmed.
                                if (parameterTypes[0] == String.class) {
                                    param = ((B2DataElementItem) item).toExternalString().trim();
                                }
                                else if (parameterTypes[0] == XMLGregorianCalendar.class) {
                                    if (item instanceof B2DataElementDateItem) {
                                        //
                                        // Wenn das Item leer ist wird null zurueckgeliefert.
                                        //
                                        if (!item.isContentEmpty()) {
                                            // The internal date form is yyyyMMdd, split at 4, 6
                                            // and 8. An empty date item keeps param null, so the
                                            // setter is called with null.
                                            String d = ((B2DataElementItem) item).toInternalString();
                                            int year = Integer.valueOf(d.substring(0, 4));
                                            int month = Integer.valueOf(d.substring(4, 6));
                                            int day = Integer.valueOf(d.substring(6, 8));
                                            XMLGregorianCalendar cal = DatatypeFactory.newInstance().newXMLGregorianCalendarDate(
                                                year, month, day,
                                                DatatypeConstants.FIELD_UNDEFINED);
                                            param = cal;
                                        }
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
                                    }
                                }
                                else if (parameterTypes[0] == BigDecimal.class) {
                                    // Decimal content is passed as it is.
                                    if (item instanceof B2DataElementDecimalItem) {
                                        param = ((B2DataElementDecimalItem) item).getContent();
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
                                    }
                                }
                                else if (parameterTypes[0] == Integer.class) {
                                    // intValue drops the fraction, so 12.7 becomes 12.
                                    if (item instanceof B2DataElementDecimalItem) {
                                        param = ((B2DataElementDecimalItem) item).getContent().intValue();
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
                                    }
                                }
                                else if (parameterTypes[0] == Anlagenart.class) {
                                    if (item instanceof B2DataElementIntegerItem) {
                                        // The integer is used as an index into values(), the
                                        // reverse of the ordinal written by copyPojoToGrp. An
                                        // index out of range throws, and the field is logged and
                                        // skipped.
                                        param = Anlagenart.values()[((B2DataElementIntegerItem) item).getContent()];
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
                                    }
                                }
                                else if (parameterTypes[0] == de.ixnovo.info.web19.AnlageCreate.Anlagenart.class) {
                                    if (item instanceof B2DataElementIntegerItem) {
                                        param = de.ixnovo.info.web19.AnlageCreate.Anlagenart.values()[((B2DataElementIntegerItem) item).getContent()];
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
                                    }
                                }
                                else if (parameterTypes[0] == Boolean.class) {
                                    // Only 1 gives true; 0, 2 or any other integer gives false.
                                    if (item instanceof B2DataElementIntegerItem) {
                                        param = ((B2DataElementIntegerItem) item).getContent() == 1;
                                    }
                                    else if (item instanceof B2DataElementBooleanItem) {
                                        param = ((B2DataElementBooleanItem) item).getContent();
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
                                    }
                                }
                                else if (parameterTypes[0] == AfAMethode.class) {
                                    if (item instanceof B2DataElementStringItem) {
                                        // An empty choice maps to KEINE_AF_A_METHODE. Otherwise
                                        // the trimmed text must match an afaMethodeMapping key
                                        // exactly, so "Degressiv 1" gives DECLINING_BALANCE_1, and
                                        // an unknown text is logged and skipped.
                                        if (item.isContentEmpty()) {
                                            param = AfAMethode.KEINE_AF_A_METHODE;
                                        } else {
                                            param = afaMethodeMapping.get(item.toString().trim());
                                            if(param==null){
                                                throw new IllegalArgumentException("Ung\u00fcltige AfA-Methode: " + item.toString().trim());
                                            }
                                        }
                                    }
                                    else {
                                        throw new IllegalArgumentException("Ung\u00fcltiger Quell-Feldtyp f\u00fcr Ziel-Parametertyp" +
                                            " (" + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
                                    }
                                }
                                else {
                                    throw new IllegalArgumentException("Ung\u00fcltiger Parametertyp f\u00fcr Methode " + m.getName()
                                        + " (" + parameterTypes[0].getSimpleName() + ")");
                                }
                                // Methode setzen
                                m.invoke(pojo, param);
                            }
                            else {
                                throw new IllegalArgumentException("Methode " + methodName + " nicht vorhanden.");
                            }
                        }
                        else {
                            throw new IllegalArgumentException("Feld " + ws + " nicht vorhanden.");
                        }
                    }
                    else {
                        throw new IllegalArgumentException("Kein Mapping vorhanden.");
                    }
                }
                catch (Exception e) {
                    B2Protocol.getInstance().info("Field: " + item.getFieldName() + " => " + e.getMessage());
                }
            }
        }
    }
}
