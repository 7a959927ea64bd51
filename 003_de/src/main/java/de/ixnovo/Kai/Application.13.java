package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGangData;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import java.sql.ResultSet;

public class Application extends AbstractApplication implements B3MessageListener{
    private AbstractSql sql;
    private JournalWorker journalWorker;
    public static final String GANGLISTE_CACHENAME = GangCache.class.getSimpleName();
    public static final String RAUMLISTE_CACHENAME = RaumListeCache.class.getSimpleName();
    public static final String ZAEHLLISTE_CACHENAME = ZaehllisteCache.class.getSimpleName();

    /**
     * Handles one gang put request by its opCode: IWRT inserts, IUPD updates, IDEL deletes the
     * gang and its rooms, and IDEZ resets its count results. Any other opCode sets return code 98.
     * The response starts as a copy of the first request row.
     */
    private B2DataItem gangput(final B2ByteBuffer b, String opCode, String userID) throws Exception {
        //Gang speichern
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putGangReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGangResp);

        req.liesDich(b);
        ((DtaGang) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
        ((DtaGang) resp.data).data.copyFrom(req.getDataZeile(0));

        DtaGangPKey pKey = (DtaGangPKey) req.getPKeyZeile(0);
        DtaGangData data = (DtaGangData) req.getDataZeile(0);
        String nextNum = null;
        ResultSet rs;

        // Set before the range check and the SQL below, from the mandant/haushalt of the request
        // key.
        setInvNumFormatter(((DtaGangPKey) req.getPKeyZeile(0)).abikey.manHH);

        // Nummernkreis überprüfen
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            // A rejected range ends the request with return code 1, before anything is written.
            if (!isValidNumKreis((de.ixnovo.Kai.data.DtaGang) resp.data)) {
                // Nummernkreis nicht gültig
                setReturnCode(1);
                return resp;
            }
        }

        if (opCode.equals("IWRT")) {
            // The new gang number is the current maximum for this inventory plus one, three digits
            // wide. A result of null, when no gang exists yet, is passed on as it is.
            rs = sql.executeQuery("select max(gangnr) from gangliste where "+pKey.abikey.getWhereString(), new Object[]{pKey.abikey});
            try {
                if (rs.next())
                    nextNum = rs.getString(1);
            } finally { sql.close(rs); }
            // Neuer Eintrag
            pKey.gangnr.setContent(Methods.createNextKeyNr(nextNum, 3));
            // The insert uses the request, which carries the gang number set just above.
            sql.executeUpdate("insert into gangliste " + req.getInsertString(), new Object[]{req});

            //Text für Texterzeile
            setMessageText("Inventur-Gang "+pKey.abikey.abinummer.toString().trim()+"/"+pKey.gangnr.toString().trim()+" angelegt.");

            journalWorker.add("GANGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
            ((DtaGang) resp.data).pKey.copyFrom(pKey);
            ((DtaGang) resp.data).data.copyFrom(data);
            //Gangliste neu laden
            incCacheVersion(pKey.getMandant(), GANGLISTE_CACHENAME, true);

        } else if (opCode.equals("IUPD")) {
            // The old row is read before the update so the journal can record the previous state.
            B3AbstractDataGroupItem oldData = get("gangliste", pKey, data.getClass());
            if (sql.executeUpdate("update gangliste set " + data.getUpdateString() + " where " + pKey.getWhereString(), new Object[]{data, pKey}) > 0) {
                // Eintrag vorhanden
                // Text für Texterzeile
                setMessageText("Inventur-Gang "+pKey.abikey.abinummer.toString().trim()+"/"+pKey.gangnr.toString().trim()+" geändert.");
                journalWorker.add("GANGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
                //Gangliste neu laden
                incCacheVersion(pKey.getMandant(), GANGLISTE_CACHENAME, true);
            } else {
                // Text für Texterzeile
                setMessageText("Inventur-Gang "+pKey.abikey.abinummer.toString().trim()+"/"+pKey.gangnr.toString().trim()+" nicht vorhanden.");
                // Return code 96 means no row matched the key. No journal entry is written and the
                // cache is not refreshed.
                setReturnCode(96);
            }

        } else if (opCode.equals("IDEL")) {
            // Räume ebenfalls
            sql.executeUpdate("delete from raumliste where " + pKey.getWhereString(), new Object[]{pKey});
            // Gang
            sql.executeUpdate("delete from gangliste where " + pKey.getWhereString(), new Object[]{pKey});

            //Text für Texterzeile
            setMessageText("Inventur-Gang "+pKey.abikey.abinummer.toString().trim()+"/"+pKey.gangnr.toString().trim()+" gelöscht.");

            // For a delete, the request data is journalled as the old state and the new state is
            // null.
            journalWorker.add("GANGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
            // Räume und Gänge neu laden
            incCacheVersion(pKey.getMandant(), RAUMLISTE_CACHENAME, true);
            // Both caches are bumped because rooms were deleted together with the gang.
            incCacheVersion(pKey.getMandant(), GANGLISTE_CACHENAME, true);

        } else if (opCode.equals("IDEZ")) {
            // Rows with a target quantity of zero are removed. All other rows keep their target
            // quantity and have their actual values cleared.
            sql.executeUpdate("delete from zaehlliste where " + pKey.getWhereString() + " and sollmenge=0", new Object[]{pKey});
            // The seven empty strings fill the placeholders in order, and the key fills the where
            // clause. Actual quantity is set to 0.
            sql.executeUpdate("update zaehlliste set istgebaeude=?, istetage=?, istraum=?, istmenge=0, userid=?, zeitstempel=?, bemerkung1=?, bemerkung2=? where " + pKey.getWhereString(), new Object[]{"", "", "", "", "", "", "", pKey});
            // Temporäre Inventardaten und Fotos löschen
            sql.executeUpdate("delete from inventartmp where " + pKey.getWhereString(), new Object[]{pKey});
            sql.executeUpdate("delete from inventarfototmp where " + pKey.getWhereString(), new Object[]{pKey});

            //Text für Texterzeile
            setMessageText("Zählergebnisse zu Inventur-Gang "+pKey.abikey.abinummer.toString().trim()+"/"+pKey.gangnr.toString().trim()+" übertragen.");

            journalWorker.add("GANGPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, 0, getMessageText());
            // Zählliste neu laden
            incCacheVersion(pKey.getMandant(), ZAEHLLISTE_CACHENAME, true);
        } else
            setReturnCode(98);

        // Errors are reported only through the return code and message text. The response object
        // is returned in every case.
        return resp;
    }

    /**
     * Returns true when either bound is empty, or when the stored range for this key is unchanged.
     * Otherwise the range fails if it overlaps a gang whose inventory status is below 4, or if it
     * already holds inventory items. On failure both bound fields are marked with attribute 'X'
     * and a message text is set.
     */
    private boolean isValidNumKreis(de.ixnovo.Kai.data.DtaGang dtaGang) throws Exception {
        if (dtaGang.data.numvon.isContentEmpty() || dtaGang.data.numbis.isContentEmpty())
            return true;

        DtaGangPKey pKey = new DtaGangPKey();
        ResultSet rs;

        //erst einmal schauen ob der Nummernkreis unverändert ist
        rs = sql.executeQuery("select " + dtaGang.data.getSelectString() + " from gangliste where " + dtaGang.pKey.getWhereString(), new Object[]{dtaGang.pKey});
        try {
            if (rs.next()) {
                de.ixnovo.Kai.data.DtaGangData dta = new de.ixnovo.Kai.data.DtaGangData();
                dta.setContent(rs);
                if (dtaGang.data.numvon.isContentEqual(dta.numvon) && dtaGang.data.numbis.isContentEqual(dta.numbis))
                    // Der Nummernkreis wurde nicht geändert -> gültig
                    return true;
            }
        } finally { sql.close(rs); }

        // Der Nummernkreis wurde geändert
        int abiStatus;
        // Overlap test for two closed ranges: an existing range [numvon, numbis] overlaps the new
        // one when its numvon is at most the new numbis and its numbis is at least the new numvon.
        // The key supplies mandant, haushalt, abinummer and gangnr, so the gang being saved is
        // excluded from the match.
        rs = sql.executeQuery("select " + pKey.getSelectString() + " from gangliste where mandant=? and not (haushalt=? and abinummer=? and gangnr=?) and (?>=numvon and ?<=numbis)", new Object[]{dtaGang.pKey, dtaGang.data.numbis, dtaGang.data.numvon});
        try {
            while (rs.next()) {
                pKey.setContent(rs);
                // A gang whose abistamm row is missing counts as status 4, so its range never
                // blocks the new one.
                abiStatus = 4;

                ResultSet rsstatus = sql.executeQuery("select status from abistamm where "+pKey.abikey.getWhereString(), new Object[]{pKey.abikey});
                try {
                    if (rsstatus.next())
                        abiStatus = rsstatus.getInt(1);
                } finally { sql.close(rsstatus); }

                // Überschneidung mit einem Gang, dessen Inventur einen Status unter 4 hat -> ungültig
                if (abiStatus < 4) {
                    dtaGang.data.numvon.setFAttribut('X');
                    dtaGang.data.numbis.setFAttribut('X');
                    setMessageText("Der Nummernkreis wird bereits in Gang "+pKey.abikey.manHH.mandant.toString().trim()+"/"+pKey.abikey.manHH.haushalt.toString().trim()+"/"+pKey.abikey.abinummer.toString()+"/"+pKey.gangnr.toString()+" verwendet.");
                    return false;
                }
            }
        } finally { sql.close(rs); }

        // Anzahl der Inventargüter in diesem Nummernkreis
        int def;
        // The bounds are compared as strings, so the range is ordered as text and not as numbers.
        rs = sql.executeQuery("select count(*) from inventar where mandant=? and nummer>=? and nummer<=?",  new Object[]{dtaGang.pKey.abikey.manHH.mandant, dtaGang.data.numvon.toString(), dtaGang.data.numbis.toString()});
        try {
            if (rs.next())
                def = rs.getInt(1);
            else
                return true;
        } finally { sql.close(rs); }

        // Any inventory item already inside the range rejects it, even when no other gang
        // overlaps.
        if (def > 0) {
            dtaGang.data.numvon.setFAttribut('X');
            dtaGang.data.numbis.setFAttribut('X');
            if (def == 1)
                setMessageText("Der Nummernkreis enthält bereits "+def+ " Inventargut.");
            else
                setMessageText("Der Nummernkreis enthält bereits "+def+ " Inventargüter.");
            return false;
        }

        // Der Nummernkreis ist noch nicht belegt
        return true;
    }

}
