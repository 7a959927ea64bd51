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

    private ThreadLocal<String> actUser = new ThreadLocal<>();
    private ThreadLocal<String> messageTextThreadLocal = new ThreadLocal<>();
    private ThreadLocal<Integer> returnCodeThreadLocal = new ThreadLocal<>();

    private static Map<String, Thread> supportPackagerThreads = new HashMap<>();

    private ThreadLocal<Map<String, Map<String, FreeItem>>> fiCacheThreadLocal = new ThreadLocal<>();
    private ThreadLocal<Map<String, Map<String, DtaFreeItem>>> fiDefCacheThreadLocal = new ThreadLocal<>();
    private ThreadLocal<Map<String, Map<String, DtaRubrik>>> rubrikCacheThreadLocal = new ThreadLocal<>();
    private ThreadLocal<Map<String, Map<String, DtaTabellen>>> tabCacheThreadLocal = new ThreadLocal<>();
    private ThreadLocal<Map<String, TreeMap<String, DtaPerm>>> permCacheThreadLocal = new ThreadLocal<>();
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

}
