package de.ixnovo.Kai.client.abiUebersicht;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.utils.comparator.DtaRaumListeComparator;
import de.ixnovo.Kai.utils.comparator.RaumDatenComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/*
 * Gebaeude-Etage-Raum-Kombination mit den zugeordneten DtaRaumListe-Elementen
 */
public class RaumDaten {

	private String gebaeude;
	private String etage;
	private String raum;

	private SortedSet<DtaRaumListe> raumListeValueSet = new TreeSet<DtaRaumListe>(DtaRaumListeComparator.getInstance());
	/**
	 * Filter indexes above the status range: the concrete statuses use 0..length-1, the special
	 * filters are appended after them.
	 */
	private static final int LAUFENDE_INVENTUREN = Const.inventurStatus.length + Const.INVENTUR_FILTER_STATI_MIT_LAUFENDEN_INVENTUREN;
	private static final int FERTIGE_INVENTUREN = Const.inventurStatus.length + Const.INVENTUR_FILTER_STATI_MIT_FERTIGEN_INVENTUREN;
	private static final int KEINE_INVENTUREN = Const.inventurStatus.length + Const.INVENTUR_FILTER_STATI_OHNE_INVENTUREN;
	/**
	 * creates RaumDaten and uses the given parameters as key elements.
	 * the RaumListe-Element will be added later with method addRaumListe()
	 * @param gebaeude
	 */
	public RaumDaten(String gebaeude) {
		this(gebaeude, "");
	}
	
	/**
	 * @param gebaeude
	 * @param etage
	 */
	public RaumDaten(String gebaeude, String etage) {
		this(gebaeude, etage, "");
	}
	/**
	 * @param gebaeude
	 * @param etage
	 * @param raum
	 */
	public RaumDaten(String gebaeude, String etage, String raum) {
		this.gebaeude = gebaeude;
		this.etage = etage;
		this.raum = raum;
	}
	
	public void addRaumListe(DtaRaumListe raumListe) {
		// The set is sorted by the comparator, so duplicates are decided by it and not by equals.
		if (!this.raumListeValueSet.contains(raumListe)) {
			this.raumListeValueSet.add(raumListe);
		}
	}
	
	/**
	 * @return the raumListeValueSet
	 */
	public SortedSet<DtaRaumListe> getRaumListeValueSet() {
		return raumListeValueSet;
	}

	/**
	 * @return the gebaeude
	 */
	public String getGebaeude() {
		return gebaeude;
	}

	/**
	 * @return the etage
	 */
	public String getEtage() {
		return etage;
	}

	/**
	 * @return the raum
	 */
	public String getRaum() {
		return raum;
	}

	/**
	 * erzeugt zu gegebenem DtaAbiStamm-SET 
	 * ein RaumDaten-SET, wobei alle vorhandenen Kombinationen
	 * Gebaeude-Etage-Raum gespeichert sind 
	 * und jeder dieser GEBAEUDE-ETAGE-RAUM-KOMBINATION das            
	 * DtaRaumListe-SET zugeordnet ist. 
	 * Anhand des DtaRaumListe-SET kann zwischen
	 * leeren und gefuellten Raeumen unterschieden werden              
	 * 
	 * @param abiStammValues Zu untersuchende Jahre
	 * @param filterJahr Jahr oder NULL oder leer wenn Filter nicht gesetzt
	 * @param filterZyklus Zyklus oder NULL oder leer wenn Filter nicht gesetzt
	 * @param filterInventurleiter Inventurleiter oder NULL oder leer wenn Filter nicht gesetzt
	 * @param filterInventurStatus Inventurstatus oder NULL oder leer wenn Filter nicht gesetzt
	 * @param filterGangStatus Gangstatus oder NULL oder leer wenn Filter nicht gesetzt
	 * @param filterRaumStatus Raumstatus oder NULL oder leer wenn Filter nicht gesetzt
	 * @return alle Raeume, welche die gesetzten Kriterien erfuellen
	 */
	public static SortedSet<RaumDaten> createRaumDaten(Collection<DtaAbiStamm> abiStammValues, String filterJahr,
			String filterZyklus, String filterInventurleiter, String filterInventurStatus, String filterGangStatus,
			String filterRaumStatus) {
		CacheManager cm = DialogController.getInstance().cacheManager;
		// Errechnen des Status-Index aus dem String (wenn kein Status vorhanden, dann wird -1 verwendet)
		int inventurStatus = -1;
		if (filterInventurStatus != null && filterInventurStatus.trim().length() > 0) {
			for (int i = 0; i < Const.inventurStatus.length; i++) {
				if (Const.inventurStatus[i].endsWith(filterInventurStatus)) {
					inventurStatus = i;
					break;
				}
			}
			// Runs after the suffix search, so an exact match in the special filter list overrides
			// any status found above.
			for (int i = 0; i < Const.INVENTUR_FILTER_STATI_LIST.size(); i++) {
				if (Const.INVENTUR_FILTER_STATI_LIST.get(i).equals(filterInventurStatus)) {
					inventurStatus = i + Const.inventurStatus.length;
					break;
				}
			}
			// This literal forces the running-inventories index even if it is missing from the
			// filter list.
			if (filterInventurStatus.equals("laufende Inventuren")) {
				inventurStatus = LAUFENDE_INVENTUREN;
			}
		}
		// Errechnen des Gang-Status-Index aus dem String (wenn kein Status vorhanden, dann wird -1 verwendet)
		int gangStatus = -1;
		if (filterGangStatus != null && filterGangStatus.trim().length() > 0) {			
			for (int i = 0; i < Const.gangStatus.length; i++) {
				if (Const.gangStatus[i].endsWith(filterGangStatus)) {
					gangStatus = i;
					break;
				}
			}
		}
		// Errechnen des Raum-Status-Index aus dem String (wenn kein Status vorhanden, dann wird -1 verwendet)
		int raumStatus = -1;
		if (filterRaumStatus != null && filterRaumStatus.trim().length() > 0) {			
			for (int i = 0; i < Const.raumStatus.length; i++) {
				if (Const.raumStatus[i].endsWith(filterRaumStatus)) {
					raumStatus = i;
					break;
				}
			}
		}
		// Mandant/Haushalt des Benutzers holen
		DtaMandantPKey manHH = DialogController.getInstance().user.getManHH();
		
		// hier werden die Rueckgabe-Elemente gespeichert
		SortedSet<RaumDaten> result = new TreeSet<RaumDaten>(RaumDatenComparator.getInstance());

		// alle Gebaeude dieses Mandanten holen
		Map<String, DtaGebaeude> gebaudeMap = cm.get(GebaeudeCache.class).getAll(manHH, CacheFilterModes.EXTENDEDVIEW);
		// alle Gebaeude durchlaufen
		for (DtaGebaeude dtaGebaeude : gebaudeMap.values()) {
			// alle Etagen durchlaufen
			Map<String, DtaEtage> etageMap = cm.get(EtageCache.class).getAll(dtaGebaeude.pKey, manHH.getBucKr());
			if (etageMap.size() == 0) {
				// Falls Gebaeude leer ist, wird es trotzdem hinzugefuegt
				result.add(new RaumDaten(dtaGebaeude.pKey.gebaeude.getContent()));
			} else {
				// Etagenweise durchgehen
				for (DtaEtage dtaEtage : etageMap.values()) {
					// alle Raeume durchlaufen
					Map<String, DtaRaum> raumMap = cm.get(RaumCache.class).getAll(dtaEtage.pKey, manHH.getBucKr());
					if (raumMap.size() == 0) {
						// Falls Etage leer ist, wird sie trotzdem hinzugefuegt
						result.add(new RaumDaten(dtaGebaeude.pKey.gebaeude.getContent(), dtaEtage.pKey.etage.getContent()));
					} else {
						// Raeume durchgehen und hinzufuegen...
						for (DtaRaum dtaRaum : raumMap.values()) {
							result.add(new RaumDaten(dtaGebaeude.pKey.gebaeude.getContent(), dtaEtage.pKey.etage.getContent(), dtaRaum.pKey.raum.getContent()));
						}
					}
				}
			}
		}
		// nun werden alle Jahre, Zyklen, Inventurleiter, Status durchlaufen
		for (DtaAbiStamm dtaAbiStamm : abiStammValues) {
			// An inventory is skipped as soon as one set filter does not match. The year is taken
			// from the first four characters of the abinummer, so a shorter number throws.
			if (
				   // wenn Jahr gesetzt ist, muss es mit Key uebereinstimmen
				   ((filterJahr != null && filterJahr.trim().length() > 0) && !dtaAbiStamm.pKey.abinummer.getContent().substring(0, 4).trim().equals(filterJahr) ) ||
				   // wenn die Zyklen gesetzt sind, muessen sie uebereinstimmen
				   (filterZyklus != null && filterZyklus.trim().length() > 0) && !dtaAbiStamm.data.zyklus.getContent().trim().equals(filterZyklus.trim()) ||
				   // wenn der Inventurleiter gesetzt ist, muss er uebereinstimmen
				   (filterInventurleiter != null && filterInventurleiter.trim().length() > 0) && !dtaAbiStamm.data.inventurleiter.getContent().trim().equals(filterInventurleiter.trim()) ||
				   // wenn der Status gesetzt ist, muss er genau gleich sein 
				   (inventurStatus >= 0 && inventurStatus < Const.inventurStatus.length) && dtaAbiStamm.data.status.getContent() != inventurStatus ||
				   // wenn NUR laufende Inventuren angezeigt werden sollen, nur Stati 1 bis 3 beruecksichtigen
				   (inventurStatus == LAUFENDE_INVENTUREN) && (dtaAbiStamm.data.status.getContent() <1 || dtaAbiStamm.data.status.getContent() > 3) ||
				   // wenn NUR bereits fertige Inventuren angezeigt werden sollen, nur Stati ab 4 beruecksichtigen
				   (inventurStatus == FERTIGE_INVENTUREN) && dtaAbiStamm.data.status.getContent() < 4
				  ) {
				// nicht passende Inventuren ueberspringen
				continue;
			}
			Map<String, DtaGang> gangMap = cm.get(GangCache.class).getAll(dtaAbiStamm.pKey);
			for (DtaGang dtaGang : gangMap.values()) {
				if (gangStatus >= 0 && gangStatus != dtaGang.data.status.getContent()) {
					// wenn der Status nicht gleich dem gesetzten ist, Schleife ueberspringen
					continue;
				}
				// The set holds only rooms known from the master data, so a room list for a
				// deleted room finds no exact entry.
				Map<String, DtaRaumListe> raumListeMap = cm.get(RaumListeCache.class).getAll(KeyConverter.getRaumListeSKey(dtaGang.pKey, 0));
				for (DtaRaumListe dtaRaumListe : raumListeMap.values()) {
					if (raumStatus >= 0 && raumStatus != dtaRaumListe.data.status.getContent()) {
						// wenn der Status nicht gleich dem gesetzten ist, Schleife ueberspringen
						continue;
					}
					// Gebaeude-Etage-Raum der aktuellen RaumListe holen
					String gebaeude = dtaRaumListe.pKey.gebaeude.toExternalString();
					String etage = dtaRaumListe.pKey.etage.toExternalString();
					String raum = dtaRaumListe.pKey.raum.toExternalString();
					
					// das dazu passende RaumDaten-Element holen
					Set<RaumDaten> raumDaten = getRaumDaten(result, gebaeude, etage, raum);

					// If a parent floor or building still exists, the room list is only logged and
					// not attached anywhere. If nothing at all matches, the empty set makes the
					// loop below do nothing.
					if (raumDaten.size() == 0) {
						// passender Raum nicht gefunden (z.B. aus Stammdaten geloescht):
						// uebergeordnete Ebenen pruefen
						raumDaten = getRaumDaten(result, gebaeude, etage, "");
						if (raumDaten.size() == 0) {
							raumDaten = getRaumDaten(result, gebaeude, "", "");
						}
						if (raumDaten.size() > 0) {
							// Standort nur protokollieren, RaumListe wird nicht zugeordnet
							B2Protocol.protocol(0, "Standort nicht mehr vorhanden:" + gebaeude + "-" + etage + "-" + raum);
							continue;
						}
					}
					for (RaumDaten actRaumDaten : raumDaten) {
						actRaumDaten.addRaumListe(dtaRaumListe);
					}
				}
			}
		}
		// Raeume entfernen, die nicht zum gesetzten Filter passen:
		// bei "ohne Inventuren" alle Raeume mit Raumlisten, sonst bei gesetztem Status-Filter alle Raeume ohne Raumlisten
		List<RaumDaten> removeValues = new ArrayList<RaumDaten>();
		for (RaumDaten actRaumDaten : result) {
			// For "ohne Inventuren" only rooms without room lists stay. Rooms with lists fall
			// through to the next check as well, which is harmless because it needs an empty set.
			if (inventurStatus == KEINE_INVENTUREN) {
				if (actRaumDaten.raumListeValueSet.size() == 0 ) {
					continue;
				} else {
					removeValues.add(actRaumDaten);
				}
			}
			// A set status filter drops every empty location, including the building-only and
			// floor-only entries added above.
			if (actRaumDaten.raumListeValueSet.size() == 0 && 
					(inventurStatus != -1 || gangStatus != -1 || raumStatus != -1)) {
				removeValues.add(actRaumDaten);
			}
		}
		// Removal happens after the loop because removing while iterating the TreeSet would throw
		// ConcurrentModificationException.
		for (RaumDaten removValue : removeValues) {
			result.remove(removValue);
		}
		return result;
	}

	/**
	 * liest alle RaumDaten-Elemente aus dem gegebenen RaumDaten-Set anhand
	 * der gegebenen GEBAEUDE-ETAGE-RAUM-Strings.
	 * Ist raum leer, wird nur nach GEBAEUDE-ETAGE gesucht,
	 * sind raum und etage leer, wird nur nach GEBAEUDE gesucht.
	 * @param raumValueSet
	 * @param gebaude
	 * @param etage
	 * @param raum
	 * @return
	 */
	private static Set<RaumDaten> getRaumDaten(SortedSet<RaumDaten> raumValueSet, String gebaude, String etage, String raum) {
		RaumDaten startRaum;
		RaumDaten endeRaum;
		if (raum.trim().length()>0) {
			// nach etage und raum suchen
			startRaum = new RaumDaten(gebaude, etage, raum);
			// Appending "\0" gives the smallest string greater than the key, so subSet covers
			// entries whose last key part equals it. With an empty raum this covers every room of
			// a floor or building.
			endeRaum = new RaumDaten(gebaude, etage, raum + "\0");
		} else if (etage.trim().length()>0) {
			// nach etage durchsuchen (raum ist kein Kriterium)
			startRaum = new RaumDaten(gebaude, etage);
			endeRaum  = new RaumDaten(gebaude, etage + "\0");
		} else
			// nach gebaeude durchsuchen (etage und raum sind kein Kriterium)
		{
			startRaum = new RaumDaten(gebaude);
			endeRaum  = new RaumDaten(gebaude + "\0");
		}
		// Returns a live view of the result set, so entries found through it are the same objects
		// stored in the result.
		return raumValueSet.subSet(startRaum, endeRaum);
	}
	
}
