package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.AbiBereichCache;
import de.ixnovo.Kai.cache.AbiStammCache;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiBereichData;
import de.ixnovo.Kai.data.DtaAbiBereichPKey;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAbiStammData;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRaumListeData;
import de.ixnovo.Kai.data.DtaRaumListePKey;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import java.sql.ResultSet;

public class Application extends AbstractApplication  implements B3MessageListener {

    public static final String ABBIBEREICH_CACHENAME = AbiBereichCache.class.getSimpleName();
    public static final String ABISTAMM_CACHENAME = AbiStammCache.class.getSimpleName();
    public static final String GANGLISTE_CACHENAME = GangCache.class.getSimpleName();
    public static final String RAUMLISTE_CACHENAME = RaumListeCache.class.getSimpleName();
    public static final String ZAEHLLISTE_CACHENAME = ZaehllisteCache.class.getSimpleName();

    private AbstractSql sql;
    private JournalWorker journalWorker;

	private B2DataItem rlstput(B2ByteBuffer b, String opCode) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRlstReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRlstResp);
        req.liesDich(b);

        if (opCode.equals("IWRT")) {
            DtaRaumListe dtaRaumListe = new DtaRaumListe();
            // The data part stays as freshly constructed; only the primary key of each row is
            // copied in before insert. The first failing row stops the loop with return code 99.
            for (int i = 0; i < req.count.getContent(); i++) {
                dtaRaumListe.pKey.copyFrom(req.getPKeyZeile(i));
                if (sql.executeUpdate("insert into raumliste " + dtaRaumListe.getInsertString(),
                        new Object[]{dtaRaumListe}) != 1) {
                    // 99 marks a failed raumliste insert; later rows of the request are not
                    // attempted.
                    setReturnCode(99);
                    setMessageText("Fehler beim Abspeichern der Raumliste.");
                    break;
                }
            }
            // The cache version is bumped even after an insert failed and the loop broke off, so
            // rows written before the failure are still announced.
            incCacheVersion(dtaRaumListe.getMandant(), RAUMLISTE_CACHENAME, true);
            return resp;
        }   //  if (opCode.equals("IWRT"))

        else if (opCode.equals("IUPD")) {
            if (sql.executeUpdate("update raumliste set " + req.getDataZeile(0).getUpdateString() +
                    " where " + req.getPKeyZeile(0).getWhereString(), new Object[]{req.getDataZeile(0), req.getPKeyZeile(0)}) != 1) {
                setMessageText("Update-Fehler.");
                setReturnCode(1);
                return resp;
            }

            // auch den aktuellen gang/stand updaten
            // erstmal feststellen mit welchem wert

            DtaGangPKey pKey = ((DtaRaumListePKey)req.getPKeyZeile(0)).gangkey;
            // Counts the rooms of this gang per status 0 to 3. Statuses outside that range are not
            // counted and do not affect the derived gang status.
            int[] countStatus = new int[4];
            for (int i=0;i<countStatus.length; i++) {
                ResultSet rs = sql.executeQuery("select count(*) from raumliste where " +
                        pKey.getWhereString() + " and status=?", new Object[]{pKey,i});
                try {
                    if (rs.next()) {
                        countStatus[i]=rs.getInt(1);
                    }
                }
                finally {
                    sql.close(rs);
                }
            }
            Integer newGangStatus;

            // nur Raeume mit Status 0
            if (countStatus[1] == 0 && countStatus[2] == 0 && countStatus[3] == 0) {
                newGangStatus = 0;
            }
            // nur Raeume mit Status 3
            else if (countStatus[0] == 0 && countStatus[1] == 0 && countStatus[2] == 0) {
                newGangStatus=2;
            }
            // gemischte Status
            else {
                newGangStatus=1;
            }
            // The gang status is recomputed after the room update, so it already reflects the row
            // just changed. The row count of this update is not checked.
            sql.executeUpdate("update gangliste set status=? where " + pKey.getWhereString(), new Object[]{newGangStatus, pKey});

            setMessageText("Status für Standort " +
                    ((DtaRaumListePKey) req.getPKeyZeile(0)).gebaeude.toString().trim() + "-" +
                    ((DtaRaumListePKey) req.getPKeyZeile(0)).etage.toString().trim() + "-" +
                    ((DtaRaumListePKey) req.getPKeyZeile(0)).raum.toString().trim() + " geändert.");
            ((DtaRaumListeData) resp.data).copyFrom(req.getDataZeile(0));
            incCacheVersion(((DtaRaumListePKey) req.getPKeyZeile(0)).getMandant(), RAUMLISTE_CACHENAME, true);
            incCacheVersion(((DtaRaumListePKey) req.getPKeyZeile(0)).getMandant(), GANGLISTE_CACHENAME, true);
        }   //  if (opCode.equals("IUPD"))
        else
            if (opCode.equals("ADEL")) {
                // The statement has four placeholders and is bound from the gang key alone, so
                // that key must supply exactly mandant, haushalt, abinummer and gangnr in this
                // order.
                sql.executeUpdate("delete from raumliste where mandant=? and haushalt=? and abinummer=? and gangnr=?", new Object[]{
                        ((DtaRaumListePKey) req.getPKeyZeile(0)).gangkey});
                incCacheVersion(((DtaRaumListePKey) req.getPKeyZeile(0)).getMandant(), RAUMLISTE_CACHENAME, true);
            }
        else {
                // Code 98 marks an unknown opCode; the empty response is still returned.
                setReturnCode(98);
            }
        return resp;
    }	//	 rlstput()

    private B2DataItem abiget(B2ByteBuffer b, String opCode) throws Exception {

        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getAbiStammReq, this);
        B3MessageGetResponse resp=null;
        req.liesDich(b);

        if (opCode.equals("IANZ")) {
            resp = MessageFactory.newGetResp(MessageFactory.getAbiStammResp);
            // No space is added before "from", so getSelectString must end in whitespace for this
            // SQL to parse.
            ResultSet rs = sql.executeQuery("select " + resp.getSelectString() + "from abistamm where mandant=? and haushalt=? and abinummer=?",
                    new Object[]{req.pKey});

            try {
                if (!rs.next()) {
                    setReturnCode(1);
                    setMessageText("Inventur-Nummer nicht gefunden.");
                    return resp;
                }
                // setze daten in resp
                resp.setContent(rs);
                // A second matching row still leaves the first row's data in the response, but
                // flags return code 99.
                if (rs.next()) {
                    setReturnCode(99);
                    setMessageText("Zugriff 'abistamm' nicht eindeutig.");
                }
            }  //  try
            finally {
                sql.close(rs);
            }
        }     // if (opCode.equals("IANZ"))

        else {
            setReturnCode(98);
        }
        return resp;
    }   //  abiget()

    private B2DataItem abiput(B2ByteBuffer b, String opCode, String userID) throws Exception {

        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAbiStammReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAbiStammResp);

        req.liesDich(b);
        DtaAbiStammPKey pKey = (DtaAbiStammPKey) req.getPKeyZeile(0);
        DtaAbiStammData data = (DtaAbiStammData) req.getDataZeile(0);

        if (opCode.equals("IWRT")) {
            //  1. Bestimme naechste verfuegbare Inventurnummer
            String nextNum = "";
            // Takes the first four characters of the client-supplied abinummer as the year prefix;
            // a key shorter than four characters makes substring throw.
            String abiYear = pKey.abinummer.toString().substring(0,4);
            ResultSet rs = sql.executeQuery("select max(abinummer) from abistamm where mandant=? and haushalt=? and abinummer like ?",
                    new Object[]{pKey.manHH, abiYear + "%"});
            try {
                if (rs.next())
                    nextNum = rs.getString(1);
            } finally {
                sql.close(rs);
            }

            if (nextNum == null)
                nextNum = "00000";
            // Drops the first five characters of the current maximum, assumed to be "YYYY-", and
            // increments the rest to five digits. With a maximum of "2023-00007" the next key
            // becomes "2023-" plus the successor of "00007". When no row matches, max() yields
            // null and the "00000" seed is used instead, so substring(5) returns an empty string.
            pKey.abinummer.setContent(abiYear + "-" + Methods.createNextKeyNr(nextNum.substring(5),5));
            //  2. Fuege Inventur in DB ein
            sql.executeUpdate("insert into abistamm " + req.getInsertString(), new Object[]{req});
            setMessageText("Inventur " + pKey.abinummer.toString().trim() + " angelegt.");
            journalWorker.add("ABIPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, this.getMessageText());
            ((DtaAbiStamm) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
            ((DtaAbiStamm) resp.data).data.copyFrom(req.getDataZeile(0));
            incCacheVersion(pKey.getMandant(), ABISTAMM_CACHENAME, true);
        }   //  if (opCode.equals("IWRT"))

        else
            if (opCode.equals("IUPD") || opCode.equals("IUPS")) {
            // Stays -1 when the inventory row does not exist. The update below then matches
            // nothing and reports "nicht vorhanden".
            int oldStatus = -1;
                ResultSet rs = sql.executeQuery("select status from abistamm where "+pKey.getWhereString(), new Object[] {pKey});
                try {
                    if (rs.next()) {
                        oldStatus = rs.getInt(1);
                    }
                }
                finally {
                    sql.close(rs);
                }
                // IUPD keeps the stored status, so only IUPS can change it, and only through
                // updateInventurStatus.
                if (opCode.equals("IUPD")) {
                    //  Status nicht direkt aendern
                    data.status.setContent(oldStatus);
                }
                // The old row is read before the update so the journal entry can hold both the old
                // and the new state.
                B3AbstractDataGroupItem oldData = get("abistamm", pKey, data.getClass() );
                if (sql.executeUpdate("update abistamm set " + data.getUpdateString() +
                    " where " + pKey.getWhereString(), new Object[]{data, pKey}) != 1) {
                setMessageText("Inventur " + pKey.abinummer.toString().trim() + " nicht vorhanden.");
                setReturnCode(1);
                return resp;
            }
            setMessageText("Inventur " + pKey.abinummer.toString().trim() + " geändert.");
            journalWorker.add("ABIPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, this.getMessageText());
            incCacheVersion(pKey.getMandant(), ABISTAMM_CACHENAME, true);

            if (opCode.equals("IUPS")) {
                DtaAbiStamm abiStamm = new DtaAbiStamm();
                abiStamm.pKey.copyFrom(pKey);
                abiStamm.data.copyFrom(data);
                // If the status transition is refused, the old status is written back. Return code
                // 1 is set only when that rollback update hit exactly one row.
                if (!updateInventurStatus(abiStamm, oldStatus, userID)) {
                    // alten status wieder setzen
                    data.status.setContent(oldStatus);
                    if (sql.executeUpdate("update abistamm set " + data.getUpdateString() +
                            " where " +pKey.getWhereString(), new Object[]{data, pKey})==1) {
                        setReturnCode(1);
                    }
                }
            }
            ((DtaAbiStamm) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
            ((DtaAbiStamm) resp.data).data.copyFrom(req.getDataZeile(0));
            } else {
                if (opCode.equals("IDEL")) {
                    // Dependent tables are cleared first and abistamm is deleted last. Inventar
                    // rows are kept but detached by blanking abinummer. None of these row counts
                    // are checked, so a missing inventory still reports success.
                    sql.executeUpdate("delete from abibereich where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from gangliste where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from zaehlliste where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from raumliste where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from ergebnisliste where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from inventartmp where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("delete from inventarfototmp where " + pKey.getWhereString(), new Object[]{pKey});
                    sql.executeUpdate("update inventar set abinummer=? where " + pKey.getWhereString(), new Object[]{"", pKey});
                    sql.executeUpdate("delete from abistamm where " + pKey.getWhereString(), new Object[]{pKey});
                    setMessageText("Inventur " + pKey.abinummer.toString().trim() + " gelöscht.");
                    // data is the client-sent row, not the deleted database row, so the journal
                    // records what the request carried.
                    journalWorker.add("ABIPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, this.getMessageText());
                    incCacheVersion(pKey.getMandant(), ABISTAMM_CACHENAME, true);
                    incCacheVersion(pKey.getMandant(), ABBIBEREICH_CACHENAME, true);
                    incCacheVersion(pKey.getMandant(), GANGLISTE_CACHENAME, true);
                    incCacheVersion(pKey.getMandant(), ZAEHLLISTE_CACHENAME, true);
                    incCacheVersion(pKey.getMandant(), RAUMLISTE_CACHENAME, true);
                } else
                    setReturnCode(98);
            }
        return resp;
    }   //  abiput()

    private B2DataItem abbput(B2ByteBuffer b, String opCode, String userID) throws Exception {

        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAbiBereichReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAbiBereichResp);
        req.liesDich(b);
        DtaAbiBereichPKey key = (DtaAbiBereichPKey) req.getPKeyZeile(0);
        DtaAbiBereichData data = (DtaAbiBereichData) req.getDataZeile(0);

        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            // Pruefe, ob der neue bzw. geaenderte Bereich mit bzw. zum bestehenden Bereich einzigartig ist
            String abiStammNr = uniqueAbiBereiche(key, data, false, true);
            if (abiStammNr != null) {
                // Marks the gebaeude field so the client can highlight the conflicting field. The
                // overlap check covers both IWRT and IUPD before either writes.
                data.gebaeude.setFAttribut('X');
                setMessageText("Bereich ist mit Inventur " + abiStammNr.trim() + " abgedeckt.");
                setReturnCode(1);
                return resp;
            }
        }   //  if  (opCode.equals("IWRT") || opCode.equals("IUPD"))

        if (opCode.equals("IWRT")) {
            //  ermittle naechsten Key
            String nextNum = "";
            ResultSet rs = sql.executeQuery("select max(bernummer) from abibereich where mandant=? and haushalt=? and abinummer=?",
                    new Object[]{key.abistammPKey});
            try {
                if (rs.next())
                    nextNum = rs.getString(1);
            } finally {
                sql.close(rs);
            }
            // max() returns null when the inventory has no areas yet, so createNextKeyNr receives
            // null here. Numbers are ten digits wide within one inventory.
            key.bernummer.setContent(Methods.createNextKeyNr(nextNum, 10));
            // The generated bernummer is written back into the request row because the insert is
            // bound from req, not from key.
            req.getPKeyZeile(0).copyFrom(key);
            if (sql.executeUpdate("insert into abibereich " + req.getInsertString(),
                    new Object[]{req}) == 1) {
                setMessageText("Sachplan angelegt.");
                journalWorker.add("ABBPUT", opCode, key.getMandant(), key.getBucKr(), userID, key, null, data, 0, this.getMessageText());
                ((DtaAbiBereich) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
                ((DtaAbiBereich) resp.data).data.copyFrom(req.getDataZeile(0));
            } else {
                setReturnCode(96);
                setMessageText("Fehler bei Anlage Sachplans.");
            }
            // The cache is bumped even when the insert failed with code 96.
            incCacheVersion(key.getMandant(), ABBIBEREICH_CACHENAME, true);
        }   //  if (opCode.equals("IWRT"))

        else
            if (opCode.equals("IUPD")) {
                // "from" again depends on getSelectString ending in whitespace. The row read here
                // only decides existence; oldData is not used further.
                ResultSet rs = sql.executeQuery("select " + resp.getSelectString() +
                        "from abibereich where mandant=? and haushalt=? and abinummer=? and bernummer=?", new Object[]{key});
                DtaAbiBereichData oldData;
                try {
                    if (!rs.next()) {
                        setReturnCode(97);
                        return resp;
                    }
                    oldData = new DtaAbiBereichData();
                    oldData.setContent(rs);
                } finally {
                    sql.close(rs);
                }

                // The journal uses this second read, not oldData.
                B3AbstractDataGroupItem oldData2 = get("abibereich", key, data.getClass());

                if (sql.executeUpdate("update abibereich set " + req.getDataZeile(0).getUpdateString() +
                        " where mandant=? and haushalt=? and abinummer=? and bernummer=? ",
                        new Object[]{req.getDataZeile(0), req.getPKeyZeile(0)}) == 1) {
                    setMessageText("Sachplan geändert.");
                    journalWorker.add("ABBPUT", opCode, key.getMandant(), key.getBucKr(), userID, key, oldData2, data, 0, this.getMessageText());
                } else {
                    setMessageText("Update-Fehler.");
                    setReturnCode(1);
                }
                ((DtaAbiBereich) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
                ((DtaAbiBereich) resp.data).data.copyFrom(req.getDataZeile(0));
                incCacheVersion(key.getMandant(), ABBIBEREICH_CACHENAME, true);
            }
        //  if (opCode.equals("IUPD"))

        else
            if (opCode.equals("IFOR")) {
                B3AbstractDataGroupItem oldData = get("abibereich", key, data.getClass() );
                // Only formel is written; other data fields from the request are ignored in the
                // database but still copied into the response and journal.
                if (sql.executeUpdate("update abibereich set formel=? where mandant=? and haushalt=? and abinummer=? and bernummer=? ",
                        new Object[]{((DtaAbiBereichData) req.getDataZeile(0)).formel, req.getPKeyZeile(0)}) > 0) {
                    setMessageText("Formel gespeichert.");
                    journalWorker.add("ABBPUT", opCode, key.getMandant(), key.getBucKr(), userID, key, oldData, data, 0, this.getMessageText());
                } else {
                    setMessageText("Update-Fehler.");
                    setReturnCode(1);
                }
                ((DtaAbiBereich) resp.data).pKey.copyFrom(req.getPKeyZeile(0));
                ((DtaAbiBereich) resp.data).data.copyFrom(req.getDataZeile(0));
                incCacheVersion(key.getMandant(), ABBIBEREICH_CACHENAME, true);
            }
        else
                if (opCode.equals("IDEL")) {

                    // The result set is opened only to be closed; the delete runs regardless of
                    // whether a row matched.
                    ResultSet rs = sql.executeQuery("select " + resp.getSelectString() +
                            " from abibereich where mandant=? and haushalt=? and abinummer=? and bernummer=?", new Object[]{key});
                    try {
                        sql.executeUpdate("delete from abibereich where mandant=? and haushalt=? and abinummer=? and bernummer=?",
                                new Object[]{key});
                    } finally {
                        sql.close(rs);
                    }
                    setMessageText(" Sachplan gelöscht.");
                    // The journal receives the request data as the deleted state, whether or not a
                    // row existed.
                    journalWorker.add("ABBPUT", opCode, key.getMandant(), key.getBucKr(), userID, key, data, null, 0, this.getMessageText());
                    incCacheVersion(key.getMandant(), ABBIBEREICH_CACHENAME, true);
                }   //  if (opCode.equals("IDEL"))

                else {
                    setReturnCode(98);
                }
        return resp;
    }   //  abbput()
}
