/*
 * Prints the organisational units and areas of one booking area, or only the unit passed as
 * selectedItem. Titles are taken from the booking area's own label texts and header labels from
 * the OrgEinheiten wrapper. After the base preparation, each wrapper entry with a non-empty unit
 * code is printed by druckOrgeinheit. An entry with only a non-empty area code is printed by
 * druckBereich, and any other entry is skipped. Both print methods add the entry's extra info
 * after its row.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.OrgEinheit;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.wrappers.OrgEinheitWrapper;
import de.ixnovo.Kai.print.layouts.wrappers.OrgEinheiten;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

public class LayoutStammOrga extends BaseLayoutDef<OrgEinheit> {
	private OrgEinheiten orgeinheiten;

	public LayoutStammOrga(ServiceProvider serviceProvider, User user, 
			Buchungskreis buckr, OrgEinheit selectedItem, boolean extended, boolean mitInfo, ProgressListener listener)
			throws ServiceException {
		// There are six widths and the third is zero. Unit codes use column 0, area codes column
		// 1, descriptions column 3 and the booking area column 5.
		super(serviceProvider, user, buckr, selectedItem, extended, mitInfo, listener,
				new int[] { 200, 200, 0, 665, 565, 220 });
	}

	@Override
	public void preparePrint() throws Exception {
		if(listener!=null)
			listener.onProgress("Druckdaten laden", 0, 0);
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("EXTENDED", extended);
		parameter.put("MITINFO", mitInfo);
		orgeinheiten = new OrgEinheiten(serviceProvider, user, 
				buckr, buckr, parameter, selectedItem);
		
		// buckr must be non-null because its labels are read here. Each label in the subtitle is
		// wrapped at width 325 in font 12, and only its first line is kept, with "...".
		title = buckr.getBezeichnungorgeinheiten();
		if(selectedItem!=null) {
			subtitle = "ein "+buckr.getBezeichnungorgeinheit();
		}
		else {
			subtitle = 
				"alle "+B2Utils.getWrappedString(buckr.getBezeichnungorgeinheiten(),325,getFont(12),"...")[0]
				+" / "
				+B2Utils.getWrappedString(buckr.getBezeichnungbereiche(),325,getFont(12),"...")[0];
		}
		footerTitle = "Liste über Organisationseinheiten";
		super.preparePrint();
		
		peKopf.initialize();
		peZeile.initialize();
		peZeile.down(-10);
		peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
		peZeile.setVPoint("BOX", 5, 1, 1, 1, 0);
		peZeile.down(40);
		// The wrapper's labels for units and areas head columns 0 and 1. Each is cut to one line
		// of width 190.
		peZeile.put(0, 1, 12, B2Utils.getWrappedString(orgeinheiten.getOebez(),190,getFont(12),"...")[0], 0, 0);
		peZeile.put(1, 2, 12, B2Utils.getWrappedString(orgeinheiten.getBebez(),190,getFont(12),"...")[0], 0, 0);
		peZeile.put(3, 2, 12, "Bezeichnung / Felder", 0, 0);
		peZeile.put(5, 1, 12, "BucKr", 0, 0);
		peZeile.down(10);
		peZeile.fillBox("BOX");
		peZeile.down(45);
		peKopf.put(0, peZeile);
		peKopf.down(peZeile.getTomsHeight());
		
		final int totalRecordCount = orgeinheiten.getOrgeinheiten().size();
		int count=0;
		for(OrgEinheitWrapper orgeinheit : orgeinheiten.getOrgeinheiten()) {
			if(listener!=null && (count%100)==0) {
				listener.onProgress("Druckaufbereitung", count+1, totalRecordCount);
			}
			count++;
			// The unit code is tested first, so an entry that has both codes prints as a unit.
			// getOe and getBe must not return null.
			if(!orgeinheit.getOe().isEmpty())
				druckOrgeinheit(orgeinheit);
			else if(!orgeinheit.getBe().isEmpty())
				druckBereich(orgeinheit);
		}
		if (peSeite.currentY > 0)
			seiteEnde();
	}
	

	/**
	 * The font is 13, or 1033 when the entry has a booking-area code. The description is cut to
	 * one line of width 1300, and column 5 is written only for a code that differs from buckr. The
	 * row is printed through peLevel1Kopf and followed by printZusatzInfo.
	 */
	private void druckOrgeinheit(OrgEinheitWrapper orgEinheit) {
		int font = 13;
		if(!orgEinheit.getBuckr().isEmpty())
			font = 1033;
		peLevel1Kopf.initialize();
		peLevel2Kopf.initialize();
		peZeile.initialize();
		peZeile.put(0, 1, font, orgEinheit.getOe(), 0, 0);
		peZeile.put(3, 2, font, B2Utils.getWrappedString(orgEinheit.getBez(),1300,getFont(font),"...")[0], 0, 0);
		if(!orgEinheit.getBuckr().equals(buckr.getBuckr()))
			peZeile.put(5, 1, font, orgEinheit.getBuckr(), 0, 0);
		peZeile.down(42);
		peLevel1Kopf.put(0, peZeile);
		peLevel1Kopf.down(peZeile.getTomsHeight());
		printPe(peLevel1Kopf);
		printZusatzInfo(orgEinheit.getInfo());
	}
	/**
	 * An area row uses font 12, or 1032 with a booking-area code, and puts its code in column 1.
	 * Unlike a unit row, it is printed straight from peZeile, then followed by its extra info.
	 */
	private void druckBereich(OrgEinheitWrapper bereich) {
		int font = 12;
		if(!bereich.getBuckr().isEmpty())
			font = 1032;
		peZeile.initialize();
		peZeile.put(1, 2, font, bereich.getBe(), 0, 0);
		peZeile.put(3, 2, font, B2Utils.getWrappedString(bereich.getBez(),1300,getFont(font),"...")[0], 0, 0);
		if(!bereich.getBuckr().equals(buckr.getBuckr()))
			peZeile.put(5, 1, font, bereich.getBuckr(), 0, 0);
		peZeile.newLine();
		printPe(peZeile);
		printZusatzInfo(bereich.getInfo());
	}
	
}
