/*
 * Lays out the eight grouping levels, one row per level, with a sort criterion, a layout variant
 * and a page-break button. Levels 0 and 7 show a fixed criterion as read-only text. Levels 1 to 6
 * offer a combo box, and only once the level above has a value. The choices come from the layout
 * controller's getSortCriteria and getLayoutNames. Before any edit, each row's criterion is copied
 * into sortCritOld. In mode 3 every input is locked.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustRadioButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

/**
* Teilpanel der Listenbeschreibung: Definition der Gruppierungen
* 
* 
*
*/
class PanelLayoutDef01 extends B2CustTabbedElement {
	
	static final int[] myColumns =  {2,30,1,60,1,5,0};
	/**
	 * Level i sits at grid row 3+2*i. Level 0 uses row 3 and level 7 uses row 17, both entries of
	 * 10, and the 4-entries between them are gaps.
	 */
	static final int[] myRows = 	{2,6,2,10, 4,10, 4,10, 4,10, 4,10, 4,10, 4,10, 4,10,2};

	public PanelLayoutDef01(ContextLayoutDef aContext) {
		super(myRows, myColumns, aContext);

		DialogController.getInstance();

		// Erste Zeile: Überschriften
		this.registerItem("lblGruppierung", new B2CustPlainText   (1,1,1,1,"Gruppierung",1, aContext));
		this.registerItem("lblVariante",    new B2CustPlainText   (3,1,1,1,"Variante",   1, aContext));
		this.registerItem("lblSw",          new B2CustPlainText   (5,1,2,1,"S-W",        1, aContext));

		for (int i = 0; i< 8; i++) {
			B2DataElementIntegerItem nrI = new B2DataElementIntegerItem(1);
			nrI.setContent(i+1);
			int y = 3+2*i;
			// Suffixes "{0}" to "{7}" keep the item names unique for each level.
			String itemList = "{" + i + "}";
			String   layouts[];
			String[] layNames;
			
			// Einzeiler 0, 7
			if ((i==0) || (i==7)) {
				registerItem("edtSortCriterium" + itemList, new B2CustOutputField(1,y,1,1,aContext.sortCriterium[i],1,1,aContext));
				// Saves the criterion as loaded, before the user can change anything.
				aContext.sortCritOld[i].copyFrom(aContext.sortCriterium[i]); 
				// A null result means this level gets neither a variant combo box nor a break
				// button.
				layNames = KaiClient.getInstance().getCtrlLayoutDef().getLayoutNames(aContext.sortCriterium[i],i);
				if ( layNames != null ) {
					registerItem("cbxLayoutName" + itemList, new B2CustComboBox(3,y,1,1,aContext.layoutName[i],1,aContext)).
								  fuellen(layNames, false).sperren(aContext.mode == 3);
					// Of the two fixed levels, only level 0 gets a page-break button.
					if (i == 0 )
						registerItem("rdbUmbruch"+itemList,new B2CustRadioButton(5, y,1,1,aContext.umbruch[i],"",3,aContext)).
									  defineAction("UMBR", aContext.umbruch[i]).sperren(aContext.mode == 3);
				}
			}
			// Zweizeiler
			else {
				// The controller receives the whole criteria array together with the index, so it
				// can base the choices for level i on the other levels.
				layouts = KaiClient.getInstance().getCtrlLayoutDef().getSortCriteria(aContext.sortCriterium, i);
				// A level is offered only if it has choices and the level above is filled.
				// Example: if level 2 is empty, the rows for level 3 and below show nothing.
				if ( layouts.length > 0 && !aContext.sortCriterium[i-1].isContentEmpty()) {
					registerItem("cbxSortCriterium" + itemList, new B2CustComboBox(1,y,1,1,aContext.sortCriterium[i],1,aContext)).
						defineAction("SORT").fuellen(layouts).sperren(aContext.mode == 3);
					aContext.sortCritOld[i].copyFrom(aContext.sortCriterium[i]); 
					layNames = KaiClient.getInstance().getCtrlLayoutDef().getLayoutNames(aContext.sortCriterium[i],i);
					if ( layNames != null ) {
						registerItem("cbxLayoutName" + itemList, new B2CustComboBox(3,y,1,1,aContext.layoutName[i],1,aContext)).
							  fuellen(layNames, false).sperren(aContext.mode == 3);
						// The break button appears only once this level has a criterion of its
						// own.
						if ( !aContext.sortCriterium[i].isContentEmpty() )
							registerItem("rdbUmbruch",new B2CustRadioButton(5, y,1,1,aContext.umbruch[i],"",3,aContext)).
								  defineAction("UMBR", aContext.umbruch[i]).sperren(aContext.mode == 3);
					}
				}
							
			}
		}
	}
}
