/*
 * Prints the location master list. preparePrint loads the location rows through Standorte and
 * builds a boxed column header once in peKopf. It then walks the rows and hands each one to one of
 * three level printers, chosen by which of the level codes S1, S2 or S3 is filled. The level-1
 * printer resets both level headers and prints through peLevel1Kopf, while the other two print
 * peZeile directly, and each row is followed by its extra info via printZusatzInfo. The title
 * fields are set before the base preparation runs, and the last page is closed at the end if
 * anything was placed on it.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.wrappers.StandortWrapper;
import de.ixnovo.Kai.print.layouts.wrappers.Standorte;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

public class LayoutStammStandort extends BaseLayoutDef<Standort1> {
    private Standorte standorte;

    public LayoutStammStandort(ServiceProvider serviceProvider, User user, Buchungskreis buckr, Standort1 selectedItem, boolean extended, boolean mitInfo, ProgressListener listener) throws ServiceException {
        // The six widths form the column grid that put and setVPoint address by index 0 to 5:
        // three level-code columns, the description spanning columns 3 and 4, and the BucKr
        // column.
        super(serviceProvider, user, buckr, selectedItem, extended, mitInfo, listener, new int[]{300, 150, 200, 540, 440, 220 });
    }

    @Override
    public void preparePrint() throws Exception {
        this.title = "Standorte";
        // With a selected item the subtitle uses getBezeichnunggebaeude alone. Otherwise it joins
        // three labels, each cut to the first line that fits 260 units in font 12, with "..."
        // marking the cut.
        if (this.selectedItem != null)
            this.subtitle = "ein " + buckr.getBezeichnunggebaeude();
        else
            this.subtitle = "alle " + B2Utils.getWrappedString(buckr.getBezeichnunggebaeude2(), 260, this.getFont(12), "...")[0] +
                " / " + B2Utils.getWrappedString(buckr.getBezeichnungetagen(), 260, this.getFont(12), "...")[0] +
                " / " + B2Utils.getWrappedString(buckr.getBezeichnungraeume(), 260, this.getFont(12), "...")[0];
        this.footerTitle = "Liste über Standorte";

        super.preparePrint();

        if (listener != null) listener.onProgress("Druckdaten laden", 0, 0);

        Map<String,Object> parameter = new HashMap<>();
        parameter.put("EXTENDED", extended);
        parameter.put("MITINFO", mitInfo);

        this.standorte = new Standorte(serviceProvider, user, buckr, buckr, parameter, selectedItem);

        peKopf.initialize();
        peZeile.initialize();
        peZeile.down(-10);
        peZeile.setVPoint("BOX", 0, 1, 1, 0, 0 );
        peZeile.setVPoint("BOX", 5, 1, 1, 1, 0 );
        peZeile.down(40);
        // Header labels come from the loaded data and are trimmed to their column width less 10
        // (300 to 290, 150 to 140, 200 to 190).
        peZeile.put(0, 1, 12, B2Utils.getWrappedString(standorte.getS1bez(), 290, this.getFont(12), "...")[0], 0, 0);
        peZeile.put(1, 1, 12, B2Utils.getWrappedString(standorte.getS2bez(), 140, this.getFont(12), "...")[0], 0, 0);
        peZeile.put(2, 1, 12, B2Utils.getWrappedString(standorte.getS3bez(), 190, this.getFont(12), "...")[0], 0, 0);
        peZeile.put(3, 2, 12, "Bezeichnung / Felder", 0, 0);
        peZeile.put(5, 1, 12, "BucKr", 0, 0);
        peZeile.down(10);
        peZeile.fillBox("BOX");
        peZeile.down(45);
        peKopf.put(0, peZeile);
        peKopf.down(peZeile.getTomsHeight());

        int totalRecordCount = standorte.getStandorte().size();
        int count = 0;

        for (StandortWrapper standort : standorte.getStandorte()) {

            // Progress is reported before count is incremented, so reports read 1, 101, 201 and so
            // on out of the total.
            if (listener != null && (count % 100) == 0)
                listener.onProgress("Druckaufbereitung", count + 1, totalRecordCount);
            count++;

            // Only the first non-empty level code picks the printer. A row with all three empty
            // prints nothing but still counts toward progress.
            if (!standort.getS1().isEmpty()) {
                druckStandort1(standort);
            } else if (!standort.getS2().isEmpty()) {
                druckStandort2(standort);
            } else if (!standort.getS3().isEmpty()) {
                druckStandort3(standort);
            }
        }

        // seiteEnde is called only when the current page position has moved past zero, so it is
        // skipped when nothing was placed on the page.
        if (peSeite.currentY > 0)
            seiteEnde();
    }

    /**
     * Starts a new top-level group: both level headers are reset, and the row is built in peZeile,
     * copied into peLevel1Kopf and printed from there. The font code switches from 13 to 1033 when
     * the row carries a BucKr.
     */
    private void druckStandort1(StandortWrapper standort1) {
        int font = 13;
        if (!standort1.getBuckr().isEmpty())
            font = 1033;
        peLevel1Kopf.initialize();
        peLevel2Kopf.initialize();
        peZeile.initialize();
        peZeile.put( 0, 1, font, standort1.getS1(), 0, 0);
        peZeile.put( 3, 2, font, B2Utils.getWrappedString(standort1.getBez(),  860, getFont(font), "...")[0], 0, 0);
        // The BucKr column stays blank when the row has none or when it equals buckr.getBuckr().
        if (!standort1.getBuckr().isEmpty() && !standort1.getBuckr().equals(buckr.getBuckr()))
            peZeile.put( 5, 1, font, standort1.getBuckr(), 0, 0);
        peZeile.down(42);
        peLevel1Kopf.put(0, peZeile);
        peLevel1Kopf.down(peZeile.getTomsHeight());

        printPe(peLevel1Kopf);

        printZusatzInfo(standort1.getInfo());
    }

    /**
     * Level-2 rows reset only peLevel2Kopf, which leaves peLevel1Kopf as the last druckStandort1
     * built it, and print peZeile itself.
     */
    private void druckStandort2(StandortWrapper standort2) {
        int font = 12;
        if (!standort2.getBuckr().isEmpty())
            font = 1032;
        peLevel2Kopf.initialize();
        peZeile.initialize();
        peZeile.put( 1, 1, font, standort2.getS2(), 0, 0);
        peZeile.put( 3, 2, font, B2Utils.getWrappedString(standort2.getBez(),  860, getFont(font), "...")[0], 0, 0);
        if (!standort2.getBuckr().isEmpty() && !standort2.getBuckr().equals(buckr.getBuckr()))
            peZeile.put( 5, 1, font, standort2.getBuckr(), 0, 0);
        peZeile.newLine();

        printPe(peZeile);

        printZusatzInfo(standort2.getInfo());
    }

    /**
     * Level-3 rows reset no header and print just peZeile, with the same font and BucKr rules as
     * level 2.
     */
    private void druckStandort3(StandortWrapper standort3) {
        int font = 12;
        if (!standort3.getBuckr().isEmpty())
            font = 1032;
        peZeile.initialize();
        peZeile.put( 2, 1, font, standort3.getS3(), 0, 0);
        peZeile.put( 3, 2, font, B2Utils.getWrappedString(standort3.getBez(),  860, getFont(font), "...")[0], 0, 0);
        if (!standort3.getBuckr().isEmpty() && !standort3.getBuckr().equals(buckr.getBuckr()))
            peZeile.put( 5, 1, font, standort3.getBuckr(), 0, 0);
        peZeile.newLine();

        printPe(peZeile);

        printZusatzInfo(standort3.getInfo());
    }

}
