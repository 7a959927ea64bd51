/*
 * For every distinct mandant, adds two fixed label layouts under haushalt "0000": "@Datei" (file
 * output) and "@Zebra" (Zebra printer). Each layout gets a paplayout row with all dimensions zero
 * and a matching "Standard" row in etibesch. getAllMandanten collects all mandanten first, so the
 * inserts run only after its result set is closed. An exception from any insert leaves execute at
 * once, and no later mandant is processed.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ConvertEtiketten2 {

	/**
	 * Uses GROUP BY so each mandant appears once in the list. The finally block closes the result
	 * set even if reading a row throws.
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
			// The paplayout row is written before the etibesch row that uses the same mandant,
			// haushalt and paplayout key "@Datei". Orientation is "H".
			sql.executeUpdate("insert into paplayout (mandant, haushalt, paplayout, bezeichnung, papierbreite, papierhoehe, " +
				"papierausrichtung, papierrandoben, papierrandunten, papierrandlinks, papierrandrechts, " +
				"anzahlspalten, anzahlzeilen, etikettenzeilenabstand, etikettenspaltenabstand, veraenderbar) " +
				"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
					actMandant, "0000", "@Datei", "Dateiausgabe", 0, 0, "H", 0, 0, 0, 0, 0, 0,
					0, 0, 0
				});
			// The file-output layout sets both invetikett and raumetikett to 1, and veraenderbar
			// to 0.
			sql.executeUpdate("insert into etibesch (mandant, haushalt, paplayout, etibesch, bezeichnung, invetikett, raumetikett, veraenderbar) " +
				"VALUES(?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
					actMandant, "0000", "@Datei", "Standard", "Dateiausgabe", 1, 1, 0
				});
			sql.executeUpdate("insert into paplayout (mandant, haushalt, paplayout, bezeichnung, papierbreite, papierhoehe, " +
				"papierausrichtung, papierrandoben, papierrandunten, papierrandlinks, papierrandrechts, " +
				"anzahlspalten, anzahlzeilen, etikettenzeilenabstand, etikettenspaltenabstand, veraenderbar) " +
				"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
					actMandant, "0000", "@Zebra", "Zebra-Drucker", 0, 0, "H", 0, 0, 0, 0, 0, 0,
					0, 0, 0
				});
			// Unlike the file-output layout, the Zebra layout sets raumetikett to 0.
			sql.executeUpdate("insert into etibesch (mandant, haushalt, paplayout, etibesch, bezeichnung, invetikett, raumetikett, veraenderbar) " +
				"VALUES(?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
					actMandant, "0000", "@Zebra", "Standard", "Zebra-Drucker", 1, 0, 0
				});
		}
	}

}
