/*
 * Shows the current client and budget key read-only at the top of the location dialog, next to a
 * filter input whose entry triggers the "FILT" action.
 */
package de.ixnovo.Kai.client.standort;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelStandortTop extends B2CustSubPanel


{
	/**
	 * Nine column widths. Client sits at column 1, budget key at column 3 and filter at column 7,
	 * with the wide column 5 left empty between them.
	 */
	static int[] myColumns =
	{ 1,5,2,7,2,48,19,15, 1};
	static int[] myRows =
	{ 6, 8 };



	public PanelStandortTop(int x, int y, int width, int height, ContextStandort myContext)
	{
		super(x, y, width, height, myRows, myColumns, myContext);

		registerItem("lblMandant", new B2CustPlainText(1,0,2,1,"Mandant",1,myContext));
		registerItem("edtMandant", new B2CustOutputField(1,1,1,1,myContext.dtaMandant.pKey.mandant,1,4, myContext));
		registerItem("lblBucKr", new B2CustPlainText(3,0,2,1,"BucKr",1,myContext));
		registerItem("edtHaushalt", new B2CustOutputField(3,1,1,1, myContext.dtaMandant.pKey.haushalt,1,4, myContext));
		registerItem("lblFilter", new B2CustPlainText(7,0,1,1,"Filter",1,myContext));
		// The filter text is bound to `myContext.filterText`. `sperren` is passed `updateMode`, so
		// the field's state follows whether an update is in progress.
		registerItem("edtFilter", new B2CustInputField(7,1,1,1,myContext.filterText,1,4, myContext)).defineAction("FILT").sperren(myContext.updateMode);

	
	}
}
