/*
 * State for the PanelGangQry dialog. It holds the mandant, abiStamm, current selection, last
 * edited and global gang, and a link to a ContextGangStatus. lastEdit starts as an empty DtaGang
 * rather than null.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.CacheableData;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContextGangQry extends B2DialogContext
{
	public DtaMandant dtaMandant = null;
	public DtaAbiStamm abiStamm = null;
	public B2DataItem selectedItem = null;
	public DtaGang lastEdit = new DtaGang();
	public DtaGang globalGang = null;
	public ContextGangStatus contextGangStatus = null;
	public boolean isBK0000;
	/**
	 * A LinkedHashMap keeps standorte in insertion order. Unlike ContextGang's map, it starts
	 * empty rather than null.
	 */
	public Map<CacheableData, List<CacheableData>> standorteMap = new LinkedHashMap<CacheableData, List<CacheableData>>();

	public ContextGangQry(DialogController controller)
	{
		super(controller, PanelGangQry.class);
	}
}
