/*
 * Sub-panel for choosing the mandant and its Buchungskreis. The mandant combo box appears only if
 * context.manMap is non-empty. The Buchungskreis combo box also requires that isGesperrt is false
 * and that bucKrMap holds a non-empty map for the current mandant. Both combo boxes fire "IHAUS"
 * and write into context.dtaMan.pKey.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.util.Map;

@SuppressWarnings("serial")
class PanelSelectMandantHaushalt extends B2CustSubPanel
{
  /**
   * Layout sizes handed to the B2CustSubPanel constructor along with the panel's position and
   * size.
   */
  static int[] myColumns = { 1, 5, 7, 48 };
  static int[] myRows = { 6, 8 };

  public PanelSelectMandantHaushalt(int x, int y, int width, int height, ContextSelect context)
  {
    super(x, y, width, height, myRows, myColumns, context);

    if (! context.manMap.isEmpty())
    {
      // Mandantenkennzeichen
      registerItem( "lblMandant",  new B2CustPlainText( 1, 0, 1, 1, "Mandant", 1, context) );
      registerItem( "cbxMandant", 
              new B2CustComboBox( 1, 1, 1, 1, context.dtaMan.pKey.mandant, 4, context) )
        .defineAction("IHAUS")
        .fuellen( context.manMap, false);
      
      if (!context.isGesperrt)
      {
        // Buchungskreis
        Map<String,DtaMandant> bkMap = context.bucKrMap.get(context.dtaMan.pKey.getMandant());
        if (bkMap != null && ! bkMap.isEmpty())
        {
          registerItem( "lblBucKr", new B2CustPlainText( 2, 0, 1, 1, "BucKr", 1, context) );
          registerItem( "edtBucKr", new B2CustComboBox( 2, 1, 1, 1, context.dtaMan.pKey.haushalt, 4, context) )
            .defineAction("IHAUS")
            .fuellen(bkMap, false);
        }
      }
    }
  }
}
