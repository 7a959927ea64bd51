/*
 * Normalizes stored movement values. Numeric free-item definitions of rubriks marked bewegung=1
 * are loaded into a map keyed by mandant, haushalt, rubrik and name, each with a
 * B2DataElementDecimalItem built from its format settings. Every bewcolvalue row is then parsed
 * with the item for its key, falling back to the "0000" haushalt, and rewritten with
 * toCompareString. Rows without an item, or that fail to parse, are logged as severe and left
 * unchanged.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

public class ConvertBewegungen {

	/**
	 * The '|' separators keep keys distinct. For example, "01","0001","R","X" yields
	 * "01|0001|R|X|" rather than a plain concatenation that another split of the same text could
	 * also produce.
	 */
	private static String createKey(String mandant, String buckr, String rubrik, String name) {
		StringBuilder sb = new StringBuilder();
		sb.append(mandant).append('|');
		sb.append(buckr).append('|');
		sb.append(rubrik).append('|');
		sb.append(name).append('|');
		return sb.toString();
	}

	public static void execute(AbstractSql sql) throws Throwable {
		try {
			B2DataElementDecimalItem d;
			String mandant, buckr, rubrik, name, value;
			int withleadingzeroes, blankwhenzeroes, len, scale, withthousandseparator, withsign;

			// RUBRIK AUS FREEITEMSDEF ERMITTELN
			Map<String, B2DataElementDecimalItem> converterMap = new TreeMap<String, B2DataElementDecimalItem>();
			// The join also accepts rubriks defined at haushalt "0000". A later row with the same
			// key replaces the earlier item.
			ResultSet rsFid = sql.executeQuery("select f.mandant, f.haushalt, f.rubrik, f.name, f.len, f.scale, f.withthousandseparator, f.withleadingzeroes, f.blankwhenzeroes, f.withsign from freeitemsdef f left join rubrik r on f.mandant=r.mandant and (f.haushalt=r.haushalt or r.haushalt='0000') and f.rubrik=r.rubrik where r.bewegung=1 and f.datatyp='Zahlen'", null);
			try {
				while (rsFid.next()) {
					mandant = rsFid.getString(1);
					buckr = rsFid.getString(2);
					rubrik = rsFid.getString(3);
					name = rsFid.getString(4);
					len = rsFid.getInt(5);
					scale = rsFid.getInt(6);
					withthousandseparator = rsFid.getInt(7);
					withleadingzeroes = rsFid.getInt(8);
					blankwhenzeroes = rsFid.getInt(9);
					withsign = rsFid.getInt(10);
					converterMap.put(createKey(mandant, buckr, rubrik, name),
							new B2DataElementDecimalItem(len, scale, withsign,
							withthousandseparator==1,
							withleadingzeroes==1,
							blankwhenzeroes==1)
							);
				}
			} finally {
				sql.close(rsFid);
			}

			// *** BEWEGUNGEN (ALT: BEWCOLVALUE) ***
			Long id;
			String actKey;
			ResultSet rs = sql.executeQuery("select id, mandant, haushalt, rubrik, name, value from bewcolvalue", null);
			try {
				while (rs.next()) {
					id = rs.getLong(1);
					mandant = rs.getString(2);
					buckr = rs.getString(3);
					rubrik = rs.getString(4);
					name = rs.getString(5);
					value = rs.getString(6);
					actKey = createKey(mandant, buckr, rubrik, name);
					// Looks up the exact haushalt first, then falls back to the shared "0000"
					// definition.
					d = converterMap.get(actKey);
					if (d==null) {
						actKey = createKey(mandant, "0000", rubrik, name);
						d = converterMap.get(actKey);
					}
					if (d!=null) {
						try {
							// One item per key is reused for every matching row;
							// fromExternalString overwrites its value before each update.
							d.fromExternalString(value);
							sql.executeUpdate("update bewcolvalue set value=? where id=?", new Object[] { d.toCompareString(), id });
						} catch (Exception e) {
							B2Protocol.getInstance().severe("ConvertBewegungen: ["+actKey+"] -> "+value+":"+e.getMessage());
						}
					} else {
						B2Protocol.getInstance().severe("KEINE KONVERTIERUNG FUER: "+actKey);
					}
				}
			} finally {
				sql.close(rs);
			}
		} catch (Exception e) {
			throw B2Protocol.getInstance().error(e);
		}
	}

}
