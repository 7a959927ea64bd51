/*
 * Holds a fixed catalogue of label-sheet layouts for barcode output and lets callers pick layouts
 * by DruckerTyp tags or by name. Each layout carries the sheet grid of columns and rows, paper
 * size, page and label margins, spacing, font and orientation values, and an array of DruckerTyp
 * tags. The private no-argument getLayouts builds the whole catalogue anew on each call. The
 * public getLayouts filter and the getLayout lookup both start from that fresh list, so instances
 * are never shared between calls. Fields are private and only read through getters.
 */
package de.ixnovo.Kai.client.barcodes;

import java.util.ArrayList;
import java.util.List;

public class BarcodeLayout {
    private String name;
    private String beschreibung;
    private int columns;
    private int rows;
    private int papierBreite;
    private int papierHoehe;
    private int randOben;
    private int randUnten;
    private int randLinks;
    private int randRechts;
    private int etikettRandOben;
    private int etikettRandLinks;
    private int schriftBarcode;
    private int schriftNr;
    private int orientation;
    private int colAbstand;
    private int rowAbstand;
    private int maxBreite;

    private DruckerTyp[] druckerTypen;
    private boolean randKorrigierbar;
    private boolean veraenderbar;

    /**
     * Builds a layout without sheet geometry: every numeric field stays 0, randKorrigierbar stays
     * false and veraenderbar is false. The file-output entry is built this way.
     */
    private BarcodeLayout(String name, String beschreibung, DruckerTyp... druckerTypen) {
        this.name = name;
        this.druckerTypen = druckerTypen;
        this.veraenderbar = false;
        this.beschreibung = beschreibung;
    }

    /**
     * Builds a sheet layout with veraenderbar set to true, and stores randVeraenderbar in
     * randKorrigierbar. Arguments are positional, so swapped ints still compile. In the first
     * catalogue entry, 4 and 12 are columns and rows, 2100 and 2970 are paper width and height,
     * and 214, 215, 100 and 100 are the top, bottom, left and right margins. Then come 42 and 0 as
     * label top and left margins, 99 as barcode font, 1 as orientation, 26 and 0 as column and row
     * spacing, true as the margin flag and -1 as maxBreite.
     */
    private BarcodeLayout(final String name, final String beschreibung, final int columns, final int rows, final int papierBreite,
                          final int papierHoehe, final int randOben, final int randUnten, final int randLinks, final int randRechts,
                          final int etikettRandOben, final int etikettRandLinks, final int schriftBarcode, final int orientation,
                          final int colAbstand, final int rowAbstand, boolean randVeraenderbar, final int maxBreite,
                          final DruckerTyp... druckerTyp) {
        this.name = name;
        this.beschreibung = beschreibung;
        this.columns = columns;
        this.rows = rows;
        this.papierBreite = papierBreite;
        this.papierHoehe = papierHoehe;
        this.randOben = randOben;
        this.randUnten = randUnten;
        this.randLinks = randLinks;
        this.randRechts = randRechts;
        this.etikettRandOben = etikettRandOben;
        this.etikettRandLinks = etikettRandLinks;
        this.schriftBarcode = schriftBarcode;
        this.orientation = orientation;
        this.colAbstand = colAbstand;
        this.rowAbstand = rowAbstand;
        this.druckerTypen = druckerTyp;
        this.randKorrigierbar = randVeraenderbar;
        this.veraenderbar = true;
        this.maxBreite = maxBreite;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getPapierBreite() {
        return papierBreite;
    }

    public int getPapierHoehe() {
        return papierHoehe;
    }

    public int getRandOben() {
        return randOben;
    }

    public int getRandUnten() {
        return randUnten;
    }

    public int getRandLinks() {
        return randLinks;
    }

    public int getRandRechts() {
        return randRechts;
    }

    public int getEtikettRandOben() {
        return etikettRandOben;
    }

    public int getEtikettRandLinks() {
        return etikettRandLinks;
    }

    public int getSchriftBarcode() {
        return schriftBarcode;
    }

    public int getSchriftNr() {
        return schriftNr;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getColAbstand() {
        return colAbstand;
    }

    public int getRowAbstand() {
        return rowAbstand;
    }

    public String getName() {
        return name;
    }

    public boolean isRandKorrigierbar() {
        return randKorrigierbar;
    }

    public int getMaxBreite() {
        return this.maxBreite;
    }

    /**
     * Scans the tag array and compares with ==, which is exact for enum constants. A null argument
     * finds no match, because no tag stored by getLayouts is null.
     */
    public boolean contains(final DruckerTyp druckerTyp) {
        for (DruckerTyp actDruckerTyp : druckerTypen) {
            if (actDruckerTyp == druckerTyp) return true;
        }
        return false;
    }

    /**
     * Creates new instances on every call: seven printer layouts followed by the file layout. This
     * list order is the order callers see in both public lookups.
     */
    private static List<BarcodeLayout> getLayouts() {
        final List<BarcodeLayout> result = new ArrayList<BarcodeLayout>();
        result.add(new BarcodeLayout(
                "Zweckform L4778-20", "Etiketten Zweckform L4778-20", 4, 12, 2100, 2970, 214, 215, 100, 100, 42, 0, 99, 1, 26, 0, true, -1,
                new DruckerTyp[]{DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE}));
        result.add(new BarcodeLayout(
                "Zweckform L4776-20", "Etiketten Zweckform L4776-20", 2, 6, 2100, 2970, 214, 214, 95, 95, 140, 0, 99, 1, 0, 0, true, -1,
                new DruckerTyp[]{DruckerTyp.DRUCKER, DruckerTyp.RAUMBARCODE}));
        result.add(new BarcodeLayout(
                "Zweckform L6009", "Etiketten Zweckform L6009", 4, 12, 2100, 2970, 214, 215, 100, 100, 42, 0, 99, 1, 26, 0, true, -1,
                new DruckerTyp[]{DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE}));
        result.add(new BarcodeLayout(
                "Zweckform L6140", "Etiketten Zweckform L6140", 4, 10, 2100, 2970, 214, 215, 110, 95, 60, 0, 99, 1, 26, 0, true, -1,
                new DruckerTyp[]{DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE}));
        result.add(new BarcodeLayout(
                "Zweckform L6145", "Etiketten Zweckform L6145", 4, 10, 2100, 2970, 214, 215, 110, 95, 60, 0, 99, 1, 26, 0, true, -1,
                new DruckerTyp[]{DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE}));
        result.add(new BarcodeLayout(
                "Zweckform L6105-20", "Etiketten Zweckform L6105-20", 3, 9, 2100, 2970, 150, 170, 70, 70, 90, 0, 99, 1, 20, 0, true, -1,
                new DruckerTyp[]{DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE}));
        result.add(new BarcodeLayout(
                "Zweckform 3666", "Etiketten Zweckform 3666", 5, 13, 2100, 2970, 110, 100, 110, 100, 42, 0, 99, 1, 1, 0, true, -1,
                new DruckerTyp[]{DruckerTyp.DRUCKER, DruckerTyp.INVENTARBARCODE}));

        // Only entry built with the short constructor; it carries the UNVERAENDERBAR tag and
        // reports isVeraenderbar false.
        result.add(new BarcodeLayout(
                "@Datei", "Dateiausgabe", DruckerTyp.DATEI, DruckerTyp.INVENTARBARCODE, DruckerTyp.UNVERAENDERBAR));
        return result;
    }

    public static List<BarcodeLayout> getLayouts(final DruckerTyp... druckerTypen) {
        if (druckerTypen == null || druckerTypen.length == 0) return getLayouts();
        final List<BarcodeLayout> result = new ArrayList<BarcodeLayout>();
        nextLayout:
        for (final BarcodeLayout actBarcodeLayout : getLayouts()) {
            for (final DruckerTyp actDruckerTyp : druckerTypen) {
                // The first missing tag jumps to the next layout, so add is reached only when the
                // inner loop found all tags.
                if (!actBarcodeLayout.contains(actDruckerTyp)) continue nextLayout;
            }
            result.add(actBarcodeLayout);
        }
        return result;
    }

    /**
     * Linear search over a fresh catalogue by exact, case-sensitive name. An unknown or null name
     * returns null, so callers must check the result.
     */
    public static BarcodeLayout getLayout(final String name) {
        for (BarcodeLayout actBarcodeLayout : getLayouts()) {
            if (actBarcodeLayout.getName().equals(name)) return actBarcodeLayout;
        }
        return null;
    }

    public boolean isVeraenderbar() {
        return veraenderbar;
    }

    public String getBeschreibung() {
        return beschreibung;
    }
}
