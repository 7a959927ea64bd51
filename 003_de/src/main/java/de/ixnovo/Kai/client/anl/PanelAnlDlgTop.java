/*
 * Shows the current user's Mandant and BucKr, each as a plain-text label with an output field
 * under it. The values are read once, at construction, from the user held by the DialogController
 * singleton, so later changes are not picked up by an existing panel.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlDlgTop extends B2CustSubPanel {
    
    /**
     * Grid sizes passed to the superclass; these static arrays are shared by every instance.
     */
    static int[] myColumns = {1,5,2,7,2,10,1,40,1,8,1,10,1,14,0};
    static int[] myRows = {6,8};
    

    public PanelAnlDlgTop (int x,
                            int y,
                            int width,
                            int height,
                            ContextAnlDlg cad) {
        super (x,y,width,height,myRows,myColumns,cad);
        DialogController dc = DialogController.getInstance();
        registerItem("lblMandant",new B2CustPlainText(1,0,2,1,
                                  "Mandant",1,cad));
        registerItem("edtMandant",new B2CustOutputField(1,1,1,1,
                dc.user.getMandant().getMandant(),1,4,cad));
        registerItem("lblBucKr",new B2CustPlainText(3,0,2,1,
                                  "BucKr",1,cad));
        registerItem("edtBuckKr",new B2CustOutputField(3,1,1,1,
                dc.user.getBuckr().getBuckr(),1,4,cad));
    }

}
