/*
 * Builds the editing header for the entry in context.editItem, with its layout chosen by
 * context.mode. Mode 1 passes false to sperren on Tableau and builds combo boxes for Appl.-ID and,
 * once applid has content, for Art. Other modes show key, Appl.-ID and Art as output fields, and
 * mode 3 also passes true to sperren on Bezeichnung. The Filter field is bound to
 * context.filterText, fires REFR, and receives sperren(true) in mode 1.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAnlTabTop extends B2CustSubPanel {
	
	/**
	 * Uses the same widths as PanelAnlTabFieldTop; the final 14-wide cell at index 13 holds
	 * Filter.
	 */
	static int[] myColumns = { 1, 5, 2, 7, 2, 10, 1, 38, 1, 10, 1, 10, 1, 14, 0 };
	static int[] myRows = { 6, 8 };
	
	public PanelAnlTabTop(int x, int y, int txt, int fie,
			ContextAnlTab context) throws Exception {
		
		super(x, y, txt, fie, myRows, myColumns, context);
		
		DialogController.getInstance();
	
		registerItem("lblMandant",
			new B2CustPlainText( 1, 0, 2, 1, "Mandant", 1, context ));
		registerItem("edtMandant",
				new B2CustOutputField( 1, 1, 1, 1, context.editItem.pKey.manHH.mandant, 1, 4, context ));     
		registerItem("lblBucKr",
			new B2CustPlainText( 3, 0, 2, 1, "BucKr", 1, context ));
		registerItem("edtBucKr",
				new B2CustOutputField( 3, 1, 1, 1, context.editItem.pKey.manHH.haushalt, 1, 4, context ));  
		registerItem("lblTableau",
			new B2CustPlainText( 5, 0, 1, 1, "Tableau", 1, context ));
		// For mode 2 as an example: Tableau gets sperren(true), while Bezeichnung and Filter get
		// sperren(false).
		registerItem("edtTableau",
				new B2CustInputField( 5, 1, 1, 1, context.editItem.pKey.tabname, 1, 4, context ))
				.sperren( context.mode != 1 ).markAsDefaultFocus();
		registerItem("lblBezeichnung",
			new B2CustPlainText( 7, 0, 1, 1, "Bezeichnung", 1, context ));
		registerItem("edtBezeichnung",
				new B2CustInputField( 7, 1, 1, 1, context.editItem.data.bezeichnung, 1, 4, context ))
				.sperren( context.mode == 3 ).markAsDefaultFocus();
		registerItem("lblApplId",
			new B2CustPlainText( 9, 0, 2, 1, "Appl.-ID", 1, context ));
		registerItem("lblArt",
			new B2CustPlainText( 11, 0, 2, 1, "Art", 1, context ));
						
		if ( context.mode == 1 ) {
			
			// The Appl.-ID choices come from KaiClient's getCtrlAnl().getApplIDs(), and changing
			// the selection fires APID.
			registerItem("cbxApplId",
				new B2CustComboBox( 9, 1, 2, 1, context.editItem.data.applid, 4, context ))
				.fuellen( KaiClient.getInstance().getCtrlAnl().getApplIDs() )
				.defineAction("APID");
			
			// Art becomes a combo filled from context.applModes only when applid has content. The
			// check runs at construction, so the control type reflects applid's value when the
			// panel was built.
			if ( context.editItem.data.applid.isContentEmpty() ) {
				registerItem("edtArt",
					new B2CustOutputField( 11, 1, 2, 1, context.editItem.data.applmode, 1, 4, context ));   
			} else {
				registerItem("cbxArt",
					new B2CustComboBox( 11, 1, 2, 1, context.editItem.data.applmode, 4, context ))
					.fuellen( context.applModes )
					.defineAction("APMO");
			
			}
		} else {
			// In every mode other than 1, both values are shown as output fields, including the
			// one registered as cbxArt.
			registerItem("edtApplId",
				new B2CustOutputField( 9, 1, 2, 1, context.editItem.data.applid, 1, 4, context ));   
			registerItem("cbxArt",
				new B2CustOutputField( 11, 1, 2, 1, context.editItem.data.applmode, 1, 4, context ));
		}

		registerItem("lblFilter",
				new B2CustPlainText( 13, 0, 1, 1, "Filter", 1, context ));
		registerItem("edtFilter",
				new B2CustInputField( 13, 1, 1, 1, context.filterText, 1, 4, context ))
				.defineAction("REFR")
				.sperren( context.mode == 1 )
				.markAsDefaultFocus();
		
	}
	
}
