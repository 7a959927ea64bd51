/*
 * Sub-panel for search mode, the stack and saved criteria. The heading reads "Muster suchen" when
 * the mode caption matches SuchArt.M, otherwise "Inventargüter suchen". If the mode selector is
 * visible, a mode combo is shown, and for mode A an assignment combo is filled with every
 * Zuordnung caption. A stack summary with show and delete buttons appears only when the stack for
 * the current assignment holds entries and the controller is not abgekoppelt.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustLabelText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.util.ArrayList;
import java.util.List;

class PanelSelectInventarSuchart extends B2CustSubPanel {
  static int[] myColumns = {27,3};
  static int[] myRows = {6,2,1,8,2,1,8,1,4,1,5,3,3,1,7};

  public PanelSelectInventarSuchart(int x, int y, int width, int height, ContextSelect context) {
    super(x, y, width, height, myRows, myColumns, context);

    DialogController dc = (DialogController) context.controller;


    // Modes are compared by trimmed caption text, not by enum value.
    boolean isMuster = context.suchArt.toString().trim().equals(SuchArt.M.getCaption());
    final String caption = isMuster ? "Muster suchen" : "Inventargüter suchen";
    registerItem("lblInvSuchen",new B2CustLabelText(0,0,2,1, caption, 1, context));

    // When isSuchModusVisible is false, neither combo is built, but the stored suchArt and
    // zuordnung still steer the heading and the stack check.
    if (context.isSuchModusVisible) {
      registerItem("lblSuchmodus",new B2CustPlainText(0,1,1,1, "Suchmodus", 1, context));
      registerItem("chbSuchArt", new B2CustComboBox(0, 3, 1, 1, context.suchArt, 4, context)).defineAction("SMUD").fuellen(context.suchArten, false);
      if (context.suchArt.toString().trim().equals(SuchArt.A.getCaption())) {
        registerItem("lblZuOrdAnlage",new B2CustPlainText(0,4,1,1, "Zuordnung Anlagegut", 1, context));
        List<String> zuoList = new ArrayList<>();
        for (Zuordnung zuo : Zuordnung.values()) {
          zuoList.add(zuo.getCaption());
        }
        registerItem("cbxZuordnung", new B2CustComboBox(0, 6, 1, 1, context.zuordnung, 1, context)).defineAction("SMUZ").fuellen(zuoList);
      }
    }

    // The assignment text is mapped back with Zuordnung.fromString; the label shows how many
    // values the stack holds for that assignment.
    if (!Stapel.getInstance().isEmpty(Zuordnung.fromString(context.zuordnung.getContent())) && !DialogController.abgekoppelt) {
      registerItem("lblStapel", new B2CustLabelText(0, 8, 2, 1, "Stapel (" + Stapel.getInstance().values(Zuordnung.fromString(context.zuordnung.getContent())).size() + ")", 1, context));
      registerItem("btnStapelAnzeigen", new B2CustButton(0, 10, 2, 1, "Anzeigen", 3, 4, context)).defineAction("SANZ");
      registerItem("btnStapelLoeschen", new B2CustButton(0, 10, 2, 1, "Löschen", 3, 4, context)).defineAction("SDEL").glueTo(1);
    }

    registerItem("lblSuchkriterien",new B2CustLabelText(0,12,2,1, "Suchkriterien", 1, context));

    // Filled from the keys of context.kriterien and locked when that map is empty.
    registerItem("cbxSuchKriterien", new B2CustComboBox(0, 14, 2, 1,context.selectedKriteriumItem, 4,context).fuellen(new ArrayList<String>(context.kriterien.keySet()), true).defineAction("KSLC").sperren(context.kriterien.isEmpty()));
  }
}
