/*
 * Holds the state that the controller and the unit panels share for one dialog: the client data,
 * the current selection and its edit copy, the extended-view flag and the cache filter list. It
 * also ties this context to PanelMengenEinheit.
 */
package de.ixnovo.Kai.client.mengeneinheiten;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.List;

public class ContextMengenEinheit extends B2DialogContext {
    public DtaMandant dtaMandant = null;

    /**
     * Its key part is copied into every new edit item, and the top panel shows its fields.
     */
    public DtaMandantPKey manHH = new DtaMandantPKey();
    public DtaMengenEinheit selectedItem = null;
    public B2CustScrollAndSlidePanel scrollPanel = null;

    /**
     * This is the working copy that the edit fields are bound to. It is rebuilt after each
     * successful write and after each new selection.
     */
    public DtaMengenEinheit editItem = null;

    public B2DataElementBooleanItem extended = new B2DataElementBooleanItem(false);

    public List<CacheFilterModes> cacheFilterModesList;


    public ContextMengenEinheit(DialogController controller) {
        super(controller, PanelMengenEinheit.class);
    }
}
