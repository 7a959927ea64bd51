/*
 * Lays out the printed count list or count-result list for one inventory walk, one section per
 * room with its location, column header and one block per item. preparePrint drives the whole job:
 * it loads the inventory master record and the free-field definitions, builds the reusable header
 * elements once, then walks the room list. With sorting on it walks the rooms four times, one pass
 * per item category, and ends the page after each pass. peInvData, peStandort and the header
 * elements are shared: each build method re-initializes its element and fills it, and the caller
 * prints it right away. The control number is filled in during the walk and shown on the cover
 * page. buildDeckblatt reads abiStamm, which only preparePrint sets, so preparePrint must run
 * first.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.pojo.AbiGang;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Ergebnisliste;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.Hisdetail;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.InventarTmp;
import de.ixnovo.Kai.pojo.Raumliste;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.pojo.Standort2;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Zaehlliste;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ZaehllisteMode;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.spring.PojoHelper;

import java.awt.Font;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Print layout for a walk (AbiGang); the base class takes the walk as selectedItem and does page
 * handling through printPe and seiteEnde.
 */
public class LayoutZaehlliste extends BaseLayoutDef<AbiGang> {
	/**
	 * Holds the control number shown on the cover; preparePrint resets it to "0" and overwrites it
	 * for each room with the service value.
	 */
	private B2InfoContainer kontrollzahl;

	// Metadaten Inventar
	private int[] colsHist = { 20 * 20, 33*20, 6*20, 10, 33*20 };			// Aufteilung Spalten Änderungen
	/**
	 * Location block: column 1 holds labels, column 3 the location codes, and column 5
	 * descriptions cut to one line of 1160 units.
	 */
	private B2PaperElement peStandort = new B2PaperElement(this, new int[] { 10, 300, 90, 200, 90, 1150, 10 });
	/**
	 * These initializers run after the super(...) call in the constructor, so they see whatever
	 * the base constructor stored in col.
	 */
	private B2PaperElement peInvKopf = new B2PaperElement(this, col);
	/**
	 * Change-history header and rows use colsHist: field label in column 1, "alt:"/"neu:" in
	 * column 2 and the values in column 4.
	 */
	private B2PaperElement peHistdKopf = new B2PaperElement(this, colsHist);
	private B2PaperElement peInvData = new B2PaperElement(this, col);
	/**
	 * Carries only the item number of an entry whose changes follow, set as a level-1 header while
	 * the history prints.
	 */
	private B2PaperElement peInvDataFortsetzung = new B2PaperElement(this, col);


	/**
	 * Appends a blank entry sheet after each room's items; this applies only when the room has
	 * items.
	 */
	private final boolean withEmptyPages;
	/**
	 * Skips loading count entries, so every room on a count list prints only a blank sheet.
	 */
	private final boolean onlyEmptyPages;
	private final boolean withHistory;
	private final boolean mitPlatzBemerkungen;
	/**
	 * Splits each room into four passes (new, changed, unchanged, not found) and labels each pass
	 * in the location block.
	 */
	private final boolean sortiert;
	private final boolean mitBeschreibung;
	private AbiStamm abiStamm;

	public LayoutZaehlliste(ServiceProvider serviceProvider, User user, Buchungskreis buckr, AbiGang selectedItem,
							boolean withEmptyPages, boolean onlyEmtyPages, boolean withHistory, boolean mitPlatzBemerkungen, boolean sortiert, boolean mitBeschreibung, ProgressListener listener) throws ServiceException {
		// Layout columns: odd indices 1 to 11 hold content (number, description 650 wide,
		// quantity, unit, count or status, condition) and the 10-unit entries between them are
		// gaps.
		super(serviceProvider, user, buckr, selectedItem, false, false, listener, new int[] { 10, 19*20, 10, 650, 10, 6*20, 10, 6*20, 10, 7*20, 10, 370, 10 }
		);

		this.withEmptyPages = withEmptyPages;
		this.onlyEmptyPages = onlyEmtyPages;
		this.withHistory = withHistory;
		this.mitPlatzBemerkungen = mitPlatzBemerkungen;
		this.sortiert = sortiert;
		this.mitBeschreibung = mitBeschreibung;

		fortsKey1Label = "Fortsetzung";
		fortsKey2Label = null;
		// Walk status 2 or higher means counting is done, so the printout is a result list instead
		// of a blank count list.
		title = selectedItem.getStatus() >= 2 ? "Zählergebnisliste" : "Zählliste";
		subtitle = "Inventur-Nr. " + selectedItem.getAbinummer() + " / Gang-Nr. " + selectedItem.getGangnr();
		footerTitle = null;
	}

	@Override
	public void preparePrint() throws Exception {
		// Reset before each print run so a previous run's number does not stay on the cover.
		kontrollzahl = new B2InfoContainer("0");
		super.preparePrint();
		// Needed before the header builders because buildInvKopf decides on the Status column from
		// the master record's status.
		abiStamm = serviceProvider.getInventurService().getInventur(user, buckr, selectedItem.getAbinummer());

		// einige wiederkehrende Layoutelemente einmalig aufbauen
		buildInvKopf();
		buildHistKopf();

		// Keys are "Haupttyp|Untertyp|Name"; if the same key occurs twice, the first definition is
		// kept, and the TreeMap orders keys as strings.
		Map<String, FreifeldDef> ffdMap = serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, true).stream()
				.collect(Collectors.toMap(
						k -> k.getHaupttyp() + "|" + k.getUntertyp() + "|" +  k.getName(),
						v -> v,
						(k1, k2) -> k1,
						TreeMap::new
				));

		List<Raumliste> raumListe = serviceProvider.getInventurService().getRaumList(user, selectedItem);

		// Progress total counts each room once per pass, for example 5 rooms sorted gives 20
		// steps; rooms skipped below still count, so the count reaches the total.
		int totalRecordCount = raumListe.size() * (sortiert ? 4 : 1);
		int count = 0;

		// Without sorting there is one pass and every entry prints in it; with sorting actStatus
		// runs 0 to 3.
		for(int actStatus=0;actStatus<(sortiert ? 4 : 1);actStatus++) {

			for (Raumliste rl : raumListe) {
				if(listener != null) listener.onProgress("Druckaufbereitung", ++count, totalRecordCount );
				// A result list leaves out rooms whose status is below 3.
				if(selectedItem.getStatus() >= 2 && rl.getStatus() < 3)
					continue;
				// in einen Raum gehen

				buildStandort(rl, actStatus);

				// Kopf aufbauen
				peKopf.initialize();
				// Room header is the location block followed by the column header, stacked
				// vertically.
				peKopf.put(0, peStandort);
				peKopf.down(peStandort.getHeight());
				peKopf.put(0, peInvKopf);
				peKopf.down(peInvKopf.getHeight());
				// The footer is shown only around the measuring call; item blocks print with it
				// hidden until the room list is done.
				hideFuss = false;
				printPe(null); // wird nicht gedruckt, aber die Maße führen zu den folgenden Kommandos
				hideFuss = true;

				// Inventory status below 4 prints from the per-room count entries; from 4 on it
				// prints from the confirmed result list.
				if (abiStamm.getStatus() < 4) {
					List<Zaehlliste> zlList = null;
					if(!onlyEmptyPages) {
						// Mode A loads entries for counting and mode X loads them with count
						// results; the mode follows the walk status.
						if (selectedItem.getStatus() < 2) {
							// Zählliste
							zlList = serviceProvider.getInventurService().getZaehlList(user, rl, ZaehllisteMode.A);
						} else {
							zlList = serviceProvider.getInventurService().getZaehlList(user, rl, ZaehllisteMode.X);
						}
					}
					// An empty or missing list falls to the else branch, which prints a blank
					// sheet only on a count list.
					if (zlList != null && zlList.size() != 0) {
						for (Zaehlliste zl : zlList) {
							// This local buckr is the entry's own client and accounting area and
							// shadows the field for the rest of the loop body.
							Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, zl.getMandant(), zl.getBuckr());
							InventarTmp inv = getInventar(buckr, zl);
							InventarTmp invTmp = getInventarTmp(buckr, zl);
							// Changes are only computed when both the master record and the
							// temporary record exist; otherwise there is no history for the entry.
							List<Hisdetail> aenderungen = inv != null && invTmp != null ? serviceProvider.getInventurService().getInventarTmpDiff(user, inv, invTmp) : null;

							// With a non-null count each entry passes exactly one filter: new
							// entries go in pass 0 whatever their count; other entries go in pass
							// 3 with count 0, in pass 1 with changes, otherwise in pass 2.
							if(sortiert) {
								if(actStatus == 0) { // zu Beginn die neuen, danach einfügen
									if(zl.getNeu() == null || zl.getNeu()==false)
										continue;
								}
								else if(actStatus == 1) { // danach die geänderten
									if(!((zl.getNeu() == null || zl.getNeu()==false) && aenderungen != null && aenderungen.size() > 0 && zl.getIstmenge().signum() != 0))
										continue;
								}
								else if(actStatus == 2) { // danach die unveränderten
									if(!((zl.getNeu() == null || zl.getNeu()==false) && (aenderungen == null || aenderungen.size() == 0) && zl.getIstmenge().signum() != 0))
										continue;
								}
								else if(actStatus == 3) { // zum Schluß die nicht gefundenen
									if(!((zl.getNeu() == null || zl.getNeu() == false) && zl.getIstmenge().signum() == 0))
										continue;
								}
							}

							buildInvData(inv, zl, rl);
							printPe(peInvData);

							// History is printed only for entries actually counted, so not-found
							// items never show changes.
							if (withHistory && zl.getIstmenge().signum() != 0) {
								if (aenderungen != null && aenderungen.size() > 0) {
									// Fortsetzung
									peSeite.down(-1*40);
									peInvDataFortsetzung.initialize();
									peInvDataFortsetzung.put(1, 1, 10, zl.getNummer(), 2);
									peInvDataFortsetzung.down(40);
									// The level headers carry the item number and the change
									// header for this entry's history and are cleared again after
									// it.
									peLevel1Kopf.initialize();
									peLevel1Kopf.put(0, peInvDataFortsetzung);
									peLevel2Kopf.initialize();
									peLevel2Kopf.put(0, peHistdKopf);
									// Orders changes by field name, then by running number, so
									// several changes to one field appear together in sequence.
									aenderungen.sort((v1,v2) -> {
										int result = v1.getFeldname().compareTo(v2.getFeldname());
										if(result == 0)
											result = v1.getLfdnr()-v2.getLfdnr();
										return result;
									});
									printPe(peHistdKopf);
									for (Hisdetail hisdetail : aenderungen) {
										B2PaperElement peHistd = new B2PaperElement(this, colsHist);
										String feldBez=null;

										// Field names starting with "#" are free fields; the name
										// is taken from the original value after the "#", so it
										// keeps its case.
										String feldName = hisdetail.getFeldname().toUpperCase();
										if(feldName.startsWith("#")) {
											feldName = hisdetail.getFeldname().substring(1);
											// Lookup goes from specific to general: main type plus
											// subtype, then a definition with empty subtype, then
											// one with empty main and subtype.
											FreifeldDef ffd = ffdMap.get(invTmp.getHaupttyp() + "|" +  invTmp.getUntertyp() + "|" +  feldName);
											if(ffd == null) ffd = ffdMap.get(invTmp.getHaupttyp() + "||" +  feldName);
											if(ffd == null) ffd = ffdMap.get("||" +  feldName);
											if(ffd==null) {
												feldBez = hisdetail.getFeldname();
											}
											else {
												feldBez = ffd.getBezeichnung();
												// A leading and a trailing "*" in the free-field
												// label are removed before printing.
												if(feldBez.startsWith("*")) feldBez = feldBez.substring(1);
												if(feldBez.endsWith("*")) feldBez = feldBez.substring(0, feldBez.length()-1);
											}
										}
										else {
											// Ordinary fields get their label from the mapping
											// keyed by the upper-case name.
											feldBez = Methods.hisFieldNameMappings.get(feldName.toUpperCase());
										}
										// If no label is found, the field name itself is printed
										// (upper-case for ordinary fields, without "#" for free
										// fields).
										if(feldBez==null) feldBez = feldName;
										String [] feldBezW = B2Utils.getWrappedString2(feldBez, 500, getFont(10));
										String [] altW = hisdetail.getOldvalue() == null ? new String[0] : B2Utils.getWrappedString2(hisdetail.getOldvalue(), B2Convert.sum(colsHist, 4, 1), getFont(10));
										String [] neuW = hisdetail.getNewvalue() == null ? new String[0] : B2Utils.getWrappedString2(hisdetail.getNewvalue(), B2Convert.sum(colsHist, 4, 1), getFont(10));
										// Rows = max(label lines, old lines + new lines): old
										// values fill the first rows and new values follow.
										// Example: 1 label line, 2 old lines, 1 new line gives 3
										// rows; row 0 shows "alt:" with old[0], row 1 shows
										// old[1], row 2 (i == altW.length) shows "neu:" with
										// new[0].
										for(int i=0; i<Math.max(feldBezW.length, altW.length+ neuW.length); i++) {
											String alt;
											String neu ="";
											if(i < altW.length)
												alt = altW[i];
											else {
												alt = "";
												neu = i-altW.length < neuW.length ? neuW[i-altW.length] : "";
											}
											feldBez = i < feldBezW.length ? feldBezW[i] : "";

											// Rows where both halves are blank are skipped, and
											// only the first printed row moves down by 5 instead
											// of 29.
											if(alt.trim().length()>0 || neu.trim().length()>0) {
												if(i!=0) peHistd.down(29);
												else peHistd.down(5);
												peHistd.put(1, 1, 10, feldBez, 0);
												if(alt.trim().length()>0) {
													if(i==0) peHistd.put(2, 1, 10, "alt:", 1);
													peHistd.put(4, 1, 10, alt, 0);
													if(neu.trim().length()>0) peHistd.down(29);
												}
												if(neu.trim().length()>0) {
													// With no old value altW.length is 0, so "neu:"
													// appears on row 0.
													if(i==altW.length) peHistd.put(2, 1, 10, "neu:", 1);
													peHistd.put(4, 1, 10, neu, 0);
												}
											}
										}
										// Ends each change with a gap and a 10-point blank line so
										// the next change starts below it.
										peHistd.down(40);
										peHistd.put(0, 1, 10, "", 0);
										printPe(peHistd);
									}
								}
								// Cleared whether or not changes were printed, so the next entry
								// never inherits this entry's headers.
								peLevel1Kopf.initialize();
								peLevel2Kopf.initialize();
							}
							// mit oder ohne Historie

							peSeite.down(50);
						} // für alle Zählerlistenelemente, die für einen Raum vorgesehen sind
						// The blank sheet follows the room's items and is printed once per pass.
						if (withEmptyPages) {
							buildInvLeerSeite();
							printPe(peInvData);
						}
					} else if (selectedItem.getStatus() < 2) {
						// in einen leeren Raum gehen: ein Datenfeld ausgeben

						buildInvLeerSeite();
						// An empty room on a count list still gets a blank entry sheet; on a
						// result list this branch prints nothing for it.
						printPe(peInvData);
					}
				} else {
					// zählen ist freigegeben, Daten wurden eingelesen
					boolean bFound = false;
					// Only rooms marked finished are matched against the result list; the list is
					// loaded again for each such room.
					if (rl.getStatus() == Const.RAUM_STATUS_FERTIG) {
						// Bestaetigt: betrachte Ergebnisliste
						List<Ergebnisliste> ergebnisList = serviceProvider.getInventurService()
								.getErgebnisList(user, selectedItem);
						for (Ergebnisliste el : ergebnisList) {
							// A result row belongs to the room when all three location levels are
							// equal; every matching row prints its own block.
							if (rl.getStandort1().equals(el.getStandort1())
									&& rl.getStandort2().equals(el.getStandort2())
									&& rl.getStandort3().equals(el.getStandort3())) {
								bFound = true;
								buildInvData(el, rl);
								printPe(peInvData);
							}
						}
					}
					// No matching row, or a room not finished, prints a status block instead:
					// either "no goods" or why the room was not recorded.
					if (!bFound) {
						buildInvData(null, rl);
						printPe(peInvData);
					}
				}
				// Below inventory status 3 the control number is fetched only for a finished walk
				// (status 2 or higher); from status 3 on it is always fetched, and each room
				// overwrites it with the same call.
				if (abiStamm.getStatus() < 3) {
					// Kontrollzahl nur bei abgeschlossenem Gang ermitteln
					if (selectedItem.getStatus() >= 2) {
						String kz = serviceProvider.getInventurService().getKontrollzahl(user, selectedItem);
						kontrollzahl.setString(kz);
					}
				} else {
					String kz = serviceProvider.getInventurService().getKontrollzahl(user, selectedItem);
					kontrollzahl.setString(kz);
				}
			}
			// Raumliste durch: Fuß ausgeben
			hideFuss = false;
			// Footer and page end after each pass, so with sorting each of the four categories
			// ends its own page.
			seiteEnde();
		}
	}

	/**
	 * Loads the master record for the entry's number and turns it into an InventarTmp by a JSON
	 * round trip; returns null when no master record exists.
	 */
	private InventarTmp getInventar(Buchungskreis buckr, Zaehlliste zl) throws Exception {
		InventarTmp result = null;

		Inventar inv = serviceProvider.getInventarService().getInventar(user, buckr.getMandant(), buckr.getBuckr(), zl.getNummer());
		if(inv != null) {
			// das original-Inventar ist noch vorhanden
			inv.setId(null);
			result = PojoHelper.json2pojo(InventarTmp.class, PojoHelper.pojo2json(inv));
		}

		return result;
	}

	/**
	 * Loads the temporary record for the count entry; the buckr parameter is not passed on.
	 */
	private InventarTmp getInventarTmp(Buchungskreis buckr, Zaehlliste zl) throws Exception {
		return serviceProvider.getInventurService().getInventarTmpByZl(user, zl);
	}


	/**
	 * Formats a date range as "from - to"; a missing end leaves "from -", a missing start leaves
	 * "- to", and both missing give just "-".
	 */
	private String getZeitraum(Timestamp von, Timestamp bis) {
		StringBuilder sb = new StringBuilder();
		if(von!=null) sb.append(Const.SDF_ddMMyyyy.format(von)).append(" ");
		sb.append("-");
		if(bis!=null) sb.append(" ").append(Const.SDF_ddMMyyyy.format(bis));
		return sb.toString();
	}

	@Override
	public B2PaperElement buildDeckblatt() {
		// Cover page with a label column at index 1 and a value column at index 3.
		B2PaperElement peDeckblatt=new B2PaperElement(this, new int [] { 10, 300, 100, 100, 10, 450, 40, 830, 10 });
		peDeckblatt.initialize();

		peDeckblatt.down(10*21);
		peDeckblatt.put(1, 1, 14, "Bezeichnung ", 0);
		peDeckblatt.put(3, 1, 15, abiStamm.getBezeichnung(), 0);
		peDeckblatt.down(4*20);
		peDeckblatt.put(1, 1, 14, "Inventur-Zeitraum", 0);
		peDeckblatt.put(3, 1, 15, getZeitraum(abiStamm.getDatumstart(), abiStamm.getDatumende()), 0);
		peDeckblatt.down(4*20);
		peDeckblatt.put(1, 1, 14, "Gang-Zeitraum", 0);
		peDeckblatt.put(3, 1, 15, getZeitraum(selectedItem.getDatumstart(), selectedItem.getDatumende()), 0);

		peDeckblatt.down(10*20);
		peDeckblatt.put(1, 1, 14, "Inventurleiter", 0);
		peDeckblatt.put(3, 1, 15, selectedItem.getInventurleiter(), 0);
		peDeckblatt.down(4*20);
		peDeckblatt.put(1, 1, 14, "Ansager", 0);
		peDeckblatt.put(3, 1, 15, selectedItem.getAnsager(), 0);
		peDeckblatt.down(4*20);
		peDeckblatt.put(1, 1, 14, "Aufschreiber", 0);
		peDeckblatt.put(3, 1, 15, selectedItem.getAufschreiber(), 0);
		peDeckblatt.down(4*20);
		peDeckblatt.put(1, 1, 14, "Kontrolleur", 0);
		peDeckblatt.put(3, 1, 15, selectedItem.getKontrolleur(), 0);
		// Control number, statuses and remark only appear once the walk status is 2 or higher.
		if(selectedItem.getStatus() >= 2) {
			peDeckblatt.down(4*20);
			peDeckblatt.put(1, 1, 14, "Kontrollzahl", 0);
			// Passes a container built from kontrollzahl rather than a fixed string.
			peDeckblatt.put(3, 1, 15, new B2InfoContainer(kontrollzahl), 0, 0);
			if(selectedItem.getStatus() >= 2) {
				peDeckblatt.down(4*20);
				peDeckblatt.put(1, 1, 14, "Inventurstatus", 0);
				// The status arrays are indexed directly by the status values, so those values
				// must be valid indices.
				peDeckblatt.put(3, 1, 15, Const.inventurStatus[abiStamm.getStatus()], 0);
				peDeckblatt.down(4*20);
				peDeckblatt.put(1, 1, 14, "Status Gang", 0);
				peDeckblatt.put(3, 1, 15, Const.gangStatus[selectedItem.getStatus()], 0);
				peDeckblatt.down(4*20);
				peDeckblatt.put(1, 1, 14, "Bemerkung", 0);
				peDeckblatt.put(3, 1, 15, selectedItem.getBemerkung(), 0);
			}
		}

		// Leerzeile
		peDeckblatt.put(0, 1, 10, "", 0);

		// Fuß mit Trennelementen
		B2PaperElement peFussSeite1 = new B2PaperElement(this,
				new int[] { 10, 10*20, 1*20, 395, 50, 395, 50, 395, 50, 395, 10 }
		);
		peFussSeite1.initialize();
		peFussSeite1.put(1, 1, 12, "Datum", 0);
		peFussSeite1.put(3, 1, 12, "Ansager", 0);
		peFussSeite1.put(5, 1, 12, "Aufschreiber", 0);
		peFussSeite1.put(7, 1, 12, "Kontrolleur", 0);
		peFussSeite1.put(9, 1, 12, "Inventurleiter", 0);
		peFussSeite1.down(6*20);
		peFussSeite1.putHLine(1, 1, 2);
		peFussSeite1.putHLine(3, 1, 2);
		peFussSeite1.putHLine(5, 1, 2);
		peFussSeite1.putHLine(7, 1, 2);
		peFussSeite1.putHLine(9, 1, 2);
		peFussSeite1.down(2*20);

		if(selectedItem.getAnsager() != null) {
			// Each name is cut to its first wrapped line of 395 units, with "..." as the marker
			// passed to the wrapper.
			peFussSeite1.put(3, 1, 12, B2Utils.getWrappedString(selectedItem.getAnsager(), 395, getFont(12), "...")[0], 0);
		}
		if(selectedItem.getAufschreiber() != null) {
			peFussSeite1.put(5, 1, 12, B2Utils.getWrappedString(selectedItem.getAufschreiber(), 395, getFont(12), "...")[0], 0);
		}
		if(selectedItem.getKontrolleur() != null) {
			peFussSeite1.put(7, 1, 12, B2Utils.getWrappedString(selectedItem.getKontrolleur(), 395, getFont(12), "...")[0], 0);
		}
		if(selectedItem.getInventurleiter() != null) {
			peFussSeite1.put(9, 1, 12, B2Utils.getWrappedString(selectedItem.getInventurleiter(), 395, getFont(12), "...")[0], 0);
		}
		// Moves far down so the signature footer sits near the bottom of the cover page.
		peDeckblatt.down(73*20);
		peDeckblatt.put(0, peFussSeite1);
		return peDeckblatt;
	}

	@Override
	protected void buildFuss(String title) {
		// Footer for later pages: same layout as the cover footer but with three roles and no
		// inventory manager, and columns 467 wide.
		B2PaperElement peFussSeiteN = new B2PaperElement(this,
				new int[] { 10, 300, 3*20, 467, 3*20, 467, 3*20, 467, 10 }
		);
		peFussSeiteN.initialize();
		peFussSeiteN.put(1, 1, 12, "Datum", 0);
		peFussSeiteN.put(3, 1, 12, "Ansager", 0);
		peFussSeiteN.put(5, 1, 12, "Aufschreiber", 0);
		peFussSeiteN.put(7, 1, 12, "Kontrolleur", 0);
		peFussSeiteN.down(6*20);
		peFussSeiteN.putHLine(1, 1, 2);
		peFussSeiteN.putHLine(3, 1, 2);
		peFussSeiteN.putHLine(5, 1, 2);
		peFussSeiteN.putHLine(7, 1, 2);
		peFussSeiteN.down(2*20);
		if(selectedItem.getAnsager() != null) {
			peFussSeiteN.put(3, 1, 12, B2Utils.getWrappedString(selectedItem.getAnsager(), 467, getFont(12), "...")[0], 0);
		}
		if(selectedItem.getAufschreiber() != null) {
			peFussSeiteN.put(5, 1, 12, B2Utils.getWrappedString(selectedItem.getAufschreiber(), 467, getFont(12), "...")[0], 0);
		}
		if(selectedItem.getKontrolleur() != null) {
			peFussSeiteN.put(7, 1, 12, B2Utils.getWrappedString(selectedItem.getKontrolleur(), 467, getFont(12), "...")[0], 0);
		}
		// Leerzeile
		peFussSeiteN.put(0, 1, 10, "", 0);
		// The footer is added to the inherited peFuss rather than returned.
		peFuss.put(0, peFussSeiteN);

	}

	/**
	 * Standortdaten aufbereiten
	 * @param rl
	 * @param status
	 * @throws Exception
	 */
	private void buildStandort(Raumliste rl, int status) throws Exception {
		// Levels are nested: level 2 is looked up only if level 1 exists and level 3 only if level
		// 2 exists, and a blank code stops the chain.
		peStandort.initialize();
		if(rl.getStandort1()!=null) {
			Standort1 s1 = serviceProvider.getStandortService().getStandort1(user, buckr, rl.getStandort1());
			if(s1 != null) {
				peStandort.down(20);
				peStandort.put(1, 1, 12, "Standort:", 0);
				peStandort.put(3, 1, 13, s1.getStandort1(), 0);
				peStandort.put(5, 1, 13, B2Utils.getWrappedString(s1.getBezeichnung(), 1160, getFont(13), "...")[0], 0);
				if(rl.getStandort2()!=null && !rl.getStandort2().isBlank()) {
					Standort2 s2 = serviceProvider.getStandortService().getStandort2(user, buckr, rl.getStandort1(), rl.getStandort2());
					if(s2 != null) {
						peStandort.down(50);
						peStandort.put(3, 1, 13, s2.getStandort2(), 0);
						peStandort.put(5, 1, 13, B2Utils.getWrappedString(s2.getBezeichnung(), 1160, getFont(13), "...")[0], 0);
						if(rl.getStandort3() != null && !rl.getStandort3().isBlank()) {
							Standort3 s3 = serviceProvider.getStandortService().getStandort3(user, buckr, rl.getStandort1(), rl.getStandort2(), rl.getStandort3());
							if(s3 != null) {
								peStandort.down(50);
								peStandort.put(3, 1, 13, s3.getStandort3(), 0);
								peStandort.put(5, 1, 13, B2Utils.getWrappedString(s3.getBezeichnung(), 1160, getFont(13), "...")[0], 0);
							}
						}
					}
				}
				// After the location lines the position is set to 180 before the status and remark
				// lines follow.
				peStandort.setPosition(180);
			}
		}

		// The pass label matches the filters in preparePrint: 0 new, 1 changed, 2 found
		// (unchanged), 3 not found.
		if(sortiert) {
			peStandort.put(1, 1, 12, "Status:", 0);
			if(status == 0)
				peStandort.put(3, 1, 13, "Neue Inventare", 0);
			if(status == 1)
				peStandort.put(3, 1, 13, "geänderte Inventare", 0);
			if(status == 2)
				peStandort.put(3, 1, 13, "gefundene Inventare", 0);
			if(status == 3)
				peStandort.put(3, 1, 13, "nicht gefundene Inventare", 0);
			peStandort.down(60);
		}

		peStandort.put(1, 1, 12, "Bemerkung:", 0);
		if(rl.getBemerkung() != null && !rl.getBemerkung().isBlank()) {
			// Runs of whitespace, including line breaks, collapse to one space before wrapping to
			// 1400 units in the italic 10-point font (code 1032).
			String [] zeilen = B2Utils.getWrappedString2(rl.getBemerkung().replaceAll("[\\s\\s]+", " "), 1400, getFont(1032));
			for(int i=0; i<zeilen.length;i++) {
				if(zeilen[i].trim().length()>0) {
					peStandort.put(3, 3, 1032, zeilen[i].trim(), 0);
					peStandort.down(40);
				}
			}
			// Undoes the advance after the last remark line so the gap before the rule stays the
			// same.
			peStandort.down(-1*40);
		}
		peStandort.down(50);
		peStandort.putHLine(0, 7, 3);
		peStandort.put(0, 1, 10, "", 0);

	}

	/**
	 * Spaltenbezeichnungen
	 */
	private void buildInvKopf() throws Exception {

		peInvKopf.initialize();
		peInvKopf.down(60);

		peInvKopf.put(1, 1, 12, "Inventar-Nr", 0);

		// The description column heading says whether the description line is included.
		if(mitBeschreibung)
			peInvKopf.put(3, 1, 12, "Bezeich./Beschreib./Bemerkung", 0);
		else
			peInvKopf.put(3, 1, 12, "Bezeichnung / Bemerkung", 0);

		peInvKopf.put(5, 1, 12, "Anzahl", 1);
		peInvKopf.put(7, 1, 12, "Einheit", 0);

		// A count list has columns for the tally and condition; a result list instead has a Status
		// column, and only while the inventory status is below 4.
		if(selectedItem.getStatus() < 2) {
			peInvKopf.put(9, 1, 12, "gezählt", 0);
			peInvKopf.put(11, 1, 12, "Zustand", 0);

			peInvKopf.down(20);
			peInvKopf.putHLine(1, 12, 3);
		} else {
			if(abiStamm.getStatus() < 4) {
				peInvKopf.put(9, 3, 12, "Status", 0);
			}
			peInvKopf.down(20);
			peInvKopf.putHLine(1, 12, 3);
		}
		peInvKopf.down(60);


		// Leerzeile
		peInvKopf.put(0, 1, 10, "", 0);

	}

	/**
	 * Builds the "Änderungen" heading with Feld/Inhalt labels and a rule above the history rows.
	 */
	private void buildHistKopf() throws Exception {
		peHistdKopf.initialize();
		peHistdKopf.put(1, 1, 12, "Änderungen", 0);
		peHistdKopf.down(2*20);
		peHistdKopf.put(1, 1, 10, "Feld", 0);
		peHistdKopf.put(2, 1, 10, "Inhalt", 1);
		peHistdKopf.down(10);
		B2PaperElement strich = new B2PaperElement(this, colsHist);
		strich.initialize();
		// The rule is drawn one unit above the current position, and the element then moves back
		// down.
		strich.down(-1);
		strich.putHLine(1, 4, 1);
		strich.down(1);
		peHistdKopf.put(0,  strich);
		peHistdKopf.down(2*20);
		peHistdKopf.put(0, 1, 10, "", 0);
	}
	/**
	 * Inventardaten
	 * @param inventar
	 * @param zl
	 * @param rl
	 * @throws Exception
	 */
	private void buildInvData(InventarTmp inventar, Zaehlliste zl, Raumliste rl) throws Exception {
		// Builds one item block from a count entry; a null entry prints "keine Inventurgüter
		// vorhanden".
		peInvData.initialize();

		if(zl != null) {
			// Numbers starting with a backslash print without barcode and number; the block only
			// moves down the same 30 units so the layout stays aligned.
			if (!zl.getNummer().startsWith("\\")) {
				// Barcode in the 22-point barcode font (code 1122), with the number wrapped in
				// "*"; the plain number is centred below it.
				peInvData.put(1, 1, 1122,
						"*" + zl.getNummer() + "*", 0);
				peInvData.down(30);
				peInvData.put(1, 1, 10, zl.getNummer(), 2);
			} else {
				peInvData.down(30);
			}

			peInvData.setPosition(-1*30); // auf Oberkante, aber es muss nach 30 noch eine 10er Schrift untergebracht werden
			// Description wraps to col[3], the 650-unit description column, one line per 40 units.
			String [] zeilen = B2Utils.getWrappedString2(zl.getBezeichnung().replaceAll("[\\s\\s]+", " "), col[3], getFont(12));
			for(int i=0; i<zeilen.length;i++) {
				peInvData.put(3, 1, 13, zeilen[i].trim(), 0);
				peInvData.down(40);
			}

			// Count list: quantity, unit and two blank lines (tally and condition) go at fixed
			// offset 30 from the top, and the saved position lets later lines continue below the
			// description.
			if(selectedItem.getStatus() < 2) {
				int pos = peInvData.currentY;
				peInvData.setPosition(30); // Abstand von 30 zum Anfang bei der Sollmenge und Strich zum Zählen
				peInvData.put(5, 1, 13, Const.DF_MENGE.format(zl.getSollmenge()), 1);
				peInvData.put(7, 1, 13, zl.getEinheit(), 0);
				peInvData.putHLine(9, 1, 3);
				peInvData.putHLine(11, 1, 3);

				peInvData.setPosition(pos);

				if (zl.getFremdschluessel() != null && !zl.getFremdschluessel().isBlank()) {
					peInvData.put(3, 1, 10, "Fremdschlüssel: " + zl.getFremdschluessel(), 0);
					peInvData.down(45);
				}

				// Only count lists print the description; result blocks below skip it.
				if(mitBeschreibung) {
					// The description is read from the master record; without a master record
					// it prints as empty.
					zeilen = B2Utils.getWrappedString2(Optional.ofNullable(inventar).map(InventarTmp::getBeschreib).orElse("").replaceAll("[\\s\\s]+", " "), col[3], getFont(10));
					for (int j = 0; j < zeilen.length; j++) {
						peInvData.put(3, 1, 10, zeilen[j].trim(), 0);
						peInvData.down(40);
					}
				}

				// Three ruled remark lines, with the "Bemerkung" label centred next to the middle
				// line.
				if(mitPlatzBemerkungen) {
					for (int j = 0; j < 3; j++) {
						if (j == 1)
							peInvData.put(1, 1, 12, "Bemerkung", 2); // mittig Bemerkung
						peInvData.putHLine(3, 1, 3);
						peInvData.down(50);
					}
					peInvData.put(0, 1, 10, "", 0); // mit 10er Schrift abschließen
				}
			} else {
				// Result list: counted quantity, unit and a status text sit at the top of the
				// block.
				peInvData.setPosition(-1*30);
				peInvData.put(5, 1, 13, Const.DF_MENGE.format(zl.getIstmenge()), 1);
				peInvData.put(7, 1, 13, zl.getEinheit(), 0);
				// A missing or zero count means not found; the other cases are checked in this
				// order: new, found at its planned location, found here but planned elsewhere,
				// planned here but found elsewhere.
				if(zl.getIstmenge()!=null && zl.getIstmenge().signum() != 0) {
					if(zl.getNeu() != null && zl.getNeu()) {
						peInvData.put(9, 3, 13, "neu", 0);
					} else if(zl.getSollstandort1().equals(zl.getIststandort1()) && zl.getSollstandort2().equals(zl.getIststandort2()) && zl.getSollstandort3().equals(zl.getIststandort3())) {
						peInvData.put(9, 3, 13, "gefunden", 0);
					} else if(zl.getIststandort1().equals(rl.getStandort1()) && zl.getIststandort2().equals(rl.getStandort2()) && zl.getIststandort3().equals(rl.getStandort3())) {
						if(zl.getSollstandort1() != null && !zl.getSollstandort1().isBlank()) {
							peInvData.put(9, 3, 13, "<= [" + zl.getSollstandort1()+ "-" + zl.getSollstandort2()+ "-" + zl.getSollstandort3()+"]", 0);
						} else if(zl.getSollstandort2() != null && !zl.getSollstandort2().isBlank()) {
							peInvData.put(9, 3, 13, "<= [" + zl.getSollstandort2()+ "-" + zl.getSollstandort3()+"]", 0);
						} else if(zl.getSollstandort3() != null && !zl.getSollstandort3().isBlank()) {
							peInvData.put(9, 3, 13, "<= [" + zl.getSollstandort3()+"]", 0);
						} else {
							peInvData.put(9, 3, 13, "<= []", 0);
						}
					} else {
						// "=> [...]" shows where the item was actually found, down to the deepest
						// non-blank level; if all levels are blank nothing prints.
						if(zl.getIststandort3() != null && !zl.getIststandort3().isBlank()) {
							peInvData.put(9, 3, 13, "=> [" + zl.getIststandort1() + "-" + zl.getIststandort2() + "-" + zl.getIststandort3() + "]", 0);
						} else if(zl.getIststandort2() != null && !zl.getIststandort2().isBlank()) {
							peInvData.put(9, 3, 13, "=> [" +  zl.getIststandort1() + "-" + zl.getIststandort2()+"]", 0);
						} else if(zl.getIststandort1() != null && !zl.getIststandort1().isBlank()) {
							peInvData.put(9, 3, 13, "=> [" + zl.getIststandort1()+"]", 0);
						}
					}
				} else {
					peInvData.put(9, 3, 13, "nicht gefunden", 0);
				}
				if(zl.getFremdschluessel()!=null && !zl.getFremdschluessel().isBlank()) {
					peInvData.down(50);
					peInvData.put(3, 1, 10, "Fremdschlüssel: "+zl.getFremdschluessel(), 0);
				}

				// Both count remarks are wrapped in the italic font, and blank lines are skipped;
				// the first gets an extra 20 units of space before it.
				zeilen = B2Utils.getWrappedString2(Optional.ofNullable(zl.getBemerkung1()).orElse("").replaceAll("[\\s\\s]+", " "), col[3], getFont(1032));
				if(zeilen.length>0) peInvData.down(20);
				for(int i=0; i<zeilen.length;i++) {
					if(zeilen[i].trim().length()>0) {
						peInvData.down(40);
						peInvData.put(3, 1, 1032, zeilen[i].trim(), 0);
					}
				}
				zeilen = B2Utils.getWrappedString2(Optional.ofNullable(zl.getBemerkung2()).orElse("").replaceAll("[\\s\\s]+", " "), col[3], getFont(1032));
				for(int i=0; i<zeilen.length;i++) {
					if(zeilen[i].trim().length()>0) {
						peInvData.down(40);
						peInvData.put(3, 1, 1032, zeilen[i].trim(), 0);
					}
				}
				peInvData.down(15);
			}
		} else {
			peInvData.put(1, 8, 15, "keine Inventurgüter vorhanden", 0);
		}

		// der Datensatz geht bis er endet, nicht bis die maximalen Grenze ereicht wird
		peInvData.setPosition(peInvData.getHeight());
		// Every block is at least 110 units tall: a block 80 high moves down 30, one 150 high does
		// not move.
		peInvData.down(Math.max(0, 110-peInvData.getHeight()));
		peInvData.put(0, 1, 10, "", 0);
	}

	/**
	 * Inventardaten
	 * @param el
	 * @param rl
	 */
	private void buildInvData(Ergebnisliste el, Raumliste rl) {
		// Builds one item block from a confirmed result row, or a room status message when el is
		// null.
		peInvData.initialize();
		peInvData.down(40);
		if(el != null) {

			if(!el.getNummer().startsWith("\\")) {
				// Here the barcode and number are centred, unlike the count list, which sets them
				// left. A missing note below prints as empty.
				peInvData.put(1, 1, 1122, "*" + el.getNummer() + "*", 2);
				peInvData.down(30);
				peInvData.put(1, 1, 10, el.getNummer(), 2); // es wird auf Zone gestanden --> 40+30+10
				peInvData.setPosition(20); // d.h. Linie setzen für Zählergebnis mit 20 Abstand --> 40+30+10+20
			} else {
				peInvData.down(30);
				peInvData.setPosition(20); // d.h. Linie setzen für Zählergebnis mit 20 Abstand --> 40+30+20
			}
			// The first description line sits level with the quantity; more lines follow 40 units
			// apart.
			String[] zeilen = B2Utils.getWrappedString2(el.getBezeichnung().replaceAll("[\\s\\s]+", " "), col[3], getFont(12));
			peInvData.put(3, 1, 13, zeilen[0].trim(), 0); // Bezeichnung an der Zonenlinie
			for (int i = 1; i < zeilen.length; i++) {
				peInvData.down(40);
				peInvData.put(3, 1, 13, zeilen[i].trim(), 0);
			}
			// Quantity and unit print on the first description line, not below the wrapped text.
			peInvData.put(5, 1, 13, Const.DF_MENGE.format(el.getMenge()), 1);
			peInvData.put(7, 1, 13, el.getEinheit(), 0);
			zeilen = B2Utils.getWrappedString2(Optional.ofNullable(el.getZaehlbemerkung1()).orElse("").replaceAll("[\\s\\s]+", " "), col[3], getFont(1032));
			for (int i = 0; i < zeilen.length; i++) {
				if (zeilen[i].trim().length() > 0) {
					peInvData.down(40);
					peInvData.put(3, 1, 1032, zeilen[i].trim(), 0);
				}
			}
			zeilen = B2Utils.getWrappedString2(Optional.ofNullable(el.getZaehlbemerkung2()).orElse("").replaceAll("[\\s\\s]+", " "), col[3], getFont(1032));
			for (int i = 0; i < zeilen.length; i++) {
				if (zeilen[i].trim().length() > 0) {
					peInvData.down(40);
					peInvData.put(3, 1, 1032, zeilen[i].trim(), 0);
				}
			}
			peInvData.down(40);
		} else {
			// kein Ergebnis
			if(rl.getStatus() == Const.RAUM_STATUS_FERTIG) {
				peInvData.down(30);
				peInvData.put(1, 8, 15, "keine Inventurgüter vorhanden", 0);
				peInvData.down(60);
			} else {
				peInvData.down(30);
				// Only the three listed statuses get a reason line; any other status prints just
				// the remark.
				if(rl.getStatus() == Const.RAUM_STATUS_NICHT_BETRETEN)
					peInvData.put(1, 8, 15, "Standort wurde nicht betreten", 0);
				else if(rl.getStatus() == Const.RAUM_STATUS_AUFNAHME_UNTERBROCHEN)
					peInvData.put(1, 8, 15, "Aufnahme wurde abgebrochen", 0);
				else if(rl.getStatus() == Const.RAUM_STATUS_VERSCHLOSSEN)
					peInvData.put(1, 8, 15, "Standort war verschlossen", 0);
				peInvData.newLine();
				peInvData.put(1, 8, 15, rl.getBemerkung(), 0);
				peInvData.down(60);
			}
		}

		// der Datensatz geht bis er endet, nicht bis die maximalen Grenze ereicht wird
		peInvData.setPosition(peInvData.getHeight());
		peInvData.put(0, 1, 10, "", 0);
	}

	/**
	 * Leere Zeilen zum Eintragen von Inventardaten
	 */
	private void buildInvLeerSeite() {
		// Blank sheet: 7 rows with remark lines or 22 rows without, each row ruled across all six
		// content columns.
		peInvData.initialize();
		// Each row is 80 units high, plus 150 for the three remark lines, so both variants come to
		// a similar height (7 × 230 = 1610 vs 22 × 80 = 1760).
		for(int i=0;i<(mitPlatzBemerkungen ? 7 : 22);i++) {
			peInvData.down(2*20);

			peInvData.putHLine(1, 1, 3);
			peInvData.putHLine(3, 1, 3);
			peInvData.putHLine(5, 1, 3);
			peInvData.putHLine(7, 1, 3);
			peInvData.putHLine(9, 1, 3);
			peInvData.putHLine(11, 2, 3);

			if (mitPlatzBemerkungen) {
				for (int j = 0; j < 3; j++) {
					peInvData.down(50);
					if (j == 1)
						peInvData.put(1, 1, 12, "Bemerkung", 2); // mittig Bemerkung
					peInvData.putHLine(3, 1, 3);
				}
			}

			peInvData.down(2*20);
		}
		peInvData.put(0, 1, 10, "", 0);
	}

	/**
	 * Adds layout-specific font codes: 8 is a 7-point plain font, 1032 a 10-point italic,
	 * 1118/1120/1122 the barcode font at 18/20/22 points, all scaled; other codes go to the base
	 * class.
	 */
	@Override
	public Font getFont(int i) {
		if (i == 8)
			return new Font("Dialog", Font.PLAIN, (int) (7f * getScale()));
		else if (i == 1032)
			return new Font("Dialog", Font.ITALIC, (int) (10f * getScale()));
		else if (i == 1122)
			return Methods2.getBarcodeFont().deriveFont(0, (int) (22f * getScale()));
		else if (i == 1120)
			return Methods2.getBarcodeFont().deriveFont(0, (int) (20f * getScale()));
		else if (i == 1118)
			return Methods2.getBarcodeFont().deriveFont(0, (int) (18f * getScale()));
		else
			return super.getFont(i);
	}
}
