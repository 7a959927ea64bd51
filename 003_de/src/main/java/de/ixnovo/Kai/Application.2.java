package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.data.DtaServerMetaData;
import de.ixnovo.Kai.exception.MandantenSperreException;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.server.KaiAppCtx;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.MsgPrefix3;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class Application extends AbstractApplication implements B3MessageListener
{
    public static final Map<String, String> MANDANTEN_CACHE_NAMES = new HashMap<>();

    private Properties serverProperties;
    private AbstractSql  sql;
    private JournalWorker journalWorker;
    private static int               masterCacheVersion = 0;

    private static Map<String,Map<String,Integer>> cacheVersions = null;

    private int    dbVersion;

    /* aktuell angemeldeter Nutzer*/
    private ThreadLocal<String> actUser = new ThreadLocal<>();

    private Lizenz lizenz;

    private ServiceProvider  serviceProvider;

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
                serverProperties.store(bos, null);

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
}
