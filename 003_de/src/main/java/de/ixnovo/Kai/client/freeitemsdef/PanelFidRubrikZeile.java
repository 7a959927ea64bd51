/*
 * Builds the header row for one Rubrik in the query list. It has a "+" or "-" toggle that reflects
 * whether context.openRubrikLines contains the Rubrik and fires SHOR with it. Beside the toggle is
 * the Rubrik's trimmed bezeichnung, with " (Bewegung)" appended when the bewegung flag is true.
 * The row is never drawn in the alternate style, because false is passed for that flag.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollHeadZeilePanel;

class PanelFidRubrikZeile extends B2CustScrollHeadZeilePanel
{
	static int[] myRows = new int[]{
		1, 6, 1
	}
	;
	/**
	 * Seven column widths: the button sits in column 1 and the label in the wide column 5.
	 */
	static int[] myColumns = new int[]{
		1, 2, 1, 2, 1, 92, 1
	};

	public PanelFidRubrikZeile(int iPosX, int iPosY, int columnSpan, int rowSpan, DtaRubrik r, String id, ContextFidQry context)
	{
		super(iPosX, iPosY, columnSpan, rowSpan, myRows, myColumns, false, r, context);
		
		registerItem("btnRubrikMore"+id, new B2CustButtonSmall(1, 1, 1, 1, context.openRubrikLines.contains(r)?"-":"+", 3, 1, context))
		.defineAction("SHOR", r);
		if(r.data.bewegung.isTrue())
			registerItem("lblRubrik"+id, new B2CustPlainText3(5, 1, 1, 1, r.data.bezeichnung.toString().trim()+" (Bewegung)", 1, context));
		else
			registerItem("lblRubrik"+id, new B2CustPlainText3(5, 1, 1, 1, r.data.bezeichnung.toString().trim(), 1, context));
	}
}
