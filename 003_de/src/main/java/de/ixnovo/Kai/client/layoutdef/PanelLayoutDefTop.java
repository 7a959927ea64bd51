/*
 * Lays out the head of the layout-definition edit form: Mandant and BucKr shown read-only from
 * context.editItem's key, with input fields for the layout name and its Bezeichnung.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelLayoutDefTop extends B2CustSubPanel {
	
	static int[] myColumns= new int[] {
		1, 5, 2, 7, 2, 10, 2, 70, 2
	};

	static int[] myRows= new int[] {
		6, 8
	};

	public PanelLayoutDefTop(int x, int y, int width, int height, ContextLayoutDef context) {
		super(x, y, width, height, myRows, myColumns, context);
		
		registerItem("lblMandant", new B2CustPlainText(1,0,2,1,"Mandant",1,context));
		registerItem("edtMandant", new B2CustOutputField(1,1,1,1,context.editItem.pKey.manHH.mandant,1,4,context));
		registerItem("lblBucKr", new B2CustPlainText(3,0,2,1,"BucKr",1,context));
		registerItem("edtBuckKr", new B2CustOutputField(3,1,1,1,context.editItem.pKey.manHH.haushalt,1,4,context));
		registerItem("lblName", new B2CustPlainText(5,0,1,1,"Name",1,context));
		// sperren gets true whenever context.mode is not 1; the name field also takes the default
		// focus.
		registerItem("edtName", new B2CustInputField(5,1,2,1,context.editItem.pKey.layout,1,4,context)).sperren(context.mode != 1).markAsDefaultFocus();
		registerItem("lblBezeichnung", new B2CustPlainText(7,0,1,1,"Bezeichnung",1,context));
		// Example: in mode 2 only this field gets false, while in mode 3 both input fields get
		// true.
		registerItem("edtBezeichnung", new B2CustInputField(7,1,2,1,context.editItem.data.name,1,4,context)).sperren(context.mode == 3);
	}

}
