package de.ixnovo.Kai;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListePKey;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvFoto;
import de.ixnovo.Kai.data.DtaInvFotoTmp;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class Application 
        extends AbstractApplication 
        implements B3MessageListener {

    private AbstractSql sql;
    private JournalWorker journalWorker;

    private void writeErgebnisse(B3MessageQryRequest req,
            B3MessageQryResponse resp, String userID) throws Exception {
        B2Protocol.getInstance().startTimer(Level.SEVERE, "writeergebnisse");
        try {
            DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey) req.sKey;
            // An empty token marks the first call of a run. The start journal entry and all
            // plausibility checks run only then, never on the resume calls that follow.
            if (req.token.isContentEmpty()) {
                journalWorker.add("ABISTAT", "ENDE", abiStammPKey.getMandant(),
                        abiStammPKey.getBucKr(), userID,
                        0, "Inventur "
                        + abiStammPKey.abinummer.toString().trim()
                        + " wird fertiggestellt.");
                // Ist die maximale Inventaranzahl erreicht?
                int countNew = 0;
                ResultSet rsNeu = sql.executeQuery("select count(*) from ergebnisliste" + " where "
                        + abiStammPKey.getWhereString() + " and gangnr='999' and neu='X'",
                        new Object[]{abiStammPKey});
                try {
                    if (rsNeu.next()) {
                        countNew = rsNeu.getInt(1);
                    }
                } finally {
                    sql.close(rsNeu);
                }
                // Only new rows of pass 999 count toward the limit. If there are none, the limit
                // lookup is skipped.
                if (countNew > 0) {
                    int[] invCount = getMaxInventarCount(abiStammPKey.getMandant().trim());
                    // The check only applies when the lookup returns exactly two values, read here
                    // as current count and maximum. Example: 95 existing plus 10 new against a
                    // maximum of 100 fails, because 105 > 100.
                    if (invCount.length == 2
                            && invCount[0] + countNew > invCount[1]) {
                        throw new Exception("Maximale Anzahl Inventare (" + invCount[1] + ") erreicht.");
                    }
                }
            }
            if (req.token.isContentEmpty()) {
                // Überprüfen auf Ergebnissätze mit 
                // existierenden Inventarsätzen
                List<String> invList = new ArrayList<>();
                DtaInvPKey dtaInvPKey = new DtaInvPKey();
                // The left join with "not i.nummer is null" keeps only finished new rows whose
                // number already exists in the inventory.
                ResultSet rs = sql.executeQuery("select " + dtaInvPKey.getSelectString("i")
                        + " from ergebnisliste e"
                        + " left join inventar i on e.mandant=i.mandant and e.nummer=i.nummer"
                        + " where " + abiStammPKey.getWhereString("e")
                        + " and e.gangnr='999' and e.chkfertig='X' and e.neu='X' and not i.nummer is null",
                        new Object[]{abiStammPKey});
                try {
                    while (rs.next()) {
                        dtaInvPKey.setContent(rs);
                        invList.add(dtaInvPKey.nummer.toString());
                        // Fertig- und Auswahlkennzeichen zurücksetzen
                        if (sql.executeUpdate("update ergebnisliste set chkfertig=' ', chkauswahl=' ' where "
                                + abiStammPKey.getWhereString()
                                + " and nummer=?",
                                new Object[]{abiStammPKey, dtaInvPKey.nummer}) == 0) {
                            throw new Exception("Fehler beim Beenden der Inventur.");
                        }
                        // Erfassungsinformation löschen
                        if (sql.executeUpdate("update ergebnisliste set gebaeude=?, etage=?, raum=?, menge=0, userid=?, zeitstempel=? where "
                                + abiStammPKey.getWhereString()
                                + " and gangnr='999'"
                                + " and nummer=?",
                                new Object[]{"", "", "", "", "", abiStammPKey, dtaInvPKey.nummer}) == 0) {
                            throw new Exception("Fehler beim Beenden der Inventur.");
                        }
                    }
                } finally {
                    sql.close(rs);
                }
                // Conflicting numbers are reported only after all of them have been reset, so they
                // are no longer selected or finished on the next run. The message lists at most
                // five numbers. Example: 8 conflicts show 5 numbers plus " und 3 weitere...".
                if (invList.size() > 0) {
                    // Inventare mit dieser Nummer vorhanden
                    StringBuffer sb = new StringBuffer();
                    if (invList.size() == 1) {
                        sb.append("Das neu erfasste Inventar "
                                + invList.get(0) + " ist bereits vorhanden.");
                    } else {
                        sb.append(invList.size());
                        sb.append(" neu erfasste Inventare sind bereits vorhanden:\n\n");
                        for (int i = 0; i < 5 && i < invList.size(); i++) {
                            sb.append(invList.get(i)).append("\n");
                        }
                        if (invList.size() > 5) {
                            sb.append(" und ").append(invList.size() - 5).append(" weitere...");
                        }
                    }
                    sb.append("\n");
                    throw new Exception(sb.toString());
                }
                // schauen, dass der Fremdschlüssel nicht doppelt vorkommt
                // in den Ergebnislisten
                rs = sql.executeQuery("select fremdschluessel, count(*)"
                        + " from ergebnisliste where "
                        + abiStammPKey.getWhereString()
                        + " and gangnr='999'"
                        + " and chkignore=' '"
                        + " and fremdschluessel<>? group by fremdschluessel",
                        new Object[]{abiStammPKey, B2Convert.fill("", 50)});
                try {
                    while (rs.next()) {
                        String fremdschluessel = rs.getString(1);
                        int count = rs.getInt(2);
                        // The first foreign key used more than once aborts the run. If its owning
                        // row can be found, the message names pass and number. Otherwise a generic
                        // message is thrown.
                        if (count > 1) {
                            DtaErgListePKey dtaElPKey = new DtaErgListePKey();
                            ResultSet rs2 = sql.executeQuery("select " + dtaElPKey.getSelectString()
                                    + " from ergebnisliste where "
                                    + abiStammPKey.getWhereString()
                                    + " and gangnr='999'"
                                    + " and chkignore=' '"
                                    + " and fremdschluessel=?",
                                    new Object[]{abiStammPKey, fremdschluessel});
                            try {
                                if (rs2.next()) {
                                    dtaElPKey.setContent(rs2);
                                    throw new Exception("Inventar " + dtaElPKey.gangnr.toString()
                                            + "/" + dtaElPKey.nummer.toString().trim()
                                            + ": Fremdschlüssel " + fremdschluessel.trim()
                                            + " wird mehrfach verwendet.");
                                }
                                throw new Exception("Fremdschlüssel " + fremdschluessel.trim()
                                        + " wird mehrfach verwendet.");
                            } finally {
                                sql.close(rs2);
                            }
                        }
                    }
                } finally {
                    sql.close(rs);
                }
                // schauen, dass der Fremdschlüssel nicht bereits in anderen
                // Inventarsätzen verwendet wird
                rs = sql.executeQuery("select i.nummer, i.fremdschluessel, count(*)"
                        + " from inventarfremd i join ergebnisliste e on i.mandant=e.mandant"
                        + " and i.fremdschluessel=e.fremdschluessel and e.gangnr='999' and chkignore=' '"
                        + " and i.nummer<>e.nummer where "
                        + abiStammPKey.getWhereString("e")
                        + " group by i.nummer, i.fremdschluessel",
                        new Object[]{abiStammPKey});
                try {
                    while (rs.next()) {
                        String fremdschluessel = rs.getString(2);
                        int count = rs.getInt(3);
                        if (count > 0) {
                            DtaErgListePKey dtaElPKey = new DtaErgListePKey();
                            ResultSet rs2 = sql.executeQuery("select " + dtaElPKey.getSelectString()
                                    + " from ergebnisliste where "
                                    + abiStammPKey.getWhereString()
                                    + " and gangnr='999'"
                                    + " and chkignore=' '"
                                    + " and fremdschluessel=?",
                                    new Object[]{abiStammPKey, fremdschluessel});
                            try {
                                if (rs2.next()) {
                                    dtaElPKey.setContent(rs2);
                                    throw new Exception("Inventar " + dtaElPKey.gangnr.toString()
                                            + "/" + dtaElPKey.nummer.toString().trim()
                                            + ": Fremdschlüssel " + fremdschluessel.trim()
                                            + " wird mehrfach verwendet.");
                                }
                                throw new Exception("Fremdschlüssel " + fremdschluessel.trim()
                                        + " wird mehrfach verwendet.");
                            } finally {
                                sql.close(rs2);
                            }
                        }
                    }
                } finally {
                    sql.close(rs);
                }
            }
            // Nachbemerkungen
            Map<String, String> nachbemerkungenMap = getNachBemerkungen(abiStammPKey,
                    B2Convert.fill(req.token.toString(), 30));
            // User holen
            User user = getUser(abiStammPKey.manHH.mandant.toString().trim(), userID);
            // OK, die Kontrollen und Infos sind durchlaufen,
            // Inventare können jetzt übernommen werden
            DtaErgListe dtaEl = new DtaErgListe();
            // Only selected, not ignored rows are taken over. Rows of every pass are included and
            // processed in nummer, gangnr order.
            ResultSet rs = sql.executeQuery("select " + dtaEl.getSelectString()
                    + " from ergebnisliste where "
                    + abiStammPKey.getWhereString()
                    + " and chkauswahl='X' and chkignore=' ' and nummer>? order by nummer, gangnr",
                    new Object[]{abiStammPKey, B2Convert.fill(req.token.toString(), 30)});
            try {
                int inventarCount = 0;
                // At most 50 rows are taken over per call, and the caller resumes with the
                // returned token. The counter is only incremented after rs.next() has moved to a
                // row.
                while (rs.next() && inventarCount++ < 50) {
                    dtaEl.setContent(rs);
                    // benötigte Tmp-Datensätze holen
                    DtaInvTmp dtaInvTmp = new DtaInvTmp();
                    dtaInvTmp.pKey.gangkey.abikey.copyFrom(dtaEl.pKey.abikey);
                    dtaInvTmp.pKey.gangkey.gangnr.copyFrom(dtaEl.pKey.gangnr);
                    dtaInvTmp.pKey.nummer.copyFrom(dtaEl.pKey.nummer);
                    ResultSet rsInvTmp = sql.executeQuery("select " + dtaInvTmp.data.getSelectString()
                            + " from inventartmp where "
                            + dtaInvTmp.pKey.getWhereString(),
                            new Object[]{dtaInvTmp.pKey});
                    try {
                        // benötigten Inventar-Datensatz holen
                        DtaInv dtaInv = new DtaInv();
                        dtaInv.pKey.manHH.copyFrom(dtaEl.pKey.abikey.manHH);
                        dtaInv.pKey.nummer.copyFrom(dtaEl.pKey.nummer);
                        ResultSet rsInv = sql.executeQuery("select " + dtaInv.data.getSelectString()
                                + " from inventar_view where "
                                + dtaInv.pKey.getWhereString(),
                                new Object[]{dtaInv.pKey});
                        try {
                            // neuen Inventarsatz aufbauen
                            DtaInv dtaInvNew = new DtaInv();
                            dtaInvNew.pKey.manHH.copyFrom(dtaEl.pKey.abikey.manHH);
                            dtaInvNew.pKey.nummer.copyFrom(dtaEl.pKey.nummer);
                            // A missing tmp row leaves dtaInvTmp empty. In that case the type,
                            // text and free item fields below are not copied, and the photo step
                            // is skipped.
                            boolean hasInvTmp = rsInvTmp.next();
                            if (hasInvTmp) {
                                dtaInvTmp.data.setContent(rsInvTmp);
                            }
                            boolean hasInvFotoTmp = false;
                            DtaInvFotoTmp dtaInvFotoTmp = new DtaInvFotoTmp();
                            dtaInvFotoTmp.pKey.copyFrom(dtaInvTmp.pKey);
                            ResultSet rsInvFotoTmp = sql.executeQuery("select " + dtaInvFotoTmp.data.getSelectString()
                                    + " from inventarfototmp where "
                                    + dtaInvFotoTmp.pKey.getWhereString(),
                                    new Object[]{dtaInvFotoTmp.pKey});
                            // ein leeres Tmp-Foto gilt als nicht vorhanden
                            try {
                                hasInvFotoTmp = rsInvFotoTmp.next();
                                if (hasInvFotoTmp) {
                                    byte[] invFotoTmpDaten = rsInvFotoTmp.getBytes(1);
                                    // A photo row with zero bytes is treated like no tmp photo at
                                    // all.
                                    if (invFotoTmpDaten.length > 0) {
                                        dtaInvFotoTmp.data.daten.setByteContent(invFotoTmpDaten);
                                    } else {
                                        hasInvFotoTmp = false;
                                    }
                                }
                            } finally {
                                sql.close(rsInvFotoTmp);
                            }

                            boolean hasInv = rsInv.next();
                            if (hasInv) {
                                dtaInv.data.setContent(rsInv);
                                // When an inventory row exists, it is the starting point, and only
                                // the fields set below are overwritten. Otherwise the new row
                                // starts empty apart from the key.
                                dtaInvNew.data.copyFrom(dtaInv.data);
                            }

                            // jetzt die Infos aus dem Ergebnissatz eintragen
                            // Mandant und Nummer stehen schon im PKey
                            // das Abgangskennzeichen zuerst eintragen
                            dtaInvNew.data.kzAbgang.copyFrom(dtaEl.data.chkabgang);

                            if (!dtaEl.data.chkabgang.toString().equals("U")) {
                                // der Fremdschlüssel, sofern nicht unbekannt
                                dtaInvNew.data.fremdschluessel.copyFrom(dtaEl.data.fremdschluessel);

                                if (dtaEl.data.chkabgang.toString().equals("A")) {
                                    // Soll-Position holen, wenn kein Gebäude erfasst ist
                                    if (dtaEl.data.gebaeude.isContentEmpty()) {
                                        DtaErgListe dtaElSoll = new DtaErgListe();
                                        dtaElSoll.copyFrom(dtaEl);
                                        dtaElSoll.pKey.gangnr.setContent("000");
                                        ResultSet rsSoll = sql.executeQuery("select " + dtaElSoll.getSelectString()
                                                + " from ergebnisliste where "
                                                + dtaElSoll.pKey.getWhereString(),
                                                new Object[]{dtaElSoll.pKey});
                                        try {
                                            if (rsSoll.next()) {
                                                dtaElSoll.setContent(rsSoll);
                                                dtaEl.data.gebaeude.copyFrom(dtaElSoll.data.gebaeude);
                                                dtaEl.data.etage.copyFrom(dtaElSoll.data.etage);
                                                dtaEl.data.raum.copyFrom(dtaElSoll.data.raum);
                                            }
                                        } finally {
                                            sql.close(rsSoll);
                                        }
                                    }
                                    // Abgang durch Inventur
                                    // Datum und Grund aus den Tmp-Daten, sonst
                                    // Standardwerte
                                    dtaInvNew.data.datumAbgang.setContent(
                                            new SimpleDateFormat("yyyyMMdd").format(new Date()));
                                    if (dtaInvTmp.data.grundabgang.isContentEmpty()) {
                                        dtaInvNew.data.grundabgang.setContent("Abgang durch Inventur "
                                                + dtaEl.pKey.abikey.abinummer.toString());
                                    } else {
                                        dtaInvNew.data.grundabgang.copyFrom(dtaInvTmp.data.grundabgang);
                                        if (!dtaInvTmp.data.datumAbgang.isContentEmpty()) {
                                            dtaInvNew.data.datumAbgang.copyFrom(dtaInvTmp.data.datumAbgang);
                                        }
                                    }
                                } else if (dtaEl.data.chkabgang.isContentEmpty()) {
                                    dtaInvNew.data.datumAbgang.setContent("");
                                    dtaInvNew.data.grundabgang.setContent("");
                                } else {
                                    dtaInvNew.data.datumAbgang.setContent("");
                                    dtaInvNew.data.grundabgang.copyFrom(dtaInvTmp.data.grundabgang);
                                }

                                // Gebäude, Etage, Raum
                                dtaInvNew.data.gebaeude.copyFrom(dtaEl.data.gebaeude);
                                dtaInvNew.data.etage.copyFrom(dtaEl.data.etage);
                                dtaInvNew.data.raum.copyFrom(dtaEl.data.raum);

                                // For a disposal, quantity and unit keep the values of the
                                // existing row.
                                if (!dtaEl.data.chkabgang.toString().equals("A")) {
                                    // Menge und Einheit
                                    dtaInvNew.data.menge.copyFrom(dtaEl.data.menge);
                                    dtaInvNew.data.einheit.copyFrom(dtaEl.data.einheit);
                                }

                                if (hasInvTmp) {
                                    // Haupttyp
                                    dtaInvNew.data.hauptTyp.copyFrom(dtaInvTmp.data.hauptTyp);
                                    // Untertyp
                                    dtaInvNew.data.unterTyp.copyFrom(dtaInvTmp.data.unterTyp);
                                    // Organisationseinheit
                                    dtaInvNew.data.orgEinheit.copyFrom(dtaInvTmp.data.orgEinheit);
                                    // Bereich
                                    dtaInvNew.data.bereich.copyFrom(dtaInvTmp.data.bereich);
                                    // inventarmuster
                                    dtaInvNew.data.invMuster.copyFrom(dtaInvTmp.data.invMuster);
                                    // Bezeichnung und Beschreibung
                                    dtaInvNew.data.bez.copyFrom(dtaInvTmp.data.bez);
                                    dtaInvNew.data.beschreib.copyFrom(dtaInvTmp.data.beschreib);
                                    // Datum Zugang
                                    dtaInvNew.data.datumZugang.copyFrom(dtaInvTmp.data.datumZugang);
                                    // NOA/AnlBu
                                    dtaInvNew.data.noaAnlBu.copyFrom(dtaInvTmp.data.noaAnlBu);
                                    // Applikation-ID
                                    dtaInvNew.data.applid.copyFrom(dtaInvTmp.data.applid);
                                    // Anlagenkey
                                    dtaInvNew.data.anlkey.copyFrom(dtaInvTmp.data.anlkey);
                                    // Batch-Nummer
                                    dtaInvNew.data.batchnum.copyFrom(dtaInvTmp.data.batchnum);
                                    // ISKOPPELNUMMER 
                                    dtaInvNew.data.iskoppelnummer.copyFrom(dtaInvTmp.data.iskoppelnummer);

                                    // freie Items
                                    // erst mal das Muster holen
                                    Map<String, FreeItem> fiMap = getFiMap(dtaInvNew.pKey.manHH,
                                            dtaInvNew.data.hauptTyp,
                                            dtaInvNew.data.unterTyp, null);
                                    // dann die Werte des Inventarsatzes
                                    FreeItem.xmlStringToFreeItems(
                                            dtaInvNew.data.freeItemsData.toString(), fiMap);
                                    // und jetzt die Werte aus den Tmp-Daten
                                    Map<String, FreeItem> fiTmpMap = B2Utils.deepCopyMap(fiMap);
                                    FreeItem.xmlStringToFreeItems(
                                            dtaInvTmp.data.freeItemsData.toString(), fiTmpMap);
                                    // Tmp-Werte übernehmen
                                    for (FreeItem fiTmp : fiTmpMap.values()) {
                                        FreeItem fi = fiMap.get(fiTmp.getName());
                                        fi.setStringValue(fiTmp.getStringValue());
                                    }
                                    Map<String, DtaRubrik> rubrikMap = getRubrikMap(dtaInvNew.pKey.manHH);
                                    dtaInvNew.data.freeItemsData.setContent(
                                            FreeItem.freeItemsToXMLString(fiMap, rubrikMap));
                                    // with-Foto-Kennzeichen
                                    dtaInvNew.data.withFoto.setContent(hasInvFotoTmp);
                                }
                            }
                            // ist nun geklärt, wie sich der Inventarsatz zusammensetzt
                            // muss noch das Datum der letzten Inventur eingefügt werden
                            dtaInvNew.data.datumLetzteInventur.setContent(
                                    new SimpleDateFormat("yyyyMMdd").format(new Date()));
                            // jetzt Formel- und Suchfelder aktualisieren
                            updateFormelFelder(user, dtaInvNew.pKey, dtaInvNew.data, null, true);
                            updateSuchFelder(dtaInvNew.pKey, dtaInvNew.data);
                            // Datenbankfeldname des Fremdschlüssels zurücksetzen
                            dtaInvNew.data.fremdschluessel.setDbFieldName(null);
                            // einfügen oder updaten
                            if (hasInv) {
                                // Status geändert?
                                if (!dtaInv.data.kzAbgang.isContentEqual(dtaInvNew.data.kzAbgang)) {
                                    // neues Status-Datum
                                    dtaInvNew.data.datumStatusAenderung.setContent(
                                            new SimpleDateFormat("yyyyMMdd").format(new Date())
                                    );
                                    // neue StatusUserID
                                    dtaInvNew.data.useridStatusAenderung.fromExternalString(user.getUserid());  // hier wird nun die UserID des Anwenders eingetragen
                                }

                                // History is written only when exactly one row was updated. The
                                // foreign key is stored in any case.
                                if (sql.executeUpdate("update inventar set "
                                        + dtaInvNew.data.getUpdateString()
                                        + " where " + dtaInvNew.pKey.getWhereString(),
                                        new Object[]{dtaInvNew.data, dtaInvNew.pKey}) == 1) {
                                    // Historie
                                    writeHistorie("IUPI", null,
                                            dtaInvNew.pKey, dtaInvNew.data, dtaInv.data, user,
                                            "Inventur " + dtaEl.pKey.abikey.abinummer.toString(),
                                            dtaEl.data.zaehlbemerkung1.toString(),
                                            dtaEl.data.zaehlbemerkung2.toString(),
                                            nachbemerkungenMap.get(dtaEl.pKey.nummer.toString().trim()));
                                }
                                // Fremdschlüssel eintragen
                                insertOrUpdateFremdschluessel("IUPD", dtaInvNew.pKey, dtaInvNew.data);
                            } else {
                                // das "Datum Erfassung" bekommt das heutige Datum, wenn es ein neuer Satz ist
                                dtaInvNew.data.datumErfassung.setContent(
                                        new SimpleDateFormat("yyyyMMdd").format(new Date()));

                                // History is written only when the insert affected exactly one
                                // row.
                                if (sql.executeUpdate("insert into inventar "
                                        + dtaInvNew.getInsertString(),
                                        new Object[]{dtaInvNew}) == 1) {
                                    // Historie
                                    writeHistorie("IWRI", null,
                                            dtaInvNew.pKey, dtaInvNew.data, null, user,
                                            "Inventur " + dtaEl.pKey.abikey.abinummer.toString(),
                                            dtaEl.data.zaehlbemerkung1.toString(),
                                            dtaEl.data.zaehlbemerkung2.toString(),
                                            nachbemerkungenMap.get(dtaEl.pKey.nummer.toString().trim()));
                                }
                                // Fremdschlüssel eintragen
                                insertOrUpdateFremdschluessel("IWRT", dtaInvNew.pKey, dtaInvNew.data);
                            }
                            // jetzt noch die Fotos übernehmen
                            if (hasInvTmp) {
                                // vorhandenes Foto holen
                                DtaInvFoto dtaInvFoto = new DtaInvFoto();
                                dtaInvFoto.pKey.manHH.copyFrom(dtaEl.pKey.abikey.manHH);
                                dtaInvFoto.pKey.nummer.copyFrom(dtaEl.pKey.nummer);
                                ResultSet rsInvFoto = sql.executeQuery("select " + dtaInvFoto.data.getSelectString()
                                        + " from inventarfoto where "
                                        + dtaInvFoto.pKey.getWhereString(),
                                        new Object[]{dtaInvFoto.pKey});
                                // The cursor is advanced before the try block, so the result set
                                // is still closed if the code below fails.
                                boolean hasInvFoto = rsInvFoto.next();
                                try {
                                    DtaInvFoto dtaInvFotoNew = new DtaInvFoto();
                                    dtaInvFotoNew.pKey.manHH.copyFrom(dtaEl.pKey.abikey.manHH);
                                    dtaInvFotoNew.pKey.nummer.copyFrom(dtaEl.pKey.nummer);

                                    if (hasInvFoto) {
                                        byte[] daten = rsInvFoto.getBytes(1);
                                        dtaInvFoto.data.daten.setByteContent(daten);
                                        dtaInvFotoNew.data.copyFrom(dtaInvFoto.data);
                                        // ein leeres Foto gilt als nicht vorhanden
                                        hasInvFoto = daten != null && daten.length > 0;
                                    }

                                    // With status "U", the tmp photo is not copied over. It still
                                    // controls the update, delete or insert decision below.
                                    if (!dtaEl.data.chkabgang.toString().equals("U")
                                            && hasInvFotoTmp) {
                                        dtaInvFotoNew.data.copyFrom(dtaInvFotoTmp.data);
                                    }
                                    // With both photos present, the stored one is updated. With
                                    // only the stored one, it is deleted. With only the tmp photo,
                                    // it is inserted. With neither, nothing happens.
                                    if (hasInvFoto && hasInvFotoTmp) {
                                        // update
                                        sql.executeUpdate("update inventarfoto set "
                                                + dtaInvFotoNew.data.getUpdateString()
                                                + " where " + dtaInvFotoNew.pKey.getWhereString(),
                                                new Object[]{dtaInvFotoNew.data.daten.getByteContent(), dtaInvFotoNew.pKey});
                                        // Historie
                                        writeHistorie("FERT", dtaInvFotoNew.pKey, userID,
                                                "Foto wurde geändert.");
                                    } else if (hasInvFoto) {
                                        // Foto löschen
                                        sql.executeUpdate("delete from inventarfoto where "
                                                + dtaInvFotoNew.pKey.getWhereString(),
                                                new Object[]{dtaInvFotoNew.pKey});
                                        // Historie
                                        writeHistorie("FERT", dtaInvFotoNew.pKey, userID,
                                                "Foto wurde gelöscht.");
                                    } else if (hasInvFotoTmp) {
                                        // insert
                                        sql.executeUpdate("insert into inventarfoto "
                                                + dtaInvFotoNew.getInsertString(),
                                                new Object[]{dtaInvFotoNew.pKey, dtaInvFotoNew.data.daten.getByteContent()});
                                        // Historie
                                        writeHistorie("FERT", dtaInvFotoNew.pKey, userID,
                                                "Foto wurde eingefügt.");
                                    }
                                } finally {
                                    sql.close(rsInvFoto);
                                }
                            }
                        } finally {
                            sql.close(rsInv);
                        }
                    } finally {
                        sql.close(rsInvTmp);
                    }

                }
                // The number of the last row loaded becomes the resume token. The next call
                // selects only rows with nummer greater than it, in nummer order, so the batches
                // move forward through the list.
                resp.token.setContent(dtaEl.pKey.nummer.toString());
                // The count is 1 while this call took over at least one row, and 0 once a call
                // finds nothing left. The caller can loop until it sees 0.
                resp.count.setContent(inventarCount > 0 ? 1 : 0);
                ((DtaCountData) resp.getZeile(0)).count.setContent(inventarCount);
                // Completion is only journaled by the call that finds no rows left. That is the
                // call after the last non-empty batch.
                if (resp.count.getContent() == 0) {
                    // Ist vollständig fertiggestellt
                    journalWorker.add("ABISTAT", "ENDE", abiStammPKey.getMandant(),
                            abiStammPKey.getBucKr(), userID,
                            0, "Inventur "
                            + abiStammPKey.abinummer.toString().trim()
                            + " ist fertiggestellt.");
                }
            } finally {
                // The rows, the timer and every nested result set are released even when a check
                // or a write throws midway.
                sql.close(rs);
            }
        } finally {
            B2Protocol.getInstance().stopTimer(Level.SEVERE, "writeergebnisse");
        }
    }

}
