package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

/**
 * Prueft unterstuetzte SQL Spracheigenschaften.
 * <br>
 * Siehe {@link AbstractSql#checkDBFeatures()}
 */
public class CheckDbFeatures {
    public static void execute(AbstractSql sql) {
        // Only delegates. Any outcome or exception is whatever checkDBFeatures produces.
        sql.checkDBFeatures();
    }
}
