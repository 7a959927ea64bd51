package de.ixnovo.Kai;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Application extends AbstractApplication implements B3MessageListener {

	public static final String ZAEHLLISTE_CACHENAME = ZaehllisteCache.class.getSimpleName();

	private AbstractSql sql;

	private JournalWorker journalWorker;

    /**
     * Prüft, ob ein Inventar zur Inventur gehört oder nicht.
     * Dabei werden für Muster-Sachpläne die Muster-Felder berechnet.
     * @param user User-Objekt zur Fehlerreporting
     * @param dtaAbiBereich Bereich, der den Formeleintrag beinhaltet
     * @param dtaInv Inventar, das geprüft werden soll
     * @return <code>true</code>, wenn das Inventar zur Inventur gehört, sonst <code>false</code>
     * @throws Exception bei Fehler
     */
    private boolean isPartOfInventur(User user, DtaAbiBereich dtaAbiBereich, DtaInv dtaInv) throws Exception {
        // Any failure during the calculation is rethrown with a prefix naming the Sachplan
        // formula, keeping the cause.
        try {
            // A temporary one-character text formula item holds the area formula; its result
            // decides membership.
            DtaFreeItem dfi = new DtaFreeItem();
            dfi.data.datatyp.fromExternalString("Text");
            dfi.data.len.setContent(1);
            dfi.data.kategorie.fromExternalString("Formel");

            dfi.data.formel.fromExternalString(dtaAbiBereich.data.formel.getContent().trim());
            FreeItem newFi = new FreeItem(dfi);

            // vorher cleanen
            cleanMusterData(dtaInv.pKey, dtaInv.data);

            // Formelfelder berechnen
            updateFormelFelder(user, dtaInv.pKey, dtaInv.data, newFi, true);

            // Musterfelder berechnen ("Muster" übernehmen)
            if (updateMusterFelder(dtaInv.pKey, dtaInv.data)) {
                // erneut, um Änderung in den Musterdaten mit einzubeziehen...
                updateFormelFelder(user, dtaInv.pKey, dtaInv.data, newFi, true);
            }

            // Only a result of "N" (case ignored) excludes the item; any other value, including an
            // empty one, counts as part of the inventory.
            return !newFi.getStringValue().equalsIgnoreCase("N");
        } catch (Exception e) {
            throw new Exception("Sachplan-Formel kann nicht berechnet werden: " + e.getMessage(), e);
        }
    }

	private void createZaehlliste(B3MessageQryRequest req, B3MessageQryResponse resp, String userID) throws Exception {
        DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey)req.sKey;
        // An empty token marks the first call of a paged run, so the start message is journaled
        // only once per run.
        if (req.token.isContentEmpty()) {
            journalWorker.add("ABISTAT", "STAR", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Inventur " + abiStammPKey.abinummer.toString().trim() + " wird gestartet.");
        }
        // 3 + 10 + 4 + 6 → 23
        String token = req.token.toString();
        String gangnr = token.substring(0, 3);
        String g = token.substring(3, 13);
        String e = token.substring(13, 17);
        // Fixed-width slices of the resume token: 3 chars gangnr, 10 gebaeude, 4 etage, 6 raum, 23
        // in total. An empty or shorter token makes substring throw, so the token must already be
        // padded to full width on the first call as well.
        String r = token.substring(17, 23);

        DtaRaumListe rl = new DtaRaumListe();
		DtaZaehlListe zl = new DtaZaehlListe();

		// suchen RaumListen ab Gang
        ResultSet rsRl = sql.executeQuery("select " + rl.getSelectString() + " from raumliste where " + abiStammPKey.getWhereString()
				+ " and (gangnr>? or (gangnr=? and (gebaeude>? or (gebaeude=? and (etage>? or (etage=? and raum>?))))))"
				+ " order by gangnr, gebaeude, etage, raum"
				, new Object[] { abiStammPKey,
				gangnr, gangnr, g, g, e, e, r});
		try {
			int standortCount = 0;
			// wir lesen 5 Standorte aus...
			while (rsRl.next() && standortCount < 5) {
				rl.setContent(rsRl);
				zl.pKey.gangkey.copyFrom(rl.pKey.gangkey);
				zl.data.sollgebaeude.copyFrom(rl.pKey.gebaeude);
				zl.data.solletage.copyFrom(rl.pKey.etage);
				zl.data.sollraum.copyFrom(rl.pKey.raum);

                // Also picks items with an empty etage for any floor of the building, and items
                // with an empty raum for any room of the floor, so such items land in the list of
                // every matching location.
                ResultSet rsInv = sql.executeQuery("select nummer, fremdschluessel, bezeichnung, menge, einheit, withfoto from inventar_view where mandant=? and haushalt=? and abinummer=?" +
                    " and gebaeude=? and (trim(coalesce(etage, ''))='' or (etage=? and (trim(coalesce(raum, ''))='' or raum=?)))" +
                    " order by gebaeude, etage, raum, nummer",
                    new Object[] {rl.pKey.gangkey.abikey, rl.pKey.gebaeude, rl.pKey.etage, rl.pKey.raum});
				try {
                    while (rsInv.next()) {
                        zl.pKey.nummer.fromExternalString(rsInv.getString("nummer"));
                        String fremdschluessel = rsInv.getString("fremdschluessel");
                        // A null fremdschluessel is stored as an empty string instead of passing
                        // null into the field.
                        if (fremdschluessel == null) {
                            zl.data.fremdschluessel.fromExternalString("");
                        } else {
                            zl.data.fremdschluessel.fromExternalString(fremdschluessel);
                        }
                        zl.data.bezeichnung.fromExternalString(rsInv.getString("bezeichnung"));
                        zl.data.sollmenge.setContent(rsInv.getBigDecimal("menge"));
                        zl.data.einheit.setContent(rsInv.getString("einheit"));

                        String withFoto = rsInv.getString("withfoto");
                        zl.data.withFoto.setContent("X".equals(withFoto));

                        // A duplicate key means the item is already in the count list, for example
                        // from a repeated call or an item matched by several locations; it is
                        // skipped and only other SQL errors propagate.
                        try {
                            sql.executeUpdate("insert into zaehlliste " + zl.getInsertString(), new Object[] {zl});
                        } catch (SQLException sqle) {
                            if (!sql.isDuplicateKey(sqle)) {
                                throw sqle;
                            }
                        }
                    }
				}finally {
                    sql.close(rsInv);
				}
				standortCount++;
			}

			// The new token is built from the last location read. If no location was found, rl
			// still holds its initial content, and count 0 in the response tells the client that
			// the run is finished.
			resp.token.setContent(rl.pKey.gangkey.gangnr.toString()
					+ rl.pKey.gebaeude.toString()
					+ rl.pKey.etage.toString()
					+ rl.pKey.raum.toString());
            // count is 1 or 0 as the "more to come" flag, while the row-level count holds the
            // number of locations actually handled.
            resp.count.setContent(standortCount>0 ? 1 : 0);
            ((DtaCountData)resp.getZeile(0)).count.setContent(standortCount);
            incCacheVersion(((DtaAbiStammPKey) req.sKey).getMandant(), ZAEHLLISTE_CACHENAME, true);
            // Once no location is left, the run is complete and the "started" journal entry is
            // written.
            if (resp.count.getContent()==0) {
                journalWorker.add("ABISTAT", "STAR", abiStammPKey.getMandant(), abiStammPKey.getBucKr(), userID, 0, "Inventur " + abiStammPKey.abinummer.toString().trim() + " ist gestartet.");
            }
		} finally {
			sql.close(rsRl);
		}
	}

    /**
     * Prüft, ob die Zählergebnisse den Sollergebnissen entspricht.
     * @param dtaElZaehl Zählergebnis
     * @param dtaElSoll Sollergebnis
     * @return wahr, wenn beide Datensätze hinsichtlich Ort, Bezeichnung und Menge übereinstimmen.
     * @throws Exception
     */
    private boolean isZaehlEqualSoll(DtaErgListe dtaElZaehl, DtaErgListe dtaElSoll) throws Exception {
        // A row flagged as neu on either side never counts as equal, even if all other fields
        // match.
        return  dtaElSoll.data.neu.isContentEmpty() &&
                dtaElZaehl.data.neu.isContentEmpty() &&
                dtaElZaehl.data.bezeichnung.isContentEqual(dtaElSoll.data.bezeichnung) &&
                dtaElZaehl.data.gebaeude.isContentEqual(dtaElSoll.data.gebaeude) &&
                dtaElZaehl.data.etage.isContentEqual(dtaElSoll.data.etage) &&
                dtaElZaehl.data.raum.isContentEqual(dtaElSoll.data.raum) &&
                dtaElZaehl.data.menge.isContentEqual(dtaElSoll.data.menge) &&
                dtaElZaehl.data.einheit.isContentEqual(dtaElSoll.data.einheit);
    }

    /**
     * Transferiert die Soll- und Ist-Daten als SollIstSatz in die Ergebnisliste
     * @param user
     * @param dtaElSoll Das Kennzeichen "chkignore" wird gesetzt, wenn Abinummer oder Haushalt des Inventars abweichen, ein Abgang vorliegt oder kein Inventar vorhanden ist
     * @param dtaElIst
     * @param dtaElFertig
     * @param dtaInv
     */
    private void insertSollIstSatz(User user, DtaErgListe dtaElSoll, DtaErgListe dtaElIst, DtaErgListe dtaElFertig, DtaInv dtaInv) throws Exception {
        // The target record is completed from the inventory item only when its quantity is zero,
        // which treats it as not yet filled.
        if (dtaElSoll != null) {
            if (dtaElSoll.data.menge.isContentZero()) {
                if (dtaInv != null) {
                    dtaElSoll.data.fremdschluessel.copyFrom(dtaInv.data.fremdschluessel);
                    dtaElSoll.data.bezeichnung.copyFrom(dtaInv.data.bez);
                    dtaElSoll.data.gebaeude.copyFrom(dtaInv.data.gebaeude);
                    dtaElSoll.data.etage.copyFrom(dtaInv.data.etage);
                    dtaElSoll.data.raum.copyFrom(dtaInv.data.raum);
                    dtaElSoll.data.menge.copyFrom(dtaInv.data.menge);
                    dtaElSoll.data.einheit.copyFrom(dtaInv.data.einheit);

                    // A different abinummer means the item belongs to another inventory, so the
                    // result must be checked by hand and cannot be taken over as finished.
                    if (!dtaInv.data.abinummer.isContentEqual(dtaElSoll.pKey.abikey.abinummer)) {
                        // Fehler soll_ist muss geprüft werden
                        dtaElSoll.data.chkignore.setContent("X");

                        // Istergebnis wird nicht als fertig übernommen
                        dtaElFertig = null;
                    }
                    if (!dtaInv.data.kzAbgang.isContentEmpty()) {
                        // Abgangskennzeichen übernehmen
                        dtaElSoll.data.chkabgang.copyFrom(dtaInv.data.kzAbgang);
                        dtaElSoll.data.chkignore.setContent("X");
                    }
                    // A different budget also marks the record for manual checking; origbuckr is
                    // spread to all count rows of this number except gangnr 000 and 999.
                    if (!dtaInv.pKey.manHH.haushalt.isContentEqual(dtaElSoll.pKey.abikey.manHH.haushalt)) {
                        dtaElSoll.data.origbuckr.copyFrom(dtaInv.pKey.manHH.haushalt);
                        // Ignorekennzeichen setzen
                        dtaElSoll.data.chkignore.setContent("X");

                        // setzen des Original-Haushalts in allen anderen Zählergebnissen zu dieser Nummer
                        sql.executeUpdate("update ergebnisliste set origbuckr=? where mandant=? and haushalt=? and abinummer=? and nummer=? and gangnr<>'000' and gangnr<>'999'",
                                new Object[]{dtaInv.pKey.manHH.haushalt, dtaElSoll.pKey.abikey, dtaElSoll.pKey.nummer});

                        // Istergebnis wird nicht als fertig übernommen
                        dtaElFertig = null;
                    }
                } else {
                    // Without an inventory item the target cannot be filled, so the description
                    // marks the count result as ambiguous.
                    if (dtaElSoll.data.bezeichnung.isContentEmpty()) {
                        dtaElSoll.data.bezeichnung.fromExternalString("Zählergebnis nicht eindeutig");
                    }
                    if (dtaElSoll.data.menge.isContentZero()) {
                        // The count rows of this number that are not new are marked to be ignored,
                        // again leaving out gangnr 000 and 999.
                        sql.executeUpdate("update ergebnisliste set chkignore='X' where mandant=? and haushalt=? and abinummer=? and nummer=? and gangnr<>'000' and gangnr<>'999' and neu<>'X'",
                            new Object[] {dtaElSoll.pKey.abikey, dtaElSoll.pKey.nummer});
                    }
                    dtaElSoll.data.chkignore.setContent("X");
                }
            }

            // Insert first and update on a duplicate key, so repeated calls overwrite the record.
            // Any other SQL error is swallowed here and not raised.
            try {
                sql.executeUpdate("insert into ergebnisliste " + dtaElSoll.getInsertString(), new Object[] {dtaElSoll});
            } catch (SQLException sqle) {
                if (sql.isDuplicateKey(sqle)) {
                    // den Satz einfach aktualisieren
                    sql.executeUpdate("update ergebnisliste set " + dtaElSoll.data.getUpdateString() + " where "
                        + dtaElSoll.pKey.getWhereString(), new Object[]{dtaElSoll.data, dtaElSoll.pKey});
                }
            }
        }

        /**
         * Prüfen des Ist-Satzes durch alle Bearbeitungsschritte
         */
        if (dtaElFertig != null) {
            // The finished record is only accepted if the data collected in inventartmp for this
            // gang and number passes formula calculation and validation.
            DtaInvTmp dtaInvTmp = new DtaInvTmp();
            dtaInvTmp.pKey.gangkey.abikey.copyFrom(dtaElFertig.pKey.abikey);
            dtaInvTmp.pKey.gangkey.gangnr.copyFrom(dtaElFertig.pKey.gangnr);
            dtaInvTmp.pKey.nummer.copyFrom(dtaElFertig.pKey.nummer);

            ResultSet rsInvTmp = sql.executeQuery("select " + dtaInvTmp.getSelectString()
                    + " from inventartmp where " + dtaInvTmp.pKey.getWhereString(), new Object[] {dtaInvTmp.pKey});
            try {
                if (rsInvTmp.next()) {
                    dtaInvTmp.setContent(rsInvTmp);

                    // und nun der eigentliche Check

                    DtaInv dtaInvNew = new DtaInv();
                    dtaInvNew.pKey.manHH.copyFrom(dtaInvTmp.pKey.gangkey.abikey.manHH);
                    dtaInvNew.pKey.nummer.copyFrom(dtaInvTmp.pKey.nummer);
                    dtaInvNew.data.copyFrom(dtaInvTmp.data);
                    updateFormelFelder(user, dtaInvNew.pKey, dtaInvNew.data, null, true);

                    // wir schicken ein bissel was mit...
                    DtaInvPKey oldInvKey = dtaElFertig.data.neu.isContentEmpty() ? dtaInv.pKey : null;
                    DtaInvData oldInvData = dtaElFertig.data.neu.isContentEmpty() ? dtaInv.data : null;

                    if (!validateInvData(user, dtaInvNew.pKey, dtaInvNew.data, oldInvKey, oldInvData, dtaElFertig.data.neu.isContentEmpty() ? "IUPN" : "IWRN", false)) {
                        // bei Fehlern wird der Ergebnis-Satz nicht als fertig übernommen
                        dtaElFertig = null;
                    }
                }
            } finally {
                sql.close(rsInvTmp);
            }
        }

        if (dtaElFertig != null) {
            // The where clause is built from dtaElIst's key but bound with dtaElFertig's key, so
            // both keys must have the same structure.
            sql.executeUpdate("update ergebnisliste set chkauswahl='X' where " + dtaElIst.pKey.getWhereString(), new Object[] {dtaElFertig.pKey});

            dtaElIst.data.bezeichnung.copyFrom(dtaElFertig.data.bezeichnung);
            dtaElIst.data.gebaeude.copyFrom(dtaElFertig.data.gebaeude);
            dtaElIst.data.etage.copyFrom(dtaElFertig.data.etage);
            dtaElIst.data.raum.copyFrom(dtaElFertig.data.raum);
            dtaElIst.data.menge.copyFrom(dtaElFertig.data.menge);
            dtaElIst.data.einheit.copyFrom(dtaElFertig.data.einheit);
            // The timestamp is stored as epoch milliseconds in text form.
            dtaElIst.data.zeitstempel.setContent("" + new Date().getTime());
            dtaElIst.data.fremdschluessel.copyFrom(dtaElFertig.data.fremdschluessel);
            dtaElIst.data.userid.fromExternalString(user.getUserid());
            dtaElIst.data.chkfertig.setContent("X");
            // Abgang and ignore flags are cleared because an accepted actual result replaces any
            // earlier check state.
            dtaElIst.data.chkabgang.setContent(" ");
            dtaElIst.data.chkignore.setContent(" ");
        }
        if (dtaElIst != null) {
            try {
                sql.executeUpdate("insert into ergebnisliste " + dtaElIst.getInsertString(), new Object[] {dtaElIst});
            } catch (SQLException sqle) {
                if (sql.isDuplicateKey(sqle)) {
                    // den Satz einfach aktualisieren
                    sql.executeUpdate("update ergebnisliste set " + dtaElIst.data.getUpdateString() + " where "
                            + dtaElIst.pKey.getWhereString(), new Object[]{dtaElIst.data, dtaElIst.pKey});
                }
            }
        }
    }

}
