package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class DeleteExternAnlBuFid {
	
	/**
	 * Turns freeitemsdef fields with kategorie Extern and retriever Anlagenbuchhaltung into Werte2
	 * formula fields with an empty retriever. Each update is keyed by the five columns that were
	 * read. Errors are logged and rethrown, and the result set is closed in every case.
	 */
	public static void execute(AbstractSql sql) throws Exception {
		ResultSet rs = sql.executeQuery("select mandant, haushalt, haupttyp, untertyp, name from freeitemsdef where kategorie=? and retriever=?",
			new Object[] { "Extern", "Anlagenbuchhaltung" });
		try {
			while (rs.next()) {
				String mandant = rs.getString(1);
				String haushalt = rs.getString(2);
				String haupttyp = rs.getString(3);
				String untertyp = rs.getString(4);
				String name = rs.getString(5);
				
				String kategorie = "Werte2";
				// A name of "  Wert " gives the formula anlbu("Wert"), while the untrimmed name is
				// still used as the key.
				String formel = "anlbu("+'"'+name.trim()+'"'+")";
				
				sql.executeUpdate("update freeitemsdef set kategorie=?, formel=?, retriever='' where mandant=? and haushalt=? and haupttyp=? and untertyp=? and name=?", 
					new Object[] { 
						kategorie, 
						formel, 
						mandant, 
						haushalt,
						haupttyp,
						untertyp,
						name });
			}
		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
			throw e;
		} finally {
			sql.close(rs);
		}
	}
}
