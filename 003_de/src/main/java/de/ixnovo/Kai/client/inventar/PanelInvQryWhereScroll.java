/*
 * Lists each entry of context.whereLines as one PanelInvQryWhereZeile row in a bordered scroll
 * panel that shows lc visible lines.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;

import javax.swing.border.LineBorder;

class PanelInvQryWhereScroll extends B2CustScrollPanel
{
	static int[] myColumns = {1};
	static int[] myRows = {1};

	public PanelInvQryWhereScroll(int x, int y, int hs, int vs, int lc, ContextInvQry context)
	{
		super(x,y,hs,vs,myRows,myColumns,lc,1,context);
		int lineCount = 0;

		// Rows follow the iteration order of the whereLines map, and lineCount supplies each row
		// index.
		for (String key:context.whereLines.keySet()) {
			registerItem("pnlInvQryWhereZeile{"+key+"}",new PanelInvQryWhereZeile(0, lineCount++, 1, 1, key, context));
		}

		setContextID("PanelInvQryWhereScroll_SCROL_singleMark");
		// damit bei wenig Daten trotzdem mindestens lc Zeilen gezeichnet werden
		setRows(Math.max(lineCount, lc));
		setBorder(new LineBorder(Color.darkGray));
	}
}
