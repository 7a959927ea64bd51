/*
 * For each distinct mandant and each entry in etitypes, rebuilds the etipos positions of the
 * layouts "Standard" and "ohne Barcode". Each layout gets a bold @KOPF line at base y, and the
 * inserts follow after a delete of the existing rows. If an insert fails with an SQLException, the
 * error is logged and processing moves on to the next label type. Other exceptions, such as a
 * failed delete, still end execute. The mandant result set stays open during all updates and is
 * closed in finally.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConvertEtiketten5 {

	/**
	 * Positional rows. Index 0 is the type key, 2 the columns, 4 the paper width, 8 and 9 the
	 * margins, 10 the base y, 11 the x value, 12 the barcode size selector and 14 the column
	 * spacing. No other index is read here.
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
	 * Width = (paper width − both margins − (columns − 1) × spacing) / columns, rounded HALF_UP to
	 * 2 decimals. For L6105-20: 2100 − 70 − 70 = 1960, 1960 − 2 × 20 = 1920, 1920 / 3 = 640.00.
	 * Zero columns throws ArithmeticException.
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
					// The boxed table values are converted through strings so that BigDecimal can
					// parse them.
					BigDecimal etikettenBreite = getEtikettenBreite(new BigDecimal("" + etityp[4]), new BigDecimal("" + etityp[8]), new BigDecimal("" + etityp[9]), new BigDecimal("" + etityp[2]), new BigDecimal("" + etityp[14]));
					// Here the type name is also padded with B2Convert.fill to 20, like both
					// layout names. This delete sits outside the try, so an SQLException from it
					// ends the run.
					sql.executeUpdate("delete from etipos where mandant=? and haushalt=? and etityp=? and (etilay=? or etilay=?)", new Object[]{
							mandant, "0000", B2Convert.fill((String) etityp[0], 20), B2Convert.fill("Standard", 20), B2Convert.fill("ohne Barcode", 20)
					});

					// Covers the seven inserts for one label type. If one fails, the rows already
					// inserted for that type stay in place and the rest are skipped.
					try {
						// Header line at base y with no offset, in bold Arial 9, width as computed
						// above.
						sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
								"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
								mandant, "0000", etityp[0], "Standard", etityp[11], Integer.valueOf("" + etityp[10]), etikettenBreite, 1, "Arial", 9, true, false, false,
								"@KOPF"
						});
						// Barcode at base y + 70. Its size is 20 when index 12 is 99 and 22
						// otherwise.
						sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
								"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
								mandant, "0000", etityp[0], "Standard", etityp[11], Integer.valueOf("" + etityp[10]) + 70, etikettenBreite, 1, "Barcode", (Integer.valueOf("" + etityp[12]) == 99 ? 20 : 22), false, false, false, "@BARCODE"
						});
						// Repeats @BARCODE as plain Arial 8 text at base y + 100.
						sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
								"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
								mandant, "0000", etityp[0], "Standard", etityp[11], Integer.valueOf("" + etityp[10]) + 100, etikettenBreite, 1, "Arial", 8, false, false, false, "@BARCODE"
						});
						// Footer at base y + 145. It shows @FUSS when @DUPLIKAT has length 0 and
						// @DUPLIKAT otherwise.
						sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
								"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
								mandant, "0000", etityp[0], "Standard", etityp[11], Integer.valueOf("" + etityp[10]) + 145, etikettenBreite, 1, "Arial", 9, true, false, false, "(laenge(@DUPLIKAT)=0) ? @FUSS : @DUPLIKAT"
						});

						// The ohne Barcode layout starts with the same @KOPF header line at base
						// y.
						sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
								"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
								mandant, "0000", etityp[0], "ohne Barcode", etityp[11], Integer.valueOf("" + etityp[10]), etikettenBreite, 1, "Arial", 9, true, false, false, "@KOPF"
						});
						// Barcode value as bold Arial 13 text at base y + 80. For Zweckform 3666
						// that is 42 + 80 = 122.
						sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
								"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
								mandant, "0000", etityp[0], "ohne Barcode", etityp[11], Integer.valueOf("" + etityp[10]) + 80, etikettenBreite, 1, "Arial", 13, true, false, false, "@BARCODE"
						});
						// Same footer formula and position as the Standard layout.
						sql.executeUpdate("insert into etipos (mandant, haushalt, etityp, etilay, xpos, ypos, breite, ausrichtung, schrift, groesse, fett, kursiv, unterstrichen, formel) " +
								"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
								mandant, "0000", etityp[0], "ohne Barcode", etityp[11], Integer.valueOf("" + etityp[10]) + 145, etikettenBreite, 1, "Arial", 9, true, false, false, "(laenge(@DUPLIKAT)=0) ? @FUSS : @DUPLIKAT"
						});
					} catch (SQLException sqle) {
						// Logs at level 0 with the driver message. The enclosing loops then
						// continue with the next label type.
						B2Protocol.protocol(0, "Konvertierungsfehler ConvertEtiketten5: " + sqle.getMessage());
					}
				}
			}
		} finally {
			// The mandant cursor is closed even when a delete or a non-SQL exception ends the
			// loop.
			sql.close(rs);
		}
	}



}
