package de.ixnovo.halloServer;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.halloServer.messages.MsgPrefix3;

import java.util.List;
import java.util.Properties;

/**
 * An application of the server side of the 02.03 protocol, loaded by name
 * ({@code de.ixnovo.<applID>.Application}): set up once with the server's properties, then asked
 * to answer each request ({@link MsgPrefix3} and message) into the response buffer.
 */
public abstract class AbstractApplication {

    public void init(Properties props) throws Exception {
    }

    public abstract void execute(B2ByteBuffer request, B2ByteBuffer response) throws Exception;

    public void destroy() throws Exception {
    }

    /**
     * Runs {@code sql.checkDBVersion(script)} once per database name of an application's
     * {@code checked} list, which is also the lock. The name is recorded before the check and
     * removed again if the check fails, so a failed version check is retried on the next init and
     * not skipped for good.
     */
    protected static void checkDBVersionOnce(List<String> checked, AbstractSql sql, String dbName, String script)
            throws DatabaseException {
        synchronized (checked) {
            if (!checked.contains(dbName)) {
                checked.add(dbName);
                try {
                    sql.checkDBVersion(script);
                } catch (Exception e) {
                    checked.remove(dbName);
                    throw e;
                }
            }
        }
    }

    /** The answer head for a request that failed before the application could answer it. */
    public B2DataGroupItem createErrorMessagePrefix(String rc, String msg) {
        MsgPrefix3 prefix = new MsgPrefix3();
        prefix.returnCode.setContent(rc);
        prefix.fehlermeldung.fromExternalString(msg);
        return prefix;
    }
}
