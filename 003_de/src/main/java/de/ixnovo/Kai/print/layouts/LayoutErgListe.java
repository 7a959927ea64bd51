/*
 * Lays out and prints the result list of one stock-taking run held by the AbiStamm: a cover sheet,
 * a boxed column header, and for each group of result rows a target (Soll) block, the counting
 * rows and an actual (Ist) row, optionally followed by a table of field changes. preparePrint
 * pages through the service results, collects one group's rows as RowMitHistory objects, and hands
 * them to printAll once the Ist row is reached, if the filter lets the group through.
 * printZaehldatenZeile builds one row and decides whether changes are attached, and getInventar
 * supplies the two records that are compared. druckeAenderungen then renders those changes, using
 * ffdMap, which preparePrint fills first.
 */
package de.ixnovo.Kai.print.layouts;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Ergebnisliste;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.Hisdetail;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.InventarTmp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.spring.PojoHelper;

import java.awt.Font;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Druckt die Ergebnisliste der Inventur (aka Zaehldaten)
 */
public class LayoutErgListe extends BaseLayoutDef<AbiStamm> {
    /**
     * When true, the short form is printed: no aisle column, no Nachbemerkung block and no status
     * or change markers for selected counting rows.
     */
    private final Boolean kurzListe;
    /**
     * Selection mode: null prints every group, 0 hides groups whose Ist row is finished, 1 keeps
     * only groups where Soll and Ist differ, 2 keeps only groups whose Soll row is ignored; the
     * same value is passed to the service queries and shown on the cover sheet.
     */
    private final Integer filter;
    /**
     * When true, the field differences of counting rows are stored in the row and printed below it
     * as a change table.
     */
    private final Boolean mitAenderungen;
    /**
     * Formats the timestamp of finished or non-Ist rows; set once in the constructor from the
     * hideTimes parameter.
     */
    private final SimpleDateFormat sdf;
    /**
     * Widths of the five columns of the change table: an indent, the field name, the "alt:"/"neu:"
     * label, the value and a trailing margin.
     */
    private final int[] colsHist = new int[]{250, 570, 70, 650, 260};    // Aenderungen
    /**
     * Free-field definitions keyed "Haupttyp|Untertyp|Name"; null until preparePrint fills it, so
     * druckeAenderungen must only run after that.
     */
    private Map<String, FreifeldDef> ffdMap;

    /**
     * Sets the fixed titles and picks the time format; the data itself is loaded later in
     * preparePrint.
     */
    public LayoutErgListe(ServiceProvider serviceProvider, User user, Buchungskreis buckr, AbiStamm abiStamm,
                          Boolean kurzListe, Integer filter, Boolean mitAenderungen, ProgressListener listener) throws ServiceException {
        // Seventeen column widths are passed up; the put calls in this class address these columns
        // by index, e.g. 0 for number or label, 4 for description or location, 11 for quantity, 15
        // for status.
        super(serviceProvider, user, buckr, abiStamm, false, false, listener, new int[]{50, 50, 100, 50, 50, 300, 180, 270, 50, 180, 40, 160, 10, 80, 10, 250, 20});
        //        Standort 0   1    2     3   4     5    6    7    8    9    10  11   12   13  14  15  16
        this.kurzListe = kurzListe;
        this.filter = filter;
        this.mitAenderungen = mitAenderungen;
        title = "Ergebnisse der Inventur";
        subtitle = abiStamm.getAbinummer() + " " + abiStamm.getBezeichnung();
        footerTitle = "Ergebnisse";
        // With the default "false" the date carries hours and minutes; any other value of
        // hideTimes prints the date only.
        if (B2Parameter.getInstance().get("hideTimes", "false").equalsIgnoreCase("false"))
            sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
        else
            sdf = new SimpleDateFormat("dd.MM.yyyy");
    }

    /**
     * Builds the page header, then streams the result list in pages and prints each group that
     * passes the filter, finishing the last page at the end; any exception is printed and
     * rethrown.
     */
    @Override
    public void preparePrint() throws Exception {
        try {
            super.preparePrint();

            peKopf.initialize();

            peZeile.initialize();
            // Moves up first so the grey box set by the two BOX points and filled at the next
            // fillBox starts above the first header line.
            peZeile.down(-10);
            peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
            // The BOX points at columns 0 and 16 span the full width of the 17 columns.
            peZeile.setVPoint("BOX", 16, 1, 1, 1, 0);
            peZeile.down(40);
            peZeile.put(0, 1, 12, "Inventar-Nr.", 0, 0);
            peZeile.put(4, 1, 12, "Bezeichnung", 0, 0);

            peZeile.down(40);
            if (!kurzListe)
                peZeile.put(1, 1, 12, "Gang", 0, 0);
            peZeile.put(4, 1, 12, "Standort ", 0, 0);
            peZeile.put(11, 1, 12, "Anzahl", 1, 0);
            if (kurzListe) {
                // In the short list the Status heading only appears while the run's status value
                // is below 4; the long list always shows it.
                if (selectedItem.getStatus() < 4)
                    peZeile.put(15, 1, 12, "Status", 1, 0);
            } else
                peZeile.put(15, 1, 12, "Status", 1, 0);
            peZeile.down(10);
            peZeile.fillBox("BOX");

            peZeile.down(45);
            // The finished header line is placed into peKopf and peKopf is advanced by its height,
            // so the header is repeated through the base layout.
            peKopf.put(0, peZeile);
            peKopf.down(peZeile.getTomsHeight());

            // Drucken

            if (listener != null)
                listener.onProgress("Druckdaten laden", 0, 0);

            // freie Felder anhand ihrer Definitionen aufbereiten
            List<FreifeldDef> cceList = serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, true);
            // Duplicate keys keep the first definition; the TreeMap gives lookups in
            // druckeAenderungen a sorted map keyed like the lookups built there.
            ffdMap = cceList.stream().collect(Collectors.toMap(k -> k.getHaupttyp() + "|" + k.getUntertyp() + "|" + k.getName(), v -> v, (k1, k2) -> k1, TreeMap::new));

            // Used only as the denominator of the progress reports.
            int total = serviceProvider.getInventurService().getErgebnislisteCount(user, selectedItem, filter);
            int count = 0;
            // Holds the last row seen, and each following query is passed this row to continue
            // after it.
            Ergebnisliste last = null;
            // Returns groups of result rows; within a group the row with Gangnr "000" is treated
            // as Soll, "999" as Ist and any other as a counting row from that aisle.
            List<List<Ergebnisliste>> ergListe = serviceProvider.getInventurService().getErgebnisliste(user, selectedItem, last, 1000, filter);
            // The loop ends when a query returns no groups; each later query uses a page size of
            // 100 instead of the 1000 used here.
            while (!ergListe.isEmpty()) {
                for (List<Ergebnisliste> listElz : ergListe) {
                    // Status cell of the Soll line; it is placed before its text is known and only
                    // gets "klären" when the Ist row turns out not to be finished, which happens
                    // before printAll outputs the group.
                    B2InfoContainer klaeren = new B2InfoContainer();
                    boolean isFertig = false;
                    // Rows of the current group, collected in print order and printed together by
                    // printAll.
                    List<RowMitHistory> al = new ArrayList<>();
                    // Filled from the Soll row's Nachbemerkung and later passed to the Ist and
                    // counting rows, so the Soll row must come before them in the group.
                    List<String> nachbemerkungOhneLeerZeilenAmEnde = new ArrayList<>();

                    Ergebnisliste sollValue = null;
                    Ergebnisliste selectedValue = null;

                    // A first pass finds the Soll row, the selected row and whether any row is
                    // finished, because the second pass needs these facts before it prints rows
                    // that precede them.
                    for (Ergebnisliste el : listElz) {
                        if ("000".equals(el.getGangnr())) {
                            sollValue = el;
                        }
                        if (Boolean.TRUE.equals(el.getChkauswahl())) {
                            selectedValue = el;
                        }
                        if (Boolean.TRUE.equals(el.getChkfertig())) {
                            isFertig = true;
                        }
                        // After the pass this holds the group's last row, which becomes the paging
                        // key for the next query.
                        last = el;
                    }

                    for (Ergebnisliste el : listElz) {
                        if (listener != null) {
                            // Progress is counted only when a listener exists and reported every
                            // 100 rows, e.g. at 100, 200 and 300 of the total.
                            count++;
                            if (count % 100 == 0) {
                                listener.onProgress("Druckaufbereitung", count, total);
                            }
                        }

                        // The Soll row produces a heading line with number, description and
                        // status, optionally the Nachbemerkung lines, and then a location line.
                        if ("000".equals(el.getGangnr())) {
                            B2PaperElement peZeile = new B2PaperElement(this, col);
                            peZeile.initialize();

                            // Sollzeile

                            if (el.getNummer().startsWith("\\"))
                                peZeile.put(0, 1, 13, "?", 0, 0);
                            else
                                peZeile.put(0, 1, 13, el.getNummer(), 0, 0);
                            peZeile.put(4, 1, 13, el.getBezeichnung(), 0, 0);
                            // The container is added here but filled later, so the status text can
                            // depend on the Ist row that follows.
                            peZeile.put(15, 1, 13, klaeren, 1, 0);
                            peZeile.down(40);
                            al.add(new RowMitHistory(peZeile, "", ""));

                            if (!kurzListe) {
                                // A null Nachbemerkung becomes an empty string, and an empty or
                                // all-blank text yields no lines at all.
                                String[] alleZeilen = Optional.ofNullable(el.getNachbemerkung()).orElse("").split("\n");
                                boolean leerzeileEntfernen = true;
                                // Walks backwards and drops blank lines until the first non-blank
                                // line from the end, then keeps every earlier line, inner blank
                                // lines included; e.g. "a\n\nb\n \n" splits to "a", "", "b", " "
                                // and keeps "a", "", "b".
                                for (int i = alleZeilen.length - 1; i >= 0; i--) {
                                    if (!leerzeileEntfernen || alleZeilen[i].trim().length() != 0) {
                                        leerzeileEntfernen = false;
                                        // Inserting at index 0 restores the original order despite
                                        // the backward walk.
                                        nachbemerkungOhneLeerZeilenAmEnde.add(0, alleZeilen[i]);
                                    }
                                }

                                // For unfinished groups the Nachbemerkung is printed under the
                                // Soll heading; for finished ones it is printed with the Ist row
                                // by printZaehldatenZeile instead.
                                if (!isFertig) {
                                    for (String actZeile : nachbemerkungOhneLeerZeilenAmEnde) {
                                        // Each Nachbemerkung line is wrapped to width 1080 and
                                        // every wrapped piece gets its own element and row.
                                        String[] zeilen = B2Utils.getWrappedString(actZeile, 1080, getFont(10));
                                        for (int i = 0; i < zeilen.length; i++) {
                                            peZeile = new B2PaperElement(this, col);
                                            peZeile.initialize();
                                            peZeile.put(4, 1, 10, B2Convert.withoutTrailingBlanks(zeilen[i]), 0);
                                            peZeile.down(40);
                                            al.add(new RowMitHistory(peZeile, "", ""));
                                        }
                                    }
                                }
                            }

                            peZeile = new B2PaperElement(this, col);
                            peZeile.initialize();

                            // A blank first location marks a row without target data; a selected
                            // one of these is flagged as ignored in the long list.
                            if (Optional.ofNullable(el.getStandort1()).orElse("").isBlank()) {
                                // Neuzugang
                                peZeile.put(0, 1, 12, "Soll ", 0, 0);
                                peZeile.put(4, 1, 12, "keine Soll-Daten vorhanden", 0, 0);
                                if (Boolean.TRUE.equals(el.getChkauswahl()) && !kurzListe)
                                    peZeile.put(15, 1, 12, "ignoriert", 1, 0);
                                peZeile.down(40);
                                al.add(new RowMitHistory(peZeile, "", ""));
                            } else {
                                // Bestandszeile
                                al.add(new RowMitHistory(peZeile, "", ""));
                                // When an original company code is set, it is shown in the label,
                                // e.g. "Soll (1000)" for the code 1000.
                                if (el.getOrigbuckr() != null && !el.getOrigbuckr().isBlank())
                                    al.add(printZaehldatenZeile(el, "Soll (" + el.getOrigbuckr() + ")", "", null, isFertig));
                                else
                                    al.add(printZaehldatenZeile(el, "Soll", "", null, isFertig));
                            }
                        } else { // Zählzeilen
                            // Ist-Zeile: bei fertigen Eintraegen die Bemerkungen der ausgewaehlten Zeile uebernehmen
                            if ("999".equals(el.getGangnr())) {
                                // For a finished group the Ist row shows the remarks of the
                                // selected row; this overwrites the Ist row object's own remark
                                // fields.
                                if (selectedValue != null && isFertig) {
                                    el.setZaehlbemerkung1(selectedValue.getZaehlbemerkung1());
                                    el.setZaehlbemerkung2(selectedValue.getZaehlbemerkung2());
                                    el.setRaumbemerkung(selectedValue.getRaumbemerkung());
                                }

                                // The Ist row is the last row of the group to be added, and the
                                // extra 50 units after it separate this group from the next.
                                RowMitHistory rowMitHistory = printZaehldatenZeile(el, "Ist", "", nachbemerkungOhneLeerZeilenAmEnde, isFertig);
                                rowMitHistory.getElement().down(50);
                                al.add(rowMitHistory);

                                // Since && binds tighter than ||, each filter value is paired with
                                // its own condition; with filter 1 the group is printed only when
                                // isSollEqualIst finds a difference.
                                if (filter == null
                                    || filter == 0 && !Boolean.TRUE.equals(el.getChkfertig())
                                        || filter == 1 && !isSollEqualIst(sollValue, el)
                                        || filter == 2
                                            && Boolean.TRUE.equals(sollValue.getChkignore())) {
                                    // Prints the group here, so rows added to al after the Ist row
                                    // would not be printed.
                                    printAll(al);
                                }

                                // Fuer Spalte Status
                                if (!Boolean.TRUE.equals(el.getChkfertig()))
                                    klaeren.setString("klären");
                            } else if (!kurzListe) {
                                // Counting rows are only shown in the long list; the aisle number
                                // is passed as the aisle column text.
                                al.add(printZaehldatenZeile(el, "", el.getGangnr(), nachbemerkungOhneLeerZeilenAmEnde, isFertig));
                            }
                        }
                    }
                }
                // Continues after the last row of the previous page.
                ergListe = serviceProvider.getInventurService().getErgebnisliste(user, selectedItem, last, 100, filter);
            }

            // Closes the last page only if something was placed on it.
            if (peSeite.currentY > 0)
                seiteEnde();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Druckt eine Zaehldatenzeile
     *
     * @param dta     Zeile der Ergebnisliste
     * @param nachbemerkungen Nachbemerkungen ohne Leerzeilen am Ende
     * @return die aufbereitete Zeile mit eventuellen Aenderungen
     * @throws Exception
     */
    private RowMitHistory printZaehldatenZeile(Ergebnisliste dta, String text, String gang, List<String> nachbemerkungen, boolean isFertig) throws Exception {
        // Labels starting with "Soll" mark target rows, "Ist" the actual row and an empty label a
        // counting row; fontgr + 1000 gives 1012, which getFont maps to italic Dialog at 10
        // points.
        int fontgr = 12;
        B2PaperElement peZeile = new B2PaperElement(this, col);
        RowMitHistory result = new RowMitHistory(peZeile, text, gang);
        peZeile.initialize();

        peZeile.put(0, 1, fontgr, text, 0, 0);
        peZeile.put(1, 1, fontgr, gang, 0, 0);

        // The location reads "Standort1 - Standort2 - Standort3", but Standort3 is only appended
        // when Standort2 is not blank; e.g. "A", "", "C" gives just "A".
        StringBuffer sb = new StringBuffer();
        sb.append(dta.getStandort1());
        if (!Optional.ofNullable(dta.getStandort2()).orElse("").isBlank()) {
            sb.append(" - ").append(dta.getStandort2());
            if (!Optional.ofNullable(dta.getStandort3()).orElse("").isBlank())
                sb.append(" - ").append(dta.getStandort3());
        }

        // The first matching case fills column 4: an ignored Ist row, a Soll row, or a finished
        // Ist row or counting row; an unfinished Ist row gets nothing here.
        if (Boolean.TRUE.equals(dta.getChkignore()) && text.equals("Ist")) {
            peZeile.put(4, 1, fontgr, "ignoriert", 0, 0);
        } else if (text.startsWith("Soll")) {
            peZeile.put(4, 1, fontgr, sb.toString(), 0, 0);
            result.setStandort1(sb.toString());
            // A null or zero quantity leaves quantity and unit empty; e.g. 0.00 has signum 0 and
            // is not printed.
            if (Optional.ofNullable(dta.getMenge()).orElse(BigDecimal.ZERO).signum() != 0) {
                peZeile.put(11, 1, fontgr, Const.DF_MENGE.format(dta.getMenge()), 1, 0);
                peZeile.put(13, 1, fontgr, dta.getEinheit(), 1, 0);
            }
            // For Soll rows the disposal code is shown next to the location in column 7; A, U and
            // L have their own texts and any other value shows nothing.
            if ("A".equals(dta.getChkabgang()))
                peZeile.put(7, 1, fontgr, "Status: Abgang", 0, 0);
            else if ("U".equals(dta.getChkabgang()))
                peZeile.put(7, 1, fontgr, "Status: ungeklärt", 0, 0);
            else if ("L".equals(dta.getChkabgang()))
                peZeile.put(7, 1, fontgr, "Status: löschen", 0, 0);
        } else if (text.equals("Ist") && Boolean.TRUE.equals(dta.getChkfertig())
            || !text.equals("Ist")) {
            // For finished Ist rows and counting rows a disposal code A, U or L replaces the
            // location and quantity.
            if ("A".equals(dta.getChkabgang()))
                peZeile.put(4, 1, fontgr, "Inventarstatus: Abgang", 0, 0);
            else if ("U".equals(dta.getChkabgang()))
                peZeile.put(4, 1, fontgr, "Inventarstatus: ungeklärt", 0, 0);
            else if ("L".equals(dta.getChkabgang()))
                peZeile.put(4, 1, fontgr, "Inventarstatus: löschen", 0, 0);
            else {
                peZeile.put(4, 1, fontgr, sb.toString(), 0, 0);
                result.setStandort1(sb.toString());
                if (Optional.ofNullable(dta.getMenge()).orElse(BigDecimal.ZERO).signum() != 0) {
                    peZeile.put(11, 1, fontgr, Const.DF_MENGE.format(dta.getMenge()), 1, 0);
                    peZeile.put(13, 1, fontgr, dta.getEinheit(), 1, 0);
                }
            }
        }
        // Only an explicit FALSE triggers the hint, so a null finished flag leaves the Ist row
        // without it.
        if (text.equals("Ist") && Boolean.FALSE.equals(dta.getChkfertig()) && !Boolean.TRUE.equals(dta.getChkignore())) {
            peZeile.put(4, 1, fontgr + 1000, "noch kein Inventurergebnis ausgewählt", 0, 0);
        }

        // A finished row gets a blank status; an unfinished one gets a status only in the long
        // list.
        if (Boolean.TRUE.equals(dta.getChkfertig())) {
            peZeile.put(15, 1, fontgr, " ", 1, 0);
        } else {
            // The selected row of an unfinished group shows which row was chosen, e.g. "<= 003"
            // for aisle 003, or "ignoriert" when it is ignored.
            if (Boolean.TRUE.equals(dta.getChkauswahl()) && !kurzListe) {
                // Zaehlzeile ist AKTIVE Zeile
                if (Boolean.TRUE.equals(dta.getChkignore())) {
                    peZeile.put(15, 1, 13, "ignoriert", 1, 0);
                } else {
                    String s;
                    if ("000".equals(dta.getGangnr()))
                        s = "<= Soll";
                    else
                        s = "<= " + dta.getGangnr();

                    // Changes are only looked up for counting rows that are not marked U; the
                    // original record and the aisle record are compared through the service.
                    if (!"000".equals(dta.getGangnr()) && !"999".equals(dta.getGangnr()) && !"U".equals(dta.getChkabgang())) {
                        // Änderungen anzeigen
                        InventarTmp dtaInvOriginal = getInventar(dta, false);
                        InventarTmp dtaInvGang = getInventar(dta, true);
                        if (dtaInvOriginal != null && dtaInvGang != null) {
                            List<Hisdetail> aenderungen = serviceProvider.getInventurService().getInventarTmpDiff(user, dtaInvOriginal, dtaInvGang);
                            // The marker is also set when the disposal flag differs from the
                            // original record, even if the diff list is empty.
                            if ((aenderungen != null && aenderungen.size() > 0) || !Methods.equals(dtaInvOriginal.getKzabgang(), dta.getChkabgang())) {
                                // The marker is printed in any case, but the diff list is only
                                // stored for printing when mitAenderungen is set.
                                if (mitAenderungen) {
                                    result.setAenderungen(aenderungen);
                                    result.setEl(dta);
                                    result.setInventarTmp(dtaInvGang);
                                }
                                s = s + " (geän.)";
                            }
                        }
                    }
                    peZeile.put(15, 1, 13, s, 1, 0);
                }
            } else if (!kurzListe) {
                // Unselected counting rows of unfinished groups can still carry a change table,
                // but get no status marker.
                if (mitAenderungen && !isFertig && !"000".equals(dta.getGangnr()) && !"999".equals(dta.getGangnr()) && !"U".equals(dta.getChkabgang())) {
                    // Änderungen anzeigen
                    InventarTmp dtaInvOriginal = getInventar(dta, false);
                    if (dtaInvOriginal != null) {
                        InventarTmp dtaInvGang = getInventar(dta, true);
                        if (dtaInvGang != null) {
                            List<Hisdetail> aenderungen = serviceProvider.getInventurService().getInventarTmpDiff(user, dtaInvOriginal, dtaInvGang);
                            if (aenderungen != null && aenderungen.size() > 0 && mitAenderungen) {
                                result.setAenderungen(aenderungen);
                                result.setEl(dta);
                                result.setInventarTmp(dtaInvGang);
                            }
                        }
                    }
                }
            }
        }

        // Timestamp and user are shown for finished rows and for any row that is not the Ist row.
        if (Boolean.TRUE.equals(dta.getChkfertig()) || !text.equals("Ist")) {
            if (dta.getZeitstempel() != null) {
                peZeile.put(7, 1, fontgr, sdf.format(dta.getZeitstempel()), 0, 0);
            }
            // The user id is cut to the 180 units of column 9.
            peZeile.put(9, 1, 12, B2Utils.getMaxString(dta.getUserid(), 180, getFont(12)), 0, 0);
        }

        // mit Bemerkung ueber mehrere Zeilen
        if (Boolean.TRUE.equals(dta.getNeu()) && !text.equals("Ist")) { // neues Inventargut
            // New items and items described as "unbekanntes Inventargut" get an extra italic line;
            // the foreign key line is added before it when present.
            peZeile.down(35);
            peZeile.put(4, 1, fontgr + 1000, "Neues Inventargut", 0, 0);
        } else if ("unbekanntes Inventargut".equals(dta.getBezeichnung().trim()) && !text.equals("Ist")) {
            if (dta.getFremdschluessel() != null && !dta.getFremdschluessel().isBlank()) {
                peZeile.down(35);
                peZeile.put(4, 1, fontgr + 1000, "Fremdschlüssel: " + dta.getFremdschluessel(), 0, 0);
            }
            peZeile.down(35);
            peZeile.put(4, 1, fontgr + 1000, "unbekanntes Inventargut", 0, 0);
        }

        // Remarks are printed for every row of an unfinished group; in a finished group only the
        // Ist row shows them, and only in the long list.
        if (!isFertig || isFertig && text.equals("Ist") && !kurzListe) {
            if (dta.getZaehlbemerkung1() != null && !dta.getZaehlbemerkung1().isBlank()) {
                peZeile.down(35);
                peZeile.put(1, 1, 10, "Bemerkung 1", 0, 0);
                peZeile.put(4, 1, 10, dta.getZaehlbemerkung1(), 0, 0);
            }
            if (dta.getZaehlbemerkung2() != null && !dta.getZaehlbemerkung2().isBlank()) {
                peZeile.down(35);
                peZeile.put(1, 1, 10, "Bemerkung 2", 0, 0);
                // Runs of whitespace, line breaks included, collapse to one space before wrapping
                // to width 1400 in the italic font.
                String[] zeilen = B2Utils.getWrappedString2(dta.getZaehlbemerkung2().replaceAll("[\\s\\s]+", " "), 1400, getFont(1012));
                for (int i = 0; i < zeilen.length; i++) {
                    peZeile.put(4, 10, 10, B2Convert.withoutTrailingBlanks(zeilen[i]), 0);
                    peZeile.down(30);
                }
                // Takes back the advance after the last wrapped line, so the next block's 35-unit
                // gap is measured from that line.
                peZeile.down(-30);
            }
            if (dta.getRaumbemerkung() != null && !dta.getRaumbemerkung().isBlank()) {
                peZeile.down(35);
                peZeile.put(1, 1, 10, "Bem. Standort", 0, 0);
                String[] zeilen = B2Utils.getWrappedString2(dta.getRaumbemerkung().replaceAll("[\\s\\s]+", " "), 1400, getFont(1012));
                for (int i = 0; i < zeilen.length; i++) {
                    peZeile.put(4, 10, 10, B2Convert.withoutTrailingBlanks(zeilen[i]), 0);
                    peZeile.down(30);
                }
                peZeile.down(-30);
            }
            // Nachbemerkung lines are shown under the Ist row only when the group is finished,
            // matching the Soll block that omits them in that case.
            if (isFertig && text.equals("Ist") && nachbemerkungen != null) {
                if (nachbemerkungen.size() > 0) {
                    peZeile.down(35);
                    peZeile.put(1, 1, 10, "Bem. Nachb.", 0, 0);
                }
                // The first wrapped line sits beside the "Bem. Nachb." label; each further line
                // moves down 35 units.
                boolean first = true;
                for (String actZeile : nachbemerkungen) {
                    String[] zeilen = B2Utils.getWrappedString(actZeile, 1080, getFont(10));
                    for (int i = 0; i < zeilen.length; i++) {
                        if (!first) {
                            peZeile.down(35);
                        }
                        first = false;
                        peZeile.put(4, 1, 10, B2Convert.withoutTrailingBlanks(zeilen[i]), 0);
                    }
                }
            }
        }
        // Adds a bottom margin, so the element's height includes the space after the row.
        peZeile.down(40);
        return result;
    }

    /**
     * Appends the change table of one row to pe and returns the element to keep filling, which is
     * a new one when pe had to be printed first to make room.
     */
    private B2PaperElement druckeAenderungen(B2PaperElement pe, RowMitHistory rmh, boolean last) throws ServiceException {
        // When pe would not fit on the page with the footer and 30 units to spare, it is printed
        // and a new single 2000-wide column element starts.
        if (getNutzHoehe() < peSeite.getHeight() + pe.getHeight() + peFuss.getTomsHeight() + 30) {
            printPe(pe);
            pe = new B2PaperElement(this, new int[]{2000});
            pe.initialize();
        }
        // The table heading with a rule under "Feld"/"Inhalt" is built every call but only placed
        // before the first change.
        B2PaperElement peHistdKopf = new B2PaperElement(this, colsHist);
        peHistdKopf.down(20);
        peHistdKopf.put(1, 1, 12, "Änderungen", 0);
        peHistdKopf.down(40);
        peHistdKopf.put(1, 1, 10, "Feld", 0);
        peHistdKopf.put(2, 2, 10, "Inhalt", 0);
        peHistdKopf.down(10);
        B2PaperElement strich = new B2PaperElement(this, colsHist);
        strich.initialize();
        strich.down(-1);
        strich.putHLine(1, 3, 1);
        strich.down(1);
        peHistdKopf.put(0, strich);
        peHistdKopf.down(strich.getTomsHeight());

        // Each change becomes one block: the field label wrapped to 500 units, then the old and
        // new values wrapped to the value width, stacked in one column.
        for (Hisdetail dtaHisDetailData : rmh.getAenderungen()) {
            B2PaperElement peHistd = new B2PaperElement(this, colsHist);

            String feldName = dtaHisDetailData.getFeldname().toUpperCase();
            String feldBez;
            // A leading "#" marks a free field; its label is looked up with the full type, then
            // with the main type only, then without any type, falling back to the raw name.
            if (feldName.startsWith("#")) {
                InventarTmp invTmp = rmh.getInventarTmp();
                // gesetzte freie Felder
                feldName = feldName.substring(1);
                // Mit genauer Hierarchie
                FreifeldDef ffd = ffdMap.get(invTmp.getHaupttyp() + "|" + invTmp.getUntertyp() + "|" + feldName);
                if (ffd == null) {
                    // Für dieses Feld ist kein Untertyp definiert...
                    ffd = ffdMap.get(invTmp.getHaupttyp() + "||" + feldName);
                }
                if (ffd == null) {
                    // Für dieses Feld ist kein Haupttyp definiert...
                    ffd = ffdMap.get("||" + feldName);
                }
                if (ffd == null) {
                    // Für dieses Feld ist keine Definition vorhanden
                    feldBez = feldName;
                } else {
                    // One leading and one trailing asterisk are removed, e.g. "*Farbe*" becomes
                    // "Farbe".
                    feldBez = ffd.getBezeichnung();
                    // beginnende/schließende Sternchen entfernen
                    if (feldBez.startsWith("*"))
                        feldBez = feldBez.substring(1);
                    if (feldBez.endsWith("*"))
                        feldBez = feldBez.substring(0, feldBez.length() - 1);
                }
            } else {
                // Other field names are translated through the fixed mapping; unmapped names keep
                // the uppercase field name.
                feldBez = Methods.hisFieldNameMappings.get(feldName);
            }
            if (feldBez == null)
                feldBez = feldName;
            String[] feldBezW = B2Utils.getWrappedString2(feldBez, 500, getFont(10));
            // A null old or new value yields no lines, so only the other value is printed.
            String[] altW = dtaHisDetailData.getOldvalue() == null ? new String[]{} : B2Utils.getWrappedString2(dtaHisDetailData.getOldvalue(), B2Convert.sum(colsHist, 2, 2), getFont(10));
            String[] neuW = dtaHisDetailData.getNewvalue() == null ? new String[]{} : B2Utils.getWrappedString2(dtaHisDetailData.getNewvalue(), B2Convert.sum(colsHist, 2, 2), getFont(10));

            // Old lines use the first indices and new lines follow; e.g. 1 label line, 2 old and 1
            // new line give i=0 and 1 for old, i=2 for new, with "neu:" at i=2 because that equals
            // altW.length.
            for (int i = 0; i < Math.max(feldBezW.length, altW.length + neuW.length); i++) {
                String alt = "";
                String neu = "";
                if (i < altW.length)
                    alt = altW[i];
                else
                    neu = (i - altW.length < neuW.length) ? neuW[i - altW.length] : "";
                // The label lines go with the same indices, so a long label continues beside the
                // value lines.
                feldBez = (i < feldBezW.length) ? feldBezW[i] : "";

                // Indices with neither an old nor a new piece are skipped entirely, including
                // their label line.
                if (alt.trim().length() > 0 || neu.trim().length() > 0) {
                    B2PaperElement paperEl = new B2PaperElement(this, colsHist);
                    paperEl.initialize();

                    // The first line of a change gets a small gap, every later line a full 29-unit
                    // line step.
                    if (i != 0)
                        peHistd.down(29);
                    else
                        peHistd.down(5);

                    peHistd.put(1, 1, 10, feldBez, 0);
                    if (alt.trim().length() > 0) {
                        if (i == 0)
                            peHistd.put(2, 1, 10, "alt:", 0);
                        peHistd.put(3, 1, 10, alt, 0);
                        if (neu.trim().length() > 0) {
                            peHistd.down(29);
                        }
                    }
                    if (neu.trim().length() > 0) {
                        if (i == altW.length)
                            peHistd.put(2, 1, 10, "neu:", 0);
                        peHistd.put(3, 1, 10, neu, 0);
                    }
                }
            }

            // Compared by identity, so the heading is placed only before the block of the list's
            // first entry.
            if (dtaHisDetailData == rmh.getAenderungen().get(0)) {
                pe.put(0, peHistdKopf);
                pe.down(peHistdKopf.getHeight());
            }
            pe.put(0, peHistd);
            pe.down(peHistd.getHeight());
        }

        // Leaves a gap after the table before the next row.
        pe.down(30);

        return pe;
    }

    /**
     * With temp false returns the master inventory record; with temp true returns the
     * aisle-specific working record, or the master record overlaid with the row's aisle,
     * locations, quantity and unit; null if none is found or conversion fails.
     */
    private InventarTmp getInventar(Ergebnisliste el, boolean temp) {
        InventarTmp result = null;
        try {
            if (temp) {
                // geänderte Felder anzeigen
                result = serviceProvider.getInventurService().getInventarTmpByEl(user, el, false);
                if (result == null) {
                    // kein geänderter Datensatz vorhanden, von Original holen
                    Inventar inv = serviceProvider.getInventarService().getInventar(user, buckr.getMandant(), buckr.getBuckr(), el.getNummer());
                    if (inv != null) {
                        // Converts Inventar into InventarTmp by a JSON round trip, so only fields
                        // present in both classes carry over.
                        result = PojoHelper.json2pojo(InventarTmp.class, PojoHelper.pojo2json(inv));
                        result.setGangnr(el.getGangnr());
                        result.setStandort1(el.getStandort1());
                        result.setStandort2(el.getStandort2());
                        result.setStandort3(el.getStandort3());
                        result.setMenge(el.getMenge());
                        result.setEinheit(el.getEinheit());
                    }
                }
            } else {
                Inventar inv = serviceProvider.getInventarService().getInventar(user, buckr.getMandant(), buckr.getBuckr(), el.getNummer());
                if (inv != null) {
                    result = PojoHelper.json2pojo(InventarTmp.class, PojoHelper.pojo2json(inv));
                }
            }
        } catch (JsonProcessingException | ServiceException e) {
            // Errors are only printed; the null result makes the callers skip the comparison.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Places the group's rows one below the other in one full-width element, inserting each row's
     * change table right after it, and prints what is left at the end.
     */
    private void printAll(List<RowMitHistory> al) throws ServiceException {
        B2PaperElement pe;
        pe = new B2PaperElement(this, new int[]{2000});
        pe.initialize();

        for (int iAl = 0; iAl < al.size(); iAl++) {
            B2PaperElement peEl = al.get(iAl).getElement();
            pe.put(0, peEl);
            pe.down(peEl.getTomsHeight());

            if (al.get(iAl).aenderungen != null && al.get(iAl).aenderungen
                    .size() > 0) {
                // druckeAenderungen may print pe and return a new element, so the result must
                // replace pe.
                pe = druckeAenderungen(pe, al.get(iAl), iAl == al.size() - 1);
            }
        }

        // Skips printing when nothing was placed, e.g. after the last change table was flushed.
        if (pe.getTomsHeight() != 0)
            printPe(pe);
    }

    /**
     * Deckblatt aufbauen
     */
    @Override
    public B2PaperElement buildDeckblatt() {
        // Labels go in column 1 and values in column 3, with narrow margins at both edges.
        B2PaperElement peDeckblatt = new B2PaperElement(this, new int[]{10, 400, 30, 1400, 10});
        peDeckblatt.initialize();

        // Daten drucken
        peDeckblatt.down(100);
        peDeckblatt.down(80);
        // Without start and end dates only the spacing is kept; with one date the other side of "
        // - " stays empty.
        if (selectedItem.getDatumstart() == null && selectedItem.getDatumende() == null) {
            peDeckblatt.down(40);
        } else {
            peDeckblatt.put(1, 1, 14, "Inventur-Zeitraum", 0);
            StringBuilder sb = new StringBuilder();
            if (selectedItem.getDatumstart() != null)
                sb.append(Const.SDF_ddMMyyyy.format(selectedItem.getDatumstart()));
            sb.append(" - ");
            if (selectedItem.getDatumende() != null)
                sb.append(Const.SDF_ddMMyyyy.format(selectedItem.getDatumende()));

            peDeckblatt.put(3, 1, 15, sb.toString(), 0);
        }

        peDeckblatt.down(80);
        peDeckblatt.put(1, 1, 14, "Inventur-Status", 0);
        // The status number is used directly as an index into the text table, so it must be within
        // its range.
        peDeckblatt.put(3, 1, 15, Const.inventurStatus[selectedItem.getStatus()], 0);

        peDeckblatt.down(80);
        peDeckblatt.put(1, 1, 14, "Selektionsform", 0);
        // Filter values other than null and 0 to 2 leave the field empty.
        if (filter == null)
            peDeckblatt.put(3, 1, 15, "alles", 0);
        else if (filter == 0)
            peDeckblatt.put(3, 1, 15, "fertige ausblenden", 0);
        else if (filter == 1)
            peDeckblatt.put(3, 1, 15, "nur Differenzen   ", 0);
        else if (filter == 2)
            peDeckblatt.put(3, 1, 15, "nur Ignorierte    ", 0);

        peDeckblatt.down(80);
        peDeckblatt.put(1, 1, 14, "Darstellungsform", 0);
        if (kurzListe)
            peDeckblatt.put(3, 1, 15, "Ergebnisliste kurz", 0);
        else
            peDeckblatt.put(3, 1, 15, "Ergebnisliste lang", 0);

        peDeckblatt.down(120);
        peDeckblatt.put(1, 1, 14, "Inventurleiter", 0);
        peDeckblatt.put(3, 1, 15, selectedItem.getInventurleiter(), 0);

        // The large advance moves the signature area towards the lower part of the sheet.
        peDeckblatt.down(1650);
        peDeckblatt.put(1, 1, 12, "Datum", 0);
        peDeckblatt.put(3, 1, 12, "Inventurleiter", 0);

        peDeckblatt.down(120);
        peDeckblatt.putHLine(1, 1, 2);
        peDeckblatt.putHLine(3, 1, 2);

        peDeckblatt.down(40);
        // The leader's name is cut to one line of width 1400 ending in "..." and printed under the
        // signature line.
        peDeckblatt.put(3, 1, 12, B2Utils.getWrappedString(selectedItem.getInventurleiter(), 1400, getFont(12), "...")[0], 0);

        return peDeckblatt;
    }

    /**
     * Numbers 1011 to 1013 give scaled 10-point monospaced, italic and bold italic fonts; all
     * other numbers come from the base layout.
     */
    @Override
    public Font getFont(int fontNum) {
        if (fontNum == 1011) {
            return new Font(Font.MONOSPACED, Font.PLAIN, (int) (10.0F * getScale()));
        }
        if (fontNum == 1012) {
            return new Font(Font.DIALOG, Font.ITALIC, (int) (10.0F * getScale()));
        }
        if (fontNum == 1013) {
            return new Font(Font.DIALOG, Font.BOLD | Font.ITALIC, (int) (10.0F * getScale()));
        }
        return super.getFont(fontNum);
    }

    /**
     * One printable row of a group, with the change list and working record that druckeAenderungen
     * needs.
     */
    private class RowMitHistory {
        private B2PaperElement element;
        /**
         * Working record of the row's aisle, used for the free-field type when labelling changes.
         */
        private InventarTmp inv;
        private Ergebnisliste el;
        private String text;
        private String gang;
        private String standort1;
        private List<Hisdetail> aenderungen;

        /**
         * Location starts as an empty string and is only set by printZaehldatenZeile for rows that
         * print one.
         */
        public RowMitHistory(B2PaperElement element, String text, String gang) {
            this.element = element;
            this.gang = gang;
            this.text = text;
            standort1 = "";
        }

        public B2PaperElement getElement() {
            return element;
        }

        public InventarTmp getInventarTmp() {
            return inv;
        }

        public Ergebnisliste getEl() {
            return el;
        }

        public List<Hisdetail> getAenderungen() {
            return aenderungen;
        }

        public void setInventarTmp(InventarTmp inv) {
            this.inv = inv;
        }

        public void setEl(Ergebnisliste el) {
            this.el = el;
        }

        public void setAenderungen(List<Hisdetail> aenderungen) {
            this.aenderungen = aenderungen;
        }

        public String getText() {
            return text;
        }

        public String getGang() {
            return gang;
        }

        public String getStandort1() {
            return standort1;
        }

        public void setStandort1(String standort1) {
            this.standort1 = standort1;
        }

    }

    // prüfen, ob die Ist Zeile gleich der Soll Zeile ist
    private static boolean isSollEqualIst(Ergebnisliste dtaElSoll, Ergebnisliste dtaElIst) throws Exception {
        // True only when all nine fields match by equals; the quantity is a BigDecimal, so 1 and
        // 1.00 count as different, and a null in the Soll row's fields throws.
        if (dtaElSoll.getNeu().equals(dtaElIst.getNeu())
            && dtaElSoll.getBezeichnung().equals(dtaElIst.getBezeichnung())
                && dtaElSoll.getStandort1().equals(dtaElIst.getStandort1())
                    && dtaElSoll.getStandort2().equals(dtaElIst.getStandort2())
                        && dtaElSoll.getStandort3().equals(dtaElIst.getStandort3())
                            && dtaElSoll.getMenge().equals(dtaElIst.getMenge())
                                && dtaElSoll.getEinheit().equals(dtaElIst.getEinheit())
                                    && dtaElSoll.getChkabgang().equals(dtaElIst.getChkabgang())
                                        && dtaElSoll.getFremdschluessel().equals(dtaElIst.getFremdschluessel())
                ) {
            return true;
        } else
            return false;
    }

}
