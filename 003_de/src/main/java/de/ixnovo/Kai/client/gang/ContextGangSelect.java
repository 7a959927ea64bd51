/*
 * State for PanelGangSelect: the user, a manHH key, the selected gang, the scroll panel, an
 * eight-character resourceid item, lookup maps by mandant, the available resource ids and the list
 * of gangs. user, the maps and availableResID start null and must be filled before use, while
 * gaenge starts as an empty list.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContextGangSelect extends B2DialogContext
{
	public User user;
	public DtaMandantPKey dtaManHH = new DtaMandantPKey();
	public DtaGang selectedItem = null;
	public B2CustScrollAndSlidePanel scrollPanel = null;
	public B2DataElementKeyItem resourceid = new B2DataElementKeyItem(8);
	public Map<String, DtaMandant> manMap;
	public Map<String, Map<String, DtaMandant>> bucKrMap;
	public List<String> availableResID;
	public List<DtaGang> gaenge = new ArrayList<DtaGang>();
	
	public ContextGangSelect(DialogController controller)
	{
		super(controller, PanelGangSelect.class);
	}
}
