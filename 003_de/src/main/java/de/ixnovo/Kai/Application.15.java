package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaHisDetailData;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvFotoPKey;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;

public class Application extends AbstractApplication implements B3MessageListener {

    private AbstractSql sql;
    private ServiceProvider serviceProvider;

    /**
     * Inventar umschlüsseln
     */
    private B2DataItem invchg(B2ByteBuffer b, String opCode, String userID) throws Exception {

        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvChgReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvChgResp);

        req.liesDich(b);


        if (opCode.equals("ICHG")) {

            DtaInvPKey oldInvPKey = (DtaInvPKey) req.getPKeyZeile(0);
            DtaInvPKey newInvPKey = (DtaInvPKey) req.getDataZeile(0);

            // Altes Inventar lesen
            DtaInv dtaInv = new DtaInv();
            ResultSet rs = sql.executeQuery("select " + dtaInv.getSelectString() + " from inventar_view where mandant=? and nummer=?", new Object[]{oldInvPKey.manHH.mandant, oldInvPKey.nummer});
            try {
                if (rs.next()) {
                    dtaInv.setContent(rs);
                    // The number formatter is set for this household before the new number is
                    // generated below.
                    setInvNumFormatter(dtaInv.pKey.manHH);
                    // The new key takes mandant and haushalt from the stored record, not from the
                    // request, so the new number is generated in the household the item actually
                    // belongs to.
                    newInvPKey.manHH.copyFrom(dtaInv.pKey.manHH);
                } else {
                    setMessageText("Inventar nicht gefunden.");
                    setReturnCode(99);
                    return resp;
                }
            } finally {
                sql.close(rs);
            }

            // Wenn eine Inventur läuft, hier Schluss!
            if (!dtaInv.data.abinummer.isContentEmpty()) {
                setReturnCode(90);
                setMessageText("Inventargut kann wegen laufender Inventur " + dtaInv.data.abinummer + " nicht umgeschlüsselt werden.");
                return null;
            }

            // neue Inventar-Nummer ermitteln.
            newInvPKey.nummer.fromExternalString(Methods.createNewNumber(sql, newInvPKey, null, true, true));

            // Inventar umschlüsseln und übrige DB-Tabellen ebenfalls anpassen
            if (sql.executeUpdate("update inventar set nummer=? where mandant=? and nummer=? ", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer}) == 1) {
                // Every table that refers to the item by mandant and nummer must follow the new
                // number; a table left out would keep rows under the old number.
                sql.executeUpdate("update inventarfremd set nummer=? where mandant=? and nummer=?", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                sql.executeUpdate("update bewegungen set nummer=? where mandant=? and nummer=?", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                sql.executeUpdate("update bewcolvalue set nummer=? where mandant=? and nummer=?", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                sql.executeUpdate("update historie set nummer=? where mandant=? and nummer=? ", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                sql.executeUpdate("update hisdetail set nummer=? where mandant=? and nummer=? ", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                sql.executeUpdate("update inventarfoto set nummer=? where mandant=? and nummer=? ", new Object[]{newInvPKey.nummer, oldInvPKey.manHH.mandant, oldInvPKey.nummer});
                // Evtl. Umschlüsselungen im Template-Bereich hier nicht unberücksichtigt lassen!
                if (Methods.isInTemplateRange(newInvPKey.nummer.toString())) {
                    sql.executeUpdate("update inventar set invMuster=? where mandant=? and haushalt=? and invMuster=?", new Object[]{newInvPKey.nummer, oldInvPKey});
                }

                // The mandant is trimmed before looking up the user.
                User user = getUser(oldInvPKey.manHH.mandant.toString().trim(), userID);

                // The history is written after the update of historie above, so this new entry is
                // keyed by the new number and sits together with the moved older entries.
                writeHistorie(opCode, newInvPKey, oldInvPKey, null, null, user, "Schlüsseländerung", null, null, null);
                resp.data.copyFrom(newInvPKey);
                setReturnCode(0);
            } else {
                setMessageText("Inventar nicht gefunden.");
                setReturnCode(99);
            }
        } else {
            setReturnCode(98);
        }

        // Cache versions are only raised when the renumbering succeeded.
        if (getReturnCode() == 0) {    // alles OK

            // Cache-Versionen erhöhen
            incCacheVersion(null, null, true);

        }

        return resp;
    }

    ////////////////////////////////////////////////////////

    private boolean writeHistorie(String opCode, DtaInvPKey newKey, DtaInvPKey oldKey, DtaInvData newData, DtaInvData oldData, User user, String comment, String zaehlbemerkung1, String zaehlbemerkung2, String nachbemerkung) throws Exception {

        // Any failure while writing the history is logged here and not passed on, so the data
        // change made by the caller stays in place.
        try {
            // Zeitstempel für diese Historie
            String timeStamp = Methods.getCurrentDateTime();

            String text1 = "";
            ArrayList<DtaHisDetailData> diffs = null;

            // Änderungen ermitteln
            if (opCode.equals("IUPD") || opCode.equals("ISUP")) {
                // The household comes from the new key when there is one, otherwise from the old
                // key.
                Map<String, DtaRubrik> rubrikMap = getRubrikMap(newKey != null ? newKey.manHH : oldKey.manHH);
                Map<String, DtaFreeItem> fidMap = null;
                // Free item definitions are only read when new data exists; otherwise getDiffs
                // gets a null map.
                if (newData != null) {
                    fidMap = getFiDefs(newKey != null ? newKey.manHH : oldKey.manHH, newData.hauptTyp, newData.unterTyp, null);
                }
                diffs = Methods.getDiffs(new FormelFunctions(serviceProvider,user), oldKey, oldData, newData, fidMap, rubrikMap);

                // Haushaltswechsel als eigene Änderung vorne eintragen
                if (newKey != null && !newKey.manHH.haushalt.isContentEqual(oldKey.manHH.haushalt)) {
                    DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
                    dtaHisDetailData.feldname.setContent(oldKey.manHH.haushalt.getFieldName());
                    dtaHisDetailData.oldvalue.setContent(oldKey.manHH.haushalt.toString());
                    dtaHisDetailData.newvalue.setContent(newKey.manHH.haushalt.toString());
                    diffs.add(0, dtaHisDetailData);
                }

                // ohne Änderungen keine Historie
                if (diffs.size() == 0) {
                    return false;
                }

                // Art der Historie ableiten
                if (newData.kzAbgang.toString().equals("A")) {
                    if (oldData.kzAbgang.toString().equals("A")) {
                        text1 = "abgegangenes Inventargut geändert";
                    } else {
                        text1 = "Inventargut abgegangen";
                    }
                } else if (newData.kzAbgang.toString().equals("L")) {
                    if (oldData.kzAbgang.toString().equals("L")) {
                        text1 = "gelöschtes Inventargut geändert";
                    } else {
                        text1 = "Inventargut gelöscht";
                    }
                } else if (newData.kzAbgang.toString().equals("U")) {
                    if (oldData.kzAbgang.toString().equals("U")) {
                        text1 = "ungeklärtes Inventargut geändert";
                    } else {
                        text1 = "Status Inventargut ungeklärt";
                    }
                } else if (newData.kzAbgang.toString().equals(" ")) {
                    if (oldData.kzAbgang.toString().equals("A")) {
                        text1 = "Inventargut zugegangen";
                    } else if (oldData.kzAbgang.toString().equals("L")) {
                        text1 = "Inventargut zugegangen";
                    } else if (oldData.kzAbgang.toString().equals("U")) {
                        text1 = "Status Inventargut geklärt";
                    } else if (Methods.isInTemplateRange(oldKey.nummer.toString())) {
                        text1 = "Muster geändert";
                    } else {
                        text1 = "Inventargut geändert";
                    }
                }

            } else if (opCode.equals("ICHG")) {

                // A renumbering to the same number produces no detail lines and text1 stays empty,
                // but a history record is still written.
                if (newKey != null && !newKey.nummer.isContentEqual(oldKey.nummer)) {

                    DtaHisDetailData dtaHisDetailData = new DtaHisDetailData();
                    dtaHisDetailData.feldname.setContent(oldKey.nummer.getFieldName());
                    dtaHisDetailData.oldvalue.setContent(oldKey.nummer.toString());
                    dtaHisDetailData.newvalue.setContent(newKey.nummer.toString());
                    diffs = new ArrayList<DtaHisDetailData>();
                    diffs.add(0, dtaHisDetailData);
                    // Art der Historie ableiten
                    if (Methods.isInTemplateRange(oldKey.nummer.toString())) {
                        text1 = "Muster geändert";
                    } else {
                        text1 = "Inventargut geändert";
                    }
                }

            } else if (opCode.equals("IUPI")) {


                Map<String, DtaRubrik> rubrikMap = getRubrikMap(newKey != null ? newKey.manHH : oldKey.manHH);
                Map<String, DtaFreeItem> fidMap = null;
                if (newData != null) {
                    fidMap = getFiDefs(newKey != null ? newKey.manHH : oldKey.manHH, newData.hauptTyp, newData.unterTyp, null);
                }
                // Unlike IUPD, a count (IUPI) writes a history record even when there are no
                // differences.
                diffs = Methods.getDiffs(new FormelFunctions(serviceProvider,user), oldKey, oldData, newData, fidMap, rubrikMap);

                // Art der Historie ableiten
                if (newData.kzAbgang.toString().equals("A")) {
                    if (oldData.kzAbgang.toString().equals("A")) {
                        text1 = "abgeg. Inventargut geändert";
                    } else {
                        text1 = "Inventargut abgegangen";
                    }
                } else if (newData.kzAbgang.toString().equals("L")) {
                    if (oldData.kzAbgang.toString().equals("L")) {
                        text1 = "gel. Inventargut geändert";
                    } else {
                        text1 = "Inventargut gelöscht";
                    }
                } else if (newData.kzAbgang.toString().equals("U")) {
                    if (oldData.kzAbgang.toString().equals("U")) {
                        text1 = "ungekl. Inventargut geändert";
                    } else {
                        text1 = "Status Inventargut ungeklärt";
                    }
                } else if (newData.kzAbgang.toString().equals(" ")) {
                    if (oldData.kzAbgang.toString().equals("A")) {
                        text1 = "Inventargut zugegangen";
                    } else if (oldData.kzAbgang.toString().equals("L")) {
                        text1 = "Inventargut zugegangen";
                    } else if (oldData.kzAbgang.toString().equals("U")) {
                        text1 = "Status Inventargut geklärt";
                    } else {
                        text1 = "Inventargut gezählt";
                    }
                }

            } else if (opCode.equals("IWRI")) {

                text1 = "Inventargut angelegt";

                // For a new item the old data is a copy of the new data with an empty datumZugang.
                oldData = new DtaInvData();
                oldData.copyFrom(newData);
                oldData.datumZugang.fromExternalString("");

            } else if (opCode.equals("IWRT")) {

                StringBuffer sb = new StringBuffer();

                // Art der Historie ableiten
                if (Methods.isInTemplateRange(oldKey.nummer.toString())) {
                    sb.append("Muster angelegt");
                } else {
                    sb.append("Inventargut angelegt");
                }

                if (newData.kzAbgang.toString().equals("A")) {
                    sb.append(" (Abgang)");
                } else if (newData.kzAbgang.toString().equals("L")) {
                    sb.append(" (gelöscht)");
                } else if (newData.kzAbgang.toString().equals("U")) {
                    sb.append(" (Status ungeklärt)");
                }

                text1 = sb.toString();

                oldData = new DtaInvData();
                oldData.copyFrom(newData);
                oldData.datumZugang.fromExternalString("");
            }

            // Zähl- und Nachbemerkungen bei IUPI oder IWRI als Details übernehmen
            if (opCode.equals("IWRI") || opCode.equals("IUPI")) {
                if (zaehlbemerkung2 != null && zaehlbemerkung2.trim().length() > 0) {
                    if (diffs == null) {
                        diffs = new ArrayList<DtaHisDetailData>();
                    }
                    DtaHisDetailData hisDetailData = new DtaHisDetailData();
                    hisDetailData.feldname.fromExternalString("ZAEHLBEMERKUNG2");
                    hisDetailData.newvalue.fromExternalString(zaehlbemerkung2);
                    diffs.add(hisDetailData);
                }

                if (zaehlbemerkung1 != null && zaehlbemerkung1.trim().length() > 0) {
                    if (diffs == null) {
                        diffs = new ArrayList<DtaHisDetailData>();
                    }
                    DtaHisDetailData hisDetailData = new DtaHisDetailData();
                    hisDetailData.feldname.fromExternalString("ZAEHLBEMERKUNG1");
                    hisDetailData.newvalue.fromExternalString(zaehlbemerkung1);
                    diffs.add(hisDetailData);
                }

                if (nachbemerkung != null && nachbemerkung.trim().length() > 0) {
                    if (diffs == null) {
                        diffs = new ArrayList<DtaHisDetailData>();
                    }
                    DtaHisDetailData hisDetailData = new DtaHisDetailData();
                    hisDetailData.feldname.fromExternalString("NACHBEMERKUNG");
                    hisDetailData.newvalue.fromExternalString(nachbemerkung);
                    diffs.add(hisDetailData);
                }
            }

            // wenn der Benutzer einen eigenen Bearbeitungs-Vermerk eingegeben hat, diesen in die Historie (1. Zeile) eintragen
            if (comment.trim().length() > 0) {
                text1 += " (" + comment.trim() + ")";
            }

            // Historie-Satz schreiben
            DtaHis dtaHis = new DtaHis();
            // For ICHG the history is stored under the new key, since all rows were already moved
            // to the new number.
            if (opCode.equals("ICHG")) {
                dtaHis.pKey.invPKey.copyFrom(newKey);
            } else {
                dtaHis.pKey.invPKey.copyFrom(oldKey);
            }
            dtaHis.pKey.zeitstempel.setContent(timeStamp);
            dtaHis.data.text1.setContent(text1);
            dtaHis.data.userid.setContent(user.getUserid());
            // text2 "+" marks that detail lines exist for this history record.
            if (diffs != null && diffs.size() > 0) {
                dtaHis.data.text2.setContent("+");
            }

            sql.executeUpdate("insert into historie " + dtaHis.getInsertString(), new Object[]{dtaHis});

            // Details der Historie schreiben
            if (diffs != null) {
                // Detail lines are numbered from 0 in the order of diffs; the same detail object
                // is reused and only its number and data change per insert.
                int count = 0;
                DtaHisDetail dtaHisDetail = new DtaHisDetail();
                dtaHisDetail.pKey.hisPKey.copyFrom(dtaHis.pKey);
                for (int i = 0; i < diffs.size(); i++) {
                    dtaHisDetail.pKey.lfdnr.setContent(count++);
                    dtaHisDetail.data.copyFrom(diffs.get(i));
                    sql.executeUpdate("insert into hisdetail " + dtaHisDetail.getInsertString(), new Object[]{dtaHisDetail});
                }
            }

        } catch (Exception e) {
            B2Protocol.getInstance().severe("Historie für "
                    + oldKey.manHH.mandant.toString() + "/"
                    + oldKey.manHH.haushalt.toString() + "/"
                    + oldKey.nummer.toString() + " kann nicht geschrieben werden: " + e.toString());
            if (B2Protocol.getInstance().showLevel(Level.WARNING)) {
                B2Protocol.getInstance().error(e);
            }
        }

        return true;

    }

    /**
     * Photo history: a single record whose text is the given comment, without detail lines.
     */
    private boolean writeHistorie(String opCode, DtaInvFotoPKey pKey, String userID, String comment) throws Exception {

        try {

            DtaHis dtaHis = new DtaHis();
            dtaHis.pKey.invPKey.copyFrom(pKey);
            dtaHis.pKey.zeitstempel.setContent(Methods.getCurrentDateTime());
            dtaHis.data.text1.setContent(comment);
            dtaHis.data.userid.setContent(userID);

            sql.executeUpdate("insert into historie " + dtaHis.getInsertString(), new Object[]{dtaHis});

        } catch (Exception e) {
            B2Protocol.getInstance().severe("Historie für Foto "
                    + pKey.manHH.mandant.toString() + "/"
                    + pKey.manHH.haushalt.toString() + "/"
                    + pKey.nummer.toString() + " kann nicht geschrieben werden: " + e.toString());
            if (B2Protocol.getInstance().showLevel(Level.WARNING)) {
                B2Protocol.getInstance().error(e);
            }
        }

        return true;

    }


    /**
     * Haupttypen lesen oder Haupt- und Untertypen zählen
     */
    private B2DataItem htyqry(B2ByteBuffer b, String opCode) throws Exception {

        // IQRY, IQRX and IQRE page through the main types: the token holds the last haupttyp
        // returned, and the next page starts after it.
        if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {

            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHTypeReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHTypeResp);

            String where;
            ResultSet rs;

            req.liesDich(b);

            // IQRX and IQRE filter the household through getBucKrWhere instead of an exact match;
            // IQRE sets its last flag.
            if (opCode.equals("IQRX") || opCode.equals("IQRE")) {
                where = Methods.getBucKrWhere("", ((DtaMandantPKey) req.sKey).haushalt.toString(), true, opCode.equals("IQRE"));
                // The token is padded to 3 characters so it compares against the 3-character
                // haupttyp column.
                rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + "from haupttypen where mandant=?  " + where + " and haupttyp>?" + sql.getSelectSuffix("mandant, haupttyp", resp.zeile.length), new Object[]{((DtaMandantPKey) req.sKey).mandant.toString(), B2Convert.fill(req.token.toString().trim(), 3)});

            } else {
                rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + "from haupttypen where mandant=? and haushalt=? and haupttyp>?" + sql.getSelectSuffix("mandant, haushalt, haupttyp", resp.zeile.length), new Object[]{req.sKey, B2Convert.fill(req.token.toString().trim(), 3)});
            }


            try {
                int count = 0;
                // At most zeile.length rows are read; count is the number actually filled and the
                // token ends as the last key read, ready for the next page.
                for (; count < resp.zeile.length; count++) {
                    if (rs.next()) {
                        resp.getZeile(count).setContent(rs);
                        resp.token.setContent(((DtaHType) resp.getZeile(count)).pKey.haupttyp.toString());
                    } else {
                        break;
                    }
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

            return resp;

        } else if (opCode.equals("BULK")) {

            String mandant, buckr, htyp;
            // Messages generieren
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHTypeResp);

            // Felder in Nachrichts-Objekten füllen
            req.liesDich(b);

            // alles noetige aus den Puffern holen
            mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
            buckr = ((DtaMandantPKey) req.sKey).haushalt.toString();
            // Only the first 3 characters of the token are used, so the token must be at least 3
            // characters long.
            htyp = req.token.toString().substring(0, 3);    // nur die Haupttypen

            // Keys der Haupttypen lesen
            ResultSet rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + "from haupttypen where mandant=? and (haushalt=? or haushalt='0000') and haupttyp>?" + sql.getSelectSuffix("mandant, haushalt, haupttyp", resp.zeile.length), new Object[]{mandant, buckr, htyp});

            try {
                int count = 0;
                for (; count < resp.zeile.length; count++) {
                    if (rs.next()) {
                        DtaHType hTyp = (DtaHType) resp.getZeile(count);
                        hTyp.setContent(rs);
                        resp.token.setContent(hTyp.pKey.haupttyp.toString());
                    } else {
                        break;
                    }
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

            return resp;

        } else if (opCode.equals("BCNT")) {

            // Messages generieren
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            // Felder in Nachrichts-Objekten füllen
            req.liesDich(b);

            // alles noetige aus den Puffern holen
            String mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
            String buckr = ((DtaMandantPKey) req.sKey).haushalt.toString();

            // Haupttypen zählen
            ResultSet rs = sql.executeQuery("select count(*) from haupttypen where mandant=? and (haushalt=? or haushalt='0000')", new Object[]{mandant, buckr});

            try {
                if (rs.next()) {
                    // A response count of 1 means one row, which carries the number in row 0.
                    resp.count.setContent(1);
                    ((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
                }
            } finally {
                sql.close(rs);
            }

            return resp;

        } else if (opCode.equals("CNT")) {

            // Messages generieren
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHTypeReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            // Felder in Nachrichts-Objekten füllen
            req.liesDich(b);

            // Haupt- und Untertypen zählen
            resp.count.setContent(1);
            ((DtaCountData) resp.getZeile(0)).count.setContent(
                    count("haupttypen", (DtaMandantPKey) req.sKey, null, 0)
                            + count("untertypen", (DtaMandantPKey) req.sKey, null, 0));

            return resp;

        }

        // An unknown opCode ends with return code 98 and no response.
        setReturnCode(98);
        return null;

    }

}
