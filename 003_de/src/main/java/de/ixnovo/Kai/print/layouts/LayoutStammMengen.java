/*
 * Prints the units of measure for one booking area in a boxed four-column list. preparePrint loads
 * the units through the Mengeneinheiten wrapper, passing the booking area twice along with the
 * extended and mitInfo flags. It then sets the titles, runs the base preparation and builds the
 * header. Each entry with a non-empty unit code goes to druckMengen, and a partly filled last page
 * is closed at the end.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.MengenEinheit;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.wrappers.MengeneinheitWrapper;
import de.ixnovo.Kai.print.layouts.wrappers.Mengeneinheiten;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

public class LayoutStammMengen extends BaseLayoutDef<MengenEinheit> {
	private Mengeneinheiten mengeneinheiten;

	public LayoutStammMengen(ServiceProvider serviceProvider, User user, 
			Buchungskreis buckr, boolean extended, ProgressListener listener)
			throws ServiceException {
		// Column 0 has no header label (an empty string), column 1 holds the unit, column 2 the
		// description and column 3 the booking area.
		super(serviceProvider, user, buckr, null, extended, false, listener, new int[] { 200, 200, 1230, 220 });
	}

	@Override
	public void preparePrint() throws Exception {
		if(listener!=null)
			listener.onProgress("Druckdaten laden", 0, 0);
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("EXTENDED", extended);
		parameter.put("MITINFO", mitInfo);
		mengeneinheiten = new Mengeneinheiten(serviceProvider, user, 
				buckr, buckr, parameter);
		
		title = "Mengeneinheiten";
		footerTitle = "Liste über Mengeneinheiten";
		super.preparePrint();

		peKopf.initialize();
		peZeile.initialize();
		peZeile.down(-10);
		peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
		peZeile.setVPoint("BOX", 3, 1, 1, 1, 0);
		peZeile.down(40);
		peZeile.put(0, 1, 12, "", 0, 0);
		peZeile.put(1, 1, 12, "Einheit", 0, 0);
		peZeile.put(2, 1, 12, "Bezeichnung", 0, 0);
		peZeile.put(3, 1, 12, "BucKr", 0, 0);
		peZeile.down(10);
		peZeile.fillBox("BOX");
		peZeile.down(45);
		peKopf.put(0, peZeile);
		peKopf.down(peZeile.getTomsHeight());

		final int totalRecordCount = mengeneinheiten.getMengeneinheiten().size();
		int count=0;
		for (MengeneinheitWrapper mengeneinheit : mengeneinheiten.getMengeneinheiten()) {
			if(listener!=null && (count%100)==0) {
				listener.onProgress("Druckaufbereitung", count+1, totalRecordCount);
			}
			count++;
			// Entries with an empty unit code are skipped but still counted for progress. getMe
			// must not return null.
			if(!mengeneinheit.getMe().isEmpty())
				druckMengen(mengeneinheit);
		}
		if (peSeite.currentY > 0)
			seiteEnde();
	}

	/**
	 * The font changes from 12 to 1032 when the entry has a non-empty booking-area code. The
	 * description is cut to its first wrapped line at width 1030, with "..." marking the cut. The
	 * BucKr column is written only when the entry's code differs from the printed area's code, and
	 * getBuckr must not return null.
	 */
	public void druckMengen(MengeneinheitWrapper mengeneinheit) {
		int font = 12;
		if(!mengeneinheit.getBuckr().isEmpty())
			font = 1032;
		
		peLevel1Kopf.initialize();
		peLevel2Kopf.initialize();
		peZeile.initialize();
		peZeile.put(1, 1, font, mengeneinheit.getMe(), 0, 0);
		peZeile.put(2, 1, font, B2Utils.getWrappedString(mengeneinheit.getBez(), 1030, getFont(font),"...")[0], 0, 0);
		if(!mengeneinheit.getBuckr().equals(buckr.getBuckr()))
			peZeile.put(3, 1, font, mengeneinheit.getBuckr(), 0, 0);
		peZeile.down(42);
		peLevel1Kopf.put(0, peZeile);
		peLevel1Kopf.down(peZeile.getTomsHeight());
		printPe(peLevel1Kopf);
	}
}
