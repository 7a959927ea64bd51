package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class DropOldJournal {
	
	/**
	 * Each table is dropped on its own, so a missing journal does not keep journaldetail from
	 * being dropped.
	 */
	public static void execute (AbstractSql sql) throws Exception {
		try {
			sql.executeUpdate("DROP TABLE journal", null);
			B2Protocol.protocol(0,"Alte Tabelle journal gelöscht.");
		} catch (Exception e) {
			//Hier nicht schlimm wenn sie nicht da ist!
		}
		try {
			sql.executeUpdate("DROP TABLE journaldetail", null);
			B2Protocol.protocol(0,"Alte Tabelle journaldetail gelöscht.");
		} catch (Exception e) {
			//Hier nicht schlimm wenn sie nicht da ist!
		}
	}
}
