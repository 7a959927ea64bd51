/*
 * Splits the aanlkey and panlkey text of each inventar row into an application id and one or two
 * booking parts, and stores them in separate columns. Only rows with a non-blank key in at least
 * one of the two columns are read, and each row is updated by mandant, haushalt and nummer. For
 * each key the first four characters become the id. For keys starting with vmto, kirp or kirb,
 * characters 4 to 15 and 16 to 20 become the two parts. For any other key, all text after the id
 * goes into the first part.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class ConvertInventarAnlbu {

	public static void execute(final AbstractSql sql) throws Exception {
		ResultSet rsInv = null;
		try {
			// On Oracle the query compares against a literal of spaces; other databases compare
			// against an empty literal.
			if(sql.getDataBaseType().equals("Oracle"))
				rsInv = sql.executeQuery("select mandant,haushalt,nummer,aanlkey,panlkey from inventar where aanlkey<>'                                ' or panlkey<>'                                '",null);
			else
				rsInv = sql.executeQuery("select mandant,haushalt,nummer,aanlkey,panlkey from inventar where aanlkey<>'' or panlkey<>''",null);
			while(rsInv.next()) {
				String mandant=rsInv.getString(1);
				String haushalt=rsInv.getString(2);
				String invNummer=rsInv.getString(3);
				String aanlkey=rsInv.getString(4);
				String panlkey=rsInv.getString(5);
				String noaAnlBu = "";
				String nopAnlBu = "";
				String aApplid = "";
				String aAnlbu01 = "";
				String aAnlbu02 = "";
				String pApplid = "";
				String pAnlbu01 = "";
				String pAnlbu02 = "";
				// A blank key leaves its id and both parts empty.
				if(aanlkey.trim().length()>0) {
					aApplid = aanlkey.substring(0, 4);
					if(aanlkey.startsWith("vmto")) {
						// Parts are set only when the key is long enough: length 21 fills both
						// parts, while length 16 to 20 fills only the first.
						if(aanlkey.length()>15) aAnlbu01 = aanlkey.substring(4, 16);
						if(aanlkey.length()>20) aAnlbu02 = aanlkey.substring(16, 21);
					} else
						if(aanlkey.startsWith("kirp") || aanlkey.startsWith("kirb")) {
						if(aanlkey.length()>15) aAnlbu01 = aanlkey.substring(4, 16);
						if(aanlkey.length()>20) aAnlbu02 = aanlkey.substring(16, 21);
					} else {
						aAnlbu01 = aanlkey.substring(4);
						aAnlbu02 = "";
					}
				}
				if(panlkey.trim().length()>0) {
					pApplid = panlkey.substring(0, 4);
					if(panlkey.startsWith("vmto")) {
						if(panlkey.length()>15) pAnlbu01 = panlkey.substring(4, 16);
						if(panlkey.length()>20) pAnlbu02 = panlkey.substring(16, 21);
					} else
						if(panlkey.startsWith("kirp") || panlkey.startsWith("kirb")) {
						if(panlkey.length()>15) pAnlbu01 = panlkey.substring(4, 16);
						if(panlkey.length()>20) pAnlbu02 = panlkey.substring(16, 21);
					} else {
						pAnlbu01 = panlkey.substring(4);
						pAnlbu02 = "";
					}
				}
				// Both parts are trimmed before storing, and noaanlbu and nopanlbu are always
				// written as empty text.
				sql.executeUpdate("update inventar set aapplid=?,aanlbu01=?,aanlbu02=?,noaanlbu=?,papplid=?,panlbu01=?,panlbu02=?,nopanlbu=? where mandant=? and haushalt=? and nummer=?",
								  new Object[]{
									aApplid,
									aAnlbu01.trim(),
									aAnlbu02.trim(),
									noaAnlBu,
									pApplid,
									pAnlbu01.trim(),
									pAnlbu02.trim(),
									nopAnlBu,
									mandant,haushalt,invNummer});
			}
		}
		catch(Exception e){
			// The error is logged and then rethrown, so the caller still sees the failure.
			B2Protocol.getInstance().error(e);
			throw e;
		}
		finally {
			sql.close(rsInv);
		}
	}
}
