/*
 * Detail panel for Zahlen fields: length and decimal places share row 1 under one caption, and
 * four check boxes below are bound to the thousands-separator, blank-when-zero, leading-zero and
 * sign flags of the field's data. Each check box gets its own 4-row line, following the layout in
 * myRows.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlTabFieldDTZahlen extends B2CustSubPanel {

	static int[] myColumns = new int[] {
		81
	};
	static int[] myRows = new int[] {
		4,		// Titel
		6,		// Länge und Nachkommastellen
		1,		// Trennzeile
		4,		// Tausender-Trennzeichen
		4,		// leer wenn null
		4,		// führende Nullen
		4,		// mit Vorzeichen
	};

	public PanelAnlTabFieldDTZahlen(int gridx, int gridy, int gridwidth, int gridheight, boolean zu, final ContextAnlTabField context) {
		super(gridx, gridy, gridwidth, gridheight, myRows, myColumns, context);
		registerItem ("lblZahlenKopf", new B2CustPlainText (0, 0, 1, 1, "Länge         Nachk.       Sum.Zeile", 1, context));
		registerItem ("edtZahlenLaenge", new B2CustInputField (0, 1, 1, 1, context.editItem.data.len, 1, 4, context));
		// The decimal-places input is bound to scale and is chained to the length field with
		// glueTo(1), so both use row 1.
		registerItem ("edtZahlenNachk", new B2CustInputField (0, 1, 1, 1, context.editItem.data.scale, 1, 4, context)).glueTo(1);
		// The check boxes fill rows 3 to 6, after the 1-row separator in row 2.
		registerItem ("chbTrennzeichen", new B2CustCheckBox (0, 3, 1, 1, context.editItem.data.withthousandseparator, "Tausend-Trennzeichen", 4, context));
		registerItem ("chbLeer", new B2CustCheckBox (0, 4, 1, 1, context.editItem.data.blankwhenzeroes, "leer wenn null", 4, context));
		registerItem ("chbNullen", new B2CustCheckBox (0, 5, 1, 1, context.editItem.data.withleadingzeroes, "führende Nullen", 4, context));
		registerItem ("chbVorzeichen", new B2CustCheckBox (0, 6, 1, 1, context.editItem.data.withsign, "mit Vorzeichen", 4, context));
	}

}
