package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGangChkSum;
import de.ixnovo.Kai.data.DtaGangData;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.data.DtaResID;
import de.ixnovo.Kai.data.DtaResIDPKey;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.util.TreeMap;

public class Application extends AbstractApplication implements B3MessageListener {
	public static final String ZAEHLLISTE_CACHENAME = ZaehllisteCache.class.getSimpleName();

	private AbstractSql sql;
	
	/**
	 * Behandelt die Status-Anfragen des Clients zu einer Inventur.
	 * @param b Puffer mit zusammengesetzter Message
	 * @param opCode aktuelle Operation aus der Message
	 * @param userID Userid aus der Message
	 * @return auszuliefernde Nachricht
	 * @throws Exception
	 */
	private B2DataItem abistatus(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessageQryRequest req = (B3MessageQryRequest) MessageFactory.newQryReq(MessageFactory.qryAbiStatusReq, this);
		B3MessageQryResponse resp = (B3MessageQryResponse) MessageFactory.newQryResp(MessageFactory.qryCountResp);
		ResultSet rs;
		req.liesDich(b);
		DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey) req.sKey;
		// The formatter has to be set from the request's mandant and haushalt before any
		// sub-operation that formats inventory numbers runs.
		setInvNumFormatter(abiStammPKey.manHH);

		switch(opCode) {
		case "OPEN":
			initAbinummer(req, resp, userID);
			break;
			
		case "STAR":
			createZaehlliste(req, resp, userID);
			break;
			
		case "ENDE":
			createErgebnisliste(req, resp, userID);
			break;
			
		case "FERT":
			writeErgebnisse(req, resp, userID);
			break;
			
		case "DELZ":
			sql.executeUpdate("delete from zaehlliste where " + abiStammPKey.getWhereString(), abiStammPKey);
			sql.executeUpdate("delete from inventartmp where " + abiStammPKey.getWhereString(), abiStammPKey);
			sql.executeUpdate("delete from inventarfototmp where " + abiStammPKey.getWhereString(), abiStammPKey);
			// Inventory rows are only detached from this inventory (abinummer set to blank) and
			// not deleted. The three deletes above remove the temporary count data.
			sql.executeUpdate("update inventar set abinummer=? where " + abiStammPKey.getWhereString(), "", abiStammPKey);
			// After the count list changes, the cache version is raised so that cached count lists
			// for this mandant are not served stale.
			incCacheVersion(abiStammPKey.getMandant(), ZAEHLLISTE_CACHENAME, true);
			break;
			
		case "OCNT":
			rs = sql.executeQuery("select count(*) from abibereich where " + abiStammPKey.getWhereString(), abiStammPKey);
			try {
				if (rs.next()) {
					// The response carries a single count row. Setting count to 1 marks row 0 as
					// valid, and if the query returns nothing, count stays unset.
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
			break;
			
		case "SCNT":
			rs = sql.executeQuery("select count(*) from raumliste where " + abiStammPKey.getWhereString(), abiStammPKey);
			try {
				if (rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
			break;
			
		case "ECNT":
			// A count-list entry counts once if its actual or its target location matches a room
			// with status 3. count(distinct nummer) stops an entry that matches both locations, or
			// several room rows, from being counted twice.
			rs = sql.executeQuery("select count(distinct nummer) from zaehlliste z left join raumliste r on z.mandant=r.mandant and z.haushalt=r.haushalt and z.abinummer=r.abinummer and z.gangnr=r.gangnr and ((z.istgebaeude=r.gebaeude and z.istetage=r.etage and z.istraum=r.raum) or (z.sollgebaeude=r.gebaeude and z.solletage=r.etage and z.sollraum=r.raum)) where " + abiStammPKey.getWhereString("z") + " and r.status=3", abiStammPKey);
			try {
				if (rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
			break;
			
		case "FCNT":
			rs = sql.executeQuery("select count(*) from ergebnisliste where " + abiStammPKey.getWhereString() + " and chkauswahl='X'", abiStammPKey);
			try {
				if (rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
			break;
			
		default:
			// An unknown opCode gives return code 98, and the empty response object is still
			// returned.
			setReturnCode(98);
			break;
		}
		
		return resp;
	}

	/**
	 * Behandelt die Anfragen des Clients an die Tabelle 'abistamm'.
	 * @param b Puffer mit zusammengesetzter Message
	 * @param opCode aktuelle Operation aus der Message
	 * @param userID Userid aus der Message
	 * @return auszuliefernde Nachricht
	 * @throws Exception
	 */
	private B2DataItem abiqry(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		ResultSet rs;
		if (opCode.equals("IQRY")) { // Mandant + Haushalt bekannt?
			req = (B3MessageQryRequest) MessageFactory.newQryReq(MessageFactory.qryAbiStammReq, this);
			resp = (B3MessageQryResponse) MessageFactory.newQryResp(MessageFactory.qryAbiStammResp);
			req.liesDich(b);
			DtaMandantPKey sKey = (DtaMandantPKey) req.sKey;
			if (sKey.haushalt.toString().equals("0000")) { // alle Haushalte
				TreeMap<String, DtaPerm> permMap = getPermissionMap(sKey.getMandant(), userID);
				rs = sql.executeQuery("select " + resp.getSelectString() + "from abistamm where mandant=? and abinummer>? " + sql.getSelectSuffix("mandant, abinummer", -1), sKey.mandant,
						(req.token.toString().trim().length() == 0 ? " " : req.token.toString().trim()));
				try {
					DtaAbiStamm dtaAbiStamm = new DtaAbiStamm();
					int i = 0;
					// The loop stops when the response is full. The token keeps the last abinummer
					// sent, and the next request continues after it through "abinummer>?".
					while (i < resp.zeile.length && rs.next()) {
						dtaAbiStamm.setContent(rs);
						// The permission lookup goes from specific to general: first mandant plus
						// haushalt, then mandant with a blank haushalt, then the all-blank key.
						// The blank keys must keep exactly these widths to match the map keys.
						DtaPerm dtaPerm = permMap.get(dtaAbiStamm.pKey.manHH.mandant.toString() + dtaAbiStamm.pKey.manHH.haushalt.toString());
						if (dtaPerm == null) {
							dtaPerm = permMap.get(dtaAbiStamm.pKey.manHH.mandant.toString() + "    ");
							if (dtaPerm == null) {
								dtaPerm = permMap.get("       ");
							}
						}
						// Rows without a permission entry, or with an online right below 3, are
						// skipped. They use no response slot and do not move the token, so a page
						// can hold fewer visible rows than were read.
						if (dtaPerm != null && dtaPerm.data.p_online.getContent() >= 3) { // wenigstens Online-Recht 3
							resp.getZeile(i).copyFrom(dtaAbiStamm);
							resp.token.setContent(((DtaAbiStamm)resp.getZeile(i)).pKey.abinummer.toString());
							i += 1;
						}
					}
					resp.count.setContent(i);
				}
				finally {
					sql.close(rs);
				}
			} else {
				rs = sql.executeQuery("select " + resp.getSelectString() + "from abistamm where mandant=? and haushalt=? and abinummer>? " + sql.getSelectSuffix("mandant, haushalt, abinummer", -1), req.sKey,
						(req.token.toString().trim().length() == 0 ? " " : req.token.toString().trim()));
				try {
					int i = 0;
					while (i < resp.zeile.length && rs.next()) {
						resp.getZeile(i).setContent(rs);
						resp.token.setContent(((DtaAbiStamm)resp.getZeile(i)).pKey.abinummer.toString());
						i += 1;
					}
					resp.count.setContent(i);
				}
				finally {
					sql.close(rs);
				}
			}
		} else if (opCode.equals("CNT")) {
			req = (B3MessageQryRequest) MessageFactory.newQryReq(MessageFactory.qryAbiStammReq, this);
			resp = (B3MessageQryResponse) MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			rs = sql.executeQuery("select count(*) from abistamm where mandant=? and haushalt=?", req.sKey);
			try {
				if (rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
		} else {
			// In this method and in gangqry, resp is still null on an unknown opCode, so null is
			// returned together with code 98.
			setReturnCode(98);
		}		
		return resp;
	}

	/**
	 * Behandelt die Abibereich-Anfragen des Clients.
	 * @param b Puffer mit zusammengesetzter Message
	 * @param opCode aktuelle Operation aus der Message
	 * @return auszuliefernde Nachricht
	 * @throws Exception
	 */
	private B2DataItem abbqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = (B3MessageQryRequest) MessageFactory.newQryReq(MessageFactory.qryAbiBereichReq, this);
		B3MessageQryResponse resp = null;
		ResultSet rs;
		req.liesDich(b);
		if (opCode.equals("IQRY")) { // MHA + Inventurnr bekannt?
			resp = (B3MessageQryResponse) MessageFactory.newQryResp(MessageFactory.qryAbiBereichResp);
			rs = sql.executeQuery("select " + resp.getSelectString() + "from abibereich where mandant=? and haushalt=? and abinummer=? and bernummer>? " + sql.getSelectSuffix("mandant, haushalt, abinummer, bernummer", -1), 
					req.sKey, (req.token.toString().trim().length() == 0 ? " " : req.token.toString().trim()));
			try {
				int i = 0;
				while (i < resp.zeile.length && rs.next()) {
					resp.getZeile(i).setContent(rs);
					resp.token.setContent(((DtaAbiBereich)resp.getZeile(i)).pKey.bernummer.toString());
					i += 1;
				}
				resp.count.setContent(i);
			}
			finally {
				sql.close(rs);
			}
		} else if (opCode.equals("CNT")) {
			resp = (B3MessageQryResponse) MessageFactory.newQryResp(MessageFactory.qryCountResp);

			// Only the mandant, haushalt and abinummer part of the key is bound to the three
			// placeholders.
			rs = sql.executeQuery("select count(*) from abibereich where mandant=? and haushalt=? and abinummer=? ", ((DtaAbiStammPKey)req.sKey).manHH);
			try {
				if (rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			}
			finally {
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}		
		return resp;
	}

	/**
	 * führt die Anfragen an die Tabelle 'gangliste' durch.
	 * @param b Puffer mit zusammengesetzter Message
	 * @param opCode aktuelle Operation aus der Message
	 * @return auszuliefernde Nachricht
	 * @throws Exception
	 */
	private B2DataItem gangqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		ResultSet rs;
		if (opCode.equals("IQRY")) { // MHA + Inventurnr bekannt?
			req = (B3MessageQryRequest) MessageFactory.newQryReq(MessageFactory.qryGangReq, this);
			resp = (B3MessageQryResponse) MessageFactory.newQryResp(MessageFactory.qryGangResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaAbiStammPKey)req.sKey).manHH);

			rs = sql.executeQuery("select " + resp.getSelectString() + "from gangliste where " + req.sKey.getWhereString() + " and gangnr>? " + sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr", -1),
					req.sKey, B2Convert.fill(req.token.toString().trim(), 3));
			try {
				int i = 0;
				while (i < resp.zeile.length && rs.next()) {
					resp.getZeile(i).setContent(rs);
					resp.token.setContent(((DtaGang)resp.getZeile(i)).pKey.gangnr.toString());
					i += 1;
				}
				resp.count.setContent(i);
			}
			finally {
				sql.close(rs);
			}
		} else if (opCode.equals("IQID")) { // MHA + ResID bekannt?
			req = (B3MessageQryRequest) MessageFactory.newQryReq(MessageFactory.qryResIDReq, this);
			resp = (B3MessageQryResponse) MessageFactory.newQryResp(MessageFactory.qryResIDResp);
			req.liesDich(b);

			// Here the result is limited to one page in SQL, whereas the other paged queries pass
			// -1 to getSelectSuffix and rely only on the loop bound.
			rs = sql.executeQuery("select distinct " + resp.getSelectString() + "from gangliste where " + req.getWhereString() + " and resourceid>? " + sql.getSelectSuffix("resourceid", resp.zeile.length),
					req.sKey, B2Convert.fill(req.token.toString().trim(), 8));
			try {
				int i = 0;
				while (i < resp.zeile.length && rs.next()) {
					resp.getZeile(i).setContent(rs);
					resp.token.setContent(((DtaResID)resp.getZeile(i)).pKey.resourceid.toString());
					i += 1;
				}
				resp.count.setContent(i);
			}
			finally {
				sql.close(rs);
			}
		} else if (opCode.equals("IQRE")) {
			req = (B3MessageQryRequest) MessageFactory.newQryReq(MessageFactory.qryGangByIdReq, this);
			resp = (B3MessageQryResponse) MessageFactory.newQryResp(MessageFactory.qryGangResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaResIDPKey)req.sKey).manHH);
			DtaGang dtaGang = new DtaGang();

			// An empty resourceid means gangs of every resource are listed. Only inventories with
			// status 2 are included either way.
			if (((DtaResIDPKey)req.sKey).resourceid.isContentEmpty()) {
				rs = sql.executeQuery("select " + dtaGang.getSelectString("g") + " from abistamm a left join gangliste g on a.mandant=g.mandant and a.haushalt=g.haushalt and a.abinummer=g.abinummer where a.mandant=? and a.haushalt=? and a.status=2 and g.gangnr>? order by g.gangnr",
						((DtaResIDPKey)req.sKey).manHH, B2Convert.fill(req.token.toString().trim(), 3));
			} else {
				// This query orders by resourceid first, but the token holds only gangnr. Paging
				// therefore assumes a single resourceid, which the equality filter makes sure of.
				rs = sql.executeQuery("select " + dtaGang.getSelectString("g") + " from abistamm a left join gangliste g on a.mandant=g.mandant and a.haushalt=g.haushalt and a.abinummer=g.abinummer where a.mandant=? and a.haushalt=? and a.status=2 and g.resourceid=? and g.gangnr>? order by g.resourceid, g.gangnr",
						req.sKey, B2Convert.fill(req.token.toString().trim(), 3));
			}
			try {
				int i = 0;
				while (i < resp.zeile.length && rs.next()) {
					resp.getZeile(i).setContent(rs);
					resp.token.setContent(((DtaGang)resp.getZeile(i)).pKey.gangnr.toString());
					i += 1;
				}
				resp.count.setContent(i);
			}
			finally {
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}
		
		return resp;
	}

	/**
	 * ermittelt Gangdaten, neue Inventarnummern und Kontrollsummen für Inventur-Gänge.
	 * @param b Puffer mit zusammengesetzter Message
	 * @param opCode aktuelle Operation aus der Message
	 * @return auszuliefernde Nachricht
	 * @throws Exception
	 */
	private B2DataItem gangget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = null;
		B3MessageGetResponse resp = null;
		ResultSet rs;
		if (opCode.equals("IANZ")) { // kompletten Satz ermitteln
			req = (B3MessageGetRequest) MessageFactory.newGetReq(MessageFactory.getGangReq, this);
			resp = (B3MessageGetResponse) MessageFactory.newGetResp(MessageFactory.getGangResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaGangPKey)req.pKey).abikey.manHH);
			rs = sql.executeQuery("select " + resp.getSelectString() + "from gangliste where " + req.pKey.getWhereString(), req.pKey);
			try {
				if (rs.next()) {
					resp.setContent(rs);
					// A second row for a full primary key is reported as code 99, while the first
					// row has already been copied into the response.
					if (rs.next()) {
						setReturnCode(99);
						setMessageText("Zugriff 'gangliste' nicht eindeutig.");
					}
				} else {
					// Code 1 means the gang was not found. The response is still returned, with
					// empty content.
					setReturnCode(1);
					setMessageText("Inventur-Gang " + ((DtaGangPKey)req.pKey).gangnr.toString().trim() + " nicht vorhanden.");
				}
			}
			finally {
				sql.close(rs);
			}
		} else if (opCode.equals("INUM")) { // nächste Inventarnr für Nummernkreis ermitteln
			req = (B3MessageGetRequest) MessageFactory.newGetReq(MessageFactory.getGangInvNumReq, this);
			resp = (B3MessageGetResponse) MessageFactory.newGetResp(MessageFactory.getGangInvNumResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaZaehlListePKey)req.pKey).gangkey.abikey.manHH);

			// Gang selektieren
			DtaGangPKey dtaGangPKey = ((DtaZaehlListePKey)req.pKey).gangkey;
			DtaGangData dtaGangData = new DtaGangData();
			rs = sql.executeQuery("select " + dtaGangData.getSelectString() + "from gangliste where " + dtaGangPKey.getWhereString(), dtaGangPKey);
			try {
				if (rs.next()) {
					dtaGangData.setContent(rs);
				} else {
					setReturnCode(1);
					setMessageText("Inventur-Gang " + dtaGangPKey.gangnr.toString().trim() + " nicht vorhanden.");
					// Returning inside try still runs the finally block, so the result set is
					// closed.
					return resp;
				}
			}
			finally {
				sql.close(rs);
			}

			// resp.data is borrowed here as the key for number generation. Only its manHH and
			// nummer fields are filled, and the generated number is written back into the same
			// object, which the client then receives.
			DtaInvPKey pKey = (DtaInvPKey)resp.data; // wir benutzen resp.data zwischenzeitlich, nur der pKey ist relevant
			pKey.manHH.copyFrom(dtaGangPKey.abikey.manHH);
			pKey.nummer.copyFrom(((DtaZaehlListePKey)req.pKey).nummer);
			// Numbers in the template range are refused before any number is generated, so a gang
			// can never hand out a template number.
			if (Methods.isInTemplateRange(pKey.nummer.toString())) {
				throw new Exception("In einer Inventur können keine Vorlagen angelegt werden.");
			}
			try {
				String newNum = null;
				if (!dtaGangData.numvon.isContentEmpty() && !dtaGangData.numbis.isContentEmpty()) {
					String[] numKreis = {dtaGangData.numvon.toString(), dtaGangData.numbis.toString()}; 
					newNum = Methods.createNewNumber(sql, pKey, numKreis, false, false);
					// createNewNumber may return a number outside the gang's range, for example
					// when the range is used up. The result is checked against the trimmed bounds
					// by plain string comparison, so both ends must have the same width and
					// padding for the test to hold.
					if (newNum.compareTo(numKreis[0].trim()) < 0 || newNum.compareTo(numKreis[1].trim()) > 0) {
						setReturnCode(99);
						setMessageText("Inventarnummer " + newNum + " liegt nicht im Nummernkreis (" + numKreis[0] + "-" + numKreis[1] + ") des Inventur-Gangs.");
						return resp;
					}
				} else {
					// With no range on the gang, the last flag differs from the range call above,
					// and no bounds check follows.
					newNum = Methods.createNewNumber(sql, pKey, null, false, true);
				}					
				((DtaInvPKey)resp.data).nummer.fromExternalString(newNum);
			}
			catch (Exception e) {
				setReturnCode(99);
				setMessageText(e.getMessage());
				return resp;
			}
		} else if (opCode.equals("ICHK")) {
			req = (B3MessageGetRequest) MessageFactory.newGetReq(MessageFactory.getGangReq, this);
			resp = (B3MessageGetResponse) MessageFactory.newGetResp(MessageFactory.getGangChkSumResp);
			req.liesDich(b);
			DtaGang dtaGang = new DtaGang();
			dtaGang.pKey.copyFrom(req.pKey);
			setInvNumFormatter(dtaGang.pKey.abikey.manHH);

			// When the checksum cannot be determined, the error is reported as code 1 and not as
			// code 99.
			try {
				((DtaGangChkSum)resp.data).checkSum.fromExternalString(Methods.getKontrollZahl(sql, dtaGang));
			}
			catch (Exception e) {
				setMessageText(e.getMessage());
				setReturnCode(1);
			}

		} else {
			setReturnCode(98);
		}
		
		return resp;
	}

}
