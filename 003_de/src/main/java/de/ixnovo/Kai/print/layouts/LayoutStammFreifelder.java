/*
 * Prints the list of free-field definitions for a booking group: first the global fields, then for
 * each main type its type-level fields and, per subtype, the subtype fields. preparePrint selects
 * and deduplicates the fields for each of these groups. It hands every non-empty group to
 * druckeTypenSortedByRubriken, which starts a new page, splits the group by rubric and calls
 * druckFreifeldDefs once per rubric. druckFreifeldDefs builds a rubric header in peKopf and
 * renders each field into peFree. The local printPe decides whether the field still fits on the
 * current page or whether a new page with page header, rubric header and a "Fortsetzung" mark is
 * started. The fields seite and lastPage carry the page count across all of these calls.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Druckliste der globalen und typspezifischen Freifelder.
 */
public class LayoutStammFreifelder extends BaseLayoutDef<FreifeldDef> {

    /**
     * Widths of the six field-list columns; index 1 (750) also limits the wrap width of
     * Bezeichnung, and B2Convert.sum over this array gives the width for values, formulas and
     * remarks.
     */
    private int[] col1 = new int[]{250, 750, 350, 300, 100, 100};

    private B2PaperElement peFree = new B2PaperElement(this, col1);

    /**
     *
     * @param serviceProvider Pool
     * @param user angemeldeter Benutzer
     * @param buckr gewählter Buchungskreis
     * @param extended erweiterte Ausgabe
     * @param listener Listener, der Meldung über Fortschritt bekommt
     * @throws ServiceException
     */
    public LayoutStammFreifelder(
            ServiceProvider serviceProvider,
            User user,
            Buchungskreis buckr,
            boolean extended,
            ProgressListener listener)
            throws ServiceException {
        // Five widths multiplied by 5 form the layout columns of the base class; the field list
        // itself uses col1 through peFree.
        super(
                serviceProvider,
                user,
                buckr,
                null,
                extended,
                false,
                listener,
                new int[]{25 * 5, 25 * 5, 150 * 5, 70 * 5,
                        60 * 5, 40 * 5});
    }

    @Override
    public void preparePrint() throws Exception {
        footerTitle = "Liste über Freifelder";

        super.preparePrint();

        List<HauptTyp> htList = serviceProvider.getTypService().getAllHaupttypen(user, buckr, true);
        List<UnterTyp> utList = serviceProvider.getTypService().getAllUntertypen(user, buckr, true);
        // Rubrics are keyed by their code in a sorted map; when a code repeats, the first rubric
        // is kept.
        Map<String, Rubrik> rbkList = serviceProvider.getRubrikService().getAllRubriken(user, buckr, true).stream()
                .collect(Collectors.toMap(Rubrik::getRubrik, o -> o, (a,b) -> a, TreeMap::new));
        // The last argument is false only for booking group "0000".
        List<FreifeldDef> ffdList = serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, !buckr.getBuckr().equals("0000"));

        // zuerst die globalen Freifelder
        druckeTypenSortedByRubriken(
                null, null,
                rbkList, ffdList.stream()
                        .filter(ffd -> ffd.getHaupttyp() == null || ffd.getHaupttyp().isBlank())
                        .collect(Collectors.toMap(FreifeldDef::getName, o -> o, (a,b) -> b, TreeMap::new))
                        .values()
        );

        // For each main type, the fields with this main type and a blank subtype are printed
        // first. Each subtype of the type follows with its own fields. In every group the fields
        // are deduplicated by name with the later one winning, and they come out sorted by name
        // because a TreeMap collects them.
        for (HauptTyp ht : htList) {
            druckeTypenSortedByRubriken(
                    ht, null,
                    rbkList, ffdList.stream()
                            .filter(ffd -> ht.getHaupttyp().equals(ffd.getHaupttyp()) && (ffd.getUntertyp() == null || ffd.getUntertyp().isBlank()))
                            .collect(Collectors.toMap(FreifeldDef::getName, o -> o, (a,b) -> b, TreeMap::new))
                            .values()
            );

            for (UnterTyp ut : utList.stream().filter(v -> v.getHaupttyp().equals(ht.getHaupttyp())).toList()) {
                druckeTypenSortedByRubriken(
                        ht, ut, rbkList,
                        ffdList.stream()
                                .filter(ffd -> ut.getHaupttyp().equals(ffd.getHaupttyp()) && ut.getUntertyp().equals(ffd.getUntertyp()))
                                .collect(Collectors.toMap(FreifeldDef::getName, o -> o, (a, b) -> b, TreeMap::new))
                                .values()
                );
            }
        }
    }

    /**
     * Prints one type or subtype group; an empty group produces no page and no page count.
     */
    public void druckeTypenSortedByRubriken(
            HauptTyp ht, UnterTyp ut,
            Map<String, Rubrik> rbkMap,
            Collection<FreifeldDef> ffdList)
            throws ServiceException {

        if (!ffdList.isEmpty()) {

            Map<String, List<FreifeldDef>> itemsByRubrikMap = new TreeMap<>();

            // Each group starts on a new page and is counted here; printPe with neu set does not
            // increment seite again, and lastPage always holds the highest count reached.
            seite++;
            lastPage.setString("" + seite);

            // Fields are grouped by rubric code in a TreeMap, so rubrics print in key order; each
            // list keeps the name order of the incoming collection.
            ffdList.forEach(ffd -> {
                List<FreifeldDef> itemsByRubrikList = itemsByRubrikMap.get(ffd.getRubrik());
                if (itemsByRubrikList == null) {
                    itemsByRubrikMap.put(ffd.getRubrik(), itemsByRubrikList = new ArrayList<>());
                }
                itemsByRubrikList.add(ffd);
            });

            peSeite.initialize();
            // Only the first rubric is printed with bNeu set, which builds a fresh page; the
            // following rubrics continue on the current page when they fit.
            boolean bNeu = true;
            for (Map.Entry<String, List<FreifeldDef>> entry : itemsByRubrikMap.entrySet()) {
                druckFreifeldDefs(ht, ut, rbkMap.get(entry.getKey()), entry.getValue(), bNeu);
                bNeu = false;
            }

            // zum Schluss
            if (peSeite.currentY > 0)
                seiteEnde();
        }
    }

    /**
     * Builds the rubric header (type, rubric and optional subtype inside a box, then the column
     * captions) in peKopf and prints each field of the rubric as a multi-line block in peFree.
     */
    public void druckFreifeldDefs(
            HauptTyp ht, UnterTyp ut,
            Rubrik rubrik, List<FreifeldDef> ffdList,
            boolean bNeu) throws ServiceException {
        boolean kopfInPe = false;

        peKopf.initialize();
        peZeile.initialize();

        // Kopf
        peZeile.down(-10);
        // The box spans columns 0 to 5 of the layout columns; fillBox draws it after the rows have
        // been placed.
        peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
        peZeile.setVPoint("BOX", 5, 1, 1, 1, 0);
        peZeile.down(40);
        peZeile.put(0, 1, 12, "Typ", 0, 0);
        if (ht == null) {
            peZeile.put(2, 1, 12, "Globale Freifelder", 0, 0);
        } else {
            peZeile.put(1, 1, 12, ht.getHaupttyp(), 0, 0);
            peZeile.put(2, 1, 12, ht.getBezeichnung(), 0, 0);
        }
        // The rubric comes from the map by the field's rubric code; "(Bewegung)" marks rubrics
        // whose isBewegung flag is set.
        if (rubrik.isBewegung()) {
            peZeile.put(3, 1, 12, "Rubrik: " + rubrik.getBezeichnung() + " (Bewegung)", 0, 0);
        } else {
            peZeile.put(3, 1, 12, "Rubrik: " + rubrik.getBezeichnung(), 0, 0);
        }
        if (ut != null) {
            peZeile.down(42);
            peZeile.put(0, 1, 12, "U-Typ", 0, 0);
            peZeile.put(1, 1, 13, ut.getUntertyp(), 0, 0);
            peZeile.put(2, 1, 12, ut.getBezeichnung(), 0, 0);
        }
        peZeile.down(15);

        peZeile.fillBox("BOX");
        peZeile.down(50);

        peKopf.put(0, peZeile);
        peKopf.down(peZeile.getTomsHeight());

        peZeile.initialize();

        peFree.initialize();

        peFree.down(10);
        peFree.put(0, 1, 12, "Name", 0, 0);
        peFree.put(1, 1, 12, "Bezeichnung", 0, 0);
        peFree.put(2, 1, 12, "Definition", 0, 0);
        peFree.put(3, 1, 12, "Rubrik", 0, 0);
        peFree.put(4, 1, 12, "Pos", 0, 0);
        peFree.put(5, 1, 12, "BucKr", 0, 0);
        peFree.down(20);

        // A horizontal line under the captions closes the column heading, which becomes part of
        // peKopf together with the type box.
        peFree.putHLine(0, 6, 2);
        peFree.newLine();

        peKopf.put(0, peFree);
        peKopf.down(peFree.getTomsHeight());

        peFree.initialize();

        // For the first rubric, the call with neu set starts a new page and places peKopf on it.
        // For later rubrics, peKopf is put at the top of peFree instead, so the header goes
        // through the fit check together with the first field and moves to the next page with it;
        // kopfInPe then stops printPe from placing the header twice.
        if (bNeu) {
            printPe(peZeile, bNeu, kopfInPe);
        } else {
            peFree.put(0, peKopf);
            peFree.down(peKopf.getTomsHeight());
            bNeu = false;

            kopfInPe = true;
        }

        for (FreifeldDef ffd : ffdList) {

            peFree.put(0, 1, 13, ffd.getName(), 0, 0);

            String bezeichnung = ffd.getBezeichnung();
            // Text wider than the column minus a margin of 20 is wrapped onto several lines. If
            // wrapping still yields one line, that line is cut to the full column width with
            // "...".
            if (B2Utils.getStringExtent(bezeichnung, getFont(13)) > col1[1] - 20) {
                String[] ts = B2Utils.getWrappedString(bezeichnung, col1[1] - 20, getFont(13));
                if (ts.length > 1) {
                    for (int iws = 0; iws < ts.length; iws++) {
                        peFree.put(1, 1, 13, ts[iws].trim(), 0, 0);
                        if (iws < ts.length - 1) {
                            peFree.newLine();
                        }
                    }
                } else {
                    peFree.put(1, 1, 13, B2Utils.getWrappedString(bezeichnung, col1[1], getFont(13), "...")[0], 0, 0);
                }
            } else {
                peFree.put(1, 1, 13, bezeichnung, 0, 0);
            }

            // Example of the definition text: datatype "Zahlen" with len 10, scale 2 and numtyp
            // "summieren" gives "Zahlen 10 2 (sum.)"; other datatypes print only their name.
            StringBuilder sb = new StringBuilder();
            sb.append(ffd.getDatatyp());
            if ("Datum".equals(ffd.getDatatyp())) {
                sb.append(" " + ffd.getDateformat());
            } else if ("Text".equals(ffd.getDatatyp())) {
                sb.append(" " + ffd.getLen());
            } else if ("Schlüssel".equals(ffd.getDatatyp())) {
                sb.append(" " + ffd.getLen());
            } else if ("Zahlen".equals(ffd.getDatatyp())) {
                sb.append(" " + ffd.getLen());
                sb.append(" " + ffd.getScale());
                if ("summieren".equals(ffd.getNumtyp())) {
                    sb.append(" (sum.)");
                } else if ("berechnen".equals(ffd.getNumtyp())) {
                    sb.append(" (ber.)");
                }
            } else if ("Multi".equals(ffd.getDatatyp())) {
                sb.append(" " + ffd.getAufteilung());
            }
            peFree.put(2, 1, 12, sb.toString().trim(), 0, 0);
            peFree.put(3, 1, 12, ffd.getRubrik(), 0, 0);
            peFree.put(4, 1, 12, Const.DF_000.format(ffd.getPos()), 0, 0);
            // The booking group column is filled only for fields whose booking group differs from
            // the selected one.
            if (!ffd.getBuckr().equals(buckr.getBuckr())) {
                peFree.put(5, 1, 30, ffd.getBuckr(), 0, 0);
            }

            peFree.newLine();
            // The second line of the block carries the category in column 0 and, for value or
            // formula categories, the content starting at column 1.
            peFree.put(0, 2, 12, ffd.getKategorie(), 0, 0);
            if ("Formel".equals(ffd.getKategorie()) ||
                    "Werte2".equals(ffd.getKategorie()) ||
                    "Werte".equals(ffd.getKategorie())) {

                // "Werte" prints the field's value list, while "Formel" and "Werte2" print its
                // formula text.
                String value = "Werte".equals(ffd.getKategorie()) ? ffd.getWerte() : ffd.getFormel();
                int maxLen = B2Convert.sum(col1, 1, 2);
                // The limit -1 keeps trailing empty lines. When a source line wraps to nothing, a
                // "\n" placeholder is added instead, so blank lines still take a printed row.
                String[] values = value.split("\n", -1);
                if (values.length <= 1 && B2Utils.getStringExtent(value, getFont(12)) <= maxLen) {
                    peFree.put(1, 1, 12, value, 0, 0);
                } else {
                    ArrayList<String> valueList = new ArrayList<>();
                    for (String actValue : values) {
                        String[] ts = B2Utils.getWrappedString2(actValue, maxLen, getFont(12));
                        if (ts.length == 0) {
                            valueList.add("\n");
                        } else {
                            valueList.addAll(Arrays.asList(ts));
                        }
                    }
                    String[] ts = valueList.toArray(new String[0]);
                    if (ts.length > 1) {
                        for (int iws = 0; iws < ts.length; iws++) {
                            peFree.put(1, 1, 12, ts[iws].trim(), 0, 0);
                            if (iws < ts.length - 1) {
                                peFree.newLine();
                            }
                        }
                    } else {
                        // If the split and wrap give at most one line, the text is cut in a loop
                        // instead: each pass prints the first wrapped piece, starts a new line and
                        // removes that piece's length from the text, until nothing is left.
                        ts = B2Utils.getWrappedString(value, maxLen, getFont(12), "");
                        while (value.length() > 0) {
                            peFree.put(1, 1, 12, ts[0], 0, 0);
                            peFree.newLine();
                            value = value.substring(ts[0].length());
                            if (value.length() > 0) {
                                ts = B2Utils.getWrappedString(value, maxLen, getFont(12), "");
                            }
                        }
                    }
                }
            }
            peFree.put(3, 2, 12,
                    Methods.getFreeItemDefinitionAttribute(ffd),
                    0,
                    0);

            // Search field numbers of 0 are left out of the list.
            if (ffd.getSuchfeldnr().intValue() != 0) {
                peFree.put(4, 2, 12,
                        "" + ffd.getSuchfeldnr(),
                        0, 0);
            }

            // Bemerkung
            if (ffd.getBemerkung() != null && !ffd.getBemerkung().isBlank()) {
                peFree.newLine();
                peFree.put(0, 2, 12,
                        "Bemerkung",
                        0, 0);
                int maxLen = B2Convert.sum(col1, 1, 2);
                // Each remark line is wrapped on its own, and a new line follows every fragment
                // except the very last fragment of the last line, so the block ends without an
                // extra empty row.
                String[] zeilen = ffd.getBemerkung().split("\n", -1);

                for (int j = 0; j < zeilen.length; j++) {
                    String[] bemerkung = B2Utils.getWrappedString2(zeilen[j], maxLen, getFont(12));
                    for (int i = 0; i < bemerkung.length; i++) {
                        peFree.put(1, 1, 12,
                                bemerkung[i].trim(),
                                0, 0);
                        if (i < bemerkung.length - 1 || j < zeilen.length - 1) {
                            peFree.newLine();
                        }
                    }
                }
            }

            peFree.newLine(2.0);
            // After the first field, kopfInPe and bNeu are cleared, so any later page break for
            // this rubric prints the header with the "Fortsetzung" mark.
            printPe(peFree, bNeu, kopfInPe);

            kopfInPe = false;

            peFree.initialize();
            bNeu = false;
        }
    }

    /**
     * Places an element on the current page when it fits. Otherwise, and always when neu is set,
     * it starts a new page with booking data, date, page number, titles, the optional rubric
     * header and then the element.
     */
    public void printPe(B2PaperElement pe, boolean neu, boolean kopfInPe) throws ServiceException {
        if (!neu) {
            // Needed height is the current Y plus footer height plus a gap of 30 plus the element.
            // With Y 2000, footer 100 and element 150, the total is 2280; the element fits when
            // getNutzHoehe returns at least 2280.
            int position = peSeite.currentY + peFuss.getTomsHeight() + 30; // +30 fuer Abstand

            position += pe.getTomsHeight();

            if (position <= getNutzHoehe()) { //noch reinpassende Zeilen
                peSeite.put(0, pe);
                peSeite.down(pe.getTomsHeight());
                return;
            } else { //Zeile passt nicht mehr

                // A full page is closed and a new page number is counted only in the continuation
                // case; with neu set, the caller has already counted the page.
                seiteEnde();
                seite++;
                lastPage.setString("" + seite);
            }
        }

        peSeite.initialize();
        B2PaperElement peManHH = new B2PaperElement(this, new int[]{900});

        peManHH.initialize();
        peManHH.put(0, 1, 13,
                mandant.getMandant() + " - " + mandant.getBezeichnung(),
                0, 0);
        peManHH.newLine();
        peManHH.put(0, 1, 13,
                buckr.getBuckr() + " - " + buckr.getBezeichnung(),
                0, 0);

        peSeite.setPosition(150);
        peSeite.put(0, peManHH);

        peSeite.put(0, 1, 12, new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(Calendar.getInstance().getTime()),
                1, 0);
        peSeite.newLine();
        // The container refers to lastPage, whose string is updated on every new page, so the
        // total after "von" follows the latest count.
        peSeite.put(0, 1, 12, new B2InfoContainer("Seite " + seite + " von ", lastPage),
                1, 0);
        peSeite.newLine(2.0);

        peSeite.put(0, 1, 17, "Freifelder-Verzeichnis", 2);
        peSeite.newLine(1.2);

        peSeite.put(0, 1, 15, "zu allen Typen / U-Typen", 2);
        peSeite.newLine();

        peSeite.putHLine(0, 1, 2);
        peSeite.newLine(2.0);

        if (!kopfInPe) {
            peSeite.put(0, peKopf); // kopf
            peSeite.down(peKopf.getTomsHeight());

            if (!neu) {
                // On continuation pages the cursor moves up by the header height, writes
                // "Fortsetzung" 25 below the header top and returns to the same spot, so the mark
                // overlays the header area without shifting the element.
                peSeite.down(0 - peKopf.getTomsHeight());
                peSeite.down(25);
                peSeite.put(0, 1, 12, "Fortsetzung", 1);
                peSeite.down(-25);
                peSeite.down(peKopf.getTomsHeight());
            }
        }
        peSeite.put(0, pe);

        peSeite.down(pe.getTomsHeight());
    }
}
