/*
 * Builds and edits the category choice made before a filter run. On init it collects each category
 * that has a free field defined and keeps only those whose movement flag matches the filter. A
 * filter counts as a movement filter when its class name ends in Bewegung. The kept categories are
 * sorted by position, split into two display sets and all preselected. The dialog toggles entries
 * in selectedRubrikMap, any operation pops the context, and CtrlFilter reads the map on EXP.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.utils.comparator.RubrikComparator;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.springframework.stereotype.Component;

@Component
public class CtrlRubrikAuswahl extends SubCtrl {

	public CtrlRubrikAuswahl() {
		super(ContextRubrikAuswahl.class);
	}
	
	@Override
	public void onInitContext(String opecod, B2DialogContext oldcontext, B2DialogContext newContext) {
		if (newContext instanceof ContextRubrikAuswahl) {
			// The previous context must be a ContextXmlFilter; any other type fails the cast.
			boolean filterIsBewegung = ((ContextXmlFilter) oldcontext).filterCtrl.getFilter().getClass().getName().endsWith("Bewegung");
			ContextRubrikAuswahl contextRubrikauswahl = (ContextRubrikAuswahl) newContext;
			contextRubrikauswahl.rubrikList = dc.cacheManager.get(RubrikCache.class).getAll(dc.user.getManHH(), CacheFilterModes.EXTENDEDVIEW);
			
			// nur Rubriken eintragen, zu denen ein freies Feld definiert ist
			Set<DtaRubrik> sortedRubrikList = new TreeSet<>(new RubrikComparator("Position"));
			try {
				DtaInv dummyInv = new DtaInv();
				dummyInv.pKey.manHH.copyFrom(dc.user.getManHH());
				for (DtaFreeItem dtaFreeItem : FidMethods.getAllFreeItemsDef(DialogController.getInstance().user.getManHH(), CacheFilterModes.EXTENDEDVIEW).values()) {
					// Looks the category up by mandant, BucKr and category. If nothing is found,
					// it retries with BucKr 0000.
					DtaRubrik dtaRubrik = contextRubrikauswahl.rubrikList.get(dtaFreeItem.pKey.getMandant() + dtaFreeItem.pKey.getBucKr() + dtaFreeItem.data.rubrik.getContent());
					if (dtaRubrik == null) {
						dtaRubrik = contextRubrikauswahl.rubrikList.get(dtaFreeItem.pKey.getMandant() + "0000" + dtaFreeItem.data.rubrik.getContent());
					}
					// A category is kept only when its movement flag equals filterIsBewegung. The
					// TreeSet also drops entries that its comparator ranks equal.
					if (dtaRubrik != null &&
						(dtaRubrik.data.bewegung.getContent() && filterIsBewegung || (!dtaRubrik.data.bewegung.getContent() && !filterIsBewegung))) {
						sortedRubrikList.add(dtaRubrik);
					}
				}
			} catch (Exception e) {
				// onInitContext declares no checked exceptions, so the failure is logged and
				// rethrown unchecked.
				B2Protocol.getInstance().error(e);
				throw new RuntimeException(e);
			}
			
			// With no categories, a movement filter pops the context and throws an error. Any
			// other filter queues EXP at once.
			if (sortedRubrikList.size() == 0) {
				if (filterIsBewegung) {
					contextRubrikauswahl.getWindow().popContext();
					throw new RuntimeException("Keine Bewegungsdaten vorhanden.");
				}
				B2ActionQueue.getInstance().addAndExecute(new B2Action(contextRubrikauswahl, "EXP", null));
			}
			
			int i = 0;
			
			// Standard Rubriken belegen
			int splitIndex = 0;
			// More than five categories are split at half, rounded up. For example, 7 gives
			// splitIndex 4, so 4 go to the first set and 3 to the second. With five or fewer,
			// splitIndex stays 0 and all of them land in the second set.
			if (sortedRubrikList.size() > 5) {
				splitIndex = sortedRubrikList.size() / 2;
				if (sortedRubrikList.size() % 2 != 0) {
					splitIndex++;
				}
			}
			contextRubrikauswahl.selectedRubrikMap = new HashMap<>();
			contextRubrikauswahl.availableRubriken1 = new LinkedHashSet<>();
			contextRubrikauswahl.availableRubriken2 = new LinkedHashSet<>();
			// Every listed category starts selected, keyed by BucKr plus category content.
			for (DtaRubrik dtaRubrik: sortedRubrikList) {
				i++;
				if (i > splitIndex) {
					contextRubrikauswahl.availableRubriken2.add(dtaRubrik);
					contextRubrikauswahl.selectedRubrikMap.put(dtaRubrik.pKey.getBucKr() + dtaRubrik.pKey.rubrik.getContent(), dtaRubrik);
				}
				else {
					contextRubrikauswahl.availableRubriken1.add(dtaRubrik);
					contextRubrikauswahl.selectedRubrikMap.put(dtaRubrik.pKey.getBucKr() + dtaRubrik.pKey.rubrik.getContent(), dtaRubrik);
				}
			}
			
		}
	}

	@Override
	public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Exception {
	}
	
	/**
	 * Any operation marks the top context as not initialized and pops it through its window.
	 */
	@Override
	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
		B2DialogContext baseContext = contextStack.peek();
		
		if (opecod.equals("EXP")) {
			baseContext.setInitialized(false);
		}
		else {
			contextStack.peek().setInitialized(false);
		}
		baseContext.getWindow().popContext();
		return true;
	}
	
	/**
	 * A category counts as chosen while its BucKr-plus-category key is in selectedRubrikMap;
	 * setDruckRubrik adds or removes that key.
	 */
	public boolean isDruckRubrik(ContextRubrikAuswahl context, DtaRubrik dtaRubrik) {
		return context.selectedRubrikMap.get(dtaRubrik.pKey.getBucKr() + dtaRubrik.pKey.rubrik.getContent()) != null;
	}
	public void setDruckRubrik(ContextRubrikAuswahl context, DtaRubrik dtaRubrik, boolean value) {
		if (value) {
			context.selectedRubrikMap.put(dtaRubrik.pKey.getBucKr() + dtaRubrik.pKey.rubrik.getContent(), dtaRubrik);
		}
		else {
			context.selectedRubrikMap.remove(dtaRubrik.pKey.getBucKr() + dtaRubrik.pKey.rubrik.getContent());
		}
	}
	
	/**
	 * Returns the trimmed description, or ? for a null category.
	 */
	public String getRubrikBez(ContextRubrikAuswahl context, DtaRubrik dtaRubrik) {
		if (dtaRubrik!=null) {
			return dtaRubrik.data.bezeichnung.toString().trim();
		}
		else {
			return "?";
		}
	}
}
