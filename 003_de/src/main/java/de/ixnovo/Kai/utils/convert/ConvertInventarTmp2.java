/*
 * Copies aapplid, anlkey, noaanlbu, batchnum and iskoppelnummer from inventar onto inventartmp
 * rows with the same mandant, haushalt and nummer. One query finds the matching pairs, and each
 * result row triggers one parameterized update.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

/**
 * Zugehörige ID´s des Inventars auf Inventartmp nachziehen.
 *
 */

public class ConvertInventarTmp2 {
	
	public static void execute(final AbstractSql sql) throws Exception {
		ResultSet rs = sql.executeQuery(
				"select " +
				"i.mandant, i.haushalt, i.nummer, i.aapplid, i.anlkey, i.noaanlbu, i.batchnum, i.iskoppelnummer " +
				"from inventartmp it left join inventar i on " +
				"it.mandant=i.mandant and it.haushalt=i.haushalt and it.nummer=i.nummer " +
				"where not i.mandant is null", 
				null);
		
		try {
			// Each update sets every inventartmp row with that key. inventartmp rows without an
			// inventar match are filtered out by the where clause and keep their values.
			while (rs.next()) {
				sql.executeUpdate("update inventartmp set " +
						"aapplid=?, " +
						"anlkey=?, " +
						"noaanlbu=?, " +
						"batchnum=?, " +
						"iskoppelnummer=? " +
						"where mandant=? and haushalt=? and nummer=?", 
						new Object[] {
						rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8),
						rs.getString(1), rs.getString(2), rs.getString(3)						
						});
				
			}
		} finally {
			sql.close(rs);
		}
	}
}
