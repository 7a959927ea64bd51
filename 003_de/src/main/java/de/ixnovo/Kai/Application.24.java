package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.MengeneinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.data.DtaMengenEinheitData;
import de.ixnovo.Kai.data.DtaMengenEinheitPKey;
import de.ixnovo.Kai.data.DtaRaumData;
import de.ixnovo.Kai.data.DtaRaumPKey;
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

/**
 * Handles room (raeume) and unit-of-measure (mengeneinheit) messages. Every handler reports its
 * outcome through setReturnCode and setMessageText rather than by throwing, and 98 always means an
 * unknown opCode.
 */
public class Application extends AbstractApplication implements B3MessageListener {

    public static final String MENGENEINHEITEN_CACHENAME = MengeneinheitCache.class.getSimpleName();
    public static final String RAUM_CACHENAME = RaumCache.class.getSimpleName();

    private AbstractSql sql;
    private JournalWorker journalWorker;

    private B2DataItem rauput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRauReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRauResp);
        req.liesDich(b);
        resp.data.copyFrom(req.getDataZeile(0));
        DtaRaumPKey pKey = (DtaRaumPKey) req.getPKeyZeile(0);
        DtaRaumData data = (DtaRaumData) req.getDataZeile(0);

        // The mandant's configured labels for room, building and floor are used in every message,
        // so the user sees the customer's own terms.
        DtaMandant dtaMandant = getMandantHaushalt(pKey.etageKey.gebaeudeKey.manHH);

        // Key and description are mandatory for inserts and updates only. Deletes are checked by
        // key alone.
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            if (pKey.raum.isContentEmpty()) {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " erforderlich.");
                return resp;
            }
            if (data.bezeichnung.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
        }
        if (opCode.equals("IWRT")) {
            // The building and floor must exist, looked up in the parent Buchungskreis, before the
            // room can be inserted under them.
            int count = count2("gebaeude", pKey.etageKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.etageKey.gebaeudeKey.gebaeude}, false, BuckreisEnum.BUKREISVATER);
            if (count == 0) {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.etageKey.gebaeudeKey.gebaeude.toString().trim() + " nicht vorhanden.");
                return resp;
            }
            count = count2("etagen", pKey.etageKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.etageKey.gebaeudeKey.gebaeude, pKey.etageKey.etage}, false, BuckreisEnum.BUKREISVATER);
            if (count == 0) {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etageKey.etage.toString().trim() + " nicht vorhanden.");
                return resp;
            }
            // Duplicates are checked across child and parent Buchungskreise, so a room key already
            // used by a related haushalt is rejected too.
            count = count2("raeume", pKey.etageKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.etageKey.gebaeudeKey.gebaeude, pKey.etageKey.etage, pKey.raum}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0) {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " existiert bereits.");
                return resp;
            }
            // A non-null result names an inventory whose range covers this floor. Creating a room
            // during that inventory is refused with code 90.
            String abiNummer = checkEtageAgainstAbiBereich(pKey.etageKey);
            if (abiNummer != null) {
                setReturnCode(90);
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " kann wegen Inventur " + abiNummer.trim() + " nicht angelegt werden.");
                return resp;
            }
            sql.executeUpdate("insert into raeume " + req.getInsertString(), new Object[]{req});
            setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " angelegt.");
            journalWorker.add("RAUPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
            // Bumping the cache version after each successful write tells clients holding a
            // RaumCache for this mandant to reload it.
            incCacheVersion(pKey.getMandant(), RAUM_CACHENAME, true);
        } else if (opCode.equals("IUPD")) {
            // The old row is read before the update so the journal can record both the old and the
            // new state.
            B3AbstractDataGroupItem oldData = get("raeume", pKey, data.getClass());
            // An update count of zero means no row matched the key. That is reported as 96, and no
            // journal entry or cache bump is made.
            if (sql.executeUpdate("update raeume set " + data.getUpdateString() + " where " + pKey.getWhereString(), new Object[]{data, pKey}) > 0) {
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " geändert.");
                journalWorker.add("RAUPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), RAUM_CACHENAME, true);
            }
            else {
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL") || opCode.equals("ADET")) {
            // Unlike the IWRT check, this count passes no Buchungskreis scopes, so only the room's
            // own key range is counted.
            int raumCount = count2("raeume", pKey.etageKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.etageKey.gebaeudeKey.gebaeude, pKey.etageKey.etage, pKey.raum}, false);
            if (raumCount == 0) {
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
                return resp;
            }
            // The inventory check runs only when exactly one matching room exists. With more than
            // one match, a room of the same key remains after the delete, so dependent inventory
            // is not blocked.
            if (raumCount == 1) {
                int count = getDiffCountForChilds("raeume", "inventar", pKey.etageKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.etageKey.gebaeudeKey.gebaeude, pKey.etageKey.etage, pKey.raum});
                if (count > 0) {
                    setReturnCode(1);
                    if (count == 1) {
                        setMessageText("Für " + dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + ((DtaRaumPKey) req.getPKeyZeile(0)).raum.toString().trim() + " existiert noch ein Inventargut.");
                    } else {
                        setMessageText("Für " + dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + ((DtaRaumPKey) req.getPKeyZeile(0)).raum.toString().trim() + " existieren noch " + count + " Inventargüter.");
                    }
                    return resp;
                }
            }
            // This check runs for both IDEL and ADET, so ADET reports every reason that would
            // block the delete.
            String abiNummer = checkRaumAgainstAbiBereich(pKey);
            if (abiNummer != null) {
                setReturnCode(90);
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " kann wegen Inventur " + abiNummer.trim() + " nicht gelöscht werden.");
                return resp;
            }
            // ADET only checks whether the room could be deleted
            if (!opCode.equals("ADET")) {
                sql.executeUpdate("delete from raeume where " + pKey.getWhereString(), new Object[]{pKey});
                // Table data stored under the "RAU" key for this room is removed together with the
                // row.
                deleteTabellenDaten(pKey.etageKey.gebaeudeKey.manHH, "RAU", pKey.etageKey.gebaeudeKey.gebaeude.getContent(), pKey.etageKey.etage.getContent(), pKey.raum.getContent(), null, null);
                setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + pKey.raum.toString().trim() + " gelöscht.");
                // The deleted state is journalled from the request data, not from a row read back
                // from the table.
                journalWorker.add("RAUPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), RAUM_CACHENAME, true);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem menqry(B2ByteBuffer b, String opCode) throws Exception {
        if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryMenReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryMenResp);
            req.liesDich(b);
            ResultSet rs;
            if (opCode.equals("IQRX") || opCode.equals("IQRE")) {
                // IQRX and IQRE filter by haushalt through the Buchungskreis where clause rather
                // than an exact haushalt match. The boolean passed differs only between IQRE and
                // IQRX.
                String where = Methods.getBucKrWhere("", ((DtaMandantPKey) req.sKey).haushalt.toString(), true, opCode.equals("IQRE"));
                rs = sql.executeQuery("select " + resp.getSelectString() + "from  mengeneinheit where mandant=?  " + where + " and einheit>?" + sql.getSelectSuffix("mandant, einheit", -1),
                        new Object[]{((DtaMandantPKey) req.sKey).mandant.toString(),                                         // sKey.mandant
                        B2Convert.fill(req.token.toString().trim(), 3)});                                                    // token
            } else {
                rs = sql.executeQuery("select " + resp.getSelectString() + "from mengeneinheit where mandant=? and haushalt=? and einheit>?" + sql.getSelectSuffix("mandant, haushalt, einheit", -1),
                        new Object[]{req.sKey,                                                                               // sKey
                        B2Convert.fill(req.token.toString().trim(), 3)});                                                    // token
            }
            try {
                int count;
                // The loop stops at whichever comes first, the response capacity or the end of the
                // result set. The token keeps the last einheit so the next request can resume
                // after it with "einheit>?".
                for (count = 0; count < resp.zeile.length && rs.next(); count++) {
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaMengenEinheit)resp.getZeile(count)).pKey.einheit.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
            return resp;
        } else if (opCode.equals("BULK")) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryMenResp);
            req.liesDich(b);
            String mandant = ((DtaMandantPKey) req.sKey).mandant.toString();
            // The BULK token packs a 4-character haushalt followed by a 3-character einheit, so it
            // must be at least 7 characters long or substring throws. Each returned row rewrites
            // it in the same layout.
            String bucKr = req.token.toString().substring(0, 4);
            String einheit = req.token.toString().substring(4, 7);
            // The paging condition "haushalt>? or haushalt=? and einheit>?" continues after the
            // last (haushalt, einheit) pair across all haushalte of the mandant. It depends on AND
            // binding tighter than OR, and on the suffix ordering by mandant, haushalt, einheit.
            ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from mengeneinheit where mandant=? and (haushalt>? or haushalt=? and einheit>?)" + sql.getSelectSuffix("mandant, haushalt, einheit", -1),
                    new Object[]{mandant,
                    bucKr,
                    bucKr,
                    einheit});
            try {
                int count;
                for (count = 0; count < resp.zeile.length && rs.next(); count++) {
                    DtaMengenEinheit dtaMengeneinheit = (DtaMengenEinheit)resp.getZeile(count);
                    dtaMengeneinheit.setContent(rs);
                    resp.token.setContent(dtaMengeneinheit.pKey.manHH.haushalt.toString() + dtaMengeneinheit.pKey.einheit.toString());
                }
                resp.count.setContent(count);
            } finally {
                sql.close(rs);
            }
            return resp;
        }
        // An unknown opCode returns null instead of a response object.
        setReturnCode(98);
        return null;
    }

    private B2DataItem menget(B2ByteBuffer b, String opCode) throws Exception {
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getMenReq, this);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getMenResp);
        req.liesDich(b);
        if (opCode.equals("IANZ")) {
            ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from mengeneinheit where mandant=? and haushalt=? and einheit=? ", new Object[]{req.pKey});
            try {
                if (rs.next()) {
                    resp.setContent(rs);
                    // A second row for a full primary key means the key is not unique, so this
                    // case is reported as error 99. The first row has still been copied into the
                    // response.
                    if (rs.next()) {
                        setReturnCode(99);
                        setMessageText("Zugriff 'mengeneinheit' nicht eindeutig.");
                    }
                } else {
                    setReturnCode(1);
                    setMessageText("Mengeneinheit " + ((DtaMengenEinheitPKey) req.pKey).einheit.toString().trim() + " nicht vorhanden.");
                }
            } finally {
                sql.close(rs);
            }
        } else {
            setReturnCode(98);
        }
        return resp;
    }

    private B2DataItem menput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putMenReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putMenResp);
        req.liesDich(b);
        resp.data.copyFrom(req.getDataZeile(0));
        DtaMengenEinheitPKey pKey = (DtaMengenEinheitPKey) req.getPKeyZeile(0);
        DtaMengenEinheitData data = (DtaMengenEinheitData)req.getDataZeile(0);
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            if (pKey.einheit.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Mengeneinheit erforderlich.");
                return resp;
            }
            if (data.bezeichnung.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
        }
        if (opCode.equals("IWRT")) {
            int count = count2("mengeneinheit", pKey.manHH, new B2DataElementItem[]{pKey.einheit}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0) {
                setReturnCode(99);
                setMessageText("Mengeneinheit " + ((DtaMengenEinheitPKey) req.getPKeyZeile(0)).einheit.toString().trim() + " existiert bereits.");
                return resp;
            }
            sql.executeUpdate("insert into mengeneinheit " + req.getInsertString(), new Object[]{req});
            setMessageText("Mengeneinheit " + pKey.einheit.toString().trim() + " angelegt.");
            journalWorker.add("MENPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), MENGENEINHEITEN_CACHENAME, true);
        } else if (opCode.equals("IUPD")) {
            B3AbstractDataGroupItem oldData = get("mengeneinheit", pKey, data.getClass());
            if (sql.executeUpdate("update mengeneinheit set " + data.getUpdateString() + " where " + pKey.getWhereString(), new Object[]{data, pKey}) > 0) {
                setMessageText("Mengeneinheit " + pKey.einheit.toString().trim() + " geändert.");
                journalWorker.add("MENPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), MENGENEINHEITEN_CACHENAME, true);
            } else {
                setMessageText("Mengeneinheit " + pKey.einheit.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL")) {
            // Uniqueness here spans child and parent Buchungskreise, the same scope the IWRT
            // duplicate check uses.
            int einheitCount = count2("mengeneinheit", pKey.manHH, new B2DataElementItem[]{pKey.einheit}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            // If the count is 0 the delete still runs. It simply removes nothing, yet it is still
            // reported and journalled as "gelöscht".
            if (einheitCount == 1) {
                int count = getDiffCountForChilds("mengeneinheit", "inventar", pKey.manHH, new B2DataElementItem[]{pKey.einheit});
                if (count > 0) {
                    setReturnCode(1);
                    if (count == 1) {
                        setMessageText("Für die Mengeneinheit " + pKey.einheit.toString().trim() + " existiert noch ein Inventargut.");
                    } else {
                        setMessageText("Für die Mengeneinheit " + pKey.einheit.toString().trim() + " existieren noch " + count + " Inventargüter.");
                    }
                    return resp;
                }
            }
            // The key columns are written out explicitly here. They must match the order in which
            // the pKey binds its parameters.
            sql.executeUpdate("delete from mengeneinheit where mandant=? and haushalt=? and einheit=? ", new Object[]{pKey});
            setMessageText("Mengeneinheit " + pKey.einheit.toString().trim() + " gelöscht.");
            journalWorker.add("MENPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), MENGENEINHEITEN_CACHENAME, true);
        } else {
            setReturnCode(98);
        }
        return resp;
    }
}
