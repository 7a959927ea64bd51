/*
 * Holds the state of the dialog whose panel is PanelSachplan: the inventory master record, which
 * starts as an empty DtaAbiStamm, the selected and edited items, the scroll panel, the open lines
 * and a formula counter starting at 0.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.ArrayList;

public class ContextBereich  extends B2DialogContext {
    public DtaAbiStamm abiStamm = new DtaAbiStamm();
    public B2DataItem selectedItem = null;
    public DtaAbiBereich editItem = null;
    public DtaMandant mandant = null;
    public B2CustScrollAndSlidePanel scrollPanel = null;
    public ArrayList <B2DataItem> openLines = new ArrayList<>();
    public int formelCount = 0;
    public boolean isBK0000;

    /**
     * Constructor
     */
    public ContextBereich(DialogController dc) {
        super(dc, PanelSachplan.class);
    }
}
