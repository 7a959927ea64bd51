/*
 * Holds the state of the free-field query dialog and binds it to PanelFidQry: the client and
 * household key, type, filter and sort inputs, the current selection and lists of open definition
 * and section lines.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.ArrayList;
import java.util.List;

public class ContextFidQry extends B2DialogContext
{
   public DtaMandantPKey manHH = new DtaMandantPKey();
   public B2DataElementKeyItem haupttyp = new B2DataElementKeyItem(3);
   public B2DataElementKeyItem untertyp = new B2DataElementKeyItem(3);
   public B2DataElementStringItem filterText = new B2DataElementStringItem(50);
   /**
    * Separate from filterText; the sort types FidMethods.getSortKey distinguishes are Position,
    * Name and Bezeichnung.
    */
   public B2DataElementStringItem sortText = new B2DataElementStringItem(11);
   public DtaFreeItem selectedItem = null;
   /**
    * Both lists start empty rather than null, so callers can add to them without a null check.
    */
   public List<DtaFreeItem> openFidLines = new ArrayList<DtaFreeItem>();
   public List<DtaRubrik> openRubrikLines = new ArrayList<DtaRubrik>();
   public B2CustScrollAndSlidePanel scrollPanel = null;
   public B2DataElementBooleanItem extended = new B2DataElementBooleanItem(false);
    public List<CacheFilterModes> cacheFilterModesList;

    public ContextFidQry(DialogController controller)
    {
        super(controller, PanelFidQry.class);
    }
}
