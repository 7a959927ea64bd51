/*
 * Holds the state shared by the Standort panels, with PanelStandort as the dialog's panel class.
 * The body, row panels and button bar read these fields while they are constructed, so the fields
 * must be filled before those panels are built.
 */
package de.ixnovo.Kai.client.standort;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Die Felder merken sich die gewählte Auswahl der zugehörigen Panels.
 *
 */
public class ContextStandort extends B2DialogContext {
	public DtaMandant dtaMandant = null;
	/**
	 * Expanded buildings and floors; they are tested with contains, so expansion depends on the
	 * records' equals.
	 */
	public ArrayList<DtaGebaeude> openLinesGeb = new ArrayList<>();
	public ArrayList<DtaEtage> openLinesEta = new ArrayList<>();
	/**
	 * Null, or a DtaGebaeude, DtaEtage or DtaRaum; PanelStandortBottom chooses its buttons by this
	 * type.
	 */
	public B2DataItem selectedItem = null;
	public B2CustScrollAndSlidePanel scrollPanel = null;

	// Werte für die Speicherung der mittleren Ebene (Body)
	public DtaGebaeude dtaGebaeude = null;
	public DtaEtage dtaEtage = null;
	public DtaRaum dtaRaum = null;
	public B2DataElementBooleanItem extended = new B2DataElementBooleanItem(false);
	public boolean updateMode = false;
	public B2DataElementStringItem filterText = new B2DataElementStringItem(50);
	public List<CacheFilterModes> cacheFilterModesList;

	// Hilfsfelder zur Darstellung der Maske
	public TreeMap<DtaGebaeude, TreeMap<DtaEtage, List<DtaRaum>>> tableValues;
	public boolean showGebaeudeInfo;
	public boolean showEtagenInfo;
	public boolean showRaumInfo;

	public ContextStandort(DialogController dialogController) {
		super(dialogController, PanelStandort.class);
	}
}
