/*
 * Editing state for one field of an asset table, bound to PanelAnlTabField: the parent table, the
 * field being edited beside its original, a mode and a set of protection and kind flags.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContextAnlTabField extends B2DialogContext {
	public DtaAnlTab dtaAnlTab = null;
    public DtaAnlTabField editItem = null;
    public DtaAnlTabField origItem = null;
    public int mode;
    /**
     * Unlike the flags below it, this one has no initializer, so it starts false by the Java
     * default for boolean fields.
     */
    public boolean writeProtected;
    public boolean onlyadmin = false;
    public boolean ismodeprotected = false;
    public boolean isquelleprotected = false;
    public boolean isvirtual = false;
    public boolean isControlField = false;
    public boolean isDialog = false;
    public Map<String,String> modesAndRefs = null;
    public TreeMap<String,FreeItem> globalFiMap = null;
    /**
     * This list and anlbuUpdModes have no initializer, so they start null until set.
     */
    public List<CacheFilterModes> cacheFilterModesList;
    public Map<String,String> anlbuUpdModes;
    
	public ContextAnlTabField(DialogController controller) {
		super(controller, PanelAnlTabField.class);
	}
}
