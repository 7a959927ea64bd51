package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.ConnectionCache;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.Kai.data.DtaConnectionData;
import de.ixnovo.Kai.data.DtaConnectionPKey;
import de.ixnovo.Kai.data.DtaConnectionSKey01;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaPermPKey;
import de.ixnovo.Kai.data.DtaUser;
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

public class Application extends AbstractApplication implements B3MessageListener {

    public static final String CONNECTION_CACHENAME = ConnectionCache.class.getSimpleName();

	private AbstractSql sql;
    private JournalWorker journalWorker;

    private B2DataItem conqry(B2ByteBuffer b, String opCode) throws Exception {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryConnectionReq, this);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryConnectionResp);
        req.liesDich(b);

        // Only IQRY is served; any other opcode falls to return code 98 and sends back an empty
        // response.
        if (opCode.equals("IQRY")) {
            int i;
            ResultSet rs;

            // Paging token layout is mandant in chars 0-3 and connection name in chars 3-11. With
            // no mandant in the key, paging runs across all mandants, resuming after the last
            // (mandant, name) pair.
            if (((DtaConnectionSKey01)req.sKey).mandant.isContentEmpty())
                rs = sql.executeQuery("select " + resp.getSelectString() + "from connections " +
                 "where mandant>? or (mandant=? and name>?)" + sql.getSelectSuffix("mandant, name", -1),
                 new Object[] {req.token.toString().substring(0, 3), req.token.toString().substring(0, 3), req.token.toString().substring(3, 11)});
            else
                rs = sql.executeQuery("select " + resp.getSelectString() + "from connections " +
                     "where mandant=? and name>?" + sql.getSelectSuffix("mandant, name", -1),
                     new Object[] {(DtaConnectionSKey01)req.sKey, req.token.toString().substring(3, 11)});
            try {
                // The loop stops at the response capacity or at the end of the result set. The
                // token is overwritten each row, so it ends as the key of the last row sent and is
                // the resume point for the next page.
                for (i = 0; i < resp.zeile.length && rs.next(); i++) {
                    resp.getZeile(i).setContent(rs);
                    resp.token.setContent(
                            ((DtaConnection)resp.getZeile(i)).pKey.getMandant()
                           + ((DtaConnection)resp.getZeile(i)).pKey.name.toString());
                }
                // i is the number of rows filled; 0 means the page is empty and paging is over.
                resp.count.setContent(i);
            }
            finally {
                // Runs even if setContent throws, so the result set is always released.
                sql.close(rs);
            }
        } else
            setReturnCode(98);
        return resp;
    }

    private B2DataItem conput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putConnectionReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putConnectionResp);
        req.liesDich(b);

        // The request data is echoed back on every path, including validation failures.
        resp.data.copyFrom(req.getDataZeile(0));
        DtaConnectionPKey pKey = (DtaConnectionPKey) req.getPKeyZeile(0);
        DtaConnectionData data = (DtaConnectionData)req.getDataZeile(0);

        // Both insert and update pass the same required-field checks, in this order. The first
        // missing field sets return code 99 and returns without touching the database.
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            if (pKey.name.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Verbindungsname erforderlich.");
                return resp;
            } else if (data.bezeichnung.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            } else if (data.applid.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Application-ID erforderlich.");
                return resp;
            } else if (data.type.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Verbindungstyp erforderlich.");
                return resp;
            } else {
                boolean bFound = false;
                // The type must match an entry of Const.anlBuConTypes exactly after trimming;
                // matching is case-sensitive.
                for (String type : Const.anlBuConTypes) {
                    if (data.type.toString().trim().equals(type)) {
                        bFound = true;
                        break;
                    }
                }
                if (!bFound) {
                    setReturnCode(99);
                    setMessageText("Verbindungstyp \"" + data.type.toString().trim() + "\" ist ungültig.");
                    return resp;
                } else if (Const.anlBuNames.get(data.applid.toString().trim()) == null) {
                    setReturnCode(99);
                    setMessageText("Appl-ID \"" + data.applid.toString().trim() + "\" ist ungültig.");
                    return resp;
                }
            }
        }

        if (opCode.equals("IWRT")) {
            DtaMandantPKey manHH = new DtaMandantPKey();
            manHH.copyFrom(pKey.manHH);
            // Checks for duplicates by mandant/haushalt and name before inserting, so a second
            // IWRT for the same key gives 99 instead of a database key error.
            int count = count("connections", manHH, new B2DataElementItem[] {pKey.name}, 3);
            if (count > 0) {
                setReturnCode(99);
                setMessageText("Verbindung " + pKey.name.toString().trim() + " existiert bereits.");
            } else {
                sql.executeUpdate("insert into connections " + req.getInsertString(), new Object[] {req});
                setMessageText("Verbindung " + pKey.name.toString().trim() + " angelegt.");
                // The journal entry and the cache version bump run only after a successful write,
                // so other holders of the connection cache reload only on real changes.
                journalWorker.add("CONPUT", opCode, pKey.getMandant(), null, userID, pKey, null, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), CONNECTION_CACHENAME, true);
            }
        } else if (opCode.equals("IUPD")) {
            // The old row is read before the update so the journal can record both old and new
            // values.
            B3AbstractDataGroupItem oldData = get("connections", pKey, data.getClass());
            // An update count of 0 means the key does not exist; this is reported as 96 and leaves
            // the journal and cache untouched.
            if (sql.executeUpdate("update connections set " + data.getUpdateString() + " where " + pKey.getWhereString()
             , new Object[] {data, pKey}) > 0) {
                setMessageText("Verbindung " + pKey.name.toString().trim() + " geändert.");
                journalWorker.add("CONPUT", opCode, pKey.getMandant(), null, userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), CONNECTION_CACHENAME, true);
            } else {
                setMessageText("Verbindung " + pKey.name.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL")) {
            // A connection still referenced by a Buchungskreis must not be deleted; in that case
            // return code 90 is set and nothing changes.
            ResultSet rsMandant = sql.executeQuery(
                "select count(*) from buchungskreise " +
                        "where mandant=? and conname=?"
                  , new Object[] {pKey.getMandant()
                        , pKey.name.toString()});
            try {
                if (rsMandant.next() && rsMandant.getInt(1) > 0) {
                    setReturnCode(90);
                    setMessageText("Verbindung " + pKey.name.toString().trim() + " wird noch in mindestens einem Buchungskreis verwendet.");
                    return resp;
                }
            } finally {
                sql.close(rsMandant);
            }
            // The delete result is not checked, so deleting a missing key still reports success,
            // writes a journal entry and bumps the cache version.
            sql.executeUpdate("delete from connections where " + pKey.getWhereString(), new Object[] {pKey});
            setMessageText("Verbindung " + pKey.name.toString().trim() + " gelöscht.");
            // The request data is journaled as the old value, since no existing row is read before
            // deleting.
            journalWorker.add("CONPUT", opCode, pKey.getMandant(), null, userID, pKey, data, null, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), CONNECTION_CACHENAME, true);
        } else
            setReturnCode(98);
        return resp;
    }

    private B2DataItem perget(B2ByteBuffer b, String opCode) throws Exception {
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getPermReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getPermResp);
        req.liesDich(b);

        if (opCode.equals("IPER")) {
            DtaPermPKey pKey = (DtaPermPKey)req.pKey;
            DtaUser dtaUser = getPermUser(pKey.mandant.toString(), pKey.userid.toString());
            // An unknown user returns an empty response without setting a return code here.
            if (dtaUser == null) {
                return resp;
            }
            // Benutzerkennung so uebernehmen, wie sie beim gefundenen Benutzer gespeichert ist
            pKey.userid.copyFrom(dtaUser.pKey.userid);

            String mandant = pKey.mandant.toString().trim();
            String userid = pKey.userid.toString().trim();
            String buckr = pKey.buckr.toString().trim();

            // The three parameters must follow the order of the placeholders in
            // req.getWhereString(): mandant, userid, buckr.
            ResultSet rs = sql.executeQuery(
                 "select " + resp.getSelectString() +
                 "from permissions where " + req.getWhereString(),
                 new Object[] {mandant, userid, buckr});
            try {
                if (rs.next())
                    resp.setContent(rs);
                else {
                    // Return code 1 means no permission row, not an error in the request.
                    setReturnCode(1);
                    setMessageText("Keine Berechtigungsdaten für " + "|" + mandant + "|-|" + userid + "|-|" + buckr + "| vorhanden.");
                }
            } finally {
                sql.close(rs);
            }
        } else
            setReturnCode(98);
        return resp;
    }

    private B2DataItem gebqry(B2ByteBuffer b, String opCode) throws Exception {
        if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
            int i;
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryGebReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryGebResp);
            req.liesDich(b);

            ResultSet rs;
            if (opCode.equals("IQRX") || opCode.equals("IQRE")) {
                // IQRX and IQRE restrict haushalt through an extra Buchungskreis condition instead
                // of an exact match; the last argument selects the IQRE variant.
                final String where = Methods.getBucKrWhere("", ((DtaMandantPKey)req.sKey).haushalt.toString(), true, opCode.equals("IQRE"));
                rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + " from gebaeude " +
                        "where mandant=? " + where + " and gebaeude>?" +
                        sql.getSelectSuffix("mandant, gebaeude", resp.zeile.length),
                        new Object[] {((DtaMandantPKey)req.sKey).mandant.toString()
                                , B2Convert.fill(req.token.toString().trim(), 10)});
            } else { // IQRY
                rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() + "from gebaeude " +
                        "where mandant=? and haushalt=? and gebaeude>?" +
                        sql.getSelectSuffix("mandant, haushalt, gebaeude", resp.zeile.length),
                        new Object[] {
                        req.sKey
                        , B2Convert.fill(req.token.toString().trim(), 10)});
            }
            try {
                for (i = 0; i < resp.zeile.length && rs.next(); i++) {
                    resp.getZeile(i).setContent(rs);
                    // Only the gebaeude part goes into the token, which is enough because mandant
                    // and haushalt are fixed for the page.
                    resp.token.setContent(((DtaGebaeude)resp.getZeile(i)).pKey.gebaeude.toString());
                }
                resp.count.setContent(i);
            } finally {
                sql.close(rs);
            }
            return resp;
        } else if (opCode.equals("BULK")) {
            int i = 0;
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryGebResp);
            req.liesDich(b);
            String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
            // BULK token layout is haushalt in chars 0-4 and gebaeude in chars 4-14. Paging
            // resumes after that pair, across all haushalte of the mandant.
            String bucKr = req.token.toString().substring(0, 4);
            String gebaeude = req.token.toString().substring(4, 14);
            ResultSet rs = sql.executeQuery(
                "select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
                "from gebaeude where " +
                "mandant=? and (haushalt>? or haushalt=? and gebaeude>?)" +
                sql.getSelectSuffix("mandant, haushalt, gebaeude", resp.zeile.length),
                new Object[] {mandant, bucKr, bucKr, gebaeude});
            try {
                for (i = 0; i < resp.zeile.length && rs.next(); i++) {
                    DtaGebaeude geb = (DtaGebaeude)resp.getZeile(i);
                    geb.setContent(rs);
                    // Rebuilds the same 4+10 token from the last row, so it can be sent back
                    // unchanged for the next page.
                    resp.token.setContent(geb.pKey.manHH.haushalt.toString() + geb.pKey.gebaeude.toString());
                }
                resp.count.setContent(i);
            } finally {
                sql.close(rs);
            }
            return resp;
        } else if (opCode.equals("CNT")) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryGebReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

            req.liesDich(b);

            // A count response always has exactly one row, holding the total of Gebäude, Etagen
            // and Räume for the mandant/haushalt.
            resp.count.setContent(1);
            ((DtaCountData)resp.getZeile(0)).count.setContent(
                    count("gebaeude", (DtaMandantPKey)req.sKey, null, 0) +
                    count("etagen", (DtaMandantPKey)req.sKey, null, 0) +
                    count("raeume", (DtaMandantPKey)req.sKey, null, 0));

            return resp;
        } else
            setReturnCode(98);
        // An unknown opcode returns null, not an empty response as the other handlers do.
        return null;
    }

    private B2DataItem gebget(B2ByteBuffer b, String opCode) throws Exception {
        DtaMandant dtaMandant;

        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getGebReq, this);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getGebResp);
        req.liesDich(b);

        if (opCode.equals("IANZ")) {
            // The whole request is bound, expanding to the mandant, haushalt and gebaeude
            // placeholders in that order.
            ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from gebaeude where mandant=? and haushalt=? and gebaeude=? ", new Object[] {req});

            try {
                if (rs.next())
                    resp.setContent(rs);
                else {
                    // The mandant record is read only to build the message, using its own label
                    // for Gebäude.
                    dtaMandant = getMandantHaushalt(((DtaGebaeudePKey)req.pKey).manHH);
                    setReturnCode(1);
                    setMessageText(
                     dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " +
                     ((DtaGebaeudePKey)req.pKey).gebaeude.toString().trim() + " nicht vorhanden.");
                }
            } finally {
                sql.close(rs);
            }
        } else
            setReturnCode(98);
        return resp;
    }
}
