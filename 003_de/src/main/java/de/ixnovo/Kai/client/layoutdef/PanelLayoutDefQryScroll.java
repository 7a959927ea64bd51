/*
 * Fills the layout-definition query list with one PanelLayoutDefQryZeile per definition cached in
 * LayoutCache for the user's getManHH() value, sorted by LayoutComparator, and keeps at least 12
 * rows.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.Kai.cache.LayoutCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaLayoutDef;
import de.ixnovo.Kai.shared.comparator.LayoutComparator;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.border.LineBorder;

class PanelLayoutDefQryScroll extends B2CustScrollPanel {

	static int[] myColumns = new int[] { 1 };
	static int[] myRows= new int[] { 1 };
	public PanelLayoutDefQryScroll(int x, int y, int width, int height, ContextLayoutDefQry context) {
		super(x, y, width, height, myRows, myColumns, 12, 1, context);
		
		DialogController dc = DialogController.getInstance();
		boolean b = true;
		int lineCount = 0;
		
		// alle Layoutdefinitionen besorgen
		TreeSet<DtaLayoutDef> layoutDefList = new TreeSet<DtaLayoutDef>(new LayoutComparator());
		// The TreeSet keeps LayoutComparator order and drops any entry the comparator reports as
		// equal to one already added.
		layoutDefList.addAll(dc.cacheManager.get(LayoutCache.class).getAll(dc.user.getManHH()).values());
		 
		Iterator<DtaLayoutDef> it = layoutDefList.iterator();
		
		while (it.hasNext()) {
			DtaLayoutDef dtaLayoutDef = it.next();
			String key = "{" + dtaLayoutDef.pKey.getFieldName().trim() + "}";
			// b = !b flips before it is passed, so the first row gets false, the second true, and
			// so on.
			registerItem(new PanelLayoutDefQryZeile(0, lineCount, 1, 1, dtaLayoutDef, key, b = !b, context))
					.defineAction("GOGO;GO");
			lineCount++;
		}
		// Example: 5 definitions give 12 rows, while 20 definitions give 20.
		setRows(Math.max(lineCount, 12)); // Minimum 12 Zeilen
		setBorder(new LineBorder(Color.darkGray));
		setContextID("PanelLayoutDefQry_SCROL_singleMark");
	}

}
