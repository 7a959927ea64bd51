/*
 * For each distinct mandant and each entry in etitypes, rebuilds the etipos positions of the
 * layouts "Standard" and "ohne Barcode". It first deletes the rows of both layouts, then inserts
 * three Standard positions and two ohne Barcode positions. All of these share one width from
 * getEtikettenBreite, the x value from index 11 and a base y from index 10 plus a fixed offset per
 * line. The mandant cursor stays open while these updates run.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.halloServer.AbstractSql;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;

public class ConvertEtiketten4 {

	/**
	 * Rows are read by position. Index 0 is the etityp key, 2 the column count, 4 the paper width,
	 * 8 and 9 the left and right margins, 10 the base y, 11 the x value, 12 the barcode size
	 * selector and 14 the column spacing. No other index is read in this class, so the extra
	 * trailing value in the L6105-20 row has no effect.
	 */
	private static Object[][] etitypes = {
			{"Zweckform L4778-20", "Etiketten Zweckform L4778-20", 4, 12, 2100, 2970, 214, 215, 100, 100, 42, 0, 99, 1, 26, 0, true, -1, 0, 4 },
			{"Zweckform L4776-20", "Etiketten Zweckform L4776-20", 2, 6, 2100, 2970, 214, 214, 95, 95, 140, 0, 99, 1, 0, 0, true, -1, 0, 3 },
			{"Zweckform L6009", "Etiketten Zweckform L6009", 4, 12, 2100, 2970, 214, 215, 100, 100, 42, 0, 99, 1, 26, 0, true, -1, 0, 4 },
			{"Zweckform L6140", "Etiketten Zweckform L6140", 4, 10, 2100, 2970, 214, 215, 110, 95, 60, 0, 99, 1, 26, 0, true, -1, 0, 4 },
			{"Zweckform L6145", "Etiketten Zweckform L6145", 4, 10, 2100, 2970, 214, 215, 110, 95, 60, 0, 99, 1, 26, 0, true, -1, 0, 4 },
			{"Zweckform L6105-20", "Etiketten Zweckform L6105-20", 3, 9, 2100, 2970, 150, 170, 70, 70, 90, 0, 99, 1, 20, 0, true, -1, 0, 4, 3},
			{"Zweckform 3666", "Etiketten Zweckform 3666", 5, 13, 2100, 2970, 110, 100, 110, 100, 42, 0, 99, 1, 1, 0, true, -1, 0, 4 },
			{"Brewes LD 5221SF", "Etiketten Brewes LD 5221SF", 4, 14, 2100, 2970, 7, 7, 4, 4, 32, 1, 99, 1, 2, 1, true, 480, 0, 4},
			{"Brother TZ-S251", "Etiketten TZ-S251 für Brother", 1, 1, 500, 240, 0, 7, 19, 20, 62, 0, 100, 0, 0, 0, true, -1, 0, 4}
	};

	/**
	 * Width per label = (paper width − left margin − right margin − (columns − 1) × column
	 * spacing) / columns, rounded HALF_UP to 2 decimals. For L4778-20: 2100 − 100 − 100 = 1900,
	 * 1900 − 3 × 26 = 1822, 1822 / 4 = 455.50. A column count of 0 makes divide throw
	 * ArithmeticException.
	 */
	private static BigDecimal getEtikettenBreite(
			BigDecimal papierbreite,
			BigDecimal papierrandlinks,
			BigDecimal papierrandrechts,
			BigDecimal anzahlspalten,
			BigDecimal etikettenspaltenabstand) throws Exception {

		BigDecimal nutzbreite = papierbreite.subtract(papierrandlinks).subtract(papierrandrechts);
		BigDecimal summeEtikettenBreite = nutzbreite.subtract(anzahlspalten.subtract(new BigDecimal("1")).multiply(etikettenspaltenabstand));
		return summeEtikettenBreite.divide(anzahlspalten, 2, RoundingMode.HALF_UP);
	}

	public static void execute(AbstractSql sql) throws Exception {

		ResultSet rs = sql.executeQuery("select distinct mandant from mandanten", null);
		try {
			while (rs.next()) {
				String mandant = rs.getString(1);

				for (Object[] etityp: etitypes) {

					// The table holds boxed numbers, so each one is turned into a string before it
					// becomes a BigDecimal.
					BigDecimal etikettenBreite = getEtikettenBreite(new BigDecimal("" + etityp[4]), new BigDecimal("" + etityp[8]), new BigDecimal("" + etityp[9]), new BigDecimal("" + etityp[2]), new BigDecimal("" + etityp[14]));

					// Clears both layouts for this mandant and label type before the inserts. The
					// layout names pass through B2Convert.fill with length 20; the type name is
					// bound unchanged.
					sql.executeUpdate("delete from etipos where mandant=? and haushalt=? and etityp=? and (etilay=? or etilay=?)", new Object[]{
							mandant, "0000", etityp[0], B2Convert.fill("Standard", 20), B2Convert.fill("ohne Barcode", 20)
					});

					// Barcode line at base y + 70. Its size is 20 when index 12 is 99 and 22
					// otherwise, so Brother TZ-S251 (100) gets 22.
					sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
							"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
							mandant, "0000", etityp[0], "Standard", etityp[11], Integer.valueOf("" + etityp[10]) + 70, etikettenBreite, 1, "Barcode", (Integer.valueOf("" + etityp[12]) == 99 ? 20 : 22), false, false, false, "@BARCODE"
					});
					// Prints the @BARCODE value again in plain Arial 8 at base y + 100.
					sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
							"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
							mandant, "0000", etityp[0], "Standard", etityp[11], Integer.valueOf("" + etityp[10]) + 100, etikettenBreite, 1, "Arial", 8, false, false, false, "@BARCODE"
					});
					// Bold Arial 9 line at base y + 145. The formula shows @FUSS when @DUPLIKAT is
					// empty and @DUPLIKAT otherwise.
					sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
							"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
							mandant, "0000", etityp[0], "Standard", etityp[11], Integer.valueOf("" + etityp[10]) + 145, etikettenBreite, 1, "Arial", 9, true, false, false, "(laenge(@DUPLIKAT)=0) ? @FUSS : @DUPLIKAT"
					});

					// The ohne Barcode layout shows @BARCODE as bold Arial 13 text at base y + 80.
					// For L4778-20 that is 42 + 80 = 122.
					sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
							"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
							mandant, "0000", etityp[0], "ohne Barcode", etityp[11], Integer.valueOf("" + etityp[10]) + 80, etikettenBreite, 1, "Arial", 13, true, false, false, "@BARCODE"
					});
					sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
							"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
							mandant, "0000", etityp[0], "ohne Barcode", etityp[11], Integer.valueOf("" + etityp[10]) + 145, etikettenBreite, 1, "Arial", 9, true, false, false, "(laenge(@DUPLIKAT)=0) ? @FUSS : @DUPLIKAT"
					});
				}
			}
		} finally {
			// Closes the mandant cursor whether the loop ends normally or an update throws.
			sql.close(rs);
		}
	}

}
