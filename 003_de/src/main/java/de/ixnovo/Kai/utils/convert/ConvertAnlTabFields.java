/*
 * Removes each anltabfields row whose recordtype, after trimming, is not "F". Rows with a null
 * recordtype are removed too, and any exception is logged and swallowed rather than passed to the
 * caller.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

/**
 * Entfernt alle Tableau-Felder, deren Satzart nicht "F" ist.
 */
public class ConvertAnlTabFields {
	public static void execute(AbstractSql sql) throws Exception {
		try {
			String mandant, haushalt, tabname, fieldname, recordtype;
			ResultSet rs = sql.executeQuery("select mandant, haushalt, tabname, fieldname, recordtype from anltabfields", null);
			try {
			while (rs.next()) {
				mandant = rs.getString(1);
				haushalt = rs.getString(2);
				tabname = rs.getString(3);
				fieldname = rs.getString(4);
				recordtype = rs.getString(5);
				if (recordtype!=null) recordtype = recordtype.trim();
				// A null recordtype fails this test, so such rows are deleted.
				if ("F".equals(recordtype)) continue;
				sql.executeUpdate("delete from anltabfields where mandant=? and haushalt=? and tabname=? and fieldname=?", new Object[] { mandant, haushalt, tabname, fieldname });
			}
			} finally {
				sql.close(rs);
			}
		} catch (Exception e) {
			// The exception is not rethrown, so the caller carries on after a partial cleanup.
			B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertAnlTabFields]: "+e.getMessage());
			B2Protocol.getInstance().error(e);
		}
	}
}
