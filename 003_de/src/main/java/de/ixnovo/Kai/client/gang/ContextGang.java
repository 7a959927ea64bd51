/*
 * Shared state for the PanelGang dialog. It holds the gang being edited, the selection, open
 * lines, the standort map, and the mode and isGlobal flags that PanelGang and PanelGangBody read
 * while building. The constructor sizes numvon and numbis from the active inventory number
 * formatter, so the range inputs accept exactly its digit count. Check digits go into the separate
 * one-character items numvonpz and numbispz.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.CacheableData;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContextGang extends B2DialogContext
{

	public ArrayList<CacheableData> openLines = new ArrayList<CacheableData>();
	public ArrayList<CacheableData> selectedStandorte = null;
	public DtaGang selectedItem = null;
	public DtaAbiStamm abiStamm = null;
	public DtaMandant dtaMandant = null;
	public DtaGang editItem = null;
	/**
	 * PanelGang maps 1, 2 and 3 to the anlegen, ändern and anzeigen captions, and PanelGangBody
	 * locks its inputs when the value is 3.
	 */
	public int mode;
	public boolean isGlobal;
	public B2DataElementKeyItem numvon = null;
	public B2DataElementKeyItem numvonpz = new B2DataElementKeyItem(1);
	public B2DataElementKeyItem numbis = null;
	public B2DataElementKeyItem numbispz = new B2DataElementKeyItem(1);
	public Map<CacheableData, List<CacheableData>> standorteMap = null;
	public boolean isBK0000;

	public ContextGang(DialogController controller)
	{
		super(controller, PanelGang.class);

        IInvNumFormatter formatter = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
		// the check digit is held in its own field
		int len = formatter.hasCheckSum() ? formatter.getSize()-1 : formatter.getSize();
		numvon = new B2DataElementKeyItem(len, '9', '0', 1, true, false);
		numbis = new B2DataElementKeyItem(len, '9', '0', 1, true, false);
	}
}
