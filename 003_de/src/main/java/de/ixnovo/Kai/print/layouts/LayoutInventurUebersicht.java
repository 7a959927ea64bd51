/*
 * Prints a list of all inventories for the given Buchungskreis, one block per inventory,
 * optionally followed by counting statistics for each. preparePrint loads the inventories through
 * the inventory service, sorts them with AbiStammComparator, builds the column heading once into
 * peKopf and then calls drucken for each inventory while reporting progress. drucken fills the
 * shared peZeile with two text rows and, when withStatistik is set, a statistics block whose
 * contents depend on the inventory status. It then moves that row into peLevel1Kopf and hands it
 * to printPe. A final seiteEnde closes the last page if it holds content.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.data.StatistikZeile;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.AbiStatistik;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.AbiStammComparator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public class LayoutInventurUebersicht extends BaseLayoutDef<AbiStamm> {

    private final boolean withStatistik;           // mit Statistik?
    /**
     * One per instance; DecimalFormat is not thread-safe, so each print of this layout uses its
     * own formatter.
     */
    private DecimalFormat INT_12 = new DecimalFormat("###,###,###,##0");

    public LayoutInventurUebersicht(ServiceProvider serviceProvider, User user, Buchungskreis buckr, boolean withStatistik, ProgressListener listener) throws ServiceException {
        // The width array has 17 entries (indexes 0 to 16); the odd indexes 1, 3, 9, 11, 13 and 15
        // carry the heading texts, and col.length - 2 = 15 is the right end of the heading box.
        super(serviceProvider, user, buckr, null, false, false, listener, new int[]{10, 280, 10, 380, 50, 160, 10, 10, 10, 300, 10, 200, 10, 200, 10, 200, 10});
        this.withStatistik = withStatistik;
        title = "Übersicht der Inventuren";
        footerTitle = "Übersicht der Inventuren";
    }

    @Override
    public void preparePrint() throws Exception {
        if (listener != null) {
            listener.onProgress("Druckdaten laden", 0, 0);
        }
        // The base preparation runs before anything is placed into peKopf or peZeile, which are
        // initialised again right after it.
        super.preparePrint();

        List<AbiStamm> abiStammList = serviceProvider.getInventurService()
                .getAllInventuren(user, buckr, null)
                .stream()
                .sorted(AbiStammComparator.getInstance())
                .toList();

        // The heading row is composed only once, before any inventory is printed.
        peKopf.initialize();

        // Überschrift

        peZeile.initialize();
        peZeile.down(20);
        peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
        // Both corner points of "BOX" must be set before fillBox further down; the first is at
        // column 0 and the second at col.length - 2 = 15.
        peZeile.setVPoint("BOX", col.length - 2, 1, 1, 1, 0);
        peZeile.down(40);
        peZeile.put(1, 1, 12, "Inventur-Nr.", 0, 0);
        peZeile.put(3, 3, 12, "Bezeichnung", 0, 0);
        peZeile.put(9, 1, 12, "Status", 0, 0);
        peZeile.put(11, 1, 12, "vom", 0, 0);
        peZeile.put(13, 1, 12, "Start", 0, 0);
        peZeile.put(15, 1, 12, "Ende", 0, 0);
        peZeile.down(10);
        peZeile.fillBox("BOX");
        peZeile.down(45);
        peKopf.put(0, peZeile);

        // Advancing peKopf by the heading row's height keeps later content below the heading.
        peKopf.down(peZeile.getTomsHeight());


        int totalRecordCount = abiStammList.size();
        int count = 0;
        for(AbiStamm abiStamm : abiStammList)          // Schleife über alle Inventuren
        {
            // Progress is reported before count is incremented, so calls go out for records 0,
            // 100, 200 and so on, and the first call always happens when the list is not empty.
            if(listener != null && (count % 100 == 0)) {
                listener.onProgress("Druckaufbereitung", count, totalRecordCount);
            }
            count++;
            drucken(abiStamm);
        }

        // The last page is closed only when something was placed on it; with no inventories and an
        // empty page, seiteEnde is not called.
        if (peSeite.currentY > 0) {
            seiteEnde();
        }

    }

    /**
     * Builds and prints the block for one inventory: a main row, a second row with cycle and
     * manager, and an optional statistics block, all accumulated in peZeile before one printPe
     * call.
     */
    private void drucken(AbiStamm abiStamm) throws Exception {

        peLevel1Kopf.initialize();
        peLevel2Kopf.initialize();


        peZeile.initialize();

        /* Inventur -------------------------------------- */

        peZeile.put(1, 1, 13, abiStamm.getAbinummer(), 0, 0);
        // The description is wrapped to a width of 600 using the size-13 font that the put also
        // uses, and only the first wrapped line is printed.
        peZeile.put(3, 3, 13, B2Utils.getWrappedString(abiStamm.getBezeichnung(), 600, getFont(13), "...")[0], 0, 0);
        // The status is used directly as an array index, so a status outside the bounds of
        // Const.inventurStatus throws an ArrayIndexOutOfBoundsException.
        peZeile.put(9, 1, 12, Const.inventurStatus[abiStamm.getStatus()], 0, 0);
        if(abiStamm.getDatumstatus() != null) peZeile.put(11, 1, 12, Const.SDF_ddMMyyyy.format(abiStamm.getDatumstatus()), 0, 0);
        if(abiStamm.getDatumstart() != null) peZeile.put(13, 1, 12, Const.SDF_ddMMyyyy.format(abiStamm.getDatumstart()), 0, 0);
        if(abiStamm.getDatumende() != null) peZeile.put(15, 1, 12, Const.SDF_ddMMyyyy.format(abiStamm.getDatumende()), 0, 0);

        peZeile.down(35);
        // For Buchungskreis "0000" the row shows the inventory's own Buchungskreis plus "/cycle"
        // when the cycle is non-blank. For example, Buchungskreis 1000 with a blank cycle gives
        // "1000", and with cycle Q1 gives "1000/Q1". Otherwise only the cycle is shown, in the
        // larger size 12.
        if (buckr.getBuckr().equals("0000")) {
            peZeile.put(1, 1, 10, abiStamm.getBuckr()
                    + (Optional.ofNullable(abiStamm.getZyklus()).orElse("").isBlank() ? "" : "/" + abiStamm.getZyklus()), 0, 0);
        } else {
            peZeile.put(1, 1, 12, abiStamm.getZyklus(), 0, 0);
        }

        peZeile.put(3, 3, 12, "Inventurleiter: " + abiStamm.getInventurleiter(), 0, 0);
        // getErsterf is checked for null before it is unboxed, so a missing flag prints nothing
        // instead of throwing.
        if(abiStamm.getErsterf() != null && abiStamm.getErsterf()) {
            peZeile.put(13, 3, 12, "Ersterfassung", 1, 0);
        }

        if (withStatistik) {

            // Statistik anhängen -----------------------
            StatistikZeile anzAllg = new StatistikZeile();
            // A TreeMap keeps the aisles ordered by their gangnr string, so "10" prints before
            // "2".
            Map<String, List<StatistikZeile>> anzGaenge = new TreeMap<>();
            List<StatistikZeile> anzGesamt = new ArrayList<>();

            // Statistics are fetched only for a status above 0. Status 0 leaves all three
            // containers empty, so no statistics block is printed.
            if(abiStamm.getStatus() > 0) {
                List<AbiStatistik> statistikList = serviceProvider.getInventurService().getInventurStatistik(user, abiStamm);

                for (AbiStatistik abiStat : statistikList) {
                    // gangnr must not be null, because every branch below calls equals on it. The
                    // row with gangnr "999" holds the figures for the whole inventory, and every
                    // other row belongs to one aisle.
                    String gangnr = abiStat.getGangnr();
                    StatistikZeile zeile;

                    // Status 1 uses only the total IG count from the "999" row. If more than one
                    // such row arrives, the last one wins.
                    if(abiStamm.getStatus() == 1) {

                        if(gangnr.equals("999")) {
                            anzAllg = new StatistikZeile();
                            anzAllg.setText("Anzahl IG gesamt");
                            anzAllg.setAnzahl(abiStat.getAnzig());
                        }
                    }
                    else if(abiStamm.getStatus() == 2) {

                        if (gangnr.equals("999")) {        // allgemeine Eckdaten einer Inventur
                            anzAllg = new StatistikZeile();
                            anzAllg.setText("Anzahl IG gesamt");
                            anzAllg.setAnzahl(abiStat.getAnzig());
                        } else {        // Daten für Gang n

                            // Repeated rows for the same aisle append five more lines to that
                            // aisle's existing list rather than replacing them.
                            List<StatistikZeile> anzGang = anzGaenge.get(gangnr);
                            if (anzGang == null) {
                                anzGang = new ArrayList<>();
                                anzGaenge.put(gangnr, anzGang);
                            }

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl gezählte IG");
                            zeile.setAnzahl(abiStat.getAnzcounted());
                            anzGang.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl nicht gezählte IG");
                            zeile.setAnzahl(abiStat.getAnznotcounted());
                            anzGang.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl unbekannte IG");
                            zeile.setAnzahl(abiStat.getAnzunknown());
                            anzGang.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl neue IG");
                            zeile.setAnzahl(abiStat.getAnznew());
                            anzGang.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl Abgänge");
                            zeile.setAnzahl(abiStat.getAnzex());
                            anzGang.add(zeile);

                        }
                    }
                    else if(abiStamm.getStatus() == 3) {

                        // Statuses 3 and 4 build the same six overall lines from the "999" row.
                        // Per-aisle rows are ignored, and any status other than 1 to 4 adds
                        // nothing.
                        if(gangnr.equals("999")) {

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl IG");
                            zeile.setAnzahl(abiStat.getAnzig());
                            anzGesamt.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl ignorierte IG");
                            zeile.setAnzahl(abiStat.getAnzignored());
                            anzGesamt.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl neue IG");
                            zeile.setAnzahl(abiStat.getAnznew());
                            anzGesamt.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl ignorierte neue IG");
                            zeile.setAnzahl(abiStat.getAnzignorednew());
                            anzGesamt.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl ungeklärte IG");
                            zeile.setAnzahl(abiStat.getAnzunexplained());
                            anzGesamt.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl Abgänge");
                            zeile.setAnzahl(abiStat.getAnzex());
                            anzGesamt.add(zeile);
                        }
                    }
                    else if(abiStamm.getStatus() == 4) {

                        if(gangnr.equals("999")) {

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl IG");
                            zeile.setAnzahl(abiStat.getAnzig());
                            anzGesamt.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl ignorierte IG");
                            zeile.setAnzahl(abiStat.getAnzignored());
                            anzGesamt.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl neue IG");
                            zeile.setAnzahl(abiStat.getAnznew());
                            anzGesamt.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl ignorierte neue IG");
                            zeile.setAnzahl(abiStat.getAnzignorednew());
                            anzGesamt.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl ungeklärte IG");
                            zeile.setAnzahl(abiStat.getAnzunexplained());
                            anzGesamt.add(zeile);

                            zeile = new StatistikZeile();
                            zeile.setText("Anzahl Abgänge");
                            zeile.setAnzahl(abiStat.getAnzex());
                            anzGesamt.add(zeile);
                        }
                    }
                }

            }

            // anzAllg counts as filled only when its text is non-blank; the instance created at
            // the start of the block has no text set here. The block is printed when there is a
            // total line, at least one aisle or at least one overall line.
            if(anzAllg.getText().trim().length() > 0 || anzGaenge.size() > 0 || anzGesamt.size() > 0) {
                peZeile.down(15);
                peZeile.putHLine(3, 2, 1);

                if (anzAllg.getText().trim().length() > 0) {
                    peZeile.down(30);
                    peZeile.put(3, 1, 10, anzAllg.getText(), 0, 0);
                    // Numbers go through INT_12 with grouping separators. For example, 1234567 is
                    // printed with thousands grouping as in "1,234,567", using the default
                    // locale's separator.
                    peZeile.put(4, 1, 10, INT_12.format(anzAllg.getAnzahl()), 1, 0);
                }

                for (Map.Entry<String, List<StatistikZeile>> gang : anzGaenge.entrySet()) {

                    peZeile.down(30);
                    peZeile.put(3, 1, 11, "Gang " + gang.getKey().trim() + ":", 0, 0);

                    for (StatistikZeile zeile : gang.getValue()) {
                        peZeile.down(30);
                        peZeile.put(3, 1, 10, zeile.getText().trim(), 0, 0);
                        peZeile.put(4, 1, 10, INT_12.format(zeile.getAnzahl()), 1, 0);
                    }
                }

                if (anzGesamt.size() > 0) {

                    peZeile.down(30);
                    peZeile.put(3, 1, 11, "Gesamt: ", 0, 0);

                    for (StatistikZeile zeile : anzGesamt) {
                        peZeile.down(30);
                        peZeile.put(3, 1, 10, zeile.getText().trim(), 0, 0);
                        peZeile.put(4, 1, 10, INT_12.format(zeile.getAnzahl()), 1, 0);
                    }
                }
            }
        }


        peZeile.down(70);
        // The finished row with all its downward moves is placed at offset 0 of peLevel1Kopf,
        // which is reset at the start of each call, so each inventory is printed as its own unit.
        peLevel1Kopf.put(0, peZeile);			// Zeile für die Inventur
        peLevel1Kopf.down(peZeile.getTomsHeight());



        printPe(peLevel1Kopf);

    }
}
