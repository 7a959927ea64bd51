/*
 * Builds one scrollable result row for a free item definition. The row shows an optional expand
 * button, then name, description, search field number, attributes, a compact definition text,
 * category and position. The constructor first composes the definition text from the item's data.
 * It then chooses one of two label classes, depending on whether the item's key belongs to the
 * user's manHH and to the context's haupttyp and untertyp. Rows that do not match get an extra
 * column showing the owning key. Column widths come from PanelFidQryKopf.myColumns, so the row
 * lines up with the header.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelFidQryZeile extends B2CustScrollZeilePanel
{
	/**
	 * Heights of the row's three slots, passed to the base panel; the labels all sit in the middle
	 * slot, index 1.
	 */
	static int[] myRows = new int[]{
		1, 6, 1
	};

	public PanelFidQryZeile(int iPosX, int iPosY, int columnSpan, int rowSpan, DtaFreeItem f, String id, boolean bAlternate, ContextFidQry context)
	{
		super(iPosX, iPosY, columnSpan, rowSpan, myRows, PanelFidQryKopf.myColumns, bAlternate, f, context);
		DialogController dc = (DialogController)context.controller;
		
		// Definition text is datatyp, then dateformat for "Datum", aufteilung for "Multi" or len
		// otherwise, and scale only for "Zahlen". Each part is followed by a space, so the text
		// ends with one. Example: datatyp "Zahlen", len 10, scale 2 gives "Zahlen 10 2 ".
		StringBuffer sbDefinition = new StringBuffer();
		sbDefinition.append(f.data.datatyp.toString().trim()).append(" ");
		if(f.data.datatyp.toString().trim().equals("Datum"))
			sbDefinition.append(f.data.dateformat.toString().trim()).append(" ");
		else if(f.data.datatyp.toString().trim().equals("Multi"))
			sbDefinition.append(f.data.aufteilung.toString().trim()).append(" ");
		else
			sbDefinition.append(f.data.len.toString().trim()).append(" ");
		if(f.data.datatyp.toString().trim().equals("Zahlen"))
			sbDefinition.append(f.data.scale.toString().trim()).append(" ");
		
		// Only the categories Formel, Werte and Werte2 get a toggle button. It reads "-" when
		// context.openFidLines already contains f and "+" otherwise, and its SHOF action carries
		// f.
		if(f.data.kategorie.toString().trim().equals("Formel")||f.data.kategorie.toString().trim().equals("Werte")||f.data.kategorie.toString().trim().equals("Werte2"))
		{
			registerItem("btnMoreFormel"+id, new B2CustButtonSmall(3, 1, 1, 1, context.openFidLines.contains(f)?"-":"+", 3, 1, context))
			.defineAction("SHOF", f);
		}
		// All three keys must match by content. Matching rows use B2CustPlainText2; any mismatch
		// switches to B2CustPlainText2C and adds the owner column 19.
		if((dc.user.getManHH().isContentEqual(f.pKey.typeKey.hauptTypeKey.manHH)) && f.pKey.typeKey.hauptTypeKey.haupttyp.isContentEqual(context.haupttyp) && f.pKey.typeKey.untertyp.isContentEqual(context.untertyp))
		{
			registerItem("lblName"+id, new B2CustPlainText2(5, 1, 1, 1, f.pKey.name.toString().trim(), 1, context));
			registerItem("lblBezeichnung"+id, new B2CustPlainText2(7, 1, 1, 1, f.data.bezeichnung.toString().trim(), 1, context));
			registerItem("lblSuchfeld"+id, new B2CustPlainText2(9, 1, 1, 1, f.data.suchfeldnr.toString().trim(), 2, context));
			registerItem("lblAttribute"+id, new B2CustPlainText2(11, 1, 1, 1, Methods.getFreeItemDefinitionAttribute(f.data), 1, context));
			registerItem("lblDefinition"+id, new B2CustPlainText2(13, 1, 1, 1, sbDefinition.toString(), 1, context));
			registerItem("lblKategorie"+id, new B2CustPlainText2(15, 1, 1, 1, f.data.kategorie.toString().trim(), 1, context));
			registerItem("lblPos"+id, new B2CustPlainText2(17, 1, 1, 1, f.data.pos.toString().trim(), 1, context));
		}
		else
		{
			registerItem("lblName"+id, new B2CustPlainText2C(5, 1, 1, 1, f.pKey.name.toString().trim(), 1, context));
			registerItem("lblBezeichnung"+id, new B2CustPlainText2C(7, 1, 1, 1, f.data.bezeichnung.toString().trim(), 1, context));
			registerItem("lblSuchfeld"+id, new B2CustPlainText2C(9, 1, 1, 1, f.data.suchfeldnr.toString().trim(), 2, context));
			registerItem("lblAttribute"+id, new B2CustPlainText2C(11, 1, 1, 1, Methods.getFreeItemDefinitionAttribute(f.data), 1, context));
			registerItem("lblDefinition"+id, new B2CustPlainText2C(13, 1, 1, 1, sbDefinition.toString(), 1, context));
			registerItem("lblKategorie"+id, new B2CustPlainText2C(15, 1, 1, 1, f.data.kategorie.toString().trim(), 1, context));
			registerItem("lblPos"+id, new B2CustPlainText2C(17, 1, 1, 1, f.data.pos.toString().trim(), 1, context));
			
			// The buffer is reused for the owner text: haushalt, haupttyp and untertyp, separated
			// by spaces and not trimmed.
			sbDefinition = new StringBuffer();
			sbDefinition.append(f.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString()).append(" ").append(f.pKey.typeKey.hauptTypeKey.haupttyp.toString()).append(" ").append(f.pKey.typeKey.untertyp.toString());
			registerItem("lblBucKr"+id, new B2CustPlainText2C(19, 1, 1, 1, sbDefinition.toString(), 1, context));
		}
	}
}
