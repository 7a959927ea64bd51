/*
 * Fills a single-column scroll panel with the rows of a free-item query: rubric header rows, one
 * row per free item and optional detail rows. The constructor reads all rubrics and the items of
 * the context's main and sub type from the caches, sorts the items with a comparator built from
 * the context's sort text, and walks them in that order. The shared context decides which rubrics
 * and items are expanded and whether a filter text applies, and it holds the selection that may be
 * cleared here. lineCount gives each registered row its row index and finally sizes the panel.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.utils.comparator.FidComparator;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.border.LineBorder;

class PanelFidQryBody extends B2CustScrollPanel {

    /**
     * A single column and a single row weight are handed to the superclass; every row below sits
     * in column 0 with width and height 1.
     */
    static int[] myColumns = new int[] { 1 };
    static int[] myRows = new int[] { 1 };

    public PanelFidQryBody(int x, int y, int width, int height,
            ContextFidQry context) {
        super(x, y, width, height, myRows, myColumns, 12, 1, context);

        DialogController dc = DialogController.getInstance();
        
        // Alternating flag for item rows: each item row flips it first, so the first item row gets
        // false, the second true, and so on.
        boolean b = true;

        // Wir liefern verschiedene Zeilen, direkt je nach Eignung:
        // 1. Rubrik-Zeilen
        // 2. Zeile je Freie Eingabe
        // 3. Detail-Zeilen je nach Kategorie

        // Rubriken ermitteln
        // Alle Rubriken aus dem Cache ziehen
        int lineCount = 0;
        // The full rubric map is used only in extended mode, for the linear search by rubric
        // content below.
        Map<String, DtaRubrik> mRubrik = dc.cacheManager.get(RubrikCache.class).getAll(
                dc.user.getManHH(), context.cacheFilterModesList);

        // Alle Items aus dem Cache ziehen
        Map<String, DtaFreeItem> mOrig = dc.cacheManager.get(FreeItemCache.class).getAll(KeyConverter.getUTypeKey(dc.user
                .getManHH(), context.haupttyp.toString(), context.untertyp
                .toString()), context.cacheFilterModesList);

        // Sortieren
        Set<DtaFreeItem> dtaFreeItemSet = new TreeSet<>(
                new FidComparator(context.sortText.toString().trim()));
        // A TreeSet keeps only one of any items that FidComparator judges equal, so such items
        // show just once.
        dtaFreeItemSet.addAll(mOrig.values());

        // und nun die gesamten Daten rein in die GUI
        String rubrik = "";
        for (DtaFreeItem dtaFid : dtaFreeItemSet) {
            // Haben wir schon eine Rubrik-Zeile? Wenn nicht, bauen wir die ein
            // zum Nachschlagen, damit wir das View verwalten können:
            DtaRubrik dtaRubrik = null;
            
            // Im erweiterten Modus die Rubrik in der Gesamtliste suchen
            if(context.extended.isTrue()) {
                // If no rubric key matches, dtaRubrik stays null.
                for(Iterator<String> it = mRubrik.keySet().iterator(); it.hasNext();) {
                    DtaRubrik candidate = mRubrik.get(it.next());
                    // Matching compares rubric content, not map keys, so the lookup works no
                    // matter how the map keys are built.
                    if(candidate.pKey.rubrik.isContentEqual(dtaFid.data.rubrik)) {
                        dtaRubrik = candidate;
                        break;
                    }
                }
            }
            else {
                // Outside extended mode the rubric comes from a direct key lookup derived from the
                // item itself.
                dtaRubrik = dc.cacheManager.get(RubrikCache.class).get(KeyConverter
                    .getRubrikKey(dtaFid));
            }
            // Items with an empty rubric never get a header row; a header appears only when the
            // rubric text differs from that of the previous header, so grouping relies on the sort
            // order placing items of one rubric together.
            if (!dtaFid.data.rubrik.isContentEmpty()) {
                if (dtaRubrik != null && !rubrik.equals(dtaFid.data.rubrik.toString())) {
                    rubrik = dtaFid.data.rubrik.toString();
                    // No header is added if the rubric lookup returned null.
                    String key = "{" + dtaRubrik.pKey.rubrik.getContent().trim() + "}";

                    registerItem("pnlFidRubrikZeile" + key,
                            new PanelFidRubrikZeile(0, lineCount++, 1, 1, dtaRubrik, key, context));
                }
            } 

            // Item rows appear only under a rubric the user has expanded in the context; the same
            // rubric object found above is the one checked.
            if (context.openRubrikLines.contains(dtaRubrik)) {
                String key = "{" + dtaFid.getBucKr().trim() + "-"
                        + dtaFid.pKey.name.getContent().trim() + "}";
                // Alles rein, wenn nicht gefiltert wird -----------------------

                if (context.filterText.isContentEmpty()) {
                    // Without a filter every item of an expanded rubric gets a row, keyed by its
                    // trimmed BucKr and name, for example "{X-Foo}".
                    registerItem(new PanelFidQryZeile(0, lineCount++, 1, 1, dtaFid, 
                            key, b = !b, context)).defineAction("GOGO;GO");

                    // Je nach Kategorie Detail-Zeile
                    if (context.openFidLines.contains(dtaFid)) {
                        // Only the categories Formel, Werte and Werte2 have a detail row, and only
                        // when the item is expanded; it reuses b unflipped, so it carries the same
                        // flag as its item row.
                        if (dtaFid.data.kategorie.toString().trim().equals(
                                "Formel")
                                || dtaFid.data.kategorie.toString().trim().equals(
                                        "Werte")
                                || dtaFid.data.kategorie.toString().trim().equals(
                                        "Werte2")) {
                            registerItem("pnlFidQryDetailZeile" + key,
                                    new PanelFidQryDetailZeile(0, lineCount++, 1, 1, dtaFid,
                                            key, b, context)).defineAction("GOGO;GO");
                        }
                    }
                }

                else {
                    // gefiltert!
                    // Sofort schauen, ob es passt:
                    String filterText = FidMethods.getFilterText(dtaFid);
                    // Filter matching is a substring test against the trimmed, upper-cased filter
                    // text, so " abc " looks for "ABC" in the item's filter string.
                    if (filterText.indexOf(
                            context.filterText.toString().trim().toUpperCase()) != -1) {
                        registerItem(new PanelFidQryZeile(0, lineCount++, 1, 1, dtaFid, key, b = !b,
                                context)).defineAction("GOGO;GO");

                        // Je nach Kategorie Detail-Zeile
                        if (context.openFidLines.contains(dtaFid)) {
                            if (dtaFid.data.kategorie.toString().trim().equals(
                                    "Formel")
                                    || dtaFid.data.kategorie.toString().trim().equals(
                                            "Werte")
                                    || dtaFid.data.kategorie.toString().trim().equals(
                                            "Werte2")) {
                                registerItem("pnlFidQryDetailZeile" + key,
                                        new PanelFidQryDetailZeile(0, lineCount++, 1, 1, dtaFid,
                                                key, b, context)).defineAction("GOGO;GO");
                            }
                        }
                    }
                    else {  // kein Filterpassender Eintrag = Auswahl loeschen
                        // A selected item hidden by the filter is deselected, so the selection
                        // never points at a row that is not shown; the test is by identity.
                        if(context.selectedItem == dtaFid)
                            context.selectedItem = null;
                    }
                }
            }
        }
        
        // The panel never has fewer than 12 rows: 5 lines give 12 rows, 20 lines give 20.
        setRows(Math.max(lineCount, 12));
        setBorder(new LineBorder(Color.darkGray));
        setContextID("PanelFreeItemQry_SCROL_singleMark");

    }
}
