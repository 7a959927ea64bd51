/*
 * Builds the button row under an asset query result and decides from the ContextAnlQry state which
 * buttons to register. Each button gets an action code through defineAction. The set depends on
 * the more-button flag, on marked rows, on whether the panel was opened from an inventory search,
 * on the type of the selected item and, for creating, on user rights and a lookup. Zurück is
 * registered in every case.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlQryBottom extends B2CustSubPanel {

	static int[] myColumns = new int[] { 10, 1, 10, 1, 10, 1, 10, 1, 10 };

	static int[] myRows = new int[] { 2, 8 };

	public PanelAnlQryBottom(int row, int col, int width, int height, ContextAnlQry mc) {
		
		super(row, col, width, height, myRows, myColumns, mc);
		
		if (mc.showMoreButton) {
			B2CustButton button = new B2CustButton(0, 1, 1, 1, "Mehr ...", 3,
					4, mc);
			registerItem(button).defineAction("MORE").setMnemonic('M');
		}
		
		// Showing, taking over, deleting and creating are offered only while at least one row of
		// mc.scrollPanel is marked; with no marks only Mehr, Etiketten and Zurück can appear.
		if (mc.scrollPanel.countMarked() > 0) {
			
			if (mc.ausInvSuche) {
				
				// Aufruf aus invSuche
				registerItem( new B2CustButton(2, 1, 1, 1, "Anzeigen", 3,
						2, mc)).defineAction("IANZ");

				registerItem( new B2CustButton(4, 1, 1, 1, "Übernehmen", 3,
						2, mc)).defineAction("ITOI");
				
			} else {
				
				registerItem( new B2CustButton(2, 1, 3, 1, "Anzeigen", 3,
						2, mc)).defineAction("IANZ");
				
				if (!(mc.selectedItem instanceof DtaInv))  {
					
					B3DataGroupItem anl = mc.selectedItem;
					
					// When AnlBuProxy gives no field name, anlKai stays null, which the create
					// check below treats like a false flag.
					B2DataElementBooleanItem anlKai = 
							(AnlBuProxy.getInstance().getIsVirtualFieldName() == null ? 
							null :
							(B2DataElementBooleanItem)anl.getItemByFieldName(
							AnlBuProxy.getInstance().getIsVirtualFieldName()));
					
					// Delete is offered only for a virtual asset that has no inventory lines
					// loaded into mc.invLines.
					if (mc.invLines.containsKey(anl)==false) {
						if (anlKai!=null && anlKai.isTrue()) {
							// Löschen shares the first argument 4 with Übernehmen and Inventar
							// anlegen, but the ausInvSuche branch and the opposite flag tests let
							// at most one of them be registered.
							B2CustButton button = new B2CustButton(4, 1, 1, 1, "Löschen",
									3, 2, mc);
							registerItem(button).defineAction("IDEL");
						}
					}
					
					// Create is offered for every non-virtual asset, with or without inventory lines.
					if (anlKai==null || anlKai.isFalse()) {
						
						DialogController dc = DialogController.getInstance();
						// Being non-virtual is not enough: the ONLINE_AENDERN grant and a non-null
						// Import lookup are also required.
						if (dc.user.granted(UserSession.ONLINE_AENDERN) &&
								 CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Import")!=null) {
							B2CustButton button = new B2CustButton(4, 1, 2, 1,
									"Inventar anlegen", 3,
									3, mc);
							registerItem(button).defineAction("INEU");
						}
					}
				
					
				}
			}
				
		}
		
		// A null selectedItem also passes this test, so Etiketten appears unless an inventory item
		// is selected.
		if (!(mc.selectedItem instanceof DtaInv)) {
			B2CustButton button = new B2CustButton(6, 1, 1, 1, "Etiketten",
					3, 4, mc);
			registerItem("btnBarcodes", button).defineAction("IBAR");
		}
		
		registerItem( new B2CustButton(8, 1, 1, 1, "Zurück", 3,
				3, mc)).defineAction("UP").setMnemonic('Z');
		
	}

}
