/*
 * Builds the history tab. Its first row holds read-only dates: captured, last stocktaking and, if
 * present, last status change. Below it, the history header, the scrolling list of history entries
 * and the button bar are stacked in grid rows 3, 4 and 6. All values come from the shared
 * ContextInv that is also handed on to the three sub-panels.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

/**
 * Historie
 *
 * @extends B2CustTabbedElement
 */
class PanelInv06 extends B2CustTabbedElement {
    
    /**
     * constructor
     * 
     * @param context
     * @throws Exception
     */
    public PanelInv06(ContextInv context) throws Exception {
        super(myRows, myColumns, context);

        registerItem("lblErfasst", new B2CustPlainText(
            1, 1, 1, 1, "Erfasst am:", 1,
            context));
        registerItem("edtErfasst", new B2CustOutputField(
            3, 1, 1, 1, context.inv.data.datumErfassung, 1, 4, context));
        registerItem("lblLetzteInvent", new B2CustPlainText(
            5, 1, 1, 1, "Letzte Inventur:", 1,
            context));
        registerItem("edtLetzteInvent", new B2CustOutputField(
            7, 1, 1, 1, context.inv.data.datumLetzteInventur, 1, 4, context));
        
        // The status-change pair is added only when a change date exists. The user id follows "
        // von " only if it is set, so a date with user "  abc " yields "<date> von abc" after
        // trimming.
        if (!context.inv.data.datumStatusAenderung.isContentEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.inv.data.datumStatusAenderung.toString());
            if (!context.inv.data.useridStatusAenderung.isContentEmpty())
                sb.append(" von ").append(context.inv.data.useridStatusAenderung.toString().trim());
            registerItem("lblStatusAenderung", new B2CustPlainText(
                9, 1, 1, 1, "Letzte Status\u00e4nderung:", 1,
                context));
            registerItem("edtStatusAenderung", new B2CustOutputField(
                11, 1, 1, 1, sb.toString(), 1, 4, context));
        }
        
        // Header, scroll list and buttons start at column 1 and span 11 of the 13 columns, which
        // leaves the outer spacer columns free.
        registerItem(new PanelInv06Kopf(1, 3, 11, 1, context));
        
        registerItem(new PanelInv06Scroll(1, 4, 11, 1, context));
        
        registerItem(new PanelInv06Buttons(1, 6, 11, 1, context));

    }
    
    /**
     * Thirteen widths alternate narrow spacers with content columns, so the labels and fields
     * above sit at the odd indices 1 to 11.
     */
    static int[] myColumns = new int[] {
        1, 10, 1, 14, 1, 12, 1, 14, 1, 18, 1, 27, 1
    };
    
    /**
     * Index 4 has by far the largest value; it is the row that holds the scroll list.
     */
    static int[] myRows = new int[] {
        5, 8, 5, 8, 100, 5, 10, 5
    };   
    
}
