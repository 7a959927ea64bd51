/*
 * Builds the scrolling history list: one row panel per entry of context.historie, with detail
 * panels stacked directly below each entry that has a key in context.openHistoryLines. A running
 * counter y gives every panel its row. Registration keys are built from the entry and detail
 * indexes, so each key is unique.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.border.LineBorder;

/**
 * Zeilenweise Anzeige der Historie in Register 6 (Historie)
 *
 * @extends B2CustScrollPanel
 */
class PanelInv06Scroll extends B2CustScrollPanel {
    
    /**
     * constructor
     * 
     * @param gridX
     * @param gridY
     * @param gridW
     * @param gridH
     * @param context
     * @throws Exception
     */
    public PanelInv06Scroll(int gridX, int gridY, int gridW, int gridH,
        ContextInv context) throws Exception {
        super(gridX, gridY, gridW, gridH, myRows, myColumns, 12, 2, context);
 
        // freie Felder des Inventars fuer die Feldbezeichnungen
        DialogController dc = DialogController.getInstance();
        // Loaded once before the loop. Every "#" field reuses this map, keyed by the field name
        // without the "#".
        Map<String, FreeItem> mDfi = FidMethods.getFreeItems(dc.cacheManager, context.inv, null);
   
        // The flag is flipped before each row is built, so the first row gets false and the next
        // true; detail panels reuse the current value to match their row.
        boolean blau = true;
        int y = 0;
        for(int i=0; i<context.historie.size(); i++) {
        
            DtaHis dtaHis = context.historie.get(i);
            
            String k = "{"+i+"}";
            
            registerItem("pnlInv06Zeile"+k, new PanelInv06Zeile(0, y, 2, 1, 
                dtaHis, blau=!blau, k, context));
            y++;
            
            // A null result means the entry has no open details, so it shows only its row.
            ArrayList<DtaHisDetail> hisDetails = context.openHistoryLines.get(dtaHis);
            if (hisDetails != null) {
                for(int dhi=0; dhi<hisDetails.size(); dhi++) {
                    DtaHisDetail dh = hisDetails.get(dhi);
                    // Names are compared trimmed and upper-cased; "#abc " looks up free item
                    // "ABC".
                    String feldName = dh.data.feldname.toString().trim().toUpperCase();
                    String feldBez = null;
                    if (feldName.startsWith("#")) {
                        FreeItem dfi = mDfi.get(feldName.substring(1));
                        if (dfi != null) {
                            feldBez = dfi.getBezeichnung().trim();
                            // A leading or trailing "*" marker on the label is stripped.
                            if (feldBez.startsWith("*"))
                                feldBez = feldBez.substring(1);
                            if (feldBez.endsWith("*"))
                                feldBez = feldBez.substring(0, feldBez.length() - 1);
                        } else {
                            feldBez = feldName;
                        }
                    } else {
                        feldBez = Methods.hisFieldNameMappings.get(feldName);
                    }
                    // Both an unmapped plain name and an empty mapping result fall back to the raw
                    // upper-cased name.
                    if (feldBez == null)
                        feldBez = feldName;
                
                    // If one side is empty, the change gets one panel whose flag tells whether the
                    // old value exists. Otherwise it gets two panels, the second unlabeled; entry
                    // 3, detail 0 registers "{3-0}" and "{3-0-2}".
                    if (dh.data.oldvalue.isContentEmpty() || dh.data.newvalue.isContentEmpty()) {
                        k = "{"+i+"-"+dhi+"}";
                        registerItem("pnlInv06Detail"+k, new PanelInv06Detail(0, y++, 2, 1, 
                            dh, blau, !dh.data.oldvalue.isContentEmpty(), feldBez, k, context));
                    } else {
                        k = "{"+i+"-"+dhi+"}";
                        registerItem("pnlInv06Detail"+k, new PanelInv06Detail(0, y++, 2, 1, 
                            dh, blau, true, feldBez, k, context));
                        k = "{"+i+"-"+dhi+"-2}";
                        registerItem("pnlInv06Detail"+k, new PanelInv06Detail(0, y++, 2, 1, 
                            dh, blau, false, null, k, context));
                    }
                }
            }
        }

        
        
        // At least 12 rows are kept: two entries, one with a two-panel detail, give y = 4, so 12
        // are set.
        this.setRows(Math.max(y, 12));
        
        setBorder(new LineBorder(Color.darkGray));

        setContextID("PanelInv_SCROLHist_singleMark");
    }
    
    static int[] myColumns = new int[] {
        8, 34
    };
    
    static int[] myRows = new int[] {
        1
    };

}
