/*
 * Fills the scrolling list. It loads all cached entries for the user's manHH, filtered by
 * context.cacheFilterModesList, sorts them, and adds one PanelAnlTabQryZeile per entry.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.cache.AnlTableauCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.utils.comparator.DtaAnlTabComparator;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.border.LineBorder;

class PanelAnlTabQryScroll extends B2CustScrollPanel {
	
	static int[] myColumns = { 1 };
	static int[] myRows = { 1 };

	public PanelAnlTabQryScroll(int x, int y, int t, int l,
			ContextAnlTabQry context) {
		
		super(x, y, t, l, myRows, myColumns, 12, 1, context);
		
		DialogController dc = DialogController.getInstance();
		
		int lineCount = 0;
		boolean flip = true;		
		
		// The TreeSet sorts with the comparator chosen from context.extended, and any entries that
		// comparator ranks as equal are kept only once.
		Set<DtaAnlTab> m = new TreeSet<>(DtaAnlTabComparator.getInstance(context.extended.isTrue()));
		m.addAll(dc.cacheManager.get(AnlTableauCache.class).getAll(dc.user.getManHH(), context.cacheFilterModesList).values());
		for (DtaAnlTab dtaAnlTab : m) {
			// flip starts as true and is negated before each use, so the rows receive false, true,
			// false and so on; each row fires "GOGO;GO".
			registerItem(new PanelAnlTabQryZeile(0, lineCount++, 1, 1, dtaAnlTab, flip = !flip, context)).defineAction("GOGO;GO");
		}

		// At least 12 rows are reserved: 5 entries give 12 rows, and 20 entries give 20.
		setRows( Math.max( lineCount, 12 ) );
		setBorder( new LineBorder(Color.darkGray) );
		setContextID( "PanelAnlTabQry_SCROL_singleMark" );
		
	}
	
}
