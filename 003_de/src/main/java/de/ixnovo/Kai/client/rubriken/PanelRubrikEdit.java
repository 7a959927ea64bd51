/*
 * Builds the edit form for one Rubrik in one of two layouts, chosen by whether
 * context.selectedItem is null: a new-entry form where the key Rubrik is typed in, or an
 * existing-entry form where the key is only shown. Every field binds to context.editItem, and
 * items sit on PanelRubrikKopf's column array, with labels in row 0 above their fields in row 1.
 */
package de.ixnovo.Kai.client.rubriken;

import java.awt.event.KeyEvent;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelRubrikEdit extends B2CustSubPanel {
    /**
     * Two row entries: index 0 holds the labels and index 1 the fields.
     */
    static int[] myRows = new int[] {6, 8};

    public PanelRubrikEdit(int x, int y, int width, int height, ContextRubrik context) {
        super(x, y, width, height, myRows, PanelRubrikKopf.myColumns, context);

        DialogController dc = (DialogController)context.controller;
        // No selected item means a new entry, so the key field is an editable input and gets the
        // default focus.
        if (context.selectedItem == null) {
            registerItem("lblRubrik", new B2CustPlainText(3, 0, 1, 1, "Rubrik", 1, context));
            registerItem("edtRubrik", new B2CustInputField(3, 1, 1, 1, context.editItem.pKey.rubrik, 1, 4, context)).markAsDefaultFocus();
            registerItem("lblBezeichnung", new B2CustPlainText(5, 0, 1, 1, "Bezeichnung", 1, context));
            registerItem("edtBezeichnung", new B2CustInputField(5, 1, 1, 1, context.editItem.data.bezeichnung, 1, 4, context));
            // The Bewegung checkbox appears only with the licensed feature, and the änderbar
            // checkbox only while bewegung is already true, so a new entry with bewegung false
            // shows no änderbar box.
            if (context.isFeatureBewegLicensed) {
                registerItem("lblBewegung", new B2CustPlainText(9, 0, 3, 1, "Bewegung", 1, context));
                registerItem("chbBewegung", new B2CustCheckBox(9, 1, 1, 1, context.editItem.data.bewegung, "", 3, context)).defineAction("CHKB");
                if (context.editItem.data.bewegung.isTrue()) {
                    registerItem("lblAenderbar", new B2CustPlainText(11, 0, 2, 1, "änderbar", 1, context));
                    registerItem("chbAenderbar", new B2CustCheckBox(11, 1, 1, 1, context.editItem.data.aenderbar, "", 3, context)).defineAction("REFR");
                }
            }
            registerItem("lblPos", new B2CustPlainText(13, 0, 1, 1, "Pos", 1, context));
            registerItem("edtPos", new B2CustInputField(13, 1, 1, 1, context.editItem.data.pos, 1, 4, context));
        } else {
            // Fields of an existing entry are locked unless it belongs to the user's own Mandant/Haushalt
            registerItem("lblRubrik", new B2CustPlainText(3, 0, 1, 1, "Rubrik", 1, context));
            // The key of an existing entry is shown as an output field, never as an input.
            registerItem("edtRubrik", new B2CustOutputField(3, 1, 1, 1, context.editItem.pKey.rubrik, 1, 4, context));
            registerItem("lblBezeichnung", new B2CustPlainText(5, 0, 1, 1, "Bezeichnung", 1, context));
            // sperren gets true when the user's Mandant/Haushalt differs from the selected entry's
            // key; the same test is used for änderbar and Pos.
            registerItem("edtBezeichnung", new B2CustInputField(5, 1, 1, 1, context.editItem.data.bezeichnung, 1, 4, context)).sperren(!dc.user.getManHH().isContentEqual(context.selectedItem.pKey.manHH));
            if (context.editItem.data.bewegung.isTrue()) {
                registerItem("lblBewegung", new B2CustPlainText(9, 0, 3, 1, "Bewegung", 1, context));
                // Bewegung is always locked for existing entries, and in this branch neither
                // checkbox depends on the license flag.
                registerItem("chbBewegung", new B2CustCheckBox(9, 1, 1, 1, context.editItem.data.bewegung, "", 3, context)).sperren(true);
                registerItem("lblAenderbar", new B2CustPlainText(11, 0, 1, 1, "änderbar", 1, context));
                registerItem("chbAenderbar", new B2CustCheckBox(11, 1, 1, 1, context.editItem.data.aenderbar, "", 3, context)).sperren(!dc.user.getManHH().isContentEqual(context.selectedItem.pKey.manHH));
            } else {
                // Only existing entries without bewegung get the Sichtbarkeitsregel button, which
                // has mnemonic F and is the default button.
                registerItem("btnFormel", new B2CustButton(7, 1, 5, 1, "Sichtbarkeitsregel", 3, 4, context)).defineAction("SFOR").setMnemonic(KeyEvent.VK_F).markAsDefaultButton();
            }
            registerItem("lblPos", new B2CustPlainText(13, 0, 1, 1, "Pos", 1, context));
            registerItem("edtPos", new B2CustInputField(13, 1, 1, 1, context.editItem.data.pos, 1, 4, context)).sperren(!dc.user.getManHH().isContentEqual(context.selectedItem.pKey.manHH));
        }
    }
}
