/*
 * Shows one Rubrik as a tab. A Rubrik whose bewegung flag is true gets a B2XmlPanel over
 * context.contextBewegungen, but only when that context exists and holds this same DtaRubrik
 * object. Any other Rubrik gets a PanelInv03Scroll listing its free fields.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;
import de.ixnovo.jGoodies.B2XmlPanel;

/**
 * Anzeige der Rubriken
 */
class PanelInv03 extends B2CustTabbedElement
{
  static int[] myColumns = new int[] { 1, 100, 1 };
  static int[] myRows = new int[] { 1 };
  
  public PanelInv03(DtaRubrik dtaRubrik, String rubrikSichtbarkeit, ContextInv context)
  {
    super(myRows,myColumns,context);
    
    if (dtaRubrik.data.bewegung.isTrue())
    {
      if (context.contextBewegungen != null && dtaRubrik == context.contextBewegungen.dtaRubrik)
        registerItem(new B2XmlPanel(1, 0, 1, 1, context.contextBewegungen));
    }
    else  
      registerItem(new PanelInv03Scroll(1,0,1,1,dtaRubrik.pKey.rubrik.getContent(),rubrikSichtbarkeit,context));
  }
}
