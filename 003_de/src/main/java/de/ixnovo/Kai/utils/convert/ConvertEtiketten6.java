/*
 * For every distinct mandant, adds a "@Hotfolder" label type to etityp and its "Standard" layout
 * to etilay, both under haushalt "0000". All paper dimensions and counts are zero and orientation
 * is "H". The mandant list is read completely before any insert runs. Any failed insert ends
 * execute.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ConvertEtiketten6 {

	/**
	 * GROUP BY makes each mandant appear once. The result set is closed in finally before the list
	 * is returned.
	 */
	private static List<String> getAllMandanten(AbstractSql sql) throws Exception {
		ArrayList<String> mandantenList = new ArrayList<>();
		ResultSet rs = sql.executeQuery("SELECT mandant from mandanten group by (mandant)", null);
		try {
			while (rs.next()) {
				String mandant = rs.getString("mandant");
				mandantenList.add(mandant);
			}
		} finally {
			sql.close(rs);
		}
		return mandantenList;
	}

	public static void execute(AbstractSql sql) throws Exception {
		List<String> mandanten = getAllMandanten(sql);
		for (String actMandant:mandanten) {
			// The type row is inserted before the layout row, which refers to the same etityp key.
			sql.executeUpdate("insert into etityp (mandant, haushalt, etityp, bezeichnung, papierbreite, papierhoehe, " +
					"papierausrichtung, papierrandoben, papierrandunten, papierrandlinks, papierrandrechts, " +
					"anzahlspalten, anzahlzeilen, etikettenzeilenabstand, etikettenspaltenabstand, veraenderbar) " +
					"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
					actMandant, "0000", "@Hotfolder", "Hotfolder", 0, 0, "H", 0, 0, 0, 0, 0, 0,
					0, 0, 0
			});
			// The Standard layout sets invetikett and raumetikett to 1 and veraenderbar to 0.
			sql.executeUpdate("insert into etilay (mandant, haushalt, etityp, etilay, bezeichnung, invetikett, raumetikett, veraenderbar) " +
					"VALUES(?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
					actMandant, "0000", "@Hotfolder", "Standard", "Hotfolder", 1, 1, 0
			});
		}
	}

}
