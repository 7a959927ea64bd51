/*
 * For every inventar row, joins its freeitemsdata chunks in lfdnr order, strips the surrounding
 * freeitems wrapper, compresses the text and writes it to freeitemsdata1 and freeitemsdata2 of
 * that same row. Rows with no chunks, or with only an empty wrapper, are not updated. A compressed
 * length over 500 is only logged, and the update still runs. The chunk query is closed for each
 * row before the update.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.Methods;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class ConvertFreeItems {
	
	public static void execute(final AbstractSql sql) throws Exception {
		ResultSet rsInv = sql.executeQuery("select mandant, haushalt, nummer from inventar", null);
		while(rsInv.next()) {
			String mandant = rsInv.getString(1);
			String haushalt = rsInv.getString(2);
			String nummer = rsInv.getString(3);
			StringBuffer dtaBuffer = new StringBuffer();
			ResultSet rsInvFi = sql.executeQuery(
					"select freeitems from freeitemsdata where mandant=? and haushalt=? and nummer=? order by lfdnr",
					new Object[] { mandant, haushalt, nummer });
			while(rsInvFi.next()) {
				String data = rsInvFi.getString(1);
				// Null chunks are skipped, so an entry with only null chunks ends up empty and is
				// not updated.
				if(data!=null) dtaBuffer.append(data);
			}
			sql.close(rsInvFi);
			String oldFreeItemsData = dtaBuffer.toString().trim();
			int oldLen = oldFreeItemsData.length();
			if(oldLen>0 && !oldFreeItemsData.equals("<freeitems></freeitems>")) {
				// Drops exactly 11 leading and 12 trailing characters, the lengths of
				// "<freeitems>" and "</freeitems>", so the trimmed text must begin and end with
				// those tags.
				oldFreeItemsData = oldFreeItemsData.substring(11,oldLen-12);
				String compressedXMLString = B2Utils.compress(oldFreeItemsData);
				if(compressedXMLString.length() > 500)
					B2Protocol.protocol(0, "ConvertFreeItems: "+nummer+" -> zuviele Freifelddaten");
				// The compressed string is passed to Methods.split with 2 and 255, and the first
				// two pieces go into the two columns.
				String[] xmlData = Methods.split(compressedXMLString, 2, 255);
				sql.executeUpdate(
						"update inventar set freeitemsdata1=?, freeitemsdata2=? where mandant=? and haushalt=? and nummer=?",
						new Object[] { xmlData[0], xmlData[1], mandant, haushalt, nummer });
			}
		}
		sql.close(rsInv);
	}
}
