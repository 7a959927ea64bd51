/*
 * Prints the type master list. preparePrint loads main types and subtypes through Typen, takes the
 * subtitle from it and builds a boxed header in peKopf. Each row is then printed as a main type
 * when Ht is filled or as a subtype when Ut is filled, and each is followed by its extra info. A
 * main type resets both level headers and prints through peLevel1Kopf, while a subtype prints
 * peZeile directly.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.wrappers.TypWrapper;
import de.ixnovo.Kai.print.layouts.wrappers.Typen;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

public class LayoutStammTypen extends BaseLayoutDef<HauptTyp> {
    private Typen typen;

    public LayoutStammTypen(ServiceProvider serviceProvider, User user, Buchungskreis buckr, HauptTyp selectedItem, boolean extended, boolean mitInfo, ProgressListener listener) throws ServiceException {
        super(serviceProvider, user, buckr, selectedItem, extended, mitInfo, listener, new int[]{200,200, 550, 460, 150, 70, 220});
    }

    @Override
    public void preparePrint() throws Exception {
        if (listener != null) listener.onProgress("Druckdaten laden", 0, 0);
        Map<String,Object> parameter = new HashMap<>();
        parameter.put("EXTENDED", extended);
        parameter.put("MITINFO", mitInfo);

        // Typen has to be built before the title fields because the subtitle comes from
        // typen.getTitel(). All three fields are set before super.preparePrint() runs.
        this.typen = new Typen(serviceProvider, user, buckr, buckr, parameter, selectedItem);
        this.title = "Typen";
        this.subtitle = typen.getTitel();
        this.footerTitle = "Liste über Typen und U-Typen";

        super.preparePrint();

        peKopf.initialize();
        peZeile.initialize();
        peZeile.down(-10);
        peZeile.setVPoint("BOX", 0, 1, 1, 0, 0 );
        peZeile.setVPoint("BOX", 6, 1, 1, 1, 0 );
        peZeile.down(40);
        peZeile.put(0, 1, 12, "Typ", 0, 0);
        peZeile.put(1, 1, 12, "U-Typ", 0, 0);
        peZeile.put(2, 2, 12, "Bezeichnung", 0, 0);
        peZeile.put(4, 1, 12, "Suchf.", 0, 0);
        peZeile.put(5, 1, 12, "Freif. ", 1, 0);
        peZeile.put(6, 1, 12, "BucKr", 0, 0);
        peZeile.down(10);
        peZeile.fillBox("BOX");
        peZeile.down(45);
        peKopf.put(0, peZeile);
        peKopf.down(peZeile.getTomsHeight());

        int totalRecordCount = typen.getTypen().size();
        int count = 0;

        for (TypWrapper typ : typen.getTypen()) {

            // Progress is reported at 1, 101, 201 and so on. A row with neither Ht nor Ut is
            // skipped but still counted.
            if (listener != null && (count % 100) == 0)
                listener.onProgress("Druckaufbereitung", count + 1, totalRecordCount);
            count++;

            if (!typ.getHt().isEmpty()) {
                druckHauptTyp(typ);
            } else if (!typ.getUt().isEmpty()) {
                druckUnterTyp(typ);
            }
        }

        if (peSeite.currentY > 0)
            seiteEnde();
    }

    /**
     * The font code is 13, switching to 1033 when the row carries a BucKr. Both level headers are
     * reset so that a new main type starts a fresh group.
     */
    private void druckHauptTyp(TypWrapper hauptTyp) {
        int font = 13;
        if (!hauptTyp.getBuckr().isEmpty())
            font = 1033;
        peLevel1Kopf.initialize();
        peLevel2Kopf.initialize();
        peZeile.initialize();
        peZeile.put( 0, 1, font, hauptTyp.getHt(), 0, 0);
        peZeile.put( 2, 2, font, B2Utils.getWrappedString(hauptTyp.getBez(), 980, getFont(font), "...")[0], 0, 0);
        // List.toString gives text such as "[3, 7]", and the pattern removes the brackets and
        // spaces, leaving "3,7".
        if (!hauptTyp.getSuchfeldnrlist().isEmpty())
            peZeile.put(4, 1, font, hauptTyp.getSuchfeldnrlist().toString().replaceAll("\\[*\\]* *", ""), 0, 0);
        // The Freif. column shows only how many field definitions exist, not the definitions
        // themselves.
        if (!hauptTyp.getFreifelddeflist().isEmpty())
            peZeile.put(5, 1, font, "" + hauptTyp.getFreifelddeflist().size(), 0, 0);
        // BucKr is printed only when it differs from buckr.getBuckr().
        if (!hauptTyp.getBuckr().equals(buckr.getBuckr()))
            peZeile.put(6, 1, font, hauptTyp.getBuckr(), 0, 0);
        peZeile.down(42);
        peLevel1Kopf.put(0, peZeile);
        peLevel1Kopf.down(peZeile.getTomsHeight());

        printPe(peLevel1Kopf);

        printZusatzInfo(hauptTyp.getInfo());
    }

    /**
     * Subtypes reset no header and print their single line; the font code is 12, or 1032 when a
     * BucKr is present.
     */
    private void druckUnterTyp(TypWrapper unterTyp) {
        int font = 12;
        if (!unterTyp.getBuckr().isEmpty())
            font = 1032;
        peZeile.initialize();
        peZeile.put( 1, 1, font, unterTyp.getUt(), 0, 0);
        peZeile.put( 2, 2, font, B2Utils.getWrappedString(unterTyp.getBez(),  980, getFont(font), "...")[0], 0, 0);
        // Here \s* also strips tabs and other whitespace, not only spaces, so "[3, 7]" again
        // becomes "3,7".
        if (!unterTyp.getSuchfeldnrlist().isEmpty())
            peZeile.put(4, 1, font, unterTyp.getSuchfeldnrlist().toString().replaceAll("\\[*\\]*\\s*", ""), 0, 0);
        if (!unterTyp.getFreifelddeflist().isEmpty())
            peZeile.put(5, 1, font, "" + unterTyp.getFreifelddeflist().size(), 0, 0);
        if (!unterTyp.getBuckr().equals(buckr.getBuckr()))
            peZeile.put(6, 1, font, unterTyp.getBuckr(), 0, 0);
        peZeile.newLine();

        printPe(peZeile);

        printZusatzInfo(unterTyp.getInfo());
    }

}
