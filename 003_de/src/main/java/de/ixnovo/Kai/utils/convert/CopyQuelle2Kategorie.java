/*
 * Copies the quelle value of every anltabfields row into its kategorie column, with one update per
 * row keyed by mandant, haushalt, tabname and fieldname. Errors are logged with a prefixed message
 * and are not rethrown.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class CopyQuelle2Kategorie {
	
	public static void execute(AbstractSql sql) throws Exception {
		try {
			ResultSet rs = sql.executeQuery("select mandant, haushalt, tabname, fieldname, quelle from anltabfields", null);
			while (rs.next()) {
				String mandant = rs.getString(1);
				String haushalt = rs.getString(2);
				String tabname = rs.getString(3);
				String fieldname = rs.getString(4);
				String quelle = rs.getString(5);
				
				// If several rows share these four keys, each of them ends up with the quelle of
				// the last such row that was read.
				sql.executeUpdate("update anltabfields set kategorie=? where mandant=? and haushalt=? and tabname=? and fieldname=?",
					new Object[] { quelle, mandant, haushalt, tabname, fieldname });
			}
			sql.close(rs);
		} catch (Exception e) {
			B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [CopyQuelle2Kategorie]: " + e.getMessage());
			B2Protocol.getInstance().error(e);
		}
	}
}
