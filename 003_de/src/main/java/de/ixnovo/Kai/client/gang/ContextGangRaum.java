/*
 * State for PanelGangRaum. dtaMandant starts null, while abiStamm and dtaGang start as new empty
 * objects that the panel can read before any data is loaded.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.ScreenItems2.B2DialogContext;

public class ContextGangRaum extends B2DialogContext
{
	public DtaMandant dtaMandant = null;
	public DtaAbiStamm abiStamm = new DtaAbiStamm();
	public DtaGang dtaGang = new DtaGang();
	
	public ContextGangRaum(DialogController controller)
	{
		super(controller, PanelGangRaum.class);
	}
}
