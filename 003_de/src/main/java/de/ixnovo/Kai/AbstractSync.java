/*
 * Moves inventory-count data between a remote service and a local SQL database, in a direction
 * chosen by an action code. A download fills the local tables for one Mandant/Buchungskreis and
 * one device (resourceid). An upload sends the counted Zählliste rows, temporary Inventare and
 * photos back, and a reset clears the local tables. The constructor decides which ServiceProvider
 * serves remote requests and which one supplies the local AbstractSql; execute then runs the steps
 * in a fixed order, because later loaders read local tables that earlier ones filled. Each remote
 * query pages through responses with a continuation token, and each step reports through
 * writeProtocol, which feeds the log file and the listeners.
 */
package de.ixnovo.Kai;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.IB2Thread;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiBereichPKey;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAbiStammData;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGangData;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvFoto;
import de.ixnovo.Kai.data.DtaInvFotoData;
import de.ixnovo.Kai.data.DtaInvFotoGetReq;
import de.ixnovo.Kai.data.DtaInvFotoGetResp;
import de.ixnovo.Kai.data.DtaInvFotoPKey;
import de.ixnovo.Kai.data.DtaInvFotoPutResp;
import de.ixnovo.Kai.data.DtaInvFotoTmp;
import de.ixnovo.Kai.data.DtaInvFotoTmpGetReq;
import de.ixnovo.Kai.data.DtaInvFotoTmpPutReq;
import de.ixnovo.Kai.data.DtaInvFremd;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRaumListePKey;
import de.ixnovo.Kai.data.DtaResIDPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.data.DtaZaehlListeData;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.enumeration.SyncMode;
import de.ixnovo.Kai.shared.exception.LizenzException;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.spring.SQLHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Holds the state of one run. All loaders share serviceProvider, sql, buckr, resourceid and mode,
 * and the protocol list grows across the whole run until execute clears it after a backup dump.
 * Subclasses supply the progress display and the database dump through the two abstract methods at
 * the end.
 */
public abstract class AbstractSync {

    /**
     * Supplies the remote side: the Mandanten, user and licence services, and the service handed
     * to every B2Connection. The constructor picks it from one of the two providers according to
     * the action code.
     */
    private ServiceProvider serviceProvider;
    private User user;
    private Buchungskreis buckr;
    private String resourceid;
    /**
     * The local database that downloads write and uploads read. It comes from the other provider
     * than serviceProvider, with the roles of source and target swapped for !upload.
     */
    private AbstractSql sql;
    /**
     * Changes the protocol wording (exportiert or geladen) in every loader and lets FILEEXP take
     * finished Gangs in loadInventur. In saveZaehlliste, FILEIMP keeps finished Gangs in the local
     * database instead of deleting them.
     */
    private SyncMode mode;
    /**
     * Selects the branch in the constructor and in execute. It is compared with equals on the
     * value itself, so it must not be null.
     */
    private String actionCode;
    /**
     * When set, upload and reset first dump the local database, then write the protocol to a .log
     * file that shares the dump's file name stem.
     */
    private boolean backup;
    /**
     * Every line passed to writeProtocol, in call order; saveLog writes it to a file and getLog
     * returns a cleaned copy.
     */
    private List<String> protocol = new ArrayList<>();
    /**
     * Listeners receive each protocol line as soon as it is written, in the order they were added.
     */
    private List<SyncStatusListener> syncStatusListener = new ArrayList<>();

    /**
     * For !sync, !download, !fileImport, !fileExport and !reset, the source provider serves remote
     * requests and the target provider's SQL bean becomes the local database; !upload takes the
     * remote services from the target and the database from the source. The licence step below
     * needs both fields, which is why it follows the selection.
     */
    protected AbstractSync(ServiceProvider sourceServiceProvider, ServiceProvider targetServiceProvider, User user, Buchungskreis buckr, String resourceid, SyncMode mode, String actionCode, boolean backup) {
        this.user = user;
        this.buckr = buckr;
        this.resourceid = resourceid;
        this.mode = mode;
        this.actionCode = actionCode;
        this.backup = backup;
        if (actionCode.equals("!sync")) {
            serviceProvider = sourceServiceProvider;
            sql = targetServiceProvider.getSqlBean().get();
        } else if (actionCode.equals("!download")) {
            serviceProvider = sourceServiceProvider;
            sql = targetServiceProvider.getSqlBean().get();
        } else if (actionCode.equals("!upload")) {
            serviceProvider = targetServiceProvider;
            sql = sourceServiceProvider.getSqlBean().get();
        } else if (actionCode.equals("!fileImport")) {
            serviceProvider = sourceServiceProvider;
            sql = targetServiceProvider.getSqlBean().get();
        } else if (actionCode.equals("!fileExport")) {
            serviceProvider = sourceServiceProvider;
            sql = targetServiceProvider.getSqlBean().get();
        } else if (actionCode.equals("!reset")) {
            serviceProvider = sourceServiceProvider;
            sql = targetServiceProvider.getSqlBean().get();
        }
        // After a download or a file export, the local btfsystem table carries the service's
        // encrypted licence. Any failure while fetching or writing the licence aborts construction
        // with a RuntimeException whose cause comes from B2Utils.getCause.
        if (actionCode.equals("!download") || actionCode.equals("!fileExport")) {
            try {
                sql.executeUpdate("update btfsystem set lizenz=?",
                        new String[]{serviceProvider.getLizenzService().getEncryptedLizenz()});
            } catch (SQLException | ParseException | LizenzException e) {
                throw new RuntimeException("Lizenzfehler", B2Utils.getCause(e));
            }
        }
    }

    /**
     * Synchronisation Start
     *
     * @param progressBar
     * @throws Exception
     */
    public void execute(IB2Thread progressBar) throws Exception {
        // Only !download, !upload and !reset do work here; any other action code returns without
        // doing anything. The download runs its loaders in a fixed sequence inside one try block,
        // so that any failure resets the local data.
        if (actionCode.equals("!download")) {
            // Converted once and shared by every download loader as the Mandant/Haushalt key in
            // its queries and deletes.
            DtaMandantPKey dtaManHH = PojoConverter.convertToDataGroup(buckr, DtaMandantPKey.class);
            try {
                writeProtocol("------------------------------");
                writeProtocol("| Mandanten / Buchungskreise |");
                writeProtocol("------------------------------");
                // Mandant and Buchungskreis rows go in first. The order after that matters:
                // loadStandorte reads raumliste, loadInventar and loadInventarFoto read abistamm,
                // and loadInventarTmp and loadInventarFotoTmp read gangliste, all of which
                // loadInventur has just filled.
                loadMandanten(progressBar, user);
                writeProtocol("------------------");
                writeProtocol("| Inventur-Daten |");
                writeProtocol("------------------");
                // loadInventur returns false when the service answered with rc 95 or no open Gang
                // came back for this device. No master data is loaded then, and the run ends with
                // one protocol line instead of an error.
                if (loadInventur(progressBar, dtaManHH, resourceid)) {
                    writeProtocol("--------------");
                    writeProtocol("| Stammdaten |");
                    writeProtocol("--------------");
                    loadUser(progressBar);
                    loadStandorte(progressBar, dtaManHH);
                    loadRubriken(progressBar, dtaManHH);
                    loadTypen(progressBar, dtaManHH);
                    loadOrgEinheiten(progressBar, dtaManHH);
                    loadMengenEinheiten(progressBar, dtaManHH);
                    loadTabellen(progressBar, dtaManHH);
                    loadMuster(progressBar, dtaManHH);
                    loadMusterFoto(progressBar, dtaManHH);
                    writeProtocol("------------------");
                    writeProtocol("| Inventar-Daten |");
                    writeProtocol("------------------");
                    loadInventar(progressBar, dtaManHH);
                    loadInventarFoto(progressBar, dtaManHH);
                    loadInventarTmp(progressBar, dtaManHH);
                    loadInventarFotoTmp(progressBar, dtaManHH);
                    writeProtocol("----------------------------");
                    writeProtocol("| Prüfung Datenübertragung |");
                    writeProtocol("----------------------------");
                    // checkDownload compares a local and a remote Kontrollzahl for each Gang. Any
                    // mismatch removes everything loaded for this Mandant/Buchungskreis before the
                    // error is raised.
                    if (!checkDownload(progressBar, buckr)) {
                        resetDatabase(progressBar, buckr);
                        throw new Exception("Bei der Synchronisation sind Fehler aufgetreten.\nBitte kontrollieren Sie das Übertragungsprotokoll.\n\nDie übertragenen Daten werden wieder gelöscht.");
                    }
                } else {
                    writeProtocol("Keine Inventur-Gänge für Gerät " + resourceid + " vorhanden.");
                }
            } catch (Exception e) {
                // Any failure above, a cancellation included, lands here. The error is logged, the
                // local data of this Mandant/Buchungskreis is deleted so that no partial download
                // remains, and a failure of that reset is only logged, so the original cause is
                // the one rethrown.
                Throwable t = B2Protocol.getInstance().error(e);
                try {
                    resetDatabase(progressBar, buckr);
                } catch (Exception e2) {
                    B2Protocol.getInstance().error(e2);
                }
                throw new Exception("Bei der Synchronisation sind Fehler aufgetreten:\n" + t.getMessage() +
                        "\n\nBitte kontrollieren Sie das Übertragungsprotokoll.\n\nDie übertragenen Daten werden wieder gelöscht.", t);
            }
        } else if (actionCode.equals("!upload")) {
            if (backup) {
                Date d = new Date();
                String datum = new SimpleDateFormat("yyyyMMdd").format(d);
                String uhrzeit = new SimpleDateFormat("HHmmss").format(d);
                // The name has the form
                // <DumpDir>/Kai-02.03_<userid>_<yyyyMMdd>-<HHmmss>_<mandant>_<resourceid>_SPL,
                // with DumpDir defaulting to ../dump. The same stem gets .zip for the dump and
                // .log for the protocol. Both date parts come from one Date, so they describe the
                // same instant.
                String fileName = B2Parameter.getInstance().get("DumpDir", "../dump") + "/Kai-02.03_" + user.getUserid()
                        + "_" + datum + "-" + uhrzeit + "_" + buckr.getMandant() + "_" + resourceid + "_SPL";
                setProgressBar(progressBar, "Sicherung der lokalen Datenbank", 0, 0);
                writeProtocol("Sicherung der lokalen Datenbank nach " + fileName);
                dumpDatabase(fileName + ".zip", user.getUserid(), resourceid, buckr.getMandant(), sql);
                // Clearing the protocol after the dump means the .log file holds only the lines
                // written from the upload onward.
                protocol.clear();
                saveZaehlliste(progressBar, PojoConverter.convertToDataGroup(buckr, DtaMandantPKey.class), resourceid);
                saveLog(fileName + ".log");
            } else {
                // Without a backup the same upload runs; only the dump and the log file are left
                // out.
                saveZaehlliste(progressBar, PojoConverter.convertToDataGroup(buckr, DtaMandantPKey.class), resourceid);
            }
        } else if (actionCode.equals("!reset")) {
            // Same backup sequence as the upload, with resetDatabase in place of saveZaehlliste,
            // so the dump holds the data just before it is deleted.
            if (backup) {
                setProgressBar(progressBar, "Sicherung der lokalen Datenbank", 0, 0);
                Date d = new Date();
                String datum = new SimpleDateFormat("yyyyMMdd").format(d);
                String uhrzeit = new SimpleDateFormat("HHmmss").format(d);
                String fileName = B2Parameter.getInstance().get("DumpDir", "../dump") + "/Kai-02.03_" + user.getUserid()
                        + "_" + datum + "-" + uhrzeit + "_" + buckr.getMandant() + "_" + resourceid + "_SPL";
                dumpDatabase(fileName + ".zip", user.getUserid(), resourceid, buckr.getMandant(), sql);
                protocol.clear();
                resetDatabase(progressBar, buckr);
                saveLog(fileName + ".log");
            } else {
                resetDatabase(progressBar, buckr);
            }
        }
    }

    /**
     * Replaces the local Mandant and Buchungskreis rows with the service's. The id is cleared
     * before each insert, and the rows matching the search keys SKEY_MANDANT and
     * SKEY_MANDANT_BUCKR are removed first, so a repeated download leaves one row each. Always
     * returns true; errors surface as exceptions.
     */
    private boolean loadMandanten(IB2Thread progressBar, User user) throws ServiceException {
        setProgressBar(progressBar, "Mandanten/Buchungskreise laden", 0, 0);
        Mandant m = serviceProvider.getMandantenService().getMandant(user, buckr.getMandant());
        m.setId(null);
        SQLHelper.deleteSearchKey(sql, m, "SKEY_MANDANT");
        SQLHelper.insert(sql, m);
        Buchungskreis b = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
        b.setId(null);
        SQLHelper.deleteSearchKey(sql, b, "SKEY_MANDANT_BUCKR");
        SQLHelper.insert(sql, b);
        if (mode == SyncMode.FILEEXP) {
            writeProtocol("Mandant " + m.getMandant() + " exportiert.");
            writeProtocol("Buchungskreis " + b.getBuckr() + " exportiert.");
        } else {
            writeProtocol("Mandant " + m.getMandant() + " geladen.");
            writeProtocol("Buchungskreis " + b.getBuckr() + " geladen.");
        }
        return true;
    }

    /**
     * Deletes users and permissions whose mandant is "", " " or this Mandant, permissions of this
     * Mandant only for this Buchungskreis. It then reloads users from two service lists: users
     * fetched with a null Mandant and users of this Mandant.
     */
    private void loadUser(IB2Thread progressBar) throws Exception {
        setProgressBar(progressBar, "Benutzer laden", 0, 0);
        sql.executeUpdate("delete from permissions where mandant=? or mandant=? or (mandant=? and buckr=?)",
                new Object[]{"", " ", buckr.getMandant(), buckr.getBuckr()});
        sql.executeUpdate("delete from benutzer where mandant=? or mandant=? or mandant=?",
                new Object[]{"", " ", buckr.getMandant()});
        Mandant mandant = serviceProvider.getMandantenService().getMandant(user, buckr.getMandant());
        List<User> userList = serviceProvider.getUserService().getAllUserPerMandant(user, null, false);
        userList.addAll(serviceProvider.getUserService().getAllUserPerMandant(user, mandant, false));
        // For each user, the offline permission list is narrowed to this exact Mandant and
        // Buchungskreis before insertion. A non-null return from batchInsert counts as failure and
        // aborts the whole download.
        for (User u : userList) {
            List<Permission> permList = serviceProvider.getUserService().getAllCompactBuckrPermissions(user, u,
                    ManBuckrMode.OFFLINE);
            permList.removeIf(p -> !p.getMandant().equals(buckr.getMandant()) ||
                    !p.getBuckr().equals(buckr.getBuckr()));
            if (SQLHelper.batchInsert(sql, permList) != null)
                throw new DatabaseException("Fehler bei der Synchronisation der Berechtigungen.");
        }
        // Users are inserted only after all their permissions went in. The logged count is the
        // combined size of both service lists.
        if (SQLHelper.batchInsert(sql, userList) != null)
            throw new DatabaseException("Fehler bei der Synchronisation der Benutzer.");
        if (mode == SyncMode.FILEEXP) {
            writeProtocol(userList.size() + " Benutzer exportiert.");
        } else {
            writeProtocol(userList.size() + " Benutzer geladen.");
        }
    }

    /**
     * Returns true only if at least one Gang was stored. Each Gang of this device is handled page
     * by page: unless exporting, a Gang with status 2 or higher is skipped. Otherwise its
     * gangliste row is replaced, its Abi stamm and Abi-Bereiche are loaded once per abiKey, and
     * its raumliste and zaehlliste rows are replaced. A non-zero rc stops the walk: rc 95 returns
     * false with the connection message, and any other rc throws after the counts are logged.
     */
    private boolean loadInventur(IB2Thread progressBar, DtaMandantPKey dtaManHH, String resourceID) throws Exception {
        setProgressBar(progressBar, "Inventurdaten laden", 0, 0);
        // One connection carries every request of this method. The user id and the fixed pair
        // "Kai"/"02.03" are passed the same way by every loader in this class.
        B2Connection remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(),
                user.getUserid(), "Kai", "02.03");
        // The counters feed only the protocol lines at the end; staCount counts the stored
        // raumliste rows.
        int rc, abiCount = 0, abbCount = 0, gangCount = 0, zaehlCount = 0, staCount = 0;
        // Caches the Abi stamm rows already stored in this run, keyed by mandant, haushalt and
        // abinummer joined as strings. Several Gangs of the same Inventur thus cause one ABIGET
        // and one Abi-Bereich load.
        TreeMap<String, DtaAbiStamm> loadedAbiStamm = new TreeMap<String, DtaAbiStamm>();
        B3MessageQryRequest gangReq = MessageFactory.newQryReq(MessageFactory.qryGangByIdReq);
        B3MessageQryResponse gangResp = MessageFactory.newQryResp(MessageFactory.qryGangResp);
        ((DtaResIDPKey) gangReq.sKey).manHH.copyFrom(dtaManHH);
        ((DtaResIDPKey) gangReq.sKey).resourceid.fromExternalString(resourceID);
        rc = remoteConnection.anfragen3("GANGQRY", "IQRE", gangReq, gangResp);
        // Paging rule used by every remote query in this class: rc 0 with a non-zero count means
        // rows came back, and a page holding fewer rows than zeile.length is the last one.
        // Otherwise the response token is copied into the request and the next page is fetched.
        // Example with zeile.length 50: pages of 50 and 12 rows take two requests; pages of 50 and
        // 50 take a third request, which returns count 0 and ends the loop.
        while (rc == 0 && gangResp.count.getContent() != 0) {
            for (int i = 0; i < gangResp.count.getContent(); i++) {
                DtaGang dtaGang = ((DtaGang) gangResp.getZeile(i));
                // Status 2 or higher marks a finished Gang; only a file export includes those.
                if ((dtaGang.data.status.getContent() >= 2) && mode != SyncMode.FILEEXP) {
                    writeProtocol("Inventur-Gang " + dtaGang.pKey.abikey.abinummer.toString() + '/' +
                            dtaGang.pKey.gangnr.toString() + " ist fertig.");
                    continue;
                }
                DtaAbiStammPKey pKey = ((DtaGang) gangResp.getZeile(i)).pKey.abikey;
                String abiKey = pKey.manHH.mandant.toString() + pKey.manHH.haushalt.toString() + pKey.abinummer.toString();
                // Delete then insert makes a repeated download replace the row. The insert must
                // report exactly one row, or the download aborts.
                sql.executeUpdate("delete from gangliste where " + dtaGang.pKey.getWhereString(),
                        new Object[]{dtaGang.pKey});
                if (sql.executeUpdate("insert into gangliste " + dtaGang.getInsertString(),
                        new Object[]{dtaGang}) != 1) {
                    throw new Exception("Fehler beim Synchronisieren von Inventurgang " + dtaGang.pKey.gangnr.toString());
                }
                gangCount++;
                // Laden des Abi-Stammes
                if (!loadedAbiStamm.containsKey(abiKey)) {
                    B3MessageGetRequest abiReq = MessageFactory.newGetReq(MessageFactory.getAbiStammReq);
                    B3MessageGetResponse abiResp = MessageFactory.newGetResp(MessageFactory.getAbiStammResp);
                    abiReq.pKey.copyFrom(pKey);
                    // rc 0 means the Abi stamm was found: it is cached, its local row replaced and
                    // its Abi-Bereiche reloaded. A failed read is not cached, and the check below
                    // leaves the Gang loop.
                    rc = remoteConnection.anfragen3("ABIGET", "IANZ", abiReq, abiResp);
                    if (rc == 0) {
                        DtaAbiStamm dtaAbi = new DtaAbiStamm();
                        dtaAbi.pKey.copyFrom(pKey);
                        dtaAbi.data.copyFrom(abiResp.data);
                        loadedAbiStamm.put(abiKey, dtaAbi);
                        sql.executeUpdate("delete from abistamm where " + pKey.getWhereString(), new Object[]{pKey});
                        sql.executeUpdate("insert into abistamm " + dtaAbi.getInsertString(), new Object[]{dtaAbi});
                        abiCount++;
                        // Abi-Bereiche laden
                        B3MessageQryRequest abbReq = MessageFactory.newQryReq(MessageFactory.qryAbiBereichReq);
                        B3MessageQryResponse abbResp = MessageFactory.newQryResp(MessageFactory.qryAbiBereichResp);
                        // The first Abi-Bereich request sends an empty token; later pages send the
                        // token the service returned.
                        abbReq.sKey.copyFrom(pKey);
                        abbReq.token.setContent("");
                        rc = remoteConnection.anfragen3("ABBQRY", "IQRY", abbReq, abbResp);
                        while (rc == 0 && abbResp.count.getContent() != 0) {
                            for (int ii = 0; ii < abbResp.count.getContent(); ii++) {
                                DtaAbiBereichPKey dtaBereichPKey = new DtaAbiBereichPKey();
                                dtaBereichPKey.copyFrom(((DtaAbiBereich) abbResp.getZeile(ii)).pKey);
                                sql.executeUpdate("delete from abibereich where " + dtaBereichPKey.getWhereString(),
                                        new Object[]{dtaBereichPKey});
                                // The insert SQL is built from the first row of the page while
                                // each row is bound as the parameter; this works because all rows
                                // of one response share the same layout. The same pattern recurs
                                // in the loaders below.
                                sql.executeUpdate("insert into abibereich " + abbResp.getZeile(0).getInsertString(),
                                        new Object[]{abbResp.getZeile(ii)});
                                abbCount++;
                            }
                            if (abbResp.count.getContent() < abbResp.zeile.length) {
                                break;
                            }
                            abbReq.token.copyFrom(abbResp.token);
                            abbResp = MessageFactory.newQryResp(MessageFactory.qryAbiBereichResp);
                            rc = remoteConnection.anfragen3("ABBQRY", "IQRY", abbReq, abbResp);
                        }
                        abbReq = null;
                        abbResp = null;
                    }
                    // Stops the remaining Gangs of this page when ABIGET or an Abi-Bereich page
                    // failed.
                    if (rc != 0)
                        break;
                }
                setProgressBar(progressBar,
                        dtaGang.pKey.abikey.abinummer.toString().trim() + '/' + dtaGang.pKey.gangnr.toString().trim(),
                        0, 0);
                // Laden der Raumliste
                sql.executeUpdate("delete from raumliste where " + dtaGang.pKey.getWhereString(),
                        new Object[]{dtaGang.pKey});
                // The raumliste rows of this Gang were deleted just before, so rows removed on the
                // service do not linger locally; the Zählliste below is handled the same way.
                B3MessageQryRequest lreq = MessageFactory.newQryReq(MessageFactory.qryRlstReq);
                B3MessageQryResponse lresp = MessageFactory.newQryResp(MessageFactory.qryRlstResp);
                lreq.sKey.copyFrom(dtaGang.pKey);
                lreq.token.setContent("");
                rc = remoteConnection.anfragen3("RLSTQRY", "IQRY", lreq, lresp);
                while (rc == 0 && lresp.count.getContent() != 0) {
                    for (int ii = 0; ii < lresp.count.getContent(); ii++) {
                        // Cancellation is checked for each row and aborts with an exception, which
                        // execute turns into a full reset of the local data.
                        if (isCancelled(progressBar)) {
                            throw new Exception("Download abgebrochen.");
                        }
                        // Progress shows the position within the current page, not an overall
                        // total, since none is known here.
                        setProgressBar(progressBar, "Raumliste", ii + 1, lresp.count.getContent());
                        sql.executeUpdate("insert into raumliste " + lresp.getZeile(0).getInsertString(),
                                new Object[]{lresp.getZeile(ii)});
                        staCount++;
                    }
                    if (lresp.count.getContent() < lresp.zeile.length) {
                        break;
                    }
                    lreq.token.copyFrom(lresp.token);
                    lresp = MessageFactory.newQryResp(MessageFactory.qryRlstResp);
                    rc = remoteConnection.anfragen3("RLSTQRY", "IQRY", lreq, lresp);
                }
                lreq = null;
                lresp = null;
                if (rc != 0)
                    break;
                // Laden der Zählliste
                sql.executeUpdate("delete from zaehlliste where " + dtaGang.pKey.getWhereString(),
                        new Object[]{dtaGang.pKey});
                B3MessageQryRequest zreq = MessageFactory.newQryReq(MessageFactory.qryZlstReq);
                B3MessageQryResponse zresp = MessageFactory.newQryResp(MessageFactory.qryZlstResp);
                // The search key is the same Gang key as dtaGang.pKey, read again from the
                // response row.
                zreq.sKey.copyFrom(((DtaGang) gangResp.getZeile(i)).pKey);
                zreq.token.setContent("");
                rc = remoteConnection.anfragen3("ZLSTQRY", "IQRY", zreq, zresp);
                while (rc == 0 && zresp.count.getContent() != 0) {
                    for (int ii = 0; ii < zresp.count.getContent(); ii++) {
                        if (isCancelled(progressBar)) {
                            throw new Exception("Download abgebrochen.");
                        }
                        setProgressBar(progressBar, "Zählliste", ii + 1, zresp.count.getContent());
                        sql.executeUpdate("insert into zaehlliste " + zresp.getZeile(0).getInsertString(),
                                new Object[]{zresp.getZeile(ii)});
                        zaehlCount++;
                    }
                    if (zresp.count.getContent() < zresp.zeile.length) {
                        break;
                    }
                    zreq.token.copyFrom(zresp.token);
                    zresp = MessageFactory.newQryResp(MessageFactory.qryZlstResp);
                    rc = remoteConnection.anfragen3("ZLSTQRY", "IQRY", zreq, zresp);
                }
                zreq = null;
                zresp = null;
                if (rc != 0)
                    break;
            }
            // This checks the Gang page only after the inner loops. A break out of the for loop
            // with rc != 0 also ends here.
            if (rc != 0 || gangResp.count.getContent() < gangResp.zeile.length) {
                break;
            }
            gangReq.token.copyFrom(gangResp.token);
            rc = remoteConnection.anfragen3("GANGQRY", "IQRE", gangReq, gangResp);
        }
        // rc 95 is not treated as an error: the service message is logged, and false makes execute
        // skip all further steps without raising an exception.
        if (rc == 95) {
            writeProtocol(remoteConnection.getMessage());
            return false;
        }
        gangReq = null;
        gangResp = null;
        // No stored Gang (none assigned, or all finished) also returns false, before any count is
        // logged.
        if (gangCount == 0)
            return false;
        if (mode == SyncMode.FILEEXP) {
            writeProtocol(abiCount + " Inventuren exportiert.");
            writeProtocol(abbCount + " Inventur-Bereiche exportiert.");
            writeProtocol(gangCount + " Inventur-Gänge exportiert.");
            writeProtocol(zaehlCount + " Zähldaten für " + staCount + " Standorte exportiert.");
        } else {
            writeProtocol(abiCount + " Inventuren geladen.");
            writeProtocol(abbCount + " Inventur-Bereiche geladen.");
            writeProtocol(gangCount + " Inventur-Gänge geladen.");
            writeProtocol(zaehlCount + " Zähldaten für " + staCount + " Standorte geladen.");
        }
        // Any other failure is raised only after the partial counts are written, so the protocol
        // shows how far the download got.
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return true;
    }

    /**
     * Fetches all Gebäude of this Mandant/Haushalt into a TreeMap keyed by the trimmed gebaeude
     * value. dtaManHH is written into each row's key, so stored rows belong to the requested
     * Mandant/Haushalt. A later row with the same trimmed key replaces an earlier one. A non-zero
     * rc throws with the connection message, and an empty answer returns an empty map.
     */
    private Map<String, DtaGebaeude> getGebaeudeMap(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        B2Connection remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(),
                user.getUserid(), "Kai", "02.03");
        Map<String, DtaGebaeude> result = new TreeMap<String, DtaGebaeude>();
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryGebReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryGebResp);
        ((DtaMandantPKey) req.sKey).copyFrom(dtaManHH);
        int rc = remoteConnection.anfragen3("GEBQRY", "IQRX", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            // Cancellation is checked before each page and again before each row.
            if (isCancelled(progressBar)) {
                throw new Exception("Download abgebrochen.");
            }
            for (int i = 0; i < resp.count.getContent(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                DtaGebaeude dta = new DtaGebaeude();
                dta.copyFrom(resp.getZeile(i));
                dta.pKey.manHH.copyFrom(dtaManHH);
                result.put(dta.pKey.gebaeude.toString().trim(), dta);
            }
            if (resp.count.getContent() < resp.zeile.length) {
                break;
            }
            req.token.copyFrom(resp.token);
            resp = MessageFactory.newQryResp(MessageFactory.qryGebResp);
            rc = remoteConnection.anfragen3("GEBQRY", "IQRX", req, resp);
        }
        req = null;
        resp = null;
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return result;
    }

    /**
     * Same paging, key overwrite and error rules as getGebaeudeMap, for the Etagen of one Gebäude
     * given as an external string. The map is keyed by the trimmed etage value.
     */
    private Map<String, DtaEtage> getEtageMap(IB2Thread progressBar, DtaMandantPKey dtaManHH, String geb) throws Exception {
        B2Connection remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(),
                user.getUserid(), "Kai", "02.03");
        Map<String, DtaEtage> result = new TreeMap<String, DtaEtage>();
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEtaReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtaResp);
        ((DtaGebaeudePKey) req.sKey).manHH.copyFrom(dtaManHH);
        ((DtaGebaeudePKey) req.sKey).gebaeude.fromExternalString(geb);
        int rc = remoteConnection.anfragen3("ETAQRY", "IQRX", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            if (isCancelled(progressBar)) {
                throw new Exception("Download abgebrochen.");
            }
            for (int i = 0; i < resp.count.getContent(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                DtaEtage dta = new DtaEtage();
                dta.copyFrom(resp.getZeile(i));
                dta.pKey.gebaeudeKey.manHH.copyFrom(dtaManHH);
                result.put(dta.pKey.etage.toString().trim(), dta);
            }
            if (resp.count.getContent() < resp.zeile.length) {
                break;
            }
            req.token.copyFrom(resp.token);
            resp = MessageFactory.newQryResp(MessageFactory.qryEtaResp);
            rc = remoteConnection.anfragen3("ETAQRY", "IQRX", req, resp);
        }
        req = null;
        resp = null;
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return result;
    }

    /**
     * Same rules again, for the Räume of one Gebäude/Etage pair. The map is keyed by the trimmed
     * raum value, and only manHH is overwritten in the nested key.
     */
    private Map<String, DtaRaum> getRaumMap(IB2Thread progressBar, DtaMandantPKey dtaManHH, String geb, String eta) throws Exception {
        B2Connection remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(),
                user.getUserid(), "Kai", "02.03");
        Map<String, DtaRaum> result = new TreeMap<String, DtaRaum>();
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryRauReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryRauResp);
        ((DtaEtagePKey) req.sKey).gebaeudeKey.manHH.copyFrom(dtaManHH);
        ((DtaEtagePKey) req.sKey).gebaeudeKey.gebaeude.fromExternalString(geb);
        ((DtaEtagePKey) req.sKey).etage.fromExternalString(eta);
        int rc = remoteConnection.anfragen3("RAUQRY", "IQRX", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            if (isCancelled(progressBar)) {
                throw new Exception("Download abgebrochen.");
            }
            for (int i = 0; i < resp.count.getContent(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                DtaRaum dta = new DtaRaum();
                dta.copyFrom(resp.getZeile(i));
                dta.pKey.etageKey.gebaeudeKey.manHH.copyFrom(dtaManHH);
                result.put(dta.pKey.raum.toString().trim(), dta);
            }
            if (resp.count.getContent() < resp.zeile.length) {
                break;
            }
            req.token.copyFrom(resp.token);
            resp = MessageFactory.newQryResp(MessageFactory.qryRauResp);
            rc = remoteConnection.anfragen3("RAUQRY", "IQRX", req, resp);
        }
        req = null;
        resp = null;
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return result;
    }

    /**
     * Stores only the Gebäude, Etagen and Räume that the local raumliste refers to, so it must run
     * after loadInventur. Service lists are fetched lazily: the Gebäude map once, an Etagen map
     * each time the sorted rows reach a new Gebäude, and a Räume map each time they reach a new
     * Etage.
     */
    private boolean loadStandorte(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        // The Buchungskreis parameters provide the display labels for Gebäude, Etagen and Räume
        // used in the error texts and the counts.
        DtaMandant dtaMandant = PojoConverter.convertToDataGroup(
                serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr), DtaMandant.class);
        setProgressBar(progressBar, "Standorte laden", 0, 0);
        // All three tables are cleared for this Mandant/Haushalt before the rebuild, so places no
        // longer referenced disappear.
        sql.executeUpdate("delete from gebaeude where mandant=? and haushalt=?", new Object[]{dtaManHH});
        sql.executeUpdate("delete from etagen where mandant=? and haushalt=?", new Object[]{dtaManHH});
        sql.executeUpdate("delete from raeume where mandant=? and haushalt=?", new Object[]{dtaManHH});
        ResultSet rs;
        int maxcount, count, gebCount = 0, etaCount = 0, rauCount = 0;
        String geb, eta, rau;
        String prevGeb, prevEta;
        Map<String, DtaGebaeude> gebMap = null;
        Map<String, DtaEtage> etaMap = null;
        Map<String, DtaRaum> rauMap = null;
        DtaGebaeude dtaGeb;
        DtaEtage dtaEta;
        DtaRaum dtaRau;
        count = 0;
        maxcount = 0;
        // maxcount counts raumliste rows with a non-null gebaeude, while the loop below visits
        // distinct (gebaeude, etage, raum) triples, so the progress bar can end below its maximum.
        rs = sql.executeQuery("select count(gebaeude) from raumliste where mandant=? and haushalt=?",
                new Object[]{dtaManHH});
        try {
            if (rs.next()) {
                maxcount = rs.getInt(1);
            }
        } finally {
            sql.close(rs);
        }
        // Sorting groups the rows by Gebäude, then Etage, which the prevGeb/prevEta change
        // detection relies on. Example: rows (A,1,101), (A,1,102), (A,2,201), (B,1,101) insert
        // Gebäude A and B once each. They fetch Etagen maps for A and B, and Räume maps for A-1,
        // A-2 and B-1.
        rs = sql.executeQuery("select distinct gebaeude, etage, raum from raumliste where mandant=? and haushalt=? order by gebaeude, etage, raum",
                new Object[]{dtaManHH});
        try {
            prevGeb = null;
            prevEta = null;
            gebMap = getGebaeudeMap(progressBar, dtaManHH);
            while (rs.next()) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                count++;
                setProgressBar(progressBar, "Standorte", count, maxcount);
                // A blank Gebäude skips the row, a blank Etage skips the Etage and Raum parts, and
                // a blank Raum skips only the Raum.
                geb = rs.getString(1).trim();
                if (geb.length() > 0) {
                    if (!geb.equals(prevGeb)) {
                        etaMap = getEtageMap(progressBar, dtaManHH, geb);
                        prevGeb = geb;
                        // prevEta is reset so that the same Etage name under a new Gebäude still
                        // fetches that Gebäude's Räume.
                        prevEta = null;
                        dtaGeb = gebMap.get(geb);
                        // A place that raumliste references but the service does not return aborts
                        // the download; the Etage and Raum checks below follow the same rule.
                        if (dtaGeb == null) {
                            throw new Exception(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + ' ' + geb +
                                    " nicht vorhanden.");
                        }
                        try {
                            sql.executeUpdate("insert into gebaeude " + dtaGeb.getInsertString(), new Object[]{dtaGeb});
                            gebCount++;
                        } catch (SQLException sqle) {
                            if (!sql.isDuplicateKey(sqle)) {
                                writeProtocol(sqle.getMessage());
                            }
                        }
                    }
                    eta = rs.getString(2).trim();
                    if (eta.length() > 0) {
                        if (!eta.equals(prevEta)) {
                            rauMap = getRaumMap(progressBar, dtaManHH, geb, eta);
                            prevEta = eta;
                            dtaEta = etaMap.get(eta);
                            if (dtaEta == null) {
                                throw new Exception(dtaMandant.data.bezeichnungEtage.getContent().trim() + ' ' + geb +
                                        '-' + eta + " nicht vorhanden.");
                            }
                            try {
                                sql.executeUpdate("insert into etagen " + dtaEta.getInsertString(), new Object[]{dtaEta});
                                etaCount++;
                            } catch (SQLException e) {
                                if (!sql.isDuplicateKey(e)) {
                                    writeProtocol(e.getMessage());
                                }
                            }
                        }
                        rau = rs.getString(3).trim();
                        if (rau.length() > 0) {
                            dtaRau = rauMap.get(rau);
                            if (dtaRau != null) {
                                try {
                                    sql.executeUpdate("insert into raeume " + dtaRau.getInsertString(), new Object[]{dtaRau});
                                    rauCount++;
                                } catch (SQLException e) {
                                    if (!sql.isDuplicateKey(e)) {
                                        writeProtocol(e.getMessage());
                                    }
                                }
                            } else {
                                throw new Exception("Standort " + geb + '-' + eta + '-' + rau + " nicht vorhanden.");
                            }
                        }
                    }
                }
            }
        } finally {
            sql.close(rs);
        }
        if (mode == SyncMode.FILEEXP) {
            writeProtocol(gebCount + " " + dtaMandant.data.bezeichnungGebaeude2.getContent().trim() + " exportiert.");
            writeProtocol(etaCount + " " + dtaMandant.data.bezeichnungEtagen.getContent().trim() + " exportiert.");
            writeProtocol(rauCount + " " + dtaMandant.data.bezeichnungRaeume.getContent().trim() + " exportiert.");
        } else {
            writeProtocol(gebCount + " " + dtaMandant.data.bezeichnungGebaeude2.getContent().trim() + " geladen.");
            writeProtocol(etaCount + " " + dtaMandant.data.bezeichnungEtagen.getContent().trim() + " geladen.");
            writeProtocol(rauCount + " " + dtaMandant.data.bezeichnungRaeume.getContent().trim() + " geladen.");
        }
        return true;
    }

    /**
     * Replaces the Rubriken of this Mandant/Haushalt. Each row's key gets dtaManHH before
     * insertion; duplicates are skipped and other SQL errors only logged. The count is logged
     * before a remote failure is thrown.
     */
    private boolean loadRubriken(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        setProgressBar(progressBar, "Rubriken laden", 0, 0);
        int rc, rubrikCount = 0;
        B2Connection remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(),
                user.getUserid(), "Kai", "02.03");
        sql.executeUpdate("delete from rubrik where mandant=? and haushalt=?", new Object[]{dtaManHH});
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryRbkReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryRbkResp);
        req.sKey.copyFrom(dtaManHH);
        rc = remoteConnection.anfragen3("RBKQRY", "IQRX", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                setProgressBar(progressBar, "Rubriken", i + 1, resp.count.getContent());
                ((DtaRubrik) resp.getZeile(i)).pKey.manHH.copyFrom(dtaManHH);
                try {
                    sql.executeUpdate("insert into rubrik " + resp.getZeile(0).getInsertString(), new Object[]{resp.getZeile(i)});
                    rubrikCount++;
                } catch (SQLException sqle) {
                    if (!sql.isDuplicateKey(sqle)) {
                        writeProtocol(sqle.getMessage());
                    }
                }
            }
            if (resp.count.getContent() < resp.zeile.length) {
                break;
            }
            req.token.copyFrom(resp.token);
            resp = MessageFactory.newQryResp(MessageFactory.qryRbkResp);
            rc = remoteConnection.anfragen3("RBKQRY", "IQRX", req, resp);
        }
        req = null;
        resp = null;
        if (mode == SyncMode.FILEEXP) {
            writeProtocol(rubrikCount + " Rubriken exportiert.");
        } else {
            writeProtocol(rubrikCount + " Rubriken geladen.");
        }
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return true;
    }

    /**
     * Rebuilds Haupttypen, Untertypen and the Freifeld definitions on three levels. First come the
     * general definitions, with both type values empty, then one set per Haupttyp with an empty
     * Untertyp, then one set per Haupttyp/Untertyp pair. fiCount adds up all three levels.
     */
    private boolean loadTypen(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        B3MessageQryRequest hreq, ureq;
        B3MessageQryResponse hresp, uresp;
        int rc, htCount = 0, utCount = 0, fiCount = 0;
        B2Connection remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(),
                user.getUserid(), "Kai", "02.03");
        setProgressBar(progressBar, "Typen/Freifelder laden", 0, 0);
        sql.executeUpdate("delete from haupttypen where mandant=? and haushalt=?", new Object[]{dtaManHH});
        sql.executeUpdate("delete from untertypen where mandant=? and haushalt=?", new Object[]{dtaManHH});
        sql.executeUpdate("delete from freeitemsdef where mandant=? and haushalt=?", new Object[]{dtaManHH});
        // General definitions come first, with both type arguments empty.
        fiCount += loadFreeItemsDef(progressBar, "", "", dtaManHH);
        hreq = MessageFactory.newQryReq(MessageFactory.qryHTypeReq);
        hresp = MessageFactory.newQryResp(MessageFactory.qryHTypeResp);
        hreq.sKey.copyFrom(dtaManHH);
        rc = remoteConnection.anfragen3("HTYQRY", "IQRX", hreq, hresp);
        while (rc == 0 && hresp.count.getContent() != 0) {
            for (int i = 0; i < hresp.count.getContent(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                setProgressBar(progressBar, "Typen", i + 1, hresp.count.getContent());
                ((DtaHType) hresp.getZeile(i)).pKey.manHH.copyFrom(dtaManHH);
                try {
                    sql.executeUpdate("insert into haupttypen " + hresp.getZeile(0).getInsertString(), new Object[]{hresp.getZeile(i)});
                    htCount++;
                } catch (SQLException sqle) {
                    if (!sql.isDuplicateKey(sqle)) {
                        writeProtocol(sqle.getMessage());
                    }
                }
                String htype = ((DtaHType) hresp.getZeile(i)).pKey.haupttyp.getContent();
                // Definitions of this Haupttyp alone, loaded before its Untertypen.
                fiCount += loadFreeItemsDef(progressBar, htype, "", dtaManHH);
                ureq = MessageFactory.newQryReq(MessageFactory.qryUTypeReq);
                uresp = MessageFactory.newQryResp(MessageFactory.qryUTypeResp);
                // The Untertyp query uses the Haupttyp row's key as its search key and starts with
                // an empty token.
                ureq.sKey.copyFrom(((DtaHType) hresp.getZeile(i)).pKey);
                ureq.token.setContent("");
                rc = remoteConnection.anfragen3("UTYQRY", "IQRX", ureq, uresp);
                while (rc == 0 && uresp.count.getContent() != 0) {
                    for (int j = 0; j < uresp.count.getContent(); j++) {
                        if (isCancelled(progressBar)) {
                            throw new Exception("Download abgebrochen.");
                        }
                        setProgressBar(progressBar, "Untertypen", j + 1, uresp.count.getContent());
                        ((DtaUType) uresp.getZeile(j)).pKey.hauptTypeKey.manHH.copyFrom(dtaManHH);
                        try {
                            sql.executeUpdate("insert into untertypen " + uresp.getZeile(0).getInsertString(), new Object[]{uresp.getZeile(j)});
                            utCount++;
                        } catch (SQLException sqle) {
                            if (!sql.isDuplicateKey(sqle)) {
                                writeProtocol(sqle.getMessage());
                            }
                        }
                        String utype = ((DtaUType) uresp.getZeile(j)).pKey.untertyp.getContent();
                        fiCount += loadFreeItemsDef(progressBar, htype, utype, dtaManHH);
                    }
                    if (uresp.count.getContent() < uresp.zeile.length) {
                        break;
                    }
                    ureq.token.copyFrom(uresp.token);
                    uresp = MessageFactory.newQryResp(MessageFactory.qryUTypeResp);
                    rc = remoteConnection.anfragen3("UTYQRY", "IQRX", ureq, uresp);
                }
                ureq = null;
                uresp = null;
                // A failed Untertyp query throws at once. A failed Haupttyp page only ends the
                // outer loop and throws after the counts are logged.
                if (rc != 0) {
                    throw new Exception(remoteConnection.getMessage());
                }
            }
            if (hresp.count.getContent() < hresp.zeile.length) {
                break;
            }
            hreq.token.copyFrom(hresp.token);
            hresp = MessageFactory.newQryResp(MessageFactory.qryHTypeResp);
            rc = remoteConnection.anfragen3("HTYQRY", "IQRX", hreq, hresp);
        }
        if (mode == SyncMode.FILEEXP) {
            writeProtocol(htCount + " Typen exportiert.");
            writeProtocol(utCount + " U-Typen exportiert.");
            writeProtocol(fiCount + " Freifeld-Definitionen exportiert.");
        } else {
            writeProtocol(htCount + " Typen geladen.");
            writeProtocol(utCount + " U-Typen geladen.");
            writeProtocol(fiCount + " Freifeld-Definitionen geladen.");
        }
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return true;
    }

    /**
     * Loads the Freifeld definitions for one (htype, utype) pair and returns how many were
     * inserted or updated. Each call opens its own connection. A duplicate key turns into an
     * update of the data columns by key, so a definition met twice keeps the later values and is
     * counted twice.
     */
    private int loadFreeItemsDef(IB2Thread progressBar, String htype, String utype, DtaMandantPKey dtaManHH) throws Exception {
        B3MessageQryRequest req;
        B3MessageQryResponse resp;
        int rc, fiCount = 0;
        B2Connection remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(), user.getUserid(), "Kai", "02.03");
        // The search key is an Untertyp key whose Haupttyp and Untertyp fields carry the
        // arguments; callers pass empty strings for the levels they do not select.
        req = MessageFactory.newQryReq(MessageFactory.qryFreeItemReq);
        resp = MessageFactory.newQryResp(MessageFactory.qryFreeItemResp);
        ((DtaUTypePKey) req.sKey).hauptTypeKey.manHH.copyFrom(dtaManHH);
        ((DtaUTypePKey) req.sKey).hauptTypeKey.haupttyp.setContent(htype);
        ((DtaUTypePKey) req.sKey).untertyp.setContent(utype);
        rc = remoteConnection.anfragen3("FIDQRY", "IQRS", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                setProgressBar(progressBar, "Freifelder", i + 1, resp.count.getContent());
                ((DtaFreeItem) resp.getZeile(i)).pKey.typeKey.hauptTypeKey.manHH.copyFrom(dtaManHH);
                try {
                    sql.executeUpdate("insert into freeitemsdef " + resp.getZeile(0).getInsertString(), new Object[]{resp.getZeile(i)});
                    fiCount++;
                } catch (SQLException sqle) {
                    if (!sql.isDuplicateKey(sqle)) {
                        writeProtocol(sqle.getMessage());
                    } else {
                        // The update binds the data part first and the key second, matching the
                        // set clause before the where clause.
                        sql.executeUpdate("update freeitemsdef set " + ((DtaFreeItem) resp.getZeile(0)).data.getUpdateString() +
                                        " where " + ((DtaFreeItem) resp.getZeile(0)).pKey.getWhereString(),
                                new Object[]{((DtaFreeItem) resp.getZeile(i)).data, ((DtaFreeItem) resp.getZeile(i)).pKey});
                        fiCount++;
                    }
                }
            }
            if (resp.count.getContent() < resp.zeile.length) {
                break;
            }
            req.token.copyFrom(resp.token);
            resp = MessageFactory.newQryResp(MessageFactory.qryFreeItemResp);
            rc = remoteConnection.anfragen3("FIDQRY", "IQRS", req, resp);
        }
        req = null;
        resp = null;
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return fiCount;
    }

    /**
     * Rebuilds the OrgEinheiten and, for each one, its Bereiche. Labels for progress and protocol
     * come from the Buchungskreis parameters. A failed Bereich query throws at once; a failed
     * OrgEinheit page throws after the counts are logged.
     */
    private boolean loadOrgEinheiten(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        B3MessageQryRequest oreq, breq;
        B3MessageQryResponse oresp, bresp;
        int rc, orgCount = 0, berCount = 0;
        DtaMandant dtaMandant = PojoConverter.convertToDataGroup(serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr), DtaMandant.class);
        setProgressBar(progressBar, dtaMandant.data.bezeichnungOrgeinheiten.toString().trim() + " laden", 0, 0);
        B2Connection remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(), user.getUserid(), "Kai", "02.03");
        sql.executeUpdate("delete from orgeinheit where mandant=? and haushalt=? ", new Object[]{dtaManHH});
        sql.executeUpdate("delete from bereich where mandant=? and haushalt=? ", new Object[]{dtaManHH});
        oreq = MessageFactory.newQryReq(MessageFactory.qryOrgReq);
        oresp = MessageFactory.newQryResp(MessageFactory.qryOrgResp);
        oreq.sKey.copyFrom(dtaManHH);
        rc = remoteConnection.anfragen3("ORGQRY", "IQRS", oreq, oresp);
        while (rc == 0 && oresp.count.getContent() != 0) {
            for (int i = 0; i < oresp.count.getContent(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                setProgressBar(progressBar, dtaMandant.data.bezeichnungOrgeinheiten.toString().trim(), i + 1, oresp.count.getContent());
                ((DtaOrgEinheit) oresp.getZeile(i)).pKey.manHH.copyFrom(dtaManHH);
                try {
                    sql.executeUpdate("insert into orgeinheit " + oresp.getZeile(0).getInsertString(), new Object[]{oresp.getZeile(i)});
                    orgCount++;
                } catch (SQLException sqle) {
                    if (!sql.isDuplicateKey(sqle)) {
                        writeProtocol(sqle.getMessage());
                    }
                }
                breq = MessageFactory.newQryReq(MessageFactory.qryBereichReq);
                bresp = MessageFactory.newQryResp(MessageFactory.qryBereichResp);
                breq.sKey.copyFrom(((DtaOrgEinheit) oresp.getZeile(i)).pKey);
                breq.token.setContent("");
                rc = remoteConnection.anfragen3("BERQRY", "IQRS", breq, bresp);
                while (rc == 0 && bresp.count.getContent() != 0) {
                    for (int j = 0; j < bresp.count.getContent(); j++) {
                        if (isCancelled(progressBar)) {
                            throw new Exception("Download abgebrochen.");
                        }
                        setProgressBar(progressBar, dtaMandant.data.bezeichnungBereiche.toString().trim(), j + 1, bresp.count.getContent());
                        ((DtaBereich) bresp.getZeile(j)).pKey.orgEinheitKey.manHH.copyFrom(dtaManHH);
                        try {
                            sql.executeUpdate("insert into bereich " + bresp.getZeile(0).getInsertString(), new Object[]{bresp.getZeile(j)});
                            berCount++;
                        } catch (SQLException e) {
                            if (!sql.isDuplicateKey(e)) {
                                writeProtocol(e.getMessage());
                            }
                        }
                    }
                    if (bresp.count.getContent() < bresp.zeile.length) {
                        break;
                    }
                    breq.token.copyFrom(bresp.token);
                    bresp = MessageFactory.newQryResp(MessageFactory.qryBereichResp);
                    rc = remoteConnection.anfragen3("BERQRY", "IQRS", breq, bresp);
                }
                breq = null;
                bresp = null;
                if (rc != 0) {
                    throw new Exception(remoteConnection.getMessage());
                }
            }
            if (oresp.count.getContent() < oresp.zeile.length) {
                break;
            }
            oreq.token.copyFrom(oresp.token);
            oresp = MessageFactory.newQryResp(MessageFactory.qryOrgResp);
            rc = remoteConnection.anfragen3("ORGQRY", "IQRS", oreq, oresp);
        }
        oreq = null;
        oresp = null;
        if (mode == SyncMode.FILEEXP) {
            writeProtocol(orgCount + " " + dtaMandant.data.bezeichnungOrgeinheiten.toString().trim() + " exportiert.");
            writeProtocol(berCount + " " + dtaMandant.data.bezeichnungBereiche.toString().trim() + " exportiert.");
        } else {
            writeProtocol(orgCount + " " + dtaMandant.data.bezeichnungOrgeinheiten.toString().trim() + " geladen.");
            writeProtocol(berCount + " " + dtaMandant.data.bezeichnungBereiche.toString().trim() + " geladen.");
        }
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return true;
    }

    /**
     * Replaces the template Inventare, identified by an inclusive nummer range from
     * Methods.getTemplateRange(): index 0 is the lower bound and index 1 the upper, compared as
     * strings. The same range is deleted locally and sent to the service as an extra where clause.
     * Inserts here are not guarded, so any SQL error aborts the download.
     */
    private boolean loadMuster(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        B3MessageQryRequest req;
        B3MessageQryResponse resp;
        int rc;
        setProgressBar(progressBar, "Muster laden", 0, 0);
        B2Connection remoteConnection;
        int musterCount = 0;
        remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(), user.getUserid(), "Kai", "02.03");
        String[] templateRange = Methods.getTemplateRange();
        sql.executeUpdate("delete from inventar where mandant=? and haushalt=? and (nummer>='" + templateRange[0] + "' and nummer<='" + templateRange[1] + "')", new Object[]{dtaManHH});
        req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
        resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
        ((DtaInvSKey01) req.sKey).manHH.copyFrom(dtaManHH);
        StringBuffer whereKlausel = new StringBuffer();
        whereKlausel.append("and (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "') ");
        ((DtaInvSKey01) req.sKey).whereKlausel.setContent(whereKlausel.toString());
        rc = remoteConnection.anfragen3("INVQRY", "IQRY", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                setProgressBar(progressBar, "Muster", i + 1, resp.count.getContent());
                DtaInv dtaInv = (DtaInv) resp.getZeile(i);
                // fremdschluessel gets the same treatment as in loadInventar, but templates get no
                // inventarfremd row.
                dtaInv.data.fremdschluessel.setDbFieldName(null);
                sql.executeUpdate("insert into inventar " + dtaInv.getInsertString(), new Object[]{dtaInv});
                musterCount++;
            }
            if (resp.count.getContent() < resp.zeile.length) {
                break;
            }
            req.token.copyFrom(resp.token);
            resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
            rc = remoteConnection.anfragen3("INVQRY", "IQRY", req, resp);
        }
        req = null;
        resp = null;
        if (mode == SyncMode.FILEEXP) {
            writeProtocol(musterCount + " Muster exportiert.");
        } else {
            writeProtocol(musterCount + " Muster geladen.");
        }
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return true;
    }

    /**
     * For each local Gang, replaces its temporary Inventare with the service's. A failed Gang
     * ends the loop, and its rc is checked at the end.
     */
    private boolean loadInventarTmp(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        B3MessageQryRequest req;
        B3MessageQryResponse resp;
        int rc;
        setProgressBar(progressBar, "temporäre Inventare laden", 0, 0);
        B2Connection remoteConnection;
        int invCount = 0;
        remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(), user.getUserid(), "Kai", "02.03");
        ResultSet rs;
        DtaGangPKey dtaGangPKey;
        dtaGangPKey = new DtaGangPKey();
        // Reads the Gang keys that loadInventur stored for this Mandant/Haushalt. The cursor stays
        // open while the other statements run, and the finally block closes it.
        rs = sql.executeQuery("select " + dtaGangPKey.getSelectString() + " from gangliste where " + dtaManHH.getWhereString(),
                new Object[]{dtaManHH});
        try {
            rc = 0;
            while (rs.next()) {
                dtaGangPKey.setContent(rs);
                // Each Gang's inventartmp rows are cleared just before that Gang is reloaded.
                sql.executeUpdate("delete from inventartmp where " + dtaGangPKey.getWhereString(),
                        new Object[]{dtaGangPKey});
                req = MessageFactory.newQryReq(MessageFactory.qryInvTmpReq);
                resp = MessageFactory.newQryResp(MessageFactory.qryInvTmpResp);
                req.sKey.copyFrom(dtaGangPKey);
                rc = remoteConnection.anfragen3("INVTMPQRY", "IQRY", req, resp);
                while (rc == 0 && resp.count.getContent() != 0) {
                    for (int i = 0; i < resp.count.getContent(); i++) {
                        if (isCancelled(progressBar)) {
                            throw new Exception("Download abgebrochen.");
                        }
                        setProgressBar(progressBar, "temporäre Inventare", i + 1, resp.count.getContent());
                        sql.executeUpdate("insert into inventartmp " + resp.getZeile(0).getInsertString(),
                                new Object[]{resp.getZeile(i)});
                        invCount++;
                    }
                    if (resp.count.getContent() < resp.zeile.length) {
                        break;
                    }
                    req.token.copyFrom(resp.token);
                    resp = MessageFactory.newQryResp(MessageFactory.qryInvTmpResp);
                    rc = remoteConnection.anfragen3("INVTMPQRY", "IQRY", req, resp);
                }
                req = null;
                resp = null;
                if (rc != 0)
                    break;
            }
            if (mode == SyncMode.FILEEXP) {
                writeProtocol(invCount + " temporäre Inventare exportiert.");
            } else {
                writeProtocol(invCount + " temporäre Inventare geladen.");
            }
            if (rc != 0) {
                throw new Exception(remoteConnection.getMessage());
            }
        } finally {
            sql.close(rs);
        }
        return true;
    }

    /**
     * Works in two phases. First it gathers the keys of all temporary photos of every local Gang,
     * clearing each Gang's inventarfototmp rows before the query. Then it fetches each photo in
     * chunks and stores it. invCount counts the keys found in the first phase, so keys answered
     * with rc 1 are counted too.
     */
    private boolean loadInventarFotoTmp(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        int rc;
        setProgressBar(progressBar, "temporäre Inventar-Fotos laden", 0, 0);
        B2Connection remoteConnection;
        int invCount = 0;
        remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(), user.getUserid(), "Kai", "02.03");
        ResultSet rs;
        DtaGangPKey dtaGangPKey;
        dtaGangPKey = new DtaGangPKey();
        rs = sql.executeQuery("select " + dtaGangPKey.getSelectString() + " from gangliste where " + dtaManHH.getWhereString(),
                new Object[]{dtaManHH});
        List<DtaZaehlListePKey> pKeys = new ArrayList<DtaZaehlListePKey>();
        try {
            rc = 0;
            while (rs.next()) {
                dtaGangPKey.setContent(rs);
                sql.executeUpdate("delete from inventarfototmp where " + dtaGangPKey.getWhereString(),
                        new Object[]{dtaGangPKey});
                B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryFotoTmpReq);
                B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryFotoTmpResp);
                req.sKey.copyFrom(dtaGangPKey);
                rc = remoteConnection.anfragen3("FOTOTMPQRY", "IQRY", req, resp);
                while (rc == 0 && resp.count.getContent() != 0) {
                    for (int i = 0; i < resp.count.getContent(); i++) {
                        if (isCancelled(progressBar)) {
                            throw new Exception("Download abgebrochen.");
                        }
                        setProgressBar(progressBar, "temporäre Inventar-Fotos", i + 1, resp.count.getContent());
                        // Keys are kept as clones and fetched only after every Gang has been
                        // queried.
                        pKeys.add((DtaZaehlListePKey) (resp.getZeile(i).clone()));
                        invCount++;
                    }
                    if (resp.count.getContent() < resp.zeile.length) {
                        break;
                    }
                    req.token.copyFrom(resp.token);
                    resp = MessageFactory.newQryResp(MessageFactory.qryFotoTmpResp);
                    rc = remoteConnection.anfragen3("FOTOTMPQRY", "IQRY", req, resp);
                }
                req = null;
                resp = null;
                if (rc != 0)
                    break;
            }
            // The rc == 0 condition stops the fetch phase as soon as a Gang query or a photo
            // request failed; the failure is thrown after the count is logged.
            for (int i = 0; rc == 0 && i < pKeys.size(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                setProgressBar(progressBar, "temporäre Inventar-Fotos", i + 1, pKeys.size());
                DtaZaehlListePKey pKey = pKeys.get(i);
                B3MessageGetRequest req = null;
                B3MessageGetResponse resp = null;
                req = MessageFactory.newGetReq(MessageFactory.getFotoTmpReq);
                resp = MessageFactory.newGetResp(MessageFactory.getFotoTmpResp);
                ((DtaInvFotoTmpGetReq) req.pKey).pKey.copyFrom(pKey);
                rc = remoteConnection.anfragen3("FOTOTMPGET", "IGET", req, resp);
                // 1: kein Foto vorhanden
                if (rc == 1) {
                    rc = 0;
                    continue;
                }
                if (rc != 0)
                    break;
                // fileName (up to 255 characters) is taken from the first answer and sent back
                // with each follow-up request.
                B2DataElementStringItem fileName = new B2DataElementStringItem(255);
                fileName.copyFrom(((DtaInvFotoGetResp) resp.data).fileName);
                byte[] fileData = ((DtaInvFotoGetResp) resp.data).data.daten.getByteContent();
                // Example: chunks of 4000, 4000 and 1500 bytes followed by an empty one send pos
                // 4000, 8000 and 9500 and store 9500 bytes. An empty first chunk skips the loop
                // and stores a zero-length photo.
                int fileLen = fileData.length;
                byte[] fotoDaten = new byte[0];
                int pos = 0;
                // Chunk loop: pos is the number of bytes received so far and is sent with the file
                // name to get the next chunk. An empty chunk ends the photo. A failed follow-up
                // request sets rc, so the truncated photo is not stored.
                while (fileLen > 0) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try {
                        // Each pass rebuilds the array from all bytes so far plus the new chunk,
                        // so the amount copied grows with every chunk.
                        outputStream.write(fotoDaten);
                        outputStream.write(fileData);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                    fotoDaten = outputStream.toByteArray();
                    pos = fotoDaten.length;
                    req = MessageFactory.newGetReq(MessageFactory.getFotoTmpReq);
                    resp = MessageFactory.newGetResp(MessageFactory.getFotoTmpResp);
                    ((DtaInvFotoTmpGetReq) req.pKey).pKey.copyFrom(pKey);
                    ((DtaInvFotoTmpGetReq) req.pKey).fileName.copyFrom(fileName);
                    ((DtaInvFotoTmpGetReq) req.pKey).pos.setContent("" + pos);
                    if ((rc = remoteConnection.anfragen3("FOTOTMPGET", "IGET", req, resp)) != 0)
                        break;
                    fileData = ((DtaInvFotoGetResp) resp.data).data.daten.getByteContent();
                    fileLen = fileData.length;
                }
                if (rc == 0) {
                    DtaInvFotoTmp dtaInvFotoTmp = new DtaInvFotoTmp();
                    dtaInvFotoTmp.pKey.copyFrom(pKey);
                    dtaInvFotoTmp.data.daten.setByteContent(fotoDaten);
                    sql.executeUpdate("insert into inventarfototmp " + dtaInvFotoTmp.getInsertString(),
                            new Object[]{dtaInvFotoTmp.pKey, dtaInvFotoTmp.data.daten.getByteContent()});
                    // After the insert, a local file at the path named by fileName is deleted;
                    // File.delete just returns false if there is none.
                    File tempFile = new File(fileName.toString());
                    tempFile.delete();
                }
            }
            if (mode == SyncMode.FILEEXP) {
                writeProtocol(invCount + " temporäre Inventar-Fotos exportiert.");
            } else {
                writeProtocol(invCount + " temporäre Inventar-Fotos geladen.");
            }
            if (rc != 0) {
                throw new Exception(remoteConnection.getMessage());
            }
        } finally {
            sql.close(rs);
        }
        return true;
    }

    /**
     * For each local Abi stamm, clears inventarfremd, then inventar, then reloads the Inventare of
     * that Abi stamm. Each non-empty fremdschluessel is written as an inventarfremd row of
     * mandant, nummer and fremdschluessel.
     */
    private boolean loadInventar(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        B3MessageQryRequest req;
        B3MessageQryResponse resp;
        int rc;
        setProgressBar(progressBar, "Inventar laden", 0, 0);
        B2Connection remoteConnection;
        int invCount = 0;
        remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(), user.getUserid(), "Kai", "02.03");
        ResultSet rs;
        DtaAbiStammPKey dtaAbiStammPKey;
        dtaAbiStammPKey = new DtaAbiStammPKey();
        rs = sql.executeQuery("select " + dtaAbiStammPKey.getSelectString() + " from abistamm where " + dtaManHH.getWhereString(),
                new Object[]{dtaManHH});
        try {
            rc = 0;
            while (rs.next()) {
                dtaAbiStammPKey.setContent(rs);
                // inventarfremd is cleared first because its rows are found through the matching
                // inventar rows; once those are deleted, this statement would no longer reach
                // them.
                sql.executeUpdate("delete from inventarfremd where exists " +
                                "(select 1 from inventar where inventarfremd.mandant=inventar.mandant and " +
                                "inventarfremd.nummer=inventar.nummer and " +
                                dtaAbiStammPKey.getWhereString("inventar") + ")",
                        new Object[]{dtaAbiStammPKey});
                sql.executeUpdate("delete from inventar where " + dtaAbiStammPKey.getWhereString(),
                        new Object[]{dtaAbiStammPKey});
                req = MessageFactory.newQryReq(MessageFactory.qryInvAbiReq);
                resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
                req.sKey.copyFrom(dtaAbiStammPKey);
                rc = remoteConnection.anfragen3("INVQRY", "IQRA", req, resp);
                while (rc == 0 && resp.count.getContent() != 0) {
                    for (int i = 0; i < resp.count.getContent(); i++) {
                        if (isCancelled(progressBar)) {
                            throw new Exception("Download abgebrochen.");
                        }
                        setProgressBar(progressBar, "Inventar", i + 1, resp.count.getContent());
                        DtaInv dtaInv = (DtaInv) resp.getZeile(i);
                        // The fremdschluessel field's database name is cleared on the row before
                        // its insert string is built; its value is still read below for
                        // inventarfremd.
                        dtaInv.data.fremdschluessel.setDbFieldName(null);
                        sql.executeUpdate("insert into inventar " + resp.getZeile(0).getInsertString(), new Object[]{dtaInv});
                        // Only rows with a non-empty fremdschluessel get an inventarfremd row.
                        if (!dtaInv.data.fremdschluessel.isContentEmpty()) {
                            DtaInvFremd dtaInvFremd = new DtaInvFremd();
                            dtaInvFremd.mandant.copyFrom(dtaInv.pKey.manHH.mandant);
                            dtaInvFremd.nummer.copyFrom(dtaInv.pKey.nummer);
                            dtaInvFremd.fremdschluessel.copyFrom(dtaInv.data.fremdschluessel);
                            sql.executeUpdate("insert into inventarfremd " + dtaInvFremd.getInsertString(), new Object[]{dtaInvFremd});
                        }
                        invCount++;
                    }
                    if (resp.count.getContent() < resp.zeile.length) {
                        break;
                    }
                    req.token.copyFrom(resp.token);
                    resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
                    rc = remoteConnection.anfragen3("INVQRY", "IQRA", req, resp);
                }
                req = null;
                resp = null;
                if (rc != 0)
                    break;
            }
            if (mode == SyncMode.FILEEXP) {
                writeProtocol(invCount + " Inventare exportiert.");
            } else {
                writeProtocol(invCount + " Inventare geladen.");
            }
            if (rc != 0) {
                throw new Exception(remoteConnection.getMessage());
            }
        } finally {
            sql.close(rs);
        }
        return true;
    }

    /**
     * Same two-phase chunked photo download as loadInventarFotoTmp, keyed by Abi stamm instead of
     * Gang and stored in inventarfoto. The delete finds photos through inventar, which
     * loadInventar has already reloaded, so it reaches the photos of the current Inventare of each
     * Abi stamm.
     */
    private boolean loadInventarFoto(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        int rc;
        setProgressBar(progressBar, "Inventar-Fotos laden", 0, 0);
        B2Connection remoteConnection;
        int invCount = 0;
        remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(), user.getUserid(), "Kai", "02.03");
        ResultSet rs;
        DtaAbiStammPKey dtaAbiStammPKey;
        dtaAbiStammPKey = new DtaAbiStammPKey();
        rs = sql.executeQuery("select " + dtaAbiStammPKey.getSelectString() + " from abistamm where " + dtaManHH.getWhereString(),
                new Object[]{dtaManHH});
        List<DtaInvFotoPKey> pKeys = new ArrayList<DtaInvFotoPKey>();
        try {
            rc = 0;
            while (rs.next()) {
                dtaAbiStammPKey.setContent(rs);
                sql.executeUpdate("delete from inventarfoto where exists " +
                                "(select 1 from inventar where inventarfoto.mandant=inventar.mandant and inventarfoto.nummer=inventar.nummer and " +
                                dtaAbiStammPKey.getWhereString("inventar") + ")",
                        new Object[]{dtaAbiStammPKey});
                B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryFotoAbiReq);
                B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryFotoResp);
                req.sKey.copyFrom(dtaAbiStammPKey);
                rc = remoteConnection.anfragen3("FOTOQRY", "IQRA", req, resp);
                while (rc == 0 && resp.count.getContent() != 0) {
                    for (int i = 0; i < resp.count.getContent(); i++) {
                        if (isCancelled(progressBar)) {
                            throw new Exception("Download abgebrochen.");
                        }
                        setProgressBar(progressBar, "Inventar-Fotos", i + 1, resp.count.getContent());
                        pKeys.add((DtaInvFotoPKey) (resp.getZeile(i).clone()));
                        invCount++;
                    }
                    if (resp.count.getContent() < resp.zeile.length) {
                        break;
                    }
                    req.token.copyFrom(resp.token);
                    resp = MessageFactory.newQryResp(MessageFactory.qryFotoResp);
                    rc = remoteConnection.anfragen3("FOTOQRY", "IQRA", req, resp);
                }
                req = null;
                resp = null;
                if (rc != 0)
                    break;
            }
            for (int i = 0; rc == 0 && i < pKeys.size(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                setProgressBar(progressBar, "Inventar-Fotos", i + 1, pKeys.size());
                DtaInvFotoPKey pKey = pKeys.get(i);
                B3MessageGetRequest req = null;
                B3MessageGetResponse resp = null;
                req = MessageFactory.newGetReq(MessageFactory.getFotoReq);
                resp = MessageFactory.newGetResp(MessageFactory.getFotoResp);
                ((DtaInvFotoGetReq) req.pKey).pKey.copyFrom(pKey);
                rc = remoteConnection.anfragen3("FOTOGET", "IGET", req, resp);
                // 1: kein Foto vorhanden
                if (rc == 1) {
                    rc = 0;
                    continue;
                }
                if (rc != 0)
                    break;
                B2DataElementStringItem fileName = new B2DataElementStringItem(255);
                fileName.copyFrom(((DtaInvFotoGetResp) resp.data).fileName);
                byte[] fileData = ((DtaInvFotoGetResp) resp.data).data.daten.getByteContent();
                int fileLen = fileData.length;
                byte[] fotoDaten = new byte[0];
                int pos = 0;
                // Chunks are assembled as in loadInventarFotoTmp: pos is the byte count so far,
                // and an empty chunk ends the photo.
                while (fileLen > 0) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try {
                        outputStream.write(fotoDaten);
                        outputStream.write(fileData);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                    fotoDaten = outputStream.toByteArray();
                    pos = fotoDaten.length;
                    req = MessageFactory.newGetReq(MessageFactory.getFotoReq);
                    resp = MessageFactory.newGetResp(MessageFactory.getFotoResp);
                    ((DtaInvFotoGetReq) req.pKey).pKey.copyFrom(pKey);
                    ((DtaInvFotoGetReq) req.pKey).fileName.copyFrom(fileName);
                    ((DtaInvFotoGetReq) req.pKey).pos.setContent("" + pos);
                    if ((rc = remoteConnection.anfragen3("FOTOGET", "IGET", req, resp)) != 0)
                        break;
                    fileData = ((DtaInvFotoGetResp) resp.data).data.daten.getByteContent();
                    fileLen = fileData.length;
                }
                if (rc == 0) {
                    DtaInvFoto dtaInvFoto = new DtaInvFoto();
                    dtaInvFoto.pKey.copyFrom(pKey);
                    dtaInvFoto.data.daten.setByteContent(fotoDaten);
                    sql.executeUpdate("insert into inventarfoto " + dtaInvFoto.getInsertString(),
                            new Object[]{dtaInvFoto.pKey, dtaInvFoto.data.daten.getByteContent()});
                    File tempFile = new File(fileName.toString());
                    tempFile.delete();
                }
            }
            if (mode == SyncMode.FILEEXP) {
                writeProtocol(invCount + " Inventar-Fotos exportiert.");
            } else {
                writeProtocol(invCount + " Inventar-Fotos geladen.");
            }
            if (rc != 0) {
                throw new Exception(remoteConnection.getMessage());
            }
        } finally {
            sql.close(rs);
        }
        return true;
    }

    /**
     * Loads template photos in the template number range. Unlike the other photo loaders, the
     * count also includes photos skipped with rc 1. Any other non-zero rc2 aborts the load.
     */
    private boolean loadMusterFoto(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        B3MessageQryRequest req;
        B3MessageQryResponse resp;
        int rc;
        setProgressBar(progressBar, "Muster-Fotos laden", 0, 0);
        B2Connection remoteConnection;
        int invCount = 0;
        remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(), user.getUserid(), "Kai", "02.03");
        String[] templateRange = Methods.getTemplateRange();
        // Only photos in the template nummer range are cleared; the IQRM query then returns the
        // keys to reload.
        sql.executeUpdate("delete from inventarfoto where mandant=? and haushalt=? and (nummer>='" + templateRange[0] + "' and nummer<='" + templateRange[1] + "')"
                , new Object[]{dtaManHH});
        req = MessageFactory.newQryReq(MessageFactory.qryFotoReq);
        resp = MessageFactory.newQryResp(MessageFactory.qryFotoResp);
        req.sKey.copyFrom(dtaManHH);
        rc = remoteConnection.anfragen3("FOTOQRY", "IQRM", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                setProgressBar(progressBar, "Muster-Fotos", i + 1, resp.count.getContent());
                B3MessageGetRequest req2 = null;
                B3MessageGetResponse resp2 = null;
                req2 = MessageFactory.newGetReq(MessageFactory.getFotoReq);
                resp2 = MessageFactory.newGetResp(MessageFactory.getFotoResp);
                ((DtaInvFotoGetReq) req2.pKey).pKey.copyFrom(resp.getZeile(i));
                // Unlike the other photo loaders, each photo is fetched right away while its page
                // is being read, and any rc other than 0 or 1 throws at once.
                int rc2 = remoteConnection.anfragen3("FOTOGET", "IGET", req2, resp2);
                // 1: kein Foto vorhanden
                if (rc2 == 1)
                    continue;
                if (rc2 != 0)
                    throw new Exception(remoteConnection.getMessage());
                B2DataElementStringItem fileName = new B2DataElementStringItem(255);
                fileName.copyFrom(((DtaInvFotoGetResp) resp2.data).fileName);
                byte[] fileData = ((DtaInvFotoGetResp) resp2.data).data.daten.getByteContent();
                int fileLen = fileData.length;
                byte[] fotoDaten = new byte[0];
                int pos = 0;
                while (fileLen > 0) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try {
                        outputStream.write(fotoDaten);
                        outputStream.write(fileData);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                    fotoDaten = outputStream.toByteArray();
                    pos = fotoDaten.length;
                    req2 = MessageFactory.newGetReq(MessageFactory.getFotoReq);
                    resp2 = MessageFactory.newGetResp(MessageFactory.getFotoResp);
                    ((DtaInvFotoGetReq) req2.pKey).pKey.copyFrom(resp.getZeile(i));
                    ((DtaInvFotoGetReq) req2.pKey).fileName.copyFrom(fileName);
                    ((DtaInvFotoGetReq) req2.pKey).pos.setContent("" + pos);
                    // A failed follow-up chunk also throws at once, so no partial template photo
                    // is stored.
                    if (remoteConnection.anfragen3("FOTOGET", "IGET", req2, resp2) != 0)
                        throw new Exception(remoteConnection.getMessage());
                    fileData = ((DtaInvFotoGetResp) resp2.data).data.daten.getByteContent();
                    fileLen = fileData.length;
                }
                if (rc2 == 0) {
                    DtaInvFoto dtaInvFoto = new DtaInvFoto();
                    dtaInvFoto.pKey.copyFrom(resp.getZeile(i));
                    dtaInvFoto.data.daten.setByteContent(fotoDaten);
                    sql.executeUpdate("insert into inventarfoto " + dtaInvFoto.getInsertString(),
                            new Object[]{dtaInvFoto.pKey, dtaInvFoto.data.daten.getByteContent()});
                    File tempFile = new File(fileName.toString());
                    tempFile.delete();
                }
                invCount++;
            }
            if (resp.count.getContent() < resp.zeile.length) {
                break;
            }
            req.token.copyFrom(resp.token);
            resp = MessageFactory.newQryResp(MessageFactory.qryFotoResp);
            rc = remoteConnection.anfragen3("FOTOQRY", "IQRM", req, resp);
        }
        req = null;
        resp = null;
        if (mode == SyncMode.FILEEXP) {
            writeProtocol(invCount + " Muster-Fotos exportiert.");
        } else {
            writeProtocol(invCount + " Muster-Fotos geladen.");
        }
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return true;
    }

    /**
     * Replaces the Mengeneinheiten. A duplicate key is skipped and other SQL errors are logged to
     * the protocol. The outer catch takes any other exception from a row, logs it only to
     * B2Protocol, and continues with the next row.
     */
    private boolean loadMengenEinheiten(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        B3MessageQryRequest req;
        B3MessageQryResponse resp;
        int rc;
        setProgressBar(progressBar, "Mengeneinheiten laden", 0, 0);
        B2Connection remoteConnection;
        int meCount = 0;
        remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(), user.getUserid(), "Kai", "02.03");
        sql.executeUpdate("delete from mengeneinheit where mandant=? and haushalt=?", new Object[]{dtaManHH});
        req = MessageFactory.newQryReq(MessageFactory.qryMenReq);
        resp = MessageFactory.newQryResp(MessageFactory.qryMenResp);
        req.sKey.copyFrom(dtaManHH);
        rc = remoteConnection.anfragen3("MENQRY", "IQRX", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                setProgressBar(progressBar, "Mengeneinheiten", i + 1, resp.count.getContent());
                ((DtaMengenEinheit) resp.getZeile(i)).pKey.manHH.copyFrom(dtaManHH);
                try {
                    try {
                        sql.executeUpdate("insert into mengeneinheit " + resp.getZeile(0).getInsertString(), new Object[]{resp.getZeile(i)});
                        meCount++;
                    } catch (SQLException e) {
                        if (!sql.isDuplicateKey(e)) {
                            writeProtocol(e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    B2Protocol.getInstance().error(e);
                }
            }
            if (resp.count.getContent() < resp.zeile.length) {
                break;
            }
            req.token.copyFrom(resp.token);
            resp = MessageFactory.newQryResp(MessageFactory.qryMenResp);
            rc = remoteConnection.anfragen3("MENQRY", "IQRX", req, resp);
        }
        req = null;
        resp = null;
        if (mode == SyncMode.FILEEXP) {
            writeProtocol(meCount + " Mengeneinheiten exportiert.");
        } else {
            writeProtocol(meCount + " Mengeneinheiten geladen.");
        }
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return true;
    }

    /**
     * Uses two request kinds on one request object. BCNT with the count response gives the
     * expected row total for the progress maximum, 0 if that request fails or returns nothing.
     * BULK then pages through the rows. Progress advances only for rows actually inserted.
     * Protected, so a subclass can replace it.
     */
    protected boolean loadTabellen(IB2Thread progressBar, DtaMandantPKey dtaManHH) throws Exception {
        B3MessageQryRequest req;
        B3MessageQryResponse resp;
        int rc, tabCount = 0, maxCount = 0;

        setProgressBar(progressBar, "Tabellen laden", 0, 0);

        B2Connection remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(), user.getUserid(), "Kai", "02.03");
        sql.executeUpdate("delete from tabellen where mandant=? and haushalt=?", new Object[]{dtaManHH});
        req = MessageFactory.newQryReq(MessageFactory.qryBulkReq);
        resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
        req.sKey.copyFrom(dtaManHH);
        rc = remoteConnection.anfragen3("TABQRY", "BCNT", req, resp);
        // The count is read from the first row of the count response.
        if (rc == 0 && resp.count.getContent() != 0) {
            maxCount = ((DtaCountData) resp.getZeile(0)).count.getContent();
        }
        setProgressBar(progressBar, "Tabellen laden", 0, maxCount);
        resp = MessageFactory.newQryResp(MessageFactory.qryTabResp);
        // The rc of the count request is overwritten here, so only the BULK pages decide the
        // outcome.
        rc = remoteConnection.anfragen3("TABQRY", "BULK", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                if (isCancelled(progressBar)) {
                    throw new Exception("Download abgebrochen.");
                }
                ((DtaTabellen) resp.getZeile(i)).pKey.manHH.copyFrom(dtaManHH);
                try {
                    try {
                        sql.executeUpdate("insert into tabellen " + resp.getZeile(0).getInsertString(), new Object[]{resp.getZeile(i)});
                        tabCount++;
                        setProgressBar(progressBar, "Tabellen", tabCount, maxCount);
                    } catch (SQLException e) {
                        if (!sql.isDuplicateKey(e)) {
                            writeProtocol(e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    B2Protocol.getInstance().error(e);
                }
            }
            if (resp.count.getContent() < resp.zeile.length) {
                break;
            }
            req.token.copyFrom(resp.token);
            resp = MessageFactory.newQryResp(MessageFactory.qryTabResp);
            rc = remoteConnection.anfragen3("TABQRY", "BULK", req, resp);
        }
        req = null;
        resp = null;
        if (mode == SyncMode.FILEEXP) {
            writeProtocol(tabCount + " Tabellenzeilen exportiert.");
        } else {
            writeProtocol(tabCount + " Tabellenzeilen geladen.");
        }
        if (rc != 0) {
            throw new Exception(remoteConnection.getMessage());
        }
        return true;
    }

    /**
     * Sums getZaehlergebnisCountProGang over the local Gangs of this device; resourceid is brought
     * to width 8 with B2Convert.fill to match the stored column.
     */
    private int getZaehlergebnisCountProResource(DtaMandantPKey dtaManHH, String resourceid) throws Exception {
        int result = 0;
        ResultSet rsGang;
        DtaGang gang = new DtaGang();
        rsGang = sql.executeQuery("select " + gang.pKey.getSelectString() + " from gangliste where " + dtaManHH.getWhereString() + " and resourceid=?",
                new Object[]{dtaManHH, B2Convert.fill(resourceid, 8)});
        try {
            while (rsGang.next()) {
                gang.pKey.setContent(rsGang);
                result += getZaehlergebnisCountProGang(gang.pKey);
            }
        } finally {
            sql.close(rsGang);
        }
        return result;
    }

    /**
     * Counts a Gang's Zählliste rows whose istgebaeude differs from B2Convert.fill("", 10);
     * returns 0 if the query yields no row. saveZaehlliste uses it for the per-Gang and per-device
     * totals.
     */
    private int getZaehlergebnisCountProGang(DtaGangPKey gangPKey) throws Exception {
        ResultSet rsCount;
        rsCount = sql.executeQuery("select count(*) from zaehlliste where " + gangPKey.getWhereString() + " and istgebaeude<>?",
                new Object[]{gangPKey, B2Convert.fill("", 10)});
        try {
            if (rsCount.next()) {
                return rsCount.getInt(1);
            }
        } finally {
            sql.close(rsCount);
        }
        return 0;
    }

    /**
     * Counts the Zählliste rows whose ist Gebäude, Etage and Raum match this raumliste entry. The
     * result only decides whether the per-room protocol line is written.
     */
    private int getZaehlergebnisCountProRaum(DtaRaumListePKey rlPKey) throws Exception {
        ResultSet rsCount;
        int result;
        rsCount = sql.executeQuery("select count(*) from zaehlliste where mandant=? and haushalt=? and abinummer=? and gangnr=? and istgebaeude=? and istetage=? and istraum=?",
                new Object[]{rlPKey.gangkey, rlPKey.gebaeude.toString(), rlPKey.etage.toString(), rlPKey.raum.toString()});
        try {
            if (rsCount.next()) {
                result = rsCount.getInt(1);
            } else {
                result = 0;
            }
        } finally {
            sql.close(rsCount);
        }
        return result;
    }

    /**
     * Uploads every local Gang of this device in abinummer/gangnr order. A Gang is sent only if
     * its Inventur has status 2 and the Gang is still open and assigned to this device on the
     * service. Then the service's data for the Gang is deleted, and room by room each Zählliste
     * row, its temporary Inventar and its photo are sent, followed by the room status. A
     * Kontrollzahl comparison decides success, the Gang status goes back to the service, and
     * finished Gangs are deleted locally. Problems are logged and the loop continues; the
     * exception comes at the end.
     */
    private void saveZaehlliste(IB2Thread progressBar, DtaMandantPKey dtaManHH, String resourceID) throws Exception {
        B3MessagePutRequest zlreq, invtmpreq, rlstputreq, gangPutReq;
        ResultSet rsGang, rsRaumliste, rsZaehlliste, rsInvTmp;
        DtaGang gang;
        DtaInvTmp invtmp;
        DtaRaumListe rl;
        B2Connection remoteConnection = new B2Connection(serviceProvider.getIpLen10Service(), user.getUserid(), "Kai", "02.03");
        setProgressBar(progressBar, "Inventurdaten übertragen", 0, 0);
        int resourceInvTotalCount;
        int resourceInvSentCount = 0;
        // progressCount starts at 1 and advances once per sent Zählliste row, or by a Gang's whole
        // count when the Gang is skipped; the final update shows progressCount - 1.
        int progressCount = 1;
        // alle Gänge
        resourceInvTotalCount = getZaehlergebnisCountProResource(dtaManHH, resourceID);
        boolean resourceOK = true;
        writeProtocol(resourceInvTotalCount + " gezählte Inventare für Gerät " + resourceID + " gefunden.");
        gang = new DtaGang();
        rsGang = sql.executeQuery("select " + gang.getSelectString() + " from gangliste where " +
                        dtaManHH.getWhereString() + " and resourceid=? order by abinummer, gangnr",
                new Object[]{dtaManHH, B2Convert.fill(resourceID, 8)});
        try {
            OUTERLOOP:
            while (rsGang.next()) {
                writeProtocol("");
                setProgressBar(progressBar, "Inventurdaten übertragen", progressCount, resourceInvTotalCount);
                if (isCancelled(progressBar)) {
                    throw new Exception("Upload abgebrochen.");
                }
                gang.setContent(rsGang);
                int gangInvTotalCount;
                int gangInvSentCount = 0;
                // alle Inventare je Gang
                gangInvTotalCount = getZaehlergebnisCountProGang(gang.pKey);
                boolean gangOK = true;
                writeProtocol(gangInvTotalCount + " gezählte Inventare für Gang " + gang.pKey.abikey.abinummer.toString() +
                        '/' + gang.pKey.gangnr.toString() + " gefunden.");
                int rc;
                //Prüfen, ob Status auf dem Server richtig
                B3MessageGetRequest abiReq = MessageFactory.newGetReq(MessageFactory.getAbiStammReq);
                B3MessageGetResponse abiResp = MessageFactory.newGetResp(MessageFactory.getAbiStammResp);
                abiReq.pKey.copyFrom(gang.pKey.abikey);
                // The Inventur must have status 2 on the service; any other value, or a failed
                // read, skips the Gang without changing anything on the service.
                rc = remoteConnection.anfragen3("ABIGET", "IANZ", abiReq, abiResp);
                if (rc == 0) {
                    if (((DtaAbiStammData) abiResp.data).status.getContent() != 2) {
                        writeProtocol("Die Inventur " + gang.pKey.abikey.abinummer.toString() +
                                " befindet sich nicht im Status \"gestartet\".");
                        gangOK = false;
                    }
                } else {
                    writeProtocol("Die Inventur " + gang.pKey.abikey.abinummer.toString() + " kann nicht vom Server geladen werden:");
                    writeProtocol(remoteConnection.getMessage());
                    gangOK = false;
                }
                if (gangOK) {
                    //Prüfen, ob Gangstatus auf dem Server richtig
                    B3MessageGetRequest gangReq = MessageFactory.newGetReq(MessageFactory.getGangReq);
                    B3MessageGetResponse gangResp = MessageFactory.newGetResp(MessageFactory.getGangResp);
                    gangReq.pKey.copyFrom(gang.pKey);
                    rc = remoteConnection.anfragen3("GANGGET", "IANZ", gangReq, gangResp);
                    if (rc == 0) {
                        // Both checks run and both may log, and either one failing blocks the
                        // Gang. The device comparison trims and ignores case.
                        DtaGangData remoteGangData = (DtaGangData) gangResp.data;
                        // dem Richtigen Gerät zugeordnet?
                        if (!remoteGangData.resourceid.getContent().trim().equalsIgnoreCase(resourceID)) {
                            writeProtocol("Der Inventur-Gang " + gang.pKey.abikey.abinummer.toString() + '/' +
                                    gang.pKey.gangnr.toString() + " ist einem anderen Gerät zugeordnet.");
                            gangOK = false;
                        }
                        // Gang darf noch nicht beendet sein
                        if (remoteGangData.status.getContent() >= 2) {
                            writeProtocol("Der Inventur-Gang " + gang.pKey.abikey.abinummer.toString() + '/' +
                                    gang.pKey.gangnr.toString() + " ist bereits beendet.");
                            gangOK = false;
                        }
                    } else {
                        writeProtocol("Der Inventur-Gang " + gang.pKey.abikey.abinummer.toString() + '/' +
                                gang.pKey.gangnr.toString() + " kann nicht vom Server geladen werden:");
                        writeProtocol(remoteConnection.getMessage());
                        gangOK = false;
                    }
                }
                // The service-side delete runs only after all checks passed, so a Gang of another
                // device or an already finished Gang stays unchanged on the service.
                if (gangOK) {
                    //Alle Inventardaten auf dem Server löschen
                    gangPutReq = MessageFactory.newPutReq(MessageFactory.putGangReq);
                    gangPutReq.getPKeyZeile(0).copyFrom(gang.pKey);
                    rc = remoteConnection.anfragen3("GANGPUT", "IDEZ", gangPutReq, null);
                    if (rc != 0) {
                        writeProtocol("Die Daten des Inventur-Gangs " + gang.pKey.abikey.abinummer.toString() + '/' +
                                gang.pKey.gangnr.toString() + " konnten auf dem Server nicht gelöscht werden:");
                        writeProtocol(remoteConnection.getMessage());
                        gangOK = false;
                    }
                }
                if (gangOK) {
                    // Schleife über Raumliste
                    rl = new DtaRaumListe();
                    // Rooms come in key order, and each room selects its own Zählliste rows.
                    rsRaumliste = sql.executeQuery("select " + rl.getSelectString() + " from raumliste where " + gang.pKey.getWhereString() +
                                    " order by mandant, haushalt, abinummer, gangnr, gebaeude, etage, raum",
                            new Object[]{gang.pKey});
                    try {
                        while (rsRaumliste.next()) {
                            setProgressBar(progressBar, "Inventurdaten übertragen", progressCount, resourceInvTotalCount);
                            if (isCancelled(progressBar)) {
                                throw new Exception("Upload abgebrochen.");
                            }
                            rl.setContent(rsRaumliste);
                            int raumInvTotalCount;
                            int raumInvSentCount = 0;
                            // alle Inventare je Raum
                            raumInvTotalCount = getZaehlergebnisCountProRaum(rl.pKey);
                            boolean raumOK = true;
                            StringBuffer sb = new StringBuffer();
                            sb.append(rl.pKey.gebaeude.toString().trim());
                            if (!rl.pKey.etage.isContentEmpty()) {
                                sb.append('-').append(rl.pKey.etage.toString().trim());
                                if (!rl.pKey.raum.isContentEmpty()) {
                                    sb.append('-').append(rl.pKey.raum.toString().trim());
                                }
                            }
                            if (raumInvTotalCount > 0) {
                                writeProtocol("Raum " + sb.toString() + ": " + raumInvTotalCount + " gezählte Inventare.");
                            }
                            DtaZaehlListe zl = new DtaZaehlListe();
                            // A row belongs to this room when its ist location is the room. It
                            // also belongs when its soll location is the room, istgebaeude equals
                            // B2Convert.fill("", 10) and bemerkung2 differs from
                            // B2Convert.fill("", 100). Rows are sent in nummer order.
                            rsZaehlliste = sql.executeQuery("select " + zl.getSelectString() + " from zaehlliste where mandant=? and haushalt=? and abinummer=? and gangnr=? and " +
                                            "(istgebaeude=? and istetage=? and istraum=? or sollgebaeude=? and solletage=? and sollraum=? and istgebaeude=? and bemerkung2<>?) " +
                                            "order by nummer",
                                    new Object[]{rl.pKey.gangkey, rl.pKey.gebaeude.toString(), rl.pKey.etage.toString(),
                                            rl.pKey.raum.toString(),
                                            rl.pKey.gebaeude.toString(), rl.pKey.etage.toString(), rl.pKey.raum.toString(),
                                            B2Convert.fill("", 10), B2Convert.fill("", 100)
                                    });
                            try {
                                while (rsZaehlliste.next()) {
                                    zl.setContent(rsZaehlliste);
                                    setProgressBar(progressBar, "Inventurdaten übertragen", progressCount, resourceInvTotalCount);
                                    if (isCancelled(progressBar)) {
                                        throw new Exception("Upload abgebrochen.");
                                    }
                                    // Zähllisten-Eintrag senden
                                    zlreq = MessageFactory.newPutReq(MessageFactory.putZlstReq);
                                    ((DtaZaehlListePKey) zlreq.getPKeyZeile(0)).copyFrom(zl.pKey);
                                    ((DtaZaehlListeData) zlreq.getDataZeile(0)).copyFrom(zl.data);
                                    String errorMessage = null;
                                    // The Zählliste row is sent first. Only if the service
                                    // accepted it and it has an ist Gebäude is the temporary
                                    // Inventar looked up.
                                    rc = remoteConnection.anfragen3("ZLSTPUT", "IWRT", zlreq, null);
                                    if (rc == 0) {
                                        if (!zl.data.istgebaeude.isContentEmpty()) {
                                            // temp. Inventar senden
                                            invtmp = new DtaInvTmp();
                                            rsInvTmp = sql.executeQuery("select " + invtmp.getSelectString() + " from inventartmp where " + zl.pKey.getWhereString(),
                                                    new Object[]{zl.pKey});
                                            try {
                                                // A missing inventartmp row is an error only when
                                                // the Zählliste row is marked neu; otherwise nothing
                                                // more is sent for it.
                                                if (rsInvTmp.next()) {
                                                    // neues Inventar senden
                                                    invtmp.setContent(rsInvTmp);
                                                    invtmpreq = MessageFactory.newPutReq(MessageFactory.putInvTmpReq);
                                                    invtmpreq.getPKeyZeile(0).copyFrom(invtmp.pKey);
                                                    invtmpreq.getDataZeile(0).copyFrom(invtmp.data);
                                                    rc = remoteConnection.anfragen3("INVTMPPUT", "IUPL", invtmpreq, null);
                                                    if (rc != 0) {
                                                        errorMessage = remoteConnection.getMessage();
                                                        raumOK = false;
                                                    }
                                                } else if (!zl.data.neu.isContentEmpty()) {
                                                    errorMessage = "Keine Daten zum neuen Inventar " + zl.pKey.nummer.toString().trim() + " vorhanden.";
                                                    raumOK = false;
                                                }
                                            } finally {
                                                sql.close(rsInvTmp);
                                            }
                                        }
                                    } else {
                                        errorMessage = remoteConnection.getMessage();
                                        raumOK = false;
                                    }
                                    // A row counts as sent when no error occurred and it has an
                                    // ist location part or an empty bemerkung2. These counts add
                                    // up to the per-Gang and per-device totals checked at the end.
                                    if (errorMessage == null) {
                                        if (!zl.data.istgebaeude.isContentEmpty() || !zl.data.istetage.isContentEmpty() || !zl.data.istraum.isContentEmpty() || zl.data.bemerkung2.isContentEmpty()) {
                                            raumInvSentCount++;
                                        }
                                    } else {
                                        writeProtocol("Die Daten zu Inventar " + zl.pKey.nummer.toString().trim()
                                                + " konnten nicht übertragen werden:");
                                        writeProtocol(errorMessage);
                                    }
                                    //Foto in Blöcken senden
                                    DtaZaehlListePKey fotoPKey = new DtaZaehlListePKey();
                                    fotoPKey.copyFrom(zl.pKey);
                                    ResultSet rsFoto = sql.executeQuery("select daten from inventarfototmp where " + fotoPKey.getWhereString(),
                                            new Object[]{fotoPKey});
                                    try {
                                        if (rsFoto.next()) {
                                            // The photo is read whole from inventarfototmp. It is
                                            // sent whatever the outcome of the Zählliste row, and
                                            // errorMessage is reset for it.
                                            byte[] alleDaten = rsFoto.getBytes(1);
                                            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putFotoTmpReq);
                                            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putFotoTmpResp);
                                            int pos = 0;
                                            // Chunks are 32767 bytes, and a shorter chunk is the
                                            // last one. Example: 70000 bytes go as 32767, 32767
                                            // and 2466; 65534 bytes go as two full chunks plus a
                                            // final empty one; an empty photo sends a single empty
                                            // chunk.
                                            int len = Math.min(32767, alleDaten.length - pos);
                                            byte[] datenReq = new byte[32767];
                                            // Starts empty. After each chunk the service returns a
                                            // file name, which is sent with the next chunk so that
                                            // the pieces join one transfer.
                                            String fileName = "";
                                            int returnCode = 0;
                                            errorMessage = null;
                                            boolean goOn = true;
                                            while (goOn) {
                                                if (len != 32767)
                                                    goOn = false;
                                                req = MessageFactory.newPutReq(MessageFactory.putFotoTmpReq);
                                                resp = MessageFactory.newPutResp(MessageFactory.putFotoTmpResp);
                                                ((DtaZaehlListePKey) req.getPKeyZeile(0)).copyFrom(fotoPKey);
                                                ((DtaInvFotoTmpPutReq) req.getDataZeile(0)).fileName.setContent(fileName);
                                                datenReq = Arrays.copyOfRange(alleDaten, pos, pos + len);
                                                DtaInvFotoData dtaInvFotoData = ((DtaInvFotoTmpPutReq) req.getDataZeile(0)).dtaInvFotoTmp.data;
                                                dtaInvFotoData.daten.setByteContent(datenReq, len);
                                                returnCode = remoteConnection.anfragen3("FOTOTMPPUT", "IPUT", req, resp);
                                                // An error on any chunk, the last one included,
                                                // ends the upload of this photo.
                                                if (returnCode != 0) {
                                                    errorMessage = remoteConnection.getMessage();
                                                    raumOK = false;
                                                    break;
                                                }
                                                fileName = ((DtaInvFotoPutResp) resp.data).fileName.toString().trim();
                                                pos += len;
                                                len = Math.min(32767, alleDaten.length - pos);
                                            }
                                        }
                                    } finally {
                                        sql.close(rsFoto);
                                    }
                                    if (errorMessage != null) {
                                        writeProtocol("Das Foto zu Inventar " + zl.pKey.nummer.toString().trim()
                                                + " konnte nicht übertragen werden:");
                                        writeProtocol(errorMessage);
                                    }
                                    progressCount++;
                                }
                            } finally {
                                sql.close(rsZaehlliste);
                            }
                            // A failed room fails the Gang. A room that was FERTIG is set back to
                            // AUFNAHME_UNTERBROCHEN in memory and to status 1 in raumliste, so the
                            // status sent next and the one kept locally both record the
                            // interruption.
                            if (!raumOK) {
                                gangOK = false;
                                if (rl.data.status.getContent() == Const.RAUM_STATUS_FERTIG) {
                                    rl.data.status.setContent(Const.RAUM_STATUS_AUFNAHME_UNTERBROCHEN);
                                    sql.executeUpdate("update raumliste set status=1 where " + rl.pKey.getWhereString(),
                                            new Object[]{rl.pKey});
                                    writeProtocol("Status für Raum " + sb.toString() + " geändert.");
                                }
                            }
                            //Standort-Status auf dem Server setzen
                            rlstputreq = MessageFactory.newPutReq(MessageFactory.putRlstReq);
                            rlstputreq.getPKeyZeile(0).copyFrom(rl.pKey);
                            rlstputreq.getDataZeile(0).copyFrom(rl.data);
                            // The room status goes to the service whether or not the room
                            // succeeded. If this call fails, only the in-memory status changes and
                            // the Gang fails.
                            rc = remoteConnection.anfragen3("RLSTPUT", "IUPD", rlstputreq, null);
                            if (rc != 0) {
                                writeProtocol("Status für Standort " + sb.toString() + " kann auf dem Server nicht geändert werden.");
                                rl.data.status.setContent(Const.RAUM_STATUS_AUFNAHME_UNTERBROCHEN);
                                gangOK = false;
                            }
                            // The room's sent count is added even when the room failed.
                            gangInvSentCount += +raumInvSentCount;
                        }
                    } finally {
                        sql.close(rsRaumliste);
                    }
                    // if übertragung OK
                    if (gangOK) {
                        // Checked only when every room succeeded; a local Kontrollzahl that
                        // differs from the remote one fails the Gang.
                        String localCheckSum = Methods.getKontrollZahl(sql, gang);
                        String remoteCheckSum = Methods.getKontrollZahl(serviceProvider, user, gang.pKey);
                        if (localCheckSum.equals(remoteCheckSum)) {
                            writeProtocol("Gang " + gang.pKey.abikey.abinummer.toString() + '/' +
                                    gang.pKey.gangnr.toString() + ":\n  Datenübertragung erfolgreich.");
                            writeProtocol("Kontrollzahl: " + remoteCheckSum);
                        } else {
                            writeProtocol("Gang " + gang.pKey.abikey.abinummer.toString() + '/' +
                                    gang.pKey.gangnr.toString() + ":\n Fehler bei der Datenübertragung.");
                            gangOK = false;
                        }
                    }
                    // A failed Gang whose local status was 2 or more is set back to 1 in memory
                    // and in gangliste. The status sent next reopens it on the service, and the
                    // local deletion below is skipped.
                    if (!gangOK) {
                        resourceOK = false;
                        if (gang.data.status.getContent() >= 2) {
                            gang.data.status.setContent(1);
                            sql.executeUpdate("update gangliste set status=1 where " + gang.pKey.getWhereString(),
                                    new Object[]{gang.pKey});
                            writeProtocol("Status für Gang " + gang.pKey.abikey.abinummer.toString() +
                                    '/' + gang.pKey.gangnr.toString() + " geändert.");
                        }
                    }
                    //Gang-Status auf dem Server setzen
                    gangPutReq = MessageFactory.newPutReq(MessageFactory.putGangReq);
                    gangPutReq.getPKeyZeile(0).copyFrom(gang.pKey);
                    gangPutReq.getDataZeile(0).copyFrom(gang.data);
                    // If the status update fails, the in-memory status drops to 1, which keeps the
                    // Gang from being deleted locally below.
                    rc = remoteConnection.anfragen3("GANGPUT", "IUPD", gangPutReq, null);
                    if (rc != 0) {
                        writeProtocol("Status für Gang " + gang.pKey.abikey.abinummer.toString() + '/' +
                                gang.pKey.gangnr.toString() + " kann auf dem Server nicht geändert werden.");
                        gang.data.status.setContent(1);
                        resourceOK = false;
                    }
                    resourceInvSentCount += gangInvSentCount;
                    // File imports keep finished Gangs locally. In other modes, a Gang whose
                    // status is still 2 or more after all of the above goes to deleteGang.
                    if (mode != SyncMode.FILEIMP) {
                        // beendeten Gang lokal löschen
                        if (gang.data.status.getContent() >= 2) {
                            if (!deleteGang(progressBar, gang, sql)) {
                                break OUTERLOOP;
                            }
                        }
                    }
                } else {
                    // A Gang skipped by the checks still advances the progress by its whole count,
                    // so the bar stays aligned with the total.
                    progressCount += gangInvTotalCount;
                    resourceOK = false;
                }
                writeProtocol(gangInvSentCount + " von " + gangInvTotalCount + " gezählten Inventaren für Gang " +
                        gang.pKey.abikey.abinummer.toString() + '/' + gang.pKey.gangnr.toString() + " übertragen.");
            }
        } finally {
            // Runs on exceptions too, so the bar shows how much was processed.
            setProgressBar(progressBar, "Inventurdaten übertragen", progressCount - 1, resourceInvTotalCount);
            sql.close(rsGang);
        }
        writeProtocol(resourceInvSentCount + " von " + resourceInvTotalCount + " gezählten Inventaren für Gerät " + resourceID + " übertragen.");
        // Fails if any Gang failed or the sent count differs from the expected total, but only
        // after every Gang has been tried.
        if (!resourceOK || (resourceInvSentCount != resourceInvTotalCount)) {
            throw new Exception("Bei der Synchronisation sind Fehler aufgetreten.\nBitte kontrollieren Sie das Übertragungsprotokoll.");
        }
    }

    /**
     * Deletes a Gang's local rows, children first, gangliste last. When no Gang of its Abi stamm
     * remains, the abistamm and abibereich rows go too; when no Abi stamm of the Mandant/Haushalt
     * remains, resetDatabase clears all its tables. The deletes and counts use the sql parameter,
     * resetDatabase uses the field. Returns true here; saveZaehlliste stops its Gang loop on
     * false, which an override may return.
     */
    protected boolean deleteGang(IB2Thread progressBar, DtaGang gang, AbstractSql sql) throws Exception {
        // Gang kann gelöscht werden
        sql.executeUpdate("delete from zaehlliste where " + gang.pKey.getWhereString(), new Object[]{gang.pKey});
        sql.executeUpdate("delete from inventartmp where " + gang.pKey.getWhereString(), new Object[]{gang.pKey});
        sql.executeUpdate("delete from inventarfototmp where " + gang.pKey.getWhereString(), new Object[]{gang.pKey});
        sql.executeUpdate("delete from raumliste where " + gang.pKey.getWhereString(), new Object[]{gang.pKey});
        sql.executeUpdate("delete from gangliste where " + gang.pKey.getWhereString(), new Object[]{gang.pKey});
        ResultSet rs = sql.executeQuery("select count(*) from gangliste where " + gang.pKey.abikey.getWhereString(),
                new Object[]{gang.pKey.abikey});
        try {
            if (rs.next() && (rs.getInt(1) == 0)) {
                sql.executeUpdate("delete from abistamm where " + gang.pKey.abikey.getWhereString(), new Object[]{gang.pKey.abikey});
                sql.executeUpdate("delete from abibereich where " + gang.pKey.abikey.getWhereString(), new Object[]{gang.pKey.abikey});
            }
        } finally {
            sql.close(rs);
        }
        rs = sql.executeQuery("select count(*) from abistamm where " + gang.pKey.abikey.manHH.getWhereString(),
                new Object[]{gang.pKey.abikey.manHH});
        try {
            if (rs.next() && (rs.getInt(1) == 0)) {
                resetDatabase(progressBar, PojoConverter.convertToPojo(gang.pKey.abikey.manHH, new Buchungskreis()));
            }
        } finally {
            sql.close(rs);
        }
        writeProtocol("Daten zu Inventur-Gang " + gang.pKey.abikey.abinummer.toString() + '/' +
                gang.pKey.gangnr.toString() + " nach Übertragung gelöscht.");
        return true;
    }

    /**
     * Überprüft Übertragung auf alle Fälle
     *
     * @return
     * @throws Exception
     */
    private boolean checkDownload(IB2Thread progressBar, Buchungskreis buckr) throws Exception {
        setProgressBar(progressBar, "Übertragung prüfen", 0, 0);
        boolean result = true;
        ResultSet rs;
        DtaGang dtaGang;
        String remoteCheckSum, localCheckSum;
        dtaGang = new DtaGang();
        // Selects by Mandant and Buchungskreis only, so every Gang in gangliste for them is
        // checked. Each result is logged, and false is returned only after all Gangs were
        // compared.
        rs = sql.executeQuery("select " + dtaGang.getSelectString() + " from gangliste where mandant=? and haushalt=?",
                new Object[]{buckr.getMandant(), buckr.getBuckr()});
        try {
            while (rs.next()) {
                dtaGang.setContent(rs);
                localCheckSum = Methods.getKontrollZahl(sql, dtaGang);
                remoteCheckSum = Methods.getKontrollZahl(serviceProvider, user, dtaGang.pKey);
                if (localCheckSum.equals(remoteCheckSum)) {
                    writeProtocol("Gang " + dtaGang.pKey.abikey.abinummer.toString() + '/' + dtaGang.pKey.gangnr.toString() + ": Datenübertragung erfolgreich.");
                } else {
                    writeProtocol("Gang " + dtaGang.pKey.abikey.abinummer.toString() + '/' + dtaGang.pKey.gangnr.toString() + ": Fehler bei der Datenübertragung.");
                    result = false;
                }
            }
        } finally {
            sql.close(rs);
        }
        return result;
    }

    /**
     * The inventarfremd delete finds its rows through inventar's mandant and haushalt, so it has
     * to run while those inventar rows still exist.
     */
    private void resetDatabase(IB2Thread progressBar, Buchungskreis buckr) throws Exception {
        // alle Daten für Mandant und Buchungskreis aus Datenbank lokal löschen
        sql.executeUpdate("delete from inventarfremd where exists " +
                        "(select 1 from inventar where inventarfremd.mandant=inventar.mandant and inventarfremd.nummer=inventar.nummer " +
                        "and inventar.mandant=? and inventar.haushalt=?)",
                new Object[]{buckr.getMandant(), buckr.getBuckr()});
        // Binds buckr.getBuckr() to the haushalt column of each listed table, as elsewhere in this
        // class; progress shows table i+1 of the table count.
        for (int i = 0; i < Const.syncTables.length; i++) {
            setProgressBar(progressBar, "Datenbank zurücksetzen", i + 1, Const.syncTables.length);
            sql.executeUpdate("delete from " + Const.syncTables[i] + " where mandant=? and haushalt=?",
                    new Object[]{buckr.getMandant(), buckr.getBuckr()});
        }
        writeProtocol("Datenbank zurückgesetzt.");
    }

    /**
     * A null line is stored as the text NullPointerException, so a null connection message still
     * leaves a line. Each line goes to B2Protocol as a warning, to the protocol list, and
     * synchronously to each listener in registration order. A listener that throws stops the
     * remaining notifications and the calling step.
     */
    public void writeProtocol(String s) {
        if (s == null) {
            s = "NullPointerException";
        }
        B2Protocol.getInstance().warning(s);
        protocol.add(s);
        for (SyncStatusListener listener : syncStatusListener) {
            listener.newProtocolLine(s);
        }
    }

    /**
     * Stops the progress display; accepts null.
     */
    protected void releaseProgressBar(IB2Thread progressBar) {
        if (progressBar != null)
            progressBar.stop();
    }

    /**
     * A null progress display never reports cancellation, so runs without one cannot be cancelled.
     */
    protected boolean isCancelled(IB2Thread progressBar) {
        return progressBar == null ? false : progressBar.isCancelled();
    }

    /**
     * Writes the protocol lines to the given file, one per line, replacing any existing file. A
     * failure is reported into the protocol itself, so it appears in getLog but not in the file.
     */
    private void saveLog(String logFileName) {
        try {
            PrintStream ps = new PrintStream(new FileOutputStream(logFileName), true);
            try {
                for (String line : protocol) {
                    ps.println(line);
                }
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            writeProtocol("Fehler beim Sichern des Protokolls:");
            writeProtocol(e.getMessage());
        }
    }

    /**
     * Returns a copy with CR and LF removed from each line; for example "Gang X/Y:\n
     * Datenübertragung erfolgreich." becomes "Gang X/Y:  Datenübertragung erfolgreich.". The
     * stored lines stay unchanged.
     */
    public List<String> getLog() {
        return protocol.stream().map(line -> line.replaceAll("[\r\n]", "")).collect(Collectors.toList());
    }

    /**
     * Builds the sync database from properties. dbClass names a class in de.ixnovo.halloServer
     * that has a static getInstance(name, schema, user, password). The database version is checked
     * against the create script before it is returned.
     */
    public static AbstractSql createSyncSql(Properties syncProps) throws DatabaseException {
        AbstractSql sql = null;
        String dbClass = syncProps.getProperty("KaiSync_dbClass");
        String dbSchema = syncProps.getProperty("KaiSync_dbSchema");
        String dbName = syncProps.getProperty("KaiSync_dbName");
        String dbUser = syncProps.getProperty("KaiSync_dbUser");
        String dbPassword = syncProps.getProperty("KaiSync_dbPassword");
        // Only dbClass and dbName are required; schema, user and password may be absent and are
        // then passed to getInstance as null.
        if (dbClass == null || dbName == null) {
            throw new DatabaseException("Datenbank-Konfiguration fehlerhaft.");
        }
        try {
            Class<?> cl = Class.forName("de.ixnovo.halloServer." + dbClass);
            // getInstance must be public, static and take four String parameters. A missing
            // method, a result that is not an AbstractSql, or a failed version check all end in
            // the generic catch below.
            Method m = cl.getMethod("getInstance", new Class[]{String.class, String.class, String.class, String.class});
            sql = (AbstractSql) m.invoke(null, new Object[]{dbName, dbSchema, dbUser, dbPassword});
            // The check uses the create script from Kai_dbScript (default /db/create.sql) together
            // with the names btfsystem and dbversion.
            sql.checkDBVersion(syncProps.getProperty("Kai_dbScript", "/db/create.sql"), "btfsystem",
                    "dbversion", null);
        } catch (ClassNotFoundException cnfe) {
            throw new DatabaseException("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnfe);
        } catch (InvocationTargetException ite) {
            throw new DatabaseException("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.", ite);
        } catch (Exception e) {
            throw new DatabaseException("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(), e);
        }
        return sql;
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public void addSyncStatusListener(SyncStatusListener listener) {
        syncStatusListener.add(listener);

    }

    /**
     * Removes one registration, the first one that matches by equals.
     */
    public void removeSyncStatusListener(SyncStatusListener listener) {
        syncStatusListener.remove(listener);
    }

    public void removeAllSyncStatusListener() {
        syncStatusListener.clear();
    }


    /**
     * Called with value 0 and max 0 at the start of a step, before any count is known, then with a
     * position and a maximum. progressBar may be null.
     */
    protected abstract void setProgressBar(IB2Thread progressBar, String text, int value, int max);

    /**
     * Receives the .zip path built in execute and the local database to dump; called only when
     * backup is set, for an upload or a reset.
     */
    protected abstract void dumpDatabase(String fileName, String userId, String resourceId, String mandant, AbstractSql sql);
}
