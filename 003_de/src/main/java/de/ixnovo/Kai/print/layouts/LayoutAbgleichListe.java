/*
 * Lays out a multi-page change report: for each inventory entry in the map, a boxed section header
 * is printed, followed by one block per change item showing field name, description, old value,
 * new value and update mode. preparePrint drives everything. It builds the footer once, starts a
 * page with a fresh header and pushes each block through printPE, which closes the page and opens
 * a new one when the next block would not fit. The page counter and the lastPage container are
 * shared, so buildKopf must run exactly once per page. A non-null message gets a page of its own
 * at the end.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.anl.AnlChangeItem;
import de.ixnovo.Kai.client.anl.AnlChangeSet;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class LayoutAbgleichListe extends B2LayoutDef implements B2Constants {
	/**
	 * Nine columns; text goes only into the odd columns 1, 3, 5 and 7 (name, old value, new value,
	 * update mode), while the even columns act as narrow gaps.
	 */
	private int col[] = new int[] { 10, 300, 10, 700, 10, 700, 10, 30, 10 };
	/**
	 * Whole-page element with a single 1800-wide column; header, sections, items and footer are
	 * stacked into it.
	 */
	private B2PaperElement peSeite = new B2PaperElement(this, new int[] { 1800 });
	private B2PaperElement peFuss = new B2PaperElement(this, new int[] { 1800 });
	private B2PaperElement peKopf = new B2PaperElement(this, col);
	private B2PaperElement peAbschnitt = new B2PaperElement(this, col);
	private B2PaperElement peChangeItem = new B2PaperElement(this, col);
	
	private B2ProgressBar pbar;
	/**
	 * Every header's "Seite n von" line references this one container, and buildKopf overwrites it
	 * with the newest page number.
	 */
	private B2InfoContainer lastPage;
	private int seite = 0;
	
	private Map<DtaInv, AnlChangeSet> changes;
	
	private boolean isTest;

	private String message;
	
	public LayoutAbgleichListe(B2ProgressBar pbar, Map<DtaInv, AnlChangeSet> changes, boolean isTest, String message)
	{
		this.pbar = pbar;
		this.changes = changes;
		this.isTest = isTest;
		this.message = message;
	}

	public int getOrientation()
	{
		return 1;
	}

	public void analyseLine(String zeile)
	{
		
	}

	public void preparePrint() throws Exception
	{
		pbar.setProgressRange(0, 0);
		
		// Resetting the counter and container lets a repeated preparePrint restart page numbering
		// at 1.
		seite = 0;
		lastPage = new B2InfoContainer("" + seite);
		
		pbar.setProgressRange(0, 0);
		pbar.setProgressValue(0);
		
		// The footer content does not change, so it is built once here and reused on every page.
		buildFuss();
		peSeite.initialize();
		buildKopf();
		peSeite.put(0, peKopf);
		peSeite.down(peKopf.getHeight());
		for(Map.Entry<DtaInv, AnlChangeSet> entry : changes.entrySet())
		{
			buildAbschnittKopf(entry.getKey(), entry.getValue());
			printPE(peAbschnitt);
			
			for(AnlChangeItem aci : entry.getValue())
			{
				buildChangeItem(aci);
				printPE(peChangeItem);
			}
		}
		// Pins the footer to the bottom: its top is the usable height minus the footer height.
		peSeite.setPosition(getNutzHoehe() - peFuss.getHeight());
		peSeite.put(0, peFuss);
		collectPage(peSeite);
		if(message != null)
		{
			peSeite.initialize();
			buildKopf();
			peSeite.put(0, peKopf);
			peSeite.down(peKopf.getHeight());
			peSeite.put(0, 1, 11, message, 0);
			peSeite.setPosition(getNutzHoehe() - peFuss.getHeight());
			peSeite.put(0, peFuss);
			collectPage(peSeite);
		}
	}
	
	/**
	 * Two rows: the name in column 1 and the description spread over columns 3 to 7, then 40 units
	 * down the old value, new value and update mode.
	 */
	private void buildChangeItem(AnlChangeItem aci)
	{
		peChangeItem.initialize();
		peChangeItem.put(1, 1, 11, aci.getName(), 0);
		peChangeItem.put(3, 5, 11, aci.getBezeichnung(), 0);
		peChangeItem.down(40);
		peChangeItem.put(7, 1, 10, aci.getUpdateMode(), 2);
		peChangeItem.put(3, 1, 10, aci.getOrigValue(), 0);
		peChangeItem.put(5, 1, 10, aci.getCalcedValue(), 0);
		peChangeItem.down(20);
	}
	
	private void buildAbschnittKopf(DtaInv dtaInv, AnlChangeSet anlChangeSet)
	{
		peAbschnitt.initialize();
		// The box runs from column 0 to column 8 and is filled after the table heading row, so it
		// covers only the inventory, asset and heading lines, not the optional error line.
		peAbschnitt.setVPoint("BOX", 0, 1, 1, 0, 0);
		peAbschnitt.setVPoint("BOX", 8, 1, 1, 1, 0);
		peAbschnitt.down(40);
		peAbschnitt.put(1, 1, 10, "Inventar:", 0);
		peAbschnitt.put(3, 5, 10, dtaInv.pKey.nummer.toString().trim() + " - " + dtaInv.data.bez.toString().trim(), 0);
		peAbschnitt.down(40);
		peAbschnitt.put(1, 1, 10, "Anlage:", 0);
		// The " - description" suffix is dropped when the asset description is null.
		peAbschnitt.put(3, 5, 10, anlChangeSet.getAnlkey() + (anlChangeSet.getAnlbez()==null ? "" : " - " + anlChangeSet.getAnlbez()), 0);
		peAbschnitt.down(60);
		peAbschnitt.put(1, 1, 10, "Feld", 0, 0);
		peAbschnitt.put(3, 1, 10, "Alter Wert", 0, 0);
		peAbschnitt.put(5, 1, 10, "Neuer Wert", 0, 0);
		peAbschnitt.put(7, 1, 10, "", 0, 0);
		peAbschnitt.down(20);
		peAbschnitt.fillBox("BOX");
		if (anlChangeSet.getMessage()!=null) {
			peAbschnitt.down(40);
			peAbschnitt.put(1, 1, 11, "Fehler", 0);
			peAbschnitt.put(3, 1, 11, anlChangeSet.getMessage(), 0);
			peAbschnitt.down(20);
		}
		peAbschnitt.put(0, 1, 10, "", 0);
	}
	
	/**
	 * Each call advances the page counter, so it may only be called when a new page actually
	 * starts. Client and budget lines are wrapped to width 650, and only the first wrapped line is
	 * kept.
	 */
	private void buildKopf()
	{
		DialogController dc = DialogController.getInstance();
		peKopf.initialize();

		peKopf.setPosition(40);
		seite++;
		lastPage.setString("" + seite);
		
		DtaMandant mandant = PojoConverter.convertToDataGroup(dc.user.getMandant(), DtaMandant.class);
		DtaMandant haushalt = PojoConverter.convertToDataGroup(dc.user.getBuckr(), DtaMandant.class);
		String txtMandant = B2Utils.getWrappedString(dc.user.getMandantString() + " - " + mandant.data.bezeichnung.toString().trim(), 650, getFont(13), "...")[0];
		String txtHaushalt = B2Utils.getWrappedString(dc.user.getBucKreisString() + " - " + haushalt.data.bezeichnung.toString().trim(), 650, getFont(13), "...")[0];
		peKopf.put(1, 3, 13, txtMandant, 0);
		peKopf.put(5, 3, 12, new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(Calendar.getInstance().getTime()), 1);
		peKopf.down(40);
		peKopf.put(1, 3, 13, txtHaushalt, 0);
		peKopf.put(5, 3, 12, new B2InfoContainer("Seite " + seite + " von ", lastPage), 1, 0);
		peKopf.down(60);
		peKopf.put(0, 9, 17, "Änderungsprotokoll", 2);
        peKopf.down(60);
		peKopf.put(0, 9, 17, "Anlagenbuchhaltung " + (isTest ? " (Test)" : ""), 2);
		peKopf.down(40);
		peKopf.putHLine(0, 9, 3);		
		peKopf.down(40);
		peKopf.put(0, 1, 10, "", 0);
	}
	
	private void buildFuss()
	{
		peFuss.initialize();
		peFuss.down(20);
		peFuss.putHLine(0, 1, 3);
		peFuss.down(40);
		peFuss.put(0, 1, 12, "", 0, 0);
	}
	
	/**
	 * Breaks the page when page height plus a 100-unit reserve, the footer and the element exceed
	 * the usable height. For example, with usable height 2600, page 2300, footer 60 and element
	 * 200, the sum is 2660, so the footer is placed, the page collected and a new header started
	 * before the element is added.
	 */
	public void printPE(B2PaperElement pe)
	{
		if(peSeite.getHeight() + 100 + peFuss.getHeight() + pe.getHeight() > getNutzHoehe())
		{
			peSeite.put(0, 1, 10, "", 0);
			peSeite.setPosition(getNutzHoehe() - peFuss.getHeight());
			peSeite.put(0, peFuss);
			collectPage(peSeite);
			peSeite.initialize();
			buildKopf();
			peSeite.put(0, peKopf);
			peSeite.down(peKopf.getHeight());
		}
		pe.put(0, 1, 10, "", 0);
		peSeite.put(0, pe);
		peSeite.down(pe.getHeight());
	}
	
	/**
	 * Margins are 200 on the left and 100 on the other three sides.
	 */
	public int getRandLinks()
	{
		return 200;
	}
	public int getRandOben()
	{
		return 100;
	}
	public int getRandRechts()
	{
		return 100;
	}
	public int getRandUnten()
	{
		return 100;
	}
}
