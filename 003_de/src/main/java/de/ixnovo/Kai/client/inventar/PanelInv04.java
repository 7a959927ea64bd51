/*
 * Builds the asset-data tab of the inventory dialog. When the asset dialog context holds an XML
 * layout, a B2XmlPanel renders it; otherwise the standard asset field panel is placed at the same
 * grid position. An asset info panel is added beneath it only when the context carries asset info.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.client.anl.PanelAnlFields;
import de.ixnovo.Kai.client.anl.PanelAnlInfo;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;
import de.ixnovo.jGoodies.B2XmlPanel;

/**
 * Register mit den Anlagedaten (XML-Layout oder Standardfelder)
 *
 */
class PanelInv04 extends B2CustTabbedElement {
    
    /**
     * constructor
     * 
     * @param context
     */
    public PanelInv04(ContextInv context) {
        super(myRows, myColumns, context);
        if (context.contextAnlDlg.cadXml != null)
            registerItem(new B2XmlPanel(0, 1, 3, 2, 
                 context.contextAnlDlg.cadXml));
        else
            registerItem(new PanelAnlFields(0, 1, 3, 2, 13, 0, context.contextAnlDlg));
        if (context.contextAnlDlg.contextAnlInfo != null)
            registerItem(new PanelAnlInfo(1, 2, 1, 1, context.contextAnlDlg.contextAnlInfo));
    }
    

    /**
     * Static fields are set when the class loads, so these arrays exist before the constructor
     * hands them to super, even though they are declared after it.
     */
    static int[] myColumns = new int[] {
        20, 60, 20
    };
    
    static int[] myRows = new int[] {
        2, 30, 66, 2
    };
    
}
