/*
 * Builds a printed check of how Inventar records are assigned to Anlage records. preparePrint
 * first pages through all Anlage records of the user's ManHH and collects their numbers,
 * Koppelnummern and a description. It then pages through the Inventar records and files each one
 * into one of six maps: a known Anlagennummer, an unknown one, a Koppelnummer held by exactly one
 * Anlage, one held by several, an unknown Koppelnummer, or an assignment under a different applid.
 * Each non-empty category is then printed as its own section starting on a fresh page. printPE
 * adds rows and, when a page fills, closes it with the footer and repeats the header, section
 * caption and table header.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom2.Element;

public class LayoutZuordnungsListe extends B2LayoutDef implements B2Constants {
	/**
	 * Eleven column widths that alternate 10-wide spacers with content columns 1, 3, 5, 7 and 9.
	 * The widths sum to 10+310+10+310+10+500+10+220+10+400+10 = 1800, the same width as the
	 * single-column page, header and footer elements.
	 */
	private int[] col = {10,310,10,310,10,500,10,220,10,400,10};
	// page element master page
	private B2PaperElement peSeite=new B2PaperElement(this, new int[]{1800});
	// page element master footer
	private B2PaperElement peFuss=new B2PaperElement(this, new int[]{1800});
	// page element master header
	private B2PaperElement peKopf=new B2PaperElement(this, new int[]{1800});
	// page element table section header
	private B2PaperElement peAbschnitt=new B2PaperElement(this, col);
	// page element table header
	private B2PaperElement peTabKopf=new B2PaperElement(this, col);
	// page element table row
	private B2PaperElement peZeile=new B2PaperElement(this, col);

	/**
	 * Used for indeterminate progress while querying and laying out, determinate progress while
	 * reading Inventar pages, and as the cancellation flag checked by both query loops.
	 */
	private B2ProgressBar pbar;
	
	/**
	 * Keys are trimmed Anlagennummern from the Anlage query. A value stays null until the first
	 * matching Inventar record replaces it with a list of "nummer;bez" entries.
	 */
	private Map<String, ArrayList<String> > anlagenNummern;
	/**
	 * Koppelnummern found on Anlage records; the value is null or a list of "nummer;bez" entries,
	 * filled only while the Koppelnummer belongs to exactly one Anlage.
	 */
	private Map<String, ArrayList<String>> koppelNummern;
    /**
     * Maps each Koppelnummer to every Anlagennummer carrying it; a list size above 1 is what marks
     * a Koppelnummer as doubly assigned.
     */
    private Map<String, ArrayList<String>> koppelNummerAnlage;
    /**
     * Inventar records of the current applid whose non-Koppelnummer anlkey is not among the
     * queried Anlagennummern.
     */
    private Map<String, ArrayList<String> > ungueltigeAnlagenNummern;
    private Map<String, ArrayList<String>> ungueltigeKoppelNummern; 
    /**
     * Inventar entries for Koppelnummern that occur on more than one Anlage, keyed by the trimmed
     * Koppelnummer.
     */
    private Map<String, ArrayList<String>> doppelteKoppelNummern;
    /**
     * Keyed by the untrimmed applid, the iskoppelnummer text and the untrimmed anlkey, joined as
     * "applid:flag: anlkey". buildZeile recognises these keys by their colons.
     */
    private Map<String, ArrayList<String>> alteZuordnung; 
    /**
     * Description per Anlagennummer, used in column 5. A HashMap suffices because it is only
     * looked up, never iterated.
     */
    private Map<String, String> anlagenBez;

	/**
	 * Shared by every header's "Seite n von" text; buildKopf overwrites it with each new page
	 * number, so it ends up holding the last page number.
	 */
	private B2InfoContainer lastPage;
	/**
	 * Counts pages; only buildKopf increments it, so it must be called exactly once per page.
	 */
	private int seite = 0;
	
	/**
	 * Konstruktor. Speichert das ProgressBar-Objekt für späteren Zugriff.
	 * @param pbar ProgressBar für Statusanzeigen 
	 */
	public LayoutZuordnungsListe(B2ProgressBar pbar) {
		// TreeMaps keep their keys in ascending string order, which is the order in which each
		// section lists its rows.
		this.pbar=pbar;
	    this.anlagenNummern = new TreeMap<String, ArrayList<String>>();
	    this.koppelNummern = new TreeMap<String, ArrayList<String>>();
	    this.koppelNummerAnlage = new TreeMap<String, ArrayList<String>>();
	    this.ungueltigeAnlagenNummern = new TreeMap<String, ArrayList<String>>();
	    this.ungueltigeKoppelNummern = new TreeMap<String, ArrayList<String>>(); 
	    this.doppelteKoppelNummern = new TreeMap<String, ArrayList<String>>();
	    this.alteZuordnung = new TreeMap<String, ArrayList<String>>(); 
	    this.anlagenBez = new HashMap<String, String>();
	}

	@Override
	public int getOrientation() {
		return 1;
	}

	/**
	 * Wird nicht verwendet.
	 * @param zeile Eine Zeile aus der Steuerdatei, wird hier ignoriert
	 */
	@Override
	public void analyseLine(String zeile) {
	}

	// Hauptmethode der Druckaufbereitung.
	@Override
	public void preparePrint() throws Exception  {
		// Two query phases fill the maps, then the layout phase prints one section per non-zero
		// counter. A failing query, a cancellation or an empty result ends the method with an
		// Exception before any page is built.
		DialogController dc=DialogController.getInstance();

		// set progressbar to indeterminate mode
		pbar.setProgressRange(0, 0);
		// page number
		seite=0;
		// last page container to be filled at the end
		lastPage=new B2InfoContainer(""+seite);

		// Build a List of AnlVerwFelder
        ArrayList<String> queryFieldNames = new ArrayList<>();
        // Collects the Dialog fields flagged isQueryDisplay='X' but not isPKey='X'; their values
        // make up the description stored in anlagenBez.
        List<Element> resultList = XML.getResultList(
                AnlBuProxy.getInstance().getApplID(),"Dialog", "//feld[@isQueryDisplay='X']");
        for (Element element : resultList) {
            final String isPKey = element.getAttributeValue("isPKey");
            if (isPKey != null && isPKey.equals("X")) {
                continue;
            }
            queryFieldNames.add(element.getAttributeValue("name"));
        }

        // query all Anlagen
        ContextAnlDlg ctx = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(),
                null, false, true, false, false, 1, "Dialog", true, false, true);
        // The Anlage query is built from the context's mAtf; the same request object is reused for
        // every page, with only its token advanced.
        B3MessageQryRequest anlReq = AnlBuProxy.getInstance().createQryReq(ctx.mAtf);
        B3MessageQryResponse anlResp = AnlBuProxy.getInstance().createQryResp();
        // ggf. Koppelnummernfeld result hinzufügen für spätere Prüfung auf Leerstring
        final String koppelNummerFieldName = AnlBuProxy.getInstance().getDialogKoppelNummerFieldName();
        // Adds the Koppelnummer field to the response so each row carries it. Without such a field
        // every koppelnummer below is "" and no Koppelnummern are collected, unless canReimport()
        // is true, in which case the run aborts here.
        if (koppelNummerFieldName != null)
            XML.addToQryResp(anlResp, AnlBuProxy.getInstance().getApplID(), "Dialog",
                AnlBuProxy.getInstance().getDialogKoppelNummerFieldName());
        else {
            if (AnlBuProxy.getInstance().canReimport())
                throw new Exception("Keine Dialog-Koppelnummer definiert.");
        }
        
        int rc = 0;
        // anfragen3 is called once per page. The loop ends on a non-zero return code, an empty
        // page or cancellation; the return code is checked again after the loop.
        while ((rc = AnlBuProxy.getInstance().anfragen3("ANLQRY", "IQRY", anlReq, anlResp)) == 0 &&
                        anlResp.count.getContent() != 0 && !pbar.isCancelled()) {
            for (int i = 0; i < anlResp.count.getContent(); i++) {
                B3DataGroupItem anl = anlResp.getZeile(i);
                
                // Trailing blanks are stripped so these keys compare equal to the anlkey values of
                // Inventar records, which are stripped the same way.
                final String anlagennummer = B2Convert.withoutTrailingBlanks(CtrlAnl.grp2Key(anl));
                final String koppelnummer = koppelNummerFieldName == null ? "" : 
                				   anl.getItemByFieldName(koppelNummerFieldName).toString().trim();
                // A null value marks the Anlage as known but not yet assigned to any Inventar
                // record; the second phase tests these keys with containsKey.
                this.anlagenNummern.put(anlagennummer, null);

                // Anlage records with an empty Koppelnummer contribute nothing to the three
                // Koppelnummer maps.
                if (koppelnummer.length() > 0) {
                    this.koppelNummern.put(koppelnummer, null);
                    // Zuordnung Anlage <==> Koppelnummer
                    ArrayList<String> anlagennummernList = this.koppelNummerAnlage.get(koppelnummer);
            		// falls noch nicht vorhanden...
                    if (anlagennummernList == null)
                    	// ...leeres ArrayList für Anlagennummern anlegen
                        koppelNummerAnlage.put(koppelnummer, (anlagennummernList = new ArrayList<String>()));
            		// Anlagennummer zur Liste für diese Koppelnummer anfügen
                    anlagennummernList.add(anlagennummer);
                }

                // Bezeichnung aus Anlagendaten aufbauen
                StringBuffer sb = new StringBuffer();
                // Each display field value is followed by one space; for example, the values
                // "Pumpe" and "Halle 2" give "Pumpe Halle 2 ".
                for (int j = 0; j < queryFieldNames.size(); j++) {
                    sb.append(anl.getItemByFieldName(queryFieldNames.get(j).toString()).toString()).append(" ");
                }
                this.anlagenBez.put(anlagennummer, sb.toString());
            }
            
            // A page holding fewer rows than the response array can take is the last one;
            // otherwise the response token is copied so the next call continues after this page.
            if (anlResp.count.getContent() < anlResp.zeile.length)
            	break;
            anlReq.token.copyFrom(anlResp.token);
        }
        // Reached either after the last page or after a failing call; only the latter leaves a
        // non-zero rc.
        if (rc != 0)
            throw new Exception(AnlBuProxy.getInstance().getMessage());
        
        if (pbar.isCancelled()) 
        	throw new Exception("Vorgang abgebrochen.");

        // The first Inventar query only counts records, to give the progress bar its upper bound;
        // if that call fails, invCount stays 0.
        int invCount = 0;
		// Inventar records whose nummer lies inside this template range are excluded by the where
		// clause below, as are records without applid or anlkey and records whose noaanlbu is not
		// blank.
		String[] templateRange = Methods.getTemplateRange();
		B3MessageQryRequest invReq=MessageFactory.newQryReq(MessageFactory.qryInvReq);
		B3MessageQryResponse invResp=MessageFactory.newQryResp(MessageFactory.qryCountResp);
		((DtaInvSKey01)invReq.sKey).manHH.copyFrom(dc.user.getManHH());
		((DtaInvSKey01)invReq.sKey).whereKlausel.setContent(
				" and i.noaanlbu=' ' and i.aapplid<>' ' and not i.aapplid is null and i.anlkey<>' ' and not i.anlkey is null and not (i.nummer>='"+templateRange[0]+"' and i.nummer<='"+templateRange[1]+"') "	
				);
		// first run to count the inventory records
		if (dc.con.anfragen3("INVQRY", "CNT", invReq, invResp)==0)
			invCount=((DtaCountData)invResp.getZeile(0)).count.getContent();
		// set progressbar into determinate mode and reset to zero
		pbar.setProgressRange(0, invCount);
		pbar.setProgressValue(0);

		int i;
		ArrayList<String> invListe;
		ArrayList<String> anlagennummernList;
        int countAnlagenNr=0, countKoppelNr=0, countUngAnlagenNr=0, countUngKoppelNr=0, countDoppelteKoppelNr=0, countAlteZuordnung=0;

		// The empty token restarts the query at the beginning, and the response is replaced
		// because the count response carries count rows rather than DtaInv rows.
		invReq.token.fromExternalString("");
		invResp=MessageFactory.newQryResp(MessageFactory.qryInvResp);
		// second run to collect the inventory assignments
		while ((rc=dc.con.anfragen3("INVQRY", "IQRY", invReq, invResp))==0 &&
				invResp.count.getContent()!=0 && !pbar.isCancelled()) {
			for (i = 0; i < invResp.count.getContent(); i++) {
				DtaInv inv=(DtaInv)invResp.getZeile(i);
				// invListe is reset for every record, so a record that matches no branch below is
				// not stored anywhere.
				String anlkey = B2Convert.withoutTrailingBlanks(inv.data.anlkey.toString());
				invListe=null;
				
				// Inventar mit aktueller Zuordnung
				if (inv.data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID())) {
					// Anlagennummer
					if (inv.data.iskoppelnummer.isFalse()) {
						// ok
						if (anlagenNummern.containsKey(anlkey)) {
							// The first Inventar record for a known Anlage turns the null marker
							// into a list; later records for the same key add to that list.
							invListe=anlagenNummern.get(anlkey);
							if (invListe==null)
								anlagenNummern.put(anlkey, (invListe=new ArrayList<String>()));
							countAnlagenNr++;
						} // Anlagennummer ungültig
						else {
							invListe=ungueltigeAnlagenNummern.get(anlkey);
							if (invListe==null)
								ungueltigeAnlagenNummern.put(anlkey, (invListe=new ArrayList<String>()));
							countUngAnlagenNr++;
						}
					} // Koppelnummer
					else if (inv.data.iskoppelnummer.isTrue()) {
						// ok
						if (koppelNummern.containsKey(anlkey.trim())) {
							// This list is never null here, because preparePrint adds each
							// Koppelnummer to koppelNummern and koppelNummerAnlage at the same
							// time. A size of exactly 1 means the Koppelnummer identifies one
							// Anlage.
							anlagennummernList=koppelNummerAnlage.get(anlkey.trim());
							// ok, weil eindeutig
                            if (anlagennummernList.size() == 1) {
								invListe = koppelNummern.get(anlkey.trim());
								if (invListe==null)
		                            koppelNummern.put(anlkey.trim(), (invListe = new ArrayList<String>()));
		                        countKoppelNr++;
							}
							// doppelt vorhanden
							else {
								// A Koppelnummer shared by several Anlagen keeps its Inventar
								// entries here, so the koppelNummern value for that key stays
								// null.
								invListe=doppelteKoppelNummern.get(anlkey.trim());
								if (invListe==null)
									doppelteKoppelNummern.put(anlkey.trim(), (invListe=new ArrayList<String>()));
								countDoppelteKoppelNr++;
							}
						} // Koppelnummer ungültig
						else {
                            invListe = ungueltigeKoppelNummern.get(anlkey.trim());
							if (invListe==null)
							    ungueltigeKoppelNummern.put(anlkey.trim(), (invListe = new ArrayList<String>()));
							countUngKoppelNr++;
						}
					}
				}  // Inventar mit alter Zuordnung
				else {
					// For example, applid "AB", a Koppelnummer flag text "X" and anlkey "12" give
					// the key "AB:X: 12". The same string is built twice so that lookup and insert
					// use an identical key.
					invListe=alteZuordnung.get(
							inv.data.applid.toString() + ":" + 
							inv.data.iskoppelnummer.toString() + ": " +
							inv.data.anlkey.toString()
							);
					if (invListe==null)
						alteZuordnung.put(
							inv.data.applid.toString() + ":" + 
							inv.data.iskoppelnummer.toString() + ": " +
							inv.data.anlkey.toString(), (invListe=new ArrayList<String>()));
					countAlteZuordnung++;
				}
				// invListe is null only when iskoppelnummer is neither false nor true; such
				// records are neither stored nor counted.
				if (invListe!=null)
					invListe.add(inv.pKey.nummer.toString().trim() + ";" + inv.data.bez.toString().trim());
			}
			// Progress advances by the rows on this page, so it reaches invCount when the count
			// query and this query see the same records.
			pbar.setProgressValue(pbar.getProgressValue()+invResp.count.getContent());
			if (invResp.count.getContent()<invResp.zeile.length)
				break;
			invReq.token.copyFrom(invResp.token);
		}
        if (rc != 0)
            throw new Exception(dc.con.getMessage());
        
        if (pbar.isCancelled()) 
        	throw new Exception("Vorgang abgebrochen.");
        
        // All six counters at zero means no Inventar record was filed into any category, so no
        // report is produced.
        if (countAnlagenNr == 0 && countKoppelNr == 0 && countUngAnlagenNr == 0 &&
        		countUngKoppelNr == 0 && countDoppelteKoppelNr == 0 && countAlteZuordnung == 0) {
           	throw new Exception("Keine Daten vorhanden.");        	
        }
        
		// The layout phase has no measurable total, so the progress bar is switched back to
		// indeterminate mode.
		pbar.setProgressRange(0, 0);
		pbar.setProgressValue(0);

		// The footer is built once and placed at the bottom of every page, both here and in
		// printPE.
		buildFuss();
		
		// Each section follows the same steps: start a page with the header, place the caption and
		// table header through printPE so page breaks repeat them, print the rows, then put the
		// footer at usable height minus footer height and collect the page.
		if (countAnlagenNr > 0) {
	        /* mache neue Seite */
	        peSeite.initialize();
	        buildKopf();
	        peSeite.put(0,peKopf);
	        peSeite.down(peKopf.getHeight());
	        buildAbschnitt("Verknüpfte Anlagen");
	        buildTabKopf(1);
	        printPE(peAbschnitt);
	        printPE(peTabKopf);
	        // Keys whose value is still null reach printAnlagenDaten with a null list, which
	        // prints no row, so Anlagen without any Inventar are not listed.
	        for (String anlagenkey : anlagenNummern.keySet()) {
	        	printAnlagenDaten(anlagenkey, null, anlagenNummern.get(anlagenkey));
	        }
	        peSeite.setPosition(getNutzHoehe()-peFuss.getHeight());
	        peSeite.put(0,peFuss);
	        collectPage(peSeite);
		}
		if (countUngAnlagenNr > 0) {
	        /* mache neue Seite */
	        peSeite.initialize();
	        buildKopf();
	        peSeite.put(0,peKopf);
	        peSeite.down(peKopf.getHeight());
	        buildAbschnitt("Ungültige Anlagennummern");
	        buildTabKopf(2);
	        printPE(peAbschnitt);
	        printPE(peTabKopf);
	        for (String anlagenkey : ungueltigeAnlagenNummern.keySet()) {
	        	printAnlagenDaten(anlagenkey, null, ungueltigeAnlagenNummern.get(anlagenkey));
	        }
	        peSeite.setPosition(getNutzHoehe()-peFuss.getHeight());
	        peSeite.put(0,peFuss);
	        collectPage(peSeite);
		}
		if (countKoppelNr > 0) {
	        /* mache neue Seite */
	        peSeite.initialize();
	        buildKopf();
	        peSeite.put(0,peKopf);
	        peSeite.down(peKopf.getHeight());
	        buildAbschnitt("Nicht reimportierte Anlagennummern");
	        buildTabKopf(1);
	        printPE(peAbschnitt);
	        printPE(peTabKopf);
			// Only Koppelnummern with exactly one Anlage are printed here, under that Anlage's
			// number; because buildZeile ignores the koppelnummer argument when anlkey is given,
			// the Koppelnummer itself does not appear.
			for (String koppelkey : koppelNummern.keySet()) {
				anlagennummernList = koppelNummerAnlage.get(koppelkey);
				if (anlagennummernList.size() == 1)
					printAnlagenDaten(anlagennummernList.get(0), koppelkey, koppelNummern.get(koppelkey));
			}
	        peSeite.setPosition(getNutzHoehe()-peFuss.getHeight());
	        peSeite.put(0,peFuss);
	        collectPage(peSeite);
		}
		if (countDoppelteKoppelNr > 0) {
	        /* mache neue Seite */
	        peSeite.initialize();
	        buildKopf();
	        peSeite.put(0,peKopf);
	        peSeite.down(peKopf.getHeight());
	        buildAbschnitt("Doppelt vergebene Koppelnummern");
	        buildTabKopf(4);
	        printPE(peAbschnitt);
	        printPE(peTabKopf);
			// This iterates every Koppelnummer; printDoppelteAnlagenDaten skips those carried by
			// only one Anlage. For the rest, a missing Inventar list still prints the Koppelnummer
			// and its Anlagen.
			for (String koppelkey : koppelNummern.keySet()) {
				printDoppelteAnlagenDaten(koppelkey, koppelNummerAnlage.get(koppelkey),doppelteKoppelNummern.get(koppelkey));
			}
	        peSeite.setPosition(getNutzHoehe()-peFuss.getHeight());
	        peSeite.put(0,peFuss);
	        collectPage(peSeite);
		}
		if (countUngKoppelNr > 0) {
	        /* mache neue Seite */
	        peSeite.initialize();
	        buildKopf();
	        peSeite.put(0,peKopf);
	        peSeite.down(peKopf.getHeight());
	        buildAbschnitt("Unbekannte Koppelnummern");
	        buildTabKopf(3);
	        printPE(peAbschnitt);
	        printPE(peTabKopf);
	        // Passing anlkey as null makes buildZeile print the Koppelnummer in column 1, and no
	        // description is looked up.
	        for (String koppelkey : ungueltigeKoppelNummern.keySet()) {
	        	printAnlagenDaten(null, koppelkey, ungueltigeKoppelNummern.get(koppelkey));
	        }
	        peSeite.setPosition(getNutzHoehe()-peFuss.getHeight());
	        peSeite.put(0,peFuss);
	        collectPage(peSeite);
		}
		if (countAlteZuordnung > 0) {
	        /* mache neue Seite */
	        peSeite.initialize();
	        buildKopf();
	        peSeite.put(0,peKopf);
	        peSeite.down(peKopf.getHeight());
	        buildAbschnitt("Alte Zuordnungen");
	        buildTabKopf(2);
	        printPE(peAbschnitt);
	        printPE(peTabKopf);
	        // These keys contain colons, so buildZeile prints the anlkey part and a text naming
	        // the applid and the kind of number instead of a description.
	        for (String altekey : alteZuordnung.keySet()) {
	        	printAnlagenDaten(altekey, null, alteZuordnung.get(altekey));
	        }
	        peSeite.setPosition(getNutzHoehe()-peFuss.getHeight());
	        peSeite.put(0,peFuss);
	        collectPage(peSeite);
		}
	}

	/**
	 * Splits a "nummer;bez" entry built in preparePrint back into Inventar number and description;
	 * for example, "4711;Tisch" gives {"4711", "Tisch"}.
	 */
	private String[] getInventarNrUndBez(String src) {
		String[] ret = new String[]{null, null};
		if (src != null) {
			// The limit 2 keeps everything after the first ';' in the second element, and "123;"
			// still gives two elements.
			String[] s=src.split(";",2);
			if (src.length() > 0) {
				ret[0] = s[0];
			}
			if (src.length() > 1) {
				ret[1] = s[1];
			}
		}
		return ret;
	}

	/**
	 * The first row carries the key, the Koppelnummer and the description together with the first
	 * Inventar entry; each further entry gets a row with only the Inventar columns, so the key is
	 * not repeated.
	 */
	private void printAnlagenDaten(String anlkey, String koppelnummer, ArrayList<String> anlmembers) throws ServiceException {
		if (anlmembers != null) {
			if (anlmembers.size() == 0) {
				buildZeile(anlkey,koppelnummer,anlagenBez.get(anlkey),null,null);
				printPE(peZeile);				
			} else {
				String ss[]=getInventarNrUndBez(anlmembers.get(0));
				buildZeile(anlkey,koppelnummer,anlagenBez.get(anlkey),ss[0],ss[1]);
				printPE(peZeile);
				for (int i = 1; i < anlmembers.size(); i++) {
					ss=getInventarNrUndBez(anlmembers.get(i));
					buildZeile(null, null, null, ss[0],ss[1]);
					printPE(peZeile);
				}
			}
		} else {
			// Only resets peZeile; because printPE is not called, a null list produces no output.
			buildZeile(null,null,null,null,null);
		}
	}
	
	/**
	 * Prints one row per Inventar entry, with the Koppelnummer only on the first row (kn is
	 * cleared after it is used). This is followed by one row per Anlage carrying the Koppelnummer,
	 * showing its print key and description. Nothing is printed for Koppelnummern held by fewer
	 * than two Anlagen.
	 */
	private void printDoppelteAnlagenDaten(String koppelNr, ArrayList<String> anlagenNrList, ArrayList<String> inventarNrList) throws ServiceException {
		if (anlagenNrList != null) {
			if (anlagenNrList.size() > 1) {
				if (inventarNrList != null && inventarNrList.size() > 0) {
					String kn=koppelNr;
					for (String invNrBez : inventarNrList) {
						String ss[]=getInventarNrUndBez(invNrBez);
						buildDoppelteKoppelNummerZeile(kn, null, ss[0], ss[1]);
						kn=null;
						printPE(peZeile);
					}					
				} else {
					buildDoppelteKoppelNummerZeile(koppelNr, null, null, null);
					printPE(peZeile);
				}
				for (String anlagenNr : anlagenNrList) {
					buildDoppelteKoppelNummerZeile(null, anlagenNr, null, anlagenBez.get(anlagenNr));
					printPE(peZeile);
				}
			}
		}
	}

	/**
	 * Rebuilt for each section, and printPE prints it again after every page break, so the caption
	 * repeats on continuation pages.
	 */
	private void buildAbschnitt(String caption) {
		peAbschnitt.initialize();
		peAbschnitt.setVPoint("BOX", 0, 1, 1, 0, 0);
		peAbschnitt.setVPoint("BOX", 10, 1, 1, 1, 0);
		peAbschnitt.down(40);
		peAbschnitt.put(1, 1, 15, caption, 0, 0);
		peAbschnitt.down(20);
		peAbschnitt.setVPoint("BOX", 0, 1, 1, 0, 0);
		peAbschnitt.setVPoint("BOX", 10, 1, 1, 1, 0);
		peAbschnitt.fillBox("BOX");
		peAbschnitt.put(0, 1, 12, "", 0, 0);
	}

	/**
	 * With every argument null it produces only the "keine Daten vorhanden." text in column 7.
	 * Otherwise it prints a key row, with spacing of 40 before it and 60 after, followed by the
	 * Inventar columns 3 and 5.
	 */
	private void buildZeile(String anlkey, String koppelnummer, String anlbez, String invnummer, String invbez) {
		peZeile.initialize();
		if (anlkey == null && koppelnummer == null && anlbez == null && invnummer == null && invbez == null) {
			peZeile.put(7, 1, 12, "keine Daten vorhanden.", 0);
		} else {
			DialogController dc=DialogController.getInstance();
			if (anlkey != null) {
				peZeile.down(40);
				// alte Zuordnung im Format "<applid>:<koppelkennz>: <anlkey>"?
				String[] s = anlkey.split(":", 3);
				if (s.length == 1) {
					peZeile.put(1, 1, 13, KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(), anlkey), 0, 0);
					if (anlbez!=null)
						peZeile.put(5, 1, 13, anlbez, 0, 0);
				} else {
					peZeile.put(1, 1, 13, s[2], 0, 0);
					if (s[1].equals("X"))
						peZeile.put(5, 1, 13, Const.anlBuNames.get(s[0]) + "-Koppelnummer", 0, 0);
					else
						peZeile.put(5, 1, 13, Const.anlBuNames.get(s[0]) + "-Anlagennummer", 0, 0);
				}
				peZeile.down(60);
			} else if (koppelnummer != null) {
				peZeile.down(40);
				peZeile.put(1, 1, 13, koppelnummer, 0, 0);
				peZeile.down(60);
			}
			if (invnummer != null)
				peZeile.put(3, 1, 12, invnummer, 0, 0);
			if (invbez != null)
				peZeile.put(5, 1, 12, invbez, 0, 0);
		}
	}
	
	/**
	 * When invnr is given, the row shows the Inventar number and description; otherwise it shows
	 * the Anlage print key and its description, so a row never shows both.
	 */
	private void buildDoppelteKoppelNummerZeile(String koppel, String anlnr, String invnr, String invbez) {
			peZeile.initialize();
			if (koppel != null) {
				peZeile.down(40);
				peZeile.put(1, 1, 13, koppel, 0, 0);
			}
			if (invnr != null) {
				peZeile.put(3, 1, 13, invnr, 0, 0);
				if (invbez != null)
					peZeile.put(5, 1, 13, invbez, 0, 0);
			} else if (anlnr != null) {
			    DialogController dc=DialogController.getInstance();
				peZeile.put(3, 1, 12, KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(), anlnr), 0, 0);
				if (invbez != null)
					peZeile.put(5, 1, 12, invbez, 0, 0);
			}
	}

	/**
	 * Header types 1 and 2 print the same labels; type 3 labels column 1 "Koppelnummer", and type
	 * 4 also relabels column 3 for the mixed Inventar and Anlage rows. Any other value leaves only
	 * the spacing and the line.
	 */
	private void buildTabKopf(int art) {
		peTabKopf.initialize();
		peTabKopf.down(40);
		/* 1 = verknüpfte Anlagen*/
		if (art==1) {
			peTabKopf.put(1,1,12, "Anlagennummer",0,0);
			peTabKopf.put(3,1,12, "Inventar-Nr.",0,0);
			peTabKopf.put(5,1,12, "Bezeichnung",0,0);
		} else if (art==2) {
			peTabKopf.put(1,1,12, "Anlagennummer",0,0);
			peTabKopf.put(3,1,12, "Inventar-Nr.",0,0);
			peTabKopf.put(5,1,12, "Bezeichnung",0,0);
		} else if (art==3) {
			peTabKopf.put(1,1,12, "Koppelnummer",0,0);
			peTabKopf.put(3,1,12, "Inventar-Nr.",0,0);
			peTabKopf.put(5,1,12, "Bezeichnung",0,0);
		} else if (art==4) {
			peTabKopf.put(1,1,12, "Koppelnummer",0,0);
			peTabKopf.put(3,1,12, "Inventar/Anlage",0,0);
			peTabKopf.put(5,1,12, "Bezeichnung",0,0);
		}
		peTabKopf.down(20);
		peTabKopf.putHLine(0, 11, 3);
		peTabKopf.put(0,1,12,"",0,0);
	}

	/**
	 * Increments the page counter and updates lastPage, so it must run exactly once per started
	 * page, both here and in printPE.
	 */
	private void buildKopf() throws ServiceException {
		DialogController dc = DialogController.getInstance();
		
		peKopf.initialize();
		/*
		 * Seite
		 */
		seite++;
		lastPage.setString(""+seite);
		
		/*
		 * Mandant/Haushalt
		 */
		B2PaperElement peManHH = new B2PaperElement(this,new int[]{965});
		DtaMandant mandant=PojoConverter.convertToDataGroup(dc.user.getMandant(),DtaMandant.class);
		DtaMandant haushalt=PojoConverter.convertToDataGroup(dc.user.getBuckr(),DtaMandant.class);
		peManHH.put(0,1,13,dc.user.getMandantString()+" - "+mandant.data.bezeichnung.toString().trim(),0,0);
		peManHH.newLine();
		peManHH.put(0,1,13,dc.user.getBucKreisString()+" - "+haushalt.data.bezeichnung.toString().trim(),0,0);
		// move to the right place
		peKopf.setPosition(150);
		peKopf.put(0,peManHH);
		/*
		 * Datum
		 */
		peKopf.put(0,1,12, new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(Calendar.getInstance().getTime()),1,0);
		peKopf.newLine();
		peKopf.put(0,1,12,new B2InfoContainer("Seite "+seite+" von ",lastPage),1,0);
		/*
		 * Liste
		 */
		peKopf.newLine(2.0);
		peKopf.put(0,1,17,"Überprüfung Anlagenzuordnung",2);
		peKopf.newLine(1.2);
		peKopf.putHLine(0, 1, 2);
		peKopf.newLine();
		peKopf.put(0,1,10,"",0);
	}
	
	/**
	 * Builds only a spaced horizontal line; it does not depend on page data, so it is built a
	 * single time per run.
	 */
	private void buildFuss() {
		peFuss.initialize();
		peFuss.down(20);
		peFuss.putHLine(0, 1, 3);
		peFuss.down(40);
		peFuss.put(0,1,12,"",0,0);
	}

	/**
	 * Breaks the page when the current height plus a reserve of 100 plus the footer and the new
	 * element would exceed getNutzHoehe(). For example, with a usable height of 2800, a footer of
	 * 60 and a row of 100, a page at 2500 still fits (2760), while a page at 2650 breaks. After a
	 * break, the header, section caption and table header are reprinted before the element.
	 */
	public void printPE(B2PaperElement pe) throws ServiceException {
		if (peSeite.getHeight()+100+peFuss.getHeight()+pe.getHeight()>getNutzHoehe()) {
			peSeite.put(0,1,10,"",0);
			peSeite.setPosition(getNutzHoehe()-peFuss.getHeight());
			peSeite.put(0,peFuss);
			collectPage(peSeite);
	        peSeite.initialize();
	        buildKopf();
	        peSeite.put(0,peKopf);
	        peSeite.down(peKopf.getHeight());
			// These recursive calls land on a fresh page holding only the header, so they do not
			// break again unless the header, caption and table header together overflow a page.
			printPE(peAbschnitt);
			printPE(peTabKopf);
		}
		pe.put(0,1,10,"",0);
		peSeite.put(0,pe);
		peSeite.down(pe.getHeight());
	}

	/*
	 * Ränder
	 */
	@Override public int getRandLinks() {return 200;}
	/**
	 * Margins are 200 on the left, 0 at the top, 100 on the right and 100 at the bottom.
	 */
	@Override public int getRandOben() {return 0;}
	@Override public int getRandRechts() {return 100;}
	@Override public int getRandUnten() {return 100;}

}
