package de.ixnovo.Kai;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.Kai.cache.AbiBereichCache;
import de.ixnovo.Kai.cache.AbiStammCache;
import de.ixnovo.Kai.cache.AnlTableauCache;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.ConnectionCache;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.EtiLayCache;
import de.ixnovo.Kai.cache.EtiPosCache;
import de.ixnovo.Kai.cache.EtiTypCache;
import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.InvNumCache;
import de.ixnovo.Kai.cache.LayoutCache;
import de.ixnovo.Kai.cache.MengeneinheitCache;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.TabellenCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaUser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.MsgPrefix3;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.data.DtaServerMetaData;
import de.ixnovo.Kai.exception.MandantenSperreException;
import de.ixnovo.Kai.server.KaiAppCtx;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.logging.Level;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrikData;
import de.ixnovo.Kai.data.DtaRubrikPKey;
import de.ixnovo.Kai.data.DtaStapelData;
import de.ixnovo.Kai.data.DtaStapelPKey;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Kai.data.DtaInvNum;
import de.ixnovo.Kai.data.DtaStapel;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.utils.TableKeyKonverterInfo;
import de.ixnovo.Kai.data.DtaTabellenData;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.Kai.data.DtaMeldeClientConfig;
import de.ixnovo.Kai.data.DtaFreeItemData;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisPKey;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvFremdSKey;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaInvTmpData;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaZaehlListeData;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiBereichData;
import de.ixnovo.Kai.data.DtaAbiBereichPKey;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAbiStammData;
import de.ixnovo.Kai.data.DtaRaumListeData;
import de.ixnovo.Kai.data.DtaRaumListePKey;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGangChkSum;
import de.ixnovo.Kai.data.DtaGangData;
import de.ixnovo.Kai.data.DtaResID;
import de.ixnovo.Kai.data.DtaResIDPKey;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.data.DtaInvFoto;
import de.ixnovo.Kai.data.DtaInvSammelPKey;
import de.ixnovo.Kai.data.DtaInvSammelPutData;
import de.ixnovo.Kai.data.DtaInvSammelPutRequest;
import de.ixnovo.Kai.data.DtaInvSammelPutResponse;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHisDetailData;
import de.ixnovo.Kai.data.DtaInvFotoPKey;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.data.DtaHTypeData;
import de.ixnovo.Kai.data.DtaHTypePKey;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaOrgEinheitPKey;
import de.ixnovo.Kai.data.DtaUTypeData;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaOrgEinheitData;
import de.ixnovo.Kai.data.DtaBereichData;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaEtiTypData;
import de.ixnovo.Kai.data.DtaEtiTypPKey;
import de.ixnovo.Kai.data.DtaEtiLayData;
import de.ixnovo.Kai.data.DtaEtiLayPKey;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiPosData;
import de.ixnovo.Kai.data.DtaEtiPosPKey;
import de.ixnovo.Kai.data.DtaLayoutDef;
import de.ixnovo.Kai.data.DtaLayoutDefData;
import de.ixnovo.Kai.data.DtaLayoutDefPKey;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.Kai.data.DtaConnectionData;
import de.ixnovo.Kai.data.DtaConnectionPKey;
import de.ixnovo.Kai.data.DtaConnectionSKey01;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaPermPKey;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaGebaeudeData;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaEtageData;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.data.DtaMengenEinheitData;
import de.ixnovo.Kai.data.DtaMengenEinheitPKey;
import de.ixnovo.Kai.data.DtaRaumData;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaAnlTabData;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaAnlTabFieldData;
import de.ixnovo.Kai.data.DtaAnlTabFieldPKey;
import de.ixnovo.Kai.data.DtaAnlTabPKey;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaBewegungenPutResponse;
import de.ixnovo.Kai.exception.FieldValidationException;
import java.text.DecimalFormat;
import de.ixnovo.Kai.data.DtaBewColValue;
import de.ixnovo.Kai.data.DtaBewegungenPKey;
import de.ixnovo.Kai.data.DtaFileRequest;
import de.ixnovo.Kai.data.DtaFileResponse;
import de.ixnovo.Kai.data.DtaZaehlListe;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import de.ixnovo.Kai.data.DtaErgListePKey;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.data.DtaDownloadSuppRequest;
import de.ixnovo.Kai.data.DtaDownloadSuppResponse;
import de.ixnovo.Kai.data.DtaSupportPackage;
import de.ixnovo.Kai.data.DtaSupportPackageRequest;
import java.io.FilenameFilter;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import de.ixnovo.Kai.data.DtaInvStatistik;
import de.ixnovo.Kai.data.DtaInvStatistikPKey;
import de.ixnovo.Kai.data.DtaJournal;
import de.ixnovo.Kai.data.DtaJournalDetail;
import de.ixnovo.Kai.data.DtaJournalPKey;
import de.ixnovo.Kai.data.DtaJournalSKey01;
import de.ixnovo.Kai.data.DtaSupportFileData;
import java.text.ParseException;
import de.ixnovo.Kai.data.DtaInvFotoGetReq;
import de.ixnovo.Kai.data.DtaInvFotoGetResp;
import de.ixnovo.Kai.data.DtaInvFotoPutReq;
import de.ixnovo.Kai.data.DtaInvFotoPutResp;
import de.ixnovo.Kai.data.DtaInvFotoTmp;
import de.ixnovo.Kai.data.DtaInvFotoTmpGetReq;
import de.ixnovo.Kai.data.DtaInvFotoTmpPutReq;
import de.ixnovo.Kai.freeItems.FormelParser;
import java.util.Iterator;
import de.ixnovo.Kai.data.DtaSuchFelder;
import de.ixnovo.Kai.data.DtaPermData;
import de.ixnovo.Kai.data.DtaBewColValuePKey;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import java.math.BigDecimal;
import de.ixnovo.Kai.data.DtaMandantData;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.LizenzFeatureMain;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.shared.exception.LizenzException;
import java.io.BufferedInputStream;

public class Application extends AbstractApplication implements B3MessageListener {


    /**
     * Cache names are the simple class names, so renaming a cache class changes its key in
     * MANDANTEN_CACHE_NAMES.
     */
    public static final String ABBIBEREICH_CACHENAME = AbiBereichCache.class.getSimpleName();
    public static final String ABISTAMM_CACHENAME = AbiStammCache.class.getSimpleName();
    public static final String ANLTAB_CACHENAME = AnlTableauCache.class.getSimpleName();
    public static final String ANLTABFIELDS_CACHENAME = AnlTableauFieldCache.class.getSimpleName();
    public static final String BEREICH_CACHENAME = BereichCache.class.getSimpleName();
    public static final String CONNECTION_CACHENAME = ConnectionCache.class.getSimpleName();
    public static final String ETAGE_CACHENAME = EtageCache.class.getSimpleName();
    public static final String ETITYP_CACHENAME = EtiTypCache.class.getSimpleName();
    public static final String ETILAY_CACHENAME = EtiLayCache.class.getSimpleName();
    public static final String ETIPOS_CACHENAME = EtiPosCache.class.getSimpleName();
    public static final String FREEITEMSDEF_CACHENAME = FreeItemCache.class.getSimpleName();
    public static final String GANGLISTE_CACHENAME = GangCache.class.getSimpleName();
    public static final String GEBAEUDE_CACHENAME = GebaeudeCache.class.getSimpleName();
    public static final String LAYOUT_CACHENAME = LayoutCache.class.getSimpleName();
    public static final String HAUPTTYPEN_CACHENAME = HTypenCache.class.getSimpleName();
    public static final String MENGENEINHEITEN_CACHENAME = MengeneinheitCache.class.getSimpleName();
    public static final String ORGEINHEITEN_CACHENAME = OrgeinheitCache.class.getSimpleName();
    public static final String RAUM_CACHENAME = RaumCache.class.getSimpleName();
    public static final String RAUMLISTE_CACHENAME = RaumListeCache.class.getSimpleName();
    /**
     * RUBRIK_CACHENAME and STAPEL_CACHENAME take each other's names, RubrikCache's simple name
     * being stored under STAPEL; the map below uses these constants, so the key to table-group
     * pairing follows the constant names, not the class names.
     */
    public static final String RUBRIK_CACHENAME = "StapelCache";
	/**
	 * The stack cache name is the RubrikCache class name; the rubric operations above raise the
	 * separate name "StapelCache".
	 */
    public static final String STAPEL_CACHENAME = RubrikCache.class.getSimpleName();
    public static final String TABELLEN_CACHENAME = TabellenCache.class.getSimpleName();
    public static final String UNTERTYPEN_CACHENAME = UTypenCache.class.getSimpleName();
    public static final String ZAEHLLISTE_CACHENAME = ZaehllisteCache.class.getSimpleName();
    public static final String INVNUM_CACHENAME = InvNumCache.class.getSimpleName();
    public static final String MUSTER_CACHENAME = "MusterCache";

    public static final Map<String, String> MANDANTEN_CACHE_NAMES = new HashMap<>();
    public static final List<String> GLOBAL_CACHE_NAMES = new ArrayList<>();

    // cache name -> table group whose changes invalidate the cache
    static {
        MANDANTEN_CACHE_NAMES.put(ABBIBEREICH_CACHENAME, "ABIBEREICH");
        MANDANTEN_CACHE_NAMES.put(ABISTAMM_CACHENAME, "ABISTAMM");
        MANDANTEN_CACHE_NAMES.put(ANLTAB_CACHENAME, "ANLAGENTABLEAU");
        MANDANTEN_CACHE_NAMES.put(ANLTABFIELDS_CACHENAME, "ANLAGENTABLEAU");
        MANDANTEN_CACHE_NAMES.put(BEREICH_CACHENAME, "ORGEINHEITEN");
        MANDANTEN_CACHE_NAMES.put(CONNECTION_CACHENAME, "CONNECTION");
        MANDANTEN_CACHE_NAMES.put(ETAGE_CACHENAME, "STANDORTE");
        MANDANTEN_CACHE_NAMES.put(ETITYP_CACHENAME, "ETIKETTEN");
        MANDANTEN_CACHE_NAMES.put(ETILAY_CACHENAME, "ETIKETTEN");
        MANDANTEN_CACHE_NAMES.put(ETIPOS_CACHENAME, "ETIKETTEN");
        MANDANTEN_CACHE_NAMES.put(FREEITEMSDEF_CACHENAME, "FREIFELDDEF");
        MANDANTEN_CACHE_NAMES.put(GANGLISTE_CACHENAME, "GANGLISTE");
        MANDANTEN_CACHE_NAMES.put(GEBAEUDE_CACHENAME, "STANDORTE");
        MANDANTEN_CACHE_NAMES.put(LAYOUT_CACHENAME, "NOCACHE");
        MANDANTEN_CACHE_NAMES.put(HAUPTTYPEN_CACHENAME, "TYPEN");
        MANDANTEN_CACHE_NAMES.put(INVNUM_CACHENAME, "INVENTAR");
        MANDANTEN_CACHE_NAMES.put(MENGENEINHEITEN_CACHENAME, "MENGENEINHEITEN");
        MANDANTEN_CACHE_NAMES.put(MUSTER_CACHENAME, "MUSTER");
        MANDANTEN_CACHE_NAMES.put(ORGEINHEITEN_CACHENAME, "ORGEINHEITEN");
        MANDANTEN_CACHE_NAMES.put(RAUM_CACHENAME, "STANDORTE");
        MANDANTEN_CACHE_NAMES.put(RAUMLISTE_CACHENAME, "RAUMLISTE");
        MANDANTEN_CACHE_NAMES.put(RUBRIK_CACHENAME, "RUBRIKEN");
        MANDANTEN_CACHE_NAMES.put(STAPEL_CACHENAME, "STAPEL");
        MANDANTEN_CACHE_NAMES.put(TABELLEN_CACHENAME, "TABELLEN");
        MANDANTEN_CACHE_NAMES.put(UNTERTYPEN_CACHENAME, "TYPEN");
        MANDANTEN_CACHE_NAMES.put(ZAEHLLISTE_CACHENAME, "ZAEHLLISTE");
    }

    /**
     * Static fields are shared by every Application instance in the JVM, while the ThreadLocal
     * fields below are per instance and per thread.
     */
    private static int masterCacheVersion = 0;
    private static Map<String, Map<String, Integer>> cacheVersions = new HashMap<>();
    private static Set<String> isKaiDBChecked = new HashSet<>();
    private static Set<String> isKaiDBCheckedIsRunning = new HashSet<>();

    private Properties serverProperties;
    private AbstractSql sql;
    private JournalWorker journalWorker;

    private static final int BUKREIS = 0;
    private static final int BUKREISVATER = 1;
    private static final int BUKREISKINDER = 2;
    private static final int BUKREISALLE = 3;
    private int dbVersion;

    /* aktuell angemeldeter Nutzer*/

    private ThreadLocal<String> actUser = new ThreadLocal<>();
    private ThreadLocal<String> messageTextThreadLocal = new ThreadLocal<>();
    private ThreadLocal<Integer> returnCodeThreadLocal = new ThreadLocal<>();

    private static Map<String, Thread> supportPackagerThreads = new HashMap<>();

    private ThreadLocal<Map<String, Map<String, FreeItem>>> fiCacheThreadLocal = new ThreadLocal<>();
    private ThreadLocal<Map<String, Map<String, DtaFreeItem>>> fiDefCacheThreadLocal = new ThreadLocal<>();
    private ThreadLocal<Map<String, Map<String, DtaRubrik>>> rubrikCacheThreadLocal = new ThreadLocal<>();
    private ThreadLocal<Map<String, Map<String, DtaTabellen>>> tabCacheThreadLocal = new ThreadLocal<>();
	
	/**
	 * This cache lives per thread and is never cleared in this class, so permission changes are
	 * not seen by a thread that has already loaded them.
	 */
    private ThreadLocal<Map<String, TreeMap<String, DtaPerm>>> permCacheThreadLocal = new ThreadLocal<>();

	/**
	 * Each thread keeps its own user map, so no locking is needed; entries live as long as the
	 * thread and are never evicted here.
	 */
    private ThreadLocal<Map<String, DtaUser>> userCacheThreadLocal = new ThreadLocal<>();

    private Lizenz lizenz;
    private ServiceProvider serviceProvider;

    static {
        B2Protocol.getInstance().severe("Kai Server (Version 02.03" + Methods.getImplVersion() + ")");
    }

    private static int STAT_ALL = 0;
    private static int STAT_COUNTED = 1;
    private static int STAT_NOTCOUNTED = 2;
    private static int STAT_READY = 3;
    private static int STAT_NOTREADY = 4;
    private static int STAT_UNBEKANNT = 5;
    private static int STAT_ABGANG = 6;
    private static int STAT_UNGEKLAERT = 7;
    private static int STAT_NEU = 8;
    private static int STAT_IGNORED = 9;
    private static int STAT_NEUIGNORED = 10;

    private static Map<String, String> sapDepAreaList = new HashMap<>();

    static {
		sapDepAreaList = new HashMap<>();
		sapDepAreaList.put("A0359", "01");
		sapDepAreaList.put("A0409", "20");
		sapDepAreaList.put("A0459", "21");
		sapDepAreaList.put("A0509", "11");
		sapDepAreaList.put("A0559", "51");
		sapDepAreaList.put("A0609", "56");
		sapDepAreaList.put("A0659", "71");
		sapDepAreaList.put("A0709", "02");
		sapDepAreaList.put("A0759", "15");
	}

    private void setMessageText(String messageText) {
        messageTextThreadLocal.set(messageText);
    }

    /**
     * An unset message reads as an empty string, so callers need not check for null.
     */
    private String getMessageText() {
        if (messageTextThreadLocal.get() == null) {
            return "";
        }
        return messageTextThreadLocal.get();
    }

    private void setReturnCode(int returnCode) {
        returnCodeThreadLocal.set(returnCode);
    }

    /**
     * An unset return code reads as 0.
     */
    private int getReturnCode() {
        if (returnCodeThreadLocal.get() == null) {
            return 0;
        }
        return returnCodeThreadLocal.get();
    }

    @Override
    public void init(Properties props) throws Exception {
        this.serverProperties = props;

        String dbClass = serverProperties.getProperty("Kai_dbClass");
        String dbName = serverProperties.getProperty("Kai_dbName");
        String dbUser = serverProperties.getProperty("Kai_dbUser");
        String dbPassword = serverProperties.getProperty("Kai_dbPassword");
        String dbSchema = serverProperties.getProperty("Kai_dbSchema");
		String dbScriptRes = serverProperties.getProperty("Kai_dbScriptDir", "/db") + "/create.sql";
        try {
            // The database class is looked up by simple name inside de.ixnovo.halloServer, so
            // Kai_dbClass must name a class there that has a static getInstance(name, schema,
            // user, password).
            Class<?> cl = Class.forName("de.ixnovo.halloServer." + dbClass);
            Method m = cl.getMethod("getInstance", String.class, String.class, String.class, String.class);
            this.sql = (AbstractSql) m.invoke(null, dbName, dbSchema, dbUser, dbPassword);
        } catch (ClassNotFoundException cnfe) {
            throw new RuntimeException("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnfe);
        } catch (InvocationTargetException ite) {
            StringBuffer message = new StringBuffer();
            message.append("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.");
            Throwable t = ite.getTargetException();
            if (t != null) {
                // report the innermost cause
                while (true) {
                    if (t.getCause() == null)
                        break;
                    if (t == t.getCause())
                        break;
                    t = t.getCause();
                }
                message.append(" \n").append(t.getMessage());
                throw new RuntimeException(message.toString(), t);
            } else {
                throw new RuntimeException(message.toString(), ite);
            }
        } catch (Exception e) {
            // Any other reflection failure, such as a missing getInstance method or a wrong return
            // type, is reported as a configuration error.
            throw new RuntimeException("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(), e);
        }

        // the database schema is checked only once per database and JVM
        synchronized (Application.class) {
            // The check and the claim happen under one class lock, so only one instance per
            // database key starts the schema check; a second instance arriving while it runs fails
            // fast instead of waiting or checking twice.
            if (isKaiDBCheckedIsRunning.contains(dbClass + dbName)) {
                throw new Exception("Datenbank-Tabellen werden gerade aktualisiert.");
            } else if (!isKaiDBChecked.contains(dbClass + dbName)) {
                isKaiDBCheckedIsRunning.add(dbClass + dbName);
            }
        }

        // This read is outside the lock: an instance that did not claim the key but finds it
        // unchecked would also enter here, so the claim above is what keeps concurrent checks
        // apart.
        if (!isKaiDBChecked.contains(dbClass + dbName)) {
            // The key is marked as checked before the check runs and is removed again on failure,
            // so a failed check is retried by the next init for the same database.
            isKaiDBChecked.add(dbClass + dbName);
            try {
				sql.checkDBVersion(dbScriptRes, "btfsystem", "dbversion", null);
                if (serverProperties.getProperty("Abgekoppelt", "false").equalsIgnoreCase("true")) {
                    sql.executeUpdate(
                            "delete from benutzer where mandant=? and userid='KAI' and passwd like '5XUCGUHW%'"
                            , new Object[]{""});
                }
            } catch (Exception e) {
                isKaiDBChecked.remove(dbClass + dbName);
                B2Protocol.getInstance().error(e);
                throw e;
            } finally {
                // The running marker is always cleared, success or failure, so a failed check
                // never leaves later inits rejected with "being updated".
                isKaiDBCheckedIsRunning.remove(dbClass + dbName);
            }
        }
        // The version is read on every init, not only when the schema was checked, so each
        // instance holds the current value; if btfsystem has no row, dbVersion stays 0.
        ResultSet rs = this.sql.executeQuery("select dbversion from btfsystem ", null);
        try {
            if (rs.next()) {
                this.dbVersion = rs.getInt(1);
            }
        } finally {
            sql.close(rs);
        }
        this.journalWorker = new JournalWorker(this.sql);
        // The service provider is passed in through the same Properties object, not as a string
        // property, and init fails without it after the database is already open.
        this.serviceProvider = (ServiceProvider) props.get("serviceProvider");
        if (this.serviceProvider == null) {
            throw new RuntimeException("NO SERVICEPROVIDER!!!");
        }
    }

    @Override
    public void destroy() throws Exception {
        // Each resource is nulled after shutdown, so a second destroy call does nothing.
        if (this.journalWorker != null) {
            this.journalWorker.shutdown();
            this.journalWorker = null;
        }
        if (this.sql != null) {
            this.sql.shutdown();
            this.sql = null;
        }
    }

    /**
     * Only the calling thread's per-request caches are cleared; other threads keep theirs.
     */
    private synchronized void clearCaches() {
        fiCacheThreadLocal.set(null);
        fiDefCacheThreadLocal.set(null);
        rubrikCacheThreadLocal.set(null);
        tabCacheThreadLocal.set(null);
        permCacheThreadLocal.set(null);
        userCacheThreadLocal.set(null);
    }

    @Override
    public B2DataGroupItem createErrorMessagePrefix(String rc, String msg) {
        MsgPrefix3 result = new MsgPrefix3();
        result.returnCode.setContent(rc);
        result.fehlermeldung.setContent(msg);
        return result;
    }

    /**
     * Hauptmethode für die Abarbeitung der Pakete. In dieser Methode werden
     * die eigentlichen Applikationen aufgerufen.
     *
     * @param request der Paketinhalt
     * @param response hier wird der Rückgabepaketinhalt hinterlegt
     */
    @Override
    public void execute(B2ByteBuffer request, B2ByteBuffer response) throws Exception
    {
        B2DataItem messageResponse = null;
        MsgPrefix3 messagePrefix = new MsgPrefix3();
        messagePrefix.liesDich(request);
        if ( !(messagePrefix.versionNumber.toString().trim().equals("02.03")))
        {
            messagePrefix.returnCode.setContent("90");
            messagePrefix.fehlermeldung.fromExternalString("Software-Versionen unterschiedlich (Server: 02.03 / Client: "
                    + messagePrefix.versionNumber.toString().trim() + ")");
            messagePrefix.versionNumber.setContent("02.03");
            messagePrefix.schreibDich(response);
            return;
        }
        setReturnCode(0);
        setMessageText("");
        String tranZustand = messagePrefix.tranZustand.toString().trim();
        String opCode = messagePrefix.opeCode.toString().trim();
        String userID = messagePrefix.userID.toString().trim();
        actUser.set(userID);

        clearCaches();

        // start
        B2Protocol.getInstance().startTimer(Level.INFO, userID + ": " + tranZustand + "/" + opCode);

        try
        {
            if ( tranZustand.equals("META") )
                messageResponse = meta(request, opCode, userID);
            else if ( tranZustand.equals("CACHE") )
                messageResponse = cache(request, opCode);
            else if ( tranZustand.equals("MCLPUT") )
                messageResponse = mclput(request, opCode);
            else if ( tranZustand.equals("MCLGET") )
                messageResponse = mclget(request, opCode);
            else if ( tranZustand.equals("FIDQRY") )
                messageResponse = fidqry(request, opCode);
            else if ( tranZustand.equals("FIDGET") )
                messageResponse = fidget(request, opCode);
            else if ( tranZustand.equals("FIDPUT") )
                messageResponse = fidput(request, opCode, userID);
            else if ( tranZustand.equals("HISPUT") )
                messageResponse = hisput(request, opCode, userID);
            else if ( tranZustand.equals("HISQRY") )
                messageResponse = hisqry(request, opCode);
            else if ( tranZustand.equals("HIDQRY") )
                messageResponse = hidqry(request, opCode);
            else if ( tranZustand.equals("INVGET") )
                synchronized (Application.class) {
                    messageResponse = invget(request, opCode, userID);
                }
            else if ( tranZustand.equals("INVPUT") ) {
                synchronized (Application.class) {
                    messageResponse = invput(request, opCode, userID);
                }
            } else if ( tranZustand.equals("INVCHG") ) {
                synchronized (Application.class) {
                    messageResponse = invchg(request, opCode, userID);
                }
            } else if ( tranZustand.equals("INVQRY") ) {
                messageResponse = invqry(request, opCode, userID);
            } else if ( tranZustand.equals("INVTMPQRY") ) {
                messageResponse = invtmpqry(request, opCode);
            } else if ( tranZustand.equals("INVTMPGET") ) {
                messageResponse = invtmpget(request, opCode, userID);
            } else if ( tranZustand.equals("INVTMPPUT") ) {
                synchronized (Application.class) {
                    messageResponse = invtmpput(request, opCode, userID);
                }
            } else if ( tranZustand.equals("REORG") ) {
                messageResponse = reorg(request, opCode, userID);
            } else if ( tranZustand.equals("ZLSTQRY") ) {
                messageResponse = zlstqry(request, opCode);
            } else if ( tranZustand.equals("ZLSTPUT") ) {
                synchronized (Application.class) {
                    messageResponse = zlstput(request, opCode);
                }
            } else if ( tranZustand.equals("ELSTQRY") ) {
                messageResponse = elstqry(request, opCode);
            } else if ( tranZustand.equals("ELSTPUT") ) {
                messageResponse = elstput(request, opCode, userID);
            } else if ( tranZustand.equals("RLSTPUT") ) {
                messageResponse = rlstput(request, opCode);
            } else if ( tranZustand.equals("RLSTQRY") ) {
                messageResponse = rlstqry(request, opCode);
            } else if ( tranZustand.equals("ABISTAT") ) {
                messageResponse = abistatus(request, opCode, userID);
            } else if ( tranZustand.equals("ABIQRY") ) {
                messageResponse = abiqry(request, opCode, userID);
            } else if ( tranZustand.equals("ABIPUT") ) {
                messageResponse = abiput(request, opCode, userID);
            } else if ( tranZustand.equals("ABIGET") ) {
                messageResponse = abiget(request, opCode);
            } else if ( tranZustand.equals("ABBQRY") ) {
                messageResponse = abbqry(request, opCode);
            } else if ( tranZustand.equals("ABBPUT") ) {
                messageResponse = abbput(request, opCode, userID);
            } else if ( tranZustand.equals("GANGQRY") ) {
                messageResponse = gangqry(request, opCode);
            } else if ( tranZustand.equals("GANGGET") ) {
                messageResponse = gangget(request, opCode);
            } else if ( tranZustand.equals("GANGPUT") ) {
                messageResponse = gangput(request, opCode, userID);
            } else if ( tranZustand.equals("HTYQRY") ) {
                messageResponse = htyqry(request, opCode);
            } else if ( tranZustand.equals("HTYGET") ) {
                messageResponse = htyget(request, opCode);
            } else if ( tranZustand.equals("HTYPUT") ) {
                messageResponse = htyput(request, opCode, userID);
            } else if ( tranZustand.equals("UTYQRY") ) {
                messageResponse = utyqry(request, opCode);
            } else if ( tranZustand.equals("UTYGET") ) {
                messageResponse = utyget(request, opCode);
            } else if ( tranZustand.equals("UTYPUT") ) {
                messageResponse = utyput(request, opCode, userID);
            } else if ( tranZustand.equals("MENQRY") ) {
                messageResponse = menqry(request, opCode);
            } else if ( tranZustand.equals("MENGET") ) {
                messageResponse = menget(request, opCode);
            } else if ( tranZustand.equals("MENPUT") ) {
                messageResponse = menput(request, opCode, userID);
            } else if ( tranZustand.equals("RBKQRY") ) {
                messageResponse = rbkqry(request, opCode);
            } else if ( tranZustand.equals("RBKPUT") ) {
                messageResponse = rbkput(request, opCode, userID);
            } else if ( tranZustand.equals("GEBQRY") ) {
                messageResponse = gebqry(request, opCode);
            } else if ( tranZustand.equals("GEBGET") ) {
                messageResponse = gebget(request, opCode);
            } else if ( tranZustand.equals("GEBPUT") ) {
                messageResponse = gebput(request, opCode, userID);
            } else if ( tranZustand.equals("ETAQRY") ) {
                messageResponse = etaqry(request, opCode);
            } else if ( tranZustand.equals("ETAGET") ) {
                messageResponse = etaget(request, opCode);
            } else if ( tranZustand.equals("ETAPUT") ) {
                messageResponse = etaput(request, opCode, userID);
            } else if ( tranZustand.equals("RAUQRY") ) {
                messageResponse = rauqry(request, opCode);
            } else if ( tranZustand.equals("RAUGET") ) {
                messageResponse = rauget(request, opCode);
            } else if ( tranZustand.equals("RAUPUT") ) {
                messageResponse = rauput(request, opCode, userID);
            } else if ( tranZustand.equals("MUSQRY") ) {
                messageResponse = musqry(request, opCode);
            } else if ( tranZustand.equals("ORGQRY") ) {
                messageResponse = orgqry(request, opCode, userID);
            } else if ( tranZustand.equals("ORGGET") ) {
                messageResponse = orgget(request, opCode, userID);
            } else if ( tranZustand.equals("ORGPUT") ) {
                messageResponse = orgput(request, opCode, userID);
            } else if ( tranZustand.equals("BERQRY") ) {
                messageResponse = berqry(request, opCode, userID);
            } else if ( tranZustand.equals("BERGET") ) {
                messageResponse = berget(request, opCode, userID);
            } else if ( tranZustand.equals("BERPUT") ) {
                messageResponse = berput(request, opCode, userID);
            } else if ( tranZustand.equals("LAYQRY") ) {
                messageResponse = layqry(request, opCode, userID);
            } else if ( tranZustand.equals("LAYPUT") ) {
                messageResponse = layput(request, opCode, userID);
            } else if ( tranZustand.equals("CONQRY") ) {
                messageResponse = conqry(request, opCode);
            } else if ( tranZustand.equals("CONPUT") ) {
                messageResponse = conput(request, opCode, userID);
            } else if ( tranZustand.equals("PERGET") ) {
                messageResponse = perget(request, opCode);
            } else if ( tranZustand.equals("SYNC") ) {
                messageResponse = sync(request, opCode);
            } else if ( tranZustand.equals("ATBQRY") ) {
                messageResponse = atbqry(request, opCode);
            } else if ( tranZustand.equals("ATBGET") ) {
                messageResponse = atbget(request, opCode);
            } else if ( tranZustand.equals("ATBPUT") ) {
                messageResponse = atbput(request, opCode, userID);
            } else if ( tranZustand.equals("ATFQRY") ) {
                messageResponse = atfqry(request, opCode);
            } else if ( tranZustand.equals("ATFGET") ) {
                messageResponse = atfget(request, opCode);
            } else if ( tranZustand.equals("ATFPUT") ) {
                messageResponse = atfput(request, opCode, userID);
            } else if ( tranZustand.equals("BEWPUT") ) {
                messageResponse = bewput(request, opCode);
            } else if ( tranZustand.equals("BEWQRY") ) {
                messageResponse = bewqry(request, opCode);
            } else if ( tranZustand.equals("BEWEXP") ) {
                messageResponse = bewexp(request, opCode, userID);
            } else if ( tranZustand.equals("BEWGET") ) {
                messageResponse = bewget(request, opCode);
            } else if ( tranZustand.equals("ANLGET") ) {
                messageResponse = anlget(request, opCode);
            } else if ( tranZustand.equals("FILEGET") ) {
                messageResponse = getFile(request, opCode);
            } else if ( tranZustand.equals("TABQRY") ) {
                messageResponse = tabqry(request, opCode);
            } else if ( tranZustand.equals("TABPUT") ) {
                messageResponse = tabput(request, opCode, userID);
            } else if ( tranZustand.equals("SUPPQRY") ) {
                messageResponse = suppqry(request, opCode);
            } else if ( tranZustand.equals("SUPPGET") ) {
                messageResponse = suppget(request, opCode, userID);
            } else if ( tranZustand.equals("SUPPPUT") ) {
                messageResponse = suppput(request, opCode, userID);
            } else if ( tranZustand.equals("STAQRY") ) {
                messageResponse = staqry(request, opCode, userID);
            } else if ( tranZustand.equals("STAPUT") ) {
                messageResponse = staput(request, opCode);
            } else if ( tranZustand.equals("INUQRY") ) {
                messageResponse = inuqry(request, opCode);
            } else if ( tranZustand.equals("ETTQRY") ) {
                messageResponse = ettqry(request, opCode);
            } else if ( tranZustand.equals("ETTPUT") ) {
                messageResponse = ettput(request, opCode, userID);
            } else if ( tranZustand.equals("ETLQRY") ) {
                messageResponse = etlqry(request, opCode);
            } else if ( tranZustand.equals("ETLPUT") ) {
                messageResponse = etlput(request, opCode, userID);
            } else if ( tranZustand.equals("ETPQRY") ) {
                messageResponse = etpqry(request, opCode);
            } else if ( tranZustand.equals("ETPPUT") ) {
                messageResponse = etpput(request, opCode, userID);
            } else if ( tranZustand.equals("JOUQRY") ) {
                messageResponse = jouqry(request, opCode);
            } else if ( tranZustand.equals("JODQRY") ) {
                messageResponse = jodqry(request, opCode);
            } else if ( tranZustand.equals("STATQRY") ) {
                messageResponse = statqry(request, opCode);
            } else if ( tranZustand.equals("INVCHECK") ) {
                messageResponse = invCheck(request, opCode);
            } else if ( tranZustand.equals("FOTOQRY") ) {
                messageResponse = fotoQry(request, opCode);
            } else if ( tranZustand.equals("FOTOGET") ) {
                messageResponse = fotoGet(request, opCode);
            } else if ( tranZustand.equals("FOTOPUT") ) {
                messageResponse = fotoPut(request, opCode, userID);
            } else if ( tranZustand.equals("FOTOTMPQRY") ) {
                messageResponse = fotoTmpQry(request, opCode);
            } else if ( tranZustand.equals("FOTOTMPGET") ) {
                messageResponse = fotoTmpGet(request, opCode);
            } else if ( tranZustand.equals("FOTOTMPPUT") ) {
                messageResponse = fotoTmpPut(request, opCode);
            } else
                setReturnCode(98);

            if ( getReturnCode()==98 )
                setMessageText("Funktion nicht implementiert: " + tranZustand + "/" + opCode);
        }
        catch (SQLException e) {
            if ( sql.isDuplicateKey(e) ) {
                setReturnCode(97);
            } else {
                setReturnCode(98);
                B2Protocol.getInstance().severe("ERRORCODE: " + e.getErrorCode());
                B2Protocol.getInstance().severe("SQLSTATE: " + e.getSQLState());
                B2Protocol.getInstance().severe(getMessageText());
                B2Protocol.getInstance().error(e);
            }
            setMessageText(e.getMessage());
        }
        catch (MandantenSperreException e) {
            setReturnCode(95);
            setMessageText(e.getMessage());
        }
        catch (Exception e) {
            setReturnCode(99);
            setMessageText(e.getMessage());
            B2Protocol.getInstance().error(e);
        }
        finally {
            actUser.remove();
            B2Protocol.getInstance().stopTimer(Level.INFO, userID + ": " + tranZustand + "/" + opCode);
        }

        if ( getReturnCode() !=0 ) {
            B2Protocol.getInstance().info(getMessageText());
        }

        messagePrefix.versionNumber.setContent("02.03-" +
                Integer.toString(masterCacheVersion, 36));
        messagePrefix.returnCode.setContent(""+ getReturnCode());
        messagePrefix.fehlermeldung.fromExternalString(getMessageText());
        messagePrefix.schreibDich(response);
        if ( messageResponse != null )
            messageResponse.schreibDich(response);
    }

    private B2DataItem meta(B2ByteBuffer b, String opCode, String userID) throws Exception
    {
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getMetaReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getMetaResp);
        req.liesDich(b);
        if ( opCode.equals("GET") ) {
            String dbname = serverProperties.getProperty("Kai_dbName", "?");
            int idx = dbname.indexOf("?");
            if (idx>-1) {
                dbname = dbname.substring(0, idx);
                serverProperties.setProperty("Kai_dbName", dbname);
            }
                serverProperties.setProperty("Kai_Version", "02.03" + Methods.getImplVersion());
                serverProperties.setProperty("Kai_LogLevel", "" +
                        B2Protocol.convertJava2BTFLogLevel(B2Protocol.getInstance().getLevel()));
                serverProperties.setProperty("Kai_CharSet", new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding());
                serverProperties.setProperty("Kai_CharSetName", Charset.defaultCharset().displayName());
                serverProperties.setProperty("Kai_dbVersion", "" + dbVersion);
                serverProperties.setProperty("Kai_JavaVersion", System.getProperty("java.vendor", "?") + " - " + System.getProperty("java.version", "?"));
                serverProperties.setProperty("Kai_path", B2Parameter.getInstance().get("user.dir"));
                serverProperties.setProperty("Kai_LogIniOK", "" +
                        (B2Protocol.getInstance().isLogToConsole() || B2Protocol.getInstance().isLogDirAccessGranted()));
                boolean dumpPathOK = true;
                try
                {
                    File file = new File(serverProperties.getProperty("DumpDir", "../dump"));
                    if (!file.exists())
                    {
                        if ( !file.mkdirs())
                            throw new IOException("Verzeichnis " + file.getAbsolutePath() + " kann nicht angelegt werden.");
                    }
                    file = File.createTempFile("test", "kai", new File(serverProperties.getProperty("DumpDir", "../dump")));
                    if ( !file.delete() )
                        throw new IOException("Temporäre Datei " + file.getAbsolutePath() + " kann nicht gelöscht werden.");
                }
                catch (IOException e)
                {
                    B2Protocol.getInstance().error(e);
                    dumpPathOK = false;
                }
                serverProperties.setProperty("Kai_DumpPathOK", "" + dumpPathOK);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(((DtaServerMetaData) resp.data).properties.extLen());
                // Zugangsdaten bleiben auf dem Server
                Properties metaProperties = (Properties) serverProperties.clone();
                for (String key : new String[] {"Kai_dbUser", "Kai_dbPassword", "LDAPPwd", "ldap.ssl.trust-store-password"})
                    metaProperties.remove(key);
                metaProperties.store(bos, null);

                ((DtaServerMetaData) resp.data).properties.fromExternalString(B2Utils.compress(bos.toString()));
        }
        else if ( opCode.equals("LOGL") ) {
            Properties props = new Properties();
            String s = B2Utils.decompress(((DtaServerMetaData) req.pKey).properties.toString());
            ByteArrayInputStream bis = new ByteArrayInputStream(s.getBytes());
            props.load(bis);
            B2Protocol.getInstance().setLevel(props.getProperty("Kai_LogLevel", "100").trim());
            B2Protocol.getInstance().flushLog();
            setMessageText("Protokollierungsstufe auf "
            + B2Protocol.convertJava2BTFLogLevel(B2Protocol.getInstance().getLevel()) + " geändert.");
            journalWorker.add("LOGL", opCode, null, userID, getReturnCode(), getMessageText());
        }
        else if ( opCode.equals("RELI") ) {
            /* Lizenz-Reload durchführen */
            synchronized (Lizenz.class) {
                lizenz = null;
            }
        }
        else {
            setReturnCode(98);
        }

        return resp;
    }

    private void incCacheVersion(String mandant, String cacheName, boolean clearServiceCache) {
        if (mandant!=null && cacheName!=null) {
            Map<String,Integer> cacheVersionProMandant = cacheVersions.get(mandant);
            if (cacheVersionProMandant==null) {
                cacheVersionProMandant = new HashMap<>();
                cacheVersions.put(mandant, cacheVersionProMandant);
            }
            Integer cacheVersion = cacheVersionProMandant.get(cacheName);
            if (cacheVersion==null) {
                cacheVersionProMandant.put(cacheName, 1);
            } else {
                cacheVersionProMandant.put(cacheName, cacheVersion+1);
            }
            if (clearServiceCache) {
                final String cn = MANDANTEN_CACHE_NAMES.get(cacheName);
                if (cn!=null)
                    serviceProvider.getServerInfoService().clearCache(mandant, cn);
                else
                    B2Protocol.getInstance().severe("Unbekannter Cache: " + cacheName);
            }
        }
        masterCacheVersion++;
        if (masterCacheVersion >= 36*36)
            masterCacheVersion=0;
    }

    public static void incAllMandantenCacheVersion(String mandant) {
        if (mandant!=null) {
            ServiceProvider serviceProvider = KaiAppCtx.getBean(ServiceProvider.class);
            for (Map.Entry<String, String> e : MANDANTEN_CACHE_NAMES.entrySet()) {
                Map<String, Integer> cacheVersionProMandant = cacheVersions.get(mandant);
                if (cacheVersionProMandant == null) {
                    cacheVersionProMandant = new HashMap<>();
                    cacheVersions.put(mandant, cacheVersionProMandant);
                }
                Integer cacheVersion = cacheVersionProMandant.get(e.getKey());
                if (cacheVersion == null) {
                    cacheVersionProMandant.put(e.getKey(), 1);
                } else {
                    cacheVersionProMandant.put(e.getKey(), cacheVersion + 1);
                }
                if (serviceProvider != null) {
                    serviceProvider.getServerInfoService().clearCache(mandant, e.getValue());
                }
            }
        }
        masterCacheVersion++;
        if (masterCacheVersion >= 36*36)
            masterCacheVersion=0;
    }

    public static void removeCacheVersion(String mandant) {
        cacheVersions.remove(mandant);
        masterCacheVersion++;
        if (masterCacheVersion >= 36*36)
            masterCacheVersion=0;
    }

    /**
     * Diese Klasse bietet dem Client Daten-Services an.
     * @see AbstractApplication
     */
	/**
	 * Cache-Nachricht.
	 * @param	b			Eingabepuffer für Parameter
	 * @param	opCode		Operation
	 * @return B2DataItem Antwort
	 * @throws	Exception		genereller Fehler
	 */
	private B2DataItem cache(B2ByteBuffer b, String opCode)
	throws Exception
	{
		DtaMandantPKey manHH;
		B3MessageGetRequest req;
		B3MessageGetResponse resp;
		B2DataItem cacheName;

		// Caches are cleared on every cache message, before the request is read.
		clearCaches();
		req=MessageFactory.newGetReq(MessageFactory.getCacheVersionReq, this);
		resp=MessageFactory.newGetResp(MessageFactory.getCacheVersionResp);
		req.liesDich(b);
		if(opCode.equals("GET")) {
			manHH=(DtaMandantPKey)req.pKey;
			if(!manHH.mandant.isContentEmpty()) {
				Map<String, Integer> cacheVersionProMandant=cacheVersions.get(manHH.getMandant());
				if(cacheVersionProMandant!=null) {
					for(String key:cacheVersionProMandant.keySet()) {
						B2DataElementIntegerItem cacheVersion=new B2DataElementIntegerItem(10);
						cacheVersion.setContent(cacheVersionProMandant.get(key));
						resp.data.registerItem(key, cacheVersion);
					}
				}
			}
			// Global versions are registered after the per-mandant ones, so a cache name present
			// in both is answered with the GLOBAL value when registerItem replaces existing items.
			Map<String, Integer> cacheVersionGlobal=cacheVersions.get("GLOBAL");
			if(cacheVersionGlobal!=null) {
				for(Map.Entry<String, Integer> entry:cacheVersionGlobal.entrySet()) {
					B2DataElementIntegerItem cacheVersion=new B2DataElementIntegerItem(10);
					cacheVersion.setContent(cacheVersionGlobal.get(entry.getKey()));
					resp.data.registerItem(entry.getKey(), cacheVersion);
				}
			}		
		}
		else if(opCode.equals("INC")) {
			manHH=(DtaMandantPKey)req.pKey;
			cacheName=req.pKey.getItemByFieldName("CACHENAME");
			if(cacheName!=null) {
				// INC and INCO differ only in the last flag passed to incCacheVersion.
				incCacheVersion(manHH.mandant.toString(), cacheName.toString().trim(), true);
			}
		}
		else if(opCode.equals("INCO")) {
			manHH=(DtaMandantPKey)req.pKey;
			cacheName=req.pKey.getItemByFieldName("CACHENAME");
			if(cacheName!=null) {
				incCacheVersion(manHH.mandant.toString(), cacheName.toString().trim(), false);
			}
		}
		else {
			// Return code 98 marks an unknown opCode; the empty response is still returned.
			setReturnCode(98);
		}
		return resp;
	}

	// Liefert den Benutzer, dessen Berechtigungen gelten (pro Thread gecacht).
	private DtaUser getPermUser(String mandant, String userID) throws SQLException, Exception {
		Map<String,DtaUser> userCache=userCacheThreadLocal.get();
		if(userCache==null) {
			userCache=new HashMap<String, DtaUser>();
			userCacheThreadLocal.set(userCache);
		}
		// The cache key joins mandant and userID with "|"; the query trims both, but the key does
		// not, so values differing only in padding get separate entries.
		DtaUser result=userCache.get(mandant+"|"+userID);
		if(result==null) {
			result=new DtaUser();
			ResultSet rs=sql.executeQuery("select "+result.getSelectString()+
									" from benutzer where (mandant=? or mandant=?) and userid=?",
									new Object[]{"",mandant.trim(),userID.trim()});
			try {
				if(rs.next()) {
					result.setContent(rs);
					result=getPermUser(result);
					// Only found users are cached; an unknown user is returned as an empty DtaUser
					// and queried again on the next call.
					userCache.put(mandant+"|"+userID,result);
				}
			} finally {
				sql.close(rs);
			}
		}
		return result;
	}

	// Folgt der Kette der permissionparent-Einträge bis zum letzten vorhandenen Benutzer.
	private DtaUser getPermUser(DtaUser user) throws SQLException, Exception {
		// Each step replaces the user with its permissionparent; a parent that is not found ends
		// the walk and keeps the last found user, and so does a user met a second time (parents
		// that point back to each other).
		Set<String> visited=new HashSet<String>();
		while(user.data.permissionparent.isContentEmpty()==false
				&& visited.add(user.pKey.mandant.toString().trim()+"|"+user.pKey.userid.toString().trim())) {
			ResultSet rs=sql.executeQuery("select "+user.getSelectString()+
									" from benutzer where (mandant=? or mandant=?) and userid=?",
									new Object[]{"",user.pKey.mandant.toString().trim(),user.data.permissionparent.toString().trim()});
			try {
				if(rs.next()) {
					user=new DtaUser();
					user.setContent(rs);
				}
				else {
					break;
				}
			} finally {
				sql.close(rs);
			}
		}
		return user;
	}

	/**
	 * Rubrikenlisten-Nachricht.
	 * @param	b			Eingabepuffer für Parameter
	 * @param	opCode		Operation
	 * @return B2DataItem Antwort
	 * @throws	Exception		genereller Fehler
	 */
	private B2DataItem rbkqry(B2ByteBuffer b, String opCode)
	throws Exception
	{
		DtaMandantPKey pKey;
		DtaRubrik dtaRubrik;
		B3MessageQryRequest req;
		B3MessageQryResponse resp;
		ResultSet rs;
		String where;
		String bucKr;
		String mandant;
		String rubrik;
		int count;

		if(opCode.equals("IQRY")||opCode.equals("IQRX")||opCode.equals("IQRE")) {
			req=MessageFactory.newQryReq(MessageFactory.qryRbkReq, this);
			resp=MessageFactory.newQryResp(MessageFactory.qryRbkResp);
			req.liesDich(b);
			pKey=(DtaMandantPKey)req.sKey;
			if(opCode.equals("IQRX")||opCode.equals("IQRE")) {
				where=Methods.getBucKrWhere("", pKey.haushalt.toString(), true, opCode.equals("IQRE"));
				if(!isFeatureBewegLicensed(pKey.getMandant())) {
					where+=" and bewegung=0";
				}
				rs=sql.executeQuery("select "+resp.getSelectString()+
									"from  rubrik where mandant=?  "+where+" and rubrik>?"+
									sql.getSelectSuffix("mandant, rubrik", -1),
									new Object[]{pKey.mandant.toString(),B2Convert.fill(req.token.toString().trim(),8)});
			}
			else {
				if(isFeatureBewegLicensed(pKey.getMandant())) {
					rs=sql.executeQuery("select "+resp.getSelectString()+
										"from rubrik where mandant=? and haushalt=? and rubrik>?"+
										sql.getSelectSuffix("mandant, haushalt, rubrik", -1),
									 new Object[]{pKey,B2Convert.fill(req.token.toString().trim(),8)});
				}
				else {
					rs=sql.executeQuery("select "+resp.getSelectString()+
										"from rubrik where mandant=? and haushalt=? and rubrik>? and bewegung=0"+
										sql.getSelectSuffix("mandant, haushalt, rubrik", -1),
									 new Object[]{pKey,B2Convert.fill(req.token.toString().trim(),8)});
				}
			}
			count=0;
			try {
				// Paging relies on rubrik>? and the ordering suffix; resp.token is overwritten per
				// row so it ends on the last rubrik returned.
				while(count<resp.zeile.length && rs.next()) {
					resp.getZeile(count).setContent(rs);
					resp.token.setContent(((DtaRubrik)resp.getZeile(count)).pKey.rubrik.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		}
		else if(opCode.equals("BULK")) {
			req=MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			resp=MessageFactory.newQryResp(MessageFactory.qryRbkResp);
			req.liesDich(b);
			mandant=((DtaMandantPKey)req.sKey).mandant.toString();
			// The BULK token holds haushalt in characters 0-3 and rubrik in 4-11, matching the
			// token written below; a token shorter than 12 characters throws here.
			bucKr=req.token.toString().substring(0,4);
			rubrik=req.token.toString().substring(4,12);
			rs=sql.executeQuery("select "+resp.getSelectString()+
								"from rubrik where mandant=? and (haushalt>? or haushalt=? and rubrik>?)"+sql.getSelectSuffix("mandant, haushalt, rubrik", -1),
								new Object[]{mandant,bucKr,bucKr,rubrik});
			try {
				count=0;
				// The loop stops at resp.zeile.length rows even when more match, so one response
				// is at most one page; the token then carries the last key for the next call.
				while(count<resp.zeile.length && rs.next()) {
					dtaRubrik=(DtaRubrik)resp.getZeile(count);
					dtaRubrik.setContent(rs);
					// The next BULK token is haushalt plus rubrik of the last row sent, e.g.
					// "0000" followed by the 8-character rubrik, so the next query starts strictly
					// after that pair.
					resp.token.setContent(dtaRubrik.pKey.manHH.haushalt.toString()+dtaRubrik.pKey.rubrik.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		}
		else if(opCode.equals("CNT")) {
			req=MessageFactory.newQryReq(MessageFactory.qryRbkReq, this);
			resp=MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			pKey=(DtaMandantPKey)req.sKey;
			rs=sql.executeQuery("select count(*) from rubrik where mandant=? and haushalt=?",
								new Object[]{pKey});
			try {
				if(rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			} finally {
				sql.close(rs);
			}
		}
		else {
			setReturnCode(98);
			return null;
		}
		return resp;
	}

	/**
	 * Rubriken-Bearbeitung.
	 * @param	b			Eingabepuffer für Parameter
	 * @param	opCode		Operation
	 * @return B2DataItem Antwort
	 * @throws	Exception		genereller Fehler
	 */
	private B2DataItem rbkput(B2ByteBuffer b, String opCode, String userID)
	throws Exception
	{
		B3MessagePutRequest req;
		B3MessagePutResponse resp;
		DtaRubrikPKey pKey;
		DtaRubrikData data;
		DtaRubrik oldRubrik;
		String messageText;
		int count;
		B3AbstractDataGroupItem oldData;

		req=MessageFactory.newPutReq(MessageFactory.putRbkReq, this);
		resp=MessageFactory.newPutResp(MessageFactory.putRbkResp);
		req.liesDich(b);
		resp.data.copyFrom(req.getDataZeile(0));
		pKey=(DtaRubrikPKey)req.getPKeyZeile(0);
		data=(DtaRubrikData)req.getDataZeile(0);
		if(opCode.equals("IWRT")||opCode.equals("IUPD")) {
			if(pKey.rubrik.isContentEmpty())
			{
				setReturnCode(99);
				setMessageText("Rubrik erforderlich.");
				return resp;
			}
			if(data.bezeichnung.isContentEmpty())
			{
				setReturnCode(99);
				setMessageText("Bezeichnung erforderlich.");
				return resp;
			}
		}
		if(opCode.equals("IWRT")) {
// Einfügung
			if(data.bewegung.isTrue()) {
				data.fsichtbar.setContent("");
			}
			// The rubric key must be unused across both child and parent bucket circles, so a
			// central rubric blocks the same key locally and the other way round.
			count=this.count2("rubrik",pKey.manHH,new B2DataElementItem[]{pKey.rubrik},false,BuckreisEnum.BUKREISKINDER,BuckreisEnum.BUKREISVATER);
			if(count>0) {
				setReturnCode(99);
				oldRubrik=getRubrik(pKey.manHH,pKey.rubrik.getContent());
				// A key already taken by a movement rubric gets its own message when the new one
				// is not a movement rubric.
				if(oldRubrik!=null && oldRubrik.data.bewegung.isTrue() && data.bewegung.isFalse()) {
					messageText=((DtaRubrikPKey)req.getPKeyZeile(0)).rubrik.toString().trim()+" ist bereits als Bewegungsrubrik angelegt.";
				}
				else {
					messageText="Rubrik "+((DtaRubrikPKey)req.getPKeyZeile(0)).rubrik.toString().trim()+" existiert bereits.";
				}
				setMessageText(messageText);
				return resp;
			}
			// Description uniqueness uses the flag true, unlike the key check above; in the update
			// branch below the same check runs only when the description changed ignoring case.
			count=this.count2("rubrik",pKey.manHH,new B2DataElementItem[]{data.bezeichnung},true,BuckreisEnum.BUKREISKINDER,BuckreisEnum.BUKREISVATER);
			if(count>0) {
				setReturnCode(99);
				setMessageText("Bezeichnung "+data.bezeichnung.getContent().trim()+" existiert bereits.");
				return resp;
			}
			sql.executeUpdate("insert into rubrik "+req.getInsertString(),new Object[]{req});
			setMessageText("Rubrik "+((DtaRubrikPKey)req.getPKeyZeile(0)).rubrik.toString().trim()+" angelegt.");
			journalWorker.add("RBKPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
			incCacheVersion(pKey.getMandant(), "StapelCache", true);
		}
		else if(opCode.equals("IUPD")) {
// Rubrik updaten
			oldRubrik=getRubrik(pKey.manHH,pKey.rubrik.getContent());
			// When free fields exist for the rubric, its movement flag is frozen; a missing rubric
			// is reported as 96 here before the flag is compared.
			count=this.count("freeitemsdef",pKey.manHH,new B2DataElementItem[]{pKey.rubrik},2);
			if(count>0) {
// Bewegung darf nicht geändert werden, wenn es Freifelder zur Rubrik gibt
				if(oldRubrik==null) {
					setMessageText("Rubrik "+pKey.rubrik.toString().trim()+" nicht vorhanden.");
					setReturnCode(96);
					return resp;
				}
				if(oldRubrik.data.bewegung.getContent()!=data.bewegung.getContent()) {
					setReturnCode(1);
					setMessageText("Bewegung kann bei vorhandenen Freifeldern nicht mehr verändert werden.");
					return resp;
				}
			}
			if(oldRubrik!=null && !oldRubrik.data.bezeichnung.toString().equalsIgnoreCase(data.bezeichnung.toString())) {
				count=this.count2("rubrik",pKey.manHH,new B2DataElementItem[]{data.bezeichnung},true,BuckreisEnum.BUKREISKINDER,BuckreisEnum.BUKREISVATER);
				if(count>0) {
					setReturnCode(99);
					setMessageText("Bezeichnung "+data.bezeichnung.getContent().trim()+" existiert bereits.");
					return resp;
				}
			}
			if(sql.executeUpdate("update rubrik set "+data.getUpdateString()+" where "+pKey.getWhereString(),new Object[]{data,pKey})>0) {
				setMessageText("Rubrik "+pKey.rubrik.toString().trim()+" geändert.");
				// oldRubrik.data is read here; the update succeeds only if the row exists, so
				// getRubrik is expected to have found it.
				journalWorker.add("RBKPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldRubrik.data, data, 0, getMessageText());
				incCacheVersion(pKey.getMandant(),"StapelCache",true);
			}
			else {
				setMessageText("Rubrik "+pKey.rubrik.toString().trim()+" nicht vorhanden.");
				setReturnCode(96);
			}
		}
		else if(opCode.equals("SFOR")) {
// Sichtbarkeitsregel der Rubrik updaten
			oldData=get("rubrik",pKey,data.getClass());
			if(sql.executeUpdate("update rubrik set fsichtbar=? where "+pKey.getWhereString(),
							new Object[]{data.fsichtbar,pKey})>0) {
				setMessageText("Sichtbarkeits-Regel für Rubrik "+pKey.rubrik.toString().trim()+" geändert.");
				journalWorker.add("RBKPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
				incCacheVersion(pKey.getMandant(),"StapelCache",true);
			}
			else {
				setMessageText("Rubrik "+pKey.rubrik.toString().trim()+" nicht vorhanden.");
				setReturnCode(96);
			}
		}
		else if(opCode.equals("IDEL")) {
// Rubrik löschen
			count=this.count2("rubrik",pKey.manHH,new B2DataElementItem[]{pKey.rubrik},false,BuckreisEnum.BUKREISVATER);
			if(count==1) {
// Wenn es eine zentrale Rubrik ist, dürfen keine Freifelder existieren.
				count=this.getDiffCountForChilds("rubrik","freeitemsdef",pKey.manHH,new B2DataElementItem[]{pKey.rubrik});
				if(count>0) {
					setReturnCode(1);
					if(count==1) {
						setMessageText("Für die Rubrik "+pKey.rubrik.toString().trim()+" existiert noch ein Freifeld.");
					}
					else {
						setMessageText("Für die Rubrik "+pKey.rubrik.toString().trim()+" existieren noch "+count+" Freifelder.");
					}
					return resp;
				}
			}
			// The delete runs even when no row matches; the message and journal entry are written
			// regardless.
			sql.executeUpdate("delete from rubrik where "+pKey.getWhereString(),
							new Object[]{pKey});
			setMessageText("Rubrik "+pKey.rubrik.toString().trim()+" gelöscht.");
			journalWorker.add("RBKPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
			incCacheVersion(pKey.getMandant(),"StapelCache",true);
		}
		else {
			setReturnCode(98);
		}
		return resp;
	}

	/**
	 * Stapel-Bearbeitung.
	 * @param	b			Eingabepuffer für Parameter
	 * @param	opCode		Operation
	 * @return B2DataItem Antwort
	 * @throws	Exception		genereller Fehler
	 */
	private B2DataItem staput(B2ByteBuffer b, String opCode)
	throws Exception
	{
		B3MessagePutRequest req;
		B3MessagePutResponse resp;
		DtaStapelPKey pKey;
		DtaStapelData data;
		int count;

		req=MessageFactory.newPutReq(MessageFactory.putStapelReq, this);
		resp=MessageFactory.newPutResp(MessageFactory.putStapelResp);
		req.liesDich(b);
		pKey=(DtaStapelPKey)req.getPKeyZeile(0);
		data=(DtaStapelData)req.getDataZeile(0);
		if(opCode.equals("IWRT")||opCode.equals("IUPD")) {
			// Insert and update are both done as delete plus insert inside one transaction, so a
			// failed insert rolls back the delete as well.
			sql.beginTransaction();
			try {
				count=sql.executeUpdate("delete from stapel where mandant=? and haushalt=? and userid=? and modus=? and nummer=?",
								new Object[]{pKey.manHH,pKey.userid,pKey.modus,pKey.nummer});
				// IUPD writes only when a row was deleted, otherwise it returns code 1; IWRT
				// always inserts.
				if(count>0 || opCode.equals("IWRT")) {
					sql.executeUpdate("insert into stapel "+req.getInsertString(),new Object[]{req});
				}
				else {
					setReturnCode(1);
				}
				sql.commit();
				// The cache version is raised even when IUPD found nothing to replace.
				incCacheVersion(pKey.manHH.getMandant(),STAPEL_CACHENAME,true);
			} catch(Exception e) {
				sql.rollback();
				throw e;
			}
		}
		else if(opCode.equals("IDEL")) {
			if(pKey.nummer.isContentEmpty()) {
				if(data.zuordnung.isContentEmpty()) {
					// Haushalt "0000" deletes stack entries for inventory of every haushalt; any
					// other haushalt limits deletion to its own inventory.
					if(pKey.manHH.haushalt.getContent().equals("0000")) {
// Hauptstelle
						sql.executeUpdate("delete from stapel where mandant=? and userid=? and modus=? and exists (select 1 from inventar where stapel.mandant=inventar.mandant and stapel.nummer=inventar.nummer)",
							new Object[]{pKey.manHH.mandant,pKey.userid,pKey.modus});
					}
					else {
// Nur Inventar dieses Haushalts
						sql.executeUpdate("delete from stapel where mandant=? and userid=? and modus=? and exists (select 1 from inventar where stapel.mandant=inventar.mandant and inventar.haushalt=? and stapel.nummer=inventar.nummer)",
							new Object[]{pKey.manHH.mandant,pKey.userid,pKey.modus,pKey.manHH.haushalt});
					}
				}
				else {
					if(pKey.manHH.haushalt.getContent().equals("0000")) {
// Hauptstelle
						sql.executeUpdate("delete from stapel where mandant=? and userid=? and modus=? and zuordnung=? and exists (select 1 from inventar where stapel.mandant=inventar.mandant and stapel.nummer=inventar.nummer)",
							new Object[]{pKey.manHH.mandant,pKey.userid,pKey.modus,data.zuordnung});
					}
					else {
// Nur Inventar dieses Haushalts
						sql.executeUpdate("delete from stapel where mandant=? and userid=? and modus=? and zuordnung=? and exists (select 1 from inventar where stapel.mandant=inventar.mandant and inventar.haushalt=? and stapel.nummer=inventar.nummer)",
							new Object[]{pKey.manHH.mandant,pKey.userid,pKey.modus,data.zuordnung,pKey.manHH.haushalt});
					}
				}
			}
			else {
				// With a nummer given, the haushalt is not used; zuordnung narrows the delete only
				// when set.
				if(data.zuordnung.isContentEmpty()) {
					sql.executeUpdate("delete from stapel where mandant=? and nummer=? and userid=? and modus=?",
					new Object[]{pKey.manHH.mandant,pKey.nummer,pKey.userid,pKey.modus});
				}
				else {
					sql.executeUpdate("delete from stapel where mandant=? and nummer=? and userid=? and modus=? and zuordnung=?",
					new Object[]{pKey.manHH.mandant,pKey.nummer,pKey.userid,pKey.modus,data.zuordnung});
				}
			}
			incCacheVersion(pKey.manHH.getMandant(),STAPEL_CACHENAME,true);
		}
		else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem staqry(B2ByteBuffer b, String opCode, String userid) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryStapelReq, this);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryStapelResp);
		req.liesDich(b);
		// IQRY, IQRM, IQRA and every opCode beginning with IQA are served here; anything else sets
		// return code 98 and returns an empty response.
		if(opCode.equals("IQRY") || opCode.equals("IQRM") || opCode.equals("IQRA") || opCode.startsWith("IQA")) {
			DtaMandantPKey pKey = (DtaMandantPKey)req.sKey;
			this.setInvNumFormatter(pKey);
			// IQRM schränkt auf Modus M ein, IQRA auf Modus A, alle anderen auf Modus I.
			String modus = SuchArt.I.name();
			if(opCode.equals("IQRM")) modus = SuchArt.M.name();
			else if(opCode.equals("IQRA")) modus = SuchArt.A.name();
			ResultSet rs;
			// Haushalt "0000" means no haushalt filter on the inventar existence check; any other
			// value restricts stacks to those with inventory in that haushalt.
			if(pKey.haushalt.getContent().equals("0000")) {
				rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from stapel s where mandant=? and userid=? and modus=? and nummer>? " +
						"and exists (select 1 from inventar i where s.mandant=i.mandant and s.nummer=i.nummer)" +
						sql.getSelectSuffix("mandant, haushalt, nummer", resp.zeile.length),
						new Object[] {
							((DtaMandantPKey)req.sKey).mandant,											
							B2Convert.fill(userid, 50),
							modus,
							B2Convert.fill(req.token.toString().trim(), 30)
					});
			} else {
				rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from stapel s where mandant=? and userid=? and modus=? and nummer>? " +
						"and exists (select 1 from inventar i where s.mandant=i.mandant and i.haushalt=? and s.nummer=i.nummer)" +
						sql.getSelectSuffix("mandant, haushalt, nummer", resp.zeile.length),
						new Object[] {
							((DtaMandantPKey)req.sKey).mandant,											
							B2Convert.fill(userid, 50),
							modus,
							B2Convert.fill(req.token.toString().trim(), 30),
							((DtaMandantPKey)req.sKey).haushalt
					});
			}
			try {
				int count;
				for(count=0;count<resp.zeile.length;count++) {
					if(!rs.next()) break;
					resp.getZeile(count).setContent(rs);
					// The token is moved forward on every row, so after the loop it holds the last
					// returned number for the next page.
					resp.token.setContent(((DtaStapel)resp.getZeile(count)).pKey.nummer.toString());
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}

		} else setReturnCode(98);
		return resp;
	}
	
	
	private B2DataItem inuqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvNumReq, this);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvNumResp);
		req.liesDich(b);
		if(opCode.equals("IQRY")) {
			DtaUTypePKey pKey = (DtaUTypePKey) req.sKey;
			// Nummernbereich der Vorlagen ausschließen:
			String[] templateRange = Methods.getTemplateRange();
			String nummernBereich = " and not (nummer>=? and nummer<=?)"; 
			ResultSet rs;
			// The where clause narrows step by step: only manHH when haupttyp is empty, haupttyp
			// without untertyp, otherwise the full type key.
			if(pKey.hauptTypeKey.haupttyp.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
					"from inventar where " + pKey.hauptTypeKey.manHH.getWhereString() + nummernBereich + " and nummer>?" +
						sql.getSelectSuffix("mandant, haushalt, nummer", resp.zeile.length),
						new Object[] {
							pKey.hauptTypeKey.manHH,
							templateRange[0],
							templateRange[1],
							B2Convert.fill(req.token.toString().trim(), 30)
					});
			else if(pKey.untertyp.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from inventar where " + pKey.hauptTypeKey.getWhereString() + nummernBereich + " and nummer>?" +
						sql.getSelectSuffix("mandant, haushalt, nummer", resp.zeile.length),
						new Object[] {
							pKey.hauptTypeKey,
							templateRange[0],
							templateRange[1],
							B2Convert.fill(req.token.toString().trim(), 30)
					});
				else rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from inventar where " + pKey.getWhereString() + nummernBereich + " and nummer>?" +
						sql.getSelectSuffix("mandant, haushalt, nummer", resp.zeile.length),
						new Object[] {
							pKey,
							templateRange[0],
							templateRange[1],
							B2Convert.fill(req.token.toString().trim(), 30)
					});
			try {
				int count;
				for(count=0;count<resp.zeile.length;count++) {
					if(!rs.next()) break;
					resp.getZeile(count).setContent(rs);
					resp.token.setContent(((DtaInvNum)resp.getZeile(count)).pKey.nummer.toString());
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}

		} else setReturnCode(98);
		return resp;
	}
	
	
	private B2DataItem tabqry(B2ByteBuffer b, String opCode) throws Exception {
		if(opCode.equals("IQRY") || opCode.equals("IQRE")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryTabReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryTabResp);
			req.liesDich(b);
			DtaTabellenPKey pKey = (DtaTabellenPKey) req.sKey;
			List<DtaTabellen> values = getTabellen(pKey, req.token.toString(), opCode.equals("IQRE"), resp.zeile.length);
			for(int i=0;i<values.size();i++)
				resp.getZeile(i).copyFrom(values.get(i));
			resp.count.setContent(values.size());
			if(values.size()>0) {
				DtaTabellen lastValue = values.get(values.size()-1);
				// The continuation token is the haushalt plus the first empty key level's value
				// from the last row, matching the level getTabellen paged on; when all levels are
				// set key6 is used.
				if(pKey.key1.isContentEmpty())
					resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key1.toString());
				else if(pKey.key2.isContentEmpty())
					resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key2.toString());
				else if(pKey.key3.isContentEmpty())
					resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key3.toString());
				else if(pKey.key4.isContentEmpty())
					resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key4.toString());
				else if(pKey.key5.isContentEmpty())
					resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key5.toString());
				else resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key6.toString());
			}
			return resp;
		} else if(opCode.equals("BULK")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryTabResp);
			req.liesDich(b);
			String mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
			String buckr = ((DtaMandantPKey) req.sKey).haushalt.toString();
			// The BULK token holds up to six key parts split on "|", in key order; fewer parts
			// leave the remaining keys at their initial content.
			String[] tarr = req.token.toString().split("\\|", 6);
			DtaTabellenPKey pKey = new DtaTabellenPKey();
			for(int i=0;i<tarr.length;i++)
				pKey.keys[i].fromExternalString(tarr[i]);
			// The nested condition resumes strictly after the token key in key1..key6 order, and
			// both the given haushalt and the common haushalt "0000" are read.
			ResultSet rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
					"from tabellen where mandant=? and (haushalt=? or haushalt='0000') and (key1>? or key1=? and (key2>? or key2=? and (key3>? or key3=? and (key4>? or key4=? and (key5>? or key5=? and key6>?)" +
					"))))" +
					sql.getSelectSuffix("key1, key2, key3, key4, key5, key6, haushalt", resp.zeile.length),
					new Object[] {
							mandant,
							buckr,
							pKey.key1, pKey.key1, pKey.key2, pKey.key2,	pKey.key3, pKey.key3,
							pKey.key4, pKey.key4, pKey.key5, pKey.key5,	pKey.key6 });
			try {
				int count;
				for(count=0;count<resp.zeile.length;count++) {
					if(!rs.next()) break;
					DtaTabellen dta = (DtaTabellen)resp.getZeile(count);
					dta.setContent(rs);
				}
				if(count>0) {
					DtaTabellen dta = (DtaTabellen)resp.getZeile(count-1);
					StringBuilder sb = new StringBuilder(100);
					for(B2DataElementKeyItem k : dta.pKey.keys)
						sb.append(k.toExternalString().trim()).append("|");
					sb.setLength(sb.length()-1);
					// The token is built from all key parts with "|" separators and may not exceed
					// 100 characters; a longer one aborts the query instead of being cut off.
					if(sb.length()>100) throw new RuntimeException("TABQRY/BULK: Token zu groß!");
					resp.token.setContent(sb.toString());
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
			return resp;
		} else if(opCode.equals("BCNT")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			String mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
			String buckr = ((DtaMandantPKey) req.sKey).haushalt.toString();
			ResultSet rs = sql.executeQuery("select count(*) from tabellen where" +
					" mandant=? and (haushalt=? or haushalt='0000')",
					new Object[] {	mandant, buckr});
			try {															 
				if(rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			} finally {
				sql.close(rs);
			}			
			return resp;
		} else if(opCode.startsWith("CN")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryTabReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			DtaTabellenPKey pKey = (DtaTabellenPKey) req.sKey;
			// mit Vaetern ?: CN V 
			// mit Unterschlüsseln ?: CN K
			StringBuffer stmt = new StringBuffer();
			stmt.append("select count(*)");
			boolean mitKinder = false;
			boolean mitVaeter = false;
			// indexOf>0 skips position 0, which always holds "C", so "V" or "K" anywhere after it
			// turns on fathers or children.
			if(opCode.indexOf('V')>0) mitVaeter=true;
			if(opCode.indexOf('K')>0) mitKinder=true;
			stmt.append(" from tabellen where mandant=?");
			stmt.append(Methods.getBucKrWhere("", pKey.manHH.haushalt.toString(), mitVaeter, mitKinder));
			ArrayList<Object> platzhalter = new ArrayList<Object>();
			platzhalter.add(pKey.manHH.mandant);

			if(!pKey.key1.isContentEmpty()) {
				// mit Schlüsselinhalt
				for(B2DataElementKeyItem actKey: pKey.keys) {
					// Key parts are matched only up to the first empty one; later parts are
					// ignored even if filled.
					if (actKey.isContentEmpty()) break;
					stmt.append(" and " +  actKey.getDbFieldName() + "=?");
					platzhalter.add(actKey);
				}
				if(Const.TABELLE_KEY1_NAMES.containsKey(pKey.key1.getContent().trim())) {
					TableKeyKonverterInfo tkki = Const.TABELLE_KEY1_NAMES.get(pKey.key1.getContent().trim());
					String filler = B2Convert.fill("", 50, ' ');
					// For special key1 tables, key2 up to keyPos+1 must be non-blank, so only
					// complete entries are counted, e.g. keyPos 2 requires key2 and key3.
					for(int i=2; i<=tkki.getKeyPos()+1; i++) {
						stmt.append(" and key" + i + "<>?");
						platzhalter.add(filler);
					}
				}
			} else {
				// ohne die Key1-Einträge aus TABELLE_KEY1_NAMES
				for(String key : Const.TABELLE_KEY1_NAMES.keySet()) {
					stmt.append(" and key1<>?");
					platzhalter.add(B2Convert.fill(key, 50, ' '));
				}
			}
			ResultSet rs = sql.executeQuery(stmt.toString(), platzhalter.toArray());
			try {															 
				if(rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			} finally {
				sql.close(rs);
			}			
			return resp;
		} else { 
			// Fehler
			setReturnCode(98);
			// Unknown opCode sets return code 98 and returns null, unlike staqry and inuqry, which
			// return an empty response.
			return null;
		}
	}

	private String getTabellenMapKey(DtaTabellenPKey dtaTabellenPKey) {
		return getTabellenMapKey(null, dtaTabellenPKey);
	}
	
	private String getTabellenMapKey(String bucKr, DtaTabellenPKey dtaTabellenPKey) {
		StringBuffer result = new StringBuffer();
		// A null bucKr takes the haushalt from the key itself; toCompareString makes the map order
		// follow key order.
		result.append(bucKr == null ? dtaTabellenPKey.getBucKr() : bucKr);
		for(int i=0;i<dtaTabellenPKey.keys.length;i++) {
			result.append(dtaTabellenPKey.keys[i].toCompareString());	
		}
		return result.toString();
	}

	public List<DtaTabellen> getTabellen(DtaTabellenPKey pKey, String token, boolean extended, int limit) throws Exception {
		Map<String, Map<String, DtaTabellen>> tabCache = tabCacheThreadLocal.get();
		Map<String, DtaTabellen> resultTab = null;
		// The per-thread cache is only created and consulted when limit is 0, i.e. for unpaged
		// full reads; paged reads always hit the database and never see a partially filled cached
		// map.
		if(tabCache == null && limit==0) {
			tabCache = new TreeMap<String, Map<String, DtaTabellen>>(); 
			tabCacheThreadLocal.set(tabCache);
		}
		if(tabCache != null && limit == 0)
			resultTab = tabCache.get(
				pKey.getBucKr() 
			  + pKey.key1.toString()
			  + pKey.key2.toString()
			  + pKey.key3.toString()
			  + pKey.key4.toString()
			  + pKey.key5.toString()
			  + pKey.key6.toString());	
		if (resultTab == null) {
			Map<String, DtaTabellen> result = new TreeMap<String, DtaTabellen>();
			String where = Methods.getBucKrWhere("", pKey.manHH.haushalt.toString(), true, extended);
			boolean withDefaultValues = false;
			// Sonderlogik für Tabellen aus TABELLE_KEY1_NAMES:
			// Fehlt der letzte Teilschlüssel, werden die Werte aus der Defaultwert-Tabelle vorbelegt
			// und nur durch vorhandene Einträge überschrieben.
			if(Const.TABELLE_KEY1_NAMES.containsKey(B2Convert.withoutTrailingBlanks(pKey.key1.getContent()))) {
				TableKeyKonverterInfo tkki = Const.TABELLE_KEY1_NAMES.get(B2Convert.withoutTrailingBlanks(pKey.key1.getContent()));
				int keyLen = tkki.getKeyPos();
				// Defaults are merged only when the key part at keyPos-1 is filled and the one at
				// keyPos is empty, i.e. the caller asks for the full list below a concrete table
				// key; keyLen must be below the number of key parts or keys[keyLen] is out of
				// range.
				if(!pKey.keys[keyLen-1].isContentEmpty() && pKey.keys[keyLen].isContentEmpty()) {
					withDefaultValues = true;
					DtaTabellenPKey validKey = getValidTableKeyValue(sql, tkki, pKey, extended);
					DtaTabellenPKey defaultValuePKey = new DtaTabellenPKey();
					defaultValuePKey.manHH.copyFrom(pKey.manHH);
					defaultValuePKey.key1.fromExternalString(tkki.getDefaultValueTable());
					// Recursive call with only key1 set to the default value table; it uses the
					// same token, extended flag and limit, so a cached default table is shared by
					// later calls on this thread.
					List<DtaTabellen> defaultValues = getTabellen(defaultValuePKey, token, extended, limit);
					for(DtaTabellen dtaTabellen : defaultValues) {
						// A default row from a haushalt sorting before the valid key's haushalt is
						// relabelled to that haushalt, so its map key matches the real row that
						// may override it.
						if(dtaTabellen.getBucKr().compareTo(validKey.getBucKr()) < 0)
							dtaTabellen.setBucKr(validKey.getBucKr());
						// The default table holds the entry in key2; it is moved to position
						// keyLen after the first keyLen parts are copied from the request key.
						String newKey = dtaTabellen.pKey.key2.toInternalString();
						for(int i=0;i<keyLen;i++)
							dtaTabellen.pKey.keys[i].copyFrom(pKey.keys[i]);
						dtaTabellen.pKey.keys[keyLen].fromInternalString(newKey);
						result.put(getTabellenMapKey(dtaTabellen.pKey), dtaTabellen);
					}
				}
			}
			// The token is padded to 54 characters: the first 4 are the haushalt to resume after,
			// the remaining 50 the key value, e.g. an empty token gives four blanks and fifty
			// blanks.
			token = B2Convert.fill(token, 54);
			String tokenBucKr = token.substring(0, 4);
			String tokenKey = token.substring(4);
			DtaTabellen dtaTabellen = new DtaTabellen();
			ResultSet rs;
			if(pKey.key1.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
						"from tabellen where mandant=? " + where +
						" and (key1>? or (key1=? and haushalt>?)) and key2=? " +
						sql.getSelectSuffix("key1, haushalt", limit),
						new Object[] {
							pKey.manHH.mandant,											
							tokenKey, tokenKey, tokenBucKr,
							pKey.key2
					});
			else if(pKey.key2.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
						"from tabellen where mandant=? " + where +
						" and key1=? and (key2>? or (key2=? and haushalt>?)) and key3=? " +
						sql.getSelectSuffix("key2, haushalt", limit),
						new Object[] {
							pKey.manHH.mandant,			                							
							pKey.key1,
							tokenKey, tokenKey, tokenBucKr,
							pKey.key3
					});
			else if(pKey.key3.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
						"from tabellen where mandant=? " + where + 
						" and key1=? and key2=? and (key3>? or (key3=? and haushalt>?)) and key4=? " +
						sql.getSelectSuffix("key3, haushalt", limit),
						new Object[] {
							pKey.manHH.mandant,			                							
							pKey.key1, pKey.key2,
							tokenKey, tokenKey, tokenBucKr,
							pKey.key4
					});
			else if(pKey.key4.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
						"from tabellen where mandant=? " + where + 
						" and key1=? and key2=? and key3=? and (key4>? or (key4=? and haushalt>?)) and key5=? " +
						sql.getSelectSuffix("key4, haushalt", limit),
						new Object[] {
							pKey.manHH.mandant,			                							
							pKey.key1, pKey.key2, pKey.key3,
							tokenKey, tokenKey, tokenBucKr,
							pKey.key5
					});
			else if(pKey.key5.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
						"from tabellen where mandant=? " + where + 
						" and key1=? and key2=? and key3=? and key4=? and (key5>? or (key5=? and haushalt>?)) and key6=? " +
						sql.getSelectSuffix("key5, haushalt", limit),
						new Object[] {
							pKey.manHH.mandant,			                							
							pKey.key1, pKey.key2, pKey.key3, pKey.key4,
							tokenKey, tokenKey, tokenBucKr,
							pKey.key6
					});
			else rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
					"from tabellen where mandant=? " + where + 
					" and key1=? and key2=? and key3=? and key4=? and key5=? and (key6>? or (key6=? and haushalt>?))" +
					sql.getSelectSuffix("key6, haushalt", limit),
					new Object[] {
						pKey.manHH.mandant,			                							
						pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5,
						tokenKey, tokenKey, tokenBucKr
				});
			int count=0;
			try {
				// limit 0 means no row limit; any other value caps the rows read.
				for(count=0;(count<limit || limit==0);count++) {
					if(!rs.next()) break;
					dtaTabellen = new DtaTabellen();
					dtaTabellen.setContent(rs);
					// Without defaults the map key uses the request's haushalt unless extended, so
					// rows from different haushalte with equal keys collapse onto one entry and
					// the later row wins.
					if(!withDefaultValues)
						// es wird einfach jeder Wert hinzugefügt
						result.put(getTabellenMapKey(
								extended ? null : pKey.manHH.haushalt.getContent(), 
								dtaTabellen.pKey), dtaTabellen);
					else if(result.containsKey(getTabellenMapKey(dtaTabellen.pKey)))
						result.put(getTabellenMapKey(dtaTabellen.pKey), dtaTabellen);
					else break;
					
				}
			} finally {
				sql.close(rs);
			}
			resultTab = result;
			// The cache key here must match the lookup built above from getBucKr and key1 to key6,
			// otherwise cached results are never found.
			if(tabCache!=null)
				tabCache.put(pKey.getBucKr() + pKey.key1.toString() + pKey.key2.toString()
				+ pKey.key3.toString()	+ pKey.key4.toString() + pKey.key5.toString() + pKey.key6.toString(), result);
			}
		// A new list is returned each time, but its elements are the cached objects themselves.
		return new ArrayList<DtaTabellen>(resultTab.values());
	}

    /**
     * Caches table rows read from the "tabellen" table; each thread has its own cache, so entries are
     * never shared or invalidated across threads.
     */
	/**
	 * Joins the trimmed key parts with "-", skipping empty ones after key1; for example key1 "A",
	 * key2 "", key3 "C" gives "A-C".
	 */
	private String getTabellenName(DtaTabellenPKey pKey) {
		String key1 = pKey.key1.toString().trim();
		String key2 = pKey.key2.toString().trim();
		String key3 = pKey.key3.toString().trim();
		String key4 = pKey.key4.toString().trim();
		String key5 = pKey.key5.toString().trim();
		String key6 = pKey.key6.toString().trim();
		String tabName = key1;
		tabName += (key2.length() > 0) ? "-" + key2 : "";
		tabName += (key3.length() > 0) ? "-" + key3 : "";
		tabName += (key4.length() > 0) ? "-" + key4 : "";
		tabName += (key5.length() > 0) ? "-" + key5 : "";
		tabName += (key6.length() > 0) ? "-" + key6 : "";
		return tabName;
	}

	/**
	 * liefert den Schlüssel der vorhergehenden Tabellenebene (der letzte belegte
	 * Schlüsselteil entfällt), oder null, wenn key1 oder key2 leer ist
	 */
	private DtaTabellenPKey getTabellenKeyBefore(DtaTabellenPKey pKey) {
		// Only a key with at least key1 and key2 filled has a level above it.
		if (pKey.key2.isContentEmpty() || pKey.key1.isContentEmpty())
			return null;
		DtaTabellenPKey result = new DtaTabellenPKey();
		result.manHH.copyFrom(pKey.manHH);
		result.key1.copyFrom(pKey.key1);
		// A part is copied only if the part after it is filled, so the last filled part is
		// dropped; for keys A, B, C the result is A, B.
		if (!pKey.key3.isContentEmpty())
			result.key2.copyFrom(pKey.key2);
		if (!pKey.key4.isContentEmpty())
			result.key3.copyFrom(pKey.key3);
		if (!pKey.key5.isContentEmpty())
			result.key4.copyFrom(pKey.key4);
		if (!pKey.key6.isContentEmpty())
			result.key5.copyFrom(pKey.key5);

		return result;
	}

	public DtaTabellen getTabelle(String mandant, String haushalt, String key1, String key2, String key3, String key4,
			String key5, String key6) throws Exception {
		DtaTabellen result = null;
		DtaTabellen dtaTabellen = new DtaTabellen();
		dtaTabellen.pKey.manHH.mandant.setContent(mandant);
		dtaTabellen.pKey.manHH.haushalt.setContent(haushalt);
		Map<String, DtaTabellen> tabellenMap = null;

		Map<String, Map<String, DtaTabellen>> tabCache = tabCacheThreadLocal.get();
		if (tabCache == null) {
			tabCacheThreadLocal.set(tabCache = new TreeMap<String, Map<String, DtaTabellen>>());
		} else {
			// Here the key is filled only up to the level before the requested one, so all tables
			// under the same parent share one inner map.
			if (key2.trim().length() > 0)
				dtaTabellen.pKey.key1.fromExternalString(key1);
			if (key3.trim().length() > 0)
				dtaTabellen.pKey.key2.fromExternalString(key2);
			if (key4.trim().length() > 0)
				dtaTabellen.pKey.key3.fromExternalString(key3);
			if (key5.trim().length() > 0)
				dtaTabellen.pKey.key4.fromExternalString(key4);
			if (key6.trim().length() > 0)
				dtaTabellen.pKey.key5.fromExternalString(key5);
			tabellenMap = tabCache.get(dtaTabellen.getBucKr() + dtaTabellen.pKey.key1.toString() + dtaTabellen.pKey.key2.toString() + dtaTabellen.pKey.key3.toString() + dtaTabellen.pKey.key4.toString() + dtaTabellen.pKey.key5.toString() + dtaTabellen.pKey.key6.toString());
		}
		// On the first call of a thread the parent key is not set yet, so the inner map is stored
		// under a key holding only getBucKr().
		if (tabellenMap == null)
			tabCache.put(dtaTabellen.getBucKr() + dtaTabellen.pKey.key1.toString() + dtaTabellen.pKey.key2.toString() + dtaTabellen.pKey.key3.toString() + dtaTabellen.pKey.key4.toString() + dtaTabellen.pKey.key5.toString() + dtaTabellen.pKey.key6.toString(), tabellenMap = new TreeMap<String, DtaTabellen>());
		
		// The full key is set only after the inner map is chosen, because the cache key above must
		// not include the last filled part.
		dtaTabellen.pKey.key1.fromExternalString(key1);
		dtaTabellen.pKey.key2.fromExternalString(key2);
		dtaTabellen.pKey.key3.fromExternalString(key3);
		dtaTabellen.pKey.key4.fromExternalString(key4);
		dtaTabellen.pKey.key5.fromExternalString(key5);
		dtaTabellen.pKey.key6.fromExternalString(key6);

		result = tabellenMap.get(getTabellenMapKey(dtaTabellen.pKey));
		if (result == null) {
			String where = Methods.getBucKrWhere("", haushalt, true, false);
			/* no cache */
			ResultSet rs = sql.executeQuery(
					"select " + dtaTabellen.getSelectString() + "from tabellen"
							+ " where mandant=? " + where+ " and key1=? and key2=? and key3=? and key4=? and key5=? and key6=? "
							+ sql.getSelectSuffix("mandant, haushalt, key1, key2, key3, key4, key5, key6", 0),
					new Object[] { dtaTabellen.pKey.manHH.mandant, dtaTabellen.pKey.key1, dtaTabellen.pKey.key2,
							dtaTabellen.pKey.key3, dtaTabellen.pKey.key4, dtaTabellen.pKey.key5,
							dtaTabellen.pKey.key6 });
			boolean found = false;
			try {
				result = new DtaTabellen();
				// If several rows match, the last one read is kept.
				while (rs.next()) {
					result.setContent(rs);
					found = true;
				}
				// A miss is not cached, so a missing table is queried again on every call.
				if (!found) {
					return null;
				}
				// The row may come from another haushalt matched by the where clause, so it is
				// stored and returned as the requested one.
				result.pKey.manHH.haushalt.setContent(haushalt); //wir setzen den Haushalt auf den angeforderten
				tabellenMap.put(getTabellenMapKey(result.pKey), result);
			} finally {
				sql.close(rs);
			}
			return result;
		} else
			return result;
	}

    /**
     * Handles one table-row put request. opCode selects the action: IWRT inserts, IUPD updates,
     * IDEL deletes one row, ADEL deletes a row with all its children; any other code sets return
     * code 98. Validation failures set return code 99 and return early, and the response always
     * carries the request's first key and data row.
     */
    private B2DataItem tabput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putTabReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putTabResp);
        req.liesDich(b);
        ((DtaTabellen)resp.data).data.copyFrom(req.getDataZeile(0));
        ((DtaTabellen)resp.data).pKey.copyFrom(req.getPKeyZeile(0));

        // Only the first row of the request is processed; later rows of a multi-row request are
        // ignored here.
        DtaTabellenPKey pKey = (DtaTabellenPKey) (req.getPKeyZeile(0));
        DtaTabellenData data = (DtaTabellenData) (req.getDataZeile(0));

        // Set when an IUPD is turned into IDEL or IWRT below, so the final message says "geändert"
        // instead of "angelegt" or "gelöscht".
        boolean opCodeChanged = false; // anzeige, ob der opCode intern umgestellt wurde

        /* stimmt die Reihenfolge der Keys? */
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            // key1 names the table; a row without it cannot be placed in the hierarchy.
            if (pKey.key1.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Tabellenname erforderlich.");
                return resp;
            }
            // Keys must be filled without gaps: an empty key followed by a filled one is rejected.
            // The loop starts at index 1 and checks each key against the next; the check on key1
            // itself is done above.
            for (int i = 1; i < pKey.keys.length -1; i++) {
                if (pKey.keys[i].isContentEmpty() && !pKey.keys[i + 1].isContentEmpty()) {
                    setReturnCode(99);
                    setMessageText("Wert für Schlüssel " + i + " erforderlich.");
                    return resp;
                }
            }
            // Info-Tabelle, wenn key1 ein Kennzeichen oder dessen Default-Wertetabelle ist
            boolean isInfoTabelle = false;
            // A row counts as an info table if key1 is either a marker name (map key) or the
            // default value table of such a marker (map value). The two cases are handled
            // separately below.
            for(String defaultValueTable : Const.TABELLE_KEY1_NAMES.keySet()) {
                if (defaultValueTable.equals(pKey.key1.getContent().trim()))
                    isInfoTabelle = true;
            }
            if (!isInfoTabelle) {
                for (TableKeyKonverterInfo tkki : Const.TABELLE_KEY1_NAMES.values()) {
                    if (pKey.key1.getContent().trim().equals(tkki.getDefaultValueTable()))
                        isInfoTabelle = true;
                }
            }

            if (isInfoTabelle) {
                // es ist eine Info-Tabelle
                if (Const.TABELLE_KEY1_NAMES.containsKey(B2Convert.withoutTrailingBlanks(pKey.key1.getContent()))) {
                    TableKeyKonverterInfo tkki = Const.TABELLE_KEY1_NAMES.get(B2Convert.withoutTrailingBlanks(pKey.key1.getContent()));
                    int keyLen = tkki.getKeyPos();
                    DtaTabellenPKey checkPKey = new DtaTabellenPKey();
                    checkPKey.manHH.copyFrom(pKey.manHH);
                    checkPKey.key1.fromExternalString(tkki.getDefaultValueTable());
                    // keyPos selects which of the marker row's keys holds the info key; it is
                    // copied into key2 of the lookup key.
                    checkPKey.key2.copyFrom(pKey.keys[keyLen]);
                    int count = count2("tabellen", checkPKey.manHH, new B2DataElementItem[]{
                            checkPKey.key1, checkPKey.key2, checkPKey.key3, checkPKey.key4, checkPKey.key5, checkPKey.key6
                    }, false, BuckreisEnum.BUKREISVATER);
                    if (count == 0) {
                        setReturnCode(99);
                        setMessageText("Info-Schlüssel nicht vorhanden.");
                        return resp;
                    }
                    // check sollte nur bei iupd ausgeführt werden
                    if (opCode.equals("IUPD")) {
                        // An IUPD with a filled info key but empty content removes the row instead
                        // of storing empty data.
                        if (!pKey.keys[keyLen].isContentEmpty() && data.daten.isContentEmpty()) {
                            opCode = "IDEL";
                            opCodeChanged = true;
                        } else {
                            // Updating a row that does not exist yet becomes an insert, so an IUPD
                            // also creates missing marker rows.
                            count = count2("tabellen", pKey.manHH, new B2DataElementItem[]{
                                    pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5, pKey.key6
                            }, false);
                            if (count == 0) {
                                opCode = "IWRT";
                                opCodeChanged = true;
                            }
                        }
                    }
                } else {
                    // key1 ist die Default-Wertetabelle eines Kennzeichens
                    for (TableKeyKonverterInfo tkki : Const.TABELLE_KEY1_NAMES.values()) {
                        // key1 is a default value table: only key1/key2 are allowed and rows carry
                        // no content.
                        if (B2Convert.withoutTrailingBlanks(pKey.key1.getContent()).equals(tkki.getDefaultValueTable())) {
                            if (!pKey.key3.isContentEmpty()) {
                                setReturnCode(99);
                                setMessageText("Maximal 2 Schlüssel erlaubt.");
                                return resp;
                            }
                            if (!data.daten.isContentEmpty()) {
                                setReturnCode(99);
                                setMessageText("Bei Info-Schlüssel ist kein Inhalt erlaubt.");
                                return resp;
                            }
                            // A new table header (no key2) in a default value table is stored
                            // under "0000", the parent level. Return code 1 tells the caller the
                            // key was changed, and the response key is updated to match.
                            if (pKey.key2.isContentEmpty() && !pKey.getBucKr().equals("0000") && opCode.equals("IWRT")) {
                                pKey.setBucKr("0000");
                                ((DtaTabellen)resp.data).pKey.copyFrom(pKey);
                                setReturnCode(1);
                            }
                            break;
                        }
                    }
                }
            } else {
                // es ist keine Info-Tabelle
                if (data.daten.isContentEmpty()) {
                    setReturnCode(99);
                    setMessageText("Inhalt erforderlich.");
                    return resp;
                }
            }
        } else if (opCode.equals("ADEL")) {
            // Berechtigung für alle betroffenen Zeilen prüfen
            StringBuffer where = new StringBuffer();
            List<String> parms = new ArrayList<>();
            where.append("mandant=?");
            parms.add(pKey.getMandant());
            if (!pKey.getBucKr().equals("0000")) {
                where.append(" and haushalt=?");
                parms.add(pKey.getBucKr());
            }
            where.append(" and key1=?");
            parms.add(pKey.key1.toString());
            if (!pKey.key2.isContentEmpty()) {
                where.append(" and key2=?");
                parms.add(pKey.key2.toString());
                if (!pKey.key3.isContentEmpty()) {
                    where.append(" and key3=?");
                    parms.add(pKey.key3.toString());
                    if (!pKey.key4.isContentEmpty()) {
                        where.append(" and key4=?");
                        parms.add(pKey.key4.toString());
                        if (!pKey.key5.isContentEmpty()) {
                            where.append(" and key5=?");
                            parms.add(pKey.key5.toString());
                            if (!pKey.key6.isContentEmpty()) {
                                where.append(" and key6=?");
                                parms.add(pKey.key6.toString());
                            }
                        }
                    }
                }
            }
            ResultSet rs = sql.executeQuery("select " + new DtaTabellen().getSelectString()
                    + " from tabellen where " + where.toString(), parms.toArray());
            try {
                TreeMap<String, DtaPerm> permMap = getPermissionMap(pKey.getMandant(), userID);
                // The first row without p_config permission aborts the whole delete with a message
                // naming that row as haushalt/key1/key2/...; nothing has been deleted yet at this
                // point.
                while (rs.next()) {
                    DtaTabellen dtaTabelle = new DtaTabellen();
                    dtaTabelle.setContent(rs);
                    DtaPerm dtaPerm = getPerm(permMap, dtaTabelle.pKey.manHH);
                    if (dtaPerm != null && !dtaPerm.data.p_config.isContentZero()) {
                        continue;
                    }
                    setReturnCode(99);
                    StringBuffer tabzeile = new StringBuffer();
                    if (!dtaTabelle.pKey.key2.isContentEmpty()) {
                        tabzeile.append("/" + dtaTabelle.pKey.key2.toString().trim());
                        if (!dtaTabelle.pKey.key3.isContentEmpty()) {
                            tabzeile.append("/" + dtaTabelle.pKey.key3.toString().trim());
                            if (!dtaTabelle.pKey.key4.isContentEmpty()) {
                                tabzeile.append("/" + dtaTabelle.pKey.key4.toString().trim());
                                if (!dtaTabelle.pKey.key5.isContentEmpty()) {
                                    tabzeile.append("/" + dtaTabelle.pKey.key5.toString().trim());
                                    if (!dtaTabelle.pKey.key6.isContentEmpty()) {
                                        tabzeile.append("/" + dtaTabelle.pKey.key6.toString().trim());
                                    }
                                }
                            }
                        }
                    }
                    setMessageText("Keine Berechtigung zum Löschen der Tabellenzeile "
                            + dtaTabelle.getBucKr().trim() + "/" + dtaTabelle.pKey.key1.toString().trim()
                            + tabzeile.toString() + ".");
                    return resp;
                }
            } finally {
                sql.close(rs);
            }
        }

        if (opCode.equals("IWRT")) {
            boolean bukrnuller = false;
            B2DataElementItem[] sk;
            // A row under "0000" must not collide with any row of the same table in a child; rows
            // under other haushalte are checked against their full key only.
            if (pKey.manHH.haushalt.toString().equals("0000")) {
                sk = new B2DataElementItem[]{pKey.key1};
                bukrnuller = true;
            } else {
                sk = new B2DataElementItem[]{pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5, pKey.key6};
            }

            // For the "0000" case, a match on key1 alone is not yet a conflict; the full key is
            // then checked across the children before reporting a duplicate.
            int count = count("tabellen", pKey.manHH, sk, 3);
            int countNuller = 0;
            if (bukrnuller)
                countNuller = count2("tabellen", pKey.manHH, sk, false, BuckreisEnum.BUKREISVATER);
            else
                countNuller = count;
            if (count > 0) {
                if (bukrnuller) {
                    sk = getSearchKeyArray(pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5, pKey.key6);
                    countNuller = count2("tabellen", pKey.manHH, sk, false, BuckreisEnum.BUKREISKINDER);
                    if (countNuller > 0) {
                        setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " existiert bereits.");
                        setReturnCode(99);
                        return resp;
                    }
                } else {
                    setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " existiert bereits.");
                    setReturnCode(99);
                    return resp;
                }
            }

            // prüft Vorgängerzeilen
            DtaTabellenPKey checkKey = getTabellenKeyBefore(pKey);
            while (checkKey != null) {
                count = count2("tabellen", pKey.manHH,
                        new B2DataElementItem[]{checkKey.key1, checkKey.key2, checkKey.key3, checkKey.key4, checkKey.key5, checkKey.key6}, false,
                        BuckreisEnum.BUKREISVATER);

                if (count == 0) {
                    setReturnCode(1);
                    // lege Vorgänger-Satz an
                    DtaTabellen dtaTabellen = new DtaTabellen();
                    dtaTabellen.pKey.copyFrom(checkKey);
                    if (Const.TABELLE_KEY1_NAMES.containsKey(dtaTabellen.pKey.key1.getContent().trim())) {
                        // A created marker header goes to "0000". Deeper marker rows take the
                        // haushalt that getValidTableKeyValue resolves for them.
                        if (dtaTabellen.pKey.key2.isContentEmpty()) {
                            dtaTabellen.pKey.manHH.haushalt.setContent("0000");
                        } else {
                            TableKeyKonverterInfo tkki = Const.TABELLE_KEY1_NAMES.get(dtaTabellen.pKey.key1.getContent().trim());
                            DtaTabellenPKey pk = getValidTableKeyValue(sql, tkki, dtaTabellen.pKey, false);
                            dtaTabellen.pKey.manHH.copyFrom(pk.manHH);
                        }
                        sql.executeUpdate("insert into tabellen " + dtaTabellen.getInsertString(), new Object[]{
                                dtaTabellen
                        });
                        // The cache version is raised after each inserted ancestor as well as
                        // after the main insert, so readers never see a stale table tree.
                        incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                    } else {
                        setReturnCode(99);
                        setMessageText("Vorgänger-Tabelle " + getTabellenName(checkKey) + " fehlt.");
                        return resp;
                    }
                }

                // Walk up one level per pass until no ancestor is left; key1 alone ends the chain.
                checkKey = getTabellenKeyBefore(checkKey);
            }

            // The main row is inserted only after all its ancestors exist.
            sql.executeUpdate("insert into tabellen " + req.getInsertString(), new Object[]{
                    req
            });

            if (opCodeChanged)
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " geändert.");
            else
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " angelegt.");
            journalWorker.add("TABPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
        } else if (opCode.equals("IUPD")) {
            // check ob vorhanden
            DtaTabellen oldData = getTabelle(pKey.manHH, pKey.key1.getContent(), pKey.key2.getContent(), pKey.key3.getContent(),
                    pKey.key4.getContent(), pKey.key5.getContent(), pKey.key6.getContent());
            if (oldData == null) {
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " nicht vorhanden.");
                setReturnCode(96);
                return resp;
            }
            int cnt = sql.executeUpdate("update tabellen set " + data.getUpdateString() + "where " + pKey.getWhereString(), new Object[]{
                    data, pKey
            });
            // Zero affected rows means the row vanished between the read and the update; this is
            // reported as not present (96).
            if (cnt > 0) {
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " geändert.");
                journalWorker.add("TABPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData.data, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
            }
            else {
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL")) {
            int count = 0;
            // ist es eine Zeile der Default-Wertetabelle eines Kennzeichens und wird der Wert noch benutzt?
            if (!pKey.key2.isContentEmpty()) {
                for (Map.Entry<String, TableKeyKonverterInfo> entry : Const.TABELLE_KEY1_NAMES.entrySet()) {
                    if (B2Convert.withoutTrailingBlanks(pKey.key1.getContent()).equals(entry.getValue().getDefaultValueTable())) {
                        DtaTabellenPKey checkKey = new DtaTabellenPKey();
                        checkKey.manHH.copyFrom(pKey.manHH);
                        checkKey.key1.fromExternalString(entry.getKey());
                        checkKey.keys[entry.getValue().getKeyPos()].copyFrom(pKey.key2);
                        count = count2("tabellen", pKey.manHH,
                                new B2DataElementItem[]{checkKey.key1, checkKey.keys[entry.getValue().getKeyPos()]}, false, BuckreisEnum.BUKREISKINDER);
                        if (count > 0) {
                            setMessageText("Info-Schlüssel " + getTabellenName(pKey) + " kann nicht gelöscht werden, da noch Untereinträge existieren.");
                            setReturnCode(2);
                            return resp;
                        }
                        break;
                    }
                }
            }
            // check, ob Schlüssel/Inhaltszeile keine Untereinträge hat
            if (pKey.key2.isContentEmpty()) {
                count = count("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1
                }, 2);
            } else if (pKey.key3.isContentEmpty()) {
                count = count("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2
                }, 2);
            } else if(pKey.key4.isContentEmpty()) {
                count = count("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3
                }, 2);
            } else if (pKey.key5.isContentEmpty()) {
                count = count("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3, pKey.key4
                }, 2);
            }
            else if (pKey.key6.isContentEmpty()) {
                count = count("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5
                }, 2);
            }
            if (count > 1) {
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " kann nicht gelöscht werden, da noch Untereinträge existieren.");
                setReturnCode(2);
            }
            else {
                sql.executeUpdate("delete from tabellen where " + pKey.getWhereString(), new Object[]{
                        req.getPKeyZeile(0)
                });

                if (opCodeChanged)
                    setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " geändert.");
                else
                    setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " gelöscht.");
                // The journal receives the request's data as the old value and no new value.
                journalWorker.add("TABPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
            }
        } else if (opCode.equals("ADEL")) {
            // Marker rows in the children that reference a deleted default value are removed
            // first, so no dangling references remain.
            if (!pKey.key2.isContentEmpty()) {
                for (Map.Entry<String, TableKeyKonverterInfo> entry : Const.TABELLE_KEY1_NAMES.entrySet()) {
                    if (B2Convert.withoutTrailingBlanks(pKey.key1.getContent()).equals(entry.getValue().getDefaultValueTable())) {
                        DtaTabellenPKey checkKey = new DtaTabellenPKey();
                        checkKey.manHH.copyFrom(pKey.manHH);
                        checkKey.key1.fromExternalString(entry.getKey());
                        checkKey.keys[entry.getValue().getKeyPos()].copyFrom(pKey.key2);
                        delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                                checkKey.key1, checkKey.keys[entry.getValue().getKeyPos()]
                        }, BuckreisEnum.BUKREISKINDER);
                        incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                        break;
                    }
                }
            }
            // alle Kinder löschen
            if (pKey.key2.isContentEmpty()) {
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1
                }, BuckreisEnum.BUKREISKINDER);
            } else if (pKey.key3.isContentEmpty()) {
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2
                }, BuckreisEnum.BUKREISKINDER);
            } else if(pKey.key4.isContentEmpty()) {
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3
                }, BuckreisEnum.BUKREISKINDER);
            } else if (pKey.key5.isContentEmpty()) {
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3, pKey.key4
                }, BuckreisEnum.BUKREISKINDER);
            } else if (pKey.key6.isContentEmpty()) {
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5
                }, BuckreisEnum.BUKREISKINDER);
            }
            // die Zeile selbst auch noch löschen
            sql.executeUpdate("delete from tabellen where " + pKey.getWhereString(), new Object[]{
                    req.getPKeyZeile(0)
            });
            setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " und alle Untereinträge gelöscht.");
            journalWorker.add("TABPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
        } else
            setReturnCode(98);

        return resp;
    }
	
	private B2DataElementItem[] getSearchKeyArray(
			B2DataElementKeyItem key1,
			B2DataElementKeyItem key2,
			B2DataElementKeyItem key3,
			B2DataElementKeyItem key4,
			B2DataElementKeyItem key5,
			B2DataElementKeyItem key6) {
		B2DataElementItem [] searchArray = null;
		// Keys are taken in order up to the first empty one; later keys are ignored even if
		// filled. key1 is always included, even when it is empty.
		if (key2.isContentEmpty()) {
			searchArray = new B2DataElementItem[] { key1 };
		} else if (key3.isContentEmpty()) {
			searchArray = new B2DataElementItem[] { key1, key2 };
		} else if (key4.isContentEmpty()) {
			searchArray = new B2DataElementItem[] { key1, key2, key3 };
		} else if (key5.isContentEmpty()) {
			searchArray = new B2DataElementItem[] { key1, key2, key3, key4 };
		} else if (key6.isContentEmpty()) {
			searchArray = new B2DataElementItem[] { key1, key2, key3, key4, key5 };
		} else {
			searchArray = new B2DataElementItem[] { key1, key2, key3, key4, key5, key6 };
		}	
		return searchArray;
	}
	
	private DtaTabellenPKey getValidTableKeyValue(AbstractSql sql, TableKeyKonverterInfo tkki, DtaTabellenPKey tabellenPKey, boolean mitKindern) throws Exception {		
		// If the key does not fit this converter, the previous converter in the chain is tried.
		// When there is none, the key is returned unchanged.
		if (!tkki.isKeyValid(tabellenPKey)) {
			if (tkki.getBeforeKey() == null) {
				return tabellenPKey;
			} else {
				return getValidTableKeyValue(sql, Const.TABELLE_KEY1_NAMES.get(tkki.getBeforeKey()), tabellenPKey, mitKindern);
			}
		}
		// The result starts as a copy, so the passed key is never modified. Only the fields named
		// in the converter rules are overwritten below.
		DtaTabellenPKey result = (DtaTabellenPKey)tabellenPKey.clone();
		B3DataGroupItem groupItem = (B3DataGroupItem)tkki.getDestinationClass().getDeclaredConstructor().newInstance();
		for (Map.Entry<String, String> entry:tkki.getConverterRules().entrySet()) {
			B2DataItem sourceItem = tabellenPKey.deepSearchItemByName(entry.getKey());
			B2DataItem destinationItem = groupItem.deepSearchItemByName(entry.getValue());
			destinationItem.copyFrom(sourceItem);
		}
		B3DataGroupItem sqlGroupItem = (B3DataGroupItem)groupItem.clone();
		// Mandant and haushalt are removed from the generated where clause because they are bound
		// separately, through the mandant parameter and the buckr condition.
		Methods.deRegister(sqlGroupItem, "mandant");
		Methods.deRegister(sqlGroupItem, "haushalt");
		String where = Methods.getBucKrWhere("", tabellenPKey.manHH.haushalt.toString(), tkki.isMitVaeter(), mitKindern);
		String where2 = sqlGroupItem.getWhereString().toString();
		if (where2.trim().length()>0) {
			where += " and " + where2;
		}
		ResultSet rs = sql.executeQuery("select " + groupItem.getSelectString() + " from " + tkki.getSqlTableName() + " where mandant=? " + where + sql.getSelectSuffix("mandant, haushalt", -1),
				new Object[] { tabellenPKey.manHH.mandant.toString(), sqlGroupItem });
		try{
			// If several rows match, the last one read wins. If none match, groupItem keeps the
			// values copied in from the key.
			while (rs.next()) {
				groupItem.setContent(rs);
			}
		} finally {
			sql.close(rs);
		}
		for (Map.Entry<String, String> entry:tkki.getConverterRules().entrySet()) {
			B2DataItem sourceItem = groupItem.deepSearchItemByName(entry.getValue());
			B2DataItem destinationItem = result.deepSearchItemByName(entry.getKey());
			destinationItem.copyFrom(sourceItem);
		}	
		return result;
	}
	
	private void deleteTabellenDaten(DtaMandantPKey pKey, String key1, String key2, String key3, String key4, String key5, String key6) throws Exception {			
		StringBuffer whereString = new StringBuffer();
		ArrayList<Object> platzhalter = new ArrayList<>();
		whereString.append("mandant=? ");
		platzhalter.add(pKey.mandant);
		whereString.append(Methods.getBucKrWhere("", pKey.haushalt.getContent(), false, true));
		whereString.append("and key1=? ");
		// Keys are padded with blanks to 50 characters, so the comparison is against the
		// fixed-width column values.
		platzhalter.add(B2Convert.fill(key1, 50, ' '));
		// Null or blank keys add no condition, so a delete with only key1 removes every row under
		// that key1.
		if (key2 != null && B2Convert.withoutTrailingBlanks(key2).length()>0) {
			platzhalter.add(B2Convert.fill(key2, 50, ' '));
			whereString.append("and key2=? ");
		}
		if (key3 != null && B2Convert.withoutTrailingBlanks(key3).length()>0) {
			platzhalter.add(B2Convert.fill(key3, 50, ' '));
			whereString.append("and key3=? ");
		}
		if (key4 != null && B2Convert.withoutTrailingBlanks(key4).length()>0) {
			platzhalter.add(B2Convert.fill(key4, 50, ' '));
			whereString.append("and key4=? ");
		}
		if (key5 != null && B2Convert.withoutTrailingBlanks(key5).length()>0) {
			platzhalter.add(B2Convert.fill(key5, 50, ' '));
			whereString.append("and key5=? ");
		}
		if (key6 != null && B2Convert.withoutTrailingBlanks(key6).length()>0) {
			platzhalter.add(B2Convert.fill(key6, 50, ' '));
			whereString.append("and key6=? ");
		}
		sql.executeUpdate("delete from tabellen where " + whereString, new Object[] { platzhalter.toArray() });		
		// The tabellen cache version is raised after the delete so cached table data for this
		// mandant is reloaded.
		incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
	}
		
	
	private TreeMap<String, DtaPerm> getPermissionMap(String mandant, String userid) throws Exception {
		DtaUser dtaUser = getPermUser(mandant, userid);
		if (dtaUser!=null) {
			return getPermissionMap(dtaUser); 
		} else {
			return null;
		}
	}
	
	private TreeMap<String, DtaPerm> getPermissionMap(DtaUser dtaUser) throws Exception {
		// Berechtigungen je Thread zwischenspeichern, Schlüssel ist mandant+userid
		Map<String, TreeMap<String, DtaPerm>> permCache = permCacheThreadLocal.get();
		if (permCache==null) {
			permCache = new HashMap<>();
			permCacheThreadLocal.set(permCache);
		}
		// The cache key is mandant+userid, and the load below uses the same concatenation.
		TreeMap<String, DtaPerm> result = permCache.get(dtaUser.pKey.mandant.getContent()+dtaUser.pKey.userid.getContent());
		if (result==null) {
			result = new TreeMap<>();
			// The empty map is stored before loading, so a user without permissions is cached as
			// an empty map rather than queried again.
			permCache.put(dtaUser.pKey.mandant.getContent()+dtaUser.pKey.userid.getContent(), result);
			if (dtaUser!=null) {
				DtaPerm dtaPerm = new DtaPerm();
				String mandant = dtaUser.pKey.mandant.toString().trim();
				String userid = dtaUser.pKey.userid.toString().trim();
				ResultSet rsPerm;
				// An empty mandant loads the user's permissions across all mandants.
				if (dtaUser.pKey.mandant.isContentEmpty()) {
					rsPerm =
						sql.executeQuery("select " + dtaPerm.getSelectString() + " from permissions where userid=? order by mandant, buckr",
						new Object[] { userid });
				} else {
					rsPerm =
						sql.executeQuery("select " + dtaPerm.getSelectString() + " from permissions where "+ dtaUser.pKey.getWhereString() + " order by mandant, buckr",
						new Object[] { mandant, userid });
				}
				try {
					while (rsPerm.next()) {
						dtaPerm = new DtaPerm();
						dtaPerm.setContent(rsPerm);
						// Permissions are keyed by mandant+buckr. A later row with the same key
						// replaces an earlier one.
						result.put(dtaPerm.pKey.mandant.getContent()+dtaPerm.pKey.buckr.getContent(), dtaPerm);
					}
				} finally {
					sql.close(rsPerm);
				}
			}
		}
		return result;
	}
	
	/**
	 * Lookup goes from the exact mandant+buckr, to the mandant with a blank buckr, to a fully
	 * blank entry. It returns null if none of them exist.
	 */
	private DtaPerm getPerm(TreeMap<String, DtaPerm> permMap, DtaMandantPKey manHH) {
		DtaPerm dtaPerm = permMap.get(manHH.getMandant() + manHH.getBucKr());
		if (dtaPerm==null) {
			dtaPerm = permMap.get(manHH.getMandant() + "    ");
		}
		if (dtaPerm==null) {
			dtaPerm = permMap.get("       ");
		}
		return dtaPerm;
	}
	
	private B2DataItem mclput(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putMclReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putMclResp);
		req.liesDich(b);
		// Only IUPD is accepted. Any other opcode sets return code 98 and sends back an empty
		// response.
		if (opCode.equals("IUPD")) {
			 DtaMeldeClientConfig dtaMeldeClientConfig = new DtaMeldeClientConfig();
			 dtaMeldeClientConfig.pKey.copyFrom(req.getPKeyZeile(0));
			 dtaMeldeClientConfig.data.copyFrom(req.getDataZeile(0));
			resp.data.copyFrom(dtaMeldeClientConfig.data);
			ResultSet rs = sql.executeQuery("select count(*) from meldeclientconfig where " + dtaMeldeClientConfig.pKey.getWhereString(), 
					new Object[] { dtaMeldeClientConfig.pKey });
			try {
				// This is an upsert: the row is updated if its key exists and inserted otherwise.
				// It is not atomic, so two concurrent requests can both reach the insert.
				if (rs.next() && rs.getInt(1)>0) {
					sql.executeUpdate(
						"update meldeclientconfig set " + dtaMeldeClientConfig.data.getUpdateString() + " where " + dtaMeldeClientConfig.pKey.getWhereString(),
						new Object[] { dtaMeldeClientConfig.data, dtaMeldeClientConfig.pKey });		
				} else
					sql.executeUpdate("insert into meldeclientconfig " + dtaMeldeClientConfig.getInsertString(), 
							new Object[] { dtaMeldeClientConfig });
			} finally {
				sql.close(rs);
			}			
		} else {
			setReturnCode(98);
		}	
		return resp;		
	}
	
	private B2DataItem mclget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getMclReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getMclResp);		
		req.liesDich(b);
		// Only IANZ is accepted. If no row matches, the response stays empty with no error.
		if (opCode.equals("IANZ")) {
			ResultSet rs = sql.executeQuery("select " +resp.data.getSelectString() + " from meldeclientconfig where " + req.pKey.getWhereString(), 
					new Object[] { req.pKey });
			try {
				if (rs.next()) {
					resp.setContent(rs);
				}
			} finally {
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}
		return resp;		
	}
	
	public static void copyTables(AbstractSql sql, String source, String target, String tableName, B3DataGroupItem grp) throws Exception {		
		// Daten kopieren pro Tabelle
		B2DataElementItem item = grp.deepSearchItemByName("mandant");
		if (item!=null) {
			// Clearing the mandant column name drops it from the generated column and select
			// lists, so the literal target mandant can be put in its place.
			item.setDbFieldName(null);
			String values = grp.getInsertString().toString();
			// This turns "(cols) values (...)" into "(mandant, cols" followed by the closing part.
			// It relies on getInsertString starting with "(" and containing " values".
			values = "(mandant, " + values.substring(1, values.indexOf(" values"));
			// mache Kopie
			sql.executeUpdate("insert into " + tableName + " " + values + " select '" + target + "'," + grp.getSelectString() + " from " + tableName + " where mandant=?", 
					new Object [] { source });
		}
	}
	
	private B2DataItem fidqry(B2ByteBuffer b, String opCode) throws Exception {
		if (opCode.equals("IQRY") || opCode.equals("IQRS") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryFreeItemReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryFreeItemResp);
			req.liesDich(b);
			// The token is cut at fixed offsets 0-4, 4-7, 7-10 and 10-18, so it must be at least
			// 18 characters long or substring throws.
			String haushalt = req.token.toString().substring(0, 4);
			String haupttyp = req.token.toString().substring(4, 7);
			String untertyp = req.token.toString().substring(7, 10);
			String name = req.token.toString().substring(10, 18);
			DtaUTypePKey sKey = (DtaUTypePKey)req.sKey;
			boolean isBewegLic = isFeatureBewegLicensed(sKey.getMandant());
			ResultSet rs = null;
			if (opCode.equals("IQRY")) {
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from freeitemsdef where mandant=? and haushalt=? and haupttyp=? and untertyp=? and name>? " +
						sql.getSelectSuffix("mandant, haushalt, haupttyp, untertyp, name", resp.zeile.length),	
						new Object [] { sKey, name });
			} else if (opCode.equals("IQRS")) {
				String where = Methods.getBucKrWhere("", sKey.hauptTypeKey.manHH.haushalt.toString(), true, false);
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from freeitemsdef where mandant=? " + " " + where + " and haupttyp=? and untertyp=? and (name>? or (name=? and haushalt>?)) and laptopsyncfeld=1 " +
						sql.getSelectSuffix("mandant, name, haushalt", resp.zeile.length),	
						new Object [] { sKey.hauptTypeKey.manHH.mandant.toString(), sKey.hauptTypeKey.haupttyp.toString(), sKey.untertyp.toString(), name, name, haushalt });
			} else if (opCode.equals("IQRX")) {
				String where = Methods.getBucKrWhere("", sKey.hauptTypeKey.manHH.haushalt.toString(), true, false);
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from freeitemsdef where mandant=? " + " " + where + " and haupttyp=? and untertyp=? and (name>? or (name=? and haushalt>?))" +
						sql.getSelectSuffix("mandant, name, haushalt", resp.zeile.length),	
						new Object [] { sKey.hauptTypeKey.manHH.mandant.toString(), sKey.hauptTypeKey.haupttyp.toString(), sKey.untertyp.toString(), name, name, haushalt });
			} else if (opCode.equals("IQRE")) {
				String where = Methods.getBucKrWhere("", sKey.hauptTypeKey.manHH.haushalt.toString(), true, true);
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from freeitemsdef where mandant=? " + " " + where + " and (haushalt>? or (haushalt=? and" +
								" (haupttyp>? or (haupttyp=? and (untertyp>? or (untertyp=? and name>?)))))) "  +
						sql.getSelectSuffix("mandant, haushalt, haupttyp, untertyp, name", resp.zeile.length),	
						new Object [] { sKey.hauptTypeKey.manHH.mandant.toString(), haushalt, haushalt, haupttyp, haupttyp, untertyp, untertyp, name });
			}
			int count = 0;
			try {
				// The loop stops once every response row is filled or the rows run out; rows
				// skipped by the license filter do not use up a slot, so one page may read more
				// rows than it returns.
				while (count<resp.zeile.length && rs.next()) {
					// ohne Bewegungslizenz: Felder ohne Rubrik oder mit Bewegungsrubrik überspringen
					DtaFreeItem dtaFreeItem = new DtaFreeItem();
					dtaFreeItem.setContent(rs);
					DtaRubrik rubrik = isBewegLic ? null : getRubrik(dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH, dtaFreeItem.data.rubrik.getContent());
					// With the license, every row is returned. Without it, a row is returned only
					// if its rubrik exists and is not flagged as bewegung.
					if (isBewegLic || rubrik != null && !rubrik.data.bewegung.isTrue()) {
						resp.getZeile(count).setContent(rs);
						// The token is rebuilt from the last row that was returned, so the next
						// request continues after it. Its layout of
						// haushalt(4)+haupttyp(3)+untertyp(3)+name(8) matches the substrings read
						// at the top of this branch.
						resp.token.setContent(
							((DtaFreeItem) resp.getZeile(count)).pKey.typeKey.hauptTypeKey.manHH.haushalt.toString() +
							((DtaFreeItem) resp.getZeile(count)).pKey.typeKey.hauptTypeKey.haupttyp.toString() +
							((DtaFreeItem) resp.getZeile(count)).pKey.typeKey.untertyp.toString() +
							((DtaFreeItem) resp.getZeile(count)).pKey.name.toString()
							);
						++count;
					}
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
			return resp;
		} else if (opCode.equals("BULK")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryFreeItemResp);
			req.liesDich(b);						
			String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
			String buckr = ((DtaMandantPKey)req.sKey).haushalt.toString();
			String haupttyp = req.token.toString().substring(4, 7);
			String untertyp = req.token.toString().substring(7, 10);
			String name = req.token.toString().substring(10, 18);
			ResultSet rs = sql.executeQuery(
					"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
					"from freeitemsdef where mandant=? and (haushalt=? or haushalt='0000' and (haupttyp>? or haupttyp=? and (untertyp>? or untertyp=? and name>?)))" +
					sql.getSelectSuffix("mandant, haushalt, haupttyp, untertyp, name", resp.zeile.length),	
					new Object [] { mandant, buckr, haupttyp, haupttyp, untertyp, untertyp, name });
			int count = 0;
			try {
				while (count<resp.zeile.length && rs.next()) {
					DtaFreeItem dtaFreeItem = (DtaFreeItem)resp.getZeile(count);
					dtaFreeItem.setContent(rs);
					// The BULK token holds only haupttyp+untertyp+name with no haushalt prefix,
					// yet the BULK request reads haupttyp at offset 4. A client must therefore
					// prepend four characters before sending the token back.
					resp.token.setContent(
							dtaFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.toString() +
							dtaFreeItem.pKey.typeKey.untertyp.toString() +
							dtaFreeItem.pKey.name.toString()
					);
					++count;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
			return resp;
		} else if (opCode.equals("BCNT")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);						
			String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
			String buckr = ((DtaMandantPKey)req.sKey).haushalt.toString();
			ResultSet rs = sql.executeQuery(
					"select count(*) from freeitemsdef where mandant=? and (haushalt=? or haushalt='0000')",
					new Object [] { mandant, buckr });
			try {
				if (rs.next()) {
					// The row count is set to 1 only when the count query returned a row.
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			} finally {
				sql.close(rs);
			}
			return resp;			
		} else if (opCode.equals("CNT")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryFreeItemReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);						
			resp.count.setContent(1);
			((DtaCountData)resp.getZeile(0)).count.setContent(count("freeitemsdef", ((DtaUTypePKey)req.sKey).hauptTypeKey.manHH, null, 0));
			return resp;
		} else if (opCode.equals("IQUS")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryFreeItemReqS, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryFreeItemResp);
			req.liesDich(b);
			int count = 0;
			// Search field numbers 1 to 30 are probed. Each number that does not pass
			// checkFreeItemSuchfeldNrIsOk is returned as a row, so the response must hold up to 30
			// rows.
			for (int i=1; i<=Const.MAX_SUCHFELD; ++i) {
				DtaFreeItemPKey sKey = (DtaFreeItemPKey)req.sKey;
				DtaFreeItem dtaFreeItem = new DtaFreeItem();
				B2DataElementIntegerItem seachKey = (B2DataElementIntegerItem)dtaFreeItem.data.suchfeldnr.clone();
				// The clone's dbFieldName is set explicitly so the check queries the suchfeldnr
				// column.
				seachKey.dbFieldName = dtaFreeItem.data.suchfeldnr.dbFieldName;
				seachKey.setContent(i);
				if (!checkFreeItemSuchfeldNrIsOk(sKey, seachKey)) {
					dtaFreeItem.data.suchfeldnr.fromExternalString("" + i);
					resp.getZeile(count).copyFrom(dtaFreeItem);
					++count;
				}
			}
			resp.count.setContent(count);
			return resp;
		} else {
			// Unknown opcodes set return code 98 and return null instead of a response.
			setReturnCode(98);
			return null;
		}
	}

  private B2DataItem fidget(final B2ByteBuffer b, final String opCode) throws Exception {
    B3MessageGetRequest req =
        MessageFactory.newGetReq(MessageFactory.getFreeItemReq, this);
    B3MessageGetResponse resp =
        MessageFactory.newGetResp(MessageFactory.getFreeItemResp);
    req.liesDich(b);
    if (opCode.equals("IANZ")) {
      // Freifeld lesen
      ResultSet rs = sql.executeQuery("select " + resp.getSelectString() +
            "from freeitemsdef where " +
            "mandant=? and haushalt=? and haupttyp=? and untertyp=? and name=? ",
            new Object[] { req });
      try {
        if (!rs.next()) {
          // Freifeld nicht vorhanden
          setReturnCode(1);
          setMessageText("Freifeld " + ((DtaFreeItemPKey) req.pKey).name.toString() + " nicht vorhanden.");
          return resp;
        } else resp.setContent(rs);
        if (rs.next()) {
          // Zugriff nicht eindeutig
          setReturnCode(99);
          setMessageText("Zugriff 'freeitemsdef' nicht eindeutig.");
        }
      } finally {
        sql.close(rs);
      }
    } else setReturnCode(98);
    return resp;
  }

  /**
   * Freifeld-Definition anlegen, aendern oder loeschen
   */
  private B2DataItem fidput(final B2ByteBuffer b, final String opCode, final String userID) throws Exception {
    B3MessagePutRequest req =
        MessageFactory.newPutReq(MessageFactory.putFreeItemReq, this);
    B3MessagePutResponse resp =
        MessageFactory.newPutResp(MessageFactory.putFreeItemResp);
    req.liesDich(b);
    DtaFreeItemPKey pKey = (DtaFreeItemPKey) req.getPKeyZeile(0);
    DtaFreeItemData data = (DtaFreeItemData) req.getDataZeile(0);
    resp.data.copyFrom(data);
    if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
      // Insert/Update
      // Plausibilitaetspruefung

      ResultSet rsCount = sql.executeQuery("select count(*) from freeitemsdef where " + pKey.getWhereString(), new Object [] {pKey});
      try {
        int count = 0;
        if (rsCount.next()) count = rsCount.getInt(1);
        if (opCode.equals("IWRT") && count > 0) {
          // write bei vorhandenem Schluessel
          setReturnCode(99);
          setMessageText("Freifeld " + pKey.name.toString().trim() + " existiert bereits.");
          return resp;
        } else if (opCode.equals("IUPD") && count == 0) {
          // update bei nicht vorhandenem Schluessel
          setReturnCode(99);
          setMessageText("Freifeld " + pKey.name.toString().trim() + " nicht vorhanden.");
          return resp;
        }
      } finally {
        sql.close(rsCount);
      }

      // Suchfeldnummer nur einmal pro Hauptmandant erlaubt
      if (!checkFreeItemSuchfeldNrIsOk(pKey, data.suchfeldnr)) {
        // Suchfeldnummer wird bereits verwendet
        setReturnCode(99);
        setMessageText("Suchfeldnummer " + data.suchfeldnr.getContent() + " wird bereits verwendet.");
        return resp;
      }

      if(!pKey.typeKey.hauptTypeKey.haupttyp.isContentEmpty()) {
        // Haupttyp angegeben
        int count = count("haupttypen", pKey.typeKey.hauptTypeKey.manHH, new B2DataElementItem[] { pKey.typeKey.hauptTypeKey.haupttyp}, 1);
        if (count == 0) {
          // H-Typ nicht vorhanden
          setReturnCode(99);
          setMessageText("H-Typ " + pKey.typeKey.hauptTypeKey.haupttyp.toString().trim() + " nicht vorhanden.");
          return resp;
        }
      }

      if(pKey.typeKey.hauptTypeKey.haupttyp.isContentEmpty() && !pKey.typeKey.untertyp.isContentEmpty()) {
        // Untertyp angegeben aber kein Haupttyp
        setReturnCode(99);
        setMessageText("H-Typ erforderlich.");
        return resp;
      }

      if (!pKey.typeKey.untertyp.isContentEmpty()) {
        // Untertyp angegeben
        int count = count("untertypen", pKey.typeKey.hauptTypeKey.manHH, new B2DataElementItem[] { pKey.typeKey.hauptTypeKey.haupttyp, pKey.typeKey.untertyp }, 1);
        if (count == 0) {
          // U-Typ nicht vorhanden
          setReturnCode(99);
          setMessageText("U-Typ " + pKey.typeKey.untertyp.toString().trim() + " nicht vorhanden.");
          return resp;
        }
      }

      // Rubrik in Rubriken definiert?
      if(data.rubrik.isContentEmpty()) {
        setReturnCode(99);
        setMessageText("Rubrik erforderlich.");
        return resp;
      }

      int count;
        count = count("rubrik", pKey.typeKey.hauptTypeKey.manHH, new B2DataElementItem[] { data.rubrik }, 1);
        if (count == 0) {
          // Rubrik nicht vorhanden
          setReturnCode(99);
          setMessageText("Rubrik " + data.rubrik.toString().trim() + " nicht vorhanden.");
          return resp;
        }

      if (data.laptopsyncfeld.isFalse()) {
        // Laptoppflichtfeld nur bei Laptopsynchronisation
        data.laptoppflichtfeld.setContent(0);
      }

    }

    DtaFreeItem parentFreeItem = getRootFreeItem(pKey);

    if (opCode.equals("IWRT")) {
      DtaRubrik dtaRubrik2 = getRubrik(pKey.typeKey.hauptTypeKey.manHH, data.rubrik.getContent());

      if (parentFreeItem != null) {
        DtaRubrik dtaRubrik1 = getRubrik(parentFreeItem.pKey.typeKey.hauptTypeKey.manHH, parentFreeItem.data.rubrik.getContent());

        // Es existiert bereits eine identische ParentFreeItem. Zusaetzlich muss aber geprueft werden,
        // ob gewisse Felder absolut identisch sind
        if (!Methods.checkFIDIsCompatible(parentFreeItem.data, dtaRubrik1, data, dtaRubrik2)) {
          setMessageText("Freifeld " + pKey.name.toString().trim() + " existiert bereits mit anderen Einstellungen ("
                  + parentFreeItem.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent() + "-"
                  + parentFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.getContent() + "-"
                  + parentFreeItem.pKey.typeKey.untertyp.getContent() + ").");
          setReturnCode(99);
          return resp;
        }
      }

      List<DtaFreeItem> updateChildList = new ArrayList<>(getUpdateChildFreeItems(pKey));
      if (updateChildList.size() > 0) {
        DtaFreeItem childParent = updateChildList.get(0);
        DtaRubrik dtaRubrik1 = getRubrik(childParent.pKey.typeKey.hauptTypeKey.manHH, childParent.data.rubrik.getContent());
        if (updateChildList.size() > 1) {
          for (DtaFreeItem childFreeItem : updateChildList.subList(1, updateChildList.size())) {
            dtaRubrik2 = getRubrik(childFreeItem.pKey.typeKey.hauptTypeKey.manHH, childFreeItem.data.rubrik.getContent());
            // hier wird geprueft, ob die Dateien in Felder identisch sind
            if (!Methods.checkFIDIsCompatible(childParent.data, dtaRubrik1, childFreeItem.data, dtaRubrik2)){
              setMessageText("Freifeld " + pKey.name.toString().trim() + " existiert bereits mit unterschiedlichen Einstellungen ("
                  + childParent.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent() + "-"
                  + childParent.pKey.typeKey.hauptTypeKey.haupttyp.getContent() + "-"
                  + childParent.pKey.typeKey.untertyp.getContent() + "-"
                  + childParent.pKey.name.toString().trim() + " <> "
                  + childFreeItem.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent() + "-"
                  + childFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.getContent() + "-"
                  + childFreeItem.pKey.typeKey.untertyp.getContent() + "-"
                  + childFreeItem.pKey.name.toString().trim() + ").");
              setReturnCode(99);
              return resp;
            }
          }
        }

        // hier wird geprueft, ob die Dateien in Felder identisch sind
        dtaRubrik2 = getRubrik(pKey.typeKey.hauptTypeKey.manHH, data.rubrik.getContent());
        if (!Methods.checkFIDIsCompatible(childParent.data, dtaRubrik1, data, dtaRubrik2)){
          setMessageText("Freifeld " + pKey.name.toString().trim() + " existiert bereits mit anderen Einstellungen ("
              + childParent.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent() + "-"
              + childParent.pKey.typeKey.hauptTypeKey.haupttyp.getContent() + "-"
              + childParent.pKey.typeKey.untertyp.getContent() + ").");
          setReturnCode(99);
          return resp;
        }
      }

      // zuerst eintragen, dann journalisieren
      sql.executeUpdate("insert into freeitemsdef " + req.getInsertString(), new Object[] { req });
      setMessageText("Freifeld " + ((DtaFreeItemPKey) req.getPKeyZeile(0)).name.toString().trim() + " angelegt.");
      // journalisieren
      journalWorker.add("FIDPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
      // Cache deleten
      incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);
    } else if (opCode.equals("IUPD")) {

      if (parentFreeItem == null) throw new Exception("Freifeld " + pKey.name.toString().trim() + " nicht gefunden.");

      // oldData merken, stammt aus normalem UPDATE-Senario von FID
      B3AbstractDataGroupItem oldData = get("freeitemsdef", pKey, data.getClass());

      // zuerst updaten, dann journalisieren
      if (sql.executeUpdate("update freeitemsdef set " + data.getUpdateString() + " where " + pKey.getWhereString(), new Object[] { data , pKey }) <= 0) {
        throw new Exception("Freifeld " + pKey.name.toString().trim() + " nicht gefunden.");
      }
      setMessageText("Freifeld " + pKey.name.toString().trim() + " geändert.");
      // journalisieren
      journalWorker.add("FIDPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());

      if (!parentFreeItem.data.bezeichnung.isContentEqual(data.bezeichnung) ||
          !parentFreeItem.data.datatyp.isContentEqual(data.datatyp) ||
          !parentFreeItem.data.len.isContentEqual(data.len) ||
          !parentFreeItem.data.scale.isContentEqual(data.scale) ||
          !parentFreeItem.data.withthousandseparator.isContentEqual(data.withthousandseparator) ||
          !parentFreeItem.data.withleadingzeroes.isContentEqual(data.withleadingzeroes) ||
          !parentFreeItem.data.blankwhenzeroes.isContentEqual(data.blankwhenzeroes) ||
          !parentFreeItem.data.withsign.isContentEqual(data.withsign) ||
          !parentFreeItem.data.keyformat.isContentEqual(data.keyformat) ||
          !parentFreeItem.data.fillchar.isContentEqual(data.fillchar) ||
          !parentFreeItem.data.alignment.isContentEqual(data.alignment) ||
          !parentFreeItem.data.dateformat.isContentEqual(data.dateformat) ||
          !parentFreeItem.data.numtyp.isContentEqual(data.numtyp) ||
          !parentFreeItem.data.aufteilung.isContentEqual(data.aufteilung)) {

        String where = Methods.getBucKrWhere("", parentFreeItem.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString(), true, true);
        List<DtaFreeItem> oldDfiList = new ArrayList<>();
        DtaFreeItem dtaFi = new DtaFreeItem();
        ResultSet rs = sql.executeQuery("select " + dtaFi.getSelectString() + " from freeitemsdef where mandant=? " + where + " and name=? ",
            new Object[] { parentFreeItem.pKey.typeKey.hauptTypeKey.manHH.mandant, parentFreeItem.pKey.name });
        try {
            while (rs.next()) {
              dtaFi = new DtaFreeItem();
              dtaFi.setContent(rs);
              oldDfiList.add(dtaFi);
            }
        } finally {
          sql.close(rs);
        }

        int count = sql.executeUpdate("update freeitemsdef set bezeichnung=?, datatyp=?, len=?, scale=?, withthousandseparator=?, withleadingzeroes=?, blankwhenzeroes=?, withsign=?, keyformat=?, fillchar=?, alignment=?, dateformat=?, numtyp=?, aufteilung=? where mandant=? " + where + " and name=? ",
                    new Object[] { data.bezeichnung, data.datatyp, data.len, data.scale, data.withthousandseparator, data.withleadingzeroes,
                                   data.blankwhenzeroes, data.withsign, data.keyformat, data.fillchar, data.alignment, data.dateformat,
                                   data.numtyp, data.aufteilung, parentFreeItem.pKey.typeKey.hauptTypeKey.manHH.mandant, parentFreeItem.pKey.name});

        if (count > 1) {
          setMessageText(count + " Freifelder " + pKey.name.toString().trim() + " geändert.");

          for (DtaFreeItem oldDfi : oldDfiList) {
            DtaFreeItem newDfi = getFreeItemsDef(oldDfi.pKey);
            journalWorker.add("FIDPUT", opCode, oldDfi.pKey.getMandant(), oldDfi.pKey.getBucKr(), userID, oldDfi.pKey, oldDfi.data, newDfi != null ? newDfi.data : null, 0, getMessageText());
          }

          incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);
        }
      }
      // Cache deleten
      incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);
    } else if (opCode.equals("IDEL")) {

      // zuerst loeschen, dann journalisieren
      sql.executeUpdate("delete from freeitemsdef where " + pKey.getWhereString(), new Object [] { pKey });
      setMessageText("Freifeld " + pKey.name.toString().trim() + " gelöscht.");
      // journalisieren
      journalWorker.add("FIDPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());

      // Cache deleten
      incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);

    } else setReturnCode(98);
    return resp;
  }

  private boolean checkFreeItemSuchfeldNrIsOk(DtaFreeItemPKey key, B2DataElementIntegerItem suchfeldnr) throws Exception {
    if (suchfeldnr.getContent() == 0) return true; // !!! keine Überprüfung erforderlich !!!
    ResultSet rsFiDef;
    String where = Methods.getBucKrWhere("", key.typeKey.hauptTypeKey.manHH.haushalt.toString(), true, true);

    if (key.typeKey.hauptTypeKey.haupttyp.getContent().trim().length() == 0) {
      rsFiDef = sql.executeQuery("select count(*) from freeitemsdef where " + "mandant=? " + where + " and (name<>? and suchfeldnr=?)",
                                  new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name, suchfeldnr});
    } else if (key.typeKey.untertyp.getContent().trim().length() == 0) {
      rsFiDef = sql.executeQuery("select count(*) from freeitemsdef where " + "mandant=? " + where + " and name<>? and (haupttyp=' ' or haupttyp=?) and suchfeldnr=?",
                                  new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name, key.typeKey.hauptTypeKey.haupttyp, suchfeldnr});
    } else {
      rsFiDef = sql.executeQuery("select count(*) from freeitemsdef where " + "mandant=? " + where + " and name<>? and (haupttyp=' ' or (haupttyp=? and (untertyp=' ' or untertyp=? ))) and suchfeldnr=? ",
                                  new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name, key.typeKey.hauptTypeKey.haupttyp, key.typeKey.untertyp, suchfeldnr});
    }
    try {
      return (!rsFiDef.next() || rsFiDef.getInt(1) == 0);
    } finally {
      sql.close(rsFiDef);
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Daten History
  ////////////////////////////////////////////////////////////////////////////

  /**
   * History abspeichern
   * @param b
   * @return Response
   * @throws Exception
   */
  private B2DataItem hisput(final B2ByteBuffer b, final String opCode, final String userID) throws Exception {
    B3MessagePutRequest req =
        MessageFactory.newPutReq(MessageFactory.putHisReq, this);
    B3MessagePutResponse resp =
        MessageFactory.newPutResp(MessageFactory.putHisResp);
    req.liesDich(b);
    // Zeitstempel auf aktuelle Zeit setzen
    ((DtaHisPKey) req.getPKeyZeile(0)).zeitstempel.fromExternalString(Methods.getCurrentDateTime());
    resp.data.copyFrom(req.getDataZeile(0));
    if (opCode.equals("IWRT")) {
      sql.executeUpdate("insert into historie " + req.getInsertString(),
                new Object[] { req });
    } else setReturnCode(98);
    return resp;
  }

  ////////////////////////////////////////////////////////////////////////////
  // Historie Gruppenliste
  ////////////////////////////////////////////////////////////////////////////

  /**
   * History lesen
   * @param b
   * @return Response
   * @throws Exception
   */
  private B2DataItem hisqry(final B2ByteBuffer b, final String opCode) throws Exception {
    B3MessageQryRequest req =
        MessageFactory.newQryReq(MessageFactory.qryHisReq, this);
    B3MessageQryResponse resp = null;
    req.liesDich(b);
    DtaInvPKey dtaInvPkey = new DtaInvPKey();
    dtaInvPkey.copyFrom(((DtaHisSKey01) req.sKey).invPkey);
    if (opCode.equals("IQRY")) {
      // Daten lesen
      resp = MessageFactory.newQryResp(MessageFactory.qryHisResp);
      ResultSet rs = sql.executeQuery(
          "select "
              + sql.getSelectPrefix(resp.zeile.length)
              + resp.getSelectString()
              + "from " + "historie "
              + "where "
              + "mandant=? and haushalt=? and nummer=? and zeitstempel<?  "
              + ((DtaHisSKey01) req.sKey).whereKlausel.toString().trim()
              + sql.getSelectSuffix("mandant, haushalt, nummer, zeitstempel desc", resp.zeile.length),
          new Object[] { dtaInvPkey, B2Convert.fill(req.token.toString().trim(), 18) });
      try {
        int count = 0;
        while (count < resp.zeile.length && rs.next()) {
          resp.getZeile(count).setContent(rs);
          resp.token.setContent(((DtaHis) resp.getZeile(count)).pKey.zeitstempel.toString());
          count++;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    } else if (opCode.equals("ICNT")) {
      // Anzahl ermitteln
      resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
      ResultSet rs = sql.executeQuery("select count(*) from historie where " + "mandant=? and haushalt=? and nummer=? " + ((DtaHisSKey01) req.sKey).whereKlausel.toString().trim(),
              new Object[] { dtaInvPkey });
      try {
        if (rs.next()) {
          ((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
          resp.count.setContent(1);
        }
      } finally {
        sql.close(rs);
      }
    } else setReturnCode(98);
    return resp;
  }

    private B2DataItem hidqry(B2ByteBuffer b, String opCode) throws Exception {
        B3MessageQryRequest req = null;
        B3MessageQryResponse resp = null;
        if (opCode.equals("IQRY")) {
            req = MessageFactory.newQryReq(MessageFactory.qryHisDetailReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryHisDetailResp);

            req.liesDich(b);

            ResultSet rs=sql.executeQuery(
                "select "+sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString()+
                "from hisdetail "+
                "where mandant=? and haushalt=? and nummer=? and zeitstempel=? and lfdnr<?"+
                sql.getSelectSuffix("mandant, haushalt, nummer, zeitstempel, lfdnr desc ",resp.zeile.length),
                new Object[]{
                    req.sKey,
                    req.token.toString().trim()
                });
            try {
                int count=0;
                for (;count<resp.zeile.length;count++) {
                    if (!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaHisDetail)resp.getZeile(count)).pKey.lfdnr.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("IQRW")) {
            req = MessageFactory.newQryReq(MessageFactory.qryHisDetailWhereReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryHisDetailResp);

            req.liesDich(b);

            B2DataElementKeyItem zeitstempel=new B2DataElementKeyItem(18);
            zeitstempel.setDbFieldName("zeitstempel");
            B2DataElementIntegerItem lfdnr=new B2DataElementIntegerItem(4);
            lfdnr.setDbFieldName("lfdnr");

            // Token: zeitstempel (18) + lfdnr (4)
            String token=req.token.toString().trim();
            if (token.length()>=18) zeitstempel.fromExternalString(token.substring(0,18));
            if (token.length()>=22) lfdnr.fromExternalString(token.substring(18,22));

            ResultSet rs=sql.executeQuery(
                "select "+sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString()+
                "from hisdetail "+
                "where mandant=? and haushalt=? and nummer=? and (zeitstempel<? or (zeitstempel=? and lfdnr>?))"+
                ((DtaHisSKey01)req.sKey).whereKlausel.toString().trim()+
                sql.getSelectSuffix("mandant, haushalt, nummer, zeitstempel desc, lfdnr ",resp.zeile.length),
                new Object[]{
                    ((DtaHisSKey01)req.sKey).invPkey,
                    zeitstempel,
                    zeitstempel,
                    lfdnr
                });
            try {
                int count=0;
                for (;count<resp.zeile.length;count++) {
                    if (!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaHisDetail)resp.getZeile(count)).pKey.hisPKey.zeitstempel.toString()+
                                          ((DtaHisDetail)resp.getZeile(count)).pKey.lfdnr.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("IQRA")) {
            req = MessageFactory.newQryReq(MessageFactory.qryHisDetailWhereReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryHisDetailResp);

            req.liesDich(b);

            B2DataElementKeyItem nummer=new B2DataElementKeyItem(30);
            nummer.setDbFieldName("nummer");
            B2DataElementKeyItem zeitstempel=new B2DataElementKeyItem(18);
            zeitstempel.setDbFieldName("zeitstempel");
            B2DataElementIntegerItem lfdnr=new B2DataElementIntegerItem(4);
            lfdnr.setDbFieldName("lfdnr");

            // Token: nummer (30) + zeitstempel (18) + lfdnr (4)
            String token=req.token.toString().trim();
            if (token.length()>=30) nummer.fromExternalString(token.substring(0,30));
            if (token.length()>=48) zeitstempel.fromExternalString(token.substring(30,48));
            if (token.length()>=52) lfdnr.fromExternalString(token.substring(48,52));

            ResultSet rs=sql.executeQuery(
                "select "+sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString()+
                "from hisdetail "+
                "where mandant=? and haushalt=? and (nummer>? or nummer=? and (zeitstempel>? or (zeitstempel=? and lfdnr>?)))"+
                ((DtaHisSKey01)req.sKey).whereKlausel.toString().trim()+
                sql.getSelectSuffix("mandant, haushalt, nummer, zeitstempel, lfdnr ",resp.zeile.length),
                new Object[]{
                    ((DtaHisSKey01)req.sKey).invPkey.manHH,
                    nummer,
                    nummer,
                    zeitstempel,
                    zeitstempel,
                    lfdnr
                });
            try {
                int count=0;
                for (;count<resp.zeile.length;count++) {
                    if (!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaHisDetail)resp.getZeile(count)).pKey.hisPKey.invPKey.nummer.toInternalString()+
                                          ((DtaHisDetail)resp.getZeile(count)).pKey.hisPKey.zeitstempel.toString()+
                                          ((DtaHisDetail)resp.getZeile(count)).pKey.lfdnr.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("ICNT")) {
            req = MessageFactory.newQryReq(MessageFactory.qryHisDetailWhereReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            req.liesDich(b);

            ResultSet rs=sql.executeQuery(
                "select count(*) "+
                "from hisdetail "+
                "where mandant=? and haushalt=? and nummer=? "+
                ((DtaHisSKey01)req.sKey).whereKlausel.toString().trim(),
                new Object[]{
                    ((DtaHisSKey01)req.sKey).invPkey
                });
            try {
                if (rs.next()) {
                    ((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
                    resp.count.setContent(1);
                }
            } finally {
                sql.close(rs);
            }

        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem invget(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessageGetRequest req = null;
        B3MessageGetResponse resp = null;
        if (opCode.equals("IANZ") || opCode.equals("IAEN") || opCode.equals("IRFR")) {
            req = MessageFactory.newGetReq(MessageFactory.getInvReq, this);
            resp = MessageFactory.newGetResp(MessageFactory.getInvResp);

            req.liesDich(b);

            setInvNumFormatter(((DtaInvPKey)req.pKey).manHH);

            DtaInvPKey pKey = (DtaInvPKey)req.pKey;
            DtaInv inv = (DtaInv)resp.data;
            DtaInvData data = inv.data;

            IInvNumFormatter formatter = (IInvNumFormatter) pKey.nummer.getFormatter();
            if (!formatter.isValidInvNr(pKey.nummer.toString().trim())) {
                this.setMessageText(formatter.getLastError());
                this.setReturnCode(96);
                return resp;
            }
            pKey.nummer.fromExternalString(formatter.formatOutput(pKey.nummer.getContent()));

            ResultSet rs;
            if (pKey.manHH.haushalt.toString().equals("0000")) { // Mandant global?
                rs=sql.executeQuery(
                    "select "+resp.getSelectString()+
                    "from inventar_view " +
                    "where mandant=? and nummer=? ",
                    new Object[]{
                        pKey.manHH.mandant,
                        pKey.nummer
                    });
            } else {
                rs=sql.executeQuery(
                    "select "+resp.getSelectString()+
                    "from inventar_view " +
                    "where "+req.pKey.getWhereString(),
                    new Object[]{
                        req.pKey
                    });
            }
            try {
                if (!rs.next()) {
                    this.setReturnCode(1);
                    this.setMessageText("Inventar nicht gefunden.");
                    return resp;
                }
                resp.setContent(rs);
                if (rs.next()) {
                    this.setReturnCode(99);
                    this.setMessageText("Zugriff inventar nicht eindeutig.");
                }

                // Hat User Berechtigung auf dieses Inventar?
                if (!this.checkBerechtigungInventar(userID, inv.pKey, data)) {
                    this.setReturnCode(2);
                    return resp;
                }

                // Beim Aufruf "Umfeld aktualisieren"...
                if (opCode.equals("IRFR")) {
                    // ...und Inventar ohne Abinummer...
                    if (inv.data.abinummer.isContentEmpty()) {
                        // ...Daten nachziehen, wenn der User ausreichende Online-Rechte hat.
                        DtaPerm perm = this.getPerm(this.getPermissionMap(pKey.manHH.getMandant(), userID), inv.pKey.manHH);
                        if (perm!=null && perm.data.p_online.getContent()>1) {
                            User user=this.getUser(inv.pKey.manHH.mandant.toString().trim(), userID);
                            DtaInv newInv = (DtaInv) inv.clone();
                            newInv.data.fremdschluessel.setDbFieldName(null);
                            newInv.data.datumErfassung.setDbFieldName(null);
                            newInv.data.datumLetzteInventur.setDbFieldName(null);
                            if (this.reorgInventar(user, newInv.pKey, newInv.data, true)) {
                                // Update war erfolgreich.
                                this.writeHistorie("IUPD",null, inv.pKey, newInv.data, inv.data, user, newInv.data.historyComment.toString().trim(),null,null, null);
                                this.incCacheVersion(inv.pKey.manHH.getMandant(), INVNUM_CACHENAME, true);
                                ((DtaInv)resp.data).data.copyFrom(newInv.data);
                            }
                        }
                    }
                }
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("ITST")) {
            req = MessageFactory.newGetReq(MessageFactory.getInvReq, this);
            resp = MessageFactory.newGetResp(MessageFactory.getInvNumResp);

            req.liesDich(b);

            setInvNumFormatter(((DtaInvPKey)req.pKey).manHH);

            DtaInvPKey pKey = (DtaInvPKey)req.pKey;
            ResultSet rs=sql.executeQuery(
                "select "+resp.getSelectString()+
                " from inventar_view " +
                "where mandant=? and nummer=? ",
                new Object[]{
                    pKey.manHH.mandant,
                    pKey.nummer
                });
            try {
                if (rs.next()) {
                    resp.data.setContent(rs);
                    this.setReturnCode(0);
                } else {
                    this.setReturnCode(1);
                }
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("INUM")) {
            req = MessageFactory.newGetReq(MessageFactory.getInvReq, this);
            resp = MessageFactory.newGetResp(MessageFactory.getInvNumResp);

            req.liesDich(b);

            setInvNumFormatter(((DtaInvPKey)req.pKey).manHH);

            try {
                ((DtaInvPKey)resp.data).copyFrom(req.pKey); // response data copied from request data
                ((DtaInvPKey)resp.data).nummer.fromExternalString(Methods.createNewNumber(sql, (DtaInvPKey)req.pKey, null, true, true)); // new generated inventory number
            } catch (Exception e) {
                Throwable t = B2Protocol.getInstance().error(e);
                this.setReturnCode(99);
                this.setMessageText(t.getMessage());
            }

        } else if (opCode.equals("IANF")) {
            req = MessageFactory.newGetReq(MessageFactory.getInvFremdReq, this);
            resp = MessageFactory.newGetResp(MessageFactory.getInvFremdResp);

            req.liesDich(b);

            DtaInvFremdSKey fremdKey = (DtaInvFremdSKey) req.pKey;
            ResultSet rs=sql.executeQuery(
                    "select "+resp.getSelectString()+
                    " from inventar_view where "
                    +fremdKey.getWhereString(),
                    new Object[]{fremdKey});
            try {
                if (rs.next()) {
                    resp.data.setContent(rs);
                    this.setReturnCode(0);
                } else {
                    this.setMessageText("Inventar mit Fremdschl\u00fcssel "+fremdKey.fremdschluessel.toString().trim()+" nicht gefunden.");
                    this.setReturnCode(1);
                }
            } finally {
                sql.close(rs);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem invtmpqry(B2ByteBuffer b, String opCode) throws Exception {
        B3MessageQryRequest req = null;
        B3MessageQryResponse resp = null;
        if (opCode.equals("IQRY")) {
            req = MessageFactory.newQryReq(MessageFactory.qryInvTmpReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryInvTmpResp);

            req.liesDich(b);

            setInvNumFormatter(((DtaGangPKey)req.sKey).abikey.manHH);

            ResultSet rs=sql.executeQuery(
                "select "+sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString()+
                "from inventartmp where "+req.sKey.getWhereString()+" and nummer>? "+
                sql.getSelectSuffix("nummer",resp.zeile.length),
                new Object[]{
                    req.sKey,
                    B2Convert.fill(req.token.toString().trim(),30)
                });
            try {
                int count=0;
                for (;count<resp.zeile.length;count++) {
                    if (!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaInvTmp)resp.getZeile(count)).pKey.nummer.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("IQNE")) {
            req = MessageFactory.newQryReq(MessageFactory.qryInvTmpNewReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryInvTmpResp);

            req.liesDich(b);

            setInvNumFormatter(((DtaAbiStammPKey)req.sKey).manHH);

            // Neue Inventare aus den Gaengen, deren Gang '999' ignoriert und fertig ist
            ResultSet rs=sql.executeQuery(
                    "select "+sql.getSelectPrefix(resp.zeile.length)+(new DtaInvTmp().getSelectString("i"))+
                    " from ergebnisliste e1 left outer join inventartmp i on e1.mandant=i.mandant and e1.haushalt=i.haushalt and e1.abinummer=i.abinummer and e1.gangnr=i.gangnr and e1.nummer=i.nummer "+
                    "where not i.nummer is null and "+
                    req.sKey.getWhereString("e1")+" and e1.gangnr>'000' and e1.gangnr<'999' and e1.neu='X' and "+
                    "exists(select 1 from ergebnisliste e2 where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer and e2.gangnr='999' and chkignore='X' and chkfertig='X') and "+
                    "e1.nummer>? "+
                    sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr, nummer",resp.zeile.length),
                    new Object[]{
                        req.sKey,
                        B2Convert.fill(req.token.toString().trim(),30)
                    });
            try {
                int count=0;
                for (;count<resp.zeile.length;count++) {
                    if (!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaInvTmp)resp.getZeile(count)).pKey.nummer.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("NCNT")) {
            req = MessageFactory.newQryReq(MessageFactory.qryInvTmpNewReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            req.liesDich(b);
            setInvNumFormatter(((DtaAbiStammPKey)req.sKey).manHH);

            ResultSet rs=sql.executeQuery(
                    "select count(*) "+
                    "from ergebnisliste e1 where e1.mandant=? and e1.haushalt=? and e1.abinummer=? and e1.gangnr='999' and  e1.chkignore='X' and e1.chkfertig='X' and exists(select 1 from ergebnisliste e2 where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer and neu='X')",
                    new Object[]{req.sKey});
            try {
                if (rs.next()) {
                    resp.count.setContent(1);
                    ((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
                }
            } finally {
                sql.close(rs);
            }

        } else {
            setReturnCode(98);
        }
        return resp;
    }

    /**
     * Diese Klasse implementiert die eigentliche Geschaeftslogik
     */
    private B2DataItem invtmpget(B2ByteBuffer b,String opCode,String userID) throws Exception {
	ResultSet rs, rsZl, rsInv, rsErg, rsView;
	
    B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq,this);
    B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
    
    req.liesDich(b);
    
    // The formatter must be set for this client/budget before the number's formatter is used for
    // validation.
    setInvNumFormatter(((DtaZaehlListePKey)req.pKey).gangkey.abikey.manHH);
    
    if(opCode.equals("IANZ") || opCode.equals("IANI")) {
	    IInvNumFormatter invnumF=(IInvNumFormatter)((DtaZaehlListePKey)req.pKey).nummer.getFormatter();
	    if(!invnumF.isValidInvNr(((DtaZaehlListePKey)req.pKey).nummer.toString().trim())) {
	    	//Inventarnummer entspricht nicht der Formatierungsvorschrift
	    	setMessageText(invnumF.getLastError());
	    	// Return code 96 marks an inventory number that fails the client's format rules; 98
	    	// below marks an unknown opCode, 1 not found, 2 missing permission.
	    	setReturnCode(96);
	    	return resp;
	    }	    

    	rs=sql.executeQuery("select " + 
			resp.data.getSelectString() + 
			" from inventartmp where " + 
			req.pKey.getWhereString(),
			new Object[] {req.pKey });

	 	try {
	 		// An existing inventartmp row takes precedence: it is returned as is and neither the
	 		// count list nor the result list is consulted.
	 		if (rs.next()) {
	 			//Inventar-Tmp-Puffer nummer schon aufgeholt
	 			DtaInvPKey dtaInvPKey;
	 			DtaInvTmpData dtaInvTmpData=(DtaInvTmpData)resp.data;

	 			dtaInvTmpData.setContent(rs);
	 			dtaInvPKey=new DtaInvPKey();
	 			dtaInvPKey.manHH.copyFrom(((DtaZaehlListePKey)req.pKey).gangkey.abikey.manHH);
				//Berechtigung fuer das Inventar pruefen
	 			if(!checkBerechtigungInventar(userID,dtaInvPKey,dtaInvTmpData)) {
	 				setReturnCode(2);
	 				return resp;
	 			}
	 		}
	 		else {
	 			DtaZaehlListeData dta=new DtaZaehlListeData();
	 			DtaZaehlListePKey pKey=(DtaZaehlListePKey)req.pKey;
	
	 			if(opCode.equals("IANZ")) {
	 				//Zaehldaten aus der Zaehlliste holen
	 				rsZl=sql.executeQuery("select "+
				 		dta.getSelectString()+
					 	" from zaehlliste where "+
					 	pKey.getWhereString(),
						new Object[] {pKey });				
	
	 				try {
		 				if(rsZl.next()) {
		 					DtaInvPKey dtaInvPKey;
		 					DtaInvTmpData dtaInvTmpData;
		
			 				dta.setContent(rsZl);
			 				
			 				//Daten aus Inventar holen
			 				dtaInvPKey=new DtaInvPKey();
			 				dtaInvPKey.manHH.copyFrom(pKey.gangkey.abikey.manHH);
			 				dtaInvPKey.nummer.copyFrom(pKey.nummer);
			 				dtaInvTmpData=(DtaInvTmpData)resp.data;

			 				rsInv=sql.executeQuery("select "+
							 	dtaInvTmpData.getSelectString()+
							 	" from inventar_view where "+
							 	dtaInvPKey.getWhereString(),
								new Object[] {dtaInvPKey });			 				


			 				try {
								if(!rsInv.next()) {
					 				setReturnCode(1);
					 				setMessageText("Inventur-Daten zu Inventar "+dtaInvPKey.nummer.toString()+" nicht gefunden.");					
								}
								else {
									dtaInvTmpData.setContent(rsInv);
									//die Ist-Daten ueberschreiben die Soll-Daten, sofern vorhanden
									if(dta.istgebaeude.isContentEmpty()) {
										dtaInvTmpData.gebaeude.copyFrom(dta.sollgebaeude);
										dtaInvTmpData.etage.copyFrom(dta.solletage);
										dtaInvTmpData.raum.copyFrom(dta.sollraum);
										dtaInvTmpData.menge.copyFrom(dta.sollmenge);
									}
									else {
										dtaInvTmpData.gebaeude.copyFrom(dta.istgebaeude);
										dtaInvTmpData.etage.copyFrom(dta.istetage);
										dtaInvTmpData.raum.copyFrom(dta.istraum);
										dtaInvTmpData.menge.copyFrom(dta.istmenge);
									}

									// The unit always comes from the count list, whichever branch
									// supplied the location.
									dtaInvTmpData.einheit.copyFrom(dta.einheit);

									//Berechtigung pruefen
									if (!checkBerechtigungInventar(userID,dtaInvPKey,dtaInvTmpData)) {
										setReturnCode(2);
										return resp;
									}									
								}
							} finally {
								sql.close(rsInv);
							}
		 				}
		 				else {
		 					setReturnCode(1);
		 	 				setMessageText("Z\u00e4hldaten zu Inventar "+pKey.nummer.toString()+" nicht gefunden.");
		 				}	 				
	 				} finally {
	 					sql.close(rsZl);
	 				}
	 			}
	 			else if(opCode.equals("IANI")) {
	 				//Die Ergebnisliste wird zuerst im Gang selbst durchsucht (ohne chkabgang 'U'),
	 				//ersatzweise im Gang 000.
	 				DtaErgListe dtaErgListe=new DtaErgListe();

	 				dtaErgListe.pKey.abikey.copyFrom(pKey.gangkey.abikey);
	 				dtaErgListe.pKey.gangnr.copyFrom(pKey.gangkey.gangnr);
	 				dtaErgListe.pKey.nummer.copyFrom(pKey.nummer);

 					// First lookup ignores rows with chkabgang 'U' in the aisle itself; the
 					// fallback search in aisle 000 below has no such filter.
 					rsErg=sql.executeQuery("select "+
						dtaErgListe.data.getSelectString()+
						" from ergebnisliste where "+
						dtaErgListe.pKey.getWhereString() + 
						" and chkabgang<>'U'",
						new Object[] {dtaErgListe.pKey });

 					try {
 						boolean exists=rsErg.next();

 						if(!exists) {
 							// The first result set is closed before rsErg is reassigned; the
 							// finally block then closes only the second one.
 							sql.close(rsErg);
		 					//ersatzweise im Gang 000 suchen
	 						dtaErgListe.pKey.gangnr.setContent("000");
	 						rsErg=sql.executeQuery("select "+
	 							dtaErgListe.data.getSelectString()+
	 							" from ergebnisliste where "+
	 							dtaErgListe.pKey.getWhereString(),
	 							new Object[] {dtaErgListe.pKey });
	 						exists=rsErg.next();
	 					}

 						if(exists) {
			 				dtaErgListe.data.setContent(rsErg);
			 				
			 				//Daten aus Inventar holen
			 				DtaInvTmp dtaInvTmp=new DtaInvTmp();
			 				dtaInvTmp.pKey.copyFrom(pKey);

					 		rsView=sql.executeQuery("select "+
							 	dtaInvTmp.data.getSelectString()+
							 	" from inventar_view where mandant=? and haushalt=? and nummer=?",
							 	new Object[] {dtaInvTmp.pKey.gangkey.abikey.manHH, dtaInvTmp.pKey.nummer });
					 		
					 		try {
								if(rsView.next()) {
									dtaInvTmp.data.setContent(rsView);			 				

					 				DtaInvPKey dtaInvPKey=new DtaInvPKey();
					 				dtaInvPKey.manHH.copyFrom(pKey.gangkey.abikey.manHH);
					 				
					 				DtaInvTmpData dtaInvTmpData=new DtaInvTmpData();
					 				// A separate copy of the raw view row is kept for the
					 				// permission check, because dtaInvTmp.data is overwritten with
					 				// the result-list values below.
					 				dtaInvTmpData.setContent(rsView);
						
									//die IST-Daten aus der Ergebnisliste
					 				dtaInvTmp.data.gebaeude.copyFrom(dtaErgListe.data.gebaeude);
					 				dtaInvTmp.data.etage.copyFrom(dtaErgListe.data.etage);
					 				dtaInvTmp.data.raum.copyFrom(dtaErgListe.data.raum);
					 				dtaInvTmp.data.menge.copyFrom(dtaErgListe.data.menge);
									dtaInvTmp.data.einheit.copyFrom(dtaErgListe.data.einheit);
									//Abgangskennzeichen und -grund nur bei Abgangsart "A" uebernehmen
									if(dtaErgListe.data.chkabgang.toString().equals("A")) {
										dtaInvTmp.data.kzAbgang.copyFrom(dtaErgListe.data.chkabgang);
										dtaInvTmp.data.grundabgang.copyFrom(dtaErgListe.data.grundabgang);
									}
									else {
										dtaInvTmp.data.kzAbgang.setContent("");
										dtaInvTmp.data.grundabgang.setContent("");
									}
									// The departure date is always cleared, even when kzAbgang "A"
									// is taken over.
									dtaInvTmp.data.datumAbgang.setContent("");

									// The inventartmp row is written and the photo copied before
									// the permission check, so a refused user still leaves the
									// buffered row behind.
									sql.executeUpdate("insert into inventartmp "+dtaInvTmp.getInsertString(),
										new Object[] {dtaInvTmp });
									//Das Auto-Foto umkopieren
									copyFoto(dtaInvTmp.pKey);
				 								 				
				 					//Berechtigung pruefen
				 					if (!checkBerechtigungInventar(userID,dtaInvPKey,dtaInvTmpData)) {
				 						// On refused permission the data is still copied into the
				 						// response, unlike the other paths, which return return
				 						// code 2 with resp.data as filled so far.
				 						resp.data.copyFrom(dtaInvTmp.data);
				 						setReturnCode(2);
				 						return resp;
				 					}
									resp.data.copyFrom(dtaInvTmp.data);
								}
								else {
					 				setReturnCode(1);
	 								setMessageText("Inventar "+((DtaZaehlListePKey)req.pKey).nummer.toString()+" nicht gefunden.");					
								}
							} finally {
								sql.close(rsView);
				 			}						
	 					}
	 					else {
			 				setReturnCode(1);
			 				setMessageText("Inventur-Daten zu Inventar "+dtaErgListe.pKey.nummer.toString()+" nicht gefunden.");
	 					}	 				
 					} finally {
 						sql.close(rsErg);
 					}
	 			}
			}
		} finally {
			sql.close(rs);
		}
    }
    else {
    	setReturnCode(98);
    }
    
    return resp;
}

	private B2DataItem invtmpput(B2ByteBuffer b,String opCode,String userID) throws Exception {
		B3MessagePutRequest req=MessageFactory.newPutReq(MessageFactory.putInvTmpReq,this);
		B3MessagePutResponse resp=MessageFactory.newPutResp(MessageFactory.putInvTmpResp);

		req.liesDich(b);

		setInvNumFormatter(((DtaZaehlListePKey)req.getPKeyZeile(0)).gangkey.abikey.manHH);

		if(opCode.equals("IWRI")) {
			//Inventur-Daten schreiben
			DtaZaehlListePKey pKey;
			DtaInvTmpData dta;
			DtaInvTmp dtaInvTmp;
			User user;

			pKey=(DtaZaehlListePKey)req.getPKeyZeile(0);
			dta=(DtaInvTmpData)req.getDataZeile(0);

			user=getUser(pKey.gangkey.abikey.manHH.mandant.toString().trim(),userID);
			
			// A null result means insertInventarTmp has already set the return code and message,
			// so the empty response is sent back.
			dtaInvTmp=insertInventarTmp(user,opCode,pKey,dta);
			if(dtaInvTmp==null)
				return resp;

			//zurueckliefern der evtl. korrigierten Werte
			((DtaInvTmp)resp.data).pKey.copyFrom(dtaInvTmp.pKey);
			((DtaInvTmp)resp.data).data.copyFrom(dtaInvTmp.data);
		} else if (opCode.equals("IUPI")
			|| opCode.equals("IUPN")
			|| opCode.equals("CHKI")
			|| opCode.equals("CHKN")) {
			// Inventurdaten pruefen und in inventartmp aendern bzw. (nur IUPI) neu anlegen
			DtaZaehlListePKey invTmpPKey;
			DtaInvTmpData invTmpData;
			DtaInvTmpData oldInvTmpData;
			DtaInvPKey invPKey;
			DtaInvData invData;
			DtaInvData origInvData;
			DtaInvData oldInvData; 
			boolean insertTmpRecord;
			User user;

			invTmpPKey=(DtaZaehlListePKey)req.getPKeyZeile(0);
			invTmpData=(DtaInvTmpData)req.getDataZeile(0);

			//Fremdschluessel pruefen fuer Eintrag in inventartmp oder inventar
			if(!checkFremdschluessel(opCode,invTmpPKey,invTmpData)) {
				((DtaInvTmp)resp.data).pKey.copyFrom(invTmpPKey);
				((DtaInvTmp)resp.data).data.copyFrom(invTmpData);
				return resp;
			}

			// Only IUPI may create a new inventartmp row; the other opCodes require an existing
			// row and fail with return code 1.
			insertTmpRecord=false;
			origInvData=null;

			//Inventurtmp-Daten holen
			oldInvTmpData=new DtaInvTmpData();
			ResultSet rs=sql.executeQuery("select "+oldInvTmpData.getSelectString()+
				"from inventartmp where "+invTmpPKey.getWhereString(),
				new Object[] {invTmpPKey });
			
			try {
				if(rs.next()) {
					oldInvTmpData.setContent(rs);
				}
				else {
					// Nicht vorhanden. Neuer Record muss geschrieben werden
					if(opCode.equals("IUPI")){
						//IUPI ohne Eintrag in inventartmp
						insertTmpRecord=true;

						// Inhalt wie Originaldaten
						origInvData=new DtaInvData();
						// Clearing the db field name keeps fremdschluessel out of the select, so
						// it is not read from inventar.
						origInvData.fremdschluessel.setDbFieldName(null);
		
						ResultSet rsInv=sql.executeQuery("select "+origInvData.getSelectString()+
							" from inventar where mandant=? and nummer=?",
							new Object[] {invTmpPKey.gangkey.abikey.manHH.mandant, invTmpPKey.nummer });
						
						try {
							if(rsInv.next()) {
								origInvData.setContent(rsInv);
								
								//Tmp-Daten mit den Originaldaten vorbelegen, eine Menge von null aus der Eingabe uebernehmen
								oldInvTmpData.copyFrom(origInvData);
								// A zero quantity entered by the user wins over the original
								// quantity, which would otherwise be used as old value for the
								// checks.
								if(invTmpData.menge.isContentZero())
									oldInvTmpData.menge.copyFrom(invTmpData.menge);
							}
							else {
								setMessageText("Inventargut "+invTmpPKey.nummer.toString().trim()
									+ " nicht vorhanden.");
								setReturnCode(1);
								((DtaInvTmp)resp.data).pKey.copyFrom(invTmpPKey);
								((DtaInvTmp)resp.data).data.copyFrom(invTmpData);
								return resp;			
							}
						} finally {
							sql.close(rsInv);
						}						
					}
					else {
						// Ohne Eintrag in inventartmp nur bei IUPI zulaessig
						setMessageText("Inventargut "+invTmpPKey.gangkey.abikey.abinummer.toString().trim()
								+"/"+ invTmpPKey.gangkey.gangnr.toString().trim()+
								"/"+invTmpPKey.nummer.toString().trim()+" nicht vorhanden.");
							setReturnCode(1);
							((DtaInvTmp)resp.data).pKey.copyFrom(invTmpPKey);
							((DtaInvTmp)resp.data).data.copyFrom(invTmpData);
							return resp;			
					}
				}
			} finally {
				sql.close(rs);
			}
			
			//INV-PKey aus dem Tmp-Schluessel bilden
			invPKey=new DtaInvPKey();
			invPKey.manHH.copyFrom(invTmpPKey.gangkey.abikey.manHH);
			invPKey.nummer.copyFrom(invTmpPKey.nummer);

			//die Eingabedaten als Inventardaten uebernehmen
			invData=new DtaInvData();
			invData.copyFrom(invTmpData);

			// For IUPI without a tmp row, the original data was already loaded above and is
			// reused; otherwise it is loaded here and stays null if inventar has no row.
			if(origInvData==null) {
				//Originaldaten holen
				origInvData=new DtaInvData();
				origInvData.fremdschluessel.setDbFieldName(null);

				rs=sql.executeQuery("select "+origInvData.getSelectString()+
					" from inventar where mandant=? and nummer=?",
					new Object[] {invTmpPKey.gangkey.abikey.manHH.mandant, invTmpPKey.nummer });
				
				try {
					if(rs.next()){
						origInvData.setContent(rs);
					}
					else {
						origInvData=null;
					}
				} finally {
					sql.close(rs);
				}
			}
			
			//Vergleichsdaten fuer die Pruefung
			oldInvData=new DtaInvData();
			// CHKI validates against the original inventar data, all others against the buffered
			// tmp data; for CHKI origInvData must not be null here.
			if(opCode.equals("CHKI"))
				//oldInvData wurden aus Original befuellt
				oldInvData.copyFrom(origInvData);
			else
				//oldInvData wurden schon aus oldInvTmpData herangezogen
				oldInvData.copyFrom(oldInvTmpData);
			
			//user aus mandant und user_id ermitteln
			user=getUser(invPKey.manHH.mandant.toString().trim(),userID);

			//Formelfelder neu berechnen
			updateFormelFelder(user,invPKey,invData,null,true);

			//Pruefungen
			if(validateInvData(user,invPKey,invData,invPKey,oldInvData,opCode,insertTmpRecord)) {
				//Domainen-Pruefungen sind i.O. gelaufen
				
				//geprueften Inhalt uebernehmen
				invTmpData.copyFrom(invData);

				if(insertTmpRecord) {
					//noch kein Eintrag in inventartmp, also insert
					DtaInvTmp dtaInvTmp=new DtaInvTmp();
					dtaInvTmp.pKey.copyFrom(invTmpPKey);
					dtaInvTmp.data.copyFrom(invTmpData);

					// The insert must affect exactly one row; otherwise CHKI/CHKN copy the photo,
					// the others delete it, and the request fails.
					if(sql.executeUpdate("insert into inventartmp "+dtaInvTmp.getInsertString(),new Object[] {dtaInvTmp }) !=1) {
						//Auto-Foto loeschen bzw. bei CHKI/CHKN umkopieren
						if(opCode.equals("CHKI") || opCode.equals("CHKN"))
							copyFoto(invTmpPKey);
						else
							deleteFoto(invTmpPKey);
						
						setMessageText("Inventargut "+invTmpPKey.gangkey.abikey.abinummer.toString().trim()
							+"/"+ invTmpPKey.gangkey.gangnr.toString().trim()+
							"/"+invTmpPKey.nummer.toString().trim()+" kann nicht angelegt werden.");
						setReturnCode(1);
						((DtaInvTmp)resp.data).pKey.copyFrom(dtaInvTmp.pKey);
						((DtaInvTmp)resp.data).data.copyFrom(dtaInvTmp.data);
						return resp;			
					}
				}
				else {
					// wenn wir im Updatemodus sind, vergleichen, ob sich der Datenbestand geaendert hat
					if(!invTmpData.isContentEqual(oldInvTmpData)) {
						if(sql.executeUpdate("update inventartmp set "+invTmpData.getUpdateString()+" where "+invTmpPKey.getWhereString(),
								new Object[] {invTmpData, invTmpPKey }) ==1) {
							// ausser bei CHKI oder CHKN das Auto-Foto loeschen
							if(!opCode.equals("CHKI") && !opCode.equals("CHKN"))
								deleteFoto(invTmpPKey);
							
							setMessageText("Inventargut "+invTmpPKey.gangkey.abikey.abinummer.toString().trim()
								+"/"+ invTmpPKey.gangkey.gangnr.toString().trim()+
								"/"+invTmpPKey.nummer.toString().trim()+" ge\u00e4ndert.");
						}
						else {
							setMessageText("Update-Fehler.");							
							setReturnCode(1);
						}
					}
				}
			}
			else {
				// Domainen-Pruefungen sind nicht i.O. gelaufen.
				// also Datensatz nicht speichern
				setReturnCode(1);
				// Even on failed checks the corrected values are returned so the client can show
				// them.
				invTmpData.copyFrom(invData);
			}
			
			// aufgeholten Datensatz wieder zurueckliefern 
			((DtaInvTmp)resp.data).pKey.copyFrom(invTmpPKey);
			((DtaInvTmp)resp.data).data.copyFrom(invTmpData);
			return resp;
		} else if (opCode.equals("IUPL")) {
			// uebergebenen Datensatz in inventartmp einfuegen
			DtaInvTmp invtmp;

			invtmp=new DtaInvTmp();
			invtmp.pKey.copyFrom(req.getPKeyZeile(0));
			invtmp.data.copyFrom(req.getDataZeile(0));
			// IUPL inserts the given row unchecked and ignores the update count.
			sql.executeUpdate("insert into inventartmp "+invtmp.getInsertString(), new Object[] {invtmp });

			//Auto-Foto loeschen
			deleteFoto(invtmp.pKey);
		} else
			setReturnCode(98);
		return resp;		
	}

	private B2DataItem rlstqry(B2ByteBuffer b,String opCode) throws Exception {
	    ResultSet rs;
	    
    	B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryRlstReq,this);
    	B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryRlstResp);
        
        req.liesDich(b);
        
        if(opCode.equals("IQRY")) {
        	String token = req.token.toString();
        	// The token is read as fixed-width paging cursor: chars 0-10 gebaeude, 10-14 etage,
        	// 14-20 raum; a token shorter than 20 chars throws StringIndexOutOfBoundsException.
        	String g = token.substring(0,10);
        	String e = token.substring(10,14);
        	String r = token.substring(14,20);
        	int count;
        	
	    	// Keyset paging: the nested OR selects only rows strictly after (gebaeude, etage,
	    	// raum) of the token, so the ORDER BY from getSelectSuffix must use the same column
	    	// order or rows are skipped or repeated.
	    	rs=sql.executeQuery("select "+
				resp.getSelectString()+
				"from raumliste where ("+
				req.sKey.getWhereString()+") and (gebaeude>? or (gebaeude=? and (etage>? or (etage=? and raum>?)))) "+
				sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr, gebaeude, etage, raum",-1),
				new Object[] { req.sKey, g, g, e, e, r });
	    	
	    	try {
	    		// Reads at most resp.zeile.length rows; stops early when the result set is
	    		// exhausted, so count is the number of filled lines.
	    		for(count=0;count<resp.zeile.length && rs.next();count++) {
	    			resp.getZeile(count).setContent(rs);
	    			DtaRaumListe dta = (DtaRaumListe)resp.getZeile(count);
	    			// The token is overwritten on each row, so after the loop it holds the key of
	    			// the last row returned and serves as cursor for the next request.
	    			resp.token.setContent(dta.pKey.gebaeude.toString()+dta.pKey.etage.toString()+dta.pKey.raum.toString());
	    		}
	    		resp.count.setContent(count);
	    	} finally {
	    		sql.close(rs);
	    	}
        }
        else
        	setReturnCode(98);
        
        return resp;
     }

	private B2DataItem rlstput(B2ByteBuffer b, String opCode) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRlstReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRlstResp);
        req.liesDich(b);

        if (opCode.equals("IWRT")) {
            DtaRaumListe dtaRaumListe = new DtaRaumListe();
            // The data part stays as freshly constructed; only the primary key of each row is
            // copied in before insert. The first failing row stops the loop with return code 99.
            for (int i = 0; i < req.count.getContent(); i++) {
                dtaRaumListe.pKey.copyFrom(req.getPKeyZeile(i));
                if (sql.executeUpdate("insert into raumliste " + dtaRaumListe.getInsertString(),
                        new Object[]{dtaRaumListe}) != 1) {
                    // 99 marks a failed raumliste insert; later rows of the request are not
                    // attempted.
                    setReturnCode(99);
                    setMessageText("Fehler beim Abspeichern der Raumliste.");
                    break;
                }
            }
            // The cache version is bumped even after an insert failed and the loop broke off, so
            // rows written before the failure are still announced.
            incCacheVersion(dtaRaumListe.getMandant(), RAUMLISTE_CACHENAME, true);
            return resp;
        }   //  if (opCode.equals("IWRT"))

        else if (opCode.equals("IUPD")) {
            if (sql.executeUpdate("update raumliste set " + req.getDataZeile(0).getUpdateString() +
                    " where " + req.getPKeyZeile(0).getWhereString(), new Object[]{req.getDataZeile(0), req.getPKeyZeile(0)}) != 1) {
                setMessageText("Update-Fehler.");
                setReturnCode(1);
                return resp;
            }

            // auch den aktuellen gang/stand updaten
            // erstmal feststellen mit welchem wert

            DtaGangPKey pKey = ((DtaRaumListePKey)req.getPKeyZeile(0)).gangkey;
            // Counts the rooms of this gang per status 0 to 3. Statuses outside that range are not
            // counted and do not affect the derived gang status.
            int[] countStatus = new int[4];
            for (int i=0;i<countStatus.length; i++) {
                ResultSet rs = sql.executeQuery("select count(*) from raumliste where " +
                        pKey.getWhereString() + " and status=?", new Object[]{pKey,i});
                try {
                    if (rs.next()) {
                        countStatus[i]=rs.getInt(1);
                    }
                }
                finally {
                    sql.close(rs);
                }
            }
            Integer newGangStatus;

            // nur Raeume mit Status 0
            if (countStatus[1] == 0 && countStatus[2] == 0 && countStatus[3] == 0) {
                newGangStatus = 0;
            }
            // nur Raeume mit Status 3
            else if (countStatus[0] == 0 && countStatus[1] == 0 && countStatus[2] == 0) {
                newGangStatus=2;
            }
            // gemischte Status
            else {
                newGangStatus=1;
            }
            // The gang status is recomputed after the room update, so it already reflects the row
            // just changed. The row count of this update is not checked.
            sql.executeUpdate("update gangliste set status=? where " + pKey.getWhereString(), new Object[]{newGangStatus, pKey});

            setMessageText("Status für Standort " +
                    ((DtaRaumListePKey) req.getPKeyZeile(0)).gebaeude.toString().trim() + "-" +
                    ((DtaRaumListePKey) req.getPKeyZeile(0)).etage.toString().trim() + "-" +
                    ((DtaRaumListePKey) req.getPKeyZeile(0)).raum.toString().trim() + " geändert.");
            ((DtaRaumListeData) resp.data).copyFrom(req.getDataZeile(0));
            incCacheVersion(((DtaRaumListePKey) req.getPKeyZeile(0)).getMandant(), RAUMLISTE_CACHENAME, true);
            incCacheVersion(((DtaRaumListePKey) req.getPKeyZeile(0)).getMandant(), GANGLISTE_CACHENAME, true);
        }   //  if (opCode.equals("IUPD"))
        else
            if (opCode.equals("ADEL")) {
                // The statement has four placeholders and is bound from the gang key alone, so
                // that key must supply exactly mandant, haushalt, abinummer and gangnr in this
                // order.
                sql.executeUpdate("delete from raumliste where mandant=? and haushalt=? and abinummer=? and gangnr=?", new Object[]{
                        ((DtaRaumListePKey) req.getPKeyZeile(0)).gangkey});
                incCacheVersion(((DtaRaumListePKey) req.getPKeyZeile(0)).getMandant(), RAUMLISTE_CACHENAME, true);
            }
        else {
                // Code 98 marks an unknown opCode; the empty response is still returned.
                setReturnCode(98);
            }
        return resp;
    }	//	 rlstput()

    private B2DataItem abiget(B2ByteBuffer b, String opCode) throws Exception {

        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getAbiStammReq, this);
        B3MessageGetResponse resp=null;
        req.liesDich(b);

        if (opCode.equals("IANZ")) {
            resp = MessageFactory.newGetResp(MessageFactory.getAbiStammResp);
            // No space is added before "from", so getSelectString must end in whitespace for this
            // SQL to parse.
            ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from abistamm where mandant=? and haushalt=? and abinummer=?",
                    new Object[]{req.pKey});

            try {
                if (!rs.next()) {
                    setReturnCode(1);
                    setMessageText("Inventur-Nummer nicht gefunden.");
                    return resp;
                }
                // setze daten in resp
                resp.setContent(rs);
                // A second matching row still leaves the first row's data in the response, but
                // flags return code 99.
                if (rs.next()) {
                    setReturnCode(99);
                    setMessageText("Zugriff 'abistamm' nicht eindeutig.");
                }
            }  //  try
            finally {
                sql.close(rs);
            }
        }     // if (opCode.equals("IANZ"))

        else {
            setReturnCode(98);
        }
        return resp;
    }   //  abiget()

    private B2DataItem abiput(B2ByteBuffer b, String opCode, String userID) throws Exception {

        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAbiStammReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAbiStammResp);

        req.liesDich(b);
        DtaAbiStammPKey pKey = (DtaAbiStammPKey) req.getPKeyZeile(0);
        DtaAbiStammData data = (DtaAbiStammData) req.getDataZeile(0);

        if (opCode.equals("IWRT")) {
            //  1. Bestimme naechste verfuegbare Inventurnummer
            String nextNum = "";
            // Takes the first four characters of the client-supplied abinummer as the year prefix;
            // a key shorter than four characters makes substring throw.
            String abiYear = pKey.abinummer.toString().substring(0,4);
            ResultSet rs = sql.executeQuery("select max(abinummer) from abistamm where mandant=? and haushalt=? and abinummer like ?",
                    new Object[]{pKey.manHH, abiYear + "%"});
            try {
                if (rs.next())
                    nextNum = rs.getString(1);
            } finally {
                sql.close(rs);
            }

            if (nextNum == null)
                nextNum = "00000";
            // Drops the first five characters of the current maximum, assumed to be "YYYY-", and
            // increments the rest to five digits. With a maximum of "2023-00007" the next key
            // becomes "2023-" plus the successor of "00007". When no row matches, max() yields
            // null and the "00000" seed is used instead, so substring(5) returns an empty string.
            pKey.abinummer.setContent(abiYear + "-" + Methods.createNextKeyNr(nextNum.substring(5),5));
            //  2. Fuege Inventur in DB ein
            sql.executeUpdate("insert into abistamm " + req.getInsertString(), new Object[]{req});
            setMessageText("Inventur " + pKey.abinummer.toString().trim() + " angelegt.");
            journalWorker.add("ABIPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, this.getMessageText());
            ((DtaAbiStamm) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
            ((DtaAbiStamm) resp.data).data.copyFrom(req.getDataZeile(0));
            incCacheVersion(pKey.getMandant(), ABISTAMM_CACHENAME, true);
        }   //  if (opCode.equals("IWRT"))

        else
            if (opCode.equals("IUPD") || opCode.equals("IUPS")) {
            // Stays -1 when the inventory row does not exist. The update below then matches
            // nothing and reports "nicht vorhanden".
            int oldStatus = -1;
                ResultSet rs = sql.executeQuery("select status from abistamm where "+pKey.getWhereString(), new Object[] {pKey});
                try {
                    if (rs.next()) {
                        oldStatus = rs.getInt(1);
                    }
                }
                finally {
                    sql.close(rs);
                }
                // IUPD keeps the stored status, so only IUPS can change it, and only through
                // updateInventurStatus.
                if (opCode.equals("IUPD")) {
                    //  Status nicht direkt aendern
                    data.status.setContent(oldStatus);
                }
                // The old row is read before the update so the journal entry can hold both the old
                // and the new state.
                B3AbstractDataGroupItem oldData = get("abistamm", pKey, data.getClass() );
                if (sql.executeUpdate("update abistamm set " + data.getUpdateString() +
                    " where " + pKey.getWhereString(), new Object[]{data, pKey}) != 1) {
                setMessageText("Inventur " + pKey.abinummer.toString().trim() + " nicht vorhanden.");
                setReturnCode(1);
                return resp;
            }
            setMessageText("Inventur " + pKey.abinummer.toString().trim() + " geändert.");
            journalWorker.add("ABIPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, this.getMessageText());
            incCacheVersion(pKey.getMandant(), ABISTAMM_CACHENAME, true);

            if (opCode.equals("IUPS")) {
                DtaAbiStamm abiStamm = new DtaAbiStamm();
                abiStamm.pKey.copyFrom(pKey);
                abiStamm.data.copyFrom(data);
                // If the status transition is refused, the old status is written back. Return code
                // 1 is set only when that rollback update hit exactly one row.
                if (!updateInventurStatus(abiStamm, oldStatus, userID)) {
                    // alten status wieder setzen
                    data.status.setContent(oldStatus);
                    if (sql.executeUpdate("update abistamm set " + data.getUpdateString() +
                            " where " +pKey.getWhereString(), new Object[]{data, pKey})==1) {
                        setReturnCode(1);
                    }
                }
            }
            ((DtaAbiStamm) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
            ((DtaAbiStamm) resp.data).data.copyFrom(req.getDataZeile(0));
            } else {
                if (opCode.equals("IDEL")) {
                    // Dependent tables are cleared first and abistamm is deleted last. Inventar
                    // rows are kept but detached by blanking abinummer. None of these row counts
                    // are checked, so a missing inventory still reports success.
                    sql.executeUpdate("delete from abibereich where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from gangliste where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from zaehlliste where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from raumliste where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from ergebnisliste where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from inventartmp where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from inventarfototmp where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("update inventar set abinummer=? where " + pKey.getWhereString(), new Object[]{"", pKey});
                    sql.executeUpdate("delete from abistamm where " + pKey.getWhereString(), new Object[]{pKey});
                    setMessageText("Inventur " + pKey.abinummer.toString().trim() + " gelöscht.");
                    // data is the client-sent row, not the deleted database row, so the journal
                    // records what the request carried.
                    journalWorker.add("ABIPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, this.getMessageText());
                    incCacheVersion(pKey.getMandant(), ABISTAMM_CACHENAME, true);
                    incCacheVersion(pKey.getMandant(), ABBIBEREICH_CACHENAME, true);
                    incCacheVersion(pKey.getMandant(), GANGLISTE_CACHENAME, true);
                    incCacheVersion(pKey.getMandant(), ZAEHLLISTE_CACHENAME, true);
                    incCacheVersion(pKey.getMandant(), RAUMLISTE_CACHENAME, true);
                } else
                    setReturnCode(98);
            }
        return resp;
    }   //  abiput()

    private B2DataItem abbput(B2ByteBuffer b, String opCode, String userID) throws Exception {

        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAbiBereichReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAbiBereichResp);
        req.liesDich(b);
        DtaAbiBereichPKey key = (DtaAbiBereichPKey) req.getPKeyZeile(0);
        DtaAbiBereichData data = (DtaAbiBereichData) req.getDataZeile(0);

        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            // Pruefe, ob der neue bzw. geaenderte Bereich mit bzw. zum bestehenden Bereich einzigartig ist
            String abiStammNr = uniqueAbiBereiche(key, data, false, true);
            if (abiStammNr != null) {
                // Marks the gebaeude field so the client can highlight the conflicting field. The
                // overlap check covers both IWRT and IUPD before either writes.
                data.gebaeude.setFAttribut('X');
                setMessageText("Bereich ist mit Inventur " + abiStammNr.trim() + " abgedeckt.");
                setReturnCode(1);
                return resp;
            }
        }   //  if  (opCode.equals("IWRT") || opCode.equals("IUPD"))

        if (opCode.equals("IWRT")) {
            //  ermittle naechsten Key
            String nextNum = "";
            ResultSet rs = sql.executeQuery("select max(bernummer) from abibereich where mandant=? and haushalt=? and abinummer=?",
                    new Object[]{key.abistammPKey});
            try {
                if (rs.next())
                    nextNum = rs.getString(1);
            } finally {
                sql.close(rs);
            }
            // max() returns null when the inventory has no areas yet, so createNextKeyNr receives
            // null here. Numbers are ten digits wide within one inventory.
            key.bernummer.setContent(Methods.createNextKeyNr(nextNum, 10));
            // The generated bernummer is written back into the request row because the insert is
            // bound from req, not from key.
            req.getPKeyZeile(0).copyFrom(key);
            if (sql.executeUpdate("insert into abibereich " + req.getInsertString(),
                    new Object[]{req}) == 1) {
                setMessageText("Sachplan angelegt.");
                journalWorker.add("ABBPUT", opCode, key.getMandant(), key.getBucKr(), userID, key, null, data, 0, this.getMessageText());
                ((DtaAbiBereich) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
                ((DtaAbiBereich) resp.data).data.copyFrom(req.getDataZeile(0));
            } else {
                setReturnCode(96);
                setMessageText("Fehler bei Anlage Sachplans.");
            }
            // The cache is bumped even when the insert failed with code 96.
            incCacheVersion(key.getMandant(), ABBIBEREICH_CACHENAME, true);
        }   //  if (opCode.equals("IWRT"))

        else
            if (opCode.equals("IUPD")) {
                // "from" again depends on getSelectString ending in whitespace. The row read here
                // only decides existence; oldData is not used further.
                ResultSet rs = sql.executeQuery("select " + resp.getSelectString() +
                        "from abibereich where mandant=? and haushalt=? and abinummer=? and bernummer=?", new Object[]{key});
                DtaAbiBereichData oldData;
                try {
                    if (!rs.next()) {
                        setReturnCode(97);
                        return resp;
                    }
                    oldData = new DtaAbiBereichData();
                    oldData.setContent(rs);
                } finally {
                    sql.close(rs);
                }

                // The journal uses this second read, not oldData.
                B3AbstractDataGroupItem oldData2 = get("abibereich", key, data.getClass());

                if (sql.executeUpdate("update abibereich set " + req.getDataZeile(0).getUpdateString() +
                        " where mandant=? and haushalt=? and abinummer=? and bernummer=? ",
                        new Object[]{req.getDataZeile(0), req.getPKeyZeile(0)}) == 1) {
                    setMessageText("Sachplan geändert.");
                    journalWorker.add("ABBPUT", opCode, key.getMandant(), key.getBucKr(), userID, key, oldData2, data, 0, this.getMessageText());
                } else {
                    setMessageText("Update-Fehler.");
                    setReturnCode(1);
                }
                ((DtaAbiBereich) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
                ((DtaAbiBereich) resp.data).data.copyFrom(req.getDataZeile(0));
                incCacheVersion(key.getMandant(), ABBIBEREICH_CACHENAME, true);
            }
        //  if (opCode.equals("IUPD"))

        else
            if (opCode.equals("IFOR")) {
                B3AbstractDataGroupItem oldData = get("abibereich", key, data.getClass() );
                // Only formel is written; other data fields from the request are ignored in the
                // database but still copied into the response and journal.
                if (sql.executeUpdate("update abibereich set formel=? where mandant=? and haushalt=? and abinummer=? and bernummer=? ",
                        new Object[]{((DtaAbiBereichData) req.getDataZeile(0)).formel, req.getPKeyZeile(0)}) > 0) {
                    setMessageText("Formel gespeichert.");
                    journalWorker.add("ABBPUT", opCode, key.getMandant(), key.getBucKr(), userID, key, oldData, data, 0, this.getMessageText());
                } else {
                    setMessageText("Update-Fehler.");
                    setReturnCode(1);
                }
                ((DtaAbiBereich) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
                ((DtaAbiBereich) resp.data).data.copyFrom(req.getDataZeile(0));
                incCacheVersion(key.getMandant(), ABBIBEREICH_CACHENAME, true);
            }
        else
                if (opCode.equals("IDEL")) {

                    // The result set is opened only to be closed; the delete runs regardless of
                    // whether a row matched.
                    ResultSet rs = sql.executeQuery("select " + resp.getSelectString() +
                            " from abibereich where mandant=? and haushalt=? and abinummer=? and bernummer=?", new Object[]{key});
                    try {
                        sql.executeUpdate("delete from abibereich where mandant=? and haushalt=? and abinummer=? and bernummer=?",
                                new Object[]{key});
                    } finally {
                        sql.close(rs);
                    }
                    setMessageText(" Sachplan gelöscht.");
                    // The journal receives the request data as the deleted state, whether or not a
                    // row existed.
                    journalWorker.add("ABBPUT", opCode, key.getMandant(), key.getBucKr(), userID, key, data, null, 0, this.getMessageText());
                    incCacheVersion(key.getMandant(), ABBIBEREICH_CACHENAME, true);
                }   //  if (opCode.equals("IDEL"))

                else {
                    setReturnCode(98);
                }
        return resp;
    }   //  abbput()

	
	/**
	 * Behandelt die Status-Anfragen des Clients zu einer Inventur.
	 * @param b Puffer mit zusammengesetzter Message
	 * @param opCode aktuelle Operation aus der Message
	 * @param userID Userid aus der Message
	 * @return auszuliefernde Nachricht
	 * @throws Exception
	 */
	private B2DataItem abistatus(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAbiStatusReq, this);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		ResultSet rs;
		req.liesDich(b);
		DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey) req.sKey;
		// The formatter has to be set from the request's mandant and haushalt before any
		// sub-operation that formats inventory numbers runs.
		setInvNumFormatter(abiStammPKey.manHH);

		switch(opCode) {
		case "OPEN":
			initAbinummer(req, resp, userID);
			break;
			
		case "STAR":
			createZaehlliste(req, resp, userID);
			break;
			
		case "ENDE":
			createErgebnisliste(req, resp, userID);
			break;
			
		case "FERT":
			writeErgebnisse(req, resp, userID);
			break;
			
		case "DELZ":
			sql.executeUpdate("delete from zaehlliste where " + abiStammPKey.getWhereString(), abiStammPKey);
			sql.executeUpdate("delete from inventartmp where " + abiStammPKey.getWhereString(), abiStammPKey);
			sql.executeUpdate("delete from inventarfototmp where " + abiStammPKey.getWhereString(), abiStammPKey);
			// Inventory rows are only detached from this inventory (abinummer set to blank) and
			// not deleted. The three deletes above remove the temporary count data.
			sql.executeUpdate("update inventar set abinummer=? where " + abiStammPKey.getWhereString(), "", abiStammPKey);
			// After the count list changes, the cache version is raised so that cached count lists
			// for this mandant are not served stale.
			incCacheVersion(abiStammPKey.getMandant(), ZAEHLLISTE_CACHENAME, true);
			break;
			
		case "OCNT":
			rs = sql.executeQuery("select count(*) from abibereich where " + abiStammPKey.getWhereString(), abiStammPKey);
			try {
				if (rs.next()) {
					// The response carries a single count row. Setting count to 1 marks row 0 as
					// valid, and if the query returns nothing, count stays unset.
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
			break;
			
		case "SCNT":
			rs = sql.executeQuery("select count(*) from raumliste where " + abiStammPKey.getWhereString(), abiStammPKey);
			try {
				if (rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
			break;
			
		case "ECNT":
			// A count-list entry counts once if its actual or its target location matches a room
			// with status 3. count(distinct nummer) stops an entry that matches both locations, or
			// several room rows, from being counted twice.
			rs = sql.executeQuery("select count(distinct nummer) from zaehlliste z left join raumliste r on z.mandant=r.mandant and z.haushalt=r.haushalt and z.abinummer=r.abinummer and z.gangnr=r.gangnr and ((z.istgebaeude=r.gebaeude and z.istetage=r.etage and z.istraum=r.raum) or (z.sollgebaeude=r.gebaeude and z.solletage=r.etage and z.sollraum=r.raum)) where " + abiStammPKey.getWhereString("z") + " and r.status=3", abiStammPKey);
			try {
				if (rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
			break;
			
		case "FCNT":
			rs = sql.executeQuery("select count(*) from ergebnisliste where " + abiStammPKey.getWhereString() + " and chkauswahl='X'", abiStammPKey);
			try {
				if (rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
			break;
			
		default:
			// An unknown opCode gives return code 98, and the empty response object is still
			// returned.
			setReturnCode(98);
			break;
		}
		
		return resp;
	}

	/**
	 * Behandelt die Anfragen des Clients an die Tabelle 'abistamm'.
	 * @param b Puffer mit zusammengesetzter Message
	 * @param opCode aktuelle Operation aus der Message
	 * @param userID Userid aus der Message
	 * @return auszuliefernde Nachricht
	 * @throws Exception
	 */
	private B2DataItem abiqry(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		ResultSet rs;
		if (opCode.equals("IQRY")) { // Mandant + Haushalt bekannt?
			req = MessageFactory.newQryReq(MessageFactory.qryAbiStammReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryAbiStammResp);
			req.liesDich(b);
			DtaMandantPKey sKey = (DtaMandantPKey) req.sKey;
			if (sKey.haushalt.toString().equals("0000")) { // alle Haushalte
				TreeMap<String, DtaPerm> permMap = getPermissionMap(sKey.getMandant(), userID);
				rs = sql.executeQuery("select " + resp.getSelectString() + "from abistamm where mandant=? and abinummer>? " + sql.getSelectSuffix("mandant, abinummer", -1), sKey.mandant,
						(req.token.toString().trim().length() == 0 ? " " : req.token.toString().trim()));
				try {
					DtaAbiStamm dtaAbiStamm = new DtaAbiStamm();
					int i = 0;
					// The loop stops when the response is full. The token keeps the last abinummer
					// sent, and the next request continues after it through "abinummer>?".
					while (i < resp.zeile.length && rs.next()) {
						dtaAbiStamm.setContent(rs);
						// The permission lookup goes from specific to general: first mandant plus
						// haushalt, then mandant with a blank haushalt, then the all-blank key.
						// The blank keys must keep exactly these widths to match the map keys.
						DtaPerm dtaPerm = permMap.get(dtaAbiStamm.pKey.manHH.mandant.toString() + dtaAbiStamm.pKey.manHH.haushalt.toString());
						if (dtaPerm == null) {
							dtaPerm = permMap.get(dtaAbiStamm.pKey.manHH.mandant.toString() + "    ");
							if (dtaPerm == null) {
								dtaPerm = permMap.get("       ");
							}
						}
						// Rows without a permission entry, or with an online right below 3, are
						// skipped. They use no response slot and do not move the token, so a page
						// can hold fewer visible rows than were read.
						if (dtaPerm != null && dtaPerm.data.p_online.getContent() >= 3) { // wenigstens Online-Recht 3
							resp.getZeile(i).copyFrom(dtaAbiStamm);
							resp.token.setContent(((DtaAbiStamm)resp.getZeile(i)).pKey.abinummer.toString());
							i += 1;
						}
					}
					resp.count.setContent(i);
				}
				finally {
					sql.close(rs);
				}
			} else {
				rs = sql.executeQuery("select " + resp.getSelectString() + "from abistamm where mandant=? and haushalt=? and abinummer>? " + sql.getSelectSuffix("mandant, haushalt, abinummer", -1), req.sKey,
						(req.token.toString().trim().length() == 0 ? " " : req.token.toString().trim()));
				try {
					int i = 0;
					while (i < resp.zeile.length && rs.next()) {
						resp.getZeile(i).setContent(rs);
						resp.token.setContent(((DtaAbiStamm)resp.getZeile(i)).pKey.abinummer.toString());
						i += 1;
					}
					resp.count.setContent(i);
				}
				finally {
					sql.close(rs);
				}
			}
		} else if (opCode.equals("CNT")) {
			req = MessageFactory.newQryReq(MessageFactory.qryAbiStammReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			rs = sql.executeQuery("select count(*) from abistamm where mandant=? and haushalt=?", req.sKey);
			try {
				if (rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
		} else {
			// In this method and in gangqry, resp is still null on an unknown opCode, so null is
			// returned together with code 98.
			setReturnCode(98);
		}		
		return resp;
	}

	/**
	 * Behandelt die Abibereich-Anfragen des Clients.
	 * @param b Puffer mit zusammengesetzter Message
	 * @param opCode aktuelle Operation aus der Message
	 * @return auszuliefernde Nachricht
	 * @throws Exception
	 */
	private B2DataItem abbqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAbiBereichReq, this);
		B3MessageQryResponse resp = null;
		ResultSet rs;
		req.liesDich(b);
		if (opCode.equals("IQRY")) { // MHA + Inventurnr bekannt?
			resp = MessageFactory.newQryResp(MessageFactory.qryAbiBereichResp);
			rs = sql.executeQuery("select " + resp.getSelectString() + "from abibereich where mandant=? and haushalt=? and abinummer=? and bernummer>? " + sql.getSelectSuffix("mandant, haushalt, abinummer, bernummer", -1), 
					req.sKey, (req.token.toString().trim().length() == 0 ? " " : req.token.toString().trim()));
			try {
				int i = 0;
				while (i < resp.zeile.length && rs.next()) {
					resp.getZeile(i).setContent(rs);
					resp.token.setContent(((DtaAbiBereich)resp.getZeile(i)).pKey.bernummer.toString());
					i += 1;
				}
				resp.count.setContent(i);
			}
			finally {
				sql.close(rs);
			}
		} else if (opCode.equals("CNT")) {
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

			// The key's mandant, haushalt and abinummer are bound to the three placeholders.
			rs = sql.executeQuery("select count(*) from abibereich where mandant=? and haushalt=? and abinummer=? ", req.sKey);
			try {
				if (rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}		
		return resp;
	}

	/**
	 * führt die Anfragen an die Tabelle 'gangliste' durch.
	 * @param b Puffer mit zusammengesetzter Message
	 * @param opCode aktuelle Operation aus der Message
	 * @return auszuliefernde Nachricht
	 * @throws Exception
	 */
	private B2DataItem gangqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		ResultSet rs;
		if (opCode.equals("IQRY")) { // MHA + Inventurnr bekannt?
			req = MessageFactory.newQryReq(MessageFactory.qryGangReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryGangResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaAbiStammPKey)req.sKey).manHH);

			rs = sql.executeQuery("select " + resp.getSelectString() + "from gangliste where " + req.sKey.getWhereString() + " and gangnr>? " + sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr", -1),
					req.sKey, B2Convert.fill(req.token.toString().trim(), 3));
			try {
				int i = 0;
				while (i < resp.zeile.length && rs.next()) {
					resp.getZeile(i).setContent(rs);
					resp.token.setContent(((DtaGang)resp.getZeile(i)).pKey.gangnr.toString());
					i += 1;
				}
				resp.count.setContent(i);
			}
			finally {
				sql.close(rs);
			}
		} else if (opCode.equals("IQID")) { // MHA + ResID bekannt?
			req = MessageFactory.newQryReq(MessageFactory.qryResIDReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryResIDResp);
			req.liesDich(b);

			// Here the result is limited to one page in SQL, whereas the other paged queries pass
			// -1 to getSelectSuffix and rely only on the loop bound.
			rs = sql.executeQuery("select distinct " + resp.getSelectString() + "from gangliste where " + req.getWhereString() + " and resourceid>? " + sql.getSelectSuffix("resourceid", resp.zeile.length),
					req.sKey, B2Convert.fill(req.token.toString().trim(), 8));
			try {
				int i = 0;
				while (i < resp.zeile.length && rs.next()) {
					resp.getZeile(i).setContent(rs);
					resp.token.setContent(((DtaResID)resp.getZeile(i)).pKey.resourceid.toString());
					i += 1;
				}
				resp.count.setContent(i);
			}
			finally {
				sql.close(rs);
			}
		} else if (opCode.equals("IQRE")) {
			req = MessageFactory.newQryReq(MessageFactory.qryGangByIdReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryGangResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaResIDPKey)req.sKey).manHH);
			DtaGang dtaGang = new DtaGang();

			// An empty resourceid means gangs of every resource are listed. Only inventories with
			// status 2 are included either way.
			if (((DtaResIDPKey)req.sKey).resourceid.isContentEmpty()) {
				rs = sql.executeQuery("select " + dtaGang.getSelectString("g") + " from abistamm a left join gangliste g on a.mandant=g.mandant and a.haushalt=g.haushalt and a.abinummer=g.abinummer where a.mandant=? and a.haushalt=? and a.status=2 and g.gangnr>? order by g.gangnr",
						((DtaResIDPKey)req.sKey).manHH, B2Convert.fill(req.token.toString().trim(), 3));
			} else {
				// This query orders by resourceid first, but the token holds only gangnr. Paging
				// therefore assumes a single resourceid, which the equality filter makes sure of.
				rs = sql.executeQuery("select " + dtaGang.getSelectString("g") + " from abistamm a left join gangliste g on a.mandant=g.mandant and a.haushalt=g.haushalt and a.abinummer=g.abinummer where a.mandant=? and a.haushalt=? and a.status=2 and g.resourceid=? and g.gangnr>? order by g.resourceid, g.gangnr",
						req.sKey, B2Convert.fill(req.token.toString().trim(), 3));
			}
			try {
				int i = 0;
				while (i < resp.zeile.length && rs.next()) {
					resp.getZeile(i).setContent(rs);
					resp.token.setContent(((DtaGang)resp.getZeile(i)).pKey.gangnr.toString());
					i += 1;
				}
				resp.count.setContent(i);
			}
			finally {
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}
		
		return resp;
	}

	/**
	 * ermittelt Gangdaten, neue Inventarnummern und Kontrollsummen für Inventur-Gänge.
	 * @param b Puffer mit zusammengesetzter Message
	 * @param opCode aktuelle Operation aus der Message
	 * @return auszuliefernde Nachricht
	 * @throws Exception
	 */
	private B2DataItem gangget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = null;
		B3MessageGetResponse resp = null;
		ResultSet rs;
		if (opCode.equals("IANZ")) { // kompletten Satz ermitteln
			req = MessageFactory.newGetReq(MessageFactory.getGangReq, this);
			resp = MessageFactory.newGetResp(MessageFactory.getGangResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaGangPKey)req.pKey).abikey.manHH);
			rs = sql.executeQuery("select " + resp.getSelectString() + "from gangliste where " + req.pKey.getWhereString(), req.pKey);
			try {
				if (rs.next()) {
					resp.setContent(rs);
					// A second row for a full primary key is reported as code 99, while the first
					// row has already been copied into the response.
					if (rs.next()) {
						setReturnCode(99);
						setMessageText("Zugriff 'gangliste' nicht eindeutig.");
					}
				} else {
					// Code 1 means the gang was not found. The response is still returned, with
					// empty content.
					setReturnCode(1);
					setMessageText("Inventur-Gang " + ((DtaGangPKey)req.pKey).gangnr.toString().trim() + " nicht vorhanden.");
				}
			}
			finally {
				sql.close(rs);
			}
		} else if (opCode.equals("INUM")) { // nächste Inventarnr für Nummernkreis ermitteln
			req = MessageFactory.newGetReq(MessageFactory.getGangInvNumReq, this);
			resp = MessageFactory.newGetResp(MessageFactory.getGangInvNumResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaZaehlListePKey)req.pKey).gangkey.abikey.manHH);

			// Gang selektieren
			DtaGangPKey dtaGangPKey = ((DtaZaehlListePKey)req.pKey).gangkey;
			DtaGangData dtaGangData = new DtaGangData();
			rs = sql.executeQuery("select " + dtaGangData.getSelectString() + "from gangliste where " + dtaGangPKey.getWhereString(), dtaGangPKey);
			try {
				if (rs.next()) {
					dtaGangData.setContent(rs);
				} else {
					setReturnCode(1);
					setMessageText("Inventur-Gang " + dtaGangPKey.gangnr.toString().trim() + " nicht vorhanden.");
					// Returning inside try still runs the finally block, so the result set is
					// closed.
					return resp;
				}
			}
			finally {
				sql.close(rs);
			}

			// resp.data is borrowed here as the key for number generation. Only its manHH and
			// nummer fields are filled, and the generated number is written back into the same
			// object, which the client then receives.
			DtaInvPKey pKey = (DtaInvPKey)resp.data; // wir benutzen resp.data zwischenzeitlich, nur der pKey ist relevant
			pKey.manHH.copyFrom(dtaGangPKey.abikey.manHH);
			pKey.nummer.copyFrom(((DtaZaehlListePKey)req.pKey).nummer);
			// Numbers in the template range are refused before any number is generated, so a gang
			// can never hand out a template number.
			if (Methods.isInTemplateRange(pKey.nummer.toString())) {
				throw new Exception("In einer Inventur können keine Vorlagen angelegt werden.");
			}
			try {
				String newNum = null;
				if (!dtaGangData.numvon.isContentEmpty() && !dtaGangData.numbis.isContentEmpty()) {
					String[] numKreis = {dtaGangData.numvon.toString(), dtaGangData.numbis.toString()}; 
					newNum = Methods.createNewNumber(sql, pKey, numKreis, false, false);
					// createNewNumber may return a number outside the gang's range, for example
					// when the range is used up. The result is checked against the trimmed bounds
					// by plain string comparison, so both ends must have the same width and
					// padding for the test to hold.
					if (newNum.compareTo(numKreis[0].trim()) < 0 || newNum.compareTo(numKreis[1].trim()) > 0) {
						setReturnCode(99);
						setMessageText("Inventarnummer " + newNum + " liegt nicht im Nummernkreis (" + numKreis[0] + "-" + numKreis[1] + ") des Inventur-Gangs.");
						return resp;
					}
				} else {
					// With no range on the gang, the last flag differs from the range call above,
					// and no bounds check follows.
					newNum = Methods.createNewNumber(sql, pKey, null, false, true);
				}					
				((DtaInvPKey)resp.data).nummer.fromExternalString(newNum);
			}
			catch (Exception e) {
				setReturnCode(99);
				setMessageText(e.getMessage());
				return resp;
			}
		} else if (opCode.equals("ICHK")) {
			req = MessageFactory.newGetReq(MessageFactory.getGangReq, this);
			resp = MessageFactory.newGetResp(MessageFactory.getGangChkSumResp);
			req.liesDich(b);
			DtaGang dtaGang = new DtaGang();
			dtaGang.pKey.copyFrom(req.pKey);
			setInvNumFormatter(dtaGang.pKey.abikey.manHH);

			// When the checksum cannot be determined, the error is reported as code 1 and not as
			// code 99.
			try {
				((DtaGangChkSum)resp.data).checkSum.fromExternalString(Methods.getKontrollZahl(sql, dtaGang));
			}
			catch (Exception e) {
				setMessageText(e.getMessage());
				setReturnCode(1);
			}

		} else {
			setReturnCode(98);
		}
		
		return resp;
	}

    /**
     * Handles one gang put request by its opCode: IWRT inserts, IUPD updates, IDEL deletes the
     * gang and its rooms, and IDEZ resets its count results. Any other opCode sets return code 98.
     * The response starts as a copy of the first request row.
     */
    private B2DataItem gangput(final B2ByteBuffer b, String opCode, String userID) throws Exception {
        //Gang speichern
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putGangReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGangResp);

        req.liesDich(b);
        ((DtaGang) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
        ((DtaGang) resp.data).data.copyFrom(req.getDataZeile(0));

        DtaGangPKey pKey = (DtaGangPKey) req.getPKeyZeile(0);
        DtaGangData data = (DtaGangData) req.getDataZeile(0);
        String nextNum = null;
        ResultSet rs;

        // Set before the range check and the SQL below, from the mandant/haushalt of the request
        // key.
        setInvNumFormatter(((DtaGangPKey) req.getPKeyZeile(0)).abikey.manHH);

        // Nummernkreis überprüfen
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            // A rejected range ends the request with return code 1, before anything is written.
            if (!isValidNumKreis((de.ixnovo.Kai.data.DtaGang) resp.data)) {
                // Nummernkreis nicht gültig
                setReturnCode(1);
                return resp;
            }
        }

        if (opCode.equals("IWRT")) {
            // The new gang number is the current maximum for this inventory plus one, three digits
            // wide. A result of null, when no gang exists yet, is passed on as it is.
            rs = sql.executeQuery("select max(gangnr) from gangliste where "+pKey.abikey.getWhereString(), new Object[]{pKey.abikey});
            try {
                if (rs.next())
                    nextNum = rs.getString(1);
            } finally { sql.close(rs); }
            // Neuer Eintrag
            pKey.gangnr.setContent(Methods.createNextKeyNr(nextNum, 3));
            // The insert uses the request, which carries the gang number set just above.
            sql.executeUpdate("insert into gangliste " + req.getInsertString(), new Object[]{req});

            //Text für Texterzeile
            setMessageText("Inventur-Gang "+pKey.abikey.abinummer.toString().trim()+"/"+pKey.gangnr.toString().trim()+" angelegt.");

            journalWorker.add("GANGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
            ((DtaGang) resp.data).pKey.copyFrom(pKey);
            ((DtaGang) resp.data).data.copyFrom(data);
            //Gangliste neu laden
            incCacheVersion(pKey.getMandant(), GANGLISTE_CACHENAME, true);

        } else if (opCode.equals("IUPD")) {
            // The old row is read before the update so the journal can record the previous state.
            B3AbstractDataGroupItem oldData = get("gangliste", pKey, data.getClass());
            if (sql.executeUpdate("update gangliste set " + data.getUpdateString() + " where " + pKey.getWhereString(), new Object[]{data, pKey}) > 0) {
                // Eintrag vorhanden
                // Text für Texterzeile
                setMessageText("Inventur-Gang "+pKey.abikey.abinummer.toString().trim()+"/"+pKey.gangnr.toString().trim()+" geändert.");
                journalWorker.add("GANGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
                //Gangliste neu laden
                incCacheVersion(pKey.getMandant(), GANGLISTE_CACHENAME, true);
            } else {
                // Text für Texterzeile
                setMessageText("Inventur-Gang "+pKey.abikey.abinummer.toString().trim()+"/"+pKey.gangnr.toString().trim()+" nicht vorhanden.");
                // Return code 96 means no row matched the key. No journal entry is written and the
                // cache is not refreshed.
                setReturnCode(96);
            }

        } else if (opCode.equals("IDEL")) {
            // Räume ebenfalls
            sql.executeUpdate("delete from raumliste where " + pKey.getWhereString(), new Object[]{pKey});
            // Gang
            sql.executeUpdate("delete from gangliste where " + pKey.getWhereString(), new Object[]{pKey});

            //Text für Texterzeile
            setMessageText("Inventur-Gang "+pKey.abikey.abinummer.toString().trim()+"/"+pKey.gangnr.toString().trim()+" gelöscht.");

            // For a delete, the request data is journalled as the old state and the new state is
            // null.
            journalWorker.add("GANGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
            // Räume und Gänge neu laden
            incCacheVersion(pKey.getMandant(), RAUMLISTE_CACHENAME, true);
            // Both caches are bumped because rooms were deleted together with the gang.
            incCacheVersion(pKey.getMandant(), GANGLISTE_CACHENAME, true);

        } else if (opCode.equals("IDEZ")) {
            // Rows with a target quantity of zero are removed. All other rows keep their target
            // quantity and have their actual values cleared.
            sql.executeUpdate("delete from zaehlliste where " + pKey.getWhereString() + " and sollmenge=0", new Object[]{pKey});
            // The seven empty strings fill the placeholders in order, and the key fills the where
            // clause. Actual quantity is set to 0.
            sql.executeUpdate("update zaehlliste set istgebaeude=?, istetage=?, istraum=?, istmenge=0, userid=?, zeitstempel=?, bemerkung1=?, bemerkung2=? where " + pKey.getWhereString(), new Object[]{"", "", "", "", "", "", "", pKey});
            // Temporäre Inventardaten und Fotos löschen
            sql.executeUpdate("delete from inventartmp where " + pKey.getWhereString(), new Object[]{pKey});
            sql.executeUpdate("delete from inventarfototmp where " + pKey.getWhereString(), new Object[]{pKey});

            //Text für Texterzeile
            setMessageText("Zählergebnisse zu Inventur-Gang "+pKey.abikey.abinummer.toString().trim()+"/"+pKey.gangnr.toString().trim()+" übertragen.");

            journalWorker.add("GANGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, 0, getMessageText());
            // Zählliste neu laden
            incCacheVersion(pKey.getMandant(), ZAEHLLISTE_CACHENAME, true);
        } else
            setReturnCode(98);

        // Errors are reported only through the return code and message text. The response object
        // is returned in every case.
        return resp;
    }

    /**
     * Returns true when either bound is empty, or when the stored range for this key is unchanged.
     * Otherwise the range fails if it overlaps a gang whose inventory status is below 4, or if it
     * already holds inventory items. On failure both bound fields are marked with attribute 'X'
     * and a message text is set.
     */
    private boolean isValidNumKreis(de.ixnovo.Kai.data.DtaGang dtaGang) throws Exception {
        if (dtaGang.data.numvon.isContentEmpty() || dtaGang.data.numbis.isContentEmpty())
            return true;

        DtaGangPKey pKey = new DtaGangPKey();
        ResultSet rs;

        //erst einmal schauen ob der Nummernkreis unverändert ist
        rs = sql.executeQuery("select " + dtaGang.data.getSelectString() + " from gangliste where " + dtaGang.pKey.getWhereString(), new Object[]{dtaGang.pKey});
        try {
            if (rs.next()) {
                de.ixnovo.Kai.data.DtaGangData dta = new de.ixnovo.Kai.data.DtaGangData();
                dta.setContent(rs);
                if (dtaGang.data.numvon.isContentEqual(dta.numvon) && dtaGang.data.numbis.isContentEqual(dta.numbis))
                    // Der Nummernkreis wurde nicht geändert -> gültig
                    return true;
            }
        } finally { sql.close(rs); }

        // Der Nummernkreis wurde geändert
        int abiStatus;
        // Overlap test for two closed ranges: an existing range [numvon, numbis] overlaps the new
        // one when its numvon is at most the new numbis and its numbis is at least the new numvon.
        // The key supplies mandant, haushalt, abinummer and gangnr, so the gang being saved is
        // excluded from the match.
        rs = sql.executeQuery("select " + pKey.getSelectString() + " from gangliste where mandant=? and not (haushalt=? and abinummer=? and gangnr=?) and (?>=numvon and ?<=numbis)", new Object[]{dtaGang.pKey, dtaGang.data.numbis, dtaGang.data.numvon});
        try {
            while (rs.next()) {
                pKey.setContent(rs);
                // A gang whose abistamm row is missing counts as status 4, so its range never
                // blocks the new one.
                abiStatus = 4;

                ResultSet rsstatus = sql.executeQuery("select status from abistamm where "+pKey.abikey.getWhereString(), new Object[]{pKey.abikey});
                try {
                    if (rsstatus.next())
                        abiStatus = rsstatus.getInt(1);
                } finally { sql.close(rsstatus); }

                // Überschneidung mit einem Gang, dessen Inventur einen Status unter 4 hat -> ungültig
                if (abiStatus < 4) {
                    dtaGang.data.numvon.setFAttribut('X');
                    dtaGang.data.numbis.setFAttribut('X');
                    setMessageText("Der Nummernkreis wird bereits in Gang "+pKey.abikey.manHH.mandant.toString().trim()+"/"+pKey.abikey.manHH.haushalt.toString().trim()+"/"+pKey.abikey.abinummer.toString()+"/"+pKey.gangnr.toString()+" verwendet.");
                    return false;
                }
            }
        } finally { sql.close(rs); }

        // Anzahl der Inventargüter in diesem Nummernkreis
        int def;
        // The bounds are compared as strings, so the range is ordered as text and not as numbers.
        rs = sql.executeQuery("select count(*) from inventar where mandant=? and nummer>=? and nummer<=?",  new Object[]{dtaGang.pKey.abikey.manHH.mandant, dtaGang.data.numvon.toString(), dtaGang.data.numbis.toString()});
        try {
            if (rs.next())
                def = rs.getInt(1);
            else
                return true;
        } finally { sql.close(rs); }

        // Any inventory item already inside the range rejects it, even when no other gang
        // overlaps.
        if (def > 0) {
            dtaGang.data.numvon.setFAttribut('X');
            dtaGang.data.numbis.setFAttribut('X');
            if (def == 1)
                setMessageText("Der Nummernkreis enthält bereits "+def+ " Inventargut.");
            else
                setMessageText("Der Nummernkreis enthält bereits "+def+ " Inventargüter.");
            return false;
        }

        // Der Nummernkreis ist noch nicht belegt
        return true;
    }

    private static void checkInvTempFileName(String fileName) throws IOException {
        final File tempDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
        final File file = new File(fileName).getCanonicalFile();
        if (!tempDir.equals(file.getParentFile()) || !file.getName().startsWith("kai_inv_")) {
            throw new IOException("Ungültiger Dateiname.");
        }
    }

    private B2DataItem invput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutResponse resp;
        B3MessagePutRequest req;

        if (!opCode.equals("IWRS")) {
            req = MessageFactory.newPutReq(MessageFactory.putInvReq, this);
            if (opCode.equals("IWSE") || opCode.equals("IWSF"))
                resp = MessageFactory.newPutResp(MessageFactory.putInvSammelResp);
            else
                resp = MessageFactory.newPutResp(MessageFactory.putInvResp);
        } else {
            req = MessageFactory.newPutReq(MessageFactory.putInvSammelReq, this);
            resp = MessageFactory.newPutResp(MessageFactory.putInvSammelResp);
        }

        req.liesDich(b);


        if (!opCode.equals("IWRS")) {
            final DtaInvPKey pKey = (DtaInvPKey) req.getPKeyZeile(0);
            if (opCode.equals("IWRT")) {
                ResultSet rs = sql.executeQuery("select 1 from buchungskreise where mandant=? and buckr=?", new Object[]{pKey.manHH});
                try {
                    if (!rs.next()) throw new Exception("Buchungskreis " + pKey.manHH.haushalt.toString().trim() + " nicht vorhanden.");
                } finally {
                    sql.close(rs);
                }
            }
            setInvNumFormatter(pKey.manHH);
        }

        /*
         * Folgende Inventurfunktionen kommen herein:
         *
         * a) Anlage eines Inventargutes
         * b) Änderung eines Inventargutes
         * c) Löschen eines Inventargutes
         * d) Änderungen an mehreren Inventargütern
         *
         */

        if (opCode.equals("IWSE") || opCode.equals("IWSF")) {
            // ========================================================================================================
            // Sammelanlegen
            // ========================================================================================================
            // es wurden mehrere Inventargüter in einem MessagePut zur Anlage angeboten
            // jetzt werden sie eins nach dem anderen angelegt
            DtaInvSammelPutResponse dtaInvSammelPutResponse = (DtaInvSammelPutResponse) resp.data;
            boolean bError = false;
            boolean letzteNrOk = true;
            sql.beginTransaction();
            String mandant = null;
            User user = null;
            try {
                final boolean fortlaufend = opCode.equals("IWSF");
                B2DataElementFormatItem letzteNummer, ersteNummer;
                final B2DataElementFormatItem alsClonable = ((DtaInvPKey) req.getPKeyZeile(0)).nummer;
                ersteNummer = (B2DataElementFormatItem) alsClonable.clone();
                letzteNummer = null;
                for (int i = 0; i < req.count.getContent(); i++) {
                    final DtaInvData dtaInvData = (DtaInvData) req.getDataZeile(i);
                    final DtaInvPKey dtaInvPKey = (DtaInvPKey) req.getPKeyZeile(i);
                    mandant = dtaInvPKey.manHH.getMandant();
                    if (user == null) {
                        user = getUser(mandant.trim(), userID);
                    }
                    try {
                        if (dtaInvPKey.nummer.isContentEmpty()) {

                            if (letzteNummer != null && fortlaufend) {
                                dtaInvPKey.nummer.fromExternalString(((IInvNumFormatter)letzteNummer.getFormatter()).incrementNumber(letzteNummer.getContent()));
                            } else {
                                if (!Methods.createWithoutNum(sql, dtaInvPKey.manHH) || !letzteNrOk
                                        || (!ersteNummer.isContentEmpty())
                                        && ersteNummer.getContent().indexOf('.') < 0)
                                    throw new RuntimeException("Inventarnummer erforderlich.");
                                dtaInvPKey.nummer.copyFrom(ersteNummer);
                            }
                        } else {
                            if (dtaInvPKey.nummer.getContent().indexOf('.') >= 0) {
                                ersteNummer.copyFrom(dtaInvPKey.nummer);
                            }
                        }
                        letzteNrOk = true;
                        letzteNummer = dtaInvPKey.nummer;
                        DtaInv dtaNewInv = insertInventar(user, dtaInvPKey, dtaInvData);
                        if (dtaNewInv == null || getReturnCode() != 0) {
                            if (dtaInvPKey.nummer.getContent().indexOf('.') >= 0) {
                                dtaInvPKey.nummer.fromExternalString("");
                            }
                            letzteNrOk = false;
                            bError = true;
                            dtaInvSammelPutResponse.putNummer(dtaInvPKey.nummer.toExternalString(),
                                    dtaInvData.fremdschluessel.toExternalString(),
                                    "" + getReturnCode(),
                                    getMessageText());
                        } else {
                            dtaInvSammelPutResponse.letzteNummer.copyFrom(dtaNewInv.pKey.nummer);
                            dtaInvSammelPutResponse.putNummer(dtaNewInv.pKey.nummer.toExternalString(),
                                    dtaInvData.fremdschluessel.toExternalString(),
                                    "" + getReturnCode(), "");
                        }
                        setReturnCode(0);
                        setMessageText("");
                    } catch (Exception e) {
                        // Ausnahme, die nicht über setReturnCode, setMessageText geprüft wurde
                        if (dtaInvPKey.nummer.getContent().indexOf('.') >= 0) {
                            dtaInvPKey.nummer.fromExternalString("");
                        }
                        dtaInvSammelPutResponse.putNummer(dtaInvPKey.nummer.getContent(),
                                dtaInvData.fremdschluessel.toExternalString(),
                                "01",
                                e.getMessage());
                        bError = true;
                        letzteNrOk = false;
                    }
                }
            } finally {
                if (bError) {
                    setReturnCode(1);
                    setMessageText("Inventargüter konnten nicht angelegt werden.");
                    sql.rollback();
                } else {
                    if (mandant != null) incCacheVersion(mandant, INVNUM_CACHENAME, true);
                    sql.commit();
                    setReturnCode(0);
                    setMessageText(req.count.getContent() + " Inventargüter angelegt.");
                }
            }
        } else if (opCode.equals("IWRS")) {
            // ========================================================================================================
            // Sammelanlegen über eine stückweise übertragene Datei
            // ========================================================================================================
            final DtaInvSammelPKey dtaInvSammelPKey = (DtaInvSammelPKey) req.getPKeyZeile(0);
            final DtaInvSammelPutRequest putReq = (DtaInvSammelPutRequest) req.getDataZeile(0);
            String invFileName = putReq.fileName.getContent().trim();
            if (invFileName.isEmpty()) {
                // wir kriegen noch keinen Dateinamen -> temporäre Datei anlegen
                final File tempFile = File.createTempFile("kai_inv_", null);
                invFileName = tempFile.getAbsolutePath();
            } else {
                checkInvTempFileName(invFileName);
            }
            ((DtaInvSammelPutResponse)resp.data).tempFileName.setContent(invFileName);

            if (putReq.daten.myContent.len > 0) {
                final FileOutputStream fos = new FileOutputStream(invFileName, true);
                try {
                    fos.write(putReq.daten.getByteContent(), 0, putReq.daten.myContent.len);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }

            if (putReq.daten.myContent.len != 32767) {
                // Datei ist vollständig
                final User user = getUser(dtaInvSammelPKey.manHH.mandant.toString().trim(), userID);
                final byte[] alleDaten = getFileContent(invFileName);
                final File tempFile = new File(invFileName);
                tempFile.delete();

                // DtaInvSammelPutData zerlegen
                DtaInvSammelPutData putData = new DtaInvSammelPutData();
                B2ByteBuffer alleDatenBuffer = new B2ByteBuffer();
                alleDatenBuffer.add(alleDaten);
                putData.liesDich(alleDatenBuffer);
                final DtaInvData invData = putData.dtaInvData;
                final byte[] fotoDaten = putData.fotoDaten.getByteContent();
                setInvNumFormatter(dtaInvSammelPKey.manHH);
                DtaInvSammelPutResponse dtaInvSammelPutResponse = (DtaInvSammelPutResponse) resp.data;
                sql.beginTransaction();
                boolean bError = false;
                boolean letzteNrOk = true;
                try {
                    B2DataElementFormatItem letzteNummer, ersteNummer;
                    ersteNummer = dtaInvSammelPKey.nummern.nummern.get(0);
                    letzteNummer = null;

                    for (int i = 0; i < dtaInvSammelPKey.nummern.nummern.size(); i++) {
                        B2DataElementFormatItem nummer = dtaInvSammelPKey.nummern.nummern.get(i);
                        B2DataElementStringItem fremdsl = dtaInvSammelPKey.nummern.fremdsls.get(i);
                        try {
                            DtaInv dtaInv = new DtaInv();
                            dtaInv.pKey.manHH.copyFrom(dtaInvSammelPKey.manHH);
                            dtaInv.pKey.nummer.fromExternalString(nummer.toExternalString());
                            dtaInv.data.fremdschluessel.fromExternalString(fremdsl.toExternalString());

                            if (dtaInv.pKey.nummer.isContentEmpty()) {
                                if (letzteNummer != null
                                        && dtaInvSammelPKey.fortlaufend.getContent()) {
                                    dtaInv.pKey.nummer.fromExternalString(((IInvNumFormatter)letzteNummer.getFormatter()).incrementNumber(letzteNummer.getContent()));
                                } else {
                                    if (!Methods.createWithoutNum(sql, dtaInv.pKey.manHH) || !letzteNrOk
                                            || (!ersteNummer.isContentEmpty())
                                            && ersteNummer.getContent().indexOf('.') < 0)
                                        throw new RuntimeException("Inventarnummer erforderlich.");
                                    dtaInv.pKey.nummer.copyFrom(ersteNummer);
                                }
                            } else {
                                if (dtaInv.pKey.nummer.getContent().indexOf('.') >= 0) {
                                    ersteNummer.copyFrom(dtaInv.pKey.nummer);
                                }
                            }
                            letzteNrOk = true;
                            letzteNummer = dtaInv.pKey.nummer;
                            invData.fremdschluessel.copyFrom(fremdsl);
                            DtaInv dtaNewInv = insertInventar(user, dtaInv.pKey, invData);
                            if (dtaNewInv == null || getReturnCode() != 0) {
                                if (dtaInv.pKey.nummer.getContent().indexOf('.') >= 0) {
                                    dtaInv.pKey.nummer.fromExternalString("");
                                }
                                letzteNrOk = false;
                                bError = true;
                                dtaInvSammelPutResponse.putNummer(dtaInv.pKey.nummer.toExternalString(),
                                        dtaInv.data.fremdschluessel.toExternalString(),
                                        "" + getReturnCode(),
                                        getMessageText());
                            } else {
                                dtaInvSammelPutResponse.letzteNummer.copyFrom(dtaNewInv.pKey.nummer);
                                dtaInvSammelPutResponse.putNummer(dtaNewInv.pKey.nummer.toExternalString(),
                                        dtaNewInv.data.fremdschluessel.toExternalString(),
                                        "" + getReturnCode(),
                                        "");
                                if (fotoDaten.length > 0) {
                                    final DtaInvFoto dtaInvFoto = new DtaInvFoto();
                                    dtaInvFoto.pKey.copyFrom(dtaNewInv.pKey);
                                    dtaInvFoto.data.daten.setByteContent(fotoDaten);
                                    sql.executeUpdate("insert into inventarfoto " + dtaInvFoto.getInsertString(),
                                            new Object[]{dtaInvFoto.pKey, dtaInvFoto.data.daten.getByteContent()});
                                    writeHistorie(opCode, dtaInvFoto.pKey, userID, "Foto wurde eingefügt.");
                                }
                            }
                            setReturnCode(0);
                            setMessageText("");
                        } catch (Exception e) {
                            // Ausnahme, die nicht über setReturnCode, setMessageText geprüft wurde
                            dtaInvSammelPutResponse.putNummer(nummer.toExternalString(),
                                    fremdsl.toExternalString(),
                                    "01",
                                    e.getMessage());
                            bError = true;
                        }
                    }
                } finally {
                    if (bError) {
                        setReturnCode(1);
                        setMessageText("Inventargüter konnten nicht angelegt werden.");
                        sql.rollback();
                    } else {
                        sql.commit();
                        setReturnCode(0);
                        incCacheVersion(dtaInvSammelPKey.manHH.getMandant(), INVNUM_CACHENAME, true);
                        setMessageText(dtaInvSammelPKey.nummern.nummern.size() + " Inventargüter angelegt");
                    }
                }
            }
            return resp;
        } else if (opCode.equals("CHCK") || opCode.equals("CHKI")) {
            // ========================================================================================================
            // Interne Konsistenzprüfung eines Inventargutes durchführen
            // ========================================================================================================
            final DtaInvPKey invKey = (DtaInvPKey) req.getPKeyZeile(0);
            final DtaInvData invData = (DtaInvData) req.getDataZeile(0);
            final User user = getUser(invKey.manHH.mandant.toString().trim(), userID);
            boolean isMuster = Methods.isInTemplateRange(invKey.nummer.toString());
            if (!isMuster) updateFormelFelder(user, invKey, invData, null, false);
            if (!validateInvData(user, invKey, invData, null, null, opCode, false)) {
                setReturnCode(1);
            }
            ((DtaInv)resp.data).pKey.copyFrom(invKey);
            ((DtaInv)resp.data).data.copyFrom(invData);

        } else if (opCode.equals("IWRT")) {
            // ========================================================================================================
            // Anlegen eines Inventargutes
            // ========================================================================================================
            final DtaInvPKey invKey = (DtaInvPKey) req.getPKeyZeile(0);
            final DtaInvData invData = (DtaInvData) req.getDataZeile(0);

            final User user = getUser(invKey.manHH.mandant.toString().trim(), userID);
            final DtaInv dtaInv = insertInventar(user, invKey, invData);
            if (dtaInv == null)
                return resp;

            incCacheVersion(invKey.manHH.getMandant(), INVNUM_CACHENAME, true);
            ((DtaInv)resp.data).pKey.copyFrom(dtaInv.pKey);
            ((DtaInv)resp.data).data.copyFrom(dtaInv.data);


        } else if (opCode.equals("IUPD")) {
            // ========================================================================================================
            // Änderung eines Inventarguts
            // ========================================================================================================

            final DtaInvPKey key = (DtaInvPKey) req.getPKeyZeile(0);
            final DtaInvData data = (DtaInvData) req.getDataZeile(0);
            boolean isMuster = Methods.isInTemplateRange(key.nummer.toString());

            DtaInv origInv = new DtaInv();
            final ResultSet rs;
            if (key.manHH.haushalt.toString().equals("0000")) {
                rs = sql.executeQuery("select " + origInv.getSelectString() + "from inventar_view where mandant=? and nummer=?", new Object[]{key.manHH.mandant,key.nummer});
            } else {
                rs = sql.executeQuery("select " + origInv.getSelectString() + "from inventar_view where " + key.getWhereString(), new Object[]{key});
            }
            try {
                if (!rs.next()) {
                    setReturnCode(97); // Satz nicht vorhanden, wurde bereits geändert/gelöscht/versetzt
                    ((DtaInv)resp.data).pKey.copyFrom(key);
                    ((DtaInv)resp.data).data.copyFrom(data);
                    return resp;
                }
                origInv.setContent(rs);
            } finally {
                sql.close(rs);
            }


            final User user = getUser(key.manHH.mandant.toString().trim(), userID);
            if (!Methods.isInTemplateRange(origInv.pKey.nummer.toString())) updateFormelFelder(user, origInv.pKey, data, null, false);

            if (checkBerechtigungInventar(user.getUserid(), key, data)) {

                if (validateInvData(user, origInv.pKey, data, origInv.pKey, origInv.data, opCode, false)) {

                    insertOrUpdateFremdschluessel("IUPD", origInv.pKey, data);

                    updateSuchFelder(origInv.pKey, data);

                    if (!req.getDataZeile(0).isContentEqual(origInv.data)) {

                        data.fremdschluessel.setDbFieldName(null);
                        data.datumErfassung.setDbFieldName(null);
                        data.datumLetzteInventur.setDbFieldName(null);
                        if (!origInv.data.kzAbgang.isContentEqual(data.kzAbgang)) {
                            data.datumStatusAenderung.setContent(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                            data.useridStatusAenderung.fromExternalString(userID);
                        }

                        if (sql.executeUpdate("update inventar set " + data.getUpdateString()
                                + " where " + origInv.pKey.getWhereString(),
                                new Object[]{data, origInv.pKey}) == 1) {
                            if (Methods.isInTemplateRange(origInv.pKey.nummer.toString()))
                                incCacheVersion(origInv.pKey.manHH.getMandant(), "MusterCache", true);
                            if (opCode.equals("IUPD"))
                                writeHistorie(opCode, null, origInv.pKey, data, origInv.data, user, data.historyComment.toString().trim(), null, null, null);
                            setMessageText((isMuster ? "Muster " : "Inventargut ") + origInv.pKey.nummer.toString().trim() + " geändert.");
                        } else {
                            setMessageText("Update-Fehler.");
                            setReturnCode(1);
                        }
                    }
                } else {
                    setReturnCode(1);
                }
            } else {
                setReturnCode(1);
            }
            incCacheVersion(origInv.pKey.manHH.getMandant(), INVNUM_CACHENAME, true);
            ((DtaInv)resp.data).pKey.copyFrom(origInv.pKey);
            ((DtaInv)resp.data).data.copyFrom(data);

        } else if (opCode.equals("ISUP") || opCode.equals("ISTS")) {
            // ========================================================================================================
            // Änderung eines Inventargutes
            // ========================================================================================================

            final DtaInvPKey key = (DtaInvPKey) req.getPKeyZeile(0);
            final DtaInvData data = (DtaInvData) req.getDataZeile(0);


            DtaInvData oldData = new DtaInvData();

            final ResultSet rs = sql.executeQuery("select " + oldData.getSelectString() + "from inventar_view where " + key.getWhereString(), new Object[]{key});
            try {
                if (!rs.next()) {
                    setMessageText("Inventargut nicht gefunden.");
                    setReturnCode(97);
                    ((DtaInv)resp.data).pKey.copyFrom(key);
                    ((DtaInv)resp.data).data.copyFrom(data);
                    return resp;
                }
                oldData.setContent(rs);
            } finally {
                sql.close(rs);
            }

            DtaInvPKey newKey = (DtaInvPKey) key.clone();
            newKey.manHH.haushalt.fromExternalString(data.historyComment.toExternalString());

            if (!key.isContentEqual(newKey)) { // wurde der Buchungskreis geändert?

                if (!Methods.isInTemplateRange(newKey.nummer.toString())) {

                    String abiNummer = checkInventarAgainstAbiBereich(newKey, data);
                    if (abiNummer != null) {
                        setReturnCode(90); // laufende Inventur schränkt Möglichkeiten ein
                        setMessageText("Inventargut kann wegen laufender Inventur "
                                + abiNummer.trim()
                                + " in Buchungskreis "
                                + newKey.manHH.haushalt.toString()
                                + " nicht geändert werden.");
                        ((DtaInv)resp.data).pKey.copyFrom(key);
                        ((DtaInv)resp.data).data.copyFrom(data);
                        return resp; // gibt es laufende Inventur, die schränkt die Möglichkeiten ein
                    }
                }
            }

            final User user = getUser(key.manHH.mandant.toString().trim(), userID);

            final DtaInvData dtaInvData = (DtaInvData) req.getDataZeile(0);

            if (validateInvData(user, newKey, data, key, oldData, opCode, false)) {

                if (opCode.equals("ISUP")) {
                    insertOrUpdateFremdschluessel("IUPD", key, data);
                    updateSuchFelder(newKey, data);

                    data.fremdschluessel.setDbFieldName(null);

                    if (!oldData.kzAbgang.isContentEqual(data.kzAbgang)) {
                        data.datumStatusAenderung.setContent(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                        data.useridStatusAenderung.fromExternalString(userID);
                    }

                    if (sql.executeUpdate("update inventar set " + newKey.getUpdateString() + ","
                            + data.getUpdateString()
                            + " where " + key.getWhereString(),
                            new Object[]{newKey, data, key}) == 1) {

                        writeHistorie(opCode, newKey, key, data, oldData, user, "Sammeländerung", null, null, null);

                        if (!key.isContentEqual(newKey)) {

                            sql.executeUpdate("update historie set haushalt=? where " + newKey.getWhereString(), new Object[]{newKey.manHH.haushalt, key});
                            sql.executeUpdate("update hisdetail set haushalt=? where " + newKey.getWhereString(), new Object[]{newKey.manHH.haushalt, key});

                            // Referenzen müssen ebenfalls geändert werden
                            sql.executeUpdate("update bewegungen set haushalt=? where " + key.getWhereString(), new Object[]{newKey.manHH.haushalt, key});
                            sql.executeUpdate("update bewcolvalue set haushalt=? where " + key.getWhereString(), new Object[]{newKey.manHH.haushalt, key});
                            sql.executeUpdate("update inventarfoto set haushalt=? where " + key.getWhereString(), new Object[]{newKey.manHH.haushalt, key});
                        }
                        reorgInventar(user, newKey, dtaInvData, false);
                        if (!newKey.manHH.mandant.isContentEqual(key.manHH.mandant)) {
                            incCacheVersion(newKey.manHH.mandant.toString(), INVNUM_CACHENAME, true);
                        }
                        incCacheVersion(key.manHH.mandant.toString(), INVNUM_CACHENAME, true);
                        setMessageText("Inventargut " + key.nummer.toString().trim() + " geändert.");

                    } else {
                        setMessageText("Update-Fehler.");
                        setReturnCode(1);
                    }
                }
            } else {
                setReturnCode(1);
            }
            ((DtaInv)resp.data).pKey.copyFrom(key);
            ((DtaInv)resp.data).data.copyFrom(data);

        } else if (opCode.equals("IDEL")) {
            // ========================================================================================================
            // Löschen eines Inventarguts
            // ========================================================================================================

            if (!((DtaInvData) req.getDataZeile(0)).abinummer.isContentEmpty()) {
                setReturnCode(90); // laufende Inventur schränkt Möglichkeiten ein
                setMessageText("Inventargut kann wegen laufender Inventur " + ((DtaInvData) req.getDataZeile(0)).abinummer.toString().trim() + " nicht gelöscht werden.");
                return resp; // gibt es laufende Inventur, die schränkt die Möglichkeiten ein
            }

            final DtaInvPKey invPKey = (DtaInvPKey) req.getPKeyZeile(0);

            int count = sql.executeUpdate("delete from inventar where " + invPKey.getWhereString(), new Object[]{invPKey});
            if (count > 0) {
                sql.executeUpdate("delete from inventarfremd where mandant=? and nummer=?", new Object[]{invPKey.manHH.mandant, invPKey.nummer});
                sql.executeUpdate("delete from suchfelder where mandant=? and nummer=?", new Object[]{invPKey.manHH.mandant, invPKey.nummer});
                sql.executeUpdate("delete from historie where " + invPKey.getWhereString(), new Object[]{invPKey});
                sql.executeUpdate("delete from historie where " + invPKey.getWhereString(), new Object[]{invPKey});
                sql.executeUpdate("delete from hisdetail where " + invPKey.getWhereString(), new Object[]{invPKey});
                sql.executeUpdate("delete from bewegungen where " + invPKey.getWhereString(), new Object[]{invPKey});
                sql.executeUpdate("delete from bewcolvalue where " + invPKey.getWhereString(), new Object[]{invPKey});
                sql.executeUpdate("delete from stapel where mandant=? and nummer=?", new Object[]{invPKey.manHH.mandant, invPKey.nummer});
                sql.executeUpdate("delete from inventarfoto where mandant=? and nummer=?", new Object[]{invPKey.manHH.mandant, invPKey.nummer});

                if (Methods.isInTemplateRange(invPKey.nummer.toString())) {
                    incCacheVersion(invPKey.manHH.getMandant(), "MusterCache", true);
                    if (count == 1)
                        setMessageText("Muster " + invPKey.nummer.toString().trim() + " gelöscht.");
                    else
                        setMessageText(count + " Muster gelöscht.");
                } else {
                    if (count == 1)
                        setMessageText("Inventargut " + invPKey.nummer.toString().trim() + " gelöscht.");
                    else
                        setMessageText(count + " Inventargüter gelöscht.");
                }
                incCacheVersion(invPKey.manHH.getMandant(), INVNUM_CACHENAME, true);

                B2Protocol.getInstance().severe("Inventargut "
                        + invPKey.manHH.mandant.toString().trim()
                        + "/"
                        + invPKey.manHH.haushalt.toString().trim()
                        + "/"
                        + invPKey.nummer.toString()
                        + " gelöscht.");

                // Journal schreiben
                journalWorker.add("INVPUT",
                        opCode,
                        invPKey.manHH.getMandant(),
                        invPKey.manHH.getBucKr(),
                        userID,
                        getReturnCode(),
                        getMessageText());

            } else {

                setReturnCode(99);
                if (Methods.isInTemplateRange(invPKey.nummer.toString()))
                    setMessageText("Muster " + invPKey.nummer.toString().trim() + " konnte nicht gelöscht werden");
                else
                    setMessageText("Inventargut " + invPKey.nummer.toString().trim() + " konnte nicht gelöscht werden");
            }

        } else setReturnCode(98);

        if (getReturnCode() == 0) incCacheVersion(null, null, true);

        return resp;
    }

    /**
     * Inventar umschlüsseln
     */
    private B2DataItem invchg(B2ByteBuffer b, String opCode, String userID) throws Exception {

        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvChgReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvChgResp);

        req.liesDich(b);


        if (opCode.equals("ICHG")) {

            DtaInvPKey oldInvPKey = (DtaInvPKey) req.getPKeyZeile(0);
            DtaInvPKey newInvPKey = (DtaInvPKey) req.getDataZeile(0);

            // Altes Inventar lesen
            DtaInv dtaInv = new DtaInv();
            ResultSet rs = sql.executeQuery("select " + dtaInv.getSelectString() + " from inventar_view where mandant=? and nummer=?", new Object[]{oldInvPKey.manHH.mandant, oldInvPKey.nummer});
            try {
                if (rs.next()) {
                    dtaInv.setContent(rs);
                    // The number formatter is set for this household before the new number is
                    // generated below.
                    setInvNumFormatter(dtaInv.pKey.manHH);
                    // The new key takes mandant and haushalt from the stored record, not from the
                    // request, so the new number is generated in the household the item actually
                    // belongs to.
                    newInvPKey.manHH.copyFrom(dtaInv.pKey.manHH);
                } else {
                    setMessageText("Inventar nicht gefunden.");
                    setReturnCode(99);
                    return resp;
                }
            } finally {
                sql.close(rs);
            }

            // Wenn eine Inventur läuft, hier Schluss!
            if (!dtaInv.data.abinummer.isContentEmpty()) {
                setReturnCode(90);
                setMessageText("Inventargut kann wegen laufender Inventur " + dtaInv.data.abinummer + " nicht umgeschlüsselt werden.");
                return null;
            }

            // neue Inventar-Nummer ermitteln.
            newInvPKey.nummer.fromExternalString(Methods.createNewNumber(sql, newInvPKey, null, true, true));

            // Inventar umschlüsseln und übrige DB-Tabellen ebenfalls anpassen
            if (sql.executeUpdate("update inventar set nummer=? where mandant=? and nummer=? ", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer}) == 1) {
                // Every table that refers to the item by mandant and nummer must follow the new
                // number; a table left out would keep rows under the old number.
                sql.executeUpdate("update inventarfremd set nummer=? where mandant=? and nummer=?", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                sql.executeUpdate("update bewegungen set nummer=? where mandant=? and nummer=?", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                sql.executeUpdate("update bewcolvalue set nummer=? where mandant=? and nummer=?", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                sql.executeUpdate("update historie set nummer=? where mandant=? and nummer=? ", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                sql.executeUpdate("update hisdetail set nummer=? where mandant=? and nummer=? ", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                sql.executeUpdate("update inventarfoto set nummer=? where mandant=? and nummer=? ", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                // Evtl. Umschlüsselungen im Template-Bereich hier nicht unberücksichtigt lassen!
                if (Methods.isInTemplateRange(newInvPKey.nummer.toString())) {
                    sql.executeUpdate("update inventar set invMuster=? where mandant=? and haushalt=? and invMuster=?", new Object[]{newInvPKey.nummer, oldInvPKey});
                }

                // The mandant is trimmed before looking up the user.
                User user = getUser(oldInvPKey.manHH.mandant.toString().trim(), userID);

                // The history is written after the update of historie above, so this new entry is
                // keyed by the new number and sits together with the moved older entries.
                writeHistorie(opCode, newInvPKey, oldInvPKey, null, null, user, "Schlüsseländerung", null, null, null);
                resp.data.copyFrom(newInvPKey);
                setReturnCode(0);
            } else {
                setMessageText("Inventar nicht gefunden.");
                setReturnCode(99);
            }
        } else {
            setReturnCode(98);
        }

        // Cache versions are only raised when the renumbering succeeded.
        if (getReturnCode() == 0) {    // alles OK

            // Cache-Versionen erhöhen
            incCacheVersion(null, null, true);

        }

        return resp;
    }

    ////////////////////////////////////////////////////////

    private boolean writeHistorie(String opCode, DtaInvPKey newKey, DtaInvPKey oldKey, DtaInvData newData, DtaInvData oldData, User user, String comment, String zaehlbemerkung1, String zaehlbemerkung2, String nachbemerkung) throws Exception {

        // Any failure while writing the history is logged here and not passed on, so the data
        // change made by the caller stays in place.
        try {
            // Zeitstempel für diese Historie
            String timeStamp = Methods.getCurrentDateTime();

            String text1 = "";
            ArrayList<DtaHisDetailData> diffs = null;

            // Änderungen ermitteln
            if (opCode.equals("IUPD") || opCode.equals("ISUP")) {
                // The household comes from the new key when there is one, otherwise from the old
                // key.
                Map<String, DtaRubrik> rubrikMap = getRubrikMap(newKey != null ? newKey.manHH : oldKey.manHH);
                Map<String, DtaFreeItem> fidMap = null;
                // Free item definitions are only read when new data exists; otherwise getDiffs
                // gets a null map.
                if (newData != null) {
                    fidMap = getFiDefs(newKey != null ? newKey.manHH : oldKey.manHH, newData.hauptTyp, newData.unterTyp, null);
                }
                diffs = Methods.getDiffs(new FormelFunctions(serviceProvider,user), oldKey, oldData, newData, fidMap, rubrikMap);

                // Haushaltswechsel als eigene Änderung vorne eintragen
                if (newKey != null && !newKey.manHH.haushalt.isContentEqual(oldKey.manHH.haushalt)) {
                    DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
                    dtaHisDetailData.feldname.setContent(oldKey.manHH.haushalt.getFieldName());
                    dtaHisDetailData.oldvalue.setContent(oldKey.manHH.haushalt.toString());
                    dtaHisDetailData.newvalue.setContent(newKey.manHH.haushalt.toString());
                    diffs.add(0, dtaHisDetailData);
                }

                // ohne Änderungen keine Historie
                if (diffs.size() == 0) {
                    return false;
                }

                // Art der Historie ableiten
                if (newData.kzAbgang.toString().equals("A")) {
                    if (oldData.kzAbgang.toString().equals("A")) {
                        text1 = "abgegangenes Inventargut geändert";
                    } else {
                        text1 = "Inventargut abgegangen";
                    }
                } else if (newData.kzAbgang.toString().equals("L")) {
                    if (oldData.kzAbgang.toString().equals("L")) {
                        text1 = "gelöschtes Inventargut geändert";
                    } else {
                        text1 = "Inventargut gelöscht";
                    }
                } else if (newData.kzAbgang.toString().equals("U")) {
                    if (oldData.kzAbgang.toString().equals("U")) {
                        text1 = "ungeklärtes Inventargut geändert";
                    } else {
                        text1 = "Status Inventargut ungeklärt";
                    }
                } else if (newData.kzAbgang.toString().equals(" ")) {
                    if (oldData.kzAbgang.toString().equals("A")) {
                        text1 = "Inventargut zugegangen";
                    } else if (oldData.kzAbgang.toString().equals("L")) {
                        text1 = "Inventargut zugegangen";
                    } else if (oldData.kzAbgang.toString().equals("U")) {
                        text1 = "Status Inventargut geklärt";
                    } else if (Methods.isInTemplateRange(oldKey.nummer.toString())) {
                        text1 = "Muster geändert";
                    } else {
                        text1 = "Inventargut geändert";
                    }
                }

            } else if (opCode.equals("ICHG")) {

                // A renumbering to the same number produces no detail lines and text1 stays empty,
                // but a history record is still written.
                if (newKey != null && !newKey.nummer.isContentEqual(oldKey.nummer)) {

                    DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
                    dtaHisDetailData.feldname.setContent(oldKey.nummer.getFieldName());
                    dtaHisDetailData.oldvalue.setContent(oldKey.nummer.toString());
                    dtaHisDetailData.newvalue.setContent(newKey.nummer.toString());
                    diffs = new ArrayList<DtaHisDetailData>();
                    diffs.add(0, dtaHisDetailData);
                    // Art der Historie ableiten
                    if (Methods.isInTemplateRange(oldKey.nummer.toString())) {
                        text1 = "Muster geändert";
                    } else {
                        text1 = "Inventargut geändert";
                    }
                }

            } else if (opCode.equals("IUPI")) {


                Map<String, DtaRubrik> rubrikMap = getRubrikMap(newKey != null ? newKey.manHH : oldKey.manHH);
                Map<String, DtaFreeItem> fidMap = null;
                if (newData != null) {
                    fidMap = getFiDefs(newKey != null ? newKey.manHH : oldKey.manHH, newData.hauptTyp, newData.unterTyp, null);
                }
                // Unlike IUPD, a count (IUPI) writes a history record even when there are no
                // differences.
                diffs = Methods.getDiffs(new FormelFunctions(serviceProvider,user), oldKey, oldData, newData, fidMap, rubrikMap);

                // Art der Historie ableiten
                if (newData.kzAbgang.toString().equals("A")) {
                    if (oldData.kzAbgang.toString().equals("A")) {
                        text1 = "abgeg. Inventargut geändert";
                    } else {
                        text1 = "Inventargut abgegangen";
                    }
                } else if (newData.kzAbgang.toString().equals("L")) {
                    if (oldData.kzAbgang.toString().equals("L")) {
                        text1 = "gel. Inventargut geändert";
                    } else {
                        text1 = "Inventargut gelöscht";
                    }
                } else if (newData.kzAbgang.toString().equals("U")) {
                    if (oldData.kzAbgang.toString().equals("U")) {
                        text1 = "ungekl. Inventargut geändert";
                    } else {
                        text1 = "Status Inventargut ungeklärt";
                    }
                } else if (newData.kzAbgang.toString().equals(" ")) {
                    if (oldData.kzAbgang.toString().equals("A")) {
                        text1 = "Inventargut zugegangen";
                    } else if (oldData.kzAbgang.toString().equals("L")) {
                        text1 = "Inventargut zugegangen";
                    } else if (oldData.kzAbgang.toString().equals("U")) {
                        text1 = "Status Inventargut geklärt";
                    } else {
                        text1 = "Inventargut gezählt";
                    }
                }

            } else if (opCode.equals("IWRI")) {

                text1 = "Inventargut angelegt";

                // For a new item the old data is a copy of the new data with an empty datumZugang.
                oldData = new DtaInvData();
                oldData.copyFrom(newData);
                oldData.datumZugang.fromExternalString("");

            } else if (opCode.equals("IWRT")) {

                StringBuffer sb = new StringBuffer();

                // Art der Historie ableiten
                if (Methods.isInTemplateRange(oldKey.nummer.toString())) {
                    sb.append("Muster angelegt");
                } else {
                    sb.append("Inventargut angelegt");
                }

                if (newData.kzAbgang.toString().equals("A")) {
                    sb.append(" (Abgang)");
                } else if (newData.kzAbgang.toString().equals("L")) {
                    sb.append(" (gelöscht)");
                } else if (newData.kzAbgang.toString().equals("U")) {
                    sb.append(" (Status ungeklärt)");
                }

                text1 = sb.toString();

                oldData = new DtaInvData();
                oldData.copyFrom(newData);
                oldData.datumZugang.fromExternalString("");
            }

            // Zähl- und Nachbemerkungen bei IUPI oder IWRI als Details übernehmen
            if (opCode.equals("IWRI") || opCode.equals("IUPI")) {
                if (zaehlbemerkung2 != null && zaehlbemerkung2.trim().length() > 0) {
                    if (diffs == null) {
                        diffs = new ArrayList<DtaHisDetailData>();
                    }
                    DtaHisDetailData hisDetailData = new DtaHisDetailData();
                    hisDetailData.feldname.fromExternalString("ZAEHLBEMERKUNG2");
                    hisDetailData.newvalue.fromExternalString(zaehlbemerkung2);
                    diffs.add(hisDetailData);
                }

                if (zaehlbemerkung1 != null && zaehlbemerkung1.trim().length() > 0) {
                    if (diffs == null) {
                        diffs = new ArrayList<DtaHisDetailData>();
                    }
                    DtaHisDetailData hisDetailData = new DtaHisDetailData();
                    hisDetailData.feldname.fromExternalString("ZAEHLBEMERKUNG1");
                    hisDetailData.newvalue.fromExternalString(zaehlbemerkung1);
                    diffs.add(hisDetailData);
                }

                if (nachbemerkung != null && nachbemerkung.trim().length() > 0) {
                    if (diffs == null) {
                        diffs = new ArrayList<DtaHisDetailData>();
                    }
                    DtaHisDetailData hisDetailData = new DtaHisDetailData();
                    hisDetailData.feldname.fromExternalString("NACHBEMERKUNG");
                    hisDetailData.newvalue.fromExternalString(nachbemerkung);
                    diffs.add(hisDetailData);
                }
            }

            // wenn der Benutzer einen eigenen Bearbeitungs-Vermerk eingegeben hat, diesen in die Historie (1. Zeile) eintragen
            if (comment.trim().length() > 0) {
                text1 += " (" + comment.trim() + ")";
            }

            // Historie-Satz schreiben
            DtaHis dtaHis = new DtaHis();
            // For ICHG the history is stored under the new key, since all rows were already moved
            // to the new number.
            if (opCode.equals("ICHG")) {
                dtaHis.pKey.invPKey.copyFrom(newKey);
            } else {
                dtaHis.pKey.invPKey.copyFrom(oldKey);
            }
            dtaHis.pKey.zeitstempel.setContent(timeStamp);
            dtaHis.data.text1.setContent(text1);
            dtaHis.data.userid.setContent(user.getUserid());
            // text2 "+" marks that detail lines exist for this history record.
            if (diffs != null && diffs.size() > 0) {
                dtaHis.data.text2.setContent("+");
            }

            sql.executeUpdate("insert into historie " + dtaHis.getInsertString(), new Object[]{dtaHis});

            // Details der Historie schreiben
            if (diffs != null) {
                // Detail lines are numbered from 0 in the order of diffs; the same detail object
                // is reused and only its number and data change per insert.
                int count = 0;
                DtaHisDetail dtaHisDetail = new DtaHisDetail();
                dtaHisDetail.pKey.hisPKey.copyFrom(dtaHis.pKey);
                for (int i = 0; i < diffs.size(); i++) {
                    dtaHisDetail.pKey.lfdnr.setContent(count++);
                    dtaHisDetail.data.copyFrom(diffs.get(i));
                    sql.executeUpdate("insert into hisdetail " + dtaHisDetail.getInsertString(), new Object[]{dtaHisDetail});
                }
            }

        } catch (Exception e) {
            B2Protocol.getInstance().severe("Historie für "
                    + oldKey.manHH.mandant.toString() + "/"
                    + oldKey.manHH.haushalt.toString() + "/"
                    + oldKey.nummer.toString() + " kann nicht geschrieben werden: " + e.toString());
            if (B2Protocol.getInstance().showLevel(Level.WARNING)) {
                B2Protocol.getInstance().error(e);
            }
        }

        return true;

    }

    /**
     * Photo history: a single record whose text is the given comment, without detail lines.
     */
    private boolean writeHistorie(String opCode, DtaInvFotoPKey pKey, String userID, String comment) throws Exception {

        try {

            DtaHis dtaHis = new DtaHis();
            dtaHis.pKey.invPKey.copyFrom(pKey);
            dtaHis.pKey.zeitstempel.setContent(Methods.getCurrentDateTime());
            dtaHis.data.text1.setContent(comment);
            dtaHis.data.userid.setContent(userID);

            sql.executeUpdate("insert into historie " + dtaHis.getInsertString(), new Object[]{dtaHis});

        } catch (Exception e) {
            B2Protocol.getInstance().severe("Historie für Foto "
                    + pKey.manHH.mandant.toString() + "/"
                    + pKey.manHH.haushalt.toString() + "/"
                    + pKey.nummer.toString() + " kann nicht geschrieben werden: " + e.toString());
            if (B2Protocol.getInstance().showLevel(Level.WARNING)) {
                B2Protocol.getInstance().error(e);
            }
        }

        return true;

    }


    /**
     * Haupttypen lesen oder Haupt- und Untertypen zählen
     */
    private B2DataItem htyqry(B2ByteBuffer b, String opCode) throws Exception {

        // IQRY, IQRX and IQRE page through the main types: the token holds the last haupttyp
        // returned, and the next page starts after it.
        if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {

            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHTypeReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHTypeResp);

            String where;
            ResultSet rs;

            req.liesDich(b);

            // IQRX and IQRE filter the household through getBucKrWhere instead of an exact match;
            // IQRE sets its last flag.
            if (opCode.equals("IQRX") || opCode.equals("IQRE")) {
                where = Methods.getBucKrWhere("", ((DtaMandantPKey) req.sKey).haushalt.toString(), true, opCode.equals("IQRE"));
                // The token is padded to 3 characters so it compares against the 3-character
                // haupttyp column.
                rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + "from haupttypen where mandant=?  " + where + " and haupttyp>?" + sql.getSelectSuffix("mandant, haupttyp", resp.zeile.length), new Object[]{((DtaMandantPKey) req.sKey).mandant.toString(), B2Convert.fill(req.token.toString().trim(), 3)});

            } else {
                rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + "from haupttypen where mandant=? and haushalt=? and haupttyp>?" + sql.getSelectSuffix("mandant, haushalt, haupttyp", resp.zeile.length), new Object[]{req.sKey, B2Convert.fill(req.token.toString().trim(), 3)});
            }


            try {
                int count = 0;
                // At most zeile.length rows are read; count is the number actually filled and the
                // token ends as the last key read, ready for the next page.
                for (; count < resp.zeile.length; count++) {
                    if (rs.next()) {
                        resp.getZeile(count).setContent(rs);
                        resp.token.setContent(((DtaHType) resp.getZeile(count)).pKey.haupttyp.toString());
                    } else {
                        break;
                    }
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

            return resp;

        } else if (opCode.equals("BULK")) {

            String mandant, buckr, htyp;
            // Messages generieren
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHTypeResp);

            // Felder in Nachrichts-Objekten füllen
            req.liesDich(b);

            // alles noetige aus den Puffern holen
            mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
            buckr = ((DtaMandantPKey) req.sKey).haushalt.toString();
            // Only the first 3 characters of the token are used, so the token must be at least 3
            // characters long.
            htyp = req.token.toString().substring(0, 3);    // nur die Haupttypen

            // Keys der Haupttypen lesen
            ResultSet rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + "from haupttypen where mandant=? and (haushalt=? or haushalt='0000') and haupttyp>?" + sql.getSelectSuffix("mandant, haushalt, haupttyp", resp.zeile.length), new Object[]{mandant, buckr, htyp});

            try {
                int count = 0;
                for (; count < resp.zeile.length; count++) {
                    if (rs.next()) {
                        DtaHType hTyp = (DtaHType) resp.getZeile(count);
                        hTyp.setContent(rs);
                        resp.token.setContent(hTyp.pKey.haupttyp.toString());
                    } else {
                        break;
                    }
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

            return resp;

        } else if (opCode.equals("BCNT")) {

            // Messages generieren
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            // Felder in Nachrichts-Objekten füllen
            req.liesDich(b);

            // alles noetige aus den Puffern holen
            String mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
            String buckr = ((DtaMandantPKey) req.sKey).haushalt.toString();

            // Haupttypen zählen
            ResultSet rs = sql.executeQuery("select count(*) from haupttypen where mandant=? and (haushalt=? or haushalt='0000')", new Object[]{mandant, buckr});

            try {
                if (rs.next()) {
                    // A response count of 1 means one row, which carries the number in row 0.
                    resp.count.setContent(1);
                    ((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
                }
            } finally {
                sql.close(rs);
            }

            return resp;

        } else if (opCode.equals("CNT")) {

            // Messages generieren
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHTypeReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            // Felder in Nachrichts-Objekten füllen
            req.liesDich(b);

            // Haupt- und Untertypen zählen
            resp.count.setContent(1);
            ((DtaCountData) resp.getZeile(0)).count.setContent(
                    count("haupttypen", (DtaMandantPKey) req.sKey, null, 0)
                            + count("untertypen", (DtaMandantPKey) req.sKey, null, 0));

            return resp;

        }

        // An unknown opCode ends with return code 98 and no response.
        setReturnCode(98);
        return null;

    }

    private B2DataItem htyget(B2ByteBuffer b, String opCode) throws Exception {
        // Return data
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getHTypeReq, this);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getHTypeResp);
        req.liesDich(b);
        // Only IANZ is supported; any other op code gives return code 98 and an empty response.
        if(opCode.equals("IANZ")) {
            DtaHType dtaHType = getHauptType((DtaHTypePKey)req.pKey);
            if(dtaHType == null) {
                // Return code 1 means the type was not found; the response goes back without data.
                setReturnCode(1);
                setMessageText("Typ "+((DtaHTypePKey)req.pKey).haupttyp.toString().trim()+" nicht vorhanden.");
                return resp;
            }
            resp.data.copyFrom(dtaHType);
        }
        else setReturnCode(98);
        return resp;
    }

    private B2DataItem htyput(B2ByteBuffer b, String opCode, String userID) throws Exception {

        // Return data
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putHTypeReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putHTypeResp);

        req.liesDich(b);
        // The response echoes the submitted data row, including when a check rejects the request.
        resp.data.copyFrom(req.getDataZeile(0));
        DtaHTypePKey pKey = (DtaHTypePKey)req.getPKeyZeile(0);
        DtaHTypeData data = (DtaHTypeData)req.getDataZeile(0);

        // Zusatzpruefungen und Aktionen
        if(opCode.equals("IWRT") || opCode.equals("IUPD")) {
            // Write and update both require a non-empty type key and description; a failure
            // returns 99 before any database access.
            if(pKey.haupttyp.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Typ erforderlich.");
                return resp;
            }
            if(data.bezeichnung.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
        }
        else if(opCode.equals("ADEL")) {

            ResultSet rs;
            // Haushalt "0000" selects untertypen of every haushalt for this haupttyp; any other
            // haushalt only checks its own rows.
            if(pKey.getBucKr().equals("0000"))
                rs = sql.executeQuery("select " +
                            new DtaUType().getSelectString() +
                            " from untertypen where mandant=? and haupttyp=?",
                    new Object[] {pKey.getMandant(),pKey.haupttyp.toString()});
            else
                rs = sql.executeQuery("select " +
                            new DtaUType().getSelectString() +
                            " from untertypen where mandant=? and haushalt=? and haupttyp=?",
                    new Object[] {pKey.getMandant(),pKey.getBucKr(),pKey.haupttyp.toString()});
            try {
                // ADEL cascades to child rows, so the user needs p_config permission on each
                // child's haushalt. The first child without it aborts the whole delete before
                // anything is removed.
                TreeMap<String,DtaPerm> permMap = getPermissionMap(pKey.getMandant(),userID);
                while(rs.next()) {
                    DtaUType dtaUType = new DtaUType();
                    dtaUType.setContent(rs);
                    DtaPerm dtaPerm = getPerm(permMap, dtaUType.pKey.hauptTypeKey.manHH);
                    if(dtaPerm == null || dtaPerm.data.p_config.isContentZero()) {
                        setReturnCode(99);
                        setMessageText("Keine Berechtigung zum L\u00f6schen des Untertyps "+
                                dtaUType.getBucKr().trim()+"/"+
                                dtaUType.pKey.hauptTypeKey.haupttyp.toString().trim()+"/"+
                                dtaUType.pKey.untertyp.toString().trim()+".");
                        return resp;
                    }
                }
            } finally {
                sql.close(rs);
            }

            // Freifelder are checked by mandant and haupttyp only, regardless of haushalt.
            rs = sql.executeQuery("select " +
                            new DtaFreeItem().getSelectString() +
                            " from freeitemsdef where mandant=? and haupttyp=?",
                    new Object[] {pKey.getMandant(),pKey.haupttyp.toString()});
            try {
                TreeMap<String,DtaPerm> permMap = getPermissionMap(pKey.getMandant(),userID);
                while(rs.next()) {
                    DtaFreeItem dtaFreeItem = new DtaFreeItem();
                    dtaFreeItem.setContent(rs);
                    DtaPerm dtaPerm = getPerm(permMap, dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH);
                    if(dtaPerm == null || dtaPerm.data.p_config.isContentZero()) {
                        setReturnCode(99);
                        setMessageText("Keine Berechtigung zum L\u00f6schen des Freifelds "+
                                dtaFreeItem.getBucKr().trim()+"/"+
                                dtaFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.toString().trim()+"/"+
                                dtaFreeItem.pKey.typeKey.untertyp.toString().trim()+"/"+
                                dtaFreeItem.pKey.name.toString().trim()+".");
                        return resp;
                    }
                }
            } finally {
                sql.close(rs);
            }
        }

        if(opCode.equals("IWRT")) {
            // A haupttyp must be unique across the parent and child haushalte, not only within
            // pKey's haushalt, so an existing row anywhere in that tree blocks the insert.
            int count = count2("haupttypen",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp},false,BuckreisEnum.BUKREISKINDER,BuckreisEnum.BUKREISVATER);
            if(count > 0) {
                setReturnCode(99);
                setMessageText("Typ "+pKey.haupttyp.toString().trim()+ " existiert bereits.");
                return resp;
            }
            sql.executeUpdate("insert into haupttypen " +
                req.getInsertString(),new Object[] {req});
            setMessageText("Typ "+((DtaHTypePKey)req.getPKeyZeile(0)).haupttyp.toString().trim()+" angelegt.");
            // The journal entry for an insert has no old data and the new data; a delete further
            // below passes the data as old and null as new.
            journalWorker.add("HTYPUT",opCode,pKey.getMandant(),pKey.getBucKr(),userID,pKey,null,data,0,getMessageText());
            incCacheVersion(pKey.getMandant(),HAUPTTYPEN_CACHENAME,true);
        }
        else if(opCode.equals("IUPD")) {
            // The old row is read before the update so the journal can record both the previous
            // and the new data.
            B3AbstractDataGroupItem oldData = get("haupttypen",pKey,data.getClass());
            // Returns the number of rows changed; 0 means the key does not exist and becomes
            // return code 96 with no journal entry.
            if(sql.executeUpdate("update haupttypen set " +
                data.getUpdateString() +
                " where mandant=? and haushalt=? and haupttyp=? ",new Object[] {data,pKey}) > 0) {
                setMessageText("Typ "+pKey.haupttyp.toString().trim()+" ge\u00e4ndert.");
                journalWorker.add("HTYPUT",opCode,pKey.getMandant(),pKey.getBucKr(),userID,pKey,oldData,data,0,getMessageText());
                incCacheVersion(pKey.getMandant(),HAUPTTYPEN_CACHENAME,true);
            }
            else {
                setMessageText("Typ "+pKey.haupttyp.toString().trim()+" nicht vorhanden.");
                setReturnCode(96);
            }
        }
        else if(opCode.equals("IDEL") || opCode.equals("ADEL")) {
            // Wenn bukreis=Vaterbuchungskreis muss auf Untergeordnete Typen und Freifelder uerberprueft werden
            int hTypenCount = count2("haupttypen",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp}, false, BuckreisEnum.BUKREISVATER);
            if(hTypenCount == 1) {
                // Inventory items using the type block both IDEL and ADEL with return code 1.
                int count = getDiffCountForChilds("haupttypen","inventar",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp});
                if(count > 0) {
                    setReturnCode(1);
                    if(count == 1)
                        setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existiert noch ein Inventargut.");
                    else
                        setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existieren noch "+count+" Inventarg\u00fcter.");
                    return resp;
                }
                // Only IDEL refuses when untertypen or Freifelder remain, with return code 2; ADEL
                // removes them further below instead.
                if(opCode.equals("IDEL")) {
                    int
                        hcount = getDiffCountForChilds("haupttypen","untertypen",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp}),
                        fcount = getDiffCountForChilds("haupttypen","freeitemsdef",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp});
                    // The three branches cover only untertypen left, only Freifelder left, and
                    // both left, so the message names exactly what still exists.
                    if(hcount > 0 && fcount == 0) {
                        setReturnCode(2);
                        if(hcount == 1)
                            setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existiert noch ein Untertyp.");
                        else
                            setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existieren noch "+hcount+" Untertypen.");
                        return resp;
                    }
                    if(hcount == 0 && fcount > 0) {
                        setReturnCode(2);
                        if(fcount == 1)
                            setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existiert noch ein Freifeld.");
                        else
                            setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existieren noch "+fcount+" Freifelder.");
                        return resp;
                    }
                    if(hcount > 0 && fcount > 0) {
                        setReturnCode(2);
                        StringBuffer message = new StringBuffer();
                        if(hcount == 1)
                            message.append("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existiert noch ein Untertyp ");
                        else
                            message.append("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existieren noch "+hcount+" Untertypen ");
                        if(fcount == 1)
                            message.append("und ein Freifeld.");
                        else
                            message.append("und "+fcount+" Freifelder.");
                        setMessageText(message.toString());
                        return resp;
                    }
                }
            }

            // From here on the delete is unconditional; nothing is rolled back if a later step
            // fails.
            sql.executeUpdate("delete from haupttypen where " +
                    pKey.getWhereString(),new Object[] {pKey});
            setMessageText("Typ "+pKey.haupttyp.toString().trim()+" gel\u00f6scht.");
            journalWorker.add("HTYPUT",opCode,pKey.getMandant(),pKey.getBucKr(),userID,pKey,data,null,0,getMessageText());
            // Table data keyed under both "TYP" and "UTYP" for this haupttyp is removed along with
            // the type.
            deleteTabellenDaten(pKey.manHH,"TYP",pKey.haupttyp.getContent(),null,null,null,null);
            deleteTabellenDaten(pKey.manHH,"UTYP",pKey.haupttyp.getContent(),null,null,null,null);
            if(opCode.equals("ADEL")) {
                // The children are read before they are deleted so each removed row can still be
                // journalled with its data.
                List<DtaUType> utypList = query("untertypen",pKey.manHH,DtaUType.class,new B2DataElementItem[] {pKey.haupttyp},BuckreisEnum.BUKREISKINDER);
                List<DtaFreeItem> fidList = query("freeitemsdef",pKey.manHH,DtaFreeItem.class,new B2DataElementItem[] {pKey.haupttyp},BuckreisEnum.BUKREISKINDER);
                delete("untertypen",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp},BuckreisEnum.BUKREISKINDER);
                delete("freeitemsdef",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp},BuckreisEnum.BUKREISKINDER);

                for(DtaUType item : utypList)
                    journalWorker.add("UTYPUT",opCode, item.pKey.getMandant(),item.pKey.getBucKr(),userID, item.pKey, item.data,null,0,"U-Typ " + item.pKey.untertyp.toString().trim() + " gel\u00f6scht.");
                for(DtaFreeItem item : fidList)
                    journalWorker.add("FIDPUT",opCode, item.pKey.getMandant(),item.pKey.getBucKr(),userID, item.pKey, item.data,null,0,"Freifeld " + item.pKey.name.toString().trim() + " gel\u00f6scht.");
                // The subtype and Freifeld caches are only bumped for ADEL, the only path that
                // deletes those rows here.
                incCacheVersion(pKey.getMandant(), UNTERTYPEN_CACHENAME, true);
                incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);
            }
            // Every successful change bumps the haupttypen cache version so clients reload it.
            incCacheVersion(pKey.getMandant(),HAUPTTYPEN_CACHENAME,true);
        }
        else setReturnCode(98);

        return resp;
    }

    private B2DataItem utyqry(B2ByteBuffer b, String opCode) throws Exception {
        // Get data
        if(opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryUTypeReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryUTypeResp);
            req.liesDich(b);
            ResultSet rs;
            if(opCode.equals("IQRX") || opCode.equals("IQRE")) {
                // IQRX and IQRE build the haushalt filter through Methods.getBucKrWhere instead of
                // an exact haushalt match; IQRE passes true as the last flag, IQRX false.
                String where = Methods.getBucKrWhere("",((DtaHTypePKey)req.sKey).manHH.haushalt.toString(),true,opCode.equals("IQRE"));
                rs = sql.executeQuery("select " +
                    sql.getSelectPrefix(resp.zeile.length)+
                    resp.getSelectString() +
                    "from untertypen where mandant=? "+
                    where+
                    " and haupttyp=? and untertyp>? " +
                    sql.getSelectSuffix("mandant, haupttyp, untertyp",resp.zeile.length),
                    new Object[] {((DtaHTypePKey)req.sKey).manHH.mandant.toString(),
                    ((DtaHTypePKey)req.sKey).haupttyp.toString(),
                    B2Convert.fill(req.token.toString().trim(),3)});
            }
            else {
                rs = sql.executeQuery("select " +
                    sql.getSelectPrefix(resp.zeile.length)+
                    resp.getSelectString() +
                    "from untertypen where mandant=? and haushalt=? and haupttyp=? and untertyp>? " +
                    sql.getSelectSuffix("mandant, haushalt, haupttyp, untertyp",resp.zeile.length),
                    new Object[] {req.sKey,B2Convert.fill(req.token.toString().trim(),3)});
            }
            try {
                int count = 0;
                // Fills at most resp.zeile.length rows; count tells the client how many are valid,
                // and 0 means nothing follows the token.
                while(count < resp.zeile.length) {
                    if(!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    // The token always ends up as the untertyp of the last row filled; with no
                    // rows it keeps whatever the response held.
                    resp.token.setContent(((DtaUType)resp.getZeile(count)).pKey.untertyp.toString());
                    count++;
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
            return resp;
        }
        else if(opCode.equals("BULK")) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryUTypeResp);
            req.liesDich(b);
            // The token carries the resume position: characters 0-2 are the haupttyp and 3-5 the
            // untertyp of the last row sent. A token shorter than 6 characters throws here.
            String
                mandant = ((DtaMandantPKey)req.sKey).mandant.toString(),
                buckr = ((DtaMandantPKey)req.sKey).haushalt.toString(),
                htyp = req.token.toString().substring(0,3),
                utyp = req.token.toString().substring(3,6);

            // Resumes after the last returned (haupttyp, untertyp) pair; rows of the given
            // haushalt and of '0000' are both included, ordered by mandant, haushalt, haupttyp,
            // untertyp.
            ResultSet rs = sql.executeQuery("select " +
                        sql.getSelectPrefix(resp.zeile.length)+
                        resp.getSelectString() +
                        "from untertypen where mandant=? and (haushalt=? or haushalt='0000') and (haupttyp>? or haupttyp=? and untertyp>?)" +
                        sql.getSelectSuffix("mandant, haushalt, haupttyp, untertyp",resp.zeile.length),
                        new Object[] {mandant, buckr, htyp, htyp, utyp});
            try {
                int count = 0;
                while(count < resp.zeile.length) {
                    if(!rs.next()) break;
                    DtaUType uTyp = (DtaUType)resp.getZeile(count);

                    uTyp.setContent(rs);
                    // The next BULK token is haupttyp + untertyp of the last row filled, so the
                    // following page starts after it.
                    resp.token.setContent(uTyp.pKey.hauptTypeKey.haupttyp.toString() + uTyp.pKey.untertyp.toString());
                    count++;
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
            return resp;
        }
        else if(opCode.equals("BCNT")) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
            req.liesDich(b);
            String
                mandant = ((DtaMandantPKey)req.sKey).mandant.toString(),
                buckr = ((DtaMandantPKey)req.sKey).haushalt.toString();

            // Counts rows of the given haushalt together with those of '0000', matching the set
            // that BULK pages through.
            ResultSet rs = sql.executeQuery("select count(*) from untertypen where mandant=? and (haushalt=? or haushalt='0000')",
                new Object[] {mandant, buckr});
            try {
                // count(*) always yields one row, so the response holds exactly one count line.
                if(rs.next()) {
                    resp.count.setContent(1);
                    ((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
                }
            } finally {
                sql.close(rs);
            }
            return resp;
        }
        else {
            // Unknown op codes return null rather than an empty response.
            setReturnCode(98);
            return null;
        }
    }

    private B2DataItem utyget(B2ByteBuffer b, String opCode) throws Exception {
        // Return data
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getUTypeReq, this);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getUTypeResp);
        req.liesDich(b);
        // Same pattern as htyget, applied to untertypen.
        if(opCode.equals("IANZ")) {
            DtaUType dtaUType = getUnterType((DtaUTypePKey)req.pKey);
            if(dtaUType == null) {
                setReturnCode(1);
                setMessageText("U-Typ "+((DtaUTypePKey)req.pKey).untertyp.toString().trim()+" nicht vorhanden.");
                return resp;
            }
            resp.data.copyFrom(dtaUType);
        }
        else setReturnCode(98);
        return resp;
    }

  /**
   * Legt einen Untertyp fest, modifiziert oder löscht diesen.
   * Request:
   * pKey: {@link de.ixnovo.Kai.data.DtaUTypePKey}
   * data: {@link de.ixnovo.Kai.data.DtaUTypeData}
   * 
   * <ul>
   * <li>untertyp und bezeichnung müssen gefüllt sein
   * <li>wenn ein Inventargut existiert, bricht ein Löschvorgang ab
   * <li>beim Löschen werden die Tabellendaten des Untertyps gelöscht, bei ADEL auch alle Freifelddefinitionen.
   * </ul>
   * 
   * Response:
   * ADVICE:rc, text
   * 
   */
  private B2DataItem utyput(B2ByteBuffer b, String opCode, String userID) throws Exception {
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putUTypeReq, this);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putUTypeResp);
    req.liesDich(b);
    resp.data.copyFrom(req.getDataZeile(0));

    DtaUTypePKey pKey = (DtaUTypePKey)req.getPKeyZeile(0);
    DtaUTypeData data = (DtaUTypeData)req.getDataZeile(0);
    ResultSet rs;
    
    // Grunddiagnose
    if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
      if (pKey.untertyp.isContentEmpty()) {
        setReturnCode(99);
        setMessageText("U-Typ erforderlich.");
        return resp;
      }
      if (data.bezeichnung.isContentEmpty()) {
        setReturnCode(99);
        setMessageText("Bezeichnung erforderlich.");
        return resp;
      }
    } else if (opCode.equals("ADEL")) {
      // Für jedes Freifeld des Untertyps muss die Berechtigung zum Konfigurieren vorliegen
      rs = sql.executeQuery("select "+(new DtaFreeItem()).getSelectString() + " from freeitemsdef where mandant=? and haupttyp=? and untertyp=?", 
          new Object[] {pKey.getMandant(),
          pKey.hauptTypeKey.haupttyp.toString(),
          pKey.untertyp.toString()});
      try {
        TreeMap<String, DtaPerm> permMap = getPermissionMap(pKey.getMandant(), userID);
        DtaFreeItem dtaFreeItem;
        while (rs.next()) {
          dtaFreeItem = new DtaFreeItem();
          dtaFreeItem.setContent(rs);
          DtaPerm dtaPerm = getPerm(permMap, dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH);
          if (dtaPerm == null || dtaPerm.data.p_config.isContentZero()) {
            setReturnCode(99);
            setMessageText("Keine Berechtigung zum Löschen des Freifelds "+
                dtaFreeItem.getBucKr().trim() + "/"+
                dtaFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.toString().trim() + "/"+
                dtaFreeItem.pKey.typeKey.untertyp.toString().trim() + "/"+
                dtaFreeItem.pKey.name.toString().trim() + "."
                );
            return resp;
          }
        }
      } finally {
        sql.close(rs);
      }
    }
    
    // F u n k t i o n s d i a g n o s e
    
    /////////////////////////////////////////////////////////////////
    //                             OPCODE IWRT                     //
    /////////////////////////////////////////////////////////////////
    if (opCode.equals("IWRT")) {
      // Überprüfen, ob es den Hauptyp gibt
      int count = count2("haupttypen", pKey.hauptTypeKey.manHH,  new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp}, false, BuckreisEnum.BUKREISVATER);
      if (count == 0) {
        setReturnCode(99);
        setMessageText("H-Typ "+pKey.hauptTypeKey.haupttyp.toString().trim()+" nicht vorhanden.");
        return resp;
      }

      // Überprüfen, ob es den Untertyp schon gibt
      count = count2("untertypen", pKey.hauptTypeKey.manHH,  new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
      if (count > 0) {
        setReturnCode(99);
        setMessageText("U-Typ "+pKey.untertyp.toString().trim()+" existiert bereits.");
        return resp;
      }
      
      sql.executeUpdate("insert into untertypen "+req.getInsertString(), new Object[] {req});
      
      // Gib Feedback
      setMessageText("U-Typ "+pKey.untertyp.toString().trim()+" angelegt.");
      journalWorker.add("UTYPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText()); 
      incCacheVersion(pKey.getMandant(), UNTERTYPEN_CACHENAME, true);

    /////////////////////////////////////////////////////////////////
    //                             OPCODE IUPD                     //
    /////////////////////////////////////////////////////////////////
    } else if (opCode.equals("IUPD")) {
      B3AbstractDataGroupItem oldData = get("untertypen", pKey, data.getClass());
      if (sql.executeUpdate("update untertypen set "+data.getUpdateString() + " where " + pKey.getWhereString(), new Object[] {data, pKey}) > 0) {
        setMessageText("U-Typ "+pKey.untertyp.toString().trim() + " geändert.");
        journalWorker.add("UTYPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText()); 
        incCacheVersion(pKey.getMandant(), UNTERTYPEN_CACHENAME, true);
      } else {
        setMessageText("U-Typ "+pKey.untertyp.toString().trim() + " nicht vorhanden.");
        setReturnCode(96);
      }
      
    /////////////////////////////////////////////////////////////////
    //                             OPCODE IDEL                     //
    //                             OPCODE ADEL                     //
    /////////////////////////////////////////////////////////////////
    } else if (opCode.equals("IDEL") || opCode.equals("ADEL")) {
      // Überprüfen, ob es den Untertyp gibt
      int uTypeCount = count2("untertypen", pKey.hauptTypeKey.manHH,  new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp}, false, BuckreisEnum.BUKREISVATER);

      // Kein Löschen, wenn eine der folgenden Bedingungen erfüllt ist
      // Es gibt noch Inventargüter für diesen Typ
      if (uTypeCount == 1) {
        int count = getDiffCountForChilds("untertypen", "inventar", pKey.hauptTypeKey.manHH,  new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp});
        if (count > 0) {
          setReturnCode(1);
          if (count == 1) {
            setMessageText("Für den Typ "+pKey.hauptTypeKey.haupttyp.toString().trim()+"/"+pKey.untertyp.toString().trim()+" existiert noch ein Inventargut.");
          } else {
            setMessageText("Für den Typ "+pKey.hauptTypeKey.haupttyp.toString().trim()+"/"+pKey.untertyp.toString().trim()+" existieren noch "+count+" Inventargüter.");
          }
          return resp;
        }        
        // Es gibt noch mindestens ein Freifeld dazu
        if (opCode.equals("IDEL")) {
          count = getDiffCountForChilds("untertypen", "freeitemsdef", pKey.hauptTypeKey.manHH,  new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp});
          if (count > 0) {
            setReturnCode(2);
            if (count == 1) {
              setMessageText("Für den Typ "+pKey.hauptTypeKey.haupttyp.toString().trim()+"/"+pKey.untertyp.toString().trim()+" existiert noch ein Freifeld.");
            } else {
              setMessageText("Für den Typ "+pKey.hauptTypeKey.haupttyp.toString().trim()+"/"+pKey.untertyp.toString().trim()+" existieren noch "+count+" Freifelder.");
            }
            return resp;
          }
        }
      }
      
      // Zunächst den Untertyp löschen
      B3AbstractDataGroupItem oldData = get("untertypen", pKey, data.getClass());
      sql.executeUpdate("delete from untertypen where "+pKey.getWhereString(), new Object[] {pKey});
      setMessageText("U-Typ " + pKey.untertyp.toString().trim()+" gelöscht.");
      journalWorker.add("UTYPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, null, 0, getMessageText());
      List<DtaFreeItem> fidList = null;
      if (opCode.equals("ADEL")) {
        // ADEL: Alle FreiFelder werden gelöscht          
        fidList = query("freeitemsdef", pKey.hauptTypeKey.manHH, DtaFreeItem.class, new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp}, BuckreisEnum.BUKREISKINDER);
        delete("freeitemsdef", pKey.hauptTypeKey.manHH, new B2DataElementItem[] {pKey.hauptTypeKey.haupttyp, pKey.untertyp}, BuckreisEnum.BUKREISKINDER);
        // Jetzt journalisiere ich
        for (DtaFreeItem item : fidList) {
          journalWorker.add("FIDPUT", opCode, item.pKey.getMandant(), item.pKey.getBucKr(), userID, item.pKey, item.data, null, 0, "Freifeld "+item.pKey.name.toString().trim()+" gelöscht.");
        }
        // Cache Invalidierung
        incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);
      }
      
      // Tabellendaten des Untertyps löschen
      deleteTabellenDaten(pKey.hauptTypeKey.manHH, "UTYP", pKey.hauptTypeKey.haupttyp.getContent(), pKey.untertyp.getContent(), null, null, null);
      incCacheVersion(pKey.getMandant(), UNTERTYPEN_CACHENAME, true);
     
    /////////////////////////////////////////////////////////////////
    //                             unbekannt                       //
    /////////////////////////////////////////////////////////////////
    } else {
      setReturnCode(98);
    }
    
    return resp;
  }
  
  
  /**
   * Query auf die Organisationseinheiten.
   * IQRY, IQRX, IQRE, IQRS: seitenweise Abfrage ab dem Token,
   * BULK: Abfrage über alle Haushalte eines Mandanten,
   * CNT: Anzahl der Organisationseinheiten und Bereiche.
   */
  private B2DataItem orgqry(B2ByteBuffer b, String opCode, String userID) throws Exception {    
    if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")  || opCode.equals("IQRS")) {
      B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryOrgReq, this);
      B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryOrgResp);
      req.liesDich(b);
      DtaMandantPKey sKey01 = (DtaMandantPKey)req.sKey;
      ResultSet rs;
      if (opCode.equals("IQRS")) {
        // Ohne Rechteprüfung
        String where = Methods.getBucKrWhere("", ((DtaMandantPKey)req.sKey).haushalt.toString(), true, opCode.equals("IQRE"));
        rs = sql.executeQuery("select " +
            sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString() +
                " from orgeinheit where mandant=? " + where + " and orgeinheit>? " + 
            sql.getSelectSuffix("mandant, orgeinheit", resp.zeile.length),
            new Object[] {sKey01.mandant.toString(), B2Convert.fill(req.token.toString().trim(), 10)});
      } else if (!opCode.equals("IQRX") && !opCode.equals("IQRE")) {
        // Rechte bestimmen
        String orgWhere = getOrgWhere(userID, sKey01, false);
        // Die Query mit seinen Constraints
        rs = sql.executeQuery("select " +
            sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString() +
                "from orgeinheit where mandant=? and haushalt=? "+orgWhere+" and orgeinheit>? " + 
            sql.getSelectSuffix("mandant, haushalt, orgeinheit", resp.zeile.length),
            new Object[] {sKey01, B2Convert.fill(req.token.toString().trim(), 10)});
      } else {
        // Rechte bestimmen
        String orgWhere = getOrgWhere(userID, sKey01, false);
        // Die Query mit seinen Constraints
        String where = Methods.getBucKrWhere("", ((DtaMandantPKey)req.sKey).haushalt.toString(), true, opCode.equals("IQRE"));
        rs = sql.executeQuery("select " +
            sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString() +
                " from orgeinheit where mandant=? " + where + orgWhere + " and orgeinheit>? " + 
            sql.getSelectSuffix("mandant, orgeinheit", resp.zeile.length),
            new Object[] {sKey01.mandant.toString(), B2Convert.fill(req.token.toString().trim(), 10)});
      }
      try {
        
        int count=0;
        while (count < resp.zeile.length && rs.next()) {
          resp.getZeile(count).setContent(rs);
          resp.token.setContent(((DtaOrgEinheit)resp.getZeile(count)).pKey.orgeinheit.toString());
          ++count;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
      return resp;
      
    } else if (opCode.equals("BULK")) {
      B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
      B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryOrgResp);
      req.liesDich(b);
      String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
      String bucKr = req.token.toString().substring(0,4);
      String orgeinheit = req.token.toString().substring(4,14);
      ResultSet rs = sql.executeQuery("select " +
          sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString() +
              "from orgeinheit where mandant=? and (haushalt>? or haushalt=? and orgeinheit>?)" + 
          sql.getSelectSuffix("mandant, haushalt, orgeinheit", resp.zeile.length),
          new Object[] {mandant, bucKr, bucKr, orgeinheit});
      try {
        
        int count=0;
        while (count < resp.zeile.length && rs.next()) {
          DtaOrgEinheit orgEinheit = (DtaOrgEinheit)resp.getZeile(count);
          orgEinheit.setContent(rs);
          resp.token.setContent(orgEinheit.pKey.manHH.haushalt.toString() + orgEinheit.pKey.orgeinheit.toString());
          ++count;
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
      return resp;
      
    } else if (opCode.equals("CNT")) {
      B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryOrgReq, this);
      B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
      req.liesDich(b);
      DtaMandantPKey sKey01 = (DtaMandantPKey)req.sKey;
      
      // Rechte bestimmen
      String orgWhere = getOrgWhere(userID, sKey01, false);
      resp.count.setContent(1);
      int count=0;
      ResultSet rs = sql.executeQuery("select count(*) from orgeinheit where mandant=? and haushalt=? "+orgWhere, new Object[] {sKey01});
      try {
        if (rs.next()) {
          count = rs.getInt(1);
        }
      } finally {
        sql.close(rs);
      }
      rs = sql.executeQuery("select count(*) from bereich where mandant=? and haushalt=? "+orgWhere, new Object[] {sKey01});
      try {
        if (rs.next()) {
          count += rs.getInt(1);
        }
      } finally {
        sql.close(rs);
      }
      ((DtaCountData)resp.getZeile(0)).count.setContent(count);
      return resp;

    }
    setReturnCode(98);
    return null;
  }


  /** OPCODE:
   * IANZ liest eine Organisationseinheit, sofern der Benutzer sie sehen darf.
   */
  private B2DataItem orgget(B2ByteBuffer b, String opCode, String userID) throws Exception {

    B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getOrgReq, this);
    B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getOrgResp);
    req.liesDich(b);
    DtaMandant dtaMandant = getMandantHaushalt(((DtaOrgEinheitPKey)req.pKey).manHH);

    if (opCode.equals("IANZ")) {
      DtaOrgEinheitPKey pKey = (DtaOrgEinheitPKey)req.pKey;
      String orgWhere = getOrgWhere(userID, pKey.manHH, false);
      ResultSet rs = sql.executeQuery("select "+resp.getSelectString() +
          "from orgeinheit where mandant=? and haushalt=? and orgeinheit=? "+orgWhere,
          new Object[] {pKey});
      try {
        if (rs.next()) {
          resp.setContent(rs);
        } else {
          setReturnCode(1);
          setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim()+" "+pKey.orgeinheit.toString().trim()+" nicht vorhanden.");
          return resp;
        }
      } finally {
        sql.close(rs);
      }
      
    } else {
      setReturnCode(98);
    }
    return resp;
  }

	private B2DataItem orgput(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putOrgReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putOrgResp);
		req.liesDich(b);

		resp.data.copyFrom(req.getDataZeile(0));

		DtaOrgEinheitPKey pKey = (DtaOrgEinheitPKey) req.getPKeyZeile(0);
		DtaOrgEinheitData data = (DtaOrgEinheitData) req.getDataZeile(0);
		DtaMandant dtaMandant = getMandantHaushalt(pKey.manHH);

		if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
			if (pKey.orgeinheit.isContentEmpty()) {
				setReturnCode(99);
				setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " erforderlich.");
				return resp;
			}

			if (data.bezeichnung.isContentEmpty()) {
				setReturnCode(99);
				setMessageText("Bezeichnung erforderlich.");
				return resp;
			}
		}
		else if (opCode.equals("ADEL")) {
			ResultSet rs;
			// Haushalt "0000" searches Bereiche of the Orgeinheit in every Haushalt of the
			// Mandant. Any other value limits the search to that Haushalt.
			if (pKey.getBucKr().equals("0000"))
				rs = sql.executeQuery("select " + new DtaBereich().getSelectString() + " from bereich where mandant=? and orgeinheit=?",
						new Object[] { pKey.getMandant(), pKey.orgeinheit.toString() });
			else
				rs = sql.executeQuery("select " + new DtaBereich().getSelectString()
						+ " from bereich where mandant=? and haushalt=? and orgeinheit=?",
						new Object[] { pKey.getMandant(), pKey.getBucKr(), pKey.orgeinheit.toString() });
			try {
				// ADEL also deletes the Bereiche of the Orgeinheit. So every affected Bereich is
				// checked against the user's permissions first, and the first one that is not
				// allowed stops the whole operation.
				TreeMap<String, DtaPerm> permMap = getPermissionMap(pKey.getMandant(), userID);
				while (rs.next()) {
					DtaBereich dtaBereich = new DtaBereich();
					dtaBereich.setContent(rs);
					DtaPerm dtaPerm = getPerm(permMap, dtaBereich.pKey.orgEinheitKey.manHH);
					if (dtaPerm == null || dtaPerm.data.p_config.isContentZero()) {
						setReturnCode(99);
						setMessageText("Keine Berechtigung zum Löschen " + dtaMandant.data.bezeichnungBereich.getContent().trim()
								+ " " + dtaBereich.getBucKr().trim() + "/" + dtaBereich.pKey.orgEinheitKey.orgeinheit.toString().trim() + "/"
								+ dtaBereich.pKey.bereich.toString().trim() + ".");
						return resp;
					}

					boolean isEingeschraenkt = false;
					boolean isAllowed = false;
					// oe and be are read with the same index, so be must be at least as long as
					// oe. An empty oe entry adds no restriction. An empty be entry allows every
					// Bereich of that Orgeinheit.
					for (int i = 0; i < dtaPerm.data.oe.length; i++) {
						B2DataElementKeyItem oe = dtaPerm.data.oe[i];
						B2DataElementKeyItem be = dtaPerm.data.be[i];
						if (!oe.isContentEmpty()) {
							// Es sind Bereichseinschränkungen vorhanden, prüfen ob dieses Paar zulässig ist
							isEingeschraenkt = true;
							if (oe.isContentEqual(dtaBereich.pKey.orgEinheitKey.orgeinheit)) {
								if (be.isContentEmpty() || be.isContentEqual(dtaBereich.pKey.bereich)) {
									isAllowed = true;
								}
							}
						}
					}

					// If no oe entry is set, the user is unrestricted for this Bereich, and only
					// p_config above decides.
					if (isEingeschraenkt && !isAllowed) {
						setReturnCode(99);
						setMessageText("Keine Berechtigung zum Löschen " + dtaMandant.data.bezeichnungBereich.getContent().trim()
								+ " " + dtaBereich.getBucKr().trim() + "/" + dtaBereich.pKey.orgEinheitKey.orgeinheit.toString().trim() + "/"
								+ dtaBereich.pKey.bereich.toString().trim() + ".");
						return resp;
					}
				}
			}
			finally {
				sql.close(rs);
			}
		}

		if (opCode.equals("IWRT")) {
			// Duplicates are searched in both child and parent Buchungskreise, so a key already
			// used anywhere in that chain is rejected.
			int count = count2("orgeinheit", pKey.manHH, new B2DataElementItem[] { pKey.orgeinheit }, false, BuckreisEnum.BUKREISKINDER,
					BuckreisEnum.BUKREISVATER);
			if (count > 0) {
				setReturnCode(99);
				setMessageText(
						dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgeinheit.toString().trim() + " existiert bereits.");
				return resp;
			}

			// The insert has to run before the permission check below, because that check can only
			// select a row that exists.
			sql.executeUpdate("insert into orgeinheit " + req.getInsertString(), new Object[] { req });

			String orgWhere = getOrgWhere(userID, pKey.manHH, false);
			ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from orgeinheit where " + pKey.getWhereString() + orgWhere,
					new Object[] { pKey });
			try {
				// The row was inserted first and is then read back through the user's org filter.
				// If the filter hides it, the user may not create it, and the insert is undone
				// right away.
				if (!rs.next()) {
					sql.executeUpdate("delete from orgeinheit where " + pKey.getWhereString(), new Object[] { pKey });
					setReturnCode(99);
					setMessageText("Keine Berechtigung zum Anlegen der " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim()
							+ " " + pKey.orgeinheit.toString().trim() + ".");
					return resp;
				}
			}
			finally {
				sql.close(rs);
			}

			setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
					+ ((DtaOrgEinheitPKey) req.getPKeyZeile(0)).orgeinheit.toString().trim() + " angelegt.");
			journalWorker.add("ORGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
			// Raising the cache version makes clients reload Orgeinheiten after any change that
			// succeeded.
			incCacheVersion(pKey.getMandant(), ORGEINHEITEN_CACHENAME, true);
		}
		else if (opCode.equals("IUPD")) {
			// The previous state is read before the update so the journal can record both old and
			// new data.
			B3AbstractDataGroupItem oldData = get("orgeinheit", pKey, data.getClass());
			if (sql.executeUpdate("update orgeinheit set " + data.getUpdateString() + " where " + pKey.getWhereString(),
					new Object[] { data, pKey }) > 0) {
				setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgeinheit.toString().trim() + " geändert.");
				journalWorker.add("ORGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
				incCacheVersion(pKey.getMandant(), ORGEINHEITEN_CACHENAME, true);
			}
			else {
				setMessageText(
						dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgeinheit.toString().trim() + " nicht vorhanden.");
				// 96 signals that no row was updated.
				setReturnCode(96);
			}
		}
		else if (opCode.equals("IDEL") || opCode.equals("ADEL")) {
			int orgEinheitCount = count2("orgeinheit", pKey.manHH, new B2DataElementItem[] { pKey.orgeinheit }, false);
			if (orgEinheitCount == 0) {
				setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgeinheit.toString().trim()
						+ " nicht vorhanden.");
				setReturnCode(96);
				return resp;
			}

			// Child rows are checked only when exactly one Orgeinheit row matches. With more
			// matches the same Orgeinheit still exists elsewhere in the Buchungskreis tree, so its
			// children stay referenced.
			if (orgEinheitCount == 1) {
				int count = getDiffCountForChilds("orgeinheit", "inventar", pKey.manHH, new B2DataElementItem[] { pKey.orgeinheit });
				if (count > 0) {
					setReturnCode(99);
					if (count == 1)
						setMessageText("Für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
								+ (pKey.orgeinheit.toString().trim()) + " existiert noch ein Inventargut.");
					else
						setMessageText("Für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
								+ (pKey.orgeinheit.toString().trim()) + " existieren noch " + count + " Inventargüter.");
					return resp;
				}

				// IDEL refuses while Bereiche remain and returns code 2 rather than 99. ADEL
				// deletes those Bereiche further down instead.
				if (opCode.equals("IDEL")) {
					count = getDiffCountForChilds("orgeinheit", "bereich", pKey.manHH, new B2DataElementItem[] { pKey.orgeinheit });
					if (count > 0) {
						setReturnCode(2);
						if (count == 1)
							setMessageText("Für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
									+ (pKey.orgeinheit.toString().trim()) + " existiert noch ein "
									+ dtaMandant.data.bezeichnungBereich.getContent().trim() + ".");
						else
							setMessageText("Für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
									+ (pKey.orgeinheit.toString().trim()) + " existieren noch " + count + " "
									+ dtaMandant.data.bezeichnungBereiche.getContent().trim() + ".");
						return resp;
					}
				}
			}

			String orgWhere = getOrgWhere(userID, pKey.manHH, false);
			ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from orgeinheit where " + pKey.getWhereString() + orgWhere,
					new Object[] { pKey });
			try {
				if (!rs.next()) {
					setReturnCode(99);
					setMessageText("Keine Berechtigung zum Löschen der " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
							+ pKey.orgeinheit.toString().trim() + ".");
					return resp;
				}
			}
			finally {
				sql.close(rs);
			}

			// Reached only after the existence, child and permission checks above. The delete then
			// runs without the org filter.
			sql.executeUpdate("delete from orgeinheit where " + pKey.getWhereString(), new Object[] { pKey });
			setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgeinheit.toString().trim() + " gelöscht.");
			journalWorker.add("ORGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
			// Tabellendaten zur Organisationseinheit löschen
			deleteTabellenDaten(pKey.manHH, "ORGEINH", pKey.orgeinheit.getContent(), null, null, null, null);
			deleteTabellenDaten(pKey.manHH, "UEINH", pKey.orgeinheit.getContent(), null, null, null, null);

			if (opCode.equals("ADEL")) {
				// The Bereiche are read before they are deleted, so each one can still be written
				// to the journal afterwards.
				List<DtaBereich> berList = query("bereich", pKey.manHH, DtaBereich.class, new B2DataElementItem[] { pKey.orgeinheit },
						BuckreisEnum.BUKREISKINDER);
				delete("bereich", pKey.manHH, new B2DataElementItem[] { pKey.orgeinheit }, BuckreisEnum.BUKREISKINDER);
				for (DtaBereich item : berList) {
					journalWorker.add("BERPUT", opCode, pKey.manHH.getMandant(), pKey.manHH.getBucKr(), userID, item.pKey, item.data, null, 0,
							"Bereich " + item.pKey.bereich.toString().trim() + " gelöscht.");
				}
				incCacheVersion(pKey.getMandant(), BEREICH_CACHENAME, true);
			}

			incCacheVersion(pKey.getMandant(), ORGEINHEITEN_CACHENAME, true);
		}
		else {
			// 98 marks an unknown opCode. The response is returned unchanged.
			setReturnCode(98); /* Unbekannte Funktion */
		}

		return resp;
	}

	private B2DataItem berqry(B2ByteBuffer b, String opCode, String userID) throws Exception {
		if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE") || opCode.equals("IQRS")) {
	        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBereichReq, this);
	        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBereichResp);
	        req.liesDich(b);

	        DtaOrgEinheitPKey sKey = (DtaOrgEinheitPKey)req.sKey;
	        ResultSet rs;
			// IQRS skips the user's org filter. IQRX and IQRE apply it.
			if (opCode.equals("IQRS")) {
				// opCode equals "IQRS" in this branch, so the IQRE flag passed here is always
				// false.
				String where = Methods.getBucKrWhere("", sKey.manHH.haushalt.toString(), true, opCode.equals("IQRE"));
				// ohne Berechtigungseinschränkung (orgWhere)
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
								+ " from bereich where mandant=? " + where + " and orgeinheit=? and bereich>? "
								+ sql.getSelectSuffix("mandant, orgeinheit, bereich", resp.zeile.length),
						new Object[] { sKey.manHH.mandant.toString(), sKey.orgeinheit.toString(), (B2Convert.fill(req.token.toString().trim(), 4)) });
			} else if (opCode.equals("IQRX") || opCode.equals("IQRE")) {
				String orgWhere = getOrgWhere(userID, sKey.manHH, true);
				String where = Methods.getBucKrWhere("", sKey.manHH.haushalt.toString(), true, opCode.equals("IQRE"));
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
								+ " from bereich where mandant=? " + where + orgWhere
								+ " and orgeinheit=? and bereich>? "
								+ sql.getSelectSuffix("mandant, orgeinheit, bereich", resp.zeile.length),
						new Object[] { sKey.manHH.mandant.toString(), sKey.orgeinheit.toString(), (B2Convert.fill(req.token.toString().trim(), 4)) });
			} else {
				String orgWhere = getOrgWhere(userID, sKey.manHH, true);
				rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
						+ "from bereich where mandant=? and haushalt=? and orgeinheit=? " + orgWhere + " and bereich>? "
						+ sql.getSelectSuffix("mandant, haushalt, orgeinheit, bereich", resp.zeile.length), new Object[] { sKey,
								((B2Convert.fill(req.token.toString().trim(), 4))) });
			}

			try {
				int count;
				// Stops at the capacity of the response or at the end of the result. count tells
				// the client how many rows are filled.
				for (count = 0; count < resp.zeile.length && rs.next(); ++count) {
					resp.getZeile(count).setContent(rs);
					// After the loop the token holds the last Bereich sent, which is the resume
					// point for the next query.
					resp.token.setContent(((DtaBereich) resp.getZeile(count)).pKey.bereich.toString());
				}

				resp.count.setContent(count);
			}
			finally {
				sql.close(rs);
			}

			return resp;
		}
		else if (opCode.equals("BULK")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
	        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBereichResp);
	        req.liesDich(b);

			// Token: Haushalt (4), Orgeinheit (10), Bereich (4)
			String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
			// The BULK token is a fixed-width resume key: 4 chars Haushalt, 10 chars Orgeinheit, 4
			// chars Bereich, 18 in total. A shorter token makes substring throw
			// StringIndexOutOfBoundsException.
			String bucKr = req.token.toString().substring(0, 4);
			String orgeinh = req.token.toString().substring(4, 14);
			String bereich = req.token.toString().substring(14, 18);

			// Keyset paging over (haushalt, orgeinheit, bereich): only rows strictly after the
			// token are returned, so the next call resumes exactly past the last row sent.
			ResultSet rs = sql.executeQuery(
					"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
							+ "from bereich where mandant=? and (haushalt>? or haushalt=? and (orgeinheit>? or orgeinheit=? and bereich>?))"
							+ sql.getSelectSuffix("mandant, haushalt, orgeinheit, bereich", resp.zeile.length),
					new Object[] { mandant, bucKr, bucKr, orgeinh, orgeinh, bereich });
			try {
				int count;
				for (count = 0; count < resp.zeile.length && rs.next(); ++count) {
					DtaBereich dtaBereich = (DtaBereich) resp.getZeile(count);
					dtaBereich.setContent(rs);
					// Rebuilds the 18-character token from the last row read, so the client can
					// hand it back to get the next page.
					resp.token.setContent(dtaBereich.pKey.orgEinheitKey.manHH.haushalt.toString()
							+ dtaBereich.pKey.orgEinheitKey.orgeinheit.toString() + dtaBereich.pKey.bereich.toString());
				}

				resp.count.setContent(count);
			}
			finally {
				sql.close(rs);
			}

			return resp;
		}
		else {
			setReturnCode(98);

			// Unlike the other paths, an unknown opCode here returns null.
			return null;
		}
	}

	private B2DataItem berget(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getBereichReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getBereichResp);

		req.liesDich(b);

		if (opCode.equals("IANZ")) {
			DtaBereichPKey pKey = (DtaBereichPKey)req.pKey;
			String orgWhere = getOrgWhere(userID, pKey.orgEinheitKey.manHH, true);
			ResultSet rs = sql.executeQuery(
					"select " + resp.getSelectString() + "from bereich where mandant=? and haushalt=? and orgeinheit=? and bereich=? " + orgWhere,
					new Object[] { req.pKey });
			try {
				if (!rs.next()) {
					// Code 1 means not found, which is kept separate from the error code 99.
					setReturnCode(1);
					setMessageText("U.-Einheit " + ((DtaBereichPKey) req.pKey).bereich.toString().trim() + " nicht vorhanden.");
					return resp;
				}

				resp.setContent(rs);
				// More than one matching row means the key is not unique. The first row has
				// already been copied into the response.
				if (rs.next()) {
					setReturnCode(99); /* keine Eindeutigkeit */
					setMessageText("Zugriff 'bereich' nicht eindeutig.");
				}
			}
			finally {
				sql.close(rs);
			}

			return resp;
		}
		else {
			setReturnCode(98);

			return resp;
		}
	}



    /**
     * Handles put requests for areas: IWRT inserts, IUPD updates, IDEL deletes; any other op code
     * yields return code 98. Validation failures return code 99, a missing row on update or delete
     * returns 96.
     */
    private B2DataItem berput(B2ByteBuffer b, String opCode, String userID) throws Exception
    {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBereichReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBereichResp);
        DtaBereichPKey pKey;
        DtaBereichData data;
        String orgWhere;
        ResultSet rs;
        int count;
        B3AbstractDataGroupItem oldData;

        req.liesDich(b);
        resp.data.copyFrom(req.getDataZeile(0));

        pKey = (DtaBereichPKey) req.getPKeyZeile(0);
        data = (DtaBereichData) req.getDataZeile(0);

        DtaMandant dtaMandant = getMandantHaushalt(pKey.orgEinheitKey.manHH);

        // Insert and update both need a non-empty area key and a non-empty description; delete
        // skips these checks.
        if (opCode.equals("IWRT") || opCode.equals("IUPD"))
        {
            if (pKey.bereich.isContentEmpty())
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " erforderlich.");
                return resp;
            }
            else if (data.bezeichnung.isContentEmpty())
            {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
        }

        if (opCode.equals("IWRT"))
        {
            // A new area requires its organisational unit to exist in this budget circle or its
            // parent; zero matches rejects the request before any write.
            count = count2("orgeinheit", pKey.orgEinheitKey.manHH, new B2DataElementItem[]{pKey.orgEinheitKey.orgeinheit}, false, BuckreisEnum.BUKREISVATER);
            if (count == 0)
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgEinheitKey.orgeinheit.toString().trim() + " nicht vorhanden.");
                return resp;
            }

            // Duplicates are checked across child and parent budget circles, so a key already used
            // higher or lower in the hierarchy is rejected, not just an exact match.
            count = count2("bereich", pKey.orgEinheitKey.manHH, new B2DataElementItem[]{pKey.orgEinheitKey.orgeinheit, pKey.bereich}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0)
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " existiert bereits.");
                return resp;
            }

            sql.executeUpdate("insert into bereich " + req.getInsertString(), new Object[]{req});

            // Only keep the new record if the user may see it under his organisational restrictions
            orgWhere = getOrgWhere(userID, pKey.orgEinheitKey.manHH, true);
            // The row is read back with the user's org restriction appended; if the insert is not
            // visible through it, the insert is undone below. Keep the insert before this query,
            // otherwise a row the user may not see would stay.
            rs = sql.executeQuery("select " + resp.getSelectString() + "from bereich where " + pKey.getWhereString() + orgWhere,
                    new Object[]{pKey});
            try
            {
                if (rs.next())
                {
                }
                else
                {
                    // Rolls back the insert that the user is not permitted to see; the delete uses
                    // the plain key without the org restriction so it always targets the row just
                    // written.
                    sql.executeUpdate("delete from bereich where " + pKey.getWhereString(),
                            new Object[]{pKey});
                    setReturnCode(99);
                    setMessageText("Keine Berechtigung zum Anlegen von " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.orgEinheitKey.orgeinheit.toString().trim() + "-" + pKey.bereich.toString().trim() + ".");
                    return resp;
                }
            } finally
            {
                sql.close(rs);
            }

            setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " angelegt.");
            journalWorker.add("BERPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, null, data, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), BEREICH_CACHENAME, true);
        }
        else if (opCode.equals("IUPD"))
        {
            // The previous row is read before the update so the journal can record old and new
            // values.
            oldData = get("bereich", pKey, data.getClass());
            if (sql.executeUpdate("update bereich set " + data.getUpdateString() + " where " + pKey.getWhereString(),
                    new Object[]{data, pKey}) > 0)
            {
                setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " geändert.");
                journalWorker.add("BERPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), BEREICH_CACHENAME, true);
            }
            else
            {
                setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        }
        else if (opCode.equals("IDEL"))
        {
            // The child-count check only runs when exactly one matching area exists; with more
            // than one match the delete proceeds without checking inventory items.
            int bereichCount = count2("bereich", pKey.orgEinheitKey.manHH,
                    new B2DataElementItem[]{pKey.orgEinheitKey.orgeinheit, pKey.bereich}, false);

            if (bereichCount == 0)
            {
                setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
                return resp;
            }
            else if (bereichCount == 1)
            {
                // Deletion is refused while inventory items still reference this area; the count
                // drives the singular or plural message.
                count = getDiffCountForChilds("bereich", "inventar", pKey.orgEinheitKey.manHH,
                        new B2DataElementItem[]{pKey.orgEinheitKey.orgeinheit, pKey.bereich});
                if (count > 0)
                {
                    setReturnCode(99);
                    if (count == 1) setMessageText("Für " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.orgEinheitKey.orgeinheit.toString().trim() + "/" + pKey.bereich.toString().trim() + " existiert noch ein Inventargut.");
                    else setMessageText("Für " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.orgEinheitKey.orgeinheit.toString().trim() + "/" + pKey.bereich.toString().trim() + " existieren noch " + String.valueOf(count) + " Inventargüter.");
                    return resp;
                }
            }

            // The permission check runs after the existence and child checks, so an unauthorised
            // user can still learn that a row is missing or has children.
            orgWhere = getOrgWhere(userID, pKey.orgEinheitKey.manHH, true);
            rs = sql.executeQuery("select " + resp.getSelectString() + "from bereich where " + pKey.getWhereString() + orgWhere,
                    new Object[]{pKey});
            try
            {
                if (rs.next())
                {
                }
                else
                {
                    setReturnCode(99);
                    setMessageText("Keine Berechtigung zum Löschen von " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.orgEinheitKey.orgeinheit.toString().trim() + "-" + pKey.bereich.toString().trim() + ".");
                    return resp;
                }
            } finally
            {
                sql.close(rs);
            }

            // Read before the delete so the journal entry carries the removed data.
            oldData = get("bereich", pKey, data.getClass());
            sql.executeUpdate("delete from bereich where " + pKey.getWhereString(),
                    new Object[]{pKey});

            // Removes table data of type UEINH keyed by this org unit and area, so it does not
            // outlive the area.
            deleteTabellenDaten(pKey.orgEinheitKey.manHH, "UEINH", pKey.orgEinheitKey.orgeinheit.getContent(), pKey.bereich.getContent(), null, null, null);

            setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " gelöscht.");
            journalWorker.add("BERPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, oldData, null, 0, getMessageText());
            // Bumping the cache version makes cached area lists reload; it is done only after a
            // successful change.
            incCacheVersion(pKey.getMandant(), BEREICH_CACHENAME, true);
        }
        else
        {
            setReturnCode(98);
        }

        return resp;
    }

    /**
     * Handles put requests for label types. IDEL refuses when layouts exist; ADEL deletes the type
     * together with its layouts and positions after checking configuration permission on each
     * layout.
     */
    private B2DataItem ettput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEttReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEttResp);
        DtaEtiTypPKey pKey;
        DtaEtiTypData data;
        B3AbstractDataGroupItem oldData;
        int count;

        req.liesDich(b);
        resp.data.copyFrom(req.getDataZeile(0));
        pKey = (DtaEtiTypPKey) req.getPKeyZeile(0);
        data = (DtaEtiTypData) req.getDataZeile(0);

        if (opCode.equals("IWRT") || opCode.equals("IUPD"))
        {
            if (pKey.etityp.isContentEmpty())
            {
                setReturnCode(99);
                setMessageText("Etikettentyp erforderlich.");
                return resp;
            }
        }

        if (opCode.equals("IWRT"))
        {
            count = count2("etityp", pKey.manHH, new B2DataElementItem[]{pKey.etityp}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0)
            {
                setReturnCode(99);
                setMessageText("Etikettentyp " + pKey.etityp.toString().trim() + " existiert bereits.");
                return resp;
            }
            else if (pKey.etityp.getContent().startsWith("@"))
            {
                setReturnCode(99);
                setMessageText("Etikettentyp darf nicht mit einem \"@\" Zeichen beginnen.");
                return resp;
            }

            sql.executeUpdate("insert into etityp " + req.getInsertString(), new Object[]{req});
            setMessageText("Etikettentyp " + ((DtaEtiTypPKey) req.getPKeyZeile(0)).etityp.toString().trim() + " angelegt.");

            journalWorker.add("ETTPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, null, data, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), ETITYP_CACHENAME, true);
        }
        else if (opCode.equals("IUPD"))
        {
            oldData = get("etityp", pKey, data.getClass());
            if (sql.executeUpdate("update etityp set " + req.getDataZeile(0).getUpdateString() +
                            " where mandant=? and haushalt=? and etityp=? ",
                    new Object[]{req.getDataZeile(0), req.getPKeyZeile(0)}) > 0)
            {
                setMessageText("Etikettentyp " + ((DtaEtiTypPKey) req.getPKeyZeile(0)).etityp.toString().trim() + " geändert.");
                journalWorker.add("ETTPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), ETITYP_CACHENAME, true);
            }
            else
            {
                setMessageText("Etikettentyp " + ((DtaEtiTypPKey) req.getPKeyZeile(0)).etityp.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        }
        else if (opCode.equals("IDEL") || opCode.equals("ADEL"))
        {
            if (opCode.equals("IDEL"))
            {
                count = getDiffCountForChilds("etityp", "etilay", pKey.manHH, new B2DataElementItem[]{pKey.etityp});
                if (count > 0)
                {
                    // Return code 2 here, not 99, lets the caller tell "layouts still exist" apart
                    // from other failures, so it can offer the cascading ADEL.
                    setReturnCode(2);
                    if (count == 1) setMessageText("Für Etikettentyp " + pKey.etityp.toString().trim() + " existiert ein Etikettenlayout.");
                    else setMessageText("Für Etikettentyp " + pKey.etityp.toString().trim() + " existieren noch " + String.valueOf(count) + " Etikettenlayouts.");
                    return resp;
                }
            }
            else
            {
                ResultSet rs;

                // The user needs configuration permission for every label layout that is deleted with the type
                if (pKey.getBucKr().equals("0000"))
                {
                    rs = sql.executeQuery("select " + new DtaEtiLay().getSelectString() + " from etilay "
                                    + "where mandant=? and etityp=?",
                            new Object[]{pKey.getMandant(), pKey.etityp.toString()});
                }
                else
                {
                    rs = sql.executeQuery("select " + new DtaEtiLay().getSelectString() + " from etilay "
                                    + "where mandant=? and haushalt=? and etityp=?",
                            new Object[]{pKey.getMandant(), pKey.getBucKr(), pKey.etityp.toString()});
                }

                try
                {
                    DtaEtiLay dtaEtiLay;
                    DtaPerm dtaPerm;
                    TreeMap<String, DtaPerm> permMap;

                    permMap = getPermissionMap(pKey.getMandant(), userID);

                    while (rs.next())
                    {
                        dtaEtiLay = new DtaEtiLay();
                        dtaEtiLay.setContent(rs);
                        dtaPerm = getPerm(permMap, dtaEtiLay.pKey.etiTypPKey.manHH);
                        // A missing permission entry counts the same as a zero config flag; one
                        // unauthorised layout aborts the whole delete before anything is removed.
                        if (dtaPerm == null || dtaPerm.data.p_config.isContentZero())
                        {
                            setReturnCode(99);
                            setMessageText("Keine Berechtigung zum Löschen des Etikettenlayouts " + dtaEtiLay.getBucKr().trim() + "/" + dtaEtiLay.pKey.etiTypPKey.etityp.toString().trim() + "/" + dtaEtiLay.pKey.etilay.toString().trim() + ".");
                            return resp;
                        }

                    }
                } finally
                {
                    sql.close(rs);
                }
            }

            sql.executeUpdate("delete from etityp where mandant=? and haushalt=? and etityp=? ",
                    new Object[]{req.getPKeyZeile(0)});

            // Budget circles that referenced the deleted type get their label type and layout
            // cleared so no reference is left dangling.
            sql.executeUpdate("update buchungskreise set etilay=?, etityp=? where mandant=? and etityp=? "
                            + Methods.getBucKrWhere("", pKey.getBucKr(), false, true, "buckr"),
                    new Object[]{null, null, pKey.manHH.mandant, pKey.etityp});

            setMessageText("Etikettentyp " + ((DtaEtiTypPKey) req.getPKeyZeile(0)).etityp.toString().trim() + " gelöscht.");
            journalWorker.add("ETTPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, data, null, 0, getMessageText());

            if (opCode.equals("ADEL"))
            {
                // The layouts are read before they are deleted so each one can still be journaled
                // individually afterwards.
                List<DtaEtiLay> etilayList = query("etilay", pKey.manHH, DtaEtiLay.class, new B2DataElementItem[]{pKey.etityp}, BuckreisEnum.BUKREISKINDER);
                delete("etilay", pKey.manHH, new B2DataElementItem[]{pKey.etityp}, BuckreisEnum.BUKREISKINDER);
                delete("etipos", pKey.manHH, new B2DataElementItem[]{pKey.etityp}, BuckreisEnum.BUKREISKINDER);

                for (DtaEtiLay item : etilayList) {
                    journalWorker.add("ETLPUT", opCode,
                            item.pKey.getMandant(), item.pKey.getBucKr(),
                            userID, item.pKey, item.data, null, 0,
                            "Etikettenlayout " + item.pKey.etilay.toString().trim() + " gelöscht.");
                }

                incCacheVersion(pKey.getMandant(), ETILAY_CACHENAME, true);
                incCacheVersion(pKey.getMandant(), ETIPOS_CACHENAME, true);
            }
            // The type cache is bumped for both IDEL and ADEL; layout and position caches only for
            // ADEL, which also removes those rows.
            incCacheVersion(pKey.getMandant(), ETITYP_CACHENAME, true);
        }
        else
        {
            setReturnCode(98);
        }

        return resp;
    }

    /**
     * Answers label type queries: IQRD returns the standard types, IQRE pages through stored
     * types, CNT returns a single count row.
     */
    private B2DataItem ettqry(B2ByteBuffer b, String opCode) throws Exception
    {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEttReq, this);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEttResp);
        ResultSet rs;
        String where;
        int i, count;
        List<DtaEtiTyp> dtaList;

        req.liesDich(b);
        DtaMandantPKey sKey01 = (DtaMandantPKey) req.sKey;

        if (opCode.equals("IQRD"))
        {
            // The standard label types fit into a single response page
            if (req.token.isContentEmpty())
            {
                count = 0;
                dtaList = Methods.getStandartEtiTypen(new DtaMandantPKey());
                for (DtaEtiTyp dtaEtiTyp : dtaList) {
                    resp.getZeile(count).copyFrom(dtaEtiTyp);
                    // The token ends up holding the key of the last row copied, as in the paged
                    // branch.
                    resp.token.setContent(((DtaEtiTyp) resp.getZeile(count)).pKey.etityp.toString());
                    count += 1;
                }
                resp.count.setContent(count);
            }
            else
            {
                resp.count.setContent(0);
            }
        }
        else if (opCode.equals("IQRE"))
        {
            where = Methods.getBucKrWhere("", ((DtaMandantPKey) req.sKey).haushalt.toString(), true, true);

            rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
                            + " from etityp "
                            + "where mandant=? " + where + " "
                            + "and etityp>? "
                            + sql.getSelectSuffix("mandant, etityp", resp.zeile.length),
                    new Object[]{sKey01.mandant.toString(), B2Convert.fill(req.token.toString().trim(), 25)});
            try
            {
                // Fills at most one page; count reports how many rows were filled, and the token
                // holds the last key for the next request.
                for (i = 0; i < resp.zeile.length; i++)
                {
                    if (rs.next())
                    {
                        resp.getZeile(i).setContent(rs);
                        resp.token.setContent(((DtaEtiTyp) resp.getZeile(i)).pKey.etityp.toString());
                    }
                    else
                    {
                        break;
                    }
                }

                resp.count.setContent(i);
            } finally
            {
                sql.close(rs);
            }
        }
        else if (opCode.equals("CNT"))
        {
            // CNT replaces the response with a count message holding exactly one row.
            resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
            resp.count.setContent(1);

            count = 0;
            rs = sql.executeQuery("select count(*) from etityp where mandant=? and haushalt=? ",
                    new Object[]{sKey01});
            try
            {
                // With no result row the count stays 0.
                if (rs.next())
                {
                    count = rs.getInt(1);
                }

                ((DtaCountData) resp.getZeile(0)).count.setContent(count);
            } finally
            {
                sql.close(rs);
            }
        }
        else
        {
            setReturnCode(98);
        }

        return resp;
    }

    private B2DataItem etlput(B2ByteBuffer buffer, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtlReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtlResp);

        req.liesDich(buffer);
        DtaEtiLay respData = (DtaEtiLay)resp.data;
        respData.data.copyFrom(req.getDataZeile(0));
        respData.pKey.copyFrom(req.getPKeyZeile(0));

        DtaEtiLayPKey pKey = (DtaEtiLayPKey)req.getPKeyZeile(0);
        DtaEtiLayData data = (DtaEtiLayData)req.getDataZeile(0);

        //Prüfungen der Daten
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            if (pKey.etilay.isContentEmpty()) {
                setReturnCode(99);
                respData.pKey.etilay.setFAttribut('X');
                setMessageText("Etikettenlayout erforderlich.");
                return resp;
            }
            if (respData.data.bezeichnung.isContentEmpty()) {
                setReturnCode(99);
                respData.data.bezeichnung.setFAttribut('X');
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
            if (respData.data.invetikett.isFalse() &&
                respData.data.raumetikett.isFalse() &&
                respData.data.anlagenetikett.isFalse()) {
                setReturnCode(99);
                respData.data.invetikett.setFAttribut('X');
                respData.data.raumetikett.setFAttribut('X');
                respData.data.anlagenetikett.setFAttribut('X');
                setMessageText("Angabe \"Etikett für\" erforderlich.");
                return resp;
            }
        }

        if (opCode.equals("IWRT")) {
            int count;
            count = count2("etilay", pKey.etiTypPKey.manHH,
                    new B2DataElementItem[] { pKey.etiTypPKey.etityp, pKey.etilay },
                    false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0) {
                setReturnCode(99);
                respData.pKey.etilay.setFAttribut('X');
                setMessageText("Etikettenlayout "+pKey.etilay.toString().trim()+" existiert bereits.");
                return resp;
            }

            count = count2("etityp", pKey.etiTypPKey.manHH,
                    new B2DataElementItem[] { pKey.etiTypPKey.etityp },
                    false, BuckreisEnum.BUKREISVATER);
            if (count == 0) {
                setReturnCode(99);
                setMessageText("Etikettentyp "+pKey.etiTypPKey.etityp.toString().trim()+" nicht vorhanden.");
                return resp;
            }

            if (pKey.etiTypPKey.etityp.getContent().startsWith("@") && !pKey.etiTypPKey.etityp.getContent().trim().equals("@Datei")) {
                setReturnCode(99);
                setMessageText("Etikettentyp darf nicht mit einem \"@\" Zeichen beginnen.");
                return resp;
            }

            sql.executeUpdate("insert into etilay " + req.getInsertString(),
                    new Object[] { req }
            );

            setMessageText("Etikettenlayout "+
                ((DtaEtiLayPKey)req.getPKeyZeile(0)).etilay.toString().trim()+
                " angelegt.");

            journalWorker.add("ETLPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, null, data, 0, getMessageText());

            incCacheVersion(pKey.getMandant(), ETILAY_CACHENAME, true);

        } else if (opCode.equals("IUPD")){
            B3AbstractDataGroupItem oldData = get("etilay", pKey, data.getClass());

            if (sql.executeUpdate(
                "update etilay set "+
                req.getDataZeile(0).getUpdateString()+
                " where "+
                pKey.getWhereString(),
                new Object[] { req.getDataZeile(0), pKey } ) > 0) {

                setMessageText("Etikettenlayout "+
                    ((DtaEtiLayPKey)req.getPKeyZeile(0)).etilay.toString().trim()+
                    " geändert.");

                journalWorker.add("ETLPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, oldData, data, 0, getMessageText());

                incCacheVersion(pKey.getMandant(), ETILAY_CACHENAME, true);

            } else {
                setMessageText("Etikettenlayout "+
                        ((DtaEtiLayPKey)req.getPKeyZeile(0)).etilay.toString().trim()+
                        " nicht vorhanden.");
                setReturnCode(96);
            }

        } else if (opCode.equals("IDEL")) {
            sql.executeUpdate(
                "delete from etilay where "+
                pKey.getWhereString(),
                new Object[] { pKey } );

            delete("etipos",pKey.etiTypPKey.manHH,
                    new B2DataElementItem[]{pKey.etiTypPKey.etityp,pKey.etilay}, BuckreisEnum.BUKREISKINDER);

            sql.executeUpdate(
                    "update buchungskreise set etilay=? "+
                    "where mandant=? and etityp=? and etilay=? "+
                    Methods.getBucKrWhere("", pKey.getBucKr(), false, true, "buckr"),
                    new Object[] { null, pKey.etiTypPKey.manHH.mandant,
                            pKey.etiTypPKey.etityp, pKey.etilay });

            setMessageText("Etikettenlayout "+
                ((DtaEtiLayPKey)req.getPKeyZeile(0)).etilay.toString().trim()+
                " gelöscht.");

            journalWorker.add("ETLPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, data, null, 0, getMessageText());

            incCacheVersion(pKey.getMandant(), ETILAY_CACHENAME, true);
            incCacheVersion(pKey.getMandant(), ETIPOS_CACHENAME, true);

        } else if (opCode.equals("CDEL")) {
            sql.executeUpdate(
                "delete from etipos where "+
                pKey.getWhereString(),
                new Object[] { pKey } );
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem etlqry(B2ByteBuffer buffer, String opCode)
    throws Exception {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEtlReq, this);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtlResp);
        req.liesDich(buffer);

        DtaEtiTypPKey sKey01 = (DtaEtiTypPKey)req.sKey;
        ResultSet rs;
        int count;

        if (opCode.equals("IQRD")) {
            count = 0;
            if (req.token.isContentEmpty()) {
                for (DtaEtiLay dtaEtiLay : Methods.getStandartEtikettenLayout(sKey01)) {
                    resp.getZeile(count).copyFrom(dtaEtiLay);
                    resp.token.setContent(
                            ((DtaEtiLay)resp.getZeile(count)).pKey.etilay.toString());
                    count++;
                }
            }
            resp.count.setContent(count);

        } else if (opCode.equals("IQRE")) {
            String where = Methods.getBucKrWhere("", sKey01.manHH.haushalt.toString(), true, true);
            rs = sql.executeQuery(
                    "select "+
                    sql.getSelectPrefix(resp.zeile.length)+
                    resp.getSelectString()+
                    " from etilay where mandant=? "+
                    where+
                    " and etityp = ? and etilay>? "+
                    sql.getSelectSuffix("mandant, etityp, etilay", resp.zeile.length),
                    new Object[] { sKey01.manHH.mandant.toString(),
                    sKey01.etityp,
                    B2Convert.fill(req.token.toString().trim(), 25)} );

            try {
                for (count = 0; count < resp.zeile.length && rs.next(); count++) {
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(
                            ((DtaEtiLay)resp.getZeile(count)).pKey.etilay.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
        } else if (opCode.equals("CNT")) {
            resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
            resp.count.setContent(1);

            count = 0;
            rs = sql.executeQuery("select count(*) from etilay where mandant=? and haushalt=? ",
                    new Object[] { sKey01.manHH });
            try {
                if (rs.next()) {
                    count = rs.getInt(1);
                }
                ((DtaCountData)resp.getZeile(0)).count.setContent(count);
            } finally {
                sql.close(rs);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem etpput(B2ByteBuffer buffer, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtpReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtpResp);

        req.liesDich(buffer);
        resp.data.copyFrom(req.getDataZeile(0));

        DtaEtiPosPKey pKey = (DtaEtiPosPKey)req.getPKeyZeile(0);
        DtaEtiPosData data = (DtaEtiPosData)req.getDataZeile(0);

        if (opCode.equals("IWRT")) {
            int count = count2("etipos",pKey.etiLayPKey.etiTypPKey.manHH,
                    new B2DataElementItem[] { pKey.etiLayPKey.etiTypPKey.etityp,
                    pKey.etiLayPKey.etilay, pKey.xpos, pKey.ypos },
                    false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0) {
                setReturnCode(99);
                setMessageText("Position "+pKey.xpos.toString().trim()+"/"+pKey.ypos.toString().trim()+
                    " existiert bereits.");
                return resp;
            } else {
                sql.executeUpdate("insert into etipos " + req.getInsertString(),
                    new Object[] { req });
                setMessageText("Position "+pKey.xpos.toString().trim()+"/"+pKey.ypos.toString().trim()+" angelegt.");

                journalWorker.add("ETPPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, null, data, 0, getMessageText());

                incCacheVersion(pKey.getMandant(), ETIPOS_CACHENAME, true);
            }

        } else if (opCode.equals("IUPD")) {
            B3AbstractDataGroupItem oldData = get("etipos",pKey,data.getClass());

            if (sql.executeUpdate(
                "update etipos set "+
                req.getDataZeile(0).getUpdateString()+
                " where "+
                pKey.getWhereString(),
                new Object[] { req.getDataZeile(0), pKey } ) > 0) {

                setMessageText("Position "+pKey.xpos.toString().trim()+"/"+pKey.ypos.toString().trim()+
                        " geändert.");

                journalWorker.add("ETPPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, oldData, data, 0, getMessageText());

                incCacheVersion(pKey.getMandant(), ETIPOS_CACHENAME, true);

            } else {
                setMessageText("Position "+pKey.xpos.toString().trim()+"/"+pKey.ypos.toString().trim()+
                    " nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL")){
            sql.executeUpdate(
                "delete from etipos where "+
                pKey.getWhereString(),
                new Object[] { pKey } );
            setMessageText("Position "+
                pKey.xpos.toString().trim()+"/"+pKey.ypos.toString().trim()+
                " gelöscht.");

            journalWorker.add("ETPPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, data, null, 0, getMessageText());

            incCacheVersion(pKey.getMandant(), ETIPOS_CACHENAME, true);

        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem etpqry(B2ByteBuffer buffer, String opCode) throws Exception {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEtpReq, this);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtpResp);
        req.liesDich(buffer);

        DtaEtiLayPKey sKey01 = (DtaEtiLayPKey)req.sKey;
        ResultSet rs;
        int count;

        if (opCode.equals("IQRE")) {
            int xposToken = -1;
            int yposToken = -1;
            if (req.token.toString().trim().length()>0) {
                xposToken = Integer.parseInt(req.token.toString().substring(0,3).trim());
                yposToken = Integer.parseInt(req.token.toString().substring(4,7).trim());
            }

            String where = Methods.getBucKrWhere("", sKey01.getBucKr(), true, true);
            rs = sql.executeQuery(
                    "select "+
                    sql.getSelectPrefix(resp.zeile.length)+
                    resp.getSelectString()+
                    " from etipos where mandant=? "+
                    where+
                    " and etityp=? and etilay=? and ((xpos=? and ypos>?) or xpos>?) "+
                    sql.getSelectSuffix("mandant, etityp, etilay, xpos, ypos", resp.zeile.length),
            new Object[] { sKey01.etiTypPKey.manHH.mandant.toString(),
                    sKey01.etiTypPKey.etityp,
                    sKey01.etilay,
                    xposToken,
                    yposToken,
                    xposToken } );


            try {
                for (count = 0; count < resp.zeile.length && rs.next(); count++) {
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(
                            ((DtaEtiPos)resp.getZeile(count)).pKey.xpos.toString()+
                            ((DtaEtiPos)resp.getZeile(count)).pKey.ypos.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
        } else if (opCode.equals("CNT")) {
            resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
            resp.count.setContent(1);

            count = 0;
            rs = sql.executeQuery("select count(*) from etipos where mandant=? and haushalt=? ",
                    new Object[] { sKey01.etiTypPKey.manHH });
            try {
                if (rs.next()) {
                    count = rs.getInt(1);
                }
                ((DtaCountData)resp.getZeile(0)).count.setContent(count);
            } finally {
                sql.close(rs);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem layqry(B2ByteBuffer buffer, String opCode, String userID) throws Exception {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryLayoutDefReq, this);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryLayoutDefResp);

        req.liesDich(buffer);

        DtaMandantPKey skey01 = (DtaMandantPKey)req.sKey;
        ResultSet rs;
        int count;

        if (opCode.equals("IQRX")) {
            DtaUser dtaUser = getPermUser(skey01.mandant.getContent(), userID);
            TreeMap<String,DtaPerm> permMap = getPermissionMap(dtaUser);
            DtaPerm globalPerm = permMap.get("       ");
            DtaPerm mandantPerm = permMap.get(skey01.mandant.toString()+"    ");

            String tokenUserID = req.token.getContent().substring(0,50).trim();
            String tokenLayout = req.token.getContent().substring(50,58).trim();

            rs = sql.executeQuery(
                    "select "+
                    sql.getSelectPrefix(resp.zeile.length)+
                    resp.getSelectString()+
                    "from layoutdef where mandant=? "+
                    "and (haushalt=? or haushalt='0000') "+
                    "and (userid>? or userid=? and layout>?)"+
                    sql.getSelectSuffix("userid, layout", resp.zeile.length),
                    new Object[] { skey01,
                    tokenUserID, tokenUserID, tokenLayout });

            try {
                DtaLayoutDef dta = new DtaLayoutDef();
                count = 0;
                while (count<resp.zeile.length && rs.next()) {
                    dta.setContent(rs);

                    // ist dies das eigene oder kein globales Layout ?
                    if (!dta.pKey.userid.toString().trim().equals(userID) && !dta.pKey.layout.toString().startsWith("*")) {
                        // ansonsten muss man einen buckreis Admin darstellen
                        DtaPerm buckrPerm = permMap.get(dta.pKey.manHH.mandant.toString()+dta.pKey.manHH.haushalt.toString());
                        if (buckrPerm==null) {
                            if (mandantPerm==null) {
                                if (globalPerm==null || globalPerm.data.p_admin.getContent()<1) {
                                    continue;
                                }
                            } else if (mandantPerm.data.p_admin.getContent()<1) {
                                continue;
                            }
                        } else if (buckrPerm.data.p_admin.getContent()!=1) {
                            continue;
                        }
                    }
                    resp.getZeile(count).copyFrom(dta);
                    resp.token.setContent(
                            dta.pKey.userid.getContent()+
                            dta.pKey.layout.getContent());
                    count++;
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
   }

   private B2DataItem layput(B2ByteBuffer buffer, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putLayoutDefReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putLayoutDefResp);

        req.liesDich(buffer);
        ((DtaLayoutDef)resp.data).pKey.copyFrom(req.getPKeyZeile(0));
        ((DtaLayoutDef)resp.data).data.copyFrom(req.getDataZeile(0));

        DtaLayoutDefPKey pKey = (DtaLayoutDefPKey)req.getPKeyZeile(0);
        DtaLayoutDefData data = (DtaLayoutDefData)req.getDataZeile(0);

        if (opCode.equals("IWRT")) {
            int count = count2("layoutdef", pKey.manHH,
                    new B2DataElementItem[] { pKey.userid, pKey.layout }, false);
            if (count>0) {
                pKey.layout.setFAttribut('X');
                setMessageText("Layout "+pKey.layout.toString().trim()+" ist bereits vorhanden");
                setReturnCode(97);
            } else {
                sql.executeUpdate("insert into layoutdef " + req.getInsertString(),
                        new Object[] { req });

                setMessageText("Layout "+pKey.layout.toString().trim()+" angelegt.");

                journalWorker.add("LAYPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, null, data, 0, getMessageText());

                incCacheVersion(pKey.getMandant(), LAYOUT_CACHENAME, true);
            }
        } else if (opCode.equals("IUPD")) {
            B3AbstractDataGroupItem oldData = get("layoutdef", pKey, data.getClass());

            if (sql.executeUpdate(
                "update layoutdef set "+
                data.getUpdateString()+
                " where "+
                pKey.getWhereString(),
                new Object[] { data, pKey } ) > 0) {

                setMessageText("Layout "+pKey.layout.toString().trim()+" geändert.");

                journalWorker.add("LAYPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, oldData, data, 0, getMessageText());

                incCacheVersion(pKey.getMandant(), LAYOUT_CACHENAME, true);
            } else {
                setMessageText("Layout "+pKey.layout.toString().trim()+" nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL")){
            sql.executeUpdate("delete from layoutdef where "+
                pKey.getWhereString(),
                new Object[] { pKey } );

            setMessageText("Layout "+pKey.layout.toString().trim()+" gelöscht.");

            journalWorker.add("LAYPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, data, null, 0, getMessageText());

            incCacheVersion(pKey.getMandant(), LAYOUT_CACHENAME, true);

        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem conqry(B2ByteBuffer b, String opCode) throws Exception {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryConnectionReq, this);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryConnectionResp);
        req.liesDich(b);

        // Only IQRY is served; any other opcode falls to return code 98 and sends back an empty
        // response.
        if (opCode.equals("IQRY")) {
            int i;
            ResultSet rs;

            // Paging token layout is mandant in chars 0-3 and connection name in chars 3-11. With
            // no mandant in the key, paging runs across all mandants, resuming after the last
            // (mandant, name) pair.
            if (((DtaConnectionSKey01)req.sKey).mandant.isContentEmpty())
                rs = sql.executeQuery("select " + resp.getSelectString() + "from connections " +
                 "where mandant>? or (mandant=? and name>?)" + sql.getSelectSuffix("mandant, name", -1),
                 new Object[] {req.token.toString().substring(0, 3), req.token.toString().substring(0, 3), req.token.toString().substring(3, 11)});
            else
                rs = sql.executeQuery("select " + resp.getSelectString() + "from connections " +
                     "where mandant=? and name>?" + sql.getSelectSuffix("mandant, name", -1),
                     new Object[] {(DtaConnectionSKey01)req.sKey, req.token.toString().substring(3, 11)});
            try {
                // The loop stops at the response capacity or at the end of the result set. The
                // token is overwritten each row, so it ends as the key of the last row sent and is
                // the resume point for the next page.
                for (i = 0; i < resp.zeile.length && rs.next(); i++) {
                    resp.getZeile(i).setContent(rs);
                    resp.token.setContent(
                            ((DtaConnection)resp.getZeile(i)).pKey.getMandant()
                           + ((DtaConnection)resp.getZeile(i)).pKey.name.toString());
                }
                // i is the number of rows filled; 0 means the page is empty and paging is over.
                resp.count.setContent(i);
            }
            finally {
                // Runs even if setContent throws, so the result set is always released.
                sql.close(rs);
            }
        } else
            setReturnCode(98);
        return resp;
    }

    private B2DataItem conput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putConnectionReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putConnectionResp);
        req.liesDich(b);

        // The request data is echoed back on every path, including validation failures.
        resp.data.copyFrom(req.getDataZeile(0));
        DtaConnectionPKey pKey = (DtaConnectionPKey) req.getPKeyZeile(0);
        DtaConnectionData data = (DtaConnectionData)req.getDataZeile(0);

        // Both insert and update pass the same required-field checks, in this order. The first
        // missing field sets return code 99 and returns without touching the database.
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            if (pKey.name.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Verbindungsname erforderlich.");
                return resp;
            } else if (data.bezeichnung.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            } else if (data.applid.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Application-ID erforderlich.");
                return resp;
            } else if (data.type.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Verbindungstyp erforderlich.");
                return resp;
            } else {
                boolean bFound = false;
                // The type must match an entry of Const.anlBuConTypes exactly after trimming;
                // matching is case-sensitive.
                for (String type : Const.anlBuConTypes) {
                    if (data.type.toString().trim().equals(type)) {
                        bFound = true;
                        break;
                    }
                }
                if (!bFound) {
                    setReturnCode(99);
                    setMessageText("Verbindungstyp \"" + data.type.toString().trim() + "\" ist ungültig.");
                    return resp;
                } else if (Const.anlBuNames.get(data.applid.toString().trim()) == null) {
                    setReturnCode(99);
                    setMessageText("Appl-ID \"" + data.applid.toString().trim() + "\" ist ungültig.");
                    return resp;
                }
            }
        }

        if (opCode.equals("IWRT")) {
            DtaMandantPKey manHH = new DtaMandantPKey();
            manHH.copyFrom(pKey.manHH);
            // Checks for duplicates by mandant/haushalt and name before inserting, so a second
            // IWRT for the same key gives 99 instead of a database key error.
            int count = count("connections", manHH, new B2DataElementItem[] {pKey.name}, 3);
            if (count > 0) {
                setReturnCode(99);
                setMessageText("Verbindung " + pKey.name.toString().trim() + " existiert bereits.");
            } else {
                sql.executeUpdate("insert into connections " + req.getInsertString(), new Object[] {req});
                setMessageText("Verbindung " + pKey.name.toString().trim() + " angelegt.");
                // The journal entry and the cache version bump run only after a successful write,
                // so other holders of the connection cache reload only on real changes.
                journalWorker.add("CONPUT", opCode, pKey.getMandant(), null, userID, pKey, null, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), CONNECTION_CACHENAME, true);
            }
        } else if (opCode.equals("IUPD")) {
            // The old row is read before the update so the journal can record both old and new
            // values.
            B3AbstractDataGroupItem oldData = get("connections", pKey, data.getClass());
            // An update count of 0 means the key does not exist; this is reported as 96 and leaves
            // the journal and cache untouched.
            if (sql.executeUpdate("update connections set " + data.getUpdateString() + " where " + pKey.getWhereString()
             , new Object[] {data, pKey}) > 0) {
                setMessageText("Verbindung " + pKey.name.toString().trim() + " geändert.");
                journalWorker.add("CONPUT", opCode, pKey.getMandant(), null, userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), CONNECTION_CACHENAME, true);
            } else {
                setMessageText("Verbindung " + pKey.name.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL")) {
            // A connection still referenced by a Buchungskreis must not be deleted; in that case
            // return code 90 is set and nothing changes.
            ResultSet rsMandant = sql.executeQuery(
                "select count(*) from buchungskreise " +
                        "where mandant=? and conname=?"
                  , new Object[] {pKey.getMandant()
                        , pKey.name.toString()});
            try {
                if (rsMandant.next() && rsMandant.getInt(1) > 0) {
                    setReturnCode(90);
                    setMessageText("Verbindung " + pKey.name.toString().trim() + " wird noch in mindestens einem Buchungskreis verwendet.");
                    return resp;
                }
            } finally {
                sql.close(rsMandant);
            }
            // The delete result is not checked, so deleting a missing key still reports success,
            // writes a journal entry and bumps the cache version.
            sql.executeUpdate("delete from connections where " + pKey.getWhereString(), new Object[] {pKey});
            setMessageText("Verbindung " + pKey.name.toString().trim() + " gelöscht.");
            // The request data is journaled as the old value, since no existing row is read before
            // deleting.
            journalWorker.add("CONPUT", opCode, pKey.getMandant(), null, userID, pKey, data, null, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), CONNECTION_CACHENAME, true);
        } else
            setReturnCode(98);
        return resp;
    }

    private B2DataItem perget(B2ByteBuffer b, String opCode) throws Exception {
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getPermReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getPermResp);
        req.liesDich(b);

        if (opCode.equals("IPER")) {
            DtaPermPKey pKey = (DtaPermPKey)req.pKey;
            DtaUser dtaUser = getPermUser(pKey.mandant.toString(), pKey.userid.toString());
            // An unknown user returns an empty response without setting a return code here.
            if (dtaUser == null) {
                return resp;
            }
            // Benutzerkennung so uebernehmen, wie sie beim gefundenen Benutzer gespeichert ist
            pKey.userid.copyFrom(dtaUser.pKey.userid);

            String mandant = pKey.mandant.toString().trim();
            String userid = pKey.userid.toString().trim();
            String buckr = pKey.buckr.toString().trim();

            // The three parameters must follow the order of the placeholders in
            // req.getWhereString(): mandant, userid, buckr.
            ResultSet rs = sql.executeQuery(
                 "select " + resp.getSelectString() +
                 "from permissions where " + req.getWhereString(),
                 new Object[] {mandant, userid, buckr});
            try {
                if (rs.next())
                    resp.setContent(rs);
                else {
                    // Return code 1 means no permission row, not an error in the request.
                    setReturnCode(1);
                    setMessageText("Keine Berechtigungsdaten für " + "|" + mandant + "|-|" + userid + "|-|" + buckr + "| vorhanden.");
                }
            } finally {
                sql.close(rs);
            }
        } else
            setReturnCode(98);
        return resp;
    }

    private B2DataItem gebqry(B2ByteBuffer b, String opCode) throws Exception {
        if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
            int i;
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryGebReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryGebResp);
            req.liesDich(b);

            ResultSet rs;
            if (opCode.equals("IQRX") || opCode.equals("IQRE")) {
                // IQRX and IQRE restrict haushalt through an extra Buchungskreis condition instead
                // of an exact match; the last argument selects the IQRE variant.
                final String where = Methods.getBucKrWhere("", ((DtaMandantPKey)req.sKey).haushalt.toString(), true, opCode.equals("IQRE"));
                rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + " from gebaeude " +
                        "where mandant=? " + where + " and gebaeude>?" +
                        sql.getSelectSuffix("mandant, gebaeude", resp.zeile.length),
                        new Object[] {((DtaMandantPKey)req.sKey).mandant.toString()
                                , B2Convert.fill(req.token.toString().trim(), 10)});
            } else { // IQRY
                rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + "from gebaeude " +
                        "where mandant=? and haushalt=? and gebaeude>?" +
                        sql.getSelectSuffix("mandant, haushalt, gebaeude", resp.zeile.length),
                        new Object[] {
                        req.sKey
                        , B2Convert.fill(req.token.toString().trim(), 10)});
            }
            try {
                for (i = 0; i < resp.zeile.length && rs.next(); i++) {
                    resp.getZeile(i).setContent(rs);
                    // Only the gebaeude part goes into the token, which is enough because mandant
                    // and haushalt are fixed for the page.
                    resp.token.setContent(((DtaGebaeude)resp.getZeile(i)).pKey.gebaeude.toString());
                }
                resp.count.setContent(i);
            } finally {
                sql.close(rs);
            }
            return resp;
        } else if (opCode.equals("BULK")) {
            int i = 0;
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryGebResp);
            req.liesDich(b);
            String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
            // BULK token layout is haushalt in chars 0-4 and gebaeude in chars 4-14. Paging
            // resumes after that pair, across all haushalte of the mandant.
            String bucKr = req.token.toString().substring(0, 4);
            String gebaeude = req.token.toString().substring(4, 14);
            ResultSet rs = sql.executeQuery(
                "select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
                "from gebaeude where " +
                "mandant=? and (haushalt>? or haushalt=? and gebaeude>?)" +
                sql.getSelectSuffix("mandant, haushalt, gebaeude", resp.zeile.length),
                new Object[] {mandant, bucKr, bucKr, gebaeude});
            try {
                for (i = 0; i < resp.zeile.length && rs.next(); i++) {
                    DtaGebaeude geb = (DtaGebaeude)resp.getZeile(i);
                    geb.setContent(rs);
                    // Rebuilds the same 4+10 token from the last row, so it can be sent back
                    // unchanged for the next page.
                    resp.token.setContent(geb.pKey.manHH.haushalt.toString() + geb.pKey.gebaeude.toString());
                }
                resp.count.setContent(i);
            } finally {
                sql.close(rs);
            }
            return resp;
        } else if (opCode.equals("CNT")) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryGebReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            req.liesDich(b);

            // A count response always has exactly one row, holding the total of Gebäude, Etagen
            // and Räume for the mandant/haushalt.
            resp.count.setContent(1);
            ((DtaCountData)resp.getZeile(0)).count.setContent(
                    count("gebaeude", (DtaMandantPKey)req.sKey, null, 0) +
                    count("etagen", (DtaMandantPKey)req.sKey, null, 0) +
                    count("raeume", (DtaMandantPKey)req.sKey, null, 0));

            return resp;
        } else
            setReturnCode(98);
        // An unknown opcode returns null, not an empty response as the other handlers do.
        return null;
    }

    private B2DataItem gebget(B2ByteBuffer b, String opCode) throws Exception {
        DtaMandant dtaMandant;

        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getGebReq, this);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getGebResp);
        req.liesDich(b);

        if (opCode.equals("IANZ")) {
            // The whole request is bound, expanding to the mandant, haushalt and gebaeude
            // placeholders in that order.
            ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from gebaeude where mandant=? and haushalt=? and gebaeude=? ", new Object[] {req});

            try {
                if (rs.next())
                    resp.setContent(rs);
                else {
                    // The mandant record is read only to build the message, using its own label
                    // for Gebäude.
                    dtaMandant = getMandantHaushalt(((DtaGebaeudePKey)req.pKey).manHH);
                    setReturnCode(1);
                    setMessageText(
                     dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " +
                     ((DtaGebaeudePKey)req.pKey).gebaeude.toString().trim() + " nicht vorhanden.");
                }
            } finally {
                sql.close(rs);
            }
        } else
            setReturnCode(98);
        return resp;
    }

	@SuppressWarnings("unused")
	private B2DataItem gebput(B2ByteBuffer b, String opCode, String userID)
			throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(
				MessageFactory.putGebReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGebResp);

		req.liesDich(b);
		resp.data.copyFrom(req.getDataZeile(0));

		DtaGebaeudePKey pKey = (DtaGebaeudePKey) req.getPKeyZeile(0);
		DtaGebaeudeData data = (DtaGebaeudeData) req.getDataZeile(0);

		DtaMandant dtaMandant = getMandantHaushalt( pKey.manHH );

		int answers = 0;
		if( opCode.equals("IWRT") || opCode.equals("IUPD")) {
			// Prüfen des Pflichtfeldes Gebäude
			if (pKey.gebaeude.isContentEmpty()) {
				setReturnCode(99);
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " erforderlich.");
				return resp;
			}
			
			// Prüfen des Pflichtfeldes Bezeichnung
			if (data.bezeichnung.isContentEmpty()) {
				setReturnCode(99);
				setMessageText("Bezeichnung erforderlich.");
				return resp;
			}
		} else if (opCode.equals("ADEL")) {
			// Berechtigungen für alle Etagen und Räume des Gebäudes prüfen
			ResultSet rs;
			// Buchungskreis "0000" means all Haushalte of the Mandant, so the haushalt filter is
			// left out and Etagen of every Haushalt holding this Gebäude are checked.
			if( pKey.getBucKr().equals("0000")) {
				rs = sql.executeQuery("select " + new DtaEtage().getSelectString() + " from etagen where mandant=? and gebaeude=?", new Object[] {pKey.getMandant(), pKey.gebaeude.toString()});
			} else {
				rs = sql.executeQuery("select " + new DtaEtage().getSelectString() + " from etagen where mandant=? and haushalt=? and gebaeude=?", new Object[] {pKey.getMandant(), pKey.getBucKr(), pKey.gebaeude.toString()});
			}
			try {
				TreeMap<String, DtaPerm> permMap = getPermissionMap( pKey.getMandant(), userID );
				while( rs.next()) {
					DtaEtage dtaEtage = new DtaEtage();
					dtaEtage.setContent(rs);
					// Permission is taken per Haushalt of each Etage found, not of the request
					// key. With "0000" one Etage in a Haushalt without p_config stops the whole
					// delete.
					DtaPerm dtaPerm = getPerm( permMap, dtaEtage.pKey.gebaeudeKey.manHH );
					if( dtaPerm==null || dtaPerm.data.p_config.isContentZero() ) {
						setReturnCode(99);
						setMessageText("Keine Berechtigung zum Löschen der Etage " + dtaEtage.getBucKr().trim() + "/" + dtaEtage.pKey.gebaeudeKey.gebaeude.toString().trim() + "/" + dtaEtage.pKey.etage.toString().trim() + ".");
						return resp;
					}
					
					ResultSet rs1;
					// Räume are checked with the same Haushalt rule as the Etagen above, one query
					// per Etage.
					if( pKey.getBucKr().equals("0000")) {
						rs1 = sql.executeQuery("select " + new DtaRaum().getSelectString() + " from raeume where mandant=? and gebaeude=? and etage=?", new Object[] {pKey.getMandant(), pKey.gebaeude.toString(), dtaEtage.pKey.etage.toString()});
					} else {
						rs1 = sql.executeQuery("select " + new DtaRaum().getSelectString() + " from raeume where mandant=? and haushalt=? and gebaeude=? and etage=?", new Object[] {pKey.getMandant(), pKey.getBucKr(), pKey.gebaeude.toString(), dtaEtage.pKey.etage.toString()});
					}
					try {
						// The permission map is built again for each Etage with the same arguments
						// as permMap.
						TreeMap<String, DtaPerm> permMap1 = getPermissionMap( pKey.getMandant(), userID );
						while( rs1.next()) {
							DtaRaum dtaRaum = new DtaRaum();
							dtaRaum.setContent(rs1);
							DtaPerm dtaPerm1 = getPerm( permMap1, dtaRaum.pKey.etageKey.gebaeudeKey.manHH );
							if( dtaPerm1==null || dtaPerm1.data.p_config.isContentZero() ) {
								setReturnCode(99);
								setMessageText("Keine Berechtigung zum Löschen des Raums " + dtaRaum.getBucKr().trim() + "/" + dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude.toString().trim() + "/" + dtaRaum.pKey.etageKey.etage.toString().trim() + "/" + dtaRaum.pKey.raum.toString().trim() + ".");
								return resp;
							}
						}
					} finally {
						sql.close(rs1);
					}
				}
			} finally {
				sql.close(rs);
			}
		}
		
		// The duplicate check looks at child and parent Buchungskreise too, so a Gebäude number
		// can't be created under a Haushalt if it already exists above or below it.
		if (opCode.equals("IWRT")) {
			// Prüfen, ob Gebäude bereits vorhanden ist
			int count = count2("gebaeude", pKey.manHH, new B2DataElementItem[] { pKey.gebaeude }, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
			if (count > 0) {
				setReturnCode(99);
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " "
						+ pKey.gebaeude.toString().trim() + " existiert bereits.");
				return resp;
			}
			// Refused with code 90 while an inventory (ABI) covers the Gebäude, so a running
			// Inventur doesn't see new locations.
			String abiNummer = checkGebaeudeAgainstAbiBereich(pKey);
			if (abiNummer != null) {
				setReturnCode(90);
				setMessageText("Gebäude kann wegen Inventur " + abiNummer + " nicht angelegt werden.");
				return resp;
			}
			sql.executeUpdate("insert into gebaeude " + req.getInsertString(), new Object[] { req });
			setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.gebaeude.toString().trim() + " angelegt.");
			// Journal schreiben-----------------------------------------
			journalWorker.add("GEBPUT", opCode, pKey.getMandant(),
					pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());

			// Änderungsnummer weiterschalten
			incCacheVersion( pKey.getMandant(), GEBAEUDE_CACHENAME, true );
		}

		else if (opCode.equals("IUPD")) {
			// The old row is read before the update so the journal can hold both the old and the
			// new values.
			B3AbstractDataGroupItem oldData = get("gebaeude", pKey, data.getClass());

			int count = sql.executeUpdate("update gebaeude set "
					+ data.getUpdateString() + " where " + pKey.getWhereString(),
					new Object[] { data, pKey });

			// Zero updated rows means the key doesn't exist; code 96 is returned and no journal
			// entry or cache bump is written.
			if (count > 0) {
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.gebaeude.toString().trim() + " geändert.");
				// Journal schreiben
				journalWorker.add("GEBPUT", opCode, pKey.getMandant(),
						pKey.getBucKr(), userID, pKey, oldData, data, 0,
						getMessageText());
				// Änderungsnummer weiterschalten
				incCacheVersion( pKey.getMandant(), GEBAEUDE_CACHENAME, true );
			} else {
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.gebaeude.toString().trim() + " nicht vorhanden.");
				setReturnCode(96);
			}
		}

		else if (opCode.equals("IDEL") || opCode.equals("ADEL") || opCode.equals("ADET")) {
			// Counts the Gebäude without the parent/child spread, so the result can be above 1
			// when the key exists in several Haushalte (e.g. under "0000").
			int gebaeudeCount = count2("gebaeude", pKey.manHH,
					new B2DataElementItem[] { pKey.gebaeude }, false);
			if (gebaeudeCount == 0) {
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " 
						+ pKey.gebaeude.toString().trim() + " nicht vorhanden.");
				setReturnCode(96);
				return resp;
			} else if (gebaeudeCount == 1) {
				int count = getDiffCountForChilds("gebaeude", "inventar", pKey.manHH,
						new B2DataElementItem[] { pKey.gebaeude });
				// Inventory items block every delete variant with code 1, including ADEL, which
				// would otherwise remove Etagen and Räume.
				if (count > 0) {
					setReturnCode(1);
					if (count == 1) {
						setMessageText("Für " + dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " "
								+ pKey.gebaeude.toString().trim() + " existiert noch ein Inventargut.");
					} else {
						setMessageText("Für " + dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " "
								+ pKey.gebaeude.toString().trim() + " existieren noch " + count
								+ " Inventargüter.");
					}
					return resp;
				} else if (opCode.equals("IDEL")) {
					count = getDiffCountForChilds("gebaeude", "etagen", pKey.manHH,
							new B2DataElementItem[] { pKey.gebaeude });
					if (count > 0) {
						StringBuffer message = new StringBuffer();
						setReturnCode(2);
						if (count == 1) {
							message.append("Für " + dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " "
									+ pKey.gebaeude.toString().trim() + " existiert noch ein "
									+ dtaMandant.data.bezeichnungEtage.getContent().trim());
						} else {
							message.append("Für " + dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " "
									+ pKey.gebaeude.toString().trim() + " existieren noch " + count
									+ " " + dtaMandant.data.bezeichnungEtagen.getContent().trim());
						}
						count = getDiffCountForChilds("gebaeude", "raeume", pKey.manHH,
								new B2DataElementItem[] { pKey.gebaeude });
						if (count > 0) {
							if (count == 1) {
								message.append(" und " + count + " " + dtaMandant.data.bezeichnungRaum.getContent().trim());
							} else {
								message.append(" und " + count + " " + dtaMandant.data.bezeichnungRaeume.getContent().trim());
							}
						}
						message.append(".");
						setMessageText(message.toString());
						return resp;
					}
				}
			}

			String abiNummer = checkGebaeudeAgainstAbiBereich(pKey);
			if (abiNummer != null) {
				setReturnCode(90);
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " kann wegen Inventur " + abiNummer.trim() + " nicht gelöscht werden.");
				return resp;
			}

			// ADET goes through all checks but deletes nothing, so it can test whether a delete
			// would succeed.
			if (!opCode.equals("ADET")) {
				// Gebäude löschen
				sql.executeUpdate("delete from gebaeude where " + pKey.getWhereString(), new Object[] { pKey });
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.gebaeude.toString().trim() + " gelöscht.");
				// Journal schreiben
				journalWorker.add("GEBPUT",	opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());

				// Table data and children are removed only when the key matched exactly one
				// Gebäude.
				if (gebaeudeCount == 1) {
					// Tabellendaten löschen
					deleteTabellenDaten(pKey.manHH,	"GEB", pKey.gebaeude.getContent(), null, null, null, null);
					deleteTabellenDaten(pKey.manHH, "ETA", pKey.gebaeude.getContent(), null, null, null, null);
					deleteTabellenDaten(pKey.manHH, "RAU", pKey.gebaeude.getContent(), null, null, null, null);
					// Kinder löschen

					if (opCode.equals("ADEL")) {
						// Children are read before the delete so each removed Etage and Raum can
						// still be journaled with its data.
						List<DtaEtage> etaList = query("etagen", pKey.manHH,
								DtaEtage.class, new B2DataElementItem[] { pKey.gebaeude }, BuckreisEnum.BUKREISKINDER);
						List<DtaRaum> rauList = query("raeume", pKey.manHH,
								DtaRaum.class, new B2DataElementItem[] { pKey.gebaeude }, BuckreisEnum.BUKREISKINDER);
						delete("etagen", pKey.manHH,
								new B2DataElementItem[] { pKey.gebaeude }, BuckreisEnum.BUKREISKINDER);
						delete("raeume", pKey.manHH,
								new B2DataElementItem[] { pKey.gebaeude }, BuckreisEnum.BUKREISKINDER);
						// und Journalsätze schreiben
						for (DtaEtage item : etaList) {
							journalWorker.add("ETAPUT",
									opCode, item.pKey.getMandant(),
									item.pKey.getBucKr(), userID, item.pKey,
									item.data, null, 0, "Etage " + item.pKey.etage.toString().trim()
											+ " gelöscht.");
						}
						for (DtaRaum item : rauList) {
							journalWorker.add("RAUPUT",
									opCode, item.pKey.getMandant(),
									item.pKey.getBucKr(), userID, item.pKey,
									item.data, null, 0, "Raum " + item.pKey.raum.toString().trim()
											+ " gelöscht.");
						}
						// Cache-Versionen weiterschalten
						incCacheVersion( pKey.getMandant(), ETAGE_CACHENAME, true );
						incCacheVersion( pKey.getMandant(), RAUM_CACHENAME, true );
					}
				}
				// Cache-Version weiterschalten
				incCacheVersion( pKey.getMandant(), GEBAEUDE_CACHENAME, true );
			}
		} else {
			// Any other op code gives 98 and returns the empty response.
			answers = 98; // Unbekannte Datenanfrage
			setReturnCode(answers);
		}
		return resp;
	}

	@SuppressWarnings("unused")
	private B2DataItem etaqry(B2ByteBuffer b, String opCode)
			throws Exception {
		if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEtaReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtaResp);
			req.liesDich(b);
			ResultSet rs;
			// IQRX/IQRE build the Haushalt condition from the search key; the plain IQRY matches
			// one Haushalt exactly through the whole sKey.
			if( opCode.equals("IQRX") || opCode.equals("IQRE")) {
				String where = Methods.getBucKrWhere("", ((DtaGebaeudePKey) req.sKey).manHH.haushalt.toString(), true, opCode.equals("IQRE"));
				rs = sql.executeQuery("select "
						+ sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + 
						 "from etagen where mandant=? "
						+ where + " and gebaeude=? and etage>?"
						+ sql.getSelectSuffix("mandant, gebaeude, etage",
								resp.zeile.length),
						new Object[] { ((DtaGebaeudePKey) req.sKey).manHH.mandant.toString(),
								((DtaGebaeudePKey) req.sKey).gebaeude.toString(),
								B2Convert.fill(req.token.toString().trim(), 4) });
			} else {
				rs = sql.executeQuery("select "
						+ sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						 "from etagen where mandant=? and haushalt=? and gebaeude=? and etage>?"
						+ sql.getSelectSuffix("mandant, haushalt, gebaeude, etage",
								resp.zeile.length),
						new Object[] { req.sKey, B2Convert.fill( req.token.toString().trim(), 4) });
			}
			try {
				int count = 0;
				// Reads at most zeile.length rows per call. The token ends on the last row sent,
				// so the next call continues after it.
				while (count < resp.zeile.length && rs.next() ) {
					resp.getZeile(count).setContent(rs);
					resp.token.setContent(((DtaEtage) resp.getZeile(count)).pKey.etage.toString());
					count++;
				}
				// A count below zeile.length tells the caller there are no more rows.
				resp.count.setContent(count);
			} finally {
				sql.close( rs );
			}
			return resp;
		} else if (opCode.equals("BULK")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtaResp);
			req.liesDich(b);
			// Token: Haushalt (4), Gebäude (10), Etage (4)
			String mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
			// BULK paging token is fixed-width: characters 0-3 are the Haushalt, 4-13 the Gebäude,
			// 14-17 the Etage, so a token shorter than 18 characters makes substring throw. The
			// response token is rebuilt from the same three fields in the same order, so it can be
			// sent back unchanged for the next page.
			String bucKr = req.token.toString().substring(0, 4);
			String gebaeude = req.token.toString().substring(4, 14);
			String etage = req.token.toString().substring(14, 18);

			// Keyset paging over (haushalt, gebaeude, etage): returns rows strictly after the last
			// key sent, in the same order as the suffix sorts. Changing the ORDER BY columns
			// without changing this condition would skip or repeat rows.
			ResultSet rs = sql.executeQuery("select "
					+ sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
					 "from etagen where mandant=? and (haushalt>? or haushalt=? and (gebaeude>? or gebaeude=? and etage>?))"
					+ sql.getSelectSuffix("mandant, haushalt, gebaeude, etage", resp.zeile.length),
					new Object[] { mandant, bucKr, bucKr,
							gebaeude, gebaeude, etage });
			try {
				int count = 0;
				while (count < resp.zeile.length && rs.next() ) {
					DtaEtage dtaEtage = (DtaEtage) resp.getZeile(count);
					dtaEtage.setContent(rs);
					resp.token.setContent(dtaEtage.pKey.gebaeudeKey.manHH.haushalt.toString()
							+ dtaEtage.pKey.gebaeudeKey.gebaeude.toString()
							+ dtaEtage.pKey.etage.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close( rs );
			}
			return resp;
		} else {
			// Unknown op codes return null with code 98 instead of an empty response.
			setReturnCode(98);
			return null;
		}
	}

	@SuppressWarnings("unused")
	private B2DataItem etaget(B2ByteBuffer b, String opCode)
			throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getEtaReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getEtaResp);
		req.liesDich(b);
		if (opCode.equals("IANZ")) {
			// The four placeholders are all filled from the one pKey item in key order: mandant,
			// haushalt, gebaeude, etage.
			ResultSet rs = sql.executeQuery("select "
					+ resp.getSelectString() +
					"from etagen where mandant=? and haushalt=? and gebaeude=? and etage=? ",
					new Object[] { req.pKey });
			try {
				if (rs.next()) {
					resp.setContent(rs);
				} else {
					// A missing Etage gives code 1 and the response stays empty.
					setReturnCode(1);
					DtaMandant dtaMandant = getMandantHaushalt( ((DtaEtagePKey) req.pKey).gebaeudeKey.manHH );
					setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " "
							+ ((DtaEtagePKey) req.pKey).etage.toString().trim() + " nicht vorhanden.");
				}
			} finally {
				sql.close( rs );
			}
		} else {
			// Unknown op codes still return the response read from the request, only marked with
			// 98.
			setReturnCode(98); // Unbekannte Datenanfrage
		}
		
		return resp;
	}

    private B2DataItem etaput(B2ByteBuffer b, String opCode, String userID) throws Exception
    {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtaReq, this);
        B3MessagePutResponse	resp = MessageFactory.newPutResp(MessageFactory.putEtaResp);
        req.liesDich(b);
        resp.data.copyFrom(req.getDataZeile(0));

        DtaEtagePKey pKey = (DtaEtagePKey)req.getPKeyZeile(0);
        DtaEtageData data = (DtaEtageData)req.getDataZeile(0);

        DtaMandant dtaMandant = getMandantHaushalt(pKey.gebaeudeKey.manHH);

        if(opCode.equals("IWRT") || opCode.equals("IUPD"))
        {
            if(pKey.etage.isContentEmpty())
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " erforderlich.");
                return resp;
            }
            if(data.bezeichnung.isContentEmpty())
            {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
        }
        else if(opCode.equals("ADEL"))
        {
            ResultSet rs;
            // Etage lookups give "0000" as the bucKr for whole-mandant access, which means rooms
            // of every haushalt count. Any other value limits the check to that one haushalt.
            if(pKey.getBucKr().equals("0000"))
            {
                rs =  sql.executeQuery(
                        "select " + new DtaRaum().getSelectString()
                                + " from raeume where mandant=? and gebaeude=? and etage=?",
                        new Object[] { pKey.getMandant(), pKey.gebaeudeKey.gebaeude.toString(), pKey.etage.toString() });
            }
            else
            {
                rs =  sql.executeQuery(
                        "select " + new DtaRaum().getSelectString()
                                + " from raeume where mandant=? and haushalt=? and gebaeude=? and etage=?",
                        new Object[] { pKey.getMandant(), pKey.getBucKr(), pKey.gebaeudeKey.gebaeude.toString(), pKey.etage.toString() });
            }
            try
            {
                // check for permission
                TreeMap<String, DtaPerm> permMap = getPermissionMap(pKey.getMandant(), userID);

                // Every room that would be removed along with the floor is checked, so ADEL goes
                // ahead only if the user holds a nonzero p_config permission for each room's
                // haushalt. The first room without one stops the whole request and no changes are
                // made.
                while (rs.next())
                {
                    DtaRaum dtaRaum = new DtaRaum();
                    dtaRaum.setContent(rs);
                    DtaPerm dtaPerm = getPerm(permMap, dtaRaum.pKey.etageKey.gebaeudeKey.manHH);
                    if (dtaPerm == null
                            || dtaPerm.data.p_config.isContentZero())
                    {
                        setReturnCode(99);
                        setMessageText("Keine Berechtigung zum Löschen des Raums "
                                + dtaRaum.getBucKr().trim() + "/"
                                + dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude.toString().trim() + "/"
                                + dtaRaum.pKey.etageKey.etage.toString().trim() + "/"
                                + dtaRaum.pKey.raum.toString().trim() + ".");
                        return resp;
                    }
                }
            }
            finally
            {
                // The result set is closed on every path, including the early return for a missing
                // permission.
                sql.close(rs);
            }

        }

        if(opCode.equals("IWRT")) // insert record
        {
            // An etage can be inserted only below an existing gebaeude. That building may sit in
            // the parent bookkeeping circle, so BUKREISVATER is passed.
            int count = count2("gebaeude", pKey.gebaeudeKey.manHH, new B2DataElementItem[] { pKey.gebaeudeKey.gebaeude }, false, BuckreisEnum.BUKREISVATER);
            if(count == 0)
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.gebaeudeKey.gebaeude.toString().trim() + " nicht vorhanden.");
                return resp;
            }

            // A duplicate is looked for in both child and parent circles, so the same etage key
            // cannot be inserted twice in related haushalte.
            count = count2("etagen", pKey.gebaeudeKey.manHH, new B2DataElementItem[] { pKey.gebaeudeKey.gebaeude, pKey.etage }, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if(count > 0)
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " existiert bereits.");
                return resp;
            }

            // No etage may be created in a building that lies in an open inventory (Abi) area;
            // return code 90 marks this inventory block.
            String abiNummer = checkGebaeudeAgainstAbiBereich(pKey.gebaeudeKey);
            if (abiNummer != null)
            {
                setReturnCode(90);
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " kann wegen Inventur " + abiNummer.trim() + " nicht angelegt werden.");
                return resp;
            }

            sql.executeUpdate(
                    "insert into etagen " + req.getInsertString(),
                    new Object[] { req } );
            setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " angelegt.");
            journalWorker.add("ETAPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), ETAGE_CACHENAME, true);
        }
        else if(opCode.equals("IUPD")) // update record
        {
            // The old row is read before the update so the journal can record both the before and
            // after state.
            B3AbstractDataGroupItem oldData = get("etagen", pKey, data.getClass());
            // If no row was updated, the record is reported as not present with return code 96 and
            // nothing is journaled.
            if(sql.executeUpdate(
                    "update etagen set " + req.getDataZeile(0).getUpdateString() + " where " + pKey.getWhereString(),
                    new Object[] { data, pKey })
                    > 0)
            {
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " geändert.");
                journalWorker.add("ETAPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(((DtaEtagePKey) req.getPKeyZeile(0)).getMandant(), ETAGE_CACHENAME, true);
            }
            else
            {
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        }
        else if(opCode.equals("IDEL") || opCode.equals("ADEL") || opCode.equals("ADET")) // delete record
        {
            // check existence
            int etagenCount = count2("etagen", pKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.gebaeudeKey.gebaeude, pKey.etage}, false);
            if (etagenCount == 0)   // true, wenn nicht vorhanden
            {
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
                return resp;
            }

            // Child checks run only when exactly one matching etage exists. With more than one
            // match the same key exists in other circles, and the inventory and room checks are
            // skipped.
            if (etagenCount == 1)
            {
                // enumerate child items
                int count = getDiffCountForChilds("etagen", "inventar", pKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.gebaeudeKey.gebaeude, pKey.etage});
                if (count > 0)
                {
                    // Return code 1 means inventory items still exist, and 2 means rooms still
                    // exist. ADEL skips the room check because it deletes the rooms itself further
                    // down.
                    setReturnCode(1);
                    if (count == 1)
                        setMessageText("Für " + dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " existiert noch ein Inventargut.");
                    else
                        setMessageText("Für " + dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " existieren noch " + count + " Inventargüter.");
                    return resp;
                }
                if (opCode.equals("IDEL"))
                {
                    // enumerate child items
                    count = getDiffCountForChilds("etagen", "raeume", pKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.gebaeudeKey.gebaeude, pKey.etage});
                    if (count > 0)
                    {
                        setReturnCode(2);
                        if (count == 1)
                            setMessageText("Für " + dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " existiert noch ein " + dtaMandant.data.bezeichnungRaum.getContent().trim() + ".");
                        else
                            setMessageText("Für " + dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " existieren noch " + count + " " + dtaMandant.data.bezeichnungRaeume.getContent().trim() + ".");
                        return resp;
                    }
                }
            }
            String abiNummer = checkEtageAgainstAbiBereich(pKey);
            if (abiNummer != null)
            {
                setReturnCode(90);
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " kann wegen Inventur nicht gelöscht werden.");
                return resp;
            }
            // ADET runs every existence, child and inventory check but deletes nothing, so it
            // works as a dry run that reports whether a delete would be allowed.
            if (!opCode.equals("ADET"))
            {
                sql.executeUpdate(
                        "delete from etagen where " + pKey.getWhereString(),
                        new Object[]{pKey});
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " gelöscht.");
                journalWorker.add("ETAPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());

                if (opCode.equals("ADEL"))
                {
                    // The rooms are read before the delete so each one can still be journaled
                    // afterwards.
                    List<DtaRaum> rauList =
                            query("raeume", pKey.gebaeudeKey.manHH, DtaRaum.class,
                                    new B2DataElementItem[]{pKey.gebaeudeKey.gebaeude, pKey.etage},
                                    BuckreisEnum.BUKREISKINDER);
                    delete("raeume", pKey.gebaeudeKey.manHH,
                            new B2DataElementItem[]{pKey.gebaeudeKey.gebaeude, pKey.etage},
                            BuckreisEnum.BUKREISKINDER);
                    for(DtaRaum item : rauList)
                    {
                        journalWorker.add("RAUPUT", opCode, item.pKey.getMandant(), item.pKey.getBucKr(), userID, item.pKey, item.data, null, 0, "Raum " + item.pKey.raum.toString().trim() + " gelöscht.");
                    }
                    incCacheVersion(pKey.getMandant(), RAUM_CACHENAME, true);
                }

                // delete transactional data
                deleteTabellenDaten(pKey.gebaeudeKey.manHH, "ETA", pKey.gebaeudeKey.gebaeude.getContent(), pKey.etage.getContent(), null, null, null);
                deleteTabellenDaten(pKey.gebaeudeKey.manHH, "RAU", pKey.gebaeudeKey.gebaeude.getContent(), pKey.etage.getContent(), null, null, null);

                // Raising the cache version makes clients drop their cached etage data. ADEL
                // already did the same for the room cache because it removed rooms too.
                incCacheVersion(pKey.getMandant(), ETAGE_CACHENAME, true);
            }
        }
        else
        {
            // Return code 98 means an unknown opCode.
            setReturnCode(98);
        }

        return resp;
    }

    private B2DataItem rauqry(B2ByteBuffer b, String opCode) throws Exception
    {
        if(opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) // query range starting with token
        {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryRauReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryRauResp);
            req.liesDich(b);

            ResultSet rs;

            if(!opCode.equals("IQRX") && !opCode.equals("IQRE"))
            {
                rs = sql.executeQuery(
                        "select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
                                + "from raeume where mandant=? and haushalt=? and gebaeude=? and etage=? and raum>?"
                                + sql.getSelectSuffix("mandant, haushalt, gebaeude, etage, raum", resp.zeile.length),
                        new Object[]{req.sKey, B2Convert.fill(req.token.toString().trim(), 6)});
            }
            else
            {
                // IQRX and IQRE do not match haushalt exactly; the bucKr filter comes from
                // Methods.getBucKrWhere, and the IQRE flag changes that filter. For this reason
                // haushalt is also left out of the sort suffix below.
                String where = Methods.getBucKrWhere("", ((DtaEtagePKey)req.sKey).gebaeudeKey.manHH.haushalt.toString(), true, opCode.equals("IQRE"));
                rs = sql.executeQuery(
                        "select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
                                + "from raeume where mandant=? " + where + " and gebaeude=? and etage=? and raum>?"
                                + sql.getSelectSuffix("mandant, gebaeude, etage, raum", resp.zeile.length),
                        new Object[]{((DtaEtagePKey)req.sKey).gebaeudeKey.manHH.mandant.toString(),
                                ((DtaEtagePKey)req.sKey).gebaeudeKey.gebaeude.toString(),
                                ((DtaEtagePKey)req.sKey).etage.toString(),
                                B2Convert.fill(req.token.toString().trim(), 6)});
            }
            try
            {
                int count;
                // Fills at most resp.zeile.length rows. The token ends up holding the key of the
                // last row returned, so the client can pass it back to fetch the next page; count
                // tells how many rows are valid.
                for (count = 0; count < resp.zeile.length && rs.next(); ++count)
                {
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaRaum) resp.getZeile(count)).pKey.raum.toString());
                }
                resp.count.setContent(count);
            }
            finally
            {
                sql.close(rs);
            }

            return resp;
        }
        else if(opCode.equals("BULK")) // bulk query
        {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryRauResp);
            req.liesDich(b);

            String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
            String bucKr = req.token.toString().substring(0, 4);
            String gebaeude = req.token.toString().substring(4, 14);
            // The token is read as fixed-width columns: haushalt in 0-4, gebaeude in 4-14, etage
            // in 14-18, raum in 18-24, so a token shorter than 24 characters makes substring
            // throw. The loop below writes the token back in the same field order, so the widths
            // must stay in step with the key fields.
            String etage = req.token.toString().substring(14, 18);
            String raum = req.token.toString().substring(18, 24);

            // This is a keyset continuation over the compound key (haushalt, gebaeude, etage,
            // raum): it returns only rows strictly after the token's key, in the same order as the
            // select suffix. The nested or/and form must mirror that ordering column by column, or
            // pages would skip or repeat rows.
            ResultSet rs = sql.executeQuery(
                    "select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
                            + "from raeume where mandant=? and (haushalt>? or haushalt=? and (gebaeude>? or gebaeude=? and (etage>? or etage=? and raum>?)))"
                            + sql.getSelectSuffix("mandant, haushalt, gebaeude, etage, raum", resp.zeile.length),
                    new Object[]{mandant, bucKr, bucKr, gebaeude, gebaeude, etage, etage, raum});
            try
            {
                int count;

                for(count = 0; count < resp.zeile.length && rs.next(); ++count)
                {
                    DtaRaum dtaRaum = (DtaRaum)resp.getZeile(count);
                    dtaRaum.setContent(rs);
                    resp.token.setContent(dtaRaum.pKey.etageKey.gebaeudeKey.manHH.haushalt.toString()
                            + dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude.toString()
                            + dtaRaum.pKey.etageKey.etage.toString()
                            + dtaRaum.pKey.raum.toString());
                }
                resp.count.setContent(count);
            }
            finally
            {
                sql.close(rs);
            }
            return resp;
        }
        // An unknown opCode gives return code 98 and a null response, while rauget returns an
        // empty response instead.
        setReturnCode(98);
        return null;
    }

    private B2DataItem rauget(B2ByteBuffer b, String opCode) throws Exception
    {
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getRauReq, this);
        B3MessageGetResponse  resp = MessageFactory.newGetResp(MessageFactory.getRauResp);

        req.liesDich(b);

        DtaMandant dtaMandant = getMandantHaushalt(((DtaRaumPKey)req.pKey).etageKey.gebaeudeKey.manHH);

        if(opCode.equals("IANZ")) // retrieve one record
        {
            // The whole request key fills the five placeholders in order: mandant, haushalt,
            // gebaeude, etage, raum.
            ResultSet rs =  sql.executeQuery(
                    "select " + resp.getSelectString() + "from raeume where mandant=? and haushalt=? and gebaeude=? and etage=? and raum=? ",
                    new Object[] { req.pKey });

            try
            {
                if(rs.next())
                {
                    resp.setContent(rs);
                }
                else
                {
                    // Return code 1 here means the room was not found. The response still goes
                    // back to the client, with empty content.
                    setReturnCode(1);
                    setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + ((DtaRaumPKey) req.pKey).raum.toString().trim() + " nicht vorhanden.");
                }
            }
            finally
            {
                sql.close(rs);
            }
            return resp;
        }

        setReturnCode(98);
        return resp;
    }

    /**
     * Handles room (raeume) and unit-of-measure (mengeneinheit) messages. Every handler reports its
     * outcome through setReturnCode and setMessageText rather than by throwing, and 98 always means an
     * unknown opCode.
     */
    private B2DataItem rauput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRauReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRauResp);
        req.liesDich(b);
        resp.data.copyFrom(req.getDataZeile(0));
        DtaRaumPKey pKey = (DtaRaumPKey) req.getPKeyZeile(0);
        DtaRaumData data = (DtaRaumData) req.getDataZeile(0);

        // The mandant's configured labels for room, building and floor are used in every message,
        // so the user sees the customer's own terms.
        DtaMandant dtaMandant = getMandantHaushalt(pKey.etageKey.gebaeudeKey.manHH);

        // Key and description are mandatory for inserts and updates only. Deletes are checked by
        // key alone.
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            if (pKey.raum.isContentEmpty()) {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " erforderlich.");
                return resp;
            }
            if (data.bezeichnung.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
        }
        if (opCode.equals("IWRT")) {
            // The building and floor must exist, looked up in the parent Buchungskreis, before the
            // room can be inserted under them.
            int count = count2("gebaeude", pKey.etageKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.etageKey.gebaeudeKey.gebaeude}, false, BuckreisEnum.BUKREISVATER);
            if (count == 0) {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.etageKey.gebaeudeKey.gebaeude.toString().trim() + " nicht vorhanden.");
                return resp;
            }
            count = count2("etagen", pKey.etageKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.etageKey.gebaeudeKey.gebaeude, pKey.etageKey.etage}, false, BuckreisEnum.BUKREISVATER);
            if (count == 0) {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etageKey.etage.toString().trim() + " nicht vorhanden.");
                return resp;
            }
            // Duplicates are checked across child and parent Buchungskreise, so a room key already
            // used by a related haushalt is rejected too.
            count = count2("raeume", pKey.etageKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.etageKey.gebaeudeKey.gebaeude, pKey.etageKey.etage, pKey.raum}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0) {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " existiert bereits.");
                return resp;
            }
            // A non-null result names an inventory whose range covers this floor. Creating a room
            // during that inventory is refused with code 90.
            String abiNummer = checkEtageAgainstAbiBereich(pKey.etageKey);
            if (abiNummer != null) {
                setReturnCode(90);
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " kann wegen Inventur " + abiNummer.trim() + " nicht angelegt werden.");
                return resp;
            }
            sql.executeUpdate("insert into raeume " + req.getInsertString(), new Object[]{req});
            setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " angelegt.");
            journalWorker.add("RAUPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
            // Bumping the cache version after each successful write tells clients holding a
            // RaumCache for this mandant to reload it.
            incCacheVersion(pKey.getMandant(), RAUM_CACHENAME, true);
        } else if (opCode.equals("IUPD")) {
            // The old row is read before the update so the journal can record both the old and the
            // new state.
            B3AbstractDataGroupItem oldData = get("raeume", pKey, data.getClass());
            // An update count of zero means no row matched the key. That is reported as 96, and no
            // journal entry or cache bump is made.
            if (sql.executeUpdate("update raeume set " + data.getUpdateString() + " where " + pKey.getWhereString(), new Object[]{data, pKey}) > 0) {
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " geändert.");
                journalWorker.add("RAUPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), RAUM_CACHENAME, true);
            }
            else {
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL") || opCode.equals("ADET")) {
            // Unlike the IWRT check, this count passes no Buchungskreis scopes, so only the room's
            // own key range is counted.
            int raumCount = count2("raeume", pKey.etageKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.etageKey.gebaeudeKey.gebaeude, pKey.etageKey.etage, pKey.raum}, false);
            if (raumCount == 0) {
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
                return resp;
            }
            // The inventory check runs only when exactly one matching room exists. With more than
            // one match, a room of the same key remains after the delete, so dependent inventory
            // is not blocked.
            if (raumCount == 1) {
                int count = getDiffCountForChilds("raeume", "inventar", pKey.etageKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.etageKey.gebaeudeKey.gebaeude, pKey.etageKey.etage, pKey.raum});
                if (count > 0) {
                    setReturnCode(1);
                    if (count == 1) {
                        setMessageText("Für " + dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + ((DtaRaumPKey) req.getPKeyZeile(0)).raum.toString().trim() + " existiert noch ein Inventargut.");
                    } else {
                        setMessageText("Für " + dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + ((DtaRaumPKey) req.getPKeyZeile(0)).raum.toString().trim() + " existieren noch " + count + " Inventargüter.");
                    }
                    return resp;
                }
            }
            // This check runs for both IDEL and ADET, so ADET reports every reason that would
            // block the delete.
            String abiNummer = checkRaumAgainstAbiBereich(pKey);
            if (abiNummer != null) {
                setReturnCode(90);
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " kann wegen Inventur " + abiNummer.trim() + " nicht gelöscht werden.");
                return resp;
            }
            // ADET only checks whether the room could be deleted
            if (!opCode.equals("ADET")) {
                sql.executeUpdate("delete from raeume where " + pKey.getWhereString(), new Object[]{pKey});
                // Table data stored under the "RAU" key for this room is removed together with the
                // row.
                deleteTabellenDaten(pKey.etageKey.gebaeudeKey.manHH, "RAU", pKey.etageKey.gebaeudeKey.gebaeude.getContent(), pKey.etageKey.etage.getContent(), pKey.raum.getContent(), null, null);
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " gelöscht.");
                // The deleted state is journalled from the request data, not from a row read back
                // from the table.
                journalWorker.add("RAUPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), RAUM_CACHENAME, true);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem menqry(B2ByteBuffer b, String opCode) throws Exception {
        if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryMenReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryMenResp);
            req.liesDich(b);
            ResultSet rs;
            if (opCode.equals("IQRX") || opCode.equals("IQRE")) {
                // IQRX and IQRE filter by haushalt through the Buchungskreis where clause rather
                // than an exact haushalt match. The boolean passed differs only between IQRE and
                // IQRX.
                String where = Methods.getBucKrWhere("", ((DtaMandantPKey) req.sKey).haushalt.toString(), true, opCode.equals("IQRE"));
                rs = sql.executeQuery("select " + resp.getSelectString() + "from  mengeneinheit where mandant=?  " + where + " and einheit>?" + sql.getSelectSuffix("mandant, einheit", -1),
                        new Object[]{((DtaMandantPKey) req.sKey).mandant.toString(),                                         // sKey.mandant
                        B2Convert.fill(req.token.toString().trim(), 3)});                                                    // token
            } else {
                rs = sql.executeQuery("select " + resp.getSelectString() + "from mengeneinheit where mandant=? and haushalt=? and einheit>?" + sql.getSelectSuffix("mandant, haushalt, einheit", -1),
                        new Object[]{req.sKey,                                                                               // sKey
                        B2Convert.fill(req.token.toString().trim(), 3)});                                                    // token
            }
            try {
                int count;
                // The loop stops at whichever comes first, the response capacity or the end of the
                // result set. The token keeps the last einheit so the next request can resume
                // after it with "einheit>?".
                for (count = 0; count < resp.zeile.length && rs.next(); count++) {
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaMengenEinheit)resp.getZeile(count)).pKey.einheit.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
            return resp;
        } else if (opCode.equals("BULK")) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryMenResp);
            req.liesDich(b);
            String mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
            // The BULK token packs a 4-character haushalt followed by a 3-character einheit, so it
            // must be at least 7 characters long or substring throws. Each returned row rewrites
            // it in the same layout.
            String bucKr = req.token.toString().substring(0, 4);
            String einheit = req.token.toString().substring(4, 7);
            // The paging condition "haushalt>? or haushalt=? and einheit>?" continues after the
            // last (haushalt, einheit) pair across all haushalte of the mandant. It depends on AND
            // binding tighter than OR, and on the suffix ordering by mandant, haushalt, einheit.
            ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from mengeneinheit where mandant=? and (haushalt>? or haushalt=? and einheit>?)" + sql.getSelectSuffix("mandant, haushalt, einheit", -1),
                    new Object[]{mandant,
                    bucKr,
                    bucKr,
                    einheit});
            try {
                int count;
                for (count = 0; count < resp.zeile.length && rs.next(); count++) {
                    DtaMengenEinheit dtaMengeneinheit = (DtaMengenEinheit)resp.getZeile(count);
                    dtaMengeneinheit.setContent(rs);
                    resp.token.setContent(dtaMengeneinheit.pKey.manHH.haushalt.toString() + dtaMengeneinheit.pKey.einheit.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
            return resp;
        }
        // An unknown opCode returns null instead of a response object.
        setReturnCode(98);
        return null;
    }

    private B2DataItem menget(B2ByteBuffer b, String opCode) throws Exception {
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getMenReq, this);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getMenResp);
        req.liesDich(b);
        if (opCode.equals("IANZ")) {
            ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from mengeneinheit where mandant=? and haushalt=? and einheit=? ", new Object[]{req.pKey});
            try {
                if (rs.next()) {
                    resp.setContent(rs);
                    // A second row for a full primary key means the key is not unique, so this
                    // case is reported as error 99. The first row has still been copied into the
                    // response.
                    if (rs.next()) {
                        setReturnCode(99);
                        setMessageText("Zugriff 'mengeneinheit' nicht eindeutig.");
                    }
                } else {
                    setReturnCode(1);
                    setMessageText("Mengeneinheit " + ((DtaMengenEinheitPKey) req.pKey).einheit.toString().trim() + " nicht vorhanden.");
                }
            } finally {
                sql.close(rs);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem menput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putMenReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putMenResp);
        req.liesDich(b);
        resp.data.copyFrom(req.getDataZeile(0));
        DtaMengenEinheitPKey pKey = (DtaMengenEinheitPKey) req.getPKeyZeile(0);
        DtaMengenEinheitData data = (DtaMengenEinheitData)req.getDataZeile(0);
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            if (pKey.einheit.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Mengeneinheit erforderlich.");
                return resp;
            }
            if (data.bezeichnung.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
        }
        if (opCode.equals("IWRT")) {
            int count = count2("mengeneinheit", pKey.manHH, new B2DataElementItem[]{pKey.einheit}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0) {
                setReturnCode(99);
                setMessageText("Mengeneinheit " + ((DtaMengenEinheitPKey) req.getPKeyZeile(0)).einheit.toString().trim() + " existiert bereits.");
                return resp;
            }
            sql.executeUpdate("insert into mengeneinheit " + req.getInsertString(), new Object[]{req});
            setMessageText("Mengeneinheit " + pKey.einheit.toString().trim() + " angelegt.");
            journalWorker.add("MENPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), MENGENEINHEITEN_CACHENAME, true);
        } else if (opCode.equals("IUPD")) {
            B3AbstractDataGroupItem oldData = get("mengeneinheit", pKey, data.getClass());
            if (sql.executeUpdate("update mengeneinheit set " + data.getUpdateString() + " where " + pKey.getWhereString(), new Object[]{data, pKey}) > 0) {
                setMessageText("Mengeneinheit " + pKey.einheit.toString().trim() + " geändert.");
                journalWorker.add("MENPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), MENGENEINHEITEN_CACHENAME, true);
            } else {
                setMessageText("Mengeneinheit " + pKey.einheit.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL")) {
            // Uniqueness here spans child and parent Buchungskreise, the same scope the IWRT
            // duplicate check uses.
            int einheitCount = count2("mengeneinheit", pKey.manHH, new B2DataElementItem[]{pKey.einheit}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            // If the count is 0 the delete still runs. It simply removes nothing, yet it is still
            // reported and journalled as "gelöscht".
            if (einheitCount == 1) {
                int count = getDiffCountForChilds("mengeneinheit", "inventar", pKey.manHH, new B2DataElementItem[]{pKey.einheit});
                if (count > 0) {
                    setReturnCode(1);
                    if (count == 1) {
                        setMessageText("Für die Mengeneinheit " + pKey.einheit.toString().trim() + " existiert noch ein Inventargut.");
                    } else {
                        setMessageText("Für die Mengeneinheit " + pKey.einheit.toString().trim() + " existieren noch " + count + " Inventargüter.");
                    }
                    return resp;
                }
            }
            // The key columns are written out explicitly here. They must match the order in which
            // the pKey binds its parameters.
            sql.executeUpdate("delete from mengeneinheit where mandant=? and haushalt=? and einheit=? ", new Object[]{pKey});
            setMessageText("Mengeneinheit " + pKey.einheit.toString().trim() + " gelöscht.");
            journalWorker.add("MENPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), MENGENEINHEITEN_CACHENAME, true);
        } else {
            setReturnCode(98);
        }
        return resp;
    }

  private B2DataItem invqry(B2ByteBuffer b, String opCode, String userID) throws Exception {
    B3MessageQryRequest req = null;
    B3MessageQryResponse resp = null;
    if (opCode.equals("IQRY") || opCode.equals("CNT")) {
      req = MessageFactory.newQryReq(MessageFactory.qryInvReq, this);
      req.liesDich(b);
      DtaInvSKey01 skey01 = (DtaInvSKey01) req.sKey;
      setInvNumFormatter(skey01.manHH);
      DtaUser dtaUser = getPermUser(skey01.manHH.mandant.getContent(), userID);
      userID = dtaUser.pKey.userid.toString().trim();
      StringBuffer whereKlausel = new StringBuffer(((DtaInvSKey01) req.sKey).whereKlausel.toString().trim());
      // sollte für MUS nicht dazu genommen werden
      String[] templateRange = Methods.getTemplateRange();
      String musWhere = "and (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "')";
      if (whereKlausel.toString().indexOf(musWhere) == -1) {
        whereKlausel.append(getOrgWhere(userID, dtaUser, skey01.manHH, true));
      }
      if (opCode.equals("IQRY") || opCode.equals("CNT")) {
        whereKlausel.append(getWhereKlausel(skey01));
      }
      String perm = "";
      Object[] userid = new Object[0];
      if (whereKlausel.toString().indexOf(musWhere) == -1) {
        perm = " and (select max(p_online) from permissions where userid = ? and (mandant=' ' or mandant=''"
            + " or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt))"
            + " and buckr=(select max(buckr) from permissions where userid = ? and (mandant=' ' or mandant=''"
            + " or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt))))>0 ";
        userid = new Object[]{userID, userID};
      }
      if (opCode.equals("IQRY")) {
        resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
        ResultSet rs;
        if (skey01.listArt.toString().trim().equals("Änderung")) {
          if (skey01.manHH.haushalt.toString().equals("0000")) {
            rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                    + resp.getSelectString("i")
                    + " from (select distinct mandant, haushalt, nummer"
                    + " from historie where mandant=? " + getHisWhere(skey01)
                    + " and text2 <> '" + B2Convert.fill("", 50) + "'"
                    + ") h"
                    + " inner join inventar_view i"
                    + " on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer "
                    + skey01.joinKlausel.getContent().trim() + " where i.mandant=? and i.nummer>?"
                    + " " + whereKlausel.toString().trim()
                    + perm
                    + sql.getSelectSuffix("i.nummer", resp.zeile.length),
                    new Object[]{
                        skey01.manHH.mandant,
                        skey01.manHH.mandant,
                        B2Convert.fill(req.token.toString().trim(), 30),
                        userid});
          } else {
            rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                    + resp.getSelectString("i")
                    + " from (select distinct mandant, haushalt, nummer"
                    + " from historie where mandant=? and haushalt=? " + getHisWhere(skey01)
                    + " and text2 <> '" + B2Convert.fill("", 50) + "'"
                    + ") h"
                    + " inner join inventar_view i"
                    + " on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer "
                    + skey01.joinKlausel.getContent().trim() + " where i.mandant=? and i.haushalt=? and i.nummer>?"
                    + " " + whereKlausel.toString().trim()
                    + perm
                    + sql.getSelectSuffix("i.nummer", resp.zeile.length),
                    new Object[]{
                        skey01.manHH,
                        skey01.manHH,
                        B2Convert.fill(req.token.toString().trim(), 30),
                        userid});
          }
        } else {
          if (skey01.manHH.haushalt.toString().equals("0000")) {
            rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                    + resp.getSelectString("i")
                    + "from inventar_view i "
                    + skey01.joinKlausel.getContent().trim()
                    + " where i.mandant=? and i.nummer>? " + whereKlausel.toString().trim()
                    + perm
                    + sql.getSelectSuffix("i.nummer", resp.zeile.length),
                    new Object[]{
                        skey01.manHH.mandant,
                        B2Convert.fill(req.token.toString().trim(), 30),
                        userid});
          } else {
            rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                    + resp.getSelectString("i")
                    + "from inventar_view i "
                    + skey01.joinKlausel.getContent().trim()
                    + " where i.mandant=? and i.haushalt=? and i.nummer>? " + whereKlausel.toString().trim()
                    + perm
                    + sql.getSelectSuffix("i.nummer", resp.zeile.length),
                    new Object[]{
                        skey01.manHH,
                        B2Convert.fill(req.token.toString().trim(), 30),
                        userid});
          }
        }
        try {
          int count = 0;
          DtaInv dtaInv = new DtaInv();
          while (count < resp.zeile.length && rs.next()) {
            dtaInv.setContent(rs);
            resp.getZeile(count++).copyFrom(dtaInv);
            resp.token.setContent(dtaInv.pKey.nummer.getContent());
          }
          resp.count.setContent(count);
        } finally {
          sql.close(rs);
        }
      } else if (opCode.equals("CNT")) {
        resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
        ResultSet rs;
        if (skey01.listArt.toString().trim().equals("Änderung")) {
          if (skey01.manHH.haushalt.toString().equals("0000")) {
            rs = sql.executeQuery("select count(*) from (select distinct mandant, haushalt, nummer"
                    + " from historie where mandant=? " + getHisWhere(skey01)
                    + " and text2 <> '" + B2Convert.fill("", 50) + "'"
                    + ") h"
                    + " inner join inventar_view i"
                    + " on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer "
                    + skey01.joinKlausel.getContent().trim() + " where i.mandant=?"
                    + " " + whereKlausel.toString().trim()
                    + perm,
                    new Object[]{
                        skey01.manHH.mandant,
                        skey01.manHH.mandant,
                        userid});
          } else {
            rs = sql.executeQuery("select count(*) from (select distinct mandant, haushalt, nummer"
                    + " from historie where mandant=? and haushalt=? " + getHisWhere(skey01)
                    + " and text2 <> '" + B2Convert.fill("", 50) + "'"
                    + ") h"
                    + " inner join inventar_view i"
                    + " on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer "
                    + skey01.joinKlausel.getContent().trim() + " where i.mandant=? and i.haushalt=?"
                    + " " + whereKlausel.toString().trim()
                    + perm,
                    new Object[]{
                        skey01.manHH,
                        skey01.manHH,
                        userid});
          }
        } else {
          if (skey01.manHH.haushalt.toString().equals("0000")) {
            rs = sql.executeQuery("select count(*) from inventar_view i "
                    + skey01.joinKlausel.getContent().trim()
                    + " where i.mandant=?" + " " + whereKlausel.toString().trim()
                    + perm,
                    new Object[]{
                        skey01.manHH.mandant,
                        userid});
          } else {
            rs = sql.executeQuery("select count(*) from inventar_view i "
                    + skey01.joinKlausel.getContent().trim()
                    + " where i.mandant=? and i.haushalt=?" + " " + whereKlausel.toString().trim()
                    + perm,
                    new Object[]{
                        skey01.manHH,
                        userid});
          }
        }
        try {
          if (rs.next()) {
            resp.count.setContent(1);
            ((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
          }
        } finally {
          sql.close(rs);
        }
      }
    } else if (opCode.equals("STQY") || opCode.equals("STQM") || opCode.equals("STQA")
        || opCode.startsWith("STA")) {
      String modus = SuchArt.I.name();
      String zuordnung = " ";
      if (opCode.equals("STQM")) {
        modus = SuchArt.M.name();
      } else if (opCode.equals("STQA")) {
        modus = SuchArt.A.name();
      } else if (opCode.startsWith("STA")) {
        modus = SuchArt.A.name();
        zuordnung = opCode.charAt(3) + "";
      }
      req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq, this);
      req.liesDich(b);
      resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
      DtaMandantPKey pKey = (DtaMandantPKey) req.sKey;
      setInvNumFormatter(pKey);
      StringBuilder sb = new StringBuilder();
      sb.append("select ").append(sql.getSelectPrefix(resp.zeile.length))
              .append(resp.getSelectString()).append("from inventar_view i")
              .append(" where mandant=? and ");
      if (!pKey.haushalt.getContent().equals("0000")) {
        sb.append("haushalt=? and ");
      }
      sb.append("nummer>? and exists (select 1 from stapel s where s.mandant=i.mandant and s.nummer=i.nummer")
              .append(" and s.userid=? and modus=?");
      if (!zuordnung.trim().isEmpty()) {
        sb.append(" and zuordnung=?");
      }
      sb.append(")")
              .append(sql.getSelectSuffix("nummer", resp.zeile.length));
      List<Object> params = new ArrayList<>();
      params.add(((DtaMandantPKey) req.sKey).mandant);
      if (!pKey.haushalt.getContent().equals("0000")) {
        params.add(((DtaMandantPKey) req.sKey).haushalt);
      }
      params.add(B2Convert.fill(req.token.toString().trim(), 30));
      params.add(B2Convert.fill(userID, 50));
      params.add(modus);
      if (!zuordnung.trim().isEmpty()) {
        params.add(zuordnung);
      }
      ResultSet rs;
      rs = sql.executeQuery(sb.toString(), params.toArray());
      try {
        int count = 0;
        while (count < resp.zeile.length && rs.next()) {
          resp.getZeile(count++).setContent(rs);
          resp.token.setContent(((DtaInv) resp.getZeile(count - 1)).pKey.nummer.getContent());
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    } else if (opCode.equals("IQRA")) {
      req = MessageFactory.newQryReq(MessageFactory.qryInvAbiReq, this);
      resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
      req.liesDich(b);
      setInvNumFormatter(((DtaAbiStammPKey) req.sKey).manHH);
      ResultSet rs = sql.executeQuery("select " + new DtaInv().getSelectString()
              + " from inventar_view where " + req.sKey.getWhereString()
              + " and nummer>? order by mandant, haushalt, nummer",
              new Object[]{
                  req.sKey,
                  B2Convert.fill(req.token.toString().trim(), 30)});
      try {
        int count = 0;
        while (count < resp.zeile.length && rs.next()) {
          DtaInv dtaInv = (DtaInv) resp.getZeile(count++);
          dtaInv.setContent(rs);
          resp.token.setContent(dtaInv.pKey.nummer.getContent());
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    } else {
      setReturnCode(98);
    }
    return resp;
  }

  /**
   * Umsetzen der Suchbedingungen (Listenart, Datum, Status) in eine SQL-Bedingung.
   */
  private String getWhereKlausel(DtaInvSKey01 skey01) {
    StringBuffer whereKlausel = new StringBuffer();
    if (skey01.listArt.toString().trim().equals(Const.selArt[0])) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumZugang<='").append(skey01.datumBis.toInternalString())
                .append("'" + " and (i.datumAbgang='        ' or i.datumAbgang>'")
                .append(skey01.datumVon.toInternalString()).append("')");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumZugang<='").append(skey01.datumVon.toInternalString())
                .append("'" + " and (i.datumAbgang='        ' or i.datumAbgang>'")
                .append(skey01.datumVon.toInternalString()).append("')");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and (i.datumAbgang='        ' or i.datumAbgang>'")
                .append(skey01.datumVon.toInternalString()).append("')");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumZugang<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    } else if (skey01.listArt.toString().trim().equals(Const.selArt[2])) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumZugang>='").append(skey01.datumVon.toInternalString())
                .append("' and i.datumZugang<='")
                .append(skey01.datumBis.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumZugang='").append(skey01.datumVon.toInternalString())
                .append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and i.datumZugang>='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumZugang<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    } else if (skey01.listArt.toString().trim().equals(Const.selArt[3])) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumAbgang>='").append(skey01.datumVon.toInternalString())
                .append("' and i.datumAbgang<='")
                .append(skey01.datumBis.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumAbgang='").append(skey01.datumVon.toInternalString())
                .append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and i.datumAbgang>='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumAbgang<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    } else if (skey01.listArt.toString().trim().equals("Erfasst")) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumerfassung>='").append(skey01.datumVon.toInternalString())
                .append("' and i.datumerfassung<='")
                .append(skey01.datumBis.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumerfassung='").append(skey01.datumVon.toInternalString())
                .append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and i.datumerfassung>='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumerfassung<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    } else if (skey01.listArt.toString().trim().equals(Const.selArt[5])) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumletzteinvent>='").append(skey01.datumVon.toInternalString())
                .append("'" + " and i.datumletzteinvent<='").append(skey01.datumBis.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumletzteinvent='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and i.datumletzteinvent>='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumletzteinvent<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    } else if (skey01.listArt.toString().trim().equals(Const.selArt[6])) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumstatusaenderung>='").append(skey01.datumVon.toInternalString())
                .append("' and i.datumstatusaenderung<='").append(skey01.datumBis.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumstatusaenderung='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and i.datumstatusaenderung>='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumstatusaenderung<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    }
    if (skey01.status.toString().trim().equals(Const.selStatus[1])) {
      whereKlausel.append(" and i.kzAbgang=' '");
    } else if (skey01.status.toString().trim().equals(Const.selStatus[2])) {
      whereKlausel.append(" and i.kzAbgang='A'");
    } else if (skey01.status.toString().trim().equals(Const.selStatus[3])) {
      whereKlausel.append(" and i.kzAbgang='U'");
    } else if (skey01.status.toString().trim().equals(Const.selStatus[4])) {
      whereKlausel.append(" and i.kzAbgang='L'");
    }
    return whereKlausel.toString();
  }

  private B2DataItem atbqry(B2ByteBuffer b, String opCode) throws Exception {
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlTabReq, this);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlTabResp);
    req.liesDich(b);
    DtaMandantPKey sKey01 = (DtaMandantPKey) req.sKey;
    if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
      ResultSet rs;
      if (opCode.equals("IQRX") || opCode.equals("IQRE")) {
        String where = Methods.getBucKrWhere("", ((DtaMandantPKey) req.sKey).haushalt.toString(),
                true, opCode.equals("IQRE"));
        rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                + resp.getSelectString()
                + " from anltab where mandant=? " + where
                + " and tabname>? "
                + sql.getSelectSuffix("mandant, tabname", resp.zeile.length),
                new Object[]{
                    sKey01.mandant.toString(),
                    B2Convert.fill(req.token.toString().trim(), 8)});
      } else {
        rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                + resp.getSelectString()
                + "from anltab where mandant=? and haushalt=? and tabname>? "
                + sql.getSelectSuffix("mandant, haushalt, tabname", resp.zeile.length),
                new Object[]{
                    sKey01,
                    B2Convert.fill(req.token.toString().trim(), 8)});
      }
      try {
        int count = 0;
        while (count < resp.zeile.length && rs.next()) {
          resp.getZeile(count++).setContent(rs);
          resp.token.setContent(((DtaAnlTab) resp.getZeile(count - 1)).pKey.tabname.toString());
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    } else if (opCode.equals("CNT")) {
      resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
      resp.count.setContent(1);
      int count = 0;
      ResultSet rs = sql.executeQuery("select count(*) from anltab where mandant=? and haushalt=?", new Object[]{sKey01});
      try {
        if (rs.next()) {
          count = rs.getInt(1);
        }
      } finally {
        sql.close(rs);
      }
      ((DtaCountData) resp.getZeile(0)).count.setContent(count);
    } else {
      setReturnCode(98);
    }
    return resp;
  }
	
	/**
	 * Reads one tableau by client, budget and name. Only IANZ is served; other op codes get return
	 * code 98. No row gives code 1, more than one row gives code 99 while the first row is still
	 * returned.
	 */
	private B2DataItem atbget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getAnlTabReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getAnlTabResp);
		req.liesDich(b);
		if (opCode.equals("IANZ")) {
			DtaAnlTabPKey pKey = (DtaAnlTabPKey) req.pKey;
			String query = "select " +
					resp.getSelectString() +
					"from anltab where mandant=? and haushalt=? and tabname=?";
			ResultSet rs = sql.executeQuery(query, pKey );
			try {
				if (rs.next()) {
					resp.setContent(rs);
					// A second row means the key is not unique; the first row stays in the
					// response but the error code is set.
					if (rs.next()) {
						setReturnCode(99);
						setMessageText("Zugriff 'anltab' nicht eindeutig.");
					}
				} else {
					setReturnCode(1);
					setMessageText("Tableau " + pKey.tabname.toString().trim() + " nicht vorhanden.");
				}
			} finally {
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem atbput(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlTabReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlTabResp);
		req.liesDich(b);

		DtaAnlTabPKey pKey = (DtaAnlTabPKey) req.getPKeyZeile(0);
		DtaAnlTabData data = (DtaAnlTabData) req.getDataZeile(0);
		((DtaAnlTabData) resp.data).copyFrom(data);

		// Create and update both require name, description, application ID and tableau type. Only
		// the first missing field is reported, marked with attribute 'X' so the client can
		// highlight it.
		if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
			if (pKey.tabname.isContentEmpty()) {
				setReturnCode(99);
				pKey.tabname.setFAttribut('X');
				setMessageText("Tableau-Name erforderlich.");
				return resp;
			}
			if (data.bezeichnung.isContentEmpty()) {
				setReturnCode(99);
				((DtaAnlTabData) resp.data).bezeichnung.setFAttribut('X');
				setMessageText("Bezeichnung erforderlich.");
				return resp;
			}
			if (data.applid.isContentEmpty()) {
				setReturnCode(99);
				((DtaAnlTabData) resp.data).applid.setFAttribut('X');
				setMessageText("Appl.-ID erforderlich.");
				return resp;
			}
			if (data.applmode.isContentEmpty()) {
				setReturnCode(99);
				((DtaAnlTabData) resp.data).applmode.setFAttribut('X');
				setMessageText("Tableau-Art erforderlich.");
				return resp;
			}
		} else if (opCode.equals("IDEL")) {
			int count = 0;
			// A tableau still referenced as export or dialog tableau by any booking circle must
			// not be deleted; this count blocks the delete further down.
			String where = Methods.getBucKrWhere("", pKey.manHH.haushalt.toString(), false, true, "buckr");
			ResultSet rs = sql.executeQuery("select count(*) from buchungskreise where mandant=? " + where + " and (exporttab=? or dialogtab=?)", new Object[] {pKey.manHH.mandant, pKey.tabname, pKey.tabname});
			try {
				if (rs.next()) count = rs.getInt(1);
			} finally {
				sql.close(rs);
			}
			if (count > 0) {
				setReturnCode(99);
				setMessageText("Das Tableau " + pKey.tabname.toString().trim() + " wird noch in " + count + " Buchungskreisen verwendet.");
				return resp;
			}
		}

		// A duplicate check precedes the insert so an existing tableau is reported as code 99
		// instead of failing in the database.
		if (opCode.equals("IWRT")) {
			String where = Methods.getBucKrWhere("", pKey.manHH.haushalt.toString(), true, true);
			int count = 0;
			ResultSet rs = sql.executeQuery("select count(*) from anltab where mandant=? " + where + " and tabname=? ", new Object[]{pKey.manHH.mandant.toString(), pKey.tabname.toString()});
			try {
				if (rs.next()) count = rs.getInt(1);
			} finally {
				sql.close(rs);
			}
			if (count > 0) {
				setReturnCode(99);
				setMessageText("Tableau " + pKey.tabname.toString().trim() + " existiert bereits.");
				return resp;
			}

			String sqlString = "insert into anltab " + req.getInsertString();
			sql.executeUpdate(sqlString, req);

			setMessageText("Tableau " + pKey.tabname.toString().trim() + " angelegt.");
			journalWorker.add("ATBPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
			// Bumping the cache version after every successful write makes readers of the tableau
			// cache reload; the delete branch also bumps the field cache because the fields go
			// with the tableau.
			incCacheVersion(pKey.getMandant(), ANLTAB_CACHENAME, true);

		} else if (opCode.equals("IUPD")) {
			// The old row is read before the update so the journal entry can record both the
			// previous and the new state.
			B3AbstractDataGroupItem oldData = get("anltab", pKey, data.getClass());
			String sqlString = "update anltab set " + data.getUpdateString() + " where " + pKey.getWhereString();
			int count = sql.executeUpdate(sqlString, data, pKey);
			// An update touching no row means the tableau does not exist; this is reported as code
			// 96 and nothing is journalled or invalidated.
			if (count > 0) {
				setMessageText("Tableau " + pKey.tabname.toString().trim() + " geändert.");
				journalWorker.add("ATBPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
				incCacheVersion(pKey.getMandant(), ANLTAB_CACHENAME, true);
			} else {
				setMessageText("Tableau " + pKey.tabname.toString().trim() + " nicht vorhanden.");
				setReturnCode(96);
			}
		} else if (opCode.equals("IDEL")) {
			sql.executeUpdate("delete from anltab where " + pKey.getWhereString(), pKey);
			setMessageText("Tableau " + pKey.tabname.toString().trim() + " gelöscht.");
			journalWorker.add("ATBPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());

			// The field rows are read before they are deleted so each removed field can still be
			// journalled with its old data.
			List<DtaAnlTabField> atfList = query("anltabfields", pKey.manHH, DtaAnlTabField.class, new B2DataElementItem[]{pKey.tabname}, BuckreisEnum.BUKREISKINDER);
			sql.executeUpdate("delete from anltabfields where mandant=? and haushalt=? and tabname=? ", pKey);
			for(DtaAnlTabField item : atfList) {
				journalWorker.add("ATFPUT", opCode, item.pKey.getMandant(), item.pKey.getBucKr(), userID, item.pKey, item.data, null, 0, "Tableau-Feld " + item.pKey.fieldName.toString().trim() + " gelöscht.");
			}

			incCacheVersion(pKey.getMandant(), ANLTAB_CACHENAME, true);
			incCacheVersion(pKey.getMandant(), ANLTABFIELDS_CACHENAME, true);
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem atfqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlTabFieldsReq, this);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlTabFieldsResp);
		req.liesDich(b);

		DtaAnlTabPKey sKey01 = (DtaAnlTabPKey) req.sKey;
		// The token packs the resume position: characters 0-7 hold the tableau name and 8-12 the
		// field name, matching what each returned row writes back into resp.token below. A token
		// shorter than 13 characters throws here.
		String tabName = req.token.toString().substring(0, 8);
		String fieldName = req.token.toString().substring(8, 13);

		if (opCode.equals("IQRY") || opCode.equals("IQRX")) {
			String where = "";
			ResultSet rs;
			// IQRX limits the budget by the circle filter instead of an exact budget match, so the
			// ordering leaves out the budget column.
			if (opCode.equals("IQRX")) {
				where = Methods.getBucKrWhere("", ((DtaAnlTabPKey) req.sKey).manHH.haushalt.toString(), true, false);
				String selectString = "select " + sql.getSelectPrefix(resp.zeile.length) +
						resp.getSelectString() +
						" from anltabfields where mandant=? " + where + " and tabname=? and fieldname>? " +
						sql.getSelectSuffix("mandant, tabname, fieldname", resp.zeile.length);
				rs = sql.executeQuery(selectString, sKey01.manHH.mandant, sKey01.tabname, fieldName);
			} else if (opCode.equals("IQRY")) {
				String selectString = "select " + sql.getSelectPrefix(resp.zeile.length) +
						resp.getSelectString() +
						"from anltabfields where mandant=? and haushalt=? and tabname=? and fieldname>? " +
						sql.getSelectSuffix("mandant, haushalt, tabname, fieldname", resp.zeile.length);
				rs = sql.executeQuery(selectString, sKey01, fieldName);
			} else {
				String selectString = "select " + sql.getSelectPrefix(resp.zeile.length) +
						resp.getSelectString() +
						"from anltabfields where mandant=? and haushalt=? and (fieldname>? or (fieldname=? and tabname>?))" +
						sql.getSelectSuffix("mandant, haushalt, tabname, fieldname", resp.zeile.length);
				rs = sql.executeQuery(selectString, sKey01.manHH, fieldName, fieldName, tabName);
			}
			try {
				int count;
				// Fills at most as many rows as the response can hold. The token ends up holding
				// the key of the last row sent, so the next request continues after it.
				for (count = 0; count < resp.zeile.length; count++) {
					if (rs.next()) {
						resp.getZeile(count).setContent(rs);
						resp.token.setContent(((DtaAnlTabField) resp.getZeile(count)).pKey.tabKey.tabname.toString() + ((DtaAnlTabField) resp.getZeile(count)).pKey.fieldName.toString());
					} else {
						break;
					}
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}

		} else if (opCode.equals("CNT")) {
			// The count request uses its own response layout with exactly one row carrying the
			// count.
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			resp.count.setContent(1);
			int count = 0;
			ResultSet rs = sql.executeQuery("select count(*) from anltabfields where mandant=? and haushalt=? and tabname=? ", new Object[]{sKey01});
			try {
				if (rs.next()) {
					count = rs.getInt(1);
				}
			} finally {
				sql.close(rs);
			}
			((DtaCountData) resp.getZeile(0)).count.setContent(count);
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	/**
	 * Reads one tableau field by its full key; the result rules match the tableau read: code 1
	 * when absent, 99 when not unique, 98 for other op codes.
	 */
	private B2DataItem atfget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getAnlTabFieldsReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getAnlTabFieldsResp);
		req.liesDich(b);
		if (opCode.equals("IANZ")) {
			DtaAnlTabFieldPKey pKey = (DtaAnlTabFieldPKey) req.pKey;
			String query = "select " +
					resp.getSelectString() +
					"from anltabfields where " + req.pKey.getWhereString();
			ResultSet rs = sql.executeQuery(query, pKey);
			try {
				if (rs.next()) {
					resp.setContent(rs);
					if (rs.next()) {
						setReturnCode(99);
						setMessageText("Zugriff 'anltabfields' nicht eindeutig.");
					}
				} else {
					setReturnCode(1);
					setMessageText("Feld " + pKey.fieldName.toString().trim() + " nicht vorhanden.");
				}
			} finally {
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	/**
	 * Creates, updates or deletes one tableau field. On create without a field name, the next free
	 * generated name is assigned and echoed back in the response.
	 */
	private B2DataItem atfput(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlTabFieldsReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlTabFieldsResp);
		req.liesDich(b);

		DtaAnlTabFieldPKey pKey = (DtaAnlTabFieldPKey) req.getPKeyZeile(0);
		DtaAnlTabFieldData data = (DtaAnlTabFieldData) req.getDataZeile(0);
		((DtaAnlTabField) resp.data).pKey.copyFrom(pKey);
		((DtaAnlTabField) resp.data).data.copyFrom(data);

		if (opCode.equals("IWRT")) {
			String where = Methods.getBucKrWhere("", pKey.tabKey.manHH.haushalt.toString(), true, true);

			// An empty field name asks the server to generate one.
			if (pKey.fieldName.isContentEmpty()) {
				// generate the next free field name: prefix by tableau mode plus a four-digit number
				String fieldPrefix = null;
				// The prefix depends on the tableau's applmode: "Import" gives X, any other value
				// gives Z. If applmode is null the prefix stays null and the generated name starts
				// with "null".
				ResultSet rsTab = sql.executeQuery("select applmode from anltab where " + pKey.tabKey.getWhereString(), pKey.tabKey);
				try {
					if (rsTab.next()) {
						String applmode = rsTab.getString(1);
						if (applmode != null) {
							if (applmode.trim().equals("Import")) fieldPrefix = "X";
							else fieldPrefix = "Z";
						}
					} else {
						setReturnCode(99);
						setMessageText("Anlagen-Tableau " + pKey.tabKey.tabname.toString().trim() + " nicht gefunden.");
						return resp;
					}
				} finally {
					sql.close(rsTab);
				}

				DecimalFormat df = new DecimalFormat("0000");
				int count = 1;
				// Field names are numbered from 1 with the prefix and four digits, e.g. X0001,
				// X0002. Rows are walked in order and the first gap wins: with X0001, X0002, X0004
				// stored the loop stops at X0004 and picks X0003; with no gap the next number
				// after the last is used.
				ResultSet rs = sql.executeQuery("select fieldname from anltabfields where mandant=? " + where +
						" and tabname=? and fieldname like ?", new Object[]{pKey.tabKey.manHH.mandant.toString(), pKey.tabKey.tabname.toString(), fieldPrefix + "%"});
				try {
					while (rs.next()) {
						String fieldName = rs.getString(1);
						if (fieldName != null && !fieldName.equals(fieldPrefix + df.format(count))) break;
						count++;
					}
				} finally {
					sql.close(rs);
				}
				pKey.fieldName.setContent(fieldPrefix + df.format(count));
				((DtaAnlTabField) resp.data).pKey.fieldName.copyFrom(pKey.fieldName);
			}

			// Runs also for names generated above, so a name taken between the scan and this check
			// is still refused before the insert.
			int count = 0;
			ResultSet rs = sql.executeQuery("select count(*) from anltabfields where mandant=? " + where +
					" and tabname=? and fieldname=?", new Object[]{pKey.tabKey.manHH.mandant.toString(), pKey.tabKey.tabname.toString(), pKey.fieldName.toString()});
			try {
				if (rs.next()) {
					count = rs.getInt(1);
				}
			} finally {
				sql.close(rs);
			}
			if (count > 0) {
				setReturnCode(99);
				setMessageText("Tableau-Feld " + pKey.fieldName.toString().trim() + " existiert bereits.");
				return resp;
			}

			String sqlString = "insert into anltabfields " + req.getInsertString();
			sql.executeUpdate(sqlString, req);

			setMessageText("Tableau-Feld " + pKey.fieldName.toString().trim() + " angelegt.");
			journalWorker.add("ATFPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
			((DtaAnlTabField) resp.data).pKey.copyFrom(pKey);
			((DtaAnlTabField) resp.data).data.copyFrom(data);
			incCacheVersion(pKey.getMandant(), ANLTABFIELDS_CACHENAME, true);

		} else if (opCode.equals("IUPD")) {
			B3AbstractDataGroupItem oldData = get("anltabfields", pKey, data.getClass());
			String sqlString = "update anltabfields set " + data.getUpdateString() + " where " + pKey.getWhereString();
			int count = sql.executeUpdate(sqlString, data, pKey);
			if (count > 0) {
				setMessageText("Tableau-Feld " + pKey.fieldName.toString().trim() + " geändert.");
				journalWorker.add("ATFPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
				incCacheVersion(pKey.getMandant(), ANLTABFIELDS_CACHENAME, true);
			} else {
				setMessageText("Tableau-Feld " + pKey.fieldName.toString().trim() + " nicht vorhanden.");
				setReturnCode(96);
			}
		} else if (opCode.equals("IDEL")) {
			sql.executeUpdate("delete from anltabfields where " + pKey.getWhereString(), pKey);
			setMessageText("Tableau-Feld " + pKey.fieldName.toString().trim() + " gelöscht.");
			journalWorker.add("ATFPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
			incCacheVersion(pKey.getMandant(), ANLTABFIELDS_CACHENAME, true);
		} else {
			setReturnCode(98);
		}
		return resp;
	}


	/**
	 * Stores one movement. A validation failure is not thrown on; it returns code 1 with the
	 * message and the name of the offending field so the client can point to it.
	 */
	private B2DataItem bewput(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBewReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBewResp);
		
		req.liesDich(b);
		DtaBewegungen bewegung = (DtaBewegungen) req.getPKeyZeile(0);
		B3DataGroupItem data = req.getDataZeile(0);

		DtaBewegungenPutResponse dtaBewegungenPutResponse = new DtaBewegungenPutResponse();
		try {
			B3DataGroupItem savedValue = saveBewegung(bewegung, data, opCode);
			dtaBewegungenPutResponse.bewegungenPKey.copyFrom(bewegung.pKey);
			dtaBewegungenPutResponse.data.copyFrom(savedValue);
			resp.data.copyFrom(dtaBewegungenPutResponse);
		} catch (FieldValidationException e) {
			setReturnCode(1);
			setMessageText(e.getMessage());
			dtaBewegungenPutResponse.fehlerFeldname.setContent(e.getFieldname());
			resp.data.copyFrom(dtaBewegungenPutResponse);
		}
		return resp;
	}

	private B2DataItem bewqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBewReq, this);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBewResp);
		req.liesDich(b);

		B3DataGroupItem sKey01 = req.sKey;
		// The resume position travels inside the search key under "_bewegungen"; it is copied out
		// and removed so the remaining key holds only the search fields.
		DtaBewegungen token = new DtaBewegungen();
		token.copyFrom(sKey01.getItemByFieldName("_bewegungen"));
		sKey01.deRegister("_bewegungen");

		// IQRY searches by the given key fields starting after the token; IQEX continues from the
		// token alone. Both return at most as many rows as the response holds.
		if (opCode.equals("IQRY")) {

			List<B3DataGroupItem> bewegungen = getBewegungen(sKey01, token, resp.zeile.length);
			for (int i = 0; i < bewegungen.size(); i++)
				resp.getZeile(i).copyFrom(bewegungen.get(i));
			resp.count.setContent(bewegungen.size());
		} else if (opCode.equals("IQEX")) {
			List<B3DataGroupItem> bewegungen = getBewegungen(token, resp.zeile.length);
			for (int i = 0; i < bewegungen.size(); i++)
				resp.getZeile(i).copyFrom(bewegungen.get(i));
			resp.count.setContent(bewegungen.size());
		} else if (opCode.equals("CNT")) {
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			// The response count is set to 1 only when the count query returns a row; otherwise it
			// stays at zero.
			ResultSet rs = sql.executeQuery("select count(*) from bewegungen where " + token.pKey.invPKey.getWhereString() + " and rubrik=?", new Object[]{token.pKey.invPKey, token.pKey.rubrik});
			try {
				if (rs.next()) {
					((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
					resp.count.setContent(1);
				}
			} finally {
				sql.close(rs);
			}
		}
		return resp;
	}

	private B2DataItem bewexp(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		if (opCode.equals("STQY") || opCode.equals("STQM") || opCode.equals("STQA")) {
			req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryBewExpResp);
		} else if (opCode.equals("CNT")) {
			req = MessageFactory.newQryReq(MessageFactory.qryBewExpReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		} else {
			req = MessageFactory.newQryReq(MessageFactory.qryBewExpReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryBewExpResp);
		}
		req.liesDich(b);
		B3DataGroupItem rowValueSource = req.sKey;
		DtaBewegungen dtaBewegungen = new DtaBewegungen();
		dtaBewegungen.copyFrom(rowValueSource.getItemByFieldName("_bewegungen"));
		rowValueSource.deRegister("_bewegungen");
		String statement = "";
		if (opCode.equals("IQRY") || opCode.equals("STQY") || opCode.equals("STQM") || opCode.equals("STQA")) {
			// paging token: nummer|rubrik|lfdnr of the last row delivered
			String[] token = req.token.toString().trim().split("\\|", -1);
			String tokenNummer = token.length > 0 ? token[0] : "";
			String tokenRubrik = token.length > 1 ? token[1] : "";
			String sTokenLfdnr = token.length > 2 ? token[2] : "";
			int tokenLfdnr = Integer.MAX_VALUE;
			if (!sTokenLfdnr.isEmpty())
				try {
					tokenLfdnr = Integer.valueOf(sTokenLfdnr);
				} catch (Exception e) {
					B2Protocol.getInstance().error(e);
				}
			this.sql.beginTransaction();
			try {
				List<DtaBewegungen> bewegungen = new ArrayList<>();
				Map<String, String> invInfos = new HashMap<>();
				ResultSet rs = null;
				if (opCode.equals("STQY") || opCode.equals("STQM") || opCode.equals("STQA")) {
					DtaMandantPKey pKey = (DtaMandantPKey) req.sKey;
					setInvNumFormatter(pKey);
					String modus = " ";
					if (opCode.equals("STQM")) {
						modus = "M";
					} else if (opCode.equals("STQA")) {
						modus = "A";
					}
					if (pKey.haushalt.toString().equals("0000")) {
						statement = "select " +
								this.sql.getSelectPrefix(resp.zeile.length) +
								dtaBewegungen.getSelectString("b") +
								", i.bezeichnung, i.haupttyp, i.untertyp " +

								" from bewegungen b " +
								"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
								"where b.mandant=? and (b.nummer>? or (b.nummer=? and (b.rubrik>? or (b.rubrik=? and b.lfdnr<?)))) " +
								"and exists (select 1 from stapel s where s.mandant=b.mandant and s.nummer=b.nummer and s.userid=? and modus=?) " +
								this.sql.getSelectSuffix("i.nummer asc, b.rubrik asc, b.lfdnr desc", resp.zeile.length);
						rs = this.sql.executeQuery(statement, new Object[] { pKey.mandant, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), B2Convert.fill(userID, 50), modus });
					} else {
						statement = "select " +
								this.sql.getSelectPrefix(resp.zeile.length) +
								dtaBewegungen.getSelectString("b") +
								", i.bezeichnung, i.haupttyp, i.untertyp " +

								" from bewegungen b " +
								"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
								"where b.mandant=? and b.haushalt=? and (b.nummer>? or (b.nummer=? and (b.rubrik>? or (b.rubrik=? and b.lfdnr<?)))) " +
								"and exists (select 1 from stapel s where s.mandant=b.mandant and s.nummer=b.nummer and s.userid=? and modus=?) " +
								this.sql.getSelectSuffix("i.nummer asc, b.rubrik asc, b.lfdnr desc", resp.zeile.length);
						rs = this.sql.executeQuery(statement, new Object[] { pKey, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), B2Convert.fill(userID, 50), modus });
					}
				} else {
					DtaInvSKey01 skey01 = (DtaInvSKey01) req.sKey;
					setInvNumFormatter(skey01.manHH);
					DtaUser dtaUser = getPermUser(skey01.manHH.mandant.getContent(), userID);
					StringBuffer whereKlausel = new StringBuffer(((DtaInvSKey01) req.sKey).whereKlausel.toString().trim());
					String[] templateRange = Methods.getTemplateRange();
					String musWhere = "and (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "')";
					if (whereKlausel.toString().indexOf(musWhere) == -1)
						whereKlausel.append(getOrgWhere(userID, dtaUser, skey01.manHH, true));
					whereKlausel.append(getWhereKlausel(skey01));
					String perm = " and (select max(p_online) from permissions where userid = ? and (mandant=' ' or mandant='' or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt)) and buckr=(select max(buckr) from permissions where userid = ? and (mandant=' ' or mandant='' or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt))))>0 ";
					String userid = dtaUser.pKey.userid.toString().trim();
					if (skey01.listArt.toString().trim().equals("Änderung")) {
						if (skey01.manHH.haushalt.toString().equals("0000")) {
							statement = "select " +
									this.sql.getSelectPrefix(resp.zeile.length) +
									dtaBewegungen.getSelectString("bb") +
									", i.bezeichnung, i.haupttyp, i.untertyp " +

									" from (select distinct mandant, haushalt, nummer from historie where mandant=? " +
									getHisWhere(skey01) + " and text2 <> '" + B2Convert.fill("", 50) + "')" +
									" h left outer join bewegungen bb on h.mandant=bb.mandant and h.haushalt=bb.haushalt and h.nummer=bb.nummer " +
									"left outer join inventar_view i on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer " +
									skey01.joinKlausel.getContent().trim() +
									" where bb.mandant=? and (bb.nummer>? or (bb.nummer=? and (bb.rubrik>? or (bb.rubrik=? and bb.lfdnr<?)))) " +
									whereKlausel.toString().trim() + perm +
									this.sql.getSelectSuffix("i.nummer asc, bb.rubrik asc, bb.lfdnr desc", resp.zeile.length);
							rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, skey01.manHH.mandant, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), userid, userid });
						} else {
							statement = "select " +
									this.sql.getSelectPrefix(resp.zeile.length) +
									dtaBewegungen.getSelectString("bb") +
									", i.bezeichnung, i.haupttyp, i.untertyp " +

									" from (select distinct mandant, haushalt, nummer from historie where mandant=? and haushalt=? " +
									getHisWhere(skey01) + " and text2 <> '" + B2Convert.fill("", 50) + "')" +
									" h left outer join bewegungen bb on h.mandant=bb.mandant and h.haushalt=bb.haushalt and h.nummer=bb.nummer " +
									"left outer join inventar_view i on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer " +
									skey01.joinKlausel.getContent().trim() +
									" where bb.mandant=? and bb.haushalt=? and (bb.nummer>? or (bb.nummer=? and (bb.rubrik>? or (bb.rubrik=? and bb.lfdnr<?)))) " +
									whereKlausel.toString().trim() + perm +
									this.sql.getSelectSuffix("i.nummer asc, bb.rubrik asc, bb.lfdnr desc", resp.zeile.length);
							rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH, skey01.manHH, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), userid, userid });
						}
					} else if (skey01.manHH.haushalt.toString().equals("0000")) {
						statement = "select " +
								this.sql.getSelectPrefix(resp.zeile.length) +
								dtaBewegungen.getSelectString("b") +
								", i.bezeichnung, i.haupttyp, i.untertyp " +

								" from bewegungen b " +
								"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
								"where b.mandant=? and (b.nummer>? or (b.nummer=? and (b.rubrik>? or (b.rubrik=? and b.lfdnr<?)))) " +
								whereKlausel.toString().trim() + perm +
								this.sql.getSelectSuffix("i.nummer asc, b.rubrik asc, b.lfdnr desc", resp.zeile.length);
						rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), userid, userid });
					} else {
						statement = "select " +
								this.sql.getSelectPrefix(resp.zeile.length) +
								dtaBewegungen.getSelectString("b") +
								", i.bezeichnung, i.haupttyp, i.untertyp " +

								" from bewegungen b " +
								"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
								"where b.mandant=? and b.haushalt=? and (b.nummer>? or (b.nummer=? and (b.rubrik>? or (b.rubrik=? and b.lfdnr<?)))) " +
								whereKlausel.toString().trim() + perm +
								this.sql.getSelectSuffix("i.nummer asc, b.rubrik asc, b.lfdnr desc", resp.zeile.length);
						rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), userid, userid });
					}
				}
				try {
					while (bewegungen.size() < resp.zeile.length && rs.next()) {
						DtaBewegungen bewegung = new DtaBewegungen();
						bewegung.setContent(rs);
						bewegungen.add(bewegung);
						invInfos.put(getInvKeyString(bewegung.pKey.invPKey), rs.getString("bezeichnung") + ";" + rs.getString("haupttyp") + ";" + rs.getString("untertyp"));
					}
				} finally {
					this.sql.close(rs);
				}
				DtaInvData dtaInvData = new DtaInvData();
				B2DataElementStringItem invBez = new B2DataElementStringItem(dtaInvData.bez.extLen());
				int count = 0;
				for (DtaBewegungen bewegung : bewegungen) {
					String hutyp = invInfos.get(getInvKeyString(bewegung.pKey.invPKey));
					if (hutyp == null)
						throw new RuntimeException("Kein hutyp zu Bewegung " + getInvKeyString(bewegung.pKey.invPKey) + " gefunden.");
					String[] s = hutyp.split(";", -1);
					if (s.length < 3)
						throw new RuntimeException("Hutyp zu Bewegung " + getInvKeyString(bewegung.pKey.invPKey) + " falsches Format: " + hutyp + "*");
					invBez.setContent(s[0]);
					dtaInvData.hauptTyp.setContent(s[1]);
					dtaInvData.unterTyp.setContent(s[2]);
					Map<String, DtaFreeItem> fiDefs = getFiDefs(bewegung.pKey.invPKey.manHH, dtaInvData.hauptTyp, dtaInvData.unterTyp, bewegung.pKey.rubrik);
					DtaBewColValue dtaBewColValue = new DtaBewColValue();
					B3DataGroupItem rowValue = new B3DataGroupItem();
					rs = this.sql.executeQuery("select " + dtaBewColValue.getSelectString() + " from bewcolvalue where " +
							bewegung.pKey.getWhereString(), new Object[] { bewegung.pKey });
					try {
						while (rs.next()) {
							dtaBewColValue = new DtaBewColValue();
							dtaBewColValue.setContent(rs);
							DtaFreeItem dtaFreeItem = fiDefs.get(dtaBewColValue.pKey.name.getContent().trim());
							if (dtaFreeItem == null)
								continue;
							B2DataElementItem dataItem = FreeItem.createDataItem(dtaFreeItem);
							dataItem.fromCompareString(dtaBewColValue.data.value.toExternalString());
							rowValue.registerItem(dtaFreeItem.pKey.name.toString(), dataItem);
						}
					} finally {
						this.sql.close(rs);
					}
					DtaBewegungen resultBewegung = new DtaBewegungen();
					resultBewegung.copyFrom(bewegung);
					rowValue.registerItem("_DTA_BEWEGUNGEN_", resultBewegung);
					rowValue.registerItem("_INV_BEZ_", invBez);
					resp.getZeile(count++).copyFrom(rowValue);
					resp.count.setContent(count);
					resp.token.setContent(resultBewegung.pKey.invPKey.nummer.toString().trim() + "|" + resultBewegung.pKey.rubrik.toString().trim() + "|" + resultBewegung.pKey.lfdnr.toString().trim());
				}
				this.sql.commit();
			} catch (Exception e) {
				this.sql.rollback();
				throw e;
			}
		} else if (opCode.equals("CNT")) {
			try {
				DtaInvSKey01 skey01 = (DtaInvSKey01) req.sKey;
				setInvNumFormatter(skey01.manHH);
				DtaUser dtaUser = getPermUser(skey01.manHH.mandant.getContent(), userID);
				StringBuffer whereKlausel = new StringBuffer(((DtaInvSKey01) req.sKey).whereKlausel.toString().trim());
				String[] templateRange = Methods.getTemplateRange();
				String musWhere = "and (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "')";
				if (whereKlausel.toString().indexOf(musWhere) == -1)
					whereKlausel.append(getOrgWhere(userID, dtaUser, skey01.manHH, true));
				whereKlausel.append(getWhereKlausel(skey01));
				String perm = " and (select max(p_online) from permissions where userid = ? and (mandant=' ' or mandant='' or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt)) and buckr=(select max(buckr) from permissions where userid = ? and (mandant=' ' or mandant='' or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt))))>0 ";
				String userid = dtaUser.pKey.userid.toString().trim();
				ResultSet rs = null;
				if (skey01.listArt.toString().trim().equals("Änderung")) {
					whereKlausel.append(getHisWhere(skey01));
					if (skey01.manHH.haushalt.toString().equals("0000")) {
						statement = "select count(distinct bb.nummer) " +
								" from historie h left outer join bewegungen bb on h.mandant=bb.mandant and h.haushalt=bb.haushalt and h.nummer=bb.nummer " +
								" left outer join inventar_view i on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer " +
								skey01.joinKlausel.getContent().trim() +
								" where bb.mandant=? " + whereKlausel.toString().trim() + perm + " and h.text2 <> '" + B2Convert.fill("", 50) + "' ";
						rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, userid, userid });
					} else {
						statement = "select count(distinct bb.nummer) " +
								" from historie h left outer join bewegungen bb on h.mandant=bb.mandant and h.haushalt=bb.haushalt and h.nummer=bb.nummer " +
								" left outer join inventar_view i on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer " +
								skey01.joinKlausel.getContent().trim() +
								" where bb.mandant=? and bb.haushalt=? " + whereKlausel.toString().trim() + perm + " and h.text2 <> '" + B2Convert.fill("", 50) + "' ";
						rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, skey01.manHH.haushalt, userid, userid });
					}
				} else if (skey01.manHH.haushalt.toString().equals("0000")) {
					statement = "select count(*) from bewegungen b " +
							"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
							"where b.mandant=? " +
							whereKlausel.toString().trim() + perm;
					rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, userid, userid });
				} else {
					statement = "select count(*) from bewegungen b " +
							"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
							"where b.mandant=? and b.haushalt=? " +
							whereKlausel.toString().trim() + perm;
					rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, skey01.manHH.haushalt, userid, userid });
				}
				try {
					if (rs.next()) {
						resp.count.setContent(1);
						((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
					}
				} finally {
					this.sql.close(rs);
				}
			} catch (Exception e) {
				this.sql.rollback();
				throw e;
			}
		}
		return resp;
	}

	private String getInvKeyString(DtaInvPKey pkey) {
		return pkey.manHH.getMandant() + ";" + pkey.manHH.getBucKr() + ";" + pkey.nummer.toString();
	}

	private B2DataItem bewget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getBewKReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getBewKResp);
		req.liesDich(b);
		if (opCode.equals("IANZ")) {
			DtaBewegungen dtaBewegungen = getBewegungKopf((DtaBewegungenPKey) req.pKey);
			if (dtaBewegungen == null) {
				setReturnCode(1);
				setMessageText("Bewegung nicht vorhanden.");
			} else {
				resp.data.copyFrom(dtaBewegungen);
			}
		}
		return resp;
	}

	/**
	 * Abrufen von Infos
	 */
	private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(
				MessageFactory.getAnlReq, this);
		B3MessageGetResponse resp = MessageFactory
				.newGetResp(MessageFactory.getAnlResp);
		req.liesDich(b);

		if (!opCode.equals("INUM")) {
			setReturnCode(98);
			return resp;
		}

		// Get Configuration Parameter
		B2DataElementStringItem configParams = (B2DataElementStringItem) req.pKey
				.getItemByFieldName("configParams");

		// Prepare Properties
		Properties properties = new Properties();
		String config = B2Utils.decompress(configParams.getContent().trim());
		properties.load(new StringReader(config));

		// Prüfen, ob der Nummenkreis im Suchschlüssel angegeben ist
		String anlNumKreisStart = properties.getProperty("anlNumKreisStart",
				null);
		String anlNumKreisEnde = properties.getProperty("anlNumKreisEnde", null);

		if (anlNumKreisStart == null || anlNumKreisStart.trim().length() == 0
				|| anlNumKreisEnde == null
				|| anlNumKreisEnde.trim().length() == 0) {
			setReturnCode(0);
			return resp;
		}

		// Prepare Parameters
		DtaMandantPKey manHH = (DtaMandantPKey) req.pKey
				.getItemByFieldName("manHH");
		B2DataElementStringItem applid = (B2DataElementStringItem) req.pKey
				.getItemByFieldName("applid");
		B2DataElementStringItem fieldNameItem = (B2DataElementStringItem) req.pKey
				.getItemByFieldName("incKeyPartFieldName");
		B2DataElementStringItem fixedKeyPart = (B2DataElementStringItem) req.pKey
				.getItemByFieldName("fixedKeyPart");
		B2DataElementItem incKeyPart = (B2DataElementItem) req.pKey
				.getItemByFieldName(fieldNameItem.toString());
		B2DataElementItem lastAnlID = (B2DataElementItem) req.pKey
				.getItemByFieldName("lastAnlID");

		String lastAnlKey = null;
		if (lastAnlID != null)
			lastAnlKey = lastAnlID.toString();

		if (fixedKeyPart != null && incKeyPart != null) {
			incKeyPart.fromExternalString(anlNumKreisStart);
			anlNumKreisStart = fixedKeyPart.toString() + incKeyPart.toString();

			incKeyPart.fromExternalString(anlNumKreisEnde);
			anlNumKreisEnde = fixedKeyPart.toString() + incKeyPart.toString();

			if (lastAnlKey != null) {
				lastAnlKey = fixedKeyPart.toString() + lastAnlKey;
			}
		}

		ResultSet rs;
		if (lastAnlKey == null) {
			rs = sql
					.executeQuery(
							"select max(anlkey) from inventar where aapplid=? and mandant=? and anlkey>=? and anlkey<=?",
							new Object[] {
									applid.toString(),
									manHH.mandant,
									B2Convert.fill(anlNumKreisStart,
											40),
									B2Convert.fill(anlNumKreisEnde, 40) });
		} else {
			rs = sql
					.executeQuery(
							"select max(anlkey) from inventar "
									+ "where aapplid=? and mandant=? and anlkey>=? and anlkey<=? and anlkey>?",
							new Object[] {
									applid.toString(),
									manHH.mandant,
									B2Convert.fill(anlNumKreisStart,
											40),
									B2Convert.fill(anlNumKreisEnde, 40),
									lastAnlKey });
		}
		try {
			if (rs.next()) {
				String anlkey = rs.getString(1);
				if (anlkey == null) {
					if (lastAnlKey == null) {
						B2DataElementStringItem item = new B2DataElementStringItem(
								40);
						item.fromExternalString(anlNumKreisStart);
						resp.data.registerItem("anlkey", item);
						return resp;
					}
					anlkey = lastAnlKey;
				}

				// Inc-Wert extrahieren
				try {
					if (fixedKeyPart != null) {
						anlkey = anlkey.substring(fixedKeyPart.extLen());
					}
					String result = Methods.incNumericSuffix(anlkey);

					// Leading charachter setzen
					if (result != null && fixedKeyPart != null) {
						int d = result.trim().length() - anlkey.trim().length();
						result = fixedKeyPart + result.substring(d);
					}

					/*
					 * Fehlerfall: Wenn die aktuelle Anlagennummer bereits an der
					 * letzten Stelle angekommen ist, dann wird eine leere Nummer
					 * zurückgegeben.
					 */
					if (result == null) {
						B2DataElementStringItem item = new B2DataElementStringItem(
								40);
						item.fromExternalString("");
						resp.data.registerItem("anlkey", item);
					} else if (result.compareTo(anlNumKreisEnde) > 0) {
						setMessageText("Keine freie Anlagennummer im Nummernkreis ["
								+ properties.getProperty("anlNumKreisStart", "?")
								+ "-"
								+ properties.getProperty("anlNumKreisEnde", "?")
								+ "] vorhanden.");
						setReturnCode(1);
					} else {
						B2DataElementStringItem item = new B2DataElementStringItem(
								40);
						item.fromExternalString(result);
						resp.data.registerItem("anlkey", item);
					}
				} catch (Exception e) {
					setMessageText("Keine freie Anlagennummer im Nummernkreis ["
							+ anlNumKreisStart + "-" + anlNumKreisEnde
							+ "] vorhanden.");
					setReturnCode(1);
				}
				return resp;
			} else {
				setReturnCode(98);
				return resp;
			}
		} finally {
			sql.close(rs);
		}
	}

	@SuppressWarnings("resource")
	private B2DataItem getFile(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(
				MessageFactory.getFileReq, this);
		B3MessageGetResponse resp = MessageFactory
				.newGetResp(MessageFactory.getFileResp);
		req.liesDich(b);

		if (!opCode.equals("GET")) {
			setReturnCode(98);
			return resp;
		}

		// Vorhandene Parameter besorgen
		DtaFileRequest fileRequest = (DtaFileRequest) req.pKey;
		DtaFileResponse fileResponse = (DtaFileResponse) resp.data;

		// Position parsen
		long pos;
		try {
			pos = Integer.valueOf(fileRequest.pos.toString().trim()).intValue();
		} catch (NumberFormatException nfe) {
			pos = 0;
		}

		// Size parsen
		long size;
		try {
			size = Integer.valueOf(fileRequest.size.toString().trim())
					.intValue();
		} catch (NumberFormatException nfe) {
			size = 0;
		}

		// Nur die Anlagen-Beschreibungen unter /anlbu ausliefern
		Path anlbuDir = new File("/anlbu").toPath().toAbsolutePath().normalize();
		if (!new File(fileRequest.fileName.toString().trim()).toPath().toAbsolutePath().normalize().startsWith(anlbuDir))
			throw new IOException("Ungültiger Dateiname " + fileRequest.fileName.toString().trim() + ".");

		// Datei erzeugen
		InputStream is;
		is = Methods.class.getResourceAsStream(fileRequest.fileName.toString()
				.trim());
		if (is != null) {
			if (size == 0) {
				B2Protocol.getInstance().severe(
						"Resource-Name: " + fileRequest.fileName.toString().trim());
				long len = 0;
				byte[] data = new byte[32767];
				while (len != -1) {
					len = is.read(data);
					if (len != -1) {
						size += len;
					}
				}
				B2Protocol.getInstance().severe("Resource-Größe: " + size);
				is.close();
				is = Methods.class.getResourceAsStream(fileRequest.fileName.toString()
						.trim());
			}
		} else {
			File file = new File(fileRequest.fileName.toString().trim());
			if (!file.exists()) {
				setMessageText("Datei " + file.toString() + " nicht gefunden.");
				setReturnCode(1);
				return resp;
			}
			is = new FileInputStream(file);
			if (size == 0) {
				B2Protocol.getInstance().severe("Dateiname: " + fileRequest.fileName.toString().trim());
				size = file.length();
				B2Protocol.getInstance().severe("Dateigröße: " + size);
			}
		}

		B2Protocol.getInstance().severe(pos + "/" + size);
		is.skip(pos);
		try {
			byte[] data = new byte[32767];
			int len = is.read(data);
			if (len != -1) {
				fileResponse.data.setByteContent(data, len);
				pos += len;
			}
		} finally {
			is.close();
		}
		fileResponse.pos.setContent(pos + "");
		fileResponse.size.setContent(size + "");
		return resp;
	}

	/**
	 * Reorganisieren von ganzen Informationstabelle
	 */
	private B2DataItem reorg(B2ByteBuffer b, String opCode, String userID)
			throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(
				MessageFactory.qryInvReq, this);
		B3MessageQryResponse resp = MessageFactory
				.newQryResp(MessageFactory.qryCountResp);
		req.liesDich(b);
		DtaMandantPKey pKey = ((DtaInvSKey01) req.sKey).manHH;

		ResultSet rs;
		if (opCode.equals("RINV")) {

			DtaInv oldDtaInv = new DtaInv();
			// Kopf-Infos
			if (req.token.isContentEmpty()) {
				// Journal
				String s = "Reorganisation der Inventargüter gestartet.";
				journalWorker.add("REORG", opCode, pKey.getMandant(),
						pKey.getBucKr(), userID, 0, s);
			}

			// Inventarnummer-Format setzen
			setInvNumFormatter(pKey);

			// Inventar lesen
			B2Protocol.getInstance().startTimer(Level.INFO,
					"Lese 100 Sätze...");
			if (pKey.haushalt.toString().equals("0000")) {
				rs = sql.executeQuery(
						"select "
								+ sql.getSelectPrefix(100)
								+ oldDtaInv.getSelectString()
								+ "from inventar_view where (mandant=? "
								+ ((DtaInvSKey01) req.sKey).whereKlausel
										.toString().trim() + ") and nummer>? "
								+ sql.getSelectSuffix("mandant, nummer", 100),
						new Object[] { pKey.mandant,
								B2Convert.fill(req.token.toString().trim(), 30) });
			} else {
				rs = sql.executeQuery(
						"select "
								+ sql.getSelectPrefix(100)
								+ oldDtaInv.getSelectString()
								+ "from inventar_view where ("
								+ pKey.getWhereString()
								+ ((DtaInvSKey01) req.sKey).whereKlausel
										.toString().trim() + ") and nummer>? "
								+ sql.getSelectSuffix("mandant, haushalt, nummer", 100),
						new Object[] { pKey,
								B2Convert.fill(req.token.toString().trim(), 30) });
			}
			try {

				User user = getUser(pKey.mandant.toString().trim(), userID);

				// Daten übertragen
				int count = 0;
				while (count < 100 && rs.next()) {
					try {
						// Satz einlesen
						oldDtaInv = new DtaInv();
						oldDtaInv.setContent(rs);
						// Jetzt folgt das Reorg
						DtaInv dtaInv = new DtaInv();
						dtaInv.copyFrom(oldDtaInv);

						if (oldDtaInv.data.abinummer.isContentEmpty() &&
								reorgInventar(user, dtaInv.pKey,
										dtaInv.data, false)) {
							writeHistorie("IUPD", null, dtaInv.pKey,
									dtaInv.data, oldDtaInv.data, user,
									"Reorg", null, null, null);
						}

						// Nummer aufgehen
						resp.token.setContent(dtaInv.pKey.nummer.toString());
						count++;
					} catch (Exception e) {
						// Fehler
						B2Protocol.getInstance().error(e);
						B2Protocol.getInstance().severe(e.getMessage());
						setReturnCode(99);
						setMessageText("Reorg. abgebrochen. " + e.getMessage());
						journalWorker.add("REORG", opCode, pKey.getMandant(),
								pKey.getBucKr(), userID, getReturnCode(),
								getMessageText());
					}
				}
				resp.count.setContent(count);

				// In erster Response-Zeile Anzahl speichern
				((DtaCountData) resp.getZeile(0)).count.setContent(count);
			} catch (Exception e) {
				B2Protocol.getInstance().error(e);
				setMessageText(e.toString());
				setReturnCode(99);
			} finally {
				sql.close(rs);
				B2Protocol.getInstance().stopTimer(Level.INFO,
						"Lese 100 Sätze...");
			}
		}

		// Reorg abgebrochen
		else if (opCode.equals("RCNC")) {
			String s = "Reorganisation der Inventargüter abgebrochen.";
			journalWorker.add("REORG", opCode, pKey.getMandant(),
					pKey.getBucKr(), userID, 0, s);
		}

		// Reorg beendet
		else if (opCode.equals("REND")) {
			String s = "Reorganisation der Inventargüter beendet.";
			journalWorker.add("REORG", opCode, pKey.getMandant(),
					pKey.getBucKr(), userID, 0, s);
		}

		// Unbekannter Opcode
		else
			setReturnCode(98);
		return resp;
	}

	private boolean reorgInventar(User user, DtaInvPKey key,
			DtaInvData data, boolean isRefresh) throws Exception {
		B2Protocol.getInstance().startTimer(Level.INFO,
				"  Reorg Inventar: " + key.nummer.getContent());
		try {
			// Alte Struktur sichern für späteren Vergleich
			DtaInvData oldInvData = new DtaInvData();
			oldInvData.copyFrom(data);

			// Reorg-Layer aufrufen
			cleanMusterData(key, data);

			reorgBewegungsFelder(user, key, data);

			updateFormelFelder(user, key, data, null, true);

			if ( updateMusterFelder(key, data)) {
				// evtl. verändert? dann nochmal neu formaten
				updateFormelFelder(user, key, data, null, true);
			}

			updateSuchFelder(key, data);

			reorgFoto(key, data);

			// Ändern nur mit entsprechender Berechtigung
			if (!checkBerechtigungInventar(user.getUserid(), key, data))
				return false;

			// validate Informationdata and write journal
			if (!validateInvData(user, key, data, null, null, "REORG", false)) {
				if ( isRefresh ) {
					throw new Exception ( getMessageText() );
				}

				journalWorker.add("REORG", "RINV",
						key.manHH.getMandant(), key.manHH.getBucKr(),
						user.getUserid(), 1, key.nummer.toString().trim()
								+ ": " + getMessageText());
				return false;
			}

			// Datenveränderungen speichern
			if (!data.isContentEqual(oldInvData)) {
				// Fremdschlüssel nicht mit aktualisieren
				data.fremdschluessel.setDbFieldName(null);

				sql.executeUpdate(
						"update inventar set " + data.getUpdateString()
								+ " where mandant=? and haushalt=? and nummer=? ",
						new Object[] { data, key });

				// Bei Musteränderungen Cache erneuern
				if (Methods.isInTemplateRange(key.nummer.toString())) {
					incCacheVersion(key.manHH.getMandant(),
							"MusterCache", true);
				}
				return true;
			}
		} finally {
			B2Protocol.getInstance().stopTimer(Level.INFO,
					"  Reorg Inventar: " + key.nummer.getContent());
		}

		return false;
	}

	/**
	 * Inventarmuster lesen
	 */
	private B2DataItem musqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(
				MessageFactory.qryMusReq, this);
		B3MessageQryResponse resp = MessageFactory
				.newQryResp(MessageFactory.qryInvResp);
		req.liesDich(b);

		// Nummerntyp für Inventarnummerformatieren besorgen
		DtaUTypePKey skey01 = (DtaUTypePKey) req.sKey;
		setInvNumFormatter(skey01.hauptTypeKey.manHH);

		// Inventarmuster lesen
		if (opCode.equals("IQRY")) {
			String token = req.token.toString().trim();
			if (token.length() == 0)
				token = " ";

			String[] templateRange = Methods.getTemplateRange();
			ResultSet rs = sql
					.executeQuery(
							"select "
									+ sql.getSelectPrefix(resp.zeile.length)
									+ resp.getSelectString()
									+ "from inventar_view where mandant=? and haushalt=? and"
									+ " haupttyp=? and untertyp=? and UPPER(bezeichnung)>? and nummer>='"
									+ templateRange[0]
									+ "' and nummer<='"
									+ templateRange[1]
									+ "'"
									+ sql.getSelectSuffix("bezeichnung",
											resp.zeile.length),
							new Object[] { req.sKey, token });
			try {
				int count = 0;
				while (count < resp.zeile.length && rs.next()) {
					resp.getZeile(count).setContent(rs);
					resp.token
							.setContent(((DtaInv) resp.getZeile(count)).data.bez
									.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		}

		// unbekannter Op-Code
		else
			setReturnCode(98);
		return resp;
	}

	private B2DataItem zlstqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		ResultSet rs;

		// Standardzählliste lesen
		if (opCode.equals("IQRY")) {
			req = MessageFactory.newQryReq(MessageFactory.qryZlstReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryZlstResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaGangPKey) req.sKey).abikey.manHH);

			rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
					+ resp.getSelectString() + " from zaehlliste where "
					+ req.sKey.getWhereString() + " and nummer>?  "
					+ sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr, nummer", resp.zeile.length), new Object[] {
					req.sKey, B2Convert.fill(req.token.toString().trim(), 30) });
			try {
				int count = 0;
				while (count < resp.zeile.length && rs.next()) {
					resp.getZeile(count).setContent(rs);
					resp.token
							.setContent(((DtaZaehlListe) resp.getZeile(count)).pKey.nummer
									.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		}

		// Zählliste lesen über Fremdschlüssel
		else if (opCode.equals("IQRF")) {
			req = MessageFactory.newQryReq(MessageFactory.qryZlstByFremdReq,
					this);
			resp = MessageFactory.newQryResp(MessageFactory.qryZlstResp);
			req.liesDich(b);
			DtaZaehlListe skey01 = (DtaZaehlListe) req.sKey;
			setInvNumFormatter(skey01.pKey.gangkey.abikey.manHH);

			// Informationen lesen
			rs = sql.executeQuery("select "
					+ sql.getSelectPrefix(resp.zeile.length)
					+ resp.getSelectString()
					+ " from zaehlliste where "
					+ skey01.pKey.gangkey.getWhereString()
					+ " and fremdschluessel=? and nummer>? "
					+ sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr, nummer",
							resp.zeile.length), new Object[] {
					skey01.pKey.gangkey, skey01.data.fremdschluessel,
					B2Convert.fill(req.token.toString() , 30) });
			try {
				int count = 0;
				while (count < resp.zeile.length && rs.next()) {
					DtaZaehlListe dtaZl = ((DtaZaehlListe) resp.getZeile(count));
					dtaZl.setContent(rs);
					resp.token.setContent(dtaZl.pKey.nummer.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		}

		// Zahl der Gebäude in einer Liste
		else if (opCode.equals("CNTI")) {
			req = MessageFactory.newQryReq(MessageFactory.qryZlstReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			rs = sql.executeQuery(
					"select count(*) from zaehlliste where mandant=? and haushalt=? and istgebaeude<>?",
					new Object[] { ((DtaGangPKey) req.sKey).abikey.manHH,
							B2Convert.fill("", 10)});
			try {
				if (rs.next()) {
					((DtaCountData) resp.getZeile(0)).count.setContent(rs
							.getInt(1));
					resp.count.setContent(1);
				}
			} finally {
				sql.close(rs);
			}
		}

		// Zahl der Einträge ohne Gebäudekennung in einer Liste
		else if (opCode.equals("CNTS")) {
			req = MessageFactory.newQryReq(MessageFactory.qryZlstReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			rs = sql.executeQuery(
					"select count(*) from zaehlliste where mandant=? and haushalt=? and istgebaeude=?",
					new Object[] { ((DtaGangPKey) req.sKey).abikey.manHH,
							B2Convert.fill("", 10)});
			try {
				if (rs.next()) {
					((DtaCountData) resp.getZeile(0)).count.setContent(rs
							.getInt(1));
					resp.count.setContent(1);
				}
			} finally {
				sql.close(rs);
			}
		}

		// unbekannter Opcode
		else
			setReturnCode(98);
		return resp;
	}

	/**
	 * Handles count-list writes. IWRT records or changes a count, BEME stores only the remark, and
	 * IDEL/IUPD remove a count. Any other opcode returns code 98 with no database change.
	 * Validation failures return code 99 and mark the offending field with 'X'.
	 */
	private B2DataItem zlstput(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putZlstReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putZlstResp);

		req.liesDich(b);
		// The number formatter depends on manHH and has to be set before any number is turned into
		// message text.
		setInvNumFormatter(((DtaZaehlListePKey) (req.getPKeyZeile(0))).gangkey.abikey.manHH);

		DtaZaehlListePKey pKey = (DtaZaehlListePKey) (req.getPKeyZeile(0));
		DtaZaehlListeData data = (DtaZaehlListeData) (req.getDataZeile(0));

		// The checks apply only when an actual building is entered. An IWRT with an empty
		// istgebaeude goes through unchecked and is reported as a deleted count.
		if (opCode.equals("IWRT") && !data.istgebaeude.isContentEmpty()) {
			// A quantity of zero is refused only for items without a target building. Items that
			// have a target location may be recorded with quantity 0.
			if (data.sollgebaeude.isContentEmpty() && data.istmenge.isContentZero()) {
				data.istmenge.setFAttribut('X');
				setMessageText("gezählte Menge erforderlich.");
				setReturnCode(99);
				resp.data.copyFrom(data);
				return resp;
			}

			//prüfen, ob eine Mengeneinheit angegeben wurde
			if (data.einheit.isContentEmpty()) {
				data.einheit.setFAttribut('X');
				setMessageText("Mengeneinheit erforderlich.");
				setReturnCode(99);
				resp.data.copyFrom(data);
				return resp;
			}
		}

		if (opCode.equals("IWRT")) {
			ResultSet rs = sql.executeQuery("select " + data.getSelectString() + " from zaehlliste where "
					+ pKey.getWhereString(), new Object[]{pKey});
			try {
				if (rs.next()) {
					//        update zaehlliste
					DtaZaehlListeData oldZlData = new DtaZaehlListeData();
					oldZlData.setContent(rs);
					int count = sql.executeUpdate(
							"update zaehlliste " + 
									"set " + data.getUpdateString() + " " +
									"where " + pKey.getWhereString(),
							new Object[]{data, pKey});
					// Exactly one row must match the primary key. Any other count is reported as a
					// save failure.
					if (count != 1) {
						setMessageText("Daten zu Inventar " + pKey.nummer.toString().trim() + " konnten nicht gespeichert werden.");
						setReturnCode(99);
						return resp;
					}

					//        update inventartmp
					DtaInvTmpData invData = new DtaInvTmpData();
					ResultSet rsInv = sql.executeQuery("select " + invData.getSelectString() + " from inventartmp where "
							+ pKey.getWhereString(), new Object[]{pKey});
					try {
						// inventartmp is updated only if a row exists for the key. A missing row
						// is not an error.
						if (rsInv.next()) {
							invData.setContent(rsInv);

							invData.gebaeude.copyFrom(data.istgebaeude);
							invData.etage.copyFrom(data.istetage);
							invData.raum.copyFrom(data.istraum);
							invData.menge.copyFrom(data.istmenge);
							invData.einheit.copyFrom(data.einheit);

							if (sql.executeUpdate(
									"update inventartmp " +
											"set " + invData.getUpdateString() + " where "
											+ pKey.getWhereString(),
									new Object[]{invData, pKey}) != 1) {
								setMessageText("Update-Fehler.");
								setReturnCode(1);
								return resp;
							}
						}
					} finally {
						sql.close(rsInv);
					}

					resp.data.copyFrom(data);

					String invNummer;
					// Numbers starting with a backslash are left out of the user message.
					if (pKey.nummer.toString().startsWith(String.valueOf('\\'))) {
						invNummer = "";
					} else {
						invNummer = pKey.nummer.toString().trim() + " ";
					}
					if (data.istgebaeude.isContentEmpty()) {
						setMessageText("Erfassung für Inventargut " + invNummer + "gelöscht.");
					} else if (oldZlData.istgebaeude.isContentEmpty()) {
						setMessageText("Inventargut " + invNummer + "erfasst.");
					} else {
						setMessageText("Inventargut " + invNummer + "geändert.");
					}
				} else {
					//        insert zaehlliste
					DtaZaehlListe dtaZl = new DtaZaehlListe();
					dtaZl.pKey.copyFrom(pKey);
					dtaZl.data.copyFrom(data);

					//Neueintrag eintragen
					if (sql.executeUpdate(
							"insert into zaehlliste " + dtaZl.getInsertString(),
							new Object[]{dtaZl}) != 1) {
						setMessageText("Daten zu Inventar " + pKey.nummer.toString().trim() + " konnten nicht gespeichert werden.");
						setReturnCode(99);
						return resp;
					}

					if (pKey.nummer.toString().startsWith(String.valueOf('\\'))) {
						setMessageText("Inventargut erfasst.");
					} else {
						setMessageText("Inventargut " + pKey.nummer.toString() + " erfasst.");
					}

					resp.data.copyFrom(data);
				}
			} finally {
				sql.close(rs);
			}
		} else if (opCode.equals("BEME")) {
			resp.data.copyFrom(data);
			if (sql.executeUpdate(
					"update zaehlliste " +
							"set " + data.bemerkung2.getDbFieldName() + "=?, " + data.userid.getDbFieldName() + "=?, " + data.zeitstempel.getDbFieldName() + "=? " +
							"where " + pKey.getWhereString(),
					new Object[]{data.bemerkung2, data.userid, data.zeitstempel, pKey}) != 1) {
				setMessageText("Bemerkung zu Inventar " + pKey.nummer.toString().trim() + " konnte nicht gespeichert werden.");
				setReturnCode(99);
				return resp;
			}

			if (data.bemerkung2.isContentEmpty()) {
				setMessageText("Bemerkung zu Inventar " + pKey.nummer.toString().trim() + " gelöscht.");
			} else {
				setMessageText("Bemerkung zu Inventar " + pKey.nummer.toString().trim() + " gespeichert.");
			}
		} else if (opCode.equals("IDEL") || opCode.equals("IUPD")) {
			ResultSet rsZl = sql.executeQuery("select " + data.getSelectString() + " from zaehlliste where "
					+ pKey.getWhereString(), new Object[]{pKey});

			try {
				if (rsZl.next()) {
					//        gibt es eine Raumliste für den Soll-Raum?
					data.setContent(rsZl);

					DtaRaumListePKey dtaRlPKey = new DtaRaumListePKey();
					dtaRlPKey.gangkey.copyFrom(pKey.gangkey);
					dtaRlPKey.gebaeude.copyFrom(data.sollgebaeude);
					dtaRlPKey.etage.copyFrom(data.solletage);
					dtaRlPKey.raum.copyFrom(data.sollraum);
					ResultSet rs = sql.executeQuery("select count(*) from raumliste where "
							+ dtaRlPKey.getWhereString(), new Object[]{dtaRlPKey});
					try {
						// If a room list exists for the target room, the row is kept with its
						// target values and only the counted values are reset. Otherwise the whole
						// row is deleted.
						if (rs.next() && rs.getInt(1) > 0) {
							// dann zählen nur die soll-Werte
							data.istgebaeude.setContent("");
							data.istetage.setContent("");
							data.istraum.setContent("");
							data.istmenge.setContent(0L);
							data.zeitstempel.setContent("");
							data.userid.setContent("");

							// withFoto stays set only if at least one photo exists for the item in
							// inventarfoto.
							if (data.withFoto.getContent()) {
								// mindestens ein Foto vorhanden?
								DtaInvPKey invPKey = new DtaInvPKey();
								invPKey.manHH.copyFrom(pKey.gangkey.abikey.manHH);
								invPKey.nummer.copyFrom(pKey.nummer);
								ResultSet rsInvFoto = sql.executeQuery("select count(*) from inventarfoto where "
										+ invPKey.getWhereString(), new Object[]{invPKey});
								try {
									if (rsInvFoto.next() && rsInvFoto.getInt(1) == 0) {
										data.withFoto.setContent(false);
									}
								} finally {
									sql.close(rsInvFoto);
								}
							}

							int count = sql.executeUpdate(
									"update zaehlliste " +
											"set " + data.getUpdateString() + " " +
											"where " + pKey.getWhereString(),
									new Object[]{data, pKey});
							if (count == 0) {
								setMessageText("Daten zu Inventar " + pKey.nummer.toString().trim() + " konnten nicht gelöscht werden.");
								setReturnCode(99);
								return resp;
							}
						} else {
							int count = sql.executeUpdate(
									"delete from zaehlliste where " + pKey.getWhereString(),
									new Object[]{pKey});
							if (count == 0) {
								setMessageText("Daten zu Inventar " + pKey.nummer.toString().trim() + " konnten nicht gelöscht werden.");
								setReturnCode(99);
								return resp;
							}
						}

						// The temporary inventory and photo rows are removed without checking the
						// row count; zero deleted rows are accepted.
						sql.executeUpdate("delete from inventartmp where " + pKey.getWhereString(), new Object[]{pKey});
						sql.executeUpdate("delete from inventarfototmp where " + pKey.getWhereString(), new Object[]{pKey});

						resp.data.copyFrom(data);
						if (pKey.nummer.toString().startsWith(String.valueOf('\\'))) {
							setMessageText("Erfassung für Inventargut gelöscht.");
						} else {
							setMessageText("Erfassung für Inventargut " + pKey.nummer.toString().trim() + " gelöscht.");
						}

					} finally {
						sql.close(rs);
					}
				} else {
					//        insert zaehlliste
					DtaZaehlListe dtaZl = new DtaZaehlListe();
					dtaZl.pKey.copyFrom(pKey);
					dtaZl.data.copyFrom(data);

					//Neueintrag eintragen
					if (sql.executeUpdate("insert into zaehlliste " + dtaZl.getInsertString(), new Object[]{dtaZl}) != 1) {
						setMessageText("Daten zu Inventar " + pKey.nummer.toString().trim() + " konnten nicht gespeichert werden.");
						setReturnCode(99);
						return resp;
					}

					setMessageText("Inventargut " + pKey.nummer.toString() + " erfasst.");

					resp.data.copyFrom(data);
				}
			} finally {
				sql.close(rsZl);
			}
		} else {
			setReturnCode(98);
			return resp;
		}

		//update raumliste... wenn es noch keiner gemacht hat
		DtaRaumListePKey dtaRlPKey = new DtaRaumListePKey();
		dtaRlPKey.gangkey.copyFrom(pKey.gangkey);
		if (data.sollgebaeude.isContentEmpty()) {
			dtaRlPKey.gebaeude.copyFrom(data.istgebaeude);
			dtaRlPKey.etage.copyFrom(data.istetage);
			dtaRlPKey.raum.copyFrom(data.istraum);
		} else {
			dtaRlPKey.gebaeude.copyFrom(data.sollgebaeude);
			dtaRlPKey.etage.copyFrom(data.solletage);
			dtaRlPKey.raum.copyFrom(data.sollraum);
		}
		// The status changes only from 0 to 1, so only the first activity in a room can mark its
		// aisle list as started.
		if (sql.executeUpdate("update raumliste set status=1 where " + dtaRlPKey.getWhereString() + " and status=0",
				new Object[]{dtaRlPKey}) > 0) {
			//update gangliste wenn dadurch die erste Raumstätigkeit für den Gang erfolgt
			sql.executeUpdate("update gangliste set status=1 where " + dtaRlPKey.gangkey.getWhereString() + " and status=0",
					new Object[]{dtaRlPKey.gangkey});
		}

		// All three caches are bumped after every successful write. Early returns on errors skip
		// this step.
		incCacheVersion(((DtaZaehlListePKey) (req.getPKeyZeile(0))).getMandant(), ZAEHLLISTE_CACHENAME, true);
		incCacheVersion(((DtaZaehlListePKey) (req.getPKeyZeile(0))).getMandant(), GANGLISTE_CACHENAME, true);
		incCacheVersion(((DtaZaehlListePKey) (req.getPKeyZeile(0))).getMandant(), RAUMLISTE_CACHENAME, true);

		return resp;
	}

	/**
	 * Answers the two result-list queries. IQRY pages through single result rows. IQRH pages
	 * through summary lines that each cover up to 50 inventory numbers. Any other opcode sets
	 * return code 98 and returns null.
	 */
	private B2DataItem elstqry(B2ByteBuffer b, String opCode) throws Exception {

		if (opCode.equals("IQRY")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryElstReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryElstResp);

			req.liesDich(b);

			DtaErgListeSKey01 sKey01 = (DtaErgListeSKey01) (req.sKey);
			setInvNumFormatter(sKey01.abikey.manHH);

			// The token is the inventory number, padded to the field length of invNummerVon,
			// followed by a 3-character gangnr. For a length of 10, characters 0-9 are the number
			// and 10-12 are the gangnr.
			int invNumLen = sKey01.invNummerVon.intLen();
			String token = req.token.toString();
			String nummer = token.substring(0, invNumLen);
			String gangnr = token.substring(invNumLen, invNumLen + 3);

			ResultSet rs = sql.executeQuery(
					"select " +
							sql.getSelectPrefix(resp.zeile.length) +
							resp.getSelectString() + " " +
							"from ergebnisliste where " + sKey01.abikey.getWhereString() + " " +
							"and nummer>=? " +
							"and nummer<=? " +
							"and (nummer>? or (nummer=? and gangnr>?)) " +
							sql.getSelectSuffix("mandant, haushalt, abinummer, nummer, gangnr", resp.zeile.length),

					new Object[]{sKey01.abikey,
							sKey01.invNummerVon.toString().trim(),
							sKey01.invNummerBis,
							B2Convert.fill(nummer, 30),
							B2Convert.fill(nummer, 30),
							gangnr});

			try {
				int count = 0;
				while (count < resp.zeile.length && rs.next()) {
					resp.getZeile(count).setContent(rs);

					DtaErgListePKey pKey = ((DtaErgListe) resp.getZeile(count)).pKey;
					// The token always holds the number and gangnr of the last row copied, in the
					// same layout the request splits up above.
					resp.token.setContent(pKey.nummer.getContent() + pKey.gangnr.getContent());

					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}

			return resp;
		}

		if (opCode.equals("IQRH")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHElstReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHElstResp);

			req.liesDich(b);
			setInvNumFormatter(((DtaAbiStammPKey) req.sKey).manHH);

			DtaErgListe dtaErgListe = new DtaErgListe();
			// Each response line sums up to 50 result rows. The query therefore fetches
			// zeile.length * 50 rows; with 10 response lines that is up to 500 rows.
			int maxPackCount = 50;

			ResultSet rs = sql.executeQuery(
					"select " +
							sql.getSelectPrefix(resp.zeile.length * maxPackCount) +
							dtaErgListe.getSelectString() + " " +
							"from ergebnisliste where " +
							req.sKey.getWhereString() + " " +
							"and nummer>? " +
							"and gangnr=? " +
							sql.getSelectSuffix("mandant, haushalt, abinummer, nummer", resp.zeile.length * maxPackCount),

					new Object[]{req.sKey, B2Convert.fill(req.token.toString(), 30), "999"});

			try {
				int count = 0, packCount = 0;

				DtaErgListeSKey01 sKey01 = new DtaErgListeSKey01();
				sKey01.abikey.copyFrom(req.sKey);

				while (count < resp.zeile.length && rs.next()) {
					dtaErgListe.setContent(rs);

					// A new pack starts here. invNummerBis is cleared so that the check after the
					// loop can tell the last pack is still open.
					if (packCount == 0) {
						sKey01.invNummerVon.copyFrom(dtaErgListe.pKey.nummer);
						sKey01.invNummerBis.setContent("");
						sKey01.fertig.setContent(0);
						sKey01.unbearbeitet.setContent(0);
					}

					// An empty chkfertig counts the row as unbearbeitet; anything else counts it
					// as fertig.
					if (dtaErgListe.data.chkfertig.isContentEmpty()) {
						sKey01.unbearbeitet.setContent(sKey01.unbearbeitet.getContent() + 1);
					} else {
						sKey01.fertig.setContent(sKey01.fertig.getContent() + 1);
					}

					packCount++;
					// A full pack of 50 closes on the current number and becomes one response
					// line. The token moves to that number, so the next request continues after
					// it.
					if (packCount >= maxPackCount) {
						sKey01.invNummerBis.copyFrom(dtaErgListe.pKey.nummer);
						packCount = 0;
						resp.getZeile(count).copyFrom(sKey01);
						resp.token.setContent(dtaErgListe.pKey.nummer.toInternalString());
						count++;
					}
				}

				// This flushes a last, partly filled pack, for example the 20 rows left over from
				// 120 rows. If no row was read, invNummerVon stays empty and no line is added.
				if (!sKey01.invNummerVon.isContentEmpty() && sKey01.invNummerBis.isContentEmpty()) {
					sKey01.invNummerBis.copyFrom(dtaErgListe.pKey.nummer);
					resp.getZeile(count).copyFrom(sKey01);
					resp.token.setContent(dtaErgListe.pKey.nummer.toInternalString());
					count++;
				}

				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}

			return resp;
		}

		setReturnCode(98);
		return null;
	}

	/**
	 * Supportete Operationen: TAKE, IUPD
	 **/
	private B2DataItem elstput(B2ByteBuffer b, String opCode, String userID) throws Exception
	{
		B3MessagePutRequest req  = MessageFactory.newPutReq(MessageFactory.putElstReq,this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putElstResp);
		req.liesDich(b);

		if (opCode.equals("IUPD"))
		{
			setInvNumFormatter(((DtaErgListePKey)req.getPKeyZeile(0)).abikey.manHH);
			if (sql.executeUpdate("update ergebnisliste set "+req.getDataZeile(0).getUpdateString()+" where "+req.getPKeyZeile(0).getWhereString(),
				new Object[] {req.getDataZeile(0), req.getPKeyZeile(0)})!=1)
			{
				setMessageText("Update-Fehler.");
				setReturnCode(1);
				return resp;
			}
			setMessageText("Ergebnis für Inventar "+((DtaErgListePKey)req.getPKeyZeile(0)).nummer.toString().trim()+" geändert.");
			resp.data.copyFrom(req.getDataZeile(0));
		}
		else if (opCode.equals("TAKE"))
		{
			setInvNumFormatter(((DtaErgListePKey)req.getPKeyZeile(0)).abikey.manHH);
			DtaErgListePKey dtaElPKey = (DtaErgListePKey)req.getPKeyZeile(0);
			// Aktuelles Inventar lesen
			DtaInv inv = new DtaInv();
			inv.pKey.manHH.copyFrom(dtaElPKey.abikey.manHH);
			inv.pKey.nummer.copyFrom(dtaElPKey.nummer);
			ResultSet rsInv=sql.executeQuery("select "+inv.data.getSelectString()+" from inventar_view where "+inv.pKey.getWhereString(), new Object[] {inv.pKey});
			try
			{
				if (rsInv.next())
					inv.data.setContent(rsInv);
				else
				{
					setReturnCode(1);
					setMessageText("Inventar nicht gefunden.");
					return resp;
				}
				// Schlüssel der bisherigen Inventur-Zuordnung des Inventars
				DtaErgListePKey dtaOrigElPKey = (DtaErgListePKey)dtaElPKey.clone();
				dtaOrigElPKey.abikey.abinummer.copyFrom(inv.data.abinummer);
				// Bisherige Zuordnung ignorieren
				if (!dtaOrigElPKey.abikey.abinummer.isContentEmpty())
				{
					if (sql.executeUpdate("update ergebnisliste set chkignore='X' where "+dtaOrigElPKey.getWhereString(), new Object[] {dtaOrigElPKey})==1)
					{
						// Kennzeichen zurücksetzen
						sql.executeUpdate("update ergebnisliste set chkfertig=' ', chkauswahl=' ' where mandant=? and haushalt=? and abinummer=? and nummer=?",
							new Object[] {dtaOrigElPKey.abikey, dtaOrigElPKey.nummer});
						// Ist-Daten (gangnr 999) leeren
						sql.executeUpdate("update ergebnisliste set gebaeude=' ', etage=' ', raum=' ', menge=0, einheit=' ', zeitstempel=' ', userid=' ' where mandant=? and haushalt=? and abinummer=? and gangnr='999' and nummer=?",
							new Object[] {dtaOrigElPKey.abikey, dtaOrigElPKey.nummer});
					}
				}
				// Neue Zuordnung aktivieren
				if (sql.executeUpdate("update ergebnisliste set chkignore=' ' where "+dtaElPKey.getWhereString(), new Object[] {dtaElPKey})==1)
				{
					// Bezeichnung und Ort des Inventars in den Soll-Datensatz (gangnr 000) übernehmen
					sql.executeUpdate("update ergebnisliste set bezeichnung=?, gebaeude=?, etage=?, raum=?, menge=?, einheit=? where mandant=? and haushalt=? and abinummer=? and gangnr='000' and nummer=?",
						 new Object[] {inv.data.bez, inv.data.gebaeude, inv.data.etage, inv.data.raum, inv.data.menge, inv.data.einheit,  dtaElPKey.abikey, dtaElPKey.nummer});
					// Kennzeichen zurücksetzen
					sql.executeUpdate("update ergebnisliste set chkfertig=' ', chkauswahl=' ' where mandant=? and haushalt=? and abinummer=? and nummer=?",
						new Object[] {dtaElPKey.abikey, dtaElPKey.nummer});
					// Fremdschlüssel auf die übrigen Positionen setzen
					sql.executeUpdate("update ergebnisliste set fremdschluessel=? where mandant=? and haushalt=? and abinummer=? and nummer=? and gangnr<>'000' and gangnr<>'999'",
						 new Object[] {inv.data.fremdschluessel, dtaElPKey.abikey, dtaElPKey.nummer});
					// Ist-Daten (gangnr 999) leeren
					sql.executeUpdate("update ergebnisliste set gebaeude=' ', etage=' ', raum=' ', menge=0, einheit=' ', zeitstempel=' ', userid=' ' where mandant=? and haushalt=? and abinummer=? and gangnr='999' and nummer=?",
						 new Object[] {dtaElPKey.abikey, dtaElPKey.nummer});
				}
				else
				{
					setReturnCode(1);
					setMessageText("Soll-Datensatz der Inventur "+dtaElPKey.abikey.abinummer.toString()+" nicht gefunden.");
					return resp;
				}
				// Inventur-Zuordnung im Inventar ändern
				DtaInvData newData = (DtaInvData)inv.data.clone();
				newData.abinummer.copyFrom(dtaElPKey.abikey.abinummer);
				newData.fremdschluessel.setDbFieldName(null);
				if (sql.executeUpdate("update inventar set "+newData.getUpdateString()+" where "+inv.pKey.getWhereString(), new Object[] {newData,inv.pKey})!=1)
				{
					setReturnCode(1);
					setMessageText("Inventur-Zuordnung konnte nicht geändert werden.");
					return resp;
				}
				// Historie
				User user =getUser(inv.pKey.manHH.mandant.toString().trim(),userID);
				writeHistorie("IUPD",null,inv.pKey,newData,inv.data,user,"",null,null,null);
			}
			finally
			{
				sql.close(rsInv);
			}
			incCacheVersion(dtaElPKey.abikey.manHH.getMandant(),ZAEHLLISTE_CACHENAME,true);
		}
		else setReturnCode(98);

		return resp;
	}

	/** Datei eines Wartungspakets im Dump-Verzeichnis des Mandanten **/
	private File getDumpFile(String mandant, String dateiname) throws ServiceException
	{
		String dumpDir = serverProperties.getProperty("DumpDir","../dump");
		Path baseDir = new File(dumpDir).toPath().toAbsolutePath().normalize();
		Path mandantDir = baseDir.resolve(mandant).normalize();
		Path filePath = mandantDir.resolve(dateiname).normalize();
		if (!mandantDir.startsWith(baseDir) || !filePath.startsWith(mandantDir) || filePath.equals(mandantDir))
			throw new ServiceException("Ungültiger Dateiname "+dateiname+".");
		return new File(dumpDir+"/"+mandant+"/"+dateiname);
	}

	/** Beendete Support-Packager-Threads ohne Fehler aus der Liste entfernen **/
	private void checkSupportPackagerThreads()
	{
		synchronized(supportPackagerThreads)
		{
			List<String> delList = null;
			for (Map.Entry<String, Thread> entry : supportPackagerThreads.entrySet())
				if (entry.getValue() != null && entry.getValue().isAlive())
					continue;
				else
				{
					Throwable throwable = B2UncaughtExceptionHandler.getInstance().getException(entry.getValue());
					if (throwable == null)
					{
						if (delList == null) delList = new ArrayList<>();
						delList.add(entry.getKey());
					}
				}
			if (delList != null) for (String key : delList) supportPackagerThreads.remove(key);
		}
	}

	/** "Wartungspaket - Übersicht"
	 * Supportete Operationen: IQRY
	 *
	 * Wartungspakete (*.zip) aus dem Dump-Verzeichnis des Mandanten mit Namen
	 * nach dem Token aufsteigend sortiert zurückgeben (1000 Stk. pro Response).
	 **/
	private B2DataItem suppqry(B2ByteBuffer b, String opCode) throws Exception
	{
		B3MessageQryRequest req=MessageFactory.newQryReq(MessageFactory.qrySupportPackagesReq,this);
		B3MessageQryResponse resp=MessageFactory.newQryResp(MessageFactory.qrySupportPackagesResp);
		req.liesDich(b);
		if (opCode.equals("IQRY"))
		{
			String mandant = ((DtaSupportPackageRequest)req.sKey).mandant.toString();
			File dumpDir=new File(serverProperties.getProperty("DumpDir","../dump")+"/"+mandant.trim());
			// Dump-Dir anlegen falls noch nicht vorhanden
			if (!dumpDir.exists())
			{
				if (!dumpDir.mkdirs())
					throw new ServiceException("Verzeichnis "+dumpDir+" kann nicht angelegt werden.");
			}
			// Verzeichnis vorhanden
			else if (dumpDir.isDirectory())
			{
				// Passende Dateien holen
				File[] supportFiles = dumpDir.listFiles(new FilenameFilter()
				{
					public boolean accept(File dir, String name)
					{
						return name.matches(".*\\.[zZ][iI][pP]");
					}
				});
				// Dateien sortieren
				Arrays.sort(supportFiles,new Comparator<File>()
				{
					public int compare(File o1, File o2)
					{
						return o1.getName().compareTo(o2.getName());
					}
				});
				// Nur Dateien nach dem Token übernehmen
				int actRecord = 0;
				for (File actFile : supportFiles)
				{
					if (req.token.isContentEmpty() || req.token.getContent().trim().compareTo(actFile.getName()) < 0)
					{
						// Support-Package erzeugen
						DtaSupportPackage dtaSupportPackage=null;
						String fehlermeldung = null;
						try
						{
							dtaSupportPackage = SupportPackager.createDtaSupportPackageFromZip(mandant, actFile);
							// Altes Format
							if (dtaSupportPackage == null)
								dtaSupportPackage = SupportPackager.createDtaSupportPackageOldStyle(mandant, actFile);
						}
						catch (Throwable t)
						{
							fehlermeldung = t.getMessage();
						}
						finally
						{
							// Fallback aus den Dateiattributen
							if (dtaSupportPackage == null)
							{
								dtaSupportPackage = SupportPackager.createDtaSupportPackageFromFileAttr(mandant, actFile);
								if (fehlermeldung != null)
									dtaSupportPackage.kommentar.setContent(dtaSupportPackage.kommentar.getContent()+" ("+fehlermeldung+")");
							}
						}
						resp.getZeile(actRecord++).copyFrom(dtaSupportPackage);
						resp.count.setContent(actRecord);
						resp.token.setContent(actFile.getName());
					}
					if (actRecord >= 1000) break;
				}
			}
			// Pfad ist kein Verzeichnis
			else
				setReturnCode(98);
		}
		return resp;
	}

	/** "Wartungspaket"
	 * Supportete Operationen: DWGT, EXPO, EXPC, IDEL, IMPO, STAT, IMPC
	 *
	 * Opcode DWGT
	 * => jeweils einen Teil der Daten der Datei laden
	 *
	 * Opcode EXPO
	 * => Hintergrund-Worker zum Erstellen starten
	 * => kann "Server busy" zurückgeben
	 *
	 * Opcode IDEL
	 * => Datei löschen
	 *
	 * Opcode IMPO
	 * => Hintergrund-Worker zum Einspielen starten
	 * => kann "Server busy" zurückgeben
	 *
	 * Opcode STAT
	 * => Status abfragen
	 *
	 * Opcode EXPC, IMPC
	 * => Hintergrund-Worker abbrechen
	 **/
	private B2DataItem suppget(B2ByteBuffer b, String opCode, String userID) throws Exception
	{
		B3MessageGetRequest req=null;
		B3MessageGetResponse resp=null;
		if (opCode.equals("DWGT"))
		{
			req=MessageFactory.newGetReq(MessageFactory.getDownloadSuppReq,this);
			resp=MessageFactory.newGetResp(MessageFactory.getDownloadSuppResp);
			req.liesDich(b);
			DtaDownloadSuppRequest dtaDownloadSuppRequest = (DtaDownloadSuppRequest)req.pKey;
			DtaDownloadSuppResponse dtaDownloadSuppResponse = (DtaDownloadSuppResponse)resp.data;
			File file = getDumpFile(dtaDownloadSuppRequest.dtaSupportPackage.targetManHH.getMandant().trim(),
					dtaDownloadSuppRequest.dtaSupportPackage.dateiname.toString().trim());
			// Prüfziffer nur bei Pos==0 ermitteln
			if (dtaDownloadSuppRequest.pos.isContentEmpty() || dtaDownloadSuppRequest.pos.toString().trim().equals("0"))
				dtaDownloadSuppResponse.pruefziffer.fromExternalString(Methods.getPruefzifferFromFile(file));
			// Dateigröße mitliefern
			dtaDownloadSuppResponse.size.fromExternalString(""+file.length());
			// Datei ab Position lesen
			long pos = Long.parseLong(dtaDownloadSuppRequest.pos.getContent().trim());
			FileInputStream fis = new FileInputStream(file);
			fis.skip(pos);
			try
			{
				byte[] daten=new byte[32767];
				int len = fis.read(daten);
				if (len != -1)
					dtaDownloadSuppResponse.daten.setByteContent(daten, len);
			}
			finally
			{
				fis.close();
			}
		}
		else if (opCode.equals("IMPO"))
		{
			req=MessageFactory.newGetReq(MessageFactory.getSupportPackageReq,this);
			resp=MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage = (DtaSupportPackage)req.pKey;
			// Das Paket muss im Dump-Verzeichnis des Mandanten liegen
			getDumpFile(dtaSupportPackage.targetManHH.getMandant().trim(), dtaSupportPackage.dateiname.toString().trim());
			// Thread starten
			synchronized(supportPackagerThreads)
			{
				String journalMessage = ""; // Text für das Journal
				Thread t;
				checkSupportPackagerThreads();
				t = supportPackagerThreads.get(dtaSupportPackage.targetManHH.mandant.toString().trim());
				if (t!=null && t.isAlive())
				{
					setMessageText("Es wird bereits ein Wartungspaket erstellt oder eingespielt.");
					journalMessage = getMessageText();
					setReturnCode(99); // Server busy
				}
				else
				{
					// Konfiguration besorgen
					String dumpDir = serverProperties.getProperty("DumpDir","../dump")+"/"+dtaSupportPackage.targetManHH.getMandant().trim();
					String schema = serverProperties.getProperty("dbSchema");
					if (schema == null && sql.getDataBaseType().equals("Oracle"))
						schema = sql.getSchema();
					// Worker-Thread erzeugen und starten
					t = new Thread(
					  new SupportPackager(dtaSupportPackage, dumpDir, sql, schema, serverProperties.getProperty("Kai_dbScriptDir", "/db")+"/create.sql")
					);
					B2UncaughtExceptionHandler.getInstance().setHandler(t);
					supportPackagerThreads.put(dtaSupportPackage.targetManHH.mandant.toString().trim(), t);
					t.start();
					setMessageText("Wartungspaket eingespielt.");
					journalMessage = "Wartungspaket wird eingespielt.";
				}
				journalWorker.add("SUPPPUT", opCode, dtaSupportPackage.targetManHH.mandant.getContent(),
				null,userID,getReturnCode(),journalMessage);
			}
			resp.data.copyFrom(dtaSupportPackage);
		}
		else if (opCode.equals("EXPO"))
		{
			req=MessageFactory.newGetReq(MessageFactory.getSupportPackageReq,this);
			resp=MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage = (DtaSupportPackage)req.pKey;
			// Neue Datei initialisieren
			Date d = new Date();
			String datum = new SimpleDateFormat("yyyyMMdd").format(d);
			String uhrzeit = new SimpleDateFormat("HHmmss").format(d);
			dtaSupportPackage.version.fromExternalString("02.03"+Methods.getImplVersion());
			dtaSupportPackage.userPKey.userid.fromExternalString(userID);
			dtaSupportPackage.resourceid.fromExternalString(""); // resourceid bleibt beim Erstellen leer
			dtaSupportPackage.dateiname.fromExternalString("Kai-02.03_"+userID+"_"+
								datum+"-"+uhrzeit+"_"+dtaSupportPackage.targetManHH.mandant.toString().trim()+"_SPS.zip");
			dtaSupportPackage.datum.setContent(datum);
			dtaSupportPackage.uhrzeit.fromExternalString(uhrzeit.substring(0, 2)+":"+uhrzeit.substring(2, 4)+":"+uhrzeit.substring(4));
			// Das Paket muss im Dump-Verzeichnis des Mandanten entstehen
			getDumpFile(dtaSupportPackage.targetManHH.getMandant().trim(), dtaSupportPackage.dateiname.toString().trim());
			// Thread starten
			synchronized(supportPackagerThreads)
			{
				String journalMessage = ""; // Text für das Journal
				Thread t;
				checkSupportPackagerThreads();
				t = supportPackagerThreads.get(dtaSupportPackage.targetManHH.mandant.toString().trim());
				if (t!=null && t.isAlive())
				{
					setMessageText("Es wird bereits ein Wartungspaket erstellt oder eingespielt.");
					journalMessage = getMessageText();
					setReturnCode(99); // Server busy
				}
				else
				{
					// Konfiguration besorgen
					String dumpDir = serverProperties.getProperty("DumpDir","../dump")+"/"+dtaSupportPackage.targetManHH.getMandant().trim();
					String logDir = serverProperties.getProperty("LogDir","../logs");
					String iniDir = serverProperties.getProperty("IniDir","../ini");
					String schema = serverProperties.getProperty("dbSchema");
					if (schema == null && sql.getDataBaseType().equals("Oracle"))
						schema = sql.getSchema();
					// Worker-Thread erzeugen und starten
					t = new Thread(
					  new SupportPackager(dtaSupportPackage, dumpDir, logDir, iniDir, sql, schema,
							  serverProperties.getProperty("Kai_dbScriptDir", "/db")+"/create.sql")
					);
					B2UncaughtExceptionHandler.getInstance().setHandler(t);
					supportPackagerThreads.put(dtaSupportPackage.targetManHH.mandant.toString().trim(), t);
					t.start();
					setMessageText("Wartungspaket erstellt.");
					journalMessage = "Wartungspaket wird erstellt.";
				}
				journalWorker.add("SUPPPUT", opCode, dtaSupportPackage.targetManHH.mandant.getContent(),
				null,userID,getReturnCode(),journalMessage);
			}
			resp.data.copyFrom(dtaSupportPackage);
		}
		else if (opCode.equals("IDEL"))
		{
			req=MessageFactory.newGetReq(MessageFactory.getSupportPackageReq,this);
			resp=MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage = (DtaSupportPackage)req.pKey;
			File file = getDumpFile(dtaSupportPackage.targetManHH.getMandant().trim(),
					dtaSupportPackage.dateiname.toString().trim());
			if (file.delete())
				setMessageText("Wartungspaket gelöscht.");
			else
			{
				setReturnCode(96);
				setMessageText("Datei "+file.getName()+" kann nicht gelöscht werden.");
			}
		}
		else if (opCode.equals("STAT"))
		{
			req=MessageFactory.newGetReq(MessageFactory.getSupportPackageReq,this);
			resp=MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage = (DtaSupportPackage)req.pKey;
			synchronized(supportPackagerThreads)
			{
				Thread t = supportPackagerThreads.get(dtaSupportPackage.targetManHH.mandant.toString().trim());
				if (t != null)
				{
					Throwable throwable = B2UncaughtExceptionHandler.getInstance().getException(t);
					if (throwable != null)
					{
						if (throwable.getCause() != null)
							setMessageText(throwable.getCause().getMessage());
						else
							setMessageText(throwable.getMessage());
						supportPackagerThreads.remove(dtaSupportPackage.targetManHH.mandant.toString().trim());
						setReturnCode(1);
						t.interrupt();
						journalWorker.add("SUPPGET",opCode,dtaSupportPackage.targetManHH.mandant.getContent(),
							null,userID,getReturnCode(),getMessageText());
					}
					else if (t!=null && t.isAlive())
						setReturnCode(0);
					else
					{
						supportPackagerThreads.remove(dtaSupportPackage.targetManHH.mandant.toString().trim());
						String mandant;
						if (dtaSupportPackage.dateiname.isContentEmpty())
						{
							mandant=dtaSupportPackage.manHH.mandant.getContent();
							setMessageText("Wartungspaket (Server) erstellt.");
						}
						else
						{
							mandant=dtaSupportPackage.targetManHH.mandant.getContent();
							setMessageText("Wartungspaket eingespielt.");
						}
						setReturnCode(2);
						journalWorker.add("SUPPGET",opCode,mandant,
							null,userID,getReturnCode(),getMessageText());
					}
				}
				else
				{
					setMessageText("Kein Wartungspaket-Thread vorhanden.");
					setReturnCode(0);
					journalWorker.add("SUPPGET",opCode,dtaSupportPackage.manHH.mandant.getContent(),
						null,userID,getReturnCode(),getMessageText());
				}
			}
		}
		else if (opCode.equals("IMPC") || opCode.equals("EXPC"))
		{
			req=MessageFactory.newGetReq(MessageFactory.getSupportPackageReq,this);
			resp=MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage = (DtaSupportPackage)req.pKey;
			synchronized(supportPackagerThreads)
			{
				Thread t = supportPackagerThreads.get(dtaSupportPackage.targetManHH.mandant.toString().trim());
				if (t != null)
					t.interrupt();
				supportPackagerThreads.remove(dtaSupportPackage.targetManHH.mandant.toString().trim());
				if (opCode.equals("IMPC"))
					setMessageText("Einspielen des Wartungspakets abgebrochen.");
				else
					setMessageText("Erstellen des Wartungspakets abgebrochen.");
				journalWorker.add("SUPPGET",opCode,dtaSupportPackage.targetManHH.mandant.getContent(),
					null,userID,getReturnCode(),getMessageText());
			}
		}
		else	setReturnCode(98);

		return resp;
	}
	
	private B2DataItem suppput(B2ByteBuffer b, String opCode, String user) throws Exception{
		B3MessagePutRequest req=null;
		B3MessagePutResponse resp=null;
		if (opCode.equals("UPLD")){
			req=MessageFactory.newPutReq(MessageFactory.putSupportPackageUploadReq, this);
			resp=MessageFactory.newPutResp(MessageFactory.putSupportPackageUploadResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage=(DtaSupportPackage)req.getPKeyZeile(0);
			DtaSupportFileData dtaSupportFileData=(DtaSupportFileData)req.getDataZeile(0);
			String supportFile=getDumpFile(dtaSupportPackage.targetManHH.getMandant().trim(),
					dtaSupportPackage.dateiname.getContent().trim()).getPath();
			if (dtaSupportFileData.daten.myContent.len==0){
				File file=new File(supportFile);
				if (file.exists()){
					setReturnCode(1);
					setMessageText("Datei \""+file.getName()+"\" existiert bereits.");
					return resp;
				}
			}
			FileOutputStream fos=new FileOutputStream(supportFile, true);
			try{
				fos.write(dtaSupportFileData.daten.getByteContent(), 0, dtaSupportFileData.daten.myContent.len);
				fos.flush();
			}
			finally{
				fos.close();
			}
		}
		else{
			setReturnCode(98);
		}
		return resp;
	}
	
	private B2DataItem jouqry(B2ByteBuffer b, String opCode) throws Exception{
		B3MessageQryRequest req=MessageFactory.newQryReq(MessageFactory.qryJournalReq, this);
		B3MessageQryResponse resp=null;
		req.liesDich(b);
		if (opCode.equals("QRYB")){
			DtaJournalSKey01 sKey01=(DtaJournalSKey01)req.sKey;
			StringBuffer whereKlausel=new StringBuffer(sKey01.whereKlausel.toString().trim());
			resp=MessageFactory.newQryResp(MessageFactory.qryJournalResp);
			if (whereKlausel.length()>0){
				whereKlausel.append(" and");
			}
			whereKlausel.append(" zeitstempel<?");
			String statement="select "+resp.getSelectString()
					+"from journal where "+whereKlausel
					+sql.getSelectSuffix("zeitstempel desc", 1000);
			String zeitstempel=req.token.toString().substring(0, 18);
			ResultSet rs=sql.executeQuery(statement, new Object[]{zeitstempel});
			try{
				int count;
				for (count=0;count<resp.zeile.length;count++){
					if (rs.next()){
						DtaJournal dtaJournal=(DtaJournal)resp.getZeile(count);
						dtaJournal.setContent(rs);
						resp.token.setContent(dtaJournal.pKey.zeitstempel.toString());
					} else break;
				}
				resp.count.setContent(count);
			}
			finally{
				sql.close(rs);
			}
		}
		else{
			setReturnCode(98);
		}
		return resp;
	}
	
	private B2DataItem jodqry(B2ByteBuffer b, String opCode) throws Exception{
		B3MessageQryRequest req=MessageFactory.newQryReq(MessageFactory.qryJournalDetailReq, this);
		B3MessageQryResponse resp=MessageFactory.newQryResp(MessageFactory.qryJournalDetailResp);
		req.liesDich(b);
		if (opCode.equals("IQRY")){
			DtaJournalPKey sKey=(DtaJournalPKey)req.sKey;
			Integer lfdnr;
			if (req.token.isContentEmpty()) lfdnr=-1;
			else lfdnr=Integer.valueOf(req.token.toString().trim());
			ResultSet rs=sql.executeQuery("select "+resp.getSelectString()
					+"from journaldetail where "
					+sKey.getWhereString()+" and lfdnr>? "
					+sql.getSelectSuffix("mandant, haushalt, zeitstempel, lfdnr", -1)
					, new Object[]{req.sKey, lfdnr});
			try{
				int count;
				for (count=0;count<resp.zeile.length;count++){
					if (rs.next()){
						resp.getZeile(count).setContent(rs);
						resp.token.setContent(((DtaJournalDetail)resp.getZeile(count)).pKey.lfdnr.toString());
					}
					else break;
				}
				resp.count.setContent(count);
			}
			finally {
				sql.close(rs);
			}
		}
		else{
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem statqry(B2ByteBuffer b, String opCode) throws Exception{
		B3MessageQryRequest req=MessageFactory.newQryReq(MessageFactory.qryInvStatistikReq, this);
		B3MessageQryResponse resp=MessageFactory.newQryResp(MessageFactory.getInvStatistikResp);
		req.liesDich(b);
		DtaInvStatistik zeile;
		if (opCode.equals("IQRY")){
			String mandant=((DtaInvStatistikPKey)req.sKey).manHH.getMandant().trim();
			String haushalt=((DtaInvStatistikPKey)req.sKey).manHH.getBucKr().trim();
			String abiNummer=((DtaInvStatistikPKey)req.sKey).abinummer.toExternalString();
			int status=0;
			ResultSet rs=sql.executeQuery("select status "
					+"from abistamm where "
					+"mandant=? and haushalt=? and abinummer=?"
					, new Object[]{mandant, haushalt, abiNummer});
			try{
				if (rs.next()){
					status=rs.getInt(1);
				}
			}
			finally{
				sql.close(rs);
			}
			
			DtaInvStatistikPKey detailKey=(DtaInvStatistikPKey)req.sKey;
			DtaInvStatistikPKey rumpfKey=new DtaInvStatistikPKey();
			rumpfKey.copyFrom(detailKey);
			rumpfKey.gangnr.setContent("");
			DtaInvStatistikPKey gesKey=new DtaInvStatistikPKey();
			gesKey.copyFrom(detailKey);
			gesKey.gangnr.setContent("999");

			int idx=0;
			if (status!=0){
				if (status==1){
					zeile=(DtaInvStatistik)resp.getZeile(idx++);
					zeile.pKey.copyFrom(req.sKey);
					zeile.pKey.gangnr.setContent("999");
					zeile.data.anzIG.setContent(statgetDabei(mandant, haushalt, abiNummer));
				}
				else if (status==2){
					zeile=(DtaInvStatistik)resp.getZeile(idx++);
					zeile.pKey.copyFrom(req.sKey);
					zeile.pKey.gangnr.setContent("999");
					zeile.data.anzIG.setContent(statgetDabei(mandant, haushalt, abiNummer));
					// dann:  Anzahl gesamt, gezählt, nicht gezählt, unbekannt, neu, abgang, für jeden Gang
					List<String> gaenge=getAllGaenge(mandant, haushalt, abiNummer);
					for (String gangnr : gaenge) {
						zeile=(DtaInvStatistik)resp.getZeile(idx++);
						zeile.pKey.copyFrom(req.sKey);
						zeile.pKey.gangnr.setContent(gangnr);
						zeile.data.anzIG.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_ALL));
						zeile.data.anzCounted.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_COUNTED));
						zeile.data.anzNotCounted.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_NOTCOUNTED));
						zeile.data.anzUnknown.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_UNBEKANNT));
						zeile.data.anzNew.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_NEU));
						zeile.data.anzEx.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_ABGANG));
					}
				}
				else if (status==3){
					zeile=(DtaInvStatistik)resp.getZeile(idx++);
					zeile.pKey.copyFrom(req.sKey);
					zeile.pKey.gangnr.setContent("999");
					zeile.data.anzIG.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_ALL));
					zeile.data.anzReady.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_READY));
					zeile.data.anzNotReady.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_NOTREADY));
					zeile.data.anzUnexplained.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_UNGEKLAERT));
					zeile.data.anzEx.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_ABGANG));
					zeile.data.anzIgnored.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_IGNORED));
					zeile.data.anzNew.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_NEU));
					zeile.data.anzIgnoredNew.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_NEUIGNORED));
				}
				else if (status==4){
					zeile=(DtaInvStatistik)resp.getZeile(idx++);
					zeile.pKey.copyFrom(req.sKey);
					zeile.pKey.gangnr.setContent("999");
					zeile.data.anzIG.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_ALL));
					zeile.data.anzUnexplained.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_UNGEKLAERT));
					zeile.data.anzEx.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_ABGANG));
					zeile.data.anzIgnored.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_IGNORED));
					zeile.data.anzNew.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_NEU));
					zeile.data.anzIgnoredNew.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_NEUIGNORED));
				}
			}
			resp.count.setContent(idx);
		}
		else{
			setReturnCode(98);
		}
		return resp;
	}

	// Liefert alle Gänge eines Inventars
	private List<String> getAllGaenge(String mandant, String haushalt, String abinummer) throws SQLException, ParseException {
		List<String> result=new ArrayList<String>();
		ResultSet rs=sql.executeQuery("select " +
				"gangnr from gangliste where mandant=? and haushalt=? and abinummer=? "
				+sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr", -1)
				, new Object[]{mandant, haushalt, abinummer});
		try{
			while (rs.next()){
				result.add(rs.getString("gangnr"));
			}
		}
		finally{
			sql.close(rs);
		}
		return result;
	}
	
	// Liefert die Anzahl aller Inventarstücke eines Inventars
	private int statgetDabei(String mandant, String haushalt, String abiNummer) throws Exception {
		int count=0;
		ResultSet rs=sql.executeQuery("select count(*) from inventar where mandant=? and haushalt=? and abinummer=?"
		, new Object[]{mandant, haushalt, abiNummer});
		try{
			if (rs.next()) count=rs.getInt(1);
		}
		finally{
			sql.close(rs);
		}
		return count;
	}	

	// Liefert verschiedene Informationen über einen Gang
	private int statgetZaehlliste(String mandant, String haushalt, String abiNummer, String gangnr, int was) throws Exception{
		DtaZaehlListe dummyZaehlListe=new DtaZaehlListe();
		int count=0;
		StringBuffer statement=new StringBuffer();

		statement.append("select count(*) from zaehlliste where mandant=? and haushalt=? and abinummer=? and gangnr=? ");
		String istGebaeude=dummyZaehlListe.data.istgebaeude.toString().trim();
		if (istGebaeude.isEmpty()) istGebaeude=" "; // nur ein Blank
		if (was==STAT_ALL){ // alle
			// hier nix, Standard ist oben schon vorgegeben
		}
		else if (was==STAT_COUNTED){ // gezählt
			statement.append("and istgebaeude>'").append(istGebaeude).append("'");
		}
		else if (was==STAT_NOTCOUNTED){ // nicht gezählt 
			statement.append("and istgebaeude='").append(istGebaeude).append("'");
		}
		else if (was==STAT_UNBEKANNT){ // unbekannt
			statement.append("and sollgebaeude='").append(istGebaeude).append("' and bezeichnung='").append("unbekanntes Inventargut").append("'");
		}
		else if (was==STAT_NEU){ // neu
			statement.append("and neu='X'");
		}
		else if (was==STAT_ABGANG){ // Abgang
			statement.append("and istgebaeude>'").append(istGebaeude).append("' and istmenge=0");
		}
		else{
			return 0;
		}
		ResultSet rs=sql.executeQuery(statement.toString()
				,new Object[]{mandant, haushalt, abiNummer, gangnr});
		try{
			if (rs.next()) count=rs.getInt(1);
		}
		finally{
			sql.close(rs);
		}
		return count;
	}
	
	// Liefert verschiedene Informationen über einen Inventar
	private int statgetErgebnisliste(String mandant, String haushalt, String abiNummer, int was) throws Exception{
		int count=0;
		StringBuffer statement=new StringBuffer();

		statement.append("select count(*) from ergebnisliste where mandant=? and haushalt=? and abinummer=? and gangnr='999' ");
		if (was==STAT_ALL){ // alle
			// hier nix, Standard ist oben schon vorgegeben
		}
		else if (was==STAT_READY){ // fertig
			statement.append("and chkfertig='X'");
		}
		else if (was==STAT_NOTREADY){ // nicht fertig 
			statement.append("and chkfertig<>'X'");
		}
		else if (was==STAT_UNGEKLAERT){ // ungeklärt
			statement.append("and chkabgang='U'");
		}
		else if (was==STAT_ABGANG){ // abgang
			statement.append("and chkabgang='A'");
		}
		else if (was==STAT_NEU){ // neu
			statement.append("and neu='X'");
		}
		else if (was==STAT_IGNORED){ // ignoriert
			statement=new StringBuffer();
			statement.append("select count(*) from ergebnisliste e1 ");
			statement.append("where e1.mandant=? and e1.haushalt=? and e1.abinummer=? ");
			statement.append("and e1.gangnr='999' and e1.chkignore='X' and e1.chkfertig='X' ");
			statement.append("and not exists(");
			statement.append("select 1 from ergebnisliste e2 ");
			statement.append("where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer ");
			statement.append("and neu='X'");
			statement.append(")");
		}
		else if (was==STAT_NEUIGNORED){ // ignoriert und neu
			statement=new StringBuffer();
			statement.append("select count(*) from ergebnisliste e1 ");
			statement.append("where e1.mandant=? and e1.haushalt=? and e1.abinummer=? ");
			statement.append("and e1.gangnr='999' and e1.chkignore='X' and e1.chkfertig='X' ");
			statement.append("and exists(");
			statement.append("select 1 from ergebnisliste e2 ");
			statement.append("where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer ");
			statement.append("and neu='X'");
			statement.append(")");
		}
		else{
			return 0;
		}
		ResultSet rs=sql.executeQuery(statement.toString(), new Object[]{mandant, haushalt, abiNummer});
		try{
			if (rs.next()) count=rs.getInt(1);
		}
		finally{
			sql.close(rs);
		}
		return count;
	}
	
	private B2DataItem invCheck(B2ByteBuffer b, String opCode) throws Exception{
		B3MessageGetRequest req=MessageFactory.newGetReq(MessageFactory.getInvCheckReq, this);
		B3MessageGetResponse resp=MessageFactory.newGetResp(MessageFactory.getInvCheckResp);
		req.liesDich(b);
		if(opCode.equals("IGET")){
			int rc=0;
			DtaAbiStammPKey pKey=(DtaAbiStammPKey)req.pKey;
			rc=invCheckHistory(pKey);
			if (rc==0) rc=invCheckFremdschluessel(pKey);
			if (rc==0){
				ResultSet rs=sql.executeQuery("select count(*) from inventartmp where mandant=? and haushalt=? and abinummer=?", new Object[]{pKey});
				try{
					if (rs.next()&&rs.getInt(1)>0) rc=3;
				}
				finally{
					sql.close(rs);
				}
			}
			if (rc==0){
				ResultSet rs=sql.executeQuery("select count(*) from zaehlliste where mandant=? and haushalt=? and abinummer=?", new Object[]{pKey});
				try{
					if (rs.next()&&rs.getInt(1)>0) rc=4;
				}
				finally{
					sql.close(rs);
				}
			}
			if (rc==0){
				ResultSet rs=sql.executeQuery("select count(*) from inventar where mandant=? and haushalt=? and abinummer=?", new Object[]{pKey});
				try{
					if (rs.next()&&rs.getInt(1)>0) rc=5;
				}
				finally{
					sql.close(rs);
				}
			}
			setReturnCode(rc);
		}
		else{
			setReturnCode(98);
		}
		return resp;
	}
	
	private int invCheckHistory(DtaAbiStammPKey pKey) throws Exception{
		ResultSet rs=sql.executeQuery("select count(*) from ergebnisliste "
				+"where mandant=? and haushalt=? and abinummer=? and gangnr='999' and chkignore<>'X'"
				+"and nummer not in (select nummer from historie where mandant=? and text1 like ?)"
				+"and nummer in (select nummer from inventar where mandant=?)"
				, new Object[]{
						pKey.manHH.mandant.getContent (),
						pKey.manHH.haushalt.getContent(),
						pKey.abinummer.getContent(),
						pKey.manHH.mandant.getContent (),
						"%"+pKey.abinummer.getContent()+"%",
						pKey.manHH.mandant.getContent()
				});
		try{
			if (rs.next() && rs.getInt(1)>0) return 1;
		}
		finally{
			sql.close(rs);
		}
		return 0;
	}
	
	private int invCheckFremdschluessel(DtaAbiStammPKey pKey) throws Exception{
		ResultSet rs=sql.executeQuery("select count(*) from inventartmp i "
				+"join inventarfremd f on i.mandant=f.mandant and i.nummer=f.nummer "
				+"where i.mandant=? and i.haushalt=? and i.abinummer=? "
				+"and i.fremdschluessel<>f.fremdschluessel"
				, new Object[]{
						pKey.manHH.mandant.getContent(),
						pKey.manHH.haushalt.getContent(),
						pKey.abinummer.getContent()
				});
		try{
			if (rs.next() && rs.getInt(1)>0) return 2;
		}
		finally{
			sql.close(rs);
		}
		rs=sql.executeQuery("select count(*) from inventartmp "
				+"where mandant=? and haushalt=? and abinummer=? and fremdschluessel>? and nummer not in "
				+"(select nummer from inventarfremd where mandant=?)"
				, new Object[]{
						pKey.manHH.mandant.getContent(),
						pKey.manHH.haushalt.getContent(),
						pKey.abinummer.getContent(),
						"",
						pKey.manHH.mandant.getContent()
				});
		try{
			if (rs.next() && rs.getInt(1)>0) return 2;
		}
		finally {
			sql.close(rs);
		}
		return 0;
	}

	private B2DataItem fotoQry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		// IQRA lists photo keys of inventory rows matching the given sKey. IQRM lists keys within
		// the template number range. Both page by the token: only numbers greater than the last
		// returned one are read, and each response holds at most resp.zeile.length rows.
		if (opCode.equals("IQRA")) {
			req = MessageFactory.newQryReq(MessageFactory.qryFotoAbiReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryFotoResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaAbiStammPKey) req.sKey).manHH);
			ResultSet rs = sql.executeQuery(
				"select " + new DtaInvFotoPKey().getSelectString() + " " +
					"from inventarfoto f where exists " +
					"(select 1 from inventar i where " +
					"f.mandant=i.mandant and f.haushalt=i.haushalt and f.nummer=i.nummer and " +
					req.sKey.getWhereString() + " and " +
					"nummer>?) " +
					"order by mandant, haushalt, nummer",
				new Object[]{req.sKey, B2Convert.fill(req.token.toString().trim(), 30)}
			);
			try {
				int count;
				for (count = 0; count < resp.zeile.length && rs.next(); count++) {
					DtaInvFotoPKey pKey = (DtaInvFotoPKey) resp.getZeile(count);
					pKey.setContent(rs);
					// The token ends as the number of the last row delivered, so the next request
					// continues after it. It is padded to 30 characters to match the stored number
					// format.
					resp.token.setContent(pKey.nummer.getContent());
				}
				// count < zeile.length tells the client the list is complete; a full page may have
				// more rows to follow.
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		} else
		if (opCode.equals("IQRM")) {
			req = MessageFactory.newQryReq(MessageFactory.qryFotoReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryFotoResp);
			req.liesDich(b);
			setInvNumFormatter((DtaMandantPKey) req.sKey);
			String[] templateRange = Methods.getTemplateRange();
			ResultSet rs = sql.executeQuery(
				"select " + new DtaInvFotoPKey().getSelectString() + " " +
					"from inventarfoto where " +
					req.sKey.getWhereString() + " " +
					"and (nummer>= '" + templateRange[0] + "' and nummer <='" + templateRange[1] + "') " +
					"and nummer >? order by mandant, haushalt, nummer",
				new Object[]{req.sKey, B2Convert.fill(req.token.toString().trim(), 30)}
			);
			try {
				int count;
				for (count = 0; count < resp.zeile.length && rs.next(); count++) {
					DtaInvFotoPKey pKey = (DtaInvFotoPKey) resp.getZeile(count);
					pKey.setContent(rs);
					resp.token.setContent(pKey.nummer.getContent());
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		} else {
			// Any other opcode answers with return code 98 and an empty response.
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem fotoGet(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getFotoReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getFotoResp);
		req.liesDich(b);
		if (opCode.equals("IGET")) {
			DtaInvFotoGetReq getReq = (DtaInvFotoGetReq) req.pKey;
			DtaInvFotoGetResp getResp = (DtaInvFotoGetResp) resp.data;
			long pos=0L;
			File tempFile = null;
			// An empty pos marks the first call: the photo is copied from the table into a fresh
			// temp file and streamed from offset 0.
			if (getReq.pos.isContentEmpty()) {
				ResultSet rs = sql.executeQuery(
					"select daten from inventarfoto where " + getReq.pKey.getWhereString(),
					new Object[]{getReq.pKey}
				);
				byte[] data;
				try {
					if (rs.next()) {
						data = rs.getBytes(1);
						// A second row means the key matched more than one photo; the first row's
						// data is still returned, with return code 99.
						if (rs.next()) {
							setReturnCode(99);
							setMessageText("Zugriff nicht eindeutig.");
						}
					} else {
						setReturnCode(1);
						setMessageText("Foto nicht vorhanden.");
						return resp;
					}
				} finally {
					sql.close(rs);
				}
				tempFile = File.createTempFile("kai_foto_", null);
				pos = 0L;
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(data);
				fos.close();
			} else {
				// Follow-up call: continue reading the temp file created by the first call,
				// starting at the byte offset the client sends.
				tempFile = getTempFotoFile(getReq.fileName.getContent().trim());
				pos = Long.parseLong(getReq.pos.getContent().trim());
			}
			FileInputStream fis = new FileInputStream(tempFile);
			fis.skip(pos);
			int len=0;
			try {
				// Chunks are at most 32767 bytes, the same size fotoPut uses to tell that more
				// data follows.
				byte[] daten = new byte[32767];
				len = fis.read(daten);
				if (len != -1) {
					getResp.fileName.setContent(tempFile.getAbsolutePath());
					getResp.data.daten.setByteContent(daten, len);
				}
			} finally {
				fis.close();
				// The temp file is removed only once a read past its end returns -1, so the client
				// must request one chunk after the last one to clean up.
				if (len == -1) {
					tempFile.delete();
				}
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem fotoPut(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putFotoReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putFotoResp);
		req.liesDich(b);
		if (opCode.equals("IPUT")) {
			DtaInvFotoPKey pKey = (DtaInvFotoPKey) req.getPKeyZeile(0);
			DtaInvFotoPutReq putReq = (DtaInvFotoPutReq) req.getDataZeile(0);
			String fotoFileName = putReq.fileName.getContent().trim();
			if (fotoFileName.isEmpty()) {
				File tempFile = File.createTempFile("kai_foto_", null);
				fotoFileName = tempFile.getAbsolutePath();
			} else {
				getTempFotoFile(fotoFileName);
			}
			((DtaInvFotoPutResp) resp.data).fileName.setContent(fotoFileName);
			if (putReq.dtaInvFoto.data.daten.myContent.len > 0) {
				FileOutputStream fos = new FileOutputStream(fotoFileName, true);
				try {
					fos.write(putReq.dtaInvFoto.data.daten.getByteContent(), 0, putReq.dtaInvFoto.data.daten.myContent.len);
					fos.flush();
				} finally {
					fos.close();
				}
			}
			// A chunk shorter than 32767 bytes, including an empty one, ends the upload; only then
			// is the file written to the table. A photo whose size is an exact multiple of 32767
			// therefore needs one further empty chunk to finish.
			if (putReq.dtaInvFoto.data.daten.myContent.len != 32767) {
				// Aktion beendet. Die Zeile in der DB erstellen, Historie
				// schreiben und temporäre Datei löschen.
				byte[] oldFoto = readFoto(pKey);
				byte[] newFoto = getFileContent(fotoFileName);
				// A new row is written when no old photo exists, or when the new content differs
				// and is not empty. An identical or empty upload leaves the stored photo and the
				// history unchanged, and the temp file is also kept.
				if (oldFoto == null || newFoto == null || (!Arrays.equals(oldFoto, newFoto) && newFoto.length != 0)) {
					// Wenn es keinen alten Inhalt gibt oder neuer Inhalt
					// vorhanden und beide Inh. ungleich

					String comment;
					if (oldFoto == null) {
						comment = "Foto wurde eingef\u00fcgt.";
					} else {
						// sonst Foto in der DB löschen
						deleteFoto(pKey);
						comment = "Foto wurde ge\u00e4ndert.";
					}

					DtaInvFoto dtaInvFoto = new DtaInvFoto();
					dtaInvFoto.pKey.copyFrom(pKey);
					dtaInvFoto.data.daten.setByteContent(newFoto);
					sql.executeUpdate(
						"insert into inventarfoto " + dtaInvFoto.getInsertString(),
						new Object[]{dtaInvFoto.pKey, dtaInvFoto.data.daten.getByteContent()}
					);
					writeHistorie(opCode, pKey, userID, comment);

					File tempFile = new File(fotoFileName);
					if (tempFile.exists()) {
						tempFile.delete();
					}
				}
			}
		} else
		if (opCode.equals("IDEL")) {
			DtaInvFotoPKey pKey = (DtaInvFotoPKey) req.getPKeyZeile(0);
			// History is written only when a photo really existed, so deleting a missing photo
			// leaves no entry.
			if (readFoto(pKey) != null) {
				deleteFoto(req.getPKeyZeile(0));
				writeHistorie(opCode, pKey, userID, "Foto wurde gel\u00f6scht.");
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem fotoTmpQry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		if (opCode.equals("IQRY")) {
			req = MessageFactory.newQryReq(MessageFactory.qryFotoTmpReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryFotoTmpResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaGangPKey) req.sKey).abikey.manHH);
			ResultSet rs = sql.executeQuery(
					"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
					"from inventarfototmp where " +
					req.sKey.getWhereString() + " and " +
					"nummer>? " +
					sql.getSelectSuffix("nummer", resp.zeile.length),
				new Object[]{req.sKey, B2Convert.fill(req.token.toString().trim(), 30)}
			);
			try {
				int count;
				for (count=0; count<resp.zeile.length && rs.next(); count++){
					DtaZaehlListePKey pKey = (DtaZaehlListePKey) resp.getZeile(count);
					pKey.setContent(rs);
					resp.token.setContent(pKey.nummer.getContent());
				}
				resp.count.setContent(count);
			} finally{
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem fotoTmpGet(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getFotoTmpReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getFotoTmpResp);
		req.liesDich(b);
		if (opCode.equals("IGET") || (opCode.equals("IANZ"))) {
			DtaInvFotoTmpGetReq getReq = (DtaInvFotoTmpGetReq) req.pKey;
			DtaInvFotoGetResp getResp = (DtaInvFotoGetResp) resp.data;
			long pos=0L;
			File tempFile = null;
			if (getReq.pos.isContentEmpty()) {
				ResultSet rs = sql.executeQuery(
					"select daten from inventarfototmp where " + getReq.pKey.getWhereString(),
					new Object[]{getReq.pKey}
				);
				byte[] data;
				try {
					if (!rs.next()) {
						// For IANZ, if there is no temp photo, the permanent inventarfoto is read
						// under the same mandant, haushalt and number.
						if (opCode.equals("IANZ")) {
							// The first result set is closed before rs is replaced; the finally
							// block only closes the second.
							sql.close(rs);
							// aus der inventarfoto eines fremdgangs
							DtaInvFotoPKey dtaInvFotoPKey = new DtaInvFotoPKey();
							dtaInvFotoPKey.manHH.copyFrom(getReq.pKey.gangkey.abikey.manHH);
							dtaInvFotoPKey.nummer.copyFrom(getReq.pKey.nummer);
							rs = sql.executeQuery(
									"select daten from inventarfoto where " + dtaInvFotoPKey.getWhereString(),
									new Object[] {dtaInvFotoPKey}
							);
						}
						if (!rs.next()) {
							setReturnCode(1);
							setMessageText("Foto nicht vorhanden.");
							return resp;
						}
					}
					data = rs.getBytes(1);
					if (rs.next()) {
						setReturnCode(99);
						setMessageText("Zugriff nicht eindeutig.");
					}
				} finally {
					sql.close(rs);
				}
				tempFile = File.createTempFile("kai_foto_", null);
				pos = 0L;
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(data);
				fos.close();
			} else {
				tempFile = getTempFotoFile(getReq.fileName.getContent().trim());
				pos = Long.parseLong(getReq.pos.getContent().trim());
			}
			FileInputStream fis = new FileInputStream(tempFile);
			fis.skip(pos);
			int len=0;
			try {
				byte[] daten = new byte[32767];
				len = fis.read(daten);
				if (len != -1) {
					getResp.fileName.setContent(tempFile.getAbsolutePath());
					getResp.data.daten.setByteContent(daten, len);
				}
			} finally {
				fis.close();
				if (len == -1) {
					tempFile.delete();
				}
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem fotoTmpPut(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putFotoTmpReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putFotoTmpResp);
		req.liesDich(b);
		DtaZaehlListePKey pKey = (DtaZaehlListePKey) req.getPKeyZeile(0);
		DtaInvFotoTmpPutReq putReq = (DtaInvFotoTmpPutReq) req.getDataZeile(0);
		if (opCode.equals("IPUT")) {
			String fotoFileName = putReq.fileName.getContent().trim();
			if (fotoFileName.isEmpty()) {
				File tempFile = File.createTempFile("kai_foto_", null);
				fotoFileName = tempFile.getAbsolutePath();
			} else {
				getTempFotoFile(fotoFileName);
			}
			((DtaInvFotoPutResp) resp.data).fileName.setContent(fotoFileName);
			if (putReq.dtaInvFotoTmp.data.daten.myContent.len > 0) {
				FileOutputStream fos = new FileOutputStream(fotoFileName, true);
				try {
					fos.write(putReq.dtaInvFotoTmp.data.daten.getByteContent(), 0, putReq.dtaInvFotoTmp.data.daten.myContent.len);
					fos.flush();
				} finally {
					fos.close();
				}
			}
			if (putReq.dtaInvFotoTmp.data.daten.myContent.len != 32767) {
				// Aktion ist beendet. Den Inhalt der temporären Datei in der DB schreiben
				byte[] data = getFileContent(fotoFileName);
				// erst mal die Zeile löschen, falls bereits vorhanden
				deleteFoto(pKey);
				if (data.length > 0) {
					DtaInvFotoTmp invFotoTmp = new DtaInvFotoTmp();
					invFotoTmp.pKey.copyFrom(pKey);
					invFotoTmp.data.daten.setByteContent(data);
					sql.executeUpdate(
					"insert into inventarfototmp " + invFotoTmp.getInsertString(),
						new Object[]{invFotoTmp.pKey, invFotoTmp.data.daten.getByteContent()}
					);
				}
				File tempFile = new File(fotoFileName);
				if (tempFile.exists()) {
					tempFile.delete();
				}
			}
		}
		else
			if (opCode.equals("IDEL")) {
				deleteFoto(pKey);
			}
			else {
				setReturnCode(98);
			}
		return resp;
	}

	private File getTempFotoFile(String fileName) throws IOException {
		File file = new File(fileName);
		File canonical = file.getCanonicalFile();
		File tempDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
		// The client names the temp file, so only files directly inside java.io.tmpdir whose name
		// starts with "kai_foto_" are accepted. Comparing canonical paths resolves "..", so a name
		// like "/tmp/kai_foto_x/../other" is rejected because its parent is not the temp
		// directory.
		if (!canonical.getName().startsWith("kai_foto_") || !tempDir.equals(canonical.getParentFile())) {
			throw new IOException("Ung\u00fcltiger Dateiname: " + fileName);
		}
		return file;
	}

	/**
	 * The table is chosen by key type: DtaZaehlListePKey points to inventarfototmp, every other
	 * key to inventarfoto. This returns null when no row exists.
	 */
	private byte[] readFoto(B3DataGroupItem fotoPKey) throws Exception{
		String tableName;
		if (fotoPKey instanceof DtaZaehlListePKey) {
			tableName = "inventarfototmp";
		} else {
			tableName = "inventarfoto";
		}
		ResultSet rs = sql.executeQuery(
			"select daten from " + tableName + " where " + fotoPKey.getWhereString(),
			new Object[]{fotoPKey}
		);
		try {
			if (rs.next()) {
				return rs.getBytes(1);
			} else {
				return null;
			}
		} finally {
			sql.close(rs);
		}
	}

	private void deleteFoto(B3DataGroupItem fotoPKey) throws Exception{
		String tableName;
		if (fotoPKey instanceof DtaZaehlListePKey) {
			tableName = "inventarfototmp";
		} else {
			tableName = "inventarfoto";
		}
		sql.executeUpdate(
			"delete from " + tableName + " where " + fotoPKey.getWhereString(),
			new Object[]{fotoPKey}
		);
	}

	@SuppressWarnings("unused")
	private void copyFoto(DtaZaehlListePKey invTmpPKey) throws SQLException, ParseException {
		DtaInvFotoPKey invFotoPKey = new DtaInvFotoPKey();
		invFotoPKey.manHH.copyFrom(invTmpPKey.gangkey.abikey.manHH);
		invFotoPKey.nummer.copyFrom(invTmpPKey.nummer);

		ResultSet rsFoto = sql.executeQuery(
			"select daten from inventarfoto where " + invFotoPKey.getWhereString(),
			new Object[]{invFotoPKey}
		);

		try{
			if (rsFoto.next()){

				DtaInvFotoTmp invFotoTmp = new DtaInvFotoTmp();
				invFotoTmp.pKey.copyFrom(invTmpPKey);

				byte[] daten = rsFoto.getBytes(1);
				if (daten != null && daten.length > 0) {

					invFotoTmp.data.daten.setByteContent(daten);

					sql.executeUpdate(
						"insert into inventarfototmp " + invFotoTmp.getInsertString(),
						new Object[]{invFotoTmp.pKey, invFotoTmp.data.daten.getByteContent()}
					);
				}
			} else {
				sql.executeUpdate(
					"delete from inventarfototmp where " + invTmpPKey.getWhereString(),
					new Object[]{invTmpPKey}
				);
			}
		} finally {
			sql.close(rsFoto);
		}
	}

	@SuppressWarnings("unused")
	private void updateFormelFelder(
			User user,
			DtaInvPKey key, DtaInvData data,
			FreeItem additionalFreeItem, boolean initWerteFelder)
		throws Exception
	{
		DtaInv inv = new DtaInv();
		inv.pKey.copyFrom(key);
		inv.data.copyFrom(data);
		FormelFunctions formelFunctions = new FormelFunctions(serviceProvider, user, inv);
		Map<String, FreeItem> fiMap = getFiMap(key.manHH, data.hauptTyp, data.unterTyp, null);
		FreeItem.xmlStringToFreeItems(data.freeItemsData.toString(), fiMap);
		if (additionalFreeItem != null) {
			// The extra item is stored under the key " ", so it replaces any entry that already
			// has that key.
			fiMap.put(" ", additionalFreeItem);
		}
		Iterator<String> it = fiMap.keySet().iterator();
		while (it.hasNext()) {
			FreeItem fi = fiMap.get(it.next());
			if (fi.getKategorie().equals("Werte")) {
				String value = fi.getStringValue().trim();
				if (!initWerteFelder && value.length()!=0) {
					continue;
				}
				boolean validValue = false;
				String[] w = (String[])fi.getWerteVorrat(formelFunctions);
				for (int i=0; i<w.length; i++) {
					if (value.equals(w[i].trim())) {
						validValue = true;
						break;
					}
				}
				if (!validValue && w.length>0) {
					fi.setStringValue(w[0]);
				}
			}
		}
		// Formeln berechnen
		FormelParser fp = new FormelParser();
		fp.init(fiMap, formelFunctions);
		fp.computeAllFormeln(false);
		for (FreeItem fi:fiMap.values()) {
			if (fi.getKategorie().equals("Werte2")) {
				String value = fi.getStringValue().trim();
				if (!initWerteFelder && value.length()!=0) {
					continue;
				}
				boolean validValue = false;
				Object o = fi.getWerteVorrat(0, fiMap, formelFunctions);
				if (o instanceof String[]) {
					String[] w = (String[])o;
					for (int i=0; i<w.length; i++) {
						if (value.equals(w[i].trim())) {
							validValue = true;
							break;
						}
					}
					if (!validValue && w.length>0) {
						fi.setStringValue(w[0]);
					}
				} else
				if (o instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String,?> m = (Map<String,?>)o;
					for (String k : m.keySet()) {
						if (value.equals(k.trim())) {
							validValue = true;
							break;
						}
					}
					if (!validValue && m.size()>0) {
						// For a map value list, the fallback is the map's first key in iteration
						// order.
						fi.setStringValue(m.keySet().iterator().next());
					}
				}
			}
		}
		Map<String, DtaRubrik> rubrikMap = getRubrikMap(key.manHH);
		// alle freeItems, u.a. Rechenergebnis und/oder Wertevorräte
		// kodieren
		data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(fiMap, rubrikMap));
	}


	/**
	 * Template items keep only the free-item values flagged 'N' removed. Non-template numbers are
	 * left untouched.
	 */
	private void cleanMusterData(DtaInvPKey invPKey, DtaInvData invData) throws Exception {
		if (!Methods.isInTemplateRange(invPKey.nummer.toString())) return;
		
		String xmlString = B2Utils.decompress(invData.freeItemsData.toString());
		
		Map<String,DtaFreeItem> fiDefs = getFiDefs(invPKey.manHH, invData.hauptTyp, invData.unterTyp, null);
		for (DtaFreeItem dta : fiDefs.values()) {
			if (dta.data.musterflag.toString().equals("N")) {
				xmlString = FreeItem.updateDataInXmlString(dta.pKey.name.toString().trim(), null, xmlString);
			}
		}

		invData.freeItemsData.setContent(FreeItem.compress(xmlString));
	}

	/**
	 * Copies the text and unit, plus the free items flagged 'H', from the referenced template
	 * item. Returns true only when free items were rewritten. A missing template, or one with a
	 * different main or sub type, clears the reference instead.
	 */
	private boolean updateMusterFelder(DtaInvPKey invPKey, DtaInvData invData) throws Exception {
		if (Methods.isInTemplateRange(invPKey.nummer.toString())) return false;
		if (invData.invMuster.isContentEmpty()) return false;
		
		DtaInv musInv = new DtaInv();
		ResultSet rs = sql.executeQuery("select "+musInv.getSelectString()+" from inventar_view where mandant=? and haushalt=? and nummer=?", new Object[] {invPKey.manHH, invData.invMuster});
		try {
			if (rs.next()) musInv.setContent(rs);
			else musInv = null;
		} finally {
			sql.close(rs);
		}
		
		if (musInv == null || !invData.hauptTyp.isContentEqual(musInv.data.hauptTyp) || !invData.unterTyp.isContentEqual(musInv.data.unterTyp)) {
			// kein passendes Muster vorhanden
			invData.invMuster.setContent("");
			
		} else {
			invData.bez.copyFrom(musInv.data.bez);
			invData.einheit.copyFrom(musInv.data.einheit);
			
			String xmlString = B2Utils.decompress(invData.freeItemsData.toString());
			String musXmlString = B2Utils.decompress(musInv.data.freeItemsData.toString());
			// A template without free-item data changes only the text and unit, and the method
			// returns false.
			if (musXmlString.length() > 0) {
				Map<String,DtaFreeItem> fidMap = getFiDefs(invPKey.manHH, invData.hauptTyp, invData.unterTyp, null);
				for (DtaFreeItem dta : fidMap.values()) {
					if (dta.data.musterflag.toString().equals("H")) {
						String value = FreeItem.extractDataFromXmlString(dta.pKey.name.toString().trim(), musXmlString);
						xmlString = FreeItem.updateDataInXmlString(dta.pKey.name.toString().trim(), value, xmlString);
					}
				}
				invData.freeItemsData.setContent(FreeItem.compress(xmlString));
				return true;
			}
		}
		return false;
	}


	/**
	 * Rebuilds the search row from scratch by deleting and then inserting it. Fields without a
	 * value therefore end up blank rather than keeping old content.
	 */
	private void updateSuchFelder(DtaInvPKey invPKey, DtaInvData invData) throws Exception {
		if (Methods.isInTemplateRange(invPKey.nummer.toString())) return;
		
		final DtaSuchFelder dtaSuchFelder = new DtaSuchFelder();
		dtaSuchFelder.pKey.mandant.copyFrom(invPKey.manHH.mandant);
		dtaSuchFelder.pKey.nummer.copyFrom(invPKey.nummer);
		sql.executeUpdate("delete from suchfelder where "+dtaSuchFelder.pKey.getWhereString(), new Object[] {dtaSuchFelder.pKey});
		
		String xmlString = B2Utils.decompress(invData.freeItemsData.toString());
		if (xmlString.length() > 0) {
			Map<String,DtaFreeItem> mFid = getFiDefs(invPKey.manHH, invData.hauptTyp, invData.unterTyp, null);
			for (DtaFreeItem dta : mFid.values()) {
				final int idx = dta.data.suchfeldnr.getContent();
				// suchfeldnr is 1-based, and 0 or below means the free item is not searchable.
				if (idx > 0) {
					final StringBuffer compareString = new StringBuffer();
					String value = FreeItem.extractDataFromXmlString(dta.pKey.name.toString().trim(), xmlString);
					final B2DataElementItem[] item = FreeItem.createDataItemArray(dta.data);
					// A multi-part free item is split by each part's external length. The
					// remainder feeds the next part. An unparsable part is logged and stored as
					// blank, so one bad value never aborts the rebuild.
					for (int i = 0; i < item.length; i++) {
						try {
							item[i].fromExternalString(value);
						} catch (Exception e) {
							B2Protocol.getInstance().fine(dta.pKey.name.toString().trim() + ": " + e.getMessage());
							item[i].fromExternalString("");
						}
						compareString.append(item[i].toCompareString());
						value = value.substring(Math.min(value.length(), item[i].extLen()));
					}
					dtaSuchFelder.data.suchfeld[idx-1].fromExternalString(compareString.toString());
				}
			}
		}
		
		final List<Object> params = new ArrayList<Object>();
		params.add(dtaSuchFelder.pKey);
		for (B2DataElementStringItem item : dtaSuchFelder.data.suchfeld) {
			params.add(B2Convert.withoutTrailingBlanks(item.toExternalString()));
		}

		sql.executeUpdate("insert into suchfelder "+dtaSuchFelder.getInsertString(), params.toArray());
	}

	/**
	 * Only presence is checked. The withFoto flag follows whether a photo row exists.
	 */
	private void reorgFoto(DtaInvPKey invPKey, DtaInvData invData) throws Exception {
		DtaInvFotoPKey fotoPKey = new DtaInvFotoPKey();
		fotoPKey.copyFrom(invPKey);
		ResultSet rs = sql.executeQuery("select daten from inventarfoto where "+fotoPKey.getWhereString(), new Object[] {fotoPKey});
		try {
			if (rs.next()) {
				invData.withFoto.setContent(true);
			} else {
				invData.withFoto.setContent(false);
			}
		} finally {
			sql.close(rs);
		}
	}
	

	private boolean updateInventurStatus(final DtaAbiStamm abiStamm, final int oldStatus, final String userID) throws Exception {
		final int status = abiStamm.data.status.getContent();
		final DtaAbiStammPKey key = abiStamm.pKey;

		setInvNumFormatter(key.manHH);
		
		// zulässig?
		if (Math.abs(oldStatus - status) != 1) {
			setMessageText("Inventur ist bereits im Status \""+Const.inventurStatus[oldStatus]+"\".");
			return false;
		}

		// Forward checks: going to 2 needs every location covered and clears zaehlliste, and going
		// to 3 needs every gang reported with status 2 or higher and clears ergebnisliste. Going
		// to 4 or 5 needs all follow-up results marked done.
		if (oldStatus < status) {
			if (status == 0 || status == 1) {
				return true;
			} else if (status == 2) {
				final boolean isComplete = isInventurComplete(key);
				if (!isComplete) {
					setMessageText("Inventur ist nicht vollständig durch Gänge abgedeckt.");
					return false;
				}

				sql.executeUpdate("delete from zaehlliste where "+key.getWhereString(), new Object[] {key});
				
				return true;
				
			} else if (status == 3) {
				final boolean isReady = isGaengeReady(key);
				if (!isReady) {
					setMessageText("Es sind noch nicht alle Gänge fertig gemeldet.");
					return false;
				}
				
				sql.executeUpdate("delete from ergebnisliste where "+key.getWhereString(), new Object[] {key});
				return true;
				
			} else if (status == 4 || status == 5) {
				final boolean isReady = isNachbearbeitungReady(key);
				if (!isReady) {
					setMessageText("Es sind noch nicht alle Zählergebnisse fertig gemeldet.");
					return false;
				}
				return true;
			}
			
		} else if (oldStatus > status) {
			// Backward steps undo what the forward step built. Each step also bumps the versions
			// of the affected caches, so cached lists are reloaded.
			if (status == 0) {
				// alle Daten löschen !
				
				sql.executeUpdate("delete from raumliste where "+key.getWhereString(), new Object[] {key});
				sql.executeUpdate("delete from gangliste where "+key.getWhereString(), new Object[] {key});
				
				// Resetting to "new" releases every inventory item from this inventory number, so
				// the items can join another inventory.
				sql.executeUpdate("update inventar set abinummer=? where "+key.getWhereString(), new Object[] {"", key});
				
				incCacheVersion(abiStamm.getMandant(), GANGLISTE_CACHENAME, true);
				incCacheVersion(abiStamm.getMandant(), RAUMLISTE_CACHENAME, true);
			
				journalWorker.add("ABIPUT", "IUPS", key.getMandant(), key.getBucKr(), userID, 0, "Inventur "+key.abinummer.toString().trim()+" zurückgesetzt (eröffnet=>neu).");
				
			} else if (status == 1) {
				sql.executeUpdate("update raumliste set status=0, bemerkung=? where "+key.getWhereString(), new Object[] {"", key});
				sql.executeUpdate("update gangliste set status=0 where "+key.getWhereString(), new Object[] {key});

				sql.executeUpdate("delete from zaehlliste where "+key.getWhereString(), new Object[] {key});
				sql.executeUpdate("delete from inventartmp where "+key.getWhereString(), new Object[] {key});
				sql.executeUpdate("delete from inventarfototmp where "+key.getWhereString(), new Object[] {key});

				incCacheVersion(abiStamm.getMandant(), RAUMLISTE_CACHENAME, true);
				incCacheVersion(abiStamm.getMandant(), GANGLISTE_CACHENAME, true);
				incCacheVersion(abiStamm.getMandant(), ZAEHLLISTE_CACHENAME, true);
				
				journalWorker.add("ABIPUT", "IUPS", key.getMandant(), key.getBucKr(), userID, 0, "Inventur "+key.abinummer.toString().trim()+" zurückgesetzt (gestartet=>eröffnet).");
				
			} else if (status == 2) {
				sql.executeUpdate("delete from ergebnisliste where "+key.getWhereString(), new Object[] {key});
				
				journalWorker.add("ABIPUT", "IUPS", key.getMandant(), key.getBucKr(), userID, 0, "Inventur "+key.abinummer.toString().trim()+" zurückgesetzt (Zählung beendet=>gestartet).");
				
			} else if (status == 3) {
				journalWorker.add("ABIPUT", "IUPS", key.getMandant(), key.getBucKr(), userID, 0, "Inventur "+key.abinummer.toString().trim()+" zurückgesetzt (Inventur fertiggestellt=>Zählung beendet).");
				
			}
		}
		
		return true;
	}

	
	private boolean isInventurComplete(final DtaAbiStammPKey key) throws Exception {
		int rlCount = 0;
		ResultSet rs;
		// Counting distinct rows needs a derived table, and the syntax differs per database:
		// Oracle takes a bare subquery, Informix needs table(multiset(...)), and the others need
		// an alias.
		if (sql.getDataBaseType().equals("Oracle")) {
			// Oracle
			rs = sql.executeQuery(
					"select count(*) from ("+
							"select distinct abinummer, gebaeude, etage, raum from raumliste where "+key.getWhereString()+
							")", new Object[] {key});
		} else if (sql.getDataBaseType().equals("Informix")) {
			// Informix
			rs = sql.executeQuery(
					"select count(*) from table(multiset("+
							"select distinct abinummer, gebaeude, etage, raum from raumliste where "+key.getWhereString()+
							"))", new Object[] {key});
		} else {
			rs = sql.executeQuery(
					"select count(*) from ("+
							"select distinct abinummer, gebaeude, etage, raum from raumliste where "+key.getWhereString()+
							") as raumliste", new Object[] {key});
		}
		try {
			if (rs.next()) rlCount = rs.getInt(1);
		} finally {
			sql.close(rs);
		}

		final String bucKrWhere = Methods.getBucKrWhere("", key.manHH.haushalt.toString(), true, false);
		int rauCount = 0;
		rs = sql.executeQuery(
			"select distinct gebaeude, etage, raum from abibereich where "+key.getWhereString()+
			" order by gebaeude, etage, raum", new Object[] {key});
		try {
			while (rs.next()) rauCount += countStandorte(key.manHH.mandant.toString(), bucKrWhere, rs.getString(1), rs.getString(2), rs.getString(3));
		} finally {
			sql.close(rs);
		}
		
		// The counts must match exactly, so extra or duplicate raumliste entries count as
		// incomplete just like missing ones.
		return rlCount == rauCount;
	}

	private boolean isGaengeReady(final DtaAbiStammPKey key) throws Exception {
		final ResultSet rs = sql.executeQuery("select count(*) from gangliste where "+key.getWhereString()+" and status<2", new Object[] {key});
		try {
			if (rs.next() && rs.getInt(1) == 0) {
				return true;
			}
		} finally {
			sql.close(rs);
		}

		return false;
	}

	private boolean isNachbearbeitungReady(final DtaAbiStammPKey key) throws Exception {
		// Only the rows with gangnr '999' are checked here. Any such row whose chkfertig is not
		// 'X' blocks the step to status 4 or 5.
		final ResultSet rs = sql.executeQuery("select count(*) from ergebnisliste where "+key.getWhereString()+" and gangnr='999' and chkfertig<>'X'", new Object[] {key});
		try {
			if (rs.next() && rs.getInt(1) == 0) {
				return true;
			}
		} finally {
			sql.close(rs);
		}

		return false;
	}

	/**
	 * Counts locations below a building/floor/room triple, where a blank part means "all of that
	 * level". A blank building expands to every building, and a blank floor expands to every floor
	 * of that building. A blank room expands to every room of that floor. A building or floor with
	 * no children still counts as 1. For example, a building with floors A (3 rooms) and B (no
	 * rooms) gives 3 + 1 = 4.
	 */
	private int countStandorte(final String mandant, final String bucKrWhere, final String geb, final String eta, final String rau) throws Exception {
		int result = 0;

		if (geb.trim().length() == 0) {
			final List<String> gebaeudeList = new ArrayList<String>();
			ResultSet rs = sql.executeQuery(
					"select gebaeude from gebaeude where mandant=? "+bucKrWhere+" and gebaeude<>'          ' "+
							"order by mandant, haushalt, gebaeude", new Object[] {mandant});
			try {
				while (rs.next()) gebaeudeList.add(rs.getString(1));
			} finally {
				sql.close(rs);
			}

			for (String gebaeude : gebaeudeList) {
				result += countStandorte(mandant, bucKrWhere, gebaeude, "", "");
			}

		} else if (eta.trim().length() == 0) {
			final List<String> etageList = new ArrayList<String>();
			ResultSet rs = sql.executeQuery(
					"select etage from etagen where mandant=? "+bucKrWhere+" and gebaeude=? and etage<>' ' "+
							"order by mandant, haushalt, gebaeude, etage", new Object[] {mandant, geb});
			try {
				while (rs.next()) etageList.add(rs.getString(1));
			} finally {
				sql.close(rs);
			}

			for (String etage : etageList) {
				result += countStandorte(mandant, bucKrWhere, geb, etage, "");
			}

			if (result == 0) result++;

		} else if (rau.trim().length() == 0) {
			final List<String> raumList = new ArrayList<String>();
			ResultSet rs = sql.executeQuery(
					"select raum from raeume where mandant=? "+bucKrWhere+" and gebaeude=? and etage=? and raum<>'      ' "+
							"order by mandant, haushalt, gebaeude, raum", new Object[] {mandant, geb, eta});
			try {
				while (rs.next()) raumList.add(rs.getString(1));
			} finally {
				sql.close(rs);
			}

			for (String raum : raumList) {
				result += countStandorte(mandant, bucKrWhere, geb, eta, raum);
			}

			if (result == 0) result++;
			
		} else {
			result++;
		}
		
		return result;
	}

	private void initAbinummer(B3MessageQryRequest req, B3MessageQryResponse resp, String userID) throws Exception {
		final DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey) req.sKey;
		final DtaAbiStammData abiStammData = new DtaAbiStammData();

		// The opening journal entry is written only on the first call (empty token). The final
		// entry is written once no area is left.
		if (req.token.isContentEmpty()) 
			journalWorker.add("ABISTAT", "OPEN", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Inventur "+abiStammPKey.abinummer.toString().trim()+" wird eröffnet.");
			
		ResultSet rsAbiStamm = sql.executeQuery("select "+abiStammData.getSelectString()+" from abistamm where "+abiStammPKey.getWhereString(), new Object[] {abiStammPKey});
		try {
			if (rsAbiStamm.next()) {
				abiStammData.setContent(rsAbiStamm);
			} else {
				throw new Exception("Inventur "+abiStammPKey.abinummer.toString()+" nicht vorhanden.");
			}
		} finally {
			sql.close(rsAbiStamm);
		}

		final DtaAbiBereich abiBereich = new DtaAbiBereich();
		// Pages through abibereich one row per call: only the first row with bernummer above the
		// request token is handled, and its bernummer goes back as the next token. The token is
		// padded to 10 characters so the string comparison matches the stored key width. An empty
		// token starts from the first area.
		ResultSet rs = sql.executeQuery("select "+abiBereich.getSelectString()+" from abibereich where "+abiStammPKey.getWhereString()+" and bernummer>?",
			new Object[] {abiStammPKey, B2Convert.fill(req.token.toString(), 10)});
		try {
			if (rs.next()) {
				abiBereich.setContent(rs);
				
				final StringBuffer whereKlausel = new StringBuffer();
				AbstractSql.appendToWhere(whereKlausel, abiBereich.pKey.abistammPKey.manHH.mandant, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.pKey.abistammPKey.manHH.haushalt, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.gebaeude, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.etage, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.raum, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.hauptTyp, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.unterTyp, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.orgeinheit, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.bereich, "=", true);
				

				// Items are assigned only while ersterf is empty. After that, the area is only
				// stepped through and no inventory rows change.
				if (abiStammData.ersterf.isContentEmpty()) {
					if (abiBereich.data.formel.isContentEmpty()) {
						ResultSet rsInv = sql.executeQuery(
							"select abinummer, nummer from inventar "+whereKlausel.toString()+
							" and abinummer<>? and abinummer<>?",
							new Object[] {"", abiStammPKey.abinummer.toString()});
						try {
							// The area's items already belong to a different inventory. This
							// inventory's own assignments are cleared before failing, so no
							// half-opened state is left.
							if (rsInv.next()) {
								// Rückroller wegen Inventur
								sql.executeUpdate("update inventar set abinummer=? where "+abiStammPKey.getWhereString(), new Object[] {"", abiStammPKey});
								throw new Exception("Der Status kann wegen Inventur "+rsInv.getString(1)+" nicht geändert werden. (Inventar: "+rsInv.getString(2)+")");
							}
						} finally {
							sql.close(rsInv);
						}

						final String[] templateRange = Methods.getTemplateRange();
						// keine Formel angegeben -> alle passenden Inventare zur Abinummer hinzufügen
						sql.executeUpdate(
							"update inventar set abinummer=? "+whereKlausel.toString()+
							" and (kzAbgang is null or kzAbgang<>'A' and kzAbgang<>'L') and (nummer<? or nummer>?)",
							new Object[] {abiStammPKey.abinummer, templateRange[0], templateRange[1]});
						
					} else {
						User user = null;
						
						// auf angegebene Formel hin prüfen
						final String[] templateRange = Methods.getTemplateRange();
						final DtaInv dtaInv = new DtaInv();
						ResultSet rsInv = sql.executeQuery(
							"select "+dtaInv.getSelectString()+" from inventar_view "+whereKlausel.toString()+
								" and (kzAbgang is null or kzAbgang<>'A' and kzAbgang<>'L') and (nummer<? or nummer>?)",
							new Object[] {templateRange[0], templateRange[1]});
						try {
							while (rsInv.next()) {
								dtaInv.setContent(rsInv);
								
								// The user is loaded lazily once, on the first matching item,
								// because all rows share the same mandant from the where clause.
								if (user == null) user = getUser(dtaInv.pKey.manHH.getMandant().trim(), userID);

								if (isPartOfInventur(user, abiBereich, dtaInv)) {
									sql.executeUpdate("update inventar set abinummer=? where "+dtaInv.pKey.getWhereString(), new Object[] {abiStammPKey.abinummer, dtaInv.pKey});
								}
							}
						} finally {
							sql.close(rsInv);
						}
						
					}
				}
				
				resp.token.setContent(abiBereich.pKey.bernummer.toString());
				resp.count.setContent(1);
				((DtaCountData)resp.getZeile(0)).count.setContent(1);

			} else {
				// A count of 0 tells the caller that every area has been processed.
				resp.count.setContent(0);
				
				journalWorker.add("ABISTAT", "OPEN", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Inventur "+abiStammPKey.abinummer.toString().trim()+" ist eröffnet.");
				
			}
		} finally {
			sql.close(rs);
		}
	}

    /**
     * Prüft, ob ein Inventar zur Inventur gehört oder nicht.
     * Dabei werden für Muster-Sachpläne die Muster-Felder berechnet.
     * @param user User-Objekt zur Fehlerreporting
     * @param dtaAbiBereich Bereich, der den Formeleintrag beinhaltet
     * @param dtaInv Inventar, das geprüft werden soll
     * @return <code>true</code>, wenn das Inventar zur Inventur gehört, sonst <code>false</code>
     * @throws Exception bei Fehler
     */
    private boolean isPartOfInventur(User user, DtaAbiBereich dtaAbiBereich, DtaInv dtaInv) throws Exception {
        // Any failure during the calculation is rethrown with a prefix naming the Sachplan
        // formula, keeping the cause.
        try {
            // A temporary one-character text formula item holds the area formula; its result
            // decides membership.
            DtaFreeItem dfi = new DtaFreeItem();
            dfi.data.datatyp.fromExternalString("Text");
            dfi.data.len.setContent(1);
            dfi.data.kategorie.fromExternalString("Formel");

            dfi.data.formel.fromExternalString(dtaAbiBereich.data.formel.getContent().trim());
            FreeItem newFi = new FreeItem(dfi);

            // vorher cleanen
            cleanMusterData(dtaInv.pKey, dtaInv.data);

            // Formelfelder berechnen
            updateFormelFelder(user, dtaInv.pKey, dtaInv.data, newFi, true);

            // Musterfelder berechnen ("Muster" übernehmen)
            if (updateMusterFelder(dtaInv.pKey, dtaInv.data)) {
                // erneut, um Änderung in den Musterdaten mit einzubeziehen...
                updateFormelFelder(user, dtaInv.pKey, dtaInv.data, newFi, true);
            }

            // Only a result of "N" (case ignored) excludes the item; any other value, including an
            // empty one, counts as part of the inventory.
            return !newFi.getStringValue().equalsIgnoreCase("N");
        } catch (Exception e) {
            throw new Exception("Sachplan-Formel kann nicht berechnet werden: " + e.getMessage(), e);
        }
    }

	private void createZaehlliste(B3MessageQryRequest req, B3MessageQryResponse resp, String userID) throws Exception {
        DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey)req.sKey;
        // An empty token marks the first call of a paged run, so the start message is journaled
        // only once per run.
        if (req.token.isContentEmpty()) {
            journalWorker.add("ABISTAT", "STAR", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Inventur " + abiStammPKey.abinummer.toString().trim() + " wird gestartet.");
        }
        // 3 + 10 + 4 + 6 → 23
        String token = req.token.toString();
        String gangnr = token.substring(0, 3);
        String g = token.substring(3, 13);
        String e = token.substring(13, 17);
        // Fixed-width slices of the resume token: 3 chars gangnr, 10 gebaeude, 4 etage, 6 raum, 23
        // in total. An empty or shorter token makes substring throw, so the token must already be
        // padded to full width on the first call as well.
        String r = token.substring(17, 23);

        DtaRaumListe rl = new DtaRaumListe();
		DtaZaehlListe zl = new DtaZaehlListe();

		// suchen RaumListen ab Gang
        ResultSet rsRl = sql.executeQuery("select " + rl.getSelectString() + " from raumliste where " + abiStammPKey.getWhereString()
				+ " and (gangnr>? or (gangnr=? and (gebaeude>? or (gebaeude=? and (etage>? or (etage=? and raum>?))))))"
				+ " order by gangnr, gebaeude, etage, raum"
				, new Object[] { abiStammPKey,
				gangnr, gangnr, g, g, e, e, r});
		try {
			int standortCount = 0;
			// wir lesen 5 Standorte aus...
			while (rsRl.next() && standortCount < 5) {
				rl.setContent(rsRl);
				zl.pKey.gangkey.copyFrom(rl.pKey.gangkey);
				zl.data.sollgebaeude.copyFrom(rl.pKey.gebaeude);
				zl.data.solletage.copyFrom(rl.pKey.etage);
				zl.data.sollraum.copyFrom(rl.pKey.raum);

                // Also picks items with an empty etage for any floor of the building, and items
                // with an empty raum for any room of the floor, so such items land in the list of
                // every matching location.
                ResultSet rsInv = sql.executeQuery("select nummer, fremdschluessel, bezeichnung, menge, einheit, withfoto from inventar_view where mandant=? and haushalt=? and abinummer=?" +
                    " and gebaeude=? and (trim(coalesce(etage, ''))='' or (etage=? and (trim(coalesce(raum, ''))='' or raum=?)))" +
                    " order by gebaeude, etage, raum, nummer",
                    new Object[] {rl.pKey.gangkey.abikey, rl.pKey.gebaeude, rl.pKey.etage, rl.pKey.raum});
				try {
                    while (rsInv.next()) {
                        zl.pKey.nummer.fromExternalString(rsInv.getString("nummer"));
                        String fremdschluessel = rsInv.getString("fremdschluessel");
                        // A null fremdschluessel is stored as an empty string instead of passing
                        // null into the field.
                        if (fremdschluessel == null) {
                            zl.data.fremdschluessel.fromExternalString("");
                        } else {
                            zl.data.fremdschluessel.fromExternalString(fremdschluessel);
                        }
                        zl.data.bezeichnung.fromExternalString(rsInv.getString("bezeichnung"));
                        zl.data.sollmenge.setContent(rsInv.getBigDecimal("menge"));
                        zl.data.einheit.setContent(rsInv.getString("einheit"));

                        String withFoto = rsInv.getString("withfoto");
                        zl.data.withFoto.setContent("X".equals(withFoto));

                        // A duplicate key means the item is already in the count list, for example
                        // from a repeated call or an item matched by several locations; it is
                        // skipped and only other SQL errors propagate.
                        try {
                            sql.executeUpdate("insert into zaehlliste " + zl.getInsertString(), new Object[] {zl});
                        } catch (SQLException sqle) {
                            if (!sql.isDuplicateKey(sqle)) {
                                throw sqle;
                            }
                        }
                    }
				}finally {
                    sql.close(rsInv);
				}
				standortCount++;
			}

			// The new token is built from the last location read. If no location was found, rl
			// still holds its initial content, and count 0 in the response tells the client that
			// the run is finished.
			resp.token.setContent(rl.pKey.gangkey.gangnr.toString()
					+ rl.pKey.gebaeude.toString()
					+ rl.pKey.etage.toString()
					+ rl.pKey.raum.toString());
            // count is 1 or 0 as the "more to come" flag, while the row-level count holds the
            // number of locations actually handled.
            resp.count.setContent(standortCount>0 ? 1 : 0);
            ((DtaCountData)resp.getZeile(0)).count.setContent(standortCount);
            incCacheVersion(((DtaAbiStammPKey) req.sKey).getMandant(), ZAEHLLISTE_CACHENAME, true);
            // Once no location is left, the run is complete and the "started" journal entry is
            // written.
            if (resp.count.getContent()==0) {
                journalWorker.add("ABISTAT", "STAR", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Inventur " + abiStammPKey.abinummer.toString().trim() + " ist gestartet.");
            }
		} finally {
			sql.close(rsRl);
		}
	}

    /**
     * Prüft, ob die Zählergebnisse den Sollergebnissen entspricht.
     * @param dtaElZaehl Zählergebnis
     * @param dtaElSoll Sollergebnis
     * @return wahr, wenn beide Datensätze hinsichtlich Ort, Bezeichnung und Menge übereinstimmen.
     * @throws Exception
     */
    private boolean isZaehlEqualSoll(DtaErgListe dtaElZaehl, DtaErgListe dtaElSoll) throws Exception {
        // A row flagged as neu on either side never counts as equal, even if all other fields
        // match.
        return  dtaElSoll.data.neu.isContentEmpty() &&
                dtaElZaehl.data.neu.isContentEmpty() &&
                dtaElZaehl.data.bezeichnung.isContentEqual(dtaElSoll.data.bezeichnung) &&
                dtaElZaehl.data.gebaeude.isContentEqual(dtaElSoll.data.gebaeude) &&
                dtaElZaehl.data.etage.isContentEqual(dtaElSoll.data.etage) &&
                dtaElZaehl.data.raum.isContentEqual(dtaElSoll.data.raum) &&
                dtaElZaehl.data.menge.isContentEqual(dtaElSoll.data.menge) &&
                dtaElZaehl.data.einheit.isContentEqual(dtaElSoll.data.einheit);
    }

    /**
     * Transferiert die Soll- und Ist-Daten als SollIstSatz in die Ergebnisliste
     * @param user
     * @param dtaElSoll Das Kennzeichen "chkignore" wird gesetzt, wenn Abinummer oder Haushalt des Inventars abweichen, ein Abgang vorliegt oder kein Inventar vorhanden ist
     * @param dtaElIst
     * @param dtaElFertig
     * @param dtaInv
     */
    private void insertSollIstSatz(User user, DtaErgListe dtaElSoll, DtaErgListe dtaElIst, DtaErgListe dtaElFertig, DtaInv dtaInv) throws Exception {
        // The target record is completed from the inventory item only when its quantity is zero,
        // which treats it as not yet filled.
        if (dtaElSoll != null) {
            if (dtaElSoll.data.menge.isContentZero()) {
                if (dtaInv != null) {
                    dtaElSoll.data.fremdschluessel.copyFrom(dtaInv.data.fremdschluessel);
                    dtaElSoll.data.bezeichnung.copyFrom(dtaInv.data.bez);
                    dtaElSoll.data.gebaeude.copyFrom(dtaInv.data.gebaeude);
                    dtaElSoll.data.etage.copyFrom(dtaInv.data.etage);
                    dtaElSoll.data.raum.copyFrom(dtaInv.data.raum);
                    dtaElSoll.data.menge.copyFrom(dtaInv.data.menge);
                    dtaElSoll.data.einheit.copyFrom(dtaInv.data.einheit);

                    // A different abinummer means the item belongs to another inventory, so the
                    // result must be checked by hand and cannot be taken over as finished.
                    if (!dtaInv.data.abinummer.isContentEqual(dtaElSoll.pKey.abikey.abinummer)) {
                        // Fehler soll_ist muss geprüft werden
                        dtaElSoll.data.chkignore.setContent("X");

                        // Istergebnis wird nicht als fertig übernommen
                        dtaElFertig = null;
                    }
                    if (!dtaInv.data.kzAbgang.isContentEmpty()) {
                        // Abgangskennzeichen übernehmen
                        dtaElSoll.data.chkabgang.copyFrom(dtaInv.data.kzAbgang);
                        dtaElSoll.data.chkignore.setContent("X");
                    }
                    // A different budget also marks the record for manual checking; origbuckr is
                    // spread to all count rows of this number except gangnr 000 and 999.
                    if (!dtaInv.pKey.manHH.haushalt.isContentEqual(dtaElSoll.pKey.abikey.manHH.haushalt)) {
                        dtaElSoll.data.origbuckr.copyFrom(dtaInv.pKey.manHH.haushalt);
                        // Ignorekennzeichen setzen
                        dtaElSoll.data.chkignore.setContent("X");

                        // setzen des Original-Haushalts in allen anderen Zählergebnissen zu dieser Nummer
                        sql.executeUpdate("update ergebnisliste set origbuckr=? where mandant=? and haushalt=? and abinummer=? and nummer=? and gangnr<>'000' and gangnr<>'999'",
                                new Object[]{dtaInv.pKey.manHH.haushalt, dtaElSoll.pKey.abikey, dtaElSoll.pKey.nummer});

                        // Istergebnis wird nicht als fertig übernommen
                        dtaElFertig = null;
                    }
                } else {
                    // Without an inventory item the target cannot be filled, so the description
                    // marks the count result as ambiguous.
                    if (dtaElSoll.data.bezeichnung.isContentEmpty()) {
                        dtaElSoll.data.bezeichnung.fromExternalString("Zählergebnis nicht eindeutig");
                    }
                    if (dtaElSoll.data.menge.isContentZero()) {
                        // The count rows of this number that are not new are marked to be ignored,
                        // again leaving out gangnr 000 and 999.
                        sql.executeUpdate("update ergebnisliste set chkignore='X' where mandant=? and haushalt=? and abinummer=? and nummer=? and gangnr<>'000' and gangnr<>'999' and neu<>'X'",
                            new Object[] {dtaElSoll.pKey.abikey, dtaElSoll.pKey.nummer});
                    }
                    dtaElSoll.data.chkignore.setContent("X");
                }
            }

            // Insert first and update on a duplicate key, so repeated calls overwrite the record.
            // Any other SQL error is raised.
            try {
                sql.executeUpdate("insert into ergebnisliste " + dtaElSoll.getInsertString(), new Object[] {dtaElSoll});
            } catch (SQLException sqle) {
                if (sql.isDuplicateKey(sqle)) {
                    // den Satz einfach aktualisieren
                    sql.executeUpdate("update ergebnisliste set " + dtaElSoll.data.getUpdateString() + " where "
                        + dtaElSoll.pKey.getWhereString(), new Object[]{dtaElSoll.data, dtaElSoll.pKey});
                } else throw sqle;
            }
        }

        /**
         * Prüfen des Ist-Satzes durch alle Bearbeitungsschritte
         */
        if (dtaElFertig != null) {
            // The finished record is only accepted if the data collected in inventartmp for this
            // gang and number passes formula calculation and validation.
            DtaInvTmp dtaInvTmp = new DtaInvTmp();
            dtaInvTmp.pKey.gangkey.abikey.copyFrom(dtaElFertig.pKey.abikey);
            dtaInvTmp.pKey.gangkey.gangnr.copyFrom(dtaElFertig.pKey.gangnr);
            dtaInvTmp.pKey.nummer.copyFrom(dtaElFertig.pKey.nummer);

            ResultSet rsInvTmp = sql.executeQuery("select " + dtaInvTmp.getSelectString()
                    + " from inventartmp where " + dtaInvTmp.pKey.getWhereString(), new Object[] {dtaInvTmp.pKey});
            try {
                if (rsInvTmp.next()) {
                    dtaInvTmp.setContent(rsInvTmp);

                    // und nun der eigentliche Check

                    DtaInv dtaInvNew = new DtaInv();
                    dtaInvNew.pKey.manHH.copyFrom(dtaInvTmp.pKey.gangkey.abikey.manHH);
                    dtaInvNew.pKey.nummer.copyFrom(dtaInvTmp.pKey.nummer);
                    dtaInvNew.data.copyFrom(dtaInvTmp.data);
                    updateFormelFelder(user, dtaInvNew.pKey, dtaInvNew.data, null, true);

                    // wir schicken ein bissel was mit...
                    DtaInvPKey oldInvKey = dtaElFertig.data.neu.isContentEmpty() ? dtaInv.pKey : null;
                    DtaInvData oldInvData = dtaElFertig.data.neu.isContentEmpty() ? dtaInv.data : null;

                    if (!validateInvData(user, dtaInvNew.pKey, dtaInvNew.data, oldInvKey, oldInvData, dtaElFertig.data.neu.isContentEmpty() ? "IUPN" : "IWRN", false)) {
                        // bei Fehlern wird der Ergebnis-Satz nicht als fertig übernommen
                        dtaElFertig = null;
                    }
                }
            } finally {
                sql.close(rsInvTmp);
            }
        }

        if (dtaElFertig != null) {
            // The where clause is built from dtaElIst's key but bound with dtaElFertig's key, so
            // both keys must have the same structure.
            sql.executeUpdate("update ergebnisliste set chkauswahl='X' where " + dtaElIst.pKey.getWhereString(), new Object[] {dtaElFertig.pKey});

            dtaElIst.data.bezeichnung.copyFrom(dtaElFertig.data.bezeichnung);
            dtaElIst.data.gebaeude.copyFrom(dtaElFertig.data.gebaeude);
            dtaElIst.data.etage.copyFrom(dtaElFertig.data.etage);
            dtaElIst.data.raum.copyFrom(dtaElFertig.data.raum);
            dtaElIst.data.menge.copyFrom(dtaElFertig.data.menge);
            dtaElIst.data.einheit.copyFrom(dtaElFertig.data.einheit);
            // The timestamp is stored as epoch milliseconds in text form.
            dtaElIst.data.zeitstempel.setContent("" + new Date().getTime());
            dtaElIst.data.fremdschluessel.copyFrom(dtaElFertig.data.fremdschluessel);
            dtaElIst.data.userid.fromExternalString(user.getUserid());
            dtaElIst.data.chkfertig.setContent("X");
            // Abgang and ignore flags are cleared because an accepted actual result replaces any
            // earlier check state.
            dtaElIst.data.chkabgang.setContent(" ");
            dtaElIst.data.chkignore.setContent(" ");
        }
        if (dtaElIst != null) {
            try {
                sql.executeUpdate("insert into ergebnisliste " + dtaElIst.getInsertString(), new Object[] {dtaElIst});
            } catch (SQLException sqle) {
                if (sql.isDuplicateKey(sqle)) {
                    // den Satz einfach aktualisieren
                    sql.executeUpdate("update ergebnisliste set " + dtaElIst.data.getUpdateString() + " where "
                            + dtaElIst.pKey.getWhereString(), new Object[]{dtaElIst.data, dtaElIst.pKey});
                } else throw sqle;
            }
        }
    }

   private void createErgebnisliste( B3MessageQryRequest req, B3MessageQryResponse resp, String userID ) throws Exception
   {
      DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey) req.sKey;
      DtaAbiStammData abiStammData = new DtaAbiStammData();
      // An empty token marks the first call of a run, so the start of the closing phase is
      // journaled once.
      if ( req.token.isContentEmpty() )
         journalWorker.add("ABISTAT", "ENDE", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Zählung der Inventur "+abiStammPKey.abinummer.toString().trim()+" wird beendet.");

      // zuerst Abistamm lesen
      ResultSet rsAbiStamm = sql.executeQuery("select "+abiStammData.getSelectString()+" from abistamm where "+abiStammPKey.getWhereString(), new Object[]{abiStammPKey} );
      try
      {
         if ( rsAbiStamm.next() ) abiStammData.setContent(rsAbiStamm);
      }
      finally
      {
         sql.close(rsAbiStamm);
      }

      // Raumbemerkungen lesen, Schlüssel ist Gang + Gebäude + Etage + Raum.
      Map<String,String> raumBemerkungen = new TreeMap<String, String>();
      DtaRaumListe dtaRl = new DtaRaumListe();
      ResultSet rsBemerk = sql.executeQuery("select "+dtaRl.getSelectString()+" from raumliste where "+abiStammPKey.getWhereString()+
         " and bemerkung<>' ' and not bemerkung is null", new Object[]{abiStammPKey} );
      try
      {
         while ( rsBemerk.next() )
         {
            dtaRl.setContent(rsBemerk);
            StringBuffer sb = new StringBuffer();
            sb.append(dtaRl.pKey.gangkey.gangnr.toString()).
               append(dtaRl.pKey.gebaeude.toString()).
               append(dtaRl.pKey.etage.toString()).
               append(dtaRl.pKey.raum.toString());
            raumBemerkungen.put(sb.toString(), dtaRl.data.bemerkung.toString().trim());
         }
      }
      finally
      {
         sql.close(rsBemerk);
      }

      // Fremdschlüssel -> Inventarnummern aus inventarfremd und zaehlliste sammeln.
      Map<String,Set<String>> fremdschluesselMap = new TreeMap<String,Set<String>>();
      ResultSet rsFremd = sql.executeQuery("select nummer, fremdschluessel from inventarfremd where mandant=?",
            new Object[]{abiStammPKey.manHH.mandant});
      try
      {
         while ( rsFremd.next() )
         {
            String nummer = rsFremd.getString(1);
            String fremdschluessel = rsFremd.getString(2);
            if ( nummer != null && fremdschluessel != null )
            {
               Set<String> invNumSet = fremdschluesselMap.get(fremdschluessel.trim());
               if ( invNumSet == null )
               {
                  invNumSet = new HashSet<String>();
                  fremdschluesselMap.put(fremdschluessel.trim(), invNumSet);
               }
               invNumSet.add(nummer.trim());
            }
         }
      }
      finally
      {
         sql.close(rsFremd);
      }

      rsFremd = sql.executeQuery("select nummer, fremdschluessel from zaehlliste where "+abiStammPKey.getWhereString(),
         new Object[]{abiStammPKey});
      try
      {
         while ( rsFremd.next() )
         {
            String nummer = rsFremd.getString(1);
            String fremdschluessel = rsFremd.getString(2);
            if ( nummer != null && fremdschluessel != null )
            {
               Set<String> invNumSet = fremdschluesselMap.get(fremdschluessel.trim());
               if ( invNumSet == null )
               {
                  invNumSet = new HashSet<String>();
                  fremdschluesselMap.put(fremdschluessel.trim(), invNumSet);
               }
               invNumSet.add(nummer.trim());
            }
         }
      }
      finally
      {
         sql.close(rsFremd);
      }

      // Das eigentliche Lesen der Zählliste.
      String invNummer = null;
      String token = null;
      DtaErgListe dtaEl = null;
      DtaErgListe dtaElSoll = null;
      DtaErgListe dtaElIst = null;
      DtaErgListe dtaElFertig = null;
      DtaInv dtaInv = null;
      // autoFertig holds for the current inventory number. Every row of the group must pass all
      // checks below, or no Fertig record is written for it.
      boolean autoFertig = true;
      int inventarCount = 0;
      User user = getUser(abiStammPKey.manHH.mandant.toString().trim(), userID);
      FormelFunctions formelFunctions = new FormelFunctions(serviceProvider, user);

      DtaZaehlListe dtaZl = new DtaZaehlListe();
      // Only rows whose Ist or Soll room has raumliste status 3 are read. Distinct removes
      // duplicates that arise when both room conditions match. The token is padded to 30
      // characters so the string comparison with z.nummer lines up.
      ResultSet rs = sql.executeQuery("select distinct "+dtaZl.getSelectString("z")+" from zaehlliste z left join raumliste r " +
         "on z.mandant=r.mandant and z.haushalt=r.haushalt and z.abinummer=r.abinummer and z.gangnr=r.gangnr and " +
         "((z.istgebaeude=r.gebaeude and z.istetage=r.etage and z.istraum=r.raum) or " +
         "(z.sollgebaeude=r.gebaeude and z.solletage=r.etage and z.sollraum=r.raum)) where "+abiStammPKey.getWhereString("z")+
         " and r.status=3 and z.nummer>? order by z.nummer, z.gangnr",
            new Object[]{abiStammPKey, B2Convert.fill(req.token.toString(), 30)} );
      try
      {
         while ( rs.next() )
         {
            dtaZl.setContent(rs);

            String prevToken = token;
            token = dtaZl.pKey.nummer.toInternalString();

            // Nummern mit \ sind Fremdnummern: erste gültige Inventarnummer mit gleichem
            // Fremdschlüssel übernehmen, die in dieser Zählliste noch nicht vorkommt.
            if ( dtaZl.pKey.nummer.toString().startsWith("\\") )
            {
               Set<String> invNumSet = fremdschluesselMap.get(dtaZl.data.fremdschluessel.toString().trim());
               // invNumSet is not null here only if the row's Fremdschlüssel was collected above;
               // both maps use trimmed keys, and rows with a null Fremdschlüssel were skipped
               // during collection.
               for ( String invNum : invNumSet )
               {
                  if ( !invNum.startsWith("\\") )
                  {
                     DtaZaehlListePKey dtaZlTestPKey = new DtaZaehlListePKey();
                     dtaZlTestPKey.copyFrom(dtaZl.pKey);
                     dtaZlTestPKey.nummer.setContent(invNum);
                     ResultSet rsZl = sql.executeQuery("select count(*) from zaehlliste where "+dtaZlTestPKey.getWhereString(),
                        new Object[]{dtaZlTestPKey} );
                     try
                     {
                        // A candidate that already exists in this Zählliste, or a count that
                        // cannot be read, is skipped. The continue still runs the finally block,
                        // so the result set is closed.
                        if ( !rsZl.next() || rsZl.getInt(1) != 0 )
                        {
                           continue;
                        }
                        dtaZl.pKey.nummer.setContent(invNum);
                     }
                     finally
                     {
                        sql.close(rsZl);
                     }
                     break;
                  }
               }
            }

            // A new inventory number starts a group: the previous group's Soll, Ist and Fertig
            // records are flushed first, then fresh ones are set up. Rows arrive ordered by
            // nummer, so each number forms one contiguous group; a Fremdnummer replaced above
            // joins the group of its substituted number only if that number sorts adjacent.
            if ( !dtaZl.pKey.nummer.toInternalString().equals(invNummer) )
            {
               // Höchstens 10 Inventare pro Aufruf, der Rest folgt über das Token.
               if ( inventarCount > 9 )
               {
                  token = prevToken;
                  break;
               }

               inventarCount++;

               invNummer = dtaZl.pKey.nummer.toInternalString();
               insertSollIstSatz(user, dtaElSoll, dtaElIst, dtaElFertig, dtaInv);
               dtaElSoll = new DtaErgListe();
               dtaElSoll.pKey.abikey.copyFrom(dtaZl.pKey.gangkey.abikey);
               dtaElSoll.pKey.nummer.copyFrom(dtaZl.pKey.nummer);
               // Gang 000 holds the Soll record and 999 the Ist record, so both sort around the
               // real gang rows of the same number.
               dtaElSoll.pKey.gangnr.setContent("000");

               dtaElIst = new DtaErgListe();
               dtaElIst.pKey.abikey.copyFrom(dtaZl.pKey.gangkey.abikey);
               dtaElIst.pKey.nummer.copyFrom(dtaZl.pKey.nummer);
               dtaElIst.pKey.gangnr.setContent("999");

               dtaElFertig = null;
               autoFertig = true;

               dtaInv = new DtaInv();
               dtaInv.pKey.manHH.copyFrom(dtaZl.pKey.gangkey.abikey.manHH);
               dtaInv.pKey.nummer.copyFrom(dtaZl.pKey.nummer);

               ResultSet rsInv = sql.executeQuery("select "+dtaInv.getSelectString()+" from inventar_view where mandant=? and nummer=?",
                  new Object[]{dtaElSoll.pKey.abikey.manHH.mandant,dtaElSoll.pKey.nummer});
               try
               {
                  if ( rsInv.next() )
                     dtaInv.setContent(rsInv);
                  else
                     dtaInv = null;
               }
               finally
               {
                  sql.close(rsInv);
               }
            }

            StringBuffer sb = new StringBuffer();
            sb.append(dtaZl.pKey.gangkey.gangnr.toString()).
            append(dtaZl.data.istgebaeude.toString()).
            append(dtaZl.data.istetage.toString()).
            append(dtaZl.data.istraum.toString());
            String raumBemerkung = raumBemerkungen.get(sb.toString());

            dtaEl = new DtaErgListe();
            dtaEl.pKey.abikey.copyFrom(dtaZl.pKey.gangkey.abikey);
            dtaEl.pKey.nummer.copyFrom(dtaZl.pKey.nummer);
            dtaEl.pKey.gangnr.copyFrom(dtaZl.pKey.gangkey.gangnr);

            dtaEl.data.fremdschluessel.copyFrom(dtaZl.data.fremdschluessel);
            dtaEl.data.bezeichnung.copyFrom(dtaZl.data.bezeichnung);
            dtaEl.data.gebaeude.copyFrom(dtaZl.data.istgebaeude);
            dtaEl.data.etage.copyFrom(dtaZl.data.istetage);
            dtaEl.data.raum.copyFrom(dtaZl.data.istraum);
            dtaEl.data.zaehlbemerkung1.copyFrom(dtaZl.data.bemerkung1);
            dtaEl.data.zaehlbemerkung2.copyFrom(dtaZl.data.bemerkung2);
            dtaEl.data.userid.copyFrom(dtaZl.data.userid);
            dtaEl.data.zeitstempel.copyFrom(dtaZl.data.zeitstempel);
            if ( raumBemerkung != null )
            {
               dtaEl.data.raumbemerkung.setContent(raumBemerkung);
            }
            // With no Ist building and a zero quantity the row is marked "U" and no quantity is
            // copied. A building with a zero quantity is marked "A" but keeps the zero quantity.
            if ( dtaZl.data.istgebaeude.isContentEmpty() && dtaZl.data.istmenge.isContentZero() )
            {
               dtaEl.data.chkabgang.setContent("U");
               dtaEl.data.einheit.copyFrom(dtaZl.data.einheit);
            }
            else
            {
               if ( !dtaZl.data.istgebaeude.isContentEmpty() && dtaZl.data.istmenge.isContentZero() )
               {
                  dtaEl.data.chkabgang.setContent("A");
               }
               dtaEl.data.menge.copyFrom(dtaZl.data.istmenge);
               dtaEl.data.einheit.copyFrom(dtaZl.data.einheit);
               dtaEl.data.neu.copyFrom(dtaZl.data.neu);
            }

            // The Soll record is filled only once per group, from the first row whose Soll and Ist
            // quantities are both non-zero, or that is marked as new. The inventory's own
            // designation takes precedence over the counted one.
            if ( dtaElSoll.data.menge.isContentZero() &&
                  (!dtaZl.data.sollmenge.isContentZero() && !dtaZl.data.istmenge.isContentZero() ||
                  !dtaZl.data.neu.isContentEmpty()) )
            {
               if ( dtaInv != null )
               {
                  dtaElSoll.data.bezeichnung.copyFrom(dtaInv.data.bez);
                  dtaElSoll.data.fremdschluessel.copyFrom(dtaInv.data.fremdschluessel);
               }
               else
                  dtaElSoll.data.bezeichnung.copyFrom(dtaZl.data.bezeichnung);

               dtaElSoll.data.gebaeude.copyFrom(dtaZl.data.sollgebaeude);
               dtaElSoll.data.etage.copyFrom(dtaZl.data.solletage);
               dtaElSoll.data.raum.copyFrom(dtaZl.data.sollraum);
               dtaElSoll.data.menge.copyFrom(dtaZl.data.sollmenge);
               dtaElSoll.data.einheit.copyFrom(dtaZl.data.einheit);
            }

            // Laptopdaten aus inventartmp abgleichen: Freifelder, die keine Laptop-Syncfelder sind,
            // kommen aus dem Inventar, danach werden die Formeln neu berechnet.
            if ( dtaInv !=  null && dtaEl.data.neu.isContentEmpty() )
            {
               DtaInvTmp dtaInvTmp = new DtaInvTmp();
               dtaInvTmp.pKey.gangkey.abikey.copyFrom(dtaEl.pKey.abikey);
               dtaInvTmp.pKey.gangkey.gangnr.copyFrom(dtaEl.pKey.gangnr);
               dtaInvTmp.pKey.nummer.copyFrom(dtaEl.pKey.nummer);
               ResultSet rsInvTmp = sql.executeQuery("select " + dtaInvTmp.getSelectString() + " from inventartmp where " +
                     dtaInvTmp.pKey.getWhereString(),
                     new Object[]{dtaInvTmp.pKey});
               try
               {
                  if (rsInvTmp.next())
                  {
                     dtaInvTmp.setContent(rsInvTmp);

                     dtaElSoll.data.fremdschluessel.copyFrom(dtaInv.data.fremdschluessel);
                     dtaElSoll.data.bezeichnung.copyFrom(dtaInv.data.bez);
                     if ( !dtaInvTmp.data.kzAbgang.isContentEmpty() )
                        dtaEl.data.grundabgang.copyFrom(dtaInvTmp.data.grundabgang);

                     Map<String, FreeItem> fiMap = getFiMap(dtaInv.pKey.manHH, dtaInv.data.hauptTyp, dtaInv.data.unterTyp, null);
                     FreeItem.xmlStringToFreeItems(dtaInv.data.freeItemsData.toString(), fiMap);
                     // The free-item template is deep-copied so that filling in the temporary
                     // values does not alter the map shared with the inventory template.
                     Map<String, FreeItem> fiTmpMap = B2Utils.deepCopyMap( getFiMap(dtaInvTmp.pKey.gangkey.abikey.manHH, dtaInvTmp.data.hauptTyp, dtaInvTmp.data.unterTyp, null) );
                     FreeItem.xmlStringToFreeItems(dtaInvTmp.data.freeItemsData.toString(), fiTmpMap);
                     for ( FreeItem fi : fiMap.values() )
                     {
                        if (!fi.isLaptopSyncfeld() )
                        {
                           FreeItem fiTmp = fiTmpMap.get(fi.getName());
                           if ( fiTmp != null )
                              fiTmp.setStringValue(fi.getStringValue());
                        }
                     }

                     DtaInv dtaInvCalc = new DtaInv();
                     dtaInvCalc.pKey.copyFrom(dtaInv.pKey);
                     dtaInvCalc.data.copyFrom(dtaInvTmp.data);
                     FormelParser formelParser = new FormelParser();
                     formelParser.init(fiTmpMap, formelFunctions.setInv(dtaInvCalc));
                     formelParser.computeAllFormeln(false);

                     Map<String, DtaRubrik> rubrikMap = getRubrikMap(dtaInvTmp.pKey.gangkey.abikey.manHH);
                     dtaInvTmp.data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(fiTmpMap, rubrikMap));

                     dtaInvTmp.data.applid.copyFrom(dtaInv.data.applid);
                     dtaInvTmp.data.anlkey.copyFrom(dtaInv.data.anlkey);
                     dtaInvTmp.data.noaAnlBu.copyFrom(dtaInv.data.noaAnlBu);
                     dtaInvTmp.data.iskoppelnummer.copyFrom(dtaInv.data.iskoppelnummer);
                     dtaInvTmp.data.batchnum.copyFrom(dtaInv.data.batchnum);

                     if (sql.executeUpdate("update inventartmp set " + dtaInvTmp.data.getUpdateString() +
                           " where " + dtaInvTmp.pKey.getWhereString(),
                           new Object[]{dtaInvTmp.data, dtaInvTmp.pKey}) != 1)
                     {
                     }

                  }
               }
               finally
               {
                  sql.close(rsInvTmp);
               }
            }

            sql.executeUpdate("insert into ergebnisliste "+dtaEl.getInsertString(), new Object[]{dtaEl} );

            if ( autoFertig && dtaInv != null && !dtaInv.data.abinummer.isContentEqual(dtaZl.pKey.gangkey.abikey.abinummer) )
            {
               // Inventar gehört zu einer anderen Inventur.
               dtaElFertig = null;
               autoFertig = false;
            }
            if ( dtaInv == null && dtaEl.data.neu.isContentEmpty() )
            {
               // Inventar unbekannt und nicht als neu gezählt.
               dtaElFertig = null;
               autoFertig = false;
            }
            // When ersterf is set, the first row of a group is accepted even without matching the
            // Soll; later rows must each match the Soll. dtaElFertig keeps the first accepted row.
            if ( autoFertig && (abiStammData.ersterf.isTrue() && dtaElFertig == null || isZaehlEqualSoll(dtaEl, dtaElSoll)) )
            {
               if ( dtaElFertig == null )
                  dtaElFertig = dtaEl;
            }
            else
            {
               // Das Inventar ist in der Zählliste anders als im Soll.
               dtaElFertig = null;
               autoFertig = false;
            }
            if ( autoFertig )
            {
               if ( !dtaZl.data.bemerkung1.isContentEmpty() || !dtaZl.data.bemerkung2.isContentEmpty() )
               {
                  // Inventare mit Zählbemerkung werden nie automatisch fertig.
                  dtaElFertig = null;
                  autoFertig = false;
               }
            }
            if ( autoFertig )
            {
               // Fremdschlüssel muss eindeutig sein und zum Inventar passen.
               if ( !dtaZl.data.fremdschluessel.isContentEmpty() )
               {
                  Set<String> invNumSet = fremdschluesselMap.get(dtaZl.data.fremdschluessel.toString().trim());
                  // A Fremdschlüssel shared by more than one inventory number, across
                  // inventarfremd and zaehlliste, is ambiguous and blocks automatic completion.
                  if ( invNumSet == null || invNumSet.size() <= 1 )
                  {
                     if ( dtaInv != null )
                     {
                        if ( !dtaInv.data.fremdschluessel.isContentEqual(dtaZl.data.fremdschluessel) )
                        {
                           dtaElFertig = null;
                           autoFertig = false;
                        }
                     }
                  }
                  else
                  {
                     dtaElFertig = null;
                     autoFertig = false;
                  }
               }
               else
               {
                  if ( dtaInv != null )
                  {
                     if ( !dtaInv.data.fremdschluessel.isContentEqual(dtaZl.data.fremdschluessel) )
                     {
                        dtaElFertig = null;
                        autoFertig = false;
                     }
                  }
               }
            }
            if ( autoFertig )
            {
               if ( dtaInv != null )
               {
                  // Abweichende Bezeichnung verhindert das automatische Fertigsetzen.
                  if ( !dtaZl.data.bezeichnung.isContentEqual(dtaInv.data.bez) )
                  {
                     dtaElFertig = null;
                     autoFertig = false;
                  }
               }
            }
         }
         // Flushes the last open group; for an empty result all arguments are still null.
         insertSollIstSatz(user, dtaElSoll, dtaElIst, dtaElFertig, dtaInv);

         // The token is set only if at least one row was processed; otherwise the response token
         // is left unchanged.
         if ( dtaElSoll != null )
            resp.token.setContent(token);

         // resp.count is 1 when one count line is returned; that line carries the number of
         // inventories in this batch. Zero means the run is finished.
         resp.count.setContent(inventarCount > 0 ? 1 : 0);
         ((DtaCountData) resp.getZeile(0)).count.setContent(inventarCount);

         // Ende der Zählung loggen, wenn keine Inventare mehr übrig sind.
         if ( resp.count.getContent() == 0 )
            journalWorker.add("ABISTAT", "ENDE", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Zählung der Inventur "+abiStammPKey.abinummer.toString().trim()+" ist beendet.");
      }
      finally
      {
         sql.close(rs);
      }
   }

   // Map Nummer->Nachbemerkung der Soll-Sätze
   private Map<String,String> getNachBemerkungen( DtaAbiStammPKey abikey, String token ) throws Exception
   {
      Map<String,String> result = new TreeMap<String,String>();
      ResultSet rs = sql.executeQuery("select nummer, nachbemerkung from ergebnisliste where "+abikey.getWhereString()+
            " and gangnr=? and nummer>?",
         new Object[]{abikey, "000", token} );
      try
      {
         while ( rs.next() )
         {
            String nummer = rs.getString(1);
            String nachbemerkung = rs.getString(2);
            if ( nachbemerkung != null )
            {
               nachbemerkung = nachbemerkung.trim();
               if ( !nachbemerkung.trim().isEmpty() )
                  result.put(nummer.trim(), nachbemerkung);
            }
         }
      }
      finally
      {
         sql.close(rs);
      }
      return result;
   }

    private void writeErgebnisse(B3MessageQryRequest req,
            B3MessageQryResponse resp, String userID) throws Exception {
        B2Protocol.getInstance().startTimer(Level.SEVERE, "writeergebnisse");
        try {
            DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey) req.sKey;
            // An empty token marks the first call of a run. The start journal entry and all
            // plausibility checks run only then, never on the resume calls that follow.
            if (req.token.isContentEmpty()) {
                journalWorker.add("ABISTAT", "ENDE", abiStammPKey.getMandant(),
                        abiStammPKey.getBucKr(), userID,
                        0, "Inventur "
                        + abiStammPKey.abinummer.toString().trim()
                        + " wird fertiggestellt.");
                // Ist die maximale Inventaranzahl erreicht?
                int countNew = 0;
                ResultSet rsNeu = sql.executeQuery("select count(*) from ergebnisliste" + " where "
                        + abiStammPKey.getWhereString() + " and gangnr='999' and neu='X'",
                        new Object[]{abiStammPKey});
                try {
                    if (rsNeu.next()) {
                        countNew = rsNeu.getInt(1);
                    }
                } finally {
                    sql.close(rsNeu);
                }
                // Only new rows of pass 999 count toward the limit. If there are none, the limit
                // lookup is skipped.
                if (countNew > 0) {
                    int[] invCount = getMaxInventarCount(abiStammPKey.getMandant().trim());
                    // The check only applies when the lookup returns exactly two values, read here
                    // as current count and maximum. Example: 95 existing plus 10 new against a
                    // maximum of 100 fails, because 105 > 100.
                    if (invCount.length == 2
                            && invCount[0] + countNew > invCount[1]) {
                        throw new Exception("Maximale Anzahl Inventare (" + invCount[1] + ") erreicht.");
                    }
                }
            }
            if (req.token.isContentEmpty()) {
                // Überprüfen auf Ergebnissätze mit 
                // existierenden Inventarsätzen
                List<String> invList = new ArrayList<>();
                DtaInvPKey dtaInvPKey = new DtaInvPKey();
                // The left join with "not i.nummer is null" keeps only finished new rows whose
                // number already exists in the inventory.
                ResultSet rs = sql.executeQuery("select " + dtaInvPKey.getSelectString("i")
                        + " from ergebnisliste e"
                        + " left join inventar i on e.mandant=i.mandant and e.nummer=i.nummer"
                        + " where " + abiStammPKey.getWhereString("e")
                        + " and e.gangnr='999' and e.chkfertig='X' and e.neu='X' and not i.nummer is null",
                        new Object[]{abiStammPKey});
                try {
                    while (rs.next()) {
                        dtaInvPKey.setContent(rs);
                        invList.add(dtaInvPKey.nummer.toString());
                        // Fertig- und Auswahlkennzeichen zurücksetzen
                        if (sql.executeUpdate("update ergebnisliste set chkfertig=' ', chkauswahl=' ' where "
                                + abiStammPKey.getWhereString()
                                + " and nummer=?",
                                new Object[]{abiStammPKey, dtaInvPKey.nummer}) == 0) {
                            throw new Exception("Fehler beim Beenden der Inventur.");
                        }
                        // Erfassungsinformation löschen
                        if (sql.executeUpdate("update ergebnisliste set gebaeude=?, etage=?, raum=?, menge=0, userid=?, zeitstempel=? where "
                                + abiStammPKey.getWhereString()
                                + " and gangnr='999'"
                                + " and nummer=?",
                                new Object[]{"", "", "", "", "", abiStammPKey, dtaInvPKey.nummer}) == 0) {
                            throw new Exception("Fehler beim Beenden der Inventur.");
                        }
                    }
                } finally {
                    sql.close(rs);
                }
                // Conflicting numbers are reported only after all of them have been reset, so they
                // are no longer selected or finished on the next run. The message lists at most
                // five numbers. Example: 8 conflicts show 5 numbers plus " und 3 weitere...".
                if (invList.size() > 0) {
                    // Inventare mit dieser Nummer vorhanden
                    StringBuffer sb = new StringBuffer();
                    if (invList.size() == 1) {
                        sb.append("Das neu erfasste Inventar "
                                + invList.get(0) + " ist bereits vorhanden.");
                    } else {
                        sb.append(invList.size());
                        sb.append(" neu erfasste Inventare sind bereits vorhanden:\n\n");
                        for (int i = 0; i < 5 && i < invList.size(); i++) {
                            sb.append(invList.get(i)).append("\n");
                        }
                        if (invList.size() > 5) {
                            sb.append(" und ").append(invList.size() - 5).append(" weitere...");
                        }
                    }
                    sb.append("\n");
                    throw new Exception(sb.toString());
                }
                // schauen, dass der Fremdschlüssel nicht doppelt vorkommt
                // in den Ergebnislisten
                rs = sql.executeQuery("select fremdschluessel, count(*)"
                        + " from ergebnisliste where "
                        + abiStammPKey.getWhereString()
                        + " and gangnr='999'"
                        + " and chkignore=' '"
                        + " and fremdschluessel<>? group by fremdschluessel",
                        new Object[]{abiStammPKey, B2Convert.fill("", 50)});
                try {
                    while (rs.next()) {
                        String fremdschluessel = rs.getString(1);
                        int count = rs.getInt(2);
                        // The first foreign key used more than once aborts the run. If its owning
                        // row can be found, the message names pass and number. Otherwise a generic
                        // message is thrown.
                        if (count > 1) {
                            DtaErgListePKey dtaElPKey = new DtaErgListePKey();
                            ResultSet rs2 = sql.executeQuery("select " + dtaElPKey.getSelectString()
                                    + " from ergebnisliste where "
                                    + abiStammPKey.getWhereString()
                                    + " and gangnr='999'"
                                    + " and chkignore=' '"
                                    + " and fremdschluessel=?",
                                    new Object[]{abiStammPKey, fremdschluessel});
                            try {
                                if (rs2.next()) {
                                    dtaElPKey.setContent(rs2);
                                    throw new Exception("Inventar " + dtaElPKey.gangnr.toString()
                                            + "/" + dtaElPKey.nummer.toString().trim()
                                            + ": Fremdschlüssel " + fremdschluessel.trim()
                                            + " wird mehrfach verwendet.");
                                }
                                throw new Exception("Fremdschlüssel " + fremdschluessel.trim()
                                        + " wird mehrfach verwendet.");
                            } finally {
                                sql.close(rs2);
                            }
                        }
                    }
                } finally {
                    sql.close(rs);
                }
                // schauen, dass der Fremdschlüssel nicht bereits in anderen
                // Inventarsätzen verwendet wird
                rs = sql.executeQuery("select i.nummer, i.fremdschluessel, count(*)"
                        + " from inventarfremd i join ergebnisliste e on i.mandant=e.mandant"
                        + " and i.fremdschluessel=e.fremdschluessel and e.gangnr='999' and chkignore=' '"
                        + " and i.nummer<>e.nummer where "
                        + abiStammPKey.getWhereString("e")
                        + " group by i.nummer, i.fremdschluessel",
                        new Object[]{abiStammPKey});
                try {
                    while (rs.next()) {
                        String fremdschluessel = rs.getString(2);
                        int count = rs.getInt(3);
                        if (count > 0) {
                            DtaErgListePKey dtaElPKey = new DtaErgListePKey();
                            ResultSet rs2 = sql.executeQuery("select " + dtaElPKey.getSelectString()
                                    + " from ergebnisliste where "
                                    + abiStammPKey.getWhereString()
                                    + " and gangnr='999'"
                                    + " and chkignore=' '"
                                    + " and fremdschluessel=?",
                                    new Object[]{abiStammPKey, fremdschluessel});
                            try {
                                if (rs2.next()) {
                                    dtaElPKey.setContent(rs2);
                                    throw new Exception("Inventar " + dtaElPKey.gangnr.toString()
                                            + "/" + dtaElPKey.nummer.toString().trim()
                                            + ": Fremdschlüssel " + fremdschluessel.trim()
                                            + " wird mehrfach verwendet.");
                                }
                                throw new Exception("Fremdschlüssel " + fremdschluessel.trim()
                                        + " wird mehrfach verwendet.");
                            } finally {
                                sql.close(rs2);
                            }
                        }
                    }
                } finally {
                    sql.close(rs);
                }
            }
            // Nachbemerkungen
            Map<String, String> nachbemerkungenMap = getNachBemerkungen(abiStammPKey,
                    B2Convert.fill(req.token.toString(), 30));
            // User holen
            User user = getUser(abiStammPKey.manHH.mandant.toString().trim(), userID);
            // OK, die Kontrollen und Infos sind durchlaufen,
            // Inventare können jetzt übernommen werden
            DtaErgListe dtaEl = new DtaErgListe();
            // Only selected, not ignored rows are taken over. Rows of every pass are included and
            // processed in nummer, gangnr order.
            ResultSet rs = sql.executeQuery("select " + dtaEl.getSelectString()
                    + " from ergebnisliste where "
                    + abiStammPKey.getWhereString()
                    + " and chkauswahl='X' and chkignore=' ' and nummer>? order by nummer, gangnr",
                    new Object[]{abiStammPKey, B2Convert.fill(req.token.toString(), 30)});
            try {
                int inventarCount = 0;
                // At most 50 rows are taken over per call, and the caller resumes with the
                // returned token. The counter is only incremented after rs.next() has moved to a
                // row.
                while (rs.next() && inventarCount++ < 50) {
                    dtaEl.setContent(rs);
                    // benötigte Tmp-Datensätze holen
                    DtaInvTmp dtaInvTmp = new DtaInvTmp();
                    dtaInvTmp.pKey.gangkey.abikey.copyFrom(dtaEl.pKey.abikey);
                    dtaInvTmp.pKey.gangkey.gangnr.copyFrom(dtaEl.pKey.gangnr);
                    dtaInvTmp.pKey.nummer.copyFrom(dtaEl.pKey.nummer);
                    ResultSet rsInvTmp = sql.executeQuery("select " + dtaInvTmp.data.getSelectString()
                            + " from inventartmp where "
                            + dtaInvTmp.pKey.getWhereString(),
                            new Object[]{dtaInvTmp.pKey});
                    try {
                        // benötigten Inventar-Datensatz holen
                        DtaInv dtaInv = new DtaInv();
                        dtaInv.pKey.manHH.copyFrom(dtaEl.pKey.abikey.manHH);
                        dtaInv.pKey.nummer.copyFrom(dtaEl.pKey.nummer);
                        ResultSet rsInv = sql.executeQuery("select " + dtaInv.data.getSelectString()
                                + " from inventar_view where "
                                + dtaInv.pKey.getWhereString(),
                                new Object[]{dtaInv.pKey});
                        try {
                            // neuen Inventarsatz aufbauen
                            DtaInv dtaInvNew = new DtaInv();
                            dtaInvNew.pKey.manHH.copyFrom(dtaEl.pKey.abikey.manHH);
                            dtaInvNew.pKey.nummer.copyFrom(dtaEl.pKey.nummer);
                            // A missing tmp row leaves dtaInvTmp empty. In that case the type,
                            // text and free item fields below are not copied, and the photo step
                            // is skipped.
                            boolean hasInvTmp = rsInvTmp.next();
                            if (hasInvTmp) {
                                dtaInvTmp.data.setContent(rsInvTmp);
                            }
                            boolean hasInvFotoTmp = false;
                            DtaInvFotoTmp dtaInvFotoTmp = new DtaInvFotoTmp();
                            dtaInvFotoTmp.pKey.copyFrom(dtaInvTmp.pKey);
                            ResultSet rsInvFotoTmp = sql.executeQuery("select " + dtaInvFotoTmp.data.getSelectString()
                                    + " from inventarfototmp where "
                                    + dtaInvFotoTmp.pKey.getWhereString(),
                                    new Object[]{dtaInvFotoTmp.pKey});
                            // ein leeres Tmp-Foto gilt als nicht vorhanden
                            try {
                                hasInvFotoTmp = rsInvFotoTmp.next();
                                if (hasInvFotoTmp) {
                                    byte[] invFotoTmpDaten = rsInvFotoTmp.getBytes(1);
                                    // A photo row with zero bytes is treated like no tmp photo at
                                    // all.
                                    if (invFotoTmpDaten.length > 0) {
                                        dtaInvFotoTmp.data.daten.setByteContent(invFotoTmpDaten);
                                    } else {
                                        hasInvFotoTmp = false;
                                    }
                                }
                            } finally {
                                sql.close(rsInvFotoTmp);
                            }

                            boolean hasInv = rsInv.next();
                            if (hasInv) {
                                dtaInv.data.setContent(rsInv);
                                // When an inventory row exists, it is the starting point, and only
                                // the fields set below are overwritten. Otherwise the new row
                                // starts empty apart from the key.
                                dtaInvNew.data.copyFrom(dtaInv.data);
                            }

                            // jetzt die Infos aus dem Ergebnissatz eintragen
                            // Mandant und Nummer stehen schon im PKey
                            // das Abgangskennzeichen zuerst eintragen
                            dtaInvNew.data.kzAbgang.copyFrom(dtaEl.data.chkabgang);

                            if (!dtaEl.data.chkabgang.toString().equals("U")) {
                                // der Fremdschlüssel, sofern nicht unbekannt
                                dtaInvNew.data.fremdschluessel.copyFrom(dtaEl.data.fremdschluessel);

                                if (dtaEl.data.chkabgang.toString().equals("A")) {
                                    // Soll-Position holen, wenn kein Gebäude erfasst ist
                                    if (dtaEl.data.gebaeude.isContentEmpty()) {
                                        DtaErgListe dtaElSoll = new DtaErgListe();
                                        dtaElSoll.copyFrom(dtaEl);
                                        dtaElSoll.pKey.gangnr.setContent("000");
                                        ResultSet rsSoll = sql.executeQuery("select " + dtaElSoll.getSelectString()
                                                + " from ergebnisliste where "
                                                + dtaElSoll.pKey.getWhereString(),
                                                new Object[]{dtaElSoll.pKey});
                                        try {
                                            if (rsSoll.next()) {
                                                dtaElSoll.setContent(rsSoll);
                                                dtaEl.data.gebaeude.copyFrom(dtaElSoll.data.gebaeude);
                                                dtaEl.data.etage.copyFrom(dtaElSoll.data.etage);
                                                dtaEl.data.raum.copyFrom(dtaElSoll.data.raum);
                                            }
                                        } finally {
                                            sql.close(rsSoll);
                                        }
                                    }
                                    // Abgang durch Inventur
                                    // Datum und Grund aus den Tmp-Daten, sonst
                                    // Standardwerte
                                    dtaInvNew.data.datumAbgang.setContent(
                                            new SimpleDateFormat("yyyyMMdd").format(new Date()));
                                    if (dtaInvTmp.data.grundabgang.isContentEmpty()) {
                                        dtaInvNew.data.grundabgang.setContent("Abgang durch Inventur "
                                                + dtaEl.pKey.abikey.abinummer.toString());
                                    } else {
                                        dtaInvNew.data.grundabgang.copyFrom(dtaInvTmp.data.grundabgang);
                                        if (!dtaInvTmp.data.datumAbgang.isContentEmpty()) {
                                            dtaInvNew.data.datumAbgang.copyFrom(dtaInvTmp.data.datumAbgang);
                                        }
                                    }
                                } else if (dtaEl.data.chkabgang.isContentEmpty()) {
                                    dtaInvNew.data.datumAbgang.setContent("");
                                    dtaInvNew.data.grundabgang.setContent("");
                                } else {
                                    dtaInvNew.data.datumAbgang.setContent("");
                                    dtaInvNew.data.grundabgang.copyFrom(dtaInvTmp.data.grundabgang);
                                }

                                // Gebäude, Etage, Raum
                                dtaInvNew.data.gebaeude.copyFrom(dtaEl.data.gebaeude);
                                dtaInvNew.data.etage.copyFrom(dtaEl.data.etage);
                                dtaInvNew.data.raum.copyFrom(dtaEl.data.raum);

                                // For a disposal, quantity and unit keep the values of the
                                // existing row.
                                if (!dtaEl.data.chkabgang.toString().equals("A")) {
                                    // Menge und Einheit
                                    dtaInvNew.data.menge.copyFrom(dtaEl.data.menge);
                                    dtaInvNew.data.einheit.copyFrom(dtaEl.data.einheit);
                                }

                                if (hasInvTmp) {
                                    // Haupttyp
                                    dtaInvNew.data.hauptTyp.copyFrom(dtaInvTmp.data.hauptTyp);
                                    // Untertyp
                                    dtaInvNew.data.unterTyp.copyFrom(dtaInvTmp.data.unterTyp);
                                    // Organisationseinheit
                                    dtaInvNew.data.orgEinheit.copyFrom(dtaInvTmp.data.orgEinheit);
                                    // Bereich
                                    dtaInvNew.data.bereich.copyFrom(dtaInvTmp.data.bereich);
                                    // inventarmuster
                                    dtaInvNew.data.invMuster.copyFrom(dtaInvTmp.data.invMuster);
                                    // Bezeichnung und Beschreibung
                                    dtaInvNew.data.bez.copyFrom(dtaInvTmp.data.bez);
                                    dtaInvNew.data.beschreib.copyFrom(dtaInvTmp.data.beschreib);
                                    // Datum Zugang
                                    dtaInvNew.data.datumZugang.copyFrom(dtaInvTmp.data.datumZugang);
                                    // NOA/AnlBu
                                    dtaInvNew.data.noaAnlBu.copyFrom(dtaInvTmp.data.noaAnlBu);
                                    // Applikation-ID
                                    dtaInvNew.data.applid.copyFrom(dtaInvTmp.data.applid);
                                    // Anlagenkey
                                    dtaInvNew.data.anlkey.copyFrom(dtaInvTmp.data.anlkey);
                                    // Batch-Nummer
                                    dtaInvNew.data.batchnum.copyFrom(dtaInvTmp.data.batchnum);
                                    // ISKOPPELNUMMER 
                                    dtaInvNew.data.iskoppelnummer.copyFrom(dtaInvTmp.data.iskoppelnummer);

                                    // freie Items
                                    // erst mal das Muster holen
                                    Map<String, FreeItem> fiMap = getFiMap(dtaInvNew.pKey.manHH,
                                            dtaInvNew.data.hauptTyp,
                                            dtaInvNew.data.unterTyp, null);
                                    // dann die Werte des Inventarsatzes
                                    FreeItem.xmlStringToFreeItems(
                                            dtaInvNew.data.freeItemsData.toString(), fiMap);
                                    // und jetzt die Werte aus den Tmp-Daten
                                    Map<String, FreeItem> fiTmpMap = B2Utils.deepCopyMap(fiMap);
                                    FreeItem.xmlStringToFreeItems(
                                            dtaInvTmp.data.freeItemsData.toString(), fiTmpMap);
                                    // Tmp-Werte übernehmen
                                    for (FreeItem fiTmp : fiTmpMap.values()) {
                                        FreeItem fi = fiMap.get(fiTmp.getName());
                                        fi.setStringValue(fiTmp.getStringValue());
                                    }
                                    Map<String, DtaRubrik> rubrikMap = getRubrikMap(dtaInvNew.pKey.manHH);
                                    dtaInvNew.data.freeItemsData.setContent(
                                            FreeItem.freeItemsToXMLString(fiMap, rubrikMap));
                                    // with-Foto-Kennzeichen
                                    dtaInvNew.data.withFoto.setContent(hasInvFotoTmp);
                                }
                            }
                            // ist nun geklärt, wie sich der Inventarsatz zusammensetzt
                            // muss noch das Datum der letzten Inventur eingefügt werden
                            dtaInvNew.data.datumLetzteInventur.setContent(
                                    new SimpleDateFormat("yyyyMMdd").format(new Date()));
                            // jetzt Formel- und Suchfelder aktualisieren
                            updateFormelFelder(user, dtaInvNew.pKey, dtaInvNew.data, null, true);
                            updateSuchFelder(dtaInvNew.pKey, dtaInvNew.data);
                            // Datenbankfeldname des Fremdschlüssels zurücksetzen
                            dtaInvNew.data.fremdschluessel.setDbFieldName(null);
                            // einfügen oder updaten
                            if (hasInv) {
                                // Status geändert?
                                if (!dtaInv.data.kzAbgang.isContentEqual(dtaInvNew.data.kzAbgang)) {
                                    // neues Status-Datum
                                    dtaInvNew.data.datumStatusAenderung.setContent(
                                            new SimpleDateFormat("yyyyMMdd").format(new Date())
                                    );
                                    // neue StatusUserID
                                    dtaInvNew.data.useridStatusAenderung.fromExternalString(user.getUserid());  // hier wird nun die UserID des Anwenders eingetragen
                                }

                                // History is written only when exactly one row was updated. The
                                // foreign key is stored in any case.
                                if (sql.executeUpdate("update inventar set "
                                        + dtaInvNew.data.getUpdateString()
                                        + " where " + dtaInvNew.pKey.getWhereString(),
                                        new Object[]{dtaInvNew.data, dtaInvNew.pKey}) == 1) {
                                    // Historie
                                    writeHistorie("IUPI", null,
                                            dtaInvNew.pKey, dtaInvNew.data, dtaInv.data, user,
                                            "Inventur " + dtaEl.pKey.abikey.abinummer.toString(),
                                            dtaEl.data.zaehlbemerkung1.toString(),
                                            dtaEl.data.zaehlbemerkung2.toString(),
                                            nachbemerkungenMap.get(dtaEl.pKey.nummer.toString().trim()));
                                }
                                // Fremdschlüssel eintragen
                                insertOrUpdateFremdschluessel("IUPD", dtaInvNew.pKey, dtaInvNew.data);
                            } else {
                                // das "Datum Erfassung" bekommt das heutige Datum, wenn es ein neuer Satz ist
                                dtaInvNew.data.datumErfassung.setContent(
                                        new SimpleDateFormat("yyyyMMdd").format(new Date()));

                                // History is written only when the insert affected exactly one
                                // row.
                                if (sql.executeUpdate("insert into inventar "
                                        + dtaInvNew.getInsertString(),
                                        new Object[]{dtaInvNew}) == 1) {
                                    // Historie
                                    writeHistorie("IWRI", null,
                                            dtaInvNew.pKey, dtaInvNew.data, null, user,
                                            "Inventur " + dtaEl.pKey.abikey.abinummer.toString(),
                                            dtaEl.data.zaehlbemerkung1.toString(),
                                            dtaEl.data.zaehlbemerkung2.toString(),
                                            nachbemerkungenMap.get(dtaEl.pKey.nummer.toString().trim()));
                                }
                                // Fremdschlüssel eintragen
                                insertOrUpdateFremdschluessel("IWRT", dtaInvNew.pKey, dtaInvNew.data);
                            }
                            // jetzt noch die Fotos übernehmen
                            if (hasInvTmp) {
                                // vorhandenes Foto holen
                                DtaInvFoto dtaInvFoto = new DtaInvFoto();
                                dtaInvFoto.pKey.manHH.copyFrom(dtaEl.pKey.abikey.manHH);
                                dtaInvFoto.pKey.nummer.copyFrom(dtaEl.pKey.nummer);
                                ResultSet rsInvFoto = sql.executeQuery("select " + dtaInvFoto.data.getSelectString()
                                        + " from inventarfoto where "
                                        + dtaInvFoto.pKey.getWhereString(),
                                        new Object[]{dtaInvFoto.pKey});
                                // The cursor is advanced before the try block, so the result set
                                // is still closed if the code below fails.
                                boolean hasInvFoto = rsInvFoto.next();
                                try {
                                    DtaInvFoto dtaInvFotoNew = new DtaInvFoto();
                                    dtaInvFotoNew.pKey.manHH.copyFrom(dtaEl.pKey.abikey.manHH);
                                    dtaInvFotoNew.pKey.nummer.copyFrom(dtaEl.pKey.nummer);

                                    if (hasInvFoto) {
                                        byte[] daten = rsInvFoto.getBytes(1);
                                        dtaInvFoto.data.daten.setByteContent(daten);
                                        dtaInvFotoNew.data.copyFrom(dtaInvFoto.data);
                                        // ein leeres Foto gilt als nicht vorhanden
                                        hasInvFoto = daten != null && daten.length > 0;
                                    }

                                    // With status "U", the tmp photo is not copied over. It still
                                    // controls the update, delete or insert decision below.
                                    if (!dtaEl.data.chkabgang.toString().equals("U")
                                            && hasInvFotoTmp) {
                                        dtaInvFotoNew.data.copyFrom(dtaInvFotoTmp.data);
                                    }
                                    // With both photos present, the stored one is updated. With
                                    // only the stored one, it is deleted. With only the tmp photo,
                                    // it is inserted. With neither, nothing happens.
                                    if (hasInvFoto && hasInvFotoTmp) {
                                        // update
                                        sql.executeUpdate("update inventarfoto set "
                                                + dtaInvFotoNew.data.getUpdateString()
                                                + " where " + dtaInvFotoNew.pKey.getWhereString(),
                                                new Object[]{dtaInvFotoNew.data.daten.getByteContent(), dtaInvFotoNew.pKey});
                                        // Historie
                                        writeHistorie("FERT", dtaInvFotoNew.pKey, userID,
                                                "Foto wurde geändert.");
                                    } else if (hasInvFoto) {
                                        // Foto löschen
                                        sql.executeUpdate("delete from inventarfoto where "
                                                + dtaInvFotoNew.pKey.getWhereString(),
                                                new Object[]{dtaInvFotoNew.pKey});
                                        // Historie
                                        writeHistorie("FERT", dtaInvFotoNew.pKey, userID,
                                                "Foto wurde gelöscht.");
                                    } else if (hasInvFotoTmp) {
                                        // insert
                                        sql.executeUpdate("insert into inventarfoto "
                                                + dtaInvFotoNew.getInsertString(),
                                                new Object[]{dtaInvFotoNew.pKey, dtaInvFotoNew.data.daten.getByteContent()});
                                        // Historie
                                        writeHistorie("FERT", dtaInvFotoNew.pKey, userID,
                                                "Foto wurde eingefügt.");
                                    }
                                } finally {
                                    sql.close(rsInvFoto);
                                }
                            }
                        } finally {
                            sql.close(rsInv);
                        }
                    } finally {
                        sql.close(rsInvTmp);
                    }

                }
                // The number of the last row loaded becomes the resume token. The next call
                // selects only rows with nummer greater than it, in nummer order, so the batches
                // move forward through the list.
                resp.token.setContent(dtaEl.pKey.nummer.toString());
                // The count is 1 while this call took over at least one row, and 0 once a call
                // finds nothing left. The caller can loop until it sees 0.
                resp.count.setContent(inventarCount > 0 ? 1 : 0);
                ((DtaCountData) resp.getZeile(0)).count.setContent(inventarCount);
                // Completion is only journaled by the call that finds no rows left. That is the
                // call after the last non-empty batch.
                if (resp.count.getContent() == 0) {
                    // Ist vollständig fertiggestellt
                    journalWorker.add("ABISTAT", "ENDE", abiStammPKey.getMandant(),
                            abiStammPKey.getBucKr(), userID,
                            0, "Inventur "
                            + abiStammPKey.abinummer.toString().trim()
                            + " ist fertiggestellt.");
                }
            } finally {
                // The rows, the timer and every nested result set are released even when a check
                // or a write throws midway.
                sql.close(rs);
            }
        } finally {
            B2Protocol.getInstance().stopTimer(Level.SEVERE, "writeergebnisse");
        }
    }

	/**
	 * Builds a check area with only the gebaeude set, and the check includes child haushalte.
	 */
	private String checkGebaeudeAgainstAbiBereich(DtaGebaeudePKey pKey) throws Exception {
		DtaAbiBereich	abiBereich = new DtaAbiBereich();
		
		abiBereich.pKey.abistammPKey.manHH.copyFrom(pKey.manHH);
		abiBereich.data.gebaeude.copyFrom(pKey.gebaeude);
		return uniqueAbiBereiche(abiBereich.pKey, abiBereich.data, true, false);
	}

	private String checkEtageAgainstAbiBereich(DtaEtagePKey pKey) throws Exception {
		DtaAbiBereich	abiBereich = new DtaAbiBereich();
		
		abiBereich.pKey.abistammPKey.manHH.copyFrom(pKey.gebaeudeKey.manHH);
		abiBereich.data.gebaeude.copyFrom(pKey.gebaeudeKey.gebaeude);
		abiBereich.data.etage.copyFrom(pKey.etage);
		return uniqueAbiBereiche(abiBereich.pKey, abiBereich.data, true, false);
	}

	private String checkRaumAgainstAbiBereich(DtaRaumPKey pKey) throws Exception {
		DtaAbiBereich	abiBereich = new DtaAbiBereich();
		
		abiBereich.pKey.abistammPKey.manHH.copyFrom(pKey.etageKey.gebaeudeKey.manHH);
		abiBereich.data.gebaeude.copyFrom(pKey.etageKey.gebaeudeKey.gebaeude);
		abiBereich.data.etage.copyFrom(pKey.etageKey.etage);
		abiBereich.data.raum.copyFrom(pKey.raum);
		return uniqueAbiBereiche(abiBereich.pKey, abiBereich.data, true, false);
	}

	/**
	 * Checks the full combination of org, location and typ, but only in the inventory's own
	 * haushalt (mitKinder false). Because status>0 is required, sachplan stamm entries with status
	 * 0 are ignored.
	 */
	private String checkInventarAgainstAbiBereich(DtaInvPKey invPKey, DtaInvData invData) throws Exception {
		DtaAbiBereich	abiBereich = new DtaAbiBereich();
		
		abiBereich.pKey.abistammPKey.manHH.copyFrom(invPKey.manHH);
		abiBereich.data.orgeinheit.copyFrom(invData.orgEinheit);
		abiBereich.data.bereich.copyFrom(invData.bereich);
		abiBereich.data.gebaeude.copyFrom(invData.gebaeude);
		abiBereich.data.etage.copyFrom(invData.etage);
		abiBereich.data.raum.copyFrom(invData.raum);
		abiBereich.data.hauptTyp.copyFrom(invData.hauptTyp);
		abiBereich.data.unterTyp.copyFrom(invData.unterTyp);
		return uniqueAbiBereiche(abiBereich.pKey, abiBereich.data, false, false);
	}

	/**
	 * Returns the abinummer of the first abibereich that overlaps pruefBereich, or null if none
	 * does. With mitKinder, a hit from another haushalt comes back as "haushalt/abinummer". Rows
	 * follow the query order, so the first match by haushalt, gebaeude, etage, raum wins.
	 */
	private String uniqueAbiBereiche(DtaAbiBereichPKey pKey, DtaAbiBereichData pruefBereich, boolean mitKinder, boolean isSachplan) throws Exception {
		DtaAbiBereich	abiBereich = new DtaAbiBereich();
		String where;
		
		if (mitKinder)
			where = Methods.getBucKrWhere("b", pKey.getBucKr(), false, true);
		else
			where = Methods.getBucKrWhere("b", pKey.getBucKr(), false, false);
		
		String sachPlanCheck;
		
		if (isSachplan)
			sachPlanCheck = "";
		else
			sachPlanCheck = "and s.status>0";
			
		// The entry with pKey's own abinummer and bernummer is excluded so that it never collides
		// with itself. The left join can yield a stamm with no bereich; its fields load as empty
		// and therefore match everything.
		ResultSet	rs = sql.executeQuery("select "+abiBereich.getSelectString("b")+" from abistamm s left join abibereich b on s.mandant=b.mandant and s.haushalt=b.haushalt and s.abinummer=b.abinummer where s.mandant=? "+where+" and not(b.abinummer=? and b.bernummer=?) and s.status<=3 "+sachPlanCheck+" order by b.haushalt, b.gebaeude, b.etage, b.raum", new Object[] {pKey.abistammPKey.manHH.mandant, pKey.abistammPKey.abinummer, pKey.bernummer});
		try {
			String	result, haushalt;
			while(rs.next()) {
				result = null;
				abiBereich.setContent(rs);

				haushalt = abiBereich.pKey.getBucKr();
				// An empty field on either side acts as a wildcard. A deeper level is compared
				// only when the level above is equal. For example, the same gebaeude with one
				// side's etage empty is a hit, but a different raum on the same etage is not.
				if (abiBereich.isContentEqual(pruefBereich))
					result = abiBereich.pKey.abistammPKey.abinummer.toString();
				else {
					// gebäude
					if (!abiBereich.data.gebaeude.isContentEmpty() && !pruefBereich.gebaeude.isContentEmpty()) {
						if (abiBereich.data.gebaeude.isContentEqual(pruefBereich.gebaeude)) {
							// etage
							if (!abiBereich.data.etage.isContentEmpty() && !pruefBereich.etage.isContentEmpty()) {
								if (abiBereich.data.etage.isContentEqual(pruefBereich.etage)) {
									// raum
									if (!abiBereich.data.raum.isContentEmpty() && !pruefBereich.raum.isContentEmpty()) {
										if (abiBereich.data.raum.isContentEqual(pruefBereich.raum))
											result = abiBereich.pKey.abistammPKey.abinummer.toString();
									} else
										result = abiBereich.pKey.abistammPKey.abinummer.toString();
								}
							} else
								result = abiBereich.pKey.abistammPKey.abinummer.toString();
						}
					} else
						result = abiBereich.pKey.abistammPKey.abinummer.toString();
				}
				
				// Typ and orgeinheit are further filters on a location hit. A conflicting value
				// resets result to null, and an empty value keeps the hit.
				if (result != null) {
					// haupttyp
					if (!abiBereich.data.hauptTyp.isContentEmpty() && !pruefBereich.hauptTyp.isContentEmpty()) {
						if (abiBereich.data.hauptTyp.isContentEqual(pruefBereich.hauptTyp)) {
							// untertyp
							if (!abiBereich.data.unterTyp.isContentEmpty() && !pruefBereich.unterTyp.isContentEmpty()) {
								if (abiBereich.data.unterTyp.isContentEqual(pruefBereich.unterTyp))
									result = abiBereich.pKey.abistammPKey.abinummer.toString();
								else
									result = null;
							} else
								result = abiBereich.pKey.abistammPKey.abinummer.toString();
						} else
							result = null;
					} else
						result = abiBereich.pKey.abistammPKey.abinummer.toString();
				}
				if (result != null) {
					// orgeinheit
					if (!abiBereich.data.orgeinheit.isContentEmpty() && !pruefBereich.orgeinheit.isContentEmpty()) {
						if (abiBereich.data.orgeinheit.isContentEqual(pruefBereich.orgeinheit)) {
							// bereich
							if (!abiBereich.data.bereich.isContentEmpty() && !pruefBereich.bereich.isContentEmpty()) {
								if (abiBereich.data.bereich.isContentEqual(pruefBereich.bereich))
									result = abiBereich.pKey.abistammPKey.abinummer.toString();
								else
									result = null;
							} else
								result = abiBereich.pKey.abistammPKey.abinummer.toString();
						} else
							result = null;
					} else
						result = abiBereich.pKey.abistammPKey.abinummer.toString();
				}
				if (result != null) {
					// A match in a different haushalt is prefixed so that the caller can tell it
					// apart from one in the requested haushalt.
					if (mitKinder && !haushalt.equals(pKey.getBucKr())) {
						return haushalt.trim()+"/"+result;
					}
					return result;
				}
			}
		} finally {
			// The result set is closed on every path, including the early return from inside the
			// loop.
			sql.close(rs);
		}
		return null;
	}

	/**
	 * Validates one inventory record for the operation named by opCode. It stops at the first
	 * problem, puts the message into the message text, usually marks the offending field with 'X'
	 * and returns false. On success it may still change data: the disposal reason and disposal
	 * date can be cleared at the end.
	 */
	private boolean validateInvData(User user, DtaInvPKey key, DtaInvData data, DtaInvPKey keyOld, DtaInvData dataOld, String opCode, boolean insertTmpRecord) throws Exception {
		// Pflichtfelder und Konsistenz prüfen
		List<String> errors = new ArrayList<>();
		DtaMandant dtaMandant = getMandantHaushalt(key.manHH);
		if (data.bez.isContentEmpty()) {
			data.bez.setFAttribut('X');
			setMessageText("Bezeichnung erforderlich.");
			return false;
		} else {
			if (data.bez.toString().trim().equalsIgnoreCase("unbekanntes Inventargut")) {
				data.bez.setFAttribut('X');
				setMessageText("Ungültige Bezeichnung \"unbekanntes Inventargut\".");
				return false;
			}
		}
		// Pattern records (numbers in the template range) carry only type and unit. Location,
		// organisation, disposal and accounting fields must stay empty.
		if (Methods.isInTemplateRange(key.nummer.toString())) {
			// A type is required only when the client has any main types defined. With an empty
			// type table an empty Typ is accepted.
			if (data.hauptTyp.isContentEmpty() && count("haupttypen", key.manHH, null, 1) > 0) {
				data.hauptTyp.setFAttribut('X');
				setMessageText("Typ erforderlich.");
				return false;
			} else if (!data.hauptTyp.isContentEmpty() && count("haupttypen", key.manHH, new B2DataElementItem[] {data.hauptTyp}, 1) == 0) {
				data.hauptTyp.setFAttribut('X');
				setMessageText("Typ " + data.hauptTyp.toString().trim() + " nicht vorhanden.");
				return false;
			} else if (data.unterTyp.isContentEmpty() && count("untertypen", key.manHH, new B2DataElementItem[] {data.hauptTyp}, 1) > 0) {
				data.unterTyp.setFAttribut('X');
				setMessageText("U-Typ erforderlich.");
				return false;
			} else if (!data.unterTyp.isContentEmpty() && count("untertypen", key.manHH, new B2DataElementItem[] {data.hauptTyp, data.unterTyp}, 1) == 0) {
				data.unterTyp.setFAttribut('X');
				setMessageText("U-Typ " + data.unterTyp.toString().trim() + " nicht vorhanden.");
				return false;
			} else if (data.einheit.isContentEmpty() && count("mengeneinheit", key.manHH, null, 1) > 0) {
				data.einheit.setFAttribut('X');
				setMessageText("Mengeneinheit erforderlich.");
				return false;
			} else if (!data.einheit.isContentEmpty() && count("mengeneinheit", key.manHH, new B2DataElementItem[] {data.einheit}, 1) == 0) {
				data.einheit.setFAttribut('X');
				setMessageText("Mengeneinheit " + data.einheit.toString().trim() + " nicht vorhanden.");
				return false;
			} else if (!data.gebaeude.isContentEmpty() || !data.etage.isContentEmpty() || !data.raum.isContentEmpty()) {
				setMessageText("Muster dürfen keine Standorte enthalten.");
				return false;
			} else if (!data.orgEinheit.isContentEmpty() || !data.bereich.isContentEmpty()) {
				setMessageText("Muster dürfen keine Org.-Einheiten enthalten.");
				return false;
			} else if (!data.fremdschluessel.isContentEmpty()) {
				setMessageText("Muster dürfen keinen Fremdschlüssel enthalten.");
				return false;
			} else if (!data.anlkey.isContentEmpty()) {
				setMessageText("Muster dürfen keine Verbindung zur Anlagenbuchhaltung enthalten.");
				return false;
			} else if (!data.applid.isContentEmpty()) {
				setMessageText("Muster dürfen keine Anlagennummer enthalten.");
				return false;
			} else if (!data.batchnum.isContentEmpty()) {
				setMessageText("Muster dürfen keine Batchnummer enthalten.");
				return false;
			} else if (!data.datumAbgang.isContentEmpty()) {
				setMessageText("Muster dürfen kein Abgangsdatum enthalten.");
				return false;
			} else if (!data.kzAbgang.isContentEmpty()) {
				setMessageText("Muster dürfen keinen Status enthalten.");
				return false;
			} else if (!data.grundabgang.isContentEmpty()) {
				setMessageText("Muster dürfen keinen Abgangsgrund enthalten.");
				return false;
			}
		} else {
			// Muster ---------------------------------------------------
			if (!data.invMuster.isContentEmpty() && (dataOld == null || !dataOld.invMuster.isContentEqual(data.invMuster))) {
				// The lookup in "inventar" compares by the column named on the item. It is
				// switched to "nummer" so the pattern is found by its inventory number, then set
				// back to "invMuster" once it exists.
				data.invMuster.setDbFieldName("nummer");
				if (count("inventar", key.manHH, new B2DataElementItem[] {data.invMuster}, 0) == 0) {
					data.invMuster.setFAttribut('X');
					setMessageText("Muster " + data.invMuster.toString().trim() + " nicht vorhanden.");
					return false;
				} else {
					data.invMuster.setDbFieldName("invMuster");
				}
			}
			// Prüfen, ob das Abgangsdatum vor dem Zugangsdatum liegt
			if (!data.datumAbgang.isContentEmpty() && data.datumAbgang.toInternalString().compareTo(data.datumZugang.toInternalString()) < 0) {
				data.datumAbgang.setFAttribut('X');
				setMessageText("Datum Abgang liegt vor Datum Zugang.");
				// Both halves must hold. IUPN, a new record (dataOld null), a changed Typ/U-Typ or
				// a changed key satisfy both. IWRN alone passes only the first half, so for IWRN
				// the type is checked only when one of the other reasons also applies.
				return false;
			} else if ((opCode.equals("IUPN") || opCode.equals("IWRN") || dataOld == null || (dataOld != null && (!data.hauptTyp.isContentEqual(dataOld.hauptTyp) || !data.unterTyp.isContentEqual(dataOld.unterTyp))) || (keyOld != null && !keyOld.isContentEqual(key))) &&
					(opCode.equals("IUPN") || dataOld == null || (dataOld != null && (!data.hauptTyp.isContentEqual(dataOld.hauptTyp) || !data.unterTyp.isContentEqual(dataOld.unterTyp))) || (keyOld != null && !keyOld.isContentEqual(key)))) {
				if (data.hauptTyp.isContentEmpty() && count("haupttypen", key.manHH, null, 1) > 0) {
					data.hauptTyp.setFAttribut('X');
					setMessageText("Typ erforderlich.");
					return false;
				} else if (!data.hauptTyp.isContentEmpty() && count("haupttypen", key.manHH, new B2DataElementItem[] {data.hauptTyp}, 1) == 0) {
					data.hauptTyp.setFAttribut('X');
					setMessageText("Typ " + data.hauptTyp.toString().trim() + " nicht vorhanden.");
					return false;
				} else if (data.unterTyp.isContentEmpty() && count("untertypen", key.manHH, new B2DataElementItem[] {data.hauptTyp}, 1) > 0) {
					data.unterTyp.setFAttribut('X');
					setMessageText("U-Typ erforderlich.");
					return false;
				} else if (!data.unterTyp.isContentEmpty() && count("untertypen", key.manHH, new B2DataElementItem[] {data.hauptTyp, data.unterTyp}, 1) == 0) {
					data.unterTyp.setFAttribut('X');
					setMessageText("U-Typ " + data.unterTyp.toString().trim() + " nicht vorhanden.");
					return false;
				}
			}
			// Organisational unit and area are revalidated only for new records, changed values or
			// a changed key. An unchanged record keeps passing even if the master data no longer
			// contains its values.
			if (dataOld == null || (dataOld != null && (!data.orgEinheit.isContentEqual(dataOld.orgEinheit) || !data.bereich.isContentEqual(dataOld.bereich))) || (keyOld !=null && !keyOld.isContentEqual(key))) {
				if (data.orgEinheit.isContentEmpty() && count("orgeinheit", key.manHH, null, 1) > 0) {
					data.orgEinheit.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " erforderlich.");
					return false;
				} else if (!data.orgEinheit.isContentEmpty() && count("orgeinheit", key.manHH, new B2DataElementItem[] {data.orgEinheit}, 1) == 0) {
					data.orgEinheit.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + data.orgEinheit.toString().trim() + " nicht vorhanden.");
					return false;
				} else if (data.bereich.isContentEmpty() && count("bereich", key.manHH, new B2DataElementItem[] {data.orgEinheit}, 1) > 0) {
					data.bereich.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " erforderlich.");
					return false;
				} else if (!data.bereich.isContentEmpty() && count("bereich", key.manHH, new B2DataElementItem[] {data.orgEinheit, data.bereich}, 1) == 0) {
					data.bereich.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + data.bereich.toString().trim() + " nicht vorhanden.");
					return false;
				}
			}
			// Building, floor and room are validated top-down. Each level is required only if the
			// master data has entries under the parent level chosen.
			if (dataOld == null || (dataOld != null && (!data.gebaeude.isContentEqual(dataOld.gebaeude) || !data.etage.isContentEqual(dataOld.etage) || !data.raum.isContentEqual(dataOld.raum))) || (keyOld !=null && !keyOld.isContentEqual(key))) {
				if (data.gebaeude.isContentEmpty() && count("gebaeude", key.manHH, null, 1) > 0) {
					data.gebaeude.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " erforderlich.");
					return false;
				} else if (!data.gebaeude.isContentEmpty() && count("gebaeude", key.manHH, new B2DataElementItem[] {data.gebaeude}, 1) == 0) {
					data.gebaeude.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + data.gebaeude.toString().trim() + " nicht vorhanden.");
					return false;
				} else if (data.etage.isContentEmpty() && count("etagen", key.manHH, new B2DataElementItem[] {data.gebaeude}, 1) > 0) {
					data.etage.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " erforderlich.");
					return false;
				} else if (!data.etage.isContentEmpty() && count("etagen", key.manHH, new B2DataElementItem[] {data.gebaeude, data.etage}, 1) == 0) {
					data.etage.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + data.etage.toString().trim() + " nicht vorhanden.");
					return false;
				} else if (data.raum.isContentEmpty() && count("raeume", key.manHH, new B2DataElementItem[] {data.gebaeude, data.etage}, 1) > 0) {
					data.raum.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " erforderlich.");
					return false;
				} else if (!data.raum.isContentEmpty() && count("raeume", key.manHH, new B2DataElementItem[] {data.gebaeude, data.etage, data.raum}, 1) == 0) {
					data.raum.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + data.raum.toString().trim() + " nicht vorhanden.");
					return false;
				}
			}
			// Prüfen, ob bei laufender ABI Änderungen durchgeführt werden dürfen
			if (opCode.equals("REORG")) {
				// For REORG the new record serves as its own old record. All the old/new
				// comparisons below then find no change, so the running-inventory checks are
				// skipped. The quantity block also runs only if the key changed.
				dataOld = data;
			}
			// These update opcodes read dataOld without a null check, so callers must pass the
			// previous record for them.
			if ((opCode.equals("IUPD") || opCode.equals("ISUP") || opCode.equals("ITST") || (opCode.equals("ISTS")) || opCode.equals("REORG"))) {
				if (!dataOld.gebaeude.toString().equals(data.gebaeude.toString()) ||
						!dataOld.etage.toString().equals(data.etage.toString()) ||
						!dataOld.raum.toString().equals(data.raum.toString()) ||
						!dataOld.orgEinheit.toString().equals(data.orgEinheit.toString()) ||
						!dataOld.bereich.toString().equals(data.bereich.toString()) ||
						!dataOld.hauptTyp.toString().equals(data.hauptTyp.toString()) ||
						!dataOld.unterTyp.toString().equals(data.unterTyp.toString()) ||
						!dataOld.kzAbgang.toString().equals(data.kzAbgang.toString())) {
					// Any change to location, organisation, type or status is refused while an
					// inventory covering this record is running. A non-null result holds that
					// inventory's number.
					String abiNummer = checkInventarAgainstAbiBereich(key, data);
					if (abiNummer != null) {
						setMessageText("Inventargut kann wegen laufender Inventur " + abiNummer.trim() +  " nicht geändert werden.");
						return false;
					}
				}
				// While the record is assigned to an inventory, changing the asset link is refused
				// once the item already has a temporary inventory row.
				if (!data.abinummer.isContentEmpty()) {
					if (!dataOld.applid.isContentEqual(data.applid) ||
							!dataOld.anlkey.isContentEqual(data.anlkey) ||
							!dataOld.noaAnlBu.isContentEqual(data.noaAnlBu)) {
						// Abfrage, ob es das Anlagengut in der Inventur schon gibt
						ResultSet rsInvTmp = sql.executeQuery(
								"select count(*) from inventartmp where mandant=? and haushalt=? and abinummer=? and nummer=?",
								new Object[] { key.manHH.mandant, key.manHH.haushalt, data.abinummer, key.nummer });
						try {
							if (rsInvTmp.next() && rsInvTmp.getInt(1) > 0) {
								setMessageText("Inventargut kann wegen laufender Inventur " + data.abinummer.toString().trim() +  " nicht geändert werden.");
								return false;
							}
						} finally {
							// Closes the result set on both the early-return path and the normal
							// path.
							sql.close(rsInvTmp);
						}
					}
				}
			} else if (opCode.equals("IWRI") || opCode.equals("IUPI") || opCode.equals("IUPN") || opCode.equals("IWRN") || opCode.equals("CHKI") || opCode.equals("CHKN")) {
				// es gibt nichts zu tun
			} else {
				// Every opcode not listed above is treated as creating a record, so the
				// running-inventory check applies to the new values.
				String abiNummer = checkInventarAgainstAbiBereich(key, data);
				if (abiNummer != null) {
					setMessageText("Inventargut kann wegen laufender Inventur " + abiNummer.trim() +  " nicht angelegt werden.");
					return false;
				}
			}
			// For IWRI a quantity of zero is always rejected, whether or not anything changed.
			if (opCode.equals("IWRI") && data.menge.getContentUnscaled() == 0) {
				data.menge.myFAttribut = 'X';
				setMessageText("Menge erforderlich.");
				return false;
			} else if (dataOld == null || (dataOld != null && (data.menge.getContentUnscaled() != dataOld.menge.getContentUnscaled() || !data.einheit.toString().equals(dataOld.einheit.toString()))) || (keyOld !=null && !keyOld.isContentEqual(key))) {
				// A unit is required only for a non-zero quantity and only if units are defined.
				// The final branch still rejects a zero quantity.
				if (data.menge.getContentUnscaled() != 0 && data.einheit.isContentEmpty() && count("mengeneinheit", key.manHH, null, 1) > 0) {
					data.einheit.setFAttribut('X');
					setMessageText("Mengeneinheit erforderlich.");
					return false;
				} else if (!data.einheit.isContentEmpty() && count("mengeneinheit", key.manHH, new B2DataElementItem[] {data.einheit}, 1) == 0) {
					data.einheit.setFAttribut('X');
					setMessageText("Mengeneinheit " + data.einheit.toString().trim() + " nicht vorhanden.");
					return false;
				} else if (data.menge.getContentUnscaled() == 0) {
					data.menge.myFAttribut = 'X';
					setMessageText("Menge erforderlich.");
					return false;
				}
			}
			// Freifelder überprüfen Pflichtfelder und konsistenz
			final boolean isInInventur = opCode.equals("IWRI") || opCode.equals("IUPI");
			Map<String, DtaFreeItem> fiDefs = getFiDefs(key.manHH, data.hauptTyp, data.unterTyp, null);
			String fiString, fiStringOld;
			String xmlStringOld = "";
			// The free-field data is stored compressed. For new records the old XML stays empty,
			// so every old field value reads as empty.
			String xmlString = B2Utils.decompress(data.freeItemsData.toString());
			if (dataOld != null) {
				xmlStringOld = B2Utils.decompress(dataOld.freeItemsData.toString());
			}
			Map<String, DtaRubrik> rubrikMap = getRubrikMap(key.manHH);
			Map<DtaRubrik, Boolean> sichtbarBerechnetMap = new HashMap<>();
			DtaInv dtaInv = new DtaInv();
			dtaInv.pKey.copyFrom(key);
			dtaInv.data.copyFrom(data);
			// Formulas for value lists and rubric visibility are evaluated against a copy of the
			// record being validated.
			FormelFunctions formelFunctions = new FormelFunctions(serviceProvider, user, dtaInv);
			for (DtaFreeItem dfi: fiDefs.values()) {
				final String fiName = dfi.pKey.name.toString().trim();
				DtaRubrik dtaRubrik = rubrikMap.get(dfi.data.rubrik.toString());
				if (dtaRubrik == null) {
					setMessageText("Rubrik " + dfi.data.rubrik.getContent() + " nicht gefunden!");
					return false;
				}
				// Rubriken mit Bewegungen werden nicht geprüft
				if (dtaRubrik.data.bewegung.getContent()) {
					continue;
				}
				// mögliche Inhalte auf Zulässigkeit prüfen
				if (dfi.data.kategorie.toString().trim().equals("Werte") || dfi.data.kategorie.toString().trim().equals("Werte2")) {
					// das ist ein Feld mit Werteliste
					Map<String, FreeItem> mFi = new HashMap<>();
					// A fresh FreeItem map is built from all definitions and filled with the
					// current values, so value-list formulas can refer to other fields.
					for (Map.Entry<String, DtaFreeItem> entry : fiDefs.entrySet()) {
						mFi.put(entry.getKey(), new FreeItem(entry.getValue()));
					}
					FreeItem.xmlStringToFreeItems(data.freeItemsData.toString(), mFi);
					FreeItem fi = mFi.get(dfi.pKey.name.toString().trim());
					if (fi.getKategorie().equals("Werte")) {
						B2DataElementItem importItem = fi.getDataItem().clone();
						importItem.fromExternalString(fi.getStringValue());
						// On IWRI an empty field that is not a laptop sync field is accepted
						// without a value-list lookup.
						if (opCode.equals("IWRI") && !fi.isLaptopSyncfeld() && importItem.isContentEmpty()) {
							// das müssen wir nicht prüfen
						} else {
							// Values are compared as typed items, not as raw text, so formatting
							// differences in equal values do not cause a mismatch.
							Object objWerte = fi.getWerteVorrat(0, mFi, formelFunctions);
							if (objWerte instanceof String[]) {
								String[] werte = (String[]) objWerte;
								boolean bFound = false;
								for (String wert: werte) {
									B2DataElementItem wertItem = fi.getDataItem().clone();
									wertItem.fromExternalString(wert);
									if (wertItem.isContentEqual(importItem)) {
										bFound = true;
										break;
									}
								}
								if (!bFound) {
									setMessageText(fi.getName() + ": Wert \"" + fi.getStringValue() + "\" nicht in der Werteliste vorhanden.");
									return false;
								}
							}
						}
					} else if (fi.getKategorie().equals("Werte2")) {
						// Case-insensitive match of "ANLBU(" anywhere in the formula. Such lists
						// are not checked here.
						if (fi.getFormel().matches("(?i).*ANLBU(.*).*")) {
							// Formeln mit ANLBU werden hier nicht geprüft
						} else {
							errors.clear();
							Object objWerte = fi.getWerteVorrat(0, mFi, formelFunctions, errors);
							// Only the first error produced while building the list is reported.
							if (!errors.isEmpty()) {
								setMessageText(errors.get(0));
								return false;
							}
							if (objWerte instanceof String[]) {
								B2DataElementItem importItem = fi.getDataItem().clone();
								importItem.fromExternalString(fi.getStringValue());
								if (opCode.equals("IWRI") && !fi.isLaptopSyncfeld() && importItem.isContentEmpty()) {
									// das müssen wir nicht prüfen
								} else {
									String[] werte = (String[]) objWerte;
									boolean bFound = false;
									for (String wert: werte) {
										B2DataElementItem wertItem = fi.getDataItem().clone();
										wertItem.fromExternalString(wert);
										if (wertItem.isContentEqual(importItem)) {
											bFound = true;
											break;
										}
									}
									if (!bFound) {
										setMessageText(fi.getName() + ": Wert \"" + fi.getStringValue() + "\" nicht in der Werteliste vorhanden.");
										return false;
									}
								}
							} else if (objWerte instanceof Map) {
								Map<?, ?> werte = (Map<?, ?>) objWerte;
								String value = fi.getStringValue().trim();
								// An empty value is accepted when the map is empty. A non-empty
								// value fails against an empty map.
								if (!value.equals("") || werte.size() > 0) {
									boolean wertFound = false;
									for (Object actObjWert: werte.keySet()) {
										// A null key in the value map stands for the empty value.
										if (actObjWert == null) {
											if (value.length() == 0) {
												wertFound = true;
												break;
											}
										} else {
											if (actObjWert.toString().trim().equals(value)) {
												wertFound = true;
												break;
											}
										}
									}
									if (!wertFound) {
										setMessageText(fi.getName() + ": Wert \"" + fi.getStringValue() + "\" nicht in der Werteliste vorhanden.");
										return false;
									}
								}
							}
						}
					}
				}
				// Pflichtfelder prüfen
				if (isInInventur && dfi.data.laptoppflichtfeld.getContent() == 1 ||!isInInventur && dfi.data.pflichtfeld.getContent() == 1) {
					// bei nicht sichtbaren Rubriken keinen Pflichtfeldfehler ausgeben
				} else {
					// Felder mit Meldung: gefüllter Inhalt wird als Meldung ausgegeben
					if (isInInventur && dfi.data.laptoppflichtfeld.getContent() == 2 || !isInInventur && dfi.data.pflichtfeld.getContent() == 2) {
						fiString = FreeItem.extractDataFromXmlString(fiName, xmlString).trim();
						if (fiString.length() > 0) {
							setMessageText("Meldung: " + fiString);
							return false;
						}
					}
					continue;
				}
				// sind die anzuzeigen?
				Boolean isRubrikSichtbar = sichtbarBerechnetMap.get(dtaRubrik);
				if (isRubrikSichtbar == null) {
					isRubrikSichtbar = Methods.isRubrikSichtbar(formelFunctions, dtaRubrik, fiDefs);
					sichtbarBerechnetMap.put(dtaRubrik, isRubrikSichtbar);
				}
				if (!isRubrikSichtbar) {
					continue;
				}
				fiStringOld = FreeItem.extractDataFromXmlString(fiName, xmlStringOld).trim();
				fiString = FreeItem.extractDataFromXmlString(fiName, xmlString).trim();
				FreeItem fi = new FreeItem(dfi);
				// The clone is taken before the value is set, so it holds the field's empty state.
				// Equal values mean the field was left unfilled.
				FreeItem compareFi = (FreeItem) fi.clone();
				fi.setStringValue(fiString);
				if (fi.getStringValue().equals(compareFi.getStringValue())) {
					// Creating and checking opcodes always require a visible mandatory field to be
					// filled.
					if (opCode.equals("IWRT") || opCode.equals("IWRI") || opCode.equals("CHKN") || opCode.equals("CHCK") || opCode.equals("IWRN")) {
						setMessageText("Freifeld \"" + dfi.data.bezeichnung.toString().trim() + "\" muss gefüllt werden.");
						data.fiNameWithError.setContent(fiName);
						return false;
					} else if (fiStringOld.length() > 0 && (opCode.equals("IUPD") || opCode.equals("IUPI") || opCode.equals("IUPN") || opCode.equals("CHKI") || opCode.equals("CHCK"))) {
						setMessageText("Freifeld \"" + dfi.data.bezeichnung.toString().trim() + "\" muss gefüllt werden.");
						data.fiNameWithError.setContent(fiName);
						return false;
					}
				}
			}
		}
		// Allgemeine Konsistenzprüfungen
		if (data.kzAbgang.isContentEmpty()) {
			data.grundabgang.setContent("");
		}
		if (!data.kzAbgang.toString().equals("A")) {
			data.datumAbgang.setContent("");
		}
		return true;
	}

	private String getOrgWhere(String userID, DtaMandantPKey manHH, boolean withBereich) throws Exception {
		DtaUser dtaUser = getPermUser(manHH.mandant.getContent(), userID);
		return getOrgWhere(userID, dtaUser, manHH, withBereich);
	}
	/**
	 * Ermittelt den Abschnitt der WHERE-Klausel zum Filtern nach Orgeinheit,ggf. Bereich
	 * 
	 * @param userID
	 * @param dtaUser
	 * @param manHH
	 * @param withBereich
	 * 
	 * @return WHERE-Abschnitt, leer wenn keine Einschränkung besteht
	 * @throws Exception 
	 */
	private String getOrgWhere(String userID, DtaUser dtaUser, DtaMandantPKey manHH, boolean withBereich) throws Exception {
		
		StringBuffer result = new StringBuffer();
		
		TreeMap<String,DtaPerm> permMap = getPermissionMap(dtaUser);
		
		// erst nach Mandant und Haushalt suchen
		DtaPerm dtaPerm = permMap.get(manHH.mandant.toString() + manHH.haushalt.toString());
		// gefunden?
		if (dtaPerm == null)
			// nur nach Mandant
			dtaPerm = permMap.get(manHH.mandant.toString() + "    ");
		// weder noch, dann komplett
		if (dtaPerm == null)
			// Sonst Komplett
			dtaPerm = permMap.get("       ");
		// keine Berechtigung
		if (dtaPerm == null)
			throw new Exception("Benutzer " + dtaUser.pKey.userid.toString().trim() + " hat keine Berechtigung für Mandant " + manHH.mandant.toString() + "/" + manHH.haushalt.toString());
		
		for (int i = 0; i < dtaPerm.data.oe.length; i++) {
			B2DataElementKeyItem oe = dtaPerm.data.oe[i];
			if (oe.isContentEmpty()) continue;
			
			if (result.length() != 0) result.append(" or");
			result.append("(");
			
			if (oe.toString().indexOf('%') != -1) {
				result.append("orgeinheit like '").append(oe.toString().trim()).append("'");
			} else {
				result.append("orgeinheit = '").append(oe.toString().trim()).append("'");
			}
			
			if (withBereich) {
				B2DataElementKeyItem be = dtaPerm.data.be[i];
				if (!be.isContentEmpty()) {
					result.append(" and ");
					if (be.toString().indexOf('%') != -1) {
						result.append("bereich like '").append(be.toString().trim()).append("'");
					} else {
						result.append("bereich = '").append(be.toString().trim()).append("'");
					}
				}
			}
			
			result.append(")");
		}
		
		if (result.length() > 0) {
			result.insert(0, " and (").append(")");
		}

		return result.toString();
	}
	/**
	 * Prüft, ob der Fremdschlüssel bereits verwendet wird.
	 * @param opCode
	 * @param invTmpPKey
	 * @param invTmpData
	 * @return false, wenn der Fremdschlüssel bereits verwendet wird
	 * @throws Exception
	 */
	private boolean checkFremdschluessel(String opCode, DtaZaehlListePKey invTmpPKey, DtaInvTmpData invTmpData)	throws Exception {

		// Fremdschüssel-Prüfung
		if (!invTmpData.fremdschluessel.isContentEmpty()) {
			
			if (opCode.equals("IUPN")) {
				ResultSet rs =
					sql.executeQuery("select count(*) from ergebnisliste where " +
			    		invTmpPKey.gangkey.abikey.getWhereString() +
			    		" and nummer<>? and fremdschluessel=? and chkauswahl<>' '",
			    		new Object[] { invTmpPKey.gangkey.abikey, invTmpPKey.nummer, invTmpData.fremdschluessel });
			    try {
			    	if (rs.next()) {
			    		if (rs.getInt(1) > 0) {
			    			setMessageText("Fremdschlüssel " + invTmpData.fremdschluessel.toString().trim() + " wird bereits verwendet.");
			    			setReturnCode(1);
			    			return false;
			    		}
			    	}
			    } finally { sql.close(rs); }
				rs =
					sql.executeQuery("select count(*) from inventarfremd where mandant=? and nummer<>? and fremdschluessel=?",
							new Object[] { invTmpPKey.gangkey.abikey.manHH.mandant, invTmpPKey.nummer, invTmpData.fremdschluessel });
				try {
			    	if (rs.next()) {
			    		if (rs.getInt(1) > 0) {
			    			setMessageText("Fremdschlüssel " + invTmpData.fremdschluessel.toString().trim() + " wird bereits verwendet.");
			    			setReturnCode(1);
			    			return false;
			    		}
			    	}
			    } finally { sql.close(rs); }
			    
			}
			else if (opCode.equals("IUPI")) {
				ResultSet rs =
			    	sql.executeQuery("select count(*) from zaehlliste where " +
				    		invTmpPKey.gangkey.getWhereString() +
				    		" and nummer<>? and fremdschluessel=?",
				    		new Object[] { invTmpPKey.gangkey, invTmpPKey.nummer, invTmpData.fremdschluessel });
				try {
			    	if (rs.next()) {
			    		if (rs.getInt(1) > 0) {
			    			setMessageText("Fremdschlüssel " + invTmpData.fremdschluessel.toString().trim() + " wird bereits verwendet.");
			    			setReturnCode(1);
			    			return false;
			    		}
			    	}
				} finally { sql.close(rs); }
			}
		}
		return true;
	}
	private boolean checkBerechtigungInventar(String userID, DtaInvPKey dtaInvPKey, DtaInvData dtaInvData) throws Exception {
		 
		DtaUser dtaUser = getPermUser(dtaInvPKey.manHH.mandant.getContent(), userID);

		
		DtaPermData permDta = new DtaPermData();
		String userid = dtaUser.pKey.userid.toString().trim();
		
		ResultSet rs;
		rs = sql.executeQuery("select " + permDta.getSelectString() + "from permissions " +
				"where userid=? and (mandant=' ' or mandant='' or (mandant=? and (buckr=' ' or buckr='' or buckr=?))) order by mandant desc, buckr desc", 
				new Object[] { userid, dtaInvPKey.manHH });
		try {
			if (rs.next()) { 
				permDta.setContent(rs); 
			}
			else {
				setMessageText("Keine Berechtigungsdaten für " + userID + "-" + dtaInvPKey.manHH.mandant.toString().trim() + 
						"-" + dtaInvPKey.manHH.haushalt.toString().trim() + " vorhanden.");
				return false;
				
			}
		} finally { sql.close(rs); }
		
		if (!dtaInvData.orgEinheit.isContentEmpty()) {
			boolean bFound = true;
			for (int i = 0; i < permDta.oe.length; i++) {
				if (!permDta.oe[i].isContentEmpty()) {
					bFound = false;
					int countOrgeinheit = 0;
					StringBuffer query = new StringBuffer();
					query.append("select count(*) from orgeinheit where mandant = ? ");
					query.append(Methods.getBucKrWhere("", dtaInvPKey.manHH.haushalt.toString(), true, false));
					
					String orgeinheit = permDta.oe[i].getContent();
					if (permDta.oe[i].toString().indexOf('%') != -1) {
						orgeinheit = orgeinheit.trim();
						query.append("and orgeinheit like ? ");
					} else {
						query.append("and orgeinheit = ? ");
					}
					query.append("and orgeinheit = ? ");
					
					ResultSet rsOrgeinheit = sql.executeQuery(query.toString(), new Object[] { dtaInvPKey.manHH.mandant, orgeinheit, dtaInvData.orgEinheit });
					try {
						if (rsOrgeinheit.next()) {countOrgeinheit = rsOrgeinheit.getInt(1); }	
					} finally { sql.close(rsOrgeinheit); }
					
					if (countOrgeinheit > 0) {
					    
						if (permDta.be[i].isContentEmpty()) {
							bFound = true;
							break;
						}
						else {
							int countBereich = 0;
							
							String bereich = permDta.be[i].getContent();
							// Tabellenname "orgeinheit" durch "bereich" ersetzen
							query.replace(21,31,"bereich");
							if (permDta.be[i].toString().indexOf('%') != -1) {
								bereich = bereich.trim();
								query.append("and bereich like ? ");
							} else {
								query.append("and bereich = ? ");
							}
							query.append("and bereich = ? ");

							ResultSet rsBereich = sql.executeQuery(query.toString(), 
									new Object[] { dtaInvPKey.manHH.mandant, orgeinheit, dtaInvData.orgEinheit, bereich, dtaInvData.bereich });
							try {
								if (rsBereich.next()) { countBereich = rsBereich.getInt(1); }
							} finally { sql.close(rsBereich); }
							if (countBereich > 0) {
								bFound = true;
								break;
							}
						}
					}
					
				}
			}
					
			if (!bFound) {
				 DtaMandant dtaMandant = getMandantHaushalt(dtaInvPKey.manHH);
				 if (dtaInvData.orgEinheit.isContentEmpty()) {
					 dtaInvData.orgEinheit.setFAttribut('X');
					 setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " erforderlich.");
				 } else {
				 if (dtaInvData.bereich.isContentEmpty()) {
					 dtaInvData.orgEinheit.setFAttribut('X');
					 setMessageText("Keine Berechtigung für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " +
						dtaInvData.orgEinheit.toString().trim() + ".");
				 } else {
					 dtaInvData.bereich.setFAttribut('X');
					 setMessageText("Keine Berechtigung für " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + 
							dtaInvData.orgEinheit.toString().trim() + "-" + dtaInvData.bereich.toString().trim() + ".");
				 }
				 }
				return false;
			}
			
			return true;
		}
		return true;
	}
	private boolean checkBerechtigungInventar(String userID, DtaInvPKey dtaInvPKey, DtaInvTmpData dtaInvTmpData) throws Exception  {
		 
		DtaUser dtaUser = getPermUser(dtaInvPKey.manHH.mandant.getContent(), userID);

		DtaPermData permDta = new DtaPermData();
		String userid = dtaUser.pKey.userid.toString().trim();
		
		ResultSet rs;
		rs = sql.executeQuery("select " + permDta.getSelectString() + "from permissions where userid=? and (mandant=' ' or mandant='' or (mandant=? and (buckr=' ' or buckr='' or buckr=?))) order by mandant desc, buckr desc", 
				new Object[] { userid, dtaInvPKey.manHH });
		try {
		if (rs.next()) { 
			permDta.setContent(rs); 
		}
		else {
			setMessageText("Keine Berechtigungsdaten für " + userID + "-" + dtaInvPKey.manHH.mandant.toString().trim() + 
					"-" + dtaInvPKey.manHH.haushalt.toString().trim() + " vorhanden.");
			return false;
			
		}
		} finally { sql.close(rs); }
		
			boolean bFound = true;
			for (int i = 0; i < permDta.oe.length; i++) {
				if (!permDta.oe[i].isContentEmpty()) {
					bFound = false;
					int countOrgeinheit = 0;
					StringBuffer query = new StringBuffer();
					query.append("select count(*) from orgeinheit where mandant = ? ");
					query.append(Methods.getBucKrWhere("", dtaInvPKey.manHH.haushalt.toString(), true, false));
					
					String orgeinheit = permDta.oe[i].getContent();
					if (permDta.oe[i].toString().indexOf('%') != -1) {
						orgeinheit = orgeinheit.trim();
						query.append("and orgeinheit like ? ");
					} else {
						query.append("and orgeinheit = ? ");
					}
					query.append("and orgeinheit = ? ");
					
					ResultSet rsOrgeinheit = sql.executeQuery(query.toString(), new Object[] { dtaInvPKey.manHH.mandant, orgeinheit, dtaInvTmpData.orgEinheit });
					try {
						if (rsOrgeinheit.next()) {countOrgeinheit = rsOrgeinheit.getInt(1); }	
					} finally { sql.close(rsOrgeinheit); }
					
					if (countOrgeinheit > 0) {
					    
						if (permDta.be[i].isContentEmpty()) {
							bFound = true;
							break;
						}
						else {
							int countBereich = 0;
							
							String bereich = permDta.be[i].getContent();
							// Tabellenname "orgeinheit" durch "bereich" ersetzen
							query.replace(21,31,"bereich");
							if (permDta.be[i].toString().indexOf('%') != -1) {
								bereich = bereich.trim();
								query.append("and bereich like ? ");
							} else {
								query.append("and bereich = ? ");
							}
							query.append("and bereich = ? ");
							
							ResultSet rsBereich = sql.executeQuery(query.toString(), 
									new Object[] { dtaInvPKey.manHH.mandant, orgeinheit, dtaInvTmpData.orgEinheit, bereich, dtaInvTmpData.bereich });
							try {
								if (rsBereich.next()) { countBereich = rsBereich.getInt(1); }
							} finally { sql.close(rsBereich); }
							if (countBereich > 0) {
								bFound = true;
								break;
							}
						}
					}
					
				}
			}
					
			if (!bFound) {
				 DtaMandant dtaMandant = getMandantHaushalt(dtaInvPKey.manHH);
				 if (dtaInvTmpData.orgEinheit.isContentEmpty()) {
					 dtaInvTmpData.orgEinheit.setFAttribut('X');
					 setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " erforderlich.");
				 } else {
				 if (dtaInvTmpData.bereich.isContentEmpty()) {
					 dtaInvTmpData.orgEinheit.setFAttribut('X');
					 setMessageText("Keine Berechtigung für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " +
							 dtaInvTmpData.orgEinheit.toString().trim() + ".");
				 } else {
					 dtaInvTmpData.bereich.setFAttribut('X');
					 setMessageText("Keine Berechtigung für " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + 
							 dtaInvTmpData.orgEinheit.toString().trim() + "-" + dtaInvTmpData.bereich.toString().trim() + ".");
				 }
				 }
				return false;
			}
			
			return true;
	}
	private String getHisWhere(DtaInvSKey01 skey01) throws Exception {
		StringBuilder result = new StringBuilder();
		
		if (!skey01.kennzDatumVon.isContentEmpty()) { 
			result.append(" and ");
			if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
				result.append("zeitstempel>='").append(skey01.datumVon.toInternalString()).append("0000000000' and ");
				result.append("zeitstempel<='").append(skey01.datumBis.toInternalString()).append("9999999999' ");
			} else {
				if (skey01.kennzDatumVon.toString().trim().equals("=")) {
					result.append("zeitstempel>='").append(skey01.datumVon.toInternalString()).append("0000000000' and ");
					result.append("zeitstempel<='").append(skey01.datumVon.toInternalString()).append("9999999999' ");
				} else {
					if (skey01.kennzDatumVon.toString().trim().equals("von")) {
						result.append("zeitstempel>='").append(skey01.datumVon.toInternalString()).append("0000000000' ");
					} else {
						if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
							result.append("zeitstempel<='").append(skey01.datumVon.toInternalString()).append("9999999999' ");
						}
					}
				}
			}
		}
		return result.toString();
	}	
	private int count(String tableName, DtaMandantPKey manHH, B2DataElementItem[] items, int buKreise) throws Exception {
		int result = 0;
		
		if (manHH != null && items != null) {
			String where = "";
			StringBuffer whereKlausel = new StringBuffer();
			whereKlausel.append(" and ");

			for (int i = 0; i < items.length; i++) {
				whereKlausel.append(items[i].getDbFieldName()).append("=? and ");
			}
			where = whereKlausel.toString().substring(0, whereKlausel.lastIndexOf("and "));
			
			ResultSet rs;
			// Einbezug von Kind- u. Vaterkommunen bei Werteliste
			if (buKreise > 0 && !manHH.haushalt.isContentEmpty() && !manHH.haushalt.toString().equals("0000")) {
				String welcherBuKreis = "";
				if (buKreise == 2) { welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), false, true); }
					else {
						if (buKreise == 1) {welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), true, false); }
						else { if (buKreise == 3) {welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), true, true); }}
					}
				 rs = sql.executeQuery("select count(*) from " + tableName + " where mandant=? " + welcherBuKreis + where, new Object[] {manHH.mandant, items});
				}
			else {
				// Haushalt beachten
				if (buKreise == -1 && !manHH.haushalt.isContentEmpty() && !manHH.haushalt.toString().equals("0000")) {
					 rs =
						sql.executeQuery("select count(*) from " + tableName + " where mandant=? and haushalt=? " + where,
								new Object[] {manHH, items});
					}
					else {  
						rs =
							sql.executeQuery("select count(*) from " + tableName + " where mandant=? " + where,
									new Object[] {manHH.mandant, items});
					}
				}
			try {
				if (rs.next()) {
					result = rs.getInt(1);
				}
			} finally { sql.close(rs); }
		}
		else {
			if (manHH != null) {
				ResultSet rs;
				// Einbezug von Kind- u. Vaterkommunen bei Inventarliste
				if (buKreise > 0 && !manHH.haushalt.isContentEmpty()) {
					String welcherBuKreis = "";
					if (buKreise == 2) { welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), false, true); }
						else {
							if (buKreise == 1) {welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), true, false); }
							else { if (buKreise == 3) {welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), true, true); }}
						}
					 rs = sql.executeQuery("select count(*) from " + tableName + " where mandant=? " + welcherBuKreis, new Object[] {manHH.mandant});
					}
				else {
					if (buKreise == -1) {
						 rs =
							sql.executeQuery("select count(*) from " + tableName + " where mandant=? ",
									new Object[] {manHH.mandant});
						}
						else {  
							rs =
								sql.executeQuery("select count(*) from " + tableName + " where mandant=? and haushalt=? ",
										new Object[] {manHH});
						}
					}
				try {
					if (rs.next()) {
						result = rs.getInt(1);
					}
				} finally { sql.close(rs); }
			}
			else {
				ResultSet rs = sql.executeQuery("select count(*) from " + tableName, null);
				try {
					if (rs.next()) {
						result = rs.getInt(1);
					}
				} finally { sql.close(rs); }
		    }
		}
		
		return result;
	}
	
	/**
	 * Zählt die Sätze einer Tabelle, die Bedingungen werden als Parameter übergeben.
	 *
	 * @param tableName
	 * @param manHH
	 * @param items
	 * @param ignoreCase
	 * @param buKreise
	 * @return Anzahl der gefundenen Sätze
	 * @throws Exception
	 */
	private int count2(String tableName, DtaMandantPKey manHH, B2DataElementItem[] items, boolean ignoreCase, BuckreisEnum... buKreise) throws Exception {
		int result = 0;

		List<BuckreisEnum> buKreisList = buKreise != null ? Arrays.asList(buKreise) : new ArrayList<>();
		boolean mitVaeter = buKreisList.contains(BuckreisEnum.BUKREISVATER);
		boolean mitKindern = buKreisList.contains(BuckreisEnum.BUKREISKINDER);
		boolean alle = buKreisList.contains(BuckreisEnum.BUKREISGESAMT);

		// Erst alles initialisieren
		ArrayList<B2DataItem> parameter = new ArrayList<>();
		StringBuffer whereKlausel = new StringBuffer();
		if (manHH != null) {
			// mandant bedingung erst mal classisch
			whereKlausel.append(" mandant=?");
			parameter.add(manHH.mandant);

			// Wenn nicht ALLE, dann Buchungskreis oder nicht buchungskreis
			if (!alle) {
				// Ohne alles nur BUKR
				if (!mitVaeter && !mitKindern) {
					whereKlausel.append(" and haushalt=?");
					parameter.add(manHH.haushalt);
				} else {
					// Mit Vätern/Kindern über die Buchungskreis-Bedingung
					whereKlausel.append(Methods.getBucKrWhere("", manHH.haushalt.toString(), mitVaeter, mitKindern));
				}
			}
		}
		for (int i = 0; i < items.length; i++) {
			B2DataItem item = items[i];
			if (whereKlausel.length() != 0) whereKlausel.append(" and ");
			else whereKlausel.append(" ");

			if (ignoreCase) {
				whereKlausel.append("LOWER(").append(items[i].getDbFieldName()).append(")=LOWER(?)");
			} else {
				whereKlausel.append(items[i].getDbFieldName()).append("=?");
			}

			parameter.add(item);
		}
		ResultSet rs = sql.executeQuery("select count(*) from " + tableName + " where" + whereKlausel.toString(), parameter.toArray());
		try {
			if (rs.next()) {
				result = rs.getInt(1);
			}
		} finally {
			sql.close(rs);
		}

		return result;
	}

	private B3AbstractDataGroupItem get(String tableName, B3AbstractDataGroupItem key, Class<? extends B3AbstractDataGroupItem> dataClass)
		throws Exception {
		B3AbstractDataGroupItem result = dataClass.getDeclaredConstructor().newInstance();
		StringBuffer sb = new StringBuffer();
		sb.append("select ").append(result.getSelectString()).append(" from ").append(tableName).append(" where ").append(key.getWhereString());

		ResultSet rs = sql.executeQuery(sb.toString(), new Object[] { key });
		try {
			if (rs.next()) {
				result.setContent(rs);
			} else {
				return null;
			}
		} finally {
			sql.close(rs);
		}

		return result;
	}
   
   /**
    * Appends placeholders and their values to parameter in the same order, so the list lines up
    * with the "?" markers. BUKREISGESAMT drops every haushalt filter. BUKREISVATER/BUKREISKINDER
    * go through getBucKrWhere. Without any of them, haushalt must match exactly.
    */
   private StringBuffer createWhereKlausel(List<B2DataItem> parameter, DtaMandantPKey manHH, B2DataElementItem[] items, BuckreisEnum... buKreise) {
      // A null varargs array is treated like an empty one, which means filtering by the exact
      // haushalt.
      List<BuckreisEnum> buKreiseList = (buKreise != null ? Arrays.asList(buKreise) : new ArrayList<BuckreisEnum>());
	   boolean mitVaetern = buKreiseList.contains(BuckreisEnum.BUKREISVATER);
      boolean mitKindern = buKreiseList.contains(BuckreisEnum.BUKREISKINDER);
      boolean alle = buKreiseList.contains(BuckreisEnum.BUKREISGESAMT);
		
		StringBuffer whereKlausel = new StringBuffer();
		   // With manHH null, the clause holds only the item conditions. With no items either, it
		   // stays empty.
		   if (manHH != null) {
			   whereKlausel.append(" mandant=?");
		      parameter.add(manHH.mandant);
		      if (!alle) {
			      if (mitVaetern || mitKindern) {
                  // The fragment is appended straight after " mandant=?" and brings its own
                  // connective.
                  whereKlausel.append(Methods.getBucKrWhere("", manHH.haushalt.toString(), 
                        mitVaetern, mitKindern));
                  
               } else {
                  whereKlausel.append(" and haushalt=?");
                  parameter.add(manHH.haushalt);
               }
		      }
		   }
		   for (int i = 0; i < items.length; i++) {
			   // The " and " is needed only when something is already in the clause, such as the
			   // mandant part or an earlier item.
			   if (whereKlausel.length() != 0) {
			      whereKlausel.append(" and ");
			   }
			   whereKlausel.append(items[i].getDbFieldName()).append("=?");
		      // The item itself is the bound value, and its name gives the column.
		      parameter.add(items[i]);
		   }
		   return whereKlausel;
	   }
   
   /**
    * Liest die Zeilen aus tableName, die zu Mandant/Haushalt und den Key-Items passen.
    * @param tableName zu bearbeitende Tabelle
    * @param manHH
    * @param dataClass Ergebnistyp
    * @param items Einzelne Key-Items, die in der Where-Folge AND-verknuepft werden
    * @return Liste der Ergebnisobjekte vom Typ dataClass
    */
   
   private <T extends B3AbstractDataGroupItem> List<T> query(String tableName, DtaMandantPKey manHH, Class<T> dataClass, B2DataElementItem[] items, BuckreisEnum... buKreise) throws Exception {
      List<T> result = new ArrayList<T>();
		
		ArrayList<B2DataItem> parameter = new ArrayList<B2DataItem>();

		// parameter is filled by createWhereKlausel and must be passed unchanged, so values stay
		// in placeholder order.
		StringBuffer whereKlausel = createWhereKlausel(parameter, manHH, items, buKreise);
					   
		// und nun los...
		T data = dataClass.getDeclaredConstructor().newInstance();
		ResultSet rs = sql.executeQuery(
				"select " + data.getSelectString() + 
				" from " + tableName +
				" where " + whereKlausel.toString(), 
				parameter.toArray());
		try {
		   while (rs.next()) {
			   // A fresh object per row, so the entries in result never share state.
			   data = dataClass.getDeclaredConstructor().newInstance();
		      data.setContent(rs);
			   result.add(data);
		   }
		} finally {
		   // Closed in finally so the ResultSet is released even if setContent throws.
		   sql.close(rs);
		}
		return result;
   }
   
   /**
    * Loescht die Zeilen aus tableName, die zu Mandant/Haushalt und den Key-Items passen.
    * @param tableName zu bearbeitende Tabelle
    * @param manHH
    * @param items Einzelne Key-Items, die in der Where-Folge AND-verknuepft werden
    * @param buKreise Kennzeichen, welche Werte im where verwendet werden sollen
    * @throws Exception
    */
   
   private void delete(String tableName, DtaMandantPKey manHH, B2DataElementItem[] items, BuckreisEnum... buKreise) throws Exception {
      ArrayList<B2DataItem> parameter = new ArrayList<B2DataItem>();
		
		// Same where building as in query, so the same buKreise flags select the same rows for
		// deleting.
		StringBuffer whereKlausel = createWhereKlausel(parameter, manHH, items, buKreise);
					   
		// und nun los...
		sql.executeUpdate(
				"delete from " + tableName +
				" where " + whereKlausel.toString(), 
				parameter.toArray());
   }
   
   /**
    * Zaehlt, ob welche in Kindern fehlen: Anzahl beim Elternhaushalt abzueglich
    * der Anzahl bei den obersten Kindhaushalten.
    * @param tableName
    * @param checkTableName
    * @param manHH
    * @param items
    * @return
    * @throws Exception
    */
   private int getDiffCountForChilds(String tableName, String checkTableName, DtaMandantPKey manHH, B2DataElementItem[] items) throws Exception {
      ArrayList<B2DataItem> parameter = new ArrayList<B2DataItem>();
		// where-Klausel bauen
		StringBuffer whereKlausel = new StringBuffer();
		if (manHH != null) {
			whereKlausel.append(" mandant=? ");
			parameter.add(manHH.mandant);
	      // Children of the haushalt only, without its ancestors.
	      whereKlausel.append(Methods.getBucKrWhere("", manHH.haushalt.toString(), false, true));
		}
		for (int i = 0; i < items.length; i++) {
			if (whereKlausel.length() != 0) {
			   whereKlausel.append(" and ");
			}
			whereKlausel.append(items[i].getDbFieldName()).append("=?");
		   parameter.add(items[i]);
		}
		
		/**
		 * in einem eindeutigen Mitglied der OE (MandantHH) sollen nur diejenigen
		 * Mandanten / Haushalte beachtet werden, die keine untergeordneten mehr
		 * im Ergebnis haben. Nur diese sollen als Vergleichsmandanten dienen.
		 */
		List<DtaMandantPKey> bucKrKinderList = new ArrayList<DtaMandantPKey>();
		// The order by mandant, haushalt puts a parent ahead of its descendants. The inheritance
		// check below relies on that, so a child is dropped once its parent is already in the
		// list.
		ResultSet rs = sql.executeQuery("select " + manHH.getSelectString() + " from " + tableName + 
		      " where" + whereKlausel.toString() + " order by mandant, haushalt",
				parameter.toArray());
		try {
			// The first row is skipped, as the existing comment says. Only the rows after it can
			// become comparison haushalte.
			boolean bFirst = true;
			while (rs.next()) {
				// erst ab der zweiten Zeile suchen, die erste ist die Aufleose-Zeile
				if (!bFirst) {
					// holen und merken
					DtaMandantPKey newValue = new DtaMandantPKey();
					newValue.setContent(rs);
					// zu beachten, nur, wenn keine Vaeter drin sind
					boolean insertNewValue = true;
					for (DtaMandantPKey checkValue : bucKrKinderList) {
						// A row that inherits from a haushalt already collected is not topmost and
						// is left out, so its rows are not counted twice.
						if (Methods.checkHaushaltIsInherit(newValue.getBucKr(), checkValue.getBucKr())) {
						   insertNewValue = false;
						   break;
						}
					}
					// ansonsten merken
					if (insertNewValue) {
						bucKrKinderList.add(newValue);
					}
				}
				bFirst = false;
			}
		} finally {
		   sql.close(rs);
		}
		
		// Worked example: parent count 10, two topmost children with 4 and 5 gives 10 - (4 + 5) =
		// 1.
		int childCount = 0;
		
		// je einen durchgehen
		for (DtaMandantPKey buckKrKind : bucKrKinderList) {
			// alle Sachverhalte von Kindern
			childCount += count2(checkTableName, buckKrKind, items, false, BuckreisEnum.BUKREISKINDER);
		}
		
		// Sachverhalte von Eltern
      int parentCount = count2(checkTableName, manHH, items, false, BuckreisEnum.BUKREISKINDER);

		// Vergleich
		return parentCount - childCount;

   }
   
   /**
    * Prueft je nach opCode, ob zum Schluessel der Anfrage noch zu synchronisierende Daten vorliegen
    * @param b
    * @param opCode
    * @return
    * @throws Exception
    */
   private B2DataItem sync(B2ByteBuffer b, String opCode) throws Exception {
      
      // The request and the response are both count messages. The response reports whether data
      // exists, not how much.
      B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryCountReq, this);
      B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
      
      // The key must be read from the buffer before any of the queries below use req.sKey.
      req.liesDich(b);
      
      // je nach Aufruftag den Sync-Test machen
      if (opCode.equals("SHUP")) {
         // SHUP only looks at raumliste rows with status 3 under the request key.
         ResultSet rs = sql.executeQuery(
               "select count(*) from raumliste where " 
         + req.sKey.getWhereString()
         + " and status=3", new Object[] {req.sKey});
         try {
            // The response count is set to 1, not to the real number. One matching row is enough.
            if (rs.next() && rs.getInt(1) > 0) {
               ((DtaCountData)resp.getZeile(0)).count.setContent(1);
               resp.count.setContent(1);
               return resp;
            }
         } finally {
            sql.close(rs);
         }
      } else if (opCode.equals("SHDN")) {
         // Stops at the first table that has rows. Later tables in Const.syncTables are then not
         // queried.
         for (String syncTableName : Const.syncTables) {
            ResultSet rs = sql.executeQuery(
                  "select count(*) from " + syncTableName 
            + " where " + req.sKey.getWhereString(), new Object[] {req.sKey});
            try {
               if (rs.next() && rs.getInt(1) > 0) {
                  ((DtaCountData)resp.getZeile(0)).count.setContent(1);
                  resp.count.setContent(1);
                  return resp;
               }
            } finally {
               sql.close(rs);
            }
         }
      } else {
         // Any opCode other than SHUP or SHDN sets return code 98 and sends back the untouched
         // response.
         setReturnCode(98);
      }

      return resp;
   }


	/**
	 * getFiDefs liefert eine Map von DtaFreeItem-Objekten entsprechend Mandant und Haupttyp und Untertyp
	 * Diese Map wird im Threadlocal ablegt, um bei staendigen Aufrufen einen Zugriff zu ersparen
	 * Die Map muss also nur von Threadkopien erzeugt werden
	 * @param key
	 * @param hauptTyp
	 * @param unterTyp
	 * @return
	 * @throws Exception
	 */
	private Map<String, DtaFreeItem> getFiDefs(DtaMandantPKey key, B2DataElementKeyItem hauptTyp, B2DataElementKeyItem unterTyp, B2DataElementKeyItem rubrik) throws Exception {
		// The cache belongs to the calling thread, so no locking is needed. Entries are never
		// evicted and stay for the thread's lifetime.
		Map<String, Map<String, DtaFreeItem>> fiDefCache = fiDefCacheThreadLocal.get();
		if (fiDefCache == null) {
			fiDefCache = new TreeMap<String, Map<String,DtaFreeItem>>();
			fiDefCacheThreadLocal.set(fiDefCache);
		}
		// With no rubrik, the empty suffix keeps the cache key apart from every rubrik-specific
		// entry.
		String rubrikKey = "";
		if (rubrik != null) {
			rubrikKey = rubrik.toString();
		}
		// The key is the plain concatenation of mandant, haushalt, hauptTyp, unterTyp and rubrik.
		// It has no separator, and the same string is rebuilt when storing.
		Map<String, DtaFreeItem> result = fiDefCache.get(
				key.mandant.toString() + key.haushalt.toString() + hauptTyp.toString() + unterTyp.toString() + rubrikKey);
		if (result == null) {
			result = new TreeMap<String, DtaFreeItem>();
			// Includes parent haushalte, so inherited definitions are read as well.
			String where = Methods.getBucKrWhere("", key.haushalt.toString(), true, false);
			ResultSet rsFiDef = sql.executeQuery(
					"select " + new DtaFreeItem().getSelectString() + " from freeitemsdef where mandant=? " + where + 
					" and (haupttyp=' ' or (haupttyp=? and (untertyp=' ' or untertyp=?))) " + 
					sql.getSelectSuffix("haushalt, haupttyp, untertyp, name ", -1), 
					new Object[] {key.mandant, hauptTyp, unterTyp});
			try {
				while (rsFiDef.next()) {
					// Freie Item erzeugen
					DtaFreeItem dfi = new DtaFreeItem();
					dfi.setContent(rsFiDef);
					// Rubrik zum FreeItem
					DtaRubrik dtaRubrik = getRubrikMap(key).get(dfi.data.rubrik.toString());
					// hinzufuegen wenn Rubrik egal, der FreiItem auf keiner bewRubrik
					// oder die Rubrik uebereinstimmt, dann ist es egal, ob das FreiItem auf bewRubrik oder Stamm sitzt
					if (rubrik == null && dtaRubrik.data.bewegung.isFalse()
							|| rubrik != null && dtaRubrik.pKey.rubrik.toString().equals(rubrikKey)) {
						// Rows come in haushalt, haupttyp, untertyp, name order. A later row with
						// the same trimmed name replaces the earlier one.
						result.put(dfi.pKey.name.toString().trim(), dfi);
					}
				}
				// An empty result is cached too, so the query runs only once per key and thread.
				fiDefCache.put(key.mandant.toString() + key.haushalt.toString() + hauptTyp.toString() + unterTyp.toString() + rubrikKey, result);
			} finally {
				sql.close(rsFiDef);
			}
		}
		return result;
	}
	
	/**
	 * getFiMap macht eine Map von B2DataItems(!) entsprechend Mandant und Haupttyp und Untertyp
	 * Diese Map wird im Threadlocal ablegt, um bei staendigen Aufrufen einen Zugriff zu ersparen
	 * Die Map muss also nur von Threadkopien erzeugt werden
	 * @param key
	 * @param hauptTyp
	 * @param unterTyp
	 * @return
	 * @throws Exception
	 */
	private Map<String, FreeItem> getFiMap(DtaMandantPKey key, B2DataElementKeyItem hauptTyp, B2DataElementKeyItem unterTyp, B2DataElementKeyItem rubrik) throws Exception {
		Map<String, Map<String, FreeItem>> fiCache = fiCacheThreadLocal.get();
		if (fiCache == null) {
			fiCache = new TreeMap<String, Map<String,FreeItem>>();
			fiCacheThreadLocal.set(fiCache);
		}
		String rubrikKey = "";
		if (rubrik != null) {
			rubrikKey = rubrik.toString();
		}
		
		Map<String, FreeItem> result = fiCache.get(
				key.mandant.toString() + key.haushalt.toString() + hauptTyp.toString() + unterTyp.toString() + rubrikKey);
		if (result == null) {
			result = new TreeMap<String, FreeItem>();
			// Built on the definition map for the same key, so both caches cover the same set of
			// definitions.
			Map<String, DtaFreeItem> fiDefs = getFiDefs(key, hauptTyp, unterTyp, rubrik);
			for (DtaFreeItem dfi : fiDefs.values()) {
				try {
					// A definition that FreeItem rejects is logged and skipped, so this map can
					// hold fewer names than fiDefs.
					FreeItem fi = new FreeItem(dfi);
					result.put(fi.getName(), fi);
				} catch (FreeItemException e) {
					B2Protocol.getInstance().severe(e.getMessage());
				}
			}
			fiCache.put(key.mandant.toString() + key.haushalt.toString() + hauptTyp.toString() + unterTyp.toString() + rubrikKey, result);
		}
		return result;
	}
	
	/**
	 * getRootFreeItem liefert ein DtaFreeItem im Hauhshalt des Mandanten
	 * @param key
	 * @return
	 * @throws Exception
	 */
	private DtaFreeItem getRootFreeItem(DtaFreeItemPKey key) throws Exception {
		DtaFreeItem result = null;
		// Own haushalt and its parents. Only the first row in the given order is used.
		String where = Methods.getBucKrWhere("", key.typeKey.hauptTypeKey.manHH.haushalt.toString(), true, false);
		ResultSet rsFiDef = sql.executeQuery(
				"select " + new DtaFreeItem().getSelectString() + " from freeitemsdef where mandant=? " + where + 
				" and name=? " + 
				sql.getSelectSuffix("haushalt, haupttyp, untertyp, name ", -1), 
				new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name});
		try {
			if (rsFiDef.next()) {
				result = new DtaFreeItem();
				result.setContent(rsFiDef);
			}
		} finally {
			sql.close(rsFiDef);
		}
		return result;
	}
	
	private List<DtaFreeItem> getUpdateChildFreeItems(DtaFreeItemPKey key) throws Exception {
		List<DtaFreeItem> result = new ArrayList<DtaFreeItem>();
		// where bauen, nur Kinder liefern
		String where = Methods.getBucKrWhere("", key.typeKey.hauptTypeKey.manHH.haushalt.toString(), false, true);
		ResultSet rsFiDef = sql.executeQuery(
				"select " + new DtaFreeItem().getSelectString() + " from freeitemsdef where mandant=? " + where + 
				" and name=? " + 
				sql.getSelectSuffix("haushalt, haupttyp, untertyp, name ", -1), 
				new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name});
		try {
			while (rsFiDef.next()) {
				DtaFreeItem dfi = new DtaFreeItem();
				dfi.setContent(rsFiDef);
				result.add(dfi);
			}
		} finally {
			sql.close(rsFiDef);
		}
		return result;
	}
	
	/**
	 * liest die Property invnumformatclass aus den Mandanten-Properties und beauftragt die Factory damit
	 * @param manHH
	 * @throws Exception
	 */
	private void setInvNumFormatter(DtaMandantPKey manHH) throws Exception {
		Map<String, Object> props = Methods.getMandantProperties(
				sql, manHH.mandant.toString(), manHH.haushalt.toString());
	   // A missing property gives null, and that null is passed to the factory as it is.
	   String formatterClassName = (String)props.get("invnumformatclass");
	   InvNumFormatterFactory.getInstance().setFormatter(formatterClassName);
	}
   
   
   /**
    * Holt das durch pKey beschriebene Inventar aus inventar_view
    * @param pKey
    * @return
    * @throws Exception
    */

   private DtaInv getInventar(DtaInvPKey pKey) throws Exception {
      DtaInv result = null;
      // Returns null when no row matches, and only the first row when several do.
      ResultSet rs = sql.executeQuery("select " + new DtaInv().getSelectString() + " from inventar_view where " + pKey.getWhereString(), new Object[] {pKey});
      try {
         if (rs.next()) {
            result = new DtaInv();
            result.setContent(rs);
         }
      } finally {
         sql.close(rs);
      }
      return result;
   }
	
	/**
	 * Holt die Definition des Freien Items mit dem akt. Haushalt unter Beruecksichtigung
	 * der uebergeordneten Haushalte; der letzte Treffer gilt
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
   
	private DtaFreeItem getFreeItemsDefWithInheritance(DtaFreeItemPKey key) throws Exception {
		
		// No order by here. The method returns whichever matching row the database delivers last,
		// and null when none match.
		String where = Methods.getBucKrWhere("", key.typeKey.hauptTypeKey.manHH.haushalt.toString(), true, false);
		// komplette Folge holen
		ResultSet rsFiDef = sql.executeQuery("select " + new DtaFreeItem().getSelectString() + 
				" from freeitemsdef where mandant=? and name=? " + where +
				" and (haupttyp=' ' or (haupttyp=? and (untertyp=' ' or untertyp=?))) ", 
				new Object[] {key.typeKey.hauptTypeKey.manHH.mandant, key.name, key.typeKey.hauptTypeKey.haupttyp, key.typeKey.untertyp});
		
		DtaFreeItem dfi = null;
		try {
			while (rsFiDef.next()) {
				dfi = new DtaFreeItem();
				dfi.setContent(rsFiDef);
			}
		} finally {
			sql.close(rsFiDef);
		}
		// zurueck
		return dfi;
	}

	private DtaBewColValue getBewColValue(DtaBewColValuePKey pKey) throws Exception {
		DtaBewColValue result = null;
		ResultSet rs = sql.executeQuery("select " + new DtaBewColValue().getSelectString() + " from bewcolvalue where " + pKey.getWhereString(), new Object[] {pKey});
		try {
      if (rs.next()) {
			result = new DtaBewColValue();
			result.setContent(rs);
		}
		} finally {
	      sql.close(rs);
		}
		return result;
	}
	
	/**
	 * getRubrik liefert das gecachte DtaRubrik-Objekt zur Rubrik aus dem aktuellen Mandanten
	 * 
	 * @param pKey
	 * @param rubrik
	 * @return
	 * @throws Exception
	 */
   
	private DtaRubrik getRubrik(DtaMandantPKey pKey, String rubrik) throws Exception {
		return getRubrikMap(pKey).get(rubrik);
	}

	private Map<String, DtaRubrik> getRubrikMap(DtaMandantPKey pKey) throws Exception {
		Map<String, Map<String, DtaRubrik>> rubrikCache = rubrikCacheThreadLocal.get();
		if (rubrikCache == null) {
			rubrikCache = new TreeMap<String, Map<String,DtaRubrik>>();
			rubrikCacheThreadLocal.set(rubrikCache);
		}
      
		// The cache key is mandant followed by haushalt, with no separator.
		Map<String, DtaRubrik> result = rubrikCache.get(pKey.mandant.toString()+pKey.haushalt.toString());
		if (result == null) {
			result = new TreeMap<String, DtaRubrik>();
			// Parent haushalte are included. Later rows overwrite earlier ones with the same
			// rubrik.
			String where = Methods.getBucKrWhere("", pKey.haushalt.getContent(), true, false);
			ResultSet rs = sql.executeQuery("select " + new DtaRubrik().getSelectString() + "from rubrik where mandant=? " + where + 
					sql.getSelectSuffix("mandant, rubrik", -1), new Object[] {pKey.mandant.toString()});
			try {
				while (rs.next()) {
					DtaRubrik dtaRubrik = new DtaRubrik();
					dtaRubrik.setContent(rs);
					// spaetere Treffer ersetzen fruehere
					result.put(dtaRubrik.pKey.rubrik.getContent(), dtaRubrik);
				}
				rubrikCache.put(pKey.mandant.toString()+pKey.haushalt.toString(), result);
			} finally {
				sql.close(rs);
			}
		}
		return result;
   }
   

	/*
	 * getTabelle liefert ein dta_tabellen-Objekt zum aktuellen Mandanten und die uebergebenen Keys,
	 * null wenn nichts gefunden wird
	 */
	private DtaTabellen getTabelle(DtaMandantPKey pKey, String key1, String key2, String key3, String key4, String key5, String key6) throws Exception {
		// Only the first matching row is used.
		DtaTabellen result = new DtaTabellen();
		String where = Methods.getBucKrWhere("", pKey.haushalt.getContent(), true, false);
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from tabellen where mandant=? " + where +
				"and key1=? and key2=? and key3=? and key4=? and key5=? and key6=?",
				new Object[] {pKey.mandant, key1, key2, key3, key4, key5, key6});
		try {
			if (rs.next()) {
				result.setContent(rs);
			} else {
				// The return happens inside try, so the finally block still closes rs.
				return null;
			}
		} finally {
			sql.close(rs);
		}
		return result;
	}
   private List<B3DataGroupItem> getBewegungen(DtaBewegungen token, int limit) throws Exception {
      List<B3DataGroupItem> result = new ArrayList<>();
      // All reads run in one transaction. On any exception it is rolled back and the exception is
      // rethrown unchanged.
      sql.beginTransaction();
      try {
         // die eigentlichen Bewegungen als Liste ermitteln (damit ResultSets nicht geschachtelt sind)
         List<DtaBewegungen> bewegungen = new ArrayList<>();
         // Paging backwards: only entries with lfdnr below the token's, newest first. The limit is
         // applied in the SQL prefix and again in the loop.
         ResultSet rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + token.getSelectString() + 
               " from bewegungen where " + token.pKey.invPKey.getWhereString() +
               "and lfdnr < ? order by lfdnr desc", new Object[] {token.pKey.invPKey, token.pKey.lfdnr});
         try {
            // The size check comes first, so no extra row is fetched once limit is reached.
            while (bewegungen.size() < limit && rs.next()) {
               DtaBewegungen dtaBewegungen = new DtaBewegungen();
               dtaBewegungen.setContent(rs);
               bewegungen.add(dtaBewegungen);
            }
         } finally {
            sql.close(rs);
         }
         // akt. Inventar wird fuer Uebersetzung Rubriken <-> DB-Spalten benoetigt
         DtaInv dtaInv = getInventar(token.pKey.invPKey);
         // alle anfallenden Bewegungen hinzufuegen
         for (DtaBewegungen dtaBewegungen : bewegungen) {
            // zur aktuellen Rubrik alle gueltigen FreeItemsDef ermitteln
            Map<String, DtaFreeItem> fiDefs = getFiDefs(
                  dtaInv.pKey.manHH, dtaInv.data.hauptTyp, dtaInv.data.unterTyp, dtaBewegungen.pKey.rubrik);
            // Werte dieser Bewegung, jeweils pro Name eins
            DtaBewColValue dtaBewColValue = new DtaBewColValue();
            // One group per movement. The free item values are registered under their definition
            // names.
            B3DataGroupItem rowValue = new B3DataGroupItem();
            rs = sql.executeQuery("select " + dtaBewColValue.getSelectString() + " from bewcolvalue where " + dtaBewegungen.pKey.getWhereString(),
                  new Object[] {dtaBewegungen.pKey});
            try {
               while (rs.next()) {
                  dtaBewColValue = new DtaBewColValue();
                  dtaBewColValue.setContent(rs);
                  // ueber die FreeItem-Definition wird der gespeicherte String in ein B2DataItem uebersetzt
                  DtaFreeItem dtaFreeItem = fiDefs.get(dtaBewColValue.pKey.name.getContent().trim());
                  if (dtaFreeItem == null) {
                     // Werte ohne Definition in der aktuellen Rubrik werden weggefiltert
                     continue;
                  }
                  B2DataElementItem dataItem = FreeItem.createDataItem(dtaFreeItem);
                  // The stored value is taken as its compare string and typed through the
                  // definition.
                  dataItem.fromCompareString(dtaBewColValue.data.value.toExternalString());
                  rowValue.registerItem(dtaFreeItem.pKey.name.toString(), dataItem);
               }
            } finally {
               sql.close(rs);
            }
            // Die Bewegung selbst als Info hinzufuegen
            DtaBewegungen resultBewegung = new DtaBewegungen();
            resultBewegung.copyFrom(dtaBewegungen);
            // The movement is registered under the fixed name "_DTA_BEWEGUNGEN_" as a copy, not as
            // the object read from the database.
            rowValue.registerItem("_DTA_BEWEGUNGEN_", resultBewegung);
            result.add(rowValue);
         }
         sql.commit();
         return result;
      } catch (Exception e) {
         sql.rollback();
         throw e;
      }
   }

  /**
   * Loads at most `limit` movements of one rubrik with lfdnr strictly below token's lfdnr, newest
   * first, so repeated calls can page backwards through the history.
   */
  private List<B3DataGroupItem> getBewegungen(B3DataGroupItem sample, DtaBewegungen token, int limit) throws Exception
  {
    ResultSet rs;
    List<B3DataGroupItem> result = new ArrayList<B3DataGroupItem>();

    sql.beginTransaction();
    try 
    {
      List<DtaBewegungen> bewegungen = new ArrayList<>();
      // Row limit is applied twice: by the SQL prefix and by the loop below, so the list never
      // exceeds `limit` even where the prefix adds no limit.
      rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + token.getSelectString() + " from bewegungen where " + token.pKey.invPKey.getWhereString() + " and rubrik=? and lfdnr < ? order by lfdnr desc", new Object[] { token.pKey.invPKey, token.pKey.rubrik, token.pKey.lfdnr });
      try
      {
        while(bewegungen.size() < limit && rs.next())
        {
          DtaBewegungen dtaBewegungen = new DtaBewegungen();
          dtaBewegungen.setContent(rs);
          bewegungen.add(dtaBewegungen);
        }
      }
      finally
      {
        sql.close(rs);
      }
    
      // Each movement becomes a clone of `sample`, filled from its stored column values; values
      // whose name has no field in the sample are ignored.
      for (Iterator<DtaBewegungen> iterator = bewegungen.iterator(); iterator.hasNext();)
      {
        DtaBewegungen dtaBewegungen = iterator.next();
        DtaBewColValue dtaBewColValue = new DtaBewColValue();
        B3DataGroupItem rowValue = (B3DataGroupItem) sample.clone();
        
        rs = sql.executeQuery("select " + dtaBewColValue.getSelectString() + " from bewcolvalue where " + dtaBewegungen.pKey.getWhereString(), new Object[] { dtaBewegungen.pKey });
        try
        {
          while (rs.next())
          {
            dtaBewColValue = new DtaBewColValue();
            dtaBewColValue.setContent(rs);
            B2DataItem dataItem = rowValue.getItemByFieldName(dtaBewColValue.pKey.name.getContent().trim());
            if (dataItem != null)
            {
              ((B2DataElementItem) dataItem).fromCompareString(dtaBewColValue.data.value.toExternalString());
            }
          }
        }
        finally
        {
          sql.close(rs);
        }
  
        // A copy of the header is registered under "_DTA_BEWEGUNGEN_" so callers can recover the
        // key of each row; callers must deregister it before treating the group as pure field
        // data.
        DtaBewegungen resultBewegungen = new DtaBewegungen();
        resultBewegungen.copyFrom(dtaBewegungen);
        rowValue.registerItem("_DTA_BEWEGUNGEN_", resultBewegungen);
        
        result.add(rowValue);
      }
  
      sql.commit();
      return result;
    }
    catch (Exception e)
    {
      sql.rollback();
      throw e;
    }
  }

  /**
   * Returns null when no movement with this key exists.
   */
  private DtaBewegungen getBewegungKopf(DtaBewegungenPKey pKey) throws Exception
  {
    DtaBewegungen result = null;
    ResultSet rs = sql.executeQuery("select " + sql.getSelectPrefix(1) + new DtaBewegungen().getSelectString() + " from bewegungen where " + pKey.getWhereString(), new Object[] { pKey });
    try
    {
      if (rs.next())
      {
        result = new DtaBewegungen();
        result.setContent(rs);
      }
    }
    finally
    {
      sql.close(rs);
    }
    return result;
  }

  /**
   * opCode "IDEL" deletes the movement with its values, "IWRT" inserts a new one, "IUPD" replaces
   * the stored values of an existing one. The inventory item must already exist in every case.
   */
  private B3DataGroupItem saveBewegung(DtaBewegungen bewegung, B3DataGroupItem data, String opCode) throws Exception
  {
    sql.beginTransaction();
    try
    {
      DtaInv dtaInv = getInventar(bewegung.pKey.invPKey);
      if (dtaInv == null)
      {
        throw new Exception("Bewegungen können erst geschrieben werden wenn das Inventargut in der Datenbank existiert!");
      }
      if (opCode.equals("IDEL"))
      {
        sql.executeUpdate("delete from bewegungen where " + bewegung.pKey.getWhereString(), new Object[] { bewegung.pKey });
        sql.executeUpdate("delete from bewcolvalue where " + bewegung.pKey.getWhereString(), new Object[] { bewegung.pKey });
        sql.commit();
        return data;
      }
      else if (opCode.equals("IWRT"))
      {
        // lfdnr 0 means "assign the next number". Example: highest lfdnr 7 in this rubrik gives 8;
        // with no rows max() yields SQL NULL, getInt returns 0, and the first movement gets 1.
        if (bewegung.pKey.lfdnr.getContent() == 0)
        {
          /* Wenn keine Lfd.-Nr. vergeben ist, ermittele die höchste und setze eine weiter */
          int lfdnr = 0;
          ResultSet rs = sql.executeQuery("select max(lfdnr) from bewegungen where " + bewegung.pKey.invPKey.getWhereString() + " and rubrik=? ", new Object[] { bewegung.pKey.invPKey, bewegung.pKey.rubrik });
          try
          {
            if (rs.next())
            {
              lfdnr = rs.getInt(1);
            }
          }
          finally
          {
            sql.close(rs);
          }
          lfdnr++;
          bewegung.pKey.lfdnr.setContent(lfdnr);
        }
        sql.executeUpdate("INSERT INTO bewegungen " + bewegung.getInsertString(), new Object[] { bewegung });
      }
      else if (opCode.endsWith("IUPD"))
      {
        // Update requires the movement row to exist already; only its column values are rewritten
        // below.
        int anzahl = count("bewegungen", bewegung.pKey.invPKey.manHH, new B2DataElementItem[]
        { bewegung.pKey.lfdnr, bewegung.pKey.rubrik, bewegung.pKey.invPKey.nummer, }, 0);
        if (anzahl == 0)
        {
          throw new Exception("Bewegung nicht vorhanden!!");
        }
      }
      ArrayList<DtaBewColValue> colValues = new ArrayList<DtaBewColValue>();
      List<String> fieldNames = data.fieldNames();
      for (Iterator<String> iterator = fieldNames.iterator(); iterator.hasNext();)
      {
        String fieldName = iterator.next();
        B2DataItem field = data.getItemByFieldName(fieldName);

        // Empty fields, integer 0 and decimal 0 are treated alike as "no value" and are never
        // stored as column values.
        if (field.isContentEmpty() || (field instanceof B2DataElementIntegerItem && ((B2DataElementIntegerItem) field).getContent() == 0) || (field instanceof B2DataElementDecimalItem && ((B2DataElementDecimalItem) field).getContent().compareTo(new BigDecimal(0)) == 0))
        {
          DtaFreeItemPKey dtaFreeItemPKey = new DtaFreeItemPKey();
          dtaFreeItemPKey.name.fromExternalString(fieldName);
          dtaFreeItemPKey.typeKey.untertyp.copyFrom(dtaInv.data.unterTyp);
          dtaFreeItemPKey.typeKey.hauptTypeKey.haupttyp.copyFrom(dtaInv.data.hauptTyp);
          dtaFreeItemPKey.typeKey.hauptTypeKey.manHH.copyFrom(dtaInv.pKey.manHH);
          
          DtaFreeItem freeItem = getFreeItemsDefWithInheritance(dtaFreeItemPKey);
          if (freeItem != null)
          {
            // A mandatory free field left empty is rejected on insert. On update it is rejected
            // only while a stored value exists for it, because the delete below would otherwise
            // clear that value silently.
            if (freeItem.data.pflichtfeld.getContent() == 1)
            {
              if (opCode.equals("IWRT"))
              {
                throw new FieldValidationException(fieldName, "Freifeld \"" + freeItem.data.bezeichnung.toString().trim() + "\" muss gefüllt werden.");
              }
              else
              {
                /* der FieldName war nicht gefüllt, doch ein Free Item ist vorhanden! */
                /* Also prüfe ob wenigstens ein gefülltes BewColValue vorhanden ist! */
                DtaBewColValuePKey dtaBewColValuePKey = new DtaBewColValuePKey();
                dtaBewColValuePKey.bewegungPKey.copyFrom(bewegung.pKey);
                dtaBewColValuePKey.name.setContent(fieldName);
                if (getBewColValue(dtaBewColValuePKey) != null)
                {
                  throw new FieldValidationException(fieldName, "Freifeld \"" + freeItem.data.bezeichnung.toString().trim() + "\" muss gefüllt werden.");
                }
              }
            }
          }
          continue;
        }

        DtaBewColValue dtaBewColValue = new DtaBewColValue();
        dtaBewColValue.pKey.bewegungPKey.copyFrom(bewegung.pKey);
        dtaBewColValue.pKey.name.setContent(fieldName);
        dtaBewColValue.data.value.fromExternalString(((B2DataElementItem) field).toCompareString());
        colValues.add(dtaBewColValue);
      }
      // Update replaces all values: old rows are deleted first, then only the non-empty fields are
      // inserted again, so fields emptied by the caller disappear.
      if (opCode.equals("IUPD"))
      {
        sql.executeUpdate("delete from bewcolvalue where " + bewegung.pKey.getWhereString(), new Object[] { bewegung.pKey });
      }
      for (Iterator<DtaBewColValue> iterator = colValues.iterator(); iterator.hasNext();)
      {
        DtaBewColValue dtaBewColValue = iterator.next();
        // Trailing blanks are stripped from each stored value.
        sql.executeUpdate("INSERT INTO bewcolvalue " + dtaBewColValue.getInsertString(), new Object[] { dtaBewColValue.pKey, B2Convert.withoutTrailingBlanks(dtaBewColValue.data.value.toString()) });
      }
      sql.commit();

      return data;
    }
    catch (Exception e)
    {
      // Any failure rolls back the whole movement, header and values together. A duplicate key
      // becomes a readable message; other exceptions pass through unchanged.
      sql.rollback();
      if (e instanceof SQLException)
      {
        if (sql.isDuplicateKey((SQLException) e))
        {
          throw new Exception("Bewegung ist bereits vorhanden.");
        }
      }
      throw e;
    }
  }

  /**
   * Brings all movements of one inventory item in line with the current rubrik and free-field
   * definitions, and deletes movements of rubriks that no longer record movements.
   */
  private void reorgBewegungsFelder(User user, DtaInvPKey key, DtaInvData data) throws Exception
  {
    ResultSet rs;
    Map<String, DtaRubrik> rubrikMap = getRubrikMap(key.manHH);
    Map<String, FreeItem> nichtBewegungFiMap = getFiMap(key.manHH, data.hauptTyp, data.unterTyp, null);
    DtaInv dtaInv = new DtaInv();
    dtaInv.data.copyFrom(data);
    dtaInv.pKey.copyFrom(key);
    FreeItem.xmlStringToFreeItems(data.freeItemsData.toString(), nichtBewegungFiMap);
    
    // Starts with every rubrik that has movements; rubriks still active are removed from this list
    // in the loop, and the rest are deleted at the end.
    List<String> deleteRubrikBewegungen = new ArrayList<>();
    rs = sql.executeQuery("select distinct rubrik from bewegungen where mandant = ? and haushalt = ? and nummer = ?", new Object[] { key.manHH.mandant, key.manHH.haushalt, key.nummer});
    try
    {
      while (rs.next())
      {
        deleteRubrikBewegungen.add(rs.getString(1).trim());
      }
    }
    finally
    {
      sql.close(rs);
    }
    
    FormelFunctions formelFunctions = new FormelFunctions(serviceProvider, user, dtaInv);
    for (Iterator<DtaRubrik> rubrikIterator = rubrikMap.values().iterator(); rubrikIterator.hasNext();)
    {
      DtaRubrik dtaRubrik = rubrikIterator.next();
      // Rubriks without movements are skipped, so their existing movements stay in the delete
      // list.
      if (dtaRubrik.data.bewegung.isFalse())
      {
        continue;
      }
      deleteRubrikBewegungen.remove(dtaRubrik.pKey.rubrik.getContent().trim());
      Map<String, FreeItem> fiMap = getFiMap(key.manHH, data.hauptTyp, data.unterTyp, dtaRubrik.pKey.rubrik);
      boolean hatFreifelder = fiMap.size() > 0;

      if (hatFreifelder)
      {
        B3DataGroupItem muster = Methods.createNewBewegungGroupItem(fiMap.values(), null, false);
        DtaBewegungen token = new DtaBewegungen();
        token.pKey.invPKey.copyFrom(key);
        // 99999999 is the start value for paging: all movements below it are read in batches of
        // 100.
        token.pKey.lfdnr.setContent(99999999);
        token.pKey.rubrik.copyFrom(dtaRubrik.pKey.rubrik);
        List<B3DataGroupItem> bewegungen = getBewegungen(muster, token, 100);
        
        List<FreeItem> harteMusterFelder = new ArrayList<FreeItem>();
        B3DataGroupItem musterDaten = null;
        // Only "H"-flagged free fields are copied from the template, and only when the item names
        // a template.
        if (data.invMuster.getContent().trim().length() != 0)
        {
          for (Iterator<FreeItem> iterator = fiMap.values().iterator(); iterator.hasNext();)
          {
            FreeItem freeItem = iterator.next();
            if (freeItem.getMusterFlag().equals("H"))
            {
              harteMusterFelder.add(freeItem);
            }
          }
          if (harteMusterFelder.size() > 0)
          {
            B3DataGroupItem sampleMuster = Methods.createNewBewegungGroupItem(harteMusterFelder, null, true);
            DtaBewegungen tokenMuster = new DtaBewegungen();
            tokenMuster.pKey.invPKey.copyFrom(key);
            tokenMuster.pKey.invPKey.nummer.copyFrom(data.invMuster);
            // lfdnr 2 with limit 1 fetches the template's movement with the highest lfdnr below 2,
            // that is its first movement.
            tokenMuster.pKey.lfdnr.setContent(2);
            tokenMuster.pKey.rubrik.copyFrom(dtaRubrik.pKey.rubrik);
            List<B3DataGroupItem> musterList = getBewegungen(sampleMuster, tokenMuster, 1);
            if (musterList.size() > 0)
            {
              musterDaten = musterList.get(0);
              musterDaten.deRegister("_DTA_BEWEGUNGEN_");
            }
          }
        }
  
        // Formulas may refer to both movement fields and the item's own free fields; movement
        // fields come first, and item fields with the same name override them.
        Map<String, FreeItem> calcFreeItems = new HashMap<String, FreeItem>();
        calcFreeItems.putAll(fiMap);
        calcFreeItems.putAll(nichtBewegungFiMap);
        
        FormelParser fp = new FormelParser();
        while (bewegungen.size() > 0)
        {
          for (Iterator<B3DataGroupItem> iterator = bewegungen.iterator(); iterator.hasNext();)
          {
            B3DataGroupItem bewegung = iterator.next();
            // After processing, `token` holds the key of the last row handled; since rows come
            // newest first, the next getBewegungen call continues with older movements.
            token.copyFrom(bewegung.getItemByFieldName("_DTA_BEWEGUNGEN_"));
            bewegung.deRegister("_DTA_BEWEGUNGEN_");
            // Only changeable rubriks get template values, recalculated formulas and value-list
            // corrections; movements of other rubriks are only saved again.
            if (dtaRubrik.data.aenderbar.isTrue())
            {
              if (musterDaten != null)
              {
                bewegung.copyFrom(musterDaten);
              }
              
              for (Iterator<FreeItem> iterator2 = fiMap.values().iterator(); iterator2.hasNext();)
              {
                FreeItem freeItem = iterator2.next();
                freeItem.getDataItem().copyFrom(bewegung.getItemByFieldName(freeItem.getName()));
              }
              
              fp.init(calcFreeItems, formelFunctions);
              fp.computeAllFormeln(false);
              
              for (Iterator<FreeItem> freeItemIterator = fiMap.values().iterator(); freeItemIterator.hasNext();)
              {
                FreeItem freeItem = freeItemIterator.next();
                // For value-list fields, a current value not in the list is replaced by the list's
                // first entry; an empty list clears the value.
                if (freeItem.getKategorie().equals("Werte2") || freeItem.getKategorie().equals("Werte"))
                {
                  Object werteVorrat = freeItem.getWerteVorrat(0, fiMap, formelFunctions);
                  // The value list may arrive as a Map, whose keys are compared, or as a String
                  // array, whose null entries are skipped.
                  if (werteVorrat instanceof Map)
                  {
                    Map<?, ?> map = (Map<?, ?>) werteVorrat;
                    if (map.isEmpty() == false)
                    {
                      boolean bFound = false;
                      for (Iterator<?> iterator2 = map.keySet().iterator(); iterator2.hasNext();)
                      {
                        Object actKey = iterator2.next();
                        if (actKey.toString().trim().equals(freeItem.getDataItem().toCompareString().trim()))
                        {
                          bFound = true;
                          break;
                        }
                      }
                      if (!bFound)
                      {
                        freeItem.getDataItem().fromExternalString(map.keySet().iterator().next().toString());
                      }
                    }
                    else
                    {
                      freeItem.getDataItem().fromExternalString("");
                    }
                  }
                  else if (werteVorrat instanceof String[])
                  {
                    String[] arr = (String[]) werteVorrat;
                    if (arr.length != 0)
                    {
                      boolean bFound = false;
                      for (String compareKey : arr)
                      {
                        if (compareKey != null && compareKey.trim().equals(freeItem.getDataItem().toCompareString().trim()))
                        {
                          bFound = true;
                          break;
                        }
                      }
                      if (!bFound)
                      {
                        freeItem.getDataItem().fromExternalString(arr[0]);
                      }
                    }
                    else
                    {
                      freeItem.getDataItem().fromExternalString("");
                    }
                  }
                }
                bewegung.getItemByFieldName(freeItem.getName()).copyFrom(freeItem.getDataItem());
              }
            }
            if (hatFreifelder)
            {
              saveBewegung(token, bewegung, "IUPD");
            }
            else
            {
              /* es sind keine verwendeten Freifelder mehr für diese Rubrik vorhanden, Delete */
              saveBewegung(token, bewegung, "IDEL");
            }
          }
          // The loop ends when a batch comes back empty, that is after the oldest movement has
          // been handled.
          bewegungen = getBewegungen(muster, token, 100);
        }
      }
    }
    /* obsolete Bewegungen löschen... */
    for (Iterator<String> iterator = deleteRubrikBewegungen.iterator(); iterator.hasNext();)
    {
      String rubrik = iterator.next();
      sql.executeUpdate("delete from bewegungen where " + key.getWhereString() + " and rubrik = ? ", new Object[] { key, rubrik });
      sql.executeUpdate("delete from bewcolvalue where " + key.getWhereString() + " and rubrik = ? ", new Object[] { key, rubrik });
    }
  }

  /**
   * On success returns the stored item; on rejection sets return code and message and returns
   * null. The finally block still copies key and data into `result`.
   */
  private DtaInv insertInventar(User user, DtaInvPKey invKey, DtaInvData invData) throws Exception
  {
    ResultSet rs;
    DtaInv result = new DtaInv();
    DtaInvPKey otherPKey;
    boolean isMuster  = false;

    try
    {
      String number = null;
      // Budget area 0000 never holds inventory items.
      if (invKey.manHH.haushalt.toString().equals("0000"))
      {
        setReturnCode(96);
        setMessageText("Im Buchungskreis 0000 können keine Inventargüter angelegt werden.");
        return null;
      }

      /* Nummernvergabe */
      try
      {
        // The number is always assigned here, whatever number the caller supplied; failures in
        // assignment are reported as code 96.
        invKey.nummer.fromExternalString(Methods.createNewNumber(sql, invKey, null, true, true));
        number = invKey.nummer.toString().trim();

        isMuster = Methods.isInTemplateRange(number);
      }
      catch (Exception e1)
      {
        setMessageText(e1.getMessage());
        setReturnCode(96);
        return null;
      }
      
      if(!isMuster)
      {
        // count holds the current number and the maximum; the limit applies only when both are
        // present and never to templates.
        int[] count = getMaxInventarCount(invKey.manHH.mandant.toString().trim());
        if(count.length == 2 && count[0] >= count[1])
        {
          setReturnCode(10);
          setMessageText("Maximale Anzahl Inventare (" + count[1] + ") erreicht.");
          return null;
        }
      }
      
      /* Existenz prüfen */
      otherPKey = new DtaInvPKey();
      // Template numbers must be unique within the budget area, other numbers within the whole
      // client.
      if(isMuster)
        rs = sql.executeQuery("select " + otherPKey.getSelectString() + " from inventar where mandant=? and haushalt=? and nummer=?", new Object[] { invKey });
      else
        rs = sql.executeQuery("select " + otherPKey.getSelectString() + " from inventar where mandant=? and nummer=?", new Object[] { invKey.manHH.mandant, invKey.nummer });
      
      try
      {
        if (rs.next())
        {
          otherPKey.setContent(rs);
          setReturnCode(1);
          // Only a match in the same budget area is rejected; a matching number in another area
          // does not stop the insert.
          if(otherPKey.manHH.haushalt.isContentEqual(invKey.manHH.haushalt))
          {
            setMessageText((isMuster ? "Musternummer " : "Inventarnummer ") + invKey.nummer.toString().trim() + " ist bereits vorhanden.");
            return null;
          }
          else if(!otherPKey.manHH.haushalt.isContentEqual(invKey.manHH.haushalt))
          {
          }
        }
      }
      finally
      {
        sql.close(rs);
      }

      // Formula fields are computed before validation so that validation sees the computed values;
      // templates skip this.
      if (!isMuster)
      {
        updateFormelFelder(user, invKey, invData, null, false);
      }
      
      // When validation fails, the non-null partial result is returned with code 1, unlike the
      // other rejections.
      if (!validateInvData(user, invKey, invData, null, null, "IWRT", false))
      {
        setReturnCode(1);
        return result;
      }

      updateSuchFelder(invKey, invData);
      
      // Foreign keys are written separately after the row exists, so they are kept out of the
      // insert statement.
      invData.fremdschluessel.setDbFieldName(null);
      result.data.fremdschluessel.setDbFieldName(null);

      // Entry date is stored as eight digits, year, month and day; inventory and status fields
      // start empty.
      invData.datumErfassung.setContent(new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
      invData.datumLetzteInventur.setContent("");
      invData.datumStatusAenderung.setContent("");
      invData.useridStatusAenderung.setContent("");
      
      if (sql.executeUpdate("insert into inventar " + result.getInsertString(), new Object[] { invKey, invData }) == 1)
      {
        // A new template changes the template cache version for the client.
        if(Methods.isInTemplateRange(invKey.nummer.toString()))
        {
          incCacheVersion(invKey.manHH.getMandant(), "MusterCache", true);
        }

        try
        {
          insertOrUpdateFremdschluessel("IWRT", invKey, invData);
        }
        catch(Exception e)
        {
          // When the foreign keys cannot be written, the item row is deleted again before the
          // error is passed on.
          sql.executeUpdate("delete from inventar where " + invKey.getWhereString(), new Object[] { invKey });
          throw e;
        }

        writeHistorie("IWRT", null, invKey, invData, null, user, invData.historyComment.toString().trim(), null, null, null);

        setMessageText((isMuster ? "Muster " : "Inventargut ") + invKey.nummer.toString().trim() + " angelegt.");
      }
      else
      {
        setReturnCode(1);
        setMessageText("Insert-Fehler.");
        return null;
      }
    }
    finally
    {
      result.pKey.copyFrom(invKey);
      result.data.copyFrom(invData);
    }
    return result;
  }

	/**
	 * Kopiert ein Inventar in die Zählliste.
	 * 
	 * @param pKey Primary Key der Zählliste, in die das Inventar eingebucht werden soll.
	 * @param data Daten des Inventars, das eingebucht werden soll.
	 * @return inserted key & data
	 * @throws Exception wenn irgendwas schiefgeht
	 */
	private DtaInvTmp insertInventarTmp(User user, String opCode, DtaZaehlListePKey pKey, DtaInvTmpData data) throws Exception {
		DtaInvTmp result = new DtaInvTmp();
		try {
			// A failed foreign-key check returns null without setting a return code here.
			if (!checkFremdschluessel(opCode, pKey, data))
				return null;
			// Schritt 1: Inventar aus Schlüssel und Daten aufbauen
			DtaInv inv = new DtaInv();
			inv.pKey.manHH.copyFrom(pKey.gangkey.abikey.manHH);
			inv.pKey.nummer.copyFrom(pKey.nummer);
			inv.data.copyFrom(data);
			// Schritt 2: Wenn Inventurgang, dann Inventurgangsdaten holen
			if (opCode.equals("IWRI")) {
				DtaGangData dtaGangData = new DtaGangData();
				ResultSet rs = sql.executeQuery("select " + dtaGangData.getSelectString() + "from gangliste where " + pKey.gangkey.getWhereString(), pKey.gangkey);
				try {
					if (rs.next())
						dtaGangData.setContent(rs);
					else
						throw new Exception("Inventur-Gang " + pKey.gangkey.gangnr.toString().trim() + " nicht vorhanden.");
					// Schritt 3: Inventarnummer generieren
					inv.pKey.nummer.fromExternalString(Methods.createNewNumber(sql,inv.pKey, null, false, false));
				} finally {
					sql.close(rs);
				}
			}
			// Schritt 4: Validieren
			if (!validateInvData(user, inv.pKey, inv.data, null, null, opCode, false)) {
				setReturnCode(1);
				// On a failed validation the caller's data is overwritten with the validated copy,
				// so any values the validation set or corrected reach the caller along with return
				// code 1.
				data.copyFrom(inv.data);
				return result;
			}
			// Gegebenenfalls noch vorhandenes Inventar wegwerfen
			sql.executeUpdate("delete from inventartmp where " + pKey.getWhereString(), pKey);
			// Schritt 5: Einbuchen
			if (sql.executeUpdate("insert into inventartmp " + result.getInsertString(), pKey, data) == 1) {
				setMessageText("Inventargut " + pKey.nummer.toString().trim() + " angelegt.");
				return result;
			} else {
				setReturnCode(1);
				setMessageText("Insert-Fehler.");
				return null;
			}
		} finally {
			// This finally block runs on every exit, including the early returns, so the returned
			// object always carries the caller's key and data; on the null returns it is simply
			// discarded.
			result.pKey.copyFrom(pKey);
			result.data.copyFrom(data);
		}
	}

	/**
	 * Ermittle den Hauptnamen zu einer bekannten Haupttypennummer.
	 * 
	 * @param key
	 *            Haupttypenschlüssel.
	 * @return Datentyp {@link DtaHType}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaHType getHauptType(DtaHTypePKey key) throws Exception {
		DtaHType result = new DtaHType();
		// The Buchungskreis condition from getBucKrWhere is placed between the mandant and
		// haupttyp predicates. The lookups below follow the same pattern.
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from haupttypen where mandant=? " + Methods.getBucKrWhere("", key.manHH.haushalt.toString(), true, false) + "and haupttyp=? ", key.manHH.mandant, key.haupttyp);
		try {
			// Only the first matching row is read. No match returns null rather than an empty
			// object.
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle den Untertypennamen zu einer bekannten Untertypennummer.
	 * 
	 * @param key
	 *            Untertypenschlüssel.
	 * @return Datentyp {@link DtaUType}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaUType getUnterType(DtaUTypePKey key) throws Exception {
		DtaUType result = new DtaUType();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from untertypen where mandant=? " + Methods.getBucKrWhere("", key.hauptTypeKey.manHH.haushalt.toString(), true, false) + " and haupttyp=? and untertyp=? ", key.hauptTypeKey.manHH.mandant, key.hauptTypeKey.haupttyp, key.untertyp);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle das Freifeld ID, den Namen und ob es verpflichtend ist.
	 * 
	 * @param key
	 *            Der Schlüssel des Freifeldes.
	 * @return Datentyp {@link DtaFreeItem}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaFreeItem getFreeItemsDef(DtaFreeItemPKey key) throws Exception {
		DtaFreeItem result = new DtaFreeItem();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from freeitemsdef where " + key.getWhereString(), key);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Gebäudenamen zu einer bekannten Gebäudenummer.
	 * 
	 * @param key
	 *            Gebäudenummer.
	 * @return Datentyp {@link DtaGebaeude}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaGebaeude getGebaeude(DtaGebaeudePKey key) throws Exception {
		DtaGebaeude result = new DtaGebaeude();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from gebaeude where mandant=? " + Methods.getBucKrWhere("", key.manHH.haushalt.toString(), true, false) + " and gebaeude=? ", key.manHH.mandant, key.gebaeude);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Etagennamen zu einer bekannten Etagennummer.
	 * 
	 * @param key
	 *            Etagenschlüssel.
	 * @return Datentyp {@link DtaEtage}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaEtage getEtage(DtaEtagePKey key) throws Exception {
		DtaEtage result = new DtaEtage();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from etagen where mandant=? " + Methods.getBucKrWhere("", key.gebaeudeKey.manHH.haushalt.toString(), true, false) + " and gebaeude=? and etage=? ", key.gebaeudeKey.manHH.mandant, key.gebaeudeKey.gebaeude, key.etage);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Raumnamen zu einer bekannten Raumnummer.
	 * 
	 * @param key
	 *            Raumschlüssel.
	 * @return Datentyp {@link DtaRaum}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaRaum getRaum(DtaRaumPKey key) throws Exception {
		DtaRaum result = new DtaRaum();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from raeume where mandant=? " + Methods.getBucKrWhere("", key.etageKey.gebaeudeKey.manHH.haushalt.toString(), true, false) + " and gebaeude=? and etage=? and raum=? ", key.etageKey.gebaeudeKey.manHH.mandant, key.etageKey.gebaeudeKey.gebaeude, key.etageKey.etage, key.raum);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Orgeinheitsnamen zu einer bekannten Orgeinheitsnummer.
	 * 
	 * @param key
	 *            Orgeinheitsschlüssel.
	 * @return Datentyp {@link DtaOrgEinheit}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaOrgEinheit getOrgeinheit(DtaOrgEinheitPKey key) throws Exception {
		DtaOrgEinheit result = new DtaOrgEinheit();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from orgeinheit where mandant=? " + Methods.getBucKrWhere("", key.manHH.haushalt.toString(), true, false) + " and orgeinheit=? ", key.manHH.mandant, key.orgeinheit);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Mengeneinheitsnamen zu einer bekannten Mengeneinheitsnummer.
	 * 
	 * @param key
	 *            Mengeneinheitsschlüssel.
	 * @return Datentyp {@link DtaMengenEinheit}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaMengenEinheit getMengeneinheit(DtaMengenEinheitPKey key) throws Exception {
		DtaMengenEinheit result = new DtaMengenEinheit();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from mengeneinheit where mandant=? " + Methods.getBucKrWhere("", key.manHH.haushalt.toString(), true, false) + " and einheit=? ", key.manHH.mandant, key.einheit);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Bereichsnamen zu einer bekannten Bereichsnummer.
	 * 
	 * @param key
	 *            Bereichsschlüssel.
	 * @return Datentyp {@link DtaBereich}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaBereich getBereich(DtaBereichPKey key) throws Exception {
		DtaBereich result = new DtaBereich();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from bereich where mandant=? " + Methods.getBucKrWhere("", key.orgEinheitKey.manHH.haushalt.toString(), true, false) + " and orgeinheit=? and bereich=? ", key.orgEinheitKey.manHH.mandant, key.orgEinheitKey.orgeinheit, key.bereich);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	private DtaMandant getMandantHaushalt(DtaMandantPKey pKey) throws Exception {
		Buchungskreis buckr = SQLHelper.selectSearchKey(sql, PojoConverter.convertToPojo(pKey, new Buchungskreis()),"SKEY_MANDANT_BUCKR");
		// For any Buchungskreis other than 0000, the record for 0000 is also loaded and merged
		// with it, so the 0000 record acts as the base for the specific one.
		if (!buckr.getBuckr().equals("0000")) {
			Buchungskreis bk0000 = PojoHelper.createPojoClone(buckr);
			bk0000.setBuckr("0000");
			bk0000 = SQLHelper.selectSearchKey(sql, bk0000, "SKEY_MANDANT_BUCKR");
			buckr = Methods.mergeBuckr(bk0000, buckr);
		}
		// The result keeps the requested key. Only its data comes from the merged Buchungskreis.
		DtaMandant result = new DtaMandant();
		result.pKey.copyFrom(pKey);
		result.data.copyFrom(PojoConverter.convertToDataGroup(buckr, DtaMandantData.class));
		return result;
	}

	/**
	 * A null mandant checks the tables of every mandant. Otherwise only the given one is checked.
	 */
	public static void updateAnlTab(AbstractSql sql, String mandant) throws Exception {
		B2Protocol.getInstance().startTimer(Level.WARNING, "Versionsprüfung Anlagen-Tableaus");
		DtaAnlTab anlTab = new DtaAnlTab();
		ResultSet rsAnlTab;
		if (mandant == null)
			rsAnlTab = sql.executeQuery("select " + anlTab.getSelectString() + " from anltab order by mandant", (Object[]) null);
		else
			rsAnlTab = sql.executeQuery("select " + anlTab.getSelectString() + " from anltab where mandant=? order by mandant", mandant);
		try {
			// Suche alle Applikationen durch
			while (rsAnlTab.next()) {
				// The interrupt check runs once per table, so a cancelled run stops between tables
				// and not in the middle of one.
				if (Thread.currentThread().isInterrupted())
					throw new RuntimeException("Vorgang abgebrochen.");
				anlTab.setContent(rsAnlTab);
				try (InputStream is = Methods.class.getResourceAsStream(
						"/anlbu/" + anlTab.data.applid.toString().trim() + "/" + anlTab.data.applmode.toString().trim().toLowerCase() + ".xml")) {
					// Tables with no matching XML resource under /anlbu/<applid>/<mode>.xml are
					// skipped silently.
					if (is != null) {
						SAXBuilder builder = new SAXBuilder();
						Document doc = builder.build(is);
						// The root element must carry a numeric version attribute. If it is
						// missing or not numeric, the exception propagates and ends the whole run.
						int version = Integer.valueOf(doc.getRootElement().getAttributeValue("version"));
						int oldVersion = anlTab.data.version.getContent();
						// Any difference in version, upward or downward, triggers a rebuild of the
						// field list. Equal versions leave the table untouched.
						if (oldVersion != version) {
							B2Protocol.getInstance().warning("Anlagen-Tableau " + anlTab.pKey.manHH.mandant.toString().trim() + "/" + anlTab.pKey.manHH.haushalt.toString().trim() + "/" + anlTab.pKey.tabname.toString().trim() + " wird von Version " + anlTab.data.version.toString().trim() + " nach Version " + version + " konvertiert.");
							// conversion required
							Map<String, DtaAnlTabField> dtaAtfOldMap = new TreeMap<String, DtaAnlTabField>();
							DtaAnlTabField dtaAtfOld = new DtaAnlTabField();
							ResultSet rsAnlTabField = sql.executeQuery("select " + dtaAtfOld.getSelectString() + " from anltabfields where " + dtaAtfOld.pKey.tabKey.getWhereString(), anlTab.pKey);
							try {
								while (rsAnlTabField.next()) {
									dtaAtfOld = new DtaAnlTabField();
									dtaAtfOld.setContent(rsAnlTabField);
									dtaAtfOldMap.put(dtaAtfOld.pKey.fieldName.toString(), dtaAtfOld);
								}
							} finally {
								sql.close(rsAnlTabField);
							}
							// prepare the xpath
							XPathExpression<Element> xpath = XPathFactory.instance().compile("//feld", Filters.element());
							List<Element> elementList = xpath.evaluate(doc);
							Map<String, DtaAnlTabField> mNewOrModified = new TreeMap<String, DtaAnlTabField>();
							// check the fields...
							for (Element element : elementList) {
								DtaAnlTabField dtaAtfNew = XML.createDtaAnlTabFieldFromXml(anlTab.pKey, element);
								dtaAtfOld = dtaAtfOldMap.get(dtaAtfNew.pKey.fieldName.toCompareString());
								if (dtaAtfOld != null) {
									// Feld in den alten Feldern gefunden... muss wohl kopiert werden!
									// Aber nicht geschützte Informationen...
									String s = element.getAttributeValue("ismodeprotected");
									if (s == null || !s.equals("X"))
										dtaAtfNew.data.modus.copyFrom(dtaAtfOld.data.modus);
									s = element.getAttributeValue("isquelleprotected");
									if (s == null || !s.equals("X"))
										dtaAtfNew.data.kategorie.copyFrom(dtaAtfOld.data.kategorie);
									// Formula, values and source are taken from the old row only
									// when it has content there, so an empty old value never wipes
									// a default coming from the XML.
									if (!dtaAtfOld.data.formel.isContentEmpty())
										dtaAtfNew.data.formel.copyFrom(dtaAtfOld.data.formel);
									if (!dtaAtfOld.data.werte.isContentEmpty())
										dtaAtfNew.data.werte.copyFrom(dtaAtfOld.data.werte);
									if (!dtaAtfOld.data.source.isContentEmpty())
										dtaAtfNew.data.source.copyFrom(dtaAtfOld.data.source);
									mNewOrModified.put(dtaAtfNew.pKey.fieldName.toString(), dtaAtfNew);
								} else {
									// Ganz neues Feld!
									// Bei alten SAP-Tableaus den Bewertungsbereich als Formel vorbelegen
									if (oldVersion < 20120120 && (anlTab.data.applid.toString().trim().equals("sapa") || anlTab.data.applid.toString().trim().equals("sap3"))) {
										String fieldName = dtaAtfNew.pKey.fieldName.toString().trim();
										String depArea = sapDepAreaList.get(fieldName);
										if (depArea != null) {
											dtaAtfNew.data.kategorie.fromExternalString("Formel"); 
											dtaAtfNew.data.formel.fromExternalString("\"" + depArea + "\"");
										}
									}				
									mNewOrModified.put(dtaAtfNew.pKey.fieldName.toString(), dtaAtfNew);
								}
							}
							// originale Daten wegschmeissen & neue eintragen...
							sql.executeUpdate("delete from anltabfields where " + anlTab.pKey.getWhereString() + " and not (fieldname like 'Z%')", anlTab.pKey);
							for (DtaAnlTabField dtaAtf : mNewOrModified.values()) {
								// sicherheitshalber vorher noch löschen
								// (für den Fall, dass irgendwelche Felder nach den zusätzlichen Feldern kommen!)
								if (dtaAtf.pKey.fieldName.toString().trim().startsWith("Z"))
									sql.executeUpdate("delete from anltabfields where " + dtaAtf.pKey.getWhereString(), dtaAtf.pKey);  
								sql.executeUpdate("insert into anltabfields " + dtaAtf.getInsertString(), dtaAtf);
							}
							// The version is stored only after all fields have been rewritten. If
							// the run fails before this point, the same conversion is attempted
							// again on the next run.
							sql.executeUpdate("update anltab set version=? where " + anlTab.pKey.getWhereString(), version, anlTab.pKey);
							B2Protocol.getInstance().warning("Anlagen-Tableau " + anlTab.pKey.manHH.mandant.toString().trim() + "/" + anlTab.pKey.manHH.haushalt.toString().trim() + "/" + anlTab.pKey.tabname.toString().trim() + " erfolgreich konvertiert.");
						}
					}
				}
			}
		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
			throw e;
		} finally {
			sql.close(rsAnlTab);
			B2Protocol.getInstance().stopTimer(Level.WARNING, "Versionsprüfung Anlagen-Tableaus");
		}
	}

	/**
	 * Write a new or update an existing foreign key
	 * 
	 * @param opCode insert or update
	 * @param key key to be used
	 * @param data data to be written
	 * @throws Exception if anything goes wrong
	 */
	private void insertOrUpdateFremdschluessel(String opCode, DtaInvPKey key, DtaInvData data) throws Exception {
		try {
			if (opCode.equals("IWRT")) {
				if (!data.fremdschluessel.isContentEmpty()) {
					sql.executeUpdate("insert into inventarfremd (mandant, nummer, fremdschluessel) values(?, ?, ?)", key.manHH.mandant, key.nummer, data.fremdschluessel.toString().trim());
				}
			} else if (opCode.equals("IUPD")) {
				// For IUPD an empty foreign key removes the stored row. For IWRT an empty one
				// writes nothing.
				if (data.fremdschluessel.isContentEmpty()) {
					sql.executeUpdate("delete from inventarfremd where mandant=? and nummer=?", key.manHH.mandant, key.nummer);
				} else {
					// If the update touches no row, no foreign key was stored yet, so one is
					// inserted. IUPD therefore works whether or not a row already exists.
					if (sql.executeUpdate("update inventarfremd set fremdschluessel=? where mandant=? and nummer=?", data.fremdschluessel.toString().trim(), key.manHH.mandant, key.nummer) == 0) {
						sql.executeUpdate("insert into inventarfremd (mandant, nummer, fremdschluessel) values(?, ?, ?)", key.manHH.mandant, key.nummer, data.fremdschluessel.toString().trim());
					}
				}
			} else {
				// Only IWRT and IUPD are accepted; any other code fails before the database is
				// touched.
				throw new Exception("insertOrUpdateFremdschluessel: Unbekannter OpCode " + opCode);
			}
		} catch (SQLException sqle) {
			// A duplicate key means this foreign key already belongs to another inventory item.
			// The lookup finds that item so the message can name its number. If the lookup finds
			// nothing, a generic message is thrown instead.
			if (sql.isDuplicateKey(sqle)) {
				// Welche Nummer ist schuld?
				 ResultSet rs = sql.executeQuery("select nummer from inventarfremd where mandant=? and fremdschluessel=?", key.manHH.mandant, data.fremdschluessel.toString().trim());
				 try {
					 if (rs.next())
						 throw new Exception("Fremdschlüssel wird bereits für Inventar " + rs.getString(1).trim() + " verwendet.");
					 else
						 throw new Exception("Fremdschlüssel kann nicht abgespeichert werden.");
				 } finally {
					 sql.close(rs);
				 }
			} else {
				// All other SQL errors are passed through unchanged.
				throw sqle;
			}
		}
	}

	public static void cleanUpPermissions(AbstractSql sql) throws Exception {
		// Derby and Oracle get a NOT EXISTS form. All other databases get the multi-table DELETE
		// with LEFT JOIN. Both remove the same rows.
		if (sql.getDataBaseType().equals("Derby") || sql.getDataBaseType().equals("Oracle")) {
			// A permission is kept when its user id exists either under the permission's own
			// mandant or under the mandant passed as the parameter.
			sql.executeUpdate("DELETE from permissions p WHERE NOT EXISTS (SELECT 1 FROM benutzer b WHERE (b.mandant=p.mandant OR b.mandant=?) AND b.userid=p.userid)", "");
		} else {
			sql.executeUpdate("DELETE p FROM permissions p LEFT JOIN benutzer b ON (b.mandant=p.mandant OR b.mandant=?) and b.userid=p.userid where b.mandant is null", "");
		}
	}

	public static void cleanUpInventuren(AbstractSql sql, String mandant) throws Exception {
		// Alle aktiven Abinummern auf leer setzen, zu denen es keine gepflegte ABI gibt.
		int count = sql.executeUpdate("update inventar set abinummer=?"
				+ " where mandant=? and abinummer<>?"
				+ " and not exists (select 1 from abistamm a where a.mandant=inventar.mandant "
				+ " and a.haushalt=inventar.haushalt and a.abinummer=inventar.abinummer)",
				"", mandant, "");
		// Nothing is logged when no rows changed.
		if (count > 0) {
			B2Protocol.getInstance().severe(count+" Inventare freigegeben");
		}
	}

    private byte[] getFileContent(String path) throws IOException {
        File file = new File(path);
        BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
        try {
            // available() is taken as the file length, and one read call fills the buffer; an
            // empty file gives an empty array.
            int len = fis.available();
            byte[] result = new byte[len];
            if(len > 0)
                fis.read(result);
            return result;
        } finally {
            fis.close();
        }
    }

    /* OnRequest callback */
    @Override
    public void afterLiesDich(B2DataGroupItem req) {
        // Only query, get and put requests carry a mandant key; for any other request type, or a
        // key without a "mandant" item, no lock check is made.
        B2DataElementKeyItem mandant = null;
        if(req instanceof B3MessageQryRequest)
            mandant = (B2DataElementKeyItem) ((B3MessageQryRequest) req).sKey.deepSearchItemByName("mandant");
        else if(req instanceof B3MessageGetRequest)
            mandant = (B2DataElementKeyItem) ((B3MessageGetRequest) req).pKey.deepSearchItemByName("mandant");
        else if(req instanceof B3MessagePutRequest)
            mandant = (B2DataElementKeyItem) ((B3MessagePutRequest) req).getPKeyZeile(0).deepSearchItemByName("mandant");

        if(mandant != null) {

            /* Feststellen, ob der Mandant gesperrt ist */
            try {
                // The key content is trimmed because key items carry fixed-width padding; the
                // mandant service call passes null as its first argument.
                Mandant m = serviceProvider.getMandantenService().getMandant(null, mandant.getContent().trim());
                /* Gesperrt: nur der sperrende Benutzer oder ein Administrator darf weiter */
                if(m != null && m.getSperrtext()!=null && !actUser.get().equals(m.getSperruser())) {
                    DtaMandantPKey manHH = new DtaMandantPKey();
                    manHH.copyFrom(mandant);
                    TreeMap<String, DtaPerm> permMap = getPermissionMap(manHH.getMandant(), actUser.get());
                    // The permission map is looked up under an all-blank key of seven spaces; only
                    // a non-zero p_admin flag on that entry lets a user other than the locking one
                    // through.
                    DtaPerm perm = permMap.get("       ");
                    if(perm == null || perm.data.p_admin.isContentZero())
                        throw new MandantenSperreException(m.getSperrtext());
                }
            } catch(MandantenSperreException e) {
                throw e;
            } catch (Exception e) {
                throw new MandantenSperreException(e.getMessage());
            }
        }
    }

    /**
     * Auf der Applikationsebene werden Beschränkungen für bestimmte
     * Features geprüft und dann entsprechend die Verarbeitung
     * abgelehnt.
     *
     * Es werden folgende Landmarks für die Rückgabe gesetzt:
     *
     * 0: int aktAnzahl
     * 1: int maxAnzahl
     *
     * @param mandant
     */
    private int[] getMaxInventarCount(String mandant) throws Exception {
        /* Wenn per Konfig unterdrückt --> keine Prüfung */
        if(B2Parameter.getInstance().get("nolic", "false").equalsIgnoreCase("true"))
            return new int[0];

        // The class lock guards the lazy load of the shared lizenz field, so concurrent requests
        // read the license data from the database only once.
        synchronized (Lizenz.class) {
            if(lizenz == null)
                lizenz = getLizenz();

            // The result is either empty, meaning no limit applies (check disabled, mandant not
            // licensed, no main feature or no maximum), or two entries: current count and maximum.
            for(LizenzMandant lm : lizenz.getMandantList()) {
                if(lm.getName().equals(mandant)) {
                    LizenzFeature lf = lm.getFeature(LizenzFeature.MAIN);
                    if(lf instanceof LizenzFeatureMain) {
                        Integer maxCount = ((LizenzFeatureMain)lf).getMaxInventarAnzahl();
                        if(maxCount != null) {
                            String[] templateRange = Methods.getTemplateRange();
                            // Vorlagen-Nummern werden nicht mitgezählt
                            ResultSet rs = sql.executeQuery("select count(*) from inventar where mandant=? and not (nummer>=? and nummer<=?)", new Object[]{mandant, templateRange[0], templateRange[1]});
                            try {
                                if(rs.next())
                                    return new int[] {rs.getInt(1), maxCount};
                            } finally {
                                sql.close(rs);
                            }
                        }
                    }
                }
            }
        }
        return new int[0];
    }

    private boolean isFeatureBewegLicensed(String mandant) throws LizenzException {
        /* Wenn per Konfig unterdrückt --> keine Prüfung */
        if (B2Parameter.getInstance().get("nolic", "false").equalsIgnoreCase("true"))
            return true;

        synchronized (Lizenz.class) {
            if (lizenz == null)
                lizenz = getLizenz();

            for (LizenzMandant lm : lizenz.getMandantList()) {
                // The mandant is trimmed before comparison here but not in getMaxInventarCount, so
                // a padded name matches only in this method.
                if (lm.getName().equals(mandant.trim()))
                    return lizenz.isLizenziert(lm, LizenzFeature.BEWEG);
            }
        }
        // A mandant missing from the license is treated as not licensed for this feature.
        return false;
    }

    /**
     * liest die Lizenzdaten aus der Datenbank
     * @throws LizenzException
     */
    private Lizenz getLizenz() throws LizenzException {
        // Empty or blank license text yields an empty Lizenz instead of an error; no row at all,
        // or JSON that does not produce a Lizenz, raises LizenzException.
        try {
            ResultSet rs = sql.executeQuery("select lizenz from btfsystem", null);
            try {
                if(rs.next()) {
                    String lic = rs.getString(1);
                    if(lic != null && lic.trim().length()>0) {
                        try {
                            Object o = PojoHelper.deserializeJSON2Object(Lizenz.class, lic, Methods.convertLicenseToJSON);
                            if(o instanceof Lizenz)
                                return (Lizenz)o;
                        } catch (Exception e) {
                            throw new LizenzException("Lizenzdaten ungültig.", e);
                        }
                    } else
                        return new Lizenz();
                } else
                    throw new LizenzException("Keine Lizenzdaten vorhanden.");
            } finally {
                sql.close(rs);
            }
            // Reached only when deserialization returned something other than a Lizenz without
            // throwing.
            throw new LizenzException("Keine Lizenzdaten vorhanden.");
        } catch(SQLException | ParseException e) {
            throw new LizenzException("Lizenzfehler", e);
        }
    }


    /**
     * Summiert die Werte der angegebenen Bewegungsdaten.
     *
     * @param manHH
     * @param invnum
     * @param rubrik
     * @param fiName
     * @throws SQLException
     */
    public BigDecimal getBewegSum(DtaMandantPKey manHH, String invnum, String rubrik, String fiName) throws SQLException, ParseException {
        BigDecimal result = BigDecimal.ZERO;
        ResultSet rs = sql.executeQuery("select value from bewcolvalue where mandant=? and haushalt=? and rubrik=? and nummer=? and name=?",
                new Object[]{manHH, rubrik, invnum, fiName});
        try {
            while(rs.next()) {
                String value = rs.getString(1);
                // Values are stored with German formatting: thousands dots are dropped and the
                // decimal comma becomes a point, so "1.234,50" sums as 1234.50.
                value = value.trim().replaceAll("\\.", "").replaceAll(",", ".");
                try {
                    result = result.add(new BigDecimal(value));
                } catch(NumberFormatException nfe) {
                    if(B2Protocol.getInstance().showLevel(Level.FINE))
                        B2Protocol.getInstance().error(Level.FINE, nfe);
                }
            }
        } finally {
            sql.close(rs);
        }
        return result;
    }

    /**
     * Zählt die angegebenen Bewegungsdaten.
     *
     * @param manHH
     * @param invnum
     * @param rubrik
     * @param fiName Wenn null , dann anzahl Bew zurückgeben
     * @throws SQLException
     * @throws ParseException
     */
    public Integer getBewegCount(DtaMandantPKey manHH, String invnum, String rubrik, String fiName) throws SQLException, ParseException {
        Integer result = 0;
        ResultSet rs;
        // With no field name the movements themselves are counted; otherwise the stored column
        // values with that name.
        if(fiName ==  null)
            rs = sql.executeQuery("select count(*) from bewegungen where mandant=? and haushalt=? and rubrik=? and nummer=?", new Object[]{manHH, rubrik, invnum});
        else
            rs = sql.executeQuery("select count(*) from bewcolvalue where mandant=? and haushalt=? and rubrik=? and nummer=? and name=?",
                    new Object[]{manHH, rubrik, invnum, fiName});
        try {
            if(rs.next())
                result = rs.getInt(1);
        } finally {
            sql.close(rs);
        }
        return result;
    }

    /**
     * Clears the withfoto flag on every record of the mandant that has no matching photo row, in
     * the main, temporary and count-list tables.
     */
    public static void cleanUpFotos(AbstractSql sql, String mandant) throws Exception {
        sql.executeUpdate("update inventar set withfoto=' ' where mandant=? and not exists (select 1 from inventarfoto f where f.mandant=inventar.mandant  and f.haushalt=inventar.haushalt and f.nummer=inventar.nummer)", new Object[]{mandant});
        sql.executeUpdate("update inventartmp set withfoto=' ' where mandant=? and not exists (select 1 from inventarfototmp f where f.mandant=inventartmp.mandant  and f.haushalt=inventartmp.haushalt and f.nummer=inventartmp.nummer)", new Object[]{mandant});
        // The count list is matched against the temporary photo table, not the main one.
        sql.executeUpdate("update zaehlliste set withfoto=' ' where mandant=? and not exists (select 1 from inventarfototmp f where f.mandant=zaehlliste.mandant  and f.haushalt=zaehlliste.haushalt and f.nummer=zaehlliste.nummer)", new Object[]{mandant});
    }

    /**
     * Liefert bei mehreren Ergebnissen den Datensatz zurück, wobei der passende Mandant in der Liste bevorzugt wird.
     * @param mandant
     * @param userID
     * @throws DatabaseException
     */
    private User getUser(String mandant, String userID) throws DatabaseException {
        User search = new User();
        search.setUserid(userID);

        List<User> userList = SQLHelper.selectAllSearchKey(sql, search, "SKEY_USERID");
        // A single hit is returned without checking its mandant.
        if(userList.size()==1)
            return userList.get(0);

        // With several hits the first entry that has no mandant or an exactly equal mandant wins,
        // in list order; if none fits, null is returned.
        for(User u : userList) {
            if(u.mandant==null || u.mandant.trim().isEmpty() || u.mandant.equals(mandant))
                return u;

        }
        return null;
    }

}
