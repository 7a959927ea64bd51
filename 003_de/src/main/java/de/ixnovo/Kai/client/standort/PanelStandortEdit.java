/*
 * Builds the single edit row under the location table, and what it offers depends on what is
 * selected in `myContext`. With no selection it offers inputs for a new building. For a selected
 * building, floor or room it shows that item's keys read-only. If the user's BucKr string passes
 * the check against the item's BucKr, it then either edits the item's description (in
 * `updateMode`) or offers inputs for a new child one level down. Otherwise the description is only
 * shown. Every field is bound to a value inside the context's `Dta` objects, so the values the
 * user enters land in those objects.
 */
package de.ixnovo.Kai.client.standort;

import java.awt.event.KeyEvent;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelStandortEdit extends B2CustSubPanel

{
	/**
	 * Two grid rows of heights 6 and 8: row 0 holds the labels and row 1 the fields or buttons
	 * below them.
	 */
	static int[] myRows =
	{ 6, 8 };

	public PanelStandortEdit(int x, int y, int width, int height, ContextStandort myContext)
	{
		// Borrows the header's column widths so each field lines up under its header label:
		// building at column 3, floor at 7, room at 9, description at 11 and the info button at
		// 13.
		super(x, y, width, height, myRows, PanelStandortKopf.myColumns, myContext);
		DialogController dc = DialogController.getInstance();
		
		// No selection means a new building is being entered, so the building key and the
		// description are both inputs bound to `dtaGebaeude`, and the key field takes the default
		// focus.
		if(myContext.selectedItem == null){
			registerItem("lblGebaeude", new B2CustPlainText(3,0,4,1,myContext.dtaMandant.data.bezeichnungGebaeude.getContent().trim(),1,myContext));
			registerItem("edtGebaeude", new B2CustInputField(3,1,4,1,myContext.dtaGebaeude.pKey.gebaeude,1,4,myContext)).markAsDefaultFocus();
			registerItem("lblBezeichnung", new B2CustPlainText(11,0,1,1,"Bezeichnung",1,myContext));
			registerItem("edtBezeichnung", new B2CustInputField(11,1,1,1,myContext.dtaGebaeude.data.bezeichnung,1,4,myContext));
		}
		else if(myContext.selectedItem instanceof DtaGebaeude){
			// A building is selected, so its key is shown as output only and cannot be changed
			// here.
			registerItem("lblGebaeude", new B2CustPlainText(3,0,4,1,myContext.dtaMandant.data.bezeichnungGebaeude.getContent().trim(),1,myContext));
			registerItem("edtGebaeude", new B2CustOutputField(3,1,4,1,myContext.dtaGebaeude.pKey.gebaeude,1,4,myContext));
			// Plain lexicographic `String.compareTo`. For example, user "0002" against building
			// "0001" gives a positive result and the editable branch, while user "0001" against
			// "0002" goes to the read-only branch.
			if(dc.user.getBucKreisString().compareTo(myContext.dtaGebaeude.getBucKr())>=0){
				// In update mode only the building's own description is editable. Otherwise the
				// row becomes entry for a new floor, bound to `dtaEtage`.
				if(myContext.updateMode){
					registerItem("lblBezeichnung", new B2CustPlainText(11,0,1,1,"Bezeichnung",1,myContext));
					registerItem("edtBezeichnung", new B2CustInputField(11,1,1,1, myContext.dtaGebaeude.data.bezeichnung,1,4,myContext)).markAsDefaultFocus();
				}else{
				registerItem("lblEtage", new B2CustPlainText(7, 0, 2, 1, myContext.dtaMandant.data.bezeichnungEtage.getContent().trim(), 1, myContext));
				registerItem("edtEtage", new B2CustInputField(7, 1, 2, 1,myContext.dtaEtage.pKey.etage,1,4, myContext)).markAsDefaultFocus();
				registerItem("lblBezeichnung", new B2CustPlainText(11,0,1,1,"Bezeichnung",1,myContext));
				registerItem("edtBezeichnung", new B2CustInputField(11,1,1,1,myContext.dtaEtage.data.bezeichnung,1,4, myContext));
				if(myContext.showGebaeudeInfo)
					registerItem("btnInfo", new B2CustButton(13, 1, 4, 1, "Info "+ myContext.dtaMandant.data.bezeichnungGebaeude.getContent().trim(),3,3,myContext)).defineAction("GTB").setMnemonic(KeyEvent.VK_I);
				}
			}else{
				// Without enough BucKr the description is output only, yet the info button is
				// still offered.
				registerItem("lblBezeichung", new B2CustPlainText(11,0,1,1,"Bezeichnung",1,myContext));
				registerItem("edtBezeichnung", new B2CustOutputField(11,1,1,1,myContext.dtaGebaeude.data.bezeichnung,1,4,myContext));
				if(myContext.showGebaeudeInfo)
					registerItem("btnInfo", new B2CustButton(13, 1, 4, 1, "Info "+ myContext.dtaMandant.data.bezeichnungGebaeude.getContent().trim(),3,3,myContext)).defineAction("GTB").setMnemonic(KeyEvent.VK_I);
			}
		}
		else if(myContext.selectedItem instanceof DtaEtage){
			// A floor is selected, so the same pattern applies one level down: the building and
			// floor keys are read from `dtaEtage`'s nested key and shown read-only.
			registerItem("lblGebaeude", new B2CustPlainText(3,0,4,1,myContext.dtaMandant.data.bezeichnungGebaeude.getContent().trim(),1,myContext));
			registerItem("edtGebaude", new B2CustOutputField(3,1,4,1,myContext.dtaEtage.pKey.gebaeudeKey.gebaeude,1,4,myContext));
			registerItem("lblEtage", new B2CustPlainText(7, 0, 2, 1, myContext.dtaMandant.data.bezeichnungEtage.getContent().trim(), 1, myContext));
			registerItem("edtEtage", new B2CustOutputField(7, 1, 2, 1, myContext.dtaEtage.pKey.etage,1,4, myContext));
			// Same `>=` comparison as for buildings, here against the floor's BucKr converted with
			// `toString()`.
			if(dc.user.getBucKreisString().compareTo(myContext.dtaEtage.getBucKr().toString())>=0){
				if(myContext.updateMode){
					registerItem("lblBezeichnung", new B2CustPlainText(11,0,1,1,"Bezeichnung",1,myContext));
					registerItem("edtBezeichnung", new B2CustInputField(11,1,1,1, myContext.dtaEtage.data.bezeichnung,1,4,myContext)).markAsDefaultFocus();
				}else{
					// Outside update mode the row is for a new room under this floor, with room
					// key and description bound to `dtaRaum`. The info button fires "ETB".
					registerItem("lblRaum", new B2CustPlainText(9, 0, 2, 1, myContext.dtaMandant.data.bezeichnungRaum.getContent().trim(), 1, myContext));
					registerItem("edtRaum", new B2CustInputField(9, 1, 2, 1,myContext.dtaRaum.pKey.raum,1,4, myContext)).markAsDefaultFocus();
					registerItem("lblBezeichnung", new B2CustPlainText(11,0,1,1,"Bezeichnung",1,myContext));
					registerItem("edtBezeichnung", new B2CustInputField(11,1,1,1,myContext.dtaRaum.data.bezeichnung,1,4, myContext));
					if(myContext.showEtagenInfo)
						registerItem("btnInfo", new B2CustButton(13, 1, 4, 1, "Info "+ myContext.dtaMandant.data.bezeichnungEtage.getContent().trim(),3, 3, myContext)).defineAction("ETB").setMnemonic(KeyEvent.VK_I);
				}
			}else{
				// The read-only path shows the floor description and still offers the floor info
				// button.
				registerItem("lblBezeichnung", new B2CustPlainText(11,0,1,1,"Bezeichnung",1,myContext));
				registerItem("edtBezeichnung", new B2CustOutputField(11,1,1,1,myContext.dtaEtage.data.bezeichnung,1,4, myContext));
				if(myContext.showEtagenInfo)
					registerItem("btnInfo", new B2CustButton(13, 1, 4, 1, "Info "+ myContext.dtaMandant.data.bezeichnungEtage.getContent().trim(),3, 3, myContext)).defineAction("ETB").setMnemonic(KeyEvent.VK_I);
			}
		}
		else if(myContext.selectedItem instanceof DtaRaum){
			// A room is selected, so all three keys come from `dtaRaum`'s nested keys and stay
			// read-only. A room has no child level, so there is no new-item entry here.
			registerItem("lblGebaude", new B2CustPlainText(3,0,4,1,myContext.dtaMandant.data.bezeichnungGebaeude.getContent().trim(),1,myContext));
			registerItem("edtGebaeude", new B2CustOutputField(3,1,4,1,myContext.dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude,1,4,myContext));
			registerItem("lblEtage", new B2CustPlainText(7, 0, 2, 1, myContext.dtaMandant.data.bezeichnungEtage.getContent().trim(), 1, myContext));
			registerItem("edtEtage", new B2CustOutputField(7, 1, 2, 1, myContext.dtaRaum.pKey.etageKey.etage,1,4, myContext));
			registerItem("lblRaum", new B2CustPlainText(9, 0, 2, 1, myContext.dtaMandant.data.bezeichnungRaum.getContent().trim(), 1, myContext));
			registerItem("edtRaum", new B2CustOutputField(9, 1, 2, 1,myContext.dtaRaum.pKey.raum,1,4, myContext));
			// Rooms require exact equality of the BucKr strings, not `>=`. For example, user
			// "0002" against room "0001" falls to the read-only branch.
			if(dc.user.getBucKreisString().compareTo(myContext.dtaRaum.getBucKr())==0){
				registerItem("lblBezeichnung", new B2CustPlainText(11,0,1,1,"Bezeichnung",1,myContext));
				registerItem("edtBezeichnung", new B2CustInputField(11,1,1,1, myContext.dtaRaum.data.bezeichnung,1, 4, myContext)).markAsDefaultFocus();
				if(myContext.showRaumInfo)
					registerItem("btnInfo", new B2CustButton(13, 1, 4, 1, "Info "+ myContext.dtaMandant.data.bezeichnungRaum.getContent().trim(),3, 3, myContext)).defineAction("RTB").setMnemonic(KeyEvent.VK_I);
			}else{
				// Read-only description. The room info button, action "RTB", is still available
				// when enabled.
				registerItem("lblBezeichnung", new B2CustPlainText(11,0,1,1,"Bezeichnung",1,myContext));
				registerItem("edtBezeichnung", new B2CustOutputField(11,1,1,1, myContext.dtaRaum.data.bezeichnung,1, 4, myContext));
				if(myContext.showRaumInfo)
					registerItem("btnInfo", new B2CustButton(13, 1, 4, 1, "Info "+ myContext.dtaMandant.data.bezeichnungRaum.getContent().trim(),3, 3, myContext)).defineAction("RTB").setMnemonic(KeyEvent.VK_I);
			}
		}

		
	}
}
