/*
 * Creates indexes on inventar, hisdetail and historie. Each statement has its own try, so a
 * failing one is logged with its index name and does not stop the others, and execute does not
 * throw from any of them.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class CreateHistoryIndex {

    public static void execute(AbstractSql sql) throws Exception {
        try {
            sql.executeUpdate("CREATE INDEX inventar_maninv ON inventar (mandant, nummer)", null);
        }
        catch (Exception e) {
            B2Protocol.protocol(0,"Index inventar_maninv kann nicht erzeugt werden: "+ e.getMessage());
        }
        try {
            sql.executeUpdate("CREATE INDEX idx_hisdetail on hisdetail (mandant,haushalt,nummer,zeitstempel,lfdnr desc)", null);
        }
        catch (Exception e) {
            B2Protocol.protocol(0,"Index idx_hisdetail kann nicht erzeugt werden: "+ e.getMessage());
        }
        try {
            sql.executeUpdate("CREATE INDEX idx_history on historie (mandant,haushalt,nummer,zeitstempel desc)", null);
        }
        catch (Exception e) {
            B2Protocol.protocol(0,"Index idx_history kann nicht erzeugt werden: "+ e.getMessage());
        }
    }
}
