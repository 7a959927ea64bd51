/*
 * Runs a synchronisation dialog that copies the data of one Mandant/Buchungskreis between service
 * providers: remote to local, local to remote, from an imported zip database, or into an exported
 * zip database. onInitContext picks the mode from the action code, logs in where credentials
 * exist, resolves the selection through that mode's provider and fills the Mandant and
 * Buchungskreis maps. A selection change flows through selectedMandantChanged and
 * selectedBuckrChanged into initDialog, which queries counts and decides which buttons show. Each
 * transfer runs Sync.sync in a progress bar via doSync, and all shared state lives in the
 * ContextSync, with DialogController.abgekoppelt choosing the provider for each mode.
 */
package de.ixnovo.Kai.client.anmeld;

import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.Basics.FileUnzipper;
import de.ixnovo.Basics.FileZipper;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.Sync;
import de.ixnovo.Kai.SyncStatusListener;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.LocalServiceProviderImpl;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.gang.ContextGangSelect;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.server.KaiSQLBean;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.enumeration.SyncMode;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JViewport;
import javax.swing.ListModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Controller für die Synchronisation per Netzwerk sowie per Datei-Import und -Export.
 */
@Component
public class CtrlSync extends SubCtrl implements SyncStatusListener {
    /**
     * Local provider; it is the source for upload and the target for download and reset, and it
     * serves file modes when DialogController.abgekoppelt is set.
     */
    @Autowired
    private ServiceProvider localServiceProvider;

    /**
     * Injected with required = false, so Spring leaves it null when no bean named
     * remoteServiceProvider exists; every NETWORK path dereferences it, and so do file modes when
     * DialogController.abgekoppelt is not set.
     */
    @Autowired(required = false)
    @Qualifier("remoteServiceProvider")
    private ServiceProvider remoteServiceProvider;

    public CtrlSync() {
        super(ContextSync.class);
    }

    /**
     * Sets up a new ContextSync: mode, login, source description and selection, then the Mandant
     * and Buchungskreis maps and the initial button state; any failure is thrown as an exception
     * out of context creation.
     */
    @Override
    public void onInitContext(B2Action action, B2DialogContext newContext) throws Throwable {
        // Other context types are ignored, so this method only acts on sync dialogs.
        if (!(newContext instanceof ContextSync)) return;

        ContextSync context = (ContextSync) newContext;

        // Caches are cleared before any provider is queried, so the lookups below start from a
        // cleared state.
        clearAllCaches(null, true);

        // A fresh protocol model per dialog; initDialog shows the clear button only when this list
        // has entries.
        context.protocol = new DefaultListModel<>();

        // These stay null when the dialog is opened from ContextGangSelect, so the login branches
        // are skipped there and context.user comes from the current session instead.
        String mandant = null,
                buckr = null,
                userid = null,
                password = null;

        // Opened from the login dialog: credentials are taken, but buckr stays null, so
        // getBuchungskreis below is called with a null Buchungskreis key.
        if (action.getContext() instanceof ContextAnmeld) {
            ContextAnmeld contextAnmeld = (ContextAnmeld) action.getContext();

            context.resourceid = contextAnmeld.resourceid;

            mandant = contextAnmeld.mandant;
            userid = contextAnmeld.userid;
            password = contextAnmeld.password;
        } else if (action.getContext() instanceof ContextGangSelect) {
            ContextGangSelect contextGangSelect = (ContextGangSelect) action.getContext();

            // The resource id is stored as its trimmed external string, the same form the login
            // path stores directly.
            context.resourceid = contextGangSelect.resourceid.toExternalString().trim();
            context.user = dc.user.getUser();

            mandant = contextGangSelect.dtaManHH.getMandant().trim();
            buckr = contextGangSelect.dtaManHH.getBucKr().trim();
        }

        // The action code picks one of three modes; any other code leaves mode unset and falls
        // straight through to the map setup.
        if (action.getActionCode().equals("!sync")) {
            context.mode = SyncMode.NETWORK;

            context.connectionSource = Methods.getConnectionString();

            // Login happens only when credentials came from the login dialog; the password is
            // passed through B2Utils.encryptAES before it reaches the user service.
            if (userid != null) {
                CacheManager.resetCaches();
                context.user = remoteServiceProvider.getUserService().login(mandant, userid,
                        B2Utils.encryptAES(password), false);

                // With DialogController.abgekoppelt set, the remote user becomes the session user
                // and the local provider's global parameters are overwritten with the remote
                // server info.
                if (DialogController.abgekoppelt) {
                    dc.user = new UserSession(context.user);
                    dc.con.setUser(dc.user.getUser().getUserid(), dc.user.getProfile(2));
                    localServiceProvider.getServerInfoService().updateGlobalParameters(
                            remoteServiceProvider.getServerInfoService().getServerInfo3(context.user, Methods.getRevision()));
                }
            }

            // This resolved Mandant only survives in modes that list just the selected entry;
            // otherwise it is replaced by the first map entry further down.
            context.selectedMandant = remoteServiceProvider.getMandantenService().getMandant(context.user,
                    mandant);
            context.selectedBuckr = remoteServiceProvider.getMandantenService().getBuchungskreis(context.user,
                    mandant, buckr);
        } else if (action.getActionCode().equals("!fileImport")) {
            context.mode = SyncMode.FILEIMP;

            // The dialog title says "für" or "von" depending on DialogController.abgekoppelt; a
            // null result means the user cancelled.
            String fileName = FileDialog.execute(context.getWindow().getDesktopPane(),
                    "Import " + (DialogController.abgekoppelt ? "für" : "von") + " Gerät " + context.resourceid,
                    "Import", null, "zip", 0);
            if (fileName == null) {
                throw new ServiceException("Vorgang abgebrochen.");
            }

            File dbFile = new File(fileName);
            if (!dbFile.exists()) {
                throw new ServiceException("Datei " + dbFile.getAbsolutePath() + " nicht vorhanden.");
            }

            context.connectionSource = dbFile.getAbsolutePath();

            // The zip is unpacked inside a progress bar, which calls the static unzipDatabase
            // below with dbFile as params[0].
            B2ProgressBar pbar = new B2ProgressBar("Synchronisation", CtrlSync.class, "unzipDatabase", new Object[]{dbFile});

            pbar.start();
            // Any non-File result is turned into an exception: a stored exception is rethrown, a
            // cancel gives "Vorgang abgebrochen.", and anything else is reported as an invalid
            // return.
            if (!(pbar.getResult() instanceof File)) {
                if (pbar.getLastException() != null) {
                    throw pbar.getLastException();
                } else if (pbar.isCancelled()) {
                    throw new ServiceException("Vorgang abgebrochen.");
                } else {
                    throw new ServiceException("unzipDatabase: ungültige Rückgabe.");
                }
            }
            // The unpacked directory is kept in the context and deleted in beforeRemoveContext.
            context.importDbDir = (File) pbar.getResult();

            Map<String, String> dbConfig = new HashMap<>();

            // The unpacked layout decides the engine: a DB/service.properties file means a Derby
            // directory at DB, otherwise DB/database.db is opened as SQLite.
            if (new File(context.importDbDir.getAbsolutePath() + "/DB/service.properties").exists()) {
                // Derby
                dbConfig.put("dbClass", "Derby");
                dbConfig.put("dbName", context.importDbDir.getAbsolutePath() + "/DB");
            } else {
                // SQLite
                dbConfig.put("dbClass", "SQLite");
                dbConfig.put("dbName", context.importDbDir.getAbsolutePath() + "/DB/database.db");
            }
            dbConfig.put("dbScriptRes", "/db/create.sql");

            // A separate provider over the unpacked database; beforeRemoveContext resets it when
            // the dialog closes.
            context.fileSyncServiceProvider = new LocalServiceProviderImpl();
            context.fileSyncServiceProvider.setSqlBean(new KaiSQLBean(dbConfig));
            // The IpLen10 service is reset right after the SQL bean is set, the same sequence
            // fileExport uses for its own file provider.
            context.fileSyncServiceProvider.getIpLen10Service().reset();

            if (userid != null) {
                context.user = context.fileSyncServiceProvider.getUserService().login(mandant, userid,
                        B2Utils.encryptAES(password), false);

                if (DialogController.abgekoppelt) {
                    dc.user = new UserSession(context.user);
                    dc.con.setUser(dc.user.getUser().getUserid(), dc.user.getProfile(2));
                    // Unlike the network branch, the server info is read from the file database
                    // with a null user.
                    localServiceProvider.getServerInfoService().updateGlobalParameters(
                            context.fileSyncServiceProvider.getServerInfoService().getServerInfo3(null, Methods.getRevision()));
                }
            }

            context.selectedMandant = context.fileSyncServiceProvider.getMandantenService().getMandant(
                    context.user, mandant);
            context.selectedBuckr = context.fileSyncServiceProvider.getMandantenService().getBuchungskreis(
                    context.user, mandant, buckr);
        } else if (action.getActionCode().equals("!fileExport")) {
            context.mode = SyncMode.FILEEXP;

            // With DialogController.abgekoppelt set, export reads from the local provider and may
            // log in locally; otherwise it reads from the remote provider with the existing
            // session user.
            if (DialogController.abgekoppelt) {
                if (userid != null) {
                    context.user = localServiceProvider.getUserService().login(mandant, userid, B2Utils.encryptAES(password), false);

                    if (DialogController.abgekoppelt) {
                        dc.user = new UserSession(context.user);
                        dc.con.setUser(dc.user.getUser().getUserid(), dc.user.getProfile(2));
                    }
                }

                context.selectedMandant = localServiceProvider.getMandantenService().getMandant(context.user,
                        mandant);
                context.selectedBuckr = localServiceProvider.getMandantenService().getBuchungskreis(context.user,
                        mandant, buckr);
            } else {
                context.selectedMandant = remoteServiceProvider.getMandantenService().getMandant(context.user,
                        mandant);
                context.selectedBuckr = remoteServiceProvider.getMandantenService().getBuchungskreis(context.user,
                        mandant, buckr);
            }
        }

        // Both maps must be built before the permission check, because an empty Mandant map is the
        // only sign of missing rights.
        initMandanten(context);
        initBuchungskreise(context);

        if (context.manMap.isEmpty()) {
            throw new ServiceException("Benutzer hat keine Berechtigung zur Synchronisation.");
        }

        // The first key of the sorted map wins, replacing the Mandant resolved above; for keys
        // "01" and "02", "01" is chosen, and selectedMandantChanged then picks its first
        // Buchungskreis.
        context.selectedMandant = context.manMap.values().iterator().next();
        selectedMandantChanged(context);
    }

    /**
     * Cleans up on close: the unpacked import directory is deleted and the file provider reset; it
     * always returns true, so closing is never blocked.
     */
    @Override
    public boolean beforeRemoveContext(B2DialogContext context) throws Throwable {
        if (context instanceof ContextSync) {
            ContextSync contextSync = (ContextSync) context;

            if (contextSync.importDbDir != null && contextSync.importDbDir.exists()) {
                B2Utils.deleteDir(contextSync.importDbDir);
            }

            if (contextSync.fileSyncServiceProvider != null) {
                contextSync.fileSyncServiceProvider.reset();
            }
        }

        return true;
    }

    /**
     * In network mode, or in file modes with DialogController.abgekoppelt, all Mandanten allowed
     * for SYNC are loaded into a TreeMap keyed by Mandant, keeping the later one on duplicate
     * keys; otherwise only the selected Mandant is listed.
     */
    public void initMandanten(ContextSync context) throws ServiceException {
        if (context.mode == SyncMode.NETWORK ||
                (context.mode != SyncMode.NETWORK && DialogController.abgekoppelt)) {
            context.manMap = getServiceProvider(context).getMandantenService().getAllMandanten(context.user, ManBuckrMode.SYNC).
                    stream().collect(Collectors.toMap(Mandant::getMandant, v -> v, (k1, k2) -> k2, TreeMap::new));
        } else {
            // Nur der bereits ausgewählte Mandant
            context.manMap = new TreeMap<>();
            // With no selected Mandant the map stays empty, which onInitContext reports as missing
            // permission.
            if (context.selectedMandant != null) {
                context.manMap.put(context.selectedMandant.getMandant(), context.selectedMandant);
            }
        }
    }

    /**
     * Builds a two-level sorted map, Mandant to Buchungskreis key to Buchungskreis, with the same
     * source rule as initMandanten.
     */
    public void initBuchungskreise(ContextSync context) throws ServiceException {
        context.bucKrMap = new TreeMap<>();

        if (context.mode == SyncMode.NETWORK ||
                (context.mode != SyncMode.NETWORK && DialogController.abgekoppelt)) {
            List<Buchungskreis> bucKrList = getServiceProvider(context).getMandantenService().getAllBuchungskreise(
                    context.user, ManBuckrMode.SYNC);

            for (Buchungskreis buckr : bucKrList) {
                // Entries are grouped per Mandant; rows M1/B2, M1/B1, M2/B1 give M1 -> {B1, B2}
                // and M2 -> {B1}, and a duplicate key within one Mandant keeps the later row.
                Map<String, Buchungskreis> buckrMap = context.bucKrMap.get(buckr.getMandant());
                if (buckrMap == null) {
                    context.bucKrMap.put(buckr.getMandant(), buckrMap = new TreeMap<>());
                }
                buckrMap.put(buckr.getBuckr(), buckr);
            }
        } else {
            // Only the selected Buchungskreis is listed, filed under its own Mandant; if none is
            // selected the outer map stays empty.
            Map<String, Buchungskreis> buckrMap = new TreeMap<>();

            if (context.selectedBuckr != null) {
                buckrMap.put(context.selectedBuckr.getBuckr(), context.selectedBuckr);

                context.bucKrMap.put(context.selectedBuckr.getMandant(), buckrMap);
            }
        }
    }

    /**
     * Recomputes button visibility from server counts; every transfer button is hidden first, so
     * any failed query or missing right leaves it hidden.
     */
    private void initDialog(ContextSync context) throws ServiceException {
        context.isBtnDownloadVisible = false;
        context.isBtnUploadVisible = false;
        context.isBtnImportVisible = false;
        context.isBtnExportVisible = false;
        context.isBtnResetVisible = false;
        context.isBtnClearProtocolVisible = !context.protocol.isEmpty();

        // Without a selected Buchungskreis no query runs and all transfer buttons remain hidden.
        if (context.selectedBuckr != null) {
            // The count request is keyed by the selected Buchungskreis converted to
            // DtaMandantPKey; a return of 0 from anfragen3 means success, so on failure countSoll
            // and countIst keep their previous values.
            B3MessageQryRequest cntreq = MessageFactory.newQryReq(MessageFactory.qryZlstReq);
            B3MessageQryResponse cntresp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            ((DtaGangPKey) cntreq.sKey).abikey.manHH.copyFrom(PojoConverter.convertToDataGroup(
                    context.selectedBuckr, DtaMandantPKey.class));

            if (dc.con.anfragen3("ZLSTQRY", "CNTS", cntreq, cntresp) == 0) {
                context.countSoll = ((DtaCountData) cntresp.getZeile(0)).count.getContent();
            }

            if (dc.con.anfragen3("ZLSTQRY", "CNTI", cntreq, cntresp) == 0) {
                context.countIst = ((DtaCountData) cntresp.getZeile(0)).count.getContent();
            }

            // The upload, export, download and import buttons are only considered when the user
            // may synchronise this Buchungskreis.
            if (getServiceProvider(context).getBerechtigungsService().darfSynchronisieren(context.user,
                    context.selectedBuckr)) {
                // A second request keyed by Mandant and Buchungskreis strings; the response object
                // is reused for the SHUP and SHDN queries.
                cntreq = MessageFactory.newQryReq(MessageFactory.qryCountReq);
                ((DtaMandantPKey) cntreq.sKey).mandant.fromExternalString(context.selectedBuckr.getMandant());
                ((DtaMandantPKey) cntreq.sKey).haushalt.fromExternalString(context.selectedBuckr.getBuckr());

                if (dc.con.anfragen3("SYNC", "SHUP", cntreq, cntresp) == 0) {
                    // Example: SHUP count 0 and countIst 3 shows upload in NETWORK mode; export is
                    // shown in FILEEXP mode unconditionally when not abgekoppelt, otherwise under
                    // the same count rule.
                    context.isBtnUploadVisible = context.mode == SyncMode.NETWORK &&
                            (((DtaCountData) cntresp.getZeile(0)).count.getContent() > 0 || context.countIst > 0);
                    context.isBtnExportVisible = context.mode == SyncMode.FILEEXP &&
                            (!DialogController.abgekoppelt || ((DtaCountData) cntresp.getZeile(0)).count.getContent() > 0 || context.countIst > 0);
                }

                // Download and import are only offered when neither upload nor export is, and need
                // a SHDN count of 0 (import only when abgekoppelt).
                if (!context.isBtnUploadVisible && !context.isBtnExportVisible) {
                    if (dc.con.anfragen3("SYNC", "SHDN", cntreq, cntresp) == 0) {
                        context.isBtnDownloadVisible = context.mode == SyncMode.NETWORK &&
                                ((DtaCountData) cntresp.getZeile(0)).count.getContent() == 0;
                        context.isBtnImportVisible = context.mode == SyncMode.FILEIMP &&
                                (!DialogController.abgekoppelt || ((DtaCountData) cntresp.getZeile(0)).count.getContent() == 0);
                    }
                }
            }

            // Example: upload hidden and download shown hides reset; upload shown, or both hidden,
            // shows it. File modes use the same rule with export and import, but only when
            // abgekoppelt.
            if (context.mode == SyncMode.NETWORK) {
                context.isBtnResetVisible = context.isBtnUploadVisible ||
                        (!context.isBtnUploadVisible && !context.isBtnDownloadVisible);
            } else {
                context.isBtnResetVisible = DialogController.abgekoppelt && (context.isBtnExportVisible ||
                        (!context.isBtnExportVisible && !context.isBtnImportVisible));
            }
        }
    }

    /**
     * Chooses the provider the dialog reads from: for FILEIMP the file provider or remote, for
     * FILEEXP the local or remote provider, depending on DialogController.abgekoppelt, and remote
     * in any other mode.
     */
    private ServiceProvider getServiceProvider(ContextSync context) {
        ServiceProvider result;

        if (context.mode == SyncMode.FILEIMP) {
            result = DialogController.abgekoppelt ? context.fileSyncServiceProvider : remoteServiceProvider;
        } else if (context.mode == SyncMode.FILEEXP) {
            result = DialogController.abgekoppelt ? localServiceProvider : remoteServiceProvider;
        } else {
            result = remoteServiceProvider;
        }

        return result;
    }

    /**
     * Runs Sync.sync in a progress bar with source, target, user, Buchungskreis, resource id,
     * mode, action code and this object as status listener; returns true on a result or an
     * error-free finish, false on an error or cancel.
     */
    private boolean doSync(ContextSync context, ServiceProvider sourceServiceProvider, ServiceProvider targetServiceProvider)
            throws ServiceException {
        // Caches are cleared before the transfer so nothing cached from before the sync is reused.
        clearAllCaches(null, true);

        B2ProgressBar pbar = new B2ProgressBar("Synchronisation", Sync.class, "sync",
                new Object[]{sourceServiceProvider, targetServiceProvider, context.user, context.selectedBuckr,
                        context.resourceid, context.mode, context.getAction().getActionCode(), this});

        try {
            pbar.start();
            // A non-null result is taken as a status String; the cast fails if Sync.sync returns
            // anything else.
            if (pbar.getResult() != null) {
                // ok
                context.getWindow().setStatusText((String) pbar.getResult());
                return true;
            } else if (pbar.getLastException() != null) {
                // Fehler siehe Exception
                context.getWindow().setStatusText(pbar.getLastException().getMessage());
                return false;
            } else if (!pbar.isCancelled()) {
                // Keine Fehler => Erfolg
                return true;
            } else {
                // Vorgang abgebrochen
                context.getWindow().setStatusText("Vorgang abgebrochen.");
                return false;
            }
        } finally {
            // Buttons are recomputed in every outcome, including an exception thrown from the
            // progress bar.
            initDialog(context);
        }
    }

    /**
     * Selects the first Buchungskreis of the new Mandant in key order, or null if it has none,
     * then cascades to selectedBuckrChanged.
     */
    public void selectedMandantChanged(ContextSync context) throws ServiceException {
        Collection<Buchungskreis> buckrList = getBuckrList(context);

        if (buckrList.isEmpty()) {
            context.selectedBuckr = null;
        } else {
            context.selectedBuckr = buckrList.iterator().next();
        }

        selectedBuckrChanged(context);
    }

    /**
     * With DialogController.abgekoppelt set, the session's Mandant is first cleared with empty
     * strings and then set through the current mode's provider, before the buttons are refreshed.
     */
    public void selectedBuckrChanged(ContextSync context) throws ServiceException {
        if (DialogController.abgekoppelt) {
            dc.user.setMandant(getServiceProvider(context), "", "");
            dc.setManHH(getServiceProvider(context), context.selectedMandant, context.selectedBuckr);
        }

        initDialog(context);
    }

    /**
     * Remote is the source and local the target; upload below swaps the two.
     */
    public void download(ContextSync context) throws ServiceException {
        doSync(context, remoteServiceProvider, localServiceProvider);
    }

    public void upload(ContextSync context) throws ServiceException {
        doSync(context, localServiceProvider, remoteServiceProvider);
    }

    /**
     * The unpacked file database is the source; the target is local when
     * DialogController.abgekoppelt is set, remote otherwise.
     */
    public void fileImport(ContextSync context) throws ServiceException {
        doSync(context, context.fileSyncServiceProvider, DialogController.abgekoppelt ? localServiceProvider : remoteServiceProvider);
    }

    /**
     * Needs a selected Buchungskreis to build the name; the suggested file name is a direction
     * prefix, a timestamp in yyyyMMdd-HHmmss, Mandant, Buchungskreis and resource id, joined by
     * underscores.
     */
    public void fileExport(ContextSync context) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String fileName = (DialogController.abgekoppelt ? "Laptop2Client" : "Client2Laptop") + "_" + sdf.format(new Date()) + "_" +
                context.selectedBuckr.getMandant() + "_" + context.selectedBuckr.getBuckr() + "_" +
                context.resourceid;

        fileName = FileDialog.execute(context.getWindow().getDesktopPane(),
                "Export " + (DialogController.abgekoppelt ? "von" : "für") + " Gerät " + context.resourceid,
                "Export", fileName, "zip", 0);
        if (fileName != null) {
            context.file = new File(fileName);
            // An existing file is never overwritten; the user only gets a status message.
            if (!context.file.exists()) {
                // createTempFile reserves a unique name, which is deleted and recreated as a
                // directory to hold the export database.
                File tmpFile = File.createTempFile("KaiLaptop", null);
                try {
                    if (!tmpFile.delete()) {
                        throw new IOException("Datei " + tmpFile.getAbsoluteFile() + " kann nicht gelöscht werden.");
                    }
                    if (!tmpFile.mkdir()) {
                        throw new IOException("Verzeichnis " + tmpFile.getAbsoluteFile() + " kann nicht angelegt werden.");
                    }

                    // Exports are always written as SQLite, which import recognises by the missing
                    // service.properties.
                    Map<String, String> dbConfig = new HashMap<>();
                    dbConfig.put("dbClass", "SQLite");
                    dbConfig.put("dbName", tmpFile.getAbsolutePath() + "/DB/database.db");
                    dbConfig.put("dbScriptRes", "/db/create.sql");

                    // The DB directory must exist before KaiSQLBean opens database.db inside it.
                    new File(tmpFile.getAbsolutePath() + "/DB").mkdirs();

                    ServiceProvider serviceProvider = DialogController.abgekoppelt ? localServiceProvider : remoteServiceProvider;

                    context.fileSyncServiceProvider = new LocalServiceProviderImpl();
                    context.fileSyncServiceProvider.setSqlBean(new KaiSQLBean(dbConfig));
                    context.fileSyncServiceProvider.getIpLen10Service().reset();
                    // The new file database receives the source provider's server info as its
                    // global parameters before any data is copied.
                    context.fileSyncServiceProvider.getServerInfoService().updateGlobalParameters(
                            serviceProvider.getServerInfoService().getServerInfo3(null, Methods.getRevision()));

                    // The mode is forced to FILEEXP so getServiceProvider and initDialog treat the
                    // dialog as an export during and after the transfer.
                    context.mode = SyncMode.FILEEXP;

                    // Zipping only runs after a successful sync; a partly written zip is deleted
                    // before the error is rethrown.
                    if (doSync(context, serviceProvider, context.fileSyncServiceProvider)) {
                        File zipFile = new File(context.file.getAbsolutePath());
                        try {
                            zipFile.delete();
                            FileZipper fileZipper = new FileZipper(tmpFile.getAbsolutePath() + "/DB", zipFile.getAbsolutePath());
                            fileZipper.run();
                        } catch (Exception e) {
                            if (zipFile.exists()) {
                                zipFile.delete();
                            }
                            throw e;
                        }
                    }
                } finally {
                    // The file database provider is released and the temporary database directory
                    // is always removed, whether the sync succeeded, failed or threw.
                    if (context.fileSyncServiceProvider != null) {
                        context.fileSyncServiceProvider.reset();
                        context.fileSyncServiceProvider = null;
                    }
                    if (tmpFile.exists()) {
                        B2Utils.deleteDir(tmpFile);
                    }
                }
                // Buttons are refreshed again after the temporary provider has been released.
                initDialog(context);
            } else {
                context.getWindow().setStatusText("Datei " + context.file.getAbsolutePath() +
                        " ist bereits vorhanden.");
            }
        } else {
            context.getWindow().setStatusText("Vorgang abgebrochen.");
        }
    }

    /**
     * After confirmation, runs a sync with a null source and the local provider as target, then
     * clears caches and refreshes buttons; declining only sets a status text.
     */
    public void reset(ContextSync context) throws ServiceException {
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
                "Alle Daten für den ausgewählten Mandanten/Buchungskreis werden gelöscht. Weiter?",
                "Daten löschen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
            doSync(context, null, localServiceProvider);
            clearAllCaches(null, true);
            initDialog(context);
        } else {
            context.getWindow().setStatusText("Vorgang abgebrochen.");
        }
    }

    /**
     * Refreshing after clearing hides the clear button, since the protocol is now empty.
     */
    public void clearProtocol(ContextSync context) throws ServiceException {
        context.protocol.clear();
        initDialog(context);
    }

    /**
     * Returns a new list of the selected Mandant's Buchungskreise in key order; it is empty when
     * no Mandant is selected or it has no entries.
     */
    public List<Buchungskreis> getBuckrList(ContextSync context) {
        List<Buchungskreis> result = new ArrayList<>();

        if (context.selectedMandant != null) {
            Map<String, Buchungskreis> buckrMap = context.bucKrMap.get(context.selectedMandant.getMandant());

            if (buckrMap != null) {
                result.addAll(buckrMap.values());
            }
        }

        return result;
    }

    @Override
    public void newProtocolLine(String line) {
        // The line goes to the context on top of the main window, and only if that is a
        // ContextSync.
        B2DialogContext context = dc.getMainWindow().peekContext();

        if (context instanceof ContextSync) {
            ((ContextSync) context).protocol.addElement(line);
        }

        // Protokollliste auf die letzte Zeile scrollen
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The scroll is queued with invokeLater; it finds the list named lstProtokoll,
                // shows its last row, and stores the viewport position in the current context.
                java.awt.Component c = dc.getMainWindow().findComponentByName("lstProtokoll");
                if (c instanceof JList) {
                    JList jl = (JList) c;
                    ListModel lm = jl.getModel();
                    if (lm instanceof DefaultListModel) {
                        jl.ensureIndexIsVisible(lm.getSize() - 1);
                        if (jl.getParent() instanceof JViewport) {
                            JViewport viewPort = (JViewport) jl.getParent();
                            dc.getMainWindow().peekContext().setViewPortViewPosition("lstProtokoll",
                                    viewPort.getViewPosition());
                        }
                    }
                }
            }
        });
    }

    /**
     * Progress notifications are ignored; this listener only records protocol lines.
     */
    @Override
    public void progress(String test, int v, int max) {
    }

    /**
     * Called by B2ProgressBar with the zip File in params[0]; unpacks it into a new temporary
     * directory and returns it, deleting the directory before rethrowing on any failure, while on
     * success the caller owns it.
     */
    public static File unzipDatabase(B2ProgressBar sender, Object[] params) throws Exception {
        File file = (File) params[0];

        File tmpDir = File.createTempFile("KaiLaptop", null);
        try {
            if (!tmpDir.delete()) {
                throw new IOException("Datei " + tmpDir.getAbsoluteFile() + " kann nicht gelöscht werden.");
            }
            if (!tmpDir.mkdir()) {
                throw new IOException("Verzeichnis " + tmpDir.getAbsoluteFile() + " kann nicht angelegt werden.");
            }

            FileUnzipper fileUnzipper = new FileUnzipper(file.getAbsolutePath(), tmpDir.getAbsolutePath());
            fileUnzipper.run();
            return tmpDir;
        } catch (Exception e) {
            if (tmpDir.exists()) {
                B2Utils.deleteDir(tmpDir);
            }
            throw e;
        }
    }
}
