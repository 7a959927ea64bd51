/*
 * Builds a location sub-panel showing building, floor and room as label/field pairs in a grid,
 * each level only when its choice map in the context is non-empty and the level above it has a
 * value. Fields are editable combo boxes when zu is false and updateMode is 1, 4 or 5, otherwise
 * read-only output fields. When a parent level is empty, its dependent values in context.inv.data
 * are cleared.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelInvStandort extends B2CustSubPanel
{
	/**
	 * Labels sit in columns 0, 2 and 4 of row 0 and fields in row 1, so columns 1 and 3 act as
	 * narrow spacers.
	 */
	static int[] myColumns = {58,1,35,1,50,14};
	static int[] myRows = {6,8};

	public PanelInvStandort(int x, int y, int hs, int vs, ContextInv context, boolean zu) throws Exception
	{
		super(x,y,hs,vs,myRows,myColumns,context);

		// Gebäude
		if (context.gebMap.size() > 0)
		{
			registerItem("lblGebaeude",new B2CustPlainText(0, 0, 1, 1, context.dtaMandant.data.bezeichnungGebaeude.getContent().trim(), 1, context));
			// For example, updateMode 2 or zu true yields a read-only output field instead of a
			// combo box filled from gebMap.
			if (!zu && (context.updateMode==1
					|| context.updateMode==5
					|| context.updateMode==4)
					)
				registerItem("cbxGebaeude",new B2CustComboBox(0, 1, 1, 1, context.inv.data.gebaeude, 4, context)).defineAction("ISGB").fuellen(context.gebMap);
			else
				registerItem("edtGebaeude",new B2CustOutputField(0, 1, 1, 1, context.inv.data.gebaeude, 1, 4, context));
			// Floor and room are only offered once a building value exists.
			if (!context.inv.data.gebaeude.isContentEmpty())
			{
				// Etage
				if (context.etaMap.size() > 0)
				{
					registerItem("lblEtage",new B2CustPlainText(2, 0, 1, 1, context.dtaMandant.data.bezeichnungEtage.getContent().trim(), 1, context));
					if (!zu && (context.updateMode==1
							|| context.updateMode==5
							|| context.updateMode==4)
							)
						registerItem("cbxEtage",new B2CustComboBox(2, 1, 1, 1, context.inv.data.etage, 4, context)).defineAction("ISET").fuellen(context.etaMap);
					else
						registerItem("edtEtage",new B2CustOutputField(2, 1, 1, 1, context.inv.data.etage, 1, 4, context));
				}
				// The room row depends only on the floor value, so a kept floor value still shows
				// rooms even when etaMap is empty.
				if (!context.inv.data.etage.isContentEmpty())
				{
					// Raum
					if (context.rauMap.size() > 0)
					{
						registerItem("lblRaum",new B2CustPlainText(4, 0, 1, 1, context.dtaMandant.data.bezeichnungRaum.getContent().trim(), 1, context));
						if (!zu && (context.updateMode==1
								|| context.updateMode==5
								|| context.updateMode==4)
								)
							registerItem("cbxRaum",new B2CustComboBox(4, 1, 1, 1, context.inv.data.raum, 4, context)).defineAction("REFR").fuellen(context.rauMap);
						else
							registerItem("edtRaum",new B2CustOutputField(4, 1, 1, 1, context.inv.data.raum, 1, 4, context));
					}
				}
				else
					context.inv.data.raum.setContent("");
			}
			else
			{
				// Clearing both children keeps floor and room from outliving an empty building.
				context.inv.data.etage.setContent("");
				context.inv.data.raum.setContent("");
			}
		}
		else
			context.inv.data.gebaeude.setContent("");
	}
}
