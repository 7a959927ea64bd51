/*
 * Builds the button row under the form, choosing buttons by context.mode: mode 2 offers reset
 * (IRST) and change (IUPD), mode 1 an add button (IWRT), and mode 3 delete (IDEL) and open (IAEN).
 * Every mode, any other value included, gets the back button in column 3, which fires UP.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelFidBottom extends B2CustSubPanel  {
	
	static int[] myColumns = { 1, 1, 1, 1 };
	static int[] myRows = { 2, 8 };
	
	public PanelFidBottom( int x, int y, int width, int height, ContextFid context ) {
		super( x, y, width, height, myRows, myColumns, context );
		DialogController dc = DialogController.getInstance();

		if( context.mode==2 ) {
			registerItem( "btnZuruecksetzen", new B2CustButton( 0, 1, 1, 1, "Zurücksetzen", 3, 4, context ) )
				.defineAction( "IRST" )
				.setMnemonic( 82 );
			registerItem( "btnAendern", new B2CustButton( 1, 1, 2, 1, "Ändern", 3, 2, context ) )
				.defineAction( "IUPD" )
				.setMnemonic( 78 );
		} else if( context.mode==3 ) {
			// All three keys must match the user's manHH and the context's haupttyp and untertyp.
			// If any differs, mode 3 gets no delete or open button and shows only the back button.
			if( dc.user.getManHH().isContentEqual( context.editItem.pKey.typeKey.hauptTypeKey.manHH )
					&&
					context.editItem.pKey.typeKey.hauptTypeKey.haupttyp.isContentEqual( context.haupttyp )
					&&
					context.editItem.pKey.typeKey.untertyp.isContentEqual( context.untertyp )
					) {
				registerItem( "btnLoeschen", new B2CustButton( 0, 1, 1, 1, "Löschen", 3, 4, context ) )
					.defineAction( "IDEL" )
					.setMnemonic( 76 );
				registerItem( "btnOeffnen", new B2CustButton( 1, 1, 2, 1, "Öffnen", 3, 2, context ) )
					.defineAction( "IAEN" )
					.setMnemonic( 70 );
			}
		} else if( context.mode==1 ) {
			registerItem( "btnHinzufuegen", new B2CustButton( 1, 1, 2, 1, "Hinzufügen", 3, 2, context ) )
				.defineAction( "IWRT" )
				.setMnemonic( 78 );
		}
		
		registerItem( "btnZurueck", new B2CustButton( 3, 1, 1, 1, "Zurück", 3, 3, context ) )
			.defineAction( "UP" )
			.setMnemonic( 90 );
	}

}
