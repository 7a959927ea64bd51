/*
 * Builds one row of a scrolling panel for a single location object: a building, a floor or a room.
 * The row's status character decides which select action its checkbox sends. In global mode the
 * status is not queried and no checkbox is created. Buildings and floors shown with `more` also
 * get a `+`/`-` button that sends SHOW. A final label lists the numbers of the DtaGang entries
 * found for the location, or "noch offen" when none are found.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.CacheableData;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

import java.util.Map;

/**
 * Eine Zeile für die Gang-Aktionen.
 *
 */
class PanelStandortZeile extends B2CustScrollZeilePanel {

  /**
   * Row and column spans handed to the superclass layout; they are static, so every row shares
   * them and any change affects all rows.
   */
  static int[] myRows = {1, 6, 1};
  static int[] myColumns = {1, 1, 1, 1, 1, 2, 1, 1, 1, 2, 1, 5, 1, 15, 1, 10, 1};

  public PanelStandortZeile(int x, int y, int w, int h, CacheableData standort, String key, boolean more, boolean setScrollable, ContextGang context) throws Exception {
    super(x, y, w, h, myRows, myColumns, setScrollable, (B2DataItem) standort, context);

    DialogController.getInstance();

    // Im globalen Modus gibt es keinen Standort-Status
    char selectedStatus = context.isGlobal ? ' ': KaiClient.getInstance().getCtrlGang().getStandortStatus(context, standort, more);
    // One-character data item that backs the checkbox, filled with the status character (a blank
    // in global mode).
    B2DataElementStringItem chkFlag = new B2DataElementStringItem(1);
      chkFlag.setContent(selectedStatus + "");
    StringBuffer sb = new StringBuffer();

    //Registrieren der Variablen
    if (standort instanceof DtaGebaeude) {

      // Wenn Gebaeude
      registerItem("lblBezeichnung" + key, new B2CustPlainText2(13, 1, 1, 1,
          ((DtaGebaeude) standort).data.bezeichnung.toString().trim(), 1, context));
      // With `more`, the row gets the SLPP/SLPM actions and a SHOW button; otherwise it gets
      // SLCP/SLCM and "noch offen" as the default status text.
      if (more) {
        if (!context.isGlobal) {
          // A blank status sends the first action code and any other status sends the second; the
          // checkbox is locked while the context mode is 3.
          registerItem("chbSelected" + key, new B2CustCheckBox(1, 1, 1, 1, chkFlag, "", 1, context))
                  .sperren(context.mode == 3)
                  .defineAction(selectedStatus == ' ' ? "SLPP" : "SLPM", (B2DataItem) standort);
        }
        // The button shows "-" when this location is already in the context's openLines, and "+"
        // otherwise.
        registerItem("btnMore" + key, new B2CustButtonSmall(3, 1, 1, 1, context.openLines.contains(standort) ? "-" : "+", 3, 1, context)).defineAction("SHOW", (B2DataItem) standort);

      } else {
        if (!context.isGlobal) {
          registerItem("chbSelected" + key, new B2CustCheckBox(1, 1, 1, 1, chkFlag, "", 1, context))
                  .sperren(context.mode == 3)
                  .defineAction(selectedStatus == ' ' ? "SLCP" : "SLCM", (B2DataItem) standort);
        }
        // Default text, kept only if no DtaGang is found further down.
        sb.append("noch offen");
      }
      // Building key label, registered after the checkbox and button for this branch.
      registerItem("lblGebaeude" + key, new B2CustPlainText2(5, 1, 8, 1,
          ((DtaGebaeude) standort).pKey.gebaeude.toString().trim(), 1, context));

    } else if (standort instanceof DtaEtage) {
      registerItem("lblBezeichnung" + key, new B2CustPlainText2(13, 1, 1, 1,
          ((DtaEtage) standort).data.bezeichnung.toString().trim(), 1, context));
      if (more) {
        if (!context.isGlobal) {
          registerItem("chbSelected" + key, new B2CustCheckBox(1, 1, 1, 1, chkFlag, "", 1, context))
                  .sperren(context.mode == 3)
                  .defineAction(selectedStatus == ' ' ? "SLPP" : "SLPM", (B2DataItem) standort);
        }
        // Same toggle as for buildings, placed at 7 instead of 3.
        registerItem("btnMore" + key, new B2CustButtonSmall(7, 1, 1, 1, context.openLines.contains(standort) ? "-" : "+", 3, 1, context)).defineAction("SHOW", (B2DataItem) standort);

      } else {
        if (!context.isGlobal) {
          registerItem("chbSelected" + key, new B2CustCheckBox(1, 1, 1, 1, chkFlag, "", 1, context))
                  .sperren(context.mode == 3)
                  .defineAction(selectedStatus == ' ' ? "SLCP" : "SLCM", (B2DataItem) standort);
        }
        sb.append("noch offen");
      }
      // Floor key label for this row.
      registerItem("lblEtage" + key, new B2CustPlainText2(9, 1, 4, 1,
          ((DtaEtage) standort).pKey.etage.toString().trim(), 1, context));

    } else if (standort instanceof DtaRaum) {
      // Rooms get no expand button and always use the SLCP/SLCM actions.
      if (!context.isGlobal) {
        registerItem("chbSelected" + key, new B2CustCheckBox(1, 1, 1, 1, chkFlag, "", 1, context))
                .sperren(context.mode == 3)
                .defineAction(selectedStatus == ' ' ? "SLCP" : "SLCM", (B2DataItem) standort);
      }
      // Default text for rooms as well, replaced when any DtaGang is found.
      sb.append("noch offen");
      registerItem("lblRaum" + key, new B2CustPlainText2(11, 1, 2, 1,
          ((DtaRaum) standort).pKey.raum.toString().trim(), 1, context));
      registerItem("lblBezeichnung" + key, new B2CustPlainText2(13, 1, 1, 1,
          ((DtaRaum) standort).data.bezeichnung.toString().trim(), 1, context));
    } else {
      // Other types or a null location get a "NULL" label registered without a key, and they get
      // no status label.
      registerItem(new B2CustPlainText2(13, 1, 1, 1, "NULL", 1, context));
    }

    if (standort != null) {
      // Map of DtaGang entries for this location, fetched from the same controller that supplied
      // the status.
      Map<String, DtaGang> gangMap = KaiClient.getInstance().getCtrlGang().getGangByStandort(context, standort);
      // Clears the default text so that the label lists only DtaGang numbers.
      if (gangMap.size() > 0) {
        sb = new StringBuffer();
      }

      for (DtaGang dtaGang: gangMap.values()) {
        // Each number is followed by a space in the map's iteration order, so numbers 4 and 7 give
        // "4 7 ".
        sb.append(dtaGang.pKey.gangnr.toString() + " ");
      }

      // Status label with either the DtaGang numbers or "noch offen"; a non-empty map discards the
      // default text.
      registerItem("lblStatus" + key, new B2CustPlainText2(15, 1, 1, 1, sb.toString(), 1, context));
    }
  }

}
