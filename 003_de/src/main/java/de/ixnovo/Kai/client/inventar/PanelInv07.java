/*
 * Photo tab: one B2XmlPanel, fed with the context's photo data, fills the wide middle column
 * between two narrow spacers.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;
import de.ixnovo.jGoodies.B2XmlPanel;

/**
 * Inventarfoto
 *
 */
class PanelInv07 extends B2CustTabbedElement {
    
    /**
     * constructor
     * 
     * @param context
     */
    public PanelInv07(ContextInv context) {
        super(myRows, myColumns, context);
        
        registerItem(new B2XmlPanel(1, 0, 1, 1, context.contextInvFoto));
    }
    

    static int[] myColumns = new int[] {
        1, 100, 1
    };
    
    static int[] myRows = new int[] {
        1
    };
    
}
