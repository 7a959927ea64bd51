/*
 * Context for entering one search criterion, built on the DialogController singleton and
 * selectKriterium.xml; suchkriterium stays null until assigned.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

/**
 * Kontext des Erfasse-Kriterium-Dialogs.
 *
 */
public class ContextSelectSuchkriterium extends B2XmlInternalFrameContext {

	/** mit Daten */
	public Suchkriterium suchkriterium;

	/**
	 * Konstruktor.
	 */
	public ContextSelectSuchkriterium() {
		super(DialogController.getInstance(), "selectKriterium.xml");
	}

}
