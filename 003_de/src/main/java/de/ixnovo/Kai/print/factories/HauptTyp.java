/*
 * Supplies the print elements for totals grouped by main type. The boxed group header holds the
 * fixed label Typ, the type key from the active node and its description from the main-type cache.
 * The page header repeats this box with a continuation note. The group footer prints the key above
 * the shared sum field.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class HauptTyp extends PEFactory
{
	public HauptTyp()
	{
		super();
	}
	
	public HauptTyp(String variante)
	{
		super(variante);
	}
	
	public static String getSortCriteria()
	{
		return "Typ";
	}

	public static String getLayoutName()
	{
		return "Summen je Typ";
	}

	public String getSortFields()
	{
		return "haupttyp";
	}
	
	public B2PaperElement createPageHead() throws Exception
	{
		// The page header reuses the group header's first element, so each new page restates the
		// current type before "Fortsetzung" is added in column 3.
		B2PaperElement paperEl = (B2PaperElement) createGroupHead().get(0);

		paperEl.put(3, 1, 12, "Fortsetzung", 0);

		return paperEl;
	}

	public ArrayList createGroupHead() throws Exception
	{
		ArrayList al = new ArrayList();

		B2PaperElement paperEl;
		paperEl = new B2PaperElement(ldef, columnsUeber);
		paperEl.initialize();
		// The box's top corners are set 10 units above the text line, then the cursor goes back,
		// so the text is not shifted.
		paperEl.down(-10);
		paperEl.setVPoint("BOX", 0, 1, 1, 0, 0);
		paperEl.setVPoint("BOX", 3, 1, 1, 1, 0);
		paperEl.down(10);

		paperEl.newLine(1.0);
		paperEl.put(0, 1, 12, "Typ", 0);
		// The raw key goes in column 1 in font 13, and the looked-up description goes in column 2
		// in font 12.
		paperEl.put(1, 1, 13, activeNode.getData("haupttyp"), 0);
		paperEl.put(2, 1, 12, getHauptTyp(activeNode.getItem("haupttyp").toString()), 0);

		// The box ends 15 units below the line, and the extra 15 is removed again so the element's
		// flow is not lengthened.
		paperEl.down(15);

		paperEl.fillBox("BOX");

		paperEl.down(-15);

		al.add(paperEl);

		return al;
	}

	public B2PaperElement createGroupFoot() throws Exception
	{
		B2PaperElement paperEl = new B2PaperElement(ldef, columnsSumme);
		paperEl.initialize();

		paperEl.newLine(1.0);
		paperEl.put(0, 1, 13, "Typ ", 0);
		paperEl.put(1, 1, 13, activeNode.getData("haupttyp"), 0);

		paperEl.put(0, printGroupFootField());
		paperEl.down(printGroupFootField().getTomsHeight());

		return paperEl;
	}
	
	public String getHauptTyp(String hauptTyp) throws Exception
	{
		DialogController dc = DialogController.getInstance();
		// The cache key combines the user's getManHH value with the type key. A missing entry
		// prints nothing, and long descriptions are cut to one 980-wide line.
		DtaHType d = dc.cacheManager.get(HTypenCache.class).get(KeyConverter.getHTypeKey(dc.user.getManHH(), hauptTyp));
		if (d == null) return "";
		return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(), 980, ldef.getFont(12), "...")[0];
	}
}
