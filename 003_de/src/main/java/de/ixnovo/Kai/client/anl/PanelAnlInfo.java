/*
 * Assembles an info window titled with the context's infoCaption: a scrolling field list for
 * origin 0 with 10 visible lines, a horizontal rule, and a Schließen button whose action is !JIFC.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustJifPanel;

public class PanelAnlInfo extends B2CustJifPanel {
    
    static int[] myColumns = {2,96,2};
    static int[] myRows = {2,82,1,2,1,10,2};

    public PanelAnlInfo (int x, int y,
                           int width, int height, ContextAnlDlg context) {
        super(x,y,width,height,myRows,myColumns,context.infoCaption,context);
        registerItem(new PanelAnlFields(1,1,1,1,10,0,context));
        registerItem(new B2CustHorizontalLine(1,3,1,context));
        registerItem("btnSchliessen",new B2CustButton(1,5,1,1,"Schließen",3,3,context))
            .defineAction("!JIFC");
    }

}
