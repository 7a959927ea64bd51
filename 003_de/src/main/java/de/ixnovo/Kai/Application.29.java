package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListePKey;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvTmpData;
import de.ixnovo.Kai.data.DtaRaumListePKey;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.data.DtaZaehlListeData;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;

public class Application extends AbstractApplication implements B3MessageListener {

	public static final String GANGLISTE_CACHENAME = GangCache.class.getSimpleName();
	public static final String RAUMLISTE_CACHENAME = RaumListeCache.class.getSimpleName();
	public static final String ZAEHLLISTE_CACHENAME = ZaehllisteCache.class.getSimpleName();

	private AbstractSql sql;

	/**
	 * Handles count-list writes. IWRT records or changes a count, BEME stores only the remark, and
	 * IDEL/IUPD remove a count. Any other opcode returns code 98 with no database change.
	 * Validation failures return code 99 and mark the offending field with 'X'.
	 */
	private B2DataItem zlstput(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putZlstReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putZlstResp);

		req.liesDich(b);
		// The number formatter depends on manHH and has to be set before any number is turned into
		// message text.
		setInvNumFormatter(((DtaZaehlListePKey) (req.getPKeyZeile(0))).gangkey.abikey.manHH);

		DtaZaehlListePKey pKey = (DtaZaehlListePKey) (req.getPKeyZeile(0));
		DtaZaehlListeData data = (DtaZaehlListeData) (req.getDataZeile(0));

		// The checks apply only when an actual building is entered. An IWRT with an empty
		// istgebaeude goes through unchecked and is reported as a deleted count.
		if (opCode.equals("IWRT") && !data.istgebaeude.isContentEmpty()) {
			// A quantity of zero is refused only for items without a target building. Items that
			// have a target location may be recorded with quantity 0.
			if (data.sollgebaeude.isContentEmpty() && data.istmenge.isContentZero()) {
				data.istmenge.setFAttribut('X');
				setMessageText("gezählte Menge erforderlich.");
				setReturnCode(99);
				resp.data.copyFrom(data);
				return resp;
			}

			//prüfen, ob eine Mengeneinheit angegeben wurde
			if (data.einheit.isContentEmpty()) {
				data.einheit.setFAttribut('X');
				setMessageText("Mengeneinheit erforderlich.");
				setReturnCode(99);
				resp.data.copyFrom(data);
				return resp;
			}
		}

		if (opCode.equals("IWRT")) {
			ResultSet rs = sql.executeQuery("select " + data.getSelectString() + " from zaehlliste where "
					+ pKey.getWhereString(), new Object[]{pKey});
			try {
				if (rs.next()) {
					//        update zaehlliste
					DtaZaehlListeData oldZlData = new DtaZaehlListeData();
					oldZlData.setContent(rs);
					int count = sql.executeUpdate(
							"update zaehlliste " + 
									"set " + data.getUpdateString() + " " +
									"where " + pKey.getWhereString(),
							new Object[]{data, pKey});
					// Exactly one row must match the primary key. Any other count is reported as a
					// save failure.
					if (count != 1) {
						setMessageText("Daten zu Inventar " + pKey.nummer.toString().trim() + " konnten nicht gespeichert werden.");
						setReturnCode(99);
						return resp;
					}

					//        update inventartmp
					DtaInvTmpData invData = new DtaInvTmpData();
					ResultSet rsInv = sql.executeQuery("select " + invData.getSelectString() + " from inventartmp where "
							+ pKey.getWhereString(), new Object[]{pKey});
					try {
						// inventartmp is updated only if a row exists for the key. A missing row
						// is not an error.
						if (rsInv.next()) {
							invData.setContent(rsInv);

							invData.gebaeude.copyFrom(data.istgebaeude);
							invData.etage.copyFrom(data.istetage);
							invData.raum.copyFrom(data.istraum);
							invData.menge.copyFrom(data.istmenge);
							invData.einheit.copyFrom(data.einheit);

							if (sql.executeUpdate(
									"update inventartmp " +
											"set " + invData.getUpdateString() + " where "
											+ pKey.getWhereString(),
									new Object[]{invData, pKey}) != 1) {
								setMessageText("Update-Fehler.");
								setReturnCode(1);
								return resp;
							}
						}
					} finally {
						sql.close(rsInv);
					}

					resp.data.copyFrom(data);

					String invNummer;
					// Numbers starting with a backslash are left out of the user message.
					if (pKey.nummer.toString().startsWith(String.valueOf('\\'))) {
						invNummer = "";
					} else {
						invNummer = pKey.nummer.toString().trim() + " ";
					}
					if (data.istgebaeude.isContentEmpty()) {
						setMessageText("Erfassung für Inventargut " + invNummer + "gelöscht.");
					} else if (oldZlData.istgebaeude.isContentEmpty()) {
						setMessageText("Inventargut " + invNummer + "erfasst.");
					} else {
						setMessageText("Inventargut " + invNummer + "geändert.");
					}
				} else {
					//        insert zaehlliste
					DtaZaehlListe dtaZl = new DtaZaehlListe();
					dtaZl.pKey.copyFrom(pKey);
					dtaZl.data.copyFrom(data);

					//Neueintrag eintragen
					if (sql.executeUpdate(
							"insert into zaehlliste " + dtaZl.getInsertString(),
							new Object[]{dtaZl}) != 1) {
						setMessageText("Daten zu Inventar " + pKey.nummer.toString().trim() + " konnten nicht gespeichert werden.");
						setReturnCode(99);
						return resp;
					}

					if (pKey.nummer.toString().startsWith(String.valueOf('\\'))) {
						setMessageText("Inventargut erfasst.");
					} else {
						setMessageText("Inventargut " + pKey.nummer.toString() + " erfasst.");
					}

					resp.data.copyFrom(data);
				}
			} finally {
				sql.close(rs);
			}
		} else if (opCode.equals("BEME")) {
			resp.data.copyFrom(data);
			if (sql.executeUpdate(
					"update zaehlliste " +
							"set " + data.bemerkung2.getDbFieldName() + "=?, " + data.userid.getDbFieldName() + "=?, " + data.zeitstempel.getDbFieldName() + "=? " +
							"where " + pKey.getWhereString(),
					new Object[]{data.bemerkung2, data.userid, data.zeitstempel, pKey}) != 1) {
				setMessageText("Bemerkung zu Inventar " + pKey.nummer.toString().trim() + " konnte nicht gespeichert werden.");
				setReturnCode(99);
				return resp;
			}

			if (data.bemerkung2.isContentEmpty()) {
				setMessageText("Bemerkung zu Inventar " + pKey.nummer.toString().trim() + " gelöscht.");
			} else {
				setMessageText("Bemerkung zu Inventar " + pKey.nummer.toString().trim() + " gespeichert.");
			}
		} else if (opCode.equals("IDEL") || opCode.equals("IUPD")) {
			ResultSet rsZl = sql.executeQuery("select " + data.getSelectString() + " from zaehlliste where "
					+ pKey.getWhereString(), new Object[]{pKey});

			try {
				if (rsZl.next()) {
					//        gibt es eine Raumliste für den Soll-Raum?
					data.setContent(rsZl);

					DtaRaumListePKey dtaRlPKey = new DtaRaumListePKey();
					dtaRlPKey.gangkey.copyFrom(pKey.gangkey);
					dtaRlPKey.gebaeude.copyFrom(data.sollgebaeude);
					dtaRlPKey.etage.copyFrom(data.solletage);
					dtaRlPKey.raum.copyFrom(data.sollraum);
					ResultSet rs = sql.executeQuery("select count(*) from raumliste where "
							+ dtaRlPKey.getWhereString(), new Object[]{dtaRlPKey});
					try {
						// If a room list exists for the target room, the row is kept with its
						// target values and only the counted values are reset. Otherwise the whole
						// row is deleted.
						if (rs.next() && rs.getInt(1) > 0) {
							// dann zählen nur die soll-Werte
							data.istgebaeude.setContent("");
							data.istetage.setContent("");
							data.istraum.setContent("");
							data.istmenge.setContent(0L);
							data.zeitstempel.setContent("");
							data.userid.setContent("");

							// withFoto stays set only if at least one photo exists for the item in
							// inventarfoto.
							if (data.withFoto.getContent()) {
								// mindestens ein Foto vorhanden?
								DtaInvPKey invPKey = new DtaInvPKey();
								invPKey.manHH.copyFrom(pKey.gangkey.abikey.manHH);
								invPKey.nummer.copyFrom(pKey.nummer);
								ResultSet rsInvFoto = sql.executeQuery("select count(*) from inventarfoto where "
										+ invPKey.getWhereString(), new Object[]{invPKey});
								try {
									if (rsInvFoto.next() && rsInvFoto.getInt(1) == 0) {
										data.withFoto.setContent(false);
									}
								} finally {
									sql.close(rsInvFoto);
								}
							}

							int count = sql.executeUpdate(
									"update zaehlliste " +
											"set " + data.getUpdateString() + " " +
											"where " + pKey.getWhereString(),
									new Object[]{data, pKey});
							if (count == 0) {
								setMessageText("Daten zu Inventar " + pKey.nummer.toString().trim() + " konnten nicht gelöscht werden.");
								setReturnCode(99);
								return resp;
							}
						} else {
							int count = sql.executeUpdate(
									"delete from zaehlliste where " + pKey.getWhereString(),
									new Object[]{pKey});
							if (count == 0) {
								setMessageText("Daten zu Inventar " + pKey.nummer.toString().trim() + " konnten nicht gelöscht werden.");
								setReturnCode(99);
								return resp;
							}
						}

						// The temporary inventory and photo rows are removed without checking the
						// row count; zero deleted rows are accepted.
						sql.executeUpdate("delete from inventartmp where " + pKey.getWhereString(), new Object[]{pKey});
						sql.executeUpdate("delete from inventarfototmp where " + pKey.getWhereString(), new Object[]{pKey});

						resp.data.copyFrom(data);
						if (pKey.nummer.toString().startsWith(String.valueOf('\\'))) {
							setMessageText("Erfassung für Inventargut gelöscht.");
						} else {
							setMessageText("Erfassung für Inventargut " + pKey.nummer.toString().trim() + " gelöscht.");
						}

					} finally {
						sql.close(rs);
					}
				} else {
					//        insert zaehlliste
					DtaZaehlListe dtaZl = new DtaZaehlListe();
					dtaZl.pKey.copyFrom(pKey);
					dtaZl.data.copyFrom(data);

					//Neueintrag eintragen
					if (sql.executeUpdate("insert into zaehlliste " + dtaZl.getInsertString(), new Object[]{dtaZl}) != 1) {
						setMessageText("Daten zu Inventar " + pKey.nummer.toString().trim() + " konnten nicht gespeichert werden.");
						setReturnCode(99);
						return resp;
					}

					setMessageText("Inventargut " + pKey.nummer.toString() + " erfasst.");

					resp.data.copyFrom(data);
				}
			} finally {
				sql.close(rsZl);
			}
		} else {
			setReturnCode(98);
			return resp;
		}

		//update raumliste... wenn es noch keiner gemacht hat
		DtaRaumListePKey dtaRlPKey = new DtaRaumListePKey();
		dtaRlPKey.gangkey.copyFrom(pKey.gangkey);
		if (data.sollgebaeude.isContentEmpty()) {
			dtaRlPKey.gebaeude.copyFrom(data.istgebaeude);
			dtaRlPKey.etage.copyFrom(data.istetage);
			dtaRlPKey.raum.copyFrom(data.istraum);
		} else {
			dtaRlPKey.gebaeude.copyFrom(data.sollgebaeude);
			dtaRlPKey.etage.copyFrom(data.solletage);
			dtaRlPKey.raum.copyFrom(data.sollraum);
		}
		// The status changes only from 0 to 1, so only the first activity in a room can mark its
		// aisle list as started.
		if (sql.executeUpdate("update raumliste set status=1 where " + dtaRlPKey.getWhereString() + " and status=0",
				new Object[]{dtaRlPKey}) > 0) {
			//update gangliste wenn dadurch die erste Raumstätigkeit für den Gang erfolgt
			sql.executeUpdate("update gangliste set status=1 where " + dtaRlPKey.gangkey.getWhereString() + " and status=0",
					new Object[]{dtaRlPKey.gangkey});
		}

		// All three caches are bumped after every successful write. Early returns on errors skip
		// this step.
		incCacheVersion(((DtaZaehlListePKey) (req.getPKeyZeile(0))).getMandant(), ZAEHLLISTE_CACHENAME, true);
		incCacheVersion(((DtaZaehlListePKey) (req.getPKeyZeile(0))).getMandant(), GANGLISTE_CACHENAME, true);
		incCacheVersion(((DtaZaehlListePKey) (req.getPKeyZeile(0))).getMandant(), RAUMLISTE_CACHENAME, true);

		return resp;
	}

	/**
	 * Answers the two result-list queries. IQRY pages through single result rows. IQRH pages
	 * through summary lines that each cover up to 50 inventory numbers. Any other opcode sets
	 * return code 98 and returns null.
	 */
	private B2DataItem elstqry(B2ByteBuffer b, String opCode) throws Exception {

		if (opCode.equals("IQRY")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryElstReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryElstResp);

			req.liesDich(b);

			DtaErgListeSKey01 sKey01 = (DtaErgListeSKey01) (req.sKey);
			setInvNumFormatter(sKey01.abikey.manHH);

			// The token is the inventory number, padded to the field length of invNummerVon,
			// followed by a 3-character gangnr. For a length of 10, characters 0-9 are the number
			// and 10-12 are the gangnr.
			int invNumLen = sKey01.invNummerVon.intLen();
			String token = req.token.toString();
			String nummer = token.substring(0, invNumLen);
			String gangnr = token.substring(invNumLen, invNumLen + 3);

			ResultSet rs = sql.executeQuery(
					"select " +
							sql.getSelectPrefix(resp.zeile.length) +
							resp.getSelectString() + " " +
							"from ergebnisliste where " + sKey01.abikey.getWhereString() + " " +
							"and nummer>=? " +
							"and nummer<=? " +
							"and (nummer>? or (nummer=? and gangnr>?)) " +
							sql.getSelectSuffix("mandant, haushalt, abinummer, nummer, gangnr", resp.zeile.length),

					new Object[]{sKey01.abikey,
							sKey01.invNummerVon.toString().trim(),
							sKey01.invNummerBis,
							B2Convert.fill(nummer, 30),
							B2Convert.fill(nummer, 30),
							gangnr});

			try {
				int count = 0;
				while (count < resp.zeile.length && rs.next()) {
					resp.getZeile(count).setContent(rs);

					DtaErgListePKey pKey = ((DtaErgListe) resp.getZeile(count)).pKey;
					// The token always holds the number and gangnr of the last row copied, in the
					// same layout the request splits up above.
					resp.token.setContent(pKey.nummer.getContent() + pKey.gangnr.getContent());

					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}

			return resp;
		}

		if (opCode.equals("IQRH")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHElstReq, this);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHElstResp);

			req.liesDich(b);
			setInvNumFormatter(((DtaAbiStammPKey) req.sKey).manHH);

			DtaErgListe dtaErgListe = new DtaErgListe();
			// Each response line sums up to 50 result rows. The query therefore fetches
			// zeile.length * 50 rows; with 10 response lines that is up to 500 rows.
			int maxPackCount = 50;

			ResultSet rs = sql.executeQuery(
					"select " +
							sql.getSelectPrefix(resp.zeile.length * maxPackCount) +
							dtaErgListe.getSelectString() + " " +
							"from ergebnisliste where " +
							req.sKey.getWhereString() + " " +
							"and nummer>? " +
							"and gangnr=? " +
							sql.getSelectSuffix("mandant, haushalt, abinummer, nummer", resp.zeile.length * maxPackCount),

					new Object[]{req.sKey, B2Convert.fill(req.token.toString(), 30), "999"});

			try {
				int count = 0, packCount = 0;

				DtaErgListeSKey01 sKey01 = new DtaErgListeSKey01();
				sKey01.abikey.copyFrom(req.sKey);

				while (count < resp.zeile.length && rs.next()) {
					dtaErgListe.setContent(rs);

					// A new pack starts here. invNummerBis is cleared so that the check after the
					// loop can tell the last pack is still open.
					if (packCount == 0) {
						sKey01.invNummerVon.copyFrom(dtaErgListe.pKey.nummer);
						sKey01.invNummerBis.setContent("");
						sKey01.fertig.setContent(0);
						sKey01.unbearbeitet.setContent(0);
					}

					// An empty chkfertig counts the row as unbearbeitet; anything else counts it
					// as fertig.
					if (dtaErgListe.data.chkfertig.isContentEmpty()) {
						sKey01.unbearbeitet.setContent(sKey01.unbearbeitet.getContent() + 1);
					} else {
						sKey01.fertig.setContent(sKey01.fertig.getContent() + 1);
					}

					packCount++;
					// A full pack of 50 closes on the current number and becomes one response
					// line. The token moves to that number, so the next request continues after
					// it.
					if (packCount >= maxPackCount) {
						sKey01.invNummerBis.copyFrom(dtaErgListe.pKey.nummer);
						packCount = 0;
						resp.getZeile(count).copyFrom(sKey01);
						resp.token.setContent(dtaErgListe.pKey.nummer.toInternalString());
						count++;
					}
				}

				// This flushes a last, partly filled pack, for example the 20 rows left over from
				// 120 rows. If no row was read, invNummerVon stays empty and no line is added.
				if (!sKey01.invNummerVon.isContentEmpty() && sKey01.invNummerBis.isContentEmpty()) {
					sKey01.invNummerBis.copyFrom(dtaErgListe.pKey.nummer);
					resp.getZeile(count).copyFrom(sKey01);
					resp.token.setContent(dtaErgListe.pKey.nummer.toInternalString());
					count++;
				}

				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}

			return resp;
		}

		setReturnCode(98);
		return null;
	}
}
