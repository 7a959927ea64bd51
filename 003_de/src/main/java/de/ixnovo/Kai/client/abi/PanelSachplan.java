package de.ixnovo.Kai.client.abi;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

/**
 * Main mask of the Sachplan: top, column header, list, optional edit panel and button bar.
 */
public class PanelSachplan extends B2CustMainPanel {

    static int[] myColumns = { 1,4,90,4,1 };
    static int[] myRows    = { 1,12,2,6,1,97,1,12,1,10,1 };

    /**
     * Generiert uns die Maske für den Sachplan
     * @param context A Context
     * @throws Exception
     */
    public PanelSachplan(ContextBereich context) throws Exception {
        super(myRows,myColumns, context);
        this.registerItem( new PanelSachplanTop(1,1,3,1,context));
        this.registerItem( new PanelSachplanKopf(1,3,3,1,context));

        // Edit panel only while the inventory is in work (status 0 or below) and not for BK0000;
        // otherwise the list takes three grid rows and fills the edit panel's space.
        if(context.abiStamm.data.status.getContent() <= 0 && !context.isBK0000) { // in Arbeit => mit Edit
            this.registerItem(context.scrollPanel = new PanelSachplanBody(1, 5, 3, 1, 14, context));
            this.registerItem(new PanelSachplanEdit(1,7,3,1,context));
        } else { // ohne Edit => Panel nochmal vergrößern
            this.registerItem(context.scrollPanel = new PanelSachplanBody(1, 5, 3, 3, 14, context));
        }

        this.registerItem(new PanelSachplanBottom(1,9,3,1,context));

        myContext.setCaption("Inventur - Sachplan");
    }

}
