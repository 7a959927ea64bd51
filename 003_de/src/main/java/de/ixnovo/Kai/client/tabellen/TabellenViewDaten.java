/*
 * Builds a lazily loaded tree of table-key rows for a dialog. Each node wraps its own copy of a
 * table record, takes its deepest filled key level as the active key, and derives the column spans
 * and field name from that level. getNextGroups fetches children from the shared TabellenCache on
 * first demand and reloads them when the cache version or filter modes change. Children that have
 * vanished are marked invalid. Each ancestor's expansion flag decides visibility, refresh prunes
 * the tree to rows matching a filter text, and add and remove walk the tree by the key-prefix
 * strings from getCompareString.
 */
package de.ixnovo.Kai.client.tabellen;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.TabellenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.Kai.data.DtaTabellenSKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Diese Klasse dient der Darstellung der Schlüssel, bzw. Daten der Tabelle.
 */
public class TabellenViewDaten 
{
	/**
	 * Private copy made in the constructor; setKey, setDaten and the active key all change this
	 * copy, not the record that was passed in.
	 */
	private DtaTabellen									dtaTabellen;
	private TabellenViewDaten							parent;
	/**
	 * Active key: always the same object as one of dtaTabellen.pKey.key1..key6, so setKey writes
	 * into this node's record.
	 */
	private B2DataElementKeyItem				key;
	/**
	 * Children sorted by TabellenViewDatenComparator; null means not loaded yet, and refresh sets
	 * it back to null to force a reload from the cache.
	 */
	private Set<TabellenViewDaten> 				nextGroup;
	/**
	 * true - Unterelemente aufgeklappt
	 */
	private boolean showNextGroup = false;
	private String feldName;
	private B2DataElementStringItem editDaten;
	
	/**
	 * Zuletzt verwendete Filtermodi
	 */
	private List<CacheFilterModes> cacheFilterModesList = new ArrayList<CacheFilterModes>();
	
	/**
	 * Set to false when a reload drops this node from its parent, so isVisible hides it even if
	 * something still holds a reference to it.
	 */
	private boolean isValid = true;
	/**
	 * Key and data spans always add up to 20; each deeper key level moves four columns from data
	 * to key, except the last level.
	 */
	private int keyColumnSpan = 0;
	private int dataColumnSpan = 0;
	private ArrayList<String> feldnamen;
	private boolean isStammdatenDialog;
	private boolean isExport;
	private DialogController dc;
  private TabellenCache tabellenCache;
	/**
	 * Cache version seen at the last getNextGroups call; a different value in the cache triggers a
	 * reload of the children.
	 */
	private int cacheVersion = 0;
	private boolean isDruck = false;
	/**
	 * Filter of the previous refresh, needed to notice that a filter was cleared and the pruned
	 * children must be reloaded.
	 */
	private String oldFilter;
	
	/**
	 * Shared by every instance; filled when the class is loaded and never changed after that.
	 */
	private static final ArrayList<String> DEFAULT_FIELDNAMES = new ArrayList<String>(List.of(
			"Tabelle", "Schl\u00fcssel 1", "Schl\u00fcssel 2", "Schl\u00fcssel 3", "Schl\u00fcssel 4",
			"Schl\u00fcssel 5"));
	
	public TabellenViewDaten(
	    ArrayList<String> feldnamen
	  , boolean isStammdatenDialog
	  , boolean isDruck
	  , boolean isExport 
	  , DtaTabellen dtaTabellen
	  , TabellenViewDaten parent)
	{
	  // The cache is taken from the global DialogController, so a node must be constructed after
	  // that controller and its cache manager exist.
	  dc = DialogController.getInstance();
		tabellenCache = dc.cacheManager.get(TabellenCache.class);
		this.isDruck = isDruck;
		this.feldnamen = feldnamen;
		this.isStammdatenDialog = isStammdatenDialog;
		this.isExport = isExport;
		if (this.feldnamen == null) {
			this.feldnamen = DEFAULT_FIELDNAMES;
		}
		
		this.parent = parent;
		
		this.dtaTabellen = (DtaTabellen) dtaTabellen.clone();
		
		// Picks the last filled key before the first empty one; for example key1 "A", key2 "B",
		// key3 empty gives key2. If key2 is empty, key1 is chosen even when it is empty too.
		if (this.dtaTabellen.pKey.key2.isContentEmpty()) {
			setAktiveKey(this.dtaTabellen.pKey.key1);
		} else if (!this.dtaTabellen.pKey.key2.isContentEmpty()
				    && this.dtaTabellen.pKey.key3.isContentEmpty()) {
			setAktiveKey(this.dtaTabellen.pKey.key2);
		} else if (!this.dtaTabellen.pKey.key3.isContentEmpty()
						&& this.dtaTabellen.pKey.key4.isContentEmpty()) {
			setAktiveKey(this.dtaTabellen.pKey.key3);
		} else if (!this.dtaTabellen.pKey.key4.isContentEmpty()
						&& this.dtaTabellen.pKey.key5.isContentEmpty()) {
			setAktiveKey(this.dtaTabellen.pKey.key4);
		} else if (!this.dtaTabellen.pKey.key5.isContentEmpty()
						&& this.dtaTabellen.pKey.key6.isContentEmpty()) {
			setAktiveKey(this.dtaTabellen.pKey.key5);
		} else {
			setAktiveKey(this.dtaTabellen.pKey.key6);
		}
	}

	public B2DataElementKeyItem getKey() {
		return key;
	}
	
	/**
	 * Visible only when this node and every ancestor are valid and every ancestor is expanded; for
	 * example one collapsed grandparent hides the whole subtree.
	 */
	public boolean isVisible() {
		if (parent != null) {
			return parent.showNextGroup && parent.isVisible() && isValid;
		}
		return isValid;
	}
	
	/**
	 * Makes the first empty key the active one, which is the next level a new entry would fill; if
	 * all six keys are filled, the active key is left unchanged.
	 */
	public void setEditKeyAktive()
	{
		if (dtaTabellen.pKey.key1.isContentEmpty())
			setAktiveKey(dtaTabellen.pKey.key1);
		else if (dtaTabellen.pKey.key2.isContentEmpty())
			setAktiveKey(dtaTabellen.pKey.key2);
		else if (dtaTabellen.pKey.key3.isContentEmpty())
			setAktiveKey(dtaTabellen.pKey.key3);
		else if (dtaTabellen.pKey.key4.isContentEmpty())
			setAktiveKey(dtaTabellen.pKey.key4);
		else if (dtaTabellen.pKey.key5.isContentEmpty())
			setAktiveKey(dtaTabellen.pKey.key5);
		else if (dtaTabellen.pKey.key6.isContentEmpty())
			setAktiveKey(dtaTabellen.pKey.key6);
	}
	
	/**
	 * Maps position 0..5 to key1..key6 and returns null for any other position; a null Integer
	 * throws NullPointerException when it is unboxed for the switch.
	 */
	public B2DataElementKeyItem getKeyText(Integer position){
		switch (position) {
		case 0: return dtaTabellen.pKey.key1;
		case 1: return dtaTabellen.pKey.key2;
		case 2: return dtaTabellen.pKey.key3;
		case 3: return dtaTabellen.pKey.key4;
		case 4: return dtaTabellen.pKey.key5;
		case 5: return dtaTabellen.pKey.key6;
		default: return null;
		}
	}
	
	
	public void setKey(B2DataElementKeyItem key) {
		this.key.copyFrom(key);
	}

	/**
	 * A branch is also taken when the field-name list has exactly that many entries, so a list of
	 * n names caps the level at n. For example, with two names and key3 active, the second branch
	 * gives spans 5/15 and the second name. A key that belongs to no slot throws.
	 */
	private void setAktiveKey(B2DataElementKeyItem key) {
		if (dtaTabellen.pKey.key1 == key || feldnamen.size() == 1) {
			keyColumnSpan = 1;
			dataColumnSpan = 19;
			feldName = feldnamen.get(0);
		} else if (dtaTabellen.pKey.key2 == key || feldnamen.size() == 2) {
			keyColumnSpan = 5;
			dataColumnSpan = 15;
			feldName = feldnamen.get(1);
		} else if (dtaTabellen.pKey.key3 == key || feldnamen.size() == 3) {
			keyColumnSpan = 9;
			dataColumnSpan = 11;
			feldName = feldnamen.get(2);
		} else if (dtaTabellen.pKey.key4 == key || feldnamen.size() == 4) {
			keyColumnSpan = 13;
			dataColumnSpan = 7;
			feldName = feldnamen.get(3);
		} else if (dtaTabellen.pKey.key5 == key || feldnamen.size() == 5) {
			keyColumnSpan = 17;
			dataColumnSpan = 3;
			feldName = feldnamen.get(4);
		} else if (dtaTabellen.pKey.key6 == key || feldnamen.size() == 6) {
			keyColumnSpan = 19;
			dataColumnSpan = 1;
			feldName = feldnamen.get(5);
		} else {
			throw new RuntimeException("Schl\u00fcssel ist nicht aus dem richtigen Objekt!");
		}
		this.key = key;
	}

	public B2DataElementStringItem getDaten() {
		return dtaTabellen.data.daten;
	}
	
	public void setDaten(B2DataElementStringItem value) {
	  dtaTabellen.data.daten.copyFrom(value);
	}
	
	/**
	 * Lazily clones the stored data, so edits stay separate until setDaten copies them back.
	 */
	public B2DataElementStringItem getEditDaten() {
		if (editDaten == null) {
			editDaten = (B2DataElementStringItem) dtaTabellen.data.daten.clone();
		}
		return editDaten;
	}
	
	/**
	 * A null value discards the edit copy, so the next getEditDaten clones fresh data. A non-null
	 * value is copied into the existing copy, which getEditDaten must have created first.
	 */
	public void setEditDaten(B2DataElementStringItem value) {
		if (value == null) {
			editDaten = null;
		} else
			editDaten.copyFrom(value);
	}

	public boolean isShowNextGroup() {
		return showNextGroup;
	}
	public void setShowNextGroup(boolean showNextGroup) {
		this.showNextGroup = showNextGroup;
	}
	
	/**
	 * True when the whole subtree is expanded: a node without children counts as expanded. The
	 * call goes through getNextGroups, so it may load children from the cache.
	 */
	public boolean isShowAll(List<CacheFilterModes> cacheFilterModesList) {
		if (!isChildsExists(cacheFilterModesList)) {
			return true;
		}
		if (!isShowNextGroup()) {
			return false;
		}
		
		for (TabellenViewDaten viewDaten : getNextGroups(cacheFilterModesList)) {
			if (!viewDaten.isShowAll(cacheFilterModesList)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Only nodes with a non-empty compare string change their own flag. The recursion still
	 * reaches every loaded child, and it loads children where none were loaded.
	 */
	public void setShowAll(List<CacheFilterModes> cacheFilterModesList, Boolean value) {
		if (getCompareString().length() > 0) {
			setShowNextGroup(value);
		}
		for (TabellenViewDaten viewDaten : getNextGroups(cacheFilterModesList)) {
			viewDaten.setShowAll(cacheFilterModesList, value);
		}
	}
	
	/**
	 * A non-blank filter refreshes the subtree with the trimmed filter and returns the pruned
	 * children. Without a filter, a collapsed node yields an empty set and an expanded one yields
	 * its loaded children.
	 */
	public Set<TabellenViewDaten> getNextVisibleGroups(List<CacheFilterModes> cacheFilterModesList, String filter) {
		if (filter != null && filter.trim().length() > 0) {
			refresh(cacheFilterModesList, filter.trim());
			return nextGroup;
		}
		
		Set<TabellenViewDaten> result = null;
		if (!isShowNextGroup())
			result = new TreeSet<TabellenViewDaten>(TabellenViewDatenComparator.getInstance());
		else
			result = getNextGroups(cacheFilterModesList);
		return result;
	}
	
	public void refresh(List<CacheFilterModes> cacheFilterModesList, String filter) {
		// A non-blank filter expands this node and discards its children, so filtering always
		// starts from the full cache content.
		if (filter != null && filter.trim().length() > 0) {
			setShowNextGroup(true);
			nextGroup = null;
		}
		
		// Clearing a filter also discards the children, because the earlier filter run removed
		// entries from them.
		if ((filter == null || filter.trim().length() == 0) && oldFilter != null && oldFilter.trim().length() > 0) {
			nextGroup = null;
		}

		oldFilter = filter;
		
		// Iterates over a copy, because entries are removed from nextGroup inside the loop and a
		// TreeSet must not change while it is iterated.
		TreeSet<TabellenViewDaten> values = new TreeSet<TabellenViewDaten>(TabellenViewDatenComparator.getInstance());
		values.addAll(getNextVisibleGroups(cacheFilterModesList, null));
		
		for (TabellenViewDaten actValue : values) {
			// The child is refreshed first, so its nextGroup is already pruned before the test
			// below decides whether to keep it.
			actValue.refresh(cacheFilterModesList, filter);
			
			if (filter != null && filter.trim().length() > 0) {
				// A child is dropped only when it has no remaining children and neither its data
				// nor its key contains the filter, ignoring case; for example filter "ab" keeps a
				// child with key "XAB1".
				if ((actValue.nextGroup == null || actValue.nextGroup.isEmpty()) 
						&& actValue.getDaten().toString().toUpperCase().indexOf(filter.toUpperCase()) < 0
						&& actValue.getKey().toString().toUpperCase().indexOf(filter.toUpperCase()) < 0) {
					nextGroup.remove(actValue);
				}
			}
		}
	}

	private DtaTabellenSKey getTabellenSKey(DtaTabellenPKey dtaTabellenPKey) {
	    DtaTabellenSKey dtaTabellenSKey = new DtaTabellenSKey();
	    dtaTabellenSKey.copyFrom(dtaTabellen.pKey);
	    // The master-data dialog, when not printing, asks the cache to include entries with empty
	    // default values; every other use asks for the normal mode.
	    if (isStammdatenDialog && !isDruck) {
	      dtaTabellenSKey.filtermodus = DtaTabellenSKey.FILTER_MODUS_MIT_LEEREN_DEFAULT_WERTEN;
	    } else {
	      dtaTabellenSKey.filtermodus = DtaTabellenSKey.FILTER_MODUS_NORMAL;
	    }
	    return dtaTabellenSKey;
	  }

	  /**
	   * Prüft ob es Unterelemente gibt, wenn nicht,
	   * muss man hier auch keine Plusicon darstellen.
	   * @param cacheFilterModesList Filtermodi für den Cache
	   * @return Menge mit allen nächsten Elementen.
	   */
	  public Set<TabellenViewDaten> getNextGroups(List<CacheFilterModes> cacheFilterModesList) {
	    // First load: a node whose key6 is filled is at the deepest level and gets an empty child
	    // set.
	    if (nextGroup == null) {
	      nextGroup = new TreeSet<TabellenViewDaten>(TabellenViewDatenComparator.getInstance());
	      if (this.dtaTabellen.pKey.key6.isContentEmpty()) {
	        DtaTabellenSKey tabellenSKey = getTabellenSKey(this.dtaTabellen.pKey);
	        // The map from the cache is cast to TreeMap and cloned, so the loop does not depend on
	        // later changes to the cache's map.
	        Map<String, DtaTabellen> tabMap = (Map) ((TreeMap) tabellenCache.getAll(tabellenSKey, dc.user.getBucKreisString(), cacheFilterModesList)).clone();
	        for (Map.Entry<String, DtaTabellen> entry : tabMap.entrySet()) {
	        		// Skips entries whose key1 is listed in Const.TABELLE_KEY1_NAMES, unless this
	        		// is the master-data dialog or an export; an export keeps every entry.
	        		if (!isStammdatenDialog && Const.TABELLE_KEY1_NAMES.containsKey(entry.getValue().pKey.key1.getContent().trim())
		        		|| isExport)
	        			if (!isExport)
	        				continue;
	          nextGroup.add(new TabellenViewDaten(feldnamen, isStammdatenDialog, isDruck, isExport, entry.getValue(), this));
	        }
	      }
	    } else if (cacheVersion != tabellenCache.getCacheVersion() 
	    		|| !this.cacheFilterModesList.containsAll(cacheFilterModesList) 
	    		|| cacheFilterModesList.size() != this.cacheFilterModesList.size()) {
	      if (this.dtaTabellen.pKey.key6.isContentEmpty()) {
		      // Vor dem Holen der Daten muss erstmal geschaut werden,
		      // ob jede Tabelle noch im Cache vorhanden ist.
		      List<TabellenViewDaten> removeValues = new ArrayList<TabellenViewDaten>();
		      for (TabellenViewDaten actValue : nextGroup) {
	  				DtaTabellen dtaTabellen = tabellenCache.get(actValue.getDtaTabellen().pKey);
	  				if (dtaTabellen == null) {
	  					removeValues.add(actValue);
	  					continue;
	  				}
	  				if (!dtaTabellen.pKey.isContentEqual(actValue.getDtaTabellen().pKey)) {
	  					removeValues.add(actValue);
	  					continue;
	  				}
	  				// Without EXTENDEDVIEW, a child is also dropped when its district differs from
	  				// the user's and Methods.checkHaushaltIsInherit does not allow it.
	  				if (!cacheFilterModesList.contains(CacheFilterModes.EXTENDEDVIEW)
	  		          && !DialogController.getInstance().user.getBucKreisString().equals(dtaTabellen.getBucKr())
	  		          && !Methods.checkHaushaltIsInherit(DialogController.getInstance().user.getBucKreisString(), dtaTabellen.getBucKr())) {
	  					removeValues.add(actValue);
		        }
		      }
		      for (TabellenViewDaten actValue : removeValues) {
		        actValue.isValid = false;
		        nextGroup.remove(actValue);
		      }
	
		      // Jetzt die Daten holen und hinzufügen.
		      DtaTabellenSKey tabellenSKey = getTabellenSKey(this.dtaTabellen.pKey);
		      Map<String, DtaTabellen> tabMap = (Map) ((TreeMap) tabellenCache.getAll(tabellenSKey, dc.user.getBucKreisString(), cacheFilterModesList)).clone();
		      for (Map.Entry<String, DtaTabellen> entry : tabMap.entrySet()) {
		      	if (!isStammdatenDialog && !isExport
		      			&& Const.TABELLE_KEY1_NAMES.containsKey(entry.getValue().pKey.key1.getContent().trim())) {
		      		continue;
		      	}
		          // TreeSet.add keeps an existing element that the comparator finds equal, so
		          // children that survived keep their expansion state and subtrees.
		          nextGroup.add(new TabellenViewDaten(feldnamen, isStammdatenDialog, isDruck, isExport, entry.getValue(), this));
		      }
		      this.cacheFilterModesList.clear();
		      this.cacheFilterModesList.addAll(cacheFilterModesList);
	      }
	    }
	    // Stored on every call, including the first load and nodes at the deepest level.
	    cacheVersion = tabellenCache.getCacheVersion();
	    return nextGroup;
	  }

	/**
	 * @return the dtaTabellen
	 */
	public DtaTabellen getDtaTabellen() {
		return dtaTabellen;
	}

	public String getFeldName() {
		return feldName;
	}
	
	/**
	 * Descends into the first child whose compare string is a prefix of the new entry's, so child
	 * "AB" takes entry "AB01". Otherwise the entry goes into this node's set, which is created if
	 * needed, and this node is expanded. The entry's parent field is not changed.
	 */
	public void add(TabellenViewDaten daten) {
		String key1 = daten.getCompareString();
		if (nextGroup != null) {
			for (TabellenViewDaten tabellenViewDaten : nextGroup) {
				String key2 = tabellenViewDaten.getCompareString();
				if (key1.startsWith(key2)) {
					tabellenViewDaten.add(daten);
					return;
				}
			}
			nextGroup.add(daten);
			setShowNextGroup(true);
		}
		else {
			nextGroup = new TreeSet<TabellenViewDaten>(TabellenViewDatenComparator.getInstance());
			nextGroup.add(daten);
			setShowNextGroup(true);
		}
	}
	
	/**
	 * Concatenates key contents from key1 onward and stops at the first empty key; key1 "A", key2
	 * "B", key3 empty, key4 "D" gives "AB".
	 */
	public String getCompareString() {
		StringBuffer result = new StringBuffer();
		result.append(dtaTabellen.pKey.key1.getContent());
		if (!dtaTabellen.pKey.key2.isContentEmpty()) {
			result.append(dtaTabellen.pKey.key2.getContent());
			if (!dtaTabellen.pKey.key3.isContentEmpty()) {
				result.append(dtaTabellen.pKey.key3.getContent());
				if (!dtaTabellen.pKey.key4.isContentEmpty() && !dtaTabellen.pKey.key4.isContentEmpty()) {
					result.append(dtaTabellen.pKey.key4.getContent());
					if (!dtaTabellen.pKey.key5.isContentEmpty()) {
						result.append(dtaTabellen.pKey.key5.getContent());
						if (!dtaTabellen.pKey.key6.isContentEmpty()) {
							result.append(dtaTabellen.pKey.key6.getContent());
						}
					}
				}
			}
		}
		return result.toString();
	}
	
	/**
	 * Loads the children if needed, so even this check may query the cache.
	 */
	public boolean isChildsExists(List<CacheFilterModes> cacheFilterModesList) {
		return getNextGroups(cacheFilterModesList).size() != 0; 
	}
	
	public String getButtonText() {
		return showNextGroup ? "-" : "+";
	}
	
	/**
	 * Stops at the first child whose compare string equals or prefixes the entry's: an equal
	 * string removes the entry from this set through the comparator, and a prefix recurses.
	 * Nothing happens when the children were never loaded.
	 */
	public void remove(TabellenViewDaten daten) {
		String key1 = daten.getCompareString();
		if (nextGroup != null) {
			for (TabellenViewDaten tabellenViewDaten : nextGroup) {
				String key2 = tabellenViewDaten.getCompareString();
				if (key2.equals(key1)) {
					nextGroup.remove(daten);
					return;
				}
				else if (key1.startsWith(key2)){
					tabellenViewDaten.remove(daten);
					return;
				}
			}
		}
	}
	
	/**
	 * Shows the record's district only when it differs from the logged-in user's; the user's own
	 * district gives an empty string.
	 */
	public String getHaushalt() {
		if (!dtaTabellen.pKey.manHH.haushalt.getContent().equals(DialogController.getInstance().user.getBucKreisString())) {
			return dtaTabellen.pKey.manHH.haushalt.getContent();
		}
		else {
			return "";
		}
	}
	
	/**
	 * Same comparison as getHaushalt: rows from another district get the italic style.
	 */
	public String getStyle() {
		if (!dtaTabellen.pKey.manHH.haushalt.getContent().equals(DialogController.getInstance().user.getBucKreisString())) {
			return "tableItalic";
		}
		else {
			return "table";
		}		
	}

	public int getKeyColumnSpan() {
		return keyColumnSpan;
	}
	
	public int getDataColumnSpan() {
		return dataColumnSpan;
	}
	
	/**
	 * Level of the active key inside the field-name list; with duplicate names the first match is
	 * returned.
	 */
	public int getKeyIndex() {
		return feldnamen.indexOf(feldName);
	}
}
