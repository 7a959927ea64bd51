/*
 * Sync runs a synchronization between a source and a target service provider and makes a database
 * dump as a support package. The static sync entry point unpacks a parameter array and maps the
 * import and export action codes to !download or !upload. It then checks the server settings of
 * the provider being read from or written to, and runs execute on a new instance. The two
 * overridden hooks show progress on a B2ProgressBar sender and write a dump after deleting the
 * oldest dumps for the same resource and mandant.
 */
package de.ixnovo.Kai;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.IB2Thread;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaSupportPackage;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.SyncMode;
import de.ixnovo.Kai.utils.DumpFileFilter;
import de.ixnovo.halloServer.AbstractSql;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class Sync extends AbstractSync {

    protected Sync(ServiceProvider sourceServiceProvider,
                ServiceProvider targetServiceProvider,
                User user,
                Buchungskreis buckr,
                String resourceid,
                SyncMode mode,
                String actionCode)
    {
        // The final flag is true only in uncoupled mode (DialogController.abgekoppelt) when the
        // SyncBackup parameter, which defaults to "true", equals "true" ignoring case.
        super(sourceServiceProvider, targetServiceProvider, user, buckr, resourceid, mode, actionCode,
            DialogController.abgekoppelt && B2Parameter.getInstance().get("SyncBackup", "true").equalsIgnoreCase("true"));

    }

    @Override
    protected void setProgressBar(final IB2Thread sender, String text, int value, int maxValue) {
        // Fortschritt nur anzeigen, wenn der Sender ein B2ProgressBar ist
        if (sender != null && sender instanceof B2ProgressBar) {
            B2ProgressBar pb = (B2ProgressBar) sender;
            pb.setProgressRange(0, maxValue);
            pb.setProgressValue(value);
            pb.setCaption(text);
        }
    }

    @Override
    protected void dumpDatabase(String fileName, String userID, String resourceID, String mandant, AbstractSql sql) {
        B2Parameter parameter = B2Parameter.getInstance();
        String dumpDir = parameter.get("DumpDir", "../dump");
        String logDir = parameter.get("LogDir", "../logs");
        String iniDir = parameter.get("IniDir", "../ini");
        // The limit comes from a JVM system property rather than B2Parameter; a non-numeric value
        // makes Integer.valueOf throw NumberFormatException.
        int maxDumpFileCount = Integer.valueOf(System.getProperty("MaxDumpFileCount", "3"));

        // Etwaig zu viele Dumps löschen ...
        File file = new File(dumpDir);
        // listFiles returns null when dumpDir does not exist or is not a directory, so deletion is
        // then skipped entirely.
        File[] files = file.listFiles(new DumpFileFilter(resourceID, mandant));
        if (files != null && files.length >= maxDumpFileCount) {
            // Keys are lastModified milliseconds as strings, and files with an equal timestamp
            // share a key, so only the last one put stays in the map and in the deletion loop.
            TreeMap<String, File> fileList = new TreeMap<>();
            for (int i=0; i < files.length; i++) {
                fileList.put(files[i].lastModified() + "", files[i]);
            }
            files = fileList.values().toArray(new File[] {});
            // Files are sorted by ascending timestamp and the oldest are deleted, so that
            // maxDumpFileCount - 1 remain before the new dump is added.
            // With a maximum of 3 and 5 files, the three oldest ones are deleted.
            for (int i = 0; i < files.length && i <= files.length - maxDumpFileCount; i++) {
                // A failed delete aborts with a RuntimeException before any new dump is written.
                if (! files[i].delete()) {
                    throw new RuntimeException("Datei " + files[i].getAbsolutePath() + " kann nicht gelöscht werden.");
                }
            }
        }

        // Dump erzeugen ...
        Date d = new Date();
        // Date and time are formatted from the same Date instance, so they belong to one instant;
        // for example 091502 becomes 09:15:02 below.
        String datum = new SimpleDateFormat("yyyyMMdd").format(d);
        String uhrzeit = new SimpleDateFormat("HHmmss").format(d);

        // The package is addressed to the mandant with an empty haushalt, both as source and as
        // target.
        DtaSupportPackage dtaSupportPackage = new DtaSupportPackage();
        dtaSupportPackage.manHH.mandant.fromExternalString(mandant);
        dtaSupportPackage.manHH.haushalt.fromExternalString("");
        // The version is the literal "02.03" directly followed by the implementation version.
        dtaSupportPackage.version.fromExternalString("02.03" + Methods.getImplVersion());
        dtaSupportPackage.userPKey.userid.fromExternalString(userID);
        dtaSupportPackage.resourceid.fromExternalString(resourceID);
        dtaSupportPackage.dateiname.fromExternalString(fileName);
        dtaSupportPackage.datum.setContent(datum);
        // Format für Columne UHR MUSS so sein: 09:01:02 (also inkl. Doppelpunkt!)
        dtaSupportPackage.uhrzeit.fromExternalString(uhrzeit.substring(0,2) + ":" + uhrzeit.substring(2,4) + ":" + uhrzeit.substring(4));
        dtaSupportPackage.flagInventuren.setTrue();

        dtaSupportPackage.targetManHH.mandant.fromExternalString(mandant);
		dtaSupportPackage.targetManHH.haushalt.fromExternalString("");

        // run is called directly, so the dump is written on the calling thread before dumpDatabase
        // returns.
        new SupportPackager(
                dtaSupportPackage,
                dumpDir,
                logDir,
                iniDir,
                sql,
                null,
                null
        ).run();
    }

    /**
     * params needs at least eight entries of these types in this order, otherwise a cast or index
     * exception is thrown; a null actionCode fails at the first equals.
     */
    public static String sync(B2ProgressBar sender, Object[] params) throws Throwable {
        ServiceProvider sourceServiceProvider = (ServiceProvider) params[0];
        ServiceProvider targetServiceProvider = (ServiceProvider) params[1];
        User user = (User) params[2];
        Buchungskreis buckr = (Buchungskreis) params[3];
        String resourceid = (String) params[4];
        SyncMode syncMode = (SyncMode) params[5];
        String actionCode = (String) params[6];
        SyncStatusListener syncStatusListener = (SyncStatusListener) params[7];

        // Bei gekoppeltem Betrieb:
        //  syncAction = '!fileImport' bedeutet, dass der Benutzer eine Datei importieren will
        //  die Datei wird auf den Applik-Server ('!upload) übertragen
        // Bei abgekoppeltem Betrieb: TRANSPARENT das dump-file auf den lokalen Server (Lauf-App) übertragen
        // sprich mit !download fehlgeleitet ...
        // Richtet sich nur nach Variable 'DialogController.abgekoppelt'
        if (actionCode.equals("!fileImport")) {
            actionCode = DialogController.abgekoppelt ? "!download" : "!upload";
        } else if (actionCode.equals("!fileExport")) {
            // Export always becomes !download; any other code passes through unchanged and then
            // skips both server checks below.
            actionCode = "!download";
        }

        Sync sync = new Sync(sourceServiceProvider, targetServiceProvider, user, buckr, resourceid, syncMode, actionCode);
        sync.addSyncStatusListener(syncStatusListener);
        try {
            if (actionCode.equals("!download")) {
                // Settings are checked on the source for a download and on the target for an
                // upload, before execute starts.
                Methods.checkServerSettings(sourceServiceProvider.getServerInfoService().getServerInfo3(null, Methods.getRevision()));
            } else if (actionCode.equals("!upload")) {
                Methods.checkServerSettings(targetServiceProvider.getServerInfoService().getServerInfo3(null, Methods.getRevision()));
            }
            sync.execute(sender);
            return "Vorgang durchgeführt.";
        } catch (Exception e) {
            // The root cause message goes to the protocol, and the original exception is rethrown
            // to the caller.
            sync.writeProtocol(B2Utils.getCause(e).getMessage());
            throw e;
        }
    }
}
