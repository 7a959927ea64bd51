package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.jGoodies.B2XmlContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Kontext des Freie-Suchfelder-Dialogs für Suche in Bewegungen.
 *
 */
public class ContextSelectFreieSuchfelder extends B2XmlContext {

	/**
	 * Hier befinden sich die Daten
	 */
	public Collection<DtaFreeItem> dtaFreeItems = new ArrayList<DtaFreeItem>();
	
	/**
	 * Zu verwendende Grenzen
	 */
	public List<FreeItemsRestriction> restrictions = new ArrayList<FreeItemsRestriction>();

	/**
	 * Set by the ContextSelect constructor, not here, so it is null if this object is created
	 * anywhere else.
	 */
	public ContextSelect contextSelect;
	
	/**
	 * Konstruktor.
	 */
	public ContextSelectFreieSuchfelder() {
		// The window is not set here, unlike ContextSelectBewegungen.
		super(DialogController.getInstance(), "selectBewegungen.xml");
	}

}
