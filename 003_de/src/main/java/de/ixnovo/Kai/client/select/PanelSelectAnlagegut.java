/*
 * Builds the fixed-asset search tab. It fetches the data connection for the current record from
 * the controller's connection cache and shows its name, or a no-connection note, under the
 * heading. It then embeds either an XML-defined form or the default field panel for the asset
 * search key. Last come buttons that fire action codes for clearing the inputs, an optional export
 * and the search itself.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Kai.cache.ConnectionCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.anl.PanelAnlFields;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustLabelText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;
import de.ixnovo.jGoodies.B2XmlPanel;

class PanelSelectAnlagegut  extends B2CustTabbedElement {
  /**
   * Static grid definitions handed to the superclass; every instance shares them, so editing them
   * changes every such panel.
   */
  static int[] myColumns= {2,28,72,1};
  static int[] myRows= {10,1,1,10,1,64,94,6,14,10};

  public PanelSelectAnlagegut(ContextSelect context) {
    super(myRows, myColumns, context);

    DialogController dc = (DialogController) context.controller;
    // The cache key joins the data manager's primary key with the connection name's external
    // string; the lookup may yield null, which the branch below handles.
    DtaConnection dtaConnection = dc.cacheManager.get(ConnectionCache.class).get(
            KeyConverter.getConnectionPkey(context.dtaMan.pKey, context.dtaMan.data.conname.toExternalString()));

    registerItem(new B2CustHorizontalLine(1, 1, 2, context));

    registerItem("lblAnlagegueterSuchen",new B2CustLabelText(1, 3, 1, 1, "Anlagegüter suchen", 1, context));

    // Both branches fill the same cell (1,5): either the trimmed connection description in
    // parentheses or a fixed text.
    if (dtaConnection != null) {
      registerItem("lblAnlagegueterBezeichnung",new B2CustLabelText(1, 5, 1, 1, "(" + dtaConnection.data.bezeichnung.toString().trim() + ")", 1, context));
    } else {
      registerItem("lblAnlagegueterKeineVerbindung",new B2CustLabelText(1, 5, 1, 1, "(keine Verbindung)", 1, context));
    }

    // A configured XML layout replaces the standard field panel and takes the same area (2,3,
    // width 1, height 4).
    if (context.contextAnlSKey.cadXml != null) {
      registerItem(new B2XmlPanel(2, 3, 1, 4, context.contextAnlSKey.cadXml));
    } else {
      registerItem(new PanelAnlFields(2, 3, 1, 4, 14, 1, context.contextAnlSKey));
    }

    registerItem(new B2CustHorizontalLine(2, 7, 1, context));

    registerItem("btnAnlagegueterSucheLoeschen", new B2CustButton(2, 8, 1, 1, "Eingabefelder löschen", 3, 4, context)).defineAction("ACLR");

    // The export button appears only when parameter anlexp equals "true" ignoring case; when the
    // parameter is missing, the default "false" hides it.
    if (B2Parameter.getInstance().get("anlexp", "false").equalsIgnoreCase("true")) {
      registerItem("btnAnlagegueterExportieren", new B2CustButton(2, 8, 1, 1, "Exportieren", 3, 2, context)).defineAction("AEXP");
    }

    registerItem("btnAnlagegueterSuchen", new B2CustButton(2, 8, 1, 1, "Suchen", 3, 3, context)).defineAction("ASUC");
  }
}
