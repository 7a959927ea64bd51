/*
 * Builds one scroll-panel row per rubrik from RubrikCache, sorted by sortText, plus a formula row
 * under each rubrik in openLines. Rows alternate shading, and each row's action depends on whether
 * its formula may be edited.
 */
package de.ixnovo.Kai.client.rubriken;

import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.utils.comparator.RubrikComparator;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.border.LineBorder;

class PanelRubrikBody extends B2CustScrollPanel {
	// Definition of the layout columns and lines
	static int[] myColumns = { 1 };
	static int[] myRows = { 1 };

	public PanelRubrikBody(int x, int y, int w, int h, ContextRubrik context) {
		super(x, y, w, h, myRows, myColumns, 12, 1, context);

		DialogController dc = (DialogController) context.controller;
		boolean shaded = true;

		int lineCount = 0;
		
		Map<String,DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(dc.user.getManHH(), context.cacheFilterModesList);
		
		Set<DtaRubrik> sortedRubriken;
		// The TreeSet orders by RubrikComparator, and entries it ranks equal keep only one copy.
		sortedRubriken = new TreeSet<>( new RubrikComparator(context.sortText.toString()));
		sortedRubriken.addAll( rubriken.values());
		
		for (DtaRubrik dtaRubrik : sortedRubriken) {
			// For example, haushalt "01" and rubrik "100" give "{01-100}". This key suffixes both
			// row names of the rubrik.
			String key = "{" + dtaRubrik.pKey.manHH.haushalt.toString().trim() + "-" + dtaRubrik.pKey.rubrik.toString().trim() + "}";

			// Rubriken without bewegung that belong to the user's manHH get SFOR in the first
			// action slot. All others get an empty slot, both followed by GO.
			if( dtaRubrik.data.bewegung.isFalse() && dtaRubrik.pKey.manHH.isContentEqual( dc.user.getManHH())) {
				
				// shaded flips before each main row, and the formula row reuses that value, so it
				// shares its rubrik's shade.
				registerItem( "pnlRubrikZeile" + key, new PanelRubrikZeile(0, lineCount++, 1, 1, dtaRubrik, key, shaded = !shaded, context)).defineAction( "SFOR;GO");
				if (context.openLines.contains(dtaRubrik))
					registerItem( "pnlRubrikFormelZeile" + key, new PanelRubrikFormelZeile( 0, lineCount++, 1, 1, dtaRubrik, key, shaded, context)).defineAction( "SFOR;GO");
			} else {
				registerItem( "pnlRubrikZeile" + key, new PanelRubrikZeile(0, lineCount++, 1, 1, dtaRubrik, key, shaded = !shaded, context)).defineAction( ";GO");
				if (context.openLines.contains(dtaRubrik))
					registerItem( "pnlRubrikFormelZeile" + key, new PanelRubrikFormelZeile( 0, lineCount++, 1, 1, dtaRubrik, key, shaded, context)).defineAction( ";GO");
			}

		}
		
		// The panel has at least 12 rows, matching the 12 given to super. For example, 5 rubriken
		// with 2 open formula lines give 7 rows, padded to 12.
		setRows(Math.max( lineCount, 12));
		
		setBorder(new LineBorder(Color.darkGray));
		setContextID("PanelRubrikQry_SCROL_singleMark");
	}
}
