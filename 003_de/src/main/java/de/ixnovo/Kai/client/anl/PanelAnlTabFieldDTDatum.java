/*
 * Detail panel for Datum fields: a Format caption over the field's dateformat. zu chooses a
 * read-only output or a combo box filled from Const.fidDateFormat, and the body passes zu as true
 * under either zu or zu2.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.Const;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlTabFieldDTDatum extends B2CustSubPanel {

	static int[] myColumns = new int[] {
		81
	};
	static int[] myRows = new int[] {
		4,
		6
	};

	public PanelAnlTabFieldDTDatum(int gridx, int gridy, int gridwidth, int gridheight, boolean zu, final ContextAnlTabField context) {
		super(gridx, gridy, gridwidth, gridheight, myRows, myColumns, context);
		registerItem ("lblDatumFormat", new B2CustPlainText (0, 0, 1, 1, "Format", 1, context));
		if (zu)
			registerItem ("edtDatumFormat", new B2CustOutputField (0, 1, 1, 1, context.editItem.data.dateformat, 1, 4, context));
		else 
			registerItem ("cbxDatumFormat", new B2CustComboBox (0, 1, 1, 1, context.editItem.data.dateformat, 4, context)).fuellen(Const.fidDateFormat);
	}
}
