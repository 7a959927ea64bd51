/*
 * Builds the popup "Suche Anlagegut" with a search key area for context.contextAnlSKey, a
 * horizontal line and two buttons. If contextAnlSKey carries cadXml, a B2XmlPanel over it replaces
 * PanelAnlFields. Schließen fires JIFC and Suchen fires SUAA. Both buttons sit at x 1, y 5 and
 * differ in label, action and their last two numeric arguments.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.client.anl.PanelAnlFields;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustJifPanel;
import de.ixnovo.jGoodies.B2XmlPanel;

/**
 * Suche nach einem Anlagegut
 */
class PanelInv01Such extends B2CustJifPanel
{
  static int[] myColumns = new int[] { 2, 96, 2 };
  static int[] myRows = new int[] { 1, 50, 1, 1, 1, 8, 8 };
  
  public PanelInv01Such(int x, int y, int width, int height, ContextInv context)
  {
    super(x, y, width, height, myRows, myColumns, "Suche Anlagegut", context);
    
    if (context.contextAnlSKey.cadXml != null)
      registerItem(new B2XmlPanel(1, 1, 1, 1, context.contextAnlSKey.cadXml));
    else
      registerItem(new PanelAnlFields(1, 1, 1, 1, 10, 1, context.contextAnlSKey));

    registerItem(new B2CustHorizontalLine(1,3,1, context));
    
    registerItem("btnSchliessen", new B2CustButton(1,5,1,1,"Schlie\u00dfen",3,4, context)).defineAction("JIFC");
    registerItem("btnSuchen", new B2CustButton(1,5,1,1,"Suchen",3,3, context)).defineAction("SUAA");
  }
}
