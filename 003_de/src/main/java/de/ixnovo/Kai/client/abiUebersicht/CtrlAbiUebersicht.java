/*
 * Drives a dialog that lists inventories per location (building, floor and room) with several
 * filters and can print the same view. onInitContext fills the filter choices from the AbiStamm
 * cache for the user's manHH, presets year and status, and derives the status choices, table model
 * and enable flags. handleContext rebuilds these on UPDATE and opens a print preview on PRINT. The
 * public getters take either a RaumDaten or a DtaRaumListe table row. getBgColor keeps state in
 * the context between calls, so its result depends on being called in row order after
 * initRaumDaten has reset that state.
 */
package de.ixnovo.Kai.client.abiUebersicht;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.AbiStammCache;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.print.layouts.LayoutUebersichtInventarStandorte;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.utils.comparator.RaumDatenDialogComparator;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.TreeSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlAbiUebersicht extends SubCtrl {

	/**
	 * Used only to build the print layout in handleContext.
	 */
	@Autowired
	private ServiceProvider serviceProvider;

	public CtrlAbiUebersicht() {
		super(ContextAbiUebersicht.class);
	}

	public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws ServiceException
	{
		ContextAbiUebersicht context = (ContextAbiUebersicht) newContext;
		
		// The client parameters supply the labels for the three location levels.
		DtaMandant dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
		context.bezeichnungStandort1 = dtaMandant.data.bezeichnungGebaeude.getContent().trim();
		context.bezeichnungStandort2 = dtaMandant.data.bezeichnungEtage.getContent().trim();
		context.bezeichnungStandort3 = dtaMandant.data.bezeichnungRaum.getContent().trim();
		
		// A copy, so the context holds its own list; PRINT later turns the chosen status into its
		// index here.
		context.inventurStatusValues = new ArrayList<>(Const.INVENTUR_FILTER_STATI_LIST);
		// TreeSets keep the choices sorted and free of duplicates, which lets last() below pick
		// the highest year.
		context.jahreValues = new TreeSet<String>();
		context.zyklusValues = new TreeSet<String>();
		context.inventurLeiterValues = new TreeSet<String>();
		for (DtaAbiStamm actValue : DialogController.getInstance().cacheManager.get(AbiStammCache.class).getAll(dc.user.getManHH()).values()) {
			// The first four characters of the inventory number are taken as the year; a number
			// shorter than four characters makes substring throw.
			context.jahreValues.add(actValue.pKey.abinummer.getContent().substring(0,4));
			if (!actValue.data.zyklus.isContentEmpty()) {
				context.zyklusValues.add(actValue.data.zyklus.getContent().trim());
			}
			if (!actValue.data.inventurleiter.isContentEmpty()) {
				context.inventurLeiterValues.add(actValue.data.inventurleiter.getContent().trim());
			}
		}

		// Without any inventory the year and status filters stay unset, and initControls disables
		// every filter.
		if (context.jahreValues.size() > 0) {
			context.filterJahr = context.jahreValues.last();
			context.filterInventurStatus = "mit laufenden Inventuren";
		}
		
		// Order matters: the two status lists depend on filterInventurStatus set above, and
		// initControls reads those lists and raumDaten. Only initRaumDaten runs here, not
		// resetRaumDaten, so a context without raumDaten starts with an empty table and printing
		// disabled until the first UPDATE.
		initGangStatus(context);
		initStandortStatus(context);
		initRaumDaten(context);
		initControls(context);
	}

	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack)
			throws Exception
	{
		// Only a ContextAbiUebersicht on top of the stack is handled; any other context returns
		// false.
		if (contextStack.peek() instanceof ContextAbiUebersicht) {
			ContextAbiUebersicht context = (ContextAbiUebersicht) contextStack.peek();
			if (opecod.equals("UPDATE")) {
				initGangStatus(context);
				initStandortStatus(context);
				// resetRaumDaten comes before initControls because the print flag reads the newly
				// loaded raumDaten.
				resetRaumDaten(context);
				initControls(context);
			} else if (opecod.equals("PRINT")) {
				// A blank or missing year becomes null; a value that is not a number makes
				// Integer.valueOf throw.
				Integer filterJahr = context.filterJahr == null || context.filterJahr.isBlank() ? null : Integer.valueOf(context.filterJahr.trim());
				// Each filter is passed on as its position in the current choice list, and -1 (no
				// match, also for a null selection) becomes null. For example, after "mit fertigen
				// Inventuren" the gang list starts at Const.gangStatus[2], so its first entry
				// gives 0.
				Integer filterInventurStatus = context.inventurStatusValues.indexOf(context.filterInventurStatus);
				if (filterInventurStatus<0) filterInventurStatus = null;
				Integer filterGangStatus = context.gangStatusValues.indexOf(context.filterGangStatus);
				if (filterGangStatus<0) filterGangStatus = null;
				Integer filterRaumStatus = context.raumStatusValues.indexOf(context.filterRaumStatus);
				if (filterRaumStatus<0) filterRaumStatus = null;
				new Preview().execute(null, "\u00dcbersicht der Inventuren je Raum", 1, 1, -1, new LayoutUebersichtInventarStandorte(serviceProvider, dc.user.getUser(), dc.user.getBuckr(), filterJahr, context.filterZyklus, context.filterInventurleiter, filterInventurStatus, filterGangStatus, filterRaumStatus, null));
			} else return false;
			// Both UPDATE and PRINT report the operation as handled; any other opecod returns
			// false above.
			return true;
		}
		return false;
	}
	
	/**
	 * The gang status choices follow the inventory status filter: "ohne Inventuren" leaves the
	 * list empty, which disables the gang filter; "mit fertigen Inventuren" skips the first two
	 * entries; anything else, including null, offers all of them.
	 */
	private void initGangStatus(ContextAbiUebersicht context) {
		context.gangStatusValues = new ArrayList<String>();
		if (context.filterInventurStatus==null || !context.filterInventurStatus.equals("ohne Inventuren")) {
			int start = 0;
			if (context.filterInventurStatus!=null && context.filterInventurStatus.equals("mit fertigen Inventuren")) {
				start = 2;
			}
			for(int i=start; i<Const.gangStatus.length; i++) {
				context.gangStatusValues.add(Const.gangStatus[i]);
			}
		}
	}
	
	private void initStandortStatus(ContextAbiUebersicht context) {
		// With "ohne Inventuren" there are no room status choices, so initControls disables that
		// filter.
		if (context.filterInventurStatus != null && context.filterInventurStatus.equals("ohne Inventuren")) {
			context.raumStatusValues = new ArrayList<String>();
		} else {
			// Arrays.asList gives a fixed-size list backed by the constant array.
			context.raumStatusValues = Arrays.asList(Const.raumStatus);
		}
	}

	/**
	 * Initialisierung der RaumDaten vor der Anzeige im Dialog.
	 */
	private void initRaumDaten(ContextAbiUebersicht context)
	{
		if (context.raumDaten == null)
			context.raumDaten = new TreeSet<RaumDaten>();

		// Je RaumDaten eine Zeile, jede weitere Raumliste als eigene Folgezeile
		List<Object> modelData = new ArrayList<Object>();
		// A location with three room lists gives three rows: the RaumDaten itself, then lists two
		// and three. The first list is not added, because getDtaRaumListe reads it through the
		// RaumDaten row. A location without lists still gives one row.
		for (RaumDaten rd : context.raumDaten) {
			modelData.add(rd);
			boolean isFirst = true;
			for (DtaRaumListe rl : rd.getRaumListeValueSet()) {
				if (isFirst) {
					isFirst = false;
				} else {
					modelData.add(rl);
				}
			}
		}
		// The comparator orders the mixed rows in the model.
		context.model = new XmlTableModel<Object>(modelData, RaumDatenDialogComparator.getInstance());

		// Resets the state used by getBgColor: "" never matches a location, and starting from gray
		// makes the first location white.
		context.lastStandort = "";
		context.lastColor = context.bgGray;
	}
	
	private void resetRaumDaten(ContextAbiUebersicht context) {
		// context.raumDaten neu bestücken mit den Eigenschaften aus den Filterfelder
		if (context.jahreValues.size() > 0) {
			context.raumDaten = RaumDaten.createRaumDaten(
				DialogController.getInstance().cacheManager.get(AbiStammCache.class).getAll(dc.user.getManHH()).values(),
				context.filterJahr,
				context.filterZyklus,
				context.filterInventurleiter,
				context.filterInventurStatus,
				context.filterGangStatus,
				context.filterRaumStatus
			);
		} else {
			context.raumDaten = new TreeSet<RaumDaten>();
		}
		// The model must be rebuilt so the table shows the new raumDaten.
		initRaumDaten(context);
	}

	private void initControls(ContextAbiUebersicht context) {
		// Felder aktivieren / inaktivieren
		context.isJahrFilterEnabled = (context.jahreValues.size()>0);
		context.isZyklusFilterEnabled = (context.isJahrFilterEnabled && context.zyklusValues.size()>0);
		context.isInventurStatusFilterEnabled = context.isJahrFilterEnabled;
		context.isGangStatusFilterEnabled = context.isJahrFilterEnabled && context.gangStatusValues.size()>0;
		context.isRaumStatusFilterEnabled = context.isJahrFilterEnabled && context.raumStatusValues.size()>0;
		context.isInventurLeiterFilterEnabled = context.isJahrFilterEnabled && context.inventurLeiterValues.size()>0;
		// Printing is possible only when the filters returned at least one location.
		context.isDruckenEnabled = context.raumDaten.size()>0;
	}
	
	
	/**
	 * Anzahl Zeilen
	 * 
	 * @param raumDaten
	 * @return
	 */
	public int getRowLineCount(RaumDaten raumDaten) {
		// A location without room lists still takes one line.
		if (raumDaten.getRaumListeValueSet().size() == 0)
			return 1;
		return raumDaten.getRaumListeValueSet().size();
	}
	
	/**
	 * Wert je Zeile
	 * @param raumDaten
	 * @return
	 */
	public String getRowValue(RaumDaten raumDaten, Integer position, String wert) {
		// Position selects an entry of the location's room lists in set order. Position 0 also
		// serves the location columns, and these answer even when the set is empty. Any unknown
		// wert, or a position not below the set size, gives "".
		CacheManager cm = DialogController.getInstance().cacheManager;
		
		if (position == 0) {
			if (wert.equals("Gebaeude"))
				return raumDaten.getGebaeude();
			if (wert.equals("Etage"))
				return raumDaten.getEtage();
			if (wert.equals("Raum"))
				return raumDaten.getRaum();
		}
		if (raumDaten.getRaumListeValueSet().size() > position) {
			// The set is turned into an array on every call so entries can be read by position.
			DtaRaumListe[] raumDatenArray = (raumDaten.getRaumListeValueSet().toArray(new DtaRaumListe[0]));
			// Builds a dotted key such as inventory.gang.building, adding floor only when set and
			// room only when floor and room are both set.
			if (wert.equals("Key")) {
				StringBuffer result = new StringBuffer();
				result.append(raumDatenArray[position].pKey.gangkey.abikey.abinummer.toExternalString().trim());
				result.append(".");
				result.append(raumDatenArray[position].pKey.gangkey.gangnr.toExternalString().trim());
				result.append(".");
				result.append(raumDatenArray[position].pKey.gebaeude.toExternalString().trim());
				if (!raumDatenArray[position].pKey.etage.isContentEmpty()) {
					result.append(".");
					result.append(raumDatenArray[position].pKey.etage.toExternalString().trim());
					if (!raumDatenArray[position].pKey.raum.isContentEmpty()) {
						result.append(".");
						result.append(raumDatenArray[position].pKey.raum.toExternalString().trim());
					}
				}
				return result.toString();
			}
			if (position == 0) {
				if (wert.equals("Inventur"))
					return raumDatenArray[position].pKey.gangkey.abikey.abinummer.toExternalString();
				if (wert.equals("Zyklus"))
					return cm.get(AbiStammCache.class).get(raumDatenArray[position].pKey.gangkey.abikey).data.zyklus.getContent();
				if (wert.equals("Inventurleiter"))
					return cm.get(AbiStammCache.class).get(raumDatenArray[position].pKey.gangkey.abikey).data.inventurleiter.getContent();
				if (wert.equals("InventurStatus"))
					return Const.inventurStatus[cm.get(AbiStammCache.class).get(raumDatenArray[position].pKey.gangkey.abikey).data.status.getContent()];
			} else {
				if (wert.equals("Inventur")) {
					// On later positions the inventory columns stay blank when the inventory
					// number equals that of the previous entry, so repeated values print once.
					if (raumDatenArray[position].pKey.gangkey.abikey.abinummer.toExternalString().equals(raumDatenArray[position-1].pKey.gangkey.abikey.abinummer.toExternalString()))
						return "";
					return raumDatenArray[position].pKey.gangkey.abikey.abinummer.toExternalString();
				}
				if (wert.equals("Zyklus")) {
					if (raumDatenArray[position].pKey.gangkey.abikey.abinummer.toExternalString().equals(raumDatenArray[position-1].pKey.gangkey.abikey.abinummer.toExternalString()))
						return "";
					return cm.get(AbiStammCache.class).get(raumDatenArray[position].pKey.gangkey.abikey).data.zyklus.getContent();
				}
				if (wert.equals("Inventurleiter")) {
					if (raumDatenArray[position].pKey.gangkey.abikey.abinummer.toExternalString().equals(raumDatenArray[position-1].pKey.gangkey.abikey.abinummer.toExternalString()))
						return "";
					return cm.get(AbiStammCache.class).get(raumDatenArray[position].pKey.gangkey.abikey).data.inventurleiter.getContent();
				}
				if (wert.equals("InventurStatus")) {
					if (raumDatenArray[position].pKey.gangkey.abikey.abinummer.toExternalString().equals(raumDatenArray[position-1].pKey.gangkey.abikey.abinummer.toExternalString()))
						return "";
					return Const.inventurStatus[cm.get(AbiStammCache.class).get(raumDatenArray[position].pKey.gangkey.abikey).data.status.getContent()];
				}
			}
			if (wert.equals("Gang"))
				return raumDatenArray[position].pKey.gangkey.gangnr.toExternalString();
			if (wert.equals("GangStatus"))
				return Const.gangStatus[cm.get(GangCache.class).get(raumDatenArray[position].pKey.gangkey).data.status.getContent()];
			if (wert.equals("RaumStatus"))
				return Const.raumStatus[raumDatenArray[position].data.status.getContent()];
			if (wert.equals("Geraet")) {
				// Only this column checks the gang cache result for null and answers "" when it is
				// null.
				DtaGang dtaGang = dc.cacheManager.get(GangCache.class).get(raumDatenArray[position].pKey.gangkey);
				if (dtaGang != null) {
					return dtaGang.data.resourceid.getContent().trim();		
				}
				return "";
			}
		}
		return "";
	}
	
	
	/**
	 * Getter, um die Funktion mit dem Ausdruck in den Xml-Einträgen zu
	 * vereinheitlichen.
	 */
	public String getGebaeude(Object o) {
		// Follow-up DtaRaumListe rows return "" here, so the location appears only on its first
		// row.
		if (o instanceof RaumDaten) {
			return ((RaumDaten) o).getGebaeude();
		}
		return ("");
	}
	
	public String getEtage(Object o) {
		if (o instanceof RaumDaten) {
			return ((RaumDaten) o).getEtage();
		}
		return ("");
	}
	
	public String getRaum(Object o) {
		if (o instanceof RaumDaten) {
			return ((RaumDaten) o).getRaum();
		}
		return ("");
	}
	
	public String getInventur(Object o) {
		// Row values come from the first room list of a RaumDaten or from a DtaRaumListe row
		// itself; rows without a list show "".
		DtaRaumListe rl = getDtaRaumListe(o);
		if (rl == null)
			return "";
		return rl.pKey.gangkey.abikey.abinummer.toExternalString().trim();
	}
	
	public String getZyklus(Object o) {
		DtaRaumListe rl = getDtaRaumListe(o);
		if (rl == null)
			return "";
		return DialogController.getInstance().cacheManager.get(AbiStammCache.class).get(rl.pKey.gangkey.abikey).data.zyklus.getContent().trim();
	}
	
	public String getInventurLeiter(Object o) {
		DtaRaumListe rl = getDtaRaumListe(o);
		if (rl == null)
			return "";
		return DialogController.getInstance().cacheManager.get(AbiStammCache.class).get(rl.pKey.gangkey.abikey).data.inventurleiter.getContent().trim();
	}
	
	public String getInventurStatus(Object o) {
		DtaRaumListe rl = getDtaRaumListe(o);
		if (rl == null)
			return "";
		return Const.inventurStatus[DialogController.getInstance().cacheManager.get(AbiStammCache.class).get(rl.pKey.gangkey.abikey).data.status.getContent()];
	}
	
	public String getGang(Object o) {
		DtaRaumListe rl = getDtaRaumListe(o);
		if (rl == null)
			return "";
		return rl.pKey.gangkey.gangnr.toExternalString().trim();
	}
	
	public String getGangStatus(Object o) {
		DtaRaumListe rl = getDtaRaumListe(o);
		if (rl == null)
			return "";
		return Const.gangStatus[DialogController.getInstance().cacheManager.get(GangCache.class).get(rl.pKey.gangkey).data.status.getContent()];
	}
	
	public String getGeraet(Object o) {
		DtaRaumListe rl = getDtaRaumListe(o);
		if (rl == null)
			return "";
		DtaGang dtaGang = dc.cacheManager.get(GangCache.class).get(rl.pKey.gangkey);
		if (dtaGang != null) {
			return dtaGang.data.resourceid.getContent().trim();		
		}
		return "";
	}
	
	public String getStandortStatus(Object o) {
		DtaRaumListe rl = getDtaRaumListe(o);
		if (rl == null)
			return "";
		return Const.raumStatus[rl.data.status.getContent()];
	}

	/**
	 * Returns null for a RaumDaten without lists and for any other object type, which the callers
	 * show as "".
	 */
	private DtaRaumListe getDtaRaumListe(Object o) {
		if (o instanceof RaumDaten) {
			if (((RaumDaten) o).getRaumListeValueSet() == null || ((RaumDaten) o).getRaumListeValueSet().size() == 0)
				return null;
			return ((RaumDaten) o).getRaumListeValueSet().first();
		} else if (o instanceof DtaRaumListe) {
			return (DtaRaumListe) o;
		} else
			return null;
	}

	public Color getBgColor(ContextAbiUebersicht context, Object o)
	{
		// Only RaumDaten rows can switch the color; following DtaRaumListe rows keep lastColor, so
		// a location and its extra rows share one color and locations alternate white and gray.
		if (o instanceof RaumDaten) {
			RaumDaten rd = (RaumDaten) o;
			// The key joins building, floor and room; the color flips only when it differs from
			// the previous location.
			if (!context.lastStandort.equals(rd.getGebaeude() + rd.getEtage() + rd.getRaum())) {
				if (context.lastColor.equals(context.bgWhite))
					context.lastColor = context.bgGray;
				else
					context.lastColor = context.bgWhite;
				context.lastStandort = rd.getGebaeude() + rd.getEtage() + rd.getRaum();
			}
		}
		return context.lastColor;
	}

}
