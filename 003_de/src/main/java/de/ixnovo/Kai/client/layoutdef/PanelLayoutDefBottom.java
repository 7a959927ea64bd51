/*
 * Builds the button bar for the layout dialog, with buttons chosen by mode and edit rights. Mode 2
 * gets Ändern. Mode 3 with kannBearbeiten gets Löschen and Öffnen. Mode 1 gets Hinzufügen. Zurück
 * (action UP) is added in every case.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;

/**
* Untere Area im Hauptpanal für LayoutDef:	
* 
* 
*/
class PanelLayoutDefBottom extends B2CustSubPanel {

	static final int[] myColumns = 	{1,1,1,1};
	static final int[] myRows = 	{2,8};

	public PanelLayoutDefBottom(int aX1,int aY1,int aX2,int aY2,ContextLayoutDef aContext) {
		super(aX1,aY1,aX2,aY2,myRows,myColumns,aContext);

		// Mode 3 without kannBearbeiten falls through every branch and shows only Zurück.
		if       ( aContext.mode == 2  ) 													// Mode "Aendern"
			registerItem("btnAendern",   new B2CustButton(1,1,2,1, "Ändern",  3,2,aContext)).defineAction("IUPD").setMnemonic(KeyEvent.VK_N);
		else if ( aContext.mode == 3 && aContext.kannBearbeiten) {						// Mode "Anzeigen"
			registerItem("btnLoeschen",  new B2CustButton(0,1,1,1, "Löschen",    3,4,aContext)).defineAction("IDEL").setMnemonic(KeyEvent.VK_L);
			// Öffnen uses the same cell as the action buttons of the other modes. Löschen sits at
			// column 0, to its left.
			registerItem("btnOeffnen",   new B2CustButton(1,1,2,1, "Öffnen",     3,2,aContext)).defineAction("IAEN").setMnemonic(KeyEvent.VK_F);
		}
		else if		( aContext.mode == 1 )  													// Mode "Einfügen"
			registerItem("btnHinzufuegen",  new B2CustButton(1,1,2,1, "Hinzufügen", 3,2,aContext)).defineAction("IWRT").setMnemonic(KeyEvent.VK_N);
		// Zurück
		registerItem("btnZurueck",      new B2CustButton(3,1,1,1, "Zurück",  3,3,aContext)).defineAction("UP").setMnemonic(KeyEvent.VK_Z);
	}
}
