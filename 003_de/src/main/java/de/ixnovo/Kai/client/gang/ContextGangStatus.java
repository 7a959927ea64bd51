/*
 * State for PanelGangStatus: the edited gang and one checkbox item per entry of Const.gangStatus.
 * The constructor fills every slot, so after construction no slot is null and index i lines up
 * with status text i.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.ScreenItems2.B2DialogContext;

public class ContextGangStatus extends B2DialogContext
{
	public DtaGang editItem = null;
	public B2DataElementBooleanItem[] chkStatus = new B2DataElementBooleanItem[Const.gangStatus.length];
	
	public ContextGangStatus(DialogController controller)
	{
		super(controller, PanelGangStatus.class);
		for (int i = 0; i < chkStatus.length; i++)
		{
			chkStatus[i] = new B2DataElementBooleanItem();
		}
	}
}
