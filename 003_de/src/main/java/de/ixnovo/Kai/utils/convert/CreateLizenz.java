package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

/**
 * Provides an execute step with the usual signature, and its body does no database work.
 */
public class CreateLizenz {
	
	public static void execute(AbstractSql sql) throws Exception {
	}
}
