/*
 * Small subpanel that binds an input field to context.invKey.nummer, gives it the default focus
 * and places the "Neu", "Ändern" and "Anzeigen" buttons beside it. "Neu" and "Ändern" are enabled
 * only when the session user is granted UserSession.ONLINE_AENDERN.
 */
package de.ixnovo.Kai.client.select;

import java.awt.event.KeyEvent;

import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelSelectInventarNeuanlage extends B2CustSubPanel {
  static int[] myColumns = {15,1,3,17,12,4,12,4,12};
  static int[] myRows = {6,6,2};

  public PanelSelectInventarNeuanlage(int x, int y, int width, int height, ContextSelect context) {
    super(x, y, width, height, myRows, myColumns, context);

    // The controller is cast to reach the session user, so any other controller type fails here
    // with a ClassCastException.
    DialogController dc = (DialogController) context.controller;

    registerItem("lblInvNr",new B2CustPlainText(0,0,1,1, "Inventar-Nr.", 1, context));
    registerItem("edtInvNummer",new B2CustInputField(0,1,1,2, context.invKey.nummer, 1, 4, context)).markAsDefaultFocus();

    // "Neu" is only registered when the user's getBucKreisString is not "0000"; otherwise its cell
    // stays empty.
    if (!dc.user.getBucKreisString().equals("0000"))
      registerItem("btnInventarNeu",new B2CustButton(4,1,1,1, "Neu", 3, 1, context)).defineAction("INEU").setEnabled(dc.user.granted(UserSession.ONLINE_AENDERN)).setMnemonic(KeyEvent.VK_N);
    registerItem("btnInventarAendern",new B2CustButton(6,1,1,1, "Ändern", 3, 1, context)).defineAction("IAEN").setEnabled(dc.user.granted(UserSession.ONLINE_AENDERN)).setMnemonic(KeyEvent.VK_E);
    registerItem("btnInventarAnzeigen",new B2CustButton(8,1,1,1, "Anzeigen", 3, 1, context)).defineAction("IANZ").setMnemonic(KeyEvent.VK_A);
  }
}
