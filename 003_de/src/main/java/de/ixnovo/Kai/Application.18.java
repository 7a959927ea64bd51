package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaOrgEinheitData;
import de.ixnovo.Kai.data.DtaOrgEinheitPKey;
import de.ixnovo.Kai.data.DtaPerm;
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
	public static final String BEREICH_CACHENAME = BereichCache.class.getSimpleName();
	public static final String ORGEINHEITEN_CACHENAME = OrgeinheitCache.class.getSimpleName();

	private AbstractSql sql;

	private JournalWorker journalWorker;

	private B2DataItem orgput(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putOrgReq, this);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putOrgResp);
		req.liesDich(b);

		resp.data.copyFrom(req.getDataZeile(0));

		DtaOrgEinheitPKey pKey = (DtaOrgEinheitPKey) req.getPKeyZeile(0);
		DtaOrgEinheitData data = (DtaOrgEinheitData) req.getDataZeile(0);
		DtaMandant dtaMandant = getMandantHaushalt(pKey.manHH);

		if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
			if (pKey.orgeinheit.isContentEmpty()) {
				setReturnCode(99);
				setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " erforderlich.");
				return resp;
			}

			if (data.bezeichnung.isContentEmpty()) {
				setReturnCode(99);
				setMessageText("Bezeichnung erforderlich.");
				return resp;
			}
		}
		else if (opCode.equals("ADEL")) {
			ResultSet rs;
			// Haushalt "0000" searches Bereiche of the Orgeinheit in every Haushalt of the
			// Mandant. Any other value limits the search to that Haushalt.
			if (pKey.getBucKr().equals("0000"))
				rs = sql.executeQuery("select " + new DtaBereich().getSelectString() + " from bereich where mandant=? and orgeinheit=?",
						new Object[] { pKey.getMandant(), pKey.orgeinheit.toString() });
			else
				rs = sql.executeQuery("select " + new DtaBereich().getSelectString()
						+ " from bereich where mandant=? and haushalt=? and orgeinheit=?",
						new Object[] { pKey.getMandant(), pKey.getBucKr(), pKey.orgeinheit.toString() });
			try {
				// ADEL also deletes the Bereiche of the Orgeinheit. So every affected Bereich is
				// checked against the user's permissions first, and the first one that is not
				// allowed stops the whole operation.
				TreeMap<String, DtaPerm> permMap = getPermissionMap(pKey.getMandant(), userID);
				while (rs.next()) {
					DtaBereich dtaBereich = new DtaBereich();
					dtaBereich.setContent(rs);
					DtaPerm dtaPerm = getPerm(permMap, dtaBereich.pKey.orgEinheitKey.manHH);
					if (dtaPerm == null || dtaPerm.data.p_config.isContentZero()) {
						setReturnCode(99);
						setMessageText("Keine Berechtigung zum Löschen " + dtaMandant.data.bezeichnungBereich.getContent().trim()
								+ " " + dtaBereich.getBucKr().trim() + "/" + dtaBereich.pKey.orgEinheitKey.orgeinheit.toString().trim() + "/"
								+ dtaBereich.pKey.bereich.toString().trim() + ".");
						return resp;
					}

					boolean isEingeschraenkt = false;
					boolean isAllowed = false;
					// oe and be are read with the same index, so be must be at least as long as
					// oe. An empty oe entry adds no restriction. An empty be entry allows every
					// Bereich of that Orgeinheit.
					for (int i = 0; i < dtaPerm.data.oe.length; i++) {
						B2DataElementKeyItem oe = dtaPerm.data.oe[i];
						B2DataElementKeyItem be = dtaPerm.data.be[i];
						if (!oe.isContentEmpty()) {
							// Es sind Bereichseinschränkungen vorhanden, prüfen ob dieses Paar zulässig ist
							isEingeschraenkt = true;
							if (oe.isContentEqual(dtaBereich.pKey.orgEinheitKey.orgeinheit)) {
								if (be.isContentEmpty() || be.isContentEqual(dtaBereich.pKey.bereich)) {
									isAllowed = true;
								}
							}
						}
					}

					// If no oe entry is set, the user is unrestricted for this Bereich, and only
					// p_config above decides.
					if (isEingeschraenkt && !isAllowed) {
						setReturnCode(99);
						setMessageText("Keine Berechtigung zum Löschen " + dtaMandant.data.bezeichnungBereich.getContent().trim()
								+ " " + dtaBereich.getBucKr().trim() + "/" + dtaBereich.pKey.orgEinheitKey.orgeinheit.toString().trim() + "/"
								+ dtaBereich.pKey.bereich.toString().trim() + ".");
						return resp;
					}
				}
			}
			finally {
				sql.close(rs);
			}
		}

		if (opCode.equals("IWRT")) {
			// Duplicates are searched in both child and parent Buchungskreise, so a key already
			// used anywhere in that chain is rejected.
			int count = count2("orgeinheit", pKey.manHH, new B2DataElementItem[] { pKey.orgeinheit }, false, BuckreisEnum.BUKREISKINDER,
					BuckreisEnum.BUKREISVATER);
			if (count > 0) {
				setReturnCode(99);
				setMessageText(
						dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgeinheit.toString().trim() + " existiert bereits.");
				return resp;
			}

			// The insert has to run before the permission check below, because that check can only
			// select a row that exists.
			sql.executeUpdate("insert into orgeinheit " + req.getInsertString(), new Object[] { req });

			String orgWhere = getOrgWhere(userID, pKey.manHH, false);
			ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from orgeinheit where " + pKey.getWhereString() + orgWhere,
					new Object[] { pKey });
			try {
				// The row was inserted first and is then read back through the user's org filter.
				// If the filter hides it, the user may not create it, and the insert is undone
				// right away.
				if (!rs.next()) {
					sql.executeUpdate("delete from orgeinheit where " + pKey.getWhereString(), new Object[] { pKey });
					setReturnCode(99);
					setMessageText("Keine Berechtigung zum Anlegen der " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim()
							+ " " + pKey.orgeinheit.toString().trim() + ".");
					return resp;
				}
			}
			finally {
				sql.close(rs);
			}

			setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
					+ ((DtaOrgEinheitPKey) req.getPKeyZeile(0)).orgeinheit.toString().trim() + " angelegt.");
			journalWorker.add("ORGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
			// Raising the cache version makes clients reload Orgeinheiten after any change that
			// succeeded.
			incCacheVersion(pKey.getMandant(), ORGEINHEITEN_CACHENAME, true);
		}
		else if (opCode.equals("IUPD")) {
			// The previous state is read before the update so the journal can record both old and
			// new data.
			B3AbstractDataGroupItem oldData = get("orgeinheit", pKey, data.getClass());
			if (sql.executeUpdate("update orgeinheit set " + data.getUpdateString() + " where " + pKey.getWhereString(),
					new Object[] { data, pKey }) > 0) {
				setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgeinheit.toString().trim() + " geändert.");
				journalWorker.add("ORGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
				incCacheVersion(pKey.getMandant(), ORGEINHEITEN_CACHENAME, true);
			}
			else {
				setMessageText(
						dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgeinheit.toString().trim() + " nicht vorhanden.");
				// 96 signals that no row was updated.
				setReturnCode(96);
			}
		}
		else if (opCode.equals("IDEL") || opCode.equals("ADEL")) {
			int orgEinheitCount = count2("orgeinheit", pKey.manHH, new B2DataElementItem[] { pKey.orgeinheit }, false);
			if (orgEinheitCount == 0) {
				setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgeinheit.toString().trim()
						+ " nicht vorhanden.");
				setReturnCode(96);
				return resp;
			}

			// Child rows are checked only when exactly one Orgeinheit row matches. With more
			// matches the same Orgeinheit still exists elsewhere in the Buchungskreis tree, so its
			// children stay referenced.
			if (orgEinheitCount == 1) {
				int count = getDiffCountForChilds("orgeinheit", "inventar", pKey.manHH, new B2DataElementItem[] { pKey.orgeinheit });
				if (count > 0) {
					setReturnCode(99);
					if (count == 1)
						setMessageText("Für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
								+ (pKey.orgeinheit.toString().trim()) + " existiert noch ein Inventargut.");
					else
						setMessageText("Für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
								+ (pKey.orgeinheit.toString().trim()) + " existieren noch " + count + " Inventargüter.");
					return resp;
				}

				// IDEL refuses while Bereiche remain and returns code 2 rather than 99. ADEL
				// deletes those Bereiche further down instead.
				if (opCode.equals("IDEL")) {
					count = getDiffCountForChilds("orgeinheit", "bereich", pKey.manHH, new B2DataElementItem[] { pKey.orgeinheit });
					if (count > 0) {
						setReturnCode(2);
						if (count == 1)
							setMessageText("Für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
									+ (pKey.orgeinheit.toString().trim()) + " existiert noch ein "
									+ dtaMandant.data.bezeichnungBereich.getContent().trim() + ".");
						else
							setMessageText("Für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
									+ (pKey.orgeinheit.toString().trim()) + " existieren noch " + count + " "
									+ dtaMandant.data.bezeichnungBereiche.getContent().trim() + ".");
						return resp;
					}
				}
			}

			String orgWhere = getOrgWhere(userID, pKey.manHH, false);
			ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from orgeinheit where " + pKey.getWhereString() + orgWhere,
					new Object[] { pKey });
			try {
				if (!rs.next()) {
					setReturnCode(99);
					setMessageText("Keine Berechtigung zum Löschen der " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " "
							+ pKey.orgeinheit.toString().trim() + ".");
					return resp;
				}
			}
			finally {
				sql.close(rs);
			}

			// Reached only after the existence, child and permission checks above. The delete then
			// runs without the org filter.
			sql.executeUpdate("delete from orgeinheit where " + pKey.getWhereString(), new Object[] { pKey });
			setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgeinheit.toString().trim() + " gelöscht.");
			journalWorker.add("ORGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
			// Tabellendaten zur Organisationseinheit löschen
			deleteTabellenDaten(pKey.manHH, "ORGEINH", pKey.orgeinheit.getContent(), null, null, null, null);
			deleteTabellenDaten(pKey.manHH, "UEINH", pKey.orgeinheit.getContent(), null, null, null, null);

			if (opCode.equals("ADEL")) {
				// The Bereiche are read before they are deleted, so each one can still be written
				// to the journal afterwards.
				List<DtaBereich> berList = query("bereich", pKey.manHH, DtaBereich.class, new B2DataElementItem[] { pKey.orgeinheit },
						BuckreisEnum.BUKREISKINDER);
				delete("bereich", pKey.manHH, new B2DataElementItem[] { pKey.orgeinheit }, BuckreisEnum.BUKREISKINDER);
				for (DtaBereich item : berList) {
					journalWorker.add("BERPUT", opCode, pKey.manHH.getMandant(), pKey.manHH.getBucKr(), userID, item.pKey, item.data, null, 0,
							"Bereich " + item.pKey.bereich.toString().trim() + " gelöscht.");
				}
				incCacheVersion(pKey.getMandant(), BEREICH_CACHENAME, true);
			}

			incCacheVersion(pKey.getMandant(), ORGEINHEITEN_CACHENAME, true);
		}
		else {
			// 98 marks an unknown opCode. The response is returned unchanged.
			setReturnCode(98); /* Unbekannte Funktion */
		}

		return resp;
	}

	private B2DataItem berqry(B2ByteBuffer b, String opCode, String userID) throws Exception {
		if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE") || opCode.equals("IQRS")) {
	        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBereichReq, this);
	        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBereichResp);
	        req.liesDich(b);

	        DtaOrgEinheitPKey sKey = (DtaOrgEinheitPKey)req.sKey;
	        ResultSet rs;
			// IQRS skips the user's org filter. IQRX and IQRE apply it.
			if (opCode.equals("IQRS")) {
				// opCode equals "IQRS" in this branch, so the IQRE flag passed here is always
				// false.
				String where = Methods.getBucKrWhere("", sKey.manHH.haushalt.toString(), true, opCode.equals("IQRE"));
				// ohne Berechtigungseinschränkung (orgWhere)
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
								+ " from bereich where mandant=? " + where + " and orgeinheit=? and bereich>? "
								+ sql.getSelectSuffix("mandant, orgeinheit, bereich", resp.zeile.length),
						new Object[] { sKey.manHH.mandant.toString(), sKey.orgeinheit.toString(), (B2Convert.fill(req.token.toString().trim(), 4)) });
			} else if (opCode.equals("IQRX") || opCode.equals("IQRE")) {
				String orgWhere = getOrgWhere(userID, sKey.manHH, true);
				String where = Methods.getBucKrWhere("", sKey.manHH.haushalt.toString(), true, opCode.equals("IQRE"));
				rs = sql.executeQuery(
						"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
								+ " from bereich where mandant=? " + where + orgWhere
								+ " and orgeinheit=? and bereich>? "
								+ sql.getSelectSuffix("mandant, orgeinheit, bereich", resp.zeile.length),
						new Object[] { sKey.manHH.mandant.toString(), sKey.orgeinheit.toString(), (B2Convert.fill(req.token.toString().trim(), 4)) });
			} else {
				String orgWhere = getOrgWhere(userID, sKey.manHH, true);
				rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
						+ "from bereich where mandant=? and haushalt=? and orgeinheit=? " + orgWhere + " and bereich>? "
						+ sql.getSelectSuffix("mandant, haushalt, orgeinheit, bereich", resp.zeile.length), new Object[] { sKey,
								((B2Convert.fill(req.token.toString().trim(), 4))) });
			}

			try {
				int count;
				// Stops at the capacity of the response or at the end of the result. count tells
				// the client how many rows are filled.
				for (count = 0; count < resp.zeile.length && rs.next(); ++count) {
					resp.getZeile(count).setContent(rs);
					// After the loop the token holds the last Bereich sent, which is the resume
					// point for the next query.
					resp.token.setContent(((DtaBereich) resp.getZeile(count)).pKey.bereich.toString());
				}

				resp.count.setContent(count);
			}
			finally {
				sql.close(rs);
			}

			return resp;
		}
		else if (opCode.equals("BULK")) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
	        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBereichResp);
	        req.liesDich(b);

			// Token: Haushalt (4), Orgeinheit (10), Bereich (4)
			String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
			// The BULK token is a fixed-width resume key: 4 chars Haushalt, 10 chars Orgeinheit, 4
			// chars Bereich, 18 in total. A shorter token makes substring throw
			// StringIndexOutOfBoundsException.
			String bucKr = req.token.toString().substring(0, 4);
			String orgeinh = req.token.toString().substring(4, 14);
			String bereich = req.token.toString().substring(14, 18);

			// Keyset paging over (haushalt, orgeinheit, bereich): only rows strictly after the
			// token are returned, so the next call resumes exactly past the last row sent.
			ResultSet rs = sql.executeQuery(
					"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
							+ "from bereich where mandant=? and (haushalt>? or haushalt=? and (orgeinheit>? or orgeinheit=? and bereich>?))"
							+ sql.getSelectSuffix("mandant, haushalt, orgeinheit, bereich", resp.zeile.length),
					new Object[] { mandant, bucKr, bucKr, orgeinh, orgeinh, bereich });
			try {
				int count;
				for (count = 0; count < resp.zeile.length && rs.next(); ++count) {
					DtaBereich dtaBereich = (DtaBereich) resp.getZeile(count);
					dtaBereich.setContent(rs);
					// Rebuilds the 18-character token from the last row read, so the client can
					// hand it back to get the next page.
					resp.token.setContent(dtaBereich.pKey.orgEinheitKey.manHH.haushalt.toString()
							+ dtaBereich.pKey.orgEinheitKey.orgeinheit.toString() + dtaBereich.pKey.bereich.toString());
				}

				resp.count.setContent(count);
			}
			finally {
				sql.close(rs);
			}

			return resp;
		}
		else {
			setReturnCode(98);

			// Unlike the other paths, an unknown opCode here returns null.
			return null;
		}
	}

	private B2DataItem berget(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getBereichReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getBereichResp);

		req.liesDich(b);

		if (opCode.equals("IANZ")) {
			DtaBereichPKey pKey = (DtaBereichPKey)req.pKey;
			String orgWhere = getOrgWhere(userID, pKey.orgEinheitKey.manHH, true);
			ResultSet rs = sql.executeQuery(
					"select " + resp.getSelectString() + "from bereich where mandant=? and haushalt=? and orgeinheit=? and bereich=? " + orgWhere,
					new Object[] { req.pKey });
			try {
				if (!rs.next()) {
					// Code 1 means not found, which is kept separate from the error code 99.
					setReturnCode(1);
					setMessageText("U.-Einheit " + ((DtaBereichPKey) req.pKey).bereich.toString().trim() + " nicht vorhanden.");
					return resp;
				}

				resp.setContent(rs);
				// More than one matching row means the key is not unique. The first row has
				// already been copied into the response.
				if (rs.next()) {
					setReturnCode(99); /* keine Eindeutigkeit */
					setMessageText("Zugriff 'bereich' nicht eindeutig.");
				}
			}
			finally {
				sql.close(rs);
			}

			return resp;
		}
		else {
			setReturnCode(98);

			return resp;
		}
	}

}
