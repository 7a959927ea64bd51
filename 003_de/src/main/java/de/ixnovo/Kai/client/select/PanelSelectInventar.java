/*
 * Builds the inventory selection tab from a label, a new-entry subpanel, a search-type panel, a
 * tabbed panel of search categories and a button row. While it builds, it sets
 * context.isKriteriumErfasst whenever any criterion holds a value. It also adds " *" to the title
 * of each tab that has filled criteria. The stored active tab name under
 * "PanelSelectInventarSuche_TAB" in context.hash is rewritten to match each tab's new title, so
 * the selected tab survives the star appearing or disappearing. All checks run before the buttons
 * are registered because the flag decides which buttons are locked.
 */
package de.ixnovo.Kai.client.select;

import java.awt.event.KeyEvent;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.Kai.Const;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustLabelText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedPanel;

class PanelSelectInventar extends B2CustTabbedElement {
  /**
   * Static column and row size arrays handed to the superclass constructor; the integer positions
   * given to registered items below refer to this grid.
   */
  static int[] myColumns = {2, 26, 74, 1};
  static int[] myRows = {10, 1, 1, 25, 1, 1, 4, 114, 4, 12, 8};

  public PanelSelectInventar(ContextSelect context) throws Exception {
    super(myRows, myColumns, context);

    registerItem(new B2CustHorizontalLine(1, 1, 2, context));
    // Reset first; every later check only ever sets the flag to true, so it ends true if any tab
    // has a filled criterion.
    context.isKriteriumErfasst = false;

    registerItem("lblInvVerwalten", new B2CustLabelText(1, 3, 1, 1, "Inventargüter verwalten", 1, context)).setMnemonic(KeyEvent.VK_V);
    registerItem(new PanelSelectInventarNeuanlage(2, 3, 1, 1, context));
    registerItem(new B2CustHorizontalLine(1, 5, 2, context));

    {  // Reiner Klammerblock
       // nur zur Verdeutlichung, dass Suchart und Zuordnung (Muster)
       // in einem Panelsystem zusammengefasst werden.
      if (!context.suchArt.isContentEmpty() || !context.zuordnung.isContentEmpty())
        context.isKriteriumErfasst = true;
      registerItem(new PanelSelectInventarSuchart(1, 7, 1, 1, context));
    }
    { // Tabs der Suchrubriken; Tabs mit erfassten Kriterien erhalten ein Sternchen
      // The stored active tab title, defaulting to "Grunddaten" when nothing is stored yet; each
      // tab below compares it with both its starred and unstarred title.
      String actTab = (String) context.hash.get("PanelSelectInventarSuche_TAB");
      if (actTab == null) actTab = "Grunddaten";

      String tabName = "Grunddaten";
      // schauen, ob von den festen Feldern
      // mindestens ein Feld einen Wert enthält, damit wir den Sternchen
      // anhängen müssen
      if ( (context.invnummer.isContentEmpty()) &&
        (context.fremdschluessel.isContentEmpty()) &&
        (context.suchType.hauptTypeKey.haupttyp.isContentEmpty()) &&
        (!(context.chkSucheBesch.isTrue() || context.chkSucheBez.isTrue()) ||
          (context.invbez.isContentEmpty())) &&
        (context.suchRaum.etageKey.gebaeudeKey.gebaeude.isContentEmpty()) &&
        (context.suchBereich.orgEinheitKey.orgeinheit.isContentEmpty())) {
        // The description field only counts when one of the two description checkboxes is ticked.
        // Example: all fixed fields are empty but "Grunddaten *" is stored, so it is reset to
        // "Grudaten" without the star to match the title used now.
        if (actTab.equals(tabName + " *"))
          context.hash.put("PanelSelectInventarSuche_TAB", tabName);
      } else {
        tabName += " *";
        if (actTab.equals("Grunddaten"))
          context.hash.put("PanelSelectInventarSuche_TAB", tabName);
        context.isKriteriumErfasst = true;
      }

      // freie Panelliste erzeugen
      B2CustTabbedPanel tabbedPanel =
        registerItem("tpnlRubrikSuche", new B2CustTabbedPanel(2, 7, 1, 1, context)).setContextID("PanelSelectInventarSuche_TAB");
      tabbedPanel.addTab(tabName, new PanelSelectInventarSucheFestFelder(context));
      tabbedPanel.defineAction("REFR");

      // The free search fields tab is added only when free items exist.
      if (context.contextSelectFreieSuchfelder.dtaFreeItems.size() > 0) {
        boolean dataChanged = false;
        for (FreeItemsRestriction br : context.contextSelectFreieSuchfelder.restrictions) {
          // An "=" restriction counts as a criterion even without a value, and its second value
          // and restriction are cleared.
          if (br.restriction != null && br.restriction.trim().equals("=")) {
            br.restriction2 = null;
            br.value2.getDataItem().fromExternalString("");
            dataChanged = true;
            break;
          } else if (br.value1 != null) {
            // The value is compared with a clone reset from an empty string, so a value that only
            // equals the empty default does not count as entered.
            B2DataElementItem emptyItem = br.value1.getDataItem().clone();
            emptyItem.fromExternalString("");
            if (!br.value1.getDataItem().isContentEqual(emptyItem)) {
              dataChanged = true;
              break;
            }
          }
        }
        tabName = "Freie Suchfelder";
        if (dataChanged) {
          tabName += " *";
          // Removing the last two characters strips " *", giving "Freie Suchfelder" for comparison
          // with the stored title.
          if (actTab.equals(tabName.substring(0, tabName.length() - 2)))
            context.hash.put("PanelSelectInventarSuche_TAB", tabName);
          context.isKriteriumErfasst = true;
        } else {
          if (actTab.equals(tabName + " *"))
            context.hash.put("PanelSelectInventarSuche_TAB", tabName);
        }
        tabbedPanel.addTab(tabName, new PanelSelectSucheFelder(context, context.contextSelectFreieSuchfelder));
      }

      // One tab for each movement category, titled with the trimmed designation of its rubric.
      for (ContextSelectBewegungen csb : context.contextSelectBewegungenList) {
        boolean dataChanged = false;
        for (FreeItemsRestriction br : csb.restrictions) {
          // Unlike the free fields above, this uses isContentEmpty directly, and an "="
          // restriction counts without clearing anything.
          if ((br.value1 != null && !br.value1.getDataItem().isContentEmpty()) || (br.restriction != null && br.restriction.trim().equals("="))) {
            dataChanged = true;
            break;
          }
        }

        tabName = csb.rubrik.data.bezeichnung.getContent().trim();
        if (dataChanged) {
          tabName += " *";
          if (actTab.equals(csb.rubrik.data.bezeichnung.getContent().trim()))
            context.hash.put("PanelSelectInventarSuche_TAB", tabName);
          context.isKriteriumErfasst = true;
        } else {
          if (actTab.equals(csb.rubrik.data.bezeichnung.getContent().trim() + " *"))
            context.hash.put("PanelSelectInventarSuche_TAB", tabName);
        }
        tabbedPanel.addTab(tabName, new PanelSelectSucheFelder(context, csb));
      }

      // The display tab gets a star unless the list type equals Const.selArt[0], the from-date is
      // empty and the status equals Const.selStatus[0], all compared case-insensitively after
      // trimming.
      if (!(context.listArt.getContent().trim().equalsIgnoreCase(Const.selArt[0]) && context.kennzDatumVon.isContentEmpty() && context.status.getContent().trim().equalsIgnoreCase(Const.selStatus[0]))) {
        context.isKriteriumErfasst = true;
        tabName = "Art der Anzeige" + " *";
        if (actTab.equals(tabName.substring(0, tabName.length() - 2)))
          context.hash.put("PanelSelectInventarSuche_TAB", tabName);
      } else {
        tabName = "Art der Anzeige";
        if (actTab.equals(tabName + " *"))
          context.hash.put("PanelSelectInventarSuche_TAB", tabName);
      }
      tabbedPanel.addTab(tabName, new PanelSelectInventarSucheZeitFelder(context));
    }

    // Buttonreihe Suchkriterien
    registerItem("btnSuchkriterienHinzufuegen", new B2CustButton(1, 9, 1, 1, "Speichern", 3, 4, context)).defineAction("KBEA").sperren(!context.isKriteriumErfasst).setMnemonic(KeyEvent.VK_K);
    // Delete stays locked unless a criterion is filled and a saved criterion item is selected,
    // while save above is locked only when no criterion is filled.
    registerItem("btnSuchkriterienBearbeiten", new B2CustButton(1, 9, 1, 1, "Löschen", 3, 4, context)).defineAction("KLOE").glueTo(1).sperren(!(context.isKriteriumErfasst && !context.selectedKriteriumItem.isContentEmpty())).setMnemonic(KeyEvent.VK_B);

    // Resets the search fields through the "ICLR" action; the search button below fires "ISUC".
    registerItem("btnSuchfelderLoeschen", new B2CustButton(2, 9, 1, 1, "Suche zurücksetzen", 3, 4, context)).defineAction("ICLR").setMnemonic(KeyEvent.VK_Z);

    registerItem("btnInvSuchen", new B2CustButton(2, 9, 1, 1, "Suchen", 3, 3, context)).defineAction("ISUC").setMnemonic(KeyEvent.VK_S);
  }

}
