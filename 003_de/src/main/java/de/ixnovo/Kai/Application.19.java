package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.EtiLayCache;
import de.ixnovo.Kai.cache.EtiPosCache;
import de.ixnovo.Kai.cache.EtiTypCache;
import de.ixnovo.Kai.data.DtaBereichData;
import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaEtiTypData;
import de.ixnovo.Kai.data.DtaEtiTypPKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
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
    public static final String ETITYP_CACHENAME = EtiTypCache.class.getSimpleName();
    public static final String ETILAY_CACHENAME = EtiLayCache.class.getSimpleName();
    public static final String ETIPOS_CACHENAME = EtiPosCache.class.getSimpleName();

    private AbstractSql sql;
    private JournalWorker journalWorker;



    /**
     * Handles put requests for areas: IWRT inserts, IUPD updates, IDEL deletes; any other op code
     * yields return code 98. Validation failures return code 99, a missing row on update or delete
     * returns 96.
     */
    private B2DataItem berput(B2ByteBuffer b, String opCode, String userID) throws Exception
    {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBereichReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBereichResp);
        DtaBereichPKey pKey;
        DtaBereichData data;
        String orgWhere;
        ResultSet rs;
        int count;
        B3AbstractDataGroupItem oldData;

        req.liesDich(b);
        resp.data.copyFrom(req.getDataZeile(0));

        pKey = (DtaBereichPKey) req.getPKeyZeile(0);
        data = (DtaBereichData) req.getDataZeile(0);

        DtaMandant dtaMandant = getMandantHaushalt(pKey.orgEinheitKey.manHH);

        // Insert and update both need a non-empty area key and a non-empty description; delete
        // skips these checks.
        if (opCode.equals("IWRT") || opCode.equals("IUPD"))
        {
            if (pKey.bereich.isContentEmpty())
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " erforderlich.");
                return resp;
            }
            else if (data.bezeichnung.isContentEmpty())
            {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
        }

        if (opCode.equals("IWRT"))
        {
            // A new area requires its organisational unit to exist in this budget circle or its
            // parent; zero matches rejects the request before any write.
            count = count2("orgeinheit", pKey.orgEinheitKey.manHH, new B2DataElementItem[]{pKey.orgEinheitKey.orgeinheit}, false, BuckreisEnum.BUKREISVATER);
            if (count == 0)
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + pKey.orgEinheitKey.orgeinheit.toString().trim() + " nicht vorhanden.");
                return resp;
            }

            // Duplicates are checked across child and parent budget circles, so a key already used
            // higher or lower in the hierarchy is rejected, not just an exact match.
            count = count2("bereich", pKey.orgEinheitKey.manHH, new B2DataElementItem[]{pKey.orgEinheitKey.orgeinheit, pKey.bereich}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0)
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " existiert bereits.");
                return resp;
            }

            sql.executeUpdate("insert into bereich " + req.getInsertString(), new Object[]{req});

            // Only keep the new record if the user may see it under his organisational restrictions
            orgWhere = getOrgWhere(userID, pKey.orgEinheitKey.manHH, true);
            // The row is read back with the user's org restriction appended; if the insert is not
            // visible through it, the insert is undone below. Keep the insert before this query,
            // otherwise a row the user may not see would stay.
            rs = sql.executeQuery("select " + resp.getSelectString() + "from bereich where " + pKey.getWhereString() + orgWhere,
                    new Object[]{pKey});
            try
            {
                if (rs.next())
                {
                }
                else
                {
                    // Rolls back the insert that the user is not permitted to see; the delete uses
                    // the plain key without the org restriction so it always targets the row just
                    // written.
                    sql.executeUpdate("delete from bereich where " + pKey.getWhereString(),
                            new Object[]{pKey});
                    setReturnCode(99);
                    setMessageText("Keine Berechtigung zum Anlegen von " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.orgEinheitKey.orgeinheit.toString().trim() + "-" + pKey.bereich.toString().trim() + ".");
                    return resp;
                }
            } finally
            {
                sql.close(rs);
            }

            setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " angelegt.");
            journalWorker.add("BERPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, null, data, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), BEREICH_CACHENAME, true);
        }
        else if (opCode.equals("IUPD"))
        {
            // The previous row is read before the update so the journal can record old and new
            // values.
            oldData = get("bereich", pKey, data.getClass());
            if (sql.executeUpdate("update bereich set " + data.getUpdateString() + " where " + pKey.getWhereString(),
                    new Object[]{data, pKey}) > 0)
            {
                setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " geändert.");
                journalWorker.add("BERPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), BEREICH_CACHENAME, true);
            }
            else
            {
                setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        }
        else if (opCode.equals("IDEL"))
        {
            // The child-count check only runs when exactly one matching area exists; with more
            // than one match the delete proceeds without checking inventory items.
            int bereichCount = count2("bereich", pKey.orgEinheitKey.manHH,
                    new B2DataElementItem[]{pKey.orgEinheitKey.orgeinheit, pKey.bereich}, false);

            if (bereichCount == 0)
            {
                setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
                return resp;
            }
            else if (bereichCount == 1)
            {
                // Deletion is refused while inventory items still reference this area; the count
                // drives the singular or plural message.
                count = getDiffCountForChilds("bereich", "inventar", pKey.orgEinheitKey.manHH,
                        new B2DataElementItem[]{pKey.orgEinheitKey.orgeinheit, pKey.bereich});
                if (count > 0)
                {
                    setReturnCode(99);
                    if (count == 1) setMessageText("Für " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.orgEinheitKey.orgeinheit.toString().trim() + "/" + pKey.bereich.toString().trim() + " existiert noch ein Inventargut.");
                    else setMessageText("Für " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.orgEinheitKey.orgeinheit.toString().trim() + "/" + pKey.bereich.toString().trim() + " existieren noch " + String.valueOf(count) + " Inventargüter.");
                    return resp;
                }
            }

            // The permission check runs after the existence and child checks, so an unauthorised
            // user can still learn that a row is missing or has children.
            orgWhere = getOrgWhere(userID, pKey.orgEinheitKey.manHH, true);
            rs = sql.executeQuery("select " + resp.getSelectString() + "from bereich where " + pKey.getWhereString() + orgWhere,
                    new Object[]{pKey});
            try
            {
                if (rs.next())
                {
                }
                else
                {
                    setReturnCode(99);
                    setMessageText("Keine Berechtigung zum Löschen von " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.orgEinheitKey.orgeinheit.toString().trim() + "-" + pKey.bereich.toString().trim() + ".");
                    return resp;
                }
            } finally
            {
                sql.close(rs);
            }

            // Read before the delete so the journal entry carries the removed data.
            oldData = get("bereich", pKey, data.getClass());
            sql.executeUpdate("delete from bereich where " + pKey.getWhereString(),
                    new Object[]{pKey});

            // Removes table data of type UEINH keyed by this org unit and area, so it does not
            // outlive the area.
            deleteTabellenDaten(pKey.orgEinheitKey.manHH, "UEINH", pKey.orgEinheitKey.orgeinheit.getContent(), pKey.bereich.getContent(), null, null, null);

            setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + pKey.bereich.toString().trim() + " gelöscht.");
            journalWorker.add("BERPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, oldData, null, 0, getMessageText());
            // Bumping the cache version makes cached area lists reload; it is done only after a
            // successful change.
            incCacheVersion(pKey.getMandant(), BEREICH_CACHENAME, true);
        }
        else
        {
            setReturnCode(98);
        }

        return resp;
    }

    /**
     * Handles put requests for label types. IDEL refuses when layouts exist; ADEL deletes the type
     * together with its layouts and positions after checking configuration permission on each
     * layout.
     */
    private B2DataItem ettput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEttReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEttResp);
        DtaEtiTypPKey pKey;
        DtaEtiTypData data;
        B3AbstractDataGroupItem oldData;
        int count;

        req.liesDich(b);
        resp.data.copyFrom(req.getDataZeile(0));
        pKey = (DtaEtiTypPKey) req.getPKeyZeile(0);
        data = (DtaEtiTypData) req.getDataZeile(0);

        if (opCode.equals("IWRT") || opCode.equals("IUPD"))
        {
            if (pKey.etityp.isContentEmpty())
            {
                setReturnCode(99);
                setMessageText("Etikettentyp erforderlich.");
                return resp;
            }
        }

        if (opCode.equals("IWRT"))
        {
            count = count2("etityp", pKey.manHH, new B2DataElementItem[]{pKey.etityp}, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if (count > 0)
            {
                setReturnCode(99);
                setMessageText("Etikettentyp " + pKey.etityp.toString().trim() + " existiert bereits.");
                return resp;
            }
            else if (pKey.etityp.getContent().startsWith("@"))
            {
                setReturnCode(99);
                setMessageText("Etikettentyp darf nicht mit einem \"@\" Zeichen beginnen.");
                return resp;
            }

            sql.executeUpdate("insert into etityp " + req.getInsertString(), new Object[]{req});
            setMessageText("Etikettentyp " + ((DtaEtiTypPKey) req.getPKeyZeile(0)).etityp.toString().trim() + " angelegt.");

            journalWorker.add("ETTPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, null, data, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), ETITYP_CACHENAME, true);
        }
        else if (opCode.equals("IUPD"))
        {
            oldData = get("etityp", pKey, data.getClass());
            if (sql.executeUpdate("update etityp set " + req.getDataZeile(0).getUpdateString() +
                            " where mandant=? and haushalt=? and etityp=? ",
                    new Object[]{req.getDataZeile(0), req.getPKeyZeile(0)}) > 0)
            {
                setMessageText("Etikettentyp " + ((DtaEtiTypPKey) req.getPKeyZeile(0)).etityp.toString().trim() + " geändert.");
                journalWorker.add("ETTPUT", opCode,
                        pKey.getMandant(), pKey.getBucKr(),
                        userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), ETITYP_CACHENAME, true);
            }
            else
            {
                setMessageText("Etikettentyp " + ((DtaEtiTypPKey) req.getPKeyZeile(0)).etityp.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        }
        else if (opCode.equals("IDEL") || opCode.equals("ADEL"))
        {
            if (opCode.equals("IDEL"))
            {
                count = getDiffCountForChilds("etityp", "etilay", pKey.manHH, new B2DataElementItem[]{pKey.etityp});
                if (count > 0)
                {
                    // Return code 2 here, not 99, lets the caller tell "layouts still exist" apart
                    // from other failures, so it can offer the cascading ADEL.
                    setReturnCode(2);
                    if (count == 1) setMessageText("Für Etikettentyp " + pKey.etityp.toString().trim() + " existiert ein Etikettenlayout.");
                    else setMessageText("Für Etikettentyp " + pKey.etityp.toString().trim() + " existieren noch " + String.valueOf(count) + " Etikettenlayouts.");
                    return resp;
                }
            }
            else
            {
                ResultSet rs;

                // The user needs configuration permission for every label layout that is deleted with the type
                if (pKey.getBucKr().equals("0000"))
                {
                    rs = sql.executeQuery("select " + new DtaEtiLay().getSelectString() + " from etilay "
                                    + "where mandant=? and etityp=?",
                            new Object[]{pKey.getMandant(), pKey.etityp.toString()});
                }
                else
                {
                    rs = sql.executeQuery("select " + new DtaEtiLay().getSelectString() + " from etilay "
                                    + "where mandant=? and haushalt=? and etityp=?",
                            new Object[]{pKey.getMandant(), pKey.getBucKr(), pKey.etityp.toString()});
                }

                try
                {
                    DtaEtiLay dtaEtiLay;
                    DtaPerm dtaPerm;
                    TreeMap<String, DtaPerm> permMap;

                    permMap = getPermissionMap(pKey.getMandant(), userID);

                    while (rs.next())
                    {
                        dtaEtiLay = new DtaEtiLay();
                        dtaEtiLay.setContent(rs);
                        dtaPerm = getPerm(permMap, dtaEtiLay.pKey.etiTypPKey.manHH);
                        // A missing permission entry counts the same as a zero config flag; one
                        // unauthorised layout aborts the whole delete before anything is removed.
                        if (dtaPerm == null || dtaPerm.data.p_config.isContentZero())
                        {
                            setReturnCode(99);
                            setMessageText("Keine Berechtigung zum Löschen des Etikettenlayouts " + dtaEtiLay.getBucKr().trim() + "/" + dtaEtiLay.pKey.etiTypPKey.etityp.toString().trim() + "/" + dtaEtiLay.pKey.etilay.toString().trim() + ".");
                            return resp;
                        }

                    }
                } finally
                {
                    sql.close(rs);
                }
            }

            sql.executeUpdate("delete from etityp where mandant=? and haushalt=? and etityp=? ",
                    new Object[]{req.getPKeyZeile(0)});

            // Budget circles that referenced the deleted type get their label type and layout
            // cleared so no reference is left dangling.
            sql.executeUpdate("update buchungskreise set etilay=?, etityp=? where mandant=? and etityp=? "
                            + Methods.getBucKrWhere("", pKey.getBucKr(), false, true, "buckr"),
                    new Object[]{null, null, pKey.manHH.mandant, pKey.etityp});

            setMessageText("Etikettentyp " + ((DtaEtiTypPKey) req.getPKeyZeile(0)).etityp.toString().trim() + " gelöscht.");
            journalWorker.add("ETTPUT", opCode,
                    pKey.getMandant(), pKey.getBucKr(),
                    userID, pKey, data, null, 0, getMessageText());

            if (opCode.equals("ADEL"))
            {
                // The layouts are read before they are deleted so each one can still be journaled
                // individually afterwards.
                List<DtaEtiLay> etilayList = query("etilay", pKey.manHH, DtaEtiLay.class, new B2DataElementItem[]{pKey.etityp}, BuckreisEnum.BUKREISKINDER);
                delete("etilay", pKey.manHH, new B2DataElementItem[]{pKey.etityp}, BuckreisEnum.BUKREISKINDER);
                delete("etipos", pKey.manHH, new B2DataElementItem[]{pKey.etityp}, BuckreisEnum.BUKREISKINDER);

                for (DtaEtiLay item : etilayList) {
                    journalWorker.add("ETLPUT", opCode,
                            item.pKey.getMandant(), item.pKey.getBucKr(),
                            userID, item.pKey, item.data, null, 0,
                            "Etikettenlayout " + item.pKey.etilay.toString().trim() + " gelöscht.");
                }

                incCacheVersion(pKey.getMandant(), ETILAY_CACHENAME, true);
                incCacheVersion(pKey.getMandant(), ETIPOS_CACHENAME, true);
            }
            // The type cache is bumped for both IDEL and ADEL; layout and position caches only for
            // ADEL, which also removes those rows.
            incCacheVersion(pKey.getMandant(), ETITYP_CACHENAME, true);
        }
        else
        {
            setReturnCode(98);
        }

        return resp;
    }

    /**
     * Answers label type queries: IQRD returns the standard types, IQRE pages through stored
     * types, CNT returns a single count row.
     */
    private B2DataItem ettqry(B2ByteBuffer b, String opCode) throws Exception
    {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEttReq, this);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEttResp);
        ResultSet rs;
        String where;
        int i, count;
        List<DtaEtiTyp> dtaList;

        req.liesDich(b);
        DtaMandantPKey sKey01 = (DtaMandantPKey) req.sKey;

        if (opCode.equals("IQRD"))
        {
            // The standard label types fit into a single response page
            if (req.token.isContentEmpty())
            {
                count = 0;
                dtaList = Methods.getStandartEtiTypen(new DtaMandantPKey());
                for (DtaEtiTyp dtaEtiTyp : dtaList) {
                    resp.getZeile(count).copyFrom(dtaEtiTyp);
                    // The token ends up holding the key of the last row copied, as in the paged
                    // branch.
                    resp.token.setContent(((DtaEtiTyp) resp.getZeile(count)).pKey.etityp.toString());
                    count += 1;
                }
                resp.count.setContent(count);
            }
            else
            {
                resp.count.setContent(0);
            }
        }
        else if (opCode.equals("IQRE"))
        {
            where = Methods.getBucKrWhere("", ((DtaMandantPKey) req.sKey).haushalt.toString(), true, true);

            rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
                            + " from etityp "
                            + "where mandant=? " + where + " "
                            + "and etityp>? "
                            + sql.getSelectSuffix("mandant, etityp", resp.zeile.length),
                    new Object[]{sKey01.mandant.toString(), B2Convert.fill(req.token.toString().trim(), 25)});
            try
            {
                // Fills at most one page; count reports how many rows were filled, and the token
                // holds the last key for the next request.
                for (i = 0; i < resp.zeile.length; i++)
                {
                    if (rs.next())
                    {
                        resp.getZeile(i).setContent(rs);
                        resp.token.setContent(((DtaEtiTyp) resp.getZeile(i)).pKey.etityp.toString());
                    }
                    else
                    {
                        break;
                    }
                }

                resp.count.setContent(i);
            } finally
            {
                sql.close(rs);
            }
        }
        else if (opCode.equals("CNT"))
        {
            // CNT replaces the response with a count message holding exactly one row.
            resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
            resp.count.setContent(1);

            count = 0;
            rs = sql.executeQuery("select count(*) from etityp where mandant=? and haushalt=? ",
                    new Object[]{sKey01});
            try
            {
                // With no result row the count stays 0.
                if (rs.next())
                {
                    count = rs.getInt(1);
                }

                ((DtaCountData) resp.getZeile(0)).count.setContent(count);
            } finally
            {
                sql.close(rs);
            }
        }
        else
        {
            setReturnCode(98);
        }

        return resp;
    }
}
