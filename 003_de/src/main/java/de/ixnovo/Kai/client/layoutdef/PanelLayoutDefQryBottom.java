/*
 * Builds the button bar for the list of saved layouts. When no layout is selected, only Hinzufügen
 * and Zurück appear. Once a layout is selected, Anzeigen and Drucken are added. Hinzufügen and
 * Drucken are each marked as the default button.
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
class PanelLayoutDefQryBottom extends B2CustSubPanel {

	static final int[] myColumns = 	{1,1,1,1};
	static final int[] myRows = 	{2,8};

	public PanelLayoutDefQryBottom(int aX1,int aY1,int aX2,int aY2,ContextLayoutDefQry aContext) {
		super(aX1,aY1,aX2,aY2,myRows,myColumns,aContext);

		// Hinzufügen als Standardknopf (default)
		if ( aContext.selectedItem != null ) {
			registerItem("btnHinzufuegen",   new B2CustButton(0,1,1,1, "Hinzufügen",  3,4,aContext)).defineAction("INEU").setMnemonic(KeyEvent.VK_N).markAsDefaultButton();
			registerItem("btnAnzeigen",      new B2CustButton(0,1,1,1,   "Anzeigen",  3,4,aContext)).glueTo(1).defineAction("IANZ").setMnemonic(KeyEvent.VK_A);
			registerItem("btnDrucken",       new B2CustButton(0,1,4,1,   "Drucken",   3,2,aContext)).defineAction("IDRU").setMnemonic(KeyEvent.VK_D).markAsDefaultButton();
		}
		else		
			registerItem("btnHinzufuegen",   new B2CustButton(0,1,1,1, "Hinzufügen",  3,4,aContext)).defineAction("INEU").setMnemonic(KeyEvent.VK_N).markAsDefaultButton();
		// Zurück
		registerItem("btnZurueck",       new B2CustButton(3,1,1,1, "Zurück",      3,3,aContext)).defineAction("UP").setMnemonic(KeyEvent.VK_Z);
	}
}
