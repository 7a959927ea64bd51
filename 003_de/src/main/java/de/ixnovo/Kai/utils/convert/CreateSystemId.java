package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

public class CreateSystemId {

    /**
     * Stores the current time in milliseconds, as hex text, as systemid in every btfsystem row,
     * since the update has no where clause.
     */
    public static void execute (AbstractSql sql) throws Exception {
        String systemId = Long.toHexString(System.currentTimeMillis());
        sql.executeUpdate("update btfsystem set systemid=?", new Object[] { systemId });
    }
}
