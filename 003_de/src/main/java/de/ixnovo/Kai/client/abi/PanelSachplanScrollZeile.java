/*
 * Shows one Bereich as a single-row line on the header's column grid, with an optional formula
 * toggle and texts for location, org unit and type. An empty leading field in a group is shown as
 * one "Alle …" text spanning the whole group. Most item names are suffixed with key.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelSachplanScrollZeile extends B2CustScrollZeilePanel {

	static int[] myRows	= { 1 };

	public PanelSachplanScrollZeile ( int x, int y, int width, int height, DtaAbiBereich aBer, String key, boolean b, ContextBereich context ) {
		super ( x, y, width, height, myRows, PanelSachplanKopf.myColumns, b, aBer, context);
		// Button für die Anzeige der Formel
		if ( !aBer.data.formel.isContentEmpty() ) {
			// Only lines with a formula get a toggle. It shows "-" while this Bereich is in
			// context.openLines and passes the Bereich along with the action SHOW.
			registerItem("btnDetail",
					new B2CustButtonSmall (1,0,1,1,context.openLines.contains(aBer) ? "-" : "+",3,1,context)
			)
			.defineAction("SHOW",aBer);
		}
		// Gebäude
		if ( aBer.data.gebaeude.isContentEmpty() ) {
			// An empty building means all locations: one text spanning columns 3 to 7 replaces the
			// building, floor and room texts.
			registerItem("lblAlleGebaeude",
					new B2CustPlainText2(3,0,5,1,"Alle Standorte",1,context)
			);
		}
		else {
			registerItem("lblGebaeude" + key,
				new B2CustPlainText2(3,0,1,1,aBer.data.gebaeude.toString(),1,context)
			);

			// Etage
			registerItem("lblEtage" + key,
					new B2CustPlainText2(5,0,1,1,aBer.data.etage.toString(),1,context)
			);

			// Raum
			registerItem("lblRaum" + key,
					new B2CustPlainText2(7,0,1,1,aBer.data.raum.toString(),1,context)
			);
		}
		if ( aBer.data.orgeinheit.isContentEmpty() ) {
			// An empty org unit is shown as one text over columns 9 to 11, in place of the org
			// unit and Bereich texts.
			registerItem("lblAlleOrgEinheiten" + key,
					new B2CustPlainText2(9,0,3,1,"Alle Org.-Einheiten",1,context)
			);
		}
		else {
			// OrgEinheit
			registerItem("lblOrgeinheit" + key,
					new B2CustPlainText2(9,0,1,1,aBer.data.orgeinheit.toString(),1,context)
			);

			// USegment
			registerItem("lblUEinheit" + key,
					new B2CustPlainText2(11,0,1,1,aBer.data.bereich.toString(),1,context)
			);
		}

		if ( aBer.data.hauptTyp.isContentEmpty() ) {
			// An empty main type is shown as one text over columns 13 to 15, in place of the main
			// type and subtype texts.
			registerItem("lblAlleTypen" + key,
					new B2CustPlainText2(13,0,3,1,"Alle Typen",1,context)
			);
		}
		else {
			// Haupttyp
			registerItem("lblHType" + key,
					new B2CustPlainText2(13,0,1,1,aBer.data.hauptTyp.toString(),1,context)
			);

			// UTyp
			registerItem("lblUType" + key,
					new B2CustPlainText2(15,0,1,1,aBer.data.unterTyp.toString(),1,context)
			);
		}
	}

}
