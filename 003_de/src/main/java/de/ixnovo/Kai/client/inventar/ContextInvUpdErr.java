/*
 * Holds the list of DtaProto errors shown by the PanelInvUpdErr dialog; the list starts empty
 * rather than null.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.filterCtrl.DtaProto;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.ArrayList;

public class ContextInvUpdErr extends B2DialogContext  {

	public ContextInvUpdErr(DialogController  dialogController) 
	{
        super(dialogController, PanelInvUpdErr.class);
    }

	public ArrayList<DtaProto> errors = new ArrayList<DtaProto>();
	
}
