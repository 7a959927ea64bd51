/*
 * Holds the state of the dialog for main types (DtaHType) and their subtypes (DtaUType), which
 * CtrlTypen reads and changes for each operation code: the selection, the expanded rows, the edit
 * buffers, the filter and the table built from the caches.
 */
package de.ixnovo.Kai.client.typen;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ContextTypen extends B2DialogContext {
    public DtaMandant dtaMandant = null;
    /**
     * Main types whose subtypes are expanded; SHOW toggles one entry and SHAL opens or closes all
     * of them.
     */
    public ArrayList<DtaHType> openLines = new ArrayList<>();
    /**
     * Null, a DtaHType or a DtaUType; this decides which edit buffers are filled and what insert,
     * update and delete act on.
     */
    public B2DataItem selectedItem = null;
    public B2CustScrollAndSlidePanel scrollPanel = null;
    public DtaHType globalType = null;
    /**
     * Edit buffer that resetEditFields replaces or sets to null depending on the selection, so it
     * may be null while a subtype is selected.
     */
    public DtaHType dtaHType = new DtaHType();
    public DtaUType dtaUType = new DtaUType();
    public B2DataElementBooleanItem extended = new B2DataElementBooleanItem(false);
    public boolean updateMode = false;
    public List<CacheFilterModes> cacheFilterModesList = null;
    public B2DataElementStringItem filterText = new B2DataElementStringItem(50);
    /**
     * Rebuilt by initTableValues; it is keyed through DtaHTypeComparator, so key lookups follow
     * that comparator.
     */
    public TreeMap<DtaHType, List<DtaUType>> tableValues;

    public boolean showTypInfo;
    public boolean showUTypInfo;

    public ContextTypen(DialogController dc) {
        super(dc, PanelTypen.class);
    }


}
