/*
 * For each "Standard" layout of type "@Datei" in etilay, adds one etipos row whose formula is
 * "@BARCODE". Its other fields are zeros and a one-space font. A row that already exists causes a
 * duplicate-key error, which is skipped, so repeated runs leave existing positions untouched.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ConvertEtiketten7 {

	public static void execute(AbstractSql sql) throws Exception {
		ResultSet rs = sql.executeQuery("select mandant, haushalt, etityp, etilay from etilay where etityp='@Datei' and etilay='Standard'", null);
		try {
			while(rs.next()) {
				try {
					// Only the four key columns come from the current etilay row. Everything else
					// is a literal in the SQL.
					sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
							"VALUES(?,?,?,?,0,0,0,0,' ',0,0,0,0,'@BARCODE')", new Object[] {
							rs.getString(1),
							rs.getString(2),
							rs.getString(3),
							rs.getString(4)
					});
				} catch (SQLException sqle) {
					/* duplicate key: ignore, anything else is rethrown */
					if(!sql.isDuplicateKey(sqle))
						throw sqle;
				}
			}
		} finally {
			sql.close(rs);
		}
	}

}
