package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

/**
 * Prueft ob der DB Typ vom KAI unterstützt wird.
 * <br>
 * Unterstützte Typen sind
 * <ul>
 *     <li>Derby</li>
 *     <li>Oracle</li>
 *     <li>MySql</li>
 *     <li>MariaDB</li>
 *     <li>MSSql</li>
 *     <li>SQLite</li>
 * </ul>
 * Nicht mehr unterstützte Typen fuehren zum Abbruch.
 *
 */
public class CheckDatabaseType {

    /**
     * @throws Exception bei nicht unterstuetztem Datenbanktyp
     */
    public static void execute(AbstractSql sql) throws Exception {
        String type = sql.getDataBaseType();
        // The match is exact and case-sensitive against the names returned by getDataBaseType. A
        // null type throws a NullPointerException instead of the message.
        if (!type.equals("Derby") &&
                !type.equals("Oracle") &&
                !type.equals("MySql") &&
                !type.equals("MariaDB") &&
                !type.equals("MSSql") &&
                !type.equals("SQLite")) {
            throw new Exception("Datenbanktyp " + type + " wird nicht mehr unterstützt.");
        }
    }
}
