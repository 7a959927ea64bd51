package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class CreateInventurIndex {

	/**
	 * Creates a mandant and nummer index on inventartmp and one on zaehlliste. Because each has
	 * its own try, the second still runs if the first fails, and failures are only logged.
	 */
	public static void execute(AbstractSql sql) throws Exception {
		try {
			sql.executeUpdate("CREATE INDEX inventartmp_maninv ON inventartmp (mandant, nummer)", null);
		}
		catch (Exception e) {
			B2Protocol.protocol(0,"Index inventartmp_maninv kann nicht erzeugt werden: "+ e.getMessage());
		}
		try {
			sql.executeUpdate("CREATE INDEX zaehlliste_maninv on zaehlliste (mandant,nummer)", null);
		}
		catch (Exception e) {
			B2Protocol.protocol(0,"Index zaehlliste_maninv kann nicht erzeugt werden: "+ e.getMessage());
		}
	}
}
