/*
 * Fills a bordered scroll panel with one PanelInvUpdErrZeile per entry of context.errors, in list
 * order, with 12 visible lines.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;

import javax.swing.border.LineBorder;

class PanelInvUpdErrScroll extends B2CustScrollPanel
{
	static int[] myColumns = {1};
	static int[] myRows = {1};

	public PanelInvUpdErrScroll(int x, int y, int hs, int vs, ContextInvUpdErr context)
	{
		super(x,y,hs,vs,myRows,myColumns, 12,1,context);
		boolean r1=true;
		int lineCount=0;

		// Jetzt die Fehlerliste
		for (int i=0;i<context.errors.size();i++)
			registerItem("pnlInvUpdErrZeile{"+i+"}",new PanelInvUpdErrZeile(0, lineCount++, 1, 1, context.errors.get(i), r1=!r1, context));

		// damit bei wenig Daten trotzdem 12 gezeichnet werden
		setRows(Math.max(lineCount, 12));

		setBorder(new LineBorder(Color.darkGray));
		setContextID("PanelInvUpdErrScroll_SCROLA");
	}
}
