/*
 * Lays out the scrollable form for one tableau field from the state in ContextAnlTabField. Blocks
 * are stacked in order: name and label, an optional import reference, the data type with its
 * detail panel, the category with its panel and source, and, in dialogs, the mode and update mode.
 * A running row counter, lineCount, places each block and is advanced by that block's height, and
 * at the end it sets the panel's row count. Three flags decide whether each control is an editable
 * combo or input field or a read-only output field.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.util.ArrayList;
import java.util.List;

public class PanelAnlTabFieldBody extends B2CustScrollPanel {

	static int[] myColumns = new int[] {
		1,	
		14,		// Beschriftungen
		3,
		14,		// Hauptfelder
		2,
		65,		// Detailangaben, Quelle und Namen
		1,
	};
	static int[] myRows = new int[] {			// Zeilen werden dynamisch gesetzt
		1,
	};

	public PanelAnlTabFieldBody(int gridx, int gridy, int gridwidth, int gridheight, final ContextAnlTabField context) {
		super (gridx, gridy, gridwidth, gridheight, myRows, myColumns, 100, myColumns.length, context);
		DialogController dc = DialogController.getInstance();
		
		// zu is applied to the label and data-type controls and is passed into the type panels;
		// the category, source and mode controls ignore it.
		boolean zu = (context.mode == 3 ||				// bei Anzeigen alle zu
					  context.editItem.pKey.fieldName.toString().startsWith("A") || // Arbeitsfelder auch
					  context.editItem.pKey.fieldName.toString().startsWith("I") 	// Importfelder auch
					  );
		// zu2 also locks onlyadmin contexts for users without the admin grant at MANDANT level,
		// and it is applied to every editable control in this panel.
		boolean zu2 = (context.mode == 3 || (context.onlyadmin && !dc.user.granted(UserSession.MANDANT, UserSession.ADMIN)));
		// The trim makes a padded applmode value still count as an import.
		boolean isImport = context.dtaAnlTab.data.applmode.toString().trim().equals("Import");
		// Fields sit at lineCount, while labels for column 5 sit four rows higher at lineCount-4,
		// above their field.
		int lineCount = 4;

		registerItem ("lblFeldName", new B2CustPlainText (1, lineCount, 1, 10, "Name", 1, context));
		registerItem ("edtFeldName", new B2CustOutputField (3, lineCount, 1, 10, context.editItem.pKey.fieldName, 1, 4, context));

		registerItem ("lblFeldBezeichnung", new B2CustPlainText (5, lineCount-4, 1, 10, "Bezeichnung", 1, context));
		registerItem ("edtFeldBezeichnung", new B2CustInputField (5, lineCount, 1, 10, context.editItem.data.bezeichnung, 1, 4, context))
		.sperren(zu||zu2||isImport);
		// Example: the name row starts at 4, so the next block starts at 18, or at 32 once the
		// import reference block below is added.
		lineCount += 14;

		// Bei Importen in leere oder X-Felder wird das Freifeld als Quelle angeboten
		if (	isImport && 
				(context.editItem.pKey.fieldName.isContentEmpty() ||
				 context.editItem.pKey.fieldName.toString().startsWith("X"))
			) {
			registerItem ("lblReferenz", new B2CustPlainText (1, lineCount, 1, 10, "Referenz", 1, context));

			registerItem("lblQuelle", new B2CustPlainText (5, lineCount-4, 1, 10, "Freifeld", 1, context));
			// Locked users see the source as plain text; otherwise the combo is filled from
			// globalFiMap and bound to FREF rather than the REFR used by the other combos.
			if (zu2) 
				registerItem("edtQuelle", new B2CustOutputField (5, lineCount, 1, 10, context.editItem.data.source, 1, 4, context));
			else
				registerItem("cbxQuelle", new B2CustComboBox (5, lineCount, 1, 10, context.editItem.data.source, 4, context)).defineAction("FREF").fuellen(context.globalFiMap);
			lineCount += 14;
		}

		registerItem ("lblDatentyp", new B2CustPlainText (1, lineCount, 1, 10, "Datentyp", 1, context));
		// Imports also show the data type read-only; the chosen type decides which detail panel is
		// built next.
		if (zu || zu2 || isImport)
			registerItem ("edtDatentyp", new B2CustOutputField (3, lineCount, 1, 10, context.editItem.data.datatyp, 1, 4, context));
		else
			registerItem ("cbxDatentyp", new B2CustComboBox (3, lineCount, 1, 10, context.editItem.data.datatyp, 4, context)).defineAction("REFR").fuellen(Const.atfDataTypes);
			
		// Only Text, Zahlen, Schlüssel and Datum get detail panels, and lineCount advances by the
		// height passed to each (10, 30, 23 or 10); any other type, such as Schalter, just
		// reserves 10 rows.
		if (context.editItem.data.datatyp.toString().trim().equals("Text")) {
			registerItem (new PanelAnlTabFieldDTText(5, lineCount-4, 1, 10, context)).sperren(zu||zu2||isImport);
			lineCount += 10;
		} else if 
		   (context.editItem.data.datatyp.toString().trim().equals("Zahlen")) {
			// The Zahlen, Schlüssel and Datum panels also receive zu || zu2 as a constructor flag,
			// which does not include the import flag that sperren adds.
			registerItem (new PanelAnlTabFieldDTZahlen(5, lineCount-4, 1, 30, zu || zu2, context)).sperren(zu||zu2||isImport);
			lineCount += 30;
		} else if 
		   (context.editItem.data.datatyp.toString().trim().equals("Schlüssel")) {
			registerItem (new PanelAnlTabFieldDTKey(5, lineCount-4, 1, 23, zu || zu2, context)).sperren(zu||zu2||isImport);
			lineCount += 23;
		} else if 
		   (context.editItem.data.datatyp.toString().trim().equals("Datum")) {
			registerItem (new PanelAnlTabFieldDTDatum(5, lineCount-4, 1, 10, zu || zu2, context)).sperren(zu||zu2||isImport);
			lineCount += 10;
		} else
			lineCount += 10;

		lineCount +=4;

		// Auswahl der Kategorien abhängig von Modus und Datentyp
		List<String> catList = new ArrayList<String>();
		// Entries are appended in display order; for example, modus C with Zahlen gives Manuell,
		// Werte, Werte2, Formel, while modus B with Schalter gives only Manuell, Formel.
		catList.add("Manuell");
		// Only the first character of modus is compared; an empty modus is treated like A. A allows
		// Manuell and Formel only. B adds Werte2 for Text, Schlüssel or Zahlen. C and above also
		// add Werte, except for Schalter.
		if (context.editItem.data.modus.toString().charAt(0) > 'A') {
			if (context.editItem.data.modus.toString().charAt(0) > 'B' &&
				!context.editItem.data.datatyp.toString().trim().equals("Schalter")) {
				// Bei B und Schalter keine Werteliste
				catList.add("Werte");
			}
			// Zweite Werteliste bei Text, Zahlen und Schlüssel
			if (context.editItem.data.datatyp.toString().trim().equals("Text") || 
					context.editItem.data.datatyp.toString().trim().equals("Schlüssel") ||
					context.editItem.data.datatyp.toString().trim().equals("Zahlen"))
				catList.add("Werte2");
		}
		// Formel ist immer möglich
		catList.add("Formel");
		
		registerItem ("lblKategorie", new B2CustPlainText (1, lineCount, 1, 10, "Kategorie", 1, context));
		if (!context.isDialog || context.mode == 3 || context.isquelleprotected || zu2 || isImport) {
			registerItem ("edtKategorie", new B2CustOutputField (3, lineCount, 1, 10, context.editItem.data.kategorie, 1, 4, context));
		} else {
			registerItem ("cbxKategorie", new B2CustComboBox (3, lineCount, 1, 10, context.editItem.data.kategorie, 4, context)).defineAction("REFR").fuellen(catList);
		}
		// Werte2 reuses the formula panel. Both panels are locked by zu2 alone and take 25 rows,
		// while other categories reserve 10.
		if (context.editItem.data.kategorie.toString().trim().equals("Formel") ||
			context.editItem.data.kategorie.toString().trim().equals("Werte2")) {
			registerItem(new PanelAnlTabFieldCatFormel(5, lineCount-4, 1, 25, context)).sperren(zu2);
			lineCount += 25;
		} else if (context.editItem.data.kategorie.toString().trim().equals("Werte")) {
			registerItem(new PanelAnlTabFieldCatWerte(5, lineCount-4, 1, 25, context)).sperren(zu2);
			lineCount += 25;
		} else {
			lineCount += 10;
		}
		
		// Anzeige der Quelle bei Werte und Werte2
		if (!isImport && 
			(context.editItem.data.kategorie.toString().trim().equals("Werte") ||
			 context.editItem.data.kategorie.toString().trim().equals("Werte2")))
		{
			// This block needs !isImport and the import reference block needs isImport, so the
			// shared names lblQuelle and edtQuelle/cbxQuelle are never registered twice.
			registerItem ("lblQuelle", new B2CustPlainText (5, lineCount-4, 1, 10, "Quelle", 1, context));
			if (zu2)
				registerItem ("edtQuelle", new B2CustOutputField (5, lineCount, 1, 10, context.editItem.data.source, 1, 4, context));
			else
				registerItem ("cbxQuelle", new B2CustComboBox (5, lineCount, 1, 10, context.editItem.data.source, 4, context)).defineAction("REFR").fuellen(context.globalFiMap);
			lineCount += 10;
		}
		
		lineCount += 4;

		// Modus nur im Dialog und nur für Arbeits- und Importfelder
		if (context.isDialog && context.modesAndRefs != null) {
			if ((context.editItem.pKey.fieldName.toString().startsWith("A") ||
					 context.editItem.pKey.fieldName.toString().startsWith("I"))) {
				registerItem ("lblModus", new B2CustPlainText (1, lineCount, 1, 10, "Modus", 1, context));
				// The name is looked up by the trimmed modus; if there is no entry, only the code
				// is shown.
				String modeName =  context.modesAndRefs.get(context.editItem.data.modus.toString().trim());
				if (zu2 || context.ismodeprotected) {	
					registerItem ("edtModus", new B2CustOutputField (3, lineCount, 1, 10, context.editItem.data.modus, 4, 4, context));
					if (modeName!=null)
						registerItem ("edtModusName", new B2CustOutputField (5, lineCount, 1, 10, modeName, 4, 4, context));
				} else {
					registerItem ("cbxModus", new B2CustComboBox (3, lineCount, 1, 10, context.editItem.data.modus, 4, context)).defineAction("REFR").fuellen(context.modesAndRefs);
					if (modeName!=null)
						registerItem ("edtModusName", new B2CustOutputField (5, lineCount, 1, 10, modeName, 4, 4, context));
				}
				lineCount += 10;
			}
		}

		// Aktualisierungsmodus nur im Dialog für Arbeitsfelder mit Formel oder Werteliste mit Quelle
		if (context.anlbuUpdModes != null && context.isDialog
				&& context.editItem.pKey.fieldName.toString().startsWith("A")
				&& (
					context.editItem.data.kategorie.toString().trim().equals("Formel") ||
					(context.editItem.data.kategorie.toString().trim().startsWith("Werte") && 
					 !context.editItem.data.source.isContentEmpty())
				   ))
		{
			// Reached only for A fields in a dialog whose category is Formel, or starts with Werte
			// and has a non-empty source.
			registerItem ("lblUpdateMode", new B2CustPlainText (1, lineCount, 1, 10, "Aktualisierung", 1, context));
			if (zu2)
				registerItem ("edtUpdateMode", new B2CustOutputField (3, lineCount, 1, 10, context.editItem.data.updatemode, 4, 4, context));
			else
				registerItem ("cbxUpdateMode", new B2CustComboBox (3, lineCount, 1, 10, context.editItem.data.updatemode, 4, context)).defineAction("REFR").fuellen(context.anlbuUpdModes);
			// An empty update mode shows no name field; a mode with no entry in anlbuUpdModes
			// shows an empty one.
			if (!context.editItem.data.updatemode.isContentEmpty()) {
				String anlbuMode = context.anlbuUpdModes.get(context.editItem.data.updatemode.toString());
				registerItem ("edtUpdateModeName", new B2CustOutputField (5, lineCount, 1, 10, (anlbuMode == null ? "" : anlbuMode), 4, 4, context));
			}
			lineCount += 10;
		}

		// At least 100 rows are kept. Example: a Text field with category Formel and no dialog
		// rows ends at 4+14+10+4+25+4 = 61 and still gets 100 rows.
		setRows (Math.max(lineCount, 100));
		setUnitIncrement (18);
		setContextID ("PanelAnlTabFieldBodyScroll_SCROLA");
	}
}
