/*
 * Prints a directory of Mandanten and Buchungskreise, each Mandant with its license and lock
 * status. preparePrint picks which records to print from the current selection and sets the
 * titles. It then builds the column header row, loads the license and walks the sorted set,
 * passing each Mandant to druckMandanten and each Buchungskreis to druckBuckr. The lizenz field is
 * filled in preparePrint before that loop, and getStatusText reads it, so status lookups rely on
 * that order.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.MandantBuckrComparator;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.spring.PojoHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LayoutStammMandanten extends BaseLayoutDef<Object> {
	/**
	 * Records print in the order of MandantBuckrComparator, and an entry it ranks equal to one
	 * already present is not added a second time.
	 */
	private Set<Serializable> manBuckrSet = new TreeSet<>(MandantBuckrComparator.getInstance());
	private Lizenz lizenz;

	public LayoutStammMandanten(ServiceProvider serviceProvider, User user, 
			Object selectedItem, ProgressListener listener)
			throws ServiceException {
		super(serviceProvider, user, null, selectedItem, false, false, listener, new int[] { 200, 200, 920, 530 });
	}

	@Override
	public void preparePrint() throws Exception {
		if(listener!=null)
			listener.onProgress("Druckdaten laden", 0, 0);
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("EXTENDED", extended);
		parameter.put("MITINFO", mitInfo);
		title = "Mandanten-Verzeichnis";
		// No selection prints everything, a Mandant prints itself with its Buchungskreise, and a
		// Buchungskreis prints alone. Any other selected type leaves the set empty and the
		// subtitle unset.
		if(selectedItem==null) {
			manBuckrSet.addAll(serviceProvider.getMandantenService().getAllMandanten(user, ManBuckrMode.ADMIN));
			manBuckrSet.addAll(serviceProvider.getMandantenService().getAllBuchungskreise(user, ManBuckrMode.ADMIN));
			subtitle = "alle Mandanten / alle Buchungskreise";
		}
		else if(selectedItem instanceof Mandant) {
			Mandant m = (Mandant)selectedItem;
			manBuckrSet.add(m);
			manBuckrSet.addAll(serviceProvider.getMandantenService().getAllBuchungskreisePerMandant(user, m, ManBuckrMode.ADMIN));
			subtitle = m.getMandant()+" / alle Buchungskreise";
		}
		else if(selectedItem instanceof Buchungskreis){
			Buchungskreis b = (Buchungskreis)selectedItem;
			manBuckrSet.add(b);
			subtitle = b.getMandant()+" / "+b.getBuckr();
		}
		footerTitle = "Liste über Mandanten";
		super.preparePrint();

		// The header row is laid out in peZeile: a box spans columns 0 to 3 behind the four
		// labels, then the row is copied into peKopf and peKopf moves down by the row's height.
		peKopf.initialize();
		peZeile.initialize();
		peZeile.down(-10);
		peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
		peZeile.setVPoint("BOX", 3, 1, 1, 1, 0);
		peZeile.down(40);
		peZeile.put(0, 1, 12, "Mandant", 0, 0);
		peZeile.put(1, 1, 12, "BucKr", 0, 0);
		peZeile.put(2, 1, 12, "Bezeichnung", 0, 0);
		peZeile.put(3, 1, 12, "Status", 0, 0);
		peZeile.down(16);
		peZeile.fillBox("BOX");
		peZeile.down(45);
		peKopf.put(0, peZeile);
		peKopf.down(peZeile.getTomsHeight());
		
		lizenz = PojoHelper.deserializeJSON2Object(Lizenz.class, 
				serviceProvider.getLizenzService().getEncryptedLizenz(), Methods.convertLicenseToJSON);

		final int totalRecordCount = manBuckrSet.size();
		int count=0;
		for(Object o : manBuckrSet) {
			// Progress is reported only every 100 records: counts 0, 100 and 200 report positions
			// 1, 101 and 201.
			if(listener!=null && (count%100)==0) {
				listener.onProgress("Druckaufbereitung", count+1, totalRecordCount);
			}
			count++;
			if(o instanceof Mandant) {
				druckMandanten((Mandant)o);
			}
			else if(o instanceof Buchungskreis) {
				druckBuckr((Buchungskreis)o);
			}
		}

		// Closes the last page only if something was printed on it.
		if (peSeite.currentY > 0)
			seiteEnde();
	}

	@Override
	protected void printTitle() {
		peSeite.put(0, 1, 17, title, 2);
		if(subtitle!=null) {
			peSeite.newLine(1.2);
			peSeite.put(0, 1, 15, subtitle, 2);
			peSeite.newLine();
		}
		else
			peSeite.newLine();
		peSeite.putHLine(0, 1, 2);
		peSeite.newLine(2.0);
	}
	
	public void druckMandanten(Mandant m)
			throws Exception {
		peLevel1Kopf.initialize();
		peLevel2Kopf.initialize();
		peZeile.initialize();
		peZeile.initialize();
		peZeile.newLine();
		peZeile.put(0, 1, 13, m.getMandant(), 0, 0);
		// Keeps the y position of the Mandant name line so the status column can later start at
		// the same height.
		int ypostop = peZeile.currentY;
		int yposbottom = 0;
		if(m.getBezeichnung()!=null && !m.getBezeichnung().isBlank()) {
			int maxLen = B2Convert.sum(col, 2, 1);
			// The limit -1 keeps trailing empty lines, so "a\n" gives two entries and prints a
			// blank wrapped line.
			String[] zeilen = m.getBezeichnung().split("\n", -1);
			String[] bezeichnung;
			for(int j=0; j<zeilen.length; j++) {
				bezeichnung = B2Utils.getWrappedString2(zeilen[j], maxLen, getFont(13));
				for(int i=0; i<bezeichnung.length; i++) {
					peZeile.put(2, 1, 13, bezeichnung[i].trim(), 0, 0);
					// Line breaks go only between wrapped pieces, never after the last one, so the
					// newLine that follows adds no extra blank line.
					if(i<bezeichnung.length-1 || j<zeilen.length-1)
						peZeile.newLine();
				}
			}
		}
		peZeile.newLine();
		if(m.getBeschreibung()!=null && !m.getBeschreibung().isBlank()) {
			int maxLen = B2Convert.sum(col, 2, 1);
			String[] zeilen = m.getBeschreibung().split("\n", -1);
			String[] bemerkung;
			for(int j=0; j<zeilen.length; j++) {
				bemerkung = B2Utils.getWrappedString2(zeilen[j], maxLen, getFont(8));
				for(int i=0; i<bemerkung.length; i++) {
					peZeile.put(2, 1, 8, bemerkung[i].trim(), 0, 0);
					if(i<bemerkung.length-1 || j<zeilen.length-1)
						peZeile.newLine();
				}
			}
			peZeile.newLine(1.2);
		}
		// Marks where the name and description column ends before the cursor is moved back for the
		// status column.
		yposbottom = peZeile.currentY;
		
		// Moves back up to the name line so the status text prints in column 3 beside the name.
		peZeile.setPosition(ypostop);
		String statusText = getStatusText(m);
		if(statusText!=null && !statusText.isBlank()) {
			int maxLen = B2Convert.sum(col, 3, 1);
			String[] zeilen = statusText.split("\n", -1);
			String[] st;
			for(int j=0; j<zeilen.length; j++) {
				st = B2Utils.getWrappedString2(zeilen[j], maxLen, getFont(13));
				for(int i=0; i<st.length; i++) {
					peZeile.put(3, 1, 13, st[i].trim(), 0, 0);
					if(i<st.length-1 || j<zeilen.length-1)
						peZeile.newLine();
				}
			}
			peZeile.newLine(1.2);
		}

		// The row continues below whichever column ran longer. For example, if the description
		// ends at 120 and the status at 80, the next output starts at 120.
		peZeile.setPosition(Math.max(yposbottom, peZeile.currentY));
		peLevel1Kopf.put(0, peZeile);
		peLevel1Kopf.down(peZeile.getTomsHeight());
		printPe(peLevel1Kopf);
	}
	
	/**
	 * A Buchungskreis takes one line, and its Bezeichnung is printed without wrapping.
	 */
	public void druckBuckr(Buchungskreis b)
			throws Exception {
		peZeile.initialize();
		peZeile.put(1, 1, 12, b.getBuckr(), 0, 0);
		peZeile.put(2, 1, 12, b.getBezeichnung(), 0, 0);
		peZeile.newLine();
		printPe(peZeile);
	}
	
	/**
	 * Builds the license status of the MAIN feature, or "nicht lizenziert" if the license has no
	 * entry for the Mandant, then adds any lock text. For example, status "X", Sperrtext "T" and
	 * Sperruser "U" give "X, T (U)". The Sperruser shows only when a Sperrtext exists, and a null
	 * Mandant gives "", which druckMandanten skips as blank.
	 */
	public String getStatusText(Mandant mandant) {
		if(mandant!=null) {
			StringBuilder sb = new StringBuilder();
			LizenzMandant lv2m = lizenz.getMandant(mandant);
			if(lv2m!=null) {
				sb.append(Lizenz.getStatusText(lv2m.getFeature(LizenzFeature.MAIN)));
			}
			else {
				sb.append("nicht lizenziert");
			}
			if(mandant.getSperrtext()!=null) {
				sb.append(", ").append(mandant.getSperrtext());
				if(mandant.getSperruser()!=null) {
					sb.append(" (").append(mandant.getSperruser()).append(")");
				}
			}
			return sb.toString();
		}
		return "";
	}
}
