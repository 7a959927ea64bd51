package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaGebaeudeData;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.data.DtaRaum;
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
import java.util.List;
import java.util.TreeMap;

public class Application extends AbstractApplication implements B3MessageListener {

	public static final String ETAGE_CACHENAME = EtageCache.class.getSimpleName();
	public static final String GEBAEUDE_CACHENAME = GebaeudeCache.class.getSimpleName();
	public static final String RAUM_CACHENAME = RaumCache.class.getSimpleName();

	private AbstractSql sql;
	private JournalWorker journalWorker;

	@SuppressWarnings("unused")
	private B2DataItem gebput(B2ByteBuffer b, String opCode, String userID)
			throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(
				MessageFactory.putGebReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGebResp);

		req.liesDich(b);
		resp.data.copyFrom(req.getDataZeile(0));

		DtaGebaeudePKey pKey = (DtaGebaeudePKey) req.getPKeyZeile(0);
		DtaGebaeudeData data = (DtaGebaeudeData) req.getDataZeile(0);

		DtaMandant dtaMandant = getMandantHaushalt( pKey.manHH );

		int answers = 0;
		if( opCode.equals("IWRT") || opCode.equals("IUPD")) {
			// Prüfen des Pflichtfeldes Gebäude
			if (pKey.gebaeude.isContentEmpty()) {
				setReturnCode(99);
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " erforderlich.");
				return resp;
			}
			
			// Prüfen des Pflichtfeldes Bezeichnung
			if (data.bezeichnung.isContentEmpty()) {
				setReturnCode(99);
				setMessageText("Bezeichnung erforderlich.");
				return resp;
			}
		} else if (opCode.equals("ADEL")) {
			// Berechtigungen für alle Etagen und Räume des Gebäudes prüfen
			ResultSet rs;
			// Buchungskreis "0000" means all Haushalte of the Mandant, so the haushalt filter is
			// left out and Etagen of every Haushalt holding this Gebäude are checked.
			if( pKey.getBucKr().equals("0000")) {
				rs = sql.executeQuery("select " + new DtaEtage().getSelectString() + " from etagen where mandant=? and gebaeude=?", new Object[] {pKey.getMandant(), pKey.gebaeude.toString()});
			} else {
				rs = sql.executeQuery("select " + new DtaEtage().getSelectString() + " from etagen where mandant=? and haushalt=? and gebaeude=?", new Object[] {pKey.getMandant(), pKey.getBucKr(), pKey.gebaeude.toString()});
			}
			try {
				TreeMap<String, DtaPerm> permMap = getPermissionMap( pKey.getMandant(), userID );
				while( rs.next()) {
					DtaEtage dtaEtage = new DtaEtage();
					dtaEtage.setContent(rs);
					// Permission is taken per Haushalt of each Etage found, not of the request
					// key. With "0000" one Etage in a Haushalt without p_config stops the whole
					// delete.
					DtaPerm dtaPerm = getPerm( permMap, dtaEtage.pKey.gebaeudeKey.manHH );
					if( dtaPerm==null || dtaPerm.data.p_config.isContentZero() ) {
						setReturnCode(99);
						setMessageText("Keine Berechtigung zum Löschen der Etage " + dtaEtage.getBucKr().trim() + "/" + dtaEtage.pKey.gebaeudeKey.gebaeude.toString().trim() + "/" + dtaEtage.pKey.etage.toString().trim() + ".");
						return resp;
					}
					
					ResultSet rs1;
					// Räume are checked with the same Haushalt rule as the Etagen above, one query
					// per Etage.
					if( pKey.getBucKr().equals("0000")) {
						rs1 = sql.executeQuery("select " + new DtaRaum().getSelectString() + " from raeume where mandant=? and gebaeude=? and etage=?", new Object[] {pKey.getMandant(), pKey.gebaeude.toString(), dtaEtage.pKey.etage.toString()});
					} else {
						rs1 = sql.executeQuery("select " + new DtaRaum().getSelectString() + " from raeume where mandant=? and haushalt=? and gebaeude=? and etage=?", new Object[] {pKey.getMandant(), pKey.getBucKr(), pKey.gebaeude.toString(), dtaEtage.pKey.etage.toString()});
					}
					try {
						// The permission map is built again for each Etage with the same arguments
						// as permMap.
						TreeMap<String, DtaPerm> permMap1 = getPermissionMap( pKey.getMandant(), userID );
						while( rs1.next()) {
							DtaRaum dtaRaum = new DtaRaum();
							dtaRaum.setContent(rs1);
							DtaPerm dtaPerm1 = getPerm( permMap1, dtaRaum.pKey.etageKey.gebaeudeKey.manHH );
							if( dtaPerm1==null || dtaPerm1.data.p_config.isContentZero() ) {
								setReturnCode(99);
								setMessageText("Keine Berechtigung zum Löschen des Raums " + dtaRaum.getBucKr().trim() + "/" + dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude.toString().trim() + "/" + dtaRaum.pKey.etageKey.etage.toString().trim() + "/" + dtaRaum.pKey.raum.toString().trim() + ".");
								return resp;
							}
						}
					} finally {
						sql.close(rs1);
					}
				}
			} finally {
				sql.close(rs);
			}
		}
		
		// The duplicate check looks at child and parent Buchungskreise too, so a Gebäude number
		// can't be created under a Haushalt if it already exists above or below it.
		if (opCode.equals("IWRT")) {
			// Prüfen, ob Gebäude bereits vorhanden ist
			int count = count2("gebaeude", pKey.manHH, new B2DataElementItem[] { pKey.gebaeude }, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
			if (count > 0) {
				setReturnCode(99);
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " "
						+ pKey.gebaeude.toString().trim() + " existiert bereits.");
				return resp;
			}
			// Refused with code 90 while an inventory (ABI) covers the Gebäude, so a running
			// Inventur doesn't see new locations.
			String abiNummer = checkGebaeudeAgainstAbiBereich(pKey);
			if (abiNummer != null) {
				setReturnCode(90);
				setMessageText("Gebäude kann wegen Inventur " + abiNummer + " nicht angelegt werden.");
				return resp;
			}
			sql.executeUpdate("insert into gebaeude " + req.getInsertString(), new Object[] { req });
			setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.gebaeude.toString().trim() + " angelegt.");
			// Journal schreiben-----------------------------------------
			journalWorker.add("GEBPUT", opCode, pKey.getMandant(),
					pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());

			// Änderungsnummer weiterschalten
			incCacheVersion( pKey.getMandant(), GEBAEUDE_CACHENAME, true );
		}

		else if (opCode.equals("IUPD")) {
			// The old row is read before the update so the journal can hold both the old and the
			// new values.
			B3AbstractDataGroupItem oldData = get("gebaeude", pKey, data.getClass());

			int count = sql.executeUpdate("update gebaeude set "
					+ data.getUpdateString() + " where " + pKey.getWhereString(),
					new Object[] { data, pKey });

			// Zero updated rows means the key doesn't exist; code 96 is returned and no journal
			// entry or cache bump is written.
			if (count > 0) {
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.gebaeude.toString().trim() + " geändert.");
				// Journal schreiben
				journalWorker.add("GEBPUT", opCode, pKey.getMandant(),
						pKey.getBucKr(), userID, pKey, oldData, data, 0,
						getMessageText());
				// Änderungsnummer weiterschalten
				incCacheVersion( pKey.getMandant(), GEBAEUDE_CACHENAME, true );
			} else {
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.gebaeude.toString().trim() + " nicht vorhanden.");
				setReturnCode(96);
			}
		}

		else if (opCode.equals("IDEL") || opCode.equals("ADEL") || opCode.equals("ADET")) {
			// Counts the Gebäude without the parent/child spread, so the result can be above 1
			// when the key exists in several Haushalte (e.g. under "0000").
			int gebaeudeCount = count2("gebaeude", pKey.manHH,
					new B2DataElementItem[] { pKey.gebaeude }, false);
			if (gebaeudeCount == 0) {
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " 
						+ pKey.gebaeude.toString().trim() + " nicht vorhanden.");
				setReturnCode(96);
				return resp;
			} else if (gebaeudeCount == 1) {
				int count = getDiffCountForChilds("gebaeude", "inventar", pKey.manHH,
						new B2DataElementItem[] { pKey.gebaeude });
				// Inventory items block every delete variant with code 1, including ADEL, which
				// would otherwise remove Etagen and Räume.
				if (count > 0) {
					setReturnCode(1);
					if (count == 1) {
						setMessageText("Für " + dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " "
								+ pKey.gebaeude.toString().trim() + " existiert noch ein Inventargut.");
					} else {
						setMessageText("Für " + dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " "
								+ pKey.gebaeude.toString().trim() + " existieren noch " + count
								+ " Inventargüter.");
					}
					return resp;
				} else if (opCode.equals("IDEL")) {
					count = getDiffCountForChilds("gebaeude", "etagen", pKey.manHH,
							new B2DataElementItem[] { pKey.gebaeude });
					if (count > 0) {
						StringBuffer message = new StringBuffer();
						setReturnCode(2);
						if (count == 1) {
							message.append("Für " + dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " "
									+ pKey.gebaeude.toString().trim() + " existiert noch ein "
									+ dtaMandant.data.bezeichnungEtage.getContent().trim());
						} else {
							message.append("Für " + dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " "
									+ pKey.gebaeude.toString().trim() + " existieren noch " + count
									+ " " + dtaMandant.data.bezeichnungEtagen.getContent().trim());
						}
						count = getDiffCountForChilds("gebaeude", "raeume", pKey.manHH,
								new B2DataElementItem[] { pKey.gebaeude });
						if (count > 0) {
							if (count == 1) {
								message.append(" und " + count + " " + dtaMandant.data.bezeichnungRaum.getContent().trim());
							} else {
								message.append(" und " + count + " " + dtaMandant.data.bezeichnungRaeume.getContent().trim());
							}
						}
						message.append(".");
						setMessageText(message.toString());
						return resp;
					}
				}
			}

			String abiNummer = checkGebaeudeAgainstAbiBereich(pKey);
			if (abiNummer != null) {
				setReturnCode(90);
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " kann wegen Inventur " + abiNummer.trim() + " nicht gelöscht werden.");
				return resp;
			}

			// ADET goes through all checks but deletes nothing, so it can test whether a delete
			// would succeed.
			if (!opCode.equals("ADET")) {
				// Gebäude löschen
				sql.executeUpdate("delete from gebaeude where " + pKey.getWhereString(), new Object[] { pKey });
				setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.gebaeude.toString().trim() + " gelöscht.");
				// Journal schreiben
				journalWorker.add("GEBPUT",	opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());

				// Table data and children are removed only when the key matched exactly one
				// Gebäude.
				if (gebaeudeCount == 1) {
					// Tabellendaten löschen
					deleteTabellenDaten(pKey.manHH,	"GEB", pKey.gebaeude.getContent(), null, null, null, null);
					deleteTabellenDaten(pKey.manHH, "ETA", pKey.gebaeude.getContent(), null, null, null, null);
					deleteTabellenDaten(pKey.manHH, "RAU", pKey.gebaeude.getContent(), null, null, null, null);
					// Kinder löschen

					if (opCode.equals("ADEL")) {
						// Children are read before the delete so each removed Etage and Raum can
						// still be journaled with its data.
						List<DtaEtage> etaList = query("etagen", pKey.manHH,
								DtaEtage.class, new B2DataElementItem[] { pKey.gebaeude }, BuckreisEnum.BUKREISKINDER);
						List<DtaRaum> rauList = query("raeume", pKey.manHH,
								DtaRaum.class, new B2DataElementItem[] { pKey.gebaeude }, BuckreisEnum.BUKREISKINDER);
						delete("etagen", pKey.manHH,
								new B2DataElementItem[] { pKey.gebaeude }, BuckreisEnum.BUKREISKINDER);
						delete("raeume", pKey.manHH,
								new B2DataElementItem[] { pKey.gebaeude }, BuckreisEnum.BUKREISKINDER);
						// und Journalsätze schreiben
						for (DtaEtage item : etaList) {
							journalWorker.add("ETAPUT",
									opCode, item.pKey.getMandant(),
									item.pKey.getBucKr(), userID, item.pKey,
									item.data, null, 0, "Etage " + item.pKey.etage.toString().trim()
											+ " gelöscht.");
						}
						for (DtaRaum item : rauList) {
							journalWorker.add("RAUPUT",
									opCode, item.pKey.getMandant(),
									item.pKey.getBucKr(), userID, item.pKey,
									item.data, null, 0, "Raum " + item.pKey.raum.toString().trim()
											+ " gelöscht.");
						}
						// Cache-Versionen weiterschalten
						incCacheVersion( pKey.getMandant(), ETAGE_CACHENAME, true );
						incCacheVersion( pKey.getMandant(), RAUM_CACHENAME, true );
					}
				}
				// Cache-Version weiterschalten
				incCacheVersion( pKey.getMandant(), GEBAEUDE_CACHENAME, true );
			}
		} else {
			// Any other op code gives 98 and returns the empty response.
			answers = 98; // Unbekannte Datenanfrage
			setReturnCode(answers);
		}
		return resp;
	}

	@SuppressWarnings("unused")
	private B2DataItem etaqry(B2ByteBuffer b, String opCode)
			throws Exception {
		if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEtaReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtaResp);
			req.liesDich(b);
			ResultSet rs;
			// IQRX/IQRE build the Haushalt condition from the search key; the plain IQRY matches
			// one Haushalt exactly through the whole sKey.
			if( opCode.equals("IQRX") || opCode.equals("IQRE")) {
				String where = Methods.getBucKrWhere("", ((DtaGebaeudePKey) req.sKey).manHH.haushalt.toString(), true, opCode.equals("IQRE"));
				rs = sql.executeQuery("select "
						+ sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + 
						 "from etagen where mandant=? "
						+ where + " and gebaeude=? and etage>?"
						+ sql.getSelectSuffix("mandant, gebaeude, etage",
								resp.zeile.length),
						new Object[] { ((DtaGebaeudePKey) req.sKey).manHH.mandant.toString(),
								((DtaGebaeudePKey) req.sKey).gebaeude.toString(),
								B2Convert.fill(req.token.toString().trim(), 4) });
			} else {
				rs = sql.executeQuery("select "
						+ sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
						 "from etagen where mandant=? and haushalt=? and gebaeude=? and etage>?"
						+ sql.getSelectSuffix("mandant, haushalt, gebaeude, etage",
								resp.zeile.length),
						new Object[] { req.sKey, B2Convert.fill( req.token.toString().trim(), 4) });
			}
			try {
				int count = 0;
				// Reads at most zeile.length rows per call. The token ends on the last row sent,
				// so the next call continues after it.
				while (count < resp.zeile.length && rs.next() ) {
					resp.getZeile(count).setContent(rs);
					resp.token.setContent(((DtaEtage) resp.getZeile(count)).pKey.etage.toString());
					count++;
				}
				// A count below zeile.length tells the caller there are no more rows.
				resp.count.setContent(count);
			} finally {
				sql.close( rs );
			}
			return resp;
		} else if (opCode.equals("BULK")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtaResp);
			req.liesDich(b);
			// Token: Haushalt (4), Gebäude (10), Etage (4)
			String mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
			// BULK paging token is fixed-width: characters 0-3 are the Haushalt, 4-13 the Gebäude,
			// 14-17 the Etage, so a token shorter than 18 characters makes substring throw. The
			// response token is rebuilt from the same three fields in the same order, so it can be
			// sent back unchanged for the next page.
			String bucKr = req.token.toString().substring(0, 4);
			String gebaeude = req.token.toString().substring(4, 14);
			String etage = req.token.toString().substring(14, 18);

			// Keyset paging over (haushalt, gebaeude, etage): returns rows strictly after the last
			// key sent, in the same order as the suffix sorts. Changing the ORDER BY columns
			// without changing this condition would skip or repeat rows.
			ResultSet rs = sql.executeQuery("select "
					+ sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
					 "from etagen where mandant=? and (haushalt>? or haushalt=? and (gebaeude>? or gebaeude=? and etage>?))"
					+ sql.getSelectSuffix("mandant, haushalt, gebaeude, etage", resp.zeile.length),
					new Object[] { mandant, bucKr, bucKr,
							gebaeude, gebaeude, etage });
			try {
				int count = 0;
				while (count < resp.zeile.length && rs.next() ) {
					DtaEtage dtaEtage = (DtaEtage) resp.getZeile(count);
					dtaEtage.setContent(rs);
					resp.token.setContent(dtaEtage.pKey.gebaeudeKey.manHH.haushalt.toString()
							+ dtaEtage.pKey.gebaeudeKey.gebaeude.toString()
							+ dtaEtage.pKey.etage.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close( rs );
			}
			return resp;
		} else {
			// Unknown op codes return null with code 98 instead of an empty response.
			setReturnCode(98);
			return null;
		}
	}

	@SuppressWarnings("unused")
	private B2DataItem etaget(B2ByteBuffer b, String opCode)
			throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getEtaReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getEtaResp);
		req.liesDich(b);
		if (opCode.equals("IANZ")) {
			// The four placeholders are all filled from the one pKey item in key order: mandant,
			// haushalt, gebaeude, etage.
			ResultSet rs = sql.executeQuery("select "
					+ resp.getSelectString() +
					"from etagen where mandant=? and haushalt=? and gebaeude=? and etage=? ",
					new Object[] { req.pKey });
			try {
				if (rs.next()) {
					resp.setContent(rs);
				} else {
					// A missing Etage gives code 1 and the response stays empty.
					setReturnCode(1);
					DtaMandant dtaMandant = getMandantHaushalt( ((DtaEtagePKey) req.pKey).gebaeudeKey.manHH );
					setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " "
							+ ((DtaEtagePKey) req.pKey).etage.toString().trim() + " nicht vorhanden.");
				}
			} finally {
				sql.close( rs );
			}
		} else {
			// Unknown op codes still return the response read from the request, only marked with
			// 98.
			setReturnCode(98); // Unbekannte Datenanfrage
		}
		
		return resp;
	}
}
