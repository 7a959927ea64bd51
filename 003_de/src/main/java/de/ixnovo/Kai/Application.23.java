package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.data.DtaEtageData;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.data.DtaRaum;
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
import java.util.List;
import java.util.TreeMap;

public class Application extends AbstractApplication implements B3MessageListener
{

    public static final String ETAGE_CACHENAME = EtageCache.class.getSimpleName();
    public static final String RAUM_CACHENAME = RaumCache.class.getSimpleName();

    private AbstractSql sql;
    private JournalWorker journalWorker;

    private B2DataItem etaput(B2ByteBuffer b, String opCode, String userID) throws Exception
    {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtaReq, this);
        B3MessagePutResponse	resp = MessageFactory.newPutResp(MessageFactory.putEtaResp);
        req.liesDich(b);
        resp.data.copyFrom(req.getDataZeile(0));

        DtaEtagePKey pKey = (DtaEtagePKey)req.getPKeyZeile(0);
        DtaEtageData data = (DtaEtageData)req.getDataZeile(0);

        DtaMandant dtaMandant = getMandantHaushalt(pKey.gebaeudeKey.manHH);

        if(opCode.equals("IWRT") || opCode.equals("IUPD"))
        {
            if(pKey.etage.isContentEmpty())
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " erforderlich.");
                return resp;
            }
            if(data.bezeichnung.isContentEmpty())
            {
                setReturnCode(99);
                setMessageText("Bezeichnung erforderlich.");
                return resp;
            }
        }
        else if(opCode.equals("ADEL"))
        {
            ResultSet rs;
            // Etage lookups give "0000" as the bucKr for whole-mandant access, which means rooms
            // of every haushalt count. Any other value limits the check to that one haushalt.
            if(pKey.getBucKr().equals("0000"))
            {
                rs =  sql.executeQuery(
                        "select " + new DtaRaum().getSelectString()
                                + " from raeume where mandant=? and gebaeude=? and etage=?",
                        new Object[] { pKey.getMandant(), pKey.gebaeudeKey.gebaeude.toString(), pKey.etage.toString() });
            }
            else
            {
                rs =  sql.executeQuery(
                        "select " + new DtaRaum().getSelectString()
                                + " from raeume where mandant=? and haushalt=? and gebaeude=? and etage=?",
                        new Object[] { pKey.getMandant(), pKey.getBucKr(), pKey.gebaeudeKey.gebaeude.toString(), pKey.etage.toString() });
            }
            try
            {
                // check for permission
                TreeMap<String, DtaPerm> permMap = getPermissionMap(pKey.getMandant(), userID);

                // Every room that would be removed along with the floor is checked, so ADEL goes
                // ahead only if the user holds a nonzero p_config permission for each room's
                // haushalt. The first room without one stops the whole request and no changes are
                // made.
                while (rs.next())
                {
                    DtaRaum dtaRaum = new DtaRaum();
                    dtaRaum.setContent(rs);
                    DtaPerm dtaPerm = getPerm(permMap, dtaRaum.pKey.etageKey.gebaeudeKey.manHH);
                    if (dtaPerm == null
                            || dtaPerm.data.p_config.isContentZero())
                    {
                        setReturnCode(99);
                        setMessageText("Keine Berechtigung zum Löschen des Raums "
                                + dtaRaum.getBucKr().trim() + "/"
                                + dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude.toString().trim() + "/"
                                + dtaRaum.pKey.etageKey.etage.toString().trim() + "/"
                                + dtaRaum.pKey.raum.toString().trim() + ".");
                        return resp;
                    }
                }
            }
            finally
            {
                // The result set is closed on every path, including the early return for a missing
                // permission.
                sql.close(rs);
            }

        }

        if(opCode.equals("IWRT")) // insert record
        {
            // An etage can be inserted only below an existing gebaeude. That building may sit in
            // the parent bookkeeping circle, so BUKREISVATER is passed.
            int count = count2("gebaeude", pKey.gebaeudeKey.manHH, new B2DataElementItem[] { pKey.gebaeudeKey.gebaeude }, false, BuckreisEnum.BUKREISVATER);
            if(count == 0)
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + pKey.gebaeudeKey.gebaeude.toString().trim() + " nicht vorhanden.");
                return resp;
            }

            // A duplicate is looked for in both child and parent circles, so the same etage key
            // cannot be inserted twice in related haushalte.
            count = count2("etagen", pKey.gebaeudeKey.manHH, new B2DataElementItem[] { pKey.gebaeudeKey.gebaeude, pKey.etage }, false, BuckreisEnum.BUKREISKINDER, BuckreisEnum.BUKREISVATER);
            if(count > 0)
            {
                setReturnCode(99);
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " existiert bereits.");
                return resp;
            }

            // No etage may be created in a building that lies in an open inventory (Abi) area;
            // return code 90 marks this inventory block.
            String abiNummer = checkGebaeudeAgainstAbiBereich(pKey.gebaeudeKey);
            if (abiNummer != null)
            {
                setReturnCode(90);
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " kann wegen Inventur " + abiNummer.trim() + " nicht angelegt werden.");
                return resp;
            }

            sql.executeUpdate(
                    "insert into etagen " + req.getInsertString(),
                    new Object[] { req } );
            setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " angelegt.");
            journalWorker.add("ETAPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), ETAGE_CACHENAME, true);
        }
        else if(opCode.equals("IUPD")) // update record
        {
            // The old row is read before the update so the journal can record both the before and
            // after state.
            B3AbstractDataGroupItem oldData = get("etagen", pKey, data.getClass());
            // If no row was updated, the record is reported as not present with return code 96 and
            // nothing is journaled.
            if(sql.executeUpdate(
                    "update etagen set " + req.getDataZeile(0).getUpdateString() + " where " + pKey.getWhereString(),
                    new Object[] { data, pKey })
                    > 0)
            {
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " geändert.");
                journalWorker.add("ETAPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
                incCacheVersion(((DtaEtagePKey) req.getPKeyZeile(0)).getMandant(), ETAGE_CACHENAME, true);
            }
            else
            {
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
            }
        }
        else if(opCode.equals("IDEL") || opCode.equals("ADEL") || opCode.equals("ADET")) // delete record
        {
            // check existence
            int etagenCount = count2("etagen", pKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.gebaeudeKey.gebaeude, pKey.etage}, false);
            if (etagenCount == 0)   // true, wenn nicht vorhanden
            {
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " nicht vorhanden.");
                setReturnCode(96);
                return resp;
            }

            // Child checks run only when exactly one matching etage exists. With more than one
            // match the same key exists in other circles, and the inventory and room checks are
            // skipped.
            if (etagenCount == 1)
            {
                // enumerate child items
                int count = getDiffCountForChilds("etagen", "inventar", pKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.gebaeudeKey.gebaeude, pKey.etage});
                if (count > 0)
                {
                    // Return code 1 means inventory items still exist, and 2 means rooms still
                    // exist. ADEL skips the room check because it deletes the rooms itself further
                    // down.
                    setReturnCode(1);
                    if (count == 1)
                        setMessageText("Für " + dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " existiert noch ein Inventargut.");
                    else
                        setMessageText("Für " + dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " existieren noch " + count + " Inventargüter.");
                    return resp;
                }
                if (opCode.equals("IDEL"))
                {
                    // enumerate child items
                    count = getDiffCountForChilds("etagen", "raeume", pKey.gebaeudeKey.manHH, new B2DataElementItem[]{pKey.gebaeudeKey.gebaeude, pKey.etage});
                    if (count > 0)
                    {
                        setReturnCode(2);
                        if (count == 1)
                            setMessageText("Für " + dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " existiert noch ein " + dtaMandant.data.bezeichnungRaum.getContent().trim() + ".");
                        else
                            setMessageText("Für " + dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " existieren noch " + count + " " + dtaMandant.data.bezeichnungRaeume.getContent().trim() + ".");
                        return resp;
                    }
                }
            }
            String abiNummer = checkEtageAgainstAbiBereich(pKey);
            if (abiNummer != null)
            {
                setReturnCode(90);
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " kann wegen Inventur nicht gelöscht werden.");
                return resp;
            }
            // ADET runs every existence, child and inventory check but deletes nothing, so it
            // works as a dry run that reports whether a delete would be allowed.
            if (!opCode.equals("ADET"))
            {
                sql.executeUpdate(
                        "delete from etagen where " + pKey.getWhereString(),
                        new Object[]{pKey});
                setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + pKey.etage.toString().trim() + " gelöscht.");
                journalWorker.add("ETAPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());

                if (opCode.equals("ADEL"))
                {
                    // The rooms are read before the delete so each one can still be journaled
                    // afterwards.
                    List<DtaRaum> rauList =
                            query("raeume", pKey.gebaeudeKey.manHH, DtaRaum.class,
                                    new B2DataElementItem[]{pKey.gebaeudeKey.gebaeude, pKey.etage},
                                    BuckreisEnum.BUKREISKINDER);
                    delete("raeume", pKey.gebaeudeKey.manHH,
                            new B2DataElementItem[]{pKey.gebaeudeKey.gebaeude, pKey.etage},
                            BuckreisEnum.BUKREISKINDER);
                    for(DtaRaum item : rauList)
                    {
                        journalWorker.add("RAUPUT", opCode, item.pKey.getMandant(), item.pKey.getBucKr(), userID, item.pKey, item.data, null, 0, "Raum " + item.pKey.raum.toString().trim() + " gelöscht.");
                    }
                    incCacheVersion(pKey.getMandant(), RAUM_CACHENAME, true);
                }

                // delete transactional data
                deleteTabellenDaten(pKey.gebaeudeKey.manHH, "ETA", pKey.gebaeudeKey.gebaeude.getContent(), pKey.etage.getContent(), null, null, null);
                deleteTabellenDaten(pKey.gebaeudeKey.manHH, "RAU", pKey.gebaeudeKey.gebaeude.getContent(), pKey.etage.getContent(), null, null, null);

                // Raising the cache version makes clients drop their cached etage data. ADEL
                // already did the same for the room cache because it removed rooms too.
                incCacheVersion(pKey.getMandant(), ETAGE_CACHENAME, true);
            }
        }
        else
        {
            // Return code 98 means an unknown opCode.
            setReturnCode(98);
        }

        return resp;
    }

    private B2DataItem rauqry(B2ByteBuffer b, String opCode) throws Exception
    {
        if(opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) // query range starting with token
        {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryRauReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryRauResp);
            req.liesDich(b);

            ResultSet rs;

            if(!opCode.equals("IQRX") && !opCode.equals("IQRE"))
            {
                rs = sql.executeQuery(
                        "select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
                                + "from raeume where mandant=? and haushalt=? and gebaeude=? and etage=? and raum>?"
                                + sql.getSelectSuffix("mandant, haushalt, gebaeude, etage, raum", resp.zeile.length),
                        new Object[]{req.sKey, B2Convert.fill(req.token.toString().trim(), 6)});
            }
            else
            {
                // IQRX and IQRE do not match haushalt exactly; the bucKr filter comes from
                // Methods.getBucKrWhere, and the IQRE flag changes that filter. For this reason
                // haushalt is also left out of the sort suffix below.
                String where = Methods.getBucKrWhere("", ((DtaEtagePKey)req.sKey).gebaeudeKey.manHH.haushalt.toString(), true, opCode.equals("IQRE"));
                rs = sql.executeQuery(
                        "select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
                                + "from raeume where mandant=? " + where + " and gebaeude=? and etage=? and raum>?"
                                + sql.getSelectSuffix("mandant, gebaeude, etage, raum", resp.zeile.length),
                        new Object[]{((DtaEtagePKey)req.sKey).gebaeudeKey.manHH.mandant.toString(),
                                ((DtaEtagePKey)req.sKey).gebaeudeKey.gebaeude.toString(),
                                ((DtaEtagePKey)req.sKey).etage.toString(),
                                B2Convert.fill(req.token.toString().trim(), 6)});
            }
            try
            {
                int count;
                // Fills at most resp.zeile.length rows. The token ends up holding the key of the
                // last row returned, so the client can pass it back to fetch the next page; count
                // tells how many rows are valid.
                for (count = 0; count < resp.zeile.length && rs.next(); ++count)
                {
                    resp.getZeile(count).setContent(rs);
                    resp.token.setContent(((DtaRaum) resp.getZeile(count)).pKey.raum.toString());
                }
                resp.count.setContent(count);
            }
            finally
            {
                sql.close(rs);
            }

            return resp;
        }
        else if(opCode.equals("BULK")) // bulk query
        {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryRauResp);
            req.liesDich(b);

            String mandant = ((DtaMandantPKey)req.sKey).mandant.toString();
            String bucKr = req.token.toString().substring(0, 4);
            String gebaeude = req.token.toString().substring(4, 14);
            // The token is read as fixed-width columns: haushalt in 0-4, gebaeude in 4-14, etage
            // in 14-18, raum in 18-24, so a token shorter than 24 characters makes substring
            // throw. The loop below writes the token back in the same field order, so the widths
            // must stay in step with the key fields.
            String etage = req.token.toString().substring(14, 18);
            String raum = req.token.toString().substring(18, 24);

            // This is a keyset continuation over the compound key (haushalt, gebaeude, etage,
            // raum): it returns only rows strictly after the token's key, in the same order as the
            // select suffix. The nested or/and form must mirror that ordering column by column, or
            // pages would skip or repeat rows.
            ResultSet rs = sql.executeQuery(
                    "select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString()
                            + "from raeume where mandant=? and (haushalt>? or haushalt=? and (gebaeude>? or gebaeude=? and (etage>? or etage=? and raum>?)))"
                            + sql.getSelectSuffix("mandant, haushalt, gebaeude, etage, raum", resp.zeile.length),
                    new Object[]{mandant, bucKr, bucKr, gebaeude, gebaeude, etage, etage, raum});
            try
            {
                int count;

                for(count = 0; count < resp.zeile.length && rs.next(); ++count)
                {
                    DtaRaum dtaRaum = (DtaRaum)resp.getZeile(count);
                    dtaRaum.setContent(rs);
                    resp.token.setContent(dtaRaum.pKey.etageKey.gebaeudeKey.manHH.haushalt.toString()
                            + dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude.toString()
                            + dtaRaum.pKey.etageKey.etage.toString()
                            + dtaRaum.pKey.raum.toString());
                }
                resp.count.setContent(count);
            }
            finally
            {
                sql.close(rs);
            }
            return resp;
        }
        // An unknown opCode gives return code 98 and a null response, while rauget returns an
        // empty response instead.
        setReturnCode(98);
        return null;
    }

    private B2DataItem rauget(B2ByteBuffer b, String opCode) throws Exception
    {
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getRauReq, this);
        B3MessageGetResponse  resp = MessageFactory.newGetResp(MessageFactory.getRauResp);

        req.liesDich(b);

        DtaMandant dtaMandant = getMandantHaushalt(((DtaRaumPKey)req.pKey).etageKey.gebaeudeKey.manHH);

        if(opCode.equals("IANZ")) // retrieve one record
        {
            // The whole request key fills the five placeholders in order: mandant, haushalt,
            // gebaeude, etage, raum.
            ResultSet rs =  sql.executeQuery(
                    "select " + resp.getSelectString() + "from raeume where mandant=? and haushalt=? and gebaeude=? and etage=? and raum=? ",
                    new Object[] { req.pKey });

            try
            {
                if(rs.next())
                {
                    resp.setContent(rs);
                }
                else
                {
                    // Return code 1 here means the room was not found. The response still goes
                    // back to the client, with empty content.
                    setReturnCode(1);
                    setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + ((DtaRaumPKey) req.pKey).raum.toString().trim() + " nicht vorhanden.");
                }
            }
            finally
            {
                sql.close(rs);
            }
            return resp;
        }

        setReturnCode(98);
        return resp;
    }
}
