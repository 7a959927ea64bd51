/*
 * Prints the Rubrik entries of one booking area. preparePrint runs the base preparation and loads
 * the entries from the Rubrik service. It sorts them when a comparator was given and builds a
 * boxed header. druckRubriken then writes the name, the position formatted with Const.DF_000, the
 * booking area when it is a different one, the wrapped Bezeichnung and an optional getFsichtbar
 * text in font 8.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutStammRubriken extends BaseLayoutDef<Rubrik> {
	/**
	 * May be null, in which case the entries keep the order returned by the service.
	 */
	private final Comparator<Rubrik> comparator;

	public LayoutStammRubriken(ServiceProvider serviceProvider, User user, 
			Buchungskreis buckr, boolean extended,
			Comparator<Rubrik> comparator, ProgressListener listener)
			throws ServiceException {
		super(serviceProvider, user, buckr, null, extended, false, listener,
				new int[] { 400, 1100, 130, 220 });
		this.comparator = comparator;
	}

	@Override
	public void preparePrint() throws Exception {
		if(listener!=null)
			listener.onProgress("Druckdaten laden", 0, 0);
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("EXTENDED", extended);
		parameter.put("MITINFO", mitInfo);
		title = "Rubriken";
		footerTitle = "Liste über Rubriken";
		super.preparePrint();

		List<Rubrik> rubrikList = serviceProvider.getRubrikService().getAllRubriken(user, buckr, extended);
		// List.sort works in place, so the list from the service must be modifiable when a
		// comparator is given.
		if(comparator!=null)
			rubrikList.sort(comparator);

		peKopf.initialize();
		peZeile.initialize();
		peZeile.down(-10);
		peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
		peZeile.setVPoint("BOX", 3, 1, 1, 1, 0);
		peZeile.down(40);
		peZeile.put(0, 1, 12, "Rubrik", 0, 0);
		peZeile.put(1, 1, 12, "Bezeichnung", 0, 0);
		peZeile.put(2, 1, 12, "Position", 0, 0);
		peZeile.put(3, 1, 12, "BucKr", 0, 0);
		peZeile.down(10);
		peZeile.fillBox("BOX");
		peZeile.down(45);
		peKopf.put(0, peZeile);
		peKopf.down(peZeile.getTomsHeight());

		final int totalRecordCount = rubrikList.size();
		int count=0;
		for(Rubrik rubrik : rubrikList) {
			if(listener!=null && (count%100)==0) {
				listener.onProgress("Druckaufbereitung", count+1, totalRecordCount);
			}
			count++;
			druckRubriken(rubrik);
		}

		if (peSeite.currentY > 0)
			seiteEnde();
	}

	private void druckRubriken(Rubrik rubrik) {
		// The font changes from 12 to 1032 only for entries whose booking-area code differs from
		// buckr. The same test decides whether column 3 is written. getBuckr must not return null.
		int font = 12;
		if(!rubrik.getBuckr().equals(buckr.getBuckr()))
			font = 1032;
		peLevel1Kopf.initialize();
		peLevel2Kopf.initialize();
		peZeile.initialize();
		peZeile.put(0, 1, font, rubrik.getRubrik(), 0, 0);
		peZeile.put(2, 1, font, Const.DF_000.format(rubrik.getPos()), 2, 0);
		if(!rubrik.getBuckr().equals(buckr.getBuckr()))
			peZeile.put(3, 1, font, rubrik.getBuckr(), 0, 0);
		// A line break follows every wrapped description line. The newLine(-1.0) below then steps
		// back up one line. For example, three wrapped lines give three breaks minus one, so the
		// cursor ends on the third line.
		for(String zeile : B2Utils.getWrappedString(rubrik.getBezeichnung(), col[1], getFont(font))) {
			peZeile.put(1, 1, font, zeile, 0, 0);
			peZeile.newLine();
		}
		peZeile.newLine(-1.0);
		if(rubrik.getFsichtbar()!=null && !rubrik.getFsichtbar().isBlank()) {
			// The pattern turns any run of whitespace, line breaks included, into one space before
			// the text is wrapped in font 8. Each piece starts with a line break, so the text sits
			// below the description.
			for(String zeile : B2Utils.getWrappedString(rubrik.getFsichtbar().replaceAll("[\\s\\s]+"," "), col[1], getFont(8))) {
				peZeile.newLine();
				peZeile.put(1, 1, 8, zeile, 0, 0);
			}
			peZeile.down(15);
			peZeile.put(1, 1, 8, " ", 0, 0);
		}
		peZeile.down(42);
		
		peLevel1Kopf.put(0, peZeile);
		peLevel1Kopf.down(peZeile.getTomsHeight());
		printPe(peLevel1Kopf);
	}
}
