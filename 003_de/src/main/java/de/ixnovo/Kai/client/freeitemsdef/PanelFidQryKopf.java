/*
 * Builds the header row of the item list: two expand/collapse buttons, the column captions and,
 * for BucKreis "0000" only, an "erweitert" checkbox. The button labels are chosen by comparing the
 * open-line counts in the context with the sizes of the same cached rubrik and item maps the body
 * reads.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHeadCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

import java.util.Map;

class PanelFidQryKopf extends B2CustScrollKopfPanel {
    static int[] myRows = new int[] { 1, 6, 1 }; 
    /**
     * Content sits at odd indexes 1 to 19, with width-1 gaps between them.
     */
    static int[] myColumns = new int[] { 1, 2, 1, 2, 1, 12, 1, 29, 1, 3, 1, 8, 1, 14, 1, 10, 1, 5, 1, 16, 1 };
    
    public PanelFidQryKopf(int x, int y, int width, int height, 
            ContextFidQry context) {
        super(x, y, width, height, myRows, myColumns, context);
        DialogController dc = (DialogController)context.controller;
        
        //ScrollPanel auf/zu-Button
        // Wenn alles aufgemacht ist wird ein "-" angezeigt
        // sonst ein "+"
        
        Map<String, DtaRubrik> mRubrik = dc.cacheManager.get(RubrikCache.class).getAll(
                dc.user.getManHH(), context.cacheFilterModesList);
        // Only the size of these maps is used, to pick the button labels.
        Map<String, DtaFreeItem> mFid = dc.cacheManager.get(FreeItemCache.class).getAll(KeyConverter.
                getUTypeKey(dc.user.getManHH(), context.haupttyp.toString(), 
                        context.untertyp.toString()), context.cacheFilterModesList);
        
        // Shows "-" when the open rubrik count is at least the cached rubrik count, for example 5
        // of 5 gives "-" and 4 of 5 gives "+". Only counts are compared, not which rubriks are
        // open. Triggers "SHAL".
        registerItem("btnAllRubrik", new B2CustButtonSmall(1, 1, 1, 1, 
                context.openRubrikLines.size() >= mRubrik.size() ? "-" : "+", 
                        3, 1, context))
                .defineAction("SHAL");
        // Uses the same count rule for open item lines against cached items, and triggers "SHAF".
        registerItem("btnAllFidLines", new B2CustButtonSmall(3, 1, 1, 1, 
                context.openFidLines.size() >= mFid.size() ? "-" : "+", 
                        3, 
                        1, context))
                .defineAction("SHAF");
        registerItem("lblNameKopf", new B2CustPlainText2(5, 1, 1, 1, "Name", 
                1, context));
        registerItem("lblBezeichnungKopf", new B2CustPlainText2(7, 1, 1, 1, "Bezeichnung", 
                1, context));
        registerItem("lblSuchfeldKopf", new B2CustPlainText2(9, 1, 1, 1, "S", 
                2, context));
        registerItem("lblPflichtfeldKopf", new B2CustPlainText2(11, 1, 1, 1, "Attribute", 
                1, context));
        registerItem("lblDefinitionKopf", new B2CustPlainText2(13, 1, 1, 1, "Definition",
                1, context));
        registerItem("lblKategorieKopf", new B2CustPlainText2(15, 1, 1, 1, "Kategorie",
                1, context));
        registerItem("lblPosKopf", new B2CustPlainText2(17, 1, 1, 1, "Pos.", 
                1, context));

        // erweitert nur anbieten, wenn Buchungskreis==0000
        if(dc.user.getBucKreisString().equals("0000")) { 
            // The checkbox is bound to context.extended, which makes the body scan all rubriks. It
            // triggers "EXT".
            registerItem("chbErweitert", new B2CustHeadCheckBox(19, 1, 1, 1, 
                context.extended, "erweitert", 3, context))
                .defineAction("EXT");
        }        
    }
}
