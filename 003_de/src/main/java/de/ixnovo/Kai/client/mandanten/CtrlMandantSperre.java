/*
 * Drives a dialog that locks or unlocks the Mandant selected in the Mandanten query. onInitContext
 * takes user and Mandant from the query context and picks lock mode for action code "!sperren",
 * unlock mode for any other code. sperren and entsperren call setSperre with the text or with
 * null, copy the result into the shared Mandant only when it shows the expected state, and close
 * the dialog in every case.
 */
package de.ixnovo.Kai.client.mandanten;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2SubCtrl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlMandantSperre extends B2SubCtrl {
	
	@Autowired private ServiceProvider serviceProvider;

	public CtrlMandantSperre() {
		super(ContextMandantSperre.class);
	}
	
	@Override
	public void onInitContext(B2Action action, B2DialogContext newContext) throws Throwable {
		if ( newContext instanceof ContextMandantSperre) {
			final ContextMandantSperre context = (ContextMandantSperre) newContext;
			
			if ( action.getContext() instanceof ContextMandantenQry ) {
				ContextMandantenQry contextMandantenQry = (ContextMandantenQry) action.getContext();
				context.user = contextMandantenQry.user;
				// No clone is made, so updates to context.mandant also show on the row selected in
				// the query.
				context.mandant = (Mandant) contextMandantenQry.selectedValue;
	
				if ( action.getActionCode().equals("!sperren") ) {
					context.setCaption("Mandant sperren");
					context.sperren = true;
					// For Mandant 5 and user "abc" the prefilled text reads "Mandant 5 ist von
					// Benutzer abc gesperrt.".
					context.text = "Mandant " + context.mandant.getMandant() + " ist von Benutzer " + context.user.getUserid() + " gesperrt.";
				}
				else {
					context.setCaption("Mandant entsperren");
					context.sperren = false;
					context.text = context.mandant.getSperrtext();
				}
			}
		}
	}

	public void sperren(ContextMandantSperre context) throws ServiceException {
		Mandant mandant = serviceProvider.getMandantenService().setSperre(context.user, context.mandant, context.text);
		// The lock counts only if the returned Mandant has a lock text and this user as lock
		// holder; if another user holds it, no status is shown and the local Mandant stays
		// unchanged.
		if (mandant != null && mandant.getSperrtext() != null && mandant.getSperruser().equals(context.user.getUserid())) {
			context.getWindow().setStatusText("Mandant " + context.mandant.getMandant() + " gesperrt.");
			context.mandant.setSperruser(mandant.getSperruser());
			context.mandant.setSperrtext(mandant.getSperrtext());
		}
		context.getWindow().popContext();
	}
	
	public void entsperren(ContextMandantSperre context) throws ServiceException {
		Mandant mandant = serviceProvider.getMandantenService().setSperre(context.user, context.mandant, null);
		// Unlocking counts only when both lock text and lock user come back null.
		if (mandant != null && mandant.getSperrtext() == null && mandant.getSperruser() == null) {
			context.getWindow().setStatusText("Mandant " + context.mandant.getMandant() + " entsperrt.");
			context.mandant.setSperruser(null);
			context.mandant.setSperrtext(null);
		}
		context.getWindow().popContext();
	}

}
