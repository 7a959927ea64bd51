package de.ixnovo.Kai.client.typen;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;

import javax.swing.border.LineBorder;

/**
 * Panel für die Tabelle der Haupt- und Untertypen
 *
 */
class PanelTypenBody extends B2CustScrollPanel {
	static int[] myColumns = {1};

	static int[] myRows = {1};

	/**
	 * Konstruktor zum Aufbau der Tabelle.
	 * 
	 * Untertypen werden nur für aufgeklappte Haupttypen angezeigt.
	 * 
	 * @param x Position in X-Richtung
	 * @param y Position in Y-Richtung
	 * @param breite Breite der Komponente
	 * @param hoehe Höhe der Komponente
	 * @param myContext Context, für den die Funktion ausgeführt wird.
	 */
	public PanelTypenBody(int x, int y, int breite, int hoehe, ContextTypen myContext) {
		// Twelve is passed here as the visible row count and also used below as the minimum number
		// of rows.
		super(x, y, breite, hoehe, myRows, myColumns, 12, 1, myContext);

		int ltc = 0;
		boolean marked = true;
		
		// ltc counts table lines, and each main or sub line takes the next row. marked flips
		// before each use, so the first line gets false and colouring alternates across main and
		// sub lines alike.
		for (DtaHType dtaHType : myContext.tableValues.keySet()) {
			String key = "{" + dtaHType.pKey.haupttyp.getContent().trim() + "}";

			// Lines whose BucKr sorts at or below the user's BucKr string get "GOGO;GO"; the rest
			// get ";GO". The comparison is lexicographic on strings, not numeric.
			String stringOpt = DialogController.getInstance().user.getBucKreisString().compareTo(dtaHType.getBucKr())>=0 ? "GOGO;GO" : ";GO" ;
			registerItem("pnlHTypeZeile" + key, new PanelHTypeZeile(0, ltc++, 1, 1, dtaHType, key, marked=!marked, myContext)).defineAction(stringOpt);
			
			if (myContext.openLines.contains(dtaHType)) {
				for (DtaUType dtaUType : myContext.tableValues.get(dtaHType)) {
					stringOpt = DialogController.getInstance().user.getBucKreisString().compareTo(dtaUType.getBucKr())>=0 ? "GOGO;GO" : ";GO" ;

					// The subtype key combines both codes, for example "{A-B}", so row names stay
					// unique across main types.
					key = "{" + dtaUType.pKey.hauptTypeKey.haupttyp.getContent().trim() + "-" + dtaUType.pKey.untertyp.getContent().trim() + "}";
					registerItem("pnlUTypeZeile" + key, new PanelUTypeZeile(0, ltc++, 1, 1, dtaUType, key, marked = !marked, myContext)).defineAction(stringOpt);
				}
			}
		}
		
		// Liste soll mindestens 12 Zeilen hoch sein
		setRows(Math.max(ltc, 12));

		// optische Trennung
		setBorder(new LineBorder(Color.darkGray)); // Rahmen setzen
		
		// Tabelle beherrscht Einfachselektion
		setContextID("PanelTypenQry_SCROL_singleMark");
	}

}
