/*
 * Prints the area plan of one inventory: the areas of the selected inventory, one printed block
 * per area. preparePrint loads the areas, sorts them with AbiBereichComparator and builds a single
 * header row in peKopf. It then calls drucken for each area, which fills peZeile and hands it to
 * printPe. peZeile is shared scratch space: it first holds the header row, then it is
 * re-initialized for every area. Progress goes to the optional listener, and a last seiteEnde
 * closes the page only if something was placed on it.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AbiBereich;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.AbiBereichComparator;

import java.util.List;
import java.util.Optional;

public class LayoutSachplan extends BaseLayoutDef<AbiStamm> {
    /**
     * Definition des einzelnen Datensatz-Layouts.
     *
     * @param serviceProvider Referenz auf den Pool
     * @param user            angemeldeter Benutzer
     * @param abiStamm        Inventur, deren Bereiche gedruckt werden
     * @param listener        Object, welches Fortschritt und Zwischenstand melden soll
     * @throws ServiceException
     */
    public LayoutSachplan(
            ServiceProvider serviceProvider,
            User user,
            AbiStamm abiStamm,
            ProgressListener listener)
            throws ServiceException {
        // Fifteen column widths; text is placed only at the odd indices 1 to 13, and the header
        // box spans index 0 to col.length - 2, which is 13, so the last width stays outside the
        // box.
        super(serviceProvider, user, abiStamm, listener,
                new int[]{10, 360, 10, 144, 10, 216, 175, 360, 10, 144, 175, 108, 10, 108, 10});
        title = "Sachplan für Inventur";
        subtitle = selectedItem.getAbinummer();
        footerTitle = "Inventur Sachplan";
    }

    @Override
    public void preparePrint() throws Exception {
        if (listener != null) {
            listener.onProgress("Druckdaten laden", 0, 0);
        }

        super.preparePrint();
        // Areas are fetched for selectedItem and sorted before printing, so the printed order
        // depends only on AbiBereichComparator and not on the order the service returns.
        List<AbiBereich> abiBereichList = serviceProvider.getInventurService().getBereiche(user, selectedItem).stream()
                .sorted(AbiBereichComparator.getInstance())
                .toList();

        // Both elements are reset before the header is built; peZeile is filled with the header
        // row, copied into peKopf and afterwards reused for each area row.
        peKopf.initialize();
        peZeile.initialize();

        peZeile.down(20);
        peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
        peZeile.setVPoint("BOX", col.length - 2, 1, 1, 1, 0);

        peZeile.down(40);
        // Each header label is the booking group's designation wrapped to a fixed width with "..."
        // as the overflow mark, and only element [0] is kept, so every label takes exactly one
        // line.
        peZeile.put(1, 1, 12,
                B2Utils.getWrappedString(buckr.getBezeichnunggebaeude(), 130 * 2, getFont(12), "...")[0],
                0, 0);
        peZeile.put(3, 1, 12,
                B2Utils.getWrappedString(buckr.getBezeichnungetage(), 52 * 2, getFont(12), "...")[0],
                0, 0);
        peZeile.put(5, 1, 12,
                B2Utils.getWrappedString(buckr.getBezeichnungraum(), 130 * 2, getFont(12), "...")[0],
                0, 0);
        peZeile.put(7, 1, 12,
                B2Utils.getWrappedString(buckr.getBezeichnungorgeinheit(), 130 * 2, getFont(12), "...")[0],
                0, 0);
        peZeile.put(9, 1, 12,
                B2Utils.getWrappedString(buckr.getBezeichnungbereich(), 130 * 2, getFont(12), "...")[0],
                0, 0);
        peZeile.put(11, 1, 12,
                "Typ", 0, 0);
        peZeile.put(13, 1, 12,
                "U-Typ", 0, 0);

        peZeile.down(10);
        peZeile.fillBox("BOX");
        peZeile.down(45);

        peKopf.put(0, peZeile);
        peKopf.down(peZeile.getTomsHeight());

        int totalRecordCount = abiBereichList.size();
        int count = 0;
        for (AbiBereich abiBereich : abiBereichList) {
            // count++ is post-increment, so progress is reported at counts 1, 101, 201 and so on;
            // with 250 areas the reports are 1/250, 101/250 and 201/250.
            if (listener != null && count++ % 100 == 0) {
                listener.onProgress("Druckaufbereitung", count, totalRecordCount);
            }
            drucken(abiBereich);
        }

        // zum Schluss
        if (peSeite.currentY > 0)
            seiteEnde();
    }

    /**
     * Builds one printed block for an area: location, org unit and type columns, plus an optional
     * wrapped formula underneath.
     */
    private void drucken(AbiBereich abiBereich) throws ServiceException {
        peZeile.initialize();
        // A null or blank first location prints "Alle Standorte" and skips locations 2 and 3; org
        // unit and main type follow the same rule for their dependent columns.
        if (Optional.ofNullable(abiBereich.getStandort1()).orElse("").isBlank()) {
            peZeile.put(1, 1, 12, "Alle Standorte", 0, 0);
        } else {
            peZeile.put(1, 1, 12, abiBereich.getStandort1(), 0, 0);
            peZeile.put(3, 1, 12, abiBereich.getStandort2(), 0, 0);
            peZeile.put(5, 1, 12, abiBereich.getStandort3(), 0, 0);
        }
        if (Optional.ofNullable(abiBereich.getOrgeinheit()).orElse("").isBlank()) {
            peZeile.put(7, 1, 12, "Alle Org.-Einheiten", 0, 0);
        } else {
            peZeile.put(7, 1, 12, abiBereich.getOrgeinheit(), 0, 0);
            peZeile.put(9, 1, 12, abiBereich.getBereich(), 0, 0);
        }
        if (Optional.ofNullable(abiBereich.getHaupttyp()).orElse("").isBlank()) {
            peZeile.put(11, 1, 12, "Alle Typen", 0, 0);
        } else {
            peZeile.put(11, 1, 12, abiBereich.getHaupttyp(), 0, 0);
            peZeile.put(13, 1, 12, abiBereich.getUntertyp(), 0, 0);
        }

        // A non-blank formula adds a "Formel:" label and the formula wrapped to width 810 * 2,
        // with each wrapped line placed in column 3 and followed by a step down of 40.
        if (!Optional.ofNullable(abiBereich.getFormel()).orElse("").isBlank()) {
            peZeile.down(50);
            peZeile.put(1, 1, 10, "Formel:", 1, 0);
            String[] zeilen = B2Utils.getWrappedString(abiBereich.getFormel(), 810 * 2, getFont(10));
            for (String zeile : zeilen) {
                peZeile.put(3, 1, 10, zeile, 0, 0);
                peZeile.down(40);
            }
        }

        // Spacing below the block is added before printPe, so the spacing counts toward the height
        // that printPe places on the page.
        peZeile.down(45);
        printPe(peZeile);
    }
}
