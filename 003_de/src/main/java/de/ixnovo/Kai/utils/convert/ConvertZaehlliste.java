/*
 * Clears the target location and quantity of zaehlliste rows flagged neu='X' and lowers abistamm
 * status values above 2 to 2. If the first update fails, the second is skipped, and errors are
 * only logged.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class ConvertZaehlliste {

	public static void execute(AbstractSql sql) throws Exception {
		try {
			sql.executeUpdate("update zaehlliste set sollgebaeude='', solletage='', sollraum='', sollmenge=0 where neu='X'", null);
			sql.executeUpdate("update abistamm set status=2 where status>2", null);
		} catch (Exception e) {
			B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertZaehlliste]: " + e.getMessage());
			B2Protocol.getInstance().error(e);
		}
	}
}
