/*
 * Builds the gang query button row from the current selection and the inventory status. With
 * nothing selected, it offers adding or printing. With a gang selected, it offers viewing and, for
 * real gangs only, printing, status change and locations. The back button is added last in every
 * case.
 */
package de.ixnovo.Kai.client.gang;

import java.awt.event.KeyEvent;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Gang: Bottompanel (Buttons)
 *
 */
class PanelGangQryBottom extends B2CustSubPanel {
	
	/**
	 * Thirteen columns alternate narrow gaps and wide slots. Buttons use indices 1, 5, 7, 9 and
	 * 11, so column 3 stays empty.
	 */
	static int[] myColumns = new int[] { 1, 10, 2, 10, 2, 10, 2, 10, 2, 10, 2, 10, 1 };
	static int[] myRows = new int[] { 2, 8 };

	public PanelGangQryBottom(int newx, int newy, int newW, int newH, ContextGangQry myContext) {
		super(newx, newy, newW, newH, myRows, myColumns, myContext);
		// With nothing selected, a status below 2 on a BK0000 context matches neither branch, so
		// only the back button appears.
		if ( myContext.selectedItem == null ) {
			// Kein Item selektiert
			if ( myContext.abiStamm.data.status.getContent() < 2 && ! myContext.isBK0000 ) {
				// Inventur-Status erlaubt Erstellen von Gängen
				registerItem("btnHinzufuegen", new B2CustButton( 1, 1, 2, 1, "Hinzufügen", 3, 4, myContext)).defineAction("INEU").setMnemonic(KeyEvent.VK_N);
			} else if ( myContext.abiStamm.data.status.getContent() >= 2 ) {
				// Inventur-Status erlaubt Druck
				registerItem("btnDrucken", new B2CustButton( 1, 1, 2, 1, "Drucken", 3, 1, myContext)).defineAction("IDRU");
			}
		} else {
			// Item selektiert
			registerItem("btnAnzeigen", new B2CustButton( 7, 1, 2, 1, "Anzeigen", 3, 1, myContext)).defineAction("IANZ").setMnemonic(KeyEvent.VK_A);
			// This is a reference comparison, so only the exact globalGang object from the context
			// counts as the overall list.
			if ( myContext.selectedItem != myContext.globalGang ) {
				// nicht die Gesamtliste
				if ( myContext.abiStamm.data.status.getContent() >= 2 ) {
					registerItem("btnDrucken", new B2CustButton( 1, 1, 2, 1, "Drucken", 3, 1, myContext)).defineAction("IDRU");
				}
				// Status change needs status exactly 2, while printing accepts any status of 2 or
				// more.
				if ( myContext.abiStamm.data.status.getContent() == 2 && !myContext.isBK0000 ) {
					// Inventur-Status erlaubt Ändern Gang-Status
					registerItem("btnStatusAendenr", new B2CustButton( 5, 1, 2, 1, "Status ändern", 3, 1, myContext)).defineAction("ISTA");
				}
				// The locations button appears for any selected real gang, regardless of status.
				registerItem("btnRaeume", new B2CustButton( 9, 1, 2, 1, "Standorte", 3, 1, myContext)).defineAction("IRAUM").setMnemonic(KeyEvent.VK_R);
			}
		}
		
		// Zurück-Button
		registerItem("btnZurueck",new B2CustButton( 11, 1, 1, 1, "Zurück", 3, 1, myContext)).defineAction("UP").setMnemonic(KeyEvent.VK_Z);
		
	}
}
