package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaInvNum;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaStapel;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.utils.TableKeyKonverterInfo;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Application extends AbstractApplication implements B3MessageListener {
	private AbstractSql sql;	
	private ThreadLocal<Map<String, Map<String, DtaTabellen>>> tabCacheThreadLocal = new ThreadLocal<Map<String, Map<String, DtaTabellen>>>();

	private B2DataItem staqry(B2ByteBuffer b, String opCode, String userid) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryStapelReq, this);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryStapelResp);
		req.liesDich(b);
		// IQRY, IQRM, IQRA and every opCode beginning with IQA are served here; anything else sets
		// return code 98 and returns an empty response.
		if(opCode.equals("IQRY") || opCode.equals("IQRM") || opCode.equals("IQRA") || opCode.startsWith("IQA")) {
			DtaMandantPKey pKey = (DtaMandantPKey)req.sKey;
			this.setInvNumFormatter(pKey);
			// IQRM schränkt auf Modus M ein, IQRA auf Modus A, alle anderen auf Modus I.
			String modus = SuchArt.I.name();
			if(opCode.equals("IQRM")) modus = SuchArt.M.name();
			else if(opCode.equals("IQRA")) modus = SuchArt.A.name();
			ResultSet rs;
			// Haushalt "0000" means no haushalt filter on the inventar existence check; any other
			// value restricts stacks to those with inventory in that haushalt.
			if(pKey.haushalt.getContent().equals("0000")) {
				rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from stapel s where mandant=? and userid=? and modus=? and nummer>? " +
						"and exists (select 1 from inventar i where s.mandant=i.mandant and s.nummer=i.nummer)" +
						sql.getSelectSuffix("mandant, haushalt, nummer", resp.zeile.length),
						new Object[] {
							((DtaMandantPKey)req.sKey).mandant,											
							B2Convert.fill(userid, 50),
							modus,
							B2Convert.fill(req.token.toString().trim(), 30)
					});
			} else {
				rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from stapel s where mandant=? and userid=? and modus=? and nummer>? " +
						"and exists (select 1 from inventar i where s.mandant=i.mandant and i.haushalt=? and s.nummer=i.nummer)" +
						sql.getSelectSuffix("mandant, haushalt, nummer", resp.zeile.length),
						new Object[] {
							((DtaMandantPKey)req.sKey).mandant,											
							B2Convert.fill(userid, 50),
							modus,
							B2Convert.fill(req.token.toString().trim(), 30),
							((DtaMandantPKey)req.sKey).haushalt
					});
			}
			try {
				int count;
				for(count=0;count<resp.zeile.length;count++) {
					if(!rs.next()) break;
					resp.getZeile(count).setContent(rs);
					// The token is moved forward on every row, so after the loop it holds the last
					// returned number for the next page.
					resp.token.setContent(((DtaStapel)resp.getZeile(count)).pKey.nummer.toString());
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}

		} else setReturnCode(98);
		return resp;
	}
	
	
	private B2DataItem inuqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvNumReq, this);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvNumResp);
		req.liesDich(b);
		if(opCode.equals("IQRY")) {
			DtaUTypePKey pKey = (DtaUTypePKey) req.sKey;
			// Nummernbereich der Vorlagen ausschließen:
			String[] templateRange = Methods.getTemplateRange();
			String nummernBereich = " and not (nummer>=? and nummer<=?)"; 
			ResultSet rs;
			// The where clause narrows step by step: only manHH when haupttyp is empty, haupttyp
			// without untertyp, otherwise the full type key.
			if(pKey.hauptTypeKey.haupttyp.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
					"from inventar where " + pKey.hauptTypeKey.manHH.getWhereString() + nummernBereich + " and nummer>?" +
						sql.getSelectSuffix("mandant, haushalt, nummer", resp.zeile.length),
						new Object[] {
							pKey.hauptTypeKey.manHH,
							templateRange[0],
							templateRange[1],
							B2Convert.fill(req.token.toString().trim(), 30)
					});
			else if(pKey.untertyp.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from inventar where " + pKey.hauptTypeKey.getWhereString() + nummernBereich + " and nummer>?" +
						sql.getSelectSuffix("mandant, haushalt, nummer", resp.zeile.length),
						new Object[] {
							pKey.hauptTypeKey,
							templateRange[0],
							templateRange[1],
							B2Convert.fill(req.token.toString().trim(), 30)
					});
				else rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						"from inventar where " + pKey.getWhereString() + nummernBereich + " and nummer>?" +
						sql.getSelectSuffix("mandant, haushalt, nummer", resp.zeile.length),
						new Object[] {
							pKey,
							templateRange[0],
							templateRange[1],
							B2Convert.fill(req.token.toString().trim(), 30)
					});
			try {
				int count;
				for(count=0;count<resp.zeile.length;count++) {
					if(!rs.next()) break;
					resp.getZeile(count).setContent(rs);
					resp.token.setContent(((DtaInvNum)resp.getZeile(count)).pKey.nummer.toString());
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}

		} else setReturnCode(98);
		return resp;
	}
	
	
	private B2DataItem tabqry(B2ByteBuffer b, String opCode) throws Exception {
		if(opCode.equals("IQRY") || opCode.equals("IQRE")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryTabReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryTabResp);
			req.liesDich(b);
			DtaTabellenPKey pKey = (DtaTabellenPKey) req.sKey;
			List<DtaTabellen> values = getTabellen(pKey, req.token.toString(), opCode.equals("IQRE"), resp.zeile.length);
			for(int i=0;i<values.size();i++)
				resp.getZeile(i).copyFrom(values.get(i));
			resp.count.setContent(values.size());
			if(values.size()>0) {
				DtaTabellen lastValue = values.get(values.size()-1);
				// The continuation token is the haushalt plus the first empty key level's value
				// from the last row, matching the level getTabellen paged on; when all levels are
				// set key6 is used.
				if(pKey.key1.isContentEmpty())
					resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key1.toString());
				else if(pKey.key2.isContentEmpty())
					resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key2.toString());
				else if(pKey.key3.isContentEmpty())
					resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key3.toString());
				else if(pKey.key4.isContentEmpty())
					resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key4.toString());
				else if(pKey.key5.isContentEmpty())
					resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key5.toString());
				else resp.token.setContent(lastValue.pKey.getBucKr() + lastValue.pKey.key6.toString());
			}
			return resp;
		} else if(opCode.equals("BULK")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryTabResp);
			req.liesDich(b);
			String mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
			String buckr = ((DtaMandantPKey) req.sKey).haushalt.toString();
			// The BULK token holds up to six key parts split on "|", in key order; fewer parts
			// leave the remaining keys at their initial content.
			String[] tarr = req.token.toString().split("\\|", 6);
			DtaTabellenPKey pKey = new DtaTabellenPKey();
			for(int i=0;i<tarr.length;i++)
				pKey.keys[i].fromExternalString(tarr[i]);
			// The nested condition resumes strictly after the token key in key1..key6 order, and
			// both the given haushalt and the common haushalt "0000" are read.
			ResultSet rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
					"from tabellen where mandant=? and (haushalt=? or haushalt='0000') and (key1>? or key1=? and (key2>? or key2=? and (key3>? or key3=? and (key4>? or key4=? and (key5=? or key5>? and key6>?)" +
					"))))" +
					sql.getSelectSuffix("haushalt, key1, key2, key3, key4, key5, key6", resp.zeile.length),
					new Object[] {
							mandant,
							buckr,
							pKey.key1, pKey.key1, pKey.key2, pKey.key2,	pKey.key3, pKey.key3,
							pKey.key4, pKey.key4, pKey.key5, pKey.key5,	pKey.key6 });
			try {
				int count;
				for(count=0;count<resp.zeile.length;count++) {
					if(!rs.next()) break;
					DtaTabellen dta = (DtaTabellen)resp.getZeile(count);
					dta.setContent(rs);
				}
				if(count>0) {
					DtaTabellen dta = (DtaTabellen)resp.getZeile(count-1);
					StringBuilder sb = new StringBuilder(100);
					for(B2DataElementKeyItem k : dta.pKey.keys)
						sb.append(k.toExternalString().trim()).append("|");
					// The token is built from all key parts with "|" separators and may not exceed
					// 100 characters; a longer one aborts the query instead of being cut off.
					if(sb.length()>100) throw new RuntimeException("TABQRY/BULK: Token zu groß!");
					resp.token.setContent(sb.toString());
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
			return resp;
		} else if(opCode.equals("BCNT")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			String mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
			String buckr = ((DtaMandantPKey) req.sKey).haushalt.toString();
			ResultSet rs = sql.executeQuery("select count(*) from tabellen where" +
					" mandant=? and (haushalt=? or haushalt='0000')",
					new Object[] {	mandant, buckr});
			try {															 
				if(rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			} finally {
				sql.close(rs);
			}			
			return resp;
		} else if(opCode.startsWith("CN")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryTabReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			DtaTabellenPKey pKey = (DtaTabellenPKey) req.sKey;
			// mit Vaetern ?: CN V 
			// mit Unterschlüsseln ?: CN K
			StringBuffer stmt = new StringBuffer();
			stmt.append("select count(*)");
			boolean mitKinder = false;
			boolean mitVaeter = false;
			// indexOf>0 skips position 0, which always holds "C", so "V" or "K" anywhere after it
			// turns on fathers or children.
			if(opCode.indexOf('V')>0) mitVaeter=true;
			if(opCode.indexOf('K')>0) mitKinder=true;
			stmt.append(" from tabellen where mandant=?");
			stmt.append(Methods.getBucKrWhere("", pKey.manHH.haushalt.toString(), mitVaeter, mitKinder));
			ArrayList<Object> platzhalter = new ArrayList<Object>();
			platzhalter.add(pKey.manHH.mandant);

			if(!pKey.key1.isContentEmpty()) {
				// mit Schlüsselinhalt
				for(B2DataElementKeyItem actKey: pKey.keys) {
					// Key parts are matched only up to the first empty one; later parts are
					// ignored even if filled.
					if (actKey.isContentEmpty()) break;
					stmt.append(" and " +  actKey.getDbFieldName() + "=?");
					platzhalter.add(actKey);
				}
				if(Const.TABELLE_KEY1_NAMES.containsKey(pKey.key1.getContent().trim())) {
					TableKeyKonverterInfo tkki = Const.TABELLE_KEY1_NAMES.get(pKey.key1.getContent().trim());
					String filler = B2Convert.fill("", 50, ' ');
					// For special key1 tables, key2 up to keyPos+1 must be non-blank, so only
					// complete entries are counted, e.g. keyPos 2 requires key2 and key3.
					for(int i=2; i<=tkki.getKeyPos()+1; i++) {
						stmt.append(" and key" + i + "<>?");
						platzhalter.add(filler);
					}
				}
			} else {
				// ohne die Key1-Einträge aus TABELLE_KEY1_NAMES
				for(String key : Const.TABELLE_KEY1_NAMES.keySet()) {
					stmt.append(" and key1<>?");
					platzhalter.add(B2Convert.fill(key, 50, ' '));
				}
			}
			ResultSet rs = sql.executeQuery(stmt.toString(), platzhalter.toArray());
			try {															 
				if(rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			} finally {
				sql.close(rs);
			}			
			return resp;
		} else { 
			// Fehler
			setReturnCode(98);
			// Unknown opCode sets return code 98 and returns null, unlike staqry and inuqry, which
			// return an empty response.
			return null;
		}
	}

	private String getTabellenMapKey(DtaTabellenPKey dtaTabellenPKey) {
		return getTabellenMapKey(null, dtaTabellenPKey);
	}
	
	private String getTabellenMapKey(String bucKr, DtaTabellenPKey dtaTabellenPKey) {
		StringBuffer result = new StringBuffer();
		// A null bucKr takes the haushalt from the key itself; toCompareString makes the map order
		// follow key order.
		result.append(bucKr == null ? dtaTabellenPKey.getBucKr() : bucKr);
		for(int i=0;i<dtaTabellenPKey.keys.length;i++) {
			result.append(dtaTabellenPKey.keys[i].toCompareString());	
		}
		return result.toString();
	}

	public List<DtaTabellen> getTabellen(DtaTabellenPKey pKey, String token, boolean extended, int limit) throws Exception {
		Map<String, Map<String, DtaTabellen>> tabCache = tabCacheThreadLocal.get();
		Map<String, DtaTabellen> resultTab = null;
		// The per-thread cache is only created and consulted when limit is 0, i.e. for unpaged
		// full reads; paged reads always hit the database and never see a partially filled cached
		// map.
		if(tabCache == null && limit==0) {
			tabCache = new TreeMap<String, Map<String, DtaTabellen>>(); 
			tabCacheThreadLocal.set(tabCache);
		}
		if(tabCache != null && limit == 0)
			resultTab = tabCache.get(
				pKey.getBucKr() 
			  + pKey.key1.toString()
			  + pKey.key2.toString()
			  + pKey.key3.toString()
			  + pKey.key4.toString()
			  + pKey.key5.toString()
			  + pKey.key6.toString());	
		if (resultTab == null) {
			Map<String, DtaTabellen> result = new TreeMap<String, DtaTabellen>();
			String where = Methods.getBucKrWhere("", pKey.manHH.haushalt.toString(), true, extended);
			boolean withDefaultValues = false;
			// Sonderlogik für Tabellen aus TABELLE_KEY1_NAMES:
			// Fehlt der letzte Teilschlüssel, werden die Werte aus der Defaultwert-Tabelle vorbelegt
			// und nur durch vorhandene Einträge überschrieben.
			if(Const.TABELLE_KEY1_NAMES.containsKey(B2Convert.withoutTrailingBlanks(pKey.key1.getContent()))) {
				TableKeyKonverterInfo tkki = Const.TABELLE_KEY1_NAMES.get(B2Convert.withoutTrailingBlanks(pKey.key1.getContent()));
				int keyLen = tkki.getKeyPos();
				// Defaults are merged only when the key part at keyPos-1 is filled and the one at
				// keyPos is empty, i.e. the caller asks for the full list below a concrete table
				// key; keyLen must be below the number of key parts or keys[keyLen] is out of
				// range.
				if(!pKey.keys[keyLen-1].isContentEmpty() && pKey.keys[keyLen].isContentEmpty()) {
					withDefaultValues = true;
					DtaTabellenPKey validKey = getValidTableKeyValue(sql, tkki, pKey, extended);
					DtaTabellenPKey defaultValuePKey = new DtaTabellenPKey();
					defaultValuePKey.manHH.copyFrom(pKey.manHH);
					defaultValuePKey.key1.fromExternalString(tkki.getDefaultValueTable());
					// Recursive call with only key1 set to the default value table; it uses the
					// same token, extended flag and limit, so a cached default table is shared by
					// later calls on this thread.
					List<DtaTabellen> defaultValues = getTabellen(defaultValuePKey, token, extended, limit);
					for(DtaTabellen dtaTabellen : defaultValues) {
						// A default row from a haushalt sorting before the valid key's haushalt is
						// relabelled to that haushalt, so its map key matches the real row that
						// may override it.
						if(dtaTabellen.getBucKr().compareTo(validKey.getBucKr()) < 0)
							dtaTabellen.setBucKr(validKey.getBucKr());
						// The default table holds the entry in key2; it is moved to position
						// keyLen after the first keyLen parts are copied from the request key.
						String newKey = dtaTabellen.pKey.key2.toInternalString();
						for(int i=0;i<keyLen;i++)
							dtaTabellen.pKey.keys[i].copyFrom(pKey.keys[i]);
						dtaTabellen.pKey.keys[keyLen].fromInternalString(newKey);
						result.put(getTabellenMapKey(dtaTabellen.pKey), dtaTabellen);
					}
				}
			}
			// The token is padded to 54 characters: the first 4 are the haushalt to resume after,
			// the remaining 50 the key value, e.g. an empty token gives four blanks and fifty
			// blanks.
			token = B2Convert.fill(token, 54);
			String tokenBucKr = token.substring(0, 4);
			String tokenKey = token.substring(4);
			DtaTabellen dtaTabellen = new DtaTabellen();
			ResultSet rs;
			if(pKey.key1.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
						"from tabellen where mandant=? " + where +
						" and (key1>? or (key1=? and haushalt>?)) and key2=? " +
						sql.getSelectSuffix("key1, haushalt", limit),
						new Object[] {
							pKey.manHH.mandant,											
							tokenKey, tokenKey, tokenBucKr,
							pKey.key2
					});
			else if(pKey.key2.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
						"from tabellen where mandant=? " + where +
						" and key1=? and (key2>? or (key2=? and haushalt>?)) and key3=? " +
						sql.getSelectSuffix("key2, haushalt", limit),
						new Object[] {
							pKey.manHH.mandant,			                							
							pKey.key1,
							tokenKey, tokenKey, tokenBucKr,
							pKey.key3
					});
			else if(pKey.key3.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
						"from tabellen where mandant=? " + where + 
						" and key1=? and key2=? and (key3>? or (key3=? and haushalt>?)) and key4=? " +
						sql.getSelectSuffix("key3, haushalt", limit),
						new Object[] {
							pKey.manHH.mandant,			                							
							pKey.key1, pKey.key2,
							tokenKey, tokenKey, tokenBucKr,
							pKey.key4
					});
			else if(pKey.key4.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
						"from tabellen where mandant=? " + where + 
						" and key1=? and key2=? and key3=? and (key4>? or (key4=? and haushalt>?)) and key5=? " +
						sql.getSelectSuffix("key4, haushalt", limit),
						new Object[] {
							pKey.manHH.mandant,			                							
							pKey.key1, pKey.key2, pKey.key3,
							tokenKey, tokenKey, tokenBucKr,
							pKey.key5
					});
			else if(pKey.key5.isContentEmpty())
				rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
						"from tabellen where mandant=? " + where + 
						" and key1=? and key2=? and key3=? and key4=? and (key5>? or (key5=? and haushalt>?)) and key6=? " +
						sql.getSelectSuffix("key5, haushalt", limit),
						new Object[] {
							pKey.manHH.mandant,			                							
							pKey.key1, pKey.key2, pKey.key3, pKey.key4,
							tokenKey, tokenKey, tokenBucKr,
							pKey.key6
					});
			else rs = sql.executeQuery("select " + sql.getSelectPrefix(limit) + dtaTabellen.getSelectString() +
					"from tabellen where mandant=? " + where + 
					" and key1=? and key2=? and key3=? and key4=? and key5=? and (key6>? or (key6=? and haushalt>?))" +
					sql.getSelectSuffix("key6, haushalt", limit),
					new Object[] {
						pKey.manHH.mandant,			                							
						pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5,
						tokenKey, tokenKey, tokenBucKr
				});
			int count=0;
			try {
				// limit 0 means no row limit; any other value caps the rows read.
				for(count=0;(count<limit || limit==0);count++) {
					if(!rs.next()) break;
					dtaTabellen = new DtaTabellen();
					dtaTabellen.setContent(rs);
					// Without defaults the map key uses the request's haushalt unless extended, so
					// rows from different haushalte with equal keys collapse onto one entry and
					// the later row wins.
					if(!withDefaultValues)
						// es wird einfach jeder Wert hinzugefügt
						result.put(getTabellenMapKey(
								extended ? null : pKey.manHH.haushalt.getContent(), 
								dtaTabellen.pKey), dtaTabellen);
					else if(result.containsKey(getTabellenMapKey(dtaTabellen.pKey)))
						result.put(getTabellenMapKey(dtaTabellen.pKey), dtaTabellen);
					else break;
					
				}
			} finally {
				sql.close(rs);
			}
			resultTab = result;
			// The cache key here must match the lookup built above from getBucKr and key1 to key6,
			// otherwise cached results are never found.
			if(tabCache!=null)
				tabCache.put(pKey.getBucKr() + pKey.key1.toString() + pKey.key2.toString()
				+ pKey.key3.toString()	+ pKey.key4.toString() + pKey.key5.toString() + pKey.key6.toString(), result);
			}
		// A new list is returned each time, but its elements are the cached objects themselves.
		return new ArrayList<DtaTabellen>(resultTab.values());
	}

}
