/*
 * Builds the inventory tab of the selection dialog on a grid laid out by the static row and column
 * arrays. The session user's import/export right and whether their circle string is "0000" decide
 * which buttons are enabled. The same two checks, plus the number formatter, decide whether the
 * label-printing fields are added. Buttons and the number field carry action codes such as "ABIS"
 * or "PRNBAR" through defineAction.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustLabelText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

@SuppressWarnings("serial")
class PanelSelectInventur extends B2CustTabbedElement
{
  /**
   * Static arrays shared by every instance and handed to the superclass; item positions below are
   * given in this grid's units.
   */
  static int[] myColumns = { 2, 22, 1, 11, 1, 8, 1, 8, 1, 18, 1, 18, 1, 18, 1 };
  static int[] myRows =    { 10,  1, 1,  6,10, 2, 1, 1, 6,10,  2,  1, 1,  6,10, 2, 1, 1, 6, 10,2, 1, 1, 6, 10,  2,  1, 20 };
  
  public PanelSelectInventur(ContextSelect context)
  {
    super(myRows, myColumns, context);

    // Assumes the context's controller is a DialogController; any other controller type throws
    // ClassCastException here.
    DialogController dc = (DialogController) context.controller;

    // Inventur
    registerItem( new B2CustHorizontalLine(1, 1, 13, context) );
    registerItem( "lblInventer", new B2CustLabelText(1, 3, 1, 1, "Inventur", 1, context) );
    
    registerItem( "btnInventurVerwalten", new B2CustButton( 9, 4, 1, 1, "Verwalten", 3, 1, context ) )
      .setEnabled( dc.user.granted(UserSession.ONLINE_IMPORTEXPORT) ).defineAction("ABIS");
    
    // Counting needs only a circle other than "0000", not the import/export right.
    registerItem( "btnInventurZaehlen", new B2CustButton( 11, 4, 1, 1, "Zählen", 3, 1, context ) )
      .setEnabled( !dc.user.getBucKreisString().equals("0000") ).defineAction("ABIB");
    
    // Needs both conditions, the same pair that guards the label section below.
    registerItem( "btnInventurUebersicht", new B2CustButton( 13, 4, 1, 1, "Übersicht", 3, 1, context ) )
      .setEnabled( dc.user.granted(UserSession.ONLINE_IMPORTEXPORT) && !dc.user.getBucKreisString().equals("0000") ).defineAction("ABIK");

    registerItem( new B2CustHorizontalLine(1, 6, 13, context) );

    // When false, neither the label fields nor the closing separator line are added.
    if (    dc.user.granted(UserSession.ONLINE_IMPORTEXPORT) 
        && ! dc.user.getBucKreisString().equals("0000")  )
    {
      // Etiketten drucken, nur wenn das Nummernformat hochgezählt werden kann
      IInvNumFormatter formatter = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
      if ( formatter.canIncrement() )
      {
        registerItem("lblBarcodeEtiketten", new B2CustLabelText( 1, 8, 3, 1, "Etiketten", 1, context) );
        registerItem("lblAbNummer", new B2CustPlainText( 9, 8, 1, 1, "ab Inventarnr.", 1, context) );
        // With a checksum, the number field gets action "BAR" and a check-digit output is placed
        // at the same cell; without one, the field has no action.
        if ( formatter.hasCheckSum() )
        {
          registerItem( "edtBarcodeNummerAb", new B2CustInputField( 9, 9, 1, 1, context.barCodeNum, 1, 4, context) )
					  .defineAction("BAR");
          registerItem( "lblBarcodeNummerCheckSum", new B2CustOutputField( 9, 9, 1, 1, context.barCodePz, 1, 4, context) )
					  .glueTo(1);
        }
        else
          registerItem( "edtBarcodeNummerAb", new B2CustInputField( 9, 9, 1, 1, context.barCodeNum, 1, 4, context) );
        
        
        registerItem( "lblBarcodeAnzahl", new B2CustPlainText( 11, 8, 1, 1, "Anzahl", 1, context) );
        registerItem( "edtBarcodeAnzahl", new B2CustInputField( 11, 9, 1, 1, context.barCodeCount, 1, 4, context) );
        registerItem( "btnBarcodeDrucken", new B2CustButton( 13, 9, 1, 1, "Erstellen", 3, 1, context) )
          .defineAction("PRNBAR");
      }

      registerItem( new B2CustHorizontalLine(1, 11, 13, context) );
    }
  }
}
