/*
 * Fills a scrolling list with one row for the context's overall gang entry, then one row per gang
 * cached for the current inventory. Every row is wired to the "GOGO;GO" action.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.Map;

import javax.swing.border.LineBorder;

class PanelGangQryBody extends B2CustScrollPanel {

	static int[] myColumns = new int[] { 1 };
	static int[] myRows = new int[] { 1 };

	public PanelGangQryBody(int x, int y, int w, int h, ContextGangQry myContext) {

		super(x, y, w, h, myRows, myColumns, 12, 1, myContext);

		DialogController dc = DialogController.getInstance();
		
		// b is flipped before each row, so rows get false, true, false and so on, which alternates
		// their highlighting.
		boolean b=true;
		int lineCount = 0;
		
		registerItem("pnlGangQryZeile", new PanelGangQryZeile(0,lineCount++,1,1,myContext.globalGang,"", b=!b, myContext) ).defineAction("GOGO;GO");
		
		Map<String, DtaGang> m = dc.cacheManager.get(GangCache.class).getAll(myContext.abiStamm.pKey);
		for (DtaGang gang : m.values()) {
			// The trimmed gang number in braces makes each item name unique, e.g. gang 7 yields
			// pnlGangQryZeile{7}.
			String key = "{"+gang.pKey.gangnr.toString().trim()+"}";
			registerItem("pnlGangQryZeile" + key, new PanelGangQryZeile(0,lineCount++,1,1,gang,key, b=!b, myContext) ).defineAction("GOGO;GO");
		}

		// At least 12 rows are kept even when fewer gangs exist.
		setRows(Math.max(lineCount, 12));

		setBorder(new LineBorder(Color.darkGray));
		setContextID("PanelGangQry_SCROL_singleMark");
	}
}
