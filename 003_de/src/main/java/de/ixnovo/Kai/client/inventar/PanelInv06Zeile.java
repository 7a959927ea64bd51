/*
 * Builds one summary line of a history entry in the scroller: an optional expand button, then
 * date, time, user and action text, all taken from the DtaHis record passed in. The expand button
 * triggers SHOW with that record. Its caption reflects whether the context currently lists the
 * record among its open lines.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * Historie-Zeile im Scroller in Register 6 (Historie)
 *
 * @extends B2CustScrollZeilePanel
 */
class PanelInv06Zeile extends B2CustScrollZeilePanel {
    
    static int[] myRows = new int[] {
        1, 6, 1
    };
    
    static int[] myColumns = new int[] {
        1, 1, 1, 5, 1, 3, 1, 5, 1, 22, 1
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
    public PanelInv06Zeile(int gridX, int gridY, int gridW, int gridH,
        DtaHis dtaHis, boolean blau, String key, ContextInv context) {
        super(gridX, gridY, gridW, gridH, myRows, myColumns, blau, dtaHis, context);
        
        // Rearranges the timestamp string into day.month.year form: characters 6-7, then 4-5, then
        // 0-3, joined by dots.
        String datum = dtaHis.pKey.zeitstempel.toString().substring(
            6, 8) + "." +
            dtaHis.pKey.zeitstempel.toString().substring(
            4, 6) + "." +
            dtaHis.pKey.zeitstempel.toString().substring(
            0, 4);
        // Characters 8-9 and 10-11 become hours and minutes. The timestamp must have at least 12
        // characters, or substring throws.
        String uhrzeit = dtaHis.pKey.zeitstempel.toString().substring(
            8, 10) + ":" +
            dtaHis.pKey.zeitstempel.toString().substring(
            10, 12);
        
        // The button exists only when text2 trims to "+". It shows "-" when the record is already
        // a key in openHistoryLines, and "+" otherwise.
        if (dtaHis.data.text2.toString().trim().equals("+")) {
            registerItem("btnMoreHistoryInfo"+key, new B2CustButtonSmall(
                1, 1, 1, 1, 
                context.openHistoryLines.containsKey(dtaHis) ? "-" : "+", 3, 1,
                context)).defineAction("SHOW", dtaHis);
        }
        
        registerItem("lblHistoryDatum"+key, new B2CustPlainText2(
            3, 1, 1, 1, datum, 1, context));
        // Skipped under hideTimes, matching the header, which drops its time heading under the
        // same flag.
        if (!context.hideTimes) {
            registerItem("lblHistoryUhrzeit"+key, new B2CustPlainText2(
                5, 1, 1, 1, uhrzeit, 1, context));
        }
        registerItem("lblHistoryBenutzer"+key, new B2CustPlainText2(
            7, 1, 1, 1, dtaHis.data.userid.toString().trim(), 1, context));
        registerItem("lblHistoryText"+key, new B2CustPlainText2(
            9, 1, 1, 1, dtaHis.data.text1.toString(), 1, context));
        
    }
    

}
