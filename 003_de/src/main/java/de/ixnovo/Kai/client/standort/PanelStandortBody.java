/*
 * Flattens context.tableValues into scroll rows in TreeMap key order: one row per building, the
 * floors of expanded buildings and the rooms of expanded floors. lineCount supplies each row's y
 * position, and alternate flips before every row, so the first row gets false. Example: building A
 * is open with floors 1 and 2, and floor 1 is open with rooms r1 and r2. This gives rows 0 A, 1
 * A-1, 2 A-1-r1, 3 A-1-r2 and 4 A-2, with states false, true, false, true, false.
 */
package de.ixnovo.Kai.client.standort;

import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.List;
import java.util.TreeMap;

import javax.swing.border.LineBorder;

class PanelStandortBody extends B2CustScrollPanel {

	static int[] myColumns = new int[] {1};
	static int[] myRows = new int[] {1};

	public PanelStandortBody(int x, int y, int width, int height, int maxLineCount, ContextStandort context) throws Exception {
        super(x, y, width, height, myRows, myColumns, maxLineCount, 1, context);

		int lineCount = 0;
		boolean alternate = true;

		// Gebäude, bei aufgeklappten Gebäuden deren Etagen, bei aufgeklappten Etagen deren Räume
		for (DtaGebaeude dtaGebaeude: context.tableValues.keySet()) {
			registerItem(new PanelGebaeudeZeile(0,lineCount++,1,1,dtaGebaeude,alternate=!alternate,context)).defineAction(";GO");
			if (context.openLinesGeb.contains(dtaGebaeude)) {
				TreeMap<DtaEtage, List<DtaRaum>> etagen = context.tableValues.get(dtaGebaeude);
				for (DtaEtage dtaEtage: etagen.keySet()) {
					// Floor and room rows are named by these "-"-joined keys, which are also
					// passed on for their item names; building rows are registered without a name.
					String key = dtaEtage.pKey.gebaeudeKey.gebaeude.getContent().trim() + "-" + dtaEtage.pKey.etage.getContent().trim();
					registerItem("pnlEtageZeile"+key,new PanelEtageZeile(0,lineCount++,1,1,dtaGebaeude,dtaEtage,key,alternate=!alternate,context)).defineAction(";GO");
					if (context.openLinesEta.contains(dtaEtage)) {
						List<DtaRaum> raeume = context.tableValues.get(dtaGebaeude).get(dtaEtage);
						for (DtaRaum dtaRaum: raeume) {
							key = dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude.getContent().trim() + "-" + dtaRaum.pKey.etageKey.etage.getContent().trim() + "-" + dtaRaum.pKey.raum.getContent().trim();
							registerItem("pnlRaumZeile"+key,new PanelRaumZeile(0,lineCount++,1,1,dtaRaum,key,alternate=!alternate,context)).defineAction(";GO");
						}
					}
				}
			}
		}
		
		// Keeps at least maxLineCount rows: 5 lines with a maximum of 12 give 12, while 20 lines
		// give 20.
		setRows(Math.max(lineCount, maxLineCount));
		setBorder(new LineBorder(Color.darkGray));
        
        setContextID("PanelStandortQry_SCROL_singleMark");
    }
}
