/*
 * Prints the staff and time plan for one inventory, with one row per aisle (Gang). preparePrint
 * loads that inventory's aisles through the inventory service, sorts them with AbiGangComparator,
 * builds the column heading once into peKopf, and calls drucken for each aisle while reporting
 * progress. drucken puts the aisle data into peZeile, adds a second line for recorder and
 * controller when either is set, and prints the row directly with printPe.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.pojo.AbiGang;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.AbiGangComparator;

import java.util.List;
import java.util.Optional;

public class LayoutPersonalZeitplan extends BaseLayoutDef<AbiStamm> {


    public LayoutPersonalZeitplan(ServiceProvider serviceProvider, User user, AbiStamm abiStamm, ProgressListener listener) throws ServiceException {
        // The 19 widths give content columns at the odd indexes 1 to 17, and col.length - 2 = 17
        // is the status column at the right end of the heading box.
        super(serviceProvider, user, abiStamm, listener, new int[]{10, 140, 10, 201, 10, 201, 10, 201, 10, 577, 10, 577, 10, 241, 10, 241, 10, 241, 10});
        title = "Personalplan/Zeitplan für Inventur";
        subtitle = abiStamm.getAbinummer();
        footerTitle = "Personalplan/Zeitplan";
    }

    @Override
    public int getOrientation() {
        return 0;
    }


    @Override
    public void preparePrint() throws Exception {
        if (listener != null) {
            listener.onProgress("Druckdaten laden", 0, 0);
        }
        super.preparePrint();

        List<AbiGang> abiGangList = serviceProvider.getInventurService()
                .getInventurGaenge(user, selectedItem)
                .stream()
                .sorted(AbiGangComparator.getInstance())
                .toList();

        peKopf.initialize();

        // Überschrift

        peZeile.initialize();
        peZeile.down(20);
        peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
        // Both "BOX" points must be set before fillBox.
        peZeile.setVPoint("BOX", col.length - 2, 1, 1, 1, 0);
        peZeile.down(40);
        peZeile.put(1, 1, 12, "Gang", 0, 0);
        peZeile.put(3, 1, 12, "Gerät", 0, 0);
        peZeile.put(5, 1, 12, "Start", 0, 0);
        peZeile.put(7, 1, 12, "Ende", 0, 0);
        peZeile.put(9, 1, 12, "Ansager / Aufschreiber", 0, 0);
        peZeile.put(11, 1, 12, "Inventurleiter / Kontrolleur", 0, 0);
        peZeile.put(13, 1, 12, "InvNr. Von", 0, 0);
        peZeile.put(15, 1, 12, "InvNr. Bis", 0, 0);
        peZeile.put(17, 1, 12, "Status", 0, 0);
        peZeile.down(10);
        peZeile.fillBox("BOX");
        peZeile.down(45);
        peKopf.put(0, peZeile);

        peKopf.down(peZeile.getTomsHeight());


        int totalRecordCount = abiGangList.size();
        int count = 0;
        for (AbiGang abiGang : abiGangList)          // Schleife über alle Gänge der Inventur
        {
            // Progress is reported at counts 0, 100, 200 and so on, before the increment.
            if (listener != null && (count % 100 == 0)) {
                listener.onProgress("Druckaufbereitung", count, totalRecordCount);
            }
            count++;
            drucken(abiGang);
        }

        // Closes the last page only if something was placed on it.
        if (peSeite.currentY > 0) {
            seiteEnde();
        }

    }

    private void drucken(AbiGang abiGang) throws ServiceException {

        peZeile.initialize();

        peZeile.put(1, 1, 12, abiGang.getGangnr(), 0, 0);
        peZeile.put(3, 1, 12, abiGang.getResourceid(), 0, 0);
        if(abiGang.getDatumstart() != null) {
            peZeile.put(5, 1, 12, Const.SDF_ddMMyyyy.format(abiGang.getDatumstart()), 0, 0);
        }
        if(abiGang.getDatumende() != null) {
            peZeile.put(7, 1, 12, Const.SDF_ddMMyyyy.format(abiGang.getDatumende()), 0, 0);
        }
        // Names are wrapped to the width of their own column (col[9] = 577), and only the first
        // wrapped line is printed.
        peZeile.put(9, 1, 12, B2Utils.getWrappedString(abiGang.getAnsager(), col[9], getFont(12), "...")[0], 0, 0);
        peZeile.put(11, 1, 12, B2Utils.getWrappedString(abiGang.getInventurleiter(), col[11], getFont(12), "...")[0], 0, 0);
        peZeile.put(13, 1, 12, abiGang.getNumvon(), 0, 0);
        peZeile.put(15, 1, 12, abiGang.getNumbis(), 0, 0);
        // A status outside the bounds of Const.gangStatus throws an
        // ArrayIndexOutOfBoundsException.
        peZeile.put(17, 1, 12, Const.gangStatus[abiGang.getStatus()], 0, 0);

        // Null is treated as blank here. The second line is added when either the recorder or the
        // controller is non-blank, and it places them under the announcer and manager in the same
        // two columns.
        if (!Optional.ofNullable(abiGang.getAufschreiber()).orElse("").isBlank()
                || !Optional.ofNullable(abiGang.getKontrolleur()).orElse("").isBlank()) {
            peZeile.down(40);
            peZeile.put(9, 1, 12, B2Utils.getWrappedString(abiGang.getAufschreiber(), col[9], getFont(12), "...")[0], 0, 0);
            peZeile.put(11, 1, 12, B2Utils.getWrappedString(abiGang.getKontrolleur(), col[11], getFont(12), "...")[0], 0, 0);
        }

        peZeile.down(50);

        // Unlike the inventory overview, the row goes straight to printPe without being wrapped in
        // a level header.
        printPe(peZeile);
    }
}
