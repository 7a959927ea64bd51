package de.ixnovo.Kai.client.abi;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.print.layouts.LayoutErgListeClient;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.javaPrint.output.Preview;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import org.springframework.stereotype.Component;

@Component
public class CtrlAbi extends SubCtrl {

    /**
     * The grouping pattern adds thousands separators from the default locale. For example, 1234567
     * is shown as "1,234,567" in an English locale.
     */
    private static DecimalFormat INT_12 = new DecimalFormat("###,###,###,##0");

    public boolean showGang(ContextAbiStatistik context) {
        return context.anzGang.size() > 0;
    }
    public boolean showGesamt(ContextAbiStatistik context) {
        return context.anzGesamt.size() > 0;
    }
    public Integer getLaengeGang(ContextAbiStatistik context) {
        return context.anzGang.size();
    }
    public Integer getLaengeGesamt(ContextAbiStatistik context) {
        return context.anzGesamt.size();
    }
    public String getTextAllg(ContextAbiStatistik context) {
        return context.anzAllg.getText();
    }
    public String getTextGang(ContextAbiStatistik context, Integer idx) {
        return context.anzGang.get(idx).getText();
    }
    public String getTextGesamt(ContextAbiStatistik context, Integer idx) {
        return context.anzGesamt.get(idx).getText();
    }
    public String getAnzahlAllg(ContextAbiStatistik context) {

        return INT_12.format(context.anzAllg.getAnzahl());

    }
    public String getAnzahlGang(ContextAbiStatistik context, Integer idx) {
        return INT_12.format(context.anzGang.get(idx).getAnzahl());
    }
    public String getAnzahlGesamt(ContextAbiStatistik context, Integer idx) {
        return INT_12.format(context.anzGesamt.get(idx).getAnzahl());
    }
    public ImageIcon showFoto(ContextFotoShow context) {
        // With no photo data, or an empty array, an empty icon is returned instead of building the
        // image from the bytes.
        if (context.invFotoFileData == null || context.invFotoFileData.length == 0) {
            return new ImageIcon();
        } else {
            return new ImageIcon(context.invFotoFileData);
        }
    }

    public static void druckeErgebnisliste(B2ProgressBar sender, Object[] params) throws Exception {
        Map<String,DtaErgListeSKey01> mapHeads = (Map<String,DtaErgListeSKey01>)params[0];
        DtaAbiStamm abiStamm = (DtaAbiStamm)params[1];
        DtaErgListeSKey01 selectedItem = (DtaErgListeSKey01)params[2];
        boolean kurzListe = (Boolean)params[3];
        B2DataElementStringItem filter = (B2DataElementStringItem)params[4];
        boolean mitAenderungen = (Boolean)params[5];

        new Preview().execute(null, "Ergebnisliste Inventur " + abiStamm.pKey.abinummer.toString(), 1, 1, -1,
                new LayoutErgListeClient(
                        sender, mapHeads, abiStamm, selectedItem, kurzListe, filter, mitAenderungen
                )
        );
    }
    public static String changeInventurStatus(B2ProgressBar sender, Object[] params) {
        DialogController dc = DialogController.getInstance();

        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAbiStatusReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

        DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey)params[0];
        String opCode = (String)params[1];

        // The count request uses the first letter of the status code plus "CNT". For example,
        // "FERT" becomes "FCNT" and "OPEN" becomes "OCNT".
        String cntOpCode = opCode.substring(0,1) + "CNT";

        // Anzahl der zu verarbeitenden Sätze ermitteln, dann den Status blockweise umsetzen
        //
        req.sKey.copyFrom(abiStammPKey);
        int rc = dc.con.anfragen3("ABISTAT", cntOpCode, req, resp);
        if (rc == 0) {
            int recordCount = ((DtaCountData) resp.getZeile(0)).count.getContent();
            // With a count of zero no status request is sent at all, and rc stays 0, so the method
            // still reports success.
            if (recordCount > 0) {
                sender.setProgressRange(0, recordCount);
                int count = 0;
                rc = dc.con.anfragen3("ABISTAT", opCode, req, resp);
                // The server returns the status change in blocks. Each reply carries a token that
                // is copied into the next request to continue where the last block ended. The loop
                // ends on an error, on an empty block, or when the user cancels.
                while (rc == 0 && resp.count.getContent() > 0 && !sender.isCancelled()) {
                    count += ((DtaCountData) resp.getZeile(0)).count.getContent();
                    req.token.copyFrom(resp.token);
                    sender.setProgressValue(count);
                    rc = dc.con.anfragen3("ABISTAT", opCode, req, resp);
                }
            }
        }
        // bei einer Fertigmeldung die temporären Zählinformationen löschen
        //
        if (rc == 0 && !sender.isCancelled() && opCode.equals("FERT")) {
            req.sKey.copyFrom(abiStammPKey);
            rc = dc.con.anfragen3("ABISTAT", "DELZ", req, null);
            if (rc != 0) {
                throw new RuntimeException(dc.con.getMessage());
            }
        }
        if (rc == 0) {
            // A cancelled run counts as an error and throws, even when rc is 0. The status change
            // may then be only partly applied on the server.
            if (sender.isCancelled()) {
                if (opCode.equals("OPEN")) {
                    throw new RuntimeException("Eröffnen der Inventur " + abiStammPKey.abinummer.toString().trim() + " abgebrochen.");
                } else if (opCode.equals("STAR")) {
                    throw new RuntimeException("Starten der Inventur " + abiStammPKey.abinummer.toString().trim() + " abgebrochen.");
                } else if (opCode.equals("ENDE")) {
                    throw new RuntimeException("Beenden der Zählung der Inventur " + abiStammPKey.abinummer.toString().trim() + " abgebrochen.");
                } else if (opCode.equals("FERT")) {
                    throw new RuntimeException("Fertigstellen der Inventur " + abiStammPKey.abinummer.toString().trim() + " abgebrochen.");
                } else {
                    throw new RuntimeException("unbekannter Status: " + opCode);
                }
            }
            if (opCode.equals("OPEN")) {
                return "Inventur " + abiStammPKey.abinummer.toString().trim() + " eröffnet.";
            } else if (opCode.equals("STAR")) {
                return "Inventur " + abiStammPKey.abinummer.toString().trim() + " gestartet.";
            } else if (opCode.equals("ENDE")) {
                return "Zählung der Inventur " + abiStammPKey.abinummer.toString().trim() + " beendet.";
            } else if (opCode.equals("FERT")) {
                return "Inventur " + abiStammPKey.abinummer.toString().trim() + " fertiggestellt.";
            } else {
                return "?";
            }
        } else {
            // The error is shown in a modal dialog first and then thrown, so the caller still ends
            // the run with an exception.
            JOptionPane.showConfirmDialog(B2ProgressBar.getModalDialog(), dc.con.getMessage(), getInventurStatusCaption(opCode), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            throw new RuntimeException(dc.con.getMessage());
        }
    }

    private void processAuswahl(ContextNach context, final DtaErgListe clickedDta) {
        final String invNummer = clickedDta.pKey.nummer.getContent();
        // The result row has the key suffix "999". If no such row exists in the map, resultDta is
        // null and the copies below throw.
        final DtaErgListe resultDta = context.resultMap.get(invNummer + "999");
        // Selects every row of one inventory number whose key falls from "000" up to but not
        // including "999", so the Soll row and all Gang rows, but never the result row itself. The
        // map keys are the inventory number followed by a three-character Gang number.
        final SortedMap<String,DtaErgListe> m = context.resultMap.subMap(invNummer + "000", invNummer + "999");
        for (DtaErgListe dta : m.values()) {
            // Compared by reference, so only the clicked row keeps its selection mark. Every other
            // row in the block is cleared, which keeps at most one selection per inventory number.
            if (dta != clickedDta) {
                dta.data.chkauswahl.setContent(" ");
            }
        }

        resultDta.data.bezeichnung.copyFrom(clickedDta.data.bezeichnung);
        resultDta.data.gebaeude.copyFrom(clickedDta.data.gebaeude);
        resultDta.data.etage.copyFrom(clickedDta.data.etage);
        resultDta.data.raum.copyFrom(clickedDta.data.raum);
        resultDta.data.menge.copyFrom(clickedDta.data.menge);
        resultDta.data.einheit.copyFrom(clickedDta.data.einheit);
        resultDta.data.neu.copyFrom(clickedDta.data.neu);
        resultDta.data.zeitstempel.setContent((new Date().getTime()) + "");
        resultDta.data.userid.setContent(dc.user.getUserID());

        // die Fertigmeldung wird bei einer neuen Auswahl zurückgesetzt
        //
        resultDta.data.chkfertig.setContent(" ");

        // A quantity is present, there is no original booking and the row is not ignored, so
        // neither mark is set on the result.
        if (!clickedDta.data.menge.isContentZero() && clickedDta.data.origbuckr.isContentEmpty() && clickedDta.data.chkignore.isContentEmpty()) {
            // Menge vorhanden, keine ursprüngliche Buchung und nicht ignoriert: kein Abgang
            //
            resultDta.data.chkabgang.setContent(" ");
            resultDta.data.chkignore.setContent(" ");
        } else {
            // A Soll row is selected when the Gang number is "000". Its data is taken over, but
            // the result is marked as ignored.
            if (clickedDta.pKey.gangnr.toString().equals("000")) {
                // Auswahl aus dem Soll
                //
                resultDta.data.chkabgang.setContent(" ");
                resultDta.data.chkignore.setContent("X");
            } else {
                resultDta.data.chkabgang.copyFrom(clickedDta.data.chkabgang);
                resultDta.data.chkignore.setContent(" ");
            }
        }
        // The completed count is recalculated after every selection, and the context is marked as
        // changed so the change is saved.
        countFertig(context);
        context.changed = true;
    }
    private boolean processFertig(ContextNach context, final DtaErgListe resultDta) {
        if (!resultDta.data.chkfertig.isContentEmpty()) {
            final String invNummer = resultDta.pKey.nummer.getContent();
            // The bounds "001" to "998" leave out the Soll row "000" and the result row "999", so
            // only Gang rows are searched for the selection.
            final SortedMap<String, DtaErgListe> m = context.resultMap.subMap(invNummer + "001", invNummer + "998");
            for (DtaErgListe dta : m.values()) {
                if (!dta.data.chkauswahl.isContentEmpty() && dta.data.chkignore.isContentEmpty()) {
                    // ist für den ausgewählten Eintrag kein Abgang gesetzt,
                    // wird die Zählliste auf die neuen Werte aktualisiert
                    //
                    if (dta.data.chkabgang.isContentEmpty()) {
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
                        ((DtaZaehlListePKey) req.pKey).gangkey.abikey.copyFrom(dta.pKey.abikey);
                        ((DtaZaehlListePKey) req.pKey).gangkey.gangnr.copyFrom(dta.pKey.gangnr);
                        ((DtaZaehlListePKey) req.pKey).nummer.copyFrom(dta.pKey.nummer);

                        // hole den aktuellen Zählinhalt
                        //
                        int rc = dc.con.anfragen3("INVTMPGET", "IANI", req, resp);
                        // A return code of 2 is handled like 0 here, so the current count content
                        // is still merged and written back.
                        if (rc == 0 || rc == 2) {
                            // Zählinhalt mit den Zähldaten mischen
                            //
                            B3MessagePutRequest putreq = MessageFactory.newPutReq(MessageFactory.putInvTmpReq);
                            putreq.getPKeyZeile(0).copyFrom(req.pKey);
                            putreq.getDataZeile(0).copyFrom(resp.data);
                            // The operation code depends on whether the selected row is marked as
                            // new. An empty "neu" field sends "CHKI", otherwise "CHKN".
                            rc = dc.con.anfragen3("INVTMPPUT", dta.data.neu.isContentEmpty() ? "CHKI" : "CHKN", putreq, null);
                            if (rc == 0) {
                                resultDta.data.fremdschluessel.copyFrom(dta.data.fremdschluessel);
                            } else {
                                context.changed = true;
                                // On a failed server call the completion mark is removed again, so
                                // the row does not show as completed while the count list is not
                                // updated.
                                resultDta.data.chkfertig.setContent(" ");
                                context.getWindow().setStatusText(dc.con.getMessage());
                                return false;
                            }
                        } else {
                            context.changed = true;
                            resultDta.data.chkfertig.setContent(" ");
                            context.getWindow().setStatusText(dc.con.getMessage());
                            return false;
                        }
                    }
                    // Only the first selected, non-ignored Gang row is handled. Any later row
                    // stays untouched, even when no server update was needed.
                    break;
                }
            }
            resultDta.data.userid.setContent(dc.user.getUserID());
            resultDta.data.zeitstempel.setContent((new Date().getTime()) + "");
        }
        countFertig(context);
        context.changed = true;

        return true;
    }

    /**
     * Returns true only when there is at least one Gang row, no Gang row is selected, and all rows
     * match in their visible fields and in their temporary count content. Timestamp and user are
     * left out of the comparison.
     */
    private boolean checkGangEquality(List<DtaErgListe> dtaGangList) {
        if (dtaGangList.size() == 0) {
            return false;
        }
        DtaErgListe oldDta = null;
        for (DtaErgListe dta : dtaGangList) {
            // das Auswahlfeld muss leer sein
            //
            if (!dta.data.chkauswahl.isContentEmpty()) {
                return false;
            }
            // The first row is only kept as the reference. Every later row is compared with the
            // row before it, not with the first one, but equality still carries through the whole
            // list.
            if (oldDta == null) {
                oldDta = dta;
                continue;
            }
            // kein Vergleich auf zeitstempel und userid
            //
            if	(!dta.data.fremdschluessel.isContentEqual(oldDta.data.fremdschluessel) ||
                    !dta.data.origbuckr.isContentEqual(oldDta.data.origbuckr) ||
                    !dta.data.gebaeude.isContentEqual(oldDta.data.gebaeude) ||
                    !dta.data.etage.isContentEqual(oldDta.data.etage) ||
                    !dta.data.raum.isContentEqual(oldDta.data.raum) ||
                    !dta.data.menge.isContentEqual(oldDta.data.menge) ||
                    !dta.data.einheit.isContentEqual(oldDta.data.einheit) ||
                    !dta.data.chkabgang.isContentEqual(oldDta.data.chkabgang) ||
                    !dta.data.bezeichnung.isContentEqual(oldDta.data.bezeichnung) ||
                    !dta.data.zaehlbemerkung1.isContentEqual(oldDta.data.zaehlbemerkung1) ||
                    !dta.data.zaehlbemerkung2.isContentEqual(oldDta.data.zaehlbemerkung2) ||
                    !dta.data.nachbemerkung.isContentEqual(oldDta.data.nachbemerkung)
            ) {
                return false;
            }
            // wenn jetzt keine Abweichungen auf dem einen Satz vorliegen, dann jetzt noch schauen,
            // ob an der Zählrest-Info gleiches vorliegt

            B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
            B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
            ((DtaZaehlListePKey) req.pKey).gangkey.abikey.copyFrom(dta.pKey.abikey);
            ((DtaZaehlListePKey) req.pKey).gangkey.gangnr.copyFrom(dta.pKey.gangnr);
            ((DtaZaehlListePKey) req.pKey).nummer.copyFrom(dta.pKey.nummer);
            // hole den aktuellen Zählinhalt
            //
            int rc = dc.con.anfragen3("INVTMPGET", "IANI", req, resp);

            B3MessageGetRequest reqOld = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
            B3MessageGetResponse respOld = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);

            ((DtaZaehlListePKey) reqOld.pKey).gangkey.abikey.copyFrom(oldDta.pKey.abikey);
            ((DtaZaehlListePKey) reqOld.pKey).gangkey.gangnr.copyFrom(oldDta.pKey.gangnr);
            ((DtaZaehlListePKey) reqOld.pKey).nummer.copyFrom(oldDta.pKey.nummer);
            int rcOld = dc.con.anfragen3("INVTMPGET", "IANI", reqOld, respOld);

            // Different return codes count as a difference. The content is compared only when both
            // reads returned 0 or 2.
            if (rc != rcOld) return false;
            if (rc == 0 || rc == 2) {
                if (!resp.data.isContentEqual(respOld.data)) return false;
            }
        }
        // hier angekommen sind alle Zähldaten der Gänge als gleich anzusehen
        //
        return true;
    }

    private boolean doAutoFertig(ContextNach context, DtaErgListe dtaSoll, DtaErgListe dtaIst, List<DtaErgListe> dtaGangList, boolean unbekannte, boolean ungeklaerte, boolean standorte, boolean mengen, boolean abgegangene) {
        // Soll ohne ursprüngliche Buchung und ohne Auswahl, Ist noch nicht fertig gemeldet
        //
        if (!dtaSoll.data.origbuckr.isContentEmpty() || !dtaSoll.data.chkauswahl.isContentEmpty() || !dtaIst.data.chkfertig.isContentEmpty()) return false;

        if (checkGangEquality(dtaGangList)) {

            // in keinem der Gänge ist etwas ausgewählt und alle Gänge stimmen überein
            //
            final DtaErgListe dtaZaehl = dtaGangList.get(0);
            boolean isUnbekannt = dtaZaehl.data.bezeichnung.toString().trim().equals("unbekanntes Inventargut");
            boolean isUngeklaert = dtaZaehl.data.chkabgang.toString().trim().equals("U");
            boolean isAbgegangen = dtaZaehl.data.chkabgang.toString().trim().equals("A");
            String abinummer = getAbiNummerFromInventar(context, dtaSoll);
            // Only items whose inventory number in the stock matches this inventory go further.
            // Unknown items may pass without a match, but line 335 lets them through only when no
            // inventory number is found.
            if ((abinummer != null && abinummer.equals(dtaSoll.pKey.abikey.abinummer.toString())) || isUnbekannt) {
                if (isUnbekannt) {
                    if (!unbekannte) return false; // unbekanntes nur bearbeiten, wenn im Parameter gesetzt
                    if (abinummer != null) return false; // nur ohne zugeordnete Inventurnummer bearbeiten
                    // dann also fertig melden
                    //
                    dtaSoll.data.chkauswahl.setContent("X");
                    dtaSoll.data.chkignore.setContent("X");
                    processAuswahl(context, dtaSoll);
                    dtaIst.data.chkfertig.setContent("X");
                    dtaIst.data.chkignore.setContent("X");
                    if (processFertig(context, dtaIst)) return true;
                } else if (isUngeklaert) {
                    if (!ungeklaerte) return false;
                    dtaZaehl.data.chkauswahl.setContent("X");
                    dtaZaehl.data.chkabgang.setContent("U");
                    processAuswahl(context, dtaZaehl);
                    dtaIst.data.chkfertig.setContent("X");
                    dtaIst.data.chkabgang.setContent("U");
                    if (processFertig(context, dtaIst)) return true;
                } else if (isAbgegangen) {
                    if (!abgegangene) return false;
                    dtaZaehl.data.chkauswahl.setContent("X");
                    dtaZaehl.data.chkabgang.setContent("A");
                    processAuswahl(context, dtaZaehl);
                    dtaIst.data.chkfertig.setContent("X");
                    dtaIst.data.chkabgang.setContent("A");
                    if (processFertig(context, dtaIst)) return true;
                } else {
                    // nachgeschaut, ob Standortdaten übereinstimmen
                    //
                    if (!standorte && (
                            !dtaSoll.data.gebaeude.isContentEqual(dtaZaehl.data.gebaeude) ||
                                    !dtaSoll.data.etage.isContentEqual(dtaZaehl.data.etage) ||
                                    !dtaSoll.data.raum.isContentEqual(dtaZaehl.data.raum))) return false;
                    // nachgeschaut, ob die Mengeninformationen übereinstimmen
                    //
                    if (!mengen && (
                            !dtaSoll.data.menge.isContentEqual(dtaZaehl.data.menge) ||
                                    !dtaSoll.data.einheit.isContentEqual(dtaZaehl.data.einheit))) return false;
                    // nachgeschaut, ob Ungeklärt bestätigt werden soll und mit U gekennzeichnet ist
                    //
                    if (!ungeklaerte && dtaGangList.get(0).data.chkabgang.toString().trim().equals("U")) return false;
                    // nachgeschaut, ob Zählbemerkungen vorliegen
                    //
                    if (!dtaZaehl.data.zaehlbemerkung1.isContentEmpty() || !dtaZaehl.data.zaehlbemerkung2.isContentEmpty()) return false;
                    // nachgeschaut, ob Bezeichnung geändert wurde
                    //
                    if (!dtaSoll.data.bezeichnung.isContentEqual(dtaZaehl.data.bezeichnung)) return false;
                    // nachgeschaut, ob Fremdschlüssel geändert wurde
                    //
                    if (!dtaSoll.data.fremdschluessel.isContentEqual(dtaZaehl.data.fremdschluessel)) return false;

                    // Zähldaten auswählen und fertig melden
                    //
                    dtaZaehl.data.chkauswahl.setContent("X");
                    processAuswahl(context, dtaZaehl);
                    dtaIst.data.chkfertig.setContent("X");
                    if (processFertig(context, dtaIst)) return true;
                }
            }
        }
        return false;
    }
    /**
     * Runs through the result map in key order. Each time the inventory number changes, it checks
     * the block just collected: Soll "000", result "999" and the Gang rows between them.
     */
    private void processAutoFertig(final ContextNach context, boolean unbekannte, boolean ungeklaerte, boolean standorte, boolean mengen, boolean abgegangene) {
        int count = 0;
        // When no flag is set, nothing is processed, and only the message about no data is shown.
        if (unbekannte || ungeklaerte || standorte || mengen || abgegangene) { // mindestens eine Checkbox ist gesetzt
            String nummer = "";
            DtaErgListe dtaSoll = null;
            List<DtaErgListe> dtaGangList = new ArrayList<>();
            DtaErgListe dtaIst = null;
            for (Map.Entry<String, DtaErgListe> entry : context.resultMap.entrySet()) {
                if (!nummer.equals(entry.getValue().pKey.nummer.getContent())) {
                    // Wechsel der Inventarnummer, also zunächst einmal den bisherigen Inventar-Block verarbeiten
                    //
                    nummer = entry.getValue().pKey.nummer.getContent();
                    // A block is checked only when it has a Soll row, a result row and at least
                    // one Gang row. Incomplete blocks are skipped without notice.
                    if (dtaSoll != null && dtaIst != null && dtaGangList.size() > 0) {
                        if (doAutoFertig(context, dtaSoll, dtaIst, dtaGangList, unbekannte, ungeklaerte, standorte, mengen, abgegangene)) {
                            count++;
                        }
                    }
                    // zurücksetzen der Daten
                    //
                    dtaSoll = null;
                    dtaGangList = new ArrayList<>();
                    dtaIst = null;
                }
                // nun abspeichern für spätere Auswertung
                //
                if (entry.getValue().pKey.gangnr.toString().equals("000")) {
                    // bei 000 handelt es sich um die Sollinfo
                    dtaSoll = entry.getValue();
                } else if (entry.getValue().pKey.gangnr.toString().equals("999")) {
                    // bei 999 handelt es sich um die Istinfo
                    dtaIst = entry.getValue();
                } else {
                    dtaGangList.add(entry.getValue());
                }
            }
            // The last block has no following change of number, so it is checked here after the
            // loop.
            if (dtaSoll != null && dtaIst != null && dtaGangList.size() > 0) {
                if (doAutoFertig(context, dtaSoll, dtaIst, dtaGangList, unbekannte, ungeklaerte, standorte, mengen, abgegangene)) {
                    count++;
                }
            }
        }

        if (count == 0) {
            context.getWindow().setStatusText("Keine Zähldaten zur automatischen Fertigmeldung vorhanden.");
        } else {
            context.getWindow().setStatusText(count + " Datensätze automatisch fertiggemeldet.");
        }
    }
}
