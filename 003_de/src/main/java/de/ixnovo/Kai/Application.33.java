package de.ixnovo.Kai;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAbiStammData;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvFotoPKey;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaSuchFelder;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Application extends AbstractApplication implements B3MessageListener  {

	public static final String GANGLISTE_CACHENAME = GangCache.class.getSimpleName();
	public static final String RAUMLISTE_CACHENAME = RaumListeCache.class.getSimpleName();
	public static final String ZAEHLLISTE_CACHENAME = ZaehllisteCache.class.getSimpleName();
	

	private AbstractSql sql;
	private JournalWorker journalWorker;


	/**
	 * Template items keep only the free-item values flagged 'N' removed. Non-template numbers are
	 * left untouched.
	 */
	private void cleanMusterData(DtaInvPKey invPKey, DtaInvData invData) throws Exception {
		if (!Methods.isInTemplateRange(invPKey.nummer.toString())) return;
		
		String xmlString = B2Utils.decompress(invData.freeItemsData.toString());
		
		Map<String,DtaFreeItem> fiDefs = getFiDefs(invPKey.manHH, invData.hauptTyp, invData.unterTyp, null);
		for (DtaFreeItem dta : fiDefs.values()) {
			if (dta.data.musterflag.toString().equals("N")) {
				xmlString = FreeItem.updateDataInXmlString(dta.pKey.name.toString().trim(), null, xmlString);
			}
		}

		invData.freeItemsData.setContent(FreeItem.compress(xmlString));
	}

	/**
	 * Copies the text and unit, plus the free items flagged 'H', from the referenced template
	 * item. Returns true only when free items were rewritten. A missing template, or one with a
	 * different main or sub type, clears the reference instead.
	 */
	private boolean updateMusterFelder(DtaInvPKey invPKey, DtaInvData invData) throws Exception {
		if (Methods.isInTemplateRange(invPKey.nummer.toString())) return false;
		if (invData.invMuster.isContentEmpty()) return false;
		
		DtaInv musInv = new DtaInv();
		ResultSet rs = sql.executeQuery("select "+musInv.getSelectString()+" from inventar_view where mandant=? and haushalt=? and nummer=?", new Object[] {invPKey.manHH, invData.invMuster});
		try {
			if (rs.next()) musInv.setContent(rs);
			else musInv = null;
		} finally {
			sql.close(rs);
		}
		
		if (musInv == null || !invData.hauptTyp.isContentEqual(musInv.data.hauptTyp) || !invData.unterTyp.isContentEqual(musInv.data.unterTyp)) {
			// kein passendes Muster vorhanden
			invData.invMuster.setContent("");
			
		} else {
			invData.bez.copyFrom(musInv.data.bez);
			invData.einheit.copyFrom(musInv.data.einheit);
			
			String xmlString = B2Utils.decompress(invData.freeItemsData.toString());
			String musXmlString = B2Utils.decompress(musInv.data.freeItemsData.toString());
			// A template without free-item data changes only the text and unit, and the method
			// returns false.
			if (musXmlString.length() > 0) {
				Map<String,DtaFreeItem> fidMap = getFiDefs(invPKey.manHH, invData.hauptTyp, invData.unterTyp, null);
				for (DtaFreeItem dta : fidMap.values()) {
					if (dta.data.musterflag.toString().equals("H")) {
						String value = FreeItem.extractDataFromXmlString(dta.pKey.name.toString().trim(), musXmlString);
						xmlString = FreeItem.updateDataInXmlString(dta.pKey.name.toString().trim(), value, xmlString);
					}
				}
				invData.freeItemsData.setContent(FreeItem.compress(xmlString));
				return true;
			}
		}
		return false;
	}


	/**
	 * Rebuilds the search row from scratch by deleting and then inserting it. Fields without a
	 * value therefore end up blank rather than keeping old content.
	 */
	private void updateSuchFelder(DtaInvPKey invPKey, DtaInvData invData) throws Exception {
		if (Methods.isInTemplateRange(invPKey.nummer.toString())) return;
		
		final DtaSuchFelder dtaSuchFelder = new DtaSuchFelder();
		dtaSuchFelder.pKey.mandant.copyFrom(invPKey.manHH.mandant);
		dtaSuchFelder.pKey.nummer.copyFrom(invPKey.nummer);
		sql.executeUpdate("delete from suchfelder where "+dtaSuchFelder.pKey.getWhereString(), new Object[] {dtaSuchFelder.pKey});
		
		String xmlString = B2Utils.decompress(invData.freeItemsData.toString());
		if (xmlString.length() > 0) {
			Map<String,DtaFreeItem> mFid = getFiDefs(invPKey.manHH, invData.hauptTyp, invData.unterTyp, null);
			for (DtaFreeItem dta : mFid.values()) {
				final int idx = dta.data.suchfeldnr.getContent();
				// suchfeldnr is 1-based, and 0 or below means the free item is not searchable.
				if (idx > 0) {
					final StringBuffer compareString = new StringBuffer();
					String value = FreeItem.extractDataFromXmlString(dta.pKey.name.toString().trim(), xmlString);
					final B2DataElementItem[] item = FreeItem.createDataItemArray(dta.data);
					// A multi-part free item is split by each part's external length. The
					// remainder feeds the next part. An unparsable part is logged and stored as
					// blank, so one bad value never aborts the rebuild.
					for (int i = 0; i < item.length; i++) {
						try {
							item[i].fromExternalString(value);
						} catch (Exception e) {
							B2Protocol.getInstance().fine(dta.pKey.name.toString().trim() + ": " + e.getMessage());
							item[i].fromExternalString("");
						}
						compareString.append(item[i].toCompareString());
						value = value.substring(Math.min(value.length(), item[i].extLen()));
					}
					dtaSuchFelder.data.suchfeld[idx-1].fromExternalString(compareString.toString());
				}
			}
		}
		
		final List<Object> params = new ArrayList<Object>();
		params.add(dtaSuchFelder.pKey);
		for (B2DataElementStringItem item : dtaSuchFelder.data.suchfeld) {
			params.add(B2Convert.withoutTrailingBlanks(item.toExternalString()));
		}

		sql.executeUpdate("insert into suchfelder "+dtaSuchFelder.getInsertString(), params.toArray());
	}

	/**
	 * Only presence is checked. The withFoto flag follows whether a photo row exists.
	 */
	private void reorgFoto(DtaInvPKey invPKey, DtaInvData invData) throws Exception {
		DtaInvFotoPKey fotoPKey = new DtaInvFotoPKey();
		fotoPKey.copyFrom(invPKey);
		ResultSet rs = sql.executeQuery("select daten from inventarfoto where "+fotoPKey.getWhereString(), new Object[] {fotoPKey});
		try {
			if (rs.next()) {
				invData.withFoto.setContent(true);
			} else {
				invData.withFoto.setContent(false);
			}
		} finally {
			sql.close(rs);
		}
	}
	

	private boolean updateInventurStatus(final DtaAbiStamm abiStamm, final int oldStatus, final String userID) throws Exception {
		final int status = abiStamm.data.status.getContent();
		final DtaAbiStammPKey key = abiStamm.pKey;

		setInvNumFormatter(key.manHH);
		
		// zulässig?
		if (Math.abs(oldStatus - status) != 1) {
			setMessageText("Inventur ist bereits im Status \""+Const.inventurStatus[oldStatus]+"\".");
			return false;
		}

		// Forward checks: going to 2 needs every location covered and clears zaehlliste, and going
		// to 3 needs every gang reported with status 2 or higher and clears ergebnisliste. Going
		// to 4 or 5 needs all follow-up results marked done.
		if (oldStatus < status) {
			if (status == 0 || status == 1) {
				return true;
			} else if (status == 2) {
				final boolean isComplete = isInventurComplete(key);
				if (!isComplete) {
					setMessageText("Inventur ist nicht vollständig durch Gänge abgedeckt.");
					return false;
				}

				sql.executeUpdate("delete from zaehlliste where "+key.getWhereString(), new Object[] {key});
				
				return true;
				
			} else if (status == 3) {
				final boolean isReady = isGaengeReady(key);
				if (!isReady) {
					setMessageText("Es sind noch nicht alle Gänge fertig gemeldet.");
					return false;
				}
				
				sql.executeUpdate("delete from ergebnisliste where "+key.getWhereString(), new Object[] {key});
				return true;
				
			} else if (status == 4 || status == 5) {
				final boolean isReady = isNachbearbeitungReady(key);
				if (!isReady) {
					setMessageText("Es sind noch nicht alle Zählergebnisse fertig gemeldet.");
					return false;
				}
				return true;
			}
			
		} else if (oldStatus > status) {
			// Backward steps undo what the forward step built. Each step also bumps the versions
			// of the affected caches, so cached lists are reloaded.
			if (status == 0) {
				// alle Daten löschen !
				
				sql.executeUpdate("delete from raumliste where "+key.getWhereString(), new Object[] {key});
				sql.executeUpdate("delete from gangliste where "+key.getWhereString(), new Object[] {key});
				
				// Resetting to "new" releases every inventory item from this inventory number, so
				// the items can join another inventory.
				sql.executeUpdate("update inventar set abinummer=? where "+key.getWhereString(), new Object[] {"", key});
				
				incCacheVersion(abiStamm.getMandant(), GANGLISTE_CACHENAME, true);
				incCacheVersion(abiStamm.getMandant(), RAUMLISTE_CACHENAME, true);
			
				journalWorker.add("ABIPUT", "IUPS", key.getMandant(), key.getBucKr(), userID, 0, "Inventur "+key.abinummer.toString().trim()+" zurückgesetzt (eröffnet=>neu).");
				
			} else if (status == 1) {
				sql.executeUpdate("update raumliste set status=0, bemerkung=? where "+key.getWhereString(), new Object[] {"", key});
				sql.executeUpdate("update gangliste set status=0 where "+key.getWhereString(), new Object[] {key});

				sql.executeUpdate("delete from zaehlliste where "+key.getWhereString(), new Object[] {key});
				sql.executeUpdate("delete from inventartmp where "+key.getWhereString(), new Object[] {key});
				sql.executeUpdate("delete from inventarfototmp where "+key.getWhereString(), new Object[] {key});

				incCacheVersion(abiStamm.getMandant(), RAUMLISTE_CACHENAME, true);
				incCacheVersion(abiStamm.getMandant(), GANGLISTE_CACHENAME, true);
				incCacheVersion(abiStamm.getMandant(), ZAEHLLISTE_CACHENAME, true);
				
				journalWorker.add("ABIPUT", "IUPS", key.getMandant(), key.getBucKr(), userID, 0, "Inventur "+key.abinummer.toString().trim()+" zurückgesetzt (gestartet=>eröffnet).");
				
			} else if (status == 2) {
				sql.executeUpdate("delete from ergebnisliste where "+key.getWhereString(), new Object[] {key});
				
				journalWorker.add("ABIPUT", "IUPS", key.getMandant(), key.getBucKr(), userID, 0, "Inventur "+key.abinummer.toString().trim()+" zurückgesetzt (Zählung beendet=>gestartet).");
				
			} else if (status == 3) {
				journalWorker.add("ABIPUT", "IUPS", key.getMandant(), key.getBucKr(), userID, 0, "Inventur "+key.abinummer.toString().trim()+" zurückgesetzt (Inventur fertiggestellt=>Zählung beendet).");
				
			}
		}
		
		return true;
	}

	
	private boolean isInventurComplete(final DtaAbiStammPKey key) throws Exception {
		int rlCount = 0;
		ResultSet rs;
		// Counting distinct rows needs a derived table, and the syntax differs per database:
		// Oracle takes a bare subquery, Informix needs table(multiset(...)), and the others need
		// an alias.
		if (sql.getDataBaseType().equals("Oracle")) {
			// Oracle
			rs = sql.executeQuery(
					"select count(*) from ("+
							"select distinct abinummer, gebaeude, etage, raum from raumliste where "+key.getWhereString()+
							")", new Object[] {key});
		} else if (sql.getDataBaseType().equals("Informix")) {
			// Informix
			rs = sql.executeQuery(
					"select count(*) from table(multiset("+
							"select distinct abinummer, gebaeude, etage, raum from raumliste where "+key.getWhereString()+
							"))", new Object[] {key});
		} else {
			rs = sql.executeQuery(
					"select count(*) from ("+
							"select distinct abinummer, gebaeude, etage, raum from raumliste where "+key.getWhereString()+
							") as raumliste", new Object[] {key});
		}
		try {
			if (rs.next()) rlCount = rs.getInt(1);
		} finally {
			sql.close(rs);
		}

		final String bucKrWhere = Methods.getBucKrWhere("", key.manHH.haushalt.toString(), true, false);
		int rauCount = 0;
		rs = sql.executeQuery(
			"select distinct gebaeude, etage, raum from abibereich where "+key.getWhereString()+
			" order by gebaeude, etage, raum", new Object[] {key});
		try {
			while (rs.next()) rauCount += countStandorte(key.manHH.mandant.toString(), bucKrWhere, rs.getString(1), rs.getString(2), rs.getString(3));
		} finally {
			sql.close(rs);
		}
		
		// The counts must match exactly, so extra or duplicate raumliste entries count as
		// incomplete just like missing ones.
		return rlCount == rauCount;
	}

	private boolean isGaengeReady(final DtaAbiStammPKey key) throws Exception {
		final ResultSet rs = sql.executeQuery("select count(*) from gangliste where "+key.getWhereString()+" and status<2", new Object[] {key});
		try {
			if (rs.next() && rs.getInt(1) == 0) {
				return true;
			}
		} finally {
			sql.close(rs);
		}

		return false;
	}

	private boolean isNachbearbeitungReady(final DtaAbiStammPKey key) throws Exception {
		// Only the rows with gangnr '999' are checked here. Any such row whose chkfertig is not
		// 'X' blocks the step to status 4 or 5.
		final ResultSet rs = sql.executeQuery("select count(*) from ergebnisliste where "+key.getWhereString()+" and gangnr='999' and chkfertig<>'X'", new Object[] {key});
		try {
			if (rs.next() && rs.getInt(1) == 0) {
				return true;
			}
		} finally {
			sql.close(rs);
		}

		return false;
	}

	/**
	 * Counts locations below a building/floor/room triple, where a blank part means "all of that
	 * level". A blank building expands to every building, and a blank floor expands to every floor
	 * of that building. A blank room expands to every room of that floor. A building or floor with
	 * no children still counts as 1. For example, a building with floors A (3 rooms) and B (no
	 * rooms) gives 3 + 1 = 4.
	 */
	private int countStandorte(final String mandant, final String bucKrWhere, final String geb, final String eta, final String rau) throws Exception {
		int result = 0;

		if (geb.trim().length() == 0) {
			final List<String> gebaeudeList = new ArrayList<String>();
			ResultSet rs = sql.executeQuery(
					"select gebaeude from gebaeude where mandant=? "+bucKrWhere+" and gebaeude<>'          ' "+
							"order by mandant, haushalt, gebaeude", new Object[] {mandant});
			try {
				while (rs.next()) gebaeudeList.add(rs.getString(1));
			} finally {
				sql.close(rs);
			}

			for (String gebaeude : gebaeudeList) {
				result += countStandorte(mandant, bucKrWhere, gebaeude, "", "");
			}

		} else if (eta.trim().length() == 0) {
			final List<String> etageList = new ArrayList<String>();
			ResultSet rs = sql.executeQuery(
					"select etage from etagen where mandant=? "+bucKrWhere+" and gebaeude=? and etage<>' ' "+
							"order by mandant, haushalt, gebaeude, etage", new Object[] {mandant, geb});
			try {
				while (rs.next()) etageList.add(rs.getString(1));
			} finally {
				sql.close(rs);
			}

			for (String etage : etageList) {
				result += countStandorte(mandant, bucKrWhere, geb, etage, "");
			}

			if (result == 0) result++;

		} else if (rau.trim().length() == 0) {
			final List<String> raumList = new ArrayList<String>();
			ResultSet rs = sql.executeQuery(
					"select raum from raeume where mandant=? "+bucKrWhere+" and gebaeude=? and etage=? and raum<>'      ' "+
							"order by mandant, haushalt, gebaeude, raum", new Object[] {mandant, geb, eta});
			try {
				while (rs.next()) raumList.add(rs.getString(1));
			} finally {
				sql.close(rs);
			}

			for (String raum : raumList) {
				result += countStandorte(mandant, bucKrWhere, geb, eta, raum);
			}

			if (result == 0) result++;
			
		} else {
			result++;
		}
		
		return result;
	}

	private void initAbinummer(B3MessageQryRequest req, B3MessageQryResponse resp, String userID) throws Exception {
		final DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey) req.sKey;
		final DtaAbiStammData abiStammData = new DtaAbiStammData();

		// The opening journal entry is written only on the first call (empty token). The final
		// entry is written once no area is left.
		if (req.token.isContentEmpty()) 
			journalWorker.add("ABISTAT", "OPEN", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Inventur "+abiStammPKey.abinummer.toString().trim()+" wird eröffnet.");
			
		ResultSet rsAbiStamm = sql.executeQuery("select "+abiStammData.getSelectString()+" from abistamm where "+abiStammPKey.getWhereString(), new Object[] {abiStammPKey});
		try {
			if (rsAbiStamm.next()) {
				abiStammData.setContent(rsAbiStamm);
			} else {
				throw new Exception("Inventur "+abiStammPKey.abinummer.toString()+" nicht vorhanden.");
			}
		} finally {
			sql.close(rsAbiStamm);
		}

		final DtaAbiBereich abiBereich = new DtaAbiBereich();
		// Pages through abibereich one row per call: only the first row with bernummer above the
		// request token is handled, and its bernummer goes back as the next token. The token is
		// padded to 10 characters so the string comparison matches the stored key width. An empty
		// token starts from the first area.
		ResultSet rs = sql.executeQuery("select "+abiBereich.getSelectString()+" from abibereich where "+abiStammPKey.getWhereString()+" and bernummer>?",
			new Object[] {abiStammPKey, B2Convert.fill(req.token.toString(), 10)});
		try {
			if (rs.next()) {
				abiBereich.setContent(rs);
				
				final StringBuffer whereKlausel = new StringBuffer();
				AbstractSql.appendToWhere(whereKlausel, abiBereich.pKey.abistammPKey.manHH.mandant, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.pKey.abistammPKey.manHH.haushalt, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.gebaeude, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.etage, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.raum, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.hauptTyp, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.unterTyp, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.orgeinheit, "=", true);
				AbstractSql.appendToWhere(whereKlausel, abiBereich.data.bereich, "=", true);
				

				// Items are assigned only while ersterf is empty. After that, the area is only
				// stepped through and no inventory rows change.
				if (abiStammData.ersterf.isContentEmpty()) {
					if (abiBereich.data.formel.isContentEmpty()) {
						ResultSet rsInv = sql.executeQuery(
							"select abinummer, nummer from inventar "+whereKlausel.toString()+
							" and abinummer<>? and abinummer<>?",
							new Object[] {"", abiStammPKey.abinummer.toString()});
						try {
							// The area's items already belong to a different inventory. This
							// inventory's own assignments are cleared before failing, so no
							// half-opened state is left.
							if (rsInv.next()) {
								// Rückroller wegen Inventur
								sql.executeUpdate("update inventar set abinummer=? where "+abiStammPKey.getWhereString(), new Object[] {"", abiStammPKey});
								throw new Exception("Der Status kann wegen Inventur "+rsInv.getString(1)+" nicht geändert werden. (Inventar: "+rsInv.getString(2)+")");
							}
						} finally {
							sql.close(rsInv);
						}

						final String[] templateRange = Methods.getTemplateRange();
						// keine Formel angegeben -> alle passenden Inventare zur Abinummer hinzufügen
						sql.executeUpdate(
							"update inventar set abinummer=? "+whereKlausel.toString()+
							" and (kzAbgang is null or kzAbgang<>'A' and kzAbgang<>'L') and (nummer<? or nummer>?)",
							new Object[] {abiStammPKey.abinummer, templateRange[0], templateRange[1]});
						
					} else {
						User user = null;
						
						// auf angegebene Formel hin prüfen
						final String[] templateRange = Methods.getTemplateRange();
						final DtaInv dtaInv = new DtaInv();
						ResultSet rsInv = sql.executeQuery(
							"select "+dtaInv.getSelectString()+" from inventar_view "+whereKlausel.toString()+
								" and (kzAbgang is null or kzAbgang<>'A' and kzAbgang<>'L') and (nummer<? or nummer>?)",
							new Object[] {templateRange[0], templateRange[1]});
						try {
							while (rsInv.next()) {
								dtaInv.setContent(rsInv);
								
								// The user is loaded lazily once, on the first matching item,
								// because all rows share the same mandant from the where clause.
								if (user == null) user = getUser(dtaInv.pKey.manHH.getMandant().trim(), userID);

								if (isPartOfInventur(user, abiBereich, dtaInv)) {
									sql.executeUpdate("update inventar set abinummer=? where "+dtaInv.pKey.getWhereString(), new Object[] {abiStammPKey.abinummer, dtaInv.pKey});
								}
							}
						} finally {
							sql.close(rsInv);
						}
						
					}
				}
				
				resp.token.setContent(abiBereich.pKey.bernummer.toString());
				resp.count.setContent(1);
				((DtaCountData)resp.getZeile(0)).count.setContent(1);

			} else {
				// A count of 0 tells the caller that every area has been processed.
				resp.count.setContent(0);
				
				journalWorker.add("ABISTAT", "OPEN", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Inventur "+abiStammPKey.abinummer.toString().trim()+" ist eröffnet.");
				
			}
		} finally {
			sql.close(rs);
		}
	}

}
