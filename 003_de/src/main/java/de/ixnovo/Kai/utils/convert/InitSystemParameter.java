/*
 * Adds seven parameters of module "KAI" to btfparameter, one positional insert each. Each row
 * holds the module and parameter name, both fill-formatted, plus a description, the current value
 * and a default. It ends with a type label (Text, Schalter or Zahlen) and a number. The current
 * value comes from the JVM system property of the same name and falls back to the literal also
 * stored as the default. Starting the JVM with -Dpwdminlen=8 therefore writes 8 as the current
 * value and keeps 0 as the default.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class InitSystemParameter {

    /**
     * Fügt neue Zeilen in die Systemparametertabelle ein.
     * @param sql
     * @throws Exception
     */
    public static void execute(AbstractSql sql) throws Exception {
        // The inserts run one after another. If one fails, for example because the row already
        // exists, the exception is logged and rethrown, and the remaining inserts are not
        // attempted.
        try {
            // VALUES names no columns, so the seven array elements must stay in the table's column
            // order.
            sql.executeUpdate("INSERT INTO btfparameter VALUES(?,?,?,?,?,?,?)",
                    new Object[] {
                            B2Convert.fill("KAI", 4),
                            B2Convert.fill("LogDir", 50),
                            "Zielverzeichnis für Server-Wartungspakete",
                            System.getProperty("LogDir","../logs"),
                            "../logs",
                            "Text",
                            255
                    });
            sql.executeUpdate("INSERT INTO btfparameter VALUES(?,?,?,?,?,?,?)",
                    new Object[] {
                            B2Convert.fill("KAI", 4),
                            B2Convert.fill("DumpDir", 50),
                            "Zielverzeichnis für Server-Wartungspakete",
                            System.getProperty("DumpDir","../dump"),
                            "../dump",
                            "Text",
                            255
                    });
            // Switch parameters store the text "false" rather than a boolean, and their last value
            // is 1.
            sql.executeUpdate("INSERT INTO btfparameter VALUES(?,?,?,?,?,?,?)",
                    new Object[] {
                            B2Convert.fill("KAI", 4),
                            B2Convert.fill("pwdstrong", 50),
                            "Sichere Passwörter",
                            System.getProperty("pwdstrong","false"),
                            "false",
                            "Schalter",
                            1
                    });
            // Numeric parameters also pass their value as text; "0" is used when the property is
            // absent.
            sql.executeUpdate("INSERT INTO btfparameter VALUES(?,?,?,?,?,?,?)",
                    new Object[] {
                            B2Convert.fill("KAI", 4),
                            B2Convert.fill("pwdexpire", 50),
                            "Gültigkeitsdauer von Passwörtern",
                            System.getProperty("pwdexpire","0"),
                            "0",
                            "Zahlen",
                            4
                    });
            sql.executeUpdate("INSERT INTO btfparameter VALUES(?,?,?,?,?,?,?)",
                    new Object[] {
                            B2Convert.fill("KAI", 4),
                            B2Convert.fill("pwdminlen", 50),
                            "Mindestlänge von Passwörtern",
                            System.getProperty("pwdminlen","0"),
                            "0",
                            "Zahlen",
                            1
                    });
            sql.executeUpdate("INSERT INTO btfparameter VALUES(?,?,?,?,?,?,?)",
                    new Object[] {
                            B2Convert.fill("KAI", 4),
                            B2Convert.fill("maxfaultlogin", 50),
                            "Maximale Anzahl fehlerhafter Anmeldungen",
                            System.getProperty("maxfaultlogin","0"),
                            "0",
                            "Zahlen",
                            1
                    });
            sql.executeUpdate("INSERT INTO btfparameter VALUES(?,?,?,?,?,?,?)",
                    new Object[] {
                            B2Convert.fill("KAI", 4),
                            B2Convert.fill("hideTimes", 50),
                            "Uhrzeit-Angaben (Historie, Inventur) unterdrücken",
                            System.getProperty("hideTimes", "false"),
                            "false", "Schalter",
                            1
                    });
        } catch (Exception e) {
            // The error is written to the protocol before it is passed on to the caller.
            B2Protocol.getInstance().error(e);
            throw e;
        }
    }

}
