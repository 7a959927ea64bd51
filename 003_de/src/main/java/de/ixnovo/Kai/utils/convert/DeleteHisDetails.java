/*
 * Deletes the hisdetail rows of each historie entry whose text2 is empty, matching on mandant,
 * haushalt, nummer and zeitstempel. zeitstempel is read as a string and passed back the same way.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class DeleteHisDetails {
	
	public static void execute(AbstractSql sql) throws Exception {
		
		ResultSet rsHis = sql.executeQuery("select mandant, haushalt, nummer, zeitstempel from historie where text2 =''", null);
		
		while (rsHis.next()) {
			String mandant = rsHis.getString(1);
			String haushalt = rsHis.getString(2);
			String nummer = rsHis.getString(3);
			String zeitstempel = rsHis.getString(4);

			sql.executeUpdate("delete from hisdetail where mandant=? and haushalt=? and nummer=? and zeitstempel=?",
				new Object[] { mandant, haushalt, nummer, zeitstempel });
			
		}
		sql.close(rsHis);
	}
	
}
