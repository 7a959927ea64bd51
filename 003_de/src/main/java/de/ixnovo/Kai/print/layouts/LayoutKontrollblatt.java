/*
 * Prints a control sheet for one gang of an inventory. It has a boxed "Kontrollzahl" heading with
 * a line for the control number, then a signature block with lines for announcer, recorder,
 * controller and inventory leader, each name from the gang record printed under its line.
 * preparePrint loads the gang's inventory to build the subtitle, calls druckKontrollzahl and then
 * druckUnterschriften, and ends the page unconditionally. Both print methods stack reused
 * sub-elements into a single-column container that is passed to printPe.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AbiGang;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.B2PaperElement;

/**
 * Drucke Kontrollblatt je Gang für Inventur
 */
public class LayoutKontrollblatt extends BaseLayoutDef<AbiGang> {

    public LayoutKontrollblatt(ServiceProvider serviceProvider, User user, AbiGang abiGang, ProgressListener listener) throws ServiceException {
        // The gang becomes selectedItem; subtitle2 names the gang, while subtitle is set in
        // preparePrint once the inventory has been loaded.
        super(serviceProvider, user, abiGang, listener, new int[]{10, 360, 10, 144, 10, 216, 175, 360, 10, 144, 175, 108, 10, 108, 10});
        this.title = "Kontrollblatt für Inventur";

        this.subtitle2 = "Gang " + abiGang.getGangnr();
        this.footerTitle = "Kontrollblatt";
    }

    @Override
    public void preparePrint() throws Exception {
        super.preparePrint();

        // The inventory is looked up by the gang's inventory number within the current
        // Buchungskreis; its number and description form the subtitle, e.g. "4711 - Lager Nord".
        AbiStamm abiStamm = serviceProvider.getInventurService().getInventur(user, buckr, selectedItem.getAbinummer());

        subtitle = abiStamm.getAbinummer() + " - " + abiStamm.getBezeichnung();

        druckKontrollzahl();

        druckUnterschriften();

        // Called without a currentY check because both blocks above always put content on the
        // page.
        seiteEnde();


    }

    /**
     * Builds the control-number block in peKontroll, a single 1800-wide column. peUeberschrift is
     * filled, placed at column 0, and peKontroll moves down by its height plus a gap before
     * peUeberschrift is initialized and reused.
     */
    public void druckKontrollzahl() throws Exception {

        B2PaperElement peKontroll = new B2PaperElement(this, new int[]{1800});
        peKontroll.initialize();

        int[] cols = new int[]{200, 50, 1000, 550};

        B2PaperElement peUeberschrift = new B2PaperElement(this, cols);
        peUeberschrift.initialize();
        peUeberschrift.down(-10);

        peUeberschrift.setVPoint("BOX", 0, 1, 1, 0, 0);                // Box um Titel
        // The BOX spans from column 0 to the last of the four columns (index 3), so the heading
        // box covers the full 1800 width.
        peUeberschrift.setVPoint("BOX", cols.length - 1, 1, 1, 1, 0);    // Box um Titel

        peUeberschrift.down(40);
        peUeberschrift.put(0, 1, 13, "Kontrollzahl", 0, 0);
        peUeberschrift.down(12);
        peUeberschrift.fillBox("BOX");
        peUeberschrift.down(45);

        peKontroll.put(0, peUeberschrift);

        peKontroll.down(peUeberschrift.getTomsHeight() + 30);

        peUeberschrift.initialize();

        int grFont = 12;

        peUeberschrift.put(0, 1, grFont, "Kontrollzahl:", 0, 0);
        // Column 2 is 1000 wide and holds the printed line for the handwritten control number.
        peUeberschrift.put(2, 1, grFont, "_____________________________", 0, 0);

        peKontroll.put(0, peUeberschrift);

        peKontroll.down(peUeberschrift.getTomsHeight() + 50);

        printPe(peKontroll);

    }

    /**
     * Builds the signature block with the same stacking pattern. colWidth matches the two 800-wide
     * middle columns, so each name is fitted to the column it is printed in.
     */
    public void druckUnterschriften() throws Exception {

        B2PaperElement peKontroll = new B2PaperElement(this, new int[]{1800});
        peKontroll.initialize();

        int[] cols = new int[]{100, 800, 800, 100};
        int colWidth = 800;

        B2PaperElement peUeberschrift = new B2PaperElement(this, cols);
        peUeberschrift.initialize();
        peUeberschrift.down(-10);

        peUeberschrift.setVPoint("BOX", 0, 1, 1, 0, 0);                // Box um Titel
        peUeberschrift.setVPoint("BOX", cols.length - 1, 1, 1, 1, 0);    // Box um Titel

        peUeberschrift.down(40);
        peUeberschrift.put(0, 1, 13, "Unterschriften", 0, 0);
        peUeberschrift.down(12);
        peUeberschrift.fillBox("BOX");
        peUeberschrift.down(45);

        peKontroll.put(0, peUeberschrift);

        peKontroll.down(peUeberschrift.getTomsHeight() + 30);

        int grFont = 13;
        int klFont = 12;

        peUeberschrift.initialize();

        // Captions, lines and names all use column 1 for the left person and column 2 for the
        // right one with the same last-but-one argument 2, so the three rows of each pair stay
        // aligned.
        peUeberschrift.put(1, 1, grFont, "Ansager", 2, 0);
        peUeberschrift.put(2, 1, grFont, "Aufschreiber", 2, 0);

        peKontroll.put(0, peUeberschrift);

        // The 120-unit gap leaves room to sign above the line; names follow 37 units below the
        // line, and 150 units separate the first pair from the second.
        peKontroll.down(peUeberschrift.getTomsHeight() + 120);


        peUeberschrift.initialize();


        peUeberschrift.put(1, 1, klFont, "_______________________________________", 2, 0);
        peUeberschrift.put(2, 1, klFont, "_______________________________________", 2, 0);

        peKontroll.put(0, peUeberschrift);

        peKontroll.down(peUeberschrift.getTomsHeight() + 37);


        peUeberschrift.initialize();


        // Only element 0 of each wrapped name is printed, keeping every name on one line within
        // 800 units.
        peUeberschrift.put(1, 1, klFont, B2Utils.getWrappedString(selectedItem.getAnsager(), colWidth, getFont(klFont), "...")[0], 2, 0);
        peUeberschrift.put(2, 1, klFont, B2Utils.getWrappedString(selectedItem.getAufschreiber(), colWidth, getFont(klFont), "...")[0], 2, 0);

        peKontroll.put(0, peUeberschrift);

        peKontroll.down(peUeberschrift.getTomsHeight() + 150);


        peUeberschrift.initialize();

        peUeberschrift.put(1, 1, grFont, "Kontrolleur", 2, 0);
        peUeberschrift.put(2, 1, grFont, "Inventurleiter", 2, 0);

        peKontroll.put(0, peUeberschrift);

        peKontroll.down(peUeberschrift.getTomsHeight() + 120);


        peUeberschrift.initialize();


        peUeberschrift.put(1, 1, klFont, "_______________________________________", 2, 0);
        peUeberschrift.put(2, 1, klFont, "_______________________________________", 2, 0);

        peKontroll.put(0, peUeberschrift);

        peKontroll.down(peUeberschrift.getTomsHeight() + 37);


        peUeberschrift.initialize();


        peUeberschrift.put(1, 1, klFont, B2Utils.getWrappedString(selectedItem.getKontrolleur(), colWidth, getFont(klFont), "...")[0], 2, 0);
        peUeberschrift.put(2, 1, klFont, B2Utils.getWrappedString(selectedItem.getInventurleiter(), colWidth, getFont(klFont), "...")[0], 2, 0);

        peKontroll.put(0, peUeberschrift);

        peKontroll.down(peUeberschrift.getTomsHeight() + 30);

        printPe(peKontroll);

    }
}
