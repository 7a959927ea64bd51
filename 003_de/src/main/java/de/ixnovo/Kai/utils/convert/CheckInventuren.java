/*
 * Cleans up after inventories (abinummer) whose abistamm status is 4 and which inventar rows still
 * reference. execute first collects each mandant;haushalt;abinummer triple and closes that query
 * before checkInventur handles the triples one by one, so no result set is open while rows are
 * deleted or updated. checkInventur runs three consistency checks against ergebnisliste, historie,
 * inventartmp and inventarfremd. The first check that fails is logged and ends the handling of
 * that inventory with nothing changed. Only when all three pass are its inventartmp and zaehlliste
 * rows deleted and its inventar rows released.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Pruefung fuer fertige Inventuren.
 */
public class CheckInventuren {

    public static void execute(AbstractSql sql) throws Exception {
        // stopTimer is reached only when every inventory was handled without an exception.
        B2Protocol.startTimer(0, "Prüfung fertige Inventuren [CheckInventuren]");
        List<String> inventuren = new ArrayList<>();
        try {
            ResultSet rs = sql.executeQuery("select distinct i.mandant, i.haushalt, i.abinummer from inventar i " +
                    "left join abistamm a on i.mandant=a.mandant and i.haushalt=a.haushalt and i.abinummer=a.abinummer " +
                    "where i.abinummer<>'' " +
                    "and a.status=4 " +
                    "group by i.mandant, i.haushalt, i.abinummer", new Object[]{});
            try {
                while (rs.next()) {
                    String mandant = rs.getString(1).trim();
                    String haushalt = rs.getString(2).trim();
                    String abinummer = rs.getString(3).trim();
                    // Values are trimmed and joined with ';' so that checkInventur can split them
                    // apart again, e.g. "001;0000;A7".
                    inventuren.add(mandant + ";" + haushalt + ";" + abinummer);
                }
            } finally {
                sql.close(rs);
            }
        } catch (Exception e) {
            B2Protocol.protocol(0, "Fehler bei der Prüfung fertige Inventuren [CheckInventuren]: " + e.getMessage());
            B2Protocol.getInstance().error(e);
            throw e;
        }

        for (String s : inventuren) {
            checkInventur(sql, s);
        }

        B2Protocol.stopTimer(0, "Prüfung fertige Inventuren [CheckInventuren]");
    }

    /**
     * Prueft, ob die uebergebene Inventur korrekt beendet wurde.
     *
     * @param sql Connection zur DB.
     * @param s   Zu pruefende Inventur (Syntax: "Mandant;Haushalt;Nummer").
     * @throws Exception
     */
    private static void checkInventur(AbstractSql sql, String s) throws Exception {
        String mandant = "";
        String haushalt = "";
        String abinummer = "";

        // Limit -1 keeps trailing empty fields, so "001;0000;" still gives three parts with an
        // empty abinummer; fewer than three parts are logged and skipped.
        String[] sa = s.split(";", -1);
        if (sa.length < 3) {
            B2Protocol.protocol(0, "ungültige Inventur " + s + ".");
            return;
        }

        mandant = sa[0];
        haushalt = sa[1];
        abinummer = sa[2];

        // wurde richtig beendet? ignore-Felder sind auf X gesetzt in der ergebnisliste
        // und Historieneintraege stimmen
        ResultSet rs = sql.executeQuery("select count(*) from ergebnisliste " +
                "where mandant=? and haushalt=? and abinummer=? " +
                "and gangnr='999' and chkignore<>'X'" +
                "and nummer not in (select nummer from historie where mandant=? and haushalt=? and text1 like ?)" +
                "and nummer in (select nummer from inventar where mandant=?)", new Object[]{mandant, haushalt, abinummer, mandant, haushalt, "%" + abinummer + "%", mandant});
        try {
            if (rs.next()) {
                // Counts ergebnisliste rows with gangnr '999' and chkignore other than 'X' whose
                // nummer is in inventar for this mandant but has no historie entry whose text1
                // contains the abinummer; any such row stops processing.
                if (rs.getInt(1) > 0) {
                    B2Protocol.protocol(0, "Bei Inventur " + s + " sind die Historieneinträge nicht vollständig.");
                    return;
                }
            }
        } finally {
            sql.close(rs);
        }

        // Fremdschluessel in inventartmp vs inventarfremd korrekt?
        rs = sql.executeQuery("select count(*) from inventartmp i join inventarfremd f on i.mandant=f.mandant and i.nummer=f.nummer " +
                "where i.mandant=? and i.abinummer=? " +
                "and i.fremdschluessel<>f.fremdschluessel", new Object[]{mandant, abinummer});
        try {
            if (rs.next()) {
                // A count above zero means that an inventartmp row has a fremdschluessel different
                // from the inventarfremd row with the same mandant and nummer; this check and the
                // next filter by mandant and abinummer only, not by haushalt.
                if (rs.getInt(1) > 0) {
                    B2Protocol.protocol(0, "Bei Inventur " + s + " sind die Fremdschlüsseleinträge nicht korrekt.");
                    return;
                }
            }
        } finally {
            sql.close(rs);
        }

        // sind zu allen Inventaren in der inventartmp auch Fremdschluessel in inventarfremd eingetragen?
        // Achtung: ausser dem, wo ein Fremdschluessel nicht gesetzt ist!
        rs = sql.executeQuery("select count(*) from inventartmp " +
                "where mandant=? and abinummer=? and fremdschluessel>'' " +
                "and nummer not in (select nummer from inventarfremd where mandant=?)", new Object[]{mandant, abinummer, mandant});
        try {
            if (rs.next()) {
                // Counts inventartmp rows with a non-empty fremdschluessel (> '') whose nummer has
                // no inventarfremd row for the mandant; rows without a fremdschluessel are not
                // counted.
                if (rs.getInt(1) > 0) {
                    B2Protocol.protocol(0, "Bei Inventur " + s + " sind die Fremdschlüsseleinträge nicht vollständig.");
                    return;
                }
            }
        } finally {
            sql.close(rs);
        }
        // inventartmp loeschen
        int anzahl = 0;
        // The count serves the log line; the delete runs only when rows exist, and the logged
        // number is the count taken before deleting.
        rs = sql.executeQuery("select count(*) from inventartmp where mandant=? and haushalt=? and abinummer=?", new Object[]{mandant, haushalt, abinummer});
        try {
            if (rs.next()) {
                anzahl = rs.getInt(1);
            }
        } finally {
            sql.close(rs);
        }
        if (anzahl > 0) {
            sql.executeUpdate("delete from inventartmp where mandant=? and haushalt=? and abinummer=?", new Object[]{mandant, haushalt, abinummer});
            B2Protocol.protocol(0, "Bei Inventur " + s + " wurde die temporäre Inventarliste gelöscht (" + anzahl + " Sätze).");
        }

        // Zaehlliste loeschen
        anzahl = 0;
        rs = sql.executeQuery("select count(*) from zaehlliste where mandant=? and haushalt=? and abinummer=?", new Object[]{mandant, haushalt, abinummer});
        try {
            if (rs.next()) {
                anzahl = rs.getInt(1);
            }
        } finally {
            sql.close(rs);
        }
        if (anzahl > 0) {
            sql.executeUpdate("delete from zaehlliste where mandant=? and haushalt=? and abinummer=?", new Object[]{mandant, haushalt, abinummer});
            B2Protocol.protocol(0, "Bei Inventur " + s + " wurde die Zählliste (" + anzahl + " Sätze) gelöscht.");
        }

        // Inventare, die gesperrt sind, werden entsperrt
        anzahl = 0;
        rs = sql.executeQuery("select count(*) from inventar where mandant=? and haushalt=? and abinummer=?", new Object[]{mandant, haushalt, abinummer});
        try {
            if (rs.next()) {
                anzahl = rs.getInt(1);
            }
        } finally {
            sql.close(rs);
        }
        if (anzahl > 0) {
            // Setting abinummer to '' releases the rows; the triple then no longer matches the
            // collecting query in execute, which requires abinummer<>'', so a later run skips it.
            sql.executeUpdate("update inventar set abinummer='' where  mandant=? and haushalt=? and abinummer=?", new Object[]{mandant, haushalt, abinummer});
            B2Protocol.protocol(0, "Bei Inventur " + s + " wurden " + anzahl + " Inventare entsperrt.");
        }
    }
}
