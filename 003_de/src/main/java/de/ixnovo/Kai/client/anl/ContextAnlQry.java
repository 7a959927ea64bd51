/*
 * State of the asset query dialog bound to PanelAnlQry: the search token, the result list, the
 * selected item, the open lines and the more buttons shown. invLines is a TreeMap ordered by
 * AnlComparator, so items with the same group key map to one list of inventories.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContextAnlQry extends B2DialogContext {

	public ContextAnlDlg contextAnlSKey = null;
	public B2DataElementKeyItem token = new B2DataElementKeyItem(100);
	public B3DataGroupItem selectedItem = null;
	/**
	 * Starts as an empty list rather than null, so callers can iterate and add at once.
	 */
	public List<B3DataGroupItem> result = new ArrayList<B3DataGroupItem>();
	public boolean showMoreButton = false;

	public B2CustScrollAndSlidePanel scrollPanel = null;
	/** alle momentan aufgeklappten Anlagenummern */
	public List<B3DataGroupItem> openLines = new ArrayList<B3DataGroupItem>();
	/** alle momentan angezeigten Mehr-Buttons */
	public List<B3DataGroupItem> moreButtons = new ArrayList<B3DataGroupItem>();
	/** Map enthält zu jedem Anlagenelement alle Inventuren, welche dieses Objekt enthalten */
	public Map<B3DataGroupItem, List<DtaInv>> invLines = new TreeMap<B3DataGroupItem, List<DtaInv>>(new AnlComparator());													  
	/**
	 * Has no initializer, so it is false until set; manHH below likewise starts null.
	 */
	public boolean ausInvSuche;
	public DtaMandantPKey manHH;

	public ContextAnlQry(DialogController controller) {
		super(controller, PanelAnlQry.class);
	}

}
