package de.ixnovo.Kai;

import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * Caches table rows read from the "tabellen" table; each thread has its own cache, so entries are
 * never shared or invalidated across threads.
 */
public class Application extends AbstractApplication implements B3MessageListener {
	private AbstractSql sql;
	
	private ThreadLocal<Map<String, Map<String, DtaTabellen>>> tabCacheThreadLocal = new ThreadLocal<Map<String, Map<String, DtaTabellen>>>();

	/**
	 * Joins the trimmed key parts with "-", skipping empty ones after key1; for example key1 "A",
	 * key2 "", key3 "C" gives "A-C".
	 */
	private String getTabellenName(DtaTabellenPKey pKey) {
		String key1 = pKey.key1.toString().trim();
		String key2 = pKey.key2.toString().trim();
		String key3 = pKey.key3.toString().trim();
		String key4 = pKey.key4.toString().trim();
		String key5 = pKey.key5.toString().trim();
		String key6 = pKey.key6.toString().trim();
		String tabName = key1;
		tabName += (key2.length() > 0) ? "-" + key2 : "";
		tabName += (key3.length() > 0) ? "-" + key3 : "";
		tabName += (key4.length() > 0) ? "-" + key4 : "";
		tabName += (key5.length() > 0) ? "-" + key5 : "";
		tabName += (key6.length() > 0) ? "-" + key6 : "";
		return tabName;
	}

	/**
	 * liefert den Schlüssel der vorhergehenden Tabellenebene (der letzte belegte
	 * Schlüsselteil entfällt), oder null, wenn key1 oder key2 leer ist
	 */
	private DtaTabellenPKey getTabellenKeyBefore(DtaTabellenPKey pKey) {
		// Only a key with at least key1 and key2 filled has a level above it.
		if (pKey.key2.isContentEmpty() || pKey.key1.isContentEmpty())
			return null;
		DtaTabellenPKey result = new DtaTabellenPKey();
		result.manHH.copyFrom(pKey.manHH);
		result.key1.copyFrom(pKey.key1);
		// A part is copied only if the part after it is filled, so the last filled part is
		// dropped; for keys A, B, C the result is A, B.
		if (!pKey.key3.isContentEmpty())
			result.key2.copyFrom(pKey.key2);
		if (!pKey.key4.isContentEmpty())
			result.key3.copyFrom(pKey.key3);
		if (!pKey.key5.isContentEmpty())
			result.key4.copyFrom(pKey.key4);
		if (!pKey.key6.isContentEmpty())
			result.key5.copyFrom(pKey.key5);

		return result;
	}

	public DtaTabellen getTabelle(String mandant, String haushalt, String key1, String key2, String key3, String key4,
			String key5, String key6) throws Exception {
		DtaTabellen result = null;
		DtaTabellen dtaTabellen = new DtaTabellen();
		dtaTabellen.pKey.manHH.mandant.setContent(mandant);
		dtaTabellen.pKey.manHH.haushalt.setContent(haushalt);
		Map<String, DtaTabellen> tabellenMap = null;

		Map<String, Map<String, DtaTabellen>> tabCache = tabCacheThreadLocal.get();
		if (tabCache == null) {
			tabCacheThreadLocal.set(tabCache = new TreeMap<String, Map<String, DtaTabellen>>());
		} else {
			// Here the key is filled only up to the level before the requested one, so all tables
			// under the same parent share one inner map.
			if (key2.trim().length() > 0)
				dtaTabellen.pKey.key1.fromExternalString(key1);
			if (key3.trim().length() > 0)
				dtaTabellen.pKey.key2.fromExternalString(key2);
			if (key4.trim().length() > 0)
				dtaTabellen.pKey.key3.fromExternalString(key3);
			if (key5.trim().length() > 0)
				dtaTabellen.pKey.key4.fromExternalString(key4);
			if (key6.trim().length() > 0)
				dtaTabellen.pKey.key5.fromExternalString(key5);
			tabellenMap = tabCache.get(dtaTabellen.getBucKr() + dtaTabellen.pKey.key1.toString() + dtaTabellen.pKey.key2.toString() + dtaTabellen.pKey.key3.toString() + dtaTabellen.pKey.key4.toString() + dtaTabellen.pKey.key5.toString() + dtaTabellen.pKey.key6.toString());
		}
		// On the first call of a thread the parent key is not set yet, so the inner map is stored
		// under a key holding only getBucKr().
		if (tabellenMap == null)
			tabCache.put(dtaTabellen.getBucKr() + dtaTabellen.pKey.key1.toString() + dtaTabellen.pKey.key2.toString() + dtaTabellen.pKey.key3.toString() + dtaTabellen.pKey.key4.toString() + dtaTabellen.pKey.key5.toString() + dtaTabellen.pKey.key6.toString(), tabellenMap = new TreeMap<String, DtaTabellen>());
		
		// The full key is set only after the inner map is chosen, because the cache key above must
		// not include the last filled part.
		dtaTabellen.pKey.key1.fromExternalString(key1);
		dtaTabellen.pKey.key2.fromExternalString(key2);
		dtaTabellen.pKey.key3.fromExternalString(key3);
		dtaTabellen.pKey.key4.fromExternalString(key4);
		dtaTabellen.pKey.key5.fromExternalString(key5);
		dtaTabellen.pKey.key6.fromExternalString(key6);

		result = tabellenMap.get(getTabellenMapKey(dtaTabellen.pKey));
		if (result == null) {
			String where = Methods.getBucKrWhere("", haushalt, true, false);
			/* no cache */
			ResultSet rs = sql.executeQuery(
					"select " + dtaTabellen.getSelectString() + "from tabellen"
							+ " where mandant=? " + where+ " and key1=? and key2=? and key3=? and key4=? and key5=? and key6=? "
							+ sql.getSelectSuffix("mandant, haushalt, key1, key2, key3, key4, key5, key6", 0),
					new Object[] { dtaTabellen.pKey.manHH.mandant, dtaTabellen.pKey.key1, dtaTabellen.pKey.key2,
							dtaTabellen.pKey.key3, dtaTabellen.pKey.key4, dtaTabellen.pKey.key5,
							dtaTabellen.pKey.key6 });
			boolean found = false;
			try {
				result = new DtaTabellen();
				// If several rows match, the last one read is kept.
				while (rs.next()) {
					result.setContent(rs);
					found = true;
				}
				// A miss is not cached, so a missing table is queried again on every call.
				if (!found) {
					return null;
				}
				// The row may come from another haushalt matched by the where clause, so it is
				// stored and returned as the requested one.
				result.pKey.manHH.haushalt.setContent(haushalt); //wir setzen den Haushalt auf den angeforderten
				tabellenMap.put(getTabellenMapKey(result.pKey), result);
			} finally {
				sql.close(rs);
			}
			return result;
		} else
			return result;
	}

}
