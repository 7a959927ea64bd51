/*
 * Builds the button bar under the Standort list. It uses selectedItem's type, updateMode,
 * extended, and how the user's BucKreis string compares with the selected record's haushalt.
 * Button texts come from the mandant's level names, so context.dtaMandant must be set. wrtName
 * names the level an add creates, and updName names the selected level. For example, with a
 * building selected the buttons read "<floor name> hinzufügen" and "<building name> ändern".
 */
package de.ixnovo.Kai.client.standort;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

/**
 *      Panel für Buttons rechts unten etc.
 */
class PanelStandortBottom extends B2CustSubPanel {
	static int[] myColumns = new int[] { 80,12,12 };
	static int[] myRows = new int[] { 2,8 };

	public PanelStandortBottom(int x, int y, int width, int height, ContextStandort context) {
		super(x, y, width, height, myRows, myColumns, context);
		
		// Throws ClassCastException unless the context's controller is a DialogController.
		DialogController dc = (DialogController) context.controller;
		
		// allgemeine Knöpfe
		if (!context.updateMode) {
			// Printing is offered outside update mode, and only with nothing or a building
			// selected.
			if (context.selectedItem==null || context.selectedItem instanceof DtaGebaeude) {
		        registerItem("btnDrucken", new B2CustButton(1, 1, 1, 1, "Drucken", 3, 2, context)).defineAction("DRUC").setMnemonic(KeyEvent.VK_D);
			}
		}
        registerItem("btnZurueck",new B2CustButton(2,1,1,1,"Zurück",3,3,context)).defineAction(context.updateMode?"BACK":"UP").setMnemonic(KeyEvent.VK_Z);
        
        // Beschriftungen für Hinzufügen (nächste Ebene) und Ändern (gewählte Ebene)
        String wrtName = "";
        String updName = "";
        if (context.selectedItem==null) {
        	wrtName = context.dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " ";
        } else if (context.selectedItem instanceof DtaGebaeude) {
        	wrtName = context.dtaMandant.data.bezeichnungEtage.getContent().trim() + " ";
        	updName = context.dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " ";
        } else if (context.selectedItem instanceof DtaEtage) {
        	wrtName = context.dtaMandant.data.bezeichnungRaum.getContent().trim() + " ";
        	updName = context.dtaMandant.data.bezeichnungEtage.getContent().trim() + " ";
        } else if (context.selectedItem instanceof DtaRaum) {
        	updName = context.dtaMandant.data.bezeichnungRaum.getContent().trim() + " ";
        }
        
        // wenn kein Kreis dann kann man nix schreiben, nur drucken
        boolean buttonVorhanden = false;
        if (context.selectedItem!=null) {
        	// A room has no lower level, so it only gets change and delete, and only on an exact
        	// haushalt match; this branch does not look at updateMode.
        	if (context.selectedItem instanceof DtaRaum) {
        		String haushalt = ((DtaRaum)context.selectedItem).pKey.etageKey.gebaeudeKey.manHH.haushalt.toString();
        		if (dc.user.getBucKreisString().equals(haushalt)) {
					registerItem("btnSpeichern", new B2CustButton(0, 1, 1, 1, updName + "ändern", 3, 4, context)).defineAction("IUPD").setMnemonic(KeyEvent.VK_S).markAsDefaultButton();
					registerItem("btnLoeschen", new B2CustButton(0, 1, 1, 1, updName + "löschen", 3, 4, context)).defineAction("IDEL").setMnemonic(KeyEvent.VK_L).glueTo(1);
					buttonVorhanden = true;
				}
        	} else {
	        	String haushalt;
	        	// Any selection that is not a room or building is cast to DtaEtage, so other types
	        	// throw ClassCastException.
	        	if (context.selectedItem instanceof DtaGebaeude)
	        		haushalt = ((DtaGebaeude)context.selectedItem).pKey.manHH.haushalt.toString();
	        	else
	        		haushalt = ((DtaEtage)context.selectedItem).pKey.gebaeudeKey.manHH.haushalt.toString();
	        	
	        	// In update mode only a save button can appear; buttonVorhanden stays false, which
	        	// has no effect because the label button is skipped in update mode.
	        	if (context.updateMode) {
	        		if (dc.user.getBucKreisString().equals(haushalt)) {
	        			registerItem("btnSpeichern", new B2CustButton(0, 1, 1, 1, updName + "speichern", 3, 4, context)).defineAction("IUPD").setMnemonic(KeyEvent.VK_S).markAsDefaultButton();
	        		}
	        	} else {
					// Adding needs the BucKreis string to sort at or after the haushalt, while
					// change and delete need equality; "05" against "03" allows only adding, and
					// "03" against "03" allows all three.
					if (dc.user.getBucKreisString().compareTo(haushalt)>=0) {
						registerItem("btnHinzufuegen", new B2CustButton(0, 1, 1, 1, wrtName + "hinzufügen", 3, 4, context)).defineAction("IWRT").setMnemonic(KeyEvent.VK_N).markAsDefaultButton();
						buttonVorhanden = true;
					}
					if (dc.user.getBucKreisString().equals(haushalt)) {
						registerItem("btnAendern", new B2CustButton(0, 1, 1, 1, updName + "ändern", 3, 4, context)).defineAction("IMOD").setMnemonic(KeyEvent.VK_R).glueTo(1);
	        			registerItem("btnLoeschen", new B2CustButton(0, 1, 1, 1, updName + "löschen", 3, 4, context)).defineAction("IDEL").setMnemonic(KeyEvent.VK_L).glueTo(1);
	        			buttonVorhanden = true;
	        		}
	        	}
        	}
        } else { 
			// With nothing selected, a building can always be added, without any haushalt check.
			registerItem("btnHinzufuegen", new B2CustButton(0, 1, 1, 1, wrtName + "hinzufügen", 3, 4, context)).defineAction("IWRT").setMnemonic(KeyEvent.VK_N).markAsDefaultButton();
			buttonVorhanden = true;
        }
        
        // The label button is glued to the previous button only when one was placed.
        if (context.extended.isFalse() && !context.updateMode) {
        	if (buttonVorhanden)
		        registerItem("btnBarcodes", new B2CustButton(0,1,1,1,"Etiketten drucken",3,4,context)).defineAction("BARCO").glueTo(1).setMnemonic(KeyEvent.VK_E);
        	else
        		registerItem("btnBarcodes", new B2CustButton(0,1,1,1,"Etiketten drucken",3,4,context)).defineAction("BARCO").setMnemonic(KeyEvent.VK_E);
        }
    }
}
