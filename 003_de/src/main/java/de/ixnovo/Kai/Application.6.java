package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.TabellenCache;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaTabellenData;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.Kai.utils.TableKeyKonverterInfo;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Application extends AbstractApplication implements B3MessageListener {

    public static final String TABELLEN_CACHENAME = TabellenCache.class.getSimpleName();

    private AbstractSql sql;
    private JournalWorker journalWorker;

    /**
     * Handles one table-row put request. opCode selects the action: IWRT inserts, IUPD updates,
     * IDEL deletes one row, ADEL deletes a row with all its children; any other code sets return
     * code 98. Validation failures set return code 99 and return early, and the response always
     * carries the request's first key and data row.
     */
    private B2DataItem tabput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putTabReq, this);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putTabResp);
        req.liesDich(b);
        ((DtaTabellen)resp.data).data.copyFrom(req.getDataZeile(0));
        ((DtaTabellen)resp.data).pKey.copyFrom(req.getPKeyZeile(0));

        // Only the first row of the request is processed; later rows of a multi-row request are
        // ignored here.
        DtaTabellenPKey pKey = (DtaTabellenPKey) (req.getPKeyZeile(0));
        DtaTabellenData data = (DtaTabellenData) (req.getDataZeile(0));

        // Set when an IUPD is turned into IDEL or IWRT below, so the final message says "geändert"
        // instead of "angelegt" or "gelöscht".
        boolean opCodeChanged = false; // anzeige, ob der opCode intern umgestellt wurde

        /* stimmt die Reihenfolge der Keys? */
        if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
            // key1 names the table; a row without it cannot be placed in the hierarchy.
            if (pKey.key1.isContentEmpty()) {
                setReturnCode(99);
                setMessageText("Tabellenname erforderlich.");
                return resp;
            }
            // Keys must be filled without gaps: an empty key followed by a filled one is rejected.
            // The loop starts at index 1 and checks each key against the next; the check on key1
            // itself is done above.
            for (int i = 1; i < pKey.keys.length -1; i++) {
                if (pKey.keys[i].isContentEmpty() && !pKey.keys[i + 1].isContentEmpty()) {
                    setReturnCode(99);
                    setMessageText("Wert für Schlüssel " + i + " erforderlich.");
                    return resp;
                }
            }
            // Info-Tabelle, wenn key1 ein Kennzeichen oder dessen Default-Wertetabelle ist
            boolean isInfoTabelle = false;
            // A row counts as an info table if key1 is either a marker name (map key) or the
            // default value table of such a marker (map value). The two cases are handled
            // separately below.
            for(String defaultValueTable : Const.TABELLE_KEY1_NAMES.keySet()) {
                if (defaultValueTable.equals(pKey.key1.getContent().trim()))
                    isInfoTabelle = true;
            }
            if (!isInfoTabelle) {
                for (TableKeyKonverterInfo tkki : Const.TABELLE_KEY1_NAMES.values()) {
                    if (pKey.key1.getContent().trim().equals(tkki.getDefaultValueTable()))
                        isInfoTabelle = true;
                }
            }

            if (isInfoTabelle) {
                // es ist eine Info-Tabelle
                if (Const.TABELLE_KEY1_NAMES.containsKey(B2Convert.withoutTrailingBlanks(pKey.key1.getContent()))) {
                    TableKeyKonverterInfo tkki = Const.TABELLE_KEY1_NAMES.get(B2Convert.withoutTrailingBlanks(pKey.key1.getContent()));
                    int keyLen = tkki.getKeyPos();
                    DtaTabellenPKey checkPKey = new DtaTabellenPKey();
                    checkPKey.manHH.copyFrom(pKey.manHH);
                    checkPKey.key1.fromExternalString(tkki.getDefaultValueTable());
                    // keyPos selects which of the marker row's keys holds the info key; it is
                    // copied into key2 of the lookup key.
                    checkPKey.key2.copyFrom(pKey.keys[keyLen]);
                    int count = count2("tabellen", checkPKey.manHH, new B2DataElementItem[]{
                            checkPKey.key1, checkPKey.key2, checkPKey.key3, checkPKey.key4, checkPKey.key5, checkPKey.key6
                    }, false, BuckreisEnum.BUKREISVATER);
                    if (count == 0) {
                        setReturnCode(99);
                        setMessageText("Info-Schlüssel nicht vorhanden.");
                        return resp;
                    }
                    // check sollte nur bei iupd ausgeführt werden
                    if (opCode.equals("IUPD")) {
                        // An IUPD with a filled info key but empty content removes the row instead
                        // of storing empty data.
                        if (!pKey.keys[keyLen].isContentEmpty() && data.daten.isContentEmpty()) {
                            opCode = "IDEL";
                            opCodeChanged = true;
                        } else {
                            // Updating a row that does not exist yet becomes an insert, so an IUPD
                            // also creates missing marker rows.
                            count = count2("tabellen", pKey.manHH, new B2DataElementItem[]{
                                    pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5, pKey.key6
                            }, false);
                            if (count == 0) {
                                opCode = "IWRT";
                                opCodeChanged = true;
                            }
                        }
                    }
                } else {
                    // key1 ist die Default-Wertetabelle eines Kennzeichens
                    for (TableKeyKonverterInfo tkki : Const.TABELLE_KEY1_NAMES.values()) {
                        // key1 is a default value table: only key1/key2 are allowed and rows carry
                        // no content.
                        if (B2Convert.withoutTrailingBlanks(pKey.key1.getContent()).equals(tkki.getDefaultValueTable())) {
                            if (!pKey.key3.isContentEmpty()) {
                                setReturnCode(99);
                                setMessageText("Maximal 2 Schlüssel erlaubt.");
                                return resp;
                            }
                            if (!data.daten.isContentEmpty()) {
                                setReturnCode(99);
                                setMessageText("Bei Info-Schlüssel ist kein Inhalt erlaubt.");
                                return resp;
                            }
                            // A new table header (no key2) in a default value table is stored
                            // under "0000", the parent level. Return code 1 tells the caller the
                            // key was changed, and the response key is updated to match.
                            if (pKey.key2.isContentEmpty() && !pKey.getBucKr().equals("0000") && opCode.equals("IWRT")) {
                                pKey.setBucKr("0000");
                                ((DtaTabellen)resp.data).pKey.copyFrom(pKey);
                                setReturnCode(1);
                            }
                            break;
                        }
                    }
                }
            } else {
                // es ist keine Info-Tabelle
                if (data.daten.isContentEmpty()) {
                    setReturnCode(99);
                    setMessageText("Inhalt erforderlich.");
                    return resp;
                }
            }
        } else if (opCode.equals("ADEL")) {
            // Berechtigung für alle betroffenen Zeilen prüfen
            StringBuffer where = new StringBuffer();
            List<String> parms = new ArrayList<>();
            where.append("mandant=?");
            parms.add(pKey.getMandant());
            if (!pKey.getBucKr().equals("0000")) {
                where.append(" and haushalt=?");
                parms.add(pKey.getBucKr());
            }
            where.append(" and key1=?");
            parms.add(pKey.key1.toString());
            if (!pKey.key2.isContentEmpty()) {
                where.append(" and key2=?");
                parms.add(pKey.key2.toString());
                if (!pKey.key3.isContentEmpty()) {
                    where.append(" and key3=?");
                    parms.add(pKey.key3.toString());
                    if (!pKey.key4.isContentEmpty()) {
                        where.append(" and key4=?");
                        parms.add(pKey.key4.toString());
                        if (!pKey.key5.isContentEmpty()) {
                            where.append(" and key5=?");
                            parms.add(pKey.key5.toString());
                            if (!pKey.key6.isContentEmpty()) {
                                where.append(" and key6=?");
                                parms.add(pKey.key6.toString());
                            }
                        }
                    }
                }
            }
            ResultSet rs = sql.executeQuery("select " + new DtaTabellen().getSelectString()
                    + " from tabellen where " + where.toString(), parms.toArray());
            try {
                TreeMap<String, DtaPerm> permMap = getPermissionMap(pKey.getMandant(), userID);
                // The first row without p_config permission aborts the whole delete with a message
                // naming that row as haushalt/key1/key2/...; nothing has been deleted yet at this
                // point.
                while (rs.next()) {
                    DtaTabellen dtaTabelle = new DtaTabellen();
                    dtaTabelle.setContent(rs);
                    DtaPerm dtaPerm = getPerm(permMap, dtaTabelle.pKey.manHH);
                    if (dtaPerm != null && !dtaPerm.data.p_config.isContentZero()) {
                        continue;
                    }
                    setReturnCode(99);
                    StringBuffer tabzeile = new StringBuffer();
                    if (!dtaTabelle.pKey.key2.isContentEmpty()) {
                        tabzeile.append("/" + dtaTabelle.pKey.key2.toString().trim());
                        if (!dtaTabelle.pKey.key3.isContentEmpty()) {
                            tabzeile.append("/" + dtaTabelle.pKey.key3.toString().trim());
                            if (!dtaTabelle.pKey.key4.isContentEmpty()) {
                                tabzeile.append("/" + dtaTabelle.pKey.key4.toString().trim());
                                if (!dtaTabelle.pKey.key5.isContentEmpty()) {
                                    tabzeile.append("/" + dtaTabelle.pKey.key5.toString().trim());
                                    if (!dtaTabelle.pKey.key6.isContentEmpty()) {
                                        tabzeile.append("/" + dtaTabelle.pKey.key6.toString().trim());
                                    }
                                }
                            }
                        }
                    }
                    setMessageText("Keine Berechtigung zum Löschen der Tabellenzeile "
                            + dtaTabelle.getBucKr().trim() + "/" + dtaTabelle.pKey.key1.toString().trim()
                            + tabzeile.toString() + ".");
                    return resp;
                }
            } finally {
                sql.close(rs);
            }
        }

        if (opCode.equals("IWRT")) {
            boolean bukrnuller = false;
            B2DataElementItem[] sk;
            // A row under "0000" must not collide with any row of the same table in a child; rows
            // under other haushalte are checked against their full key only.
            if (pKey.manHH.haushalt.toString().equals("0000")) {
                sk = new B2DataElementItem[]{pKey.key1};
                bukrnuller = true;
            } else {
                sk = new B2DataElementItem[]{pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5, pKey.key6};
            }

            // For the "0000" case, a match on key1 alone is not yet a conflict; the full key is
            // then checked across the children before reporting a duplicate.
            int count = count("tabellen", pKey.manHH, sk, 3);
            int countNuller = 0;
            if (bukrnuller)
                countNuller = count2("tabellen", pKey.manHH, sk, false, BuckreisEnum.BUKREISVATER);
            else
                countNuller = count;
            if (count > 0) {
                if (bukrnuller) {
                    sk = getSearchKeyArray(pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5, pKey.key6);
                    countNuller = count2("tabellen", pKey.manHH, sk, false, BuckreisEnum.BUKREISKINDER);
                    if (countNuller > 0) {
                        setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " existiert bereits.");
                        setReturnCode(99);
                        return resp;
                    }
                } else {
                    setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " existiert bereits.");
                    setReturnCode(99);
                    return resp;
                }
            }

            // prüft Vorgängerzeilen
            DtaTabellenPKey checkKey = getTabellenKeyBefore(pKey);
            while (checkKey != null) {
                count = count2("tabellen", pKey.manHH,
                        new B2DataElementItem[]{checkKey.key1, checkKey.key2, checkKey.key3, checkKey.key4, checkKey.key5, checkKey.key6}, false,
                        BuckreisEnum.BUKREISVATER);

                if (count == 0) {
                    setReturnCode(1);
                    // lege Vorgänger-Satz an
                    DtaTabellen dtaTabellen = new DtaTabellen();
                    dtaTabellen.pKey.copyFrom(checkKey);
                    if (Const.TABELLE_KEY1_NAMES.containsKey(dtaTabellen.pKey.key1.getContent().trim())) {
                        // A created marker header goes to "0000". Deeper marker rows take the
                        // haushalt that getValidTableKeyValue resolves for them.
                        if (dtaTabellen.pKey.key2.isContentEmpty()) {
                            dtaTabellen.pKey.manHH.haushalt.setContent("0000");
                        } else {
                            TableKeyKonverterInfo tkki = Const.TABELLE_KEY1_NAMES.get(dtaTabellen.pKey.key1.getContent().trim());
                            DtaTabellenPKey pk = getValidTableKeyValue(sql, tkki, dtaTabellen.pKey, false);
                            dtaTabellen.pKey.manHH.copyFrom(pk.manHH);
                        }
                        sql.executeUpdate("insert into tabellen " + dtaTabellen.getInsertString(), new Object[]{
                                dtaTabellen
                        });
                        // The cache version is raised after each inserted ancestor as well as
                        // after the main insert, so readers never see a stale table tree.
                        incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                    } else {
                        setReturnCode(99);
                        setMessageText("Vorgänger-Tabelle " + getTabellenName(checkKey) + " fehlt.");
                        return resp;
                    }
                }

                // Walk up one level per pass until no ancestor is left; key1 alone ends the chain.
                checkKey = getTabellenKeyBefore(checkKey);
            }

            // The main row is inserted only after all its ancestors exist.
            sql.executeUpdate("insert into tabellen " + req.getInsertString(), new Object[]{
                    req
            });

            if (opCodeChanged)
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " geändert.");
            else
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " angelegt.");
            journalWorker.add("TABPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
        } else if (opCode.equals("IUPD")) {
            // check ob vorhanden
            DtaTabellen oldData = getTabelle(pKey.manHH, pKey.key1.getContent(), pKey.key2.getContent(), pKey.key3.getContent(),
                    pKey.key4.getContent(), pKey.key5.getContent(), pKey.key6.getContent());
            if (oldData == null) {
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " nicht vorhanden.");
                setReturnCode(96);
                return resp;
            }
            int cnt = sql.executeUpdate("update tabellen set " + data.getUpdateString() + "where " + pKey.getWhereString(), new Object[]{
                    data, pKey
            });
            // Zero affected rows means the row vanished between the read and the update; this is
            // reported as not present (96).
            if (cnt > 0) {
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " geändert.");
                journalWorker.add("TABPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData.data, data, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
            }
            else {
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " nicht vorhanden.");
                setReturnCode(96);
            }
        } else if (opCode.equals("IDEL")) {
            int count = 0;
            // ist es eine Zeile der Default-Wertetabelle eines Kennzeichens und wird der Wert noch benutzt?
            if (!pKey.key2.isContentEmpty()) {
                for (Map.Entry<String, TableKeyKonverterInfo> entry : Const.TABELLE_KEY1_NAMES.entrySet()) {
                    if (B2Convert.withoutTrailingBlanks(pKey.key1.getContent()).equals(entry.getValue().getDefaultValueTable())) {
                        DtaTabellenPKey checkKey = new DtaTabellenPKey();
                        checkKey.manHH.copyFrom(pKey.manHH);
                        checkKey.key1.fromExternalString(entry.getKey());
                        checkKey.keys[entry.getValue().getKeyPos()].copyFrom(pKey.key2);
                        count = count2("tabellen", pKey.manHH,
                                new B2DataElementItem[]{checkKey.key1, checkKey.keys[entry.getValue().getKeyPos()]}, false, BuckreisEnum.BUKREISKINDER);
                        if (count > 0) {
                            setMessageText("Info-Schlüssel " + getTabellenName(pKey) + " kann nicht gelöscht werden, da noch Untereinträge existieren.");
                            setReturnCode(2);
                            return resp;
                        }
                        break;
                    }
                }
            }
            // check, ob Schlüssel/Inhaltszeile keine Untereinträge hat
            if (pKey.key2.isContentEmpty()) {
                count = count("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1
                }, 2);
            } else if (pKey.key3.isContentEmpty()) {
                count = count("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2
                }, 2);
            } else if(pKey.key4.isContentEmpty()) {
                count = count("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3
                }, 2);
            } else if (pKey.key5.isContentEmpty()) {
                count = count("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3, pKey.key4
                }, 2);
            }
            else if (pKey.key6.isContentEmpty()) {
                count = count("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5
                }, 2);
            }
            if (count > 1) {
                setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " kann nicht gelöscht werden, da noch Untereinträge existieren.");
                setReturnCode(2);
            }
            else {
                sql.executeUpdate("delete from tabellen where " + pKey.getWhereString(), new Object[]{
                        req.getPKeyZeile(0)
                });

                if (opCodeChanged)
                    setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " geändert.");
                else
                    setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " gelöscht.");
                // The journal receives the request's data as the old value and no new value.
                journalWorker.add("TABPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
            }
        } else if (opCode.equals("ADEL")) {
            // Marker rows in the children that reference a deleted default value are removed
            // first, so no dangling references remain.
            if (!pKey.key2.isContentEmpty()) {
                for (Map.Entry<String, TableKeyKonverterInfo> entry : Const.TABELLE_KEY1_NAMES.entrySet()) {
                    if (B2Convert.withoutTrailingBlanks(pKey.key1.getContent()).equals(entry.getValue().getDefaultValueTable())) {
                        DtaTabellenPKey checkKey = new DtaTabellenPKey();
                        checkKey.manHH.copyFrom(pKey.manHH);
                        checkKey.key1.fromExternalString(entry.getKey());
                        checkKey.keys[entry.getValue().getKeyPos()].copyFrom(pKey.key2);
                        delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                                checkKey.key1, checkKey.keys[entry.getValue().getKeyPos()]
                        }, BuckreisEnum.BUKREISKINDER);
                        incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                        break;
                    }
                }
            }
            // alle Kinder löschen
            if (pKey.key2.isContentEmpty()) {
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1
                }, BuckreisEnum.BUKREISKINDER);
            } else if (pKey.key3.isContentEmpty()) {
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2
                }, BuckreisEnum.BUKREISKINDER);
            } else if(pKey.key4.isContentEmpty()) {
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3
                }, BuckreisEnum.BUKREISKINDER);
            } else if (pKey.key5.isContentEmpty()) {
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3, pKey.key4
                }, BuckreisEnum.BUKREISKINDER);
            } else if (pKey.key6.isContentEmpty()) {
                incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
                delete("tabellen", pKey.manHH, new B2DataElementItem[]{
                        pKey.key1, pKey.key2, pKey.key3, pKey.key4, pKey.key5
                }, BuckreisEnum.BUKREISKINDER);
            }
            // die Zeile selbst auch noch löschen
            sql.executeUpdate("delete from tabellen where " + pKey.getWhereString(), new Object[]{
                    req.getPKeyZeile(0)
            });
            setMessageText((pKey.key2.isContentEmpty() ? "Tabelle " : "Schlüssel ") + getTabellenName(pKey) + " und alle Untereinträge gelöscht.");
            journalWorker.add("TABPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
            incCacheVersion(pKey.getMandant(), TABELLEN_CACHENAME, true);
        } else
            setReturnCode(98);

        return resp;
    }
}
