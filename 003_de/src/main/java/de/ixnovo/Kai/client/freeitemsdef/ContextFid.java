/*
 * Holds the shared state of the free-field definition dialog and binds it to PanelFid, whose
 * panels read editItem and mode from it.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.ArrayList;
import java.util.List;

public class ContextFid extends B2DialogContext
{
    public DtaFreeItem editItem = null;          // wird bearbeitet
    public DtaFreeItem origItem = null;
    /**
     * Both type keys are constructed with size 3, the same width as the three-blank strings
     * FidMethods uses for an unset type.
     */
    public B2DataElementKeyItem haupttyp = new B2DataElementKeyItem(3);
    public B2DataElementKeyItem untertyp = new B2DataElementKeyItem(3);
    /**
     * Dialog mode as read by the panels: 1 create, 2 change, 3 display; PanelErweitertDatenBody
     * locks the note field in mode 3.
     */
    public int mode;
    public DtaFreeItem selectedItem = null;
    public B2DataElementBooleanItem extended = new B2DataElementBooleanItem(false);
    public B2CustScrollAndSlidePanel scrollPanel = null;
    public B2DataElementStringItem sortText = new B2DataElementStringItem(11);
    public List<CacheFilterModes> cacheFilterModesList;
    public List<String> catList = new ArrayList<String>();

    public ContextFid(DialogController controller)
    {
        super(controller, PanelFid.class);
    }
}
