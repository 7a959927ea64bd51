/*
 * Builds the time filter tab: a list type combo box, "from" and "to" date selectors each with an
 * optional date input, and a status combo box. The from date input appears only when kennzDatumVon
 * has content. The to date selector appears only when kennzDatumVon is exactly "von", and its
 * input only when kennzDatumBis has content. The status combo box is locked when the trimmed
 * listArt equals "Abgang".
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.Const;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

@SuppressWarnings("serial")
class PanelSelectInventarSucheZeitFelder extends B2CustTabbedElement
{
  /**
   * Layout sizes handed to the superclass: 11 column entries and 13 row entries.
   */
  static int[] myColumns = { 1, 12, 1, 10, 1, 3, 1, 10, 1, 3, 1 };
  static int[] myRows =    { 1,  4, 1,  4, 1, 4, 1,  4, 1, 4, 1,  4, 1 };

  public PanelSelectInventarSucheZeitFelder(ContextSelect context)
  {
    super(myRows, myColumns, context);

    // Art der Anzeige
    registerItem( "lblListArt", new B2CustPlainText(1, 1, 1, 1, "Art der Anzeige", 1, context) );
    // Changing the list type fires "SELTIMA". The date and status controls fire "SELTIM".
    registerItem( "cbxListArt", new B2CustComboBox(3, 1, 4, 1, context.listArt, 4, context)
      .fuellen(Const.selArt, false).defineAction("SELTIMA"));

    registerItem( "lblZeitraum", new B2CustPlainText(1, 3, 1, 1, "Zeitraum", 1, context) );

    registerItem( "cbxDatumVon", new B2CustComboBox(3, 3, 1, 1, context.kennzDatumVon, 4, context)
      .fuellen(Const.selVon) )
    .defineAction("SELTIM");
    // The date input is registered at the same cell as its selector and attached with glueTo(1).
    // It exists only once a selector value is set.
    if ( !context.kennzDatumVon.isContentEmpty() )
      registerItem( "edtDatumVon", new B2CustInputField(3, 3, 1, 1, context.invDatumVon, 1, 4, context) )
        .glueTo(1);
    
    // This is an exact, untrimmed comparison with "von". Any other value, including empty, leaves
    // out the whole "to" part.
    if ( context.kennzDatumVon.toString().equals("von"))
    {
      registerItem( "cbxDatumBis", new B2CustComboBox(7, 3, 1, 1, context.kennzDatumBis, 4, context)
        .fuellen(Const.selBis)
        .defineAction("SELTIM") );
      if ( !context.kennzDatumBis.isContentEmpty() )
        registerItem( "edtDatumBis", new B2CustInputField(7, 3, 1, 1, context.invDatumBis, 1, 4, context) )
          .glueTo(1);
    }
      
    
    // Status heute
    registerItem( "lblStatusHeute", new B2CustPlainText(1, 5, 1, 1, "Status heute", 1, context) );
    // The lock state comes from listArt as it stands when the panel is built.
    registerItem( "cbxStatusHeute", new B2CustComboBox(3, 5, 3, 1, context.status, 4, context)
      .fuellen(Const.selStatus, false)
      .defineAction("SELTIM") )
      .sperren(context.listArt.toString().trim().equals("Abgang"));
  }
}
