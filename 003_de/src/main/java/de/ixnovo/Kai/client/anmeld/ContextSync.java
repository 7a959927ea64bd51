package de.ixnovo.Kai.client.anmeld;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.LocalServiceProviderImpl;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.shared.enumeration.SyncMode;
import de.ixnovo.jGoodies.B2XmlContext;

import java.io.File;
import java.util.Map;

import javax.swing.DefaultListModel;

/**
 * Synchronisation screen (sync.xml, CtrlSync): a company code of a client organisation is
 * downloaded to, uploaded from, exported for or imported from a laptop, through the network or a
 * file; protocol lists the lines of the run, countSoll/countIst the records to transfer on either
 * side.
 */
public class ContextSync extends B2XmlContext {
    public User user;
    public String resourceid;
    public SyncMode mode;
    public String connectionSource;
    public Mandant selectedMandant;
    public Buchungskreis selectedBuckr;
    public Map<String, Mandant> manMap;
    public Map<String, Map<String, Buchungskreis>> bucKrMap;
    public LocalServiceProviderImpl fileSyncServiceProvider;
    public File file;
    public File importDbDir;
    public int countSoll;
    public int countIst;
    public DefaultListModel<String> protocol = new DefaultListModel<>();
    public boolean isBtnDownloadVisible;
    public boolean isBtnUploadVisible;
    public boolean isBtnImportVisible;
    public boolean isBtnExportVisible;
    public boolean isBtnResetVisible;
    public boolean isBtnClearProtocolVisible;

    public ContextSync() {
        super(DialogController.getInstance(), "sync.xml");
    }
}
