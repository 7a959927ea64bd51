/*
 * Sets extinherit of every mandanten row to 0 when the system property weakInherit is "true" or
 * unset, otherwise to 1; for example, weakInherit=false gives 1.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class InitInheritance {

    /**
     * Setzt extinherit aller Mandanten in Abhängigkeit von der Systemeigenschaft "weakInherit".
     * @param sql
     * @throws Exception
     */
    public static void execute(AbstractSql sql) throws Exception {
        try {
            try {
                sql.executeUpdate("update mandanten set extinherit=?", new Object[] {System.getProperty("weakInherit", "true").equals("true") ? 0 : 1});
            } catch (Exception e) {
                B2Protocol.getInstance().error(e);
                throw e;
            }
        } catch (SecurityException e) {
            // A SecurityException is logged and rethrown by the inner catch, then stops here at
            // protocol level 200.
            B2Protocol.protocol(200, e.getMessage());
        }
    }

}
