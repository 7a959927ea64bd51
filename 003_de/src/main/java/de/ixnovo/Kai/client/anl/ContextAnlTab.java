/*
 * Editing state for PanelAnlTab: the item being edited beside its original copy, the selected
 * entry, a mode, a filter text and maps of modes, free items and update modes.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.Map;
import java.util.TreeMap;

public class ContextAnlTab extends B2DialogContext {
    public DtaAnlTab editItem = null;
    public DtaAnlTab origItem = null;
    public Object selectedItem = null;
    public int mode;
    /**
     * Starts as a one-element array holding an empty string, not null.
     */
    public String[] applModes = {""};
    public B2DataElementStringItem filterText = new B2DataElementStringItem(50);
    public B2CustScrollAndSlidePanel scrollPanel = null;
    /**
     * Raw Map, so its keys and values carry no compile-time type.
     */
    public Map modesAndRefs = null;
    public TreeMap<String,FreeItem> globalFiMap = null;
    public Map<String,String> anlbuUpdModes = null;

    public ContextAnlTab(DialogController controller) {
        super(controller, PanelAnlTab.class);
    }
}
