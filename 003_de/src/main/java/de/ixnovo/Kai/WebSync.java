/*
 * Sync variant for the web application: it passes false as AbstractSync's final flag, sends
 * progress to an optional ProgressListener instead of the sending thread, and writes no database
 * dump.
 */
package de.ixnovo.Kai;

import de.ixnovo.Basics.IB2Thread;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.SyncMode;
import de.ixnovo.halloServer.AbstractSql;

public class WebSync extends AbstractSync {
    /**
     * May be null, in which case progress updates are dropped.
     */
    private final ProgressListener progressListener;

    public WebSync(ServiceProvider sourceServiceProvider,
                ServiceProvider targetServiceProvider,
                User user,
                Buchungskreis buckr,
                String resourceid,
                SyncMode mode,
                String actionCode,
                ProgressListener progressListener) {
        // kein Dump auf der WebApp
        super(sourceServiceProvider,
                targetServiceProvider,
                user,
                buckr,
                resourceid,
                mode,
                actionCode,
                false);
        this.progressListener = progressListener;
    }

    @Override
    protected void setProgressBar(final IB2Thread sender, String text, int value, int maxValue) {
        // The sender thread is ignored; text, value and maximum go to the listener unchanged.
        if (progressListener != null) {
            progressListener.onProgress(text, value, maxValue);
        }
    }

    /**
     * Writes nothing, so callers of dumpDatabase get no dump file from this class.
     */
    @Override
    protected void dumpDatabase(String fileName, String userID, String resourceID, String mandant, AbstractSql sql) {
        // do nothing
    }

}
