/*
 * Holds the client, the edited location list entry, a modified flag and one status string item per
 * entry of Const.raumStatus for the PanelRaumExit dialog.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.ScreenItems2.B2DialogContext;

public class ContextRaumExit extends B2DialogContext {
    public DtaMandant dtaMandant;
    public DtaRaumListe editItem = null;
    public boolean modified = false;
    public B2DataElementStringItem status[] = new B2DataElementStringItem[Const.raumStatus.length];

    public ContextRaumExit(DialogController dc) {
        super(dc, PanelRaumExit.class);

        // Statusinitialisieren
        for (int i= 0; i< status.length; i++) {
            // A new array holds only nulls, so every slot is filled here; the array length follows
            // Const.raumStatus, which gives one item per status.
            status[i] = new B2DataElementStringItem(1);
        }
    }
}
