package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.MaBu;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.wrappers.InfoWrapper;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public abstract class BaseLayoutDef<T> extends B2LayoutDef implements B2Constants {
	// Referenzen
	protected final ServiceProvider serviceProvider;
	protected final User user;
	protected final Mandant mandant;
	protected final Buchungskreis buckr;
	protected final T selectedItem;
	
	// Optionen
	protected final boolean extended;
	protected final boolean mitInfo;
	
	// Listener
	protected final ProgressListener listener;
	
	// Spalten
	protected final int col[];
	
	// B2PaperElements - eigentliche Layout-Elemente
	
	/** PE für activeNode-Zeile */
	protected final B2PaperElement peZeile;
	/** PE für Level1KopfField */
	protected final B2PaperElement peLevel1Kopf;
	/** PE für Level2KopfField */
	protected final B2PaperElement peLevel2Kopf;
	/** PE für InfoKopfField */
	protected final B2PaperElement peInfoZeile;

	/** PE für den Kopf */
	protected B2PaperElement peKopf;
	/** PE für den Fuß */
	protected B2PaperElement peFuss;
	/** PE für Gesamt-Seite */
	protected B2PaperElement peSeite;

	// Seitenzählung
	protected int seite;
	/**
	 * Diese Info enthält die Gesamtseitenzahl des Drucks und wird im Kopf
	 * ausgedruckt: <Seite x von max>.
	 */
	protected B2InfoContainer lastPage;

	// flag
	/** Verhindert den Kopfdruck (Seite, Datum, Überschriften etc.) */
	protected boolean hideKopf = false;
	/** Verhindert den Fußdruck */
	protected boolean hideFuss = false;

	// Beschriftungen
	protected String title;
	protected String subtitle;
	protected String subtitle2;
	protected String footerTitle;
	protected String fortsKey1Label;
	protected String fortsKey2Label;

	public BaseLayoutDef(ServiceProvider serviceProvider, User user, Buchungskreis buckr, T selectedItem, boolean extended, boolean mitInfo, ProgressListener listener, int[] col)
			throws ServiceException {
		super();
		this.seite = 0;
		this.serviceProvider = serviceProvider;
		this.user = user;
		// With an explicit Buchungskreis, client and Buchungskreis parameters are loaded from the
		// service; otherwise they are taken from a MaBu item, and stay null when neither is
		// available.
		if (buckr != null) {
			this.mandant = serviceProvider.getMandantenService().getMandant(user, buckr.getMandant());
			this.buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
		} else {
			if (selectedItem instanceof MaBu) {
				// ermittle mandant aus selectedItem
				if ((((MaBu) selectedItem).getMandant()!=null) && ((MaBu) selectedItem).getBuckr()!=null) {
					this.mandant = serviceProvider.getMandantenService().getMandant(user, ((MaBu) selectedItem).getMandant());
					this.buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user, serviceProvider.getMandantenService().getBuchungskreis(user, ((MaBu) selectedItem).getMandant(), ((MaBu) selectedItem).getBuckr()));
				} else {
					this.mandant = null;
					this.buckr = null;
				}
			} else {
				this.mandant = null;
				this.buckr = null;
			}
		}
		this.selectedItem = selectedItem;
		this.extended = extended;
		this.mitInfo = mitInfo;
		this.listener = listener;
		this.col = col;

		peZeile = new B2PaperElement(this, col);
		peLevel1Kopf = new B2PaperElement(this, col);
		peLevel2Kopf = new B2PaperElement(this, col);
		peInfoZeile = new B2PaperElement(this, col);

		// Beschriftungen für Wiederholungsköpfe
		fortsKey1Label = "Forts.";
		fortsKey2Label = "Forts.";
	}

	public BaseLayoutDef(ServiceProvider serviceProvider, User user, T selectedItem, ProgressListener listener, int[] col) throws ServiceException {
		this(serviceProvider, user, (Buchungskreis)null, selectedItem, false, false, listener, col);
	}

	public int getOrientation() {
		return 1;
	}

	public int getRandLinks() {
		return 150;
	}

	public int getRandRechts() {
		return 100;
	}

	public int getRandOben() {
		return 150;
	}

	public int getRandUnten() {
		return 100;
	}

	public Font getFont(int fontNum) {
		// dirty solution
		if (fontNum == 8) return new Font("Dialog", Font.PLAIN, (int) (8f * getScale()));
		else if (fontNum == 1032) return new Font("Dialog", Font.ITALIC, (int) (10f * getScale()));
		else if (fontNum == 1033) return new Font("Dialog", 3, (int) (10f * getScale()));
		else if (fontNum == 99) return new Font("Dialog", Font.PLAIN, (int) (6f * getScale()));
		else return super.getFont(fontNum);
	}

	public void analyseLine(String zeile) {
	}

	public void preparePrint() throws Exception {
		if (listener != null) {
			listener.onProgress("Druck initialisieren", 0, 0);
		}
		
		// Page, header and footer elements use a single column spanning the full usable width.
		int col[] = new int[] { getNutzBreite() };
		
		peKopf = new B2PaperElement(this, col);
		peFuss = new B2PaperElement(this, col);
		peSeite = new B2PaperElement(this, col);
		peSeite.initialize();
		
		seite = 0;
		// lastPage is shared by every "Seite x von" text and updated as pages are added, so each
		// page shows the final total when printed.
		lastPage = new B2InfoContainer("" + seite);
		
		buildFuss(footerTitle);
	}

	protected void printTitle() {
		
		if (mandant!=null && buckr!=null) {
			B2PaperElement peManHH = new B2PaperElement(this, new int[] { 900 });
			peManHH.initialize();

			peManHH.put(0, 1, 13, mandant.getMandant() + " - " + mandant.getBezeichnung(), 0, 0);
			peManHH.newLine();
			peManHH.put(0, 1, 13, buckr.getBuckr() + " - " + buckr.getBezeichnung(), 0, 0);
			
			peSeite.put(0, peManHH);
		}
		
		// Without the client block the title is moved 42 units up into the space beside the date
		// and page lines.
		if (mandant != null && buckr != null)
			peSeite.newLine(3.);
		else
			peSeite.down(-42);

		peSeite.put(0, 1, 17, title, 2);
		if (subtitle != null) {
			peSeite.newLine(1.2);
			peSeite.put(0, 1, 15, subtitle, 2);
			peSeite.newLine();
			if (subtitle2 != null) {
				peSeite.put(0, 1, 15, subtitle2, 2);
				peSeite.newLine();
			}
		} else {
			peSeite.newLine();
		}
		peSeite.putHLine(0, 1, 2);
		peSeite.newLine(2.0);
	}

	/**
	 * Nimmt neues PE auf. Wenn möglich wird es ergänzt, ansonsten ein Seitenumbruch ausgelöst. Klappt es gar nicht,
	 * so kommt Müll heraus.
	 * 
	 * @param pe Das PaperElement mit dem neuen Inhalt. Es darf null sein für "nur Kopf/Fuss drucken".
	 */
	protected void printPe(B2PaperElement pe) {

		boolean isKopfPrinted = false;

		// The first page starts here; if a cover sheet exists it fills a whole page and the normal
		// header follows on the next page.
		if (seite == 0 && !hideKopf) {
			// wir fangen auf der ersten Seite an

			// seitenheader
			peSeite.put(0, 1, 12, new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(Calendar.getInstance().getTime()), 1, 0);
			peSeite.newLine();
			// seite is still 0 here, so the first page is labelled as page 1.
			peSeite.put(0, 1, 12, new B2InfoContainer("Seite " + (seite + 1) + " von ", lastPage), 1, 0);
			peSeite.down(-42);

			// titel
			printTitle();

			B2PaperElement peDeckblatt = buildDeckblatt();
			if (peDeckblatt != null) {
				peSeite.put(0, peDeckblatt);
				collectPage(peSeite);
				peSeite.initialize();
				seite++;
				lastPage.setString("" + seite);
			} else {
				peSeite.put(0, peKopf);
				// The header is printed already, so the shared header code below must not print it
				// a second time.
				peSeite.down(peKopf.getTomsHeight());
				isKopfPrinted = true;
			}
		} else if (seite > 0) {
			// ab der zweiten Seite müssen wir nachgucken

			if (pe != null) {
				// alles+fuss+pe
				int position = peSeite.currentY + peFuss.getTomsHeight() + 30;
				if (pe == peKopf) {
					// extra abstand zwischen tabellenkopf und kopf
					position += 40;
				}
				position += pe.getTomsHeight();
				if (position <= getNutzHoehe()) {
					peSeite.put(0, pe);
					peSeite.down(pe.getTomsHeight());
					return;
				} else {
					// A null element forces a page end, so printPe(null) only closes the page and
					// prints a new header.
					seiteEnde();
				}
			} else {
				// kein pe
				seiteEnde();
			}
			
		}
		
		// für alle seiten wird folgendes aufgeführt

		// wir müssen den kopf drucken
		seite++;
		lastPage.setString("" + seite);

		// kopfzeile
		if (!hideKopf && !isKopfPrinted) {
			peSeite.put(0, 1, 12, new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(Calendar.getInstance().getTime()), 1, 0);
			peSeite.newLine();
			peSeite.put(0, 1, 12, new B2InfoContainer("Seite " + seite + " von ", lastPage), 1, 0);
			peSeite.down(-42);

			// evtl. titel
			printTitle();

			// kopf
			peSeite.put(0, peKopf);
			peSeite.down(peKopf.getTomsHeight());

			// level1kopf nur, falls wir nicht schon dabei sind
			if (pe != peLevel1Kopf && peLevel1Kopf.getTomsHeight() > 0) {
				peSeite.put(0, peLevel1Kopf);
				peSeite.down(peLevel1Kopf.getTomsHeight());

				// Beschriftung unter Kopf bringen (Forts.)
				if (fortsKey1Label != null) {
					// The "Forts." label is placed 42 units up, on the last line of the head, and
					// the position is then restored.
					peSeite.down(-42);
					peSeite.put(0, 1, 12, fortsKey1Label, 1);
					peSeite.down(42);
				}
			}

			// level2kopf, sofern vorhanden
			if (peLevel2Kopf.getTomsHeight() > 0) {
				peSeite.put(0, peLevel2Kopf);
				peSeite.down(peLevel2Kopf.getTomsHeight());

				// Beschriftung unter Kopf bringen (Forts.)
				if (fortsKey2Label != null) {
					peSeite.down(-42);
					peSeite.put(0, 1, 12, fortsKey2Label, 1);
					peSeite.down(42);
				}
			}
		}

		// infoZeile
		if (!peInfoZeile.isEmpty()) {
			peSeite.put(0, peInfoZeile);
			peSeite.down(peInfoZeile.getTomsHeight());
		}

		// daten
		if (pe != null) {
			peSeite.put(0, pe);
			peSeite.down(pe.getTomsHeight());
		}
	}

	/**
	 * Zur Erzeugung von optionalen Zusatzzeilen mit Infos zum Knoten
	 * 
	 * @param infoList die auszugebenden Feldname/Wert-Paare
	 */
	protected void printZusatzInfo(List<InfoWrapper> infoList) {
		// Field/value lines are gathered in peZeile behind their column header; peInfoZeile holds
		// that header so it repeats under every new page head while the lines are printed.
		if (mitInfo && !infoList.isEmpty()) {
			final int font = 99;
			peInfoZeile.initialize();
			// header 1
			peInfoZeile.put(3, 1, font, "Feldname", 0, 0);
			peInfoZeile.put(4, 2, font, "Wert", 0, 0);
			peInfoZeile.newLine(0.2);
			peInfoZeile.putHLine(3, 3, 2);
			peInfoZeile.newLine(0.5);
			// merken
			peZeile.initialize();
			peZeile.put(0, peInfoZeile);
			peZeile.down(peInfoZeile.getTomsHeight());
			peInfoZeile.initialize();

			for (InfoWrapper info : infoList) {
				peZeile.put(3, 1, font, info.getFeldname(), 0, 0);
				peZeile.put(4, 2, font, info.getWert(), 0, 0);
				peZeile.down(20);
			}

			// noch platz für max zeilenumbruch
			peZeile.down(8);
			// A blank entry after the extra 8 units leaves space in case the last value wraps onto
			// another line.
			peZeile.put(4, 2, font, " ", 0, 0);
			printPe(peZeile);
			
			// endmarke
			peZeile.initialize();
			peInfoZeile.initialize();
			// header 1
			peInfoZeile.put(3, 1, font, "Feldname", 0, 0);
			peInfoZeile.put(4, 2, font, "Wert", 0, 0);
			peInfoZeile.newLine(0.2);
			peInfoZeile.putHLine(3, 3, 2);
			peInfoZeile.newLine(0.5);
			// An empty line printed with the header reset acts as the end marker of the info
			// block.
			peZeile.newLine();
			printPe(peZeile);
		}
		// Cleared in every case so later pages do not repeat an info header.
		peInfoZeile.initialize();
	}

	/**
	 * Beendet eine einzelne Seite, addiert den Fuß drauf etc.
	 */
	protected void seiteEnde() {
		// Empty pages are dropped; the footer is placed 10 units above the usable bottom.
		if (peSeite.getHeight() > 0) {
			// finish: linie und text
			peSeite.setPosition(getNutzHoehe() - 10);
			peSeite.down(-peFuss.getTomsHeight());
			if (!hideFuss) peSeite.put(0, peFuss);
			collectPage(peSeite);
		}
		peSeite.initialize();		
	}

	// optionales Deckblatt; null, wenn keins gedruckt wird
	protected B2PaperElement buildDeckblatt() {
		return null;
	}

	// Fußzeile aufbauen
	protected void buildFuss(String text) {
		peFuss.initialize();
		if (text != null) {
			peFuss.down(20);
			peFuss.putHLine(0, 1, 3);
			peFuss.down(40);
			peFuss.put(0, 1, 10, text, 2, 0);
		}
	}

}
