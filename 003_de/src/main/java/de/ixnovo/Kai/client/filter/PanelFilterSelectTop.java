/*
 * Header of the selection dialog. It shows the mandant read-only, and shows BucKr only when the
 * haushalt part of manHH has content.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelFilterSelectTop extends B2CustSubPanel {
	static int[] myColumns = { 1, 5, 2, 7, 2, 48, 35 };
	static int[] myRows = { 6, 8 };
	
	
	public PanelFilterSelectTop(int x, int y, int width, int height, B2DialogContext dialogContext) {
		super(x, y, width, height, myRows, myColumns, dialogContext);
		ContextFilterQry context = (ContextFilterQry) dialogContext;
		registerItem("lblMandant", new B2CustPlainText (1, 0, 2, 1, "Mandant", 1, context));
		registerItem("edtMandant", new B2CustOutputField (1, 1, 1, 1, context.manHH.mandant, 1, 4, context));
		// An empty haushalt leaves out both the BucKr label and its output field.
		if (!context.manHH.haushalt.isContentEmpty()) {
			registerItem("lblBucKr", new B2CustPlainText (3, 0, 2, 1, "BucKr", 1, context));
			registerItem("edtBucKr", new B2CustOutputField (3, 1, 1, 1, context.manHH.haushalt, 1, 4, context));
		}
	}
	
}
