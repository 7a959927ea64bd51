/*
 * Carries the Rubriken dialog's state. PanelRubrik and its sub-panels read it while building, and
 * CtrlRubrik changes it on each opecode.
 */
package de.ixnovo.Kai.client.rubriken;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.ArrayList;
import java.util.List;

public class ContextRubrik extends B2DialogContext {
	// Aktuelles Buckr/Haushalt
	public DtaMandant dtaMandant = null;
	// Sortierkriterium für die Komplette Liste
	public B2DataElementStringItem sortText = null;
	// ausgewählte Rubrik
	public DtaRubrik selectedItem = null;
	// Scrollpanel
	public B2CustScrollAndSlidePanel scrollPanel = null;
	// Rubrik, die zur Änderung in Bearbeitung ist
	public DtaRubrik editItem = null;
	// Kurz-, oder Langansicht
	public B2DataElementBooleanItem extended = new B2DataElementBooleanItem(false);

	/**
	 * Filter modes passed to every RubrikCache.getAll call here. EXT adds or removes EXTENDEDVIEW.
	 */
	public List<CacheFilterModes> cacheFilterModesList;
	/**
	 * Rubriken whose formula line is expanded. Membership uses DtaRubrik equality.
	 */
	public ArrayList<DtaRubrik> openLines = new ArrayList<DtaRubrik>();

	/**
	 * Count of rubriken with a non-empty fsichtbar under the current filters. SHAL compares
	 * openLines.size() with it.
	 */
	public int formelCount = 0;
	
	public boolean isFeatureBewegLicensed = false;
	
	public ContextRubrik(DialogController dc) {
		super(dc, PanelRubrik.class);
	}
}
