/*
 * Builds the dialog panel for leaving a location: a column of status checkboxes, a remark input
 * field and the leave and cancel buttons. The caption and the leave button's label both come from
 * CtrlAbi.createCaption on the context's edited item and client data. DialogController.meldeClient
 * decides whether checkbox texts come from the employee or the room status list, while checkbox
 * values come from context.status.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustJifPanel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;

import java.awt.event.KeyEvent;

class PanelRaumExit extends B2CustJifPanel {

    /** Spalten **/
    static int[] myColumns = {
            1,
            20,
            1
    };

    /** Zeilen **/
    static int[] myRows = {
            2,
            2, // Auswahl
            2, // Auswahl
            2, // Auswahl
            2, // Auswahl
            2, // Auswahl
            2, // Auswahl
            2, // Auswahl
            2, // Auswahl
            2, // Auswahl
            2, // Auswahl
            2, // Bemerkung
            4, // Bemerkung Eingabe
            1, // line
            1,
            6, // Buttons
            1
    };


    /**
     * Konstruktor
     **/
    public PanelRaumExit(int left, int top, int width, int height,
                         ContextRaumExit context) {
        super(left,top,width,height,myRows,myColumns,CtrlAbi.createCaption(context.editItem, context.dtaMandant),context);
        String[] statusListe;
        String label_verlassen;
	String bemerkung = "Bemerkung";

        // Mitarbeiter
        if (DialogController.meldeClient) {
            statusListe = Const.mitarbeiterStatus;
            label_verlassen = CtrlAbi.createCaption(context.editItem, context.dtaMandant);
        }
        // Raum / Geo
        else {
            statusListe = Const.raumStatus;
            label_verlassen = CtrlAbi.createCaption(context.editItem, context.dtaMandant);
        }

        // Auswahl
        registerItem("chbRaumStatus{0}", new B2CustCheckBox(1, 1, 1, 1, context.status[0], statusListe[0],1,context)).defineAction("CLIC", context.status[0]).sperren(context.modified);
        // The loop bound is Const.raumStatus.length in both modes and checkbox i goes to grid row
        // i + 1. Both statusListe and context.status therefore need at least that many entries.
        for (int i = 1; i < Const.raumStatus.length; i++) {
            registerItem("chbRaumStatus{" + i + "}", new B2CustCheckBox(1, i + 1, 1, 1, context.status[i], statusListe[i],1,context)).defineAction("CLIC", context.status[i]);
        }

	//Bemerkung
	registerItem("lblBemerkung",new B2CustPlainText(1,11,1,1,bemerkung,1,context));
	registerItem("edtBemerkung",new B2CustInputField(1,12,1,1,context.editItem.data.bemerkung,1,4,context)).markAsDefaultFocus();
 

        // Buttons
        registerItem(new B2CustHorizontalLine(0,13,3,context));
        registerItem("btnVerlassen", new B2CustButton(1,15,1,1, label_verlassen, 3, 4, context)).defineAction("EXIT").setMnemonic(KeyEvent.VK_V);
        registerItem("btnAbbrechen", new B2CustButton(1,15,1,1, "Abbrechen", 3, 3, context)).defineAction("CANCL").setMnemonic(KeyEvent.VK_C);

    } // PanelRaumExit

} // class PanelRaumExit
