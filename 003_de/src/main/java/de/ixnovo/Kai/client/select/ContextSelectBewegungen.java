/*
 * Context for a free-field search over movements, built on the DialogController singleton and
 * selectBewegungen.xml. It holds one Rubrik with its free items and restrictions, and takes over
 * the window of the given parent context.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.B2XmlContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Kontext des Freie-Suchfelder-Dialogs.
 *
 */
public class ContextSelectBewegungen extends B2XmlContext {

	public DtaRubrik rubrik;
	
	public Collection<DtaFreeItem> dtaFreeItems = new ArrayList<DtaFreeItem>();
	
	public List<FreeItemsRestriction> restrictions = new ArrayList<FreeItemsRestriction>();
	
	/**
	 * Konstruktor.
	 */
	public ContextSelectBewegungen(B2DialogContext parent) {
		super(DialogController.getInstance(), "selectBewegungen.xml");
		this.setWindow(parent.getWindow());
	}

}
