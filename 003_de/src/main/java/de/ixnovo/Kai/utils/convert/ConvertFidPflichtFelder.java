/*
 * Sets laptoppflichtfeld to 2 on every freeitemsdef row whose pflichtfeld is 2. Any failure is
 * logged through B2Protocol and rethrown.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class ConvertFidPflichtFelder {

	public static void execute(AbstractSql sql) throws Exception {
		try {
			sql.executeUpdate("update freeitemsdef set laptoppflichtfeld=2 where pflichtfeld=2", null);
		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
			throw e;
		}
	}

}
