/*
 * Builds one row of the query list from a DtaErgListeSKey01 summary. It shows the von/bis
 * inventory numbers and the unbearbeitet and fertig counts in the same columns as
 * PanelNachQryKopf.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelNachQryZeile extends B2CustScrollZeilePanel {
    /**
     * Must stay identical to PanelNachQryKopf.myColumns so the values sit below their captions.
     */
    static int[] myColumns = new int[]{2, 22, 1, 22, 1, 22, 1, 22, 6};
    static int[] myRows = new int[]{1, 6, 1};

    public PanelNachQryZeile(int posX, int posY, int width, int height,
                             DtaErgListeSKey01 dtaVal, String key, boolean isShading,
                             ContextNachQry context) throws Exception {
        // The "\" test looks at toString(), while the displayed value comes from
        // toInternalString(). A value whose toString starts with "\" is shown as "?", whatever its
        // internal string is.
        super(posX, posY, width, height, myRows, myColumns, isShading, dtaVal,
                context);

        // Werte, die mit "\" beginnen, werden als "?" angezeigt
        registerItem("lblInvNummerVon" + key, new B2CustPlainText2(
                1, 1, 1, 1, //
                dtaVal.invNummerVon.toString().startsWith("\\") ? "?" : dtaVal.invNummerVon.toInternalString().trim(),
                1, //
                context));

        // Same rule for the bis number.
        registerItem("lblInvNummerBis" + key, new B2CustPlainText2(3,
                1, 1, 1,
                dtaVal.invNummerBis.toString().startsWith("\\") ? "?" : dtaVal.invNummerBis.toInternalString().trim()
                ,

                1, context));
        // The counts are right-aligned, matching the alignment 2 of their captions in
        // PanelNachQryKopf.
        registerItem("lblUnbearbeitet" + key, new B2CustPlainText2(5,
                1, 1, 1, dtaVal.unbearbeitet.toString().trim(),
                2, context));
        registerItem("lblFertigKopf" + key, new B2CustPlainText2(7, 1,
                1, 1, dtaVal.fertig.toString().trim(),
                2, context));
    }
}
