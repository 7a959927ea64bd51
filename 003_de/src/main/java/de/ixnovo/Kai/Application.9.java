package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.InvNumCache;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvFremdSKey;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;

public class Application extends AbstractApplication implements B3MessageListener {
    public static final String INVNUM_CACHENAME = InvNumCache.class.getSimpleName();
    private AbstractSql sql;

    private B2DataItem hidqry(B2ByteBuffer b, String opCode) throws Exception {
        B3MessageQryRequest req = null;
        B3MessageQryResponse resp = null;
        if (opCode.equals("IQRY")) {
            req = MessageFactory.newQryReq(MessageFactory.qryHisDetailReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryHisDetailResp);

            req.liesDich(b);

            ResultSet rs=sql.executeQuery(
                "select "+sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString()+
                "from hisdetail "+
                "where mandant=? and haushalt=? and nummer=? and zeitstempel=? and lfdnr<?"+
                sql.getSelectSuffix("mandant, haushalt, nummer, zeitstempel, lfdnr desc ",resp.zeile.length),
                new Object[]{
                    req.sKey,
                    req.token.toString().trim()
                });
            try {
                int count=0;
                for (;count<resp.zeile.length;count++) {
                    if (!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaHisDetail)resp.getZeile(count)).pKey.lfdnr.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("IQRW")) {
            req = MessageFactory.newQryReq(MessageFactory.qryHisDetailWhereReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryHisDetailResp);

            req.liesDich(b);

            B2DataElementKeyItem zeitstempel=new B2DataElementKeyItem(18);
            zeitstempel.setDbFieldName("zeitstempel");
            B2DataElementIntegerItem lfdnr=new B2DataElementIntegerItem(4);
            lfdnr.setDbFieldName("lfdnr");

            // Token: zeitstempel (18) + lfdnr (4)
            String token=req.token.toString().trim();
            if (token.length()>=18) zeitstempel.fromExternalString(token.substring(0,18));
            if (token.length()>=22) lfdnr.fromExternalString(token.substring(18,22));

            ResultSet rs=sql.executeQuery(
                "select "+sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString()+
                "from hisdetail "+
                "where mandant=? and haushalt=? and nummer=? and (zeitstempel<? or (zeitstempel=? and lfdnr>?))"+
                ((DtaHisSKey01)req.sKey).whereKlausel.toString().trim()+
                sql.getSelectSuffix("mandant, haushalt, nummer, zeitstempel desc, lfdnr ",resp.zeile.length),
                new Object[]{
                    ((DtaHisSKey01)req.sKey).invPkey,
                    zeitstempel,
                    zeitstempel,
                    lfdnr
                });
            try {
                int count=0;
                for (;count<resp.zeile.length;count++) {
                    if (!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaHisDetail)resp.getZeile(count)).pKey.hisPKey.zeitstempel.toString()+
                                          ((DtaHisDetail)resp.getZeile(count)).pKey.lfdnr.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("IQRA")) {
            req = MessageFactory.newQryReq(MessageFactory.qryHisDetailWhereReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryHisDetailResp);

            req.liesDich(b);

            B2DataElementKeyItem nummer=new B2DataElementKeyItem(30);
            nummer.setDbFieldName("nummer");
            B2DataElementKeyItem zeitstempel=new B2DataElementKeyItem(18);
            zeitstempel.setDbFieldName("zeitstempel");
            B2DataElementIntegerItem lfdnr=new B2DataElementIntegerItem(4);
            lfdnr.setDbFieldName("lfdnr");

            // Token: nummer (30) + zeitstempel (18) + lfdnr (4)
            String token=req.token.toString().trim();
            if (token.length()>=30) nummer.fromExternalString(token.substring(0,30));
            if (token.length()>=48) zeitstempel.fromExternalString(token.substring(30,48));
            if (token.length()>=52) lfdnr.fromExternalString(token.substring(48,52));

            ResultSet rs=sql.executeQuery(
                "select "+sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString()+
                "from hisdetail "+
                "where mandant=? and haushalt=? and (nummer>? or nummer=? and (zeitstempel>? or (zeitstempel=? and lfdnr>?)))"+
                ((DtaHisSKey01)req.sKey).whereKlausel.toString().trim()+
                sql.getSelectSuffix("mandant, haushalt, nummer, zeitstempel, lfdnr ",resp.zeile.length),
                new Object[]{
                    ((DtaHisSKey01)req.sKey).invPkey.manHH,
                    nummer,
                    nummer,
                    zeitstempel,
                    zeitstempel,
                    lfdnr
                });
            try {
                int count=0;
                for (;count<resp.zeile.length;count++) {
                    if (!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaHisDetail)resp.getZeile(count)).pKey.hisPKey.invPKey.nummer.toInternalString()+
                                          ((DtaHisDetail)resp.getZeile(count)).pKey.hisPKey.zeitstempel.toString()+
                                          ((DtaHisDetail)resp.getZeile(count)).pKey.lfdnr.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("ICNT")) {
            req = MessageFactory.newQryReq(MessageFactory.qryHisDetailWhereReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            req.liesDich(b);

            ResultSet rs=sql.executeQuery(
                "select count(*) "+
                "from hisdetail "+
                "where mandant=? and haushalt=? and nummer=? "+
                ((DtaHisSKey01)req.sKey).whereKlausel.toString().trim(),
                new Object[]{
                    ((DtaHisSKey01)req.sKey).invPkey
                });
            try {
                if (rs.next()) {
                    ((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
                    resp.count.setContent(1);
                }
            } finally {
                sql.close(rs);
            }

        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem invget(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessageGetRequest req = null;
        B3MessageGetResponse resp = null;
        if (opCode.equals("IANZ") || opCode.equals("IAEN") || opCode.equals("IRFR")) {
            req = MessageFactory.newGetReq(MessageFactory.getInvReq, this);
            resp = MessageFactory.newGetResp(MessageFactory.getInvResp);

            req.liesDich(b);

            setInvNumFormatter(((DtaInvPKey)req.pKey).manHH);

            DtaInvPKey pKey = (DtaInvPKey)req.pKey;
            DtaInv inv = (DtaInv)resp.data;
            DtaInvData data = inv.data;

            IInvNumFormatter formatter = (IInvNumFormatter) pKey.nummer.getFormatter();
            if (!formatter.isValidInvNr(pKey.nummer.toString().trim())) {
                this.setMessageText(formatter.getLastError());
                this.setReturnCode(96);
                return resp;
            }
            pKey.nummer.fromExternalString(formatter.formatOutput(pKey.nummer.getContent()));

            ResultSet rs;
            if (pKey.manHH.haushalt.toString().equals("0000")) { // Mandant global?
                rs=sql.executeQuery(
                    "select "+resp.getSelectString()+
                    "from inventar_view " +
                    "where mandant=? and nummer=? ",
                    new Object[]{
                        pKey.manHH.mandant,
                        pKey.nummer
                    });
            } else {
                rs=sql.executeQuery(
                    "select "+resp.getSelectString()+
                    "from inventar_view " +
                    "where "+req.pKey.getWhereString(),
                    new Object[]{
                        req.pKey
                    });
            }
            try {
                if (!rs.next()) {
                    this.setReturnCode(1);
                    this.setMessageText("Inventar nicht gefunden.");
                    return resp;
                }
                resp.setContent(rs);
                if (rs.next()) {
                    this.setReturnCode(99);
                    this.setMessageText("Zugriff inventar nicht eindeutig.");
                }

                // Hat User Berechtigung auf dieses Inventar?
                if (!this.checkBerechtigungInventar(userID, inv.pKey, data)) {
                    this.setReturnCode(2);
                    return resp;
                }

                // Beim Aufruf "Umfeld aktualisieren"...
                if (opCode.equals("IRFR")) {
                    // ...und Inventar ohne Abinummer...
                    if (inv.data.abinummer.isContentEmpty()) {
                        // ...Daten nachziehen, wenn der User ausreichende Online-Rechte hat.
                        DtaPerm perm = this.getPerm(this.getPermissionMap(pKey.manHH.getMandant(), userID), inv.pKey.manHH);
                        if (perm!=null && perm.data.p_online.getContent()>1) {
                            User user=this.getUser(inv.pKey.manHH.mandant.toString().trim(), userID);
                            DtaInv newInv = (DtaInv) inv.clone();
                            newInv.data.fremdschluessel.setDbFieldName(null);
                            newInv.data.datumErfassung.setDbFieldName(null);
                            newInv.data.datumLetzteInventur.setDbFieldName(null);
                            if (this.reorgInventar(user, newInv.pKey, newInv.data, true)) {
                                // Update war erfolgreich.
                                this.writeHistorie("IUPD",null, inv.pKey, newInv.data, inv.data, user, newInv.data.historyComment.toString().trim(),null,null, null);
                                this.incCacheVersion(inv.pKey.manHH.getMandant(), INVNUM_CACHENAME, true);
                                ((DtaInv)resp.data).data.copyFrom(newInv.data);
                            }
                        }
                    }
                }
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("ITST")) {
            req = MessageFactory.newGetReq(MessageFactory.getInvReq, this);
            resp = MessageFactory.newGetResp(MessageFactory.getInvNumResp);

            req.liesDich(b);

            setInvNumFormatter(((DtaInvPKey)req.pKey).manHH);

            DtaInvPKey pKey = (DtaInvPKey)req.pKey;
            ResultSet rs=sql.executeQuery(
                "select "+resp.getSelectString()+
                " from inventar_view " +
                "where mandant=? and nummer=? ",
                new Object[]{
                    pKey.manHH.mandant,
                    pKey.nummer
                });
            try {
                if (rs.next()) {
                    resp.data.setContent(rs);
                    this.setReturnCode(0);
                } else {
                    this.setReturnCode(1);
                }
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("INUM")) {
            req = MessageFactory.newGetReq(MessageFactory.getInvReq, this);
            resp = MessageFactory.newGetResp(MessageFactory.getInvNumResp);

            req.liesDich(b);

            setInvNumFormatter(((DtaInvPKey)req.pKey).manHH);

            try {
                ((DtaInvPKey)resp.data).copyFrom(req.pKey); // response data copied from request data
                ((DtaInvPKey)resp.data).nummer.fromExternalString(Methods.createNewNumber(sql, (DtaInvPKey)req.pKey, null, true, true)); // new generated inventory number
            } catch (Exception e) {
                Throwable t = B2Protocol.getInstance().error(e);
                this.setReturnCode(99);
                this.setMessageText(t.getMessage());
            }

        } else if (opCode.equals("IANF")) {
            req = MessageFactory.newGetReq(MessageFactory.getInvFremdReq, this);
            resp = MessageFactory.newGetResp(MessageFactory.getInvFremdResp);

            req.liesDich(b);

            DtaInvFremdSKey fremdKey = (DtaInvFremdSKey) req.pKey;
            ResultSet rs=sql.executeQuery(
                    "select "+resp.getSelectString()+
                    " from inventar_view where "
                    +fremdKey.getWhereString(),
                    new Object[]{fremdKey});
            try {
                if (rs.next()) {
                    resp.data.setContent(rs);
                    this.setReturnCode(0);
                } else {
                    this.setMessageText("Inventar mit Fremdschl\u00fcssel "+fremdKey.fremdschluessel.toString().trim()+" nicht gefunden.");
                    this.setReturnCode(1);
                }
            } finally {
                sql.close(rs);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem invtmpqry(B2ByteBuffer b, String opCode) throws Exception {
        B3MessageQryRequest req = null;
        B3MessageQryResponse resp = null;
        if (opCode.equals("IQRY")) {
            req = MessageFactory.newQryReq(MessageFactory.qryInvTmpReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryInvTmpResp);

            req.liesDich(b);

            setInvNumFormatter(((DtaGangPKey)req.sKey).abikey.manHH);

            ResultSet rs=sql.executeQuery(
                "select "+sql.getSelectPrefix(resp.zeile.length)+resp.getSelectString()+
                "from inventartmp where "+req.sKey.getWhereString()+" and nummer>? "+
                sql.getSelectSuffix("nummer",resp.zeile.length),
                new Object[]{
                    req.sKey,
                    B2Convert.fill(req.token.toString().trim(),30)
                });
            try {
                int count=0;
                for (;count<resp.zeile.length;count++) {
                    if (!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaInvTmp)resp.getZeile(count)).pKey.nummer.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("IQNE")) {
            req = MessageFactory.newQryReq(MessageFactory.qryInvTmpNewReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryInvTmpResp);

            req.liesDich(b);

            setInvNumFormatter(((DtaAbiStammPKey)req.sKey).manHH);

            // Neue Inventare aus den Gaengen, deren Gang '999' ignoriert und fertig ist
            ResultSet rs=sql.executeQuery(
                    "select "+sql.getSelectPrefix(resp.zeile.length)+(new DtaInvTmp().getSelectString("i"))+
                    " from ergebnisliste e1 left outer join inventartmp i on e1.mandant=i.mandant and e1.haushalt=i.haushalt and e1.abinummer=i.abinummer and e1.gangnr=i.gangnr and e1.nummer=i.nummer "+
                    "where not i.nummer is null and "+
                    req.sKey.getWhereString("e1")+" and e1.gangnr>'000' and e1.gangnr<'999' and e1.neu='X' and "+
                    "exists(select 1 from ergebnisliste e2 where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer and e2.gangnr='999' and chkignore='X' and chkfertig='X') and "+
                    "e1.nummer>? "+
                    sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr, nummer",resp.zeile.length),
                    new Object[]{
                        req.sKey,
                        B2Convert.fill(req.token.toString().trim(),30)
                    });
            try {
                int count=0;
                for (;count<resp.zeile.length;count++) {
                    if (!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaInvTmp)resp.getZeile(count)).pKey.nummer.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }

        } else if (opCode.equals("NCNT")) {
            req = MessageFactory.newQryReq(MessageFactory.qryInvTmpNewReq, this);
            resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            req.liesDich(b);
            setInvNumFormatter(((DtaAbiStammPKey)req.sKey).manHH);

            ResultSet rs=sql.executeQuery(
                    "select count(*) "+
                    "from ergebnisliste e1 where e1.mandant=? and e1.haushalt=? and e1.abinummer=? and e1.gangnr='999' and  e1.chkignore='X' and e1.chkfertig='X' and exists(select 1 from ergebnisliste e2 where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer and neu='X')",
                    new Object[]{req.sKey});
            try {
                if (rs.next()) {
                    resp.count.setContent(1);
                    ((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
                }
            } finally {
                sql.close(rs);
            }

        } else {
            setReturnCode(98);
        }
        return resp;
    }

}
