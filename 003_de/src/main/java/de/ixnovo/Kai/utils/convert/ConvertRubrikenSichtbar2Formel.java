package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

/**
 * Konvertiert die Spalte "sichtbar" der Rubriken in eine KAI-Formel (fsichtbar)
 */
public class ConvertRubrikenSichtbar2Formel {

    /**
     * Only rows with sichtbar ' ' or '0' get the formula "N"; all other rows keep their fsichtbar.
     */
    public static void execute(final AbstractSql sql) throws Exception {
        sql.executeUpdate("UPDATE rubrik set fsichtbar='\"N\"' where sichtbar=' ' or sichtbar='0'", null);
    }
}
