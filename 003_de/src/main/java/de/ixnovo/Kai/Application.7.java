package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.cache.TabellenCache;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaMeldeClientConfig;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.data.DtaUser;
import de.ixnovo.Kai.utils.TableKeyKonverterInfo;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Application extends AbstractApplication implements B3MessageListener {
	
	public static final String TABELLEN_CACHENAME = TabellenCache.class.getSimpleName();
	
	private AbstractSql sql;
	
	private B2DataElementItem[] getSearchKeyArray(
			B2DataElementKeyItem key1,
			B2DataElementKeyItem key2,
			B2DataElementKeyItem key3,
			B2DataElementKeyItem key4,
			B2DataElementKeyItem key5,
			B2DataElementKeyItem key6) {
		B2DataElementItem [] searchArray = null;
		// Keys are taken in order up to the first empty one; later keys are ignored even if
		// filled. key1 is always included, even when it is empty.
		if (key2.isContentEmpty()) {
			searchArray = new B2DataElementItem[] { key1 };
		} else if (key3.isContentEmpty()) {
			searchArray = new B2DataElementItem[] { key1, key2 };
		} else if (key4.isContentEmpty()) {
			searchArray = new B2DataElementItem[] { key1, key2, key3 };
		} else if (key5.isContentEmpty()) {
			searchArray = new B2DataElementItem[] { key1, key2, key3, key4 };
		} else if (key6.isContentEmpty()) {
			searchArray = new B2DataElementItem[] { key1, key2, key3, key4, key5 };
		} else {
			searchArray = new B2DataElementItem[] { key1, key2, key3, key4, key5, key6 };
		}	
		return searchArray;
	}
	
	private DtaTabellenPKey getValidTableKeyValue(AbstractSql sql, TableKeyKonverterInfo tkki, DtaTabellenPKey tabellenPKey, boolean mitKindern) throws Exception {		
		// If the key does not fit this converter, the previous converter in the chain is tried.
		// When there is none, the key is returned unchanged.
		if (!tkki.isKeyValid(tabellenPKey)) {
			if (tkki.getBeforeKey() == null) {
				return tabellenPKey;
			} else {
				return getValidTableKeyValue(sql, Const.TABELLE_KEY1_NAMES.get(tkki.getBeforeKey()), tabellenPKey, mitKindern);
			}
		}
		// The result starts as a copy, so the passed key is never modified. Only the fields named
		// in the converter rules are overwritten below.
		DtaTabellenPKey result = (DtaTabellenPKey)tabellenPKey.clone();
		B3DataGroupItem groupItem = (B3DataGroupItem)tkki.getDestinationClass().getDeclaredConstructor().newInstance();
		for (Map.Entry<String, String> entry:tkki.getConverterRules().entrySet()) {
			B2DataItem sourceItem = tabellenPKey.deepSearchItemByName(entry.getKey());
			B2DataItem destinationItem = groupItem.deepSearchItemByName(entry.getValue());
			destinationItem.copyFrom(sourceItem);
		}
		B3DataGroupItem sqlGroupItem = (B3DataGroupItem)groupItem.clone();
		// Mandant and haushalt are removed from the generated where clause because they are bound
		// separately, through the mandant parameter and the buckr condition.
		Methods.deRegister(sqlGroupItem, "mandant");
		Methods.deRegister(sqlGroupItem, "haushalt");
		String where = Methods.getBucKrWhere("", tabellenPKey.manHH.haushalt.toString(), tkki.isMitVaeter(), mitKindern);
		String where2 = sqlGroupItem.getWhereString().toString();
		if (where2.trim().length()>0) {
			where += " and " + where2;
		}
		ResultSet rs = sql.executeQuery("select " + groupItem.getSelectString() + " from " + tkki.getSqlTableName() + " where mandant=? " + where + sql.getSelectSuffix("mandant, haushalt", -1),
				new Object[] { tabellenPKey.manHH.mandant.toString(), sqlGroupItem });
		try{
			// If several rows match, the last one read wins. If none match, groupItem keeps the
			// values copied in from the key.
			while (rs.next()) {
				groupItem.setContent(rs);
			}
		} finally {
			sql.close(rs);
		}
		for (Map.Entry<String, String> entry:tkki.getConverterRules().entrySet()) {
			B2DataItem sourceItem = groupItem.deepSearchItemByName(entry.getValue());
			B2DataItem destinationItem = result.deepSearchItemByName(entry.getKey());
			destinationItem.copyFrom(sourceItem);
		}	
		return result;
	}
	
	private void deleteTabellenDaten(DtaMandantPKey pKey, String key1, String key2, String key3, String key4, String key5, String key6) throws Exception {			
		StringBuffer whereString = new StringBuffer();
		ArrayList<Object> platzhalter = new ArrayList<>();
		whereString.append("mandant=? ");
		platzhalter.add(pKey.mandant);
		whereString.append(Methods.getBucKrWhere("", pKey.haushalt.getContent(), false, true));
		whereString.append("and key1=? ");
		// Keys are padded with blanks to 50 characters, so the comparison is against the
		// fixed-width column values.
		platzhalter.add(B2Convert.fill(key1, 50, ' '));
		// Null or blank keys add no condition, so a delete with only key1 removes every row under
		// that key1.
		if (key2 != null && B2Convert.withoutTrailingBlanks(key2).length()>0) {
			platzhalter.add(B2Convert.fill(key2, 50, ' '));
			whereString.append("and key2=? ");
		}
		if (key3 != null && B2Convert.withoutTrailingBlanks(key3).length()>0) {
			platzhalter.add(B2Convert.fill(key3, 50, ' '));
			whereString.append("and key3=? ");
		}
		if (key4 != null && B2Convert.withoutTrailingBlanks(key4).length()>0) {
			platzhalter.add(B2Convert.fill(key4, 50, ' '));
			whereString.append("and key4=? ");
		}
		if (key5 != null && B2Convert.withoutTrailingBlanks(key5).length()>0) {
			platzhalter.add(B2Convert.fill(key5, 50, ' '));
			whereString.append("and key5=? ");
		}
		if (key6 != null && B2Convert.withoutTrailingBlanks(key6).length()>0) {
			platzhalter.add(B2Convert.fill(key6, 50, ' '));
			whereString.append("and key6=? ");
		}
		sql.executeUpdate("delete from tabellen where " + whereString, new Object[] { platzhalter.toArray() });		
		// The tabellen cache version is raised after the delete so cached table data for this
		// mandant is reloaded.
		incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
	}
	
	/**
	 * This cache lives per thread and is never cleared in this class, so permission changes are
	 * not seen by a thread that has already loaded them.
	 */
	private ThreadLocal<Map<String, TreeMap<String, DtaPerm>>> permCacheThreadLocal = new ThreadLocal<Map<String, TreeMap<String, DtaPerm>>>();
		
	
	private TreeMap<String, DtaPerm> getPermissionMap(String mandant, String userid) throws Exception {
		DtaUser dtaUser = getPermUser(mandant, userid);
		if (dtaUser!=null) {
			return getPermissionMap(dtaUser); 
		} else {
			return null;
		}
	}
	
	private TreeMap<String, DtaPerm> getPermissionMap(DtaUser dtaUser) throws Exception {
		// Berechtigungen je Thread zwischenspeichern, Schlüssel ist mandant+userid
		Map<String, TreeMap<String, DtaPerm>> permCache = permCacheThreadLocal.get();
		if (permCache==null) {
			permCache = new HashMap<>();
			permCacheThreadLocal.set(permCache);
		}
		// The cache key is mandant+userid, and the load below uses the same concatenation.
		TreeMap<String, DtaPerm> result = permCache.get(dtaUser.pKey.mandant.getContent()+dtaUser.pKey.userid.getContent());
		if (result==null) {
			result = new TreeMap<>();
			// The empty map is stored before loading, so a user without permissions is cached as
			// an empty map rather than queried again.
			permCache.put(dtaUser.pKey.mandant.getContent()+dtaUser.pKey.userid.getContent(), result);
			if (dtaUser!=null) {
				DtaPerm dtaPerm = new DtaPerm();
				String mandant = dtaUser.pKey.mandant.toString().trim();
				String userid = dtaUser.pKey.userid.toString().trim();
				ResultSet rsPerm;
				// An empty mandant loads the user's permissions across all mandants.
				if (dtaUser.pKey.mandant.isContentEmpty()) {
					rsPerm =
						sql.executeQuery("select " + dtaPerm.getSelectString() + " from permissions where userid=? order by mandant, buckr",
						new Object[] { userid });
				} else {
					rsPerm =
						sql.executeQuery("select " + dtaPerm.getSelectString() + " from permissions where "+ dtaUser.pKey.getWhereString() + " order by mandant, buckr",
						new Object[] { mandant, userid });
				}
				try {
					while (rsPerm.next()) {
						dtaPerm = new DtaPerm();
						dtaPerm.setContent(rsPerm);
						// Permissions are keyed by mandant+buckr. A later row with the same key
						// replaces an earlier one.
						result.put(dtaPerm.pKey.mandant.getContent()+dtaPerm.pKey.buckr.getContent(), dtaPerm);
					}
				} finally {
					sql.close(rsPerm);
				}
			}
		}
		return result;
	}
	
	/**
	 * Lookup goes from the exact mandant+buckr, to the mandant with a blank buckr, to a fully
	 * blank entry. It returns null if none of them exist.
	 */
	private DtaPerm getPerm(TreeMap<String, DtaPerm> permMap, DtaMandantPKey manHH) {
		DtaPerm dtaPerm = permMap.get(manHH.getMandant() + manHH.getBucKr());
		if (dtaPerm==null) {
			dtaPerm = permMap.get(manHH.getMandant() + "    ");
		}
		if (dtaPerm==null) {
			dtaPerm = permMap.get("       ");
		}
		return dtaPerm;
	}
	
	private B2DataItem mclput(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putMclReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putMclResp);
		req.liesDich(b);
		// Only IUPD is accepted. Any other opcode sets return code 98 and sends back an empty
		// response.
		if (opCode.equals("IUPD")) {
			 DtaMeldeClientConfig dtaMeldeClientConfig = new DtaMeldeClientConfig();
			 dtaMeldeClientConfig.pKey.copyFrom(req.getPKeyZeile(0));
			 dtaMeldeClientConfig.data.copyFrom(req.getDataZeile(0));
			resp.data.copyFrom(dtaMeldeClientConfig.data);
			ResultSet rs = sql.executeQuery("select count(*) from meldeclientconfig where " + dtaMeldeClientConfig.pKey.getWhereString(), 
					new Object[] { dtaMeldeClientConfig.pKey });
			try {
				// This is an upsert: the row is updated if its key exists and inserted otherwise.
				// It is not atomic, so two concurrent requests can both reach the insert.
				if (rs.next() && rs.getInt(1)>0) {
					sql.executeUpdate(
						"update meldeclientconfig set " + dtaMeldeClientConfig.data.getUpdateString() + " where " + dtaMeldeClientConfig.pKey.getWhereString(),
						new Object[] { dtaMeldeClientConfig.data, dtaMeldeClientConfig.pKey });		
				} else
					sql.executeUpdate("insert into meldeclientconfig " + dtaMeldeClientConfig.getInsertString(), 
							new Object[] { dtaMeldeClientConfig });
			} finally {
				sql.close(rs);
			}			
		} else {
			setReturnCode(98);
		}	
		return resp;		
	}
	
	private B2DataItem mclget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getMclReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getMclResp);		
		req.liesDich(b);
		// Only IANZ is accepted. If no row matches, the response stays empty with no error.
		if (opCode.equals("IANZ")) {
			ResultSet rs = sql.executeQuery("select " +resp.data.getSelectString() + " from meldeclientconfig where " + req.pKey.getWhereString(), 
					new Object[] { req.pKey });
			try {
				if (rs.next()) {
					resp.setContent(rs);
				}
			} finally {
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}
		return resp;		
	}
	
	public static void copyTables(AbstractSql sql, String source, String target, String tableName, B3DataGroupItem grp) throws Exception {		
		// Daten kopieren pro Tabelle
		B2DataElementItem item = grp.deepSearchItemByName("mandant");
		if (item!=null) {
			// Clearing the mandant column name drops it from the generated column and select
			// lists, so the literal target mandant can be put in its place.
			item.setDbFieldName(null);
			String values = grp.getInsertString().toString();
			// This turns "(cols) values (...)" into "(mandant, cols" followed by the closing part.
			// It relies on getInsertString starting with "(" and containing " values".
			values = "(mandant, " + values.substring(1, values.indexOf(" values"));
			// mache Kopie
			sql.executeUpdate("insert into " + tableName + " " + values + " select '" + target + "'," + grp.getSelectString() + " from " + tableName + " where mandant=?", 
					new Object [] { source });
		}
	}
	
	private B2DataItem fidqry(B2ByteBuffer b, String opCode) throws Exception {
		if (opCode.equals("IQRY") || opCode.equals("IQRS") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryFreeItemReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryFreeItemResp);
			req.liesDich(b);
			// The token is cut at fixed offsets 0-4, 4-7, 7-10 and 10-18, so it must be at least
			// 18 characters long or substring throws.
			String haushalt = req.token.toString().substring(0, 4);
			String haupttyp = req.token.toString().substring(4, 7);
			String untertyp = req.token.toString().substring(7, 10);
			String name = req.token.toString().substring(10, 18);
			DtaUTypePKey sKey = (DtaUTypePKey)req.sKey;
			boolean isBewegLic = isFeatureBewegLicensed(sKey.getMandant());
			ResultSet rs = null;
			if (opCode.equals("IQRY")) {
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from freeitemsdef where mandant=? and haushalt=? and haupttyp=? and untertyp=? and name>? " +
						sql.getSelectSuffix("mandant, haushalt, haupttyp, untertyp, name", resp.zeile.length),	
						new Object [] { sKey, name });
			} else if (opCode.equals("IQRS")) {
				String where = Methods.getBucKrWhere("", sKey.hauptTypeKey.manHH.haushalt.toString(), true, false);
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from freeitemsdef where mandant=? " + " " + where + " and haupttyp=? and untertyp=? and (name>? or (name=? and haushalt>?)) and laptopsyncfeld=1 " +
						sql.getSelectSuffix("mandant, name, haushalt", resp.zeile.length),	
						new Object [] { sKey.hauptTypeKey.manHH.mandant.toString(), sKey.hauptTypeKey.haupttyp.toString(), sKey.untertyp.toString(), name, name, haushalt });
			} else if (opCode.equals("IQRX")) {
				String where = Methods.getBucKrWhere("", sKey.hauptTypeKey.manHH.haushalt.toString(), true, false);
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from freeitemsdef where mandant=? " + " " + where + " and haupttyp=? and untertyp=? and (name>? or (name=? and haushalt>?))" +
						sql.getSelectSuffix("mandant, name, haushalt", resp.zeile.length),	
						new Object [] { sKey.hauptTypeKey.manHH.mandant.toString(), sKey.hauptTypeKey.haupttyp.toString(), sKey.untertyp.toString(), name, name, haushalt });
			} else if (opCode.equals("IQRE")) {
				String where = Methods.getBucKrWhere("", sKey.hauptTypeKey.manHH.haushalt.toString(), true, true);
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from freeitemsdef where mandant=? " + " " + where + " and (haushalt>? or (haushalt=? and" +
								" (haupttyp>? or (haupttyp=? and (untertyp>? or (untertyp=? and name>?)))))) "  +
						sql.getSelectSuffix("mandant, haushalt, haupttyp, untertyp, name", resp.zeile.length),	
						new Object [] { sKey.hauptTypeKey.manHH.mandant.toString(), haushalt, haushalt, haupttyp, haupttyp, untertyp, untertyp, name });
			}
			int count = 0;
			try {
				// The loop stops once every response row is filled or the rows run out; rows
				// skipped by the license filter do not use up a slot, so one page may read more
				// rows than it returns.
				while (count<resp.zeile.length && rs.next()) {
					// ohne Bewegungslizenz: Felder ohne Rubrik oder mit Bewegungsrubrik überspringen
					DtaFreeItem dtaFreeItem = new DtaFreeItem();
					dtaFreeItem.setContent(rs);
					DtaRubrik rubrik = isBewegLic ? null : getRubrik(dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH, dtaFreeItem.data.rubrik.getContent());
					// With the license, every row is returned. Without it, a row is returned only
					// if its rubrik exists and is not flagged as bewegung.
					if (isBewegLic || rubrik != null && !rubrik.data.bewegung.isTrue()) {
						resp.getZeile(count).setContent(rs);
						// The token is rebuilt from the last row that was returned, so the next
						// request continues after it. Its layout of
						// haushalt(4)+haupttyp(3)+untertyp(3)+name(8) matches the substrings read
						// at the top of this branch.
						resp.token.setContent(
							((DtaFreeItem) resp.getZeile(count)).pKey.typeKey.hauptTypeKey.manHH.haushalt.toString() +
							((DtaFreeItem) resp.getZeile(count)).pKey.typeKey.hauptTypeKey.haupttyp.toString() +
							((DtaFreeItem) resp.getZeile(count)).pKey.typeKey.untertyp.toString() +
							((DtaFreeItem) resp.getZeile(count)).pKey.name.toString()
							);
						++count;
					}
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
			return resp;
		} else if (opCode.equals("BULK")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryFreeItemResp);
			req.liesDich(b);						
			String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
			String buckr = ((DtaMandantPKey)req.sKey).haushalt.toString();
			String haupttyp = req.token.toString().substring(4, 7);
			String untertyp = req.token.toString().substring(7, 10);
			String name = req.token.toString().substring(10, 18);
			ResultSet rs = sql.executeQuery(
					"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
					"from freeitemsdef where mandant=? and (haushalt=? or haushalt='0000' and (haupttyp>? or haupttyp=? and (untertyp>? or untertyp=? and name>?)))" +
					sql.getSelectSuffix("mandant, haushalt, haupttyp, untertyp, name", resp.zeile.length),	
					new Object [] { mandant, buckr, haupttyp, haupttyp, untertyp, untertyp, name });
			int count = 0;
			try {
				while (count<resp.zeile.length && rs.next()) {
					DtaFreeItem dtaFreeItem = (DtaFreeItem)resp.getZeile(count);
					dtaFreeItem.setContent(rs);
					// The BULK token holds only haupttyp+untertyp+name with no haushalt prefix,
					// yet the BULK request reads haupttyp at offset 4. A client must therefore
					// prepend four characters before sending the token back.
					resp.token.setContent(
							dtaFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.toString() +
							dtaFreeItem.pKey.typeKey.untertyp.toString() +
							dtaFreeItem.pKey.name.toString()
					);
					++count;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
			return resp;
		} else if (opCode.equals("BCNT")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);						
			String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
			String buckr = ((DtaMandantPKey)req.sKey).haushalt.toString();
			ResultSet rs = sql.executeQuery(
					"select count(*) from freeitemsdef where mandant=? and (haushalt=? or haushalt='0000')",
					new Object [] { mandant, buckr });
			try {
				if (rs.next()) {
					// The row count is set to 1 only when the count query returned a row.
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			} finally {
				sql.close(rs);
			}
			return resp;			
		} else if (opCode.equals("CNT")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryFreeItemReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);						
			resp.count.setContent(1);
			((DtaCountData)resp.getZeile(0)).count.setContent(count("freeitemsdef", ((DtaUTypePKey)req.sKey).hauptTypeKey.manHH, null, 0));
			return resp;
		} else if (opCode.equals("IQUS")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryFreeItemReqS, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryFreeItemResp);
			req.liesDich(b);
			int count = 0;
			// Search field numbers 1 to 30 are probed. Each number that does not pass
			// checkFreeItemSuchfeldNrIsOk is returned as a row, so the response must hold up to 30
			// rows.
			for (int i=1; i<=30; ++i) {
				DtaFreeItemPKey sKey = (DtaFreeItemPKey)req.sKey;
				DtaFreeItem dtaFreeItem = new DtaFreeItem();
				B2DataElementIntegerItem seachKey = (B2DataElementIntegerItem)dtaFreeItem.data.suchfeldnr.clone();
				// The clone's dbFieldName is set explicitly so the check queries the suchfeldnr
				// column.
				seachKey.dbFieldName = dtaFreeItem.data.suchfeldnr.dbFieldName;
				seachKey.setContent(i);
				if (!checkFreeItemSuchfeldNrIsOk(sKey, seachKey)) {
					dtaFreeItem.data.suchfeldnr.fromExternalString("" + i);
					resp.getZeile(count).copyFrom(dtaFreeItem);
					++count;
				}
			}
			resp.count.setContent(count);
			return resp;
		} else {
			// Unknown opcodes set return code 98 and return null instead of a response.
			setReturnCode(98);
			return null;
		}
	}
}
