package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.data.DtaBewColValue;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaBewegungenPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaUser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Application extends AbstractApplication implements B3MessageListener {
	private AbstractSql sql;

	private B2DataItem bewexp(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		if (opCode.equals("STQY") || opCode.equals("STQM") || opCode.equals("STQA")) {
			req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryBewExpResp);
		} else if (opCode.equals("CNT")) {
			req = MessageFactory.newQryReq(MessageFactory.qryBewExpReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		} else {
			req = MessageFactory.newQryReq(MessageFactory.qryBewExpReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryBewExpResp);
		}
		req.liesDich(b);
		B3DataGroupItem rowValueSource = req.sKey;
		DtaBewegungen dtaBewegungen = new DtaBewegungen();
		dtaBewegungen.copyFrom(rowValueSource.getItemByFieldName("_bewegungen"));
		rowValueSource.deRegister("_bewegungen");
		String statement = "";
		if (opCode.equals("IQRY") || opCode.equals("STQY") || opCode.equals("STQM") || opCode.equals("STQA")) {
			// paging token: nummer|rubrik|lfdnr of the last row delivered
			String[] token = req.token.toString().trim().split("\\|", -1);
			String tokenNummer = token.length > 0 ? token[0] : "";
			String tokenRubrik = token.length > 1 ? token[1] : "";
			String sTokenLfdnr = token.length > 2 ? token[2] : "";
			int tokenLfdnr = Integer.MAX_VALUE;
			if (!sTokenLfdnr.isEmpty())
				try {
					tokenLfdnr = Integer.valueOf(sTokenLfdnr);
				} catch (Exception e) {
					B2Protocol.getInstance().error(e);
				}
			this.sql.beginTransaction();
			try {
				List<DtaBewegungen> bewegungen = new ArrayList<>();
				Map<String, String> invInfos = new HashMap<>();
				ResultSet rs = null;
				if (opCode.equals("STQY") || opCode.equals("STQM") || opCode.equals("STQA")) {
					DtaMandantPKey pKey = (DtaMandantPKey) req.sKey;
					setInvNumFormatter(pKey);
					String modus = " ";
					if (opCode.equals("STQM")) {
						modus = "M";
					} else if (opCode.equals("STQA")) {
						modus = "A";
					}
					if (pKey.haushalt.toString().equals("0000")) {
						statement = "select " +
								this.sql.getSelectPrefix(resp.zeile.length) +
								dtaBewegungen.getSelectString("b") +
								", i.bezeichnung, i.haupttyp, i.untertyp " +

								" from bewegungen b " +
								"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
								"where b.mandant=? and (b.nummer>? or (b.nummer=? and (b.rubrik>? or (b.rubrik=? and b.lfdnr<?)))) " +
								"and exists (select 1 from stapel s where s.mandant=b.mandant and s.nummer=b.nummer and s.userid=? and modus=?) " +
								this.sql.getSelectSuffix("i.nummer asc, b.rubrik asc, b.lfdnr desc", resp.zeile.length);
						rs = this.sql.executeQuery(statement, new Object[] { pKey.mandant, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), B2Convert.fill(userID, 50), modus });
					} else {
						statement = "select " +
								this.sql.getSelectPrefix(resp.zeile.length) +
								dtaBewegungen.getSelectString("b") +
								", i.bezeichnung, i.haupttyp, i.untertyp " +

								" from bewegungen b " +
								"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
								"where b.mandant=? and b.haushalt=? and (b.nummer>? or (b.nummer=? and (b.rubrik>? or (b.rubrik=? and b.lfdnr<?)))) " +
								"and exists (select 1 from stapel s where s.mandant=b.mandant and s.nummer=b.nummer and s.userid=? and modus=?) " +
								this.sql.getSelectSuffix("i.nummer asc, b.rubrik asc, b.lfdnr desc", resp.zeile.length);
						rs = this.sql.executeQuery(statement, new Object[] { pKey, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), B2Convert.fill(userID, 50), modus });
					}
				} else {
					DtaInvSKey01 skey01 = (DtaInvSKey01) req.sKey;
					setInvNumFormatter(skey01.manHH);
					DtaUser dtaUser = getPermUser(skey01.manHH.mandant.getContent(), userID);
					StringBuffer whereKlausel = new StringBuffer(((DtaInvSKey01) req.sKey).whereKlausel.toString().trim());
					String[] templateRange = Methods.getTemplateRange();
					String musWhere = "and (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "')";
					if (whereKlausel.toString().indexOf(musWhere) == -1)
						whereKlausel.append(getOrgWhere(userID, dtaUser, skey01.manHH, true));
					whereKlausel.append(getWhereKlausel(skey01));
					String perm = " and (select max(p_online) from permissions where userid = ? and (mandant=' ' or mandant='' or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt)) and buckr=(select max(buckr) from permissions where userid = ? and (mandant=' ' or mandant='' or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt))))>0 ";
					String userid = dtaUser.pKey.userid.toString().trim();
					if (skey01.listArt.toString().trim().equals("Änderung")) {
						if (skey01.manHH.haushalt.toString().equals("0000")) {
							statement = "select " +
									this.sql.getSelectPrefix(resp.zeile.length) +
									dtaBewegungen.getSelectString("bb") +
									", i.bezeichnung, i.haupttyp, i.untertyp " +

									" from (select distinct mandant, haushalt, nummer from historie where mandant=? " +
									getHisWhere(skey01) + " and text2 <> '" + B2Convert.fill("", 50) + "')" +
									" h left outer join bewegungen bb on h.mandant=bb.mandant and h.haushalt=bb.haushalt and h.nummer=bb.nummer " +
									"left outer join inventar_view i on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer " +
									skey01.joinKlausel.getContent().trim() +
									" where bb.mandant=? and (bb.nummer>? or (bb.nummer=? and (bb.rubrik>? or (bb.rubrik=? and bb.lfdnr<?)))) " +
									whereKlausel.toString().trim() + perm +
									this.sql.getSelectSuffix("i.nummer asc, bb.rubrik asc, bb.lfdnr desc", resp.zeile.length);
							rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, skey01.manHH.mandant, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), userid, userid });
						} else {
							statement = "select " +
									this.sql.getSelectPrefix(resp.zeile.length) +
									dtaBewegungen.getSelectString("bb") +
									", i.bezeichnung, i.haupttyp, i.untertyp " +

									" from (select distinct mandant, haushalt, nummer from historie where mandant=? and haushalt=? " +
									getHisWhere(skey01) + " and text2 <> '" + B2Convert.fill("", 50) + "')" +
									" h left outer join bewegungen bb on h.mandant=bb.mandant and h.haushalt=bb.haushalt and h.nummer=bb.nummer " +
									"left outer join inventar_view i on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer " +
									skey01.joinKlausel.getContent().trim() +
									" where bb.mandant=? and bb.haushalt=? and (bb.nummer>? or (bb.nummer=? and (bb.rubrik>? or (bb.rubrik=? and bb.lfdnr<?)))) " +
									whereKlausel.toString().trim() + perm +
									this.sql.getSelectSuffix("i.nummer asc, bb.rubrik asc, bb.lfdnr desc", resp.zeile.length);
							rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH, skey01.manHH, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), userid, userid });
						}
					} else if (skey01.manHH.haushalt.toString().equals("0000")) {
						statement = "select " +
								this.sql.getSelectPrefix(resp.zeile.length) +
								dtaBewegungen.getSelectString("b") +
								", i.bezeichnung, i.haupttyp, i.untertyp " +

								" from bewegungen b " +
								"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
								"where b.mandant=? and (b.nummer>? or (b.nummer=? and (b.rubrik>? or (b.rubrik=? and b.lfdnr<?)))) " +
								whereKlausel.toString().trim() + perm +
								this.sql.getSelectSuffix("i.nummer asc, b.rubrik asc, b.lfdnr desc", resp.zeile.length);
						rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), userid, userid });
					} else {
						statement = "select " +
								this.sql.getSelectPrefix(resp.zeile.length) +
								dtaBewegungen.getSelectString("b") +
								", i.bezeichnung, i.haupttyp, i.untertyp " +

								" from bewegungen b " +
								"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
								"where b.mandant=? and b.haushalt=? and (b.nummer>? or (b.nummer=? and (b.rubrik>? or (b.rubrik=? and b.lfdnr<?)))) " +
								whereKlausel.toString().trim() + perm +
								this.sql.getSelectSuffix("i.nummer asc, b.rubrik asc, b.lfdnr desc", resp.zeile.length);
						rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH, tokenNummer, tokenNummer, tokenRubrik, tokenRubrik, Integer.valueOf(tokenLfdnr), userid, userid });
					}
				}
				try {
					while (bewegungen.size() < resp.zeile.length && rs.next()) {
						DtaBewegungen bewegung = new DtaBewegungen();
						bewegung.setContent(rs);
						bewegungen.add(bewegung);
						invInfos.put(getInvKeyString(bewegung.pKey.invPKey), rs.getString("bezeichnung") + ";" + rs.getString("haupttyp") + ";" + rs.getString("untertyp"));
					}
				} finally {
					this.sql.close(rs);
				}
				DtaInvData dtaInvData = new DtaInvData();
				B2DataElementStringItem invBez = new B2DataElementStringItem(dtaInvData.bez.extLen());
				int count = 0;
				for (DtaBewegungen bewegung : bewegungen) {
					String hutyp = invInfos.get(getInvKeyString(bewegung.pKey.invPKey));
					if (hutyp == null)
						throw new RuntimeException("Kein hutyp zu Bewegung " + getInvKeyString(bewegung.pKey.invPKey) + " gefunden.");
					String[] s = hutyp.split(";", -1);
					if (s.length < 3)
						throw new RuntimeException("Hutyp zu Bewegung " + getInvKeyString(bewegung.pKey.invPKey) + " falsches Format: " + hutyp + "*");
					invBez.setContent(s[0]);
					dtaInvData.hauptTyp.setContent(s[1]);
					dtaInvData.unterTyp.setContent(s[2]);
					Map<String, DtaFreeItem> fiDefs = getFiDefs(bewegung.pKey.invPKey.manHH, dtaInvData.hauptTyp, dtaInvData.unterTyp, bewegung.pKey.rubrik);
					DtaBewColValue dtaBewColValue = new DtaBewColValue();
					B3DataGroupItem rowValue = new B3DataGroupItem();
					rs = this.sql.executeQuery("select " + dtaBewColValue.getSelectString() + " from bewcolvalue where " +
							bewegung.pKey.getWhereString(), new Object[] { bewegung.pKey });
					try {
						while (rs.next()) {
							dtaBewColValue = new DtaBewColValue();
							dtaBewColValue.setContent(rs);
							DtaFreeItem dtaFreeItem = fiDefs.get(dtaBewColValue.pKey.name.getContent().trim());
							if (dtaFreeItem == null)
								continue;
							B2DataElementItem dataItem = FreeItem.createDataItem(dtaFreeItem);
							dataItem.fromCompareString(dtaBewColValue.data.value.toExternalString());
							rowValue.registerItem(dtaFreeItem.pKey.name.toString(), dataItem);
						}
					} finally {
						this.sql.close(rs);
					}
					DtaBewegungen resultBewegung = new DtaBewegungen();
					resultBewegung.copyFrom(bewegung);
					rowValue.registerItem("_DTA_BEWEGUNGEN_", resultBewegung);
					rowValue.registerItem("_INV_BEZ_", invBez);
					resp.getZeile(count++).copyFrom(rowValue);
					resp.count.setContent(count);
					resp.token.setContent(resultBewegung.pKey.invPKey.nummer.toString().trim() + "|" + resultBewegung.pKey.rubrik.toString().trim() + "|" + resultBewegung.pKey.lfdnr.toString().trim());
				}
				this.sql.commit();
			} catch (Exception e) {
				this.sql.rollback();
				throw e;
			}
		} else if (opCode.equals("CNT")) {
			try {
				DtaInvSKey01 skey01 = (DtaInvSKey01) req.sKey;
				setInvNumFormatter(skey01.manHH);
				DtaUser dtaUser = getPermUser(skey01.manHH.mandant.getContent(), userID);
				StringBuffer whereKlausel = new StringBuffer(((DtaInvSKey01) req.sKey).whereKlausel.toString().trim());
				String[] templateRange = Methods.getTemplateRange();
				String musWhere = "and (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "')";
				if (whereKlausel.toString().indexOf(musWhere) == -1)
					whereKlausel.append(getOrgWhere(userID, dtaUser, skey01.manHH, true));
				whereKlausel.append(getWhereKlausel(skey01));
				String perm = " and (select max(p_online) from permissions where userid = ? and (mandant=' ' or mandant='' or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt)) and buckr=(select max(buckr) from permissions where userid = ? and (mandant=' ' or mandant='' or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt))))>0 ";
				String userid = dtaUser.pKey.userid.toString().trim();
				ResultSet rs = null;
				if (skey01.listArt.toString().trim().equals("Änderung")) {
					whereKlausel.append(getHisWhere(skey01));
					if (skey01.manHH.haushalt.toString().equals("0000")) {
						statement = "select count(distinct bb.nummer) " +
								" from historie h left outer join bewegungen bb on h.mandant=bb.mandant and h.haushalt=bb.haushalt and h.nummer=bb.nummer " +
								" left outer join inventar_view i on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer " +
								skey01.joinKlausel.getContent().trim() +
								" where bb.mandant=? " + whereKlausel.toString().trim() + perm + " and h.text2 <> '" + B2Convert.fill("", 50) + "' ";
						rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, userid, userid });
					} else {
						statement = "select count(distinct bb.nummer) " +
								" from historie h left outer join bewegungen bb on h.mandant=bb.mandant and h.haushalt=bb.haushalt and h.nummer=bb.nummer " +
								" left outer join inventar_view i on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer " +
								skey01.joinKlausel.getContent().trim() +
								" where bb.mandant=? and bb.haushalt=? " + whereKlausel.toString().trim() + perm + " and h.text2 <> '" + B2Convert.fill("", 50) + "' ";
						rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, skey01.manHH.haushalt, userid, userid });
					}
				} else if (skey01.manHH.haushalt.toString().equals("0000")) {
					statement = "select count(*) from bewegungen b " +
							"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
							"where b.mandant=? " +
							whereKlausel.toString().trim() + perm;
					rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, userid, userid });
				} else {
					statement = "select count(*) from bewegungen b " +
							"left outer join inventar_view i on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer " +
							"where b.mandant=? and b.haushalt=? " +
							whereKlausel.toString().trim() + perm;
					rs = this.sql.executeQuery(statement, new Object[] { skey01.manHH.mandant, skey01.manHH.haushalt, userid, userid });
				}
				try {
					if (rs.next()) {
						resp.count.setContent(1);
						((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
					}
				} finally {
					this.sql.close(rs);
				}
			} catch (Exception e) {
				this.sql.rollback();
				throw e;
			}
		}
		return resp;
	}

	private String getInvKeyString(DtaInvPKey pkey) {
		return pkey.manHH.getMandant() + ";" + pkey.manHH.getBucKr() + ";" + pkey.nummer.toString();
	}

	private B2DataItem bewget(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getBewKReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getBewKResp);
		req.liesDich(b);
		if (opCode.equals("IANZ")) {
			DtaBewegungen dtaBewegungen = getBewegungKopf((DtaBewegungenPKey) req.pKey);
			if (dtaBewegungen == null) {
				setReturnCode(1);
				setMessageText("Bewegung nicht vorhanden.");
			} else {
				resp.data.copyFrom(dtaBewegungen);
			}
		}
		return resp;
	}
}
