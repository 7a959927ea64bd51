/*
 * A one-cell tab that holds a B2XmlPanel built from the given B2XmlContext, so the search fields
 * come from that XML context rather than from code.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.B2XmlPanel;

@SuppressWarnings("serial")
class PanelSelectSucheFelder extends B2CustTabbedElement
{
  static int[] myColumns = { 1 };
  static int[] myRows = { 1 };

  public PanelSelectSucheFelder( ContextSelect context, B2XmlContext contextSuchFelder )
  {
    super( myRows, myColumns, context );
    registerItem( new B2XmlPanel(0, 0, 1, 1, contextSuchFelder ) );
  }
}
