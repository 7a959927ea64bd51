/*
 * Seeds every mandant with a fixed set of label paper layouts and two label descriptions per
 * layout. execute reads the distinct mandant values and, for each one, walks the etitypes table.
 * For each layout it inserts one paplayout row, an etibesch "Standard" with three etipos positions
 * (barcode, number, duplicate line) and an etibesch "ohne Barcode" with two positions. Every
 * position takes its width from getEtikettenBreite and its y value as an offset from the layout's
 * top margin, and all rows use haushalt "0000".
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Kai.client.barcodes.DruckerTyp;
import de.ixnovo.halloServer.AbstractSql;

import java.math.BigDecimal;
import java.sql.ResultSet;

/**
 * Erstellt Standard-Etikettenpapierlayouts und -etiketten.
 */
public class ConvertEtiketten {
	/**
	 * Each row is read by index: 0 layout name, 1 description, 2 columns, 3 rows, 4 and 5 paper
	 * width and height, 6 to 9 top, bottom, left and right margin, 12 picks the barcode font size,
	 * 13 orientation, 14 and 15 column and row gap, 19 the DruckerTyp that sets invetikett or
	 * raumetikett. The other indices are not read here, so the L6105-20 row counts only as an
	 * inventory label.
	 */
	private static Object[][] etitypes = { //
			{"Zweckform L4778-20", "Etiketten Zweckform L4778-20", 4, 12, 2100, 2970, 214, 215, 100, 100, 42, 0, 99, 1, 26, 0, true, -1, DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE}, //
			{"Zweckform L4776-20", "Etiketten Zweckform L4776-20", 2, 6, 2100, 2970, 214, 214, 95, 95, 140, 0, 99, 1, 0, 0, true, -1, DruckerTyp.DRUCKER, DruckerTyp.RAUMBARCODE}, //
			{"Zweckform L6009", "Etiketten Zweckform L6009", 4, 12, 2100, 2970, 214, 215, 100, 100, 42, 0, 99, 1, 26, 0, true, -1, DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE}, //
			{"Zweckform L6140", "Etiketten Zweckform L6140", 4, 10, 2100, 2970, 214, 215, 110, 95, 60, 0, 99, 1, 26, 0, true, -1, DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE }, //
			{"Zweckform L6145", "Etiketten Zweckform L6145", 4, 10, 2100, 2970, 214, 215, 110, 95, 60, 0, 99, 1, 26, 0, true, -1, DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE }, //
			{"Zweckform L6105-20", "Etiketten Zweckform L6105-20", 3, 9, 2100, 2970, 150, 170, 70, 70, 90, 0, 99, 1, 20, 0, true, -1, DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE, DruckerTyp.RAUMBARCODE}, //
			{"Zweckform 3666", "Etiketten Zweckform 3666", 5, 13, 2100, 2970, 110, 100, 110, 100, 42, 0, 99, 1, 1, 0, true, -1, DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE}, //
			{"Brewes LD 5221SF", "Etiketten Brewes LD 5221SF", 4, 14, 2100, 2970, 7, 7, 4, 4, 32, 1, 99, 1, 2, 1, true, 480, DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE}, //
			{"Brother TZ-S251", "Etiketten TZ-S251 für Brother", 1, 1, 500, 240, 0, 7, 19, 20, 62, 0, 100, 0, 0, 0, true, -1, DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE} //
	};

	/**
	 * Splits the printable width evenly across the columns. It takes the paper width, subtracts
	 * both side margins and one gap between each pair of neighbouring columns, and divides by the
	 * column count to two decimals with ROUND_HALF_DOWN. For L4778-20: 2100 - 100 - 100 = 1900,
	 * minus 3 * 26 gives 1822, and divided by 4 gives 455.50. A column count of zero would throw
	 * ArithmeticException.
	 */
	private static BigDecimal getEtikettenBreite(
		BigDecimal papierbreite,
		BigDecimal papierrandlinks,
		BigDecimal papierrandrechts,
		BigDecimal anzahlspalten,
		BigDecimal etikettenspaltenabstand
	) throws Exception {
		// Etikettenbreite berechnen
		BigDecimal nutzbreite = papierbreite.subtract(papierrandlinks).subtract(papierrandrechts);
		BigDecimal summeEtikettenBreite = nutzbreite.subtract(anzahlspalten.subtract(new BigDecimal(1)).multiply(etikettenspaltenabstand));
		return summeEtikettenBreite.divide(anzahlspalten, 2, BigDecimal.ROUND_HALF_DOWN);
	}

	public static void execute(AbstractSql sql) throws Exception {
		// Mandanten
		ResultSet rs = sql.executeQuery("select distinct mandant from mandanten", null);
		// The ResultSet stays open while all inserts run and is closed in the finally block, also
		// when an insert throws.
		try {
			// für alle Mandanten
			while(rs.next()) {
				String mandant = rs.getString(1);
				
				// für alle Etikettentypen
				for(Object[] etityp: etitypes) {
					// Each cell is turned into a string first, so every boxed number reaches the
					// BigDecimal(String) constructor.
					BigDecimal etikettenBreite = getEtikettenBreite(
							new BigDecimal("" + etityp[4]),
							new BigDecimal("" + etityp[8]),
							new BigDecimal("" + etityp[9]),
							new BigDecimal("" + etityp[2]),
							new BigDecimal("" + etityp[14]));
					
					// paplayout
					sql.executeUpdate(
						"insert into paplayout (mandant, haushalt, paplayout, bezeichnung, anzahlspalten, anzahlzeilen, papierbreite, papierhoehe, papierrandoben, papierrandunten, papierrandlinks, papierrandrechts, papierausrichtung, etikettenspaltenabstand, etikettenzeilenabstand) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{mandant, "0000", etityp[0], etityp[1], etityp[2], etityp[3], etityp[4], etityp[5], etityp[6], etityp[7], etityp[8], etityp[9], etityp[13], etityp[14], etityp[15]}
					);
					
					// etibesch
					sql.executeUpdate(
						"insert into etibesch (mandant, haushalt,paplayout, etibesch, bezeichnung, invetikett, raumetikett) values(?, ?, ?, ?, ?, ?, ?)",
						new Object[]{mandant, "0000", etityp[0], "Standard", "Etikett mit Barcode", etityp[19].equals(DruckerTyp.INVENTARBARCODE), etityp[19].equals(DruckerTyp.RAUMBARCODE)}
					);
					
					// Barcode
					int barcodeY = Integer.valueOf("" + etityp[6]);
					// Vertical positions are offsets from the top margin. For L4778-20, with a top
					// margin of 214, the barcode sits at 284, the number at 314 and the duplicate
					// line at 359. The font size is 20 when index 12 is 99 and 22 otherwise.
					sql.executeUpdate(
						"insert into etipos (mandant, haushalt, paplayout, etibesch, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{mandant, "0000", etityp[0], "Standard", etityp[8],                               barcodeY + 70,  etikettenBreite, 1, "Barcode", Integer.valueOf("" + etityp[12]) == 99 ? 20 : 22, false, false, false, "@BARCODE"}
					);
					
					// invnummer
					sql.executeUpdate(
						"insert into etipos (mandant, haushalt, paplayout, etibesch, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{mandant, "0000", etityp[0], "Standard", etityp[8],                               barcodeY + 100, etikettenBreite, 1, "Arial", 8, false, false, false, "@BARCODE"}
					);
					
					// Duplikat
					sql.executeUpdate(
						"insert into etipos (mandant, haushalt, paplayout, etibesch, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{mandant, "0000", etityp[0], "Standard", etityp[8],                               barcodeY + 145, etikettenBreite, 1, "Arial", 9, true,  false, false, "(laenge(@DUPLIKAT)=0) ? @FUSS : @DUPLIKAT"}
					);

					// etibesch
					sql.executeUpdate(
						"insert into etibesch (mandant, haushalt,paplayout, etibesch, bezeichnung, invetikett, raumetikett) values(?, ?, ?, ?, ?, ?, ?)",
						new Object[]{mandant, "0000", etityp[0], "ohne Barcode", "Etikett ohne Barcode", etityp[19].equals(DruckerTyp.INVENTARBARCODE), etityp[19].equals(DruckerTyp.RAUMBARCODE)}
					);
					
					// invnummer
					sql.executeUpdate(
						"insert into etipos (mandant, haushalt, paplayout, etibesch, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{mandant, "0000", etityp[0], "ohne Barcode", etityp[8],                               barcodeY + 80, etikettenBreite, 1, "Arial", 13, true,  false, false, "@BARCODE"}
					);
					
					// Duplikat
					sql.executeUpdate(
						"insert into etipos (mandant, haushalt, paplayout, etibesch, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{mandant, "0000", etityp[0], "ohne Barcode", etityp[8],                               barcodeY + 145, etikettenBreite, 1, "Arial", 9, true,  false, false, "(laenge(@DUPLIKAT)=0) ? @FUSS : @DUPLIKAT"}
					);
				}
			}
		} finally {
			sql.close(rs);
		}
	}
}
