/*
 * State of the asset table query bound to PanelAnlTabQry: the DtaMandant record, the selected
 * table, an extended toggle, the scroll panel and the cache filter modes.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.List;

public class ContextAnlTabQry extends B2DialogContext {
    public DtaMandant dtaMandant = null;
    public DtaAnlTab selectedItem = null;
    /**
     * Created once with the context, while the other reference fields start null.
     */
    public B2DataElementBooleanItem extended = new B2DataElementBooleanItem();
    public B2CustScrollAndSlidePanel scrollPanel = null;
    public List<CacheFilterModes> cacheFilterModesList;

	public ContextAnlTabQry(DialogController controller) {
		super(controller, PanelAnlTabQry.class);
	}

}
