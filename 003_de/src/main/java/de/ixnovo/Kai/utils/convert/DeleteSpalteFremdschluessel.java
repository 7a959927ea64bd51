/*
 * Drops the fremdschluessel column from inventar. Any failure is logged with a fixed message and
 * is not rethrown.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class DeleteSpalteFremdschluessel {

	public static void execute (AbstractSql sql) throws Exception {
		try {
			sql.executeUpdate("ALTER TABLE inventar DROP COLUMN fremdschluessel", null);
		}
		catch (Exception e) {
			B2Protocol.protocol(0, "Spalte fremdschluessel nicht vorhanden.");
		}
	}
}
