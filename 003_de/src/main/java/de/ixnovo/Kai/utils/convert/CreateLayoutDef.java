/*
 * Creates the layoutdef table and its unique key from a single definition string. AbstractSql
 * builds the create statement for the current database type and the unique-key statement from it.
 * The key step runs only if table creation succeeded, and any failure is logged as severe without
 * being rethrown.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class CreateLayoutDef {
	
	private static String cmd = "CREATE TABLE layoutdef "+
			"(mandant varchar(3), haushalt varchar(4), userid varchar(50), layout varchar(8), name varchar(50), "+
			"pagebreaklevel int, "+
			"level0 varchar(50), level1 varchar(50), level2 varchar(50), level3 varchar(50), "+
			"level4 varchar(50), level5 varchar(50), level6 varchar(50), level7 varchar(50), "+
			"freeitems varchar(255), freeitems2 varchar(255), freeitems3 varchar(255), "+
			"hisfelder1 varchar(255), hisfelder2 varchar(255), hisfelder3 varchar(255), "+
			"BUSINESS KEY (mandant, haushalt, userid, layout))";
	
	public static void execute(AbstractSql sql) throws Exception {
		try {
			sql.executeUpdate(AbstractSql.createCreateTableCmd(sql.getDataBaseType(), cmd), null);
			sql.executeUpdate(AbstractSql.createCreateUniqueKeyCmd(cmd), null);
		} catch(Exception e) {
			B2Protocol.getInstance().severe(e.getMessage());
		}
	}
}
