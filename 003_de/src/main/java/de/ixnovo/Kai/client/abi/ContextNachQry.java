/*
 * Holds the state of the query dialog whose panel is PanelNachQry: the inventory record, the
 * selected result head and the map of heads, a hideMode string item, a button flag starting false,
 * the mode and the result rows sorted by key.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.Map;
import java.util.TreeMap;

public class ContextNachQry  extends B2DialogContext {
    public DtaAbiStamm abiStamm = null;
    public DtaErgListeSKey01 selectedItem = null;
    public Map<String, DtaErgListeSKey01> ergebnisHeadMap;
    public B2DataElementStringItem hideMode = new B2DataElementStringItem(18);
    public boolean isBtnExpIgnNeuVisible = false;
    public int mode;

    public TreeMap<String,DtaErgListe> resultMap = null;

    /**
     * Constructor
     */
    public ContextNachQry(DialogController dc) {
        super(dc, PanelNachQry.class);

    }
}
