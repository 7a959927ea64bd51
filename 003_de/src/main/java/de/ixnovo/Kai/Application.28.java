package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFileRequest;
import de.ixnovo.Kai.data.DtaFileResponse;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.logging.Level;

public class Application extends AbstractApplication implements
		B3MessageListener {

	private JournalWorker journalWorker;
	private AbstractSql sql;

	/**
	 * Abrufen von Infos
	 */
	private B2DataItem anlget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(
				MessageFactory.getAnlReq, this);
		B3MessageGetResponse resp = MessageFactory
				.newGetResp(MessageFactory.getAnlResp);
		req.liesDich(b);

		if (!opCode.equals("INUM")) {
			setReturnCode(98);
			return resp;
		}

		// Get Configuration Parameter
		B2DataElementStringItem configParams = (B2DataElementStringItem) req.pKey
				.getItemByFieldName("configParams");

		// Prepare Properties
		Properties properties = new Properties();
		String config = B2Utils.decompress(configParams.getContent().trim());
		properties.load(new StringReader(config));

		// Prüfen, ob der Nummenkreis im Suchschlüssel angegeben ist
		String anlNumKreisStart = properties.getProperty("anlNumKreisStart",
				null);
		String anlNumKreisEnde = properties.getProperty("anlNumKreisEnde", null);

		if (anlNumKreisStart == null || anlNumKreisStart.trim().length() == 0
				|| anlNumKreisEnde == null
				|| anlNumKreisEnde.trim().length() == 0) {
			setReturnCode(0);
			return resp;
		}

		// Prepare Parameters
		DtaMandantPKey manHH = (DtaMandantPKey) req.pKey
				.getItemByFieldName("manHH");
		B2DataElementStringItem applid = (B2DataElementStringItem) req.pKey
				.getItemByFieldName("applid");
		B2DataElementStringItem fieldNameItem = (B2DataElementStringItem) req.pKey
				.getItemByFieldName("incKeyPartFieldName");
		B2DataElementStringItem fixedKeyPart = (B2DataElementStringItem) req.pKey
				.getItemByFieldName("fixedKeyPart");
		B2DataElementItem incKeyPart = (B2DataElementItem) req.pKey
				.getItemByFieldName(fieldNameItem.toString());
		B2DataElementItem lastAnlID = (B2DataElementItem) req.pKey
				.getItemByFieldName("lastAnlID");

		String lastAnlKey = null;
		if (lastAnlID != null)
			lastAnlKey = lastAnlID.toString();

		if (fixedKeyPart != null && incKeyPart != null) {
			incKeyPart.fromExternalString(anlNumKreisStart);
			anlNumKreisStart = fixedKeyPart.toString() + incKeyPart.toString();

			incKeyPart.fromExternalString(anlNumKreisEnde);
			anlNumKreisEnde = fixedKeyPart.toString() + incKeyPart.toString();

			if (lastAnlKey != null) {
				lastAnlKey = fixedKeyPart.toString() + lastAnlKey;
			}
		}

		ResultSet rs;
		if (lastAnlKey == null) {
			rs = sql
					.executeQuery(
							"select max(anlkey) from inventar where aapplid=? and mandant=? and anlkey>=? and anlkey<=?",
							new Object[] {
									applid.toString(),
									manHH.mandant,
									B2Convert.fill(anlNumKreisStart,
											40),
									B2Convert.fill(anlNumKreisEnde, 40) });
		} else {
			rs = sql
					.executeQuery(
							"select max(anlkey) from inventar "
									+ "where aapplid=? and mandant=? and anlkey>=? and anlkey<=? and anlkey>?",
							new Object[] {
									applid.toString(),
									manHH.mandant,
									B2Convert.fill(anlNumKreisStart,
											40),
									B2Convert.fill(anlNumKreisEnde, 40),
									lastAnlKey });
		}
		try {
			if (rs.next()) {
				String anlkey = rs.getString(1);
				if (anlkey == null) {
					if (lastAnlKey == null) {
						B2DataElementStringItem item = new B2DataElementStringItem(
								40);
						item.fromExternalString(anlNumKreisStart);
						resp.data.registerItem("anlkey", item);
						return resp;
					}
					anlkey = lastAnlKey;
				}

				// Inc-Wert extrahieren
				try {
					if (fixedKeyPart != null) {
						anlkey = anlkey.substring(fixedKeyPart.extLen());
					}
					String result = Methods.incNumericSuffix(anlkey);

					// Leading charachter setzen
					if (result != null && fixedKeyPart != null) {
						int d = result.trim().length() - anlkey.trim().length();
						result = fixedKeyPart + result.substring(d);
					}

					/*
					 * Fehlerfall: Wenn die aktuelle Anlagennummer bereits an der
					 * letzten Stelle angekommen ist, dann wird eine leere Nummer
					 * zurückgegeben.
					 */
					if (result == null) {
						B2DataElementStringItem item = new B2DataElementStringItem(
								40);
						item.fromExternalString("");
						resp.data.registerItem("anlkey", item);
					} else if (result.compareTo(anlNumKreisEnde) > 0) {
						setMessageText("Keine freie Anlagennummer im Nummernkreis ["
								+ properties.getProperty("anlNumKreisStart", "?")
								+ "-"
								+ properties.getProperty("anlNumKreisEnde", "?")
								+ "] vorhanden.");
						setReturnCode(1);
					} else {
						B2DataElementStringItem item = new B2DataElementStringItem(
								40);
						item.fromExternalString(result);
						resp.data.registerItem("anlkey", item);
					}
				} catch (Exception e) {
					setMessageText("Keine freie Anlagennummer im Nummernkreis ["
							+ anlNumKreisStart + "-" + anlNumKreisEnde
							+ "] vorhanden.");
					setReturnCode(1);
				}
				return resp;
			} else {
				setReturnCode(98);
				return resp;
			}
		} finally {
			sql.close(rs);
		}
	}

	@SuppressWarnings("resource")
	private B2DataItem getFile(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(
				MessageFactory.getFileReq, this);
		B3MessageGetResponse resp = MessageFactory
				.newGetResp(MessageFactory.getFileResp);
		req.liesDich(b);

		if (!opCode.equals("GET")) {
			setReturnCode(98);
			return resp;
		}

		// Vorhandene Parameter besorgen
		DtaFileRequest fileRequest = (DtaFileRequest) req.pKey;
		DtaFileResponse fileResponse = (DtaFileResponse) resp.data;

		// Position parsen
		long pos;
		try {
			pos = Integer.valueOf(fileRequest.pos.toString().trim()).intValue();
		} catch (NumberFormatException nfe) {
			pos = 0;
		}

		// Size parsen
		long size;
		try {
			size = Integer.valueOf(fileRequest.size.toString().trim())
					.intValue();
		} catch (NumberFormatException nfe) {
			size = 0;
		}

		// Datei erzeugen
		InputStream is;
		is = Methods.class.getResourceAsStream(fileRequest.fileName.toString()
				.trim());
		if (is != null) {
			if (size == 0) {
				B2Protocol.getInstance().severe(
						"Resource-Name: " + fileRequest.fileName.toString().trim());
				long len = 0;
				byte[] data = new byte[32767];
				while (len != -1) {
					len = is.read(data);
					if (len != -1) {
						size += len;
					}
				}
				B2Protocol.getInstance().severe("Resource-Größe: " + size);
				is.close();
				is = Methods.class.getResourceAsStream(fileRequest.fileName.toString()
						.trim());
			}
		} else {
			File file = new File(fileRequest.fileName.toString().trim());
			if (!file.exists()) {
				setMessageText("Datei " + file.toString() + " nicht gefunden.");
				setReturnCode(1);
				return resp;
			}
			is = new FileInputStream(file);
			if (size == 0) {
				B2Protocol.getInstance().severe("Dateiname: " + fileRequest.fileName.toString().trim());
				size = file.length();
				B2Protocol.getInstance().severe("Dateigröße: " + size);
			}
		}

		B2Protocol.getInstance().severe(pos + "/" + size);
		is.skip(pos);
		try {
			byte[] data = new byte[32767];
			int len = is.read(data);
			if (len != -1) {
				fileResponse.data.setByteContent(data, len);
				pos += len;
			}
		} finally {
			is.close();
		}
		fileResponse.pos.setContent(pos + "");
		fileResponse.size.setContent(size + "");
		return resp;
	}

	/**
	 * Reorganisieren von ganzen Informationstabelle
	 */
	private B2DataItem reorg(B2ByteBuffer b, String opCode, String userID)
			throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(
				MessageFactory.qryInvReq, this);
		B3MessageQryResponse resp = MessageFactory
				.newQryResp(MessageFactory.qryCountResp);
		req.liesDich(b);
		DtaMandantPKey pKey = ((DtaInvSKey01) req.sKey).manHH;

		ResultSet rs;
		if (opCode.equals("RINV")) {

			DtaInv oldDtaInv = new DtaInv();
			// Kopf-Infos
			if (req.token.isContentEmpty()) {
				// Journal
				String s = "Reorganisation der Inventargüter gestartet.";
				journalWorker.add("REORG", opCode, pKey.getMandant(),
						pKey.getBucKr(), userID, 0, s);
			}

			// Inventarnummer-Format setzen
			setInvNumFormatter(pKey);

			// Inventar lesen
			B2Protocol.getInstance().startTimer(Level.INFO,
					"Lese 100 Sätze...");
			if (pKey.haushalt.toString().equals("0000")) {
				rs = sql.executeQuery(
						"select "
								+ sql.getSelectPrefix(100)
								+ oldDtaInv.getSelectString()
								+ "from inventar_view where (mandant=? "
								+ ((DtaInvSKey01) req.sKey).whereKlausel
										.toString().trim() + ") and nummer>? "
								+ sql.getSelectSuffix("mandant, nummer", 100),
						new Object[] { pKey.mandant,
								B2Convert.fill(req.token.toString().trim(), 30) });
			} else {
				rs = sql.executeQuery(
						"select "
								+ sql.getSelectPrefix(100)
								+ oldDtaInv.getSelectString()
								+ "from inventar_view where ("
								+ pKey.getWhereString()
								+ ((DtaInvSKey01) req.sKey).whereKlausel
										.toString().trim() + ") and nummer>? "
								+ sql.getSelectSuffix("mandant, haushalt, nummer", 100),
						new Object[] { pKey,
								B2Convert.fill(req.token.toString().trim(), 30) });
			}
			try {

				User user = getUser(pKey.mandant.toString().trim(), userID);

				// Daten übertragen
				int count = 0;
				while (count < 100 && rs.next()) {
					try {
						// Satz einlesen
						oldDtaInv = new DtaInv();
						oldDtaInv.setContent(rs);
						// Jetzt folgt das Reorg
						DtaInv dtaInv = new DtaInv();
						dtaInv.copyFrom(oldDtaInv);

						if (oldDtaInv.data.abinummer.isContentEmpty() &&
								reorgInventar(user, dtaInv.pKey,
										dtaInv.data, false)) {
							writeHistorie("IUPD", null, dtaInv.pKey,
									dtaInv.data, oldDtaInv.data, user,
									"Reorg", null, null, null);
						}

						// Nummer aufgehen
						resp.token.setContent(dtaInv.pKey.nummer.toString());
						count++;
					} catch (Exception e) {
						// Fehler
						B2Protocol.getInstance().error(e);
						B2Protocol.getInstance().severe(e.getMessage());
						setReturnCode(99);
						setMessageText("Reorg. abgebrochen. " + e.getMessage());
						journalWorker.add("REORG", opCode, pKey.getMandant(),
								pKey.getBucKr(), userID, getReturnCode(),
								getMessageText());
					}
				}
				resp.count.setContent(count);

				// In erster Response-Zeile Anzahl speichern
				((DtaCountData) resp.getZeile(0)).count.setContent(count);
			} catch (Exception e) {
				B2Protocol.getInstance().error(e);
				setMessageText(e.toString());
				setReturnCode(99);
			} finally {
				sql.close(rs);
				B2Protocol.getInstance().stopTimer(Level.INFO,
						"Lese 100 Sätze...");
			}
		}

		// Reorg abgebrochen
		else if (opCode.equals("RCNC")) {
			String s = "Reorganisation der Inventargüter abgebrochen.";
			journalWorker.add("REORG", opCode, pKey.getMandant(),
					pKey.getBucKr(), userID, 0, s);
		}

		// Reorg beendet
		else if (opCode.equals("REND")) {
			String s = "Reorganisation der Inventargüter beendet.";
			journalWorker.add("REORG", opCode, pKey.getMandant(),
					pKey.getBucKr(), userID, 0, s);
		}

		// Unbekannter Opcode
		else
			setReturnCode(98);
		return resp;
	}

	private boolean reorgInventar(User user, DtaInvPKey key,
			DtaInvData data, boolean isRefresh) throws Exception {
		B2Protocol.getInstance().startTimer(Level.INFO,
				"  Reorg Inventar: " + key.nummer.getContent());
		try {
			// Alte Struktur sichern für späteren Vergleich
			DtaInvData oldInvData = new DtaInvData();
			oldInvData.copyFrom(data);

			// Reorg-Layer aufrufen
			cleanMusterData(key, data);

			reorgBewegungsFelder(user, key, data);

			updateFormelFelder(user, key, data, null, true);

			if ( updateMusterFelder(key, data)) {
				// evtl. verändert? dann nochmal neu formaten
				updateFormelFelder(user, key, data, null, true);
			}

			updateSuchFelder(key, data);

			reorgFoto(key, data);

			// Ändern nur mit entsprechender Berechtigung
			if (!checkBerechtigungInventar(user.getUserid(), key, data))
				return false;

			// validate Informationdata and write journal
			if (!validateInvData(user, key, data, null, null, "REORG", false)) {
				if ( isRefresh ) {
					throw new Exception ( getMessageText() );
				}

				journalWorker.add("REORG", "RINV",
						key.manHH.getMandant(), key.manHH.getBucKr(),
						user.getUserid(), 1, key.nummer.toString().trim()
								+ ": " + getMessageText());
				return false;
			}

			// Datenveränderungen speichern
			if (!data.isContentEqual(oldInvData)) {
				// Fremdschlüssel nicht mit aktualisieren
				data.fremdschluessel.setDbFieldName(null);

				sql.executeUpdate(
						"update inventar set " + data.getUpdateString()
								+ " where mandant=? and haushalt=? and nummer=? ",
						new Object[] { data, key });

				// Bei Musteränderungen Cache erneuern
				if (Methods.isInTemplateRange(key.nummer.toString())) {
					incCacheVersion(key.manHH.getMandant(),
							"MusterCache", true);
				}
				return true;
			}
		} finally {
			B2Protocol.getInstance().stopTimer(Level.INFO,
					"  Reorg Inventar: " + key.nummer.getContent());
		}

		return false;
	}

	/**
	 * Inventarmuster lesen
	 */
	private B2DataItem musqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(
				MessageFactory.qryMusReq, this);
		B3MessageQryResponse resp = MessageFactory
				.newQryResp(MessageFactory.qryInvResp);
		req.liesDich(b);

		// Nummerntyp für Inventarnummerformatieren besorgen
		DtaUTypePKey skey01 = (DtaUTypePKey) req.sKey;
		setInvNumFormatter(skey01.hauptTypeKey.manHH);

		// Inventarmuster lesen
		if (opCode.equals("IQRY")) {
			String token = req.token.toString().trim();
			if (token.length() == 0)
				token = " ";

			String[] templateRange = Methods.getTemplateRange();
			ResultSet rs = sql
					.executeQuery(
							"select "
									+ sql.getSelectPrefix(resp.zeile.length)
									+ resp.getSelectString()
									+ "from inventar_view where mandant=? and haushalt=? and"
									+ " haupttyp=? and untertyp=? and UPPER(bezeichnung)>? and nummer>='"
									+ templateRange[0]
									+ "' and nummer<='"
									+ templateRange[1]
									+ "'"
									+ sql.getSelectSuffix("bezeichnung",
											resp.zeile.length),
							new Object[] { req.sKey, token });
			try {
				int count = 0;
				while (count < resp.zeile.length && rs.next()) {
					resp.getZeile(count).setContent(rs);
					resp.token
							.setContent(((DtaInv) resp.getZeile(count)).data.bez
									.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		}

		// unbekannter Op-Code
		else
			setReturnCode(98);
		return resp;
	}

	private B2DataItem zlstqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		ResultSet rs;

		// Standardzählliste lesen
		if (opCode.equals("IQRY")) {
			req = MessageFactory.newQryReq(MessageFactory.qryZlstReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryZlstResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaGangPKey) req.sKey).abikey.manHH);

			rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
					+ resp.getSelectString() + " from zaehlliste where "
					+ req.sKey.getWhereString() + " and nummer>?  "
					+ sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr, nummer", resp.zeile.length), new Object[] {
					req.sKey, B2Convert.fill(req.token.toString().trim(), 30) });
			try {
				int count = 0;
				while (count < resp.zeile.length && rs.next()) {
					resp.getZeile(count).setContent(rs);
					resp.token
							.setContent(((DtaZaehlListe) resp.getZeile(count)).pKey.nummer
									.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		}

		// Zählliste lesen über Fremdschlüssel
		else if (opCode.equals("IQRF")) {
			req = MessageFactory.newQryReq(MessageFactory.qryZlstByFremdReq,
					this);
			resp = MessageFactory.newQryResp(MessageFactory.qryZlstResp);
			req.liesDich(b);
			DtaZaehlListe skey01 = (DtaZaehlListe) req.sKey;
			setInvNumFormatter(skey01.pKey.gangkey.abikey.manHH);

			// Informationen lesen
			rs = sql.executeQuery("select "
					+ sql.getSelectPrefix(resp.zeile.length)
					+ resp.getSelectString()
					+ " from zaehlliste where "
					+ skey01.pKey.gangkey.getWhereString()
					+ " and fremdschluessel=? and nummer>? "
					+ sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr, nummer",
							resp.zeile.length), new Object[] {
					skey01.pKey.gangkey, skey01.data.fremdschluessel,
					B2Convert.fill(req.token.toString() , 30) });
			try {
				int count = 0;
				while (count < resp.zeile.length && rs.next()) {
					DtaZaehlListe dtaZl = ((DtaZaehlListe) resp.getZeile(count));
					dtaZl.setContent(rs);
					resp.token.setContent(dtaZl.pKey.nummer.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		}

		// Zahl der Gebäude in einer Liste
		else if (opCode.equals("CNTI")) {
			req = MessageFactory.newQryReq(MessageFactory.qryZlstReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			rs = sql.executeQuery(
					"select count(*) from zaehlliste where mandant=? and haushalt=? and istgebaeude<>?",
					new Object[] { ((DtaGangPKey) req.sKey).abikey.manHH,
							B2Convert.fill("", 10)});
			try {
				if (rs.next()) {
					((DtaCountData) resp.getZeile(0)).count.setContent(rs
							.getInt(1));
					resp.count.setContent(1);
				}
			} finally {
				sql.close(rs);
			}
		}

		// Zahl der Einträge ohne Gebäudekennung in einer Liste
		else if (opCode.equals("CNTS")) {
			req = MessageFactory.newQryReq(MessageFactory.qryZlstReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			rs = sql.executeQuery(
					"select count(*) from zaehlliste where mandant=? and haushalt=? and istgebaeude=?",
					new Object[] { ((DtaGangPKey) req.sKey).abikey.manHH,
							B2Convert.fill("", 10)});
			try {
				if (rs.next()) {
					((DtaCountData) resp.getZeile(0)).count.setContent(rs
							.getInt(1));
					resp.count.setContent(1);
				}
			} finally {
				sql.close(rs);
			}
		}

		// unbekannter Opcode
		else
			setReturnCode(98);
		return resp;
	}

}
