package de.ixnovo.Kai.client.druckAuswahlStammInfo;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.output.Preview;

import java.util.Stack;

import org.springframework.stereotype.Component;

/**
 *  The controller of the print selection dialog.
 */
@Component
public class CtrlDruckAuswahl extends SubCtrl {

	/**
	 * Constructor of controller class.
	 */
	public CtrlDruckAuswahl() {
		super(ContextDruckAuswahl.class);
	}
	
	/**
     * Handle context as a DIALOG of an mainController.
     *
     * @param opeCod
     *            the OPCod
     * @param currentDataItem
     *            the the current item
     * @param contextStack
     *            the context stack
     * @return true, if successful
     * @throws Exception
     */
	@Override
    public boolean handleContext(String opeCod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
		// The dialog context is expected on top of the stack; anything else makes this cast fail.
		ContextDruckAuswahl contextDruckAuswahl = (ContextDruckAuswahl) contextStack.peek();

		if (opeCod.equals("DRU")) {
			Preview preview = new Preview();
			B2LayoutDef layoutDef = contextDruckAuswahl.layoutDefFunc.apply(Boolean.valueOf(contextDruckAuswahl.mitInfo.getContent()));
			// Preview title comes from the context; the numeric arguments are passed unchanged to
			// Preview.execute.
			preview.execute(null, contextDruckAuswahl.preViewTitel, 1, 1, -1, layoutDef);

			// The dialog is closed only after the preview call returns, and only for "DRU"; other
			// codes leave it open.
			contextDruckAuswahl.getWindow().popContext();
		}

		// Every operation code counts as handled, including ones ignored here.
		return true;
	}

}
