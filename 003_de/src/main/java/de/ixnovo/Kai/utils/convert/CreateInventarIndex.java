package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class CreateInventarIndex {

	/**
	 * Creates an index on inventar over mandant, haushalt, abinummer and location columns. A
	 * failure is logged with the index name, not rethrown.
	 */
	public static void execute(AbstractSql sql) throws Exception {
		try {
			sql.executeUpdate("create index inventar_zaehl on inventar (mandant, haushalt, abinummer, gebaeude, etage, raum)", null);
		}
		catch (Exception e) {
			B2Protocol.protocol(0,"Index inventar_zaehl kann nicht erzeugt werden: "+ e.getMessage());
		}
	}
}
