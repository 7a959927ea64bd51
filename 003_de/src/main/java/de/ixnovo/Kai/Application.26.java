package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.cache.AnlTableauCache;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.data.DtaAnlTabData;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaAnlTabFieldData;
import de.ixnovo.Kai.data.DtaAnlTabFieldPKey;
import de.ixnovo.Kai.data.DtaAnlTabPKey;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaBewegungenPutResponse;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.exception.FieldValidationException;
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
import java.text.DecimalFormat;
import java.util.List;

public class Application extends AbstractApplication implements B3MessageListener {

	public static final String ANLTAB_CACHENAME = AnlTableauCache.class.getSimpleName();
	public static final String ANLTABFIELDS_CACHENAME = AnlTableauFieldCache.class.getSimpleName();
	
	private AbstractSql sql;
	private JournalWorker journalWorker;
	
	/**
	 * Reads one tableau by client, budget and name. Only IANZ is served; other op codes get return
	 * code 98. No row gives code 1, more than one row gives code 99 while the first row is still
	 * returned.
	 */
	private B2DataItem atbget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = (B3MessageGetRequest) MessageFactory.newGetReq(MessageFactory.getAnlTabReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getAnlTabResp);
		req.liesDich(b);
		if (opCode.equals("IANZ")) {
			DtaAnlTabPKey pKey = (DtaAnlTabPKey) req.pKey;
			String query = "select " +
					resp.getSelectString() +
					"from anltab where mandant=? and haushalt=? and tabname=?";
			ResultSet rs = sql.executeQuery(query, pKey );
			try {
				if (rs.next()) {
					resp.setContent(rs);
					// A second row means the key is not unique; the first row stays in the
					// response but the error code is set.
					if (rs.next()) {
						setReturnCode(99);
						setMessageText("Zugriff 'anltab' nicht eindeutig.");
					}
				} else {
					setReturnCode(1);
					setMessageText("Tableau " + pKey.tabname.toString().trim() + " nicht vorhanden.");
				}
			} finally {
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem atbput(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessagePutRequest req = (B3MessagePutRequest) MessageFactory.newPutReq(MessageFactory.putAnlTabReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlTabResp);
		req.liesDich(b);

		DtaAnlTabPKey pKey = (DtaAnlTabPKey) req.getPKeyZeile(0);
		DtaAnlTabData data = (DtaAnlTabData) req.getDataZeile(0);
		((DtaAnlTabData) resp.data).copyFrom(data);

		// Create and update both require name, description, application ID and tableau type. Only
		// the first missing field is reported, marked with attribute 'X' so the client can
		// highlight it.
		if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
			if (pKey.tabname.isContentEmpty()) {
				setReturnCode(99);
				pKey.tabname.setFAttribut('X');
				setMessageText("Tableau-Name erforderlich.");
				return resp;
			}
			if (data.bezeichnung.isContentEmpty()) {
				setReturnCode(99);
				((DtaAnlTabData) resp.data).bezeichnung.setFAttribut('X');
				setMessageText("Bezeichnung erforderlich.");
				return resp;
			}
			if (data.applid.isContentEmpty()) {
				setReturnCode(99);
				((DtaAnlTabData) resp.data).applid.setFAttribut('X');
				setMessageText("Appl.-ID erforderlich.");
				return resp;
			}
			if (data.applmode.isContentEmpty()) {
				setReturnCode(99);
				((DtaAnlTabData) resp.data).applmode.setFAttribut('X');
				setMessageText("Tableau-Art erforderlich.");
				return resp;
			}
		} else if (opCode.equals("IDEL")) {
			int count = 0;
			// A tableau still referenced as export or dialog tableau by any booking circle must
			// not be deleted; this count blocks the delete further down.
			String where = Methods.getBucKrWhere("", pKey.manHH.haushalt.toString(), false, true, "buckr");
			ResultSet rs = sql.executeQuery("select count(*) from buchungskreise where mandant=? " + where + " and (exporttab=? or dialogtab=?)", new Object[] {pKey.manHH.mandant, pKey.tabname, pKey.tabname});
			try {
				if (rs.next()) count = rs.getInt(1);
			} finally {
				sql.close(rs);
			}
			if (count > 0) {
				setReturnCode(99);
				setMessageText("Das Tableau " + pKey.tabname.toString().trim() + " wird noch in " + count + " Buchungskreisen verwendet.");
				return resp;
			}
		}

		// A duplicate check precedes the insert so an existing tableau is reported as code 99
		// instead of failing in the database.
		if (opCode.equals("IWRT")) {
			String where = Methods.getBucKrWhere("", pKey.manHH.haushalt.toString(), true, true);
			int count = 0;
			ResultSet rs = sql.executeQuery("select count(*) from anltab where mandant=? " + where + " and tabname=? ", new Object[]{pKey.manHH.mandant.toString(), pKey.tabname.toString()});
			try {
				if (rs.next()) count = rs.getInt(1);
			} finally {
				sql.close(rs);
			}
			if (count > 0) {
				setReturnCode(99);
				setMessageText("Tableau " + pKey.tabname.toString().trim() + " existiert bereits.");
				return resp;
			}

			String sqlString = "insert into anltab " + req.getInsertString();
			sql.executeUpdate(sqlString, req);

			setMessageText("Tableau " + pKey.tabname.toString().trim() + " angelegt.");
			journalWorker.add("ATBPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
			// Bumping the cache version after every successful write makes readers of the tableau
			// cache reload; the delete branch also bumps the field cache because the fields go
			// with the tableau.
			incCacheVersion(pKey.getMandant(), ANLTAB_CACHENAME, true);

		} else if (opCode.equals("IUPD")) {
			// The old row is read before the update so the journal entry can record both the
			// previous and the new state.
			B3AbstractDataGroupItem oldData = get("anltab", pKey, data.getClass());
			String sqlString = "update anltab set " + data.getUpdateString() + " where " + pKey.getWhereString();
			int count = sql.executeUpdate(sqlString, data, pKey);
			// An update touching no row means the tableau does not exist; this is reported as code
			// 96 and nothing is journalled or invalidated.
			if (count > 0) {
				setMessageText("Tableau " + pKey.tabname.toString().trim() + " geändert.");
				journalWorker.add("ATBPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
				incCacheVersion(pKey.getMandant(), ANLTAB_CACHENAME, true);
			} else {
				setMessageText("Tableau " + pKey.tabname.toString().trim() + " nicht vorhanden.");
				setReturnCode(96);
			}
		} else if (opCode.equals("IDEL")) {
			sql.executeUpdate("delete from anltab where " + pKey.getWhereString(), pKey);
			setMessageText("Tableau " + pKey.tabname.toString().trim() + " gelöscht.");
			journalWorker.add("ATBPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());

			// The field rows are read before they are deleted so each removed field can still be
			// journalled with its old data.
			List<DtaAnlTabField> atfList = query("anltabfields", pKey.manHH, DtaAnlTabField.class, new B2DataElementItem[]{pKey.tabname}, BuckreisEnum.BUKREISKINDER);
			sql.executeUpdate("delete from anltabfields where mandant=? and haushalt=? and tabname=? ", pKey);
			for(DtaAnlTabField item : atfList) {
				journalWorker.add("ATFPUT", opCode, item.pKey.getMandant(), item.pKey.getBucKr(), userID, item.pKey, item.data, null, 0, "Tableau-Feld " + item.pKey.fieldName.toString().trim() + " gelöscht.");
			}

			incCacheVersion(pKey.getMandant(), ANLTAB_CACHENAME, true);
			incCacheVersion(pKey.getMandant(), ANLTABFIELDS_CACHENAME, true);
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem atfqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = (B3MessageQryRequest) MessageFactory.newQryReq(MessageFactory.qryAnlTabFieldsReq, this);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlTabFieldsResp);
		req.liesDich(b);

		DtaAnlTabPKey sKey01 = (DtaAnlTabPKey) req.sKey;
		// The token packs the resume position: characters 0-7 hold the tableau name and 8-12 the
		// field name, matching what each returned row writes back into resp.token below. A token
		// shorter than 13 characters throws here.
		String tabName = req.token.toString().substring(0, 8);
		String fieldName = req.token.toString().substring(8, 13);

		if (opCode.equals("IQRY") || opCode.equals("IQRX")) {
			String where = "";
			ResultSet rs;
			// IQRX limits the budget by the circle filter instead of an exact budget match, so the
			// ordering leaves out the budget column.
			if (opCode.equals("IQRX")) {
				where = Methods.getBucKrWhere("", ((DtaAnlTabPKey) req.sKey).manHH.haushalt.toString(), true, false);
				String selectString = "select " + sql.getSelectPrefix(resp.zeile.length) +
						resp.getSelectString() +
						" from anltabfields where mandant=? " + where + " and tabname=? and fieldname>? " +
						sql.getSelectSuffix("mandant, tabname, fieldname", resp.zeile.length);
				rs = sql.executeQuery(selectString, sKey01.manHH.mandant, sKey01.tabname, fieldName);
			} else if (opCode.equals("IQRY")) {
				String selectString = "select " + sql.getSelectPrefix(resp.zeile.length) +
						resp.getSelectString() +
						"from anltabfields where mandant=? and haushalt=? and tabname=? and fieldname>? " +
						sql.getSelectSuffix("mandant, haushalt, tabname, fieldname", resp.zeile.length);
				rs = sql.executeQuery(selectString, sKey01, fieldName);
			} else {
				String selectString = "select " + sql.getSelectPrefix(resp.zeile.length) +
						resp.getSelectString() +
						"from anltabfields where mandant=? and haushalt=? and (fieldname>? or (fieldname=? and tabname>?))" +
						sql.getSelectSuffix("mandant, haushalt, tabname, fieldname", resp.zeile.length);
				rs = sql.executeQuery(selectString, sKey01.manHH, fieldName, fieldName, tabName);
			}
			try {
				int count;
				// Fills at most as many rows as the response can hold. The token ends up holding
				// the key of the last row sent, so the next request continues after it.
				for (count = 0; count < resp.zeile.length; count++) {
					if (rs.next()) {
						resp.getZeile(count).setContent(rs);
						resp.token.setContent(((DtaAnlTabField) resp.getZeile(count)).pKey.tabKey.tabname.toString() + ((DtaAnlTabField) resp.getZeile(count)).pKey.fieldName.toString());
					} else {
						break;
					}
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}

		} else if (opCode.equals("CNT")) {
			// The count request uses its own response layout with exactly one row carrying the
			// count.
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			resp.count.setContent(1);
			int count = 0;
			ResultSet rs = sql.executeQuery("select count(*) from anltabfields where mandant=? and haushalt=? and tabname=? ", new Object[]{sKey01});
			try {
				if (rs.next()) {
					count = rs.getInt(1);
				}
			} finally {
				sql.close(rs);
			}
			((DtaCountData) resp.getZeile(0)).count.setContent(count);
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	/**
	 * Reads one tableau field by its full key; the result rules match the tableau read: code 1
	 * when absent, 99 when not unique, 98 for other op codes.
	 */
	private B2DataItem atfget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = (B3MessageGetRequest) MessageFactory.newGetReq(MessageFactory.getAnlTabFieldsReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getAnlTabFieldsResp);
		req.liesDich(b);
		if (opCode.equals("IANZ")) {
			DtaAnlTabFieldPKey pKey = (DtaAnlTabFieldPKey) req.pKey;
			String query = "select " +
					resp.getSelectString() +
					"from anltabfields where " + req.pKey.getWhereString();
			ResultSet rs = sql.executeQuery(query, pKey);
			try {
				if (rs.next()) {
					resp.setContent(rs);
					if (rs.next()) {
						setReturnCode(99);
						setMessageText("Zugriff 'anltabfields' nicht eindeutig.");
					}
				} else {
					setReturnCode(1);
					setMessageText("Feld " + pKey.fieldName.toString().trim() + " nicht vorhanden.");
				}
			} finally {
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	/**
	 * Creates, updates or deletes one tableau field. On create without a field name, the next free
	 * generated name is assigned and echoed back in the response.
	 */
	private B2DataItem atfput(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessagePutRequest req = (B3MessagePutRequest) MessageFactory.newPutReq(MessageFactory.putAnlTabFieldsReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlTabFieldsResp);
		req.liesDich(b);

		DtaAnlTabFieldPKey pKey = (DtaAnlTabFieldPKey) req.getPKeyZeile(0);
		DtaAnlTabFieldData data = (DtaAnlTabFieldData) req.getDataZeile(0);
		((DtaAnlTabField) resp.data).pKey.copyFrom(pKey);
		((DtaAnlTabField) resp.data).data.copyFrom(data);

		if (opCode.equals("IWRT")) {
			String where = Methods.getBucKrWhere("", pKey.tabKey.manHH.haushalt.toString(), true, true);

			// An empty field name asks the server to generate one.
			if (pKey.fieldName.isContentEmpty()) {
				// generate the next free field name: prefix by tableau mode plus a four-digit number
				String fieldPrefix = null;
				// The prefix depends on the tableau's applmode: "Import" gives X, any other value
				// gives Z. If applmode is null the prefix stays null and the generated name starts
				// with "null".
				ResultSet rsTab = sql.executeQuery("select applmode from anltab where " + pKey.tabKey.getWhereString(), pKey.tabKey);
				try {
					if (rsTab.next()) {
						String applmode = rsTab.getString(1);
						if (applmode != null) {
							if (applmode.trim().equals("Import")) fieldPrefix = "X";
							else fieldPrefix = "Z";
						}
					} else {
						setReturnCode(99);
						setMessageText("Anlagen-Tableau " + pKey.tabKey.tabname.toString().trim() + " nicht gefunden.");
						return resp;
					}
				} finally {
					sql.close(rsTab);
				}

				DecimalFormat df = new DecimalFormat("0000");
				int count = 1;
				// Field names are numbered from 1 with the prefix and four digits, e.g. X0001,
				// X0002. Rows are walked in order and the first gap wins: with X0001, X0002, X0004
				// stored the loop stops at X0004 and picks X0003; with no gap the next number
				// after the last is used.
				ResultSet rs = sql.executeQuery("select fieldname from anltabfields where mandant=? " + where +
						" and tabname=? and fieldname like ?", new Object[]{pKey.tabKey.manHH.mandant.toString(), pKey.tabKey.tabname.toString(), fieldPrefix + "%"});
				try {
					while (rs.next()) {
						String fieldName = rs.getString(1);
						if (fieldName != null && !fieldName.equals(fieldPrefix + df.format(count))) break;
						count++;
					}
				} finally {
					sql.close(rs);
				}
				pKey.fieldName.setContent(fieldPrefix + df.format(count));
				((DtaAnlTabField) resp.data).pKey.fieldName.copyFrom(pKey.fieldName);
			}

			// Runs also for names generated above, so a name taken between the scan and this check
			// is still refused before the insert.
			int count = 0;
			ResultSet rs = sql.executeQuery("select count(*) from anltabfields where mandant=? " + where +
					" and tabname=? and fieldname=?", new Object[]{pKey.tabKey.manHH.mandant.toString(), pKey.tabKey.tabname.toString(), pKey.fieldName.toString()});
			try {
				if (rs.next()) {
					count = rs.getInt(1);
				}
			} finally {
				sql.close(rs);
			}
			if (count > 0) {
				setReturnCode(99);
				setMessageText("Tableau-Feld " + pKey.fieldName.toString().trim() + " existiert bereits.");
				return resp;
			}

			String sqlString = "insert into anltabfields " + req.getInsertString();
			sql.executeUpdate(sqlString, req);

			setMessageText("Tableau-Feld " + pKey.fieldName.toString().trim() + " angelegt.");
			journalWorker.add("ATFPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
			((DtaAnlTabField) resp.data).pKey.copyFrom(pKey);
			((DtaAnlTabField) resp.data).data.copyFrom(data);
			incCacheVersion(pKey.getMandant(), ANLTABFIELDS_CACHENAME, true);

		} else if (opCode.equals("IUPD")) {
			B3AbstractDataGroupItem oldData = get("anltabfields", pKey, data.getClass());
			String sqlString = "update anltabfields set " + data.getUpdateString() + " where " + pKey.getWhereString();
			int count = sql.executeUpdate(sqlString, data, pKey);
			if (count > 0) {
				setMessageText("Tableau-Feld " + pKey.fieldName.toString().trim() + " geändert.");
				journalWorker.add("ATFPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
				incCacheVersion(pKey.getMandant(), ANLTABFIELDS_CACHENAME, true);
			} else {
				setMessageText("Tableau-Feld " + pKey.fieldName.toString().trim() + " nicht vorhanden.");
				setReturnCode(96);
			}
		} else if (opCode.equals("IDEL")) {
			sql.executeUpdate("delete from anltabfields where " + pKey.getWhereString(), pKey);
			setMessageText("Tableau-Feld " + pKey.fieldName.toString().trim() + " gelöscht.");
			journalWorker.add("ATFPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
			incCacheVersion(pKey.getMandant(), ANLTABFIELDS_CACHENAME, true);
		} else {
			setReturnCode(98);
		}
		return resp;
	}


	/**
	 * Stores one movement. A validation failure is not thrown on; it returns code 1 with the
	 * message and the name of the offending field so the client can point to it.
	 */
	private B2DataItem bewput(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = (B3MessagePutRequest) MessageFactory.newPutReq(MessageFactory.putBewReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBewResp);
		
		req.liesDich(b);
		DtaBewegungen bewegung = (DtaBewegungen) req.getPKeyZeile(0);
		B3DataGroupItem data = req.getDataZeile(0);

		DtaBewegungenPutResponse dtaBewegungenPutResponse = new DtaBewegungenPutResponse();
		try {
			B3DataGroupItem savedValue = saveBewegung(bewegung, data, opCode);
			dtaBewegungenPutResponse.bewegungenPKey.copyFrom(bewegung.pKey);
			dtaBewegungenPutResponse.data.copyFrom(savedValue);
			resp.data.copyFrom(dtaBewegungenPutResponse);
		} catch (FieldValidationException e) {
			setReturnCode(1);
			setMessageText(e.getMessage());
			dtaBewegungenPutResponse.fehlerFeldname.setContent(e.getFieldname());
			resp.data.copyFrom(dtaBewegungenPutResponse);
		}
		return resp;
	}

	private B2DataItem bewqry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBewReq, this);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBewResp);
		req.liesDich(b);

		B3DataGroupItem sKey01 = req.sKey;
		// The resume position travels inside the search key under "_bewegungen"; it is copied out
		// and removed so the remaining key holds only the search fields.
		DtaBewegungen token = new DtaBewegungen();
		token.copyFrom(sKey01.getItemByFieldName("_bewegungen"));
		sKey01.deRegister("_bewegungen");

		// IQRY searches by the given key fields starting after the token; IQEX continues from the
		// token alone. Both return at most as many rows as the response holds.
		if (opCode.equals("IQRY")) {

			List<B3DataGroupItem> bewegungen = getBewegungen(sKey01, token, resp.zeile.length);
			for (int i = 0; i < bewegungen.size(); i++)
				resp.getZeile(i).copyFrom(bewegungen.get(i));
			resp.count.setContent(bewegungen.size());
		} else if (opCode.equals("IQEX")) {
			List<B3DataGroupItem> bewegungen = getBewegungen(token, resp.zeile.length);
			for (int i = 0; i < bewegungen.size(); i++)
				resp.getZeile(i).copyFrom(bewegungen.get(i));
			resp.count.setContent(bewegungen.size());
		} else if (opCode.equals("CNT")) {
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			// The response count is set to 1 only when the count query returns a row; otherwise it
			// stays at zero.
			ResultSet rs = sql.executeQuery("select count(*) from bewegungen where " + token.pKey.invPKey.getWhereString() + " and rubrik=?", new Object[]{token.pKey.invPKey, token.pKey.rubrik});
			try {
				if (rs.next()) {
					((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
					resp.count.setContent(1);
				}
			} finally {
				sql.close(rs);
			}
		}
		return resp;
	}

}
