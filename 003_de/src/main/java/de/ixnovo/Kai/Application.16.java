package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHTypeData;
import de.ixnovo.Kai.data.DtaHTypePKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.data.DtaUTypePKey;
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

    public static final String FREEITEMSDEF_CACHENAME = FreeItemCache.class.getSimpleName();
    public static final String HAUPTTYPEN_CACHENAME = HTypenCache.class.getSimpleName();
    public static final String UNTERTYPEN_CACHENAME = UTypenCache.class.getSimpleName();

    private AbstractSql sql;
    private JournalWorker journalWorker;

    private B2DataItem htyget(B2ByteBuffer b, String opCode) throws Exception {
        // Return data
        B3MessageGetRequest req = (B3MessageGetRequest)MessageFactory.newGetReq(MessageFactory.getHTypeReq, this);
        B3MessageGetResponse resp = (B3MessageGetResponse)MessageFactory.newGetResp(MessageFactory.getHTypeResp);
        req.liesDich(b);
        // Only IANZ is supported; any other op code gives return code 98 and an empty response.
        if(opCode.equals("IANZ")) {
            DtaHType dtaHType = getHauptType((DtaHTypePKey)req.pKey);
            if(dtaHType == null) {
                // Return code 1 means the type was not found; the response goes back without data.
                setReturnCode(1);
                setMessageText("Typ "+((DtaHTypePKey)req.pKey).haupttyp.toString().trim()+" nicht vorhanden.");
                return resp;
            }
            resp.data.copyFrom(dtaHType);
        }
        else setReturnCode(98);
        return resp;
    }

    private B2DataItem htyput(B2ByteBuffer b, String opCode, String userID) throws Exception {

        // Return data
        B3MessagePutRequest req = (B3MessagePutRequest)MessageFactory.newPutReq(MessageFactory.putHTypeReq, this);
        B3MessagePutResponse resp = (B3MessagePutResponse)MessageFactory.newPutResp(MessageFactory.putHTypeResp);

        req.liesDich(b);
        // The response echoes the submitted data row, including when a check rejects the request.
        resp.data.copyFrom(req.getDataZeile(0));
        DtaHTypePKey pKey = (DtaHTypePKey)req.getPKeyZeile(0);
        DtaHTypeData data = (DtaHTypeData)req.getDataZeile(0);

        // Zusatzpruefungen und Aktionen
        if(opCode.equals("IWRT") || opCode.equals("IUPD")) {
            // Write and update both require a non-empty type key and description; a failure
            // returns 99 before any database access.
            if(pKey.haupttyp.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Typ erforderlich.");
                return resp;
            }
            if(data.bezeichnung.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
        }
        else if(opCode.equals("ADEL")) {

            ResultSet rs;
            // Haushalt "0000" selects untertypen of every haushalt for this haupttyp; any other
            // haushalt only checks its own rows.
            if(pKey.getBucKr().equals("0000"))
                rs = sql.executeQuery("select " +
                            new DtaUType().getSelectString() +
                            " from untertypen where mandant=? and haupttyp=?",
                    new Object[] {pKey.getMandant(),pKey.haupttyp.toString()});
            else
                rs = sql.executeQuery("select " +
                            new DtaUType().getSelectString() +
                            " from untertypen where mandant=? and haushalt=? and haupttyp=?",
                    new Object[] {pKey.getMandant(),pKey.getBucKr(),pKey.haupttyp.toString()});
            try {
                // ADEL cascades to child rows, so the user needs p_config permission on each
                // child's haushalt. The first child without it aborts the whole delete before
                // anything is removed.
                TreeMap<String,DtaPerm> permMap = getPermissionMap(pKey.getMandant(),userID);
                while(rs.next()) {
                    DtaUType dtaUType = new DtaUType();
                    dtaUType.setContent(rs);
                    DtaPerm dtaPerm = getPerm(permMap, dtaUType.pKey.hauptTypeKey.manHH);
                    if(dtaPerm == null || dtaPerm.data.p_config.isContentZero()) {
                        setReturnCode(99);
                        setMessageText("Keine Berechtigung zum L\u00f6schen des Untertyps "+
                                dtaUType.getBucKr().trim()+"/"+
                                dtaUType.pKey.hauptTypeKey.haupttyp.toString().trim()+"/"+
                                dtaUType.pKey.untertyp.toString().trim()+".");
                        return resp;
                    }
                }
            } finally {
                sql.close(rs);
            }

            // Freifelder are checked by mandant and haupttyp only, regardless of haushalt.
            rs = sql.executeQuery("select " +
                            new DtaFreeItem().getSelectString() +
                            " from freeitemsdef where mandant=? and haupttyp=?",
                    new Object[] {pKey.getMandant(),pKey.haupttyp.toString()});
            try {
                TreeMap<String,DtaPerm> permMap = getPermissionMap(pKey.getMandant(),userID);
                while(rs.next()) {
                    DtaFreeItem dtaFreeItem = new DtaFreeItem();
                    dtaFreeItem.setContent(rs);
                    DtaPerm dtaPerm = getPerm(permMap, dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH);
                    if(dtaPerm == null || dtaPerm.data.p_config.isContentZero()) {
                        setReturnCode(99);
                        setMessageText("Keine Berechtigung zum L\u00f6schen des Freifelds "+
                                dtaFreeItem.getBucKr().trim()+"/"+
                                dtaFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.toString().trim()+"/"+
                                dtaFreeItem.pKey.typeKey.untertyp.toString().trim()+"/"+
                                dtaFreeItem.pKey.name.toString().trim()+".");
                        return resp;
                    }
                }
            } finally {
                sql.close(rs);
            }
        }

        if(opCode.equals("IWRT")) {
            // A haupttyp must be unique across the parent and child haushalte, not only within
            // pKey's haushalt, so an existing row anywhere in that tree blocks the insert.
            int count = count2("haupttypen",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp},false,BuckreisEnum.BUKREISKINDER,BuckreisEnum.BUKREISVATER);
            if(count > 0) {
                setReturnCode(99);
                setMessageText("Typ "+pKey.haupttyp.toString().trim()+ " existiert bereits.");
                return resp;
            }
            sql.executeUpdate("insert into haupttypen " +
                req.getInsertString(),new Object[] {req});
            setMessageText("Typ "+((DtaHTypePKey)req.getPKeyZeile(0)).haupttyp.toString().trim()+" angelegt.");
            // The journal entry for an insert has no old data and the new data; a delete further
            // below passes the data as old and null as new.
            journalWorker.add("HTYPUT",opCode,pKey.getMandant(),pKey.getBucKr(),userID,pKey,null,data,0,getMessageText());
            incCacheVersion(pKey.getMandant(),HAUPTTYPEN_CACHENAME,true);
        }
        else if(opCode.equals("IUPD")) {
            // The old row is read before the update so the journal can record both the previous
            // and the new data.
            B3AbstractDataGroupItem oldData = get("haupttypen",pKey,data.getClass());
            // Returns the number of rows changed; 0 means the key does not exist and becomes
            // return code 96 with no journal entry.
            if(sql.executeUpdate("update haupttypen set " +
                data.getUpdateString() +
                " where mandant=? and haushalt=? and haupttyp=? ",new Object[] {data,pKey}) > 0) {
                setMessageText("Typ "+pKey.haupttyp.toString().trim()+" ge\u00e4ndert.");
                journalWorker.add("HTYPUT",opCode,pKey.getMandant(),pKey.getBucKr(),userID,pKey,oldData,data,0,getMessageText());
                incCacheVersion(pKey.getMandant(),HAUPTTYPEN_CACHENAME,true);
            }
            else {
                setMessageText("Typ "+pKey.haupttyp.toString().trim()+" nicht vorhanden.");
                setReturnCode(96);
            }
        }
        else if(opCode.equals("IDEL") || opCode.equals("ADEL")) {
            // Wenn bukreis=Vaterbuchungskreis muss auf Untergeordnete Typen und Freifelder uerberprueft werden
            int hTypenCount = count2("haupttypen",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp}, false, BuckreisEnum.BUKREISVATER);
            if(hTypenCount == 1) {
                // Inventory items using the type block both IDEL and ADEL with return code 1.
                int count = getDiffCountForChilds("haupttypen","inventar",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp});
                if(count > 0) {
                    setReturnCode(1);
                    if(count == 1)
                        setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existiert noch ein Inventargut.");
                    else
                        setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existieren noch "+count+" Inventarg\u00fcter.");
                    return resp;
                }
                // Only IDEL refuses when untertypen or Freifelder remain, with return code 2; ADEL
                // removes them further below instead.
                if(opCode.equals("IDEL")) {
                    int
                        hcount = getDiffCountForChilds("haupttypen","untertypen",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp}),
                        fcount = getDiffCountForChilds("haupttypen","freeitemsdef",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp});
                    // The three branches cover only untertypen left, only Freifelder left, and
                    // both left, so the message names exactly what still exists.
                    if(hcount > 0 && fcount == 0) {
                        setReturnCode(2);
                        if(hcount == 1)
                            setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existiert noch ein Untertyp.");
                        else
                            setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existieren noch "+hcount+" Untertypen.");
                        return resp;
                    }
                    if(hcount == 0 && fcount > 0) {
                        setReturnCode(2);
                        if(fcount == 1)
                            setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existiert noch ein Freifeld.");
                        else
                            setMessageText("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existieren noch "+fcount+" Freifelder.");
                        return resp;
                    }
                    if(hcount > 0 && fcount > 0) {
                        setReturnCode(2);
                        StringBuffer message = new StringBuffer();
                        if(hcount == 1)
                            message.append("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existiert noch ein Untertyp ");
                        else
                            message.append("F\u00fcr den Typ "+pKey.haupttyp.toString().trim()+ " existieren noch "+hcount+" Untertypen ");
                        if(fcount == 1)
                            message.append("und ein Freifeld.");
                        else
                            message.append("und "+fcount+" Freifelder.");
                        setMessageText(message.toString());
                        return resp;
                    }
                }
            }

            // From here on the delete is unconditional; nothing is rolled back if a later step
            // fails.
            sql.executeUpdate("delete from haupttypen where " +
                    pKey.getWhereString(),new Object[] {pKey});
            setMessageText("Typ "+pKey.haupttyp.toString().trim()+" gel\u00f6scht.");
            journalWorker.add("HTYPUT",opCode,pKey.getMandant(),pKey.getBucKr(),userID,pKey,data,null,0,getMessageText());
            // Table data keyed under both "TYP" and "UTYP" for this haupttyp is removed along with
            // the type.
            deleteTabellenDaten(pKey.manHH,"TYP",pKey.haupttyp.getContent(),null,null,null,null);
            deleteTabellenDaten(pKey.manHH,"UTYP",pKey.haupttyp.getContent(),null,null,null,null);
            if(opCode.equals("ADEL")) {
                // The children are read before they are deleted so each removed row can still be
                // journalled with its data.
                List<DtaUType> utypList = query("untertypen",pKey.manHH,DtaUType.class,new B2DataElementItem[] {pKey.haupttyp},BuckreisEnum.BUKREISKINDER);
                List<DtaFreeItem> fidList = query("freeitemsdef",pKey.manHH,DtaFreeItem.class,new B2DataElementItem[] {pKey.haupttyp},BuckreisEnum.BUKREISKINDER);
                delete("untertypen",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp},BuckreisEnum.BUKREISKINDER);
                delete("freeitemsdef",pKey.manHH,new B2DataElementItem[] {pKey.haupttyp},BuckreisEnum.BUKREISKINDER);

                for(DtaUType item : utypList)
                    journalWorker.add("UTYPUT",opCode, item.pKey.getMandant(),item.pKey.getBucKr(),userID, item.pKey, item.data,null,0,"U-Typ " + item.pKey.untertyp.toString().trim() + " gel\u00f6scht.");
                for(DtaFreeItem item : fidList)
                    journalWorker.add("FIDPUT",opCode, item.pKey.getMandant(),item.pKey.getBucKr(),userID, item.pKey, item.data,null,0,"Freifeld " + item.pKey.name.toString().trim() + " gel\u00f6scht.");
                // The subtype and Freifeld caches are only bumped for ADEL, the only path that
                // deletes those rows here.
                incCacheVersion(pKey.getMandant(), UNTERTYPEN_CACHENAME, true);
                incCacheVersion(pKey.getMandant(), FREEITEMSDEF_CACHENAME, true);
            }
            // Every successful change bumps the haupttypen cache version so clients reload it.
            incCacheVersion(pKey.getMandant(),HAUPTTYPEN_CACHENAME,true);
        }
        else setReturnCode(98);

        return resp;
    }

    private B2DataItem utyqry(B2ByteBuffer b, String opCode) throws Exception {
        // Get data
        if(opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
            B3MessageQryRequest req = (B3MessageQryRequest)MessageFactory.newQryReq(MessageFactory.qryUTypeReq, this);
            B3MessageQryResponse resp = (B3MessageQryResponse)MessageFactory.newQryResp(MessageFactory.qryUTypeResp);
            req.liesDich(b);
            ResultSet rs;
            if(opCode.equals("IQRX") || opCode.equals("IQRE")) {
                // IQRX and IQRE build the haushalt filter through Methods.getBucKrWhere instead of
                // an exact haushalt match; IQRE passes true as the last flag, IQRX false.
                String where = Methods.getBucKrWhere("",((DtaHTypePKey)req.sKey).manHH.haushalt.toString(),true,opCode.equals("IQRE"));
                rs = sql.executeQuery("select " +
                    sql.getSelectPrefix(resp.zeile.length)+
                    resp.getSelectString() +
                    "from untertypen where mandant=? "+
                    where+
                    " and haupttyp=? and untertyp>? " +
                    sql.getSelectSuffix("mandant, haupttyp, untertyp",resp.zeile.length),
                    new Object[] {((DtaHTypePKey)req.sKey).manHH.mandant.toString(),
                    ((DtaHTypePKey)req.sKey).haupttyp.toString(),
                    B2Convert.fill(req.token.toString().trim(),3)});
            }
            else {
                rs = sql.executeQuery("select " +
                    sql.getSelectPrefix(resp.zeile.length)+
                    resp.getSelectString() +
                    "from untertypen where mandant=? and haushalt=? and haupttyp=? and untertyp>? " +
                    sql.getSelectSuffix("mandant, haushalt, haupttyp, untertyp",resp.zeile.length),
                    new Object[] {req.sKey,B2Convert.fill(req.token.toString().trim(),3)});
            }
            try {
                int count = 0;
                // Fills at most resp.zeile.length rows; count tells the client how many are valid,
                // and 0 means nothing follows the token.
                while(count < resp.zeile.length) {
                    if(!rs.next()) break;
                    resp.getZeile(count).setContent(rs);
                    // The token always ends up as the untertyp of the last row filled; with no
                    // rows it keeps whatever the response held.
                    resp.token.setContent(((DtaUType)resp.getZeile(count)).pKey.untertyp.toString());
                    count++;
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
            return resp;
        }
        else if(opCode.equals("BULK")) {
            B3MessageQryRequest req = (B3MessageQryRequest)MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = (B3MessageQryResponse)MessageFactory.newQryResp(MessageFactory.qryUTypeResp);
            req.liesDich(b);
            // The token carries the resume position: characters 0-2 are the haupttyp and 3-5 the
            // untertyp of the last row sent. A token shorter than 6 characters throws here.
            String
                mandant = ((DtaMandantPKey)req.sKey).mandant.toString(),
                buckr = ((DtaMandantPKey)req.sKey).haushalt.toString(),
                htyp = req.token.toString().substring(0,3),
                utyp = req.token.toString().substring(3,6);

            // Resumes after the last returned (haupttyp, untertyp) pair; rows of the given
            // haushalt and of '0000' are both included, ordered by mandant, haushalt, haupttyp,
            // untertyp.
            ResultSet rs = sql.executeQuery("select " +
                        sql.getSelectPrefix(resp.zeile.length)+
                        resp.getSelectString() +
                        "from untertypen where mandant=? and (haushalt=? or haushalt='0000') and (haupttyp>? or haupttyp=? and untertyp>?)" +
                        sql.getSelectSuffix("mandant, haushalt, haupttyp, untertyp",resp.zeile.length),
                        new Object[] {mandant, buckr, htyp, htyp, utyp});
            try {
                int count = 0;
                while(count < resp.zeile.length) {
                    if(!rs.next()) break;
                    DtaUType uTyp = (DtaUType)resp.getZeile(count);

                    uTyp.setContent(rs);
                    // The next BULK token is haupttyp + untertyp of the last row filled, so the
                    // following page starts after it.
                    resp.token.setContent(uTyp.pKey.hauptTypeKey.haupttyp.toString() + uTyp.pKey.untertyp.toString());
                    count++;
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
            return resp;
        }
        else if(opCode.equals("BCNT")) {
            B3MessageQryRequest req = (B3MessageQryRequest)MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = (B3MessageQryResponse)MessageFactory.newQryResp(MessageFactory.qryCountResp);
            req.liesDich(b);
            String
                mandant = ((DtaMandantPKey)req.sKey).mandant.toString(),
                buckr = ((DtaMandantPKey)req.sKey).haushalt.toString();

            // Counts rows of the given haushalt together with those of '0000', matching the set
            // that BULK pages through.
            ResultSet rs = sql.executeQuery("select count(*) from untertypen where mandant=? and (haushalt=? or haushalt='0000')",
                new Object[] {mandant, buckr});
            try {
                // count(*) always yields one row, so the response holds exactly one count line.
                if(rs.next()) {
                    resp.count.setContent(1);
                    ((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
                }
            } finally {
                sql.close(rs);
            }
            return resp;
        }
        else {
            // Unknown op codes return null rather than an empty response.
            setReturnCode(98);
            return null;
        }
    }

    private B2DataItem utyget(B2ByteBuffer b, String opCode) throws Exception {
        // Return data
        B3MessageGetRequest req = (B3MessageGetRequest)MessageFactory.newGetReq(MessageFactory.getUTypeReq, this);
        B3MessageGetResponse resp = (B3MessageGetResponse)MessageFactory.newGetResp(MessageFactory.getUTypeResp);
        req.liesDich(b);
        // Same pattern as htyget, applied to untertypen.
        if(opCode.equals("IANZ")) {
            DtaUType dtaUType = getUnterType((DtaUTypePKey)req.pKey);
            if(dtaUType == null) {
                setReturnCode(1);
                setMessageText("U-Typ "+((DtaUTypePKey)req.pKey).untertyp.toString().trim()+" nicht vorhanden.");
                return resp;
            }
            resp.data.copyFrom(dtaUType);
        }
        else setReturnCode(98);
        return resp;
    }

}
