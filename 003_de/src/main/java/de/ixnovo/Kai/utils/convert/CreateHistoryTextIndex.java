package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class CreateHistoryTextIndex {

	/**
	 * Creates an index on historie over mandant, haushalt, nummer and text2. A failure is logged
	 * with the index name and is not rethrown.
	 */
	public static void execute(AbstractSql sql) throws Exception {
		try {
			sql.executeUpdate("CREATE INDEX idx_history_text on historie (mandant,haushalt,nummer,text2)", null);
		}
		catch (Exception e) {
			B2Protocol.protocol(0,"Index idx_history_text kann nicht erzeugt werden: "+ e.getMessage());
		}
	}
}
