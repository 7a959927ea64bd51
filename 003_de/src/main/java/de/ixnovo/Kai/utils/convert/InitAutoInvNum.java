/*
 * Sets autoinvnum of every mandanten row to 1 when the system property createWithoutNum is "true"
 * or unset, otherwise to 0.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class InitAutoInvNum {

    /**
     * Setzt Autoinvnum aller Mandanten in Abhängigkeit von der Systemeigenschaft "createWithoutNum".
     * @param sql
     * @throws Exception
     */
    public static void execute(AbstractSql sql) throws Exception {
        try {
            try {
                sql.executeUpdate("update mandanten set autoinvnum=?", new Object[] {System.getProperty("createWithoutNum", "true").equals("true") ? 1 : 0});
            } catch (Exception e) {
                B2Protocol.getInstance().error(e);
                throw e;
            }
        } catch (SecurityException e) {
            // A SecurityException is logged and rethrown by the inner catch, then stops here at
            // protocol level 200 instead of reaching the caller.
            B2Protocol.protocol(200, e.getMessage());
        }
    }

}
