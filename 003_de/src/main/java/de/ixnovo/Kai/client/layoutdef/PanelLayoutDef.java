/*
 * Builds the main panel of the list-description dialog on a row and column grid: a header, a
 * separator, an owner row, a tab area and a button bar. The context's mode decides whether the
 * owner can be edited and which caption is shown.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedPanel;

import java.util.ArrayList;

/**
* Hauptpanel für KaiClient	
* @see ContextLayoutDef	
* @see KaiClient
* 
*
*/
public class PanelLayoutDef extends B2CustMainPanel {
	
	/**
	 * Relative column widths; every item below uses column 1, so content fills the wide middle
	 * column.
	 */
	static final int[] myColumns =	{1,98,1};
	/**
	 * Ten relative row heights; row 6, weight 77, holds the tab panel and takes most of the
	 * height.
	 */
	static final int[] myRows = 		{1,9,1,2,3,5,77,1,8,1};

	public PanelLayoutDef(ContextLayoutDef aContext) {
		super(myRows, myColumns, aContext);

		// Area 1,1: Kopfbereich
		registerItem(new PanelLayoutDefTop        	 (1,1,1,1, aContext));

		// Area 1,3: Horizontale Abtrennung
		registerItem(new B2CustHorizontalLine  		 (1,3,1, aContext));
		
		// Area 1,4/5: Besitzer Feld
		registerItem("lblBesitzer", new B2CustPlainText(1,4,1,1,"Besitzer",1, aContext));
		// An editable combo box, filled with userList's keys, appears only in modes 1 and 2 with
		// owner change allowed; otherwise a read-only field shows editUser.
		if ( (aContext.mode == 1 || aContext.mode == 2) && aContext.kannBesitzerAendern)
			registerItem("cbxBesitzer", new B2CustComboBox(1,5,1,1,aContext.editUser,4,aContext)).
				fuellen(new ArrayList<String>(aContext.userList.keySet()));
		else 
			registerItem("edtBesitzer", new B2CustOutputField(1,5,1,1,aContext.editUser,1,4,aContext));

		// Area 1,6: Liste
	    B2CustTabbedPanel tabbedPanel = registerItem("tpnlListe", 
	    	new B2CustTabbedPanel(1,6,1,1,aContext)).setContextID("PanelLayoutDef_TAB");
	    tabbedPanel.addTab("tabDefinition", "Definition", new PanelLayoutDef01(aContext));
	    tabbedPanel.addTab("tabFelder", "Felder", new PanelLayoutDef02(aContext));

		// Area 1,8: Knöpfe
		registerItem(new PanelLayoutDefBottom 		 (1,8,1,1, aContext));

		// Caption Beschriftung
		if (aContext.mode == 1) myContext.setCaption("Listenbeschreibung anlegen");
		// Any mode other than 1, 2 or 3 sets no caption here.
		if (aContext.mode == 2) myContext.setCaption("Listenbeschreibung ändern");
		if (aContext.mode == 3) myContext.setCaption("Listenbeschreibung anzeigen");
	}
}
