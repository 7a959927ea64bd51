/*
 * Fills the scrolling list of the asset query. Each entry of mc.result becomes one
 * PanelAnlQryZeile, followed, when that asset is expanded, by one PanelAnlQryInvLine per loaded
 * inventory item. Rows are stacked four grid rows apart, and every row fires "GOGO;GO".
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.List;

import javax.swing.border.LineBorder;

class PanelAnlQryScroll extends B2CustScrollPanel {

	static int[] myColumns = new int[] { 1 };

	static int[] myRows = new int[] { 1 };

	public PanelAnlQryScroll(int row, int col, int width, int height, ContextAnlQry mc) {
		
		super(row, col, width, height, myRows, myColumns, 48, 1, mc);
		
		// The marked flag is flipped before each asset row, so the first asset gets false and the
		// next gets true. Inventory lines reuse their asset's value and therefore share its
		// shading.
		boolean marked = true;
		int lines = 0;
		
		for (int i=0; i<mc.result.size(); i++) {
			
			B3DataGroupItem anl = mc.result.get(i);
			List<DtaInv> invs = null;
			
			// Inventory lines are listed only for assets that are both in openLines and have an
			// invLines entry.
			if (mc.openLines.contains(anl) && mc.invLines.containsKey(anl)) {
				invs = mc.invLines.get(anl); 
			}
			
			PanelAnlQryZeile zeile = new PanelAnlQryZeile(0, lines, 1, 4,
					anl, marked = !marked, mc);
			registerItem(zeile).defineAction("GOGO;GO");
			// Each row takes four grid rows, so the third asset starts at row 8 when nothing is
			// expanded.
			lines += 4;
			
			if (invs != null) {
				for (DtaInv inv : invs) {
					
					PanelAnlQryInvLine anlInv = new PanelAnlQryInvLine(0, lines, 1, 4,
							anl, inv, marked, mc);
					registerItem(anlInv).defineAction("GOGO;GO");
					lines += 4;
				}
			}
		}

		// The grid keeps at least 48 rows, the same count passed to the superclass, even for short
		// results. For example, 5 assets give 20 lines but 48 rows.
		setRows(Math.max(lines,48));
		setBorder(new LineBorder(Color.darkGray));
		setContextID("PanelAnlQry_SCROL_singleMark");
		
	}
	
}
