/*
 * Builds the top block of the inventory dialog, with labels in grid row 0 above their fields in
 * row 1. It shows mandant, booking area, inventory number, external key, stocktaking number and
 * the template selection. Editability follows the context: invNumZu locks the number field, and
 * display mode locks the external key and the template choice. Building the template part can also
 * clear context.inv.data.invMuster and context.musInv, so constructing this panel changes shared
 * state.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.Methods;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

/**
 * Der oberste Block im Dialog
 *
 * @extends B2CustSubPanel
 */
class PanelInvOb extends B2CustSubPanel {
    
    /**
     * constructor
     * 
     * @param gridX
     * @param gridY
     * @param gridW
     * @param gridH
     * @param context
     */
    public PanelInvOb(int gridX, int gridY, int gridW, int gridH,
        ContextInv context) {
        super(gridX, gridY, gridW, gridH, myRows, myColumns, context);
        // Display mode (3) makes the editable fields below read-only.
        boolean zu = context.mode == 3;
        // Unlike in the button bar, a template here also needs updateMode 1. It switches the
        // number caption and hides the external key.
        boolean isMuster = Methods.isInTemplateRange(
            context.inv.pKey.nummer.toString())
            && context.updateMode == 1;

        registerItem("lblMandant", new B2CustPlainText(1, 0, 2, 1, 
            "Mandant", 1, context));
        registerItem("edtMandant", new B2CustOutputField(
            1, 1, 1, 1, context.inv.pKey.manHH.mandant, 1, 4, context));
        registerItem("lblBucKr", new B2CustPlainText(3, 0, 2, 1, 
            "BucKr", 1, context));
        registerItem("edtBuckKr", new B2CustOutputField(
            3, 1, 1, 1, context.inv.pKey.manHH.haushalt, 1, 4, context));

        registerItem("lblInventarNr", new B2CustPlainText(5, 0, 1, 1, 
            isMuster ? "Muster-Nr." : "Inventar-Nr.",
            1, context));
        // Both this field and the external key field are bound to the action REFR.
        registerItem("edtInventarNr", new B2CustInputField(
            5, 1, 1, 1, context.inv.pKey.nummer, 1, 4, context))
            .sperren(context.invNumZu)
            .defineAction("REFR");
        
        if (!isMuster) {
            registerItem("lblFremdNr", new B2CustPlainText(
                6, 0, 1, 1, "Fremdschlüssel", 1,
                context));
            registerItem("edtFremdNr", new B2CustInputField(
                6, 1, 1, 1, context.inv.data.fremdschluessel, 1, 4, context))
                .sperren(zu)
                .defineAction("REFR");
        }
        // The stocktaking number is shown only when one is assigned.
        if (!context.inv.data.abinummer.isContentEmpty()) {
            registerItem("lblInventurNr", new B2CustPlainText(7, 0, 1, 1, 
                "Inventur-Nummer", 1, context));
            registerItem("edtInventurNr", new B2CustOutputField(
                7, 1, 1, 1, context.inv.data.abinummer, 1, 4, context));
        }
        // The template selection appears only for numbers outside the template range, whatever the
        // updateMode.
        if (!Methods.isInTemplateRange(context.inv.pKey.nummer.toString())) {
            if (context.mMuster != null && context.mMuster.size() > 0) {
                // A stored template name whose trimmed form is not among the available templates
                // is cleared, together with musInv, before the field is built. The field then
                // starts empty instead of with a name missing from the list.
                if (!context.mMuster.containsKey(
                    context.inv.data.invMuster.toString().trim())) {
                    context.inv.data.invMuster.setContent("");
                    context.musInv = null;
                }
                registerItem("lblMuster", new B2CustPlainText(
                    8, 0, 1, 1, "Vorlage", 1, context));
                // Display mode shows the name read-only; otherwise a combo box is filled from
                // mMuster and bound to ISMUS.
                if (zu) {
                    registerItem("edtMuster", new B2CustOutputField(
                        8, 1, 1, 1, context.inv.data.invMuster.toString(), 1, 4, context));
                } else {
                    registerItem("cbxMuster", new B2CustComboBox(
                        8, 1, 1, 1, context.inv.data.invMuster, 4, context))
                        .defineAction("ISMUS")
                        .fuellen(context.mMuster);
                }
            } else if (!context.inv.data.invMuster.isContentEmpty()) {
                // No templates are available but one is stored: it is shown read-only in display
                // mode and reset in the edit modes.
                if (zu) {
                    registerItem("lblMuster", new B2CustPlainText(
                        8, 0, 1, 1, "Vorlage", 1, context));
                    registerItem("edtMuster", new B2CustOutputField(
                        8, 1, 1, 1, context.inv.data.invMuster.toString().trim(), 1, 4, context));
                } else {
                    // Vorlage zuruecksetzen
                    context.inv.data.invMuster.setContent("");
                    context.musInv = null;
                }
            }
        }
    }

    /**
     * Nine widths. The mandant and booking-area labels span two columns (1-2 and 3-4), while their
     * fields take only the first of them.
     */
    static int[] myColumns = new int[] {
        1, 5, 2, 7, 3, 16, 20, 30, 16
    };
    
    static int[] myRows = new int[] {
        6, 8
    };
    
}
