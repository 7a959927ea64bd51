/*
 * Holds the state of the org-unit dialog. The controller loads the mandant data, filter modes and
 * the sorted tree of displayed units with their areas into it. As actions arrive, the controller
 * reads and rewrites the selection, the edit buffers, the open lines and the update flag.
 */
package de.ixnovo.Kai.client.orgeinheit;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ContextOrgEinheit extends B2DialogContext {
	public DtaMandant							dtaMandant			= null;
	/** Liste der geöffneten Zeilen */
	public ArrayList<DtaOrgEinheit>				openLines			= new ArrayList<>();
	/** Aktuelles, angewaehltes Item. */
	public B2DataItem							selectedItem		= null;
	public B2CustScrollAndSlidePanel			scrollPanel			= null;
	/**
	 * These are the edit buffers for a unit and an area. The controller replaces both on every
	 * reset, and leaves one of them null when the current selection cannot edit that kind of
	 * record.
	 */
	public DtaOrgEinheit						dtaOrgEinheit		= new DtaOrgEinheit();
	public DtaBereich							dtaBereich			= new DtaBereich();
	/**
	 * When this flag is true, the controller adds the EXTENDEDVIEW filter mode and sorts the unit
	 * tree with the extended comparator.
	 */
	public B2DataElementBooleanItem				extended			= new B2DataElementBooleanItem(false);
	public boolean								updateMode			= false;
	/** CacheFilterModesList */
	public List<CacheFilterModes> 				cacheFilterModesList;
	/** Dialog-Filter Text */
	public B2DataElementStringItem		 		filterText 			= new B2DataElementStringItem(50);
	/** Enthaelt nur die zur Anzeige benoetigten OrgEinheit Stammsaetze. */
	public TreeMap<DtaOrgEinheit, List<DtaBereich>>	tableValues;	
	/**
	 * Both flags are set once at init, from whether the matching lookup table has any entry for
	 * this mandant.
	 */
	public boolean showOrgEinheitInfo;
	public boolean showBereichInfo;
	
	public ContextOrgEinheit(DialogController con) {
		super(con,PanelOrgEinheit.class);
	}
}
