/*
 * Renders one field change of an expanded history entry as a row in the history scroller. Through
 * ersteZeile the caller decides whether the row shows the old value under "alt:" or the new value.
 * For the second row of a pair it passes a null label, so one change can take one or two rows. The
 * key suffix keeps the item names unique for each row.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * Feld-Detail im Scroller in Register 6 (Historie)
 *
 * @extends B2CustScrollZeilePanel
 */
class PanelInv06Detail extends B2CustScrollZeilePanel {
    
    static int[] myRows = new int[] {
        1, 6, 1
    };
    
    /**
     * These 13 widths sum to 42, the same total as the header and line rows. The last width of 22
     * used there is split here into 3, 1 and 18, for the "alt:"/"neu:" tag, a spacer and the
     * value.
     */
    static int[] myColumns = new int[] {
        1, 1, 1, 5, 1, 3, 1, 5, 1, 3, 1, 18, 1
    };
    

    /**
     * constructor
     * 
     * @param gridX
     * @param gridY
     * @param gridW
     * @param gridH
     * @param context
     */
    public PanelInv06Detail(int gridX, int gridY, int gridW, int gridH,
        DtaHisDetail dtaHisDetail, boolean blau, boolean ersteZeile, String feldBez, String key, ContextInv context) {
        super(gridX, gridY, gridW, gridH, myRows, myColumns, blau, dtaHisDetail, context);
        
        // A null label leaves columns 3 to 7 empty; the scroller passes null for the new-value row
        // that follows an old-value row.
        if (feldBez != null)
            registerItem("lblHistoryFeldBez"+key, new B2CustPlainText2(
                3, 1, 5, 1, feldBez, 1, context));
        // First row of a change: the trimmed old value goes in column 11, next to the "alt:" tag.
        if (ersteZeile) {
            registerItem("lblHistoryFeldValueAltKopf"+key, new B2CustPlainText2(
                9, 1, 1, 1, "alt:", 1, context));
            registerItem("lblHistoryFeldValueAlt"+key, new B2CustPlainText2(
                11, 1, 1, 1, dtaHisDetail.data.oldvalue.toString().trim(), 1, context));
        } else if (dtaHisDetail.data.feldname.toString().equals("ZAEHLBEMERKUNG1")
            || dtaHisDetail.data.feldname.toString().equals("ZAEHLBEMERKUNG2")
            || dtaHisDetail.data.feldname.toString().equals("NACHBEMERKUNG")) {
            // For these remark fields the new value gets no "neu:" tag and spans columns 9 to 11,
            // which gives the text the full width.
            registerItem("lblHistoryFeldValueNeu"+key, new B2CustPlainText2(
                9, 1, 3, 1, dtaHisDetail.data.newvalue.toString().trim(), 1, context));
        } else {
            // Any other field gets the "neu:" tag in column 9 and the trimmed new value in column
            // 11.
            registerItem("lblHistoryFeldValueNeuKopf"+key, new B2CustPlainText2(
                9, 1, 1, 1, "neu:", 1, context));
            registerItem("lblHistoryFeldValueNeu"+key, new B2CustPlainText2(
                11, 1, 1, 1, dtaHisDetail.data.newvalue.toString().trim(), 1, context));
        }
    
    }
    
}
