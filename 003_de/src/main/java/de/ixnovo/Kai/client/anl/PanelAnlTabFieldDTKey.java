/*
 * Detail panel for Schlüssel fields: length, alignment and key format share row 1 under one
 * caption, with the fill character in rows 3 and 4. zu turns only the two combo boxes into
 * outputs. Length and fill character stay input fields and are locked only through the caller's
 * sperren call.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.Const;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlTabFieldDTKey extends B2CustSubPanel {
	
	static int[] myColumns = new int[] {
		81
	};
	static int[] myRows = new int[] {
		4,
		6,
		1,
		4,
		6
	};

	public PanelAnlTabFieldDTKey(int gridx, int gridy, int gridwidth, int gridheight, boolean zu, final ContextAnlTabField context) {
		super(gridx, gridy, gridwidth, gridheight, myRows, myColumns, context);
		// One caption string spans all three controls of row 1.
		registerItem ("lblKeyKopf", new B2CustPlainText (0, 0, 1, 1, "Länge         Ausrichtung                 Format", 1, context));
		registerItem ("edtKeyLaenge", new B2CustInputField (0, 1, 1, 1, context.editItem.data.len, 1, 4, context));
		// Alignment options come from Const.fidKeyFormat and format options from Const.fidKeyTyp;
		// both controls are chained into row 1 with glueTo(1).
		if (zu)
			registerItem ("edtKeyAusrichtung", new B2CustOutputField (0, 1, 1, 1, context.editItem.data.alignment, 1, 1, context)).glueTo(1);
		else
			registerItem ("cbxKeyAusrichtung", new B2CustComboBox (0, 1, 1, 1, context.editItem.data.alignment, 4, context)).fuellen(Const.fidKeyFormat).glueTo(1);
		if (zu)
			registerItem ("lblKeyFormat", new B2CustOutputField (0, 1, 1, 1, context.editItem.data.keyformat, 1, 1, context)).glueTo(1);
		else
			registerItem ("cbxKeyFormat", new B2CustComboBox (0, 1, 1, 1, context.editItem.data.keyformat, 4, context)).fuellen(Const.fidKeyTyp).glueTo(1);
		// Row 2 with height 1 separates the two groups.
		registerItem ("lblFuellzeichen", new B2CustPlainText (0, 3, 1, 1, "Füllzeichen", 1, context));
		registerItem ("edtFuellzeichen", new B2CustInputField (0, 4, 1, 1, context.editItem.data.fillchar, 1, 4, context));
	}
}
