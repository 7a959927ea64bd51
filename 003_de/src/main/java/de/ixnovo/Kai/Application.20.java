package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.EtiLayCache;
import de.ixnovo.Kai.cache.EtiPosCache;
import de.ixnovo.Kai.cache.LayoutCache;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiLayData;
import de.ixnovo.Kai.data.DtaEtiLayPKey;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiPosData;
import de.ixnovo.Kai.data.DtaEtiPosPKey;
import de.ixnovo.Kai.data.DtaEtiTypPKey;
import de.ixnovo.Kai.data.DtaLayoutDef;
import de.ixnovo.Kai.data.DtaLayoutDefData;
import de.ixnovo.Kai.data.DtaLayoutDefPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.data.DtaUser;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.util.TreeMap;

public class Application extends AbstractApplication implements B3MessageListener {

    public static final String ETILAY_CACHENAME = EtiLayCache.class.getSimpleName();

    public static final String ETIPOS_CACHENAME = EtiPosCache.class.getSimpleName();

    public static final String LAYOUT_CACHENAME = LayoutCache.class.getSimpleName();

    private AbstractSql sql;

    private JournalWorker journalWorker;

    private B2DataItem etlput(B2ByteBuffer buffer, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtlReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtlResp);

        req.liesDich(buffer);
        DtaEtiLay respData = (DtaEtiLay)resp.data;
        respData.data.copyFrom(req.getDataZeile(0));
        respData.pKey.copyFrom(req.getPKeyZeile(0));

        DtaEtiLayPKey pKey = (DtaEtiLayPKey)req.getPKeyZeile(0);
        DtaEtiLayData data = (DtaEtiLayData)req.getDataZeile(0);

        //Prüfungen der Daten
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            if (pKey.etilay.isContentEmpty()) {
                setReturnCode(99);
                ((DtaEtiLay)respData).pKey.etilay.setFAttribut('X');
                setMessageText("Etikettenlayout erforderlich.");
                return resp;
            }
            if (respData.data.bezeichnung.isContentEmpty()) {
                setReturnCode(99);
                ((DtaEtiLay)respData).data.bezeichnung.setFAttribut('X');
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
            if (respData.data.invetikett.isFalse() &&
                respData.data.raumetikett.isFalse() &&
                respData.data.anlagenetikett.isFalse()) {
                setReturnCode(99);
                ((DtaEtiLay)respData).data.invetikett.setFAttribut('X');
                ((DtaEtiLay)respData).data.raumetikett.setFAttribut('X');
                ((DtaEtiLay)respData).data.anlagenetikett.setFAttribut('X');
                setMessageText("Angabe \"Etikett für\" erforderlich.");
                return resp;
            }
        }

        if (opCode.equals("IWRT")) {
            int count;
            count = count2("etilay", pKey.etiTypPKey.manHH,
                    new B2DataElementItem[] { pKey.etiTypPKey.etityp, pKey.etilay },
                    false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0) {
                setReturnCode(99);
                ((DtaEtiLay)respData).pKey.etilay.setFAttribut('X');
                setMessageText("Etikettenlayout "+pKey.etilay.toString().trim()+" existiert bereits.");
                return resp;
            }

            count = count2("etityp", pKey.etiTypPKey.manHH,
                    new B2DataElementItem[] { pKey.etiTypPKey.etityp },
                    false, BuckreisEnum.BUKREISVATER);
            if (count == 0) {
                setReturnCode(99);
                setMessageText("Etikettentyp "+pKey.etiTypPKey.etityp.toString().trim()+" nicht vorhanden.");
                return resp;
            }

            if (pKey.etiTypPKey.etityp.getContent().startsWith("@") && !pKey.etiTypPKey.etityp.getContent().trim().equals("@Datei")) {
                setReturnCode(99);
                setMessageText("Etikettentyp darf nicht mit einem \"@\" Zeichen beginnen.");
                return resp;
            }

            sql.executeUpdate("insert into etilay " + req.getInsertString(),
                    new Object[] { req }
            );

            setMessageText("Etikettenlayout "+
                ((DtaEtiLayPKey)req.getPKeyZeile(0)).etilay.toString().trim()+
                " angelegt.");

            journalWorker.add("ETLPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, null, data, 0, getMessageText());

            incCacheVersion(pKey.getMandant(), ETILAY_CACHENAME, true);

        } else if (opCode.equals("IUPD")){
            B3AbstractDataGroupItem oldData = get("etilay", pKey, data.getClass());

            if (sql.executeUpdate(
                "update etilay set "+
                req.getDataZeile(0).getUpdateString()+
                " where "+
                pKey.getWhereString(),
                new Object[] { req.getDataZeile(0), pKey } ) > 0) {

                setMessageText("Etikettenlayout "+
                    ((DtaEtiLayPKey)req.getPKeyZeile(0)).etilay.toString().trim()+
                    " geändert.");

                journalWorker.add("ETLPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, oldData, data, 0, getMessageText());

                incCacheVersion(pKey.getMandant(), ETILAY_CACHENAME, true);

            } else {
                setMessageText("Etikettenlayout "+
                        ((DtaEtiLayPKey)req.getPKeyZeile(0)).etilay.toString().trim()+
                        " nicht vorhanden.");
                setReturnCode(96);
            }

        } else if (opCode.equals("IDEL")) {
            sql.executeUpdate(
                "delete from etilay where "+
                pKey.getWhereString(),
                new Object[] { pKey } );

            delete("etipos",pKey.etiTypPKey.manHH,
                    new B2DataElementItem[]{pKey.etiTypPKey.etityp,pKey.etilay}, BuckreisEnum.BUKREISKINDER);

            sql.executeUpdate(
                    "update buchungskreise set etilay=? "+
                    "where mandant=? and etityp=? and etilay=? "+
                    Methods.getBucKrWhere("", pKey.getBucKr(), false, true, "buckr"),
                    new Object[] { null, pKey.etiTypPKey.manHH.mandant,
                            pKey.etiTypPKey.etityp, pKey.etilay });

            setMessageText("Etikettenlayout "+
                ((DtaEtiLayPKey)req.getPKeyZeile(0)).etilay.toString().trim()+
                " gelöscht.");

            journalWorker.add("ETLPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, data, null, 0, getMessageText());

            incCacheVersion(pKey.getMandant(), ETILAY_CACHENAME, true);
            incCacheVersion(pKey.getMandant(), ETIPOS_CACHENAME, true);

        } else if (opCode.equals("CDEL")) {
            sql.executeUpdate(
                "delete from etipos where "+
                pKey.getWhereString(),
                new Object[] { pKey } );
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem etlqry(B2ByteBuffer buffer, String opCode)
    throws Exception {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEtlReq, this);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtlResp);
        req.liesDich(buffer);

        DtaEtiTypPKey sKey01 = (DtaEtiTypPKey)req.sKey;
        ResultSet rs;
        int count;

        if (opCode.equals("IQRD")) {
            count = 0;
            if (req.token.isContentEmpty()) {
                for (DtaEtiLay dtaEtiLay : Methods.getStandartEtikettenLayout(sKey01)) {
                    resp.getZeile(count).copyFrom(dtaEtiLay);
                    resp.token.setContent(
                            ((DtaEtiLay)resp.getZeile(count)).pKey.etilay.toString());
                    count++;
                }
            }
            resp.count.setContent(count);

        } else if (opCode.equals("IQRE")) {
            String where = Methods.getBucKrWhere("", sKey01.manHH.haushalt.toString(), true, true);
            rs = sql.executeQuery(
                    "select "+
                    sql.getSelectPrefix(resp.zeile.length)+
                    resp.getSelectString()+
                    " from etilay where mandant=? "+
                    where+
                    " and etityp = ? and etilay>? "+
                    sql.getSelectSuffix("mandant, etityp, etilay", resp.zeile.length),
                    new Object[] { sKey01.manHH.mandant.toString(),
                    sKey01.etityp,
                    B2Convert.fill(req.token.toString().trim(), 25)} );

            try {
                for (count = 0; count < resp.zeile.length && rs.next(); count++) {
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(
                            ((DtaEtiLay)resp.getZeile(count)).pKey.etilay.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
        } else if (opCode.equals("CNT")) {
            resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
            resp.count.setContent(1);

            count = 0;
            rs = sql.executeQuery("select count(*) from etilay where mandant=? and haushalt=? ",
                    new Object[] { sKey01.manHH });
            try {
                if (rs.next()) {
                    count = rs.getInt(1);
                }
                ((DtaCountData)resp.getZeile(0)).count.setContent(count);
            } finally {
                sql.close(rs);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem etpput(B2ByteBuffer buffer, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtpReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtpResp);

        req.liesDich(buffer);
        resp.data.copyFrom(req.getDataZeile(0));

        DtaEtiPosPKey pKey = (DtaEtiPosPKey)req.getPKeyZeile(0);
        DtaEtiPosData data = (DtaEtiPosData)req.getDataZeile(0);

        if (opCode.equals("IWRT")) {
            int count = count2("etipos",pKey.etiLayPKey.etiTypPKey.manHH,
                    new B2DataElementItem[] { pKey.etiLayPKey.etiTypPKey.etityp,
                    pKey.etiLayPKey.etilay, pKey.xpos, pKey.ypos },
                    false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0) {
                setReturnCode(99);
                setMessageText("Position "+pKey.xpos.toString().trim()+"/"+pKey.ypos.toString().trim()+
                    " existiert bereits.");
                return resp;
            } else {
                sql.executeUpdate("insert into etipos " + req.getInsertString(),
                    new Object[] { req });
                setMessageText("Position "+pKey.xpos.toString().trim()+"/"+pKey.ypos.toString().trim()+" angelegt.");

                journalWorker.add("ETPPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, null, data, 0, getMessageText());

                incCacheVersion(pKey.getMandant(), ETIPOS_CACHENAME, true);
            }

        } else if (opCode.equals("IUPD")) {
            B3AbstractDataGroupItem oldData = get("etipos",pKey,data.getClass());

            if (sql.executeUpdate(
                "update etipos set "+
                req.getDataZeile(0).getUpdateString()+
                " where "+
                pKey.getWhereString(),
                new Object[] { req.getDataZeile(0), pKey } ) > 0) {

                setMessageText("Position "+pKey.xpos.toString().trim()+"/"+pKey.ypos.toString().trim()+
                        " geändert.");

                journalWorker.add("ETPPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, oldData, data, 0, getMessageText());

                incCacheVersion(pKey.getMandant(), ETIPOS_CACHENAME, true);

            } else {
                setMessageText("Position "+pKey.xpos.toString().trim()+"/"+pKey.ypos.toString().trim()+
                    " nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL")){
            sql.executeUpdate(
                "delete from etipos where "+
                pKey.getWhereString(),
                new Object[] { pKey } );
            setMessageText("Position "+
                ((DtaEtiLayPKey)req.getPKeyZeile(0)).etilay.toString().trim()+
                " gelöscht.");

            journalWorker.add("ETPPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, data, null, 0, getMessageText());

            incCacheVersion(pKey.getMandant(), ETIPOS_CACHENAME, true);

        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem etpqry(B2ByteBuffer buffer, String opCode) throws Exception {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEtpReq, this);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtpResp);
        req.liesDich(buffer);

        DtaEtiLayPKey sKey01 = (DtaEtiLayPKey)req.sKey;
        ResultSet rs;
        int count;

        if (opCode.equals("IQRE")) {
            int xposToken = -1;
            int yposToken = -1;
            if (req.token.toString().trim().length()>0) {
                xposToken = Integer.parseInt(req.token.toString().substring(0,3).trim());
                yposToken = Integer.parseInt(req.token.toString().substring(4,7).trim());
            }

            String where = Methods.getBucKrWhere("", sKey01.getBucKr(), true, true);
            rs = sql.executeQuery(
                    "select "+
                    sql.getSelectPrefix(resp.zeile.length)+
                    resp.getSelectString()+
                    " from etipos where mandant=? "+
                    where+
                    " and etityp=? and etilay=? and ((xpos=? and ypos>?) or xpos>?) "+
                    sql.getSelectSuffix("mandant, etityp, etilay, xpos, ypos", resp.zeile.length),
            new Object[] { sKey01.etiTypPKey.manHH.mandant.toString(),
                    sKey01.etiTypPKey.etityp,
                    sKey01.etilay,
                    xposToken,
                    yposToken,
                    xposToken } );


            try {
                for (count = 0; count < resp.zeile.length && rs.next(); count++) {
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(
                            ((DtaEtiPos)resp.getZeile(count)).pKey.xpos.toString()+
                            ((DtaEtiPos)resp.getZeile(count)).pKey.ypos.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
        } else if (opCode.equals("CNT")) {
            resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
            resp.count.setContent(1);

            count = 0;
            rs = sql.executeQuery("select count(*) from etipos where mandant=? and haushalt=? ",
                    new Object[] { sKey01.etiTypPKey.manHH });
            try {
                if (rs.next()) {
                    count = rs.getInt(1);
                }
                ((DtaCountData)resp.getZeile(0)).count.setContent(count);
            } finally {
                sql.close(rs);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem layqry(B2ByteBuffer buffer, String opCode, String userID) throws Exception {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryLayoutDefReq, this);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryLayoutDefResp);

        req.liesDich(buffer);

        DtaMandantPKey skey01 = (DtaMandantPKey)req.sKey;
        ResultSet rs;
        int count;

        if (opCode.equals("IQRX")) {
            DtaUser dtaUser = getPermUser(skey01.mandant.getContent(), userID);
            TreeMap<String,DtaPerm> permMap = getPermissionMap(dtaUser);
            DtaPerm globalPerm = permMap.get("       ");
            DtaPerm mandantPerm = permMap.get(skey01.mandant.toString()+"    ");

            String tokenUserID = req.token.getContent().substring(0,50).trim();
            String tokenLayout = req.token.getContent().substring(50,58).trim();

            rs = sql.executeQuery(
                    "select "+
                    sql.getSelectPrefix(resp.zeile.length)+
                    resp.getSelectString()+
                    "from layoutdef where mandant=? "+
                    "and (haushalt=? or haushalt='0000') "+
                    "and (userid>? or userid=? and layout>?)"+
                    sql.getSelectSuffix("userid, layout", resp.zeile.length),
                    new Object[] { skey01,
                    tokenUserID, tokenUserID, tokenLayout });

            try {
                DtaLayoutDef dta = new DtaLayoutDef();
                count = 0;
                while (count<resp.zeile.length && rs.next()) {
                    dta.setContent(rs);

                    // ist dies das eigene oder kein globales Layout ?
                    if (!dta.pKey.userid.toString().trim().equals(userID) && !dta.pKey.layout.toString().startsWith("*")) {
                        // ansonsten muss man einen buckreis Admin darstellen
                        DtaPerm buckrPerm = permMap.get(dta.pKey.manHH.mandant.toString()+dta.pKey.manHH.haushalt.toString());
                        if (buckrPerm==null) {
                            if (mandantPerm==null) {
                                if (globalPerm==null || globalPerm.data.p_admin.getContent()<1) {
                                    continue;
                                }
                            } else if (mandantPerm.data.p_admin.getContent()<1) {
                                continue;
                            }
                        } else if (buckrPerm.data.p_admin.getContent()!=1) {
                            continue;
                        }
                    }
                    resp.getZeile(count).copyFrom(dta);
                    resp.token.setContent(
                            dta.pKey.userid.getContent()+
                            dta.pKey.layout.getContent());
                    count++;
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
   }

   private B2DataItem layput(B2ByteBuffer buffer, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putLayoutDefReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putLayoutDefResp);

        req.liesDich(buffer);
        ((DtaLayoutDef)resp.data).pKey.copyFrom(req.getPKeyZeile(0));
        ((DtaLayoutDef)resp.data).data.copyFrom(req.getDataZeile(0));

        DtaLayoutDefPKey pKey = (DtaLayoutDefPKey)req.getPKeyZeile(0);
        DtaLayoutDefData data = (DtaLayoutDefData)req.getDataZeile(0);

        if (opCode.equals("IWRT")) {
            int count = count2("layoutdef", pKey.manHH,
                    new B2DataElementItem[] { pKey.userid, pKey.layout }, false);
            if (count>0) {
                pKey.layout.setFAttribut('X');
                setMessageText("Layout "+pKey.layout.toString().trim()+" ist bereits vorhanden");
                setReturnCode(97);
            } else {
                sql.executeUpdate("insert into layoutdef " + req.getInsertString(),
                        new Object[] { req });

                setMessageText("Layout "+pKey.layout.toString().trim()+" angelegt.");

                journalWorker.add("LAYPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, null, data, 0, getMessageText());

                incCacheVersion(pKey.getMandant(), LAYOUT_CACHENAME, true);
            }
        } else if (opCode.equals("IUPD")) {
            B3AbstractDataGroupItem oldData = get("layoutdef", pKey, data.getClass());

            if (sql.executeUpdate(
                "update layoutdef set "+
                data.getUpdateString()+
                " where "+
                pKey.getWhereString(),
                new Object[] { data, pKey } ) > 0) {

                setMessageText("Layout "+pKey.layout.toString().trim()+" geändert.");

                journalWorker.add("LAYPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, oldData, data, 0, getMessageText());

                incCacheVersion(pKey.getMandant(), LAYOUT_CACHENAME, true);
            } else {
                setMessageText("Layout "+pKey.layout.toString().trim()+" nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL")){
            sql.executeUpdate("delete from layoutdef where "+
                pKey.getWhereString(),
                new Object[] { pKey } );

            setMessageText("Layout "+pKey.layout.toString().trim()+" gelöscht.");

            journalWorker.add("LAYPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, data, null, 0, getMessageText());

            incCacheVersion(pKey.getMandant(), LAYOUT_CACHENAME, true);

        } else {
            setReturnCode(98);
        }
        return resp;
    }
   
}
