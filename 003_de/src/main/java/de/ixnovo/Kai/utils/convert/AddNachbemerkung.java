/*
 * Adds a varchar(100) column nachbemerkung to table ergebnisliste; if the ALTER TABLE fails for
 * any reason, the error is logged at level 0 and not rethrown.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

/**
 * Neues Feld nachbemerkung in ergebnisliste.
 */
public class AddNachbemerkung {
    public static void execute(AbstractSql sql) {
        try {
            sql.executeUpdate("ALTER TABLE ergebnisliste add nachbemerkung varchar(100)",null);
        } catch (Exception e) {
            B2Protocol.protocol(0, e.getMessage());
            B2Protocol.protocol(0,"Feld nachbemerkung bereits vorhanden.");
        }
    }
}
