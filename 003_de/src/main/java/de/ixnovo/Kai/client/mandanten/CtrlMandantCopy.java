/*
 * Prepares and runs a dialog that copies one Mandant into a new one. onInitContext fills a
 * ContextMandantCopy from the calling ContextMandantenQry: the selected Mandant becomes the
 * source, a new target gets its Bezeichnung, and copyFlags start as all flags except
 * EREIGNISPROTOKOLL, and also except FOTOS when parameter "fotos.enabled" is not "true".
 * initControls derives checkbox and button state from copyFlags and is rerun by flagChanged after
 * setFlag edits the set. copy hands everything to the Mandanten service, then reports and closes
 * the dialog.
 */
package de.ixnovo.Kai.client.mandanten;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManCopyFlags;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.spring.PojoHelper;

import java.util.EnumSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlMandantCopy extends B2SubCtrl {

	@Autowired
	private ServiceProvider serviceProvider;

	public CtrlMandantCopy() {
		super(ContextMandantCopy.class);
	}

	@Override
	public void onInitContext(B2Action action, B2DialogContext newContext) throws Throwable {
		if (newContext instanceof ContextMandantCopy context) {

			// Only a dialog opened from the Mandanten query is filled here; otherwise user,
			// sourceMandant and copyFlags keep whatever the new context already holds, and the
			// steps below still use them.
			if (action.getContext() instanceof ContextMandantenQry) {
				ContextMandantenQry contextMandantenQry = (ContextMandantenQry) action.getContext();
				context.user = contextMandantenQry.user;

				if (contextMandantenQry.selectedValue instanceof Mandant) {
					context.sourceMandant = (Mandant) PojoHelper.createPojoClone(contextMandantenQry.selectedValue);
				} else {
					context.sourceMandant = new Mandant();
				}
				context.targetMandant = new Mandant();
				// The target carries over only the Bezeichnung; its other fields stay as a new
				// Mandant sets them.
				context.targetMandant.setBezeichnung(context.sourceMandant.getBezeichnung());

				context.copyFlags = EnumSet.allOf(ManCopyFlags.class);
				// Ereignisprotokoll nicht vorbelegen
				context.copyFlags.remove(ManCopyFlags.EREIGNISPROTOKOLL);
				// Fotos bei Parameter
				if (!B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true"))
					context.copyFlags.remove(ManCopyFlags.FOTOS);
			}

			// The permission is checked for the current user against the source Mandant, and
			// initControls uses the result to enable the EREIGNISPROTOKOLL checkbox.
			context.darfEreignisprotokollAnzeigen = serviceProvider.getBerechtigungsService()
					.darfEreignisProtokollAnzeigen(context.user, context.sourceMandant);

			initControls(context);
		}
	}

	private void initControls(ContextMandantCopy context) {
		context.isChkHistorieEnabled = true;
		context.isChkInventurenEnabled = true;
		context.isChkInventareEnabled = true;
		context.isChkStammdatenEnabled = true;
		context.isChkBenutzerEnabled = true;
		context.isChkFotosEnabled = true;
		context.isChkEreignisprotokollEnabled = context.darfEreignisprotokollAnzeigen;

		context.isChkHistorieVisible = true;
		context.isChkInventurenVisible = true;
		context.isChkInventareVisible = true;
		context.isChkStammdatenVisible = true;
		context.isChkBenutzerVisible = true;
		context.isChkFotosVisible = B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true");
		context.isChkEreignisprotokollVisible = true;

		// The two blocks cascade in this order: clearing STAMMDATEN removes INVENTARE, so the next
		// block also removes HISTORIE and FOTOS; with the blocks swapped, HISTORIE and FOTOS would
		// stay selected.
		if (!context.copyFlags.contains(ManCopyFlags.STAMMDATEN)) {
			context.isChkInventareEnabled = false;
			context.isChkInventurenEnabled = false;
			context.copyFlags.remove(ManCopyFlags.INVENTARE);
			context.copyFlags.remove(ManCopyFlags.INVENTUREN);
		}

		if (!context.copyFlags.contains(ManCopyFlags.INVENTARE)) {
			context.isChkInventurenEnabled = false;
			context.isChkHistorieEnabled = false;
			context.isChkFotosEnabled = false;
			context.copyFlags.remove(ManCopyFlags.INVENTUREN);
			context.copyFlags.remove(ManCopyFlags.HISTORIE);
			context.copyFlags.remove(ManCopyFlags.FOTOS);
		}

		// Copy stays possible only while at least one flag remains, e.g. unchecking every box
		// disables the button.
		context.isBtnCopyEnabled = !context.copyFlags.isEmpty();
	}

	/**
	 * The attribute name must equal a ManCopyFlags constant name, because valueOf maps it directly
	 * to the flag.
	 */
	public boolean getFlag(ContextMandantCopy context, String attr) {
		ManCopyFlags flag = ManCopyFlags.valueOf(attr);
		if (flag != null)
			return context.copyFlags.contains(flag);

		return false;
	}

	/**
	 * Only the set changes here; checkbox states and dependent flags follow once flagChanged
	 * reruns initControls.
	 */
	public void setFlag(ContextMandantCopy context, String attr, boolean value) {
		ManCopyFlags flag = ManCopyFlags.valueOf(attr);
		if (flag != null) {
			if (value)
				context.copyFlags.add(flag);
			else
				context.copyFlags.remove(flag);
		}
	}

	public void flagChanged(ContextMandantCopy context) {
		initControls(context);
	}

	/**
	 * If the service throws ServiceException, neither the status text is set nor the dialog
	 * closed.
	 */
	public void copy(ContextMandantCopy context) throws ServiceException {
		serviceProvider.getMandantenService().copyMandant(context.user, context.sourceMandant, context.targetMandant,
				context.deleteAnlbuVerbindung, context.copyFlags.toArray(new ManCopyFlags[] {}));

		context.getWindow().setStatusText("Mandant " + context.sourceMandant.getMandant() + " nach Mandant "
				+ context.targetMandant.getMandant() + " kopiert.");
		context.getWindow().popContext();
	}

}
