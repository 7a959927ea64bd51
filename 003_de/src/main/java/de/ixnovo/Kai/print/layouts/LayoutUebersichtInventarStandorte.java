/*
 * Builds a printable overview of inventories grouped by location, with one row per overview record
 * plus a cover page listing the active filters. preparePrint must run first: it loads the records
 * through the inventory service, narrows them to the selected inventory if one is set, and builds
 * the column header into peKopf. It then passes each record to druckAbiUebersicht, which prints
 * location columns only when they change from the previous row. The last printed location levels
 * are kept in lastS1 to lastS3 between rows, and the nearly full page is closed at the end.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.AbiUebersicht;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.List;
import java.util.Optional;

public class LayoutUebersichtInventarStandorte extends BaseLayoutDef<AbiStamm> {
    /**
     * Alternating pairs of a 10-unit gap and a column width, so content sits at the odd indices 1,
     * 3, 5 … 21 that the put calls use. Index 21 is the extra Buckr column.
     */
    private static final int[] columns = new int[]{
            10, 230,
            10, 100,
            10, 150,
            10, 230,
            10, 250,
            10, 455,
            10, 100,
            10, 345,
            10, 305,
            10, 345,
            10, 100,
            10
    };

    private final Integer filterJahr;
    private final String filterZyklus;
    private final String filterInventurLeiter;
    private final Integer filterInventurStatus, filterGangStatus, filterRaumStatus;
    /**
     * Location values of the previously printed row, used to suppress repeats. They are reset to
     * "" at the start of printing and whenever a row would not fit on the current page.
     */
    private String lastS1, lastS2, lastS3;

    public LayoutUebersichtInventarStandorte(ServiceProvider serviceProvider, User user, Buchungskreis buckr,
                                             Integer filterJahr, String filterZyklus, String filterInventurleiter,
                                             Integer filterInventurStatus,
                                             Integer filterGangStatus,
                                             Integer filterRaumStatus,
                                             ProgressListener listener) throws ServiceException {
        super(serviceProvider, user, buckr, null, false, false, listener, columns);
        this.filterJahr = filterJahr;
        this.filterZyklus = filterZyklus;
        this.filterInventurLeiter = filterInventurleiter;
        this.filterInventurStatus = filterInventurStatus;
        this.filterGangStatus = filterGangStatus;
        this.filterRaumStatus = filterRaumStatus;
    }

    public LayoutUebersichtInventarStandorte(ServiceProvider serviceProvider, User user, Buchungskreis buckr,
                                             AbiStamm abistamm,
                                             ProgressListener listener) throws ServiceException {
        super(serviceProvider, user, buckr, abistamm, false, false, listener, columns);
        // The year filter is taken from the first four characters of the inventory number, so
        // "1234-7" gives 1234. A shorter or non-numeric prefix makes the constructor throw.
        this.filterJahr = Integer.valueOf(abistamm.getAbinummer().substring(0, 4));
        this.filterZyklus = null;
        this.filterInventurLeiter = null;
        this.filterInventurStatus = 0;
        this.filterGangStatus = null;
        this.filterRaumStatus = null;
    }

    @Override
    public int getOrientation() {
        return 0;
    }

    @Override
    public void preparePrint() throws Exception {
        if (listener != null)
            listener.onProgress("Druckdaten laden", 0, 0);

        title = "Übersicht der Inventuren je Standort";
        footerTitle = "Übersicht Inventur Standorte";
        super.preparePrint();

        // Daten besorgen
        List<AbiUebersicht> abiUebersichten = serviceProvider.getInventurService().getInventurUebersicht(user, buckr, filterZyklus,
                filterJahr, filterInventurLeiter, filterInventurStatus, filterGangStatus, filterRaumStatus,
                null, 0);

        // evtl. selektierte Inventur rausfiltern
        if (selectedItem != null) {
            // Keeps only rows whose mandant, Buckr and inventory number all match the selected
            // inventory. An empty result still prints the header.
            abiUebersichten = abiUebersichten.stream()
                    .filter(v -> v.getMandant().equals(selectedItem.getMandant()) &&
                            v.getBuckr().equals(selectedItem.getBuckr()) &&
                            v.getAbinummer().equals(selectedItem.getAbinummer()))
                    .toList();
        }

        // Kolumnen Titel
        peKopf.initialize();
        peZeile.initialize();

        // The header row is drawn inside the box span "BOX", opened on column 0 and closed on
        // column 21. fillBox then shades the space between these points.
        peZeile.down(20);
        peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
        peZeile.setVPoint("BOX", 21, 1, 1, 1, 0);
        peZeile.down(40);

        // The first three header captions are the building, floor and room labels of the company
        // code. Each is cut to one line of 350 units with "..." appended when it is too long.
        peZeile.put(1, 1, 12, B2Utils.getWrappedString(buckr.getBezeichnunggebaeude(), 350, getFont(12), "...")[0], 0, 0);
        peZeile.put(3, 1, 12, B2Utils.getWrappedString(buckr.getBezeichnungetage(), 350, getFont(12), "...")[0], 0, 0);
        peZeile.put(5, 1, 12, B2Utils.getWrappedString(buckr.getBezeichnungraum(), 350, getFont(12), "...")[0], 0, 0);

        peZeile.put(7, 1, 12, "Inventur", 0, 0);
        peZeile.put(9, 1, 12, "Zyklus", 0, 0);
        peZeile.put(11, 1, 12, "Leiter", 0, 0);
        peZeile.put(13, 1, 12, "Gang", 1, 0);
        peZeile.put(15, 1, 12, "Inventur Status", 0, 0);
        peZeile.put(17, 1, 12, "Gang Status", 0, 0);
        peZeile.put(19, 1, 12, "Standort Status", 0, 0);
        // The code "0000" gets an extra Buckr column, because rows from other company codes can
        // then appear in the list.
        if (buckr.getBuckr().equals("0000")) {
            peZeile.put(21, 1, 12, "Buckr", 0, 0);
        }

        peZeile.down(10);
        peZeile.fillBox("BOX");

        peZeile.down(45);

        // Once the header row is copied into peKopf, peZeile can be reused for the data rows.
        peKopf.put(0, peZeile);
        peKopf.down(peZeile.getTomsHeight());

        lastS1 = "";
        lastS2 = "";
        lastS3 = "";

        int totalRecordCount = abiUebersichten.size();
        int count = 0;
        for (AbiUebersicht abiUebersicht : abiUebersichten) {
            // Progress is reported on the 1st, 101st, 201st … record, because count is still
            // zero-based when it is checked.
            if (listener != null && (count % 100) == 0) {
                listener.onProgress("Druckaufbereitung", count + 1, totalRecordCount);
            }
            count++;

            // Anzeigezeile
            druckAbiUebersicht(abiUebersicht);
        }
        // A page that has received content is closed explicitly, so the last rows and their footer
        // are output.
        if (peSeite.currentY > 0)
            seiteEnde();

    }

    @Override
    protected B2PaperElement buildDeckblatt() {
        // Uses its own four-column grid. Labels go in column 1 and values in column 3, both
        // spanning one column.
        B2PaperElement peDeckblatt = new B2PaperElement(this, new int[]{670, 450, 40, 1560});
        peDeckblatt.initialize();

        peDeckblatt.setVPoint("BOX", 0, 4, 1, 0, 0);
        peDeckblatt.setVPoint("BOX", 0, 4, 1, 0, 0);
        peDeckblatt.setVPoint("BOX", 0, 4, 1, 1, 0);

        peDeckblatt.down(80);
        peDeckblatt.put(0, 4, 19, "Deckblatt", 2, 0);
        peDeckblatt.down(40);
        peDeckblatt.fillBox("BOX");
        peDeckblatt.down(500);
        // A selected inventory replaces the filter list with its number and description. Otherwise
        // each non-null filter adds an 80-unit line.
        if (selectedItem != null) {
            peDeckblatt.put(1, 1, 16, "Inventur", 0);
            peDeckblatt.put(3, 1, 17, selectedItem.getAbinummer(), 0);
            peDeckblatt.down(80);

            peDeckblatt.put(1, 1, 16, "Bezeichnung", 0);
            peDeckblatt.put(3, 1, 17, selectedItem.getBezeichnung(), 0);
            peDeckblatt.down(80);
        } else {
            if (filterJahr != null) {
                peDeckblatt.put(1, 1, 16, "Jahr", 0);
                peDeckblatt.put(3, 1, 17, filterJahr + "", 0);
                peDeckblatt.down(80);
            }
            if (filterZyklus != null) {
                peDeckblatt.put(1, 1, 16, "Zyklus", 0);
                peDeckblatt.put(3, 1, 17, filterZyklus, 0);
                peDeckblatt.down(80);
            }
            if (filterInventurLeiter != null) {
                peDeckblatt.put(1, 1, 16, "Inventurleiter", 0);
                peDeckblatt.put(3, 1, 17, filterInventurLeiter, 0);
                peDeckblatt.down(80);
            }
            if (filterInventurStatus != null) {
                peDeckblatt.put(1, 1, 16, "Inventur-Status", 0);
                // Both status filters are looked up by their numeric value, in
                // INVENTUR_FILTER_STATI_LIST and in Const.gangStatus respectively.
                peDeckblatt.put(3, 1, 17, Const.INVENTUR_FILTER_STATI_LIST.get(filterInventurStatus), 0);
                peDeckblatt.down(80);
            }
            if (filterGangStatus != null) {
                peDeckblatt.put(1, 1, 16, "Gang-Status", 0);
                peDeckblatt.put(3, 1, 17, Const.gangStatus[filterGangStatus], 0);
                peDeckblatt.down(80);
            }
            if (filterRaumStatus != null) {
                peDeckblatt.put(1, 1, 16, "Standort-Status", 0);
                peDeckblatt.put(3, 1, 17, Const.raumStatus[filterRaumStatus], 0);
                peDeckblatt.down(80);
            }
        }

        peDeckblatt.put(0, 1, 10, "", 0);
        return peDeckblatt;
    }

    private void druckAbiUebersicht(AbiUebersicht abiUebersicht) {
        peLevel1Kopf.initialize();
        peLevel2Kopf.initialize();
        peZeile.initialize();
        // Null locations become "" so they can be compared with equals. The first row with a null
        // location therefore matches the reset "" and prints nothing.
        String s1 = Optional.ofNullable(abiUebersicht.getStandort1()).orElse("");
        String s2 = Optional.ofNullable(abiUebersicht.getStandort2()).orElse("");
        String s3 = Optional.ofNullable(abiUebersicht.getStandort3()).orElse("");

        // A change in any location level adds 10 units of spacing before the row, which separates
        // the groups visually.
        if (!lastS1.equals(s1) || !lastS2.equals(s2) || !lastS3.equals(s3))
            peZeile.down(10);

        // ist evtl. kein Platz mehr?
        int position = peSeite.currentY + peFuss.getTomsHeight() + 30;
        position += peZeile.getTomsHeight() + 35;
        if (position > getNutzHoehe()) {
            lastS1 = "";
            lastS2 = "";
            lastS3 = "";
        }

        // The levels cascade: a new level 1 clears lastS2, and a new level 2 clears lastS3. For
        // example, going from A/B/C to A/X/C prints X and then C again.
        if (!lastS1.equals(s1)) {
            if (buckr.getBuckr().equals("0000")) {
                peZeile.put(1, 1, 13, abiUebersicht.getStandort1(), 0, 0);
            } else {
                peZeile.put(1, 1, 13, abiUebersicht.getStandort1(), 0, 0);
            }
            lastS1 = s1;
            lastS2 = "";
        }
        if (!lastS2.equals(s2)) {
            peZeile.put(3, 1, 13, s2, 0, 0);
            lastS2 = s2;
            lastS3 = "";
        }
        if (!lastS3.equals(s3)) {
            peZeile.put(5, 1, 13, s3, 0, 0);
            lastS3 = s3;
        }

        // Rows without an inventory number show only their location columns.
        if (abiUebersicht.getAbinummer() != null) {
            peZeile.put(7, 1, 12, abiUebersicht.getAbinummer(), 0, 0);

            peZeile.put(9, 1, 12, B2Utils.getWrappedString(abiUebersicht.getZyklus(), 300, getFont(12), "...")[0], 0, 0);
            peZeile.put(11, 1, 12, B2Utils.getWrappedString(abiUebersicht.getInventurleiter(), col[11], getFont(12), "...")[0], 0, 0);

            // The status columns index the Const label arrays directly with the record's numeric
            // status values.
            peZeile.put(15, 1, 12, Const.inventurStatus[abiUebersicht.getAbistatus()], 0, 0);

            // The Buckr column is filled only for records whose company code differs from the
            // report's own.
            if (!abiUebersicht.getBuckr().equals(buckr.getBuckr()))
                peZeile.put(21, 1, 12, abiUebersicht.getBuckr(), 0, 0);

            peZeile.put(13, 1, 12, abiUebersicht.getGangnr(), 2, 0);
            peZeile.put(17, 1, 12, Const.gangStatus[abiUebersicht.getGangstatus()], 0, 0);
            peZeile.put(19, 1, 12, Const.raumStatus[abiUebersicht.getStandortstatus()], 0, 0);
        }
        peZeile.down(35);
        // The finished row goes through peLevel1Kopf into printPe, which places it on the page.
        peLevel1Kopf.put(0, peZeile);
        peLevel1Kopf.down(peZeile.getTomsHeight());
        printPe(peLevel1Kopf);
    }
}
